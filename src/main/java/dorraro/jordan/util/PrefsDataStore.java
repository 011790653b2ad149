/*
 * Wraps the private SharedPreferences file "jordan" with typed getters and setters, each reading
 * or writing one key. Every write commits with apply(), which changes the in-memory values at once
 * and writes to disk in the background, so a read right after a write sees the new value. The
 * member is stored as JSON text, the note sort as an enum name and the played teachings as a set
 * of id strings; the rest are plain strings and booleans with the default given in each getter.
 */
package dorraro.jordan.util;

import android.content.Context;
import android.content.SharedPreferences;

import dorraro.jordan.model.Audio;
import dorraro.jordan.model.Note;
import dorraro.jordan.model.User;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's settings and session, kept in SharedPreferences: the member, the library's sort and
 * filters, the note sort, the teachings in "continue listening" and the push token's state.
 */
public class PrefsDataStore {

    /** Sort fields: the Audio fields RealmHelper sorts on; the location name is sorted in memory. */
    public static final String SORT_BY_TITLE = "name";
    /**
     * The values stored under sort_by; FilterFragment compares the saved string with these, so a
     * saved value matching none leaves no sort box active.
     */
    public static final String SORT_BY_DATE = "dateRecorded";
    public static final String SORT_BY_LOCATION = "location";

    /**
     * Key names in the file; changing one loses the value already saved under the old name.
     */
    private static final String USER = "user";
    private static final String SORT_BY = "sort_by";
    private static final String SORT_ASCENDING = "sort_ascending";
    private static final String FILTER_FAVORITES = "filter_favorites";
    private static final String FILTER_AVAILABLE_OFFLINE = "filter_available_offline";
    private static final String NOTE_SORT_TYPE = "note_sort_type";
    private static final String PLAYBACK_LIST = "playback_list";
    private static final String PERMISSION_DENIED = "permission_denied";
    private static final String FB_REFRESH_TOKEN = "fb_refresh_token";
    private static final String FB_REFRESH_TOKEN_PUSHED = "fb_refresh_token_pushed";

    private final SharedPreferences preferences;

    private PrefsDataStore(Context context) {
        preferences = context.getSharedPreferences("jordan", Context.MODE_PRIVATE);
    }

    /**
     * The preferences themselves are shared: the system keeps one SharedPreferences per name.
     */
    public static PrefsDataStore getInstance(Context context) {
        // A new wrapper each call, cheap since all it holds is the shared preferences object.
        return new PrefsDataStore(context);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // A null value removes the key, as SharedPreferences treats putString with null.
        preferences.edit().putString(key, value).apply();
    }

    /**
     * The signed-in member with its token, or null when nobody is signed in.
     */
    public User getUser() {
        // A stored text that fails to parse is logged and counts as signed out.
        String json = preferences.getString(USER, null);
        if (json == null) {
            return null;
        }
        try {
            return User.fromJson(json);
        } catch (Exception e) {
            ExceptionLogger.log(e);
            return null;
        }
    }

    /**
     * Null signs the member out.
     */
    public void putUser(User user) {
        try {
            // With null the key is removed; if toJSON throws, the error is logged and the earlier
            // member stays stored.
            putString(USER, user == null ? null : user.toJSON().toString());
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }

    public String getSortByString() {
        // Title when nothing is stored.
        return preferences.getString(SORT_BY, SORT_BY_TITLE);
    }

    public void setSortByString(String sortBy) {
        putString(SORT_BY, sortBy);
    }

    /**
     * True for ascending.
     */
    public Boolean getSortType() {
        // Boxed but never null here, since the default true applies when the key is missing.
        return preferences.getBoolean(SORT_ASCENDING, true);
    }

    public void setSortType(boolean ascending) {
        preferences.edit().putBoolean(SORT_ASCENDING, ascending).apply();
    }

    public boolean getFilterFavorites() {
        return preferences.getBoolean(FILTER_FAVORITES, false);
    }

    public void setFilterFavorites(boolean filter) {
        preferences.edit().putBoolean(FILTER_FAVORITES, filter).apply();
    }

    public boolean getFilterAvailableOffline() {
        return preferences.getBoolean(FILTER_AVAILABLE_OFFLINE, false);
    }

    public void setFilterAvailableOffline(boolean filter) {
        preferences.edit().putBoolean(FILTER_AVAILABLE_OFFLINE, filter).apply();
    }

    public Note.SortType getNoteSortType() {
        // valueOf throws IllegalArgumentException for a stored name no longer among the constants.
        return Note.SortType.valueOf(preferences.getString(NOTE_SORT_TYPE, Note.SortType.BY_TIMESTAMP_ASC.name()));
    }

    public void putNoteSortType(Note.SortType sortType) {
        putString(NOTE_SORT_TYPE, sortType.name());
    }

    /**
     * Ids of the teachings the member has played, as strings.
     */
    public Set<String> getPlaybackList() {
        // Copied because the set SharedPreferences returns must not be modified; callers may
        // change the copy.
        return new HashSet<>(preferences.getStringSet(PLAYBACK_LIST, new HashSet<>()));
    }

    public void addIdToPlayBackList(int id) {
        Set<String> ids = getPlaybackList();
        // A duplicate id leaves the set unchanged; the whole set is written back.
        ids.add(String.valueOf(id));
        preferences.edit().putStringSet(PLAYBACK_LIST, ids).apply();
    }

    /**
     * Replaces the list with these teachings.
     */
    public void addAllPlayBackList(List<Audio> audios) {
        // Starts empty, so earlier ids are dropped and an empty list clears the set.
        Set<String> ids = new HashSet<>();
        for (Audio audio : audios) {
            ids.add(String.valueOf(audio.getId()));
        }
        preferences.edit().putStringSet(PLAYBACK_LIST, ids).apply();
    }

    public boolean getIsPermissionDenied() {
        return preferences.getBoolean(PERMISSION_DENIED, false);
    }

    public void setIsPermissionDenied() {
        // Only ever writes true; this class has no way to clear the flag.
        preferences.edit().putBoolean(PERMISSION_DENIED, true).apply();
    }

    public String getFbRefreshToken() {
        // Null when no token has been stored.
        return preferences.getString(FB_REFRESH_TOKEN, null);
    }

    public boolean isFbRefreshTokenPushedToServer() {
        // False until saveFbRefreshTokenPushedToServer(true) is called.
        return preferences.getBoolean(FB_REFRESH_TOKEN_PUSHED, false);
    }

    public void saveFbRefreshTokenPushedToServer(boolean pushed) {
        preferences.edit().putBoolean(FB_REFRESH_TOKEN_PUSHED, pushed).apply();
    }
}
