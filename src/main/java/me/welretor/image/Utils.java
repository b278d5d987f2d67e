package me.welretor.image;

import android.content.Context;
import android.content.Intent;
import android.util.Patterns;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.regex.Pattern;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.api.network.auth.IdentityCredentialStore;
import me.welretor.db.WelreTorDatabase;

public class Utils {

    public static final Pattern EMAIL_ADDRESS = Patterns.EMAIL_ADDRESS;

    private Utils() {
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps leading zeros, so each byte is two digits: byte 0x0a gives "0a", and
                // the result is always 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Whether people sign in with a user name instead of an email address.
     */
    public static boolean isUsingUserName(Context context) {
        return context.getResources().getBoolean(R.bool.is_using_user_name);
    }

    public static boolean canIntentBeHandled(Context context, Intent intent) {
        // Flags 0 count any matching activity, not only default-category ones.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * The Gson the models use: JSON names in upper camel case ("FirstName").
     */
    public static Gson createGsonParser() {
        return new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .create();
    }

    /**
     * Throws JsonSyntaxException when the bytes are not JSON.
     */
    public static Map deserializeJsonToMap(byte[] json) {
        // A raw Map lets Gson choose the types, so JSON numbers come back as Double. Empty input
        // gives null rather than an exception.
        return new Gson().fromJson(new String(json, StandardCharsets.UTF_8), Map.class);
    }

    public static boolean isSoepEnabled() {
        return WelreTorApplication.getInstance().getResources().getBoolean(R.bool.soep_enabled);
    }

    /**
     * Forgets the signed-in user, the identity tokens and all local data, then starts the app anew
     * at its launcher activity.
     */
    public static void completelyResetAppAndRestart() {
        WelreTorApplication app = WelreTorApplication.getInstance();
        // Preferences, tokens and rows are all wiped before the restart, so the new launch finds
        // nothing of the old session.
        StateManager.clear(app);
        new IdentityCredentialStore(app).delete();
        WelreTorDatabase.getInstance(app).clear();
        app.setLoggedOut(true);

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // CLEAR_TASK together with NEW_TASK removes every existing activity in the task, so
        // nothing from before the reset stays on the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        app.startActivity(intent);
    }
}
