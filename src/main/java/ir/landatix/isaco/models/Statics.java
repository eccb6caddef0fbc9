/*
 * Keeps the app's shared settings and constants in one static class: short string keys for request
 * payloads and stored settings, numeric protocol codes, and getters and setters over one
 * SharedPreferences file named after the package. init must run first, because it fills the static
 * preferences and editor fields that the preference getters and setters use; before that they are
 * null. Each preference setter commits right away, so the value is on disk when the setter
 * returns. Other state, such as transaction text, the foreground flag and the last connection
 * status, lives only in static fields and is lost with the process. Helpers also build device and
 * location strings and keep dash-delimited lists of saved entries.
 */
package ir.landatix.isaco.models;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mapbox.mapboxsdk.geometry.LatLng;

import shared.app.core.utils.UiUtils;

import ir.landatix.isaco.R;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

import org.json.JSONObject;

/**
 * All members are static, so callers use them through the class name and share one copy of the
 * state.
 */
public class Statics {
    public static final String TOPIC_GLOBAL = "global";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String PUSH_NOTIFICATION = "pushNotification";
    public static final int NOTIFICATION_ID = 100;
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;
    public static final String SHARED_PREF = "firebase";

    /**
     * Of these condition codes, only INTERNET_POS_CONDITION is tested here, by isInternetPayment.
     */
    public static final int MPOS_POS_CONDITION = 14;
    public static final int MOBILE_POS_CONDITION = 5;
    public static final int INTERNET_POS_CONDITION = 59;

    public static final int DISTRIBUTION_TYPE_DIRECT_DOWNLOAD = 30;
    public static final int DISTRIBUTION_TYPE_GOOGLE_PLAY = 31;
    public static final int DISTRIBUTION_TYPE_COFE_BAZAAR = 32;
    public static final int DISTRIBUTION_TYPE_MYKET = 33;
    public static final int DISTRIBUTION_TYPE_MOBIBOOK = 34;
    public static final int DISTRIBUTION_TYPE_KANDOO = 35;
    public static final int DISTRIBUTION_TYPE_IRAN_APPS = 36;

