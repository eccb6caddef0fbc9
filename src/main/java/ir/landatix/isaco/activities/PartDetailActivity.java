/*
 * Shows one part: the summary card is filled at once from the GoodItem in the "part" extra, then
 * that item's good code is sent to the /Goods/GetDetailGood API and the returned "Data" object
 * fills the detail card. A progress overlay is shown while the request runs and onComplete hides
 * it. Failures and errors show a message dialog and leave the detail card unfilled.
 */
package ir.landatix.isaco.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.gson.GsonBuilder;

import shared.app.core.dialogs.MessageDialog;
import shared.app.core.network.ApiRequest;
import shared.app.core.utils.UiUtils;

import ir.landatix.isaco.R;
import ir.landatix.isaco.models.parts.GoodIDetail;
import ir.landatix.isaco.models.parts.GoodItem;

import org.json.JSONException;
import org.json.JSONObject;

public class PartDetailActivity extends MasActivity {

    private CardView detailCard;

    private CardView itemCard;

    @Override
    void afterResume() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_part_detail);

        progressBar = findViewById(R.id.loading_progressbar);
        progressContainer = findViewById(R.id.loading_container);

        detailCard = findViewById(R.id.cv_part_detail);
        itemCard = findViewById(R.id.cv_part_summary);

        // The summary comes from the passed item and is shown before the network call, so the user
        // sees the part while the detail loads.
        GoodItem item = (GoodItem) getIntent().getSerializableExtra("part");

        showItem(item);

        loadPartDetail(item.getGoodCode());
    }

    private void loadPartDetail(String code){

        JSONObject params = new JSONObject();

        // JSONObject.put throws only for an invalid name or a non-finite number, neither of which
        // occurs here.
        try {
            params.put("goodCode", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequest request = new ApiRequest("/Goods/GetDetailGood", params, false)
        {
            @Override
            public void onFailure(String failure, String messageError){
                // Failure and error both show the text they receive in the same kind of dialog.
                String message = messageError;

                MessageDialog dialog = new MessageDialog(PartDetailActivity.this, message, null, 3, null);
                
                UiUtils.showDialog(PartDetailActivity.this, dialog);
            }

            @Override
            public void onError(String errorMessage, String errorCode){
                MessageDialog dialog = new MessageDialog(PartDetailActivity.this, errorMessage, null, 3, null);
                UiUtils.showDialog(PartDetailActivity.this, dialog);
            }

            @Override
            public void onSuccess(JSONObject data){

                // Read as a single object; optJSONObject returns null when "Data" is missing or is
                // not an object.
                JSONObject jsonArray = data.optJSONObject("Data");

                GsonBuilder gson = new GsonBuilder();
                // Gson will skip final, transient and static fields of GoodIDetail when mapping;
                // serializeNulls only affects writing JSON, not this parse.
                gson.excludeFieldsWithModifiers(java.lang.reflect.Modifier.FINAL, java.lang.reflect.Modifier.TRANSIENT, java.lang.reflect.Modifier.STATIC);
                gson.serializeNulls();

                GoodIDetail detail = gson.create().fromJson(jsonArray.toString(), GoodIDetail.class);

                showDetail(detail);
            }

            @Override
            public void onComplete(JSONObject data){// final job

                progressContainer.setVisibility(View.GONE);
            }
        };

        // Runs on the shared thread pool instead of AsyncTask's default serial executor, so it
        // does not queue behind other tasks.
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

        // The overlay is raised above the cards before being shown so it covers them until
        // onComplete hides it.
        progressContainer.bringToFront();
        progressContainer.invalidate();
        progressContainer.setVisibility(View.VISIBLE);
    }

    private void showDetail(GoodIDetail detail){

        TextView descriptionLabel = this.detailCard.findViewById(R.id.tv_part_description);
        TextView techLabel = this.detailCard.findViewById(R.id.tv_tech_propertise);
        TextView creatorCompany = this.detailCard.findViewById(R.id.tv_part_creator);
        TextView width = this.detailCard.findViewById(R.id.tv_part_width);
        TextView length = this.detailCard.findViewById(R.id.tv_part_length);
        TextView height = this.detailCard.findViewById(R.id.tv_part_height);
        TextView weight = this.detailCard.findViewById(R.id.tv_part_weight);

        descriptionLabel.setText(detail.getDescription());
        // A fixed Persian message stands in when no technical properties were returned.
        techLabel.setText(detail.getTechPropertise() == null ? "جزئیات فنی موجود نیست" : detail.getTechPropertise());
        creatorCompany.setText(detail.getCreatorCompany() + " " +detail.getCreatorCountryName());
        width.setText(detail.getWidth());
        length.setText(detail.getLength());
        height.setText(detail.getHeight());

        String kg = detail.getWeightKgr();
        String gr = detail.getWightGrm();

        // Example: kg "2" and gr "-" give "2"; kg "-" and gr "300" give " 300"; if neither
        // contains a digit the fixed Persian fallback is used.
        String weightText = "";

        if(kg.matches(".*\\d+.*"))
            weightText += kg;

        if(gr.matches(".*\\d+.*"))
            weightText += (" " + gr);

        if(weightText.length() <= 0)
            weightText = "وزن این قطعه موجود نیست";

        weight.setText(weightText);

        // The detail card is made visible only after every field has been filled.
        detailCard.setVisibility(View.VISIBLE);
    }

    private void showItem(GoodItem item){

        TextView goodName = this.itemCard.findViewById(R.id.tv_good_name);
        TextView partCode = this.itemCard.findViewById(R.id.tv_part_code);
        TextView vehicle = this.itemCard.findViewById(R.id.tv_vehicle_name);
        TextView price = this.itemCard.findViewById(R.id.tv_price);
        TextView garanty = this.itemCard.findViewById(R.id.tv_garanty_status);

        goodName.setText(item.getGoodName());
        partCode.setText(item.getGoodCode());
        vehicle.setText(item.getVehicleName());
        garanty.setText(item.getHasGaranty());

        // The main price is formatted by UiUtils and followed by a fixed currency suffix.
        price.setText(UiUtils.formatPrice(item.getMainPrice()) + " ریال ");
    }
}
