package ir.landatix.isaco.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ir.landatix.isaco.R;

/**
 * Base of the history lists (R.layout.item_history): each item shows a title, a subtitle, a date
 * and a state. It shares the caller's list, so the caller changes the list and notifies.
 */
abstract class HistoryRowAdapter<T> extends BaseAdapter {

    private final Context context;
    private final List<T> items;

    HistoryRowAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    /** The title, subtitle, date and state of the item. */
    abstract String[] row(T item);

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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_history, parent, false);
        String[] texts = row(items.get(position));
        ((TextView) view.findViewById(R.id.tv_item_title)).setText(texts[0]);
        ((TextView) view.findViewById(R.id.tv_item_subtitle)).setText(texts[1]);
        ((TextView) view.findViewById(R.id.tv_item_date)).setText(texts[2]);
        ((TextView) view.findViewById(R.id.tv_item_state)).setText(texts[3]);
        return view;
    }
}
