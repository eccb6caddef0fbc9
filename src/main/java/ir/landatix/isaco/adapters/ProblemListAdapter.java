/*
 * Serves a ListView with the titles of the caller's problem entries, one item_problem row each,
 * reusing recycled rows. It keeps no state of its own beyond the shared list.
 */
package ir.landatix.isaco.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ir.landatix.isaco.R;
import ir.landatix.isaco.models.agent.Problem;

/**
 * Rows of one level of the problem tree: each entry's title. It shares the caller's list, so the caller changes the list and notifies.
 */
public class ProblemListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The caller's own list: to show another level it changes this list and calls
     * notifyDataSetChanged.
     */
    private final ArrayList<Problem> items;

    public ProblemListAdapter(Context context, ArrayList<Problem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Problem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so the same id points to a different problem once the list is
        // changed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when there is none to reuse.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_problem, parent, false);
        Problem item = items.get(position);
        ((TextView) row.findViewById(R.id.tv_item_title)).setText(item.getTitle());
        return row;
    }
}
