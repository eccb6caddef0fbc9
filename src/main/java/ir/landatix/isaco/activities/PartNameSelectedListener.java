package ir.landatix.isaco.activities;

import android.view.View;
import android.widget.AdapterView;

/**
 * The part-name spinner of the part price list: once its names are loaded and one is selected
 * (the prompt included, which the search then refuses with its own message), the search button
 * that loading the part groups disabled works again.
 */
public class PartNameSelectedListener implements AdapterView.OnItemSelectedListener {

    private final PartListActivity activity;

    public PartNameSelectedListener(PartListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        activity.searchSpinnerButton.setEnabled(true);
        activity.searchSpinnerButton.setAlpha(1f);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
