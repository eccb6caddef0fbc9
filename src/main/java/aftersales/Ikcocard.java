/*
 * Registers a card on this screen. The user enters a card number in four fields, a 4-character
 * password, an 11-digit mobile number, a state and city, and a four-part plate. On send, the
 * password is checked through a web service, the device is registered, and the record is saved
 * locally. On first run, the state and city tables are filled from bundled XML assets:
 * AsyncGetProvince runs first and may chain to AsyncGetCity, and each path ends in doCreatePage,
 * which builds the spinners and the send handler. Listeners write the shared fields pan, os, ss, p
 * and plaque, and the async tasks read them. AsyncCheckPass chains into AsyncSetDev, and both use
 * the same progress dialog.
 */
package aftersales;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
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

import database.City;
import database.DBAdapter;
import database.ISACODBAdapter;
import database.State;

import formstyle.TransparentProgressDialog;

import ir.landatix.isaco.BaseClass;
import ir.landatix.isaco.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import utility.CheckPermissions;

import webservice.CheckNetwork;
import webservice.WebService;

public class Ikcocard  extends BaseClass implements ActivityCompat.OnRequestPermissionsResultCallback {
	
	/**
	 * ostan and plakSpinner are assigned in doCreatePage. shahr is looked up again each time a
	 * state is selected, so none of them exist until the state and city tables are loaded.
	 */
	Spinner shahr,ostan, plakSpinner;
	/**
	 * Used only by AsyncSetDev to store the finished registration.
	 */
	DBAdapter mydb;

	/**
	 * Holds the state, city and stored-mobile tables; opened in onCreate and closed in onDestroy.
	 */
	ISACODBAdapter isaco;
	/**
	 * os and ss hold the selected state and city ids and become null when nothing is selected. p
	 * is the selected plate spinner item, and plaque is the joined plate string built on send.
	 */
	String os,ss,p,plaque;
	EditText cardNo1,cardNo2,cardNo3,cardNo4,cardPass,mobile,plakNo1,plakNo3,plakNo4;
	Button btnSend;
	/**
	 * The two loader tasks share doc and inputStream, which works because AsyncGetCity is only
	 * started after AsyncGetProvince has finished its background work.
	 */
	Document doc;
	InputStream inputStream;
	/**
	 * permCode 300 must match the case in onRequestPermissionsResult for the result to be
	 * recorded.
	 */
	String[] permString = { "android.permission.READ_PHONE_STATE" };
	int permCode = 300;
	boolean hasAndroidPermissions = false;
	/**
	 * A fresh dialog is created before each loader run and each send; onDestroy dismisses
	 * whichever one is current.
	 */
	TransparentProgressDialog pbHeaderProgress;
	String pan = null;
	/**
	 * Set by AsyncCheckPass to the web service answer; a non-failure answer is later saved with
	 * the contact.
	 */
	String response = null;
	Boolean br = null;
	Boolean setDeviceResult = null;
	DocumentBuilder dBuilder = null;
	Element eElement = null;

