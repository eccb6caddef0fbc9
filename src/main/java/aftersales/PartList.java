/*
 * Shows a parts catalog page in a WebView, with the value in field 2 of stored card record 1
 * appended to the page address. onCreate starts a 25-second Timer, reads that field when any
 * record exists, then either shows a no-internet alert or loads the page behind a progress dialog.
 * The WebViewClient sets isPageLoadedComplete and dismisses the dialog when a page finishes. When
 * the timer fires, loaderTask checks that flag and, if it is still false, dismisses the dialog and
 * shows a timeout toast on the UI thread. onDestroy cancels the timer and dismisses the dialog.
 */
package aftersales;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import database.DBAdapter;

import formstyle.TransparentProgressDialog;

import ir.landatix.isaco.BaseClass;
import ir.landatix.isaco.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import utility.Template;

import webservice.CheckNetwork;

public class PartList extends BaseClass {

	TextView footer;
	String response = null;
	private WebView webview;
	private DBAdapter mydb;
	/**
	 * Written by onPageFinished on the UI thread and read by loaderTask on the Timer's thread; it
	 * stays false when there is no network, so the timeout toast still appears.
	 */
	private boolean isPageLoadedComplete;
	private Timer myTimer;

	/**
	 * shasi is appended directly to this prefix, so when it is empty the bare prefix is loaded.
	 */
	String urlChs = Template.serverUrl("http://catalog.example/ords/f?p=200:7:::::P7_GCHSS:");
	String shasi = "";
	
	TransparentProgressDialog pbHeaderProgress;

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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.information_webview);

		footer = (TextView) findViewById(R.id.textView2);
		footer.setText(R.string.st_partlist);
		
		// Warn the user if the page has not loaded within 25 seconds
		myTimer = new Timer();
		loaderTask task = new loaderTask();
		myTimer.schedule(task, 25000); 
		isPageLoadedComplete = false;

		mydb = new DBAdapter(this);
		// Only the size is used, to decide whether record 1 can be read.
		ArrayList<?> array_list = mydb.getAllCotacts();
		int count = array_list.size();
		if (count >= 1) {
			Cursor rs = mydb.getData(1);
			rs.moveToFirst();
			String string = rs.getString(rs
					.getColumnIndex("stringCode"));
			String[] detail = string.split("@");
			rs.close();
			shasi = detail[2];

		} else if (count < 0) {
			shasi = "";
		}

		pbHeaderProgress = new TransparentProgressDialog(this,
				R.drawable.loading);
		webview = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		if (!CheckNetwork.haveNetworkConnection(getApplicationContext())) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.st_alert_nointernet)
					.setMessage(R.string.st_alert_checkinternet)
					.setCancelable(false)
					.setPositiveButton(R.string.st_accept,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Toast.makeText(getApplicationContext(),
											R.string.st_alert_checkinternet,
											1).show();

								}
							})

					.setIcon(android.R.drawable.ic_dialog_alert).show();
		} else {
			pbHeaderProgress.show();
			webview.setWebViewClient(new WebViewClient() {
				// Every link the page follows is loaded in this same WebView, and returning true
				// tells WebView the navigation has been handled.
				public boolean shouldOverrideUrlLoading(final WebView view,
						String url) {
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					isPageLoadedComplete = true;
					if (pbHeaderProgress.isShowing()) {
						pbHeaderProgress.dismiss();
					}
				}

				// Only dismisses the dialog and shows a toast; isPageLoadedComplete is not set
				// here.
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {

					Toast.makeText(PartList.this,
							R.string.st_alert_connectionfaild, 1).show();
					pbHeaderProgress.dismiss();

				}
			});

			if (shasi.equals("")) {
				webview.loadUrl(urlChs);

			} else {
				webview.loadUrl(urlChs + shasi);

			}

		}



	}
	public class loaderTask extends TimerTask

	{


	/**
	 * Runs on the Timer's own thread, so the dialog and toast work is posted to the UI thread with
	 * runOnUiThread.
	 */
	public void run() {

	if(!isPageLoadedComplete)

	{

	runOnUiThread(new Runnable() {


	public void run() {

		if (pbHeaderProgress.isShowing()) {
			pbHeaderProgress.dismiss();
			webview.setEnabled(true);
		}

		Toast.makeText(getApplicationContext(),R.string.st_alert_timeout ,1).show();




	}

	});





	}

	}
	}

}
