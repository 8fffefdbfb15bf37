/*
 * Has only the XML inflation constructor, so the switch can be created from a layout but not with
 * a context alone.
 */
package videodownload.player.free.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The on/off switch of the settings screen (a platform Switch, so a CompoundButton).
 */
public class SwitchButton extends Switch {
    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
