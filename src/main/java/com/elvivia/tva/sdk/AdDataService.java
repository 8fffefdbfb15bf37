package com.elvivia.tva.sdk;

import com.androidnetworking.a_2;
import com.androidnetworking.common.Priority;
import com.androidnetworking.e.m;
import com.androidnetworking.e.n;
import com.androidnetworking.e.p;
import com.androidnetworking.error.ANError;
import com.google.gson.reflect.TypeToken;
import com.elvivia.tva.listeners.AdResponseListener;
import com.elvivia.tva.utils.DebugLog;
import com.elvivia.tva.vast.VAST;
import com.elvivia.tva.vast.VASTParser;

import okhttp3.Response;

/**
 * This class acts as a bridge from the Sdk to
 * the ad server it handles network calls and passes responses to responding listeners
 */

public class AdDataService {
    public static final String LOG_TAG = "b";
    /**
     * May be null. Every reporting path checks it, so with no listener the requests still run but
     * report nothing.
     */
    private final AdResponseListener callback;

    public AdDataService(AdResponseListener listener){ this.callback = listener; }

    /**
     * Raw mode passes the body string through; otherwise it is parsed with VASTParser. A parse
     * failure, or a null returnRaw unboxed inside the try, reaches onError with the exception's
     * message.
     */
    public void requestVast(String vastUrl, final Boolean returnRaw, String userAgent) {
        DebugLog.debug(AdDataService.LOG_TAG, "vast url: " + vastUrl);
        a_2.a(vastUrl)
                .a("SdkDataService")
                .b("User-Agent", userAgent)
                .a(Priority.IMMEDIATE)
                .a()
                .a(new com.androidnetworking.e.a() {
                    @Override
                    public void a(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                        DebugLog.debug(AdDataService.LOG_TAG, " timeTakenInMillis : " + timeTakenInMillis);
                        DebugLog.debug(AdDataService.LOG_TAG, " bytesSent : " + bytesSent);
                        DebugLog.debug(AdDataService.LOG_TAG, " bytesReceived : " + bytesReceived);
                        DebugLog.debug(AdDataService.LOG_TAG, " isFromCache : " + isFromCache);
                    }
                }).a(new p() {
            @Override
            public void a(String s) {
                try{
                    if(callback != null) {
                        if(returnRaw){
                            callback.onRawString(s);
                        } else {
                            VAST vast = VASTParser.createVastFromString(s);
                            callback.onVast(vast);
                        }
                        // Logged only after the listener returns normally.
                        DebugLog.debug(LOG_TAG,s);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    if(callback != null) {
                        callback.onError(e.getMessage());
                    }
                }
            }

            @Override
            public void a(ANError error) {
                try{
                    if (callback != null){
                        // onError runs before logging. If the listener throws, the logging is
                        // skipped and the exception is swallowed.
                        callback.onError(error.getErrorDetail());
                        if (error.getErrorCode() != 0) {
                            // received error from server
                            // error.getErrorCode() - the error code from server
                            // error.getErrorBody() - the error body from server
                            // error.getErrorDetail() - just an error detail
                            DebugLog.debug(LOG_TAG, "onError errorCode : " + error.getErrorCode());
                            DebugLog.debug(LOG_TAG, "onError errorBody : " + error.getErrorBody());
                            DebugLog.debug(LOG_TAG, "onError errorDetail : " + error.getErrorDetail());
                        } else {
                            DebugLog.debug(LOG_TAG, "onError errorDetail : " + error.getErrorDetail());
                        }
                    }
                }
                catch (Exception e){}
            }
        });
    }



    /**
     * The outcome is only logged; the listener is never called.
     */
    public void pingUrl(String url, String userAgent){
        a_2.a(url)
                .a("SdkDataService")
                .a(Priority.HIGH)
                .b("User-Agent", userAgent)
                .a()
                .a(new com.androidnetworking.e.a() {
            @Override
            public void a(long timeTakenInMillis, long bytesSent,
                                           long bytesReceived, boolean isFromCache) {
                DebugLog.debug(LOG_TAG, " timeTakenInMillis : " + timeTakenInMillis);
                DebugLog.debug(LOG_TAG, " bytesSent : " + bytesSent);
                DebugLog.debug(LOG_TAG, " bytesReceived : " + bytesReceived);
                DebugLog.debug(LOG_TAG, " isFromCache : " + isFromCache);
            }
        }).a(new m() {
            @Override
            public void a(Response response) {
                DebugLog.debug(LOG_TAG, response.toString());
            }
            @Override
            public void a(ANError anError) {
                if (anError.getErrorCode() != 0) {
                    // received error from server
                    // error.getErrorCode() - the error code from server
                    // error.getErrorBody() - the error body from server
                    // error.getErrorDetail() - just an error detail
                    DebugLog.debug(LOG_TAG, "onError errorCode : " + anError.getErrorCode());
                    DebugLog.debug(LOG_TAG, "onError errorBody : " + anError.getErrorBody());
                    DebugLog.debug(LOG_TAG, "onError errorDetail : " + anError.getErrorDetail());
                } else {
                    DebugLog.debug(LOG_TAG, "onError errorDetail : " + anError.getErrorDetail());
                }
            }
        });
    }

    /**
     * @param url ad server url
     * @param requestParams request parameters
     * @param returnRaw return raw or parsed response
     * @param userAgent custom user agent header
     */
    public void postRequest(String url, String requestParams, final boolean returnRaw, String userAgent){

        // Both modes receive the same deserialized Response; returnRaw only chooses the listener
        // method. Unlike requestVast, a listener exception is printed and not sent to onError.
        a_2.a(url)
                .a("SdkDataService")
                .b("User-Agent", userAgent)
                .a("requestParams", requestParams)
                .a(Priority.IMMEDIATE)
                .a()
                .a(new com.androidnetworking.e.a() {
                    @Override
                    public void a(long timeTakenInMillis, long bytesSent,
                                                   long bytesReceived, boolean isFromCache) {
                        DebugLog.debug(LOG_TAG, " timeTakenInMillis : " + timeTakenInMillis);
                        DebugLog.debug(LOG_TAG, " bytesSent : " + bytesSent);
                        DebugLog.debug(LOG_TAG, " bytesReceived : " + bytesReceived);
                        DebugLog.debug(LOG_TAG, " isFromCache : " + isFromCache);
                    }
                }).a(new TypeToken<com.elvivia.tva.entities.Response>() { },
                new n<com.elvivia.tva.entities.Response>() {
                    @Override
                    public void a(com.elvivia.tva.entities.Response response) {
                        try {
                            if(callback != null) {
                                if(returnRaw){
                                    callback.onRawResponse(response);
                                }
                                else{
                                    callback.onParsedResponse(response);
                                }
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void a(ANError anError) {
                        try{
                            // Only this handler checks the error for null before reading it.
                            if (anError != null && callback != null){
                                callback.onError(anError.getErrorDetail());
                                if (anError.getErrorCode() != 0) {
                                    // received error from server
                                    // error.getErrorCode() - the error code from server
                                    // error.getErrorBody() - the error body from server
                                    // error.getErrorDetail() - just an error detail
                                    DebugLog.debug(LOG_TAG, "onError errorCode : " + anError.getErrorCode());
                                    DebugLog.debug(LOG_TAG, "onError errorBody : " + anError.getErrorBody());
                                    DebugLog.debug(LOG_TAG, "onError errorDetail : " + anError.getErrorDetail());
                                } else {
                                    DebugLog.debug(LOG_TAG, "onError errorDetail : " + anError.getErrorDetail());
                                }
                            }
                        }
                        catch (Exception e){}
                    }
                });
    }

    /**
     * The outcome is only logged; the listener is never called.
     */
    public void sendRenderRequest(String url, String jsonData, String userAgent){
        a_2.a(url)
                .a("SdkDataService")
                .a("render", jsonData)
                .b("User-Agent", userAgent)
                .a(Priority.HIGH)
                .a()
                .a(new com.androidnetworking.e.a() {
                    @Override
                    public void a(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                        DebugLog.debug(LOG_TAG, " timeTakenInMillis : " + timeTakenInMillis);
                        DebugLog.debug(LOG_TAG, " bytesSent : " + bytesSent);
                        DebugLog.debug(LOG_TAG, " bytesReceived : " + bytesReceived);
                        DebugLog.debug(LOG_TAG, " isFromCache : " + isFromCache);
                    }
                })
                .a(new m() {
                    @Override
                    public void a(Response response) {
                        DebugLog.debug(LOG_TAG, response.toString());
                    }

                    @Override
                    public void a(ANError anError) {
                        if (anError.getErrorCode() != 0) {
                            // received error from server
                            // error.getErrorCode() - the error code from server
                            // error.getErrorBody() - the error body from server
                            // error.getErrorDetail() - just an error detail
                            DebugLog.debug(LOG_TAG, "onError errorCode : " + anError.getErrorCode());
                            DebugLog.debug(LOG_TAG, "onError errorBody : " + anError.getErrorBody());
                            DebugLog.debug(LOG_TAG, "onError errorDetail : " + anError.getErrorDetail());
                        } else {
                            DebugLog.debug(LOG_TAG, "onError errorDetail : " + anError.getErrorDetail());
                        }
                    }
                });
    }

}
