/*
 * Shows a web page whose address and title come from Template, asking the web service for them
 * first when Template returns no address. onCreate sets up a 25 s timeout timer, a progress dialog
 * and a WebView with JavaScript on. With a network, it either loads the stored address at once or
 * starts AsyncGetSpecialUrl, whose onPostExecute parses the reply, stores it in Template and loads
 * the page. onPageFinished sets isPageLoadedComplete, which loaderTask reads to decide whether to
 * report a timeout. Both paths share the progress dialog, which onDestroy dismisses along with the
 * timer.
 */
package aftersales;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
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

import utility.Template;

import webservice.CheckNetwork;
import webservice.WebService;

public class InformationWeb extends BaseClass {
	/**
	 * Set only by onPageFinished, so on the no-network path it stays false and the timer still
	 * reports a timeout.
	 */
	private boolean isPageLoadedComplete;
	TransparentProgressDialog pbHeaderProgress;
	TextView footer;
	private WebView webview;
	private Timer myTimer;
	/**
	 * Raw reply from WebService.GetSpecialPlanUrl, written in doInBackground and read in
	 * onPostExecute on the UI thread.
	 */
	String response = null;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer keeps the timeout toast from appearing after the screen is closed,
		// and dismissing the dialog keeps it from outliving the activity's window.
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
		footer.setText(R.string.st_guaranteeknowledge);

		// One-shot timeout check 25000 ms (25 s) after onCreate. It is cancelled only in onDestroy, so it also
		// fires when the page loads early; the flag below makes it a no-op then.
		myTimer = new Timer();
		loaderTask timeTask = new loaderTask();
		myTimer.schedule(timeTask, 25000);
		isPageLoadedComplete = false;
		pbHeaderProgress = new TransparentProgressDialog(InformationWeb.this, R.drawable.loading);
		webview = (WebView) findViewById(R.id.webView);
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// Links that the WebView treats as downloads are handed to another app through an
		// ACTION_VIEW intent instead of being fetched here.
		webview.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});
		// Without a network nothing is loaded, and the dialog's button only repeats the hint as a
		// toast.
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
			// The web service is asked only when Template has no address yet; otherwise the stored
			// address loads directly.
			if (Template.getSpecialUrl() == null) {
				AsyncGetSpecialUrl task = new AsyncGetSpecialUrl();
				task.execute();
			} else {
				pbHeaderProgress.show();
				webview.setWebViewClient(new WebViewClient() {
					// Loading the link in this same view and returning true keeps navigation
					// inside the screen instead of opening a browser.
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
					public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError er) {
						// refuse pages whose certificate fails validation
						handler.cancel();
					}

					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						Toast.makeText(InformationWeb.this, R.string.st_alert_connectionfaild, Toast.LENGTH_LONG)
								.show();
						pbHeaderProgress.dismiss();
					}
				});
				if (Template.getSpecialUrl() != null) {
					webview.loadUrl(Template.getSpecialUrl());
					// The footer changes from the fixed string set earlier to the stored page
					// title.
					footer.setText(Template.getSpecialUrlName());
				}
			}
		}
	}

	private class AsyncGetSpecialUrl extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			// Runs off the UI thread; onPostExecute treats both a null and an empty reply as a
			// connection failure.
			response = WebService.GetSpecialPlanUrl();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (response == null) {
				pbHeaderProgress.cancel();
				Toast.makeText(getApplicationContext(), R.string.st_alert_connectionfaild, Toast.LENGTH_LONG).show();
			} else if (response.equals("")) {
				pbHeaderProgress.cancel();
				Toast.makeText(getApplicationContext(), R.string.st_alert_connectionfaild, Toast.LENGTH_LONG).show();

			} else {
				// Reply parts are split on ';' and the wanted ones start with a space, so
				// substring(6) drops the six characters of ' colN='. For example, "x; col1=Guide;
				// col2=page" gives the title "Guide" and the address "page", while "x" matches
				// neither prefix.
				String[] split = response.split(";");
				for (String string : split) {
					if (string.startsWith(" col1="))
						Template.setSpecialUrlName(string.substring(6));
					else if (string.startsWith(" col2="))
						Template.setSpecialUrl(string.substring(6));
				}
				webview.setWebViewClient(new WebViewClient() {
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
						Toast.makeText(InformationWeb.this, R.string.st_alert_connectionfaild, Toast.LENGTH_LONG)
								.show();
						pbHeaderProgress.dismiss();
					}

				});
				// If Template still returns no address, for example because no ' col2=' part was
				// found, nothing loads and the dialog stays up until the timer dismisses it.
				if (Template.getSpecialUrl() != null) {
					webview.loadUrl(Template.getSpecialUrl());
					footer.setText(Template.getSpecialUrlName());
				}
			}
		}

		@Override
		protected void onPreExecute() {
			pbHeaderProgress.show();
		}
	}

	public class loaderTask extends TimerTask {
		public void run() {
			// Runs on the Timer's thread 25 s after onCreate, so the toast is posted to the UI
			// thread through runOnUiThread.
			if (!isPageLoadedComplete) {
				if (pbHeaderProgress.isShowing()) {
					pbHeaderProgress.dismiss();

				}

				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), R.string.st_alert_timeout, Toast.LENGTH_LONG).show();

					}
				});

			}
		}
	}

}
