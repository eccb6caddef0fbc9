/*
 * Shows the agents from Template as map markers, together with a marker for the phone's own
 * position and a camera zoomed in on that position. Loading starts only after the network,
 * location permission and GPS checks pass. onCreate asks for the map asynchronously and starts
 * AsyncLoadMap when permission is already held. On API 23+ onRequestPermissionsResult can start
 * the task instead, and the shared loadTask field keeps it from starting twice. The task polls on
 * a worker thread until onMapReady has stored the map and Template reports the agent list checked,
 * then draws on the UI thread. onDestroy cancels the task and dismisses the progress dialog.
 */
package information;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import formstyle.TransparentProgressDialog;

import ir.landatix.isaco.BaseClass2;
import ir.landatix.isaco.R;

import java.util.List;

import utility.AgentEntity;
import utility.CheckGooglePlayService;
import utility.CheckPermissions;
import utility.Template;

import webservice.CheckNetwork;

public class IkcoMap extends BaseClass2 implements OnMapReadyCallback {

    /**
     * The UI thread writes this field in onMapReady, and AsyncLoadMap.doInBackground polls it on a
     * worker thread. Because it is volatile, that loop sees the write.
     */
    private volatile GoogleMap googleMap;
    private SupportMapFragment mapFragment;
    /**
     * onRequestPermissionsResult replaces this tracker. onPostExecute reads whichever instance is
     * current when it places the phone marker.
     */
    GPSTracker gps;
    /**
     * Whichever path starts the load creates this dialog lazily, because onPreExecute calls show()
     * on it without a null check.
     */
    TransparentProgressDialog pbHeaderProgress;
    /**
     * Holds the agent list, which onPostExecute reloads from Template before drawing.
     */
    List<AgentEntity> list;

