/*
 * Lists the history entries of an IKCO card. onCreate takes the card and chassis number from the
 * intent, binds historyList to a HistoryAdapter and then calls loadHistory. loadHistory posts the
 * card number with the PIN stored for that chassis number, refills the same list from the
 * response's Data array and notifies the adapter.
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

import shared.app.core.dialogs.MessageDialog;
import shared.app.core.network.ApiRequest;
import shared.app.core.utils.UiUtils;

import ir.landatix.isaco.R;
import ir.landatix.isaco.adapters.HistoryAdapter;
import ir.landatix.isaco.models.Statics;
import ir.landatix.isaco.models.vehicle.IKCOCard;
import ir.landatix.isaco.models.vehicle.IkcoHistory;
import ir.landatix.isaco.views.ProgressbarContainer;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IkcoCardHistoryActivity extends MasActivity {

	private String chassisNumber;
	private IKCOCard ikcoCard;
	private HistoryAdapter historyAdapter;
	/**
	 * This same list object is handed to the adapter, so loadHistory clears and refills it in
	 * place rather than replacing it.
	 */
	private ArrayList<IkcoHistory> historyList = new ArrayList<>();

	/**
	 * The "ikco" and "chassisNumber" extras set here are the ones onCreate reads back.
	 */
	public static Intent newIntent(Context context, IKCOCard ikcoCard, String chassisNumber) {
		Intent intent = new Intent(context, IkcoCardHistoryActivity.class);
		intent.putExtra("ikco", (Serializable) ikcoCard);
		intent.putExtra("chassisNumber", chassisNumber);
		return intent;
	}

	@Override
	void afterResume() {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	@SuppressLint("StaticFieldLeak")
	protected void loadHistory() {
		JSONObject json = new JSONObject();
		try {
			// The card number is sent exactly as held in IKCOCard, without the dash handling the
			// authentication screen applies.
			json.put("Pan", ikcoCard.getCardNumber());
			// The PIN comes from Statics, where IKCOCardAuthenticationActivity saved it once the
			// server accepted it, rather than from the intent.
			json.put("Pin", Statics.getIkcoCardPin(this, chassisNumber));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		new ApiRequest("/iko/History", json, true) {

			@Override
			public void onFailure(final String message, final String messageError) {
				UiUtils.showDialog(IkcoCardHistoryActivity.this, new MessageDialog(IkcoCardHistoryActivity.this, messageError, null, 3, null));
			}

			@Override
			public void onError(final String message, final String errorCode) {
				UiUtils.showDialog(IkcoCardHistoryActivity.this, new MessageDialog(IkcoCardHistoryActivity.this, message, null, 3, null));
			}

			@Override
			public void onSuccess(final JSONObject result) {
				final JSONArray data = result.optJSONArray("Data");

				GsonBuilder builder = new GsonBuilder();
				// skip final, transient and static fields
				builder.excludeFieldsWithModifiers(16, 128, 8);
				builder.serializeNulls();
				Gson gson = builder.create();
				// The list is cleared before the null check, so a response without a Data array
				// leaves it empty.
				historyList.clear();
				if (data != null) {
					for (int i = 0; i < data.length(); i++) {
						// Each array element is parsed separately into an IkcoHistory, using the
						// same Gson settings as the card parse.
						IkcoHistory history = gson.fromJson(data.optJSONObject(i).toString(), IkcoHistory.class);
						historyList.add(history);
					}
				}
				historyAdapter.notifyDataSetChanged();
			}

			@Override
			public void onComplete(final JSONObject result) {
				progressContainer.setVisibility(View.GONE);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		progressContainer.bringToFront();
		progressContainer.invalidate();
		progressContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);

		ikcoCard = (IKCOCard) getIntent().getSerializableExtra("ikco");
		chassisNumber = getIntent().getExtras().getString("chassisNumber");

		progressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
		progressContainer = (ProgressbarContainer) findViewById(R.id.loading_container);

		ListView historyListView = (ListView) findViewById(R.id.lv_list);
		historyAdapter = new HistoryAdapter(this, historyList);
		historyListView.setAdapter(historyAdapter);

		// The shared list layout includes an add button, which this display-only screen hides.
		findViewById(R.id.btn_add_new).setVisibility(View.GONE);

		// Loading starts only after the adapter is attached, so the notify in onSuccess updates a
		// list that is already on screen.
		loadHistory();
	}
}
