/*
 * Runs a screen that books a service request for a vehicle. The user picks a stored or new
 * vehicle, enters vin, chooses services, a payment type, a date and time, and a map location, then
 * sends the request. Typing in vin is debounced through a Handler. A valid entry is checked by
 * AsyncValidateChs, which sets finalChs and starts AsyncGetServiceList to fill the service
 * spinner. The vehicle list combines local database rows with vehicles fetched by
 * AsyncGetMemberVehicles. On send the form is validated and stored in Template, then
 * AsyncInsertServiceList posts it and chains to AsyncServiceInfo, which opens
 * QuickServicePreFinal.
 */
package quickservice;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import database.DBAdapter;
import database.ISACODBAdapter;

import formstyle.CustomSpinner;
import formstyle.MultiSpinner;
import formstyle.MultiSpinner.MultiSpinnerListener;
import formstyle.MyButton;
import formstyle.PersianDateTimePicker;
import formstyle.TransparentProgressDialog;
import formstyle.WorkaroundMapFragment;

import information.GPSTracker;

import ir.landatix.isaco.BaseClass2;
import ir.landatix.isaco.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import utility.CheckGooglePlayService;
import utility.Template;
import utility.Utility;

import webservice.CheckNetwork;
import webservice.WebService;

public class QuickService extends BaseClass2 implements OnMapReadyCallback {
	/**
	 * Location permissions requested together in onCreate; onMapReady and the send button both
	 * depend on the outcome.
	 */
	String[] permString = new String[]{ Manifest.permission.ACCESS_FINE_LOCATION ,
			Manifest.permission.ACCESS_COARSE_LOCATION };
	/**
	 * Request code passed to requestPermissions; onRequestPermissionsResult only reacts to this
	 * same value, 200.
	 */
	int permCode = 200 ;
	/**
	 * Starts false and is set true on API levels below 23 or once every requested permission is
	 * granted; it gates map loading and sending.
	 */
	boolean	hasAndroidPermissions = false;
	GPSTracker gps;
	Button sent;
	EditText vin;
	DBAdapter mydb;
	CustomSpinner carType;
	CustomSpinner paymentType;
	/**
	 * shasi holds the working identifier for the selected or typed vehicle, while finalChs is set
	 * only from a stored vehicle or a successful server check, and send refuses to continue while
	 * finalChs is null.
	 */
	String shasi,finalChs;
	MultiSpinner serviceType;
	ISACODBAdapter isaco;
	private MyButton date;
	PersianDateTimePicker pdp ;
    TextView alertPay;
	TextView address ;
	TextView detailaddress;
	/**
	 * Filled by AsyncGetServiceList and used at send time to turn the selected names back into
	 * ServiceType objects.
	 */
	ArrayList<ServiceType> services = new ArrayList<>();
	/**
	 * memberVehicles has no initializer, so it is null on every fresh instance and onCreate always
	 * starts the fetch when a network is present; cartypes always begins with the new-vehicle
	 * entry.
	 */
	ArrayList<CarType> memberVehicles,cartypes = new ArrayList<CarType>();
	MemberServiceHistoryEntity memberServiceHistoryEntity;
	/**
	 * Static handle to the live instance, cleared in onDestroy only if it still points at this
	 * activity.
	 */
	public static Activity quickservice_2;
	Utility util = new Utility();
	/**
	 * Today's date is computed once, when the activity is created, as a slash-separated
	 * year/month/day string; the send checks compare the chosen date against it as text.
	 */
	String getShortDate = util.GetShortDate(new Date());
	QuickServiceReturnClass quickServiceReturnClass;
	ArrayList<PaymentType> payments = new ArrayList<PaymentType>();
	TransparentProgressDialog  pbHeaderProgress ;
	/**
	 * Debounce settings: the vin check runs delay milliseconds after the last non-empty edit, and
	 * last_text_edit records when that edit happened.
	 */
	long delay = 1000;
	long last_text_edit = 0;
	/**
	 * Camera centre captured whenever the map stops moving; it is null until the first idle event
	 * and is then sent as the selected location.
	 */
	LatLng target ;
	private WorkaroundMapFragment mapFragment;
	GoogleMap googleMap;
	MarkerOptions marker1;
	/**
	 * Device position taken in onMapReady; both stay 0 when no fix is available, and send then
	 * leaves out the current location.
	 */
	double latitude ;
	double longitude ;
	ScrollView mScrollView;
	Handler handler = new Handler();
	/**
	 * Debounced vin check: onTextChanged cancels any pending run and afterTextChanged reposts it,
	 * so only the last edit in a burst triggers a server call.
	 */
	private Runnable input_finish_checker = new Runnable() {
		public void run() {
			// Extra guard that runs the check only if at least 500 ms have passed since the last
			// edit; with an edit at t=0 the posted run at t=1000 passes because 1000 > 500.
			if (System.currentTimeMillis() > (last_text_edit + delay - 500)) {
				if (!CheckNetwork.haveNetworkConnection(getApplicationContext())) {
					AlertDialog.Builder alert = new AlertDialog.Builder(QuickService.this);
					alert.setTitle(R.string.st_alert_nointernet).setMessage(R.string.st_alert_checkinternet).setCancelable(false)
							.setPositiveButton(R.string.st_accept, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.cancel();
								}
							}).setIcon(android.R.drawable.ic_dialog_alert).show();
				} else {
					// Only inputs of exactly 17 or 8 characters are checked, and only while vin is
					// editable, which rules out a stored vehicle whose identifier was written into
					// the field.
					if (vin.length()==17 && vin.isEnabled()){
						// A null result from Template.validateVin means the input is rejected
						// locally, so the server is not called and a toast is shown instead.
						shasi = Template.validateVin(vin.getText().toString());
						if (shasi != null) {
							AsyncValidateChs task = new AsyncValidateChs(shasi);
							task.execute();
						} else {
							Toast.makeText(getApplicationContext(), R.string.st_alert_noappointment_faild_vin, Toast.LENGTH_LONG).show();
						}
					}
					if (vin.length()==8 && vin.isEnabled()){
						shasi = Template.validateVin(vin.getText().toString());
						if (shasi != null) {
							AsyncValidateChs task = new AsyncValidateChs(shasi);
							task.execute();
						} else {
							Toast.makeText(getApplicationContext(), R.string.st_alert_noappointment_faild_vin, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static reference is cleared only if it still points at this instance, so a newer
		// instance that has already replaced it keeps its own reference.
		if (quickservice_2 == this)
			quickservice_2 = null;
		// Removes a pending vin check so it cannot run against a destroyed activity.
		handler.removeCallbacks(input_finish_checker);
		if (pbHeaderProgress != null)
			pbHeaderProgress.dismiss();
	}

	@Override
	public void onMapReady(GoogleMap gMap) {
		this.googleMap = gMap;

		// The camera listener and location setup run only when the map exists and the Play
		// services check passes; otherwise a dialog opens the update link and closes the activity.
		if (googleMap != null && CheckGooglePlayService.checkGooglePlayServiceAvailability(getApplicationContext(), 6587000)) {
			googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
				@Override
				public void onCameraIdle() {
					try
					{
						// The camera centre becomes the selected location and is shown as
						// "latitude | longitude"; any exception is only logged so a failed read
						// does not crash the listener.
						target = googleMap.getCameraPosition().target;
						address.setText(target.latitude + " | " + target.longitude);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			gps = new GPSTracker(this);
			if (gps.canGetLocation()) {
				// The my-location layer is turned on only with permission, but the camera is still
				// moved to the GPS position without it.
				if (hasAndroidPermissions)
					googleMap.setMyLocationEnabled(true);
				latitude = gps.getLatitude();
				longitude = gps.getLongitude();

				// Zooms to level 14 centred on the device position taken from GPSTracker.
				CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(14).build();
				googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
			} else {
				// Without a location source the settings prompt is shown and latitude and
				// longitude remain 0.
				gps.showSettingsAlert();
			}
		} else {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.st_alert_map).setMessage(R.string.st_alert_update_playservices).setCancelable(false)
					.setPositiveButton(R.string.st_accept, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.update_play_service_link)));
							startActivity(browserIntent);
							finish();
						}
					}).setIcon(android.R.drawable.ic_dialog_alert).show();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 200, the value used in onCreate, is handled.
		switch(requestCode)
		{
			case 200:

				// The loop stops at the first denied permission and leaves the flag false; it ends
				// true only if every result is granted, and an empty result array leaves the
				// previous value unchanged.
				for (int i : grantResults) {
					if (i != PackageManager.PERMISSION_GRANTED) {
						hasAndroidPermissions = false ;
						break;
					}else{
						hasAndroidPermissions = true;
					}
				}
				// On this path the map is requested only after permission is granted; onCreate
				// requests it directly only on API levels below 23.
				if (hasAndroidPermissions)
					mapFragment.getMapAsync(this);
				else
					hasAndroidPermissions = false ;
				break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quickservice);

		final TextView textView = (TextView) findViewById(R.id.textView2);
		textView.setText(R.string.st_quickservice);

		// From API 23 location permission is requested at runtime and the answer arrives in
		// onRequestPermissionsResult; older versions grant it at install, so the flag is set
		// directly.
		if (Build.VERSION.SDK_INT>=23) {
			ActivityCompat.requestPermissions(this, permString, permCode);
		}else{
			hasAndroidPermissions = true;
		}
		quickservice_2 = this ;
		isaco = new ISACODBAdapter(this);
		mydb = new DBAdapter(this);
		mapFragment = (WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		mScrollView = (ScrollView)findViewById(R.id.scrollView);
		address = (TextView) findViewById(R.id.mapaddress);
		detailaddress = (EditText) findViewById(R.id.address);
		// Stops the enclosing ScrollView from taking touch events while the map is touched, so
		// dragging the map pans it instead of scrolling the page.
		mapFragment.setListener(new WorkaroundMapFragment.OnTouchListener()
		{
			@Override
			public void onTouch()
			{
				mScrollView.requestDisallowInterceptTouchEvent(true);
			}
		});
		if (hasAndroidPermissions)
			mapFragment.getMapAsync(this);

		vin=(EditText) findViewById(R.id.vin);
        alertPay=(TextView) findViewById(R.id.alertPay);
		serviceType=(MultiSpinner) findViewById(R.id.spinner2);
		// The service spinner starts with a single placeholder entry and stays disabled until a
		// vehicle identifier is confirmed.
		List<String> nullitems = new ArrayList<String>();
		nullitems.add(getResources().getString(R.string.empty));
		serviceType.setItems(nullitems, getString(R.string.empty), new MultiSpinnerListener() {
			@Override
			public void onItemsSelected(boolean[] selected) {
			}
		});
		serviceType.setEnabled(false);
		serviceType.setEnabled(false);

		carType=(CustomSpinner) findViewById(R.id.spinner1);
		String newCar = getResources().getString(R.string.newCar);
		// The entry whose identifier is "1" marks a new vehicle; the spinner listener treats it as
		// a request to type an identifier by hand.
		int newCarChs = 1;
		CarType newCarEntity = new CarType();
		newCarEntity.setChs(Integer.toString(newCarChs));
		newCarEntity.setName(newCar);
		cartypes.add(newCarEntity);
		// cars stored locally
		if(mydb.getAllCotacts()!=null && mydb.getAllCotacts().size()>0)
		{
			// Each stored row is split on "@" and uses field 2 as the identifier and field 4 as
			// the display name, so a row "a@b@X@d@N" becomes an entry with identifier "X" named "N
			// (X)".
			ArrayList<String> Contacts = mydb.getAllCotacts();
			for (String row : Contacts) {
				CarType carType =  new CarType();
				String[] split = row.split("@");
				carType.setChs(split[2]);
				carType.setName(split[4] + " (" +split[2] + ")");
				cartypes.add(carType);
			}
		}
		// Offline, the spinner is filled at once with the new-vehicle entry and the stored
		// vehicles; online, AsyncGetMemberVehicles adds the server's vehicles and then sets the
		// adapter.
		if (memberVehicles == null)
		{
			if (!CheckNetwork.haveNetworkConnection(getApplicationContext())) {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(R.string.st_alert_nointernet).setMessage(R.string.st_alert_checkinternet).setCancelable(false)
						.setPositiveButton(R.string.st_accept, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.cancel();
							}
						}).setIcon(android.R.drawable.ic_dialog_alert).show();
				carType.setAdapter(new ArrayAdapter<>(this, R.layout.custom_spinner, cartypes));
			}
			else
			{
				// The progress dialog must exist before the task starts, since onPreExecute and
				// onPostExecute both call it.
				pbHeaderProgress = new TransparentProgressDialog(this, R.drawable.loading);
				AsyncGetMemberVehicles task = new AsyncGetMemberVehicles();
				task.execute();
			}
		}
		carType.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				// Choosing the new-vehicle entry clears the identifier and resets the service list
				// so the user has to type and confirm an identifier again.
				if (cartypes.get(arg2).getChs().equals("1")){
					vin.setEnabled(true);
					vin.setText("");
					shasi = null ;
					finalChs=null;
					List<String> nullitems = new ArrayList<String>();
					nullitems.add(getResources().getString(R.string.empty));
					serviceType.setItems(nullitems, getString(R.string.empty), new MultiSpinnerListener() {
						@Override
						public void onItemsSelected(boolean[] selected) {
						}
					});
					serviceType.setEnabled(false);
				}
				else
				{
					vin.setEnabled(false);
					// Setting the text fires the TextWatcher, which clears shasi and finalChs and
					// resets the service spinner, so both are assigned afterwards; reversing the
					// order would leave finalChs null and block sending.
					vin.setText(cartypes.get(arg2).getChs());
					shasi = cartypes.get(arg2).getChs();
					finalChs=shasi ;
					serviceType.setEnabled(false);
					// A stored vehicle's identifier is accepted without the server check and goes
					// straight to loading its service list.
					startGetServiceList();
				}
			}
			public void onNothingSelected(AdapterView<?> arg0) {
				vin.setEnabled(true);
				shasi = null ;
				finalChs=null;
				serviceType.setEnabled(false);
			}
		});
		vin.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
				// Any edit invalidates the confirmed identifier and the loaded services, so a
				// changed vin cannot be sent with services fetched for the old one.
				handler.removeCallbacks(input_finish_checker);
				shasi = null ;
				finalChs=null;
				List<String> nullitems = new ArrayList<String>();
				nullitems.add(getResources().getString(R.string.empty));
				serviceType.setItems(nullitems, getString(R.string.empty), new MultiSpinnerListener() {
					@Override
					public void onItemsSelected(boolean[] selected) {
					}
				});
				serviceType.setEnabled(false);
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {}
			@Override
			public void afterTextChanged(Editable editable) {
				// Clearing the field does not schedule a check; each non-empty edit records its
				// time and posts a new delayed check.
				if(editable.length() > 0){
					last_text_edit = System.currentTimeMillis();
					handler.postDelayed(input_finish_checker, delay);
				}
			}
		});
		pdp = new PersianDateTimePicker(this);
		date=(MyButton) findViewById(R.id.date);

		// Splits the stored short date into numeric year, month and day so the default appointment
		// time can be derived from it.
		String[] split = getShortDate.split("/");
		Integer year = Integer.parseInt(split[0]);
		Integer month = Integer.parseInt(split[1]);
		Integer day = Integer.parseInt(split[2]);
		Calendar c = Calendar.getInstance();
		// Calendar.HOUR runs 0 to 11, so adding 12 for PM gives a 24-hour value; 3 PM gives 15.
		Integer hour = c.get(Calendar.HOUR);
		Integer ampm = c.get(Calendar.AM_PM);
		Integer minute = c.get(Calendar.MINUTE);
		if (ampm == 1)
		{
			hour = hour + 12 ;
		}
		// The default appointment is two hours ahead of now in 24-hour form: at 14:05 the button
		// shows today and 16:05. Only the results 24 and 25 are wrapped, to 0 and 1, and then the
		// date moves forward one day.
		hour = hour + 2 ;
		if (hour == 24){
			hour = 0 ;
			// The day rollover treats months 1 to 6 as 31 days and months 7 to 12 as 30; day 30 of
			// month 12 moves to day 1 of month 1 of the next year.
			if (month < 7)
			{
				if (day < 31)
				{
					day = day + 1;
				}
				else
				{
					day = 1 ;
					month = month + 1;
				}
			}
			else
			{
				if (day < 30)
				{
					day = day + 1;
				}
				else
				{
					if (month == 12)
					{
						day = 1 ;
						month = 1 ;
						year = year + 1 ;
					}
					else
					{
						day = 1 ;
						month = month + 1;
					}
				}
			}
		}
		else if (hour == 25){
			hour = 1 ;
			if (month < 7)
			{
				if (day < 31)
				{
					day = day + 1;
				}
				else
				{
					day = 1 ;
					month = month + 1;
				}
			}
			else
			{
				if (day < 30)
				{
					day = day + 1;
				}
				else
				{
					if (month == 12)
					{
						day = 1 ;
						month = 1 ;
						year = year + 1 ;
					}
					else
					{
						day = 1 ;
						month = month + 1;
					}
				}
			}

		}

		String st_hour = hour.toString();
		String st_minute = minute.toString();
		String st_month = month.toString();
		String st_day = day.toString();
		// Each part is padded to two digits so the button text has a fixed "yyyy/MM/dd HH:mm"
		// layout that the send handler later cuts by position.
		if (hour < 10)  st_hour= "0" + hour.toString();
		if (minute < 10) st_minute = "0" + minute.toString();
		if (month < 10) st_month = "0" + month.toString();
		if (day < 10) st_day = "0" + day.toString();

		date.setText(year.toString() + "/" + st_month + "/" + st_day + " " + st_hour + ":" + st_minute);
		// The picker is seeded with the same default values shown on the button.
		pdp.updateDate(year ,month , day , hour , minute);

		date.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0)
			{
				pdp.show(QuickService.this, date);
			}
		});
		sent = (Button) findViewById(R.id.send);
		sent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Below API 23 permissions are granted at install, so the flag is forced true
				// before the check.
				if (Build.VERSION.SDK_INT < 23)
					hasAndroidPermissions = true;
				if (hasAndroidPermissions) {
					if (finalChs != null) {
						shasi = finalChs;
						// With the fixed layout, characters 0 to 9 are the date and everything
						// from index 11 is the time; "1402/03/05 16:05" yields "1402/03/05" and
						// "16:05".
						String mydate = date.getText().toString().substring(0, 10);
						String mytime = date.getText().toString().substring(11);
							// The time string has no regex metacharacters, so this behaves as an
							// equality test; a request for the current minute is rejected with its
							// own message.
							if (!mytime.matches(getCurrentTime())) {
							// Both sides are zero-padded and fixed width, so compareTo orders them
							// as times and dates. The request is rejected when the chosen date is
							// before today, or when the chosen time is not after now and the
							// chosen date is not after today.
							if(((getShortDate.compareTo(mydate)) > 0) | (((getCurrentTime().compareTo(mytime)) >=0 ) & ((getShortDate.compareTo(mydate)) >=0)))
							{
								Toast.makeText(getApplicationContext(), R.string.st_alert_noappointment_faild_date, Toast.LENGTH_LONG).show();
							}
							else
							{
								// Dates become yyyymmdd integers so their difference approximates
								// a day count; 14020310 minus 14020305 gives 5.
								String shortdate = getShortDate.replace("/", "");
								String textboxdate = mydate.replace("/", "");
								Integer currentDate = Integer.parseInt(shortdate);
								Integer selectDate = Integer.parseInt(textboxdate);
								int compare = selectDate - currentDate;
								// A change of year removes 8870, taking month 12 as 30 days.
								if (selectDate / 10000 > currentDate / 10000) {
									compare = compare - 8870;
								}
								// A month change inside a year adds 70 or more to the raw
								// difference, and subtracting 69 turns it back into days: 14020402
								// minus 14020330 is 72, then 3.
								if (compare > 69) {
									compare = compare - 69;
								}
								// Only requests fewer than 6 days ahead by this count go on;
								// anything further shows the five-day message.
								if (compare < 6) {
									PaymentType paymentSelected = (PaymentType) paymentType.getSelectedItem();
									String id = paymentSelected.getId();
									// The payment id stays 0 when the selected entry has no id or
									// its id does not parse as an integer.
									int paymentId = 0;
									try {
										if (id != null)
											paymentId = Integer.parseInt(id);
									} catch (Exception e) {
										e.printStackTrace();
									}

									QuickServiceClass quickServiceClass = new QuickServiceClass();
									// A zero latitude or longitude means onMapReady recorded no
									// fix, so the current location is left out.
									if (latitude != 0 & longitude != 0) {
										LatLng currentLocation = new LatLng(latitude, longitude);
										quickServiceClass.setCurrentLocation(currentLocation);
									}
									if (target != null)
										quickServiceClass.setSelectedLocation(target);
									quickServiceClass.setPaymentTypeId(paymentId);
									quickServiceClass.setChs(shasi);
									quickServiceClass.setDate(mydate);
									quickServiceClass.setTime(mytime);
									// The mobile number is taken from row "1" of the local adapter
									// only when at least one mobile row exists.
									if (isaco != null & isaco.numberOfMobileRows() > 0) {
										quickServiceClass.setMobile(isaco.getMobile("1"));
									}
									quickServiceClass.setAddress(detailaddress.getText().toString());

									// The name includes the " (identifier)" suffix added when the
									// list was built, except for the new-vehicle entry.
									CarType myCarType = (CarType) carType.getSelectedItem();
									String carName = myCarType.getName();

									quickServiceClass.setCarName(carName);

									// The spinner's selection is read as text with names separated
									// by ", "; a first item equal to the all-items label selects
									// every loaded service.
									String selectedItem = (String) serviceType.getSelectedItem();
									String[] split = selectedItem.split(", ");
									ArrayList<ServiceType> selectedService = new ArrayList<>();
									if (split[0].matches(getString(R.string.st_all_item)))
										selectedService = services;
									else {
										// Names are matched exactly against the loaded services,
										// and each matching ServiceType is added once per selected
										// name.
										for (String myService : split) {
											for (ServiceType myServiceType : services) {
												if (myServiceType.getName().equals(myService))
													selectedService.add(myServiceType);
											}
										}
									}
									quickServiceClass.setServiceTypes(selectedService);

									//اعتباربندی

									if (quickServiceClass.getServiceTypes().size() > 0) {
										if (quickServiceClass.getServiceTypes().size() <= 5) {
											boolean checkRoghan = false;
											for (ServiceType myST : quickServiceClass.getServiceTypes()) {
												if (myST.getId().equals("1")) {
													checkRoghan = true;
													break;
												}
											}
											if (checkRoghan) {
												if (quickServiceClass.getAddress().length() > 1) {
													// The request is stored in Template before the
													// network check, because AsyncInsertServiceList
													// reads it from there rather than from this method.
													Template.setQuickServiceClass(quickServiceClass);
													if (!CheckNetwork.haveNetworkConnection(getApplicationContext())) {
														AlertDialog.Builder alert = new AlertDialog.Builder(QuickService.this);
														alert.setTitle(R.string.st_alert_nointernet).setMessage(R.string.st_alert_checkinternet).setCancelable(false)
																.setPositiveButton(R.string.st_accept, new DialogInterface.OnClickListener() {
																	public void onClick(DialogInterface dialog, int whichButton) {
																		finish();
																	}
																}).setIcon(android.R.drawable.ic_dialog_alert).show();
													} else {
														pbHeaderProgress = new TransparentProgressDialog(QuickService.this, R.drawable.loading);
														AsyncInsertServiceList task = new AsyncInsertServiceList();
														task.execute();
													}
												} else {
													Toast.makeText(getApplicationContext(), R.string.st_alert_no_enter_address, Toast.LENGTH_LONG).show();
												}
											} else {
												Toast.makeText(getApplicationContext(), R.string.st_alert_roghan_notselected, Toast.LENGTH_LONG).show();
											}
										} else {
											Toast.makeText(getApplicationContext(), R.string.st_alert_up5service_selected, Toast.LENGTH_LONG).show();
										}
									} else {
										Toast.makeText(getApplicationContext(), R.string.st_alert_noservice_selected, Toast.LENGTH_LONG).show();
									}
								} else {
									Toast.makeText(getApplicationContext(), R.string.st_alert_noquickservice_5day, Toast.LENGTH_LONG).show();
								}
							}
						} else {
							Toast.makeText(getApplicationContext(), R.string.st_alert_noquickservice_currentHour, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(getApplicationContext(), R.string.st_alert_noappointment_faild_vin, Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					// Without location permission the user can only acknowledge the dialog, which
					// closes the activity.
					new AlertDialog.Builder(QuickService.this).setTitle(R.string.st_alert_location).setMessage(R.string.st_alert_location_detail)
							.setCancelable(false)
							.setPositiveButton(R.string.st_accept, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int whichButton)
								{
									finish();
								}
							}).setIcon(android.R.drawable.ic_dialog_alert).show();
				}
			}
		});

		paymentType=(CustomSpinner) findViewById(R.id.spinner3);
		String[] paymentlist = getResources().getStringArray(R.array.paymentType);
		payments = new ArrayList<>();
		// Ids follow the array position starting at 1, so with three entries the spinner holds
		// ids "1", "2" and "3".
		Integer i = 1 ;
		for (String myPayment : paymentlist)
		{
			PaymentType paymentType =  new PaymentType();
			paymentType.setId(i.toString());
			paymentType.setName(myPayment);
			payments.add(paymentType);
			i = i + 1;
		}
		ArrayAdapter<PaymentType> adapter;
		adapter = new ArrayAdapter<>(this,R.layout.custom_spinner, payments);
		paymentType.setAdapter(adapter);
		paymentType.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3)
			{
				// Only payment type "2" shows alertPay.
				if (payments.get(arg2).getId().equals("2"))
					alertPay.setVisibility(View.VISIBLE);
				else
					alertPay.setVisibility(View.GONE);
			}
			public void onNothingSelected(AdapterView<?> arg0)
			{
				alertPay.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Shared by the vehicle spinner and AsyncValidateChs; it reports a missing connection itself
	 * and otherwise starts the fetch, which uses finalChs as it stands at that moment.
	 */
	public void startGetServiceList(){
		if(!CheckNetwork.haveNetworkConnection(getApplicationContext())) {
			AlertDialog.Builder alert=new AlertDialog.Builder(this);
			alert.setTitle(R.string.st_alert_nointernet).setMessage(R.string.st_alert_checkinternet)
					.setCancelable(false).setPositiveButton(R.string.st_accept, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			}).setIcon(android.R.drawable.ic_dialog_alert).show();
		}
		else
		{
			AsyncGetServiceList task=new AsyncGetServiceList();
			task.execute();
		}
	}

	/**
	 * Returns the current time as zero-padded 24-hour "HH:mm", for example "15:07" at 3:07 PM,
	 * matching the time part of the date button so the two can be compared as strings.
	 */
	public String getCurrentTime()
	{
		Calendar c = Calendar.getInstance();
		Integer hour = c.get(Calendar.HOUR);
		Integer minute = c.get(Calendar.MINUTE);
		Integer ampm = c.get(Calendar.AM_PM);
		if (ampm == 1)
		{
			hour = hour + 12 ;
		}

		String st_hour = hour.toString();
		String st_minute = minute.toString();
		if (hour < 10)
			st_hour= "0" + st_hour;
		if (minute < 10)
			st_minute = "0" + st_minute;

		return st_hour + ":" + st_minute;
	}
	/**
	 * Checks one identifier with the server; a non-null reply becomes finalChs and starts the
	 * service list load, while null clears finalChs and shows the server's message or a generic
	 * failure.
	 */
	private class AsyncValidateChs extends AsyncTask<String, Void, Void>
	{
		String myChs ;
		String myReturn ;

		public AsyncValidateChs(String vin)
		{
			myChs = vin ;
		}
		@Override
		protected void onPreExecute()
		{

		}

		@Override
		protected Void doInBackground(String... strings)
		{
			// The identifier is fixed at construction, and a null one skips the server call and is
			// handled as a failure.
			if (myChs != null)
				myReturn = WebService.doValidateChs(myChs);
			else
				myReturn = null ;
			return null;
		}
		protected void onPostExecute(Void result)
		{
			if (myReturn != null)
			{
				finalChs = myReturn ;
				startGetServiceList();
			}
			else
			{
				if (Template.getReturnMsg() != null) {
					Toast toast = Toast.makeText(getApplicationContext(), Template.getReturnMsg(), Toast.LENGTH_LONG);
					// The toast is pinned near the top, 100 pixels down, in both failure branches.
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
					toast.show();
				}
				else {
					Toast toast = Toast.makeText(getApplicationContext(), R.string.st_alert_connectionfaild, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
					toast.show();
				}

				finalChs = null ;
			}
		}
	}
	/**
	 * Second step after a successful insert: builds an entry from the returned code and the stored
	 * request's date and time, fetches its details, and on success stores them in Template and
	 * moves to QuickServicePreFinal.
	 */
	private class AsyncServiceInfo extends AsyncTask<String, Void, Void> {
		MemberServiceHistoryEntity myMemberEntity ;
		@Override
		protected Void doInBackground(String... params) {
			if (quickServiceReturnClass != null)
			{
				myMemberEntity = new MemberServiceHistoryEntity();
				myMemberEntity.setCode(quickServiceReturnClass.getCode());
				QuickServiceClass quickServiceClass = Template.getQuickServiceClass();
				// Date, time and status are filled only if the stored request is still present in
				// Template; the code alone is always set.
				if (quickServiceClass != null)
				{
					myMemberEntity.setDate(quickServiceClass.getDate());
					myMemberEntity.setTime(quickServiceClass.getTime());
					myMemberEntity.setStatus(getString(R.string.registered));
				}

				memberServiceHistoryEntity = WebService.getQuickServiceInfo(quickServiceReturnClass.getCode(),myMemberEntity,false);
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			// Both outcomes close the progress dialog first; failure shows the server's message or
			// a generic connection error and leaves the form open for another try.
			if (memberServiceHistoryEntity == null) {
				pbHeaderProgress.dismiss();
				if (Template.getReturnMsg() != null)
					Toast.makeText(getApplicationContext(), Template.getReturnMsg(), Toast.LENGTH_LONG).show();
				else
					Toast.makeText(getApplicationContext(), R.string.st_alert_connectionfaild, Toast.LENGTH_LONG).show();
			} else {
				pbHeaderProgress.dismiss();
				Template.setMemberServiceHistoryEntity(memberServiceHistoryEntity);
				// The form activity finishes before the next screen starts, so going back does not
				// return to this form.
				finish();
				Intent next = new Intent(QuickService.this, QuickServicePreFinal.class);
				startActivity(next);
			}
		}

		@Override
		protected void onPreExecute() {
			// Shows the shared dialog only if it is not already visible, since it can still be
			// open from the insert step.
			if(!pbHeaderProgress.isShowing()){
				pbHeaderProgress.show();
			}
		}
	}

	/**
	 * Posts the request stored in Template; quickServiceReturnClass stays null when nothing was
	 * stored or the service returns null.
	 */
	private class AsyncInsertServiceList extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			if(!pbHeaderProgress.isShowing()){
				pbHeaderProgress.show();
			}
		}
		@Override
		protected Void doInBackground(String... params) {
			QuickServiceClass quickServiceClass = Template.getQuickServiceClass();
			if (quickServiceClass != null)
			{
				quickServiceReturnClass = WebService.insertService(quickServiceClass);
			}
			return null;
		}
		protected void onPostExecute(Void result) {
			// The result is copied into Template even when null, and that copy decides which
			// branch runs.
			Template.setQuickServiceReturnClass(quickServiceReturnClass);
			if (Template.getQuickServiceReturnClass()!= null) {

				// AsyncServiceInfo calls the dialog in onPreExecute, so one is created here if
				// none exists.
				if (pbHeaderProgress == null) {
					pbHeaderProgress = new TransparentProgressDialog(QuickService.this, R.drawable.loading);
				}
				AsyncServiceInfo task = new AsyncServiceInfo();
				task.execute();
			} else {
				pbHeaderProgress.dismiss();
				if (Template.getReturnMsg() != null)
					Toast.makeText(getApplicationContext(), Template.getReturnMsg(), Toast.LENGTH_LONG).show();
				else
					Toast.makeText(getApplicationContext(), R.string.st_error, Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Loads the services offered for finalChs and fills the multi-select spinner, with an
	 * all-items label, when the list is non-empty.
	 */
	private class AsyncGetServiceList extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			// Without a stored mobile number no request is made and services keeps its previous
			// contents.
			if (isaco.numberOfMobileRows() > 0) {
				services = WebService.getQuickServiceList(isaco.getMobile("1"),finalChs);
			}
			return null;
		}
		protected void onPostExecute(Void result) {
			try {
				List<String> items = new ArrayList<String>();
				// A null list means the request failed, so the server message is shown if one
				// exists; an empty list only disables the spinner.
				if (services != null) {
					if (services.size() > 0) {
						for (ServiceType myServiceType : services) {
							items.add(myServiceType.getName());
						}

						serviceType.setItems(items, getString(R.string.st_all_item), new MultiSpinnerListener() {
							@Override
							public void onItemsSelected(boolean[] selected) {
							}
						});
						serviceType.setEnabled(true);
					}
					else {
						serviceType.setEnabled(false);
					}

				} else {
					if (Template.getReturnMsg() != null)
						Toast.makeText(getApplicationContext(), Template.getReturnMsg(), Toast.LENGTH_LONG).show();
					serviceType.setEnabled(false);
				}
			} catch (Exception e) {
				serviceType.setEnabled(false);
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {

		}

	}
	/**
	 * Fetches the member's vehicles for the stored mobile number and appends them after the
	 * locally stored ones, then closes the progress dialog.
	 */
	private class AsyncGetMemberVehicles extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			if (isaco.numberOfMobileRows() > 0) {
				memberVehicles = WebService.getMemberVehicles(isaco.getMobile("1"));
			}
			return null;
		}
		protected void onPostExecute(Void result) {
			if(memberVehicles != null){

				// Vehicles with a null identifier are skipped; the others get " (identifier)"
				// added to their names, the same way as the locally stored rows.
				for(CarType myCarType : memberVehicles)
				{
					if(myCarType.getChs()!=null)
					{
						String name = myCarType.getName() + " (" + myCarType.getChs() + ")";
						myCarType.setName(name);
						cartypes.add(myCarType);
					}
				}
				ArrayAdapter<CarType> adapter;
				adapter = new ArrayAdapter<>(QuickService.this,
						R.layout.custom_spinner, cartypes);
				carType.setAdapter(adapter);

			}else{
				Toast.makeText(getApplicationContext(), R.string.st_alert_connectionfaild, Toast.LENGTH_LONG).show();
			}
			// The car spinner's adapter is set on both paths so locally stored cars appear even
			// when the server call fails.
			ArrayAdapter<CarType> adapter;
			adapter = new ArrayAdapter<>(QuickService.this,R.layout.custom_spinner, cartypes);
			carType.setAdapter(adapter);
			pbHeaderProgress.dismiss();

		}

		@Override
		protected void onPreExecute() {
			if(!pbHeaderProgress.isShowing()){
				pbHeaderProgress.show();
			}
		}
	}

}
