/*
 * A LinearLayoutManager built from a context alone, which gives the default vertical, non-reversed
 * layout.
 */
package videodownload.player.free.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The vertical list layout manager of the app's lists.
 */
public class CustomLinearLayoutManger extends LinearLayoutManager {
    public CustomLinearLayoutManger(Context context) {
        super(context);
    }
}
