/*
 * onCreate fills the request date, the end date, the status and the rescuer and vehicle names
 * straight from the passed entry, then calls loadBill. On a successful reply the bill is mapped
 * with Gson and the total, kilometer and end date views are overwritten. The ll_services holder
 * inside the services card then gets rows appended in a fixed order: charges, parts, VAT, then the
 * part, charge and JamMablaghAyabZahab totals, each row followed by a gray divider. Tapping a part
 * name opens a tooltip with that name. Error replies show a message dialog.
 */
package ir.landatix.isaco.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import ui.widget.tooltip.popup.Tooltip;

import shared.app.core.dialogs.MessageDialog;
import shared.app.core.network.ApiRequest;
import shared.app.core.utils.UiUtils;

import ir.landatix.isaco.R;
import ir.landatix.isaco.models.ZaldatoBill;
import ir.landatix.isaco.models.profile.AutoClickZaldatoHistory;
import ir.landatix.isaco.views.MasTextView;
import ir.landatix.isaco.views.ProgressbarContainer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one history entry passed in the intent's "history" extra, then fetches its bill by
 * ZaldatoId and appends the service rows.
 */
@SuppressLint("SetTextI18n")
public class AutoclickHistoryItemActivity extends MasActivity {

    /**
     * These views are looked up once in onCreate and must be set before loadBill starts, because
     * its success callback writes into them.
     */
    private CardView profileCard;
    private CardView vehicleCard;
    private CardView servicesCard;
    private CardView totalPriceCard;
    private TextView totalPriceView;
    private TextView kilometerView;
    private TextView endDateView;

