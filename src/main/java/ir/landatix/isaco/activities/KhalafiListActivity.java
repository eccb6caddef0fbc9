/*
 * Lists the fines passed from KhalafiActivity as intent extras: three plate parts, the fine count,
 * the total price and the HTML of the fines table body. onCreate shows the plate and totals, then
 * parses the table rows with jsoup into Khalafi items. These items fill a RecyclerView, and
 * tapping one opens KhalafiDetailsActivity for that item.
 */
package ir.landatix.isaco.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import shared.app.core.utils.UiUtils;

import ir.landatix.isaco.R;
import ir.landatix.isaco.adapters.KhalafiAdapter;
import ir.landatix.isaco.models.Khalafi;
import ir.landatix.isaco.models.Statics;
import ir.landatix.isaco.views.ProgressbarContainer;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class KhalafiListActivity extends MasActivity {

    private static final String TAG = KhalafiListActivity.class.getSimpleName();
    private KhalafiAdapter historyAdapter;
    private String plateCode;
    private String plateNumber;
    private String plateIran;
    private String countJarime;
    private String sumPrice;
    private String tableHtml;

    /**
     * Shared by the adapter and the click handler; the clicked position indexes this list.
     */
    private ArrayList<Khalafi> khalafiList = new ArrayList<>();

    private void fetchHistory(final String mobile) {
        UiUtils.log(TAG,"Fetching Zaldato History ...");
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("MobileNumber", Statics.getMobileNumber());
            jsonParams.put("ChassisNumber", mobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * These extra keys must match the ones onCreate reads.
     */
    public static Intent getStartIntent(Context context, String p1, String p2, String p3, String count , String sumPrice , String table) {
        Intent intent = new Intent(context, KhalafiListActivity.class);
        intent.putExtra("p1", p1);
        intent.putExtra("p2", p2);
        intent.putExtra("p3", p3);
        intent.putExtra("count", count);
        intent.putExtra("sumPrice", sumPrice);
        intent.putExtra("table", table);
        return intent;
    }

    @Override
    void afterResume() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_khalafi_list);
        progressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
        progressContainer = (ProgressbarContainer) findViewById(R.id.loading_container);

        // requireNonNull throws at once if the activity is started without extras.
        plateCode = Objects.requireNonNull(getIntent().getExtras()).getString("p1");
        plateNumber = Objects.requireNonNull(getIntent().getExtras()).getString("p2");
        plateIran = Objects.requireNonNull(getIntent().getExtras()).getString("p3");
        countJarime = Objects.requireNonNull(getIntent().getExtras()).getString("count");
        sumPrice = Objects.requireNonNull(getIntent().getExtras()).getString("sumPrice");
        tableHtml = Objects.requireNonNull(getIntent().getExtras()).getString("table");

        TextView plate_code = (TextView) findViewById(R.id.et_plate_2dig);
        TextView plate_number = (TextView) findViewById(R.id.et_plate_3dig);
        TextView plate_iran = (TextView) findViewById(R.id.et_plate_ir);
        TextView scen = (TextView) findViewById(R.id.sp_plate_letter);
        TextView scen_label = (TextView) findViewById(R.id.tv_scen_label);
        TextView count_label = (TextView) findViewById(R.id.tv_count_label);

        // The first character of p1 goes to the letter view and the next two to the two-digit
        // view, so "A12" shows "A" and "12". A shorter or null p1 throws here and is caught,
        // leaving the remaining views unset.
        try {
            plate_iran.setText(plateIran);
            plate_number.setText(plateNumber);
            scen.setText(Character.toString(plateCode.charAt(0)));
            plate_code.setText(Character.toString(plateCode.charAt(1)) + plateCode.charAt(2));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The total and count are put into formatted string resources.
        scen_label.setText(getString(R.string.sumPrice,sumPrice));
        count_label.setText(getString(R.string.countJarime,countJarime));

        if (tableHtml != null) {
            // Each table row becomes one Khalafi built from its matching cells
            Document doc = Jsoup.parse(getString(R.string.prefix_table,tableHtml));
            ArrayList<Element> tableElements;
            tableElements = doc.select("tr");
            UiUtils.log(TAG,"TR SIZE:"+tableElements.size());
            for (Element tr:tableElements){
                ArrayList<Element> tdElements;
                tdElements = tr.select("td");
                UiUtils.log(TAG,"TD SIZE:"+tdElements.size());
                ArrayList<String> stringElements = new ArrayList<>();
                for (Element td : tdElements) {
                    // Only cells whose HTML contains this fixed digit string are kept; a row with
                    // no such cell adds no item.
                    if (td.html().contains("78025368997")) {
                        stringElements.add(td.text());
                    }
                }
                if (stringElements.size()>0)
                    khalafiList.add(new Khalafi().makeKhalafi(stringElements));
            }
        }

        UiUtils.log(TAG, "TITLE:" + getTitle());
        RecyclerView lvList = (RecyclerView) findViewById(R.id.lv_list);
        historyAdapter = new KhalafiAdapter(this, khalafiList);
        lvList.setLayoutManager(new LinearLayoutManager(this));
        lvList.setAdapter(historyAdapter);
        // The index from the adapter picks the item from khalafiList to pass to the details
        // screen.
        historyAdapter.setOnItemClickListener((viewHolder, khalafi, i) -> startActivity(KhalafiDetailsActivity.getStartIntent(this, khalafiList.get(i))));
        fetchHistory(plateCode);
        final View addButton = findViewById(R.id.btn_add_new);
        // The add button from the shared layout is hidden on this screen.
        addButton.setVisibility(View.GONE);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
        // Throws if the activity has no action bar; the title becomes the current title, an
        // underscore and the plate number.
        Objects.requireNonNull(getActionBar()).setDisplayShowTitleEnabled(true);
        setTitle(getTitle() + "_" + plateNumber);
    }
}
