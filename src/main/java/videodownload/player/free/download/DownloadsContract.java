/*
 * Two downloads provider content URIs, the my_downloads path and the all_downloads path, parsed
 * once and held as constants.
 */
package videodownload.player.free.download;

import android.net.Uri;

/**
 * URIs of the system downloads provider that DownloadEnqueuer writes to and reads from.
 */
public final class DownloadsContract {
    public static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");

    public static final class DownloadsTable {
        public static final Uri CONTENT_URI = Uri.parse("content://downloads/all_downloads");
    }
}
