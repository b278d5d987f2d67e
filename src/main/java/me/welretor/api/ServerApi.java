/*
 * Fetches users from the API's /users path through NetworkUtils and parses the JSON array with the
 * Gson parser. The rows are then written through the content resolver in one bulkInsert. Both
 * public calls share fetchUsers and differ only in the name query parameter. Each outcome, whether
 * network failure, non-2xx status, parse error or storage error, ends in one result posted to the
 * main thread.
 */
package me.welretor.api;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import java.io.IOException;

import me.welretor.WelreTorApplication;
import me.welretor.db.tables.UserTable;
import me.welretor.image.Utils;
import me.welretor.model.User;
import me.welretor.network.NetworkUtils;
import me.welretor.util.DDLog;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Calls to the API (the v2 URL of the app's ServiceInfo) whose results are stored in the local
 * database; the receiver gets RESULT_OK or RESULT_ERROR on the main thread once they are.
 */
public class ServerApi {

    public static final int RESULT_OK = 0;
    public static final int RESULT_ERROR = 1;

    private ServerApi() {
    }

    public static void searchUsersByName(String name, ResultReceiver receiver) {
        // Uri.Builder percent-encodes the name, so "Ann Lee" is sent as name=Ann%20Lee.
        fetchUsers(Uri.parse(getUsersUrl()).buildUpon().appendQueryParameter("name", name).build().toString(), receiver);
    }

    /**
     * Fetches and stores every user of the event.
     */
    public static void syncUsers(ResultReceiver receiver) {
        fetchUsers(getUsersUrl(), receiver);
    }

    private static String getUsersUrl() {
        return WelreTorApplication.getInstance().getServiceInfo().getApiV2Url() + "/users";
    }

    private static void fetchUsers(final String url, final ResultReceiver receiver) {
        // The application object, so the callback holds no caller's Context.
        final Context context = WelreTorApplication.getInstance();
        new NetworkUtils().call(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DDLog.e("Problems calling " + url, e);
                deliver(receiver, RESULT_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (!response.isSuccessful()) {
                        // Thrown so that a non-2xx answer, such as HTTP 500, takes the same error
                        // path as a bad body.
                        throw new IOException("HTTP " + response.code());
                    }
                    User[] users = Utils.createGsonParser().fromJson(response.body().string(), User[].class);
                    ContentValues[] rows = new ContentValues[users.length];
                    for (int i = 0; i < users.length; i++) {
                        rows[i] = users[i].getContentValues();
                    }
                    // The provider defines no bulkInsert of its own, so the default runs its
                    // insert row by row, and that insert updates a user who already exists. An
                    // empty array still ends in RESULT_OK.
                    context.getContentResolver().bulkInsert(UserTable.buildUsersUri(), rows);
                    deliver(receiver, RESULT_OK);
                } catch (Exception e) {
                    DDLog.e("Problems storing users from " + url, e);
                    deliver(receiver, RESULT_ERROR);
                } finally {
                    // Runs after every path of the try, so the response is released even when
                    // parsing fails.
                    response.close();
                }
            }
        });
    }

    private static void deliver(final ResultReceiver receiver, final int resultCode) {
        // Posted to the main looper whatever thread the callback ran on; the result carries no
        // data bundle.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                receiver.send(resultCode, null);
            }
        });
    }
}
