/*
 * Runs a step-by-step roadside help request form, where a single turn button moves the user
 * through entering a name, picking a vehicle, choosing a problem type and a place, and then
 * sending. On each tap the click handler checks which state is still missing, in order: names,
 * then vehicle, then place, then a loaded irad list. A vehicle arrives as an activity result with
 * code 0. It may first go through fetchEngineNumber and then registerVehicle, which stores
 * registerId and vehicle and calls loadIradList to fill the spinner. Coordinates arriving under
 * code 108 go through fetchAreaInfo, which sets place and relabels the button, and the next tap
 * calls sendRequest to save a history entry and open the inquiry screen. Each network call raises
 * progressContainer after starting and hides it in onComplete, and onResume checks the status of
 * the last saved history entry through trackRequest.
 */
package ir.landatix.isaco.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import shared.app.core.network.ApiRequest;
import shared.app.core.dialogs.MessageDialog;
import shared.app.core.utils.ImageLoadTask;
import shared.app.core.utils.UiUtils;

import ir.landatix.isaco.R;
import ir.landatix.isaco.app.MyApplication;
import ir.landatix.isaco.models.DataManager;
import ir.landatix.isaco.models.ZaldatoIrad;
import ir.landatix.isaco.models.Statics;
import ir.landatix.isaco.models.profile.Place;
import ir.landatix.isaco.models.profile.Profile;
import ir.landatix.isaco.models.vehicle.ZaldatoHistory;
import ir.landatix.isaco.models.vehicle.ZaldatoInquiryResult;
import ir.landatix.isaco.models.vehicle.Vehicle;
import ir.landatix.isaco.services.ReminderService;

import java.lang.ref.WeakReference;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import me.toptas.fancyshowcase.FancyShowCaseQueue;
import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for requesting zaldato. It walks through the user's name, vehicle choice and registration,
 * irad choice, place selection and finally sending the request.
 */
public class ZaldatoActivity extends MasActivity {
    /**
     * Name fields are read again when the vehicle result arrives and when a request succeeds, so
     * the names sent to registration and to the reminder are whatever the fields hold at those
     * moments, not at the first tap.
     */
    private EditText firstNameField;
    private EditText lastNameField;
    private EditText descField;
    private EditText kilometerField;
    private TextView vehicleNameView;
    private TextView chassisNumberView;
    private TextView placeView;
    private ImageView vehicleLogoView;
    private Spinner iradSpinner;
    /**
     * Stays hidden unless trackRequest finds the last saved request in status 1 or 2, and nothing
     * in this class hides it again once shown.
     */
    private Button lastRequestButton;
    /**
     * One button serves every step: registerVehicle relabels and hides it, showIradSpinner shows
     * it again, and fetchAreaInfo relabels it for the final send; its click handler decides the
     * step from the fields below, not from its label.
     */
    private Button turnButton;
    /**
     * Hidden cards are revealed as the flow advances: vehicleCard by showVehicle, domainCard by
     * showIradSpinner, placeCard and descCard by showPlace.
     */
    private CardView vehicleCard;
    private CardView domainCard;
    private CardView placeCard;
    private CardView profileCard;
    private CardView descCard;
    /**
     * Null when no profile is stored; every use guards for that (fillProfile is skipped, gender
     * becomes an empty string, isDeaf is sent as false).
     */
    private Profile profile;
    /**
     * Assigned only after registration succeeds or a stored register id is found, so while it is
     * null the turn button keeps reopening the vehicle picker even if a vehicle card is already
     * shown.
     */
    private Vehicle vehicle;
    /**
     * Null until fetchAreaInfo builds a Place from either the server or the geocoder; once set,
     * the next tap with a non-empty irad list sends the request.
     */
    private Place place;
    /**
     * iradList and iradNames are filled together in the same order, so a spinner position over
     * iradNames indexes the matching ZaldatoIrad in iradList.
     */
    private ArrayList<ZaldatoIrad> iradList = new ArrayList<>();
    private ArrayList<String> iradNames = new ArrayList<>();
    /**
     * Taken from the spinner position only at send time, so it reflects the choice at the moment
     * of the final tap.
     */
    private ZaldatoIrad selectedIrad;
    /**
     * Comes either from the RegisterMobile response, assigned before its status is checked, or
     * from the id already stored on the vehicle.
     */
    private String registerId;

