/*
 * Collects a mobile number, an optional intro number and acceptance of the app rules, then sends
 * the number to a login endpoint. The text watcher keeps the number starting with "09". The
 * watcher and the checkbox listener apply the same rule to decide whether the next button is
 * shown. On a tap, submitMobileNumber validates the input, stores the values in Statics and runs
 * an ApiRequest while a progress overlay covers the screen. When the request succeeds, the screen
 * hands off to RegistrationActivity.
 */
package ir.landatix.isaco.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import shared.app.core.dialogs.LayoutDialog;
import shared.app.core.dialogs.MessageDialog;
import shared.app.core.network.ApiRequest;
import shared.app.core.utils.UiUtils;

import ir.landatix.isaco.R;
import ir.landatix.isaco.models.Statics;
import ir.landatix.isaco.views.ProgressbarContainer;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivationActivity extends MasActivity {

    private EditText mobileNumberField;
    private EditText introNumberField;
    private CheckBox acceptRulesCheckBox;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, ActivationActivity.class);
        return intent;
    }

    /**
     * The span covers the whole text from 0 to its length. With SPAN_INCLUSIVE_EXCLUSIVE, text
     * appended later at the end falls outside the span, so only the rules phrase set in onCreate
     * is clickable.
     */
    public static SpannableString createLinkSpan(CharSequence text,
                                                 View.OnClickListener onClickListener) {
        SpannableString link = new SpannableString(text);
        link.setSpan(new ClickSpan(onClickListener), 0, text.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return link;
    }

    /**
     * A ClickableSpan receives taps only when the TextView uses a LinkMovementMethod. This sets
     * one only if none is set yet and the view allows link clicks.
     */
    public static void enableLinks(TextView textView) {
        MovementMethod m = textView.getMovementMethod();
        if ((m == null) || !(m instanceof LinkMovementMethod)) {
            if (textView.getLinksClickable()) {
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    protected void submitMobileNumber() {
        mobileNumberField.setError(null);
        String mobileNumber = mobileNumberField.getText().toString();
        String introNumber = introNumberField.getText().toString();
        boolean cancel = false;
        View focusView = null;
        if (TextUtils.isEmpty(mobileNumber)) {
            mobileNumberField.setError(getString(R.string.empty_field_error_fa));
            focusView = mobileNumberField;
            cancel = true;
        } else if (mobileNumber.length() < 11) {
            mobileNumberField.setError(getString(R.string.short_field_error_fa));
            focusView = mobileNumberField;
            cancel = true;
        } else if (!mobileNumber.startsWith("0")) {
            mobileNumberField.setError(getString(R.string.mobile_number_error));
            focusView = mobileNumberField;
            cancel = true;
        } else if (!acceptRulesCheckBox.isChecked()) {
            focusView = acceptRulesCheckBox;
            UiUtils.showDialog(this, new MessageDialog(this, "پس از پذیرفتن قوانین اپ نمونه می‌توانید فعالسازی را ادامه دهید.", null, 0, null));
            cancel = true;
        }
        // Every branch that sets cancel also sets focusView, so focusView is non-null here.
        if (cancel) {
            focusView.requestFocus();
        } else {
            // Both numbers are stored before the request. A failure response clears only the
            // mobile number, and the intro number is never sent in the request body.
            Statics.setMobileNumber(mobileNumber);
            Statics.setIntroNumber(introNumber);
            JSONObject loginParams = new JSONObject();
            try {
                loginParams.put("MobileNumber", mobileNumber);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The request body carries only MobileNumber. A JSONException from put is only
            // printed, and the request is still sent.
            new ApiRequest("/Lng/Login", loginParams, true) {

                @Override
                public void onFailure(String result, String dialogText) {
                    Statics.setMobileNumber("");
                    UiUtils.showDialog(ActivationActivity.this, new MessageDialog(ActivationActivity.this, result, null, 3, null));
                }

                @Override
                public void onError(String result, String dialogText) {
                    UiUtils.showDialog(ActivationActivity.this, new MessageDialog(ActivationActivity.this, result, null, 3, null));
                }

                @Override
                public void onSuccess(JSONObject result) {
                    // The send time is recorded before moving on. Finishing this activity keeps it
                    // out of the back stack behind RegistrationActivity.
                    Statics.setLastRegisteringTime(new Date());
                    startActivity(new Intent(ActivationActivity.this, RegistrationActivity.class));
                    ActivationActivity.this.finish();
                }

                @Override
                public void onComplete(JSONObject result) {
                    // The overlay is hidden here, in the completion callback, rather than inside
                    // each outcome callback.
                    progressContainer.setVisibility(View.GONE);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // The overlay is shown after the request starts. bringToFront and invalidate place it
            // above the form views.
            UiUtils.hideKeyboard(mobileNumberField);
            progressContainer.bringToFront();
            progressContainer.invalidate();
            progressContainer.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onBackPressed() {
        // finish is also called after the default back handling.
        super.onBackPressed();
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation);
        progressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
        progressContainer = (ProgressbarContainer) findViewById(R.id.loading_container);
        acceptRulesCheckBox = (CheckBox) findViewById(R.id.cb_accept_app_rules);
        TextView acceptTermsText = findViewById(R.id.tv_accept_app_rules);
        acceptTermsText.setText(createLinkSpan("قوانین اپ نمونه", (view) -> {
            UiUtils.showDialog(this, new LayoutDialog(this, R.layout.dialog_eula));
        }));
        acceptTermsText.append(" را می‌پذیرم");
        acceptTermsText.append(".");
        ActivationActivity.enableLinks(acceptTermsText);
        mobileNumberField = (EditText) findViewById(R.id.mobile_num_field);
        introNumberField = (EditText) findViewById(R.id.intro_num_field);
        Button nextButton = (Button) findViewById(R.id.next_page);
        // The field is prefilled and the cursor moved to the end before the watcher is attached,
        // so this setText does not trigger the watcher.
        mobileNumberField.setText("09");
        Selection.setSelection(mobileNumberField.getText(), mobileNumberField.getText().length());
        // keep the "09" prefix and show the next button only for a full number with accepted rules
        mobileNumberField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit that breaks the prefix resets the field to "09". For example, deleting
                // back to "0" restores "09". The setText call re-enters this method, but the
                // prefix check then passes, so it does not recurse further.
                if (!s.toString().startsWith("09")) {
                    mobileNumberField.setText("09");
                    Selection.setSelection(mobileNumberField.getText(), mobileNumberField.getText().length());
                }

                // The button shows only when the rules are accepted and the field holds exactly 11
                // characters, as in "09123456789".
                nextButton.setVisibility(acceptRulesCheckBox.isChecked() && mobileNumberField.getText().toString().length() == 11 ? View.VISIBLE : View.GONE);
            }
        });
        // Mirrors the watcher's rule, so ticking or unticking the box updates the button without
        // needing a text edit.
        acceptRulesCheckBox.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            nextButton.setVisibility(isChecked && mobileNumberField.getText().toString().length() == 11 ? View.VISIBLE : View.GONE);
        });
        // Any exception thrown during submission is printed, and the screen stays as it is.
        nextButton.setOnClickListener((View v) -> {
            try {
                submitMobileNumber();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // RECEIVE_SMS is requested with request code 0 only when it is not already granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECEIVE_SMS}, 0);
        }

        // The button starts hidden because the watcher has not run for the prefilled text.
        nextButton.setVisibility(View.GONE);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Setting the input type and the key listener in onPostCreate, after onCreate, limits
        // typed input to the ten digits.
        mobileNumberField.setInputType(InputType.TYPE_CLASS_NUMBER);
        DigitsKeyListener digitsKeyListener = DigitsKeyListener.getInstance("1234567890");
        mobileNumberField.setKeyListener(digitsKeyListener);
    }

    @Override
    void afterResume() {
    }

    /**
     * Adapts a View.OnClickListener to ClickableSpan by forwarding the tapped widget to it
     * unchanged.
     */
    private static class ClickSpan extends ClickableSpan {

        private View.OnClickListener listener;

        public ClickSpan(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            listener.onClick(widget);
        }
    }

}
