/*
 * Stand-in for React Native (stubs/react): no JavaScript engine can run in this JVM, so this class
 * keeps only the members the app calls, doing their Java-side work.
 */
package com.facebook.react;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import org.apache.commons.io.IOUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the packages and the bundle of one React instance. Its context and native modules are
 * created when the first root view starts an application on it.
 */
public class ReactInstanceManager {

    private static final String TAG = "ReactNative";

    private final ReactInstanceManagerBuilder mConfig;
    private final List<NativeModule> mNativeModules = new ArrayList<>();
    private ReactApplicationContext mReactContext;
    private LifecycleState mLifecycleState;
    private Activity mCurrentActivity;
    private DefaultHardwareBackBtnHandler mDefaultBackButtonImpl;

    ReactInstanceManager(ReactInstanceManagerBuilder config) {
        mConfig = config;
        mLifecycleState = config.mInitialLifecycleState;
        mCurrentActivity = config.mCurrentActivity;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    /**
     * Creates the context and the packages' native modules once, then loads the application from
     * the bundle. A bundle that cannot be read, or that does not register the module, is reported
     * to the native module exception handler, as the engine would report it.
     */
    void runApplication(String moduleName) {
        if (mReactContext == null) {
            mReactContext = new ReactApplicationContext(mConfig.mApplication);
            mReactContext.setNativeModuleCallExceptionHandler(mConfig.mNativeModuleCallExceptionHandler);
            for (ReactPackage reactPackage : mConfig.mPackages) {
                mNativeModules.addAll(reactPackage.createNativeModules(mReactContext));
            }
        }
        String bundle;
        try (InputStream is = mConfig.mJSBundleFile != null ? new FileInputStream(mConfig.mJSBundleFile)
                : mConfig.mApplication.getAssets().open(mConfig.mBundleAssetName)) {
            bundle = new String(IOUtils.toByteArray(is), StandardCharsets.UTF_8);
        } catch (IOException e) {
            mReactContext.handleException(new RuntimeException("Unable to load script", e));
            return;
        }
        // Any occurrence of the name in the bundle text counts as registered here; React Native
        // only knows a name that the JavaScript registers with AppRegistry.
        if (!bundle.contains(moduleName)) {
            mReactContext.handleException(new RuntimeException("Application " + moduleName + " has not been registered"));
        }
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        mCurrentActivity = activity;
        mDefaultBackButtonImpl = defaultBackButtonImpl;
        mLifecycleState = LifecycleState.RESUMED;
    }

    /**
     * The activity argument is ignored here; React Native asserts that it is the current activity.
     */
    public void onHostPause(Activity activity) {
        mDefaultBackButtonImpl = null;
        mLifecycleState = LifecycleState.BEFORE_RESUME;
    }

    public void onHostDestroy(Activity activity) {
        if (activity == mCurrentActivity) {
            mCurrentActivity = null;
            mLifecycleState = LifecycleState.BEFORE_CREATE;
        }
    }

    /**
     * Releases the instance: its context, native modules and host. A later start creates them anew.
     */
    public void destroy() {
        mReactContext = null;
        mNativeModules.clear();
        mCurrentActivity = null;
        mDefaultBackButtonImpl = null;
        mLifecycleState = LifecycleState.BEFORE_CREATE;
    }

    /**
     * No JavaScript runs here to take the back press, so the resumed host's default handles it.
     */
    public void onBackPressed() {
        if (mDefaultBackButtonImpl != null) {
            mDefaultBackButtonImpl.invokeDefaultOnBackPressed();
        }
    }

    /**
     * With developer support on, shows where the JavaScript comes from; off, there is nothing to show.
     */
    public void showDevOptionsDialog() {
        if (!mConfig.mUseDeveloperSupport || mCurrentActivity == null) {
            Log.d(TAG, "Developer support is off");
            return;
        }
        String source = mConfig.mJSBundleFile != null ? mConfig.mJSBundleFile : mConfig.mBundleAssetName;
        new AlertDialog.Builder(mCurrentActivity)
                .setTitle("React Native")
                .setMessage(mConfig.mJSMainModuleName + " from " + source)
                .show();
    }
}
