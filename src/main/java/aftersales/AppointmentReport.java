/*
 * Shows the user's appointments and lets a future appointment be cancelled. onCreate draws one
 * fixed menu entry that opens the Appointment screen. If a network connection exists, it then runs
 * AsyncUserTurn, which reads the stored code from local database row 1, fetches the appointments
 * using the code's third "@" field, and adds one row per appointment below that entry. A click on
 * a cancel button stores the appointment serial in myserial, and AsyncCancelTurn sends it and then
 * reopens this screen. The tasks pass results through the fields userturn, myserial and check,
 * which are written in the background and read when each task completes.
 */
package aftersales;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.core.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import database.DBAdapter;

import formstyle.TransparentProgressDialog;

import ir.landatix.isaco.BaseClass;
import ir.landatix.isaco.R;

import java.util.Date;
import java.util.List;

import utility.AppointmentList;
import utility.Utility;

import webservice.CheckNetwork;
import webservice.WebService;

public class AppointmentReport extends BaseClass{
ViewGroup container;
LayoutInflater mInflater;
Context context;
/**
 * Filled by AsyncUserTurn in the background and read in its onPostExecute. A null value there is
 * reported as a connection failure.
 */
List<AppointmentList> userturn = null;
/**
 * Created just before each task runs, shown in the task's onPreExecute and cancelled in its
 * onPostExecute. It stays null until the first task starts, which is why onDestroy checks it.
 */
TransparentProgressDialog pbHeaderProgress;
/**
 * Serial of the appointment chosen for cancellation, set by a cancel-button click and read by
 * AsyncCancelTurn.
 */
String myserial;
/**
 * Result of the last cancel request. False covers both a refused cancel and a failed request, and
 * both show the same failure toast.
 */
Boolean check = false;
@Override
protected void onDestroy() {
	super.onDestroy();
	// Dismissing here keeps the dialog from outliving the activity if the screen closes while a
	// task is still running.
	if(pbHeaderProgress != null)
	{
		pbHeaderProgress.dismiss();
	}
}
@Override
protected void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
this.setContentView(R.layout.main);
TextView footer = (TextView)this.findViewById(R.id.textView2);
footer.setText(R.string.st_appointment);    
		      String[] listNameFa = getResources().getStringArray(R.array.appointmentFa);
		       String[] listNameEn = getResources().getStringArray(R.array.appointmentEn);
		       // Only one image is listed, so the loop below builds exactly one entry and reads
		       // only the first element of each name array.
		       int[] imageList = {R.drawable.appointmenticon};
	context = this.getApplicationContext();
	mInflater = LayoutInflater.from(context);
	container = (ViewGroup) this.findViewById(R.id.container); 
	       for (int i = 0; i < imageList.length; i++){
	           View myLayout = mInflater.inflate(R.layout.container, null); 
	           final TextView textfa = (TextView)myLayout.findViewById(R.id.textfa);
	           textfa.setText(listNameFa[i]);
	           final TextView texten = (TextView)myLayout.findViewById(R.id.texten);
	           texten.setText(listNameEn[i]);
	           ImageView image = (ImageView)myLayout.findViewById(R.id.image1);
	           Drawable drawable = ResourcesCompat.getDrawable(getResources(), imageList[i], null);
	           image.setImageDrawable(drawable);
	           LinearLayout btn = (LinearLayout)myLayout.findViewById(R.id.listbutton);
	           // Index 0 is the only entry built. It opens the Appointment screen and gets a 50
	           // bottom margin to separate it from the appointment rows added later into the same
	           // container.
	           if(i==0)
	           {
	               btn.setOnClickListener(new View.OnClickListener() {
	                   public void onClick(View view) {
	                       {
	                       Intent intent = new Intent(AppointmentReport.this, Appointment.class);
	                       startActivity(intent);
	                       }
	                   }
	               });
	           }
               if(i==0)
               {
               LinearLayout layout = (LinearLayout) myLayout.findViewById(R.id.linearlayout) ;
               LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
               params.setMargins(0, 0, 0, 50);
               layout.setLayoutParams(params);
               }
	           container.addView(myLayout);          
	       }
// Offline, the dialog can only be closed by its button, which finishes the screen, so the list is
// never requested without a connection.
if (!CheckNetwork.haveNetworkConnection(getApplicationContext())) {
	AlertDialog.Builder adb=new AlertDialog.Builder(this);
	adb.setTitle(R.string.st_alert_nointernet);
	adb.setMessage(R.string.st_alert_checkinternet);
	adb.setCancelable(false);
	adb.setPositiveButton(R.string.st_accept,new DialogInterface.OnClickListener() {
	
	public void onClick(DialogInterface dialog, int which) {
	AppointmentReport.this.finish(); 
	}
	});
	adb.setIcon(android.R.drawable.ic_dialog_alert);
	adb.show();
	} else {
		pbHeaderProgress = new TransparentProgressDialog(this, R.drawable.loading);
		AsyncUserTurn task = new AsyncUserTurn();
		task.execute();		
}
}

