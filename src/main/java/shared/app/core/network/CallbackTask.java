package shared.app.core.network;

import android.os.AsyncTask;

/**
 * Runs the callback's onExecute off the UI thread, then its onResult on the UI thread with
 * whether onExecute finished without throwing.
 */
public class CallbackTask extends AsyncTask<Object, Void, Boolean> {

    private final TaskCallback callback;

    public CallbackTask(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        try {
            callback.onExecute(params);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        callback.onResult(result);
    }
}
