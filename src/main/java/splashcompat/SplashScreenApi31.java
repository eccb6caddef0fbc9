package splashcompat;

import android.app.Activity;

/** The splash-screen compat install on API 31+: the system draws the splash, the theme switch is the same. */
public class SplashScreenApi31 extends SplashScreenBase {
    public SplashScreenApi31(Activity activity) {
        super(activity);
    }
}
