/*
 * Tests the activity-feed model against the app's content provider. Items and photo feeds are
 * written and then read back through their cursor constructors. Further tests cover the
 * ContentValues that items and groups build, the fallbacks for stored ordinals outside the enums,
 * and derived values: the likes-and-comments text, the targeted-ad flag, the check-in id prefix
 * and the ordering that puts real images first. Items come from JSON through the app's Gson parser
 * and get a fixed created date, so stored times can be compared exactly.
 */
package me.welretor.model.activityfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.welretor.R;
import me.welretor.db.tables.ActivityTable;
import me.welretor.db.tables.PhotoFeedTable;
import me.welretor.image.Utils;
import me.welretor.model.Image;
import me.welretor.model.PhotoFeed;

@RunWith(RobolectricTestRunner.class)
public class FeedDataTest {

    /**
     * Fills every nested field the first test reads back: source, target with item type, a call to
     * action, one comment, two likes and one image.
     */
    private static final String ITEM_JSON = "{\"Id\":\"A1\",\"ActivityGroupId\":\"G1\",\"Type\":\"ITEM_CHECKEDIN\","
            + "\"Verb\":\"checked in to\",\"MappingId\":\"M1\",\"Notes\":\"Great talk\","
            + "\"Source\":{\"Id\":\"42\",\"FirstName\":\"Ann\",\"LastName\":\"Lee\"},"
            + "\"Target\":{\"Id\":\"S1\",\"Name\":\"Keynote\",\"ItemType\":\"session\"},"
            + "\"CallToAction\":[{\"Title\":\"Join\",\"Route\":\"agenda\",\"HasCurrentUserPerformedAction\":true}],"
            + "\"Comments\":[{\"Id\":\"c1\",\"Comment\":\"Nice\"}],\"Likes\":[{\"UserId\":\"43\"},{\"UserId\":\"44\"}],"
            + "\"Images\":[{\"Url\":\"http://127.0.0.1/1.png\"}]}";

    private final Gson gson = Utils.createGsonParser();
    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private ActivityFeedItem item(String json) {
        ActivityFeedItem item = gson.fromJson(json, ActivityFeedItem.class);
        // A created time of 1500 ms is read back equal to new Date(1500L), which shows times are
        // stored to the millisecond.
        item.setCreated(new Date(1500L));
        return item;
    }

    /**
     * Fails unless there is a row, and leaves the cursor on the first row so a model constructor
     * can read it.
     */
    private Cursor query(Uri uri) {
        Cursor cursor = resolver.query(uri, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        return cursor;
    }

    @Test
    public void savedItemReadsBackThroughTheProvider() throws Exception {
        final List<Uri> notified = new ArrayList<>();
        // The list is non-empty after save, which shows that saving notifies observers of this
        // item's URI.
        resolver.registerContentObserver(ActivityTable.buildbyActivityId("A1"), false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                notified.add(uri);
            }
        });
        ActivityFeedItem saved = item(ITEM_JSON);
        saved.save(RuntimeEnvironment.getApplication());

        ActivityFeedItem back = new ActivityFeedItem(query(ActivityTable.buildbyActivityId("A1")), gson);
        assertFalse(notified.isEmpty());
        assertEquals("A1", back.getActivityId());
        assertEquals("G1", back.getActivityGroupId());
        assertEquals(ActivityType.ITEM_CHECKEDIN, back.getType());
        assertEquals("checked in to", back.getVerb());
        assertEquals("Keynote", back.getTarget().getName());
        assertEquals("session", back.getTarget().getItemType());
        assertEquals("Ann", back.getSource().getFirstName());
        assertEquals(new Date(1500L), back.getCreated());
        // Comments are compared through their Gson output, so every comment field must survive the
        // round trip.
        assertEquals(gson.toJson(saved.getComments()), gson.toJson(back.getComments()));
        assertEquals(2, back.getLikes().size());
        assertEquals("http://127.0.0.1/1.png", back.getImages().get(0).getUrl());
        assertEquals("Join", back.getCallToAction().get(0).getTitle());

