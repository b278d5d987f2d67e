/*
 * Thin static wrappers over android.util.Log at error and debug levels. String.valueOf turns a
 * null message into the text "null", so Log never receives a null message.
 */
package me.welretor.util;

import android.util.Log;

/**
 * The app's logger; every call writes to android.util.Log, under DEFAULT_TAG unless a tag is given.
 */
public class DDLog {

    /**
     * Tests read log lines under this tag, for example ShadowLog.getLogsForTag(DDLog.DEFAULT_TAG).
     */
    public static final String DEFAULT_TAG = "Welretor";

    private DDLog() {
    }

    public static void e(String message) {
        Log.e(DEFAULT_TAG, String.valueOf(message));
    }

    public static void e(String message, Throwable throwable) {
        Log.e(DEFAULT_TAG, String.valueOf(message), throwable);
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }

    public static void d(String message) {
        Log.d(DEFAULT_TAG, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
