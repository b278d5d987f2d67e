/*
 * Builds the content URI of the files stored for one list.
 */
package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.db.WelreTorContentProvider;

public class FileTable {

    private FileTable() {
    }

    /**
     * content://authority/lists/{listId}/files
     */
    public static Uri buildByListId(String listId) {
        // The string is appended as encoded path text, so its slashes make three segments: list L1
        // gives lists/L1/files.
        return Uri.withAppendedPath(WelreTorContentProvider.getBaseUri(), "lists/" + listId + "/files");
    }
}
