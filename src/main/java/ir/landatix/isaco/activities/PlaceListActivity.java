/*
 * Lists the user's saved places, either to manage them or, in picker mode, to hand one back to the
 * caller. onCreate seeds the list from the DataManager cache and wires swipe-to-dismiss deletion
 * and item clicks. onResume then calls loadPlaces on every return to the screen, which replaces
 * the list with the server copy and writes it back to the cache. Swiping a row calls deletePlace,
 * which drops the row only after the server confirms the deletion. In picker mode a click returns
 * the chosen Place with RESULT_OK; otherwise it opens AddPlaceActivity with that place, and the
 * add button opens it with null. showProgress, set once from whether the cache was empty, decides
 * whether either request shows the loading overlay.
 */
package ir.landatix.isaco.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.hudomju.swipe.SwipeToDismissTouchListener;
import com.hudomju.swipe.adapter.ListViewAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import shared.app.core.network.ApiRequest;
import shared.app.core.dialogs.MessageDialog;
import shared.app.core.utils.UiUtils;

import ir.landatix.isaco.R;
import ir.landatix.isaco.adapters.PlaceAdapter;
import ir.landatix.isaco.models.DataManager;
import ir.landatix.isaco.models.Statics;
import ir.landatix.isaco.models.profile.Place;

import java.io.Serializable;

