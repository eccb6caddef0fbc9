/*
 * Loads one fixed page address, passed through Template.serverUrl, into a WebView with JavaScript
 * on, and shows a progress dialog until the page finishes. onCreate sets up the timeout timer, the
 * dialog, and the WebView with its client. onPageFinished sets isPageLoadedComplete, which
 * loaderTask checks 25 s later to decide whether to show the timeout toast. Without a network only
 * an alert is shown and nothing loads.
 */
package aftersales;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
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

import utility.Template;

import webservice.CheckNetwork;

public class LabourList extends BaseClass {
	private boolean isPageLoadedComplete;
	TransparentProgressDialog pbHeaderProgress;
	TextView footer;
	private WebView webview;
	private Timer myTimer;
	/**
	 * Computed once when the activity object is constructed, before onCreate runs.
	 */
	String urlChs = Template.serverUrl("http://eb3.parts-vendor.example/ords/f?p=200:3");
	String response = null;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this cancel, the pending timer could still post its timeout toast after the
		// screen is gone.
		if (myTimer != null)
			myTimer.cancel();
		if (pbHeaderProgress != null)
			pbHeaderProgress.dismiss();
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.information_webview);
		footer = (TextView) findViewById(R.id.textView2);
		footer.setText(R.string.st_labourlist);

		myTimer = new Timer();
		loaderTask timeTask = new loaderTask();
		// One-shot check 25000 ms after onCreate. It is cancelled in onDestroy and only acts while no
		// page has finished.
		myTimer.schedule(timeTask, 25000);
		isPageLoadedComplete = false;
		pbHeaderProgress = new TransparentProgressDialog(LabourList.this, R.drawable.loading);
		webview = (WebView) findViewById(R.id.webView);
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// Download links are handed to another app through ACTION_VIEW rather than fetched in the
		// WebView.
		webview.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});
		// On this path the dialog is never shown and no page finishes, so the timer still posts
		// its timeout toast after 25 s.
		if (!CheckNetwork.haveNetworkConnection(getApplicationContext())) {
			new AlertDialog.Builder(this).setTitle(R.string.st_alert_nointernet)
					.setMessage(R.string.st_alert_checkinternet).setCancelable(false)
					.setPositiveButton(R.string.st_accept, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Toast.makeText(getApplicationContext(), R.string.st_alert_checkinternet, Toast.LENGTH_LONG)
									.show();
						}
					}).setIcon(android.R.drawable.ic_dialog_alert).show();
		} else {
			pbHeaderProgress.show();
			webview.setWebViewClient(new WebViewClient() {
				// Loading the link here and returning true keeps followed links inside this
				// WebView.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					view.loadUrl(url);
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String Url) {
					isPageLoadedComplete = true;
					if (pbHeaderProgress.isShowing()) {
						pbHeaderProgress.dismiss();
					}
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					// The dialog is dismissed here, but isPageLoadedComplete is not changed.
					Toast.makeText(LabourList.this, R.string.st_alert_connectionfaild, Toast.LENGTH_LONG).show();
					pbHeaderProgress.dismiss();
				}

			});
			webview.loadUrl(urlChs);
		}

	}

	/**
	 * Runs on the Timer's thread. If no page finished in time, it hides the dialog and shows the
	 * timeout toast on the UI thread.
	 */
	public class loaderTask extends TimerTask {
		public void run() {
			if (!isPageLoadedComplete) {
				// The dialog and the toast are both handled on the UI thread; the dismiss and the
				// setEnabled call run only if the dialog is still showing, while the toast always
				// appears.
				runOnUiThread(new Runnable() {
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
