/*
 * Shows a remote service page in a WebView and opens it with a POST carrying startup data,
 * including the stored mobile number encrypted with an RSA public key and Base64-encoded. onCreate
 * does the whole setup in order: it asks for location permissions, reads the mobile number from
 * the local database, builds and URL-encodes the JSON startup data, starts a 50-second timeout
 * timer, configures the WebView, and posts the data if a network is present. The spinner dialog
 * and isPageLoadedComplete are shared by onPageFinished, onReceivedError and the timer task, which
 * runs on the Timer's own thread. Back presses and onClick hand navigation to the page's script,
 * which can close the activity through the "Android" bridge.
 */
package aftersales;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import database.ISACODBAdapter;

import formstyle.TransparentProgressDialog;

import ir.landatix.isaco.BaseClass;
import ir.landatix.isaco.R;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONObject;

import utility.CheckPermissions;
import utility.Template;

import webservice.CheckNetwork;

public class QuickService extends BaseClass {

    /**
     * Stays null unless the database holds at least one mobile row; when null, authToken is sent
     * as an empty string.
     */
    String mobile;
    TransparentProgressDialog pbHeaderProgress;
    JavaScriptInterface JSInterface;
    ISACODBAdapter isaco;
    private boolean isPageLoadedComplete;
    private WebView webview;
    private Timer myTimer;
    String permString[] = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Must match the case handled in onRequestPermissionsResult.
     */
    int permCode = 200;
    /**
     * Written both by the permission callback and by the check in onCreate; whichever runs last
     * wins.
     */
    boolean hasAndroidPermissions = false;

