package ir.landatix.isaco.views;

import android.view.View;

/**
 * Keeps a view from being clicked again for a while, so a double tap starts one screen or call.
 */
public class ViewThrottle {

    public static void throttle(View view, int millis) {
        view.setEnabled(false);
        view.postDelayed(() -> view.setEnabled(true), millis);
    }
}
