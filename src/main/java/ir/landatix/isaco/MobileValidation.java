/*
 * First step of phone verification. On API 23 and later, it requests network permissions at
 * runtime. If they are held and a mobile number is already stored locally, it goes straight to
 * Menu. Otherwise it accepts an 11-digit number starting with 0, converts Persian digits to
 * English, and asks the web service to send an SMS code. That returned code and the number are
 * passed to CodeValidation. CodeValidation later finishes this screen through the static
 * mobileActivity reference.
 */
package ir.landatix.isaco;

import aftersales.Menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import database.ISACODBAdapter;

import formstyle.TransparentProgressDialog;

import utility.CheckPermissions;
import utility.Template;

import webservice.CheckNetwork;
import webservice.WebService;

public class MobileValidation extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback{
    Button btn;
    EditText mobileText;
    ISACODBAdapter isaco;
    TransparentProgressDialog pbHeaderProgress;
	/**
	 * Set in onCreate so CodeValidation can finish this screen after a successful verification.
	 */
	public static Activity mobileActivity;
	String[] permString = new String[] {
		"android.permission.INTERNET",
		"android.permission.ACCESS_NETWORK_STATE",
	}  ;
	
	/**
	 * The request code that onRequestPermissionsResult matches in its case 100.
	 */
	int permCode = 100;
	boolean hasAndroidPermissions = false ;
	
    String response = null;
    @Override
    protected void onDestroy() {    	
    	super.onDestroy();
    	if(pbHeaderProgress != null){
  	      	pbHeaderProgress.dismiss();
  	    }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 100: {
                // If request is cancelled, the result arrays are empty.
            	for(int gr : grantResults){
	              	if (gr == PackageManager.PERMISSION_GRANTED) {
						hasAndroidPermissions = true;
						
					}
					else{
						hasAndroidPermissions = false;
						break;
	              	}
            	}
                
                return;
            }
           
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobileintro);        
        mobileActivity = this;
        
        isaco = new ISACODBAdapter(this);
		
		// The request is asynchronous, so the check on the next line reads the current state, not
		// the user's answer.
		if (Build.VERSION.SDK_INT >= 23) 
		{	ActivityCompat.requestPermissions(this,permString,permCode);
		}
		hasAndroidPermissions = CheckPermissions.hasPermissions(getApplicationContext(),permString);
		// Below API 23, permissions are granted at install time, so the flag is forced true.
		if (Build.VERSION.SDK_INT < 23) {
			hasAndroidPermissions = true;
		}
		if (hasAndroidPermissions)
		{
			// A stored mobile row means the number was verified before, so this screen is skipped
			// and finished.
			if(isaco.numberOfMobileRows() >= 1){
				 Intent intent = new Intent(this, Menu.class);
			     startActivity(intent);
			     finish();
			}
			else{
				  btn = (Button) findViewById(R.id.send);
				  mobileText = (EditText)findViewById(R.id.phone);
				  mobileText.addTextChangedListener(new TextWatcher() {
	
				        @Override
				        public void onTextChanged(CharSequence s, int start, int before, int count) {
				           
				        }
				         
				        @Override
				        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				        }
				         
				        @Override
				        public void afterTextChanged(Editable s) { 
				             // Once 11 characters have been entered, focus moves to the send
				             // button.
				             if(mobileText.length()==11){
				            	 btn.requestFocus();
				             }
				        }
				    });
				  
				  btn.setOnClickListener(new View.OnClickListener() {
	
						@Override
						public void onClick(View arg0) {
							// Permissions are checked again on each tap, since the runtime request
							// may have been answered after onCreate.
							hasAndroidPermissions = CheckPermissions.hasPermissions(getApplicationContext(),permString);
							if (hasAndroidPermissions) {
								// The number must have exactly 11 characters and pass
								// Template.isNumeric; for example, "09123456789" passes.
								if ((mobileText.getText()!=null)&(mobileText.length()==11)&(Template.isNumeric(mobileText.getText().toString()))){
									// Defaults to 1, so if parsing the first character fails, the
									// number is rejected as not starting with zero.
									int mobileFirstChar = 1 ;
								
									try{
										mobileFirstChar = Integer.parseInt(mobileText.getText().subSequence(0, 1).toString());
									}catch (Exception e){
										e.printStackTrace();
									}
									// Only numbers whose first digit is 0 are sent.
									if (mobileFirstChar == 0){
									if (!CheckNetwork.haveNetworkConnection(getApplicationContext())) {
										new AlertDialog.Builder(MobileValidation.this)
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
										// A fresh dialog on each tap; the task shows it and
										// cancels it.
										pbHeaderProgress = new TransparentProgressDialog(MobileValidation.this, R.drawable.loading);					
										AsyncCheckMobile check = new AsyncCheckMobile();
										check.execute();
									}
								}
								else{
									Toast.makeText(getApplicationContext(), R.string.st_alert_mobile_with_zero, Toast.LENGTH_LONG).show();;
								}
								}
	
								else{
									Toast.makeText(getApplicationContext(), R.string.st_alert_mobile, Toast.LENGTH_LONG).show();;
								}
							}
							else{
								Toast.makeText(getApplicationContext(), R.string.st_alert_internet_permission, Toast.LENGTH_LONG).show();
							}
						}
	
					});
				}
		}

    }
    
    private class AsyncCheckMobile extends AsyncTask<String, Void, Void> {

        String number = null;

        @Override
        protected void onPreExecute() {
        	// The number is read on the UI thread before the background work starts, and Persian
        	// digits are converted to English ones.
        	number=Template.persianNumberToEnglishNumber(mobileText.getText().toString());
            pbHeaderProgress.show();
        }
        @Override
        protected Void doInBackground(String... arg0) {
		
        	 if (number != null) {

        		 // The reply is kept in the outer response field; it stays null if the number is
        		 // null or the call gives nothing.
        		 response = WebService.getSmsPassword(number);
        	 }

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
        	pbHeaderProgress.cancel();
        	// A null or empty reply is treated as a connection failure, and no code screen is
        	// opened.
        	if (response == null) {

        		Toast.makeText(getApplicationContext(),
        				R.string.st_alert_connectionfaild, Toast.LENGTH_LONG).show();

        	} else if (response.equals("")) {

        		Toast.makeText(getApplicationContext(), R.string.st_alert_connectionfaild,
        				Toast.LENGTH_LONG).show();

        	} else {

        		// The reply is passed on as the expected SMS code, together with the normalized
        		// number. This screen stays open underneath until CodeValidation finishes it.
        		Intent intent = new Intent(
        				getApplicationContext(),
        				CodeValidation.class);
            	intent.putExtra("code", response);
            	intent.putExtra("mobile", number);
            	startActivity(intent);
        	

        	}
        }

    }
    
	
}
