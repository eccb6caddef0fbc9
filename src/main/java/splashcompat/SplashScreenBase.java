package splashcompat;

import android.app.Activity;
import android.content.res.Resources;
import android.util.TypedValue;

/** The splash-screen compat install before API 31: switches the activity to its post-splash theme, if it names one. */
public class SplashScreenBase {
    protected final Activity activity;

    public SplashScreenBase(Activity activity) {
        this.activity = activity;
    }

    public void install() {
        TypedValue value = new TypedValue();
        Resources.Theme theme = activity.getTheme();
        int attr = activity.getResources().getIdentifier("postSplashScreenTheme", "attr", activity.getPackageName());
        if (attr != 0 && theme.resolveAttribute(attr, value, true) && value.resourceId != 0)
            activity.setTheme(value.resourceId);
    }
}
