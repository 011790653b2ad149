/*
 * Sends app usage events to two analytics services: Mixpanel for the session start and end pair,
 * and Firebase Analytics for everything else. Every method is static and keeps no state. Each
 * builds a Bundle or JSONObject of parameters and logs it under a fixed event name through the
 * service instance for the given Context. Most per-item trackers send only the audio's name plus a
 * category such as "playback" or "audio". Several return early on a null Audio, and some pass any
 * Exception to ExceptionLogger instead of throwing it.
 */
package dorraro.jordan.util;

import android.content.Context;
import android.os.Bundle;

import dorraro.jordan.model.Audio;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONObject;

public class Analytics {

	/**
	 * Both branches call MixpanelAPI.getInstance. The development token is used when
	 * Util.isInDevelopmentMode reports development and the production token otherwise, so test
	 * sessions land in a separate project.
	 */
	public static MixpanelAPI getMixpanel(Context context) {
        if (Util.isInDevelopmentMode(context)) {
            return MixpanelAPI.getInstance(context, "YOUR_MIXPANEL_DEV_TOKEN");
        }
        return MixpanelAPI.getInstance(context, "YOUR_MIXPANEL_TOKEN");
    }

    public static void trackSessionStart(Context context) {
        MixpanelAPI mixpanel = getMixpanel(context);
        mixpanel.track("SESSION_START");
        // Starts Mixpanel's timer for SESSION_END, so the event sent later by trackSessionEnd
        // carries the time elapsed since this call.
        mixpanel.timeEvent("SESSION_END");
    }

    public static void trackSessionEnd(Context context, boolean audioPlaying) {
        L.d("Tracking session end");
        JSONObject props = new JSONObject();
        // JSONObject.put declares JSONException; if anything in this block throws, the error goes
        // to ExceptionLogger and no SESSION_END event is sent.
        try {
            props.put("audio_playing", audioPlaying);
            getMixpanel(context).track("SESSION_END", props);
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }

    public static void trackSearch(Context context, String query) {

    }

    /**
     * Failed and successful attempts share the Login event name and differ only in the success
     * flag.
     */
    public static void trackLogin(Context context, String userId, boolean success) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putBoolean("success", success);
        FirebaseAnalytics.getInstance(context).logEvent("Login", bundle);
    }

    public static void trackAudioListing(Context context, String sortByName, Boolean ascending) {
        // ascending true gives "A-Z" and false gives "Z-A", so sortByName "Name" with false yields
        // Sort = "sort by Name Z-A". The event name "Audio" is also used by trackViewAudioItem,
        // which sends name instead of Sort.
        String order = ascending ? "A-Z" : "Z-A";
        Bundle bundle = new Bundle();
        bundle.putString("Sort", String.format("sort by %s %s", sortByName,order));
        FirebaseAnalytics.getInstance(context).logEvent("Audio", bundle);
    }

    public static void trackLogout(Context context) {
        Bundle bundle = new Bundle();
        // The parameter Bundle stays empty; the event name alone records the logout, as with the
        // account, filter view and sign-in events.
        FirebaseAnalytics.getInstance(context).logEvent("LogOut", bundle);
    }

    public static void trackViewAudioItem(Context context, Audio audio) {
        Bundle bundle = new Bundle();
        bundle.putString("name", audio.getName());
        FirebaseAnalytics.getInstance(context).logEvent("Audio", bundle);
    }

    public static void trackViewAccountItem(Context context) {
        Bundle bundle = new Bundle();
        FirebaseAnalytics.getInstance(context).logEvent("account", bundle);
    }

