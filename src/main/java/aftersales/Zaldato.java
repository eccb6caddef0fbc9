/*
 * Shows a three-row menu: the first row opens ZaldatoActivity, the second fetches past records and
 * the third removes the stored registration. onCreate reads a request id from the "zaldato_info"
 * preferences. When one exists, the first row is relabelled as a follow-up and the delete row
 * refuses to clear data. The first two rows require a network connection; without one they show a
 * dialog whose button closes the screen. The history row calls getAllZaldatoOnline, which sends
 * the registration id and the current time to the "savabeghZaldato" operation and passes the raw
 * JSON reply to SavabeghActivity.
 */
package aftersales;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.core.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import database.EMDADDBAdapter;

import zaldato.ZaldatoActivity;
import zaldato.SavabeghActivity;
import zaldato.WebService.AsyncResponse;
import zaldato.WebService.WebServiceClient;

import ir.landatix.isaco.BaseClass;
import ir.landatix.isaco.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import webservice.CheckNetwork;

public class Zaldato extends BaseClass  {

    LayoutInflater mInflater;
    ViewGroup container ;
    Context context;
    /**
     * Set to this instance in onCreate; being static, it is reachable from other classes.
     */
    public static Activity zaldatoActivity;

    /**
     *for getting all Zaldato history from the web service
     */
    private void getAllZaldatoOnline()
    {
        try {

                // The body has three fields: registerId from the stored registration, sal as the
                // current year parsed from its "yyyy" text, and mobileDateTime as the same instant
                // formatted "yyyy-MM-dd HH:mm:ss", so both time fields come from one clock
                // reading.
                JSONObject params = new JSONObject();
                EMDADDBAdapter emdaddbAdapter = new EMDADDBAdapter(getApplicationContext());
                String regID = emdaddbAdapter.getRegistrationData("registerid");
                Date currentDate = new Date(System.currentTimeMillis());

                // SimpleDateFormat uses the device's default time zone, so the year and time sent
                // are local.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
                String date = sdf.format(currentDate);

                params.put("registerId", regID);
                params.put("sal", Integer.parseInt(date));

                sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                date = sdf.format(currentDate);
                params.put("mobileDateTime", date);

                // Nothing is done before the call, so preExecute is empty; postExecute handles the
                // reply.
                WebServiceClient ws = new WebServiceClient(Zaldato.this, new AsyncResponse() {
                    @Override
                    public void postExecute(Object obj) {
                        try {
                            // The reply is treated as a SoapObject whose "return" property holds
                            // JSON text; a different type, a missing property or unparsable JSON
                            // lands in the catch, which prints the exception and opens nothing.
                            SoapObject result = (SoapObject) obj;

                            String outputJson = result.getProperty("return").toString();
                            JSONObject jsonObject = new JSONObject(outputJson);
                            // A status that is not an integer also ends in the catch, but the
                            // parsed value does not decide whether the history screen opens.
                            int inResultStatus = Integer.parseInt(jsonObject.getString("status"));
                            Bundle bundle = new Bundle();
                            // SavabeghActivity receives the whole reply text, unparsed, under
                            // "jsonStr".
                            bundle.putString("jsonStr", outputJson);


                            Intent intent = new Intent(Zaldato.this, SavabeghActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);

                        } catch (Exception ex) {
                            System.out.println(ex.toString());
                        }
                    }

                    @Override
                    public void preExecute() {

                    }
                });

                ws.execute("savabeghZaldato", params.toString());


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        TextView footer = (TextView) findViewById(R.id.textView2);
        footer.setText(R.string.st_zaldato);

        zaldatoActivity = this;

        // Labels are read by row index, so each array needs at least three entries to match
        // imageList.
        final String [] listNameFa  = getResources().getStringArray(R.array.zaldatoRequestFa);
        final String [] listNameEn  = getResources().getStringArray(R.array.zaldatoRequestEn);
                            // zaldato , history , delete
        final int [] imageList = new int []{R.drawable.emdadicon,R.drawable.historyicon,R.drawable.deleteicon};

        context = getApplicationContext();
        mInflater = LayoutInflater.from(context);
        container = (ViewGroup) findViewById(R.id.container);

        for (int i = 0; i < imageList.length; i++) {
            View v1 = mInflater.inflate(R.layout.container, null);

            TextView textfa = (TextView) v1.findViewById(R.id.textfa);
            TextView texten = (TextView)  v1.findViewById(R.id.texten);
            // Read on every pass; requestID is final, so the delete row's dialog uses the value
            // from this onCreate, not one saved later.
            SharedPreferences zaldatoSharePref = getSharedPreferences("zaldato_info", MODE_PRIVATE);
            final String requestID= zaldatoSharePref.getString("requestId",null);

            // Only the first row is relabelled when a request id exists; the other rows keep their
            // array labels.
            if (requestID != null && i == 0)
            {
                String st="پیگیری درخواست";
                textfa.setText(st);
                String sten="Follow Up Request";
                texten.setText(sten);
            }
            else
            {
                 String st=listNameFa[i];
                textfa.setText(st);
                 String sten=listNameEn[i];
                texten.setText(sten);
            }

            ImageView image = (ImageView) v1.findViewById(R.id.image1);
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), imageList[i], null);
            image.setImageDrawable(drawable);

            ImageView imageCorner = (ImageView) v1.findViewById(R.id.corner);
            imageCorner.setVisibility(View.GONE);

            LinearLayout btn = (LinearLayout) v1.findViewById(R.id.listbutton);

            final int j = i;
            // Each index gets its own listener: 0 opens ZaldatoActivity, 1 loads history, 2 asks
            // before deleting.
            if(j==0)
            {
                btn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean isNetwork = CheckNetwork.haveNetworkConnection(getApplicationContext());
                        // Without a network the dialog's only button finishes this screen.
                        if (!isNetwork)
                        {
                            AlertDialog alertDialog = new AlertDialog.Builder(Zaldato.this)
                                    .setTitle(R.string.st_alert_nointernet)
                                    .setMessage(R.string.st_alert_checkinternet).setCancelable(false)
                                    .setPositiveButton(R.string.st_accept, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    }).setIcon(android.R.drawable.ic_dialog_alert).show();

                        }
                        else
                        {
                            Intent intent = new Intent(Zaldato.this, ZaldatoActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            }

            if(j==1)
            {
                btn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean isNetwork = CheckNetwork.haveNetworkConnection(getApplicationContext());
                        if (!isNetwork)
                        {
                            AlertDialog alertDialog = new AlertDialog.Builder(Zaldato.this)
                                    .setTitle(R.string.st_alert_nointernet)
                                    .setMessage(R.string.st_alert_checkinternet).setCancelable(false)
                                    .setPositiveButton(R.string.st_accept, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    }).setIcon(android.R.drawable.ic_dialog_alert).show();
                        }
                        else
                        {
                            // Runs only when a connection was found; the history screen opens
                            // later, from the reply callback.
                            getAllZaldatoOnline();
                        }
                    }
                });
            }

            if(j==2)
            {
                btn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancelable, unlike the network dialogs, so back dismisses it just as the
                        // reject button does.
                        AlertDialog alertDialog = new AlertDialog.Builder(Zaldato.this)
                                .setTitle(R.string.st_alert_cardelete)
                                .setMessage(R.string.st_alert_cardelete_accept).setCancelable(true)
                                .setPositiveButton(R.string.st_accept, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Deletion is refused while a request id was stored at
                                        // onCreate. Otherwise every registration row and the whole
                                        // "zaldato_info" preference file are cleared. commit()
                                        // writes synchronously before finish().
                                        if (requestID == null) {
                                            EMDADDBAdapter handler = new EMDADDBAdapter(Zaldato.this);
                                            handler.deleteAllRegister();
                                            SharedPreferences zaldatoSharePref = getSharedPreferences("zaldato_info", MODE_PRIVATE);
                                            SharedPreferences.Editor zaldatoShareEditor = zaldatoSharePref.edit();
                                            zaldatoShareEditor.clear();
                                            zaldatoShareEditor.commit();
                                            finish();
                                        } else
                                            Toast.makeText(Zaldato.this, getResources().getString(R.string.st_zaldato_unfinished_rokhdad_delete_car_alert), Toast.LENGTH_LONG).show();
                                    }
                                }).setNegativeButton(R.string.reject, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                }).setIcon(android.R.drawable.ic_delete)
                                .show();
                    }
                });
            }

            // The last row gets a 50-pixel bottom margin, leaving space below the menu.
            if(j==2)
            {
                LinearLayout layout = (LinearLayout) v1.findViewById(R.id.linearlayout);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
                params.setMargins(0, 0, 0, 50);
                layout.setLayoutParams(params);
            }

            if(j==2)
            {
                LinearLayout layout = (LinearLayout) v1.findViewById(R.id.linearlayout);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
                params.setMargins(0, 0, 0, 50);
                layout.setLayoutParams(params);
            }

            // Rows are appended in index order, so the screen order matches imageList.
            container.addView(v1);
        }
    }
}
