/*
 * Shows the agents that have free turn slots on a chosen day as markers on a Google map, and
 * returns the agent the user picks, together with the day, to the activity that started this one.
 * onCreate reads the request extras, turns the incoming Jalali date into turnDate and wires the
 * previous-day and next-day controls and the search box. onMapReady starts location updates,
 * positions the camera and calls loadFreeTurns. loadFreeTurns fills the parallel lists agents,
 * agentMarkers and markerIds from the server response. A marker tap, a search result or an item
 * returned from the AR screen fills the same sliding panel, and for a free agent it sets
 * selectedAgent, which the pick button sends back with RESULT_OK.
 */
package ir.landatix.isaco.activities;

import android.annotation.SuppressLint;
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
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.Interpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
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

import shared.app.core.utils.JalaliDate;
import shared.app.core.network.ApiRequest;
import shared.app.core.data.GeoDataProvider;
import shared.app.core.dialogs.LayoutDialog;
import shared.app.core.dialogs.MessageDialog;
import shared.app.core.utils.JalaliDateValue;
import shared.app.core.utils.UiUtils;

import ir.landatix.isaco.R;
import ir.landatix.isaco.adapters.PlaceSearchResultAdapter;
import ir.landatix.isaco.models.PlaceSearchResult;
import ir.landatix.isaco.models.agent.Agent;
import ir.landatix.isaco.models.agent.SelectableAgent;
import ir.landatix.isaco.models.geo.Agent2;
import ir.landatix.isaco.models.profile.Place;
import ir.landatix.isaco.views.ProgressbarContainer;

import me.toptas.fancyshowcase.FancyShowCaseQueue;
import me.toptas.fancyshowcase.FancyShowCaseView;

import java.io.Serializable;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the map's marker and click listener and as the listener for every
 * location provider it registers; onDestroy removes it from the LocationManager.
 */
