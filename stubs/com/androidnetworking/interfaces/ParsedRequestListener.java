package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

// Stand-in for Fast Android Networking's ParsedRequestListener.
public interface ParsedRequestListener<T> {
    void onResponse(T response);

    void onError(ANError anError);
}
