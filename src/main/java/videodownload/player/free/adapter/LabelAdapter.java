/*
 * Adapter for tab labels built on BaseItemAdapter. Each row shows a label's title, or a default
 * string when the title is empty, plus a close icon that reports its row position to
 * LabelCloseListener. The row whose index equals selectedPosition gets a highlight colour pair.
 * setCloseListener must run before any close tap.
 */
package videodownload.player.free.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import videodownload.player.free.R;
import videodownload.player.free.entity.LabelBean;

public class LabelAdapter extends BaseItemAdapter<LabelBean> {

    /**
     * Public and read only at bind time, so callers change it and then notify the adapter to move
     * the highlight.
     */
    public int selectedPosition;
    LabelCloseListener closeListener;

    public LabelAdapter(Context context, List<LabelBean> items,
                         int layoutResId) {
        super(context, items, layoutResId);
    }

    @Override
    public void convert(CommonViewHolder holder, LabelBean item, final int position) {

        // The title is compared with equals, so it must be non-null; an empty title shows the
        // default label string.
        if (item.getTitle().equals("")) {
            ((TextView) holder.findView(R.id.label_title)).setText(R.string.label_default);
        } else {
            ((TextView) holder.findView(R.id.label_title)).setText(item.getTitle());
        }

        ((ImageView) (holder.findView(R.id.label_close))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the row is bound and passed as is to the listener.
                closeListener.onClose(position);
            }
        });

        // Both branches set the background and the text colour, so a recycled view never keeps the
        // other state's colours.
        if (selectedPosition == position) {
            holder.getRootView().setBackgroundColor(Color.parseColor("#e6e6e6"));
            ((TextView) holder.findView(R.id.label_title)).setTextColor(Color.parseColor("#323232"));
        } else {
            holder.getRootView().setBackgroundColor(Color.parseColor("#ffffff"));
            ((TextView) holder.findView(R.id.label_title)).setTextColor(Color.parseColor("#666666"));
        }

    }

    public void setCloseListener(LabelCloseListener listener) {
        this.closeListener = listener;
    }

    public interface LabelCloseListener {
        void onClose(int position);
    }
}
