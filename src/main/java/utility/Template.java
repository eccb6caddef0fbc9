package utility;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import aftersales.AppointmentClass;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import quickservice.MemberServiceHistoryEntity;
import quickservice.QuickServiceClass;
import quickservice.QuickServiceReturnClass;

import webservice.WebService;

/**
 * Static holder of the older screens: the token alarm, the last server message, data handed from
 * one screen to the next (it does not outlive the process), the agent and dealer lists loaded once,
 * and small text checks.
 */
public class Template {

	public static AlarmManager alarmMgr;
	public static PendingIntent alarmIntent;

	private static String returnMsg;
	private static List<AgentFree> freeagent;
	private static AppointmentClass appclass;
	private static List<BillEntity> billReportUrlList;
	private static String specialUrl;
	private static String specialUrlName;
	private static QuickServiceClass quickServiceClass;
	private static QuickServiceReturnClass quickServiceReturnClass;
	private static MemberServiceHistoryEntity memberServiceHistoryEntity;
	private static List<AgentEntity> agentList;
	private static List<AgentEntity> shopList;
	private static boolean agentCheck;
	private static boolean shopCheck;
	private static boolean agentLoading;
	private static boolean shopLoading;

	/** The application: the older screens hand no context to the static helpers. */
	public static Context getContext() {
		try {
			return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The app's settings (those of the package name, where server_address is kept). */
	public static SharedPreferences getSettings() {
		Context context = getContext();
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	/** The URL named in the code with its scheme and host taken from the server_address setting (else as named). */
	public static String serverUrl(String url) {
		return getSettings().getString("server_address", url.replaceFirst("^(\\w+://[^/]+).*", "$1"))
				+ url.replaceFirst("^\\w+://[^/]+", "");
	}

	/** The message part of the last server fault, or null. */
	public static String getReturnMsg() {
		return returnMsg;
	}

	public static void setReturnMsg(String returnMsg) {
		Template.returnMsg = returnMsg;
	}

	/** The device's IMEI; where Android refuses it, the device's Android id. */
	@SuppressWarnings("deprecation")
	public static String getIMEI() {
		Context context = getContext();
		String imei = null;
		try {
			TelephonyManager t = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = Build.VERSION.SDK_INT >= 26 ? t.getImei() : t.getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return imei != null ? imei : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** The VIN in capitals with latin digits when it has 17 (or, for older cards, 8) letters and digits; else null. */
	public static String validateVin(String vin) {
		String v = persianNumberToEnglishNumber(vin.trim()).toUpperCase(Locale.ENGLISH);
		return v.matches("[A-Z0-9]{17}|[A-Z0-9]{8}") ? v : null;
	}

	/** True when the text is digits only (latin, Persian or Arabic). */
	public static boolean isNumeric(String text) {
		if (text == null || text.isEmpty()) return false;
		for (int i = 0; i < text.length(); i++) {
			if (!Character.isDigit(text.charAt(i))) return false;
		}
		return true;
	}

	/** The text with Persian and Arabic digits turned into latin ones. */
	public static String persianNumberToEnglishNumber(String text) {
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c >= '\u06f0' && c <= '\u06f9') c = (char) ('0' + c - '\u06f0');
			else if (c >= '\u0660' && c <= '\u0669') c = (char) ('0' + c - '\u0660');
			out.append(c);
		}
		return out.toString();
	}

	public static List<AgentFree> getFreeagent() {
		return freeagent;
	}

	public static void setFreeagent(List<AgentFree> freeagent) {
		Template.freeagent = freeagent;
	}

	public static AppointmentClass getAppclass() {
		return appclass;
	}

	public static void setAppclass(AppointmentClass appclass) {
		Template.appclass = appclass;
	}

	public static List<BillEntity> getBillReportUrlList() {
		return billReportUrlList;
	}

	public static void setBillReportUrlList(ArrayList<BillEntity> billReportUrlList) {
		Template.billReportUrlList = billReportUrlList;
	}

	public static String getSpecialUrl() {
		return specialUrl;
	}

	public static void setSpecialUrl(String specialUrl) {
		Template.specialUrl = specialUrl;
	}

	public static String getSpecialUrlName() {
		return specialUrlName;
	}

	public static void setSpecialUrlName(String specialUrlName) {
		Template.specialUrlName = specialUrlName;
	}

	public static QuickServiceClass getQuickServiceClass() {
		return quickServiceClass;
	}

	public static void setQuickServiceClass(QuickServiceClass quickServiceClass) {
		Template.quickServiceClass = quickServiceClass;
	}

	public static QuickServiceReturnClass getQuickServiceReturnClass() {
		return quickServiceReturnClass;
	}

	public static void setQuickServiceReturnClass(QuickServiceReturnClass quickServiceReturnClass) {
		Template.quickServiceReturnClass = quickServiceReturnClass;
	}

	public static MemberServiceHistoryEntity getMemberServiceHistoryEntity() {
		return memberServiceHistoryEntity;
	}

	public static void setMemberServiceHistoryEntity(MemberServiceHistoryEntity memberServiceHistoryEntity) {
		Template.memberServiceHistoryEntity = memberServiceHistoryEntity;
	}

	/**
	 * The agents (fncGetScuss). The first call starts loading them in the background and returns
	 * null; isAgentCheck() turns true when the load is over. A failed (empty) load is tried again on the
	 * next call.
	 */
	public static synchronized List<AgentEntity> getAgentList(Context context) {
		if ((agentList == null || agentList.isEmpty()) && !agentLoading) {
			agentLoading = true;
			agentCheck = false;
			new Thread(new Runnable() {
				public void run() {
					List<AgentEntity> list = WebService.GetAgentList();
					synchronized (Template.class) {
						agentList = list;
						agentLoading = false;
						agentCheck = true;
					}
				}
			}).start();
		}
		return agentList;
	}

	public static synchronized boolean isAgentCheck() {
		return agentCheck;
	}

	/** The dealers (fncGetShop), loaded like getAgentList. */
	public static synchronized List<AgentEntity> getShopList(Context context) {
		if ((shopList == null || shopList.isEmpty()) && !shopLoading) {
			shopLoading = true;
			shopCheck = false;
			new Thread(new Runnable() {
				public void run() {
					List<AgentEntity> list = WebService.GetShopList();
					synchronized (Template.class) {
						shopList = list;
						shopLoading = false;
						shopCheck = true;
					}
				}
			}).start();
		}
		return shopList;
	}

	public static synchronized boolean isShopCheck() {
		return shopCheck;
	}
}
