/*
 * Autocomplete text field that applies a font from its layout attributes and shows a delete icon
 * at its right end while it holds text and is enabled. A text watcher and touch handling keep that
 * icon in step through updateClearIcon, and a release over the icon area empties the field.
 * Touching an enabled field clears its error, requests focus and opens the suggestion list when
 * there is text. Because enoughToFilter returns true, filtering runs even on empty text.
 */
package ir.landatix.isaco.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import shared.app.core.utils.FontLoader;

import ir.landatix.isaco.R;

/**
 * Create MasAutoCompleteTextView in layout xml
 */
public class MasAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    // Icon of the delete button

    private Drawable deleteIcon = getResources().getDrawable(R.drawable.ic_delete);

    /**
     * Returns false on every path, so normal touch handling still runs. Only an ACTION_UP whose x
     * lies within the icon's intrinsic width of the right padding edge clears the text; for
     * example, width 500, right padding 20 and intrinsic width 60 give x > 420.
     */
    @SuppressLint("ClickableViewAccessibility")
    private OnTouchListener clearTouchListener = (v, event) -> {

        // Index 2 is the right-hand drawable, and with no icon there is no clear area.
        if (getCompoundDrawables()[2] == null) {
            return false;
        }
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        if (event.getX() > getWidth() - getPaddingRight() - deleteIcon.getIntrinsicWidth()) {
            setText("");
            updateClearIcon();
        }

        return false;

    };

    // Constructor

    public MasAutoCompleteTextView(Context context, AttributeSet attrs) {

        super(context, attrs);

        // To set the style of the text using Font Loader class

        if (!isInEditMode()) {

            FontLoader.applyFont(this, context, attrs);

            // Skipped in the layout editor, like the font.
            setupClearButton();

        }

    }

    /**
     * Swaps only the right drawable and keeps the left, top and bottom ones. A disabled field with
     * text keeps whatever right drawable it already had.
     */
    void updateClearIcon() {
        if (getText().toString().equals("")) {
            setCompoundDrawables(this.getCompoundDrawables()[0], this.getCompoundDrawables()[1], null, this.getCompoundDrawables()[3]);
        } else {
            if (this.isEnabled()) {
                setCompoundDrawables(this.getCompoundDrawables()[0], this.getCompoundDrawables()[1], deleteIcon, this.getCompoundDrawables()[3]);
            }
        }
    }

    // Add the delete icon to the right if necessary

    @SuppressLint("ClickableViewAccessibility")
    void setupClearButton() {

        // Sized to a third of its intrinsic size, so 60x60 becomes 20x20; setCompoundDrawables
        // draws using these bounds.
        deleteIcon.setBounds(0, 0, deleteIcon.getIntrinsicWidth() / 3, deleteIcon.getIntrinsicHeight() / 3);

        updateClearIcon();

        this.setOnTouchListener(clearTouchListener);


        this.addTextChangedListener(new TextWatcher() {

            @Override

            public void onTextChanged(CharSequence s, int a, int b, int c) {

                updateClearIcon();

            }

            @Override

            public void afterTextChanged(Editable s) {
            }

            @Override

            public void beforeTextChanged(CharSequence s, int a, int b, int c) {
            }

        });

    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused && getFilter() != null) {
            // Filters on the current text as soon as focus arrives, so suggestions appear without
            // typing.
            performFiltering(getText(), 0);
        }
        // Hides the soft keyboard 300 ms after any focus change, whether focus was gained or lost.
        this.postDelayed(() -> ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS), 300);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            updateClearIcon();
            // The dropdown opens only for non-empty text, while the error is cleared on every
            // touch of an enabled field.
            if (!TextUtils.isEmpty(getText())) {
                showDropDown();
            }
            setError(null);
            requestFocus();
            updateClearIcon();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean enoughToFilter() {
        return true;
    }
}
