/*
 * Shows a list of saved bookmarks in a RecyclerView and turns row taps, long presses and a per-row
 * popup menu into calls on a BookmarkListener. Row clicks go through the adapter itself, which
 * finds the row's position from the attached RecyclerView. The menu button opens a PopupDialog
 * next to the row's pointBar, and its actions are dispatched by the row index captured at bind
 * time. Delete and rename go through BookmarkService, whose results are observed on the main
 * thread before the list is redrawn. The adapter and its callers share the bookmarks list.
 */
package videodownload.player.free.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import videodownload.player.free.R;
import videodownload.player.free.database.BookmarkService;
import videodownload.player.free.entity.Bookmark;
import videodownload.player.free.util.KeyboardUtil;
import videodownload.player.free.util.ScreenUtil;
import videodownload.player.free.util.ToastUtil;
import videodownload.player.free.view.PopupDialog;

public class BookmarkAdapter extends RecyclerView.Adapter implements View.OnClickListener,
        View.OnLongClickListener {

    private List<Bookmark> bookmarks;
    private LayoutInflater inflater;
    private Activity activity;
    private BookmarkListener listener;
    /**
     * Set only in onAttachedToRecyclerView; the row click handlers need it to turn a clicked view
     * into an adapter position.
     */
    private RecyclerView recyclerView;
    /**
     * Holds the most recently shown menu so a menu action can dismiss it before running.
     */
    PopupDialog popupMenu;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only creates BookmarkViewHolder instances.
        bindViewHolder((BookmarkAdapter.BookmarkViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }


    public interface BookmarkListener {
        void onBookmarkClick(int position, Bookmark bookmark);

        boolean onItemLongClick(int position, Bookmark bookmark);

        void onOpenInNewTab(int position, Bookmark bookmark);

        void onShare(int position, Bookmark bookmark);

        void onCopyLink(int position, Bookmark bookmark);

        void onBookmarksEmpty();

        void onEditFinished();
    }

    public void setListener(BookmarkListener listener) {
        this.listener = listener;
    }

    public BookmarkAdapter(Activity activity, List<Bookmark> bookmarks) {
        this.activity = activity;
        this.bookmarks = bookmarks;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Called once per adapter, before showPopupMenu uses ScreenUtil for placement.
        ScreenUtil.initMetrics(activity);
    }

    public BookmarkViewHolder inflateViewHolder(ViewGroup viewGroup, int i) {
        // The adapter is the click and long-click listener for every row root, so row taps end up
        // in onClick and onLongClick below.
        View root = inflater.inflate(R.layout.item_bookmark_list, viewGroup, false);
        root.setOnClickListener(this);
        root.setOnLongClickListener(this);
        return new BookmarkAdapter.BookmarkViewHolder(root);
    }

    public void bindViewHolder(final BookmarkViewHolder holder, final int i) {
        holder.nameView.setText(bookmarks.get(i).getName());
        holder.domainView.setText(bookmarks.get(i).getLink());
        // The menu listener captures the index i from this bind; notifyDataSetChanged rebinds
        // rows, which refreshes the captured index.
        holder.menuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopupMenu(holder.pointBar, i);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        return bookmarks != null ? bookmarks.size() : 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so onClick and onLongClick can call getChildAdapterPosition.
        this.recyclerView = recyclerView;
    }

    private void showPopupMenu(View anchor, final int position) {
        View popContentView = LayoutInflater.from(activity).inflate(R.layout.bookmark_pop_menu, null);
        // The returned array holds x at index 0 and y at index 1; x is then moved left by 18dp, so
        // if the computed x is 500 the popup opens at 500 minus the pixel width of 18dp.
        int[] locationBookmarks = ScreenUtil.calculatePopupPosition(activity, anchor, popContentView);
        int xOffset = ScreenUtil.dpToPx(18);
        locationBookmarks[0] -= xOffset;
        bindMenuActions(popContentView, position);
        popupMenu = new PopupDialog.PopupDialogBuilder(activity)
                .setContentView(popContentView)
                .build()
                .showAt(anchor, Gravity.TOP | Gravity.START, locationBookmarks[0], locationBookmarks[1]);
    }

    private void bindMenuActions(View popContentView, int position) {
        // One listener serves every menu item; it closes the popup first, then picks the action by
        // the clicked view's id.
        View.OnClickListener menuClickListener = v -> {
            if (popupMenu != null) {
                popupMenu.dismiss();
            }
            switch (v.getId()) {
                case R.id.bookmark_open:
                    listener.onBookmarkClick(position, bookmarks.get(position));
                    break;
                case R.id.open_in_newlabel:
                    listener.onOpenInNewTab(position, bookmarks.get(position));
                    break;
                case R.id.bookmark_share:
                    listener.onShare(position, bookmarks.get(position));
                    break;
                case R.id.bookmark_copylink:
                    listener.onCopyLink(position, bookmarks.get(position));
                    break;
                case R.id.bookmark_delete:
                    Bookmark bookmark = bookmarks.get(position);
                    // This method does not change the bookmarks list; it reads the count and
                    // redraws once the service reports back on the main thread.
                    BookmarkService.removeBookmark(activity, bookmark)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(s -> {
                                // onBookmarksEmpty fires only when the count is zero at the time
                                // the result arrives and a listener is set.
                                if (getItemCount() == 0 && listener != null) {
                                    listener.onBookmarksEmpty();
                                }
                                notifyDataSetChanged();
                            });
                    break;
                case R.id.bookmark_edit:
                    showRenameDialog(position);
                    break;
            }
        };
        popContentView.findViewById(R.id.bookmark_open).setOnClickListener(menuClickListener);
        popContentView.findViewById(R.id.open_in_newlabel).setOnClickListener(menuClickListener);
        popContentView.findViewById(R.id.bookmark_share).setOnClickListener(menuClickListener);
        popContentView.findViewById(R.id.bookmark_copylink).setOnClickListener(menuClickListener);
        popContentView.findViewById(R.id.bookmark_delete).setOnClickListener(menuClickListener);
        popContentView.findViewById(R.id.bookmark_edit).setOnClickListener(menuClickListener);
    }
    private void showRenameDialog(final int position) {
        // The old name is captured before any edit because updateBookmark gets it together with
        // the renamed entry.
        final String oldName = bookmarks.get(position).getName();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View dialogView = View.inflate(activity, R.layout.dialog_edit, null);
        final EditText editText = dialogView.findViewById(R.id.dialog_edit);
        editText.setHint(activity.getResources().getString(R.string.rename_bookmark_hint));
        builder.setView(dialogView);
        builder.setTitle(R.string.menu_edit);
        builder.setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {

            @SuppressLint("ApplySharedPref")
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                final String newName = editText.getText().toString().trim();
                // Input that is empty after trimming shows a toast and closes the dialog, leaving
                // the bookmark unchanged.
                if (newName.isEmpty()) {
                    ToastUtil.showResourceToast(activity, R.string.toast_input_empty);
                    KeyboardUtil.hideKeyboard(activity, editText);
                    dialog.cancel();
                } else {
                    KeyboardUtil.hideKeyboard(activity, editText);
                    dialog.cancel();
                    // The name is changed in memory at once and the list redrawn, so the row shows
                    // the new name before the service replies; the callback sets it again and
                    // redraws once more.
                    bookmarks.get(position).setName(newName);
                    BookmarkService.updateBookmark(activity, oldName, bookmarks.get(position))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<String>() {
                                @Override
                                public void accept(String s) throws Exception {
                                    bookmarks.get(position).setName(newName);
                                    notifyDataSetChanged();
                                }
                            });
                    notifyDataSetChanged();
                }
                // Reached for both empty and non-empty input, so the listener hears about every OK
                // press.
                if (listener != null) {
                    listener.onEditFinished();
                }
            }
        });
        builder.setNegativeButton(R.string.app_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                KeyboardUtil.hideKeyboard(activity, editText);
                dialog.cancel();
                if (listener != null) {
                    listener.onEditFinished();
                }
            }
        });
        builder.create().show();
        // The keyboard is requested after show() so it opens for the dialog's edit field.
        KeyboardUtil.showKeyboard(activity, editText);
    }
    @Override
    public void onClick(View v) {
        // getChildAdapterPosition returns -1 for a view with no adapter position, which the check
        // below rejects along with indexes past the end of the list.
        int position = recyclerView.getChildAdapterPosition(v);
        if ((null != listener) && position >= 0 && bookmarks.size() > position) {
            listener.onBookmarkClick(position, bookmarks.get(position));
        }
    }

    @Override
    public boolean onLongClick(View v) {
        int position = recyclerView.getChildAdapterPosition(v);
        if ((null != listener) && position >= 0 && bookmarks.size() > position) {
            return listener.onItemLongClick(position, bookmarks.get(position));
        }

        // Returning false leaves the long press unconsumed when there is no listener or no valid
        // position.
        return false;
    }

    /**
     * Looks up the row's views once per inflated row; pointBar is the popup anchor and menuButton
     * opens the popup.
     */
    class BookmarkViewHolder extends RecyclerView.ViewHolder {

        ImageView webIcon, pointBar, menuButton;

        TextView nameView, domainView;

        View root;

        public BookmarkViewHolder(View itemView) {
            super(itemView);
            webIcon = itemView.findViewById(R.id.webicon);
            pointBar = itemView.findViewById(R.id.point_bar);
            menuButton = itemView.findViewById(R.id.bookmark_menu);
            nameView = itemView.findViewById(R.id.webName);
            domainView = itemView.findViewById(R.id.webDomain);
            root = itemView;
        }
    }


}
