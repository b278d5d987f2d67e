/*
 * Builds an alert whose positive button resets the whole app and restarts it through
 * Utils.completelyResetAppAndRestart. Its negative button only closes the dialog.
 */
package me.welretor.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import me.welretor.R;
import me.welretor.image.Utils;

/**
 * Tells a guest that the action needs an account, and offers to log out.
 */
public class GuestModeLogoutAlertDialog extends AlertDialog {

    public GuestModeLogoutAlertDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.guest_mode_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.logout), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Utils.completelyResetAppAndRestart();
            }
        });
        // With a null listener the button still closes the dialog when tapped; the cast selects
        // the OnClickListener overload of setButton.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), (OnClickListener) null);
    }
}
