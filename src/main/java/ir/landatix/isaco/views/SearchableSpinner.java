/*
 * Replaces the spinner's own popup with a dialog built fresh on each tap. The adapter's items are
 * copied as strings, a search field filters a second list shown in the dialog, and a tap maps the
 * filtered row back to the spinner position. The spinner's adapter is only read.
 */
package ir.landatix.isaco.views;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import ir.landatix.isaco.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A spinner whose tap opens a dialog listing its items with a search field: typing narrows the list
 * to the items that contain the text, and a tap on one selects it.
 */
public class SearchableSpinner extends Spinner {

    public SearchableSpinner(Context context, AttributeSet attrs) {
        // Dialog mode is passed explicitly, though performClick below never calls into the
        // platform popup.
        super(context, attrs, android.R.attr.spinnerStyle, Spinner.MODE_DIALOG);
    }

    @Override
    public boolean performClick() {
        SpinnerAdapter adapter = getAdapter();
        // A missing adapter or a disabled spinner still reports the click as handled, but opens
        // nothing.
        if (adapter == null || !isEnabled())
            return true;
        final List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            items.add(String.valueOf(adapter.getItem(i)));
        // The list adapter is bound to this copy, so filtering edits it in place and then
        // notifies, while items keeps the full order used to map picks back.
        final List<String> shown = new ArrayList<>(items);
        final ArrayAdapter<String> listAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, shown);

        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        EditText search = new EditText(getContext());
        search.setHint(R.string.search_hint);
        ListView list = new ListView(getContext());
        list.setAdapter(listAdapter);
        content.addView(search);
        content.addView(list);
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(content).create();

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                shown.clear();
                for (String item : items) {
                    // Case-sensitive substring match on the trimmed text, and an empty query keeps
                    // every item because any string contains "". Example: items Tehran, Tabriz and
                    // query "ab" leave only Tabriz.
                    if (item.contains(s.toString().trim()))
                        shown.add(item);
                }
                listAdapter.notifyDataSetChanged();
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Turns the filtered row into the spinner position: Tabriz at row 0 of the filtered
            // list becomes position 1. With duplicate labels indexOf picks the first one.
            setSelection(items.indexOf(shown.get(position)));
            dialog.dismiss();
        });
        dialog.show();
        return true;
    }
}
