package shared.app.core.dialogs;

import android.content.Context;
import android.view.View;

import ir.landatix.isaco.R;
import ir.landatix.isaco.models.Statics;
import shared.app.core.utils.UiUtils;

/**
 * A message dialog that, given no text, shows the account's details: name, mobile number,
 * membership code (also the referral code) and the app version.
 */
public class InfoDialog extends MessageDialog {

    public InfoDialog(Context context, String text, View.OnClickListener okListener, int type,
                      View.OnClickListener cancelListener) {
        super(context, text == null || text.isEmpty() ? accountInfo(context) : text, okListener, type,
                cancelListener);
    }

    private static String accountInfo(Context context) {
        return context.getString(R.string.info_account, Statics.getUsername(), Statics.getMobileNumber(),
                String.valueOf(Statics.getApplicationId()), UiUtils.getVersionName(context));
    }
}
