/*
 * Shows the current member's scores in a list. Each onResume posts the member id from Statics to
 * /Lng/Score. On success, the Data array is parsed with Gson into IkcoScore objects, which replace
 * the contents of the list that ScoreListAdapter displays. The progress overlay is shown while the
 * request runs and hidden in onComplete, and failures or errors appear in a message dialog.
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
import shared.app.core.dialogs.MessageDialog;
import shared.app.core.utils.UiUtils;

import ir.landatix.isaco.R;
import ir.landatix.isaco.adapters.ScoreListAdapter;
import ir.landatix.isaco.models.Statics;
import ir.landatix.isaco.models.profile.IkcoScore;
import ir.landatix.isaco.views.ProgressbarContainer;

import java.lang.reflect.Modifier;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreListActivity extends MasActivity {

	/**
	 * This list is the same object handed to the adapter in onCreate, so it is always changed in
	 * place rather than replaced.
	 */
	private ArrayList<IkcoScore> scores;
	private ScoreListAdapter adapter;

	public static Intent getStartIntent(Context context) {

		return new Intent(context, ScoreListActivity.class);
	}

	@Override
	void afterResume() {

	}

	@SuppressLint("StaticFieldLeak")
	protected void loadScores() {

		JSONObject jsonObject = new JSONObject();
		try {
			// The member id is sent as a string under "Clm".
			jsonObject.put("Clm", String.valueOf(Statics.getApplicationId()));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		ApiRequest mTask = new ApiRequest("/Lng/Score", jsonObject, true) {

			@Override
			public void onFailure(String failure, String resultErrorCode) {

				UiUtils.showDialog(ScoreListActivity.this,
						new MessageDialog(ScoreListActivity.this, failure, null, 3, null));
			}

			@Override
			public void onError(String error, String resultErrorCode) {

				UiUtils.showDialog(ScoreListActivity.this,
						new MessageDialog(ScoreListActivity.this, error, null, 3, null));
			}

			@Override
			public void onSuccess(JSONObject result) {

				final JSONArray jsonArray = result.optJSONArray("Data");
				GsonBuilder gsonBuilder = new GsonBuilder();
				gsonBuilder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT,
						Modifier.STATIC);
				gsonBuilder.serializeNulls();
				Gson gson = gsonBuilder.create();
				// The old entries are cleared before the null check. A reply without a Data array
				// therefore empties the list instead of keeping stale scores.
				scores.clear();

				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						IkcoScore score = gson.fromJson(jsonArray.optJSONObject(i).toString(), IkcoScore.class);
						scores.add(score);
					}

				}
				// The adapter is notified after each reload, including an empty one.
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onComplete(JSONObject result) {
				progressContainer.setVisibility(View.GONE);
			}
		};
		// progressContainer and progressBar are not declared here, so they come from MasActivity.
		mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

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
		// The shared list layout has an add button, which this screen hides.
		findViewById(R.id.btn_add_new).setVisibility(View.GONE);
		progressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
		progressContainer = (ProgressbarContainer) findViewById(R.id.loading_container);

		scores = new ArrayList<>();
		adapter = new ScoreListAdapter(this, scores);
		ListView lv = (ListView) findViewById(R.id.lv_list);
		lv.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the list whenever the user returns to this screen.
		loadScores();
	}
}
