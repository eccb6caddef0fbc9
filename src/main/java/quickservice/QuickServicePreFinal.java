/*
 * Shows a quick service request for the customer to confirm or cancel. The screen holds the chosen
 * spot on a map, the request details, a table of priced service rows, and two timers that first
 * warn and then cancel on their own when nobody answers. Data comes from the static Template
 * holders once the map is ready. Confirming runs AsyncConfirmService, then AsyncServiceDetail,
 * then AsyncServicePhoto, each starting the next from onPostExecute and sharing one progress
 * dialog, and ends on the payment or final screen. Cancelling, pressing back or the automatic
 * timer runs AsyncCancelService, and the confirmServiceCheck flag makes later presses skip the
 * confirm call.
 */
package quickservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import formstyle.MyTextView;
import formstyle.TransparentProgressDialog;
import formstyle.WorkaroundMapFragment;

import ir.landatix.isaco.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import utility.CheckGooglePlayService;
import utility.Template;

import webservice.CheckNetwork;
import webservice.WebService;

public class QuickServicePreFinal extends AppCompatActivity implements OnMapReadyCallback {
    Button btn, cancel;
    GoogleMap googleMap;
    TextView gateway, price, mobile, date, carType, chs;
    /**
     * check holds the last cancel result and starts false, so a cancel run that never reaches the
     * server counts as failed. confirmServiceCheck turns true only after the server confirms; from
     * then on the send button goes straight to AsyncServiceDetail and the cancel button just
     * closes the screen.
     */
    Boolean check = false, confirmServiceCheck = false;
    /**
     * timer drives the periodic warning and dialogTimer the automatic cancel after a warning; both
     * run on Timer threads whose ticks are posted back to the main thread through a Handler.
     */
    Timer timer, dialogTimer;
    double latitude, longitude;
    TransparentProgressDialog pbHeaderProgress;
    /**
     * Raw answer of the confirm call; onPostExecute treats only the string "1" as success.
     */
    String returnConfirm;
    /**
     * Set in onCreate and cleared in onDestroy, so other screens can reach the live instance or
     * see null.
     */
    public static Activity quickServicePreFinalActivity;
    AlertDialog.Builder cancelDialog;
    ScrollView mScrollView;
    /**
     * Tick counters for the two timers; each timer's first tick fires at once and is skipped by
     * the greater-than-1 tests.
     */
    int checkTimer = 0, checkTimer2 = 0;
    MarkerOptions marker1;
    QuickServiceClass quickServiceClassTemplate;
    MemberServiceHistoryEntity memberServiceHistoryEntity;
    LinearLayout payLinear;
    private WorkaroundMapFragment mapFragment;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared reference is cleared only if it still points here, so a newer instance that
        // already replaced it keeps its entry.
        if (quickServicePreFinalActivity == this)
            quickServicePreFinalActivity = null;
        // Cancelling both timers stops ticks that would otherwise go on posting warnings and
        // cancel requests after the screen is gone.
        if (timer != null)
            timer.cancel();
        if (dialogTimer != null)
            dialogTimer.cancel();
        // Dismissing the progress dialog keeps its window from outliving the activity.
        if (pbHeaderProgress != null) {
            pbHeaderProgress.dismiss();
        }
    }

    @Override
    public void onMapReady(GoogleMap gMap) {
        // All screen content is filled here rather than in onCreate, and only when Template holds
        // both the request and the history entity; otherwise the map stays blank and the two
        // buttons get no listeners.
        googleMap = gMap;
        quickServiceClassTemplate = Template.getQuickServiceClass();
        memberServiceHistoryEntity = Template.getMemberServiceHistoryEntity();
        if (memberServiceHistoryEntity != null && quickServiceClassTemplate != null) {
            mScrollView = (ScrollView) findViewById(R.id.scrollView);
            ((WorkaroundMapFragment) mapFragment).setListener(new WorkaroundMapFragment.OnTouchListener() {
                @Override
                public void onTouch() {
                    mScrollView.requestDisallowInterceptTouchEvent(true);
                }
            });


            latitude = quickServiceClassTemplate.getSelectedLocation().latitude;
            longitude = quickServiceClassTemplate.getSelectedLocation().longitude;


            // The camera move and marker need both a map and a passing Play services check;
            // otherwise a blocking dialog opens the update link and closes this screen on accept.
            if (googleMap != null && CheckGooglePlayService.checkGooglePlayServiceAvailability(getApplicationContext(), 6587000)) {
                CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(14).build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                marker1 = new MarkerOptions().position(quickServiceClassTemplate.getSelectedLocation());
                marker1.icon(BitmapDescriptorFactory.fromResource(R.drawable.mylocation));
                googleMap.addMarker(marker1);
            } else {
                new AlertDialog.Builder(this).setTitle(R.string.st_alert_map)
                        .setMessage(R.string.st_alert_update_playservices)
                        .setCancelable(false)
                        .setPositiveButton(R.string.st_accept, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(QuickServicePreFinal.this.getString(R.string.update_play_service_link)));
                                QuickServicePreFinal.this.startActivity(browserIntent);
                                QuickServicePreFinal.this.finish();
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
            }


            chs.setText(quickServiceClassTemplate.getChs());
            // Payment type ids are 1-based: id 1 shows the first entry of the paymentType array,
            // id 2 the second.
            String[] paymentlist = getResources().getStringArray(R.array.paymentType);
            if (paymentlist.length > 0)
                gateway.setText(paymentlist[quickServiceClassTemplate.getPaymentTypeId() - 1]);
            mobile.setText(quickServiceClassTemplate.getMobile());
            date.setText(quickServiceClassTemplate.getDate() + " " + quickServiceClassTemplate.getTime());
            carType.setText(quickServiceClassTemplate.getCarName());

            // Add transport, discount and tax rows when the list does not contain them yet
            boolean checkTax = false, checkDiscount = false, checkTransport = false;
            // Rows are matched by name against the localized strings, so a row counts as present
            // only when its name equals that text exactly; the loop stops early once all three are
            // found.
            List<ServiceType> serviceTypes = quickServiceClassTemplate.getServiceTypes();
            for (ServiceType serviceType : serviceTypes) {
                if (serviceType.getName().equals(getString(R.string.st_tax)))
                    checkTax = true;
                if (serviceType.getName().equals(getString(R.string.st_discount)))
                    checkDiscount = true;
                if (serviceType.getName().equals(getString(R.string.st_transport)))
                    checkTransport = true;
                if (checkDiscount && checkTax && checkTransport)
                    break;
            }
            // Ids continue after the list size. With three rows and none of the extra ones,
            // transport gets "4", discount "5" and tax "6"; tax reads myId + 1 without advancing
            // it, as nothing is added after it. With only tax missing, tax gets "4".
            Integer myId = serviceTypes.size();
            // Transport, discount and tax amounts come from the history entity, not the request,
            // and they are appended in that order, so they show as the last rows of the table.
            if (!checkTransport) {
                ServiceType serviceType3 = new ServiceType();
                serviceType3.setId((++myId).toString());
                serviceType3.setName(getString(R.string.st_transport));
                serviceType3.setPrice(memberServiceHistoryEntity.getTransportationFee());
                serviceTypes.add(serviceType3);
            }
            if (!checkDiscount) {
                ServiceType serviceType2 = new ServiceType();
                serviceType2.setId((++myId).toString());
                serviceType2.setName(getString(R.string.st_discount));
                serviceType2.setPrice(memberServiceHistoryEntity.getDisount());
                serviceTypes.add(serviceType2);
            }

            if (!checkTax) {
                ServiceType serviceType = new ServiceType();
                serviceType.setId(Integer.valueOf(myId + 1).toString());
                serviceType.setName(getString(R.string.st_tax));
                serviceType.setPrice(memberServiceHistoryEntity.getTaxFee());
                serviceTypes.add(serviceType);
            }

            // The table is built in code: a header row, then one row per service type, all sharing
            // one font and layout params; weight 1 on each cell splits a row into three equal
            // columns.
            Context context = getApplicationContext();
            ViewGroup container = (ViewGroup) findViewById(R.id.container);
            TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.MATCH_PARENT);
            TableRow.LayoutParams rowParams = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT, 0, 1);
            TableRow.LayoutParams itemParams = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.MATCH_PARENT, 1);
            TableLayout tableLayout = new TableLayout(context);
            tableLayout.setLayoutParams(tableParams);
            TableRow tableRow;
            TextView part, partno, id;
            TableRow tableRow1;
            MyTextView part1, partno1, id1;

            tableRow1 = new TableRow(context);
            tableRow1.setLayoutParams(rowParams);
            tableRow1.setPadding(2, 10, 2, 10);
            tableRow1.setBackgroundColor(0xFF0072bc);


            part1 = new MyTextView(context);
            // The font is loaded once from assets and reused for every header and data cell.
            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/traffic.ttf");
            part1.setTypeface(font);
            part1.setLayoutParams(itemParams);
            part1.setText(R.string.st_serviceName);
            // Gravity value 17 is Gravity.CENTER, centring text both horizontally and vertically.
            part1.setGravity(17);
            part1.setTextColor(Color.WHITE);

            partno1 = new MyTextView(context);
            partno1.setTypeface(font);
            partno1.setLayoutParams(itemParams);
            partno1.setText(R.string.st_price);
            partno1.setGravity(17);
            partno1.setTextColor(Color.WHITE);

            id1 = new MyTextView(context);
            id1.setTypeface(font);
            id1.setLayoutParams(itemParams);
            id1.setText(R.string.st_radif);
            id1.setGravity(17);
            id1.setTextColor(Color.WHITE);

            // Cells are added price first, then name, then row number, giving that left-to-right
            // column order; data rows below use the same order so the columns line up.
            tableRow1.addView(partno1);
            tableRow1.addView(part1);
            tableRow1.addView(id1);
            tableLayout.addView(tableRow1);
            // Numbering starts at 1, so the first data row takes the odd-row color and the two
            // greys then alternate.
            Integer index = 1;
            for (ServiceType serType : serviceTypes) {
                tableRow = new TableRow(context);
                tableRow.setLayoutParams(rowParams);
                if (index % 2 == 0) {
                    tableRow.setBackgroundColor(0xFFe6e7e8);
                } else {
                    tableRow.setBackgroundColor(0xFFd1d3d4);
                }
                tableRow.setPadding(2, 10, 2, 10);

                part = new MyTextView(context);
                part.setTypeface(font);
                part.setLayoutParams(itemParams);


                part.setGravity(17);
                part.setTextColor(Color.BLACK);

                partno = new MyTextView(context);
                partno.setTypeface(font);
                partno.setLayoutParams(itemParams);

                partno.setGravity(17);
                partno.setTextColor(Color.BLACK);

                id = new MyTextView(context);
                id.setTypeface(font);
                id.setLayoutParams(itemParams);

                id.setGravity(17);
                id.setTextColor(Color.BLACK);


                partno.setText(serType.getPrice());
                part.setText(serType.getName());
                id.setText(index.toString());
                index++;
                tableRow.addView(partno);
                tableRow.addView(part);
                tableRow.addView(id);
                tableLayout.addView(tableRow);
            }


            // The total comes from the history entity, not from summing the table rows.
            price.setText(getString(R.string.st_amount) + ": " + memberServiceHistoryEntity.getAmount());

            container.addView(tableLayout);

            // Without a network the dialog closes this screen on accept. Otherwise the shared
            // progress dialog is built on first use, because each task's onPreExecute uses it
            // directly. Before confirmation succeeds a press starts the confirm chain; after it,
            // the press resumes at AsyncServiceDetail, so a failed detail step can be retried
            // without confirming twice.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!CheckNetwork.haveNetworkConnection(getApplicationContext())) {
                        new AlertDialog.Builder(QuickServicePreFinal.this).setTitle(R.string.st_alert_nointernet)
                                .setMessage(R.string.st_alert_checkinternet)
                                .setCancelable(false)
                                .setPositiveButton(R.string.st_accept, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();

                                    }
                                }).setIcon(android.R.drawable.ic_dialog_alert).show();
                    } else {
                        if (pbHeaderProgress == null) {
                            pbHeaderProgress = new TransparentProgressDialog(QuickServicePreFinal.this, R.drawable.loading);
                        }
                        if (!confirmServiceCheck) {
                            AsyncConfirmService task = new AsyncConfirmService();
                            task.execute();

                        } else {
                            AsyncServiceDetail task = new AsyncServiceDetail();
                            task.execute();
                        }

                    }


                }
            });
            // Once confirmed, cancel only closes the screen and sends no cancel request; before
            // that it asks the server to cancel.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!CheckNetwork.haveNetworkConnection(getApplicationContext())) {
                        new AlertDialog.Builder(QuickServicePreFinal.this).setTitle(R.string.st_alert_nointernet)
                                .setMessage(R.string.st_alert_checkinternet)
                                .setCancelable(false)
                                .setPositiveButton(R.string.st_accept, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();

                                    }
                                }).setIcon(android.R.drawable.ic_dialog_alert).show();
                    } else {
                        if (pbHeaderProgress == null) {
                            pbHeaderProgress = new TransparentProgressDialog(QuickServicePreFinal.this, R.drawable.loading);
                        }
                        if (!confirmServiceCheck) {
                            AsyncCancelService task = new AsyncCancelService();
                            task.execute();
                        } else {
                            finish();
                        }

                    }
                }
            });

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.quickservice_prefinal);
         // The map loads asynchronously, so the view lookups and dialog setup below run before
         // onMapReady fills in the content.
         mapFragment =  (WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        mapFragment.getMapAsync(this);
        quickServicePreFinalActivity = this;
        TextView tv = (TextView) findViewById(R.id.textView2);
        (tv).setText(R.string.st_quickservice);
        chs = (TextView) findViewById(R.id.vin);
        date = (TextView) findViewById(R.id.date);
        gateway = (TextView) findViewById(R.id.paymentType);
        mobile = (TextView) findViewById(R.id.mobile);
        price = (TextView) findViewById(R.id.price);
        carType = (TextView) findViewById(R.id.cartype);
        btn = (Button) findViewById(R.id.send);
        cancel = (Button) findViewById(R.id.cancel);

        // cancelDialog stays a builder; each warning calls show on it, which builds a fresh dialog
        // from all the settings made here, including the cancelable flag and button set after
        // create.
        cancelDialog = new AlertDialog.Builder(this);
        cancelDialog.setIcon(android.R.drawable.ic_dialog_alert);
        cancelDialog.setTitle(R.string.st_alarm);
        cancelDialog.setMessage(R.string.st_alert_cancel_quickservice_timer);
        cancelDialog.create();
        cancelDialog.setCancelable(false);


        // Accepting the warning closes it and stops dialogTimer, which keeps the automatic cancel
        // from running; timer keeps going, so another warning comes at its next tick.
        cancelDialog.setPositiveButton(R.string.st_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
                dialogTimer.cancel();

            }
        });

        // The warning timer starts here, before the map and data are ready; its first tick does
        // nothing, so the first warning comes a full period later.
        runTimer();
    }

    @Override
    public void onBackPressed() {

        // Back never calls super: it asks the server to cancel and leaves closing to
        // AsyncCancelService when the request succeeds; without a network the dialog closes the
        // screen instead.
        if (!CheckNetwork.haveNetworkConnection(getApplicationContext())) {
            new AlertDialog.Builder(this).setTitle(R.string.st_alert_nointernet)
                    .setMessage(R.string.st_alert_checkinternet)
                    .setCancelable(false)
                    .setPositiveButton(R.string.st_accept, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();

                        }
                    }).setIcon(android.R.drawable.ic_dialog_alert).show();
        } else {
            if (pbHeaderProgress == null) {
                pbHeaderProgress = new TransparentProgressDialog(this, R.drawable.loading);
            }
            AsyncCancelService task = new AsyncCancelService();
            task.execute();
        }
    }

    public void onClick1(View view) {
        // Hides the soft keyboard for the window holding the clicked view.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void onClick(View v) {

        // Does the same as back: a cancel request, or a closing dialog when offline.
        if (!CheckNetwork.haveNetworkConnection(getApplicationContext())) {
            new AlertDialog.Builder(this).setTitle(R.string.st_alert_nointernet)
                    .setMessage(R.string.st_alert_checkinternet)
                    .setCancelable(false)
                    .setPositiveButton(R.string.st_accept, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();


                        }
                    }).setIcon(android.R.drawable.ic_dialog_alert).show();
        } else {
            if (pbHeaderProgress == null) {
                pbHeaderProgress = new TransparentProgressDialog(this, R.drawable.loading);
            }
            AsyncCancelService task = new AsyncCancelService();
            task.execute();
        }

    }

    /**
     * Needs pbHeaderProgress already built, since onPreExecute shows it without a null check; the
     * send button creates it before starting this task.
     */
    private class AsyncConfirmService extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            pbHeaderProgress.show();
        }

        @Override
        protected Void doInBackground(String... params) {


            // Without an entity or a code no request is made and returnConfirm keeps its previous
            // value.
            if (memberServiceHistoryEntity != null && memberServiceHistoryEntity.getCode() != null) {
                returnConfirm = WebService
                        .confirmServiceByCustomer(memberServiceHistoryEntity.getCode());

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // A null or unexpected answer means the request failed. The server message stored in
            // Template is shown if there is one, otherwise a generic error.
            if (returnConfirm != null && returnConfirm.equals("1")) {
                // Confirmation stops both timers, so no further warning or automatic cancel fires
                // for a request the server has already confirmed.
                timer.cancel();
                if (dialogTimer != null)
                    dialogTimer.cancel();
                // The flag is set before the network check, so even when the follow-up step cannot
                // start here, the next send press goes to AsyncServiceDetail.
                confirmServiceCheck = true;
                if (!CheckNetwork.haveNetworkConnection(getApplicationContext())) {
                    new AlertDialog.Builder(QuickServicePreFinal.this).setTitle(R.string.st_alert_nointernet)
                            .setMessage(R.string.st_alert_checkinternet)
                            .setCancelable(false)
                            .setPositiveButton(R.string.st_accept, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();

                                }
                            }).setIcon(android.R.drawable.ic_dialog_alert).show();
                    pbHeaderProgress.dismiss();
                } else {
                    if (pbHeaderProgress == null) {
                        pbHeaderProgress = new TransparentProgressDialog(QuickServicePreFinal.this, R.drawable.loading);
                    }
                    AsyncServiceDetail task = new AsyncServiceDetail();
                    task.execute();
                }
            } else {
                confirmServiceCheck = false;
                pbHeaderProgress.dismiss();
                if (Template.getReturnMsg() != null) {
                    Toast.makeText(getApplicationContext(), Template.getReturnMsg(), Toast.LENGTH_LONG).show();
                } else {

                    Toast.makeText(getApplicationContext(), R.string.st_error, Toast.LENGTH_LONG).show();

                }
            }

        }
    }

    /**
     * Fetches the service rows for the confirmed request and stores them on the history entity; a
     * null list means the call failed, and confirmServiceCheck stays true so the next send press
     * retries this step.
     */
    private class AsyncServiceDetail extends AsyncTask<String, Void, Void> {
        ArrayList<ServiceType> seviceTypeList;

        @Override
        protected void onPreExecute() {
            // The dialog is usually still showing from AsyncConfirmService, so it is shown only
            // when hidden.
            if (!pbHeaderProgress.isShowing())
                pbHeaderProgress.show();
        }

        @Override
        protected Void doInBackground(String... arg0) {


            if (memberServiceHistoryEntity != null) {


                seviceTypeList = WebService.getQuickServiceDetail(memberServiceHistoryEntity.getCode());

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (seviceTypeList == null) {
                pbHeaderProgress.dismiss();
                Toast t = Toast.makeText(getApplicationContext(), R.string.st_alert_connectionfaild, Toast.LENGTH_LONG);
                t.show();


            } else {
                memberServiceHistoryEntity.setServiceTypesList(seviceTypeList);
                // On success the progress dialog stays up and the photo step continues the chain.
                AsyncServicePhoto task = new AsyncServicePhoto();
                task.execute();

            }

        }
    }


    /**
     * Fetches the service photo as bytes; a missing photo does not stop the flow, the chain
     * continues with no image.
     */
    private class AsyncServicePhoto extends AsyncTask<String, Void, Void> {
        byte[] myReturn = null;

        @Override
        protected void onPreExecute() {
            if (!pbHeaderProgress.isShowing())
                pbHeaderProgress.show();

        }

        @Override
        protected Void doInBackground(String... arg0) {


            if (memberServiceHistoryEntity != null) {
                myReturn = WebService.getServiceDetailPhoto(memberServiceHistoryEntity.getCode());
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // The dialog is dismissed first, as every branch below leaves this screen.
            pbHeaderProgress.dismiss();

            if (myReturn == null) {
                memberServiceHistoryEntity.setImage(null);
                // The updated entity goes back into Template so the next screen can read the
                // service rows and image.
                Template.setMemberServiceHistoryEntity(memberServiceHistoryEntity);
                // Payment type 1 opens QuickServicePayment and recreates the report screen. Any
                // other type opens QuickServiceFinal with checkMessage set to true. Both branches
                // finish QuickService and the first recreates QuickServiceReport, when they are
                // open.
                if (quickServiceClassTemplate.getPaymentTypeId() == 1) {

                    // finish only marks this activity to close, so startActivity below still
                    // launches from it.
                    finish();
                    if (QuickService.quickservice_2 != null && !QuickService.quickservice_2.isFinishing())
                        QuickService.quickservice_2.finish();
                    if (QuickServiceReport.quickServicereportActivity != null && !QuickServiceReport.quickServicereportActivity.isFinishing())
                        QuickServiceReport.quickServicereportActivity.recreate();
                    Intent i = new Intent(QuickServicePreFinal.this, QuickServicePayment.class);
                    startActivity(i);


                } else {
                    finish();
                    if (QuickService.quickservice_2 != null && !QuickService.quickservice_2.isFinishing())
                        QuickService.quickservice_2.finish();
                    Intent i = new Intent(QuickServicePreFinal.this, QuickServiceFinal.class);
                    i.putExtra("checkMessage", true);
                    startActivity(i);
                }

            } else {
                // Same routing as the branch above, now with the photo bytes attached.
                memberServiceHistoryEntity.setImage(myReturn);
                Template.setMemberServiceHistoryEntity(memberServiceHistoryEntity);
                if (quickServiceClassTemplate.getPaymentTypeId() == 1) {

                    finish();
                    if (QuickService.quickservice_2 != null && !QuickService.quickservice_2.isFinishing())
                        QuickService.quickservice_2.finish();
                    if (QuickServiceReport.quickServicereportActivity != null && !QuickServiceReport.quickServicereportActivity.isFinishing())
                        QuickServiceReport.quickServicereportActivity.recreate();
                    Intent i = new Intent(QuickServicePreFinal.this, QuickServicePayment.class);
                    startActivity(i);


                } else {
                    finish();
                    if (QuickService.quickservice_2 != null && !QuickService.quickservice_2.isFinishing())
                        QuickService.quickservice_2.finish();
                    Intent i = new Intent(QuickServicePreFinal.this, QuickServiceFinal.class);
                    i.putExtra("checkMessage", true);
                    startActivity(i);
                }
            }

        }
    }


    /**
     * Asks the server to cancel the request; it is started by the cancel button, back, onClick and
     * the automatic dialog timer.
     */
    private class AsyncCancelService extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            if (!pbHeaderProgress.isShowing())
                pbHeaderProgress.show();
        }

        @Override
        protected Void doInBackground(String... arg0) {


            // With no entity or code no request is made and check keeps its last value.
            if (memberServiceHistoryEntity != null && memberServiceHistoryEntity.getCode() != null) {
                check = WebService
                        .CancelServiceByCustomer(memberServiceHistoryEntity.getCode());

            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // On failure the screen stays open and the timers keep running, so the warning and
            // automatic cancel can come again; the server message from Template is preferred over
            // the generic text.
            if (!check) {
                pbHeaderProgress.dismiss();
                if (Template.getReturnMsg() != null) {
                    Toast.makeText(getApplicationContext(), Template.getReturnMsg(), Toast.LENGTH_LONG).show();
                } else {

                    Toast.makeText(getApplicationContext(), R.string.st_alert_connectionfaild, Toast.LENGTH_LONG).show();

                }


            } else {
                pbHeaderProgress.dismiss();
                Toast.makeText(getApplicationContext(), R.string.st_alert_quickservice_cancel, Toast.LENGTH_LONG).show();
                timer.cancel();
                if (dialogTimer != null)
                    dialogTimer.cancel();
                // On success the warning and auto-cancel timers stop, this screen closes and the
                // report screen is rebuilt.
                finish();
                if (QuickServiceReport.quickServicereportActivity != null)
                    QuickServiceReport.quickServicereportActivity.recreate();
            }
        }
    }


    public void goToHome(View view) {
        // nothing to do
    }

    // Cancels the service automatically unless the warning dialog is accepted in time
    private void runDialogTimer() {
        // The Handler binds to the calling thread, the main thread here, since this is only called
        // from a runnable posted to the main-thread Handler in runTimer; so each tick runs where
        // AsyncTask.execute and the dialog may be used.
        final Handler handler = new Handler();
        // Cancelling the previous dialog timer keeps a single automatic cancel running at a time.
        if (dialogTimer != null)
            dialogTimer.cancel();
        dialogTimer = new Timer();
        TimerTask doAsynchronousTask = new TimerTask() {

            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {

                        try {

                            // The first tick runs at once and only counts; with checkTimer2 reset
                            // to 0 beforehand, the cancel starts on the second tick, 30 seconds
                            // after the warning, and again on each later tick while the timer
                            // runs.
                            ++checkTimer2;
                            if (checkTimer2 > 1) {
                                if (pbHeaderProgress == null) {
                                    pbHeaderProgress = new TransparentProgressDialog(QuickServicePreFinal.this, R.drawable.loading);
                                }
                                AsyncCancelService task = new AsyncCancelService();
                                task.execute();

                            }

                        } catch (Exception e) {

                        }

                    }
                });

            }

        };

        // Period 30000 ms with no delay: ticks at 0, 30 and 60 seconds after the warning, and so
        // on.
        dialogTimer.schedule(doAsynchronousTask, 0, 30000);
    }

    // Shows the cancel warning after each period the customer has not confirmed
    private void runTimer() {
        // This Handler is created in onCreate on the main thread, so every warning is shown from
        // the UI thread.
        final Handler handler = new Handler();
        timer = new Timer();
        TimerTask doAsynchronousTask = new TimerTask() {

            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {

                        try {

                            // The first tick at start only counts, so warnings appear 2, 4 and 6
                            // minutes after onCreate, and so on, until the timer is cancelled.
                            ++checkTimer;
                            if (checkTimer > 1) {
                                // Resetting checkTimer2 before starting the new dialog timer keeps
                                // that timer's immediate first tick from cancelling at once. Each
                                // warning replaces the dialogTimer field; runDialogTimer cancels
                                // the one it replaces, so the accept button stops the only one
                                // running.
                                checkTimer2 = 0;
                                cancelDialog.show();
                                runDialogTimer();
                            }

                        } catch (Exception e) {

                        }

                    }
                });

            }

        };
        timer.schedule(doAsynchronousTask, 0, 120000);
    }


}
