package zaldato.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import zaldato.spinnerwheel.AbstractWheel;

/**
 * The vertical wheel the layouts show (the two wheel packages are two versions of one library).
 */
public class WheelView extends AbstractWheel {

    private Interpolator interpolator;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The pace of the wheel's turn. */
    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }
}
