/*
 * Shows the user's tracking history as a table. onCreate reads the "pan" value from row 1 of the
 * local database and starts AsyncHistory. That task fetches records through WebService.GetHistory
 * on a background thread and keeps only records whose sixth-index field matches pan. It then
 * builds one table row per kept record under a blue header row. If the fetch yields null, a
 * non-cancelable alert closes the screen instead. The progress dialog is shown before the fetch,
 * cancelled after the results are handled, and dismissed in onDestroy together with cancelling the
 * task.
 */
package aftersales;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import database.DBAdapter;

import formstyle.MyTextView;
import formstyle.TransparentProgressDialog;

import ir.landatix.isaco.BaseClass;
import ir.landatix.isaco.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import utility.Utility;

import webservice.WebService;

public class History extends BaseClass {
    /**
     * Serves as the argument of the web request and also as the value each record must match
     * before it is shown.
     */
    String pan;
    /**
     * Written on the background thread and read in onPostExecute. Null selects the error alert,
     * while an empty list yields a table with only its header.
     */
    ArrayList<String[]> history;
    TransparentProgressDialog pbHeaderProgress;
    DBAdapter mydb;
    /**
     * Kept so onDestroy can cancel a load that is still running.
     */
    private AsyncHistory task;


    /**
     * Cancelling the load and dismissing the progress dialog here keep them from outliving the
     * activity when the screen closes while loading.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (task != null) {
            task.cancel(true);
        }
        if (pbHeaderProgress != null) {
            pbHeaderProgress.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history);
        TextView footer = (TextView) findViewById(R.id.textView2);
        footer.setText(R.string.st_history);
        mydb = new DBAdapter(this);
        // Row 1 must exist and hold a "pan" column. pan has to be set before the task starts,
        // because doInBackground reads it.
        Cursor rs = mydb.getData(1);
        rs.moveToFirst();
        pan = rs.getString(rs.getColumnIndex("pan"));
        rs.close();
        // Created before execute because onPreExecute shows it immediately.
        pbHeaderProgress = new TransparentProgressDialog(this, R.drawable.loading);
        task = new AsyncHistory();
        task.execute();
    }


    private class AsyncHistory extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... urls) {
            // The result goes into the shared field instead of the task's return value, and
            // onPostExecute reads it there.
            history = WebService.GetHistory(pan);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (history != null) {

                Context context = getApplicationContext();
                ViewGroup container = (ViewGroup) findViewById(R.id.container);
                TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT,
                        TableLayout.LayoutParams.MATCH_PARENT);

                // A height of 0 with weight 1 lets rows share the available height by weight.
                TableRow.LayoutParams rowParams = new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        0, 1.0f);

                TableRow.LayoutParams itemParams = new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.MATCH_PARENT, 1.0f);

                TableLayout tableLayout = new TableLayout(context);
                tableLayout.setLayoutParams(tableParams);

                TableRow tableRow = new TableRow(context);
                tableRow.setLayoutParams(rowParams);
                tableRow.setPadding(2, 2, 2, 2);

                MyTextView msgtype = new MyTextView(context);
                msgtype.setLayoutParams(itemParams);
                msgtype.setText(R.string.st_tracking_type);
                // Gravity 17 is Gravity.CENTER, formed as CENTER_VERTICAL 16 plus
                // CENTER_HORIZONTAL 1. The colors are ARGB, so 0xff0072bc is an opaque blue.
                msgtype.setGravity(17);
                msgtype.setBackgroundColor(0xff0072bc);
                msgtype.setTextColor(0xffffffff);

                MyTextView receivedt = new MyTextView(context);
                receivedt.setLayoutParams(itemParams);
                receivedt.setText(R.string.st_traking_date);
                receivedt.setGravity(17);
                receivedt.setBackgroundColor(0xff0072bc);
                receivedt.setTextColor(0xffffffff);


                MyTextView rscode = new MyTextView(context);
                rscode.setLayoutParams(itemParams);
                rscode.setText(R.string.st_traking_anwser);
                rscode.setGravity(17);
                rscode.setBackgroundColor(0xff0072bc);
                rscode.setTextColor(0xffffffff);

                MyTextView shop = new MyTextView(context);
                shop.setLayoutParams(itemParams);
                shop.setText(R.string.st_traking_agent);
                shop.setGravity(17);
                shop.setBackgroundColor(0xff0072bc);
                shop.setTextColor(0xffffffff);

                MyTextView id = new MyTextView(context);
                id.setLayoutParams(itemParams);
                id.setText(R.string.st_traking_r);
                id.setGravity(17);
                id.setBackgroundColor(0xff0072bc);
                id.setTextColor(0xffffffff);

                // Columns are added in the order shop, result, date, type, number, the reverse of
                // how they were created. Data rows below use the same order so each header sits
                // over its values.
                tableRow.addView(shop);
                tableRow.addView(rscode);
                tableRow.addView(receivedt);
                tableRow.addView(msgtype);
                tableRow.addView(id);

                tableLayout.addView(tableRow);

                // Counts only the rows actually shown. It supplies the number in the last column
                // and picks the stripe color.
                Integer i = 1;

                for (String[] h : history) {
                    // Records with fewer than 14 fields are skipped, which keeps the reads of
                    // indexes up to 12 in range.
                    if (h.length >= 14) {
                        // Only the characters of h[6] from index 5 onward are compared. With pan
                        // "123", a field of five leading characters followed by "123" matches.
                        if (h[6].substring(5).equals(pan)) {
                            tableRow = new TableRow(context);
                            tableRow.setLayoutParams(rowParams);
                            // Rows alternate colors. The first data row has i = 1 and so gets
                            // 0xffd1d3d4, and the second gets 0xffe6e7e8.
                            if (i % 2 == 0) {
                                tableRow.setBackgroundColor(0xffe6e7e8);
                            } else {
                                tableRow.setBackgroundColor(0xffd1d3d4);
                            }
                            tableRow.setPadding(2, 2, 2, 2);

                            msgtype = new MyTextView(context);
                            msgtype.setLayoutParams(itemParams);
                            msgtype.setGravity(17);
                            msgtype.setTextColor(0xff000000);

                            receivedt = new MyTextView(context);
                            receivedt.setLayoutParams(itemParams);
                            receivedt.setGravity(17);
                            receivedt.setTextColor(0xff000000);

                            rscode = new MyTextView(context);
                            rscode.setLayoutParams(itemParams);
                            rscode.setGravity(17);
                            rscode.setTextColor(0xff000000);

                            shop = new MyTextView(context);
                            shop.setLayoutParams(itemParams);
                            shop.setGravity(17);
                            shop.setTextColor(0xff000000);

                            id = new MyTextView(context);
                            id.setLayoutParams(itemParams);
                            id.setGravity(17);
                            id.setTextColor(0xff000000);

                            Utility util = new Utility();
                            Date newDate = new Date();
                            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd");
                            String dateText = "";
                            // Characters 11 through 20 of h[8] are the ten yyyy-MM-dd characters.
                            // If h[8] is shorter than 21 characters, dateText stays empty, parse
                            // throws, and newDate keeps the current time.
                            if (h[8].length() >= 21) {
                                dateText = h[8].substring(11, 21);
                            }
                            try {
                                newDate = parser.parse(dateText);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // Shows h[5] from index 10 on. A field of ten characters or fewer
                            // leaves the cell blank.
                            if (h[5].length() > 10) {
                                msgtype.setText(h[5].substring(10));
                            }

                            receivedt.setText(util.GetShortDate(newDate));
                            // When the characters of h[10] from index 8 on are exactly "00", the
                            // cell reads successful; any other suffix reads unsuccessful. A field
                            // of eight characters or fewer leaves it blank.
                            if (h[10].length() > 8) {
                                if (h[10].substring(8).equals("00")) {
                                    rscode.setText(R.string.st_successful);
                                } else {
                                    rscode.setText(R.string.st_unsuccessful);
                                }
                            }
                            // Shows h[12] from index 6 on, and leaves the cell blank when the
                            // field has six characters or fewer.
                            if (h[12].length() > 6) {
                                shop.setText(h[12].substring(6));
                            }
                            // The last column shows the running row number, not a value from the
                            // record.
                            id.setText(i.toString());
                            i++;

                            tableRow.addView(shop);
                            tableRow.addView(rscode);
                            tableRow.addView(receivedt);
                            tableRow.addView(msgtype);
                            tableRow.addView(id);

                            tableLayout.addView(tableRow);
                        }
                    }
                }
                // The table is attached once, after every row has been built.
                container.addView(tableLayout);

            } else {
                // The alert cannot be dismissed by touching outside it, and its only button
                // finishes the activity.
                new AlertDialog.Builder(History.this)
                        .setTitle(R.string.error)
                        .setMessage(R.string.st_alert_noinformation)
                        .setCancelable(false)
                        .setPositiveButton(R.string.st_accept, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert).show();
            }
            // Runs in both branches, so the progress dialog closes whether or not data arrived.
            pbHeaderProgress.cancel();
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground starts.
            pbHeaderProgress.show();
        }
    }

}
