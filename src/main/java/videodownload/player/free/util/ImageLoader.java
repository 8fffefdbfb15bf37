/*
 * Loads thumbnails for media paths into ImageViews through three tiers: an in-memory LRU cache,
 * JPEG files under a cache folder on external storage, and finally a background task that pulls a
 * frame with MediaMetadataRetriever. A frame pulled in the background is written to disk but not
 * into memory, so the next display of the same path finds it on disk and then adds it to the
 * memory cache. Background results are applied only if the ImageView's tag still equals the path,
 * so callers must tag each view with its path before calling displayImage.
 */
package videodownload.player.free.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import videodownload.player.free.R;
import videodownload.player.free.cache.CacheKeyUtil;

public class ImageLoader {
    public static final String CACHE_DIR = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + "/videodownloader/Cache";// 缓存的根路径

    // 利用LruCache,把近期使用的Bitmap保存在内存（强引用）中
    // key 是图片路径
    private LruCache<String, Bitmap> memoryCache;

    @SuppressLint("NewApi")
    public ImageLoader() {
        // 获取最大的运行内存
        long maxMemory = Runtime.getRuntime().maxMemory();
        // The limit is in bytes because sizeOf reports bytes. With a 256 MB heap limit the cache
        // holds up to 32 MB of bitmaps, and a 100 by 100 ARGB_8888 bitmap (400 bytes per row)
        // counts as 40,000.
        int memoryCacheSize = (int) (maxMemory / 8);
        memoryCache = new LruCache<String, Bitmap>(memoryCacheSize) {
            // 复写sizeOf返回值
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return getSize(key, value);
            }

            protected int getSize(String key, Bitmap value) {
                // 图片的大小是图片像素长度乘以每个像素所占字节
                return value.getRowBytes() * value.getHeight();
            }

        };
    }

    public void displayImage(String url, ImageView imageView) {
        // Video and audio paths get a placeholder at once; it is replaced below if a cached or
        // extracted image turns up.
        if (MediaUrlUtil.isVideo(url)) {
            imageView.setImageResource(R.drawable.downloading_video_logo);
        } else if (MediaUrlUtil.isAudio(url)) {
            imageView.setImageResource(R.drawable.audio_logo);
        }
        // 1、查找内存中是否存在图片
        Bitmap bitmap = getFromMemory(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        // 2、查找磁盘中是否存在图片
        bitmap = loadFromDisk(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            // 别忘记存入lruCache中，其中key是图片的路径
            putToMemory(url, bitmap);
            return;
        }
        // 3、第1，2步都无法获取图片，在后台线程提取视频第一帧
        new ThumbnailTask(imageView, url).execute(url);
    }

    /**
     * 从Lrucache中获取图片
     * 参数url表示图片的网络地址，或者本地路径地址
     * return value表示的是bitmap
     */
    public Bitmap getFromMemory(String key) {
        return memoryCache.get(key);
    }

    public void putToMemory(String key, Bitmap value) {
        memoryCache.put(key, value);
    }

    /**
     * cacheKey表示url图片的路径
     */
    public Bitmap loadFromDisk(String cacheKey) {
        try {
            String key = CacheKeyUtil.toKey(cacheKey);
            // Without mounted external storage the disk tier is skipped and null is returned,
            // which sends the caller on to extraction.
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED))
                return null;
            File file = new File(CACHE_DIR, key);
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                return BitmapFactory.decodeStream(fis);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void saveToDisk(String cacheKey, Bitmap value) {
        try {
            String key = CacheKeyUtil.toKey(cacheKey);
            File file = new File(CACHE_DIR, key);
            File parentPath = file.getParentFile();
            if (!parentPath.exists())
                parentPath.mkdirs();
            // Saved as JPEG at quality 100 under the name from CacheKeyUtil, the same name that
            // loadFromDisk looks for.
            value.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(file));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 异步任务：抽取视频第一帧作为缩略图
     */
    class ThumbnailTask extends AsyncTask<String, Integer, Bitmap> {
        private ImageView imageView;
        private String url;

        public ThumbnailTask(ImageView imageView, String url) {
            this.imageView = imageView;
            this.url = url;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return extractFrame(params);
        }

        // 该方法运行在ui线程当中,并且运行在UI线程当中 可以对UI空间进行设置
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showBitmap(bitmap);
        }

        /**
         * Runs on the background thread, and setDataSource blocks while the source is opened. Any
         * failure leaves the bitmap null, and the result is still handed to saveToDisk and
         * returned.
         */
        protected Bitmap extractFrame(String... params) {
            Bitmap bitmap = null;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                if (url != null && retriever != null) {
                    // 阻塞线程
                    retriever.setDataSource(url);
                    bitmap = retriever.getFrameAtTime();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 提取到图片后往硬盘一份
            saveToDisk(url, bitmap);
            return bitmap;
        }

        /**
         * Runs on the UI thread; a view that has been reused for another path by now keeps its
         * current image.
         */
        protected void showBitmap(Bitmap bitmap) {
            // 设置Bitmap之前检测是否一致，由于listview重用可能引起错乱
            if ((imageView.getTag()).equals(url)) {
                imageView.setImageBitmap(bitmap);
            }
        }

    }
}
