/*
 * Only holds the DownloadListener interface that DownloadManagerCallback uses to report finished
 * downloads.
 */
package videodownload.player.free.download;

/**
 * Download events for the screen that shows them.
 */
public class DownloadNotifier {

    public interface DownloadListener {
        /** A download finished; title is the task's title. */
        void onTaskSuccess(String title);
    }
}
