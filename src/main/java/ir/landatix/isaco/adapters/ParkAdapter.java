/*
 * Serves a ListView from the caller's list of parkings, filling an item_place row with each title
 * and description. A recycled row is reused as is and only its texts are reset. Ids come from the
 * parking's own id where it has one.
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
import ir.landatix.isaco.models.profile.Parking;

/**
 * Rows of the saved parking spots (title and address) over the caller's list, which it shares. A
 * row's second child is the swipe's undo view.
 */
public class ParkAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Not copied: changes the caller makes show after notifyDataSetChanged.
     */
    private final ArrayList<Parking> parkings;

    public ParkAdapter(Context context, ArrayList<Parking> parkings) {
        this.context = context;
        this.parkings = parkings;
    }

    @Override
    public int getCount() {
        return parkings.size();
    }

    @Override
    public Parking getItem(int position) {
        return parkings.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A parking with no id falls back to its position, e.g. row 3 gets id 3, which may equal
        // another parking's real id.
        Long id = parkings.get(position).getId();
        return id == null ? position : id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list gives no view to reuse.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_place, parent, false);
        Parking parking = parkings.get(position);
        ((TextView) row.findViewById(R.id.tv_item_title)).setText(parking.getTitle());
        ((TextView) row.findViewById(R.id.tv_item_desc)).setText(parking.getDesc());
        return row;
    }
}
