/*
 * Runs a browser home screen with up to ten windows, each either a web page fragment or a blank
 * home view, plus history and bookmark panels, a left drawer listing the windows and a right
 * drawer of actions. Three structures must stay in step: labels holds one entry per open window,
 * webFragments holds ten slots that are null for blank windows, and currentIndex is the 1-based
 * number of the current window. The home content (history list, shortcut row and banner) is shown
 * by onAddVideo and hidden by onStopDownload whenever a page or panel covers it. History and
 * bookmarks load through RxJava and are applied on the main thread, where each result picks
 * between the empty placeholder, the banner and the list. onViewCreated wires all views and opens
 * the first window, so it must run before any window method, since they all touch labelAdapter,
 * menuButton and the drawers.
 */
package videodownload.player.free.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelor.ad.bannerad.AdView;
import com.cydelor.common.eventcollector.EventCollector;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import me.jessyan.autosize.AutoSize;

import videodownload.player.free.MyApp;
import videodownload.player.free.R;
import videodownload.player.free.activity.HelpActivity;
import videodownload.player.free.activity.MainActivity;
import videodownload.player.free.activity.SeetingActivity;
import videodownload.player.free.adapter.HistoryAdapter;
import videodownload.player.free.adapter.LabelAdapter;
import videodownload.player.free.adapter.RightMenuAdapter;
import videodownload.player.free.ad.GiftBoxAd;
import videodownload.player.free.ad.banner.ToggleBannerAd;
import videodownload.player.free.ad.AdManager;
import videodownload.player.free.database.BookmarkService;
import videodownload.player.free.database.HistoryService;
import videodownload.player.free.entity.Bookmark;
import videodownload.player.free.entity.History;
import videodownload.player.free.entity.LabelBean;
import videodownload.player.free.entity.RightMenuItem;
import videodownload.player.free.util.AppUtil;
import videodownload.player.free.util.PermissionRequester;
import videodownload.player.free.util.PrefsHelper;
import videodownload.player.free.util.ToastUtil;
import videodownload.player.free.util.ScreenUtil;
import videodownload.player.free.util.WordsHandler;
import videodownload.player.free.view.CustomLinearLayoutManger;
import videodownload.player.free.view.CustomWebView;
import videodownload.player.free.view.MyRelativeLayout;
import videodownload.player.free.view.ScalingImageView;

public class BrowserFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, LabelAdapter.LabelCloseListener, WebViewFragment.PageListener {
    private String TAG = "WindowFragment";
    /**
     * Matches an address with an optional http, https, ftp or ftps scheme, a host of at least two
     * dot-separated labels and an optional tail of path or query characters; for example "a.b/c"
     * matches while "localhost" does not, because it has no dotted part.
     */
    static Pattern urlPattern = Pattern.compile(
            "^(((ht|f)tps?)://)?[\\w\\-]+(\\.[\\w\\-]+)+([\\w\\-.,@?^=%&:/~+#]*[\\w\\-@?^=%&/~+#])?$");

    /**
     * Both values are copied from the arguments bundle in onCreate.
     */
    private String param1;
    private String param2;
    /**
     * Inflated once and then reused: onCreateView returns this same view on later calls, so the
     * view tree and the prefilled window slots survive view recreation.
     */
    public View rootView;
    /**
     * Row of six site shortcuts on the home view; it is hidden and shown together with historyList
     * by onStopDownload and onAddVideo.
     */
    LinearLayout bookmarkLayout;
    /**
     * Recent-history list on the home view; its adapter is created on the first history load that
     * reaches the list branch and is only redrawn after that.
     */
    RecyclerView historyList;
    /**
     * Set in onAttach and cleared in onDetach, so an asynchronous callback that arrives after
     * detach sees null here; some of the callbacks check for it before using it.
     */
    private MainActivity activity;

    /**
     * Reacts only to message code 36868; other codes are ignored. A history list that already has
     * rows is redrawn so it takes the banner view if one is loaded now; otherwise the placeholder
     * is hidden and any banner is attached to its own container.
     */
    @Override
    protected void dispatchMessage(Message message) {
        switch (message.what) {
            case 36868:
                if (historyAdapter != null && historyAdapter.getItemCount() != 0) {
                    historyAdapter.setAdView(getAdView());
                    historyAdapter.notifyDataSetChanged();
                } else {
                    hideEmptyView();
                    if (bannerAd != null) {
                        bannerAd.attachToContainer();
                    }
                }
                break;
        }
    }

