/*
 * Generic list adapter that renders every row from one layout, using a caller-supplied context and
 * list. getView gets a recycled or fresh CommonViewHolder for that layout, passes it with the
 * row's item to the subclass's convert, and returns the holder's root view. Subclasses only fill
 * in convert. Count and items are read directly from the list.
 */
package videodownload.player.free.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseItemAdapter<T> extends BaseAdapter {

    protected Context context;
    /**
     * The caller's list is held by reference, so its later changes show up in the rows after
     * notifyDataSetChanged.
     */
    protected List<T> items;
    protected LayoutInflater inflater;
    private int layoutResId;

    public BaseItemAdapter(Context context, List<T> items,
                           int layoutResId) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.layoutResId = layoutResId;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids follow positions rather than items when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder holder = CommonViewHolder.get(context, convertView, parent, layoutResId, position);
        // convert always runs after the holder's position is set, so it sees the current row even
        // on a recycled view.
        convert(holder, getItem(position), position);
        return holder.getRootView();
    }

    public abstract void convert(CommonViewHolder viewHolder, T item, int position);
}
