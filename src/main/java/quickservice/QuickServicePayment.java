/*
 * Runs the payment step of a quick-service request in a WebView, building form data from the
 * shared QuickServiceReturnClass and POSTing it to the gateway URL while keeping all navigation
 * inside the view. When a navigation targets closeActiion, it finishes the earlier quick-service
 * screens and starts AsyncServiceInfo. That task fetches the service record and, on success,
 * stores it in Template and opens QuickServiceFinal with checkMessage set. A one-shot timer warns
 * after 25 seconds if no page has finished loading, and a progress dialog follows page starts and
 * finishes. A static field exposes the live instance until it is destroyed.
 */
package quickservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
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

public class QuickServicePayment extends BaseClass {

	TransparentProgressDialog pbHeaderProgress;
	TextView url;
	String webUrl = "";
	/**
	 * onPageFinished writes this on the UI thread and loaderTask reads it on the timer thread to
	 * decide whether to show the timeout warning.
	 */
	boolean isPageLoadedComplete = false;
	private WebView webView;
	private Timer myTimer;

	QuickServiceReturnClass quickServiceReturnClass;
	public static Activity quickServicePaymentActivity;
	String payurl = Template.serverUrl("https://fcp.shaparak.ir/_ipgw_//payment/simple/");
	/**
	 * Each of these strings is one key=value pair of the POST body; the keys ending in '=' get
	 * values appended in onCreate or are sent empty.
	 */
	String MID = "MID=YOUR_MERCHANT_ID";
	String amount = "Amount=";
	String resNum = "resNum=";
	String goodRefrenceid = "goodRefrenceid=";
	String merchantData = "merchantData=";
	String language = "language=fa";
	String redirectURL = "redirectURL=" + Template.serverUrl("http://portal.example/GeneralServices/faces/kartresponseservlet");
	/**
	 * Navigation to exactly this URL closes the earlier screens and starts the service info fetch.
	 */
	String closeActiion = Template.serverUrl("http://portal.example/cancel");
	String postData = "";

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops a pending timeout task from posting a toast after the
		// activity is gone.
		if(myTimer!=null) {
			myTimer.cancel();
		}
		if(quickServicePaymentActivity==this) {
			quickServicePaymentActivity=null;
		}
		// Dismisses the progress dialog so it does not outlive the activity.
		if(pbHeaderProgress!=null) {
			pbHeaderProgress.dismiss();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.quickservice_payment1);
		quickServicePaymentActivity=QuickServicePayment.this;
		url = (TextView)findViewById(R.id.url);
		url.setEnabled(false);
		myTimer = new Timer();
		loaderTask task = new loaderTask();
		// Fires once, 25000 ms after creation, whether or not the page is ever posted.
		myTimer.schedule(task, 25000L);
		isPageLoadedComplete = false;
		pbHeaderProgress = new TransparentProgressDialog(this,
				R.drawable.loading);
		webView = (WebView) findViewById(R.id.webView);
		webUrl = webView.getUrl();
		url.setText(webUrl);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		quickServiceReturnClass=Template.getQuickServiceReturnClass();
		if(quickServiceReturnClass!=null)
		{
			// Pairs are joined with '&', so a total price of 1500 and code A1 yield
			// ...&Amount=1500&resNum=A1&goodRefrenceid=&merchantData=&language=fa&redirectURL=...,
			// with the two middle pairs empty.
			postData=(MID+"&"+amount+quickServiceReturnClass.getTotalPrice()+"&"+resNum+quickServiceReturnClass.getCode()+"&"+goodRefrenceid+"&"+merchantData+"&"+language+"&"+redirectURL);

		// With no connection only a dialog and a toast appear, nothing is posted and the progress
		// dialog stays hidden.
		if (!CheckNetwork.haveNetworkConnection(getApplicationContext())) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.st_alert_nointernet)
					.setMessage(R.string.st_alert_checkinternet)
					.setCancelable(false)
					.setPositiveButton(R.string.st_accept,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Toast.makeText(
											getApplicationContext(),
											R.string.st_alert_checkinternet,
											Toast.LENGTH_LONG).show();
								}
							}).setIcon(android.R.drawable.ic_dialog_alert)
					.show();
		}
		else{
			pbHeaderProgress.show();
			// Below Android N the string-based callbacks are installed, and from N the
			// WebResourceRequest-based ones; both run the same close check, error handling and
			// progress updates.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				webView.setWebViewClient(new WebViewClient() {
					
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						webUrl = url;
						QuickServicePayment.this.url.setText(webUrl);
						if(webUrl.equals(closeActiion)){
							if(QuickService.quickservice_2 != null && !QuickService.quickservice_2.isFinishing()){
								QuickService.quickservice_2.finish();
							}
							if(QuickServicePreFinal.quickServicePreFinalActivity != null && !QuickServicePreFinal.quickServicePreFinalActivity.isFinishing()){
								QuickServicePreFinal.quickServicePreFinalActivity.finish();
							}
							AsyncServiceInfo task = new AsyncServiceInfo();
							task.execute();
						
						}
						// Loading the URL here and returning true keeps every navigation inside
						// this WebView, and the close check always runs first.
						view.loadUrl(url);
						return true;
					}

					public void onPageFinished(WebView view, String url) {
						isPageLoadedComplete = true;
						webUrl = url;
						QuickServicePayment.this.url.setText(webUrl);
						// onPageStarted shows the dialog for each page and onPageFinished hides
						// it, so a chain of redirects keeps it visible until a page completes.
						if (pbHeaderProgress.isShowing())
							pbHeaderProgress.dismiss();
					}

					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						webUrl = failingUrl;
						QuickServicePayment.this.url.setText(webUrl);
						Toast.makeText(QuickServicePayment.this,
								R.string.st_alert_connectionfaild, Toast.LENGTH_LONG)
								.show();
						if (pbHeaderProgress.isShowing())
							pbHeaderProgress.dismiss();
						// In this branch every reported error ends the screen after the toast.
						finish();
					}

					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						if (!pbHeaderProgress.isShowing())
							pbHeaderProgress.show();
						super.onPageStarted(view, url, favicon);
					}

				});
			}
			
			else {
				webView.setWebViewClient(new WebViewClient() {
					
					public boolean shouldOverrideUrlLoading(WebView view,
							WebResourceRequest request) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
							webUrl = request.getUrl().toString();
						else
							webUrl = "";
						QuickServicePayment.this.url.setText(webUrl);
						if(webUrl.equals(closeActiion)){
							if(QuickService.quickservice_2 != null && !QuickService.quickservice_2.isFinishing()){
								QuickService.quickservice_2.finish();
							}
							if(QuickServicePreFinal.quickServicePreFinalActivity != null && !QuickServicePreFinal.quickServicePreFinalActivity.isFinishing()){
								QuickServicePreFinal.quickServicePreFinalActivity.finish();
							}
							AsyncServiceInfo task = new AsyncServiceInfo();
							task.execute();
						
						}
						
						view.loadUrl(webUrl);
						return true;
					}

					public void onPageFinished(WebView view, String url) {
						isPageLoadedComplete = true;
						webUrl = url;
						QuickServicePayment.this.url.setText(webUrl);
						if (pbHeaderProgress.isShowing())
							pbHeaderProgress.dismiss();
					}

					public void onReceivedError(WebView view,
							WebResourceRequest request, WebResourceError error) {
						// Errors for subresources are ignored, and only a main-frame failure
						// closes the screen.
						if (!request.isForMainFrame())
							return;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
							webUrl = request.getUrl().toString();
						else
							webUrl = "";
						QuickServicePayment.this.url.setText(webUrl);
						Toast.makeText(QuickServicePayment.this,
								R.string.st_alert_connectionfaild, Toast.LENGTH_LONG)
								.show();
						if (pbHeaderProgress.isShowing())
							pbHeaderProgress.dismiss();
						finish();
					}

					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						if (!pbHeaderProgress.isShowing())
							pbHeaderProgress.show();
						super.onPageStarted(view, url, favicon);
					}
				});

			}
			 // Sends postData as the body of a POST to payurl; from here the callbacks above drive
			 // the flow.
			 webView.postUrl(payurl, postData.getBytes());
		}
		}
		else{
			Toast.makeText(getApplicationContext(), R.string.st_alert_noinformation,
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBackPressed() {
		// Back only finishes this screen; the WebView's own history is not walked.
		this.finish();
	}
	/**
	 * Runs on the timer's thread, so its UI work is posted through runOnUiThread.
	 */
	public class loaderTask extends TimerTask {
		public void run() {
			// Timeout: warn if the payment page has not finished loading
			if (isPageLoadedComplete == false){
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (pbHeaderProgress.isShowing()) {
							pbHeaderProgress.dismiss();
							webView.setEnabled(true);
						}
						Toast.makeText(getApplicationContext(),
								R.string.st_alert_timeout,
								Toast.LENGTH_LONG).show();
					}
				});

			}
		}
	}
	/**
	 * Fetches the latest record for the entity's code off the UI thread, then on the UI thread
	 * either reports a failure or hands the result to QuickServiceFinal through Template.
	 */
	private class AsyncServiceInfo extends AsyncTask<String, Void, Void> {

		MemberServiceHistoryEntity memberServiceHistoryEntity;
		MemberServiceHistoryEntity myMemberEntity;

		@Override
		protected Void doInBackground(String... params) {
			myMemberEntity = Template.getMemberServiceHistoryEntity();
			// With no entity in Template no request is made and the result stays null, which
			// onPostExecute treats as a failure.
			if (myMemberEntity != null) {
				memberServiceHistoryEntity = WebService
						.getQuickServiceInfo(myMemberEntity
								.getCode(), myMemberEntity, true);
				
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			pbHeaderProgress.dismiss();
			if (memberServiceHistoryEntity == null) {

				// Prefers the message stored in Template and falls back to the generic
				// connection-failure text.
				if (Template.getReturnMsg() != null) {
					Toast.makeText(getApplicationContext(),
							Template.getReturnMsg(),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.st_alert_connectionfaild,
							Toast.LENGTH_LONG).show();

				}
			} else {
				// The entity must be stored first, because QuickServiceFinal reads it from
				// Template in onMapReady, while checkMessage makes it show the registered dialog.
				Template.setMemberServiceHistoryEntity(memberServiceHistoryEntity);
				finish();
				Intent intent = new Intent(QuickServicePayment.this,
						QuickServiceFinal.class);
				intent.putExtra("checkMessage", true);
				startActivity(intent);
			}
		}

		@Override
		protected void onPreExecute() {
			if (!pbHeaderProgress.isShowing())
				pbHeaderProgress.show();
		}
	}
}
