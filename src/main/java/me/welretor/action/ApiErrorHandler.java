/*
 * Turns a failed API call's ResponseException into one user-facing reaction, chosen by its error
 * code and tested in a fixed order. A group of codes resets and restarts the app. Code 2000 opens
 * profile creation and 2001 shows the guest logout dialog. Any other error shows its message as a
 * toast, with some exceptions.
 */
package me.welretor.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.Locale;

import me.welretor.R;
import me.welretor.api.services.ResponseException;
import me.welretor.image.Utils;
import me.welretor.ui.dialog.GuestModeLogoutAlertDialog;
import me.welretor.ui.linkedinprofileimporter.CreateProfileActivity;

import org.apache.commons.lang3.StringUtils;

public class ApiErrorHandler {

    /**
     * Holds the Activity passed to the constructor; it is used for the toasts, the dialog and the
     * activity start.
     */
    Context mContext;

    public ApiErrorHandler(Activity context) {
        this.mContext = context;
    }

    public void onError(ResponseException exception) {

        // Session is no longer valid: force a full reset and login
        if(exception.getErrorCode() == 115 || exception.getErrorCode() == 117 ||
                exception.getErrorCode() == 1400 || exception.getErrorCode() == 1406 ||
                exception.getErrorCode() == 2325) {
            Toast.makeText(mContext, R.string.session_expired_please_login_again_, Toast.LENGTH_LONG).show();
            Utils.completelyResetAppAndRestart();
        } else if(exception.getErrorCode() == 2000) {
            Intent intent = CreateProfileActivity.createProfileActivityIntent(mContext, false);
            // The field is typed Context, so adding NEW_TASK keeps startActivity valid for a
            // context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } else if(exception.getErrorCode() == 2001) {
            GuestModeLogoutAlertDialog dialog = new GuestModeLogoutAlertDialog(mContext);
            dialog.show();
        } else if(StringUtils.isNotBlank(exception.getMessage())
                && !exception.getMessage().toLowerCase(Locale.US).contains("peer")
                && exception.getErrorCode() != 1000) {
            // Reached only for codes not matched above. The message must be non-blank and have no
            // "peer" in any letter case; Locale.US keeps that check independent of the device
            // language. Code 1000 shows nothing.
            Toast.makeText(mContext, exception.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

}