public class AgentSelectorActivity extends MasActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, LocationListener, 
        GoogleMap.OnMapClickListener {

    private GoogleMap map;
    /**
     * Marker ids in the same order as agents. onMarkerClick finds a marker's agent through indexOf
     * on this list, so every add and clear must keep it in step with agents and agentMarkers.
     */
    private ArrayList<String> markerIds = new ArrayList<>();

    /**
     * Static, so it is shared by every instance and outlives the activity. onMapReady sets it to a
     * fixed starting point, and each location fix replaces it.
     */
    public static LatLng currentLocation;
    private ArrayList<SelectableAgent> agents;
    /**
     * Used by a search result pick to find an agent's existing marker by exact position.
     */
    private ArrayList<Marker> agentMarkers;
    /**
     * View animation played on the day-step controls after a tap; it is separate from the marker
     * pulse that pulseMarker draws frame by frame.
     */
    private Animation pulseAnimation;

    protected UiSettings uiSettings;

    protected FrameLayout slidingUpLayout;
    /**
     * Lets only the first location fix move the camera, and only if no search or returned result
     * has moved it already.
     */
    protected boolean firstLocationPending = true;
    /**
     * Limits opening the location settings from the my-location button to once for each activity
     * instance.
     */
    private boolean locationPromptShown;
    /**
     * True means the next satellite-button press switches to satellite view; the map starts in
     * normal view.
     */
    private boolean satelliteMode = true;
    /**
     * Set when a search pick or a returned activity result has moved the camera. It stops onResume
     * and the first location fix from moving the camera away again; onMapClick clears it.
     */
    private boolean searchActive = false;
    /**
     * Markers for places chosen in PlaceListActivity; the old ones are removed before a new one is
     * added.
     */
    private ArrayList<Marker> placeMarkers = new ArrayList<>();
    /**
     * Set only in the branches that show a free agent; the pick button sends whatever it holds.
     */
    private SelectableAgent selectedAgent;
    /**
     * Owns the running marker-pulse loop; pulseMarker replaces it, and onMapClick and onDestroy
     * empty its queue.
     */
    private Handler handler;
    /**
     * Mutable calendar for the day being viewed. The day-step listeners change it in place,
     * loadFreeTurns sends it, and the pick button turns it back into a Jalali date.
     */
    private GregorianCalendar turnDate;
    /**
     * chassisNumber, shiftId and domainId come from the intent extras and are sent unchanged by
     * every loadFreeTurns call.
     */
    private String chassisNumber;
    private String shiftId;
    private String domainId;
    private EditText searchField;
    private ListView resultList;
    private FloatingActionButton satelliteButton;
    private FloatingActionButton agentPickButton;
    private TextView dateText;
    private TextView nextDayText;
    private TextView preDayText;
    private FloatingActionButton myLocationButton;
    /**
     * Size of the day window the step controls allow; getInt returns 0 when the extra is missing.
     */
    private int limitedDays;



    /**
     * Precedence is active, then free, then long shift. For example (false, true, true) gives the
     * long-shift icon, while (false, false, true) gives the unavailable icon, because
     * longShiftFlag is checked only for free agents.
     */
    private int markerResource(boolean activeState, boolean freeState, boolean longShiftFlag) {
        if (activeState) {
            return R.drawable.ic_pin_blue;
        }
        if (freeState) {
            if (longShiftFlag) {
                return R.drawable.ic_longshift;
            }
            return 2131230924;
        }
        return R.drawable.ic_isaco_pin_unavailable;
    }

    /**
     * onCreate reads the date with fixed substrings, so characters 0–3, 5–6 and 8–9 must be the
     * year, month and day, each zero-padded, with one separator character between them.
     */
    public static Intent createIntent(Context context, String date, String chassisNumber, String shiftId, String domain, int limitedDays) {
        Intent intent = new Intent(context, AgentSelectorActivity.class);
        intent.putExtra("turnDate", date);
        intent.putExtra("chassisNumber", chassisNumber);
        intent.putExtra("shiftId", shiftId);
        intent.putExtra("domainId", domain);
        intent.putExtra("limitedDays", limitedDays);
        return intent;
    }


    /**
     * The icon counts as long shift only when longShift equals "1"; any other value gives the
     * plain free icon.
     */
    private BitmapDescriptor createMarkerDescriptor(boolean activeState, boolean freeState, String longShift) {
        return BitmapDescriptorFactory.fromBitmap(createMarkerBitmap(activeState, freeState, longShift));
    }

    /**
     * Both sides are scaled by the same factor and rounded, with no filtering. For example, 90×100
     * scaled by 1.1 gives 99×110.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, float factor) {
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * factor),
                Math.round(bitmap.getHeight() * factor), false);
    }

    /**
     * Replacing the handler after clearing the old one's queue means only one marker pulses at a
     * time; starting a pulse on a new marker stops the previous loop. The loop re-posts itself
     * every 16 ms with no end condition, so it runs until onMapClick or onDestroy clears the
     * handler or an exception skips the re-post.
     */
    private void pulseMarker(final Bitmap baseBitmap, final Marker targetMarker) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = new Handler();
        final long startTime = System.currentTimeMillis();
        final Interpolator interpolator = new CycleInterpolator(1);

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    long elapsed = System.currentTimeMillis() - startTime;
                    // CycleInterpolator(1) follows one sine cycle per unit of input, so ratio runs
                    // from -1 to 1 every 800 ms and the scale swings between 0.9 and 1.1. For
                    // example, at 200 ms the input is 0.25, ratio is 1 and the 90×100 bitmap is
                    // drawn at 99×110. Each frame scales the untouched base bitmap, so scaling
                    // errors do not build up.
                    float ratio = interpolator.getInterpolation(elapsed / 800f);
                    targetMarker.setIcon(BitmapDescriptorFactory.fromBitmap(
                            scaleBitmap(baseBitmap, 1 + 0.1f * ratio)));
                    // Re-posting every 16 ms gives roughly 60 frames a second.
                    handler.postDelayed(this, 16);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Puts a clickable long-shift label before the view's current text; the label opens the
     * long-shift dialog. Every caller sets the view's text just before this call, so the label
     * appears once per panel fill. enableLinks is what makes the span react to taps.
     */
    private void showLongShiftNote(TextView targetView) {
        String original = targetView.getText().toString();
        targetView.setText(ActivationActivity.createLinkSpan("(نوبت دوم)", v ->
                UiUtils.showDialog(this, new LayoutDialog(this, R.layout.dialog_long_shift_desc))));
        targetView.append(" ");
        targetView.append(original);
        ActivationActivity.enableLinks(targetView);
    }

    /**
     * Coordinates may arrive swapped; the smaller value is taken as latitude. For example, a pair
     * read as (50, 30) becomes LatLng(30, 50), while (30, 50) is kept as it is.
     */
    private static LatLng positionOf(SelectableAgent agent) {
        double a = agent.getAgentLat();
        double b = agent.getAgentLon();
        return new LatLng(Math.min(a, b), Math.max(a, b));
    }

    /**
     * Uses zoom 15, closer than the zoom 13 of moveToCurrentLocation. A null map or target does
     * nothing.
     */
    private void animateCameraTo(LatLng target) {
        try {
            if (map != null && target != null) {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(target, 15.0f);
                map.animateCamera(cameraUpdate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues two hints on the day-step labels, one after the other. Each hint is built with
     * showOnce and its own key, so the library shows it only once.
     */
    @Override
    void afterResume() {
        FancyShowCaseView.Builder showcaseNext = new FancyShowCaseView.Builder(this);
        showcaseNext.focusOn(nextDayText);
        showcaseNext.title("میتوانید روز های بعد را برای نوبت انتخاب نمایید");
        FancyShowCaseView firstStep = showcaseNext.showOnce("910").build();

        FancyShowCaseView.Builder showcasePre = new FancyShowCaseView.Builder(this);
        showcasePre.focusOn(preDayText);
        showcasePre.title("یا میتوانید روز های قبل را برای نوبت انتخاب نمایید");
        FancyShowCaseView secondStep = showcasePre.showOnce("911").build();

        FancyShowCaseQueue sequence = new FancyShowCaseQueue();
        sequence.add(firstStep);
        sequence.add(secondStep);
        sequence.show();
    }

    /**
     * The search rule: case-sensitive String.contains on the name, address or code.
     */
    private static boolean matches(String query, String name, String address, String code) {
        return name.contains(query) || address.contains(query) || code.contains(query);
    }

    /**
     * Hides the keyboard and the panel, then builds one combined result list. An item tap either
     * opens an existing agent's panel or drops a marker for a server result.
     */
    private void showSearchResults(String query, ArrayList<PlaceSearchResult> results) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
        }
        hideSlidingPanel();
        // The item listener captures this list, so a tap reads the results from this search even
        // after later edits.
        final ArrayList<PlaceSearchResult> localResults = new ArrayList<>();
        // An agent with a null field throws in matches, and the catch skips only that agent.
        for (SelectableAgent agent : agents) {
            try {
                if (matches(query, agent.getAgentName(), agent.getAddress(), agent.getAgentCode())) {
                    LatLng position = positionOf(agent);
                    // Type 0 marks a loaded agent. Its position is stored as text taken from
                    // positionOf. Markers were also placed with positionOf, and Double.parseDouble
                    // of String.valueOf(double) gives the same double back, so the exact
                    // comparison in the tap handler can find the marker.
                    localResults.add(new PlaceSearchResult(0, String.valueOf(position.latitude), String.valueOf(position.longitude), agent));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Local agent matches are listed before the server's results, which the same rule filters.
        for (PlaceSearchResult result : results) {
            try {
                Agent found = result.getAgent();
                // Server results are matched on the agent id, where local agents are matched on
                // the agent code.
                if (matches(query, found.getAgentName(), found.getAddress(), found.getAgentId())) {
                    localResults.add(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (localResults.size() > 0) {
            PlaceSearchResultAdapter adapter = new PlaceSearchResultAdapter(this, localResults);
            this.resultList.setAdapter(adapter);
            // 0 is View.VISIBLE and 8 is View.GONE; these raw values appear throughout the file.
            this.resultList.setVisibility(0);
            this.resultList.setOnItemClickListener((adapterView, view, position, id) -> {
                // Clearing the field also triggers afterTextChanged, which hides the list again.
                resultList.setVisibility(8);
                searchField.setText("");
                if (localResults.size() > 0) {
                    boolean activeAccessor;
                    boolean freeAccessor;
                    searchActive = true;
                    PlaceSearchResult resultItem = localResults.get(position);
                    // Only server results of type 1 use the active icon.
                    activeAccessor = localResults.get(position).getType() == 1;
                    LatLng targetLocation = null;
                    try {
                        targetLocation = new LatLng(Double.parseDouble(resultItem.getLatitude()), Double.parseDouble(resultItem.getLongitude()));
                        // Status 0 or 1 counts as free. If parsing fails, the catch makes
                        // freeAccessor false, and targetLocation keeps any value it got before the
                        // failure.
                        int agentState = Integer.parseInt(localResults.get(position).getSelectableAgent().getStatus());
                        freeAccessor = agentState <= 1;
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        freeAccessor = false;
                    }
                    this.animateCameraTo(targetLocation);
                    // A loaded agent already has a marker, so this branch pulses that marker,
                    // fills the panel and returns without adding a marker.
                    if (resultItem.getType() == 0) {
                        Marker foundMarker = null;
                        Iterator<Marker> it2 = this.agentMarkers.iterator();
                        while (true) {
                            if (it2.hasNext()) {
                                Marker marker = it2.next();
                                // The exact double comparison works because both positions come
                                // from positionOf, as noted where the local results are built.
                                if (targetLocation != null && targetLocation.latitude == marker.getPosition().latitude && targetLocation.longitude == marker.getPosition().longitude) {
                                    foundMarker = marker;
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        if (foundMarker != null) {
                            this.pulseMarker(this.createMarkerBitmap(activeAccessor, freeAccessor, localResults.get(position).getSelectableAgent().getLongShift()), foundMarker);
                        }
                        LinearLayout sheetContainer = (LinearLayout) this.findViewById(R.id.ll_sliding_up_container);
                        TextView codeView = (TextView) sheetContainer.findViewById(R.id.tv_agent_code);
                        TextView nameView = (TextView) sheetContainer.findViewById(R.id.tv_agent_name);
                        TextView addressView = (TextView) sheetContainer.findViewById(R.id.tv_agent_address);
                        TextView phoneView = (TextView) sheetContainer.findViewById(R.id.tv_agent_tell_number);
                        ImageView expiredBadge = (ImageView) this.findViewById(R.id.iv_off_service);
                        TextView locationView = (TextView) sheetContainer.findViewById(R.id.tv_province_city);
                        View actionLayout = sheetContainer.findViewById(R.id.ll_agent_picker_container);
                        SelectableAgent agent = resultItem.getSelectableAgent();
                        codeView.setText(agent.getAgentCode());
                        nameView.setText(agent.getAgentName());
                        addressView.setText(agent.getAddress());
                        phoneView.setVisibility(8);
                        locationView.setText(agent.getAgentDegree());
                        if (agent.getLongShift().equals("1")) {
                            this.showLongShiftNote(locationView);
                        }
                        if (freeAccessor) {
                            expiredBadge.setVisibility(8);
                            this.selectedAgent = agent;
                            actionLayout.setVisibility(View.VISIBLE);
                            FancyShowCaseView.Builder pickHint = new FancyShowCaseView.Builder(this);
                            pickHint.focusOn(this.agentPickButton);
                            pickHint.title("پس از مشاهده جزئیات نمایندگی انتخابی، با لمس این دکمه آن را برای ثبت نوبت نهایی کنید.");
                            pickHint.titleGravity(81);
                            pickHint.showOnce("920").build().show();
                        } else {
                            expiredBadge.setVisibility(View.VISIBLE);
                            // Status "3" shows the capacity-limited ribbon; any other non-free
                            // status shows the expert-limited ribbon.
                            if (agent.getStatus().equals("3")) {
                                expiredBadge.setImageResource(R.drawable.img_red_ribbon_capacity_limited);
                            } else {
                                expiredBadge.setImageResource(R.drawable.img_red_ribbon_expert_limited);
                            }
                            actionLayout.setVisibility(8);
                        }
                        this.showSlidingPanel();
                        return;
                    }
                    // Other result types get a new marker, drawn with "2" (not long shift). It is
                    // not added to agentMarkers or markerIds and has no tag, so a later tap on it
                    // goes to the catch in onMarkerClick. The next map.clear in clearMap removes
                    // it.
                    Marker mapMarker = null;
                    if (targetLocation != null) {
                        mapMarker = map.addMarker(new MarkerOptions().position(targetLocation).icon(this.createMarkerDescriptor(activeAccessor, freeAccessor, "2")));
                    }
                    // The pulse uses the agent's own long-shift flag, so the pulsing icon can
                    // differ from the icon the marker was added with.
                    this.pulseMarker(this.createMarkerBitmap(activeAccessor, freeAccessor, resultItem.getAgent().isLongShift() ? "1" : "2"), mapMarker);
                }
            });
        } else {
            UiUtils.showDialog(this, new MessageDialog(this, "جستجوی شما نتیجه ای ندارد.", null, 3, null));
        }
    }

    /**
     * The first argument selects the active icon, the second the free icon, and the third must
     * equal "1" for long shift. The cast requires a bitmap drawable. The result is a fixed 90×100
     * pixels on every screen density, and pulseMarker scales that size.
     */
    private Bitmap createMarkerBitmap(boolean powerEnabled, boolean activeVehicle, String chargeType) {
        boolean hasLongShift = chargeType.equals("1");
        Bitmap srcBitmap = ((BitmapDrawable) getResources().getDrawable(markerResource(powerEnabled, activeVehicle, hasLongShift))).getBitmap();
        return Bitmap.createScaledBitmap(srcBitmap, 90, 100, false);
    }

    /**
     * All request filters are sent empty, so the server's list does not depend on the typed text;
     * showSearchResults filters it and the loaded agents by the query on the device.
     */
    private void searchAgents(String query) {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
        }
        // Without a location fix, both values stay empty.
        String latitude = "";
        String longitude = "";
        if (currentLocation != null) {
            latitude = String.valueOf(currentLocation.latitude);
            longitude = String.valueOf(currentLocation.longitude);
        }
        JSONObject payload = new JSONObject();
        try {
            payload.put("Scus", "");
            payload.put("Nam", "");
            payload.put("Prov", "");
            payload.put("City", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiRequest("/Scus/GetScuss", payload, true) {
            @Override
            public void onError(String s, String code) {
                UiUtils.showDialog(AgentSelectorActivity.this, new MessageDialog(AgentSelectorActivity.this, s, null, 3, null));
            }

            @Override
            public void onFailure(String out, String code) {
                UiUtils.showDialog(AgentSelectorActivity.this, new MessageDialog(AgentSelectorActivity.this, out, null, 3, null));
            }

            @Override
            public void onSuccess(JSONObject jObject) {
                ArrayList<PlaceSearchResult> parsedResults = new ArrayList<>();
                // Leaves out final, transient and static fields, and writes nulls explicitly.
                Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC).serializeNulls().create();
                JSONArray dataArray = jObject.optJSONArray("Data");
                if (dataArray != null && dataArray.length() > 0) {
                    for (int idx = 0; idx < dataArray.length(); idx++) {
                        try {
                            JSONObject entry = dataArray.getJSONObject(idx);
                            // Only entries of type 1 are kept. An entry without an Extra object
                            // throws on toString, and the catch skips it.
                            int entryType = entry.optInt("Type");
                            String latVal = entry.optString("Lat");
                            String lngVal = entry.optString("Lng");
                            Agent parsedAgent = gson.fromJson(entry.optJSONObject("Extra").toString(), Agent.class);
                            PlaceSearchResult searchResult = new PlaceSearchResult(entryType, latVal, lngVal, parsedAgent);
                            if (searchResult.getType() == 1) {
                                parsedResults.add(searchResult);
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                // Called even when Data is missing or empty, so the loaded agents are still
                // searched.
                showSearchResults(query, parsedResults);
            }

            @Override
            public void onComplete(JSONObject jObject) {
                // onComplete hides the spinner that the lines after executeOnExecutor showed.
                AgentSelectorActivity.this.progressContainer.setVisibility(8);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
        // The spinner is shown right after the request starts; bringToFront keeps it above the
        // map.
        progressContainer.bringToFront();
        progressContainer.invalidate();
        progressContainer.setVisibility(0);
    }

    /**
     * Replaces Persian digits with ASCII digits and the Persian forms of yeh and kaf with the
     * Arabic forms. For example, "۱۲۳" becomes "123". The search icon handler runs this on the
     * query before searchAgents.
     */
    private String toEnglishDigits(String persianText) {
        return persianText.replace("\u06f1", "1").replace("\u06f1", "1").replace("\u06f2", "2").
                replace("\u06f3", "3").replace("\u06f4", "4").replace("\u06f5", "5").replace("\u06f6",
                "6").replace("\u06f7", "7").replace("\u06f8", "8").replace("\u06f9", "9").
                replace("\u06f0", "0").replace("\u06cc", "\u064a").replace("\u06a9", "\u0643");
    }

    private void openLocationSettings() {
        launchLocationSettings();
    }

    /**
     * Uses zoom 13. Does nothing until currentLocation has been set.
     */
    private void moveToCurrentLocation() {
        if (currentLocation != null) {
            try {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(currentLocation, 13.0f);
                if (map != null) {
                    map.animateCamera(cameraUpdate);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returning early stops the fade-out from replaying on a panel that is already hidden.
     */
    private void hideSlidingPanel() {
        if (slidingUpLayout.getVisibility() == 8) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(AgentSelectorActivity.this, android.R.anim.fade_out);
        slidingUpLayout.startAnimation(animation);
        slidingUpLayout.setVisibility(8);
    }

    private boolean isGpsEnabled() {
        return UiUtils.isLocationEnabled(this);
    }

    /**
     * onRequestPermissionsResult reacts to request code 0 by starting location updates. The null
     * check on uiSettings makes the UI settings run only once. setMyLocationEnabled throws without
     * location permission, and the catch lets the map work without the location layer.
     */
    @SuppressLint("MissingPermission")
    private void setupMap() {
        UiUtils.requestPermissions(this, "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.setOnMarkerClickListener(this);
        map.setOnMapClickListener(this);
        if (uiSettings == null) {
            uiSettings = map.getUiSettings();
            uiSettings.setAllGesturesEnabled(true);
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setZoomControlsEnabled(false);
        }
        try {
            map.setMyLocationEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returning early stops the fade-in from replaying on a panel that is already visible.
     */
    private void showSlidingPanel() {
        if (slidingUpLayout.getVisibility() == 0) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(AgentSelectorActivity.this, android.R.anim.fade_in);
        slidingUpLayout.startAnimation(animation);
        slidingUpLayout.setVisibility(0);
    }

    private void launchLocationSettings() {
        startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
    }

    /**
     * p1, p2 and p3 are sent as ChassisNumber, Shift and Skill; every caller passes chassisNumber,
     * shiftId and domainId. The date comes from turnDate, so the caller must change turnDate
     * before calling.
     */
    protected void loadFreeTurns(String p1, String p2, String p3) {
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("Date", UiUtils.formatServerDate(turnDate.getTime()));
            requestBody.put("ChassisNumber", p1);
            requestBody.put("Shift", p2);
            requestBody.put("Search", "");
            requestBody.put("Skill", p3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiRequest("/agents/GetFreeTurnV2", requestBody, true) {
            @Override
            public void onError(String s, String code) {
                UiUtils.showDialog(AgentSelectorActivity.this, new MessageDialog(AgentSelectorActivity.this, s, null, 3, null));
            }

            @Override
            public void onFailure(String out, String code) {
                UiUtils.showDialog(AgentSelectorActivity.this, new MessageDialog(AgentSelectorActivity.this, out, null, 3, null));
            }

            @Override
            public void onSuccess(JSONObject jObject) {
                // Accepts either Data as an object holding a list, or Data as the array itself.
                JSONObject wrapper = jObject.optJSONObject("Data");
                JSONArray rawSlots;
                if (wrapper != null) {
                    rawSlots = wrapper.optJSONArray("list");
                } else {
                    rawSlots = jObject.optJSONArray("Data");
                }
                Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC).serializeNulls().create();
                // Clearing happens only on success; after an error or failure the previous day's
                // markers stay on the map.
                clearMap();
                if (rawSlots != null) {
                    for (int k = 0; k < rawSlots.length(); k++) {
                        try {
                            SelectableAgent dataAgent = gson.fromJson(rawSlots.optJSONObject(k).toString(), SelectableAgent.class);
                            // This agent is always shown as a long-shift agent.
                            if (dataAgent.getAgentCode().equals("4001067")) {
                                dataAgent.setLongShift("1");
                            }
                            LatLng pos = positionOf(dataAgent);
                            // State 0 or 1 counts as free (bookable); any higher state is shown as
                            // unavailable. A non-numeric state throws, and the catch skips the
                            // marker and the agent, so agents and markerIds stay parallel.
                            boolean state = Integer.parseInt(dataAgent.getStatus()) <= 1;
                            Marker agentMarker = map.addMarker(new MarkerOptions()
                                    .position(pos)
                                    .icon(createMarkerDescriptor(false, state, dataAgent.getLongShift())));
                            // The tag holds the free flag as a Boolean, which onMarkerClick reads
                            // back when the marker is tapped.
                            agentMarker.setTag(state);
                            markerIds.add(agentMarker.getId());
                            agents.add(dataAgent);
                            agentMarkers.add(agentMarker);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                FancyShowCaseView.Builder hint = new FancyShowCaseView.Builder(AgentSelectorActivity.this);
                hint.focusOn(myLocationButton);
                hint.title("نمایندگی های نزدیک خود را مشاهده و مناسب ترین نمایندگی را با لمس پین آن انتخاب نمایید.");
                // Shown after each successful load, but showOnce limits it to one appearance.
                hint.showOnce("930").build().show();
            }

            @Override
            public void onComplete(JSONObject jObject) {
                AgentSelectorActivity.this.progressContainer.setVisibility(8);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        progressContainer.setVisibility(0);
    }

    @SuppressLint("StaticFieldLeak")
    public void buttonClick(View sourceView) {

        // Dispatches on the id of the tapped view; each case returns after its action.
        switch (sourceView.getId()) {
            case R.id.fab_my_location:
                if (map != null && currentLocation != null) {
                    // If GPS is off, the first press opens the location settings. Later presses
                    // move the camera even while GPS stays off.
                    if (!isGpsEnabled() && !locationPromptShown) {
                        locationPromptShown = true;
                        openLocationSettings();
                        return;
                    }
                    moveToCurrentLocation();
                    return;
                }
                return;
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
                // The mode flips even when the map is null.
                satelliteMode = !satelliteMode;
                return;
            case R.id.fab_ar:
                // Converts the agents into Agent2 points off the main thread, then opens the AR
                // screen with request code 2.
                if (agents.size() > 0) {
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            GeoDataProvider editor = GeoDataProvider.getInstance();
                            ArrayList<Agent2> poiList = new ArrayList<>();
                            for (int j = 0; j < agents.size(); j++) {
                                SelectableAgent selectableAgent = agents.get(j);
                                try {
                                    LatLng position = positionOf(selectableAgent);
                                    // The first argument is the position j in agents.
                                    // onActivityResult reads markerIndex as a position in agents,
                                    // and a skipped agent does not shift the later positions.
                                    poiList.add(new Agent2(
                                            j,
                                            selectableAgent.getAgentCode(),
                                            selectableAgent.getStatus(),
                                            selectableAgent.getAgentName(),
                                            position.latitude,
                                            position.longitude,
                                            selectableAgent.getAddress()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            editor.setAgents(poiList);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            Intent intent = new Intent(AgentSelectorActivity.this,
                                    GeoARActivity.class);
                            startActivityForResult(intent, 2);
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                return;
            case R.id.fab_agent_pick:
                // The launching intent is reused as the result, so its original extras go back
                // along with agent and date.
                Intent returnIntent = getIntent();
                returnIntent.putExtra("agent", (Serializable) selectedAgent);
                JalaliDateValue persianDate = new JalaliDateValue(turnDate.getTime());
                // The Jalali date is written with English digits, with month and day padded to two
                // digits; for example month 3 and day 7 give "/03/07" after the year.
                returnIntent.putExtra("date", persianDate.year + "/" + String.format(Locale.ENGLISH, "%02d", persianDate.month) + "/" + String.format(Locale.ENGLISH, "%02d", persianDate.day));
                setResult(RESULT_OK, returnIntent);
                finish();
                return;
            case R.id.fab_locations:
                // The chosen place comes back in onActivityResult under request code 1.
                startActivityForResult(PlaceListActivity.createPlaceListIntent(this, "کدام یک از مکان های زیر را انتخاب می نمایید؟", true), 1);
        }
    }

    /**
     * The null checks let this run before the map is ready. The three lists are cleared together
     * so their positions stay aligned.
     */
    protected void clearMap() {
        if (map != null) {
            map.clear();
        }
        if (markerIds != null) {
            markerIds.clear();
        }
        if (agents != null) {
            agents.clear();
        }
        if (agentMarkers != null) {
            agentMarkers.clear();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Set for every result, including a cancel, so the onResume that follows does not pull the
        // camera back to the user.
        searchActive = true;
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Place place = (Place) data.getSerializableExtra("selectedPlace");
                animateCameraTo(new LatLng(place.getLat(), place.getLng()));
                // Removes the previous place marker, so only the latest chosen place has one.
                for (Marker marker : placeMarkers) {
                    marker.remove();
                }
                if (map != null) {
                    Marker marker = map.addMarker(new MarkerOptions().position(new LatLng(place.getLat(), place.getLng())).title(place.getDesc()));
                    placeMarkers.add(marker);
                }
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            // Defaults to 0 when the extra is missing. The value is used as a position in agents.
            int markerIndex = extras.getInt("markerIndex", 0);
            if (agents.size() > 0) {
                SelectableAgent agent = agents.get(markerIndex);
                // Uses the same rule as elsewhere: status 0 or 1 means the agent is free.
                boolean stateCheck = Integer.parseInt(agent.getStatus()) <= 1;
                animateCameraTo(positionOf(agent));
                LinearLayout container = this.findViewById(R.id.ll_sliding_up_container);
                ImageView placeholderIcon = this.findViewById(R.id.iv_off_service);
                TextView idView = container.findViewById(R.id.tv_agent_code);
                TextView nameView = container.findViewById(R.id.tv_agent_name);
                TextView descView = container.findViewById(R.id.tv_agent_address);
                TextView contactView = container.findViewById(R.id.tv_agent_tell_number);
                TextView locView = container.findViewById(R.id.tv_province_city);
                LinearLayout btnContainer = container.findViewById(R.id.ll_agent_picker_container);
                idView.setText(agent.getAgentCode());
                nameView.setText(agent.getAgentName());
                descView.setText(agent.getAddress());
                contactView.setText("");
                // Dashes are removed before dialing; for example "12-34" dials "tel:1234". The
                // text is set to "" just above, so the dial uses whatever text the view holds when
                // tapped.
                contactView.setOnClickListener(view -> {
                    String number = contactView.getText().toString().replaceAll("-", "");
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + number));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.startActivity(intent);
                });
                locView.setText(agent.getAgentDegree());
                if (agent.getLongShift().equals("1")) {
                    showLongShiftNote(locView);
                }
                if (stateCheck) {
                    placeholderIcon.setVisibility(View.GONE);
                    this.selectedAgent = agent;
                    btnContainer.setVisibility(View.VISIBLE);
                } else {
                    placeholderIcon.setVisibility(View.VISIBLE);
                    if (agent.getStatus().equals("3")) {
                        placeholderIcon.setImageResource(R.drawable.img_red_ribbon_capacity_limited);
                    } else {
                        placeholderIcon.setImageResource(R.drawable.img_red_ribbon_expert_limited);
                    }
                    btnContainer.setVisibility(View.GONE);
                }
                showSlidingPanel();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the view animation that the day-step listeners play.
        pulseAnimation = AnimationUtils.loadAnimation(this, R.anim.pulse);
        setContentView(R.layout.activity_selector_map);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
        progressContainer = (ProgressbarContainer) findViewById(R.id.loading_container);
        satelliteButton = (FloatingActionButton) findViewById(R.id.fab_satellite);
        dateText = (TextView) findViewById(R.id.tv_date);
        nextDayText = (TextView) findViewById(R.id.tv_next_day);
        preDayText = (TextView) findViewById(R.id.tv_pre_day);
        ImageView nextIcon = (ImageView) findViewById(R.id.iv_next_day);
        ImageView preIcon = (ImageView) findViewById(R.id.iv_pre_day);
        agentPickButton = (FloatingActionButton) findViewById(R.id.fab_agent_pick);
        myLocationButton = (FloatingActionButton) findViewById(R.id.fab_my_location);
        slidingUpLayout = (FrameLayout) findViewById(R.id.sliding_up_selector_layout);
        // Initialized before the map fragment loads, so the marker icon factory can be used when
        // markers are added.
        MapsInitializer.initialize(this);
        hideSlidingPanel();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
        // Created here, before the map callback can arrive, because loadFreeTurns adds to these
        // lists.
        agents = new ArrayList<>();
        agentMarkers = new ArrayList<>();
        Intent intent = getIntent();
        if (intent.hasExtra("chassisNumber")) {
            // The "0" default applies only if the key is present with a null value, since hasExtra
            // was checked first.
            chassisNumber = getIntent().getExtras().getString("chassisNumber", "0");
        }
        if (intent.hasExtra("shiftId")) {
            shiftId = getIntent().getExtras().getString("shiftId");
        }
        if (intent.hasExtra("domainId")) {
            domainId = getIntent().getExtras().getString("domainId");
        }
        limitedDays = getIntent().getExtras().getInt("limitedDays");
        if (intent.hasExtra("turnDate")) {
            Bundle bundle = getIntent().getExtras();
            String dateString = bundle.getString("turnDate", "");
            // Fixed positions: year from characters 0–3, month from 5–6, day from 8–9. A shorter
            // string throws here.
            String year = dateString.substring(0, 4);
            String month = dateString.substring(5, 7);
            String day = dateString.substring(8, 10);
            JalaliDate date = new JalaliDate(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
            turnDate = date.toGregorianCalendar();
            dateText.setText(UiUtils.formatDate(turnDate.getTime()));
            View.OnClickListener forwardListener = v -> {
                // The difference between turnDate and now, cut down to whole days; for example 23
                // hours counts as 0 days.
                long diffMillis = turnDate.getTime().getTime() - new Date().getTime();
                long diffDays = TimeUnit.DAYS.convert(diffMillis, TimeUnit.MILLISECONDS);
                // Moving forward is allowed while the whole-day difference is 0 or more and below
                // limitedDays - 1. For example, with limitedDays 7 a difference of 5 moves to 6,
                // and a difference of 6 is refused.
                if (diffDays >= 0 && diffDays < limitedDays - 1) {
                    turnDate.add(Calendar.DAY_OF_YEAR, 1);
                    dateText.setText(UiUtils.formatDate(turnDate.getTime()));
                    loadFreeTurns(chassisNumber, shiftId, domainId);
                    hideSlidingPanel();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.out_of_date), Toast.LENGTH_SHORT).show();
                }
                // The pulse plays on the tapped view whether or not the step was accepted.
                v.post(() -> v.startAnimation(pulseAnimation));
            };
            nextDayText.setOnClickListener(forwardListener);
            nextIcon.setOnClickListener(forwardListener);
            View.OnClickListener backwardListener = v -> {
                long diffMillis = turnDate.getTime().getTime() - new Date().getTime();
                long diffDays = TimeUnit.DAYS.convert(diffMillis, TimeUnit.MILLISECONDS);
                // Moving back is allowed only while the whole-day difference is above 0 and at
                // most limitedDays. For example, a difference of 1 moves to 0, and a difference of
                // 0 is refused, so the day cannot go earlier than today.
                if (diffDays > 0 && diffDays <= limitedDays) {
                    turnDate.add(Calendar.DAY_OF_YEAR, -1);
                    dateText.setText(UiUtils.formatDate(turnDate.getTime()));
                    loadFreeTurns(chassisNumber, shiftId, domainId);
                    hideSlidingPanel();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.out_of_date), Toast.LENGTH_SHORT).show();
                }
                v.post(() -> v.startAnimation(pulseAnimation));
            };
            preDayText.setOnClickListener(backwardListener);
            preIcon.setOnClickListener(backwardListener);
        }
        resultList = (ListView) findViewById(R.id.lv_place_search_result);
        searchField = (EditText) findViewById(R.id.et_place_search_field);
        ImageView searchIcon = (ImageView) findViewById(R.id.iv_search_places);
        // An empty query shows an error on the field and stops. Otherwise the digits are
        // normalized before searchAgents runs.
        searchIcon.setOnClickListener(v -> {
            String queryText = searchField.getText().toString();
            if (TextUtils.isEmpty(queryText)) {
                searchField.setError("خالی است.");
                searchField.requestFocus();
                return;
            } else {
                queryText = toEnglishDigits(queryText);
            }
            searchAgents(queryText);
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
                // Any edit hides the result list, so results never stay shown for text that has
                // changed.
                resultList.setVisibility(8);
            }
        });
        searchField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The keyboard's search action uses the same path as tapping the search icon.
                searchIcon.performClick();
                return true;
            }
            return false;
        });
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each fix replaces the shared location. Only the first fix may move the camera, and only
        // if no search has moved it.
        currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
        if (firstLocationPending && !searchActive) {
            firstLocationPending = false;
            moveToCurrentLocation();
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Stops the pulse loop; the marker keeps the size it had in the last drawn frame.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        searchActive = false;
        hideSlidingPanel();
        searchField.setError(null);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        if (map != null) {
            // Updates start only if both location permissions are already granted. Otherwise
            // onRequestPermissionsResult starts them after setupMap asks.
            if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (locationManager != null) {
                    if (locationManager.getAllProviders().contains("gps")) {
                        // Each available provider reports at most once a second, with no minimum
                        // distance between reports.
                        locationManager.requestLocationUpdates("gps", 1000, 0.0f, this);
                    }
                    if (locationManager.getAllProviders().contains("network")) {
                        locationManager.requestLocationUpdates("network", 1000, 0.0f, this);
                    }
                    if (locationManager.getAllProviders().contains("passive")) {
                        locationManager.requestLocationUpdates("passive", 1000, 0.0f, this);
                    }
                }
            }
            // Overwrites the shared location with a fixed starting point, so the camera has a
            // target before the first fix. Updates arrive later on the main thread and replace it.
            currentLocation = new LatLng(35.744400, 51.375000);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 13));
            setupMap();
            googleMap.setTrafficEnabled(true);
            // The first day's agents load only after the map exists, because the markers need it.
            loadFreeTurns(chassisNumber, shiftId, domainId);
        }
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        try {
            // A marker without a Boolean tag, such as a place or search marker, throws here; the
            // catch then skips the panel and the method still returns true.
            boolean id = (boolean) marker.getTag();
            animateCameraTo(marker.getPosition());
            if (agents.size() > 0) {
                // indexOf returns -1 for a marker that is not in markerIds, and the get then
                // throws into the catch.
                SelectableAgent agent = agents.get(markerIds.indexOf(marker.getId()));
                RelativeLayout container = findViewById(R.id.rl_sliding_up_container);
                TextView addressText = container.findViewById(R.id.tv_agent_address);
                TextView phoneText = container.findViewById(R.id.tv_agent_tell_number);
                TextView idText = container.findViewById(R.id.tv_agent_code);
                TextView titleText = container.findViewById(R.id.tv_agent_name);
                TextView regionText = container.findViewById(R.id.tv_province_city);
                ImageView closedBadge = findViewById(R.id.iv_off_service);
                LinearLayout btnLayout = container.findViewById(R.id.ll_agent_picker_container);
                // Free markers are never drawn with the active icon, so the first argument is
                // always false here.
                pulseMarker(createMarkerBitmap(false, id, agent.getLongShift()), marker);
                idText.setText(agent.getAgentCode());
                titleText.setText(agent.getAgentName());
                addressText.setText(agent.getAddress());
                phoneText.setText("");
                phoneText.setOnClickListener(v -> {
                    String phoneStr = phoneText.getText().toString().replaceAll("-", "");
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + phoneStr));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                });
                regionText.setText(agent.getAgentDegree());
                if (agent.getLongShift().equals("1")) {
                    showLongShiftNote(regionText);
                }
                if (id) {
                    closedBadge.setVisibility(View.GONE);
                    selectedAgent = agent;
                    btnLayout.setVisibility(View.VISIBLE);
                } else {
                    closedBadge.setVisibility(View.VISIBLE);
                    if (agent.getStatus().equals("3")) {
                        closedBadge.setImageResource(R.drawable.img_red_ribbon_capacity_limited);
                    } else {
                        closedBadge.setImageResource(R.drawable.img_red_ribbon_expert_limited);
                    }
                    btnLayout.setVisibility(View.GONE);
                }
                showSlidingPanel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning true stops the map's own marker handling, such as info windows and camera
        // moves; animateCameraTo moves the camera instead.
        return true;
    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onProviderEnabled(String s) {
        // Moves the camera to the last known location when a provider comes back; it does nothing
        // before any location has been set.
        moveToCurrentLocation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Repeats the provider registration from onMapReady once both permissions are granted.
        if (requestCode == 0) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (locationManager != null) {
                    if (locationManager.getAllProviders().contains("gps")) {
                        locationManager.requestLocationUpdates("gps", 1000, 0.0f, this);
                    }
                    if (locationManager.getAllProviders().contains("network")) {
                        locationManager.requestLocationUpdates("network", 1000, 0.0f, this);
                    }
                    if (locationManager.getAllProviders().contains("passive")) {
                        locationManager.requestLocationUpdates("passive", 1000, 0.0f, this);
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Leaves the camera alone after a search or a returned result has moved it.
        if (!searchActive) {
            moveToCurrentLocation();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the pulse loop so it does not keep posting frames after the activity is gone;
        // location updates are removed as well.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }


}
