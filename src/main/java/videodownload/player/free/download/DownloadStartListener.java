/*
 * Handles a web view's download request by first returning early with a toast when no network is
 * available, or when the "onlywifi" preference is on and the device is not on Wi-Fi. It then
 * guesses a file name from the URL, content disposition and MIME type. Video files go to the
 * activity, which must be a MainActivity for the cast to succeed. Any other file gets a
 * bottom-sheet dialog whose OK button starts the download through AppUtil and whose cancel button
 * only closes the sheet.
 */
package videodownload.player.free.download;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.TextView;

import videodownload.player.free.MyApp;
import videodownload.player.free.R;
import videodownload.player.free.activity.MainActivity;
import videodownload.player.free.download.storage.FileHelper;
import videodownload.player.free.util.AppUtil;
import videodownload.player.free.util.PrefsHelper;
import videodownload.player.free.util.ToastUtil;

/**
 * Listener to respond to download requests.
 */
public class DownloadStartListener implements DownloadListener {

    private final Activity activity;

    public DownloadStartListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(final String url, String userAgent,
                                final String contentDisposition, String mimeType,
                                long contentLength) {
        AppUtil.getAppContext();
        boolean onlyWifi=PrefsHelper.getBooleanPreference("onlywifi",false);

        if (!MyApp.getInstance().isNetworkAvailable()) {
            ToastUtil.showToast(activity,activity.getResources().getString(R.string.network_error));
            return;
        }

        if (onlyWifi&&!MyApp.getInstance().isOnWifi()){
            ToastUtil.showToast(activity,activity.getResources().getString(R.string.wifi_hint));
            return;
        }
        String fileName=URLUtil.guessFileName(url, contentDisposition, mimeType);
        if (FileHelper.isVideoFile(fileName)){
            // URLs containing "youtube" or "kuaishou" are never handed on; only the youtube case
            // shows a hint, so kuaishou video links end silently.
            if (url.contains("youtube")||url.contains("kuaishou")){
                if (url.contains("youtube")) ToastUtil.showToast(activity, activity.getResources().getString(R.string.youtube_forbid_hint));
            }else ((MainActivity)activity).newInstance(url,fileName);
            return;
        }

        // The file name is guessed again here with the same inputs, so it matches the name
        // computed above.
        String title = activity.getString(R.string.dialog_title_download) + " - " + URLUtil.guessFileName(url, contentDisposition, mimeType);

        final BottomSheetDialog dialog = new BottomSheetDialog(activity);

        View view = View.inflate(activity,R.layout.dialog_action,null);

        TextView textView=view.findViewById(R.id.dialog_text);
        textView.setText(title);

        Button actionOk=view.findViewById(R.id.action_ok);
        actionOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.startDownload(activity,url,contentDisposition,mimeType);
                // Cancelling after the download has been started only dismisses the sheet; cancel
                // does the same thing on its own.
                dialog.cancel();
            }
        });

        Button actionCancel=view.findViewById(R.id.action_cancel);
        actionCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.setContentView(view);
        dialog.show();

    }
}
