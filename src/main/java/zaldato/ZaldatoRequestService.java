/*
 * Service that polls a remote SOAP gateway for the status of one stored request and mirrors the
 * answer into the "zaldato_info" shared preferences. Each start runs checkForPeygiriZaldato, which
 * reads the stored requestId, builds a JSON body with the registration id and the device time, and
 * hands it to a SoapClient task. SoapClient checks connectivity on the UI thread and sends the
 * SOAP call in the background. In onPostExecute it parses the JSON reply, updates the stored state
 * keys and, for finished, cancelled or failed requests, cancels the alarm that restarts this
 * service. The preferences are the only state carried between runs.
 */
package zaldato;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.IBinder;
import android.widget.Toast;

import database.EMDADDBAdapter;
import database.ISACODBAdapter;

import zaldato.calendar.CivilDate;
import zaldato.calendar.DateConverter;
import zaldato.calendar.PersianDate;
import zaldato.calendar.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import webservice.WebService.HttpTransportSE;

public class ZaldatoRequestService extends Service {

	/**
	 * Digit set from utils, refreshed just before a date string is built in onPostExecute.
	 */
	public char[] digits;

	public ArrayList<Object> currentZaldato;

	public Utils utils = Utils.getInstance();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	private void checkForPeygiriZaldato() {
		SharedPreferences zaldatoShareRef = getSharedPreferences("zaldato_info", 0);
		// With no stored requestId nothing is sent, so the service does no work until a request id
		// has been saved.
		String requestID = zaldatoShareRef.getString("requestId", null);

		EMDADDBAdapter IDB = new EMDADDBAdapter(getApplicationContext());

		if (requestID != null) {
			String regID = IDB.getRegistrationData("registerid");
			System.out.println("Current Zaldato is " + requestID);
			// The stored id must be a decimal integer; a NumberFormatException from parseInt is
			// not caught by the JSONException handler.
			int tempReg = Integer.parseInt(requestID);

			try {
				JSONObject obj = new JSONObject();
				obj.put("RegisterID", regID);
				obj.put("RequestID", tempReg);

				Date currentDate = new Date(System.currentTimeMillis());
				// Locale.US keeps the digits Western whatever the device locale, giving a
				// minute-precision stamp in yyyy-MM-dd HH:mm form.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
				String date = sdf.format(currentDate);

				obj.put("MobileDateTime", date);

				System.out.println("Check For Push Message 1.2");
				// The method name and JSON go both to the constructor, for onPreExecute, and to
				// execute, for doInBackground's params.
				SoapClient smsSender = new SoapClient("peygiri", obj.toString());
				smsSender.execute("peygiri", obj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Service.onStartCommand's default implementation calls onStart, so each start of the
		// service, including one from the alarm's PendingIntent, triggers one status check.
		checkForPeygiriZaldato();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		return super.onStartCommand(intent, flags, startId);
	}

	private void createNotification(String title, String detail) {
	}

	class SoapClient extends AsyncTask<String, Void, Object> {
		public String NAMESPACE2 = "http://proxy.example";

		String method, jsonInput;
		/**
		 * Set in onPreExecute from the connectivity check and read in doInBackground and
		 * onPostExecute; false skips both the call and the result handling.
		 */
		boolean sendRequest;

		public SoapClient(String method, String jsonParam) {
			this.jsonInput = jsonParam;
			this.method = method;
		}

		private boolean checkInternetConnection() {
			System.out.println("Check For Push Message 1.2.2");
			ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			System.out.println("Check For Push Message 1.2.3");
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();

			// Only a null active network counts as offline; the connection state itself is not
			// inspected.
			return networkInfo != null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			System.out.println("Check For Push Message 1.2.1");
			if (checkInternetConnection()) {
				sendRequest = true;
				Toast.makeText(getApplicationContext(),
						"Internet Not Conected", Toast.LENGTH_SHORT);
			} else {
				sendRequest = false;
				try {
					JSONObject parent = new JSONObject();
					parent.put("method", method);
					parent.put("parameters", jsonInput);

					String tempStr = parent.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

		public Object invokeJSONWS(String method, String sjonInput) {
			// Builds a SOAP 1.1 request whose single property arg0, in the empty namespace,
			// carries the whole JSON string.
			SoapObject request = new SoapObject(NAMESPACE2, method);

			PropertyInfo __info = new PropertyInfo();
			__info.setNamespace("");
			__info.setName("arg0");
			__info.setValue(sjonInput);
			request.addProperty(__info);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			// Lets ksoap2 parse replies containing properties it has no mapping for instead of
			// throwing.
			envelope.avoidExceptionForUnknownProperty = true;

			HttpTransportSE androidHTTp = new HttpTransportSE(
					"http://203.0.113.10/Zaldato/MobileGateway");
			// debug keeps requestDump and responseDump filled, which the next lines read.
			androidHTTp.debug = true;
			SoapObject bodyIn;
			try {
				androidHTTp.call(method, envelope);
				String requestxml = androidHTTp.requestDump.toString();
				String responsexml = androidHTTp.responseDump.toString();

				bodyIn = (SoapObject) envelope.bodyIn;

			} catch (Exception e) {
				// Any failure, including a transport error or a body that is not a SoapObject,
				// yields null, which onPostExecute ignores.
				e.printStackTrace();
				bodyIn = null;
			}
			return bodyIn;
		}

		@Override
		protected Object doInBackground(String... params) {
			Object result = null;

			System.out.println("Check For Push Message 1.2.4");

			// Without a network the task returns null, and onPostExecute then does nothing.
			if (sendRequest)
				result = invokeJSONWS(params[0], params[1]);
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			System.out.println("WEbService Response......... ");
			System.out.println(result);
			if (result != null && sendRequest) {

				try {

					ISACODBAdapter IDB = new ISACODBAdapter(
							getApplicationContext());

					final SharedPreferences zaldatoSharePref = getSharedPreferences(
							"zaldato_info", 0);

					SoapObject objTemp = (SoapObject) result;
					// The reply's "return" property holds the status JSON as a string.
					String jsonStr = objTemp.getProperty("return").toString();

					String lastVazeatZaldato = zaldatoSharePref.getString(
							"vazeeiat", "");

					JSONObject obj = new JSONObject(jsonStr);

					// Each of the nine keys must be present and hold a string; a missing key
					// throws a JSONException, caught below, before anything is stored.
					String status = (String) obj.get("status");
					String newVazeeiat = (String) obj.get("vazeeiat");
					String newEventInfo = (String) obj.get("eventInfo");
					String newEmdadgarID = (String) obj.get("emdadgarId");
					String newZaldatoID = (String) obj.get("zaldatoId");
					String newVazeatZaldato = (String) obj.get("vazeatZaldato");
					String emdadgarPelak = (String) obj.get("emdadgarPelak");
					String emdadgarMobile = (String) obj.get("emdadgarMobile");
					String emdadgarName = (String) obj.get("emdadgarName");

					// These five values are committed first on every parsed reply; the branches
					// below may overwrite vazeeiat and vazeatZaldato with fixed values in later
					// commits.
					SharedPreferences.Editor zaldatoShareEditor = zaldatoSharePref.edit();
					zaldatoShareEditor.putString("vazeeiat", newVazeeiat);
					zaldatoShareEditor.putString("vazeatZaldato", newVazeatZaldato);
					zaldatoShareEditor.putString("emdadgarPelak", emdadgarPelak);
					zaldatoShareEditor.putString("emdadgarMobile", emdadgarMobile);
					zaldatoShareEditor.putString("emdadgarName", emdadgarName);
					zaldatoShareEditor.commit();
					// Status -1 forces vazeatZaldato to 2 and vazeeiat to 3 and stops the polling,
					// whatever eventInfo holds.
					if (status.equals("-1")) {
						createNotification(newEventInfo,
								"خطای غیر منتظره رخ داده است.");

						zaldatoShareEditor.putString("vazeatZaldato", "2");
						zaldatoShareEditor.putString("vazeeiat", "3");
						zaldatoShareEditor.commit();
						((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getService(getApplicationContext(),
								0, new Intent(getApplicationContext(), ZaldatoRequestService.class), PendingIntent.FLAG_IMMUTABLE));
					} else {
						// Only a reply with non-empty eventInfo and status 0 is acted on further;
						// any other status ends after the first commit.
						if (newEventInfo != null
								&& newEventInfo.length() != 0) {
							if (status.equals("0")) // no error
							{

								// vazeeiat 0 stores eventInfo and leaves the alarm running, so
								// polling continues.
								if (newVazeeiat.equals("0")) {
									createNotification(
											newEventInfo,
											"امداد شما ثبت شده است. لطفا منتظر تماس همکاران بمانید.");

									zaldatoShareEditor.putString("eventInfo",
											newEventInfo);
									zaldatoShareEditor.putString("vazeeiat",
											"0");

									zaldatoShareEditor.commit();
								} else if (newVazeeiat.equals("1")) {
									String tempStr = newEventInfo;
									// eventInfo must contain a dash: "A-123" splits into "A" and
									// "123", and both parts go into the notification texts;
									// without a dash tokens[1] throws after the commit above.
									String tokens[] = tempStr.split("-");

									zaldatoShareEditor.putString("eventInfo",
											newEventInfo);
									zaldatoShareEditor.putString("vazeeiat",
											newVazeeiat);
									zaldatoShareEditor.commit();
									createNotification(
											tokens[0] + "کد پیگیری:"
													+ tokens[1],
											"امداد شما بررسی شده است و در دست اقدام است. کد پیگیری امداد شما"
													+ tokens[1]
													+ "میباشد لطفا منتظر بمانید.");
								} else if (newVazeeiat.equals("4"))
								{
									// vazeeiat 4 finishes only when vazeatZaldato is 2; any other
									// value leaves the alarm and the stored state as first
									// committed.
									if (newVazeatZaldato.equals("2")) // etmam
									{
										createNotification(
												"امداد شما  پایان یافته است",
												"امداد شما پایان یافته است");

										zaldatoShareEditor.putString("zaldatoID",
												newZaldatoID);
										zaldatoShareEditor.putString(
												"vazeatZaldato", "2");
										zaldatoShareEditor.putString("vazeeiat",
												newVazeeiat);
										zaldatoShareEditor.commit();

										Intent intent = new Intent(
												getApplicationContext(),
												ZaldatoRequestService.class);
										// Cancelling needs a PendingIntent equal to the scheduled
										// one (same service target, request code 0 and an equal
										// intent), so any change to how the alarm is scheduled
										// must be mirrored in each cancel in this method.
										PendingIntent pintent = PendingIntent
												.getService(
														getApplicationContext(),
														0, intent, PendingIntent.FLAG_IMMUTABLE);
										AlarmManager alarm = (AlarmManager) getApplicationContext()
												.getSystemService(
														Context.ALARM_SERVICE);
										alarm.cancel(pintent);

									}
								}

								else if (newVazeeiat.equals("3")) {
									// vazeeiat 3 always finishes: zaldatoID is stored,
									// vazeatZaldato becomes 2 and the alarm is cancelled, while
									// vazeeiat keeps the server's 3.
									createNotification("امداد شما لغو شده است",
											"امداد شما لغو شده است");
									zaldatoShareEditor.putString("zaldatoID",
											newZaldatoID);
									zaldatoShareEditor.putString("vazeatZaldato",
											"2");
									zaldatoShareEditor.commit();
									Intent intent = new Intent(
											getApplicationContext(),
											ZaldatoRequestService.class);
									PendingIntent pintent = PendingIntent
											.getService(
													getApplicationContext(), 0,
													intent, PendingIntent.FLAG_IMMUTABLE);

									AlarmManager alarm = (AlarmManager) getApplicationContext()
											.getSystemService(
													Context.ALARM_SERVICE);
									alarm.cancel(pintent);

								} else if (newVazeeiat.equals("2")) {
									// vazeeiat 2 with vazeatZaldato 3 or 4 finishes like the
									// branches above; any other vazeatZaldato records the assigned
									// emdadgarID, sets vazeatZaldato to 1 and keeps polling.
									if (newVazeatZaldato.equals("3"))
									{
										createNotification(
												"امداد شما باطل شده است",
												"امداد شما باطل شده است");
										zaldatoShareEditor.putString("zaldatoID",
												newZaldatoID);
										zaldatoShareEditor.putString(
												"vazeatZaldato", "2");
										zaldatoShareEditor.commit();

										Intent intent = new Intent(
												getApplicationContext(),
												ZaldatoRequestService.class);
										PendingIntent pintent = PendingIntent
												.getService(
														getApplicationContext(),
														0, intent, PendingIntent.FLAG_IMMUTABLE);
										AlarmManager alarm = (AlarmManager) getApplicationContext()
												.getSystemService(
														Context.ALARM_SERVICE);
										alarm.cancel(pintent);
									} else if (newVazeatZaldato.equals("4"))
									{
										createNotification(
												"امداد شما لغو شده است",
												"امداد شما لغو شده است");
										zaldatoShareEditor.putString("zaldatoID",
												newZaldatoID);
										zaldatoShareEditor.putString(
												"vazeatZaldato", "2");
										zaldatoShareEditor.commit();

										Intent intent = new Intent(
												getApplicationContext(),
												ZaldatoRequestService.class);
										PendingIntent pintent = PendingIntent
												.getService(
														getApplicationContext(),
														0, intent, PendingIntent.FLAG_IMMUTABLE);
										AlarmManager alarm = (AlarmManager) getApplicationContext()
												.getSystemService(
														Context.ALARM_SERVICE);
										alarm.cancel(pintent);
									} else {
										zaldatoShareEditor.putString("eventInfo",
												newEventInfo);
										zaldatoShareEditor.putString("vazeeiat",
												newVazeeiat);
										zaldatoShareEditor.putString(
												"emdadgarID", newEmdadgarID);

										zaldatoShareEditor.putString(
												"vazeatZaldato", "1");
										zaldatoShareEditor.commit();

										Date currentDate = new Date(
												System.currentTimeMillis());

										Calendar cal = Calendar.getInstance();
										cal.setTime(currentDate);
										// Today's civil date is converted with
										// DateConverter.civilToPersian, rendered with the user's
										// preferred digits, then passed through textShaper for
										// display.
										PersianDate today = DateConverter
												.civilToPersian(new CivilDate(cal));

										digits = utils
												.preferredDigits(getApplicationContext());
										String todayStr = utils
												.textShaper(utils
														.getDayMonthYearTitle(
																today, digits));

										// No locale is given, so this HH:mm clock uses the
										// device's default locale, unlike the request timestamp.
										SimpleDateFormat sdf = new SimpleDateFormat(
												"HH:mm");
										String clock = sdf
												.format(currentDate);

										createNotification(
												"امدادگر اعزام شد",
												" امدادگر با کد "
														+ newEmdadgarID
														+ " در زمان "
														+ todayStr
														+ " ساعت "
														+ clock
														+ " برای خدمترسانی اعزام شده است.");
									}
								}
							}

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

	}
}
