/*
 * Lets the user unlock or reset the PIN of the IKCO card linked to a vehicle. onCreate reads the
 * vehicle and mode flags from the intent and calls loadCardInfo, which fetches the card by the
 * last eight VIN characters. Only when that response carries card data does setupViews fill the
 * read-only number and expiry fields and wire the button. In normal mode the button runs
 * controlPassword, which checks the PIN with the server, stores it per chassis number in Statics
 * and opens IKCOCardHomeActivity, and a stored PIN is submitted automatically. In edit mode it
 * runs changePassword, which gets a new PIN from the server, stores it and shows it.
 */
package ir.landatix.isaco.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import shared.app.core.dialogs.MessageDialog;
import shared.app.core.network.ApiRequest;
import shared.app.core.utils.UiUtils;

import ir.landatix.isaco.R;
import ir.landatix.isaco.models.Statics;
import ir.landatix.isaco.models.vehicle.IKCOCard;
import ir.landatix.isaco.models.vehicle.Vehicle;
import ir.landatix.isaco.views.ProgressbarContainer;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class IKCOCardAuthenticationActivity extends MasActivity {

	@SuppressWarnings("FieldCanBeLocal")
	private EditText panField, expDateField, pinField;
	/**
	 * Set from the "edit" extra. When true, the button label and handler switch to changePassword
	 * and the automatic login with a stored PIN is skipped.
	 */
	private boolean editMode;
	private Vehicle vehicle;
	private IKCOCard ikcoCard;

	private Button validateButton;
	/**
	 * Matches text already in dash-grouped form, such as "", "1234", "1234-" or "1234-5678-12".
	 * Any other content, a plain 16-digit number for example, is regrouped by the watcher.
	 */
	private Pattern panPattern = Pattern.compile("([0-9]{0,4})|([0-9]{4}-)+|([0-9]{4}-[0-9]{0,4})+");
	/**
	 * Passed unchanged to IKCOCardHomeActivity, which opens the history screen straight away when
	 * it is true.
	 */
	private boolean historyDirect = false;

	private void setupViews() {
		// The watcher is attached before the card number is set further down, so that setText call
		// is formatted into dashed groups as well.
		panField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			private String stripDashes(CharSequence s) {
				return s.toString().replaceAll("-", "");
			}

			@Override
			public void afterTextChanged(Editable editable) {
				String string = stripDashes(editable.toString());
				// Text that already fits panPattern is left as it is. Anything else is rebuilt
				// from its digits, so "12345" becomes "1234-5".
				if (editable.length() > 0 && !panPattern.matcher(editable).matches()) {
					final String ccNumber = formatPan(string);

					// set the new value to the field
					panField.removeTextChangedListener(this);
					// setText fires the watchers again, which is why this watcher is removed
					// before the call and added back after it.
					panField.setText(ccNumber);
					panField.setSelection(ccNumber.length()); // otherwise the cursor is placed in front of the EditText
					// (instead of the end)
					panField.addTextChangedListener(this);
				}
			}

			// groups the digits in blocks of four separated by dashes
			private String formatPan(CharSequence source) {

				String destination = "";
				int charCount = 0;
				// A dash follows every fourth character inside the loop, but the last character is
				// appended after the loop, so no trailing dash appears. For example, "12345678"
				// gives "1234-5678". The source must hold at least one character.
				for (int i = 0; (i < source.length() - 1); i++) {
					destination += source.charAt(i);
					charCount++;
					if (charCount == 4) {
						destination += "-";
						charCount = 0;
					}
				}
				destination += source.charAt(source.length() - 1);
				return destination;
			}
		});

		if (ikcoCard != null) {
			// Setting a 16-digit number here runs the watcher, which shows it as
			// "1234-5678-1234-5678".
			panField.setText(ikcoCard.getCardNumber());
			expDateField.setText(ikcoCard.getExpireDate());
		}

		validateButton.setOnClickListener(v -> {
			if (editMode)
				changePassword();
			else
				controlPassword();
		});

		// Done on the keyboard submits just like the button. Returning false leaves the event
		// unconsumed, so default handling still runs.
		pinField.setOnEditorActionListener((v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				validateButton.performClick();
			}

			return false;
		});

		// log in automatically with a stored pin
		if (!editMode) {
			// The PIN is stored per chassis number by controlPassword or changePassword. An empty
			// string, which is what logout in IKCOCardHomeActivity writes, means none is stored,
			// so nothing is submitted.
			String password = Statics.getIkcoCardPin(this, vehicle.getChasisNumber());
			if (password.length() > 0) {
				pinField.setText(password);
				validateButton.performClick();
			}
		}
	}

	public static Intent newIntent(Context context, Vehicle vehicle, boolean enableChangePass, boolean historyDirect) {
		Intent intent = new Intent(context, IKCOCardAuthenticationActivity.class);
		intent.putExtra("vehicle", vehicle);
		intent.putExtra("edit", enableChangePass);
		intent.putExtra("historyDirect", historyDirect);
		return intent;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ikcocard_authentication);

		vehicle = (Vehicle) getIntent().getSerializableExtra("vehicle");
		editMode = getIntent().getExtras().getBoolean("edit");
		historyDirect = getIntent().getExtras().getBoolean("historyDirect");

		progressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
		progressContainer = (ProgressbarContainer) findViewById(R.id.loading_container);

		validateButton = (Button) findViewById(R.id.btn_validate);
		if (editMode)
			validateButton.setText("تولید رمز جدید");

		panField = (EditText) findViewById(R.id.et_pan_field);
		// Both fields are display-only and take their values from the card-info response.
		panField.setEnabled(false);
		expDateField = (EditText) findViewById(R.id.et_exp_date_field);
		expDateField.setEnabled(false);
		pinField = (EditText) findViewById(R.id.et_pin_field);

		loadCardInfo(vehicle.getVin());
	}

	@Override
	void afterResume() {

	}

	/**
	 * Needs a PIN of at least four characters. A shorter one only sets an error on the field and
	 * sends nothing.
	 */
	protected void changePassword() {
		pinField.setError(null);

		String etPin = pinField.getText().toString();

		boolean cancel = false;
		View focusView = null;

		if (etPin.length() < 4) {
			pinField.setError(getString(R.string.short_field_error_fa));
			focusView = pinField;
			cancel = true;
		}

		if (cancel)
			focusView.requestFocus();
		else {
			// Removes the dashes added by the formatting watcher, so the bare digits are sent.
			String pan = panField.getText().toString().replace("-", "");
			JSONObject json = new JSONObject();
			try {
				json.put("Pan", pan);
				json.put("Pin", etPin);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			new ApiRequest("/iko/ChangePassword", json, true) {

				@Override
				public void onFailure(final String message, final String messageError) {
					UiUtils.showDialog(IKCOCardAuthenticationActivity.this, new MessageDialog(IKCOCardAuthenticationActivity.this,
							messageError, null, 3, null));
				}

				@Override
				public void onError(final String message, final String errorCode) {
					UiUtils.showDialog(IKCOCardAuthenticationActivity.this, new MessageDialog(IKCOCardAuthenticationActivity.this,
							message, null, 3, null));
				}

				@Override
				public void onSuccess(final JSONObject result) {
					// Data is the newly issued PIN. It replaces the stored one, so the next
					// normal-mode visit logs in with it, and dismissing the dialog finishes this
					// screen.
					final String data = result.optString("Data");
					Statics.setIkcoCardPin(vehicle.getChasisNumber(), data);
					UiUtils.showDialog(IKCOCardAuthenticationActivity.this, new MessageDialog(
							IKCOCardAuthenticationActivity.this, "رمز جدید شما:\n" + data, view -> finish(), 2, null));
				}

				@Override
				public void onComplete(final JSONObject result) {
					progressContainer.setVisibility(View.GONE);
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			UiUtils.hideKeyboard(pinField);
			progressContainer.bringToFront();
			progressContainer.invalidate();
			progressContainer.setVisibility(View.VISIBLE);
		}
	}

	protected void loadCardInfo(String vin) {
		JSONObject json = new JSONObject();
		try {
			// Only the last eight characters of the VIN are sent, so vin must be at least eight
			// long or substring throws.
			json.put("CHASSISNUMEBR", vin.substring(vin.length() - 8));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new ApiRequest("/Othr/PrcInfoIkcoCard", json, true) {
			@Override
			public void onFailure(String errorResId, String reason) {
				UiUtils.log("onFailure", "" + errorResId);
				// A failure here finishes the screen once the dialog is dismissed, because nothing
				// can be shown without the card. The dialog from onError leaves the screen open.
				UiUtils.showDialog(IKCOCardAuthenticationActivity.this,
						new MessageDialog(IKCOCardAuthenticationActivity.this, errorResId, view -> finish(), 3, null));
			}

			@Override
			public void onError(String reason, String detail) {
				UiUtils.showDialog(IKCOCardAuthenticationActivity.this, new MessageDialog(IKCOCardAuthenticationActivity.this,
						reason, null, 3, null));
			}

			@Override
			public void onSuccess(JSONObject result) {
				// When Data is absent or not an object, ikcoCard stays null and setupViews is
				// never called, so the fields stay empty and the button does nothing.
				JSONObject success = result.optJSONObject("Data");

				GsonBuilder builder = new GsonBuilder();
				// skip final, transient and static fields
				builder.excludeFieldsWithModifiers(16, 128, 8);
				builder.serializeNulls();
				Gson gson = builder.create();
				if (success != null) {
					ikcoCard = gson.fromJson(success.toString(), IKCOCard.class);

					setupViews();
				}
			}

			@Override
			public void onComplete(JSONObject result) {
				progressContainer.setVisibility(View.GONE);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		UiUtils.hideKeyboard(pinField);
		progressContainer.bringToFront();
		progressContainer.invalidate();
		progressContainer.setVisibility(View.VISIBLE);
	}

	@SuppressLint("StaticFieldLeak")
	protected void controlPassword() {
		pinField.setError(null);

		String etPin = pinField.getText().toString();

		boolean cancel = false;
		View focusView = null;

		if (etPin.length() < 4) {
			pinField.setError(getString(R.string.short_field_error_fa));
			focusView = pinField;
			cancel = true;
		}

		if (cancel)
			focusView.requestFocus();
		else {
			String pan = panField.getText().toString().replace("-", "");
			JSONObject json = new JSONObject();
			try {
				json.put("Pan", pan);
				json.put("Pin", etPin);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			new ApiRequest("/iko/ControlPassword", json, true) {

				@Override
				public void onFailure(final String message, final String messageError) {
					UiUtils.showDialog(IKCOCardAuthenticationActivity.this, new MessageDialog(IKCOCardAuthenticationActivity.this,
							messageError, null, 3, null));
				}

				@Override
				public void onError(final String message, final String errorCode) {
					UiUtils.showDialog(IKCOCardAuthenticationActivity.this, new MessageDialog(IKCOCardAuthenticationActivity.this,
							message, null, 3, null));
				}

				@Override
				public void onSuccess(final JSONObject result) {
					// optBoolean gives false when Data is missing or not a boolean, and that case
					// is reported the same way as a wrong PIN.
					final boolean data = result.optBoolean("Data");
					if (data) {
						// Storing the accepted PIN lets setupViews submit it automatically next
						// time and lets IkcoCardHistoryActivity send it. This screen finishes
						// before the home screen starts, so it is not left in the back stack.
						Statics.setIkcoCardPin(vehicle.getChasisNumber(), etPin);
						finish();
						startActivity(IKCOCardHomeActivity.newIntent(IKCOCardAuthenticationActivity.this, vehicle, ikcoCard, historyDirect));
					} else
						UiUtils.showDialog(IKCOCardAuthenticationActivity.this, new MessageDialog(
								IKCOCardAuthenticationActivity.this, "رمز وارد شده صحیح نیست. لطفاً مجددا تلاش نمایید.", null, 0, null));
				}

				@Override
				public void onComplete(final JSONObject result) {
					progressContainer.setVisibility(View.GONE);
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			UiUtils.hideKeyboard(pinField);
			progressContainer.bringToFront();
			progressContainer.invalidate();
			progressContainer.setVisibility(View.VISIBLE);
		}
	}
}
