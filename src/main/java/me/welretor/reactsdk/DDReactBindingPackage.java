/*
 * Supplies React Native with one native module, a DDReactBindingsModule built from the ReactSDK
 * and ActionBarCallbacks given to the constructor. It also keeps the ReactApplicationContext
 * passed to createNativeModules, so the host can reach it later through getReactContext.
 */
package me.welretor.reactsdk;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/**
 * Gives JavaScript the DDBindings native module, served by the host's ReactSDK.
 */
public class DDReactBindingPackage implements ReactPackage {

    private final ReactSDK mReactSDK;
    private final ActionBarCallbacks mActionBarCallbacks;
    private ReactApplicationContext mReactContext;

    public DDReactBindingPackage(ReactSDK reactSDK, ActionBarCallbacks actionBarCallbacks) {
        mReactSDK = reactSDK;
        mActionBarCallbacks = actionBarCallbacks;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Stored before the module is built, so getReactContext returns this context from now on;
        // a later call replaces it.
        mReactContext = reactContext;
        // A new module instance is made on each call, and it is returned in a fixed one-element
        // list.
        return Collections.<NativeModule>singletonList(new DDReactBindingsModule(reactContext, mReactSDK, mActionBarCallbacks));
    }

    /**
     * The context the module was created with; null before.
     */
    public ReactApplicationContext getReactContext() {
        return mReactContext;
    }
}
