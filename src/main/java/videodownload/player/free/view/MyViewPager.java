/*
 * Gates both touch entry points of ViewPager on one flag. With the flag off, the pager neither
 * takes gestures away from its children nor drags pages itself.
 */
package videodownload.player.free.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** ViewPager whose swiping can be switched off; pages can still be changed in code. */
public class MyViewPager extends ViewPager {
    private boolean enableScroll = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableScroll(boolean enableScroll) {
        this.enableScroll = enableScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false lets child views keep the gesture. With the flag on, ViewPager decides
        // as usual.
        return enableScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without this, a touch that reaches the pager directly, for example on an empty area,
        // could still drag pages.
        return enableScroll && super.onTouchEvent(ev);
    }
}
