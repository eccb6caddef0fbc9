package ir.landatix.isaco.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ir.landatix.isaco.R;
import ir.landatix.isaco.models.vehicle.TurnHistory;

/**
 * Rows of a vehicle's service turns: vehicle, agent, date and time, and the turn's state. It shares the caller's list, so the caller changes the list and notifies.
 */
public class TurnHistoryAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<TurnHistory> items;

    public TurnHistoryAdapter(Context context, ArrayList<TurnHistory> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public TurnHistory getItem(int position) {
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
        TurnHistory item = items.get(position);
        ((TextView) row.findViewById(R.id.tv_item_title)).setText(item.getCarName());
        ((TextView) row.findViewById(R.id.tv_item_subtitle)).setText(item.getAgentName());
        ((TextView) row.findViewById(R.id.tv_item_date)).setText(item.getTurnDate() + " - " + item.getTurnTime());
        ((TextView) row.findViewById(R.id.tv_item_state)).setText(item.getTurnStateString());
        return row;
    }
}
