/*
 * Shows the agents of one type as markers on a Google map and lets the user inspect them, navigate
 * to them, search for places, view them in AR, or pick one and return it. onCreate reads the
 * options from the createIntent extras and wires up search. onMapReady registers location
 * listeners, sets up the map, loads a KML traffic layer and starts LoadAgentsTask, which adds one
 * marker per agent, tagged with its id. Marker clicks, search result taps and the AR result all
 * fill the same sliding panel and set selectedAgent; in picker mode they also set pickedAgent,
 * which the pick button returns as the activity result. suppressCentering is set by any selection
 * and cleared by a map click; while it is set, location fixes and onResume leave the camera where
 * the selection put it.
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
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.Interpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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
import com.google.firebase.perf.metrics.AddTrace;
import com.google.gson.GsonBuilder;
import com.google.maps.android.data.kml.KmlLayer;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import shared.app.core.data.GeoDataProvider;
import shared.app.core.network.ApiRequest;
import shared.app.core.dialogs.MessageDialog;
import shared.app.core.utils.UiUtils;

import ir.landatix.isaco.R;
import ir.landatix.isaco.adapters.PlaceSearchResultAdapter;
import ir.landatix.isaco.app.MyApplication;
import ir.landatix.isaco.models.DataManager;
import ir.landatix.isaco.models.PlaceSearchResult;
import ir.landatix.isaco.models.agent.Agent;
import ir.landatix.isaco.models.geo.Agent2;
import ir.landatix.isaco.models.profile.Place;
import ir.landatix.isaco.models.vehicle.Vehicle;
import ir.landatix.isaco.services.AnalyticsService;
import ir.landatix.isaco.views.ProgressbarContainer;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.toptas.fancyshowcase.FancyShowCaseQueue;
import me.toptas.fancyshowcase.FancyShowCaseView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The activity is its own listener for map readiness, marker clicks, map clicks and location
 * updates, and it registers itself for each of them.
 */
