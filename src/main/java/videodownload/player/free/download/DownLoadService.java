/*
 * Service that owns the process-wide DownloadManager, kept in a static field and made lazily by
 * the synchronized getDownloadManager from the application instance, so callers can get it whether
 * or not the service is running. On API 26 and later, onCreate registers a low-importance
 * "download" channel and puts the service in the foreground with a plain notification; it then
 * makes sure the manager exists.
 */
package videodownload.player.free.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import videodownload.player.free.MyApp;
import videodownload.player.free.R;

/**
 * Foreground service that creates and holds the app's one DownloadManager.
 */
public class DownLoadService extends Service {
    private static DownloadManager downloadManager;

    /** Made on first use: an activity opened from a link is created before this service. */
    public static synchronized DownloadManager getDownloadManager() {
        if (downloadManager == null) downloadManager = new DownloadManager(MyApp.getInstance());
        return downloadManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel("download", getString(R.string.download),
                    NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            Notification notification = new Notification.Builder(this, "download")
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentTitle(getString(R.string.app_name)).build();
            startForeground(1, notification);
        }
        getDownloadManager();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent
        // itself is not read.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
