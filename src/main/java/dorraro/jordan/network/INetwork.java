/*
 * Declares the server endpoints as a Retrofit service interface, each method mapping to one HTTP
 * call whose reply is parsed into a response type nested in a matching request class. The session
 * token travels as a query parameter on GET, PUT and DELETE calls and as a form field on POST
 * calls, with editNote the one PUT that sends form fields. Every method returns an RxJava
 * Observable, so nothing is sent until it is subscribed.
 */
package dorraro.jordan.network;

import dorraro.jordan.network.request.RequestAudio;
import dorraro.jordan.network.request.RequestAuthorize;
import dorraro.jordan.network.request.RequestDevice;
import dorraro.jordan.network.request.RequestFavorite;
import dorraro.jordan.network.request.RequestNote;
import dorraro.jordan.network.request.RequestPlayback;
import dorraro.jordan.network.request.RequestUser;

import io.reactivex.Observable;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface INetwork {
    @FormUrlEncoded
    @POST( "login" )
    Observable< RequestUser.ResponseUser > getUser(
            @Field( "u" ) String username,
            @Field( "p" ) String password
    );

    /**
     * Retrofit leaves out a query parameter whose value is null, so passing null for
     * since_updated_at sends audio with only the token key.
     */
    @GET( "audio" )
    Observable< RequestAudio.ResponseAudio > getAllAudios(
            @Query( "token" ) String token,
            @Query( "since_updated_at" ) String since_updated_at
    );

    /**
     * The audio id fills the path placeholder: putPlayback(7, "t", 12.5) sends PUT
     * playback/7?token=t&seconds=12.5.
     */
    @PUT( "playback/{audio_id}" )
    Observable< RequestPlayback.ResponsePlayback > putPlayback(
            @Path( "audio_id" ) int audioId,
            @Query( "token" ) String token,
            @Query( "seconds" ) double seconds
    );

    @DELETE( "playback/{audio_id}" )
    Observable< RequestPlayback.ResponsePlaybackDelete > deletePlayback(
            @Path( "audio_id" ) int audioId,
            @Query( "token" ) String token
    );

    @PUT( "favorite/{audio_id}" )
    Observable< RequestFavorite.ResponseFavorite > setFavorite(
            @Path( "audio_id" ) int audioId,
            @Query( "token" ) String token
    );

    @DELETE( "favorite/{audio_id}" )
    Observable< RequestFavorite.ResponseFavoriteDelete > deleteFavorite(
            @Path( "audio_id" ) int audioId,
            @Query( "token" ) String token
    );

    @FormUrlEncoded
    @POST( "device" )
    Observable< RequestDevice.ResponseDevice > registerDevice(
            @Field( "token" ) String token,
            @Field( "android_device_token" ) String androidDeviceToken,
            @Field( "udid" ) String udid
    );

    @GET( "note" )
    Observable< RequestNote.ResponseNotes > getNoteByAudioId(
            @Query( "token" ) String token,
            @Query( "audio_id" ) int audioId
    );

    @GET( "auth" )
    Observable< RequestAuthorize.ResponseAuth > authorize(
            @Query( "token" ) String token
    );

    @FormUrlEncoded
    @POST( "auth" )
    Observable< RequestAuthorize.ResponseTokenVerify > authenticateToken(
            @Field( "token" ) String token
    );

    @FormUrlEncoded
    @POST( "note" )
    Observable< RequestNote.ResponseNote > createNote(
            @Field("token") String token,
            @Field("audio_id") int audioId,
            @Field("seconds") double seconds,
            @Field("note") String note
    );

    /**
     * Mixes a path value with form fields: the note id goes into the URL, while token, audio id,
     * seconds and note text travel in the encoded body.
     */
    @FormUrlEncoded
    @PUT( "note/{note_id}" )
    Observable<RequestNote.ResponseNote> editNote(
            @Path("note_id") int noteId,
            @Field( "token" ) String token,
            @Field( "audio_id" ) int audioId,
            @Field( "seconds" ) double seconds,
            @Field( "note" ) String note
    );

    @DELETE( "note/{note_id}" )
    Observable< RequestNote.ResponseNoteDelete > deleteNote(
            @Path( "note_id" ) int noteId,
            @Query( "token" ) String token
    );
}
