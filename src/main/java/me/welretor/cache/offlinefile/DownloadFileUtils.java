package me.welretor.cache.offlinefile;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

public class DownloadFileUtils {

    private DownloadFileUtils() {
    }

    /**
     * Points the intent at a file the DownloadManager fetched, with its MIME type, and lets the
     * receiving app read it.
     */
    public static void setDataAndTypeOnIntentWithDownloadFileId(Context context, long downloadId, Intent intent) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The uri is null for a download that didn't finish successfully.
        intent.setDataAndType(downloadManager.getUriForDownloadedFile(downloadId),
                downloadManager.getMimeTypeForDownloadedFile(downloadId));
        // Lets the receiving app open the content uri without holding a permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
}
