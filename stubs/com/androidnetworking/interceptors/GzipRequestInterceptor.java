package com.androidnetworking.interceptors;

// Stand-in for Fast Android Networking's GzipRequestInterceptor: gzips request bodies.

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

public class GzipRequestInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request original = chain.request();
        if (original.body() == null || original.header("Content-Encoding") != null) return chain.proceed(original);
        final RequestBody body = original.body();
        RequestBody gzipped = new RequestBody() {
            public MediaType contentType() { return body.contentType(); }
            public long contentLength() { return -1; }
            public void writeTo(BufferedSink sink) throws IOException {
                BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                body.writeTo(gzipSink);
                gzipSink.close();
            }
        };
        return chain.proceed(original.newBuilder().header("Content-Encoding", "gzip").method(original.method(), gzipped).build());
    }
}
