/*
 * Shows a document whose address comes from the starting Intent, loaded through an embedded
 * document-viewer URL, with an optional footer title. onCreate reads the "title" and "url" extras,
 * appends the URL to the viewer prefix, starts a 25-second timeout timer, and loads the page only
 * when a network is present. The spinner and isPageLoadedComplete are shared by the WebView
 * callbacks and the timer task. onDestroy cancels the timer and dismisses the spinner.
 */
package aftersales;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import formstyle.TransparentProgressDialog;

import ir.landatix.isaco.BaseClass;
import ir.landatix.isaco.R;

import java.util.Timer;
import java.util.TimerTask;

import webservice.CheckNetwork;

public class WebActivity extends BaseClass {
    TextView footer;
    TransparentProgressDialog pbHeaderProgress;
    private WebView webview;
    private boolean isPageLoadedComplete;
    private Timer myTimer;
    /**
     * The prefix ends with "url=", so the document address from the Intent is appended directly as
     * its value.
     */
    String urlChs = "https://docs.google.com/gview?embedded=true&url=";

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myTimer != null) {
            myTimer.cancel();
        }
        if (pbHeaderProgress != null) {
            pbHeaderProgress.dismiss();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.information_webview);
        Intent i = getIntent();
        String title = i.getStringExtra("title");
        String url = i.getStringExtra("url");

        footer = (TextView) findViewById(R.id.textView2);
        // Without a "title" extra, the footer keeps its text from the layout.
        if (title != null) {
            footer.setText(title);
        }
        if (url != null) {
            // Appended exactly as received; with no "url" extra, the bare viewer prefix is loaded.
            urlChs += url;
        }
        myTimer = new Timer();
        loaderTask task = new loaderTask();
        // Fires once after 25 s; it does nothing if a page finished first.
        myTimer.schedule(task, 25000);
        isPageLoadedComplete = false;
        pbHeaderProgress = new TransparentProgressDialog(this,
                R.drawable.loading);
        webview = (WebView) findViewById(R.id.webView);
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // With no network only the alert appears and nothing loads; the timer's timeout toast
        // still follows.
        if (!CheckNetwork.haveNetworkConnection(getApplicationContext())) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.st_alert_nointernet)
                    .setMessage(R.string.st_alert_checkinternet)
                    .setCancelable(false)
                    .setPositiveButton(R.string.st_accept,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    Toast.makeText(getApplicationContext(), R.string.st_alert_checkinternet, Toast.LENGTH_LONG).show();
                                }
                            })
                    .setIcon(android.R.drawable.ic_dialog_alert).show();
        } else {

            pbHeaderProgress.show();

            webview.setWebViewClient(new WebViewClient() {
                // Every link is kept inside this WebView, and returning true stops default
                // handling.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }

                public void onPageFinished(WebView view, String url) {
                    // Marks the load as done so the timeout task is skipped.
                    isPageLoadedComplete = true;

                    if (pbHeaderProgress.isShowing()) {
                        pbHeaderProgress.dismiss();
                    }

                }

                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    // Hides the spinner and reports the failure; a later successful page can still
                    // set the flag.
                    Toast.makeText(WebActivity.this, R.string.st_alert_connectionfaild, Toast.LENGTH_LONG).show();
                    pbHeaderProgress.dismiss();
                }
            });
            webview.loadUrl(urlChs);
        }
    }

    /**
     * Runs on the Timer thread and posts its UI work to the main thread; the toast appears
     * whenever loading is unfinished, and the WebView is re-enabled only if the spinner was still
     * showing.
     */
    public class loaderTask extends TimerTask {
        public void run() {
            if (isPageLoadedComplete == false) {
                WebActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        if (pbHeaderProgress.isShowing()) {
                            pbHeaderProgress.dismiss();
                            webview.setEnabled(true);
                        }

                        Toast.makeText(getApplicationContext(), R.string.st_alert_timeout, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }
}
