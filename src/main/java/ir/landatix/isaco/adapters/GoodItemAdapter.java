package ir.landatix.isaco.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ir.landatix.isaco.activities.PartDetailActivity;
import ir.landatix.isaco.models.parts.GoodItem;
import shared.app.core.utils.UiUtils;

/**
 * Parts found by a price search: the part's name (and maker, when known), then its number and
 * price. A tap opens the part's details (extra "part").
 */
public class GoodItemAdapter extends TwoLineAdapter<GoodItem> {

    public GoodItemAdapter(Context context, List<GoodItem> items) {
        super(context, items);
    }

    @Override
    String firstLine(GoodItem item) {
        String brand = item.getBrand();
        return item.getGoodName() + (brand == null || brand.isEmpty() ? "" : " (" + brand + ")");
    }

    @Override
    String secondLine(GoodItem item) {
        return item.getGoodCode() + "   " + UiUtils.formatPrice(item.getPrice()) + " ریال";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        GoodItem item = getItem(position);
        view.setOnClickListener(v -> context.startActivity(new Intent(context, PartDetailActivity.class).putExtra("part", item)));
        return view;
    }
}
