/*
 * Runs the SMS activation-code step of sign-in. The user types the code, and submitActivationCode
 * posts it with the stored mobile and intro numbers to /Lng/ActivMobileNumber. On success it
 * stores the returned member id, server token, password and name in Statics, reports a sign-up or
 * login to ReminderService, starts device-token registration and opens HomeActivity. onCreate
 * wires the pin field and next button to that path and starts a countdown; when it ends, the user
 * can either request a new code through resendActivationCode, which restarts the countdown, or go
 * back to ActivationActivity with the mobile number cleared. Each request shows the loading
 * overlay after launch and hides it in onComplete.
 */
package ir.landatix.isaco.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import shared.app.core.network.ApiRequest;
import shared.app.core.dialogs.MessageDialog;
import shared.app.core.utils.UiUtils;

import ir.landatix.isaco.R;
import ir.landatix.isaco.app.MyApplication;
import ir.landatix.isaco.models.Statics;
import ir.landatix.isaco.services.ReminderService;
import ir.landatix.isaco.views.PinEntryEditText;

import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for entering the activation code sent by SMS.
 */

public class RegistrationActivity extends MasActivity {

	/**
	 * Static, so these hold the views of whichever instance of this screen last ran onCreate.
	 */
	public static PinEntryEditText pinEntryField;
	public static Button nextButton;
	protected ProgressBar loadingProgressBar;
	protected RelativeLayout loadingContainer;
	private Button returnLastPageButton;
	private Button reActivationButton;
	/**
	 * Built and started in onCreate; resendActivationCode calls start on the same object again
	 * after a successful resend.
	 */
	private CountDownTimer countDownTimer;
	/**
	 * Counts rejected codes; submitActivationCode's onFailure compares it before incrementing, so
	 * the fourth rejection restarts the screen instead of showing a dialog.
	 */
	private int wrongAttemptCount = 0;

	/**
	 * The value returned here is sent as the AppTyp field in registerDeviceToken.
	 */
	public static String getAppType() {
		String appType = "102";
		return appType;
	}

	@Override
	void afterResume() {

	}

	/**
	 * Sends the push token with OS, OS version, app version, app type and device model to
	 * /Lng/getOS, and stores the DtknTkn from the reply's Data object in Statics. It is called
	 * from the Firebase instance-id listeners in submitActivationCode, with "noToken" when the
	 * token lookup fails.
	 */
	private void registerDeviceToken(String token) {

		final String mobileNumber = Statics.getMobileNumber();
		String AppTyp = getAppType();
		String AppVer = "1.3.4 GP";

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("MobileNumber", mobileNumber);
			jsonObject.put("DtknToken", token);
			jsonObject.put("Os", "1");
			jsonObject.put("OsVer", Build.VERSION.RELEASE);
			jsonObject.put("AppVer", AppVer);
			jsonObject.put("AppTyp", AppTyp);
			jsonObject.put("DtknDeviceMdl", MyApplication.getDeviceIdentity().getModel());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Only onSuccess is overridden, so a failed registration has no visible effect on this
		// screen.
		ApiRequest mTask = new ApiRequest("/Lng/getOS", jsonObject, true) {

			@Override
			public void onSuccess(JSONObject result) {

				if (result != null) {
					GsonBuilder gsonBuilder = new GsonBuilder();
					gsonBuilder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT,
							Modifier.STATIC);
					gsonBuilder.serializeNulls();
					Gson gson = gsonBuilder.create();

					JsonObject jsonResult = gson.fromJson(result.toString(), JsonObject.class);
					// The reply is re-parsed with Gson to read the nested Data.DtknTkn value as a
					// string.
					Statics.setDtknTkn(jsonResult.get("Data").getAsJsonObject().get("DtknTkn").getAsString());
					UiUtils.log("getOS",
							"onResultIsSuccessful: " + result);
				}
			}
		};
		mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * Asks /Lng/Login to send a new code to the stored mobile number. It can only be called from
	 * the re-activation button, which onFinish of the countdown makes visible.
	 */
	private void resendActivationCode() {

		final String mobileNumber = Statics.getMobileNumber();

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("MobileNumber", mobileNumber);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ApiRequest mTask = new ApiRequest("/Lng/Login", jsonObject, true) {

			@Override
			public void onFailure(String message, String resultErrorCode) {
				// A rejected resend clears the stored mobile number before showing the server
				// message.
				Statics.setMobileNumber("");
				UiUtils.showDialog(RegistrationActivity.this,
						new MessageDialog(RegistrationActivity.this, message, null, 3, null));
			}

			@Override
			public void onError(String error, String resultErrorCode) {
				UiUtils.showDialog(RegistrationActivity.this,
						new MessageDialog(RegistrationActivity.this, error, null, 3, null));
			}

			@Override
			public void onSuccess(JSONObject result) {
				Statics.setMobileNumber(mobileNumber);
				Statics.setLastRegisteringTime(new Date());
				returnLastPageButton.setVisibility(View.VISIBLE);
				returnLastPageButton.setEnabled(false);
				reActivationButton.setVisibility(View.GONE);
				// Success records the registering time, hides the resend button and disables the
				// back button until the countdown finishes again.
				countDownTimer.start();
			}

			@Override
			public void onComplete(JSONObject result) {
				loadingContainer.setVisibility(View.GONE);

			}
		};
		mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		// The overlay is shown only after the task is queued; onComplete hides it again.
		loadingContainer.bringToFront();
		loadingContainer.invalidate();
		loadingContainer.setVisibility(View.VISIBLE);

	}

