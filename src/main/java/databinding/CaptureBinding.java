package databinding;

import android.view.View;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/** View binding of R.layout.capture (the scanner screen; its root is the scanner view). */
public final class CaptureBinding {
    public final View rootView;
    public final View viewfinderView;

    public CaptureBinding(ZXingScannerView rootView, ZXingScannerView viewfinderView) {
        this.rootView = rootView;
        this.viewfinderView = viewfinderView;
    }
}
