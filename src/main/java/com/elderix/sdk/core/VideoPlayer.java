/*
 * Wraps one MediaPlayer that all ad views share, with each playback tagged by a session key. play
 * and playOnHolder open a fresh player, replacing any open one, start async preparation and attach
 * the output. Once prepared, the player seeks, reports the duration and optionally starts. pause,
 * resume, release and isPlaying check the key, while setMuted and setSurface act on whatever
 * player is open. Completion and errors go to the optional VideoEvents tracker and to the
 * listeners as a PlayerEvent with the session key.
 */
package com.elderix.sdk.core;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.elderix.sdk.core.playback.PlayerEvent;
import com.elderix.sdk.core.playback.VideoCompleteListener;
import com.elderix.sdk.core.playback.VideoErrorListener;
import com.elderix.sdk.core.playback.VideoFrameListener;
import com.elderix.sdk.ui.tracking.VideoEvents;

import org.json.JSONObject;

/**
 * The SDK's one native video player. A play session is named by a key: calls with another key
 * than the active one do nothing, so a view never drives another view's session.
 */
public class VideoPlayer {
    public interface StartListener {
        void onPrepared(int duration);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    /**
     * The session key of the open player; it is null once released.
     */
    private String key;
    /**
     * prepared gates every call MediaPlayer only accepts after preparation; muted mirrors the
     * volume last set.
     */
    private boolean prepared, muted;

    /**
     * Always true: playback needs a Surface or SurfaceHolder handed to play or playOnHolder.
     */
    public boolean requiresSurface() {
        return true;
    }

    /**
     * A null key never matches, even when no key is set.
     */
    public boolean isActive(String k) {
        return player != null && k != null && k.equals(key);
    }

    public boolean isPlaying(String k) {
        // Checks prepared first, because MediaPlayer must not be queried before it is prepared.
        return isActive(k) && prepared && player.isPlaying();
    }

    public void pause(String k) {
        if (isPlaying(k)) player.pause();
    }

    public void resume(String k) {
        // Unlike pause, this starts the player even when it is already playing, provided it is
        // prepared.
        if (isActive(k) && prepared) player.start();
    }

    /**
     * Clearing the key as well makes any later call that uses the old key do nothing.
     */
    public void release(String k) {
        if (isActive(k)) {
            player.release();
            player = null;
            key = null;
            prepared = false;
        }
    }

    /**
     * Not keyed; the volume is 0 or full, and the flag is replaced by the next open.
     */
    public void setMuted(boolean m) {
        muted = m;
        if (player != null) player.setVolume(m ? 0f : 1f, m ? 0f : 1f);
    }

    public void setSurface(Surface s) {
        if (player != null) player.setSurface(s);
    }

    /**
     * -1 until the prepared callback has run.
     */
    public int getDuration() {
        return prepared ? player.getDuration() : -1;
    }

    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public boolean isAudioEnabled() {
        return !muted;
    }

    public void play(VideoEvents events, String k, Surface surface, float volume, String url, boolean playOnPrepared, int position,
                     VideoFrameListener frame, VideoCompleteListener complete, VideoErrorListener error, StartListener start) {
        // The output is attached after open, while preparation is still running.
        open(events, k, volume, url, playOnPrepared, position, frame, complete, error, start);
        if (player != null && surface != null) player.setSurface(surface);
    }

    public void playOnHolder(VideoEvents events, String k, SurfaceHolder holder, float volume, String url, boolean playOnPrepared, int position,
                             VideoFrameListener frame, VideoCompleteListener complete, VideoErrorListener error, StartListener start) {
        open(events, k, volume, url, playOnPrepared, position, frame, complete, error, start);
        // Same flow as play, but for a SurfaceView's holder.
        if (player != null && holder != null) player.setDisplay(holder);
    }

    private void open(final VideoEvents events, final String k, float volume, String url, final boolean playOnPrepared, final int position,
                      final VideoFrameListener frame, final VideoCompleteListener complete, final VideoErrorListener error,
                      final StartListener start) {
        // A new open always takes over: the previous session is released whatever its key.
        if (player != null) release(key);
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        key = k;
        prepared = false;
        // Volume 0 marks the session muted; any other value, such as 0.5, plays with sound at that
        // level.
        muted = volume == 0f;
        mp.setVolume(volume, volume);
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                // A player that a later open replaced ignores its own prepare callback.
                if (player != mp) return;
                prepared = true;
                // Position 0 plays from the start; a positive value seeks before start.
                if (position > 0) mp.seekTo(position);
                // The duration is reported even when playback does not start on prepare.
                if (start != null) start.onPrepared(mp.getDuration());
                if (playOnPrepared) {
                    mp.start();
                    // Reported once, at start, with the requested position.
                    if (frame != null) frame.onFrame(new PlayerEvent(k, position));
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                if (events != null) events.reportComplete();
                // The event position is the full duration in ms.
                if (complete != null) complete.onComplete(new PlayerEvent(k, p.getDuration()));
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                if (events != null) events.reportPlaybackError();
                JSONObject data = new JSONObject();
                try {
                    data.put("what", what).put("extra", extra);
                } catch (Exception ignored) {
                }
                // Returning true tells MediaPlayer the error is handled, so the completion
                // callback is not called; with no listener, true is returned.
                return error == null || error.onError(new PlayerEvent(k, 0), data);
            }
        });
        try {
            mp.setDataSource(url);
            // Preparation runs in the background; the listeners above report its result.
            mp.prepareAsync();
        } catch (Exception e) {
            final JSONObject data = new JSONObject();
            try {
                // String.valueOf turns a null message into the text "null" instead of dropping the
                // field.
                data.put("message", String.valueOf(e.getMessage()));
            } catch (Exception ignored) {
            }
            // k is the key just set, so this release clears the session this call opened.
            release(k);
            if (events != null) events.reportPlaybackError();
            if (error != null) error.onError(new PlayerEvent(k, 0), data);
        }
    }
}
