package me.welretor.cache.service;

import android.content.ContentProviderOperation;

import com.google.gson.Gson;

import java.util.ArrayList;

import me.welretor.db.tables.ActivityTable;
import me.welretor.db.tables.UserTable;
import me.welretor.image.Utils;
import me.welretor.model.User;
import me.welretor.model.activityfeed.ActivityFeedItem;

/**
 * Turns models received from the server into content provider operations.
 */
public class RemoteContentHandler {

    /**
     * One parser shared by every item this handler converts.
     */
    private final Gson mGson = Utils.createGsonParser();

    /**
     * Insert-or-replace of the activity row, and of its source user when the item names one.
     */
    public ArrayList<ContentProviderOperation> parseActivityFeedItem(ActivityFeedItem item) {
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        // The provider puts the id from the uri into activity_id and, on an existing row, updates
        // only the columns given.
        batch.add(ContentProviderOperation.newInsert(ActivityTable.buildbyActivityId(item.getActivityId()))
                .withValues(item.getContentValues(mGson)).build());
        User source = item.getSource();
        // Sources without an id are skipped, because user rows are keyed on user_id.
        if (source != null && source.getId() != null) {
            batch.add(ContentProviderOperation.newInsert(UserTable.buildUsersUri())
                    .withValues(source.getContentValues()).build());
        }
        return batch;
    }
}
