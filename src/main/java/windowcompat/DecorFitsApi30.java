/*
 * Passes the flag straight to Window.setDecorFitsSystemWindows, which exists only from API 30.
 */
package windowcompat;

import android.view.Window;

/** WindowCompat.setDecorFitsSystemWindows on API 30+. */
public final class DecorFitsApi30 {
    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        window.setDecorFitsSystemWindows(decorFitsSystemWindows);
    }
}
