/*
 * Shows and edits the user's profile. onCreate wires the form, starts from the locally stored
 * profile, and calls loadProfile to fetch the server copy; loadProfile replaces the profile field,
 * saves it locally and fills the form through bindProfile. Choosing a province reloads the city
 * spinner through loadCities, which keeps the cities list in the same order as the spinner items
 * so that a spinner position maps back to a city code. The store button checks the required fields
 * and the email, then saveProfile copies the form into the profile object, skips the request when
 * nothing has changed, and otherwise posts it and saves locally on success. Requests run on
 * AsyncTask's serial executor, so they run one at a time in the order they are queued.
 */
package ir.landatix.isaco.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;

import shared.app.core.dialogs.LayoutDialog;
import shared.app.core.dialogs.MessageDialog;
import shared.app.core.network.ApiRequest;
import shared.app.core.utils.JalaliDateValue;
import shared.app.core.utils.UiUtils;

import ir.landatix.isaco.R;
import ir.landatix.isaco.app.MyApplication;
import ir.landatix.isaco.models.DataManager;
import ir.landatix.isaco.models.ProvinceCity;
import ir.landatix.isaco.models.Statics;
import ir.landatix.isaco.models.profile.Profile;
import ir.landatix.isaco.views.MasButton;
import ir.landatix.isaco.views.ProgressbarContainer;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import me.toptas.fancyshowcase.FancyShowCaseQueue;
import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends MasActivity {
    private ImageView profileImage;
    private MasButton storeButton;
    private EditText firstNameField;
    private EditText lastNameField;
    private EditText emailField;
    private Spinner provinceSpinner;
    private Spinner citySpinner;
    private Spinner sexSpinner;
    private ProgressBar progressBar3;
    private LinearLayout placesContainer;
    private LinearLayout vehiclesContainer;
    private LinearLayout logoutContainer;
    /**
     * Province codes in the same index order as the province_names array used by the province
     * spinner, so a spinner position is also an index into this array.
     */
    private String[] provinceCodes;
    private CheckBox deafCheckBox;
    private DatePickerDialog birthDatePicker;
    private TextView birthDateView;
    /**
     * Profile being shown and edited. It starts as the locally stored copy, is replaced by the
     * server copy in loadProfile, and receives the form values in saveProfile before they are
     * sent.
     */
    private Profile profile;
    /**
     * Set when a save request is sent and cleared only when it succeeds. After a failed save, the
     * no-change check in saveProfile is therefore skipped and the next press sends the profile
     * again.
     */
    private boolean unsavedEdits;
    /**
     * Cities of the current province, in the same order as the city spinner items; saveProfile
     * reads a city code by the spinner position.
     */
    private ArrayList<ProvinceCity> cities = new ArrayList<>();

    /**
     * Fetches the cities of one province and refills the city spinner, preselecting the profile's
     * saved city; the small progress bar shows while the request runs.
     */
    private void loadCities(final String provinceCode) {
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("Prov", provinceCode);
            progressBar3.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Queued on the serial executor, so it runs after any earlier request from this screen.
        new ApiRequest("/Lng/GetCity", requestData, true) {
            @Override
            protected void onComplete(JSONObject response) {
            }

            @Override
            protected void onSuccess(JSONObject response) {
                // Cleared first so the list never mixes cities of two provinces and stays in step
                // with the new adapter.
                cities.clear();

                ArrayList<String> cityNames = new ArrayList<>();
                JSONArray cityItems;
                // index of the profile's saved city in the loaded list
                int selectedCityItem = 0;
                // A missing Data key falls back to an empty array, which gives an empty spinner
                // and an empty cities list.
                String results = response.optString("Data", "[]");
                try {
                    cityItems = new JSONArray(results);
                    for (int i = 0; i < cityItems.length(); i++) {
                        JSONObject cityObject = cityItems.getJSONObject(i);
                        String cityCode = cityObject.optString("CityCode", "");
                        String cityName = cityObject.optString("CityDes", "");

                        // Matches ignore case. If several entries match, the last one wins; with
                        // no match the first city stays selected. This reads the profile field, so
                        // loadProfile must assign it before binding triggers this request.
                        if (profile != null && profile.getCityCode() != null &&
                                profile.getCityCode().equalsIgnoreCase(cityCode))
                            selectedCityItem = i;

                        cityNames.add(cityName);
                        ProvinceCity city = new ProvinceCity(cityCode, cityName);
                        cities.add(city);
                    }
                } catch (JSONException e) {
                    // On a malformed entry the loop stops, and the cities read so far are still
                    // shown.
                    e.printStackTrace();
                }

                // Built from cityNames, which has the same order as cities, so positions agree
                // between the spinner and the list.
                ArrayAdapter<String> adapter = new ArrayAdapter<>(ProfileActivity.this,
                        R.layout.item_spinner,
                        cityNames);
                citySpinner.setAdapter(adapter);
                citySpinner.setSelection(selectedCityItem);
                progressBar3.setVisibility(View.GONE);

            }

            @Override
            protected void onFailure(String message, String url) {
                // Both failure paths hide the city progress bar and show the message in a dialog.
                progressBar3.setVisibility(View.GONE);
                UiUtils.showDialog(
                        ProfileActivity.this,
                        new MessageDialog(ProfileActivity.this, message, null, 3, null)
                );
            }

            @Override
            protected void onError(String message, String url) {
                progressBar3.setVisibility(View.GONE);
                UiUtils.showDialog(
                        ProfileActivity.this,
                        new MessageDialog(ProfileActivity.this, message, null, 3, null)
                );
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Fetches the profile for this installation's application id. On success it stores the profile
     * and binds it to the form; the progress container is hidden in onComplete.
     */
    private void loadProfile() {

        String clm = Long.toString(ir.landatix.isaco.models.Statics.getApplicationId());
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("Clm", clm);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new ApiRequest(
                "/Lng/EditProfile",
                requestData,
                true
        ) {
            @Override
            protected void onComplete(JSONObject response) {
                progressContainer.setVisibility(View.GONE);
            }

            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    GsonBuilder builder = new GsonBuilder();
                    // Final, transient and static fields of Profile are skipped when mapping the
                    // JSON.
                    builder.excludeFieldsWithModifiers(Modifier.FINAL,
                            Modifier.TRANSIENT,
                            Modifier.STATIC);
                    builder.serializeNulls();
                    Gson gson = builder.create();
                    // Only the first element of the Data array is used. A missing array throws
                    // here, and the catch below leaves the earlier profile and the form untouched.
                    // For IsDeaf, "1" becomes true and any other value, including a missing one,
                    // becomes false.
                    JSONObject jsonProfile = (JSONObject) Objects.requireNonNull(response.optJSONArray("Data")).
                            get(0);
                    // the server sends IsDeaf as a string flag, the profile stores a boolean
                    jsonProfile.put("IsDeaf", jsonProfile.optString("IsDeaf").equals("1"));
                    // The profile is assigned before bindProfile, because the province selection
                    // made there can trigger loadCities, which reads this field to preselect the
                    // city.
                    profile = gson.fromJson(jsonProfile.toString(), Profile.class);
                    profile.save();
                    bindProfile(profile);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            protected void onFailure(String message, String url) {
                UiUtils.showDialog(
                        ProfileActivity.this,
                        new MessageDialog(ProfileActivity.this, message, null, 3, null)
                );
            }

            @Override
            protected void onError(String message, String url) {
                UiUtils.showDialog(
                        ProfileActivity.this,
                        new MessageDialog(ProfileActivity.this, message, null, 3, null)
                );
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        // Shown after the request is queued and raised above sibling views, so it covers the form
        // until onComplete hides it.
        progressContainer.bringToFront();
        progressContainer.invalidate();
        progressContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Checks the fields in argument order and stops at the first empty one, focusing it and
     * attaching an error message. Returns true when every field has text, and also when no fields
     * are passed.
     */
    private boolean validateRequired(EditText... editTexts) {
        for (EditText editText : editTexts) {
            if (TextUtils.isEmpty(editText.getText().toString())) {
                editText.requestFocus();
                editText.setError("خالی است");
                return false;
            }
        }
        return true;
    }

    /**
     * Copies the profile's values into the form and leaves a field unchanged when its value is
     * null; the deaf checkbox is always set.
     */
    private void bindProfile(Profile profile) {
        String name = profile.getName();
        if (name != null)
            firstNameField.setText(name);

        String family = profile.getLastName();
        if (family != null)
            lastNameField.setText(family);

        String email = profile.getEmail();
        if (email != null)
            emailField.setText(email);

        String provinceCode = profile.getProvinceCode();
        if (provinceCode != null) {
            int resultIndex = 0;
            // Linear search for the saved province code. With no match the first province is
            // selected; with duplicates the last match wins. A changed selection fires the
            // province listener, which reloads the cities.
            for (int i = 0; i < provinceCodes.length; i++)
                if (provinceCodes[i].equals(provinceCode))
                    resultIndex = i;
            provinceSpinner.setSelection(resultIndex);
        }

        Integer sex = profile.getSex();
        // Sex values start at 1 while spinner positions start at 0, so sex 2 selects position 1;
        // saveProfile adds the 1 back.
        if (sex != null)
            sexSpinner.setSelection(sex - 1);

        String birthDate = profile.getBirthDate();
        if (birthDate != null)
            birthDateView.setText(birthDate);

        deafCheckBox.setChecked(profile.isDeaf());
    }

    /**
     * Builds the intent that opens this screen; it carries no extras.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, ProfileActivity.class);
    }

    /**
     * Copies the form into the profile field and posts it. When the form matches storedProfile and
     * no earlier save is pending, it shows a no-change message instead of sending.
     */
    protected void saveProfile(Profile storedProfile) {
        boolean noChangeMade = false;
        JSONObject jsonParam = new JSONObject();
        try {
            String name = firstNameField.getText().toString();
            String family = lastNameField.getText().toString();
            boolean isDeaf = deafCheckBox.isChecked();
            String email = emailField.getText().toString();
            // Spinner positions index directly into the matching provinceCodes and cities arrays.
            String provinceCode = provinceCodes[provinceSpinner.getSelectedItemPosition()];
            String cityCode = "";
            // With no cities loaded, for example after a failed city request, an empty city code
            // is sent.
            if (cities.size() > 0)
                cityCode = cities.get(citySpinner.getSelectedItemPosition()).getCode();
            // Position 0 maps to sex 1, matching bindProfile.
            int sex = sexSpinner.getSelectedItemPosition() + 1;
            String birthDate = birthDateView.getText().toString();

            // The comparison is skipped while unsavedEdits is set. The click handler passes the
            // profile field itself, and the setters below overwrite it, so after a failed save it
            // would always match the form.
            if (storedProfile != null && !unsavedEdits) {
                try {
                    // All text comparisons ignore case. Any exception here, such as unboxing a
                    // null stored sex, leaves noChangeMade false, so the save goes ahead.
                    if (name.equalsIgnoreCase(storedProfile.getName())
                            && family.equalsIgnoreCase(storedProfile.getLastName())
                            && sex == storedProfile.getSex()
                            && provinceCode.equalsIgnoreCase(storedProfile.getProvinceCode())
                            && cityCode.equalsIgnoreCase(storedProfile.getCityCode())
                            && email.equalsIgnoreCase(storedProfile.getEmail())
                            && isDeaf == storedProfile.isDeaf()
                            && birthDate.equalsIgnoreCase(storedProfile.getBirthDate()))
                        noChangeMade = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // The in-memory profile takes the form values before the request is sent; it is
            // written locally only on success.
            profile.setName(name);
            profile.setLastName(family);
            profile.setEmail(email);
            profile.setProvinceCode(provinceCode);
            profile.setCityCode(cityCode);
            profile.setSex(sex);
            profile.setBirthDate(birthDate);
            profile.setIsDeaf(isDeaf);

            // A checked deaf box is sent as IsDeaf "1" and an unchecked one as "2"; loadProfile
            // treats only "1" as true.
            jsonParam.put("Clm", Statics.getApplicationId());
            jsonParam.put("Nam", name);
            jsonParam.put("Fml", family);
            jsonParam.put("Sex", sex);
            jsonParam.put("BrtDte", birthDate);
            jsonParam.put("Prov", provinceCode);
            jsonParam.put("Cit", cityCode);
            jsonParam.put("IsDeaf", isDeaf ? "1" : "2");
            jsonParam.put("Email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Built up front but executed only when a change is found.
        ApiRequest request = new ApiRequest("/Lng/SaveProfile", jsonParam, true) {
            @Override
            public void onComplete(JSONObject response) {
                progressContainer.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // Local storage is updated only after the server accepts the profile. The
                    // success dialog's callback closes the screen.
                    ProfileActivity.this.profile.save();
                    unsavedEdits = false;
                    UiUtils.showDialog(
                            ProfileActivity.this,
                            new MessageDialog(
                                    ProfileActivity.this,
                                    "پروفایل شما با موفقیت ذخیره شد.",
                                    v -> ProfileActivity.this.finish(),
                                    2,
                                    null
                            )
                    );
                    firstNameField.getText().toString();
                    lastNameField.getText().toString();
                    emailField.getText().toString();
                    birthDateView.getText().toString();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message, String url) {
                // Hides the progress container and shows the server's message.
                progressContainer.setVisibility(View.GONE);
                UiUtils.showDialog(
                        ProfileActivity.this,
                        new MessageDialog(ProfileActivity.this, message, null, 3, null)
                );
            }

            @Override
            public void onError(String message, String url) {
                UiUtils.showDialog(
                        ProfileActivity.this,
                        new MessageDialog(ProfileActivity.this, message, null, 3, null)
                );
            }
        };

        // unsavedEdits is set as the request is sent, so a failed or interrupted save makes the
        // next press send again.
        if (!noChangeMade) {
            unsavedEdits = true;
            request.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            progressContainer.bringToFront();
            progressContainer.invalidate();
            progressContainer.setVisibility(View.VISIBLE);
        } else {
            UiUtils.showDialog(
                    ProfileActivity.this,
                    new MessageDialog(ProfileActivity.this, "تغییری برای ثبت وجود ندارد.", null, 0, null)
            );
        }

    }

    @Override
    void afterResume() {
        // Five showcase steps are built with the same style and shown in queue order: name field,
        // store button, vehicles, places, then logout.
        FancyShowCaseView.Builder builder1 = new FancyShowCaseView.Builder(this);
        builder1.backgroundColor(Color.parseColor("#CC000000"));
        builder1.focusBorderColor(Color.YELLOW);
        builder1.focusOn(firstNameField);
        builder1.title("جهت تکمیل پروفایل خود، نام، نام خانوادادگی و بقیه اطلاعات مورد نیاز را وارد نمایید.");
        // showOnce keys the step by its id, so each step is shown once per id.
        FancyShowCaseView showcaseBuilder1 = builder1.showOnce("39").build();

        FancyShowCaseView.Builder builder2 = new FancyShowCaseView.Builder(this);
        builder2.backgroundColor(Color.parseColor("#CC000000"));
        builder2.focusBorderColor(Color.YELLOW);
        builder2.focusOn(storeButton);
        builder2.title("سپس با لمس این دکمه پروفایل خود را ذخیره نمایید.");
        builder2.focusShape(FocusShape.ROUNDED_RECTANGLE);
        builder2.roundRectRadius(50);
        FancyShowCaseView showcaseBuilder2 = builder2.showOnce("40").build();

        FancyShowCaseView.Builder builder3 = new FancyShowCaseView.Builder(this);
        builder3.backgroundColor(Color.parseColor("#CC000000"));
        builder3.focusBorderColor(Color.YELLOW);
        builder3.focusOn(vehiclesContainer);
        builder3.title("در این قسمت، شما میتوانید خودرو(های) خود را ثبت و آنها را مدیریت نمایید.");
        builder3.focusShape(FocusShape.ROUNDED_RECTANGLE);
        builder3.roundRectRadius(50);
        FancyShowCaseView showcaseBuilder3 = builder3.showOnce("41").build();

        FancyShowCaseView.Builder builder4 = new FancyShowCaseView.Builder(this);
        builder4.backgroundColor(Color.parseColor("#CC000000"));
        builder4.focusBorderColor(Color.YELLOW);
        builder4.focusOn(placesContainer);
        builder4.title("در این قسمت، شما میتوانید مکان(های) خود را ثبت و آنها را مدیریت نمایید.");
        builder4.focusShape(FocusShape.ROUNDED_RECTANGLE);
        builder4.roundRectRadius(50);
        FancyShowCaseView showcaseBuilder4 = builder4.showOnce("42").build();

        FancyShowCaseView.Builder builder5 = new FancyShowCaseView.Builder(this);
        builder5.backgroundColor(Color.parseColor("#CC000000"));
        builder5.focusBorderColor(Color.YELLOW);
        builder5.focusOn(logoutContainer);
        builder5.title("با لمس این دکمه می\u200cتوانید از پروفایل خروج نمایید. توجه داشته باشید که با خروج از پروفایل، تمام اطلاعات شما پاک شده و به مرحله فعالسازی برگردانده خواهید شد.");
        builder5.focusShape(FocusShape.ROUNDED_RECTANGLE);
        builder5.roundRectRadius(50);
        FancyShowCaseView showcaseBuilder5 = builder5.showOnce("43").build();

        // The queue shows the steps one after another, in the order they were added.
        FancyShowCaseQueue sequence = new FancyShowCaseQueue();
        sequence.add(showcaseBuilder1);
        sequence.add(showcaseBuilder2);
        sequence.add(showcaseBuilder3);
        sequence.add(showcaseBuilder4);
        sequence.add(showcaseBuilder5);
        sequence.show();
    }

    @SuppressLint({"StaticFieldLeak", "SetTextI18n"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        progressContainer = (ProgressbarContainer) findViewById(R.id.loading_container);
        firstNameField = (EditText) findViewById(R.id.first_name_field);
        lastNameField = (EditText) findViewById(R.id.last_name_field);
        birthDateView = (TextView) findViewById(R.id.tv_birthdate);
        emailField = (EditText) findViewById(R.id.email_address_field);
        provinceSpinner = (Spinner) findViewById(R.id.province_spinner);
        citySpinner = (Spinner) findViewById(R.id.city_spinner);
        sexSpinner = (Spinner) findViewById(R.id.sex_spinner);
        profileImage = (ImageView) findViewById(R.id.iv_profile_image);
        progressBar3 = (ProgressBar) findViewById(R.id.loading_progressbar2);
        placesContainer = (LinearLayout) findViewById(R.id.ll_my_places_container);
        vehiclesContainer = (LinearLayout) findViewById(R.id.ll_my_vehicles_container);
        logoutContainer = (LinearLayout) findViewById(R.id.ll_logout_container);
        TextView deafLabel=(TextView)findViewById(R.id.tv_is_deaf);
        deafCheckBox = (CheckBox) findViewById(R.id.cb_is_deaf);
        storeButton = (MasButton) findViewById(R.id.btn_store);

        // Supplies the year, month and day that the birth date picker opens on.
        JalaliDateValue jalaliDateValue = new JalaliDateValue(-9125);

        String[] provinces = getResources().getStringArray(R.array.province_names);
        // The names and codes arrays must have the same length and order, since the spinner
        // position is shared between them.
        provinceCodes = getResources().getStringArray(R.array.province_codes);
        ArrayAdapter<String> provinceAdapter = new ArrayAdapter<>(this, R.layout.item_spinner, provinces);
        provinceSpinner.setAdapter(provinceAdapter);
        provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Every selection change reloads the cities for the selected province's code.
                String code = provinceCodes[provinceSpinner.getSelectedItemPosition()];
                loadCities(code);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        String[] sex = getResources().getStringArray(R.array.sex);
        ArrayAdapter<String> sexAdapter = new ArrayAdapter<>(this, R.layout.item_spinner, sex);
        sexSpinner.setAdapter(sexAdapter);

        birthDateView.setOnClickListener(v -> {

            // A new picker is built on each click. The picker's month is zero-based, so one is
            // subtracted when opening and added when formatting: monthOfYear 2 and dayOfMonth 7
            // give the text year/03/07, with a two-digit month and day in English digits.
            birthDatePicker = DatePickerDialog.newInstance(
                    (view1, year, monthOfYear, dayOfMonth) -> birthDateView.setText((year + "/" +
                            String.format(Locale.ENGLISH, "%02d", (monthOfYear + 1)) + "/" +
                            String.format(Locale.ENGLISH, "%02d", dayOfMonth))),
                    jalaliDateValue.year, jalaliDateValue.month - 1, jalaliDateValue.day
            );

            birthDatePicker.setThemeDark(true);
            birthDatePicker.show(getFragmentManager(), "begin date picker");
        });

        // Starts from the locally stored profile; loadProfile replaces it when the server answers.
        profile = DataManager.getProfile();
        loadProfile();


        // Opens the place list; the vehicles container opens the vehicle list with its help text
        // in the same way.
        placesContainer.setOnClickListener(v -> {
            Intent intent = PlaceListActivity.createPlaceListIntent(
                    ProfileActivity.this,
                    "",
                    false
            );
            startActivity(intent);
        });

        vehiclesContainer.setOnClickListener(v -> {
            Intent intent = VehicleListActivity.createIntent(
                    ProfileActivity.this,
                    "با انتخاب هریک از خودروها، می\u200cتوانید در صفحه جزئیات, پلاک آن را ویرایش نمایید، تمامی مستندات مربوط به آن را مشاهده کنید و یا کارت طلایی و ایکو کارت آن را مدیریت نمایید.",
                    false,
                    "UserCarsList"
            );
            startActivity(intent);
        });

        // Asks for confirmation, then resets the app data through
        // MyApplication.resetAndCopyDatabase.
        logoutContainer.setOnClickListener(v -> {
            UiUtils.showDialog(ProfileActivity.this,
                    new MessageDialog(ProfileActivity.this,
                            "آیا به خروج از پروفایل خود اطمینان دارید؟",
                            v1 -> MyApplication.resetAndCopyDatabase(this, true),
                            1,
                            null
                    )
            );
        });

        // First and last name are required. The email may be empty but must be valid when given;
        // only then is the profile saved.
        storeButton.setOnClickListener(v -> {
            if (validateRequired(firstNameField, lastNameField)) {

                String email=emailField.getText().toString();
                if(!TextUtils.isEmpty(email) && !UiUtils.isValidEmail(email)) {
                    emailField.requestFocus();
                    emailField.setError("آدرس ایمیل وارد شده صحیح نیست.");
                }
                else
                    saveProfile(profile);
            }
        });

        emailField.getText().toString();

        // Builds the deaf label from a link span that opens the dialog_deaf layout, followed by
        // plain text; enableLinks lets the span receive clicks.
        deafLabel.setText(ActivationActivity.createLinkSpan("ناشنوا",
                v->{
                    LayoutDialog dialog=new LayoutDialog(ProfileActivity.this, R.layout.dialog_deaf);
                    UiUtils.showDialog(ProfileActivity.this, dialog);
                }));
        deafLabel.append(" هستم");
        deafLabel.append(".");

        ActivationActivity.enableLinks(deafLabel);
    }
}
