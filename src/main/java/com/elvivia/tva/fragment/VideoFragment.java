/*
 * Builds its view in code: a full-size VideoPlayer at the bottom of a black RelativeLayout, the
 * thumbnail stacked over it, and a title strip on top. onPageShown and onPageHidden are public,
 * for whatever tracks the current page. onPageShown gives the player its tracking map and URL; the
 * player's onReady then starts playback and hides the thumbnail, but only while the shown flag is
 * still set. onFinished and onFailure bring the thumbnail back, and onDestroyView stops the player
 * and drops it, so later page calls return early.
 */
package com.elvivia.tva.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvivia.tva.activities.FullScreenVideoActivity;
import com.elvivia.tva.custom_widgets.VideoPlayer;
import com.elvivia.tva.vast.VideoData;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One page of the content feed: the video's thumbnail and title; while the page is shown the
 * video plays muted over them. A tap opens the video full screen.
 */
public class VideoFragment extends Fragment implements VideoPlayer.PlaybackListener {
    private VideoData video;
    private int index;
    private VideoPlayer player;
    private ImageView thumbnail;
    /**
     * Records whether this page is the current one; it is set even when no player exists yet.
     */
    private boolean shown;

    public static VideoFragment newInstance(Context context, VideoData video, int index) {
        VideoFragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        // The VideoData is stored as a Serializable argument, so a recreated fragment can rebuild
        // from its arguments; onCreateView reads it back.
        args.putSerializable("video", video);
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        video = (VideoData) getArguments().getSerializable("video");
        index = getArguments().getInt("index");
        Context context = inflater.getContext();
        RelativeLayout root = new RelativeLayout(context);
        root.setBackgroundColor(Color.BLACK);
        player = new VideoPlayer(context, null);
        player.setListener(this);
        RelativeLayout.LayoutParams center = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        center.addRule(RelativeLayout.CENTER_IN_PARENT);
        root.addView(player, center);
        thumbnail = new ImageView(context);
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The thumbnail is added after the player, so it covers the player until onReady makes it
        // invisible.
        root.addView(thumbnail, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        TextView title = new TextView(context);
        title.setText(video.getAdTitle());
        title.setTextColor(Color.WHITE);
        title.setBackgroundColor(0x99000000);
        RelativeLayout.LayoutParams bottom = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        root.addView(title, bottom);
        // Only a non-empty icon URL is loaded; otherwise the thumbnail stays empty but still
        // covers the player.
        if (video.getIconUrl() != null && !video.getIconUrl().isEmpty())
            Picasso.with(context).load(video.getIconUrl()).into(thumbnail);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full-screen activity takes a list under VIDEO_AD_DATA, so this single video
                // is wrapped in a one-element ArrayList, which is Serializable.
                ArrayList<VideoData> list = new ArrayList<>();
                list.add(video);
                Bundle extras = new Bundle();
                extras.putSerializable("VIDEO_AD_DATA", list);
                startActivity(new Intent(v.getContext(), FullScreenVideoActivity.class).putExtras(extras));
            }
        });
        // Only the page at index 0 starts its video here; every other page waits for a call to
        // onPageShown.
        if (index == 0) onPageShown();
        return root;
    }

    public void onPageShown() {
        shown = true;
        if (player == null) return;
        player.setTrackingEventMap(video.timeTrackingEvents);
        player.setVideoUrl(video.videoUrl);
    }

    public void onPageHidden() {
        shown = false;
        if (player == null) return;
        player.pauseVideo();
        // The thumbnail is shown again over the paused player.
        thumbnail.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReady() {
        // A player can become ready after its page was hidden; this check keeps such a page from
        // playing.
        if (!shown) return;
        player.muteAudio(false);
        player.playVideo();
        thumbnail.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onFinished() {
        thumbnail.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFailure() {
        thumbnail.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        if (player != null) player.stopVideo(false);
        // Clearing the reference makes onPageShown and onPageHidden return early once the view is
        // gone.
        player = null;
        super.onDestroyView();
    }
}
