/*
 * Lists past service records for one chassis number. createIntent packs the number, and onCreate
 * reads it, wires a list view to the histories list and calls loadHistory. loadHistory posts the
 * stored mobile number and the chassis number, then shows the progress container. On a successful
 * reply it rebuilds histories from the Data array, parsing each entry's part list with Gson, and
 * then refreshes the adapter and the empty view. Error replies show a message dialog, and tapping
 * a row opens the detail screen for the record at that position.
 */
package ir.landatix.isaco.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import shared.app.core.network.ApiRequest;
import shared.app.core.utils.UiUtils;

import shared.app.core.dialogs.MessageDialog;

import ir.landatix.isaco.R;
import ir.landatix.isaco.adapters.AutoclickHistoryAdapter;
import ir.landatix.isaco.models.Statics;
import ir.landatix.isaco.models.parts.ZaldatoPart;
import ir.landatix.isaco.models.profile.AutoClickZaldatoHistory;
import ir.landatix.isaco.views.ProgressbarContainer;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoclickHistoryActivity extends MasActivity {

    private AutoclickHistoryAdapter adapter;
    /**
     * Changed in place by loadHistory and handed to the adapter in onCreate. Item clicks index
     * into it by list position, so its order is the order the click handler relies on.
     */
    private ArrayList<AutoClickZaldatoHistory> histories = new ArrayList<>();
    private View noDataView;
    /**
     * Set once in onCreate from the intent extra, or empty if the key is absent. It is sent as
     * ShomereShasi on each history request.
     */
    private String chassisNumber;

    /**
     * The extra key must match the one onCreate reads. An intent that has extras but lacks this
     * key gives an empty chassis number, while an intent with no extras at all fails in onCreate.
     */
    public static Intent createIntent(Context context, String chassisNumber) {
        Intent intent = new Intent(context, AutoclickHistoryActivity.class);
        intent.putExtra("chassisNumber", chassisNumber);
        return intent;
    }

    @SuppressLint("StaticFieldLeak")
    protected void loadHistory() {
        // A JSONException from put is only logged, so the request still goes out with whatever
        // fields were added.
        JSONObject params = new JSONObject();
        try {
            params.put("Mobile", Statics.getMobileNumber());
            params.put("ShomereShasi", chassisNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiRequest("/Emd/ZaldatoClickHistory", params, true) {
            @Override
            public void onComplete(JSONObject result) {
                // Hides the progress container that loadHistory shows after starting the request;
                // no other method in this class hides it.
                progressContainer.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(JSONObject result) {
                //server can return Success=false
                try {
                    // optBoolean treats a missing Success flag as false, so such a reply goes to
                    // the message branch.
                    if (Objects.requireNonNull(result.optBoolean("Success"))) {
                        // A missing or non-array Data throws here, before the clear below, so the
                        // rows from the previous load stay on screen.
                        JSONArray data = Objects.requireNonNull(result.optJSONArray("Data"));

                        GsonBuilder gsonBuilder = new GsonBuilder();
                        // Fields carrying any of these modifier flags are skipped when part
                        // objects are mapped to ZaldatoPart.
                        gsonBuilder.excludeFieldsWithModifiers(16, 128, 8);
                        gsonBuilder.serializeNulls();
                        Gson gson = gsonBuilder.create();

                        // The list is cleared only once Data is known to be an array, so each
                        // successful reply rebuilds it without rows from earlier loads.
                        histories.clear();
                        for (int i = 0; i < data.length(); i++) {
                            // optJSONObject gives null for a non-object element. The next call
                            // then throws into the outer catch, which ends the loop and refreshes
                            // the rows added so far.
                            JSONObject item = data.optJSONObject(i);
                            AutoClickZaldatoHistory zaldatoHistory = new AutoClickZaldatoHistory();
                            zaldatoHistory.setBrandName(item.optString("NoeKhodro"));
                            zaldatoHistory.setEndDate(item.optString("endDate"));
                            zaldatoHistory.setState(item.optString("VazearZaldato"));
                            zaldatoHistory.setRescuerName(item.optString("NoeEmddad"));
                            zaldatoHistory.setQsDate(item.optString("ZamanSabt"));
                            zaldatoHistory.setChassisNumber(item.optString("ShomereShasi"));
                            zaldatoHistory.setNumberPlates(item.optString("numberPlates"));
                            zaldatoHistory.setZaldatoId(item.optString("ZaldatoId"));

                            // An entry without a list key gets no setList call at all.
                            if (item.has("list")) {
                                JSONArray partListJsonArray = null;
                                try {
                                    partListJsonArray = item.getJSONArray("list");
                                    ArrayList<ZaldatoPart> partList = new ArrayList<>();
                                    // If any element is not an object, getJSONObject throws and
                                    // the inner catch drops the whole part list for this entry,
                                    // but the entry itself is still added below. A Gson mapping
                                    // error is not a JSONException and goes to the outer catch
                                    // instead.
                                    for (int j = 0; j < partListJsonArray.length(); j++) {
                                        partList.add(gson.fromJson(partListJsonArray.getJSONObject(j).toString(), ZaldatoPart.class));
                                    }
                                    zaldatoHistory.setList(partList);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            histories.add(zaldatoHistory);
                        }
                    } else {
                        // Data and its settings object must both be present. Otherwise
                        // requireNonNull throws into the outer catch, no dialog appears, and only
                        // the refresh below runs.
                        String message = Objects.requireNonNull(Objects.requireNonNull(result.optJSONObject("Data")).optJSONObject("settings")).optString("message");
                        UiUtils.showDialog(AutoclickHistoryActivity.this, new MessageDialog(AutoclickHistoryActivity.this, message, null, 3, null));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs after both branches and after a failure, so an error response still
                // re-checks the empty view against the old rows.
                adapter.notifyDataSetChanged();
                noDataView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
            }

            // Both error callbacks only show the message; histories and the list keep their
            // previous contents.
            @Override
            public void onError(String message, String detail) {
                UiUtils.showDialog(AutoclickHistoryActivity.this, new MessageDialog(AutoclickHistoryActivity.this, message, null, 3, null));
            }

            @Override
            public void onFailure(String message, String detail) {
                UiUtils.showDialog(AutoclickHistoryActivity.this, new MessageDialog(AutoclickHistoryActivity.this, message, null, 3, null));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Shown right after the request is started, and bringToFront keeps the container above the
        // list while the request runs.
        progressContainer.bringToFront();
        progressContainer.invalidate();
        progressContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        // requireNonNull fails for an intent without extras; a missing key falls back to the empty
        // string.
        chassisNumber = Objects.requireNonNull(getIntent().getExtras()).getString("chassisNumber", "");
        // These inherited views must be assigned before loadHistory runs, because it shows the
        // container as soon as the request starts.
        progressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
        progressContainer = (ProgressbarContainer) findViewById(R.id.loading_container);

        ListView listView = (ListView) findViewById(R.id.lv_list);
        adapter = new AutoclickHistoryAdapter(this, histories);
        noDataView = findViewById(R.id.lyt_no_data);
        noDataView.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
        // With an empty view set, the list view toggles noDataView itself whenever the adapter is
        // empty, in addition to the explicit update in onSuccess.
        listView.setEmptyView(noDataView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // position indexes histories directly, and the chosen entry is passed whole to the
            // detail screen through its intent.
            Intent intent = AutoclickHistoryItemActivity.createIntent(AutoclickHistoryActivity.this, histories.get(position));
            startActivity(intent);
        });

        // The shared list layout carries an add button that this screen hides.
        findViewById(R.id.btn_add_new).setVisibility(View.GONE);

        // Called last so the adapter, the empty view and the progress container all exist when the
        // reply arrives.
        loadHistory();

    }

    /**
     * Nothing runs on resume; within this class the history is loaded once, from onCreate.
     */
    @Override
    void afterResume() {

    }
}
