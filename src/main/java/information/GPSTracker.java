package information;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import ir.landatix.isaco.R;

/**
 * The phone's position for the map screens: the last fix GPS or the network gave, updated by one
 * fresh fix from each provider that is on. Without location permission it knows no position.
 */
public class GPSTracker implements LocationListener {

	private final Context mContext;
	private boolean canGetLocation;
	private double latitude;
	private double longitude;

	public GPSTracker(Context context) {
		mContext = context;
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		canGetLocation = isGPSEnabled || isNetworkEnabled;
		try {
			Location best = null;
			for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
				if (!locationManager.isProviderEnabled(provider))
					continue;
				Location last = locationManager.getLastKnownLocation(provider);
				if (last != null && (best == null || last.getTime() > best.getTime()))
					best = last;
				locationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
			}
			if (best != null)
				onLocationChanged(best);
		} catch (SecurityException e) {
			// no location permission (yet)
			e.printStackTrace();
		}
	}

	/** True when GPS or the network location is on. */
	public boolean canGetLocation() {
		return canGetLocation;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Tells that location is off and offers the phone's location settings. */
	public void showSettingsAlert() {
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.st_gps_settings)
				.setMessage(R.string.st_gps_off)
				.setPositiveButton(R.string.st_settings, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton(R.string.st_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}

	@Override
	public void onLocationChanged(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
