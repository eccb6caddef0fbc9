package shared.app.core.network;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ir.landatix.isaco.models.DataManager;
import ir.landatix.isaco.models.NotificationMessageItem;
import ir.landatix.isaco.models.Statics;

/**
 * Fetches the user's messages and stores each in the local table (keyed on CpntPnt) before
 * onSuccess runs, so a message named by a tapped notification can be opened from the table.
 */
public class JsonRequest extends ApiRequest {

    public JsonRequest() {
        super("/Lng/GetMessages", clmBody(), true);
    }

    static JSONObject clmBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("Clm", Statics.getApplicationId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    @Override
    protected void onSuccess(JSONObject result) {
        JSONArray messages = result.optJSONArray("Data");
        if (messages == null)
            return;
        Gson gson = new Gson();
        for (int i = 0; i < messages.length(); i++)
            DataManager.addNotification(gson.fromJson(messages.optJSONObject(i).toString(), NotificationMessageItem.class));
    }
}
