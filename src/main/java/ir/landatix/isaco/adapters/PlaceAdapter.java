/*
 * Serves a ListView from the caller's list of places: each row shows the place's description and,
 * below it, its latitude and longitude. Recycled rows are reused and only their texts are reset.
 * Ids come from the place id where one is set.
 */
package ir.landatix.isaco.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import ir.landatix.isaco.R;
import ir.landatix.isaco.models.profile.Place;

/**
 * Rows of the saved places (name and point) over the caller's list, which it shares. A row's
 * second child is the swipe's undo view.
 */
public class PlaceAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Shared with the caller, not copied.
     */
    private final ArrayList<Place> places;

    public PlaceAdapter(Context context, ArrayList<Place> places) {
        this.context = context;
        this.places = places;
    }

    @Override
    public int getCount() {
        return places.size();
    }

    @Override
    public Place getItem(int position) {
        return places.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A place with no id uses its position, which can collide with another place's real id.
        Integer id = places.get(position).getPlaceId();
        return id == null ? position : id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_place, parent, false);
        // Locale.ENGLISH keeps a dot as the decimal mark and Latin digits whatever the device
        // locale. E.g. 35.7 and 51.4 print as "35.70000, 51.40000"; if either coordinate is null
        // the line is empty.
        Place place = places.get(position);
        ((TextView) row.findViewById(R.id.tv_item_title)).setText(place.getDesc());
        ((TextView) row.findViewById(R.id.tv_item_desc)).setText(place.getLat() == null || place.getLng() == null ? ""
                : String.format(Locale.ENGLISH, "%.5f, %.5f", place.getLat(), place.getLng()));
        return row;
    }
}
