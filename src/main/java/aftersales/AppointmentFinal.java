/*
 * Collects personal details, mileage and a four-part plate number to book a service appointment,
 * then sends them to a web service. onCreate pre-fills fields from two local databases, the intent
 * extras and a shared AppointmentClass, and fills the plate-letter and shift spinners. The send
 * button checks the fields in a fixed order, checks the network and asks for confirmation, then
 * starts AsyncInsertHeadTurn. The spinner listeners set p, selectedTime and selectedShift, and the
 * task reads them when it runs. When the reply arrives, the task shows it and, once accepted,
 * closes the earlier screens and reopens Menu.
 */
package aftersales;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import database.DBAdapter;
import database.ISACODBAdapter;

import formstyle.TransparentProgressDialog;

import ir.landatix.isaco.BaseClass;
import ir.landatix.isaco.R;

import java.util.ArrayList;

import utility.Template;

import webservice.CheckNetwork;
import webservice.WebService;

public class AppointmentFinal extends BaseClass {

	EditText name,family,email,mobile,tel,km,plakNo1,plakNo3,plakNo4;
	TextView vin,date,ostan,shahr,agent,cardtype;
	Spinner plakSpinner,shift;
	Button btnSend;
	/**
	 * p holds the letter picked in plakSpinner and is null when nothing is selected; res holds the
	 * web service reply, read in onPostExecute; myMobile is the stored mobile number, or empty
	 * when none is stored.
	 */
	String res,p,plaque,os1,checkname,checkfamily,checkkm=null,ss1=null,myMobile="";
	TransparentProgressDialog pbHeaderProgress;
	Cursor rs;
	ISACODBAdapter isaco;
	/**
	 * The saved plaque split on "@", used to fill the three plate fields and preselect the letter;
	 * it stays null when DBAdapter has no row, which skips the preselection.
	 */
	String[] detail1;
	AppointmentClass appclass;
	String selectedTime=null,selectedShift= "@shift1";
	/**
	 * Kept in a field so onDestroy can cancel a request still in flight.
	 */
	private AsyncInsertHeadTurn insertTask;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling with true interrupts doInBackground; under AsyncTask rules onPostExecute then
		// does not run, so no dialog is built on a destroyed activity.
		if (insertTask != null) {
			insertTask.cancel(true);
		}
		// Dismissing here keeps the progress dialog's window from outliving the activity.
		if (pbHeaderProgress!=null) {
			pbHeaderProgress.dismiss();	
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appointmentfinal);
		TextView titlebar=(TextView)findViewById(R.id.textView2);
		titlebar.setText(R.string.st_appointment);

		vin=(TextView)findViewById(R.id.vin);
		date=(TextView)findViewById(R.id.date);
		ostan=(TextView)findViewById(R.id.ostan);
		shahr=(TextView)findViewById(R.id.shahr);
		agent=(TextView)findViewById(R.id.agent);
		name=(EditText)findViewById(R.id.name);
		family=(EditText)findViewById(R.id.family);
		email=(EditText)findViewById(R.id.email);
		mobile=(EditText)findViewById(R.id.mobile);
		tel=(EditText)findViewById(R.id.tel);
		km=(EditText)findViewById(R.id.km);
		plakNo1=(EditText)findViewById(R.id.plakNo1);
		plakNo3=(EditText)findViewById(R.id.plakNo3);
		plakNo4=(EditText)findViewById(R.id.plakNo4);
		plakSpinner=(Spinner)findViewById(R.id.plakSpinner);
		shift=(Spinner)findViewById(R.id.shift);
		btnSend=(Button)findViewById(R.id.send);

		isaco=new ISACODBAdapter(getApplicationContext());
		if (isaco!=null) {
			// The mobile is read from the first stored row only when at least one row exists; the
			// adapter is closed either way.
			if (isaco.numberOfMobileRows()>0) {
				myMobile=isaco.getMobile("1");
				mobile.setText(myMobile);
			}
			isaco.close();
		}
		tel.setHint("02112345678");
		Intent extt=getIntent();
		agent.setText(extt.getStringExtra("CODE"));
		// These extras may be null or the literal text "null"; the shift list below handles both
		// for the second shift only.
		final String starttime1=extt.getStringExtra("STARTTIME1");
		final String starttime2=extt.getStringExtra("STARTTIME2");
		final String endtime1=extt.getStringExtra("ENDTIME1");
		final String endtime2=extt.getStringExtra("ENDTIME2");

