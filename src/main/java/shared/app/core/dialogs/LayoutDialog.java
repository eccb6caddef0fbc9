package shared.app.core.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * Shows a layout as a dialog that a touch outside closes.
 */
public class LayoutDialog extends Dialog {

    public LayoutDialog(Context context, int layoutRes) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutRes);
        setCanceledOnTouchOutside(true);
    }
}
