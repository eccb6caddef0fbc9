/*
 * Same shared click handlers as BaseClass, but built on AppCompatActivity so screens using the
 * support toolbar and themes can inherit them. The handlers go back, hide the keyboard, return to
 * Menu with the back stack above it cleared, and finish whichever quick-service activities are
 * currently referenced by those classes' static fields.
 */
package ir.landatix.isaco;

import aftersales.Menu;

import android.content.Context;
import android.content.Intent;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import quickservice.QuickService;
import quickservice.QuickServiceFinal;
import quickservice.QuickServicePayment;
import quickservice.QuickServicePreFinal;
import quickservice.QuickServiceReport;

public class BaseClass2 extends AppCompatActivity {

	public void onClick(View v) {
		super.onBackPressed();
	}
	
	public void onClick1(View v) {
		
		// The InputMethodManager comes from the view's own context, so this works whichever
		// activity owns the tapped view.
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public void goToHome(View v) {
		// With CLEAR_TOP, an already running Menu is reused and everything above it is finished.
		Intent intent = new Intent(getApplicationContext(), Menu.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

	}
	
	/**
	 * Each static reference is null-checked because a screen that is not open has nothing to
	 * finish; the checks are independent of one another.
	 */
	public void cancelClick(View v) {
		if (QuickServiceFinal.quickServiceFinalActivity != null) {
			QuickServiceFinal.quickServiceFinalActivity.finish();
		}
		if (QuickServicePayment.quickServicePaymentActivity != null) {
			QuickServicePayment.quickServicePaymentActivity.finish();
		}
		if (QuickServicePreFinal.quickServicePreFinalActivity != null) {
			QuickServicePreFinal.quickServicePreFinalActivity.finish();
		}
		if (QuickService.quickservice_2 != null) {
			QuickService.quickservice_2.finish();
		}
		if (QuickServiceReport.quickServicereportActivity != null) {
			QuickServiceReport.quickServicereportActivity.finish();
		}
	}

}