    /**
     * Loads the saved bookmarks and, on the main thread, shows the placeholder or banner through
     * refreshAdPosition when there are none, or hides the placeholder when there are some. Either
     * way the bookmark panel then places its own ad; the cast relies on tabFragments holding that
     * panel at index 1, as onViewCreated sets up.
     */
    private void showDownloadAd() {
        BookmarkService.loadBookmarks(activity).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<Bookmark>>() {
            @Override
            public void accept(ArrayList<Bookmark> bookmarks) throws Exception {
                if (bookmarks.size() == 0) {
                    refreshAdPosition();
                } else {
                    hideEmptyView();
                }
                ((BookmarkFragment) tabFragments.get(1)).refreshAdPosition();
            }
        });
    }

    /**
     * Reloads history and picks one of three outcomes on the main thread. With no history and no
     * current page, or with no history while the panel tabs are visible, the placeholder or banner
     * is shown; otherwise the placeholder is hidden and the list adapter is created on first use
     * or redrawn. The adapter is only built while activity is set, since this callback can arrive
     * after onDetach has cleared it.
     */
    private void refreshHistory() {
        HistoryService.loadHistory(activity).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<History>>() {
            @Override
            public void accept(List<History> data) throws Exception {
                if (data.size() == 0 && onEditFinished() == null) {
                    refreshAdPosition();
                } else if (tabLayout != null && tabLayout.getVisibility() == View.VISIBLE && data.size() == 0) {
                    refreshAdPosition();
                } else {
                    hideEmptyView();
                    if (activity == null) {
                        return;
                    }
                    if (historyAdapter == null && activity != null) {
                        historyAdapter = new HistoryAdapter(getContext(), data);
                        historyAdapter.setAdView(getAdView());
                        historyAdapter.setActionListener(activity);
                        historyList.setAdapter(historyAdapter);
                    } else {
                        Log.e(TAG, "historyAdapter.notifyDataSetChanged(: ");
                        if (historyAdapter != null) {
                            historyAdapter.setAdView(getAdView());
                            historyAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    /**
     * Gives the history adapter the banner's view only after it has loaded; before that, and when
     * there is no banner, the adapter receives null.
     */
    private AdView getAdView() {
        if (bannerAd != null && bannerAd.isLoaded()) {
            return bannerAd.getAdView();
        }
        return null;
    }

    /**
     * The child fragment manager, taken in onAttach; page fragments are added to and removed from
     * it, by the same manager that hideFragment and showFragment use.
     */
    private FragmentManager fragmentManager;
    //侧滑栏
    public DrawerLayout drawerLayout;
    /**
     * The left drawer holds the window list and the navigation buttons, the right drawer the
     * action menu; both are filled in onViewCreated.
     */
    public RelativeLayout leftDrawer;
    public RelativeLayout rightDrawer;

    //主界面title_bar
    public FrameLayout webContainer;
    private LinearLayout titleBar;
    private TextView titleBarText;
    /**
     * Shows the number of open windows as its text; every method that changes windowCount writes
     * it back here.
     */
    public Button menuButton;
    private RelativeLayout menuToggle;
    /**
     * Switches between the history and bookmark panels. Its visibility also serves as the signal
     * that a panel is up: many methods branch on it being VISIBLE or GONE.
     */
    public TabLayout tabLayout;
    public ProgressBar progressBar;

    /**
     * Opens a drawer for the window-list button or for menuToggle; any other view id falls through
     * the switch with no effect.
     */
    private View.OnClickListener tabClickListener;
    private ListView tabListView;
    private LabelAdapter labelAdapter;
    private ListView rightMenuListView;
    private RightMenuAdapter rightMenuAdapter;
    /**
     * Desktop-site mode, read from and saved through AppUtil; it is applied to the current page
     * when flipped and shown as a check in the right menu.
     */
    private boolean pcWebMode;

    public AutoCompleteTextView searchInput;
    private ImageView refreshButton;
    /**
     * Floating button that serves as the first-run how-to hint; it stays hidden once firstInit has
     * been cleared.
     */
    private MyRelativeLayout downloadFloat;
    private OnFragmentInteractionListener activityListener;
    /**
     * Receives address suggestions as a message carrying a "words" string array and shows them
     * under the search field.
     */
    private WordsHandler urlHelper;
    private HistoryAdapter historyAdapter;
    /**
     * Placeholder image shown with emptyHint when the home view has nothing to list and no banner
     * is loaded.
     */
    private ScalingImageView emptyView;
    private TextView emptyHint;
    /**
     * Banner shown on the home view; it is created in initAds and destroyed and nulled in
     * onDetach, which is why every use checks it for null.
     */
    private ToggleBannerAd bannerAd;
    private GiftBoxAd giftBoxAd;
    /**
     * Copied from the app object in onViewCreated to decide whether to open a fresh blank window,
     * then reset to false in the same method.
     */
    private boolean languageChanged = false;

    /**
     * Marker interface with no methods: onAttach refuses any host that does not implement it.
     */
    public interface OnFragmentInteractionListener {
    }

    /**
     * Index 0 is the history panel and index 1 the bookmark panel; casts throughout the class
     * depend on this order, which onViewCreated sets.
     */
    List<Fragment> tabFragments = new ArrayList<Fragment>();

    /**
     * Stores both strings in the arguments bundle, so they survive fragment recreation; onCreate
     * reads them back.
     */
    public static BrowserFragment newInstance(String param1, String param2) {
        BrowserFragment fragment = new BrowserFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Public no-argument constructor that the framework needs to recreate the fragment; arguments
     * go through newInstance instead.
     */
    public BrowserFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Density is recomputed through AutoSize before inflating, and again in
        // onConfigurationChanged, so layout sizes stay consistent after a configuration change.
        AutoSize.autoConvertDensity(getActivity(), 640.0F, false);
        Log.e(TAG, "onCreateView: ");
        // The view tree is built only once; later calls hand back the same view, so open pages and
        // their WebViews are kept.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_window, container, false);

        // Fills all ten window slots with null up front, so get and set by slot index work for any
        // window from the start, and removal code can keep the size at ten by re-adding a null at
        // index 9. This runs only on the first call, because of the early return above.
        for (int i = 0; i < 10; i++) {
            webFragments.add(i, null);
        }
        return rootView;
    }

    /**
     * Relabels the current window after the panel that is showing, then reloads the data behind
     * the screen: history when the panels are hidden or the history tab is selected, bookmarks
     * otherwise. While the panels are visible currentIndex must be at least 1, since labels is
     * indexed with currentIndex - 1.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume: ");
        EventCollector.logEvent(getActivity(), "homePage_onresume");
        if (tabLayout != null && tabLayout.getVisibility() == View.VISIBLE) {
            if (tabLayout.getSelectedTabPosition() == 0) {
                labels.set(currentIndex - 1, new LabelBean(activity.getResources().getString(R.string.history), ""));
                labelAdapter.notifyDataSetChanged();

            } else {
                labels.set(currentIndex - 1, new LabelBean(activity.getResources().getString(R.string.bookmarklist), ""));
                labelAdapter.notifyDataSetChanged();
            }
        }

        if (tabLayout != null && tabLayout.getVisibility() == View.GONE) {
            refreshHistory();
        } else if (tabLayout != null && tabLayout.getSelectedTabPosition() == 0) {
            refreshHistory();
        } else {
            showDownloadAd();
        }
    }

    /**
     * Repeats the relabel-and-reload steps of onResume, but only once the view exists, since
     * tabLayout, labels entries and labelAdapter are only ready after onViewCreated.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        if (isViewCreated) {
            if (tabLayout != null) {
                Log.e(TAG, "notifyChange: ");
                EventCollector.logEvent(getActivity(), "homePage_onresume");
                if (tabLayout != null && tabLayout.getVisibility() == View.VISIBLE) {
                    if (tabLayout.getSelectedTabPosition() == 0) {
                        labels.set(currentIndex - 1, new LabelBean(activity.getResources().getString(R.string.history), ""));
                        labelAdapter.notifyDataSetChanged();

                    } else {
                        labels.set(currentIndex - 1, new LabelBean(activity.getResources().getString(R.string.bookmarklist), ""));
                        labelAdapter.notifyDataSetChanged();
                    }
                }

                if (tabLayout != null && tabLayout.getVisibility() == View.GONE) {
                    refreshHistory();
                } else if (tabLayout != null && tabLayout.getSelectedTabPosition() == 0) {
                    refreshHistory();
                } else {
                    showDownloadAd();
                }
            }
        }
    }

    /**
     * Only acts when the fragment becomes visible: the banner reloads if it reports it can, and
     * AdManager is asked for the ad keyed 560 when that key is not already loaded.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (bannerAd != null) {
                if (bannerAd.canLoad()) {
                    bannerAd.loadAd();
                }
            }
            if (!(AdManager.getInstance().isLoaded(560))) {
                AdManager.getInstance().requestSplashAd(getActivity(), 560, "home_presenter_channel", null);
            }
        }
    }

    /**
     * Resets and drops the gift box ad; the banner is released separately in onDetach.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy: ");
        if (giftBoxAd != null) {
            giftBoxAd.reset();
            giftBoxAd = null;
        }
    }

    /**
     * Wires every view and listener, starts the first history load, opens the first blank window
     * and starts the ads. The order matters: labelAdapter, menuButton and searchInput must exist
     * before addWindow runs near the end.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The panels are only created here; they are attached to the container lazily by
        // addFragment or addOrShowFragment the first time one is shown.
        tabFragments.add(HistoricalRecordFragment.newInstance("", ""));
        tabFragments.add(BookmarkFragment.newInstance("", ""));
        drawerLayout = rootView.findViewById(R.id.drawer_layout);
        leftDrawer = rootView.findViewById(R.id.main_left_drawer_layout);
        webContainer = rootView.findViewById(R.id.replace);
        titleBar = rootView.findViewById(R.id.title_bar);
        titleBarText = rootView.findViewById(R.id.title_bar_replace);

        downloadFloat = rootView.findViewById(R.id.download_fb);

        View shadowView = rootView.findViewById(R.id.shadow_view);
        // On API 21 and above the title bar gets a 3dp elevation; older versions colour a separate
        // shadow view instead. The left and right menus below repeat the same choice for their own
        // title bars.
        if (Build.VERSION.SDK_INT >= 21) {
            ScreenUtil.initMetrics(getActivity());
            View title = rootView.findViewById(R.id.title_bar);
            title.setElevation(ScreenUtil.dpToPx(3.0F));
        } else {
            shadowView.setBackgroundResource(R.color.shadow);
        }
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // firstInit defaults to true, so on first launch the floating button becomes the
        // how-to-download hint and, on API 23 and above, write permission to external storage is
        // requested; once the flag is cleared the button is hidden.
        if (prefs.getBoolean("firstInit", true)) {
            ((ImageView) rootView.findViewById(R.id.download_rl_img)).setImageResource(R.drawable.dengpao_icon);
            ((TextView) rootView.findViewById(R.id.download_rl_text)).setText(R.string.howtodownload);
            downloadFloat.setBackGround(R.drawable.download_btn_normal);
            if (Build.VERSION.SDK_INT >= 23) {
                // onGranted is empty, so the grant itself triggers nothing further here; the
                // request code 4444 is passed through as given.
                new PermissionRequester(getActivity()) {
                    @Override
                    public void onGranted() {
                    }
                }.requestPermission("android.permission.WRITE_EXTERNAL_STORAGE",4444);
            }

        } else {
            downloadFloat.setVisibility(View.GONE);
        }

        // The first tap clears firstInit with a synchronous commit, opens the help screen and
        // hides the button; the check on the flag makes any later tap do nothing.
        downloadFloat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prefs.getBoolean("firstInit", true)) {
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putBoolean("firstInit", false);
                    edit.commit();
                    Intent intent = new Intent(getActivity(), HelpActivity.class);
                    activity.startActivity(intent);
                    downloadFloat.setVisibility(View.GONE);
                }
            }
        });

        //初始化左侧菜单
        View leftMenuView = getLayoutInflater().inflate(R.layout.menu_left_layout, null);
        ImageView backButton = leftMenuView.findViewById(R.id.iv_nav_back);
        ImageView nextButton = leftMenuView.findViewById(R.id.iv_nav_next);
        ImageView homeButton = leftMenuView.findViewById(R.id.iv_nav_home);
        ImageView addTabButton = leftMenuView.findViewById(R.id.iv_add_tab);
        tabListView = leftMenuView.findViewById(R.id.tab_listview);
        View leftShadow = leftMenuView.findViewById(R.id.leftmenu_shadow);
        if (Build.VERSION.SDK_INT >= 21) {
            ScreenUtil.initMetrics(getActivity());
            View title = leftMenuView.findViewById(R.id.title_bar);
            title.setElevation(ScreenUtil.dpToPx(3.0F));
        } else {
            leftShadow.setBackgroundResource(R.color.shadow);
        }

        // The window list is drawn from labels; item taps reach onItemClick and close taps reach
        // onClose, both through this fragment.
        labelAdapter = new LabelAdapter(activity, labels, R.layout.label_item);
        tabListView.setAdapter(labelAdapter);
        tabListView.setOnItemClickListener(this);
        labelAdapter.setCloseListener(this);

        // All four navigation buttons go to onClick, which tells them apart by view id.
        backButton.setOnClickListener(BrowserFragment.this);
        nextButton.setOnClickListener(BrowserFragment.this);
        homeButton.setOnClickListener(BrowserFragment.this);
        addTabButton.setOnClickListener(BrowserFragment.this);

        leftMenuView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        leftDrawer.addView(leftMenuView);

        //初始化右侧菜单
        initRightMenu();
        rightDrawer = rootView.findViewById(R.id.main_right_drawer_layout);
        // The items come from initRightMenu, whose order must match the position cases in
        // onRightMenuItemSelected; pcWebMode is loaded before the adapter is given its check
        // state.
        rightMenuAdapter = new RightMenuAdapter(activity, rightMenuItems, R.layout.rightmenu_item);
        pcWebMode = AppUtil.loadPcWebMode(activity);
        rightMenuAdapter.setCheckedPc(pcWebMode);

        View rightMenuView = getLayoutInflater().inflate(R.layout.menu_right_layout, null);
        rightMenuListView = rightMenuView.findViewById(R.id.rightMenu_listview);
        rightMenuListView.setAdapter(rightMenuAdapter);
        rightMenuListView.setOnItemClickListener(this);

        View rightShadow = rightMenuView.findViewById(R.id.rightmenu_shadow);
        if (Build.VERSION.SDK_INT >= 21) {
            ScreenUtil.initMetrics(getActivity());
            View title = rightMenuView.findViewById(R.id.title_bar);
            title.setElevation(ScreenUtil.dpToPx(3.0F));
        } else {
            rightShadow.setBackgroundResource(R.color.shadow);
        }
        rightMenuView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rightDrawer.addView(rightMenuView);
        menuButton = rootView.findViewById(R.id.iv_left);
        searchInput = rootView.findViewById(R.id.rl_search);
        refreshButton = rootView.findViewById(R.id.rl_refresh);
        progressBar = rootView.findViewById(R.id.progressBar);

        refreshButton.setOnClickListener(this);

        urlHelper = new WordsHandler(activity, searchInput);
        // Typed text is matched against the visited addresses; the matches go to urlHelper as
        // "words" and show under the field. Picking one opens it.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String typed = s.toString().trim();
                // No lookup runs for text set while the field lacks focus, such as a page address
                // from onUrlChanged, or for text inserted by picking a suggestion; empty text and
                // history that has not loaded yet are skipped as well.
                if (!searchInput.hasFocus() || searchInput.isPerformingCompletion() || typed.isEmpty() || HistoryService.historyList == null) {
                    return;
                }
                ArrayList<String> words = new ArrayList<>();
                for (History h : HistoryService.historyList) {
                    // Plain substring match over the stored addresses in history order, skipping
                    // duplicates and adding no more once eight are held. For example, typing "vid"
                    // against "a/vid1", "b", "a/vid1", "c/vid2" yields "a/vid1" and "c/vid2".
                    if (h.getUrl() != null && h.getUrl().contains(typed) && !words.contains(h.getUrl()) && words.size() < 8) {
                        words.add(h.getUrl());
                    }
                }
                Bundle data = new Bundle();
                data.putStringArray("words", words.toArray(new String[0]));
                // obtainMessage ties the message to urlHelper as its target, so sendMessage
                // delivers the words on that handler's thread.
                Message message = urlHelper.obtainMessage();
                message.setData(data);
                urlHelper.sendMessage(message);
            }
        });
        // Picking a suggestion closes the keyboard and loads the chosen address into the current
        // window.
        searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideKeyboard(activity, searchInput);
                submitUrl((String) parent.getItemAtPosition(position));
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Go and Search keyboard actions submit the text. Returning false for any
                // other action, or when no activity is attached, leaves the event to the default
                // editor handling.
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (activity != null) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        submitUrl(searchInput.getText().toString());

                        return true;
                    }
                }
                return false;
            }
        });
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // While the field has focus its hint is parked in the view tag and cleared, so the
                // hint disappears during typing; on losing focus it is put back from the tag,
                // which assumes the field gained focus at least once before.
                AutoCompleteTextView view = (AutoCompleteTextView) v;
                if (!hasFocus) {
                    view.setHint(view.getTag().toString());
                } else {
                    view.setTag(view.getHint().toString());
                    view.setHint("");
                }
            }
        });
        menuToggle = rootView.findViewById(R.id.iv_right);
        // Both openers close the keyboard and log an event; the left drawer also refreshes the
        // window list first so titles that changed meanwhile show.
        tabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.left_menu_tab:
                        labelAdapter.notifyDataSetChanged();
                        // Detaching menuToggle here keeps the right drawer from opening over the
                        // left one; onDrawerClosed reattaches it.
                        menuToggle.setOnClickListener(null);
                        drawerLayout.openDrawer(leftDrawer);
                        EventCollector.logEvent(getActivity(), "homePage_label_button_click");
                        hideKeyboard(activity, drawerLayout);
                        break;
                    case R.id.iv_right:
                        // Likewise menuButton loses its listener while the right drawer is open,
                        // and onDrawerClosed gives it tabClickListener back.
                        menuButton.setOnClickListener(null);
                        drawerLayout.openDrawer(rightDrawer);
                        EventCollector.logEvent(getActivity(), "homePage_menu_button_click");
                        hideKeyboard(activity, drawerLayout);
                }
            }
        };
        rootView.findViewById(R.id.left_menu_tab).setOnClickListener(tabClickListener);
        menuToggle.setOnClickListener(tabClickListener);

        // onDrawerOpened refreshes the window list and closes the keyboard for either drawer;
        // onDrawerClosed picks, by the drawer view's id, which detached opener to restore.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(activity, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (labelAdapter != null) {
                    labelAdapter.notifyDataSetChanged();
                }
                hideKeyboard(activity, drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                switch (drawerView.getId()) {
                    case R.id.main_left_drawer_layout:
                        menuToggle.setOnClickListener(tabClickListener);
                        break;
                    case R.id.main_right_drawer_layout:
                        menuButton.setOnClickListener(tabClickListener);
                        break;
                }
            }
        };
        toggle.syncState();
        drawerLayout.addDrawerListener(toggle);

        // Tab texts come from the same string resources that labels are compared against in
        // updateBadgeCount and onItemClick, which is how a window remembers that it shows a panel.
        tabLayout = rootView.findViewById(R.id.app_bar_tl);
        if (tabLayout.getTabAt(0) != null) {
            tabLayout.getTabAt(0).setText(activity.getResources().getString(R.string.history));
        }
        if (tabLayout.getTabAt(1) != null) {
            tabLayout.getTabAt(1).setText(activity.getResources().getString(R.string.bookmarklist));
        }
        // The six shortcut views all route to onClick, each opening its own site.
        bookmarkLayout = rootView.findViewById(R.id.bookmark);
        rootView.findViewById(R.id.fb_shortcut).setOnClickListener(this);
        rootView.findViewById(R.id.ins_shortcut).setOnClickListener(this);
        rootView.findViewById(R.id.vimeo_shortcut).setOnClickListener(this);
        rootView.findViewById(R.id.dmotion_shortcut).setOnClickListener(this);
        rootView.findViewById(R.id.liveleak_shortcut).setOnClickListener(this);
        rootView.findViewById(R.id.tubidy_shortcut).setOnClickListener(this);

        historyList = rootView.findViewById(R.id.home_history);
        historyList.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        emptyView = rootView.findViewById(R.id.window_empty_view);
        emptyHint = rootView.findViewById(R.id.empty_hint);
        emptyHint.setText(activity.getResources().getString(R.string.str_no_history));
        final CustomLinearLayoutManger layoutManger = new CustomLinearLayoutManger(activity);
        layoutManger.setOrientation(RecyclerView.VERTICAL);
        historyList.setLayoutManager(layoutManger);

        // Posted so it runs after the tab layout has built its tab views; each tab then gets 35dp
        // margins on both sides and an equal share of the width.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                setTabPadding(tabLayout, 35, 35);
            }
        });

        // Initial history load: with no history the placeholder or banner is shown; otherwise the
        // adapter is built on first use, only while activity is set, or redrawn.
        HistoryService.loadHistory(activity).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<History>>() {
            @Override
            public void accept(List<History> data) throws Exception {
                if (data.size() == 0) {
                    refreshAdPosition();
                } else {
                    hideEmptyView();
                    if (historyAdapter == null && activity != null) {
                        historyAdapter = new HistoryAdapter(getContext(), data);
                        historyAdapter.setAdView(getAdView());
                        historyAdapter.setActionListener(activity);
                        historyList.setAdapter(historyAdapter);
                    } else if (historyAdapter != null) {
                        historyAdapter.setAdView(getAdView());
                        historyAdapter.notifyDataSetChanged();
                    }
                }
            }
        });


        List<Bookmark> bookmarkList = new ArrayList<>();
        bookmarkList.add(new Bookmark(-1, R.drawable.fb_nor, "Facebook", "https://m.facebook.com"));
        bookmarkList.add(new Bookmark(-1, R.drawable.ins_nor, "Instagram", "https://www.instagram.com"));
        bookmarkList.add(new Bookmark(-1, R.drawable.vimeo_nor, "Vimeo", "https://vimeo.com"));
        bookmarkList.add(new Bookmark(-1, R.drawable.dmotion_nor, "Dailymotion", "https://www.dailymotion.com"));
        bookmarkList.add(new Bookmark(-1, R.drawable.liveleak_nor, "Liveleak", "https://www.liveleak.com"));
        bookmarkList.add(new Bookmark(-1, R.drawable.tubidy_nor, "Tubidy", "https://tubidy.mobi/"));

        // Selecting a tab attaches its panel on first use, shows it, hides the other panel, then
        // relabels the current window with the tab's title so that picking this window from the
        // list later reopens the same panel.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        tabLayout.getTabAt(0).select();
                        if (!attachedFragments.contains(tabFragments.get(0))) {
                            addFragment(tabFragments.get(0));
                        }
                        // The placeholder decision uses the panel's own adapter: it shows only
                        // when that adapter exists and has no rows, so a panel whose adapter is
                        // still null hides the placeholder.
                        if (((HistoricalRecordFragment) tabFragments.get(0)).adapter != null && ((HistoricalRecordFragment) tabFragments.get(0)).adapter.getItemCount() == 0) {
                            refreshAdPosition();
                        } else {
                            hideEmptyView();
                        }
                        showFragment(tabFragments.get(0));
                        hideFragment(tabFragments.get(1));

                        labels.set(currentIndex - 1, new LabelBean(activity.getResources().getString(R.string.history), ""));
                        labelAdapter.notifyDataSetChanged();
                        break;
                    case 1:
                        tabLayout.getTabAt(1).select();
                        if (!attachedFragments.contains(tabFragments.get(1))) {
                            addFragment(tabFragments.get(1));
                        }
                        if (((BookmarkFragment) tabFragments.get(1)).adapter != null && ((BookmarkFragment) tabFragments.get(1)).adapter.getItemCount() == 0) {
                            refreshAdPosition();
                        } else {
                            hideEmptyView();
                        }
                        showFragment(tabFragments.get(1));
                        hideFragment(tabFragments.get(0));

                        labels.set(currentIndex - 1, new LabelBean(activity.getResources().getString(R.string.bookmarklist), ""));
                        labelAdapter.notifyDataSetChanged();
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // When the app flags a language change no blank window is added; instead the window list
        // re-checks the row saved as lastselectindex, 0 if absent. Clearing the flag right after
        // means the next creation opens a blank window again.
        languageChanged = MyApp.getInstance().isLanguageChange();
        if (!languageChanged) {
            addWindow("about:blank");
        } else {
            Log.e(TAG, "lastselectindex=: " + PrefsHelper.getIntPreference("lastselectindex", 0));
            tabListView.setItemChecked(PrefsHelper.getIntPreference("lastselectindex", 0), true);
        }
        MyApp.getInstance().setLanguageChange(false);
        languageChanged = false;

        initAds();
    }

    /**
     * The banner is created once, into the top banner container, and shares this fragment's
     * handler. The gift box ad is built in a posted runnable, after the current message, and reads
     * getActivity at that later time.
     */
    private void initAds() {
        if (bannerAd == null && getActivity() != null) {
            bannerAd = new ToggleBannerAd(getActivity(), handler, (RelativeLayout) rootView.findViewById(R.id.top_banner_50));
        }

        if (handler != null && getActivity() != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    giftBoxAd = new GiftBoxAd(getActivity(), rootView.findViewById(R.id.giftbox_btn));
                }
            });
        }
    }

    /**
     * 1-based number of the current window; 0 means there is none. Every slot and label access
     * uses currentIndex - 1, which is why so many guards check currentIndex > 0 or compare sizes
     * against currentIndex - 1.
     */
    public int currentIndex = 0;
    /**
     * Number of open windows, capped at 10 by addWindow and insertWindow and shown as menuButton's
     * text.
     */
    public int windowCount = 0;
    /**
     * One slot per window position, null for a blank window, kept at ten entries by the prefill
     * and by re-adding a null at index 9 after each removal. For example, removing slot 2 shifts
     * slots 3 to 9 down by one and appends a null, so the size stays 10.
     */
    public List<WebViewFragment> webFragments = new ArrayList<>(10);
    /**
     * One entry per open window, in list order. A title is the page title, the url while a page
     * loads, the empty string for a blank window, or the history or bookmark string while that
     * panel is shown.
     */
    public List<LabelBean> labels = new ArrayList<>(10);
    /**
     * True while the current window shows the home view rather than a page; it is set when a
     * window is added or emptied and cleared when a page is shown. The back button reads it to
     * choose between closing the window and navigating the page.
     */
    public boolean newWindowPending;
    /**
     * Filled by initRightMenu; its order defines the positions handled in onRightMenuItemSelected.
     */
    public List<RightMenuItem> rightMenuItems = new ArrayList<RightMenuItem>();
    /**
     * Panels already added to the child manager, so each panel is added once and afterwards only
     * shown or hidden.
     */
    List<Fragment> attachedFragments = new ArrayList<>();

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Log.e(TAG, "onSaveInstanceState: ");
        super.onSaveInstanceState(outState);
    }

    /**
     * Hands the restored bundle to restoreState on each page's WebView; slots that are null, and
     * pages whose WebView is not created yet, are skipped.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.e(TAG, "onViewStateRestored: " + webFragments.size());
        int size = webFragments.size();
        for (int i = 0; i < size; i++) {
            if (webFragments.get(i) != null) {
                if (webFragments.get(i).webView != null) {
                    Log.e(TAG, "onViewStateRestored: " + webFragments.get(i).webView.getUrl());
                    webFragments.get(i).webView.restoreState(savedInstanceState);
                }
            }
        }
    }

    /**
     * Builds the nine menu items from two parallel arrays, pairing the title at each index with
     * the icon at the same index, so both arrays must keep the same length and the order
     * onRightMenuItemSelected expects. Clearing first keeps a repeated call from duplicating
     * items.
     */
    private void initRightMenu() {
        rightMenuItems.clear();
        int[] titleArray = new int[]{R.string.addlabel, R.string.addbookmark, R.string.copylink
                , R.string.share, R.string.history, R.string.bookmarklist, R.string.pcwebpage, R.string.seeting, R.string.howtodownload};
        int[] cursorArray = new int[]{R.drawable.menu_addtab, R.drawable.left_menu_bookmark, R.drawable.menu_copy
                , R.drawable.share, R.drawable.menu_history, R.drawable.menu_bookmark, R.drawable.pc, R.drawable.menu_setting, R.drawable.menu_help};
        for (int i = 0; i < titleArray.length; i++) {
            RightMenuItem item = new RightMenuItem(cursorArray[i], titleArray[i]);
            rightMenuItems.add(item);
        }
    }

    /**
     * Reads the support TabLayout's private tab strip field by reflection to reach the tab
     * views ("mTabStrip" before design 28, "slidingTabIndicator" in the design 28 the app uses).
     * It only works while that field exists under this name.
     */
    public void setTabPadding(TabLayout tabLayout, int leftDp, int rightDp) {
        Class<?> tabLayoutClass = tabLayout.getClass();
        Field tabStrip = null;
        try {
            // Looks the field up on the runtime class; getDeclaredField does not search
            // superclasses, so a TabLayout subclass would not find it.
            tabStrip = tabLayoutClass.getDeclaredField("slidingTabIndicator");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        //允许访问私有变量
        tabStrip.setAccessible(true);
        LinearLayout tabStripView = null;
        try {
            tabStripView = (LinearLayout) tabStrip.get(tabLayout);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        //得到tab的padding
        int leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDp, Resources.getSystem().getDisplayMetrics());
        int rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDp, Resources.getSystem().getDisplayMetrics());
        // Margins are converted with the system display metrics, not the activity's, and truncated
        // to whole pixels; for example 35dp at density 1.5 is 52.5 and becomes 52px. Each tab view
        // then has its padding cleared before its new layout parameters are set.
        for (int i = 0; i < tabStripView.getChildCount(); i++) {
            final View tabView = tabStripView.getChildAt(i);
            //如果你要单独设置padding 就不能调用这个方法
            tabView.setPadding(0, 0, 0, 0);
            //设置tab的间隔
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            // Zero width with weight 1 makes every tab take an equal share of the strip after the
            // margins are taken out.
            layoutParams.leftMargin = leftMargin;
            layoutParams.rightMargin = rightMargin;
            tabView.setLayoutParams(layoutParams);
            tabView.invalidate();
        }
    }

    /**
     * Decides what fills the empty home area: with no loaded banner the placeholder image and hint
     * show, with a loaded one they are hidden. In both cases an existing banner is attached to its
     * container.
     */
    public void refreshAdPosition() {
        if (bannerAd == null || !bannerAd.isLoaded()) {
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
            if (emptyHint != null) {
                emptyHint.setVisibility(View.VISIBLE);
            }
        } else {
            hideEmptyView();
        }
        if (bannerAd != null) {
            bannerAd.attachToContainer();
        }
    }

    /**
     * Null checks let this run before onViewCreated has found the views, since asynchronous loads
     * may call it early.
     */
    public void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (emptyHint != null) {
            emptyHint.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the home content (history list, shortcut row and banner) so a page or panel can take
     * the screen; onAddVideo reverses it.
     */
    public void onStopDownload() {
        historyList.setVisibility(View.GONE);
        bookmarkLayout.setVisibility(View.GONE);
        if (bannerAd != null) {
            bannerAd.hide();
        }
    }

    /**
     * Shows the home content again and reloads history. With no history and no current page the
     * placeholder or banner shows; otherwise the adapter is built or redrawn. Unlike
     * refreshHistory it does not check activity before building the adapter.
     */
    public void onAddVideo() {
        historyList.setVisibility(View.VISIBLE);
        bookmarkLayout.setVisibility(View.VISIBLE);
        if (bannerAd != null) {
            bannerAd.show();
        }
        HistoryService.loadHistory(activity).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<History>>() {
            @Override
            public void accept(List<History> data) throws Exception {
                if (data.size() == 0 && onEditFinished() == null) {
                    refreshAdPosition();
                } else {
                    hideEmptyView();
                    if (historyAdapter == null) {
                        historyAdapter = new HistoryAdapter(getContext(), data);
                        historyAdapter.setAdView(getAdView());
                        historyAdapter.setActionListener(activity);
                        historyList.setAdapter(historyAdapter);
                    } else if (historyAdapter != null) {
                        historyAdapter.setAdView(getAdView());
                        historyAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Inserts a blank window at the given list position without moving currentIndex, adding a
     * blank label and a null slot there. The back button uses it to replace a middle window with a
     * blank one in place; the list selection is set to currentIndex - 1 and the home content
     * shown.
     */
    public void insertWindow(int index, String url) {
        if (this.windowCount < 10) {
            newWindowPending = true;
            windowCount++;
            labels.add(index, new LabelBean("", ""));
            webFragments.add(index, null);
            labelAdapter.selectedPosition = currentIndex - 1;
            labelAdapter.notifyDataSetChanged();
            menuButton.setText(windowCount + "");
            onAddVideo();
        } else {
            ToastUtil.showToast(activity, activity.getResources().getString(R.string.label_limit));
        }
    }


    /**
     * Appends a blank window and makes it current. Its slot stays null until newWindow or loadUrl
     * creates a page.
     */
    public void addWindow(String url) {
        // At ten windows only a toast is shown and nothing else changes.
        if (this.windowCount < 10) {
            searchInput.setText("");
            // The previous window's page is paused and hidden so it stops work while in the
            // background; its fragment stays attached to the manager.
            if (currentIndex > 0 && webFragments.size() > currentIndex - 1 && webFragments.get(currentIndex - 1) != null && webFragments.get(currentIndex - 1).webView != null) {
                webFragments.get(currentIndex - 1).webView.onPause();
                webFragments.get(currentIndex - 1).webView.setVisibility(View.GONE);
            }
            newWindowPending = true;
            windowCount++;
            currentIndex++;
            labels.add(new LabelBean("", ""));
            labelAdapter.selectedPosition = labels.size() - 1;
            labelAdapter.notifyDataSetChanged();
            menuButton.setText(windowCount + "");
            onAddVideo();

            Log.e(TAG, "addWebFrament: " + currentIndex);
        } else {
            ToastUtil.showToast(activity, activity.getResources().getString(R.string.label_limit));
        }
    }

    /**
     * Removes the current window: its label goes, its slot is removed with a null appended at
     * index 9 to keep ten slots, and currentIndex steps back when it now points past the last
     * label. For example, with labels A, B, C and currentIndex 3, removing C leaves two labels; 3
     * equals 2 + 1, so currentIndex becomes 2.
     */
    public void onBookmarksEmpty() {
        Log.e(TAG, "removeEmptyWindow: " + currentIndex);
        if (windowCount == 1) {  //remove empty window is the same as clear all windows
            clearWindows(false);
            return;
        }
        windowCount--;
        if (labels.size() > 0) {
            labels.remove(currentIndex - 1);
        }
        if (webFragments.size() > currentIndex - 1) {
            webFragments.remove(currentIndex - 1);
            webFragments.add(9, null);
        }
        if (currentIndex == labels.size() + 1 && currentIndex != 1) {
            currentIndex--;
        }
        Log.e(TAG, "removeEmptyWindow: " + currentIndex);
        // If the window that is now current is blank, the home content is shown for it.
        if (webFragments.size() > currentIndex - 1 && webFragments.get(currentIndex - 1) == null) {
            onAddVideo();
        }
        labelAdapter.selectedPosition = currentIndex - 1;
        labelAdapter.notifyDataSetChanged();
        menuButton.setText(windowCount + "");

    }


    /**
     * Creates a web fragment for the current window and loads the url in it.
     *
     * @param url
     */
    public void newWindow(String url) {
        hideEmptyView();
        // The window stops counting as pending once a page fragment exists for it.
        newWindowPending = false;
        WebViewFragment fragment = WebViewFragment.newInstance(url, "");
        Log.e(TAG, "newWindow: " + currentIndex);
        // The slot is replaced, not inserted, so the list keeps its ten entries; the page listener
        // set here routes progress, address and title changes back to this fragment.
        if (webFragments.size() > currentIndex - 1) {
            webFragments.set(currentIndex - 1, fragment);
            fragment.setPageListener(this);
        }
        if (fragmentManager != null && currentIndex > 0) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Tagged and back-stacked by slot index.
            transaction.add(R.id.web_window, fragment, WebViewFragment.class.getName() + (currentIndex - 1));
            transaction.addToBackStack(WebViewFragment.class.getName() + (currentIndex - 1));
            // commitAllowingStateLoss lets the add go through even after state has been saved, at
            // the price that the change is lost if the fragment is then restored from that state.
            transaction.commitAllowingStateLoss();
        }
        // The home content is hidden and the window's label shows the url until the page reports
        // its title through onTitleChanged.
        onStopDownload();
        if (labels.size() > currentIndex - 1) {
            labels.get(currentIndex - 1).setTitle(url);
        }
        // The panel tabs and their container are hidden so the page is what shows; the bookmark
        // panel is added or shown inside the hidden container.
        tabLayout.setVisibility(View.GONE);

        if (tabFragments.get(1) != null) {
            addOrShowFragment(tabFragments.get(1));
        }
        webContainer.setVisibility(View.GONE);
        labelAdapter.notifyDataSetChanged();
    }

    /**
     * Turns the current window back into a blank home window: its page fragment is removed, its
     * slot set to null and its label blanked, while the window stays in the list. The slot must
     * hold a fragment, since it is passed to remove directly.
     */
    public void onGoBack() {
        searchInput.setText("");
        Log.e(TAG, "deleteWindow: " + currentIndex);
        newWindowPending = true;
        // The current window's page is removed; the commit is asynchronous, so it goes after this
        // method returns.
        fragmentManager.beginTransaction().remove(webFragments.get(currentIndex - 1)).commitAllowingStateLoss();
        // With only one window open, the page fragment's onDestroy is also called directly.
        if (labels.size() == 1) {
            webFragments.get(0).onDestroy();
        }
        webFragments.set(currentIndex - 1, null);
        if (currentIndex == 1 && webFragments.get(0) == null) {
            Log.e(TAG, "deleteWindow: ");
            if (labels.size() > 0) {
                labels.set(0, new LabelBean("", ""));
            }
        } else {
            if (labels.size() > 0) {
                labels.set(currentIndex - 1, new LabelBean("", ""));
            }
        }
        labelAdapter.selectedPosition = currentIndex - 1;
        labelAdapter.notifyDataSetChanged();

    }

    /**
     * Resets to one blank window: the current window is first emptied (call true) or removed (call
     * false), then the counters and labels are cleared, the progress bar and left drawer closed,
     * and addWindow starts again with currentIndex going from 0 to 1.
     */
    private void clearWindows(boolean call) {
        if (call) {
            onGoBack();
        } else {
            onBookmarksEmpty();
        }
        currentIndex = 0;
        windowCount = 0;
        labels.clear();
        labelAdapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
        drawerLayout.closeDrawer(leftDrawer);
        addWindow("");
    }


    /**
     * Closes the window at the given list position. When that window is the only one, is current
     * and its page has no back history, everything is reset through clearWindows(true) instead.
     */
    public void updateBadgeCount(int position) {
        if (currentIndex == 1 && labels.size() == 1 && webFragments.size() > currentIndex - 1 && webFragments.get(currentIndex - 1) != null && onEditFinished() != null && !webFragments.get(currentIndex - 1).webView.canGoBack()) {
            clearWindows(true);
            return;
        }
        // Steps back before removal when the last window is current, so the index stays in range
        // afterwards, or when a window before the current one closes, so it keeps its page.
        if ((currentIndex == labels.size() || position < currentIndex - 1) && currentIndex != 1) {
            // For example, with four windows and current 2, closing position 0 gives 0 < 1, so
            // currentIndex becomes 1 and the old second window, now at index 0, stays current;
            // with current 4, closing position 3 makes it 3.
            currentIndex--;
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        int index = position;
        // The page fragment, if any, is removed in the same transaction that later shows the new
        // current page, so both changes commit together.
        if (webFragments.size() > index) {
            WebViewFragment fragment = webFragments.get(index);
            if (fragment != null) {
                ft.remove(fragment);
            }
        }

        // Removing the slot and appending a null at index 9 keeps the list at ten entries, just as
        // in onBookmarksEmpty.
        if (webFragments.size() > position) {
            webFragments.remove(position);
            webFragments.add(9, null);
        }
        if (labels.size() > position) {
            labels.remove(position);
            labelAdapter.notifyDataSetChanged();
        }
        onAddVideo();

        Log.e(TAG, "removeWebFragment: " + currentIndex);

        // If the window that is now current has an attached page with a WebView, that page is
        // shown and the home content hidden.
        if (webFragments.size() > currentIndex - 1) {
            WebViewFragment lastFragment = webFragments.get(currentIndex - 1);
            if (lastFragment != null && lastFragment.isAdded()) {
                if (lastFragment.webView != null) {
                    Log.e(TAG, "removeWebFragment: show last");
                    ft.show(lastFragment);
                    lastFragment.webView.setVisibility(View.VISIBLE);
                    newWindowPending = false;
                    onStopDownload();
                }
            }
        }
        ft.commitAllowingStateLoss();
        // windowCount is taken from labels again rather than decremented, so the two stay equal
        // after any close.
        windowCount = labels.size();
        Log.e(TAG, "removeWebFragment: " + currentIndex);
        menuButton.setText(windowCount + "");
        labelAdapter.selectedPosition = currentIndex - 1;
        labelAdapter.notifyDataSetChanged();

        // Closing the last window leaves none, so the state is reset to one blank window.
        if (labels.size() == 0) {
            clearWindows(false);
            deleteSelected();
            return;
        }
        searchInput.setText("");
        // The label of the new current window decides what comes back: the bookmark or history
        // panel when the label holds that panel's title, otherwise the page.
        if (labels != null && labels.size() > currentIndex - 1 && labels.get(currentIndex - 1).getTitle().equals(getResources().getString(R.string.bookmarklist))) {
            showBookmarkTab();
        } else if (labels != null && labels.size() > currentIndex - 1 && labels.get(currentIndex - 1).getTitle().equals(getResources().getString(R.string.history))) {
            showHistoryTab();
        } else {
            if (currentIndex > 0 && webFragments.size() > currentIndex - 1 && webFragments.get(currentIndex - 1) != null && onEditFinished() != null && webFragments.get(currentIndex - 1).webView.canGoBack()) {
                onStopDownload();
            }
        }
        Log.e(TAG, "removeWebFragment: " + currentIndex + labels.size());
        // A window left with a blank label gets the home view through deleteSelected.
        if (currentIndex > 0 && labels.size() > currentIndex - 1 && labels.get(currentIndex - 1).getTitle().equals("")) {
            deleteSelected();
        }

    }


    /**
     * Switches to the window at the given list position, making it current as currentIndex =
     * position + 1. There are four cases, depending on whether the old and new slots hold a page;
     * the search field takes the new page's address or is cleared for a blank window, and the left
     * drawer closes at the end.
     */
    public void onBadgeChanged(int position) {
        int index = position;
        Fragment from = null;
        if (webFragments.size() > currentIndex - 1) {
            from = webFragments.get(currentIndex - 1);
        }
        Fragment to = null;
        if (webFragments.size() > index) {
            to = webFragments.get(index);
        }
        currentIndex = index + 1;
        // Blank to blank: there is nothing to hide or show, so only the search field and the
        // pending flag change.
        if (from == null && to == null) {
            searchInput.setText("");
            newWindowPending = true;
        } else if (from == null && to != null) {
            newWindowPending = false;
            Log.e(TAG, "switchWebFragment: 1");
            showFragment(to);
            if (((WebViewFragment) to).webView != null) {
                ((WebViewFragment) to).webView.setVisibility(View.VISIBLE);
                Log.e(TAG, "switchWebFragment: hide empty view");
                hideEmptyView();
                ((WebViewFragment) to).webView.onResume();
                if (((WebViewFragment) to).webView.getUrl() != null) {
                    searchInput.setText(((WebViewFragment) to).webView.getUrl());
                }
                searchInput.setSelection(searchInput.getText().toString().length());
            }
            onStopDownload();
        } else if (to == null && from != null) {
            Log.e(TAG, "switchWebFragment: 2");
            //from隐藏
            ((WebViewFragment) from).webView.onPause();
            hideFragment(from);
            onAddVideo();
            newWindowPending = true;
            searchInput.setText("");
            hideEmptyView();
            if (historyList.getChildCount() == 0) {
                refreshAdPosition();
            }
        } else {
            // Page to page: the new WebView is resumed, the old one paused and hidden, and the new
            // fragment shown if it is attached with a WebView, or added otherwise, all in one
            // transaction.
            newWindowPending = false;
            Log.e(TAG, "switchWebFragment: 3");
            if (((WebViewFragment) to).webView != null) {
                hideEmptyView();
                ((WebViewFragment) to).webView.onResume();
                if (((WebViewFragment) to).webView.getUrl() != null) {
                    searchInput.setText(((WebViewFragment) to).webView.getUrl());
                }
                searchInput.setSelection(searchInput.getText().toString().length());
            }

            FragmentTransaction transaction = fragmentManager.beginTransaction();

            if (((WebViewFragment) from) != null) {

                ((WebViewFragment) from).webView.onPause();
            }
            if (((WebViewFragment) from) != null && ((WebViewFragment) from).isAdded() && ((WebViewFragment) from) != to) {
                transaction.hide(((WebViewFragment) from));
            }
            if (to.isAdded() && ((WebViewFragment) to).webView != null) {
                Log.e(TAG, "switchWebFragment: 4");
                ((WebViewFragment) to).webView.setVisibility(View.VISIBLE);
                onStopDownload();
                transaction.show(to);
            } else {
                // The tag follows the same class-name-plus-slot pattern that newWindow uses.
                transaction.add(R.id.web_window, to, WebViewFragment.class.getName() + index);
            }
            transaction.commitAllowingStateLoss();
        }

        drawerLayout.closeDrawer(leftDrawer);
    }

    /**
     * @param url Load the url in a new webpage
     */
    public void loadInNewTab(String url) {
        // addWindow makes a blank current window first, so loadUrl finds a null slot and creates a
        // page there. At the ten-window limit addWindow only shows a toast, and the url loads into
        // the current window instead.
        Log.e(TAG, "loadInNewTab: ");
        addWindow("about:blank");
        loadUrl(url);
        onStopDownload();
        webContainer.setVisibility(View.GONE);
    }

    /**
     * Loads a url into the current window: a blank window gets a new page fragment through
     * newWindow, while an existing page loads it in place, closing any open panel first, and its
     * label shows the url until a title arrives. The text is passed on as given, with no scheme or
     * search handling here.
     */
    public void loadUrl(final String url) {
        hideEmptyView();
        // currentIndex 0 is raised to 1 so there is always a slot to load into.
        if (currentIndex < 1) {
            currentIndex = 1;
        }
        if (webFragments.size() > currentIndex - 1 && webFragments.get(currentIndex - 1) == null) {
            newWindow(url);
        } else {
            Log.e(TAG, "loadweb: " + url);
            if (webFragments.size() > currentIndex - 1 && webFragments.get(currentIndex - 1) != null && onEditFinished() != null) {
                if (tabLayout != null && tabLayout.getVisibility() == View.VISIBLE) {
                    deleteSelected();
                }
                webFragments.get(currentIndex - 1).webView.loadUrl(url);
                if (labels.size() > currentIndex - 1) {
                    labels.get(currentIndex - 1).setTitle(url);
                    labelAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Load the url in the exist webpage
     */
    public void submitUrl(String url) {
        // Goes through loadUrl, so a blank window still gets a new page.
        loadUrl(url);
    }


    /**
     * Logs an event carrying the address, then saves the bookmark asynchronously; an empty result
     * string from the service counts as success and any other string as failure.
     */
    private void addBookmark(Bookmark b) {
        Map map = new HashMap<String, String>();
        map.put("bookmark_address", b.getLink());
        EventCollector.logEvent(getActivity(), "homePage_menu_addBookmark_click", map);
        BookmarkService.addBookmark(activity, b).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String flag) throws Exception {
                ToastUtil.showToast(activity, "".equals(flag) ? activity.getResources().getString(R.string.collection_success) : activity.getResources().getString(R.string.collection_fail));
            }
        });
    }

    /**
     * Runs the right-menu action at the given position, in the order set by initRightMenu, then
     * closes both drawers and the keyboard. It returns true in every case.
     */
    public boolean onRightMenuItemSelected(int position) {

        switch (position) {
            // New window: after addWindow, deleteSelected hides any open panel so the new window
            // shows its home view.
            case 0:
                addWindow("about:blank");
                deleteSelected();
                break;
            // Bookmarks the current page unless its address is already saved; a blank window or a
            // page without an address adds nothing.
            case 1:
                if (currentIndex > 0 && webFragments.size() > currentIndex - 1 && webFragments.get(currentIndex - 1) != null && onEditFinished() != null) {
                    if (webFragments.get(currentIndex - 1).webView.getUrl() != null && BookmarkService.containsLink(webFragments.get(currentIndex - 1).webView.getUrl())) {
                        ToastUtil.showToast(activity, activity.getResources().getString(R.string.bookmark_already_exit));
                        break;
                    } else if (webFragments.size() > currentIndex - 1 && onEditFinished() != null && webFragments.get(currentIndex - 1).webView.getUrl() != null) {
                        addBookmark(new Bookmark(-1, 0, webFragments.get(currentIndex - 1).webView.getTitle(), webFragments.get(currentIndex - 1).webView.getUrl()));
                        break;
                    }
                }
                break;
            // Copy and share both need a current page with an address; otherwise nothing happens.
            case 2:
                if (webFragments.size() > currentIndex - 1 && webFragments.get(currentIndex - 1) != null && onEditFinished() != null && webFragments.get(currentIndex - 1).webView.getUrl() != null) {
                    AppUtil.copyLink(activity, webFragments.get(currentIndex - 1).webView.getUrl());
                }
                break;
            case 3:
                if (webFragments.size() > currentIndex - 1 && webFragments.get(currentIndex - 1) != null && onEditFinished() != null && webFragments.get(currentIndex - 1).webView.getUrl() != null) {
                    AppUtil.shareLink(activity, webFragments.get(currentIndex - 1).webView.getUrl());
                }
                break;
            // Opens the history panel over the current window: the panel container shows, the page
            // is hidden and paused, and the label becomes the history title so that reselecting
            // this window reopens the panel.
            case 4:
                tabLayout.getTabAt(0).select();
                webContainer.setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.VISIBLE);
                onStopDownload();

                // The placeholder follows whether any history exists, then the history panel
                // places its own ad.
                HistoryService.loadHistory(activity).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<History>>() {
                    @Override
                    public void accept(List<History> data) throws Exception {
                        if (data.size() == 0) {
                            refreshAdPosition();
                        } else {
                            hideEmptyView();
                        }
                        ((HistoricalRecordFragment) tabFragments.get(0)).refreshAdPosition();
                    }
                });
                addOrShowFragment(tabFragments.get(0));

                if (webFragments.size() > currentIndex - 1 && webFragments.get(currentIndex - 1) != null && onEditFinished() != null) {
                    webFragments.get(currentIndex - 1).webView.setVisibility(View.GONE);
                    webFragments.get(currentIndex - 1).webView.onPause();
                }

                labels.set(currentIndex - 1, new LabelBean(activity.getResources().getString(R.string.history), ""));
                labelAdapter.notifyDataSetChanged();
                break;
            // Same as the history case, for the bookmark panel, with the bookmark load done by
            // showDownloadAd.
            case 5:
                tabLayout.getTabAt(1).select();
                webContainer.setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.VISIBLE);
                onStopDownload();
                showDownloadAd();
                addOrShowFragment(tabFragments.get(1));
                if (webFragments.size() > currentIndex - 1 && webFragments.get(currentIndex - 1) != null && onEditFinished() != null) {
                    webFragments.get(currentIndex - 1).webView.setVisibility(View.GONE);
                    webFragments.get(currentIndex - 1).webView.onPause();
                }
                labels.set(currentIndex - 1, new LabelBean(activity.getResources().getString(R.string.bookmarklist), ""));
                labelAdapter.notifyDataSetChanged();
                break;
            // Flips desktop mode, applies it to the current page if there is one, saves it and
            // redraws the menu so its check updates.
            case 6:
                Log.e(TAG, "onRightMenuItemSelected: Pc");
                pcWebMode = !pcWebMode;
                if (webFragments.size() > currentIndex - 1 && webFragments.get(currentIndex - 1) != null && onEditFinished() != null) {
                    webFragments.get(currentIndex - 1).webView.setPCWeb(pcWebMode);
                }
                AppUtil.savePcWebMode(pcWebMode, activity);
                rightMenuAdapter.setCheckedPc(pcWebMode);
                rightMenuAdapter.notifyDataSetInvalidated();
                break;
            // The current list position goes along as lastselectindex, the same key onViewCreated
            // reads through PrefsHelper after a language change.
            case 7:
                Intent intent = new Intent(getActivity(), SeetingActivity.class);
                intent.putExtra("lastselectindex", currentIndex - 1);
                startActivity(intent);
                break;
            // Opening help also counts as seeing the first-run hint: firstInit is cleared and the
            // floating hint hidden.
            case 8:
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("firstInit", false);
                edit.commit();
                if (downloadFloat != null && downloadFloat.getVisibility() == View.VISIBLE) {
                    downloadFloat.setVisibility(View.GONE);
                }
                Intent helpIntent = new Intent(getActivity(), HelpActivity.class);
                startActivity(helpIntent);
                break;
        }
        drawerLayout.closeDrawer(leftDrawer);
        drawerLayout.closeDrawer(rightDrawer);
        hideKeyboard(activity, rightDrawer);

        return true;
    }

    /**
     * Clears the view's focus, then asks the input method manager to hide the keyboard for the
     * view's window; the view only supplies the window token, and a missing manager is skipped.
     */
    public static void hideKeyboard(Context context, View view) {
        view.clearFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Returns the current window's WebView, or null when there is no current window, its slot is
     * blank, or the page has not created its WebView yet. Many callers treat a non-null result as
     * meaning the current window shows a page.
     */
    public CustomWebView onEditFinished() {
        Log.e(TAG, "currentWebFrameIndex: " + currentIndex);
        Log.e(TAG, "tabIndex: " + windowCount);
        if (currentIndex > 0 && webFragments.size() > currentIndex - 1 && webFragments.get(currentIndex - 1) != null) {
            return webFragments.get(currentIndex - 1).webView;
        }
        return null;
    }


    /**
     * Leaves the history and bookmark panels and returns the current window to what it holds. A
     * page is made visible and resumed and its label gets the page title back when it has one; a
     * blank window gets the home content and, with an empty history list, the placeholder or
     * banner.
     */
    public void deleteSelected() {
        tabLayout.setVisibility(View.GONE);
        webContainer.setVisibility(View.GONE);

        if (webFragments.size() >= currentIndex && currentIndex != 0 && webFragments.size() > currentIndex - 1 && webFragments.get(currentIndex - 1) != null && onEditFinished() != null) {
            webFragments.get(currentIndex - 1).webView.setVisibility(View.VISIBLE);
            webFragments.get(currentIndex - 1).webView.onResume();
        }
        if (webFragments.size() > currentIndex - 1 && webFragments.get(currentIndex - 1) != null && onEditFinished() != null && !TextUtils.isEmpty(webFragments.get(currentIndex - 1).webView.getTitle())) {
            labels.set(currentIndex - 1, new LabelBean(webFragments.get(currentIndex - 1).webView.getTitle(), ""));
        }
        labelAdapter.notifyDataSetChanged();

        // Each attached panel is hidden in its own transaction.
        for (int i = 0; i < attachedFragments.size(); i++) {
            hideFragment(attachedFragments.get(i));
        }
        if (onEditFinished() == null) {
            onAddVideo();
        }
        // When historyAdapter is still null the placeholder is hidden rather than shown.
        if (onEditFinished() == null && historyAdapter != null && historyAdapter.getItemCount() == 0) {
            refreshAdPosition();
            Log.e(TAG, "closeHistoryAndBookmark: VISIBLE");
        } else {
            hideEmptyView();
        }

    }


    /**
     * Hide, show and add all go through the child fragment manager, the same one held in
     * fragmentManager, for panels and pages alike.
     */
    private void hideFragment(Fragment hidden) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.hide(hidden);
        transaction.commitAllowingStateLoss();
    }

    public void showFragment(Fragment show) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.show(show);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Records the panel right away, before the asynchronous commit runs, so a call that follows
     * sees it as attached.
     */
    private void addFragment(Fragment add) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.replace, add);
        attachedFragments.add(add);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Adds a panel the first time and only shows it afterwards; the check uses attachedFragments
     * rather than isAdded, which stays false until the asynchronous commit has run.
     */
    private void addOrShowFragment(Fragment add) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (!attachedFragments.contains(add)) {
            transaction.add(R.id.replace, add);
            attachedFragments.add(add);
        } else {
            Log.i(TAG, "show: ");
            transaction.show(add);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Reapplies the AutoSize density after a configuration change, as onCreateView does.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e(TAG, "onConfigurationChanged: ");
        AutoSize.autoConvertDensity(getActivity(), 640.0F, false);

        int orientation = newConfig.orientation;
    }

    /**
     * Takes the child fragment manager and the host. The host must implement
     * OnFragmentInteractionListener or attach fails with a RuntimeException, and it is then cast
     * to MainActivity, so any other host type fails with a ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        fragmentManager = getChildFragmentManager();
        if (context instanceof OnFragmentInteractionListener) {
            activityListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        activity = (MainActivity) context;
    }

    /**
     * Drops the host references so later asynchronous callbacks see null, and destroys the banner;
     * initAds creates a new one when the view is built again.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        Log.e(TAG, "onDetach: ");
        activityListener = null;
        activity = null;
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }
    }

    /**
     * Handles the left-drawer buttons, the refresh button and the six site shortcuts; the left
     * drawer ends up closed on every path.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back has three paths: with a panel up it only closes the panel; in a blank window it
            // closes the window, or resets the only window to home; in a page it goes back in
            // history, or, with no history, blanks the last window or swaps a middle window for a
            // blank one.
            case R.id.iv_nav_back:
                if (tabLayout.isShown()) {
                    deleteSelected();
                    drawerLayout.closeDrawer(leftDrawer);
                    return;
                }
                if ((webFragments.size() > (currentIndex - 1) && (webFragments.get(currentIndex - 1) != null))) {
                    onStopDownload();
                }
                if (newWindowPending) {
                    // The only window cannot be removed, so it is taken back to its home view
                    // instead.
                    if (currentIndex == 1 && windowCount == 1) {
                        Log.e(TAG, "onClick: finish");
                        progressBar.setVisibility(View.GONE);
                        deleteSelected();
                        if ((webFragments.size() > (currentIndex - 1)) && (webFragments.get(currentIndex - 1) != null)) {
                            onGoBack();
                        }
                        onAddVideo();
                        break;
                    }

                    // Removes the blank current window; the window that becomes current is then
                    // shown if it holds a page.
                    onBookmarksEmpty();

                    if (webFragments.size() > currentIndex - 1 && currentIndex == labels.size() && (webFragments.get(currentIndex - 1) != null)) {
                        onStopDownload();
                    }
                    Log.e(TAG, "onClick: " + currentIndex);
                    if ((webFragments.size() > (currentIndex - 1)) && (webFragments.get(currentIndex - 1) != null) && (webFragments.get(currentIndex - 1).webView != null)) {
                        Log.e(TAG, "onClick:null != webfragmentList.get(currentWebFrameIndex - 1)  ");
                        webFragments.get(currentIndex - 1).webView.setVisibility(View.VISIBLE);
                        showFragment(webFragments.get(currentIndex - 1));
                        newWindowPending = false;
                    }
                } else {
                    if (onEditFinished() != null) {
                        if (onEditFinished().canGoBack()) {
                            Log.e(TAG, "onClick: goBack");
                            onEditFinished().goBack();
                            break;
                        } else {
                            // No back history: the last window is blanked in place, while a middle
                            // window is closed and a blank window inserted at its position, so the
                            // positions of the others stay the same.
                            if (currentIndex == windowCount) {
                                Log.e(TAG, "onClick:deleteWindow ");
                                onGoBack();
                                if ((webFragments.size() > (currentIndex - 1)) && (webFragments.get(currentIndex - 1) != null)) {
                                    newWindowPending = false;
                                }
                            } else {
                                Log.e(TAG, "onClick://当前中间标签第一页 ");
                                updateBadgeCount(currentIndex - 1);
                                insertWindow(currentIndex - 1, "");
                                newWindowPending = true;
                                if (currentIndex == labels.size() && (webFragments.size() > (currentIndex - 1)) && (webFragments.get(currentIndex - 1) != null) && onEditFinished() != null) {
                                    webFragments.get(currentIndex - 1).webView.setVisibility(View.GONE);
                                } else if ((webFragments.get(currentIndex) != null) && onEditFinished() != null) {
                                    webFragments.get(currentIndex).webView.setVisibility(View.GONE);
                                }
                            }
                        }
                        onAddVideo();
                    }
                }
                break;
            // Forward closes any panel first, then moves forward only when the page has forward
            // history.
            case R.id.iv_nav_next:
                deleteSelected();
                if ((webFragments.size() > (currentIndex - 1)) && (webFragments.get(currentIndex - 1) != null)) {
                    onStopDownload();
                }
                if (onEditFinished() != null && onEditFinished().canGoForward()) {
                    onEditFinished().goForward();
                }
                break;
            // Home blanks the current window: a page is removed through onGoBack, while an already
            // blank window only has its label cleared; the home content is shown either way.
            case R.id.iv_nav_home:
                deleteSelected();
                if ((webFragments.size() > (currentIndex - 1)) && (webFragments.get(currentIndex - 1) != null)) {
                    onGoBack();
                } else {
                    if (labels.size() > currentIndex - 1) {
                        labels.set(currentIndex - 1, new LabelBean("", ""));
                        labelAdapter.notifyDataSetChanged();
                    }
                }
                onAddVideo();
                break;
            // Any open panel is closed before the new blank window is added.
            case R.id.iv_add_tab:
                deleteSelected();
                addWindow("about:blank");
                break;
            // Does nothing while a panel is showing. Otherwise it closes the page's download list,
            // then either opens the typed text as a new page in a blank window or reloads the
            // current page.
            case R.id.rl_refresh:
                if (tabLayout.isShown()) {
                    break;
                }
                // Collapses the page's download list, clears its all-selected state and shows its
                // download button again.
                if (currentIndex > 0 && webFragments != null && webFragments.size() > currentIndex - 1 && webFragments.get(currentIndex - 1) != null && webFragments.get(currentIndex - 1).downloadListLayout != null) {
                    webFragments.get(currentIndex - 1).downloadListLayout.setVisibility(View.GONE);
                    webFragments.get(currentIndex - 1).allSelected = false;
                    webFragments.get(currentIndex - 1).downloadButton.setVisibility(View.VISIBLE);
                }
                if (webContainer.getVisibility() == View.VISIBLE) {
                    deleteSelected();
                }

                if (bookmarkLayout.getVisibility() == View.VISIBLE && ((webFragments.size() > (currentIndex - 1)) && (webFragments.get(currentIndex - 1) != null)))
                    onStopDownload();
                if (webFragments.size() > currentIndex - 1 && webFragments.get(currentIndex - 1) == null && !TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                    newWindow(searchInput.getText().toString().trim());
                    break;
                } else if (webFragments.size() > currentIndex - 1 && webFragments.get(currentIndex - 1) != null && onEditFinished() != null) {
                    webFragments.get(currentIndex - 1).webView.reload();
                    break;
                }
                break;
            // Each shortcut logs which site was tapped and opens that site in the current window's
            // slot through newWindow.
            case R.id.fb_shortcut:
                Map map2 = new HashMap<String, String>();
                map2.put("hotkey_type", "Facebook");
                EventCollector.logEvent(getActivity(), "homePage_hotkey_button_click", map2);
                newWindow("https://m.facebook.com");
                break;

            case R.id.vimeo_shortcut:
                Map map3 = new HashMap<String, String>();
                map3.put("hotkey_type", "Vimeo");
                EventCollector.logEvent(getActivity(), "homePage_hotkey_button_click", map3);
                newWindow("https://vimeo.com");
                break;
            case R.id.dmotion_shortcut:
                Map map4 = new HashMap<String, String>();
                map4.put("hotkey_type", "Dailymotion");
                EventCollector.logEvent(getActivity(), "homePage_hotkey_button_click", map4);
                newWindow("https://www.dailymotion.com");
                break;
            case R.id.ins_shortcut:
                Map map5 = new HashMap<String, String>();
                map5.put("hotkey_type", "Instagram");
                EventCollector.logEvent(getActivity(), "homePage_hotkey_button_click", map5);
                newWindow("https://www.instagram.com");
                break;
            case R.id.liveleak_shortcut:
                Map map6 = new HashMap<String, String>();
                map6.put("hotkey_type", "Liveleak");
                EventCollector.logEvent(getActivity(), "homePage_hotkey_button_click", map6);
                newWindow("https://www.liveleak.com");
                break;
            case R.id.tubidy_shortcut:
                Map map7 = new HashMap<String, String>();
                map7.put("hotkey_type", "Tubidy");
                EventCollector.logEvent(getActivity(), "homePage_hotkey_button_click", map7);
                newWindow("https://tubidy.mobi/");
                break;
        }
        drawerLayout.closeDrawer(leftDrawer);
    }


    /**
     * Puts the bookmark panel over the current window without relabeling it; callers use it when
     * the label already holds the bookmark title. Only the placeholder image follows the bookmark
     * count here, while the hint text is left as it was.
     */
    public void showBookmarkTab() {
        Log.e(TAG, "showBookmarkTab: ");
        tabLayout.getTabAt(1).select();
        webContainer.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
        onStopDownload();

        BookmarkService.loadBookmarks(activity).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<Bookmark>>() {
            @Override
            public void accept(ArrayList<Bookmark> data) throws Exception {
                if (data.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                ((BookmarkFragment) tabFragments.get(1)).refreshAdPosition();
            }
        });
        addOrShowFragment(tabFragments.get(1));
        // The page, if any, is hidden and paused, while its fragment stays attached.
        if (webFragments.size() > currentIndex - 1 && webFragments.get(currentIndex - 1) != null) {
            webFragments.get(currentIndex - 1).webView.setVisibility(View.GONE);
            webFragments.get(currentIndex - 1).webView.onPause();
        }
    }

    /**
     * Same as showBookmarkTab, for the history tab and the history panel.
     */
    public void showHistoryTab() {
        Log.e(TAG, "showHistoryTab: ");
        tabLayout.getTabAt(0).select();
        webContainer.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
        onStopDownload();
        HistoryService.loadHistory(activity).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<History>>() {
            @Override
            public void accept(List<History> data) throws Exception {
                if (data.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                ((HistoricalRecordFragment) tabFragments.get(0)).refreshAdPosition();

            }
        });
        addOrShowFragment(tabFragments.get(0));
        if (webFragments.size() > currentIndex - 1 && webFragments.get(currentIndex - 1) != null) {
            webFragments.get(currentIndex - 1).webView.setVisibility(View.GONE);
            webFragments.get(currentIndex - 1).webView.onPause();
        }
    }

    /**
     * Routes taps from both drawer lists. A window-list tap switches windows, then reopens the
     * panel that the label names or returns to the page or home view; a right-menu tap runs that
     * action. Any Throwable is caught and printed, so an exception here does not end the app.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            switch (parent.getId()) {
                case R.id.tab_listview:
                    onBadgeChanged(position);

                    if (labels != null && labels.size() > position && labels.get(position).getTitle().equals(activity.getResources().getString(R.string.bookmarklist))) {
                        Log.e(TAG, "onItemClick: bookmark");
                        showBookmarkTab();
                    } else {
                        if (labels != null && labels.size() > position && labels.get(position).getTitle().equals(activity.getResources().getString(R.string.history))) {
                            Log.e(TAG, "onItemClick: history");
                            showHistoryTab();
                        } else {
                            Log.e(TAG, "onItemClick: " + currentIndex);
                            deleteSelected();
                        }
                    }

                    if (labelAdapter != null) {
                        labelAdapter.selectedPosition = position;
                        labelAdapter.notifyDataSetChanged();
                    }
                    break;
                case R.id.rightMenu_listview:
                    onRightMenuItemSelected(position);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * A close tap in the window list closes that window through updateBadgeCount.
     */
    @Override
    public void onClose(int position) {
        updateBadgeCount(position);
    }

    // Progressbar的监听了，在主界面中
    @Override
    public void onProgressChanged(int newProgress) {
        // At 100 the bar hides; any other value shows it again if hidden and sets the progress, so
        // each new load brings it back.
        if (newProgress == 100) {
            progressBar.setVisibility(View.GONE);
        } else {
            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(newProgress);
        }
    }

    /**
     * Copies the page address into the search field with the cursor at the end; the field's text
     * watcher skips it unless the field has focus.
     */
    @Override
    public void onUrlChanged(String url) {
        searchInput.setText(url);
        searchInput.setSelection(searchInput.getText().toString().length());
    }

    /**
     * Renames the current window's label to the title; nothing happens while the current window is
     * blank.
     */
    @Override
    public void onTitleChanged(String title) {
        //显示网页的标题
        if (onEditFinished() != null) {
            if (labels != null && labels.size() > currentIndex - 1) {
                labels.get(currentIndex - 1).setTitle(title);
                labelAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Hides the title bar and its text while a page is fullscreen and shows both again afterwards.
     */
    @Override
    public void onFullscreenChanged(boolean isFullscreen) {
        if (isFullscreen) {
            titleBar.setVisibility(View.GONE);
            titleBarText.setVisibility(View.GONE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
            titleBarText.setVisibility(View.VISIBLE);
        }
    }

}
