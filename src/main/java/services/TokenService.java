/*
 * A started-only service, since onBind returns null, that makes sure the current Firebase token
 * has reached the server. On creation, saveToken reads check row "1". If it is "true", the service
 * stops itself and cancels the Template alarm. Otherwise, including when no row exists yet,
 * AsyncInsertToken sends the token and IMEI in the background, stores "true" or "false" under key
 * "1", and stops the service. It shares the flag row and alarm with MyFirebaseInstanceIDService.
 */
package services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import androidx.annotation.Nullable;

import com.google.firebase.iid.FirebaseInstanceId;

import database.MessageDBAdapter;

import utility.Template;

import webservice.CheckNetwork;
import webservice.WebService;

public class TokenService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The work starts only in onCreate, which a Service instance gets once. Further starts of
        // a running instance do not retry; only a new instance checks again.
        saveToken();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    private void stopService() {
        stopSelf();
    }

    public void saveToken() {


        MessageDBAdapter messageDBAdapter = new MessageDBAdapter(getApplicationContext());

        // Fetched before the branch but used only when a new attempt is needed.
        String token = FirebaseInstanceId.getInstance().getToken();


        if ((messageDBAdapter.numberOfCheckRows()) > 0) {

            String check = messageDBAdapter.getTokenCheck("1");

            // Only the exact text "true" counts as done. Any other stored value, such as "false",
            // triggers a new attempt.
            if (check.equals("true")) {

                // stopSelf does not end this method, so the alarm is still cancelled and the
                // adapter closed afterwards.
                stopService();
                if ((Template.alarmMgr != null) && (Template.alarmIntent != null)) {
                    Template.alarmMgr.cancel(Template.alarmIntent);
                }
            } else {


                AsyncInsertToken task = new AsyncInsertToken();
                task.token = token;
                task.execute();
            }

        } else {
            AsyncInsertToken task = new AsyncInsertToken();
            task.token = token;
            task.execute();
        }

        // Closes only this adapter. The task opens its own adapters in both of its steps, so it
        // works after saveToken returns.
        messageDBAdapter.close();
    }

    private class AsyncInsertToken extends AsyncTask<String, Void, Void>
    {

        String token;
        /**
         * Defaults to false, so a null token, a null IMEI or no network all store "false".
         */
        boolean check = false;

        @Override
        protected void onPreExecute()
        {

        }

        @Override
        protected Void doInBackground(String... strings)
        {
            MessageDBAdapter messageDBAdapter = new MessageDBAdapter(getApplicationContext());

            // The server is contacted only when token and IMEI are non-null and the network is
            // up (also on the first run, before any check row exists).

                String IMEI = Template.getIMEI();

                if (token != null && IMEI != null) {
                    if (CheckNetwork.haveNetworkConnection(getApplicationContext())) {

                        check = WebService.SaveToken(token, IMEI, getApplicationContext());
                    }
                }

            messageDBAdapter.close();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            MessageDBAdapter messageDBAdapter = new MessageDBAdapter(getApplicationContext());
            if (check) {
                if ((messageDBAdapter.numberOfCheckRows()) > 0) {

                    messageDBAdapter.updateTokenCheck("1", "true");
                } else {
                    messageDBAdapter.insertTokenCheck("1", "true");
                }
                // The service stops after either outcome. Only the success path cancels the alarm,
                // leaving later retries to a new start.
                stopService();

                if ((Template.alarmMgr != null) && (Template.alarmIntent != null)) {
                    Template.alarmMgr.cancel(Template.alarmIntent);
                }
            } else {
                if ((messageDBAdapter.numberOfCheckRows()) > 0) {

                    messageDBAdapter.updateTokenCheck("1", "false");

                } else {
                    messageDBAdapter.insertTokenCheck("1", "false");
                }
                stopService();
            }

            messageDBAdapter.close();

        }

    }//close AsyncInsertToken
}
