/*
 * Shows the unlocked card's number and expiry alongside the vehicle's name and chassis number, and
 * offers three actions that each finish this screen before starting the next. Change password
 * reopens IKCOCardAuthenticationActivity in edit mode. Logout clears the stored PIN and reopens
 * that activity in normal mode. History opens IkcoCardHistoryActivity, and a true historyDirect
 * extra triggers it at once.
 */
package ir.landatix.isaco.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.landatix.isaco.R;
import ir.landatix.isaco.models.Statics;
import ir.landatix.isaco.models.vehicle.IKCOCard;
import ir.landatix.isaco.models.vehicle.Vehicle;
import ir.landatix.isaco.views.ProgressbarContainer;

import java.io.Serializable;

public class IKCOCardHomeActivity extends MasActivity {

	private Vehicle vehicle;
	private IKCOCard ikcoCard;

	public static Intent newIntent(Context context, Vehicle vehicle, IKCOCard ikcoCard, boolean historyDirect) {
		Intent intent = new Intent(context, IKCOCardHomeActivity.class);
		intent.putExtra("vehicle", vehicle);
		intent.putExtra("ikco", (Serializable) ikcoCard);
		intent.putExtra("historyDirect", historyDirect);
		return intent;
	}

	@Override
	void afterResume() {

	}

	@SuppressLint("SetTextI18n")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ikcocard_home);

		progressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
		progressContainer = (ProgressbarContainer) findViewById(R.id.loading_container);
		TextView panText = (TextView) findViewById(R.id.tv_ikco_card_pan);
		TextView expDateText = (TextView) findViewById(R.id.tv_ikco_card_exp_date);
		TextView typeText = (TextView) findViewById(R.id.tv_ikco_card_vehicle_name);
		TextView chassisNumberText = (TextView) findViewById(R.id.tv_ikco_card_chassis_number);
		final LinearLayout historyContainer = (LinearLayout) findViewById(R.id.ll_ikco_card_history_container);
		final LinearLayout changePasswordContainer = (LinearLayout) findViewById(R.id.ll_ikco_card_change_password_container);
		final LinearLayout logoutContainer = (LinearLayout) findViewById(R.id.ll_ikco_card_logout_container);

		vehicle = (Vehicle) getIntent().getSerializableExtra("vehicle");
		ikcoCard = (IKCOCard) getIntent().getSerializableExtra("ikco");
		boolean historyDirect = getIntent().getExtras().getBoolean("historyDirect");


		// The number is split into four space-separated groups of four, so "1234567812345678"
		// becomes "1234 5678 1234 5678". It must hold at least 16 characters or substring throws,
		// and anything past the sixteenth is not shown.
		String pan = ikcoCard.getCardNumber();
		String PAN = pan.substring(0, 4) + " " + pan.substring(4, 8) + " " + pan.substring(8, 12) + " " + pan.substring(12, 16);
		panText.setText(PAN);
		expDateText.setText(ikcoCard.getExpireDate());
		typeText.setText(vehicle.getVehicleName());
		chassisNumberText.setText(vehicle.getChasisNumber());

		changePasswordContainer.setOnClickListener(v -> {
			finish();
			// historyDirect is false here, so logging in again lands on this screen without
			// jumping to the history.
			startActivity(IKCOCardAuthenticationActivity.newIntent(IKCOCardHomeActivity.this, vehicle, true,
					false));
		});

		logoutContainer.setOnClickListener(v -> {
			// The authentication screen treats an empty PIN as none stored, so the user must type
			// it again there.
			Statics.setIkcoCardPin(vehicle.getChasisNumber(), "");
			finish();
			startActivity(IKCOCardAuthenticationActivity.newIntent(IKCOCardHomeActivity.this, vehicle, false, false));
		});

		historyContainer.setOnClickListener(v -> {
			finish();
			startActivity(IkcoCardHistoryActivity.newIntent(this, ikcoCard, vehicle.getChasisNumber()));
		});

		// When the caller asked to go straight to the history, this screen finishes right away and
		// opens it.
		if (historyDirect)
			historyContainer.performClick();
	}
}
