/*
 * Runs sign-in for a SignInBaseActivity. authenticate sends an IdentityRequest to the identity URL
 * of the app's ServiceInfo and parses the reply body as UTF-8 JSON. On success it stores the
 * access and refresh tokens in IdentityCredentialStore, then hands the parsed GlobalUser to
 * handleAuthSuccess. Failures are turned into a ResponseException by toResponseException and
 * passed to handleAuthError. saveGlobalUser reads the access token back from the store, so it
 * depends on a successful authenticate having run first.
 */
package me.welretor.ui.onboarding;

import com.android.volley.VolleyError;

import java.nio.charset.StandardCharsets;

import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.network.auth.IdentityCredential;
import me.welretor.api.network.auth.IdentityCredentialStore;
import me.welretor.api.network.auth.IdentityParser;
import me.welretor.api.network.auth.IdentityRequest;
import me.welretor.api.network.auth.IdentityRequestCallback;
import me.welretor.api.services.ResponseException;
import me.welretor.image.Utils;
import me.welretor.model.GlobalUser;
import me.welretor.util.DDLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs a user in at the identity service's /access/tokens: the password grant, or the magic-link
 * grant when there is no password. The tokens are stored and the user goes to handleAuthSuccess;
 * an error body {"error", "code", "message"} goes to handleAuthError.
 */
public class AuthenticationHandler {

    /**
     * Appended to serviceInfo.getIdentityUrl() to form the request URL.
     */
    private static final String ACCESS_TOKEN_URL = "/access/tokens";

    private final SignInBaseActivity mActivity;
    /**
     * Holds the tokens written in onResponse and read back in saveGlobalUser.
     */
    private final IdentityCredentialStore mIdentityCredentialStore;

    public AuthenticationHandler(SignInBaseActivity activity) {
        mActivity = activity;
        mIdentityCredentialStore = new IdentityCredentialStore(activity);
    }

    public void authenticate(String username, String password) {
        ServiceInfo serviceInfo = WelreTorApplication.getInstance().getServiceInfo();
        IdentityRequest.IdentityRequestBuilder<JSONObject> builder = new IdentityRequest.IdentityRequestBuilder<JSONObject>()
                .addParam("username", username);
        // A null password selects the magic-link grant and sends no password parameter; an empty
        // string still uses the password grant.
        if (password == null) {
            builder.addGrantTypeParam(IdentityRequest.MAGIC_LINK_GRANT_TYPE);
        } else {
            builder.addGrantTypeParam(IdentityRequest.PASSWORD_GRANT_TYPE).addParam("password", password);
        }
        builder.setServiceInfo(serviceInfo)
                .setUrl(serviceInfo.getIdentityUrl() + ACCESS_TOKEN_URL)
                .setIdentityParser(new IdentityParser<JSONObject>() {
                    @Override
                    public JSONObject parse(byte[] body) throws JSONException {
                        return new JSONObject(new String(body, StandardCharsets.UTF_8));
                    }
                })
                .setIdentityRequestCallback(new IdentityRequestCallback<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The null default stores null for a missing token, not an empty string.
                        mIdentityCredentialStore.update(new IdentityCredential(response.optString("access_token", null),
                                response.optString("refresh_token", null)));
                        // A reply without "user" parses "{}", which gives a GlobalUser with
                        // default fields instead of null.
                        GlobalUser user = Utils.createGsonParser().fromJson(response.optString("user", "{}"), GlobalUser.class);
                        mActivity.handleAuthSuccess(user);
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The VolleyError is converted here, so the activity only ever sees a
                        // ResponseException.
                        mActivity.handleAuthError(toResponseException(volleyError));
                    }
                })
                .createIdentityRequest()
                .execute();
    }

    /**
     * Stores the signed-in user, whose username StateManager then gives.
     */
    public void saveGlobalUser(GlobalUser globalUser) {
        // Uses the access token stored by the latest successful authenticate.
        StateManager.setLoggedIn(mActivity, globalUser, mIdentityCredentialStore.get().getAccessToken());
        StateManager.keepUsername(mActivity, globalUser.getUsername());
    }

    private static ResponseException toResponseException(VolleyError volleyError) {
        if (volleyError.networkResponse != null) {
            try {
                // The error body is decoded as UTF-8 JSON, the same way as a success body.
                JSONObject error = new JSONObject(new String(volleyError.networkResponse.data, StandardCharsets.UTF_8));
                // The message falls back to "error", then to an empty string, and a missing code
                // gives 0. Example: {"error":"invalid_grant","code":401} gives
                // ResponseException("invalid_grant", 401).
                return new ResponseException(error.optString("message", error.optString("error")), error.optInt("code"));
            } catch (JSONException e) {
                // A body that is not JSON is logged and falls through to the generic exception
                // below.
                DDLog.e("Problems parsing the sign-in error", e);
            }
        }
        // Used when there is no response at all, such as a timeout, or when the body cannot be
        // parsed: code 0, with the VolleyError's text as the message.
        return new ResponseException(volleyError.toString(), 0);
    }
}
