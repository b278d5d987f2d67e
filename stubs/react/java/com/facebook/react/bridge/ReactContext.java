/*
 * Stand-in for React Native (stubs/react): no JavaScript engine can run in this JVM, so this class
 * keeps only the members the app calls, doing their Java-side work.
 */
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

public class ReactContext extends ContextWrapper {

    private static final String TAG = "ReactNative";

    private NativeModuleCallExceptionHandler mExceptionHandler;

    public ReactContext(Context base) {
        super(base);
    }

    public void setNativeModuleCallExceptionHandler(NativeModuleCallExceptionHandler exceptionHandler) {
        mExceptionHandler = exceptionHandler;
    }

    /** Passes an exception thrown by a native module to the instance manager's handler. */
    public void handleException(Exception e) {
        if (mExceptionHandler == null) {
            throw new RuntimeException(e);
        }
        mExceptionHandler.handleException(e);
    }

    /** Calls into JavaScript; with no engine here, each call is written to the log. */
    public <T extends JavaScriptModule> T getJSModule(final Class<T> jsInterface) {
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        Log.d(TAG, jsInterface.getSimpleName() + "." + method.getName() + " " + Arrays.toString(args));
                        return null;
                    }
                }));
    }
}
