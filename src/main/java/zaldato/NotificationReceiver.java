/*
 * Shows the content of a notification the user opened. onCreate passes the launching intent to
 * onNewIntent, which copies the "type", "value" and "completeDetail" extras into the three fields.
 * onCreate then picks a title by type, fills the detail views and cancels the notification id that
 * type uses. The views are filled only in onCreate, so an intent delivered later through
 * onNewIntent updates the fields without redrawing. Pressing back opens Intro and closes this
 * screen.
 */
package zaldato;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.widget.TextView;

import ir.landatix.isaco.Intro;
import ir.landatix.isaco.R;

public class NotificationReceiver extends FragmentActivity {

	String type, detail, completeDetail;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_receiver);

		// Called directly so the fields are set before the text views read them; the intent must
		// carry extras with a "type" string or the equals calls below throw.
		onNewIntent(getIntent());

		TextView titleTxt = (TextView) findViewById(R.id.notificationTitle);
		TextView detailTxt = (TextView) findViewById(R.id.notificationDetail);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Each known type cancels its own id (1, 0, 2); any other type leaves the views as
		// inflated and cancels nothing.
		if (type.equals("Peygiri")) {
			titleTxt.setText("وضعیت امداد");
			detailTxt.setText(detail);
			if (completeDetail != null) {
				TextView detailTxt2 = (TextView) findViewById(R.id.notificationComplete);
				detailTxt2.setText(completeDetail);
			}
			notificationManager.cancel(1); // Notification Id.
		} else if (type.equals("Sabt")) {
			titleTxt.setText("تایید امداد");
			detailTxt.setText(detail);
			if (completeDetail != null) {
				TextView detailTxt2 = (TextView) findViewById(R.id.notificationComplete);
				detailTxt2.setText(completeDetail);
			}
			notificationManager.cancel(0); // Notification Id.

		} else if (type.equals("Message")) {
			titleTxt.setText("پیغام");
			detailTxt.setText(detail);
			if (completeDetail != null) {
				TextView detailTxt2 = (TextView) findViewById(R.id.notificationComplete);
				detailTxt2.setText(completeDetail);
			}
			notificationManager.cancel(2); // Notification Id.
		}
	}

	@Override
	public void onBackPressed() {
		Intent i = new Intent(getApplicationContext(), Intro.class);
		startActivity(i);
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {

		type = intent.getExtras().getString("type");

		if (type.equals("Peygiri")) {
			detail = intent.getExtras().getString("value");
			completeDetail = intent.getExtras().getString("completeDetail");
		} else if (type.equals("Message") || type.equals("Sabt")) {
			detail = intent.getExtras().getString("value");
			completeDetail = intent.getExtras().getString("completeDetail");
		}
	}

}
