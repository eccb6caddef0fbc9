/*
 * Lets the user look up part prices in three ways: by a 10-character code, by a cascade of car
 * group, part group and part name, or by free description text. A vehicle is picked first through
 * VehicleListActivity (request code 0). Its chassis lookup then preselects the car group spinner
 * and loads the part groups. Each lookup is an ApiRequest run on the thread pool, and a shared
 * overlay (progressContainer) is shown while the request runs. Every successful search clears and
 * refills goodItems, which the adapter displays; it then hides the three search cards and shows a
 * toggle button that restores them. The spinners and the part group dialog each put one fixed
 * entry at position 0, so list index i maps to carGroups, partGroups or gsgList at i - 1.
 */
package ir.landatix.isaco.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.widget.ContentLoadingProgressBar;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import shared.app.core.network.ApiRequest;
import shared.app.core.dialogs.MessageDialog;
import shared.app.core.utils.ImageLoadTask;
import shared.app.core.utils.UiUtils;

import ir.landatix.isaco.R;
import ir.landatix.isaco.adapters.GoodItemAdapter;
import ir.landatix.isaco.models.DataManager;
import ir.landatix.isaco.models.Statics;
import ir.landatix.isaco.models.parts.GoodItem;
import ir.landatix.isaco.models.parts.Gsg;
import ir.landatix.isaco.models.parts.PartGroup;
import ir.landatix.isaco.models.vehicle.CarGroup;
import ir.landatix.isaco.models.vehicle.Vehicle;
import ir.landatix.isaco.services.ReminderService;
import ir.landatix.isaco.views.ProgressbarContainer;
import ir.landatix.isaco.views.dialogs.SelectionDialog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields hold the search state shared by the callbacks. carGroups, partGroups and gsgList back
 * the car spinner, the part group dialog and the part name spinner, each shifted by one position.
 * selectedVehicle carries the car code and chassis number that the searches send.
 */
public class PartListActivity extends MasActivity {


    /**
     * Wraps the same goodItems instance, so a search only has to clear and refill that list and
     * then call notifyDataSetChanged to redraw the results.
     */
    private GoodItemAdapter goodItemAdapter;
    /**
     * Result rows. Each search's onSuccess clears this list before adding rows, so results from an
     * earlier search never mix with new ones.
     */
    private ArrayList<GoodItem> goodItems = new ArrayList<>();
    /**
     * Position 0 is the fixed first entry added in loadCars; position p > 0 stands for
     * carGroups.get(p - 1).
     */
    private Spinner carGroupSpinner;
    /**
     * Filled by loadPartNames. Position 0 is a fixed entry and position p > 0 stands for
     * gsgList.get(p - 1); position -1 means no item is selected.
     */
    Spinner partNameSpinner;
    private TextView partGroupText;
    private CardView searchCodeCard;
    private CardView searchSpinnerCard;
    private CardView searchTextCard;
    private EditText partCodeField;
    private EditText partTextField;
    private Button searchCodeButton;
    Button searchSpinnerButton;
    private Button searchTextButton;
    private Button searchToggleButton;
    private TextView taxText;
    private ScrollView scrollView;
    private ListView resultList;
    private LinearLayout listContainer;
    private LinearLayout carGroupContainer;
    private LinearLayout partGroupContainer;
    private LinearLayout partNameContainer;
    private FrameLayout vehicleInfoLayout;
    private ContentLoadingProgressBar loadingCarGroup;
    /**
     * Rebuilt by loadCars and searched by code in fetchChassisInfo to preselect the spinner.
     */
    private ArrayList<CarGroup> carGroups = new ArrayList<>();
    /**
     * Sorted by name in loadPartGroups so it stays in step with partGroupNames minus that list's
     * first entry.
     */
    private ArrayList<PartGroup> partGroups = new ArrayList<>();
    /**
     * Replaced with a new list on each successful loadPartGroups. The dialog reads the field when
     * it is clicked, so it always sees the latest list.
     */
    private ArrayList<String> partGroupNames = new ArrayList<>();
    /**
     * Part name entries for the current part group, cleared at the start of each loadPartNames
     * success callback.
     */
    private ArrayList<Gsg> gsgList = new ArrayList<>();
    private ContentLoadingProgressBar loadingPartGroup;
    private ContentLoadingProgressBar loadingPartName;
    /**
     * Set from the VehicleListActivity result, or created empty when a car group is chosen by
     * hand; in that case only its group code is filled. fetchChassisInfo later fills in the group
     * code and chassis number.
     */
    private Vehicle selectedVehicle;
    private String logTag = PartListActivity.class.getSimpleName();
    private ArrayList<Vehicle> vehicles;

