/*
 * Full-screen activity that scans QR codes with a ZXingScannerView and returns the decoded text to
 * its caller. onCreate restores flash, autofocus, format and camera values from saved state,
 * inflates the scanner as the content view and limits it to QR_CODE. onResume applies flash and
 * autofocus, registers the activity as result handler and starts the camera, and onPause stops it.
 * When a code is read, handleResult plays the default notification sound, puts the text under the
 * "BARCODE" extra with RESULT_OK and finishes.
 */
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import ir.landatix.isaco.R;

import java.util.ArrayList;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Arrays;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public final class FullScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {
    @Override
    public void handleResult(Result rawResult) {
        // Any failure to play the sound is swallowed so it cannot keep the result from being
        // returned.
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        } catch (Exception ignored) {
        }
        // Registering again and resuming keep scanning going when the result has no text and the
        // activity stays open.
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        // Resume the camera preview
        mScannerView.resumeCameraPreview(this);

        if (rawResult != null) {
            Intent intent = new Intent();
            String resultText = rawResult.getText();
            if (resultText != null) {
                intent.putExtra("BARCODE", resultText);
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

        // Without saved state the defaults are flash off, autofocus on, no formats and camera -1.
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

        // Inflated without a parent; the layout's root must be the ZXingScannerView itself, or the
        // cast below fails.
        View rootView = getLayoutInflater().inflate(R.layout.capture, null, false);
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        ZXingScannerView scannerRoot = (ZXingScannerView) rootView;
        // The same view serves as both the binding root and the viewfinder.
        binding = new CaptureBinding(scannerRoot, scannerRoot);
        mScannerView = (ZXingScannerView) binding.viewfinderView;

        BarcodeFormat[] format = new BarcodeFormat[]{
                BarcodeFormat.QR_CODE,
        };
        // setFormats rebuilds the view's reader, so only QR codes are decoded from here on.
        mScannerView.setFormats(new ArrayList<>(Arrays.asList(format)));

        // Show the home item
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowHomeEnabled(true);
        }
        // Show home as up
        ActionBar ab1 = getSupportActionBar();
        if (ab1 != null) {
            ab1.setDisplayHomeAsUpEnabled(true);
        }

        setContentView((ZXingScannerView) binding.rootView);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Flash and autofocus use the values restored in onCreate.
        mScannerView.setFlash(flashOn);
        mScannerView.setAutoFocus(autoFocusOn);
        mScannerView.setResultHandler(this);

        // Prefer the back camera, otherwise the last camera
        int mCameraId = -1;
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();
        // mCameraId ends at the first back-facing camera; with none it is the last index, and with
        // no cameras it stays -1.
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, mCameraInfo);
            mCameraId = i;
            if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                break;
            }
        }

        // Open the camera on its own handler thread
        mScannerView.startCamera(mCameraId);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stop the preview and release the camera
        mScannerView.stopCamera();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // These four keys are the ones read back in onCreate.
        outState.putBoolean(flashStateKey, flashOn);
        outState.putBoolean(autoFocusStateKey, autoFocusOn);
        outState.putIntegerArrayList(selectedFormatsKey, selectedFormats);
        outState.putInt(cameraIdKey, cameraId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow acts like back, so the activity finishes without setting a
        // result.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
