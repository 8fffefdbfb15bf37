/*
 * List adapter for download tasks. Each row shows a task's name and progress, a start/pause
 * checkbox, a delete button and a tab that opens the task's page through the fragment callback.
 * Rows come from the DownloadManager and can be replaced with setItems; start, pause and delete
 * reach the manager by the task's path. In edit mode each row shows a selection box, and selection
 * is tracked twice in step: a position-to-boolean map that draws the boxes, and the list of
 * selected paths returned by getSelectedPaths. setCallback must run before the delete, web-tab or
 * empty-list paths, which reach the fragment through it.
 */
package videodownload.player.free.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import videodownload.player.free.R;
import videodownload.player.free.download.DownloadManager;
import videodownload.player.free.download.DownloadTask;
import videodownload.player.free.fragment.DownloadingFragment;
import videodownload.player.free.util.StorageUtil;
import videodownload.player.free.util.ToastUtil;

public class DownloadAdapter extends BaseAdapter {

    /**
     * Replaced in the constructor by the manager's task list, so the initial empty list is never
     * shown.
     */
    private ArrayList<DownloadTask> items = new ArrayList<DownloadTask>();
    private String TAG = "ListAdapter";
    private Context context;
    private DownloadManager downloadManager;
    private DownloadingFragment callback;
    /**
     * Static, so every DownloadAdapter shares one map, and each constructor call replaces it with
     * a fresh one.
     */
    private static HashMap<Integer, Boolean> checkStates;
    private boolean editMode;
    /**
     * Paths of the selected tasks, kept in step with checkStates by the row click, the video_cb
     * checkbox and selectAll.
     */
    private List<String> selectedPaths = new ArrayList<>();

    public ArrayList<DownloadTask> getItems() {
        return items;
    }

    public DownloadAdapter(Context context, DownloadManager downloadManager) {
        this.context = context;
        this.downloadManager = downloadManager;
        // items starts as a copy of the manager's task list.
        items = downloadManager.getAllTasks();

        checkStates = new HashMap<Integer, Boolean>();
        // Every index of the starting list begins unselected.
        initCheckStates();
    }

    private void initCheckStates() {
        for (int i = 0; i < items.size(); i++) {
            getCheckStates().put(i, false);
        }
    }

    private static HashMap<Integer, Boolean> getCheckStates() {

        return checkStates;
    }

    /**
     * getView reads the flag on redraw to choose between the selection box and the delete button.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * A new task, or an index that has no state yet, gets false at its index in the new list.
     * Indices of existing tasks keep their old state even if the tasks moved. Entries past the new
     * size are never removed.
     */
    public void setItems(ArrayList<DownloadTask> items) {
        for (int i = 0; i < items.size(); i++) {
            if (!this.items.contains(items.get(i)) || !getCheckStates().containsKey(i)) {
                getCheckStates().put(i, false);
            }
        }
        this.items = items;

    }

    /**
     * Sets every index to the given state, then rebuilds selectedPaths: it is cleared, and when
     * selecting it is refilled with each task's path in list order, so deselecting leaves it
     * empty.
     */
    public void selectAll(boolean selected) {
        for (int i = 0; i < items.size(); i++) {
            getCheckStates().put(i, selected);
        }
        selectedPaths.clear();
        if (selected) {
            for (int i = 0; i < items.size(); i++) {
                selectedPaths.add(i, items.get(i).getPath());
            }
        }
    }

    /**
     * Returns the live list, so later selection changes show in what the caller holds.
     */
    public List<String> getSelectedPaths() {
        return selectedPaths;
    }

    @Override
    public int getCount() {

        return items.size();
    }

