/*
 * Activity screen that takes the eVin text, a date and an ostan/shahr pair and asks the web
 * service for free turns. On creation it prefills eVin from the saved local record and fills the
 * State and City tables from bundled XML assets when they are empty. It also defaults the date
 * button to the next day. Send checks the network and validateVin, then AsyncValidateChs calls the
 * server and hands its result to doAppointment. doAppointment accepts only dates after today and
 * within 14 days, then starts AsyncGetTurnFree. One progress dialog is shared by both tasks: the
 * first shows it, and it is dismissed on each rejection, after AsyncGetTurnFree finishes, and in
 * onDestroy.
 */
package aftersales;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import formstyle.MyButton;
import formstyle.PersianDatePicker;
import formstyle.TransparentProgressDialog;

import ir.landatix.isaco.BaseClass;
import ir.landatix.isaco.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import utility.AgentFree;
import utility.Template;
import utility.Utility;

import webservice.CheckNetwork;
import webservice.WebService;

public class Appointment extends BaseClass {
	/**
	 * Local store of State and City rows; onCreate fills it on first use and the spinners read
	 * from it.
	 */
	ISACODBAdapter isaco;
	InputStream in_s;
	String[] detail1;
	DocumentBuilder dBuilder = null;
	Element eElement = null;
	Document doc;
	/**
	 * os and ss hold the ids of the current spinner choices sent to the service; os1 and ss1 come
	 * from the saved record and are used only to preselect.
	 */
	String os;
	String ss;
	String ss1;
	String os1;
	Spinner shahr, ostan;
	Button sent;
	private MyButton date;
	LayoutInflater mInflater;
	ViewGroup container;
	EditText eVin;
	String mobile = null;
	String plaque;
	List<AgentFree> turnFree = null;
	Cursor rs;
	String p;
	Utility util = new Utility();
	/**
	 * Captured once when the instance is built, so every later comparison uses this value, even if
	 * the screen stays open into the next day.
	 */
	String getShortDate = util.GetShortDate(new Date());
	Context context;
	TransparentProgressDialog pbHeaderProgress;
	PersianDatePicker pdp;
	/**
	 * Set by AsyncValidateChs; null means validation failed and doAppointment reports an error
	 * instead of searching.
	 */
	String finalChs = null;
	/**
	 * Holds the running instance; each onCreate overwrites it and nothing here clears it.
	 */
	public static Activity appointment;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the shared dialog so it does not outlive the activity window.
		if (pbHeaderProgress != null) {
			pbHeaderProgress.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appointment);
		TextView footer = (TextView) findViewById(R.id.textView2);
		footer.setText(R.string.st_appointment);
		appointment = this;
		context = getApplicationContext();
		mInflater = LayoutInflater.from(context);
		container = (ViewGroup) findViewById(R.id.container1);
		View myLayoutText = mInflater.inflate(R.layout.textonlylayout, null);
		TextView detailText = (TextView) myLayoutText
				.findViewById(R.id.textonlyid);
		detailText.setText(getString(R.string.st_dong_feng_message));
		container.addView(myLayoutText);

		eVin = (EditText) findViewById(R.id.vin);
		DBAdapter db = new DBAdapter(this);
		// When a saved row exists, it prefills eVin and records sid and cid for the spinner
		// preselection below.
		rs = db.getData(1);
		if (rs.getCount() > 0) {
			rs.moveToFirst();
			mobile = rs.getString(rs.getColumnIndex("mobile"));
			// stringCode must split into at least three '@'-separated parts, because the third
			// part goes into eVin.
			String[] detail = rs.getString(
					rs.getColumnIndex("stringCode")).split("@");
			detail1 = rs.getString(rs.getColumnIndex("plaque"))
					.split("@");
			os1 = rs.getString(rs.getColumnIndex("sid"));
			ss1 = rs.getString(rs.getColumnIndex("cid"));
			eVin.setText(detail[2]);
		}
		// Closed whether or not a row was found, since only the copied strings are used
		// afterwards.
		rs.close();

