/*
 * Runs the sign-in step where the user types an email address or username and accepts the terms,
 * then sends that value to authenticationHandler and ends with RESULT_OK or RESULT_CANCELED.
 * setupUI wires the submit button, keyboard Done action, text watcher and terms checkbox, and each
 * of them leads to isContinueEnabled, toggleSubmitButton or startEmailAuthentication. The base
 * class calls back into handleAuthSuccess or handleAuthError with the outcome. Along the way,
 * metrics are recorded through MetricBuilder, and the shared LoginFlowMetricsTracker is read for
 * the initial-login flag and marked as having visited this screen.
 */
package me.welretor.ui.onboarding;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import me.welretor.WelreTorApplication;
import me.welretor.LoginFlowMetricsTracker;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.services.ResponseException;
import me.welretor.image.Utils;
import me.welretor.model.GlobalUser;

import org.apache.commons.lang3.StringUtils;

/**
 * The act of entering the email address
 *
 */
public class SigninEnterEmailActivity extends SignInBaseActivity {
    @InjectView(R.id.emailAddress)
    protected EditText emailAddress;

    @InjectView(R.id.tos)
    protected CheckBox tos;

    @InjectView(R.id.privacy_policy_textView)
    protected TextView privacyPolicyText;

    /**
     * Makes the enterEmailTextField metric fire only on the first text change for each activity
     * instance, not on every keystroke.
     */
    private boolean mIsTextEnterActionTracked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated into contentSection before ButterKnife.inject, or the
        // injected fields would find no views; setupUI then relies on those fields.
        getLayoutInflater().inflate(R.layout.signin_email,(ViewGroup) findViewById(R.id.contentSection),true);
        ButterKnife.inject(this);
        setupUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so the enterEmail view and loginFlowStart checkpoint metrics
        // are sent again each time the screen returns to the foreground.
        trackEnterEmailActivityMetric();
    }

    @Override
    protected void setupUI() {
        super.setupUI();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection an alert is shown and no authentication is attempted.
                if(!mIsConnected){
                    showConnectionNotAvailableAlert();
                } else {
                    startEmailAuthentication();
                }
            }
        });

        if (Utils.isUsingUserName(this)) {
            emailAddress.setHint(getResources().getString(R.string.username));
        }

        // Tints only the field's background drawable with SRC_IN, so its shape stays and its
        // colour is replaced.
        emailAddress.getBackground().setColorFilter(getResources().getColor(R.color.signin_light_grey_text), PorterDuff.Mode.SRC_IN);

        emailAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done submits only when isContinueEnabled passes; that check already requires the
                // checkbox, so the extra tos test gives the same outcome.
                if (actionId == EditorInfo.IME_ACTION_DONE && tos.isChecked() && isContinueEnabled()) {
                    startEmailAuthentication();
                }

                // Returning false leaves the action unconsumed, so the editor's default Done
                // handling still runs.
                return false;
            }
        });

        emailAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                toggleSubmitButton();

                if (!mIsTextEnterActionTracked) {
                    final boolean isInitialLogin = LoginFlowMetricsTracker.getLoginFlowMetricsTracker(getApplicationContext()).getInitialLogin();
                    MetricBuilder.create().setMetricType("action")
                            .setIdentifier("enterEmailTextField")
                            .addMetadata("InitialLogin", isInitialLogin)
                            .addMetadata("View", "enterEmail")
                            .track();
                    mIsTextEnterActionTracked = true;
                }

                // Typing any text dismisses an alert that is currently showing, such as the
                // invalid-format message.
                if (s.length() > 0 && mShowingAlert) {
                    hideAlert();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        setCheckboxText();

        tos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The metric records the checkbox state after the click, and the submit button
                // state is recomputed because isContinueEnabled depends on it.
                trackTOSClick(tos.isChecked());
                toggleSubmitButton();
            }
        });

        // Runs last so the field takes focus and submit starts disabled once all listeners are
        // attached.
        setUIState();
        startKeyboardListener();
    }

    @NonNull
    @Override
    protected String getEmail() {
        return emailAddress.getText().toString().trim();
    }

    @Override
    protected void setUIState() {
        hideAlert();
        emailAddress.setVisibility(View.VISIBLE);
        emailAddress.requestFocus();
        enableSubmit(false);
    }

    protected void startEmailAuthentication() {
        final String emailAddress = getEmail();

        // Format is checked only when shouldValidateEmailAddress allows it, so in username mode
        // any text is sent as is.
        if (shouldValidateEmailAddress() && !Utils.EMAIL_ADDRESS.matcher(emailAddress).matches()) {
            showAlert(R.string.invalid_email_format);
        } else {
            final boolean isInitialLogin = LoginFlowMetricsTracker.getLoginFlowMetricsTracker(this).getInitialLogin();
            MetricBuilder.create().setMetricType("action")
                    .setIdentifier("submitEmailButton")
                    .addMetadata("View", "enterEmail")
                    .addMetadata("Type", "keyboard")
                    .addMetadata("InitialLogin", isInitialLogin)
                    .addMetadata("EmailAddress", Utils.md5(emailAddress.toUpperCase()))
                    .track();
            authenticationHandler.authenticate(emailAddress, null);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; the result is set and the activity finished directly,
        // so the caller sees a cancellation.
        setResult(RESULT_CANCELED);
        finish();
    }

    private boolean shouldValidateEmailAddress() {
        // Both the resource flag must be true and username mode must be off; either one alone
        // disables validation.
        return getResources().getBoolean(R.bool.validate_email_addresses) && !Utils.isUsingUserName(this);
    }

    @Override
    protected boolean isContinueEnabled() {
        boolean enabled = true;

        final String email = getEmail();

        // Example: "" gives false; "bob" in username mode gives true once the checkbox is ticked;
        // an address failing EMAIL_ADDRESS with validation on gives false.
        if (email.length() > 0) {
            if (!Utils.EMAIL_ADDRESS.matcher(email).matches() && shouldValidateEmailAddress()) {
                enabled = false;
            }
        } else {
            enabled = false;
        }

        if (!tos.isChecked()) {
            enabled = false;
        }

        return enabled;
    }

    @Override
    protected void handleAuthSuccess(GlobalUser globalUser) {
        // The user is saved first so that StateManager.getUsername reads the stored value.
        authenticationHandler.saveGlobalUser(globalUser);
        mUsername = StateManager.getUsername(this);

        final LoginFlowMetricsTracker loginFlow = LoginFlowMetricsTracker.getLoginFlowMetricsTracker(this);
        loginFlow.setEnterEmailActivityCalled(true);
        loginFlow.save(this, loginFlow);

        trackLoginSuccessMetric(true);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void handleAuthError(ResponseException exception) {
        // Code 1404 is still finished with RESULT_OK, after keeping the typed value as the
        // username and recording the success metric with authSuccess false.
        if (exception.getErrorCode() == 1404) {
            trackLoginSuccessMetric(false);
            StateManager.keepUsername(this, getEmail());

            setResult(RESULT_OK);
            finish();
        } else if (exception.getErrorCode() == 1405) {
            trackLoginError();
            showNoAccessAlert();
        } else if (exception.getErrorCode() == 1406) {
            showAlert(R.string.unknown_error_message);
            // For 1406 the alert is shown and the application's logged-out flag is cleared, while
            // the screen stays open.
            WelreTorApplication.getInstance().setLoggedOut(false);
        } else {
            // Every other error code only gets the generic alert and adds no metric.
            showGenericAlert();
        }
    }

    private void trackTOSClick(boolean selected) {
        final Context context = getApplicationContext();
        final LoginFlowMetricsTracker loginFlow = LoginFlowMetricsTracker.getLoginFlowMetricsTracker(context);
        final boolean isInitialLogin = loginFlow.getInitialLogin();

        MetricBuilder.create().setMetricType("action").setIdentifier("tosAgreeCheckBox").addMetadata("InitialLogin", isInitialLogin).addMetadata("ToggledTo", selected ? "on" : "off").track();
    }

    private void trackLoginError() {
        final boolean isInitialLogin = LoginFlowMetricsTracker.getLoginFlowMetricsTracker(this).getInitialLogin();
        MetricBuilder.create().setMetricType("checkpoint")
                     .addMetadata("InitialLogin", isInitialLogin)
                     .addMetadata("EmailAddress", Utils.md5(emailAddress.getText().toString().toUpperCase()))
                     .addMetadata("Reason", "emailNotFound")
                     .setIdentifier("enterEmailLoginError")
                     .track();
    }

    private void trackEnterEmailActivityMetric() {
        final LoginFlowMetricsTracker loginFlowTracker =
                LoginFlowMetricsTracker.getLoginFlowMetricsTracker(this);
        loginFlowTracker.setEnterEmailActivityCalled(true);
        // The flag is stored before the metrics are built, so the tracker reread below reflects
        // the saved state.
        LoginFlowMetricsTracker.saveLoginFlowMetricsTracker(this, loginFlowTracker);

        final boolean isInitialLogin = LoginFlowMetricsTracker.getLoginFlowMetricsTracker(this).getInitialLogin();
        MetricBuilder.create().setMetricType("view")
                .addMetadata("InitialLogin", isInitialLogin)
                .addMetadata("TOSOption", true)
                .setIdentifier("enterEmail").track();

        MetricBuilder.create().setMetricType("checkpoint").setIdentifier("loginFlowStart")
                .addMetadata("InitialLogin", isInitialLogin)
                .addMetadata("InitialView", "enterEmail")
                .track();
    }

    private void trackLoginSuccessMetric(final boolean authSuccess) {
        final boolean isInitialLogin = LoginFlowMetricsTracker.getLoginFlowMetricsTracker(this).getInitialLogin();
        final MetricBuilder metricBuilder = MetricBuilder.create().setMetricType("checkpoint")
                .setIdentifier("enterEmailLoginSuccess")
                .addMetadata("InitialLogin", isInitialLogin)
                .addMetadata("EmailAddress", Utils.md5(getEmail().toUpperCase()));

        if (isInitialLogin) {
            // EventRegType is added only on an initial login: "open" when authSuccess is true and
            // "closed" otherwise.
            metricBuilder.addMetadata("EventRegType", authSuccess ? "open" : "closed");
        }

        metricBuilder.track();
    }

    private void setCheckboxText(){
        final String eventPrivacyPolicyUrl = getString(R.string.event_privacy_policy_url);
        final Spanned privacyPolicySpan;
        // LinkMovementMethod makes the links in the HTML text respond to taps.
        privacyPolicyText.setMovementMethod(LinkMovementMethod.getInstance());
        // A blank event policy URL selects the format with two arguments; otherwise the format
        // also takes the event policy URL and title.
        if(StringUtils.isBlank(eventPrivacyPolicyUrl)) {
            privacyPolicySpan = Html.fromHtml(getString(R.string.privacy_policy_checkbox_text_no_event_policy,
                    getString(R.string.terms_of_service_url),
                    getString(R.string.privacy_policy_url)));
        } else {
            privacyPolicySpan = Html.fromHtml(getString(R.string.privacy_policy_checkbox_text_event_policy,
                    getString(R.string.terms_of_service_url),
                    getString(R.string.event_privacy_policy_url),
                    getString(R.string.event_privacy_policy_title),
                    getString(R.string.privacy_policy_url)));
        }

        privacyPolicyText.setText(privacyPolicySpan);
    }
}
