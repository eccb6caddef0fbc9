/*
 * Runs when Firebase issues a new registration token. onTokenRefresh hands the token to
 * AsyncInsertToken, which sends it with the device IMEI to the server off the main thread. The
 * outcome is stored as check row "1", set to "true" or "false" in MessageDBAdapter. On success the
 * shared Template alarm is also cancelled if one is set. TokenService reads the same flag and
 * alarm fields.
 */
package services;

import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import database.MessageDBAdapter;

import utility.Template;

import webservice.CheckNetwork;
import webservice.WebService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        //Get hold of the registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // A null token is passed on unchanged, and the background task then skips the server call
        // and records "false".
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {

        AsyncInsertToken task = new AsyncInsertToken();
        task.token = token;
        task.execute();

    }

    private class AsyncInsertToken extends AsyncTask<String, Void, Void>
    {

        String token;
        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask runs these in order, so
         * the UI-thread step sees the final value. It stays false for a null token, a null IMEI or
         * no network.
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

            // The server is contacted only when both token and IMEI are known and the network is
            // up (also before any check row exists). Otherwise check stays false.

                String IMEI = Template.getIMEI();

                if (token != null && IMEI != null) {
                    if (CheckNetwork.haveNetworkConnection(getApplicationContext())) {

                        check = WebService.SaveToken(token, IMEI, getApplicationContext());
                    }
                }

            messageDBAdapter.close();
            return null;
        }//close doInBackground

        @Override
        protected void onPostExecute(Void aVoid) {

            MessageDBAdapter messageDBAdapter = new MessageDBAdapter(getApplicationContext());
            if (check) {
                // Update-or-insert under key "1": update when any check row already exists, insert
                // on the first run.
                if ((messageDBAdapter.numberOfCheckRows()) > 0) {

                    messageDBAdapter.updateTokenCheck("1", "true");
                } else {
                    messageDBAdapter.insertTokenCheck("1", "true");
                }


                // Both static fields must be non-null before cancelling. The alarm is cancelled
                // only when the server accepted the token.
                if ((Template.alarmMgr != null) && (Template.alarmIntent != null)) {
                    Template.alarmMgr.cancel(Template.alarmIntent);
                    Log.i("ISACP APP", "AsyncSaveToken in Firebase Service is true");
                }
            } else {
                // Failure is recorded too, so TokenService later reads "false" and tries again.
                if ((messageDBAdapter.numberOfCheckRows()) > 0) {

                    messageDBAdapter.updateTokenCheck("1", "false");

                } else {
                    messageDBAdapter.insertTokenCheck("1", "false");
                }
            }

            messageDBAdapter.close();

        }
    }//close AsyncInsertToken

}
