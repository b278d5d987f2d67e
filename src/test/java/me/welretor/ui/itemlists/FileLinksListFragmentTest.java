/*
 * Tests the file-links list screen inside TabFragmentActivity. Rows are inserted into the file
 * table under the list id venue. The activity is then launched, and the main looper is idled until
 * the adapter holds the expected row count. Rows are then built from the adapter and clicked to
 * check ticking, emailing links, opening a URL, and the error shown when no list id is configured.
 * launchList, row and installViewerFor are package-level so that SessionFileLinksListFragmentTest
 * reuses them.
 */
package me.welretor.ui.itemlists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.ActionBarContextView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import me.welretor.R;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.db.tables.FileTable;
import me.welretor.testutil.TestUtil;
import me.welretor.ui.MicroApp;

@RunWith(RobolectricTestRunner.class)
public class FileLinksListFragmentTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private void addFile(String id, String name) {
        ContentValues file = new ContentValues();
        file.put("file_id", id);
        file.put("file_name", name);
        file.put("url", "http://127.0.0.1/files/" + id + ".pdf");
        app.getContentResolver().insert(FileTable.buildByListId("venue"), file);
    }

    /** Lets the given URL be opened, as an installed viewer would. */
    static void installViewerFor(String url) {
        // Resolve info is added only for a VIEW intent on this exact URL, so other URLs still find
        // no handler.
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "viewer";
        viewer.activityInfo.name = "Viewer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), viewer);
    }

    /** The activity with its list loaded to the given number of rows. */
    static TabFragmentActivity launchList(MicroApp microApp, final int rows) throws Exception {
        Intent intent = TabFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), microApp);
        TabFragmentActivity activity = Robolectric.buildActivity(TabFragmentActivity.class, intent).setup().get();
        final AbstractListView list = (AbstractListView) activity.getCurrentFragment();
        TestUtil.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The null check on the cursor comes first, since the count before loading says
                // nothing. The wait then holds until the count matches exactly.
                return list.getAbstractAdapter().getCursor() != null && list.getAbstractAdapter().getCount() == rows;
            }
        }, 10000);
        return activity;
    }

    static View row(AbstractListView list, int position) {
        // Passing no convertView builds a fresh row each call, so what it shows comes from the
        // adapter's current state.
        return list.getAbstractAdapter().getView(position, null, (ListView) list.getAbsListView());
    }

    private TabFragmentActivity launch() throws Exception {
        addFile("f1", "Slides");
        addFile("f2", "Agenda");
        addFile("f3", "Map");
        // ARGS names the list id, which must match the venue id the files were inserted under.
        return launchList(new MicroApp("Venue", FileLinksListFragment.class, Collections.singletonMap("ARGS", "venue")), 3);
    }

    @Test
    public void listShowsTheFilesAndEmailsTheTickedLinks() throws Exception {
        TabFragmentActivity activity = launch();
        FileLinksListFragment list = (FileLinksListFragment) activity.getCurrentFragment();
        // Rows inserted as Slides, Agenda, Map are expected sorted by name, so row 0 is Agenda
        // (f2), row 1 is Map (f3) and row 2 is Slides (f1).
        assertEquals("Agenda", ((TextView) row(list, 0).findViewById(R.id.file_name_textView)).getText());
        assertEquals("Map", ((TextView) row(list, 1).findViewById(R.id.file_name_textView)).getText());

        // Ticking rows 0 and 2 selects Agenda and Slides, and the action mode title counts them as
        // 2 links.
        row(list, 0).findViewById(R.id.file_multi_mode_checkBox).performClick();
        row(list, 2).findViewById(R.id.file_multi_mode_checkBox).performClick();
        ActionBarContextView modeBar = (ActionBarContextView) activity.findViewById(R.id.action_mode_bar);
        assertEquals("2 links", modeBar.getTitle().toString());

        // The action is triggered with no ActionMode object, only the email menu item.
        list.onActionItemClicked(null, new RoboMenuItem(R.id.menu_file_email));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertEquals("Links from Welretor Summit", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // Links are numbered in row order, f2 then f1, each followed by a blank line.
        assertEquals("1. http://127.0.0.1/files/f2.pdf\n\n2. http://127.0.0.1/files/f1.pdf\n\n",
                email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void untickingEveryRowEndsTheActionMode() throws Exception {
        TabFragmentActivity activity = launch();
        FileLinksListFragment list = (FileLinksListFragment) activity.getCurrentFragment();
        View box = row(list, 1).findViewById(R.id.file_multi_mode_checkBox);
        box.performClick();
        // Idling a second lets the posted work of the action mode start run before its bar is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View modeBar = activity.findViewById(R.id.action_mode_bar);
        assertEquals(View.VISIBLE, modeBar.getVisibility());

        box.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the only ticked row is unticked, the bar may be gone or invisible, so only "not
        // visible" is asserted.
        assertTrue(modeBar.getVisibility() != View.VISIBLE);
    }

    @Test
    public void tappingARowOpensItsUrlWhenAnAppCanHandleIt() throws Exception {
        TabFragmentActivity activity = launch();
        FileLinksListFragment list = (FileLinksListFragment) activity.getCurrentFragment();

        // Row 1 is Map (f3). With no app able to view it, the tap only shows a toast.
        row(list, 1).findViewById(R.id.touch_interceptor).performClick();
        assertEquals(app.getString(R.string.action_cannot_be_handled), ShadowToast.getTextOfLatestToast());

        // Once a viewer resolves f3's URL, the same tap starts an activity for that URL.
        installViewerFor("http://127.0.0.1/files/f3.pdf");
        row(list, 1).findViewById(R.id.touch_interceptor).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("http://127.0.0.1/files/f3.pdf"), open.getData());
    }

    @Test
    public void missingListIdShowsTheConfigurationErrorAndFinishes() {
        // An empty argument map leaves the screen without the ARGS list id.
        MicroApp microApp = new MicroApp("Files", FileLinksListFragment.class, Collections.<String, String>emptyMap());
        TabFragmentActivity activity = Robolectric.buildActivity(TabFragmentActivity.class,
                TabFragmentActivity.createIntent(app, microApp)).setup().get();
        assertNotNull(ShadowToast.getLatestToast());
        assertEquals(app.getString(R.string.error_bad_screen_configuration_), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
