/*
 * Sends fire-and-forget HTTP GET requests through the AndroidNetworking library. One variant adds
 * a viewing time as a query parameter, and the other requests a URL as given. Each request carries
 * a caller-supplied User-Agent header and high priority. Both methods attach the same two
 * listeners: one logs timing and byte counts, and the other logs the response or error. Nothing is
 * returned to the caller and no state is kept between calls, so the outcome shows up only in debug
 * logs.
 */
package com.elvivia.tva.sdk;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.elvivia.tva.utils.DebugLog;

import okhttp3.Response;

public class TimeSpentReporter {

    /**
     * Log tag shared by every listener in both methods.
     */
    public static final String logTag = "d";

    /**
     * The time is sent as its decimal string, so a time of 42 becomes timeSpentViewing=42 appended
     * to the URL's existing query.
     */
    public void reportTimeSpent(String url, int time, String agent){

        AndroidNetworking.get(url).setTag("AdViewActivity")

                .addQueryParameter("timeSpentViewing", String.valueOf(time))

                .addHeaders("User-Agent", agent)

                .setPriority(Priority.HIGH)

                .build().setAnalyticsListener(new AnalyticsListener() {
            // Runs once the request finishes and reports the duration, the bytes in each
            // direction, and whether the body was served from cache.
            @Override
            public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                DebugLog.debug(logTag, " timeTakenInMillis : " + timeTakenInMillis);
                DebugLog.debug(logTag, " bytesSent : " + bytesSent);
                DebugLog.debug(logTag, " bytesReceived : " + bytesReceived);
                DebugLog.debug(logTag, " isFromCache : " + isFromCache);
            }
        }).getAsOkHttpResponse(new OkHttpResponseListener() {
            @Override
            public void onError(ANError anError) {

                // handle error
                try {
                    // A nonzero error code means the server replied with an error status, so its
                    // code and body are logged. A zero code means no server reply was received, so
                    // only the error detail is logged.
                    if (anError != null && anError.getErrorCode() != 0) {
                        // received ErrorBody and ErrorCode

                        DebugLog.debug(logTag, "onError errorCode : " + anError.getErrorCode());
                        DebugLog.debug(logTag, "onError errorBody : " + anError.getErrorBody());
                        DebugLog.debug(logTag, "onError errorDetail : " + anError.getErrorDetail());


                    } else {
                        DebugLog.debug(logTag, "onError errorDetail : " + anError.getErrorDetail());
                    }
                }
                catch (Exception e){

                }
            }

            @Override
            public void onResponse(Response response) {
                // OkHttp's Response toString shows the protocol, status code, message and URL, not
                // the body.
                if (response != null) {
                    DebugLog.debug(logTag, response.toString());
                }
            }
        });

    }



    /**
     * Builds the same request as reportTimeSpent but adds no query parameter, so the URL is
     * requested exactly as passed in.
     */
    public void reportUrl(String url, String agent){
        AndroidNetworking.get(url)
                .setTag("AdViewActivity").setPriority(Priority.HIGH).addHeaders("User-Agent", agent)
                .build().setAnalyticsListener(new AnalyticsListener(){
            @Override
            public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                DebugLog.debug(logTag, " timeTakenInMillis : " + timeTakenInMillis);
                DebugLog.debug(logTag, " bytesSent : " + bytesSent);
                DebugLog.debug(logTag, " bytesReceived : " + bytesReceived);
                DebugLog.debug(logTag, " isFromCache : " + isFromCache);
            }
        }) .getAsOkHttpResponse(new OkHttpResponseListener() {
            @Override
            public void onError(ANError anError) {

                // handle error
                try {
                    // Splits the error the same way as in reportTimeSpent: server errors get code
                    // and body logged, others only detail.
                    if (anError != null && anError.getErrorCode() != 0) {
                        // received ErrorBody and ErrorCode

                        DebugLog.debug(logTag, "onError errorCode : " + anError.getErrorCode());
                        DebugLog.debug(logTag, "onError errorBody : " + anError.getErrorBody());
                        DebugLog.debug(logTag, "onError errorDetail : " + anError.getErrorDetail());


                    } else {
                        DebugLog.debug(logTag, "onError errorDetail : " + anError.getErrorDetail());
                    }
                }
                catch (Exception e){

                }
            }

            @Override
            public void onResponse(Response response) {

                // A successful reply is only logged here; nothing is parsed or returned.
                if (response != null) {
                    DebugLog.debug(logTag, response.toString());
                }
            }
        });
    }
}
