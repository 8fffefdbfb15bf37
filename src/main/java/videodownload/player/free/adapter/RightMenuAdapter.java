/*
 * Side-menu adapter. Each row shows a text resource and an icon taken from its RightMenuItem, and
 * the row at position 6 also shows a checkbox whose state comes from the checked flag.
 * setCheckedPc only stores the flag, and rows pick it up the next time they are bound.
 */
package videodownload.player.free.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import videodownload.player.free.R;
import videodownload.player.free.entity.RightMenuItem;

public class RightMenuAdapter extends BaseItemAdapter<RightMenuItem> {

    private Context menuContext;
    /**
     * Drawn into the checkbox of the row at position 6 on each bind.
     */
    private boolean checked;
    public void setCheckedPc(boolean check){
        Log.e("rightmenu","setCheckedPc: ");
        // No redraw is requested here; the caller must notify the adapter for the checkbox to
        // change.
        this.checked = check;

    }

    public RightMenuAdapter(Context context, List<RightMenuItem> items,
                        int layoutResId) {
        super(context, items, layoutResId);
        // Holds the same context that the superclass stores.
        this.menuContext = context;
    }

    @Override
    public void convert(CommonViewHolder holder, RightMenuItem item, int position) {
        ((TextView)holder.findView(R.id.label_title)).setText(item.getTextId());
        ((ImageView)(holder.findView(R.id.label_logo))).setImageResource(item.getResId());
        // The item at position 6 carries the checkbox
        if(position == 6){
            ((CheckBox) holder.findView(R.id.label_pc)).setVisibility(View.VISIBLE);
            ((CheckBox) holder.findView(R.id.label_pc)).setChecked(checked);
        }
    }
}
