/*
 * Gives the app one entry point for server calls: each method creates a new helper from the
 * request package and returns the Observable that helper builds, passing along the Context and,
 * where the call takes one, the User. handleNetworkFailure checks connectivity and reports a
 * no-network error through the given response callback, letting a caller skip a request that
 * cannot reach the server.
 */
package dorraro.jordan.network;

import android.content.Context;

import dorraro.jordan.R;
import dorraro.jordan.model.User;
import dorraro.jordan.network.request.RequestAudio;
import dorraro.jordan.network.request.RequestAuthorize;
import dorraro.jordan.network.request.RequestDevice;
import dorraro.jordan.network.request.RequestFavorite;
import dorraro.jordan.network.request.RequestNote;
import dorraro.jordan.network.request.RequestPlayback;
import dorraro.jordan.network.request.RequestUser;
import dorraro.jordan.network.response.IBaseResponse;
import dorraro.jordan.util.Constants;
import dorraro.jordan.util.Util;

import io.reactivex.Observable;

public class NetworkManager {

    /**
     * The manager keeps no field besides this one, so the shared instance carries no per-call
     * state.
     */
    public static NetworkManager instance;

    /**
     * Private so that instances come only from getInstance.
     */
    private NetworkManager() {}

    /**
     * Creates the instance on the first call and returns that same one on each later call.
     */
    public static NetworkManager getInstance() {
        if ( instance == null ) {
            instance = new NetworkManager();
        }
        return instance;
    }

    /**
     * Each method builds a new helper per call, so no helper instance is reused between requests.
     */
    public Observable< RequestUser.ResponseUser > getUser( Context context, String username, String password ) {
        return new RequestUser().get( context, username, password );
    }

    public Observable< RequestAudio.ResponseAudio > getAllAudios( Context context, User user ) {
        return new RequestAudio().getAll( context, user );
    }

    public Observable< RequestPlayback.ResponsePlayback > putPlayback( Context context, User user, int audioId, double seconds ) {
        return  new RequestPlayback().put( context, user, audioId, seconds );
    }

    public Observable< RequestPlayback.ResponsePlaybackDelete > deletePlayback( Context context, User user, int audioId ) {
        return new RequestPlayback().delete( context, user, audioId );
    }

    public Observable< RequestFavorite.ResponseFavorite > setFavorite( Context context, User user, int audioId ) {
        return  new RequestFavorite().put( context, user, audioId );
    }

    public Observable< RequestFavorite.ResponseFavoriteDelete > deleteFavorite( Context context, User user, int audioId ) {
        return new RequestFavorite().delete( context, user, audioId );
    }

    /**
     * Forwards the given token to RequestDevice.postRefreshToken along with the user.
     */
    public Observable< RequestDevice.ResponseDevice > registerFbToken( Context context, User user, String token ) {
        return new RequestDevice().postRefreshToken( context, user, token );
    }

    public Observable< RequestNote.ResponseNotes > getAllNotes( Context context, User user, int audioId ) {
        return new RequestNote().getAllNotes( context, user, audioId );
    }

    /**
     * Unlike most calls here, takes the token string itself rather than a User.
     */
    public Observable< RequestAuthorize.ResponseTokenVerify > verifyToken( Context context, String token ) {
        return  new RequestAuthorize().authenticateToken( context, token );
    }

    public Observable< RequestNote.ResponseNote > createNote( Context context, User user, int audioId, double seconds, String note ) {
        return new RequestNote().createNote( context, user, audioId, seconds, note );
    }

    public Observable< RequestNote.ResponseNote > editNote( Context context, User user, int noteId, int audioId, double seconds, String note ) {
        return new RequestNote().editNote( context, user, noteId, audioId, seconds, note );
    }

    public Observable< RequestNote.ResponseNoteDelete > deleteNote( Context context, User user, int noteId ) {
        return new RequestNote().deleteNote( context, user, noteId );
    }

    // =============================================
    // Common
    // =============================================
    public boolean handleNetworkFailure( Context context, IBaseResponse response ) {
        // Returns true after reporting ERROR_NO_NETWORK with the localized no_network message
        // through response.onFailure, so a caller that sees true knows the failure is already
        // delivered and should not start the request; false means a connection exists and nothing
        // was reported.
        if ( ! Util.isNetworkConnected( context ) ) {
            response.onFailure( Constants.ERROR_NO_NETWORK, new Exception( context.getString( R.string.no_network ) ) );
            return true;
        }
        return false;
    }
}
