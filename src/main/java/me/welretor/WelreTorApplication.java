/*
 * Starts the app's shared services when the process starts: it records itself as the static
 * instance, starts the Facebook SDK, turns the API properties file into a ServiceInfo through
 * ServiceFactory, and builds the Dagger graph from three modules. Other code reaches the graph
 * through inject() or getObjectGraph(), and the ServiceInfo through getInstance(). These work only
 * after onCreate has run.
 */
package me.welretor;

import android.app.Application;

import com.facebook.FacebookSdk;

import dagger.ObjectGraph;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import me.welretor.api.ServiceFactory;
import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.module.NetworkModule;
import me.welretor.module.ReactModule;
import me.welretor.module.ServiceInfoModule;
import me.welretor.reactsdk.GraphInjector;

/**
 * Builds the app's object graph at start, from the API settings file in assets.
 */
public class WelreTorApplication extends Application implements GraphInjector {

    public static final String API_SETTINGS_FILE = "api.properties";

    private static WelreTorApplication sInstance;

    private ObjectGraph mObjectGraph;
    private ServiceInfo mServiceInfo;
    /**
     * Kept only in memory, so it is false in each new process.
     */
    private boolean mLoggedOut;

    public static WelreTorApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so code run during the steps below can already reach the instance.
        sInstance = this;
        FacebookSdk.sdkInitialize(this);

        mServiceInfo = new ServiceFactory(loadApiSettings()).getServiceInfo();
        mObjectGraph = ObjectGraph.create(new ReactModule(this), new NetworkModule(this), new ServiceInfoModule(mServiceInfo));
    }

    private Properties loadApiSettings() {
        Properties properties = new Properties();
        try (InputStream is = getAssets().open(API_SETTINGS_FILE)) {
            properties.load(is);
        } catch (IOException e) {
            // A missing or unreadable settings file stops start-up, because nothing after it can
            // be built.
            throw new IllegalStateException("Cannot read " + API_SETTINGS_FILE, e);
        }
        return properties;
    }

    @Override
    public void inject(Object object) {
        mObjectGraph.inject(object);
    }

    public ObjectGraph getObjectGraph() {
        return mObjectGraph;
    }

    public ServiceInfo getServiceInfo() {
        return mServiceInfo;
    }

    public boolean isLoggedOut() {
        return mLoggedOut;
    }

    public void setLoggedOut(boolean loggedOut) {
        mLoggedOut = loggedOut;
    }
}
