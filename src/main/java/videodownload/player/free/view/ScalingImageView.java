/*
 * Sizes an ImageView to its picture without distortion. Both constructors apply the same settings,
 * because the one-argument form delegates to the two-argument form.
 */
package videodownload.player.free.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView for the empty-state and help pictures; it keeps the picture's aspect ratio.
 */
public class ScalingImageView extends ImageView {
    public ScalingImageView(Context context) {
        this(context, null);
    }

    public ScalingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // adjustViewBounds lets a wrap_content side follow the drawable's aspect ratio. FIT_CENTER
        // then scales the picture uniformly and centres it.
        setAdjustViewBounds(true);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
