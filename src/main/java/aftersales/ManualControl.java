/*
 * Takes a serial typed by the user, checks it through WebService.CheckProduct in a background task
 * and reports the reply. onCreate adds a text watcher that moves focus to the send button at 16
 * characters. It also adds a click handler that allows the check only for that length and only
 * with a network. The click builds the progress dialog before starting AsyncControlPart, whose
 * onPreExecute shows it, and the reply passes from doInBackground to onPostExecute through the
 * checkProduct field.
 */
package aftersales;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import formstyle.TransparentProgressDialog;

import ir.landatix.isaco.BaseClass;
import ir.landatix.isaco.R;

import webservice.CheckNetwork;
import webservice.WebService;

/**
 * Checks a 16-character serial with the web service, sending the mobile number typed on
 * Controlparts, and shows the reply text in a dialog.
 */
public class ManualControl extends BaseClass {
	EditText serial;
	Button send;
	String mobile, checkProduct;
	TransparentProgressDialog pbHeaderProgress;
	/**
	 * Holds only the latest check, since each accepted send click replaces it with a new task.
	 */
	private AsyncControlPart task;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A check still running shows no reply on the closed screen.
		if (task != null)
			task.cancel(true);
		if (pbHeaderProgress != null)
			pbHeaderProgress.dismiss();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manualcontrol);
		TextView footer = (TextView) findViewById(R.id.textView2);
		footer.setText(R.string.st_controlpart);
		serial = (EditText) findViewById(R.id.serial);
		send = (Button) findViewById(R.id.send);
		serial.requestFocus();
		serial.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, but focus moves only when the length is exactly 16;
				// typing past 16 is still possible.
				if (serial.length() == 16) {
					send.requestFocus();
				}

			}
		});

		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The same exact-length rule gates the check, so any other length, including 0,
				// shows a hint toast instead.
				if (serial.length() == 16) {
					if (!CheckNetwork
							.haveNetworkConnection(getApplicationContext())) {
						new AlertDialog.Builder(ManualControl.this)
								.setTitle(R.string.st_alert_nointernet)
								.setMessage(R.string.st_alert_checkinternet)
								.setCancelable(false)
								.setPositiveButton(
										R.string.st_accept,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Without a network, the button closes the whole
												// screen rather than just the dialog.
												finish();
											}
										}).setIcon(android.R.drawable.ic_dialog_alert).show();

					} else {
						// The mobile number typed on Controlparts (extra "mobile").
						mobile = getIntent().getStringExtra("mobile");
						// Must be created before execute because onPreExecute shows it; a new
						// dialog is made on each accepted click.
						pbHeaderProgress = new TransparentProgressDialog(
								ManualControl.this, R.drawable.loading);

						task = new AsyncControlPart();
						task.execute();

					}
				} else
					Toast.makeText(getApplicationContext(),
							R.string.st_alert_checkpan, Toast.LENGTH_LONG)
							.show();

			}
		});

	}

	private class AsyncControlPart extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			pbHeaderProgress.show();
		}

		@Override
		protected Void doInBackground(String... params) {

			// The result is stored in checkProduct for onPostExecute, which AsyncTask runs on the
			// UI thread after this method returns.
			checkProduct = WebService.CheckProduct(mobile, serial.getText()
					.toString());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The reply text is shown unchanged as the dialog message. The button only closes that
			// dialog, so the serial stays in place for another check.
			pbHeaderProgress.cancel();
			new AlertDialog.Builder(ManualControl.this)
					.setTitle(R.string.st_alert_device_check)
					.setMessage(checkProduct).setCancelable(false)
					.setPositiveButton(R.string.st_accept, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).setIcon(android.R.drawable.ic_dialog_alert).show();

		}
	}

}
