/*
 * Lists the service turns for a vehicle's chassis number and opens TakenTurnActivity for the
 * tapped row. The chassis number arrives as an intent extra. onResume calls loadTurns each time
 * the screen returns to the foreground, so changes made on the detail screen, such as a
 * cancellation, show up. loadTurns posts the chassis, the stored mobile number and an empty agent
 * code. It rebuilds the turns list from the response's Data.List array with Gson and tells the
 * adapter to refresh, while the loading overlay covers the screen until the request completes.
 */
package ir.landatix.isaco.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import shared.app.core.network.ApiRequest;
import shared.app.core.dialogs.MessageDialog;
import shared.app.core.utils.UiUtils;

import ir.landatix.isaco.R;
import ir.landatix.isaco.adapters.TurnHistoryAdapter;
import ir.landatix.isaco.models.Statics;
import ir.landatix.isaco.models.vehicle.TurnHistory;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TurnHistoryActivity extends MasActivity {

    /**
     * Given to the adapter in onCreate and indexed by the click listener, so loadTurns clears and
     * refills this same list instead of assigning a new one.
     */
    private ArrayList<TurnHistory> turns = new ArrayList<>();
    private TurnHistoryAdapter turnAdapter;
    /**
     * Read once in onCreate and reused for every reload in onResume.
     */
    private String chassisNumber;

    @Override
    void afterResume() {

    }

    public static Intent createIntent(Context context, String chassisNumber) {
        Intent intent = new Intent(context, TurnHistoryActivity.class);
        // The key is spelled "chasisNumber" here and in onCreate; both must stay identical.
        intent.putExtra("chasisNumber", chassisNumber);
        return intent;
    }

    /**
     * The anonymous ApiRequest holds a reference to this activity, and the related lint warning
     * is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    protected void loadTurns(String chassisNo, String mobileNo, String agentCode) {
        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.put("ChassisNumber", chassisNo);
            jsonBody.put("MobileNumber", mobileNo);
            jsonBody.put("AgentCode", agentCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new ApiRequest("/TurnListV1", jsonBody, true) {
            @Override
            public void onFailure(String message, String errorMsg) {
                // Shows "MessageError" and does not call super, unlike the cancel request.
                UiUtils.showDialog(TurnHistoryActivity.this, new MessageDialog(TurnHistoryActivity.this, errorMsg, null, 3, null));
            }

            @Override
            public void onError(String error, String MessageType) {
                UiUtils.showDialog(TurnHistoryActivity.this, new MessageDialog(TurnHistoryActivity.this, error, null, 3, null));

            }

            @Override
            public void onSuccess(JSONObject jsonResponse) {
                // A response without a "List" array leaves objects null, so the loop is skipped
                // and the screen ends up with no rows.
                JSONArray objects = jsonResponse.optJSONObject("Data").optJSONArray("List");
                // skip final, transient and static fields
                Gson gson = (new GsonBuilder()).excludeFieldsWithModifiers(16, 128, 8).serializeNulls().create();

                // Clearing first makes a reload replace the rows rather than append: 3 turns
                // followed by a reply with 2 leaves 2 rows.
                turns.clear();
                if (objects != null) {
                    for (int i = 0; i < objects.length(); i++) {
                        // Each array element is turned back into a JSON string and parsed into a
                        // TurnHistory with the Gson settings above.
                        TurnHistory turn = gson.fromJson(objects.optJSONObject(i).toString(), TurnHistory.class);
                        turns.add(turn);
                    }
                }
                turnAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onComplete(JSONObject s) {
                super.onComplete(s);
                progressContainer.setVisibility(View.GONE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // The overlay is shown right after the request is queued and hidden in onComplete.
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
        // requireNonNull throws if the activity is started without any extras.
        chassisNumber = Objects.requireNonNull(getIntent().getExtras()).getString("chasisNumber");

        progressBar = findViewById(R.id.loading_progressbar);
        progressContainer = findViewById(R.id.loading_container);

        View noDataMessage = findViewById(R.id.lyt_no_data);
        ListView list = findViewById(R.id.lv_list);
        // The adapter is built on the shared turns list and kept in turnAdapter so onSuccess can
        // notify it.
        list.setAdapter(turnAdapter = new TurnHistoryAdapter(this, turns));
        // The list is still empty here, so the no-data view starts visible; setEmptyView then lets
        // the ListView toggle it as rows arrive.
        noDataMessage.setVisibility(turns.isEmpty() ? View.VISIBLE : View.GONE);
        list.setEmptyView(noDataMessage);

        // position indexes the same turns list the adapter shows.
        list.setOnItemClickListener((parent, view, position, id)
                -> startActivity(TakenTurnActivity.createIntent(TurnHistoryActivity.this, turns.get(position)))
        );

        findViewById(R.id.btn_add_new).setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty string is sent as the agent code on every reload.
        loadTurns(chassisNumber, Statics.getMobileNumber(), "");
    }
}
