/*
 * Lists downloaded videos in an adapter built on BaseItemAdapter, with one ad row kept at index 1
 * while an AdView is set. Normal mode plays a video through a FileProvider content URI and gives
 * each row a popup menu to share, rename, forward, show the folder or delete. Edit mode hides the
 * menus and shows checkboxes whose state is mirrored into selectedFileNames. Rename and delete
 * change the file on disk, the CompletedVideos records and the items list, then redraw. Forward
 * and delete report to the DownloadCompleteFragment set through setListener.
 */
package videodownload.player.free.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelor.ad.bannerad.AdView;
import com.cydelor.common.eventcollector.EventCollector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import videodownload.player.free.R;
import videodownload.player.free.download.storage.FileHelper;
import videodownload.player.free.entity.CompletedVideos;
import videodownload.player.free.entity.VideoEntity;
import videodownload.player.free.fragment.DownloadCompleteFragment;
import videodownload.player.free.util.AppUtil;
import videodownload.player.free.util.ImageLoader;
import videodownload.player.free.util.KeyboardUtil;
import videodownload.player.free.util.ScreenUtil;
import videodownload.player.free.util.ToastUtil;
import videodownload.player.free.view.PopupDialog;

public class CompletedVideosAdapter extends BaseItemAdapter<VideoEntity> implements View.OnClickListener{

    private DownloadCompleteFragment listener;
    private String tag = "DownloadCompleteAdapter";
    private boolean editMode;
    private final ImageLoader thumbnailLoader;
    /**
     * Holds file paths of checked rows; the getter returns this same list, so callers see later
     * changes.
     */
    private List<String> selectedFileNames = new ArrayList<>();
    private AdView adView;
    private int[] location = new int[2];//menu location
    /**
     * The last popup shown by showEditMenu, dismissed by the menu listener before it acts.
     */
    private PopupDialog popupMenu;

    public List<String> getSelectedFileNames() {
        return selectedFileNames;
    }

    public CompletedVideosAdapter(Context context, ArrayList<VideoEntity> listData, int layoutId) {
        super(context, listData, layoutId);
        this.thumbnailLoader = new ImageLoader();
        refreshAdPosition();
    }

    /**
     * Removing the ad entry by equality with a new one and adding it back keeps repeated calls
     * from stacking ad rows. For example [A, B] with an AdView becomes [A, ad, B]; a list [ad]
     * left after deleting A first becomes empty, and because it is then empty the ad is not added
     * back.
     */
    private void refreshAdPosition() {
        final VideoEntity adEntity = VideoEntity.createAdEntity();
        // An empty or null list needs no ad row, so nothing is changed.
        if (items == null || items.size() <= 0) {
            return;
        }
        items.remove(adEntity);
        if (adView != null && items.size() > 0) {
            items.add(1, adEntity);
        }
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        Log.e(tag,"notifyEdit: "+selectedFileNames.size());
        notifyDataSetChanged();
    }

    public void setAdView(AdView adView) {
        this.adView = adView;
        refreshAdPosition();
    }

    public void setData(ArrayList<VideoEntity> items) {
        Log.e(tag, "setListdata: ");
        // The new list replaces items, then gets its ad row before the redraw.
        this.items = items;
        refreshAdPosition();
        notifyDataSetChanged();
    }

    /**
     * Is select all
     *
     */
    public void selectAll(boolean all) {
        for (int i = 0; i < items.size(); i++) {
            VideoEntity mVideo = items.get(i);
            // Every row is flagged, the ad row included.
            mVideo.setCheck(all);
        }
        selectedFileNames.clear();
        if (all) {
            // The selection is rebuilt from scratch so no duplicates remain, and it stays empty
            // when deselecting.
            for (int i = 0; i < items.size(); i++) {
                // The ad row is not a video.
                if (!items.get(i).equals(VideoEntity.createAdEntity())) selectedFileNames.add(items.get(i).getFileName());
            }
        }
    }

