/*
 * Shows an announcement text, passed in the "body" extra, in a dialog-style window with a
 * transparent background and no title bar. Ignore just closes it. Confirm also closes it, but
 * first starts HomeActivity when Statics reports the app is not in the foreground.
 */
package ir.landatix.isaco.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import ir.landatix.isaco.R;
import ir.landatix.isaco.models.Statics;

/**
 * Translucent dialog-style screen that shows the announcement text it is given (extra "body").
 */
public class AnnounceActivity extends Activity {
    /**
     * Overwritten in each onCreate; if the extra is missing it becomes null and the text view
     * shows nothing.
     */
    private static String announcement = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A ColorDrawable of 0 is fully transparent, so only the layout's own views are drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_announce);

        TextView descView = findViewById(R.id.body_txt);
        announcement = getIntent().getStringExtra("body");
        descView.setText(announcement);


        Button ignoreButton = findViewById(R.id.dialog_ignore_button);
        ignoreButton.setOnClickListener(V -> finish());
        ignoreButton.setVisibility(View.VISIBLE);

        Button confirmButton = findViewById(R.id.dialog_confirm_button);
        confirmButton.setText(getString(R.string.open_app));
        confirmButton.setOnClickListener(v -> {
            if (Statics.isForeground()) {
                finish();
            } else {
                startActivity(new Intent(AnnounceActivity.this, HomeActivity.class));
                finish();
            }
        });

    }
}
