/*
 * Collects a mobile number and a product serial and asks the web service whether the product
 * checks out. onCreate builds a form with a description, a prefilled phone field and two rows: one
 * opens the camera scanner, the other hands the number to ManualControl. Both routes first require
 * an 11-character phone value. A scanned code becomes the serial in handleResult, AsyncControlPart
 * validates it and calls WebService.CheckProduct off the UI thread, and a dialog shows its answer
 * or a wrong-serial message; that dialog's button recreates the activity to restore the form. The
 * checkCamera flag tells onBackPressed whether the scanner or the form is showing.
 */
package aftersales;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;

import database.DBAdapter;
import database.ISACODBAdapter;

import formstyle.TransparentProgressDialog;

import ir.landatix.isaco.BaseClass;
import ir.landatix.isaco.R;

import java.util.Locale;

import utility.CheckPermissions;

import webservice.WebService;

public class Controlparts extends BaseClass implements ActivityCompat.OnRequestPermissionsResultCallback,ZXingScannerView.ResultHandler  {

    /**
     * Created anew each time QrScanner opens the camera; onBackPressed touches it only while
     * checkCamera is true.
     */
    private ZXingScannerView mScannerView;
    /**
     * serial and mobile are written on the UI thread in handleResult and read by the background
     * task; checkProduct carries that task's answer to onPostExecute.
     */
    String mobile,serial,checkProduct;
    DBAdapter db;
    ISACODBAdapter iSaco;
    /**
     * Holds the form views built in onCreate; child 1 is the inflated mobile layout, because the
     * first pass adds the description at index 0 and the mobile view at index 1 before any row.
     */
    ViewGroup container ;
    Cursor rs ;
    /**
     * Built in handleResult just before the task starts, so that onPreExecute has a dialog to
     * show; onDestroy dismisses it if it exists.
     */
    TransparentProgressDialog pbHeaderProgress;
    /**
     * True while the scanner view replaces the form; onCreate resets it when recreate runs.
     */
    boolean checkCamera = false;
    String[] permString = new String[]{Manifest.permission.CAMERA};
    /**
     * 0x190 is 400, the request code handled in onRequestPermissionsResult.
     */
    int permCode = 0x190;
    /**
     * Overwritten by the permission callback and again on each scanner-row tap, which rechecks the
     * grant.
     */
    boolean hasAndroidPermissions = false;

    @Override
    public void onBackPressed() {
        // While scanning, back stops the camera and rebuilds the form through recreate instead of
        // leaving the activity.
        if(checkCamera) {
            mScannerView.stopCamera();
            recreate();
        }
        else
            super.onBackPressed();
    }

    public  void  QrScanner(View view)
    {
        // On devices without the camera feature a toast appears and the form stays.
        if(isCameraAvailable()) {
            checkCamera = true;
            mScannerView = new ZXingScannerView(this);
            // Swapping the content view hides the form, but container still holds its views, so
            // handleResult can read the phone field afterwards.
            setContentView(mScannerView);
            // Registers this activity so each decoded code is delivered to handleResult.
            mScannerView.setResultHandler(this);
            mScannerView.startCamera();
        }
        else
            Toast.makeText(this, R.string.st_alert_nocamera, Toast.LENGTH_LONG).show();
    }


