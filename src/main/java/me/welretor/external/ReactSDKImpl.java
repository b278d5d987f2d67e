/*
 * Implements ReactSDK by forwarding each call to an app service. Configuration, the current user
 * and the current event come back as strings or JSON. The log calls become tracked metrics, and
 * URLs open through view intents. Tokens come from the identity credential store, a user sync
 * reports back through a callback, and queryLocal reads rows straight from the app's SQLite
 * database. Every call uses the application context taken in the constructor.
 */
package me.welretor.external;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.facebook.react.bridge.ReadableMap;

import java.util.Map;

import me.welretor.EventConfigManager;
import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ServerApi;
import me.welretor.api.network.auth.IdentityCredentialStore;
import me.welretor.api.network.auth.IdentityTokenRefresher;
import me.welretor.db.WelreTorDatabase;
import me.welretor.image.Utils;
import me.welretor.reactsdk.ReactSDK;
import me.welretor.reactsdk.ReactUtils;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's services as the React plug-ins see them.
 */
public class ReactSDKImpl implements ReactSDK {

    private final Context mContext;

    public ReactSDKImpl(Context context) {
        // The application context is kept rather than the caller's context, so no activity is
        // held. This is also why openURL has to add FLAG_ACTIVITY_NEW_TASK.
        mContext = context.getApplicationContext();
    }

    @Override
    public String getApiRootUrl() {
        return WelreTorApplication.getInstance().getServiceInfo().getApiV2Url();
    }

    @Override
    public String getPrimaryColor() {
        // Masking with 0xFFFFFF drops the alpha byte, and %06x pads the result to six hex digits:
        // an opaque 0xFF0000FF gives #0000ff.
        return String.format("#%06x", UIUtils.getPrimaryColor(mContext) & 0xFFFFFF);
    }

    @Override
    public String getConfigSetting() {
        return CloudConfigFileManager.getConfigJson(mContext);
    }

    @Override
    public JSONObject getCurrentUser() throws JSONException {
        // The user is written with the app's Gson, which uses upper camel case names, and parsed
        // back, so the keys match what the models write, such as FirstName.
        return new JSONObject(Utils.createGsonParser().toJson(StateManager.getUser(mContext)));
    }

    @Override
    public JSONObject getCurrentEvent() throws JSONException {
        // Same round trip for the event config. When the config is null, Gson writes null and the
        // JSONObject constructor throws JSONException.
        return new JSONObject(Utils.createGsonParser().toJson(EventConfigManager.getInstance(mContext).getEventConfig()));
    }

    @Override
    public void logCardView(String type, ReadableMap data) {
        // The five log methods differ only in the metric type they pass to track: cardView,
        // action, state, checkpoint and view. The caller's type becomes the metric identifier.
        track("cardView", type, data);
    }

    @Override
    public void logUserAction(String type, ReadableMap data) {
        track("action", type, data);
    }

    @Override
    public void logState(String type, ReadableMap data) {
        track("state", type, data);
    }

    @Override
    public void logCheckpoint(String type, ReadableMap data) {
        track("checkpoint", type, data);
    }

    @Override
    public void logPageView(String type, ReadableMap data) {
        track("view", type, data);
    }

    /**
     * Builds one metric from the type and the identifier, copies each top-level entry of data into
     * its metadata, and sends it. With null data the metric is sent with no metadata.
     */
    private void track(String metricType, String identifier, ReadableMap data) {
        MetricBuilder metric = MetricBuilder.create().setMetricType(metricType).setIdentifier(identifier);
        if (data != null) {
            for (Map.Entry<String, Object> entry : data.toHashMap().entrySet()) {
                metric.addMetadata(entry.getKey(), entry.getValue());
            }
        }
        metric.track();
    }

    @Override
    public void openURL(String url) throws Exception {
        // An application context has no task of its own, so FLAG_ACTIVITY_NEW_TASK is required.
        // When no installed app can view the URL, startActivity throws ActivityNotFoundException,
        // which passes to the caller.
        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public boolean canOpenURL(String url) throws Exception {
        // True when at least one installed activity answers the same view intent that openURL
        // would send.
        return Utils.canIntentBeHandled(mContext, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public String requestAccessToken() {
        // Reads the stored credentials on each call and does not refresh them; refreshAccessToken
        // does that.
        return new IdentityCredentialStore(mContext).get().getAccessToken();
    }

    @Override
    public void refreshAccessToken() throws Exception {
        // Builds a refresher from a new credential store and the app's service info, then runs it.
        // Any exception it throws reaches the caller.
        new IdentityTokenRefresher(new IdentityCredentialStore(mContext), WelreTorApplication.getInstance().getServiceInfo()).refreshToken();
    }

    @Override
    public void triggerDataSync(final ReactUtils.DataSyncCallback callback) {
        // The receiver's handler is bound to the main looper, so onReceiveResult, and with it the
        // callback, runs on the main thread whichever thread the sync reports from.
        ServerApi.syncUsers(new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // Only RESULT_OK counts as success; every other result code goes to onError.
                if (resultCode == ServerApi.RESULT_OK) {
                    callback.onFinished();
                } else {
                    callback.onError();
                }
            }
        });
    }

    /**
     * The rows of a parameterised query on the app's database, each as a JSON object of column
     * name to value.
     */
    @Override
    public JSONArray queryLocal(String table, String[] columns, String selection, String[] selectionArgs,
                               String sortOrder, int limit, int offset) throws Exception {
        JSONArray rows = new JSONArray();
        // Reads the shared helper's database directly, not through the content provider. An empty
        // columns array becomes null, which selects all columns. The limit text is offset,limit,
        // which SQLite reads as rows to skip and then rows to take, so offset 20 with limit 10
        // returns rows 21 to 30. Try-with-resources closes the cursor even when a put throws.
        try (Cursor cursor = WelreTorDatabase.getInstance(mContext).getReadableDatabase().query(table,
                columns.length == 0 ? null : columns, selection, selectionArgs, null, null, sortOrder, offset + "," + limit)) {
            // The cursor starts before the first row, so an empty result skips the loop and
            // returns an empty array.
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Each value keeps its SQLite storage type: integers become long, reals become
                    // double, and every other type is read with getString.
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            row.put(cursor.getColumnName(i), cursor.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            row.put(cursor.getColumnName(i), cursor.getDouble(i));
                            break;
                        case Cursor.FIELD_TYPE_NULL:
                            // JSONObject.NULL keeps the key in the row, whereas putting a Java
                            // null would remove the key.
                            row.put(cursor.getColumnName(i), JSONObject.NULL);
                            break;
                        default:
                            row.put(cursor.getColumnName(i), cursor.getString(i));
                    }
                }
                rows.put(row);
            }
        }
        return rows;
    }
}
