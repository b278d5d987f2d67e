/*
 * Holds one shared instance tied to the application context and replaces it when a different
 * application context object is passed.
 */
package me.welretor.job;

import android.content.Context;

/**
 * The process's manager of background API jobs.
 */
public class ApiJobManager {

    private static ApiJobManager sInstance;

    private final Context mContext;

    public static synchronized ApiJobManager getInstance(Context context) {
        // The comparison is by reference, after getApplicationContext, so any context of the same
        // application gets the same instance.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new ApiJobManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private ApiJobManager(Context context) {
        mContext = context;
    }
}
