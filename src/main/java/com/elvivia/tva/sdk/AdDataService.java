/*
 * Sends the SDK's HTTP GET requests to the ad server through the AndroidNetworking client and
 * hands the results to the one AdResponseListener given at construction. requestVast and
 * postRequest are the two fetches whose results reach the listener. The first returns the body as
 * text, either untouched or parsed into a VAST object. The second deserializes the body into the
 * SDK's Response entity. Both report failures through onConnectionError. pingUrl and
 * sendRenderRequest are fire-and-forget calls whose responses and errors are only written to the
 * debug log. Each request runs asynchronously, so results reach the listener later, in whatever
 * order the server answers.
 */
package com.elvivia.tva.sdk;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.common.Priority;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.error.ANError;
import com.google.gson.reflect.TypeToken;
import com.elvivia.tva.callbacks.AdResponseListener;
import com.elvivia.tva.utils.DebugLog;
import com.elvivia.tva.vast.VAST;
import com.elvivia.tva.vast.VASTParser;

import okhttp3.Response;

/**
 * This class acts as a bridge from the Sdk to
 * the ad server it handles network calls and passes responses to responding listeners
 */

public class AdDataService {
    /**
     * Tag passed to DebugLog by every log call in this class.
     */
    public static final String LOG_TAG = "b";
    /**
     * Receiver of results and connection errors for requestVast and postRequest, and may be null.
     * When it is null those two methods drop their outcome, while pingUrl and sendRenderRequest
     * never use it.
     */
    private final AdResponseListener callback;

    public AdDataService(AdResponseListener listener){ this.callback = listener; }

