/*
 * Keeps the list of download tasks, runs their transfers on a fixed pool of three threads and
 * mirrors each unfinished task as a row in downloadinfo. The constructor reloads saved rows;
 * addTask, startTask, pauseTask and deleteTask change a task's downloading flag and its row, and
 * DownloadTask.run reports back through saveTask, onProgress and onTaskEnd. downloading is what
 * the user asked for, while running marks a transfer that is queued or active, so startTask does
 * not queue a task twice. List and table changes happen under the manager's lock, and onTaskEnd
 * sends its callbacks after leaving it.
 */
package videodownload.player.free.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.Formatter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import videodownload.player.free.download.storage.DatabaseHelper;
import videodownload.player.free.download.storage.FileHelper;
import videodownload.player.free.entity.CompletedVideos;
import videodownload.player.free.receiver.NetworkReceiver;

/**
 * Holds the download tasks, runs at most 3 at a time and keeps them in the "downloadinfo" table
 * (taskID = task key, userID = "downloading" or "paused"), so they survive an app restart.
 */
public class DownloadManager {
    static final String STATE_DOWNLOADING = "downloading", STATE_PAUSED = "paused";
    /**
     * One client serves every task: 20 s to connect and 30 s per read before a transfer fails.
     */
    final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
    private final Context context;
    private final DatabaseHelper db;
    private final ArrayList<DownloadTask> tasks = new ArrayList<>();
    /**
     * Copy-on-write, so download threads can iterate the callbacks without the lock while the UI
     * adds more.
     */
    private final List<DownloadManagerCallback> callbacks = new CopyOnWriteArrayList<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Starts false, so added and reloaded tasks stay idle until setAutoDownload(true) or
     * startTask.
     */
    private boolean autoDownload;

    public DownloadManager(Context context) {
        this.context = context.getApplicationContext();
        db = new DatabaseHelper(this.context);
        // Only rows in the downloading or paused state are loaded, in id order.
        try (Cursor c = db.getReadableDatabase().query("downloadinfo", null, "userID in (?, ?)",
                new String[]{STATE_DOWNLOADING, STATE_PAUSED}, null, null, "id")) {
            while (c.moveToNext()) {
                // taskID becomes the key and the saved file name also serves as the title, since
                // no title column is read; the constructor takes the downloaded size from the
                // file's current length.
                DownloadTask task = new DownloadTask(str(c, "taskID"), str(c, "url"), str(c, "domain"),
                        str(c, "fileName"), str(c, "fileName"), str(c, "filePath"));
                task.setFileSize(parse(str(c, "fileSize")));
                // A reloaded task keeps its downloading flag but is not running, so it waits for
                // setAutoDownload(true) or startTask.
                task.setDownloading(STATE_DOWNLOADING.equals(str(c, "userID")));
                task.manager = this;
                tasks.add(task);
            }
        }
    }

