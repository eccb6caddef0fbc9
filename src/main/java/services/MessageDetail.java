package services;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ir.landatix.isaco.BaseClass;
import ir.landatix.isaco.R;

/**
 * One stored message as MessagesActivity opens it: extras title, body and extra (the pushed
 * message's extra data, shown under the body when there is one).
 */
public class MessageDetail extends BaseClass {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagedetail);
		((TextView) findViewById(R.id.textView2)).setText(R.string.st_messages);

		((TextView) findViewById(R.id.msgtitle)).setText(getIntent().getStringExtra("title"));
		((TextView) findViewById(R.id.msgbody)).setText(getIntent().getStringExtra("body"));
		String extra = getIntent().getStringExtra("extra");
		TextView extraView = (TextView) findViewById(R.id.msgextra);
		if (extra == null || extra.length() == 0)
			extraView.setVisibility(View.GONE);
		else
			extraView.setText(extra);
	}
}
