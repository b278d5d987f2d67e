/*
 * Contract the host app supplies to React plugins: the API root, theme color, config setting, and
 * current user and event as JSON. It also covers analytics logging with a type and a React map
 * payload, URL opening, access tokens, data sync and local queries. ReactPluginFragment receives
 * an implementation by injection and passes it to its binding package.
 */
package me.welretor.reactsdk;

import com.facebook.react.bridge.ReadableMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface ReactSDK {

    String getApiRootUrl();

    String getPrimaryColor();

    String getConfigSetting();

    JSONObject getCurrentUser() throws JSONException;

    JSONObject getCurrentEvent() throws JSONException;

    void logCardView(String type, ReadableMap data);

    void logUserAction(String type, ReadableMap data);

    void logState(String type, ReadableMap data);

    void logCheckpoint(String type, ReadableMap data);

    void logPageView(String type, ReadableMap data);

    void openURL(String url) throws Exception;

    boolean canOpenURL(String url) throws Exception;

    String requestAccessToken();

    void refreshAccessToken() throws Exception;

    void triggerDataSync(ReactUtils.DataSyncCallback callback);

    /**
     * Queries local storage with SQL-style selection, sorting and paging parameters. Failures are
     * passed to the caller as exceptions.
     */
    JSONArray queryLocal(String table, String[] columns, String selection,
                         String[] selectionArgs, String sortOrder, int limit, int offset) throws Exception;

}
