package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

// Stand-in for Fast Android Networking's OkHttpResponseListener.
public interface OkHttpResponseListener {
    void onResponse(okhttp3.Response response);

    void onError(ANError anError);
}
