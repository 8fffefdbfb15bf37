/*
 * Static view helpers shared across ad views: adding and showing views, generating ids, putting
 * images and the ad icon on views, press feedback, and on-screen and viewability checks. Image
 * updates are posted to the Handler the caller passes, and file decoding runs first on a new
 * thread.
 */
package com.elderix.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.config.ResourceManager;
import com.elderix.sdk.ui.view.AdViewLayout;
import com.elderix.sdk.ui.view.ViewabilityState;

public class ViewUtils {
    public static int generateViewId() {
        return View.generateViewId();
    }

    /** Adds the views in order; null views and views that already have a parent are left out. */
    public static void addViews(ViewGroup parent, View... views) {
        for (View v : views) {
            // addView throws for a child that already has a parent, so such a view is skipped
            // rather than moved.
            if (v != null && v.getParent() == null) parent.addView(v);
        }
    }

    public static void setVisibility(int visibility, View... views) {
        for (View v : views) {
            if (v != null) v.setVisibility(visibility);
        }
    }

    /** Shows a bundled image: as the picture of an ImageView, as the background of other views. */
    public static void setImage(Handler handler, final View view, final ResourceManager res, final String name) {
        if (view == null || res == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // When the resource manager gives no drawable, show returns early and the view is
                // left unchanged.
                show(view, res.getDrawable(name));
            }
        });
    }

    /** Decodes an image file off the main thread and shows it on the view. */
    public static void loadImage(final Context context, final Handler handler, final String path, final View view, String key, boolean fit) {
        if (view == null || path == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // decodeFile returns null for a missing or undecodable file; then nothing is
                // posted and the view keeps what it showed.
                final Bitmap bmp = BitmapFactory.decodeFile(path);
                if (bmp != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            show(view, new BitmapDrawable(context.getResources(), bmp));
                        }
                    });
                }
            }
        }).start();
    }

    private static void show(View view, Drawable d) {
        if (d == null) return;
        // An ImageView gets the drawable as its content, scaled by its scale type; any other view
        // gets it as its background.
        if (view instanceof ImageView) ((ImageView) view).setImageDrawable(d); else view.setBackground(d);
    }

    /** Shows the pressed image while the view is touched. */
    public static View.OnTouchListener createTouchListener(final Drawable pressed, final Drawable normal) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                int a = e.getActionMasked();
                if (a == MotionEvent.ACTION_DOWN) show(v, pressed);
                else if (a == MotionEvent.ACTION_UP || a == MotionEvent.ACTION_CANCEL) show(v, normal);
                // Returning false leaves the event unconsumed, so the view's own click handling
                // still runs.
                return false;
            }
        };
    }

    /** Puts the ad icon in the bottom-right corner of the layout. */
    public static void bindAdIcon(Handler handler, AdViewLayout layout, ResourceManager res, String name) {
        ImageView icon = new ImageView(layout.getContext());
        // 24 dp converted to pixels and truncated: at density 2.75 this is 66 px.
        int size = (int) (24 * layout.getResources().getDisplayMetrics().density);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(size, size);
        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        icon.setLayoutParams(rl);
        // Added last, so it draws above the layout's existing children.
        layout.addView(icon);
        setImage(handler, icon, res, name);
    }

    public static boolean isOnScreen(View v) {
        // getGlobalVisibleRect returns false when the view is entirely clipped, for example when
        // it is scrolled out of its parent.
        return v != null && v.isShown() && v.getGlobalVisibleRect(new Rect());
    }

    /** The reported state shows at least the given percentage of the ad. */
    public static boolean meetsViewability(ViewabilityState state, int percentage) {
        // A null state counts as not viewable, and the threshold is inclusive, so a percentage of
        // 50 passes a threshold of 50.
        return state != null && state.percentage >= percentage;
    }
}
