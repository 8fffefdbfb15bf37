package videodownload.player.free.download;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import videodownload.player.free.util.MediaUrlUtil;

/**
 * Checks whether a URL a page loads is a video file: by its extension, else by the Content-Type a
 * HEAD request returns. Static files (scripts, styles, images, fonts) are skipped without a request.
 */
public abstract class VideoSniffer {
    /**
     * Shared by all instances, so at most four HEAD requests run at once and further tasks wait in
     * the queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);
    /**
     * Split on spaces at each start and compared with the lowercased extension, so entries must be
     * lowercase.
     */
    private static final String SKIPPED = "js css png jpg jpeg gif webp svg ico woff woff2 ttf otf json html htm php xml txt map";

    private final String url, pageUrl, title;

    public VideoSniffer(Context app, String url, String pageUrl, String title) {
        this.url = url;
        this.pageUrl = pageUrl;
        this.title = title;
    }

    public abstract void onVideoFound(String size, String ext, String link, String fileName, String type, boolean isVip, String title);

    public void onStart() {
    }

    public void onFinish(boolean vip) {
    }

    public void start() {
        // https URLs pass too, since they also start with http, while data:, blob: and similar
        // schemes are dropped here.
        if (url == null || !url.startsWith("http")) return;
        String ext = extension(url);
        // A skipped extension returns before any task is queued, so neither onStart nor onFinish
        // is called for it.
        if (Arrays.asList(SKIPPED.split(" ")).contains(ext)) return;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                onStart();
                try {
                    sniff();
                } catch (Exception ignored) {
                } finally {
                    // Runs whether sniff reported a video, rejected the URL or threw, and it
                    // always passes false.
                    onFinish(false);
                }
            }
        });
    }

    private void sniff() throws Exception {
        String ext = extension(url);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("HEAD");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (pageUrl != null) conn.setRequestProperty("Referer", pageUrl);
            if (conn.getResponseCode() >= 400) return;
            String type = conn.getContentType() == null ? "" : conn.getContentType().toLowerCase(Locale.US);
            // Either test alone is enough: a video Content-Type, or a URL that
            // MediaUrlUtil.isVideo accepts.
            if (!type.startsWith("video/") && !MediaUrlUtil.isVideo(url)) return;
            if (!MediaUrlUtil.isVideo(url)) {
                // Only the Content-Type matched, so the extension comes from it: video/webm gives
                // webm, video/3gpp gives 3gp, and anything else gives mp4.
                ext = type.contains("webm") ? "webm" : type.contains("3gp") ? "3gp" : "mp4";
            }
            String header = conn.getHeaderField("Content-Length");
            // A missing header gives -1, and both -1 and 0 are reported as a null size. A
            // non-numeric value throws NumberFormatException, which the task swallows.
            long length = header == null ? -1 : Long.parseLong(header.trim());
            String name = TextUtils.isEmpty(title) ? baseName(url) : title;
            // Replaces each of \ / : * ? " < > | with an underscore.
            name = name.replaceAll("[\\\\/:*?\"<>|]", "_").trim();
            // Keeps the first 60 characters; for example, a 75-character title loses its last 15.
            if (name.length() > 60) name = name.substring(0, 60);
            // Covers a title that was only spaces, which trimming leaves empty.
            if (name.isEmpty()) name = "video";
            onVideoFound(length > 0 ? String.valueOf(length) : null, ext, url, name, type, false, title);
        } finally {
            conn.disconnect();
        }
    }

    private static String extension(String url) {
        String last = Uri.parse(url).getLastPathSegment();
        if (last == null || last.lastIndexOf('.') < 0) return "";
        return last.substring(last.lastIndexOf('.') + 1).toLowerCase(Locale.US);
    }

    private static String baseName(String url) {
        String last = Uri.parse(url).getLastPathSegment();
        if (last == null) return "video";
        // The index must be above 0, so clip.mp4 gives clip while a segment such as .mp4 is kept
        // whole.
        return last.lastIndexOf('.') > 0 ? last.substring(0, last.lastIndexOf('.')) : last;
    }
}
