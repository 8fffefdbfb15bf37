/*
 * Row view holder used by BaseItemAdapter. It inflates a layout once, stores itself as the root
 * view's tag, and caches child lookups by view id. get reuses the holder found in a recycled
 * view's tag and only updates its position. Because of that, views found by findView on earlier
 * binds are reused for the same root.
 */
package videodownload.player.free.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CommonViewHolder {

    /**
     * Maps a view id to the child found under rootView, filled lazily by findView.
     */
    private SparseArray<View> views;
    private int position;
    private View rootView;

    public CommonViewHolder(Context context, ViewGroup parent,
                            int layoutResId, int position) {
        this.position = position;
        this.views = new SparseArray<>();
        this.rootView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        // The tag is what lets get find this holder again when the list hands back the view as
        // convertView.
        this.rootView.setTag(this);
    }

    public static CommonViewHolder get(Context context, View convertView,
                                 ViewGroup parent, int layoutResId, int position) {

        // A recycled view without a tag was not built here, so it is not reused and a new layout
        // is inflated.
        if (convertView == null || convertView.getTag() == null) {
            return new CommonViewHolder(context, parent, layoutResId, position);
        }

        CommonViewHolder holder = (CommonViewHolder) convertView.getTag();
        holder.position = position;
        return holder;
    }

    // Looks up a child view once and caches it by id
    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = this.rootView.findViewById(viewId);
            // A missing id stores null, and get on it returns null again, so the next call
            // searches the tree again.
            views.put(viewId, view);
        }

        // The cast is unchecked; the caller's target type decides it, and a mismatch fails at the
        // caller's assignment.
        return (T)view;
    }

    public View getRootView() {
        return rootView;
    }
}
