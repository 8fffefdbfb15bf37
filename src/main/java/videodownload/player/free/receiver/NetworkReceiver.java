/*
 * Routes connectivity changes and the app's own download broadcasts to registered NetworkListener
 * objects. register installs one shared receiver on the application context for five actions, and
 * unregister removes it; the registered flag stops a second register from adding it again. For
 * connectivity actions, onReceive first stops all downloads through DownLoadService's manager when
 * there is no network, or on mobile data when onlywifi is on. It then passes the type to
 * listeners. The other actions only fan out to listeners, and the static send methods build those
 * intents.
 */
package videodownload.player.free.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.Iterator;

import videodownload.player.free.R;
import videodownload.player.free.download.DownLoadService;
import videodownload.player.free.download.DownloadManager;
import videodownload.player.free.util.PrefsHelper;
import videodownload.player.free.util.ToastUtil;

public class NetworkReceiver extends BroadcastReceiver {

    /**
     * Static, so registration state is per process rather than per receiver instance.
     */
    private static boolean registered;

    /**
     * Holds the instance that register installed, so unregister passes the same object. onReceive
     * overwrites it with whichever instance is receiving.
     */
    private static BroadcastReceiver receiver;

    /**
     * Shared by all receiver instances and callers, so listeners added before register still get
     * later events.
     */
    private static ObserverRegistry<NetworkListener> listeners
            = new ArrayObserverRegistry<NetworkListener>();


    @Override
    public void onReceive(Context context, Intent intent) {
        receiver = this;
        String action = intent.getAction();
                if (CONNECTIVITY_CHANGE_ACTION.equals(action) || DownLoadReceive_ACTION.equals(action)) {
            // The type is read fresh from ConnectivityManager, so the system action and the app's
            // own connectivity action go through the same check.
            final NetworkType networkType = getNetworkType(context);
            if (networkType == NetworkType.None) {
                // A null manager means the stop is skipped; the network-error toast still shows.
                DownloadManager manager = DownLoadService.getDownloadManager();
                if (manager != null) {
                    manager.stopAll();
                }
                ToastUtil.showToast(context, context.getResources().getString(R.string.network_error));
            } else if (networkType == NetworkType.Mobile) {
                // "onlywifi" comes from PrefsHelper, where the settings screen writes it, and defaults to false.
                // Regaining Wifi does not restart anything here.
                boolean onlywifi = PrefsHelper.getBooleanPreference("onlywifi", false);
                if(onlywifi){
                DownloadManager manager = DownLoadService.getDownloadManager();
                if (manager != null) {
                    manager.stopAll();
                }
                }
            }
            // Listeners hear Wifi, Mobile and None alike, after stopAll has been called for the
            // cases above. The captured type is final so the anonymous action can read it.
            listeners.dispatch(new ListenerAction<NetworkListener>() {

                @Override
                public boolean handle(int what, NetworkListener target, Iterator<NetworkListener> iterator) {
                    target.onNetworkChanged(networkType);
                    return false;
                }

            });
        } else if (TextUtils.equals(action, DOWNLOAD_COMPLETE)) {
            // Falls back to 0 if the sender left out the extra; sendDownloadCompleteBroadcast
            // always sets it.
            final int size = intent.getIntExtra("size", 0);
            Log.e("receive", "onReceive: " + size);
            listeners.dispatch(new ListenerAction<NetworkListener>() {

                @Override
                public boolean handle(int what, NetworkListener target, Iterator<NetworkListener> iterator) {
                    target.onDownloadComplete(size);
                    return false;
                }

            });
        } else if (TextUtils.equals(action, DOWNLOAD_STOP)) {
            listeners.dispatch(new ListenerAction<NetworkListener>() {

                @Override
                public boolean handle(int what, NetworkListener target, Iterator<NetworkListener> iterator) {
                    target.onStopDownload();
                    return false;
                }

            });
        } else if (TextUtils.equals(action, ADD_VIDEO)) {
            listeners.dispatch(new ListenerAction<NetworkListener>() {

                @Override
                public boolean handle(int what, NetworkListener target, Iterator<NetworkListener> iterator) {
                    target.onAddVideo();
                    return false;
                }

            });
        }
    }

    public static BroadcastReceiver getReceiver() {
        if (receiver == null) {
            receiver = new NetworkReceiver();
        }
        return receiver;
    }

    private static final String DOWNLOAD_COMPLETE = "videodownload.player.videodownloader.DownloadCompleteBroadCast";
    private static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    private static final String DownLoadReceive_ACTION = "videodownload.player.videodownloader.CONNECTIVITY_CHANGE";
    private static final String DOWNLOAD_STOP = "videodownload.player.videodownloader.StopDownloadBroadCast";
    private static final String ADD_VIDEO = "videodownload.player.videodownloader.AddVideo";


    /**
     * These intents name no package or component, so they reach this receiver only through the
     * filter that register adds.
     */
    public static void sendDownloadCompleteBroadcast(Context context, int size) {
        Intent intent = new Intent();
        intent.setAction(DOWNLOAD_COMPLETE);
        intent.putExtra("size", size);
        context.sendBroadcast(intent);
    }

    public static void sendStopDownloadBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction(DOWNLOAD_STOP);
        context.sendBroadcast(intent);
    }
    public static void sendAddVideoBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction(ADD_VIDEO);
        context.sendBroadcast(intent);
    }




    /**
     * Registers on the application context so the receiver outlives the calling activity. A call
     * while already registered does nothing.
     */
    public static void register(Context context) {
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(CONNECTIVITY_CHANGE_ACTION);
            filter.addAction(DownLoadReceive_ACTION);
            filter.addAction(DOWNLOAD_COMPLETE);
            filter.addAction(DOWNLOAD_STOP);
            filter.addAction(ADD_VIDEO);
            context.getApplicationContext().registerReceiver(getReceiver(), filter);
            registered = true;
        }

    }



    /**
     * The flag is cleared before the platform call, and any exception from unregisterReceiver is
     * swallowed, so a repeated call does not throw.
     */
    public static void unregister(Context context) {
        if (registered) {
            registered = false;
            if (receiver != null) {
                try {
                    context.getApplicationContext().unregisterReceiver(receiver);
                } catch (Exception e) {
                }
            }
        }
    }

    public static void addListener(NetworkListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(NetworkListener listener) {
        listeners.remove(listener);
    }

    /**
     * 获取ConnectivityManager
     */
    public static ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * 获取当前的网络类型：WIFI、移动网络，其他情况为None
     */
    public static NetworkType getNetworkType(Context context) {
        // Only TYPE_MOBILE and TYPE_WIFI are recognised. Any other active type, such as Ethernet,
        // stays None, and so triggers stopAll in onReceive.
        NetworkType netType = NetworkType.None;
        NetworkInfo networkInfo = getConnectivityManager(context).getActiveNetworkInfo();
        if (networkInfo == null) {
            return netType;

        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            netType = NetworkType.Mobile;
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = NetworkType.Wifi;
        }
        return netType;
    }

    /**
     * Callbacks run on the thread that runs onReceive, which is the main thread for a receiver
     * registered without a Handler.
     */
    public interface NetworkListener {

        public void onNetworkChanged(NetworkType type);

        public void onDownloadComplete(int size);

        public void onStopDownload();

        public void onAddVideo();

    }

    public static enum NetworkType {
        Wifi, Mobile, None
    }


}
