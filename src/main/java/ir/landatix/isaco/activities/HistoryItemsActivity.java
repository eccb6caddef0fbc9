/*
 * Offers a menu of history screens, most of which first ask for a vehicle: each such entry opens
 * VehicleListActivity with a question and an operation name under its own request code.
 * onActivityResult reads the selectedVehicle extra for that code, starts the picker again under
 * the same code and then starts the matching history screen. Because the history screen starts
 * last, it sits above the picker, and backing out lands on the picker again. Only RESULT_OK
 * results lead to any action. The selectedVehicle field is written only by the bills case and is
 * reused by case 107 together with an agent extra.
 */
package ir.landatix.isaco.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import ir.landatix.isaco.R;
import ir.landatix.isaco.models.agent.Agent;
import ir.landatix.isaco.models.vehicle.Vehicle;

public class HistoryItemsActivity extends MasActivity {

	/**
	 * Plain launcher intent with no extras.
	 */
	public static Intent newIntent(Context context) {
		return new Intent(context, HistoryItemsActivity.class);
	}

	/**
	 * Vehicle last picked for bills; case 107 needs it to have been set by an earlier case 4
	 * result.
	 */
	private Vehicle selectedVehicle;

	@SuppressLint("SetTextI18n")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// View
		setContentView(R.layout.activity_history_items);

		LinearLayout turnHistoryContainer = findViewById(R.id.ll_turn_history_container);
		LinearLayout zaldatoHistoryContainer = findViewById(R.id.ll_zaldato_history_container);
		LinearLayout billsContainer = findViewById(R.id.ll_bills_container);
		LinearLayout ikcoCardHistoryContainer = findViewById(R.id.ll_ikco_card_history_container);
		LinearLayout autoclickHistoryContainer = findViewById(R.id.ll_autoclick_history_container);
		LinearLayout ikcoScoreHistoryContainer = findViewById(R.id.ll_ikco_score_history_container);

