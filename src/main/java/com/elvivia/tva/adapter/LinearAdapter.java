/*
 * Reuses DiscoverAdapter's binding and tiles, but makes every tile 120 dp wide and as tall as the
 * row, for a horizontal list.
 */
package com.elvivia.tva.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.elvivia.tva.utils.DeviceUtils;
import com.elvivia.tva.vast.VideoData;

import java.util.List;

/**
 * The carousel: a horizontal row of tiles (as the discover wall's) of one width.
 */
public class LinearAdapter extends DiscoverAdapter {
    /**
     * Adds no methods, so any DiscoverAdapter.OnItemClickListener also works with
     * setOnItemClickListener.
     */
    public interface OnItemClickListener extends DiscoverAdapter.OnItemClickListener {
    }

    public LinearAdapter(List<VideoData> videos, Context context) {
        super(videos, context);
    }

    /** Carousel tiles fill the row's height. */
    @Override
    int tileHeight(int position) {
        // MATCH_PARENT is a negative constant, so onBindViewHolder stores it as the layout height
        // rather than as a pixel size.
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public TileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TileHolder(parent.getContext(), DeviceUtils.dpToPx(120, parent.getContext()));
    }
}
