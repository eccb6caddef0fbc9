/*
 * On each broadcast it receives, logs whether the mobile network is connected or connecting, and
 * changes nothing else.
 */
package ir.landatix.isaco.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.Objects;

public class UpdateReceiver extends BroadcastReceiver {
    public UpdateReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) Objects.requireNonNull(context.getSystemService(Context.CONNECTIVITY_SERVICE));
        // getNetworkInfo returns null when the device has no mobile network type, and the check
        // below treats that as not connected.
        NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (info != null && info.isConnectedOrConnecting()) {
            Log.i("NET", "Connectedtrue");
        } else {
            Log.i("NET", "Not Connectedfalse");
        }
    }
}
