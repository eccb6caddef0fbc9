/*
 * Edit text that applies a font from its layout attributes and shows a delete icon at its right
 * end while it holds text and is enabled. setupClearButton sizes the icon and installs a touch
 * listener that empties the field when a release lands over the icon area. It also adds a watcher
 * that refreshes the icon on every text change, and focus changes and touch events refresh it too.
 */
package ir.landatix.isaco.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import shared.app.core.utils.FontLoader;

import ir.landatix.isaco.R;

import java.util.Objects;

/**
 * Create MasEditText in layout xml
 */
public class MasEditText extends AppCompatEditText {
    // Icon of the delete button
    private Drawable deleteIcon = getResources().getDrawable(R.drawable.ic_delete);

    // Constructor
    public MasEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // To set the style of the text using Font Loader class
        if (!isInEditMode()) {
            FontLoader.applyFont(this, context, attrs);
            setupClearButton(context);

        }
    }

    void updateClearIcon() {
        // requireNonNull throws if getText returns null. Empty text removes only the right
        // drawable and keeps the other sides.
        if (Objects.requireNonNull(getText()).toString().equals("")) {

            setCompoundDrawables(this.getCompoundDrawables()[0], this.getCompoundDrawables()[1], null, this.getCompoundDrawables()[3]);

        } else {
            // A disabled field with text keeps whatever right drawable it already had.
            if (this.isEnabled())
                setCompoundDrawables(this.getCompoundDrawables()[0], this.getCompoundDrawables()[1], deleteIcon, this.getCompoundDrawables()[3]);
        }
    }

    // Add the delete icon to the right if necessary

    @SuppressLint("ClickableViewAccessibility")
    void setupClearButton(Context context) {

        // Bounds are a third of the intrinsic size, for example 48x48 becomes 16x16, and
        // setCompoundDrawables uses these bounds as the drawn size.
        deleteIcon.setBounds(0, 0, deleteIcon.getIntrinsicWidth() / 3, deleteIcon.getIntrinsicHeight() / 3);

        updateClearIcon();

        // Each branch returns false, so the view's own touch handling still runs after a clear.
        this.setOnTouchListener((v, event) -> {

            if (this.getCompoundDrawables()[2] == null) {

                return false;

            }

            if (event.getAction() != MotionEvent.ACTION_UP) {

                return false;

            }

            // The hit area uses the full intrinsic width although the icon is drawn at a third of
            // it. For example, width 400, right padding 16 and intrinsic width 48 give x > 336.
            if (event.getX() > this.getWidth() - this.getPaddingRight() - deleteIcon.getIntrinsicWidth()) {

                this.setText("");

                updateClearIcon();

            }

            return false;

        });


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

        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Refreshes the icon before the normal touch handling runs.
        updateClearIcon();
        return super.onTouchEvent(event);
    }
}
