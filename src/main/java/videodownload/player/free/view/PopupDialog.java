/*
 * A builder collects the content view, and build wraps it in a focusable PopupWindow sized to its
 * content. The show methods return the same instance, so the caller can keep it and call dismiss
 * later. The context passed to the builder is not kept.
 */
package videodownload.player.free.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Small popup menu shown at a screen position or under an anchor; a tap outside closes it.
 */
public class PopupDialog {
    private final PopupWindow window;

    private PopupDialog(View contentView) {
        // The final argument makes the window focusable. Together with outside-touchable, this
        // lets an outside tap or the back key close it.
        window = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Colour 0 gives a transparent background. PopupWindow needs some background drawable to
        // handle outside touches and back on older platforms.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setOutsideTouchable(true);
    }

    public PopupDialog showAt(View anchor, int gravity, int x, int y) {
        window.showAtLocation(anchor, gravity, x, y);
        return this;
    }

    public PopupDialog showAsDropDown(View anchor, int x, int y) {
        window.showAsDropDown(anchor, x, y);
        return this;
    }

    public void dismiss() {
        window.dismiss();
    }

    public static class PopupDialogBuilder {
        private View contentView;

        public PopupDialogBuilder(Context context) {
        }

        public PopupDialogBuilder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public PopupDialog build() {
            // build reads contentView at that moment, so setContentView has to come first;
            // otherwise the window gets null content.
            return new PopupDialog(contentView);
        }
    }
}