    String response = null;
    /**
     * Used as the POST target and as the only origin allowed to receive geolocation access.
     */
    String urlChs = Template.serverUrl("https://service.example/");

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 200 is handled; results for any other code are ignored.
        switch (requestCode) {
            case 200:
                // The flag ends true only if every result is granted. For example, {GRANTED,
                // DENIED} sets it true, then false, and stops. An empty array leaves the flag at
                // its previous value.
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        hasAndroidPermissions = true;
                    } else {
                        hasAndroidPermissions = false;
                        // This break leaves only the for loop, not the switch.
                        break;
                    }
                }
                if (!hasAndroidPermissions) {
                    Toast.makeText(getApplicationContext(), R.string.st_alert_location_detail, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops the pending timeout task from touching views after
        // destruction, and dismissing the dialog keeps its window from outliving the activity.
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
        setContentView(R.layout.quickservice_webview);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Asynchronous: the answer arrives later in onRequestPermissionsResult, after onCreate
            // has continued.
            ActivityCompat.requestPermissions(this, permString, permCode);
        }

        isaco = new ISACODBAdapter(this);
        // Reads the mobile stored under "1" only when a row exists; the adapter is closed right
        // after.
        if (isaco.numberOfMobileRows() >= 1) {
            mobile = isaco.getMobile("1");
        }
        isaco.close();

        JSONObject cred = new JSONObject();
        // Stays "" if anything in the try block throws before the final assignment, so the page is
        // then posted with an empty body.
        String msg = "";
        String base64String = "";

        try {
            //Decode the Base64 exponent and modulus.
            byte[] exponent = Base64.decodeBase64("AQAB".getBytes());
            byte[] modulus = Base64.decodeBase64("oqWFs4s4Xvt3wQYT5f4M4JoEgjXALjHjAEqJgUYFkF71NI0DKZSAF8Zp8Ydz0HFsQqqnCf56GL9nAfZuDxF9xDsteHxGmkDLMbnymhJmXBSc0BlRgbLtWcX7c5AlryK35tj1ureAisbRYCc77bBsDoGTW8vSQ+il1EQMtUBxrFM=".getBytes());

            //Generate RSA Public Key
            BigInteger MOD = new BigInteger(1, modulus);
            // Signum 1 makes both values non-negative, so a decoded first byte with its high bit
            // set cannot yield a negative modulus.
            BigInteger KEY = new BigInteger(1, exponent);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(MOD, KEY);
            PublicKey key = keyFactory.generatePublic(pubKeySpec);

            //Encrypt data with RSA PublicKey
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);

            if (mobile != null) {
                byte[] cipherData = cipher.doFinal(mobile.getBytes("UTF-8"));
                // The Base64 output is ASCII, so building the String with the default charset
                // keeps it intact.
                base64String = new String(Base64.encodeBase64(cipherData));
            }
            cred.put("authToken", base64String);
            cred.put("platform", "Android");
            cred.put("appVersion", "9.3");
            cred.put("lang", "fa");
            cred.put("additionalData", "");
            cred.put("appType", "1");
            // URL-encoding protects JSON characters such as braces, quotes and colons in the form
            // body that postUrl sends.
            msg = "startupData=" + URLEncoder.encode(cred.toString(), "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fires once after 50 s on the Timer's own thread. If onPageFinished has not run by then,
        // the spinner is hidden and a timeout toast shown, both on the UI thread.
        myTimer = new Timer();
        // Scheduling happens before the flag reset, but the task reads the flag 50 s later, so the
        // order does not matter.
        loaderTask task = new loaderTask();
        myTimer.schedule(task, 50000);
        isPageLoadedComplete = false;
        pbHeaderProgress = new TransparentProgressDialog(this, R.drawable.loading);
        webview = (WebView) findViewById(R.id.webView);
        WebSettings settings = webview.getSettings();
        // Geolocation needs the permissions requested above; DOM and database storage let the page
        // keep its own client-side state.
        settings.setGeolocationEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        JSInterface = new JavaScriptInterface(this);
        // Exposes goBack to page scripts as window.Android.goBack().
        webview.addJavascriptInterface(JSInterface, "Android");
        // Downloads are passed to whatever external app handles ACTION_VIEW for the URL.
        webview.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        // With no network only the alert appears and the WebView is never loaded; the timer above
        // still runs, so its timeout toast follows.
        if (!CheckNetwork.haveNetworkConnection(getApplicationContext())) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.st_alert_nointernet)
                    .setMessage(R.string.st_alert_checkinternet)
                    .setCancelable(false)
                    .setPositiveButton(R.string.st_accept,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    Toast.makeText(getApplicationContext(), R.string.st_alert_checkinternet, Toast.LENGTH_LONG).show();
                                }
                            })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } else {
            hasAndroidPermissions = CheckPermissions.hasPermissions(getApplicationContext(), permString);

            // Before API 23, permissions are granted at install time, so the runtime check is
            // bypassed.
            if (android.os.Build.VERSION.SDK_INT < 23) {
                hasAndroidPermissions = true;
            }

            if (hasAndroidPermissions) {
            }
            // The spinner is hidden by whichever of onPageFinished, onReceivedError or the timeout
            // task runs first.
            pbHeaderProgress.show();
            webview.setWebChromeClient(new WebChromeClient() {
                public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                    Uri originUri = Uri.parse(origin);
                    Uri serviceUri = Uri.parse(urlChs);
                    boolean allowed = serviceUri.getScheme() != null
                            && serviceUri.getHost() != null
                            && serviceUri.getScheme().equalsIgnoreCase(originUri.getScheme())
                            && serviceUri.getHost().equalsIgnoreCase(originUri.getHost())
                            && serviceUri.getPort() == originUri.getPort();
                    callback.invoke(origin, allowed, false);
                }
            });
            webview.setWebViewClient(new WebViewClient() {
                // tel: links open the dialer; every other URL loads in this same WebView.
                // Returning true tells the WebView not to handle the URL itself.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url.startsWith("tel:")) {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse(url));
                        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(callIntent);
                    } else {
                        view.loadUrl(url);
                    }
                    return true;
                }

                // Fires for every finished page, including later navigations; setting the flag
                // makes the timeout task do nothing.
                public void onPageFinished(WebView view, String url) {
                    isPageLoadedComplete = true;
                    if (pbHeaderProgress.isShowing()) {
                        pbHeaderProgress.dismiss();
                    }
                }

                public void onReceivedSslError(WebView view,
                                               SslErrorHandler handler, SslError er) {
                    // Any certificate error stops the load; the page is not shown.
                    handler.cancel();
                }

                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    // Shows a toast and hides the spinner; the page can still finish later and set
                    // the flag.
                    Toast.makeText(QuickService.this, R.string.st_alert_connectionfaild, Toast.LENGTH_LONG).show();
                    pbHeaderProgress.dismiss();
                }
            });
            // The form body built above is sent as a POST; an empty msg still triggers the
            // request.
            webview.postUrl(urlChs, msg.getBytes());

        }
    }

    @Override
    public void onBackPressed() {
        // With history present, the page's onBackKeyDown script decides what back does, and it can
        // call Android.goBack() to close; with no history, normal back handling closes the
        // activity.
        if (webview.canGoBack()) {
            webview.loadUrl("javascript:onBackKeyDown();");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Any view using this activity as its click listener behaves like the back key.
        if (webview.canGoBack()) {
            webview.loadUrl("javascript:onBackKeyDown();");
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Runs once on the Timer thread; view and toast work is posted to the UI thread. If loading
     * has not finished, the timeout toast always appears, while the WebView is re-enabled only if
     * the spinner was still up.
     */
    public class loaderTask extends TimerTask {
        public void run() {
            if (isPageLoadedComplete == false) {
                QuickService.this.runOnUiThread(new Runnable() {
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

    public class JavaScriptInterface {
        Context mContext;
        JavaScriptInterface(Context c) {
            mContext = c;
        }
        /**
         * The annotation is what exposes this method to page scripts on API 17 and above; calling
         * it closes the activity through the outer instance.
         */
        @JavascriptInterface
        public void goBack()
        {
            QuickService.this.finish();
        }
    }
}
