// Stand-in for the preview view of the OCR screen (ocr.ui.camera.CameraSourcePreview; not in the
// tree): lays its children over the whole view and starts the camera source with the overlay set to
// the preview's size.
package ir.landatix.isaco.ocr.ui.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

public class CameraSourcePreview extends ViewGroup {

    private final SurfaceView surfaceView;
    private CameraSource cameraSource;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView);
    }

    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        this.cameraSource = cameraSource;
        overlay.setPreviewProperties(cameraSource.getPreviewSize().getWidth(),
                cameraSource.getPreviewSize().getHeight(), cameraSource.getCameraFacing());
        overlay.clear();
        cameraSource.start(surfaceView.getHolder());
    }

    public void stop() {
        if (cameraSource != null)
            cameraSource.stop();
    }

    public void release() {
        if (cameraSource != null)
            cameraSource.release();
        cameraSource = null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).layout(0, 0, right - left, bottom - top);
    }
}
