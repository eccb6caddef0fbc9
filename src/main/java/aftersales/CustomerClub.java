/*
 * Shows a customer-club web page in a WebView, built from a fixed portal URL with the stored
 * mobile number appended. onCreate reads the number from ISACODBAdapter and checks the network,
 * then shows either a no-internet dialog or the page behind a progress dialog. A WebViewClient
 * chosen by API level keeps navigation inside the view and dismisses the progress dialog when a
 * page finishes or the main page fails. A Timer set in onCreate fires once after 25 seconds: if
 * onPageFinished has not set isPageLoadedComplete, it dismisses the dialog and shows a timeout
 * toast. onDestroy cancels that timer.
 */
package aftersales;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import database.ISACODBAdapter;

import formstyle.TransparentProgressDialog;

import ir.landatix.isaco.BaseClass;
import ir.landatix.isaco.R;

import java.util.Timer;
import java.util.TimerTask;

import webservice.CheckNetwork;

public class CustomerClub extends BaseClass {

    ISACODBAdapter iSaco;
    String mobile;
    private WebView webview;
    /**
     * The mobile number is appended directly as the value of the last URL parameter.
     */
    String urlMobileOrg = "https://portal.example/ords/f?p=150:1:::::P0_PMOB:";
    String urlMobile="";
    /**
     * Written by onPageFinished on the UI thread and read by loaderTask, whose check also runs on
     * the UI thread.
     */
    private boolean isPageLoadedComplete;
    private Timer myTimer;
    TransparentProgressDialog pbHeaderProgress;
    TextView footer;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending timeout from posting a toast after the activity is gone.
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
        footer.setText(R.string.st_customerclub);

        myTimer = new Timer();
        loaderTask cts = new loaderTask();
        // The timer starts before the network check, so without a connection the timeout toast
        // still appears after 25 seconds, since no page ever finishes.
        myTimer.schedule(cts, 25000);


        isPageLoadedComplete = false;
        iSaco = new ISACODBAdapter(this);
         // With no stored mobile row, mobile stays null and the URL ends with the text "null".
         if(iSaco.numberOfMobileRows()>=1)
        {
            mobile = iSaco.getMobile("1");
        }
        iSaco.close();

        urlMobile = urlMobileOrg + mobile;

        pbHeaderProgress = new TransparentProgressDialog(this, R.drawable.loading);

        webview = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        boolean isNetwork = CheckNetwork.haveNetworkConnection(getApplicationContext());
        if (!isNetwork)
        {
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.st_alert_nointernet)
                    .setMessage(R.string.st_alert_checkinternet).setCancelable(false)
                    .setPositiveButton(R.string.st_accept, new DialogInterface.OnClickListener() {
                        // The button only shows a toast; the dialog closes and the empty WebView
                        // stays.
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(getApplicationContext(), R.string.st_alert_checkinternet, Toast.LENGTH_LONG).show();
                        }
                    }).setIcon(android.R.drawable.ic_dialog_alert).show();


        }
        else {

            pbHeaderProgress.show();

            // Below Lollipop WebView calls the String-based callbacks; from Lollipop on the
            // request-based overloads are used.
            if( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) {
                webview.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Loading the URL here and returning true keeps links inside this WebView
                        // rather than passing them to another app.
                        view.loadUrl(url);
                        return true;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        isPageLoadedComplete = true;
                        // The isShowing check makes later page loads harmless once the dialog is
                        // gone.
                        if (pbHeaderProgress.isShowing()) {
                            pbHeaderProgress.dismiss();
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        Toast.makeText(CustomerClub.this, R.string.st_alert_connectionfaild, Toast.LENGTH_LONG).show();
                        pbHeaderProgress.dismiss();

                    }
                });
            }
            else
            {
                webview.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            view.loadUrl(request.getUrl().toString());
                        return true;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        isPageLoadedComplete = true;
                        if (pbHeaderProgress.isShowing()) {
                            pbHeaderProgress.dismiss();
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        // Errors for images, scripts and other subresources are ignored, so only a
                        // failed main page shows the toast.
                        if (!request.isForMainFrame()) return;
                        Toast.makeText(CustomerClub.this, R.string.st_alert_connectionfaild, Toast.LENGTH_LONG).show();
                        pbHeaderProgress.dismiss();

                    }
                });
            }
            webview.loadUrl(urlMobile);
        }


    }


    /**
     * Runs on the Timer thread. The check, the dismiss and the toast are posted through runOnUiThread.
     */
    public class loaderTask extends TimerTask {
        public void run()  {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Acts only when no page has finished; if an error callback already closed the
                    // dialog, the isShowing guard skips the dismiss, but the toast still appears.
                    if (isPageLoadedComplete==false){
                        if (pbHeaderProgress.isShowing()) {
                            pbHeaderProgress.dismiss();
                            webview.setEnabled(true);
                        }
                        Toast.makeText(getApplicationContext(), R.string.st_alert_timeout, Toast.LENGTH_LONG).show();

                    }
                }
            });

        }
    }


}
