/*
 * Lets the user add a new vehicle, or view and edit a saved one, depending on whether the
 * launching intent carries a Vehicle extra. onCreate binds the views, starts the brand request and
 * fills the plate-letter spinner. A non-null vehicle turns on edit mode: it prefills the fields
 * and wires the option cards and the delete button. The brand, model, year and package spinners
 * form a cascade. Each real selection clears the levels below it and requests the next level, and
 * each list ends with a placeholder entry that means no choice. The submit button calls submitNew
 * or submitEdit, which validate the form and post to an endpoint chosen by ikcoEnabled, with
 * loadingContainer shown until the request's onComplete hides it.
 */
package ir.landatix.isaco.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import shared.app.core.dialogs.LayoutDialog;
import shared.app.core.dialogs.MessageDialog;
import shared.app.core.network.ApiRequest;
import shared.app.core.utils.UiUtils;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.gson.GsonBuilder;

import ir.landatix.isaco.R;
import ir.landatix.isaco.adapters.StringArrayAdapter;
import ir.landatix.isaco.models.Brand;
import ir.landatix.isaco.models.CarModel;
import ir.landatix.isaco.models.CarYearTipRequest;
import ir.landatix.isaco.models.DataManager;
import ir.landatix.isaco.models.PlateItem;
import ir.landatix.isaco.models.Statics;
import ir.landatix.isaco.models.vehicle.Vehicle;
import ir.landatix.isaco.views.MasEditText;
import ir.landatix.isaco.views.MasTextView;
import ir.landatix.isaco.views.SearchableSpinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import shared.app.core.ui.ActivityDecorator;

import me.toptas.fancyshowcase.FancyShowCaseQueue;
import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for add new user vehicle
 */
public class AddVehicleActivity extends MasActivity {

    protected ProgressBar progressBar2;
    /**
     * Overlay shown above the form while a network request runs; each request's onComplete sets it
     * back to GONE.
     */
    protected RelativeLayout loadingContainer;

    /**
     * Plate letters from DataManager. The letter spinner's adapter is built from their names in
     * the same order, so a spinner position indexes this list directly and getCode() gives the
     * letter sent to the server.
     */
    private List<PlateItem> plates;
    /**
     * Vehicle taken from the intent extra; null means a new vehicle is being added, and non-null
     * switches the screen to edit mode.
     */
    private Vehicle vehicle;

    /**
     * Form values copied from the fields by submitNew and submitEdit. The request callbacks read
     * them later, after the request returns, to build the key under which the barcode is saved.
     */
    private String plateSecondPart = "", plateThirdPart = "", plateRegion = "", plateLetter = "", barcode = "";
    /**
     * Request code for the OCR scan started by the card-scan button; onActivityResult handles a
     * result only when it carries this code.
     */
    private int plateRequestCode = 1;
    private boolean editMode = false;
    /**
     * Guards the plate text watchers so that onResume adds them only on its first run, however
     * often the activity is resumed.
     */
    private boolean watchersAdded = false;
    /**
     * Option cards, looked up only in edit mode; afterResume's edit-mode tour focuses on them.
     */
    private LinearLayout ikcoCardContainer = null, goldenCardContainer = null;

    /**
     * Saved vehicles; submitNew reloads this list from DataManager right before its
     * duplicate-chassis check.
     */
    private List<Vehicle> vehicles = new ArrayList<>();
    /**
     * Chooses the request body and endpoint in submitNew, submitEdit and deleteVehicle. In edit
     * mode it starts as the negation of vehicle.isIkco(). In add mode the switch's listener copies
     * the switch state into it.
     */
    private boolean ikcoEnabled = false;
    /**
     * Current choices in the cascading spinners. Each stays null until a real entry is picked.
     * Picking a new brand sets model, year and package back to null, and picking a new model sets
     * year and package back to null.
     */
    private Brand selectedBrand;
    private CarModel selectedCarModel;
    private CarYearTipRequest.CarYear selectedCarYear;
    private CarYearTipRequest.CarTip selectedCarTip;

