/*
 * Loads two sign-in flow flags from a private preferences file into a tracker, and writes them
 * back when the tracker is saved. Callers get a tracker, change it, then save it. A first read
 * with nothing stored gives initialLogin true and enterEmailActivityCalled false.
 */
package me.welretor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Where the user is in the sign-in flow, kept for the login metrics.
 */
public class LoginFlowMetricsTracker {

    private static final String PREFERENCES = "login_flow_metrics";
    private static final String INITIAL_LOGIN = "initial_login";
    private static final String ENTER_EMAIL_ACTIVITY_CALLED = "enter_email_activity_called";

    private boolean mInitialLogin;
    private boolean mEnterEmailActivityCalled;

    public static LoginFlowMetricsTracker getLoginFlowMetricsTracker(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        LoginFlowMetricsTracker tracker = new LoginFlowMetricsTracker();
        tracker.mInitialLogin = preferences.getBoolean(INITIAL_LOGIN, true);
        tracker.mEnterEmailActivityCalled = preferences.getBoolean(ENTER_EMAIL_ACTIVITY_CALLED, false);
        return tracker;
    }

    public static void saveLoginFlowMetricsTracker(Context context, LoginFlowMetricsTracker tracker) {
        // Passes the tracker as both receiver and argument, so the values written are the
        // tracker's own.
        tracker.save(context, tracker);
    }

    /**
     * Writes the fields of the tracker argument, not of this instance; apply() returns before the
     * write reaches disk.
     */
    public void save(Context context, LoginFlowMetricsTracker tracker) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(INITIAL_LOGIN, tracker.mInitialLogin)
                .putBoolean(ENTER_EMAIL_ACTIVITY_CALLED, tracker.mEnterEmailActivityCalled)
                .apply();
    }

    public boolean getInitialLogin() {
        return mInitialLogin;
    }

    public void setEnterEmailActivityCalled(boolean enterEmailActivityCalled) {
        mEnterEmailActivityCalled = enterEmailActivityCalled;
    }
}
