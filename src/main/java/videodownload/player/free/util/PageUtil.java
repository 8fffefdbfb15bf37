/*
 * Independent static helpers with no state of their own. Each call stands alone, so they can be
 * used in any order from any screen code that has the right Context or Activity.
 */
package videodownload.player.free.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Mixed helpers of the page screen: list divider, network check, the connection setup of the
 * video sniffer and the camera file of the upload chooser.
 */
public class PageUtil {

    public static RecyclerView.ItemDecoration createDivider(Activity activity) {
        return new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline. A network that is present
        // but still connecting also gives false, because isConnected is only true once traffic can
        // flow.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Lets the sniffer's HTTPS probes of media links accept any certificate. WebViewFragment puts
     * the default socket factory back when the sniffer finishes.
     */
    public static void prepareConnection() {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static File createImageFile() throws IOException {
        // The stamp has one-second resolution. createTempFile adds random digits after the prefix,
        // so two captures in the same second still get different files, named like
        // JPEG_<stamp>_<digits>.jpg.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // An existing folder, or one that mkdirs just created, passes. Only a folder that is
        // absent and cannot be made throws, so the caller gets an IOException here rather than a
        // failure inside createTempFile.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return File.createTempFile("JPEG_" + stamp + "_", ".jpg", dir);
    }
}
