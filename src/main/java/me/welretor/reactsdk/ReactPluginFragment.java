/*
 * Hosts a React Native plugin inside a support fragment, running either the bundled asset for a
 * local URL or a downloaded bundle file for a remote one. onCreate reads the plugin URL from the
 * ARGS argument and, for a remote URL, asks ReactModuleDownloader for a ticket and listens for its
 * result; the ticket id and a downloaded flag survive recreation through saved state. Once the
 * view exists and the module is ready, initReactView builds a ReactInstanceManager with a fixed
 * set of packages plus a binding package tied to the injected ReactSDK, then starts the root view.
 * Lifecycle callbacks forward resume, pause, destroy and back events to the manager, and React
 * permission requests are routed through this fragment.
 */
package me.welretor.reactsdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.RNFetchBlob.RNFetchBlobPackage;
import com.brentvatne.react.ReactVideoPackage;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.facebook.react.shell.MainReactPackage;
import com.inprogress.reactnativeyoutube.ReactNativeYouTube;
import com.lwansbrough.RCTCamera.RCTCameraPackage;

import java.io.File;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

public class ReactPluginFragment extends Fragment implements PermissionAwareActivity, ActionBarCallbacks, ReactModuleDownloader.ReactModuleDownloadListener {

    /**
     * Argument key holding the plugin URL, read by getPluginUrl.
     */
    public static final String ARGS = "ARGS";
    /**
     * A permission result with this code that no React listener consumes makes checkPerms run
     * again.
     */
    public static final int PERMISSION_REQ_CODE = 1234;

    /**
     * Request code for the overlay settings screen; onActivityResult calls checkPerms again when
     * it returns.
     */
    public static final int OVERLAY_PERMISSION_REQ_CODE = 1235;

    private static final String REACT_MODULE_DL_TICKET = "ReactModuleDLTicket";
    private static final String REACT_MODULE_DOWNLOADED = "ReactModuleDownloaded";
    private static final String LOG_TAG = ReactPluginFragment.class.getSimpleName();

    private String mReactPluginUrl;
    private ReactRootView mReactRootView;
    private ReactInstanceManager mReactInstanceManager;
    private boolean mIsResumed;
    private PermissionListener mPermissionListener;
    /**
     * True once the bundle can be rendered: set for local URLs in onCreate and by initReactView,
     * and saved so a recreated fragment renders without downloading again.
     */
    private boolean mModuleDownloaded;
    private ProgressBar mProgressBar;
    private DDReactBindingPackage mDDReactBindingPackage;
    /**
     * Non-null only while a download is pending; used to reattach and detach the listener across
     * resume and pause.
     */
    private String mTicketId;

    /**
     * Limits the native-exception toast to one per fragment instance.
     */
    private boolean mHasShownError=false;

    @Inject
    ReactSDK reactSDK;

