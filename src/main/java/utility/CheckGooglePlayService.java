/*
 * Reports true only when Google Play services are usable on the device and the Play services
 * client library this app was built with is at least the given version code.
 */
package utility;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class CheckGooglePlayService {

	public static boolean checkGooglePlayServiceAvailability(
			Context context, int version) {

		boolean result = false; 

		int statusCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(context);

		if (statusCode == ConnectionResult.SUCCESS
				&& GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE >= version) {
			result = true;
		} 
		return result;
	}
}
