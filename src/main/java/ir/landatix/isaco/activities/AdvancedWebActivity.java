/*
 * Shows one web page in an AdvancedWebView, with the URL and header title passed as intent extras
 * that createIntent builds. onCreate reads the extras, starts a one-second counter, sets up
 * cookies, desktop mode and mixed content, then loads the page. The view is hidden while a page
 * starts loading and shown again when the listener reports it finished. Lifecycle callbacks are
 * passed on to the web view, and the counter's timer is cancelled when a page finishes and again
 * on destroy.
 */
package ir.landatix.isaco.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import shared.app.core.utils.UiUtils;

import ir.landatix.isaco.R;
import ir.landatix.isaco.views.AdvancedWebView;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class AdvancedWebActivity extends MasActivity implements AdvancedWebView.WebViewListener {

    private AdvancedWebView webView;
    private String pageUrl;

    /**
     * Seconds counted by the timer since onCreate; it is only changed on the UI thread and stops
     * growing once the timer is cancelled.
     */
    private int elapsedSeconds = 0;
    Timer timer = new Timer();

    /**
     * Builds the intent with exactly the two extra keys that onCreate looks for; if the URL extra
     * is absent, pageUrl stays null.
     */
    public static Intent createIntent(final Activity activity, final String pageUrl, final String pageTitle) {
        final Intent intent = new Intent(activity, AdvancedWebActivity.class);
        intent.putExtra("TEST_PAGE_URL", pageUrl);
        intent.putExtra("TITLE", pageTitle);
        return intent;
    }

    /**
     * Counts the seconds until the page has finished loading.
     */
    private void startTimer() {
        // Fires first after one second and then every second; the increment is posted to the UI
        // thread so the counter is never written from the timer's own thread.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                AdvancedWebActivity.this.runOnUiThread(() -> {
                    elapsedSeconds++;
                });
            }
        }, 1000, 1000);
    }


    @Override
    void afterResume() {

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Passed on so the web view receives results of activities it launched itself.
        webView.handleActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        if (!webView.handleBackPress()) { // important to check whether back-navigation is possible or not
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_advanced);
        final Intent intent = getIntent();

        if (intent.hasExtra("TEST_PAGE_URL"))
            pageUrl = Objects.requireNonNull(intent.getExtras()).getString("TEST_PAGE_URL", "");

        if (intent.hasExtra("TITLE")) {
            String title = Objects.requireNonNull(intent.getExtras()).getString("TITLE", "");
            titleView.setText(title);
            // The back control finishes the activity only when a title extra was supplied;
            // otherwise no listener is set here.
            backContainer.setOnClickListener(v -> {
                finish();
            });
        }

        UiUtils.log("AdvancedWebActivity", "TEST_PAGE_URL: " + pageUrl);

        // Called once; a cancelled Timer cannot be scheduled again, so the counter does not
        // restart for later pages.
        startTimer();

        webView = (AdvancedWebView) findViewById(R.id.webview);
        webView.setListener(this, this);

        webView.setGeolocationEnabled(false);
        // accept mixed content (HTTP and HTTPS)
        webView.setMixedContentAllowed(true);
        webView.setCookiesEnabled(true);
        webView.setDesktopMode(true);
        webView.setThirdPartyCookiesEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Stops the counter at the first finished page load; for example, after three
                // ticks elapsedSeconds stays 3.
                timer.cancel();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, final String newTitle) {
                super.onReceivedTitle(view, newTitle);
            }
        });

        // send an empty X-Requested-With header
        webView.setHeader("X-Requested-With", "");
        // load URL
        webView.loadUrl(pageUrl);
    }

    @Override
    protected void onDestroy() {
        // Cancels here too in case no page ever finished; cancelling a Timer that is already
        // cancelled has no effect.
        timer.cancel();
        webView.release();
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onPause() {
        webView.onPause();
        super.onPause();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onPageStarted(final String url, final Bitmap favicon) {
        // Paired with onPageFinished2, so the page stays invisible from the start of a load until
        // the listener reports it finished.
        webView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPageFinished2(final String url) {
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageError(final int errorCode, final String description, final String failingUrl) {
    }

    @Override
    public void onDownloadRequested(final String url, final String suggestedFilename, final String mimeType, final long contentLength, final String contentDisposition, final String userAgent) {
    }

    @Override
    public void onExternalPageRequest(final String url) {
    }
}
