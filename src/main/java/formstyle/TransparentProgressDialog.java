package formstyle;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * A wait dialog with no frame: the given image turning in the middle of the screen. It cannot be
 * cancelled by the user.
 */
public class TransparentProgressDialog extends Dialog {

	private final ImageView image;

	public TransparentProgressDialog(Context context, int drawableRes) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCancelable(false);
		image = new ImageView(context);
		image.setImageResource(drawableRes);
		setContentView(image);
	}

	@Override
	public void show() {
		super.show();
		RotateAnimation turn = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, .5f,
				Animation.RELATIVE_TO_SELF, .5f);
		turn.setInterpolator(new LinearInterpolator());
		turn.setRepeatCount(Animation.INFINITE);
		turn.setDuration(1500);
		image.startAnimation(turn);
	}
}
