/*
 * Checks connectivity through the ConnectivityManager of the app-wide instance, scanning every
 * network the system lists.
 */
package shared.app.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import ir.landatix.isaco.app.MyApplication;

/**
 * Network state checks.
 */
public class NetworkUtils {

    /**
     * True when no network the device has connected carries a VPN.
     */
    public static boolean isVpnOff() {
        ConnectivityManager manager = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without the service no VPN can be found, so the check reports it as off.
        if (manager == null)
            return true;
        for (Network network : manager.getAllNetworks()) {
            NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
            // Capabilities can be null for a network that disconnected after the list was taken;
            // such a network is skipped.
            if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
                return false;
        }
        return true;
    }
}
