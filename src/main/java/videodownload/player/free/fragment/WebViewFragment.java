/*
 * Hosts a browser page inside a fragment, watches each page and the resources it loads for video
 * links, and lets the user pick found videos and queue them for download. onViewCreated builds a
 * fresh WebView inside the kept root view, restores any saved state, wires the settings and both
 * clients, then loads the URL passed as param1. The WebViewClient pushes visited URLs onto
 * urlHistory, arms a 10 second timeout for each page, and hands each resource URL to a
 * VideoSniffer whose finds fill the VideoListManager and light the download button. The download
 * button opens a popup list. Its download action checks permission, network and free space before
 * adding tasks to the download manager. The chrome client records history titles, drives
 * fullscreen video, and opens image or camera choosers for file inputs.
 */
package videodownload.player.free.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import io.reactivex.functions.Consumer;

import me.jessyan.autosize.AutoSize;

import com.cydelor.common.eventcollector.EventCollector;

import videodownload.player.free.MyApp;
import videodownload.player.free.R;
import videodownload.player.free.ad.AdManager;
import videodownload.player.free.activity.NoWebViewActivity;
import videodownload.player.free.database.HistoryService;
import videodownload.player.free.download.DownLoadService;
import videodownload.player.free.download.DownloadManager;
import videodownload.player.free.download.DownloadStartListener;
import videodownload.player.free.download.DownloadTask;
import videodownload.player.free.download.VideoListManager;
import videodownload.player.free.download.VideoSniffer;
import videodownload.player.free.entity.History;
import videodownload.player.free.util.AppUtil;
import videodownload.player.free.util.CharsetUtil;
import videodownload.player.free.util.PageUtil;
import videodownload.player.free.util.PermissionRequester;
import videodownload.player.free.util.AppSettings;
import videodownload.player.free.safe.ssl.SSLDialog;
import videodownload.player.free.safe.ssl.SslErrorStore;
import videodownload.player.free.util.StorageUtil;
import videodownload.player.free.util.ToastUtil;
import videodownload.player.free.view.CustomWebView;
import videodownload.player.free.view.DimPopupWindow;
import videodownload.player.free.view.MyRelativeLayout;
import videodownload.player.free.view.WebPageView;

/**
 * Pages are shown in a CustomWebView that is created anew in each onViewCreated. The fragment
 * itself answers clicks on the popup's download and select-all controls, and it is handed to its
 * own chrome client as the WebPageView.
 */
public class WebViewFragment extends BaseFragment implements View.OnClickListener, WebPageView {
    private OnFragmentInteractionListener activityListener;
    public CustomWebView webView;
    public CustomChromeClient chromeClient;
    private Context context;
    /**
     * Fetched from DownLoadService on every download request. It stays null until the first
     * download.
     */
    private DownloadManager taskManager = null;
    /**
     * Set on every non-blank page start. It is passed as the page URL of each download task.
     */
    String currentUrl;
    public RelativeLayout downloadListLayout;
    private TextView downloadLabel;
    private RelativeLayout downloadPopLayout;


    private FrameLayout customViewContainer;
    private View rootView;
    private String param1 = "";
    private String param2 = "";
    private String TAG = "MyWebViewFragment";
    private VideoListManager videoListManager;
    /**
     * Holds the last selection taken from the list. onClick removes these items from the list
     * after trying to download them.
     */
    List<VideoListManager.VideoItem> selectedItems = new ArrayList<>();
    /**
     * Set by load errors and by the timeout, and cleared on each page start.
     */
    private boolean loadFailed = false;
    public MyRelativeLayout downloadButton;
    public DimPopupWindow downloadPopup;
    RecyclerView videoRecycler;
    DetachListener detachListener;
    private TextView selectAllText;
    public boolean allSelected;
    /**
     * Stack of distinct visited URLs whose top is the current page. Only onUrlChanged pushes, and
     * only onPageStarted pops.
     */
    private final Stack<String> urlHistory = new Stack<>();
    /**
     * True between a page start and its finish. A second start inside that window is treated as a
     * redirect that replaces the top of urlHistory.
     */
    private boolean pageStarted = false;
    PageListener pageListener;
    /**
     * Becomes true only at the end of onViewCreated, once the WebView has loaded its first URL.
     */
    public boolean viewCreated = false;
    /**
     * The process-wide default HTTPS socket factory, captured in onViewCreated. Each sniffer puts
     * it back as the default when it finishes.
     */
    private SSLSocketFactory sslSocketFactory;
    /**
     * True while the URL of the current page contains "youtube". Resource sniffing is skipped
     * while it is set.
     */
    public boolean youtubePage = false;
    private boolean restoreFlag = false;
    /**
     * WebView state written by pauseWebView. When onViewCreated runs again, it takes precedence
     * over the framework's saved bundle.
     */
    private Bundle savedState;

