/*
 * Frame layout that tells a listener when each touch starts and ends, then passes the event to the
 * normal dispatch unchanged.
 */
package zaldato.custommap;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchableWrapper extends FrameLayout {
	private OnTouchListener onTouchListener;

	public void setTouchListener(OnTouchListener onTouchListener) {
		this.onTouchListener = onTouchListener;
	}

	public TouchableWrapper(Context context) {
		 super(context);
	}
	public interface OnTouchListener {
		public void onRelease();

		public void onTouch();
	}


	/**
	 * setTouchListener must be called before the first press or release, since the listener is
	 * called without a null check; the call to super keeps children receiving the event.
	 */
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			onTouchListener.onTouch();
			break;
		case MotionEvent.ACTION_UP:
			onTouchListener.onRelease();
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(event);
	} 
}