        // This item has no ActivityGroupId, so its own id A2 is stored in the group id column and
        // read back there.
        item("{\"Id\":\"A2\",\"Type\":\"TREND\"}").save(RuntimeEnvironment.getApplication());
        assertEquals("A2", new ActivityFeedItem(query(ActivityTable.buildbyActivityId("A2")), gson).getActivityGroupId());
    }

    @Test
    public void photoFeedOperationsInsertEnabledAndDeleteDisabled() throws Exception {
        // applyBatch needs the provider authority, which comes from resources.
        String authority = RuntimeEnvironment.getApplication().getString(R.string.provider_authority);
        PhotoFeed feed = gson.fromJson("{\"Id\":\"P1\",\"Likes\":{\"NumberOfLikes\":3}}", PhotoFeed.class);
        feed.setCreated(new Date(2500L));
        // Two images are given, but the stored row below holds only the first one's URL in its
        // image column.
        feed.setImages(Image.createImageList("[{\"Url\":\"http://127.0.0.1/a.png\"},{\"Url\":\"http://127.0.0.1/b.png\"}]", gson));
        resolver.applyBatch(authority, feed.getContentProviderOperation());

        Cursor row = query(PhotoFeedTable.buildByActivityId("P1"));
        assertEquals("http://127.0.0.1/a.png", row.getString(row.getColumnIndex("image")));
        assertEquals(2500L, row.getLong(row.getColumnIndex("created")));
        assertEquals(3, row.getInt(row.getColumnIndex("numberOfLikes")));
        // The JSON has likes but no comments, so the stored comment count is 0.
        assertEquals(0, row.getInt(row.getColumnIndex("numberOfComments")));

        // The same id with Disabled true produces an operation that deletes the row, leaving zero
        // rows for P1.
        resolver.applyBatch(authority, gson.fromJson("{\"Id\":\"P1\",\"Disabled\":true}", PhotoFeed.class).getContentProviderOperation());
        assertEquals(0, resolver.query(PhotoFeedTable.buildByActivityId("P1"), null, null, null, null).getCount());
    }

    @Test
    public void contentValuesFallBackToOwnIdsAndLeaveEmptyListsOut() {
        // With no ActivityGroupId the values fall back to the item's own id. An empty Comments
        // list leaves the key out, just as a missing one does.
        ContentValues item = item("{\"Id\":\"A3\",\"Type\":\"POLL\",\"Comments\":[]}").getContentValues(gson);
        assertEquals("A3", item.getAsString("activity_group_id"));
        assertFalse(item.containsKey("comments"));
        assertFalse(item.containsKey("images"));

        ActivityFeedGroup group = new ActivityFeedGroup();
        group.setType(ActivityGroupType.TARGET);
        group.setUpdated(new Date(1L));
        group.setActivities(Collections.singletonList(item("{\"Id\":\"A3\",\"Type\":\"POLL\"}")));
        // The argument becomes activity_group_id. activity_type holds the ordinal of the type of
        // the group's first activity, here POLL.
        ContentValues groupValues = group.getContentValues("u9");
        assertEquals("u9", groupValues.getAsString("activity_group_id"));
        assertEquals(ActivityType.POLL.ordinal(), (int) groupValues.getAsInteger("activity_type"));
    }

    @Test
    public void outOfRangeOrdinalsFallBack() {
        // Copies the groups table's columns so the constructor can read a row whose values no real
        // save would produce.
        MatrixCursor groups = new MatrixCursor(new String[]{"_id", "activity_group_id", "grouping_id", "type", "verb",
                "updated", "number_activity_grouped", "activity_type"});
        // 99 is past the last ordinal of both enums, so the group type falls back to NONE and the
        // activity type to UNKNOWN.
        groups.addRow(new Object[]{1, "G", null, 99, "did", 0, 1, 99});
        groups.moveToFirst();
        ActivityFeedGroup group = new ActivityFeedGroup(groups);
        assertEquals(ActivityGroupType.NONE, group.getType());
        assertEquals(ActivityType.UNKNOWN, group.getActivityType());

        // A raw insert puts the same out-of-range value into an item row, which also reads back as
        // UNKNOWN.
        resolver.insert(ActivityTable.buildbyActivityId("A4"), values("type", 99));
        assertEquals(ActivityType.UNKNOWN, new ActivityFeedItem(query(ActivityTable.buildbyActivityId("A4")), gson).getType());
    }

    private static ContentValues values(String key, int value) {
        ContentValues values = new ContentValues();
        values.put(key, value);
        return values;
    }

    @Test
    public void likeAndCommentTextsCountLikesAndExtraComments() {
        ActivityFeedItem one = item("{\"Id\":\"A\",\"Likes\":[{}]}");
        // One like and no comments gives the singular text with a leading space, and the panel is
        // visible.
        assertEquals(" 1 like", one.getLikesandCommentDisplayText());
        assertTrue(one.isLikesAndCommentPanelVisible());

        ActivityFeedItem many = item("{\"Id\":\"A\",\"Likes\":[{},{},{},{}],\"Comments\":[{},{},{},{},{}]}");
        // The first two comments are not counted as extra. Five comments give 5 - 2 = 3 more,
        // three give 1 more, and two comments with no likes hide the panel.
        assertEquals("4 likes and 3 more comments", many.getLikesandCommentDisplayText());
        assertEquals(" 1 more comment ", item("{\"Id\":\"A\",\"Comments\":[{},{},{}]}").getLikesandCommentDisplayText());
        assertFalse(item("{\"Id\":\"A\",\"Comments\":[{},{}]}").isLikesAndCommentPanelVisible());
    }

    @Test
    public void promotedItemsAreTargetedAdsUnlessPrmAndCheckinIdsGetPrefixed() {
        // Promoted items are targeted ads unless the id starts with PRM; an item that is not
        // promoted never is. Check-in ids get the CHK- prefix.
        assertTrue(item("{\"Id\":\"X1\",\"IsPromoted\":true}").isTargetedAd());
        assertFalse(item("{\"Id\":\"PRM1\",\"IsPromoted\":true}").isTargetedAd());
        assertFalse(item("{\"Id\":\"X1\"}").isTargetedAd());
        assertEquals("CHK-42", ActivityFeedItem.createActivityIdFromCheckinId("42"));
    }

    @Test
    public void prioritizeFeedListPutsRealImagesFirstKeepingOrder() {
        ActivityFeedGroup group = new ActivityFeedGroup();
        // The noface.png image counts as no image, like a missing source. Real images move to the
        // front and both groups keep their relative order, giving 2, 4, 1, 3.
        group.setActivities(new ArrayList<>(Arrays.asList(
                item("{\"Id\":\"1\",\"Source\":{\"ImageUrl\":\"http://x/noface.png\"}}"),
                item("{\"Id\":\"2\",\"Source\":{\"ImageUrl\":\"http://x/2.png\"}}"),
                item("{\"Id\":\"3\"}"),
                item("{\"Id\":\"4\",\"Source\":{\"ImageUrl\":\"http://x/4.png\"}}"))));
        group.prioritizeFeedList();

        List<String> ids = new ArrayList<>();
        for (ActivityFeedItem item : group.getActivities()) {
            ids.add(item.getActivityId());
        }
        assertEquals(Arrays.asList("2", "4", "1", "3"), ids);
        assertTrue(group.isFeedSorted());
        // Sorting sets the sorted flag. The verb stays null because this group was never given
        // one.
        assertNull(group.getVerb());
    }
}
