/*
 * Stand-in for React Native (stubs/react): no JavaScript engine can run in this JVM, so this class
 * keeps only the members the app calls, doing their Java-side work.
 */
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

/**
 * React Native's interface also declares createViewManagers; this stub has only this method.
 */
public interface ReactPackage {

    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);
}
