package shared.app.core.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import android.graphics.Typeface;

/**
 * Gives a text view the app's typeface for the style its layout asks for (android:textStyle).
 */
public class FontLoader {

    public static void applyFont(TextView textView, Context context, AttributeSet attrs) {
        int style = attrs == null ? Typeface.NORMAL
                : attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", Typeface.NORMAL);
        setTypeface(textView, Typefaces.get(context, style));
    }

    public static void setTypeface(TextView textView, Typeface typeface) {
        textView.setTypeface(typeface);
    }
}