public class GeneralMapActivity extends MasActivity implements OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener, LocationListener,
        GoogleMap.OnMapClickListener {

    /**
     * Static, so the last fix is shared with every instance and outlives this activity. onMapReady
     * overwrites it with fixed starting coordinates before any fix arrives, so searchPlaces falls
     * back to its own defaults only while this is still null.
     */
    public static LatLng mCurrentLocation;
    /**
     * Agent type shown on this map, 0, 1 or 2 as mapped in getAgentTypeName and
     * getMarkerDrawableRes. It selects the marker icon, the agents that are loaded and the search
     * endpoint.
     */
    private int markerType = 0;
    /**
     * Kept so that onDestroy can cancel marker loading that is still running.
     */
    private AsyncTask<Void, HashMap<String, MarkerOptions>, Void> loadAgentsTask;
    /**
     * Drives the marker pulse. Each pulseMarker call replaces it, and onMapClick and onDestroy
     * clear its callbacks.
     */
    private Handler handler;
    private GoogleMap map;
    /**
     * Markers added by LoadAgentsTask, each tagged with its agent id. Search results of type 0 are
     * matched against these markers by position.
     */
    private ArrayList<Marker> markers;
    /**
     * Agents of markerType, replaced by LoadAgentsTask. The AR screen returns indexes into this
     * list.
     */
    private List<Agent> agents;
    /**
     * True means the next satellite tap switches to satellite imagery, so it starts true while the
     * map starts in normal mode.
     */
    private boolean satelliteMode = true;
    /**
     * One-shot flag: the first location fix centers the camera and then clears it.
     */
    protected boolean autoCenter = true;
    protected SlidingUpPanelLayout slidingPanel;
    protected UiSettings uiSettings;
    private KmlLayer trafficLayer;
    /**
     * When true, selecting an agent sets pickedAgent and shows the pick button, so the agent can
     * be returned to the caller.
     */
    private boolean pickerMode = false;
    /**
     * Null unless one was passed to createIntent. It changes how onMarkerClick reads marker tags
     * and whether afterResume runs the guide tour.
     */
    private Vehicle targetVehicle = null;
    /**
     * Set by any marker, search or result selection. While it is true, location fixes and onResume
     * do not move the camera; only onMapClick clears it.
     */
    private boolean suppressCentering = false;
    /**
     * Holds the marker for the place chosen in PlaceListActivity. onActivityResult removes the
     * earlier ones, so only one stays on the map.
     */
    private ArrayList<Marker> pickedMarkers = new ArrayList<>();
    private FloatingActionButton satelliteButton;
    private FloatingActionButton locationsButton;
    private FloatingActionButton arButton;
    private FloatingActionButton myLocationButton;
    private FloatingActionButton agentPickButton;
    private ImageView searchButton;
    private EditText searchField;
    private ListView searchResultList;
    /**
     * selectedAgent feeds the panel and the direction button; pickedAgent is the agent the pick
     * button returns.
     */
    private Agent selectedAgent, pickedAgent;
    /**
     * Tracks whether trafficLayer is on the map, so onMapClick adds it back only once after a
     * selection has removed it.
     */
    private boolean layerShown = false;

    /**
     * Builds the launch intent. onCreate reads all four extras through getExtras() without a null
     * check, so the activity needs to be started with an intent built here. targetVehicle may be
     * null.
     */
    public static Intent createIntent(Context context, int markerType, String scenario,
                                      boolean pickerMode, Vehicle targetVehicle) {
        Intent intent = new Intent(context, GeneralMapActivity.class);
        intent.putExtra("markerType", markerType);
        intent.putExtra("scenario", scenario);
        intent.putExtra("pickerMode", pickerMode);
        intent.putExtra("targetVehicle", targetVehicle);
        return intent;
    }

    /**
     * Scales both sides by the same factor and rounds them, with filtering off. For example, a 90
     * by 100 bitmap at 1.1 becomes 99 by 110.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        int hTarget = Math.round(bitmap.getHeight() * scale);
        int wTarget = Math.round(bitmap.getWidth() * scale);
        return Bitmap.createScaledBitmap(bitmap, wTarget, hTarget, false);
    }

    /**
     * Gives the label for an agent type that is used in the navigation chooser title. Unknown
     * types give an empty label.
     */
    private String getAgentTypeName(int agentType) {
        String name = "";
        switch (agentType) {
            case 0: // Agent Type Point
                name = "نقطه";
                break;
            case 1: // Agent Type Agency
                name = "نمایندگی";
                break;
            case 2: // Agent Type Shop
                name = "فروشگاه";
                break;
            default:
                break;
        }
        return name;
    }

    /**
     * Runs one pulse at a time: callbacks from the previous pulse are removed first, so a new
     * selection stops the old animation. The loop re-posts itself every 16 ms and only stops when
     * the next pulse, a map click or onDestroy clears the handler, or when an exception skips the
     * re-post.
     */
    private void pulseMarker(Bitmap markerIcon, Marker marker) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = new Handler();
        // The phase is worked out from the time elapsed since startTime, so a late frame jumps
        // ahead instead of slowing the pulse.
        final long startTime = System.currentTimeMillis();
        final long duration = 800;
        final Interpolator interpolator = new CycleInterpolator(1);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    long elapsed = System.currentTimeMillis() - startTime;
                    float t = elapsed / (float) duration;
                    // CycleInterpolator(1) follows one sine wave per 800 ms. At 200 ms the scale
                    // is 1.1, at 400 ms it is 1.0, at 600 ms it is 0.9, and the cycle then
                    // repeats.
                    float currentScale = 1 + 0.1f * interpolator.getInterpolation(t);
                    // Every frame scales the original markerIcon, so sizes never compound, and a
                    // new descriptor is built every 16 ms.
                    BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(scaleBitmap(markerIcon, currentScale));
                    marker.setIcon(icon);
                    handler.postDelayed(this, 16);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Zooms to level 15, closer than the level 13 that moveToCurrentLocation uses. Does nothing
     * until the map is ready.
     */
    private void animateCameraTo(LatLng position) {
        try {
            final CameraUpdate update = CameraUpdateFactory.newLatLngZoom(position, 15);
            if (map != null) {
                map.animateCamera(update);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private BitmapDescriptor getMarkerIcon(int markerType) {
        return BitmapDescriptorFactory.fromBitmap(getMarkerBitmap(markerType));
    }

    /**
     * Icons are always 90 by 100 pixels whatever the screen density. The drawable has to be a
     * BitmapDrawable or the cast fails.
     */
    private Bitmap getMarkerBitmap(int markerType) {
        final BitmapDrawable drawable = (BitmapDrawable)
                getResources().getDrawable(getMarkerDrawableRes(markerType));
        final Bitmap bitmap = drawable.getBitmap();
        return Bitmap.createScaledBitmap(bitmap, 90, 100, false);
    }

    /**
     * Sends the query to the endpoint for markerType, centered on the last known location, and
     * lists the results in searchResultList. The keyboard, the panel and the pick container are
     * hidden first. Tapping a result either selects the matching agent marker or drops a new
     * marker at the place.
     */
    @AddTrace(name = "searchPlaces")
    private void searchPlaces(String query) {
        AnalyticsService.getInstance().logSearch(query);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
        }
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        if (pickerMode) {
            findViewById(R.id.ll_agent_picker_container).setVisibility(View.GONE);
        }
        // Type 0 and unknown types keep an empty uri.
        String uri = "";
        switch (markerType) {
            case 1: // Agent Type Agency
                uri = "/agents/GetAllAgentsWithGoogleSearchV2";
                break;
            case 2: // Agent Type Shop
                uri = "/agents/GetAllShopsWithGoogleSearchV1";
                break;
            case 0: // Agent Type Point
            default:
                break;
        }
        // Fixed fallback coordinates, used only while mCurrentLocation is null.
        String lat = "35.6892";
        String lng = "51.3890";
        if (mCurrentLocation != null) {
            lat = String.valueOf(mCurrentLocation.latitude);
            lng = String.valueOf(mCurrentLocation.longitude);
        }
        // All four values are sent as strings.
        JSONObject parameters = new JSONObject();
        try {
            parameters.put("Lat", lat);
            parameters.put("Lng", lng);
            parameters.put("Text", query);
            parameters.put("Radius", String.valueOf(MyApplication.searchRadius));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiRequest(uri, parameters, true) {
            @Override
            public void onError(String message, String errorCode) {
                UiUtils.showDialog(GeneralMapActivity.this, new MessageDialog(
                        GeneralMapActivity.this, message, null, 3, null));
            }

            @Override
            public void onFailure(String message, String errorCode) {
                UiUtils.showDialog(GeneralMapActivity.this, new MessageDialog(
                        GeneralMapActivity.this, message, null, 3, null));
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                final ArrayList<PlaceSearchResult> placeList = new ArrayList<>();
                new GsonBuilder()
                        .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
                        .serializeNulls()
                        .create();
                // An absent or empty Data array shows the no-results dialog instead of the list.
                final JSONArray data = jsonObject.optJSONArray("Data");
                if (data != null && data.length() > 0) {
                    for (int i = 0; i < data.length(); i++) {
                        // Each item is built on its own. An item whose Extra object is missing
                        // throws on the first call to extra and is skipped, so placeList can be
                        // shorter than Data.
                        try {
                            JSONObject item = data.getJSONObject(i);
                            int type = item.optInt("Type");
                            String lat = item.optString("Lat");
                            String lng = item.optString("Lng");
                            JSONObject extra = item.optJSONObject("Extra");
                            Agent agent = new Agent();
                            agent.setAgentId(extra.optString("AgentId"));
                            agent.setAgentName(extra.optString("AgentName"));
                            agent.setTellNumber(extra.optString("TellNumber"));
                            agent.setCityCode(extra.optString("CityCode"));
                            agent.setProvinceCode(extra.optString("ProvinceCode"));
                            agent.setCityName(extra.optString("CityName"));
                            agent.setProvinceName(extra.optString("ProvinceName"));
                            agent.setLat(extra.optDouble("Lat"));
                            agent.setLon(extra.optDouble("Lon"));
                            agent.setAddress(extra.optString("Address"));
                            agent.setServiceScore(extra.optString("ServiceScore"));
                            agent.setLongShift(extra.optString("LongShift"));
                            // Lat and Lng stay strings here and are parsed only when the result is
                            // tapped.
                            PlaceSearchResult result = new PlaceSearchResult(type, lat, lng, agent);
                            placeList.add(result);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    final PlaceSearchResultAdapter adapter = new PlaceSearchResultAdapter(
                            GeneralMapActivity.this, placeList);
                    searchResultList.setAdapter(adapter);
                    searchResultList.setVisibility(View.VISIBLE);
                    // List positions match placeList, because the adapter was built from it.
                    searchResultList.setOnItemClickListener((parent, view, position, cid) -> {
                        searchResultList.setVisibility(View.GONE);
                        searchField.setText("");
                        if (placeList.size() > 0) {
                            PlaceSearchResult selectedPlace = placeList.get(position);
                            try {
                                // Selecting a result blocks auto-centering and hides the traffic
                                // layer until the next map click.
                                suppressCentering = true;
                                trafficLayer.removeLayerFromMap();
                                layerShown = false;
                                LatLng latLng = new LatLng(
                                        Double.parseDouble(selectedPlace.getLatitude()),
                                        Double.parseDouble(selectedPlace.getLongitude())
                                );
                                animateCameraTo(latLng);
                                // Type 0 results are agents. The loaded markers are compared by
                                // exact coordinate equality, so a marker is found only when the
                                // search returns the same doubles the marker was placed at.
                                if (selectedPlace.getType() == 0) {
                                    Marker targetMarker = null;
                                    for (Marker marker : markers) {
                                        if (latLng.latitude == marker.getPosition().latitude
                                                && latLng.longitude == marker.getPosition().longitude) {
                                            targetMarker = marker;
                                            break;
                                        }
                                    }
                                    if (targetMarker != null) {
                                        pulseMarker(getMarkerBitmap(markerType), targetMarker);
                                    }
                                    // Fills the sliding panel in the same way as onMarkerClick and
                                    // onActivityResult, so a change to the panel fields has to be
                                    // made in all three places. The fields are filled even when no
                                    // marker matched.
                                    LinearLayout slidingUpContainer = (LinearLayout) findViewById(R.id.ll_sliding_up_container);
                                    final TextView tvAgentId = (TextView) slidingUpContainer.findViewById(R.id.tv_agent_code);
                                    final TextView tvAgentName = (TextView) slidingUpContainer.findViewById(R.id.tv_agent_name);
                                    final TextView tvAgentAddress = (TextView) slidingUpContainer.findViewById(R.id.tv_agent_address);
                                    final TextView tvAgentTell = (TextView) slidingUpContainer.findViewById(R.id.tv_agent_tell_number);
                                    final TextView tvAgentServiceScore = (TextView) slidingUpContainer.findViewById(R.id.tv_agent_score);
                                    final ImageView btnDirection = slidingUpContainer.findViewById(R.id.btn_direction);
                                    selectedAgent = selectedPlace.getAgent();
                                    tvAgentId.setText(selectedAgent.getAgentId());
                                    tvAgentName.setText(selectedAgent.getAgentName());
                                    tvAgentAddress.setText(selectedAgent.getAddress());
                                    tvAgentTell.setText(selectedAgent.getTellNumber());
                                    tvAgentTell.setOnClickListener(v -> {
                                        // Dashes are removed before dialing, so 12-34-56 becomes
                                        // tel:123456. ACTION_DIAL only opens the dialer; it does
                                        // not place the call.
                                        String tellNumber = tvAgentTell.getText().toString().replaceAll("-", "");
                                        Intent call = new Intent(Intent.ACTION_DIAL);
                                        call.setData(Uri.parse("tel:".concat(tellNumber)));
                                        call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(call);
                                    });
                                    tvAgentServiceScore.setText(selectedAgent.getServiceScore());
                                    // Uses a Google Maps navigation intent as the chooser target
                                    // and adds the Waze link as an extra initial choice. Both then
                                    // appear in one chooser titled with the agent type and name.
                                    btnDirection.setOnClickListener(v -> {
                                        double lat = selectedAgent.getLat();
                                        double lng = selectedAgent.getLon();
                                        String latLngStr = lat + ", " + lng;
                                        String wazeUri = "https://waze.com/ul?ll=" + latLngStr + "&navigate=yes";
                                        Intent wazeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(wazeUri));
                                        wazeIntent.setPackage("com.waze");
                                        String gmapUri = "google.navigation:q=" + lat + "," + lng;
                                        Intent gmapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(gmapUri));
                                        gmapIntent.setPackage("com.google.android.apps.maps");
                                        String agentTypeName = getAgentTypeName(selectedAgent.getAgentType());
                                        final String chooserMessage = String.format(Locale.ENGLISH, "مسیریابی به %s %s", agentTypeName, selectedAgent.getAgentName());
                                        Intent chooser = Intent.createChooser(gmapIntent, chooserMessage);
                                        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{wazeIntent});
                                        startActivity(chooser);
                                    });
                                    // In picker mode the result becomes the pick, and a one-time
                                    // guide points at the pick button.
                                    if (pickerMode) {
                                        pickedAgent = selectedAgent;
                                        findViewById(R.id.ll_agent_picker_container).setVisibility(View.VISIBLE);
                                        final FancyShowCaseView.Builder showcaseBuilder = new FancyShowCaseView.Builder(GeneralMapActivity.this);
                                        showcaseBuilder.focusOn(agentPickButton);
                                        showcaseBuilder.title("پس از مشاهده جزئیات نمایندگی انتخابی، با لمس این دکمه آن را نهایی کنید.");
                                        showcaseBuilder.titleGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                                        showcaseBuilder.showOnce("720").build().show();
                                    }
                                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                                } else {
                                    MarkerOptions options = new MarkerOptions();
                                    options.position(latLng);
                                    options.icon(getMarkerIcon(0));
                                    Marker yourLocation = map.addMarker(options);
                                    pulseMarker(getMarkerBitmap(0), yourLocation);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                } else {
                    UiUtils.showDialog(GeneralMapActivity.this, new MessageDialog(
                            GeneralMapActivity.this,
                            "جستجوی شما نتیجه ای ندارد.",
                            null,
                            3,
                            null
                    ));
                }
            }

            @Override
            public void onComplete(JSONObject jsonObject) {
                progressContainer.setVisibility(View.GONE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // bringToFront keeps the progress container above the map and the panel while the request
        // runs. onComplete hides it again.
        progressContainer.bringToFront();
        progressContainer.invalidate();
        progressContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Only types 0, 1 and 2 have a drawable; any other value returns 0.
     */
    private int getMarkerDrawableRes(int markerType) {
        switch (markerType) {
            case 0: // Agent Type Point
                return R.drawable.ic_pin_blue;
            case 1: // Agent Type Agency
                return R.drawable.ic_pin_orange;
            case 2: // Agent Type Shop
                return R.drawable.ic_store_pin;
            default:
                break;
        }
        return 0;
    }

    /**
     * Offers to open the system location settings; the dialog's listener calls
     * openLocationSettings.
     */
    private void showGpsDisabledDialog() {
        UiUtils.showDialog(this, new MessageDialog(
                GeneralMapActivity.this,
                "موقعیت مکانی شما غیرفعال است. آیا مایل هستید آن را فعال نمایید؟",
                v -> openLocationSettings(),
                1,
                null
        ));
    }

    /**
     * Moves the camera to the stored location at zoom 13. Does nothing while the location or the
     * map is missing.
     */
    private void moveToCurrentLocation() {
        if (mCurrentLocation != null) {
            try {
                final CameraUpdate update = CameraUpdateFactory.newLatLngZoom(mCurrentLocation, 13);
                if (map != null) {
                    map.animateCamera(update);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private boolean isLocationEnabled() {
        return UiUtils.isLocationEnabled(this);
    }

    /**
     * Asks for both location permissions and attaches this activity's click listeners. The
     * built-in location and zoom buttons are turned off; fab_my_location moves to the user's
     * position instead. setMyLocationEnabled throws without permission, and the catch lets setup
     * carry on.
     */
    @SuppressLint("MissingPermission")
    private void setupMap() {
        UiUtils.requestPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.setOnMarkerClickListener(this);
        map.setOnMapClickListener(this);
        // uiSettings is fetched and configured only the first time.
        if (uiSettings == null) {
            uiSettings = map.getUiSettings();
            uiSettings.setAllGesturesEnabled(true);
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setZoomControlsEnabled(false);
        }
        try {
            map.setMyLocationEnabled(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openLocationSettings() {
        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * Queues five guides for the map buttons and shows them in order. Each showOnce id stops its
     * guide from appearing again once it has been shown. The tour is skipped when a target vehicle
     * was passed.
     */
    @Override
    void afterResume() {
        if (targetVehicle == null) {
            final FancyShowCaseView.Builder showcaseBuilder1 = new FancyShowCaseView.Builder(GeneralMapActivity.this);
            showcaseBuilder1.focusOn(locationsButton);
            showcaseBuilder1.title("با لمس این دکمه میتوانید لیست مکان های از قبل ذخیره شده خود را مشاهده کنید.");
            FancyShowCaseView guide1 = showcaseBuilder1.showOnce("710").build();
            final FancyShowCaseView.Builder showcaseBuilder2 = new FancyShowCaseView.Builder(GeneralMapActivity.this);
            showcaseBuilder2.focusOn(myLocationButton);
            showcaseBuilder2.title("با لمس این دکمه به موقعیت کنونی خود روی نقشه منتقل خواهید شد.");
            FancyShowCaseView guide2 = showcaseBuilder2.showOnce("711").build();
            final FancyShowCaseView.Builder showcaseBuilder3 = new FancyShowCaseView.Builder(GeneralMapActivity.this);
            showcaseBuilder3.focusOn(satelliteButton);
            showcaseBuilder3.title("با لمس این دکمه، لایه تصاویر ماهواره ای روی نقشه قابل مشاهده خواهد بود.");
            FancyShowCaseView guide3 = showcaseBuilder3.showOnce("712").build();
            final FancyShowCaseView.Builder showcaseBuilder4 = new FancyShowCaseView.Builder(GeneralMapActivity.this);
            showcaseBuilder4.focusOn(arButton);
            showcaseBuilder4.title("با لمس این دکمه میتوانید به شکل واقعیت افزوده با دوربین دستگاه خود نقاط اطراف تان را مشاهده نمایید.");
            FancyShowCaseView guide4 = showcaseBuilder4.showOnce("713").build();
            final FancyShowCaseView.Builder showcaseBuilder5 = new FancyShowCaseView.Builder(GeneralMapActivity.this);
            showcaseBuilder5.focusOn(searchButton);
            showcaseBuilder5.title("اگر موقعیت نقطه مورد نظر خود را روی نقشه نمیدانید، میتوانید عنوان، کد یا حتی نام خیابان را اینجا به راحتی جستجو کنید!");
            FancyShowCaseView guide5 = showcaseBuilder5.showOnce("714").build();
            FancyShowCaseQueue sequence = new FancyShowCaseQueue();
            sequence.add(guide1);
            sequence.add(guide2);
            sequence.add(guide3);
            sequence.add(guide4);
            sequence.add(guide5);
            sequence.show();
        }
    }

    /**
     * Click handler for the floating buttons, dispatched by view id.
     */
    @SuppressLint("StaticFieldLeak")
    public void buttonClick(View v) {
        switch (v.getId()) {
            case R.id.fab_agent_pick:
                // Returns the launching intent itself as the result, with the picked agent added
                // under "agent". The code makes the pick container visible only after it has set
                // pickedAgent.
                Intent resultData = getIntent();
                resultData.putExtra("agent", pickedAgent);
                setResult(Activity.RESULT_OK, resultData);
                finish();
                break;
            case R.id.fab_ar:
                // Without camera permission only the request is made, and the user has to tap
                // again after granting it.
                int cameraPermission = ContextCompat.checkSelfPermission(GeneralMapActivity.this, Manifest.permission.CAMERA);
                if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(GeneralMapActivity.this, new String[]{Manifest.permission.CAMERA}, 0);
                } else {
                    // With no agents loaded, the tap does nothing.
                    if (agents.size() > 0) {
                        progressContainer.setVisibility(View.VISIBLE);
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                GeoDataProvider arStore = GeoDataProvider.getInstance();
                                ArrayList<Agent2> pois = new ArrayList<>();
                                // The Agent2 index is the agent's position in agents. The markerIndex
                                // returned under request code 2 is used directly with agents.get,
                                // so this list must not be reordered between here and the result.
                                for (int i = 0; i < agents.size(); i++) {
                                    Agent agent = agents.get(i);
                                    try {
                                        double lat = agent.getLat();
                                        double lng = agent.getLon();
                                        Agent2 poi = new Agent2(i, agent.getAgentId(), agent.getCityName(), agent.getAgentName(),
                                                lat, lng, agent.getAddress());
                                        pois.add(poi);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                // The list is stored in GeoDataProvider on the background thread,
                                // and the AR screen opens only after that is done.
                                arStore.setAgents(pois);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                progressContainer.setVisibility(View.GONE);
                                Intent intent = new Intent(GeneralMapActivity.this, GeoARActivity.class);
                                // Request code 2 brings the chosen markerIndex back to
                                // onActivityResult.
                                startActivityForResult(intent, 2);
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
                break;
            case R.id.fab_my_location:
                if (map != null && mCurrentLocation != null) {
                    // Works only when the map is ready and a location is known. If location
                    // services are off, it offers the settings instead of moving the camera.
                    if (!isLocationEnabled()) {
                        showGpsDisabledDialog();
                    } else {
                        moveToCurrentLocation();
                    }
                }
                break;
            case R.id.fab_locations:
                // Request code 1 brings the chosen Place back to onActivityResult.
                Intent intent = PlaceListActivity.createPlaceListIntent(this, "کدام یک از مکان های زیر را انتخاب می نمایید؟", true);
                startActivityForResult(intent, 1);
                break;
            case R.id.fab_satellite:
                if (map != null) {
                    if (satelliteMode) {
                        map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        satelliteButton.setImageResource(R.drawable.ic_street_view);
                    } else {
                        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        satelliteButton.setImageResource(R.drawable.ic_satellite);
                    }
                }
                // satelliteMode flips on every tap, whether or not the map is ready.
                satelliteMode = !satelliteMode;
                break;
            default:
                break;
        }
    }

    /**
     * Removes every marker and layer from the map and empties both lists. onMapReady calls it
     * before the traffic layer and the agent markers are added.
     */
    protected void clearMap() {
        if (map != null) {
            map.clear();
        }
        if (agents != null) {
            agents.clear();
        }
        if (markers != null) {
            markers.clear();
        }
    }

    /**
     * Handles results from the place list (code 1) and the AR screen (code 2). suppressCentering
     * is set for every result, cancelled ones too. Because onActivityResult runs before onResume,
     * the camera stays where the result put it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        suppressCentering = true;
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // Earlier picked markers are removed, so only the latest chosen place is
                    // marked.
                    Place targetPlace = (Place) data.getSerializableExtra("selectedPlace");
                    animateCameraTo(new LatLng(targetPlace.getLat(), targetPlace.getLng()));
                    for (Marker marker : pickedMarkers) {
                        marker.remove();
                    }
                    Marker marker = map.addMarker(new MarkerOptions().position(new LatLng(targetPlace.getLat(), targetPlace.getLng())).title(targetPlace.getDesc()));
                    pickedMarkers.add(marker);
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    // markerIndex indexes agents in the order in which the list was handed to the
                    // AR screen; a missing value gives 0.
                    int markerIndex = bundle.getInt("markerIndex", 0);
                    if (agents.size() > 0) {
                        selectedAgent = agents.get(markerIndex);
                        final double lat = selectedAgent.getLat();
                        final double lng = selectedAgent.getLon();
                        animateCameraTo(new LatLng(lat, lng));
                        LinearLayout slidingUpContainer = (LinearLayout) findViewById(R.id.ll_sliding_up_container);
                        final TextView tvAgentId = (TextView) slidingUpContainer.findViewById(R.id.tv_agent_code);
                        final TextView tvAgentName = (TextView) slidingUpContainer.findViewById(R.id.tv_agent_name);
                        final TextView tvAgentAddress = (TextView) slidingUpContainer.findViewById(R.id.tv_agent_address);
                        final TextView tvAgentTell = (TextView) slidingUpContainer.findViewById(R.id.tv_agent_tell_number);
                        final TextView tvAgentServiceScore = (TextView) slidingUpContainer.findViewById(R.id.tv_agent_score);
                        final ImageView btnDirection = slidingUpContainer.findViewById(R.id.btn_direction);
                        tvAgentId.setText(selectedAgent.getAgentId());
                        tvAgentName.setText(selectedAgent.getAgentName());
                        tvAgentAddress.setText(selectedAgent.getAddress());
                        tvAgentTell.setText(selectedAgent.getTellNumber());
                        tvAgentTell.setOnClickListener(v -> {
                            String tellNumber = tvAgentTell.getText().toString().replaceAll("-", "");
                            Intent call = new Intent(Intent.ACTION_DIAL);
                            call.setData(Uri.parse("tel:".concat(tellNumber)));
                            call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(call);
                        });
                        tvAgentServiceScore.setText(selectedAgent.getServiceScore());
                        btnDirection.setOnClickListener(v -> {
                            double lat1 = selectedAgent.getLat();
                            double lng1 = selectedAgent.getLon();
                            String latLngStr = lat1 + ", " + lng1;
                            String wazeUri = "https://waze.com/ul?ll=" + latLngStr + "&navigate=yes";
                            Intent wazeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(wazeUri));
                            wazeIntent.setPackage("com.waze");
                            String gmapUri = "google.navigation:q=" + lat1 + "," + lng1;
                            Intent gmapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(gmapUri));
                            gmapIntent.setPackage("com.google.android.apps.maps");
                            String agentTypeName = getAgentTypeName(selectedAgent.getAgentType());
                            final String chooserMessage = String.format(Locale.ENGLISH, "مسیریابی به %s %s", agentTypeName, selectedAgent.getAgentName());
                            Intent chooser = Intent.createChooser(gmapIntent, chooserMessage);
                            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{wazeIntent});
                            startActivity(chooser);
                        });
                        // Unlike the other two selection paths, this one shows no guide in picker
                        // mode.
                        if (pickerMode) {
                            pickedAgent = selectedAgent;
                            findViewById(R.id.ll_agent_picker_container).setVisibility(View.VISIBLE);
                        }
                    }
                    // Expanded for any OK result, even when agents was empty and the panel was not
                    // refilled.
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Inflates the layout, finds the views, starts loading the map and reads the createIntent
     * extras; getExtras() must not be null. onMapReady is delivered later on the main thread, so
     * agents and markers already exist by the time it runs.
     */
    @AddTrace(name = "generalMapOnCreate")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_map);
        final ProgressBar myProgressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
        progressContainer = (ProgressbarContainer) findViewById(R.id.loading_container);
        satelliteButton = (FloatingActionButton) findViewById(R.id.fab_satellite);
        arButton = (FloatingActionButton) findViewById(R.id.fab_ar);
        myLocationButton = (FloatingActionButton) findViewById(R.id.fab_my_location);
        locationsButton = (FloatingActionButton) findViewById(R.id.fab_locations);
        agentPickButton = (FloatingActionButton) findViewById(R.id.fab_agent_pick);
        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        // The detail panel stays hidden until a selection expands it.
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        agents = new ArrayList<>();
        markers = new ArrayList<>();
        Intent intent = getIntent();
        markerType = intent.getExtras().getInt("markerType", 0);
        pickerMode = getIntent().getExtras().getBoolean("pickerMode", false);
        String scenario = getIntent().getExtras().getString("scenario");
        targetVehicle = (Vehicle) intent.getExtras().get("targetVehicle");
        // A non-empty scenario is shown as a label; otherwise the label keeps the visibility set
        // in the layout.
        if (scenario != null && scenario.length() > 0) {
            TextView tvScenarioLabel = (TextView) findViewById(R.id.tv_scen_label);
            tvScenarioLabel.setVisibility(View.VISIBLE);
            tvScenarioLabel.setText(scenario);
        }
        searchResultList = (ListView) findViewById(R.id.lv_place_search_result);
        searchField = (EditText) findViewById(R.id.et_place_search_field);
        searchButton = (ImageView) findViewById(R.id.iv_search_places);

        // An empty query shows an error on the field instead of searching.
        searchButton.setOnClickListener(v -> {
            String searchQuery = searchField.getText().toString();
            if (TextUtils.isEmpty(searchQuery)) {
                searchField.setError("خالی است.");
                searchField.requestFocus(); // put the focus on the text input field
            } else {
                searchPlaces(searchQuery);
            }
        });
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit hides the previous results.
                searchResultList.setVisibility(View.GONE);
            }
        });
        // The keyboard's search action works like tapping the search button; other actions are
        // left to the default handling.
        searchField.setOnEditorActionListener((v, actionId, event) -> {
            switch (actionId) {
                case EditorInfo.IME_ACTION_SEARCH:
                    searchButton.performClick();
                    return true;
                default:
                    break;
            }
            return false;
        });
    }

    /**
     * Stores every fix. Only the first one moves the camera, and only if no selection has set
     * suppressCentering.
     */
    @Override
    public void onLocationChanged(Location location) {
        mCurrentLocation = new LatLng(location.getLatitude(), location.getLongitude());
        if (autoCenter && !suppressCentering) {
            autoCenter = false;
            moveToCurrentLocation();
        }
    }

    /**
     * Ends the current selection: stops the pulse and hides the panel, the pick container and the
     * search error. The pulsed marker keeps the size of its last frame. suppressCentering is reset
     * only inside the branch that adds the layer back, which runs when a selection had removed it.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (!layerShown) {
            trafficLayer.addLayerToMap();
            layerShown = true;
            suppressCentering = false;
        }
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        if (pickerMode) {
            findViewById(R.id.ll_agent_picker_container).setVisibility(View.GONE);
        }
        searchField.setError(null);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        if (map != null) {
            // Listeners are registered here only if both location permissions were already
            // granted; onRequestPermissionsResult registers them under request code 0. Each
            // available provider sends updates at most every 1000 ms, with no minimum distance.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (manager != null) {
                    if (manager.getAllProviders().contains(LocationManager.GPS_PROVIDER))
                        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
                    if (manager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER))
                        manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, this);
                    if (manager.getAllProviders().contains(LocationManager.PASSIVE_PROVIDER))
                        manager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 1000, 0, this);
                }
            }
            // Fixed starting coordinates, so moveToCurrentLocation has a target before the first
            // fix. A real fix replaces them.
            mCurrentLocation = new LatLng(35.7444, 51.3750);
            moveToCurrentLocation();
            setupMap();
            map.setTrafficEnabled(true);
            // clearMap runs after setupMap and before the KML layer and the markers are added, so
            // it removes nothing that is added below.
            clearMap();
            try {
                // If the KML resource fails to load, trafficLayer stays null and layerShown stays
                // false.
                trafficLayer = new KmlLayer(map, R.raw.tehran_traffic, this);
                trafficLayer.addLayerToMap();
                layerShown = true;
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Agent markers load in the background and appear one by one through onProgressUpdate.
            loadAgentsTask = new LoadAgentsTask().execute();
        }
    }

    /**
     * Shows the clicked marker's agent in the panel. Returning true consumes the click, so the map
     * neither centers on the marker nor opens its info window. Returning false, when no agent is
     * found, leaves that default behaviour to the map.
     */
    @AddTrace(name = "onMarkerClick")
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Any marker click blocks auto-centering and hides the traffic layer until the next map
        // click.
        suppressCentering = true;
        trafficLayer.removeLayerFromMap();
        layerShown = false;
        animateCameraTo(marker.getPosition());
        LinearLayout slidingUpContainer = (LinearLayout) findViewById(R.id.ll_sliding_up_container);
        final TextView tvAgentId = (TextView) slidingUpContainer.findViewById(R.id.tv_agent_code);
        final TextView tvAgentName = (TextView) slidingUpContainer.findViewById(R.id.tv_agent_name);
        final TextView tvAgentAddress = (TextView) slidingUpContainer.findViewById(R.id.tv_agent_address);
        final TextView tvAgentTell = (TextView) slidingUpContainer.findViewById(R.id.tv_agent_tell_number);
        final TextView tvAgentServiceScore = (TextView) slidingUpContainer.findViewById(R.id.tv_agent_score);
        final ImageView btnDirection = slidingUpContainer.findViewById(R.id.btn_direction);
        UiUtils.log("onMarkerClick", "selectedAgent " + marker.getTag());
        // Without a target vehicle, every tag is read as an agent id string. A marker without a
        // tag, such as the picked place marker, consumes the click and shows nothing.
        if (targetVehicle == null) {
            String selectedAgent = (String) marker.getTag();
            if (selectedAgent == null)
                return true;
            this.selectedAgent = DataManager.getAgent(selectedAgent);
        } else if (marker.getTag() instanceof Agent) {
            this.selectedAgent = (Agent) marker.getTag();
        } else if (marker.getTag() instanceof String) {
            String selectedAgent = marker.getTag().toString();
            this.selectedAgent = DataManager.getAgent(selectedAgent);
        } else {
            this.selectedAgent = null;
        }
        if (this.selectedAgent != null) {
            // The pulse icon comes from the agent's own type, not from markerType.
            pulseMarker(getMarkerBitmap(this.selectedAgent.getAgentType()), marker);
            tvAgentId.setText(this.selectedAgent.getAgentId());
            tvAgentName.setText(this.selectedAgent.getAgentName());
            tvAgentAddress.setText(this.selectedAgent.getAddress());
            tvAgentTell.setText(this.selectedAgent.getTellNumber());
            tvAgentTell.setOnClickListener(v -> {
                String tellNumber = tvAgentTell.getText().toString().replaceAll("-", "");
                Intent call = new Intent(Intent.ACTION_DIAL);
                call.setData(Uri.parse("tel:".concat(tellNumber)));
                call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(call);
            });
            tvAgentServiceScore.setText(this.selectedAgent.getServiceScore());
            btnDirection.setOnClickListener(v -> {
                double lat = this.selectedAgent.getLat();
                double lng = this.selectedAgent.getLon();
                String latLngStr = lat + ", " + lng;
                String wazeUri = "https://waze.com/ul?ll=" + latLngStr + "&navigate=yes";
                Intent wazeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(wazeUri));
                wazeIntent.setPackage("com.waze");
                String gmapUri = "google.navigation:q=" + lat + "," + lng;
                Intent gmapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(gmapUri));
                gmapIntent.setPackage("com.google.android.apps.maps");
                String agentTypeName = getAgentTypeName(this.selectedAgent.getAgentType());
                final String chooserMessage = String.format(Locale.ENGLISH, "مسیریابی به %s %s", agentTypeName, this.selectedAgent.getAgentName());
                Intent chooser = Intent.createChooser(gmapIntent, chooserMessage);
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{wazeIntent});
                startActivity(chooser);
            });
            if (pickerMode) {
                pickedAgent = this.selectedAgent;
                findViewById(R.id.ll_agent_picker_container).setVisibility(View.VISIBLE);
                // The guides are posted with a delay after the code below asks for the panel to
                // expand: 500 ms for the pick guide and 1000 ms for the direction guide. Each is
                // shown only once because of its id.
                Handler signHandler = new Handler();
                signHandler.postDelayed(() -> {
                    final FancyShowCaseView.Builder showcaseBuilder = new FancyShowCaseView.Builder(GeneralMapActivity.this);
                    showcaseBuilder.focusOn(agentPickButton);
                    showcaseBuilder.title("پس از مشاهده جزئیات نمایندگی انتخابی، با لمس این دکمه آن را نهایی کنید.");
                    showcaseBuilder.titleGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    showcaseBuilder.showOnce("730").build().show();
                }, 500);
            } else {
                Handler signHandler = new Handler();
                signHandler.postDelayed(() -> {
                    final FancyShowCaseView.Builder showcaseBuilder = new FancyShowCaseView.Builder(GeneralMapActivity.this);
                    showcaseBuilder.focusOn(btnDirection);
                    showcaseBuilder.title("با لمس این دکمه می\u200cتوانید به سمت نقطه انتخابی تان مسیریابی کنید.");
                    showcaseBuilder.showOnce("740").build().show();
                }, 1000);
            }
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            return true;
        }
        // No agent was found, so the map handles the click itself.
        return false;
    }

    /**
     * Provider changes need no handling here; isLocationEnabled is checked when fab_my_location is
     * tapped.
     */
    @Override
    public void onProviderDisabled(String arg0) {
    }

    @Override
    public void onProviderEnabled(String arg0) {
    }

    /**
     * Under request code 0 it only checks the two location permissions again and registers the
     * listeners if both are now granted. The camera request in buttonClick also uses code 0.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 0:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    if (manager != null) {
                        if (manager.getAllProviders().contains(LocationManager.GPS_PROVIDER))
                            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
                        if (manager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER))
                            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, this);
                        if (manager.getAllProviders().contains(LocationManager.PASSIVE_PROVIDER))
                            manager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 1000, 0, this);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Centers on the stored location again each time the activity returns, unless a selection has
     * set suppressCentering.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!suppressCentering) {
            moveToCurrentLocation();
        }
    }

    @Override
    public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
    }

    /**
     * Stops the pulse loop, unregisters this listener from every provider and cancels the agent
     * loading. After cancel, publishProgress posts nothing, so no markers are added to the
     * destroyed map.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            manager.removeUpdates(this);
        }
        if (loadAgentsTask != null && !loadAgentsTask.isCancelled()) {
            loadAgentsTask.cancel(true);
        }
    }

    /**
     * Inner class, so it reads and writes the activity's agents, markers, map and markerType
     * directly. onPreExecute clears the old markers, doInBackground builds one MarkerOptions per
     * agent and publishes each as a single-entry map keyed by agent id, and onProgressUpdate adds
     * it to the map on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    public class LoadAgentsTask extends AsyncTask<Void, HashMap<String, MarkerOptions>, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Replaces the agents list from the background thread; each agent gets one marker, in
            // list order.
            agents = DataManager.getActiveAgents(markerType);
            UiUtils.log("Map_Agents", "getActiveAgents size:" + agents.size());
            for (int index = 0; index < agents.size(); index++) {
                Agent agent = agents.get(index);
                try {
                    double targetLat = agent.getLat();
                    double targetLon = agent.getLon();
                    LatLng latLng = null;
                    // the smaller coordinate is taken as the latitude
                    if (targetLat < targetLon) {
                        latLng = new LatLng(targetLat, targetLon);
                    } else {
                        latLng = new LatLng(targetLon, targetLat);
                    }
                    // The icon is built on the background thread, once for each agent.
                    MarkerOptions options = new MarkerOptions().position(latLng)
                            .icon(getMarkerIcon(markerType));
                    // A one-entry map pairs the agent id with its options, so onProgressUpdate can
                    // tag the marker.
                    HashMap<String, MarkerOptions> pair = new HashMap<>();
                    pair.put(agent.getAgentId(), options);
                    publishProgress(pair);
                    // A 5 ms pause between agents spreads the marker additions over time. An
                    // interruption is ignored and the loop carries on.
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException ie) {
                    }
                } catch (Exception ex) {
                    // An agent that throws is skipped, so there can be fewer markers than agents.
                    ex.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Nothing to do at the end, since each marker was added as its progress arrived.
         */
        @Override
        protected void onPostExecute(Void result) {
        }

        /**
         * Runs on the main thread before doInBackground, so earlier agent markers are removed
         * before the first marker arrives.
         */
        @Override
        protected void onPreExecute() {
            for (Marker marker : markers) {
                marker.remove();
            }
            markers.clear();
        }

        @Override
        @SafeVarargs
        protected final void onProgressUpdate(HashMap<String, MarkerOptions>... params) {
            // Only params[0] is read, because each publishProgress call carries a single one-entry
            // map.
            for (Map.Entry<String, MarkerOptions> paramEntry : params[0].entrySet()) {
                System.out.print(paramEntry.getKey() + " : " + paramEntry.getValue());
                Marker marker = map.addMarker(paramEntry.getValue());
                // The tag is the agent id that onMarkerClick reads back to look up the agent.
                marker.setTag(paramEntry.getKey());
                markers.add(marker);
            }
        }
    }
}
