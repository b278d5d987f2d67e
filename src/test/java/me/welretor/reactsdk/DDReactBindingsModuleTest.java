/*
 * Drives DDReactBindingsModule, which DDReactBindingPackage creates from the app-injected ReactSDK
 * and an ActionBarCallbacks that records titles. Each test checks a bridge method's effect in the
 * app: access tokens from the credential store, URL opening, metric logging, paged local SQL
 * queries, data sync and the exported constants. Result records callback arguments, and its await
 * idles until the callback fires, because some methods answer later. In every callback checked
 * here, argument 0 is the error (null on success) and argument 1 the result.
 */
package me.welretor.reactsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.network.auth.IdentityCredential;
import me.welretor.api.network.auth.IdentityCredentialStore;
import me.welretor.backend.BackendStandIn;
import me.welretor.db.tables.UserTable;
import me.welretor.model.User;
import me.welretor.testutil.TestUtil;

@RunWith(RobolectricTestRunner.class)
public class DDReactBindingsModuleTest {

    private final WelreTorApplication app = (WelreTorApplication) RuntimeEnvironment.getApplication();
    private final String[] title = new String[1];
    private DDReactBindingsModule module;

    /** Records what a callback was invoked with. */
    private static class Result implements Callback {
        Object[] args;
        /**
         * Set only by invoke, so await can tell an answer with no arguments from no answer yet.
         */
        boolean invoked;

        @Override
        public void invoke(Object... args) {
            // invoke(null) hands over a null array: no arguments.
            this.args = args == null ? new Object[1] : args;
            invoked = true;
        }

        Object[] await() throws Exception {
            // Idles through TestUtil.idleUntil until the callback has fired, with a limit of
            // 10000, so asynchronous replies arrive before the arguments are read.
            TestUtil.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return invoked;
                }
            }, 10000);
            return args;
        }
    }

    @Before
    public void setUp() {
        ReactPluginFragment fragment = new ReactPluginFragment();
        app.inject(fragment);
        DDReactBindingPackage bindings = new DDReactBindingPackage(fragment.reactSDK, new ActionBarCallbacks() {
            @Override
            public void onSetTitle(String newTitle) {
                title[0] = newTitle;
            }

            @Override
            public void onSetNavigationBarHidden(boolean hidden) {
            }
        });
        // The package creates the bindings module as its first native module.
        module = (DDReactBindingsModule) bindings.createNativeModules(new ReactApplicationContext(app)).get(0);
    }

    @Test
    public void methodsReachTheAppThroughReactSdk() throws Exception {
        // The token is read from the credential store, so storing one first makes the reply [null,
        // "access-1"].
        new IdentityCredentialStore(app).update(new IdentityCredential("access-1", "refresh-1"));
        Result token = new Result();
        module.requestAccessToken(token);
        assertEquals(Arrays.asList(null, "access-1"), Arrays.asList(token.args));

        Result canOpen = new Result();
        // canOpenURL answers false for this URL, yet openURL still starts an ACTION_VIEW intent
        // whose data is the URL.
        module.canOpenURL("https://welretor.me/agenda", canOpen);
        assertEquals(false, canOpen.args[1]);
        module.openURL("https://welretor.me/agenda");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("https://welretor.me/agenda", opened.getDataString());
        assertEquals(Intent.ACTION_VIEW, opened.getAction());

        // setTitle is forwarded to the ActionBarCallbacks given to the package.
        module.setTitle("Agenda");
        assertEquals("Agenda", title[0]);

        WritableMap metadata = new WritableNativeMap();
        metadata.putString("Card", "poll");
        module.logPageView("home", metadata);
        module.logUserAction("tap", null);
        // Metrics are logged under MetricBuilder.TAG as "view" or "action", then the name, then
        // the metadata map. A null map is printed as {}.
        assertEquals("view home {Card=poll}", ShadowLog.getLogsForTag(MetricBuilder.TAG).get(0).msg);
        assertEquals("action tap {}", ShadowLog.getLogsForTag(MetricBuilder.TAG).get(1).msg);
    }

    @Test
    public void queryLocalPagesTheSortedRows() throws Exception {
        // All four ids match "4%". Sorted by last name they run 45, 43, 44, 42, and the arguments
        // 1 and 2 give the rows for 43 and 44, as a JSON array string holding only the requested
        // columns.
        TestUtil.storeUser(app, "42", "Ann", "Lee");
        TestUtil.storeUser(app, "43", "Bo", "Chen");
        TestUtil.storeUser(app, "44", "Cara", "Diaz");
        TestUtil.storeUser(app, "45", "Dan", "Annan");
        WritableArray columns = new WritableNativeArray();
        columns.pushString("user_id");
        columns.pushString("last_name");
        WritableArray args = new WritableNativeArray();
        args.pushString("4%");

        Result rows = new Result();
        module.queryLocal("user", columns, "user_id LIKE ?", args, "last_name", 1, 2, rows);
        assertNull(rows.await()[0]);
        assertEquals("[{\"user_id\":\"43\",\"last_name\":\"Chen\"},{\"user_id\":\"44\",\"last_name\":\"Diaz\"}]", rows.args[1]);

        Result error = new Result();
        // An unknown table gives an error string at argument 0 that names the table.
        module.queryLocal("no_such_table", null, null, null, null, 0, 1, error);
        assertTrue(((String) error.await()[0]).contains("no_such_table"));
    }

    @Test
    public void triggerDataSyncCallsBackAfterTheUserSync() throws Exception {
        Result failed = new Result();
        // With no backend answering, the callback gets the text "Error while syncing data" as its
        // error.
        module.triggerDataSync(failed);
        assertEquals("Error while syncing data", failed.await()[0]);

        BackendStandIn backend = new BackendStandIn();
        backend.start();
        // Once a BackendStandIn is running, the sync answers with no error and the users table
        // holds 4 rows. Stopping it in finally frees it even if an assertion fails.
        try {
            Result synced = new Result();
            module.triggerDataSync(synced);
            assertNull(synced.await()[0]);
            assertEquals(4, app.getContentResolver().query(UserTable.buildUsersUri(), null, null, null, null).getCount());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void constantsDescribeTheUserEventAndApi() {
        User user = new User();
        user.setId("42");
        user.setFirstName("Ann");
        // Logging a user in puts that user in the currentUser constant.
        StateManager.setLoggedIn(app, user, null);

        Map<String, Object> constants = module.getConstants();
        assertEquals("Ann", ((WritableMap) constants.get("currentUser")).toHashMap().get("FirstName"));
        assertEquals("Welretor Summit", ((WritableMap) constants.get("currentEvent")).toHashMap().get("Name"));
        assertEquals("{}", constants.get("configuration"));
        assertEquals(app.getFilesDir().toString(), constants.get("bundleURL"));
        assertEquals("#1e5aa8", constants.get("primaryColor"));
        // apiRootURL ends with a slash, while AppStartTest shows getApiV2Url without one.
        assertEquals("http://127.0.0.1:18080/api/v2/", constants.get("apiRootURL"));
    }
}
