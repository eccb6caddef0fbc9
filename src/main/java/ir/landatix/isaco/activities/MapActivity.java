/*
 * Runs a map screen in one of five modes, chosen by intent extras in onCreate: browsing agent,
 * store and station layers; picking a place; marking a parking spot; choosing an agent for a turn
 * date; or picking an agent to hand back to the caller. Setup is asynchronous. onCreate asks for
 * the map, onMapReady loads a remote style, and onStyleLoaded adds images, sources and layers for
 * the active mode, often from background tasks that read local data or call the server. Taps go
 * through onMapClick, which queries rendered features on the ids in layerIds, turns the hit's
 * properties back into a model with Gson, fills one of several panels and highlights the hit with
 * a pulsing copy on its own layer. Search puts matches from the loaded feature collections into
 * one suggestion cursor and then appends results from a server request to it. Location permission,
 * device location settings and periodic location updates are handled alongside, and each reading
 * goes to lastLocation and to a shared static store.
 */
package ir.landatix.isaco.activities;

import androidx.core.view.ViewCompat;

import android.animation.LayoutTransition;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.SearchView;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.location.LocationEngineCallback;
import com.mapbox.android.core.location.LocationEngineProvider;
import com.mapbox.android.core.location.LocationEngineRequest;
import com.mapbox.android.core.location.LocationEngineResult;
import com.mapbox.android.core.permissions.PermissionsListener;
import com.mapbox.android.core.permissions.PermissionsManager;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.utils.BitmapUtils;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;

import shared.app.core.data.GeoDataProvider;
import shared.app.core.dialogs.LayoutDialog;
import shared.app.core.dialogs.MessageDialog;
import shared.app.core.network.ApiRequest;
import shared.app.core.utils.JalaliDate;
import shared.app.core.utils.JalaliDateValue;
import shared.app.core.utils.UiUtils;

