/*
 * Thin wrapper over Picasso for ad images.
 */
package com.cydelor.ad.util;

import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Loads an ad image URL into a view; the view keeps what it shows (the placeholder) until the
 * image arrives.
 */
public class ImageLoader {
    public static void load(ImageView view, String url) {
        // A null view or an empty URL starts no request; otherwise Picasso fetches the image and
        // sets it into the view.
        if (view == null || TextUtils.isEmpty(url)) return;
        Picasso.with(view.getContext()).load(url).into(view);
    }
}
