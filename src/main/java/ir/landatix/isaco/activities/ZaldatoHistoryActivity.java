/*
 * Shows a vehicle's Zaldato history, fetched by chassis number and mobile number, and opens an
 * inquiry screen for a tapped entry. onCreate reads the extras, attaches the adapter to the
 * histories list and starts loadHistory, whose success callback appends the entries and updates
 * the no-data view. An empty reply instead shows a dialog that closes the screen. Entries whose
 * status contains either of two marker strings are not opened; a toast is shown instead.
 */
package ir.landatix.isaco.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import shared.app.core.dialogs.MessageDialog;
import shared.app.core.network.ApiRequest;
import shared.app.core.utils.UiUtils;

import ir.landatix.isaco.R;
import ir.landatix.isaco.adapters.ZaldatoHistoryAdapter;
import ir.landatix.isaco.models.Statics;
import ir.landatix.isaco.models.vehicle.ZaldatoHistory;
import ir.landatix.isaco.views.ProgressbarContainer;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZaldatoHistoryActivity extends MasActivity {
    private static final String TAG = ZaldatoHistoryActivity.class.getSimpleName();
    private View noDataView;
    private String chassisNumber;
    private String vehicleName = "";
    private ZaldatoHistoryAdapter adapter;
    /**
     * Shared with the adapter; loadHistory appends to it and then notifies the adapter.
     */
    private ArrayList<ZaldatoHistory> histories = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        progressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
        progressContainer = (ProgressbarContainer) findViewById(R.id.loading_container);


        // The key is spelled "chasisNumber" and must match the key createIntent writes.
        chassisNumber = Objects.requireNonNull(getIntent().getExtras()).getString("chasisNumber");
        vehicleName = Objects.requireNonNull(getIntent().getExtras()).getString("vehicleName");
        Objects.requireNonNull(getIntent().getExtras()).getString("zaldatoRegisterId");

        ListView listView = (ListView) findViewById(R.id.lv_list);
        adapter = new ZaldatoHistoryAdapter(this, histories);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            ZaldatoHistory history = histories.get(position);
            UiUtils.log(TAG,"TITLE: " + history.getStatus());
            // A status containing either marker string shows a toast instead of opening
            // ZaldatoInquiryActivity; any other status opens it with the tapped entry.
            if (!history.getStatus().contains("\u06a9\u0646\u0633\u0644") && !history.getStatus().contains("\u0644\u063a\u0648")) {
                startActivity(ZaldatoInquiryActivity.createIntent(this, histories.get(position)));
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.nothing_to_show), Toast.LENGTH_SHORT).show();

            }
        });

        loadHistory(chassisNumber);


        findViewById(R.id.btn_add_new).setVisibility(View.GONE);

        noDataView = findViewById(R.id.lyt_no_data);
        // At this point histories is still empty, so the no-data view shows until the success
        // callback in loadHistory updates it.
        noDataView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Sends the stored mobile number and the chassis number; this method never makes the spinner
     * visible.
     */
    private void loadHistory(String chassisNumber) {
        UiUtils.log(TAG, "Fetching Zaldato History ...");


        JSONObject postData = new JSONObject();
        try {
            postData.put("Mobile", Statics.getMobileNumber());
            postData.put("ShomereShasi", chassisNumber);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        new ApiRequest("/Emd/ZaldatoForiHistory", postData, true) {
            @Override
            public void onSuccess(JSONObject data) {
                JSONArray entries = data.optJSONArray("Data");
                // A null or empty Data array skips the list update and shows a dialog whose button
                // finishes the activity.
                if (entries!=null && entries.length()>0){
                    GsonBuilder builder = new GsonBuilder();
                    builder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
                    builder.serializeNulls();
                    Gson gson = builder.create();
                    for (int i = 0; i < entries.length(); i++) {
                        JSONObject jdata = entries.optJSONObject(i);
                        ZaldatoHistory history = gson.fromJson(jdata.toString(), ZaldatoHistory.class);
                        // Entries are appended without clearing; loadHistory is only called from
                        // onCreate.
                        histories.add(history);
                    }
                    adapter.notifyDataSetChanged();
                    noDataView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    UiUtils.showDialog(ZaldatoHistoryActivity.this, new MessageDialog(ZaldatoHistoryActivity.this, "\u0633\u0627\u0628\u0642\u0647 \u0627\u06cc \u06cc\u0627\u0641\u062a \u0646\u0634\u062f.", view -> ZaldatoHistoryActivity.this.finish(), 2, null));
                }
            }

            @Override
            public void onError(String s, String s1) {
                UiUtils.showDialog(ZaldatoHistoryActivity.this, new MessageDialog(ZaldatoHistoryActivity.this, s, null, 3, null));
            }

            @Override
            public void onFailure(String s, String s1) {
                UiUtils.showDialog(ZaldatoHistoryActivity.this, new MessageDialog(ZaldatoHistoryActivity.this, s, null, 3, null));

            }

            @Override
            public void onComplete(JSONObject result) {

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Writes the three extras that onCreate reads, under the same keys.
     */
    public static Intent createIntent(Context context, String chassisNumber, String vehicleName, String zaldatoRegisterId) {
        Intent intent = new Intent(context, ZaldatoHistoryActivity.class);
        intent.putExtra("chasisNumber", chassisNumber);
        intent.putExtra("vehicleName", vehicleName);
        intent.putExtra("zaldatoRegisterId", zaldatoRegisterId);
        return intent;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
        // Throws if the activity has no action bar. The title becomes the current title, an
        // underscore and the vehicle name; for example "History" and "X" give "History_X".
        Objects.requireNonNull(getActionBar()).setDisplayShowTitleEnabled(true);
        this.setTitle(getTitle()+"_"+vehicleName);
    }

    @Override
    void afterResume() {
    }


}
