package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for qstumn BadgeView's QBadgeView: bound to a target view, it draws the badge number
 * in a filled circle at the target's top-right corner (moved by the gravity offset). Zero hides it.
 */
public class QBadgeView extends View implements Badge {
    private int number;
    private float offsetX, offsetY;
    private final Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

    public QBadgeView(Context context) {
        super(context);
        bg.setColor(0xFFE84E40);
        text.setColor(Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    public Badge setBadgeNumber(int badgeNum) {
        number = badgeNum;
        setVisibility(badgeNum == 0 ? GONE : VISIBLE);
        invalidate();
        return this;
    }

    @Override
    public int getBadgeNumber() {
        return number;
    }

    @Override
    public Badge setBadgeBackgroundColor(int color) {
        bg.setColor(color);
        invalidate();
        return this;
    }

    /**
     * The flag is ignored here; QBadgeView draws a shadow under the badge while it is on.
     */
    @Override
    public Badge setShowShadow(boolean showShadow) {
        return this;
    }

    @Override
    public Badge setGravityOffset(float x, float y, boolean isDpValue) {
        float d = isDpValue ? getResources().getDisplayMetrics().density : 1;
        offsetX = x * d;
        offsetY = y * d;
        invalidate();
        return this;
    }

    @Override
    public Badge bindTarget(View targetView) {
        // The badge is added to the target, or to a plain view's parent, and fills it, so it marks
        // that group's corner; QBadgeView instead wraps the target in its own container.
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        ViewGroup host = targetView instanceof ViewGroup ? (ViewGroup) targetView : (ViewGroup) targetView.getParent();
        if (host != null) host.addView(this, new ViewGroup.LayoutParams(-1, -1));
        return this;
    }

    private String getBadgeText() {
        return number > 99 ? "99+" : String.valueOf(number);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (number == 0) return;
        float r = text.getTextSize() * 0.8f;
        float cx = getWidth() - offsetX - r, cy = Math.max(r, r + offsetY);
        canvas.drawCircle(cx, cy, r, bg);
        canvas.drawText(getBadgeText(), cx, cy - (text.ascent() + text.descent()) / 2, text);
    }
}
