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
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import shared.android.core.network.JsonRequestTask;
import shared.android.core.dialogs.MessageDialog;
import shared.android.core.utils.UiUtils;

import ir.landatix.isaco.R;
import ir.landatix.isaco.adapters.PlaceAdapter;
import ir.landatix.isaco.models.DataManager;
import ir.landatix.isaco.models.Statics;
import ir.landatix.isaco.models.profile.Place;

import java.io.Serializable;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists saved places. Swiping a row deletes it. In picker mode a tap returns the place to the
 * caller; otherwise it opens the place for editing.
 */
public class PlaceListActivity extends MasActivity {

    private ArrayList<Place> places = new ArrayList<>();
    private PlaceAdapter adapter;
    private ListView listView;
    private FloatingActionButton addButton;
    /**
     * True only when nothing was cached at onCreate, so the overlay appears on every request until
     * the activity is recreated.
     */
    private boolean showProgress = false;
    private boolean pickerMode = false;


    public static Intent createPlaceListIntent(Context context, String scenario, boolean pickMode) {
        Intent intent = new Intent(context, PlaceListActivity.class);
        intent.putExtra("scenario", scenario);
        intent.putExtra("pickerMode", pickMode);
        return intent;
    }


    /**
     * Removes the row at position only after the server answers with Success true. A missing flag
     * counts as failure and removes nothing, without showing a dialog.
     */
    private void deletePlace(int position, int placeId) {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("MobileNumber", Statics.getMobileNumber());
            jsonData.put("AdrId", String.valueOf(placeId));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new JsonRequestTask("/Adr/DeleteUserAdr", jsonData, true) {

            @Override
            public void onSuccess(JSONObject response) {
                if (response.optBoolean("Success", false)) {
                    places.remove(position);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String errorMessage, String messageTitr) {
                UiUtils.showDialog(PlaceListActivity.this, new MessageDialog(PlaceListActivity.this, errorMessage, null, 3, null));
            }

            @Override
            public void onNetworkError(String errorMessage, String messageTitr) {
                UiUtils.showDialog(PlaceListActivity.this, new MessageDialog(PlaceListActivity.this, errorMessage, null, 3, null));
            }

            @Override
            public void onFinish(JSONObject response) {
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

    /**
     * Runs on every onResume, so the list refreshes after returning from AddPlaceActivity.
     */
    protected void loadPlaces() {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("MobileNumber", Statics.getMobileNumber());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new JsonRequestTask("/Adr/UserAdrList", jsonData, true) {

            @Override
            public void onSuccess(JSONObject response) {
                JSONArray jus = response.optJSONArray("Data");
                // Skips final, transient and static fields and writes nulls. Fields absent from
                // the JSON keep their Place defaults.
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
                gsonBuilder.serializeNulls();
                Gson gson = gsonBuilder.create();

                // Cleared before parsing, so a null "Data" array leaves the list empty.
                places.clear();
                if (jus != null) {
                    for (int i = 0; i < jus.length(); i++) {
                        Place place = gson.fromJson(jus.optJSONObject(i).toString(), Place.class);
                        places.add(place);
                    }
                }

                // Stored so that the next onCreate can show the places at once without the
                // overlay.
                DataManager.setPlaces(places);
                adapter.notifyDataSetChanged();
                // The hint shown depends on picker mode and on whether the list is empty. Hints in
                // picker mode with rows target the first visible child.
                if (pickerMode) {
                    if (places.isEmpty()) {
                        me.toptas.fancyshowcase.f_2.j showcase = new me.toptas.fancyshowcase.f_2.j(PlaceListActivity.this);
                        showcase.a(Color.parseColor("#CC000000"));
                        showcase.c(Color.YELLOW);
                        showcase.f(addButton);
                        showcase.i("مکان (آدرس) مورد نظر خود را ابتدا ثبت نمایید.");
                        showcase.b(60).b0();
                    } else {
                        me.toptas.fancyshowcase.f_2.j showcase = new me.toptas.fancyshowcase.f_2.j(PlaceListActivity.this);
                        showcase.a(Color.parseColor("#CC000000"));
                        showcase.c(Color.YELLOW);
                        showcase.f(listView.getChildAt(0));
                        showcase.i("مکان(آدرس) مورد نظرتان را از لیست انتخاب نمایید.");
                        showcase.e(0.80);
                        showcase.j(81);
                        showcase.b(59).b0();
                    }
                } else {
                    me.toptas.fancyshowcase.f_2.j showcase = new me.toptas.fancyshowcase.f_2.j(PlaceListActivity.this);
                    showcase.a(Color.parseColor("#CC000000"));
                    showcase.c(Color.YELLOW);
                    showcase.f(addButton);
                    showcase.i("با لمس این دکمه میتوانید مکان (آدرس) جدیدی در اپلیکشن ثبت نمایید.");
                    showcase.b(61).b0();
                }
            }

            @Override
            public void onError(String errorMessage, String messageTitr) {
                UiUtils.showDialog(PlaceListActivity.this, new MessageDialog(PlaceListActivity.this, errorMessage, null, 3, null));
            }

            @Override
            public void onNetworkError(String errorMessage, String messageTitr) {
                UiUtils.showDialog(PlaceListActivity.this, new MessageDialog(PlaceListActivity.this, errorMessage, null, 3, null));
            }

            @Override
            public void onFinish(JSONObject response) {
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

        // getExtras() must be non-null; an intent not built by createPlaceListIntent throws
        // NullPointerException here.
        String scenario = getIntent().getExtras().getString("scenario");
        pickerMode = getIntent().getExtras().getBoolean("pickerMode");

        progressBar = findViewById(R.id.loading_progressbar);
        progressContainer = findViewById(R.id.loading_container);
        if (scenario != null && scenario.length() > 0) {
            TextView tv = findViewById(R.id.tv_scen_label);
            tv.setVisibility(View.VISIBLE);
            tv.setText(scenario);
        }
        // Cached places are shown before the network reload finishes.
        places.addAll(DataManager.getPlaces());

        // Only show the loading overlay when there are no cached places to display.
        showProgress = places.size() == 0;
        listView = findViewById(R.id.lv_list);
        adapter = new PlaceAdapter(this, places);

        b.b.a.a_2<b.b.a.b.a_2> mTouchListener = new b.b.a.a_2<>(new b.b.a.b.a_2(listView), new b.b.a.a_2.e_2<b.b.a.b.a_2>() {

            @Override
            public void b(b.b.a.b.a_2 view, int pos) {
                deletePlace(pos,places.get(pos).getPlaceId());
            }

            @Override
            public boolean a(int pos) {
                return true;
            }

        });
        listView.setOnTouchListener(mTouchListener);
        listView.setOnScrollListener((AbsListView.OnScrollListener) mTouchListener.f());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((adapterView, view, position, id) -> {
            if (mTouchListener.e()) {
                mTouchListener.k();
            } else {
                if (pickerMode) {
                    // Returns the launching intent with selectedPlace added. The cast throws
                    // ClassCastException unless Place is Serializable.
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
        // Passing null opens the editor for a new place.
        addButton.setOnClickListener(v -> startActivity(AddPlaceActivity.createIntent(this, null)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadPlaces();
    }

    @Override
    void afterResume() {

    }
}
