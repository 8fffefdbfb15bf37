/*
 * Forwards playback progress to the host callback as position and duration, but only while a
 * countdown is running and the duration is known. start and reset switch the countdown by hand,
 * while the ViewStateListener events stop it on stop or pause and restart it on resume.
 */
package com.elderix.sdk.ui;

import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.ui.view.base.AdViewFactory;
import com.elderix.sdk.ui.view.base.ViewStateListener;

/** Reports the playback position against the duration to the host while the countdown runs. */
public class CountdownController implements ViewStateListener {
    private final AdViewFactory.ViewCallback listener;
    private int duration = -1;
    private boolean running;

    private CountdownController(AdViewFactory.ViewCallback listener) {
        this.listener = listener;
    }

    public static CountdownController create(AdModel model, AdViewFactory.ViewCallback listener) {
        return new CountdownController(listener);
    }

    public void start() { running = true; }
    public void reset() { running = false; }
    public void setDuration(int ms) { duration = ms; }

    @Override
    public void onProgress(int position) {
        // Until setDuration gives a positive value nothing is sent, even after start().
        if (running && listener != null && duration > 0) listener.onProgress(position, duration);
    }

    @Override
    public void onStopped() { running = false; }

    @Override
    public void onPause() { running = false; }

    @Override
    public void onResume() { running = duration > 0; }
}
