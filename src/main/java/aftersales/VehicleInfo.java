/*
 * Shows a fixed vehicle-information web page in a WebView, with a spinner and a 25-second timeout
 * toast. onCreate starts the timer, configures the WebView, and loads the URL only when a network
 * connection exists; otherwise it shows an alert. onPageFinished, onReceivedError and the timer
 * task share isPageLoadedComplete and the spinner, and the timer task runs on the Timer's own
 * thread. onDestroy cancels the timer and dismisses the spinner so neither outlives the activity.
 */
package aftersales;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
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

public class VehicleInfo extends BaseClass {
    TextView footer;
    TransparentProgressDialog pbHeaderProgress;
    private WebView webview;
    private Timer myTimer;
    private boolean isPageLoadedComplete;
    String response = null;
    /**
     * Loaded once in onCreate; later links also open inside the same WebView.
     */
    String urlChs = "https://www.company.example/vehicle-info/";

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
        footer = (TextView) findViewById(R.id.textView2);
        // Sets the footer text under the WebView to this screen's label.
        footer.setText(R.string.st_vehicleinfo);
        myTimer = new Timer();
        loaderTask task = new loaderTask();
        // Fires once after 25 s; it has an effect only if no page has finished loading by then.
        myTimer.schedule(task, 25000);
        isPageLoadedComplete = false;
        pbHeaderProgress = new TransparentProgressDialog(this,
                R.drawable.loading);
        webview = (WebView) findViewById(R.id.webView);
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // File downloads go to an external app through ACTION_VIEW instead of the WebView.
        webview.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        // With no network the URL is never loaded, but the timer still fires and shows its timeout
        // toast.
        if (!CheckNetwork.haveNetworkConnection(getApplicationContext())) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.st_alert_nointernet)
                    .setMessage(R.string.st_alert_checkinternet)
                    .setCancelable(false)
                    .setPositiveButton(R.string.st_accept,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    Toast.makeText(getApplicationContext(), R.string.st_alert_checkinternet, Toast.LENGTH_LONG).show();
                                }
                            })
                    .setIcon(android.R.drawable.ic_dialog_alert).show();
        } else {
            pbHeaderProgress.show();
            webview.setWebViewClient(new WebViewClient() {
                // Every link, whatever its scheme, is loaded in this WebView, and returning true
                // stops default handling.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }

                public void onPageFinished(WebView view, String url) {
                    // Marks the load as done so the timeout task shows nothing.
                    isPageLoadedComplete = true;

                    if (pbHeaderProgress.isShowing()) {
                        pbHeaderProgress.dismiss();
                    }
                }

                public void onReceivedSslError(WebView view,
                                               SslErrorHandler handler, SslError er) {
                    // A certificate error cancels the load rather than showing the page.
                    handler.cancel();
                }

                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    // Reports the failure and hides the spinner; the timeout toast can still
                    // follow if no page ever finishes.
                    Toast.makeText(VehicleInfo.this, R.string.st_alert_connectionfaild, Toast.LENGTH_LONG).show();
                    pbHeaderProgress.dismiss();
                }
            });
            webview.loadUrl(urlChs);
        }
    }

    /**
     * Runs on the Timer thread, so the dialog, view and toast calls are posted to the UI thread.
     * The toast always shows if loading is unfinished; the WebView is re-enabled only when the
     * spinner was still visible.
     */
    public class loaderTask extends TimerTask {
        public void run() {
            if (isPageLoadedComplete == false) {
                VehicleInfo.this.runOnUiThread(new Runnable() {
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