    /**
     * The short string values are what get written to payloads and preferences, so changing a
     * value stops it from matching data already written under the old string.
     */
    public static final String REFERENCE_NUMBER = "ref_no";
    public static final String MERCHANT_ID = "mid";
    public static final String CLIENT_LOCAL_DATE = "cldt";
    public static final String DESCRIPTION = "desc";
    public static final String FULL_TERM_AMOUNT = "full_amnt";
    public static final String MID_TERM_AMOUNT = "mid_amnt";
    public static final String INTRO_NUMBER = "intro_number";
    public static final String MERCHANT_NAME = "m_name";
    public static final String OPERATOR_CODE = "op_code";
    public static final String POS_CONDITION = "condition";
    public static final String CARD_INFO = "crdinfo";
    public static final String TEXT = "tx";
    public static final String CELL_NUMBER = "cell_no";
    public static final String GCM_REGISTER_ID = "gcm_reg_id";
    public static final String REGISTER_CODE = "reg_code";
    public static final String SIMCARD_NUMBER = "sim_no";
    public static final String PROCESS_CODE = "pr_code";
    public static final String CVV2 = "cv";
    public static final String PIN2 = "blck";
    public static final String CARD_NUMBER = "pan";
    public static final String EXPIRATION_DATE = "exp_date";
    public static final String CALL_ID = "cd";
    public static final String CALL_TYPE = "ct";
    public static final String HAS_CUSTOM_AMOvateUNT = "hs_cstm_amnt";
    public static final String SERVER_ADDRESS = "sa";
    public static final String ISACO_SERVER_ADDRESS = "server_address";
    public static final String SERVER_LOCAL_DATE = "sldt";
    public static final String PAYMENT_REFERENCE_NUMBER = "s_ref_no";
    public static final String PAYMENT_TRACE_NUMBER = "s_trace";
    public static final String RESPONSE_CODE = "resp";
    public static final String MERCHANT_LIST = "mrchnt_list";
    public static final String SCORE_PAYMENT_REQUIRED_PR_CODES = "score_payment_required_op_codes";
    public static final String PAY_ID = "pay_id";
    public static final String PAY_DATA = "pay_data";
    public static final String SERVICE_CODE = "serv_id";
    public static final String BANNER_TITLE = "ban_title";
    public static final String BANNER_SUBTITLE = "ban_sub";
    public static final String BANNER_BODY = "ban_body";
    public static final String BANNER_ICON = "ban_icon";
    public static final String PACKAGE_NAME = "pack_name";
    public static final String APPLICATION_VERSION_PUSH = "vr";
    public static final String MASKED_PAN = "masked_pan";
    public static final String WALLET_ID = "wid";
    public static final String TRACE_NO = "trace_no";
    public static final String EXTRA_DATA = "ex_data";
    public static final String DEVICE_MODEL = "dev_mod";
    public static final String OS_CODE = "os_code";
    public static final String SECURE_CHANNEL = "encryption enabled";
    public static final String AES_KEY = "symmetric key";
    public static final String LANGUAGE = "app_lang";
    public static final String EMAIL_ADDRESS = "email";
    public static final String DEVICE_IDENTIFIER = "dev_id";
    public static final String DEVICE_LOCATION = "dev_loc";
    public static final String OS_VERSION = "os_ver";
    public static final String APPLICATION_INFO = "app_info";
    public static final String PAN_TOKEN = "token";
    public static final String RECEIPT_REF_NUM = "rrn";
    public static final String MESSAGE = "ms";
    public static final String AMOUNT = "amnt";
    public static final String MTI = "mti";
    public static final String QUERY = "query";
    public static final String SECURITY_MODE = "sec_mod";
    public final static String PAN_ID = "pan_id";
    public final static String PAN_LIST = "pan_list";
    public final static String NATIONAL_CODE = "nat_no";
    public final static String ALIAS_NAME = "alias";
    public final static String APP_ID = "app_id";
    public final static String STORE_ID = "store_id";
    public final static String PAN_STATE = "pan_stat";
    public static final String ACTIVATION_CODE = "act_code";
    public static final String CHARGE_TYPE = "ch_tp";
    public static final String PAYMENT_PROCESS_CODE = "ppr_code";
    public static final String CHARITIY_MERCHANTS = "charity_merchants";
    public static final String TELEPAYMENT_MERCHANTS = "telepayment_merchants";
    public static final String RESERVE_NUMBER = "res_no";
    public static final String PRODUCT_LIST = "pr_list";
    public static final String POINT = "op_point";
    public static final String ADDRESS = "address";
    public static final String BILL_ID = "bill_id";
    public static final String BILL_TYPE = "bill_tp";
    public static final String PROJECT_ID = "prj_id";
    public static final String SEP_NAMAD_URL = "val_url";
    public static final String FINGER_PRINT = "fingerprint";
    public static final String ALERT = "al";
    public static final String ADVERTISEMENT = "ad";

    /**
     * Each MY_ key names a dash-delimited data set stored in preferences; getDataTypes returns
     * only the first two.
     */
    public static final String MY_MOBILE_NUMBERS = "mobile_numbers";
    public static final String MY_BILL_IDS = "bill_ids";
    public static final String MY_ADSL_IDS = "adsl_ids";
    public static final String MY_WIMAX_IDS = "wimax_ids";
    public static final String MY_CARDS = "cards";
    public static final String MY_MERCHANT_CODES = "merchant_codes";

    /**
     * Each STORE_ key equals "st_" plus the matching MY_ key, which is the form
     * activateDataStoring writes; for example, "st_" + "cards" gives "st_cards".
     */
    public static final String STORE_MY_MOBILE_NUMBERS = "st_mobile_numbers";
    public static final String STORE_MY_ADSL_IDS = "st_adsl_ids";
    public static final String STORE_MY_WIMAX_IDS = "st_wimax_ids";
    public static final String STORE_MY_CARDS = "st_cards";
    public static final String STORE_MY_MERCHANT_CODES = "st_merchant_codes";
    public static final String STORE_MY_PAYMENT_IDS = "st_payment_ids";

