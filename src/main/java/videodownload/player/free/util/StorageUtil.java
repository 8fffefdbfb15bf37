/*
 * Asks StatFs about the primary external storage path at the moment of the call. The number can
 * change as soon as it has been read.
 */
package videodownload.player.free.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * Free space on external storage, where downloads are saved.
 */
public class StorageUtil {

    /** Available bytes, 0 when the storage cannot be read. */
    public static long getAvailableSize() {
        try {
            // getAvailableBytes counts only the space usable by apps, not blocks reserved for the
            // system.
            return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }
}
