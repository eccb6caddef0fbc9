/*
 * Base screen for the app's activities. It builds a custom action bar with the screen's title and
 * back button, logs an analytics event for each created screen, and tracks which screen is in
 * front. On resume, each screen registers itself both with the application object and in its own
 * field, then calls the subclass hook afterResume. onStop and onDestroy check that registration,
 * so only the front screen clears the foreground flag or the shared reference. Subclasses set
 * their content view after super.onCreate, because the window feature request made here has to
 * come first.
 */
package ir.landatix.isaco.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import shared.app.core.dialogs.MessageDialog;
import shared.app.core.utils.UiUtils;

import ir.landatix.isaco.R;
import ir.landatix.isaco.app.MyApplication;
import ir.landatix.isaco.models.Statics;
import ir.landatix.isaco.views.ProgressbarContainer;

public abstract class MasActivity extends AppCompatActivity {

    protected MyApplication app;
    protected ProgressbarContainer progressContainer;
    protected ProgressBar progressBar;
    protected View decorView;
    protected TextView titleView;
    protected String title;
    protected RelativeLayout backContainer;
    private Dialog dialog;
    /**
     * Set to this screen in onResume and used by showMessage as the dialog's context, so it is
     * null before the first resume.
     */
    private Activity currentActivity = null;


    abstract void afterResume();

    /**
     * Clears the application's shared reference only while it still points to this screen, so
     * destroying an older screen never wipes a newer one that has already resumed.
     */
    private void clearCurrentActivity() {
        if (this.equals(app.getCurrentActivity()))
            app.setCurrentActivity(null);
    }

    public Activity getCurrentActivity() {
        return this.currentActivity;
    }

    public void openAppSettings() {

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", "ir.landatix.isaco", null);
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public void showMessage(String message) {
        try {
            UiUtils.showDialog(getCurrentActivity(), new MessageDialog(getCurrentActivity(), message, null, 3, null));
        } catch (Exception e) {
            // the message is dropped if the dialog cannot be shown
        }
    }

    /**
     * Replaces each Persian digit with its ASCII digit and leaves every other character as it is;
     * for example, "۱۲۳" becomes "123". A null input throws on the first replace.
     */
    String convertPersianDigits(String inputStr) {

        String result = inputStr;
        result = result.replace("۱", "1");
        result = result.replace("۱", "1");
        result = result.replace("۲", "2");
        result = result.replace("۳", "3");
        result = result.replace("۴", "4");
        result = result.replace("۵", "5");
        result = result.replace("۶", "6");
        result = result.replace("۷", "7");
        result = result.replace("۸", "8");
        result = result.replace("۹", "9");
        result = result.replace("۰", "0");

        return result;
    }

    @Override
    public void onBackPressed() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The keyboard is hidden first, while the focused view still exists.
        // overridePendingTransition is called right after finish so the right-push animation
        // applies to this exit.
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content view is set, so this call stays
        // ahead of the subclass's setContentView.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        dialog = new Dialog(this);
        app = MyApplication.getInstance();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        Statics.checkLanguage(this);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowTitleEnabled(false);
            supportActionBar.setDisplayShowHomeEnabled(false);
            supportActionBar.setDisplayShowCustomEnabled(true);
            supportActionBar.setDisplayShowTitleEnabled(false);
            // The inflated bar layout replaces the default title. Zeroing the Toolbar's padding
            // and content insets lets it span the full bar width.
            View cv = getLayoutInflater().inflate(R.layout.activity_actionbar, null);
            supportActionBar.setCustomView(cv);
            Toolbar parent = (Toolbar) cv.getParent();
            parent.setPadding(0, 0, 0, 0);
            parent.setContentInsetsAbsolute(0, 0);
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        decorView = getWindow().getDecorView();


        try {

            // The title comes from the activity's manifest label. If the lookup fails, it stays
            // null, and both the title view and the analytics event receive null.
            title = getString(getPackageManager().getActivityInfo(getComponentName(), 0).labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (decorView != null) {
            titleView = decorView.findViewById(R.id.title);
        }

        // The title view is found only when the custom bar was installed, so the back tile is
        // wired only in that case.
        if (titleView != null) {
            titleView.setText(title);
            backContainer = decorView.findViewById(R.id.rl_back_container);
            backContainer.setOnClickListener(view -> onBackPressed());
        }

        Bundle params = new Bundle();
        params.putString("item_name", title);
        params.putString("content_type", "text");
        // Logs one select_content event per created screen, named by the screen's title.
        MyApplication.analytics.logEvent("select_content", params);

        MyApplication.analytics.setUserProperty("MARKET", "googlePlay");
    }


    @Override
    protected void onStop() {
        // Only the screen still registered as current means the app left the front; a screen
        // stopped after the next one resumed leaves the flag alone.
        if (this.equals(app.getCurrentActivity()))
            Statics.setForeground(false);
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        clearCurrentActivity();
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        // The screen registers as current before afterResume, so subclass code running there
        // already sees it as the front screen.
        app.setCurrentActivity(this);

        // swallow clicks so the views behind the loading overlay stay untouched
        if (progressContainer != null)
            progressContainer.setOnClickListener(v -> {
            });

        Statics.checkLanguage(this);
        Statics.setForeground(true);
        afterResume();
        setCurrentActivity(this);
        super.onResume();
    }

}
