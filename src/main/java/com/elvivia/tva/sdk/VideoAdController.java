/*
 * Drives an ad placement from setup to display. The constructor registers the instance on the
 * event bus, stores the context weakly and, given an Application context, sets up networking and
 * obtains the advertising ID. Once both the ID and a placement ID are present, loadAds either
 * posts a placement request or reuses a parent response cached in preferences for up to 30
 * minutes. AdDataService reports back through the AdResponseListener methods here, which cache the
 * child VAST document and choose a layout by creative type. displayAds then renders into the ad
 * view or opens a full screen or discover activity, while bus events and AdCallback report status.
 */
package com.elvivia.tva.sdk;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import com.androidnetworking.AndroidNetworking;
import com.danikula.videocache.HttpProxyCacheServer;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.elvivia.tva.activities.DiscoverActivity;
import com.elvivia.tva.activities.FullScreenVideoActivity;
import com.elvivia.tva.callbacks.AdResponseListener;
import com.elvivia.tva.callbacks.IdCallback;
import com.elvivia.tva.utils.AdvertisingIdClient;
import com.elvivia.tva.utils.AppPreferences;
import com.elvivia.tva.utils.DebugLog;
import com.elvivia.tva.utils.DeviceUtils;
import com.elvivia.tva.utils.NetworkUtils;
import com.elvivia.tva.entities.ParentPlacementRequest;
import com.elvivia.tva.entities.ParentPlacementResponse;
import com.elvivia.tva.entities.Response;
import com.elvivia.tva.entities.StatusEvent;
import com.elvivia.tva.vast.VAST;
import com.elvivia.tva.vast.VASTParser;
import com.elvivia.tva.vast.VideoData;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import okhttp3.OkHttpClient;

/**
 * Implements three callback interfaces, so one instance receives ad server results, the
 * advertising ID and ad view messages. Placement, responses and VAST data live in instance fields,
 * so an instance handles one placement at a time.
 */
public class VideoAdController implements AdResponseListener, IdCallback<String>, AdView.MessageCallback {
    /**
     * Host listener for every message and status. Most paths check it for null, and destroy sets
     * it to null, after which those messages are dropped.
     */
    public AdCallback callback;


    /**
     * Static, so each new controller replaces the context used by every instance and by the shared
     * proxy cache. It is held weakly, so the controller does not keep the context alive.
     */
    private static WeakReference<Context> contextRef;
    /**
     * Built lazily by getProxyCache from the current contextRef and shared by all instances.
     * destroy clears this reference only when an ad view is attached.
     */
    private static HttpProxyCacheServer proxyCache;
    /**
     * Static flag written by setAdsEnabled and cleared by destroy, so it is shared across all
     * controllers.
     */
    public static boolean adsEnabled;
    public static final String TAG = "c";
    private IdFetchTask idTask;
    /**
     * Starts true and turns false only when a required input is missing and no callback exists to
     * report it to. In that state startAds only logs an error.
     */
    private Boolean initialized = true;
    /**
     * Advertising ID, taken from preferences at construction or delivered later by IdFetchTask.
     * startAds starts a load only once this is non-empty.
     */
    private String gaid;
    private ArrayList<VideoData> videoDataList;

    /**
     * Parsed child VAST from the latest load. displayAds uses it for the full screen path when no
     * ad view is attached.
     */
    private VAST vast;
    private String placementId;
    private String packageName;
    /**
     * Latest placement response. Its creative type selects the layout, and its ad unit URLs are
     * pinged around display.
     */
    private ParentPlacementResponse parentResponse;
    /**
     * Static, set in onVastResponse from the parent response, so it holds the value of whichever
     * controller rendered last.
     */
    public static String searchImage;
    /**
     * May stay null. It is sent as is in placement requests, and displayAds converts null to false
     * for DiscoverActivity.
     */
    private Boolean dynamicPlacement;
    private AdDataService requester;

    private AppPreferences prefs;

    private AdView adView;

    /**
     * Stops displayAds from posting a second placement request. In this class it is cleared only
     * by onConnectionError, and only for a connection error message.
     */
    private Boolean requestSent = false;


