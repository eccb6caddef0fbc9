/*
 * Wraps the list it is given, so getItems returns that same list and changes to it show after
 * notifyDataSetChanged. getView reuses convertView when there is one and sets the icon, title and
 * badge each time. Because every field is set again, no icon or badge from a recycled row is left
 * behind.
 */
package ir.landatix.isaco.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ir.landatix.isaco.R;
import ir.landatix.isaco.models.RowItem;

import java.util.List;

/**
 * Rows of the home drawer: icon, title and, when above zero, a badge with the count.
 */
public class DrawerListAdapter extends BaseAdapter {

    private final Context context;
    private final List<RowItem> items;

    public DrawerListAdapter(Context context, List<RowItem> items) {
        this.context = context;
        this.items = items;
    }

    public List<RowItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RowItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_drawer, parent, false);
        RowItem item = items.get(position);
        ImageView icon = row.findViewById(R.id.drawer_icon);
        // Only a positive resource id is set; zero or below clears the image, so a recycled row
        // does not keep an older icon.
        if (item.getIcon() > 0)
            icon.setImageResource(item.getIcon());
        else
            icon.setImageDrawable(null);
        ((TextView) row.findViewById(R.id.drawer_title)).setText(item.getTitle());
        TextView badge = row.findViewById(R.id.drawer_badge);
        badge.setText(String.valueOf(item.getBadge()));
        // The count is always written but shown only above zero, e.g. 3 shows "3" while 0 hides
        // the badge.
        badge.setVisibility(item.getBadge() > 0 ? View.VISIBLE : View.GONE);
        return row;
    }
}
