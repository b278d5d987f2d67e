/*
 * Static helper that resolves the app's primary color resource against a given Context through
 * ContextCompat.
 */
package me.welretor.ui.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import me.welretor.R;

public class UIUtils {

    private UIUtils() {
    }

    public static int getPrimaryColor(Context context) {
        return ContextCompat.getColor(context, R.color.primary);
    }
}