    /**
     * Both permissions are requested together. hasAndroidPermissions ends up true only when every
     * returned result is granted.
     */
    String[] permString = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * This request code must equal the case 200 handled in onRequestPermissionsResult.
     */
    int permCode = 200;
    boolean hasAndroidPermissions = false;
    boolean isBreak = false;
    /**
     * Stays null until a path starts loading. The permission callback tests it so that it starts
     * no second task.
     */
    AsyncLoadMap loadTask;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts the sleep in doInBackground, which then returns. A cancelled
        // AsyncTask runs onCancelled instead of onPostExecute, so no markers are drawn.
        if(loadTask != null)
            loadTask.cancel(true);
        // A dialog still showing would outlive its activity's window, so it is dismissed here.
        if(pbHeaderProgress != null)
            pbHeaderProgress.dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request code used in onCreate is handled. Any other code is ignored.
        switch (requestCode) {
            case 200:

                // The loop stops at the first denial. For example, results {GRANTED, DENIED} set
                // the flag to true and then to false. An empty result array, as when the request
                // is interrupted, leaves the flag as it was.
                for (int permIndex : grantResults) {
                    if (permIndex == PackageManager.PERMISSION_GRANTED) {
                        hasAndroidPermissions = true;
                    } else {
                        hasAndroidPermissions = false;
                        break;
                    }
                }
                // A denial does nothing here; the toast is shown only on the onCreate path.
                if (hasAndroidPermissions == true) {
                    //create class object
                    gps = new GPSTracker(IkcoMap.this);
                    // check if GPS enabled
                    if (gps.canGetLocation()) {

                        list = Template.getAgentList(IkcoMap.this);

                        // Loading starts only if no load task has been started yet, here or in
                        // onCreate. onPostExecute needs the map to have arrived by then; otherwise
                        // it shows the Play services alert.
                        if (loadTask == null) {

                            // The dialog must be non-null before execute, because onPreExecute
                            // shows it. One that is already showing is dismissed first.
                            if (pbHeaderProgress == null)
                                pbHeaderProgress = new TransparentProgressDialog(IkcoMap.this, R.drawable.loading);
                            else if (pbHeaderProgress.isShowing())
                                pbHeaderProgress.dismiss();

                            loadTask = new AsyncLoadMap();
                            loadTask.execute();
                        }
                    } else {
                        // can't get location
                        // GPS or Network is not enabled
                        // Ask user to enable GPS/network in settings
                        gps.showSettingsAlert();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain the map fragment R.id.map. If findFragmentById returns null, the
        // getMapAsync call below throws.
        setContentView(R.layout.map);

        mapFragment = ((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map));
        // onMapReady stores the map later. Until then googleMap is null, and doInBackground waits
        // on that.
        mapFragment.getMapAsync(this);

        TextView footer = (TextView) findViewById(R.id.textView2);
        footer.setText(R.string.st_agent_all);

        // On API 23 and above the result arrives later in onRequestPermissionsResult, so that
        // callback starts AsyncLoadMap only if the code below has not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The request is made whatever the current grant state is. Its answer arrives in
            // onRequestPermissionsResult after onCreate has returned.
            ActivityCompat.requestPermissions(IkcoMap.this, permString, permCode);
        }

        gps = new GPSTracker(IkcoMap.this);
        // With no connection, a non-cancelable dialog is shown instead. Its button finishes the
        // activity, and no load task is started.
        if (!CheckNetwork.haveNetworkConnection(IkcoMap.this))
        {
            new AlertDialog.Builder(IkcoMap.this)
                    .setTitle(R.string.st_alert_nointernet)
                    .setMessage(R.string.st_alert_checkinternet)
                    .setCancelable(false)
                    .setPositiveButton(R.string.st_accept,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                    .setIcon(android.R.drawable.ic_dialog_alert).show();
        }
        else {

            hasAndroidPermissions = CheckPermissions.hasPermissions(getApplicationContext(), permString);

            // Below API 23, permissions are granted at install time, so the flag is forced true.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                hasAndroidPermissions = true;

            if(hasAndroidPermissions == true) {
                // check if GPS enabled
                if (gps.canGetLocation()) {

                    list = Template.getAgentList(IkcoMap.this);

                    // getMapAsync is asynchronous, so the map is normally still null here and this
                    // branch runs.
                    if (googleMap == null) {

                        if (pbHeaderProgress == null)
                            pbHeaderProgress = new TransparentProgressDialog(IkcoMap.this, R.drawable.loading);
                        else if (pbHeaderProgress.isShowing())
                            pbHeaderProgress.dismiss();

                        loadTask = new AsyncLoadMap();
                        loadTask.execute();
                    }
                } else {
                    // can't get location
                    // GPS or Network is not enabled
                    // Ask user to enable GPS/network in settings
                    gps.showSettingsAlert();
                }
            }
            else
            {
                // On API 23+ the pending permission dialog can still grant access, and the load
                // then starts from onRequestPermissionsResult.
                Toast.makeText(getApplicationContext(), R.string.st_alert_location_detail, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap gMap) {
        googleMap = gMap;
    }

    /**
     * Shows the progress dialog before running and draws the markers on the UI thread afterwards.
     * It needs pbHeaderProgress to be non-null, which both callers ensure before execute. The
     * background step waits (at most 30 s) for the map and for the list Template loads.
     */
    private class AsyncLoadMap extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {

            pbHeaderProgress.show();
        }

        @Override
        protected Void doInBackground(String... arg0) {
            try {
                // The loop exits as soon as the map is present and the agent check is done. After
                // 150 tries of 200 ms it stops anyway, and onPostExecute decides whether the map
                // arrived.
                for (int i = 0; i < 150 && (googleMap == null || !Template.isAgentCheck()); i++)
                    Thread.sleep(200);
            } catch (InterruptedException e) {
                // An interrupt, for example from cancel(true) in onDestroy, ends the wait early.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            pbHeaderProgress.dismiss();

            // A missing map and a failed Play services check both lead to the same update alert in
            // the else branch.
            if(googleMap != null && CheckGooglePlayService.checkGooglePlayServiceAvailability(getApplicationContext(), 6587000)) {

                // The list is reread because Template may only have filled it during the wait.
                list = Template.getAgentList(IkcoMap.this);

                if(list != null) {

                    for (AgentEntity entity : list) {

                        // skip agents without a usable position
                        if(entity.getLat().equals("null") || entity.getLon().equals("null")) {
                            continue;
                        }

                        // parseDouble throws NumberFormatException for text that is not a number.
                        // That exception is not caught here.
                        double lat = Double.parseDouble(entity.getLat().toString());
                        double lng = Double.parseDouble(entity.getLon().toString());

                        // Each loop pass installs a new adapter that replaces the previous one, so
                        // one adapter renders the info windows of all markers.
                        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                            // Use default InfoWindow frame

                            @Override
                            public View getInfoWindow(Marker arg0) {
                                return null;
                            }
                            // Defines the contents of the InfoWindow

                            @Override
                            public View getInfoContents(Marker marker) {
                                // Getting view from the layout file infowindows
                                View v = getLayoutInflater().inflate(R.layout.infowindows, null);
                                TextView tvtitle = (TextView) v.findViewById(R.id.tv_lat);
                                TextView tvadd = (TextView) v.findViewById(R.id.tv_lng);
                                // Setting the title
                                tvtitle.setText(marker.getTitle());
                                // Setting the snippet
                                tvadd.setText(marker.getSnippet());
                                // Returning the view containing InfoWindow contents
                                return v;
                            }
                        });

                        // The title is the st_agent text followed by the agent code. The snippet
                        // holds three lines joined by "\n": name, telephone, and province, city
                        // and address.
                        MarkerOptions marker = new MarkerOptions().position(new LatLng(lat, lng)).title(getResources().getString(R.string.st_agent) + entity.getCode());
                        marker.snippet(getResources().getString(R.string.st_agent_name) + entity.getName() + "\n" + getResources().getString(R.string.st_tel) + entity.getTel() + "\n" + getResources().getString(R.string.st_address) + entity.getProvinceName() + " " + entity.getCityName() + " " + entity.getAddress());
                        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.location));

                        googleMap.addMarker(marker);
                    }
                }

                // The phone marker is added even when the agent list is null. It uses the
                // tracker's coordinates as read at this moment.
                double phoneLat = gps.getLatitude();
                double phoneLon = gps.getLongitude();
                MarkerOptions markerPhone = new MarkerOptions().position(new LatLng(phoneLat, phoneLon)).title(getResources().getString(R.string.st_currentlocation));
                markerPhone.icon(BitmapDescriptorFactory.fromResource(R.drawable.mylocation));
                googleMap.addMarker(markerPhone);

                // The camera is centred on the phone position at zoom level 14.
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(phoneLat, phoneLon)).zoom(14)
                        .build();

                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            }
            else
            {
                // Accepting opens the update link through an ACTION_VIEW intent and then finishes
                // this activity.
                new AlertDialog.Builder(IkcoMap.this)
                        .setTitle(R.string.st_alert_map)
                        .setMessage(R.string.st_alert_update_playservices)
                        .setCancelable(false)
                        .setPositiveButton(R.string.st_accept,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.update_play_service_link)));
                                        startActivity(browserIntent);
                                        finish();
                                    }
                                })
                        .setIcon(android.R.drawable.ic_dialog_alert).show();

            }
        }
    }
}
