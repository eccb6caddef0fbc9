/*
 * Shows the traffic fines of one vehicle in a list whose items can be selected. It sums the
 * checked fines on the pay button and sends them as one batch payment request. onCreate takes the
 * list from saved state first, then from intent extras, then from
 * GhabziNoKhalafiActivity.khalafiList. It reads the vehicle and plate from extras that start and
 * inquireTrafficFines both write under the same keys. When opened by an ACTION_VIEW link with a
 * Status query parameter, it shows the payment outcome; closing that dialog calls
 * inquireTrafficFines, which can replace this screen with a fresh instance. The vehicle field must
 * be set before paying or re-querying, and both paths stop with a toast while it is null.
 */
package ir.landatix.isaco.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import shared.app.core.network.ApiRequest;
import shared.app.core.dialogs.MessageDialog;
import shared.app.core.utils.UiUtils;

import ir.landatix.isaco.R;
import ir.landatix.isaco.adapters.KhalafiAdapter;
import ir.landatix.isaco.adapters.VegaLayoutManager;
import ir.landatix.isaco.models.DataManager;
import ir.landatix.isaco.models.Khalafi;
import ir.landatix.isaco.models.Statics;
import ir.landatix.isaco.models.vehicle.Vehicle;
import ir.landatix.isaco.services.ReminderService;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetTextI18n")
public class GhabziNoKhalafiListActivity extends MasActivity {

	static final String TAG = GhabziNoKhalafiListActivity.class.getSimpleName();
	/**
	 * Bundle key for the fine list, shared by start, inquireTrafficFines, onSaveInstanceState and
	 * onCreate, so all four must use this same key.
	 */
	static String khalafiListKey = "khalafiArrayList";

	RecyclerView recyclerView;
	TextView emptyView;
	Button payButton;
	/**
	 * Backing list of the adapter; onCreate replaces it, and whether it is empty drives
	 * updateVisibility.
	 */
	ArrayList<Khalafi> khalafiList = new ArrayList<>();
	private KhalafiAdapter adapter;
	RelativeLayout rootLayout;
	/**
	 * Vehicle the fines belong to, taken from the vehicleId extra or looked up by barcode when a
	 * payment link returns; the batch request sends its id and the inquiry sends its plate parts.
	 */
	private Vehicle vehicle;

	/**
	 * Empty override, so this screen does no extra work after resume.
	 */
	@Override
	void afterResume() {

	}

