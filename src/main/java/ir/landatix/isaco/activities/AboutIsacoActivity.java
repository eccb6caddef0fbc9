/*
 * Shows a static screen with two tappable containers, each of which opens a fixed web page inside
 * UrlActivity under its own title. The screen keeps no state, and its afterResume hook does
 * nothing.
 */
package ir.landatix.isaco.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import ir.landatix.isaco.R;

/**
 * Contains app about and contact us info.
 */
public class AboutIsacoActivity extends MasActivity {

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, AboutIsacoActivity.class);
        return intent;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_isaco);
        LinearLayout aboutUs = (LinearLayout) findViewById(R.id.ll_about_us_container);
        LinearLayout contactUs = (LinearLayout) findViewById(R.id.ll_contact_us_container);
        aboutUs.setOnClickListener(v -> {
            // The URLs are passed percent-encoded as they stand. The about page takes its title
            // from a string resource, while the contact page passes a literal title.
            UrlActivity.start(AboutIsacoActivity.this, "https://www.vendor.example/main/%D8%AF%D8%B1%D8%A8%D8%A7%D8%B1%D9%87-%D9%85%D8%A7/"
                    , getString(R.string.title_about_us));
        });
        contactUs.setOnClickListener(v -> {
            UrlActivity.start(AboutIsacoActivity.this, "https://www.vendor.example/main/%D8%AA%D9%85%D8%A7%D8%B3-%D8%A8%D8%A7-%D9%85%D8%A7/"
                    , "تماس با ما");
        });
    }

    @Override
    void afterResume() {

    }

}
