/*
 * Shows dealer locations and the device's own position as markers on a Google map. onCreate asks
 * for the map asynchronously and requests location permissions on API 23 and above. It then checks
 * the network, permissions and location, and if all pass it reads the shop list and starts
 * AsyncLoadMap. A permission grant that arrives later through onRequestPermissionsResult can start
 * the same task. The task waits off the UI thread until onMapReady has stored the map and Template
 * reports the shop data ready. Its onPostExecute then adds one marker per dealer with coordinates,
 * adds one for the current location, and moves the camera there.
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

public class IsacoMap extends BaseClass2 implements OnMapReadyCallback {
    GPSTracker gps;
    List<AgentEntity> list;
    private SupportMapFragment mapFragment;
    /**
     * Written on the UI thread in onMapReady and polled by doInBackground on a worker thread, so
     * volatile makes the write visible to that loop.
     */
    private volatile GoogleMap googleMap;
    TransparentProgressDialog pbHeaderProgress;
    String permString[] = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult matches it with the
     * literal 200, so the two must change together.
     */
    int permCode = 200;
    boolean hasAndroidPermissions = false;
    boolean isBreak = false;
    AsyncLoadMap loadTask;

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // cancel(true) interrupts the sleeping wait loop so the background step stops early, and
        // AsyncTask then skips onPostExecute, so no markers are drawn on a finished activity.
        if (loadTask != null)
        {
            loadTask.cancel(true);
        }
        if (pbHeaderProgress != null)
        {
            // Dismissing here keeps the dialog window from outliving the activity.
            pbHeaderProgress.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 200:

                // Every result must be granted: the first denial sets the flag false and breaks,
                // so granting fine but not coarse location still counts as refused. With an empty
                // array, as when the request is cancelled, the loop does nothing and the flag
                // keeps its earlier value.
                for (int r:grantResults) {
                    if (r == PackageManager.PERMISSION_GRANTED) {
                        hasAndroidPermissions = true;
                    } else {
                        hasAndroidPermissions = false;
                        break;
                    }
                }
                if (hasAndroidPermissions) {
                    // A fresh tracker is built so location is read now that access has been
                    // granted.
                    gps = new GPSTracker(this);
                    if (gps.canGetLocation()) {
                        list = Template.getShopList(IsacoMap.this);
                        // Loading starts only if no load task has been started yet, here or in
                        // onCreate.
                        if (loadTask == null) {

                            // An existing dialog is reused, and a showing one is dismissed first
                            // because onPreExecute calls show again.
                            if (pbHeaderProgress == null) {
                                pbHeaderProgress = new TransparentProgressDialog(this, R.drawable.loading);
                            } else if (pbHeaderProgress.isShowing()) {
                                pbHeaderProgress.dismiss();
                            }
                            loadTask = new AsyncLoadMap();
                            loadTask.execute();
                        }
                    }
                    else {
                        // With location turned off no load is started; the user is sent toward the
                        // settings instead.
                        gps.showSettingsAlert();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map);
        mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later through onMapReady; the background task polls for it rather than
        // assuming it is ready.
        mapFragment.getMapAsync(this);

        TextView tvTitle = (TextView) findViewById(R.id.textView2);
        tvTitle.setText(R.string.st_dealer_map);

       // From API 23 access is asked at run time. A grant later arrives in
       // onRequestPermissionsResult, which starts the load unless the steps below already have.
       if(Build.VERSION.SDK_INT >= 23)
        {
            ActivityCompat.requestPermissions(IsacoMap.this, permString, permCode);
        }
        gps = new GPSTracker(this);
        boolean internetCheck = CheckNetwork.haveNetworkConnection(this);
        // Without a connection only the blocking alert is shown; its button closes the activity
        // and no load is started.
        if (!internetCheck) {

            AlertDialog.Builder ald = new AlertDialog.Builder(this);
            ald.setTitle(R.string.st_alert_nointernet)
                    .setMessage(R.string.st_alert_checkinternet)
                    .setCancelable(false)
                    .setPositiveButton(R.string.st_accept,
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    finish();
                                }
                            })
                    .setIcon(android.R.drawable.ic_dialog_alert).show();
        } else {


            hasAndroidPermissions = CheckPermissions.hasPermissions(getApplicationContext(), permString);

            // Below API 23 permissions are granted at install, so the flag is forced true whatever
            // the check returned.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                hasAndroidPermissions = true;
            }

            if (hasAndroidPermissions) {

                if (gps.canGetLocation()) {
                    list = Template.getShopList(IsacoMap.this);
                    // The task is started only while the map is still missing; if onMapReady has
                    // already run, this path starts no load.
                    if (googleMap == null) {
                        if (pbHeaderProgress == null) {
                            pbHeaderProgress = new TransparentProgressDialog(IsacoMap.this, R.drawable.loading);
                        } else if (pbHeaderProgress.isShowing()) {
                            pbHeaderProgress.dismiss();
                        }
                        loadTask = new AsyncLoadMap();
                        loadTask.execute();
                    }
                } else {
                    gps.showSettingsAlert();
                }
            } else {
                // Missing permission only shows a notice here; a grant from the run-time request
                // is handled in onRequestPermissionsResult.
                Toast.makeText(getApplicationContext(), R.string.st_alert_location_detail, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        this.googleMap = googleMap;
    }

    /**
     * The background step waits (at most 30 s) for the map and for the list Template loads. All
     * drawing happens in onPostExecute on the UI thread.
     * onPreExecute needs pbHeaderProgress already created, which both callers do before execute.
     */
    private class AsyncLoadMap extends AsyncTask<String, Void, Void> {
        protected void onPreExecute() {
            pbHeaderProgress.show();
        }

        @Override
        protected Void doInBackground(String... arg0) {
            try {
                // Polls every 200 ms for at most 150 rounds, which is 150 × 200 ms = 30 s. It
                // stops early once the map is set and the shop check passes. On timeout
                // onPostExecute still runs, and a missing map leads to the alert branch.
                for (int i = 0; i < 150 && (googleMap == null || !Template.isShopCheck()); i++)
                    Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            pbHeaderProgress.dismiss();
            // Markers are drawn only when the map arrived and the Play services check passes for
            // the given version value; in every other case, including the 30 s timeout, the update
            // alert is shown.
            if (googleMap != null && CheckGooglePlayService.checkGooglePlayServiceAvailability(getApplicationContext(), 6587000)) {
                // Read again because the shop data may have finished loading during the wait.
                list = Template.getShopList(IsacoMap.this);

                if (list != null) {
                    for (AgentEntity agentEntity : list) {

                        // Coordinates arrive as strings, and the literal "null" marks a missing
                        // value. An entry is skipped when either is "null".
                        if (!agentEntity.getLat().equals("null") && !agentEntity.getLon().equals("null"))
                        {
                            // Any value other than the literal "null" must be text that
                            // Double.parseDouble accepts.
                            double lat = Double.parseDouble(agentEntity.getLat());
                            double lon = Double.parseDouble(agentEntity.getLon());
                            // The adapter is set again for each dealer, and the map keeps only the
                            // last one. All of them build the same view, so every marker gets the
                            // same two-line info layout.
                            googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter()
                            {

                                @Override
                                public View getInfoWindow(Marker marker)
                                {
                                    // Returning null keeps the default window frame and makes the
                                    // map call getInfoContents for the body.
                                    return null;
                                }

                                @Override
                                public View getInfoContents(Marker marker)
                                {
                                    View v = getLayoutInflater().inflate(R.layout.isacoinfowindows, null);

                                    TextView tvtitle = (TextView) v.findViewById(R.id.tv_lat);
                                    TextView tvadd = (TextView) v.findViewById(R.id.tv_lng);

                                    tvtitle.setText(marker.getTitle());
                                    tvadd.setText(marker.getSnippet());

                                    return v;
                                }
                            });


                            MarkerOptions marker = new MarkerOptions().position(
                                    new LatLng(lat, lon)).title(getResources().getString(R.string.st_dealer_desc)+agentEntity.getCode());
                            // The snippet holds three lines joined by "\n": name, telephone, and
                            // province, city and address separated by spaces.
                            marker.snippet(getResources().getString(R.string.st_agent_name)+agentEntity.getName()+"\n"+
                                    getResources().getString(R.string.st_tel)+agentEntity.getTel()+"\n"+
                                    getResources().getString(R.string.st_address)+agentEntity.getProvinceName()+" "+
                                            agentEntity.getCityName()+" "+agentEntity.getAddress());

                            // Changing marker icon
                            marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.isacolocation));

                            // adding marker
                            googleMap.addMarker(marker);
                        }
                    }
                }

                // current location
                double latitude = gps.getLatitude();
                double longitude = gps.getLongitude();

                // create marker
                MarkerOptions marker = new MarkerOptions().position(
                        new LatLng(latitude, longitude)).title(getResources().getString(R.string.st_currentlocation));
                marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.mylocation));
                googleMap.addMarker(marker);

                // Centers on the device position at zoom 14 with an animated move.
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(latitude, longitude)).zoom(14).build();
                googleMap.animateCamera(CameraUpdateFactory
                        .newCameraPosition(cameraPosition));
            }
            else
            {
                AlertDialog.Builder ald = new AlertDialog.Builder(IsacoMap.this);
                ald.setTitle(R.string.st_alert_map)
                        .setMessage(R.string.st_alert_update_playservices)
                        .setCancelable(false)
                        .setPositiveButton(R.string.st_accept,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int id) {

                                        // Accepting opens the update link from resources in a
                                        // browser and then closes this screen, since the map
                                        // cannot be used.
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
