package web;

import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import databinding.ActivityMainBinding;

import helper.WebHelper;

import ir.landatix.isaco.MainActivity;
import ir.landatix.isaco.models.Statics;

/**
 * Owns the web wrapper's WebView: loads the web app (its home is "/app/" on the server_address
 * setting), goes back, and keeps the permission requests a page made until they are answered.
 */
public class WebController {
    public static final String HOME_PATH = "/app/";

    public final MainActivity activity;
    public final WebHelper webHelper;
    public final ActivityMainBinding binding;
    public final WebView webView;
    public final WebSettings webSettings;
    public GeolocationPermissions.Callback geolocationCallback;
    public String geolocationOrigin;
    public PermissionRequest permissionRequest;
    public boolean offline;

    public WebController(MainActivity activity, WebHelper webHelper, ActivityMainBinding binding) {
        this.activity = activity;
        this.webHelper = webHelper;
        this.binding = binding;
        this.webView = binding.webView;
        this.webSettings = webView.getSettings();
    }

    public String homeUrl() {
        return Statics.getServerAddress() + HOME_PATH;
    }

    public void loadHome() {
        loadUrl(homeUrl());
    }

    public void loadUrl(String url) {
        offline = false;
        webView.loadUrl(url);
    }

    /** Goes back in the page history; false when there is nothing to go back to. */
    public boolean goBack() {
        if (webView.canGoBack()) {
            offline = false;
            webView.goBack();
            return true;
        }
        return false;
    }

    /** Shows the page, or the offline notice after a failed load. */
    public void refreshState() {
        binding.offlineContainer.setVisibility(offline ? View.VISIBLE : View.GONE);
        webView.setVisibility(offline ? View.GONE : View.VISIBLE);
    }
}
