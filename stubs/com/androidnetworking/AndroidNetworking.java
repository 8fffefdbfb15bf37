package com.androidnetworking;

// Stand-in for Fast Android Networking (com.amitshekhar.android:android-networking, not served on
// Maven Central): only the GET requests this project makes, handed on to OkHttp 3.

import android.content.Context;

import okhttp3.OkHttpClient;

public class AndroidNetworking {
    static OkHttpClient client = new OkHttpClient();

    /**
     * The context is ignored here, unlike the library, which uses it.
     */
    public static void initialize(Context context, OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }
}
