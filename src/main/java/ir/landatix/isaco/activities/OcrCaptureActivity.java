package ir.landatix.isaco.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.material.snackbar.Snackbar;

import shared.app.core.dialogs.LayoutDialog;
import shared.app.core.dialogs.MessageDialog;
import shared.app.core.ocr.text.OcrDetectorProcessor;
import shared.app.core.ocr.text.OcrGraphic;
import shared.app.core.utils.UiUtils;

import ir.landatix.isaco.R;
import ir.landatix.isaco.ocr.ui.camera.CameraSource;
import ir.landatix.isaco.ocr.ui.camera.CameraSourcePreview;
import ir.landatix.isaco.ocr.ui.camera.GraphicOverlay;

import java.io.IOException;

/**
 * Reads a code from the camera image by text recognition and returns it as the activity result.
 * The screen center is scanned repeatedly; the user may also tap a text block to read it.
 */
public final class OcrCaptureActivity extends MasActivity {
	/**
	 * Null until startCamera runs, and set back to null when the preview cannot be started.
	 */
	private CameraSource cameraSource;
	private CameraSourcePreview cameraPreview;
	private GraphicOverlay<OcrGraphic> graphicOverlay;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private Runnable scanRunnable;

	private Handler handler = new Handler();

	/**
	 * Initializes the UI and creates the detector pipeline.
	 */
	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);

		setContentView(R.layout.ocr_capture);

		// Set up the UI
		cameraPreview = findViewById(R.id.preview);
		graphicOverlay = findViewById(R.id.graphicOverlay);

		// Both extras default to false when the caller omits them. onRequestPermissionsResult
		// reads the same keys, so keep the two places in step.
		boolean autoFocus = getIntent().getBooleanExtra("AutoFocus", false);
		boolean useFlash = getIntent().getBooleanExtra("UseFlash", false);

		// Check for the camera permission before accessing the camera.  If the
		// permission is not granted yet, request permission.
		int rc = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
		// Without the permission no camera source exists yet. It is built later in
		// onRequestPermissionsResult.
		if (rc == PackageManager.PERMISSION_GRANTED)
			startCamera(autoFocus, useFlash);
		else
			requestCameraPermission();

		gestureDetector = new GestureDetector(this, new OcrCaptureActivity.TapListener());

		scaleDetector = new ScaleGestureDetector(this, new OcrCaptureActivity.PinchZoomListener());

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		final int height = metrics.heightPixels;
		final int width = metrics.widthPixels;
		final int cameraHeight = cameraPreview.getLayoutParams().height;

		// Polls a fixed point below the middle of the screen. The first try runs 1000 ms after
		// creation, then one every 200 ms until a valid code is read and the activity finishes.
		this.scanRunnable = () -> {
			final float x = width / 2;
			// For example, a 1920 px tall display and a 600 px high preview give y = 1920 / 1.8 +
			// 300 ≈ 1366.7.
			final float y = (float) ((height / 1.8) + cameraHeight / 2);

			boolean detected = detectTextAt(x, y);

			if(!detected)
				handler.postDelayed(scanRunnable, 200);
		};
		handler.postDelayed(scanRunnable, 1000);

		LayoutDialog dialog = new LayoutDialog(this, R.layout.dialog_scan_card);
		UiUtils.showDialog(this, dialog);
	}

	private void startCamera(boolean autoFocus, boolean useFlash)
	{
		Context context = getApplicationContext();

		// Create the text recognizer and attach a processor that feeds the graphic overlay.
		TextRecognizer textRecognizer = new TextRecognizer.Builder(context).build();
		textRecognizer.setProcessor(new OcrDetectorProcessor(graphicOverlay));

		if (!textRecognizer.isOperational())
		{
			MessageDialog dialog = new MessageDialog(this, "جهت استفاده از کاربری تشخیص متن Google Play Services، لطفاً ابتدا از آدرس زیر cache آن را پاک نموده و پس از اتصال با VPN به اینترنت، کمی منتظر بمانید تا کتابخانه مورد نیاز تشخیص متن دانلود گردد.\n Settings -> Apps -> Google Play Services ->Storage -> Manage Space -> Clear All Data", null, 0, null);
			UiUtils.showDialog(this, dialog);
			// Warn when the device storage is low.
			IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
			// With a null receiver nothing is registered. The call only returns the last sticky
			// storage-low broadcast, so a non-null result means storage is low right now.
			boolean hasLowStorage = registerReceiver(null, lowstorageFilter) != null;

			if (hasLowStorage) {
				Toast.makeText(this, R.string.low_storage_error, Toast.LENGTH_LONG).show();
				Log.w("OcrCaptureActivity", getString(R.string.low_storage_error));
			}
		}

		// Create the cameraSource using the text recognizer.
		CameraSource.CameraSourceBuilder builder = new CameraSource.CameraSourceBuilder(getApplicationContext(), textRecognizer);
		// Reached whether or not the check above passed, so the camera source is always built
		// here.
		builder.setFacing(0);
		builder.setRequestedPreviewSize(1280, 1024);
		builder.setRequestedFps(2.0f);

		if(useFlash)
			builder.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		else
			builder.setFlashMode(null);

		if(autoFocus)
			builder.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		else
			builder.setFocusMode(null);

		cameraSource = builder.build();
	}
	/**
	 * Restarts the camera.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		startCameraSource();

		handler.removeCallbacks(this.scanRunnable);
		handler.postDelayed(this.scanRunnable, 1000);
	}

	/**
	 * Stops the camera.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();

		if(cameraPreview != null)
			cameraPreview.stop();

		// Cancels the pending center scan so it cannot run while the activity is paused.
		handler.removeCallbacks(this.scanRunnable);
	}

	/**
	 * Releases the camera preview.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if(cameraPreview != null)
			cameraPreview.release();
	}

	@Override
	void afterResume()
	{

	}

	/**
	 * Creates the camera source when the camera permission was granted; otherwise shows a dialog
	 * that closes the activity.
	 *
	 * @param requestCode  The request code passed to the permission request.
	 * @param permissions  The requested permissions.
	 * @param grantResults The grant results for the corresponding permissions
	 *                     which is either {@link PackageManager#PERMISSION_GRANTED}
	 *                     or {@link PackageManager#PERMISSION_DENIED}.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// 2 is the request code passed in requestCameraPermission. Results for any other code go
		// to the superclass.
		if(requestCode != 2)
		{
			UiUtils.log("OcrCaptureActivity", "Got unexpected permission result: " + requestCode);
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);

			return;
		}

		// An empty result array means the request was interrupted, and it is treated like a
		// denial.
		if(grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
		{
			UiUtils.log("OcrCaptureActivity", "Camera permission granted - initialize the camera source");

			// We have permission, so create the camerasource
			boolean autoFocus = getIntent().getBooleanExtra("AutoFocus", false);
			boolean useFlash = getIntent().getBooleanExtra("UseFlash", false);

			startCamera(autoFocus, useFlash);
			return;
		}

		// Without the permission the screen cannot scan, so confirming the dialog closes the
		// activity.
		DialogInterface.OnClickListener listener = (dialog, id) -> finish();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Multitracker sample")
				.setMessage(R.string.no_camera_permission)
				.setPositiveButton(R.string.ok, listener)
				.show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		// Each detector runs in its own statement so both see every event. A single b || c
		// expression would skip the tap detector whenever the scale detector consumed the event.
		boolean b = this.scaleDetector.onTouchEvent(e);

		boolean c = this.gestureDetector.onTouchEvent(e);

		return b || c || super.onTouchEvent(e);
	}

	/**
	 * Detects text at the point of the coordinates
	 * @param x        - x coordinate
	 * @param y        - y coordinate
	 * @return True if a valid code was found and returned as the result
	 */
	private boolean detectTextAt(float x, float y)
	{
		// A null graphic means no recognized block covers the point.
		OcrGraphic graphic = graphicOverlay.findGraphicAt(x, y);
		TextBlock text = null;

		if(graphic != null)
			text = graphic.getTextBlock();
		else
		{
			UiUtils.log("OcrCaptureActivity", "no text detected");
			return false;
		}

		if(text != null && text.getValue() != null)
		{
			String result = text.getValue();

			// Only the text after the first line break, and then after the first space, is kept.
			// For example, "Code\nNo. AB12CD34" becomes "No. AB12CD34" and then "AB12CD34".
			if(result.contains("\n"))
				result = result.substring(result.indexOf("\n") + 1);

			if(result.contains(" "))
				result = result.substring(result.indexOf(" ") + 1);

			UiUtils.log("OcrCaptureActivity", "detected text:" + result);

			// Accepts only letters, digits and spaces, with a length of exactly 8 or 17 after
			// trimming. Anything else leaves the scan running.
			if(result.matches("[a-zA-Z0-9 ]*") && (result.length() == 8 || result.length() == 17))
			{
				Intent data = new Intent();
				data.putExtra("String", result);

				// CommonStatusCodes.SUCCESS is 0, not RESULT_OK, so callers compare against it.
				// The code itself is in the "String" extra.
				setResult(CommonStatusCodes.SUCCESS, data);

				ToneGenerator toneGen1 = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
				toneGen1.startTone(ToneGenerator.TONE_CDMA_PIP, 150);
				handler.postDelayed(toneGen1::release, 200);

				// Returning true also ends the polling, because the scan runnable only re-posts
				// itself on false.
				finish();

				return true;
			}
		}
		else
			UiUtils.log("OcrCaptureActivity", "text data is null");

		return false;
	}

	/**
	 * Tries to read a code from the text at the tapped position.
	 * Returns true when the tap event has been consumed.
	 */
	private class TapListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			// These are raw screen coordinates, the same frame as the display-metric point used by
			// the timed scan.
			return detectTextAt(e.getRawX(), e.getRawY()) || super.onSingleTapConfirmed(e);
		}
	}

	/**
	 * A pinch zoom listener which relays the scale factor to the camera source.
	 */
	private class PinchZoomListener implements ScaleGestureDetector.OnScaleGestureListener
	{
		/**
		 * Responds to scaling events for a gesture in progress.
		 * Reported by pointer motion.
		 *
		 * @param detector The detector reporting the event - use this to
		 *                 retrieve extended info about event state.
		 * @return Whether or not the detector should consider this event
		 * as handled. If an event was not handled, the detector
		 * will continue to accumulate movement until an event is
		 * handled. This can be useful if an application, for example,
		 * only wants to update scaling factors if the change is
		 * greater than 0.01.
		 */
		@Override
		public boolean onScale(ScaleGestureDetector detector)
		{
			// Returning false keeps the detector accumulating, so the factor read in onScaleEnd
			// spans the whole gesture rather than the last step.
			return false;
		}

		/**
		 * Responds to the beginning of a scaling gesture. Reported by
		 * new pointers going down.
		 *
		 * @param detector The detector reporting the event - use this to
		 *                 retrieve extended info about event state.
		 * @return Whether or not the detector should continue recognizing
		 * this gesture. For example, if a gesture is beginning
		 * with a focal point outside of a region where it makes
		 * sense, onScaleBegin() may return false to ignore the
		 * rest of the gesture.
		 */
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector)
		{
			return true;
		}

		/**
		 * Responds to the end of a scale gesture. Reported by existing
		 * pointers going up.
		 * <p/>
		 * Once a scale has ended, {@link ScaleGestureDetector#getFocusX()}
		 * and {@link ScaleGestureDetector#getFocusY()} will return focal point
		 * of the pointers remaining on the screen.
		 *
		 * @param detector The detector reporting the event - use this to
		 *                 retrieve extended info about event state.
		 */
		@Override
		public void onScaleEnd(ScaleGestureDetector detector)
		{
			if(cameraSource != null)
				cameraSource.doZoom(detector.getScaleFactor());
		}
	}

	/**
	 * Requests the CAMERA permission.
	 */
	private void requestCameraPermission()
	{
		Log.w("OcrCaptureActivity", "Camera permission is not granted. Requesting permission");
		final String[] permissions = new String[]
				{
						Manifest.permission.CAMERA
				};

		// If the user declined before, the request waits until the rationale snackbar's action is
		// tapped.
		if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))
		{
			View.OnClickListener listener = view -> ActivityCompat.requestPermissions(OcrCaptureActivity.this, permissions, 2);

			Snackbar.make(graphicOverlay, R.string.permission_camera_rationale, Snackbar.LENGTH_INDEFINITE)
					.setAction(R.string.ok, listener)
					.show();
		}
		else
			ActivityCompat.requestPermissions(this, permissions, 2);
	}

	/**
	 * Starts or restarts the camera source, if it exists.
	 */
	private void startCameraSource()
	{// check that the device has play services available.
		int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());

		// Missing or outdated Play services only brings up the resolution dialog, and the camera
		// start below still proceeds. 9001 is the request code that dialog reports back with.
		if(code != ConnectionResult.SUCCESS)
			GoogleApiAvailability.getInstance().getErrorDialog(this, code, 9001).show();

		// Null before the permission is granted or after an earlier failed start. In that case
		// nothing is started.
		if(cameraSource != null)
		{
			try
			{
				cameraPreview.start(cameraSource, graphicOverlay);
			}
			catch(IOException e)
			{
				Log.e(String.valueOf(e), "Unable to start camera source.");
				// Released and cleared so that later resumes skip starting it.
				cameraSource.release();
				cameraSource = null;
			}
		}
	}
}
