/*
 * Form screen that adds a new saved place, or edits or deletes an existing one, depending on
 * whether a Place arrives in the "place" extra. The name comes from a text field. The coordinates
 * come back from a map picker screen through onActivityResult, which stores them in the
 * latitude/longitude fields and draws a marker on a small map with gestures turned off. The map
 * starts in two steps: onMapReady keeps the MapboxMap and starts a style load, and onStyleLoaded
 * registers the marker image before any marker is drawn. Saves and deletes post JSON bodies
 * through ApiRequest; progressContainer stays visible until onComplete hides it, and success
 * closes the screen.
 */
package ir.landatix.isaco.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mapbox.android.core.permissions.PermissionsListener;
import com.mapbox.android.core.permissions.PermissionsManager;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import shared.app.core.dialogs.MessageDialog;
import shared.app.core.network.ApiRequest;
import shared.app.core.utils.UiUtils;

import ir.landatix.isaco.R;
import ir.landatix.isaco.models.Statics;
import ir.landatix.isaco.models.profile.Place;

import java.util.List;
import java.util.Objects;

import me.toptas.fancyshowcase.FancyShowCaseQueue;
import me.toptas.fancyshowcase.FancyShowCaseView;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPlaceActivity extends MasActivity implements OnMapReadyCallback, Style.OnStyleLoaded, PermissionsListener {

    private TextView addressText;
    private MapView mapView;
    private MapboxMap mapboxMap;
    private EditText nameField;
    private Button addButton;
    private ImageView locationIcon;
    private ImageView removeButton;
    private FrameLayout mapFrame;
    /**
     * Assigned only when a permission request is made; onRequestPermissionsResult forwards the
     * system answer to it, and it then calls back onPermissionResult on this activity.
     */
    private PermissionsManager permissionsManager;
    /**
     * Both stay 0 until edit mode copies the stored place or a picker result arrives. The submit
     * checks read a pair of 0 and 0 as "no location chosen yet", and onResume looks at latitude
     * alone to size the map frame.
     */
    private double latitude, longitude;
    /**
     * Null for a new place. When non-null it selects edit mode in onCreate, onStyleLoaded, the add
     * button, the location icon and afterResume.
     */
    private Place place;

    /**
     * Needs a loaded style because activation is built from it. If permission is still missing it
     * asks for it instead, and a granted answer comes back through onPermissionResult, which calls
     * this again with the map's current style.
     */
    @SuppressLint("MissingPermission")
    private void enableLocationComponent(Style loadedMapStyle) {
// Check if permissions are enabled and if not request
        if (PermissionsManager.areLocationPermissionsGranted(this)) {
            LocationComponent locationComponent = mapboxMap.getLocationComponent();
            locationComponent.activateLocationComponent(LocationComponentActivationOptions.builder(this, loadedMapStyle).build());
            locationComponent.setLocationComponentEnabled(true);
            locationComponent.setCameraMode(36);
            locationComponent.setRenderMode(4);
        } else {
            permissionsManager = new PermissionsManager(this);
            permissionsManager.requestLocationPermissions(this);
        }
    }

    /**
     * Pass null to open an empty form, or an existing Place to open in edit mode. The cast means a
     * non-null Place must be Serializable; onCreate reads it back under the same "place" key.
     */
    public static Intent createIntent(Context context, Place place) {
        Intent intent = new Intent(context, AddPlaceActivity.class);
        intent.putExtra("place", (java.io.Serializable) place);
        return intent;
    }

    private boolean isLocationDisabled() {
        return !UiUtils.isLocationEnabled(this);
    }

    /**
     * Posts the mobile number and the place id, converted to text, to the delete endpoint. Success
     * closes the screen at once with no further dialog, while failure or error shows the server's
     * status text. The spinner overlay is shown right after the request is queued and is hidden by
     * onComplete in every case.
     */
    private void deletePlace(int addrId) {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("MobileNumber", Statics.getMobileNumber());
            jsonBody.put("AdrId", String.valueOf(addrId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiRequest("/Adr/DeleteUserAdr", jsonBody, true) {
            @Override
            public void onFailure(String statusText, String descContent) {
                UiUtils.showDialog(AddPlaceActivity.this, new MessageDialog(AddPlaceActivity.this, statusText, null, 3, null));
            }

            @Override
            public void onError(String statusText, String descContent) {
                UiUtils.showDialog(AddPlaceActivity.this, new MessageDialog(AddPlaceActivity.this, statusText, null, 3, null));
            }

            @Override
            public void onSuccess(JSONObject object) {
                finish();
            }

            @Override
            public void onComplete(JSONObject object) {
                progressContainer.setVisibility(View.GONE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // bringToFront raises the overlay above the map and form views, and invalidate redraws it
        // in the new order before it becomes visible.
        progressContainer.bringToFront();
        progressContainer.invalidate();
        progressContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Serves as the retry action of the denial dialog in onPermissionResult. A fresh
     * PermissionsManager is stored so that onRequestPermissionsResult forwards the answer to this
     * request's manager.
     */
    private void requestLocationPermission() {
        permissionsManager = new PermissionsManager(this);
        permissionsManager.requestLocationPermissions(this);
    }

    /**
     * The dialog's action opens the system location settings screen. The GPS state is checked
     * again only on the next tap of the location icon.
     */
    private void showGpsDialog() {
        UiUtils.showDialog(this, new MessageDialog(this, "جهت مشخص کردن مکان خود، لطفاً ابتدا GPS خود را فعال و مجددا تلاش نمایید.", view -> startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)), 1, null));
    }

    /**
     * The same "my-id" string names the source, the layer and the image registered in onStyleLoaded(), so the
     * three must stay equal.
     */
    private void showMarkerAt(LatLng latLng, Style style) {
        String id = "my-id";
        // The layer comes off before its source, because a source can't be removed while a layer
        // still uses it. On the first call there is nothing to remove. Each later pick replaces
        // the single marker instead of adding another.
        style.removeLayer(id);
        style.removeSource(id);
        style.addSource(new GeoJsonSource(id,
                Feature.fromGeometry(Point.fromLngLat(latLng.getLongitude(),
                        latLng.getLatitude()))));
        SymbolLayer marker = new SymbolLayer(id, id);
        marker.withProperties(PropertyFactory.iconImage(id));
        style.addLayer(marker);
        MapboxMap map = mapboxMap;
        CameraPosition.Builder builder = new CameraPosition.Builder();
        // Fixed zoom of 14, centred on the marker; with gestures off, the user can't move the view
        // away from it.
        builder.zoom(14.0);
        builder.target(new LatLng(latLng.getLatitude(), latLng.getLongitude()));
        map.setCameraPosition(builder.build());
    }

    /**
     * No rationale is shown before the system permission prompt.
     */
    @Override
    public void onExplanationNeeded(List<String> permissionsToExplain) {

    }

    @Override
    public void onPermissionResult(boolean granted) {
        // Granted: the location display is enabled only when a style is already loaded. Denied: a
        // dialog explains, and its button asks again through requestLocationPermission, so the
        // prompt can repeat until the user grants it or dismisses the dialog.
        if (granted) {
            if (mapboxMap.getStyle() != null) {
                enableLocationComponent(mapboxMap.getStyle());
            }
        } else {
            UiUtils.showDialog(this, new MessageDialog(this, getString(R.string.need_location_permission), v -> requestLocationPermission(), 1, null));
        }
    }

    @Override
    public void onMapReady(MapboxMap mapboxMap) {
        // The field is set before the style load starts, because onStyleLoaded() reads mapboxMap when the
        // style is ready.
        this.mapboxMap = mapboxMap;
        Style.Builder builder = new Style.Builder();
        builder.fromUri("https://www.parsimap.com/styles/street.json");
        // Passing this as the callback sends the finished load to onStyleLoaded.
        mapboxMap.setStyle(builder, this);
    }

    @Override
    public void onStyleLoaded(Style style) {
        // The map is only a preview: all gestures are off and compass, logo and attribution are
        // hidden, so the point changes only through the picker.
        mapboxMap.getUiSettings().setCompassEnabled(false);
        mapboxMap.getUiSettings().setLogoEnabled(false);
        mapboxMap.getUiSettings().setAttributionEnabled(false);
        mapboxMap.getUiSettings().setAllGesturesEnabled(false);
        // Both modes register the marker image; only edit mode shows the stored coordinates at
        // once. A new place gets its marker after a pick in onActivityResult.
        // requireNonNull throws here, rather than later, if the drawable conversion returns null.
        style.addImage("my-id", Objects.requireNonNull(com.mapbox.mapboxsdk.utils.BitmapUtils.getBitmapFromDrawable(getResources().getDrawable(R.drawable.mapbox_marker_icon_default))));
        if (place != null) {
            LatLng latLng = place.toLatLng();
            showMarkerAt(latLng, style);
        }
    }

    /**
     * Only request code 108 with RESULT_OK is handled; any other code, or a cancelled result,
     * leaves the fields and the map as they were.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to
        if (requestCode == 108) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                try {
                    // Get location latitude and longitude
                    latitude = data.getDoubleExtra("targetLatitude", 0);
                    longitude = data.getDoubleExtra("targetLongitude", 0);
                    // Add address to relative field
                    String address = data.getStringExtra("targetAddress");
                    UiUtils.log("PLACE_PICKER_REQUEST", "LATITUDE: " + latitude + "LONGITUDE: " + longitude + " ADDRESS " + address);
                    addressText.setVisibility(View.VISIBLE);
                    addressText.setText(address);
                    // Show an indicator at selected location in map
                    if (mapboxMap != null) {
                        mapboxMap.getStyle(style -> showMarkerAt(new LatLng(latitude, longitude), style));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UiUtils.showDialog(this, new MessageDialog(this, "در انتخاب مکان خطایی رخ داده است. لطفاً مجددا تلاش نمایید.", null, 3, null));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * mapView.onCreate must run before getMapAsync, which hands the map to onMapReady later. Every
     * view is bound before the listeners below use it.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_place);
        locationIcon = (ImageView) findViewById(R.id.iv_add_place_location);
        progressBar = findViewById(R.id.loading_progressbar);
        nameField = (EditText) findViewById(R.id.et_place_name_field);
        progressContainer = findViewById(R.id.loading_container);
        addressText = (TextView) findViewById(R.id.tv_address);
        addButton = (Button) findViewById(R.id.btn_add_place);
        removeButton = (ImageView) findViewById(R.id.fab_remove_place);
        mapView = (MapView) findViewById(R.id.mv_place);
        mapFrame = (FrameLayout) findViewById(R.id.map_frame);
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        place = (Place) getIntent().getSerializableExtra("place");

        // Edit mode fills in the name and coordinates, so validation passes and onResume gives the
        // map full height without a new pick. Delete is offered behind a confirmation dialog.
        if (place != null) {
            nameField.setText(place.getDesc());
            latitude = place.getLat();
            longitude = place.getLng();
            removeButton.setVisibility(View.VISIBLE);
            // The delete runs only from the confirmation dialog's button, using the id of the
            // place passed in.
            removeButton.setOnClickListener(v -> {
                UiUtils.showDialog(AddPlaceActivity.this, new MessageDialog(AddPlaceActivity.this, "آیا از حذف این مکان اطمینان دارید؟", view -> deletePlace(place.getPlaceId()), 1, null));
            });
        } else {
            removeButton.setVisibility(View.GONE);
        }
        // One button serves both modes, and the choice between update and create is made at click
        // time from place.
        addButton.setOnClickListener(v -> {
            if (place != null) {
                updatePlace();
            } else {
                submitNewPlace();
            }
        });
        // Only a new place needs GPS; edit mode already has stored coordinates.
        if (isLocationDisabled() && place == null) {
            showGpsDialog();
        }
        // In edit mode the picker opens at the stored point, with no GPS check. A new place gets
        // its default picker, and only once location services are on.
        locationIcon.setOnClickListener(v -> {
            if (isLocationDisabled() && place == null) {
                showGpsDialog();
            } else {
                if (place != null) {
                    MapActivity.startSelectorModeAt(this, place.getLat(), place.getLng());
                } else {
                    MapActivity.startSelectorMode(this);
                }
            }
        });
        // Done triggers the same validation and submit path as the add button. Returning false
        // leaves the action unconsumed, so the editor's default Done handling still runs.
        nameField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                addButton.performClick();
            }
            return false;
        });
    }

    /**
     * This and the other lifecycle overrides forward to mapView, which a Mapbox MapView needs in
     * order to start, pause, stop, save and release its map in step with the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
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
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The system answer reaches onPermissionResult only through this forwarding call.
        permissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The map frame is 1 pixel tall while latitude is 0 and 600 pixels once a point is set. For
     * example, a new place shows the thin strip; after a pick sets latitude to 35.7, the return
     * passes through onActivityResult first and then here, so the frame grows to 600.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mapFrame.getLayoutParams();
        params.height = latitude == 0 ? 1 : 600;
        mapFrame.setLayoutParams(params);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @SuppressLint("StaticFieldLeak")
    protected void updatePlace() {
        nameField.setError(null);
        String name = nameField.getText().toString();
        View focusView = null;
        boolean cancel = false;
        if (TextUtils.isEmpty(name)) {
            nameField.setError(getString(R.string.empty_field_error_fa));
            focusView = nameField;
            cancel = true;
        } else if (latitude == 0 && longitude == 0) {
            UiUtils.showDialog(this, new MessageDialog(this, "موقعیت جغرافیایی مکان خود را مشخص نمایید.", v -> locationIcon.performClick(), 1, null));
            focusView = locationIcon;
            cancel = true;
        }
        // cancel is set only in branches that also set focusView, so requestFocus always has a
        // view here.
        if (cancel) {
            focusView.requestFocus();
        } else {
            JSONObject jsonBody = new JSONObject();
            try {
                // In this class updatePlace is called only when place is non-null, so the id is
                // always there. The body carries the current name and coordinates, which may come
                // from a fresh pick.
                jsonBody.put("AdrId", place.getPlaceId());
                jsonBody.put("AdrLat", latitude);
                jsonBody.put("AdrLng", longitude);
                jsonBody.put("AdrDesc", name);
                jsonBody.put("MobileNumber", Statics.getMobileNumber());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new ApiRequest("/Adr/UpdateUserAdr", jsonBody, true) {
                @Override
                public void onFailure(String statusText, String descContent) {
                    UiUtils.showDialog(AddPlaceActivity.this, new MessageDialog(AddPlaceActivity.this, statusText, null, 3, null));
                }

                @Override
                public void onError(String statusText, String descContent) {
                    UiUtils.showDialog(AddPlaceActivity.this, new MessageDialog(AddPlaceActivity.this, statusText, null, 3, null));
                }

                @Override
                public void onSuccess(JSONObject object) {
                    // On success the screen closes only when the user presses the confirmation
                    // dialog's button.
                    UiUtils.showDialog(AddPlaceActivity.this, new MessageDialog(AddPlaceActivity.this, "مکان انتخاب شده با موفقیت ویرایش شد.", view -> finish(), 2, null));
                }

                @Override
                public void onComplete(JSONObject object) {
                    progressContainer.setVisibility(View.GONE);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            UiUtils.hideKeyboard(nameField);
            progressContainer.bringToFront();
            progressContainer.invalidate();
            progressContainer.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("StaticFieldLeak")
    protected void submitNewPlace() {
        nameField.setError(null);
        String name = nameField.getText().toString();
        View focusView = null;
        boolean cancel = false;
// Check for a valid address.
        if (TextUtils.isEmpty(name)) {
            nameField.setError(getString(R.string.empty_field_error_fa));
            focusView = nameField;
            cancel = true;
        } else if (latitude == 0 && longitude == 0) {
            UiUtils.showDialog(this, new MessageDialog(this, "موقعیت جغرافیایی مکان خود را مشخص نمایید.", v -> locationIcon.performClick(), 1, null));
            focusView = locationIcon;
            cancel = true;
        }
        if (cancel) {
// There was an error.
// Focus the first form field with an error.
            focusView.requestFocus();
        } else {
            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("AdrLat", latitude);
                jsonBody.put("AdrLng", longitude);
                jsonBody.put("AdrDesc", name);
                jsonBody.put("MobileNumber", Statics.getMobileNumber());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new ApiRequest("/Adr/AddUserNewAdr", jsonBody, true) {
                @Override
                public void onFailure(String statusText, String descContent) {
                    UiUtils.showDialog(AddPlaceActivity.this, new MessageDialog(AddPlaceActivity.this, statusText, null, 3, null));
                }

                @Override
                public void onError(String statusText, String descContent) {
                    UiUtils.showDialog(AddPlaceActivity.this, new MessageDialog(AddPlaceActivity.this, statusText, null, 3, null));
                }

                @Override
                public void onSuccess(JSONObject object) {
                    UiUtils.showDialog(AddPlaceActivity.this, new MessageDialog(AddPlaceActivity.this, "مکان جدید با موفقیت ثبت شد.", view -> finish(), 2, null));
                }

                @Override
                public void onComplete(JSONObject object) {
                    progressContainer.setVisibility(View.GONE);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            UiUtils.hideKeyboard(nameField);
            progressContainer.bringToFront();
            progressContainer.invalidate();
            progressContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override // Shows step-based tutorial dialogs
    void afterResume() {
        // New place: a queue shows three highlights in turn, for the name field, the location icon
        // and the add button. Edit mode highlights only the delete button. Each showOnce key is
        // different, so the library tracks each highlight on its own and skips any that has
        // already been seen.
        if (place == null) {
            FancyShowCaseView.Builder nameFieldBuilder = new FancyShowCaseView.Builder(this);
            nameFieldBuilder.backgroundColor(Color.parseColor("#CC000000"));
            nameFieldBuilder.focusBorderColor(Color.YELLOW);
            nameFieldBuilder.focusOn(nameField);
            nameFieldBuilder.title("ابتدا عنوان مکان را وارد نمایید.");
            nameFieldBuilder.titleGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            nameFieldBuilder.focusCircleRadiusFactor(0.8);
            FancyShowCaseView addressFieldShowcase = nameFieldBuilder.showOnce("7").build();

            FancyShowCaseView.Builder locationIconBuilder = new FancyShowCaseView.Builder(this);
            locationIconBuilder.backgroundColor(Color.parseColor("#CC000000"));
            locationIconBuilder.focusBorderColor(Color.YELLOW);
            locationIconBuilder.focusOn(locationIcon);
            locationIconBuilder.title("با لمس این دکمه موقعیت جغرافیایی مکان مورد نظرتان را روی نقشه انتخاب نمایید.");
            locationIconBuilder.titleGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            FancyShowCaseView locationIconShowcase = locationIconBuilder.showOnce("8").build();

            FancyShowCaseView.Builder addButtonBuilder = new FancyShowCaseView.Builder(this);
            addButtonBuilder.backgroundColor(Color.parseColor("#CC000000"));
            addButtonBuilder.focusBorderColor(Color.YELLOW);
            addButtonBuilder.focusOn(addButton);
            addButtonBuilder.title("پس از ورود اطلاعات، با لمس این دکمه این مکان (آدرس) را ثبت نمایید.");
            FancyShowCaseView addShowcase = addButtonBuilder.showOnce("9").build();

            FancyShowCaseQueue sequence = new FancyShowCaseQueue();
            sequence.add(addressFieldShowcase);
            sequence.add(locationIconShowcase);
            sequence.add(addShowcase);
            sequence.show();
        } else {
            FancyShowCaseView.Builder removeButtonBuilder = new FancyShowCaseView.Builder(this);
            removeButtonBuilder.backgroundColor(Color.parseColor("#CC000000"));
            removeButtonBuilder.focusBorderColor(Color.YELLOW);
            removeButtonBuilder.focusOn(removeButton);
            removeButtonBuilder.title("با لمس این دکمه می\u200cتوانید این مکان (آدرس) را از لیست مکان\u200cهای خود حذف نمایید.");
            removeButtonBuilder.showOnce("10").build().show();
        }
    }
}
