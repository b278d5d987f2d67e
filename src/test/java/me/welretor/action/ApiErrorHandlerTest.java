/*
 * Robolectric tests of how ApiErrorHandler.onError turns each ResponseException code into a
 * reaction the user sees. Code 2325 shows the session-expired toast and restarts at
 * SigninEnterEmailActivity with the task cleared. Code 2000 opens CreateProfileActivity in a new
 * task, and 2001 shows a GuestModeLogoutAlertDialog. Other codes toast the message, except in the
 * cases the last test lists. setUp builds a fresh Activity and handler for each test.
 */
package me.welretor.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import me.welretor.R;
import me.welretor.api.services.ResponseException;
import me.welretor.ui.dialog.GuestModeLogoutAlertDialog;
import me.welretor.ui.linkedinprofileimporter.CreateProfileActivity;
import me.welretor.ui.onboarding.SigninEnterEmailActivity;

@RunWith(RobolectricTestRunner.class)
public class ApiErrorHandlerTest {

    private Activity activity;
    private ApiErrorHandler handler;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        handler = new ApiErrorHandler(activity);
    }

    /**
     * Reads the next intent started through the application rather than through the activity,
     * which is where the session-expiry restart lands.
     */
    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void expiredSessionShowsTheToastAndResetsTheApp() {
        handler.onError(new ResponseException("expired", 2325));

        assertEquals(activity.getString(R.string.session_expired_please_login_again_), ShadowToast.getTextOfLatestToast());
        Intent restart = nextStarted();
        assertEquals(SigninEnterEmailActivity.class.getName(), restart.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK shows that the restart drops the existing back stack.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void profileAndGuestCodesOpenTheirScreens() {
        handler.onError(new ResponseException("no profile", 2000));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateProfileActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        handler.onError(new ResponseException("guest", 2001));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GuestModeLogoutAlertDialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void otherCodesToastTheMessageUnlessBlankPeerOr1000() {
        // None of these three calls produces a toast: a message containing "peer" in any case, a
        // blank message, and code 1000. All three run before the one assertNull, so any toast from
        // them would fail it.
        handler.onError(new ResponseException("Connection reset by PEER", 500));
        handler.onError(new ResponseException(" ", 500));
        handler.onError(new ResponseException("ignored", 1000));
        assertNull(ShadowToast.getLatestToast());

        handler.onError(new ResponseException("Seat limit reached", 500));
        assertEquals("Seat limit reached", ShadowToast.getTextOfLatestToast());
    }
}
