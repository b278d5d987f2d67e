/*
 * Drives Facebook login, profile lookup and posting, and reports each outcome to one
 * FacebookCallback as a FacebookState or a Facebook user id. The constructor registers
 * mLoginCallback with LoginManager through its own CallbackManager, so the host activity must pass
 * its activity results to updateSessionData for login results to arrive. A read grant leads to
 * fetchProfile, which reports the user id. After setFromProfile(true), fetchProfile also copies
 * names and id into the stored User. publishToFacebook shares a photo through ShareApi or posts a
 * status to "me/feed", with results coming back in mShareCallback or mStatusCallback.
 */
package me.welretor.social;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

import me.welretor.WelreTorApplication;
import me.welretor.StateManager;
import me.welretor.model.User;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class FacebookSessionManager {

    public interface FacebookCallback {
        void updateUIState(FacebookState state);

        void updateFacebookUserId(String id);

    }

    private final String TAG = "FacebookSessionManager";
    /**
     * Permission names: posting is allowed only when the token holds publish_actions, and email is
     * the one read permission requested.
     */
    private static String PUBLISH_PERM = "publish_actions";
    private static String READ_PERM = "email";
    private static String FEED_STREAM = "me/feed";
    private static String MESSAGE = "message";
    private static String ID = "id";

    private Activity mActivity;

    private FacebookCallback mFBCallback;
    /**
     * When true, each fetched profile is also written into the stored User; otherwise only the id
     * is reported.
     */
    private boolean mIsFromProfile;
    private CallbackManager mCallbackManager;
    /**
     * At most one tracker is kept; fetchProfile stops the old one before creating another, and
     * clearFacebookSM stops it too.
     */
    private ProfileTracker mProfileTracker;

    /**
     * Values passed to FacebookCallback.updateUIState; one action can report several in a row, for
     * instance ERROR_CLEAR_TOKEN then POST_TO_FACEBOOK_ERROR.
     */
    public enum FacebookState {
        READ_PERM_GRANTED,
        READ_PERM_REVOKED,
        PUBLISH_PERM_GRANTED,
        POST_TO_FACEBOOK_SUCCESS,
        POST_TO_FACEBOOK_ERROR,
        ERROR_CLEAR_TOKEN,
        ERROR_THROTTLE_ERROR,
        ERROR_SERVER_REJECT,
        ERROR
    }

    private enum PendingAction {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE,
        GET_POST_PERMISSION
    }

    public static FacebookSessionManager managerWithUI(Activity activity, FacebookCallback callback) {
        return new FacebookSessionManager(activity, callback);
    }

    public static FacebookSessionManager managerWithoutUI(FacebookCallback callback) {
        // The manager holds no activity, so the login calls in openSessionForRead and
        // openSessionForPublish receive a null activity.
        return new FacebookSessionManager(null, callback);
    }

    public void setFromProfile(boolean isFromProfile) {
        mIsFromProfile = isFromProfile;
    }

    private FacebookSessionManager(Activity activity, FacebookCallback callback) {
        super();
        mActivity = activity;
        mFBCallback = callback;
        // Login results reach mLoginCallback only through this CallbackManager, which
        // updateSessionData feeds.
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, mLoginCallback);
    }

    /**
     * Must be called from the host activity's onActivityResult with its arguments unchanged;
     * without it a started login never reports a result.
     */
    public void updateSessionData(int requestCode, int resultCode, Intent intent) {
        mCallbackManager.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * With isLogout false the SDK token is kept, and the callback is only told that the id is gone
     * and read access revoked, in that order.
     */
    public void closeSession(boolean isLogout) {
        if (isLogout) {
            LoginManager.getInstance().logOut();
        }
        updateFBUserIdCallback(null);
        updateUICallback(FacebookState.READ_PERM_REVOKED);
    }

    public void openSessionForRead() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Any existing token counts as granted, whatever permissions it holds; only without one
        // does a login start, and its result comes back later through mLoginCallback.
        if (accessToken == null) {
            LoginManager.getInstance().logInWithReadPermissions(mActivity, Collections.singletonList(READ_PERM));
        } else {
            updateUICallback(FacebookState.READ_PERM_GRANTED);
            getFacebookUserID();
        }
    }

    public void openSessionForPublish() {
        if (hasPublishPermission()) {
            // We can do the action right away.
            updateUICallback(FacebookState.PUBLISH_PERM_GRANTED);
        } else {
            // The grant is reported later by mLoginCallback as PUBLISH_PERM_GRANTED.
            LoginManager.getInstance().logInWithPublishPermissions(mActivity, Collections.singletonList(PUBLISH_PERM));
        }
    }

    public void publishToFacebook(String caption, Uri imageUri) {
        if (hasPublishPermission()) {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if(imageUri != null) {
                imageUri = Uri.fromFile(new File(imageUri.getPath()));
                SharePhoto.Builder builder = new SharePhoto.Builder().setImageUrl(imageUri);
                if(caption != null) {
                    builder.setCaption(caption);
                }
                ArrayList<SharePhoto> photos = new ArrayList<>();
                photos.add(builder.build());
                SharePhotoContent photoContent = new SharePhotoContent.Builder()
                        .setPhotos(photos)
                        .build();
                ShareApi.share(photoContent, mShareCallback);
            } else {
                // Without an image the caption is posted as the "message" parameter to the user's
                // feed, and the result arrives in mStatusCallback.
                Bundle postParams = new Bundle();
                postParams.putString(MESSAGE, caption);
                new GraphRequest(accessToken, FEED_STREAM, postParams, HttpMethod.POST, mStatusCallback).executeAsync();
            }
        } else {
            // Nothing is sent; two states are reported, the token error first, then the post
            // failure.
            updateUICallback(FacebookState.ERROR_CLEAR_TOKEN);
            updateUICallback(FacebookState.POST_TO_FACEBOOK_ERROR);
        }
    }

    public void clearFacebookSM() {
        // Login, share and status results that arrive after this still run but reach no callback.
        mFBCallback = null;
        if (mProfileTracker != null) {
            mProfileTracker.stopTracking();
        }
    }

    // ********************************
    //   PRIVATE
    // ********************************

    private void fetchProfile() {
        Profile prof = Profile.getCurrentProfile();
        if (prof == null) {
            // The profile may still be loading right after login. The tracker waits for the first
            // change, then stops itself so it fires only once. A tracker still waiting from an
            // earlier call is stopped first.
            if (mProfileTracker != null) {
                mProfileTracker.stopTracking();
            }
            mProfileTracker = new ProfileTracker() {
                @Override
                protected void onCurrentProfileChanged(
                        Profile oldProfile,
                        Profile currentProfile) {
                    stopTracking();
                    if (currentProfile != null) {
                        if (mIsFromProfile) {
                            updateUser(currentProfile);
                        }
                        updateFBUserIdCallback(currentProfile.getId());
                    }
                }
            };
        } else {
            // The id is reported whether or not the profile is copied into the stored User.
            if (mIsFromProfile) {
                updateUser(prof);
            }
            updateFBUserIdCallback(Profile.getCurrentProfile().getId());
        }
    }

    private void getFacebookUserID() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // With no token a null id is reported; otherwise fetchProfile reports it.
        if (accessToken != null) {
            fetchProfile();
        } else {
            updateFBUserIdCallback(null);
        }
    }

    private void updateUser(Profile profileData) {
        User user = StateManager.getUser(WelreTorApplication.getInstance());
        // Empty names leave the stored ones in place, while the Facebook id is always overwritten.
        if(!StringUtils.isEmpty(profileData.getFirstName())) {
            user.setFirstName(profileData.getFirstName());
        }
        if(!StringUtils.isEmpty(profileData.getLastName())) {
            user.setLastName(profileData.getLastName());
        }
        user.setFacebookUserId(profileData.getId());
        // Saves the user back as logged in, passing along the currently stored password token.
        StateManager.setLoggedIn(WelreTorApplication.getInstance(), user, StateManager.getPasswordToken(WelreTorApplication.getInstance()));
    }

    private void updateUICallback(FacebookState state) {
        // The null check turns every report into a no-op after clearFacebookSM.
        if (mFBCallback != null)
            mFBCallback.updateUIState(state);
    }

    private void updateFBUserIdCallback(String facebookUserId) {
        if (mFBCallback != null)
            mFBCallback.updateFacebookUserId(facebookUserId);
    }

    //***
    // Facebook Callbacks
    //***

    private com.facebook.FacebookCallback<LoginResult> mLoginCallback = new com.facebook.FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            Set<String> permissions;
            // Only permissions granted in this login are checked. One result can report both the
            // read and the publish grant; a declined permission is reported as an error.
            permissions = loginResult.getRecentlyGrantedPermissions();
            if (permissions.contains(READ_PERM)) {
                updateUICallback(FacebookState.READ_PERM_GRANTED);
                fetchProfile();
            }
            if (permissions.contains(PUBLISH_PERM)) {
                updateUICallback(FacebookState.PUBLISH_PERM_GRANTED);
            }
            if (!loginResult.getRecentlyDeniedPermissions().isEmpty()) {
                updateUICallback(FacebookState.ERROR);
            }
        }

        // A cancelled login and an SDK error both give the generic ERROR state; only the error is
        // logged.
        @Override
        public void onCancel() {
            updateUICallback(FacebookState.ERROR);
        }

        @Override
        public void onError(FacebookException exception) {
            updateUICallback(FacebookState.ERROR);
            if (exception != null) {
                DDLog.e(TAG, "Facebook Permission exception : " + exception.toString());
            }
        }
    };

    private com.facebook.FacebookCallback<Sharer.Result> mShareCallback = new com.facebook.FacebookCallback<Sharer.Result>() {
        // A cancelled share reports no state at all.
        @Override
        public void onCancel() {
            // unused
        }

        @Override
        public void onError(FacebookException error) {
            updateUICallback(FacebookState.POST_TO_FACEBOOK_ERROR);
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            String callPostId = result.getPostId();
            // A share that returns no post id is reported as failed.
            if (callPostId == null) {
                updateUICallback(FacebookState.POST_TO_FACEBOOK_ERROR);
            } else {
                updateUICallback(FacebookState.POST_TO_FACEBOOK_SUCCESS);
            }
        }
    };

    private GraphRequest.Callback mStatusCallback = new GraphRequest.Callback() {
        @Override
        public void onCompleted(GraphResponse response) {
            String id = null;
            // Success needs no error, a body and a non-blank "id" value; a body without "id" makes
            // getString throw, which leaves id null, so the post is reported as failed.
            if(response.getError() == null && response.getJSONObject() != null) {
                try {
                    id = response.getJSONObject().getString(ID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (id != null && !StringUtils.isBlank(id)) {
                    updateUICallback(FacebookState.POST_TO_FACEBOOK_SUCCESS);
                } else {
                    updateUICallback(FacebookState.POST_TO_FACEBOOK_ERROR);
                }
            }else{
                // A request error may add ERROR_CLEAR_TOKEN through handleError before the failure
                // state is reported.
                handleError(response.getError());
                updateUICallback(FacebookState.POST_TO_FACEBOOK_ERROR);
            }
        }
    };

    private void handleError(FacebookRequestError error) {
        // A response may have neither a body nor an error
        if (error == null) {
            return;
        }
        FacebookRequestError.Category errorCategory = error.getCategory();
        // Only LOGIN_RECOVERABLE errors add a state; TRANSIENT and OTHER add nothing beyond the
        // caller's POST_TO_FACEBOOK_ERROR.
        switch (errorCategory) {
            case LOGIN_RECOVERABLE:
                updateUICallback(FacebookState.ERROR_CLEAR_TOKEN);
                break;
            case TRANSIENT:

                break;
            case OTHER:
                break;
        }
    }

    /**
     * Reads the current token's granted permissions on every call; with no token it returns false.
     */
    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && accessToken.getPermissions().contains(PUBLISH_PERM);
    }
}
