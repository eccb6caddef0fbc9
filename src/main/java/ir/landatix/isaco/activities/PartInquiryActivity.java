/*
 * Lets the user check a 16-character part serial against the server, either typed in or read from
 * a QR code by the camera scanner. onCreate places the scanner in the camera container, wires the
 * serial field's Done action and the inquiry button to submitInquiry, and starts up to three
 * location sources (GPS updates, a single-shot request and the fused last-known location). Two of
 * those sources write into the shared location and city fields. submitInquiry validates the
 * serial, adds the mobile number and, once a location exists, its city and coordinates, then sends
 * the request on a thread pool while a loading overlay covers the screen. handleResult copies a
 * scanned 16-digit code into the field with a short beep; the camera starts in onResume and stops
 * in onPause, and the GPS listener is unregistered in onDestroy.
 */
package ir.landatix.isaco.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import shared.app.core.network.ApiRequest;
import shared.app.core.dialogs.MessageDialog;
import shared.app.core.utils.UiUtils;

import ir.landatix.isaco.R;
import ir.landatix.isaco.models.Statics;
import ir.landatix.isaco.services.SingleShotLocationProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;

public class PartInquiryActivity extends MasActivity implements ZXingScannerView.ResultHandler {
    private ZXingScannerView scannerView;
    private EditText serialField;
    protected RelativeLayout loadingContainer;
    protected ProgressBar loadingBar;
    private MessageDialog errorDialog;

    /**
     * Starts as "unKnown" until a geocoder lookup finds a locality. resolveCity both overwrites
     * and returns this field, so a failed lookup keeps the last value found.
     */
    private String city = "unKnown";
    /**
     * Latest fix from the GPS listener or the fused last location. It stays null until one of them
     * reports, and while it is null submitInquiry sends no city or coordinates.
     */
    private Location location = null;


    public static Intent createPartInquiryIntent(Context context) {
        return new Intent(context, PartInquiryActivity.class);
    }

