/*
 * createIntent puts the Vehicle and the Agent into extras, and onCreate reads them back. It then
 * hides the add button of the shared list layout, titles the list with both names and asks for the
 * wages at once. loadWages posts the agent id as Scus, the VIN as Gchs and the stored mobile
 * number to /V1/GetOjrat, then refills wages with Gson and toggles the no-data view. Nothing is
 * cached, and the request runs once per onCreate, not on each resume.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import ir.landatix.isaco.R;
import ir.landatix.isaco.adapters.WageAdapter;
import ir.landatix.isaco.models.Statics;
import ir.landatix.isaco.models.agent.Agent;
import ir.landatix.isaco.models.agent.Wage;
import ir.landatix.isaco.models.vehicle.Vehicle;
import shared.app.core.dialogs.MessageDialog;
import shared.app.core.network.ApiRequest;
import shared.app.core.utils.UiUtils;

/**
 * The wage (labour price) list of an agent for a vehicle: the vehicle and the agent come from the
 * caller's pickers (extras "vehicle" and "agent"); the list is asked for the agent's code and the
 * vehicle's VIN.
 */
public class WageListActivity extends MasActivity {

    /**
     * Shared with WageAdapter and refilled in place, so the adapter sees each new answer after
     * notifyDataSetChanged.
     */
    private final ArrayList<Wage> wages = new ArrayList<>();
    private WageAdapter adapter;
    private View noDataView;

    public static Intent createIntent(Context context, Vehicle vehicle, Agent agent) {
        Intent intent = new Intent(context, WageListActivity.class);
        intent.putExtra("vehicle", vehicle);
        intent.putExtra("agent", agent);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        // onCreate uses both extras directly for the title and the request, so callers must pass
        // them through createIntent.
        Vehicle vehicle = (Vehicle) getIntent().getSerializableExtra("vehicle");
        Agent agent = (Agent) getIntent().getSerializableExtra("agent");
        // activity_list is shared with the vehicle list, and its add button has no use here.
        findViewById(R.id.btn_add_new).setVisibility(View.GONE);
        progressContainer = findViewById(R.id.loading_container);
        noDataView = findViewById(R.id.lyt_no_data);
        TextView label = findViewById(R.id.tv_scen_label);
        label.setVisibility(View.VISIBLE);
        // wage_list_of takes the agent name first and the vehicle name second.
        label.setText(getString(R.string.wage_list_of, agent.getAgentName(), vehicle.getVehicleName()));
        adapter = new WageAdapter(this, wages);
        ((ListView) findViewById(R.id.lv_list)).setAdapter(adapter);
        loadWages(agent.getAgentId(), vehicle.getVin());
    }

    private void loadWages(String agentCode, String vin) {
        JSONObject body = new JSONObject();
        try {
            body.put("Scus", agentCode);
            body.put("Gchs", vin);
            body.put("MobileNumber", Statics.getMobileNumber());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiRequest("/V1/GetOjrat", body, true) {
            @Override
            protected void onSuccess(JSONObject result) {
                JSONArray data = result.optJSONArray("Data");
                Gson gson = new Gson();
                // The old rows are dropped first, so a missing Data array leaves an empty list
                // with the no-data view shown.
                wages.clear();
                for (int i = 0; data != null && i < data.length(); i++)
                    wages.add(gson.fromJson(data.optJSONObject(i).toString(), Wage.class));
                adapter.notifyDataSetChanged();
                noDataView.setVisibility(wages.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            protected void onFailure(String message, String errorCode) {
                UiUtils.showDialog(WageListActivity.this, new MessageDialog(WageListActivity.this, message, null, 3, null));
            }

            @Override
            protected void onError(String error, String errorCode) {
                UiUtils.showDialog(WageListActivity.this, new MessageDialog(WageListActivity.this, error, null, 3, null));
            }

            @Override
            protected void onComplete(JSONObject result) {
                progressContainer.setVisibility(View.GONE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The overlay is brought over the list after the request starts; onComplete hides it.
        progressContainer.bringToFront();
        progressContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Empty: wages load only in onCreate, so coming back to the screen does not reload them.
     */
    @Override
    void afterResume() {
    }
}
