/*
 * Exercises ActivityCursorAdapter under Robolectric. The save helper writes one item and a
 * single-item group through the content resolver, and load gives the adapter a fresh item cursor
 * and a group cursor sorted newest first. Each row from getView is then judged by its title and
 * info text, or by the DDResizeReactRootView inside React cards. The first test posts
 * ActivityGroupModifiedEvent and ActivityItemCursorDataChangedEvent on the default EventBus to
 * show when stored changes reach the rows. tearDown unregisters the adapter from the bus and
 * releases the global React instance manager, so neither carries over into the next test.
 */
package me.welretor.cache.cursoradaptors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Collections;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.welretor.R;
import me.welretor.db.tables.ActivityTable;
import me.welretor.image.Utils;
import me.welretor.model.activityfeed.ActivityFeedGroup;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.model.activityfeed.ActivityGroupType;
import me.welretor.reactsdk.DDGlobalReactInstanceManager;
import me.welretor.reactsdk.DDResizeReactRootView;
import me.welretor.reactsdk.ReactUtils;
import me.welretor.views.activityfeed.ActivityGroupModifiedEvent;
import me.welretor.views.activityfeed.ActivityItemCursorDataChangedEvent;
import me.welretor.views.activityfeed.ReactActivityCard;

@RunWith(RobolectricTestRunner.class)
public class ActivityCursorAdapterTest {

    /**
     * Built by Utils.createGsonParser so item JSON here is parsed with the same settings the model
     * classes use.
     */
    private final Gson gson = Utils.createGsonParser();
    private Activity activity;
    private ContentResolver resolver;
    private ActivityCursorAdapter adapter;
    private ViewGroup parent;

    @Before
    public void setUp() {
        // setup() takes the activity through its start-up callbacks, so it has a content view; the
        // React test later attaches a card to that view.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        resolver = activity.getContentResolver();
        adapter = new ActivityCursorAdapter(activity);
        parent = new FrameLayout(activity);
    }

    @After
    public void tearDown() {
        // The adapter receives the events this test posts on the default bus, so it must be
        // unregistered here; otherwise it would still receive events posted by later tests.
        EventBus.getDefault().unregister(adapter);
        DDGlobalReactInstanceManager.release();
    }

    /**
     * Gives the item a created time equal to the group's updated time, then inserts a group whose
     * only activity is that item. Saving an existing group id again, as the first test does,
     * changes what the next load reads.
     */
    private void save(String groupId, ActivityGroupType groupType, long updated, String itemJson) throws Exception {
        ActivityFeedItem item = gson.fromJson(itemJson, ActivityFeedItem.class);
        item.setActivityGroupId(groupId);
        item.setCreated(new Date(updated));
        item.save(activity);
        ActivityFeedGroup group = new ActivityFeedGroup();
        group.setActivityGroupId(groupId);
        group.setType(groupType);
        group.setUpdated(new Date(updated));
        group.setActivities(Collections.singletonList(item));
        // With a null argument the group keeps the id set above; FeedDataTest shows that a
        // non-null argument replaces activity_group_id.
        resolver.insert(ActivityTable.buildGroupsUri(), group.getContentValues(null));
    }

    private void load() {
        // Both cursors are queried anew on each call. Because groups are sorted by updated DESC,
        // the row index follows the save times: 300, 200 and 100 give G1, G2 and G3 as rows 0, 1
        // and 2.
        adapter.setItemCursor(resolver.query(ActivityTable.buildActivitiesUri(), null, null, null, null));
        adapter.changeCursor(resolver.query(ActivityTable.buildGroupsUri(), null, null, null, "updated DESC"));
    }

    private String title(View card) {
        return ((TextView) card.findViewById(R.id.card_title)).getText().toString();
    }

    private String info(View card) {
        return ((TextView) card.findViewById(R.id.activity_info_text)).getText().toString();
    }

    /**
     * The two %s slots take the activity id and the verb. Source and target are fixed, so the info
     * text reads first name, last name, verb, then target name.
     */
    private static final String CHECKIN = "{\"Id\":\"%s\",\"Type\":\"ITEM_CHECKEDIN\",\"Verb\":\"%s\","
            + "\"Source\":{\"Id\":\"42\",\"FirstName\":\"Ann\",\"LastName\":\"Lee\"},\"Target\":{\"Id\":\"S1\",\"Name\":\"Keynote\"}}";