	/**
	 * Dismissing the dialog here keeps a task that is still showing it from outliving the window,
	 * and closing the adapter releases the local database.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (pbHeaderProgress != null)
			pbHeaderProgress.dismiss();
		if (isaco != null)
			isaco.close();

	}
	/**
	 * The loop sets the flag for each result but stops at the first denial, so it ends false if
	 * any permission was refused and true only if all were granted; an empty result array leaves
	 * it unchanged. The send button rechecks permissions itself, so this value is only a first
	 * guess.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		case 300:
			for (int grantResult : grantResults) {
				hasAndroidPermissions = (grantResult == PermissionChecker.PERMISSION_GRANTED);
				if (grantResult != PermissionChecker.PERMISSION_GRANTED)
					break;
			}
			break;

		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ikcocard);
		((TextView) this.findViewById(R.id.textView2)).setText(R.string.st_registerikcocard);
		// Runtime permission requests exist only from API 23; older versions grant permissions at
		// install time.
		if( android.os.Build.VERSION.SDK_INT >= 23 ){
			ActivityCompat.requestPermissions(this,permString,permCode);
		}
		mydb = new DBAdapter(this);
		isaco = new ISACODBAdapter(this);
		cardNo1 = (EditText) findViewById(R.id.cardNo1);
		cardNo2 = (EditText) findViewById(R.id.cardNo2);
		cardNo3 = (EditText) findViewById(R.id.cardNo3);
		cardNo4 = (EditText) findViewById(R.id.cardNo4);
		cardPass = (EditText) findViewById(R.id.cardPass);
		mobile = (EditText) findViewById(R.id.mobile);
		plakNo1 = (EditText) findViewById(R.id.plakNo1);
		plakNo3 = (EditText) findViewById(R.id.plakNo3);
		plakNo4 = (EditText) findViewById(R.id.plakNo4);
		btnSend = (Button) findViewById(R.id.send);
		// cardNo1 cannot be edited, but its text still leads the pan built on send, so input
		// starts at cardNo2.
		cardNo1.setEnabled(false);
		cardNo2.requestFocus();
		// Pre-fills the mobile from stored row "1" when any mobile row exists. This runs before
		// the mobile watcher is added, so the pre-fill does not trigger a jump to the state
		// spinner, which is still null at this point.
		if (isaco != null & isaco.numberOfMobileRows() > 0) {
			String myMobile = isaco.getMobile("1");
			mobile.setText(myMobile);
		}
		// Each watcher moves focus on once its field reaches the length that send validation
		// requires: 4 for the card parts and password, 11 for the mobile, then 2, 3 and 2 for the
		// plate parts.
		cardNo2.addTextChangedListener(new TextWatcher() {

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
				if (cardNo2.length() == 4)
					cardNo3.requestFocus();

			}
		});
		cardNo3.addTextChangedListener(new TextWatcher() {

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
				if (cardNo3.length() == 4)
					cardNo4.requestFocus();

			}
		});
		cardNo4.addTextChangedListener(new TextWatcher() {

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
				if (cardNo4.length() == 4)
					cardPass.requestFocus();

			}
		});
		cardPass.addTextChangedListener(new TextWatcher() {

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
				if (cardPass.length() == 4)
					mobile.requestFocus();

			}
		});
		mobile.addTextChangedListener(new TextWatcher() {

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
				if (mobile.length() == 11)
					ostan.requestFocus();

			}
		});
		plakNo1.addTextChangedListener(new TextWatcher() {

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
				if (plakNo1.length() == 2)
					plakSpinner.requestFocus();

			}
		});
		plakNo3.addTextChangedListener(new TextWatcher() {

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
				if (plakNo3.length() == 3)
					plakNo4.requestFocus();

			}
		});
		plakNo4.addTextChangedListener(new TextWatcher() {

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
				if (plakNo4.length() == 2)
					btnSend.requestFocus();

			}
		});
		// Picks a start path from which tables are empty. With no states, AsyncGetProvince runs
		// and loads cities too if needed; with states but no cities, only AsyncGetCity runs;
		// otherwise the page is built at once. Every path reaches doCreatePage exactly once.
		if (isaco.numberOfStateRows() < 1) {
			pbHeaderProgress = new TransparentProgressDialog(this,
					R.drawable.loading);
			AsyncGetProvince task = new AsyncGetProvince();
			task.execute();

		} else if (isaco.numberOfCityRows() < 1) {
			pbHeaderProgress = new TransparentProgressDialog(this,
					R.drawable.loading);
			AsyncGetCity task = new AsyncGetCity();
			task.execute();

		} else {
			doCreatePage();
		}

	}

	/**
	 * Builds the state, city and plate spinners from the loaded tables and resources, then wires
	 * the send button with the full validation chain.
	 */
	private void doCreatePage() {

		ArrayList<State> states = isaco.getAllStates();

		ostan = (Spinner) findViewById(R.id.spinner1);

		ArrayAdapter<State> adapter = new ArrayAdapter<State>(this,
				R.layout.custom_spinner, states);

		ostan.setAdapter(adapter);
		// Preselects the eighth state. The resulting selection callback fills the city spinner, so
		// cities appear without a user tap.
		ostan.setSelection(7);
		ostan.requestFocus();
		ostan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int pos,
					long id) {
				State st = (State) parent.getItemAtPosition(pos);
				os = st.getId();
				// The city list is rebuilt for each state chosen. The new adapter resets the city
				// selection, and the city listener then sets ss from the first city shown.
				ArrayList<City> cities = isaco.getStateCity(os);
				shahr = (Spinner) findViewById(R.id.spinner2);
				ArrayAdapter<City> adapter = new ArrayAdapter<City>(
						aftersales.Ikcocard.this, R.layout.custom_spinner,
						cities);
				shahr.setAdapter(adapter);
				// Only for state id "01" is the seventh city preselected; other states keep the
				// adapter's default first item.
				if (os.equals("01")) {
					shahr.setSelection(6);
				}
				shahr.requestFocus();
				shahr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View v,
							int pos, long id) {
						City ct = (City) parent.getItemAtPosition(pos);
						ss = ct.getId();

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						ss = null;

					}
				});

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				os = null;

			}
		});

		// The plate letter choices come from the alphabet string array, and p takes the chosen
		// string itself rather than its index.
		String[] pl = getResources().getStringArray(R.array.alphabet);
		plakSpinner = (Spinner) findViewById(R.id.plakSpinner);
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
				R.layout.custom_spinner, pl);
		plakSpinner.setAdapter(adapter2);
		plakSpinner.requestFocus();
		plakSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int plak,
					long id) {
				p = (String) parent.getItemAtPosition(plak);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				p = null;

			}
		});
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Permission is checked again at click time. Below API 23 the check is bypassed
				// because permissions were granted at install.
				hasAndroidPermissions = CheckPermissions.hasPermissions(
						getApplicationContext(), permString);
				if (Build.VERSION.SDK_INT < 23)
					hasAndroidPermissions = true;
				if (hasAndroidPermissions) {

					// Fields are checked in on-screen order, and only the first failure is
					// reported in a toast. All three card parts share one message, and nothing is
					// sent until every check passes.
					if ((cardNo2.getText() != null & (cardNo2.length() == 4))) {
						if ((cardNo3.getText() != null & (cardNo3.length() == 4))) {
							if ((cardNo4.getText() != null & (cardNo4.length() == 4))) {
								if ((cardPass.getText() != null & (cardPass
										.length() == 4))) {
									if ((mobile.getText() != null & (mobile
											.length() == 11))) {
										// For example, card parts "1234", "5678", "9012" and
										// "3456" give the pan "1234567890123456".
										pan = cardNo1.getText().toString()
												+ cardNo2.getText().toString()
												+ cardNo3.getText().toString()
												+ cardNo4.getText().toString();
										// os and ss are null only when their spinner reports
										// nothing selected.
										if (os != null) {
											if (ss != null) {
												if ((plakNo1.getText() != null & (plakNo1
														.length() == 2))) {
													if (p != null) {
														if ((plakNo3.getText() != null & (plakNo3
																.length() == 3))) {
															if ((plakNo4
																	.getText() != null & (plakNo4
																	.length() == 2))) {
																// Parts are joined with "@", so plate fields "12",
																// "A", "345" and "67" give "12@A@345@67".
																plaque = plakNo1
																		.getText()
																		.toString()
																		+ "@"
																		+ p
																		+ "@"
																		+ plakNo3
																				.getText()
																				.toString()
																		+ "@"
																		+ plakNo4
																				.getText()
																				.toString();
																// Without a connection, only a dialog is shown, and
																// its button just repeats the hint as a toast; no
																// task starts.
																if (!CheckNetwork
																		.haveNetworkConnection(getApplicationContext())) {

																	new AlertDialog.Builder(
																			aftersales.Ikcocard.this)
																			.setTitle(
																					R.string.st_alert_nointernet)
																			.setMessage(
																					R.string.st_alert_checkinternet)
																			.setCancelable(
																					false)
																			.setPositiveButton(
																					R.string.st_accept,
																					new DialogInterface.OnClickListener() {
																						public void onClick(
																								DialogInterface dialog,
																								int which) {
																							Toast.makeText(
																									getApplicationContext(),
																									R.string.st_alert_checkinternet,
																									Toast.LENGTH_LONG)
																									.show();

																						}
																					})
																			.setIcon(
																					android.R.drawable.ic_dialog_alert)
																			.show();
																} else {
																	// AsyncCheckPass shows this dialog in onPreExecute,
																	// and the dialog stays visible until the check or
																	// device registration finishes.
																	pbHeaderProgress = new TransparentProgressDialog(
																			aftersales.Ikcocard.this,
																			R.drawable.loading);
																	AsyncCheckPass task = new AsyncCheckPass();
																	task.execute();

																}

															} else {
																Toast
																		.makeText(
																				getApplicationContext(),
																				R.string.st_alert_plak4,
																				Toast.LENGTH_LONG)
																		.show();
															}
														} else {
															Toast
																	.makeText(
																			getApplicationContext(),
																			R.string.st_alert_plak3,
																			Toast.LENGTH_LONG)
																	.show();
														}
													} else {
														Toast
																.makeText(
																		getApplicationContext(),
																		R.string.st_alert_plak2,
																		Toast.LENGTH_LONG)
																.show();
													}
												} else {
													Toast
															.makeText(
																	getApplicationContext(),
																	R.string.st_alert_plak1,
																	Toast.LENGTH_LONG)
															.show();
												}
											} else {
												Toast
														.makeText(
																getApplicationContext(),
																R.string.st_alert_city,
																Toast.LENGTH_LONG)
														.show();
											}
										} else {
											Toast
													.makeText(
															getApplicationContext(),
															R.string.st_alert_state,
															Toast.LENGTH_LONG)
													.show();
										}
									} else {
										Toast
												.makeText(
														getApplicationContext(),
														R.string.st_alert_mobile,
														Toast.LENGTH_LONG)
												.show();
									}
								} else {
									Toast
											.makeText(getApplicationContext(),
													R.string.st_alert_pass,
													Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(getApplicationContext(),
										R.string.st_alert_checkcardno,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(getApplicationContext(),
									R.string.st_alert_checkcardno,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(getApplicationContext(),
								R.string.st_alert_checkcardno,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.st_alert_read_phone_state_permission,
							Toast.LENGTH_LONG).show();
				}

			}
		});

	}

	/**
	 * Loads the cities from the bundled shahr.xml asset into the database.
	 * */
	private class AsyncGetCity extends AsyncTask<String, Void, Void> {

		/**
		 * The dialog is shown only if it is not already up, because when chained from
		 * AsyncGetProvince it is still showing.
		 */
		@Override
		protected void onPreExecute() {
			if (!pbHeaderProgress.isShowing())
				pbHeaderProgress.show();

		}

		@Override
		protected Void doInBackground(String... arg0) {
			try {
				// Each "shahr" element supplies name, id and sid attributes, with sid read into
				// the city's sid field beside its name and id.
				inputStream = getApplicationContext().getAssets().open(
						"shahr.xml");
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory
						.newInstance();
				dBuilder = dbFactory.newDocumentBuilder();
				doc = dBuilder.parse(inputStream);

				doc.getDocumentElement().normalize();
				NodeList nList = doc.getElementsByTagName("shahr");
				// A single City object is refilled for every element and passed to insertCity each
				// time.
				City city = new City();
				for (int temp = 0; temp < nList.getLength(); temp++) {

					Node nNode = nList.item(temp);

					if (nNode.getNodeType() == Node.ELEMENT_NODE) {

						eElement = (Element) nNode;
						city.setName(eElement.getAttribute("name"));
						city.setId(eElement.getAttribute("id"));
						city.setSid(eElement.getAttribute("sid"));
						isaco.insertCity(city);

					}
				}
				// The stream is closed here on success, and again in each catch block when parsing
				// fails.
				inputStream.close();

			} catch (IOException e) {
				e.printStackTrace();
				try {
					inputStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				try {
					inputStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			} catch (SAXException e) {
				e.printStackTrace();
				try {
					inputStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			return null;
		}

		/**
		 * This runs even after a caught parse or read error, so the page can be built with an
		 * incomplete city table.
		 */
		@Override
		protected void onPostExecute(Void result) {
			pbHeaderProgress.dismiss();
			doCreatePage();
		}

	}

	/**
	 * Loads the states from the bundled ostan.xml asset into the database. Each "Ostan" element
	 * provides name and id, and the same State object is refilled for each insert.
	 */
	private class AsyncGetProvince extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			// On a first run the dialog was just created in onCreate, so it is shown here and
			// stays up if AsyncGetCity follows.
			if (!pbHeaderProgress.isShowing())
				pbHeaderProgress.show();
		}

		@Override
		protected Void doInBackground(String... arg0) {
			try {
				inputStream = getApplicationContext().getAssets().open(
						"ostan.xml");
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory
						.newInstance();
				dBuilder = dbFactory.newDocumentBuilder();
				doc = dBuilder.parse(inputStream);

				doc.getDocumentElement().normalize();

				NodeList nList = doc.getElementsByTagName("Ostan");
				State state = new State();
				for (int temp = 0; temp < nList.getLength(); temp++) {

					Node nNode = nList.item(temp);

					if (nNode.getNodeType() == Node.ELEMENT_NODE) {

						eElement = (Element) nNode;
						state.setName(eElement.getAttribute("name"));
						state.setId(eElement.getAttribute("id"));
						isaco.insertState(state);

					}
				}
				inputStream.close();

			} catch (IOException e) {
				e.printStackTrace();
				try {
					inputStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				try {
					inputStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			} catch (SAXException e) {
				e.printStackTrace();
				try {
					inputStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Cities load next when their table is empty. AsyncGetCity then dismisses the dialog
			// and builds the page; otherwise the page is built here.
			if (isaco.numberOfCityRows() < 1) {
				AsyncGetCity task = new AsyncGetCity();
				task.execute();

			} else {
				pbHeaderProgress.dismiss();
				doCreatePage();
			}

		}

	}

	/**
	 * Registers the device with the pan and the mobile number. On success it stores the contact
	 * locally, opens MyList, and calls finish on both Menu.fa and this screen.
	 */
	private class AsyncSetDev extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			setDeviceResult = WebService.SetDevice(pan, mobile.getText()
					.toString(), getApplicationContext());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The dialog is cancelled before branching, so it closes on success and on both
			// failure toasts.
			pbHeaderProgress.cancel();
			if (setDeviceResult) {
				// The saved row holds the pan, the mobile, the password-check response, the state
				// and city ids, and the joined plate string.
				if (mydb.insertContact(pan, mobile.getText().toString(),
						response, os, ss, plaque)) {
					Toast.makeText(getApplicationContext(),
							R.string.st_alert_dosuccess, Toast.LENGTH_LONG)
							.show();
					Intent intent = new Intent(getApplicationContext(),
							MyList.class);
					startActivity(intent);
					Menu.fa.finish();
					finish();
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.st_alert_save_fail, Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.st_alert_save_fail, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Checks the card password with the web service. A null response means the call failed,
	 * "false" means the password was rejected, and "faild" means a service-side failure. Any other
	 * string counts as success and starts AsyncSetDev, which leaves the dialog open until that
	 * task finishes.
	 */
	private class AsyncCheckPass extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			response = WebService.CheckPass(pan, cardPass.getText().toString());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (response == null) {
				pbHeaderProgress.cancel();
				Toast.makeText(getApplicationContext(),
						R.string.st_alert_connectionfaild, Toast.LENGTH_LONG)
						.show();
			} else if (response.equals("false")) {
				pbHeaderProgress.cancel();
				Toast.makeText(getApplicationContext(),
						R.string.st_alert_cardpass, Toast.LENGTH_LONG).show();
			} else if (response.equals("faild")) {
				pbHeaderProgress.cancel();
				Toast.makeText(getApplicationContext(),
						R.string.st_alert_faild, Toast.LENGTH_LONG).show();
			} else {
				AsyncSetDev task = new AsyncSetDev();
				task.execute();
			}
		}

		@Override
		protected void onPreExecute() {
			pbHeaderProgress.show();
		}

	}

}
