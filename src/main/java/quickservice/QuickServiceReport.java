/*
 * Shows the user's quick-service history as a list of tappable rows and lets them open a service's
 * details or cancel a pending one. On create, the screen reads the stored mobile number, draws a
 * fixed header and a link to the quick-service form, then fetches the history in the background
 * and adds one row per entry. Tapping a row runs a chain of background tasks: info, then service
 * types, then photo. Each task starts the next from its onPostExecute, and the assembled entity is
 * handed to the final screen. The tasks share state through the activity's fields: myCode, the
 * history list, the entity being built, and one progress dialog that stays up across the chain.
 */
package quickservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.core.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import database.ISACODBAdapter;

import formstyle.TransparentProgressDialog;

import ir.landatix.isaco.BaseClass;
import ir.landatix.isaco.R;

import java.util.ArrayList;
import java.util.List;

import utility.AppointmentList;
import utility.Template;

import webservice.CheckNetwork;
import webservice.WebService;

public class QuickServiceReport extends BaseClass {
    Context context;
    LayoutInflater mInflater;
    ViewGroup container;
    ISACODBAdapter isaco;
    String mobile;
    TransparentProgressDialog pbHeaderProgress;
    /**
     * Filled by the history task and searched later by AsyncServiceInfo to find the tapped entry.
     * It stays null when no mobile number is stored or the web call returns nothing.
     */
    ArrayList<MemberServiceHistoryEntity> memberServiceHistoryList;
    /**
     * Code of the most recently tapped row or delete button, read back from the view id. Each
     * later task reads this single field, so a newer tap replaces the code an earlier chain is
     * still using.
     */
    String myCode;
    /**
     * The entity built up by the info, detail and photo tasks in turn before it is passed on
     * through Template.
     */
    MemberServiceHistoryEntity memberServiceHistoryEntity;
    /**
     * Static handle to the live instance. It is cleared in onDestroy only while it still points at
     * this instance.
     */
    public static Activity quickServicereportActivity;

    List<AppointmentList> userturn = null;
    /**
     * Outcome of the last cancel request; AsyncCancelService writes it in the background and reads
     * it on the UI thread.
     */
    Boolean check = false;

