/*
 * Lays out signin_base, finds the alert text and submit button, and creates the
 * AuthenticationHandler in onCreate, so subclasses use these helpers only after super.onCreate.
 * setupUI records connectivity in mIsConnected and clears the alert. showAlert and hideAlert keep
 * mShowingAlert in step with the alert's visibility. toggleSubmitButton enables submit according
 * to the subclass's isContinueEnabled.
 */
package me.welretor.ui.onboarding;

import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.api.services.ResponseException;
import me.welretor.model.GlobalUser;

/**
 * Base of the sign-in screens: an alert line, the screen's content in contentSection and the submit
 * button; authenticationHandler reports to handleAuthSuccess or handleAuthError.
 */
public abstract class SignInBaseActivity extends AppCompatActivity {

    protected Button submitButton;
    /**
     * A snapshot taken in setupUI; it does not follow later connectivity changes.
     */
    protected boolean mIsConnected;
    /**
     * True exactly while showAlert has made the alert visible and hideAlert has not yet hidden it.
     */
    protected boolean mShowingAlert;
    protected String mUsername;
    protected AuthenticationHandler authenticationHandler;
    private TextView mAlertText;

    @NonNull
    protected abstract String getEmail();

    protected abstract void setUIState();

    protected abstract boolean isContinueEnabled();

    protected abstract void handleAuthSuccess(GlobalUser globalUser);

    protected abstract void handleAuthError(ResponseException exception);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signin_base);
        submitButton = (Button) findViewById(R.id.submitButton);
        mAlertText = (TextView) findViewById(R.id.alert_text);
        // The handler reports results back to this activity's handleAuthSuccess and
        // handleAuthError.
        authenticationHandler = new AuthenticationHandler(this);
    }

    protected void setupUI() {
        NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network, where getActiveNetworkInfo returns null, counts as not connected.
        mIsConnected = network != null && network.isConnected();
        hideAlert();
    }

    protected void showAlert(@StringRes int message) {
        mAlertText.setText(message);
        mAlertText.setVisibility(View.VISIBLE);
        mShowingAlert = true;
    }

    protected void hideAlert() {
        mAlertText.setVisibility(View.GONE);
        mShowingAlert = false;
    }

    protected void showConnectionNotAvailableAlert() {
        showAlert(R.string.no_connection_alert);
    }

    protected void showGenericAlert() {
        showAlert(R.string.generic_error_message);
    }

    protected void showNoAccessAlert() {
        showAlert(R.string.no_access_alert);
    }

    protected void enableSubmit(boolean enabled) {
        submitButton.setEnabled(enabled);
    }

    protected void toggleSubmitButton() {
        // Call after every input change so the button follows isContinueEnabled.
        enableSubmit(isContinueEnabled());
    }

    /**
     * Keeps the submit button in sight while the soft keyboard covers the lower part of the screen.
     */
    protected void startKeyboardListener() {
        final View root = findViewById(android.R.id.content);
        // The listener is never removed, so it runs on every layout pass for the life of the
        // activity.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int screenHeight = root.getRootView().getHeight();
                // The keyboard counts as open when more than a quarter of the root height lies
                // below the visible frame. Example: height 1920 and visible.bottom 1100 give 820 >
                // 480, so the button is scrolled into view; visible.bottom 1800 gives 120, so
                // nothing happens.
                if (screenHeight - visible.bottom > screenHeight / 4) {
                    // The rectangle is in the button's own coordinates, so its ancestors scroll
                    // the whole button into view.
                    submitButton.requestRectangleOnScreen(new Rect(0, 0, submitButton.getWidth(), submitButton.getHeight()));
                }
            }
        });
    }
}
