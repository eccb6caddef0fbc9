/*
 * Subclasses supply only the two texts of an item; this class counts the items, returns them and
 * fills simple_list_item_2 rows, reusing recycled ones.
 */
package ir.landatix.isaco.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Base of the list adapters that show each item in two lines (android.R.layout.simple_list_item_2).
 */
abstract class TwoLineAdapter<T> extends BaseAdapter {

    /**
     * Protected so subclasses can read string resources while building their lines.
     */
    protected final Context context;
    /**
     * The caller's list, shared and not copied.
     */
    private final List<T> items;

    TwoLineAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    abstract String firstLine(T item);

    abstract String secondLine(T item);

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
        // Ids are positions, not item ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both lines are built from the same item at this position; a recycled view just gets new
        // texts.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(firstLine(getItem(position)));
        ((TextView) view.findViewById(android.R.id.text2)).setText(secondLine(getItem(position)));
        return view;
    }
}
