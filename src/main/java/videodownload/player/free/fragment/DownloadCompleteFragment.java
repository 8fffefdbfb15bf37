/*
 * Shows the finished downloads from CompletedVideos in a ListView, lets the user enter an edit
 * mode to select entries and delete their files, and places a banner ad either inside the list
 * through the adapter or in a separate container when the list is empty. The list is reloaded from
 * storage in onViewCreated, onResume, onRefresh and after deletion. Each reload copies the checked
 * entries first and re-applies the check marks to equal entries in the new list. The videos list,
 * adapter, editMode and bannerAd are shared by all these paths, and dispatchMessage reacts to one
 * message code by moving the current ad view into the adapter or the empty-state container.
 */
package videodownload.player.free.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelor.ad.bannerad.AdView;
import com.cydelor.common.eventcollector.EventCollector;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.AutoSize;

import videodownload.player.free.MyApp;
import videodownload.player.free.R;
import videodownload.player.free.ad.banner.BannerAd;
import videodownload.player.free.adapter.CompletedVideosAdapter;
import videodownload.player.free.download.storage.FileHelper;
import videodownload.player.free.entity.CompletedVideos;
import videodownload.player.free.entity.VideoEntity;
import videodownload.player.free.util.ScreenUtil;
import videodownload.player.free.util.ToastUtil;
import videodownload.player.free.view.ScalingImageView;

/**
 * The host activity must implement OnFragmentInteractionListener; onAttach stores it as the
 * context used for dialogs, toasts, the adapter and CompletedVideos.
 */