		appclass=Template.getAppclass();
		if (appclass!=null) {
			date.setText(appclass.getDate());
			vin.setText(appclass.getVin());
			// A new adapter is opened because the first one was closed above; ostan and shahr are
			// resolved to display text through it.
			isaco=new ISACODBAdapter(AppointmentFinal.this);
			ostan.setText(isaco.getState(appclass.getOstan()));
			shahr.setText(isaco.getCity(appclass.getShahr(), appclass.getOstan()));
			isaco.close();
		}

		DBAdapter db=new DBAdapter(this);
		// When a saved row exists, its mobile replaces the one taken from ISACODBAdapter.
		rs=db.getData(1);
		if (rs.getCount()>0) {
			rs.moveToFirst();
			mobile.setText(rs.getString(rs.getColumnIndex("mobile")));
			String pl=rs.getString(rs.getColumnIndex("plaque"));
			// The plaque is expected to hold at least four "@"-separated parts; for example
			// "12@b@345@67" gives {"12","b","345","67"}, so index 1 is the letter and the others
			// are the digit groups.
			detail1=pl.split("@");
			plakNo4.setText(detail1[3]);
			plakNo1.setText(detail1[0]);
			plakNo3.setText(detail1[2]);
		}else if (appclass!=null){
			vin.setText(appclass.getVin());
		}
		rs.close();
		db.close();

		name.requestFocus();

