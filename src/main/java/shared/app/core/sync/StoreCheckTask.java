package shared.app.core.sync;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.List;

import ir.landatix.isaco.models.DataManager;
import ir.landatix.isaco.models.Statics;
import ir.landatix.isaco.models.agent.Station;
import shared.app.core.network.ApiRequest;

/**
 * Starts at once: fetches the fuel, CNG and LPG stations changed since the last sync, saves them
 * to the local table off the UI thread, stores the sync time and then calls onResponse with the
 * reply text (empty when the server could not be reached).
 */
public class StoreCheckTask extends ApiRequest {

    private final Date startTime = new Date();

    public StoreCheckTask(Activity activity) {
        super("/home/GetUpdateStation", body(), true);
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static JSONObject body() {
        JSONObject body = new JSONObject();
        try {
            body.put("DateTime", Statics.getLastUpdateTime("station"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        JSONObject result = super.doInBackground(voids);
        JSONObject data = result == null || !result.optBoolean("Success") ? null : result.optJSONObject("Data");
        JSONArray rows = data == null ? null : data.optJSONArray("list");
        if (rows != null) {
            List<Station> stations = new Gson().fromJson(rows.toString(), new TypeToken<List<Station>>() {
            }.getType());
            DataManager.addStations(stations);
            Statics.setLastUpdateTime("station", startTime);
        }
        return result;
    }

    @Override
    protected void onComplete(JSONObject result) {
        onResponse(result == null ? "" : result.toString());
    }

    public void onResponse(String response) {
    }
}
