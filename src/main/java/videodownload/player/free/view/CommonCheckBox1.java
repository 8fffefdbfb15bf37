/*
 * An AppCompatCheckBox with no behaviour of its own. The three constructors pass their arguments
 * straight through, so it inflates from XML layouts like the base check box.
 */
package videodownload.player.free.view;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

/**
 * The app's check box.
 */
public class CommonCheckBox1 extends AppCompatCheckBox {

    public CommonCheckBox1(Context context) {
        super(context);
    }

    public CommonCheckBox1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonCheckBox1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
