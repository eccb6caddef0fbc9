/*
 * Turns plain Java arguments into SOAP 1.1 calls on remote web services and turns the replies into
 * strings, booleans, bytes or lists of the app's entity classes, with one static method per remote
 * operation. Every method follows the same steps: it builds a ksoap2 SoapObject from a namespace
 * and operation-name field, registers MarshalBigDecimal when numeric parameters are sent, relaxes
 * StrictMode on the calling thread, and calls the endpoint through the nested HttpTransportSE,
 * whose scheme and host can be overridden by the server_address setting. A reply is either a
 * SoapFault or a body object. Many fault texts are split on '@' and their middle part is stored
 * with Template.setReturnMsg, and several methods clear that shared message before they start.
 * Failures come back as null, an empty string, an empty list or false, depending on the method,
 * and are not thrown.
 */
package webservice;

import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.google.android.gms.maps.model.LatLng;

import database.DBAdapter;
import database.ISACODBAdapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import quickservice.CarType;
import quickservice.MemberServiceHistoryEntity;
import quickservice.QuickServiceClass;
import quickservice.QuickServiceReturnClass;
import quickservice.ServiceType;

import utility.AgentEntity;
import utility.AgentFree;
import utility.AppointmentList;
import utility.BillEntity;
import utility.Template;
import utility.VehicleEntity;

/**
 * Holds no instance state. Every operation is a static method that builds its own request,
 * envelope and transport, so calls share only the static name fields and the message kept through
 * Template. Each call blocks until the HTTP exchange finishes.
 */
public class WebService {

	/** ksoap2's transport, with scheme and host from the server_address setting (else from the URL named). */
	public static class HttpTransportSE extends org.ksoap2.transport.HttpTransportSE {
		public HttpTransportSE(String url) {
			super(Template.getSettings().getString("server_address", url.replaceFirst("^(\\w+://[^/]+).*", "$1"))
					+ url.replaceFirst("^\\w+://[^/]+", ""));
		}
	}

	/**
	 * The first five operation groups each have their own namespace, operation name and endpoint
	 * URL. CheckPass, ChangePass, SetDevice, GetHistory and GetBarcode use them in that order,
	 * through the fields without a suffix and the fields with suffixes 1 to 4.
	 */
	private static String SOAP_ACTION = "";
	private static String NAMESPACE = "http://vcps.card.server.ws.vendor.example/";
	private static String METHOD_NAME = "doCardValidate";
	private static String URL = "http://crm.provider.example/CRM/services/CardValidateServices?WSDL";

	private static String SOAP_ACTION1 = "";
	private static String NAMESPACE1 = "http://ccps.card.server.ws.vendor.example/";
	private static String METHOD_NAME1 = "doChangePassMobile";
	private static String URL1 = "http://crm.provider.example/CRM/services/ChangeCardPassServices?WSDL";

	private static String SOAP_ACTION2 = "";
	private static String NAMESPACE2 = "http://mobile.server.ws.vendor.example/";
	private static String METHOD_NAME2 = "doRegister";
	private static String URL2 = "http://crm.provider.example/CRM/services/MobileService?WSDL";

	private static String SOAP_ACTION3 = "";
	private static String NAMESPACE3 = "http://history.card.server.ws.vendor.example/";
	private static String METHOD_NAME3 = "getCardHistory";
	private static String URL3 = "http://crm.provider.example/CRM/services/CardHistoryServices?wsdl";

	private static String SOAP_ACTION4 = "";
	private static String NAMESPACE4 = "http://barcode.qate.server.ws.vendor.example/";
	private static String METHOD_NAME4 = "getBarcodeQate";
	private static String URL4 = "http://crm.provider.example/CRM/services/BarcodeQateServices?wsdl";

	/**
	 * Groups 5 to 28 form a single service family. Each has its own SOAPAction and operation name,
	 * but every request in this family is built with NAMESPACE5 and sent to URL6.
	 */
	private static String SOAP_ACTION5 = "http://app_ws_dev/CardMobileWS.wsdl/fncGetTurnFree";
	private static String NAMESPACE5 = "http://app_ws_dev/CardMobileWS.wsdl";
	private static String METHOD_NAME5 = "fncGetTurnFree";

	/**
	 * From here on, the groups declare only a SOAPAction and an operation name. The requests built
	 * from them reuse NAMESPACE5 for the element namespace.
	 */
	private static String SOAP_ACTION6 = "http://app_ws_dev/CardMobileWS.wsdl/fncInsertHeadTurn";
	private static String METHOD_NAME6 = "fncInsertHeadTurn";

	private static String SOAP_ACTION7 = "http://app_ws_dev/CardMobileWS.wsdl/fncGetUserTurn";
	private static String METHOD_NAME7 = "fncGetUserTurn";

	private static String SOAP_ACTION8 = "http://app_ws_dev/CardMobileWS.wsdl/prcCancelTurn";
	private static String METHOD_NAME8 = "prcCancelTurn";

	private static String SOAP_ACTION9 = "http://app_ws_dev/CardMobileWS.wsdl/fncGoodsOriginality";
	private static String METHOD_NAME9 = "fncGoodsOriginality";

	private static String SOAP_ACTION10 = "http://app_ws_dev/CardMobileWS.wsdl/fncGetScuss";
	private static String METHOD_NAME10 = "fncGetScuss";

	private static String SOAP_ACTION11 = "http://app_ws_dev/CardMobileWS.wsdl/fncGetShop";
	private static String METHOD_NAME11 = "fncGetShop";

	private static String SOAP_ACTION12 = "http://app_ws_dev/CardMobileWS.wsdl/fncSetSpclPln";
	private static String METHOD_NAME12 = "fncSetSpclPln";

	/**
	 * The one endpoint shared by every operation in the NAMESPACE5 family, from GetSpecialPlanUrl
	 * through doValidateChs2. Changing it moves all of those calls at once.
	 */
	private static String URL6 = "http://eb3.supplier.example/CardMobileServices/CardMobileWSPort?WSDL";

	private static String SOAP_ACTION13 = "http://app_ws_dev/CardMobileWS.wsdl/fncSendSmsPassword";
	private static String METHOD_NAME13 = "fncSendSmsPassword";

	private static String SOAP_ACTION14 = "http://app_ws_dev/CardMobileWS.wsdl/fncGetServices";
	private static String METHOD_NAME14 = "fncGetServices";

	private static String SOAP_ACTION15 = "http://app_ws_dev/CardMobileWS.wsdl/fncSelectServices";
	private static String METHOD_NAME15 = "fncSelectServices";

	private static String SOAP_ACTION16 = "http://app_ws_dev/CardMobileWS.wsdl/fncMemberServicesHistory";
	private static String METHOD_NAME16 = "fncMemberServicesHistory";

	private static String SOAP_ACTION17 = "http://app_ws_dev/CardMobileWS.wsdl/prcCancelByCustomer";
	private static String METHOD_NAME17 = "prcCancelByCustomer";

	private static String SOAP_ACTION18 = "http://app_ws_dev/CardMobileWS.wsdl/fncGetServiceDetail";
	private static String METHOD_NAME18 = "fncGetServiceDetail";

	private static String SOAP_ACTION19 = "http://app_ws_dev/CardMobileWS.wsdl/fncIsClubMember";
	private static String METHOD_NAME19 = "fncIsClubMember";

	private static String SOAP_ACTION20 = "http://app_ws_dev/CardMobileWS.wsdl/fncGetServiceInfo";
	private static String METHOD_NAME20 = "fncGetServiceInfo";

	private static String SOAP_ACTION21 = "http://app_ws_dev/CardMobileWS.wsdl/fncGetServiceDetailPhoto";
	private static String METHOD_NAME21 = "fncGetServiceDetailPhoto";

	private static String SOAP_ACTION22 = "http://app_ws_dev/CardMobileWS.wsdl/fncGetVehicles";
	private static String METHOD_NAME22 = "fncGetVehicles";

	private static String SOAP_ACTION23 = "http://app_ws_dev/CardMobileWS.wsdl/fncConfirmByCustomer";
	private static String METHOD_NAME23 = "fncConfirmByCustomer";

	private static String SOAP_ACTION24 = "http://app_ws_dev/CardMobileWS.wsdl/fncBillReportUrl";
	private static String METHOD_NAME24 = "fncBillReportUrl";

	private static String SOAP_ACTION25 = "http://app_ws_dev/CardMobileWS.wsdl/prcSaveToken";
	private static String METHOD_NAME25 = "prcSaveToken";

	private static String SOAP_ACTION26 = "http://app_ws_dev/CardMobileWS.wsdl/fncBillReportUrlList";
	private static String METHOD_NAME26 = "fncBillReportUrlList";

	private static String SOAP_ACTION27 = "http://app_ws_dev/CardMobileWS.wsdl/fncValidateChs";
	private static String METHOD_NAME27 = "fncValidateChs";

	private static String SOAP_ACTION28 = "http://app_ws_dev/CardMobileWS.wsdl/fncValidateChs2";
	private static String METHOD_NAME28 = "fncValidateChs2";

	//region specialPlan
	public static String GetSpecialPlanUrl() {
		// Sends a request with no parameters and returns the first property of the reply body as
		// text. A fault, a missing body or any exception leaves the empty string, so the caller
		// sees "" for every failure.
		String resp = "";
		SoapObject request = new SoapObject(NAMESPACE5, METHOD_NAME12);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);

		envelope.setOutputSoapObject(request);

