/*
 * Keeps the signed-in user as Gson JSON in one private preferences file, together with the
 * password token, a kept username and the Facebook push choice, all through static methods.
 * setLoggedIn writes user and token together, and getUser parses the JSON back on each call. clear
 * wipes every key, the kept username included.
 */
package me.welretor;

import android.content.Context;
import android.content.SharedPreferences;

import me.welretor.image.Utils;
import me.welretor.model.User;

/**
 * The signed-in user and the user's choices, kept in SharedPreferences.
 */
public class StateManager {

    private static final String PREFERENCES = "welretor_state";
    private static final String USER = "user";
    private static final String PASSWORD_TOKEN = "password_token";
    private static final String USERNAME = "username";
    private static final String PUSH_TO_FACEBOOK = "push_to_facebook";

    private StateManager() {
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Leaves the kept username and the push choice as they are; apply() writes to disk later, but
     * later reads of this same file see the new values at once.
     */
    public static void setLoggedIn(Context context, User user, String passwordToken) {
        getPreferences(context).edit()
                .putString(USER, Utils.createGsonParser().toJson(user))
                .putString(PASSWORD_TOKEN, passwordToken)
                .apply();
    }

    /**
     * The stored user, or an empty one when nobody signed in.
     */
    public static User getUser(Context context) {
        String json = getPreferences(context).getString(USER, null);
        return json == null ? new User() : Utils.createGsonParser().fromJson(json, User.class);
    }

    public static String getUserId(Context context) {
        // Parses the whole stored user to get the id; with nobody signed in, this is the empty
        // User's id.
        return getUser(context).getId();
    }

    public static String getPasswordToken(Context context) {
        return getPreferences(context).getString(PASSWORD_TOKEN, null);
    }

    public static String getUsername(Context context) {
        return getPreferences(context).getString(USERNAME, null);
    }

    public static void keepUsername(Context context, String username) {
        getPreferences(context).edit().putString(USERNAME, username).apply();
    }

    public static void setPushToFacebook(Context context, boolean pushToFacebook) {
        getPreferences(context).edit().putBoolean(PUSH_TO_FACEBOOK, pushToFacebook).apply();
    }

    public static void clear(Context context) {
        getPreferences(context).edit().clear().apply();
    }
}
