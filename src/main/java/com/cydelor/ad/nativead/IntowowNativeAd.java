/*
 * Wraps one Intowow NativeAd request in the shared BaseNativeAd interface. loadAd() builds the SDK
 * ad with a 10 second timeout and turns its callbacks into listener events, setting adLoaded on
 * success. The text getters and bindViews act only once that flag is set and the ad still exists.
 * createMediaView() returns an empty RelativeLayout that creates the SDK MediaView on its first
 * nonzero width, sizes it to a 1.9 aspect ratio, and rebinds the views saved by the last bindViews
 * call so the media view joins the click targets. destroy() releases the media view before the ad.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.intowow.sdk.Ad;
import com.intowow.sdk.AdError;
import com.intowow.sdk.AdListener;
import com.intowow.sdk.CEAdSize;
import com.intowow.sdk.NativeAd;
import com.intowow.sdk.RequestInfo;
import com.cydelor.R;
import com.cydelor.ad.AdLoadError;
import com.cydelor.ad.util.DebugLog;
import com.cydelor.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * NativeAd of Intowow
 */
public class IntowowNativeAd extends BaseNativeAd {
    /**
     * Holds the loaded ad between loadAd() and destroy(). Every getter needs both this and
     * adLoaded, so after destroy() they all return null.
     */
    private NativeAd nativeAd = null;
    /**
     * Created inside the container returned by createMediaView(), and shared with bindViews(),
     * which adds it to the views registered for interaction once it exists.
     */
    private NativeAd.MediaView mediaView = null;
    /**
     * Set only by onAdLoaded; isAdLoaded() and every getter also require nativeAd to be non-null.
     */
    private boolean adLoaded = false;
    /**
     * Last holder passed to bindViews(), kept so that the MediaView, which is created later, can
     * be registered along with the click views.
     */
    private NativeAdViewHolder currentViews;

    public IntowowNativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    public void loadAd() {
        DebugLog.logDebug("NativeAdIntowow loadAd PlacementId: %s", placementId);

        // Each call creates a fresh SDK ad and replaces the reference; the request timeout is 10 *
        // 1000 = 10000 ms.
        nativeAd = new NativeAd(context);
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.setPlacement(placementId);
        requestInfo.setTimeout(10 * 1000);

        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                // The SDK error code and message are passed through unchanged in an AdLoadError.
                listener.onError(new AdLoadError(error.getErrorCode(), error.getErrorMessage()));
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Set before notifying so that getters and bindViews called from inside onLoaded
                // already see a loaded ad.
                adLoaded = true;
                listener.onLoaded(IntowowNativeAd.this);
            }

            @Override
            public void onAdClicked(Ad ad) {
                listener.onClicked(IntowowNativeAd.this);
            }

            @Override
            public void onAdImpression(Ad ad) {
                if (listener != null) {
                    listener.onShown(IntowowNativeAd.this);
                }
            }

            // Mute, unmute and video start, end and progress events are not forwarded to the
            // listener.
            @Override
            public void onAdMute(Ad ad) {
            }

            @Override
            public void onAdUnmute(Ad ad) {
            }

            @Override
            public void onVideoStart(Ad ad) {
            }

            @Override
            public void onVideoEnd(Ad ad) {
            }

