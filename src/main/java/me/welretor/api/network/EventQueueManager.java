/*
 * Keeps one instance per process, tied to the application context. Asking with another application
 * context replaces it. Asking again with the same context returns the old instance and ignores the
 * new ServiceInfo.
 */
package me.welretor.api.network;

import android.content.Context;

import me.welretor.api.impl.base.ServiceInfo;

/**
 * The process's queue of events for the API described by its ServiceInfo.
 */
public class EventQueueManager {

    private static EventQueueManager sInstance;

    private final Context mContext;
    private final ServiceInfo mServiceInfo;

    public static synchronized EventQueueManager getInstance(Context context, ServiceInfo serviceInfo) {
        // Synchronized, so two threads asking at once can't each build an instance.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new EventQueueManager(context.getApplicationContext(), serviceInfo);
        }
        return sInstance;
    }

    private EventQueueManager(Context context, ServiceInfo serviceInfo) {
        mContext = context;
        mServiceInfo = serviceInfo;
    }
}