    // region List / Filter
    public static void trackSortList(Context context, String sortByName, boolean ascending) {
        // Uses the same order labels as trackAudioListing but joins them with a comma, so "Name"
        // ascending gives by = "Name,A-Z". Any Exception inside is handed to ExceptionLogger
        // rather than thrown.
        try {
            String order = ascending ? "A-Z" : "Z-A";
            Bundle bundle = new Bundle();
            bundle.putString("list", "audio");
            bundle.putString("by", String.format("%s,%s",sortByName,order));
            FirebaseAnalytics.getInstance(context).logEvent("sort_list", bundle);
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }

    public static void trackFilterView(Context context) {
        Bundle bundle = new Bundle();
        FirebaseAnalytics.getInstance(context).logEvent("audio_filter", bundle);
    }

    public static void trackFilterList(Context context, boolean favorites, boolean offline) {
        // Joins the chosen filters with ";": favorites alone gives "Favorites", offline alone
        // "Available Offline", both "Favorites;Available Offline", and neither leaves by as an
        // empty string.
        String filters = "";
        if (favorites) {
            filters += "Favorites";
        }
        if (offline) {
            if (filters.length() == 0) {
                filters +=  "Available Offline";
            } else {
                filters += ";Available Offline";
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("list", "audio");
        bundle.putString("by", filters);
        FirebaseAnalytics.getInstance(context).logEvent("filter_list", bundle);
    }
    // endregion

    // region Audio Playback
    public static void trackAudioLoad(Context context, Audio audio, boolean offline) {
        // A null audio sends nothing; most trackers below that read the audio open with the same
        // guard.
        if (audio == null) return;
        try {
            Bundle bundle = new Bundle();
            bundle.putString("category", "playback");
            // Values are stored as text: offline becomes "true" or "false", and start_from is the
            // string form of audio.getPlayback().
            bundle.putString("local_playback", String.valueOf(offline));
            bundle.putString("start_from", String.valueOf(audio.getPlayback()));
            bundle.putString("category", "playback");
            bundle.putString("name", audio.getName());
            FirebaseAnalytics.getInstance(context).logEvent("audio_load", bundle);
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }

    public static void trackAudioPlay(Context context, Audio audio) {
        if (audio == null) return;
        try {
            Bundle bundle = new Bundle();
            bundle.putString("category", "playback");
            bundle.putString("name", audio.getName());
            FirebaseAnalytics.getInstance(context).logEvent("audio_play", bundle);
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }

    public static void trackAudioPause(Context context, Audio audio) {
        if (audio == null) return;
        try {
            Bundle bundle = new Bundle();
            bundle.putString("category", "playback");
            bundle.putString("name", audio.getName());
            FirebaseAnalytics.getInstance(context).logEvent("audio_pause", bundle);
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }

    /**
     * Rewind and forward have no try block, unlike load, play and pause, so an Exception from
     * building or logging the event reaches the caller.
     */
    public static void trackAudioRewind(Context context, Audio audio) {
        if (audio == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("category", "playback");
        bundle.putString("name", audio.getName());
        FirebaseAnalytics.getInstance(context).logEvent("audio_rw", bundle);
    }

    public static void trackAudioForward(Context context, Audio audio) {
        if (audio == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("category", "playback");
        bundle.putString("name", audio.getName());
        FirebaseAnalytics.getInstance(context).logEvent("audio_ff", bundle);
    }

    public static void trackAudioDownloadStart(Context context, Audio audio) {
        Bundle bundle = new Bundle();
        // Download, delete, completion and favorite events use category "audio", whereas load,
        // play, pause, rewind and forward use "playback".
        bundle.putString("category", "audio");
        bundle.putString("name", audio.getName());
        FirebaseAnalytics.getInstance(context).logEvent("audio_download_start", bundle);
    }

    public static void trackAudioDownloadComplete(Context context, Audio audio) {
        if (audio == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("category", "audio");
        bundle.putString("name", audio.getName());
        FirebaseAnalytics.getInstance(context).logEvent("audio_download_complete", bundle);
    }

    public static void trackViewAudioDelete(Context context, Audio audio) {
        if (audio == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("category", "audio");
        bundle.putString("name", audio.getName());
        // Logged as audio_download_delete, beside the download start and complete events.
        FirebaseAnalytics.getInstance(context).logEvent("audio_download_delete", bundle);
    }

    public static void trackAudioPlaybackComplete(Context context, Audio audio) {
        if (audio == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("category", "audio");
        bundle.putString("name", audio.getName());
        FirebaseAnalytics.getInstance(context).logEvent("audio_complete", bundle);
    }
    // endregion

    // region Audio
    public static void trackAudioSearch(Context context, String query) {
        // query is sent as given, so an empty search is logged with an empty query parameter.
        Bundle bundle = new Bundle();
        bundle.putString("query", query);
        FirebaseAnalytics.getInstance(context).logEvent("audio_search", bundle);
    }

    public static void trackAddFavorite(Context context, Audio audio) {
        if (audio == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("category", "audio");
        bundle.putString("name", audio.getName());
        // adding is "true" here and "false" in trackRemoveFavorite, so a single favorite event
        // records both directions.
        bundle.putString("adding", "true");
        FirebaseAnalytics.getInstance(context).logEvent("favorite", bundle);
    }

    public static void trackRemoveFavorite(Context context, Audio audio) {
        if (audio == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("category", "audio");
        bundle.putString("name", audio.getName());
        bundle.putString("adding", "false");
        FirebaseAnalytics.getInstance(context).logEvent("favorite", bundle);
    }

    public static void trackOutBoundClick(Context context, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("category", "url");
        // The clicked url goes in the name parameter under category "url".
        bundle.putString("name", url);
        FirebaseAnalytics.getInstance(context).logEvent("outbound", bundle);
    }

    public static void openFullPlayerView(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("category", "audio");
        FirebaseAnalytics.getInstance(context).logEvent("open_player", bundle);
    }

    public static void signInView(Context context) {
        Bundle bundle = new Bundle();
        FirebaseAnalytics.getInstance(context).logEvent("sign_in", bundle);
    }

    public static void audioSeek(Context context, String name, long current, long remaining) {
        Bundle bundle = new Bundle();
        bundle.putString("category", "playback");
        bundle.putString("name", name);
        // Integer division, so the value is truncated: current 30, remaining 90 gives 33. A
        // remaining of 0 gives 0.
        bundle.putLong("percent", remaining > 0 ? (current * 100) / remaining : 0);
        bundle.putLong("current", current);
        bundle.putLong("remaining", remaining);
        FirebaseAnalytics.getInstance(context).logEvent("audio_seek", bundle);
    }
    // endregion
}