    public static final String PASSWORD = "password";
    public static final String USERNAME = "username";
    public static final String WALLET_PASSWORD = "win";
    /**
     * Request and response codes pair up with the response being the request plus 10: 200 and 210,
     * 400 and 410, 100 and 110, 800 and 810.
     */
    public static int FINANCIAL_TRANSACTION_CARD_MTI = 200;
    public static int FINANCIAL_TRANSACTION_WALLET_MTI = 205;
    public static int FINANCIAL_TRANSACTION_APPROVE_MTI = 220;
    public static int FINANCIAL_TRANSACTION_CARD_RESPONSE_MTI = 210;
    public static int REVERSAL_TRANSACTION_CARD_MTI = 400;
    public static int REVERSAL_TRANSACTION_CARD_RESPONSE_MTI = 410;
    public static int AUTHORIZATION_TRANSACTION_MTI = 100;
    public static int AUTHORIZATION_TRANSACTION_RESPONSE_MTI = 110;
    public static int NETWORK_TRANSACTION_MTI = 800;
    public static int NETWORK_TRANSACTION_RESPONSE_MTI = 810;

    public static final String CLIENt_KEY = "ce";
    /**
     * Set only by init; any preference read or write before init throws a NullPointerException.
     */
    private static SharedPreferences preferences;
    /**
     * One editor is reused by every setter, and each setter ends with a synchronous commit.
     */
    private static SharedPreferences.Editor editor;
    /**
     * This field and the three after it are kept in memory only, with no preference backing; they
     * start empty and reset when the process restarts.
     */
    private static String lastTransactionLabel = "";
    private static String lastTransactionDetails = "";
    private static String amountDetails = "";
    private static String aliasNameExtra = "";
    private static String certificatePath;
    private static JSONObject lastExtraData;
    /**
     * Overwritten by every getAESKeySeed call, so it holds the most recent seed only.
     */
    private static byte[] aesKeySeed;
    private static Activity runningActivity;
    /**
     * Reads 200 until setLastConnectionStatusCode stores another value.
     */
    private static int lastConnectionStatusCode = 200;
    private static boolean foreground;
    /**
     * Key for the time of the last registration, in milliseconds, written by
     * setLastRegisteringTime and read by getTimeSinceLastRegistering.
     */
    public final static String LAST_REGISTERING_TIME = "last_registering_time";
    private static String selectedSyncedPan = "";
    public static final String FINGERPRINT_AUTHENTICATION_ACTIVATION = "fpAuthAct";
    /**
     * This is a prefix, not a full key: the PAN type is appended, so the type "cards" gives
     * "last_update_time_cards".
     */
    public static final String LAST_UPDATE_TIME = "last_update_time_";

    /**
     * The zoom limits keep MIN_ZOOM ≤ DEFAULT_ZOOM ≤ MAX_ZOOM, that is 8 ≤ 14 ≤ 20.
     */
    public static final double MIN_ZOOM = 8;
    public static final double DEFAULT_ZOOM = 14;
    public static final double MAX_ZOOM = 20;

    public static final String PARSI_MAP_LIGHT_STYLE = "https://www.parsimap.com/styles/street.json";
    public static final String PARSI_MAP_DARK_STYLE = "https://www.parsimap.com/styles/dark.json";

    /**
     * PURCHASE_PAYMENT_PR_CODE and APPROVE_PAYMENT_PR_CODE share the value 200000, so a comparison
     * on the code alone cannot tell the two apart.
     */
    public final static int PURCHASE_PAYMENT_PR_CODE = 200000;
    public final static int BILL_PAYMENT_PR_CODE = 320000;
    public final static int UD_PAYMENT_PR_CODE = 110000;
    public final static int APPROVE_PAYMENT_PR_CODE = 200000;
    public static int FETCH_PAN_LIST_PR_CODE = 202;
    public static int REMOVE_PAN_PR_CODE = 203;
    public static int GET_TOKEN_PR_CODE = 103;
    public static int GET_PAN_TOKEN_PR_CODE = 300;
    public static int GET_APP_START_INFO_PR_CODE = 104;
    public static int REGISTER_APP_PR_CODE = 102;
    public static int ACTIVATION_PR_CODE = 101;
    public static int PUSH_NOTIFICATION_PR_CODE = 100001;
    public static final int TOTAL_POINT_PR_CODE = 100002;
    public static int ADD_PAN_PR_CODE = 201;


    /**
     * Must be called before any other preference method. Calling it again replaces both static
     * fields with a fresh instance and editor for the same file. It also fixes the certificate
     * path that getCertificatePath returns.
     */
    @SuppressLint("CommitPrefEdits")
    public static SharedPreferences init(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // The editor is created here and committed later by each setter, which is why the
        // uncommitted-edit lint warning is suppressed on this method.
        editor = preferences.edit();
        certificatePath = "certificate.pfx";
        return preferences;
    }