    /**
     * Takes the decoded text as the serial and starts the background check. The mobile sent is the
     * one typed in the phone field (checked before the scanner opened).
     */
    @Override
    public void handleResult(Result rawResult) {

        serial = rawResult.getText();
        // Must exist before execute, since onPreExecute shows it.
        pbHeaderProgress = new TransparentProgressDialog(this, R.drawable.loading);

        mobile = ((EditText) container.getChildAt(1).findViewById(R.id.phone)).getText().toString();

        AsyncControlPart asyncControlPart = new AsyncControlPart();
        asyncControlPart.execute();

        // The camera stops after the task is queued; the scanner view stays on screen until the
        // result dialog's button recreates the activity.
        mScannerView.stopCamera();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a dialog that is still showing from outliving the activity's
        // window.
        if (pbHeaderProgress != null) {
            pbHeaderProgress.dismiss();
        }
    }



    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        // Only code 400 is handled; a request with any other code leaves hasAndroidPermissions
        // unchanged.
        switch(permsRequestCode){
            case 400:
                // The flag ends false if any result is denied, because the loop stops at the first
                // denial, and true only if all are granted; an empty grantResults array leaves it
                // as it was.
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        hasAndroidPermissions = false;
                        break;
                    }
                    hasAndroidPermissions = true;
                }
                break;
        }
    }



    /**
     * Runs the serial check off the UI thread, reading serial and mobile set in handleResult and
     * leaving the outcome in checkProduct.
     */
    private class AsyncControlPart extends AsyncTask<String, Void, Void> {


        protected void onPreExecute() {
            pbHeaderProgress.show();
        }

        protected Void doInBackground(String... params) {
            // A serial must parse as a number and be exactly 16 characters: "1234567890123456"
            // reaches the web service, while "12345678901234" or "12345678901234AB" gets the
            // wrong-serial text without a network call.
            if(isNumeric(serial))
            {
                if(serial.length() == 16)
                {
                    checkProduct = WebService.CheckProduct(mobile, serial);
                }
                else
                    checkProduct = getResources().getString(R.string.st_alert_serial_wrong);

            }
            else
                checkProduct = getResources().getString(R.string.st_alert_serial_wrong);
            return null;
        }

        protected void onPostExecute(Void result) {
            // Closes the progress dialog before the answer dialog appears.
            pbHeaderProgress.cancel();
            // Not cancelable, so the only way out is the button, whose recreate brings back the
            // form and resets checkCamera.
            AlertDialog alertDialog = new AlertDialog.Builder(Controlparts.this)
                    .setTitle(R.string.st_alert_device_check)
                    .setMessage(checkProduct).setCancelable(false)
                    .setPositiveButton(R.string.st_accept, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            recreate();
                        }
                    }).setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // recreate runs onCreate again, so this reset returns the back button to its normal
        // behaviour.
        checkCamera = false;
        TextView footer = (TextView) findViewById(R.id.textView2);
        footer.setText(R.string.st_controlpart);

        // From Android 6 camera access is a runtime permission, so it is requested as soon as the
        // form opens; older versions grant it at install.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
            ActivityCompat.requestPermissions(this, permString, permCode);


        final String [] listNameFa  = getResources().getStringArray(R.array.scannerFa);
        final String [] listNameEn  = getResources().getStringArray(R.array.scannerEn);
        // Two entries give two rows, index 0 for the scanner and index 1 for manual entry; the Fa
        // and En arrays are read at the same indices, so each needs at least two items.
        final int [] imageList = new int []{R.drawable.qricon,R.drawable.keyboardicon};
        final Context context = getApplicationContext();
        LayoutInflater mInflater = LayoutInflater.from(context);
        container = (ViewGroup) findViewById(R.id.container);
        // Tapping empty space in the form closes the soft keyboard.
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(),0);
            }
        });

        iSaco = new ISACODBAdapter(this);
        db  = new DBAdapter(this);

        // The description and mobile views are inflated and filled on every pass, but only the
        // first pass attaches them.
        for (int i=0;i < imageList.length;i++) {
            View v1 = mInflater.inflate(R.layout.container, null);

            TextView textfa = (TextView) v1.findViewById(R.id.textfa);
            String st=listNameFa[i];
            textfa.setText(st);

            TextView texten = (TextView) v1.findViewById(R.id.texten);
            String sten=listNameEn[i];
            texten.setText(sten);


            ImageView image = (ImageView) v1.findViewById(R.id.image1);
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), imageList[i], null);
            image.setImageDrawable(drawable);

            ImageView imageCorner = (ImageView) v1.findViewById(R.id.corner);
            imageCorner.setVisibility(View.GONE);

            LinearLayout btn = (LinearLayout) v1.findViewById(R.id.listbutton);

            View v0 = mInflater.inflate(R.layout.description, null);
            TextView desc = (TextView) v0.findViewById(R.id.description);
            desc.setText(R.string.st_controlpart_desc);
            v0.setPadding(0,0,0,50);

            View v2 = mInflater.inflate(R.layout.mobile , null);

            EditText mymobile = (EditText) v2.findViewById(R.id.phone);

            // Prefill order: the mobile column of DBAdapter row 1 if that table has rows and the
            // lookup returns one, otherwise the first ISACODBAdapter mobile; whenever a number is
            // filled in, the keyboard stays hidden.
            if(db.numberOfRows() >= 1)
            {
                rs= db.getData(1);
                if(rs.getCount() > 0 )
                {
                    rs.moveToFirst();
                    mymobile.setText(rs.getString(rs.getColumnIndex("mobile")));
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
                else if(iSaco.numberOfMobileRows() >= 1)
                {
                    mymobile.setText(iSaco.getMobile("1"));
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
                // The cursor is closed in this branch, the only branch that opens it.
                rs.close();

            }
            else if(iSaco.numberOfMobileRows() >= 1)
            {
                mymobile.setText(iSaco.getMobile("1") );
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }

            v2.setPadding(0,0,0,50);
            final int j = i;

            if(j==0)
            {
                btn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The grant is rechecked on every tap because it can change after
                        // onCreate; below Android 6 the result is forced true since the permission
                        // comes with install.
                        hasAndroidPermissions = utility.CheckPermissions.hasPermissions(getApplicationContext(), permString);
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                            hasAndroidPermissions = true;
                        }
                        if(hasAndroidPermissions) {
                          GoToScanner(view);
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(),R.string.st_alert_camera_permission, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            if(j==1)
            {
                btn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GoToManualControl();
                    }
                });
            }

            // The last row gets a 50-pixel bottom margin, matching the padding under the
            // description and mobile views.
            if(j==1)
            {
                LinearLayout layout = (LinearLayout) v1.findViewById(R.id.linearlayout);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
                params.setMargins(0, 0, 0, 50);
                layout.setLayoutParams(params);
            }

            // Adding the description and then the mobile view before the first row fixes the child
            // indices that GoToScanner, GoToManualControl and handleResult read.
            if(i == 0)
            {
                container.addView(v0);
                container.addView(v2);
            }

            container.addView(v1);

        }

    }


    public boolean isCameraAvailable() {
        return getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA);
    }


    /**
     * Accepts whatever Double.parseDouble accepts, so signs, decimals and exponents such as "1e5"
     * pass; AsyncControlPart adds the 16-character check on top.
     */
    public static boolean isNumeric(String str)
    {
        try
        {
            double d = Double.parseDouble(str);
        }
        catch(NumberFormatException nfe)
        {
            return false;
        }
        return true;
    }

    public void GoToScanner(View v){

        EditText phone = (EditText) container.getChildAt(1).findViewById(R.id.phone);
        // Only the length is checked, and it must be exactly 11 characters; the non-short-circuit
        // & evaluates both sides.
        boolean isPhoneOK= ((phone.getText()!=null ) & (phone.length()==11)) ;

        if(isPhoneOK)
        {   QrScanner(v);}
        else
        {
            Toast.makeText(getApplicationContext(), R.string.st_alert_mobile, Toast.LENGTH_LONG).show();
        }
    }


    public void  GoToManualControl() {
        EditText phone = (EditText) container.getChildAt(1).findViewById(R.id.phone);
        boolean isPhoneOK= ((phone.getText()!=null ) & (phone.length()==11)) ;
        if(isPhoneOK == true)
        {
            // Forces the app Resources to English before opening ManualControl;
            // updateConfiguration changes the shared configuration, so later lookups through these
            // resources also use English.
            Locale myLocale = new Locale("en");
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = myLocale;
            res.updateConfiguration(conf, dm);

            // ManualControl receives the typed number under the "mobile" extra.
            Intent i = new Intent(this, ManualControl.class ).putExtra("mobile", phone.getText().toString());
            startActivity(i);
        }
        else
        {
            Toast.makeText(getApplicationContext(), R.string.st_alert_mobile, Toast.LENGTH_LONG).show();
        }

    }


}
