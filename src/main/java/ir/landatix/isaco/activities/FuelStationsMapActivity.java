/*
 * Shows fuel stations on a Google map, with each station type drawn as its own icon and nearby
 * stations grouped into clusters. Users can open a station's details, switch the station-type
 * layer, toggle satellite view, center on their location and pass the stations to an AR screen. At
 * startup onMapReady builds the cluster manager and renderer, then clicks the layers button. The
 * layer dialog's choice clears the map and calls fetchStations, whose successful response feeds
 * StationsLoadTask. That task parses Station objects, stores them in DataManager and clusters the
 * chosen layer. A GoogleApiClient is rebuilt and connected on every resume and disconnected on
 * pause, and its fixes update the static currentLatLng.
 */
package ir.landatix.isaco.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import ir.landatix.isaco.R;
import ir.landatix.isaco.app.MyApplication;
import ir.landatix.isaco.models.DataManager;
import ir.landatix.isaco.models.Statics;
import ir.landatix.isaco.models.agent.Station;
import ir.landatix.isaco.models.geo.Agent2;
import ir.landatix.isaco.models.profile.Place;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shared.app.core.network.ApiRequest;
import shared.app.core.data.GeoDataProvider;
import shared.app.core.dialogs.LayerSelectDialog;
import shared.app.core.dialogs.MessageDialog;
import shared.app.core.utils.UiUtils;

/**
 * The activity itself receives the map-ready, marker-click, map-click, API-client connection and
 * location-update callbacks, so all of them share the fields below on the main thread.
 */
public class FuelStationsMapActivity extends MasActivity implements OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        GoogleMap.OnMapClickListener {
    /**
     * Static, so it is shared across instances. onMapReady, onConnected and onLocationChanged
     * write it, and moveToCurrentLocation and the my-location button read it.
     */
    public static LatLng currentLatLng;

    /**
     * Holds the stations of the current layer. doInBackground replaces it, clearMap empties it,
     * the AR button copies it and request code 2 in onActivityResult indexes into it.
     */
    private List<Station> stations;

    protected GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    /**
     * Only the first location fix moves the camera, so later fixes do not pull the view away from
     * where the user has panned.
     */
    protected boolean centerOnFirstFix=true;
    protected Location lastLocation;
    /**
     * True means the next press of the satellite button switches to satellite imagery.
     */
    private boolean satelliteToggle = true;
    /**
     * A station type code that is passed to the layer dialog and to DataManager.getStations. It
     * starts at 6, which getIconRes maps to the petrol icon.
     */
    private int mapLayerType = 6;
    protected SlidingUpPanelLayout slidingPanel;
    private ClusterManager<Station> clusterManager;
    private GoogleMap googleMap;
    protected UiSettings uiSettings;
    private FloatingActionButton satelliteButton;
    /**
     * Kept so onStop can cancel a parse that is still running.
     */
    private AsyncTask<Void, HashMap<String, MarkerOptions> ,List<Station>> stationsTask;
    /**
     * Ensures the location settings screen is opened at most once for each activity instance.
     */
    private boolean locationSettingsShown;
    /**
     * Runs the pulse loop. pulseMarker replaces it each time, and onDestroy clears its queue.
     */
    private Handler handler;

    /**
     * Width and height are rounded after scaling. For example, a 90x100 marker at scale 1.1
     * becomes 99x110. Filtering is off.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), false);
    }


    /**
     * Builds a new descriptor on every call, and this happens for each station the cluster
     * renderer draws.
     */
    private BitmapDescriptor getMarkerIcon(int type) {
        return BitmapDescriptorFactory.fromBitmap(getMarkerBitmap(type));
    }

    /**
     * Replaces the default marker icon for single stations only. Clusters keep the library's
     * default look.
     */
    private class StationClusterRenderer extends DefaultClusterRenderer<Station> {
        StationClusterRenderer(Activity activity, GoogleMap map, ClusterManager<Station> clusterManager) {
            super(activity, map, clusterManager);
        }

