package formstyle;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map fragment that tells its listener when a finger goes down on or moves over the map, so a
 * screen that scrolls can stop taking the gesture away from the map.
 */
public class WorkaroundMapFragment extends SupportMapFragment {

	public interface OnTouchListener {
		void onTouch();
	}

	private OnTouchListener mListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View map = super.onCreateView(inflater, container, savedInstanceState);
		TouchableWrapper wrapper = new TouchableWrapper(inflater.getContext());
		wrapper.addView(map);
		return wrapper;
	}

	public void setListener(OnTouchListener listener) {
		mListener = listener;
	}

	private class TouchableWrapper extends FrameLayout {

		TouchableWrapper(Context context) {
			super(context);
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			int action = event.getActionMasked();
			if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) && mListener != null)
				mListener.onTouch();
			return super.dispatchTouchEvent(event);
		}
	}
}