    /**
     * Clears the static handle and closes any open progress dialog so it does not outlive the
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cancel flow starts a new instance before finishing this one, and the new instance's
        // onCreate runs before this onDestroy. Without this check the old instance would null out
        // the reference the new one just set.
        if (quickServicereportActivity == this)
            quickServicereportActivity = null;
        // The dialog is null when onCreate took the no-network path, because it is only created in
        // the else branch.
        if (pbHeaderProgress != null)
            pbHeaderProgress.dismiss();
    }

    /**
     * Builds the static part of the screen first, then either shows the no-network dialog or
     * starts the history fetch. Rows from the fetch are appended to the same container below the
     * static views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        quickServicereportActivity = this;
        TextView footer = (TextView) findViewById(R.id.textView2);
        footer.setText(R.string.st_quickservice);
        String[] listNameFa = getResources().getStringArray(
                R.array.quicksServiceFa);
        String[] listNameEn = getResources().getStringArray(
                R.array.quicksServiceEn);
        // One entry, so the loop below runs once. The two string arrays are indexed by the same i
        // and need at least as many items as this array.
        int[] imageList = new int[]{R.drawable.quickservice};

        isaco = new ISACODBAdapter(this);
        // The mobile number is read from row "1" only when the table has at least one row.
        // Otherwise it stays null and the history task skips its web call.
        if (isaco.numberOfMobileRows() >= 1)
            mobile = isaco.getMobile("1");
        // The adapter is opened only for this read and closed right away; nothing else in this
        // class uses it.
        isaco.close();

        this.context = (Context) getApplicationContext();
        mInflater = LayoutInflater.from(context);
        container = (ViewGroup) findViewById(R.id.container);
        // Text-only header with the golden-card message, added before the looped entries so it
        // appears at the top of the container.
        View myLayoutText = mInflater.inflate(R.layout.textonlylayout, null);
        TextView detailText = (TextView) myLayoutText
                .findViewById(R.id.textonlyid);
        detailText.setText(getString(R.string.st_quickservice_message_goldencard));
        container.addView(myLayoutText);

        for (int i = 0; i < imageList.length; i++) {

            View myLayout = mInflater.inflate(R.layout.container1, null);
            TextView textfa = (TextView) myLayout.findViewById(R.id.textfa);
            textfa.setText(listNameFa[i]);
            TextView texten = (TextView) myLayout.findViewById(R.id.texten);
            texten.setText(listNameEn[i]);
            ImageView image = (ImageView) myLayout.findViewById(R.id.image1);

            Drawable drawable = ResourcesCompat.getDrawable(getResources(),
                    imageList[i], null);
            image.setImageDrawable(drawable);
            ImageView imageCorner = (ImageView) myLayout
                    .findViewById(R.id.corner);
            imageCorner.setVisibility(View.GONE);
            LinearLayout btn = (LinearLayout) myLayout
                    .findViewById(R.id.listbutton);

            // Only the first, and currently only, entry gets a click action: opening the
            // QuickService screen.
            if (i == 0) {
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        Intent intent = new Intent(QuickServiceReport.this,
                                QuickService.class);
                        startActivity(intent);
                    }
                });
            }

            // Gives the first entry's two inner layouts a 20-unit bottom margin so it stands apart
            // from the history rows added later.
            if (i == 0) {
                LinearLayout layout1 = (LinearLayout) myLayout
                        .findViewById(R.id.linearlayouttop);
                LinearLayout.LayoutParams params1 = (android.widget.LinearLayout.LayoutParams) layout1
                        .getLayoutParams();
                params1.setMargins(0, 0, 0, 20);
                layout1.setLayoutParams(params1);

                LinearLayout layout = (LinearLayout) myLayout
                        .findViewById(R.id.linearlayout);
                LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) layout
                        .getLayoutParams();
                params.setMargins(0, 0, 0, 20);
                layout.setLayoutParams(params);
            }
            container.addView(myLayout);

        }


        // Without a connection, the only button closes the screen, and no fetch or progress dialog
        // is created.
        if (!CheckNetwork.haveNetworkConnection(getApplicationContext())) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.st_alert_nointernet)
                    .setMessage(R.string.st_alert_checkinternet)
                    .setCancelable(false)
                    .setPositiveButton(R.string.st_accept,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    finish();
                                }
                            }).setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } else {
            // The dialog must exist before execute(), because each task's onPreExecute calls
            // isShowing() on it.
            if (pbHeaderProgress == null)
                pbHeaderProgress = new TransparentProgressDialog(
                        QuickServiceReport.this, R.drawable.loading);

            AsyncMemberServiceHistory task = new AsyncMemberServiceHistory();
            task.execute();

        }

    }


    /**
     * Loads the history for the stored mobile number and turns each entry into a row with a detail
     * action and, when allowed, a cancel action.
     */
    private class AsyncMemberServiceHistory extends
            AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(final String... params) {
            // With no stored mobile number, no request is made and the list stays null, so
            // onPostExecute shows the connection-failed toast.
            if (mobile != null) {
                memberServiceHistoryList = WebService
                        .getMemberServiceHistory(mobile);
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            // A null list is treated as a connection failure. A non-null empty list counts as a
            // completed search with no rows.
            if (memberServiceHistoryList == null) {
                pbHeaderProgress.cancel();
                Toast.makeText(getApplicationContext(),
                        R.string.st_alert_connectionfaild, Toast.LENGTH_LONG)
                        .show();
            } else {
                pbHeaderProgress.cancel();
                // The "search completed" toast is shown even when the size is zero; rows are only
                // built when it is above zero.
                int i = memberServiceHistoryList.size();


                Toast.makeText(getApplicationContext(),
                        R.string.st_alert_searchcompleted, Toast.LENGTH_LONG)
                        .show();
                if (i > 0) {
                    int count = 0;
                    for (MemberServiceHistoryEntity memEntity : memberServiceHistoryList) {
                        count++;
                        View myList = mInflater.inflate(
                                R.layout.quickservicecontainer, null);
                        LinearLayout mainButton = (LinearLayout) myList
                                .findViewById(R.id.listbutton);

                        // The entry's code is stored as the button's view id so the shared click
                        // handler can recover it. For example, code "4512" becomes id 4512, and
                        // the click sets myCode to "4512". The code must parse as an int.
                        mainButton.setId(Integer.parseInt(memEntity.getCode()));
                        mainButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The value converted back to a string here is what
                                // AsyncServiceInfo compares with each entry's getCode().
                                Integer serial1 = v.getId();
                                myCode = serial1.toString();
                                // With no connection, the dialog's button finishes the whole
                                // screen rather than just dismissing the dialog.
                                if (!CheckNetwork
                                        .haveNetworkConnection(getApplicationContext())) {
                                    new AlertDialog.Builder(
                                            QuickServiceReport.this)
                                            .setTitle(
                                                    R.string.st_alert_nointernet)
                                            .setMessage(
                                                    R.string.st_alert_checkinternet)
                                            .setCancelable(false)
                                            .setPositiveButton(
                                                    R.string.st_accept,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            finish();
                                                        }
                                                    })
                                            .setIcon(
                                                    android.R.drawable.ic_dialog_alert)
                                            .show();
                                } else {
                                    // The dialog already exists from onCreate in practice; the
                                    // null check keeps the chain from failing if it does not.
                                    if (pbHeaderProgress == null)
                                        pbHeaderProgress = new TransparentProgressDialog(
                                                QuickServiceReport.this,
                                                R.drawable.loading);
                                    // Starts the info, detail and photo chain. Each step launches
                                    // the next only on success and dismisses the dialog on
                                    // failure.
                                    AsyncServiceInfo task = new AsyncServiceInfo();
                                    task.execute();
                                }


                            }
                        });