import me.toptas.fancyshowcase.FancyShowCaseView;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceListActivity extends MasActivity {

    /**
     * The same instance is given to the adapter and to DataManager.setPlaces, and is always
     * changed in place.
     */
    private ArrayList<Place> places = new ArrayList<>();
    private PlaceAdapter adapter;
    private ListView listView;
    private FloatingActionButton addButton;
    /**
     * Set once in onCreate and never updated, so a screen that opened with cached places shows no
     * overlay even for later reloads.
     */
    private boolean showProgress = false;
    private boolean pickerMode = false;


    /**
     * The keys "scenario" and "pickerMode" written here are read back in onCreate, which expects
     * both to be present.
     */
    public static Intent createPlaceListIntent(Context context, String scenario, boolean pickMode) {
        Intent intent = new Intent(context, PlaceListActivity.class);
        intent.putExtra("scenario", scenario);
        intent.putExtra("pickerMode", pickMode);
        return intent;
    }


    /**
     * Removes the place with placeId only after the server answers with Success true. A missing
     * flag counts as failure and removes nothing, without showing a dialog.
     */
    private void deletePlace(int position, int placeId) {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("MobileNumber", Statics.getMobileNumber());
            jsonData.put("AdrId", String.valueOf(placeId));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new ApiRequest("/Adr/DeleteUserAdr", jsonData, true) {

            @Override
            public void onSuccess(JSONObject response) {
                if (response.optBoolean("Success", false)) {
                    // Looks the row up by id rather than by the swiped position, so the row
                    // removed is the one with that id even if the list changed while the request
                    // ran. Only the first match is removed.
                    for (int i = 0; i < places.size(); i++) {
                        if (places.get(i).getPlaceId() == placeId) {
                            places.remove(i);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(String errorMessage, String messageTitr) {
                UiUtils.showDialog(PlaceListActivity.this, new MessageDialog(PlaceListActivity.this, errorMessage, null, 3, null));
            }

            @Override
            public void onError(String errorMessage, String messageTitr) {
                UiUtils.showDialog(PlaceListActivity.this, new MessageDialog(PlaceListActivity.this, errorMessage, null, 3, null));
            }

            @Override
            public void onComplete(JSONObject response) {
                // The overlay is hidden only when deletePlace showed it, since both depend on the
                // same flag.
                if (showProgress)
                    progressContainer.setVisibility(View.GONE);
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        if (showProgress) {
            progressContainer.bringToFront();
            progressContainer.invalidate();
            progressContainer.setVisibility(View.VISIBLE);
        }
    }

    protected void loadPlaces() {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("MobileNumber", Statics.getMobileNumber());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new ApiRequest("/Adr/UserAdrList", jsonData, true) {

            @Override
            public void onSuccess(JSONObject response) {
                // The array may be absent, in which case the list is left empty after the clear
                // below.
                JSONArray jus = response.optJSONArray("Data");
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
                gsonBuilder.serializeNulls();
                // Gson skips final, transient and static fields of Place when mapping;
                // serializeNulls affects only output, not parsing.
                Gson gson = gsonBuilder.create();

                places.clear();
                if (jus != null) {
                    for (int i = 0; i < jus.length(); i++) {
                        Place place = gson.fromJson(jus.optJSONObject(i).toString(), Place.class);
                        places.add(place);
                    }
                }

                // Caching the fresh list lets the next onCreate display it at once and skip the
                // overlay.
                DataManager.setPlaces(places);
                adapter.notifyDataSetChanged();
                // Chooses a first-time tip. In picker mode with no places it points at the add
                // button, in picker mode with places it points at the first row, and otherwise it
                // points at the add button. showOnce limits each tip to a single display per id.
                if (pickerMode) {
                    if (places.isEmpty()) {
                        FancyShowCaseView.Builder showcase = new FancyShowCaseView.Builder(PlaceListActivity.this);
                        showcase.backgroundColor(Color.parseColor("#CC000000"));
                        showcase.focusBorderColor(Color.YELLOW);
                        showcase.focusOn(addButton);
                        showcase.title("مکان (آدرس) مورد نظر خود را ابتدا ثبت نمایید.");
                        showcase.showOnce("60").build().show();
                    } else {
                        // Posting waits until the list has laid out its rows, because
                        // getChildAt(0) is null before any child view exists.
                        listView.post(() -> {
                            FancyShowCaseView.Builder showcase = new FancyShowCaseView.Builder(PlaceListActivity.this);
                            showcase.backgroundColor(Color.parseColor("#CC000000"));
                            showcase.focusBorderColor(Color.YELLOW);
                            showcase.focusOn(listView.getChildAt(0));
                            showcase.title("مکان(آدرس) مورد نظرتان را از لیست انتخاب نمایید.");
                            showcase.focusCircleRadiusFactor(0.80);
                            showcase.titleGravity(81);
                            showcase.showOnce("59").build().show();
                        });
                    }
                } else {
                    FancyShowCaseView.Builder showcase = new FancyShowCaseView.Builder(PlaceListActivity.this);
                    showcase.backgroundColor(Color.parseColor("#CC000000"));
                    showcase.focusBorderColor(Color.YELLOW);
                    showcase.focusOn(addButton);
                    showcase.title("با لمس این دکمه میتوانید مکان (آدرس) جدیدی در اپلیکشن ثبت نمایید.");
                    showcase.showOnce("61").build().show();
                }
            }

            @Override
            public void onFailure(String errorMessage, String messageTitr) {
                UiUtils.showDialog(PlaceListActivity.this, new MessageDialog(PlaceListActivity.this, errorMessage, null, 3, null));
            }

            @Override
            public void onError(String errorMessage, String messageTitr) {
                UiUtils.showDialog(PlaceListActivity.this, new MessageDialog(PlaceListActivity.this, errorMessage, null, 3, null));
            }

            @Override
            public void onComplete(JSONObject response) {
                if (showProgress)
                    progressContainer.setVisibility(View.GONE);
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        if (showProgress) {
            progressContainer.bringToFront();
            progressContainer.invalidate();
            progressContainer.setVisibility(View.VISIBLE);
        }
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

        // Both extras are read through getExtras, which returns null for an intent built without
        // them, so this screen has to be started with createPlaceListIntent.
        String scenario = getIntent().getExtras().getString("scenario");
        pickerMode = getIntent().getExtras().getBoolean("pickerMode");

        progressBar = findViewById(R.id.loading_progressbar);
        progressContainer = findViewById(R.id.loading_container);
        // The scenario label is shown only for a non-empty scenario string.
        if (scenario != null && scenario.length() > 0) {
            TextView tv = findViewById(R.id.tv_scen_label);
            tv.setVisibility(View.VISIBLE);
            tv.setText(scenario);
        }
        // Cached places appear immediately, before the server reply in loadPlaces replaces them.
        places.addAll(DataManager.getPlaces());

        // Only show the loading overlay when there are no cached places to display.
        showProgress = places.size() == 0;
        listView = findViewById(R.id.lv_list);
        adapter = new PlaceAdapter(this, places);

        SwipeToDismissTouchListener<ListViewAdapter> mTouchListener = new SwipeToDismissTouchListener<>(new ListViewAdapter(listView), new SwipeToDismissTouchListener.DismissCallbacks<ListViewAdapter>() {

            @Override
            public void onDismiss(ListViewAdapter view, int pos) {
                // pos indexes the places list as it stands at the moment of dismissal.
                deletePlace(pos,places.get(pos).getPlaceId());
            }

            @Override
            public boolean canDismiss(int pos) {
                return true;
            }

        });
        listView.setOnTouchListener(mTouchListener);
        listView.setOnScrollListener((AbsListView.OnScrollListener) mTouchListener.makeScrollListener());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((adapterView, view, position, id) -> {
            // A click while a dismissal is still pending undoes that dismissal instead of
            // selecting the row.
            if (mTouchListener.existPendingDismisses()) {
                mTouchListener.undoPendingDismiss();
            } else {
                if (pickerMode) {
                    // The incoming intent is reused as the result data, so the caller receives
                    // "selectedPlace" alongside the original scenario and pickerMode extras.
                    Intent intent = getIntent();
                    intent.putExtra("selectedPlace", (Serializable) places.get(position));
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    startActivity(AddPlaceActivity.createIntent(this, places.get(position)));
                }
            }
        });

        addButton = findViewById(R.id.btn_add_new);
        // Passing null opens AddPlaceActivity for a new place instead of an existing one.
        addButton.setOnClickListener(v -> startActivity(AddPlaceActivity.createIntent(this, null)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume makes places added or edited in AddPlaceActivity appear on
        // return; the first resume after onCreate performs the initial load.
        loadPlaces();
    }

    @Override
    void afterResume() {

    }
}