	/**
	 * Posts the barcode plus the vehicle's region, two-digit, letter and three-digit plate parts
	 * under pelake to Khalafi/TrafficFinesInquiry. The activity argument is the one the result
	 * dialogs attach to and finish.
	 */
	private void inquireTrafficFines(String barcode,GhabziNoKhalafiListActivity activity) {
		if (vehicle == null) {
			Toast.makeText(getApplicationContext(), getString(R.string.no_vehicle_selected), Toast.LENGTH_LONG).show();
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("BarCode", String.valueOf(barcode));

			JSONObject pelak = new JSONObject();
			pelak.put("RegionPelak", vehicle.getRegionPelak());
			pelak.put("TwoNumPelak", vehicle.getTwoNumPelak());
			pelak.put("AlphabetPelak", vehicle.getAlphabetPelak());
			pelak.put("ThreeNumPelak", vehicle.getThreeNumPelak());

			json.put("pelake", pelak);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiRequest fetch = new ApiRequest("/Khalafi/" + "TrafficFinesInquiry", json, true) {
			@Override
			public void onError(String message, String status) {
				Activity activity1;
				UiUtils.showDialog(
						activity,
						new MessageDialog(
								activity1 = activity,
								message,
								v -> {
									activity1.finish();
								},
								3,
								null));
			}

			@Override
			public void onFailure(String message, String status) {
				Activity activity1;
				UiUtils.showDialog(
						activity,
						new MessageDialog(
								activity1 = activity,
								message,
								v -> {
									activity1.finish();
								},
								3,
								null));
			}

			@Override
			public void onSuccess(JSONObject object) {
				UiUtils.log("Khalafi", "result " + "TrafficFinesInquiry" + "! : " + object);
				// Only a reply with Success true is handled; Status Code G00000 takes the parse
				// path, and any other code shows Status.Description in a dialog. requireNonNull
				// throws if Status is missing.
				if (object.optBoolean("Success", false)) {
					JSONObject data = object.optJSONObject("Data");
					JSONObject Status = data.optJSONObject("Status");
					String code = Objects.requireNonNull(Status).optString("Code");
					String desc = Status.optString("Description");
					if (code.equals("G00000")) {
						JSONObject parameters = data.optJSONObject("Parameters");
						String PlateNumber = Objects.requireNonNull(parameters).optString("PlateNumber");
						String TotalAmount = parameters.optString("TotalAmount");
						String TotalValidForPaymentCount = parameters.optString("TotalValidForPaymentCount");
						ArrayList<Khalafi> khalafiArrayList = new ArrayList<>();
						JSONArray Details = parameters.optJSONArray("Details");
						// Details must be present, or requireNonNull throws; entries that are not
						// JSON objects are skipped, and a JSONException on one entry skips only
						// that entry.
						for (int j = 0; j < Objects.requireNonNull(Details).length(); j++) {
							try {
								if (Details.get(j) instanceof JSONObject) {
									JSONObject item = (JSONObject) Details.get(j);
									// parse the json data
									String Amount = item.optString("Amount");
									String BillID = item.optString("BillID");
									String City = item.optString("City");
									String DateTimeD = item.optString("DateTime");
									String Delivery = item.optString("Delivery");
									String PaymentID = item.optString("PaymentID");
									String Type = item.optString("Type");
									String Location = item.optString("Location");
									// The reply spells the paid flag IsPaied, so this key must
									// match it exactly.
									boolean isPaid = item.optBoolean("IsPaied");
									String dte = item.optString("Dte");
									Khalafi khalafi = new Khalafi();
									khalafi.setPrice(Amount);
									khalafi.setCity(City);
									khalafi.setGhabzId(BillID);
									khalafi.setPardakhtId(PaymentID);
									khalafi.setDate(DateTimeD);
									khalafi.setPlace(Location);
									// Type is stored as the description and Delivery as the type;
									// every fine gets the same PlateNumber from Parameters.
									khalafi.setDesc(Type);
									khalafi.setType(Delivery);
									khalafi.setPlak(PlateNumber);
									khalafi.setPaid(isPaid);
									khalafi.setPayDate(dte);

									khalafiArrayList.add(khalafi);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						// go next page to see details
						GhabziNoKhalafiListActivity.this.finish();
						Intent intent = new Intent(activity, GhabziNoKhalafiListActivity.class);
						intent.putParcelableArrayListExtra(GhabziNoKhalafiListActivity.khalafiListKey, khalafiArrayList);
						intent.putExtra("totalAmount", TotalAmount);
						intent.putExtra("totalValidForPaymentCount", TotalValidForPaymentCount);
						intent.putExtra("plateNumber", PlateNumber);
						intent.putExtra("vehicleId", vehicle);
						GhabziNoKhalafiListActivity.this.startActivity(intent);
						GhabziNoKhalafiListActivity.this.finish();


					} else {
						Activity activity1;
						UiUtils.showDialog(
								activity,
								new MessageDialog(
										activity1 = activity,
										desc,
										v -> {
											activity1.finish();
										},
										0,
										null));
					}
				}
			}

			@Override
			public void onComplete(JSONObject object) {
				// Hides the overlay that inquireTrafficFines shows right after starting the
				// request.
				progressContainer.setVisibility(View.GONE);
			}
		};
		fetch.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// bringToFront raises the overlay above the list before it becomes visible.
		progressContainer.bringToFront();
		progressContainer.invalidate();
		progressContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Launches the list screen with the fines, total, count, plate and vehicle under the keys
	 * onCreate reads, then finishes the caller so back does not return to it.
	 */
	public static void start(Activity activity, ArrayList<Khalafi> khalafiArrayList, String totalAmount, String totalValidForPaymentCount, String plateNumber, Vehicle vehicle) {
		Intent intent = new Intent(activity, GhabziNoKhalafiListActivity.class);
		intent.putParcelableArrayListExtra(GhabziNoKhalafiListActivity.khalafiListKey, khalafiArrayList);
			intent.putExtra("totalAmount", totalAmount);
			intent.putExtra("totalValidForPaymentCount", totalValidForPaymentCount);
			intent.putExtra("plateNumber", plateNumber);
			intent.putExtra("vehicleId", vehicle);
			activity.startActivity(intent);
			activity.finish();
	}

	/**
	 * With no fines only the empty view shows; with at least one, the list and pay button show and
	 * the empty view hides.
	 */
	public void updateVisibility() {
		payButton.setVisibility(khalafiList.isEmpty() ? View.GONE : View.VISIBLE);
		recyclerView.setVisibility(khalafiList.isEmpty() ? View.GONE : View.VISIBLE);
		emptyView.setVisibility(khalafiList.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_khalafi_list_ghabzino);
		ReminderService.getInstance().refresh();

		// Initialization
		recyclerView = findViewById(R.id.rv_list);
		emptyView = findViewById(R.id.empty_view);
		payButton = findViewById(R.id.btn_bill);
		progressContainer = findViewById(R.id.loading_container);
		rootLayout = findViewById(R.id.root_layout);
		final TextView etPlate2dig = findViewById(R.id.et_plate_2dig);
		// Keeps the display awake while this view is on screen.
		etPlate2dig.setKeepScreenOn(true);
		final TextView etPlate3dig = findViewById(R.id.et_plate_3dig);
		final TextView etPlateIR = findViewById(R.id.et_plate_ir);
		final TextView spPlateLetter = findViewById(R.id.sp_plate_letter);
		final TextView tvScenLabel = findViewById(R.id.tv_scen_label);
		final TextView tvCountLabel = findViewById(R.id.tv_count_label);

		// Saved state is checked first so a recreated screen keeps its list; the static list in
		// GhabziNoKhalafiActivity is the last fallback when neither bundle holds one.
		if (savedInstanceState != null && savedInstanceState.containsKey(khalafiListKey)) {
			khalafiList = savedInstanceState.getParcelableArrayList(khalafiListKey);
		} else {
			Bundle bundle = getIntent().getExtras();
			// The payment return link carries no extras.
			khalafiList = bundle != null ? bundle.getParcelableArrayList(khalafiListKey) : null;
		}

		if (khalafiList == null) {
			khalafiList = GhabziNoKhalafiActivity.khalafiList;
		}
		Log.e(TAG, "khalafiArrayList size: " + khalafiList.size());
		// Setup recycler view & adapter

		adapter = new KhalafiAdapter(this, khalafiList);
		// The listener rewrites the pay button label with the total of the checked fines.
		adapter.setOnItemClickListener(new KhalafiItemClickListener(this));
		recyclerView.setLayoutManager(new VegaLayoutManager());
		recyclerView.setAdapter(adapter);
		// Sends every selected fine's PayId, BillId and Amount as one batch. The button is
		// disabled after sending so the batch is not submitted twice; BatchRequestTask enables
		// it again when the request completes.
		payButton.setOnClickListener(v -> {
			ArrayList<Khalafi> selectedItems = adapter.getSelectedItems();
			// With nothing checked, only a toast is shown and no request is sent.
			if (selectedItems.size() > 0) {
				if (vehicle == null) {
					Toast.makeText(getApplicationContext(), getString(R.string.no_vehicle_selected), Toast.LENGTH_LONG).show();
					return;
				}
				JSONObject fetchJson = new JSONObject();
				JSONArray array = new JSONArray();
				// Each checked fine becomes one object with PayId, BillId and Amount inside
				// KhalafiArray.
				for (Khalafi item : selectedItems) {
					JSONObject json = new JSONObject();
					try {
						json.put("PayId", item.getPardakhtId());
						json.put("BillId", item.getGhabzId());
						json.put("Amount", item.getPrice());
					} catch (JSONException e) {
						e.printStackTrace();
					}

					array.put(json);
				}
				try {
					fetchJson.put("ServerUrl", Statics.getApApiServerAddress());
					fetchJson.put("KhalafiArray", array);
					fetchJson.put("Clm", Statics.getApplicationId());
					// The redirect uses the app's isaco scheme; an ACTION_VIEW intent arriving
					// here is handled by the branch near the end of onCreate.
					fetchJson.put("RedirectUrl", "isaco://path");
					// DcvhCvh carries the vehicle id, which is why a null vehicle is rejected
					// above.
					fetchJson.put("DcvhCvh", vehicle.getVehicleId());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				BatchRequestTask fetch = new BatchRequestTask(this, "/Khalafi" + "/BatchRequest", fetchJson, true);
				fetch.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				payButton.setEnabled(false);
				progressContainer.bringToFront();
				progressContainer.invalidate();
				progressContainer.setVisibility(View.VISIBLE);

			} else {
				Toast.makeText(
								getApplicationContext(), getString(R.string.please_select_an_item), Toast.LENGTH_LONG)
						.show();
			}
		});
		// Extras from start or inquireTrafficFines set the vehicle, plate and labels; a launch
		// without extras skips this block and leaves vehicle null.
		Bundle inputBundle = getIntent().getExtras();
		if (inputBundle != null) {
			rootLayout.setVisibility(View.VISIBLE);
			String totalAmount = inputBundle.getString("totalAmount");
			inputBundle.getString("totalValidForPaymentCount");
			vehicle = (Vehicle) inputBundle.getSerializable("vehicleId");
			String plateNumber = inputBundle.getString("plateNumber");
			// set plate numbers
			if (plateNumber != null) {
				try {
					// The plate string is split by fixed character positions: 7–8 go to the region
					// field, 14–16 to the three digits, 17 to the letter and 18–19 to the two
					// digits. A string shorter than 20 characters throws on indexing, and the
					// catch leaves the fields after that point unset.
					char[] cc = plateNumber.toCharArray();
					etPlateIR.setText(String.valueOf(cc[7]) + cc[8]);
					etPlate3dig.setText(String.valueOf(cc[14]) + cc[15] + cc[16]);
					spPlateLetter.setText(String.valueOf(cc[17]));
					etPlate2dig.setText(String.valueOf(cc[18]) + cc[19]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				tvScenLabel.setText(getString(R.string.sumPrice, UiUtils.formatPrice(totalAmount)));
				// The count shown is the size of khalafiList.
				tvCountLabel.setText(getString(R.string.countJarime, String.valueOf(khalafiList.size())));
				// Builds a second adapter over the same list with its own listener; if price
				// formatting throws, the catch-all keeps the adapter from the setup above.
				adapter = new KhalafiAdapter(this, khalafiList);
				adapter.setOnItemClickListener(new KhalafiItemClickListener(this));
				recyclerView.setAdapter(adapter);
			} catch (Exception ignored) {

			}
		}
		Intent i_ = getIntent();
		// A payment return arrives as an ACTION_VIEW intent. Status 1 counts as success and any
		// other present value as failure; without a Status parameter no dialog is shown.
		if (Intent.ACTION_VIEW.equals(i_.getAction())) {
			Uri intentData = i_.getData();
			String status = null;
			String barcode = null;
			if (intentData != null) {
				status = intentData.getQueryParameter("Status");
				barcode = intentData.getQueryParameter("BarCode");
				intentData.getQueryParameter("SabtSt");
			}
			boolean success = status != null && status.equals("1");
			if (status != null) {
				// The vehicle is looked up by the BarCode parameter because this launch carries no
				// vehicleId extra.
				vehicle = DataManager.getVehicleByBarcode(barcode);
				String text = success ? getString(R.string.khalafi_payment_is_success) : getString(R.string.khalafi_payment_is_failed);
				String finalBarcode = barcode;
				// The dialog is posted to the pay button's queue and runs 500 ms later; success
				// passes 2 to MessageDialog and failure passes 3.
				payButton.postDelayed(
						() -> {
							MessageDialog messageDialog = new MessageDialog(this, text, v -> {
								// Closing the dialog re-queries the fines. Without a vehicle this
								// instance is finished at once; otherwise the answer decides: a new
								// instance with the updated list replaces it, an error dialog closes
								// it, and a reply with Success false leaves it open.
								inquireTrafficFines(finalBarcode,this);
								if (vehicle == null) finish();


							}, success ? 2 : 3, null);
							UiUtils.showDialog(this, messageDialog);
						}
						, 500);
			}
		}
		// Runs last so that visibility reflects whichever list was chosen above.
		updateVisibility();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Stores the list under khalafiListKey so that onCreate prefers it over intent extras
		// after recreation.
		outState.putParcelableArrayList(GhabziNoKhalafiListActivity.khalafiListKey, khalafiList);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Static nested listener that holds the activity; being nested, it can reach the private
	 * adapter field.
	 */
	public static class KhalafiItemClickListener implements KhalafiAdapter.OnItemClickListener {

		private final GhabziNoKhalafiListActivity activity;

		KhalafiItemClickListener(GhabziNoKhalafiListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemToggled(KhalafiAdapter.KhalafiViewHolder viewHolder, Khalafi khalafi, int position) {
			// Toggles the fine, redraws every row, then rebuilds the label from pay_a_fine plus
			// the checked total. For example, checked prices 150000 and 250000 give sum 400000,
			// which is appended formatted and followed by the rial word; with nothing checked only
			// pay_a_fine remains. Each price must be a plain integer string for parseInt, and the
			// total is kept in an int.
			khalafi.setChecked(!khalafi.isChecked());
			activity.adapter.notifyDataSetChanged();
			activity.payButton.setText(activity.getString(R.string.pay_a_fine));
			ArrayList<Khalafi> selectedItems = activity.adapter.getSelectedItems();
			if (selectedItems.size() > 0) {
				int sum = 0;
				for (Khalafi item : selectedItems) {
					sum += Integer.parseInt(item.getPrice());
				}
				activity.payButton.append(" ");
				activity.payButton.append(UiUtils.formatPrice(String.valueOf(sum)));
				activity.payButton.append(" ");
				activity.payButton.append(activity.getString(R.string.rial));
			}
		}

	}

}
