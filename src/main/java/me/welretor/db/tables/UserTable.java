/*
 * Builds the user content URIs with Uri.Builder and recognises the list form by its segments.
 */
package me.welretor.db.tables;

import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

import me.welretor.db.WelreTorContentProvider;

/**
 * User URIs: users, users/list/{ids}, users/search/{query} and users/search/{query}/{ids}; ids are
 * comma-joined and a search URI holds its query as path segment 2.
 */
public class UserTable {

    public static final String PATH = "users";
    public static final String LIST = "list";
    public static final String SEARCH = "search";

    private UserTable() {
    }

    public static Uri buildUsersUri() {
        return Uri.withAppendedPath(WelreTorContentProvider.getBaseUri(), PATH);
    }

    public static Uri buildUserListApi(List<String> userIds) {
        // appendPath escapes its text, so the comma-joined ids stay a single segment: ids a and b
        // give the segment a,b, with the comma percent-encoded in the string form.
        return buildUsersUri().buildUpon().appendPath(LIST).appendPath(TextUtils.join(",", userIds)).build();
    }

    public static Uri buildSearchUsersUri(String query) {
        return buildUsersUri().buildUpon().appendPath(SEARCH).appendPath(query).build();
    }

    /**
     * The ids come after the query as a fourth segment, which isUserListUri does not match because
     * it accepts only three segments.
     */
    public static Uri buildSearchSubsetOfUsersUri(List<String> userIds, String query) {
        return buildSearchUsersUri(query).buildUpon().appendPath(TextUtils.join(",", userIds)).build();
    }

    public static boolean isUserListUri(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // Only the exact form users/list/{ids} matches. A search URI fails on its second segment,
        // and users alone fails on the count.
        return segments.size() == 3 && PATH.equals(segments.get(0)) && LIST.equals(segments.get(1));
    }
}
