/*
 * Robolectric tests of the user lists that UsersFragmentActivity opens, run against
 * BackendStandIn, which is started once for the class. Each test stores users through TestUtil or
 * writes a cloud config file, launches the activity with a list intent, waits until the fragment's
 * adapter holds the expected number of rows, and compares the names read from those rows.
 */
package me.welretor.ui.itemlists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.welretor.R;
import me.welretor.backend.BackendStandIn;
import me.welretor.testutil.TestUtil;
import me.welretor.ui.phone.UsersFragmentActivity;
import me.welretor.util.CloudConfigFileManager;

@RunWith(RobolectricTestRunner.class)
public class UsersListTest {

    private static BackendStandIn backend;
    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendStandIn();
        backend.start();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        backend.stop();
    }

    private static SearchUserListFragment launch(android.content.Intent intent) {
        UsersFragmentActivity activity = Robolectric.buildActivity(UsersFragmentActivity.class, intent).setup().get();
        return (SearchUserListFragment) activity.getCurrentFragment();
    }

    /**
     * Waits until the adapter has a cursor with exactly rows entries, then joins each row's name
     * text with a trailing ';'. Two rows give "Bo Chen;Ann Lee;" and zero rows give an empty
     * string, so callers use a zero-row call only as a wait.
     */
    private static String names(final SearchUserListFragment list, final int rows) throws Exception {
        TestUtil.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Without the null check, a list still waiting for its cursor could pass as an
                // empty one when rows is 0.
                return list.getAbstractAdapter().getCursor() != null && list.getAbstractAdapter().getCount() == rows;
            }
        }, 10000);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < rows; i++) {
            View row = FileLinksListFragmentTest.row(list, i);
            names.append(((TextView) row.findViewById(R.id.user_name_textView)).getText()).append(';');
        }
        return names.toString();
    }

    @Test
    public void selectedUsersAreListedByLastNameAndSearchedAmongThemselves() throws Exception {
        TestUtil.storeUser(app, "42", "Ann", "Lee");
        TestUtil.storeUser(app, "43", "Bo", "Chen");
        TestUtil.storeUser(app, "44", "Cara", "Diaz");
        TestUtil.storeUser(app, "45", "Dan", "Annan");
        SearchUserListFragment list = launch(UsersFragmentActivity.createUserListIntent(app, Arrays.asList("42", "44", "43")));
        assertTrue(list instanceof SelectedUsersListFragment);
        assertEquals("Bo Chen;Cara Diaz;Ann Lee;", names(list, 3));

        // Dan Annan also contains "an" but was not selected, so the single match shows that the
        // search stays among the three selected users.
        list.onSearch("an");
        assertEquals("Ann Lee;", names(list, 1));
        list.onSearch("");
        assertEquals("Bo Chen;Cara Diaz;Ann Lee;", names(list, 3));
        list.onSearch("zzz");
        names(list, 0);
        assertEquals(View.VISIBLE, list.getAbsListView().getEmptyView().getVisibility());
    }

    @Test
    public void allUsersListsEveryStoredUser() throws Exception {
        TestUtil.storeUser(app, "42", "Ann", "Lee");
        TestUtil.storeUser(app, "43", "Bo", "Chen");
        SearchUserListFragment list = launch(UsersFragmentActivity.createUserListIntent(app));
        assertTrue(list instanceof CUsersListFragment);
        assertEquals("Bo Chen;Ann Lee;", names(list, 2));
    }

    @Test
    public void serverSearchStoresTheFoundUsersAndReloads() throws Exception {
        // The config turns on searching all users. Dan Annan is never stored in this test, so his
        // row can only appear after the server's answer has been stored and the list reloaded.
        FileUtils.writeStringToFile(new File(app.getFilesDir(), CloudConfigFileManager.CLOUD_CONFIG_FILE),
                "{\"EnableSearchAllUsers\": \"true\"}", "UTF-8");
        SearchUserListFragment list = launch(UsersFragmentActivity.createUserListIntent(app));
        names(list, 0);

        list.onSearch("annan");
        assertEquals("Dan Annan;", names(list, 1));
    }
}
