/*
 * start packs the address and the title into extras. onCreate sets the title on MasActivity's
 * titleView, turns on JavaScript and DOM storage, and loads the address. The WebViewClient keeps
 * http and https navigation inside the WebView and hands any other scheme to ACTION_VIEW, while
 * the WebChromeClient drives the progress bar. Back steps through the page history before leaving
 * the screen.
 */
package ir.landatix.isaco.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import ir.landatix.isaco.R;

/**
 * Shows a web page inside the app under the given title. Links stay in the page, except those
 * of other schemes (tel:, the app's own return links ...), which go to the app that handles them.
 */
public class UrlActivity extends MasActivity {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";

    private WebView webView;

    public static void start(Activity activity, String url, String title) {
        Intent intent = new Intent(activity, UrlActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        activity.startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_url);
        String pageTitle = getIntent().getStringExtra(EXTRA_TITLE);
        // Both the extra and titleView are checked, so when either is missing the layout's own
        // text stays.
        if (pageTitle != null && titleView != null)
            titleView.setText(pageTitle);

        ProgressBar progress = findViewById(R.id.url_progress);
        webView = findViewById(R.id.url_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String scheme = Uri.parse(url).getScheme();
                // Returning false lets the WebView load the page itself.
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                    return false;
                // Returning true below means the WebView never loads a non-web link itself, even
                // when no app takes it; that case is only logged.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progress.setProgress(newProgress);
                // The bar shows while loading and hides at 100, e.g. 40 shows it and 100 hides it.
                progress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        String url = getIntent().getStringExtra(EXTRA_URL);
        // Without a url extra the WebView stays blank.
        if (url != null)
            webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    /**
     * Left empty: the page is loaded once in onCreate and keeps its state across resumes.
     */
    @Override
    void afterResume() {
    }
}
