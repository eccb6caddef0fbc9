/*
 * Shows the last step of a registration flow and, when its confirm button is tapped, sends the
 * stored registration data to a SOAP web service. The handler reads the user's answers from the
 * local EMDADDBAdapter store and adds app version, device and SIM details and the current time to
 * a JSON object. It sends the request only when all six user fields are non-empty. The
 * asynchronous reply is parsed as JSON: a success status saves the returned ids, logs the user and
 * opens ZaldatoActivity, while any other status shows a message from the StatusErrors string
 * array.
 */
package zaldato;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import database.EMDADDBAdapter;

import zaldato.WebService.AsyncResponse;
import zaldato.WebService.WebServiceClient;

import ir.landatix.isaco.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.function.Supplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import webservice.WebService.HttpTransportSE;

public class RegisterFragment3 extends Fragment {
	private static final String METHOD_NAME = "RegisterMobile";
	private static final String NAMESPACE = "http://proxy.zaldato.example/";
	private static final String SOAP_ACTION = "http://203.0.113.153/zaldato/RegisterMobile";
	private static String URL = "http://203.0.113.153/zaldato/mobileManager.do?wsdl";
	private int page;
	private String title;
	public View view;
	private LoadingFragmentDialog registeringDialog;
	/**
	 * Namespace used by invokeJSONWS for the request object.
	 */
	public String NAMESPACE2 = "http://proxy.zaldato.example";
	