		// Request codes: 1 turns, 6 zaldato, 4 bills, 5 payments, 0 services. They must match the
		// cases in onActivityResult.
		turnHistoryContainer.setOnClickListener(view -> startActivityForResult(VehicleListActivity.createIntent(HistoryItemsActivity.this, "سوابق نوبت کدام یک از خودروهای خود را می‌خواهید مشاهده نمایید؟", true, "TurnListV1"), 1));
		zaldatoHistoryContainer.setOnClickListener(view -> startActivityForResult(VehicleListActivity.createIntent(HistoryItemsActivity.this, "سوابق امداد کدام یک از خودروهای خود را می‌خواهید مشاهده نمایید؟", true, "ZaldatoForiHistory"), 6));
		billsContainer.setOnClickListener(view -> startActivityForResult(VehicleListActivity.createIntent(HistoryItemsActivity.this, "صورت‌‌حساب برای کدام یک از خودروهای خود را می‌خواهید مشاهده نمایید؟", true, "GetBillReport"), 4));
		ikcoCardHistoryContainer.setOnClickListener(view -> startActivityForResult(VehicleListActivity.createIntent(HistoryItemsActivity.this, "سوابق پرداخت کدام یک از خودروهای خود را می‌خواهید مشاهده نمایید؟", true, "NamayeshPardakhti"), 5));
		autoclickHistoryContainer.setOnClickListener(view -> startActivityForResult(VehicleListActivity.createIntent(HistoryItemsActivity.this, "سوابق خدمات کدام یک از خودروهای خود را می‌خواهید مشاهده نمایید؟", true, "ZaldatoClickHistory"), 0));
		// Scores need no vehicle, so this entry starts ScoreListActivity directly and expects no
		// result.
		ikcoScoreHistoryContainer.setOnClickListener(view -> startActivity(ScoreListActivity.getStartIntent(this)));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each case must match the request code used when its picker was launched; any other code
		// matches no case and nothing happens.
		switch (requestCode) {
			case 0:
				if (resultCode == RESULT_OK) {
					Vehicle selectedVehicle = (Vehicle) data.getSerializableExtra("selectedVehicle");
					// The null check comes before the picker is reopened, so a result without a
					// vehicle ends the flow here.
					if (selectedVehicle == null) return;
					startActivityForResult(VehicleListActivity.createIntent(HistoryItemsActivity.this, "سوابق خدمات کدام یک از خودروهای خود را می‌خواهید مشاهده نمایید؟", true, "ZaldatoClickHistory"), 0);
					startActivity(AutoclickHistoryActivity.createIntent(this, selectedVehicle.getVin()));
				}
				break;
			case 1:
				if (resultCode == RESULT_OK) {
					// Unlike case 0, the picker is reopened before the null check, so it reappears
					// even when no vehicle came back.
					startActivityForResult(VehicleListActivity.createIntent(HistoryItemsActivity.this, "سوابق نوبت کدام یک از خودروهای خود را می‌خواهید مشاهده نمایید؟", true, "TurnListV1"), 1);
					Vehicle selectedVehicle = (Vehicle) data.getSerializableExtra("selectedVehicle");
					if (selectedVehicle == null) return;
					startActivity(TurnHistoryActivity.createIntent(this, selectedVehicle.getChasisNumber()));
				}
				break;
			case 4:
				if (resultCode == RESULT_OK) {
					// Writes the field rather than a local so that case 107 can reuse this
					// vehicle.
					this.selectedVehicle = (Vehicle) data.getSerializableExtra("selectedVehicle");
					if (selectedVehicle == null) return;
					startActivityForResult(VehicleListActivity.createIntent(HistoryItemsActivity.this, "صورت‌‌حساب برای کدام یک از خودروهای خود را می‌خواهید مشاهده نمایید؟", true, "GetBillReport"), 4);
					startActivity(BillListActivity.createIntent(this, selectedVehicle.getVin()));
				}
				break;
			case 5: {
				if (resultCode == RESULT_OK) {
					Vehicle selectedVehicle = (Vehicle) data.getSerializableExtra("selectedVehicle");
					if (selectedVehicle == null) return;
					startActivityForResult(VehicleListActivity.createIntent(HistoryItemsActivity.this, "سوابق پرداخت کدام یک از خودروهای خود را می‌خواهید مشاهده نمایید؟", true, "NamayeshPardakhti"), 5);
					// Passes the whole Vehicle rather than a single identifier.
					startActivity(PaymentHistoryActivity.createPaymentHistoryIntent(this, selectedVehicle));
				}
				break;
			}
			case 6: {
				if (resultCode == RESULT_OK) {
					startActivityForResult(VehicleListActivity.createIntent(HistoryItemsActivity.this, "سوابق امداد کدام یک از خودروهای خود را می‌خواهید مشاهده نمایید؟", true, "ZaldatoForiHistory"), 6);
					Vehicle selectedVehicle = (Vehicle) data.getSerializableExtra("selectedVehicle");
					startActivity(ZaldatoHistoryActivity.createIntent(this, selectedVehicle.getVin(), selectedVehicle.getVehicleName(), selectedVehicle.getZaldatoRegisterId()));
				}
				break;
			}
			// Reads an agent extra, reopens the bills picker under code 4 and opens the bill list
			// for the stored vehicle's VIN and that agent's id; it stops if no bills vehicle is
			// stored or no agent came back.
			case 107: {
				if (resultCode == RESULT_OK) {
					if (selectedVehicle == null) return;

					Agent agent = (Agent) data.getSerializableExtra("agent");
					if (agent == null) return;
					startActivityForResult(
							VehicleListActivity.createIntent(
									HistoryItemsActivity.this,
									"صورت‌‌حساب برای کدام یک از خودروهای خود را می‌خواهید مشاهده نمایید؟",
									true,
									"GetBillReport"
							),
							4
					);
					startActivity(BillListActivity.createIntentWithAgent(this, selectedVehicle.getVin(), agent.getAgentId()));
				}
				break;
			}
		}
	}

	/**
	 * Empty override, so this screen does nothing extra after resume.
	 */
	@Override
	void afterResume() {

	}
}
