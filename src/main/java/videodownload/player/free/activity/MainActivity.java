/*
 * Hosts a browser tab and two download tabs behind a bottom navigation bar, and routes fragment
 * callbacks, key presses, incoming VIEW intents and file-chooser results to them. onCreate builds
 * the navigation bar and its badges, adds or restores the three fragments under their class-name
 * tags, shows the browser tab, and 200 ms later attaches a shared download observer to the
 * service's download manager. Tab switches go through showFragment, which shows one of the three
 * fragments, hides the other two and records the shown one in currentFragment; the back-key and
 * tab-click logic read that field. Badge counts for running and completed downloads are mirrored
 * into preferences so they survive restarts. Browser actions index the browser fragment's
 * webFragments and labels with currentIndex - 1, so currentIndex counts from 1.
 */
package videodownload.player.free.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.widget.EditText;
import android.widget.TextView;

import me.jessyan.autosize.AutoSize;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

import videodownload.player.free.R;
import videodownload.player.free.adapter.BookmarkAdapter;
import videodownload.player.free.adapter.HistoryAdapter;
import videodownload.player.free.ad.AdManager;
import videodownload.player.free.database.HistoryService;
import videodownload.player.free.fragment.BaseFragment;
import videodownload.player.free.fragment.BookmarkFragment;
import videodownload.player.free.fragment.BrowserFragment;
import videodownload.player.free.fragment.DownloadCompleteFragment;
import videodownload.player.free.fragment.DownloadingFragment;
import videodownload.player.free.fragment.HistoricalRecordFragment;
import videodownload.player.free.fragment.WebViewFragment;
import videodownload.player.free.download.DownLoadService;
import videodownload.player.free.download.DownloadManager;
import videodownload.player.free.download.DownloadManagerCallback;
import videodownload.player.free.download.DownloadNotifier;
import videodownload.player.free.entity.Bookmark;
import videodownload.player.free.entity.CompletedVideos;
import videodownload.player.free.entity.History;
import videodownload.player.free.entity.LabelBean;
import videodownload.player.free.receiver.NetworkReceiver;
import videodownload.player.free.util.AppUtil;
import videodownload.player.free.util.LanguagePrefs;
import videodownload.player.free.util.PrefsHelper;
import videodownload.player.free.util.ScreenUtil;
import videodownload.player.free.util.ToastUtil;
import videodownload.player.free.view.BottomNavigationViewEx;

/**
 * Single activity that owns the three top-level fragments and implements their listener
 * interfaces, so fragment, adapter and download events all arrive here and are forwarded to the
 * right fragment or badge.
 */