		// Sets a permit-all thread policy so the blocking network call that follows does not trip
		// StrictMode, even on the UI thread. The policy stays on the calling thread after this
		// method returns.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		try {
			// Built from the nested HttpTransportSE rather than ksoap2's own class, so the
			// server_address setting can redirect this call.
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL6);

			androidHttpTransport.call(SOAP_ACTION12, envelope);

			// With SOAP 1.1, ksoap2 puts a server fault into bodyIn instead of throwing. The fault
			// is therefore tested for first, before bodyIn is cast to SoapObject.
			if (envelope.bodyIn instanceof SoapFault) {
				SoapFault fault = (SoapFault) envelope.bodyIn;
				System.out.println(fault);
			} else {
				SoapObject result = (SoapObject) envelope.bodyIn;
				if (result != null) {
					// Takes only the first child of the reply, converted to a string. Any further
					// properties in the reply are ignored.
					resp = result.getPropertyAsString(0);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return resp;
	}
	//endregion

	//region checkProduct
	public static String CheckProduct(String mobile,String barcode) {
		// Sends the mobile number as pMob and the barcode as pMsg, and returns the first reply
		// property. A server fault leaves "", while a transport or parsing exception returns the
		// fixed message text below, so the caller can show the result directly.
		String resp = "";
		SoapObject request = new SoapObject(NAMESPACE5, METHOD_NAME9);

		request.addProperty("pMob", mobile);
		request.addProperty("pMsg", barcode);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);

		envelope.setOutputSoapObject(request);

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		try {

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL6);

			androidHttpTransport.call(SOAP_ACTION9, envelope);

			if (envelope.bodyIn instanceof SoapFault) {
				SoapFault fault = (SoapFault) envelope.bodyIn;
				System.out.println(fault);
			} else {
				SoapObject result = (SoapObject) envelope.bodyIn;
				if (result != null) {
					resp = result.getPropertyAsString(0);
				}
			}

		} catch (Exception e) {
			// Only the exception path sets this constant text. A fault, or a body with no content,
			// still returns the empty string.
			resp="\u062e\u0637\u0627 \u062f\u0631 \u0628\u0631\u0642\u0631\u0627\u0631\u06cc \u0627\u0631\u062a\u0628\u0627\u0637\u060c \u0644\u0637\u0641\u0627 \u062f\u0633\u062a\u0631\u0633\u06cc \u062e\u0648\u062f \u0628\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u0646\u0645\u0627\u06cc\u06cc\u062f";
		}

		return resp;
	}
	//endregion

	//region cancelTurn
	public static Boolean CancelTurn(String serial) {
		// Cancels by serial and reports success as true only when a non-fault, non-null body comes
		// back. The body's content is not read.
		Boolean check = false;
		SoapObject request = new SoapObject(NAMESPACE5, METHOD_NAME8);

		// The serial is converted outside the try block. A non-numeric or null serial therefore
		// throws to the caller instead of returning false.
		BigDecimal serialdecimal = new BigDecimal(serial);
		PropertyInfo myserial = new PropertyInfo();
		myserial.setName("pDturTur");
		myserial.setValue(serialdecimal);
		myserial.setType(MarshalBigDecimal.class);


		request.addProperty(myserial);

		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
			SoapSerializationEnvelope.VER11);
				 
		// Registered on the envelope so properties typed as MarshalBigDecimal, such as pDturTur
		// here, can be serialized. Without it, the BigDecimal value has no registered marshal.
		MarshalBigDecimal md = new MarshalBigDecimal();
		md.register(envelope);

		envelope.setOutputSoapObject(request);

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		try {
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL6);

			androidHttpTransport.call(SOAP_ACTION8,envelope);

			if (envelope.bodyIn instanceof SoapFault) {
				SoapFault fault = (SoapFault) envelope.bodyIn;
				System.out.println(fault);
				check = false;
			} else {
				SoapObject result = (SoapObject) envelope.bodyIn;
				if (result != null) {
					check = true;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return check;
	}
	//endregion

	//region insertTurnFree
	public static String InsertTurnFree(String code,String vin, String date,String plaque2,String plaqueC,String plaque3,String plaqueArea,String time,String family,String name,String tel,String mobile,String email,String km,String state, String city,String detail) {
		// Books an appointment from the given form fields and returns the service's first reply
		// property. On a fault it returns the middle part of the '@'-split fault text, or "" when
		// that split does not give exactly three parts. A non-empty result can therefore be either
		// a result value or a fault message. Conversion errors for code, km or date happen before
		// the try block and reach the caller.
		String rs = "";
		SoapObject request = new SoapObject(NAMESPACE5, METHOD_NAME6);
		BigDecimal codedecimal = new BigDecimal(code);
		// The year is the first four characters of date, sent as a number. A date shaped like
		// "YYYY/MM/DD" yields YYYY, while a date shorter than four characters throws
		// StringIndexOutOfBoundsException to the caller.
		BigDecimal yeardecimal = new BigDecimal(date.substring(0, 4));
		BigDecimal kmdecimal = new BigDecimal(km);
		PropertyInfo mycode = new PropertyInfo();
		mycode.setName("BigDecimal_1");
		mycode.setValue(codedecimal);
		mycode.setType(MarshalBigDecimal.class);
		
		PropertyInfo myyear = new PropertyInfo();
		myyear.setName("String_3");
		myyear.setValue(yeardecimal);
		myyear.setType(MarshalBigDecimal.class);
		
		PropertyInfo mykm = new PropertyInfo();
		mykm.setName("String_16");
		mykm.setValue(kmdecimal);
		mykm.setType(MarshalBigDecimal.class);
		
		// Two specific plaqueC inputs are replaced with other letters before sending, using exact
		// string equality. Any other value is sent unchanged.
		if(plaqueC.equals("\u0627\u0644\u0641"))
			plaqueC = "\u0622";
		if(plaqueC.equals("\u267f"))
			plaqueC = "\u0698";

		// The wire names are positional labels that must match the service's parameter list,
		// whatever type their names suggest. date is sent twice under two names, and the numeric
		// year, code and km go through the BigDecimal marshal.
		request.addProperty(mycode);
		request.addProperty("BigDecimal_2", vin);
		request.addProperty(myyear);
		request.addProperty("BigDecimal_4", date);
		request.addProperty("String_5", date);
		request.addProperty("String_6", plaque2);
		request.addProperty("String_7", plaqueC);
		request.addProperty("String_8", plaque3);
		request.addProperty("String_9", plaqueArea);
		request.addProperty("String_10", time);
		request.addProperty("String_11", family);
		request.addProperty("String_12", name);
		request.addProperty("String_13", tel);
		request.addProperty("String_14", mobile);
		request.addProperty("String_15", email);
		request.addProperty(mykm);
		request.addProperty("BigDecimal_17", state);
		request.addProperty("BigDecimal_18", city);
		request.addProperty("String_19", detail);



		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);

		MarshalBigDecimal md = new MarshalBigDecimal();
		md.register(envelope);

		envelope.setOutputSoapObject(request);

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		try {

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL6);
			androidHttpTransport.call(SOAP_ACTION6, envelope);

			if (envelope.bodyIn instanceof SoapFault) {
				SoapFault fault = (SoapFault) envelope.bodyIn;
				String faultrs = fault.getMessage();
				// Fault texts are expected in the form "a@message@b". For "E1@No slot@E2", split
				// gives three parts and "No slot" is returned. A message that itself contains '@'
				// gives more parts and falls back to "".
				String[] split = faultrs.split("@");
				System.out.println(faultrs);
				if(split.length==3)
					rs=split[1];
				else
					rs="";

			} else {
				SoapObject result = (SoapObject) envelope.bodyIn;
				if (result != null) {
					rs = result.getPropertyAsString(0);

				}
			}

		} catch (Exception e) {
			 e.printStackTrace();
		}

		return rs;
	}
	//endregion

	//region userTurnFree
	public static List<AppointmentList> UserTurnFree(String vin) {
		// Clears the shared message first, so after the call it holds only a fault message from
		// this request. The result is null on a fault, a missing body, a null first property or
		// any exception, and a list otherwise.
		Template.setReturnMsg(null);
		List<AppointmentList> userturnlist = new ArrayList<AppointmentList>();
		SoapObject request = new SoapObject(NAMESPACE5, METHOD_NAME7);

		request.addProperty("pGchsChs", vin);


		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);

		envelope.setOutputSoapObject(request);

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		try {

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL6);

			androidHttpTransport.call(SOAP_ACTION7, envelope);

			if (envelope.bodyIn instanceof SoapFault) {
				SoapFault fault = (SoapFault) envelope.bodyIn;
				String faultrs = fault.getMessage();
				System.out.println(faultrs);
				String[] split = faultrs.split("@");
				if(split.length==3)
					Template.setReturnMsg(split[1]);
				userturnlist=null;

			} else {
				SoapObject result = (SoapObject) envelope.bodyIn;
				if (result != null) {

					String rs = result.getPropertyAsString(0);
					if(rs!=null){

						// The reply's first property is read as one flattened string. Each record
						// follows the text GlobalRecTypeUser, so splitting on that text gives a
						// leading chunk with no record, followed by one chunk per record.
						String[] split = rs.split("GlobalRecTypeUser");
						int i = 0;
						for (String string1 : split) {
							i++;
							AppointmentList userturn = new AppointmentList();
							String[] split2 = string1.split(";");
							for (String string : split2) {
								// Inside a chunk, fields are separated by ';' and each looks like
								// " colN=value". The six-character prefix " col1=" is cut off to
								// leave the value. A value that contains ';' would be cut short at
								// that character.
								if (string.startsWith(" col1=")) {
									userturn.setSerial(string.substring(6));
								}
								if (string.startsWith(" col2=")) {
									userturn.setNo(string.substring(6));
								}
								if (string.startsWith(" col3=")) {
									userturn.setAgentcode(string.substring(6));
								}
								if (string.startsWith(" col4=")) {
									userturn.setDate(string.substring(6));
								}
								if (string.startsWith(" col5=")) {
									userturn.setName(string.substring(6));
								}
								if (string.startsWith(" col6=")) {
									userturn.setTel(string.substring(6));
								}
								if (string.startsWith(" col7=")) {
									userturn.setAddress(string.substring(6));
								}
								if (string.startsWith(" col8=")) {
									userturn.setStatus(string.substring(6));
								}
								if (string.startsWith(" col9=")) {
									userturn.setChanelName(string.substring(6));
								}
								// Two-digit column numbers have a seven-character prefix, so
								// substring(7) is used here instead of 6. A single-digit test such
								// as " col1=" cannot match " col10=" because of the '=' after the
								// digit.
								if (string.startsWith(" col10=")) {
									userturn.setAppointmentNo(string.substring(7));
								}
								if (string.startsWith(" col11=")) {
									userturn.setStartTime(string.substring(7));
								}

							}
							// The counter skips only the first chunk, which is the text before the
							// first GlobalRecTypeUser. A reply with no records therefore yields an
							// empty list, not null.
							if(i!=1)
								userturnlist.add(userturn);

						}}
					else{
						userturnlist=null;
					}

				}else{
					userturnlist=null;
				}
			}

		} catch (Exception e) {
			 e.printStackTrace();
			 userturnlist=null;
		}

		return userturnlist;
	}
	//endregion

	//region turnFree
	public static List<AgentFree> TurnFree(String vin, String date,String state,String city) {
		// Asks for free appointment slots for a vehicle, date and area, and parses each record
		// into an AgentFree. Null results and the Template message follow the same rules as
		// UserTurnFree.
		Template.setReturnMsg(null);
		List<AgentFree> freeagent = new ArrayList<AgentFree>();
		SoapObject request = new SoapObject(NAMESPACE5, METHOD_NAME5);
		// BigDecimal_5 is added with a null value and no type, so the request always carries this
		// parameter even though it has no value.
		PropertyInfo myarea = new PropertyInfo();
		myarea.setName("BigDecimal_5");
		myarea.setValue(null);
		request.addProperty("String_1", vin);
		request.addProperty("String_2", date);
		request.addProperty("String_3", state);
		request.addProperty("String_4", city);
		request.addProperty(myarea);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);
		
		MarshalBigDecimal md = new MarshalBigDecimal();
		md.register(envelope);
		
		envelope.setOutputSoapObject(request);

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		try {

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL6);

			androidHttpTransport.call(SOAP_ACTION5, envelope);

			if (envelope.bodyIn instanceof SoapFault) {
				SoapFault fault = (SoapFault) envelope.bodyIn;
				String faultrs = fault.getMessage();
				System.out.println(faultrs);
				String[] split = faultrs.split("@");
				if(split.length==3)
					Template.setReturnMsg(split[1]);
				freeagent=null;

			} else {
				SoapObject result = (SoapObject) envelope.bodyIn;
				if (result != null) {

					String rs = result.getPropertyAsString(0);
					if(rs!=null){

						String[] split = rs.split("GlobalRecTypeUser");
						int i = 0;
						for (String string1 : split) {
							i++;
							AgentFree agentfree = new AgentFree();
							String[] split2 = string1.split(";");
							for (String string : split2) {
								// The first field of a record chunk arrives as
								// "=anyType{col5=value" instead of with a leading space, so it
								// needs this 14-character prefix. For example, "=anyType{col5=Main
								// St" yields "Main St".
								if (string.startsWith("=anyType{col5=")) {
									agentfree.setAdd(string.substring(14));
								}
								if (string.startsWith(" col1=")) {
									agentfree.setCode(string.substring(6));
								}
								if (string.startsWith(" col2=")) {
									agentfree.setName(string.substring(6));
								}
								if (string.startsWith(" col3=")) {
									agentfree.setTel(string.substring(6));
								}
								if (string.startsWith(" col4=")) {
									agentfree.setArea(string.substring(6));
								}
								if (string.startsWith(" col6=")) {
									agentfree.setDate(string.substring(6));
								}
								if (string.startsWith(" col7=")) {
									agentfree.setDay(string.substring(6));
								}
								if (string.startsWith(" col8=")) {
									agentfree.setStarttime1(string.substring(6));
								}
								if (string.startsWith(" col9=")) {
									agentfree.setEndtime1(string.substring(6));
								}
								if (string.startsWith(" col10=")) {
									agentfree.setStarttime2(string.substring(7));
								}
								if (string.startsWith(" col15=")) {
									agentfree.setFreetime(string.substring(7));
								}
								if (string.startsWith(" col11=")) {
									agentfree.setGrade(string.substring(7));
								}
								if (string.startsWith(" col12=")) {
									agentfree.setChannelcount(string.substring(7));
								}
								if (string.startsWith(" col13=")) {
									agentfree.setFreecount(string.substring(7));
								}
								if (string.startsWith(" col14=")) {
									agentfree.setEndtime2(string.substring(7));
								}
							}
							if(i!=1)
								freeagent.add(agentfree);

						}}
				else{
					freeagent=null;
				}

			}else{
					freeagent=null;

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			freeagent=null;
		}

		return freeagent;
	}
	//endregion


	public static String CheckPass(String pan, String pin) {

		// Validates a card number and PIN. The whole reply is returned when it begins with "true",
		// "false" when it begins with "false", and "faild" for any other text. The result stays
		// null on a fault, a missing body or an exception.
		String check = null;
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

		request.addProperty("arg0", pan);
		request.addProperty("arg1", pin);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);

		envelope.setOutputSoapObject(request);

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		try {

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
			androidHttpTransport.call(SOAP_ACTION, envelope);

			if (envelope.bodyIn instanceof SoapFault) {
				SoapFault fault = (SoapFault) envelope.bodyIn;
				System.out.println(fault.getMessage());

			} else {
				SoapObject result = (SoapObject) envelope.bodyIn;
				if (result != null) {
					String rs = result.getPropertyAsString(0);
					// The prefix tests need at least four or five characters. A three-character
					// reply makes subSequence throw, and a four-character reply that is not "true"
					// throws at the second test. Both cases are caught and return null.
					if (rs.subSequence(0, 4).equals("true")) {
						check = rs;
					} else if (rs.subSequence(0, 5).equals("false")) {
						check = "false";
					} else
						check = "faild";
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return check;
	}

	/**
	 * Sends the card number as arg0 and returns the reply's first property, which is treated as
	 * the new PIN. The result is null on a fault, a missing body or an exception.
	 */
	public static String ChangePass(String pan) {
		String pin = null;
		SoapObject request = new SoapObject(NAMESPACE1, METHOD_NAME1);

		request.addProperty("arg0", pan);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);

		envelope.setOutputSoapObject(request);

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		try {

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL1);

			androidHttpTransport.call(SOAP_ACTION1, envelope);

			if (envelope.bodyIn instanceof SoapFault) {
				SoapFault fault = (SoapFault) envelope.bodyIn;
				System.out.println(fault.getMessage());
			} else {
				SoapObject result = (SoapObject) envelope.bodyIn;
				if (result != null) {
					pin = result.getPropertyAsString(0);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return pin;
	}

	/**
	 * Registers the device against a card and mobile number, sending the identifiers and operator
	 * names read from TelephonyManager as arg2 to arg7. It returns true only when a non-fault body
	 * comes back.
	 */
	public static boolean SetDevice(String pan, String mobile, Context context) {
		boolean check = false;

		SoapObject request = new SoapObject(NAMESPACE2, METHOD_NAME2);
		TelephonyManager t = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		request.addProperty("arg0", pan);
		request.addProperty("arg1", mobile);
		try {
			// getImei exists from API level 26, and older releases use getDeviceId. Both calls
			// need phone-state permission.
			if (Build.VERSION.SDK_INT >= 26) {
				request.addProperty("arg2", t.getImei());
			} else {
				request.addProperty("arg2", t.getDeviceId());
			}
		} catch (SecurityException e) {
			e.printStackTrace();
			request.addProperty("arg2", "");
		}
		// getDeviceName builds a readable maker-plus-model label, not a raw identifier.
		request.addProperty("arg3", getDeviceName());
		request.addProperty("arg4", t.getDeviceSoftwareVersion());
		request.addProperty("arg5", t.getLine1Number());
		request.addProperty("arg5", t.getLine1Number());
		request.addProperty("arg6", t.getNetworkOperatorName());
		request.addProperty("arg7", t.getSimOperatorName());

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);

		envelope.setOutputSoapObject(request);

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		try {

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL2);

			androidHttpTransport.call(SOAP_ACTION2, envelope);

			if (envelope.bodyIn instanceof SoapFault) {
				SoapFault fault = (SoapFault) envelope.bodyIn;
				System.out.println(fault.getMessage());

			} else {
				SoapObject result = (SoapObject) envelope.bodyIn;
				if (result != null) {
					// Only the presence of a body counts as success. Its content is not inspected.
					check = true;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return check;
	}

	/**
	 * Returns one String[] per reply property, each split on ';' into columns. The list is created
	 * only when the reply has at least one property, so the caller gets null instead of an empty
	 * list for no records, a fault, a missing body or an exception.
	 */
	public static ArrayList<String[]> GetHistory(String pan) {

		ArrayList<String[]> history = null;
		SoapObject request = new SoapObject(NAMESPACE3, METHOD_NAME3);

		request.addProperty("arg0", pan);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);

		envelope.setOutputSoapObject(request);

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		try {

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL3);

			androidHttpTransport.call(SOAP_ACTION3, envelope);

			if (envelope.bodyIn instanceof SoapFault) {
				SoapFault fault = (SoapFault) envelope.bodyIn;
				System.out.println(fault.getMessage());

			} else {
				SoapObject result = (SoapObject) envelope.bodyIn;
				if (result != null) {
					// Property count zero leaves history null. Callers must check for null, not
					// for size zero.
					if (result.getPropertyCount() > 0) {
						history = new ArrayList<String[]>();
						for (int i = 0; i < result.getPropertyCount(); i++) {
							String[] cols = result.getPropertyAsString(i).split(
									";");
							history.add(cols);
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return history;
	}

	/**
	 * Works like GetHistory against the barcode service. Each reply property becomes a ';'-split
	 * String[], and null means no records or any failure.
	 */
	public static ArrayList<String[]> GetBarcode(String in) {

		ArrayList<String[]> barcode = null;
		SoapObject request = new SoapObject(NAMESPACE4, METHOD_NAME4);

		request.addProperty("arg0", in);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);

		envelope.setOutputSoapObject(request);

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		try {

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL4);

			androidHttpTransport.call(SOAP_ACTION4, envelope);

			if (envelope.bodyIn instanceof SoapFault) {
				SoapFault fault = (SoapFault) envelope.bodyIn;
				System.out.println(fault.getMessage());

			} else {
				SoapObject result = (SoapObject) envelope.bodyIn;
				if (result != null) {
					if (result.getPropertyCount() > 0) {
						barcode = new ArrayList<String[]>();
						for (int i = 0; i < result.getPropertyCount(); i++) {
							String[] cols = result.getPropertyAsString(i).split(
									";");
							barcode.add(cols);
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return barcode;
	}

	//region getAgentList
	public static List<AgentEntity> GetAgentList() {
		// Fetches the agent list with an unfiltered query and parses each GlobalRecTypeUser record
		// into an AgentEntity. The list starts empty and is set to null only when the body or its
		// first property is null. A fault or an exception returns it empty, or partly filled if
		// parsing stopped part way.
		List<AgentEntity> list = new ArrayList<AgentEntity>();
		SoapObject request = new SoapObject(NAMESPACE5, METHOD_NAME10);

		// A code of 0 and empty name, province and city values are sent together as the query for
		// all entries.
		BigDecimal codedecimal = new BigDecimal(0);
		PropertyInfo mycode = new PropertyInfo();
		mycode.setName("pScusCod");
		mycode.setValue(codedecimal);
		mycode.setType(MarshalBigDecimal.class);

		request.addProperty(mycode);
		request.addProperty("pScusNam", "");
		request.addProperty("pProv", "");
		request.addProperty("pCity", "");

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);

		envelope.setOutputSoapObject(request);

		MarshalBigDecimal md = new MarshalBigDecimal();
		md.register(envelope);

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		try {

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL6);

			androidHttpTransport.call(SOAP_ACTION10, envelope);

			if (envelope.bodyIn instanceof SoapFault) {
				SoapFault fault = (SoapFault) envelope.bodyIn;
				System.out.println(fault.getMessage());

			} else {
				SoapObject result = (SoapObject) envelope.bodyIn;
				if (result != null) {
					String rs = result.getPropertyAsString(0);
					if(rs!=null){
						String[] split = rs.split("GlobalRecTypeUser");
						int i = 0;
						for (String string1 : split) {
							i++;
							AgentEntity agentEntity = new AgentEntity();
							String[] split2 = string1.split(";");
							for (String string : split2) {
								// Latitude arrives as the first field of each record (col5), so it
								// carries the "=anyType{" prefix. Longitude (col6) carries the
								// normal space prefix.
								if (string.startsWith("=anyType{col5=")) {
									agentEntity.setLat(string.substring(14));
								}
								if (string.startsWith(" col1=")) {
									agentEntity.setCode(string.substring(6));
								}
								if (string.startsWith(" col2=")) {
									agentEntity.setName(string.substring(6));
								}
								if (string.startsWith(" col3=")) {
									agentEntity.setCityCode(string.substring(6));
								}
								if (string.startsWith(" col4=")) {
									agentEntity.setProvinceCode(string.substring(6));
								}

								if (string.startsWith(" col6=")) {
									agentEntity.setLon(string.substring(6));
								}
								if (string.startsWith(" col7=")) {
									agentEntity.setCityName(string.substring(6));
								}
								if (string.startsWith(" col8=")) {
									agentEntity.setProvinceName(string.substring(6));
								}
								if (string.startsWith(" col9=")) {
									agentEntity.setAddress(string.substring(6));
								}
								if (string.startsWith(" col10=")) {
									agentEntity.setTel(string.substring(7));
								}

							}
							// As in the other flattened-string parsers, the first chunk holds no
							// record and is skipped.
							if(i!=1)
								list.add(agentEntity);

						}
					}
					else{
						list=null;
					}
				}

				else{
					list=null;
				}
			}

		}

		catch (Exception e) {
			// Unlike TurnFree, the list is not reset to null here, so transport errors look the
			// same as an empty result.
			e.printStackTrace();
		}

		return list;
	}
	//endregion

	//region getShopList
	public static List<AgentEntity> GetShopList() {
		// Same request shape and parsing as GetAgentList, but calls the shop operation. Faults and
		// exceptions likewise leave an empty or partly filled list, not null.
		List<AgentEntity> list = new ArrayList<AgentEntity>();
		SoapObject request = new SoapObject(NAMESPACE5, METHOD_NAME11);

		BigDecimal codedecimal = new BigDecimal(0);
		PropertyInfo mycode = new PropertyInfo();
		mycode.setName("pScusCod");
		mycode.setValue(codedecimal);
		mycode.setType(MarshalBigDecimal.class);

		request.addProperty(mycode);
		request.addProperty("pScusNam", "");
		request.addProperty("pProv", "");
		request.addProperty("pCity", "");

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);

		envelope.setOutputSoapObject(request);

		MarshalBigDecimal md = new MarshalBigDecimal();
		md.register(envelope);

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		try {

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL6);

			androidHttpTransport.call(SOAP_ACTION11, envelope);

			if (envelope.bodyIn instanceof SoapFault) {
				SoapFault fault = (SoapFault) envelope.bodyIn;
				System.out.println(fault.getMessage());

			} else {
				SoapObject result = (SoapObject) envelope.bodyIn;
				if (result != null) {
					String rs = result.getPropertyAsString(0);
					if(rs!=null){
						String[] split = rs.split("GlobalRecTypeUser");
						int i = 0;
						for (String string1 : split) {
							i++;
							AgentEntity agentEntity = new AgentEntity();
							String[] split2 = string1.split(";");
							for (String string : split2) {
								if (string.startsWith("=anyType{col5=")) {
									agentEntity.setLat(string.substring(14));
								}
								if (string.startsWith(" col1=")) {
									agentEntity.setCode(string.substring(6));
								}
								if (string.startsWith(" col2=")) {
									agentEntity.setName(string.substring(6));
								}
								if (string.startsWith(" col3=")) {
									agentEntity.setCityCode(string.substring(6));
								}
								if (string.startsWith(" col4=")) {
									agentEntity.setProvinceCode(string.substring(6));
								}

								if (string.startsWith(" col6=")) {
									agentEntity.setLon(string.substring(6));
								}
								if (string.startsWith(" col7=")) {
									agentEntity.setCityName(string.substring(6));
								}
								if (string.startsWith(" col8=")) {
									agentEntity.setProvinceName(string.substring(6));
								}
								if (string.startsWith(" col9=")) {
									agentEntity.setAddress(string.substring(6));
								}
								if (string.startsWith(" col10=")) {
									agentEntity.setTel(string.substring(7));
								}

							}
							if(i!=1)
								list.add(agentEntity);

						}
					}else{
						list=null;
					}
				}
				else{
					list=null;
				}
			}

		}

		catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}
	//endregion

	//region getSmsPassword
	public static String getSmsPassword(String mobile){
		// Requests an SMS password for the mobile number and returns the reply's first property.
		// It returns "" on a fault, a missing body or an exception.
		String returnString = "";
		SoapObject request = new SoapObject(NAMESPACE5, METHOD_NAME13);

		request.addProperty("pMob", mobile);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);

		envelope.setOutputSoapObject(request);

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		try {

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL6);

			androidHttpTransport.call(SOAP_ACTION13, envelope);

			if (envelope.bodyIn instanceof SoapFault) {
				SoapFault fault = (SoapFault) envelope.bodyIn;
				System.out.println(fault.getMessage());

			} else {
				SoapObject result = (SoapObject) envelope.bodyIn;
				if (result != null) {
					String rs = result.getPropertyAsString(0);
					if(rs!=null){

						returnString=rs;
					}
				}
			}

		}

		catch (Exception e) {
			e.printStackTrace();
		}

		return returnString;
	}
	//endregion

	//region checkMemberClub
	public static String checkMemberClub(String mobile){
		// Returns Java null on a fault, an exception or a body with no properties. It returns the
		// literal text "null" when the body itself is null or its first property is null, and
		// otherwise returns the first property's toString. Callers must test for both kinds of
		// null.
		String returnString;
		SoapObject request = new SoapObject(NAMESPACE5, METHOD_NAME19);

		request.addProperty("pMob", mobile);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);

		envelope.setOutputSoapObject(request);

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		try {

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL6);

			androidHttpTransport.call(SOAP_ACTION19, envelope);

			if (envelope.bodyIn instanceof SoapFault) {
				SoapFault fault = (SoapFault) envelope.bodyIn;
				System.out.println(fault.getMessage());
				returnString = null;
			} else {
				// This default covers a null body: with no SoapObject, the branch below is skipped
				// and the text "null" is returned.
				returnString = "null";
				SoapObject result = (SoapObject) envelope.bodyIn;
				if (result != null) {
					if (result.getPropertyCount() > 0) {
						Object property = result.getProperty(0);
						if (property != null) {
							returnString = property.toString();
						} else {
							returnString = "null";
						}
					} else{
						// An empty property list returns real null here, while a null property
						// returns the text "null". The two cases are reported differently.
						returnString = null;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			returnString = null;
		}

		return returnString;
	}
	//endregion

	//region getQuickServiceList
	public static ArrayList<ServiceType> getQuickServiceList(String mobile, String chs) {
		// Lists the quick services offered for a mobile number and vehicle. Each record's col1 to
		// col4 become id, name, duration and price. The result is null with the Template message
		// set on a fault, null on a missing body or an exception, and a list otherwise.
		Template.setReturnMsg(null);
		ArrayList<ServiceType> list = new ArrayList<>();

		SoapObject request = new SoapObject(NAMESPACE5, METHOD_NAME14);

		request.addProperty("pMob", mobile);
		request.addProperty("pChs", chs);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);

		envelope.setOutputSoapObject(request);

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		try {

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL6);

			androidHttpTransport.call(SOAP_ACTION14, envelope);

			if (envelope.bodyIn instanceof SoapFault) {
				SoapFault fault = (SoapFault) envelope.bodyIn;
				String faultrs = fault.getMessage();
				System.out.println(faultrs);
				String[] split = faultrs.split("@");
				if(split.length==3)
					Template.setReturnMsg(split[1]);
				list=null;

			} else {
				SoapObject result = (SoapObject) envelope.bodyIn;
				if (result != null) {

					String rs = result.getPropertyAsString(0);
					if(rs!=null){

						String[] split = rs.split("GlobalRecTypeUser");
						int i = 0;
						for (String string1 : split) {
							i++;
							ServiceType serviceType = new ServiceType();
							String[] split2 = string1.split(";");
							for (String string : split2) {
								// Fields are matched by prefix, not by position, so the order in
								// which the columns arrive does not matter.
								if (string.startsWith(" col4=")) {
									serviceType.setPrice(string.substring(6));
								}
								if (string.startsWith(" col1=")) {
									serviceType.setId(string.substring(6));
								}
								if (string.startsWith(" col3=")) {
									serviceType.setDurationTime(string.substring(6));
								}
								if (string.startsWith(" col2=")) {
									serviceType.setName(string.substring(6));
								}

							}
							if(i!=1)
								list.add(serviceType);

						}}
					else{
						list=null;
					}
				}
				else{
					list=null;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			list=null;
		}
		return list;
	}
	//endregion

	//region insertService
	public static QuickServiceReturnClass insertService(QuickServiceClass quickServiceClass) {
		// Submits a quick-service order built from quickServiceClass and returns its confirmation
		// fields. The result is null on a fault, a null response or an exception, and an empty
		// QuickServiceReturnClass when the response has no properties.
		QuickServiceReturnClass quickClass = new QuickServiceReturnClass();
		Template.setReturnMsg(null);
		SoapObject request = new SoapObject(NAMESPACE5, METHOD_NAME15);

		request.addProperty("pMob", quickServiceClass.getMobile());
		request.addProperty("pChs", quickServiceClass.getChs());
		request.addProperty("pDte", quickServiceClass.getDate());
		request.addProperty("pTim", quickServiceClass.getTime());

		if (quickServiceClass.getCurrentLocation() != null) {

			// new BigDecimal(double) keeps the double's exact binary value, so 35.7 goes out as
			// 35.7000000000000028421709430404007434844970703125, not 35.7. The current location is
			// sent only when it is present.
			BigDecimal latCurrent = new BigDecimal(quickServiceClass.getCurrentLocation().latitude);
			PropertyInfo latC = new PropertyInfo();
			latC.setName("pLatIns");
			latC.setValue(latCurrent);
			latC.setType(MarshalBigDecimal.class);
			request.addProperty(latC);

			BigDecimal lonCurrent = new BigDecimal(quickServiceClass.getCurrentLocation().longitude);
			PropertyInfo lonC = new PropertyInfo();
			lonC.setName("pLonIns");
			lonC.setValue(lonCurrent);
			lonC.setType(MarshalBigDecimal.class);
			request.addProperty(lonC);
		}

		if (quickServiceClass.getSelectedLocation() != null) {

			BigDecimal lanDest = new BigDecimal(quickServiceClass.getSelectedLocation().latitude);
			PropertyInfo lanD = new PropertyInfo();
			lanD.setName("pLat");
			lanD.setValue(lanDest);
			lanD.setType(MarshalBigDecimal.class);
			request.addProperty(lanD);

			BigDecimal lonDest = new BigDecimal(quickServiceClass.getSelectedLocation().longitude);
			PropertyInfo lonD = new PropertyInfo();
			lonD.setName("pLon");
			lonD.setValue(lonDest);
			lonD.setType(MarshalBigDecimal.class);
			request.addProperty(lonD);
		}

		// The address is always sent with the fixed text "is@co" in front of it. A null address
		// produces "is@conull".
		request.addProperty("pAdd", "is@co" + quickServiceClass.getAddress());

		// This and the service-id conversions run before the try block. A non-numeric payment type
		// or service id, or a null service-type list, therefore throws to the caller.
		BigDecimal payType = new BigDecimal(quickServiceClass.getPaymentTypeId());
		PropertyInfo pay = new PropertyInfo();
		pay.setName("pPayTyp");
		pay.setValue(payType);
		pay.setType(MarshalBigDecimal.class);
		request.addProperty(pay);

		// The service always expects five selection slots; unused ones are sent empty
		for (int i = 0; i < 5; i++) {
			// Only the first five selected services are sent. With two selections, pSel1 and pSel2
			// carry ids and pSel3 to pSel5 are null, and a sixth selection is dropped.
			if (i < quickServiceClass.getServiceTypes().size()) {
				BigDecimal select = new BigDecimal(quickServiceClass.getServiceTypes().get(i).getId());
				PropertyInfo pSel = new PropertyInfo();
				pSel.setName("pSel" + (i + 1));
				pSel.setValue(select);
				pSel.setType(MarshalBigDecimal.class);
				request.addProperty(pSel);
			} else {
				PropertyInfo pSel = new PropertyInfo();
				pSel.setName("pSel" + (i + 1));
				pSel.setValue(null);
				pSel.setType(MarshalBigDecimal.class);
				request.addProperty(pSel);
			}
		}

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);

		envelope.setOutputSoapObject(request);

		MarshalBigDecimal md = new MarshalBigDecimal();
		md.register(envelope);

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		try {

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL6);
			androidHttpTransport.call(SOAP_ACTION15, envelope);

			if (envelope.bodyIn instanceof SoapFault) {
				SoapFault resFault = (SoapFault) envelope.bodyIn;
				String faultrs = resFault.getMessage();
				System.out.println(faultrs);
				String[] split = faultrs.split("@");
				if(split.length==3)
					Template.setReturnMsg(split[1]);
				quickClass=null;
			} else {
				// getResponse returns the first child of the body, so the col fields are read one
				// level below bodyIn, by name instead of by position.
				SoapObject result = (SoapObject) envelope.getResponse();
				if (result != null) {
					if (result.getPropertyCount() > 0) {
						// Each returned column is copied only when present, so fields missing from
						// the reply keep their default values in quickClass.
						Object code = result.getProperty("col1");
						if (code != null) {
							quickClass.setCode(code.toString());
						}
						Object durationeTime = result.getProperty("col2");
						if (durationeTime != null) {
							quickClass.setDurationTime(durationeTime.toString());
						}
						Object priceServices = result.getProperty("col3");
						if (priceServices != null) {
							quickClass.setPriceServices(priceServices.toString());
						}
						Object taxPercent = result.getProperty("col4");
						if (taxPercent != null) {
							quickClass.setTaxPercent(taxPercent.toString());
						}
						Object taxPrice = result.getProperty("col5");
						if (taxPrice != null) {
							quickClass.setTaxPrice(taxPrice.toString());
						}
						Object totalPrice = result.getProperty("col6");
						if (totalPrice != null) {
							quickClass.setTotalPrice(totalPrice.toString());
						}
						Object taskSerial = result.getProperty("col7");
						if (taskSerial != null) {
							quickClass.setSerial(taskSerial.toString());
						}
						Object driverName = result.getProperty("col8");
						if (driverName != null) {
							quickClass.setName(driverName.toString());
						}
						Object mobile = result.getProperty("col9");
						if (mobile != null) {
							quickClass.setMobile(mobile.toString());
						}
						// A successful parse leaves the shared message empty, so callers can tell
						// success from a fault by the message as well.
						Template.setReturnMsg(null);
					}
				}
				else{
					quickClass=null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			quickClass=null;
			Template.setReturnMsg(null);
		}
		return quickClass;

	}
	//endregion

	//region getMemberServiceHistory
	public static ArrayList<MemberServiceHistoryEntity> getMemberServiceHistory(String mobile) {
		// Lists the member's past service requests, one MemberServiceHistoryEntity per SoapObject
		// child with col1 to col6 mapped to its fields. It returns null on a fault, a null
		// response or an exception, and an empty list when no child is a record.
		ArrayList<MemberServiceHistoryEntity> list =new ArrayList<>();
		SoapObject request = new SoapObject(NAMESPACE5, METHOD_NAME16);
		request.addProperty("pMob", mobile);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);

		envelope.setOutputSoapObject(request);

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		try {

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL6);
			androidHttpTransport.call(SOAP_ACTION16, envelope);

			if (envelope.bodyIn instanceof SoapFault) {
				SoapFault fault = (SoapFault) envelope.bodyIn;
				System.out.println(fault.getMessage());
				list=null;

			} else {
				SoapObject result = (SoapObject) envelope.getResponse();
				if (result != null) {
					int count = result.getPropertyCount();
					if (count > 0) {
						for (int i = 0; i < count; i++) {
							Object property = result.getProperty(i);
							// Children that are not SoapObjects are skipped, so the list can be
							// shorter than the property count.
							if(property instanceof SoapObject) {
								SoapObject detailProperty = (SoapObject) property;

								MemberServiceHistoryEntity memEntity = new MemberServiceHistoryEntity();
								Object code = detailProperty.getProperty("col1");
								if(code!=null)
									memEntity.setCode(code.toString());

								Object date = detailProperty.getProperty("col2");
								if(date!=null)
									memEntity.setDate(date.toString());

								Object time = detailProperty.getProperty("col3");
								if(time!=null)
									memEntity.setTime(time.toString());

								Object statusCode = detailProperty.getProperty("col4");
								if(statusCode!=null)
									memEntity.setStatusCode(statusCode.toString());

								Object status = detailProperty.getProperty("col5");
								if(status!=null)
									memEntity.setStatus(status.toString());

								Object km = detailProperty.getProperty("col6");
								if(km!=null)
									memEntity.setKm(km.toString());

								list.add(memEntity);
							}
						}
						// Returning here or falling through gives the same list. An empty list
						// also reaches the final return unchanged.
						if(list.size()>0)
							return list;
					}
				}
				else{
					list=null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			list=null;
		}
		return list;
	}
	//endregion

	//region cancelServiceByCustomer
	public static boolean CancelServiceByCustomer(String serial) {
		// Cancels a service request by serial. It returns true whenever no fault or exception
		// occurs, without reading the body, and false otherwise, with the fault's message in
		// Template when that message splits cleanly.
		Template.setReturnMsg(null);
		boolean boolReturn = true;
		SoapObject request = new SoapObject(NAMESPACE5, METHOD_NAME17);
		BigDecimal serialCode = new BigDecimal(serial);
		PropertyInfo srq = new PropertyInfo();
		srq.setName("pSrq");
		srq.setValue(serialCode);
		srq.setType(MarshalBigDecimal.class);
		request.addProperty(srq);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);

		envelope.setOutputSoapObject(request);


		MarshalBigDecimal md = new MarshalBigDecimal();
		md.register(envelope);

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

		StrictMode.setThreadPolicy(policy);

		try {

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL6);
			androidHttpTransport.call(SOAP_ACTION17, envelope);

			if (envelope.bodyIn instanceof SoapFault) {
				SoapFault fault = (SoapFault) envelope.bodyIn;
				String faultrs = fault.getMessage();
				System.out.println(faultrs);
				String[] split = faultrs.split("@");
				if(split.length==3)
					Template.setReturnMsg(split[1]);
				boolReturn = false;

			} else {
				// Success clears the shared message, so a stale text from an earlier call cannot
				// be mistaken for this one's.
				Template.setReturnMsg(null);
				boolReturn = true;
			}

		} catch (IOException e) {
			// Transport errors give false with no message and no stack trace. Other exceptions are
			// also printed.
			boolReturn = false;
			Template.setReturnMsg(null);
		} catch (Exception e) {
			e.printStackTrace();
			boolReturn = false;
			Template.setReturnMsg(null);
		}
		return boolReturn;
	}
	//endregion

	//region getQuickServiceDetail
	public static ArrayList<ServiceType> getQuickServiceDetail(String serial) {
		// Returns the services attached to a request serial, mapping col1 to col4 of each
		// SoapObject child to id, name, duration and price. It returns null when the response has
		// no properties, as well as on a fault, a null response or an exception.
		ArrayList<ServiceType> serviceTypesList = new ArrayList<>();
		SoapObject request = new SoapObject(NAMESPACE5, METHOD_NAME18);
		BigDecimal serialCode = new BigDecimal(serial);
		PropertyInfo srq = new PropertyInfo();
		srq.setName("pSrq");
		srq.setValue(serialCode);
		srq.setType(MarshalBigDecimal.class);
		request.addProperty(srq);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);

		envelope.setOutputSoapObject(request);


		MarshalBigDecimal md = new MarshalBigDecimal();
		md.register(envelope);

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		try {

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL6);
			androidHttpTransport.call(SOAP_ACTION18, envelope);

			if (envelope.bodyIn instanceof SoapFault) {
				SoapFault fault = (SoapFault) envelope.bodyIn;
				System.out.println(fault.getMessage());
				serviceTypesList=null;
			} else {
				SoapObject result = (SoapObject) envelope.getResponse();
				if (result != null) {
					int count = result.getPropertyCount();
					if (count > 0) {
						for (int i = 0; i < count; i++) {
							Object property = result.getProperty(i);
							if(property instanceof SoapObject) {
								SoapObject detailProperty = (SoapObject) property;

								ServiceType serviceType = new ServiceType();

								Object code = detailProperty.getProperty("col1");
								Object detail = detailProperty.getProperty("col2");
								Object durationTime = detailProperty.getProperty("col3");
								Object amount = detailProperty.getProperty("col4");

								if(code!=null)
									serviceType.setId(code.toString());

								if(detail!=null)
									serviceType.setName(detail.toString());

								if(durationTime!=null)
									serviceType.setDurationTime(durationTime.toString());

								if(amount!=null)
									serviceType.setPrice(amount.toString());

								serviceTypesList.add(serviceType);

							}
						}
					}
					else{
						// An empty response gives null here, whereas getMemberServiceHistory gives
						// an empty list for the same case.
						serviceTypesList=null;
					}
				}
				else{
					serviceTypesList=null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			serviceTypesList=null;
		}
		return serviceTypesList;
	}
	//endregion

	//region getQuickServiceInfo
	public static MemberServiceHistoryEntity getQuickServiceInfo(String serial, MemberServiceHistoryEntity memberEntity, boolean payCheck) {
		// Fills in the caller's memberEntity from the service's col1 to col20 and returns it. On a
		// fault, an empty reply or an exception, payCheck decides the result: true returns the
		// caller's entity untouched, and false returns null.
		Template.setReturnMsg(null);
		// memEntity is the same object as memberEntity, so every setter below changes the caller's
		// object in place. Nothing is copied.
		MemberServiceHistoryEntity memEntity=memberEntity;
		SoapObject request = new SoapObject(NAMESPACE5, METHOD_NAME20);
		BigDecimal serialCode = new BigDecimal(serial);
		PropertyInfo srq = new PropertyInfo();
		srq.setName("pSrq");
		srq.setValue(serialCode);
		srq.setType(MarshalBigDecimal.class);
		request.addProperty(srq);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);

		envelope.setOutputSoapObject(request);


		MarshalBigDecimal md = new MarshalBigDecimal();
		md.register(envelope);

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

		StrictMode.setThreadPolicy(policy);

		try {

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL6);
			androidHttpTransport.call(SOAP_ACTION20, envelope);

			if (envelope.bodyIn instanceof SoapFault) {
				SoapFault fault = (SoapFault) envelope.bodyIn;
				String faultrs = fault.getMessage();
				System.out.println(faultrs);
				String[] split = faultrs.split("@");
				if (split.length == 3)
					Template.setReturnMsg(split[1]);
				// When payCheck is true the caller keeps showing the data it already has even
				// though the refresh failed.
				if(payCheck)
					memEntity=memberEntity;
				else
					memEntity=null;
			} else {
				SoapObject detailProperty = (SoapObject) envelope.getResponse();
				if (detailProperty != null) {
					if (detailProperty.getPropertyCount() > 0) {

						Object lat = detailProperty.getProperty("col1");
						Object lon = detailProperty.getProperty("col2");
						// A location is set only when both coordinates are present and parse as
						// doubles. A bad value is printed and skipped, and the remaining fields
						// are still filled in.
						if(lat!=null && lon!=null){
							try{
								LatLng location=new LatLng(Double.parseDouble(lat.toString()),Double.parseDouble(lon.toString()));
								memEntity.setSelectedLocation(location);
							}
							catch (NumberFormatException ex){
								ex.printStackTrace();
							}
						}

						Object chs = detailProperty.getProperty("col3");
						if (chs != null) {
							memEntity.setChs(chs.toString());
						}

						Object sumTimeService = detailProperty.getProperty("col4");
						if (sumTimeService != null) {
							memEntity.setSumTimeService(sumTimeService.toString());
						}

						Object transportationFee = detailProperty.getProperty("col5");
						if (transportationFee != null) {
							memEntity.setTransportationFee(transportationFee.toString());
						}

						Object servicesFee = detailProperty.getProperty("col6");
						if (servicesFee != null) {
							memEntity.setServicesFee(servicesFee.toString());
						}

						Object carName = detailProperty.getProperty("col7");
						if (carName != null) {
							memEntity.setCarName(carName.toString());
						}

						Object taxFee = detailProperty.getProperty("col8");
						if (taxFee != null) {
							memEntity.setTaxFee(taxFee.toString());
						}

						Object disount = detailProperty.getProperty("col9");
						if (disount != null) {
							memEntity.setDisount(disount.toString());
						}

						Object amount = detailProperty.getProperty("col10");
						if (amount != null) {
							memEntity.setAmount(amount.toString());
						}

						Object payType  = detailProperty.getProperty("col11");
						if (payType  != null) {
							memEntity.setPayType(payType.toString());
						}

						Object payTime = detailProperty.getProperty("col12");
						if (payTime != null) {
							memEntity.setPayTime(payTime.toString());
						}

						Object payCode = detailProperty.getProperty("col13");
						if (payCode != null) {
							memEntity.setPayCode(payCode.toString());
						}

						Object confirmTime = detailProperty.getProperty("col14");
						if (confirmTime != null) {
							memEntity.setConfirmTime(confirmTime.toString());
						}

						Object startTime = detailProperty.getProperty("col15");
						if (startTime != null) {
							memEntity.setStartTime(startTime.toString());
						}

						Object endTime = detailProperty.getProperty("col16");
						if (endTime != null) {
							memEntity.setEndTime(endTime.toString());
						}

						Object isPayed = detailProperty.getProperty("col17");
						if (isPayed != null) {
							memEntity.setIsPayed(isPayed.toString());
						}

						Object driverName = detailProperty.getProperty("col18");
						if (driverName != null) {
							memEntity.setDriverName(driverName.toString());
						}

						Object driverCode = detailProperty.getProperty("col19");
						if (driverCode != null) {
							memEntity.setDriverCode(driverCode.toString());
						}

						Object motorPlaque = detailProperty.getProperty("col20");
						if (motorPlaque != null) {
							memEntity.setMotorPlaque(motorPlaque.toString());
						}
					}
					else{
						if(payCheck)
							memEntity=memberEntity;
						else
							memEntity=null;
					}
				}
				else{
					if(payCheck)
						memEntity=memberEntity;
					else
						memEntity=null;
				}
			}
			// Returning inside the try block lets the catch below pick the failure result on its
			// own, based on payCheck.
			return memEntity;
		} catch (Exception e) {
			e.printStackTrace();
			Template.setReturnMsg(null);
			// The message is cleared on exceptions, so only a service fault leaves a message for
			// the caller.
			if(payCheck)
				return memberEntity;
			else
				return null;
		}
	}
	//endregion

	//region getServiceDetailPhoto
	public static byte[] getServiceDetailPhoto(String serial) {
		// Downloads a request's photo as Base64 text in the first reply property and returns the
		// decoded bytes. It returns null on a fault, a missing body or an exception.
		SoapObject request = new SoapObject(NAMESPACE5, METHOD_NAME21);
		BigDecimal serialCode = new BigDecimal(serial);
		PropertyInfo srq = new PropertyInfo();
		srq.setName("pSrq");
		srq.setValue(serialCode);
		srq.setType(MarshalBigDecimal.class);
		request.addProperty(srq);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);

		envelope.setOutputSoapObject(request);


		MarshalBigDecimal md = new MarshalBigDecimal();
		md.register(envelope);

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		byte[] byteReturn = null;

		try {

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL6);
			androidHttpTransport.call(SOAP_ACTION21, envelope);

			if (envelope.bodyIn instanceof SoapFault) {
				SoapFault fault = (SoapFault) envelope.bodyIn;
				System.out.println(fault.getMessage());
			} else {
				SoapObject detailProperty = (SoapObject) envelope.bodyIn;
				if (detailProperty != null) {
					String picReturn = detailProperty.getPropertyAsString(0);
					if (picReturn != null) {
						// Base64.DEFAULT accepts line breaks in the text. Invalid Base64 throws
						// IllegalArgumentException, which the catch turns into null.
						byte[] data = Base64.decode(picReturn, Base64.DEFAULT);
						byteReturn = data;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return byteReturn;
	}
	//endregion

	//region getMemberVehicles
	public static ArrayList<CarType> getMemberVehicles(String mobile) {
		// Lists the member's vehicles, with col1 and col2 of each SoapObject child giving chassis
		// and name. A fault leaves the list empty rather than null, while a null response or an
		// exception returns null.
		ArrayList<CarType> list =new ArrayList<>();
		SoapObject request = new SoapObject(NAMESPACE5, METHOD_NAME22);
		request.addProperty("pMob", mobile);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);

		envelope.setOutputSoapObject(request);


		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

		StrictMode.setThreadPolicy(policy);

		try {

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL6);
			androidHttpTransport.call(SOAP_ACTION22, envelope);

			if (envelope.bodyIn instanceof SoapFault) {
				SoapFault fault = (SoapFault) envelope.bodyIn;
				// No reset to null happens here, so callers cannot tell a fault from a member with
				// no vehicles.
				System.out.println(fault.getMessage());

			} else {
				SoapObject result = (SoapObject) envelope.getResponse();
				if (result != null) {
					int count = result.getPropertyCount();
					if (count > 0) {
						for (int i = 0; i < count; i++) {
							Object property = result.getProperty(i);
							if(property instanceof SoapObject) {
								SoapObject detailProperty = (SoapObject) property;

								CarType carType=new CarType();
								Object chs = detailProperty.getProperty("col1");
								if(chs!=null)
									carType.setChs(chs.toString());

								Object name = detailProperty.getProperty("col2");
								if(name!=null)
									carType.setName(name.toString());

								list.add(carType);
							}
						}
					}
				}
				else{
					list=null;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			list=null;
		}
		return list;
	}
	//endregion

	//region confirmServiceByCustomer
	public static String confirmServiceByCustomer(String serial) {
		// Confirms a request by serial and returns the reply's first property as text. It returns
		// null with the Template message on a fault, and null on an exception. The serial is
		// converted before the try block, so a non-numeric value throws to the caller.
		Template.setReturnMsg(null);
		String myReturn=null;
		SoapObject request = new SoapObject(NAMESPACE5, METHOD_NAME23);
		BigDecimal serialCode = new BigDecimal(serial);
		PropertyInfo srq = new PropertyInfo();
		srq.setName("pSrq");
		srq.setValue(serialCode);
		srq.setType(MarshalBigDecimal.class);
		request.addProperty(srq);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);

		envelope.setOutputSoapObject(request);


		MarshalBigDecimal md = new MarshalBigDecimal();
		md.register(envelope);

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

		StrictMode.setThreadPolicy(policy);
		try {

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL6);
			androidHttpTransport.call(SOAP_ACTION23, envelope);

			if (envelope.bodyIn instanceof SoapFault) {
				SoapFault fault = (SoapFault) envelope.bodyIn;
				String faultrs = fault.getMessage();
				System.out.println(faultrs);
				String[] split = faultrs.split("@");
				if (split.length == 3)
					Template.setReturnMsg(split[1]);
				myReturn=null;

			} else {
				SoapObject detailProperty = (SoapObject) envelope.bodyIn;
				if (detailProperty != null ) {
					myReturn = detailProperty.getPropertyAsString(0);
					if(myReturn==null)
						myReturn=null;
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			Template.setReturnMsg(null);
			myReturn=null;
		}

		return myReturn;
	}
	//endregion

	//region getBillReportUrl
	public static String getBillReportUrl(String agentCode, String pazireshCode, String vin) {

		// Asks for a bill report link for one agent, reception code and vehicle, and returns the
		// reply's first property. It returns null on a fault, a missing body or an exception.
		SoapObject request = new SoapObject(NAMESPACE5, METHOD_NAME24);

		// A non-numeric or null agentCode is printed and replaced by 0, so "345" is sent as 345
		// while "34a" is sent as 0. The request is still made.
		BigDecimal agent = new BigDecimal(0);
		try {
			agent = new BigDecimal(agentCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		PropertyInfo ag = new PropertyInfo();
		ag.setName("pScus");
		ag.setValue(agent);
		ag.setType(MarshalBigDecimal.class);
		request.addProperty(ag);

		request.addProperty("pCardNo", pazireshCode);

		request.addProperty("pChs", vin);



		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);

		envelope.setOutputSoapObject(request);

		MarshalBigDecimal md = new MarshalBigDecimal();
		md.register(envelope);

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		String urlReturn = null;

		try {

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL6);
			androidHttpTransport.call(SOAP_ACTION24, envelope);

			if (envelope.bodyIn instanceof SoapFault) {
				SoapFault fault = (SoapFault) envelope.bodyIn;
				System.out.println(fault.getMessage());

			} else {
				SoapObject detailProperty = (SoapObject) envelope.bodyIn;
				if (detailProperty != null) {
					String myReturn = detailProperty.getPropertyAsString(0);
					urlReturn = myReturn;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return urlReturn;
	}
	//endregion

	//region getBillReportUrlList
	public static ArrayList<BillEntity> getBillReportUrlList(String agentCode, String vin) {
		// Lists bills for an agent and vehicle, with col1 and col2 of each SoapObject child as
		// date and code. It uses the same zero fallback for a bad agentCode as getBillReportUrl.
		// It returns null on a fault, a null response or an exception.
		Template.setReturnMsg(null);
		ArrayList<BillEntity> list = new ArrayList<>();

		SoapObject request = new SoapObject(NAMESPACE5, METHOD_NAME26);

		BigDecimal agent = new BigDecimal(0);
		try {
			agent = new BigDecimal(agentCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		PropertyInfo ag = new PropertyInfo();
		ag.setName("pScus");
		ag.setValue(agent);
		ag.setType(MarshalBigDecimal.class);
		request.addProperty(ag);
		request.addProperty("pChs", vin);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);

		envelope.setOutputSoapObject(request);

		MarshalBigDecimal md = new MarshalBigDecimal();
		md.register(envelope);

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		try {

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL6);
			androidHttpTransport.call(SOAP_ACTION26, envelope);

			if (envelope.bodyIn instanceof SoapFault) {
				SoapFault fault = (SoapFault) envelope.bodyIn;
				String faultrs = fault.getMessage();
				System.out.println(faultrs);
				String[] split = faultrs.split("@");
				if(split.length==3)
					Template.setReturnMsg(split[1]);
				list=null;

			} else {
				SoapObject result = (SoapObject) envelope.getResponse();
				if (result != null) {
					int count = result.getPropertyCount();
					if (count > 0) {
						for (int i = 0; i < count; i++) {
							Object property = result.getProperty(i);
							if (property instanceof SoapObject) {
								SoapObject detailProperty = (SoapObject) property;

								BillEntity billEntity = new BillEntity();
								Object date = detailProperty.getProperty("col1");
								if (date != null )
									billEntity.setDate(date.toString());

								Object code = detailProperty.getProperty("col2");
								if (code != null )
									billEntity.setCode(code.toString());

								// The id is the child's position in the response, and non-record
								// children also advance it. For children [record, primitive,
								// record] the two bills get ids 0 and 2.
								billEntity.setId(i);

								list.add(billEntity);

							}
						}
					}
				}
				else{
					list=null;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			list=null;
		}

		return list;
	}
	//endregion

	//region saveToken
	public static boolean SaveToken(String token,String imei,Context context) {
		// Registers a push token with the device's imei, together with the vehicle and mobile read
		// from the local databases. It returns false on a fault or an exception, and true
		// otherwise. The database reads happen before the try block, so their errors reach the
		// caller.
		Template.setReturnMsg(null);

		boolean boolReturn = true;
		SoapObject request = new SoapObject(NAMESPACE5, METHOD_NAME25);

		String vin="";
		DBAdapter mydb = new DBAdapter(context);
		// Every stored row is split on '@' and its third field kept, so the last row wins. For
		// "a@b@V1@c" the value is V1. A row with fewer than three fields throws
		// ArrayIndexOutOfBoundsException.
		if (mydb.numberOfRows() > 0) {
			List<String> arraydata = mydb.getAllCotacts();
			for (String rs : arraydata) {
				String[] split = rs.split("@");
				vin=split[2];
			}
		}
		mydb.close();

		String mobile="";
		// The mobile comes from the row looked up with key "1", and only when at least one mobile
		// row exists. Otherwise an empty string is sent.
		ISACODBAdapter isacodb = new ISACODBAdapter(context);
		if (isacodb.numberOfMobileRows() > 0) {
			mobile = isacodb.getMobile("1");
		}
		isacodb.close();
		request.addProperty("pImei", imei);
		request.addProperty("pToken", token);
		request.addProperty("pVin", vin);
		request.addProperty("pMob", mobile);
		// pOs is always sent as the number 1 through the BigDecimal marshal.
		BigDecimal osCode = new BigDecimal("1");
		PropertyInfo os = new PropertyInfo();
		os.setName("pOs");
		os.setValue(osCode);
		os.setType(MarshalBigDecimal.class);
		request.addProperty(os);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);

		envelope.setOutputSoapObject(request);

		MarshalBigDecimal md = new MarshalBigDecimal();
		md.register(envelope);



		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();

		StrictMode.setThreadPolicy(policy);

		try {

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL6);
			androidHttpTransport.call(SOAP_ACTION25, envelope);

			if (envelope.bodyIn instanceof SoapFault) {
				SoapFault fault = (SoapFault) envelope.bodyIn;
				String faultrs = fault.getMessage();
				System.out.println(faultrs);
				String[] split = faultrs.split("@");
				if(split.length==3)
					Template.setReturnMsg(split[1]);
				boolReturn = false;

			} else {
				Template.setReturnMsg(null);
				boolReturn = true;


			}

		} catch (IOException e) {
			// A transport error returns false with no message and no trace, the same as in
			// CancelServiceByCustomer.
			boolReturn = false;
			Template.setReturnMsg(null);
		}

		catch (Exception e) {
			e.printStackTrace();
			boolReturn = false;
			Template.setReturnMsg(null);
		}

		return boolReturn;
	}
	//endregion

	//region doValidateChs
	public static String doValidateChs(String chs) {
		// Validates a chassis input and returns the reply's first property as text. It returns
		// null on a fault, a missing body or an exception. The fault text is not printed here, but
		// a clean three-part message still goes to Template.
		Template.setReturnMsg(null);
		String myReturn;
		SoapObject request = new SoapObject(NAMESPACE5, METHOD_NAME27);
		request.addProperty("pInput", chs);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);

		envelope.setOutputSoapObject(request);

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		try {

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL6);
			androidHttpTransport.call(SOAP_ACTION27, envelope);

			if (envelope.bodyIn instanceof SoapFault) {
				SoapFault fault = (SoapFault) envelope.bodyIn;
				String faultrs = fault.getMessage();
				String[] split = faultrs.split("@");
				if (split.length == 3)
					Template.setReturnMsg(split[1]);
				myReturn=null;

			} else {
				SoapObject detailProperty = (SoapObject) envelope.bodyIn;
				if (detailProperty != null) {
					String myReturn2 = detailProperty.getPropertyAsString(0);
					if (myReturn2 != null) {
						myReturn = myReturn2;
					} else{
						myReturn = null;
					}
				}
				else{
					myReturn = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			myReturn=null;
		}

		return myReturn;
	}
	//endregion

	//region doValidateChs2
	public static VehicleEntity doValidateChs2(String chs) {
		// Looks up a vehicle from a chassis input. Each reply property is read as a pipe-separated
		// record and turned into a VehicleEntity. It returns null on a fault, a missing body, a
		// malformed record or an exception.
		Template.setReturnMsg(null);
		VehicleEntity vehicle = null;
		SoapObject request = new SoapObject(NAMESPACE5, METHOD_NAME28);
		request.addProperty("pInput", chs);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);

		envelope.setOutputSoapObject(request);

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		try {

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL6);
			androidHttpTransport.call(SOAP_ACTION28, envelope);

			if (envelope.bodyIn instanceof SoapFault) {
				SoapFault fault = (SoapFault) envelope.bodyIn;
				String faultrs = fault.getMessage();
				System.out.println(faultrs);
				String[] split = faultrs.split("@");
				if (split.length == 3)
					Template.setReturnMsg(split[1]);
				vehicle = null;

			} else {
				SoapObject result = (SoapObject) envelope.bodyIn;
				if (result != null) {
					int count = result.getPropertyCount();
					if (count > 0) {
						// vehicle is overwritten on each pass, so with several properties the last
						// one decides the result. A null last property gives null even if earlier
						// ones parsed.
						for (int i = 0; i < count; i++) {
							String myReturn = result.getPropertyAsString(i);
							if (myReturn != null) {
								VehicleEntity vehicleEntity = new VehicleEntity();
								// chs is set as the default, but the first token always replaces
								// it, because nextToken never returns null.
								vehicleEntity.setIn(chs);
								myReturn.split("|");
								// Response fields are pipe-separated: in|motor|name|vin
								StringTokenizer st = new StringTokenizer(myReturn, "|");
								// StringTokenizer skips empty fields, so "A||B|C|D" yields A, B, C
								// and D and every value after the gap shifts one place. Fewer than
								// four tokens throws NoSuchElementException, which the outer catch
								// turns into null.
								String in = st.nextToken();
								if(in!=null)
									vehicleEntity.setIn(in);
								String motor = st.nextToken();
								if (motor != null)
									vehicleEntity.setMotor(motor);
								String name = st.nextToken();
								if (name != null)
									vehicleEntity.setName(name);
								String vin18Digit = st.nextToken();
								if (vin18Digit != null)
									vehicleEntity.setVin(vin18Digit);
								vehicle = vehicleEntity;
							} else {
								vehicle = null;
							}
						}
					}
				} else {
					vehicle = null;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			vehicle = null;
		}

		return vehicle;
	}
	//endregion





	private static String getDeviceName() {
		// The label is model alone when it already starts with the manufacturer, so the maker's
		// name is not repeated. With maker "abc", model "abc 7" gives "Abc 7" and model "Z9" gives
		// "Abc Z9". The prefix test is case-sensitive.
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// startsWith is case-sensitive, so maker "abc" with model "ABC 7" takes the else branch
		// and yields "Abc ABC 7".
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Upper-cases only the first character and leaves the rest as given. It returns "" for null or
	 * empty input, and returns the input unchanged when it already starts with an upper-case
	 * letter.
	 */
	private static String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	/**
	 * Writes obj with standard Java serialization and returns the bytes collected in memory. The
	 * object graph must be Serializable, or NotSerializableException is thrown to the caller.
	 */
	public static byte[] serialize(Object obj) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ObjectOutputStream os = new ObjectOutputStream(out);
		os.writeObject(obj);
		return out.toByteArray();
	}

}
