/*
 * Shows the payment history for the vehicle passed in the intent, sending "0" as the barcode when
 * there is none. onCreate reads the vehicle's barcode, binds a PaymentAdapter to the payments list
 * and calls fetchPayments once. fetchPayments posts the application id and barcode. On a
 * successful response it rebuilds the list from the Data array and refreshes the adapter and the
 * empty view; when Success is false it shows the server's settings message instead. A loading
 * overlay covers the list from the moment the request starts until onComplete.
 */
package ir.landatix.isaco.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.google.gson.GsonBuilder;

import shared.app.core.network.ApiRequest;
import shared.app.core.dialogs.MessageDialog;
import shared.app.core.utils.UiUtils;

import ir.landatix.isaco.R;
import ir.landatix.isaco.adapters.PaymentAdapter;
import ir.landatix.isaco.models.Payment;
import ir.landatix.isaco.models.Statics;
import ir.landatix.isaco.models.vehicle.Vehicle;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentHistoryActivity extends MasActivity {
    private static final String logTag = PaymentHistoryActivity.class.getSimpleName();
    /**
     * Key shared by createPaymentHistoryIntent and onCreate; changing only one of them makes the
     * vehicle arrive as null.
     */
    private static String vehicleExtraKey = "vehicle";

    private PaymentAdapter adapter;
    /**
     * The adapter holds this same list instance, so it has to be cleared and refilled in place
     * rather than reassigned.
     */
    private ArrayList<Payment> payments = new ArrayList<>();

    private View noDataView;
    private String barcode;


    public static Intent createPaymentHistoryIntent(Context context, Vehicle vehicle) {
        Intent intent = new Intent(context, PaymentHistoryActivity.class);
        intent.putExtra(vehicleExtraKey, vehicle);
        return intent;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @SuppressLint("StaticFieldLeak")
    protected void fetchPayments() {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("Clm", Statics.getApplicationId());
            // A null or empty barcode is sent as "0".
            jsonData.put("BarCod", TextUtils.isEmpty(barcode) ? "0" : barcode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new ApiRequest("/Khalafi/NamayeshPardakhti", jsonData, true) {

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // optBoolean gives false for a missing Success key, so such a response goes to
                    // the message branch.
                    if (Objects.requireNonNull(response.optBoolean("Success"))) {
                        JSONArray data = Objects.requireNonNull(response.optJSONArray("Data"));
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
                        gsonBuilder.serializeNulls();
                        gsonBuilder.create();
                        // The list is cleared only when Success is true, so a failed response
                        // keeps the rows already shown.
                        payments.clear();

                        UiUtils.log(logTag, "Histories size:" + data.length());
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject p = data.optJSONObject(i);
                            UiUtils.log(logTag, "Histories: " + i + " " + p);
                            Payment payment = new Payment();
                            // Each field is copied as a string. optString yields an empty string
                            // for a missing key, so incomplete rows still appear.
                            payment.setBillId(p.optString("CsadBillId"));
                            payment.setPayId(p.optString("CsadPayId"));
                            payment.setAmount(p.optString("CsadAmnt"));
                            payment.setPayDate(p.optString("Dte"));
                            payment.setVehicleBarcode(p.optString("DcvhCrdBarcd"));
                            payments.add(payment);
                        }
                    } else {
                        // Missing "Data" or "settings" objects throw NullPointerException. The
                        // catch below swallows it and refreshes the adapter.
                        JSONObject data = Objects.requireNonNull(response.optJSONObject("Data"));
                        String settingJsonText = Objects.requireNonNull(data.optJSONObject("settings")).optString("message");
                        // A Data object without settings, or one that is missing entirely, fails
                        // in the line above before any dialog is shown.
                        UiUtils.showDialog(PaymentHistoryActivity.this, new MessageDialog(PaymentHistoryActivity.this, settingJsonText, null, 3, null));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The adapter was built over the same payments list, so a notify is enough
                // after the list is refilled, or partly refilled before a failure.
                adapter.notifyDataSetChanged();
                noDataView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(String errorMessage, String messageTitr) {
                UiUtils.showDialog(PaymentHistoryActivity.this, new MessageDialog(PaymentHistoryActivity.this, errorMessage, null, 3, null));
            }

            @Override
            public void onError(String errorMessage, String messageTitr) {
                UiUtils.showDialog(PaymentHistoryActivity.this, new MessageDialog(PaymentHistoryActivity.this, errorMessage, null, 3, null));
            }

            @Override
            public void onComplete(JSONObject response) {
                progressContainer.setVisibility(View.GONE);
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // The overlay is shown after the request starts and is hidden again in onComplete.
        progressContainer.bringToFront();
        progressContainer.invalidate();
        progressContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list);

        // The vehicle extra may be absent; barcode then stays null and fetchPayments sends "0".
        Vehicle vehicle = (Vehicle) getIntent().getSerializableExtra(vehicleExtraKey);
        if (vehicle != null) {
            vehicle.getChasisNumber();
            barcode = vehicle.getBarcode();
        }
        progressBar = findViewById(R.id.loading_progressbar);
        progressContainer = findViewById(R.id.loading_container);

        ListView listView = findViewById(R.id.lv_list);
        adapter = new PaymentAdapter(this, payments);

        noDataView = findViewById(R.id.lyt_no_data);
        noDataView.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
        // With an empty view set, the ListView switches noDataView's visibility itself whenever
        // the adapter's emptiness changes.
        listView.setEmptyView(noDataView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {

        });

        // activity_list is shared with the place list screen; here its add button is hidden.
        findViewById(R.id.btn_add_new).setVisibility(View.GONE);

        // The history is fetched only once, at creation, and not again on resume.
        fetchPayments();
    }


    @Override
    void afterResume() {

    }
}
