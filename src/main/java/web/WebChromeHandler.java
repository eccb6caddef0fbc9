/*
 * Turns a page's permission prompts into Android runtime permission requests. The pending
 * geolocation callback and origin, or the pending PermissionRequest, are stored on the shared
 * WebController so the answering code can complete them later. Page load progress drives the
 * bottom progress bar.
 */
package web;

import android.Manifest;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;

/**
 * A page's geolocation request asks for the location permission (code 100), its camera request for
 * the camera permission (code 110); MainActivity.onRequestPermissionsResult answers them.
 */
public class WebChromeHandler extends WebChromeClient {
    /**
     * The answering code tells the two requests apart by these codes, so they must stay distinct
     * and match what it checks.
     */
    public static final int REQUEST_LOCATION = 100;
    public static final int REQUEST_CAMERA = 110;

    private final WebController controller;

    public WebChromeHandler(WebController controller) {
        this.controller = controller;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // A later prompt overwrites an unanswered earlier one, so only the latest callback is
        // completed.
        controller.geolocationOrigin = origin;
        controller.geolocationCallback = callback;
        ActivityCompat.requestPermissions(controller.activity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        controller.permissionRequest = request;
        ActivityCompat.requestPermissions(controller.activity,
                new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The WebView reports progress from 0 to 100.
        controller.binding.progressBarBottom.setProgress(newProgress);
    }
}
