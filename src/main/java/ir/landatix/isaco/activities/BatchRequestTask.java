package ir.landatix.isaco.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.json.JSONObject;

import shared.app.core.dialogs.MessageDialog;
import shared.app.core.network.ApiRequest;
import shared.app.core.utils.UiUtils;

/**
 * Asks for one payment of the selected fines and opens the payment page the server returns (Data)
 * in the browser; the page comes back to the app through the RedirectUrl. A refusal is shown.
 * When the request completes the list's pay button works again.
 */
public class BatchRequestTask extends ApiRequest {

    private final GhabziNoKhalafiListActivity activity;

    public BatchRequestTask(GhabziNoKhalafiListActivity activity, String path, JSONObject body, boolean sendToken) {
        super(path, body, sendToken);
        this.activity = activity;
    }

    @Override
    protected void onSuccess(JSONObject result) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result.optString("Data"))));
        } catch (ActivityNotFoundException e) {
            UiUtils.showDialog(activity, new MessageDialog(activity, result.optString("Data"), null, 3, null));
        }
    }

    @Override
    protected void onFailure(String message, String errorCode) {
        UiUtils.showDialog(activity, new MessageDialog(activity, message, null, 3, null));
    }

    @Override
    protected void onError(String error, String errorCode) {
        UiUtils.showDialog(activity, new MessageDialog(activity, error, null, 3, null));
    }

    @Override
    protected void onComplete(JSONObject result) {
        activity.progressContainer.setVisibility(View.GONE);
        activity.payButton.setEnabled(true);
    }
}