    @Override
    public Object getItem(int position) {

        return items.get(position);
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    public void setCallback(DownloadingFragment fragment) {
        this.callback = fragment;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DownloadItemHolder downloadItemHolder = null;
        if (convertView == null) {
            downloadItemHolder = new DownloadItemHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.downlowd_list_item, null);
            downloadItemHolder.fileName = convertView.findViewById(R.id.file_name);

            downloadItemHolder.fileSize = convertView.findViewById(R.id.file_size);
            downloadItemHolder.fileState = convertView.findViewById(R.id.file_state);
            downloadItemHolder.progressBar = convertView.findViewById(R.id.progressbar);
            downloadItemHolder.checkBox = convertView.findViewById(R.id.checkbox);
            downloadItemHolder.videoCheckBox = convertView.findViewById(R.id.video_cb);
            downloadItemHolder.deleteButton = convertView.findViewById(R.id.video_delete);
            downloadItemHolder.goToWebButton = convertView.findViewById(R.id.go_to_web);
            downloadItemHolder.webTab = convertView.findViewById(R.id.web_tab);
            downloadItemHolder.contentView = convertView.findViewById(R.id.content_view);

            // The holder is stored as the tag so a recycled row skips the findViewById calls
            // above.
            convertView.setTag(downloadItemHolder);
        } else {
            downloadItemHolder = (DownloadItemHolder) convertView.getTag();
        }

        downloadItemHolder.fileName.setText(items.get(position).getFileName());
        downloadItemHolder.progressBar.setProgress(items.get(position).getProgress());
        downloadItemHolder.fileSize.setText(items.get(position).getProgress() + "%");

        // New listeners replace a recycled view's old ones before setChecked runs below, so any
        // change that setChecked fires acts on this row's task and position.
        downloadItemHolder.checkBox.setOnCheckedChangeListener(new CheckChangeListener(position));
        downloadItemHolder.videoCheckBox.setOnCheckedChangeListener(new CheckChangeListener(position));

        // The start/pause box mirrors the task's downloading flag; when setChecked changes it, the
        // listener calls startTask or pauseTask for this path.
        if (items.get(position).isDownloading()) {

            downloadItemHolder.checkBox.setChecked(true);
            downloadItemHolder.fileState.setText(R.string.downloading);
        } else {
            downloadItemHolder.checkBox.setChecked(false);
            downloadItemHolder.fileState.setText(R.string.pause);
        }

        // In edit mode the delete button is hidden, the selection box is shown, and tapping
        // anywhere in the row toggles selection.
        if (editMode) {
            downloadItemHolder.deleteButton.setVisibility(View.GONE);
            downloadItemHolder.videoCheckBox.setVisibility(View.VISIBLE);
            downloadItemHolder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the stored state and adds or removes the task's path to match; the
                    // redraw then sets videoCheckBox from the map.
                    boolean ischecked = getCheckStates().get(position);
                    ischecked = !ischecked;
                    getCheckStates().put(position, ischecked);

                    if (ischecked) {
                        if (!selectedPaths.contains(items.get(position).getPath())) {
                            selectedPaths.add(items.get(position).getPath());
                        }
                    } else {
                        if (selectedPaths.contains(items.get(position).getPath())) {
                            selectedPaths.remove(items.get(position).getPath());
                        }
                    }
                    notifyDataSetChanged();
                }
            });
        } else {
            downloadItemHolder.deleteButton.setVisibility(View.VISIBLE);
            downloadItemHolder.videoCheckBox.setVisibility(View.GONE);
            // Removing the listener keeps a recycled row from toggling selection once edit mode is
            // off.
            downloadItemHolder.contentView.setOnClickListener(null);
        }

        downloadItemHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete(position);
            }
        });

        downloadItemHolder.webTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task's page URL is parsed into a Uri and handed to the fragment.
                callback.onFragmentInteraction(Uri.parse(items.get(position).getPageUrl()));
            }
        });

        // Runs after the video_cb listener is set, so a change here also writes the same state
        // back to the map and updates selectedPaths.
        downloadItemHolder.videoCheckBox.setChecked(getCheckStates().get(position));

        return convertView;
    }

    private void deleteItem(int position) {
        // Ignores positions that are no longer in the list, such as a task that left it while its
        // confirm dialog was open.
        if (position < 0 || items.size() <= position)
            return;

        // The manager is told first by path, then the row is dropped from this adapter's list.
        downloadManager.deleteTask(items.get(position).getPath());
        items.remove(position);
        if (items.size() == 0) {
            // Only an empty list shows the fragment's empty view and hint and sets the white
            // background.
            callback.emptyView.setVisibility(View.VISIBLE);
            callback.emptyHint.setVisibility(View.VISIBLE);
            callback.downloadingBg.setBackgroundResource(R.color.white);
        }
        if (callback != null) {
            // Called after every delete, not only when the list becomes empty.
            callback.onHistoryEmpty();
        }
    }

    private void confirmDelete(final int position) {
        // The row's task is kept, since a download that finishes while the dialog is open leaves
        // the list and moves the rows after it up by one.
        final DownloadTask task = items.get(position);

        // Builds a confirm dialog from a custom layout with the title hidden and the
        // delete-confirm text as content.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.google_dialog, null);
        TextView dialogTitle = view.findViewById(R.id.dialog_title);
        TextView dialogContent = view.findViewById(R.id.dialog_content);

        TextView agree = view.findViewById(R.id.dialog_agree);
        TextView disagree = view.findViewById(R.id.dialog_disagree);

        dialogTitle.setVisibility(View.GONE);
        dialogContent.setText(context.getResources().getString(R.string.delete_confirm));

        final Dialog dialog = builder.create();
        dialog.show();
        // The content view, centred gravity and full-width layout are applied to the window after
        // show.
        dialog.getWindow().setContentView(view);

        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The row's current index is looked up at tap time. For example, if the task was
                // at 3 and a row above it left the list, indexOf gives 2. A task that is gone
                // gives -1, which deleteItem ignores.
                deleteItem(items.indexOf(task));
            }
        });
        disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Bound to one row position; the same class serves both row checkboxes and dispatches on the
     * view id.
     */
    class CheckChangeListener implements CheckBox.OnCheckedChangeListener {
        int position = 0;

        public CheckChangeListener(int position) {
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int vID = buttonView.getId();

            switch (vID) {
                case R.id.checkbox: {
                    if (isChecked) {
                        // Refuse to resume when the remaining storage is too small
                        if (items.get(position).getFileSize() / 8 > StorageUtil.getAvailableSize()) {
                            ToastUtil.showToast(context, context.getResources().getString(R.string.storage_notenough_toast));
                            items.get(position).setDownloading(false);
                            downloadManager.pauseTask(items.get(position).getPath());
                            if (callback != null) {
                                // The fragment is notified of the state change on the refused path
                                // too, before returning.
                                callback.onAddVideo();
                            }
                            notifyDataSetChanged();
                            return;
                        }
                        items.get(position).setDownloading(true);
                        downloadManager.startTask(items.get(position).getPath());
                    } else {
                        // Unchecking pauses the task in the manager and clears its downloading
                        // flag, which the next redraw reads.
                        items.get(position).setDownloading(false);
                        downloadManager.pauseTask(items.get(position).getPath());
                    }
                    if (callback != null) {
                        callback.onAddVideo();
                    }
                    // The redraw keeps the box and the state text in line with the task's
                    // downloading flag.
                    notifyDataSetChanged();
                    break;
                }
                case R.id.video_cb: {
                    //set the click state
                    getCheckStates().put(position, isChecked);

                    // Keeps selectedPaths free of duplicates: a path is added only if absent and
                    // removed only if present.
                    if (isChecked) {
                        if (!selectedPaths.contains(items.get(position).getPath())) {
                            selectedPaths.add(items.get(position).getPath());
                        }
                    } else {
                        if (selectedPaths.contains(items.get(position).getPath())) {
                            selectedPaths.remove(items.get(position).getPath());
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Per-row view references filled in getView. webTab and contentView are not in the
     * initializer, but as fields they still start null.
     */
    public static class DownloadItemHolder {
        TextView fileName;
        TextView fileSize;
        TextView fileState;
        ProgressBar progressBar;
        CheckBox checkBox;
        CheckBox videoCheckBox;
        ImageView deleteButton;
        ImageView goToWebButton;
        RelativeLayout webTab;
        RelativeLayout contentView;

        {
            fileName = null;
            fileSize = null;
            fileState = null;
            progressBar = null;
            checkBox = null;
            videoCheckBox = null;
            deleteButton = null;
            goToWebButton = null;
        }
    }
}