private class AsyncUserTurn extends AsyncTask<String, Void, Void>{

	@Override
	protected Void doInBackground(String... params) {
		DBAdapter mydb = new DBAdapter(AppointmentReport.this);
		Cursor rs = mydb.getData(1);
		rs.moveToFirst();
		String strCode = rs.getString(rs.getColumnIndex("stringCode"));
		// The third "@"-separated field of the stored code is the request argument. A code with
		// fewer than three fields throws ArrayIndexOutOfBoundsException on this background thread.
		String[] detail = strCode.split("@");
		userturn = WebService.UserTurnFree(detail[2]);
		// The cursor is closed only after the web call returns, so it stays open for the whole
		// request.
		if (!rs.isClosed())
		{
			rs.close();
		}  
		return null;
	}
	@SuppressWarnings("deprecation")
	protected void onPostExecute(Void result) {
		// Only null counts as a failure. An empty list still shows the "search completed" toast
		// and adds no rows.
		if (userturn == null)
		{
    		pbHeaderProgress.cancel();
			 Toast toast1 = Toast.makeText(getApplicationContext(), R.string.st_alert_connectionfaild, Toast.LENGTH_LONG);
			 toast1.show();
		}
		else
		{
			pbHeaderProgress.cancel();
			int i = userturn.size();
			Utility u = new Utility();
			// Today's date as a short string, compared below with each appointment's date text.
			String getShortDate = u.GetShortDate(new Date());
			Toast toast = Toast.makeText(getApplicationContext(), R.string.st_alert_searchcompleted, Toast.LENGTH_LONG);
			toast.show();
			if (i > 0){
				int j = 0;
				 for (AppointmentList ap: userturn){ 
					 j++;
		        View myList = mInflater.inflate(R.layout.apointmentcontainer, null);
		        TextView serial = (TextView)myList.findViewById(R.id.serial);
		        serial.setText(getResources().getString(R.string.st_traking_no) +": "+ ap.getSerial());
		        TextView no = (TextView)myList.findViewById(R.id.no);
		        String nobat = "";
		        // Shift codes "1" and "2" select the two shift labels. Any other code, or none,
		        // leaves the label empty, so only the start time follows the shift prefix.
		        if (ap.getAppointmentNo()!= null){
	        	if (ap.getAppointmentNo().equals("1"))
	        	{
	        		nobat = getResources().getString(R.string.st_sobh);
	        	}
	        	else if (ap.getAppointmentNo().equals("2"))
	        	{
	        		nobat = getResources().getString(R.string.st_asr);
	        	}else
	        	{
	        		nobat = "";
	        	}}
	        	no.setText(getResources().getString(R.string.st_shift )+ " " + nobat + " "+ ap.getStartTime());
	        	TextView date = (TextView)myList.findViewById(R.id.date);
	        	date.setText(getResources().getString(R.string.st_date) + ap.getDate());
	        	TextView code = (TextView)myList.findViewById(R.id.code);
	        	code.setText(getResources().getString(R.string.st_agent) + ap.getAgentcode());
				ImageButton btn = (ImageButton)myList.findViewById(R.id.delete);
				
				// Dates are compared as text, so "earlier" is only correct when both strings share
				// one fixed-width format. Past dates, today's date and status "2" all get the dark
				// icon and no click listener, so they cannot be cancelled. The single | evaluates
				// all three tests, so getStatus() is always called.
				if ((ap.getDate().compareTo(getShortDate) < 0) | (ap.getDate().equals(getShortDate)) | (ap.getStatus().equals("2")))
				{
					btn.setImageResource(R.drawable.cancelturnblack);
				}
				else
				{
				btn.setImageResource(R.drawable.cancelturn);
				// The serial becomes the button's view id so the click listener can read it back.
				// A serial that is not a decimal int makes parseInt throw and stops the list from
				// being built.
				btn.setId(Integer.parseInt(ap.getSerial()));
				btn.setOnClickListener(new View.OnClickListener() {
		                public void onClick(final View view) {
		                	Integer aa = view.getId();
		                	// Stored in the field because AsyncCancelTurn takes no parameters and
		                	// reads myserial itself.
		                	myserial = aa.toString();
					          new AlertDialog.Builder(AppointmentReport.this)
					          .setTitle(R.string.st_alert_appointment_cancel)
					          .setMessage(getResources().getString(R.string.st_alert_appointment_cancel1)+ view.getId() + getResources().getString(R.string.st_alert_appointment_cancel2))
					          .setCancelable(true)
					          .setPositiveButton(R.string.st_accept, new DialogInterface.OnClickListener() {
					              public void onClick(DialogInterface dialog, int id) {
					            		  // Connectivity is checked again at confirmation, since
					            		  // it may have changed after the list loaded.
					            		  if (!CheckNetwork.haveNetworkConnection(getApplicationContext())) {
											  new AlertDialog.Builder(AppointmentReport.this)
										        	.setTitle(R.string.st_alert_nointernet)
										        	.setMessage(R.string.st_alert_checkinternet)
										        	.setCancelable(false)
										        	.setPositiveButton(R.string.st_accept, new DialogInterface.OnClickListener(){
										                public void onClick(DialogInterface dialog, int which){
										        		AppointmentReport.this.finish(); 
										                }
										              })
										        	.setIcon(android.R.drawable.ic_dialog_alert)
										        	.show();
							        }else {	
							        	// Starts the cancellation; when it has answered, the task
							        	// replaces this screen with a fresh instance so the list is
							        	// fetched again.
							        	pbHeaderProgress = new TransparentProgressDialog(AppointmentReport.this, R.drawable.loading);
							    		AsyncCancelTurn task = new AsyncCancelTurn();
							    		task.execute();
							    		}
					              }
					          })
					          .setNegativeButton(R.string.reject , new DialogInterface.OnClickListener() {
					          public void onClick(DialogInterface dialog, int id) {
					          dialog.cancel();
					          }
					          })
					          .setIcon(android.R.drawable.ic_delete)
					          .show();
				  }
						});}
				            LinearLayout layout = (LinearLayout) myList.findViewById(R.id.linearlayout) ;
				            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
				            // j counts rows from 1, so every row except the last gets a 5 bottom
				            // margin and the last gets 50. With three appointments, rows 1 and 2
				            // get 5 and row 3 gets 50.
				            if (j < userturn.size()){
		                    params.setMargins(0, 0, 0, 5);}
		                    else if(j == userturn.size())
		                    params.setMargins(0, 0, 0, 50);
				            layout.setLayoutParams(params);
	                        container.addView(myList); 
	                       } 
			}					
		}
	}
	@Override
	protected void onPreExecute() {
		pbHeaderProgress.show();
	}
}

	private class AsyncCancelTurn extends AsyncTask<String, Void, Void>{

		@Override
		protected Void doInBackground(String... params) {
			check = WebService.CancelTurn(myserial);  
			return null;
		}
		@SuppressWarnings("deprecation")
		protected void onPostExecute(Void result) {
			// Success and failure differ only in the toast; both fall through to reopening the
			// screen, so the list is fetched again either way.
			if (check == false)
			{
	    		pbHeaderProgress.cancel();
				 Toast toast1 = Toast.makeText(getApplicationContext(), R.string.st_alert_connectionfaild, Toast.LENGTH_LONG);
				 toast1.show();
			}
			else
			{
				pbHeaderProgress.cancel();
				 Toast toast1 = Toast.makeText(getApplicationContext(), R.string.st_alert_appointment_delete, Toast.LENGTH_LONG);
				 toast1.show();
			}
			// Calling finish() right after startActivity removes this instance, so Back does not
			// return to the old list.
			Intent i = new Intent(AppointmentReport.this, AppointmentReport.class);
			startActivity(i);
			AppointmentReport.this.finish();
		}
		@Override
		protected void onPreExecute() {
			pbHeaderProgress.show();
		}}
}
