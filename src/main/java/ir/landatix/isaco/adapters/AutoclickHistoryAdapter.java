package ir.landatix.isaco.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ir.landatix.isaco.R;
import ir.landatix.isaco.models.profile.AutoClickZaldatoHistory;

/**
 * Rows of a vehicle's auto-click (on-site) services: vehicle, kind of help, request date and state. It shares the caller's list, so the caller changes the list and notifies.
 */
public class AutoclickHistoryAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<AutoClickZaldatoHistory> items;

    public AutoclickHistoryAdapter(Context context, ArrayList<AutoClickZaldatoHistory> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AutoClickZaldatoHistory getItem(int position) {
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
        AutoClickZaldatoHistory item = items.get(position);
        ((TextView) row.findViewById(R.id.tv_item_title)).setText(item.getBrandName());
        ((TextView) row.findViewById(R.id.tv_item_subtitle)).setText(item.getRescuerName());
        ((TextView) row.findViewById(R.id.tv_item_date)).setText(item.getQsDate());
        ((TextView) row.findViewById(R.id.tv_item_state)).setText(item.getState());
        return row;
    }
}
