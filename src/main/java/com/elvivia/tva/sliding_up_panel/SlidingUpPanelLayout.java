/*
 * Lays out child 0 at full size at the top. Child 1, the panel, is also full size, with its top at
 * 0 when EXPANDED, or when COLLAPSED at the layout height minus the measured height of the panel's
 * first child. A ViewDragHelper moves only the panel between those two tops. Every move reports a
 * slide offset to the PanelSlideListeners and sets DRAGGING; a release settles the panel at one
 * end, and when the helper turns idle the state is fixed from where the panel stopped.
 * setPanelState jumps straight to a state without animating.
 */
package com.elvivia.tva.sliding_up_panel;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Two children: the main content, and the panel drawn over it. Collapsed, only the panel's first
 * child (its bar) shows at the bottom; dragged up, the panel covers the layout (EXPANDED). When
 * the click-through opens in the browser (setFlagForExternalBrowser(false)), a drag up does not
 * expand: the panel falls back and the WebViewDismissListener is told instead.
 */
public class SlidingUpPanelLayout extends ViewGroup {
    /**
     * ANCHORED and HIDDEN are stored by setPanelState but move nothing; onLayout places the panel
     * for them as for COLLAPSED.
     */
    public enum PanelState { EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    public interface WebViewDismissListener {
        void onDismissInternalWebView();
    }

    /**
     * Several listeners may be added. Each notification iterates over a copy, so a listener can
     * add another during a callback without a ConcurrentModificationException.
     */
    private final List<PanelSlideListener> listeners = new ArrayList<>();
    private final ViewDragHelper dragHelper;
    /**
     * Queried only while EXPANDED, on the panel's last child; a positive distance leaves the
     * gesture to that child.
     */
    private final ScrollDistanceCalculator scrollCalculator = new ScrollDistanceCalculator();
    private PanelState state = PanelState.COLLAPSED;
    /**
     * Defaults to true, so a drag up expands the panel until the flag is turned off.
     */
    private boolean inAppWebView = true;
    private WebViewDismissListener dismissListener;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A sensitivity of 1 keeps the helper's standard touch slop.
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        listeners.add(listener);
    }

    public void setFlagForExternalBrowser(boolean inAppWebView) {
        this.inAppWebView = inAppWebView;
    }

    public void setOnWebViewDismissListener(WebViewDismissListener listener) {
        dismissListener = listener;
    }

    public void setPanelState(PanelState newState) {
        View panel = getPanel();
        if (panel != null && (newState == PanelState.EXPANDED || newState == PanelState.COLLAPSED)) {
            // Moves the panel by the difference between its target top and its current top, so
            // going from top 1100 to 0 offsets it by -1100; the matching slide offset is then
            // reported at once.
            panel.offsetTopAndBottom(topFor(newState) - panel.getTop());
            notifySlide(panel.getTop());
        }
        // The state is stored even when there is no panel, or when the state has no position;
        // listeners hear of it only if it differs from the current one.
        updateState(newState);
    }

