/*
 * Shows the details of one ZaldatoHistory passed in the intent, together with a map. Nothing is
 * fetched until the map and its style have loaded; onStyleLoaded then either polls a tracking
 * endpoint, parsing each reply with Gson into ZaldatoInquiryResult and binding it to text views
 * and cards, or loads a bill once and appends its priced rows. A tracking state of "2" triggers a
 * location request that places or moves a single marker on the map. The lifecycle callbacks pass
 * each event on to the MapView, and a Handler carries the poll loop, which onPause stops and
 * onResume restarts.
 */
package ir.landatix.isaco.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.plugins.annotation.Symbol;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions;
import com.mapbox.mapboxsdk.style.sources.GeoJsonOptions;

import ui.widget.tooltip.popup.Tooltip;

import shared.app.core.network.ApiRequest;
import shared.app.core.dialogs.MessageDialog;
import shared.app.core.utils.UiUtils;

import ir.landatix.isaco.R;
import ir.landatix.isaco.models.ZaldatoBill;
import ir.landatix.isaco.models.vehicle.ZaldatoHistory;
import ir.landatix.isaco.models.vehicle.ZaldatoInquiryResult;

import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ZaldatoInquiryActivity extends MasActivity implements OnMapReadyCallback, Style.OnStyleLoaded {
    /**
     * Read from the intent's "autoRefresh" extra, which each factory method sets, and read by
     * onStyleLoaded. True polls the tracking state; false loads the bill once.
     */
    private boolean autoRefresh;
    /**
     * Hidden until bindInquiryResult or bindHistoryDetails makes it visible, so the screen stays
     * empty until a reply arrives.
     */
    private LinearLayout inquiryContainer;
    private ZaldatoHistory history;
    /**
     * Optional cards that start hidden and are shown only when their data is present. updateCard
     * also holds ll_services, the container that every bill row is appended to.
     */
    private CardView updateCard, agentCard, vehicleCard, mobileCard, locationCard;
    /**
     * Kept across polls. A reply without "Data" leaves the previous value here, so the location
     * decision in fetchTracking still uses the last good result.
     */
    private ZaldatoInquiryResult inquiryResult;
    private ScrollView scrollView;
    private MapView mapView;
    /**
     * Created in onStyleLoaded. showLocationOnMap can only run after that, because fetchLocation
     * is reached only from the tracking path that onStyleLoaded starts.
     */
    private SymbolManager symbolManager;
    /**
     * The single marker for the agent's position. It is null until the first location arrives, and
     * later locations move it instead of adding markers.
     */
    private Symbol symbol;
    /**
     * Set in onMapReady and set again in showLocationOnMap's async callback. onStyleLoaded relies
     * on it already being assigned.
     */
    private MapboxMap mapboxMap;
    /**
     * Null in bill mode. In polling mode it holds the loop body that reposts itself, and onPause
     * and onResume remove and post it by reference.
     */
    private Runnable pollRunnable;
    /**
     * Created with the no-argument constructor while the activity is built, so it posts to the
     * main thread's looper and the poll runnable may touch views directly.
     */
    private Handler handler = new Handler();
    private String logTag = ZaldatoInquiryActivity.class.getSimpleName();

    /**
     * Builds the one-shot intent: onStyleLoaded will load the bill for the history instead of
     * polling. The history is read back with getSerializableExtra in onCreate.
     */
    public static Intent createIntent(Context context, ZaldatoHistory history) {
        Intent intent = new Intent(context, ZaldatoInquiryActivity.class);
        intent.putExtra("zaldatoHistory", history);
        intent.putExtra("autoRefresh", false);
        return intent;
    }

    /**
     * Builds the polling intent for the same history: onStyleLoaded will fetch the tracking state
     * at once and then repeat.
     */
    public static Intent createPollingIntent(Context context, ZaldatoHistory history) {
        Intent intent = new Intent(context, ZaldatoInquiryActivity.class);
        intent.putExtra("zaldatoHistory", history);
        intent.putExtra("autoRefresh", true);
        return intent;
    }

    /**
     * Sends one tracking request. On success it binds the result and sizes the location card.
     * handleTime is true only for the first call, which shows the progress overlay and hides it in
     * onComplete; polled calls leave the overlay alone.
     */
    private void fetchTracking(String registerId, String requestId, String mobileDateTiem, boolean handleTime) {
        // A null requestId sends nothing and shows no progress, so polling turns into a timer that
        // does no work.
        if (requestId == null)
            return;
        JSONObject params = new JSONObject();

        try {
            params.put("RegisterID", registerId);
            // RequestID goes out as a number. A requestId that is not an integer makes parseInt
            // throw NumberFormatException, which the JSONException catch does not handle.
            params.put("RequestID", Integer.parseInt(requestId));
            params.put("reqName", "mobile_peygiri");
            // Both time fields carry the same client timestamp, the one the caller formatted from
            // new Date().
            params.put("MobileDateTime", mobileDateTiem);
            params.put("mobileServerDateTime", mobileDateTiem);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UiUtils.log(logTag, "inquiryZaldato: " + params);
        // The ApiRequest callbacks override four hooks. onError and onFailure each show the server
        // message in a MessageDialog.
        new ApiRequest("/Emd/Peigiri", params, true) {
            @Override
            public void onError(String message, String jsonString) {
                UiUtils.showDialog(ZaldatoInquiryActivity.this, new MessageDialog(ZaldatoInquiryActivity.this, message, null, 3, null));
            }

            @Override
            public void onFailure(String message, String jsonString) {
                UiUtils.showDialog(ZaldatoInquiryActivity.this, new MessageDialog(ZaldatoInquiryActivity.this, message, null, 3, null));
            }

            @Override
            public void onSuccess(JSONObject object) {
                UiUtils.log("Tracking result:", String.valueOf(object));
                JSONObject inquiryResultJsonObject = object.optJSONObject("Data");
                GsonBuilder builder = new GsonBuilder();
                // This replaces Gson's default exclusion of transient and static fields with a set
                // that also includes final, so final fields of ZaldatoInquiryResult are never
                // filled from JSON.
                builder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
                builder.serializeNulls();
                Gson gson = builder.create();
                // Only the "Data" object is mapped. The reply's outer fields are logged but never
                // bound.
                if (inquiryResultJsonObject != null) {

                    inquiryResult = gson.fromJson(inquiryResultJsonObject.toString(), ZaldatoInquiryResult.class);
                    bindInquiryResult(history, inquiryResult);
                } else {
                    Toast.makeText(getApplicationContext(), "inquiryResultJsonObject is null", Toast.LENGTH_SHORT).show();
                }
                // The card's height is recomputed on every reply, so the map expands or collapses
                // as the state changes between polls.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) locationCard.getLayoutParams();
                // For state "2" the card is set to 999 px and a location fetch starts. Any other
                // state, or no result yet, shrinks the card to 12 px, which leaves the map
                // practically hidden.
                if (inquiryResult != null && "2".equals(inquiryResult.getVazeeiat())) {
                    fetchLocation(inquiryResult.getEmdadgarId());
                    params.height = 999;
                } else {
                    params.height = 12;
                }
                locationCard.setLayoutParams(params);


            }

            @Override
            public void onComplete(JSONObject object) {
                // Polled requests pass handleTime false and so never hide an overlay they did not
                // show.
                if (handleTime)
                    progressContainer.setVisibility(View.GONE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The overlay is shown after the request has been started on the thread pool. It is
        // brought to the front so it draws above the cards.
        if (handleTime) {
            progressContainer.bringToFront();
            progressContainer.invalidate();
            progressContainer.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Loads the bill once for the given id. Header details come from the raw "Data" JSON, and the
     * priced rows come from the whole reply parsed as ZaldatoBill.
     */
    private void fetchBill(String zaldatoId) {
        JSONObject params = new JSONObject();
        try {
            params.put("WorkOrder", zaldatoId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiRequest("/Emd/ZaldatoBill", params, true) {
            @Override
            public void onError(String message, String jsonString) {
                UiUtils.showDialog(ZaldatoInquiryActivity.this, new MessageDialog(ZaldatoInquiryActivity.this, message, null, 3, null));
            }

            @Override
            public void onFailure(String message, String jsonString) {
                UiUtils.showDialog(ZaldatoInquiryActivity.this, new MessageDialog(ZaldatoInquiryActivity.this, message, null, 3, null));
            }

            @Override
            public void onSuccess(JSONObject object) {
                JSONObject inquiryResultJsonObject = object.optJSONObject("Data");
                GsonBuilder builder = new GsonBuilder();
                builder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
                builder.serializeNulls();
                // Unlike fetchTracking, the whole reply object is parsed here, not just "Data", so
                // ZaldatoBill mirrors the outer envelope and getData() steps into it.
                ZaldatoBill zaldatoBill = builder.create().fromJson(object.toString(), ZaldatoBill.class);
                if (inquiryResultJsonObject != null) {

                    bindHistoryDetails(history, inquiryResultJsonObject);
                } else {
                    Toast.makeText(getApplicationContext(), "inquiryResultJsonObject is null", Toast.LENGTH_SHORT).show();
                }
                // Rows are appended in a fixed order: each service item, each part, VAT, part
                // total, service total, then the AyabZahab, SahmSherkat and customer sums. Rows
                // are never cleared, so a second call would add a second set below the first.
                if (zaldatoBill != null) {
                    addOjratItems(zaldatoBill.getData().getInnerDataObject().getOjratList());
                    addPartItems(zaldatoBill.getData().getInnerDataObject().getQateList());
                    addVatRow(zaldatoBill.getData().getInnerDataObject().getMaliatArzeshAfzoode());
                    addPartTotalRow(zaldatoBill.getData().getInnerDataObject().getJamMablaghQate());
                    addOjratTotalRow(zaldatoBill.getData().getInnerDataObject().getJamMablaghOjrat());
                    addAyabZahabRow(zaldatoBill.getData().getInnerDataObject().getJamMablaghAyabZahab());
                    addSahmSherkatRow(zaldatoBill.getData().getInnerDataObject().getJamMablaghSherkat());
                    addCustomerSumRow(zaldatoBill.getData().getInnerDataObject().getJamMablaghMoshtari());
                }

            }

            @Override
            public void onComplete(JSONObject object) {

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Asks for the agent's coordinates and moves the marker there. Errors and failures are
     * ignored, so a missing location just leaves the map as it was.
     */
    private void fetchLocation(String id) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiRequest("/zaldato/GetLocation", params, false) {
            @Override
            public void onSuccess(JSONObject object) {
                JSONObject data = object.optJSONObject("Data");
                // A missing "Data" or "agent" object skips the map update.
                final JSONObject agent = data == null ? null : data.optJSONObject("agent");
                if (agent != null) {
                    // optString returns an empty string for a missing key, and parseDouble throws
                    // NumberFormatException on that. For example, "35.7" and "51.4" become
                    // LatLng(35.7, 51.4).
                    final String lat = agent.optString("latitude");
                    final String lon = agent.optString("longitude");
                    LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
                    showLocationOnMap(latLng);
                }
            }

            @Override
            public void onFailure(String message, String code) {

            }

            @Override
            public void onError(String message, String code) {

            }

            @Override
            public void onComplete(JSONObject request) {

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Waits for the map through getMapAsync, places or moves the marker, animates the camera there
     * and scrolls the page down to the map.
     */
    private void showLocationOnMap(LatLng latLng) {
        mapView.getMapAsync(mapboxMap -> {
            this.mapboxMap = mapboxMap;
            SymbolOptions symbolOptions = new SymbolOptions();
            symbolOptions.withLatLng(new LatLng(latLng.getLatitude(), latLng.getLongitude()));
            symbolOptions.withIconImage("zaldato_marker");
            symbolOptions.withIconSize(1.3f);
            symbolOptions.withSymbolSortKey(10f);
            // The marker is draggable, but no drag listener is registered, so dragging it changes
            // nothing that is kept.
            symbolOptions.withDraggable(true);
            // Create the marker once, afterwards only move it
            if (symbol == null)
                symbol = symbolManager.create(symbolOptions);
            else
                symbol.setGeometry(Point.fromLngLat(latLng.getLongitude(), latLng.getLatitude()));
            symbolManager.setIconTranslateAnchor("map");
            symbolManager.update(symbol);
            // Zoom 14 over 1500 ms. The scroll that follows runs right away and does not wait for
            // the animation.
            mapboxMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latLng.getLatitude(), latLng.getLongitude()), 14), 1500);
            // FOCUS_DOWN scrolls to the bottom of the ScrollView, where the location card is shown
            // in the layout.
            scrollView.fullScroll(View.FOCUS_DOWN);
        });

    }

    /**
     * Fills the header from the history, then overwrites fields with parts of eventInfo and
     * reveals the cards whose agent data is present. If eventInfo is null or the text "null", only
     * the three history fields are set.
     */
    private void bindInquiryResult(ZaldatoHistory history, ZaldatoInquiryResult inquiryResult) {
        inquiryContainer.setVisibility(View.VISIBLE);

        TextView tvIrad = findViewById(R.id.tv_zaldato_irad);
        TextView tvVehicleName = findViewById(R.id.tv_vehicle_name);
        TextView tvRequestCode = findViewById(R.id.tv_request_code);
        TextView tvLastUpdateTime = findViewById(R.id.tv_last_update_time);
        TextView tvState = findViewById(R.id.tv_zaldato_state);
        TextView tvEmdadgarName = findViewById(R.id.tv_emdadgar_name);
        TextView tvEmdadgarPlate = findViewById(R.id.tv_emdadgar_plate);
        TextView tvRequestTime = findViewById(R.id.tv_zaldato_request_time);
        TextView tvEmdadgarMobile = findViewById(R.id.tv_emdadgar_mobile);

        tvIrad.setText(history.getProblemName());
        tvVehicleName.setText(history.getVehicleName());
        tvRequestCode.setText(history.getRokhdadId());
        // Event info has the form "state-code-date-time"
        String eventInfo = inquiryResult.getEventInfo();
        if (eventInfo != null && !eventInfo.equals("null")) {
            // split drops trailing empty strings, so "A-" gives ["A"], and "-B" gives ["", "B"],
            // where the empty state falls back to history.getStatus().
            String[] eventInfoArray = eventInfo.split("-");
            if (eventInfoArray.length > 0) {
                if (TextUtils.isEmpty(eventInfoArray[0]))
                    tvState.setText(history.getStatus());
                else
                    tvState.setText(eventInfoArray[0]);
            }

            if (eventInfoArray.length > 1) {
                tvRequestCode.setText(eventInfoArray[1]);
            }
            if (eventInfoArray.length > 2) {
                tvLastUpdateTime.setText(eventInfoArray[2]);
            }
            // With four parts, for example "A-B-C-D", the update card is shown and the last-update
            // text becomes "C D", which replaces the plain "C" set just above.
            if (eventInfoArray.length > 3) {

                updateCard.setVisibility(View.VISIBLE);
                tvLastUpdateTime.setText(eventInfoArray[2] + " " + eventInfoArray[3]);
            }
            // Each agent card becomes visible only for a non-empty value. Cards are never hidden
            // here again, so a card shown by an earlier poll stays visible.
            String emdadgarName = inquiryResult.getEmdadgarName();
            if (!TextUtils.isEmpty(emdadgarName)) {
                agentCard.setVisibility(View.VISIBLE);
                tvEmdadgarName.setText(emdadgarName);
            }
            String emdadgarPelak = inquiryResult.getEmdadgarPelak();
            if (!TextUtils.isEmpty(emdadgarPelak)) {
                vehicleCard.setVisibility(View.VISIBLE);
                tvEmdadgarPlate.setText(emdadgarPelak);
            }
            String emdadgarMobile = inquiryResult.getEmdadgarMobile();
            if (!TextUtils.isEmpty(emdadgarMobile)) {
                tvEmdadgarMobile.setText(emdadgarMobile);
                mobileCard.setVisibility(View.VISIBLE);
                // Tapping the number opens the dialer with dashes removed; for example, "12-34"
                // dials "1234". The number is only filled in and not called.
                tvEmdadgarMobile.setOnClickListener(v -> {
                    String phoneNumber = tvEmdadgarMobile.getText().toString().replaceAll("-", "");
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + phoneNumber));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                });
            }
            try {
                // The request time is reformatted for display when it parses. If parsing fails,
                // the raw string from the history is shown instead.
                Date requestDateTimeInGreg = UiUtils.parseDateTime(history.getRequestDateTime());
                tvRequestTime.setText(UiUtils.formatDisplayDate(requestDateTimeInGreg, true));
            } catch (ParseException e) {
                tvRequestTime.setText(history.getRequestDateTime());
            }

        }
    }

    /**
     * Fills the header for bill mode from the history, then from the nested "data" object inside
     * "Data". The getString calls throw JSONException on the first missing key, so fields set
     * before that key keep their new text and the rest keep their previous values.
     */
    private void bindHistoryDetails(ZaldatoHistory history, JSONObject inquiryResultJsonObject) {
        inquiryContainer.setVisibility(View.VISIBLE);

        TextView tvIrad = findViewById(R.id.tv_zaldato_irad);
        TextView tvVehicleName = findViewById(R.id.tv_vehicle_name);
        TextView tvRequestCode = findViewById(R.id.tv_request_code);
        TextView tvLastUpdateTime = findViewById(R.id.tv_last_update_time);
        TextView tvState = findViewById(R.id.tv_zaldato_state);
        TextView tvEmdadgarName = findViewById(R.id.tv_emdadgar_name);
        TextView tvEmdadgarPlate = findViewById(R.id.tv_emdadgar_plate);
        TextView tvRequestTime = findViewById(R.id.tv_zaldato_request_time);
        TextView tvPartDescription = findViewById(R.id.tv_part_description);
        TextView tvKilometer = findViewById(R.id.tv_request_km);

        tvVehicleName.setText(history.getVehicleName());
        tvRequestCode.setText(history.getRokhdadId());
        tvState.setText(history.getStatus());

        try {
            JSONObject dataJsonObject = inquiryResultJsonObject.optJSONObject("data");
            tvIrad.setText(dataJsonObject.getString("sharhIrad"));
            tvRequestCode.setText(dataJsonObject.getString("dastorKar"));
            tvKilometer.setText(dataJsonObject.getString("kilometer"));
            updateCard.setVisibility(View.VISIBLE);
            tvRequestTime.setText(dataJsonObject.getString("zamanSabt"));
            // This mode reuses the agent-name view for sathKhedmat and clears the plate view.
            tvEmdadgarName.setText(dataJsonObject.getString("sathKhedmat"));
            String zamanEzam = dataJsonObject.getString("zamanEzam");
            String zamanPayan = dataJsonObject.getString("zamanPayan");
            // zamanPayan is preferred when it is non-empty. Otherwise zamanEzam is shown.
            if (!TextUtils.isEmpty(zamanPayan))
                tvLastUpdateTime.setText(zamanPayan);
            else
                tvLastUpdateTime.setText(zamanEzam);
            tvEmdadgarPlate.setText("");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The VAT row and the six other add methods share one pattern. Each inflates item_service,
     * sets the title, its color and the formatted price with a fixed currency suffix, then appends
     * the row and a 5 px gray divider to ll_services.
     */
    private void addVatRow(long vat) {
        LinearLayout parent = updateCard.findViewById(R.id.ll_services);
        LayoutInflater inflater = (LayoutInflater)
                getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_service, parent, false);
        TextView tvItemTitle = view.findViewById(R.id.tv_service_title);
        // Selecting the title lets a marquee-ellipsized title scroll. This works only if the item
        // layout sets marquee ellipsizing.
        tvItemTitle.setSelected(true);
        TextView tvItemPrice = view.findViewById(R.id.tv_service_price);
        tvItemTitle.setText(getString(R.string.vat));
        tvItemTitle.setTextColor(Color.RED);
        tvItemPrice.setText(UiUtils.formatPrice(String.valueOf(vat)));
        tvItemPrice.append(" ريال ");
        View horizontalDivider = new View(this);
        horizontalDivider.setBackgroundColor(Color.GRAY);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5);
        horizontalDivider.setLayoutParams(dividerParams);
        // Inserting at getChildCount() appends at the end, so rows keep the order in which the add
        // methods are called.
        parent.addView(view, parent.getChildCount());
        parent.addView(horizontalDivider);

    }

    /**
     * Adds one green row per service item, in list order. An empty list adds nothing.
     */
    private void addOjratItems(ArrayList<ZaldatoBill.ZaldatoOjrat> ojratList) {
        LinearLayout parent = updateCard.findViewById(R.id.ll_services);
        LayoutInflater inflater = (LayoutInflater)
                getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (ZaldatoBill.ZaldatoOjrat ojrat : ojratList) {
            View view = inflater.inflate(R.layout.item_service, parent, false);
            TextView tvItemTitle = view.findViewById(R.id.tv_service_title);
            tvItemTitle.setSelected(true);
            TextView tvItemPrice = view.findViewById(R.id.tv_service_price);
            tvItemTitle.setText(ojrat.getSharhOjrat());
            tvItemTitle.setTextColor(Color.GREEN);
            // formatPrice normalizes the amount, so "001200" becomes "1200", and shows a
            // non-integer or empty amount as it stands.
            tvItemPrice.setText(UiUtils.formatPrice(ojrat.getMablagh()));
            tvItemPrice.append(" ريال ");
            View horizontalDivider = new View(this);
            horizontalDivider.setBackgroundColor(Color.GRAY);
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5);
            horizontalDivider.setLayoutParams(dividerParams);
            parent.addView(view, parent.getChildCount());
            parent.addView(horizontalDivider);

        }
    }

    /**
     * Adds one yellow row per part. A tap on a part title opens a tooltip with its full text.
     */
    private void addPartItems(ArrayList<ZaldatoBill.EmadadPart> qateList) {
        LinearLayout parent = updateCard.findViewById(R.id.ll_services);
        LayoutInflater inflater = (LayoutInflater)
                getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (ZaldatoBill.EmadadPart part : qateList) {

            View view = inflater.inflate(R.layout.item_service, parent,
                    false);
            TextView tvItemTitle = view.findViewById(R.id.tv_service_title);
            tvItemTitle.setSelected(true);
            TextView tvItemPrice = view.findViewById(R.id.tv_service_price);
            tvItemTitle.setText(part.getNameQate());
            tvItemTitle.setTextColor(Color.YELLOW);
            // As with service items, the amount is normalized or shown as it stands.
            tvItemPrice.setText(UiUtils.formatPrice(part.getMablagh()));
            tvItemPrice.append(" ريال ");
            View horizontalDivider = new View(this);
            horizontalDivider.setBackgroundColor(Color.GRAY);
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5);
            horizontalDivider.setLayoutParams(dividerParams);
            parent.addView(view, parent.getChildCount());
            parent.addView(horizontalDivider);
            tvItemTitle.setOnClickListener(v -> showPartPopup(tvItemTitle));
        }
    }

    /**
     * Totals and sums are passed as longs and converted to strings before formatPrice, the same
     * path that item amounts take as strings.
     */
    private void addAyabZahabRow(long ayabZahabPrice) {
        LinearLayout parent = updateCard.findViewById(R.id.ll_services);
        LayoutInflater inflater = (LayoutInflater)
                getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_service, parent, false);
        TextView tvItemTitle = view.findViewById(R.id.tv_service_title);
        tvItemTitle.setSelected(true);
        TextView tvItemPrice = view.findViewById(R.id.tv_service_price);
        tvItemTitle.setText(getString(R.string.sum_ayab_zagab));
        tvItemTitle.setTextColor(Color.RED);
        tvItemPrice.setText(UiUtils.formatPrice(String.valueOf(ayabZahabPrice)));
        tvItemPrice.append(" ريال ");
        View horizontalDivider = new View(this);
        horizontalDivider.setBackgroundColor(Color.GRAY);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5);
        horizontalDivider.setLayoutParams(dividerParams);
        parent.addView(view, parent.getChildCount());
        parent.addView(horizontalDivider);
    }

    /**
     * Called last in fetchBill, so this row and its divider end the list.
     */
    private void addCustomerSumRow(long customerPrice) {
        LinearLayout parent = updateCard.findViewById(R.id.ll_services);
        LayoutInflater inflater = (LayoutInflater)
                getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_service, parent, false);
        TextView tvItemTitle = view.findViewById(R.id.tv_service_title);
        tvItemTitle.setSelected(true);
        TextView tvItemPrice = view.findViewById(R.id.tv_service_price);
        tvItemTitle.setText(getString(R.string.sum_customer));
        tvItemTitle.setTextColor(Color.RED);
        tvItemPrice.setText(UiUtils.formatPrice(String.valueOf(customerPrice)));
        tvItemPrice.append(" ريال ");
        View horizontalDivider = new View(this);
        horizontalDivider.setBackgroundColor(Color.GRAY);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5);
        horizontalDivider.setLayoutParams(dividerParams);
        parent.addView(view, parent.getChildCount());
        parent.addView(horizontalDivider);
    }

    private void addSahmSherkatRow(long sahmSherkatSum) {
        LinearLayout parent = updateCard.findViewById(R.id.ll_services);
        LayoutInflater inflater = (LayoutInflater)
                getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_service, parent, false);
        TextView tvItemTitle = view.findViewById(R.id.tv_service_title);
        tvItemTitle.setSelected(true);
        TextView tvItemPrice = view.findViewById(R.id.tv_service_price);
        tvItemTitle.setText(getString(R.string.sum_sahm_sherkat));
        tvItemTitle.setTextColor(Color.RED);
        tvItemPrice.setText(UiUtils.formatPrice(String.valueOf(sahmSherkatSum)));
        tvItemPrice.append(" ريال ");
        View horizontalDivider = new View(this);
        horizontalDivider.setBackgroundColor(Color.GRAY);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5);
        horizontalDivider.setLayoutParams(dividerParams);
        parent.addView(view, parent.getChildCount());
        parent.addView(horizontalDivider);
    }

    private void addOjratTotalRow(long ojratSum) {
        LinearLayout parent = updateCard.findViewById(R.id.ll_services);
        LayoutInflater inflater = (LayoutInflater)
                getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_service, parent, false);
        TextView tvItemTitle = view.findViewById(R.id.tv_service_title);
        tvItemTitle.setSelected(true);
        TextView tvItemPrice = view.findViewById(R.id.tv_service_price);
        tvItemTitle.setText(getString(R.string.sum_ojrat_price));
        tvItemTitle.setTextColor(Color.RED);
        tvItemPrice.setText(UiUtils.formatPrice(String.valueOf(ojratSum)));
        tvItemPrice.append(" ريال ");
        View horizontalDivider = new View(this);
        horizontalDivider.setBackgroundColor(Color.GRAY);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5);
        horizontalDivider.setLayoutParams(dividerParams);
        parent.addView(view, parent.getChildCount());
        parent.addView(horizontalDivider);
    }

    private void addPartTotalRow(long PartSum) {
        LinearLayout parent = updateCard.findViewById(R.id.ll_services);
        LayoutInflater inflater = (LayoutInflater)
                getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_service, parent, false);
        TextView tvItemTitle = view.findViewById(R.id.tv_service_title);
        tvItemTitle.setSelected(true);
        TextView tvItemPrice = view.findViewById(R.id.tv_service_price);
        tvItemTitle.setText(getString(R.string.sum_part_price));
        tvItemTitle.setTextColor(Color.RED);
        tvItemPrice.setText(UiUtils.formatPrice(String.valueOf(PartSum)));
        tvItemPrice.append(" ريال ");
        View horizontalDivider = new View(this);
        horizontalDivider.setBackgroundColor(Color.GRAY);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5);
        horizontalDivider.setLayoutParams(dividerParams);
        parent.addView(view, parent.getChildCount());
        parent.addView(horizontalDivider);

    }

    /**
     * Anchors a tooltip to the tapped title and shows the title's current text at its end side,
     * with no transparent overlay.
     */
    public void showPartPopup(TextView tvItemTitle) {
        final Tooltip.Builder builder = new Tooltip.Builder(this);
        builder.anchorView(tvItemTitle);
        builder.text(tvItemTitle.getText());
        builder.gravity(Gravity.END);
        builder.animated(true);
        builder.transparentOverlay(false);
        builder.build().show();
    }

    /**
     * Loads a remote street style and passes this activity as the style callback, so onStyleLoaded
     * runs once that style is ready.
     */
    @Override
    public void onMapReady(@NonNull MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
        UiUtils.log(logTag, "onMapReady: ");
        final Style.Builder styleBuilder = new Style.Builder();
        styleBuilder.fromUri("https://www.parsimap.com/styles/street.json");
        mapboxMap.setStyle(styleBuilder, this);
    }

    @Override
    public void onStyleLoaded(@NonNull Style style) {
        // Compass, logo and attribution are hidden and all gestures are off, so the map only moves
        // when showLocationOnMap animates it.
        mapboxMap.getUiSettings().setCompassEnabled(false);
        mapboxMap.getUiSettings().setLogoEnabled(false);
        mapboxMap.getUiSettings().setAttributionEnabled(false);
        mapboxMap.getUiSettings().setAllGesturesEnabled(false);
        // The name "zaldato_marker" must match the icon name that showLocationOnMap sets on its
        // symbol options, because the marker refers to this image by that name. requireNonNull
        // throws here if the drawable cannot be turned into a bitmap.
        style.addImage("zaldato_marker", Objects.requireNonNull(com.mapbox.mapboxsdk.utils.BitmapUtils.getBitmapFromDrawable(getResources().getDrawable(R.drawable.ic_zaldato_vehicle))));
        GeoJsonOptions geoJsonOptions = new GeoJsonOptions();
        // Tolerance sets how much the symbol source's geometry is simplified before it is drawn.
        geoJsonOptions.withTolerance(0.4f);
        symbolManager = new SymbolManager(mapView, mapboxMap, style, null, geoJsonOptions);
        UiUtils.log(logTag, "onStyleLoaded RequestId: " + history.getRequestId());
        UiUtils.log(logTag, "onStyleLoaded RegisterId: " + history.getRegisterId());

        // A register id that is null or the text "null" starts no request and shows a dialog
        // instead.
        if (history.getRegisterId() !=null && !"null".equals(history.getRegisterId())) {
            if (autoRefresh) {
                fetchTracking(history.getRegisterId(), history.getRequestId(), UiUtils.formatDateTime(new Date()), true);
                // Keep polling the tracking state every 10 seconds
                pollRunnable = () -> {
                    fetchTracking(history.getRegisterId(), history.getRequestId(), UiUtils.formatDateTime(new Date()), false);
                    handler.postDelayed(pollRunnable, 10000);

                };
                // The first poll runs 3000 ms after the immediate fetch. Each run then schedules
                // the next one, so requests stay 10000 ms apart after that.
                handler.postDelayed(pollRunnable, 3000);

            } else {
                // Bill mode loads once and never sets pollRunnable, so onResume and onPause have
                // no loop to manage.
                fetchBill(history.getZaldatoId());
            }
        }else {
            UiUtils.showDialog(this,new MessageDialog(this,"REGISTER ID IS NULL", null, 3, null));
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zaldato_inquiry);
        // The intent must carry the history under "zaldatoHistory", as both factory methods do.
        // Later callbacks dereference it without a null check.
        history = (ZaldatoHistory) getIntent().getSerializableExtra("zaldatoHistory");
        autoRefresh = getIntent().getBooleanExtra("autoRefresh", false);
        inquiryContainer = findViewById(R.id.ll_zaldato_inquiry_container);
        updateCard = findViewById(R.id.cv_update);
        mobileCard = findViewById(R.id.cv_emdadgar_mobile);
        agentCard = findViewById(R.id.cv_emdadgar_agent);
        vehicleCard = findViewById(R.id.cv_emdadgar_vehicle);
        scrollView = findViewById(R.id.sv_zaldato_info_scroller);
        // progressContainer comes from MasActivity. It must be assigned before fetchTracking can
        // show or hide it.
        progressContainer = findViewById(R.id.loading_container);
        locationCard = findViewById(R.id.cv_emdadgar_location);
        mapView = findViewById(R.id.mv_emdadgar_location);
        // MapView must receive the saved state in onCreate and the later lifecycle events, which
        // the overrides below forward to it.
        mapView.onCreate(savedInstanceState);
        // The map loads asynchronously and calls onMapReady, which starts the chain that ends in
        // the first request.
        mapView.getMapAsync(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending poll callbacks were already removed in onPause, which runs before destruction.
        mapView.onDestroy();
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
        // This stops the poll loop. onResume posts it again once the activity returns.
        handler.removeCallbacks(pollRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the ids on each resume.
        UiUtils.log(logTag, "Request Id:" + history.getRokhdadId());
        UiUtils.log(logTag, "RegisterId Id:" + history.getRegisterId());
        mapView.onResume();
        // Removing the callback before posting keeps a single loop alive when a delayed post is
        // still queued. Posting runs a poll right away after returning to the screen.
        if (pollRunnable != null) {
            handler.removeCallbacks(pollRunnable);
            handler.post(pollRunnable);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved map state returns through the savedInstanceState that onCreate hands to mapView.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart and onStop are forwarded too, so the map starts and stops with the activity.
        mapView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    void afterResume() {

    }
}
