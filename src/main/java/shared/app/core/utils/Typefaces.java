package shared.app.core.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's typefaces by style (Typeface.NORMAL, BOLD, ITALIC, BOLD_ITALIC).
 */
public class Typefaces {

    public static Typeface get(Context context, int style) {
        return Typeface.defaultFromStyle(style);
    }
}
