/*
 * Builds the content URI of the files attached to one item.
 */
package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.db.WelreTorContentProvider;

public class ItemFileTable {

    private ItemFileTable() {
    }

    /**
     * content://authority/items/{itemId}/files
     */
    public static Uri buildByItemFileItemId(String itemId) {
        // The string is appended as encoded path text, so its slashes make three segments: item I9
        // gives items/I9/files.
        return Uri.withAppendedPath(WelreTorContentProvider.getBaseUri(), "items/" + itemId + "/files");
    }
}