    /**
     * Checks the typed code and either stops locally or posts it to the server. An empty code sets
     * a field error and focuses the field. The code "0000" opens HomeActivity with application id
     * 0 and finishes this screen without any request. Any other code goes to
     * /Lng/ActivMobileNumber.
     */
    protected void submitActivationCode() {
        boolean cancel = false;
        View focusView = null;

        // Reset errors.
        pinEntryField.setError(null);

        // Store values at the time of the login attempt.
        String code = pinEntryField.getText().toString();


        // Check for a valid Activation Code.
        if (TextUtils.isEmpty(code)) {
            pinEntryField.setError(getString(R.string.empty_field_error_fa));
            focusView = pinEntryField;
            cancel = true;

        } else if (code.equals("0000")) {

	        // This branch also sets cancel, so no request is sent. There is no error here, so
	        // focusView stays null and nothing gets focus.
	        Statics.setApplicationId(0);
	        startActivity(HomeActivity.createIntent(RegistrationActivity.this));
	        finish();
	        cancel = true;
        }

        if (cancel) {
            // Don't send the code; focus the field with an error, if any.
            if (focusView != null) {
                focusView.requestFocus();
            }
        } else {

            final String regId = Statics.getGcmRegisterId();

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("MobileNumber", Statics.getMobileNumber());
	            jsonObject.put("Intro", Statics.getIntroNumber());
                jsonObject.put("DpsmPassword", code);
            } catch (JSONException e) {
                e.printStackTrace();
            }

	        ApiRequest mTask = new ApiRequest("/Lng/ActivMobileNumber", jsonObject, true) {

                @Override
                public void onFailure(String failure, String resultErrorCode) {

					// Worked example: rejections one to three see the count at 0, 1 and 2, show
					// the message and increment it. The fourth sees 3, clears the mobile number
					// and relaunches this activity.
					if (wrongAttemptCount > 2) {
						finish();
						Statics.setMobileNumber("");
						startActivity(new Intent(RegistrationActivity.this, RegistrationActivity.class));
					} else {
						wrongAttemptCount++;
						UiUtils.showDialog(RegistrationActivity.this,
								new MessageDialog(RegistrationActivity.this, failure, null, 3, null));
                    }
                }

                @Override
                public void onError(String error, String resultErrorCode) {

					UiUtils.showDialog(RegistrationActivity.this,
							new MessageDialog(RegistrationActivity.this, error, null, 3, null));
                }

                @Override
                public void onSuccess(JSONObject result) {

                    try {
						UiUtils.log("onResultIsSuccessful ", result.toString());
						// An empty Data array means the server did not accept the code; the user
						// gets the invalid-code dialog and nothing is stored.
						JSONArray dataArray = result.optJSONArray("Data");
						if (dataArray.length() == 0) {
							UiUtils.showDialog(RegistrationActivity.this,
									new MessageDialog(RegistrationActivity.this,
											getString(R.string.invalid_activation_code), null, 3, null));
							return;
						}

						// The fields below are read from the object that extractData returns, not
						// from the raw reply.
						result = UiUtils.extractData(result);
						// optLong yields 0 when DCLM_CLM is missing, and that 0 is then stored as
						// the application id.
						long clm = result.optLong("DCLM_CLM");
						boolean isNewMember = result.optBoolean("IsNewMember");
						String autoClickPass = result.optString("Password");
						String personName = result.optString("DCLM_NAM");
						String serverToken = result.optString("Stoken");
						String personFamily = result.optString("DCLM_FML");

						Statics.setApplicationId(clm);
						Statics.setServerToken(serverToken);
						Statics.setAutoClickPassword(autoClickPass);
						Statics.setUsername(personName + " " + personFamily);

						// IsNewMember selects whether ReminderService records a sign-up or a
						// login, both tagged with the store name and mobile number.
						if (isNewMember) {
							ReminderService.getInstance().trackSignUp("googlePlay", Statics.getMobileNumber());
						} else {
							ReminderService.getInstance().trackLogin("googlePlay", Statics.getMobileNumber());
						}

						// Token registration runs in these listeners, independently of the
						// navigation below, so it can finish after this screen has closed.
						Task<InstanceIdResult> instanceIdTask = FirebaseInstanceId.getInstance().getInstanceId();
						instanceIdTask.addOnSuccessListener(instanceIdResult -> {
							String newToken = instanceIdResult.getToken();
							registerDeviceToken(newToken);
						});

						instanceIdTask.addOnFailureListener(failure -> {
							registerDeviceToken("noToken");
						});

						// HomeActivity is opened without waiting for the token listeners. Any
						// exception in this block is only printed, which leaves the user on this
						// screen.
						startActivity(HomeActivity.createIntent(RegistrationActivity.this));
						finish();
						Crashlytics.setUserIdentifier("CLM" + clm);
					} catch (Exception e) {
						e.printStackTrace();
					}

                }

                @Override
                public void onComplete(JSONObject result) {
					// Runs for every outcome, so the overlay shown after launch is always hidden.
					loadingContainer.setVisibility(View.GONE);
                }

            };
            mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        // Unlike resendActivationCode, this path prepares the loading view through UiUtils
	        // before showing it.
	        UiUtils.prepareLoadingView(loadingContainer);
			loadingContainer.bringToFront();
			loadingContainer.invalidate();
			loadingContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

	    loadingProgressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
	    loadingContainer = (RelativeLayout) findViewById(R.id.loading_container);

        pinEntryField = findViewById(R.id.activation_code_field);
        nextButton = findViewById(R.id.next_page);
	    returnLastPageButton = findViewById(R.id.return_last_page_button);
	    reActivationButton = findViewById(R.id.re_activation_button);

	    returnLastPageButton.setVisibility(View.VISIBLE);
	    returnLastPageButton.setEnabled(false);

	    reActivationButton.setVisibility(View.GONE);

	    // The countdown length comes from Statics as the time remaining from now until the next
	    // allowed registration, with one tick per second.
	    countDownTimer = new CountDownTimer(Statics.getRemainedTimeTillNextValidRegistering(new Date()), 1000) {

		    @Override
		    public void onTick(long millisUntilFinished) {

			    // Worked example: 125000 ms left gives 2 minutes and 5 seconds, and the label
			    // shows the seconds as "05".
			    final long mins = millisUntilFinished / (60 * 1000);
			    final long sec = (millisUntilFinished % (60 * 1000)) / 1000;

			    returnLastPageButton.setText(getString(R.string.wait_to_register_again, Long.toString(mins), String.format(Locale.ENGLISH, "%02d", sec)));
		    }

		    @Override
		    public void onFinish() {
			    returnLastPageButton.setText(getString(R.string.register_new_mobile_number));
			    returnLastPageButton.setEnabled(true);
			    // The back button and the resend button get their listeners only here, once the
			    // wait is over.
			    returnLastPageButton.setOnClickListener(v -> {
				    Statics.setMobileNumber("");
				    Intent intent = ActivationActivity.createIntent(RegistrationActivity.this);
				    startActivity(intent);
				    finish();
			    });

			    reActivationButton.setOnClickListener(v -> resendActivationCode());

			    reActivationButton.setVisibility(View.VISIBLE);
		    }
	    }.start();

        nextButton.setOnClickListener(view -> submitActivationCode());

	    // RECEIVE_SMS is requested with request code 0 only when it is not yet granted.
	    if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {

			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECEIVE_SMS}, 0);

	    }

	    // The temporary field takes focus first; 100 ms later it is hidden and focus moves to the
	    // pin field's own input.
	    final EditText tempEditText = findViewById(R.id.temp_et);
	    tempEditText.requestFocus();
	    tempEditText.postDelayed(() -> {
		    tempEditText.setVisibility(View.GONE);
		    pinEntryField.requestInputFocus();

	    }, 100);

	    pinEntryField.setOnEditorActionListener((view, actionId, keyEvent) -> {
		    // A submit happens only when a key event is present and the action is search, done, or
		    // an Enter key-down.
		    if (keyEvent != null && (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
			    submitActivationCode();
			    return true;
		    }
		    return false;
	    });
    }


}