            @Override
            public void onVideoProgress(Ad ad, int playMs, int durationMs) {
            }

        });

        nativeAd.loadAd(requestInfo);
    }

    @Override
    public void destroy() {
        // The media view is destroyed first, while the ad it was given through setNativeAd still
        // exists; then the ad's view registration is cleared before the ad itself is destroyed.
        if (mediaView != null) {
            mediaView.destroy();
            mediaView = null;
        }
        if (nativeAd != null) {
            nativeAd.unregisterView();
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    @Override
    public boolean isAdLoaded() {
        return nativeAd != null && adLoaded;
    }

    @Override
    public void bindViews(final NativeAdViewHolder viewHolder) {
        // Returns early before a successful load, after destroy(), or when there is nothing
        // clickable; in those cases currentViews keeps its previous value.
        if (nativeAd == null || !adLoaded) return;
        if (viewHolder == null || CollectionUtils.isEmpty(viewHolder.clickViews)) return;
        currentViews = viewHolder;

        // Copies the click views so that adding the MediaView does not change the holder's own
        // list; contains() keeps the media view from being added twice when the holder already
        // lists it.
        List<View> interactionViews = new ArrayList<>();
        interactionViews.addAll(viewHolder.clickViews);
        if (mediaView != null && !interactionViews.contains(mediaView)) {
            interactionViews.add(mediaView);
        }
        nativeAd.registerViewForInteraction(viewHolder.rootView, interactionViews);
    }

    @Override
    public String getIconUrl() {
        if (nativeAd == null || !adLoaded) return null;

        // A null icon yields a null URL, which NativeAdRenderer treats as a reason to hide the
        // icon view.
        return nativeAd.getAdIcon() != null ? nativeAd.getAdIcon().getUrl() : null;
    }

    @Override
    public String getTitle() {
        if (nativeAd == null || !adLoaded) return null;

        return nativeAd.getAdTitle();
    }

    @Override
    public String getCallToAction() {
        if (nativeAd == null || !adLoaded) return null;

        String action = nativeAd.getAdCallToAction();
        // A null or empty call-to-action falls back to a string resource, so the button still gets
        // text.
        if (TextUtils.isEmpty(action)) {
            action = context.getString(R.string.altamob_action); //$NON-NLS-1$
        }
        return action;
    }

    @Override
    public String getDescription() {
        if (nativeAd == null || !adLoaded) return null;

        return nativeAd.getAdBody();
    }

    @Override
    public View createMediaView() {
        if (nativeAd == null || !adLoaded) return null;
        //为保证视频正确填充，需保证宽高比为1.9。但整个父容器宽高比可以不为1.9
        RelativeLayout parent = new RelativeLayout(context) {

            // The MediaView can only be sized once the container's width is known, so its creation
            // and sizing hang on this layout callback.
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);

                // A zero width would give a 0x0 media view, so nothing happens until a real layout
                // pass.
                if (w == 0) return;

                // Stops a layout pass that comes after destroy() from touching a released ad.
                if (nativeAd == null) return;

                // The MediaView is built once per ad, and later size changes reuse it and only
                // resize it. The map turns on autoplay with a silent start and repeat, and hides
                // the ad icon.
                if (mediaView == null) {
                    Map<String, Object> paramMap = new HashMap<>();
                    paramMap.put("AUTO_CONTROL_VOLUME", true);
                    paramMap.put("HIDE_WIFITAG", false);
                    paramMap.put("HIDE_SPEAKER", false);
                    paramMap.put("HIDE_COUNTDOWN", false);
                    paramMap.put("VIDEO_AUTO_REPEAT", true);
                    paramMap.put("HIDE_AD_ICON", true);
                    paramMap.put("SILENT_START", true);
                    paramMap.put("AUTO_PLAY", true);

                    mediaView = new NativeAd.MediaView(context, paramMap);
                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    mediaView.setLayoutParams(rlp);
                    mediaView.setNativeAd(nativeAd);
                }
                // Detaches the MediaView from any previous container, including this one, because
                // a view can have only one parent. The old parent loses all of its children, not
                // just the media view.
                removeAllViews();
                if (mediaView.getParent() != null && mediaView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) mediaView.getParent()).removeAllViews();
                }
                addView(mediaView);
                // The height follows the width at a ratio of 1.9. For example, w = 760 px gives
                // 760 / 1.9 = 400 px, and the int cast drops any fraction.
                mediaView.resize(new CEAdSize(context, w, (int) (w / 1.9)));
                // Re-registers the last bound holder so that the new MediaView becomes clickable;
                // if bindViews was never called, currentViews is null and bindViews returns at its
                // null check.
                IntowowNativeAd.this.bindViews(currentViews);
            }
        };
        // The container fills its parent; the video's own height comes from the resize above.
        parent.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return parent;
    }

    /**
     * This network supplies no extra ad-choice view, so the renderer leaves that slot unchanged.
     */
    @Override
    public View createAdView() {
        return null;
    }
}
