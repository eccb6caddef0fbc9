/*
 * Shows a map on which the user picks a point by panning it under a fixed centre button. Each time
 * the map settles, the camera centre is reverse-geocoded into an address label, and a "nearAgents"
 * web-service call draws nearby agents as car markers with a count. Pressing the centre button
 * saves the camera coordinates and both address texts to the "zaldato_info" preferences and pushes
 * the next fragment. onCreateView inflates the layout, asks for the map asynchronously, checks GPS
 * and Play services and requests permissions; onMapReady then stores mMap and wires every listener
 * that uses it. hasAndroidPermissions lets my-location be switched on whether the permission
 * result or the map arrives first.
 */
package zaldato;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import zaldato.WebService.AsyncResponse;
import zaldato.WebService.NegativeLoadingButtonFunction;
import zaldato.WebService.PositiveLoadingButtonFunction;
import zaldato.WebService.WebServiceClient;
import zaldato.custommap.MapStateListener;
import zaldato.custommap.TouchableMapFragment;

import ir.landatix.isaco.R;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import utility.CheckGooglePlayService;
import utility.CheckPermissions;

/**
 * Implementing OnMapReadyCallback lets onCreateView pass this to getMapAsync, so onMapReady is
 * called once the map exists.
 */
public class RequestZaldatoFragment extends Fragment implements
        OnMapReadyCallback, ActivityCompat.OnRequestPermissionsResultCallback {
    private int page;
    private String title;
    TouchableMapFragment mapFragment;
    /**
     * Requested together under permCode. The case 100 in onRequestPermissionsResult must match
     * permCode, so change both together.
     */
    String[] permString = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE};
    int permCode = 100;
    /**
     * Set in onCreateView from the current grant state and updated by the permission result. It
     * gates every call to setMyLocationEnabled.
     */
    public boolean hasAndroidPermissions = false;
    public LoadingFragmentDialog alertDialog;
    public LocationManager gpsLocationManager;
    public LocationManager networkLocationManager;
    public View view;
    /**
     * One-shot flag. The first location fix after each onResume moves the camera, and later fixes
     * leave the camera where the user put it.
     */
    public boolean moveCameraToCurrentLocationFromGPS = false;
    private GoogleMap mMap; // null until the map is ready
    public MapView mapView;
    public double longitude;
    public double latitude;

    Marker currentLocation = null;
    private Marker zaldatoMarker;
    private Marker seenByEmdadgarMarker;

    /**
     * On the first fix while the flag is false, it sets the flag and animates to that fix at zoom
     * 16, the same zoom getCurrentLocation uses. The flag is set even when mMap is still null, so
     * that fix is not retried.
     */
    private GoogleMap.OnMyLocationChangeListener myLocationChangeListener = new GoogleMap.OnMyLocationChangeListener() {

        public void onMyLocationChange(Location location) {
            if (!moveCameraToCurrentLocationFromGPS) {
                moveCameraToCurrentLocationFromGPS = true;
                if (mMap != null) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(location.getLatitude(), location
                                    .getLongitude()), 16));
                }
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case 100:
                // Any denied entry sets the flag false and finishes the activity. The break leaves
                // only the for loop, so the check below sees false. If grantResults is empty, the
                // flag keeps its earlier value.
                for (int i : grantResults) {
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        hasAndroidPermissions = false;
                        ((ZaldatoActivity) getActivity()).finish();
                        break;
                    } else {
                        hasAndroidPermissions = true;
                    }
                }
                // Only once every result is granted. The map may not be ready yet. In that case
                // onMapReady turns on my-location from the flag instead.
                if (hasAndroidPermissions && mMap != null) {
                    mMap.setMyLocationEnabled(true);
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Reverse-geocodes the camera centre into the address text view, off the UI thread and in the
     * order of the calls. It also stores that centre in latitude and longitude, even when no
     * address is found.
     */
    public void findAddress() {

        try {
            // This needs mMap from onMapReady. Before that, the exception is caught below and
            // latitude and longitude stay unchanged.
            LatLng latLng = mMap.getCameraPosition().target;
            // The Persian locale asks the geocoder for address text in that language.
            Geocoder geocoder = new Geocoder(getActivity(), new Locale("fa"));

            latitude = latLng.latitude;
            longitude = latLng.longitude;


            Log.e("latitude", "latitude--" + latitude);
            Log.e("latitude", "inside latitude--" + latitude);

            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    // Blocking lookup of at most one address. It runs on the executor thread
                    // because it can wait on the network.
                    List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);

                    if (addresses != null && addresses.size() > 0) {
                        // Only the address line, locality and feature name reach the label, joined
                        // by commas. A null part shows up as the text "null" through string
                        // concatenation.
                        String address = addresses.get(0).getAddressLine(0);
                        String city = addresses.get(0).getLocality();
                        String state = addresses.get(0).getAdminArea();
                        String country = addresses.get(0).getCountryName();
                        String postalCode = addresses.get(0).getPostalCode();
                        String knownName = addresses.get(0).getFeatureName();
                        // Views may only be touched on the UI thread, so the text is posted back
                        // to the view.
                        view.post(() -> ((TextView) view.findViewById(R.id.addressTextView)).setText(address + "," + city + "," + knownName));
                    }
                } catch (Exception e) {

                    e.printStackTrace(); // getFromLocation() may sometimes fail
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        // Re-arms the one-shot recentre so the next location fix after returning moves the camera
        // again.
        moveCameraToCurrentLocationFromGPS = false;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // view must be assigned before getMapAsync, because onMapReady and its listeners read
        // views through this field.
        view = inflater.inflate(
                R.layout.request_zaldato_fragment1, container, false);
        // The map is a child fragment of this layout, so it is looked up with the child fragment
        // manager.
        mapFragment = ((TouchableMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map));
        mapFragment.getMapAsync(this);
        initializeView();

        if (Build.VERSION.SDK_INT >= 23) {
            // The request is asynchronous. The check just below reflects only what was already
            // granted, and onRequestPermissionsResult updates the flag later.
            requestPermissions(permString, permCode);
        }

        hasAndroidPermissions = CheckPermissions.hasPermissions(
                getActivity().getApplicationContext(), permString);
        // Below API 23, permissions are granted at install time, so the flag is forced true.
        if (android.os.Build.VERSION.SDK_INT < 23) {
            hasAndroidPermissions = true;
        }


        // Both fields hold the location service from the same getSystemService call.
        networkLocationManager = (LocationManager) getActivity()
                .getSystemService(Context.LOCATION_SERVICE);

        gpsLocationManager = (LocationManager) getActivity()
                .getSystemService(Context.LOCATION_SERVICE);

        return view;
    }


    /**
     * Reads the GPS provider's enabled state from the secure settings. initializeView uses it to
     * decide whether to show the "GPS off" prompt.
     */
    private Boolean displayGpsStatus() {
        boolean gpsStatus = Settings.Secure.isLocationProviderEnabled(
                getActivity().getBaseContext().getContentResolver(),
                LocationManager.GPS_PROVIDER);
        if (gpsStatus) {
            return true;

        } else {
            return false;
        }
    }

    /**
     * Called from the custom my-location button. getMyLocation returns null until a fix exists,
     * and then the camera does not move.
     */
    void getCurrentLocation() {
        Location location = mMap.getMyLocation();
        if (location != null) {
            double myLatitude = location.getLatitude();
            double myLongitude = location.getLongitude();
            Log.i("APPLICATION", " : " + myLatitude);
            Log.i("APPLICATION", " : " + myLongitude);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(myLatitude, myLongitude), 16));
        }
    }

    /**
     * Sends {"location":{"lat":..,"lon":..}} built from the camera centre. An exception while
     * building or starting the request is caught, and no request is sent.
     */
    public void getAgentLocations() {
        try {
            JSONObject nearAgentQuery = new JSONObject();
            JSONObject localLoc = new JSONObject();
            localLoc.put("lat", mMap.getCameraPosition().target.latitude);
            localLoc.put("lon", mMap.getCameraPosition().target.longitude);

            nearAgentQuery.put("location", localLoc);

            WebServiceClient webServiceClient = new WebServiceClient(false, getActivity(), new AsyncResponse() {
                @Override
                public void preExecute() {
                }

                @Override
                public void postExecute(Object out) {
                    // A null result, such as a failed call, leaves the markers and the count as
                    // they were.
                    if (out != null) {
                        try {
                            SoapObject objTemp = (SoapObject) out;

                            // The SOAP reply carries the JSON as the string property "return",
                            // with "agentList" holding one object per agent.
                            String jsonStr = objTemp.getProperty("return").toString();
                            JSONObject obj = new JSONObject(jsonStr);
                            String s = (String) obj.get("status");
                            JSONArray agentLocations = obj.getJSONArray("agentList");
                            // Clearing first keeps markers from earlier settles from piling up.
                            // The trade-off is that it removes every marker on the map.
                            mMap.clear();
                            for (int i = 0; i < agentLocations.length(); i++) {
                                JSONObject locObj = agentLocations.getJSONObject(i);
                                // Agent coordinates arrive as strings and are parsed to doubles.
                                MarkerOptions markerOption = new MarkerOptions()
                                        .position(
                                                new LatLng(Double.parseDouble(locObj.getString("latitude")), Double.parseDouble(locObj.getString("longitude"))))
                                        .icon(BitmapDescriptorFactory
                                                .fromResource((R.drawable.car_marker)));
                                mMap.addMarker(markerOption);
                            }
                            TextView t = (TextView) view.findViewById(R.id.textView2);
                            // The count comes from the list length. Three agents give "3 "
                            // followed by the label text.
                            t.setText(agentLocations.length() + " خودروی امدادی");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            webServiceClient.execute("nearAgents", nearAgentQuery.toString());

        } catch (Exception ex) {

        }
    }

    public void initializeView() {

        // The map still loads when GPS is off. The prompt only offers the location settings
        // screen, and dismissing it changes nothing else.
        boolean isEnable = displayGpsStatus();
        if (!isEnable) {
            alertDialog = new LoadingFragmentDialog();
            Bundle args = new Bundle();
            args.putString("message", getResources().getString(
                    R.string.gps_not_connected));
            alertDialog.setArguments(args);

            // The positive button dismisses the prompt, then opens the system location settings.
            alertDialog.setPositiveButton(new PositiveLoadingButtonFunction() {

                @Override
                public void onClick() {
                    alertDialog.dismiss();
                    Intent myIntent = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // Started from the prompt, since a screen the system recreates replaces
                    // this fragment while its prompt stays.
                    alertDialog.startActivity(myIntent);
                }
            });
            alertDialog.setNegativeButton(new NegativeLoadingButtonFunction() {

                @Override
                public void onClick() {
                    alertDialog.dismiss();
                }
            });
            alertDialog
                    .show(getActivity().getSupportFragmentManager(),
                            "alert_fragment_dialog");


        }

        // check google play services
        if (!CheckGooglePlayService.checkGooglePlayServiceAvailability(getActivity(), 6587000)) {
            // Shown when the Play services check fails for the version the code passes.
            // setCancelable(false) means the only way out is the accept button.
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.st_alert_map)
                    .setMessage(R.string.st_alert_update_playservices)
                    .setCancelable(false)
                    .setPositiveButton(R.string.st_accept,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    final Intent browserIntent = new Intent(
                                            "android.intent.action.VIEW", Uri
                                            .parse(getString(R.string.update_play_service_link)));
                                    // Opens the update link in a browser, then leaves this screen
                                    // through the activity's back handling.
                                    startActivity(browserIntent);
                                    getActivity().onBackPressed();
                                }
                            }).setIcon(android.R.drawable.ic_dialog_alert)
                    .show();

        }
    }

    /**
     * mMap is assigned before anything else, because every listener wired below reads it.
     */
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        //SET General Map Settings


        view.findViewById(R.id.addressTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        // Saves the point under the centre button, read from the camera target at press time
        // rather than from the fields findAddress fills.
        view.findViewById(R.id.setMarker).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("zaldato_info", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                String address = ((TextView) view.findViewById(R.id.addressTextView)).getText().toString();
                String extAddress = ((TextView) view.findViewById(R.id.extAddressTextView)).getText().toString();
                // Coordinates and address text go into "zaldato_info" as strings. commit() writes
                // synchronously, so they are stored before the next fragment is pushed.
                editor.putString("latitude", mMap.getCameraPosition().target.latitude + "");
                editor.putString("longitude", mMap.getCameraPosition().target.longitude + "");
                editor.putString("address", address);
                editor.putString("extAddress", extAddress);
                editor.commit();
                ((ZaldatoActivity) getActivity())
                        .pushFragments(new RequestZaldatoFragment3(), true, true, 0, View.GONE, View.GONE);
            }
        });

        // Covers the case where permissions were already known when the map arrived. The other
        // order is handled in onRequestPermissionsResult.
        if (hasAndroidPermissions) {
            mMap.setMyLocationEnabled(true);
        }
        // The built-in button is hidden because the myLocation view below replaces it.
        mMap.getUiSettings().setMyLocationButtonEnabled(false);

        mMap.setTrafficEnabled(true);
        mMap.setOnMyLocationChangeListener(myLocationChangeListener);
        // Turns on the location layer before reading it, so a tap after a late grant still works
        // when a fix already exists.
        view.findViewById(R.id.myLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (hasAndroidPermissions) {
                    mMap.setMyLocationEnabled(true);
                    getCurrentLocation();
                }
            }
        });
        // Its callbacks follow the touch cycle on the map fragment: touched, released, then
        // settled after movement stops.
        final MapStateListener mapStateListener = new MapStateListener(mMap, mapFragment, getActivity()) {

            @Override
            public void onMapTouched() {
                // Map touched
                System.out.print("onMapTouched");
                // Shrinks the centre button by 20 in each dimension while the finger is down and
                // clears all markers. onMapReleased adds the same 20 back, so each touch and
                // release pair leaves the size unchanged.
                view.findViewById(R.id.setMarker).getLayoutParams().height -= 20;
                view.findViewById(R.id.setMarker).getLayoutParams().width -= 20;
                mMap.clear();
            }

            @Override
            public void onMapReleased() {
                // Map released
                System.out.print("onMapReleased");
                // Undoes the shrink from onMapTouched. A 100-wide button goes to 80 on touch and
                // back to 100 here.
                view.findViewById(R.id.setMarker).getLayoutParams().height += 20;
                view.findViewById(R.id.setMarker).getLayoutParams().width += 20;
            }

            @Override
            public void onMapUnsettled() {
                // Map unsettled
                System.out.print("onMapUnsettled");
            }

            @Override
            public void onMapSettled() {
                // Map settled
                findAddress();
                // findAddress only queues the geocoding and returns, so the agent query starts at
                // once. Both use the same settled camera centre.
                getAgentLocations();
            }

        };

    }
}
