/*
 * Offers two entry tiles. The parts tile opens the part list directly. The wage tile runs a
 * two-step pick: first a vehicle from the vehicle list, then an agent on the map, and then it
 * opens the wage list for that vehicle and agent. The picked vehicle is held in a field between
 * the two results, so the agent result has to arrive on the same instance after the vehicle
 * result.
 */
package ir.landatix.isaco.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import ir.landatix.isaco.R;
import ir.landatix.isaco.models.agent.Agent;
import ir.landatix.isaco.models.vehicle.Vehicle;

public class ListsAndAmountsActivity extends MasActivity {


    /**
     * Set by the request-code 4 result and read when the agent result arrives; it stays null until
     * a vehicle has been picked.
     */
    private Vehicle vehicle;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // vehicle picked from the vehicle list
            case 4:
                if (resultCode == Activity.RESULT_OK) {
                    vehicle = (Vehicle) data.getSerializableExtra("selectedVehicle");
                    // The map step starts only after a vehicle was actually chosen, so a cancelled
                    // vehicle pick ends the flow here.
                    MapActivity.startAgentMode(this, "لیست قیمت اجرت کدام یک از نمایندگی ها را می\u200cخواهید مشاهده نمایید؟");
                }
                break;
            // agent picked on the map
            case 107:
                if (resultCode == Activity.RESULT_OK) {
                    Agent selectedAgent;
                    selectedAgent = (Agent) data.getSerializableExtra("agent");
                    // The vehicle stored by the first step and the agent from this result are
                    // passed together to the wage list.
                    startActivity(WageListActivity.createIntent(this, vehicle, selectedAgent));
                }
                break;
            default:
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lists_amounts);
        final LinearLayout partsListContainer = findViewById(R.id.ll_parts_list_container);
        LinearLayout wageListContainer = findViewById(R.id.ll_wages_list_container);

        partsListContainer.setOnClickListener(v -> startActivity(PartListActivity.createIntent(this)));
        // Request code 4 ties this vehicle pick to the first case in onActivityResult.
        wageListContainer.setOnClickListener(v -> startActivityForResult(VehicleListActivity.createIntent
                (this, "اجرت خدمات برای کدام یک از خودروهای خود را می\u200cخواهید مشاهده نمایید؟", true, "GetOjrat"),
                4));
    }

    @Override
    void afterResume() {

    }
}
