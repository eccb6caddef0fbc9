package ir.landatix.isaco.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ir.landatix.isaco.R;
import ir.landatix.isaco.models.vehicle.ZaldatoHistory;

/**
 * Rows of a vehicle's road-side help requests: vehicle, problem, request time and state. It shares the caller's list, so the caller changes the list and notifies.
 */
public class ZaldatoHistoryAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<ZaldatoHistory> items;

    public ZaldatoHistoryAdapter(Context context, ArrayList<ZaldatoHistory> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ZaldatoHistory getItem(int position) {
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
        ZaldatoHistory item = items.get(position);
        ((TextView) row.findViewById(R.id.tv_item_title)).setText(item.getVehicleName());
        ((TextView) row.findViewById(R.id.tv_item_subtitle)).setText(item.getProblemName());
        ((TextView) row.findViewById(R.id.tv_item_date)).setText(item.getRequestDateTime());
        ((TextView) row.findViewById(R.id.tv_item_state)).setText(item.getStatus());
        return row;
    }
}
