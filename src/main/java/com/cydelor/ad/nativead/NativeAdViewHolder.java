/*
 * Collects the layout a native ad binds into: a root view, the ids of its asset views and the
 * views that take clicks. The Builder stores each id and, except for adChoices, looks the view up
 * under rootView at once and adds it to clickViews.
 */
package com.cydelor.ad.nativead;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The views a native ad is rendered into: ids under rootView (0 = none) and the views that take
 * the ad's clicks.
 */
public class NativeAdViewHolder {
    public View rootView;
    public int headlineId;
    public int bodyId;
    public int callToActionId;
    public int iconId;
    public int mainImageId;
    public int adViewId;
    public List<View> clickViews = new ArrayList<>();

    /** Every asset view given to the builder also takes clicks. */
    public static class Builder {
        private final NativeAdViewHolder holder = new NativeAdViewHolder();

        /**
         * The root view is needed before any id is set; an id not found under it is stored but
         * adds no click view.
         */
        public Builder(View rootView) {
            holder.rootView = rootView;
        }

        public Builder title(int id) {
            holder.headlineId = id;
            return click(id);
        }

        public Builder body(int id) {
            holder.bodyId = id;
            return click(id);
        }

        public Builder callToAction(int id) {
            holder.callToActionId = id;
            return click(id);
        }

        public Builder icon(int id) {
            holder.iconId = id;
            return click(id);
        }

        public Builder mediaView(int id) {
            holder.mainImageId = id;
            return click(id);
        }

        public Builder adChoices(int id) {
            holder.adViewId = id;
            return this;
        }

        /**
         * Lookups happen when each setter is called, so the views must already be inside rootView;
         * calling the same setter twice adds its view twice.
         */
        private Builder click(int id) {
            View v = holder.rootView.findViewById(id);
            if (v != null) holder.clickViews.add(v);
            return this;
        }

        /**
         * Returns the same holder each time, so setters called after build still change it.
         */
        public NativeAdViewHolder build() {
            return holder;
        }
    }
}