    /**
     * Returns true whenever a manager exists, since the back press is handed to it; false while no
     * React instance has been built.
     */
    public boolean onBackPressed() {
        boolean handled = false;
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onBackPressed();
            handled = true;
        }
        return handled;
    }

    /**
     * On API 23 and above, opens the overlay permission screen if the app can't draw overlays;
     * below that it does nothing.
     */
    public void checkPerms() {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)//Android M Or Over
        {


            if (!Settings.canDrawOverlays(getContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getActivity().getPackageName()));
                startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
            }
            return;
        }
    }


    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        // The menu key opens the React developer options dialog.
        if (keyCode == KeyEvent.KEYCODE_MENU && mReactInstanceManager != null) {
            mReactInstanceManager.showDevOptionsDialog();
            handled = true;
        }
        return handled;
    }

    /**
     * Delivered through the downloader's handler with the final status. Done renders the freshly
     * configured URL; error falls back to an earlier downloaded file for the same URL, and if none
     * exists the progress bar stays.
     */
    @Override
    public void onModuleDownloaded(@DDReactDownloadService.StatusValue String status) {
        // Delivery has just removed this ticket and removeListener throws for an unknown id, so
        // the id must be cleared before onPause uses it.
        mTicketId = null;
        // Matching is by case-insensitive containment, so any status text that includes the done
        // or error value counts.
        if (StringUtils.containsIgnoreCase(status, DDReactDownloadService.STATUS_DONE)) {
            initReactView(getPluginUrl());
        } else if (StringUtils.containsIgnoreCase(status, DDReactDownloadService.STATUS_ERROR)) {
            Toast.makeText(getContext(), "Failed to download latest version", Toast.LENGTH_SHORT).show();
            File file = ReactUtils.getReactFile(mReactPluginUrl, getContext());
            if(file.exists()) {
                initReactView(mReactPluginUrl);
            }
        }
    }

    /**
     * Both ActionBar callbacks act only while resumed and while the activity is not finishing, and
     * post to the UI thread so they can be called from any thread.
     */
    @Override
    public void onSetTitle(final String title) {
        if (this.isResumed()) {
            final AppCompatActivity activity = (AppCompatActivity) getActivity();
            if(activity == null || activity.isFinishing()) return;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ActionBar actionbar = activity.getSupportActionBar();
                    if (actionbar != null)
                        actionbar.setTitle(title);
                }
            });
        }
    }

    @Override
    public void onSetNavigationBarHidden(final boolean shouldHide) {
        if (this.isResumed()) {
            final AppCompatActivity activity = (AppCompatActivity) getActivity();
            if(activity == null || activity.isFinishing()) return;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ActionBar actionbar = activity.getSupportActionBar();
                    if (actionbar != null) {
                        if (shouldHide) {
                            actionbar.hide();
                        } else {
                            actionbar.show();
                        }
                    }
                }
            });
        }
    }

    /**
     * The PermissionAwareActivity checks delegate to the host activity.
     */
    @TargetApi(23)
    @Override
    public int checkPermission(String permission, int pid, int uid) {
        return getActivity().checkPermission(permission, pid, uid);
    }

    @TargetApi(23)
    @Override
    public int checkSelfPermission(String permission) {
        return getActivity().checkSelfPermission(permission);
    }

    @TargetApi(23)
    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        mPermissionListener = listener;
        // Calls the fragment's own two-argument requestPermissions, so the result arrives in this
        // fragment's onRequestPermissionsResult, where the stored listener gets it.
        requestPermissions(permissions, requestCode);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){

        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==OVERLAY_PERMISSION_REQ_CODE){
            checkPerms();
        }
    }
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The React listener gets the first chance and is dropped only when it reports the result
        // handled; otherwise PERMISSION_REQ_CODE rechecks the overlay permission.
        if (mPermissionListener != null &&
                mPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            mPermissionListener = null;
        }else{
            switch (requestCode) {
                case PERMISSION_REQ_CODE: {
                    checkPerms();
                    break;
                }
            }
        }
    }

    @Override
    @TargetApi(23)
    public boolean shouldShowRequestPermissionRationale(String permission) {
        return super.shouldShowRequestPermissionRationale(permission);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection requires the application to implement GraphInjector; any other application
        // makes onCreate throw.
        Context context = getActivity().getApplicationContext();
        if (context instanceof GraphInjector) {
            ((GraphInjector) context).inject(this);
        } else {
            throw new RuntimeException("DDReact SDK can be used only with DD App");
        }

        // Null if the argument is blank, in which case a toast has already been shown.
        mReactPluginUrl = getPluginUrl();
        // When the saved flag is false the download is requested again below; downloadModule
        // returns the existing ticket if one is still pending for the URL, so the service is not
        // started twice.
        if (savedInstanceState != null) {
            mModuleDownloaded = savedInstanceState.getBoolean(REACT_MODULE_DOWNLOADED, false);
            mTicketId = savedInstanceState.getString(REACT_MODULE_DL_TICKET);
        }

        // A local url is never downloaded: it runs the bundled asset, so it is ready at once and
        // onCreateView renders it.
        if(!mModuleDownloaded) {
            if (StringUtils.isEmpty(mReactPluginUrl)) {
                Log.e(LOG_TAG, "bad url to download " + mReactPluginUrl);
            } else {
                boolean isLocal = ReactUtils.isLocal(mReactPluginUrl);
                if (!isLocal) {
                    downloadPluginFile(mReactPluginUrl);
                } else {
                    mModuleDownloaded = true;
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must contain react_view and progressBar; the progress bar stays visible until
        // initReactView hides it.
        View root = inflater.inflate(R.layout.dd_react, container, false);
        mReactRootView = (ReactRootView) root.findViewById(R.id.react_view);
        mProgressBar = (ProgressBar) root.findViewById(R.id.progressBar);

        AppCompatActivity activity=(AppCompatActivity)getActivity();
        // Assumes an AppCompatActivity host with a support action bar; the title is cleared and
        // the bar is colored through ReactUtils.getCustomColor from the SDK primary color and
        // action_bar_background.
        final ActionBar actionBar=activity.getSupportActionBar();

        actionBar.setTitle(null);
        actionBar.setBackgroundDrawable(new ColorDrawable(ReactUtils.getCustomColor(reactSDK.getPrimaryColor(), R.color.action_bar_background, getContext())));
        // Renders now only if ready; otherwise onModuleDownloaded calls initReactView later.
        if(mModuleDownloaded){
            initReactView(mReactPluginUrl);
        }
        setHasOptionsMenu(true);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsResumed = true;
        // Reattaches to a pending download; a null or already delivered id is ignored. A status
        // that arrived while paused is delivered now.
        ReactModuleDownloader.INST.safelyAddListener(this, mTicketId);
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostResume(getActivity(), (DefaultHardwareBackBtnHandler) getActivity());
            // viewDidAppear reaches JS only once the React context exists.
            if (mDDReactBindingPackage != null && mDDReactBindingPackage.getReactContext() != null) {
                mDDReactBindingPackage.getReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("viewDidAppear", null);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(REACT_MODULE_DOWNLOADED, mModuleDownloaded);
        // Stored only while a download is pending, so the restored id is null otherwise.
        if (mTicketId != null) {
            outState.putString(REACT_MODULE_DL_TICKET, mTicketId);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Detaches so nothing is delivered while paused; the ticket keeps its status for onResume.
        if (mTicketId != null) {
            ReactModuleDownloader.INST.removeListener(mTicketId);
        }

        if (mReactInstanceManager != null) {
            // viewDidDisappear is emitted before onHostPause is called.
            if (mDDReactBindingPackage != null && mDDReactBindingPackage.getReactContext() != null) {
                mDDReactBindingPackage.getReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("viewDidDisappear", null);
            }
            mReactInstanceManager.onHostPause(getActivity());
        }
        mIsResumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The root view is unmounted before the manager is destroyed.
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
            mReactRootView = null;
        }
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostDestroy(getActivity());
            mReactInstanceManager.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up/home acts as back and is consumed only if a React instance took the back press.
        return item.getItemId() == android.R.id.home && onBackPressed();
    }

    /**
     * Needs onCreateView to have run, since it uses mProgressBar and mReactRootView. Each call
     * builds a new manager, and developer support is on only for local URLs.
     */
    private void initReactView(String url) {
        mModuleDownloaded = true;

        String moduleName = ReactUtils.getModuleName(url);
        boolean isLocal = ReactUtils.isLocal(url);
        mProgressBar.setVisibility(View.INVISIBLE);
        mDDReactBindingPackage = new DDReactBindingPackage(reactSDK, this);
        ReactInstanceManagerBuilder reactBuilder =
                ReactInstanceManager.builder()
                        .setApplication(getActivity().getApplication())
                        .addPackage(new MainReactPackage())
                        .addPackage(new RNFetchBlobPackage())
                        .addPackage(new RCTCameraPackage())
                        .addPackage(new ReactNativeYouTube())
                        .addPackage(new ReactVideoPackage())
                        .addPackage(mDDReactBindingPackage)
                        .setUseDeveloperSupport(isLocal)
                        .setNativeModuleCallExceptionHandler(new NativeModuleCallExceptionHandler() {
                            // Every native-module exception is logged, but the toast shows once
                            // per fragment and not while the activity is finishing.
                            @Override
                            public void handleException(Exception e) {
                                Log.e(LOG_TAG, e.getMessage(), e);
                                if (!mHasShownError && !getActivity().isFinishing()) {
                                    mHasShownError = true;
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        })
                        .setInitialLifecycleState(LifecycleState.RESUMED);

        // Local URLs load the bundled index.android.bundle asset. Remote ones load the downloaded
        // file with the main module name lowercased from moduleName plus ".android", so module Foo
        // gives foo.android.
        if (isLocal) {
            checkPerms();
            mReactInstanceManager = reactBuilder
                    .setBundleAssetName("index.android.bundle")
                    .setJSMainModuleName("index.android")
                    .build();
            mReactRootView.startReactApplication(mReactInstanceManager, moduleName, null);
        } else {
            File file = ReactUtils.getReactFile(url, getContext());

            if (file != null && file.exists()) {
                reactBuilder
                        .setJSMainModuleName(StringUtils.lowerCase(moduleName + ".android"))
                        .setJSBundleFile(file.getPath());
                mReactInstanceManager = reactBuilder.build();
                mReactRootView.startReactApplication(mReactInstanceManager, moduleName, null);
            } else {
                // With no downloaded file the host activity is closed.
                Toast.makeText(getContext(), "File not found", Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        }
        // This runs after both branches. In the file-not-found branch mReactInstanceManager may
        // still be null, and there is nothing to resume.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostResume(getActivity(), (DefaultHardwareBackBtnHandler) getActivity());
        }
    }

    /**
     * The ticket id is stored before the listener is added so that a later pause can detach it.
     */
    private void downloadPluginFile(String url) {
        mTicketId = ReactModuleDownloader.INST.downloadModule(getContext(), url);
        ReactModuleDownloader.INST.addListener(this, mTicketId);
    }

    /**
     * Returns the ARGS URL rewritten by ReactUtils.configurePluginUrl, or null with a long toast
     * when it is missing or blank.
     */
    private String getPluginUrl() throws IllegalArgumentException {
        String result = getArguments().getString(ARGS);
        if (StringUtils.isNotBlank(result)) {
            result = ReactUtils.configurePluginUrl(getResources(), result);
        } else {
            result = null;
            Toast.makeText(getContext(), R.string.invalid_plugin_url, Toast.LENGTH_LONG).show();
        }
        return result;
    }
}