    /**
     * Fetches a VAST document and delivers it as text or as a parsed VAST object, depending on
     * returnRaw. returnRaw is a boxed Boolean that is unboxed inside the response handler, so a
     * null there throws inside the try and is reported through onConnectionError.
     */
    public void requestVast(String vastUrl, final Boolean returnRaw, String userAgent) {
        DebugLog.debug(AdDataService.LOG_TAG, "vast url: " + vastUrl);
        // The shared tag "SdkDataService" groups every request from this class, which lets the
        // library cancel them together by tag. IMMEDIATE priority ranks ad fetches above the
        // HIGH-priority pings and render requests.
        AndroidNetworking.get(vastUrl)
                .setTag("SdkDataService")
                .addHeaders("User-Agent", userAgent)
                .setPriority(Priority.IMMEDIATE)
                .build()
                .setAnalyticsListener(new AnalyticsListener() {
                    // Used only to log the library's timing and size figures; it has no effect on
                    // what the listener receives.
                    @Override
                    public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                        DebugLog.debug(AdDataService.LOG_TAG, " timeTakenInMillis : " + timeTakenInMillis);
                        DebugLog.debug(AdDataService.LOG_TAG, " bytesSent : " + bytesSent);
                        DebugLog.debug(AdDataService.LOG_TAG, " bytesReceived : " + bytesReceived);
                        DebugLog.debug(AdDataService.LOG_TAG, " isFromCache : " + isFromCache);
                    }
                }).getAsString(new StringRequestListener() {
            @Override
            public void onResponse(String response) {
                try{
                    if(callback != null) {
                        if(returnRaw){
                            callback.onVastLoaded(response);
                        } else {
                            // Parsing happens here rather than in the listener. If VASTParser
                            // throws, the catch below reports the exception message through
                            // onConnectionError instead of onVastResponse.
                            VAST vast = VASTParser.createVastFromString(response);
                            callback.onVastResponse(vast);
                        }
                        // The body is logged only after the listener call returns normally; an
                        // exception from parsing or from the listener skips this line.
                        DebugLog.debug(LOG_TAG,response);
                    }
                }
                catch (Exception e) {
                    // Any exception in the branch above, whether from parsing or thrown by the
                    // listener itself, is reported with the exception's message, which can be
                    // null.
                    e.printStackTrace();
                    if(callback != null) {
                        callback.onConnectionError(e.getMessage());
                    }
                }
            }

            @Override
            public void onError(ANError error) {
                try{
                    if (callback != null){
                        // The listener is told first. The logging below only separates errors
                        // carrying a non-zero code from the server from errors with code 0, where
                        // only the detail text is available.
                        callback.onConnectionError(error.getErrorDetail());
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
     * Fires a GET at a tracking URL without telling the listener anything; the response or error
     * is only logged.
     */
    public void pingUrl(String url, String userAgent){
        AndroidNetworking.get(url)
                .setTag("SdkDataService")
                .setPriority(Priority.HIGH)
                .addHeaders("User-Agent", userAgent)
                .build()
                .setAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onReceived(long timeTakenInMillis, long bytesSent,
                                           long bytesReceived, boolean isFromCache) {
                DebugLog.debug(LOG_TAG, " timeTakenInMillis : " + timeTakenInMillis);
                DebugLog.debug(LOG_TAG, " bytesSent : " + bytesSent);
                DebugLog.debug(LOG_TAG, " bytesReceived : " + bytesReceived);
                DebugLog.debug(LOG_TAG, " isFromCache : " + isFromCache);
            }
        }).getAsOkHttpResponse(new OkHttpResponseListener() {
            @Override
            public void onResponse(Response response) {
                // Only the OkHttp Response's toString is logged; the body is not read here.
                DebugLog.debug(LOG_TAG, response.toString());
            }
            @Override
            public void onError(ANError anError) {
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

        // The request is a GET, and requestParams is appended as a single query parameter named
        // requestParams.
        AndroidNetworking.get(url)
                .setTag("SdkDataService")
                .addHeaders("User-Agent", userAgent)
                .addQueryParameter("requestParams", requestParams)
                .setPriority(Priority.IMMEDIATE)
                .build()
                .setAnalyticsListener(new AnalyticsListener() {
                    @Override
                    public void onReceived(long timeTakenInMillis, long bytesSent,
                                                   long bytesReceived, boolean isFromCache) {
                        DebugLog.debug(LOG_TAG, " timeTakenInMillis : " + timeTakenInMillis);
                        DebugLog.debug(LOG_TAG, " bytesSent : " + bytesSent);
                        DebugLog.debug(LOG_TAG, " bytesReceived : " + bytesReceived);
                        DebugLog.debug(LOG_TAG, " isFromCache : " + isFromCache);
                    }
                }).getAsParsed(new TypeToken<com.elvivia.tva.entities.Response>() { },
                new ParsedRequestListener<com.elvivia.tva.entities.Response>() {
                    // The library has already deserialized the body into
                    // com.elvivia.tva.entities.Response, using the anonymous TypeToken subclass
                    // above, which keeps the generic type available at runtime. This handler only
                    // routes the object.
                    @Override
                    public void onResponse(com.elvivia.tva.entities.Response response) {
                        try {
                            if(callback != null) {
                                // Both branches receive the same parsed object. With returnRaw
                                // true it goes to onParentResponse unprocessed; with false,
                                // handleParentResponse lets the listener process it.
                                if(returnRaw){
                                    callback.onParentResponse(response);
                                }
                                else{
                                    callback.handleParentResponse(response);
                                }
                            }
                        }
                        catch (Exception e) {
                            // Unlike requestVast, an exception thrown by the listener here is only
                            // printed and is not reported as a connection error.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        try{
                            // Only this error handler checks anError for null. With a null
                            // listener the error is neither reported nor logged.
                            if (anError != null && callback != null){
                                callback.onConnectionError(anError.getErrorDetail());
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
     * Reports a render event by sending jsonData as the render query parameter of a GET. As with
     * pingUrl, the outcome is only logged.
     */
    public void sendRenderRequest(String url, String jsonData, String userAgent){
        AndroidNetworking.get(url)
                .setTag("SdkDataService")
                .addQueryParameter("render", jsonData)
                .addHeaders("User-Agent", userAgent)
                .setPriority(Priority.HIGH)
                .build()
                .setAnalyticsListener(new AnalyticsListener() {
                    @Override
                    public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                        DebugLog.debug(LOG_TAG, " timeTakenInMillis : " + timeTakenInMillis);
                        DebugLog.debug(LOG_TAG, " bytesSent : " + bytesSent);
                        DebugLog.debug(LOG_TAG, " bytesReceived : " + bytesReceived);
                        DebugLog.debug(LOG_TAG, " isFromCache : " + isFromCache);
                    }
                })
                .getAsOkHttpResponse(new OkHttpResponseListener() {
                    @Override
                    public void onResponse(Response response) {
                        DebugLog.debug(LOG_TAG, response.toString());
                    }

                    @Override
                    public void onError(ANError anError) {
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
