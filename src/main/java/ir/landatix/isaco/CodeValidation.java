/*
 * Second step of phone verification: the user types the SMS code that MobileValidation passed in
 * as the "code" extra, along with the "mobile" extra. A matching code triggers a background
 * club-membership lookup for that number. The number is then saved as the single local mobile row,
 * Menu is opened, and both verification screens are finished. A resend button stays locked behind
 * a 60-second countdown. Resending fetches a fresh code in the background, replaces the expected
 * code and restarts the countdown.
 */
package ir.landatix.isaco;

import aftersales.Menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import database.ISACODBAdapter;
import database.Mobile;

import formstyle.TransparentProgressDialog;

import webservice.CheckNetwork;
import webservice.WebService;

public class CodeValidation extends Activity {
	
	Button resend;
	EditText codeText;
	ISACODBAdapter isaco;
	/**
	 * The code the typed text must equal; it is set from the intent and is replaced after a
	 * successful resend.
	 */
	String stringExtra;
	String stringMobileExtra = "" ;
	/**
	 * One progress dialog field is shared by both background tasks and is dismissed in onDestroy.
	 */
	TransparentProgressDialog pbHeaderProgress;
	/**
	 * Static handle to the live instance, so other screens can reach or finish it.
	 */
	public static Activity codeActivity;
	String response = null;
	
    @Override
    protected void onDestroy() {    	
    	super.onDestroy();
    	// Clears the handle only if it still points here, so a newer instance that has already
    	// replaced it keeps its reference.
    	if (codeActivity == this)
    		codeActivity = null;
    	// Dismissing here stops the dialog window from outliving the activity if a task is still
    	// running.
    	if(pbHeaderProgress != null){
  	      	pbHeaderProgress.dismiss();
  	    }
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.codeintro);
		codeActivity = this;
		isaco = new ISACODBAdapter(this);
		Intent intent = getIntent();
		stringExtra = intent.getStringExtra("code");
		stringMobileExtra = intent.getStringExtra("mobile");
		codeText = (EditText)findViewById(R.id.phone);
		