    public void setListener(DownloadCompleteFragment downloadCompleteFragment){
        listener = downloadCompleteFragment;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Position 1 gets a freshly inflated ad row each time instead of a recycled view, which
        // matches where refreshAdPosition puts the ad entry.
        if (position == 1 && adView != null) {
            View adView = inflater.inflate(R.layout.item_downloadcomplete_ad, parent, false);
            attachAdView(adView);
            return adView;
        }
        return super.getView(position, convertView, parent);
    }

    private void attachAdView(View adView) {
        RelativeLayout rootAdView = adView.findViewById(R.id.root_ad_view);
        if (rootAdView != null && this.adView != null) {
            // An Android view can have only one parent, so the shared AdView is removed from its
            // previous container before being added to the new one.
            ViewGroup parent = (ViewGroup) this.adView.getParent();
            if (parent != null) {
                parent.removeView(this.adView);
            }
            rootAdView.addView(this.adView);
        }
    }

    @Override
    public void convert(final CommonViewHolder holder, final VideoEntity entity, final int position) {
        String fileName = entity.getFileName();
        Log.e(tag, "convert: "+fileName);
        // Shows only the part after the last slash: "/sdcard/Download/clip.mp4" gives "clip.mp4",
        // and a path without a slash is shown whole.
        String displayName = fileName.substring(fileName.lastIndexOf("/")+1, fileName.length());
        ((TextView)holder.findView(R.id.video_name)).setText(displayName);
        ((TextView)holder.findView(R.id.video_size)).setText(entity.getFileSize());

        holder.findView(R.id.video_thumb).setTag(entity.getFileName());
        thumbnailLoader.displayImage(entity.getFileName(),
                (ImageView) holder.findView(R.id.video_thumb));

        ImageView menuView = holder.findView(R.id.video_menu);
        final CheckBox checkBox = holder.findView(R.id.video_check);
        if (editMode) {
            menuView.setVisibility(View.GONE);
            holder.findView(R.id.menu_bar).setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);
            holder.findView(R.id.play_menu).setVisibility(View.GONE);
            // In edit mode a row tap flips the item's check flag and redraws; the rebind then sets
            // the checkbox, whose listener updates selectedFileNames.
            holder.getRootView().setOnClickListener(v -> {
                boolean isCheck = items.get(position).isCheck();
                items.get(position).setCheck(!isCheck);
                notifyDataSetChanged();
            });
        } else {
            menuView.setVisibility(View.VISIBLE);
            holder.findView(R.id.menu_bar).setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.GONE);
            holder.findView(R.id.play_menu).setVisibility(View.VISIBLE);
            String packageName = context.getPackageName();
            // The authority is the app's package name plus ".fileprovider";
            // FileProvider.getUriForFile uses it to build a content URI for the file path.
            final String authority =  packageName+".fileprovider";

            holder.findView(R.id.play_menu).setOnClickListener(v -> {
                EventCollector.onEvent(context, "completedPage_videoPlay_click");
                Intent video = new Intent(Intent.ACTION_VIEW);
                File file = new File(fileName);
                Log.e(tag, "onClick: "+fileName);
                Uri contentUri = FileProvider.getUriForFile(context,
                        authority,
                        file);
                video.setDataAndType(contentUri, "video/*");
                // The read grant lets the app that handles the view intent open the content URI.
                video.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(video);
            });