		// Each watcher moves focus on once its field reaches full length: mobile at 11 goes to
		// tel, tel at 11 to km, plakNo1 at 2 to the letter spinner, plakNo3 at 3 to plakNo4, and
		// plakNo4 at 2 to email.
		mobile.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {}
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {}
			@Override
			public void afterTextChanged(Editable arg0) {
				if (mobile.length()==11) {
					tel.requestFocus();
				}
			}});

		tel.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {}
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {}
			@Override
			public void afterTextChanged(Editable arg0) {
				if (tel.length()==11) {
					km.requestFocus();
				}
			}});
		plakNo1.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {}
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {}
			@Override
			public void afterTextChanged(Editable arg0) {
				if (plakNo1.length()==2) {
					plakSpinner.requestFocus();
				}
			}});

		plakNo3.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {}
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {}
			@Override
			public void afterTextChanged(Editable arg0) {
				if (plakNo3.length()==3) {
					plakNo4.requestFocus();
				}
			}});

		plakNo4.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {}
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {}
			@Override
			public void afterTextChanged(Editable arg0) {
				if (plakNo4.length()==2) {
					email.requestFocus();
				}
			}});

		String[] pl=getResources().getStringArray(R.array.alphabet);
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, R.layout.custom_spinner,pl);
		plakSpinner.setAdapter(adapter2);

		// The saved letter is matched by string equality against the alphabet array; with no match
		// the spinner keeps position 0.
		if (detail1!=null) {
			for (int i = 0; i < pl.length; i++) {
				if (detail1[1].equals(pl[i])) {
					plakSpinner.setSelection(i);
				}
			}
		}
		plakSpinner.requestFocus();

		plakSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// A Spinner also reports its first selection through this listener once laid out, so p
			// is usually set even if the user never opens it.
			public void onItemSelected(AdapterView<?> parent, View view, int plak, long id) {
				p=(String) parent.getItemAtPosition(plak);
			}
			public void onNothingSelected(AdapterView<?> arg0) {
				p=null;
			}
		});

		ArrayList<String> shiftArray=new ArrayList<>();
		// The first shift label is always built, as starttime1, the st_ela text and endtime1; the
		// second is added only when starttime2 is neither null nor "null", and it gets its end
		// time only when endtime2 passes the same test, so starttime2 "14:00" with endtime2 "null"
		// shows just "14:00".
		String time1=starttime1+" "+getResources().getString(R.string.st_ela)+" "+endtime1;
		shiftArray.add(time1);
		if (starttime2!=null && starttime2.equals("null")==false) {
			String time2=starttime2;
			if (endtime2!=null && endtime2.equals("null")==false) {
				time2+=" "+getResources().getString(R.string.st_ela)+" "+endtime2;
			}
			shiftArray.add(time2);
		}
		ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(this, R.layout.custom_spinner, shiftArray);
		shift.setAdapter(adapter3);
		selectedTime=starttime1;

		shift.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int shiftIndex, long l) {
				// Index 0 maps to the first shift's start time and index 1 to the second's; any
				// other index falls back to the first.
				if (shiftIndex==0) {
					selectedTime=starttime1;
					selectedShift= "@shift1";
				}else if (shiftIndex==1){
					selectedTime=starttime2;
					selectedShift= "@shift2";
				}else{
					selectedTime=starttime1;
					selectedShift= "@shift1";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				// Only the time is reset here; selectedShift keeps its last value.
				selectedTime=starttime1;
			}
		});

		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The checks run in this order: name, family, mobile of 11 characters, tel of 11,
				// km not empty, plakNo1 of 2, a letter, plakNo3 of 3, plakNo4 of 2, then a shift
				// time. The first one that fails shows its own toast and stops the send.
				// matches("") is true only for an empty string.
				checkname=name.getText().toString();
				checkfamily=family.getText().toString();
				checkkm=km.getText().toString();
				if (checkname.matches("")==false) {
					if (checkfamily.matches("")==false) {

						if (mobile.getText().toString().equals("")==false & mobile.length()==11) {
							if (tel.length()==11) {
								if (checkkm.matches("")==false) {
									if (plakNo1.getText().toString().equals("")==false & plakNo1.length()==2) {
										if (p!=null) {
											if (plakNo3.getText().toString().equals("")==false & plakNo3.length()==3) {
												if (plakNo4.getText().toString().equals("")==false & plakNo4.length()==2) {
													if (selectedTime!=null) {
															plaque=plakNo1.getText().toString()+"@"+p+"@"+plakNo3.getText().toString()+"@"+plakNo4.getText().toString();
															// Without a connection, the alert cannot be
															// dismissed by back, and accepting it closes this
															// screen.
															if (CheckNetwork.haveNetworkConnection(getApplicationContext())==false) {
																new AlertDialog.Builder(AppointmentFinal.this)
																		.setTitle(R.string.st_alert_nointernet)
																		.setMessage(R.string.st_alert_checkinternet)
																		.setCancelable(false)
																		.setPositiveButton(R.string.st_accept, new DialogInterface.OnClickListener() {
																			public void onClick(DialogInterface dialog,int which) {
																				finish();
																			}})
																		.setIcon(android.R.drawable.ic_dialog_alert)
																		.show();
															}else{

																new AlertDialog.Builder(AppointmentFinal.this)
																		.setTitle(R.string.st_alert_appointment)
																		.setMessage(R.string.st_alert_appointment_accept)
																		.setCancelable(true)
																		.setPositiveButton(R.string.st_accept, new DialogInterface.OnClickListener() {
																			public void onClick(DialogInterface dialog,int which) {
																				dialog.cancel();
																				// The progress dialog must be created before
																				// execute(), because onPreExecute shows
																				// pbHeaderProgress and would otherwise have nothing
																				// to show.
																				pbHeaderProgress = new TransparentProgressDialog(AppointmentFinal.this, R.drawable.loading);
																				insertTask = new AsyncInsertHeadTurn();
																				insertTask.execute();
																			}})
																		.setNegativeButton(R.string.reject, new DialogInterface.OnClickListener() {
																			public void onClick(DialogInterface dialog,int which) {
																				dialog.cancel();
																			}})
																		.setIcon(android.R.drawable.ic_dialog_alert)
																		.show();
															}
													}else{
														Toast.makeText(getApplicationContext(), R.string.st_alert_shift, Toast.LENGTH_LONG).show();
													}
												}else{
													Toast.makeText(getApplicationContext(), R.string.st_alert_plak4,Toast.LENGTH_LONG).show();
												}
											}else{
												Toast.makeText(getApplicationContext(), R.string.st_alert_plak3,Toast.LENGTH_LONG).show();
											}
										}else{
											Toast.makeText(getApplicationContext(), R.string.st_alert_plak2,Toast.LENGTH_LONG).show();
										}
									}else{
										Toast.makeText(getApplicationContext(), R.string.st_alert_plak1,Toast.LENGTH_LONG).show();
									}
								}else{
									Toast.makeText(getApplicationContext(), R.string.st_alert_km,Toast.LENGTH_LONG).show();
								}
							}else{
								Toast.makeText(getApplicationContext(), R.string.st_alert_tel,Toast.LENGTH_LONG).show();
							}
						}else{
							Toast.makeText(getApplicationContext(), R.string.st_alert_mobile,Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(getApplicationContext(), R.string.st_alert_family,Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(getApplicationContext(), R.string.st_alert_name,Toast.LENGTH_LONG).show();
				}
			}
		});
	}


	@SuppressLint("DefaultLocale")
	private class AsyncInsertHeadTurn extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			// The request sends the field texts and the p, selectedTime and selectedShift values
			// as they are when the task runs; ostan and shahr come from appclass.
			res=WebService.InsertTurnFree(
					agent.getText().toString(),	vin.getText().toString(),date.getText().toString(),plakNo1.getText().toString(),
					p,plakNo3.getText().toString(),	plakNo4.getText().toString(),selectedTime,family.getText().toString(),
					name.getText().toString(),tel.getText().toString(),mobile.getText().toString(),email.getText().toString(),
					km.getText().toString(),appclass.getOstan(),appclass.getShahr(),selectedShift
			);
			return null;
		}

		protected void onPostExecute(Void result) {
			try {
				pbHeaderProgress.cancel();
				// The reply is read by its length. One or no characters shows the error toast. Two
				// to nine characters counts as a tracking number and is added to the saved
				// message; for example "12345" shows the save text and then ":12345". Ten or more
				// characters is shown as the message itself.
				if (res.length()>1) {
					if (res.length()<10) {
						new AlertDialog.Builder(AppointmentFinal.this)
								.setTitle(R.string.st_alert_appointment)
								.setMessage(getResources().getString(R.string.st_alert_appointment_save)+"\n"+getResources().getString(R.string.st_traking_no)+":"+res)
								.setCancelable(false)
								.setPositiveButton(R.string.st_accept, new DialogInterface.OnClickListener() {
									// Accepting finishes the Appointment, FreeAgentList and Menu
									// instances held in static fields, then this screen, and
									// starts a fresh Menu. The user lands on a new menu with the
									// booking screens gone from the back stack.
									public void onClick(DialogInterface dialog,int which) {
										dialog.cancel();
										Appointment.appointment.finish();
										FreeAgentList.freeagentlist.finish();
										finish();
										Menu.fa.finish();
										Intent i=new Intent(AppointmentFinal.this,Menu.class);
										startActivity(i);
									}})
								.setIcon(android.R.drawable.ic_dialog_alert)
								.show();
					}else{
						new AlertDialog.Builder(AppointmentFinal.this)
								.setTitle(R.string.st_alert_appointment)
								.setMessage(res)
								.setCancelable(false)
								.setPositiveButton(R.string.st_accept, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										dialog.cancel();
										Appointment.appointment.finish();
										FreeAgentList.freeagentlist.finish();
										finish();
										Menu.fa.finish();
										Intent i=new Intent(AppointmentFinal.this,Menu.class);
										startActivity(i);
									}})
								.setIcon(android.R.drawable.ic_dialog_alert)
								.show();
					}
				}else{
					Toast.makeText(getApplicationContext(), R.string.st_error,Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				// Any exception raised while handling the reply is only printed, so the user sees
				// no dialog or toast for it.
				e.printStackTrace();
			}
		}
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, showing the dialog made in the confirm
			// click; onPostExecute cancels it first thing.
			pbHeaderProgress.show();
		}
	}

}