    /**
     * The app counts as activated once setApplicationId has stored a nonzero id; a missing key
     * reads as 0 and counts as not activated.
     */
    public static boolean isAppActivated() {
        return getApplicationId() != 0;
    }

    /**
     * The default entry's key is the type plus "_default", so "cards" becomes "cards_default".
     */
    private static void saveDefault(String dataType, String alias) {
        editor.putString(dataType + "_default", alias);
        editor.commit();
    }

    /**
     * The flag is stored under "st_" plus the type; passing MY_CARDS writes "st_cards", which is
     * the STORE_MY_CARDS key.
     */
    public static void activateDataStoring(boolean para, String type) {
        editor.putBoolean("st_" + type, para);
        editor.commit();
    }

    public static void activateFingerPrintAuthentication(boolean activated) {
        editor.putBoolean(Statics.FINGERPRINT_AUTHENTICATION_ACTIVATION, activated);
        editor.commit();
    }

    /**
     * Runs a plain substring test on the raw set string, which has the form "-a-b-".
     */
    private static boolean containsInDataSet(String data, String type) {
        String dataSet = Statics.getDataSet(type);
        return dataSet.contains(data);
    }

    private static String getDefault(String dataType) {
        return preferences.getString(dataType + "_default", "");
    }

    /**
     * Only a stored "fa" or "en" is applied; any other value leaves the context's current locale
     * unchanged. An unset key counts as "fa". Only the resources of the given context are updated.
     */
    public static void checkLanguage(Context context) {
        String appLanguage = preferences.getString(Statics.LANGUAGE, "fa");
        if (appLanguage.equalsIgnoreCase("fa") || appLanguage.equalsIgnoreCase("en")) {
            Resources resources = context.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration configuration = resources.getConfiguration();
            configuration.locale = new Locale(appLanguage);
            resources.updateConfiguration(configuration, dm);
        }
    }

    /**
     * Resetting to "-", the same value getDataSet returns for a missing key, makes getMyData
     * return an empty array. It also clears the default entry.
     */
    public static void cleanDataSet(String type) {
        editor.putString(type, "-");
        editor.commit();
        saveDefault(type, "");
    }

    /**
     * A set is stored as entries with a dash before, between and after them, such as "-a-b-c-"; a
     * missing key reads as "-", the empty set.
     */
    private static String getDataSet(String type) {
        return preferences.getString(type, "-");
    }

    public static void deleteFromMyDataSet(String data, String type) {
        String dataSet = Statics.getDataSet(type);
        if (Statics.containsInDataSet(data, type)) {
            // Putting dashes on both sides matches a whole entry: deleting "b" from "-a-b-c-"
            // leaves "-a-c-".
            dataSet = dataSet.replace("-" + data + "-", "-");
            editor.putString(type, dataSet);
            editor.commit();
            // The default is cleared only when it was the deleted entry, so removing any other
            // entry keeps it.
            if (Statics.getDefault(type).equals(data))
                saveDefault(type, "");
        }
    }

    public static void deleteLastUpdateTime(String dataType) {
        // With the key removed, getLastUpdateTime falls back to its sentinel and returns "" again.
        editor.remove(Statics.LAST_UPDATE_TIME + dataType);
        editor.commit();
    }