    private View getPanel() {
        // The panel is always the second child; with fewer than two children, touches and drags
        // are left unhandled.
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int collapsedTop() {
        View panel = getPanel();
        // The bar is the panel's first child when the panel is a non-empty ViewGroup, and
        // otherwise the panel itself. A 1920 px layout with a 160 px bar collapses to top 1760.
        // The measured height is used, so the value is meaningful only after a measure pass.
        View bar = panel instanceof ViewGroup && ((ViewGroup) panel).getChildCount() > 0 ? ((ViewGroup) panel).getChildAt(0) : panel;
        return getHeight() - (bar == null ? 0 : bar.getMeasuredHeight());
    }

    private int topFor(PanelState s) {
        return s == PanelState.EXPANDED ? 0 : collapsedTop();
    }

    private void updateState(PanelState newState) {
        // A repeated state, such as DRAGGING on every move, is reported only once.
        if (newState == state) return;
        PanelState previous = state;
        state = newState;
        for (PanelSlideListener l : new ArrayList<>(listeners)) l.onPanelStateChanged(getPanel(), previous, newState);
    }

    private void notifySlide(int top) {
        int range = collapsedTop();
        // The offset is 0 when collapsed and 1 at the top: with collapsed top 1760, top 880 gives
        // 0.5. A zero range gives 0 instead of dividing by zero.
        float offset = range == 0 ? 0 : (float) (range - top) / range;
        for (PanelSlideListener l : new ArrayList<>(listeners)) l.onPanelSlide(getPanel(), offset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec), height = MeasureSpec.getSize(heightMeasureSpec);
        // The layout takes the full size it is offered, whatever the mode, and forces every child
        // to exactly that size, so the panel is as tall as the layout.
        setMeasuredDimension(width, height);
        int w = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).measure(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // While dragging, the panel keeps the top the helper gave it, so a layout pass
            // mid-drag does not snap it back; otherwise it is placed for the current state. Every
            // other child sits at top 0.
            int top = child == getPanel() && state != PanelState.DRAGGING ? topFor(state) : child == getPanel() ? child.getTop() : 0;
            child.layout(0, top, child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View panel = getPanel();
        // A touch on the panel, or any touch while it is open, is the panel's: the parent must not
        // take the gesture for its own pulls.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null && panel != null
                && (state != PanelState.COLLAPSED || ev.getY() >= panel.getTop()))
            getParent().requestDisallowInterceptTouchEvent(true);
        // The disallow request holds until the gesture ends, so one check on ACTION_DOWN covers
        // the whole gesture; dispatch itself goes ahead unchanged.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View panel = getPanel();
        // While expanded, a page that can still scroll up keeps the gesture.
        if (panel == null || (state == PanelState.EXPANDED && panel instanceof ViewGroup
                && scrollCalculator.scrollDistance(((ViewGroup) panel).getChildAt(((ViewGroup) panel).getChildCount() - 1), true) > 0)) {
            // Cancelling drops any half-tracked gesture, so the helper starts fresh when
            // interception resumes.
            dragHelper.cancel();
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View panel = getPanel();
        if (panel == null) return false;
        dragHelper.processTouchEvent(ev);
        // A touch at or below the panel's top is consumed, and so is any touch while the panel is
        // captured; a touch above a collapsed panel returns false, so it is not taken here.
        return ev.getY() >= panel.getTop() || dragHelper.getCapturedView() != null;
    }

    @Override
    public void computeScroll() {
        // Advances a settle started in onViewReleased, one frame at a time, until the helper
        // reports that it is done.
        if (dragHelper.continueSettling(true)) ViewCompat.postInvalidateOnAnimation(this);
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the panel can be captured; the main content never moves.
            return child == getPanel();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return collapsedTop();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Keeps the panel between fully expanded at 0 and collapsed; with collapsed top 1760,
            // a drag to -50 clamps to 0 and a drag to 1800 clamps to 1760.
            return Math.max(0, Math.min(top, collapsedTop()));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            notifySlide(top);
            // Every position change, including each step of a settle animation, marks the state
            // DRAGGING; the final state is set only once the helper is idle.
            updateState(PanelState.DRAGGING);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Any upward velocity counts as up. With zero velocity, the position decides: with
            // collapsed top 1760, a release at 700 is above 880, so it counts as up.
            boolean up = yvel < 0 || (yvel == 0 && releasedChild.getTop() < collapsedTop() / 2);
            PanelState target = up && inAppWebView ? PanelState.EXPANDED : PanelState.COLLAPSED;
            dragHelper.settleCapturedViewAt(0, topFor(target));
            invalidate();
            // The dismiss listener is told as soon as the collapse settle starts, not when it
            // finishes.
            if (up && !inAppWebView && dismissListener != null) dismissListener.onDismissInternalWebView();
        }

        @Override
        public void onViewDragStateChanged(int dragState) {
            View panel = getPanel();
            // The state follows where the panel came to rest: top 0 means EXPANDED, and any other
            // top means COLLAPSED.
            if (dragState == ViewDragHelper.STATE_IDLE && panel != null)
                updateState(panel.getTop() == 0 ? PanelState.EXPANDED : PanelState.COLLAPSED);
        }
    }
}
