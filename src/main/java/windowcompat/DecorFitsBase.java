/*
 * Reproduces that setting with the older system-UI layout flags on the decor view.
 */
package windowcompat;

import android.view.View;
import android.view.Window;

/** WindowCompat.setDecorFitsSystemWindows before API 30: lays the content out behind the system bars. */
public final class DecorFitsBase {
    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        View decor = window.getDecorView();
        int visibility = decor.getSystemUiVisibility();
        // true clears both flags and false sets them, keeping any other bits; a visibility of 0
        // with false becomes exactly the two flags.
        decor.setSystemUiVisibility(decorFitsSystemWindows ? visibility & ~flags : visibility | flags);
    }
}