		resend = (Button) findViewById(R.id.resendsms);
		// Starts the lock at once, so a resend is only possible after the first 60 seconds.
		countDown();
		resend.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View arg0) {
			// Without a connection, only an alert is shown and no request is made.
			if (!CheckNetwork.haveNetworkConnection(getApplicationContext())) {
					
					new AlertDialog.Builder(CodeValidation.this)
					.setTitle(R.string.st_alert_nointernet)
					.setMessage(R.string.st_alert_checkinternet)
					.setCancelable(false)
					.setPositiveButton(R.string.st_accept,  new DialogInterface.OnClickListener() {
						  public void onClick(
								DialogInterface dialog,
								int which) {
							Toast.makeText(getApplicationContext(), R.string.st_alert_checkinternet, Toast.LENGTH_LONG).show();;
							
							
						}

					})				
					
					.setIcon(android.R.drawable.ic_dialog_alert).show();
				}
				else {
					// Created lazily and then reused on later resend taps.
					if(pbHeaderProgress == null){
				        pbHeaderProgress = new TransparentProgressDialog(CodeValidation.this, R.drawable.loading);               
				    }
					AsyncCheckMobile check = new AsyncCheckMobile();
					check.execute();
				}
				}
		});
	
		Button btn = (Button) findViewById(R.id.send);
	
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				//input number validation
				if( codeText.getText().length()>0) {
					//code receive validation
					if ((stringExtra!=null)&(stringExtra!="")){

						// Exact string comparison; for example, an expected "48213" only matches
						// the typed text "48213", with no trimming.
						if(stringExtra.equals(codeText.getText().toString())){
							//mobile receive validation
							if ((stringMobileExtra!=null)&(stringMobileExtra!="")){
							if (!CheckNetwork.haveNetworkConnection(getApplicationContext())) {
								
								new AlertDialog.Builder(CodeValidation.this)
								.setTitle(R.string.st_alert_nointernet)
								.setMessage(R.string.st_alert_checkinternet)
								.setCancelable(false)
								.setPositiveButton(R.string.st_accept,  new DialogInterface.OnClickListener() {
									  public void onClick(
											DialogInterface dialog,
											int which) {
										Toast.makeText(getApplicationContext(), R.string.st_alert_checkinternet, Toast.LENGTH_LONG).show();;
											 
									}

								})				
								
								.setIcon(android.R.drawable.ic_dialog_alert).show();
							}
							else {
									// A new dialog replaces the shared field on every confirm tap,
									// so the club task shows and cancels this one.
									pbHeaderProgress = new TransparentProgressDialog(CodeValidation.this, R.drawable.loading);					
									AsyncCheckClubMember check = new AsyncCheckClubMember();
									check.execute();
							}
							}
							else{
								Toast.makeText(getApplicationContext(), R.string.st_alert_no_mobile_receive, Toast.LENGTH_LONG).show();
							}
						}
						else{
							Toast.makeText(getApplicationContext(), R.string.st_alert_no_equal_code, Toast.LENGTH_LONG).show();

						}
					}
					else{
						Toast.makeText(getApplicationContext(), R.string.st_alert_no_code_receive, Toast.LENGTH_LONG).show();


					}
				}
				else{
					Toast.makeText(getApplicationContext(), R.string.st_alert_no_enter_code, Toast.LENGTH_LONG).show();
				}
		
			}

		});

	}
	
	private void countDown() 
	{
		// Context.getDrawable(int) exists from API 21; older devices go through
		// Resources.getDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			resend.setBackground(getDrawable(R.drawable.graybtn));
		} else {
			resend.setBackground(
					this.getResources().getDrawable(
							R.drawable.graybtn));
		}
		
		resend.setEnabled(false);
		// The timer runs for 60000 ms and ticks every 1000 ms, so the button is gray and disabled
		// for one minute.
		new CountDownTimer(60000,1000) {

		    public void onTick(long millisUntilFinished) {
		    	// Shows whole seconds left; for example, 45000 ms left displays "00 : 45".
		    	resend.setText("00 : " + millisUntilFinished / 1000 + "");
		    }

		    // At the end, the button gets its label and blue background back and becomes clickable
		    // again.
		    public void onFinish() {
		        resend.setText("  " + getString(R.string.st_resend_code) +"  ");
		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					resend.setBackground(getDrawable(R.drawable.bluebtn));
				} else {
					resend.setBackground(
							CodeValidation.this.getResources().getDrawable(
									R.drawable.bluebtn));
				}
		        
		        resend.setEnabled(true);
		    }
		}.start();
	}
	
    /**
     * Asks the web service to send a new SMS code to the same number; the result lands in
     * myResponse.
     */
    private class AsyncCheckMobile extends AsyncTask<String, Void, Void> {

        /**
         * The number is captured when the task is constructed, from the mobile extra.
         */
        String number = stringMobileExtra;
        String myResponse ;

        @Override
        protected void onPreExecute() {
        	// The show is guarded because this dialog object may be reused across resends.
        	if (!pbHeaderProgress.isShowing()) {
                pbHeaderProgress.show();
            }
        }
        @Override
        protected Void doInBackground(String... arg0) {
		
        	 // A null number skips the call, so myResponse stays null and the user sees the
        	 // connection-failure toast.
        	 if (number != null) {

        		 myResponse = WebService.getSmsPassword(number);
        	 }

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
        	pbHeaderProgress.dismiss();
        	// A null or empty reply both count as a failed request, and the old expected code
        	// stays in force.
        	if (myResponse == null) {

        		Toast.makeText(getApplicationContext(),
        				R.string.st_alert_connectionfaild, Toast.LENGTH_LONG).show();
        		

        	} else if (myResponse.equals("")) {

        		Toast.makeText(getApplicationContext(), R.string.st_alert_connectionfaild,
        				Toast.LENGTH_LONG).show();
        		
        	

        	} else{
        		// The new code becomes the value to match, and the 60-second lock starts again.
        		stringExtra=myResponse;
        	   countDown();
        	}
        }

    }

    /**
     * Queries club membership for the verified number, writing its reply into the outer response
     * field read in onPostExecute.
     */
    private class AsyncCheckClubMember extends AsyncTask<String, Void, Void> {

    
        @Override
        protected void onPreExecute() {
            pbHeaderProgress.show();
        }
        @Override
        protected Void doInBackground(String... arg0) {
		
        	 response = WebService.checkMemberClub(stringMobileExtra);
        

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
        	pbHeaderProgress.cancel();
        	// A null reply means the lookup failed; the user stays on this screen and can try
        	// again.
        	if (response == null){

        		Toast.makeText(getApplicationContext(), R.string.st_alert_connectionfaild,
        				Toast.LENGTH_LONG).show();

        	}

        	else {
            

                // Only one mobile row is kept, under id "1": it is inserted when the table is
                // empty and updated otherwise.
                if(isaco.numberOfMobileRows() < 1){
               	 	Mobile mb = new Mobile();
                    mb.setId("1"); 
                    mb.setMobile(stringMobileExtra);
                    isaco.insertMobile(mb);
                }
                else{
               	 	isaco.updateMobile("1",stringMobileExtra);
                }
                Intent intent = new Intent(CodeValidation.this, Menu.class);
                // A reply of the literal text "null" means there is no club data, so Menu is
                // started without the clubString extra.
                if (!response.equals("null")) 
                	intent.putExtra("clubString", response);
                startActivity(intent);
                // Both verification screens are closed so back navigation does not return to them.
                MobileValidation.mobileActivity.finish();
                CodeValidation.this.finish();
            	
        	}

        }

    }

}
