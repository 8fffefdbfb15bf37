/*
 * RecyclerView adapter for browsing-history entries with an optional ad row. When an ad view is
 * set, a placeholder History is kept at index 1 of the shared list, and that position gets view
 * type 1, whose holder moves the single AdView into its container. Normal rows handle tap,
 * long-press and a popup menu whose actions go to HistoryActionListener. Delete goes through
 * HistoryService, then re-places the placeholder and notifies. The caller's list object is changed
 * in place, and row taps need onAttachedToRecyclerView to have stored the RecyclerView.
 */
package videodownload.player.free.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelor.ad.bannerad.AdView;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import videodownload.player.free.R;
import videodownload.player.free.database.HistoryService;
import videodownload.player.free.entity.History;
import videodownload.player.free.util.ScreenUtil;
import videodownload.player.free.view.PopupDialog;

public class HistoryAdapter extends RecyclerView.Adapter implements View.OnClickListener, View.OnLongClickListener {
    private Context context;
    private HistoryActionListener actionListener;
    private RecyclerView recyclerView;
    private LayoutInflater inflater;
    private AdView adView;
    /**
     * The caller's own list: refreshAdPosition inserts and removes the placeholder directly in it.
     */
    List<History> historyList;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((HistoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public interface HistoryActionListener {
        void onShare(int pos, History history);

        void onCopyLink(int pos, History history);

        void onOpenInNewTab(int pos, History history);

        void onHistoryClick(int pos, History history);

        boolean onItemLongClick(int pos, History history);

        void onHistoryEmpty();
    }

    public void setActionListener(HistoryActionListener listener) {
        actionListener = listener;
    }

    public void setAdView(AdView adView) {
        this.adView = adView;
        // Setting or clearing the ad view re-places or drops the placeholder in the list.
        refreshAdPosition();
    }

    public HistoryAdapter(Context context, List<History> historyList) {
        this.context = context;
        this.historyList = historyList;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // ScreenUtil is initialised here, ahead of the popup placement that calls it.
        ScreenUtil.initMetrics(context);
        refreshAdPosition();
    }

    // Keeps the ad placeholder at position 1 while an ad view is set
    private void refreshAdPosition() {

        // A fresh placeholder is made on each call, so removing an older one depends on
        // History.equals treating them as equal.
        History placeHolderHisoty = History.createAdHisoty();
        if (historyList != null && historyList.size() > 0) {
            historyList.remove(placeHolderHisoty);
            // For example, [A, B] with an ad set becomes [A, ad, B], and [A] becomes [A, ad]. An
            // empty list never gets a placeholder, and with no ad view the placeholder is only
            // removed.
            if (adView != null && historyList.size() > 0) {
                historyList.add(1, placeHolderHisoty);
            }
        }
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }

    public void bindHolder(HistoryViewHolder holder, int position) {
        final History item = historyList.get(position);
        if (holder != null) {
            holder.bind(item, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int result = 0;
        // Type 1 is tied to index 1 only while an ad view is set, which matches where
        // refreshAdPosition puts the placeholder.
        if (position == 1 && adView != null) {
            result = 1;
        }
        return result;
    }

    public HistoryViewHolder createHolder(ViewGroup parent, int viewType) {
        HistoryViewHolder holder = null;
        if (viewType == 0) {
            View itemView = inflater.inflate(R.layout.item_history, parent, false);
            // Only normal rows get the adapter as click and long-click listener; ad rows have
            // none.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            holder = new HistoryViewHolder(itemView);
        } else {
            View itemView = inflater.inflate(R.layout.item_history_ad, parent, false);
            holder = new AdViewHolder(itemView);
        }
        return holder;
    }

    class HistoryViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        ImageView pointBar;
        TextView nameText;
        ImageView bookmarkMenu;
        TextView domainText;
        View itemView;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.webicon);
            this.pointBar = itemView.findViewById(R.id.point_bar);
            this.bookmarkMenu = itemView.findViewById(R.id.bookmark_menu);
            this.nameText = itemView.findViewById(R.id.webName);
            this.domainText = itemView.findViewById(R.id.webDomain);
            this.itemView = itemView;
        }

        public void bind(final History item, final int position) {
            if (item != null) {
                nameText.setText(item.getName());
                // An empty or missing name is replaced by the network-error string, while the URL
                // is still shown as the domain.
                if (TextUtils.isEmpty(item.getName())) {
                    String rsourcesNetWorkFail = context.getResources().getString(R.string.network_open_err);
                    nameText.setText(rsourcesNetWorkFail);
                }
                domainText.setText(item.getUrl());
            }

            bookmarkMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is anchored on pointBar rather than the tapped menu icon, with the
                    // position captured at bind time.
                    showPopupMenu(pointBar, position);
                }
            });
        }
    }

    private void showPopupMenu(View v, final int position) {

        final View menuView = LayoutInflater.from(context).inflate(R.layout.history_pop_menu, null);
        // The position is computed against the anchor and menu view, then shifted left by 18dp
        // converted to pixels.
        int[] location = ScreenUtil.calculatePopupPosition(context, v, menuView);
        int xOff = ScreenUtil.dpToPx(18F);
        location[0] -= xOff;

        bindMenuListeners(menuView, position);

        // Kept in a field so the menu's click listener can dismiss it.
        popupWindow = new PopupDialog.PopupDialogBuilder(context)
                .setContentView(menuView)
                .build()
                .showAt(v, Gravity.TOP|Gravity.START, location[0], location[1]);
    }

    PopupDialog popupWindow;

    private void bindMenuListeners(View menuView, final int position) {

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // The bound position may be stale by the time of the tap, so it is checked against
                // the current size first.
                if (historyList.size() > position) {
                    switch (v.getId()) {
                        case R.id.history_open: {
                            actionListener.onHistoryClick(position, historyList.get(position));
                            break;
                        }
                        case R.id.open_in_newlabel: {
                            actionListener.onOpenInNewTab(position, historyList.get(position));
                            break;
                        }
                        case R.id.history_share: {
                            actionListener.onShare(position, historyList.get(position));
                            break;
                        }
                        case R.id.history_copylink: {
                            actionListener.onCopyLink(position, historyList.get(position));
                            break;
                        }
                        case R.id.history_delete: {
                            final History delHistory = historyList.get(position);
                            // Removal runs through HistoryService's observable, with results
                            // observed on the main thread. The emitted String is not used, and the
                            // list is refreshed for each emission.
                            HistoryService.removeHistory(context, delHistory).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<String>() {
                                        @Override
                                        public void accept(String lucky) throws Exception {
                                            refreshAdPosition();
                                            // Counted after the placeholder refresh, so only a
                                            // truly empty list reports onHistoryEmpty.
                                            if (getItemCount() == 0) {
                                                if(actionListener != null){
                                                    actionListener.onHistoryEmpty();
                                                }
                                            }
                                            notifyDataSetChanged();
                                        }
                                    });
                        }
                    }
                }
            }
        };

        menuView.findViewById(R.id.history_open).setOnClickListener(listener);
        menuView.findViewById(R.id.open_in_newlabel).setOnClickListener(listener);
        menuView.findViewById(R.id.history_share).setOnClickListener(listener);
        menuView.findViewById(R.id.history_copylink).setOnClickListener(listener);
        menuView.findViewById(R.id.history_delete).setOnClickListener(listener);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so onClick and onLongClick can turn a tapped view into its adapter position.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onClick(View v) {
        try {
            // Views not bound to an adapter position give a negative value and are skipped.
            int pos = recyclerView.getChildAdapterPosition(v);
            if (actionListener != null && pos >= 0) {
                if (historyList.size() > pos) {
                    actionListener.onHistoryClick(pos, historyList.get(pos));
                }
            }
        } catch (Throwable t) {
            // Any failure in the lookup or the listener is printed and swallowed, so a tap never
            // crashes the list.
            t.printStackTrace();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        try {
            int pos = recyclerView.getChildAdapterPosition(v);
            if (actionListener != null && pos >= 0) {
                if (historyList.size() > pos) {
                    return actionListener.onItemLongClick(pos, historyList.get(pos));
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Returning false leaves the long press unconsumed when no listener handled it.
        return false;
    }

    /**
     * Ad row holder; it reuses the HistoryViewHolder lookups and overrides bind to ignore the
     * History item.
     */
    class AdViewHolder extends HistoryViewHolder {
        RelativeLayout adContainer;

        public AdViewHolder(View itemView) {
            super(itemView);
            this.adContainer = itemView.findViewById(R.id.root_ad_view);
        }

        // Moves the shared ad view into this row's container
        @Override
        public void bind(History item, int position) {
            if (adView != null) {
                // A view can only have one parent, so the ad is detached from any earlier row's
                // container before it is added here.
                ViewGroup pidView = (ViewGroup) adView.getParent();
                if (pidView != null) {
                    pidView.removeView(adView);
                }
                adContainer.addView(adView);
            }
        }
    }
}
