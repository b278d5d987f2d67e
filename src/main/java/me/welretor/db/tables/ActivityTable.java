/*
 * Builds content URIs for activities and activity groups by appending fixed path segments to the
 * content provider's base URI.
 */
package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.db.WelreTorContentProvider;

public class ActivityTable {

    public static final String ACTIVITIES_PATH = "activities";
    public static final String GROUPS_PATH = "activity_groups";

    private ActivityTable() {
    }

    public static Uri buildActivitiesUri() {
        return Uri.withAppendedPath(WelreTorContentProvider.getBaseUri(), ACTIVITIES_PATH);
    }

    /**
     * The id is appended unescaped, as encoded path text, after activities: id a1 gives a path
     * ending activities/a1.
     */
    public static Uri buildbyActivityId(String activityId) {
        return Uri.withAppendedPath(buildActivitiesUri(), activityId);
    }

    public static Uri buildGroupsUri() {
        return Uri.withAppendedPath(WelreTorContentProvider.getBaseUri(), GROUPS_PATH);
    }
}
