/*
 * Builds wheel rows from an array by writing each element's toString into a row view. When no view
 * is passed in, a new row is made: a plain TextView if no item layout is set, otherwise the
 * inflated item layout. Changing the layout or the text-view id notifies the registered observers,
 * and an attached AbstractWheel responds by rebuilding its rows.
 */
package zaldato.widget.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel items from an array: each item's text in a row of the item layout (a plain text view
 * when none is set).
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

    private final Context context;
    private final T[] items;
    /**
     * A value of 0 means no layout is set, and rows are bare TextViews.
     */
    private int itemResource;
    /**
     * A value of 0 means the row view itself is the TextView that receives the text.
     */
    private int itemTextResource;
    private final DataSetObservable observers = new DataSetObservable();

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    /** The layout of a row. */
    public void setItemResource(int itemResource) {
        this.itemResource = itemResource;
        // An attached wheel's observer calls showItems, so existing rows are rebuilt with the new
        // layout.
        observers.notifyChanged();
    }

    /** The text view of the row layout that shows the item. */
    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
        observers.notifyChanged();
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // The index must lie within 0..items.length-1, and a null element would throw on toString.
        return row(convertView, parent, items[index].toString());
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        return row(convertView, parent, "");
    }

    private View row(View view, ViewGroup parent, String text) {
        // Inflating with attachToRoot false lets the parent supply only layout params, since the
        // wheel adds the view itself.
        if (view == null)
            view = itemResource == 0 ? new TextView(context) : LayoutInflater.from(context).inflate(itemResource, parent, false);
        ((TextView) (itemTextResource == 0 ? view : view.findViewById(itemTextResource))).setText(text);
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.unregisterObserver(observer);
    }
}
