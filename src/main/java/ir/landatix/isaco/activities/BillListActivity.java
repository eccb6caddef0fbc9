/*
 * Shows the bill report for one vehicle and lets the user repeat the lookup for a chosen agent.
 * onPostCreate runs the first lookup with the stored mobile number and no agent code;
 * loadBillReport posts the chassis suffix and rebuilds the list from the reply. Unless an agentId
 * extra is passed, loadAgents fills an autocomplete field whose AgentSearchAdapter applies its
 * matches after a 500 ms delay. Picking an agent, or entering a 7-character code and pressing the
 * not-found button, reruns loadBillReport. The list click handler and the permission callback
 * share bills and selectedIndex to open a bill in UrlActivity.
 */
package ir.landatix.isaco.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import shared.app.core.dialogs.MessageDialog;
import shared.app.core.network.ApiRequest;
import shared.app.core.utils.UiUtils;

import ir.landatix.isaco.R;
import ir.landatix.isaco.adapters.BillAdapter;
import ir.landatix.isaco.models.Statics;
import ir.landatix.isaco.models.agent.Agent;
import ir.landatix.isaco.models.vehicle.BillItem;
import ir.landatix.isaco.views.MasAutoCompleteTextView;
import ir.landatix.isaco.views.MasButton;
import ir.landatix.isaco.views.ProgressbarContainer;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillListActivity extends MasActivity {

    /**
     * Recreated on each successful report load; the one made in onCreate only shows the empty list
     * until then.
     */
    private BillAdapter billAdapter;
    /**
     * Single list instance shared by the adapters, the click handler and the permission callback;
     * the report callback clears and refills it in place.
     */
    private ArrayList<BillItem> bills = new ArrayList<>();
    private String chassisNumber;
    ListView listView;
    private View noDataView;
    /**
     * Position of the last tapped bill, kept so onRequestPermissionsResult can open it; -1 means
     * no bill has been tapped yet.
     */
    private int selectedIndex = -1;
    MasAutoCompleteTextView agentSearch;
    /**
     * Filled by loadAgents and handed to AgentSearchAdapter, which copies it for searching.
     */
    private ArrayList<Agent> agents = new ArrayList<>();


    // Converts Persian digits to ASCII digits and Persian yeh to Arabic yeh
    private static String normalizeDigits(String input) {
        return input
                .replace("\u06f0", "0")
                .replace("\u06f1", "1")
                .replace("\u06f2", "2")
                .replace("\u06f3", "3")
                .replace("\u06f4", "4")
                .replace("\u06f5", "5")
                .replace("\u06f6", "6")
                .replace("\u06f7", "7")
                .replace("\u06f8", "8")
                .replace("\u06f9", "9")
                .replace("\u06cc","\u064a");

    }
    /**
     * Requests the agent list with JustEnable set to "0" and, on success, wires the autocomplete
     * field: its adapter, its focus handling and a pick handler that loads bills for the chosen
     * agent.
     */
    private void loadAgents() {
        JSONObject postData = new JSONObject();
        try {
            postData.put("JustEnable", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new ApiRequest("/Scus/GetScussAll", postData , true) {
            @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
            @Override
            public void onSuccess(JSONObject data) {
                JSONArray entries = data.optJSONArray("Data");
                // A reply without a Data array leaves agents empty, but the adapter and listeners
                // are still installed.
                if (entries != null) {
                    for (int i = 0; i < entries.length(); i++) {
                        JSONObject jdata = entries.optJSONObject(i);
                        Agent agent = new Agent();
                        // Missing keys come back as empty strings from optString, so an agent is
                        // still added with blank fields.
                        agent.setAgentName(jdata.optString("Nam"));
                        agent.setAgentId(jdata.optString("ScusCus"));
                        agent.setAddress(jdata.optString("ScusAdr"));
                        agent.setCityName(jdata.optString("PeAttNameCit"));
                        // Entries are appended to the existing list; loadAgents is only called
                        // from onCreate.
                        agents.add(agent);
                    }
                }
                // The adapter is built only after the data arrives, so the copy it searches holds
                // the full list.
                AgentSearchAdapter adapter = new AgentSearchAdapter(BillListActivity.this, android.R.layout.simple_dropdown_item_1line,agents) {

                };
                agentSearch.setAdapter(adapter);
                agentSearch.setOnFocusChangeListener((v1, hasFocus) -> {
                    // Focusing an empty field closes any open dropdown, so no suggestions appear
                    // before the user types.
                    if (hasFocus && TextUtils.isEmpty(agentSearch.getText())) {
                        agentSearch.dismissDropDown();
                    }
                });
                // set on item click listener
                agentSearch.setOnItemClickListener((parent1, view1, position, id) -> {
                    // The item is read from the adapter, so the position refers to the filtered
                    // rows on screen.
                    Agent a = (Agent) parent1.getAdapter().getItem(position);
                    // The field is set to the agent id alone rather than the longer id, name and
                    // address text that convertResultToString produces.
                    agentSearch.setText((a.getAgentId()));
                    // Searches by agent with an empty mobile number, the opposite pairing to the
                    // first lookup in onPostCreate.
                    loadBillReport(a.getAgentId(), "", chassisNumber);
                    UiUtils.hideKeyboard(agentSearch);
                });

            }

            @Override
            public void onError(String message, String detail) {
                // The error and failure paths show the same dialog with only the message; detail
                // is not displayed.
                UiUtils.showDialog(BillListActivity.this, new MessageDialog(BillListActivity.this, message, null, 3, null));

            }



            @Override
            public void onFailure(String message, String detail) {
                UiUtils.showDialog(BillListActivity.this, new MessageDialog(BillListActivity.this, message, null, 3, null));

            }
            @Override
            public void onComplete(JSONObject result) {
                progressContainer.setVisibility(View.GONE);
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // The spinner is shown after the request is started. onComplete hides it again.
        progressContainer.bringToFront();
        progressContainer.invalidate();
        progressContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The chassis number needs at least 8 characters, since loadBillReport keeps only its last 8.
     */
    public static Intent createIntent(Context context, String chassisNumber) {
        Intent intent = new Intent(context, BillListActivity.class);
        intent.putExtra("chassisNumber", chassisNumber);
        return intent;
    }
    /**
     * Adds an agentId extra; onCreate only checks it for null, and when it is present the agent
     * list is not fetched.
     */
    public static Intent createIntentWithAgent(Context context, String chassisNumber,String agentId) {
        Intent intent = new Intent(context, BillListActivity.class);
        intent.putExtra("chassisNumber", chassisNumber);
        intent.putExtra("agentId", agentId);
        return intent;
    }
    /**
     * Looks up bills by chassis suffix plus either an agent code or a mobile number, with the
     * other left empty, and replaces the list contents with the reply. For example, a 14-character
     * chassis "NAAA1234567890" gives substring(6), which is "34567890"; a chassis shorter than 8
     * characters makes substring throw before any request is sent.
     */
    @SuppressLint("StaticFieldLeak")
    protected void loadBillReport(String agentCode,String mobileNumber,String chassisNumber) {
        // The report is looked up by the last 8 characters of the chassis number
        String billChassis = chassisNumber.substring(chassisNumber.length() - 8);
        JSONObject postData = new JSONObject();
        try {
            postData.put("GchsChs", billChassis);
            postData.put("Scus", agentCode);
            postData.put("MobileNumber", mobileNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiRequest("/car/GetBillReport", postData, true) {
            @Override
            public void onSuccess(JSONObject response) {
                JSONArray list = response.optJSONArray("Data");
                GsonBuilder builder = new GsonBuilder();
                // Fields declared final, transient or static in BillItem are left out when the
                // JSON is mapped.
                builder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
                builder.serializeNulls();
                Gson gson = builder.create();

                // Clearing only here means an error or failure keeps the old rows, while an empty
                // reply empties the list.
                bills.clear();
                if (list != null) {
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject billData = list.optJSONObject(i);
                        // Each element is turned back into a JSON string so Gson can map it onto
                        // BillItem.
                        BillItem ordermstyl = gson.fromJson(billData.toString(), BillItem.class);
                        bills.add(ordermstyl);
                    }
                }

                // A fresh adapter is set on every load, over the same bills list object as before.
                billAdapter = new BillAdapter(BillListActivity.this,bills);
                listView.setAdapter(billAdapter);
                // With no bills the no-data layout is shown, and setEmptyView lets the list toggle
                // it from then on.
                noDataView.setVisibility(bills.isEmpty() ? View.VISIBLE : View.GONE);
                listView.setEmptyView(noDataView);

            }

            @Override
            public void onError(String message, String detail) {
                UiUtils.showDialog(BillListActivity.this, new MessageDialog(BillListActivity.this, message, null, 3, null));

            }


            @Override
            public void onFailure(String message, String detail) {
                UiUtils.showDialog(BillListActivity.this, new MessageDialog(BillListActivity.this, message, null, 3, null));
            }

            @Override
            public void onComplete(JSONObject response) {
                progressContainer.setVisibility(View.GONE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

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
        setContentView(R.layout.activity_bill_list);
        // Both createIntent variants set this extra; loadBillReport needs it to be non-null.
        chassisNumber = getIntent().getExtras().getString("chassisNumber");
        String agentId = getIntent().getExtras().getString("agentId");
        findViewById(R.id.btn_add_new).setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
        progressContainer = (ProgressbarContainer) findViewById(R.id.loading_container);
        // Adapter over the still-empty bills list, shown until the first report arrives.
        billAdapter = new BillAdapter(this,bills);

        listView = (ListView) findViewById(R.id.lv_list);
        noDataView = findViewById(R.id.lyt_no_data);
        listView.setAdapter(billAdapter);
        // Stores the tapped position for the permission callback, then opens the bill's URL with a
        // title built from the bill title string and the bill's card number.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            selectedIndex = position;
            if (bills.size() > 0) {
                UrlActivity.start(BillListActivity.this,
                        bills.get(position).getUrl(),
                        getString(R.string.title_bill) + " " +  bills.get(position).getCardNumber() );
            }
        });

        agentSearch = (MasAutoCompleteTextView) findViewById(R.id.edt_agent);
        // With an agentId extra the field gets no dropdown adapter, but a code typed into it is
        // still used by the not-found button.
        if (agentId ==null) {
            loadAgents();
        }


        findViewById(R.id.lyt_agent_search).setVisibility(View.VISIBLE);
        // The first tap relabels the button, reveals the agent field and replaces this listener,
        // so each later tap validates the field and searches.
        findViewById(R.id.btn_bill_not_found).setOnClickListener(v -> {
            ((MasButton)v).setText(getString(R.string.search_in_agent));
            agentSearch.setVisibility(View.VISIBLE);
            // Moves the cursor to the end of any text already in the field.
            int endPos = Objects.requireNonNull(agentSearch.getText()).length();
            Selection.setSelection(agentSearch.getText(), endPos);
            v.setOnClickListener(v1 -> {
                agentSearch.setError(null);
                // Only a code of exactly 7 characters is searched; 6 or 8 characters show the
                // wrong-code error instead. The error is cleared first so that a valid code
                // removes an earlier message.
                if (agentSearch.length()!=7)
                    agentSearch.setError(getString(R.string.wrong_agent_code));
                else
                    loadBillReport(Objects.requireNonNull(agentSearch.getText()).toString(), "", chassisNumber);
            });
        });

        agentSearch.addTextChangedListener(new TextWatcher() {

            @SuppressLint("SetTextI18n")
            @Override
            public void afterTextChanged(Editable s) {

                // Keeps the cursor at the end after every edit, including the text set by a
                // dropdown pick.
                int endPos = Objects.requireNonNull(agentSearch.getText()).length();
                Selection.setSelection(agentSearch.getText(), endPos);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
    }


    /**
     * Autocomplete adapter that matches typed text against each agent's id, name and address.
     * allAgents is a copy taken at construction, so every search runs over the full set while the
     * shown rows are replaced with the matches.
     */
    private static class AgentSearchAdapter extends ArrayAdapter<Agent> {

        private Activity activity;

        private List<Agent> agents;

        Filter filter = new Filter() {
            @Override
            public CharSequence convertResultToString(Object a) {
                // Text produced for a picked result: id, name and address separated by spaces.
                return ((Agent) a).getAgentId() + " " + ((Agent) a).getAgentName()
                        + " " + ((Agent) a).getAddress();

            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null or empty constraint yields results with count 0, which publishResults
                // treats as no match.
                if (constraint != null) {
                    if (TextUtils.isEmpty(constraint))
                        return new FilterResults();
                    // filteredAgents is reused between runs and handed out as the result values,
                    // so it is cleared before each search.
                    filteredAgents.clear();
                    for (Agent a : allAgents) {
                        String info = a.getAgentId() + " " + a.getAgentName()
                                + " " + a.getAddress();

                        constraint = normalizeDigits(constraint.toString().trim());

                        // Matching is a case-insensitive substring test over the combined id, name
                        // and address.
                        if (info.toLowerCase().contains(constraint.toString().toLowerCase()))
                            filteredAgents.add(a);

                    }
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = filteredAgents;
                    filterResults.count = filteredAgents.size();
                    return filterResults;
                } else {
                    return new FilterResults();
                }
            }

            // Results are applied after a short delay, cancelling any pending update
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A cancelled Timer cannot schedule new tasks, so a new one is created; the cancel
                // drops any update still waiting from an earlier keystroke.
                filterTimer.cancel();
                filterTimer = new Timer();
                filterTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The TimerTask runs on the timer's own thread, which is why the adapter
                        // changes are posted with runOnUiThread.
                        if (results.count > 0) {
                            activity.runOnUiThread(() -> {
                                clear();
                                // Replaces the shown items with the matches.
                                addAll((ArrayList<Agent>) results.values);
                                notifyDataSetChanged();
                            });
                        } else {
                            // When nothing matches, the previous items stay in the adapter and the
                            // list is only invalidated, also on the UI thread.
                            activity.runOnUiThread(() -> notifyDataSetInvalidated());
                        }
                    }
                }, 500);
            }
        };
        /**
         * Replaced by a new Timer in publishResults after every cancel.
         */
        private Timer filterTimer = new Timer();

        private int layoutResId;
        LayoutInflater inflater;

        private List<Agent> allAgents;
        private List<Agent> filteredAgents;

        /**
         * resource is passed to ArrayAdapter and also kept for inflating rows in getView.
         */
        AgentSearchAdapter(Activity activity, int resource, ArrayList<Agent> objects) {
            super(activity, resource, 0, objects);
            this.activity = activity;
            this.layoutResId = resource;
            this.agents = objects;
            // Search set fixed at construction; later changes to the passed list do not change
            // what is searched.
            allAgents = new ArrayList<>(agents);
            filteredAgents = new ArrayList<>();

            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public Filter getFilter() {
            return filter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows show id, name and address; a row layout that is not a TextView is returned
            // without text.
            Agent a = agents.get(position);
            if (convertView == null) {
                convertView = Objects.requireNonNull(inflater).inflate(this.layoutResId, parent, false);
            }
            if (a != null) {
                if (convertView instanceof TextView) {
                    ((TextView) convertView).setText((a.getAgentId() + " " + a.getAgentName()
                            + " " + a.getAddress()));
                }
            }
            return convertView;
        }
    }

    /**
     * Runs the first lookup after onCreate has set up the views, searching by the stored mobile
     * number with no agent code.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        loadBillReport("", Statics.getMobileNumber(), chassisNumber);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On a grant, reopens the bill last tapped in the list; if no bill was tapped, nothing
        // happens.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (selectedIndex > -1) {
                UrlActivity.start(BillListActivity.this,
                        bills.get(selectedIndex).getUrl(),
                        getString(R.string.title_bill) + " " + bills.get(selectedIndex).getCardNumber());
            }
        } else {
            // If the system would show a rationale, the dialog's button asks for the permission
            // again; otherwise its button opens this app's page in the system settings.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                UiUtils.showDialog(this, new MessageDialog(this, "\u0628\u0631\u0627\u06cc \u0645\u0634\u0627\u0647\u062f\u0647 \u0635\u0648\u0631\u062a \u062d\u0633\u0627\u0628 \u0628\u0647 \u062f\u0633\u062a\u0631\u0633\u06cc \u062e\u0648\u0627\u0646\u062f\u0646 \u062d\u0627\u0641\u0638\u0647 \u0646\u06cc\u0627\u0632 \u0627\u0633\u062a",
                        view -> {
                            ActivityCompat.requestPermissions(this,
                                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 0);
                        }, 1, null));
            } else {
                UiUtils.showDialog(this, new MessageDialog(this, "\u0634\u0645\u0627 \u0642\u0628\u0644\u0627\u064b \u0627\u06cc\u0646 \u0627\u062c\u0627\u0632\u0647 \u0631\u0627 \u0631\u062f \u06a9\u0631\u062f\u0647 \u0627\u06cc\u062f.\n" +
                        "\u0634\u0645\u0627 \u0628\u0627\u06cc\u062f \u0627\u06cc\u0646 \u0645\u062c\u0648\u0632 \u0631\u0627 \u062f\u0631 \u0642\u0633\u0645\u062a  \"\u0645\u062c\u0648\u0632\u0647\u0627\" \u062f\u0631 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0628\u0631\u0646\u0627\u0645\u0647 \u062f\u0633\u062a\u06af\u0627\u0647\u062a\u0627\u0646 \u062a\u0623\u06cc\u06cc\u062f \u06a9\u0646\u06cc\u062f.",
                        view -> {
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.parse("package:ir.landatix.isaco");
                            intent.setData(uri);
                            startActivity(intent);
                        }, 1, null));
            }
        }
    }


    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    void afterResume() {}
}
