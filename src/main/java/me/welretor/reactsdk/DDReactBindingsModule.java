/*
 * Exposes native operations to JavaScript as a React Native module named DDBindings. Each
 * @ReactMethod forwards to the ReactSDK given at construction. Token, sync, URL and query calls
 * answer through a JavaScript callback, mostly as (error, result) with one side null; logging and
 * action bar calls return nothing. getConstants builds the values JavaScript reads from the
 * module, and queryLocal moves its database work onto a background task. When the action bar
 * callbacks are null, setTitle and setNavigationBarHidden do nothing.
 */
package me.welretor.reactsdk;

import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.GuardedAsyncTask;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DDReactBindingsModule extends ReactContextBaseJavaModule {
    private static final String TAG = DDReactBindingsModule.class.getSimpleName();
    private ReactApplicationContext mContext;
    private ReactSDK mReactSDK;
    private ActionBarCallbacks mActionBarCallBacks;

    DDReactBindingsModule(ReactApplicationContext context,
                          ReactSDK reactSDK,
                          ActionBarCallbacks actionBarCallBacks) {
        super(context);
        mContext = context;
        mReactSDK = reactSDK;
        mActionBarCallBacks = actionBarCallBacks;
    }


    @ReactMethod
    public void requestAccessToken(Callback callback) {
        // Error first, result second: JavaScript sees (null, token) on success or (message, null)
        // when requestAccessToken throws.
        try {
            String token = mReactSDK.requestAccessToken();
            callback.invoke(null, token);
        } catch (Exception e) {
            callback.invoke(e.getMessage(), null);
        }
    }

    @ReactMethod
    public void triggerDataSync(final Callback callback) {
        try {
            // Success invokes the callback with a single null argument and failure with a fixed
            // message. If triggerDataSync itself throws, the same callback gets the exception's
            // localized message and the error is also logged.
            mReactSDK.triggerDataSync(new ReactUtils.DataSyncCallback() {

                @Override
                public void onFinished() {
                    callback.invoke(null);
                }

                @Override
                public void onError() {
                    callback.invoke("Error while syncing data");
                }
            });
        } catch (Exception e) {
            callback.invoke(e.getLocalizedMessage());
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    @ReactMethod
    public void canOpenURL(String url, Callback callback) {
        try {
            // The boolean result goes in the second slot, e.g. (null, true) when the URL can be
            // opened.
            callback.invoke(null, mReactSDK.canOpenURL(url));
        } catch (Exception e) {
            callback.invoke(e.getMessage(), null);
        }
    }

    @ReactMethod
    public void openURL(String url) {
        try {
            // There is no callback, so a failure is only logged and JavaScript is not told.
            mReactSDK.openURL(url);
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    @ReactMethod
    public void setTitle(String title) {
        try {
            if (mActionBarCallBacks != null) {
                mActionBarCallBacks.onSetTitle(title);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    @ReactMethod
    public void setNavigationBarHidden(boolean hidden, boolean animate) {
        try {
            if (mActionBarCallBacks != null) {
                mActionBarCallBacks.onSetNavigationBarHidden(hidden);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    @ReactMethod
    public void logUserAction(String identifier, ReadableMap metadata) {
        // The logging methods pass the metadata map on unchanged and have no try block, so an
        // exception from ReactSDK propagates out of the method.
        mReactSDK.logUserAction(identifier, metadata);
    }

    @ReactMethod
    public void logCardView(String identifier, ReadableMap metadata) {
        mReactSDK.logCardView(identifier, metadata);
    }

    @ReactMethod
    public void logCheckpoint(String identifier, ReadableMap metadata) {
        mReactSDK.logCheckpoint(identifier, metadata);
    }

    @ReactMethod
    public void logPageView(String identifier, ReadableMap metadata) {
        mReactSDK.logPageView(identifier, metadata);
    }

    @ReactMethod
    public void logState(String identifier, ReadableMap metadata) {
        mReactSDK.logState(identifier, metadata);
    }

    @ReactMethod
    public void queryLocal(final String tableName, ReadableArray columnsToFetch, final String where, ReadableArray whereArgs, final String sortOrder, final int offset, final int limit, final Callback callback) {
        // Converted on the calling thread before the task starts; a null array from JavaScript
        // becomes an empty String array.
        final String[] columnsToFetchArray = readableArrayToArray(columnsToFetch);
        final String[] whereArgsArray = readableArrayToArray(whereArgs);

        // The query and JSON serialisation run in a GuardedAsyncTask bound to the module's
        // context, and the result reaches JavaScript as a JSON string such as (null, "[...]"). The
        // SDK call takes limit before offset, the reverse of this method's parameter order.
        new GuardedAsyncTask<Void, Void>(mContext) {
            @Override
            protected void doInBackgroundGuarded(Void... voids) {
                try {
                    JSONArray jsonArray = mReactSDK.queryLocal(tableName, columnsToFetchArray, where, whereArgsArray, sortOrder, limit, offset);
                    callback.invoke(null, jsonArray.toString());
                } catch (Exception e) {
                    callback.invoke(e.getMessage(), null);
                }
            }
        }.execute();
    }


    @Override
    public String getName() {
        // JavaScript looks the module up by this name, so changing it breaks every JS caller.
        return "DDBindings";
    }


    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();

        // An exception stops filling at the failing key: keys before it stay in the map and keys
        // after it are absent.
        try {
            constants.put("currentEvent", ReactUtils.jsonToWritableMap(mReactSDK.getCurrentEvent()));
            constants.put("currentUser", ReactUtils.jsonToWritableMap(mReactSDK.getCurrentUser()));
            constants.put("configuration", mReactSDK.getConfigSetting());
            // The app's internal files directory path, not a network address.
            constants.put("bundleURL", mContext.getFilesDir().toString());
            constants.put("apiRootURL", mReactSDK.getApiRootUrl());
            constants.put("primaryColor", mReactSDK.getPrimaryColor());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after the try block, so apiRootURL is present even when filling failed, and it
        // overwrites the earlier entry with a trailing slash appended. For example, a root ending
        // in /api becomes /api/, and a null root becomes the text null/.
        constants.put("apiRootURL", mReactSDK.getApiRootUrl() + "/");

        return constants;
    }


    /**
     * Recursively turns a JSONObject into a native writable map, descending into nested objects
     * and arrays through toList. A value of any other type, such as Long or JSONObject.NULL,
     * matches no branch, so its key is left out.
     */
    private static WritableMap toMap(JSONObject object) throws JSONException {
        WritableMap map = new WritableNativeMap();

        Iterator<String> keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);

            if (value == null) {
                map.putNull(key);
            } else if (value instanceof JSONArray) {
                WritableArray array = toList((JSONArray) value);
                map.putArray(key, array);
            } else if (value instanceof JSONObject) {
                WritableMap nestedMap = toMap((JSONObject) value);
                map.putMap(key, nestedMap);
            } else if (value instanceof String) {
                map.putString(key, (String) value);
            } else if (value instanceof Double) {
                map.putDouble(key, (Double) value);
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                map.putInt(key, (Integer) value);
            }
        }

        return map;
    }

    /**
     * Counterpart of toMap for arrays; unmatched element types are skipped, so the output can be
     * shorter than the input and later elements shift down.
     */
    private static WritableArray toList(JSONArray array) throws JSONException {
        WritableArray writableArray = Arguments.createArray();

        for(int i=0; i<array.length(); i++) {
            Object value = array.get(i);

            if (value instanceof JSONArray) {
                WritableArray nestedArray = toList((JSONArray) value);
                writableArray.pushArray(nestedArray);
            } else if (value instanceof JSONObject) {
                WritableMap nestedMap = toMap((JSONObject) value);
                writableArray.pushMap(nestedMap);
            } else if (value instanceof String) {
                writableArray.pushString((String) value);
            } else if (value instanceof Double) {
                writableArray.pushDouble((Double) value);
            } else if (value instanceof Boolean) {
                writableArray.pushBoolean((Boolean) value);
            } else if (value instanceof Integer) {
                writableArray.pushInt((Integer) value);
            }
        }

        return writableArray;
    }


    /**
     * getString is used for every element, so the JavaScript arrays are expected to hold strings
     * only.
     */
    private String[] readableArrayToArray(ReadableArray readableArray) {
        String[] stringArray;

        if (readableArray == null) {
            stringArray = new String[0];
        } else {
            stringArray = new String[readableArray.size()];

            for (int i=0; i<readableArray.size(); i++) {
                stringArray[i] = readableArray.getString(i);
            }
        }

        return stringArray;
    }
}