    @SuppressLint("StaticFieldLeak")
    protected void submitInquiry() {
        // Reset errors.
        serialField.setError(null);

        // Only emptiness and length are checked here, so any 16 characters pass. Scanned codes are
        // also required to be all digits in handleResult.
        String serial = serialField.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid 16-digit part serial.
        if (TextUtils.isEmpty(serial)) {
            serialField.setError(getString(R.string.empty_field_error_fa));
            focusView = serialField;
            cancel = true;
        } else if (serial.length() != 16) {
            serialField.setError(getString(R.string.short_field_error_fa));
            focusView = serialField;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt action and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            JSONObject jsonData = new JSONObject();
            try {
                jsonData.put("P_MOB", Statics.getMobileNumber());
                jsonData.put("P_MSG", serial);
                // Location keys are optional in the request body: P_CITY, P_LAT and P_LON are all
                // present or all absent.
                if(location!=null){
                    // The geocoder lookup runs here, before the request is sent, and also
                    // refreshes the city field as a side effect.
                    jsonData.put("P_CITY", resolveCity(location));
                    jsonData.put("P_LAT", String.valueOf(location.getLatitude()));
                    jsonData.put("P_LON", String.valueOf(location.getLongitude()));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            new ApiRequest("/Othr/FncGoodsOriginality", jsonData, true) {
                @Override
                public void onSuccess(JSONObject response) {
                    // A response without a Data object makes this throw a NullPointerException
                    // inside onSuccess.
                    JSONObject data = Objects.requireNonNull(response.optJSONObject("Data"));
                    // Carriage returns become line breaks for the dialog, so a "\r\n" pair in the
                    // result turns into two newlines.
                    String message = data.optString("result").replaceAll("\\r", "\n");
                    UiUtils.showDialog(PartInquiryActivity.this, new MessageDialog(PartInquiryActivity.this, message, null, 2, null));
                }

                @Override
                public void onFailure(String errorMessage, String messageTitr) {
                    UiUtils.showDialog(PartInquiryActivity.this, new MessageDialog(PartInquiryActivity.this, errorMessage, null, 3, null));
                }

                @Override
                public void onError(String errorMessage, String messageTitr) {
                    UiUtils.showDialog(PartInquiryActivity.this, new MessageDialog(PartInquiryActivity.this, errorMessage, null, 3, null));
                }

                @Override
                public void onComplete(JSONObject response) {
                    // Hides the overlay that submitInquiry shows right after starting the request.
                    loadingContainer.setVisibility(View.GONE);
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // The overlay is shown after the task is started and hidden again in onComplete.
            UiUtils.hideKeyboard(serialField);
            // Raises the overlay above its sibling views so that it covers the form while the
            // request runs.
            loadingContainer.bringToFront();
            loadingContainer.invalidate();
            loadingContainer.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Receives GPS fixes requested in onCreate, at most every 5000 ms or every 10 m of movement.
     * Each fix replaces the shared location and triggers a new city lookup.
     */
    private final LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            double longitude = location.getLongitude();
            double latitude = location.getLatitude();
            PartInquiryActivity.this.location = location;
            UiUtils.log("LocationListener ", longitude + "\n" + latitude + "\nMy Current City is: " + city);
            city = resolveCity(PartInquiryActivity.this.location);
        }


        public void onProviderDisabled(String provider) {

        }


        public void onProviderEnabled(String provider) {

        }


        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

    };
    /**
     * Asks the geocoder for the first address at the coordinates and takes its locality, storing
     * it in the city field as well as returning it. When no address comes back or the lookup
     * throws IOException, the previous city value is returned unchanged. A found address with no
     * locality stores and returns null.
     */
    public String resolveCity(Location location) {
        Geocoder gcd = new Geocoder(getBaseContext(), Locale.getDefault());
        List<Address> addresses;
        try {
            addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // With maxResults set to 1, the list holds either zero or one address.
            if (addresses.size() > 0) {
                System.out.println(addresses.get(0).getLocality());
                city = addresses.get(0).getLocality();
            }
        }
        catch (IOException e) {

        }
        return city;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_part_inquiry);
        loadingBar = findViewById(R.id.loading_progressbar);
        loadingContainer = findViewById(R.id.loading_container);


        // The scanner is built in code rather than in the layout, then limited to QR codes before
        // it is added to the camera container.
        scannerView = new ZXingScannerView(this);
        List<BarcodeFormat> formats = new ArrayList<>();
        formats.add(BarcodeFormat.QR_CODE);
        scannerView.setFormats(formats);
        scannerView.setAutoFocus(true);
        scannerView.setAspectTolerance(0.5f);

        FrameLayout container = findViewById(R.id.camera_container);
        container.addView(scannerView);

        // Set up the serial field.
        serialField = findViewById(R.id.et_part_serial_field);
        // Returning false leaves the Done action unconsumed, so the keyboard's default handling
        // still runs after submitInquiry.
        EditText.OnEditorActionListener listener = (v, id, keyEvent) -> {
            if (id == EditorInfo.IME_ACTION_DONE) {
                submitInquiry();
            }
            return false;
        };
        serialField.setOnEditorActionListener(listener);

        Button inquiryBtn = findViewById(R.id.btn_inquiry_originality);
        inquiryBtn.setOnClickListener(v -> {
            // Exceptions from the button path are printed instead of crashing the screen; the
            // Done-action path has no such guard.
            try{
                submitInquiry();
            }catch (Exception e){
                e.printStackTrace();
            }

        });

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            // The permission request is asynchronous. onResume checks the permission again before
            // it attaches the scan result handler.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
        }

        //Location Listener
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // GPS updates and the single-shot request start only if fine location is already granted;
        // this screen itself never asks for that permission.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED) {
            UiUtils.log("ACCESS_FINE_LOCATION ", "PERMISSION_GRANTED");
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, locationListener);
            // The single-shot result is only logged; it does not update the location or city
            // fields.
            SingleShotLocationProvider.request(this, location -> {
                UiUtils.log("LocationListener", "SingleShotLocationProvider " +location.toString());
            });
        }
        // The last-known-location lookup runs whether or not the fine-location check above passed.
        FusedLocationProviderClient locationProviderClient = LocationServices.getFusedLocationProviderClient(this);

        Task<Location> lastLoc = locationProviderClient.getLastLocation();
        // Passing the activity scopes the listener to its lifecycle. A null last location leaves
        // the shared fields as they are.
        lastLoc.addOnSuccessListener(this, location -> {
            if (location != null) {
                this.location = location;
                UiUtils.log("LocationListener LastLocation ", location.toString());
                city = resolveCity(this.location);
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Errors while stopping the camera are ignored so that pausing always completes.
            scannerView.stopCamera();
        } catch (Exception ignored) {

        }
    }

    @Override
    protected void onDestroy() {
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(locationListener);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) ==
                    PackageManager.PERMISSION_GRANTED) {
                // The result handler is attached only with camera permission, but startCamera is
                // still called, and any exception from it is swallowed.
                scannerView.setResultHandler(this);
            }
            scannerView.startCamera();
        } catch (Exception ignored) {

        }
    }

    @Override
    void afterResume() {

    }

    @Override
    public void handleResult(Result result) {
        String resultStr = result.getText();
        // "0123456789012345" passes because it is all digits and exactly 16 long; "ABC" or a
        // 15-digit code goes to the error branch.
        if (resultStr.matches("[0-9]+") && resultStr.length() == 16) {
            ToneGenerator toneGen = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
            toneGen.startTone(ToneGenerator.TONE_CDMA_PIP, 150);
            // The generator is released 200 ms later on the main looper, after the 150 ms tone has
            // finished.
            new Handler(Looper.getMainLooper()).postDelayed(toneGen::release, 200);
            // A scan only fills the field; the user still submits it with the button or the Done
            // action.
            serialField.setText(resultStr);
        } else {
            // Keeping the last dialog means repeated bad scans show a new dialog only once the
            // previous one is no longer showing.
            if (errorDialog == null || !errorDialog.isShowing()) {
                String text = "بارکد اسکن شده مربوط به محصولات اگزمپل نمیباشد.";
                UiUtils.showDialog(PartInquiryActivity.this, (errorDialog = new MessageDialog(PartInquiryActivity.this, text, null, 0, null)));
            }
        }
        // The scanner delivers one result and then waits, so the preview is resumed on both
        // branches to keep scanning.
        scannerView.resumeCameraPreview(this);
    }
}
