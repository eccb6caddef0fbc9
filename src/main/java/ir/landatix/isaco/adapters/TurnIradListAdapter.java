package ir.landatix.isaco.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ir.landatix.isaco.R;
import ir.landatix.isaco.models.vehicle.TurnIrad;

/**
 * Rows of the problems reported with a turn: the chosen titles of the three levels and the user's description. It shares the caller's list, so the caller changes the list and notifies.
 */
public class TurnIradListAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<TurnIrad> items;

    public TurnIradListAdapter(Context context, ArrayList<TurnIrad> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public TurnIrad getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_history, parent, false);
        TurnIrad item = items.get(position);
        ((TextView) row.findViewById(R.id.tv_item_title)).setText(item.getTitlePath());
        ((TextView) row.findViewById(R.id.tv_item_subtitle)).setText(item.getFaultDesc());
        ((TextView) row.findViewById(R.id.tv_item_date)).setText("");
        ((TextView) row.findViewById(R.id.tv_item_state)).setText("");
        return row;
    }
}