    @Test
    public void eachGroupGetsTheCardOfItsTypeAndIsParsedOnce() throws Exception {
        save("G1", ActivityGroupType.NONE, 300, String.format(CHECKIN, "A1", "checked in to"));
        save("G2", ActivityGroupType.TARGET, 200, String.format(CHECKIN, "A2", "is trending at"));
        save("G3", ActivityGroupType.NONE, 100, "{\"Id\":\"A3\",\"Type\":\"UNKNOWN\",\"Verb\":\"did\"}");
        // Writes activity_type 99 straight into G3's row. No enum constant has that ordinal, and
        // FeedDataTest shows such a value is read back as ActivityType.UNKNOWN, which gives the
        // generic "Activity" card.
        resolver.update(ActivityTable.buildGroupsUri(), values("activity_type", 99), "activity_group_id = ?", new String[]{"G3"});
        load();

        // A null convertView makes the adapter inflate a new card, so each assertion sees a fresh
        // bind.
        View checkin = adapter.getView(0, null, parent);
        assertEquals("Check-in", title(checkin));
        assertEquals("Ann Lee checked in to Keynote", info(checkin));
        assertEquals("Trending", title(adapter.getView(1, null, parent)));
        assertEquals("Activity", title(adapter.getView(2, null, parent)));
        // A recycled row of a type the app does not know is rebound as UNKNOWN.
        assertEquals("Activity", title(adapter.getView(2, adapter.getView(2, null, parent), parent)));

        // The verbs are rewritten to "left" in storage, yet row 0 still shows the first verb. The
        // adapter keeps what it parsed for G1 until it is told the group changed.
        save("G1", ActivityGroupType.NONE, 300, String.format(CHECKIN, "A1", "left"));
        save("G2", ActivityGroupType.TARGET, 200, String.format(CHECKIN, "A2", "left"));
        load();
        assertEquals("Ann Lee checked in to Keynote", info(adapter.getView(0, null, parent)));

        // After a modified event for G1 and an item-cursor change with a date, row 0 shows the new
        // verb. Row 1 keeps its old verb, because only the named group is parsed again.
        EventBus.getDefault().post(new ActivityGroupModifiedEvent("G1"));
        EventBus.getDefault().post(new ActivityItemCursorDataChangedEvent(new Date()));
        assertEquals("Ann Lee left Keynote", info(adapter.getView(0, null, parent)));
        assertEquals("Ann Lee is trending at Keynote", info(adapter.getView(1, null, parent)));

        // A change event with a null date makes G2 show its new verb too, although no event named
        // that group.
        EventBus.getDefault().post(new ActivityItemCursorDataChangedEvent(null));
        assertEquals("Ann Lee left Keynote", info(adapter.getView(1, null, parent)));
    }

