/*
 * A single static check that the running Android release is API level 33 or newer.
 */
package buildcompat;

import android.os.Build;

/** BuildCompat's release checks. */
public final class BuildChecks {
    public static boolean isAtLeastT() {
        return Build.VERSION.SDK_INT >= 33;
    }
}
