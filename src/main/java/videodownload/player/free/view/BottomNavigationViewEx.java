/*
 * Adds convenience setters to the support library's bottom navigation. Each setter reaches into
 * the internal menu view, whose children are the item views in menu order, so a menu index doubles
 * as a child index. Per-item changes touch only the items present when the call runs; items added
 * later keep the defaults. setNavigationOnItemClick replaces each item's own click handling: the
 * caller's listener runs, then the item is selected by its position through setCurrentItem.
 */
package videodownload.player.free.view;

import android.content.Context;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import videodownload.player.free.R;

/**
 * BottomNavigationView with the extra setters of the ittianyu BottomNavigationViewEx API that the
 * main screen calls, plus a click hook that runs before an item is selected. Each item view
 * carries its position as an Integer tag under R.id.position.
 */
public class BottomNavigationViewEx extends BottomNavigationView {

    public BottomNavigationViewEx(Context context) {
        super(context);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private BottomNavigationMenuView getMenuView() {
        // The menu view is taken to be the first child. If the library lays out its children
        // differently, this cast throws ClassCastException.
        return (BottomNavigationMenuView) getChildAt(0);
    }

    public BottomNavigationItemView getBottomNavigationItemView(int position) {
        return (BottomNavigationItemView) getMenuView().getChildAt(position);
    }

    /** Icon size in dp (the icons are square, so the width is used). */
    public void setIconSize(int width, int height) {
        // applyDimension turns dp into pixels using the display density: 24 dp at density 2.0
        // gives 48 px.
        setItemIconSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getResources().getDisplayMetrics()));
    }

    /** Label size in sp for the selected and unselected labels alike. */
    public void setTextSize(float sp) {
        for (int i = 0; i < getMenu().size(); i++) {
            View item = getBottomNavigationItemView(i);
            ((TextView) item.findViewById(android.support.design.R.id.smallLabel)).setTextSize(sp);
            ((TextView) item.findViewById(android.support.design.R.id.largeLabel)).setTextSize(sp);
        }
    }

    /** Without animation the selected label keeps the unselected size, so nothing scales. */
    public void enableAnimation(boolean enable) {
        // Passing true changes nothing, and there is no call that brings back earlier label sizes
        // once they have been equalised.
        if (enable) return;
        for (int i = 0; i < getMenu().size(); i++) {
            View item = getBottomNavigationItemView(i);
            // The small label's size is read in pixels and applied to the large label in pixels.
            // The selected label then matches the unselected one with no rounding through sp.
            TextView small = item.findViewById(android.support.design.R.id.smallLabel);
            ((TextView) item.findViewById(android.support.design.R.id.largeLabel)).setTextSize(TypedValue.COMPLEX_UNIT_PX, small.getTextSize());
        }
    }

    public void enableShiftingMode(boolean enable) {
        // AUTO lets the library choose from the number of items whether only the selected label
        // shows. LABELED always shows every label.
        setLabelVisibilityMode(enable ? LabelVisibilityMode.LABEL_VISIBILITY_AUTO : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
    }

    public void enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
    }

    public void setCurrentItem(int position) {
        // position is a menu index, not an item id. An index outside the menu throws.
        setSelectedItemId(getMenu().getItem(position).getItemId());
    }

    /** The listener sees the tapped item before it is selected. */
    public void setNavigationOnItemClick(final View.OnClickListener listener) {
        for (int i = 0; i < getMenu().size(); i++) {
            final int position = i;
            View item = getBottomNavigationItemView(i);
            // The tag lets the caller's listener read which position was tapped from the view it
            // receives.
            item.setTag(R.id.position, position);
            // This replaces the item view's own listener, so a tap selects an item only through
            // setCurrentItem below.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before the selection changes, so it still sees the
                    // previously selected item.
                    if (listener != null) listener.onClick(v);
                    setCurrentItem(position);
                }
            });
        }
    }
}
