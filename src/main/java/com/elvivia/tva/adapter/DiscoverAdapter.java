/*
 * Binds a list of VideoData to RecyclerView tiles. onCreateViewHolder builds a TileHolder whose
 * FrameLayout holds a centre-cropped thumbnail under a translucent title strip. onBindViewHolder
 * sets the tile's height from tileHeight, then passes the video and the current listener to
 * TileHolder.bind. The listener is read at bind time, so a tile bound before
 * setOnItemClickListener keeps a null listener until it is bound again. A subclass changes tile
 * sizing by overriding tileHeight and onCreateViewHolder.
 */
package com.elvivia.tva.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvivia.tva.utils.DeviceUtils;
import com.elvivia.tva.vast.VideoData;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The discover wall: one tile per video (thumbnail with the title over it), in a two-column grid.
 */
public class DiscoverAdapter extends RecyclerView.Adapter<DiscoverAdapter.TileHolder> {
    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    /**
     * The list is held, not copied, so changes made by the caller or through getVideos() become
     * this adapter's data.
     */
    private final List<VideoData> videos;
    private final Context context;
    private OnItemClickListener listener;

    public DiscoverAdapter(List<VideoData> videos, Context context) {
        this.videos = videos;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public List<VideoData> getVideos() {
        return videos;
    }

    /** Grid tiles alternate between two heights, as a staggered wall. */
    int tileHeight(int position) {
        // Every third position, counting from 0, gets 240 dp and the rest get 180 dp: positions 0
        // and 3 are tall, and 1, 2, 4 and 5 are short. The dp value is converted to pixels for
        // this device.
        return DeviceUtils.dpToPx(position % 3 == 0 ? 240 : 180, context);
    }

    @Override
    public TileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The width argument is MATCH_PARENT, so each tile spans its grid column; its height is
        // replaced per position in onBindViewHolder.
        return new TileHolder(context, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onBindViewHolder(final TileHolder holder, int position) {
        // The height is written into the existing layout params in place; TileHolder always
        // installs RecyclerView.LayoutParams in its constructor, so the params are never null
        // here.
        holder.itemView.getLayoutParams().height = tileHeight(position);
        holder.bind(videos.get(position), listener);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero items instead of throwing a NullPointerException.
        return videos == null ? 0 : videos.size();
    }

    /** A tile: thumbnail filling it, title at its foot; a tap reports the position and the tile. */
    public static class TileHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView title;

        public TileHolder(Context context, int width) {
            super(new FrameLayout(context));
            // One 4 dp value serves as both the tile margin and the title padding.
            int margin = DeviceUtils.dpToPx(4, context);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(margin, margin, margin, margin);
            itemView.setLayoutParams(params);
            thumbnail = new ImageView(context);
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            title = new TextView(context);
            title.setTextColor(Color.WHITE);
            title.setBackgroundColor(0x99000000);
            title.setPadding(margin, margin, margin, margin);
            ((FrameLayout) itemView).addView(thumbnail, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            ((FrameLayout) itemView).addView(title, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }

        void bind(VideoData video, final OnItemClickListener listener) {
            title.setText(video.getAdTitle());
            // Picasso is asked to load only when the icon URL is non-null and non-empty.
            if (video.getIconUrl() != null && !video.getIconUrl().isEmpty())
                Picasso.with(itemView.getContext()).load(video.getIconUrl()).into(thumbnail);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at tap time, so the reported position reflects
                    // later inserts or removals, not the position the tile was bound at.
                    if (listener != null) listener.onItemClick(getAdapterPosition(), v);
                }
            });
        }
    }
}
