package shared.app.core.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens this app's page in the store app (Google Play), e.g. to update it. Throws
 * ActivityNotFoundException when the store app can't show it.
 */
public class MarketHelper {

    public static final String STORE_PACKAGE = "com.android.vending";

    public static void openMarket(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.setPackage(STORE_PACKAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
