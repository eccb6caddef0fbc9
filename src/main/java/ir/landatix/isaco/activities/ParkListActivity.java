/*
 * Lists the stored parkings, lets the user delete one by swiping it away, and in picker mode
 * returns the tapped parking to the caller. onCreate wires the list's touch, scroll and click
 * listeners once, while onResume reloads the list from DataManager and binds a fresh adapter each
 * time. removeParking edits that same list through the current adapter, and the add button is
 * shown only when the list is empty.
 */
package ir.landatix.isaco.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.hudomju.swipe.SwipeToDismissTouchListener;
import com.hudomju.swipe.adapter.ListViewAdapter;

import ir.landatix.isaco.R;
import ir.landatix.isaco.adapters.ParkAdapter;
import ir.landatix.isaco.models.DataManager;
import ir.landatix.isaco.models.profile.Parking;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

public class ParkListActivity extends MasActivity {

    private ListView listView;
    private ParkAdapter parkAdapter;
    private FloatingActionButton addButton;
    /**
     * Shared by the adapter, the swipe callback and the click handler; list positions index
     * straight into it, so it must stay in the adapter's order.
     */
    private ArrayList<Parking> parkings = new ArrayList<>();
    /**
     * Read from the "pickerMode" extra; getBoolean yields false when the key is absent.
     */
    private boolean pickerMode = false;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    void afterResume() {

    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list);

        // requireNonNull throws when the activity is started with no extras at all; "pickerMode"
        // is read from the same bundle on the next line.
        String scenario = Objects.requireNonNull(getIntent().getExtras()).getString("scenario");

        pickerMode = getIntent().getExtras().getBoolean("pickerMode");

        progressBar = findViewById(R.id.loading_progressbar);
        progressContainer = findViewById(R.id.loading_container);

        // The scenario label is made visible only for a non-empty scenario; otherwise it keeps its
        // layout default.
        if(scenario != null && Objects.requireNonNull(scenario).length() > 0){
            TextView tvScenarion = findViewById(R.id.tv_scen_label);
            tvScenarion.setVisibility(View.VISIBLE);
            tvScenarion.setText(scenario);
        }

        listView = findViewById(R.id.lv_list);

        SwipeToDismissTouchListener<ListViewAdapter> swipeTouchListener =
                new SwipeToDismissTouchListener<>(
                        new ListViewAdapter(listView),
                        new SwipeToDismissTouchListener.DismissCallbacks<ListViewAdapter>() {

                            @Override
                            public boolean canDismiss(int position) {
                                // Every row may be swiped away; the actual deletion happens in
                                // onDismiss.
                                return true;
                            }

                            @Override
                            public void onDismiss(ListViewAdapter view, int position) {

                                // The item is looked up by position before removal because
                                // removeParking removes it from the list by object, not by index.
                                removeParking(position, parkings.get(position));
                            }
                        });


        listView.setOnTouchListener(swipeTouchListener);
        listView.setOnScrollListener((AbsListView.OnScrollListener) swipeTouchListener.makeScrollListener());
        listView.setOnItemClickListener((adapterView, view, position, l) -> {

            // A tap while a swipe dismissal is pending undoes it instead of selecting; outside
            // picker mode a tap does nothing else.
            if (swipeTouchListener.existPendingDismisses()) {
                swipeTouchListener.undoPendingDismiss();
            }
            else if(pickerMode){
                Intent data = getIntent();

                // The chosen parking is returned inside the launching intent, which relies on
                // Parking being Serializable at runtime for this cast.
                data.putExtra("selectedPlace", (Serializable) parkings.get(position));

                setResult(RESULT_OK, data);

                finish();
            }

        });

        addButton = findViewById(R.id.btn_add_new);

        addButton.setOnClickListener(view -> {

        });
    }

    /**
     * Deletes from storage by id, then from the in-memory list, then refreshes the adapter; it
     * uses the adapter bound by onResume, which always runs before any swipe.
     */
    private void removeParking(int position, Parking item){

        DataManager.deleteParking(item.getId());

        parkings.remove(item);

        parkAdapter.notifyDataSetChanged();

        // Example: deleting the only parking leaves a count of 0, so the add button becomes
        // visible.
        addButton.setVisibility(parkAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Clearing and refilling keeps the same list instance that the swipe and click handlers
        // read, so changes made elsewhere appear on each resume.
        parkings.clear();
        parkings.addAll(DataManager.getParkingList());

        int settingsCount = parkings.size();

        listView = findViewById(R.id.lv_list);

        parkAdapter = new ParkAdapter(ParkListActivity.this, parkings);
        listView.setAdapter(parkAdapter);

        parkAdapter.notifyDataSetChanged();

        addButton.setVisibility(parkAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
    }

}
