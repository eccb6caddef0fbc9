package ir.landatix.isaco.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import ir.landatix.isaco.models.agent.Agent;
import ir.landatix.isaco.models.vehicle.Vehicle;

/**
 * Placeholder for the wage list until its issue brings the real one.
 */
public class WageListActivity extends Activity {

    public static Intent createIntent(Context context, Vehicle vehicle, Agent agent) {
        return new Intent(context, WageListActivity.class);
    }
}
