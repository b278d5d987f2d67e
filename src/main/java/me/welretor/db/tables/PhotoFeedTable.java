/*
 * Builds the content URI of one photo feed entry from its activity id.
 */
package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.db.WelreTorContentProvider;

public class PhotoFeedTable {

    public static final String PATH = "photo_feed";

    private PhotoFeedTable() {
    }

    public static Uri buildByActivityId(String activityId) {
        // The path and the id are joined with a slash and appended as two segments, for example
        // photo_feed/p7.
        return Uri.withAppendedPath(WelreTorContentProvider.getBaseUri(), PATH + "/" + activityId);
    }
}
