/*
 * Shows a map screen that tracks a zaldato request: a 30-second Handler loop reads the status
 * saved in the "zaldato_info" preferences and either shows a waiting message, ends the screen, or
 * asks the "getAgentLoc" web service for the emdadgar's position and draws it as a car marker.
 * onCreateView inflates the view, requests location permission, checks GPS and Play services and
 * starts the loop. onMapReady stores the map that later callbacks draw on. The loop is stopped in
 * onDestroyView and onDestroy. The first location fix after each resume recenters the camera once.
 */
package zaldato;

import aftersales.Zaldato;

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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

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

public class TrackZaldatoFragment extends Fragment implements OnMapReadyCallback, ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Null until onMapReady stores it; onRequestPermissionsResult and the location-change listener
     * test for null before using it.
     */
    private GoogleMap mMap;
    public MapView mapView;
    /**
     * The inflated layout is kept so updateStatus, findAddress and the web-service callbacks can
     * look up their text views after onCreateView returns.
     */
    public View view;
    /**
     * GPS prompt built in initializeView; its button callbacks reach it through this field to
     * dismiss it.
     */
    public LoadingFragmentDialog alertDialog;

    /**
     * Both location permissions are requested together, and onRequestPermissionsResult requires
     * every one of them to be granted.
     */
    String[] permString = new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * Request code for permString; onRequestPermissionsResult only reacts to this same value, 200.
     */
    int permCode = 200;

    /**
     * Gates setMyLocationEnabled in onMapReady. It is set from the current grant state in
     * onCreateView, forced true below API 23, and updated when the permission result arrives.
     */
    public boolean hasAndroidPermissions = false;

    TouchableMapFragment mapFragment;
    /**
     * Both managers hold the same LOCATION_SERVICE system service, fetched in onCreateView.
     */
    public LocationManager networkLocationManager;
    public LocationManager gpsLocationManager;
    private Marker zaldatoMarker;
    private Marker seenByEmdadgarMarker;
    /**
     * title and sniptext are reset to empty on every updateStatus and filled only when an emdadgar
     * is assigned; getAgentLoc's reply reads them when it arrives to label and show the marker.
     */
    private String title;
    private String sniptext;
    /**
     * Created in onCreateView before startRepeatingTask, because mStatusChecker posts itself onto
     * it.
     */
    private Handler mHandler;
    /**
     * Set by findAddress to the camera target it geocodes.
     */
    public double latitude;
    public double longitude;
    private int page;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 200 is permCode; any other request code is ignored.
        switch (requestCode) {
            case 200: {
                // An empty result array, as when the request is interrupted, skips the loop and
                // leaves hasAndroidPermissions as it was.
                for (int i : grantResults) {
                    // The first denied permission finishes the host activity, and the break leaves
                    // the loop, so later results are not examined.
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        hasAndroidPermissions = false;
                        ((ZaldatoActivity) getActivity()).finish();
                        break;
                    }
                    // Each granted result before a denial sets the flag and turns on the location
                    // layer if the map already exists; if the map arrives later, onMapReady does
                    // this instead.
                    hasAndroidPermissions = true;
                    if (mMap != null)
                        mMap.setMyLocationEnabled(true);
                }
                break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the queued status poll so it cannot write into the destroyed view; onDestroy
        // repeats it, and removeCallbacks with nothing queued does nothing.
        stopRepeatingTask();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRepeatingTask();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Reverse-geocodes the point at the centre of the map camera and stores it in latitude and
     * longitude. It writes the first result's address line, locality and feature name, joined by
     * commas, into addressTextView.
     */
    public void findAddress() {
        try {
            LatLng location = mMap.getCameraPosition().target;

            // The Geocoder is asked for Persian-language results.
            Geocoder geocoder = new Geocoder(getActivity(), new Locale("fa"));
            latitude = location.latitude;
            longitude = location.longitude;
            Log.e("latitude", "latitude--" + latitude);

            Log.e("latitude", "inside latitude--" + latitude);

            // Only one result is requested; with no result the text view keeps its previous text.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                // Only the first address's line, locality and feature name are shown; a missing
                // part appears as "null" through string concatenation, e.g. "Main St,null,12".
                String address = addresses.get(0).getAddressLine(0);
                String city = addresses.get(0).getLocality();
                String state = addresses.get(0).getAdminArea();
                String country = addresses.get(0).getCountryName();
                String postalCode = addresses.get(0).getPostalCode();
                String knownName = addresses.get(0).getFeatureName();

                ((TextView) view.findViewById(R.id.addressTextView)).setText(address + "," + city + "," + knownName);

            }
        } catch (Exception e) {
            e.printStackTrace(); // getFromLocation() may sometimes fail
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Cleared on every resume, so the next location fix recenters the camera once more.
        moveCameraToCurrentLocationFromGPS =false;
    }





    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is stored before initializeView and startRepeatingTask run, because the first
        // status poll runs synchronously and writes into it.
        view = inflater.inflate(R.layout.track_zaldato_fragment, container,
                false);

        // getMapAsync calls onMapReady later; until then mMap stays null.
        mapFragment = ((TouchableMapFragment) getChildFragmentManager().findFragmentById(R.id.map));
        mapFragment.getMapAsync(this);

        initializeView();
        // On API 23 and up the runtime dialog is shown and its answer arrives in
        // onRequestPermissionsResult, so the check below only reflects permissions already
        // granted.
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(permString, permCode);
        }

        hasAndroidPermissions = CheckPermissions.hasPermissions(getActivity().getApplicationContext(),
                permString);

        // Below API 23 install-time permissions apply, so the flag is forced true.
        if (Build.VERSION.SDK_INT < 23) {
            hasAndroidPermissions = true;
        }

        networkLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        gpsLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);


        mHandler = new Handler();
        // Runs updateStatus at once on this thread and then every mInterval milliseconds.
        startRepeatingTask();
        return view;
    }


    /**
     * Reports whether the GPS provider is switched on in the secure settings; initializeView uses
     * it to decide whether to show the GPS prompt.
     */
    private Boolean displayGpsStatus() {
        boolean gpsStatus = android.provider.Settings.Secure
                .isLocationProviderEnabled(getActivity().getBaseContext()
                        .getContentResolver(), LocationManager.GPS_PROVIDER);
        if (gpsStatus) {
            return true;

        } else {
            return false;
        }
    }

    /**
     * Called from the custom myLocation button. It does nothing when the map has no fix yet;
     * otherwise it animates to the fix at zoom 16.
     */
    void getCurrentLocation() {
        Location myLocation = mMap.getMyLocation();
        if (myLocation != null) {
            double dLatitude = myLocation.getLatitude();
            double dLongitude = myLocation.getLongitude();
            Log.i("APPLICATION", " : " + dLatitude);
            Log.i("APPLICATION", " : " + dLongitude);
            mMap.animateCamera(CameraUpdateFactory
                    .newLatLngZoom(new LatLng(dLatitude, dLongitude), 16));

        }
    }

    /**
     * Recenters the camera on the first fix after each onResume only; later fixes leave the camera
     * alone until moveCameraToCurrentLocationFromGPS is cleared again.
     */
    private GoogleMap.OnMyLocationChangeListener myLocationChangeListener = new GoogleMap.OnMyLocationChangeListener() {

        @Override
        public void onMyLocationChange(Location location) {
            if (!moveCameraToCurrentLocationFromGPS) {
                moveCameraToCurrentLocationFromGPS = true;
                if (mMap != null)
                mMap.animateCamera(CameraUpdateFactory
                        .newLatLngZoom(new LatLng(location.getLatitude(),
                                location.getLongitude()), 16));
            }

        }
    };

    Marker currentLocation=null;

    /**
     * False means the next location fix should move the camera; the listener sets it and onResume
     * clears it.
     */
    public boolean moveCameraToCurrentLocationFromGPS=false;


    /**
     * Asks the nearAgents web service for agents around the camera centre, redraws the map with
     * one car marker per agent, then shows the agent count.
     */
    public void getAgentLocations() {

        try {
            // The request body is {"location":{"lat":..,"lon":..}}, built from the camera target.
            JSONObject params = new JSONObject();
            JSONObject location = new JSONObject();
            location.put("lat", mMap.getCameraPosition().target.latitude);
            location.put("lon", mMap.getCameraPosition().target.longitude);
            params.put("location", location);
            WebServiceClient webServiceClient = new WebServiceClient(false, getActivity(),
                    new AsyncResponse() {
                        @Override
                        public void preExecute() {

                        }

                        @Override
                        public void postExecute(Object out) {

                            if (out != null) {

                                try {
                                    // The service returns its JSON as a string in the SOAP
                                    // "return" property; agentList holds objects whose latitude
                                    // and longitude are strings parsed to doubles.
                                    SoapObject objTemp = (SoapObject) out;
                                    String jsonStr = objTemp.getProperty("return").toString();
                                    JSONObject obj = new JSONObject(jsonStr);
                                    String s = (String) obj.get("status");
                                    JSONArray agentLocations = obj.getJSONArray("agentList");

                                    // Clearing first removes every earlier marker, so only this
                                    // reply's agents remain; for three agents textView2 reads "3"
                                    // followed by a fixed Persian label.
                                    mMap.clear();
                                    for (int i = 0; i < agentLocations.length(); i++) {
                                        JSONObject agent = agentLocations.getJSONObject(i);

                                        MarkerOptions markerOptions =
                                                new MarkerOptions().position(new LatLng(Double.parseDouble(agent.getString("latitude")), Double.parseDouble(agent.getString("longitude"))))
                                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.car_marker));

                                        mMap.addMarker(markerOptions);

                                    }
                                    ((TextView) view.findViewById(R.id.textView2)).setText(agentLocations.length() + " " + "خودروی امدادی");
                                } catch (JSONException e) {
                                    // A JSON error before mMap.clear leaves the old markers; one
                                    // inside the loop leaves only the markers added so far.
                                    e.printStackTrace();
                                }
                            }
                        }

                    });
            // The reply is handed to postExecute above.
            webServiceClient.execute("nearAgents", params.toString());
        } catch (Exception e) {

        }
    }

    /**
     * Shows a prompt when GPS is off and a blocking dialog when the Google Play services check
     * fails; both checks run each time onCreateView runs.
     */
    public void initializeView() {
        Boolean flag = displayGpsStatus();
        if (!flag) {
            alertDialog = new LoadingFragmentDialog();
            Bundle args = new Bundle();
            args.putString("message", getResources().getString(R.string.gps_not_connected));
            alertDialog.setArguments(args);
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
            // Shown through the activity's fragment manager under the tag alert_fragment_dialog.
            alertDialog.show(getActivity().getSupportFragmentManager(), "alert_fragment_dialog");
        }
        if (!CheckGooglePlayService.checkGooglePlayServiceAvailability(getActivity(), 6587000)) {
            // The dialog cannot be cancelled; its only button opens the update link and then
            // leaves this screen through onBackPressed.
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.st_alert_map)
                    .setMessage(R.string.st_alert_update_playservices)
                    .setCancelable(false)
                    .setPositiveButton(R.string.st_accept,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    Intent browserIntent = new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse(getString(R.string.update_play_service_link)));
                                    startActivity(browserIntent);
                                    getActivity().onBackPressed();
                                }
                            })
                    .setIcon(
                            android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }


    /**
     * Periodically re-reads the stored zaldato status and updates the screen.
     */

    private int mInterval = 30000; // 30 seconds
    /**
     * The finally block reposts the runnable even when updateStatus throws, so polling continues
     * until stopRepeatingTask removes it.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {

                updateStatus();
            } finally {
                mHandler.postDelayed(mStatusChecker, mInterval);
            }
        }
    };


    void startRepeatingTask() {
        // The first run is direct, not posted, so updateStatus runs before onCreateView returns.
        mStatusChecker.run();
    }

    void stopRepeatingTask() {
        // Removes any queued run of mStatusChecker.
        mHandler.removeCallbacks(mStatusChecker);
    }

    /**
     * Reads the saved request state and decides what the screen does. vazeeiat "0" and "1" only
     * change peygiriText, and the ending combinations clear the preferences and leave the screen.
     * vazeeiat "2" with any other vazeatZaldato shows the assigned emdadgar and fetches its
     * position.
     */
    public void updateStatus() {
        // Reset on each poll, so a marker is only labelled while an emdadgar is assigned.
        title = "";
        sniptext = "";
        String tempStr;
        // Mode 0 is MODE_PRIVATE. Every missing key reads as an empty string, so with nothing
        // stored none of the branches match.
        SharedPreferences zaldatoSharePref = getActivity().getSharedPreferences(
                "zaldato_info", 0);

        String newEventInfo = zaldatoSharePref.getString("eventInfo", "");
        String newVazeeiat = zaldatoSharePref.getString(
                "vazeeiat", "");
        String newEmdadgarID = zaldatoSharePref.getString(
                "emdadgarID", "");
        String newZaldatoId = zaldatoSharePref.getString(
                "zaldatoID", "");

        String newVazeatZaldato = zaldatoSharePref.getString("vazeatZaldato", "");
        String emdadgarPelak = zaldatoSharePref.getString("emdadgarPelak", "");
        String emdadgarMobile = zaldatoSharePref.getString("emdadgarMobile", "");
        String emdadgarName = zaldatoSharePref.getString("emdadgarName", "");

        System.out.println("State: " + newVazeeiat);
        System.out.println("ZaldatoState: " + newVazeatZaldato);
        SharedPreferences.Editor zaldatoShareEditor = zaldatoSharePref.edit();

        if (newVazeeiat.equals("0")) {

            ((TextView) view.findViewById(R.id.peygiriText)).setText("امداد شما در حال بررسی است. لطفا منتظر تماس همکاران بمانید.");
        } else if (newVazeeiat.equals("1")) {
            // eventInfo must contain "-": it is split there and the second piece is shown as the
            // tracking code, so "12-345" gives "345".
            tempStr = newEventInfo;
            String[] tokens = tempStr.split("-");
            ((TextView) view.findViewById(R.id.peygiriText)).setText("امداد شما بررسی شده است و در دست اقدام است. کد پیگیری امداد شما" + tokens[1] + "میباشد لطفا منتظر بمانید.");
        } else if (newVazeeiat.equals("4") && newVazeatZaldato.equals("2")) {

            Toast.makeText(getActivity(),
                    "امداد شما پایان یافته است", Toast.LENGTH_LONG).show();
            // Finished request: commit writes the cleared preferences before returning, so the
            // next read finds them empty. The static Zaldato activity is then recreated if still
            // alive, and this activity pops its fragments.
            zaldatoShareEditor.clear();
            zaldatoShareEditor.commit();
            if (Zaldato.zaldatoActivity != null && !Zaldato.zaldatoActivity.isFinishing()) {

                Zaldato.zaldatoActivity.recreate();
            }
            ((ZaldatoActivity) getActivity()).popFragments();
        }
        // This starts a separate if chain, but its values "3" and "2" differ from "0", "1" and "4"
        // above, so at most one chain acts on a poll.
        if (newVazeeiat.equals("3")) {

            zaldatoShareEditor.clear();
            zaldatoShareEditor.commit();
            Toast.makeText(getActivity(),
                    "امداد شما باطل شده است", Toast.LENGTH_LONG).show();
            if (Zaldato.zaldatoActivity != null && !Zaldato.zaldatoActivity.isFinishing()) {

                Zaldato.zaldatoActivity.recreate();
            }
            ((ZaldatoActivity) getActivity()).popFragments();
        } else if (newVazeeiat.equals("2")) {
            // Under vazeeiat "2", vazeatZaldato "3" and "4" end the request with different toasts;
            // any other value means an emdadgar has been sent.
            if (newVazeatZaldato.equals("3")) {


                ((TextView) view.findViewById(R.id.peygiriText)).setText("امداد شما باطل شده است");

                zaldatoShareEditor.clear();
                zaldatoShareEditor.commit();
                Toast.makeText(getActivity(),
                        "امداد شما باطل شده است", Toast.LENGTH_LONG).show();
                if (Zaldato.zaldatoActivity != null && !Zaldato.zaldatoActivity.isFinishing()) {

                    Zaldato.zaldatoActivity.recreate();
                }
                ((ZaldatoActivity) getActivity()).popFragments();

            } else if (newVazeatZaldato.equals("4")) {
                zaldatoShareEditor.clear();
                zaldatoShareEditor.commit();
                Toast.makeText(getActivity(),
                        "امداد شما لغو شده است", Toast.LENGTH_LONG).show();
                if (Zaldato.zaldatoActivity != null && !Zaldato.zaldatoActivity.isFinishing()) {

                    Zaldato.zaldatoActivity.recreate();
                }
                ((ZaldatoActivity) getActivity()).popFragments();

            } else {
                // These become the marker's title and snippet in getAgentLoc's reply, so they are
                // set before the call whose callback reads the fields.
                title = "نام امدادگر: " + emdadgarName + "\n";
                sniptext = "شماره پلاک: " + emdadgarPelak + "\n" + "شماره موبایل: " + emdadgarMobile;

                getAgentLoc(newEmdadgarID);


                // peygiriBack is hidden, and the text names the emdadgar code.
                view.findViewById(R.id.peygiriBack).setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.peygiriText)).setText(" امدادگر با کد " + newEmdadgarID + " برای خدمت رسانی اعزام شده است.");
            }
        }

    }

    /**
     * Fetches one emdadgar's position from getAgentLoc and replaces the map contents with a single
     * car marker there, labelled with title and sniptext, then zooms to it at 16. It is called
     * again on every poll while the emdadgar stays assigned.
     */
    public void getAgentLoc(String emdadgarId) {

        try {
            JSONObject params = new JSONObject();
            params.put("emdadgarId", emdadgarId);
            WebServiceClient webServiceClient = new WebServiceClient(false, getActivity(),
                    new AsyncResponse() {
                        @Override
                        public void preExecute() {

                        }

                        @Override
                        public void postExecute(Object out) {

                            try {
                                if (out != null) {
                                    try {
                                        SoapObject objTemp = (SoapObject) out;
                                        String jsonStr = objTemp.getProperty("return").toString();
                                        JSONObject obj = new JSONObject(jsonStr);
                                        String latitude = obj.getJSONObject("agent").getString("latitude");
                                        String longitude = obj.getJSONObject("agent").getString("longitude");
                                        // The map is cleared and the info window adapter replaced
                                        // on every reply, so each successful poll leaves one
                                        // marker.
                                        mMap.clear();
                                        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                                            @Override
                                            public View getInfoWindow(Marker marker) {
                                                // Returning null keeps the map's default window
                                                // frame and makes it ask getInfoContents for the
                                                // inner view.
                                                return null;
                                            }

                                            @Override
                                            public View getInfoContents(Marker marker) {
                                                // The title goes into tv_lat and the snippet into
                                                // tv_lng of the emdadinfowindows layout.
                                                View v = getActivity().getLayoutInflater().inflate(R.layout.emdadinfowindows, null);
                                                TextView tvtitle = ((TextView) v.findViewById(R.id.tv_lat));
                                                TextView tvadd = ((TextView) v.findViewById(R.id.tv_lng));

                                                tvtitle.setText(marker.getTitle());
                                                tvadd.setText(marker.getSnippet());
                                                // Returning the view containing InfoWindow contents
                                                return v;
                                            }
                                        });

                                        MarkerOptions positionmarker = new MarkerOptions()
                                                .position(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude))).title(title).snippet(sniptext).icon(BitmapDescriptorFactory.fromResource(R.drawable.car_marker));

                                        // The marker is visible only when title is non-null and
                                        // non-empty.
                                        if (title != null) {
                                            if (!title.equals("")) {
                                                positionmarker.visible(true);
                                            } else {
                                                positionmarker.visible(false);
                                            }
                                        } else {
                                            positionmarker.visible(false);
                                        }

                                        // showInfoWindow opens the window immediately instead of
                                        // waiting for a tap.
                                        mMap.addMarker(positionmarker).showInfoWindow();

                                        mMap.animateCamera(CameraUpdateFactory
                                                .newLatLngZoom(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)), 16));
                                    } catch (Exception e) {

                                    }
                                }

                            } catch (Exception e) {
                            }
                        }
                    });
            // The body is {"emdadgarId": id}. Any failure while handling the reply is swallowed
            // and leaves the map as it was at the point of failure.
            webServiceClient.execute("getAgentLoc",params.toString());
        } catch (Exception e) {

        }
    }

    /**
     * Stores the map and enables the location layer only if permission is already known to be
     * granted. It wires the custom myLocation button in place of the built-in one.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if (hasAndroidPermissions) {
            mMap.setMyLocationEnabled(true);
        }

        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.setTrafficEnabled(true);
        // The listener drives the one-time recenter after each resume.
        mMap.setOnMyLocationChangeListener(myLocationChangeListener);
        view.findViewById(R.id.myLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCurrentLocation();
            }
        });

        // All four callbacks are empty, so map gestures trigger nothing here.
        new MapStateListener(mMap, mapFragment, getActivity()) {
            @Override
            public void onMapTouched() {
                // Map touched
            }

            @Override
            public void onMapReleased() {
                // Map released
            }

            @Override
            public void onMapUnsettled() {
                // Map unsettled
            }

            @Override
            public void onMapSettled() {
                // Map settled
            }
        };
    }
}
