package ir.landatix.isaco.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import ir.landatix.isaco.R;

/**
 * The loading overlay: a dimmed layer with a spinning progress bar (id loading_progressbar) in
 * its centre.
 */
public class ProgressbarContainer extends RelativeLayout {

    public ProgressbarContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.color.overlay);
        LayoutInflater.from(context).inflate(R.layout.loading_overlay, this, true);
    }
}
