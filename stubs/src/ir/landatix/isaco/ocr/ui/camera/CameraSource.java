// Stand-in for the camera source of the OCR screen (ocr.ui.camera.CameraSource, the camera device
// and its frame pump; not in the tree). There is no camera driver here: while started it hands the
// detector an empty frame of the preview size at the requested rate, and the detector (the Play
// services text recognizer stand-in) says what the frame shows.
package ir.landatix.isaco.ocr.ui.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.SurfaceHolder;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.nio.ByteBuffer;

public class CameraSource {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Detector<?> detector;
    private final int facing;
    private final Size previewSize;
    private final long frameMillis;
    private float zoom = 1f;
    private boolean started;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (!started)
                return;
            detector.receiveFrame(new Frame.Builder().setImageData(ByteBuffer.allocate(0),
                    previewSize.getWidth(), previewSize.getHeight(), ImageFormat.NV21).build());
            handler.postDelayed(this, frameMillis);
        }
    };

    private CameraSource(CameraSourceBuilder builder) {
        detector = builder.detector;
        facing = builder.facing;
        previewSize = new Size(builder.width, builder.height);
        frameMillis = (long) (1000 / builder.fps);
    }

    public CameraSource start(SurfaceHolder holder) {
        if (!started) {
            started = true;
            handler.postDelayed(nextFrame, frameMillis);
        }
        return this;
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(nextFrame);
    }

    public void release() {
        stop();
        detector.release();
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    public int getCameraFacing() {
        return facing;
    }

    /** Multiplies the zoom by the pinch's scale factor, between 1 and 10. */
    public int doZoom(float scale) {
        zoom = Math.max(1f, Math.min(10f, zoom * scale));
        return Math.round(zoom);
    }

    public static class CameraSourceBuilder {
        private final Detector<?> detector;
        private int facing;
        private int width = 1024;
        private int height = 768;
        private float fps = 30f;

        public CameraSourceBuilder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        public CameraSourceBuilder setFacing(int facing) {
            this.facing = facing;
            return this;
        }

        public CameraSourceBuilder setRequestedPreviewSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public CameraSourceBuilder setRequestedFps(float fps) {
            this.fps = fps;
            return this;
        }

        public CameraSourceBuilder setFlashMode(String mode) {
            return this;
        }

        public CameraSourceBuilder setFocusMode(String mode) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(this);
        }
    }
}