import ir.landatix.isaco.R;
import ir.landatix.isaco.adapters.SuggestionCursorAdapter;
import ir.landatix.isaco.app.MyApplication;
import ir.landatix.isaco.models.DataManager;
import ir.landatix.isaco.models.Statics;
import ir.landatix.isaco.models.agent.Agent;
import ir.landatix.isaco.models.agent.SelectableAgent;
import ir.landatix.isaco.models.agent.Station;
import ir.landatix.isaco.models.geo.Agent2;
import ir.landatix.isaco.models.profile.Parking;
import ir.landatix.isaco.models.profile.Place;
import ir.landatix.isaco.views.MasEditText;
import ir.landatix.isaco.views.MasTextView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapActivity extends MasActivity implements
        OnMapReadyCallback,
        PermissionsListener,
        MapboxMap.OnMapClickListener,
        MapboxMap.OnCameraMoveListener,
        MapboxMap.OnCameraMoveCanceledListener,
        MapboxMap.OnCameraIdleListener,
        MapboxMap.OnCameraMoveStartedListener,
        Style.OnStyleLoaded {
    private static final String TAG = MapActivity.class.getSimpleName();
    /**
     * Static, so it outlives any one activity instance. Each successful loadFreeAgents replaces it
     * with every turn agent feature it built (enabled, long-shift enabled and disabled), and
     * searchAgents searches it instead of layerCollections while turn mode is on.
     */
    private static FeatureCollection allTurnCollection;
    /**
     * Bottom panel for agents and stations, filled through agentViews; onBackPressed hides it on
     * the first back press instead of leaving the screen.
     */
    FrameLayout dragLayout;
    /**
     * Parking panel; bindParkingPanel sets its tag, and onCameraIdle reads that tag to decide
     * whether to hide it.
     */
    FrameLayout parkingLayout;
    /**
     * Panel wrapped by agentPanel, shared by agent mode's summary and turn mode's selectable agent
     * view.
     */
    FrameLayout agentSelectorLayout;
    Button selectPlaceButton;
    MapView mapView;
    AppCompatImageView centerMarker;
    SearchView searchView;
    RelativeLayout contentView;
    ProgressBar searchProgress;
    /**
     * Loaded from a string array in onCreate. Its entries are compared with mapTypeText's current
     * label to decide which loaded collection searchAgents scans and which agent type the AR
     * button loads.
     */
    String[] mapTypes;
    private SuggestionCursorAdapter suggestionAdapter;
    /**
     * Written only when an address lookup succeeds. selectTargetPlace compares them for exact
     * equality with the camera target, so a place is returned only once the address for that same
     * spot has arrived.
     */
    private double targetLatitude, targetLongitude;
    private MapboxMap mapboxMap;
    /**
     * Read from intent extras in onCreate. The if-chains in onCreate and onStyleLoaded act on the
     * first flag that is set, and with none set the screen runs in the default browsing mode.
     */
    private boolean isSelectorMode, isParkingMode, isAgentMode;
    /**
     * Created anew on each style load; onDestroy releases the current one.
     */
    private SymbolManager symbolManager;
    private AgentViews agentViews;
    private AgentPanel agentPanel;
    private MasTextView mapTypeText;
    private MasTextView addressText;
    private FloatingActionMenu layersMenu;
    /**
     * Overwritten by LocationResultCallback on every reading and by moveToCurrentLocation from the
     * shared static store.
     */
    private Location lastLocation;
    private PermissionsManager locationPermissions;
    /**
     * Stays null until permission is granted and requestLocationUpdates runs; onStart and onStop
     * rely on that null to skip starting or stopping updates.
     */
    private LocationEngine locationEngine;
    /**
     * The saved parkings as features carrying the "selected" and "name" properties that
     * ParkingLoadTask adds. Selection toggles change these feature objects in place, and
     * updateParkingSource pushes them to the map.
     */
    private FeatureCollection parkingCollection;
    /**
     * Replaced by a new source each time addParkingSource runs.
     */
    private GeoJsonSource parkingSource;
    /**
     * Gregorian date of the turn being chosen, parsed from the turnDate extra. The day buttons
     * move it by one day, loadFreeAgents sends it to the server, and the pick button converts it
     * back to a Jalali date. It stays null when no valid turn date was given, and loadFreeAgents
     * then does nothing.
     */
    private GregorianCalendar turnCalendar;
    private String chassisNumber;
    private String shiftId;
    private LinearLayout turnLayout;
    /**
     * Set in selector mode when lat and lng extras are present; onStyleLoaded then draws this
     * coordinate as a marker instead of loading saved parkings.
     */
    private LatLng selectedLatLng;
    /**
     * Created lazily by startPulse and reused afterwards; a non-null value also tells onPause that
     * a highlight may need clearing.
     */
    private ValueAnimator pulseAnimator;
    /**
     * Order matters. LayerLoadTask names the source and layer for its i-th collection layerIds[i],
     * and it builds collections as agents, long shift, store, fuel, CNG, LPG. Indexes 0–5 must
     * keep that order. onMapClick queries rendered features on every id here, and FabClickListener only
     * toggles layers whose id appears in this array.
     */
    final String[] layerIds = {
            "agents-id",
            "agents-long_shift",

            "store-id",
            "fuel-id",
            "cng-id",
            "lpg-id",

            "parking-id",

            "enabled_agents-id",
            "disabled_agents-id",
            "enabled_long_shift_agents-id"
    };

    /**
     * Static list set in LayerLoadTask's onPostExecute, in layerIds order: two entries in agent
     * mode, six otherwise. It is null until the first load finishes and outlives any single
     * activity instance.
     */
    private static List<FeatureCollection> layerCollections;

    // [0]: debounced search, [1]: debounced address lookup
    final Runnable[] pendingCallbacks = {null, null};
    long locationInterval = 10000;
    /**
     * Computed once at construction: 10000 * 5 = 50000 ms, the longest the engine may hold
     * readings before delivering them. Changing locationInterval later does not update it.
     */
    long locationMaxWait = locationInterval * 5;
    /**
     * Created during construction on the main thread, so the debounced search and address
     * callbacks posted to it run on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Passed to the offline manager as the ambient cache ceiling in bytes, about 5 MB.
     */
    long offlineCacheSize = 5000000;

    /**
     * Tracked by the global layout listener in setupSearchView so onKeyboardVisibilityChanged
     * fires only when the state flips, not on every layout pass.
     */
    boolean isKeypadVisible = false;
    /**
     * Copied from the application once per instance; the day buttons use it to bound how far
     * turnCalendar may move from today.
     */
    private int maxTurnDays = MyApplication.turnDaysLimit;
    /**
     * Null until loadAddress gets an answer; selectTargetPlace refuses to return a place while it
     * is null.
     */
    private String targetAddress = null;
    private boolean isTurnMode = false;
    /**
     * One instance serves both the periodic updates and getLastLocation, so onStop can remove it
     * by identity from the engine.
     */
    private LocationResultCallback locationCallback = new LocationResultCallback(this);
    /**
     * True between startPulse and stopPulse; onMapClick reads it to decide whether to shrink the
     * current highlight or stop handling a repeat tap.
     */
    private boolean isPulsing = false;

    /**
     * Reads the location from the shared static store, not from the lastLocation field, and flies
     * there at zoom 14 over 1500 ms. With location services off it shows a dialog instead of
     * moving.
     */
    private void moveToCurrentLocation(View view) {
        if (UiUtils.isLocationEnabled(MapActivity.this)) {
            lastLocation = Statics.getLastKnowLocationAsLocation();
            mapboxMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                            lastLocation.getLatitude(),
                            lastLocation.getLongitude()
                    ), 14),
                    1500
            );
        } else {
            // The dialog's positive action runs the Play services settings check, whose resolution
            // result comes back to onActivityResult under request code 105.
            MessageDialog messageDialog = new MessageDialog(
                    MapActivity.this,
                    getString(R.string.do_you_want_enable_gps),
                    view1 -> checkLocationSettings(MapActivity.this),
                    1,
                    null
            );
            UiUtils.showDialog(MapActivity.this, messageDialog);
        }
    }

    /**
     * Returns early when the panel is already gone, so taps on empty map do not replay the fade.
     * The view is set GONE right after the animation starts.
     */
    private void hideAgentSelector() {
        if (agentSelectorLayout.getVisibility() == View.GONE) return;
        Animation fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        agentSelectorLayout.startAnimation(fadeOut);
        agentSelectorLayout.setVisibility(View.GONE);
    }

    /**
     * Same early return and fade-out as hideAgentSelector, applied to the parking panel.
     */
    private void hideParkingPanel() {
        if (parkingLayout.getVisibility() == View.GONE)
            return;
        Animation fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        parkingLayout.startAnimation(fadeOut);
        parkingLayout.setVisibility(View.GONE);
    }

    /**
     * Image names must match the names the layers pass to PropertyFactory.iconImage. requireNonNull makes a failed
     * drawable conversion throw here instead of later.
     */
    private void addMarkerImages(Style loadedMapStyle) {
        loadedMapStyle.addImage("agents-id", Objects.requireNonNull(BitmapUtils.getBitmapFromDrawable(getResources().getDrawable(R.drawable.marker_agent1))));
        loadedMapStyle.addImage("store-id", Objects.requireNonNull(BitmapUtils.getBitmapFromDrawable(getResources().getDrawable(R.drawable.marker_store2))));
        loadedMapStyle.addImage("fuel-id", Objects.requireNonNull(BitmapUtils.getBitmapFromDrawable(getResources().getDrawable(R.drawable.marker_fuel2))));
        loadedMapStyle.addImage("cng-id", Objects.requireNonNull(BitmapUtils.getBitmapFromDrawable(getResources().getDrawable(R.drawable.marker_cng2))));
        loadedMapStyle.addImage("lpg-id", Objects.requireNonNull(BitmapUtils.getBitmapFromDrawable(getResources().getDrawable(R.drawable.marker_lpg2))));


        // "my-id" is the default pin drawn for the selector's given coordinate and for a place
        // picked from the list. The long-shift icon is registered under two names because both the
        // browse layer and the turn layer use their own layer id as image name.
        loadedMapStyle.addImage("my-id", Objects.requireNonNull(BitmapUtils.getBitmapFromDrawable(getResources().getDrawable(R.drawable.mapbox_marker_icon_default))));
        loadedMapStyle.addImage("enabled_agents-id", Objects.requireNonNull(BitmapUtils.getBitmapFromDrawable(getResources().getDrawable(R.drawable.marker_agent1))));
        loadedMapStyle.addImage("disabled_agents-id", Objects.requireNonNull(BitmapUtils.getBitmapFromDrawable(getResources().getDrawable(R.drawable.ic_isaco_pin_unavailable))));
        loadedMapStyle.addImage("enabled_long_shift_agents-id", Objects.requireNonNull(BitmapUtils.getBitmapFromDrawable(getResources().getDrawable(R.drawable.ic_longshift))));
        loadedMapStyle.addImage("agents-long_shift", Objects.requireNonNull(BitmapUtils.getBitmapFromDrawable(getResources().getDrawable(R.drawable.ic_longshift))));

    }

    /**
     * The PermissionsManager is kept in locationPermissions so onRequestPermissionsResult can forward
     * results to it. getLastLocation is given the same callback, which feeds lastLocation before
     * the first periodic update.
     */
    @SuppressLint("MissingPermission")
    private void requestLocationUpdates() {
        if (PermissionsManager.areLocationPermissionsGranted(this)) {
            // A new engine is created on every call, so onStart's repeat call replaces the engine
            // whose updates onStop removed.
            locationEngine = LocationEngineProvider.getBestLocationEngine(this);
            LocationEngineRequest request = new LocationEngineRequest.Builder(locationInterval)
                    .setPriority(LocationEngineRequest.PRIORITY_HIGH_ACCURACY)
                    .setMaxWaitTime(locationMaxWait).build();
            // Readings arrive on the main looper, so the callback may write activity fields
            // directly.
            locationEngine.requestLocationUpdates(request, locationCallback, getMainLooper());
            locationEngine.getLastLocation(locationCallback);
        } else {
            locationPermissions = new PermissionsManager(MapActivity.this);
            locationPermissions.requestLocationPermissions(MapActivity.this);
        }
    }

    /**
     * Called from onPostCreate, after onCreate has looked up searchView and contentView. It wires
     * keyboard detection, restyles the search field, attaches a cursor adapter for suggestions and
     * installs three listeners: the keyboard search key flies to the first suggestion, tapping a
     * suggestion flies to that one, and typing schedules a debounced searchAgents.
     */
    private void setupSearchView() {
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            contentView.getWindowVisibleDisplayFrame(r);
            int screenHeight = contentView.getRootView().getHeight();

            // r.bottom is the position above soft keypad or device button.
            // if keypad is shown, the r.bottom is smaller than that before.
            int keypadHeight = screenHeight - r.bottom;
            UiUtils.logDebug(TAG, "keypadHeight = " + keypadHeight);

            // The keyboard counts as open when more than 15% of the root height is covered: for a
            // 2000 px root, a 900 px covered band means open and a 120 px one means closed.
            if (keypadHeight > screenHeight * 0.15) {
                // keyboard is opened
                if (!isKeypadVisible) {
                    isKeypadVisible = true;
                    onKeyboardVisibilityChanged(true);
                }
            } else {
                // keyboard is closed
                if (isKeypadVisible) {
                    isKeypadVisible = false;
                    onKeyboardVisibilityChanged(false);
                }
            }
        });
        EditText searchEdit = searchView.findViewById(R.id.search_src_text);
        AppCompatImageView searchBut = searchView.findViewById(R.id.search_button);
        searchBut.setImageResource(R.drawable.ic_search_24dp);
        setChildrenRecursively(searchView);
        searchEdit.setTextColor(getResources().getColor(R.color.mdtp_white));
        searchEdit.setGravity(Gravity.RIGHT);
        searchEdit.setHintTextColor(getResources().getColor(R.color.mdtp_white));
        searchEdit.setTypeface(MyApplication.appFont);

        // Cursor columns bind to item views in order: icon, title and address. Rows also carry _id
        // and LOCATION, and the listeners below read LOCATION back as a comma-separated latitude
        // and longitude.
        String[] from = {"detailImageUrl", "AGENT_NAME", "AGENT_ADDRESS"};
        int[] to = {R.id.search_logo, R.id.text1, R.id.text2};
        suggestionAdapter = new SuggestionCursorAdapter(this,
                R.layout.item_search_agent,
                null,
                from,
                to,
                2
        );
        searchView.setSuggestionsAdapter(suggestionAdapter);
        // When focus changes while the query is non-empty and the keyboard is showing, the search
        // view is forced back to its expanded state.
        searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
            UiUtils.logDebug(TAG, "initSearchView: " + hasFocus + " " + v.getClass().getSimpleName());
            if (!TextUtils.isEmpty(searchView.getQuery())) {
                if (isKeypadVisible) {
                    searchView.setIconified(false);
                }
            }
        });
        searchView.setLayoutTransition(new LayoutTransition());
        // Keyboard search key: with non-empty text it hides the keyboard and jumps to the first
        // row of whatever suggestions are loaded at that moment. It returns false in every case,
        // so default editor handling still runs.
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (!TextUtils.isEmpty(v.getText().toString())) {
                    hideKeyboard();
                    if (suggestionAdapter == null) return false;

                    // A cursor adapter's getItem returns its cursor moved to that position, or
                    // null when it has no cursor, so moveToFirst confirms at least one row exists.
                    Cursor item = (Cursor) suggestionAdapter.getItem(0);
                    if (item != null && item.moveToFirst()) {
                        String title = item.getString(item.getColumnIndex("AGENT_NAME"));
                        // Rows from addGoogleRows are built as lat + "," + lng, so index 0 is the
                        // latitude and index 1 the longitude.
                        String[] latlon = item.getString(item.getColumnIndex("LOCATION")).split(",");
                        double lat = Double.parseDouble(latlon[0]);
                        double lon = Double.parseDouble(latlon[1]);
                        clearSelectedMarker();
                        CameraUpdate position = CameraUpdateFactory.newLatLngZoom(new LatLng(
                                lat,
                                lon
                        ), 14);
                        mapboxMap.animateCamera(position, 1500);
                        // The 2000 ms delay is longer than the 1500 passed with the camera update.
                        // onMapClick then handles the coordinate as a tap on it.
                        new Handler().postDelayed(() -> {
                            onMapClick(new LatLng(
                                    lat,
                                    lon
                            ));
                        }, 2000);
                        EditText et = searchView.findViewById(R.id.search_src_text);
                        et.setText(title.trim());
                        ((SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text))
                                            .dismissDropDown(); //Dismiss Query AutoComplete
                    }
                }
            }
            return false;
        });
        // onSuggestionSelect returns false, leaving keyboard highlighting to SearchView.
        // onSuggestionClick returns true after handling the tap, so SearchView does not also
        // rewrite the query itself.
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                Cursor item = (Cursor) suggestionAdapter.getItem(position);
                String title = item.getString(item.getColumnIndex("AGENT_NAME"));
                String[] latlon = item.getString(item.getColumnIndex("LOCATION")).split(",");
                double lat = Double.parseDouble(latlon[0]);
                double lon = Double.parseDouble(latlon[1]);
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(
                        lat,
                        lon
                ), 14);

                mapboxMap.animateCamera(cameraUpdate, 1500);
                // Unlike the search-key path, clearSelectedMarker runs inside the delayed block,
                // just before the simulated tap.
                new Handler().postDelayed(() -> {
                    clearSelectedMarker();
                    onMapClick(new LatLng(
                            lat,
                            lon
                    ));
                }, 2000);
                // Passing false only fills the text and does not fire onQueryTextSubmit.
                searchView.setQuery(title.trim(), false);
                return true;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Each keystroke cancels the previous pending search and schedules a new one 500
                // ms later, so only a pause in typing reaches searchAgents. Short queries are
                // dropped when the callback runs: "ab" does nothing, "abc" searches.
                if (pendingCallbacks[0] != null)
                    handler.removeCallbacks(pendingCallbacks[0]);
                pendingCallbacks[0] = () -> {
                    if (query.length() > 2)
                        searchAgents(query.trim());
                };
                handler.postDelayed(pendingCallbacks[0], 500);
                // Returning false leaves SearchView's default suggestion handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String newText) {
                // Submitting only drops focus; returning true tells SearchView the submit was
                // handled, so it starts no search intent.
                searchView.clearFocus();
                return true;
            }
        });
    }

    /**
     * Hides the browsing and place-picking controls and shows the date strip. When a turnDate
     * extra exists, it parses the date into turnCalendar and wires the four day buttons. Without
     * that extra turnCalendar stays null, loadFreeAgents returns at once and the buttons do
     * nothing.
     */
    private void setupTurnMode() {
        layersMenu.setVisibility(View.GONE);
        findViewById(R.id.fab_ar).setVisibility(View.INVISIBLE);
        selectPlaceButton.setVisibility(View.GONE);
        centerMarker.setVisibility(View.GONE);
        turnLayout.setVisibility(View.VISIBLE);
        mapTypeText.setText(getString(R.string.select_agent));
        TextView dateText = findViewById(R.id.tv_date);
        TextView preDateText = findViewById(R.id.tv_pre_day);
        TextView nextDateText = findViewById(R.id.tv_next_day);
        ImageView preIcon = findViewById(R.id.iv_pre_day);
        ImageView nextIcon = findViewById(R.id.iv_next_day);

        Animation selAnimation = AnimationUtils.loadAnimation(this, R.anim.pulse);

        Intent extras = getIntent();
        if (extras.hasExtra("chassisNumber")) {
            // Bundle.getString with a default returns "0" here only if the key is present but
            // mapped to null, because hasExtra was checked first.
            chassisNumber = Objects.requireNonNull(extras.getExtras()).getString("chassisNumber", "0");
        }
        if (extras.hasExtra("shiftId")) {
            shiftId = Objects.requireNonNull(extras.getExtras()).getString("shiftId");
        }
        if (extras.hasExtra("turnDate")) {
            // The date is sliced by fixed positions: characters 0–3 are the year, 5–6 the month
            // and 8–9 the day, so any one-character separator works. The string needs at least ten
            // characters, because these substrings are taken before the try block.
            String turnDate = Objects.requireNonNull(extras.getExtras()).getString("turnDate", "");
            String year = turnDate.substring(0, 4);
            String month = turnDate.substring(5, 7);
            String day = turnDate.substring(8, 10);

            // If building the Jalali date fails, for example on a non-numeric part, a dialog is
            // shown whose action closes the activity, and the day buttons are never wired.
            try {
                turnCalendar = new JalaliDate(
                        Integer.parseInt(year),
                        Integer.parseInt(month),
                        Integer.parseInt(day)
                ).toGregorianCalendar();
            } catch (Exception e) {
                UiUtils.showDialog(
                        MapActivity.this,
                        new MessageDialog(
                                MapActivity.this,
                                "فرمت تاریخ صحیح نیست",
                                v -> finish(),
                                3,
                                null
                        )
                );
                return;
            }
            dateText.setText(UiUtils.formatDate(turnCalendar.getTime()));

            // passDays2 is the whole number of days from now until the turn, truncated toward
            // zero: a turn 36 hours away gives 1. Stepping forward is allowed only while that
            // count is below maxTurnDays - 1, so with a limit of 7 it stops once the date is 6
            // whole days ahead. A turn already in the past gives a negative count and is refused.
            nextDateText.setOnClickListener(v1 -> {
                long passDays = turnCalendar.getTime().getTime() - (new Date()).getTime();
                long passDays2 = TimeUnit.DAYS.convert(passDays, TimeUnit.MILLISECONDS);
                if (passDays2 < 0)
                    Toast.makeText(
                            getApplicationContext(),
                            getString(R.string.out_of_date),
                            Toast.LENGTH_SHORT
                    ).show();
                else if (passDays2 < maxTurnDays - 1) {
                    turnCalendar.add(Calendar.DAY_OF_YEAR, 1);
                    dateText.setText(UiUtils.formatDate(turnCalendar.getTime()));
                    // The new date reloads the free agents on the current style and closes any
                    // open agent panel.
                    mapboxMap.getStyle(style -> loadFreeAgents(chassisNumber, shiftId, style));
                    hideAgentSelector();
                } else Toast.makeText(
                        getApplicationContext(),
                        getString(R.string.out_of_date),
                        Toast.LENGTH_SHORT
                ).show();
                // The pulse animation plays on the tapped view whether or not the move was
                // allowed.
                v1.post(() -> v1.startAnimation(selAnimation));
            });
            // Same rule and effect as the text label above, attached to the arrow icon.
            nextIcon.setOnClickListener(v1 -> {
                long passDays = turnCalendar.getTime().getTime() - (new Date()).getTime();
                long passDays2 = TimeUnit.DAYS.convert(passDays, TimeUnit.MILLISECONDS);
                if (passDays2 < 0)
                    Toast.makeText(
                            getApplicationContext(),
                            getString(R.string.out_of_date),
                            Toast.LENGTH_SHORT
                    ).show();
                else if (passDays2 < maxTurnDays - 1) {
                    turnCalendar.add(Calendar.DAY_OF_YEAR, 1);
                    dateText.setText(UiUtils.formatDate(turnCalendar.getTime()));
                    mapboxMap.getStyle(style -> loadFreeAgents(chassisNumber, shiftId, style));
                    hideAgentSelector();
                } else Toast.makeText(
                        getApplicationContext(),
                        getString(R.string.out_of_date),
                        Toast.LENGTH_SHORT
                ).show();
                v1.post(() -> v1.startAnimation(selAnimation));
            });


            // Going back is allowed only while the turn is more than zero and at most maxTurnDays
            // whole days ahead. A date 20 hours away truncates to 0 and cannot step back, while
            // one 30 hours away counts as 1 and may step back to 6 hours away.
            preIcon.setOnClickListener(v -> {
                long passDays = turnCalendar.getTime().getTime() - (new Date()).getTime();
                long passDays2 = TimeUnit.DAYS.convert(passDays, TimeUnit.MILLISECONDS);
                if (passDays2 <= 0 || passDays2 > maxTurnDays)
                    Toast.makeText(
                            getApplicationContext(),
                            getString(R.string.out_of_date),
                            Toast.LENGTH_SHORT
                    ).show();
                else {
                    turnCalendar.add(Calendar.DAY_OF_YEAR, -1);
                    dateText.setText(UiUtils.formatDate(turnCalendar.getTime()));
                    mapboxMap.getStyle(style -> loadFreeAgents(chassisNumber, shiftId, style));
                    hideAgentSelector();

                }
                v.post(() -> v.startAnimation(selAnimation));
            });
            // Same rule and effect as the back arrow, attached to its text label.
            preDateText.setOnClickListener(v -> {
                long passDays = turnCalendar.getTime().getTime() - (new Date()).getTime();
                long passDays2 = TimeUnit.DAYS.convert(passDays, TimeUnit.MILLISECONDS);
                if (passDays2 <= 0 || passDays2 > maxTurnDays)
                    Toast.makeText(
                            getApplicationContext(),
                            getString(R.string.out_of_date),
                            Toast.LENGTH_SHORT
                    ).show();
                else {
                    turnCalendar.add(Calendar.DAY_OF_YEAR, -1);
                    dateText.setText(UiUtils.formatDate(turnCalendar.getTime()));
                    mapboxMap.getStyle(style -> loadFreeAgents(chassisNumber, shiftId, style));
                    hideAgentSelector();

                }
                v.post(() -> v.startAnimation(selAnimation));
            });
        }
    }

    private void setChildrenRecursively(ViewGroup rootView) {
        for (int index = 0; index < rootView.getChildCount(); index++) {
            View child = rootView.getChildAt(index);
            if (child instanceof ViewGroup)
                setChildrenRecursively((ViewGroup) child);
        }
    }

    /**
     * Posts to the map view and then waits on getStyle, so the move runs after the current view
     * pass and only once the style exists. Zoom 14 and 1500 ms match the other camera moves.
     */
    private void animateCameraTo(LatLng latLng) {
        mapView.post(() -> mapboxMap.getStyle(style_ -> {
            CameraUpdate position = CameraUpdateFactory.newLatLngZoom(latLng, 14);
            mapboxMap.animateCamera(position, 1500);
        }));
    }

    /**
     * Rebuilds the suggestion list in two stages. It first scans the in-memory feature collections
     * and installs that cursor right away. It then sends the query and camera position to the
     * server and appends the places returned to the same cursor when they arrive. Every row has
     * the five columns below.
     */
    @SuppressLint("LogNotTimber")
    private void searchAgents(String query) {
        String farsiQuery = convertPersianDigits(query);
        final MatrixCursor cursor = new MatrixCursor(new String[]{
                "_id",
                "detailImageUrl",
                "AGENT_NAME",
                "AGENT_ADDRESS",
                "LOCATION"
        });
        GsonBuilder builder = new GsonBuilder();
        // Same builder settings loadFreeAgents uses to serialize turn agents, so SelectableAgent
        // properties read back with the fields they were written with.
        builder.excludeFieldsWithModifiers(16, 128, 8);
        builder.serializeNulls();
        Gson gson_ = builder.create();

        // Walks layer indexes 0 to 3, but the collection searched depends on mapTypeText, not on
        // the index: an index is skipped unless the label equals mapTypes[index] or agent or turn
        // mode is on. In agent mode the break at the bottom ends the loop after the first pass.
        for (int layerIndex = 0; layerIndex < 4; layerIndex++) {
            if (!(mapTypeText.getText().toString().equals(mapTypes[layerIndex])
                    || isAgentMode || isTurnMode)) continue;
            // Outside turn mode nothing is searched before LayerLoadTask has finished, and a short
            // list, such as agent mode's two entries, ends the loop once the index reaches its
            // size.
            if (layerCollections == null && !isTurnMode) break;
            if (layerCollections != null
                    && layerCollections.size() == layerIndex && !isTurnMode) break;
            FeatureCollection allCurrentCollection = null;
            // Setting layerIndex to 4 makes this the only pass, and 4 is also written into each
            // row's _id column below.
            if (isTurnMode && allTurnCollection != null) {
                allCurrentCollection = allTurnCollection;
                layerIndex = 4;
            } else {
                // Maps the current label to a collection index: mapTypes[0] to 0, mapTypes[1] to
                // 2, mapTypes[2] to 3, mapTypes[3] to 4, and any other label to 0.
                String store = mapTypes[0];
                String agentEngTitle = mapTypes[1];
                String fuelEngTitle = mapTypes[2];
                String cngEngTitle = mapTypes[3];
                if (layerCollections != null) {
                    if (store.equals(mapTypeText.getText().toString()))
                        allCurrentCollection = layerCollections.get(0);
                    else if (agentEngTitle.equals(mapTypeText.getText().toString()))
                        allCurrentCollection = layerCollections.get(2);
                    else if (fuelEngTitle.equals(mapTypeText.getText().toString()))
                        allCurrentCollection = layerCollections.get(3);
                    else if (cngEngTitle.equals(mapTypeText.getText().toString()))
                        allCurrentCollection = layerCollections.get(4);
                    else allCurrentCollection = layerCollections.get(0);
                }
            }
            if (allCurrentCollection != null
                    && allCurrentCollection.features() != null) {

                // Feature ids are the MARKERS names set when the features were built, so the id
                // alone chooses which model class the properties are parsed into. Features without
                // an id are passed over.
                for (Feature feature : allCurrentCollection.features()) {
                    String id_ = feature.id();
                    if (id_ != null) {
                        // Only the query is lowercased; the model fields it is compared with are
                        // used as they are.
                        String query1 = farsiQuery.toLowerCase(new Locale("fa")).trim();
                        JsonObject properties_ = feature.properties();

                        //TYPE_AGENT OR TYPE_LONG_SHIFT
                        if (id_.equals(MARKERS.TYPE_AGENT.name()) || id_.equals(MARKERS.TYPE_LONG_SHIFT.name())) {
                            if (properties_ == null) {
                                continue;
                            }
                            Agent agent = gson_
                                                .fromJson(
                                                        properties_,
                                                        Agent.class
                                                );
                            if (agent.getAgentId().contains(query1)
                                        || agent.getAddress().contains(query1)
                                        || agent.getAgentName().contains(query1)) {
                                cursor.addRow(new Object[]{
                                        layerIndex,
                                        R.drawable.marker_agent1,
                                        agent.getAgentId() + " - " + agent.getAgentName(),
                                        agent.getAddress(),
                                        agent.getLatLonText()

                                });
                            }
                            // Logged for every agent tested, whether or not it matched.
                            Log.e(
                                    TAG,
                                    "TYPE_AGENT allTurnAgentsCollection: "
                                            + agent.getAgentName()
                                            + " " + agent.getAgentId()
                                            + " " + query1
                                            + " " + agent.getAgentName()
                                                    .contains(query1)
                            );
                            continue;
                        }

                        // Store features are parsed as Agent too and listed with the store icon.
                        if (id_.equals(MARKERS.TYPE_STORE.name())) {
                            if (properties_ == null) {
                                continue;
                            }
                            Agent agent = gson_.fromJson(
                                        properties_,
                                        Agent.class
                                );
                            if (agent.getAgentId().contains(query1)
                                        || agent.getAddress().contains(query1)
                                        || agent.getAgentName().contains(query1)) {
                                cursor.addRow(new Object[]{
                                        layerIndex,
                                        R.drawable.marker_store2,
                                        agent.getAgentId() + " - " + agent.getAgentName(),
                                        agent.getAddress(),
                                        agent.getLatLonText()
                                });
                            }
                            continue;
                        }

                        // Stations match on name only, and the row shows the station's snippet as
                        // its second line.
                        if (id_.equals(MARKERS.TYPE_FUEL.name())) {
                            if (properties_ == null) {
                                continue;
                            }
                            Station station = gson_.fromJson(
                                        properties_,
                                        Station.class
                                );
                            if (station.getName()
                                        .contains(query1)) {
                                cursor.addRow(new Object[]{
                                        layerIndex,
                                        R.drawable.marker_fuel2,
                                        station.getName(),
                                        station.getSnippet(),
                                        station.getLatLonText()

                                });
                            }
                            continue;
                        }

                        // The CNG branch here and the LPG branch below follow the fuel branch,
                        // differing only in marker type and icon.
                        if (id_.equals(MARKERS.TYPE_CNG.name())) {
                            if (properties_ == null) {
                                continue;
                            }
                            Station station = gson_.fromJson(
                                        properties_,
                                        Station.class
                                );
                            if (station.getName()
                                        .contains(query1)) {
                                cursor.addRow(new Object[]{
                                        layerIndex,
                                        R.drawable.marker_cng2,
                                        station.getName(),
                                        station.getSnippet(),
                                        station.getLatLonText()

                                });
                            }
                            continue;
                        }

                        if (id_.equals(MARKERS.TYPE_LPG.name())) {
                            if (properties_ == null) {
                                continue;
                            }
                            Station station = gson_.fromJson(
                                        properties_,
                                        Station.class
                                );
                            if (station.getName()
                                        .contains(query1)) {
                                cursor.addRow(new Object[]{
                                        layerIndex,
                                        R.drawable.marker_lpg2,
                                        station.getName(),
                                        station.getSnippet(),
                                        station.getLatLonText()

                                });
                            }
                            continue;
                        }

                        // Turn agents are parsed as SelectableAgent and matched on code, address
                        // or name. Enabled and long-shift enabled agents share the agent icon, and
                        // the row title is the name alone.
                        if (id_.equals(MARKERS.TYPE_TURN_ENABLE.name())
                                || id_.equals(MARKERS.TYPE_TURN_ENABLE_LONG_SHIFT.name())) {
                            if (properties_ == null) {
                                continue;
                            }
                            SelectableAgent agent = gson_
                                                            .fromJson(
                                                                    properties_,
                                                                    SelectableAgent.class
                                                            );
                            if (agent.getAgentCode()
                                        .contains(query1) || agent.getAddress()
                                                                     .contains(query1) || agent.getAgentName()
                                    .contains(query1)) {
                                cursor.addRow(new Object[]{
                                        layerIndex,
                                        R.drawable.marker_agent1,
                                        agent.getAgentName(),
                                        agent.getAddress(),
                                        agent.getLatLonText()

                                });
                            }
                            Log.e(
                                    TAG,
                                    "TYPE_TURN_ENABLE allTurnAgentsCollection: "
                                            + agent.getAgentName().toLowerCase(new Locale("fa"))
                                            + " " + agent.getAgentCode()
                                            + " " + query1
                                            + " " + agent.getAgentName().contains(query1)
                            );
                            continue;
                        }

                        // Disabled turn agents match the same way but are listed with the
                        // unavailable pin.
                        if (id_.equals(MARKERS.TYPE_TURN_DISABLE.name())) {
                            if (properties_ == null) {
                                continue;
                            }
                            SelectableAgent agent = gson_.fromJson(
                                        properties_,
                                        SelectableAgent.class
                                );
                            if (agent.getAgentCode()
                                        .contains(query1) || agent.getAddress()
                                                                     .contains(query1) || agent.getAgentName()
                                    .contains(query1)) {
                                cursor.addRow(new Object[]{
                                        layerIndex,
                                        R.drawable.ic_isaco_pin_unavailable,
                                        agent.getAgentName(),
                                        agent.getAddress(),
                                        agent.getLatLonText()
                                });
                            }
                            Log.d(
                                    TAG,
                                    "TYPE_TURN_DISABLE allTurnAgentsCollection: "
                                            + agent.getAgentName()
                                            + " " + agent.getAgentCode()
                            );
                        }
                    }
                }
            }
            if (isAgentMode)
                break;
        }

        // Local matches show immediately. The server results are appended to this same cursor
        // object, so onSuccess only needs notifyDataSetChanged.
        suggestionAdapter.changeCursor(cursor);

        JsonObject param = new JsonObject();
        // Sends the camera target in the same latitude, longitude order that loadAddress sends as Lat and
        // Lng, along with the current zoom.
        param.addProperty(
                "location",
                mapboxMap.getCameraPosition().target.getLatitude()
                        + "," + mapboxMap.getCameraPosition().target.getLongitude()
        );
        // Radius and type are sent as fixed values: the radius as the string "90000" and the type
        // as the number 3.
        param.addProperty(
                "radius",
                "90000"
        );
        param.addProperty(
                "keyword",
                farsiQuery.trim()
        );
        param.addProperty(
                "type",
                3
        );
        param.addProperty(
                "zoom",
                mapboxMap.getCameraPosition().zoom
        );
        AsyncTask<Void, Void, JSONObject> asyncTask = new ApiRequest(
                "/Scus/GetMap",
                new JSONObject(new Gson().fromJson(param, Map.class)),
                true
        ) {
            @Override
            protected void onFailure(String errorStatus, String message) {
                // Failure and error both hide the spinner; only failure also shows its status in a
                // toast.
                super.onFailure(errorStatus, message);
                searchProgress.setVisibility(View.GONE);
                Toast.makeText(MapActivity.this, errorStatus, Toast.LENGTH_LONG).show();
            }

            @Override
            protected void onError(String errorStatus, String message) {
                super.onError(errorStatus, message);
                searchProgress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(JSONObject response) {
                // Success defaults to false, so a reply without that key takes the message branch.
                boolean isSuccess = response.optBoolean("Success", false);
                searchProgress.setVisibility(View.GONE);
                if (isSuccess) {
                    JSONObject dataObject = response.optJSONObject("Data");
                    if (dataObject != null) {
                        // Both result arrays share one row layout and are appended in order, the
                        // first array's rows and then the second's.
                        JSONArray parsiMapDataArray = dataObject.optJSONArray("parsimapdata");
                        JSONArray googleDataArray = dataObject.optJSONArray("googledata");
                        if (parsiMapDataArray != null && parsiMapDataArray.length() > 0)
                            addGoogleRows(parsiMapDataArray, cursor);
                        if (googleDataArray != null && googleDataArray.length() > 0)
                            addGoogleRows(googleDataArray, cursor);
                        suggestionAdapter.notifyDataSetChanged();
                    }
                } else {
                    String message = response.optString("MessageDes");
                    Toast.makeText(
                            MapActivity.this,
                            message,
                            Toast.LENGTH_LONG
                    ).show();
                }
            }
        };
        // The spinner is shown once the task object exists; each callback above hides it again.
        searchProgress.setVisibility(View.VISIBLE);
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Pushes the in-memory parking features to the map. If either the source or the collection is
     * still null, before ParkingLoadTask has delivered, nothing happens.
     */
    private void updateParkingSource() {
        if (parkingSource != null && parkingCollection != null) {
            parkingSource.setGeoJson(parkingCollection);
        }
    }

    /**
     * Stops the pulse and removes the highlight layer and then its source, in that order because a
     * source still used by a layer cannot be removed. The animator is kept for reuse, with all
     * listeners detached so removed layers get no more size updates.
     */
    private void clearSelectedMarker() {
        try {
            if (pulseAnimator != null) {
                pulseAnimator.cancel();
                pulseAnimator.removeAllUpdateListeners();
                pulseAnimator.removeAllListeners();
            }
            mapboxMap.getStyle(mapboxStyle -> {
                mapboxStyle.removeLayer("selected-marker-layer");
                mapboxStyle.removeSource("selected-marker");
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Used as the retry action of the dialog shown when permission is denied; the stored helper
     * receives the result through onRequestPermissionsResult.
     */
    private void requestLocationPermission() {
        locationPermissions = new PermissionsManager(MapActivity.this);
        locationPermissions.requestLocationPermissions(MapActivity.this);
    }

    /**
     * Makes the selected icon grow from 1 to 2 times its size and back every 500 ms, with no end,
     * by feeding the animated value into the layer's iconSize. The animator is built once, and
     * each call adds one more update listener for the given layer. onMapClick calls
     * clearSelectedMarker first, so the previous layer's listener is gone by then.
     */
    private void startPulse(SymbolLayer selectedLayer) {
        if (pulseAnimator == null) {
            pulseAnimator = new ValueAnimator();
            pulseAnimator.setObjectValues(1.0f, 2.0f);
            // setFloatValues replaces the object values set just before, so the animated value is
            // a Float, which the listener casts.
            pulseAnimator.setFloatValues(1.0f, 2.0f);
            // INFINITE repeats with REVERSE give 1→2→1→2 and so on, each leg lasting 500 ms.
            pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
            pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
            pulseAnimator.setDuration(500);
            pulseAnimator.removeAllUpdateListeners();
        }
        pulseAnimator.addUpdateListener(valueAnimator12 ->
                selectedLayer.setProperties(
                        PropertyFactory.iconSize((Float) valueAnimator12.getAnimatedValue())
                ));
        pulseAnimator.start();
        isPulsing = true;
    }

    /**
     * Appends one row per server result, reading name, lat, lng and the "Adress" key as spelled in
     * the reply. A name that is JSON null reads as the text "null" and is replaced by the address.
     * The id is the current row count plus one, so after two local matches the appended rows get
     * 3, 4 and so on. An entry that fails to read is skipped.
     */
    private void addGoogleRows(JSONArray googleData, MatrixCursor mCursor) {
        if (googleData != null && googleData.length() > 0) {
            for (int index = 0; index < googleData.length(); index++) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = googleData.getJSONObject(index);
                    String name_ = jsonObject.optString("name");
                    String lat = jsonObject.optString("lat");
                    String lng = jsonObject.optString("lng");
                    String address_ = jsonObject.optString("Adress");
                    name_ = name_.equals("null") ? address_ : name_;
                    mCursor.addRow(new Object[]{
                            mCursor.getCount() + 1,
                            R.drawable.ic_google_white,
                            name_,
                            address_,
                            lat + "," + lng
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets the "selected" flag that the info-window layer filters on, directly on the shared
     * feature object, and republishes the source so the callout appears or disappears.
     */
    private void setFeatureSelected(Feature feature, boolean selectedState) {
        if (feature.properties() != null) {
            feature.properties().addProperty("selected", selectedState);
            updateParkingSource();
        }
    }

    /**
     * Marks the feature at featureIndex as selected; onMapClick passes an index from its own scan
     * of the same list.
     */
    private void selectFeature(int featureIndex) {
        if (parkingCollection.features() != null) {
            setFeatureSelected(parkingCollection.features()
                                       .get(featureIndex), true);
            updateParkingSource();
        }
    }

    /**
     * Registers the parking icon under the id that addParkingLayer passes to iconImage.
     */
    private void addParkingMarker(Style loadedStyle) {
        loadedStyle.addImage(
                "parking-id",
                Objects.requireNonNull(
                        BitmapUtils.getBitmapFromDrawable(
                                getResources().getDrawable(R.drawable.ic_parking_marker)
                        )
                )
        );
    }

    /**
     * Shows a callout above each parking whose "selected" property is true. The {name} token takes
     * the image name from each feature's "name" property, and InfoWindowTask registers one bitmap
     * per parking under that same name, so callouts appear only once those images are added. The
     * -28 offset lifts the callout above the pin.
     */
    private void addInfoWindowLayer(Style loadedStyle) {

        SymbolLayer infoWindowLayer = new SymbolLayer(
                "info-window-id",
                "parking-id"
        );
        infoWindowLayer.withProperties(
                PropertyFactory.iconImage("{name}"),
                PropertyFactory.iconAnchor("bottom"),
                PropertyFactory.iconAllowOverlap(true),
                PropertyFactory.iconOffset(new Float[]{-2f, -28f})
        );
        infoWindowLayer.withFilter(Expression.eq(
                Expression.get("selected"),
                Expression.literal(true)
        ));
        loadedStyle.addLayer(infoWindowLayer);
    }

    private void addParkingLayer(Style loadedStyle) {
        // An earlier layer with this id is removed first, because adding a layer whose id already
        // exists fails.
        loadedStyle.removeLayer("parking-id");
        SymbolLayer parkingLayer = new SymbolLayer(
                "parking-id",
                "parking-id"
        );
        parkingLayer.withProperties(
                PropertyFactory.iconImage("parking-id"),
                PropertyFactory.iconAllowOverlap(true),
                PropertyFactory.iconOffset(new Float[]{0f, -8f})
        );
        loadedStyle.addLayer(parkingLayer);
    }

    /**
     * Fills the shared bottom panel for an agent or store. It turns back on the phone and score
     * views that showStationPanel hides, and rebinds every click action to this agent so no
     * listener from an earlier tap remains.
     */
    private void showAgentPanel(Agent agent) {
        dragLayout.setVisibility(View.VISIBLE);
        agentViews.codeText.setVisibility(View.VISIBLE);
        agentViews.telLayout.setVisibility(View.VISIBLE);
        agentViews.scoreText.setVisibility(View.VISIBLE);
        agentViews.telLayout.setEnabled(true);
        agentViews.addressText.setText(agent.getAddress());
        // Agent type 1 gets the agent icon; any other value gets the store icon.
        agentViews.logoImage.setImageResource(
                agent.getAgentType() == 1 ?
                        R.drawable.marker_agent1 :
                        R.drawable.marker_store2
        );
        agentViews.scoreText.setText(agent.getServiceScore());
        // The trailing space separates the score from the long-shift link that may be appended to
        // the same text view.
        agentViews.scoreText.append(" ");

        agentViews.codeText.setText(String.valueOf(agent.getAgentId()));
        agentViews.telNumberText.setText(agent.getTellNumber());
        agentViews.nameText.setText(agent.getAgentName());
        agentViews.telLayout.setOnClickListener(view -> {
            // Dashes are stripped before dialing, so "021-123" becomes "021123".
            String phones = agent.getTellNumber().replace("-", "");
            UiUtils.callPhone(view.getContext(), phones);
        });
        // Long-shift agents get a tappable label that opens a description dialog; enableLinks
        // makes the appended span respond to taps.
        if (agent.isLongShift()) {
            SpannableString longShift = ActivationActivity.createLinkSpan(
                    getString(R.string.long_shift),
                    view -> {
                        UiUtils.showDialog(MapActivity.this, new LayoutDialog(
                                MapActivity.this,
                                R.layout.dialog_long_shift_desc
                        ));
                    }
            );
            agentViews.scoreText.append(longShift);
            ActivationActivity.enableLinks(agentViews.scoreText);
        }
        // Opens a map app through a geo: URI that uses the point as both centre and query, such as
        // "geo:12.5,34.5?q=12.5,34.5". Running it inside getStyle only waits for the style, and a
        // failure to start an activity is logged.
        agentViews.directionButton.setOnClickListener(v -> {
            mapboxMap.getStyle(
                    mapboxStyle -> {
                        try {
                            String uri = "geo:" + agent.getLat() + "," + agent.getLon() + "?q=" + agent
                                                                                                       .getLat() + "," + agent
                                                                                                                                  .getLon();
                            startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(uri)
                            ));
                        } catch (Exception e) {
                            Log.e(
                                    "Error: %s",
                                    e.getMessage()
                            );
                        }
                    }
            );
        });
        // An empty click listener makes the panel consume taps, so they do not fall through to the
        // map beneath.
        agentViews.slidingContainer.setOnClickListener(view -> {

        });
    }

    /**
     * Agent mode's panel: picking returns the agent in the "agent" extra with RESULT_OK and closes
     * the map. The launching intent is reused as the result, so the caller also gets back the
     * extras it sent.
     */
    private void showAgentSummary(Agent agent) {
        agentSelectorLayout.setVisibility(View.VISIBLE);
        agentPanel.addressText.setText(agent.getAddress());
        agentPanel.telNumberText.setText(agent.getTellNumber());
        agentPanel.nameText.setText(agent.getAgentName());
        agentPanel.codeText.setText(agent.getAgentId());
        agentPanel.provinceText.setText(agent.getServiceScore());
        agentPanel.provinceText.append(" ");
        agentPanel.pickButton.setOnClickListener(view -> {
            Intent extra = getIntent();
            extra.putExtra("agent", agent);
            setResult(Activity.RESULT_OK, extra);
            finish();
        });
        // Same geo: URI launch as the drag panel's direction button, with failures printed instead
        // of logged.
        agentPanel.directionImage.setOnClickListener(
                v -> {
                    mapboxMap.getStyle(
                            mapboxStyle -> {
                                try {
                                    String uri = "geo:" + agent.getLat() + "," + agent.getLon() + "?q=" + agent
                                                                                                               .getLat() + "," + agent
                                                                                                                                          .getLon();
                                    startActivity(new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse(uri)
                                    ));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                    );
                }
        );
        agentPanel.sheetLayout.setOnClickListener(view -> {

        });
    }

    /**
     * Fills the shared parking panel. The tag "isExist" on the root is what onCameraIdle() reads to keep the
     * panel open after the camera settles. New, unsaved parkings get dimmed buttons with listeners
     * removed.
     */
    private void bindParkingPanel(ParkingPanel parkingPanel, Parking parking, boolean isExists) {
        parkingPanel.addressText.setText(parking.getDesc());
        parkingPanel.titleEdit.setText(parking.getTitle());
        parkingPanel.root.setTag(isExists ? "isExist" : null);
        if (isExists) {
            parkingPanel.deleteButton.setAlpha(1);
            parkingPanel.shareButton.setAlpha(1);
        } else {
            parkingPanel.deleteButton.setAlpha(0.5f);
            parkingPanel.shareButton.setAlpha(0.5f);
        }
        parkingPanel.routeButton.setAlpha(isExists ? 1 : 0.5f);
        parkingPanel.root.setOnClickListener(v -> {

        });
        if (isExists) {
            parkingPanel.routeButton.setOnClickListener(v -> {
                String uri = "geo:" + parking.getLat() + "," + parking.getLng() + "?q=" + parking.getLat() + "," + parking
                                                                                                                            .getLng();
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(uri)
                ));
            });
            parkingPanel.shareButton.setOnClickListener(v -> {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                String shareBody = parking.getTitle() + "\n";
                shareBody += parking.getDesc();
                shareBody += "\n";
                shareBody += "https://www.google.com/maps/place/@" + parking.getLat() + "," + parking
                                                                                                      .getLng() + ",17z";
                i.putExtra(
                        Intent.EXTRA_TEXT,
                        shareBody
                );
                i.setType("text/plain");
                startActivity(Intent.createChooser(
                        i,
                        getString(R.string.share_with)
                ));
            });
            // Deletion truncates the whole parking table and then reads it back. An empty list
            // counts as success and removes the parking pins, callouts and source from the map;
            // anything else shows a failure toast.
            parkingPanel.deleteButton.setOnClickListener(v -> {
                MessageDialog deleteDialog = new MessageDialog(
                        MapActivity.this,
                        getString(R.string.delete_parking_text),
                        view -> {
                            DataManager.truncate(Parking.class);
                            List<Parking> parkingList = DataManager.getParkingList();
                            if (parkingList.isEmpty()) {
                                Toast.makeText(
                                        getApplicationContext(),
                                        getString(R.string.prking_delete_is_success),
                                        Toast.LENGTH_SHORT
                                ).show();
                                // Both layers reading the "parking-id" source are removed before
                                // the source itself.
                                mapboxMap.getStyle(mapboxStyle -> {
                                    mapboxStyle.removeLayer("parking-id");
                                    mapboxStyle.removeLayer("info-window-id");
                                    mapboxStyle.removeSource("parking-id");
                                });
                                hideParkingPanel();
                            } else
                                Toast.makeText(
                                        getApplicationContext(),
                                        getString(R.string.prking_delete_is_failed),
                                        Toast.LENGTH_SHORT
                                ).show();
                        },
                        1,
                        null
                );
                UiUtils.showDialog(MapActivity.this, deleteDialog);
            });
        } else {
            parkingPanel.routeButton.setOnClickListener(null);
            parkingPanel.deleteButton.setOnClickListener(null);
            parkingPanel.shareButton.setOnClickListener(null);
        }
        // Saving needs a non-blank title. The table is truncated before the save, so one parking
        // is stored at a time, and recreate() then rebuilds the activity, which reloads the stored
        // parking through ParkingLoadTask.
        parkingPanel.saveButton.setOnClickListener(view -> {
            String title = Objects.requireNonNull(parkingPanel.titleEdit.getText())
                                   .toString()
                                   .trim();
            if (!TextUtils.isEmpty(title)) {
                parking.setTitle(parkingPanel.titleEdit.getText().toString().trim());
                Toast.makeText(
                        getApplicationContext(),
                        parking.getTitle() + " ذخیره شد ",
                        Toast.LENGTH_LONG
                ).show();
                DataManager.truncate(Parking.class);
                DataManager.saveParking(parking);
                recreate();
            } else {
                MessageDialog errorDialog = new MessageDialog(
                        MapActivity.this,
                        "لطفا برای جای پارک یک عنوان وارد کنید",
                        null,
                        0,
                        null
                );
                UiUtils.showDialog(MapActivity.this, errorDialog);
            }
        });
        // Closing the panel brings back the centre marker and address line that opening it hid.
        parkingPanel.exitButton.setOnClickListener(view -> {
            parkingLayout.setVisibility(View.GONE);
            centerMarker.setVisibility(View.VISIBLE);
            addressText.setVisibility(View.VISIBLE);
        });
        // Opening the panel hides the centre marker and address line; onCameraIdle shows the
        // marker again and hides the panel when its tag is null.
        parkingLayout.setVisibility(View.VISIBLE);
        centerMarker.setVisibility(View.GONE);
        addressText.setVisibility(View.GONE);
    }

    /**
     * Reuses the agent panel for a station. The code view shows the type label, phone and score
     * are hidden, and the address starts as a placeholder that loadAddress replaces when the
     * server answers. Type 6 gets the fuel icon and every other type the CNG icon.
     */
    private void showStationPanel(Station station) {

        dragLayout.setVisibility(View.VISIBLE);
        agentViews.codeText.setVisibility(View.INVISIBLE);
        agentViews.telLayout.setVisibility(View.GONE);
        agentViews.scoreText.setVisibility(View.GONE);
        agentViews.telLayout.setEnabled(false);
        agentViews.addressText.setText(getString(R.string.getting_address));
        agentViews.codeText.setText(station.getTypeLabelRes());
        agentViews.nameText.setText(station.getName());
        agentViews.logoImage.setImageResource(
                station.getType() == 6 ?
                        R.drawable.marker_fuel2 :
                        R.drawable.marker_cng2
        );
        agentViews.directionButton.setOnClickListener(v -> {
            mapboxMap.getStyle(mapboxStyle -> {
                try {
                    String uri = "geo:" + station.getLat() + "," + station.getLon() + "?q=" + station
                                                                                             .getLat() + "," + station
                                                                                                                    .getLon();
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(uri)
                    ));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        });
        // The fallback string loadAddress returns is ignored here; the text view changes only on a
        // successful reply.
        loadAddress(
                station.toLatLng(),
                agentViews.addressText
        );
    }

    /**
     * Turn mode's panel. Status is parsed as an integer: below 2 the agent can be picked, and the
     * result carries the agent plus the turn date as a Jalali "year/MM/DD" string with month and
     * day zero-padded, so month 2 and day 5 become "02" and "05". From 2 up, status 3 shows one
     * ribbon and every other value the other, and the pick and route buttons are hidden.
     */
    private void showSelectableAgentPanel(SelectableAgent agent) {
        agentSelectorLayout.setVisibility(View.VISIBLE);
        Animation fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        agentSelectorLayout.startAnimation(fadeIn);

        agentPanel.container.setOnClickListener(view -> {

        });
        agentPanel.addressText.setText(agent.getAddress());
        agentPanel.telNumberText.setText(agent.getPhone());
        agentPanel.nameText.setText(agent.getAgentName());
        agentPanel.codeText.setText(agent.getAgentCode());
        // provinceText holds the agent degree here, and the long-shift link is appended right
        // after it.
        agentPanel.provinceText.setText(agent.getAgentDegree());
        agentPanel.telNumberText.setOnClickListener(view -> {
            String phones = agent.getPhone().replace("-", "");
            UiUtils.callPhone(agentSelectorLayout.getContext(), phones);
        });
        agentPanel.directionImage.setOnClickListener(v -> {
            mapboxMap.getStyle(
                    mapboxStyle -> {
                        try {
                            String uri = "geo:" + agent.getAgentLat() + "," + agent.getAgentLon() + "?q=" + agent
                                                                                                 .getAgentLat() + "," + agent
                                                                                                                      .getAgentLon();
                            startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(uri)
                            ));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
            );
        });
        if (agent.isLongShift()) {
            SpannableString longShift = ActivationActivity.createLinkSpan(
                    getString(R.string.long_shift),
                    view -> {
                        UiUtils.showDialog(MapActivity.this, new LayoutDialog(
                                MapActivity.this,
                                R.layout.dialog_long_shift_desc
                        ));
                    }
            );
            agentPanel.provinceText.append(longShift);
            ActivationActivity.enableLinks(agentPanel.provinceText);
        }
        int turnCapacity;
        turnCapacity = Integer.parseInt(agent.getStatus());
        if (turnCapacity < 2) {
            agentPanel.offServiceImage.setVisibility(View.GONE);
            agentPanel.pickButton.setVisibility(View.VISIBLE);
            agentPanel.directionImage.setVisibility(View.VISIBLE);
            agentPanel.pickButton.setOnClickListener(view -> {
                Intent extra = getIntent();
                // The cast selects putExtra's Serializable overload.
                extra.putExtra("agent", (Serializable) agent);
                JalaliDateValue dateValue = new JalaliDateValue(turnCalendar.getTime());
                extra.putExtra(
                        "date",
                        dateValue.year
                                + "/" + String.format(Locale.ENGLISH, "%02d", dateValue.month)
                                + "/" + String.format(Locale.ENGLISH, "%02d", dateValue.day)
                );
                setResult(Activity.RESULT_OK, extra);
                finish();
            });
        } else {
            agentPanel.offServiceImage.setVisibility(View.VISIBLE);
            if (agent.getStatus().equals("3"))
                agentPanel.offServiceImage.setImageResource(R.drawable.img_red_ribbon_capacity_limited);
            else
                agentPanel.offServiceImage.setImageResource(R.drawable.img_red_ribbon_expert_limited);
            agentPanel.pickButton.setVisibility(View.GONE);
            agentPanel.directionImage.setVisibility(View.GONE);
        }

    }

    /**
     * When the keyboard closes while the search field still has focus, the suggestion dropdown is
     * shown again.
     */
    void onKeyboardVisibilityChanged(boolean visibility) {
        UiUtils.logDebug(TAG, "keyboard " + visibility);
        SearchView.SearchAutoComplete etSearchText = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        UiUtils.logDebug(TAG, "onBackPressed: " + etSearchText.isFocused());
        if (!visibility & etSearchText.isFocused()) {
            etSearchText.showDropDown();//Show Query AutoComplete
        }
    }

    /**
     * Drops any earlier layer and source with this id before adding the new source: the map
     * rejects a second source with an existing id, and the layer goes first because a source in
     * use cannot be removed. The loop then removes any source still registered under that id.
     */
    private void addParkingSource(Style loadedStyle) {
        loadedStyle.removeLayer("parking-id");
        loadedStyle.removeSource("parking-id");
        parkingSource = new GeoJsonSource("parking-id", parkingCollection);
        for (Source source : loadedStyle.getSources()) {
            if (source.getId().equals("parking-id"))
                loadedStyle.removeSource(source);
        }
        loadedStyle.addSource(parkingSource);
    }

    /**
     * Launch helpers: agent and turn modes use request code 107, the selector modes 108, and the
     * plain map and parking mode start without expecting a result.
     */
    public static void startAgentMode(Activity activity, String title) {
        Intent intent = new Intent(activity, MapActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("isAgentMode", true);
        activity.startActivityForResult(intent, 107);
    }

    public static void startMap(Activity activity) {
        Intent intent = new Intent(activity, MapActivity.class);
        activity.startActivity(intent);
    }

    public static void startParkingMode(Activity activity) {
        Intent intent = new Intent(activity, MapActivity.class);
        intent.putExtra("isParkingMode", true);
        activity.startActivity(intent);
    }

    static String getLogTag() {
        return TAG;
    }

    public static void startSelectorMode(Activity activity) {
        Intent intent = new Intent(activity, MapActivity.class);
        intent.putExtra("isSelectorMode", true);
        activity.startActivityForResult(intent, 108);
    }

    /**
     * onCreate reads these extras into selectedLatLng, and onStyleLoaded draws that point as a
     * marker.
     */
    public static void startSelectorModeAt(Activity activity, Double lat, Double lng) {
        Intent intent = new Intent(activity, MapActivity.class);
        intent.putExtra("isSelectorMode", true);
        intent.putExtra("lat", lat);
        intent.putExtra("lng", lng);
        activity.startActivityForResult(intent, 108);
    }

    /**
     * turnDate must follow the fixed-position layout that setupTurnMode slices.
     */
    public static void startTurnMode(
            Activity activity,
            String turnDate,
            String chassisNumber,
            String shiftId
    ) {
        Intent intent = new Intent(activity, MapActivity.class);
        intent.putExtra("turnDate", turnDate);
        intent.putExtra("chassisNumber", chassisNumber);
        intent.putExtra("shiftId", shiftId);
        intent.putExtra("isTurnMode", true);
        activity.startActivityForResult(intent, 107);
    }

    /**
     * Reuses the animator made by startPulse, so it may only run after startPulse. onMapClick guarantees
     * this through isPulsing.
     */
    private void stopPulse(SymbolLayer selectedLayer) {
        // Animates back from 2 down to 1 on the given layer and clears isPulsing.
        pulseAnimator.setObjectValues(2f, 1f);
        pulseAnimator.setDuration(500);
        pulseAnimator.addUpdateListener(valueAnimator12 -> {
            selectedLayer.setProperties(
                    PropertyFactory.iconSize((Float) valueAnimator12.getAnimatedValue())
            );
        });
        pulseAnimator.start();
        isPulsing = false;
    }

    /**
     * Asks Play services whether device settings meet a location request made every 10000 ms. A
     * new API client is built and connected for this single check and disconnected when the answer
     * arrives. When the settings can be resolved, the system dialog starts with request code 105,
     * whose outcome onActivityResult only logs; the other outcomes are only logged.
     */
    private void checkLocationSettings(MapActivity activity) {
        // Check location settings on the device
        GoogleApiClient.Builder clientBuilder =
                new GoogleApiClient.Builder(activity);
        clientBuilder.addApi(LocationServices.API);
        GoogleApiClient googleApiClient = clientBuilder.build();
        googleApiClient.connect();
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(100);
        locationRequest.setInterval(10000);
        // The fastest interval is half the normal one: 10000 / 2 = 5000 ms.
        locationRequest.setFastestInterval(10000 / 2);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        LocationServices.SettingsApi.checkLocationSettings(
                googleApiClient,
                builder.build()
        ).setResultCallback(result1 -> {
            googleApiClient.disconnect();
            final com.google.android.gms.common.api.Status status = result1.getStatus();
            // Status codes are compared as raw numbers; each branch's log text names the case it
            // handles.
            switch (status.getStatusCode()) {
                case 0:
                    Log.i(
                            TAG,
                            "All location settings are satisfied."
                    );
                    break;
                case 6:
                    Log.i(
                            TAG,
                            "Location settings are not satisfied. Show the user a dialog to " +
                                    "upgrade location settings "
                    );
                    try {
                        status.startResolutionForResult(
                                activity,
                                105
                        );
                    } catch (IntentSender.SendIntentException e) {
                        Log.i(
                                TAG,
                                "PendingIntent unable to execute request."
                        );
                    }
                    break;
                case 8502:
                    Log.i(
                            TAG,
                            "Location settings are inadequate, and cannot be fixed here. Dialog " +
                                    "not created."
                    );
                    break;
            }
        });
    }

    /**
     * Without the static check passing, it creates the permission helper instead. onPermissionResult(true) later
     * reruns this method.
     */
    @SuppressLint("MissingPermission")
    private void enableLocationComponent(Style loadedMapStyle) {
        if (PermissionsManager.areLocationPermissionsGranted(this)) {
            LocationComponent locationComponent = mapboxMap.getLocationComponent();
            // Activation runs twice: first with default options, then reusing the resulting
            // options and adding locationEngine. That field is only created by
            // requestLocationUpdates below, so on the first style load it is still null at this
            // point.
            locationComponent.activateLocationComponent(
                    LocationComponentActivationOptions.builder(this, loadedMapStyle)
                                      .build()
            );
            locationComponent.setLocationComponentEnabled(true);
            locationComponent.setCameraMode(36);
            locationComponent.setRenderMode(4);
            LocationComponentActivationOptions.Builder builder = LocationComponentActivationOptions.builder(
                    this,
                    loadedMapStyle
            );
            builder.locationComponentOptions(locationComponent.getLocationComponentOptions());
            builder.locationEngine(locationEngine);

            locationComponent.activateLocationComponent(builder.build());
            requestLocationUpdates();
        } else {
            locationPermissions = new PermissionsManager(MapActivity.this);
            locationPermissions.requestLocationPermissions(MapActivity.this);
        }
    }

    /**
     * Reads the "selected" flag that ParkingLoadTask sets to false on each feature and
     * setFeatureSelected changes later; a missing collection or feature list counts as not
     * selected.
     */
    private boolean isFeatureSelected(int index) {
        if (parkingCollection == null) {
            return false;
        }
        if (parkingCollection.features() == null) {
            return false;
        }
        return Objects.requireNonNull(
                parkingCollection.features()
        ).get(index).getBooleanProperty("selected");
    }


    @SuppressLint("StaticFieldLeak")
    private String loadAddress(LatLng latLng, TextView state) {
        String[] address = {String.format(
                Locale.ENGLISH,
                "موقعیت مکانی(%.2f,%.2f)",
                latLng.getLatitude(),
                latLng.getLongitude()
        )};
        JSONObject jsonObject = new JSONObject();
        try {
            // Coordinates are sent as strings under the keys Lat and Lng.
            jsonObject.put(
                    "Lat",
                    String.valueOf(latLng.getLatitude())
            );
            jsonObject.put(
                    "Lng",
                    String.valueOf(latLng.getLongitude())
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiRequest("/parsimap/areainfo", jsonObject, true) {
            @Override
            public void onSuccess(JSONObject serverResult) {
                JSONObject dataObject = serverResult.optJSONObject("Data");
                if (dataObject != null) {
                    String fullAddress = dataObject.optString("LimitedFullAddress", "");
                    dataObject.optString("LocalAddress", "");
                    dataObject.optString("Title", "");
                    address[0] = fullAddress;
                    // Stores the requested point, not the camera's later position, so
                    // selectTargetPlace can tell whether this address still matches where the map
                    // rests.
                    targetAddress = fullAddress;
                    targetLatitude = latLng.getLatitude();
                    targetLongitude = latLng.getLongitude();
                    if (state != null) {
                        state.setText(address[0]);
                        state.setVisibility(View.VISIBLE);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return address[0];
    }

    /**
     * Image of the centre marker while the camera is still: selector mode uses one pin and every
     * other mode a second one.
     */
    private int getMarkerIcon() {
        if (isSelectorMode) {
            return R.drawable.ic_zaldato_car_marker;
        } else return R.drawable.traffic_zone_icon;
    }

    /**
     * Single-colour images shown while the camera moves, paired with the ones in getMarkerIcon.
     */
    private int getMonoMarkerIcon() {
        if (isSelectorMode) {
            return R.drawable.ic_zaldato_car_mono_marker;
        } else return R.drawable.traffic_zone_icon_mono;
    }

    /**
     * Turns a feature id back into the image name the highlight layer should draw, the same string
     * as the layer id the feature came from. Unknown types give an empty string, for which no
     * image is registered.
     */
    private String layerIdForType(String type) {
        if (MARKERS.TYPE_AGENT.toString().equals(type))
            return "agents-id";
        if (MARKERS.TYPE_LONG_SHIFT.toString().equals(type))
            return "agents-long_shift";
        if (MARKERS.TYPE_TURN_ENABLE.toString().equals(type))
            return "enabled_agents-id";
        if (MARKERS.TYPE_TURN_ENABLE_LONG_SHIFT.toString().equals(type))
            return "enabled_long_shift_agents-id";
        if (MARKERS.TYPE_TURN_DISABLE.toString().equals(type))
            return "disabled_agents-id";
        if (MARKERS.TYPE_STORE.toString().equals(type))
            return "store-id";
        if (MARKERS.TYPE_FUEL.toString().equals(type))
            return "fuel-id";
        if (MARKERS.TYPE_CNG.toString().equals(type))
            return "cng-id";
        if (MARKERS.TYPE_LPG.toString().equals(type))
            return "lpg-id";
        if (MARKERS.TYPE_PARKING.toString().equals(type))
            return "parking-id";
        return "";
    }


    /**
     * Waits 1500 ms before starting the 1500 ms flight, unlike animateCameraTo, which only posts.
     * It is used for coordinates handed in right after the style or a picked place arrives.
     */
    public void animateCamera(LatLng latLng) {
        mapView.postDelayed(
                () -> mapboxMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14), 1500),
                1500
        );
    }

    /**
     * Uses the decor view's window token, so the keyboard closes whichever view holds focus.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getWindow().getDecorView().getRootView();
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Adds the callout bitmaps keyed by parking name, which the info-window layer's {name} lookup
     * needs. Does nothing before onMapReady has set mapboxMap.
     */
    public void setMarkerImages(HashMap<String, Bitmap> images) {
        if (mapboxMap != null) {
            mapboxMap.getStyle(style -> {
                style.addImages(images);
            });
        }
    }

    /**
     * Stores the collection and, once the style is ready, rebuilds the parking source, icon, pin
     * layer and callout layer in that order. The layers need the source to exist, and the callout
     * layer is added last so it draws above the pins.
     */
    public void setParkingCollection(FeatureCollection parkingCollection_) {
        this.parkingCollection = parkingCollection_;
        if (mapboxMap != null) {
            mapboxMap.getStyle(style -> {
                addParkingSource(style);
                addParkingMarker(style);
                addParkingLayer(style);
                addInfoWindowLayer(style);
            });
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void buttonClick(View button) {
        final int viewId = button.getId();
        if (viewId == R.id.fab_locations) {
            Intent intent = PlaceListActivity.createPlaceListIntent(
                    MapActivity.this,
                    "کدام یک از مکان های زیر را انتخاب می نمایید؟",
                    true
            );
            startActivityForResult(
                    intent,
                    106
            );
            return;
        } else if (button.getId() == R.id.fab_ar) {
            // Without the camera permission this only requests it; nothing continues on grant, so
            // the button has to be pressed again.
            if (ContextCompat.checkSelfPermission(
                    this,
                    "android.permission.CAMERA"
            ) != 0) {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{"android.permission.CAMERA"},
                        0
                );
            }
            else {
                final List activeAgents;
                {
                    // The current label picks which agents the AR view gets: mapTypes[0] selects
                    // type 1, mapTypes[1] type 2, and any other label, or layers not loaded yet,
                    // type 10, each passed to DataManager.getActiveAgents.
                    String agentEngTitle = mapTypes[0];
                    String storeFa = mapTypes[1];
                    int layerType = 1; //AGENT
                    if (layerCollections != null) {
                        if (agentEngTitle.equals(mapTypeText
                                                         .getText()
                                                         .toString()))
                            layerType = 1;
                        else if (storeFa.equals(mapTypeText
                                                        .getText()
                                                        .toString()))
                            layerType = 2;
                        else layerType = 10;
                    } else layerType = 10;

                    activeAgents = DataManager.getActiveAgents(layerType);
                }

                // With an empty list nothing happens, so the AR view never opens without agents.
                if (activeAgents.size() > 0) {
                    progressContainer.setVisibility(View.VISIBLE);
                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... voids) {
                            GeoDataProvider arStore = GeoDataProvider.getInstance();
                            ArrayList<Agent2> arAgents = new ArrayList<>();
                            // Agents whose coordinate getters throw are left out; the others are
                            // passed their position i in activeAgents as the first argument.
                            for (int i = 0; i < activeAgents.size(); i++) {
                                Agent agent = (Agent) activeAgents.get(i);
                                try {
                                    double agentLat = agent.getLat();
                                    double agentLon = agent.getLon();
                                    arAgents.add(
                                            new Agent2(
                                                    i,
                                                    agent.getAgentId(),
                                                    agent.getCityName(),
                                                    agent.getAgentName(),
                                                    agentLat,
                                                    agentLon,
                                                    agent.getAddress()
                                            )
                                    );
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            arStore.setAgents(arAgents);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            // Back on the main thread once the store is filled, so the AR view
                            // starts only after its data is ready.
                            progressContainer.setVisibility(View.GONE);
                            Intent intent = new Intent(
                                    MapActivity.this,
                                    GeoARActivity.class
                            );
                            startActivityForResult(
                                    intent,
                                    109
                            );
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
            return;
        }
    }

    /**
     * Switches the centre marker to its mono image as soon as any move starts, whatever its cause.
     */
    @Override
    public void onCameraMoveStarted(int typeIndicator) {
        UiUtils.setImage(
                MapActivity.this,
                centerMarker,
                getMonoMarkerIcon()
        );
    }

    /**
     * Returns the place only when an address has arrived for exactly the point the camera now
     * rests on. The check compares raw doubles, so any move after the lookup fails it until the
     * next idle lookup finishes. onBackPressed then closes the activity, unless the drag panel is
     * open, in which case that press only hides the panel.
     */
    public void selectTargetPlace(View view) {
        if (targetAddress != null
                && targetLatitude == mapboxMap.getCameraPosition().target.getLatitude()
                && targetLongitude == mapboxMap.getCameraPosition().target.getLongitude()) {
            Intent intent = new Intent();
            intent.putExtra("targetAddress", targetAddress);
            intent.putExtra("targetLatitude", targetLatitude);
            intent.putExtra("targetLongitude", targetLongitude);
            setResult(RESULT_OK, intent);
            onBackPressed();
        } else {
            showMessage(getString(R.string.place_not_found));
        }
    }

    @Override
    public void onPermissionResult(boolean granted) {
        // On grant the whole location setup reruns on the loaded style; on denial a dialog offers
        // to ask again.
        if (granted) {
            mapboxMap.getStyle(style -> enableLocationComponent(style));
        } else
            UiUtils.showDialog(
                    MapActivity.this,
                    new MessageDialog(
                            MapActivity.this,
                            getString(R.string.need_location_permission),
                            view -> requestLocationPermission(),
                            1,
                            null
                    )
            );
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onMapReady(MapboxMap mapboxMap) {
        // Keeps the map and requests a remote style; this activity is the load callback, so
        // onStyleLoaded continues the setup.
        MapActivity.this.mapboxMap = mapboxMap;
        Style.Builder builder = new Style.Builder();
        String styleUrl = "https://www.parsimap.com/styles/street.json";
        builder.fromUri(styleUrl);
        mapboxMap.setStyle(builder, MapActivity.this);
    }

    /**
     * While the camera moves, the centre marker switches to the mono icon and the address hides.
     * onCameraIdle() restores both.
     */
    @Override
    public void onCameraMove() {
        UiUtils.setImage(
                MapActivity.this,
                centerMarker,
                getMonoMarkerIcon()
        );
        addressText.setVisibility(View.INVISIBLE);
        // In selector mode the pick button is hidden as well, so no place can be returned
        // mid-move.
        if (isSelectorMode) {
            selectPlaceButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * All style-dependent setup. The default mode loads every layer. Parking and selector modes
     * register this activity for four map listeners, matched by calls in onDestroy, and draw
     * either the given coordinate or the saved parkings. Turn mode loads free agents. Agent mode
     * loads the first two layers on AsyncTask's serial executor. Every mode then sets up the
     * location component.
     */
    @Override
    public void onStyleLoaded(final Style style) {
        mapboxMap.getUiSettings().setCompassEnabled(false);
        mapboxMap.getUiSettings().setLogoEnabled(false);
        mapboxMap.getUiSettings().setAttributionEnabled(false);

        // A new symbol manager for every loaded style; onDestroy releases the current one.
        this.symbolManager = new SymbolManager(mapView, mapboxMap, style);
        symbolManager.setIconAllowOverlap(true);
        symbolManager.setIconTranslate(new Float[]{-4f, 5f});
        symbolManager.setIconTranslateAnchor("viewport");
        OfflineManager offlineManager = OfflineManager.getInstance(MapActivity.this);
        // Sets the ambient cache ceiling; both callback outcomes are ignored.
        offlineManager.setMaximumAmbientCacheSize(
                offlineCacheSize,
                new OfflineManager.FileSourceCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(String message) {
                    }
                }
        );

        if (!(isSelectorMode || isParkingMode || isTurnMode || isAgentMode)) {
            // Marker images are added before the layer task, so the icon names exist by the time
            // its onPostExecute adds layers that use them.
            addMarkerImages(style);
            LayerLoadTask layerLoadTask = new LayerLoadTask(style);
            layerLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (isParkingMode || isSelectorMode) {
            mapboxMap.addOnCameraMoveListener(MapActivity.this);
            mapboxMap.addOnCameraMoveCancelListener(MapActivity.this);
            mapboxMap.addOnCameraIdleListener(MapActivity.this);
            mapboxMap.addOnCameraMoveStartedListener(MapActivity.this);
            if (selectedLatLng != null) {
                addMarkerImages(style);
                // Removing first lets a repeat call add the marker again without an id clash.
                style.removeLayer("my-id");
                style.removeSource("my-id");
                // Point.fromLngLat takes longitude first, hence the longitude first.
                style.addSource(new GeoJsonSource(
                        "my-id",
                        Feature.fromGeometry(Point.fromLngLat(
                                selectedLatLng.getLongitude(),
                                selectedLatLng.getLatitude()
                        ))
                ));
                SymbolLayer symbolLayer = new SymbolLayer(
                        "my-id",
                        "my-id"
                );
                symbolLayer.withProperties(
                        PropertyFactory.iconImage("my-id"),
                        PropertyFactory.iconAllowOverlap(true),
                        PropertyFactory.iconOffset(new Float[]{0f, -9f})
                );
                style.addLayer(symbolLayer);
                animateCamera(selectedLatLng);
            } else {
                // With no coordinate given, selector mode also loads the saved parkings, the same
                // as parking mode.
                new ParkingLoadTask(MapActivity.this).execute();
            }
        } else if (isTurnMode) {
            addMarkerImages(style);
            loadFreeAgents(
                    chassisNumber,
                    shiftId,
                    style
            );
        } else if (isAgentMode) {
            addMarkerImages(style);
            LayerLoadTask layerLoadTask = new LayerLoadTask(style);
            // execute() runs on AsyncTask's serial executor, unlike the default mode's thread-pool
            // run above.
            layerLoadTask.execute();
        }
        // The click listener is added in every mode, and enableLocationComponent then starts the
        // location setup for every mode.
        mapboxMap.addOnMapClickListener(MapActivity.this);
        enableLocationComponent(style);
    }

    /**
     * 105 carries the location-settings resolution and is only logged. 109 carries the agent picked in the AR view. 106 carries a picked place,
     * drawn as the "my-id" marker after the camera move.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 105) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    UiUtils.logInfo(
                            TAG,
                            "User agreed to make required location settings changes."
                    );
                    break;
                case Activity.RESULT_CANCELED:
                    UiUtils.logInfo(
                            TAG,
                            "User chose not to make required location settings changes."
                    );
                    break;
            }
        } else if (requestCode == 109 && resultCode == Activity.RESULT_OK && data != null) {
            // The AR view returns the index the picked agent had in the list handed to it: the
            // camera goes there and, as after a search, the spot is then tapped.
            Agent2 arAgent = GeoDataProvider.getInstance().getAgent(data.getIntExtra("markerIndex", -1));
            if (arAgent != null) {
                LatLng arPoint = new LatLng(arAgent.getLatitude(), arAgent.getLongitude());
                mapboxMap.animateCamera(CameraUpdateFactory.newLatLngZoom(arPoint, 14), 1500);
                // The tap is simulated 2000 ms later, after the 1500 ms flight has ended.
                new Handler().postDelayed(() -> onMapClick(arPoint), 2000);
            }
        } else if (requestCode == 106) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Place place = (Place) data.getSerializableExtra("selectedPlace");
                    if (place != null) {
                        animateCamera(new LatLng(
                                place.getLat(),
                                place.getLng()
                        ));
                        // The marker is drawn only if the style is already loaded; otherwise the
                        // camera still moves but no marker appears.
                        Style style = mapboxMap.getStyle();
                        if (style != null) {
                            style.removeLayer("my-id");
                            style.removeSource("my-id");
                            style.addSource(new GeoJsonSource(
                                    "my-id",
                                    Feature.fromGeometry(Point.fromLngLat(
                                            place.getLng(),
                                            place.getLat()
                                    ))
                            ));
                            SymbolLayer symbolLayer = new SymbolLayer(
                                    "my-id",
                                    "my-id"
                            );
                            symbolLayer.withProperties(
                                    PropertyFactory.iconImage("my-id"),
                                    PropertyFactory.iconAllowOverlap(true),
                                    PropertyFactory.textField(Expression.get("FEATURE-PROPERTY-KEY")),
                                    PropertyFactory.iconOffset(new Float[]{0f, -9f})
                            );
                            style.addLayer(symbolLayer);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open drag panel through a posted visibility change and
        // returns without leaving; back finishes the activity only when that panel is hidden.
        if (dragLayout != null) {
            if (dragLayout.getVisibility() == View.VISIBLE) {
                dragLayout.post(() -> {
                    dragLayout.setVisibility(View.GONE);
                });
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Forwards onCreate and onResume to the MapView at once and requests the map
        // asynchronously, so every style-dependent step waits for onMapReady. The four mode flags
        // are read from the intent and set the visibility of the layers menu, AR button, pick
        // button, centre marker and parking button before the mode-specific setup runs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.display_map);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        mapTypes = getResources().getStringArray(R.array.map_dialog_multi_choice_array);
        mapView = findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        mapView.getMapAsync(MapActivity.this);
        ViewCompat.setTransitionName(
                mapView,
                ""
        );
        dragLayout = findViewById(R.id.drag_layout);
        parkingLayout = findViewById(R.id.parking_layout);
        agentSelectorLayout = findViewById(R.id.agent_selector_selector);
        agentViews = new AgentViews();
        agentPanel = new AgentPanel(agentSelectorLayout);
        centerMarker = findViewById(R.id.img_center_marker);
        selectPlaceButton = findViewById(R.id.btnSelectPlace);
        searchView = findViewById(R.id.search_view);
        contentView = findViewById(R.id.content_view);
        searchProgress = findViewById(R.id.prg_searching);
        mapTypeText = findViewById(R.id.txt_map_type);
        addressText = findViewById(R.id.txt_address);
        layersMenu = findViewById(R.id.fab_layers);
        turnLayout = findViewById(R.id.lyt_turn);
        // Each layer button gets its own listener; a button's view tag must equal one of layerIds
        // for its click to reveal that layer.
        findViewById(R.id.fab_stations_cng)
                .setOnClickListener(new FabClickListener(MapActivity.this));
        findViewById(R.id.fab_stations_fuel)
                .setOnClickListener(new FabClickListener(MapActivity.this));
        findViewById(R.id.fab_stores)
                .setOnClickListener(new FabClickListener(MapActivity.this));
        findViewById(R.id.fab_agents)
                .setOnClickListener(new FabClickListener(MapActivity.this));
        // Tapping the centre marker opens the parking panel for an unsaved parking at the camera
        // target, with the address line's current text as description; passing false leaves share,
        // delete and route without actions.
        centerMarker.setOnClickListener(v -> {
            Parking parking = new Parking();
            parking.setDesc(addressText.getText()
                                      .toString());
            parking.setLat(mapboxMap.getCameraPosition().target.getLatitude());
            parking.setLng(mapboxMap.getCameraPosition().target.getLongitude());
            bindParkingPanel(
                    new ParkingPanel(parkingLayout),
                    parking,
                    false
            );
        });
        FloatingActionButton fabParking = findViewById(R.id.fab_satellite);
        FloatingActionButton fabMyLocation = findViewById(R.id.fab_my_location);
        progressContainer = findViewById(R.id.loading_container);
        progressBar = findViewById(R.id.loading_progressbar);
        isSelectorMode = getIntent().getBooleanExtra(
                "isSelectorMode",
                false
        );
        isParkingMode = getIntent().getBooleanExtra(
                "isParkingMode",
                false
        );
        isTurnMode = getIntent().getBooleanExtra(
                "isTurnMode",
                false
        );
        isAgentMode = getIntent().getBooleanExtra(
                "isAgentMode",
                false
        );
        layersMenu.setVisibility(isSelectorMode | isParkingMode ?
                                         View.GONE : View.VISIBLE);
        findViewById(R.id.fab_ar).setVisibility(isSelectorMode | isParkingMode ?
                                                        View.INVISIBLE : View.VISIBLE);
        selectPlaceButton.setVisibility(
                isSelectorMode ?
                        View.VISIBLE : View.GONE
        );
        centerMarker.setVisibility(
                isSelectorMode | isParkingMode ?
                        View.VISIBLE : View.GONE
        );
        fabParking.setVisibility(
                isParkingMode ?
                        View.VISIBLE : View.INVISIBLE
        );

        if (isSelectorMode) {
            selectPlaceButton.setText(R.string.i_am_there);
            mapTypeText.setText(getString(R.string.select_place));
            selectPlaceButton.setOnClickListener(this::selectTargetPlace);
            if (getIntent().hasExtra("lat")) {
                double lat = getIntent().getDoubleExtra(
                        "lat",
                        0
                );
                double lng = getIntent().getDoubleExtra(
                        "lng",
                        0
                );
                selectedLatLng = new LatLng(
                        lat,
                        lng
                );
            }
        } else if (isParkingMode) {
            centerMarker.requestLayout();
            centerMarker.setImageResource(R.drawable.traffic_zone_icon);
            // Still inside onCreate, so the new 450 by 150 px size takes effect at the first
            // layout.
            centerMarker.getLayoutParams().height = 150;
            centerMarker.getLayoutParams().width = 450;
            mapTypeText.setText(getString(R.string.where_is_parking));
            fabParking.setImageResource(R.drawable.ic_parking_sign);
            // The parking button flies to the saved parking and simulates a tap there. The tap
            // runs at once rather than after the flight, so it hits whatever is rendered at that
            // point's current screen position.
            fabParking.setOnClickListener(v -> {
                Parking parking = DataManager.getParking();
                if (parking != null) {
                    animateCameraTo(new LatLng(
                            parking.getLat(),
                            parking.getLng()
                    ));
                    onMapClick(new LatLng(
                            parking.getLat(),
                            parking.getLng()
                    ));
                } else
                    Toast.makeText(
                            getApplicationContext(),
                            getString(R.string.no_parking_found),
                            Toast.LENGTH_SHORT
                    ).show();
            });
        } else if (isTurnMode) {
            setupTurnMode();
        } else if (isAgentMode) {
            // Agent mode hides the layers menu; with a non-empty title extra it shows the title
            // centred with 5 px margins in place of the map type label.
            layersMenu.setVisibility(View.GONE);
            Intent extras = getIntent();
            if (extras.hasExtra("title")) {
                String title = Objects
                                       .requireNonNull(extras.getExtras())
                                       .getString("title");
                if (title != null && title.length() > 0) {
                    mapTypeText.setText(title);
                    LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    layoutParam.setMargins(
                            5,
                            5,
                            5,
                            5
                    );
                    layoutParam.gravity = Gravity.CENTER;
                    mapTypeText.setLayoutParams(layoutParam);
                }
            }
        }
        fabMyLocation.setOnClickListener(v -> moveToCurrentLocation(v));
    }

    @Override
    protected void onDestroy() {
        // Removal is attempted for all five listeners in every mode, including those only parking
        // and selector modes added.
        if (mapboxMap != null) {
            mapboxMap.removeOnMapClickListener(MapActivity.this);
            mapboxMap.removeOnCameraMoveListener(MapActivity.this);
            mapboxMap.removeOnCameraMoveCancelListener(MapActivity.this);
            mapboxMap.removeOnCameraIdleListener(MapActivity.this);
            mapboxMap.removeOnCameraMoveStartedListener(MapActivity.this);
        }
        if (symbolManager != null)
            symbolManager.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // A non-null animator means a highlight was created at some point, so the highlight is
        // cleared when the activity pauses.
        if (pulseAnimator != null)
            clearSelectedMarker();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Search is wired here because by now the content view is set and onCreate has looked up
        // searchView and contentView.
        setupSearchView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults
        );
        // The location helper gets the result only if one was created; the camera permission
        // request from buttonClick also arrives here.
        if (locationPermissions != null)
            locationPermissions.onRequestPermissionsResult(
                    requestCode,
                    permissions,
                    grantResults
            );
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
        // Restarts updates only if an engine already exists, that is after permission was granted
        // once; the first start relies on the style load to begin them.
        if (locationEngine != null)
            requestLocationUpdates();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops updates on the current engine using the same callback instance that was
        // registered.
        if (locationEngine != null)
            locationEngine.removeLocationUpdates(locationCallback);
        mapView.onStop();
    }

    public void openSearchView(View view) {
        searchView.setIconified(false);
    }

    @Override
    public boolean onMapClick(LatLng point) {
        UiUtils.hideKeyboard(mapView);
        List<Feature> features_ = null;
        clearSelectedMarker();
        dragLayout.setVisibility(View.GONE);
        PointF pixel = mapboxMap.getProjection().toScreenLocation(point);
        // Query map for clicked marker type (source layer)
        RectF touchArea = new RectF(
                pixel.x - 5,
                pixel.y - 5,
                pixel.x + 5,
                pixel.y + 5
        );
        // Overlapping hits are processed in turn, each replacing the panel and highlight left by
        // the one before, except that a parking hit returns at once.
        List<Feature> features = mapboxMap.queryRenderedFeatures(touchArea, layerIds);
        for (Feature feature : features) {
            String id_ = feature.id();
            if (id_ != null) {
                JsonObject properties_ = feature.properties();
                GsonBuilder builder = new GsonBuilder();
                builder.excludeFieldsWithoutExposeAnnotation();
                builder.excludeFieldsWithModifiers(128);
                Gson gson_ = builder.create();

                // Gson here keeps only @Expose fields and skips transient ones, matching how LayerLoadTask and
                // ParkingLoadTask serialized the properties.
                if (id_.equals(MARKERS.TYPE_AGENT.name())
                            || id_.equals(MARKERS.TYPE_STORE.name())
                            || id_.equals(MARKERS.TYPE_LONG_SHIFT.name())) {
                    if (properties_ != null) {
                        Agent agent = gson_.fromJson(
                                    properties_,
                                    Agent.class
                            );
                        if (agent == null) return false;
                        // Agent mode shows the pick summary; every other mode shows the
                        // information panel.
                        if (isAgentMode)
                            showAgentSummary(agent);
                        else
                            showAgentPanel(agent);
                        animateCameraTo(new LatLng(
                                agent.getLat(),
                                agent.getLon()
                        ));
                    }
                } else if (id_.equals(MARKERS.TYPE_FUEL.name())
                                   || id_.equals(MARKERS.TYPE_CNG.name())
                                   || id_.equals(MARKERS.TYPE_LPG.name())) {
                    if (properties_ != null) {
                        Station station = gson_.fromJson(
                                    properties_,
                                    Station.class
                            );
                        if (station == null) return false;
                        showStationPanel(station);
                        animateCameraTo(new LatLng(
                                station.getLat(),
                                station.getLon()
                        ));
                    }
                } else if (id_.equals(MARKERS.TYPE_PARKING.name())) {
                    features_ = new ArrayList<>();
                    // The tapped feature itself, whose "name" keys the collection's copy.
                    features_.add(feature);
                    if (!features_.isEmpty()) {
                        // The tapped copy and the stored features share the "name" value
                        // ParkingLoadTask set to each feature's own JSON, so the scan finds the
                        // stored feature and flips its selection: a selected one is unselected and
                        // an unselected one selected.
                        String selectedName = features_.get(0)
                                                   .getStringProperty("name");
                        List<Feature> featureList = parkingCollection.features();
                        if (featureList != null) {
                            for (int i = 0; i < featureList.size(); i++) {
                                if (featureList.get(i)
                                            .getStringProperty("name")
                                            .equals(selectedName)) {
                                    if (isFeatureSelected(i)) {
                                        setFeatureSelected(featureList.get(i), false);
                                    } else {
                                        selectFeature(i);
                                    }
                                }
                            }
                        }
                        if (properties_ != null) {
                            Parking parking = gson_.fromJson(
                                        properties_,
                                        Parking.class
                                );
                            if (parking == null) return false;
                            bindParkingPanel(
                                    new ParkingPanel(parkingLayout),
                                    parking,
                                    true
                            );
                            animateCameraTo(new LatLng(
                                    parking.getLat(),
                                    parking.getLng()
                            ));
                        }
                        // Parking hits return here, so they get no pulsing highlight and later
                        // hits are not processed.
                        return true;
                    } else {
                        return false;
                    }
                } else if (id_.equals(MARKERS.TYPE_TURN_ENABLE.name())
                                   || id_.equals(MARKERS.TYPE_TURN_DISABLE.name())
                                   || id_.equals(MARKERS.TYPE_TURN_ENABLE_LONG_SHIFT.name())) {
                    if (properties_ != null) {
                        SelectableAgent agent = gson_
                                                        .fromJson(
                                                                properties_,
                                                                SelectableAgent.class
                                                        );
                        if (agent == null) return false;
                        showSelectableAgentPanel(agent);
                        animateCameraTo(new LatLng(
                                agent.getAgentLat(),
                                agent.getAgentLon()
                        ));
                    }
                }

                // The hit is copied into its own source and layer, drawn with the image for its
                // type, and then searched for again on that layer at the tapped point.
                Style style = mapboxMap.getStyle();
                UiUtils.logDebug(TAG, "onMapClick (style == null): " + (style == null));
                if (style != null) {
                    clearSelectedMarker();
                    style.addSource(new GeoJsonSource(
                            "selected-marker",
                            feature
                    ));
                    SymbolLayer selectedLayer = new SymbolLayer(
                            "selected-marker-layer",
                            "selected-marker"
                    );
                    selectedLayer.withProperties(
                            PropertyFactory.iconImage(layerIdForType(feature.id())),
                            PropertyFactory.iconAllowOverlap(true),
                            PropertyFactory.iconOffset(new Float[]{0f, -9f})
                    );
                    style.addLayer(selectedLayer);
                    selectedLayer = (SymbolLayer) style.getLayer("selected-marker-layer");
                    PointF pixeLF = mapboxMap.getProjection().toScreenLocation(point);
                    List<Feature> selectedFeatureList = mapboxMap.queryRenderedFeatures(
                            pixeLF,
                            "selected-marker-layer"
                    );
                    // If that query finds the new highlight while isPulsing is still true from an
                    // earlier pulse, handling stops here and returns false.
                    if (selectedFeatureList.size() > 0 && isPulsing) {
                        return false;
                    }

                    if (features.isEmpty()) {
                        if (isPulsing)
                            stopPulse(selectedLayer);
                        return false;
                    }

                    // The highlight source is reset to a bare copy of the first hit's geometry,
                    // without its properties.
                    GeoJsonSource source = (GeoJsonSource) style.getSource("selected-marker");
                    if (source != null && !features.isEmpty()) {
                        source.setGeoJson(FeatureCollection.fromFeatures(new Feature[]{Feature.fromGeometry(features.get(0)
                                                                                                           .geometry())}));
                    }
                    // A running pulse is reversed first, then a new one starts on the new layer.
                    if (isPulsing)
                        stopPulse(selectedLayer);
                    if (features.size() > 0) {
                        startPulse(selectedLayer);
                    }
                }
            }
        }
        // A tap on no feature closes the drag panel and the agent selector; an open parking panel
        // closes on any tap that reaches this point.
        if (features.isEmpty()) {
            if (dragLayout.getVisibility() == View.VISIBLE) {
                dragLayout.setVisibility(View.GONE);
            }
            hideAgentSelector();
        }
        if (parkingLayout.getVisibility() == View.VISIBLE) {
            hideParkingPanel();
        }
        return true;
    }

    @Override
    public void onExplanationNeeded(List<String> permissionsToExplain) {
    }

    @Override
    public void onCameraMoveCanceled() {
        // A cancelled move restores the still marker image, as onCameraIdle does.
        UiUtils.setImage(
                MapActivity.this,
                centerMarker,
                getMarkerIcon()
        );
    }

    @Override
    public void onCameraIdle() {
        UiUtils.logDebug(
                "ON_MAP",
                "onCameraIdle" + parkingLayout.getTag()
        );
        UiUtils.setImage(
                MapActivity.this,
                centerMarker,
                getMarkerIcon()
        );
        if (parkingLayout.getTag() == null)
            parkingLayout.setVisibility(View.GONE);
        centerMarker.setVisibility(View.VISIBLE);
        if (isSelectorMode) {
            selectPlaceButton.setVisibility(View.VISIBLE);
        }
        if (pendingCallbacks[1] != null) {
            handler.removeCallbacks(pendingCallbacks[1]);
        }
        pendingCallbacks[1] =
                () -> loadAddress(
                        mapboxMap.getCameraPosition().target,
                        addressText
                );
        handler.postDelayed(
                pendingCallbacks[1],
                200
        );
    }


    /**
     * Fetches agents for the chassis, shift and turnCalendar date and rebuilds three turn layers:
     * enabled, long-shift enabled and disabled. The old layers and sources are removed first, so a
     * date change can add them again under the same ids. The progress view is shown once the
     * request starts and hidden in onComplete.
     */
    protected void loadFreeAgents(String chassis, String shiftId, Style style) {
        if (turnCalendar == null) return;

        JSONObject param = new JSONObject();
        try {
            param.put(
                    "TurnDate",
                    UiUtils.formatServerDate(turnCalendar.getTime())
            );
            param.put(
                    "ChassisNumber",
                    chassis
            );
            param.put(
                    "Shift",
                    shiftId
            );
            // The search term is always sent empty.
            param.put(
                    "Search",
                    ""
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiRequest(
                "/GetFreeAgentsV1",
                param,
                true
        ) {
            @Override
            public void onFailure(
                    String error,
                    String errorCode
            ) {
                // A failure shows its message and keeps the screen open; an error's dialog closes
                // the activity when acknowledged.
                String msg = error;
                UiUtils.showDialog(
                        MapActivity.this,
                        new MessageDialog(
                                MapActivity.this,
                                msg,
                                null,
                                3,
                                null
                        )
                );
            }

            @Override
            public void onError(
                    String errorStatus,
                    String message
            ) {
                UiUtils.showDialog(
                        MapActivity.this,
                        new MessageDialog(
                                MapActivity.this,
                                errorStatus,
                                view -> {
                                    finish();
                                },
                                3,
                                null
                        )
                );
            }

            @Override
            public void onSuccess(JSONObject serverResult) {
                // Accepts either Data holding a List array or Data being the array itself.
                // Anything else leaves agents_ null, the loop adds nothing, and the layers are
                // rebuilt empty.
                JSONObject dataObject = serverResult.optJSONObject("Data");
                JSONArray agents_ = dataObject != null ?
                                            dataObject.optJSONArray("List") :
                                            serverResult.optJSONArray("Data");
                GsonBuilder builder = new GsonBuilder();
                builder.excludeFieldsWithModifiers(16, 128, 8);
                builder.serializeNulls();
                Gson gson_ = builder.create();
                // Removal happens before any feature is built, so even an empty reply clears the
                // previous date's agents from the map.
                try {
                    style.removeLayer("enabled_agents-id");
                    style.removeSource("enabled_agents-id");
                    style.removeLayer("disabled_agents-id");
                    style.removeSource("disabled_agents-id");
                    style.removeLayer("enabled_long_shift_agents-id");
                    style.removeSource("enabled_long_shift_agents-id");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                List<Feature> symbolLayerIconFeatureList = new ArrayList<>();
                List<Feature> allLongShiftTurnAgentsCollection = new ArrayList<>();
                List<Feature> allTurnAgentsCollection = new ArrayList<>();

                for (int i = 0; agents_ != null && i < agents_.length(); i++) {
                    try {
                        JSONObject object = agents_.optJSONObject(i);
                        SelectableAgent agent = gson_
                                                        .fromJson(
                                                                object.toString(),
                                                                SelectableAgent.class
                                                        );
                        double firstParam = agent.getAgentLat();
                        double secondParam = agent.getAgentLon();
                        // the smaller coordinate is taken as latitude
                        LatLng point = firstParam < secondParam
                                ? new LatLng(
                                firstParam,
                                secondParam
                        )
                                : new LatLng(
                                secondParam,
                                firstParam
                        );
                        // With 51.4 and 35.7 in either order, the point becomes latitude 35.7 and
                        // longitude 51.4, and setLatLng stores that ordered pair on the agent.
                        agent.setLatLng(point);

                        // A non-numeric status throws here, and the catch below skips that agent.
                        int turnCapacity = Integer.parseInt(agent.getStatus());

                        JsonObject agentJson = new JsonParser().parse(gson_.toJson(agent))
                                                            .getAsJsonObject();
                        // Below 2 counts as available, the same threshold showSelectableAgentPanel
                        // uses to allow picking.
                        boolean isAvailable = turnCapacity < 2;
                        if (isAvailable) {

                            Feature agentFeature = Feature.fromGeometry(
                                    Point.fromLngLat(
                                            agent.getAgentLon(),
                                            agent.getAgentLat()
                                    ),
                                    agentJson,
                                    (
                                            agent.isLongShift() ?
                                                    MARKERS.TYPE_TURN_ENABLE_LONG_SHIFT :
                                                    MARKERS.TYPE_TURN_ENABLE
                                    ).toString()
                            );
                            if (agent.isLongShift())
                                allLongShiftTurnAgentsCollection.add(agentFeature);
                            else symbolLayerIconFeatureList.add(agentFeature);

                        } else {
                            Feature agentFeature = Feature.fromGeometry(
                                    Point.fromLngLat(
                                            agent.getAgentLon(),
                                            agent.getAgentLat()
                                    ),
                                    agentJson,
                                    MARKERS.TYPE_TURN_DISABLE.toString()
                            );
                            allTurnAgentsCollection.add(agentFeature);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                FeatureCollection currentCollection = FeatureCollection.fromFeatures(symbolLayerIconFeatureList);
                FeatureCollection disabledCollection = FeatureCollection.fromFeatures(allTurnAgentsCollection);
                FeatureCollection allLongShiftTurnCurrent = FeatureCollection.fromFeatures(allLongShiftTurnAgentsCollection);
                List<Feature> allTurnFeatures = new ArrayList<>();
                allTurnFeatures.addAll(symbolLayerIconFeatureList);
                allTurnFeatures.addAll(allTurnAgentsCollection);
                allTurnFeatures.addAll(allLongShiftTurnAgentsCollection);
                // The combined collection is what searchAgents scans in turn mode.
                allTurnCollection = FeatureCollection.fromFeatures(allTurnFeatures);

                GeoJsonSource source = new GeoJsonSource(
                        "enabled_agents-id",
                        currentCollection
                );
                GeoJsonSource sourceDisable = new GeoJsonSource(
                        "disabled_agents-id",
                        disabledCollection
                );
                GeoJsonSource longShiftSourceEnable = new GeoJsonSource(
                        "enabled_long_shift_agents-id",
                        allLongShiftTurnCurrent
                );


                // Sources and layers are added only while the activity is not finishing and
                // style.isFullyLoaded() is true.
                if (!isFinishing() && style.isFullyLoaded()) {
                    style.addSource(source);
                    style.addSource(sourceDisable);
                    style.addSource(longShiftSourceEnable);
                    // Each layer uses its source id as image name; addMarkerImages registered all
                    // three before this runs.
                    SymbolLayer turnEnableLayer = new SymbolLayer(
                            "enabled_agents-id",
                            "enabled_agents-id"
                    );
                    turnEnableLayer.withProperties(
                            PropertyFactory.iconImage("enabled_agents-id"),
                            PropertyFactory.iconAllowOverlap(true),
                            PropertyFactory.iconOffset(new Float[]{0f, -9f})
                    );
                    style.addLayer(turnEnableLayer);

                    SymbolLayer turnDisableLayer = new SymbolLayer(
                            "disabled_agents-id",
                            "disabled_agents-id"
                    );
                    turnDisableLayer.withProperties(
                            PropertyFactory.iconImage("disabled_agents-id"),
                            PropertyFactory.iconAllowOverlap(true),
                            PropertyFactory.iconOffset(new Float[]{0f, -9f})
                    );
                    style.addLayer(turnDisableLayer);

                    SymbolLayer longShiftTurnEnableLayer = new SymbolLayer(
                            "enabled_long_shift_agents-id",
                            "enabled_long_shift_agents-id"
                    );
                    longShiftTurnEnableLayer.withProperties(
                            PropertyFactory.iconImage("enabled_long_shift_agents-id"),
                            PropertyFactory.iconAllowOverlap(true),
                            PropertyFactory.iconOffset(new Float[]{0f, -9f})
                    );
                    style.addLayer(longShiftTurnEnableLayer);


                }
            }

            @Override
            protected void onComplete(JSONObject result) {
                super.onComplete(result);
                // The progress view shown when the request started is hidden here.
                progressContainer.setVisibility(View.GONE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        progressContainer.setVisibility(View.VISIBLE);
    }

    public MapboxMap getMapboxMap() {
        return mapboxMap;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
    }

    @Override
    void afterResume() {
    }

    /**
     * Type names stored as each feature's id. Each constant's text equals its own name, so
     * comparisons with name() and with toString() give the same result.
     */
    public enum MARKERS {
        TYPE_AGENT("TYPE_AGENT"),
        TYPE_LONG_SHIFT("TYPE_LONG_SHIFT"),

        TYPE_STORE("TYPE_STORE"),
        TYPE_FUEL("TYPE_FUEL"),
        TYPE_CNG("TYPE_CNG"),
        TYPE_LPG("TYPE_LPG"),

        TYPE_TURN_ENABLE("TYPE_TURN_ENABLE"),
        TYPE_TURN_ENABLE_LONG_SHIFT("TYPE_TURN_ENABLE_LONG_SHIFT"),
        TYPE_TURN_DISABLE("TYPE_TURN_DISABLE"),
        TYPE_PARKING("TYPE_PARKING");

        private final String text;

        MARKERS(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * Builds the browse collections from local data on a background thread, then adds each as a
     * source and symbol layer on the main thread. Agents are split into normal and long-shift
     * lists, and agent mode stops after those two.
     */
    @SuppressLint("StaticFieldLeak")
    private class LayerLoadTask extends AsyncTask<Void, Void, List<FeatureCollection>> {
        /**
         * Returned as it is, so layerCollections ends up pointing at this same list.
         */
        List<FeatureCollection> collections = new ArrayList<>();
        private final Style style;

        LayerLoadTask(Style loadedMapStyle) {
            style = loadedMapStyle;
        }

        @Override
        protected List<FeatureCollection> doInBackground(Void... params) {

            GsonBuilder builder = new GsonBuilder();
            builder.excludeFieldsWithoutExposeAnnotation();
            builder.excludeFieldsWithModifiers(128);
            Gson gson_ = builder.create();


            // DataManager types 1 and 2 feed the agent and store collections; station types 6, 5
            // and 4 feed the fuel, CNG and LPG ones.
            final List<Agent> agentSource = DataManager.getActiveAgents(1);
            List<Feature> agentList = new ArrayList<>();
            List<Feature> agentLongShiftList = new ArrayList<>();
            UiUtils.logDebug(
                    getLogTag(),
                    "AGENT_SOURCE_List " + agentSource.size()
            );
            for (Agent agent : agentSource) {
                JsonObject properties = (new JsonParser().parse(gson_.toJson(agent)))
                                                .getAsJsonObject();
                if (agent.isLongShift()) {
                    Feature feature = Feature.fromGeometry(
                            Point.fromLngLat(
                                    agent.getLon(),
                                    agent.getLat()
                            ),
                            properties,
                            MARKERS.TYPE_LONG_SHIFT.toString()
                    );
                    agentLongShiftList.add(feature);
                } else {
                    Feature feature = Feature.fromGeometry(
                            Point.fromLngLat(
                                    agent.getLon(),
                                    agent.getLat()
                            ),
                            properties,
                            MARKERS.TYPE_AGENT.toString()
                    );
                    agentList.add(feature);
                }
            }
            UiUtils.logDebug(
                    getLogTag(),
                    "AGENT_LONG_SHIFT_List " + agentLongShiftList.size()
            );
            collections.add(FeatureCollection.fromFeatures(agentList));
            collections.add(FeatureCollection.fromFeatures(agentLongShiftList));
            if (isAgentMode)
                return collections;

            //Stores
            List<Feature> storeList = new ArrayList<>();
            List<Agent> storeSource = DataManager.getActiveAgents(2);
            UiUtils.logDebug(
                    getLogTag(),
                    "STORE_SOURCE List " + storeSource.size()
            );
            for (Agent agent : storeSource) {
                JsonObject properties = (new JsonParser().parse(gson_.toJson(agent)))
                                                .getAsJsonObject();
                Feature store = Feature.fromGeometry(
                        Point.fromLngLat(
                                agent.getLon(),
                                agent.getLat()
                        ),
                        properties,
                        MARKERS.TYPE_STORE.toString()
                );
                storeList.add(store);
            }
            collections.add(FeatureCollection.fromFeatures(storeList));

            //Fuels
            List<Feature> fuelList = new ArrayList<>();
            List<Station> fuelSource = DataManager.getStations(6);
            UiUtils.logDebug(
                    getLogTag(),
                    "FUEL_SOURCE List " + fuelSource.size()
            );
            for (Station station : fuelSource) {
                JsonObject properties = (new JsonParser().parse(gson_.toJson(station)))
                                                .getAsJsonObject();
                Feature fuel = Feature.fromGeometry(
                        Point.fromLngLat(
                                station.getLon(),
                                station.getLat()
                        ),
                        properties,
                        MARKERS.TYPE_FUEL.toString()
                );
                fuelList.add(fuel);
            }
            collections.add(FeatureCollection.fromFeatures(fuelList));

            //Cng
            List<Feature> cngList = new ArrayList<>();
            List<Station> cngSource = DataManager.getStations(5);
            UiUtils.logDebug(
                    getLogTag(),
                    "CNG_SOURCE List " + cngSource.size()
            );
            for (Station station : cngSource) {
                JsonObject properties = (new JsonParser().parse(gson_.toJson(station)))
                                                .getAsJsonObject();
                Feature cng = Feature.fromGeometry(
                        Point.fromLngLat(
                                station.getLon(),
                                station.getLat()
                        ),
                        properties,
                        MARKERS.TYPE_CNG.toString()
                );
                cngList.add(cng);
            }
            collections.add(FeatureCollection.fromFeatures(cngList));

            //Lpg
            List<Feature> lpgList = new ArrayList<>();
            List<Station> lpgSource = DataManager.getStations(4);
            UiUtils.logDebug(
                    getLogTag(),
                    "LPG_SOURCE List " + lpgSource.size()
            );
            for (Station station : lpgSource) {
                JsonObject properties = (new JsonParser().parse(gson_.toJson(station)))
                                                .getAsJsonObject();
                Feature lpg = Feature.fromGeometry(
                        Point.fromLngLat(
                                station.getLon(),
                                station.getLat()
                        ),
                        properties,
                        MARKERS.TYPE_LPG.toString()
                );
                lpgList.add(lpg);
            }
            collections.add(FeatureCollection.fromFeatures(lpgList));

            return collections;
        }

        @Override
        protected void onPostExecute(List<FeatureCollection> featuresFromJson) {
            super.onPostExecute(featuresFromJson);
            // The static field is set first; the loop then stops adding sources as soon as the
            // activity has been destroyed.
            layerCollections = featuresFromJson;
            int index = 0;
            for (FeatureCollection featureCollection : featuresFromJson) {
                if (MapActivity.this.isDestroyed()) return;
                GeoJsonSource source = new GeoJsonSource(
                        layerIds[index],
                        featureCollection
                );
                style.addSource(source);

                SymbolLayer unclustered = new SymbolLayer(
                        layerIds[index],
                        layerIds[index]
                );
                // Only the first two layers, agents and long-shift agents, start visible;
                // FabClickListener switches the others on by button tag.
                unclustered.withProperties(
                        PropertyFactory.iconImage(layerIds[index]),
                        PropertyFactory.visibility(
                                (index == 0 || index == 1) ?
                                        "visible" : "none"
                        ),
                        PropertyFactory.iconAllowOverlap(true),
                        PropertyFactory.iconOffset(new Float[]{0f, -9f})
                );
                style.addLayer(unclustered);
                UiUtils.logDebug(
                        getLogTag(),
                        "featureCollection List " + index + " FROM " + featuresFromJson.size()
                );
                index++;
            }
        }
    }

    /**
     * Reads saved parkings on a background thread and returns null when there are none, in which
     * case no parking layers are created. The weak reference lets the activity be collected while
     * the task runs, and both steps check it.
     */
    private static class ParkingLoadTask extends
            AsyncTask<Void, Void, FeatureCollection> {
        private final WeakReference<MapActivity> activityRef;

        ParkingLoadTask(MapActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected FeatureCollection doInBackground(Void... params) {
            MapActivity activity = activityRef.get();
            if (activity == null) {
                return null;
            }
            GsonBuilder builder = new GsonBuilder();
            builder.excludeFieldsWithoutExposeAnnotation();
            builder.excludeFieldsWithModifiers(128);
            Gson gson_ = builder.create();
            List<Parking> parkingList = DataManager.getParkingList();
            List<Feature> parkInFeatureList = new ArrayList<>();
            for (Parking parking : parkingList) {
                JsonObject properties = (new JsonParser().parse(gson_.toJson(parking)))
                                                .getAsJsonObject();

                Feature feature = Feature.fromGeometry(
                        Point.fromLngLat(
                                parking.getLng(),
                                parking.getLat()
                        ),
                        properties,
                        MARKERS.TYPE_PARKING.toString()
                );
                parkInFeatureList.add(feature);
            }
            return !parkInFeatureList.isEmpty()
                           ? FeatureCollection.fromFeatures(parkInFeatureList)
                           : null;
        }

        @Override
        protected void onPostExecute(FeatureCollection featureCollection) {
            super.onPostExecute(featureCollection);
            MapActivity activity = activityRef.get();
            if (featureCollection != null && activity != null) {
                for (Feature singleFeature : Objects.requireNonNull(featureCollection.features())) {
                    // Every parking starts unselected, and "name" is set to the feature's own JSON
                    // at this moment. That string is the callout image key and the match key
                    // onMapClick uses.
                    singleFeature.addBooleanProperty(
                            "selected",
                            false
                    );
                    singleFeature.addStringProperty(
                            "name",
                            singleFeature.toJson()
                    );
                }
                activity.setParkingCollection(featureCollection);
                // Callout bitmaps are rendered after the collection is handed over; until they
                // arrive, a selected parking has no callout image to show.
                new InfoWindowTask(activity).execute(featureCollection);
            }
        }
    }

    /**
     * Renders one callout bitmap per parking from an inflated layout, keyed by the feature's
     * "name", and hands the map to setMarkerImages. updateAfter also republishes the parking
     * source afterwards; the one-argument constructor leaves it false.
     */
    private static class InfoWindowTask
            extends
            AsyncTask<FeatureCollection, Void, HashMap<String, Bitmap>> {

        private final WeakReference<MapActivity> activityRef;
        private final boolean updateAfter;
        private final HashMap<String, View> viewCache = new HashMap<>();

        InfoWindowTask(MapActivity activity) {
            this(
                    activity,
                    false
            );
        }

        InfoWindowTask(
                MapActivity activity,
                boolean updateAfter_
        ) {
            this.activityRef = new WeakReference<>(activity);
            this.updateAfter = updateAfter_;
        }

        @Override
        protected HashMap<String, Bitmap> doInBackground(FeatureCollection... params) {
            MapActivity activity = activityRef.get();
            if (activity != null) {
                HashMap<String, Bitmap> imagesMap = new HashMap<>();
                for (Feature feature : Objects.requireNonNull(params[0].features())) {
                    // Load the marker image
                    View customView = LayoutInflater.from(activity)
                                              .inflate(
                                                      R.layout.symbol_layer_info_window_layout_callout,
                                                      null
                                              );
                    customView.setLayoutParams(new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT
                    ));
                    // Set the view values
                    String name = feature.getStringProperty("name");
                    MasTextView titleTextView = customView.findViewById(R.id.info_window_title);
                    TextView descriptionTextView = customView.findViewById(R.id.info_window_description);
                    JsonObject properties = feature.properties();
                    GsonBuilder builder = new GsonBuilder();
                    builder.excludeFieldsWithoutExposeAnnotation();
                    builder.excludeFieldsWithModifiers(128);
                    // Parsed with the same Expose-only settings ParkingLoadTask used to write the
                    // properties.
                    Parking parkIn = builder.create().fromJson(
                            properties,
                            Parking.class
                    );
                    titleTextView.setText(parkIn.getTitle());
                    titleTextView.setTypeface(
                            titleTextView.getTypeface(),
                            Typeface.BOLD
                    );
                    descriptionTextView.setText(parkIn.getDesc());

                    int measureSpec = View.MeasureSpec.makeMeasureSpec(
                            0,
                            View.MeasureSpec.UNSPECIFIED
                    );
                    customView.measure(
                            measureSpec,
                            measureSpec
                    );
                    // Convert the view to a bitmap
                    Bitmap bitmap = ViewSnapshot.toBitmap(customView);
                    imagesMap.put(
                            name,
                            bitmap
                    );
                    viewCache.put(
                            name,
                            customView
                    );

                }
                return imagesMap;
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(HashMap<String, Bitmap> bitmapHashMap) {
            super.onPostExecute(bitmapHashMap);
            MapActivity activity = activityRef.get();
            if (activity != null && bitmapHashMap != null) {
                activity.setMarkerImages(bitmapHashMap);
                if (updateAfter)
                    activity.updateParkingSource();
            }
        }
    }

    /**
     * Held weakly so the engine's reference does not keep a finished activity alive. Each non-null
     * reading goes first to the shared static store, which moveToCurrentLocation reads, and then
     * to lastLocation.
     */
    private static class LocationResultCallback implements LocationEngineCallback<LocationEngineResult> {

        // Prevent leaks
        private final WeakReference<MapActivity> activityRef;

        LocationResultCallback(MapActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        /**
         * The LocationEngineCallback interface's method which fires when the device's location has changed.
         *
         * @param result the LocationEngineResult object which has the last known location within it.
         */
        @Override
        public void onSuccess(LocationEngineResult result) {
            MapActivity activity = activityRef.get();

            if (activity != null) {
                Location location = result.getLastLocation();

                // A result without a location changes nothing.
                if (location == null) {
                    return;
                }
                Statics.setLastKnowLocationAsLocation(location);
                activity.lastLocation = location;
            }
        }

        /**
         * The LocationEngineCallback interface's method which fires when the device's location can't be captured
         *
         * @param exception the exception
         */
        @Override
        public void onFailure(Exception exception) {
            MapActivity activity = activityRef.get();
        }
    }

    /**
     * Draws a detached view into a bitmap of its natural size. UNSPECIFIED specs let the view take
     * whatever size its content wants, layout places it at the origin, and the ARGB_8888 bitmap is
     * cleared to transparent so areas the view does not paint stay see-through. A view measuring
     * 240 by 96 px gives a 240 by 96 bitmap.
     */
    private static class ViewSnapshot {
        static Bitmap toBitmap(View view) {
            int measureSpec = View.MeasureSpec.makeMeasureSpec(
                    0,
                    View.MeasureSpec.UNSPECIFIED
            );
            view.measure(
                    measureSpec,
                    measureSpec
            );
            int measuredWidth = view.getMeasuredWidth();
            int measuredHeight = view.getMeasuredHeight();
            view.layout(
                    0,
                    0,
                    measuredWidth,
                    measuredHeight
            );

            Bitmap bitmap = Bitmap.createBitmap(
                    measuredWidth,
                    measuredHeight,
                    Bitmap.Config.ARGB_8888
            );
            bitmap.eraseColor(Color.TRANSPARENT);

            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
            return bitmap;
        }
    }

    /**
     * Looks up the parking panel's views inside the given layout; bindParkingPanel builds a new
     * one on every use. The title field is found under the tv_agent_name id.
     */
    private static class ParkingPanel {

        private final FrameLayout root;
        private ImageView shareButton;
        private ImageView saveButton;
        private ImageView exitButton;
        private ImageView deleteButton;
        private ImageView routeButton;
        private MasTextView addressText;
        private MasEditText titleEdit;

        ParkingPanel(FrameLayout layout) {
            this.root = layout;
            LinearLayout sheetLayout = layout.findViewById(R.id.ll_agent_picker_container);
            RelativeLayout containerLayout = layout.findViewById(R.id.rl_sliding_up_container);
            LinearLayout slidingLayout = layout.findViewById(R.id.ll_sliding_up_container);
            MasTextView telNumberText = layout.findViewById(R.id.tv_agent_tell_number);
            MasTextView provinceText = layout.findViewById(R.id.tv_province_city);
            MasTextView codeText = layout.findViewById(R.id.tv_agent_code);
            ImageView offServiceImage = layout.findViewById(R.id.iv_off_service);
            ImageView logoImage = layout.findViewById(R.id.img_agent_logo);
            this.exitButton = layout.findViewById(R.id.iv_exit);
            this.saveButton = layout.findViewById(R.id.iv_parking_save);
            this.routeButton = layout.findViewById(R.id.iv_parking_route);
            this.shareButton = layout.findViewById(R.id.iv_parking_share);
            this.deleteButton = layout.findViewById(R.id.iv_parking_delete);
            this.titleEdit = layout.findViewById(R.id.tv_agent_name);
            this.addressText = layout.findViewById(R.id.tv_agent_address);
        }
    }

    /**
     * Shows one layer and hides the rest. For every style layer whose id is in layerIds, the one
     * equal to the clicked button's tag becomes visible and the label switches to that button's
     * text, and every other listed layer is hidden. Each button needs a tag, because the tag's
     * toString is read for each layer. The AR button stays visible only for the agents and stores
     * buttons.
     */
    private static class FabClickListener implements View.OnClickListener {

        private MapActivity activity;

        FabClickListener(MapActivity activity_) {
            activity = activity_;
        }

        @Override
        public void onClick(View view) {
            Style style = activity.getMapboxMap().getStyle();
            activity.layersMenu.close(true);
            activity.searchView.setIconified(true);
            activity.findViewById(R.id.fab_ar)
                    .setVisibility(view.getId() == R.id.fab_agents || view.getId() == R.id.fab_stores ?
                                           View.VISIBLE : View.INVISIBLE);
            if (activity.dragLayout.getVisibility() == View.VISIBLE) {
                activity.dragLayout.setVisibility(View.GONE);
            }
            if (style != null) {
                // The old highlight is cleared before visibility changes, so no pulsing marker
                // stays on a hidden layer.
                activity.clearSelectedMarker();
                List<Layer> layers = style.getLayers();
                for (Layer layer : layers) {
                    if (Arrays.asList(activity.layerIds)
                                .contains(layer.getId())) {
                        if (layer.getId()
                                    .equals(view.getTag()
                                                    .toString())) {
                            layer.setProperties(PropertyFactory.visibility("visible"));
                            activity.mapTypeText.setText(((com.github.clans.fab.FloatingActionButton) view).getLabelText());
                        } else {
                            layer.setProperties(PropertyFactory.visibility("none"));
                        }
                    }
                }
            }
        }
    }

    /**
     * Non-static so its constructor can call the activity's findViewById; it must be created after
     * setContentView, as onCreate does.
     */
    private class AgentViews {
        LinearLayout slidingContainer;
        ImageView telImage;
        ImageView scoreImage;
        MasTextView scoreText;
        MasTextView codeText;
        ImageView logoImage;
        MasTextView nameText;
        ImageView directionButton;
        MasTextView addressText;
        LinearLayout telLayout;
        MasTextView telNumberText;

        AgentViews() {
            slidingContainer = findViewById(R.id.ll_sliding_up_container);
            telImage = findViewById(R.id.iv_agent_tel_image);
            scoreImage = findViewById(R.id.iv_score_image);
            scoreText = findViewById(R.id.tv_agent_score);
            codeText = findViewById(R.id.tv_agent_code);
            logoImage = findViewById(R.id.img_agent_logo);
            nameText = findViewById(R.id.tv_agent_name);
            directionButton = findViewById(R.id.btn_direction);
            addressText = findViewById(R.id.tv_agent_address);
            telLayout = findViewById(R.id.tv_agent_tell_layout);
            telNumberText = findViewById(R.id.tv_agent_tell_number);
        }

    }

    /**
     * Views of the agent selector panel, looked up inside that layout only, so ids it shares with
     * the drag panel resolve to this panel's own views.
     */
    private static class AgentPanel {
        RelativeLayout container;
        LinearLayout sheetLayout;
        MasTextView provinceText;
        MasTextView codeText;

        ImageView logoImage;
        MasTextView nameText;
        MasTextView addressText;
        LinearLayout pickerLayout;
        Button pickButton;
        ImageView directionImage;
        MasTextView telNumberText;
        ImageView offServiceImage;

        AgentPanel(FrameLayout layout) {
            this.container = layout.findViewById(R.id.rl_sliding_up_container);

            this.sheetLayout = layout.findViewById(R.id.ll_sliding_up_container);

            this.provinceText = layout.findViewById(R.id.tv_province_city);

            this.codeText = layout.findViewById(R.id.tv_agent_code);

            this.logoImage = layout.findViewById(R.id.img_agent_logo);

            this.nameText = layout.findViewById(R.id.tv_agent_name);

            this.addressText = layout.findViewById(R.id.tv_agent_address);

            this.pickerLayout = layout.findViewById(R.id.ll_agent_picker_container);

            this.pickButton = layout.findViewById(R.id.fab_agent_pick);

            this.directionImage = layout.findViewById(R.id.btn_direction);

            this.telNumberText = layout.findViewById(R.id.tv_agent_tell_number);

            this.offServiceImage = layout.findViewById(R.id.iv_off_service);

        }

    }
}
