/*
 * Static helpers that locate React Native bundle files and convert org.json data into React Native
 * bridge types. getFileName and getReactFile turn a bundle URL into a local file name; getFileName
 * relies on the URL's "module" query value, which getModuleName reads. configurePluginUrl fills
 * resource-defined placeholders in that URL. jsonToWritableMap and jsonArrayToWritableArray call
 * each other to convert nested objects and arrays depth-first. The private constructor keeps the
 * class from being instantiated.
 */
package me.welretor.reactsdk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.UrlQuerySanitizer;
import android.util.Log;

import com.drew.lang.annotations.Nullable;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.io.File;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReactUtils {
    private static final String LOG_TAG = "ReactUtils";

    private ReactUtils() {
        super();
    }

    public static String getFileName(String bundleUrl) {
        String filename;
        String moduleName = getModuleName(bundleUrl);
        if (StringUtils.isBlank(moduleName)) {
            filename = StringUtils.substringAfterLast(bundleUrl, "/");
        }
        else {
            filename = StringUtils.lowerCase(getModuleName(bundleUrl)) + ".android.bundle";
        }
        return filename;
    }

    public static File getReactFile(String uri, Context context) {
        String fileText = uri.replace('/', '_').replace(':', '_');
        File file = new File(context.getFilesDir(), fileText);
        Log.i(LOG_TAG, "file url " + file.getPath());
        return file;
    }

    public static boolean isLocal(String uri) {
        return uri.startsWith("http://10.0.");
    }

    public static String getModuleName(String url) {
        UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
        // No parameters are registered with the sanitizer, so without this flag the "module" value
        // would be dropped and getValue would return null. It still returns null when the URL has
        // no such parameter.
        sanitizer.setAllowUnregisteredParamaters(true);
        sanitizer.parseUrl(url);
        Log.i(LOG_TAG, "returning module name as  " + sanitizer.getValue("module"));
        return sanitizer.getValue("module");
    }

    /**
     * defaultColor is a colour resource id, not a colour value; color may be any string
     * Color.parseColor accepts, such as "#FF0000", which gives 0xFFFF0000.
     */
    public static int getCustomColor(String color, int defaultColor, Context context) {
        // A blank color, like one that fails to parse, gives the default colour resource's value.
        int colorValue = context.getResources().getColor(defaultColor);
        try {
            if (!StringUtils.isBlank(color)) {
                colorValue = Color.parseColor(color);
            }
        } catch (Exception e) {
            // Color.parseColor throws IllegalArgumentException for an unknown colour name or
            // malformed hex.
            colorValue = context.getResources().getColor(defaultColor);
        }
        return colorValue;
    }

    public static String configurePluginUrl(Resources res, String bundleUrl) {
        String newUrl = bundleUrl;
        if(StringUtils.isNotBlank(newUrl)) {
            // Every occurrence of the platform placeholder becomes "android", then every
            // occurrence of the base bundle placeholder becomes the configured version; all three
            // strings come from resources. A null or blank URL is returned unchanged.
            newUrl = StringUtils.replace(newUrl, res.getString(R.string.react_plugin_platform_key), "android");
            newUrl = StringUtils.replace(newUrl, res.getString(R.string.react_plugin_base_bundle_key), res.getString(R.string.react_plugin_base_bundle_version));
        }
        return newUrl;
    }

    /**
     * Convert a JSONObject into a WritableMap.
     */
    @Nullable
    public static WritableMap jsonToWritableMap(JSONObject obj) {
        WritableMap map = new WritableNativeMap();
        if (obj == null) {
            return null;
        }

        Iterator<String> iterator = obj.keys();
        // An object with no keys gives null rather than an empty map, just as a null object does,
        // so a nested empty object is stored under its key as a null map.
        if (!iterator.hasNext()) {
            return null;
        }

        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                // JSON null arrives as JSONObject.NULL, not Java null. Numbers that are not ints
                // (longs and decimals) are stored as doubles.
                Object value = obj.get(key);
                if (value == null || value == JSONObject.NULL) {
                    map.putNull(key);
                } else if (value instanceof Boolean) {
                    map.putBoolean(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    map.putInt(key, (Integer) value);
                } else if (value instanceof Number) {
                    map.putDouble(key, ((Number) value).doubleValue());
                } else if (value instanceof String) {
                    map.putString(key, (String) value);
                } else if (value instanceof JSONObject) {
                    map.putMap(key, jsonToWritableMap((JSONObject) value));
                } else if (value instanceof JSONArray) {
                    map.putArray(key, jsonArrayToWritableArray((JSONArray) value));
                }
            } catch (JSONException e) {
                //not possible
            }
        }
        return map;
    }

    @Nullable
    public static WritableArray jsonArrayToWritableArray(JSONArray jsonArray) {
        WritableArray writableArray = new WritableNativeArray();
        // Mirrors jsonToWritableMap: null or empty input gives null, JSON null becomes a null
        // element and other numbers become doubles, so every element keeps its index.
        if(jsonArray == null) {
            return null;
        }
        if(jsonArray.length() <= 0) {
            return null;
        }
        for(int i = 0; i < jsonArray.length(); i++) {
            try {
                Object obj = jsonArray.get(i);
                if(obj == null || obj == JSONObject.NULL){
                    writableArray.pushNull();
                } else if(obj instanceof Boolean) {
                    writableArray.pushBoolean((Boolean)obj);
                } else if(obj instanceof Integer) {
                    writableArray.pushInt((Integer)obj);
                } else if (obj instanceof Number) {
                    writableArray.pushDouble(((Number)obj).doubleValue());
                } else if (obj instanceof String) {
                    writableArray.pushString((String)obj);
                } else if (obj instanceof JSONObject) {
                    // A nested empty object or array comes back from the recursive call as null
                    // and is pushed as a null element.
                    writableArray.pushMap(jsonToWritableMap((JSONObject)obj));
                } else if (obj instanceof JSONArray) {
                    writableArray.pushArray(jsonArrayToWritableArray((JSONArray)obj));
                }
            } catch (JSONException e){

            }
        }
        return writableArray;
    }

    /**
     * Two no-argument hooks, onFinished and onError, for a caller to implement.
     */
    public interface DataSyncCallback {
        void onFinished();

        void onError();
    }
}