            // A tap on the row outside the play button starts the same playback.
            holder.getRootView().setOnClickListener(v -> {
                EventCollector.onEvent(context, "completedPage_videoPlay_click");
                Intent video = new Intent(Intent.ACTION_VIEW);
                File file = new File(fileName);
                Log.e(tag, "onClick: "+fileName);
                Uri contentUri = FileProvider.getUriForFile(context,
                        authority,
                        file);
                video.setDataAndType(contentUri, "video/*");
                video.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(video);
            });
        }

        holder.findView(R.id.menu_bar).setOnClickListener(v -> {
            showEditMenu(holder.findView(R.id.video_menu), holder,entity, position);
        });
        // The contains checks keep selectedFileNames free of duplicates and skip removing a name
        // that is not present.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            items.get(position).setCheck(isChecked);
            if (isChecked && !selectedFileNames.contains(fileName)) {
                selectedFileNames.add(fileName);
            } else if (!isChecked && selectedFileNames.contains(fileName)) {
                selectedFileNames.remove(fileName);
            }
        });

        // The listener is attached before this call, so setting the state of a reused checkbox
        // runs this row's listener and not one left from an earlier bind.
        checkBox.setChecked(items.get(position).isCheck());
    }
    private void showEditMenu(View anchor, CommonViewHolder holder, VideoEntity entity, int position) {
        // Fills the location field with the anchor's screen position; the popup placement is
        // computed separately and shifted left by 22dp.
        anchor.getLocationOnScreen(location);
        View popContentView = LayoutInflater.from(context).inflate(R.layout.video_edit_menu, null);
        int[] locationBookmarks = ScreenUtil.calculatePopupPosition(context, anchor, popContentView);
        int xOffset = ScreenUtil.dpToPx(22);
        locationBookmarks[0] -= xOffset;
        bindEditMenuActions(popContentView, entity, position);
        popupMenu = new PopupDialog.PopupDialogBuilder(context)
                .setContentView(popContentView)
                .build()
                .showAt(anchor, Gravity.TOP | Gravity.START, locationBookmarks[0], locationBookmarks[1]);
    }

    private void bindEditMenuActions(View popContentView, VideoEntity entity, int position) {
        View.OnClickListener menuClickListener = v -> {
            if (popupMenu != null) {
                popupMenu.dismiss();
            }
            String orignLink = entity.getFileName();
            // The folder part keeps the trailing slash: "/sdcard/Download/clip.mp4" gives
            // "/sdcard/Download/", which rename and the folder dialog both use.
            final String dirPath = orignLink.substring(0, orignLink.lastIndexOf("/")+1);
            switch (v.getId()) {
                case R.id.menu_share:
                    // Shares the entry's domain, not the video file.
                    AppUtil.shareDomain(context,entity.getDomain());
                    break;
                case R.id.menu_rename:
                    renameVideo(entity.getFileName(), dirPath,entity.getDomain(),entity.getUrl(),entity.getFileSize(),position);
                    break;
                case R.id.menu_forward:
                    // Sends the video's source URL to the fragment.
                    listener.onFragmentInteraction(Uri.parse(entity.getUrl()));
                    break;
                case R.id.menu_dir:
                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    final View view = LayoutInflater.from(context).inflate(R.layout.google_dialog, null);
                    final TextView title =  view.findViewById(R.id.dialog_title);
                    final TextView content =  view.findViewById(R.id.dialog_content);
                    final TextView agree =  view.findViewById(R.id.dialog_agree);
                    final TextView disagree =  view.findViewById(R.id.dialog_disagree);
                    title.setText(context.getResources().getString(R.string.downloaddir));
                    content.setText(dirPath);
                    // The second dialog button is relabelled as copy and copies the folder path;
                    // the first just closes the dialog.
                    disagree.setText(context.getResources().getString(R.string.copy));
                    final Dialog dialog = builder.create();
                    dialog.show();
                    // The custom view is set after show(), so it replaces the window content the
                    // dialog installs.
                    dialog.getWindow().setContentView(view);
                    dialog.getWindow().setGravity(Gravity.CENTER);
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    agree.setOnClickListener(v1 -> {
                        dialog.dismiss();
                    });
                    disagree.setOnClickListener(v12 -> {
                        dialog.dismiss();
                        AppUtil.copyPath(context, dirPath);
                    });
                    break;
                case R.id.menu_delete:
                    confirmDelete(entity, position);
                    break;
            }
        };
        popContentView.findViewById(R.id.menu_share).setOnClickListener(menuClickListener);
        popContentView.findViewById(R.id.menu_rename).setOnClickListener(menuClickListener);
        popContentView.findViewById(R.id.menu_forward).setOnClickListener(menuClickListener);
        popContentView.findViewById(R.id.menu_dir).setOnClickListener(menuClickListener);
        popContentView.findViewById(R.id.menu_delete).setOnClickListener(menuClickListener);
    }

    private void confirmDelete(VideoEntity entity, int position) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View view = LayoutInflater.from(context).inflate(R.layout.google_dialog, null);
        final TextView title = view.findViewById(R.id.dialog_title);
        final TextView content = view.findViewById(R.id.dialog_content);
        final TextView agree = view.findViewById(R.id.dialog_agree);
        final TextView disagree = view.findViewById(R.id.dialog_disagree);
        title.setVisibility(View.GONE);
        content.setText(context.getResources().getString(R.string.delete_confirm));
        final Dialog dialog = builder.create();
        dialog.show();
        // Same dialog setup as the folder dialog: the custom view is installed after show().
        dialog.getWindow().setContentView(view);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        agree.setOnClickListener(v -> {
            dialog.dismiss();
            deleteVideo(entity, position);
        });
        disagree.setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    private void deleteVideo(VideoEntity entity, int position) {
        // The saved record is deleted only if the file was removed, but the row leaves the list in
        // both cases.
        boolean deletePath = FileHelper.deletePath(context, entity.getFileName(), false);
        if (deletePath) {
            CompletedVideos completedVideos = new CompletedVideos(context);
            completedVideos.deleteCompleteVideo(entity.getFileName());
        }
        items.remove(position);
        // After a removal the ad row may need to move or go away, so it is placed again before the
        // redraw; the fragment is then told through onStopDownload.
        refreshAdPosition();
        notifyDataSetChanged();
        listener.onStopDownload();
    }

    private void renameVideo(String orignLink, String dirPath, String Name, String url, String size, int position) {
        final android.support.v7.app.AlertDialog.Builder renameDialog = new android.support.v7.app.AlertDialog.Builder(context);
        final View dialogView = View.inflate(context, R.layout.dialog_edit, null);
        final EditText editText = dialogView.findViewById(R.id.dialog_edit);
        // Takes the name between the last slash and the last dot: "/sdcard/Download/clip.mp4"
        // gives "clip", which prefills the edit field.
        final String filename = orignLink.substring(orignLink.lastIndexOf("/")+1, orignLink.lastIndexOf("."));
        editText.setText(filename);
        renameDialog.setView(dialogView);
        renameDialog.setTitle(R.string.menu_edit);
        renameDialog.setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {

            @SuppressLint("ApplySharedPref")
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                final String newName = editText.getText().toString().trim();
                if (newName.isEmpty()) {
                    ToastUtil.showResourceToast(context, R.string.toast_input_empty);
                } else {
                    KeyboardUtil.hideKeyboard(context, editText);
                    dialog.cancel();
                    final String extename = orignLink.substring(orignLink.lastIndexOf("."), orignLink.length());
                    // Slashes become dashes so the new name stays inside dirPath; "a/b" becomes
                    // "a-b", and the old extension is appended again.
                    String rename = newName.replace("/","-");
                    boolean isSuccess = FileHelper.renameFile(context, dirPath, filename + extename,
                            rename + extename);
                    // Only a successful file rename updates the stored record and the row's path;
                    // the redraw below runs either way.
                    if(isSuccess){
                        CompletedVideos completedVideos = new CompletedVideos(context);
                        // Name receives the entry's domain, passed on unchanged with url and size.
                        completedVideos.updateCompleteInfo(orignLink, dirPath + rename+extename,Name,url,size);
                        items.get(position).setFileName(dirPath + rename+extename);
                    }
                    notifyDataSetChanged();
                }
            }
        });
        renameDialog.setNegativeButton(R.string.app_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                KeyboardUtil.hideKeyboard(context, editText);
                dialog.cancel();
            }
        });
        android.support.v7.app.AlertDialog dialog = renameDialog.create();
        dialog.show();
        KeyboardUtil.showKeyboard(context, editText);
    }
    @Override
    public void onClick(View v) {

        // Clicks on the ad container and every other id are taken without any action.
        switch (v.getId()) {
            case R.id.root_ad_view:
                break;
            default:
                break;
        }
    }

}
