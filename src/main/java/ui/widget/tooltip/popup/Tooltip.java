/*
 * Shows a short text in a PopupWindow placed beside an anchor view. The Builder collects the
 * options and build() hands itself to the private constructor, which styles a white-on-dark
 * TextView and sets up the popup around it. show() does the placement later, on the anchor's
 * message queue, and then dims the screen behind if asked. A tap on the text, or a touch outside
 * the popup, closes it.
 */
package ui.widget.tooltip.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A small popup with a text next to a view (e.g. a part's full name beside its shortened row),
 * closed by a touch anywhere. Made with a Builder: anchorView, text, gravity (START/END/TOP/BOTTOM
 * side of the anchor), animated, transparentOverlay (false dims the screen behind it).
 */
public class Tooltip {

    private final PopupWindow popup;
    private final View anchor;
    private final int gravity;
    private final boolean transparentOverlay;

    private Tooltip(Builder builder) {
        Context context = builder.context;
        anchor = builder.anchor;
        gravity = builder.gravity;
        transparentOverlay = builder.transparentOverlay;
        TextView textView = new TextView(context);
        // 8 dp turned into pixels for the current screen, e.g. 16 px of padding on every side at a
        // density of 2.0.
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics()));
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(builder.text);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(0xEE333333);
        // Not focusable, so the activity's window keeps key input while the tooltip is up.
        popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popup.setOutsideTouchable(true);
        popup.setTouchable(true);
        // PopupWindow acts on outside touches (closing the popup) when it has a background, and a
        // transparent one leaves the text view's own colour as the only fill.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 0 shows and hides the popup with no animation; the toast style is used only when
        // animated was set.
        popup.setAnimationStyle(builder.animated ? android.R.style.Animation_Toast : 0);
        textView.setOnClickListener(v -> dismiss());
    }

    /** Shows the text beside the anchor, once the anchor is laid out. */
    public void show() {
        // Posting runs this after the anchor's pending layout, so its size and position are real.
        // An anchor that has left its window by then has no token, and nothing is shown.
        anchor.post(() -> {
            if (anchor.getWindowToken() == null)
                return;
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            View content = popup.getContentView();
            // The measured size is the text's natural size, which a LEFT or TOP placement
            // subtracts.
            content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int x = location[0];
            int y = location[1];
            // START and END become LEFT or RIGHT for the layout direction, so START is RIGHT in a
            // right-to-left layout. For an anchor at x=100, 200 px wide, RIGHT gives x=300, and
            // LEFT with an 80 px popup gives x=20.
            int side = Gravity.getAbsoluteGravity(gravity, anchor.getLayoutDirection());
            if ((side & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT)
                x += anchor.getWidth();
            else if ((side & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT)
                x -= content.getMeasuredWidth();
            // With the default BOTTOM, an anchor at y=500 and 48 px high puts the popup at y=548,
            // with x left at the anchor's left edge.
            if ((side & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM)
                y += anchor.getHeight();
            else if ((side & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP)
                y -= content.getMeasuredHeight();
            // NO_GRAVITY takes x and y from the window's top-left corner, the same origin as
            // getLocationInWindow.
            popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
            // transparentOverlay is true by default, so dimming happens only when the builder
            // turned it off.
            if (!transparentOverlay)
                dimBehind();
        });
    }

    private void dimBehind() {
        // The root of the content view is the popup's own window, which has WindowManager params
        // only while it is shown. Otherwise dimming is skipped.
        View container = popup.getContentView().getRootView();
        if (!(container.getLayoutParams() instanceof android.view.WindowManager.LayoutParams))
            return;
        android.view.WindowManager.LayoutParams params = (android.view.WindowManager.LayoutParams) container.getLayoutParams();
        params.flags |= android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // Darkens what lies behind the popup by 30 percent; updateViewLayout below applies this to
        // the window that is already showing.
        params.dimAmount = 0.3f;
        android.view.WindowManager manager = (android.view.WindowManager) anchor.getContext().getSystemService(Context.WINDOW_SERVICE);
        manager.updateViewLayout(container, params);
    }

    public void dismiss() {
        popup.dismiss();
    }

    public static class Builder {
        private final Context context;
        private View anchor;
        private CharSequence text = "";
        /**
         * By default the tooltip goes below the anchor and the screen behind it is not dimmed.
         */
        private int gravity = Gravity.BOTTOM;
        private boolean animated;
        private boolean transparentOverlay = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchor) {
            this.anchor = anchor;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder animated(boolean animated) {
            this.animated = animated;
            return this;
        }

        public Builder transparentOverlay(boolean transparentOverlay) {
            this.transparentOverlay = transparentOverlay;
            return this;
        }

        public Tooltip build() {
            return new Tooltip(this);
        }
    }
}