    /**
     * Appends one red row labelled with the vat string. The long amount is turned into its decimal
     * text before formatPrice, so 15000 is passed as "15000".
     */
    private void addVatRow(long vat) {
        LinearLayout servicesHolder = servicesCard.findViewById(R.id.ll_services);

        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating against servicesHolder without attaching gives the row the holder's layout
        // params. The row is attached explicitly below, so it is added only once.
        View view = layoutInflater.inflate(R.layout.item_service, servicesHolder, false);
        TextView servicePriceView = view.findViewById(R.id.tv_service_price);
        TextView serviceNameView = view.findViewById(R.id.tv_service_title);
        serviceNameView.setSelected(true);
        serviceNameView.setText(getString(R.string.vat));
        serviceNameView.setTextColor(Color.RED);
        servicePriceView.setText(UiUtils.formatPrice(String.valueOf(vat)));
        // Each amount in this class gets the same fixed suffix, with a space on each side.
        servicePriceView.append(" \u0631\u064a\u0627\u0644 ");

        View divider = new View(this);
        divider.setBackgroundColor(Color.GRAY);
        // LayoutParams sizes are in pixels, so the divider is 5 pixels tall and spans the holder's
        // width.
        divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5));

        // Index getChildCount appends at the end, so each call leaves its row and then its divider
        // at the bottom, and rows appear in call order.
        servicesHolder.addView(view, servicesHolder.getChildCount());
        servicesHolder.addView(divider);
    }

    /**
     * Adds one green row per charge entry, in list order. An empty list adds nothing, and a null
     * list throws when iterated.
     */
    private void addOjratRows(ArrayList<ZaldatoBill.ZaldatoOjrat> ojrat) {
        LinearLayout servicesHolder = servicesCard.findViewById(R.id.ll_services);

        // This builder takes the inflater from the activity, while the other row builders take it
        // from the application context.
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (ZaldatoBill.ZaldatoOjrat item : ojrat) {
            View view = layoutInflater.inflate(R.layout.item_service, servicesHolder, false);
            TextView servicePriceView = view.findViewById(R.id.tv_service_price);
            TextView serviceNameView = view.findViewById(R.id.tv_service_title);
            serviceNameView.setSelected(true);
            serviceNameView.setText(item.getSharhOjrat());
            serviceNameView.setTextColor(Color.GREEN);
            // Mablagh is a string. formatPrice groups a whole number of any size and normalises
            // it, so "00150" is shown as "150"; text that is no number is shown as it stands.
            servicePriceView.setText(UiUtils.formatPrice(item.getMablagh()));
            servicePriceView.append(" \u0631\u064a\u0627\u0644 ");

            View divider = new View(this);
            divider.setBackgroundColor(Color.GRAY);
            divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5));

            servicesHolder.addView(view, servicesHolder.getChildCount());
            servicesHolder.addView(divider);
        }
    }

    /**
     * Adds one yellow row per part, in list order. The name sits in a MasTextView that opens a
     * tooltip when tapped.
     */
    private void addPartRows(ArrayList<ZaldatoBill.EmadadPart> parts) {
        LinearLayout servicesHolder = servicesCard.findViewById(R.id.ll_services);

        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (ZaldatoBill.EmadadPart item : parts) {
            View view = layoutInflater.inflate(R.layout.item_service, servicesHolder, false);
            TextView servicePriceView = view.findViewById(R.id.tv_service_price);
            MasTextView serviceNameView = view.findViewById(R.id.tv_service_title);
            serviceNameView.setSelected(true);
            serviceNameView.setText(item.getNameQate());
            serviceNameView.setTextColor(Color.YELLOW);
            // The listener captures this row's own name view, so each tooltip shows the name of
            // the row that was tapped.
            serviceNameView.setOnClickListener(v -> showPopup(serviceNameView));
            servicePriceView.setText(UiUtils.formatPrice(item.getMablagh()));
            servicePriceView.append(" \u0631\u064a\u0627\u0644 ");

            View divider = new View(this);
            divider.setBackgroundColor(Color.GRAY);
            divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5));

            servicesHolder.addView(view, servicesHolder.getChildCount());
            servicesHolder.addView(divider);
        }
    }

    /**
     * Fills the profile card's client name view; onCreate passes the entry's rescuer name here.
     */
    private void setClientName(String clientName) {
        ((TextView) profileCard.findViewById(R.id.tv_client_name)).setText(clientName);
    }

    /**
     * Appends the red row for the JamMablaghAyabZahab total. In loadBill it is the last row, added
     * after the part and charge totals.
     */
    private void addAyabZahabSum(long ayab_zahabSum) {
        LinearLayout servicesHolder = servicesCard.findViewById(R.id.ll_services);
        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.item_service, servicesHolder, false);
        TextView servicePriceView = view.findViewById(R.id.tv_service_price);
        TextView serviceNameView = view.findViewById(R.id.tv_service_title);
        serviceNameView.setSelected(true);
        serviceNameView.setText(getString(R.string.sum_ayab_zagab));
        serviceNameView.setTextColor(Color.RED);
        // As in the other total rows, the long becomes its decimal text first, so 250000 is passed
        // to formatPrice as "250000".
        servicePriceView.setText(UiUtils.formatPrice(String.valueOf(ayab_zahabSum)));
        servicePriceView.append(" \u0631\u064a\u0627\u0644 ");

        View divider = new View(this);
        divider.setBackgroundColor(Color.GRAY);
        divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5));

        servicesHolder.addView(view, servicesHolder.getChildCount());
        servicesHolder.addView(divider);
    }

    /**
     * Appends the red row for the charge total. loadBill adds it between the part total and the
     * JamMablaghAyabZahab total.
     */
    private void addOjratSum(long ojratSum) {
        LinearLayout servicesHolder = servicesCard.findViewById(R.id.ll_services);

        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.item_service, servicesHolder, false);
        TextView servicePriceView = view.findViewById(R.id.tv_service_price);
        TextView serviceNameView = view.findViewById(R.id.tv_service_title);
        serviceNameView.setSelected(true);
        serviceNameView.setText(getString(R.string.sum_ojrat_price));
        serviceNameView.setTextColor(Color.RED);
        servicePriceView.setText(UiUtils.formatPrice(String.valueOf(ojratSum)));
        servicePriceView.append(" \u0631\u064a\u0627\u0644 ");

        View divider = new View(this);
        divider.setBackgroundColor(Color.GRAY);
        divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5));

        servicesHolder.addView(view, servicesHolder.getChildCount());
        servicesHolder.addView(divider);
    }

    /**
     * Appends the red row for the part total. loadBill adds it right after the VAT row, so it
     * opens the group of three totals.
     */
    private void addPartSum(long qtaSum) {
        LinearLayout servicesHolder = servicesCard.findViewById(R.id.ll_services);
        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.item_service, servicesHolder, false);
        TextView servicePriceView = view.findViewById(R.id.tv_service_price);
        TextView serviceNameView = view.findViewById(R.id.tv_service_title);
        serviceNameView.setSelected(true);
        serviceNameView.setText(getString(R.string.sum_part_price));
        serviceNameView.setTextColor(Color.RED);
        servicePriceView.setText(UiUtils.formatPrice(String.valueOf(qtaSum)));
        servicePriceView.append(" \u0631\u064a\u0627\u0644 ");

        View divider = new View(this);
        divider.setBackgroundColor(Color.GRAY);
        divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5));

        servicesHolder.addView(view, servicesHolder.getChildCount());
        servicesHolder.addView(divider);
    }

    /**
     * Fills the vehicle card's name view; onCreate passes the entry's brand name here.
     */
    private void setVehicleName(String vehicleName) {
        ((TextView) vehicleCard.findViewById(R.id.tv_vehicle_name)).setText(vehicleName);
    }

    /**
     * The entry travels in the intent as a serializable extra, so each intent shows its own entry.
     */
    public static Intent createIntent(Context context, AutoClickZaldatoHistory history) {
        // The "history" key must match the one onCreate reads. Without it, onCreate gets null and
        // fails on the first getter.
        Intent intent = new Intent(context, AutoclickHistoryItemActivity.class);
        intent.putExtra("history", history);
        return intent;
    }

    /**
     * Sends the id as WorkOrder, and a JSONException from put is only logged. Rows are appended
     * and the holder is never cleared, so each successful call adds another full set.
     */
    private void loadBill(String zaldatoId) {
        JSONObject params = new JSONObject();
        try {
            params.put("WorkOrder", zaldatoId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiRequest("/Emd/ZaldatoBill", params, true) {
            // Nothing to undo on completion, since this class does not show a progress view while
            // the bill loads.
            @Override
            public void onComplete(JSONObject result) {
            }

            @Override
            public void onSuccess(JSONObject result) {
                UiUtils.log("Tracking result:", String.valueOf(result));
                GsonBuilder gsonBuilder = new GsonBuilder();
                // Fields carrying any of these modifier flags are skipped when the reply is mapped
                // onto ZaldatoBill.
                gsonBuilder.excludeFieldsWithModifiers(16, 128, 8);
                gsonBuilder.serializeNulls();
                Gson gson = gsonBuilder.create();
                // The whole response maps onto ZaldatoBill, and the nested getters below assume Data
                // and its inner object are present.
                ZaldatoBill zaldatoBill = gson.fromJson(result.toString(), ZaldatoBill.class);
                if (zaldatoBill != null) {
                    // Amounts become text and go through formatPrice. The end date that onCreate
                    // formatted is overwritten here with the bill's raw ZamanPayan value.
                    totalPriceView.setText(UiUtils.formatPrice(String.valueOf(zaldatoBill.getData().getInnerDataObject().getJamMablaghMoshtari())));
                    kilometerView.setText(zaldatoBill.getData().getInnerDataObject().getKilometer());
                    endDateView.setText(String.valueOf(zaldatoBill.getData().getInnerDataObject().getZamanPayan()));
                    // These calls run in the order the rows appear on screen: charges, parts, VAT,
                    // then the part, charge and JamMablaghAyabZahab totals.
                    addOjratRows(zaldatoBill.getData().getInnerDataObject().getOjratList());
                    addPartRows(zaldatoBill.getData().getInnerDataObject().getQateList());
                    addVatRow(zaldatoBill.getData().getInnerDataObject().getMaliatArzeshAfzoode());
                    addPartSum(zaldatoBill.getData().getInnerDataObject().getJamMablaghQate());
                    addOjratSum(zaldatoBill.getData().getInnerDataObject().getJamMablaghOjrat());
                    addAyabZahabSum(zaldatoBill.getData().getInnerDataObject().getJamMablaghAyabZahab());
                } else {
                    Toast.makeText(AutoclickHistoryItemActivity.this.getApplicationContext(), "inquiryResultJsonObject is null", Toast.LENGTH_SHORT).show();
                }
            }

            // Both error callbacks only show the message. The views filled in onCreate stay as
            // they were and no rows are added.
            @Override
            public void onError(String message, String detail) {
                UiUtils.showDialog(AutoclickHistoryItemActivity.this, new MessageDialog(AutoclickHistoryItemActivity.this, message, null, 3, null));
            }

            @Override
            public void onFailure(String message, String detail) {
                UiUtils.showDialog(AutoclickHistoryItemActivity.this, new MessageDialog(AutoclickHistoryItemActivity.this, message, null, 3, null));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pattern for the dates stored in the entry. Locale.ENGLISH keeps parsing independent of
        // the device language.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.ENGLISH);

        setContentView(R.layout.activity_autoclick_service_history_detail);
        progressContainer = (ProgressbarContainer) findViewById(R.id.loading_container);

        profileCard = (CardView) findViewById(R.id.cv_profile);
        vehicleCard = (CardView) findViewById(R.id.cv_vehicle);
        totalPriceCard = (CardView) findViewById(R.id.cv_totla_price);
        totalPriceView = (TextView) findViewById(R.id.tv_total_price);
        kilometerView = (TextView) findViewById(R.id.tv_request_km);
        servicesCard = (CardView) findViewById(R.id.cv_services);
        TextView serviceStatusView = (TextView) findViewById(R.id.tv_service_status);
        TextView requestDateView = (TextView) findViewById(R.id.tv_request_date);
        endDateView = (TextView) findViewById(R.id.tv_end_date);
        // Read from the intent, so a screen the system recreates still has it.
        AutoClickZaldatoHistory pendingHistory = (AutoClickZaldatoHistory) getIntent().getSerializableExtra("history");

        // A null end date hides the whole end-date block. So does the text "null", which optString
        // in the list screen yields for a JSON null, so that word is never shown as a date.
        if (pendingHistory.getEndDate() != null && !pendingHistory.getEndDate().equals("null")) {
            try {
                // Text matching the pattern is reformatted by formatDate. Anything else, such as a
                // date without the fractional part after the seconds, fails to parse and is shown
                // unchanged from the catch.
                Date date = sdf.parse(pendingHistory.getEndDate());
                endDateView.setText(UiUtils.formatDate(date));
            } catch (ParseException e) {
                endDateView.setText(pendingHistory.getEndDate());
            }
        } else {
            findViewById(R.id.lyt_end_date).setVisibility(View.GONE);
        }

        try {
            // The request date has no null check. Entries built by the list screen always carry a
            // string here because optString returns one, and text that does not parse falls back
            // to the raw value.
            Date date = sdf.parse(pendingHistory.getQsDate());
            requestDateView.setText(UiUtils.formatDate(date));
        } catch (ParseException e) {
            requestDateView.setText(pendingHistory.getQsDate());
        }

        setClientName(pendingHistory.getRescuerName());
        setVehicleName(pendingHistory.getBrandName());
        serviceStatusView.setText(pendingHistory.getState());
        // Called last, after every view field is assigned, because the bill callback writes into
        // them.
        loadBill(pendingHistory.getZaldatoId());


    }

    /**
     * Builds a new tooltip on each tap, anchored to the given view and showing its current text,
     * with animation on and no transparent overlay.
     */
    public void showPopup(TextView anchor) {
        Tooltip.Builder builder = new Tooltip.Builder(this);
        builder.anchorView(anchor);
        builder.text(anchor.getText());
        builder.gravity(8388613);
        builder.animated(true);
        builder.transparentOverlay(false);
        builder.build().show();
    }

    /**
     * Nothing runs on resume; the bill is fetched once, from onCreate.
     */
    @Override
    void afterResume() {

    }
}
