/*
 * Runs IdentityTokenRefresher against a local backend that is started once per class, and checks
 * how refreshToken fills or clears the IdentityCredentialStore. With client credentials allowed,
 * it obtains tokens. Later refreshes trade the stored refresh token for a new one. A blank refresh
 * token without client credentials is refused. A rejected token clears the store, reports error
 * 2325 through the callback and restarts the app at sign-in. refreshToken has to run off the main
 * thread, which the refresh helper ensures.
 */
package me.welretor.api.network.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.volley.NetworkDispatcher;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.welretor.WelreTorApplication;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.backend.BackendStandIn;
import me.welretor.testutil.TestUtil;
import me.welretor.ui.onboarding.SigninEnterEmailActivity;

@RunWith(RobolectricTestRunner.class)
public class IdentityTokenRefresherTest {

    private static BackendStandIn backend;

    private WelreTorApplication app;
    private IdentityCredentialStore store;
    private IdentityTokenRefresher refresher;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendStandIn();
        backend.start();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        backend.stop();
    }

    @Before
    public void setUp() {
        app = (WelreTorApplication) RuntimeEnvironment.getApplication();
        store = new IdentityCredentialStore(app);
        refresher = new IdentityTokenRefresher(store, app.getServiceInfo());
    }

    private void refresh() throws Exception {
        // refreshToken throws IllegalThreadStateException on the main thread, as the last test
        // shows, so the helper runs it through TestUtil.runOffMainThread.
        TestUtil.runOffMainThread(new Runnable() {
            @Override
            public void run() {
                refresher.refreshToken();
            }
        });
    }

    @Test
    public void refreshTokenTradesTheStoredRefreshTokenForNewTokens() throws Exception {
        // The first refresh may use client credentials, so the store ends up with an issued
        // refresh token that the second refresh can trade.
        refresher.setAllowClientCredentials(true);
        refresh();
        String issued = store.get().getRefreshToken();
        assertNotNull(issued);
        // The dispatcher count after the first refresh is the baseline for the comparison after
        // the second.
        int dispatchers = volleyDispatchers();

        refresher.setAllowClientCredentials(false);
        refresh();
        // Every refresh goes through one request queue, which starts no more threads.
        assertEquals(dispatchers, volleyDispatchers());

        assertNotNull(store.get().getAccessToken());
        // A different refresh token shows that the refresh_token grant issued a new one.
        assertNotEquals(issued, store.get().getRefreshToken());
        // A successful refresh starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void blankRefreshTokenUsesClientCredentialsOnlyWhenAllowed() throws Exception {
        // A null access token with an empty refresh token counts as a blank refresh token.
        store.update(new IdentityCredential(null, ""));
        refresher.setAllowClientCredentials(false);
        refresh();
        // The refresh_token grant with no token is refused, which resets the app.
        assertNull(store.get().getAccessToken());
        assertNotNull(shadowOf(app).getNextStartedActivity());

        store.update(new IdentityCredential(null, ""));
        refresher.setAllowClientCredentials(true);
        refresh();
        assertNotNull(store.get().getAccessToken());
        assertNotNull(store.get().getRefreshToken());
    }

    @Test
    public void rejectedRefreshTokenClearsTheStoreReportsAndResetsTheApp() throws Exception {
        // The backend never issued this refresh token, so it rejects it.
        store.update(new IdentityCredential("old-access", "never-issued"));
        // A one-element array lets the anonymous callback store the exception, because a captured
        // local variable must be effectively final.
        final ResponseException[] reported = new ResponseException[1];
        refresher.setApiRequestCallBack(new NetworkRequestCallBack() {
            @Override
            public void onErrorResponse(ResponseException exception) {
                reported[0] = exception;
            }
        });

        refresh();

        assertNull(store.get().getAccessToken());
        assertNull(store.get().getRefreshToken());
        assertEquals(2325, reported[0].getErrorCode());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(SigninEnterEmailActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(app.isLoggedOut());
    }

    /**
     * Counts the live Volley NetworkDispatcher threads across the whole JVM, not just this test's
     * threads.
     */
    private static int volleyDispatchers() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof NetworkDispatcher) {
                count++;
            }
        }
        return count;
    }

    @Test(expected = IllegalThreadStateException.class)
    public void refreshOnTheMainThreadIsRefused() {
        refresher.refreshToken();
    }
}
