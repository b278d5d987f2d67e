/*
 * Gets a new token pair from the identity service and stores it. refreshToken must run on a worker
 * thread. It builds a refresh_token or client_credentials request, sends it through
 * IdentityRequest, and blocks up to 50 seconds on a RequestFuture. A good result updates the
 * credential store; a null result, error or timeout goes to tokenErrorListner, which resets and
 * restarts the app. The future field is the shared marker of a refresh in progress.
 * setApiRequestCallBack and setAllowClientCredentials only take effect for refreshes started after
 * they are called, because both values are read while the request is built.
 */
package me.welretor.api.network.auth;

import android.os.Looper;
import android.support.annotation.WorkerThread;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.model.v2.services.AdminV2Service;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.image.Utils;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Retrieves and refreshes identity tokens.
 */
public class IdentityTokenRefresher {

    /**
     * Fixed at construction: the service's identity URL with "/access/tokens" appended, with no
     * separator added.
     */
    private final String accessTokenUrl;

    private IdentityCredentialStore mIdentityCredentialStore;
    private ServiceInfo mServiceInfo;

    private static final String ACCESS_TOKEN_URL = "/access/tokens";

    private static final String TAG = LogUtils.getTag(IdentityTokenRefresher.class);


    /**
     * Every refresh failure ends here, with no retry: the whole app is reset and restarted.
     */
    private Response.ErrorListener tokenErrorListner = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            DDLog.d(TAG, "Something is wrong withn how we did this " + volleyError.getMessage());
            Utils.completelyResetAppAndRestart();
        }
    };

    /**
     * Non-null only while a refresh is running. It is volatile because the clearing write after
     * the request happens outside the lock, and later calls must see it.
     */
    private volatile RequestFuture<IdentityCredential> future;

    private NetworkRequestCallBack apiRequestCallBack;

    /**
     * False by default, so only refresh_token grants are sent until
     * setAllowClientCredentials(true) is called.
     */
    private boolean isClientCredentialAllowed;

    public IdentityTokenRefresher(IdentityCredentialStore identityCredentialStore, ServiceInfo serviceInfo) {
        mIdentityCredentialStore = identityCredentialStore;
        mServiceInfo = serviceInfo;
        accessTokenUrl = serviceInfo.getIdentityUrl() + ACCESS_TOKEN_URL;

    }

    /**
     * Allows the client_credentials grant when no refresh token is stored.
     */
    public void setAllowClientCredentials(boolean allowClientCredentials) {
        isClientCredentialAllowed = allowClientCredentials;
    }

    @WorkerThread
    public void refreshToken() {

        // The call blocks up to 50 seconds, so running it on the main thread would freeze the UI;
        // it throws instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {

            throw new IllegalThreadStateException("Cannot be executed on Main thread");
        }

        // A second call during a refresh returns at once without waiting for the first refresh to
        // finish. The check and the claim of the future are one step, so two threads never both
        // start a refresh.
        boolean alreadyRunning;
        synchronized (this) {
            alreadyRunning = future != null;
            if (!alreadyRunning) {
                future = RequestFuture.newFuture();
            }
        }
        if (alreadyRunning) {
            DDLog.d("refreshToken already running");
        } else {

            IdentityRequest.IdentityRequestBuilder<IdentityCredential> identityRequestBuilder = new IdentityRequest.IdentityRequestBuilder<>();
            identityRequestBuilder = addParams(identityRequestBuilder);


            IdentityRequest<IdentityCredential> identityRequest = identityRequestBuilder
                    .setServiceInfo(mServiceInfo)
                    .setUrl(accessTokenUrl)
                    .setIdentityRequestCallback(new IdentityRequestCallback<IdentityCredential>(future, mIdentityCredentialStore, apiRequestCallBack))
                    .setIdentityParser(AdminV2Service.createIdentityCredentialParser())
                    .createIdentityRequest();


            // The same future is the callback's listener and is linked to the queued request.
            // Success, a forwarded error and the null result all complete it.
            identityRequest.execute(future);


            try {


                // A timeout throws TimeoutException, and an error passed on by the callback throws
                // ExecutionException.
                IdentityCredential identityResponse = future.get(50, TimeUnit.SECONDS);

                // A null result means the refresh token was rejected and the request cancelled.
                if (identityResponse == null) {
                    throw new InterruptedException("Handle hack in {@link IdentityRequestCallback#onErrorResponse} that returns null when an in-flight RequestFuture is cancelled");
                }
                DDLog.d(TAG, "Got new identity from the server " + identityResponse);

                // Only the access and refresh tokens from the parsed response are copied into the
                // stored credential.
                mIdentityCredentialStore.update(new IdentityCredential(identityResponse.getAccessToken(), identityResponse.getRefreshToken()));

            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                DDLog.e(TAG, e.getMessage(), e);
                tokenErrorListner.onErrorResponse(new VolleyError(e));
            }

            // Cleared after success or handled failure, so the next call starts a new refresh.
            future = null;
        }


    }


    public void setApiRequestCallBack(NetworkRequestCallBack apiRequestCallBack) {
        this.apiRequestCallBack = apiRequestCallBack;
    }

    private IdentityRequest.IdentityRequestBuilder<IdentityCredential> addParams(IdentityRequest.IdentityRequestBuilder<IdentityCredential> identityRequestBuilder) {

        // Client credentials are used only when allowed and the stored refresh token is blank
        // (null, empty or whitespace). Allowed with refresh token "" gives client_credentials;
        // allowed with "abc" gives refresh_token plus refresh_token=abc.
        if (isClientCredentialAllowed && StringUtils.isBlank(mIdentityCredentialStore.get().getRefreshToken())) {
            identityRequestBuilder.addGrantTypeParam(IdentityRequest.CLIENT_CREDENTIAL_GRANT_TYPE);
        } else {
            identityRequestBuilder.addGrantTypeParam(IdentityRequest.REFRESH_TOKEN_GRANT_TYPE);
            identityRequestBuilder.addParam("refresh_token", mIdentityCredentialStore.get().getRefreshToken());
        }

        return identityRequestBuilder;
    }
}
