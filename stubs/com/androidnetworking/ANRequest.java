package com.androidnetworking;

// Stand-in for Fast Android Networking's ANRequest: runs the GET on OkHttp's threads and hands
// results to the listeners on the main thread, as the library does.

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class ANRequest {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Request request;
    private final String badUrl;
    private AnalyticsListener analyticsListener;

    private ANRequest(GetRequestBuilder b) {
        HttpUrl url = HttpUrl.parse(b.url);
        badUrl = url == null ? b.url : null;
        request = url == null ? null : b.request.url(b.query(url)).get().build();
    }

    public ANRequest setAnalyticsListener(AnalyticsListener listener) {
        analyticsListener = listener;
        return this;
    }

    public void getAsString(final StringRequestListener listener) {
        execute(new Result() {
            public void done(Response r, String body) { listener.onResponse(body); }
            public void fail(ANError e) { listener.onError(e); }
        });
    }

    public void getAsOkHttpResponse(final OkHttpResponseListener listener) {
        execute(new Result() {
            // The listener gets the response only after its body has been read and closed here, so
            // the body cannot be read again; the library hands over the response with its body
            // unread.
            public void done(Response r, String body) { listener.onResponse(r); }
            public void fail(ANError e) { listener.onError(e); }
        });
    }

    public <T> void getAsParsed(final TypeToken<T> type, final ParsedRequestListener<T> listener) {
        execute(new Result() {
            public void done(Response r, String body) {
                T parsed;
                try {
                    parsed = new Gson().fromJson(body, type.getType());
                } catch (Exception e) {
                    listener.onError(new ANError(0, null, "parseError"));
                    return;
                }
                listener.onResponse(parsed);
            }
            public void fail(ANError e) { listener.onError(e); }
        });
    }

    private interface Result {
        void done(Response response, String body);
        void fail(ANError error);
    }

    private void execute(final Result result) {
        if (request == null) {
            post(new Runnable() { public void run() { result.fail(new ANError(0, null, "Invalid URL " + badUrl)); } });
            return;
        }
        final long start = System.currentTimeMillis();
        AndroidNetworking.client.newCall(request).enqueue(new Callback() {
            public void onFailure(Call call, IOException e) {
                post(new Runnable() { public void run() { result.fail(new ANError(0, null, "connectionError")); } });
            }

            public void onResponse(Call call, final Response response) {
                String text;
                try {
                    text = response.body().string();
                } catch (IOException e) {
                    text = null;
                } finally {
                    response.close();
                }
                final String body = text;
                final long taken = System.currentTimeMillis() - start;
                post(new Runnable() {
                    public void run() {
                        // isFromCache is always false here, and bytesReceived counts the
                        // characters of the decoded body; the library reports the received bytes
                        // and whether the response came from the cache.
                        if (analyticsListener != null)
                            analyticsListener.onReceived(taken, 0, body == null ? 0 : body.length(), false);
                        if (body == null) result.fail(new ANError(0, null, "connectionError"));
                        else if (response.code() >= 400) result.fail(new ANError(response.code(), body, "responseFromServerError"));
                        else result.done(response, body);
                    }
                });
            }
        });
    }

    private static void post(Runnable r) {
        MAIN.post(r);
    }

    public static class GetRequestBuilder {
        private final String url;
        private final Request.Builder request = new Request.Builder();
        private final java.util.LinkedHashMap<String, String> params = new java.util.LinkedHashMap<>();

        public GetRequestBuilder(String url) {
            this.url = url;
        }

        public GetRequestBuilder setTag(Object tag) {
            request.tag(tag);
            return this;
        }

        public GetRequestBuilder setPriority(Priority priority) {
            // Every request goes straight to OkHttp's dispatcher, while the library orders its own
            // queue by priority.
            return this;
        }

        public GetRequestBuilder addQueryParameter(String key, String value) {
            params.put(key, value);
            return this;
        }

        public GetRequestBuilder addHeaders(String key, String value) {
            if (key != null && value != null) request.addHeader(key, value);
            return this;
        }

        private HttpUrl query(HttpUrl base) {
            HttpUrl.Builder b = base.newBuilder();
            for (java.util.Map.Entry<String, String> e : params.entrySet()) b.addQueryParameter(e.getKey(), e.getValue());
            return b.build();
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
