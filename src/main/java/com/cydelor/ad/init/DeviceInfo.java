/*
 * Gathers a fixed snapshot of the device and app for an ad request: the constructor fills every
 * final public field once. The network kind comes from the connectivity service, and the identity
 * fields come from the package and Build constants. encodedSystemInfo comes from buildSystemInfo,
 * which joins the screen size, the head of /proc/cpuinfo and /proc/meminfo, and the external
 * storage sizes, then URL-encodes the result.
 */
package com.cydelor.ad.init;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.WindowManager;

import com.cydelor.ad.util.AdLimiter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLEncoder;

public class DeviceInfo {

    public final int type;
    public final String slotKey;
    public final int networkType;
    public final String sdkVersion;
    public final String packageName;
    public final String appChannel;
    public final String brand;
    public final String model;
    public final String osVersion;
    public final String encodedSystemInfo;

    public DeviceInfo(Context context, int slotId, String slotKey) throws Exception {
        type = slotId;

        // A null or empty key is stored as is; one longer than 255 characters keeps its first 255,
        // so a 300-character key loses its last 45.
        if (!TextUtils.isEmpty(slotKey)) {
            if (slotKey.length() > 255) {
                slotKey = slotKey.substring(0, 255);
            }
        }

        this.slotKey = slotKey;

        networkType = detectNetworkType(context);
        sdkVersion = "1.20.248";
        packageName = context.getPackageName();
        appChannel = AdLimiter.getAppChannel(context);
        brand = Build.BRAND;
        model = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
        encodedSystemInfo = URLEncoder.encode(buildSystemInfo(context));
    }

    /**
     * Returns 1 for Wi-Fi, 2 for mobile, and 0 when there is no active network or it is of any
     * other type.
     */
    private int detectNetworkType(Context context) {
        int ret = 0;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null == activeNetwork) return 0;// NetworkType.NO;

        if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            ret = 1;// NetworkType.WIFI;
        } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
            ret = 2;// NetworkType.MOBILE;
        } else {
            ret = 0;// NetworkType.NO;
        }

        return ret;
    }

    private String readMemInfo() {
        String line1 = null;
        String line2 = null;

        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            line1 = br.readLine();
            line2 = br.readLine();
            br.close();

        } catch (IOException ioe) {
        }

        // If reading fails, the missing lines stay null and are joined as the text "null", giving
        // "nullnull" when the file cannot be opened.
        return line1 + line2;
    }

    public String screenSize(Context context) {

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        return windowManager.getDefaultDisplay().getWidth() + "*" + windowManager.getDefaultDisplay().getHeight();
    }

    private String readCpuInfo() {

        String line = null;
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            line = br.readLine();
            br.close();
        } catch (IOException ioe) {
        }

        // Null when the file cannot be read or is empty.
        return line;

    }

    private String availableStorage(Context context) {
        // "state=mounted" refers to the external memory presence
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            //Get the external storage root directory
            String path = Environment.getExternalStorageDirectory().toString();
            StatFs stats = new StatFs(path);
            stats.restat(path);

            // Both factors are cast to long before multiplying: 1,000,000 blocks of 4096 bytes is
            // 4,096,000,000 bytes, above the int maximum of 2,147,483,647.
            return Formatter.formatFileSize(context, ((long) stats.getAvailableBlocks()) * (long) stats.getBlockSize());
        } else return null;
    }

    /**
     * Same steps as availableStorage, but with the total block count; null when external storage
     * is not mounted.
     */
    private String totalStorage(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            //Get the external storage root directory
            String path = Environment.getExternalStorageDirectory().toString();
            StatFs stats = new StatFs(path);
            stats.restat(path);

            return Formatter.formatFileSize(context, ((long) stats.getBlockCount()) * (long) stats.getBlockSize());
        } else return null;
    }

    public String buildSystemInfo(Context context) {
        // Parts are joined without separators, in the order screen, CPU, memory, total and
        // available storage, and any null part appears as "null".
        return screenSize(context) + readCpuInfo() + readMemInfo() + totalStorage(context) + availableStorage(context);
    }
}
