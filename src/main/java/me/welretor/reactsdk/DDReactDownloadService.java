/*
 * Downloads a JS bundle from the URL in the start intent and writes it to the local file
 * ReactUtils maps that URL to, reporting status as local broadcasts. The body is fetched as a
 * string. Depending on the URL, it is stored as is, appended to a base bundle from the app's
 * assets, or applied as a text patch to another asset bundle. Each start ends with one done or
 * error broadcast carrying the URL, after which the service stops itself; a blank URL is answered
 * with done at once.
 */
package me.welretor.reactsdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.StringDef;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch;

public class DDReactDownloadService extends Service {
    /**
     * Receivers filter on this action; the extras under URL_TO_DOWNLOAD, STATUS and RESULT carry
     * the URL, the status and, on error, the message.
     */
    protected static final String ACTION = "me.welretor.reactsdk.DDReactDownloadService";

    private static final String LOG_TAG = "DDReactDownloadService";
    protected static final String URL_TO_DOWNLOAD = "url_to_download";
    protected static final String RESULT = "result_key";
    protected static final String STATUS = "status_key";
    protected static final String STATUS_DOWNLOADING = "status_downloading";
    protected static final String STATUS_ERROR = "status_error";
    protected static final String STATUS_DONE = "status_done";

    /**
     * Created in onCreate, so sendMessage depends on the framework having called onCreate first.
     */
    private LocalBroadcastManager mLocalBroadcastManager;

    public static Intent createServiceIntent(String urlToDownload, Context context) {
        Intent intent = new Intent(context, DDReactDownloadService.class);
        intent.putExtra(URL_TO_DOWNLOAD, urlToDownload);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is assumed non-null; with START_NOT_STICKY the system does not restart the
        // service with a null intent after killing it.
        String url = intent.getStringExtra(URL_TO_DOWNLOAD);
        if (StringUtils.isBlank(url)) {
            // A blank URL is reported as done with a null result, the same shape as a finished
            // download.
            sendMessage(STATUS_DONE, null, url);
            stopSelf();
        } else {
            downloadFile(url);
        }

        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Returns true for an empty array, since no element is false.
     */
    private static boolean areAllTrue(boolean[] array) {
        for(boolean b : array) if(!b) return false;
        return true;
    }

    private void downloadFile(final String url) {
        // The target file is resolved from the URL alone, before the request is made.
        final File file = ReactUtils.getReactFile(url, this);

        // Ion runs the request asynchronously and calls back later, so onStartCommand returns
        // right away.
        Ion.with(this)
                .load(url)
                .asString()
                .withResponse()
                .setCallback(new FutureCallback<Response<String>>() {
                    @Override
                    public void onCompleted(Exception e, Response<String> response) {
                        // A transport failure arrives as e and is reported as an error.
                        if (e != null) {
                            Log.e(LOG_TAG, e.getMessage(), e);
                            sendMessage(STATUS_ERROR, e.getMessage(), url);
                        } else {
                            int status = response.getHeaders().code();
                            // Only 2xx counts as success; a 304 or 404, for example, is reported
                            // as an error with the code in the message.
                            if (status >= 200 && status < 300) {
                                String bundleStr = response.getResult();
                                // Done is sent only when the bundle file was written; each failure
                                // sends an error instead.
                                boolean written = true;
                                // Checked in this order, case-insensitively, anywhere in the URL,
                                // so a URL containing both .manifest.bundle and .patch is handled
                                // as a manifest bundle.
                                if (StringUtils.containsIgnoreCase(url, ".manifest.bundle")) {
                                    written = concatenateManifestBundle(file, bundleStr, url);
                                } else if (StringUtils.containsIgnoreCase(url, ".patch")) {
                                    written = patch(file, bundleStr, url);
                                } else {
                                    try {
                                        FileUtils.writeStringToFile(file, bundleStr, "UTF-8");
                                    } catch (IOException ex) {
                                        ex.printStackTrace();
                                        Log.e(LOG_TAG, ex.getMessage(), ex);
                                        sendMessage(STATUS_ERROR, ex.getMessage(), url);
                                        written = false;
                                    }
                                }
                                if (written) {
                                    sendMessage(STATUS_DONE, null, url);
                                }
                            } else {
                                final String errorMessage = "HTTP Request not successful. Received HTTP " + status;
                                Log.e(LOG_TAG, errorMessage);
                                sendMessage(STATUS_ERROR, errorMessage, url);
                            }
                        }
                        // Reached on every path, after exactly one done or error broadcast.
                        stopSelf();
                    }
                });
    }

    /**
     * result is null for done and holds an error message for error.
     */
    private void sendMessage(@StatusValue String status, @Nullable String result, String urlToDownload) {
        Intent i = new Intent(ACTION);
        i.putExtra(URL_TO_DOWNLOAD, urlToDownload);
        i.putExtra(STATUS, status);
        i.putExtra(RESULT, result);

        mLocalBroadcastManager.sendBroadcast(i);
    }

    /**
     * Treats the downloaded text as a diff-match-patch patch list, applies it to a base bundle
     * read from assets, and writes the output only if every patch applied. Any exception,
     * including a patch that did not apply, sends the error broadcast here and returns false, so
     * the caller does not also send done.
     */
    private boolean patch(File file, String patchStr, String url) {
        try {
            DiffMatchPatch patcher = new DiffMatchPatch();
            List<DiffMatchPatch.Patch> patchesList = patcher.patchFromText(patchStr);

            InputStream is = getAssets().open("base.android.0.40.0.bundle");
            String base = IOUtils.toString(is, "UTF-8");
            IOUtils.closeQuietly(is);

            // patchApply returns the patched text and an array with one boolean per patch telling
            // whether it applied.
            Object[] patchOP = patcher.patchApply((LinkedList<DiffMatchPatch.Patch>) patchesList, base);
            boolean[] patchResults = (boolean[]) patchOP[1];

            if (patchOP.length != 2 || !areAllTrue(patchResults)) {
                throw new IllegalStateException("Something went wrong while patching ");
            }

            FileUtils.writeStringToFile(file, (String) patchOP[0], "UTF-8");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            sendMessage(STATUS_ERROR, e.getMessage(), url);
            return false;
        }
    }

    /**
     * Writes the asset base, a newline and then the downloaded text into one file, so the
     * downloaded part follows the base content.
     */
    private boolean concatenateManifestBundle(File file, String manifestBundle, String url) {
        try {
            InputStream is = getAssets().open("base.android.0.46.4.manifest.bundle");
            String base = IOUtils.toString(is, "UTF-8");
            IOUtils.closeQuietly(is);
            FileUtils.writeStringToFile(file, base + "\n" + manifestBundle, "UTF-8");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            sendMessage(STATUS_ERROR, e.getMessage(), url);
            return false;
        }
    }

    /**
     * Limits sendMessage's status argument to these three constants for lint checks.
     */
    @StringDef({STATUS_DOWNLOADING, STATUS_DONE, STATUS_ERROR})
    public @interface StatusValue {}
}