    /**
     * Explicit intent with no extras; onCreate reads nothing from it and loads the profile itself.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, ZaldatoActivity.class);
        return intent;
    }

    /**
     * register vehicle to get RegisterId
     */
    private void registerVehicle(Vehicle vehicle, String pelak, String firstName, String lastName, String gender, String timestamp) {
        // Only the first failing check is reported; target receives focus so the user lands on the
        // field to fix, and in the missing-plate case focus goes to the first name field while a
        // dialog explains the problem.
        boolean hasError = false;
        View target = null;

        if (TextUtils.isEmpty(firstName)) {
            hasError = true;
            firstNameField.setError(getString(R.string.empty_field_error_fa));
            target = firstNameField;
        } else if (TextUtils.isEmpty(lastName)) {
            hasError = true;
            lastNameField.setError(getString(R.string.empty_field_error_fa));
            target = lastNameField;
        } else if (vehicle.getTwoNumPelak() == null || TextUtils.isEmpty(vehicle.getTwoNumPelak())) {
            hasError = true;
            target = firstNameField;
            String msg = "برای خودروی انتخابی شما پلاکی ثبت نشده است، لطفاً در پروفایل خود و در قسمت خودروهای من، خودرو مورد نظر را انتخاب و پلاک آن را به درستی وارد نموده و سپس مجددا تلاش نمایید.";
            UiUtils.showDialog(this, new MessageDialog(this, msg, null, 0, null));
        }

        if (hasError) {
            target.requestFocus();
        } else {
            UiUtils.log("getZaldatoRegisterId", vehicle.getZaldatoRegisterId());
            // A stored id equal to the text "null" is treated the same as no id, so such a vehicle
            // is registered again instead of reusing that value.
            if (vehicle.getZaldatoRegisterId() == null || vehicle.getZaldatoRegisterId().equals("null")) {
                JSONObject jsonRequest = new JSONObject();
                try {
                    // Local VIN is preferred for the chassis field and the plain VIN is used when
                    // the local one is null or empty, while the vin key always carries the plain
                    // VIN.
                    String DIN = vehicle.getLocalVin() == null || TextUtils.isEmpty(vehicle.getLocalVin()) ? vehicle.getVin() : vehicle.getLocalVin();
                    jsonRequest.put("shomareshasi", DIN); // DIN
                    jsonRequest.put("vin", vehicle.getVin()); // vin
                    jsonRequest.put("shomaremotor", vehicle.getEngineNumber()); // engine number
                    jsonRequest.put("pelak", pelak);
                    jsonRequest.put("firstname", firstName);
                    jsonRequest.put("lastname", lastName);
                    jsonRequest.put("jensiat", gender);
                    jsonRequest.put("mobile", Statics.getMobileNumber());
                    jsonRequest.put("DeviceID", String.valueOf(Math.abs(MyApplication.getDeviceIdentity().getUuid().hashCode())));
                    jsonRequest.put("DeviceSimID", String.valueOf(Math.abs(MyApplication.getNumericDeviceId())));
                    jsonRequest.put("DeviceModel", MyApplication.getDeviceIdentity().getModel());
                    jsonRequest.put("reqName", "mobile_registerMobile"); // fixed param
                    jsonRequest.put("VersionApp", UiUtils.getVersionName(getApplicationContext()));
                    jsonRequest.put("MinVersionApp", "1.0");
                    // One timestamp, produced by the caller from the same Date, fills all three
                    // date fields so they always match.
                    jsonRequest.put("RegisterDateTime", timestamp);
                    jsonRequest.put("MobileDateTime", timestamp);
                    jsonRequest.put("mobileServerDateTime", timestamp);
                    jsonRequest.put("Clm", Statics.getApplicationId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Both error callbacks only show the user message; the form state is left
                // unchanged, so the user can tap again to retry.
                new ApiRequest("/Emd/RegisterMobile", jsonRequest, true) {

                    @Override
                    public void onError(String userMsg, String devMsg) {
                        UiUtils.showDialog(ZaldatoActivity.this, new MessageDialog(ZaldatoActivity.this, userMsg, null, 3, null));
                    }

                    @Override
                    public void onFailure(String userMsg, String devMsg) {
                        UiUtils.showDialog(ZaldatoActivity.this, new MessageDialog(ZaldatoActivity.this, userMsg, null, 3, null));
                    }

                    @Override
                    public void onSuccess(JSONObject jsonResponse) {
                        // A response without a Data object shows an unavailable message whose
                        // dismissal closes the whole screen.
                        JSONObject jsonData = jsonResponse.optJSONObject("Data");
                        if (jsonData != null) {
                            // A missing status defaults to "-1", which falls into the refusal
                            // branch below, and any status other than 0 closes the screen after
                            // the dialog.
                            String result = jsonData.optString("status", "-1");
                            registerId = jsonData.optString("registerId", "-1");
                            if (Integer.parseInt(result) == 0) {
                                // Setting the field only on success is what moves the turn button
                                // past the vehicle step on the next tap.
                                ZaldatoActivity.this.vehicle = vehicle;
                                loadIradList();
                                turnButton.setText("انتخاب مکان");
                                // Hidden until loadIradList succeeds and showIradSpinner makes it
                                // visible, so the user cannot reach the place step before a
                                // problem type list exists; the label set just above is for that
                                // place step.
                                turnButton.setVisibility(View.GONE);

                                // Persisting the id lets later visits take the else branch below
                                // and skip the RegisterMobile call.
                                vehicle.setZaldatoRegisterId(registerId); // register ID
                                vehicle.save();
                            } else {
                                String msg = "با عرض پوزش، درحال حاضر امکان ثبت امداد برای خودروی انتخابی شما وجود ندارد.";
                                UiUtils.showDialog(ZaldatoActivity.this, new MessageDialog(ZaldatoActivity.this, msg, v -> finish(), 3, null));
                            }
                        } else {
                            String msg = "با عرض پوزش، سرویس امداد در دسترس نیست، لطفاً لحظاتی بعد مجددا تلاش نمائید.";
                            UiUtils.showDialog(ZaldatoActivity.this, new MessageDialog(ZaldatoActivity.this, msg, v -> finish(), 3, null));
                        }
                    }

                    @Override
                    public void onComplete(JSONObject jsonResponse) {
                        progressContainer.setVisibility(View.GONE);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                // The progress overlay is raised above the form while the call runs. onComplete
                // hides it again.
                progressContainer.bringToFront();
                progressContainer.invalidate();
                progressContainer.setVisibility(View.VISIBLE);
            } else {
                // Cached id path: no registration call is made, but the same irad loading and
                // button changes happen as after a successful registration.
                loadIradList();
                turnButton.setText("انتخاب مکان");
                turnButton.setVisibility(View.GONE);

                registerId = vehicle.getZaldatoRegisterId();  // from db
                this.vehicle = vehicle;
            }
        }
    }

    /**
     * request to get zaldato with all required data
     */
    private void sendRequest(String registerId, String iradCode, String iradDesc, String lat, String lng, String area, String desc, String timestamp) {
        // Clears any earlier error first so a now-filled field does not keep showing it.
        kilometerField.setError(null);
        // Kilometer is required, and the method returns before any request is built or sent when
        // it is empty.
        if (TextUtils.isEmpty(kilometerField.getText())) {
            kilometerField.setError(getString(R.string.please_fill_kilometer));
            kilometerField.requestFocus();
            return;
        }
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("RegisterID", registerId); // register ID from register new vehicle request
            jsonRequest.put("Irad", iradCode); // code of selected irad
            jsonRequest.put("Sayer", desc); // description entered by the user
            jsonRequest.put("Kilometer", kilometerField.getText().toString()); // filled kilometer
            jsonRequest.put("reqName", "Sample Application"); // fixed param
            jsonRequest.put("LocationDetectionType", "0");
            // Y carries the longitude and X the latitude.
            jsonRequest.put("Y", lng);
            jsonRequest.put("X", lat);
            jsonRequest.put("Address", area);
            jsonRequest.put("ExtAddress", "Sample Application");
            jsonRequest.put("VersionApp", "1.3.4 GP");
            jsonRequest.put("MobileDateTime", timestamp);
            jsonRequest.put("mobileServerDateTime", timestamp);
            jsonRequest.put("isDeaf", profile != null && profile.isDeaf()); // no stored profile yet: not deaf
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new ApiRequest("/Emd/RequestZaldato", jsonRequest, true) {
            @Override
            public void onError(String userMsg, String devMsg) {
                UiUtils.showDialog(ZaldatoActivity.this, new MessageDialog(ZaldatoActivity.this, userMsg, null, 3, null));
            }

            @Override
            public void onFailure(String userMsg, String devMsg) {
                UiUtils.showDialog(ZaldatoActivity.this, new MessageDialog(ZaldatoActivity.this, userMsg, null, 3, null));
            }

            @Override
            public void onSuccess(JSONObject jsonResponse) {
                try {
                    JSONObject jsonData = jsonResponse.optJSONObject("Data");
                    // A missing Data object leads into the catch block below, which only prints
                    // the trace, so the user sees no dialog, while an empty requestId shows the
                    // refusal message and keeps the form open.
                    String requestId = jsonData.optString("requestId", "");
                    if (requestId.length() > 0) {
                        // Saved before the dialog, so the entry is already stored when this screen
                        // or the inquiry screen reads histories.
                        ZaldatoHistory zaldatoHistory = new ZaldatoHistory(
                                registerId,
                                requestId,
                                vehicle.getVehicleName(),
                                vehicle.getChasisNumber(),
                                timestamp,
                                "0",
                                iradDesc,
                                ""
                        );
                        zaldatoHistory.save();
                        // Reminder text joins the first and last name as they stand in the fields
                        // at response time, separated by a space.
                        ReminderService.getInstance().schedule(firstNameField.getText().toString() + " " + lastNameField.getText().toString(), vehicle.getVin(), vehicle.getVehicleName());
                        String msg = String.format(Locale.ENGLISH, "درخواست امداد شما با کد %s ارسال شده و در حال بررسی است.", requestId);
                        // Dismissing the confirmation opens the inquiry screen for this history
                        // entry and closes the form, so the user does not return to a filled form.
                        UiUtils.showDialog(ZaldatoActivity.this, new MessageDialog(ZaldatoActivity.this, msg, (v) -> {
                            startActivity(ZaldatoInquiryActivity.createPollingIntent(ZaldatoActivity.this, zaldatoHistory));
                            finish();
                        }, 2, null));
                    } else {
                        String msg = "فعلا امکان ثبت درخواست جدید از جانب شما امکانپذیر نیست. درصورت اضطرار لطفاً با شماره ۰۱۲۳۴۵ تماس بگیرید.";
                        UiUtils.showDialog(ZaldatoActivity.this, new MessageDialog(ZaldatoActivity.this, msg, null, 0, null));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onComplete(JSONObject jsonResponse) {
                progressContainer.setVisibility(View.GONE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        progressContainer.bringToFront();
        progressContainer.invalidate();
        progressContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is used by the vehicle picker launched from the turn button, 108 carries
        // chosen coordinates, and 109 carries a marker index.
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // Any exception in this branch, including a null data intent, is swallowed
                        // by the empty catch below, so the form simply stays at the vehicle step.
                        Vehicle vehicle = (Vehicle) data.getSerializableExtra("selectedVehicle");
                        if (vehicle == null) return;
                        showVehicle(vehicle);

                        // fetch engine number
                        String pelak = "ایران" + vehicle.getRegionPelak() + vehicle.getAlphabetPelak() + vehicle.getTwoNumPelak() + vehicle.getThreeNumPelak();
                        UiUtils.log("getEngineNumber", vehicle.getEngineNumber());

                        // Plate text is the fixed prefix followed by region, letter, two-digit and
                        // three-digit parts. When isIkco is true and no engine number is stored,
                        // fetchEngineNumber runs first and calls registerVehicle itself; otherwise
                        // registration starts at once. Gender is the profile sex plus one, so a
                        // sex value of 0 is sent as "1", and with no profile an empty string is
                        // sent.
                        if (vehicle.isIkco() && vehicle.getEngineNumber() == null) {
                            fetchEngineNumber(vehicle, pelak, firstNameField.getText().toString(),
                                    lastNameField.getText().toString(),
                                    profile == null ? "" : String.valueOf(profile.getSex() + 1),
                                    UiUtils.formatDate(new Date())
                            );
                        } else {
                            registerVehicle(vehicle, pelak, firstNameField.getText().toString(),
                                    lastNameField.getText().toString(),
                                    profile == null ? "" : String.valueOf(profile.getSex() + 1),
                                    UiUtils.formatDate(new Date())
                            );
                        }
                    } catch (Exception e) {

                    }
                }
                break;

            case 108:
                if (resultCode == Activity.RESULT_OK) {
                    // Missing extras default to 0, which would still be passed on as a coordinate.
                    double targetLatitude = data.getDoubleExtra("targetLatitude", 0);
                    double targetLongitude = data.getDoubleExtra("targetLongitude", 0);
                    fetchAreaInfo(targetLatitude, targetLongitude, data);
                }
                break;

            case 109:
                if (resultCode == RESULT_OK) {
                    Bundle extras = data.getExtras();
                    int markerIndex = extras.getInt("markerIndex", 0);
                    UiUtils.log("TAG", "onActivityResult markerIndex: " + markerIndex);
                }


                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zaldato);

        // Loading overlay shared by every network call in this class; each caller shows it and
        // each onComplete hides it.
        progressContainer = findViewById(R.id.loading_container);

        profileCard = findViewById(R.id.cv_profile);
        vehicleCard = findViewById(R.id.cv_vehicle);
        domainCard = findViewById(R.id.cv_domain);
        placeCard = findViewById(R.id.cv_place);
        descCard = findViewById(R.id.cv_desc);
        lastRequestButton = findViewById(R.id.btn_inquiry_last_request);
        turnButton = findViewById(R.id.btn_turn);
        firstNameField = findViewById(R.id.first_name_field);
        lastNameField = findViewById(R.id.last_name_field);
        descField = findViewById(R.id.desc_field);
        kilometerField = findViewById(R.id.kilometer_field);
        // Vehicle and place views are looked up inside their cards rather than the whole layout.
        vehicleNameView = vehicleCard.findViewById(R.id.tv_vehicle_name);
        chassisNumberView = vehicleCard.findViewById(R.id.tv_chasis_number);
        vehicleLogoView = vehicleCard.findViewById(R.id.iv_vehicle_logo);
        placeView = placeCard.findViewById(R.id.tv_zaldato_place);
        iradSpinner = domainCard.findViewById(R.id.irad_spinner);

        // Checks run in a fixed order and only the first unmet one acts, so one tap does exactly
        // one step: fix the names, pick a vehicle, pick a place, or send.
        turnButton.setOnClickListener(v -> {
            String firstName = firstNameField.getText().toString();
            String lastName = lastNameField.getText().toString();

            if (TextUtils.isEmpty(firstName)) {
                firstNameField.setError(getString(R.string.empty_field_error_fa));
                firstNameField.requestFocus();
            } else if (TextUtils.isEmpty(lastName)) {
                lastNameField.setError(getString(R.string.empty_field_error_fa));
                lastNameField.requestFocus();
            } else if (vehicle == null) {
                String showcaseTitle = "برای کدام یک از خودروهای خودتان میخواهید درخواست امداد فوری بدهید؟";
                Intent intent = VehicleListActivity.createIntent(ZaldatoActivity.this, showcaseTitle, true, "RequestZaldato");
                startActivityForResult(intent, 0);
            } else if (place == null) {
                // GPS must be on before the map picker opens; otherwise only the settings prompt
                // is shown and the tap goes no further.
                if (!UiUtils.isGpsEnabled(this)) {
                    showLocationSettingsPrompt();
                } else {
                    MapActivity.startSelectorMode(this);
                }
            } else if (iradList.size() > 0) {
                selectedIrad = iradList.get(iradSpinner.getSelectedItemPosition());
                sendRequest(
                        registerId, // register ID from register new vehicle request
                        String.valueOf(selectedIrad.getId()), // code of selected irad
                        selectedIrad.getName(), // description of selected irad
                        String.valueOf(place.getLat()),
                        String.valueOf(place.getLng()),
                        place.getDesc(),
                        descField.getText().toString(),
                        UiUtils.formatDate(new Date())
                );
            }
        });

        // show profile
        profile = DataManager.getProfile();
        // Without a stored profile the name fields start empty and must be typed by hand.
        if (profile != null) {
            fillProfile(profile);
        }
        // Prompts for GPS up front as well as at the place step, since the place step cannot start
        // without it.
        if (!UiUtils.isGpsEnabled(this)) {
            showLocationSettingsPrompt();
        }
    }

    @Override
    protected void onResume() {
        // Only the last element of the stored list is checked, and only when at least one history
        // exists.
        List<ZaldatoHistory> zaldatoHistories = DataManager.getZaldatoHistories();
        UiUtils.log("TAG", "onResume: " + zaldatoHistories.size());
        if (zaldatoHistories.size() > 0) {
            trackRequest(zaldatoHistories.get(zaldatoHistories.size() - 1), UiUtils.formatDate(new Date()));
        }

        super.onResume();
    }

    @Override
    void afterResume() {
        // Each showcase carries a showOnce id so it appears a single time; the queue shows them in
        // order. Ids used in this class ("23", "24", "25", "26", "52", "53") are distinct, so each
        // hint is tracked separately.
        FancyShowCaseView.Builder firstShowCase = new FancyShowCaseView.Builder(this);
        firstShowCase.backgroundColor(Color.parseColor("#CC000000"));
        firstShowCase.focusBorderColor(0xFFFFFF00);
        firstShowCase.focusOn(profileCard);
        firstShowCase.title("ابتدا نام و نام خانوادگی خود را وارد نمایید.");
        firstShowCase.focusShape(FocusShape.ROUNDED_RECTANGLE);
        firstShowCase.roundRectRadius(50);
        FancyShowCaseView s1 = firstShowCase.showOnce("23").build();

        FancyShowCaseView.Builder secondShowCase = new FancyShowCaseView.Builder(this);
        secondShowCase.backgroundColor(Color.parseColor("#CC000000"));
        secondShowCase.focusBorderColor(0xFFFFFF00);
        secondShowCase.focusOn(turnButton);
        secondShowCase.title("سپس با لمس این دکمه خودرو خود را انتخاب نمایید.");
        secondShowCase.focusShape(FocusShape.ROUNDED_RECTANGLE);
        secondShowCase.roundRectRadius(50);
        FancyShowCaseView s2 = secondShowCase.showOnce("24").build();

        FancyShowCaseQueue showcaseSequence = new FancyShowCaseQueue();
        showcaseSequence.add(s1);
        showcaseSequence.add(s2);
        showcaseSequence.show();
    }

    /**
     * ask the user to enable gps through the location source settings
     */
    private void showLocationSettingsPrompt() {
        // Tapping the dialog button opens the system location source settings; the user has to
        // come back and tap again afterwards.
        String ms = "جهت مشخص کردن مکان خود، لطفاً ابتدا GPS خود را فعال و مجددا تلاش نمایید.";
        UiUtils.showDialog(this, new MessageDialog(this, ms, v -> {
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }, 1, null));
    }

    /**
     * load list of irad types to choose one of them
     */
    private void loadIradList() {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("test", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Errors only show a dialog and leave the spinner unfilled, while the turn button stays
        // hidden from registerVehicle.
        new ApiRequest("/zaldato/GetIradList", jsonRequest, false) {
            @Override
            public void onFailure(String message, String userMsg) {
                UiUtils.showDialog(ZaldatoActivity.this, new MessageDialog(ZaldatoActivity.this, userMsg, null, 3, null));
            }

            @Override
            public void onError(String failureMessage, String code) {
                UiUtils.showDialog(ZaldatoActivity.this, new MessageDialog(ZaldatoActivity.this, failureMessage, null, 3, null));
            }

            @Override
            public void onSuccess(JSONObject jsonResponse) {
                // When Data is missing the lists still get cleared and the spinner is shown empty,
                // which leaves the final send unreachable.
                JSONArray data = jsonResponse.optJSONArray("Data");

                GsonBuilder builder = new GsonBuilder();
                // Gson skips final, transient and static fields of ZaldatoIrad and writes nulls
                // when serializing, so only the plain instance fields take values from the JSON.
                builder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
                builder.serializeNulls();
                Gson gson = builder.create();

                // Both lists are cleared and refilled together, which keeps each spinner position
                // pointing at the matching item if the list is loaded again.
                iradList.clear();
                iradNames.clear();
                if (data != null) {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject node = data.optJSONObject(i);

                        // Getting values
                        ZaldatoIrad item = gson.fromJson(node.toString(), ZaldatoIrad.class);
                        iradList.add(item);
                        iradNames.add(item.getName());
                    }
                }
                showIradSpinner();

                // show showcase views
                FancyShowCaseView.Builder firstShowCase = new FancyShowCaseView.Builder(ZaldatoActivity.this);
                // Hints for the problem type card and the next step, shown once each after the
                // list arrives.
                firstShowCase.backgroundColor(Color.parseColor("#CC000000"));
                firstShowCase.focusBorderColor(0xFFFFFF00);
                firstShowCase.focusOn(domainCard);
                firstShowCase.title("چه مشکلی برای شما یا خودروتان پیش آمده؟ اینجا انتخاب کنید.");
                firstShowCase.titleGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                firstShowCase.focusShape(FocusShape.ROUNDED_RECTANGLE);
                firstShowCase.roundRectRadius(50);
                FancyShowCaseView s1 = firstShowCase.showOnce("25").build();

                FancyShowCaseView.Builder secondShowCase = new FancyShowCaseView.Builder(ZaldatoActivity.this);
                secondShowCase.backgroundColor(Color.parseColor("#CC000000"));
                secondShowCase.focusBorderColor(0xFFFFFF00);
                secondShowCase.focusOn(turnButton);
                secondShowCase.title("سپس مکان خود را انتخاب نمایید.");
                secondShowCase.focusShape(FocusShape.ROUNDED_RECTANGLE);
                secondShowCase.roundRectRadius(50);
                FancyShowCaseView s2 = secondShowCase.showOnce("26").build();

                FancyShowCaseQueue showcaseSequence = new FancyShowCaseQueue();
                showcaseSequence.add(s1);
                showcaseSequence.add(s2);
                showcaseSequence.show();
            }

            @Override
            public void onComplete(JSONObject jsonResponse) {
                progressContainer.setVisibility(View.GONE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        progressContainer.bringToFront();
        progressContainer.invalidate();
        progressContainer.setVisibility(View.VISIBLE);
    }

    private void showIradSpinner() {
        // Reveals and focuses the problem type card and makes the turn button visible again after
        // registerVehicle hid it.
        domainCard.setVisibility(View.VISIBLE);
        domainCard.requestFocus();

        // Adapter wraps iradNames directly, so it must be rebuilt, as here, after the list is
        // refilled.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.item_spinner, iradNames);
        iradSpinner.setAdapter(adapter);

        turnButton.setVisibility(View.VISIBLE);
    }

    /**
     * show selected place
     */
    private void showPlace(Place place) {
        // Description card appears together with the place, so free text can only be entered after
        // a place exists.
        placeCard.setVisibility(View.VISIBLE);
        descCard.setVisibility(View.VISIBLE);
        placeView.setText(place.getDesc());
    }

    /**
     * populate user profile inside the form
     */
    private void fillProfile(Profile profile) {
        firstNameField.setText(profile.getName());
        lastNameField.setText(profile.getLastName());
    }

    private void showVehicle(Vehicle vehicle) {
        // Shows the VIN in the chassis number view.
        vehicleCard.setVisibility(View.VISIBLE);
        vehicleNameView.setText(vehicle.getVehicleName());
        chassisNumberView.setText(vehicle.getVin());

        // load car logo image
        ImageLoadTask loadIconTask = new ImageLoadTask(new WeakReference<>(vehicleLogoView));
        loadIconTask.execute(Statics.getBaseAppServerAddress() + vehicle.getImage());
    }

    /**
     * fetch parsi map area info for selected location, falling back to the geocoder on server error
     */
    private void fetchAreaInfo(double lat, double lng, Intent data) {
        // Coordinates are sent as decimal strings under Lat and Lng.
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("Lat", String.valueOf(lat));
            jsonRequest.put("Lng", String.valueOf(lng));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new ApiRequest("/parsimap/areainfo", jsonRequest, true) {
            @Override
            public void onFailure(String message, String code) {
                // On failure the Geocoder with the Persian locale is asked for up to 5 addresses
                // and the longest first address line wins; with lines of 20 and 35 characters the
                // 35 one is used. With no results the targetAddress extra from the picker result
                // is kept instead.
                try {
                    Geocoder geocoder = new Geocoder(ZaldatoActivity.this, new Locale("fa"));
                    List<Address> addresses = geocoder.getFromLocation(lat, lng, 5);

                    String address = data.getStringExtra("targetAddress");
                    if (addresses.size() > 0) {
                        address = addresses.get(0).getAddressLine(0);
                        for (Address adr : addresses) {
                            if (adr.getAddressLine(0).length() > address.length()) {
                                address = adr.getAddressLine(0);
                            }
                        }
                    }
                    place = new Place(1, lat, lng, address);
                    showPlace(place);

                    turnButton.setText("درخواست امداد");

                    FancyShowCaseView.Builder lastTurnShowCase = new FancyShowCaseView.Builder(ZaldatoActivity.this);
                    lastTurnShowCase.backgroundColor(Color.parseColor("#CC000000"));
                    lastTurnShowCase.focusBorderColor(0xFFFFFF00);
                    lastTurnShowCase.focusOn(turnButton);
                    lastTurnShowCase.title("با لمس این دکمه درخواست خود را برای مرکز امداد فوری بفرستید.");
                    lastTurnShowCase.focusShape(FocusShape.ROUNDED_RECTANGLE);
                    lastTurnShowCase.roundRectRadius(50);
                    FancyShowCaseView s5 = lastTurnShowCase.showOnce("53").build();
                    s5.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    String msg = "در انتخاب مکان خطایی رخ داده است. لطفاً مجددا تلاش نمایید.";
                    UiUtils.showDialog(ZaldatoActivity.this, new MessageDialog(ZaldatoActivity.this, msg, null, 3, null));
                }
            }

            @Override
            public void onError(String failureMessage, String code) {
                UiUtils.showDialog(ZaldatoActivity.this, new MessageDialog(ZaldatoActivity.this, failureMessage, null, 3, null));
            }

            @Override
            public void onSuccess(JSONObject jsonResponse) {
                // Missing Data shows an unavailable message whose dismissal closes the screen.
                JSONObject jsonData = jsonResponse.optJSONObject("Data");
                if (jsonData != null) {
                    String desc = jsonData.optString("LimitedFullAddress", "");
                    String adr = jsonData.optString("LocalAddress", "");
                    String title = jsonData.optString("Title", "");
                    // Description is the title, a Persian comma and the limited full address; with
                    // title "A" and address "B" it reads "A، B", and with both missing only the
                    // separator remains.
                    place = new Place(1, lat, lng, title + "، " + desc);
                    showPlace(place);

                    turnButton.setText("درخواست امداد");

                    FancyShowCaseView.Builder lastTurnShowCase = new FancyShowCaseView.Builder(ZaldatoActivity.this);
                    lastTurnShowCase.backgroundColor(Color.parseColor("#CC000000"));
                    lastTurnShowCase.focusBorderColor(0xFFFFFF00);
                    lastTurnShowCase.focusOn(turnButton);
                    lastTurnShowCase.title("با لمس این دکمه درخواست خود را برای مرکز امداد فوری بفرستید.");
                    lastTurnShowCase.focusShape(FocusShape.ROUNDED_RECTANGLE);
                    lastTurnShowCase.roundRectRadius(50);
                    FancyShowCaseView s5 = lastTurnShowCase.showOnce("52").build();
                    s5.show();
                } else {
                    String msg = "با عرض پوزش، سرویس امداد در دسترس نیست، لطفاً لحظاتی بعد مجددا تلاش نمایید.";
                    UiUtils.showDialog(ZaldatoActivity.this, new MessageDialog(ZaldatoActivity.this, msg, v -> finish(), 3, null));
                }
            }

            @Override
            public void onComplete(JSONObject jsonResponse) {
                progressContainer.setVisibility(View.GONE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        progressContainer.bringToFront();
        progressContainer.invalidate();
        progressContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Looks up the engine number by chassis number and, on success, continues into registerVehicle
     * with the same arguments; when Data is missing it returns quietly and registration never
     * starts.
     */
    private void fetchEngineNumber(Vehicle vehicle, String pelak, String firstName, String lastName, String gender, String timestamp) {
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("P_CHS", vehicle.getChasisNumber()); //shomare shasi
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new ApiRequest("/Othr/FncGetEnginNo", requestJson, true) {
            @Override
            public void onError(String userMsg, String devMsg) {
                UiUtils.showDialog(ZaldatoActivity.this, new MessageDialog(ZaldatoActivity.this, userMsg, null, 3, null));
            }

            @Override
            public void onFailure(String userMsg, String devMsg) {
                UiUtils.showDialog(ZaldatoActivity.this, new MessageDialog(ZaldatoActivity.this, userMsg, null, 3, null));
            }

            @Override
            public void onSuccess(JSONObject jsonResponse) {
                try {
                    JSONObject object = jsonResponse.optJSONObject("Data");
                    if (object == null) return;
                    // optString without a default gives an empty string when the key is absent, so
                    // the engine number becomes empty rather than null and a later pick skips this
                    // lookup.
                    String engineNumber = Objects.requireNonNull(object).optString("GCHS_ENGINE_NO");
                    vehicle.setEngineNumber(engineNumber);
                    registerVehicle(vehicle, pelak, firstName, lastName, gender, timestamp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onComplete(JSONObject jsonResponse) {
                progressContainer.setVisibility(View.GONE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        progressContainer.bringToFront();
        progressContainer.invalidate();
        progressContainer.setVisibility(View.VISIBLE);
    }

    /**
     * inquire the state of the last request and show the button to open it while it is still in progress
     */
    private void trackRequest(ZaldatoHistory zaldatoHistory, String timestamp) {
        // RequestID is sent as an integer parsed from the stored text, while RegisterID is sent as
        // stored.
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("RegisterID", zaldatoHistory.getRegisterId());
            jsonRequest.put("RequestID", Integer.parseInt(zaldatoHistory.getRequestId()));
            jsonRequest.put("reqName", "mobile_peygiri");
            jsonRequest.put("MobileDateTime", timestamp);
            jsonRequest.put("mobileServerDateTime", timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // No overlay is raised for this call and only onSuccess is overridden, so this check runs
        // quietly in the background on each resume.
        new ApiRequest("/Emd/Peigiri", jsonRequest, true) {

            @Override
            public void onSuccess(JSONObject jsonResponse) {
                try {
                    JSONObject jsonData = jsonResponse.optJSONObject("Data");
                    GsonBuilder builder = new GsonBuilder();
                    builder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
                    builder.serializeNulls();
                    String vazeeiat = builder.create().fromJson(jsonData.toString(), ZaldatoInquiryResult.class).getVazeeiat();
                    // Only a status of 1 or 2 shows the last-request button; "2" shows it, while
                    // "0", "3" or an empty value leave it as it was.
                    if (!TextUtils.isEmpty(vazeeiat) && Integer.parseInt(vazeeiat) > 0 && Integer.parseInt(vazeeiat) < 3) {
                        lastRequestButton.setVisibility(View.VISIBLE);
                        lastRequestButton.setOnClickListener(v -> {
                            Intent intent = ZaldatoInquiryActivity.createPollingIntent(ZaldatoActivity.this, zaldatoHistory);
                            startActivity(intent);
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
