/*
 * Reports which app a share went to. On API 22 and above, the chosen component from the intent
 * extras is sent as a string with the stored mobile number and the fixed source "googlePlay";
 * older versions send "unKnown".
 */
package ir.landatix.isaco.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import ir.landatix.isaco.models.Statics;

import java.util.Objects;

public class ShareAppReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // requireNonNull throws if the intent has no extras, and String.valueOf turns a
            // missing component into "null".
            String whatChanged = String.valueOf(Objects.requireNonNull(intent.getExtras()).get(Intent.EXTRA_CHOSEN_COMPONENT));
            ReminderService.getInstance().sendInstallReport(Statics.getMobileNumber(), "googlePlay", whatChanged);
        } else {
            ReminderService.getInstance().sendInstallReport(Statics.getMobileNumber(), "googlePlay", "unKnown");
        }
    }
}
