/*
 * Lets ArrayAdapter build both the closed view and the drop-down view from the given resource,
 * then sets the app's regular typeface on the result. Any other view is returned untouched.
 */
package ir.landatix.isaco.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import shared.app.core.utils.Typefaces;

import java.util.List;

/**
 * Texts in the app's typeface, for spinners and lists.
 */
public class StringArrayAdapter extends ArrayAdapter<String> {

    public StringArrayAdapter(Context context, int resource, List<String> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return withFont(super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return withFont(super.getDropDownView(position, convertView, parent));
    }

    private View withFont(View view) {
        // Only a root that is itself a TextView is changed; a layout holding a TextView deeper
        // inside keeps its own font.
        if (view instanceof TextView)
            ((TextView) view).setTypeface(Typefaces.get(getContext(), Typeface.NORMAL));
        return view;
    }
}
