package ir.landatix.isaco.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import shared.app.core.utils.FontLoader;

/**
 * Create MasButton in layout xml
 */
public class MasButton extends AppCompatButton {

    // Constructor
    public MasButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // To set the style of the text using Font Loader class
        if (!isInEditMode()) {
            // Skipped in the layout editor preview, where the font loader is not run.
            FontLoader.applyFont(this, context, attrs);
        }
    }
}