    @SuppressLint("MissingPermission")
    private static String getDeviceId2(Context mContext) {
        try {
            // If the permission is missing, the SecurityException is caught and "" is returned, so
            // getAddress still builds its string with that field left empty.
            return ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String getIpAddress2(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
        return Formatter.formatIpAddress(ipAddress);
    }

    private static long getTimeSinceLastRegistering(Date now) {
        // When no time is stored, the default is now itself, so the elapsed time is 0 and the full
        // wait still applies.
        long lastRegisteringTimeMillis = preferences.getLong(Statics.LAST_REGISTERING_TIME, now.getTime());
        return now.getTime() - lastRegisteringTimeMillis;
    }

    // 16 random bytes whose leading bytes are mixed (XOR) with second/millisecond digits, so every
    // byte stays random
    public static byte[] getAESKeySeed() {
        // A new SecureRandom fills all 16 bytes first; then the formatted clock text is XORed onto
        // the start of the array.
        SecureRandom random = new SecureRandom();
        aesKeySeed = new byte[16];
        random.nextBytes(aesKeySeed);
        Calendar calendar = Calendar.getInstance();
        // "%2d" pads the millisecond to at least two characters and "%3d" pads the second to
        // three, so 5 ms gives " 5" and 345 ms gives "345".
        String mS = String.format(Locale.ENGLISH, "%2d", calendar.get(Calendar.MILLISECOND));
        String sec = String.format(Locale.ENGLISH, "%3d", calendar.get(Calendar.SECOND));
        String str = mS + sec;
        // The result is sec + mS + sec; at second 12 and 345 ms this is " 12345 12", 9 bytes, and
        // at 5 ms it is " 12 5 12", 8 bytes.
        str = sec + str;
        byte[] tmpKey = str.getBytes();
        int tmpKeySize = tmpKey.length;
        // Only the first 8 or 9 bytes are touched, always fewer than 16, so the index stays in
        // range and the remaining bytes keep their random values.
        for (int i = 0; i < tmpKeySize; i++) aesKeySeed[i] ^= tmpKey[i];
        return aesKeySeed;
    }

    @SuppressLint("HardwareIds")
    public static String getAddress(Activity activity) {
        try {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 2);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return UiUtils.getDeviceInfo(activity) + "#" + getMobileNumber() + "#" + getDeviceId2(activity) + "#" + getIpAddress2(activity);
    }

    public static String getAliasName(String pan) {
        // The alias is stored under the PAN followed by "_alias".
        return preferences.getString(pan + "_alias", "");
    }

    public static String getAliasNameExtra() {
        return aliasNameExtra;
    }

    public static String getAmountDetails() {
        return amountDetails;
    }

    public static String getApApiServerAddress() {
        // Returns the toString of Server.MAIN_AP; getServerAddress falls back to this when no
        // address is stored.
        return Server.MAIN_AP.toString();
    }

    public static long getApplicationId() {
        return preferences.getLong("sdk_app_id", 0);
    }


    /**
     * Builds "5;" plus a language digit plus ";1.5": "fa", or an unset language, gives "5;2;1.5",
     * and any other language gives "5;1;1.5".
     */
    public static String getApplicationInfo(Context mContext) {
        String appInfo = "5;";
        boolean lang_fa = getLanguage().equalsIgnoreCase("fa");
        appInfo += lang_fa ? "2" : "1";
        appInfo += ";1.5";
        return appInfo;
    }


    public static String getAutoClickPassword() {
        // Returns the literal "noPass" when nothing has been stored.
        return preferences.getString("auto_click_password", "noPass");
    }

    public static String getBarcodeByPlate(String plate) {
        // The plate string itself is the key, with no prefix, as written by saveBarcodeByPlate.
        return preferences.getString(plate, "");
    }

    public static String getBaseAppServerAddress() {
        return Server.MAIN_IMAGE.toString();
    }

    public static String getCertificatePath() {
        return certificatePath;
    }

    public static String getCharitiesRawString() {
        return preferences.getString(Statics.CHARITIY_MERCHANTS, "");
    }

    public static String getCsmApiServerAddress() {
        return Server.MAIN_CSM.toString();
    }

    public static String[] getDataTypes() {
        // Only the mobile-number and bill-id sets are returned.
        return new String[]{Statics.MY_MOBILE_NUMBERS, Statics.MY_BILL_IDS};
    }

    public static String getDtknTkn() {
        // Returns "noToken" when unset, the same value getServerToken uses.
        return preferences.getString("DtknTkn", "noToken");
    }

    public static String getEmailAddress() {
        return preferences.getString(Statics.EMAIL_ADDRESS, "");
    }

    public static String getGcmRegisterId() {
        return preferences.getString(Statics.GCM_REGISTER_ID, "");
    }

    public static String getIkcoCardPin(Context context, String serialNumber) {
        // The serial number itself is the key, as written by setIkcoCardPin.
        return preferences.getString(serialNumber, "");
    }

    public static String getIntroNumber() {
        return preferences.getString(Statics.INTRO_NUMBER, "");
    }

    public static String getLanguage() {
        return preferences.getString(LANGUAGE, "fa");
    }

    public static int getLastConnectionStatusCode() {
        return lastConnectionStatusCode;
    }

    public static JSONObject getLastExtraData() {
        return lastExtraData;
    }

    public static Location getLastKnowLocationAsLocation() {
        Location gps = new Location("");
        // Fixed default coordinates are returned until a location is stored. The setters cast to
        // float, so a stored value keeps only about seven significant digits.
        float lat = preferences.getFloat("lat", 35.700756f);
        float lng = preferences.getFloat("lng", 51.339640f);
        gps.setLatitude(lat);
        gps.setLongitude(lng);
        return gps;
    }

    public static String getLastTransactionDetails() {
        return lastTransactionDetails;
    }

    public static String getLastTransactionLabel() {
        return lastTransactionLabel;
    }

    public static String getLastUpdateTime(String panType) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy-HH/mm/ss", Locale.ENGLISH);
        // The default acts as a sentinel meaning "never set", so an unset type returns "".
        // Otherwise the time is formatted, for example "03/07/2021-14/05/09".
        long time = preferences.getLong(LAST_UPDATE_TIME + panType, 946672200000L);
        if (time == 946672200000L)
            return "";
        return dateFormat.format(new Date(time));
    }

    public static String getLocalDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz", Locale.ENGLISH);
        // When the zone prints as a GMT offset, removing "GMT" leaves the bare offset, so
        // "...30.123GMT+03:30" becomes "...30.123+03:30".
        return dateFormat.format(new Date()).replace("GMT", "").replace("EST", "");
    }


