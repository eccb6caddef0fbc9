package ir.landatix.isaco.view;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;

import databinding.CaptureBinding;

import e.a0_2;
import e.g_2;

import ir.landatix.isaco.R;

import java.util.ArrayList;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import o3.l_2;

/**
 * Scans QR codes only. The first result with text is returned under "BARCODE" with RESULT_OK, and
 * then the activity finishes.
 */
public final class FullScannerActivity extends g_2 implements ZXingScannerView.ResultHandler {
    @Override
    public void handleResult(l_2 rawResult) {
        // Sound failures are swallowed so they can never stop the result from being returned.
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        } catch (Exception ignored) {
        }
        // The scanner view clears its handler before calling this method. Registering again lets
        // later frames arrive if this result carries no text.
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        // Resume the camera preview
        j5.d preview = mScannerView.d;
        if (preview != null) {
            preview.c();
        }

        if (rawResult != null) {
            Intent intent = new Intent();
            String resultText = rawResult.a;
            // A result without text does not finish the activity, so scanning continues.
            if (resultText != null) {
                intent.putExtra("BARCODE", rawResult.a);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    public boolean flashOn;
    public boolean autoFocusOn;
    public ArrayList<Integer> selectedFormats;
    public int cameraId = -1;

    public final String flashStateKey = "FLASH_STATE";
    public final String autoFocusStateKey = "AUTO_FOCUS_STATE";
    public final String selectedFormatsKey = "SELECTED_FORMATS";
    public final String cameraIdKey = "CAMERA_ID";
    public ZXingScannerView mScannerView;
    public CaptureBinding binding;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        // These fields round-trip through onSaveInstanceState under the same keys. The defaults
        // are flash off, autofocus on, no formats and camera -1.
        if (state != null) {
            flashOn = state.getBoolean(flashStateKey, false);
            autoFocusOn = state.getBoolean(autoFocusStateKey, true);
            selectedFormats = state.getIntegerArrayList(selectedFormatsKey);
            cameraId = state.getInt(cameraIdKey, -1);
        } else {
            flashOn = false;
            autoFocusOn = true;
            selectedFormats = null;
            cameraId = -1;
        }

        View rootView = getLayoutInflater().inflate(R.layout.capture, null, false);
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        ZXingScannerView scannerRoot = (ZXingScannerView) rootView;
        binding = new CaptureBinding(scannerRoot, scannerRoot);
        mScannerView = (ZXingScannerView) binding.viewfinderView;

        o3.a_2[] format = new o3.a_2[]{
                o3.a_2.QR_CODE,
        };
        // setFormats rebuilds the reader's hints, so only QR_CODE is attempted.
        mScannerView.setFormats(new ArrayList<>(new r4.a_2(format, true)));

        // Show the home item
        e.a_2 ab = t();
        if (ab != null) {
            e.a0_2 mActBar = (e.a0_2) ab;
            int options = mActBar.e.o();
            // Clears and then sets bit 2, leaving the other option bits unchanged.
            mActBar.e.m(options & ~2 | 2);
        }
        // Show home as up
        e.a_2 ab1 = t();
        if (ab1 != null) {
            e.a0_2 mActBar1 = (e.a0_2) ab1;
            int options = mActBar1.e.o();
            mActBar1.h = true;
            // Same pattern for bit 4; h is set first.
            mActBar1.e.m(options & ~4 | 4);
        }

        setContentView((ZXingScannerView) binding.rootView);
    }

    @Override
    public void onResume() {
        super.onResume();

        mScannerView.setFlash(flashOn);
        mScannerView.setAutoFocus(autoFocusOn);
        mScannerView.setResultHandler(this);

        // Prefer the back camera, otherwise the last camera
        int mCameraId = -1;
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();
        // With no cameras, mCameraId stays -1, and that value is still posted to the thread.
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, mCameraInfo);
            mCameraId = i;
            if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                break;
            }
        }

        // Open the camera on its own handler thread
        if (mScannerView.g == null) {
            mScannerView.g = new j5.c_2(mScannerView);
        }
        j5.c_2 cameraThread = mScannerView.g;
        new Handler(cameraThread.getLooper()).post(new j5.b_2(cameraThread, mCameraId));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stop the preview and release the camera
        if (mScannerView.c != null) {
            mScannerView.d.d();
            j5.d preview = mScannerView.d;
            preview.c = null;
            preview.i = null;
            mScannerView.c.a.release();
            mScannerView.c = null;
        }
        HandlerThread cameraThread = mScannerView.g;
        if (cameraThread != null) {
            cameraThread.quit();
            mScannerView.g = null;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(flashStateKey, flashOn);
        outState.putBoolean(autoFocusStateKey, autoFocusOn);
        outState.putIntegerArrayList(selectedFormatsKey, selectedFormats);
        outState.putInt(cameraIdKey, cameraId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home/up item behaves like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
