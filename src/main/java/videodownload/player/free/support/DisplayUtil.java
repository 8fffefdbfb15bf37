/*
 * Converts dp to pixels using the screen density read once at class load. Adding 0.5 before the
 * int cast rounds the result, so 3 dp at density 1.5 gives 4.5 + 0.5, which is 5.
 */
package videodownload.player.free.support;

import videodownload.player.free.MyApp;

public class DisplayUtil {
    private static float density = MyApp.getInstance().getResources().getDisplayMetrics().density;
    private static float scaledDensity = MyApp.getInstance().getResources().getDisplayMetrics().scaledDensity;

    public static int dpToPx(float dp) {
        return (int) (dp * density + 0.5f);
    }

    public static float dpToPxFloat(float dp) {
        return (dp * density + 0.5f);
    }
}