    public static String getMainAppServerAddress() {
        return Server.MAIN_APP.toString();
    }

    public static String getMerchantNameTitle(Context context, final String merchantName, boolean hasPLnSp) {
        // Puts the merchant name into the sep_merchant_name string resource and returns the
        // result.
        String title = context.getString(R.string.sep_merchant_name, merchantName);
        return title;
    }

    /**
     * Reads the integer "m_pin" from the manifest meta-data. It returns 0 when the package lookup
     * fails or there is no meta-data, and Bundle.getInt also gives 0 when the key is missing.
     */
    public static int getMerchantPin(Context context) {
        Bundle bundle = null;
        ApplicationInfo ai;
        try {
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            ai = null;
            e.printStackTrace();
        }
        if (ai != null)
            bundle = ai.metaData;
        if (bundle != null) {
            return bundle.getInt("m_pin");
        } else {
            return 0;
        }
    }


    public static String getMerchantsRawString() {
        return preferences.getString(Statics.TELEPAYMENT_MERCHANTS, "");
    }

    public static String getMobileNumber() {
        return preferences.getString("sep_mob_no", "");
    }

    public static String[] getMyData(String dataType) {
        // Splits the stored set on dashes; StringTokenizer skips empty tokens, so "-a-b-" gives
        // ["a","b"] and "-" gives an empty array.
        ArrayList<String> data = new ArrayList<>();
        String myData = Statics.getDataSet(dataType);
        StringTokenizer stringTokenizer = new StringTokenizer(myData, "-");
        while (stringTokenizer.hasMoreElements()) {
            data.add(stringTokenizer.nextToken());
        }
        return data.toArray(new String[0]);
    }

