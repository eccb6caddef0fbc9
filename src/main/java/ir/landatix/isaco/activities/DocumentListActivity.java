/*
 * Lists the documents for one chassis number and downloads the tapped one. onCreate sets up the
 * list over a documents list that loadDocuments later clears and refills in place. onResume calls
 * loadDocuments, so the list is fetched again each time the screen returns to the foreground. A
 * tap first checks the storage write permission and, once it is granted, hands the document path
 * and format to DocumentDownloader.
 */
package ir.landatix.isaco.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import shared.app.core.dialogs.MessageDialog;
import shared.app.core.network.ApiRequest;
import shared.app.core.utils.UiUtils;

import ir.landatix.isaco.R;
import ir.landatix.isaco.adapters.DocumentAdapter;
import ir.landatix.isaco.models.vehicle.Document;
import ir.landatix.isaco.views.ProgressbarContainer;

import java.lang.reflect.Modifier;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentListActivity extends MasActivity {

    private DocumentAdapter adapter;
    /**
     * Same list instance as the one given to the adapter, so notifyDataSetChanged is enough after
     * refilling it.
     */
    private ArrayList<Document> documents;
    private String chassisNumber;

    public static Intent createIntent(Context context, String chassisNumber) {
        Intent intent = new Intent(context, DocumentListActivity.class);
        intent.putExtra("chassisNumber", chassisNumber);
        return intent;
    }

    /**
     * Posts the chassis number and replaces the documents with the reply; a reply without a Data
     * array leaves the list empty.
     */
    @SuppressLint("StaticFieldLeak")
    protected void loadDocuments() {
        JSONObject postData = new JSONObject();
        try {
            postData.put("chassisNumber", chassisNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiRequest("/vehicle/GetVehicleDocsByChassis", postData, false) {
            @Override
            public void onSuccess(JSONObject response) {
                JSONArray list = response.optJSONArray("Data");
                GsonBuilder builder = new GsonBuilder();
                // Fields declared final, transient or static in Document are left out when the
                // JSON is mapped.
                builder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
                builder.serializeNulls();
                Gson gson = builder.create();

                documents.clear();
                if (list != null) {
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject billData = list.optJSONObject(i);
                        Document ordermstyl = gson.fromJson(billData.toString(), Document.class);
                        documents.add(ordermstyl);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String serverMessage, String messageError) {
                // Shows messageError when it is non-empty and falls back to serverMessage
                // otherwise.
                String message = !messageError.isEmpty() ?
                        messageError :
                        serverMessage;
                UiUtils.showDialog(DocumentListActivity.this, new MessageDialog(DocumentListActivity.this, message, null, 3, null));
            }

            @Override
            public void onError(String error, String errorCode) {
                UiUtils.showDialog(DocumentListActivity.this, new MessageDialog(DocumentListActivity.this, error, null, 3, null));
            }

            @Override
            public void onComplete(JSONObject result) {
                progressContainer.setVisibility(View.GONE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        progressContainer.bringToFront();
        progressContainer.invalidate();
        progressContainer.setVisibility(View.VISIBLE);
    }


    @Override
    void afterResume() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        // Defaults to an empty string when the extra is absent.
        chassisNumber = getIntent().getExtras().getString("chassisNumber", "");
        findViewById(R.id.btn_add_new).setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
        progressContainer = (ProgressbarContainer) findViewById(R.id.loading_container);
        documents = new ArrayList<>();
        adapter = new DocumentAdapter(this, documents);
        ListView listView = (ListView) findViewById(R.id.lv_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Without the permission this tap only requests it, and no download starts.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            } else {
                if (documents.size() > 0) {
                    // The spinner is shown before the download is started.
                    progressContainer.setVisibility(View.VISIBLE);

                    new DocumentDownloader(this, documents.get(position).getDocPath(),
                            documents.get(position).getDocFormat())
                            .download(new DocumentDownloadListener(this));
                }

            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate fetches the list on every resume, including the
        // first.
        loadDocuments();
    }
}
