/*
 * Drives the splash video view through the shared fixture: the skip countdown, mute toggling,
 * replay, pause and resume, and event counts under a custom event listener. It also checks how the
 * controller shows and hides the ad as its view leaves the window, a tap on the engage area, and
 * the end card after the video. Time moves only through f.play and f.start, and assertions read
 * the callback names the fixture logs.
 */
package com.elderix.sdk.ui.view.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elderix.sdk.Ad;
import com.elderix.sdk.ElderixFixture;
import com.elderix.sdk.core.state.AdState;
import com.elderix.sdk.mediation.event.CustomEventListener;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.property.PropertyKey;
import com.elderix.sdk.model.type.AdType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdVideoViewTest {
    /**
     * JUnit builds a new instance for each test method, so every test has its own activity and
     * event list.
     */
    private final ElderixFixture f = new ElderixFixture();

    /**
     * Dispatches a down and, 50 ms later, an up at (1, 1), so the view's own touch handling sees a
     * full tap.
     */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void skipIsPossibleOnlyAfterTheCountdown() throws Exception {
        // Start advances 200 ms, so play(1000) reaches about 1200 ms, still inside the 2000 ms
        // countdown. The next 1500 ms reaches about 2700 ms, past it, so the control is enabled.
        AdModel model = f.model(AdType.SPLASH2_VIDEO_GENERAL).setProperty(PropertyKey.NON_SKIPPABLE_TIME, 2000);
        AdVideoView ad = (AdVideoView) AdViewRegistry.getFactory(AdType.SPLASH2_VIDEO_GENERAL).create(f.activity, AdFormat.SPLASH, model, f.callback);
        f.start(ad);
        // The skip control is found under AdVideoView.replayButtonId.
        View skip = f.container.findViewById(AdVideoView.replayButtonId);
        f.play(1000);
        assertFalse(skip.isEnabled());
        f.play(1500);
        assertTrue(f.saw("onTimelineFinished") && skip.isEnabled());
        skip.performClick();
        assertTrue(f.saw("onSkip"));
        // Skipping is expected to finish the host activity.
        assertTrue(f.activity.isFinishing());
    }

    @Test
    public void speakerTapTogglesTheSound() throws Exception {
        AdVideoView ad = (AdVideoView) f.show(AdType.SPLASH2_VIDEO_GENERAL);
        View speaker = f.container.findViewById(AdVideoView.speakerContainerId);
        // The ad starts muted; the first tap unmutes it, the second mutes it again, and the log
        // must show onUnmute before onMute.
        assertTrue(ad.isMuted());
        tap(speaker);
        assertFalse(ad.isMuted());
        tap(speaker);
        assertTrue(ad.isMuted());
        assertTrue(f.events.indexOf("onUnmute") < f.events.indexOf("onMute"));
    }

    @Test
    public void replayButtonPlaysTheVideoAgain() throws Exception {
        AdVideoView ad = (AdVideoView) AdViewRegistry.getFactory(AdType.SPLASH2_VIDEO_GENERAL).create(f.activity, AdFormat.SPLASH,
                f.model(AdType.SPLASH2_VIDEO_GENERAL), f.callback);
        // The callback answers every format with a REPLAY state at position 0. With it, the test
        // expects the view with id 987654 to appear after completion and to hide once tapped.
        ad.setCallback(format -> new AdState(AdModel.AdEventType.REPLAY, 0));
        f.start(ad);
        View replay = f.container.findViewById(987654);
        replay.performClick();
        // 200 ms of start plus 4500 ms is past the 4000 ms video, so completion is expected.
        f.play(ElderixFixture.VIDEO_MS + 500);
        assertTrue(f.events.toString(), f.saw("onVideoComplete"));
        assertEquals(View.VISIBLE, replay.getVisibility());
        replay.performClick();
        f.play(1000);
        assertTrue(f.saw("onReplay"));
        assertEquals(View.GONE, replay.getVisibility());
        // After 1000 ms of replay, the position has moved past the start again.
        assertTrue(ad.getPlaybackPosition() > 0);
    }

    @Test
    public void pauseHoldsTheVideoUntilResume() throws Exception {
        AdVideoView ad = (AdVideoView) f.show(AdType.SPLASH2_VIDEO_GENERAL);
        f.play(1000);
        // pause reports true, and 2000 ms pass while paused. onResume must directly follow onPause
        // in the log, so nothing is logged during the pause.
        assertTrue(ad.pause());
        f.play(2000);
        assertTrue(ad.resume());
        assertEquals(f.events.toString(), f.events.indexOf("onPause") + 1, f.events.indexOf("onResume"));
    }

    /** A splash video ad whose model has a custom event, started; custom[0] gets its listener. */
    private AdVideoView startWithCustomEvent(CustomEventListener[] custom) throws Exception {
        AdModel model = f.model(AdType.SPLASH2_VIDEO_GENERAL);
        model.setCustomEvent(l -> custom[0] = l);
        AdVideoView ad = (AdVideoView) AdViewRegistry.getFactory(AdType.SPLASH2_VIDEO_GENERAL).create(f.activity, AdFormat.SPLASH, model, f.callback);
        f.start(ad);
        return ad;
    }

    @Test
    public void adWithACustomEventReportsEachVideoEventOnce() throws Exception {
        CustomEventListener[] custom = new CustomEventListener[1];
        AdVideoView ad = startWithCustomEvent(custom);
        // The test reports start and end through the custom listener, while the player also plays
        // through. Each event must still be logged exactly once, pause and resume included.
        custom[0].onAdStart();
        f.play(1000);
        assertTrue(ad.pause() && ad.resume());
        f.play(ElderixFixture.VIDEO_MS);
        custom[0].onAdEnd();
        for (String e : new String[]{"onVideoStart", "onFirstQuartile", "onMidpoint", "onThirdQuartile", "onVideoComplete",
                "onPause", "onResume", "onCustomEventStart", "onCustomEventEnd"}) {
            // frequency counts exact strings, so these events are expected to be logged without
            // arguments.
            assertEquals(e + " in " + f.events, 1, Collections.frequency(f.events, e));
        }
    }

    @Test
    public void customEventProgressReportsItsPosition() throws Exception {
        CustomEventListener[] custom = new CustomEventListener[1];
        AdVideoView ad = startWithCustomEvent(custom);
        // 1000 of 4000 is 25%, short of the midpoint. 2500 of 4000 is 62.5%, which passes the 50%
        // midpoint but not the 75% third quartile.
        custom[0].onAdProgress(1000, ElderixFixture.VIDEO_MS);
        assertFalse(f.events.toString(), f.saw("onMidpoint"));
        custom[0].onAdProgress(2500, ElderixFixture.VIDEO_MS);
        assertTrue(f.events.toString(), f.events.contains("onProgress[2500, 4000]") && f.saw("onMidpoint"));
        assertFalse(f.events.toString(), f.saw("onThirdQuartile"));
    }

    @Test
    public void videoControllerHidesTheAdWhoseViewLeftTheWindow() throws Exception {
        // A plain view added to the container stands in as the ad's view.
        View view = new View(f.activity);
        f.container.addView(view);
        List<String> calls = new ArrayList<>();
        VideoAdViewController controller = new VideoAdViewController(f.activity, AdFormat.SPLASH, f.model(AdType.SPLASH2_VIDEO_GENERAL), f.callback);
        controller.setAd(new Ad() {
            public double getScale() { return 1; }
            public void setListener(AdViewControl c) { }
            public View getView() { return view; }
            public void finish() { }
            public void onShow() { calls.add("onShow"); }
            public void onHide() { calls.add("onHide"); }
        });
        controller.onStart();
        // The view is removed before onStop, and the controller is expected to call onHide,
        // leaving exactly onShow then onHide.
        f.container.removeView(view);
        controller.onStop();
        assertEquals(Arrays.asList("onShow", "onHide"), calls);
    }

    @Test
    public void tapOnTheEngageButtonIsAClick() throws Exception {
        f.show(AdType.SPLASH2_VIDEO_GENERAL);
        // The tap lands on the view under AdVideoView.endCardLayoutId and must be logged as a
        // click.
        tap(f.container.findViewById(AdVideoView.endCardLayoutId));
        assertTrue(f.saw("onClick"));
    }

    @Test
    public void endCardShowsAfterTheVideo() throws Exception {
        f.show(AdType.SPLASH2_VIDEO_ENDCARD);
        // The close button stays hidden until the 4000 ms video ends; VIDEO_MS plus 500 ms takes
        // playback past that.
        View endCard = f.container.findViewById(EndCardView.BTN_CLOSE_ID);
        assertEquals(View.GONE, endCard.getVisibility());
        f.play(ElderixFixture.VIDEO_MS + 500);
        assertTrue(f.saw("onVideoComplete"));
        assertEquals(View.VISIBLE, endCard.getVisibility());
        assertEquals(View.VISIBLE, f.container.findViewById(EndCardView.BTN_SKIP_ID).getVisibility());
    }
}
