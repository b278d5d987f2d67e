package me.welretor.views.activityfeed;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.internal.BundleJSONConverter;
import com.facebook.react.ReactInstanceManager;
import com.google.gson.Gson;

import java.io.File;
import java.util.List;

import me.welretor.R;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.image.Utils;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.model.activityfeed.CallToAction;
import me.welretor.reactsdk.DDGlobalReactInstanceManager;
import me.welretor.reactsdk.DDResizeReactRootView;
import me.welretor.reactsdk.ReactUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Feed card that hosts a React Native component in a resizable root view, sharing one global React
 * instance manager and switching to the no-content view when React fails.
 */
public class ReactActivityCard extends ActivityInfoView implements DDGlobalReactInstanceManager.ReactInstanceManagerListener {
    Gson mGson = Utils.createGsonParser();
    DDResizeReactRootView mReactRootView;
    String mComponentType;
    String mActivityId;
    DDGlobalReactInstanceManager mDDReactInstanceManager;
    boolean hasMounted = false;

    public ReactActivityCard(Context context) {
        this(context, null);
    }

    public ReactActivityCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getComponentType() {
        return mComponentType;
    }

    public String getActivityId() {
        return mActivityId;
    }

    @Override
    public void onNativeModuleCallExceptionHandler(Exception e) {
        showReactErrorView();
    }

    @Override
    protected void renderSingleItem(ActivityFeedItem feedItem) {
        // Reuse the react root view if we can
        DDResizeReactRootView reactRootView =  getReactRootView();
        // The check passes if either the current layout or an earlier render supplies a root view;
        // the stored one is kept when the layout lookup finds none.
        if(reactRootView != null || mReactRootView != null) {
            if (mDDReactInstanceManager == null) {
                File reactFile;
                String reactUrl = CloudConfigFileManager.getSetting(getContext(), CloudConfigSetting.REACT_ACTIVITY_CARD_URL);
                // A null or empty cloud-config value falls back to the packaged default URL; if
                // that default is blank too, nothing renders.
                if (reactUrl == null || reactUrl.isEmpty()) {
                    reactUrl = mContext.getString(R.string.default_react_cards_url);
                }

                // Kill the method if no React URL can be found
                if(StringUtils.isBlank(reactUrl)) {
                    return;
                }

                reactUrl = ReactUtils.configurePluginUrl(getResources(),reactUrl);
                reactFile = ReactUtils.getReactFile(reactUrl, getContext());
                // if React assets do not exist, show error screen
                if (!reactFile.exists()) {
                    showReactErrorView();
                    return;
                }

                // The instance manager is resolved only once per card, so a changed URL setting
                // takes effect only after this field is cleared.
                mDDReactInstanceManager = DDGlobalReactInstanceManager.getInstance(getContext(), reactFile);
            }

            // if React Native exception has occured, show error return
            if(mDDReactInstanceManager.hasReactNativeModuleExceptionBeenThrown()) {
                showReactErrorView();
                return;
            }

            mActivityId = feedItem.getActivityGroupId();
            mReactRootView = reactRootView != null ? reactRootView : mReactRootView;
            ReactInstanceManager reactInstanceManager = mDDReactInstanceManager.getReactInstanceManager();
            // Registering here makes module exceptions reach this card; onDetachedFromWindow
            // unregisters it.
            mDDReactInstanceManager.addReactInstanceManagerListener(this);

            try {
                JSONObject payloadJson = new JSONObject();
                JSONObject frameJson = new JSONObject();
                // The feed item is serialized whole with Gson, and the CallToAction entry is then
                // replaced or stripped below.
                JSONObject feedItemJson = new JSONObject(mGson.toJson(feedItem));

                // Get the call to action list for the feed item
                List<CallToAction> callToActionList = feedItem.getCallToAction();

                // Only add a Call To Action to the feedItem if a Title is specified.
                if(!callToActionList.isEmpty() && callToActionList.get(0).getTitle() != null) {
                    JSONObject callToActionJson = new JSONObject();
                    // The title is sent in upper case.
                    callToActionJson.put("Title", callToActionList.get(0).getTitle().toUpperCase());
                    callToActionJson.put("Route", callToActionList.get(0).getRoute());
                    feedItemJson.put("CallToAction", callToActionJson);
                } else {
                    // With no titled call to action the key is removed, so the component never
                    // receives a partial CallToAction.
                    feedItemJson.remove("CallToAction");
                }

                // Width and height are read at render time, so they are 0 if the view has not been
                // laid out yet.
                frameJson.put("width", getWidth()); // Frame width
                frameJson.put("height", getHeight());

                payloadJson.put("frame", frameJson); // props: {frame: <>, payload: <>}
                payloadJson.put("payload", feedItemJson); // props: {frame: <>, payload: <>}

                Bundle initialProperties = BundleJSONConverter.convertToBundle(payloadJson);
                // If getComponent() returns null, this throws NullPointerException, which the
                // catch below only logs.
                if (!feedItem.getComponent().equals(mComponentType)) {
                    // If the component has changed, unmount the previous one
                    if(hasMounted) {
                        // A root view can hold only one running application, so the old component
                        // is unmounted before a new one starts; hasMounted prevents unmounting
                        // before anything has started.
                        mReactRootView.unmountReactApplication();
                    }

                    mComponentType = feedItem.getComponent();
                    mReactRootView.startReactApplication(reactInstanceManager, feedItem.getComponent(), initialProperties);
                } else {
                    // App has already started with this component.  Update the properties
                    mReactRootView.setAppProperties(initialProperties);
                }

                if(!hasMounted) {
                    hasMounted = true;
                }

            } catch (Exception e) {
                // Any failure in building the payload or starting the app is logged and nothing
                // else happens; the error view is not shown.
                DDLog.e(getClass().getSimpleName(), e);
            }
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.react_card_view;
    }

    @Override
    protected  void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The application is unmounted and the root view detached and released, so a later render
        // looks it up again through getReactRootView() and starts the component anew.
        if(mReactRootView != null) {
            mReactRootView.unmountReactApplication();
            mComponentType = null;
            removeView(mReactRootView);
            mReactRootView = null;
        }
        if(mDDReactInstanceManager != null) {
            mDDReactInstanceManager.removeReactInstanceManagerListener(this);
        }
    }

    private DDResizeReactRootView getReactRootView() {
        // find the react view by id, otherwise take the first child of the first child.
        return findViewById(R.id.dd_resize_react_view) != null ? (DDResizeReactRootView) findViewById(R.id.dd_resize_react_view) : (DDResizeReactRootView) ((ViewGroup)getChildAt(0)).getChildAt(0);
    }

    // hides the react view and shows the no content view.
    private void showReactErrorView() {
        DDResizeReactRootView reactRootView = getReactRootView();
        reactRootView.setVisibility(GONE);
        View noContentView = findViewById(R.id.stub_no_content);
        if(noContentView != null) {
            noContentView.setVisibility(VISIBLE);
        }
    }
}
