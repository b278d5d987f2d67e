/*
 * Holds one process-wide React Native instance manager that loads a JS bundle file from disk with
 * a fixed set of native packages. The first getInstance call builds it, and later calls return the
 * same object until release clears the static reference. Exceptions raised by native modules set a
 * sticky flag and are reposted to the main thread. There each registered listener that is still
 * reachable is told; listeners are held weakly, and cleared ones are pruned whenever the list is
 * walked.
 */
package me.welretor.reactsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.RNFetchBlob.RNFetchBlobPackage;
import com.brentvatne.react.ReactVideoPackage;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.shell.MainReactPackage;
import com.inprogress.reactnativeyoutube.ReactNativeYouTube;
import com.lwansbrough.RCTCamera.RCTCameraPackage;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

/**
 * A wrapped implementation of the {@link ReactInstanceManager}, created via {@link #getInstance(Context, File)}.
 * The given bundle file is where all the React Native JS files and View components will live.
 */
public class DDGlobalReactInstanceManager {
    private static final String LOG_TAG = "DDGlobalReact";

    /**
     * Null until the first getInstance call, and again after release.
     */
    private static DDGlobalReactInstanceManager instance = null;

    /**
     * Filled by the injection call in the constructor, before the builder runs, because
     * DDReactBindingPackage receives this value at build time.
     */
    @Inject
    ReactSDK reactSDK;

    private ReactInstanceManager mReactInstanceManager;
    private Context mContext;
    /**
     * Stays true once set; nothing in this class resets it.
     */
    private boolean mReactNativeModuleExceptionTriggered;
    private Handler mMainThreadHandler;
    /**
     * Weak references, so the singleton does not keep a listener alive; cleared entries are
     * removed during remove and dispatch, not when adding.
     */
    private List<WeakReference<ReactInstanceManagerListener>> mListeners = new ArrayList<>();

    private DDGlobalReactInstanceManager(Context context, File bundleFile) {
        // Only the application context is kept for the long-lived singleton, and the next line
        // requires the Application object to implement GraphInjector.
        mContext = context.getApplicationContext();
        ((GraphInjector) mContext.getApplicationContext()).inject(this);
        // Bound to the main looper; it moves exception reports off whichever thread called the
        // exception handler.
        mMainThreadHandler = new Handler(mContext.getMainLooper());
        ReactInstanceManagerBuilder reactBuilder = ReactInstanceManager.builder()
                .setApplication((Application) context.getApplicationContext())
                .addPackage(new MainReactPackage())
                .addPackage(new RNFetchBlobPackage())
                .addPackage(new RCTCameraPackage())
                .addPackage(new ReactNativeYouTube())
                .addPackage(new ReactVideoPackage())
                .addPackage(new DDReactBindingPackage(reactSDK, null))
                .setUseDeveloperSupport(false)
                .setNativeModuleCallExceptionHandler(new NativeModuleCallExceptionHandler() {
                    @Override
                    public void handleException(Exception e) {
                        // The flag is set at once on the reporting thread, but listeners run later
                        // on the main thread. hasReactNativeModuleExceptionBeenThrown can
                        // therefore return true before any listener has been told.
                        mReactNativeModuleExceptionTriggered = true;
                        mMainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                sendReactInstanceManagerExceptionEvent(e);
                            }
                        });
                    }
                })
                .setInitialLifecycleState(LifecycleState.RESUMED)
                .setJSBundleFile(bundleFile.getPath());
        // Only an Activity context supplies a current activity; with an Application or Service
        // context, none is set at build time.
        if (context instanceof Activity) {
            reactBuilder.setCurrentActivity((Activity) context);
        }
        mReactInstanceManager = reactBuilder.build();
    }

    /**
     * Singleton to get and Create only if necessary an instance of {@link DDGlobalReactInstanceManager}
     *
     * @param context
     * @param bundleFile
     * @return the static instance of this wrapper
     */
    public static DDGlobalReactInstanceManager getInstance(Context context, File bundleFile) {
        // Once an instance exists, both context and bundleFile are ignored, so a different bundle
        // path takes effect only after release.
        if (instance == null) {
            instance = new DDGlobalReactInstanceManager(context, bundleFile);
        }

        return instance;
    }

    /**
     * Drops the static instance of this wrapper.
     */
    @Deprecated
    public static void release() {
        // Clears only the static reference; the old ReactInstanceManager is not torn down here,
        // and holders of the old wrapper keep using it.
        instance = null;
    }

    /**
     * @return this is the call to return the normal {@link ReactInstanceManager} library class for use.
     */
    public ReactInstanceManager getReactInstanceManager() {
        return mReactInstanceManager;
    }

    public void addReactInstanceManagerListener(ReactInstanceManagerListener listener) {
        // Duplicates are not checked: adding the same listener twice notifies it twice, and each
        // remove call drops one entry.
        mListeners.add(new WeakReference<ReactInstanceManagerListener>(listener));
    }

    public void removeReactInstanceManagerListener(ReactInstanceManagerListener listener) {
        // Walks the list once, pruning cleared references it meets before the match, and stops at
        // the first entry that is the same object by identity, not equals.
        for (Iterator<WeakReference<ReactInstanceManagerListener>> iter = mListeners.iterator(); iter.hasNext(); ) {
            WeakReference<ReactInstanceManagerListener> weakListener = iter.next();
            ReactInstanceManagerListener reactListener = weakListener.get();
            if (reactListener == null) {
                iter.remove();
            } else if (reactListener == listener) {
                iter.remove();
                break;
            }
        }
    }

    /**
     * @return this is a way to query if react native has thrown an exception sometime after
     * construction of this class.
     */
    public boolean hasReactNativeModuleExceptionBeenThrown() {
        return mReactNativeModuleExceptionTriggered;
    }

    private void sendReactInstanceManagerExceptionEvent(Exception e) {
        // Runs on the main thread via the posted Runnable; each live listener receives the same
        // exception object.
        for (Iterator<WeakReference<ReactInstanceManagerListener>> iter = mListeners.iterator(); iter.hasNext(); ) {
            WeakReference<ReactInstanceManagerListener> weakListener = iter.next();
            ReactInstanceManagerListener reactListener = weakListener.get();
            if (reactListener == null) {
                iter.remove();
            } else {
                reactListener.onNativeModuleCallExceptionHandler(e);
            }
        }
    }

    public interface ReactInstanceManagerListener {
        void onNativeModuleCallExceptionHandler(Exception exception);
    }

}