		eVin.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				// Focus jumps to the ostan spinner only when the length reaches exactly 17.
				if (eVin.length() == 17) {
					ostan.requestFocus();
				}
			}
		});

		/** create the database adapter */
		isaco = new ISACODBAdapter(this);
		// Runs only while the table is empty; a failure in open or parse inserts nothing, so the
		// import runs again on the next onCreate.
		if (isaco.numberOfStateRows() < 1) {
			try {
				in_s = getApplicationContext().getAssets()
						.open("ostan.xml");
				dBuilder = DocumentBuilderFactory.newInstance()
						.newDocumentBuilder();
				doc = dBuilder.parse(in_s);
				doc.getDocumentElement().normalize();
				// Each Ostan element's name and id attributes become one State row; non-element
				// nodes are skipped.
				NodeList nList = doc.getElementsByTagName("Ostan");
				State state = new State();
				for (int temp = 0; temp < nList.getLength(); temp++) {
					Node nNode = nList.item(temp);
					if (nNode.getNodeType() == Node.ELEMENT_NODE) {
						nNode = (Element) nNode;
						eElement = (Element) nNode;
						state.setName(eElement.getAttribute("name"));
						state.setId(eElement.getAttribute("id"));
						isaco.insertState(state);
					}

				}
				in_s.close();
			} catch (IOException e1) {
				e1.printStackTrace();
				try {
					in_s.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (ParserConfigurationException e1) {
				e1.printStackTrace();
				try {
					in_s.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (SAXException e1) {
				e1.printStackTrace();
				try {
					in_s.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (isaco.numberOfCityRows() < 1) {
			try {
				in_s = getApplicationContext().getAssets().open(
						"shahr.xml");
				dBuilder = DocumentBuilderFactory.newInstance()
						.newDocumentBuilder();
				doc = dBuilder.parse(in_s);
				doc.getDocumentElement().normalize();

				// shahr elements carry a sid attribute in addition to name and id, and all three
				// are stored per City row.
				NodeList nList = doc.getElementsByTagName("shahr");
				City city = new City();
				for (int temp = 0; temp < nList.getLength(); temp++) {
					Node nNode = nList.item(temp);
					if (nNode.getNodeType() == Node.ELEMENT_NODE) {
						nNode = (Element) nNode;
						eElement = (Element) nNode;
						city.setName(eElement.getAttribute("name"));
						city.setId(eElement.getAttribute("id"));
						city.setSid(eElement.getAttribute("sid"));
						isaco.insertCity(city);
					}

				}
				in_s.close();
			} catch (IOException e1) {
				e1.printStackTrace();
				try {
					in_s.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (ParserConfigurationException e1) {
				e1.printStackTrace();
				try {
					in_s.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (SAXException e1) {
				e1.printStackTrace();
				try {
					in_s.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		pdp = new PersianDatePicker(this);
		date = (MyButton) findViewById(R.id.date);
		// default the picker to the day after today
		String[] split = getShortDate.split("/");
		Integer year = Integer.parseInt(split[0]);
		Integer month = Integer.parseInt(split[1]);
		Integer day = Integer.parseInt(split[2]);
		// Months below 7 roll over after day 31 and the rest after day 30, with month 12 wrapping
		// to month 1 of the next year; for example, month 6 day 31 becomes month 7 day 1.
		if (month < 7) {
			if (day < 31) {
				day++;
			} else {
				day = 1;
				month++;
			}
		} else {
			if (day < 30) {
				day++;
			} else {
				if (month == 12) {
					day = month = 1;
					year++;
				} else {
					day = 1;
					month++;
				}
			}
		}

		String st_month = month.toString();
		String st_day = day.toString();

		// Zero padding keeps the text fixed-width, which the string comparisons in doAppointment
		// depend on.
		if (month < 10) {
			st_month = "0" + month.toString();
		}
		if (day < 10) {
			st_day = "0" + day.toString();
		}
		date.setText(year.toString() + "/" + st_month + "/" + st_day);
		// Keeps the picker's own state in step with the text shown on the button.
		pdp.updateDate(year, month, day);
		date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pdp.show(Appointment.this, date);

			}
		});
		ArrayList<State> states = isaco.getAllStates();
		ostan = (Spinner) findViewById(R.id.spinner1);
		ArrayAdapter<State> adapter = new ArrayAdapter<State>(this,
				R.layout.custom_spinner, states);
		ostan.setAdapter(adapter);
		int count = 0;
		// count ends at the index of the first State whose id matches, because it increments only
		// for entries that do not match; if none matches, setSelection is never called.
		if (os1 != null) {
			for (State state : states) {
				if (state.getId().equals(os1)) {
					ostan.setSelection(count);

				} else {
					count++;
				}
			}
		} else {
			// Fixed default index used when no saved record supplied a sid.
			ostan.setSelection(7);
		}
		ostan.requestFocus();
		ostan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v, int pos,
					long id) {
				// Every ostan change rebuilds the shahr spinner from that State's cities and
				// attaches a fresh listener.
				State st = (State) parent.getItemAtPosition(pos);
				os = st.getId();

				ArrayList<City> cities = isaco
								.getStateCity(os);
						shahr = (Spinner) findViewById(R.id.spinner2);
						ArrayAdapter<City> adapter = new ArrayAdapter<City>(Appointment.this,
								R.layout.custom_spinner, cities);
						shahr.setAdapter(adapter);
						int count = 0;
						// The saved city is restored only when the chosen ostan equals the saved
						// one; otherwise "01" defaults to index 6 and any other id to the first
						// entry.
						if (ss1 != null
								&& os1.equals(os)) {
							for (City city : cities) {
								if (city.getId().equals(ss1)) {
									shahr.setSelection(count);
								} else {
									count++;
								}
							}
						}else{
							if(os.equals("01")){
								shahr.setSelection(6);
							}else{
								shahr.setSelection(0);
							}
							
						}
						shahr.requestFocus();
						shahr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							public void onItemSelected(AdapterView<?> parent,
									View v, int pos, long id) {
								City ct = (City) parent
										.getItemAtPosition(pos);
								ss = ct.getId();
							}

							public void onNothingSelected(
									AdapterView<?> parent) {
								ss = null;
							}
						});
				
				
			}

			public void onNothingSelected(AdapterView<?> parent) {
				os = null;
			}
		});

		sent = (Button) findViewById(R.id.send);
		sent.setText(R.string.st_search);
		sent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With no connection, accepting the dialog closes the whole screen.
				if (!CheckNetwork.haveNetworkConnection(getApplicationContext())) {
					new AlertDialog.Builder(Appointment.this)
							.setTitle(R.string.st_alert_nointernet)
							.setMessage(R.string.st_alert_checkinternet)
							.setCancelable(false)
							.setPositiveButton(R.string.st_accept,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											finish();
										}
									}).setIcon(android.R.drawable.ic_dialog_alert)
							.show();
				} else {
					// validateVin returns null for input it rejects, and the server check is
					// started only for a non-null value.
					String validVin = Template.validateVin(eVin.getText()
							.toString());
					if (validVin != null) {
						AsyncValidateChs taskChs = new AsyncValidateChs(
								validVin);
						taskChs.execute();
					} else {
						Toast.makeText(
								getApplicationContext(),
								R.string.st_alert_noappointment_faild_vin,
								Toast.LENGTH_LONG).show();

					}
				}
			}
		});
	}

	private class AsyncValidateChs extends AsyncTask<String, Void, Void> {
		/**
		 * The constructor runs on the UI thread inside the click handler, so the shared dialog is
		 * created here once and reused by later tasks.
		 */
		public AsyncValidateChs(String vin) {
			if (pbHeaderProgress == null) {
				pbHeaderProgress = new TransparentProgressDialog(
						Appointment.this, R.drawable.loading);
			}
			myChs = vin;

		}

		String myReturn;
		String myChs;

		@Override
		protected void onPreExecute() {
			if (!pbHeaderProgress.isShowing()) {
				pbHeaderProgress.show();
			}
		}

		@Override
		protected Void doInBackground(String... strings) {

			if (myChs != null) {
				myReturn = WebService.doValidateChs(myChs);
			} else {
				myReturn = null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			// A null server reply leaves finalChs null, and doAppointment turns that into the
			// error toast.
			if (myReturn != null) {
				finalChs = myReturn;
			} else {
				finalChs = null;
			}
			// Runs on the UI thread after the server call, so doAppointment can touch views and
			// start the next task.
			doAppointment();
		}
	}

	public void doAppointment() {

		// Each rejection branch below dismisses pbHeaderProgress, so this relies on
		// AsyncValidateChs having created it first.
		if (finalChs != null) {
			// The date text is used as the regex pattern, and '/' matches literally, so a date
			// equal to today is rejected here.
			if (!date.getText().toString().matches(getShortDate)) {
				// The lexical comparison orders dates correctly only while both strings are
				// zero-padded year/month/day of equal width.
				if (getShortDate.compareTo(date.getText().toString()) < 0) {
					String shortdate = getShortDate.replace("/", "");
					String textboxdate = date.getText().toString()
							.replace("/", "");
					Integer currentDate = Integer.parseInt(shortdate);
					Integer selectDate = Integer.parseInt(textboxdate);
					// offset that removes a month boundary from the numeric yyyyMMdd difference
					Integer compareCount = 69;
					String[] currentArray = getShortDate.split("/");

					// compareCount is 100 minus the length of the current month, 31, 30 or 29, so
					// a month crossing in the numeric difference collapses to a day count.
					if (currentArray.length == 3) {
						Integer month = Integer.parseInt(currentArray[1]);
						if (month > 0 && month < 7) {
							compareCount = 69;
						} else if (month > 6 && month < 12) {
							compareCount = 70;
						} else if (month == 12) {
							compareCount = 71;
						}

					}
					// For example, from month 6 day 25 to month 7 day 3 the raw difference is 703
					// - 625 = 78; it is above 69, so subtracting 69 leaves 9 days.
					int compare = selectDate - currentDate;
					if (selectDate / 10000 > currentDate / 10000) {
						// a year boundary adds 10000 - 1200 to the numeric yyyyMMdd difference
						compare = compare - 8800;
					}
					// Across a year, from month 12 day 25 to month 1 day 3, the difference is
					// 8878, which drops to 78 after the 8800 step and to 7 after subtracting 71.
					if (compare > 69) {
						compare = compare - compareCount;
					}
					// Only dates at most 14 counted days ahead reach the free-turn search.
					if (compare <= 14) {
						if (!CheckNetwork
								.haveNetworkConnection(getApplicationContext())) {
							new AlertDialog.Builder(Appointment.this)
									.setTitle(R.string.st_alert_nointernet)
									.setMessage(R.string.st_alert_checkinternet)
									.setCancelable(false)
									.setPositiveButton(
											R.string.st_accept,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													finish();
												}
											})
									.setIcon(
											android.R.drawable.ic_dialog_alert)
									.show();
						} else {
							// Normally already created by AsyncValidateChs; this guard covers
							// doAppointment being reached without that task.
							if (pbHeaderProgress == null) {
								pbHeaderProgress = new TransparentProgressDialog(
										this, R.drawable.loading);
							}
							AsyncGetTurnFree task = new AsyncGetTurnFree();
							task.execute();
						}

					} else {
						// The dialog shown by AsyncValidateChs is still open at this point, so
						// every rejection has to close it itself.
						if (pbHeaderProgress.isShowing()) {
							pbHeaderProgress.dismiss();
						}
						Toast.makeText(getApplicationContext(),
								R.string.st_alert_noappointment_2weak,
								Toast.LENGTH_LONG).show();
					}
				} else {
					if (pbHeaderProgress.isShowing()) {
						pbHeaderProgress.dismiss();
					}
					Toast.makeText(getApplicationContext(),
							R.string.st_alert_noappointment_faild_date,
							Toast.LENGTH_LONG).show();
				}
			} else {
				if (pbHeaderProgress.isShowing()) {
					pbHeaderProgress.dismiss();
				}
				Toast.makeText(getApplicationContext(),
						R.string.st_alert_noappointment_today,
						Toast.LENGTH_LONG).show();
			}
		} else {
			if (pbHeaderProgress.isShowing()) {
				pbHeaderProgress.dismiss();
			}
			// A message stored in Template by the service call is preferred over the generic
			// connection-failure text.
			if (Template.getReturnMsg() != null) {
				Toast.makeText(getApplicationContext(),
						Template.getReturnMsg(), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.st_alert_connectionfaild, Toast.LENGTH_LONG)
						.show();
			}
		}

	}

	/**
	 * The lint suppression covers the toUpperCase calls below, which use the default locale.
	 */
	@SuppressLint("DefaultLocale")
	private class AsyncGetTurnFree extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			if (!pbHeaderProgress.isShowing()) {
				pbHeaderProgress.show();
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			// os and ss are whatever the spinners last reported; ss is null when the shahr spinner
			// reported nothing selected.
			turnFree = WebService.TurnFree(finalChs.toUpperCase(),
					date.getText().toString(), os, ss);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Dismissed before inspecting the result, so the dialog closes on success, on an empty
			// list and on failure alike.
			pbHeaderProgress.dismiss();
			try {
				if (turnFree != null) {
					if (turnFree.size() == 0) {
						Toast.makeText(getApplicationContext(),
								R.string.st_alert_noitem, Toast.LENGTH_LONG)
								.show();
					} else {
						Toast.makeText(getApplicationContext(),
								R.string.st_alert_searchcompleted,
								Toast.LENGTH_LONG).show();
						// The list and the chosen values reach FreeAgentList through Template's
						// static setters; the Intent carries no extras.
						Template.setFreeagent(turnFree);
						AppointmentClass appclass = new AppointmentClass();
						appclass.setOstan(os);
						appclass.setShahr(ss);
						appclass.setVin(finalChs.toUpperCase());
						appclass.setDate(date.getText().toString());
						Template.setAppclass(appclass);
						Intent i = new Intent(Appointment.this,
								FreeAgentList.class);
						startActivity(i);
					}
				} else {
					if (Template.getReturnMsg() != null) {
						Toast.makeText(getApplicationContext(),
								Template.getReturnMsg(), Toast.LENGTH_LONG)
								.show();
					} else {
						Toast.makeText(getApplicationContext(),
								R.string.st_alert_connectionfaild,
								Toast.LENGTH_LONG).show();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