public class DownloadCompleteFragment extends BaseFragment implements View.OnClickListener {
    private String param1;
    /**
     * Stores the two strings in the arguments Bundle under "param1" and "param2", so they survive
     * the fragment being recreated and are read back in onCreate.
     */
    public static DownloadCompleteFragment newInstance(String param1, String param2) {

        DownloadCompleteFragment fragment = new DownloadCompleteFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    private String param2;
    private String TAG = "DownloadCompleteFragment";
    ListView listView;
    CompletedVideos completedVideos;
    /**
     * Created in onViewCreated and null before that; the click and reload methods that use it
     * assume the view already exists.
     */
    public CompletedVideosAdapter adapter;
    private View rootView;

    private Context context;
    /**
     * True from entering edit mode through the edit button until onAddVideo or deleteSelected
     * leaves it; it decides what the edit button does on the next press.
     */
    public boolean editMode = false;
    ImageView editButton;
    ImageView selectAllButton;
    ImageView backButton;
    /**
     * Toggled by each press of the select-all button and passed to adapter.selectAll.
     */
    public boolean allSelected;
    private TextView titleText;
    private ScalingImageView emptyView;
    private TextView emptyHint;
    private RelativeLayout contentBackground;
    private BannerAd bannerAd;

    /**
     * Reads the two arguments written by newInstance; without arguments both stay null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
            Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: ");
        // The false flag makes AutoSize scale the density so the screen height maps to 640 design
        // units; onConfigurationChanged repeats this after a configuration change.
        AutoSize.autoConvertDensity(getActivity(), 640f, false);
        rootView = layoutInflater.inflate(R.layout.fragment_download_complete, viewGroup, false);
        // context is already set here because onAttach runs before onCreateView.
        completedVideos = new CompletedVideos(context);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleText = rootView.findViewById(R.id.tv_title);
        editButton = rootView.findViewById(R.id.iv_edit);
        selectAllButton = rootView.findViewById(R.id.iv_selectall);
        backButton = rootView.findViewById(R.id.edit_back);
        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        listView = rootView.findViewById(R.id.downloadsList);
        emptyView = rootView.findViewById(R.id.empty_view);
        emptyHint = rootView.findViewById(R.id.empty_hint);
        emptyHint.setText(context.getResources().getString(R.string.str_no_history));
        contentBackground = rootView.findViewById(R.id.complete_bg);
        // The views must be looked up before this point, since onStopDownload writes to emptyView,
        // emptyHint and contentBackground. bannerAd is still null here because it is created only
        // at the end of this method, so an empty list always shows the placeholder at first.
        videos = completedVideos
                .getAllCompleteVideo(MyApp.getInstance());
        if (videos.size() == 0) {
            onStopDownload();
        }
        Log.e(TAG, "onViewCreated: " + videos.size());
        adapter = new CompletedVideosAdapter(context, videos, R.layout.item_downloadcomplete);
        // bannerAd is still null here, so the adapter starts without an ad view; dispatchMessage
        // can supply one later.
        adapter.setAdView(onHistoryEmpty());
        listView.setAdapter(adapter);
        // Reports the initial count to badgeListener if CompletedVideos has a pending badge, so
        // setBadgeListener must be called before the view is created whenever that flag can be
        // set.
        onEditFinished();
        adapter.setListener(this);
        View shadowView = rootView.findViewById(R.id.shadow_view);
        // On Lollipop and later the title bar gets a 3dp elevation shadow; older versions paint
        // the separate shadow view instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ScreenUtil.initMetrics(getActivity());
            rootView.findViewById(R.id.tab_title)
                    .setElevation(ScreenUtil.dpToPx(3.0f));
        } else {
            shadowView.setBackgroundResource(R.color.shadow);
        }
        // The banner is created only now, after the adapter and empty-state views exist, since its
        // handler messages end up updating both.
        onBookmarksEmpty();

    }

    /**
     * For code 36868: with an empty list the placeholder is hidden and the banner is attached to
     * its own container; otherwise the adapter receives the ad view, if loaded, and redraws. Other
     * codes are ignored.
     */
    @Override
    protected void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 36868:
                if(videos == null || videos.isEmpty()){
                    applyStatusBarStyle();
                    if (bannerAd != null) {
                        bannerAd.attachToContainer();
                    }
                } else {
                    if(adapter != null) {
                        adapter.setAdView(onHistoryEmpty());
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    /**
     * Returns the banner's view only once it has loaded, else null; every call site passes the
     * result straight to adapter.setAdView.
     */
    private AdView onHistoryEmpty(){
        if (bannerAd != null && bannerAd.isLoaded()) {
            return bannerAd.getAdView();
        }
        return null;
    }

    /**
     * Creates the BannerAd at most once; onDetach destroys it and sets it to null, so the next
     * onViewCreated builds a new one. Nothing happens while the fragment has no activity.
     */
    private void onBookmarksEmpty(){
        if (bannerAd == null && getActivity() != null) {
            bannerAd = new BannerAd(getActivity(), handler ,(RelativeLayout) rootView.findViewById(R.id.downloaded_top_banner_250));
        }
    }

    @Override
    public void onRefresh(){
        super.onRefresh();
        // Returns early until the views exist, since the reload below writes to the list and the
        // empty-state views.
        if (!isViewCreated || emptyView == null) {
            return;
        }
        Log.e(TAG, "notifyChange: ");
        EventCollector.logEvent(getActivity(),"completedPage_onresume");
        // Copied before clear() below, which empties the videos list in place and would otherwise
        // lose the selection.
        List<VideoEntity> oldVideos = checkedVideos();
        if (videos == null) {
            return;
        }
        videos.clear();
        adapter.setAdView(onHistoryEmpty());
        adapter.notifyDataSetChanged();
        if(completedVideos != null) {
            videos = completedVideos
                    .getAllCompleteVideo(MyApp.getInstance());
            adapter.notifyDataSetChanged();
        }
        // A non-empty reload restores selections: an entry is checked again only if an equal entry
        // was checked before, e.g. with A and B checked and A, C reloaded, A stays checked and C
        // is unchecked. An empty reload goes to onStopDownload to show the placeholder or the ad.
        if (videos == null || videos.size() != 0) {
            onEditFinished();
            for (int i = 0; i < videos.size(); i++) {
                if (oldVideos.contains(videos.get(i))) {
                    videos.get(i).setCheck(true);
                } else {
                    videos.get(i).setCheck(false);
                }
            }
            adapter.setData(videos);
            applyStatusBarStyle();
        } else {
            onStopDownload();
        }
        oldVideos.clear();
    }

    /**
     * Acts only when CompletedVideos reports a pending badge: it passes the current list size to
     * badgeListener and clears the flag, so each pending badge is reported once.
     */
    private void onEditFinished(){
        if (completedVideos != null && completedVideos.showBadge()) {
            badgeListener.onBadgeChanged(videos.size());
            completedVideos.setShowBadge(false);
        }
    }

    /**
     * Replaced by a fresh list from CompletedVideos on each reload rather than appended to.
     */
    private ArrayList<VideoEntity> videos;

    /**
     * A copy of the checked videos, taken before videos is cleared and reloaded, so that their
     * selection can be restored on the new entries.
     */
    private List<VideoEntity> checkedVideos() {
        List<VideoEntity> checked = new ArrayList<>();
        if (videos != null) {
            for (VideoEntity video : videos) if (video.isCheck()) checked.add(video);
        }
        return checked;
    }

    /**
     * Runs the same reload as onRefresh without its view guard, relying on onViewCreated having
     * created completedVideos and the adapter, which the fragment lifecycle runs first.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume: ");
        EventCollector.logEvent(getActivity(),"completedPage_onresume");
        List<VideoEntity> oldVideos = checkedVideos();
        if (videos != null) {
            videos.clear();
            adapter.setAdView(onHistoryEmpty());
            adapter.notifyDataSetChanged();
        }
        videos = completedVideos.getAllCompleteVideo(MyApp.getInstance());
        if (videos.size() == 0) {
            onStopDownload();
            // The empty list is still handed to the adapter so stale rows disappear.
            adapter.setData(videos);
        } else {
            onEditFinished();

            for (int i = 0; i < videos.size(); i++) {
                if (oldVideos.contains(videos.get(i))) {
                    videos.get(i).setCheck(true);
                } else {
                    videos.get(i).setCheck(false);
                }
            }
            adapter.setData(videos);
            applyStatusBarStyle();
        }
        oldVideos.clear();
    }

    private OnFragmentInteractionListener listener;

    public void onFragmentInteraction(Uri uri) {
        if (listener != null) {
            listener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e(TAG, "onConfigurationChanged: ");
        AutoSize.autoConvertDensity(getActivity(), 640f, false);
    }

    /**
     * Only hosts implementing OnFragmentInteractionListener are accepted; any other context
     * throws, and context is stored only in the accepted case.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if ((context instanceof OnFragmentInteractionListener)) {
            this.listener = (OnFragmentInteractionListener) context;
            this.context = context;
            return;
        }
        throw new RuntimeException(
                context.toString() + " must implement OnFragmentInteractionListener");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
        // Releases the banner when the fragment leaves its activity.
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden){
        super.onHiddenChanged(hidden);
        // When the fragment is shown again and the banner reports it can load, a new ad request
        // starts.
        if (!hidden && bannerAd != null && bannerAd.canLoad()) {
            bannerAd.loadAd();
        }
    }

    /**
     * Shows the delete confirmation dialog with a custom layout and a hidden title; confirming
     * dismisses it and runs deleteSelected, cancelling only dismisses.
     */
    public void refreshAdPosition(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(context)
                .inflate(R.layout.google_dialog, null);
        TextView agreeTextView = dialogView.findViewById(R.id.dialog_agree);
        TextView disagreeTextView = dialogView.findViewById(R.id.dialog_disagree);
        TextView dialog_title = dialogView.findViewById(R.id.dialog_title);
        TextView dialog_content =  dialogView.findViewById(R.id.dialog_content);
        dialog_title.setVisibility(View.GONE);
        dialog_content.setText(getResources().getString(R.string.delete_confirm));
        final AlertDialog dialog = builder.create();
        dialog.show();

        // The custom view is set on the window after show(), because showing an AlertDialog
        // installs its built-in layout, which would replace a view set earlier.
        dialog.getWindow().setContentView(dialogView);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(
                android.view.WindowManager.LayoutParams.MATCH_PARENT,
                android.view.WindowManager.LayoutParams.WRAP_CONTENT);

        agreeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteSelected();
            }
        });
        disagreeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_back:
                onAddVideo();
                break;
            case R.id.iv_edit:
                // In edit mode this button deletes: with rows present but none selected it only
                // warns, otherwise, including an empty adapter, it asks for confirmation. Outside
                // edit mode it enters edit mode unless the list is empty.
                if (editMode) {
                    if (adapter != null && adapter.getCount() > 0
                            && adapter.getSelectedFileNames().size() == 0) {
                        ToastUtil.showIncompleteToast(context,
                                context.getResources().getString(R.string.no_item_seltct));
                    } else {
                        refreshAdPosition();
                    }
                } else {
                    if (adapter != null && adapter.getCount() == 0) {
                        ToastUtil.showIncompleteToast(context,
                                context.getResources().getString(R.string.str_no_history));
                    } else {
                        // Entering edit mode swaps the icon to the delete drawable, shows
                        // select-all and the back arrow, and hides the title.
                        editMode = true;
                        editButton.setImageResource(R.drawable.delete);
                        selectAllButton.setVisibility(View.VISIBLE);
                        adapter.getSelectedFileNames().size();
                        backButton.setVisibility(View.VISIBLE);
                        titleText.setVisibility(View.GONE);
                        adapter.setAdView(onHistoryEmpty());
                        adapter.setEditMode(editMode);
                    }
                }
                break;
            case R.id.iv_selectall:
                // Each press flips allSelected, so the first press selects every row and the next
                // clears them.
                allSelected = !allSelected;
                adapter.selectAll(allSelected);
                adapter.setAdView(onHistoryEmpty());
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Deletes each selected file through FileHelper and removes its record only when deleteFile
     * returned true, so an entry whose file could not be deleted stays listed. Afterwards the list
     * is reloaded and the toolbar returns to normal through onAddVideo; with nothing selected no
     * file is touched and a toast is shown.
     */
    private void deleteSelected() {
        editMode = false;
        List<String> files = adapter.getSelectedFileNames();
        if (files.size() == 0){
            ToastUtil.showIncompleteToast(context, context.getResources().getString(R.string.str_no_history));
        } else {
            for (int i = 0; i < files.size(); i++) {
                boolean delete = FileHelper.deleteFile(context, files.get(i), true);
                if (delete) {
                    new CompletedVideos(context).deleteCompleteVideo(files.get(i));
                }
            }
            reloadVideos();
            onAddVideo();
        }
        selectAllButton.setVisibility(View.GONE);
        editButton.setImageResource(R.drawable.caidan_nor);
        adapter.setAdView(onHistoryEmpty());
        adapter.notifyDataSetChanged();
    }

    /**
     * Same reload and selection restore as onResume, but without the badge report.
     */
    private void reloadVideos() {
        List<VideoEntity> oldVideos = checkedVideos();
        if (videos != null) {
            videos.clear();
            adapter.setAdView(onHistoryEmpty());
            adapter.notifyDataSetChanged();
        }
        videos = completedVideos.getAllCompleteVideo(MyApp.getInstance());
        if (videos.size() == 0) {
            onStopDownload();
            adapter.setData(videos);
        } else {
            for (int i = 0; i < videos.size(); i++) {
                if (oldVideos.contains(videos.get(i))) {
                    videos.get(i).setCheck(true);
                } else {
                    videos.get(i).setCheck(false);
                }
            }
            adapter.setData(videos);
            applyStatusBarStyle();
        }
        oldVideos.clear();
    }


    /**
     * Hides the empty placeholder and switches to the gray window background; called whenever rows
     * or the ad fill the screen.
     */
    public void applyStatusBarStyle() {
        emptyView.setVisibility(View.GONE);
        emptyHint.setVisibility(View.GONE);
        contentBackground.setBackgroundResource(R.color.gray_window);
    }


    /**
     * With a loaded banner the ad takes the placeholder's place; otherwise the placeholder and
     * white background appear only if the list is empty. In both cases an existing banner is
     * attached to its container. videos must be non-null when this runs.
     */
    public void onStopDownload() {
        if (bannerAd != null && bannerAd.isLoaded()) {
            DownloadCompleteFragment.this.applyStatusBarStyle();
        } else {
            if (videos.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                emptyHint.setVisibility(View.VISIBLE);
                contentBackground.setBackgroundResource(R.color.white);
            }
        }
        if (bannerAd != null) {
            bannerAd.attachToContainer();
        }
    }

    /**
     * Receives the completed-video count from onEditFinished; the host sets it through
     * setBadgeListener.
     */
    OnBadgeListener badgeListener;

    public void setBadgeListener(OnBadgeListener badgeListener) {
        this.badgeListener = badgeListener;
    }

    /**
     * Leaves edit mode: restores the title and menu icon, hides back and select-all, and clears
     * the adapter's selection. Used by the back arrow and after deletion.
     */
    public void onAddVideo(){
        backButton.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        selectAllButton.setVisibility(View.GONE);
        editMode = false;
        editButton.setImageResource(R.drawable.caidan_nor);
        adapter.selectAll(false);
        adapter.setAdView(onHistoryEmpty());
        adapter.setEditMode(editMode);
    }

    /**
     * Must be implemented by the host activity; onAttach throws otherwise.
     */
    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
    }



    /**
     * Receives the number of completed videos whenever CompletedVideos has a badge pending.
     */
    public interface OnBadgeListener {

        void onBadgeChanged(int badge);
    }
}
