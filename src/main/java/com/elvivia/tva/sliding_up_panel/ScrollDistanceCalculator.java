package com.elvivia.tva.sliding_up_panel;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

public class ScrollDistanceCalculator {

    /**
     * Calculates the distance that can be scrolled for the child view
     * In other words the distance from the top of content to the top/bottom of
     * the scroll view.  This distance is zero when the scroll view has reached
     * either end or when there is no scrollable child view
     *
     * @param child {@link View} for which the scroll distance will be calculated, can be null
     * @param scrollToTop true: calculate from the top
     *        false: calculate to the bottom
     * @return the scrollable distance, 0 (zero) for an unsupported or empty view
     */
    public int scrollDistance(View child, boolean scrollToTop) {
        if(child == null) {
            return 0;
        } else if(child instanceof ScrollView) {
            ScrollView scrollView = (ScrollView) child;
            if(scrollToTop) {
                return scrollView.getScrollY();
            } else {
                View lastChild = scrollView.getChildAt(0);
                // This is the content left below the viewport. With a child bottom of 2000, a
                // height of 800 and a scrollY of 500, 700 pixels remain.
                return lastChild.getBottom() - (scrollView.getHeight() + scrollView.getScrollY());
            }
        } else if (child instanceof ListView) {
            ListView listView = (ListView) child;
            // No rows are laid out yet, so there is no row height to estimate from.
            if(listView.getChildCount() <= 0) {
                return 0;
            } else if(listView.getAdapter() == null) {
                return 0;
            } else if(scrollToTop) {
                View listChild = listView.getChildAt(0);
                // Assumes every row has the first visible row's height. Position 3, height 100 and
                // top -40 give 3*100+40 = 340.
                return listView.getFirstVisiblePosition() * listChild.getHeight() - listChild.getTop();
            } else {
                View lastChild = listView.getChildAt(listView.getChildCount() - 1);
                // Rows after the last visible one times its height, plus its overhang. 20 items,
                // last visible 15, height 100, bottom 1050 and list bottom 1000 give 4*100+50 =
                // 450.
                return (listView.getAdapter().getCount() - listView.getLastVisiblePosition() - 1) *
                        lastChild.getHeight() + lastChild.getBottom() - listView.getBottom();
            }
        } else if (child instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) child;
            if(recyclerView.getChildCount() <= 0) {
                return 0;
            }
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if(recyclerView.getAdapter() == null) {
                return 0;
            }
            if(scrollToTop) {
                View rvChild = recyclerView.getChildAt(0);
                // Same uniform-height estimate as the list case, using decorated sizes.
                return recyclerView.getChildLayoutPosition(rvChild) * layoutManager.getDecoratedMeasuredHeight(rvChild)
                        - layoutManager.getDecoratedTop(rvChild);
            } else {
                View lastChild = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                // Same estimate as the list case: rows after the last laid-out one, plus its overhang.
                return (recyclerView.getAdapter().getItemCount() - recyclerView.getChildLayoutPosition(lastChild) - 1) *
                        layoutManager.getDecoratedMeasuredHeight(lastChild) + layoutManager.getDecoratedBottom(lastChild)
                        - recyclerView.getBottom();
            }
        }

        // Any other view type counts as not scrollable.
        return 0;
    }
}
