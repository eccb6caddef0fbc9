/*
 * onCreate reads the three extras from createIntent and binds the vehicles list to a
 * VehicleAdapter. It first shows the copy cached in DataManager, so the list appears before the
 * network answers. afterResume then calls loadVehicles, which posts MobileNumber and ServiceName
 * to /Car/GetUserCars, replaces DataManager's list with the parsed Data array and redraws through
 * show. The overlay shows while the request runs. onVehicleTapped chooses between editing,
 * refusing and returning the vehicle.
 */
package ir.landatix.isaco.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import ir.landatix.isaco.R;
import ir.landatix.isaco.adapters.VehicleAdapter;
import ir.landatix.isaco.models.DataManager;
import ir.landatix.isaco.models.Statics;
import ir.landatix.isaco.models.vehicle.Vehicle;
import shared.app.core.dialogs.MessageDialog;
import shared.app.core.network.ApiRequest;
import shared.app.core.utils.UiUtils;

/**
 * The user's vehicles, loaded from the server on each resume (for the service the caller names)
 * and kept in the local table. As a picker a tap returns the vehicle as the result extra
 * "selectedVehicle", unless the server marks it as not allowed for that service; otherwise a tap
 * opens the vehicle in AddVehicleActivity. The add button opens AddVehicleActivity empty.
 */
public class VehicleListActivity extends MasActivity {

    /**
     * Given to the adapter and refilled in place by show, never replaced, so the adapter and the
     * click handler always read the same list.
     */
    private final ArrayList<Vehicle> vehicles = new ArrayList<>();
    private VehicleAdapter adapter;
    private View noDataView;
    private boolean pickerMode;
    private String scenario;

    /**
     * @param title      the question shown above the list
     * @param pickerMode true to return the tapped vehicle
     * @param scenario   the service the vehicle is picked for, e.g. "TrafficFinesInquiry"
     */
    public static Intent createIntent(Context context, String title, boolean pickerMode, String scenario) {
        Intent intent = new Intent(context, VehicleListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("pickerMode", pickerMode);
        intent.putExtra("scenario", scenario);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        pickerMode = getIntent().getBooleanExtra("pickerMode", false);
        scenario = getIntent().getStringExtra("scenario");
        String title = getIntent().getStringExtra("title");
        // A missing or empty title leaves the label as the layout has it.
        if (title != null && title.length() > 0) {
            TextView label = findViewById(R.id.tv_scen_label);
            label.setVisibility(View.VISIBLE);
            label.setText(title);
        }
        progressContainer = findViewById(R.id.loading_container);
        noDataView = findViewById(R.id.lyt_no_data);

        ListView listView = findViewById(R.id.lv_list);
        adapter = new VehicleAdapter(this, android.R.layout.simple_list_item_2, vehicles);
        listView.setAdapter(adapter);
        // The position indexes vehicles directly, since the adapter was given this same list.
        listView.setOnItemClickListener((parent, view, position, id) -> onVehicleTapped(vehicles.get(position)));
        findViewById(R.id.btn_add_new).setOnClickListener(v -> startActivity(AddVehicleActivity.createIntent(this, null)));
        // Shows the cached list at once; afterResume replaces it with the server's list.
        show(DataManager.getVehicles());
    }

    @Override
    void afterResume() {
        loadVehicles();
    }

    /**
     * Outside picker mode every vehicle opens for editing, allowed or not; isAllowed is checked
     * only when picking.
     */
    private void onVehicleTapped(Vehicle vehicle) {
        if (!pickerMode) {
            startActivity(AddVehicleActivity.createIntent(this, vehicle));
        } else if (!vehicle.isAllowed()) {
            UiUtils.showDialog(this, new MessageDialog(this, getString(R.string.vehicle_not_allowed), null, 3, null));
        } else {
            // The caller reads the vehicle back from the result's extras under "selectedVehicle".
            setResult(RESULT_OK, new Intent().putExtra("selectedVehicle", vehicle));
            finish();
        }
    }

    private void show(List<Vehicle> list) {
        vehicles.clear();
        vehicles.addAll(list);
        adapter.notifyDataSetChanged();
        // The no-data view follows the list: shown for zero vehicles, hidden otherwise.
        noDataView.setVisibility(vehicles.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void loadVehicles() {
        JSONObject body = new JSONObject();
        try {
            body.put("MobileNumber", Statics.getMobileNumber());
            // A null scenario is sent as an empty ServiceName.
            body.put("ServiceName", scenario == null ? "" : scenario);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiRequest("/Car/GetUserCars", body, true) {
            @Override
            protected void onSuccess(JSONObject result) {
                JSONArray data = result.optJSONArray("Data");
                // Gson skips final, transient and static fields, so only Vehicle's plain instance
                // fields are filled from the JSON.
                Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC).create();
                List<Vehicle> list = new ArrayList<>();
                // A missing Data array leaves the list empty, and that empty list still replaces
                // the cache.
                for (int i = 0; data != null && i < data.length(); i++)
                    list.add(gson.fromJson(data.optJSONObject(i).toString(), Vehicle.class));
                DataManager.setVehicles(list);
                show(list);
            }

            @Override
            protected void onFailure(String message, String errorCode) {
                UiUtils.showDialog(VehicleListActivity.this, new MessageDialog(VehicleListActivity.this, message, null, 3, null));
            }

            @Override
            protected void onError(String error, String errorCode) {
                UiUtils.showDialog(VehicleListActivity.this, new MessageDialog(VehicleListActivity.this, error, null, 3, null));
            }

            @Override
            protected void onComplete(JSONObject result) {
                progressContainer.setVisibility(View.GONE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The overlay is raised above the list and shown after the request is started; onComplete
        // hides it again.
        progressContainer.bringToFront();
        progressContainer.setVisibility(View.VISIBLE);
    }
}
