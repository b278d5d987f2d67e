/*
 * Stand-in for React Native (stubs/react): no JavaScript engine can run in this JVM, so this class
 * keeps only the members the app calls, doing their Java-side work.
 */
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The view a React application is shown in. With no JavaScript to draw the components, it shows
 * the started module's name.
 */
public class ReactRootView extends FrameLayout {

    private ReactInstanceManager mReactInstanceManager;
    private String mJSModuleName;
    private Bundle mAppProperties;

    public ReactRootView(Context context) {
        super(context);
    }

    public ReactRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReactRootView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
        // A second start simply replaces the first; React Native asserts the view is not yet
        // attached.
        mReactInstanceManager = reactInstanceManager;
        mJSModuleName = moduleName;
        mAppProperties = initialProperties;
        reactInstanceManager.runApplication(moduleName);
        removeAllViews();
        TextView module = new TextView(getContext());
        module.setText(moduleName);
        addView(module);
    }

    public void unmountReactApplication() {
        removeAllViews();
        mReactInstanceManager = null;
        mJSModuleName = null;
    }

    public String getJSModuleName() {
        return mJSModuleName;
    }

    public Bundle getAppProperties() {
        return mAppProperties;
    }

    public void setAppProperties(Bundle appProperties) {
        mAppProperties = appProperties;
    }
}
