/*
 * Describes one call to the identity token endpoint. The nested builder gathers form parameters,
 * URL, optional raw body, HTTP method (POST unless changed), parser and callback, and
 * createIdentityRequest copies them into final public fields. execute wraps the request in an
 * IdentityTokenRequester and adds it to one shared, lazily created Volley queue. The overload that
 * takes a RequestFuture links the future to the queued request. The params field holds the
 * builder's own map rather than a copy, so later addParam calls on the same builder still change a
 * request already created.
 */
package me.welretor.api.network.auth;

import android.support.annotation.StringDef;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

import me.welretor.WelreTorApplication;
import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.util.DDLog;

/**
 * V is the result type that mIdentityParser produces and responseListener receives.
 */
public class IdentityRequest<V> {

    /**
     * Values sent as "grant_type"; the builder's GrantType annotation lets lint limit
     * addGrantTypeParam to these five.
     */
    public static final String MAGIC_LINK_GRANT_TYPE = "magic_link";
    public static final String PASSWORD_GRANT_TYPE = "password";
    public static final String REFRESH_TOKEN_GRANT_TYPE = "refresh_token";
    public static final String CLIENT_CREDENTIAL_GRANT_TYPE = "client_credentials";
    public static final String AUTHORIZATION_CODE_GRANT_TYPE = "authorization_code";

    public final Map<String, String> params;
    public final String url;
    public final IdentityRequestCallback<V> responseListener;
    public final ServiceInfo mServiceInfo;
    public final byte[] body;
    public final IdentityParser<V> mIdentityParser;
    public final int method;

    /**
     * Only the builder calls this, so every field is set exactly once from the builder's current
     * values.
     */
    private IdentityRequest(IdentityRequestBuilder<V> builder) {
        params = builder.params;
        url = builder.url;
        responseListener = builder.identityRequestCallback;
        mServiceInfo = builder.serviceInfo;
        body = builder.body;
        mIdentityParser = builder.identityParser;
        method = builder.method;
    }

    /**
     * One Volley queue, and so one set of dispatcher threads, serves every identity request.
     */
    private static RequestQueue sRequestQueue;

    public Request<V> execute() {

        RequestQueue queue;
        // The lock on the class makes the null check and the creation one step, so two threads
        // calling execute at the same time still share a single queue.
        synchronized (IdentityRequest.class) {
            if (sRequestQueue == null) {
                sRequestQueue = Volley.newRequestQueue(WelreTorApplication.getInstance());
            }
            queue = sRequestQueue;
        }
        IdentityTokenRequester<V> identityTokenRequester = new IdentityTokenRequester<>(this);
        // The wrapper takes this request as its source, and add returns it so the caller can
        // cancel it or link it to a future.
        return queue.add(identityTokenRequester);
    }

    /**
     * setRequest runs after the request is queued, so a later cancel on the future cancels the
     * request too. The future only gets a result if it is also the listener inside
     * responseListener, as in IdentityTokenRefresher.
     */
    public void execute(RequestFuture<V> requestFuture) {

        Request<V> request = execute();
        requestFuture.setRequest(request);
    }

    public static class IdentityRequestBuilder<V> {

        private static final String CHARSET_NAME = "utf-8";


        @Retention(RetentionPolicy.SOURCE)
        @StringDef(value = {MAGIC_LINK_GRANT_TYPE, PASSWORD_GRANT_TYPE, REFRESH_TOKEN_GRANT_TYPE, CLIENT_CREDENTIAL_GRANT_TYPE, AUTHORIZATION_CODE_GRANT_TYPE})
        public @interface GrantType {
        }

        /**
         * Keys are unique, so a later put replaces an earlier one: addParam("grant_type", x) after
         * addGrantTypeParam replaces the grant type.
         */
        private Map<String, String> params = new HashMap<>();

        private String url;

        private IdentityRequestCallback<V> identityRequestCallback;

        private ServiceInfo serviceInfo;

        /**
         * Null until setBody succeeds.
         */
        private byte[] body = null;

        private IdentityParser<V> identityParser;

        private int method = Request.Method.POST;

        public IdentityRequestBuilder() {
        }

        public IdentityRequestBuilder<V> addGrantTypeParam(@GrantType String grantType) {
            params.put("grant_type", grantType);
            return this;
        }

        public IdentityRequestBuilder<V> addParam(String key, String value) {
            params.put(key, value);
            return this;
        }

        public IdentityRequestBuilder<V> setServiceInfo(ServiceInfo serviceInfo) {
            this.serviceInfo = serviceInfo;
            return this;
        }

        /**
         * If the encoding fails, the error is logged, body keeps its earlier value and the builder
         * is still returned. A null argument throws NullPointerException from getBytes.
         */
        public IdentityRequestBuilder<V> setBody(String body) {
            try {
                this.body = body.getBytes(CHARSET_NAME);
            } catch (UnsupportedEncodingException e) {
                DDLog.e(DDLog.DEFAULT_TAG, "Unsupported Encoding while trying to get the bytes of " + body);
            }

            return this;

        }

        public IdentityRequestBuilder<V> setUrl(String url) {
            this.url = url;
            return this;
        }

        public IdentityRequestBuilder<V> setIdentityParser(IdentityParser<V> identityParser) {
            this.identityParser = identityParser;
            return this;
        }

        public IdentityRequestBuilder<V> setIdentityRequestCallback(IdentityRequestCallback<V> identityRequestCallback) {
            this.identityRequestCallback = identityRequestCallback;
            return this;
        }

        public IdentityRequestBuilder<V> setMethod(int method) {
            this.method = method;
            return this;
        }

        /**
         * Nothing is checked here, so url, parser and callback may still be null.
         */
        public IdentityRequest<V> createIdentityRequest() {

            return new IdentityRequest<>(this);
        }
    }

}
