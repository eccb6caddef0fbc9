// Stand-in for me.toptas.fancyshowcase.FancyShowCaseView (not served by a registry): a dimmed layer
// over the screen that frames the focused view and shows a title; a tap closes it. With showOnce(id)
// it is shown only the first time (kept in the app's preferences).
package me.toptas.fancyshowcase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

@SuppressLint("ViewConstructor")
public class FancyShowCaseView extends FrameLayout {

    private static final String PREFS_NAME = "FancyShowCaseViewPrefs";

    private final Activity activity;
    private final View focusView;
    private final FocusShape focusShape;
    private final int borderColor;
    private final int radius;
    private final String id;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Runnable onClosed;

    private FancyShowCaseView(Builder builder) {
        super(builder.activity);
        activity = builder.activity;
        focusView = builder.focusView;
        focusShape = builder.focusShape;
        borderColor = builder.borderColor;
        radius = builder.radius;
        id = builder.id;
        setWillNotDraw(false);
        setBackgroundColor(builder.backgroundColor);
        TextView titleView = new TextView(activity);
        titleView.setText(builder.title);
        titleView.setTextColor(Color.WHITE);
        titleView.setPadding(48, 48, 48, 48);
        addView(titleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, builder.titleGravity));
        setOnClickListener(v -> hide());
    }

    public void show() {
        show(null);
    }

    void show(Runnable onClosed) {
        this.onClosed = onClosed;
        if (id != null) {
            if (activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(id, false)) {
                closed();
                return;
            }
            activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(id, true).apply();
        }
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void hide() {
        if (getParent() != null)
            ((ViewGroup) getParent()).removeView(this);
        closed();
    }

    private void closed() {
        Runnable next = onClosed;
        onClosed = null;
        if (next != null)
            next.run();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (focusView == null)
            return;
        int[] focus = new int[2];
        int[] self = new int[2];
        focusView.getLocationOnScreen(focus);
        getLocationOnScreen(self);
        RectF frame = new RectF(focus[0] - self[0], focus[1] - self[1],
                focus[0] - self[0] + focusView.getWidth(), focus[1] - self[1] + focusView.getHeight());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(borderColor);
        if (focusShape == FocusShape.CIRCLE)
            canvas.drawCircle(frame.centerX(), frame.centerY(), Math.max(frame.width(), frame.height()) / 2, paint);
        else
            canvas.drawRoundRect(frame, radius, radius, paint);
    }

    public static class Builder {
        private final Activity activity;
        private View focusView;
        private String title = "";
        private int titleGravity = Gravity.CENTER;
        private int backgroundColor = Color.argb(204, 0, 0, 0);
        private int borderColor = Color.WHITE;
        private FocusShape focusShape = FocusShape.CIRCLE;
        private int radius = 20;
        private String id;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder focusOn(View view) {
            focusView = view;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder titleGravity(int gravity) {
            titleGravity = gravity;
            return this;
        }

        public Builder backgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder focusBorderColor(int color) {
            borderColor = color;
            return this;
        }

        public Builder focusShape(FocusShape shape) {
            focusShape = shape;
            return this;
        }

        public Builder roundRectRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public Builder showOnce(String id) {
            this.id = id;
            return this;
        }

        public FancyShowCaseView build() {
            return new FancyShowCaseView(this);
        }
    }
}