    /**
     * Builds a plain intent with no extras; the screen needs no input from its caller.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, PartListActivity.class);
        return intent;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    void afterResume() {

    }

    /**
     * The framework calls this during setContentView in onCreate, before resultList is looked up,
     * so the empty view is attached only when a search's success callback calls this method again.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        View emptyView = findViewById(R.id.txt_empty);
        // Uses the empty view only as the window handle for closing the soft keyboard.
        UiUtils.hideKeyboard(emptyView);
        if (resultList != null) {

            resultList.setEmptyView(emptyView);
        }


    }

    /**
     * Binds the views, wires the listeners and sizes the result list. It then starts the car group
     * load and opens the vehicle picker. The picker call depends on loadCars already being under
     * way, because the chassis result later looks up the loaded carGroups.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_part_search);
        vehicles = new ArrayList<>();
        searchCodeCard = (CardView) findViewById(R.id.cv_search1);
        searchSpinnerCard = (CardView) findViewById(R.id.cv_search2);
        searchTextCard = findViewById(R.id.cv_search_text);
        listContainer = (LinearLayout) findViewById(R.id.ListViewContainer);
        vehicleInfoLayout = findViewById(R.id.include_item_vehicle);
        scrollView = findViewById(R.id.scrollView);
        carGroupSpinner = searchSpinnerCard.findViewById(R.id.et_vehicle_group_spinner2);
        partGroupText = searchSpinnerCard.findViewById(R.id.et_part_group_spinner);
        carGroupContainer = searchSpinnerCard.findViewById(R.id.ll_car_group_container);
        loadingPartGroup = searchSpinnerCard.findViewById(R.id.loading_part_group);
        loadingPartName = searchSpinnerCard.findViewById(R.id.loading_part_name);
        loadingCarGroup = searchSpinnerCard.findViewById(R.id.loading_car_group);
        partNameSpinner = searchSpinnerCard.findViewById(R.id.et_part_name_spinner);
        partGroupContainer = searchSpinnerCard.findViewById(R.id.ll_part_group_container);
        partNameContainer = searchSpinnerCard.findViewById(R.id.ll_part_name_container);
        partCodeField = searchCodeCard.findViewById(R.id.et_part_code_field);
        partTextField = searchTextCard.findViewById(R.id.et_part_text_field);
        searchCodeButton = searchCodeCard.findViewById(R.id.btn_search_parts1);
        searchSpinnerButton = searchSpinnerCard.findViewById(R.id.btn_search_parts2);
        searchTextButton = searchTextCard.findViewById(R.id.btn_search_parts_text);
        searchToggleButton = (Button) findViewById(R.id.btn_search_toggle);
        taxText = (TextView) findViewById(R.id.txt_tax);
        // Tapping the vehicle card opens the picker again, so the user can switch vehicles.
        vehicleInfoLayout.setOnClickListener(this::selectCarFromMyCars);
        TextView.OnEditorActionListener onEditorActionListener = (v, actionId, event) -> {
            // The DONE key starts the spinner price search, with the text field passed as the
            // source view.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                searchPartPrice(v);
                return true;
            }
            return false;
        };
        partCodeField.setOnEditorActionListener(onEditorActionListener);
        partCodeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the cursor at the end after every change.
                partCodeField.setSelection(partCodeField.getText().length());
                // The code search is allowed only at exactly 10 characters: 9 characters leave the
                // button disabled at half opacity, 10 enable it, and an 11th character disables it
                // again.
                searchCodeButton.setEnabled(s.length() == 10);
                searchCodeButton.setAlpha(s.length() == 10 ? 1f : .5f);
            }
        });
        // The search key goes through performClick, so it runs the same handler and the same
        // length check as a tap on the button.
        partCodeField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchCodeButton.performClick();
                return true;
            }
            return false;
        });

        partTextField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                partTextField.setSelection(partTextField.getText().length());
                // From 3 characters on, the description search button is enabled and takes focus;
                // at 2 or fewer it is disabled and dimmed.
                if (s.length() > 2)
                    searchTextButton.requestFocus();
                searchTextButton.setEnabled(s.length() > 2);
                searchTextButton.setAlpha(s.length() > 2 ? 1f : .5f);
            }
        });

        // The search key starts the description search with the current text; no length check is
        // made here.
        partTextField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchPartByDesc(v, v.getEditableText().toString());
                return true;
            }
            return false;
        });

        // These two fields are declared in MasActivity. The request callbacks below show and hide
        // this overlay.
        progressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
        progressContainer = (ProgressbarContainer) findViewById(R.id.loading_container);
        goodItemAdapter = new GoodItemAdapter(PartListActivity.this, goodItems);
        resultList = (ListView) findViewById(R.id.lv_list);
        ViewGroup.LayoutParams params = resultList.getLayoutParams();
        // Gives the list a fixed 600 dp height, converted to pixels for the screen density; at
        // density 2.0 that is 1200 px.
        int heightDp = 600;
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp,
                getResources().getDisplayMetrics());
        params.height = px;
        resultList.setLayoutParams(params);
        resultList.setAdapter(goodItemAdapter);
        // Clears any earlier error first. Under 10 characters it shows the length error and moves
        // focus to the field; otherwise it starts the code search with the text as typed.
        searchCodeButton.setOnClickListener(v -> {
            partCodeField.setError(null);
            if (partCodeField.getText().length() < 10) {

                partCodeField.setError(getString(R.string.part_number_must_be_10));
                partCodeField.requestFocus();
            } else
                searchPartByCode(partCodeField.getText().toString());

        });
        searchSpinnerButton.setOnClickListener(this::searchPartPrice);
        searchTextButton.setOnClickListener(v -> {
            searchPartByDesc(v, partTextField.getText().toString());
        });
        // Undoes the result view: all three search cards come back, the toggle and tax text hide,
        // and the old results are cleared.
        searchToggleButton.setOnClickListener(v -> {

            searchCodeCard.setVisibility(View.VISIBLE);
            searchSpinnerCard.setVisibility(View.VISIBLE);
            searchTextCard.setVisibility(View.VISIBLE);
            searchToggleButton.setVisibility(View.GONE);
            taxText.setVisibility(View.GONE);
            goodItems.clear();
            goodItemAdapter.notifyDataSetChanged();
            // The list was just cleared, so getCount is 0 and the container is hidden.
            listContainer.setVisibility(goodItemAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
            findViewById(R.id.txt_empty).setVisibility(View.GONE);
        });

        // Copies the stored vehicles into this screen's list once per creation.
        vehicles.addAll(DataManager.getVehicles());
        loadCars();
        // selectedVehicle has not yet been assigned on this path, so the picker opens on every
        // creation.
        if (selectedVehicle == null)
            selectCarFromMyCars(taxText);
        // A tap anywhere on the part group row acts like a tap on its text view and opens the
        // selection dialog.
        partGroupContainer.setOnClickListener(v -> {
            try {
                partGroupText.performClick();
            } catch (Exception ex) {

            }
        });

        // Opens a searchable dialog over partGroupNames that does not close on outside touches.
        partGroupText.setOnClickListener(v -> {

            SelectionDialog dialog = new SelectionDialog(this, partGroupNames, getString(R.string.please_select_parts), R.style.alert_dialog, getString(R.string.close));
            dialog.setSearchEnabled(true);
            dialog.setCloseOnTouchOutside(false);
            dialog.setOnItemSelected((result, index) -> {
                UiUtils.hideKeyboard(partGroupText);
                partGroupText.setText(result);
                // Index 0 is the fixed first entry and loads nothing. Index 3, for example, maps
                // to partGroups.get(2), which works only because both lists were sorted the same
                // way.
                if (index > 0) {

                    // The car code and VIN come from selectedVehicle, so with no vehicle chosen or
                    // created the part names are not loaded.
                    if (selectedVehicle != null) {

                        String grpCode = partGroups.get(index - 1).getCode();
                        String carCode = selectedVehicle.getGrpCd();
                        String chasis = selectedVehicle.getVin();
                        loadPartNames(grpCode, carCode, chasis);
                    }
                }
            });
            // The dialog opens only after a successful loadPartGroups has filled at least the
            // first entry.
            if (partGroupNames != null && partGroupNames.size() > 0)
                dialog.display();
        });

    }

    /**
     * Restores the car spinner position saved below. Passing false selects the position without
     * animation.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int selectedCarPosition = savedInstanceState.getInt("SelectedCarPosition");
        carGroupSpinner.setSelection(selectedCarPosition, false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores only the car spinner position; the other lists are rebuilt by the network loads.
        outState.putInt("SelectedCarPosition", carGroupSpinner.getSelectedItemPosition());
    }

    /**
     * Request code 0 is the code onActivityResult checks. The View parameter lets this method
     * serve as a click listener reference.
     */
    public void selectCarFromMyCars(View view) {
        startActivityForResult(VehicleListActivity.createIntent(this, "\u0628\u0631\u0627\u06cc \u06a9\u062f\u0627\u0645 \u06cc\u06a9 \u0627\u0632 \u062e\u0648\u062f\u0631\u0648\u0647\u0627\u06cc \u062e\u0648\u062f\u062a\u0627\u0646 \u0645\u06cc\u062e\u0648\u0627\u0647\u06cc\u062f \u0642\u0637\u0639\u0647 \u062c\u0633\u062a\u062c\u0648 \u06a9\u0646\u06cc\u062f\u061f", true, "GetPartPriceByGdm"), 0);
    }

