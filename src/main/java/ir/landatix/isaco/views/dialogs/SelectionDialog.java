/*
 * Builds its views in onCreate, which runs on the first show, so the search flag and listener must
 * be set before display(). The list adapter is bound to shown, a filtered copy of items. Typing
 * refills shown and notifies the adapter, and a tap maps the filtered row back to its index in
 * items before calling the listener.
 */
package ir.landatix.isaco.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ir.landatix.isaco.R;

/**
 * A list to pick one item from, under a title, with an optional search field that narrows the
 * list to the items containing the typed text. A pick closes the dialog and hands on the item and
 * its index in the full list.
 */
public class SelectionDialog extends Dialog {

    public interface OnItemSelected {
        void onItemSelected(String result, int index);
    }

    /**
     * Kept as the caller's list, not copied, and read again on every filter pass and every pick.
     */
    private final List<String> items;
    private final String title;
    private final String closeText;
    private final List<String> shown = new ArrayList<>();
    /**
     * Only read in onCreate, so changing it after the first show has no effect on the search
     * field.
     */
    private boolean searchEnabled;
    private OnItemSelected onItemSelected;

    public SelectionDialog(Context context, ArrayList<String> items, String title, int styleRes, String closeText) {
        super(context, styleRes);
        this.items = items;
        this.title = title;
        this.closeText = closeText;
    }

    public void setSearchEnabled(boolean searchEnabled) {
        this.searchEnabled = searchEnabled;
    }

    public void setCloseOnTouchOutside(boolean close) {
        setCanceledOnTouchOutside(close);
    }

    public void setOnItemSelected(OnItemSelected onItemSelected) {
        this.onItemSelected = onItemSelected;
    }

    public void display() {
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, as the platform requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_selection);
        ((TextView) findViewById(R.id.tv_selection_title)).setText(title);
        TextView close = findViewById(R.id.btn_selection_close);
        close.setText(closeText);
        close.setOnClickListener(v -> dismiss());

        shown.addAll(items);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.item_spinner, shown);
        ListView list = findViewById(R.id.lv_selection);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The item is read before dismiss, and the listener runs only after the dialog is
            // closed.
            String item = shown.get(position);
            dismiss();
            // The index comes from indexOf in the full list, so with duplicate labels it is the
            // first match's index.
            if (onItemSelected != null)
                onItemSelected.onItemSelected(item, items.indexOf(item));
        });

        EditText search = findViewById(R.id.et_selection_search);
        // When hidden, the watcher stays attached but gets no typing, so the full list stays
        // shown.
        search.setVisibility(searchEnabled ? View.VISIBLE : View.GONE);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, case-sensitive substring match, and a blank query restores every item.
                String query = s.toString().trim();
                shown.clear();
                for (String item : items)
                    if (item.contains(query))
                        shown.add(item);
                adapter.notifyDataSetChanged();
            }
        });
    }
}