    /**
     * @param context  Application Context
     * @param listener Callback for SDK messages and ads details.
     */
    public VideoAdController(Context context, AdCallback listener) {
        // Any exception during setup is only printed, which can leave fields such as prefs or
        // requester null for later calls.
        try {

            BusProvider.getBus().register(this);
            contextRef = new WeakReference<>(context);
            callback = listener;
            // Only an Application context passes this check. Any other context gets a message, or
            // marks the controller uninitialized when no listener was given, and skips networking,
            // preferences and the ID lookup.
            if (context != null && context instanceof Application) {
                initNetworking();
                prefs = new AppPreferences(context);
                requester = new AdDataService(this);
                // A stored advertising ID skips the background lookup. Otherwise IdFetchTask later
                // calls onGaidReceived, which starts loadAds if the placement ID has been set by
                // then.
                if (prefs.getGaId() == null || prefs.getGaId().isEmpty()) {
                    idTask = new VideoAdController.IdFetchTask(this, context, this);
                    idTask.execute();
                } else {

                    gaid = prefs.getGaId();
                }
            } else {
                if (callback != null)
                    callback.onMessage("Application context required.");
                else
                    initialized = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Creates the cache on first call and returns the same object afterwards. It reads contextRef,
     * so a controller must have been constructed first.
     */
    public static HttpProxyCacheServer getProxyCache() {
        if (proxyCache == null) {
            proxyCache = buildProxyCache();
            return proxyCache;
        } else {
            return proxyCache;
        }
    }

    @SuppressLint("HardwareIds")
    private String fetchAdId(Context context) {
        String advertisingId;
        try {

            advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context).getAdvertisingId();
            prefs.setGaId(AdvertisingIdClient.getAdvertisingIdInfo(context).getAdvertisingId());


        } catch (Exception e) {
            advertisingId = null;
            e.printStackTrace();
        }

        return advertisingId;
    }

    /**
     * Requires both a connection and a fast connection. The list travels as a Serializable extra
     * together with the current orientation. FLAG_ACTIVITY_NEW_TASK is set because the stored
     * context is an Application rather than an Activity, and Android requires that flag to start
     * an activity from a non-Activity context.
     */
    private void launchFullScreen(ArrayList<VideoData> videoDataList) {
        if (NetworkUtils.isConnected(contextRef.get()) && NetworkUtils.isConnectionFast(contextRef.get())) {
            int orientation = contextRef.get().getResources().getConfiguration().orientation;
            Intent intent = new Intent(contextRef.get(), FullScreenVideoActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putSerializable("VIDEO_AD_DATA", videoDataList);
            bundle.putInt("com.elvivia.vastad.discover" + ".orientation", orientation);

            intent.putExtras(bundle);
            contextRef.get().startActivity(intent);

        } else {
            if (callback != null) {
                callback.onMessage("Poor or limited internet connectivity, check network connection");
            }
        }
    }

    /**
     * Configures AndroidNetworking with gzip request compression and 60 second connect and read
     * timeouts. It reads contextRef, so the constructor assigns that first.
     */
    private void initNetworking() {

        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .addInterceptor(new com.androidnetworking.interceptors.GzipRequestInterceptor())
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();
        AndroidNetworking.initialize(contextRef.get(), okHttpClient);
    }


    /**
     * Places cached video files in the directory DeviceUtils picks for the current context.
     */
    private static HttpProxyCacheServer buildProxyCache() {
        return new HttpProxyCacheServer.Builder(contextRef.get())
                .cacheDirectory(DeviceUtils.getVideoCacheDir(contextRef.get()))
                .build();
    }

    /**
     * Prepares ads for the placement without showing them. If the network is missing or slow, it
     * does nothing and sends no message.
     */
    private void loadAds() {
        try {
            if (NetworkUtils.isConnected(contextRef.get()) && NetworkUtils.isConnectionFast(contextRef.get())) {
                long prefTimeStamp = prefs.getTimestamp(placementId);
                // Whole minutes since the cached parent response was stored, using integer
                // division. Stored at 1000 s and now 2860 s gives 1860 / 60 = 31, past the 30
                // minute limit. Now 2859 s gives 30, which still counts as fresh.
                long min = ((System.currentTimeMillis() / 1000) - prefTimeStamp) / 60;
                String parentRes = prefs.getString(placementId);
                DebugLog.debug(TAG, "cachedTimeStamp: " + prefTimeStamp + "   min: " + min);
                // A fresh cached parent response skips the ad server. If the child VAST document
                // is also cached, it is parsed and its status reported. Otherwise only the VAST
                // request is made.
                if (min <= 30 && parentRes != null && !parentRes.isEmpty()) {
                    String childRes = prefs.getChildRes(placementId);
                    parentResponse = new Gson().fromJson(parentRes, Response.class).getParentPlacementResponse();
                    if (childRes == null || childRes.isEmpty()) {
                        // Backslashes are stripped from the VAST URL before the request. The true
                        // flag matches the preload postRequest call below.
                        requester.requestVast(parentResponse.getChildPlacementList().getOne().getVast().replace("\\", ""), true, System.getProperty("http.agent"));
                    } else {
                        vast = VASTParser.createVastFromString(childRes);

                        if (vast != null && vast.getAds().size() > 0) {
                            callback.onStatusForPlacement(true, placementId);
                        } else {
                            // A cached VAST with no ads is blanked, so the next load requests it
                            // again instead of failing the same way.
                            prefs.putChildRes(placementId, "");
                            callback.onStatusForPlacement(false, placementId);
                            callback.onMessage("internal error -> Sorry we are unable to show ads");
                            if (adView != null)
                                adView.setErrorMessage("Sorry we are unable to show ads");
                        }

                    }


                } else {
                    // No fresh cache exists. The placement request is built from the placement,
                    // the Android and advertising IDs and the package name, with all five sub IDs
                    // sent empty, and posted as JSON.
                    ParentPlacementRequest requestParam = new ParentPlacementRequest();
                    requestParam.setPlacementId(placementId);
                    requestParam.setAndroidId(DeviceUtils.getAndroidId(contextRef.get()));


                    requestParam.setGaid(prefs.getGaId());

                    requestParam.setDynamicPlacement(dynamicPlacement);
                    requestParam.setPackageName(packageName);
                    requestParam.setRequestSource("SDK");
                    requestParam.setSubid1("");
                    requestParam.setSubid2("");
                    requestParam.setSubid3("");
                    requestParam.setSubid4("");
                    requestParam.setSubid5("");

                    Gson gson = new Gson();
                    String requestParams = gson.toJson(requestParam);
                    DebugLog.debug("requestParams", requestParams);

                    requester.postRequest(NetworkUtils.adServerUrl(contextRef.get()), requestParams, true, System.getProperty("http.agent"));
                    // onStatus(true) means the request was sent, not that ads are ready. Readiness
                    // arrives later through onStatusForPlacement.
                    callback.onStatus(true);
                }
            }
        } catch (Exception e) {
            // Every failure above ends here with an error to the ad view and the host. That
            // includes a cached parent response that lacks child placement data.
            e.printStackTrace();
            if (adView != null)
                adView.setErrorMessage("Sorry we are unable to show ads");
            if (callback != null)

                callback.onMessage("internal error -> Sorry we are unable to show ads");
        }

    }


    /**
     * Sets a new TLS context as the process-wide default socket factory for HttpsURLConnection. It
     * runs at the start of every ID fetch, before the advertising ID lookup.
     */
    private static void installDefaultSslContext() {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // Default trust managers verify the server certificate chain
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Caches the full response JSON and a timestamp in seconds under the placement ID; loadAds and
     * displayAds check these against the 30 minute window. It then requests the child VAST with
     * the preload flag. A null or unsuccessful response only produces a message.
     */
    @Override
    public void onParentResponse(Response response) {
        if (response != null && response.getSuccess()) {
            try {
                Gson gson = new Gson();
                String jsonInString = gson.toJson(response);
                DebugLog.debug(TAG, "pre load parent response :" + jsonInString);
                prefs.putString(placementId, jsonInString);
                long seconds = System.currentTimeMillis() / 1000;
                prefs.putTimestamp(placementId, seconds);
                parentResponse = response.getParentPlacementResponse();
                requester.requestVast(parentResponse.getChildPlacementList().getOne().getVast().replace("\\", ""), true, System.getProperty("http.agent"));


            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (callback != null)
                callback.onMessage("internal error -> Sorry! We are unable to show ads");
        }
    }

    /**
     * Converts a VAST into video data and shows it in the layout named by the creative type.
     * Branches that cannot show return early, and so does the catch. The parent ad unit URL at the
     * end is pinged only when neither happened, including when the VAST is null.
     */
    @Override
    public void onVastResponse(VAST vast) {
        DebugLog.debug(TAG, "vast child response " + parentResponse.getCreativeType());
        if (vast != null) {

            try {
                searchImage = parentResponse.getSearchImage();
                videoDataList = VASTParser.fillVideoDataFromVast(vast);

                if (videoDataList != null) {
                    // Creative type strings must match exactly, including case. An unknown type
                    // shows nothing but still reaches the final ping.
                    switch (parentResponse.getCreativeType()) {
                        case "Video Full Screen":
                            // Full screen needs no ad view, only the callback. The activity is
                            // launched with the list, and the child ad unit URL is pinged.
                            if (parentResponse != null && callback != null) {
                                if (videoDataList.size() > 0) {
                                    launchFullScreen(videoDataList);
                                    callback.onDisplayState(true);
                                    requester.pingUrl(parentResponse.getChildPlacementList().getOne().getAdUnitURL(), System.getProperty("http.agent"));

                                } else {
                                    callback.onStatusForPlacement(false, placementId);
                                    callback.onMessage("no ads available");
                                    return;
                                }
                            } else {
                                if (callback != null) {
                                    callback.onStatusForPlacement(false, placementId);
                                    callback.onMessage("null layout passed");

                                }
                                return;
                            }

                            break;
                        // Layouts that draw into the ad view need one attached. Without it the
                        // placement is reported as failed and the final ping is skipped.
                        case "Video Carousal":
                            if (adView != null && callback != null) {
                                adView.setAdViewLayout(AdView.AdViewLayout.CAROUSEL);
                                adView.loadAds(videoDataList, this);
                                callback.onDisplayState(true);
                                adView.setAdUnitUrl(parentResponse.getChildPlacementList().getOne().getAdUnitURL());
                            } else {
                                if (callback != null) {
                                    callback.onStatusForPlacement(false, placementId);
                                    callback.onMessage("null layout passed");

                                }
                                return;
                            }
                            break;
                        case "Video Discover Wall":
                            if (adView != null && callback != null) {
                                adView.setAdViewLayout(AdView.AdViewLayout.DISCOVER_WALL);
                                adView.loadAds(videoDataList, this);
                                callback.onDisplayState(true);
                                adView.setAdUnitUrl(parentResponse.getChildPlacementList().getOne().getAdUnitURL());
                            } else {
                                if (callback != null) {
                                    callback.onStatusForPlacement(false, placementId);
                                    callback.onMessage("null layout passed");

                                }
                                return;
                            }
                            break;
                        case "Video In Feed":
                            if (adView != null && callback != null) {
                                ViewGroup.LayoutParams adViewParams = adView.getLayoutParams();
                                // The view must be at least 100 dp tall and 150 dp wide, or
                                // MATCH_PARENT in that dimension. WRAP_CONTENT is a negative
                                // constant that is neither MATCH_PARENT nor above the pixel
                                // minimum, so a wrap-sized view is resized.
                                if ((adViewParams.height == ViewGroup.LayoutParams.MATCH_PARENT || adViewParams.height >= DeviceUtils.dpToPx(100, contextRef.get())) && (adViewParams.width == ViewGroup.LayoutParams.MATCH_PARENT || adViewParams.width >= DeviceUtils.dpToPx(150, contextRef.get()))) {
                                    adView.setAdUnitUrl(parentResponse.getChildPlacementList().getOne().getAdUnitURL());
                                    adView.setAdViewLayout(AdView.AdViewLayout.VIDEO_FEED);
                                    adView.loadAds(videoDataList, this);
                                    callback.onDisplayState(true);
                                } else {
                                    // Smaller views are given the 100 by 150 dp minimum through
                                    // setLayoutParams, which changes the host's layout before the
                                    // ads load.
                                    adViewParams.height = DeviceUtils.dpToPx(100, contextRef.get());
                                    adViewParams.width = DeviceUtils.dpToPx(150, contextRef.get());
                                    adView.setLayoutParams(adViewParams);
                                    adView.setAdViewLayout(AdView.AdViewLayout.VIDEO_FEED);
                                    adView.loadAds(videoDataList, this);
                                    callback.onDisplayState(true);
                                    adView.setAdUnitUrl(parentResponse.getChildPlacementList().getOne().getAdUnitURL());

                                }
                            } else {
                                if (callback != null) {
                                    callback.onStatusForPlacement(false, placementId);
                                    callback.onMessage("null layout passed");

                                }
                                return;
                            }
                            break;
                        // Same rule as the other view layouts: Content Feed needs an attached ad
                        // view, or the placement is reported as failed.
                        case "Content Feed":
                            if (adView != null && callback != null) {
                                adView.setAdViewLayout(AdView.AdViewLayout.CONTENT_FEED);
                                adView.loadAds(videoDataList, this);
                                callback.onDisplayState(true);
                                adView.setAdUnitUrl(parentResponse.getChildPlacementList().getOne().getAdUnitURL());
                            } else {
                                if (callback != null) {
                                    callback.onStatusForPlacement(false, placementId);
                                    callback.onMessage("null layout passed");

                                }
                                return;
                            }
                            break;
                    }
                } else {
                    // A null list shows an error in the ad view, then still falls through to the
                    // final parent URL ping.
                    DebugLog.debug(TAG, "vast data null");
                    if (adView != null)
                        adView.setErrorMessage("No ads available");
                }


            } catch (Exception e) {
                // Any failure passes the exception message to the host and returns before the
                // final ping.
                e.printStackTrace();
                if (callback != null)
                    callback.onMessage(e.getMessage());
                if (adView != null)
                    adView.setErrorMessage("No ads available");
                return;

            }
        }
        // Runs after a display attempt, or when the VAST was null.
        if (parentResponse != null) {
            DebugLog.debug(TAG, "firing adUnitUrl child :" + parentResponse.getAduniturl());
            requester.pingUrl(parentResponse.getAduniturl(), System.getProperty("http.agent"));
        }

    }

    /**
     * Sent with every placement request; it may be left null.
     */
    public void setDynamicPlacement(Boolean dynamic) {
        this.dynamicPlacement = dynamic;
    }

    @Override
    public void onGaidReceived(String gaid) {
        try {
            DebugLog.debug(TAG, "gaidCallback :" + gaid);
            this.gaid = gaid;
            if (placementId == null || placementId.isEmpty()) {
                if (callback != null)
                    callback.onMessage("Valid Placement ID required");

                else
                    initialized = false;
            } else {
                loadAds();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onGaidError(Throwable t) {
        DebugLog.debug(TAG, "gaidCallback:error :" + t.getMessage());

    }

    /**
     * Entry point once the placement ID is set. A missing placement returns with a message when a
     * callback exists; otherwise the controller is marked uninitialized. Ads load only when the
     * advertising ID is known. If the ID is still being fetched, onGaidReceived starts the load
     * instead.
     */
    public void startAds() {
        if (placementId == null || placementId.isEmpty()) {
            if (callback != null) {
                callback.onMessage("Valid Placement ID required");
                return;
            } else
                initialized = false;

        }
        if (initialized) {
            callback.onMessageForPlacement("initialization success", placementId);

            // Either a connection or a fast connection satisfies this check. loadAds then requires
            // both and stays silent otherwise.
            if (NetworkUtils.isConnected(contextRef.get()) || NetworkUtils.isConnectionFast(contextRef.get())) {
                if (gaid != null && !gaid.isEmpty()) {
                    loadAds();
                }
            } else {
                if (callback != null)
                    callback.onMessage("Poor or limited internet connectivity, check network connection");
                if (adView != null)
                    adView.showConnectionError();
            }
        } else {
            DebugLog.error(TAG, "Error in setup sdk");
        }
    }


    @Override
    public void handleParentResponse(Response response) {
        if (response != null) {


            try {
                Gson gson = new Gson();
                String jsonInString = gson.toJson(response);
                DebugLog.debug(TAG, jsonInString);
                parentResponse = response.getParentPlacementResponse();
                if (parentResponse == null) {
                    callback.onStatus(false);
                    callback.onDisplayState(false);
                    callback.onMessage("no ads found");
                    if (adView != null)
                        adView.setErrorMessage("No ads available");

                    return;
                }

                // Reusing the child VAST stored by onVastLoaded avoids a second VAST download when
                // displaying after a preload.
                String childRes = prefs.getChildRes(placementId);
                if (childRes != null && !childRes.isEmpty()) {
                    try {
                        onVastResponse(VASTParser.createVastFromString(childRes));
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onStatusForPlacement(false, placementId);
                        onConnectionError(e.getMessage());
                    }
                } else {
                    requester.requestVast(parentResponse.getChildPlacementList().getOne().getVast().replace("\\", ""), false, System.getProperty("http.agent"));
                }
                // Full screen is left out here because its URLs are pinged when the activity is
                // launched.
                if (parentResponse != null && !parentResponse.getCreativeType().equalsIgnoreCase("Video Full Screen")) {
                    DebugLog.debug(TAG, "firing render url: " + parentResponse.getAduniturl());
                    requester.sendRenderRequest(parentResponse.getAduniturl(), "0", System.getProperty("http.agent"));
                }


            } catch (Exception e) {
                e.printStackTrace();
            }


        }

    }

    /**
     * @param enable key to enable video caching.
     */
    public void setAdsEnabled(Boolean enable) {
        adsEnabled = enable;
        prefs.setVideoCaching(enable);
    }

    @Override
    public void onVastLoaded(String vastDoc) {
        if (vastDoc != null) {
            try {
                prefs.putChildRes(placementId, vastDoc);
                vast = VASTParser.createVastFromString(vastDoc);
                VASTParser.fillVideoDataFromVast(vast);
                if (vast != null && vast.getAds().size() > 0) {

                    callback.onStatusForPlacement(true, placementId);
                } else {
                    prefs.putChildRes(placementId, "");
                    callback.onStatusForPlacement(false, placementId);
                    callback.onMessage("internal error -> Sorry we are unable to show ads");
                    if (adView != null)
                        adView.setErrorMessage("No Ads available.");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Shows the ads: with an ad view set, requests or reuses the placement response for it;
     * without one, opens the full screen video or the discover screen.
     */
    public void displayAds() {
        try {
            if (adView != null) {
                if (NetworkUtils.isConnected(contextRef.get()) && NetworkUtils.isConnectionFast(contextRef.get())) {
                    adView.showLoading();
                    // Same 30 minute window as loadAds, using whole minutes since the stored
                    // timestamp.
                    long prefTimeStamp = prefs.getTimestamp(placementId);
                    long min = ((System.currentTimeMillis() / 1000) - prefTimeStamp) / 60;
                    String parentRes = prefs.getString(placementId);

                    // If an earlier call's request is still pending, nothing new is sent and only
                    // a message is produced.
                    if (!requestSent) {
                        // A stale or missing cache posts a new placement request with the false
                        // flag and marks it pending. A fresh cache goes straight to
                        // handleParentResponse with no server call.
                        if (parentRes == null || parentRes.isEmpty() || min > 30) {

                            ParentPlacementRequest requestParam = new ParentPlacementRequest();
                            requestParam.setPlacementId(placementId);
                            requestParam.setAndroidId(DeviceUtils.getAndroidId(contextRef.get()));


                            requestParam.setGaid(prefs.getGaId());

                            requestParam.setDynamicPlacement(dynamicPlacement);
                            requestParam.setPackageName(packageName);
                            requestParam.setRequestSource("SDK");
                            requestParam.setSubid1("");
                            requestParam.setSubid2("");
                            requestParam.setSubid3("");
                            requestParam.setSubid4("");
                            requestParam.setSubid5("");

                            Gson gson = new Gson();
                            String requestParams = gson.toJson(requestParam);
                            DebugLog.debug("requestParams", requestParams);

                            requester.postRequest(NetworkUtils.adServerUrl(contextRef.get()), requestParams, false, System.getProperty("http.agent"));
                            requestSent = true;
                            callback.onStatus(true);
                        } else {
                            handleParentResponse(new Gson().fromJson(parentRes, Response.class));

                        }

                    } else {
                        callback.onMessage("adview layout passed in display ads method is null.");
                    }
                } else {
                    if (callback != null)
                        callback.onMessage("Poor or limited in ternet connectivity, check network connection");
                    if (adView != null)
                        adView.showConnectionError();
                }


            } else {

                if (NetworkUtils.isConnected(contextRef.get()) && NetworkUtils.isConnectionFast(contextRef.get())) {
                    // With no ad view, full screen uses the vast stored by loadAds or
                    // onVastLoaded, so one of those must have run first. Both the parent and child
                    // ad unit URLs are pinged.
                    if (parentResponse != null && parentResponse.getCreativeType().equalsIgnoreCase("Video Full Screen")) {
                        if (vast != null) {
                            videoDataList = VASTParser.fillVideoDataFromVast(vast);
                            if (videoDataList != null && videoDataList.size() > 0) {
                                launchFullScreen(videoDataList);
                                callback.onDisplayState(true);
                                requester.pingUrl(parentResponse.getAduniturl(), System.getProperty("http.agent"));
                                requester.pingUrl(parentResponse.getChildPlacementList().getOne().getAdUnitURL(), System.getProperty("http.agent"));
                            } else {
                                if (adView != null)
                                    adView.setErrorMessage("No Ads available.");
                                callback.onStatusForPlacement(false, placementId);
                                callback.onMessage("no ads available");

                            }
                        } else {
                            if (adView != null)
                                adView.setErrorMessage("No Ads available.");
                            callback.onStatusForPlacement(false, placementId);
                            callback.onMessage("No ads available");
                        }

                    } else {
                        // Every other creative type opens DiscoverActivity with the placement
                        // details. Boolean.TRUE.equals turns a null dynamicPlacement into false.
                        Intent intent = new Intent(contextRef.get(), DiscoverActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("placementId", placementId);
                        bundle.putString("packageName", packageName);
                        bundle.putBoolean("dynamicPlacement", Boolean.TRUE.equals(dynamicPlacement));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(bundle);
                        contextRef.get().startActivity(intent);

                    }
                } else {
                    if (callback != null)
                        callback.onMessage("Poor or limited internet connectivity, check network connection");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null)
                callback.onMessage("internal error -> Sorry! We are unable to show ads");
        }
    }

    @Override
    public void onConnectionError(String message) {
        try {
            if (message != null && message.equalsIgnoreCase("connectionError")) {
                DebugLog.error(TAG, message);
                requestSent = false;
                if (callback != null) {

                    callback.onMessage("No internet connectivity, check network connection");
                }
                if (adView != null) {
                    adView.showConnectionError();
                }
            } else {
                if (callback != null) {

                    callback.onMessage("something went wrong.");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {

                callback.onMessage("something went wrong.");
            }
        }


    }

    /**
     * Clear ads and data related to current ads.
     */
    public void destroy() {

        // The shared proxy cache reference is cleared only together with an attached view.
        // adsEnabled is static, so clearing it affects every instance.
        if (adView != null) {
            adView.removeAllViews();
            adView = null;
            proxyCache = null;

        }
        adsEnabled = false;

        try {

            // Clears the device cache, unregisters from the bus, resets it and drops the callback.
            // After this, bus events no longer reach this instance and its messages go nowhere.
            DeviceUtils.clearCache(contextRef.get());
            BusProvider.getBus().unregister(this);
            BusProvider.resetBus();
            callback = null;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onMessage(String message) {
        if (callback != null)
            callback.onMessage(message);
    }

    /**
     * Fetches the advertising ID on a worker thread and delivers the result on the main thread
     * through onPostExecute, as AsyncTask does.
     */
    private static class IdFetchTask extends AsyncTask<Void, String, String> {
        // Weak references let the controller and the context be garbage-collected

        private WeakReference<VideoAdController> controllerRef;
        private WeakReference<Context> contextRef;
        private IdCallback<String> listener;

        public IdFetchTask(VideoAdController controller, Context context, IdCallback<String> idcallback) {
            this.controllerRef = new WeakReference<VideoAdController>(controller);
            this.contextRef = new WeakReference<Context>(context);

            this.listener = idcallback;

        }

        @Override
        protected String doInBackground(Void... voids) {
            VideoAdController controller = this.controllerRef.get();
            // Runs before every lookup, even when the controller is gone.
            installDefaultSslContext();
            if (controller != null) {

                return controller.fetchAdId(contextRef.get());
            }
            // The controller is no longer available
            return "";
        }

        @Override
        protected void onPostExecute(String id) {
            super.onPostExecute(id);
            try {
                // A null ID, which fetchAdId returns on failure, goes to onGaidError, which only
                // logs.
                if (id != null) {
                    DebugLog.debug(TAG, id);
                    listener.onGaidReceived(id);
                } else {

                    listener.onGaidError(new NullPointerException("no id found"));
                    DebugLog.debug(TAG, id);

                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * @param placementId Placement ID used to configured ads.
     */
    public void setPlacementId(String placementId) {
        // Not validated here; startAds and onGaidReceived check for null or empty. It is also the
        // key for every cached response and timestamp in preferences.
        this.placementId = placementId;
    }

    /**
     * @param packageName package name configured in dashboard.
     */
    public void setPackageName(String packageName) {
        // Null or empty input keeps the previous value and only reports a message.
        if (packageName != null && !packageName.isEmpty())
            this.packageName = packageName;
        else {
            if (callback != null)
                callback.onMessage("Package name required in setPackageName() method.");

        }
    }

    @Subscribe
    public void onError(String error) {
        Log.d(TAG, "onError: " + error);
        if (callback != null)
            callback.onMessage(error);

    }


    /** FullScreenVideoActivity posts true when the user closes the ad. */
    @Subscribe
    public void onClosed(Boolean closed) {
        // The Boolean value is not checked, so any Boolean posted on the bus triggers onDismissed.
        if (callback != null)
            callback.onDismissed();
    }

    @Subscribe
    public void onEventResult(StatusEvent statusEvent) {
        Log.d(TAG, "onEventResult: " + statusEvent.getEvent().name());
        Log.d(TAG, "EventStatus: " + Boolean.toString(statusEvent.isStatus()));

        switch (statusEvent.getEvent()) {

            case SUCCESS:
                if (callback != null)
                    callback.onMessageForPlacement("success", placementId);
                return;
            case RENDERED:
                if (callback != null)
                    callback.onStatusForPlacement(statusEvent.isStatus(), placementId);
                return;
            case RENDERING:
                if (callback != null)
                    callback.onStatus(statusEvent.isStatus());
                return;
            case DISPLAYED:
                if (callback != null)
                    callback.onDisplayState(statusEvent.isStatus());
                return;
        }


    }

    /**
     * AdCallback interface used for accessing all ads related messages, status and callbacks.
     */
    public interface AdCallback {
        /**
         * @param status true/false when send the server request return success or not
         */
        void onStatus(Boolean status);

        /**
         * rendered and display event message
         *
         * @param status state of the request success, and display success
         */
        void onStatusForPlacement(Boolean status, String placementId);


        /**
         * status/errors.
         *
         * @param message describe stage of request processing.
         */
        void onMessage(String message);


        /**
         * status/errors.
         *
         * @param message describe stage of request processing.
         */
        void onMessageForPlacement(String message, String placementId);


        /**
         * @param status true/false video displayState
         */
        void onDisplayState(Boolean status);

        /**
         * the user closed the full screen video
         */
        void onDismissed();

    }
}