    /**
     * Loads the car groups into carGroupSpinner and attaches the listener that starts
     * loadPartGroups on a selection.
     */
    protected void loadCars() {
        loadingCarGroup.setVisibility(View.VISIBLE);
        JSONObject params = new JSONObject();
        try {
            // The request body holds only this fixed entry.
            params.put("test", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiRequest("/V1/GetCars", params, true) {

            @Override
            public void onComplete(JSONObject response) {

                // Hides the overlay that loadCars shows after starting the request.
                progressContainer.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(JSONObject result) {

                JSONArray jArray = result.optJSONArray("Data");
                GsonBuilder gsonBuilder = new GsonBuilder();
                // Gson skips final, transient and static fields when it maps JSON to CarGroup;
                // serializeNulls affects only output and has no effect on parsing.
                gsonBuilder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
                gsonBuilder.serializeNulls();
                Gson gson = gsonBuilder.create();
                // Clearing first means a repeated load replaces the groups instead of adding
                // duplicates.
                carGroups.clear();
                ArrayList<String> carGroupNames = new ArrayList<>();
                // This fixed entry is the reason every spinner position is shifted by one against
                // carGroups.
                carGroupNames.add("\u0627\u0646\u062a\u062e\u0627\u0628 \u0646\u0645\u0627\u06cc\u06cc\u062f");
                if (jArray != null && jArray.length() > 0) {

                    for (int i = 0; i < jArray.length(); i++) {

                        JSONObject jobject = jArray.optJSONObject(i);
                        // Each array element is turned back into a string and parsed by Gson into
                        // a CarGroup.
                        CarGroup carGroup = gson.fromJson(jobject.toString(), CarGroup.class);
                        carGroups.add(carGroup);
                        carGroupNames.add(carGroup.getName());
                    }


                    ArrayAdapter<String> pnAdapter = new ArrayAdapter<String>(PartListActivity.this, R.layout.item_spinner, carGroupNames);
                    carGroupSpinner.setAdapter(pnAdapter);
                    // Position 0 hides the part group row. Position 2, for example, loads part
                    // groups for carGroups.get(1) and stores that code on selectedVehicle,
                    // creating an empty Vehicle if none was picked.
                    carGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                            partGroupContainer.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
                            if (position > 0) {
                                loadPartGroups(carGroups.get(position - 1).getCode());
                                if (selectedVehicle == null)
                                    selectedVehicle = new Vehicle();
                                selectedVehicle.setGrpCd(carGroups.get(position - 1).getCode());

                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                } else
                    UiUtils.showDialog(PartListActivity.this, new MessageDialog(PartListActivity.this, "\u0647\u06cc\u0686 \u06af\u0631\u0648\u0647 \u062e\u0648\u062f\u0631\u0648\u06cc\u06cc \u06cc\u0627\u0641\u062a \u0646\u0634\u062f!", null, 3, null));


                // The car group spinner loader is hidden here, in onSuccess, after either branch.
                loadingCarGroup.setVisibility(View.GONE);


            }

            // Failures show the messageError text, while errors below show messageDes.
            @Override
            public void onFailure(String message, String messageError) {
                String errMsg = messageError;
                UiUtils.showDialog(PartListActivity.this, new MessageDialog(PartListActivity.this, errMsg, null, 3, null));
            }

            @Override
            public void onError(String messageDes, String messageError) {

                UiUtils.showDialog(PartListActivity.this, new MessageDialog(PartListActivity.this, messageDes, null, 3, null));
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The overlay is shown after the task starts and hidden again in onComplete.
        // bringToFront keeps it drawn above sibling views.
        progressContainer.bringToFront();
        progressContainer.invalidate();
        progressContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the part groups for one car code, fills partGroups and partGroupNames, and resets
     * the part group text and the part name row. It dims and disables the spinner search button.
     */
    private void loadPartGroups(String carCode) {

        loadingPartGroup.setVisibility(View.VISIBLE);
        searchSpinnerButton.setEnabled(false);
        searchSpinnerButton.setAlpha(.5f);
        JSONObject params = new JSONObject();
        try {
            // The car group code is sent as Wvm, together with the app type.
            params.put("Wvm", carCode);
            params.put("AppType", RegistrationActivity.getAppType());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiRequest("/V1/GetGggWithWvmv2", params, true) {

            @Override
            protected void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {

                    // A missing Data array throws JSONException, which is caught below before any
                    // list is touched, so the previous groups stay in place.
                    JSONArray jArray = result.getJSONArray("Data");
                    partGroupNames = new ArrayList<>();
                    partGroups.clear();
                    for (int i = 0; i < jArray.length(); i++) {

                        JSONObject jobject = jArray.getJSONObject(i);
                        PartGroup partGroup = new PartGroup();
                        String groupCode = jobject.optString("WGGR_GGR");
                        String groupName = jobject.optString("WGGR_DES");
                        partGroup.setCode(groupCode);
                        partGroup.setName(groupName);

                        partGroups.add(partGroup);
                        partGroupNames.add(groupName);
                    }
                    Collections.sort(partGroupNames, String.CASE_INSENSITIVE_ORDER);
                    // Both lists must end up in the same order, because the selection dialog maps
                    // a picked name back to its group with index - 1 into partGroups. Names and
                    // groups are both sorted case-insensitively by name, so both sorts produce the
                    // same sequence.
                    Collections.sort(partGroups, (o1, o2) -> String.CASE_INSENSITIVE_ORDER.compare(o1.getName(), o2.getName()));
                    // Inserted after sorting so the fixed entry stays at index 0 and the index - 1
                    // mapping holds.
                    partGroupNames.add(0, "\u0627\u0646\u062a\u062e\u0627\u0628 \u06a9\u0646\u06cc\u062f");
                    // The resulting view changes are posted through partGroupText.
                    partGroupText.post(() -> {
                        loadingPartGroup.setVisibility(View.GONE);
                        partGroupText.setText(partGroupNames.get(0));
                        // A new part group list hides the part name row until a group is chosen
                        // again.
                        partNameContainer.setVisibility(View.GONE);
                        partGroupContainer.setVisibility(partGroups.size() > 0 ? View.VISIBLE : View.GONE);


                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fetches the part names (Gsg entries) for a part group, car code and chassis number, then
     * installs them in partNameSpinner. A null chassis number is sent as an empty string.
     */
    private void loadPartNames(String grpCode, String carCode, String gchs) {
        JSONObject params = new JSONObject();
        loadingPartName.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the row's space in the layout while the names load.
        partNameContainer.setVisibility(View.INVISIBLE);
        if (gchs == null)
            gchs = "";
        try {
            params.put("Id", grpCode);
            params.put("Wvm", carCode);
            params.put("Gchs", gchs);
            params.put("AppType", RegistrationActivity.getAppType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UiUtils.logDebug(logTag, "GetGsgWithWvm: " + params.toString());
        new ApiRequest("/V1/GetGSGWithWvmv2", params, true) {

            @Override
            protected void onSuccess(JSONObject result) {
                super.onSuccess(result);

                ArrayList<String> gsgNames = new ArrayList<>();
                gsgNames.add("\u0627\u0646\u062a\u062e\u0627\u0628 \u06a9\u0646\u06cc\u062f");
                gsgList.clear();
                JSONArray jArray = result.optJSONArray("Data");
                // A missing Data array skips the loop, leaving only the fixed entry in the
                // spinner.
                for (int i = 0; jArray != null && i < jArray.length(); i++) {

                    JSONObject jobject = jArray.optJSONObject(i);
                    UiUtils.logDebug(logTag, "GetGsgWithWvm: " + jobject);
                    String gsgCode = jobject.optString("WGSG_GSG");
                    String gsgDesc = jobject.optString("WGSG_DES");
                    Gsg gsg = new Gsg(gsgCode, gsgDesc);
                    gsgList.add(gsg);
                    // Each pair of spaces in the description is removed, so "A  B" becomes "AB".
                    gsgNames.add(gsg.getDescription().replace("  ", ""));
                }


                partNameContainer.post(() -> {
                    loadingPartName.setVisibility(View.GONE);
                    partNameContainer.setVisibility(View.VISIBLE);
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(PartListActivity.this, R.layout.item_spinner, gsgNames);

                    partNameSpinner.setAdapter(adapter);
                    // Resets the selection to the fixed entry, so searchPartPrice asks for a part
                    // name until one is picked.
                    partNameSpinner.setSelection(0);
                    partNameSpinner.setOnItemSelectedListener(new PartNameSelectedListener(PartListActivity.this));


                });

            }


            @Override
            protected void onFailure(String message, String messageError) {
                super.onFailure(message, messageError);
                String msg = message;
                UiUtils.showDialog(PartListActivity.this, new MessageDialog(PartListActivity.this, msg, null, 3, null));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends the typed code under the Gdm key to the price lookup, logs the search through
     * ReminderService, and shows the returned rows.
     */
    private void searchPartByCode(String partNumber) {
        android.util.Log.d(logTag, "partNumberField: Gdm " + partNumber);
        UiUtils.hideKeyboard(partNameSpinner);

        JSONObject params = new JSONObject();
        try {
            params.put("Gdm", partNumber);
        } catch (JSONException e) {
            e.printStackTrace();
            // If the body cannot be built, nothing is logged and no request is sent.
            return;
        }
        // The search is logged before the request runs, whatever its outcome.
        ReminderService.getInstance().logPartSearch(partNumber, Statics.getMobileNumber());
        new ApiRequest("/V1/GetPartPriceByGdm", params, true) {

            @Override
            protected void onSuccess(JSONObject result) {
                super.onSuccess(result);
                UiUtils.logDebug(logTag, "GetPartPriceByGdm : " + result);
                goodItems.clear();

                JSONArray jArray = result.optJSONArray("Data");
                if (jArray != null && jArray.length() > 0) {
                    for (int i = 0; i < jArray.length(); i++) {

                        JSONObject jobject = jArray.optJSONObject(i);
                        // In this response the code is read from Gdm; the spinner and description
                        // searches read WgdsGds instead.
                        String code = jobject.optString("Gdm");
                        String des = jobject.optString("WgdsFarDes");
                        String price = jobject.optString("Price");
                        GoodItem goodItem = new GoodItem(des, code, "", price, "YES", price, "");
                        goodItems.add(goodItem);


                    }

                    // The view changes are posted through searchCodeCard: refresh the list, show
                    // it, hide the three search cards and show the toggle and tax text.
                    searchCodeCard.post(() -> {

                        goodItemAdapter.notifyDataSetChanged();
                        listContainer.setVisibility(goodItemAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
                        searchCodeCard.setVisibility(View.GONE);
                        searchSpinnerCard.setVisibility(View.GONE);
                        searchTextCard.setVisibility(View.GONE);
                        searchToggleButton.setVisibility(View.VISIBLE);
                        taxText.setVisibility(View.VISIBLE);
                        taxText.setSelected(true);
                        // Calling this now attaches the empty view, since resultList exists by
                        // this point.
                        onContentChanged();
                    });
                } else
                    taxText.post(() -> UiUtils.showDialog(PartListActivity.this, new MessageDialog(PartListActivity.this, "\u062c\u0633\u062a\u062c\u0648\u06cc \u0634\u0645\u0627 \u0646\u062a\u06cc\u062c\u0647 \u0627\u06cc \u0646\u062f\u0627\u0634\u062a.", null, 3, null)));
            }

            @Override
            public void onComplete(JSONObject response) {

                // onComplete hides the overlay that the method shows after starting the request.
                progressContainer.setVisibility(View.GONE);
                Log.d(logTag, "partNumberField: " + response);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The overlay is raised above its sibling views before it is made visible.
        progressContainer.bringToFront();
        progressContainer.invalidate();
        progressContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Checks the selections in order: car group position 0 shows the first dialog; part name
     * position -1, or a null gsgList entry, shows the second; part name position 0 shows the
     * third. Only position 1 or higher on both spinners sends a request.
     */
    protected void searchPartPrice(View v) {

        int selectedCarPosition = carGroupSpinner.getSelectedItemPosition();
        int selectedPartName = partNameSpinner.getSelectedItemPosition();
        UiUtils.hideKeyboard(partNameSpinner);
        if (selectedCarPosition == 0) {
            UiUtils.showDialog(PartListActivity.this, new MessageDialog(PartListActivity.this, "\u0646\u0648\u0639 \u062e\u0648\u062f\u0631\u0648 \u0631\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u0646\u0645\u0627\u06cc\u06cc\u062f", null, 3, null));
        } else if (selectedPartName == -1 || (selectedPartName > 0 && gsgList.get(selectedPartName - 1) == null)) {
            UiUtils.showDialog(PartListActivity.this, new MessageDialog(PartListActivity.this, "\u06af\u0631\u0648\u0647 \u0642\u0637\u0639\u0647 \u0631\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u0646\u0645\u0627\u06cc\u06cc\u062f", null, 3, null));
        } else {
            if (selectedPartName == 0) {
                UiUtils.showDialog(PartListActivity.this, new MessageDialog(PartListActivity.this, "\u0646\u0627\u0645 \u0642\u0637\u0639\u0647 \u0631\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u0646\u0645\u0627\u06cc\u06cc\u062f", null, 3, null));
                return;
            }
            // The checks above guarantee a car position above 0 here, so this always maps to
            // carGroups.get(selectedCarPosition - 1).
            CarGroup selectedCarGroup = selectedCarPosition > 0 ? carGroups.get(selectedCarPosition - 1) : null;
            // Part name position p maps to gsgList.get(p - 1), the same offset as the spinner.
            Gsg selectedPartGroup = gsgList.size() > 0 ? gsgList.get(selectedPartName - 1) : null;
            if (selectedPartGroup != null)
                UiUtils.logDebug(logTag, "selectedCarGroup: " + selectedCarGroup.getName() + " selectedPartGroup: " + selectedPartGroup.getDescription());
            JSONObject params = new JSONObject();
            String carGroupCode = selectedCarGroup != null ? selectedCarGroup.getCode() : "";
            String gsgCode = selectedPartGroup != null ? selectedPartGroup.getCode() : "";
            // Prefers the vehicle's VIN, then its stored chassis number; with no vehicle the value
            // is an empty string.
            String chassisNumber = selectedVehicle != null ? selectedVehicle.getVin() != null ? selectedVehicle.getVin() : selectedVehicle.getChasisNumber() : "";
            try {
                // Only a call from searchSpinnerButton fills the body and logs the search; any
                // other source view sends an empty JSON object.
                if (v == searchSpinnerButton) {
                    params.put("Gsg", gsgCode);
                    params.put("CarCode", carGroupCode);
                    params.put("Gchs", chassisNumber);
                    ReminderService.getInstance().logPartGroupSearch(selectedPartGroup.getDescription(), selectedCarGroup.getName());
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
            UiUtils.logDebug(logTag, "GetPartPrice params: " + params);
            // Results replace goodItems and switch to the result view the same way as the code
            // search.
            new ApiRequest("/V1/GetPartPricev2", params, true) {

                @Override
                public void onComplete(JSONObject response) {

                    progressContainer.setVisibility(View.GONE);
                }

                @Override
                protected void onFailure(String message, String messageError) {
                    super.onFailure(message, messageError);
                    String msg = message;
                    UiUtils.showDialog(PartListActivity.this, new MessageDialog(PartListActivity.this, msg, null, 3, null));
                }

                @Override
                protected void onSuccess(JSONObject result) {
                    super.onSuccess(result);
                    UiUtils.logDebug(logTag, "GetPartPrice LINE931: " + result);

                    goodItems.clear();

                    JSONArray jArray = result.optJSONArray("Data");
                    if (jArray != null && jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {

                            JSONObject jobject = jArray.optJSONObject(i);
                            // Here the row code comes from WgdsGds, not from Gdm as in the code
                            // search.
                            String code = jobject.optString("WgdsGds");
                            jobject.optString("CggrDesc");
                            String des = jobject.optString("WgdsFarDes");
                            String price = jobject.optString("Price");
                            GoodItem goodItem = new GoodItem(des, code, "", price, "YES", price, "");
                            goodItems.add(goodItem);


                        }
                        // The same posted view switch as the other searches; onContentChanged
                        // attaches the empty view.
                        searchCodeCard.post(() -> {
                            goodItemAdapter.notifyDataSetChanged();
                            listContainer.setVisibility(goodItemAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
                            searchCodeCard.setVisibility(View.GONE);
                            searchSpinnerCard.setVisibility(View.GONE);
                            searchTextCard.setVisibility(View.GONE);
                            searchToggleButton.setVisibility(View.VISIBLE);
                            taxText.setVisibility(View.VISIBLE);
                            taxText.setSelected(true);
                            onContentChanged();
                        });
                    } else
                        taxText.post(() -> UiUtils.showDialog(PartListActivity.this, new MessageDialog(PartListActivity.this, "\u062c\u0633\u062a\u062c\u0648\u06cc \u0634\u0645\u0627 \u0646\u062a\u06cc\u062c\u0647 \u0627\u06cc \u0646\u062f\u0627\u0634\u062a.", null, 3, null)));
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // The overlay is shown only when a request was sent; every validation failure above
            // returns without showing it.
            progressContainer.bringToFront();
            progressContainer.invalidate();
            progressContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Searches by description for the chosen car group or vehicle and shows the returned rows. The
     * only selection it needs is a car code or a chassis number.
     */
    protected void searchPartByDesc(View v, String des) {


        int selectedCarPosition = carGroupSpinner.getSelectedItemPosition();
        partNameSpinner.getSelectedItemPosition();
        UiUtils.hideKeyboard(partNameSpinner);
        // Position 0, or -1 when the spinner has no adapter, leaves the car code empty.
        CarGroup selectedCarGroup = selectedCarPosition > 0 ? carGroups.get(selectedCarPosition - 1) : null;
        JSONObject params = new JSONObject();
        String carGroupCode = selectedCarGroup != null ? selectedCarGroup.getCode() : "";
        // Unlike searchPartPrice, this uses getChasisNumber() only. That value is filled in by
        // fetchChassisInfo after a vehicle is picked.
        String chassisNumber = selectedVehicle != null ? selectedVehicle.getChasisNumber() : "";
        // Stops with a toast when neither value is available, for example before the user has
        // chosen a car group or a vehicle.
        if (TextUtils.isEmpty(carGroupCode) && TextUtils.isEmpty(chassisNumber)) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_select_vehicle), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            params.put("CarCode", carGroupCode);
            params.put("Gchs", chassisNumber);
            params.put("Des", des);
            params.put("AppType", RegistrationActivity.getAppType());
            // The description is logged with an empty second argument, where the code search
            // passes the mobile number.
            ReminderService.getInstance().logPartSearch(des, "");
        } catch (JSONException e) {
            e.printStackTrace();

        }
        UiUtils.logDebug(logTag, "GetPartPrice params: " + params);
        new ApiRequest("/V1/SearchPartPriceByDesc", params, true) {

            @Override
            public void onComplete(JSONObject response) {
                progressContainer.setVisibility(View.GONE);
            }

            @Override
            protected void onFailure(String message, String messageError) {
                super.onFailure(message, messageError);
                String msg = message;
                // The failure dialog is posted through searchCodeCard instead of being shown
                // directly.
                searchCodeCard.post(() -> UiUtils.showDialog(PartListActivity.this, new MessageDialog(PartListActivity.this, msg, null, 3, null)));
            }

            @Override
            protected void onSuccess(JSONObject result) {
                super.onSuccess(result);
                UiUtils.logDebug(logTag, "GetPartPrice: " + result);

                goodItems.clear();

                JSONArray jArray = result.optJSONArray("Data");
                if (jArray != null && jArray.length() > 0) {
                    for (int i = 0; i < jArray.length(); i++) {

                        JSONObject jobject = jArray.optJSONObject(i);
                        String code = jobject.optString("WgdsGds");
                        jobject.optString("CggrDesc");
                        String desc = jobject.optString("WgdsFarDes");
                        // Only this search reads NAME_CONT and passes it as the last GoodItem
                        // argument; the other searches pass an empty string there.
                        String nameCont = jobject.optString("NAME_CONT");
                        String price = jobject.optString("Price");
                        GoodItem goodItem = new GoodItem(desc, code, "", price, "YES", price, nameCont);
                        goodItems.add(goodItem);


                    }
                    searchCodeCard.post(() -> {
                        goodItemAdapter.notifyDataSetChanged();
                        listContainer.setVisibility(goodItemAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
                        searchCodeCard.setVisibility(View.GONE);
                        searchSpinnerCard.setVisibility(View.GONE);
                        searchTextCard.setVisibility(View.GONE);
                        searchToggleButton.setVisibility(View.VISIBLE);
                        taxText.setVisibility(View.VISIBLE);
                        taxText.setSelected(true);
                        onContentChanged();
                    });
                } else
                    taxText.post(() -> UiUtils.showDialog(PartListActivity.this, new MessageDialog(PartListActivity.this, "\u062c\u0633\u062a\u062c\u0648\u06cc \u0634\u0645\u0627 \u0646\u062a\u06cc\u062c\u0647 \u0627\u06cc \u0646\u062f\u0627\u0634\u062a.", null, 3, null)));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        progressContainer.bringToFront();
        progressContainer.invalidate();
        progressContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the vehicle card with name, VIN and plate parts, hides the car group row, loads the
     * logo and starts the chassis lookup. Nothing happens if the inflater service is unavailable.
     */
    private void showVehicle(Vehicle vehicle) {
        LayoutInflater inflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (null != inflater) {

            UiUtils.logInfo(logTag, "Region Plate " + vehicle.getVin());
            carGroupContainer.setVisibility(View.GONE);
            vehicleInfoLayout.setVisibility(View.VISIBLE);
            TextView vehicleName = vehicleInfoLayout.findViewById(R.id.tv_vehicle_name);
            TextView chasisNumber = vehicleInfoLayout.findViewById(R.id.tv_chasis_number);
            ImageView logoImage = vehicleInfoLayout.findViewById(R.id.iv_vehicle_logo);
            TextView plateDigit21 = vehicleInfoLayout.findViewById(R.id.et_plate_2dig);
            TextView plateLetter = vehicleInfoLayout.findViewById(R.id.sp_plate_letter);
            TextView plateDigit3 = vehicleInfoLayout.findViewById(R.id.et_plate_3dig);
            TextView plateRegion = vehicleInfoLayout.findViewById(R.id.et_plate_ir);
            vehicleName.setText(vehicle.getVehicleName());
            chasisNumber.setText(vehicle.getVin());
            plateRegion.setText(vehicle.getRegionPelak());
            plateDigit3.setText(vehicle.getThreeNumPelak());
            plateDigit21.setText(vehicle.getTwoNumPelak());
            plateLetter.setText(vehicle.getAlphabetPelak());
            // The logo URL is the base server address followed by the vehicle's image path. The
            // ImageView is held by a WeakReference, so the task does not keep it from being
            // collected.
            new ImageLoadTask(new WeakReference<>(logoImage)).execute(Statics.getBaseAppServerAddress() + vehicle.getImage());
            fetchChassisInfo(vehicle.getVin());
        }
    }

    /**
     * Sends the VIN as Gchs. On success it stores the returned group code and chassis number on
     * selectedVehicle, then selects and locks the matching car group and loads its part groups.
     */
    @SuppressLint("StaticFieldLeak")
    private void fetchChassisInfo(String chassisNumber) {
        JSONObject params = new JSONObject();
        try {

            params.put("Gchs", chassisNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        new ApiRequest("/V1/GetChInfo", params, true) {

            @Override
            protected void onSuccess(JSONObject result) {
                super.onSuccess(result);

                JSONObject object = result.optJSONObject("Data");
                // A missing or non-object "Data" ends the callback without any changes.
                if (object == null)
                    return;
                String groupCode = object.optString("GRP_CD");
                String chasis = object.optString("GCHS_CHS");
                // If the vehicle was cleared in the meantime, for example by a cancelled pick, the
                // response is ignored.
                if (selectedVehicle != null) {

                    selectedVehicle.setGrpCd(groupCode);
                    selectedVehicle.setChasisNumber(chasis);

                    CarGroup finalGroup = null;
                    // Keeps the last group whose code equals GRP_CD; with no match the spinner is
                    // left as it is.
                    for (CarGroup carGroup : carGroups) {
                        if (carGroup.getCode() != null && carGroup.getCode().equals(groupCode))
                            finalGroup = carGroup;
                    }
                    if (finalGroup != null) {
                        UiUtils.logDebug(logTag, "onResultIsSuccessful FromChassis: " + finalGroup.getName());
                        CarGroup finalGroup1 = finalGroup;
                        // Runs after 500 ms on the spinner's message queue.
                        carGroupSpinner.postDelayed(() -> {
                            int index = carGroups.indexOf(finalGroup1);
                            // Adds 1 because the spinner's position 0 is the fixed entry; for
                            // carGroups index 4 this selects position 5. The spinner is then
                            // disabled, so the user cannot change the group.
                            carGroupSpinner.setSelection(index + 1, false);
                            carGroupSpinner.setEnabled(false);

                            // The selected position minus 1 gives back the same carGroups index,
                            // so this loads part groups for the chassis's group.
                            loadPartGroups(carGroups.get(carGroupSpinner.getSelectedItemPosition() - 1).getCode());
                        }, 500);
                    }
                }
            }

            @Override
            protected void onComplete(JSONObject response) {
                super.onComplete(response);
                UiUtils.logDebug(logTag, "onResultRecieved FromChassis: " + response);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Handles only request code 0 from selectCarFromMyCars, and always shows the car group row
     * first. RESULT_OK reads the selectedVehicle extra and fails with NullPointerException if the
     * intent or the extra is missing. Result code 4 clears the vehicle and re-enables the spinner
     * after 500 ms. Any other code just clears the vehicle.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0) {
            hideVehicleInfo();
            if (resultCode == RESULT_OK) {
                selectedVehicle = (Vehicle) Objects.requireNonNull(data).getSerializableExtra("selectedVehicle");
                showVehicle(Objects.requireNonNull(selectedVehicle));
            } else if (resultCode == 4) {
                carGroupSpinner.postDelayed(() -> {
                    try {
                        selectedVehicle = null;
                        carGroupSpinner.setEnabled(true);
                    } catch (Exception ex) {
                    }
                }, 500);
            } else {
                selectedVehicle = null;
            }
        }
    }

    /**
     * Returns to manual car group selection by showing the spinner row and hiding the vehicle
     * card.
     */
    private void hideVehicleInfo() {

        carGroupContainer.setVisibility(View.VISIBLE);
        vehicleInfoLayout.setVisibility(View.GONE);
    }
}
