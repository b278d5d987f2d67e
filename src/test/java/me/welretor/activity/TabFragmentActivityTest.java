/*
 * Robolectric tests of the two ways TabFragmentActivity picks its fragment. One is a MicroApp
 * passed through createIntent: its fragment class, arguments and title are shown under the tag
 * MAIN_FRAGMENT. The other is a subclass's onCreatePane, whose pane gets the intent extras merged
 * into its arguments. The tests also check the error logged when neither is given. They check that
 * the back key and the home item finish the activity unless the fragment keeps the back key.
 */
package me.welretor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;

import me.welretor.ui.BaseFragment;
import me.welretor.ui.MicroApp;
import me.welretor.util.DDLog;

@RunWith(RobolectricTestRunner.class)
public class TabFragmentActivityTest {

    /** A pane that keeps the back key while it is told to. */
    public static class PaneFragment extends BaseFragment {
        /**
         * The field is static so the test can flip it between back presses without reaching the
         * fragment instance. It keeps its value across tests in the same JVM, so the test that
         * relies on it sets it first.
         */
        static boolean keepBack;

        @Override
        public boolean onBackButtonPressed(int keyCode) {
            // Returning true tells the host that the fragment consumed the back key, so the
            // activity stays open.
            return keepBack;
        }
    }

    /** A host whose own pane carries a TITLE. */
    public static class TitledPaneActivity extends TabFragmentActivity {
        @Override
        protected Fragment onCreatePane() {
            Fragment pane = new PaneFragment();
            Bundle args = new Bundle();
            // Here the title comes from the pane's own TITLE argument rather than from a MicroApp.
            args.putString("TITLE", "Pane title");
            pane.setArguments(args);
            return pane;
        }
    }

    private static TabFragmentActivity launch(Intent intent) {
        return Robolectric.buildActivity(TabFragmentActivity.class, intent).setup().get();
    }

    @Test
    public void microAppFragmentShowsWithItsTitleAndBackArrow() {
        // The map entry ARGS=L1 must reach the fragment as a string argument, as checked below.
        MicroApp microApp = new MicroApp("Speakers", PaneFragment.class, Collections.singletonMap("ARGS", "L1"));
        TabFragmentActivity activity = launch(TabFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), microApp));

        Fragment shown = activity.getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");
        assertTrue(shown instanceof PaneFragment);
        assertEquals("L1", shown.getArguments().getString("ARGS"));
        assertEquals("Speakers", activity.getToolbarTitle());
        // DISPLAY_HOME_AS_UP is what shows the back arrow in the action bar.
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    @Test
    public void paneMergesTheIntentExtrasAndKeepsItsTitle() {
        // The sessionId extra must appear in the pane's arguments next to TITLE. This shows the
        // extras are merged in rather than replacing the arguments.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TitledPaneActivity.class).putExtra("sessionId", "S1");
        TabFragmentActivity activity = Robolectric.buildActivity(TitledPaneActivity.class, intent).setup().get();

        Fragment pane = activity.getCurrentFragment();
        assertEquals("S1", pane.getArguments().getString("sessionId"));
        assertEquals("Pane title", activity.getToolbarTitle());
    }

    @Test
    public void withoutPaneOrMicroAppNothingShowsAndAnErrorIsLogged() {
        TabFragmentActivity activity = launch(new Intent(RuntimeEnvironment.getApplication(), TabFragmentActivity.class));
        assertNull(activity.getCurrentFragment());
        // get(0) works because this message is the first log line under the default tag in this
        // launch.
        assertEquals("MicroApp not provided", ShadowLog.getLogsForTag(DDLog.DEFAULT_TAG).get(0).msg);
    }

    @Test
    public void backStaysWhileTheFragmentHandlesItAndHomeFinishes() {
        MicroApp microApp = new MicroApp("Speakers", PaneFragment.class, Collections.<String, String>emptyMap());
        TabFragmentActivity activity = launch(TabFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), microApp));

        PaneFragment.keepBack = true;
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        PaneFragment.keepBack = false;
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        TabFragmentActivity other = launch(TabFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), microApp));
        // A second activity is launched because the first is already finishing. The home item both
        // returns true and finishes.
        assertTrue(other.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(other.isFinishing());
    }
}