    private static String str(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    /**
     * A missing or malformed size reads as 0, which DownloadTask treats as unknown.
     */
    private static long parse(String s) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return 0;
        }
    }

    /** While on, new tasks start at once and every task marked downloading is (re)started. */
    public synchronized void setAutoDownload(boolean autoDownload) {
        this.autoDownload = autoDownload;
        if (autoDownload) {
            for (DownloadTask task : tasks) {
                // startTask skips tasks whose transfer is already running, so calling this again
                // does not queue duplicates.
                if (task.isDownloading()) startTask(task.getPath());
            }
        }
    }

    public void addCallback(DownloadManagerCallback callback) {
        // null and a callback already present are ignored, so each callback gets each event once.
        if (callback != null && !callbacks.contains(callback)) callbacks.add(callback);
    }

    /**
     * Returns 1 when the task was added, 0 when a task with this key exists, -1 without URL or name.
     * The file name is made unique in the download folder.
     */
    public synchronized int addTask(String path, String pageUrl, String title, String fileName) {
        if (path == null || fileName == null) return -1;
        // A task already under this key is left as it is, with its file untouched.
        if (getTask(path) != null) return 0;
        File dir = new File(FileHelper.getSavePath());
        String base = fileName, ext = "";
        int dot = fileName.lastIndexOf('.');
        // dot > 0 keeps a name that starts with its only dot whole, so the counter is added after
        // it.
        if (dot > 0) {
            base = fileName.substring(0, dot);
            ext = fileName.substring(dot);
        }
        // Example: if video.mp4 exists on disk or belongs to another task, the loop tries
        // video_1.mp4, then video_2.mp4, until neither check matches.
        for (int n = 1; new File(dir, fileName).exists() || fileTaken(fileName); n++) {
            fileName = base + "_" + n + ext;
        }
        // The key also serves as the download URL.
        DownloadTask task = new DownloadTask(path, path, pageUrl, title, fileName, new File(dir, fileName).getPath());
        task.manager = this;
        task.setDownloading(autoDownload);
        tasks.add(task);
        // The row is written before the transfer is queued, so the task survives a restart even if
        // it never ran.
        saveTask(task);
        if (autoDownload) executor.execute(start(task));
        NetworkReceiver.sendAddVideoBroadcast(context);
        return 1;
    }

    private boolean fileTaken(String fileName) {
        for (DownloadTask t : tasks) if (t.getFileName().equals(fileName)) return true;
        return false;
    }

    /**
     * The task is marked running before the executor gets it, so a startTask made before the
     * thread begins does not queue it again.
     */
    private DownloadTask start(DownloadTask task) {
        task.setDownloading(true);
        task.running = true;
        return task;
    }

    public synchronized void startTask(String path) {
        DownloadTask task = getTask(path);
        if (task == null) return;
        task.setDownloading(true);
        saveTask(task);
        // A task whose transfer is still winding down is not queued here; onTaskEnd sees
        // downloading is true again and requeues it.
        if (!task.running) executor.execute(start(task));
    }

    public synchronized void pauseTask(String path) {
        DownloadTask task = getTask(path);
        if (task == null) return;
        // Only the flag changes: a running transfer sees it after its current read and ends
        // through onTaskEnd, which keeps the partial file for resuming.
        task.setDownloading(false);
        saveTask(task);
    }

    /** A row's action: pauses a downloading task, starts a stopped one. */
    public synchronized void handleTaskAction(String path) {
        DownloadTask task = getTask(path);
        if (task == null) return;
        if (task.isDownloading()) pauseTask(path);
        else startTask(path);
    }

    public synchronized void startAll() {
        for (DownloadTask task : tasks) startTask(task.getPath());
    }

    public synchronized void stopAll() {
        for (DownloadTask task : tasks) pauseTask(task.getPath());
        NetworkReceiver.sendStopDownloadBroadcast(context);
    }

    /** Stops the task, forgets it and deletes its partial file. */
    public synchronized void deleteTask(String path) {
        DownloadTask task = getTask(path);
        if (task == null) return;
        task.setDownloading(false);
        tasks.remove(task);
        db.getWritableDatabase().delete("downloadinfo", "taskID = ? and userID in (?, ?)",
                new String[]{path, STATE_DOWNLOADING, STATE_PAUSED});
        // A transfer still running may be writing the file, so in that case onTaskEnd deletes it
        // once it finds the task gone from the list.
        if (!task.running) new File(task.getFilePath()).delete();
    }

    public synchronized DownloadTask getTask(String path) {
        for (DownloadTask task : tasks) if (task.getPath().equals(path)) return task;
        return null;
    }

    /** A copy: callers may change it without touching the manager's list. */
    public synchronized ArrayList<DownloadTask> getAllTasks() {
        return new ArrayList<>(tasks);
    }

    public synchronized int getTaskCount() {
        return tasks.size();
    }

    public synchronized int getDownloadingCount() {
        int count = 0;
        for (DownloadTask task : tasks) if (task.isDownloading()) count++;
        return count;
    }

    synchronized void saveTask(DownloadTask task) {
        // A task already deleted or finished is not written back, so a late save from its download
        // thread cannot recreate its row.
        if (!tasks.contains(task)) return;
        ContentValues values = new ContentValues();
        values.put("userID", task.isDownloading() ? STATE_DOWNLOADING : STATE_PAUSED);
        values.put("url", task.getUrl());
        values.put("domain", task.getPageUrl());
        values.put("filePath", task.getFilePath());
        values.put("fileName", task.getFileName());
        values.put("fileSize", String.valueOf(task.getFileSize()));
        values.put("downLoadSize", String.valueOf(task.getDownloadedSize()));
        SQLiteDatabase w = db.getWritableDatabase();
        // Update first and insert only when no unfinished row matched, so repeated saves of one
        // task don't add rows.
        if (w.update("downloadinfo", values, "taskID = ? and userID in (?, ?)",
                new String[]{task.getPath(), STATE_DOWNLOADING, STATE_PAUSED}) == 0) {
            values.put("taskID", task.getPath());
            w.insert("downloadinfo", null, values);
        }
    }

    /**
     * Runs on the download thread without the lock; DownloadManagerCallback moves the work to the
     * main thread.
     */
    void onProgress(DownloadTask task) {
        for (DownloadManagerCallback callback : callbacks) callback.onProgress(task);
    }

    /** Called by the task's thread when its transfer ends: finished, stopped or failed. */
    void onTaskEnd(DownloadTask task, boolean done, String error) {
        synchronized (this) {
            // running is cleared first, so after this block startTask can queue the task again.
            task.running = false;
            if (!tasks.contains(task)) {
                new File(task.getFilePath()).delete(); // deleted while running
                return;
            }
            // done false with no error means the loop stopped because downloading went false; if
            // it is true again now, the task is queued again instead of being saved as paused.
            if (!done && error == null && task.isDownloading()) { // restarted while stopping
                executor.execute(start(task));
                return;
            }
            // A finished task leaves the list and the table and is recorded in CompletedVideos,
            // with its size formatted for display.
            if (done) {
                tasks.remove(task);
                db.getWritableDatabase().delete("downloadinfo", "taskID = ? and userID in (?, ?)",
                        new String[]{task.getPath(), STATE_DOWNLOADING, STATE_PAUSED});
                new CompletedVideos(context).addCompleteVideo(task.getFilePath(), task.getUrl(),
                        task.getPageUrl(), Formatter.formatFileSize(context, task.getFileSize()));
            } else {
                // A failed task is marked paused, so setAutoDownload(true) does not restart it; a
                // user stop keeps its flag as it is.
                if (error != null) task.setDownloading(false);
                saveTask(task);
            }
        }
        // Callbacks and broadcasts run after the lock is released, so a slow callback does not
        // hold up the manager.
        for (DownloadManagerCallback callback : callbacks) {
            if (done) callback.onSuccess(task);
            else callback.onProgress(task);
        }
        // getTaskCount is read after the finished task was removed, so it gives the number of
        // tasks still left.
        if (done) NetworkReceiver.sendDownloadCompleteBroadcast(context, getTaskCount());
        else if (error != null) NetworkReceiver.sendStopDownloadBroadcast(context);
    }
}