public class MainActivity extends BaseActivity

        implements NavigationView.OnNavigationItemSelectedListener,
        BookmarkAdapter.BookmarkListener, HistoryAdapter.HistoryActionListener,
        BookmarkFragment.FragmentListener,
        DownloadCompleteFragment.OnBadgeListener,
        DownloadCompleteFragment.OnFragmentInteractionListener,
        DownloadingFragment.OnBadgeCountListener,
        DownloadingFragment.OnFragmentInteractionListener,
        HistoricalRecordFragment.OnFragmentInteractionListener,
        WebViewFragment.OnFragmentInteractionListener,
        BrowserFragment.OnFragmentInteractionListener,
        DownloadNotifier.DownloadListener {
    /**
     * Browser tab, shown at navigation position 0; most back-key and intent handling works through
     * its fields.
     */
    private BrowserFragment windowFragment;
    private DownloadingFragment downloadingFragment;
    private DownloadCompleteFragment completedFragment;
    /**
     * The fragment last passed to showFragment, or null before the first call; compared by
     * reference to decide which tab is active.
     */
    private Fragment currentFragment = null;
    private FragmentManager fragmentManager;
    BottomNavigationViewEx bottomNavigation;
    /**
     * Set during restore when the browser fragment's current tab already has a web view.
     */
    boolean restored;
    /**
     * localeTag holds the app language read in onCreate, for comparison in onResume; tag is the
     * log tag.
     */
    private String localeTag, tag = "MainActivity";

    private Badge downloadingBadge;
    private Badge completedBadge;
    /**
     * Null until the delayed lookup in onCreate or the lookup in newInstance finds a manager, so
     * every use checks for null first.
     */
    DownloadManager downloadManager;
    /**
     * One observer shared by the downloading fragment and the download manager, created in
     * onCreate before initFragments hands it over.
     */
    DownloadManagerCallback downloadObserver;
    CompletedVideos completedVideos;


    @Override
    protected void onCreate(Bundle data) {
        // Layout first, so reloadVideos can find the navigation view; reloadVideos runs before
        // initFragments so the badges exist before any fragment callback can update them.
        super.onCreate(data);
        setContentView(R.layout.activity_main);
        onClose(R.color.colorPrimary);
        downloadObserver = new DownloadManagerCallback(this);
        reloadVideos();
        initFragments(data);
        showFragment(windowFragment);
        // Kept for onResume, which compares it with the current language setting.
        localeTag = LanguagePrefs.getLanguage(MainActivity.this);

        // The lookup waits 200 ms; the manager is made on first use, even before the service is created.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Auto download is switched on and the observer registered only when a manager is
                // found; otherwise this attempt only logs, and newInstance looks the manager up
                // again later.
                downloadManager = DownLoadService.getDownloadManager();
                if (downloadManager != null) {
                    downloadManager.setAutoDownload(true);
                    downloadManager.addCallback(downloadObserver);

                } else {
                    Log.e(tag, "onCreate:manager=null ");
                }
            }
        }, 200);
        deleteSelected();

    }

    private void deleteSelected() {
        // Requests two splash ads, under ids 560 and 561; id 561 is the one the tab-click handler
        // later shows or re-requests.
        AdManager.getInstance().requestSplashAd(getApplicationContext(), 560, "home_presenter_channel", null);
        AdManager.getInstance().requestSplashAd(getApplicationContext(), 561, "start_app_channel", null);
    }

    /**
     * Asks before opening a file URL; only the open button passes the URL to the browser fragment,
     * and cancel just dismisses.
     */
    private void confirmOpenFile(final String url) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        final View dialog_box = LayoutInflater.from(MainActivity.this).inflate(R.layout.google_dialog, null);
        TextView dialog_title = dialog_box.findViewById(R.id.dialog_title);
        TextView dialog_content = dialog_box.findViewById(R.id.dialog_content);
        TextView dialog_ok = dialog_box.findViewById(R.id.dialog_agree);
        TextView dialog_cancel = dialog_box.findViewById(R.id.dialog_disagree);
        dialog_ok.setText(getResources().getString(R.string.history_menu_open));
        dialog_title.setVisibility(View.GONE);
        dialog_content.setText(getResources().getString(R.string.filewarning));
        final Dialog dialog = builder.create();
        dialog.show();
        // The custom layout is installed after show(), once the dialog's own content has been set
        // up, so it replaces that content; the window then fills the width and wraps its height.
        dialog.getWindow().setContentView(dialog_box);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                windowFragment.submitUrl(url);
            }
        });
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Sets up the bottom navigation: item selection switches fragments, item clicks drive the ad,
     * and the two badges are bound to items 1 and 2.
     */
    private void reloadVideos() {
        bottomNavigation = findViewById(R.id.bnve);
        bottomNavigation.setIconSize(28, 28);
        bottomNavigation.setTextSize(10); // 文本大小
        bottomNavigation.enableAnimation(false);
        bottomNavigation.enableShiftingMode(false);
        bottomNavigation.enableItemShiftingMode(false);

        bottomNavigation.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        // Leaving the browser tab pauses the object returned by
                        // windowFragment.onEditFinished() and returning resumes it; returning
                        // false for an unknown id leaves that item unselected.
                        int itemId = item.getItemId();
                        if (itemId == R.id.window) {
                            if (windowFragment != null && windowFragment.onEditFinished() != null) {
                                windowFragment.onEditFinished().onResume();
                            }

                            showFragment(windowFragment);
                            // Returning to the browser tab also closes its left drawer if it was
                            // left open.
                            if (windowFragment != null && windowFragment.drawerLayout != null && windowFragment.leftDrawer != null) {
                                if (windowFragment.drawerLayout.isDrawerOpen(windowFragment.leftDrawer)) {
                                    windowFragment.drawerLayout.closeDrawer(windowFragment.leftDrawer);

                                }
                            }
                            return true;
                        } else if (itemId == R.id.downloading) {
                            if (windowFragment != null && windowFragment.onEditFinished() != null) {
                                windowFragment.onEditFinished().onPause();
                            }


                            showFragment(downloadingFragment);
                            return true;
                        } else if (itemId == R.id.downloadsuccess) {
                            if (windowFragment != null && windowFragment.onEditFinished() != null) {
                                windowFragment.onEditFinished().onPause();
                            }
                            showFragment(completedFragment);
                            // Opening the completed tab counts its items as seen: the badge and
                            // the stored completeNumber both drop to 0.
                            completedBadge.setBadgeNumber(0);
                            PrefsHelper.putPreference("completeNumber", 0);
                            return true;
                        }
                        return false;
                    }
                });

        // Runs on each navigation item click; position comes from the view's R.id.position tag.
        bottomNavigation.setNavigationOnItemClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int position = (int) v.getTag(R.id.position);
                    switch (position) {
                        case 0:
                            // A click on the tab that is already shown returns here, so only a
                            // real tab change reaches the ad code below.
                            if (currentFragment != null && currentFragment == windowFragment) {
                                return;
                            } else {
                                break;
                            }
                        case 1:
                            if (currentFragment != null && currentFragment == downloadingFragment) {
                                return;
                            } else {
                                break;
                            }
                        case 2:
                            if (currentFragment != null && currentFragment == completedFragment) {
                                return;
                            } else {
                                break;
                            }
                        default:
                            break;
                    }
                    // Shows ad 561 when loaded; otherwise requests it unless a request is already
                    // running, so repeated clicks do not stack requests.
                    if (AdManager.getInstance().isLoaded(561)) {
                        AdManager.getInstance().showAd(561);
                    } else {
                        if (!AdManager.getInstance().isLoading(561)) {
                            AdManager.getInstance().requestSplashAd(getApplicationContext(), 561, "start_app_channel", null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        downloadingBadge = new QBadgeView(this);
        completedBadge = new QBadgeView(this);
        downloadingBadge.setBadgeBackgroundColor(Color.rgb(255, 83, 83));
        completedBadge.setBadgeBackgroundColor(Color.rgb(255, 83, 83));
        downloadingBadge.setShowShadow(false);
        completedBadge.setShowShadow(false);
        ScreenUtil.initMetrics(this);
        // Both badges sit 11 dp to the side and 2 px above their anchor item.
        downloadingBadge.setGravityOffset(ScreenUtil.dpToPx(11), -2, true);
        completedBadge.setGravityOffset(ScreenUtil.dpToPx(11), -2, true);
        downloadingBadge.bindTarget(bottomNavigation.getBottomNavigationItemView(1));
        completedBadge.bindTarget(bottomNavigation.getBottomNavigationItemView(2));
        // Restores the counts saved by earlier badge updates, so the badges show the same numbers
        // after a restart.
        downloadingBadge.setBadgeNumber(PrefsHelper.getIntPreference("downloadingNumber", 0));
        completedBadge.setBadgeNumber(PrefsHelper.getIntPreference("completeNumber", 0));
    }

    /**
     * A null bundle is a fresh start: all three fragments are created and added to fl_content,
     * each tagged with its class name. With a bundle, each is looked up by that same tag and only
     * a missing one is created and added, so the add and lookup tags must stay in step.
     */
    private void initFragments(Bundle data) {
        Log.e(tag, "initFragment: ");
        if (fragmentManager == null) fragmentManager = getSupportFragmentManager();
        FragmentTransaction trans = fragmentManager.beginTransaction();
        if (data == null) {
            Log.e(tag, "initFragment: savedInstanceState == null");
            windowFragment = BrowserFragment.newInstance("", "");
            downloadingFragment = DownloadingFragment.newInstance("", "");
            completedFragment = DownloadCompleteFragment.newInstance("", "");
            trans.add(R.id.fl_content, windowFragment, BrowserFragment.class.getName());
            trans.add(R.id.fl_content, downloadingFragment, DownloadingFragment.class.getName());
            trans.add(R.id.fl_content, completedFragment, DownloadCompleteFragment.class.getName());
        } else {
            windowFragment = (BrowserFragment) fragmentManager.findFragmentByTag(BrowserFragment.class.getName());
            if (windowFragment == null) {
                windowFragment = BrowserFragment.newInstance("", "");
                trans.add(R.id.fl_content, windowFragment, BrowserFragment.class.getName());
            }
            // currentIndex - 1 is the list position of the current browser tab; currentIndex 3
            // reads webFragments.get(2), and the currentIndex > 0 check keeps the index from going
            // negative.
            if (windowFragment.webFragments != null && windowFragment.currentIndex > 0 && windowFragment.webFragments.get(windowFragment.currentIndex - 1) != null && windowFragment.webFragments.get(windowFragment.currentIndex - 1).webView != null) {
                restored = true;
            }
            downloadingFragment = (DownloadingFragment) fragmentManager.findFragmentByTag(DownloadingFragment.class.getName());
            if (downloadingFragment == null) {
                downloadingFragment = DownloadingFragment.newInstance("", "");
                trans.add(R.id.fl_content, downloadingFragment, DownloadingFragment.class.getName());
            }
            completedFragment = (DownloadCompleteFragment) fragmentManager.findFragmentByTag(DownloadCompleteFragment.class.getName());
            if (completedFragment == null) {
                completedFragment = DownloadCompleteFragment.newInstance("", "");
                trans.add(R.id.fl_content, completedFragment, DownloadCompleteFragment.class.getName());
            }
        }
        // Listeners and the observer are set on both paths, because the fragment objects are new
        // on a restore as well.
        downloadingFragment.setBadgeListener(this);
        downloadingFragment.setDownloadObserver(downloadObserver);
        completedFragment.setBadgeListener(this);
        completedVideos = new CompletedVideos(this);
        // commitAllowingStateLoss does not throw if the state has already been saved; this add
        // transaction is queued before the show transaction that onCreate commits next.
        trans.commitAllowingStateLoss();
    }
    /**
     * Shows freg and hides the other two known fragments in one transaction, calls its onRefresh,
     * then records it as currentFragment. Example: passing downloadingFragment hides
     * windowFragment and completedFragment.
     */
    private void showFragment(BaseFragment freg) {
        FragmentTransaction trans = fragmentManager.beginTransaction();
        trans.show(freg);
        if (freg instanceof BrowserFragment) {
            trans.hide(downloadingFragment);
            trans.hide(completedFragment);
        } else if (freg instanceof DownloadingFragment) {
            trans.hide(windowFragment);
            trans.hide(completedFragment);
        } else if (freg instanceof DownloadCompleteFragment) {
            trans.hide(windowFragment);
            trans.hide(downloadingFragment);
        }
        if (freg != null) {
            freg.onRefresh();
        }
        trans.commitAllowingStateLoss();
        currentFragment = freg;
    }

    /**
     * On a touch-down outside the focused EditText, closes the soft keyboard. If it was actually
     * open, focus moves to the browser root view and the touch is consumed, so the tap that closes
     * the keyboard does not also press whatever lies under it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, event)) {
                if (hideKeyboard(this, v) == true) {
                    if (windowFragment != null && windowFragment.rootView != null) {
                        windowFragment.rootView.setFocusable(true);
                        windowFragment.rootView.setFocusableInTouchMode(true);
                        windowFragment.rootView.requestFocus();
                    }
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Returns the result of hideSoftInputFromWindow, which is true only if the keyboard was
     * showing; v must not be null, and the only caller in this class passes a view that
     * isTouchOutsideEditText has already checked.
     */
    public static Boolean hideKeyboard(Context context, View v) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            return inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        return false;
    }

    /**
     * False unless v is an EditText; then true when the touch lies outside its rectangle in the
     * window. Example: an EditText at (100, 200) sized 300 x 50 contains x in (100, 400) and y in
     * (200, 250) exclusive, so a touch at x = 100 counts as outside.
     */
    public static boolean isTouchOutsideEditText(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0],
                    top = location[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e(tag, "onKeyDown: ");

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                windowFragment.progressBar.setVisibility(View.GONE);
                // Edit modes are left before anything else: the downloading tab through
                // onBookmarksEmpty, the completed tab through onAddVideo.
                if (downloadingFragment != null && currentFragment != null && currentFragment == downloadingFragment
                        && downloadingFragment.inEditMode) {
                    downloadingFragment.onBookmarksEmpty();
                } else if (completedFragment != null && currentFragment != null && currentFragment == completedFragment
                        && completedFragment.editMode) {
                    completedFragment.onAddVideo();
                } else if (currentFragment != null && (currentFragment != windowFragment)) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(intent);
                } else if (windowFragment != null && windowFragment.drawerLayout.isDrawerOpen(windowFragment.leftDrawer)) {
                    windowFragment.drawerLayout.closeDrawer(windowFragment.leftDrawer);
                    Log.e(tag, "onBackPressed:closeDrawer ");
                } else if (windowFragment != null && windowFragment.drawerLayout.isDrawerOpen(windowFragment.rightDrawer)) {
                    windowFragment.drawerLayout.closeDrawer(windowFragment.rightDrawer);
                } else if (completedFragment != null && completedFragment.allSelected && currentFragment == completedFragment) {
                    Log.e(tag, "onKeyDown: selectAll");
                    completedFragment.allSelected = false;
                    if (completedFragment.adapter != null) {
                        completedFragment.adapter.notifyDataSetChanged();
                    }
                } else if (windowFragment != null && windowFragment.tabLayout.isShown()) {
                    windowFragment.deleteSelected();
                    if (windowFragment.onEditFinished() != null) {
                        windowFragment.onStopDownload();
                        if (windowFragment.webFragments.get(windowFragment.currentIndex - 1).webView != null) {
                            windowFragment.webFragments.get(windowFragment.currentIndex - 1).webView.setVisibility(View.VISIBLE);
                        }
                        windowFragment.showFragment(windowFragment.webFragments.get(windowFragment.currentIndex - 1));
                    }
                    if (windowFragment.labels != null && windowFragment.labels.size() > (windowFragment.currentIndex - 1)) {
                        if (windowFragment.onEditFinished() != null && windowFragment.onEditFinished().getTitle() != null) {
                            windowFragment.labels.set(windowFragment.currentIndex - 1, new LabelBean(windowFragment.onEditFinished().getTitle(), ""));
                        } else {
                            windowFragment.labels.set(windowFragment.currentIndex - 1, new LabelBean("", ""));
                        }
                    }
                } else if (windowFragment.onEditFinished() != null) {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        bottomNavigation.setVisibility(View.VISIBLE);
                        windowFragment.onFullscreenChanged(false);
                        AutoSize.autoConvertDensity(this, 640, false);
                    }
                    // An open download popup takes priority: its list is hidden, selection cleared
                    // and the download button shown again, without navigating.
                    if (windowFragment != null && windowFragment.webFragments.get(windowFragment.currentIndex - 1).downloadPopup != null
                            && windowFragment.webFragments.get(windowFragment.currentIndex - 1).downloadPopup.isShowing()) {
                        windowFragment.webFragments.get(windowFragment.currentIndex - 1).downloadListLayout.setVisibility(View.GONE);
                        windowFragment.webFragments.get(windowFragment.currentIndex - 1).allSelected = false;
                        if (windowFragment.webFragments.get(windowFragment.currentIndex - 1).downloadButton != null) {
                            windowFragment.webFragments.get(windowFragment.currentIndex - 1).downloadButton.setVisibility(View.VISIBLE);
                        }
                    } else if (windowFragment.onEditFinished().canGoBack()) {
                        windowFragment.onEditFinished().goBack();
                        return true;
                    } else if (windowFragment != null) {
                        Log.e(tag, "onKeyDown: ");
                        // When the current tab is the last window (currentIndex == windowCount),
                        // onBookmarksEmpty and onAddVideo run on windowFragment; otherwise
                        // insertWindow runs at currentIndex - 1, newWindowPending is set and a web
                        // view is hidden, the current one if currentIndex equals the label count,
                        // else the next one.
                        if (windowFragment.currentIndex == windowFragment.windowCount) {
                            windowFragment.onBookmarksEmpty();
                            windowFragment.onAddVideo();
                        } else {
                            windowFragment.updateBadgeCount(windowFragment.currentIndex - 1);

                            windowFragment.insertWindow(windowFragment.currentIndex - 1, "");
                            windowFragment.newWindowPending = true;
                            if (windowFragment.currentIndex == windowFragment.labels.size() && windowFragment.webFragments.get(windowFragment.currentIndex - 1) != null && windowFragment.webFragments.get(windowFragment.currentIndex - 1).webView != null) {
                                windowFragment.webFragments.get(windowFragment.currentIndex - 1).webView.setVisibility(View.GONE);
                            } else if (windowFragment.webFragments.get(windowFragment.currentIndex) != null && windowFragment.webFragments.get(windowFragment.currentIndex).webView != null) {

                                windowFragment.webFragments.get(windowFragment.currentIndex).webView.setVisibility(View.GONE);
                            }
                        }
                        windowFragment.onAddVideo();
                    }
                } else if (windowFragment.windowCount > 1) {
                    Log.e(tag, "onKeyDown: windowFragment.tabIndex > 1");
                    windowFragment.onBookmarksEmpty();

                    if (windowFragment.currentIndex == 1 && windowFragment.labels != null && windowFragment.labels.size() == 1 && windowFragment.labels.get(0).getTitle().equals(getResources().getString(R.string.history))) {
                        windowFragment.showHistoryTab();    //上一个选项卡是历史
                    } else if (windowFragment.currentIndex == 1 && windowFragment.labels != null && windowFragment.labels.size() == 1 && windowFragment.labels.get(0).getTitle().equals(getResources().getString(R.string.bookmarklist))) {
                        windowFragment.showBookmarkTab(); //上一个选项卡是书签
                    } else if (windowFragment.labels != null && windowFragment.labels.size() > (windowFragment.currentIndex - 1) && windowFragment.labels.get(windowFragment.currentIndex - 1).getTitle().equals(getResources().getString(R.string.history))) {
                        windowFragment.showHistoryTab();    //上一个选项卡是历史
                    } else if (windowFragment.labels != null && windowFragment.labels.size() > (windowFragment.currentIndex - 1) && windowFragment.labels.get(windowFragment.currentIndex - 1).getTitle().equals(getResources().getString(R.string.bookmarklist))) {
                        windowFragment.showBookmarkTab(); //上一个选项卡是书签
                    } else if (windowFragment.webFragments.get(windowFragment.currentIndex - 1) != null) {
                        windowFragment.onStopDownload();

                        if (windowFragment.webFragments.get(windowFragment.currentIndex - 1).webView != null) {
                            windowFragment.webFragments.get(windowFragment.currentIndex - 1).webView.setVisibility(View.VISIBLE);
                            windowFragment.showFragment(windowFragment.webFragments.get(windowFragment.currentIndex - 1));
                        }


                    } else {
                        Log.e(tag, "onKeyDown: " + windowFragment.currentIndex);
                        windowFragment.onAddVideo();
                    }
                } else if (windowFragment.windowCount == 1) {
                    Log.e(tag, "onKeyDown: windowFragment.tabIndex == 1");

                    finish();

                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    @Override
    public void onBackPressed() {
        Log.e(tag, "onBackPressed: ");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies AutoSize density against a 640 dp design size, where false bases the scale on
        // height rather than width; other handlers repeat this call after leaving fullscreen or
        // showing the navigation bar.
        AutoSize.autoConvertDensity(this, 640, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(tag, "onDestroy: ");

       HistoryService.flushPending(this);
    }

    public void onInteraction(Uri uri) {
        onFragmentInteraction(uri);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        Log.e(tag, "onFragmentInteraction: ");
        if (uri == null) {
            Log.e(tag, "onFragmentInteraction: 1");
            onBackPressed();
        } else if (uri.toString().equals("finish")) {
            Log.e(tag, "onFragmentInteraction: 2");

            finish();

        } else if (uri.toString().equals("showbottom")) {
            bottomNavigation.setVisibility(View.VISIBLE);
            AutoSize.autoConvertDensity(this, 640, false);


        } else if (uri.toString().equals("hidebottom")) {
            bottomNavigation.setVisibility(View.GONE);

        } else {
            // Switches to tab 0 both as a fragment and in the navigation bar, then loads the URL
            // in the current page or, when there is none, in a new window.
            showFragment(windowFragment);
            bottomNavigation.setCurrentItem(0);
            windowFragment.onStopDownload();
            if (windowFragment.onEditFinished() != null) {
                windowFragment.onEditFinished().loadUrl(uri.toString());
            } else {
                windowFragment.newWindow(uri.toString());
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 257 before Lollipop delivers a single Uri to the current tab's
        // getFilePathCallback; the result is null when cancelled or without data, and the callback
        // is cleared afterwards so a later chooser can set a new one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && requestCode == 257 && windowFragment != null && windowFragment.webFragments.size() > windowFragment.currentIndex - 1) {
            if (windowFragment.webFragments.get(windowFragment.currentIndex - 1).getFilePathCallback() == null)
                return;
            Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();
            if (windowFragment.webFragments.get(windowFragment.currentIndex - 1).getFilePathCallback() != null) {
                windowFragment.webFragments.get(windowFragment.currentIndex - 1).getFilePathCallback().onReceiveValue(result);
            }
            windowFragment.webFragments.get(windowFragment.currentIndex - 1).setFilePathCallback((ValueCallback) null);
        }

        // Request 263 uses the same single-Uri callback on any version and returns once it has
        // been answered and cleared.
        if (windowFragment != null && requestCode == 263 && windowFragment.webFragments.get(windowFragment.currentIndex - 1).getFilePathCallback() != null) {
            if (windowFragment.webFragments.get(windowFragment.currentIndex - 1).getFilePathCallback() == null)
                return;
            Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();
            windowFragment.webFragments.get(windowFragment.currentIndex - 1).getFilePathCallback().onReceiveValue(result);
            windowFragment.webFragments.get(windowFragment.currentIndex - 1).setFilePathCallback((ValueCallback) null);
            return;
        }

        // Other request codes go to the superclass; what remains is the multi-Uri path through
        // getFilePathCallbacks.
        if ((windowFragment != null && requestCode != 257) || (windowFragment.webFragments.size() > windowFragment.currentIndex - 1 && windowFragment.webFragments.get(windowFragment.currentIndex - 1) != null && windowFragment.webFragments.get(windowFragment.currentIndex - 1).getFilePathCallbacks() == null)) {
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        }
        Uri[] results = null;
        // resultCode -1 is RESULT_OK. Without an intent, the Uri is parsed from the tab's
        // getPhotoPath(); otherwise from the intent's data string. Cancelling leaves results null.
        if (resultCode == -1) {
            if (intent == null) {
                if (windowFragment != null && windowFragment.webFragments.get(windowFragment.currentIndex - 1).getPhotoPath() != null) {
                    results = new Uri[]{Uri.parse(windowFragment.webFragments.get(windowFragment.currentIndex - 1).getPhotoPath())};
                }
            } else {
                String dataString = intent.getDataString();
                if (dataString != null) {
                    results =
                            new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        if (windowFragment != null && windowFragment.webFragments.size() > windowFragment.currentIndex - 1 && windowFragment.webFragments.get(windowFragment.currentIndex - 1) != null && windowFragment.webFragments.get(windowFragment.currentIndex - 1).getFilePathCallbacks() != null) {
            // The callback is answered even with null, since a WebView file chooser expects
            // onReceiveValue on every outcome, and it is then cleared.
            windowFragment.webFragments.get(windowFragment.currentIndex - 1).getFilePathCallbacks().onReceiveValue(results);
        }

        if (windowFragment != null && windowFragment.webFragments.size() > windowFragment.currentIndex - 1) {
            windowFragment.webFragments.get(windowFragment.currentIndex - 1).setFilePathCallbacks(null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e(tag, "onNewIntent: ");
        if (intent != null) {
            Log.e(tag, "onResume: intent!=null");
            final String scheme = intent.getScheme();
            if (intent.getData() != null) {
                final String dataUrl = intent.getDataString();
                if (windowFragment != null && scheme != null) {
                    showFragment(windowFragment);
                    bottomNavigation.setCurrentItem(0);
                    // The URL is handled 100 ms later on the main looper, after the show
                    // transaction queued just above. http and https go to submitUrl, file asks
                    // first through confirmOpenFile, and inline, about, javascript and any other
                    // scheme are ignored.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (scheme.equals("http") || scheme.equals("https")) {
                                windowFragment.submitUrl(dataUrl);
                            } else if (scheme.equals("file")) {
                                Log.e(tag, "run: loadfile warning");
                                confirmOpenFile(dataUrl);
                            } else if (scheme.equals("inline")) {

                            } else if (scheme.equals("about")) {

                            } else if (scheme.equals("javascript")) {

                            }
                        }
                    }, 100);

                }

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(tag, "onResume: ");
        // Same handling as onNewIntent, but on getIntent(), which keeps returning the launching
        // intent because onNewIntent does not call setIntent; its data is cleared once handled.
        Intent intent = getIntent();
        if (intent != null) {
            Log.e(tag, "onResume: intent!=null");
            final String scheme = intent.getScheme();
            if (intent.getData() != null) {
                final String dataUrl = intent.getDataString();
                intent.setData(null);
                if (windowFragment != null && scheme != null) {
                    showFragment(windowFragment);
                    bottomNavigation.setCurrentItem(0);
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (scheme.equals("http") || scheme.equals("https")) {
                                windowFragment.submitUrl(dataUrl);
                            } else if (scheme.equals("file")) {
                                Log.e(tag, "run: loadfile warning");
                                confirmOpenFile(dataUrl);
                            } else if (scheme.equals("inline")) {

                            } else if (scheme.equals("about")) {

                            } else if (scheme.equals("javascript")) {

                            }
                        }
                    }, 100);

                }

            }
        }
        // If the language changed since onCreate, refreshAdPosition runs; localeTag is not updated
        // here, so each later resume repeats the call while the setting still differs.
        if (!localeTag.equals(LanguagePrefs.getLanguage(MainActivity.this))) {
            refreshAdPosition();
        }
    }

    @Override
    public void recreate() {
        super.recreate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.e(tag, "onSaveInstanceState: ");
        // Only logs the current URL; super runs last and saves the fragment state that
        // initFragments later looks up by tag.
        if (windowFragment.onEditFinished() != null) {

            Log.e(tag, "onSaveInstanceState: " + windowFragment.onEditFinished().getUrl());

        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.e(tag, "onRestoreInstanceState: ");
        // Logs the launching intent's data, which onResume has already cleared if it was handled
        // there.
        Intent intent = getIntent();
        if (intent != null) {
            Log.e(tag, "onResume: intent!=null" + intent.getDataString());
        }
    }

    /**
     * A history item opens through loadUrl, while a bookmark (onBookmarkClick) opens through
     * newWindow.
     */
    @Override
    public void onHistoryClick(int pos, History info) {
        if (windowFragment != null) {
            windowFragment.loadUrl(info.getUrl());
        }
    }

    @Override
    public void onOpenInNewTab(int pos, History info) {
        if (windowFragment != null) {
            windowFragment.loadInNewTab(info.getUrl());
        }
    }

    @Override
    public void onShare(int pos, History info) {
        // Sharing and copying use the stored URL directly and do not change any tab.
        AppUtil.shareLink(MainActivity.this, info.getUrl());
    }

    @Override
    public void onCopyLink(int pos, History info) {
        AppUtil.copyLink(MainActivity.this, info.getUrl());
    }

    @Override
    public boolean onItemLongClick(int pos, History info) {
        // Returning false leaves the long press unconsumed; the bookmark version below does the
        // same.
        return false;
    }

    @Override
    public void onHistoryEmpty() {
        if (windowFragment != null) {
            windowFragment.refreshAdPosition();
        }
    }

    @Override
    public void onBookmarkClick(int pos, Bookmark info) {
        if (windowFragment != null) {
            windowFragment.newWindow(info.getLink());
        }
    }

    @Override
    public void onOpenInNewTab(int pos, Bookmark info) {
        if (windowFragment != null) {
            windowFragment.loadInNewTab(info.getLink());
        }
    }

    @Override
    public void onShare(int pos, Bookmark info) {
        AppUtil.shareLink(MainActivity.this, info.getLink());
    }

    @Override
    public void onCopyLink(int pos, Bookmark info) {
        AppUtil.copyLink(MainActivity.this, info.getLink());
    }

    @Override
    public boolean onItemLongClick(int pos, Bookmark info) {
        return false;
    }

    @Override
    public void onBookmarksEmpty() {
        if (windowFragment != null) {
            windowFragment.refreshAdPosition();
        }
    }

    @Override
    public void onEditFinished() {
        // Re-applies the 640 dp AutoSize density once editing ends.
        AutoSize.autoConvertDensity(this, 640, false);
    }

    @Override
    public void updateBadgeCount(int count) {
        Log.e(tag, "showBadge() called with: size = [" + count + "]");
        downloadingBadge.setBadgeNumber(count);
        PrefsHelper.putPreference("downloadingNumber", count);
    }

    @Override
    public void onBadgeChanged(int count) {
        // Completed badge takes the reported count; the downloading badge is recounted from the
        // manager when one is attached, and completeNumber is stored.
        completedBadge.setBadgeNumber(count);
        if (downloadManager != null) {
            downloadingBadge.setBadgeNumber(downloadManager.getDownloadingCount());
        }
        PrefsHelper.putPreference("completeNumber", count);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return true;
    }

    @Override
    public void onNetworkChanged(NetworkReceiver.NetworkType type) {
        // When the connection switches to mobile and the onlywifi preference is on, all downloads
        // stop with a notice; super is told about every network change either way.
        if (type == NetworkReceiver.NetworkType.Mobile) {
            SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(this);
            boolean onlywifi = PrefsHelper.getBooleanPreference("onlywifi", false);
            if (onlywifi && downloadManager != null) {
                downloadManager.stopAll();
                ToastUtil.showToast(this, getResources().getString(R.string.wifi_hint));
            }
        }
        super.onNetworkChanged(type);
    }

    @Override
    public void onDownloadStarted(int downloadId, int count) {
        // count == -1 means add one to the current badge: a badge of 3 becomes 4 and 4 is stored.
        // Any other count replaces the badge, so newInstance's task count of 5 shows 5.
        if (count == -1) {
            downloadingBadge.setBadgeNumber(downloadingBadge.getBadgeNumber() + 1);
            PrefsHelper.putPreference("downloadingNumber", downloadingBadge.getBadgeNumber());
        } else {
            downloadingBadge.setBadgeNumber(count);
            PrefsHelper.putPreference("downloadingNumber", count);
        }
    }

    @Override
    public void onDownloadComplete(int size) {
        // The downloading badge is recounted from the manager; the completed badge gains one only
        // when the completed tab is not showing, so 2 becomes 3 and is stored. The completed tab
        // refreshes in every case.
        super.onDownloadComplete(size);
        if (downloadManager != null && downloadingBadge != null) {
            downloadingBadge.setBadgeNumber(downloadManager.getDownloadingCount());
        }
        PrefsHelper.putPreference("downloadingNumber", downloadingBadge.getBadgeNumber());
        if (currentFragment != completedFragment) {
            completedBadge.setBadgeNumber(completedBadge.getBadgeNumber() + 1);
            PrefsHelper.putPreference("completeNumber", completedBadge.getBadgeNumber());
        }
        if (completedFragment != null) {
            completedFragment.onRefresh();
        }
    }

    @Override
    public void onStopDownload() {
        Log.e(tag, "onStopVideo: ");
        if (downloadingFragment != null) {
            downloadingFragment.onStopDownload();
        }
    }

    @Override
    public void onAddVideo() {
        Log.e(tag, "onAddVideo: ");
        if (downloadingFragment != null) {
            downloadingFragment.applyStatusBarStyle();
        }
    }

    public interface Callback {
    }
    /**
     * Passes the page URL and title to the current tab's startVideoSniffing, only while
     * windowFragment.onEditFinished() is non-null.
     */
    public void onUrlChanged(String url, String title) {
        if (windowFragment != null && windowFragment.onEditFinished() != null) {
            windowFragment.webFragments.get(windowFragment.currentIndex-1).startVideoSniffing(url,title);
        }
    }
    /**
     * A video file the WebView's download listener hands over: queued on the download manager
     * like a video found in the page, under its file name.
     */
    public void newInstance(String url, String fileName) {
        // Retries the manager lookup in case the delayed lookup in onCreate has not yet run or
        // found none; with no manager the request is dropped.
        if (downloadManager == null) downloadManager = DownLoadService.getDownloadManager();
        if (downloadManager == null) return;
        int s = downloadManager.addTask(url, url, fileName, fileName);
        // A result other than 0 or -1 shows the start toast; the badge is then set to the
        // manager's task count whatever addTask returned.
        if (s != 0 && s != -1) ToastUtil.showNoticeToast(this, getString(R.string.download_start));
        onDownloadStarted(1, downloadManager.getTaskCount());
    }
    @Override
    public void onTaskSuccess(String title) {
        Log.e(tag, "onTaskSuccess: "+title);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // After the superclass, the result goes to the one registered callback, if any.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(permissionCallback != null){
            permissionCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    private ActivityCompat.OnRequestPermissionsResultCallback permissionCallback;
    /**
     * Holds a single callback; each call replaces the previous one, and null stops forwarding.
     */
    public void setPermissionCallback(ActivityCompat.OnRequestPermissionsResultCallback callback){
        this.permissionCallback = callback;
    }

}
