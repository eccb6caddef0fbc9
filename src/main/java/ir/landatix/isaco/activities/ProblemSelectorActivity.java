/*
 * Lets the user drill down through a three-level tree of problem categories fetched from the
 * server, then returns the chosen path with a typed or spoken description. Each level is loaded by
 * its own request method into the one shared problems list, which is shown through a freshly built
 * adapter. The item click handler fills firstLayerProblem, then secondLayerProblem, then
 * thirdLayerProblem in that order, and each pick starts the load of the next level using the
 * picked item's code. The third level hides items whose code matches the third-layer code of an
 * irad the caller has already selected. After the third pick the description area appears, and
 * saving returns the three problems and the description as the activity result.
 */
package ir.landatix.isaco.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import shared.app.core.network.ApiRequest;
import shared.app.core.dialogs.MessageDialog;

import shared.app.core.utils.UiUtils;

import ir.landatix.isaco.R;
import ir.landatix.isaco.adapters.ProblemListAdapter;
import ir.landatix.isaco.models.agent.Problem;
import ir.landatix.isaco.models.vehicle.TurnIrad;

import java.io.Serializable;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProblemSelectorActivity extends MasActivity {

    /**
     * The chosen item at each level. A null field marks the level still to be picked, and the
     * click handler tests them in order, so they are only ever set from first to third.
     */
    private Problem firstLayerProblem;
    private Problem secondLayerProblem;
    private Problem thirdLayerProblem;
    private ProblemListAdapter adapter;
    /**
     * Backing list shared by every load and the list view. Each successful load clears and refills
     * it, so only the current level's items are shown.
     */
    private ArrayList<Problem> problems;
    private ListView problemListView;
    private RelativeLayout problemDescContainer;
    private EditText problemDescField;
    /**
     * Irads already chosen by the caller, whose third-layer codes are filtered out of the third
     * level. onCreate replaces this empty default with the list from the intent.
     */
    private ArrayList<TurnIrad> alreadySelectedIrads = new ArrayList<>();

    /**
     * Builds the launch intent. The caller's existing irads go in so this screen can hide
     * third-layer problems that were already picked. A non-empty scenario is shown as a label at
     * the top.
     */
    public static Intent createIntent(Context context, String scenario, boolean pickerMode, ArrayList<TurnIrad> alreadySelectedIrads) {

        Intent intent = new Intent(context, ProblemSelectorActivity.class);
        intent.putExtra("scenario", scenario);
        intent.putExtra("pickerMode", pickerMode);
        intent.putExtra("alreadySelectedIrads", alreadySelectedIrads);

        return intent;
    }

    /**
     * Requests the top level of the category tree and shows the spinner while it runs. The request
     * body carries only a fixed test field, because this level has no parent code.
     */
    @SuppressLint("StaticFieldLeak")
    protected void loadFirstLayer() {
        JSONObject inputData = new JSONObject();
        try {
            inputData.put("test", "1");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        new ApiRequest("/vehicle/GetFirstGRIrad", inputData, false) {

            @Override
            public void onFailure(String message, String messageError) {

                // The server's MessageError comes as the second argument; it is empty when the
                // server sends none, so the dialog can show an empty message.

                MessageDialog messageDialog = new MessageDialog(
                        ProblemSelectorActivity.this,
                        messageError,
                        null, 3,
                        null);


                // show message dialog
                UiUtils.showDialog(ProblemSelectorActivity.this, messageDialog);
            }

            @Override
            public void onError(String reason, String code) {
                MessageDialog messageDialog = new MessageDialog(
                        ProblemSelectorActivity.this,
                        reason,
                        null, 3,
                        null);


                // show message dialog
                UiUtils.showDialog(ProblemSelectorActivity.this, messageDialog);
            }

            @Override
            public void onSuccess(JSONObject serverData) {
                // A missing or non-array Data field leaves the list empty rather than failing, so
                // the screen shows no items.
                JSONArray list = serverData.optJSONArray("Data");

                // This Gson skips final, transient and static fields, which replaces its default
                // exclusion of transient and static only. As a result, final fields of Problem are
                // never filled from the JSON.
                GsonBuilder gsonb = new GsonBuilder();
                // chain Gson options here.
                gsonb.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
                gsonb.serializeNulls();
                Gson gson = gsonb.create();

                // Clearing before refilling keeps the previous level's items out of the new list.
                problems.clear();

                if (list != null) {
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject status = list.optJSONObject(i);
                        Problem singleProblem = gson.fromJson(status.toString(), Problem.class);
                        problems.add(singleProblem);
                    }
                }

                // A new adapter is set on each load instead of notifying the old one; both wrap
                // the same problems list.
                adapter = new ProblemListAdapter(ProblemSelectorActivity.this, problems);
                problemListView.setAdapter(adapter);
            }

            @Override
            public void onComplete(JSONObject serverData) {
                // Hides the spinner that was shown when the request was queued.
                progressContainer.setVisibility(View.GONE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // The spinner is shown right after the request is queued; onComplete hides it again.
        progressContainer.bringToFront();
        progressContainer.invalidate();
        progressContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the children of the chosen first-level item, sending parentCode as the code field. The
     * click handler calls it right after firstLayerProblem is set.
     */
    @SuppressLint("StaticFieldLeak")
    protected void loadSecondLayer(String parentCode) {
        JSONObject inputData = new JSONObject();
        try {
            inputData.put("code", parentCode);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        new ApiRequest("/vehicle/GetSecondGRIrad", inputData, false) {

            @Override
            public void onFailure(String message, String messageError) {

                MessageDialog messageDialog = new MessageDialog(
                        ProblemSelectorActivity.this,
                        messageError,
                        null, 3,
                        null);


                // show message dialog
                UiUtils.showDialog(ProblemSelectorActivity.this, messageDialog);
            }

            @Override
            public void onError(String reason, String code) {
                MessageDialog messageDialog = new MessageDialog(
                        ProblemSelectorActivity.this,
                        reason,
                        null, 3,
                        null);


                // show message dialog
                UiUtils.showDialog(ProblemSelectorActivity.this, messageDialog);
            }

            @Override
            public void onSuccess(JSONObject serverData) {
                JSONArray list = serverData.optJSONArray("Data");

                GsonBuilder gsonb = new GsonBuilder();
                // chain Gson options here.
                gsonb.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
                gsonb.serializeNulls();
                Gson gson = gsonb.create();
                problems.clear();

                if (list != null) {
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject status = list.optJSONObject(i);
                        Problem singleProblem = gson.fromJson(status.toString(), Problem.class);
                        problems.add(singleProblem);
                    }
                }

                adapter = new ProblemListAdapter(ProblemSelectorActivity.this, problems);
                problemListView.setAdapter(adapter);
            }

            @Override
            public void onComplete(JSONObject serverData) {
                progressContainer.setVisibility(View.GONE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        progressContainer.bringToFront();
        progressContainer.invalidate();
        progressContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the children of the chosen second-level item, which is the final level. Unlike the
     * other loads, it drops items the caller has already selected.
     */
    @SuppressLint("StaticFieldLeak")
    protected void loadThirdLayer(String parentCode) {
        JSONObject inputData = new JSONObject();
        try {
            inputData.put("code", parentCode);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        new ApiRequest("/vehicle/GetThirdGRIrad", inputData, false) {

            @Override
            public void onFailure(String message, String messageError) {

                MessageDialog messageDialog = new MessageDialog(
                        ProblemSelectorActivity.this,
                        messageError,
                        null, 3,
                        null);


                // show message dialog
                UiUtils.showDialog(ProblemSelectorActivity.this, messageDialog);
            }

            @Override
            public void onError(String reason, String code) {
                MessageDialog messageDialog = new MessageDialog(
                        ProblemSelectorActivity.this,
                        reason,
                        null, 3,
                        null);


                // show message dialog
                UiUtils.showDialog(ProblemSelectorActivity.this, messageDialog);
            }

            @Override
            public void onSuccess(JSONObject serverData) {
                JSONArray list = serverData.optJSONArray("Data");

                GsonBuilder gsonb = new GsonBuilder();
                // chain Gson options here.
                gsonb.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
                gsonb.serializeNulls();
                Gson gson = gsonb.create();

                problems.clear();

                if (list != null) {
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject status = list.optJSONObject(i);
                        Problem singleProblem = gson.fromJson(status.toString(), Problem.class);

                        // skip problems that were already added to the list
                        boolean isAlreadySelected = false;
                        // Linear scan of the caller's irads for each returned item. Example: if
                        // one selected irad has third-layer code X and the response holds items X
                        // and Y, only Y is added to the list.
                        for (TurnIrad alreadySelectedIrad : alreadySelectedIrads) {
                            if (alreadySelectedIrad.getThirdLayerCode().equals(singleProblem.getCode())) {
                                isAlreadySelected = true;
                                break;
                            }
                        }

                        if (!isAlreadySelected) {
                            problems.add(singleProblem);
                        }

                    }
                }

                adapter = new ProblemListAdapter(ProblemSelectorActivity.this, problems);

                problemListView.setAdapter(adapter);
            }

            @Override
            public void onComplete(JSONObject serverData) {
                progressContainer.setVisibility(View.GONE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        progressContainer.bringToFront();
        progressContainer.invalidate();
        progressContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with request code 1 are treated as speech recognition results. Any result other
        // than OK leaves the description unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            ArrayList<String> speechInput = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Only the first entry of the results is used. It is appended after a space, so
            // earlier text is kept: existing text "noise" and a result "at idle" give "noise at
            // idle". An empty result list shows a message dialog instead.
            if (speechInput.size() > 0) {
                String descriptionPrevValue = problemDescField.getText().toString();
                problemDescField.setText(descriptionPrevValue + " " + speechInput.get(0));
            } else {
                MessageDialog dialog = new MessageDialog(this, "صدای شما واضح نبود، لطفاً دوباره تلاش نمایید.", null, 0, null);
                UiUtils.showDialog(this, dialog);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem_selector);
        problemDescField = findViewById(R.id.et_problem_desc_field);
        // getExtras() is read directly, so this screen expects to be started with extras, as
        // createIntent provides. An absent scenario falls back to an empty string and leaves the
        // label hidden.
        String scenario = getIntent().getExtras().getString("scenario", "");
        alreadySelectedIrads = getIntent().getParcelableArrayListExtra("alreadySelectedIrads");
        problemDescContainer = findViewById(R.id.rl_problem_desc_container);
        if (scenario != null && scenario.length() > 0) {
            TextView scenarioLabel = findViewById(R.id.tv_scen_label);
            scenarioLabel.setVisibility(View.VISIBLE);
            scenarioLabel.setText(scenario);
        }
        progressBar = findViewById(R.id.loading_progressbar);
        progressContainer = findViewById(R.id.loading_container);


        // The list and adapter start empty here; loadFirstLayer, called from onResume, fills them.
        problems = new ArrayList<>();

        problemListView = findViewById(R.id.lv_list);
        adapter = new ProblemListAdapter(this, problems);
        problemListView.setAdapter(adapter);

        FloatingActionButton addButton = findViewById(R.id.btn_add_new);
        // The add button plays no part in picking and stays hidden on this screen.
        addButton.setVisibility(View.GONE);

        // Each tap fills the first still-null level with the tapped item and loads the next level.
        // Once all three are set, further taps do nothing, and the size check ignores taps while
        // the list is empty.
        problemListView.setOnItemClickListener((parent, view, position, id) -> {
            if (problems.size() > 0) {
                if (firstLayerProblem == null) {
                    firstLayerProblem = problems.get(position);
                    loadSecondLayer(firstLayerProblem.getCode());
                } else if (secondLayerProblem == null) {
                    secondLayerProblem = problems.get(position);
                    loadThirdLayer(secondLayerProblem.getCode());
                } else if (thirdLayerProblem == null) {
                    thirdLayerProblem = problems.get(position);
                    // Picking the third level ends the drill-down. The description area is shown
                    // and its buttons are wired only now, so saving is impossible before a full
                    // path is chosen.
                    problemDescContainer.setVisibility(View.VISIBLE);

                    FloatingActionButton saveBtn = findViewById(R.id.btn_save_problem);
                    saveBtn.setOnClickListener(v -> {

                        String description = problemDescField.getText().toString();
                        // An empty description blocks saving: the field shows an error and takes
                        // focus.
                        if (TextUtils.isEmpty(description)) {
                            problemDescField.setError("جهت سرویس دهی مناسب توضیحات شما مورد نیاز است.");
                            problemDescField.requestFocus();
                        } else {
                            // The launching intent is reused as the result intent, so any extras
                            // it already carries go back along with the three problems and the
                            // description.
                            Intent returnIntent = getIntent();
                            // Problems travel as Serializable extras; ProblemsActivity reads them
                            // back with getSerializableExtra under these same keys.
                            returnIntent.putExtra("firstLayerProblem", (Serializable) firstLayerProblem);
                            returnIntent.putExtra("secondLayerProblem", (Serializable) secondLayerProblem);
                            returnIntent.putExtra("thirdLayerProblem", (Serializable) thirdLayerProblem);
                            returnIntent.putExtra("problemDescription", description);

                            // The keyboard is hidden before finishing so it does not stay open
                            // over the previous screen.
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(problemDescField.getWindowToken(), 0);
                            setResult(Activity.RESULT_OK, returnIntent);
                            finish();
                        }
                    });

                    FloatingActionButton voiceInputBtn = findViewById(R.id.btn_voice_input);
                    voiceInputBtn.setOnClickListener(new VoiceInputListener(this));

                    // Pressing the keyboard's Done action runs the same validation and save as the
                    // save button. Returning false lets the default Done handling proceed as well.
                    problemDescField.setOnEditorActionListener((thisView, actionId, event) -> {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            saveBtn.performClick();
                        }
                        return false;
                    });
                }
            }
        });


    }

    @Override
    void afterResume() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Until a first-layer item is chosen, every resume starts a new first-layer request and
        // replaces the list contents; later resumes (e.g. back from voice input) keep the chosen level.
        if (firstLayerProblem == null)
            loadFirstLayer();
    }
}
