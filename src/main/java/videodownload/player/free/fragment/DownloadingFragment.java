/*
 * Shows the download service's tasks in a list, with an empty-state view, a multi-select delete
 * mode and a tab badge that shows the downloading count. onViewCreated builds the list. onResume,
 * onRefresh, applyStatusBarStyle and onStopDownload reload the manager's full task list and give
 * the same list to both the adapter and downloadObserver, so the two stay in step. The host
 * activity must implement OnFragmentInteractionListener, and setDownloadObserver and
 * setBadgeListener must be called before the view is built, because several paths use those fields
 * unchecked. The edit button first opens a popup with stop-all, start-all and select entries; in
 * edit mode the same button deletes the checked tasks after a confirm dialog.
 */
package videodownload.player.free.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.cydelor.common.eventcollector.EventCollector;

import me.jessyan.autosize.AutoSize;

import videodownload.player.free.R;
import videodownload.player.free.adapter.DownloadAdapter;
import videodownload.player.free.download.DownLoadService;
import videodownload.player.free.download.DownloadManager;
import videodownload.player.free.download.DownloadManagerCallback;
import videodownload.player.free.download.DownloadTask;
import videodownload.player.free.util.ScreenUtil;
import videodownload.player.free.util.ToastUtil;
import videodownload.player.free.view.PopupDialog;
import videodownload.player.free.view.ScalingImageView;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link DownloadingFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link DownloadingFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DownloadingFragment extends BaseFragment implements View.OnClickListener, DownloadManagerCallback.DownloadTaskListener {

    /**
     * Argument keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String param1;
    private String param2;
    /**
     * The host activity, set only in onAttach. Toasts, resource lookups, the popup and the confirm
     * dialog all need it, so they work only while the fragment is attached.
     */
    private Context context;
    /**
     * Taken from DownLoadService in onViewCreated, applyStatusBarStyle or onStopDownload. It can
     * stay null, so each method here that uses it tests it first.
     */
    private DownloadManager taskManager;
    private OnFragmentInteractionListener fragmentListener;
    private DownloadAdapter adapter;
    /**
     * True while the list is in multi-select delete mode. The popup's select entry turns it on,
     * and onBookmarksEmpty turns it off.
     */
    public boolean inEditMode = false;
    private View rootView;
    /**
     * Receives the same task list as the adapter on every refresh. It must be set through
     * setDownloadObserver before the view is created, because onViewCreated and onResume call it
     * without a null check.
     */
    DownloadManagerCallback downloadObserver;
    /**
     * The empty-state views. When there are no tasks they are shown on a white background;
     * otherwise they are hidden and the background becomes gray_window.
     */
    public TextView emptyHint;
    public ScalingImageView emptyView;
    private ImageView editButton, editBackButton;
    private TextView titleView;
    ImageView adView;
    ListView downloadsList;
    public RelativeLayout downloadingBg;
    private String TAG = "DownloadingFragment";

    /**
     * Kept so the popup's shared click listener can dismiss the menu before it acts.
     */
    PopupDialog popupMenu;
    /**
     * Receives the downloading count for the tab badge. It is set to zero directly after stop-all
     * or when deleting leaves no tasks.
     */
    OnBadgeCountListener badgeListener;

    public DownloadingFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DownloadingFragment.
     */
    public static DownloadingFragment newInstance(String param1, String param2) {
        // The two strings travel in the argument bundle, so they are restored along with the
        // fragment.
        DownloadingFragment fragment = new DownloadingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public void setDownloadObserver(DownloadManagerCallback downloadObserver) {
        this.downloadObserver = downloadObserver;
        // Also registers this fragment as the observer's task listener, so the observer can call
        // back into the DownloadTaskListener methods here.
        this.downloadObserver.setTaskListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: ");
        // Adapts the activity's density with AutoSize before inflating, so the layout's dimensions
        // are converted at that scale. onConfigurationChanged repeats this for the new
        // configuration.
        AutoSize.autoConvertDensity(getActivity(), 640.0F, false);
        // Inflated without attaching to the container, because the fragment machinery adds the
        // view itself. onViewCreated reads views through rootView, which is the same view it
        // receives.
        rootView = inflater.inflate(R.layout.fragment_downloading, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e(TAG, "onViewCreated: ");
        ArrayList<DownloadTask> alltasks;
        titleView = rootView.findViewById(R.id.tv_title);
        editButton = rootView.findViewById(R.id.iv_edit);
        editButton.setOnClickListener(this);
        adView = rootView.findViewById(R.id.iv_ad);
        adView.setOnClickListener(this);
        editBackButton = rootView.findViewById(R.id.edit_back);
        editBackButton.setOnClickListener(this);
        emptyView = rootView.findViewById(R.id.empty_view);
        emptyHint = rootView.findViewById(R.id.empty_hint);
        // context is already set here because onAttach runs before onViewCreated.
        emptyHint.setText(context.getResources().getString(R.string.str_no_history));
        downloadsList = this.rootView.findViewById(R.id.downloadsList);
        downloadingBg = rootView.findViewById(R.id.downloading_bg);
        View shadow_view = rootView.findViewById(R.id.shadow_view);
        // On API 21 and above the title bar gets a 3 dp elevation for its shadow. Older versions
        // color a separate shadow view instead.
        if (Build.VERSION.SDK_INT >= 21) {
            ScreenUtil.initMetrics(getActivity());
            rootView.findViewById(R.id.tab_title).setElevation(ScreenUtil.dpToPx(3.0f));
        } else {
            shadow_view.setBackgroundResource(R.color.shadow);
        }
        // Made on first use, so it is there even when this tab is built before the download service.
        taskManager = DownLoadService.getDownloadManager();
        if (taskManager != null) {
            Log.e(TAG, "onViewCreated: manager != null");
            // Auto-download is switched on each time the view is built.
            taskManager.setAutoDownload(true);
            adapter = new DownloadAdapter(getActivity(), taskManager);
            downloadsList.setAdapter(adapter);
            // One list instance is handed to the badge count path, the observer and the adapter.
            alltasks = taskManager.getAllTasks();
            int alltasksize = alltasks.size();
            Log.e(TAG, "onViewCreated: alltasksize= " + alltasksize);
            // Uses badgeListener without a null check, so setBadgeListener must already have been
            // called.
            onAddVideo();
            downloadObserver.setTasks(alltasks);
            if (adapter != null) {
                adapter.setItems(alltasks);
            }
            adapter.setCallback(this);
            // Only the empty case changes the empty-state views here. With tasks present, the
            // views keep the visibility they have in the layout.
            if (alltasksize == 0) {
                emptyView.setVisibility(View.VISIBLE);
                emptyHint.setVisibility(View.VISIBLE);
                downloadingBg.setBackgroundResource(R.color.white);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Forwards to the host. It does nothing once onDetach has cleared the listener.
     */
    public void onFragmentInteraction(Uri uri) {
        if (fragmentListener != null) {
            fragmentListener.onInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.e(TAG, "onAttach: ");
        // The host activity must implement the interaction listener. context is stored only in
        // that case, and any other host fails at once with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            fragmentListener = (OnFragmentInteractionListener) context;
            this.context = context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e(TAG, "onConfigurationChanged: ");
        AutoSize.autoConvertDensity(getActivity(), 640.0F, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that no interaction is forwarded to an activity the fragment has left.
        fragmentListener = null;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Returns until the view exists; emptyView being found shows that the views were looked
        // up. After that it logs an analytics event and reloads the list.
        if (!isViewCreated || emptyView == null) {
            return;
        }
        Log.e(TAG, "notifyChange: ");
        EventCollector.onEvent(getActivity(), "downloadPage_onresume");
        refreshList();
    }

    /**
     * Reloads the whole list from the manager and switches between the empty and filled states.
     * Every view and the adapter are null-checked, so it can run before onViewCreated without
     * failing. For example, with 3 tasks the adapter and observer get those 3, the badge shows the
     * downloading count, the empty views hide and the background turns gray_window.
     */
    private void refreshList() {
        if (taskManager != null) {
            ArrayList<DownloadTask> taskList;
            taskList = taskManager.getAllTasks();
            Log.e(TAG, "notifyChange: " + taskManager.getDownloadingCount());
            if (taskList.size() == 0) {
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);

                }
                if (emptyHint != null) {
                    emptyHint.setVisibility(View.VISIBLE);
                }
                if (downloadingBg != null) {
                    downloadingBg.setBackgroundResource(R.color.white);
                }
                if (adapter != null) {
                    // The adapter's own list is cleared in place. In the empty case
                    // downloadObserver is not given a new list.
                    adapter.getItems().clear();
                    adapter.notifyDataSetChanged();
                }
            } else {
                onAddVideo();
                if (downloadObserver != null) {
                    downloadObserver.setTasks(taskList);
                }
                if (adapter != null) {
                    adapter.setItems(taskList);
                    adapter.notifyDataSetChanged();
                }
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
                if (emptyHint != null) {
                    emptyHint.setVisibility(View.GONE);
                }
                if (downloadingBg != null) {
                    downloadingBg.setBackgroundResource(R.color.gray_window);
                }
            }

        }
    }

    /**
     * Fetches the manager if it is not yet known, then reloads the list. Nothing here touches the
     * status bar.
     */
    public void applyStatusBarStyle() {
        if (taskManager == null) {
            taskManager = DownLoadService.getDownloadManager();
        }
        refreshList();
    }


    /**
     * Same steps as applyStatusBarStyle: get the manager if it is missing, then reload.
     */
    public void onStopDownload() {
        if (taskManager == null) {
            taskManager = DownLoadService.getDownloadManager();
        }
        refreshList();
    }

    /**
     * Publishes the manager's downloading count to the tab badge. badgeListener is used unchecked,
     * so it must be set before any call that has a non-null manager.
     */
    public void onAddVideo() {
        Log.e(TAG, "shouldShowBadge: ");
        if (taskManager != null) {
            badgeListener.updateBadgeCount(taskManager.getDownloadingCount());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume: ");
        EventCollector.onEvent(getActivity(), "downloadPage_onresume");
        // Unlike refreshList, views and downloadObserver are used unchecked here. onResume comes
        // after onViewCreated, but setDownloadObserver must also have been called.
        if (taskManager != null) {
            ArrayList<DownloadTask> taskList = taskManager.getAllTasks();
            Log.e(TAG, "onResume: " + taskList.size());
            if (taskList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                emptyHint.setVisibility(View.VISIBLE);
                downloadingBg.setBackgroundResource(R.color.white);
                // The empty list is still handed over, so downloadObserver's list matches the
                // manager's even when there are no tasks.
                downloadObserver.setTasks(taskList);
            } else {
                // The badge is updated only when tasks exist; an empty list leaves it unchanged
                // here.
                onAddVideo();

                downloadObserver.setTasks(taskList);
                if (adapter != null) {
                    adapter.setItems(taskList);
                    adapter.notifyDataSetChanged();
                }
                emptyView.setVisibility(View.GONE);
                emptyHint.setVisibility(View.GONE);
                downloadingBg.setBackgroundResource(R.color.gray_window);
            }
        }
    }


    /**
     * Inflates the menu and binds its listeners before the dialog is built. It then shows the menu
     * as a drop-down under the anchor with no offset and keeps the result for dismissal.
     */
    private void showDeleteMenu(View view) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        View contentView = mInflater.inflate(R.layout.deletetask_menu, null);
        bindMenuListeners(contentView);
        popupMenu = new PopupDialog.PopupDialogBuilder(context).setContentView(contentView).build().showAsDropDown(view, 0, 0);
    }


    private void bindMenuListeners(View contentView) {
        // One listener serves all three entries and dispatches on the view id. It dismisses the
        // popup first, so every choice closes the menu.
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupMenu != null) {
                    popupMenu.dismiss();
                }
                switch (view.getId()) {
                    case R.id.task_stopall:
                        if (taskManager != null) {
                            // After stopping all tasks the badge is set straight to zero instead
                            // of asking the manager.
                            taskManager.stopAll();
                        }
                        if (badgeListener != null) {
                            badgeListener.updateBadgeCount(0);
                        }
                        break;
                    case R.id.task_start:
                        if (taskManager != null) {
                            // The count is read after startAll, so the badge reflects the tasks
                            // that are now downloading.
                            taskManager.startAll();
                            if (badgeListener != null) {
                                badgeListener.updateBadgeCount(taskManager.getDownloadingCount());
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    case R.id.task_select:
                        // Entering edit mode shows the select-all and back buttons, hides the
                        // title and turns the edit icon into a delete icon. Choosing select again
                        // while already in edit mode does nothing.
                        if (!inEditMode) {
                            inEditMode = true;
                            adView.setVisibility(View.VISIBLE);
                            editBackButton.setVisibility(View.VISIBLE);
                            titleView.setVisibility(View.GONE);
                            editButton.setImageResource(R.drawable.delete);
                            if (adapter != null) {
                                adapter.setEditMode(inEditMode);
                            }
                        }
                        break;
                    default:
                        break;
                }

            }
        };

        contentView.findViewById(R.id.task_stopall).setOnClickListener(l);
        contentView.findViewById(R.id.task_start).setOnClickListener(l);
        contentView.findViewById(R.id.task_select).setOnClickListener(l);

    }

    /**
     * Toggled by the select-all button in edit mode and reset to false by onBookmarksEmpty.
     */
    public boolean selectAll = false;

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.iv_edit:
                // Outside edit mode, an empty adapter gives a "no history" toast; otherwise the
                // popup opens, which also happens when there is no adapter yet. In edit mode, a
                // non-empty list with nothing checked gives a toast, and an empty list returns
                // silently. For example, 5 rows with 2 checked leads to the delete confirmation.
                if (!inEditMode) {
                    if (adapter != null && adapter.getCount() == 0) {
                        ToastUtil.showNoticeToast(context, context.getResources().getString(R.string.str_no_history));
                    } else {
                        showDeleteMenu(editButton);
                    }
                } else {
                    if (adapter != null && adapter.getCount() > 0 && adapter.getSelectedPaths().size() == 0) {
                        ToastUtil.showIncompleteToast(context, context.getResources().getString(R.string.no_item_seltct));
                    } else if (adapter != null && adapter.getCount() == 0) {
                        return;
                    } else if (adapter != null && adapter.getCount() > 0 && adapter.getSelectedPaths().size() == 0) {
                        ToastUtil.showIncompleteToast(context, context.getResources().getString(R.string.no_item_seltct));
                    } else {
                        deleteSelected();
                    }
                }
                break;
            case R.id.iv_ad:
                // Works only in edit mode. The first tap checks every row and the next tap
                // unchecks them all.
                if (inEditMode) {
                    selectAll = !selectAll;
                    if (adapter != null) {
                        adapter.selectAll(selectAll);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case R.id.edit_back:
                // Leaves edit mode without deleting anything.
                onBookmarksEmpty();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a confirm dialog from a custom layout with the title hidden. Only the agree button
     * goes on to delete.
     */
    private void deleteSelected() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater mInflater = LayoutInflater.from(context);
        View contentView = mInflater.inflate(R.layout.google_dialog, null);
        TextView dialogTitle = contentView.findViewById(R.id.dialog_title);
        TextView dialogContent = contentView.findViewById(R.id.dialog_content);
        TextView dialogAgree = contentView.findViewById(R.id.dialog_agree);
        TextView dialogDisagree = contentView.findViewById(R.id.dialog_disagree);
        dialogTitle.setVisibility(View.GONE);
        dialogContent.setText(getResources().getString(R.string.delete_confirm));
        final Dialog dialog = builder.create();
        dialog.show();
        // The custom view is put on the window after show(), because AlertDialog installs its own
        // content while it is being shown.
        dialog.getWindow().setContentView(contentView);
        Window window = dialog.getWindow();
        //设置弹出位置
        dialog.getWindow().setGravity(Gravity.CENTER);
        // The dialog spans the full width and is as tall as its content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialogAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Deletion runs only after the dialog has closed. Disagree just dismisses it, so
                // the selection and edit mode stay as they were.
                reloadVideos();

            }
        });
        dialogDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Deletes each checked path from the manager, then leaves edit mode, clears the selection and
     * rebuilds the list from the manager. For example, deleting 2 of 5 tasks gives one success
     * toast, a reloaded list of 3 and a badge set to the downloading count.
     */
    private void reloadVideos() {
        if (adapter == null) {
            return;
        }
        List<String> selectedPaths = adapter.getSelectedPaths();
        int pathSize = selectedPaths.size();
        for (int i = 0; i < pathSize; i++) {
            if (taskManager != null) {
                // The task is looked up before deleteTask, so the same object can still be removed
                // from the adapter's and downloadObserver's lists.
                DownloadTask task = taskManager.getTask(selectedPaths.get(i));
               taskManager.deleteTask(selectedPaths.get(i));
                adapter.getItems().remove(task);
                downloadObserver.getTasks().remove(task);
                adapter.notifyDataSetChanged();
            }
        }
        // The success toast appears only when at least one path was deleted.
        if (pathSize > 0) {
            ToastUtil.showToast(context, context.getResources().getString(R.string.delete_current_success));
        }

        onBookmarksEmpty();
        // inEditMode is already false here, because onBookmarksEmpty has reset it.
        adapter.setEditMode(inEditMode);
        // Clears the selection so the next edit session starts with nothing checked.
        adapter.getSelectedPaths().clear();
        if (taskManager != null) {
            ArrayList<DownloadTask> taskList = taskManager.getAllTasks();
            // If no tasks remain, the badge goes to zero and the empty state shows. Otherwise the
            // fresh list goes to the observer and the adapter.
            if (taskList.size() == 0) {
                Log.e(TAG, "onClick: empty ");
                adapter.getItems().clear();
                adapter.notifyDataSetChanged();
                //监听下载任务是否为空
                emptyView.setVisibility(View.VISIBLE);
                emptyHint.setVisibility(View.VISIBLE);
                downloadingBg.setBackgroundResource(R.color.white);
                if (badgeListener != null) {//tab红点
                    badgeListener.updateBadgeCount(0);
                }
            } else {
                if (badgeListener != null && taskManager != null) {
                    badgeListener.updateBadgeCount(taskManager.getDownloadingCount());//tab红点有值
                }
                downloadObserver.setTasks(taskList);
                if (adapter != null) {
                    adapter.setItems(taskList);
                    adapter.notifyDataSetChanged();
                }
                emptyView.setVisibility(View.GONE);
                emptyHint.setVisibility(View.GONE);
                downloadingBg.setBackgroundResource(R.color.gray_window);
            }

        }
    }


    /**
     * Refreshes the badge count and redraws the rows without reloading the task list.
     */
    public void onHistoryEmpty() {
        if (badgeListener != null && taskManager != null) {
            badgeListener.updateBadgeCount(taskManager.getDownloadingCount());
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setBadgeListener(OnBadgeCountListener badgeListener) {
        this.badgeListener = badgeListener;
    }

    @Override
    public void refreshAdPosition() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            if (adapter.getCount() == 0) {
                adapter.notifyDataSetChanged();
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                if (emptyHint != null) {
                    emptyHint.setVisibility(View.VISIBLE);
                }
                if (downloadingBg != null) {
                    downloadingBg.setBackgroundResource(R.color.white);
                }
            }
        }
    }

    @Override
    public void onTaskAction(String path) {
        if (taskManager != null) {
            taskManager.handleTaskAction(path);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }


    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onInteraction(Uri uri);
    }

    /**
     * Returns the toolbar to its normal state and unchecks every row. The views are used
     * unchecked, so this may run only after onViewCreated.
     */
    public void onBookmarksEmpty() {


        editBackButton.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        adView.setVisibility(View.GONE);
        inEditMode = false;
        selectAll = false;
        editButton.setImageResource(R.drawable.caidan_nor);
        if (adapter != null) {
            adapter.selectAll(false);
            adapter.setEditMode(inEditMode);
        }
    }


    /**
     * Implemented by whoever shows the tab badge, and given through setBadgeListener.
     */
    public interface OnBadgeCountListener {
        void updateBadgeCount(int badferCount);
    }


}