        @Override
        protected void onBeforeClusterItemRendered(Station station, MarkerOptions markerOptions) {
            super.onBeforeClusterItemRendered(station, markerOptions);
            markerOptions.icon(getMarkerIcon(station.getType()));
        }

        @Override
        protected void onClusterItemRendered(Station station, Marker marker) {
            // onMarkerClick finds the station by this "lat,lon" tag.
            marker.setTag(station.getLatLonText());
        }
    }

    // Repeatedly rescales the marker icon to make it pulse
    private void pulseMarker(Bitmap markerBitmap, Marker marker, final long duration) {
        // Stopping the previous loop first means only one marker pulses at a time. The earlier
        // marker keeps whatever scaled icon it last received.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = new Handler();
        final long startTime = System.currentTimeMillis();
        // With one cycle, the interpolation is sin(2π·input), which runs from -1 to 1 once per
        // duration.
        final CycleInterpolator interpolator = new CycleInterpolator((float) 1);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    long elapsed = System.currentTimeMillis() - startTime;
                    // elapsed keeps growing, so the input passes 1 and the sine wave repeats every
                    // duration. With 800 ms, elapsed 200 gives t = 1 and elapsed 600 gives t = -1.
                    float t = interpolator.getInterpolation(elapsed / (float) duration);
                    // The scale runs from 0.9 to 1.1. With the 90x100 marker bitmap, that is 81x90
                    // at the low point and 99x110 at the peak.
                    float x = 1.0f + (0.1f * t);
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(scaleBitmap(markerBitmap, x)));
                    // Reposts itself every 16 ms, roughly 60 frames a second. The loop stops only
                    // when an exception skips this repost, when the next pulseMarker call clears
                    // the queue or when the activity is destroyed.
                    handler.postDelayed(this, 16);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void animateCameraTo(LatLng latLng, float zoom) {
        try {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoom);
            // Before onMapReady this method does nothing, and camera errors are only logged.
            if (googleMap != null) {
                googleMap.animateCamera(cameraUpdate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Bitmap getMarkerBitmap(int type) {
        // The drawable must be a BitmapDrawable because of the cast. The result is a fixed 90x100
        // pixels whatever the screen density.
        Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(getIconRes(type))).getBitmap();
        return Bitmap.createScaledBitmap(bitmap, 90, 100, false);
    }

    /**
     * Maps a station type code to its drawable. Types 6 (petrol), 5 (CNG) and 4 (LPG) are handled;
     * any other type returns 0.
     */
    private int getIconRes(int type) {
        switch (type) {
            case 6:
                return R.drawable.ic_petrol_station;
            case 5:
                return R.drawable.ic_gas_station;
            case 4:
                return R.drawable.ic_liquid_gas_station;
        }
        return 0;
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, FuelStationsMapActivity.class);
    }

    @Override
    void afterResume() {

    }

    private void moveToCurrentLocation(int zoomLevel) {
        // Nothing happens until onMapReady, onConnected or a fix has set a position.
        if (currentLatLng == null) {
            return;
        }
        animateCameraTo(currentLatLng, zoomLevel);
    }

    private void requestLocationSettings() {
        openLocationSettings();
    }

    private boolean isLocationEnabled() {
        return UiUtils.isLocationEnabled(this);
    }

    private void createLocationRequest() {
        // onConnected reads this request. connect() returns before its callback arrives, so
        // creating the request later in onResume still happens before the updates are requested.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Updates arrive about every 10 minutes (600000 ms), and never more often than once a
        // minute (60000 ms).
        locationRequest.setInterval(600000);
        locationRequest.setFastestInterval(60000);
    }

    private void setupMap() {
        // Requests the location and camera permissions as soon as the map is ready. The AR button
        // checks the camera permission again separately.
        UiUtils.requestPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.setOnMarkerClickListener(this);
        googleMap.setOnMapClickListener(this);
        // The UI settings are configured only the first time this runs.
        if (uiSettings == null) {
            uiSettings = googleMap.getUiSettings();
            uiSettings.setAllGesturesEnabled(true);
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setZoomControlsEnabled(false);
        }
        try {
            // Without location permission this call throws, and the map simply shows no
            // my-location layer.
            googleMap.setMyLocationEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openLocationSettings() {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    protected synchronized void buildGoogleApiClient() {
        // Each onResume builds a fresh client with this activity as both the connection listener
        // and the failure listener.
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @SuppressLint("StaticFieldLeak")
    public void buttonClick(View view) {
        // Dispatches on the tapped view's id for the AR, layers, my-location and satellite
        // buttons.
        switch (view.getId()) {
            case R.id.fab_ar:
                // If the camera permission is missing, this press only requests it, and the user
                // must tap again after granting it.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.CAMERA
                    }, 0);
                } else {
                    progressContainer.setVisibility(View.VISIBLE);
                    // A copy, so the background loop is unaffected if clearMap or StationsLoadTask
                    // changes stations meanwhile.
                    final List<Station> stationList = new ArrayList<>(stations);
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            GeoDataProvider poiStore = GeoDataProvider.getInstance();
                            ArrayList<Agent2> poiArrayList = new ArrayList<>();
                            // The list index i becomes the point's first argument. A station whose
                            // coordinate getters throw is skipped, so the indices can have gaps.
                            for (int i = 0; i < stationList.size(); i++) {
                                Station station = stationList.get(i);
                                try {
                                    double lat = station.getLat();
                                    double lon = station.getLon();
                                    poiArrayList.add(new Agent2(i, String.valueOf(station.getId()), station.getTypeDesc(), station.getName(),
                                            lat, lon, ""));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The points are handed to the shared GeoDataProvider before
                            // onPostExecute starts GeoARActivity.
                            poiStore.setAgents(poiArrayList);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void arg0) {
                            progressContainer.setVisibility(View.GONE);
                            Intent intent = new Intent(FuelStationsMapActivity.this, GeoARActivity.class);
                            startActivity(intent);
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }


                break;

            case R.id.fab_layers:
                UiUtils.showDialog(this, new LayerSelectDialog(this, mapLayerType, args -> {
                    // The first callback argument carries the newly chosen station type.
                    mapLayerType = (int) args[0];
                    // fetchStations runs on a plain thread, which is why it changes
                    // progressContainer only through runOnUiThread.
                    new Thread(this::fetchStations).start();
                    clearMap();
                }));
                break;
            case R.id.fab_my_location:
                // Nothing happens while the map or a position is missing. If location services are
                // off, the first press opens the system settings. Every later press centers at
                // zoom 13, even if location is still off.
                if (googleMap != null && currentLatLng != null) {
                    if (!isLocationEnabled() && !locationSettingsShown) {
                        locationSettingsShown = true;
                        requestLocationSettings();
                    } else {
                        moveToCurrentLocation(13);
                    }
                }
                break;
            case R.id.fab_satellite:
                if (googleMap != null) {
                    if (satelliteToggle) {
                        googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        // The icon shows the mode that the next press will switch to.
                        satelliteButton.setImageResource(R.drawable.ic_street_view);
                    } else {
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        satelliteButton.setImageResource(R.drawable.ic_satellite);
                    }
                }
                satelliteToggle = !satelliteToggle;
                break;
        }
    }

    protected void clearMap() {
        if (googleMap != null) {
            // clear() also removes the markers the cluster renderer drew, and clearItems empties
            // the manager so later clustering does not restore them.
            googleMap.clear();
        }
        if (stations != null) {
            stations.clear();
        }
        if (clusterManager != null) {
            clusterManager.clearItems();
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class StationsLoadTask extends AsyncTask<Void, HashMap<String, MarkerOptions>, List<Station>> {

        private final JSONObject response;

        StationsLoadTask(JSONObject response) {
            this.response = response;
        }

        @Override
        protected void onPreExecute() {
            // A task cancelled before it starts leaves the map as it is.
            if (this.isCancelled()) {
                return;
            }
            googleMap.clear();
        }

        @Override
        @SafeVarargs
        protected final void onProgressUpdate(final HashMap<String, MarkerOptions>... maps) {
            if (maps == null) {
                return;
            }
            // Only the first map of each update is added, and every marker is tagged with its map
            // key.
            for (Map.Entry<String, MarkerOptions> entry : maps[0].entrySet()) {
                UiUtils.log("onProgressUpdate ", entry.getKey() + " : " + entry.getValue());
                googleMap.addMarker(entry.getValue())
                        .setTag(entry.getKey());
            }
        }

        @Override
        protected List<Station> doInBackground(Void... params) {
            // Expects a Data object that holds a list array. Without list, nothing is parsed and
            // an empty list is stored.
            JSONArray items = response.optJSONObject("Data").optJSONArray("list");
            Gson gson = new GsonBuilder().excludeFieldsWithModifiers(
                    Modifier.FINAL,
                    Modifier.TRANSIENT,
                    Modifier.STATIC)
                    .serializeNulls()
                    .create();
            List<Station> list_item = new ArrayList<>();
            if (items != null) {
                for (int i = 0; i < items.length(); i++) {
                    try {
                        // Cancellation is checked for each item. Stations parsed before the cancel
                        // are still stored below.
                        if (this.isCancelled()) {
                            break;
                        }
                        JSONObject o1 = items.optJSONObject(i);
                        // Each item is turned back into text and read by Gson. An item that fails
                        // to parse is logged and skipped.
                        Station station = gson.fromJson(o1.toString(), Station.class);
                        double lat = station.getLat();
                        double lon = station.getLon();
                        // Swap coordinates that arrive with latitude and longitude reversed
                        if (lat > lon) {
                            // For example, lat 51.4 with lon 35.7 is stored as lat 35.7, lon 51.4.
                            // Once this runs, the latitude is never greater than the longitude.
                            station.setLat(lon);
                            station.setLon(lat);
                        }
                        list_item.add(station);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Stored before the layer's stations are read back below.
            DataManager.addStations(list_item);
            // The response can hold every type, but only the selected layer's stations are read
            // back here and added to the cluster manager.
            stations = DataManager.getStations(mapLayerType);
            for(Station station : stations) {
                clusterManager.addItem(station);
            }
            // The returned list holds every parsed station, whatever its type.
            return list_item;
        }

        @Override
        protected void onPostExecute(final List<Station> list_item) {
            new Thread(() -> DataManager.addStations(list_item)).start();
            // Renders the items that doInBackground added.
            clusterManager.cluster();
            progressContainer.setVisibility(View.VISIBLE);
            // The spinner stays up one millisecond per parsed station. For example, 500 stations
            // keep it visible for 500 ms.
            new Handler().postDelayed(() -> progressContainer.setVisibility(View.GONE), list_item.size());
            // This time is sent as DateTime on the next fetch.
            Statics.setLastUpdateTime("station", new Date());
        }

    }

    protected void fetchStations() {
        JSONObject j = new JSONObject();
        try {
            // On the first run for this key, DateTime is null so the whole list is requested.
            // Later runs send the stored last-update time.
            if (MyApplication.isFirstRun("station1.2.9")) {
                j.put("DateTime", null);
            }else{
                j.put("DateTime", Statics.getLastUpdateTime("station"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiRequest("/home/GetUpdateStation", j, true) {
            @Override
            public void onError(String err, String errorCode) {
                // Both the error path and the failure path show the server's text in a message
                // dialog.
                UiUtils.showDialog(FuelStationsMapActivity.this, new MessageDialog(FuelStationsMapActivity.this, err, null, 3, null));
            }

            @Override
            public void onFailure(String msg, String errorCode) {
                UiUtils.showDialog(FuelStationsMapActivity.this, new MessageDialog(FuelStationsMapActivity.this, msg, null, 3, null));
            }

            @Override
            public void onSuccess(JSONObject j) {
                // Stored so that onStop can cancel the parse.
                stationsTask = new StationsLoadTask(j)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onComplete(JSONObject j) {
                runOnUiThread(() -> progressContainer.setVisibility(View.GONE));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The spinner is shown after the request is queued, and onComplete hides it again.
        runOnUiThread(() -> progressContainer.setVisibility(View.VISIBLE));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Request 1 returns a selected Place, and the camera flies to it at zoom 15.
            case 1:
                if (resultCode == RESULT_OK) {
                    final Place place = (Place) data.getSerializableExtra("selectedPlace");
                    animateCameraTo(new LatLng(place.getLat(), place.getLng()), 15);
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // Throws if the result has no extras. A missing markerIndex defaults to 0.
                    int markerIndex = Objects.requireNonNull(data.getExtras()).getInt("markerIndex", 0);
                    // An empty list skips the panel entirely.
                    if (stations.size()>0) {
                        Station station = stations.get(markerIndex);
                        double lat = station.getLat();
                        double lon = station.getLon();
                        animateCameraTo(new LatLng(lat, lon), 15);
                        LinearLayout sliding_up_container = findViewById(R.id.ll_sliding_up_container);
                        TextView code = sliding_up_container.findViewById(R.id.tv_agent_code);
                        TextView name = sliding_up_container.findViewById(R.id.tv_agent_name);
                        TextView address = sliding_up_container.findViewById(R.id.tv_agent_address);
                        TextView tell_phone = sliding_up_container.findViewById(R.id.tv_agent_tell_number);
                        TextView grade = sliding_up_container.findViewById(R.id.tv_agent_score);
                        ImageView direction = sliding_up_container.findViewById(R.id.btn_direction);
                        code.setText(station.getTypeDesc());
                        name.setText(station.getName());
                        // Formats the label with two decimals, and Locale.ENGLISH keeps Western
                        // digits and a dot. For example, 35.74441 becomes 35.74.
                        address.setText(String.format(Locale.ENGLISH, "موقعیت مکانی(%.2f,%.2f)", station.getLat(), station.getLon()));
                        tell_phone.setText("-");
                        grade.setText("");
                        // The chooser is led by a navigation URI pinned to the maps app package. A
                        // web-link intent pinned to a second app package is offered as an extra
                        // initial choice.
                        direction.setOnClickListener(v -> {
                            double destinationLatitude = station.getLat();
                            double destinationLongitude = station.getLon();
                            String uri = "https://waze.com/ul?ll=" + destinationLatitude + ", " + destinationLongitude + "&navigate=yes";
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                            intent.setPackage("com.waze");
                            String nav = "google.navigation:q=" + destinationLatitude + "," + destinationLongitude;
                            Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(nav));
                            intent2.setPackage("com.google.android.apps.maps");
                            Intent chooserIntent = Intent.createChooser(intent2,
                                    String.format("مسیریابی به چایگاه %s", station.getName()));
                            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{intent});
                            startActivity(chooserIntent);
                        });
                        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);

                    }
                }
                break;
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // This returns null when there has been no fix yet, and the fixed fallback coordinate
        // below is used instead.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        if (lastLocation != null) {
            currentLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        } else {
            currentLatLng = new LatLng(35.6892, 51.3890);
        }
        try {
            // If permission is missing, the request fails, the error is only logged and no further
            // fixes arrive.
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects the same client after a suspension.
        apiClient.connect();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_map);
        ProgressBar loadingPb = findViewById(R.id.loading_progressbar);
        // Assigned here before any loading path shows or hides it.
        progressContainer = findViewById(R.id.loading_container);
        satelliteButton = findViewById(R.id.fab_satellite);
        slidingPanel = findViewById(R.id.sliding_layout);

        slidingPanel.addPanelSlideListener(new PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
            }
        });
        // The panel stays hidden until a station is chosen.
        slidingPanel.setPanelState(PanelState.HIDDEN);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady runs later, so the stations list below is already set by the time any map
        // callback needs it.
        mapFragment.getMapAsync(this);
        stations = new ArrayList<>();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every fix updates the shared position, but only the first one recenters the camera.
        currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        if (centerOnFirstFix) {
            centerOnFirstFix = false;
            moveToCurrentLocation(13);
        }

    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Tapping empty map hides the station panel.
        slidingPanel.setPanelState(PanelState.HIDDEN);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        if (this.googleMap != null) {
            clusterManager = new ClusterManager<>(FuelStationsMapActivity.this, this.googleMap);
            // As the camera-idle listener, the cluster manager regroups the markers after every
            // pan or zoom.
            this.googleMap.setOnCameraIdleListener(clusterManager);
            clusterManager.setRenderer(new StationClusterRenderer(this, this.googleMap, clusterManager));

            // A fixed starting center is used until location callbacks replace it.
            currentLatLng = new LatLng(35.7444, 51.375);
            this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 13));

            setupMap();
            googleMap.setTrafficEnabled(true);

            FloatingActionButton layerButton = findViewById(R.id.fab_layers);
            // The click goes through buttonClick's layers case and opens the layer dialog.
            // Stations load only after a layer is picked.
            layerButton.performClick();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The panel is hidden first, so a marker with no matching station leaves it closed while
        // the camera still moves.
        slidingPanel.setPanelState(PanelState.HIDDEN);
        LatLng position = marker.getPosition();
        animateCameraTo(position, 15);

        LinearLayout sliding_up_container = (LinearLayout) findViewById(R.id.ll_sliding_up_container);
        TextView code = sliding_up_container.findViewById(R.id.tv_agent_code);
        TextView name = sliding_up_container.findViewById(R.id.tv_agent_name);
        TextView address = sliding_up_container.findViewById(R.id.tv_agent_address);
        ImageView direction = sliding_up_container.findViewById(R.id.btn_direction);
        // Looks up the "lat,lon" tag set by the cluster renderer.
        Station station = DataManager.getStation ((String) marker.getTag());

        if (station != null) {
            // The pulse cycles every 800 ms, on a fresh 90x100 bitmap of the station's type.
            pulseMarker(getMarkerBitmap(station.getType()), marker, 800);
            code.setText(station.getTypeDesc());
            name.setText(station.getName());
            address.setText(String.format(Locale.ENGLISH, "موقعیت مکانی(%.2f,%.2f)", station.getLat(), station.getLon()));
            direction.setOnClickListener(v -> {
                double destinationLatitude = station.getLat();
                double destinationLongitude = station.getLon();
                String uri = "https://waze.com/ul?ll=" + destinationLatitude + ", " + destinationLongitude + "&navigate=yes";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                intent.setPackage("com.waze");
                String nav = "google.navigation:q=" + destinationLatitude + "," + destinationLongitude;
                Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(nav));
                intent2.setPackage("com.google.android.apps.maps");
                Intent chooserIntent = Intent.createChooser(intent2,
                        String.format("مسیریابی به چایگاه %s", station.getName()));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{intent});
                startActivity(chooserIntent);
            });
            slidingPanel.setPanelState(PanelState.EXPANDED);
        }
        // Returning true consumes the click, so the map's default info window and camera move do
        // not run.
        return true;
    }

    @Override
    protected void onPause() {
        // Disconnecting stops location updates while paused. onResume builds and connects a new
        // client.
        if (apiClient != null && (apiClient.isConnected() || apiClient.isConnecting())) {
            apiClient.disconnect();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        buildGoogleApiClient();
        if (apiClient != null) {
            apiClient.connect();
            // connect() has not finished yet, so this uses the position from before the resume, if
            // there is one.
            moveToCurrentLocation(12);
        }
        createLocationRequest();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // cancel(true) can interrupt the running parse, which makes its per-item cancel check stop
        // the loop.
        if (stationsTask != null && !stationsTask.isCancelled()) {
            stationsTask.cancel(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the pulse runnable so it does not keep reposting after the activity is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
