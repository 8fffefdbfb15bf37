/*
 * Shows a placement's video ads in an AdView, or hands them to a full-screen activity. onCreate
 * reads the placement id, package name and dynamic-placement flag, and initAds starts a background
 * lookup of the advertising ID. When the ID arrives, loadPlacement either reuses a cached parent
 * response or posts a new request. The child VAST is then fetched, or taken from the cache, and
 * parsed on a worker thread before the ads are laid out by creative type. This activity is the
 * callback for AdDataService, the ID task and the AdView, so parentPlacementResponse,
 * videoDataList and the preferences keyed by placementId are shared across those callbacks, and
 * progress and errors go out on BusProvider's bus.
 */
package com.elvivia.tva.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.elvivia.tva.R;
import com.elvivia.tva.callbacks.AdResponseListener;
import com.elvivia.tva.callbacks.IdCallback;
import com.elvivia.tva.entities.ParentPlacementRequest;
import com.elvivia.tva.entities.ParentPlacementResponse;
import com.elvivia.tva.entities.Response;
import com.elvivia.tva.entities.StatusEvent;
import com.elvivia.tva.sdk.AdDataService;
import com.elvivia.tva.sdk.AdView;
import com.elvivia.tva.sdk.BusProvider;
import com.elvivia.tva.utils.AdvertisingIdClient;
import com.elvivia.tva.utils.AppPreferences;
import com.elvivia.tva.utils.DebugLog;
import com.elvivia.tva.utils.DeviceUtils;
import com.elvivia.tva.utils.NetworkUtils;
import com.elvivia.tva.vast.VAST;
import com.elvivia.tva.vast.VASTParser;
import com.elvivia.tva.vast.VideoData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DiscoverActivity extends AppCompatActivity implements AdResponseListener, IdCallback<String>, AdView.MessageCallback {
    public static final String LOG_TAG = "DiscoverActivity";
    static float scale = 1.0F;
    private AppPreferences preferences;
    private ImageView backArrow;
    private LinearLayout toolbarLayout;
    private AdView adView;
    private AdDataService adDataService;
    private Context context;
    private Boolean enabled = true;
    /**
     * Kept so onDestroy can cancel a lookup that is still pending.
     */
    private DeviceIdLoadTask deviceIdLoadTask;
    /**
     * Written on the worker thread in onVastResponse and read back on the UI thread in the
     * runnable it posts.
     */
    private ArrayList<VideoData> videoDataList;
    /**
     * Set by onParentResponse or handleParentResponse. The VAST layout switch and the ad-unit
     * pings read it afterwards.
     */
    private ParentPlacementResponse parentPlacementResponse;
    private boolean dynamicPlacement;
    private String placementId;
    private String packageName;

    /**
     * Holds the activity and context only weakly, so a pending lookup does not keep a finished
     * activity alive. The result is delivered on the main thread to the IdCallback.
     */
    private static class DeviceIdLoadTask extends AsyncTask<Void, Void, String> {
        private WeakReference<DiscoverActivity> activityRef;
        private WeakReference<Context> contextRef;
        private IdCallback<String> callback;

        public DeviceIdLoadTask(DiscoverActivity activity, Context context, IdCallback<String> callback) {
            activityRef = new WeakReference<>(activity);
            contextRef = new WeakReference<>(context);
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... voids) {
            DiscoverActivity activity = activityRef.get();
            if (activity != null) {
                return activity.fetchAdId(contextRef.get());
            }
            return "";
        }

        @Override
        protected void onPostExecute(String id) {
            super.onPostExecute(id);
            try {
                if (id != null) {
                    DebugLog.debug(DiscoverActivity.LOG_TAG, id);
                    callback.onGaidReceived(id);
                } else {
                    callback.onGaidError(new NullPointerException("no id found"));
                    DebugLog.debug(DiscoverActivity.LOG_TAG, id);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint({"HardwareIds"})
    private String fetchAdId(Context context) {
        try {
            String adId = AdvertisingIdClient.getAdvertisingIdInfo(context).getAdvertisingId();
            this.preferences.setGaId(AdvertisingIdClient.getAdvertisingIdInfo(context).getAdvertisingId());
            return adId;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Shows the loading state first so the screen is not blank during the ID lookup. Preferences
     * and AdDataService are created before the task executes because the task's path uses both. If
     * setup fails, loading is replaced by an error message.
     */
    private void initAds() {
        this.context = getApplicationContext();
        this.toolbarLayout = findViewById(R.id.toolbarLayout);
        this.backArrow = findViewById(R.id.iv_back_arrow);
        this.adView = findViewById(R.id.adViewLayout);
        this.adView.showLoading();
        this.backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DiscoverActivity.this.finish();
            }
        });
        try {
            this.preferences = new AppPreferences(this.context);
            this.adDataService = new AdDataService(this);
            this.deviceIdLoadTask = new DeviceIdLoadTask(this, this.context, this);
            this.deviceIdLoadTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
            if (this.adView != null) {
                this.adView.hideLoading();
                this.adView.setErrorMessage("Unable to show ads");
            }
        }
    }

    /**
     * Works only on a connected and fast network; otherwise it just posts a connectivity message
     * and leaves this screen open. On success it pings the first child's ad unit URL and passes
     * the video list, the orientation and fixed bounds (0, 0, 100, 100) to AdViewActivity.
     */
    private void launchFullScreenAd(ArrayList<VideoData> videoDataList) {
        if (NetworkUtils.isConnected(this.context) && NetworkUtils.isConnectionFast(this.context)) {
            this.adDataService.pingUrl(this.parentPlacementResponse.getChildPlacementList().getOne().getAdUnitURL(), System.getProperty("http.agent"));
            int orientation = this.context.getResources().getConfiguration().orientation;
            Intent intent = new Intent(this.context, AdViewActivity.class);
            // The intent is started from the application context, and Android requires
            // FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putSerializable("VIDEO_AD_DATA", videoDataList);
            bundle.putInt("com.elvivia.vastad.discover.orientation", orientation);
            bundle.putInt("com.elvivia.vastad.discover.left", 0);
            bundle.putInt("com.elvivia.vastad.discover.top", 0);
            bundle.putInt("com.elvivia.vastad.discover.width", 100);
            bundle.putInt("com.elvivia.vastad.discover.height", 100);
            intent.putExtras(bundle);
            this.context.startActivity(intent);
            // Turning off the transition and finishing makes the full-screen ad replace this
            // screen, so back does not return here.
            overridePendingTransition(0, 0);
            finish();
            return;
        }
        BusProvider.getBus().post("Poor or limited internet connectivity, check network connection");
    }

    /**
     * Runs once the GAID has been received. It either replays the cached parent JSON through
     * handleParentResponse or posts a new placement request whose reply comes back through this
     * activity's AdResponseListener methods.
     */
    private void loadPlacement() {
        try {
            if (NetworkUtils.isConnected(this.context) && NetworkUtils.isConnectionFast(this.context)) {
                long timestamp = this.preferences.getTimestamp(this.placementId);
                // The timestamp is stored in seconds by onParentResponse, so this is the age in
                // whole minutes. For example, 1000 s ago gives 16, which uses the cache, while
                // 1900 s ago gives 31, which sends a new request.
                long min = ((System.currentTimeMillis() / 1000) - timestamp) / 60;
                String parentRes = this.preferences.getString(this.placementId);
                // Reuse the cached parent response if it is at most 30 minutes old
                if (min <= 30 && parentRes != null && !parentRes.isEmpty()) {
                    handleParentResponse(new Gson().fromJson(parentRes, Response.class));
                } else {
                    // The stored child ad belongs to the old response; the fresh one names its own.
                    this.preferences.putChildRes(this.placementId, "");
                    Gson gson = new Gson();
                    ParentPlacementRequest requestParam = new ParentPlacementRequest();
                    requestParam.setPlacementId(this.placementId);
                    requestParam.setAndroidId(DeviceUtils.getAndroidId(this.context));
                    // The GAID comes from preferences, where fetchAdId stored it, not from the
                    // callback argument.
                    requestParam.setGaid(this.preferences.getGaId());
                    requestParam.setDynamicPlacement(this.dynamicPlacement);
                    requestParam.setPackageName(this.packageName);
                    requestParam.setRequestSource("SDK");
                    requestParam.setSubid1("");
                    requestParam.setSubid2("");
                    requestParam.setSubid3("");
                    requestParam.setSubid4("");
                    requestParam.setSubid5("");
                    String json = gson.toJson(requestParam);
                    DebugLog.debug("requestParams", json);
                    this.adDataService.postRequest(NetworkUtils.adServerUrl(this.context), json, false, System.getProperty("http.agent"));
                    // Announces that rendering has started while the request is in flight.
                    BusProvider.getBus().post(new StatusEvent(StatusEvent.Events.RENDERING, true));
                }
            } else {
                // Without a usable network, the error is both posted on the bus and shown in the
                // view, and no request is sent.
                BusProvider.getBus().post("Poor or limited internet connectivity, check network connection");
                if (this.adView != null) {
                    this.adView.showConnectionError();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            BusProvider.getBus().post("internal error -> Sorry! We are unable to show ads");
            if (this.adView != null) {
                this.adView.hideLoading();
                this.adView.setErrorMessage("Unable to show ads");
            }
        }
    }

    // The bus delivers on the main thread only: events from the VAST worker go through it.
    private void postOnUiThread(final Object event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BusProvider.getBus().post(event);
            }
        });
    }

    /**
     * Posts to the UI thread so the worker thread in onVastResponse and other callers can use it.
     * It does nothing if the AdView is missing.
     */
    private void showError(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (DiscoverActivity.this.adView != null) {
                    DiscoverActivity.this.adView.hideLoading();
                    DiscoverActivity.this.adView.setErrorMessage(message);
                }
            }
        });
    }

    @Override
    public void onParentResponse(Response response) {
        if (response != null && response.getSuccess()) {
            try {
                String json = new Gson().toJson(response);
                DebugLog.debug(LOG_TAG, "pre load parent response :" + json);
                this.preferences.putTimestamp(this.placementId, System.currentTimeMillis() / 1000);
                this.parentPlacementResponse = response.getParentPlacementResponse();
                this.adDataService.requestVast(this.parentPlacementResponse.getChildPlacementList().getOne().getVast().replace("\\", ""), true, System.getProperty("http.agent"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onVastResponse(final VAST vast) {
        DebugLog.debug(LOG_TAG, "vast child response");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DiscoverActivity.this.videoDataList = VASTParser.fillVideoDataFromVast(vast);
                    if (DiscoverActivity.this.videoDataList != null) {
                        DiscoverActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String creativeType = DiscoverActivity.this.parentPlacementResponse.getCreativeType();
                                switch (creativeType) {
                                    case "Video Carousal":
                                        DiscoverActivity.this.toolbarLayout.setVisibility(View.VISIBLE);
                                        if (DiscoverActivity.this.adView != null) {
                                            DiscoverActivity.this.adView.setAdViewLayout(AdView.AdViewLayout.CAROUSEL);
                                            DiscoverActivity.this.adView.loadAds(DiscoverActivity.this.videoDataList, DiscoverActivity.this);
                                            BusProvider.getBus().post(new StatusEvent(StatusEvent.Events.DISPLAYED, true));
                                            DiscoverActivity.this.adView.setAdUnitUrl(DiscoverActivity.this.parentPlacementResponse.getChildPlacementList().getOne().getAdUnitURL());
                                            // Returning here skips the failure posts below them,
                                            // so those posts run only when the AdView is null.
                                            return;
                                        }
                                        BusProvider.getBus().post(new StatusEvent(StatusEvent.Events.RENDERED, false));
                                        BusProvider.getBus().post("null layout passed");
                                        break;
                                    case "Video Discover Wall":
                                        DiscoverActivity.this.toolbarLayout.setVisibility(View.VISIBLE);
                                        if (DiscoverActivity.this.adView != null) {
                                            DiscoverActivity.this.adView.setAdViewLayout(AdView.AdViewLayout.DISCOVER_WALL);
                                            DiscoverActivity.this.adView.loadAds(DiscoverActivity.this.videoDataList, DiscoverActivity.this);
                                            BusProvider.getBus().post(new StatusEvent(StatusEvent.Events.DISPLAYED, true));
                                            DiscoverActivity.this.adView.setAdUnitUrl(DiscoverActivity.this.parentPlacementResponse.getChildPlacementList().getOne().getAdUnitURL());
                                            return;
                                        }
                                        BusProvider.getBus().post(new StatusEvent(StatusEvent.Events.RENDERED, false));
                                        BusProvider.getBus().post("null layout passed");
                                        break;
                                    case "Video Full Screen":
                                        DiscoverActivity.this.toolbarLayout.setVisibility(View.INVISIBLE);
                                        if (DiscoverActivity.this.parentPlacementResponse == null) {
                                            BusProvider.getBus().post(new StatusEvent(StatusEvent.Events.RENDERED, false));
                                            BusProvider.getBus().post("null layout passed");
                                        } else if (DiscoverActivity.this.videoDataList.size() > 0) {
                                            DiscoverActivity.this.launchFullScreenAd(DiscoverActivity.this.videoDataList);
                                            BusProvider.getBus().post(new StatusEvent(StatusEvent.Events.DISPLAYED, true));
                                        } else {
                                            BusProvider.getBus().post(new StatusEvent(StatusEvent.Events.RENDERED, false));
                                            BusProvider.getBus().post("no ads available");
                                        }
                                        break;
                                    // Any other creative type posts nothing and leaves the view as
                                    // it is.
                                    default:
                                }
                            }
                        });
                        return;
                    }
                    // A null list means parsing gave nothing usable. The failure events go through
                    // postOnUiThread because this is still the worker thread.
                    DebugLog.debug(DiscoverActivity.LOG_TAG, "vast data null");
                    DiscoverActivity.this.showError("No ads available");
                    postOnUiThread(new StatusEvent(StatusEvent.Events.RENDERED, false));
                    postOnUiThread(new StatusEvent(StatusEvent.Events.DISPLAYED, false));
                    postOnUiThread("internal error -> Sorry! We are unable to show ads");
                } catch (Exception e) {
                    e.printStackTrace();
                    postOnUiThread(new StatusEvent(StatusEvent.Events.RENDERED, false));
                    postOnUiThread(new StatusEvent(StatusEvent.Events.DISPLAYED, false));
                    postOnUiThread(e.getMessage());
                    DiscoverActivity.this.showError("No ads available");
                }
            }
        }).start();
        // Runs right after the worker starts, not after parsing finishes, so the parent ad unit
        // URL is pinged whatever the parse outcome.
        if (this.parentPlacementResponse != null) {
            DebugLog.debug(LOG_TAG, "firing adUnitUrl child");
            this.adDataService.pingUrl(this.parentPlacementResponse.getAduniturl(), System.getProperty("http.agent"));
        }
    }

    @Override
    public void onGaidReceived(String gaid) {
        DebugLog.debug(LOG_TAG, "gaidCallback :" + gaid);
        loadPlacement();
    }

    @Override
    public void onGaidError(Throwable t) {
        DebugLog.debug(LOG_TAG, "gaidCallback:error :" + t.getMessage());
        if (this.adView != null) {
            this.adView.hideLoading();
            this.adView.setErrorMessage("Unable to show ads");
        }
    }

    @Override
    public void handleParentResponse(Response response) {
        String json = new Gson().toJson(response);
        DebugLog.debug(LOG_TAG, json);
        this.parentPlacementResponse = response.getParentPlacementResponse();
        if (this.parentPlacementResponse != null) {
            this.preferences.putString(this.placementId, json);
            String childRes = this.preferences.getChildRes(this.placementId);
            if (childRes == null || childRes.isEmpty()) {
                this.adDataService.requestVast(this.parentPlacementResponse.getChildPlacementList().getOne().getVast().replace("\\", ""), false, System.getProperty("http.agent"));
            } else {
                try {
                    onVastResponse(VASTParser.createVastFromString(childRes));
                } catch (Exception e) {
                    e.printStackTrace();
                    BusProvider.getBus().post(new StatusEvent(StatusEvent.Events.RENDERED, false));
                    BusProvider.getBus().post(e.getMessage());
                    // Returns before the render request, so a cached VAST that cannot be parsed is
                    // reported but never rendered.
                    onConnectionError(e.getMessage());
                    return;
                }
            }
            if (this.parentPlacementResponse != null && !this.parentPlacementResponse.getCreativeType().equalsIgnoreCase("Video Full Screen")) {
                this.adDataService.sendRenderRequest(response.getParentPlacementResponse().getAduniturl(), "0", System.getProperty("http.agent"));
                return;
            }
            return;
        }
        // With no parent placement in the response, rendering and display both fail and the view
        // shows "No ads available".
        BusProvider.getBus().post(new StatusEvent(StatusEvent.Events.RENDERING, false));
        BusProvider.getBus().post(new StatusEvent(StatusEvent.Events.DISPLAYED, false));
        BusProvider.getBus().post("no ads found");
        showError("No ads available");
    }

    @Override
    public void onVastLoaded(String vastDoc) {
        this.preferences.putChildRes(this.placementId, vastDoc);
        VAST vast = VASTParser.createVastFromString(vastDoc);
        if (vast == null || vast.getAds().size() <= 0) {
            this.preferences.putChildRes(this.placementId, "");
            BusProvider.getBus().post(new StatusEvent(StatusEvent.Events.RENDERED, false));
            BusProvider.getBus().post("internal error -> Sorry we are unable to show ads");
        }
    }

    @Override
    public void onConnectionError(String message) {
        DebugLog.error(LOG_TAG, message);
        BusProvider.getBus().post("Failed to load ads-internal error");
        showError(message);
    }

    @Override
    public void onMessage(String message) {
        BusProvider.getBus().post(message);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_discover_layout);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.placementId = extras.getString("placementId");
            this.packageName = extras.getString("packageName");
            this.dynamicPlacement = extras.getBoolean("dynamicPlacement");
        }
        initAds();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.deviceIdLoadTask != null) {
            this.deviceIdLoadTask.cancel(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
