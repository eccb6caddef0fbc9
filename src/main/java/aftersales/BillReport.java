/*
 * Collects an agent code and a VIN, checks the VIN with a web service, then fetches the
 * bill-report list for that agent and vehicle and opens BillReportList with it. The send button
 * starts AsyncValidateChs, whose onPostExecute stores the server's answer in finalChs and calls
 * doCheck. doCheck normalises the agent code and, when it is seven digits, runs
 * AsyncGetBillReportUrlList. That task passes the list on through Template and the agent and
 * finalChs through Intent extras. Both tasks share one lazily created progress dialog, shown in
 * their onPreExecute and dismissed when a result or error is reported.
 */
package aftersales;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import database.DBAdapter;

import formstyle.TransparentProgressDialog;

import ir.landatix.isaco.BaseClass;
import ir.landatix.isaco.R;

import java.util.ArrayList;

import utility.BillEntity;
import utility.Template;

import webservice.CheckNetwork;
import webservice.WebService;

public class BillReport extends BaseClass {

	/**
	 * Static handle to the current instance, set in onCreate; the agent and VIN watchers take the
	 * focused view from it.
	 */
	public static Activity billreport;
	EditText vin , agent;
	TransparentProgressDialog pbHeaderProgress;
	Button send;

	/**
	 * VIN as returned by the validation service. It is null until a validation succeeds and is
	 * reset to null when one fails, which makes doCheck show an error instead of querying bills.
	 */
	String finalChs = null;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog exists only if a request was started.
		if (pbHeaderProgress != null)
			pbHeaderProgress.dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.billreport);
		TextView footer = (TextView) findViewById(R.id.textView2);
		footer.setText(R.string.st_billreport);
		billreport = BillReport.this;
		{
			vin = (EditText) findViewById(R.id.vin);
			agent = (EditText) findViewById(R.id.agentcode);
			send = (Button) findViewById(R.id.send);
			
			{// prefill the VIN from the stored record
				DBAdapter db = new DBAdapter(this);
				// Reads record 1 from the local database. Its "stringCode" column holds
				// "@"-separated fields, and the third one is taken as the VIN: "a@b@c@d" splits
				// into four parts and fills in "c". Fewer than four parts leave the field empty.
				Cursor rs = db.getData(1);
				if(rs.getCount() > 0){
					rs.moveToFirst();
					String [] support = rs.getString(rs.getColumnIndex("stringCode")).split("@");
					if(support.length > 3)
					{
						vin.setText(support[2]);
					}
				}
				// Closed whether or not a row was found.
				rs.close();
			}
			
			agent.setHint("400xxxx");
			agent.requestFocus();

			agent.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2,
						int arg3) {
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}

				@Override
				public void afterTextChanged(Editable arg0) {
					// A full seven-character agent code goes straight to onClick1 when the VIN
					// already has more than seven characters; otherwise focus moves to the VIN so
					// the user can complete it.
					if (agent.length() == 7) {
						if (vin.getText().length() > 7)
							onClick1(billreport.getCurrentFocus());
						else
							vin.requestFocus();
					}
				}
			});

			vin.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						// Shown each time the VIN field gains focus, including when the agent
						// watcher moves focus there.
						Toast msg = Toast.makeText(getApplicationContext(),
								R.string.st_alert_inputvin, Toast.LENGTH_LONG);
						msg.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
						msg.show();
					}
				}
			});

			vin.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2,
						int arg3) {
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}

				@Override
				public void afterTextChanged(Editable arg0) {
					// Exactly 17 characters, the standard VIN length, hands off to onClick1
					// without waiting for a tap.
					if (vin.length() == 17) {
						onClick1(billreport.getCurrentFocus());
					}
				}
			});
			
			send.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The network is checked before any request. Template.validateVin returns null
					// for input it rejects, and that case shows a toast instead of starting the
					// validation.
					if (CheckNetwork.haveNetworkConnection(getApplicationContext())) {
						String validvin = Template.validateVin(vin.getText().toString());
						if(validvin != null)
						{
							AsyncValidateChs taskChs = new AsyncValidateChs(validvin);
							taskChs.execute();
						}
						else
						{
							Toast msg = Toast.makeText(getApplicationContext(),
								R.string.st_alert_noappointment_faild_vin, Toast.LENGTH_LONG);
							msg.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
							msg.show();
						}						
					} else {
						new AlertDialog.Builder(BillReport.this)
								.setTitle(R.string.st_alert_nointernet)
								.setMessage(R.string.st_alert_checkinternet)
								.setCancelable(false)
								.setPositiveButton(R.string.st_accept,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												Toast msg = Toast.makeText(
														getApplicationContext(),
														R.string.st_alert_checkinternet,
														Toast.LENGTH_LONG);
												msg.setGravity(
														Gravity.TOP
																| Gravity.CENTER_HORIZONTAL,
														0, 100);
												msg.show();
											}
										})
								.setIcon(android.R.drawable.ic_dialog_alert)
								.show();
					}									
				}
			});
		}
	}

	/**
	 * Runs on the UI thread after validation finishes, whichever way it went. With a validated VIN
	 * it checks the agent code and starts the bill-list request; with none it hides the dialog and
	 * reports the server's message or a connection failure.
	 */
	public void doCheck()
	{
		if(finalChs != null)
		{			
            // A four-character code gets the "400" prefix, so "1234" becomes "4001234". setText
            // also fires the agent TextWatcher, which now sees seven characters.
            if(agent.length() == 4)
            {
            	String str = agent.getText().toString();
            	agent.setText("400" + str);
            }
            // Only a seven-character numeric code starts the bill-list request; anything else,
            // such as five characters, shows the wrong-agent-code toast.
            if (agent.length() == 7 && Template.isNumeric(agent.getText().toString())) {
				if (pbHeaderProgress == null)
					pbHeaderProgress = new TransparentProgressDialog(BillReport.this, R.drawable.loading);

				/*
				 * Check Bill Report
				 */

				AsyncGetBillReportUrlList task = new AsyncGetBillReportUrlList();
				task.execute();	
			} 
            else{
				if (pbHeaderProgress.isShowing()) {
					pbHeaderProgress.dismiss();
				}
				Toast msg = Toast.makeText(getApplicationContext(), R.string.st_alert_wrong_agent_code, Toast.LENGTH_LONG);
				msg.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
				msg.show();
			}
		}
		else
		{
			if (pbHeaderProgress.isShowing()) {
				pbHeaderProgress.dismiss();
			}
			
			// When non-null, Template.getReturnMsg supplies the server's own text; otherwise a
			// generic connection failure is shown.
			if(Template.getReturnMsg() != null)
			{
				Toast msg = Toast.makeText(getApplicationContext(), Template.getReturnMsg(), Toast.LENGTH_LONG);
				msg.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
				msg.show();
			}
			else
			{
				Toast msg = Toast.makeText(getApplicationContext(), R.string.st_alert_connectionfaild, Toast.LENGTH_LONG);
				msg.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
				msg.show();
			}			
		}		
	}
	
	private class AsyncValidateChs extends AsyncTask<String, Void, Void> {
		
		String myChs;
		String myReturn;

		/**
		 * The dialog is created here so that onPreExecute, and later doCheck, can use it.
		 */
		public AsyncValidateChs(String chs) {
			if (pbHeaderProgress == null)
				pbHeaderProgress = new TransparentProgressDialog(BillReport.this, R.drawable.loading);
			myChs = chs;
		}

		@Override
		protected void onPreExecute() {
			if (pbHeaderProgress.isShowing() == false) {
				pbHeaderProgress.show();
			}
		}

		@Override
		protected Void doInBackground(String... strings) {
			if(myChs != null)
			{
				// Runs off the UI thread; a null reply leaves finalChs null and leads doCheck into
				// its error branch.
				myReturn = WebService.doValidateChs(myChs);				
			}
			else
				myReturn = null;
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			if(myReturn != null)
			{
				finalChs = myReturn;
			}
			else
			{
				finalChs = null;
			}
			
			// Continues the flow in both cases so that failures are reported too.
			doCheck();
		}
	}
	
	/*
	 * Bill Report
	 */
	private class AsyncGetBillReportUrlList extends AsyncTask<String, Void, Void> {


		ArrayList<BillEntity> billReportUrlList;

		@Override
		protected void onPreExecute() {
			if (pbHeaderProgress.isShowing() == false) {
				pbHeaderProgress.show();
			}
		}

		@Override
		protected Void doInBackground(String... strings) {
			// Sends the current agent text with the validated VIN; a null list means the call
			// failed.
			billReportUrlList = WebService.getBillReportUrlList(agent.getText().toString(), finalChs);
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			pbHeaderProgress.dismiss();
			// There are three outcomes. A non-empty list opens BillReportList; an empty list shows
			// the server message or "not found"; null shows the server message or a connection
			// failure.
			if (billReportUrlList != null) {
				if (billReportUrlList.size() > 0) {
					// The list travels through Template rather than the Intent; BillReportList
					// reads it back in onCreate.
					Template.setBillReportUrlList(billReportUrlList);
					Intent i = new Intent(BillReport.this,BillReportList.class);
					i.putExtra("agent", (String)agent.getText().toString());
					i.putExtra("vin", (String)finalChs);
					startActivity(i);
				} 
				else 
				{
					if(Template.getReturnMsg() != null)
					{
						Toast msg = Toast.makeText(getApplicationContext(), Template.getReturnMsg(), Toast.LENGTH_LONG);
						msg.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
						msg.show();
					}
					else
					{
						Toast msg = Toast.makeText(getApplicationContext(), R.string.st_alert_not_found, Toast.LENGTH_LONG);
						msg.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
						msg.show();
					}							
				}
			} 
			else
			{
				if(Template.getReturnMsg() != null)
				{
					Toast msg = Toast.makeText(getApplicationContext(), Template.getReturnMsg(), Toast.LENGTH_LONG);
					msg.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
					msg.show();
				}
				else
				{
					Toast msg = Toast.makeText(getApplicationContext(), R.string.st_alert_connectionfaild, Toast.LENGTH_LONG);
					msg.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
					msg.show();
				}				
			}
		}
	}
	
}
