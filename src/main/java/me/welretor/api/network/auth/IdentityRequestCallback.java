/*
 * Joins Volley's success and error listeners for identity requests and forwards results to a
 * wrapped listener, which IdentityTokenRefresher passes in as a RequestFuture. On an error whose
 * body names a rejected grant, it cancels that future, deletes the stored credentials, reports a
 * ResponseException to the NetworkRequestCallBack and then hands the listener a null result. Other
 * errors go to the listener only if it also listens for errors. With the no-argument constructor
 * all three collaborators are null, so a success is dropped and an error is only logged.
 */
package me.welretor.api.network.auth;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonSyntaxException;

import java.util.Map;
import java.util.concurrent.Future;

import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.image.Utils;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

public class IdentityRequestCallback<T> implements Response.ErrorListener, Response.Listener<T> {

    private static final String TAG = LogUtils.getTag(IdentityRequestCallback.class);
    /**
     * The three fields are all optional, and every use checks them for null first.
     */
    private NetworkRequestCallBack mNetworkRequestCallBack;
    private Response.Listener<T> futureListener;
    private IdentityCredentialStore mIdentityCredentialStore;

    public IdentityRequestCallback() {

    }

    public IdentityRequestCallback(Response.Listener<T> futureListener, IdentityCredentialStore identityCredentialStore, NetworkRequestCallBack networkRequestCallBack) {
        this.futureListener = futureListener;
        mIdentityCredentialStore = identityCredentialStore;
        mNetworkRequestCallBack = networkRequestCallBack;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

        // Only an "invalid_grant" or "invalid_request" error body triggers cleanup; every other
        // error, including timeouts with no network response, is logged and fails the waiting
        // future.
        if (isInvalidRefreshTokenResponse(volleyError)) {
            if (futureListener instanceof Future) {
                ((Future) futureListener).cancel(true);
            }
            if (mIdentityCredentialStore != null) {
                mIdentityCredentialStore.delete();
            }

            if (mNetworkRequestCallBack != null) {
                // The NetworkRequestCallBack is told before the future's listener is woken, so its
                // handling starts before the blocked caller resumes.
                mNetworkRequestCallBack.onErrorResponse(new ResponseException("Error", 2325));
            }

            if (futureListener != null) {
                // Deliver a null result so the waiting caller wakes up; it treats null as a failure.
                futureListener.onResponse(null);
            }

        } else {
            DDLog.d(TAG, "Something is wrong with how we did this " + volleyError.getMessage());
            // A RequestFuture is both listener kinds, so it completes with this error and its get
            // throws ExecutionException.
            if (futureListener instanceof Response.ErrorListener) {
                ((Response.ErrorListener) futureListener).onErrorResponse(volleyError);
            }
        }
    }

    @Override
    public void onResponse(T t) {
        // Success passes straight through, with no change to the stored credentials here; the
        // caller stores them.
        if (futureListener != null) {
            futureListener.onResponse(t);
        }
    }

    /*
    * Whether the server rejected the token call with an "invalid_grant" or "invalid_request" error.
    * */
    private boolean isInvalidRefreshTokenResponse(VolleyError volleyError) {
        boolean invalidRefreshToken = false;

        // A timeout or lost connection has no network response, so the result stays false and the
        // body is never parsed.
        if (volleyError.networkResponse != null) {
              try {
                  // The body is read as a JSON object. {"error":"INVALID_GRANT"} gives true
                  // because case is ignored, while a body without "error" gives null and so false.
                  Map serverErrorMap = Utils.deserializeJsonToMap(volleyError.networkResponse.data);
                  String errorTypeFromServerResponse = (String) serverErrorMap.get("error");
                  invalidRefreshToken = "invalid_grant".equalsIgnoreCase(errorTypeFromServerResponse) || "invalid_request".equalsIgnoreCase(errorTypeFromServerResponse);
              } catch (JsonSyntaxException e) {
                  DDLog.e("Problems parsing Refresh Response for data " + new String(volleyError.networkResponse.data), e);
              }

        }

        return invalidRefreshToken;

    }
}
