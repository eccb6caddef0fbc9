/*
 * Wraps the view that SupportMapFragment creates in a TouchableWrapper, so touch down and up on
 * the map reach a listener given through setTouchListener.
 */
package zaldato.custommap;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map fragment whose view reports the user's touches (down and up) to a listener.
 */
public class TouchableMapFragment extends SupportMapFragment {

    private TouchableWrapper touchableWrapper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        touchableWrapper = new TouchableWrapper(inflater.getContext());
        touchableWrapper.addView(super.onCreateView(inflater, container, savedInstanceState));
        return touchableWrapper;
    }

    /**
     * Valid only after onCreateView, because touchableWrapper is null until then.
     */
    public void setTouchListener(TouchableWrapper.OnTouchListener listener) {
        touchableWrapper.setTouchListener(listener);
    }
}