    /**
     * Fetches all brands and fills brandSpinner. An empty Brand and a placeholder label are
     * appended, so positions in brands and brandNames match and the last position means no brand.
     * With three brands from the server, positions 0 to 2 are real and position 3 is the
     * placeholder.
     */
    private void loadBrands() {
        JSONObject jsonParams = new JSONObject();
        new ApiRequest("/Car/CarsBrand", jsonParams, true) {
            @Override
            protected void onSuccess(JSONObject output) {
                // When Success is false or Data is absent, the spinner is left as it was;
                // super.onSuccess below still runs.
                if (output.optBoolean("Success")) {
                    JSONArray data = output.optJSONArray("Data");
                    if (data != null) {
                        try {
                            UiUtils.log("getCarBrands", data.length() + "");
                            List<Brand> brands = new ArrayList<>();
                            List<String> brandNames = new ArrayList<>();
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jsonItem = (JSONObject) data.get(i);
                                Brand brand = new Brand();
                                brand.setCvmdVmd(jsonItem.optString("CvmdVmd"));
                                brand.setCvmdModelDesc(jsonItem.optString("CvmdModelDesc"));
                                brands.add(brand);
                                brandNames.add(brand.getCvmdModelDesc());
                            }
                            // The placeholder goes after the real entries so that the last index
                            // stands for no choice; the listener below tests for exactly that
                            // index.
                            brands.add(new Brand().setCvmdModelDesc("").setCvmdVmd(""));
                            brandNames.add("انتخاب کنید");
                            brandSpinner.setAdapter(new StringArrayAdapter(
                                    AddVehicleActivity.this,
                                    android.R.layout.simple_dropdown_item_1line,
                                    brandNames
                            ) {});
                            // In edit mode the brand whose CvmdVmd equals the vehicle's
                            // getGctpGrpCd() is selected. The loop does not stop at a match, so if
                            // several entries match, the last one wins. With no match, no
                            // selection is made here.
                            if (editMode) {
                                String cvmdVmd = vehicle.getGctpGrpCd();
                                for (int j = 0; j < brands.size(); j++) {
                                    if (cvmdVmd != null && cvmdVmd.equals(brands.get(j).getCvmdVmd())) {
                                        brandSpinner.setSelection(brands.indexOf(brands.get(j)));
                                    }
                                }
                            } else {
                                // In add mode the placeholder is preselected, so the form starts
                                // with no brand chosen.
                                brandSpinner.setSelection(brandNames.size() - 1);
                            }
                            brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                                    // A change of brand invalidates everything below it. The
                                    // model, year and package spinners lose their adapters and
                                    // their selections are cleared before the models for the new
                                    // brand are requested.
                                    modelSpinner.setAdapter(null);
                                    yearSpinner.setAdapter(null);
                                    packageSpinner.setAdapter(null);
                                    selectedCarModel = null;
                                    selectedCarYear = null;
                                    selectedCarTip = null;
                                    // The placeholder position maps to null. loadModels returns at
                                    // once for null, so the lower spinners stay empty until a real
                                    // brand is chosen.
                                    selectedBrand = pos == brands.size() - 1 ? null : brands.get(pos);
                                    loadModels(selectedBrand);
                                    UiUtils.hideKeyboard(view);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                super.onSuccess(output);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fetches the models of one brand, sending its CvmdVmd as CvmdCvmdVmd, and fills modelSpinner
     * with the same trailing-placeholder layout as loadBrands. A null brand, which comes from the
     * placeholder, sends no request.
     */
    private void loadModels(final Brand brand) {
        if (brand == null) {
            return;
        }
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("CvmdCvmdVmd", brand.getCvmdVmd());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiRequest("/Car/CarsModel", jsonParams, true) {
            @Override
            protected void onSuccess(JSONObject output) {
                if (output.optBoolean("Success")) {
                    JSONArray data = output.optJSONArray("Data");
                    if (data != null) {
                        try {
                            UiUtils.log("getCarsModel", data.length() + "");
                            List<String> modelNames = new ArrayList<>();
                            List<CarModel> models = new ArrayList<>();
                            // In edit mode, a model whose CvmdVmd equals vehicle.getCtp() becomes
                            // selectedCarModel while the reply is parsed, before any spinner
                            // event. In add mode modelName is empty and is not compared.
                            String modelName = editMode ? vehicle.getCtp() : "";
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jsonItem = (JSONObject) data.get(i);
                                CarModel model = new CarModel();
                                model.setCvmdVmd(jsonItem.optString("CvmdVmd"));
                                model.setCvmdModelDesc(jsonItem.optString("CvmdModelDesc"));
                                model.setCvmdCvmdVmd(jsonItem.optString("CvmdCvmdVmd"));
                                modelNames.add(model.getCvmdModelDesc());
                                models.add(model);
                                if (editMode && model.getCvmdVmd().equals(modelName)) {
                                    selectedCarModel = model;
                                }
                            }
                            models.add(new CarModel().setCvmdModelDesc("").setCvmdVmd(""));
                            modelNames.add("انتخاب کنید");
                            modelSpinner.setAdapter(new StringArrayAdapter(
                                    AddVehicleActivity.this,
                                    android.R.layout.simple_dropdown_item_1line,
                                    modelNames
                            ) {});
                            if (editMode) {
                                // The spinner position is matched against
                                // vehicle.getCcvhCvmdVmd(), not getCtp(). That value must be
                                // non-null in edit mode, because equals is called on it.
                                String tip = vehicle.getCcvhCvmdVmd();
                                for (int j = 0; j < models.size(); j++) {
                                    if (tip.equals(models.get(j).getCvmdVmd())) {
                                        modelSpinner.setSelection(models.indexOf(models.get(j)));
                                    }
                                }
                            } else {
                                // In add mode the placeholder is preselected, so no model starts
                                // chosen.
                                modelSpinner.setSelection(models.size() - 1);
                            }
                            modelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    // Picking the placeholder returns early. selectedCarModel and
                                    // the year and package spinners keep whatever they held.
                                    if (i == models.size() - 1) {
                                        return;
                                    }
                                    // A real model clears the year and package choices before
                                    // loadCarYears fetches the years and packages for it.
                                    selectedCarModel = models.get(i);
                                    yearSpinner.setAdapter(null);
                                    packageSpinner.setAdapter(null);
                                    selectedCarYear = null;
                                    selectedCarTip = null;
                                    loadCarYears(selectedCarModel);
                                    UiUtils.hideKeyboard(view);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                super.onSuccess(output);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Looks up golden-card details for a chassis number and shows them in a dialog whose heading
     * includes title. When the reply has no Data, the dialog offers a subscription instead, and
     * its button calls openSubscription with the stored mobile number.
     */
    private void checkGoldenCard(String chassisNumber, final String title) {
        JSONObject jsonParams = new JSONObject();
        try {
            // Only the last 8 characters are sent. A 17-character chassis number sends characters
            // 10 to 17, and an 8-character or shorter one is sent whole.
            jsonParams.put("P_CHS", chassisNumber.substring(Math.max(0, chassisNumber.length() - 8)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiRequest("/Othr/GetGoldenCardInfo", jsonParams, true) {
            // Errors and failures show their message in a MessageDialog; hiding the overlay is
            // left to onComplete.
            @Override
            public void onError(String errorMessage, String exceptionMessage) {
                UiUtils.showDialog(AddVehicleActivity.this, new MessageDialog(AddVehicleActivity.this, errorMessage, null, 3, null));
            }

            @Override
            public void onFailure(String message, String displayMessage) {
                UiUtils.showDialog(AddVehicleActivity.this, new MessageDialog(AddVehicleActivity.this, message, null, 3, null));
            }

            @Override
            public void onSuccess(JSONObject output) {
                // preText heads both result dialogs, with title placed into the format string.
                String preText = String.format(Locale.ENGLISH, "مشخصات کارت\u200cطلا\u200d\u200dئی %s:\n", title);
                JSONObject data = output.optJSONObject("Data");
                // With Data present, chassis, service and expiry are shown on separate lines. The
                // empty defaults of optString leave a line blank when a key is absent.
                if (data != null) {
                    String chs = data.optString("DemdGchsChs", "");
                    String service = data.optString("DemdKhedmat", "");
                    String expireDate = "تاریخ انقضا: " + data.optString("DemdDteExp", "");
                    String finalText = preText + chs + "\n" + service + "\n" + expireDate;
                    UiUtils.showDialog(AddVehicleActivity.this, new MessageDialog(AddVehicleActivity.this, finalText, null, 2, null));
                } else {
                    // Without Data, the server's Message, or a fixed fallback text, follows
                    // preText.
                    String finalText = preText + output.optString("Message", "فاقد کارت طلائی");
                    UiUtils.showDialog(AddVehicleActivity.this, new MessageDialog(AddVehicleActivity.this, getString(R.string.buy_subscription), finalText, null, 4, v -> {
                        String mobileNumber = Statics.getMobileNumber();
                        openSubscription(mobileNumber);
                    }));
                }
            }

            @Override
            public void onComplete(JSONObject output) {
                loadingContainer.setVisibility(View.GONE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The overlay is shown after the task is started, and onComplete hides it again.
        loadingContainer.bringToFront();
        loadingContainer.invalidate();
        loadingContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the launch intent. A non-null vehicle makes onCreate open in edit mode, and null
     * opens the add form. onCreate reads the extra back under the same key "vehicle" with
     * getSerializableExtra.
     */
    public static Intent createIntent(Context context, Vehicle vehicle) {
        Intent intent = new Intent(context, AddVehicleActivity.class);
        intent.putExtra("vehicle", vehicle);
        return intent;
    }

    /**
     * Requests a subscription URL for the mobile number and opens it with ACTION_VIEW when Success
     * is true. The intent is started only if resolveActivity finds an app that handles it;
     * otherwise nothing is opened.
     */
    private void openSubscription(String mobileNumber) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("MobileNumber", mobileNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiRequest("/Emd/EncryptionZaldatoSubscriptionUrl", jsonParams, true) {
            @Override
            protected void onSuccess(JSONObject output) {
                UiUtils.log("EncryptionZaldatoUrl", output.toString());
                if (output.optBoolean("Success")) {
                    Uri uri = Uri.parse(output.optString("Data"));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                }
                super.onSuccess(output);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Bound by bindViews; these stay null until onCreate has called it after setContentView.
     */
    private SearchableSpinner brandSpinner;
    private SearchableSpinner modelSpinner;
    private SearchableSpinner yearSpinner;
    private SearchableSpinner packageSpinner;
    private MasTextView isIkcoText;
    private SwitchMaterial ikcoSwitch;
    private MasTextView noIkcoText;
    /**
     * Must run after setContentView, because findViewById searches the inflated layout. The
     * option-card containers are not bound here; onCreate looks them up only in edit mode.
     */
    private void bindViews() {
        brandSpinner = findViewById(R.id.et_brand_field);
        modelSpinner = findViewById(R.id.et_model_field);
        yearSpinner = findViewById(R.id.et_year_field);
        packageSpinner = findViewById(R.id.et_package_field);
        isIkcoText = findViewById(R.id.txt_is_ikco);
        ikcoSwitch = findViewById(R.id.switch1);
        noIkcoText = findViewById(R.id.txt_no_ikco);
        progressBar2 = findViewById(R.id.loading_progressbar);
        loadingContainer = findViewById(R.id.loading_container);
        removeVehicleButton = findViewById(R.id.fab_remove_vehicle);
        plateTwoDigitField = findViewById(R.id.et_plate_2dig);
        plateThreeDigitField = findViewById(R.id.et_plate_3dig);
        plateRegionField = findViewById(R.id.et_plate_ir);//plate region
        plateLetterSpinner = findViewById(R.id.sp_plate_letter);
        barcodeField = findViewById(R.id.et_barcode_field);
        chassisField = findViewById(R.id.chasis_field);
        addVehicleButton = findViewById(R.id.btn_add_vehicle);
        brandsLayout = findViewById(R.id.lyt_brands);
    }

    /**
     * Forwards taps on the spanned text to a View.OnClickListener, so a lambda can handle a tap on
     * part of a TextView.
     */
    private static class ClickSpan extends ClickableSpan {

        private View.OnClickListener mListener;

        ClickSpan(View.OnClickListener listener) {
            mListener = listener;
        }

        @Override
        public void onClick(View widget) {
            mListener.onClick(widget);
        }
    }

    /**
     * Wraps the whole sequence in one ClickSpan. SPAN_INCLUSIVE_EXCLUSIVE widens the span over
     * text inserted at its start, but not over text added at its end.
     */
    private SpannableString createClickableText(CharSequence sequence, View.OnClickListener listener) {
        SpannableString spanString = new SpannableString(sequence);
        spanString.setSpan(new ClickSpan(listener), 0, sequence.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return spanString;
    }

    /**
     * A ClickableSpan receives taps only when its TextView uses LinkMovementMethod. It is
     * installed here unless one is already set or the view has link clicks turned off.
     */
    private void enableLinks(TextView textView) {
        if (!(textView.getMovementMethod() instanceof LinkMovementMethod) && textView.getLinksClickable()) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private LinearLayout brandsLayout;
    private LinearLayout technicalDetailsContainer, khalafiDetailsContainer;
    /**
     * Delete button, visible only in edit mode; its click asks for confirmation before
     * deleteVehicle runs.
     */
    private ImageView removeVehicleButton;
    private Button addVehicleButton;

    /**
     * Deletes a vehicle using the mobile number, chassis number and vehicle id, on the endpoint
     * chosen by ikcoEnabled. Success closes the activity, errors and failures show a dialog, and
     * the overlay stays up until onComplete.
     */
    private void deleteVehicle(Vehicle vehicle) {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("MobileNumber", Statics.getMobileNumber());
            jsonBody.put("Chs", vehicle.getChasisNumber());
            jsonBody.put("UserCarId", vehicle.getVehicleId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiRequest(ikcoEnabled ? "/Car/DeleteNewUserCar" : "/Car/DeleteUserCar", jsonBody, true) {
            @Override
            public void onError(String errorMessage, String exceptionMessage) {
                UiUtils.showDialog(AddVehicleActivity.this, new MessageDialog(AddVehicleActivity.this, errorMessage, null, 3, null));
            }

            @Override
            public void onFailure(String message, String displayMessage) {
                UiUtils.showDialog(AddVehicleActivity.this, new MessageDialog(AddVehicleActivity.this, message, null, 3, null));
            }

            @Override
            public void onSuccess(JSONObject output) {
                finish();
            }

            @Override
            public void onComplete(JSONObject output) {
                loadingContainer.setVisibility(View.GONE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The overlay is brought above its siblings and redrawn before it becomes visible, so it
        // covers the form while the request runs.
        loadingContainer.bringToFront();
        loadingContainer.invalidate();
        loadingContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Validates barcode number
     *
     * @param length String length
     * @return <tt>true</tt> if barcode length is valid, <tt>false</tt> otherwise
     */
    public static boolean isValidBarcodeLength(int length) {
        // Accepts exactly 8, 9 or 10. A 9-character barcode passes and an 11-character one fails.
        // Callers handle an empty barcode on their own before calling this.
        return com.google.android.gms.common.util.ArrayUtils.contains(
                new int[]{8, 9, 10},
                length);
    }


    private EditText chassisField;
    /**
     * Plate parts and barcode inputs. The two-digit, three-digit and region fields are checked by
     * validatePlatePart with minimum lengths 2, 3 and 2.
     */
    private MasEditText plateTwoDigitField, plateThreeDigitField, plateRegionField, barcodeField;
    private Spinner plateLetterSpinner;

    /**
     * Returns false and sets an error on field when phonePart is empty or shorter than minLength;
     * only the short case also requests focus. For example, "5" with minLength 2 fails as too
     * short. "123" with minLength 2 passes, since no upper bound is checked.
     */
    private boolean validatePlatePart(EditText field, String phonePart, int minLength) {
        // Check for a non-empty number of the required length.
        if (TextUtils.isEmpty(phonePart)) {
            field.setError(getString(R.string.error_empty_number_message));
            return false;
        } else if (phonePart.length() < minLength) {
            field.setError(getString(R.string.error_short_number_message));
            field.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Fetches the years and packages of a model in one reply, sending its CvmdVmd as CvtpCvmdVmd,
     * and parses the reply with Gson into CarYearTipRequest. The year list drives the package
     * spinner: picking a year rebuilds the package list for that year from the same parsed reply.
     */
    private void loadCarYears(final CarModel carModels) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("CvtpCvmdVmd", carModels.getCvmdVmd());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiRequest("/WS/Car/CarYearTip", jsonParams, true) {
            @Override
            protected void onSuccess(JSONObject output) {
                UiUtils.log("EncryptionZaldatoUrl", output.toString());
                GsonBuilder gsonBuilder = new GsonBuilder();
                // 16, 128 and 8 are the java.lang.reflect.Modifier values for final, transient and
                // static, so fields with any of these modifiers are skipped during parsing.
                gsonBuilder.excludeFieldsWithModifiers(16, 128, 8);
                gsonBuilder.serializeNulls();
                CarYearTipRequest request = gsonBuilder.create().fromJson(output.toString(), CarYearTipRequest.class);
                // When isSuccess() is false, neither spinner is filled; super.onSuccess still runs
                // below.
                if (request.isSuccess()) {
                    List<String> years = request.getData().getCarYearsAsStringList();
                    List<CarYearTipRequest.CarYear> carYears = request.getData().getCarYears();
                    // A blank CarYear and a placeholder label are appended, so positions in
                    // carYears and years match and the last index means no year.
                    carYears.add(new CarYearTipRequest.CarYear());
                    years.add("انتخاب کنید");
                    yearSpinner.setAdapter(new StringArrayAdapter(
                            AddVehicleActivity.this,
                            android.R.layout.simple_dropdown_item_1line,
                            years
                    ) {});
                    yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // Placeholder picked: return without touching the package spinner or
                            // selectedCarYear.
                            if (i == carYears.size() - 1) {
                                return;
                            }
                            // A real year clears the package choice, then builds that year's
                            // packages from the reply captured in request.
                            selectedCarYear = carYears.get(i);
                            packageSpinner.setAdapter(null);
                            selectedCarTip = null;
                            UiUtils.hideKeyboard(view);
                            List<CarYearTipRequest.CarTip> carTips = request.getData().getCarTips(selectedCarYear.getCvtpYear());
                            final List<String> tips = request.getData().getCarTipsAsStringList(selectedCarYear.getCvtpYear());
                            // The package listener is attached before the adapter. Picking the
                            // package placeholder leaves selectedCarTip unchanged.
                            packageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    if (i == carTips.size() - 1) {
                                        return;
                                    }
                                    selectedCarTip = carTips.get(i);
                                    UiUtils.hideKeyboard(view);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });

                            // The same trailing-placeholder pattern as for the years, appended to
                            // both lists so their positions stay aligned.
                            carTips.add(new CarYearTipRequest.CarTip());
                            tips.add("انتخاب کنید");
                            packageSpinner.setAdapter(new StringArrayAdapter(
                                    AddVehicleActivity.this,
                                    android.R.layout.simple_dropdown_item_1line,
                                    tips
                            ) {});
                            // In edit mode the package whose tip id matches the vehicle's is
                            // preselected; in add mode the placeholder is.
                            if (editMode) {
                                String cvtpZaldato = vehicle.getCvtpZaldatoTipId();
                                for (int j = 0; j < carTips.size(); j++) {
                                    // Tip ids are compared as strings. In edit mode the vehicle's
                                    // getCvtpZaldatoTipId() must be non-null, because equals is
                                    // called on it.
                                    if (cvtpZaldato.equals(String.valueOf(carTips.get(j).getCvtpZaldatoTipId()))) {
                                        packageSpinner.setSelection(carTips.indexOf(carTips.get(j)));
                                    }
                                }
                            } else {
                                packageSpinner.setSelection(carTips.size() - 1);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                    // Year preselection runs after the year listener is attached.
                    // vehicle.getCvtpYear() must be non-null in edit mode, because equals is
                    // called on it.
                    if (editMode) {
                        String cvtpYear = vehicle.getCvtpYear();
                        for (int j = 0; j < carYears.size(); j++) {
                            if (cvtpYear.equals(carYears.get(j).getCvtpYear())) {
                                yearSpinner.setSelection(carYears.indexOf(carYears.get(j)));
                            }
                        }
                    } else {
                        yearSpinner.setSelection(carYears.size() - 1);
                    }
                }
                super.onSuccess(output);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs a guided tour with FancyShowCaseQueue. In add mode it covers the plate field, the
     * chassis field and the add button. In edit mode it covers the ikco card, golden card and
     * technical-details cards and the delete button. Each view gets its own showOnce id, so the
     * library shows it only the first time that id is used.
     */
    @Override
    void afterResume() {
        if (!editMode) {
            FancyShowCaseView.Builder showcaseBuilder = new FancyShowCaseView.Builder(this);
            // #CC000000 is black with alpha 0xCC, a translucent backdrop behind the highlighted
            // view.
            showcaseBuilder.backgroundColor(Color.parseColor("#CC000000"));
            showcaseBuilder.focusBorderColor(Color.YELLOW);
            showcaseBuilder.focusOn(plateTwoDigitField);
            showcaseBuilder.title("ابتدا پلاک خودرو خود را وارد نمایید.");
            showcaseBuilder.titleGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            FancyShowCaseView xx0 = showcaseBuilder
                    .showOnce("11").build();

            FancyShowCaseView.Builder showcaseBuilder2 = new FancyShowCaseView.Builder(this);
            showcaseBuilder2.backgroundColor(Color.parseColor("#CC000000"));
            showcaseBuilder2.focusBorderColor(Color.YELLOW);
            showcaseBuilder2.focusOn(chassisField);
            showcaseBuilder2.title("سپس شماره شاسی را از روی کارت ماشین خود اینجا بصورت دستی یا با اسکنر وارد نمایید.");
            showcaseBuilder2.titleGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            showcaseBuilder2.focusShape(FocusShape.ROUNDED_RECTANGLE);
            showcaseBuilder2.roundRectRadius(50);
            FancyShowCaseView xx1 = showcaseBuilder2
                    .showOnce("12").build();


            FancyShowCaseView.Builder addVehicleShowcaseBuilder = new FancyShowCaseView.Builder(this);
            addVehicleShowcaseBuilder.backgroundColor(Color.parseColor("#CC000000"));
            addVehicleShowcaseBuilder.focusBorderColor(Color.YELLOW);
            addVehicleShowcaseBuilder.focusOn(addVehicleButton);
            addVehicleShowcaseBuilder.title("پس از ورود اطلاعات، با لمس این دکمه خودرو خود را ثبت نمایید.");
            addVehicleShowcaseBuilder.focusShape(FocusShape.ROUNDED_RECTANGLE);
            addVehicleShowcaseBuilder.roundRectRadius(50);
            FancyShowCaseView xx3 = addVehicleShowcaseBuilder.showOnce("13").build();
            // The queue shows the views one after another, in the order they are added.
            FancyShowCaseQueue sequence = new FancyShowCaseQueue();
            sequence.add(xx0);
            sequence.add(xx1);
            sequence.add(xx3);
            sequence.show();
        } else {
            FancyShowCaseView.Builder showcaseBuilder = new FancyShowCaseView.Builder(this);
            showcaseBuilder.backgroundColor(Color.parseColor("#CC000000"));
            showcaseBuilder.focusBorderColor(Color.YELLOW);
            // ikcoCardContainer and the other edit-mode cards are assigned only in onCreate's edit
            // branch, which is the only case that reaches this branch.
            showcaseBuilder.focusOn(ikcoCardContainer);
            showcaseBuilder.title("اگر خودروی شما ورالکارت دارد، از طریق این دکمه به صفحه ورالکارت این خودرو هدایت خواهید شد که آنجا امکان مشاهده سوابق و همچنین تغییر رمز ورالکارت خود را دارید.");
            showcaseBuilder.focusShape(FocusShape.ROUNDED_RECTANGLE);
            showcaseBuilder.roundRectRadius(50);
            showcaseBuilder.titleGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            FancyShowCaseView xx0 = showcaseBuilder
                    .showOnce("14").build();

            FancyShowCaseView.Builder showcaseBuilder2 = new FancyShowCaseView.Builder(this);
            showcaseBuilder2.backgroundColor(Color.parseColor("#CC000000"));
            showcaseBuilder2.focusBorderColor(Color.YELLOW);
            showcaseBuilder2.focusOn(goldenCardContainer);
            showcaseBuilder2.title("اگر خودروی شما کارت طلایی دارد، با لمس این دکمه میتوانید وضعیت آن را از ورالکو استعلام نمایید.");
            showcaseBuilder2.focusShape(FocusShape.ROUNDED_RECTANGLE);
            showcaseBuilder2.roundRectRadius(50);
            showcaseBuilder2.titleGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            FancyShowCaseView xx1 = showcaseBuilder2
                    .showOnce("15").build();

            FancyShowCaseView.Builder showcaseBuilder3 = new FancyShowCaseView.Builder(this);
            showcaseBuilder3.backgroundColor(Color.parseColor("#CC000000"));
            showcaseBuilder3.focusBorderColor(Color.YELLOW);
            showcaseBuilder3.focusOn(technicalDetailsContainer);
            showcaseBuilder3.title("اگر علاقمند به مستندات و جزئیات بیشتر راجع به خودروی خود هستید حتما این قسمت را از دست ندهید!");
            showcaseBuilder3.focusShape(FocusShape.ROUNDED_RECTANGLE);
            showcaseBuilder3.roundRectRadius(50);
            showcaseBuilder3.titleGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            FancyShowCaseView xx3 = showcaseBuilder3
                    .showOnce("16").build();


            // The delete step keeps the library's default focus shape and title position, unlike
            // the other steps.
            FancyShowCaseView.Builder removeVehicleShowcaseBuilder = new FancyShowCaseView.Builder(this);
            removeVehicleShowcaseBuilder.backgroundColor(Color.parseColor("#CC000000"));
            removeVehicleShowcaseBuilder.focusBorderColor(Color.YELLOW);
            removeVehicleShowcaseBuilder.focusOn(removeVehicleButton);
            removeVehicleShowcaseBuilder.title("با لمس این دکمه می\u200cتوانید این خودرو را از لیست خودروهای خود حذف نمایید.");
            FancyShowCaseView xx4 = removeVehicleShowcaseBuilder
                    .showOnce("17").build();
            FancyShowCaseQueue sequence = new FancyShowCaseQueue();
            sequence.add(xx0);
            sequence.add(xx1);
            sequence.add(xx3);
            sequence.add(xx4);
            sequence.show();
        }
    }

    /**
     * Shows the barcode help layout in a plain Dialog. The no-data block is hidden and the close
     * button dismisses it. The title is set on both the dialog and the layout's own title view.
     */
    public void ShowKhalafiInfo(View view) {
        Dialog dialog = new Dialog(view.getContext());
        dialog.setContentView(R.layout.khalafiinfo_layout);
        dialog.setTitle("بارکد کجاست ؟");
        Button closeBtn = (Button) dialog.findViewById(R.id.btn_close);
        TextView tittle = (TextView) dialog.findViewById(R.id.title);
        tittle.setText("بارکد کجاست ؟");
        dialog.findViewById(R.id.lyt_no_data).setVisibility(View.GONE);
        closeBtn.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Saves plate and barcode changes for an existing vehicle. The barcode may be left empty here,
     * but a non-empty one must have 8 to 10 characters. The three plate parts are then checked in
     * order, and the first failure stops the method.
     */
    protected void submitEdit() {
        plateSecondPart = Objects.requireNonNull(plateTwoDigitField.getText()).toString();
        plateThirdPart = Objects.requireNonNull(plateThreeDigitField.getText()).toString();
        barcode = Objects.requireNonNull(barcodeField.getText()).toString();
        if (!TextUtils.isEmpty(barcode) && !isValidBarcodeLength(barcode.length())) {
            barcodeField.setError(getString(R.string.barcode_field_length_error));
            barcodeField.requestFocus();
            return;
        }
        // With an empty plates list, plateLetter keeps its previous value, which starts as an
        // empty string.
        if (plates.size() > 0) {
            plateLetter = plates.get(plateLetterSpinner.getSelectedItemPosition()).getCode();
        }
        plateRegion = Objects.requireNonNull(plateRegionField.getText()).toString();

        // Check for a valid plate part.
        if (!validatePlatePart(plateTwoDigitField, plateSecondPart, 2)) {
            return;
        }

        // Check for a valid plate part.
        if (!validatePlatePart(plateThreeDigitField, plateThirdPart, 3)) {
            return;
        }

        // Check for a valid plate part.
        if (!validatePlatePart(plateRegionField, plateRegion, 2)) {
            return;
        }

        JSONObject jsonBody = new JSONObject();
        // The two bodies use different key sets. The ikcoEnabled branch reads selectedCarModel,
        // selectedCarTip and selectedCarYear, so all three must have been set through the spinners
        // before this runs.
        if (ikcoEnabled) {
            try {
                jsonBody.put("MobileNumber", Statics.getMobileNumber());
                jsonBody.put("Chs", vehicle.getChasisNumber());
                jsonBody.put("CcvhPlateAlph", plateLetter);
                jsonBody.put("CcvhPlateSec", plateSecondPart);
                jsonBody.put("CcvhPlateThr", plateThirdPart);
                jsonBody.put("CcvhCvh", vehicle.getUserCarId());
                jsonBody.put("CcvhPlateReg", plateRegion);
                jsonBody.put("CcvhIsIkco", 2);
                jsonBody.put("CcvhEnginNo", "");
                jsonBody.put("CcvhCrdBarcd", barcode);
                jsonBody.put("CcvhCvmdVmd", selectedCarModel.getCvmdVmd());
                jsonBody.put("CvtpVtp", selectedCarTip.getCvtpVtp());
                jsonBody.put("CvtpYear", selectedCarYear.getCvtpYear());
                jsonBody.put("CvtpZaldatoTipId", selectedCarTip.getCvtpZaldatoTipId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                jsonBody.put("MobileNumber", Statics.getMobileNumber());
                jsonBody.put("UserCarId", vehicle.getVehicleId());
                jsonBody.put("PlateAlph", plateLetter);
                jsonBody.put("PlateSec", plateSecondPart);
                jsonBody.put("PlateThr", plateThirdPart);
                jsonBody.put("PlateRegion", plateRegion);
                jsonBody.put("CrdBarcd", barcode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // With ikcoEnabled the add endpoint is called, carrying the existing car id in CcvhCvh;
        // otherwise the update endpoint is called, with UserCarId.
        new ApiRequest(ikcoEnabled ? "/Car/AddNewUserCarV2" : "/car/UpdateUserCarV1", jsonBody, true) {
            @Override
            public void onError(String errorMessage, String exceptionMessage) {
                UiUtils.showDialog(AddVehicleActivity.this, new MessageDialog(AddVehicleActivity.this, errorMessage, null, 3, null));
            }

            @Override
            public void onFailure(String message, String displayMessage) {
                UiUtils.showDialog(AddVehicleActivity.this, new MessageDialog(AddVehicleActivity.this, message, null, 3, null));
            }

            @Override
            public void onSuccess(JSONObject output) {
                // The barcode is saved under the plate parts joined as second part, letter code,
                // third part, region. For example "12", "X", "345" and "67" give the key
                // "12X34567".
                Statics.saveBarcodeByPlate(plateSecondPart + plateLetter + plateThirdPart + plateRegion, barcode);
                UiUtils.showDialog(AddVehicleActivity.this, new MessageDialog(AddVehicleActivity.this, "شناسه خودرو با موفقیت ثبت شد.", view -> finish(),
                        2, null));
            }

            @Override
            public void onComplete(JSONObject output) {
                loadingContainer.setVisibility(View.GONE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The keyboard is hidden and the overlay is shown while the request runs; onComplete hides
        // the overlay.
        UiUtils.hideKeyboard(chassisField);
        loadingContainer.bringToFront();
        loadingContainer.invalidate();
        loadingContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Handles the OCR result for plateRequestCode. Only the text after the first space, and then
     * after the first newline, is kept. It is accepted as a chassis number only if it contains
     * only letters, digits and spaces and is 8 or 17 characters long. For example "CHS 12345678"
     * becomes "12345678", which has length 8 and fills chassisField; any other length shows an
     * error dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == plateRequestCode) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    String result = data.getStringExtra("String");
                    // requireNonNull throws when the result intent has no "String" extra.
                    if (Objects.requireNonNull(result).contains(" ")) {
                        result = result.substring(result.indexOf(" ") + 1);
                    }
                    if (result.contains("\n")) {
                        result = result.substring(result.indexOf("\n") + 1);
                    }
                    // Spaces pass the pattern, so a kept text that contains spaces is still
                    // accepted when its total length is 8 or 17.
                    if (result.matches("[a-zA-Z0-9 ]*") && (result.length() == 8 || result.length() == 17)) {
                        chassisField.setText(result);
                    } else {
                        UiUtils.showDialog(this, new MessageDialog(this, "متن اسکن شده مربوط شاسی خودرو نیست. لطفاً مجددا تلاش نمایید.", null, 0, null));
                    }
                    UiUtils.log("AddVehicleActivity", "Text read: " + result);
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
     * Builds the form. The order matters: setContentView comes before bindViews, and bindViews
     * comes before anything uses a view field. The brand request starts here, but editMode and
     * vehicle, which its callback reads, are assigned further down in this method.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vehicle);
        bindViews();
        loadBrands();
        TextView insertDataText = findViewById(R.id.tv_insert_vehicle_data);
        // A single space is set first and the clickable chassis-help text appended, so the span
        // covers only the appended part; enableLinks then makes it tappable.
        SpannableString prefixSpannable = new SpannableString(" ");
        SpannableString clickableSpannable = createClickableText("شماره شاسی دقیقا کجاست؟", v ->
                UiUtils.showDialog(AddVehicleActivity.this, new LayoutDialog(AddVehicleActivity.this, R.layout.dialog_show_chassis_number)));
        insertDataText.setText(prefixSpannable);
        insertDataText.append(clickableSpannable);
        enableLinks(insertDataText);

        LinearLayout linearLayout1 = (LinearLayout) findViewById(R.id.ll_exp_date_container);
        LinearLayout linearLayout2 = (LinearLayout) findViewById(R.id.ll_exp_km_container);
        ImageView cardScanButton = (ImageView) findViewById(R.id.iv_card_scan);
        TextView dateET = (TextView) findViewById(R.id.et_exp_date_field);
        TextView kmET = (TextView) findViewById(R.id.et_exp_km_field);
        // plateNames keeps the order of plates, so a position in the letter spinner maps straight
        // back to a plate code.
        plates = DataManager.getPlates();
        vehicles = DataManager.getVehicles();

        List<String> plateNames = new ArrayList<>();

        for (PlateItem item : plates) {
            plateNames.add(item.getName());
        }

        ArrayAdapter<String> plateAdapter = new ArrayAdapter<>(this, R.layout.item_spinner, plateNames);
        plateLetterSpinner.setAdapter(plateAdapter);

        // On the keyboard's Done action the add button is clicked. Returning false in both cases
        // lets the system still apply its own handling of the action.
        TextView.OnEditorActionListener returnedListener = (v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                addVehicleButton.performClick();
                return false;
            }
            return false;
        };

        // null means add mode; the block below runs only for an existing vehicle.
        vehicle = (Vehicle) getIntent().getSerializableExtra("vehicle");

        chassisField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        if (vehicle != null) {

            editMode = true;
            // ikcoEnabled takes the negation of vehicle.isIkco(), and the brand section is visible
            // only when it is true.
            ikcoEnabled = !vehicle.isIkco();
            brandsLayout.setVisibility(ikcoEnabled ? View.VISIBLE : View.GONE);
            chassisField.setText(vehicle.getVin());
            // In edit mode the chassis number is shown but cannot be changed.
            chassisField.setEnabled(false);
            plateTwoDigitField.setText(vehicle.getTwoNumPelak());
            plateThreeDigitField.setText(vehicle.getThreeNumPelak());
            plateRegionField.setText(vehicle.getRegionPelak());
            barcodeField.setText(vehicle.getBarcode());
            String plateLetter = vehicle.getAlphabetPelak();
            String vehicleGuarantyDateEnd = vehicle.getIkcoExpireDate();
            String vehicleGuarantyKM = vehicle.getIkcoGuarantyDistance();
            UiUtils.log("TAG", "vehicleGuarantyDateEnd " + vehicleGuarantyDateEnd);

            // A value of "0" leaves the expiry row as the layout defines it. Both strings must be
            // non-null, since equals is called on them.
            if (!vehicleGuarantyDateEnd.equals("0")) {
                linearLayout1.setVisibility(View.VISIBLE);
                dateET.setText(vehicleGuarantyDateEnd);
                dateET.setEnabled(false);
            }

            if (!vehicleGuarantyKM.equals("0")) {
                linearLayout2.setVisibility(View.VISIBLE);
                // The distance is passed through UiUtils.formatNumber before display, and the
                // field is read-only.
                kmET.setText(UiUtils.formatNumber(vehicleGuarantyKM));
                kmET.setEnabled(false);
            }

            // The letter whose code equals the vehicle's letter is selected. The try catches any
            // exception, so a null letter leaves the spinner at its default position.
            try {
                for (int i = 0; i < plates.size(); i++) {
                    if (plateLetter.equals(plates.get(i).getCode())) {
                        plateLetterSpinner.setSelection(i);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            LinearLayout optionsContainer = findViewById(R.id.ll_vehicle_options_containe);
            // The option cards are shown only when ikcoEnabled is false. Their containers are
            // looked up inside optionsContainer.
            optionsContainer.setVisibility(ikcoEnabled ? View.GONE : View.VISIBLE);
            ikcoCardContainer = optionsContainer.findViewById(R.id.ll_ikco_card_container);
            goldenCardContainer = optionsContainer.findViewById(R.id.ll_golden_card_container);
            technicalDetailsContainer = optionsContainer.findViewById(R.id.ll_technical_details_container);
            khalafiDetailsContainer = optionsContainer.findViewById(R.id.ll_khalafi_details_container);
            // The ikco card, technical-details and khalafi cards each start another screen,
            // passing the vehicle or its VIN where the screen needs it. The golden card instead
            // runs checkGoldenCard with the VIN and vehicle name.
            ikcoCardContainer.setOnClickListener(v -> {
                startActivity(IKCOCardAuthenticationActivity.newIntent(AddVehicleActivity.this, vehicle, false, false));
            });
            goldenCardContainer.setOnClickListener(v -> {
                checkGoldenCard(vehicle.getVin(), vehicle.getVehicleName());
            });
            technicalDetailsContainer.setOnClickListener(v -> {
                startActivity(DocumentListActivity.createIntent(AddVehicleActivity.this, vehicle.getVin()));
            });
            khalafiDetailsContainer.setOnClickListener(v -> {
                startActivity(KhalafiActivity.getStartIntent(AddVehicleActivity.this));
            });


            // The confirmation dialog's action, not the button itself, calls deleteVehicle.
            removeVehicleButton.setOnClickListener(v -> UiUtils.showDialog(AddVehicleActivity.this, new MessageDialog(AddVehicleActivity.this,
                    "آیا از حذف این خودرو اطمینان دارید؟",
                    view -> deleteVehicle(vehicle),
                    1, null)));

            // In edit mode, Done on the region field submits; in add mode, Done on the chassis
            // field does.
            plateRegionField.setOnEditorActionListener(returnedListener);
        } else {
            chassisField.setOnEditorActionListener(returnedListener);
        }

        // The scan result comes back through onActivityResult under plateRequestCode.
        cardScanButton.setOnClickListener(v -> {
            // Launch the OCR scanner for the chassis number.
            Intent intent = new Intent(getApplicationContext(), OcrCaptureActivity.class);
            intent.putExtra("AutoFocus", true);
            startActivityForResult(intent, plateRequestCode);
        });

        // Edit mode relabels the button and the instruction text, and the title depends on
        // ikcoEnabled.
        if (editMode) {
            addVehicleButton.setText("ثبت تغییرات");
            insertDataText.setText("پلاک خودرو خود را می\u200cتوانید ویرایش نمایید.");
            titleView.setText(ikcoEnabled ? R.string.title_view_vehicle : R.string.title_edit_vehicle);
        }

        // One button serves both modes. editMode, set earlier in this method, picks the submit
        // path.
        addVehicleButton.setOnClickListener(v -> {
            if (editMode) {
                submitEdit();
            } else {
                submitNew();
            }
        });

        Handler handler = new Handler();
        // The handler posts to the current thread's looper, so focus moves to the plate field 300
        // ms after onCreate.
        handler.postDelayed(() -> plateTwoDigitField.requestFocus(), 300);
        new ActivityDecorator.Builder(AddVehicleActivity.this).apply();

        removeVehicleButton.setVisibility(editMode ? View.VISIBLE : View.GONE);

        // The switch recolors the two labels, shows or hides the brand section and copies its
        // state into ikcoEnabled, which chooses the request shape on submit.
        ikcoSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            noIkcoText.setTextColor(getResources().getColor(isChecked ? R.color.colorAccent : R.color.textColorInverse));
            isIkcoText.setTextColor(getResources().getColor(isChecked ? R.color.textColorInverse : R.color.isacoColorAccent2));
            brandsLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            ikcoEnabled = ikcoSwitch.isChecked();
        });
        // editMode together with !vehicle.isIkco() is the same case as editMode with ikcoEnabled
        // true. Every input is disabled and the submit button hidden, which makes the screen
        // read-only.
        if (editMode && !vehicle.isIkco()) {
            brandSpinner.setEnabled(false);
            brandSpinner.setClickable(false);
            modelSpinner.setEnabled(false);
            modelSpinner.setClickable(false);
            packageSpinner.setEnabled(false);
            packageSpinner.setClickable(false);
            yearSpinner.setEnabled(false);
            yearSpinner.setClickable(false);
            barcodeField.setEnabled(false);
            barcodeField.setClickable(false);
            plateTwoDigitField.setEnabled(false);
            plateTwoDigitField.setClickable(false);
            plateThreeDigitField.setEnabled(false);
            plateThreeDigitField.setClickable(false);
            plateRegionField.setEnabled(false);
            plateRegionField.setClickable(false);
            plateLetterSpinner.setEnabled(false);
            plateLetterSpinner.setClickable(false);
            insertDataText.setText(getString(R.string.none_ikco_vehicle_not_editable));
            addVehicleButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The switch row is hidden in edit mode, so the mode chosen from the vehicle cannot be
        // changed there.
        findViewById(R.id.lyt_ikco_switch).setVisibility(editMode ? View.GONE : View.VISIBLE);
        // The watchers are added once; a resume after another screen would add them again.
        if (!watchersAdded) {
            watchersAdded = true;
            // A length greater than 1 opens the letter dropdown. Each later edit that leaves two
            // or more digits opens it again.
            plateTwoDigitField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s != null) {
                        if (s.toString().length() > 1) {
                            plateLetterSpinner.performClick();
                        }
                    }
                }
            });

            // A length greater than 2 moves focus to the region field.
            plateThreeDigitField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s != null) {
                        if (s.toString().length() > 2) {
                            plateRegionField.requestFocus();
                        }
                    }
                }
            });
        }

        // Choosing a letter moves focus to the three-digit field. This completes the entry chain
        // of two digits, letter, three digits and region. Because this is a setter, each resume
        // replaces the previous listener rather than adding another.
        plateLetterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                plateThreeDigitField.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The labels are first colored from the switch's current state, and setChecked then syncs
        // the switch with ikcoEnabled. If that changes the state, the switch listener recolors the
        // labels and updates the brand section again.
        noIkcoText.setTextColor(ikcoSwitch.isChecked() ? getResources().getColor(R.color.colorAccent) : getResources().getColor(R.color.textColorInverse));
        isIkcoText.setTextColor(ikcoSwitch.isChecked() ? getResources().getColor(R.color.textColorInverse) : getResources().getColor(R.color.isacoColorAccent2));
        ikcoSwitch.setChecked(ikcoEnabled);
        brandsLayout.setVisibility(ikcoSwitch.isChecked() ? View.VISIBLE : View.GONE);
    }

    /**
     * Validates the add form and posts a new vehicle. The else-if chain reports only the first
     * failing check, in this order: chassis, barcode, brand, model, year, package, duplicate. The
     * spinner checks apply only with ikcoEnabled. The plate parts are checked only after all of
     * these pass.
     */
    protected void submitNew() {
        // Reset errors.
        chassisField.setError(null);
        String chasis = chassisField.getText().toString();
        plateSecondPart = Objects.requireNonNull(plateTwoDigitField.getText()).toString();
        plateThirdPart = Objects.requireNonNull(plateThreeDigitField.getText()).toString();
        if (plates.size() > 0) {
            plateLetter = plates.get(plateLetterSpinner.getSelectedItemPosition()).getCode();
        }
        plateRegion = Objects.requireNonNull(plateRegionField.getText()).toString();
        barcode = Objects.requireNonNull(barcodeField.getText()).toString();
        boolean cancel = false;
        View focusView = null;

        // Check for a valid chassis number.
        if (TextUtils.isEmpty(chasis)) {
            chassisField.setError(getString(R.string.empty_field_error_fa));
            focusView = chassisField;
            cancel = true;
        } else if (chasis.length() != 8 && chasis.length() != 17) {
            chassisField.setError(getString(R.string.chassis_field_length_error));
            cancel = true;
            focusView = chassisField;
        } else if (!TextUtils.isEmpty(barcode) && !isValidBarcodeLength(barcode.length())) {
            barcodeField.setError(getString(R.string.barcode_field_length_error));
            cancel = true;
            focusView = barcodeField;
        } else if (TextUtils.isEmpty(barcode)) {
            barcodeField.setError(getString(R.string.barcode_field_empty_error));
            cancel = true;
            focusView = barcodeField;
        } else if (selectedBrand == null && ikcoEnabled) {
            // The selected row's TextView is turned red and shows the error text. When the spinner
            // has no row view, a Toast is shown instead.
            TextView selectedTextView = (TextView) brandSpinner.getSelectedView();
            if (selectedTextView != null) {
                selectedTextView.setError("");
                selectedTextView.setTextColor(Color.RED);
                selectedTextView.setText(getString(R.string.brand_field_error));
            } else {
                Toast.makeText(brandSpinner.getContext(), getString(R.string.brand_field_error), Toast.LENGTH_SHORT).show();
            }
            cancel = true;
            focusView = brandSpinner;
        } else if (selectedCarModel == null && ikcoEnabled) {
            TextView selectedTextView = (TextView) modelSpinner.getSelectedView();
            if (selectedTextView != null) {
                selectedTextView.setError("");
                selectedTextView.setTextColor(Color.RED);
                selectedTextView.setText(getString(R.string.model_field_error));
            } else {
                Toast.makeText(modelSpinner.getContext(), getString(R.string.model_field_error), Toast.LENGTH_SHORT).show();
            }
            cancel = true;
            focusView = modelSpinner;
        } else if (selectedCarYear == null && ikcoEnabled) {
            TextView selectedTextView = (TextView) yearSpinner.getSelectedView();
            if (selectedTextView != null) {
                selectedTextView.setError("");
                selectedTextView.setTextColor(Color.RED);
                selectedTextView.setText(getString(R.string.year_field_error));
            } else {
                Toast.makeText(yearSpinner.getContext(), getString(R.string.year_field_error), Toast.LENGTH_SHORT).show();
            }
            cancel = true;
            focusView = yearSpinner;
        } else if (selectedCarTip == null && ikcoEnabled) {
            TextView selectedTextView = (TextView) packageSpinner.getSelectedView();
            if (selectedTextView != null) {
                selectedTextView.setError("");
                selectedTextView.setTextColor(Color.RED);
                selectedTextView.setText(getString(R.string.tip_field_error));
            } else {
                Toast.makeText(packageSpinner.getContext(), getString(R.string.tip_field_error), Toast.LENGTH_SHORT).show();
            }
            cancel = true;
            focusView = packageSpinner;
        } else {
            // The last 8 characters of the entry must not appear anywhere inside a saved chassis
            // number; the comparison ignores case. The earlier length check makes chasis at least
            // 8 long. For example, ABCDEFGHJ12345678 yields 12345678, and a saved XYZ12345678
            // contains it, so the form stops with an error.
            vehicles = DataManager.getVehicles();
            for (Vehicle v : vehicles) {
                if (v.getChasisNumber().toLowerCase().contains(chasis.substring(chasis.length() - 8).toLowerCase())) {
                    chassisField.setError(getString(R.string.vehicle_is_already_added));
                    cancel = true;
                    focusView = chassisField;
                    break;
                }
            }
        }
        // Every branch that sets cancel also sets focusView, so it is non-null here.
        if (cancel) {
            // There was an error; don't attempt register and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Check for a valid plate part.
            if (!validatePlatePart(plateTwoDigitField, plateSecondPart, 2)) {
                return;
            }

            // Check for a valid plate part.
            if (!validatePlatePart(plateThreeDigitField, plateThirdPart, 3)) {
                return;
            }

            // Check for a valid plate part.
            if (!validatePlatePart(plateRegionField, plateRegion, 2)) {
                return;
            }
            // The ikcoEnabled branch reads the selected model, package and year, which the checks
            // above guarantee are non-null in that case.
            JSONObject jsonBody = new JSONObject();
            if (ikcoEnabled) {
                try {
                    jsonBody.put("MobileNumber", Statics.getMobileNumber());
                    jsonBody.put("Chs", chasis);
                    jsonBody.put("CcvhPlateAlph", plateLetter);
                    jsonBody.put("CcvhPlateSec", plateSecondPart);
                    jsonBody.put("CcvhPlateThr", plateThirdPart);
                    jsonBody.put("CcvhPlateReg", plateRegion);
                    jsonBody.put("CcvhIsIkco", 2);
                    jsonBody.put("CcvhEnginNo", "");
                    jsonBody.put("CcvhCrdBarcd", barcode);
                    jsonBody.put("CcvhCvmdVmd", selectedCarModel.getCvmdVmd());
                    jsonBody.put("CvtpVtp", selectedCarTip.getCvtpVtp());
                    jsonBody.put("CvtpYear", selectedCarYear.getCvtpYear());
                    jsonBody.put("CvtpZaldatoTipId", selectedCarTip.getCvtpZaldatoTipId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    jsonBody.put("MobileNumber", Statics.getMobileNumber());
                    jsonBody.put("ChassisNum", chasis);
                    jsonBody.put("PlateAlph", plateLetter);
                    jsonBody.put("PlateSec", plateSecondPart);
                    jsonBody.put("PlateThr", plateThirdPart);
                    jsonBody.put("PlateRegion", plateRegion);
                    jsonBody.put("CrdBarcd", barcode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The ikcoEnabled body goes to the same endpoint that submitEdit uses in that mode;
            // otherwise the add endpoint is used, with ChassisNum.
            new ApiRequest(ikcoEnabled ? "/Car/AddNewUserCarV2" : "/Car/AddUserNewCarV1", jsonBody, true) {
                @Override
                public void onError(String errorMessage, String exceptionMessage) {
                    UiUtils.showDialog(AddVehicleActivity.this, new MessageDialog(AddVehicleActivity.this, errorMessage, null, 3, null));
                }

                @Override
                public void onFailure(String message, String displayMessage) {
                    UiUtils.showDialog(AddVehicleActivity.this, new MessageDialog(AddVehicleActivity.this, message, null, 3, null));
                }

                @Override
                public void onSuccess(JSONObject output) {
                    UiUtils.log("TAG", "AddNewUserCarV1: " + output);
                    // The barcode is stored under the same plate key layout as in submitEdit, read
                    // from the fields copied at the start of this method.
                    Statics.saveBarcodeByPlate(plateSecondPart + plateLetter + plateThirdPart + plateRegion, barcode);
                    UiUtils.showDialog(AddVehicleActivity.this, new MessageDialog(AddVehicleActivity.this, "خودروی شما با موفقیت ثبت شد.", view -> finish(),
                            2, null));
                }

                @Override
                public void onComplete(JSONObject output) {
                    loadingContainer.setVisibility(View.GONE);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            UiUtils.hideKeyboard(chassisField);
            // The keyboard is hidden and the overlay is shown while the request runs; onComplete
            // hides the overlay.
            loadingContainer.bringToFront();
            loadingContainer.invalidate();
            loadingContainer.setVisibility(View.VISIBLE);
        }
    }
}
