package ir.landatix.isaco.services;

import android.content.Context;
import android.content.pm.PackageManager;

import shared.app.core.ui.MarketHelper;

/**
 * What the store-related offers (rate the app, update it) ask of the device.
 */
public class VoteJobService {

    /**
     * True when the store app (Google Play) is installed.
     */
    public static boolean isStoreInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(MarketHelper.STORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
