/*
 * A started service with no UI that posts a message, with an optional image URI, through a session
 * manager running in the background. createIntent packs both into extras; each start reuses one
 * callback and one manager and begins a publish. Every state the manager reports is posted on
 * EventBus before the service reacts. A token-clear error closes the session; a post error turns
 * off the push setting, shows a toast and stops the service; any other state stops it.
 * START_NOT_STICKY keeps the system from restarting it after it is killed.
 */
package me.welretor.api.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.events.FacebookPublishStatusEvent;
import me.welretor.social.FacebookSessionManager;

public class PublishToFacebookService extends Service {

    public static final String ITEM_MESSAGE_KEY = "message";
    public static final String IMAGE_URL_KEY = "imageUrl";

    private static final String TAG = PublishToFacebookService.class.getSimpleName();

    private CallBack mCallback;
    private FacebookSessionManager mFacebookSM;
    private Context mContext;
    private String mMessage;
    private Uri mPhotoUri = null;

    public static Intent createIntent(Context context,String message,Uri imageUrl){
        Intent serviceIntent = new Intent(context, PublishToFacebookService.class);
        serviceIntent.putExtra(ITEM_MESSAGE_KEY, message);
        serviceIntent.putExtra(IMAGE_URL_KEY, imageUrl);
        return  serviceIntent;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Kept for the toast and the setting update that run later in the callback.
        mContext = getBaseContext().getApplicationContext();
        // Created on the first start only; later starts reuse them but overwrite message and
        // photo.
        if(mCallback == null) {
            mCallback = new CallBack();
        }
        if(mFacebookSM == null) {
            mFacebookSM = FacebookSessionManager.managerWithoutUI(mCallback);
        }
        // With START_NOT_STICKY the system does not restart the service with a null intent, so the
        // extras come from a real start.
        mMessage = intent.getStringExtra(ITEM_MESSAGE_KEY);
        mPhotoUri = intent.getParcelableExtra(IMAGE_URL_KEY);
        mFacebookSM.publishToFacebook(mMessage, mPhotoUri);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Lets the manager release its session state when the service ends.
        mFacebookSM.clearFacebookSM();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class CallBack implements FacebookSessionManager.FacebookCallback {
        @Override
        public void updateFacebookUserId(String fbId) {

        }

        @Override
        public void updateUIState(FacebookSessionManager.FacebookState state) {

            EventBus.getDefault().post(new FacebookPublishStatusEvent(state));

            // Each branch ends the service's work: directly through stopSelf, through the
            // toast-and-quit helper, or through the state closeSession reports.
            if(state == FacebookSessionManager.FacebookState.ERROR_CLEAR_TOKEN){
                // After a token-clear error the session closes; the READ_PERM_REVOKED state that
                // closeSession reports stops the service.
                mFacebookSM.closeSession(true);
            }else if(state == FacebookSessionManager.FacebookState.POST_TO_FACEBOOK_ERROR){
                // A failed post turns off automatic pushing for later posts.
                StateManager.setPushToFacebook(mContext,false);
                showErrorMessageAndQuit(getResources().getString(R.string.post_failed_facebook));
            }
            else{
                // Success and every state not handled above stop the service at once.
                stopSelf();
            }
        }

    }

    /**
     * The toast uses the application context saved in onStartCommand, so it still shows after the
     * service stops.
     */
    private void showErrorMessageAndQuit(String msg){
        Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();
        stopSelf();
    }
}
