/*
 * Runs HTTP requests through one shared OkHttp client, built either from a bare URL or from a
 * prepared Request. execute blocks and returns the response, while call queues the request and
 * reports through a callback. The nested Builder adds headers before building a Request for those
 * methods.
 */
package me.welretor.network;

import java.io.IOException;

import me.welretor.util.DDLog;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkUtils {

    protected OkHttpClient client = new OkHttpClient();

    public Response execute(String url) {
        Request request = new Request.Builder().url(url).build();
        return execute(request);
    }

    /**
     * Blocks the calling thread; an IOException is logged with the URL and null is returned, so
     * callers must check for null.
     */
    public Response execute(Request request) {
        Response response = null;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            DDLog.e("Problems calling " + request.url().toString(), e);
        }
        return response;
    }

    public void close(Response response) {
        // A null response from a failed execute is ignored; otherwise only the body is closed.
        if (response != null) {
            response.body().close();
        }
    }

    public void call(String url, Callback callback) {
        Request request = new Request.Builder().url(url).build();
        call(request, callback);
    }

    public void call(Request request, Callback callback) {
        // Returns at once; OkHttp runs the call and invokes the callback on its own worker thread.
        client.newCall(request).enqueue(callback);
    }

    public static class Builder {
        Request.Builder builder = new Request.Builder();

        public static Builder create(String url) {
            return new Builder().url(url);
        }

        public Builder url(String url) {
            builder.url(url);

            return this;
        }

        public Builder addHeader(String name, String value) {
            builder.addHeader(name, value);

            return this;
        }

        public Request build() {
            return builder.build();
        }
    }
}
