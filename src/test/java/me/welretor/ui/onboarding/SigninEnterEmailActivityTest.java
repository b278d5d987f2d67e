/*
 * Robolectric tests of the email sign-in screen, run against BackendStandIn, which is started once
 * for the class. Two tests sign in by entering an address, ticking the terms box and submitting,
 * then wait for the screen to finish or show an alert, and check the result code and what
 * StateManager holds. The rest drive the screen directly: when submit is enabled, the links in the
 * privacy text, the no-connection alert, and how handleAuthError turns response codes into alert
 * texts.
 */
package me.welretor.ui.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;

import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.api.services.ResponseException;
import me.welretor.backend.BackendStandIn;
import me.welretor.testutil.TestUtil;

@RunWith(RobolectricTestRunner.class)
public class SigninEnterEmailActivityTest {

    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendStandIn();
        backend.start();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        backend.stop();
    }

    private static SigninEnterEmailActivity launch() {
        return Robolectric.buildActivity(SigninEnterEmailActivity.class).setup().get();
    }

    private static View alert(Activity activity) {
        return activity.findViewById(R.id.alert_text);
    }

    private static void signIn(final SigninEnterEmailActivity activity, String email) throws Exception {
        activity.emailAddress.setText(email);
        activity.tos.performClick();
        activity.submitButton.performClick();
        // The wait stops on either finishing or an alert, so a failed sign-in ends it early and
        // shows up as a failing assertion instead of a full timeout.
        TestUtil.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing() || activity.mShowingAlert;
            }
        }, 10000);
    }

    @Test
    public void knownUserSignsInAndTheScreenFinishesOk() throws Exception {
        SigninEnterEmailActivity activity = launch();
        signIn(activity, "ann.lee@example.com");

        // BackendStandIn matches the username against its data without regard to case, and these
        // asserts expect that match to give user id 42.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("ann.lee@example.com", StateManager.getUsername(activity));
        assertEquals("42", StateManager.getUserId(activity));
    }

    @Test
    public void unknownUserKeepsTheEnteredNameAndFinishesOk() throws Exception {
        SigninEnterEmailActivity activity = launch();
        // BackendStandIn has no account for this address and answers its user lookup with status
        // 400 and code 1404. The screen still finishes with RESULT_OK and keeps the typed address
        // as the username.
        signIn(activity, "new.person@example.com");

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("new.person@example.com", StateManager.getUsername(activity));
    }

    @Test
    public void submitNeedsTextAValidAddressAndTheTermsBox() {
        SigninEnterEmailActivity activity = launch();
        assertFalse(activity.submitButton.isEnabled());

        activity.emailAddress.setText("ann.lee@example.com");
        assertFalse(activity.submitButton.isEnabled());
        activity.tos.performClick();
        assertTrue(activity.submitButton.isEnabled());

        // Text that is not an address disables submit again, even though the terms box stays
        // ticked.
        activity.emailAddress.setText("not-an-address");
        assertFalse(activity.submitButton.isEnabled());

        // Any edit made after an alert is shown hides that alert.
        activity.showAlert(R.string.invalid_email_format);
        activity.emailAddress.setText("x");
        assertEquals(View.GONE, alert(activity).getVisibility());
    }

    @Test
    public void privacyTextLinksTheTermsAndThePolicy() {
        Spanned text = (Spanned) launch().privacyPolicyText.getText();
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals(2, links.length);
        assertEquals("https://welretor.me/terms", links[0].getURL());
        assertEquals("https://welretor.me/privacy", links[1].getURL());
    }

    @Test
    public void submitWithoutConnectionShowsTheConnectionAlert() {
        Context app = WelreTorApplication.getInstance();
        // A null active network makes the shadowed ConnectivityManager report no connection to the
        // activity launched next.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SigninEnterEmailActivity activity = launch();
        activity.submitButton.performClick();

        assertEquals(View.VISIBLE, alert(activity).getVisibility());
        assertEquals(activity.getString(R.string.no_connection_alert), ((android.widget.TextView) alert(activity)).getText().toString());
    }

    @Test
    public void errorCodesShowTheirAlerts() {
        SigninEnterEmailActivity activity = launch();
        android.widget.TextView alert = (android.widget.TextView) alert(activity);

        activity.handleAuthError(new ResponseException("no access", 1405));
        assertEquals(activity.getString(R.string.no_access_alert), alert.getText().toString());

        // The logged-out flag is set first so that the test can show that handling code 1406
        // clears it.
        WelreTorApplication.getInstance().setLoggedOut(true);
        activity.handleAuthError(new ResponseException("unknown", 1406));
        assertEquals(activity.getString(R.string.unknown_error_message), alert.getText().toString());
        assertFalse(WelreTorApplication.getInstance().isLoggedOut());

        // Codes without their own alert, such as 1500 here, fall back to the generic message and
        // leave the screen open.
        activity.handleAuthError(new ResponseException("other", 1500));
        assertEquals(activity.getString(R.string.generic_error_message), alert.getText().toString());
        assertFalse(activity.isFinishing());

        // Backing out after errors gives a cancelled result instead of OK.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
