/*
 * Wraps an IdentityRequest as an uncached Volley request. Volley calls the header and body getters
 * when it sends, then parseNetworkResponse on its network thread, then deliverResponse with the
 * parsed value.
 */
package me.welretor.api.network.auth;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

/**
 * The Volley request that sends an IdentityRequest: its method, url, form parameters or body, and
 * the Basic authorization header of its ServiceInfo.
 */
public class IdentityTokenRequester<V> extends Request<V> {

    private final IdentityRequest<V> mIdentityRequest;

    public IdentityTokenRequester(IdentityRequest<V> identityRequest) {
        // Volley's third constructor argument is the error listener, so the same responseListener
        // object gets both the errors and, through deliverResponse, the results.
        super(identityRequest.method, identityRequest.url, identityRequest.responseListener);
        mIdentityRequest = identityRequest;
        setShouldCache(false);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mIdentityRequest.mServiceInfo.getAuthorizationHeader();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mIdentityRequest.params;
    }

    @Override
    public String getBodyContentType() {
        // With a body set, it is sent as JSON and the form params are not used. Without one,
        // Volley form-encodes getParams(), and sends no body when those are null or empty.
        return mIdentityRequest.body != null ? "application/json; charset=utf-8" : super.getBodyContentType();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return mIdentityRequest.body != null ? mIdentityRequest.body : super.getBody();
    }

    @Override
    protected Response<V> parseNetworkResponse(NetworkResponse response) {
        try {
            // Any exception from the parser, a missing field included, becomes a ParseError for
            // the error listener.
            return Response.success(mIdentityRequest.mIdentityParser.parse(response.data),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(V response) {
        mIdentityRequest.responseListener.onResponse(response);
    }
}