    // Stops loading and reports a failure when the page timed out
    private Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only timeoutTask sends messages here, and it always uses what = 1.
            if (msg.what == 1) {
                if (webView != null) {
                    webView.stopLoading();
                }
                loadFailed = true;
                refreshAdPosition();
            }
        }
    };

    // Posted on page start; fires when the page is still below 80% progress
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // For example, a page started 10 s ago at 75% progress triggers the failure path. At
            // 85% it is left alone, and onPageFinished normally removes this task before it runs.
            if (webView != null && webView.getProgress() < 80) {
                Message message = new Message();
                message.what = 1;
                timeoutHandler.sendMessage(message);
            }
        }
    };

    /**
     * Both strings travel in the arguments bundle, so they survive recreation of the fragment.
     * onCreate reads them back.
     */
    public static WebViewFragment newInstance(String param1, String param2) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, param1 and param2 keep their empty-string defaults.
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: ");
        // The inflated root is kept for the life of the instance and returned again when the view
        // is recreated. For that reason onViewCreated must detach and destroy the WebView left in
        // it.
        if (rootView != null) {
            Log.e(TAG, "onCreateView:contentView != null ");
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_web_view, container, false);

        return rootView;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        Log.e(TAG, "notifyChange: ");
    }

    /**
     * Shows the warning layout in a dialog with two close controls. The content view is set only
     * after show(), because AlertDialog installs its own layout while it is being shown and would
     * replace an earlier one.
     */
    private void showYoutubeWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        View view = LayoutInflater.from(context).inflate(R.layout.youtube_warn, null);
        Button buttonGotit = view.findViewById(R.id.got_it);
        ImageView closeIcon = view.findViewById(R.id.close_fibid);
        final Dialog dialog = builder.create();
        dialog.show();
        dialog.getWindow().setContentView(view);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonGotit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * An empty name returns false without a lookup. Any name the package manager cannot find also
     * gives false rather than an exception.
     */
    public static boolean isPackageInstalled(Context context, String packname) {
        if (TextUtils.isEmpty(packname)) {
            return false;
        }
        try {
            context.getPackageManager().getApplicationInfo(packname,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Log.e(TAG, "onViewCreated: ");
        super.onViewCreated(view, savedInstanceState);
        // Above API 19, a device with neither of the two WebView provider packages gets
        // NoWebViewActivity, and the host activity is finished before any WebView is built.
        if (Build.VERSION.SDK_INT > 19) {
            if (!isPackageInstalled(context, "com.android.webview") &&
                    !isPackageInstalled(context, "com.google.android.webview")) {
                startActivity(new Intent(context, NoWebViewActivity.class));
                getActivity().finish();
                return;
            }
        }
        Log.e(TAG, "onViewCreated: " + restoreFlag);
        // A view made again from the kept root still holds the WebView of the view before it
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
        }
        // Every view creation gets a new WebView, with state carried over through restoreState
        // below rather than by reusing the old instance.
        webView = new CustomWebView(view.getContext());
        webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout fl = rootView.findViewById(R.id.frame_webview);
        fl.addView(webView);

        customViewContainer = rootView.findViewById(R.id.my_web_fragment);
        downloadLabel = rootView.findViewById(R.id.download_rl_text);
        downloadButton = rootView.findViewById(R.id.download_fb);
        // The button works only when sniffed videos exist and the popup pieces are built.
        // Otherwise a click only logs the event.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventCollector.logEvent(getActivity(), "homePage_download_button_click");
                if (webView != null && webView.getUrl() != null) {
                    // On pages whose URL contains "youtube" a warning is shown instead of the
                    // list. URLs containing "kuaishou" end the click silently.
                    if (webView.getUrl().contains("youtube")) {
                        showYoutubeWarning();
                        return;
                    }
                    if (webView.getUrl().contains("kuaishou")) {
                        return;
                    }
                }

                if (videoListManager != null && videoListManager.size() > 0) {
                    if (downloadListLayout != null && downloadPopup != null) {
                        // Density is set for a 640 design width before the popup is shown. This is
                        // the same value used for portrait in onConfigurationChanged.
                        AutoSize.autoConvertDensity(getActivity(), 640, false);
                        downloadPopup.setWindowAlpha(0.5f);
                        // The popup is not shown while the activity is finishing, because showing
                        // a window then would fail against a dead window token.
                        if (getActivity() != null && (getActivity() != null && !getActivity().isFinishing())) {
                            downloadPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                            downloadListLayout.setVisibility(View.VISIBLE);
                            EventCollector.logEvent(getActivity(), "homePage_downloadlist_show");
                        }
                        return;
                    }
                }
            }
        });
        // Order matters. A bundle kept by pauseWebView means the fragment instance survived. Only
        // without it is the framework's bundle tried, and a fresh fragment restores nothing.
        if (savedState != null) {
            Log.e(TAG, "onViewCreated: Fragment实例并未被销毁, 重新create view");
            webView.restoreState(savedState);
            downloadLabel.setText(context.getResources().getString(R.string.download));
        } else if (savedInstanceState != null) {
            Log.e(TAG, "onViewCreated: Fragment实例被销毁重建");
            webView.restoreState(savedInstanceState);
        } else {
            Log.e(TAG, "onViewCreated: 全新Fragment");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets https pages load http sub-resources, which the sniffer may then see in
            // onLoadResource.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Must run after the WebView exists and before loadUrl, so the clients and settings apply
        // to the first load.
        initWebView();
        // Captured before any sniffer starts, so it is the factory that was in place before
        // PageUtil.prepareConnection runs.
        sslSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        // The popup and list views are rebuilt on every view creation. downloadPopLayout and
        // selectAllText route their clicks to onClick.
        downloadPopup = new DimPopupWindow(getActivity());
        LayoutInflater inflater = LayoutInflater.from(context);
        View videoListView = inflater.inflate(R.layout.video_list, null);
        downloadListLayout = videoListView.findViewById(R.id.download_list);
        videoRecycler = downloadListLayout.findViewById(R.id.recyvler_videolist);
        downloadPopLayout = downloadListLayout.findViewById(R.id.download_pop);
        selectAllText = downloadListLayout.findViewById(R.id.tv_select_all);
        downloadPopLayout.setOnClickListener(this);
        selectAllText.setOnClickListener(this);
        if (downloadPopup != null && downloadListLayout != null) {
            downloadPopup.showPopup(downloadListLayout);
        }


        if (param1 != null && param1.startsWith("file://")) {
            String filePath = param1.substring(7);
            webView.getSettings().setDefaultTextEncodingName(CharsetUtil.getCharset(filePath));
            webView.loadUrl(param1);
        } else {
            webView.loadUrl(param1);
        }

        webView.getSettings().setDefaultTextEncodingName("utf-8");
        viewCreated = true;
        // WebView callbacks for the load above arrive later on the main thread, after this
        // assignment. By then onPageStarted and the sniffers can use the manager.
        videoListManager = new VideoListManager(getActivity(), videoRecycler) {
        };

    }

    private void onUrlChanged(String url) {
        if (!TextUtils.isEmpty(url) && !url.equalsIgnoreCase(currentHistoryUrl())) {
            urlHistory.push(url);
        }
    }

    /**
     * Returns null when the stack is empty, which never equals a non-empty URL in onUrlChanged.
     */
    private synchronized String currentHistoryUrl() {
        return urlHistory.size() > 0 ? urlHistory.peek() : null;
    }



    /**
     * Installs settings, the page client with navigation, timeout, error, SSL and sniffing
     * handlers, the chrome client, the download listener and the back-key handling on the current
     * WebView.
     */
    private void initWebView() {
        configureSettings();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUri(view, Uri.parse(url));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            // Non-http links open in a matching app, the intent's http(s) fallback URL or the store page
            private boolean handleUri(WebView view, Uri uri) {
                final String url = uri.toString();
                // Any scheme starting with "http", so https too, returns false and WebView loads
                // it itself.
                if (url.startsWith("http")) {
                    return false;
                }


                Uri webpage = Uri.parse(url);
                PackageManager packageManager = context.getPackageManager();
                Intent intent = new Intent(Intent.ACTION_VIEW).setData(webpage);
                // A non-http URL that some installed app can view, such as a mailto link, is
                // handed to that app and kept out of the WebView.
                if (intent.resolveActivity(packageManager) != null) {
                    context.startActivity(intent);
                    return true;
                } else if (url.startsWith("intent:")) {
                    try {
                        // An intent: URL is parsed into an Intent and made browsable. Its explicit
                        // component and selector are cleared, so only implicit resolution to
                        // browsable activities can pick the target.
                        Intent appIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        appIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                        appIntent.setComponent(null);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            appIntent.setSelector(null);
                        }
                        if (appIntent.resolveActivity(context.getPackageManager()) != null) {
                            try {
                                context.startActivity(appIntent);
                            } catch (Exception ee) {
                                ToastUtil.showResourceToast(context, R.string.toast_load_error);
                            }
                            return true;
                        }
                        // The fallback is used only when it is an absolute http or https URL, and
                        // it loads in this same WebView.
                        String fallbackUrl = appIntent.getStringExtra("browser_fallback_url");
                        if (fallbackUrl != null && (fallbackUrl.startsWith("http://") || fallbackUrl.startsWith("https://"))) {
                            view.loadUrl(fallbackUrl);
                            return true;
                        }
                        // Last resort is the store page for the intent's package, if something can
                        // open market links.
                        Uri marketUri = Uri.parse("market://details?id=" + appIntent.getPackage());
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(marketUri);
                        if (marketIntent.resolveActivity(packageManager) != null) {
                            context.startActivity(marketIntent);
                            return true;
                        }
                    } catch (URISyntaxException ignored) {
                    }
                }
                // Non-http URLs are always consumed, even when nothing handled them or the intent
                // URL failed to parse. The WebView therefore never shows an unknown-scheme error
                // page.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A start arriving before the previous page finished is a redirect. For example,
                // if A redirects to B, A is popped and B pushed, so history holds B rather than
                // both.
                if (pageStarted && urlHistory.size() > 0) {
                    urlHistory.pop();
                }
                onUrlChanged(url);
                pageStarted = true;

                super.onPageStarted(view, url, favicon);
                loadFailed = false;
                // Arms the 10 second timeout for this page. onPageFinished cancels it.
                timeoutHandler.postDelayed(timeoutTask, 10000);
                if (url.contains("youtube")) {
                    youtubePage = true;
                } else {
                    youtubePage = false;
                }
                // Blank pages end here, so they leave the video list, firstUrl, currentUrl and the
                // listeners untouched.
                if (url.contains("about:blank")) {
                    super.onPageStarted(view, url, favicon);
                    return;
                }
                // On API 17 and below, JavaScript is switched per page: off for URLs containing
                // "iqiyi" and on for all others.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (url.contains("iqiyi")) {
                        view.getSettings().setJavaScriptEnabled(false);
                    } else {
                        view.getSettings().setJavaScriptEnabled(true);
                    }
                }
                // firstUrl belongs to this client instance and keeps the first non-blank URL it
                // ever started.
                if (TextUtils.isEmpty(firstUrl)) {
                    firstUrl = url;
                }
                // Each new page starts with an empty video list and an unlit download button.
                videoListManager.clear();
                downloadButton.setBackGroundOnUiThread(getActivity(), false);

                currentUrl = url;
                // The host activity, when it is MainActivity, gets the URL and a file name guessed
                // from it by URLUtil.
                if (getActivity() instanceof videodownload.player.free.activity.MainActivity) ((videodownload.player.free.activity.MainActivity) getActivity()).onUrlChanged(url, android.webkit.URLUtil.guessFileName(url, null, null));

                if (pageListener != null) {
                    pageListener.onUrlChanged(url);
                }
            }

            private String firstUrl;
            private boolean loaded = false;

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // An about: page that finishes also resets the flag, even if its start was never
                // recorded.
                if (pageStarted || url.startsWith("about:")) {
                    pageStarted = false;
                }
                // Cancels the pending timeout, so the failure path runs only for pages that have
                // not finished within 10 seconds.
                timeoutHandler.removeCallbacks(timeoutTask);
                String title = view.getTitle();
                if (!TextUtils.isEmpty(title) && pageListener != null) {
                    pageListener.onTitleChanged(title);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadFailed = true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                loadFailed = true;
                if (pageListener != null) {
                    // A failed request reports progress 100, so listeners end their progress
                    // display.
                    pageListener.onProgressChanged(100);
                }
            }

            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
                // "Never remind" on the certificate screen turns the question off: the page goes on.
                if (!AppSettings.getInstance().isSslWarningEnabled()) {
                    handler.proceed();
                    return;
                }
                // SSLDialog answers the stored error with proceed or cancel; back or leaving cancels.
                long errorId = SslErrorStore.getInstance().addError(error, handler);
                // Only the numeric id crosses to the activity. The handler stays in SslErrorStore
                // until the dialog answers.
                startActivity(new Intent(context, SSLDialog.class).putExtra("SafeSslErrorContext", errorId));
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // Every sub-resource of a normal page gets its own sniffer, fed with the resource
                // URL, the page URL and the page title.
                final String pageUrl = view.getUrl();
                String title = view.getTitle();
                if (!url.contains("youtube") && !url.contains("kuaishou")) {
                    if (!url.contains("youtube") && !url.contains("kuaishou")) {
                        if(!youtubePage){
                            VideoSniffer videoSniffer = new VideoSniffer(MyApp.getInstance(), url, pageUrl, title) {
                                @Override
                                public void onVideoFound(String size, String ext, String link, String fileName, String type, boolean isVip, String title) {
                                    Log.e(TAG, "onVideoFound() called with: link = [" + link +"size="+ size);
                                    // Links already in the list are not added again, but the
                                    // button state is refreshed on every find.
                                    if (!videoListManager.containsUrl(link)) {
                                        String format = ext;
                                        // A name with a dot keeps its name when the extension is
                                        // "ts". Any other case appends the extension: "clip" with
                                        // "mp4" gives "clip.mp4", and "a.b" with "mp4" gives
                                        // "a.b.mp4".
                                        if (fileName.contains(".") && format.equals("ts")) {
                                            if (format.equals("ts")) {
                                                fileName = fileName;
                                            }
                                        } else {
                                            fileName = fileName + "." + format;
                                        }
                                        videoListManager.addVideo(size, ext, link, fileName, type, isVip, title);
                                    }
                                    downloadButton.setBackGroundOnUiThread(getActivity(), videoListManager.size() > 0);
                                }

                                @Override
                                public void onStart() {
                                    // onStart and onFinish bracket each sniff. onFinish restores
                                    // the socket factory captured in onViewCreated as the process
                                    // default.
                                    PageUtil.prepareConnection();
                                }

                                @Override
                                public void onFinish(boolean vip) {
                                    HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);
                                }
                            };
                            videoSniffer.start();
                        }

                    }
                }

            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }


            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

                WebResourceResponse resp = super.shouldInterceptRequest(view, request
                );

                return resp;
            }
        });
        // The chrome client keeps a reference to this fragment as its WebPageView.
        chromeClient = new CustomChromeClient(this);
        webView.setWebChromeClient(chromeClient);

        DownloadStartListener downloadListener = new DownloadStartListener(getActivity());
        webView.setDownloadListener(downloadListener);
        // Back first closes an open video list, then steps back in WebView history. At the first
        // page it clears history and returns false, so the activity handles the key.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (downloadListLayout != null && downloadListLayout.getVisibility() == View.VISIBLE) {
                            downloadListLayout.setVisibility(View.GONE);
                            allSelected = false;
                            // Closing the list also resets select-all, and the button stays lit
                            // only if videos remain.
                            downloadButton.setBackGroundOnUiThread(getActivity(), videoListManager.size() > 0);
                            return true;
                        }

                        if (webView.canGoBack()) {
                            webView.goBack();
                            return true;
                        } else {
                            webView.clearHistory();
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Sniffs a URL given from outside, passing it as URL, page URL and title. The title argument
     * becomes the stored file name. Finds are dropped for URLs containing the checked site names
     * or while youtubePage is set.
     */
    public void startVideoSniffing(final String url, final String title) {
        VideoSniffer videoSniffer = new VideoSniffer(MyApp.getInstance(), url, url, url) {
            @Override
            public void onVideoFound(String size, String ext, String link, String fileName, String type, boolean isVip, String videoTitle) {
                if (!url.contains("youtube") && !url.contains("kuaishou")) {
                    if (!url.contains("youtube") && !url.contains("kuaishou")) {
                        if (!youtubePage) {
                            if (!videoListManager.containsUrl(link)) {
                                Log.e(TAG, "onVideoFound: ");
                                videoListManager.addVideo(size, ext, link, title, type, isVip, videoTitle);
                            }
                            downloadButton.setBackGroundOnUiThread(getActivity(), videoListManager.size() > 0);
                        }

                    }
                }
            }

            @Override
            public void onStart() {
                PageUtil.prepareConnection();
            }

            @Override
            public void onFinish(boolean vip) {
                HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);
            }

        };
        videoSniffer.start();
    }

    /**
     * Runs when the timeout fires. It shows the load-failure toast through the fragment's context.
     */
    public void refreshAdPosition() {

        ToastUtil.showToast(context, context.getResources().getString(R.string.toast_webview_fail));
    }

    /**
     * Chooses between two groups of settings by SDK level 19, then adds the JavaScript bridge and
     * the PC-web mode.
     */
    private void configureSettings() {
        WebSettings settings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= 19) {
            settings.setJavaScriptEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
            settings.setAllowFileAccess(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setLoadsImagesAutomatically(true);
            settings.setDefaultTextEncodingName("utf-8");
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            // Network images stay blocked until the chrome client sees progress 100, so text and
            // layout load first.
            settings.setBlockNetworkImage(true);
            settings.setDomStorageEnabled(true);
            settings.setDatabaseEnabled(true);
            if (getActivity().getExternalCacheDir() != null) {
                settings.setAppCachePath(getActivity().getExternalCacheDir().getAbsolutePath());
            }
            // Pages opened from file URLs may not read other files or cross-origin content.
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAppCacheEnabled(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        } else {

            WebSettings websettings = webView.getSettings();

            websettings.setJavaScriptEnabled(true);

            websettings.setJavaScriptCanOpenWindowsAutomatically(true);

            websettings.setGeolocationEnabled(true);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                try {
                    websettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                } catch (Exception ignore) {
                }
            }




            websettings.setUseWideViewPort(true);
            websettings.setSupportZoom(true);
            websettings.setBuiltInZoomControls(true);
            websettings.setDisplayZoomControls(false);

            // Page cache capacity is applied only on pre-19 devices, through the reflective
            // helper.
            applyPageCacheCapacity(websettings);
            websettings.setDomStorageEnabled(true);
            websettings.setAppCachePath(MyApp.getInstance().getDir("cache", 0).getPath());

            websettings.setAllowFileAccess(true);
            websettings.setCacheMode(WebSettings.LOAD_DEFAULT);

            websettings.setSaveFormData(false);

            websettings.setLoadsImagesAutomatically(true);

            websettings.setPluginState(WebSettings.PluginState.ON);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                websettings.setAllowUniversalAccessFromFileURLs(false);
                websettings.setAllowFileAccessFromFileURLs(false);
            }
        }

        if (Build.VERSION.SDK_INT >= 17) {
            // Pages can call local_obj.getValueById(...) from JavaScript. The bridge is added only
            // on API 17 and above.
            webView.addJavascriptInterface(new LocalObjectBridge(), "local_obj");
        }
        // Whether pages load in desktop mode comes from the stored app setting.
        webView.setPCWeb(AppUtil.loadPcWebMode(context));
    }

    /**
     * Only methods marked with JavascriptInterface are callable from pages. The single method here
     * stores its argument in value.
     */
    public final class LocalObjectBridge {

        private String value = "";

        @JavascriptInterface
        public void getValueById(String name) {
            Log.e(TAG, "getValue: " + name);
            value = name;
        }
    }

    // setPageCacheCapacity is not public API, so it is called by reflection
    private void applyPageCacheCapacity(WebSettings websettings) {
        try {
            Method method = WebSettings.class.getMethod("setPageCacheCapacity", int.class);
            // Any failure, such as the method not existing, is ignored and the default capacity
            // stays.
            Integer capacity = 5;
            method.invoke(websettings, capacity);
        } catch (Exception ignore) {
        }
    }


    /**
     * Each pause overwrites savedState with a fresh bundle and stops automatic image loading.
     * resumeWebView turns image loading back on.
     */
    private void pauseWebView() {

        if (webView != null) {
            webView.onPause();
            savedState = new Bundle();
            webView.saveState(savedState);
            webView.getSettings().setLoadsImagesAutomatically(false);
        }

    }

    /**
     * Safe before the view exists, because both pause and resume do nothing while webView is null.
     */
    private void resumeWebView() {

        if (webView != null) {
            webView.onResume();
            webView.getSettings().setLoadsImagesAutomatically(true);
        }
    }

    /**
     * Forwards to the host activity. The chrome client sends "hidebottom" and "showbottom" through
     * it when fullscreen starts and ends.
     */
    public void onFragmentInteraction(Uri uri) {

        if (activityListener != null) {
            activityListener.onFragmentInteraction(uri);
        }
    }

    /**
     * A host that does not implement OnFragmentInteractionListener fails at attach. context is set
     * only on success, and it is later used for dialogs, toasts and resources.
     */
    @Override
    public void onAttach(Context context) {
        Log.e(TAG, "onAttach: ");
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            activityListener = (OnFragmentInteractionListener) context;
            this.context = context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Clears the activity listener, then tells detachListener, if one is set, with true.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        activityListener = null;
        if (detachListener != null) {
            Log.e(TAG, "onDetach: ");
            detachListener.onDetachRequested(true);
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        Log.e(TAG, "onPause: ");
        pauseWebView();
    }

    /**
     * Visibility changes pause or resume the page just as lifecycle events do, and each pause
     * refreshes savedState.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            resumeWebView();
        } else {
            pauseWebView();
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            pauseWebView();
        } else {
            resumeWebView();
        }
    }

    @Override
    public void onResume() {
        Log.e(TAG, "onResume()  --> Fragment is active");

        super.onResume();
        resumeWebView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Log.e(TAG, "onSaveInstanceState: ");
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);


    }

    /**
     * The WebView is stopped and detached from its parent before destroy, and the field is nulled
     * so later pause or resume calls do nothing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (webView != null) {
            webView.stopLoading();

            ViewParent vp = webView.getParent();

            if (vp != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape switches the window to fullscreen with a 360 design width. Portrait leaves
        // fullscreen with 640. Other orientations change nothing.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                AutoSize.autoConvertDensity(getActivity(), 360, false);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                AutoSize.autoConvertDensity(getActivity(), 640, false);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_pop:
                Log.e(TAG, "onClick: ");
                // The selection is read once. Downloads start only when it is non-empty, and the
                // analytics event records yes or no either way.
                selectedItems = videoListManager.getSelected();
                if (selectedItems.size() > 0) {
                    startDownload(selectedItems);
                    downloadPopup.dismiss();
                    Map<String, String> map = new HashMap<>();
                    map.put("is_select", "yes");
                    EventCollector.logEvent(getActivity(), "homePage_downloadlist_down_click", map);
                    showDownloadAd();

                } else {
                    Map<String, String> map = new HashMap<>();
                    map.put("is_select", "no");
                    EventCollector.logEvent(getActivity(), "homePage_downloadlist_down_click", map);

                }

                // Selected items leave the list whether or not the download went ahead. An empty
                // selection removes nothing.
                videoListManager.getItems().removeAll(selectedItems);

                break;
            case R.id.tv_select_all:
                // The XOR flips the flag, so each tap alternates between selecting and clearing
                // every item.
                allSelected ^= true;
                videoListManager.selectAll(allSelected);
                break;
        }
    }

    /**
     * Shows the ad if one is loaded. Otherwise it requests one only when none is already loading,
     * so this click shows nothing.
     */
    private void showDownloadAd() {
        if (AdManager.getInstance().isLoaded(560)) {
            AdManager.getInstance().showAd(560);

        } else if (!AdManager.getInstance().isLoading(560)) {
            AdManager.getInstance().requestSplashAd(MyApp.getInstance(), 560, "onclick_channel", null);
        }
    }

    /**
     * Stops with a toast when offline, or when the wifi-only preference is on and the device is
     * not on wifi. Entries with extension "ts" are skipped without counting against taskSize.
     */
    private void downloadVideos(List<VideoListManager.VideoItem> items) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        boolean wifiOnly = videodownload.player.free.util.PrefsHelper.getBooleanPreference("onlywifi", false);
        if (!MyApp.getInstance().isNetworkAvailable()) {
            ToastUtil.showToast(getActivity(), context.getResources().getString(R.string.network_error));
            return;
        }

        if (wifiOnly && !MyApp.getInstance().isOnWifi()) {
            ToastUtil.showToast(getActivity(), context.getResources().getString(R.string.wifi_hint));
            return;
        }
        int itemCount = items.size();
        taskManager = DownLoadService.getDownloadManager();
        if (taskManager != null) {
            taskManager.setAutoDownload(true);
            taskManager.getAllTasks().size();
            // taskSize starts at the item count and drops once for each item without space. For
            // example, 3 items with 1 too large give 2, which differs from 3, so the storage toast
            // is shown.
            int taskSize = itemCount;
            int s = 0;
            for (int i = 0; i < itemCount; i++) {
                if (!items.get(i).getExtension().equals("ts")) {
                    DownloadTask task = new DownloadTask();
                    task.setFileName(items.get(i).getFileName());
                    task.setUrl(items.get(i).getUrl());
                    task.setTitle(items.get(i).getTitle());
                    task.setEnoughSpace(true);
                    EventCollector.logEvent(getActivity(), "downloadPage_download_start");
                    // Videos larger than the free storage are not started
                    if (items.get(i).getSize() != null && Long.parseLong(items.get(i).getSize()) / 8l > StorageUtil.getAvailableSize()) {
                        task.setEnoughSpace(false);
                        taskManager.deleteTask(items.get(i).getUrl());
                        taskSize--;
                    }
                    // s keeps only the result of the last addTask call. The start toast needs that
                    // value to be neither 0 nor -1.
                    if (task.isEnoughSpace()) s = taskManager.addTask(task.getUrl(), currentUrl, task.getTitle()
                            , task.getFileName());
                }
            }
            if (itemCount > 0) {
                Log.e(TAG, "downloadVideo: size=" + taskManager.getTaskCount());
                if (taskSize != itemCount) {
                    ToastUtil.showToast(context, context.getResources().getString(R.string.storage_notenough_toast));
                } else {
                    Log.e(TAG, "downloadVideo: " + s);
                    if (s != 0 && s != -1) {
                        ToastUtil.showNoticeToast(getActivity(), context.getResources().getString(R.string.download_start));
                    }
                }
            }

            // After queuing, select-all, the list and the button are reset, and the host is told
            // type 1 with the manager's task count.
            allSelected = false;
            videoListManager.clear();
            downloadButton.setBackGroundOnUiThread(getActivity(), false);
            if (activityListener != null) {
                activityListener.onDownloadStarted(1, taskManager.getTaskCount());
            }
        }
    }

    /**
     * On API 23 and above the download runs only from onGranted after the storage permission
     * request with code 4444. Earlier versions download at once.
     */
    private void startDownload(final List<VideoListManager.VideoItem> items) {
        Log.e(TAG, "startDownload: ");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionRequester pr = new PermissionRequester(getActivity()) {
                @Override
                public void onGranted() {
                    downloadVideos(items);
                }
            };
            pr.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 4444);
        } else {
            downloadVideos(items);
        }


    }

    /**
     * One listener at a time. A later call replaces the earlier one.
     */
    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * Receives URL changes on page start, titles on page finish, every progress step, and
     * fullscreen entry and exit.
     */
    public interface PageListener {
        public void onUrlChanged(String url);

        public void onFullscreenChanged(boolean isFullScreen);

        public void onTitleChanged(String title);

        public void onProgressChanged(int newProgress);
    }

    /**
     * Keeps the current fullscreen view and its callback, so only one custom view is shown at a
     * time and it can be torn down later.
     */
    class CustomChromeClient extends WebChromeClient {
        private WebPageView mIWebPageView;
        private View mXCustomView;
        private CustomViewCallback mXCustomViewCallback;

        public CustomChromeClient(WebPageView webPageView) {
            mIWebPageView = webPageView;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            try {
                // A known URL has its stored name renamed to a non-empty title. An unknown URL is
                // added with id -1, an empty second field and the view's title. Failures are only
                // printed.
                if (HistoryService.containsUrl(view.getUrl())) {
                    if (!TextUtils.isEmpty(title)) {
                        // null when the stored name is already this title
                        io.reactivex.Observable<String> rename = HistoryService.updateHistoryName(view.getUrl(), title, context);
                        if (rename != null) rename.subscribe();
                    }
                } else {
                    if (!HistoryService.containsUrl(view.getUrl())) {
                        HistoryService.addHistory(context, new History(-1, "", view.getTitle(), view.getUrl()))
                                .subscribe(new Consumer<String>() {
                                    @Override
                                    public void accept(String mgs) throws Exception {
                                    }
                                });

                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Lifts the network-image block set in configureSettings once the page is fully
            // loaded.
            if (newProgress == 100 && webView != null && webView.getSettings() != null) {
                webView.getSettings().setBlockNetworkImage(false);
            }
            if (pageListener != null) {
                pageListener.onProgressChanged(newProgress);
            }


        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Every origin asking for location is allowed, and the grant is retained.
            callback.invoke(origin, true, true);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // The new window is given the same WebView, so pages that open popups or new tabs
            // navigate in place.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(view);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // A second request while one view is showing is refused at once through its own
            // callback.
            if (mXCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            // Hides the host's bottom bar, puts the video view over the page, hides the WebView
            // and forces landscape.
            onFragmentInteraction(Uri.parse("hidebottom"));
            pageListener.onFullscreenChanged(true);
            mXCustomView = view;
            customViewContainer.addView(mXCustomView);
            mXCustomViewCallback = callback;
            webView.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

        }

        @Override
        public void onHideCustomView() {
            // The WebView is made visible even when no custom view is recorded.
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
            }
            if (mXCustomView == null) {
                return;
            }
            onFragmentInteraction(Uri.parse("showbottom"));
            if (pageListener != null) {
                pageListener.onFullscreenChanged(false);
            }
            // Reverses onShowCustomView: removes the view, tells WebView through the stored
            // callback, clears the field and returns to portrait.
            mXCustomView.setVisibility(View.GONE);
            if (customViewContainer != null) {
                customViewContainer.removeView(mXCustomView);
            }
            if (mXCustomViewCallback != null) {
                mXCustomViewCallback.onCustomViewHidden();
            }
            mXCustomView = null;
            if (getActivity() != null) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            super.onHideCustomView();

        }


        /**
         * Always returns true, so WebView waits for filePathCallback to be answered. Below
         * Lollipop nothing opens.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {
            Log.e(TAG, "onShowFileChooser: ");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                showFileChooser(filePathCallback);
            } else {
                Log.e(TAG, "onShowFileChooser: 4.x");
            }
            return true;
        }

        /**
         * Older WebViews call these signatures by name. Both open the single-file image picker.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            Log.e(TAG, "openFileChooser: For Android 3.0+  " );
            openImageChooser(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            Log.e(TAG, "openFileChooser: For Android 4.0+   ");
            openImageChooser(uploadMsg);
        }
    }


    /**
     * Callback for the single-file picker. The array form below serves Lollipop and later. Getters
     * and setters expose both.
     */
    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathCallbacks;
    /**
     * Set to "file:" plus the absolute path of a new camera file when the camera option is
     * prepared.
     */
    private String photoPath = null;

    public String getPhotoPath() {
        return photoPath;
    }

    public ValueCallback<Uri> getFilePathCallback() {
        return filePathCallback;
    }

    public ValueCallback<Uri[]> getFilePathCallbacks() {
        return filePathCallbacks;
    }

    public void setFilePathCallback(ValueCallback<Uri> filePathCallback) {
        this.filePathCallback = filePathCallback;
    }

    public void setFilePathCallbacks(ValueCallback<Uri[]> filePathCallbacks) {
        this.filePathCallbacks = filePathCallbacks;
    }

    /**
     * Opens a system chooser for openable images with request code 263, after storing the
     * callback.
     */
    private void openImageChooser(ValueCallback<Uri> uploadMsg) {
        filePathCallback = uploadMsg;


        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        getActivity().startActivityForResult(
                Intent.createChooser(intent,
                        getActivity().getResources().getString(
                                R.string.file_choose)),
                263);


    }

    @TargetApi(21)
    public void showFileChooser(
            final ValueCallback<Uri[]> filePathCallback) {
        // Any earlier pending request is answered with null first, so WebView is not left waiting
        // on it.
        if (filePathCallbacks != null) {
            filePathCallbacks.onReceiveValue(null);
        }
        // On API 23 and above the chooser opens only after the storage permission is granted with
        // code 4444.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionRequester pr = new PermissionRequester(getActivity()) {
                @Override
                public void onGranted() {
                    openFileChooserWithCamera(filePathCallback);
                }
            };
            pr.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 4444);
        } else {
            openFileChooserWithCamera(filePathCallback);
        }

    }

    private void openFileChooserWithCamera(ValueCallback<Uri[]> filePathCallback) {
        filePathCallbacks = filePathCallback;

        // A camera capture option is prepared when some app handles image capture. If no image
        // file can be created, the camera option is dropped.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = PageUtil.createImageFile();

                intent.putExtra("PhotoPath", photoPath);

            } catch (IOException ex) {
                Log.e(TAG, "Unable to create Image File", ex);
            }

            if (photoFile != null) {
                photoPath = "file:" + photoFile.getAbsolutePath();
                // The capture writes into the new file through a content URI from the app's
                // ".fileprovider" authority, with write permission granted to the camera app.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", photoFile));
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                intent = null;
            }
        }

        Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentIntent.setType("image/*");
        // The chooser's main entry is the image picker. The camera intent, if kept, is offered
        // beside it as an initial intent.
        Intent[] initialIntents = intent != null ? new Intent[]{intent} : new Intent[0];
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntents);

        // Started through the activity with request code 257.
        getActivity().startActivityForResult(chooserIntent, 257);
    }

    /**
     * Hosting activities must implement this, or onAttach throws.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);

        public void onDownloadStarted(int type, int count);
    }

    /**
     * Told with true when the fragment detaches.
     */
    interface DetachListener {
        void onDetachRequested(boolean isDetach);
    }

}
