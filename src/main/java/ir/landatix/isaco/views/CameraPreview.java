/*
 * Binds a camera to this surface's holder. The preview starts when the surface is created and
 * restarts on size or format changes, and the camera is released when the surface is destroyed or
 * release is called.
 */
package ir.landatix.isaco.views;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the camera's live picture; the camera is opened by the caller and released here.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private Camera camera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera == null)
            return;
        try {
            // Camera errors are printed and ignored, so a camera that fails to attach just shows
            // no picture.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera == null || holder.getSurface() == null)
            return;
        try {
            // The preview is stopped before the display surface is set again.
            camera.stopPreview();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        release();
    }

    /** Stops the preview and frees the camera for others. */
    public void release() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // Setting the field to null makes a second release, and any later surface callback, do
            // nothing.
            camera = null;
        }
    }
}
