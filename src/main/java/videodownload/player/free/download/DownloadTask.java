/*
 * Runnable that performs one HTTP download into a RandomAccessFile, resuming from the file's
 * current length. DownloadManager drives it: the manager's client makes the request, saveTask and
 * onProgress are called during the copy, and onTaskEnd always receives the outcome, whether done,
 * stopped or failed with an error text. The downloading flag is read before every block, so a
 * pause from another thread ends the loop, and the sizes are volatile so other threads read
 * current values.
 */
package videodownload.player.free.download;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Request;
import okhttp3.Response;

/**
 * One download. path is the task key (the video URL given to DownloadManager.addTask); the file
 * goes to filePath. A stopped task resumes from the length of its file with an HTTP Range request.
 */
public class DownloadTask implements Runnable {
    private String path, url, pageUrl, title, fileName, filePath;
    private volatile long fileSize, downloadedSize;
    private volatile boolean downloading;
    /**
     * Set and cleared only by DownloadManager under its lock; true from queueing until onTaskEnd.
     */
    volatile boolean running;
    private boolean enoughSpace = true;
    DownloadManager manager;

    public DownloadTask() {
    }

    DownloadTask(String path, String url, String pageUrl, String title, String fileName, String filePath) {
        this.path = path;
        this.url = url;
        this.pageUrl = pageUrl;
        this.title = title;
        this.fileName = fileName;
        this.filePath = filePath;
        // Bytes already on disk count as downloaded, so a reloaded task shows its progress before
        // it restarts.
        this.downloadedSize = new File(filePath).length();
    }

    @Override
    public void run() {
        String error = null;
        boolean done = false;
        try {
            File file = new File(filePath);
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            // Example: a 4194304-byte partial file makes the request ask for bytes=4194304- .
            long start = file.length();
            Request.Builder rb = new Request.Builder().url(url);
            if (start > 0) rb.header("Range", "bytes=" + start + "-");
            // Only page URLs starting with http are sent as Referer.
            if (pageUrl != null && pageUrl.startsWith("http")) rb.header("Referer", pageUrl);
            try (Response response = manager.client.newCall(rb.build()).execute()) {
                // HTTP 416 with a partial file at least as large as the known size counts as done
                // without reading a body; with an unknown size of 0, any partial file passes this
                // check.
                if (response.code() == 416 && start > 0 && start >= fileSize) {
                    done = true;
                } else if (!response.isSuccessful()) {
                    error = "HTTP " + response.code();
                } else {
                    // Any success other than 206 Partial Content is taken as the full body, so
                    // writing restarts at offset 0.
                    if (response.code() != 206) start = 0; // the server sent the whole file
                    long length = response.body().contentLength();
                    // Example: resuming at 1000 with a Content-Length of 4000 sets fileSize to
                    // 5000; an unknown length of -1 keeps the old value.
                    if (length >= 0) fileSize = start + length;
                    try (RandomAccessFile out = new RandomAccessFile(file, "rw");
                         InputStream in = response.body().byteStream()) {
                        // Truncating to start drops any bytes past the resume point, such as old
                        // partial data when the server ignored the range.
                        out.setLength(start);
                        out.seek(start);
                        downloadedSize = start;
                        // Saving here stores the new fileSize before the copy begins.
                        manager.saveTask(this);
                        byte[] buffer = new byte[16 * 1024];
                        long lastReport = 0;
                        int n;
                        // downloading is checked before each read, so a pause takes effect after
                        // at most one 16 KiB block.
                        while (downloading && (n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            downloadedSize += n;
                            long now = System.currentTimeMillis();
                            // Progress goes to the manager at most once per 300 ms; lastReport
                            // starts at 0, so the first block always reports.
                            if (now - lastReport > 300) {
                                lastReport = now;
                                manager.onProgress(this);
                            }
                        }
                        // Reaching the end of the stream while still downloading is success; a
                        // pause ends with done false and no error.
                        done = downloading;
                        // Without a Content-Length, the final size is whatever was written.
                        if (done && fileSize <= 0) fileSize = downloadedSize;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception becomes the error text, and the partial file stays for a later resume.
            error = String.valueOf(e);
        }
        // Reached on every path, so the manager always clears running.
        manager.onTaskEnd(this, done, error);
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    /** Percent done, 0 while the total size is not known yet. */
    public int getProgress() {
        // Example: 2500 of 10000 bytes gives 25; the cap at 100 covers a download that grew past
        // the known size.
        return fileSize > 0 ? (int) Math.min(100, downloadedSize * 100 / fileSize) : 0;
    }

    public boolean isDownloading() {
        return downloading;
    }

    /** false makes a running transfer stop after its current block; DownloadManager starts it. */
    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public boolean isEnoughSpace() {
        return enoughSpace;
    }

    public void setEnoughSpace(boolean enoughSpace) {
        this.enoughSpace = enoughSpace;
    }

    @Override
    public boolean equals(Object o) {
        // Tasks are equal by path alone, which DownloadManager's tasks.contains and tasks.remove
        // rely on; a task with a null path equals nothing.
        return o instanceof DownloadTask && path != null && path.equals(((DownloadTask) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
