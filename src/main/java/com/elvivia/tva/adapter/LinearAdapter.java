package com.elvivia.tva.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.elvivia.tva.utils.DeviceUtils;
import com.elvivia.tva.vast.VideoData;

import java.util.List;

/**
 * The carousel: a horizontal row of tiles (as the discover wall's) of one width.
 */
public class LinearAdapter extends RecyclerView.Adapter<DiscoverAdapter.TileHolder> {
    public interface OnItemClickListener extends DiscoverAdapter.OnItemClickListener {
    }

    private final List<VideoData> videos;
    private final Context context;
    private OnItemClickListener listener;

    public LinearAdapter(List<VideoData> videos, Context context) {
        this.videos = videos;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public List<VideoData> getVideos() {
        return videos;
    }

    @Override
    public DiscoverAdapter.TileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DiscoverAdapter.TileHolder(context, DeviceUtils.dpToPx(120, context));
    }

    @Override
    public void onBindViewHolder(DiscoverAdapter.TileHolder holder, int position) {
        holder.bind(videos.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return videos == null ? 0 : videos.size();
    }
}
