/*
 * Wraps WebView so the screen gets page events through WebViewListener while still setting its own
 * WebViewClient. init installs one internal client with super.setWebViewClient; the overridden
 * setWebViewClient only stores the screen's client, which the internal client calls after the
 * listener. Headers from setHeader go with every loadUrl call, and setDesktopMode swaps the user
 * agent and viewport settings.
 */
package ir.landatix.isaco.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * A WebView that reports page events to a listener, sends extra headers with each load, and can
 * show pages as on a desktop (wide viewport and a desktop user agent). A WebViewClient the screen
 * sets is kept and called after the listener.
 */
public class AdvancedWebView extends WebView {

    public interface WebViewListener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished2(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength,
                                 String contentDisposition, String userAgent);

        void onExternalPageRequest(String url);
    }

    /**
     * Sent in place of the device's user agent while desktop mode is on.
     */
    static final String DESKTOP_USER_AGENT =
            "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/96.0.4664.104 Safari/537.36";

    protected Activity activity;
    protected WebViewListener listener;
    protected WebViewClient customWebViewClient;
    /**
     * Extra request headers; once any header is set, every loadUrl(String) call sends the whole
     * map.
     */
    protected final Map<String, String> headers = new HashMap<>();
    /**
     * The WebView's own user agent, saved on the first setDesktopMode call so that turning desktop
     * mode off can restore it.
     */
    protected String mobileUserAgent;

    public AdvancedWebView(Context context) {
        super(context);
        init();
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // JavaScript and DOM storage are turned on for every instance before any page loads.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // super is needed here, because this class's setWebViewClient only stores the client and
        // would not install this wrapper.
        super.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (listener != null) listener.onPageStarted(url, favicon);
                if (customWebViewClient != null) customWebViewClient.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (listener != null) listener.onPageFinished2(url);
                if (customWebViewClient != null) customWebViewClient.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures reach the listener, so a broken image or script does
                // not mark the whole page as failed. The screen's client still gets every error.
                if (listener != null && request.isForMainFrame())
                    listener.onPageError(error.getErrorCode(), String.valueOf(error.getDescription()),
                            request.getUrl().toString());
                if (customWebViewClient != null) customWebViewClient.onReceivedError(view, request, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // With no screen client this returns false, so the WebView loads the link itself.
                return customWebViewClient != null && customWebViewClient.shouldOverrideUrlLoading(view, request);
            }
        });
        setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            // guessFileName builds a name from the URL, the content disposition and the MIME type;
            // for example, a URL ending in report.pdf gives report.pdf.
            if (listener != null)
                listener.onDownloadRequested(url, android.webkit.URLUtil.guessFileName(url, contentDisposition, mimeType),
                        mimeType, contentLength, contentDisposition, userAgent);
        });
    }

    public void setListener(Activity activity, WebViewListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // Each call replaces the stored client, while the internal wrapper stays installed.
        customWebViewClient = client;
    }

    public void setGeolocationEnabled(boolean enabled) {
        getSettings().setGeolocationEnabled(enabled);
    }

    public void setMixedContentAllowed(boolean allowed) {
        getSettings().setMixedContentMode(allowed ? WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                : WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }

    public void setCookiesEnabled(boolean enabled) {
        // CookieManager is shared by the whole process, so this applies to every WebView in the
        // app, unlike the per-view third-party setting below.
        CookieManager.getInstance().setAcceptCookie(enabled);
    }

    public void setThirdPartyCookiesEnabled(boolean enabled) {
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, enabled);
    }

    public void setDesktopMode(boolean enabled) {
        WebSettings settings = getSettings();
        // Saved only once, so repeated calls never store the desktop agent as the mobile one.
        if (mobileUserAgent == null) mobileUserAgent = settings.getUserAgentString();
        settings.setUserAgentString(enabled ? DESKTOP_USER_AGENT : mobileUserAgent);
        // A wide viewport with overview mode lays the page out at desktop width and zooms out to
        // fit it; the zoom controls let the user enlarge it.
        settings.setUseWideViewPort(enabled);
        settings.setLoadWithOverviewMode(enabled);
        settings.setSupportZoom(enabled);
        settings.setBuiltInZoomControls(enabled);
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    @Override
    public void loadUrl(String url) {
        if (headers.isEmpty()) super.loadUrl(url);
        else super.loadUrl(url, headers);
    }

    /** True when the screen may close: the page had no history to go back to. */
    public boolean handleBackPress() {
        if (canGoBack()) {
            goBack();
            return false;
        }
        return true;
    }

    /** Results of pickers the page started (none are started here). */
    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    public void release() {
        // The view cannot be used after destroy, so this must be the last call made on it.
        stopLoading();
        destroy();
    }
}
