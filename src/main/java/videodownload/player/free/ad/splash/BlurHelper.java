/*
 * Blurs a bitmap with RenderScript's intrinsic blur, on a copy scaled to 40% per side.
 */
package videodownload.player.free.ad.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Returns a blurred, downscaled copy of the given bitmap.
 */
public class BlurHelper {
    public static Bitmap blurBitmap(Context context, Bitmap src) {
        // At 40% per side, about 16% of the pixels remain: 1000x500 becomes 400x200. The result
        // keeps this reduced size.
        src = Bitmap.createScaledBitmap(src, Math.round(src.getWidth() * 0.4f),
                Math.round(src.getHeight() * 0.4f), false);

        // dst starts as a copy of the scaled source and is overwritten by the blur output.
        Bitmap dst = Bitmap.createBitmap(src);
        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur blurInstance = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        Allocation allIn = Allocation.createFromBitmap(rs, src);
        Allocation allOut = Allocation.createFromBitmap(rs, dst);

        // The radius is in the scaled bitmap's pixels.
        blurInstance.setRadius(5);
        blurInstance.setInput(allIn);
        blurInstance.forEach(allOut);

        allOut.copyTo(dst);

        return dst;
    }
}
