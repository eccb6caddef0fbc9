// Stand-in for FancyShowCaseView (me.toptas.fancyshowcase, served by no registry this build
// reaches): a dimmed overlay over the activity's window with a hole (and border) around one view
// and a title; a touch closes it. A step given an id with showOnce is shown only once, until
// resetAllShowOnce clears the ids (kept in the shared preferences "PrefShowCaseView").
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class FancyShowCaseView extends FrameLayout {

    private static final String PREF_NAME = "PrefShowCaseView";

    private final Activity activity;
    private final View focusView;
    private final FocusShape focusShape;
    private final int roundRectRadius;
    private final double focusCircleRadiusFactor;
    private final String id;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Runnable onDone;

    private FancyShowCaseView(Builder builder) {
        super(builder.activity);
        activity = builder.activity;
        focusView = builder.focusView;
        focusShape = builder.focusShape;
        roundRectRadius = builder.roundRectRadius;
        focusCircleRadiusFactor = builder.focusCircleRadiusFactor;
        id = builder.id;
        backgroundPaint.setColor(builder.backgroundColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(builder.focusBorderColor);
        borderPaint.setStrokeWidth(builder.focusBorderSize);
        setWillNotDraw(false);
        setClickable(true);
        setOnClickListener(v -> hide());

        TextView titleView = new TextView(activity);
        titleView.setText(builder.title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setGravity(Gravity.CENTER);
        int padding = Math.round(24 * getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, padding);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                builder.titleGravity >= 0 ? builder.titleGravity : Gravity.CENTER));
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** Lets every showOnce step show again. */
    public static void resetAllShowOnce(Context context) {
        preferences(context).edit().clear().apply();
    }

    /** Puts the overlay over the activity, unless its id was shown before or the activity is going. */
    public void show() {
        if (activity.isFinishing() || (id != null && preferences(activity).getBoolean(id, false))) {
            done();
            return;
        }
        if (id != null)
            preferences(activity).edit().putBoolean(id, true).apply();
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        // The overlay is added at once with no animation, where the library by default reveals it
        // with a circular animation and hides it the same way.
        root.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void hide() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null)
            parent.removeView(this);
        done();
    }

    void setOnDone(Runnable onDone) {
        this.onDone = onDone;
    }

    private void done() {
        Runnable next = onDone;
        onDone = null;
        if (next != null)
            next.run();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        boolean focused = focusView != null && focusView.getWidth() > 0 && focusView.getHeight() > 0;
        if (focused) {
            int[] target = new int[2];
            int[] self = new int[2];
            focusView.getLocationInWindow(target);
            getLocationInWindow(self);
            RectF rect = new RectF(target[0] - self[0], target[1] - self[1],
                    target[0] - self[0] + focusView.getWidth(), target[1] - self[1] + focusView.getHeight());
            if (focusShape == FocusShape.CIRCLE)
                path.addCircle(rect.centerX(), rect.centerY(), (float) (Math.max(rect.width(), rect.height()) / 2 * focusCircleRadiusFactor), Path.Direction.CW);
            else
                path.addRoundRect(rect, roundRectRadius, roundRectRadius, Path.Direction.CW);
        }
        path.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(path, backgroundPaint);
        if (focused && borderPaint.getStrokeWidth() > 0) {
            path.setFillType(Path.FillType.WINDING);
            canvas.drawPath(path, borderPaint);
        }
        super.onDraw(canvas);
    }

    public static class Builder {
        private final Activity activity;
        private View focusView;
        private String title;
        private int titleGravity = -1;
        private int backgroundColor = Color.parseColor("#B3000000");
        private int focusBorderColor = Color.WHITE;
        private int focusBorderSize;
        private FocusShape focusShape = FocusShape.CIRCLE;
        private int roundRectRadius = 15;
        private double focusCircleRadiusFactor = 1;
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
            focusBorderColor = color;
            return this;
        }

        public Builder focusBorderSize(int size) {
            focusBorderSize = size;
            return this;
        }

        public Builder focusShape(FocusShape shape) {
            focusShape = shape;
            return this;
        }

        public Builder roundRectRadius(int radius) {
            roundRectRadius = radius;
            return this;
        }

        public Builder focusCircleRadiusFactor(double factor) {
            focusCircleRadiusFactor = factor;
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