  /**
   * Stores page and title under the keys onCreate reads back. onCreate calls getArguments()
   * without a null check, so the fragment must be built through this factory or given equivalent
   * arguments.
   */
  public static RegisterFragment3 newInstance(int page, String title) {
    RegisterFragment3 fragmentFirst = new RegisterFragment3();
    Bundle args = new Bundle();
    args.putInt("someInt", page);
    args.putString("someTitle", title);
    fragmentFirst.setArguments(args);
    return fragmentFirst;
  }
  @Override
  public void onResume() {
  	super.onResume();
  	// Runs refresh every time the fragment returns to the foreground, so values saved by earlier
  	// steps are read again.
  	refresh();
  }
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    page = getArguments().getInt("someInt", 0);
    title = getArguments().getString("someTitle");
  }
  /**
   * Reads the five stored registration values and joins them into "label:value" lines separated by
   * newlines, with no newline after the last one.
   */
  public void refresh(){
	  String confirmStr="";
		EMDADDBAdapter handler = new EMDADDBAdapter(getActivity());
		confirmStr += "نام:" + handler.getRegistrationData("firstname") + "\n";
		confirmStr += "نام خانوادگی:" + handler.getRegistrationData("lastname") + "\n";
		confirmStr += "شماره شاسی:" + handler.getRegistrationData("shomareshasi") + "\n";		
		confirmStr += "شماره موتور:" + handler.getRegistrationData("shomaremotor") + "\n";		
		confirmStr += "پلاک:" + handler.getRegistrationData("pelak");
  }
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    view 			  = inflater.inflate(R.layout.register_fragment3, container, false);
	String confirmStr="";
	EMDADDBAdapter handler = new EMDADDBAdapter(getActivity());
	confirmStr += "نام:" + handler.getRegistrationData("firstname") + "\n";
	confirmStr += "نام خانوادگی:" + handler.getRegistrationData("lastname") + "\n";
	confirmStr += "شماره شاسی:" + handler.getRegistrationData("shomareshasi") + "\n";		
	confirmStr += "شماره موتور:" + handler.getRegistrationData("shomaremotor") + "\n";		
	confirmStr += "پلاک:" + handler.getRegistrationData("pelak");
    // All sending happens in this click handler.
    view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// The host activity must be a RegisterActivity or this cast throws. When its
			// hasAndroidPermissions flag is false, the handler only shows a toast and stops.
			if(!((RegisterActivity) getActivity()).hasAndroidPermissions){
				Toast.makeText(getActivity(), "دسترسی ها داده نشده است", Toast.LENGTH_LONG).show();
				return;
			}
		    try {
				final JSONObject params = new JSONObject();
				// Opens a new adapter so the values read are the ones saved when the button is
				// tapped, not those from when the view was created.
				EMDADDBAdapter handler = new EMDADDBAdapter(getActivity());
				params.put("shomareshasi", handler.getRegistrationData("shomareshasi"));
				params.put("shomaremotor", handler.getRegistrationData("shomaremotor"));
				params.put("mobile", handler.getRegistrationData("mobile"));
				params.put("firstname", handler.getRegistrationData("firstname"));				
				params.put("lastname", handler.getRegistrationData("lastname"));				
				// jensiat is always sent as "1", not read from the store.
				params.put("jensiat", "1");		
				params.put("pelak", handler.getRegistrationData("pelak"));
				
				try {
				    // If the package lookup fails, the exception is printed and VersionApp is left
				    // out of the request rather than sent empty.
				    PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
				    String version = pInfo.versionName;
				    params.put("VersionApp", version);
				} catch (PackageManager.NameNotFoundException e) {
				    e.printStackTrace();
				}
				params.put("MinVersionApp", "1.0");
				TelephonyManager telephonyManager = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
				// allowed returns null when reading the id raises a SecurityException, and that
				// null is replaced with "NoPhone".
				String IMEI = allowed(telephonyManager::getDeviceId);
				if(IMEI == null)
		          	IMEI="NoPhone";
			      String api = Build.VERSION.SDK;     
			String manufacture = android.os.Build.MANUFACTURER;
			String SIMSERIAL = allowed(telephonyManager::getSimSerialNumber);
			String SIMTYPE 	= telephonyManager.getSimOperator();
			String model    = android.os.Build.MODEL;
			String simSubscriberID = allowed(telephonyManager::getSubscriberId);
				// Joins manufacturer, model and SDK level with colons, e.g. "acme", "X1", "30"
				// gives "acme:X1:30".
				params.put("DeviceModel",manufacture+":"+model+":"+api);
			    params.put("DeviceID", IMEI); 
			// A null or empty SIM serial is sent as "NO-SIM".
			if(SIMSERIAL == null || SIMSERIAL.length() == 0)
				params.put("DeviceSimID", "NO-SIM");
			else
				params.put("DeviceSimID", SIMSERIAL); 
			    Date currentDate = new Date(System.currentTimeMillis());
				// Locale.US keeps ASCII digits in the timestamp whatever the device locale. The
				// same minute-precision string fills both date fields.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
				String date=sdf.format(currentDate);
			    params.put("RegisterDateTime", date); 
			    params.put("MobileDateTime", date); 
			    System.out.println(params.toString());
			    // Only the six user-entered fields are checked. If the store returned null for one
			    // of them, put dropped the key, so getString throws and the outer catch prints the
			    // trace without showing a toast.
			    if(params.getString("firstname").length() != 0 && 
						params.getString("lastname").length() != 0 &&
						params.getString("mobile").length() != 0  &&
						params.getString("shomaremotor").length() != 0 &&
						params.getString("shomareshasi").length() != 0 &&
						params.getString("pelak").length() != 0){
			    	// The callback receives the raw SOAP result. preExecute does nothing.
			    	WebServiceClient webServiceClient = new WebServiceClient(getActivity(), new AsyncResponse() {
						
						@Override
						public void preExecute() {
						}
						
						@Override
						public void postExecute(Object result) {
							// A null result means no usable reply arrived, and a server-access
							// message is shown.
							if(result == null){
								Toast.makeText(getActivity(), "عدم دسترسی به سرور", Toast.LENGTH_LONG).show();
							}else{			
					       		try {
					       			EMDADDBAdapter handler = new EMDADDBAdapter(getActivity());
					       			SoapObject objTemp = (SoapObject)result;
					       			// The reply's "return" property holds a JSON string that is
					       			// parsed next.
					       			String jsonStr = ((SoapObject) objTemp).getProperty("return").toString();
									JSONObject obj = new JSONObject(jsonStr);	
									String status = (String) obj.get("status");
									String khedmat = "";
									// If "khedmat" is missing, the lookup throws and the value
									// stays "". "a-b" becomes "b". A value with no dash, such as
									// "ab", makes index 1 throw after the assignment, so the whole
									// "ab" is kept.
									try{
										if(obj.get("khedmat") !=  null)
										{
											khedmat	= obj.getString("khedmat");
											if(khedmat.split("-").length > 0)
												khedmat = khedmat.split("-")[1];
										}
									}catch(Exception e){
										// "khedmat" is optional in the response
									}										
									// Statuses "0" and "6" both count as success.
									if(status.equals("0") || status.equals("6")){
										String regID = (String) obj.get("registerId");
										String moshtarakID = (String) obj.get("moshtarakId");
										ArrayList<UserInfo> userInfos  = handler.getAllUserInfo();
										String shomareMotor = handler.getRegistrationData("shomaremotor");
										String shomareShasi = handler.getRegistrationData("shomareshasi");
										// If any stored user has the same motor or chassis number,
										// the handler shows a duplicate message, closes the
										// activity and saves nothing.
										for(int i=0;i<userInfos.size();i++)
											if(userInfos.get(i).shomaremotor.equals(shomareMotor) ||
											   userInfos.get(i).shomareshasi.equals(shomareShasi)){
												Toast.makeText(getActivity(), "شماره شاسی یا شماره موتور تکراری است", Toast.LENGTH_LONG).show();
												getActivity().finish();
												return;
											}
										// Saves the ids returned by the server before writing the
										// log row, because the log reads them back from the store.
										handler.updateRegistrationData("registerid", regID);
										handler.updateRegistrationData("moshtarakid", moshtarakID);
										handler.updateRegistrationData("pelak", handler.getRegistrationData("pelak"));
										handler.updateRegistrationData("khedmat", khedmat);
										handler.insertUserInfoLog(handler.getRegistrationData("firstname"),
																handler.getRegistrationData("lastname"), 
																handler.getRegistrationData("jensiat"), 
																handler.getRegistrationData("mobile"), 
																handler.getRegistrationData("pelak"), 
																handler.getRegistrationData("khedmat"), 
																handler.getRegistrationData("shomareshasi"), 
																handler.getRegistrationData("shomaremotor"), 
																handler.getRegistrationData("registerid"), 
																handler.getRegistrationData("moshtarakid"));										
										// Finishing after starting ZaldatoActivity keeps Back from
										// returning to the registration screens.
										Intent i = new Intent(getActivity(), ZaldatoActivity.class);
								        startActivity(i);
								        getActivity().finish();				
									}else{
										// Error texts are offset by one. For example, status "3"
										// shows StatusErrors[4]. An index past the end is caught
										// and shows a generic message.
										int num = Integer.parseInt(status);
										String[] status_array = getResources().getStringArray(R.array.StatusErrors);
										try {
											Toast.makeText(getActivity(), status_array[num+1], Toast.LENGTH_LONG).show();
										}catch(Exception e){
											Toast.makeText(getActivity(), "خطای تعریف نشده", Toast.LENGTH_LONG).show();
										}							
									}
					       		}catch (JSONException e1) {
									e1.printStackTrace();
									Toast.makeText(getActivity(), "خطای تعریف نشده", Toast.LENGTH_LONG).show();
								}					       		
							}
						}
					});		
					// Sends the operation name and the serialized JSON to WebServiceClient. The
					// result arrives later in postExecute.
					webServiceClient.execute("register",params.toString());
			    }else{
			    	Toast.makeText(getActivity(), "لطفا اطلاعات را کامل وارد نمایید", Toast.LENGTH_LONG).show();
			    }  
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		    
		    
		}	    
	});
    return view;
  }
  /** What the phone gives, or null where Android refuses it (device ids from API 29 on). */
  private static String allowed(Supplier<String> read) {
	  // Only SecurityException is turned into null. Any other exception from the supplier still
	  // propagates.
	  try {
		  return read.get();
	  } catch (SecurityException e) {
		  return null;
	  }
  }
  /**
   * Wraps the JSON text as a single string property "arg0" in a SOAP 1.1 request named by method,
   * posts it, and parses the "return" property when the reply is a registerMobileResponse.
   */
  public void invokeJSONWS(String method, JSONObject sjonInput) {
	    // Create request
	    SoapObject request = new SoapObject(NAMESPACE2, method);
	    // Property which holds input parameters
	    PropertyInfo sayHelloPI = new PropertyInfo();
	    // Set Name
	    sayHelloPI.namespace = "";
	    sayHelloPI.name = "arg0";

	    // Set Value
	    sayHelloPI.type = PropertyInfo.STRING_CLASS;
	    sayHelloPI.setValue(sjonInput.toString());
	    request.addProperty(sayHelloPI);

	    // Create envelope
	    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	    envelope.setOutputSoapObject(request);
	    // Lets the envelope skip reply properties it has no mapping for instead of throwing.
	    envelope.avoidExceptionForUnknownProperty=true;
	    @SuppressWarnings("deprecation")
		HttpTransportSE androidHTTp = new HttpTransportSE("http://203.0.113.156/Zaldato/MobileGateway");
	    androidHTTp.debug = true;
	    try {
	      // Invoke web service
	      androidHTTp.call(method, envelope);
	      // Get the response
	      SoapObject response = (SoapObject) envelope.bodyIn;
	      // A reply with any other name is ignored. Every failure, including a non-SoapObject
	      // body, is caught and only printed.
	      if (response.getName().toString().equals("registerMobileResponse")){	
	      	String m = response.getProperty("return").toString();
	      	JSONObject result = new JSONObject(m);
	      }  
	    } catch (Exception e) {
	      e.printStackTrace();
	    } 

	  }  
}
