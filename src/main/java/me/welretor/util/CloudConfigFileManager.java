package me.welretor.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the downloaded cloud-config file, a JSON object of setting name to value kept in the app's
 * files directory. A missing file or key gives the default, or null.
 */
public class CloudConfigFileManager {

    /**
     * Looked up in context.getFilesDir(); the name must match where the downloaded config is
     * written.
     */
    public static final String CLOUD_CONFIG_FILE = "cloud_config.json";

    private CloudConfigFileManager() {
    }

    /**
     * The whole file as JSON text; "{}" when there is no file yet.
     */
    public static String getConfigJson(Context context) {
        File file = new File(context.getFilesDir(), CLOUD_CONFIG_FILE);
        // "{}" parses to an empty object, so a missing file makes getSetting return null instead
        // of failing.
        if (!file.exists()) {
            return "{}";
        }
        try {
            return FileUtils.readFileToString(file, "UTF-8");
        } catch (IOException e) {
            // A read error is logged and then treated like a missing file.
            DDLog.e("Problems reading " + file, e);
            return "{}";
        }
    }

    /**
     * Returns null for a missing key, a JSON null or an unparsable file.
     */
    public static String getSetting(Context context, String setting) {
        try {
            JSONObject config = new JSONObject(getConfigJson(context));
            // The isNull check keeps a JSON null from coming back as the text "null".
            return config.has(setting) && !config.isNull(setting) ? config.getString(setting) : null;
        } catch (JSONException e) {
            // A malformed file makes every setting fall back to its default.
            DDLog.e("Problems parsing the cloud config", e);
            return null;
        }
    }

    public static boolean isSettingEnabled(Context context, String setting, boolean defaultValue) {
        String value = getSetting(context, setting);
        // parseBoolean is true only for "true" in any case, so "yes" or "1" gives false, not the
        // default.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
}
