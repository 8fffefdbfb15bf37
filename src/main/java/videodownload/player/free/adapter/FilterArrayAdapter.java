/*
 * ArrayAdapter of string labels whose filter never narrows the list. Every filtering pass reports
 * all labels, and publishing only asks the view to redraw or invalidate. getFilter always returns
 * the single filter built in the constructor.
 */
package videodownload.player.free.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

public class FilterArrayAdapter extends ArrayAdapter<String> implements Filterable {

    /**
     * The same array is also passed to the ArrayAdapter superclass, which supplies the rows.
     */
    String[] labels;

    Filter filter;

    public FilterArrayAdapter(Context context, int textViewResourceId, String[] labels) {
        super(context, textViewResourceId, labels);

        this.labels = labels;

        // Always returns the full label list, whatever the constraint
        filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // results.values is not applied anywhere by publishResults, so the rows stay the
                // array given to super.
                results.values = FilterArrayAdapter.this.labels;
                results.count = FilterArrayAdapter.this.labels.length;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // count is always labels.length, so an empty array invalidates the view and any
                // non-empty one, for example 3 labels, refreshes it.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    @Override
    public Filter getFilter() {
        return filter;
    }
}
