/*
 * Shows one fine passed in the start intent. onCreate reads the extra and binds the layout, then
 * calls showDetails only when the extra is present. showDetails fills the text views, formats the
 * price with thousands separators and makes the payment and bill id views copy their text to the
 * clipboard on tap.
 */
package ir.landatix.isaco.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import ir.landatix.isaco.R;
import ir.landatix.isaco.app.MyApplication;
import ir.landatix.isaco.models.Khalafi;
import ir.landatix.isaco.views.MasTextView;
import ir.landatix.isaco.views.ProgressbarContainer;

import java.util.Locale;

public class KhalafiDetailsActivity extends MasActivity {

    private LinearLayout detailsContainer;
    private ScrollView detailsScroller;
    private CardView vehicleCard;
    private CardView agentCard;
    private CardView updateCard;
    private CardView mobileCard;
    private Khalafi khalafi;

    /**
     * Fields go to views exactly as mapped here: plak to tv_emdadgar_plate, type to
     * tv_emdadgar_name, price to tv_last_update_time, and city to both the state line and
     * tv_emdadgar_mobile.
     */
    private void showDetails(Khalafi khalafi) {
        detailsContainer.setVisibility(View.VISIBLE);

        TextView irad = (TextView) findViewById(R.id.tv_zaldato_irad);
        TextView requestCode = (TextView) findViewById(R.id.tv_request_code);
        TextView lastUpdate = (TextView) findViewById(R.id.tv_last_update_time);
        TextView state = (TextView) findViewById(R.id.tv_zaldato_state);
        TextView agentName = (TextView) findViewById(R.id.tv_emdadgar_name);
        TextView agentPlate = (TextView) findViewById(R.id.tv_emdadgar_plate);
        TextView requestTime = (TextView) findViewById(R.id.tv_zaldato_request_time);
        TextView agentMobile = (TextView) findViewById(R.id.tv_emdadgar_mobile);

        TextView serial = (TextView) findViewById(R.id.tv_serial);
        TextView pardakhtId = (TextView) findViewById(R.id.tv_pardakht_id);
        TextView ghabzId = (TextView) findViewById(R.id.tv_ghabz_id);

        agentPlate.setText(khalafi.getPlak());
        agentName.setText(khalafi.getType());
        state.setText(khalafi.getCity() + " " + khalafi.getPlace());
        requestTime.setText(khalafi.getDate());
        requestCode.setText(khalafi.getCode());
        serial.setText(khalafi.getSerial());
        agentMobile.setText(khalafi.getCity());
        // The price is kept as text (digits, maybe with separators): formatted as a number.
        lastUpdate.setText(String.format(Locale.US, "%,d", Long.parseLong(khalafi.getPrice().replaceAll("[^0-9]", ""))));
        irad.setText(khalafi.getDesc());
        // A TextView scrolls a marquee ellipsis only while selected; this matters only if the
        // layout enables marquee.
        irad.setSelected(true);
        pardakhtId.setText(khalafi.getPardakhtId());
        ghabzId.setText(khalafi.getGhabzId());
        // The cast assumes these views are MasTextView instances in the layout.
        ghabzId.setOnClickListener(v -> {
            final MasTextView _v = (MasTextView) v;
            MyApplication.copyToClipboard(_v.getText().toString());
        });

        pardakhtId.setOnClickListener(v -> {
            final MasTextView _v = (MasTextView) v;
            MyApplication.copyToClipboard(_v.getText().toString());
        });
    }

    /**
     * The key "khalafiDetails" must match the one onCreate reads.
     */
    public static Intent getStartIntent(Context context, Khalafi khalafi2) {
        Intent intent = new Intent(context, KhalafiDetailsActivity.class);
        intent.putExtra("khalafiDetails", (Parcelable) khalafi2);
        return intent;
    }

    @Override
    void afterResume() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        khalafi = (Khalafi) getIntent().getSerializableExtra("khalafiDetails");
        setContentView(R.layout.activity_khalafi_details);
        detailsContainer = (LinearLayout) findViewById(R.id.ll_zaldato_inquiry_container);
        updateCard = (CardView) findViewById(R.id.cv_update);
        mobileCard = (CardView) findViewById(R.id.cv_emdadgar_mobile);
        agentCard = (CardView) findViewById(R.id.cv_emdadgar_agent);
        vehicleCard = (CardView) findViewById(R.id.cv_emdadgar_vehicle);
        detailsScroller = (ScrollView) findViewById(R.id.sv_zaldato_info_scroller);
        progressContainer = (ProgressbarContainer) findViewById(R.id.loading_container);

        // Without the extra, the container keeps its layout visibility and no fields are filled.
        if (khalafi != null) {
            showDetails(khalafi);
        }
    }
}
