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
import ir.landatix.isaco.models.agent.Agent;
import shared.app.core.network.ApiRequest;

/**
 * Starts at once: fetches the agents of one type (1 service agents, 2 stores) changed since the
 * last sync, applies their insert/update/delete records to the local table off the UI thread,
 * stores the sync time and then calls onResponse with the reply (null when the server could not
 * be reached).
 */
public class UpdateCheckTask extends ApiRequest {

    private final int type;
    private final Date startTime = new Date();

    public UpdateCheckTask(int type, Object unused, Activity activity, String lastUpdate) {
        super("/Scus/GetUpdateScus", body(type, lastUpdate), true);
        this.type = type;
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static JSONObject body(int type, String lastUpdate) {
        JSONObject body = new JSONObject();
        try {
            body.put("Type", type);
            body.put("DateTime", lastUpdate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        JSONObject result = super.doInBackground(voids);
        JSONArray rows = result == null || !result.optBoolean("Success") ? null : result.optJSONArray("Data");
        if (rows != null) {
            List<Agent> agents = new Gson().fromJson(rows.toString(), new TypeToken<List<Agent>>() {
            }.getType());
            DataManager.updateAgents(agents, type);
            Statics.setLastUpdateTime(type == 1 ? "agent69" : "store", startTime);
        }
        return result;
    }

    @Override
    protected void onComplete(JSONObject result) {
        onResponse(result);
    }

    protected void onResponse(JSONObject response) {
    }
}
