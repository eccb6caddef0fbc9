package ir.landatix.isaco.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import shared.app.core.utils.FontLoader;
import shared.app.core.utils.Typefaces;

/**
 * Create MasTextView in layout xml
 */
public class MasTextView extends AppCompatTextView {

    // Constructor
    public MasTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // To set the style of the text using Font Loader class
        if (!isInEditMode()) {
            FontLoader.applyFont(this, context, attrs);
        }
    }

    /**
     * The int is the key that Typefaces.get resolves against this view's context.
     */
    public void setCustomTypeFace(int typeFace){
        FontLoader.setTypeface(this, Typefaces.get(getContext(), typeFace));
    }
}