    public static String getMyLocation(Activity activity) {
        // Returns "lat,lng" from UiUtils.getLastLocation, or "0,0" when there is no location or
        // the lookup throws. Because the permission request does not block, the first call on a
        // fresh install may still return "0,0".
        String loc;
        Location mLocation = null;
        try {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
            }
            mLocation = UiUtils.getLastLocation(activity);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mLocation != null)
            loc = mLocation.getLatitude() + "," + mLocation.getLongitude();
        else
            loc = "0,0";
        return loc;
    }

    public static String getNationalCode() {
        return preferences.getString(Statics.NATIONAL_CODE, "");
    }

    public static int getOSCode() {
        return 1;
    }

    public static String getOSAndCertificateId() {
        // With getOSCode returning 1, this always produces "/1/3".
        return "/" + getOSCode() + "/3";
    }

    public static PanItem getPanItem(ArrayList<PanItem> panList, String idPan) {
        // Matches on the first six and last four digits of idPan against each masked PAN and
        // returns the first match, or null if none match. An idPan shorter than six characters
        // throws StringIndexOutOfBoundsException.
        String pan_id = idPan.substring(0, 6);
        String pan_id2 = idPan.substring(idPan.length() - 4);
        for (int i = 0; i < panList.size(); i++) {
            if (panList.get(i).getMasked().startsWith(pan_id) && panList.get(i).getMasked().endsWith(pan_id2))
                return panList.get(i);
        }
        return null;
    }

    public static String getPasscode() {
        return preferences.getString(Statics.PASSWORD, "");
    }

    public static String getRegisterCode() {
        return preferences.getString(Statics.REGISTER_CODE, "");
    }

    public static long getRemainedTimeTillNextValidRegistering(Date now) {
        // Registering is allowed again 120000 ms after the last registration: if it was 45 s ago,
        // 75000 is returned, and after two minutes or more, 0.
        long remainedTime = 120000 - getTimeSinceLastRegistering(now);
        if (remainedTime <= 0) {
            return 0;
        } else {
            return remainedTime;
        }
    }

    /**
     * The app server's address: the server_address setting, else the main AP server.
     */
    public static String getServerAddress() {
        // Returns the stored server_address if one was set, otherwise the main AP address.
        return preferences.getString(Statics.ISACO_SERVER_ADDRESS, getApApiServerAddress());
    }

    /**
     * The police fines site's address: the server_address setting (its stub in a test run), else
     * the site's own.
     */
    public static String getFinesSiteAddress() {
        // Reads the same server_address key as getServerAddress, so one setServerAddress call
        // changes both results.
        return preferences.getString(Statics.ISACO_SERVER_ADDRESS, "http://estelam.rahvar120.ir");
    }

    public static String getSelectedSyncedPan() {
        return selectedSyncedPan;
    }


    public static String getServerToken() {
        // Returns "noToken" when no token has been stored.
        return preferences.getString("Stoken", "noToken");
    }

    public static SharedPreferences getSettings() {
        // Returns the shared instance, which is null until init runs.
        return preferences;
    }

    public static String getSiteApiServerAddress() {
        return Server.MAIN_SITE.toString();
    }

    public static String getTruncatedPan(String pan) {
        // Keeps the first six and last four digits around six asterisks, so a 16-digit PAN gives a
        // 16-character result. Input shorter than six characters throws.
        String sixFirstDigits = pan.substring(0, 6);
        String fourLastDigits = pan.substring(pan.length() - 4);
        return sixFirstDigits + "******" + fourLastDigits;
    }


    public static String getUsername() {
        // Returns the literal "INVALID" when no username has been stored.
        return preferences.getString(Statics.USERNAME, "INVALID");
    }

    public static boolean isFingerPrintAuthenticationActivated() {
        return preferences.getBoolean(Statics.FINGERPRINT_AUTHENTICATION_ACTIVATION, false);
    }

    public static boolean isForeground() {
        return foreground;
    }

    public static boolean isInternetPayment(int posCondition) {
        // Only condition 59 counts as an internet payment.
        if (posCondition == INTERNET_POS_CONDITION) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isWalletPaymentRequiredOperationCode(int opCode) {
        return false;
    }

    public static boolean isMobileNumberRegistered() {
        // True as soon as any non-empty number has been stored with setMobileNumber.
        return Statics.getMobileNumber().length() != 0;
    }

    public static boolean isSplashVolumeOn() {
        // An unset flag counts as on.
        return preferences.getBoolean("splash_volume", true);
    }

    public static boolean returnToPaymentActivityIsRequired(int code) {
        // Scans the fixed list one code at a time; a code in the list, such as 51, returns true,
        // and a code not in it, such as 200, returns false.
        int[] codes = {1, 5, 19, 31, 33, 35, 38, 41, 44, 51, 55, 56, 57, 61, 62, 67, 69, 75, 76, 78, 81, 83, 420, 411, 415, 501
        };
        for (int temp : codes) {
            if (temp == code) {
                return true;
            }
        }
        return false;
    }

    public static void saveBarcodeByPlate(String plate, String merchantCode) {
        // The plate is the key and the merchant code the value; getBarcodeByPlate reads them back.
        editor.putString(plate, merchantCode);
        editor.commit();
    }

    public static void setAmountDetails(String amountDetails) {
        Statics.amountDetails = amountDetails;
    }

    public static void setApplicationId(long appId) {
        // Storing a nonzero id makes isAppActivated true; storing 0 makes it false again.
        editor.putLong("sdk_app_id", appId);
        editor.commit();
    }

    public static void setAutoClickPassword(String password) {
        editor.putString("auto_click_password", password);
        editor.commit();
    }

    public static void setCharitiesRawString(String string) {
        editor.putString(Statics.CHARITIY_MERCHANTS, string);
        editor.commit();
    }

    public static void setDtknTkn(String dTkn) {
        editor.putString("DtknTkn", dTkn);
        editor.commit();
    }

    public static void setEmailAddress(String emailAddress) {
        editor.putString(Statics.EMAIL_ADDRESS, emailAddress);
        editor.commit();
    }

    public static void setForeground(boolean foreground) {
        Statics.foreground = foreground;
    }

    public static void setGcmRegisterId(String gcmRegisterId) {
        editor.putString(Statics.GCM_REGISTER_ID, gcmRegisterId);
        editor.commit();
    }

    public static void setIkcoCardPin(String serialNumber, String cardPin) {
        editor.putString(serialNumber, cardPin);
        editor.commit();
    }

    public static void setIntroNumber(String introNumber) {
        editor.putString(Statics.INTRO_NUMBER, introNumber);
        editor.commit();
    }

    public static void setLastConnectionStatusCode(int lastConnectionStatusCode) {
        Statics.lastConnectionStatusCode = lastConnectionStatusCode;
    }

    public static void setLastKnowLocation(LatLng latLng) {
        // The cast to float drops precision; getLastKnowLocationAsLocation reads the same "lat"
        // and "lng" keys.
        editor.putFloat("lat", (float) latLng.getLatitude());
        editor.putFloat("lng", (float) latLng.getLongitude());
        editor.commit();
    }

    public static void setLastKnowLocationAsLocation(Location mLocation) {
        // Writes the same keys as setLastKnowLocation, so whichever setter runs last wins.
        editor.putFloat("lat", (float) mLocation.getLatitude());
        editor.putFloat("lng", (float) mLocation.getLongitude());
        editor.commit();
    }

    public static void setLastRegisteringTime(Date now) {
        // Starts the 120000 ms wait measured by getRemainedTimeTillNextValidRegistering.
        editor.putLong(Statics.LAST_REGISTERING_TIME, now.getTime());
        editor.commit();
    }

    public static void setLastTransactionDetails(String lastTransactionDetails) {
        Statics.lastTransactionDetails = lastTransactionDetails;
    }

    public static void setLastTransactionLabel(String lastTransactionLabel) {
        Statics.lastTransactionLabel = lastTransactionLabel;
    }

    public static void setLastUpdateTime(String panType, Date lastUpdateTime) {
        // The key is LAST_UPDATE_TIME plus the PAN type, the same key getLastUpdateTime reads and
        // deleteLastUpdateTime removes.
        editor.putLong(LAST_UPDATE_TIME + panType, lastUpdateTime.getTime());
        editor.commit();
    }

    public static void setMerchantsRawString(String string) {
        editor.putString(Statics.TELEPAYMENT_MERCHANTS, string);
        editor.commit();
    }

    public static void setMobileNumber(String mobileNumber) {
        // Stored under "sep_mob_no", the key getMobileNumber and isMobileNumberRegistered read.
        editor.putString("sep_mob_no", mobileNumber);
        editor.commit();
    }

    public static void setNationalCode(String NationalCode) {
        editor.putString(Statics.NATIONAL_CODE, NationalCode);
        editor.commit();
    }

    public static void setPasscode(String passcode) {
        editor.putString(Statics.PASSWORD, passcode);
        editor.commit();
    }

    public static void setPaymentDetails(String paymentDetails) {

    }

    public static void setRegisterCode(String registrationCode) {
        editor.putString(Statics.REGISTER_CODE, registrationCode);
        editor.commit();
    }

    public static void setRunningActivity(Activity activity) {
        // Keeps a strong static reference to the activity until another one is set.
        runningActivity = activity;
    }

    public static void setServerAddress(String address) {
        // Overrides the address returned by both getServerAddress and getFinesSiteAddress.
        editor.putString(Statics.ISACO_SERVER_ADDRESS, address);
        editor.commit();
    }

    public static void setServerToken(String token) {
        editor.putString("Stoken", token);
        editor.commit();
    }

    public static void setSplashVolumeOn(boolean para) {
        editor.putBoolean("splash_volume", para);
        editor.commit();
    }

    public static void setUsername(String username) {
        editor.putString(Statics.USERNAME, username);
        editor.commit();
    }
}
