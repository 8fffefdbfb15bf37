package videodownload.player.free.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import videodownload.player.free.R;
import videodownload.player.free.util.ScreenUtil;

/**
 * 带阴影的RelativeLayout
 */
public class ShadowRelativeLayout extends RelativeLayout {

    private Paint shadowPaint = new Paint();

    public ShadowRelativeLayout(Context context) {
        this(context, null);
    }

    public ShadowRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadowPaint.setColor(getResources().getColor(R.color.title));
        // Shadows set with setShadowLayer on shapes are drawn only by the software renderer, hence
        // the software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // A layout skips onDraw unless told it draws
        setWillNotDraw(false);
    }

    public ShadowRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shadowPaint.setColor(getResources().getColor(R.color.title));
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 10px blur, offset 15px right and 15px down, opaque gray.
        shadowPaint.setShadowLayer(10, 15, 15, 0xff888888);

        // The shape spans the full screen width and is 56dp tall, whatever the view's own size. It
        // has 75px corner radii and is drawn beneath the children.
        canvas.drawRoundRect(new RectF(0, 0, ScreenUtil.getScreenWidth(), ScreenUtil.dpToPx(56)), 75, 75, shadowPaint);
    }
}
