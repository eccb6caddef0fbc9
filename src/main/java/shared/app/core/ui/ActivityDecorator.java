package shared.app.core.ui;

import android.app.Activity;
import android.view.View;

import androidx.core.content.ContextCompat;

import ir.landatix.isaco.R;

/**
 * Gives a screen the app's look: right-to-left layout and the dark primary colour in the status
 * bar.
 */
public class ActivityDecorator {

    public static class Builder {
        private final Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public void apply() {
            activity.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
        }
    }
}