    private static android.content.ContentValues values(String key, int value) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(key, value);
        return values;
    }

    /**
     * The slots take the activity id and the component name. The one call to action has the
     * mixed-case title "Join now", which the payload carries upper-cased.
     */
    private static final String REACT = "{\"Id\":\"%s\",\"Type\":\"REACT_VIEW\",\"Component\":\"%s\",\"Payload\":\"p\","
            + "\"CallToAction\":[{\"Title\":\"Join now\",\"Route\":\"agenda\"}]}";

    /**
     * Writes text to the file that ReactUtils resolves for the default cards URL, which is where
     * the adapter looks for the bundle. The no-content test never calls this before its first
     * bind.
     */
    private File cardsBundle(String text) throws Exception {
        String url = ReactUtils.configurePluginUrl(activity.getResources(), activity.getString(R.string.default_react_cards_url));
        File bundle = ReactUtils.getReactFile(url, activity);
        FileUtils.writeStringToFile(bundle, text, "UTF-8");
        return bundle;
    }

    private static DDResizeReactRootView rootView(View card) {
        return (DDResizeReactRootView) card.findViewById(R.id.dd_resize_react_view);
    }

    @Test
    public void reactGroupsRenderTheirComponentWithTheItemAsPayload() throws Exception {
        // Registers both components, so both groups below can mount.
        cardsBundle("AppRegistry.registerComponent('PollCard'); AppRegistry.registerComponent('QuizCard');");
        save("R1", ActivityGroupType.NONE, 200, String.format(REACT, "A1", "PollCard"));
        save("R2", ActivityGroupType.NONE, 100, String.format(REACT, "A2", "QuizCard"));
        load();

        View first = adapter.getView(0, null, parent);
        DDResizeReactRootView root = rootView(first);
        assertEquals("PollCard", root.getJSModuleName());
        // The item arrives as a nested Bundle under "payload". Its CallToAction is read as a
        // Bundle whose Title is upper-cased.
        Bundle payload = root.getAppProperties().getBundle("payload");
        assertEquals("JOIN NOW", payload.getBundle("CallToAction").getString("Title"));
        assertEquals("A1", payload.getString("Id"));

        // Rebinding the same group into its own view returns that view unchanged. Binding a
        // different group into it returns a new view instead.
        assertSame(first, adapter.getView(0, first, parent));
        View replaced = adapter.getView(1, first, parent);
        assertNotSame(first, replaced);
        assertEquals("QuizCard", rootView(replaced).getJSModuleName());

        // Detaching the card unmounts its application; binding it again starts the component anew.
        ViewGroup window = (ViewGroup) activity.findViewById(android.R.id.content);
        // Attaching the card to the activity's content view and then removing it clears the module
        // name; binding it again mounts PollCard anew.
        window.addView(first);
        window.removeView(first);
        assertNull(root.getJSModuleName());
        adapter.getView(0, first, parent);
        assertEquals("PollCard", root.getJSModuleName());

        // The ReactActivityCard is the first child of the card layout. Calling setInfo with a
        // group whose item names QuizCard switches the same root view to that component.
        ReactActivityCard card = (ReactActivityCard) ((LinearLayout) first).getChildAt(0);
        ActivityFeedGroup other = new ActivityFeedGroup();
        other.setActivities(Collections.singletonList(gson.fromJson(String.format(REACT, "A1", "QuizCard"), ActivityFeedItem.class)));
        card.setInfo(other, "statusUpdate");
        assertEquals("QuizCard", root.getJSModuleName());
    }

    @Test
    public void missingBundleOrReactErrorShowsNoContent() throws Exception {
        save("R1", ActivityGroupType.NONE, 100, String.format(REACT, "A1", "PollCard"));
        load();
        // No bundle file is written yet, so the card shows the no-content stub and hides the React
        // root view.
        View noBundle = adapter.getView(0, null, parent);
        assertEquals(View.VISIBLE, noBundle.findViewById(R.id.stub_no_content).getVisibility());
        assertEquals(View.GONE, rootView(noBundle).getVisibility());

        cardsBundle("AppRegistry.registerComponent('OtherCard');");
        View unregistered = adapter.getView(0, null, parent);
        // The bundle registers only OtherCard, so PollCard fails in React. Idling the main looper
        // delivers that failure before the stub is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, unregistered.findViewById(R.id.stub_no_content).getVisibility());
    }

    @Test
    public void resizeRootViewReportsItsFirstChildsSizeOnlyWhenItChanges() {
        // The listener counts its reports and keeps the last width and height, so each measure
        // pass can be checked for whether it reported.
        DDResizeReactRootView root = new DDResizeReactRootView(activity);
        final int[] reports = new int[1];
        final int[] size = new int[2];
        root.setOnDesiredSizeChangedListener(new DDResizeReactRootView.OnDesiredSizeChangedListener() {
            @Override
            public void onDesiredSizeChanged(int width, int height, int originalWidth, int originalHeight) {
                reports[0]++;
                size[0] = width;
                size[1] = height;
            }
        });
        View child = new View(activity);
        root.addView(child);
        // AT_MOST 500 leaves room for the child's 120 by 80 layout, so the root can take the
        // child's size.
        int spec = View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST);

        child.layout(0, 0, 120, 80);
        root.measure(spec, spec);
        // The second measure with an unchanged child size adds no report, so the count stays at 1.
        root.measure(spec, spec);
        assertEquals(1, reports[0]);
        assertEquals(120, size[0]);
        // The root's measured height follows its first child's laid-out height.
        assertEquals(80, root.getMeasuredHeight());

        // Growing the child from 80 to 90 high changes the size, so the next measure reports a
        // second time with height 90.
        child.layout(0, 0, 120, 90);
        root.measure(spec, spec);
        assertEquals(2, reports[0]);
        assertEquals(90, size[1]);
    }
}
