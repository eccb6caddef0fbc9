/*
 * Receives the scanner activity's result and forwards the code into the web page as a call to
 * window.onScanResult, only if the page defines that function.
 */
package scan;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import org.json.JSONObject;

import ir.landatix.isaco.MainActivity;

/** Hands the scanner's code (extra "BARCODE") to the page that asked for the camera. */
public class ScanResultCallback implements ActivityResultCallback<ActivityResult> {
    private final MainActivity activity;

    public ScanResultCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        Intent data = result.getData();
        // Cancelled scans, results without data, or no live web controller are ignored without any
        // message.
        if (result.getResultCode() != Activity.RESULT_OK || data == null || activity.webController == null)
            return;
        String code = data.getStringExtra("BARCODE");
        // quote escapes the code into a JSON string literal, so quotes or backslashes in it cannot
        // break the script.
        activity.webController.webView.evaluateJavascript(
                "window.onScanResult && window.onScanResult(" + JSONObject.quote(code) + ");", null);
    }
}
