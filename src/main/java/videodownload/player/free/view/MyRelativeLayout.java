package videodownload.player.free.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import videodownload.player.free.R;

/**
 * 改变RelativeLayout背景的控件
 */
public class MyRelativeLayout extends RelativeLayout {

    /**
     * Instantiates a new My relative layout.
     *
     * @param context the context
     */
    public MyRelativeLayout(Context context) {
        super(context);
        // Every constructor starts with the gray background.
        setBackGround(R.drawable.download_btn_gray);
    }

    /**
     * Instantiates a new My relative layout.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public MyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackGround(R.drawable.download_btn_gray);
    }

    /**
     * Instantiates a new My relative layout.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public MyRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackGround(R.drawable.download_btn_gray);
    }

    /**
     * Sets background on ui thread.
     *
     * @param aty       the activity whose ui thread is used
     * @param isEnabled whether the enabled background is shown
     */
    public void setBackGroundOnUiThread(Activity aty, final boolean isEnabled) {
        // With a null activity the call is ignored and the background stays unchanged.
        if (aty == null) {
            return;
        }
        // May be called off the UI thread, because the change is posted to the activity's UI
        // thread.
        aty.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (isEnabled) {
                    setBackGround(R.drawable.download_btn_normal);
                } else {
                    setBackGround(R.drawable.download_btn_gray);
                }
            }
        });
    }

    /**
     * Sets background.
     *
     * @param id the id
     */
    public void setBackGround(int id) {
        // setBackground(Drawable) exists only from API 16, so older versions use the resource
        // setter.
        if (Build.VERSION.SDK_INT > 15) {
            setBackground(getResources().getDrawable(id));
        } else {
            setBackgroundResource(id);
        }
    }
}
