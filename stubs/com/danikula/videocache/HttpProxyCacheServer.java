package com.danikula.videocache;

// Stand-in for AndroidVideoCache (com.danikula:videocache, not served on Maven Central): instead
// of a local proxy, the first request for a video starts a background download into the cache
// folder and plays from the network; once the file is complete it is played from a file:// URL.

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Set;

public class HttpProxyCacheServer {
    private final File cacheRoot;
    private final Set<String> downloading = new HashSet<>();

    private HttpProxyCacheServer(File cacheRoot) {
        this.cacheRoot = cacheRoot;
    }

    public String getProxyUrl(final String url) {
        final File file = cacheFile(url);
        if (file.exists()) return Uri.fromFile(file).toString();
        synchronized (downloading) {
            if (!downloading.add(url)) return url;
        }
        new Thread(new Runnable() {
            public void run() {
                File part = new File(file.getPath() + ".download");
                try {
                    cacheRoot.mkdirs();
                    try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                    }
                    part.renameTo(file);
                } catch (Exception e) {
                    part.delete();
                } finally {
                    synchronized (downloading) {
                        downloading.remove(url);
                    }
                }
            }
        }).start();
        return url;
    }

    public boolean isCached(String url) {
        return cacheFile(url).exists();
    }

    private File cacheFile(String url) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            // The name is the URL's MD5 alone; the library's default name generator also keeps the
            // URL's file extension, so files it cached are not found here.
            return new File(cacheRoot, String.format("%032x", new BigInteger(1, md5)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {
        private File cacheRoot;

        public Builder(Context context) {
            cacheRoot = new File(context.getCacheDir(), "video-cache");
        }

        public Builder cacheDirectory(File file) {
            cacheRoot = file;
            return this;
        }

        /**
         * No size limit: cached files are never evicted, unlike the library's default 512 MB
         * least-recently-used limit.
         */
        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(cacheRoot);
        }
    }
}