                        TextView serial = (TextView) myList
                                .findViewById(R.id.status);
                        serial.setText(getResources().getString(
                                R.string.st_status)
                                + ": " + memEntity.getStatus());

                        TextView date = (TextView) myList.findViewById(R.id.date);
                        date.setText(getResources().getString(R.string.st_date) + memEntity.getDate() + " " + memEntity.getTime());

                        TextView code = (TextView) myList.findViewById(R.id.code);
                        code.setText(getResources().getString(R.string.st_code) + memEntity.getCode());

                        if (memEntity.getKm() != null) {
                            TextView km = (TextView) myList.findViewById(R.id.km);
                            km.setText(getResources().getString(R.string.st_km) + memEntity.getKm());
                        }


                        ImageButton btn = (ImageButton) myList
                                .findViewById(R.id.delete);

                        // Only entries whose status code is "1" get a working cancel button. Every
                        // other entry shows a black icon with no listener.
                        if (!memEntity.getStatusCode().equals("1")) {
                            btn.setImageResource(R.drawable.deleteiconblack);
                        } else {
                            // The code is stored as the view id the same way as on the row button.
                            // The confirmation text below reads it back with view.getId().
                            btn.setId(Integer.parseInt(memEntity.getCode()));
                            btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View view) {
                                    Integer serial = view.getId();
                                    myCode = serial.toString();
                                    new AlertDialog.Builder(QuickServiceReport.this)
                                            .setTitle(R.string.st_alert_service_cancel)
                                            .setMessage(getResources().getString(R.string.st_alert_service_cancel1) + " " + view.getId() + " " + getResources().getString(R.string.st_alert_service_cancel2))
                                            .setCancelable(true)
                                            .setPositiveButton(R.string.st_accept, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Network is checked again at confirmation time,
                                                    // since it may have dropped after the list loaded.
                                                    if (!CheckNetwork.haveNetworkConnection(getApplicationContext())) {
                                                        new AlertDialog.Builder(
                                                                QuickServiceReport.this)
                                                                .setTitle(
                                                                        R.string.st_alert_nointernet)
                                                                .setMessage(
                                                                        R.string.st_alert_checkinternet)
                                                                .setCancelable(false)
                                                                .setPositiveButton(
                                                                        R.string.st_accept,
                                                                        new DialogInterface.OnClickListener() {
                                                                            public void onClick(
                                                                                    DialogInterface dialog,
                                                                                    int which) {
                                                                                finish();
                                                                            }
                                                                        })
                                                                .setIcon(
                                                                        android.R.drawable.ic_dialog_alert)
                                                                .show();
                                                    } else {
                                                        //service method goes here
                                                        if (pbHeaderProgress == null)
                                                            pbHeaderProgress = new TransparentProgressDialog(
                                                                    QuickServiceReport.this,
                                                                    R.drawable.loading);
                                                        // The cancel request runs first; when it has
                                                        // answered, the task restarts this screen so the
                                                        // reopened screen reloads the history.
                                                        AsyncCancelService task = new AsyncCancelService();
                                                        task.execute();
                                                    }

                                                }

                                            })

                                            .setNegativeButton(R.string.reject,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.cancel();
                                                        }
                                                    })
                                            .setIcon(android.R.drawable.ic_delete)
                                            .show();


                                }
                            });
                        }

                        LinearLayout layout = (LinearLayout) myList
                                .findViewById(R.id.linearlayout);
                        LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) layout
                                .getLayoutParams();

                        // Rows get a 5-unit bottom margin except the last, which gets 50. For
                        // example, with 3 entries the counts 1, 2, 3 give margins 5, 5, 50.
                        if (count < memberServiceHistoryList.size()) {
                            params.setMargins(0, 0, 0, 5);
                        } else if (count == memberServiceHistoryList.size()) {
                            params.setMargins(0, 0, 0, 50);
                        }
                        layout.setLayoutParams(params);
                        container.addView(myList);

                    }

                }

            }
        }

        /**
         * Shows the shared dialog only if an earlier step has not already shown it, so chained
         * tasks reuse one dialog.
         */
        @Override
        protected void onPreExecute() {
            if (!pbHeaderProgress.isShowing())
                pbHeaderProgress.show();

        }
    }

    /**
     * Finds the tapped entry in the loaded list and asks the service for its quick-service info.
     * This is the first step of the detail chain.
     */
    private class AsyncServiceInfo extends AsyncTask<String, Void, Void> {
        MemberServiceHistoryEntity myMemberEntity = null;

        @Override
        protected Void doInBackground(final String... params) {
            // Linear search by code string; the first match wins. If myCode is "4512" and no entry
            // has that code, myMemberEntity stays null and no request is sent.
            for (MemberServiceHistoryEntity memEntity : memberServiceHistoryList) {
                if (memEntity.getCode().equals(myCode)) {
                    myMemberEntity = memEntity;
                    break;
                }
            }

            // Reset before the call so a result left over from an earlier tap cannot be mistaken
            // for success when no entry matches.
            memberServiceHistoryEntity = null;
            if (myMemberEntity != null)
                memberServiceHistoryEntity = WebService
                        .getQuickServiceInfo(myCode, myMemberEntity, false);

            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            if (memberServiceHistoryEntity == null) {
                pbHeaderProgress.dismiss();
                // A message stored in Template by the web call is preferred over the generic
                // connection-failed text.
                if (Template.getReturnMsg() != null) {
                    Toast.makeText(getApplicationContext(),
                            Template.getReturnMsg(), Toast.LENGTH_LONG).show();

                } else
                    Toast.makeText(getApplicationContext(),
                            R.string.st_alert_connectionfaild,
                            Toast.LENGTH_LONG).show();
            } else {
                // On success the dialog is left showing; the detail task reuses it.
                AsyncServiceDetail task = new AsyncServiceDetail();
                task.execute();
            }
        }

        @Override
        protected void onPreExecute() {
            if (!pbHeaderProgress.isShowing())
                pbHeaderProgress.show();
        }
    }

    /**
     * Second step of the chain: fetches the service types for myCode and attaches them to the
     * entity built by AsyncServiceInfo.
     */
    private class AsyncServiceDetail extends AsyncTask<String, Void, Void> {
        ArrayList<ServiceType> seviceTypeList;

        @Override
        protected Void doInBackground(final String... params) {

            if (myCode != null) {
                seviceTypeList = WebService.getQuickServiceDetail(myCode);
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            // A null list ends the chain here with a connection-failed toast, and the dialog is
            // cancelled.
            if (seviceTypeList == null) {
                pbHeaderProgress.cancel();
                Toast.makeText(getApplicationContext(),
                        R.string.st_alert_connectionfaild, Toast.LENGTH_LONG)
                        .show();
            } else {
                // memberServiceHistoryEntity is non-null here because this task is only started
                // after AsyncServiceInfo got a non-null result.
                memberServiceHistoryEntity.setServiceTypesList(seviceTypeList);
                AsyncServicePhoto task = new AsyncServicePhoto();
                task.execute();
            }
        }

        @Override
        protected void onPreExecute() {
            if (!pbHeaderProgress.isShowing())
                pbHeaderProgress.show();
        }
    }

    /**
     * Last step of the chain: fetches the service photo bytes and then opens QuickServiceFinal.
     */
    private class AsyncServicePhoto extends AsyncTask<String, Void, Void> {
        byte[] myReturn = null;

        @Override
        protected Void doInBackground(final String... params) {
            if (myCode != null) {
                myReturn = WebService.getServiceDetailPhoto(myCode);
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {

            // A missing photo does not stop the chain. Both branches open the final screen; they
            // differ only in whether the image is null or the returned bytes.
            if (myReturn == null) {
                memberServiceHistoryEntity.setImage(null);
                // The entity is handed to the next screen through Template's static holder, not
                // through the intent.
                Template.setMemberServiceHistoryEntity(memberServiceHistoryEntity);
                Intent i = new Intent(QuickServiceReport.this,
                        QuickServiceFinal.class);
                // Both branches pass false for "checkMessage" to the final screen.
                i.putExtra("checkMessage", false);
                startActivity(i);
                pbHeaderProgress.cancel();
            } else {

                memberServiceHistoryEntity.setImage(myReturn);
                Template.setMemberServiceHistoryEntity(memberServiceHistoryEntity);
                Intent i = new Intent(QuickServiceReport.this,
                        QuickServiceFinal.class);
                i.putExtra("checkMessage", false);
                startActivity(i);
                pbHeaderProgress.cancel();
            }
        }

        @Override
        protected void onPreExecute() {
            if (!pbHeaderProgress.isShowing())
                pbHeaderProgress.show();
        }
    }

    /**
     * Sends the cancel request for myCode, reports the outcome, and reloads this screen whatever
     * the result.
     */
    private class AsyncCancelService extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(final String... params) {
            // The Boolean result is stored in the shared check field so onPostExecute can read it
            // on the UI thread.
            check = WebService.CancelServiceByCustomer(myCode);
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            // On failure, a server message from Template is shown when there is one; otherwise the
            // generic connection-failed toast is shown.
            if (check == false) {
                pbHeaderProgress.cancel();
                if (Template.getReturnMsg() != null) {
                    Toast.makeText(getApplicationContext(),
                            Template.getReturnMsg(), Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(getApplicationContext(),
                            R.string.st_alert_connectionfaild,
                            Toast.LENGTH_LONG).show();
            } else {

                pbHeaderProgress.cancel();

                Toast.makeText(getApplicationContext(),
                        R.string.st_alert_quickservice_cancel, Toast.LENGTH_LONG)
                        .show();
            }
            // Runs after both outcomes, so a failed cancel also reloads the list. A new instance
            // is started before finish(), which is why onDestroy checks the static handle.
            Intent i = new Intent(
                    QuickServiceReport.this,
                    QuickServiceReport.class);

            startActivity(i);
            finish();
        }

        @Override
        protected void onPreExecute() {
            if (!pbHeaderProgress.isShowing())
                pbHeaderProgress.show();
        }

    }


}
