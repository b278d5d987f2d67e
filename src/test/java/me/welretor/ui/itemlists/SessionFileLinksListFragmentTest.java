/*
 * Tests the per-item file list, configured with an item id in ARGS and a sessionId. Files for item
 * I1 are inserted with display orders, and one file for I2 must not appear. The list is launched
 * through FileLinksListFragmentTest.launchList. The test checks row order, text colour, URL
 * opening, and the log lines under MetricBuilder.TAG.
 */
package me.welretor.ui.itemlists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import me.welretor.R;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.db.tables.ItemFileTable;
import me.welretor.ui.MicroApp;
import me.welretor.ui.util.UIUtils;

@RunWith(RobolectricTestRunner.class)
public class SessionFileLinksListFragmentTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The display order is stored per item-file link, and the URL is derived from the id as in
     * FileLinksListFragmentTest.
     */
    private void addFile(String item, String id, String name, int order) {
        ContentValues file = new ContentValues();
        file.put("file_id", id);
        file.put("file_name", name);
        file.put("url", "http://127.0.0.1/files/" + id + ".pdf");
        file.put("item_file_display_order", order);
        app.getContentResolver().insert(ItemFileTable.buildByItemFileItemId(item), file);
    }

    @Test
    public void itemFilesShowInDisplayOrderAndOpenOnTap() throws Exception {
        // Orders 2, 1, 3 give the rows Slides (f2), Handout (f1), Recording (f3). I2's file is
        // excluded, so 3 rows are awaited.
        addFile("I1", "f1", "Handout", 2);
        addFile("I1", "f2", "Slides", 1);
        addFile("I1", "f3", "Recording", 3);
        addFile("I2", "f4", "Other item", 1);
        Map<String, String> args = new HashMap<>();
        args.put("ARGS", "I1");
        args.put("sessionId", "S1");
        TabFragmentActivity activity = FileLinksListFragmentTest.launchList(
                new MicroApp("Files", SessionFileLinksListFragment.class, args), 3);
        SessionFileLinksListFragment list = (SessionFileLinksListFragment) activity.getCurrentFragment();

        TextView first = (TextView) FileLinksListFragmentTest.row(list, 0).findViewById(R.id.file_name_textView);
        assertEquals("Slides", first.getText());
        // File names are expected in the app's primary colour.
        assertEquals(UIUtils.getPrimaryColor(app), first.getCurrentTextColor());
        assertEquals("Recording", ((TextView) FileLinksListFragmentTest.row(list, 2).findViewById(R.id.file_name_textView)).getText());
        // The first metric line lists the file ids in display order.
        assertTrue(ShadowLog.getLogsForTag(MetricBuilder.TAG).get(0).msg.contains("Files=[f2, f1, f3]"));

        FileLinksListFragmentTest.installViewerFor("http://127.0.0.1/files/f1.pdf");
        View second = FileLinksListFragmentTest.row(list, 1);
        // The click at position 1 with id 1 is Handout, file f1, which the registered viewer can
        // open.
        list.getAbsListView().performItemClick(second, 1, 1);
        assertEquals(Uri.parse("http://127.0.0.1/files/f1.pdf"), shadowOf(activity).getNextStartedActivity().getData());
        String metric = ShadowLog.getLogsForTag(MetricBuilder.TAG).get(1).msg;
        // The second metric line is expected to name the action, the tapped file id and its index.
        assertTrue(metric, metric.startsWith("action attachmentButton") && metric.contains("FileId=f1") && metric.contains("Index=1"));
    }

    @Test
    public void withoutArgumentsTheScreenReportsItsConfigurationAndFinishes() {
        // Without ARGS or sessionId, the screen is expected to show the configuration error and
        // finish.
        MicroApp microApp = new MicroApp("Files", SessionFileLinksListFragment.class, Collections.<String, String>emptyMap());
        TabFragmentActivity activity = Robolectric.buildActivity(TabFragmentActivity.class,
                TabFragmentActivity.createIntent(app, microApp)).setup().get();
        assertEquals(app.getString(R.string.error_bad_screen_configuration_), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
