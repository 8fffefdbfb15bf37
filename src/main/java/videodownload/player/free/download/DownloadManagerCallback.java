/*
 * Moves DownloadManager events from download threads to the main thread by posting each one to a
 * main-looper Handler. A progress event only asks the task listener to redraw. A success event
 * first removes the task from the list this object holds, then redraws and tells the activity the
 * task's title. The list is whatever setTasks last gave, shared by reference with the downloading
 * tab.
 */
package videodownload.player.free.download;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Receives DownloadManager events on the download threads and passes them, on the main thread, to
 * the downloading list (DownloadTaskListener) and to the activity (DownloadListener).
 */
public class DownloadManagerCallback {
    private final DownloadNotifier.DownloadListener activityListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DownloadTaskListener taskListener;
    /** The list the downloading tab shows; a finished task is taken out of it. */
    private ArrayList<DownloadTask> tasks = new ArrayList<>();

    public DownloadManagerCallback(DownloadNotifier.DownloadListener activity) {
        this.activityListener = activity;
    }

    public void setTaskListener(DownloadTaskListener taskListener) {
        this.taskListener = taskListener;
    }

    public void setTasks(ArrayList<DownloadTask> tasks) {
        this.tasks = tasks;
    }

    public ArrayList<DownloadTask> getTasks() {
        return tasks;
    }

    void onProgress(DownloadTask task) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (taskListener != null) taskListener.refreshAdPosition();
            }
        });
    }

    void onSuccess(final DownloadTask task) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Removal uses DownloadTask.equals, so the entry with the same path is removed
                // even when the list holds a different object for it.
                tasks.remove(task);
                if (taskListener != null) taskListener.refreshAdPosition();
                if (activityListener != null) activityListener.onTaskSuccess(task.getTitle());
            }
        });
    }

    public interface DownloadTaskListener {
        /** Lets the manager act on the task with this path (start or pause it). */
        void onTaskAction(String path);

        /** Redraws the task list after a change. */
        void refreshAdPosition();
    }
}
