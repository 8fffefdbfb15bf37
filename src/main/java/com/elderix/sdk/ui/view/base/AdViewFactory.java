package com.elderix.sdk.ui.view.base;

import android.content.Context;

import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdProfile;

import java.util.List;

/**
 * Builds the controller for one ad. AdViewRegistry maps each ad type to a factory.
 */
public interface AdViewFactory {
    AdViewController2 create(Context c, AdData d, AdProfile p, ViewCallback v);

    /**
     * Events an ad view reports back to its owner.
     */
    interface ViewCallback {
        void onClick();

        void onClose();

        void onViewable();

        void onPlay();

        void onPause();

        void onMute();

        void onFinish();

        void onResume();

        void onEngage();

        void onSkip();

        void onStalled();

        void onUnmute();

        void onReplay();

        void onExitFullScreen();

        void onReady();

        void onExpand();

        void onCollapse();

        void onEnterFullScreen();

        void onImpression();

        void onUrl(String s);

        void onEvent(String s);

        void onOpenLink(String s);

        void onStateChange(String s);

        void onFailure(String s);

        void onMessage(String s);

        void onProgress(String s);

        void onTrackingEvent(String s);

        void onUrls(List<String> ls);

        void onSizeChanged(int width, int height);
    }
}
