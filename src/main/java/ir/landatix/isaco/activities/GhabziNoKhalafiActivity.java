/*
 * Lets the user pick one of their vehicles, then enter or scan an 8- or 9-digit barcode, and asks
 * the server for the traffic fines tied to that barcode and the vehicle's plate. On create it
 * opens vehicle selection under request code 102. The result sets selectedVehicle and fills the
 * input with the vehicle's saved barcode, then either runs the inquiry through the button or shows
 * a help prompt. Camera scanning starts in onResume and stops in onPause, and a valid scan only
 * fills the text field, so every inquiry passes the button's checks. A successful, plate-matching
 * inquiry stores the fines in the static list and opens GhabziNoKhalafiListActivity.
 */
package ir.landatix.isaco.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.android.gms.common.util.ArrayUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import shared.app.core.network.ApiRequest;
import shared.app.core.dialogs.MessageDialog;
import shared.app.core.utils.UiUtils;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import ir.landatix.isaco.R;
import ir.landatix.isaco.models.Khalafi;
import ir.landatix.isaco.models.vehicle.Vehicle;
import ir.landatix.isaco.views.ProgressbarContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is for handle barcode scanner/manual barcode inquiry
 *
 */
public class GhabziNoKhalafiActivity extends MasActivity implements ZXingScannerView.ResultHandler {

    /**
     * Static, so it is shared by every instance and outlives the activity; this class only assigns
     * it after a successful inquiry whose plate matches the selected vehicle.
     */
    public static ArrayList<Khalafi> khalafiList = new ArrayList<>();

    /**
     * button for barcode inquiry
     */
    Button inquireButton;
    /**
     * editText for barcode value
     */
    EditText barcodeInput;
    /**
     * This is our scanner view container framelayout
     */
    FrameLayout cameraContainer;
    /**
     * Our selected {@link Vehicle}
     */
    private Vehicle selectedVehicle;
    /**
     * scanner view !
     */
    private ZXingScannerView scannerView;

    /**
     * RelativeLayout for showing @string khalafi info
     */
    RelativeLayout infoLayout;

    /**
     * ScrolView is container of our activity layout
     */
    ScrollView scrollContainer;

    /**
     * Call to inquiry barcode needed data!
     */
    private void inquireTrafficFines(String barCode) {

        // The inquiry can be triggered before the vehicle picker has returned a result, so it is
        // refused here rather than building a request with no plate.
        if (selectedVehicle == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.no_vehicle_selected), Toast.LENGTH_LONG).show();
            return;
        }

        // Request body is the barcode plus a nested "pelake" object carrying the four plate parts
        // of the selected vehicle; a JSONException is only logged, and the request is still sent
        // with whatever was put so far.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("BarCode", String.valueOf(barCode));
            JSONObject pelakeObject = new JSONObject();

            pelakeObject.put("RegionPelak", selectedVehicle.getRegionPelak());
            pelakeObject.put("TwoNumPelak", selectedVehicle.getTwoNumPelak());
            pelakeObject.put("AlphabetPelak", selectedVehicle.getAlphabetPelak());
            pelakeObject.put("ThreeNumPelak", selectedVehicle.getThreeNumPelak());
            jsonObject.put("pelake", pelakeObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The overlay is shown once the request has been handed to the thread pool, and onComplete
        // hides it again whichever result callback ran.
        new ApiRequest("/Khalafi/TrafficFinesInquiry", jsonObject, true) {
            @Override
            public void onSuccess(JSONObject object) {
                UiUtils.logDebug("Khalafi", "result TrafficFinesInquiry! : " + object);

                // When Success is false or missing, the server's MessageDes is shown with no click
                // action, so the activity stays open for another try.
                if (object.optBoolean("Success", false)) {
                    JSONObject data = object.optJSONObject("Data");

                    // A response that reports success but lacks Data or Status makes
                    // requireNonNull throw inside this callback.
                    JSONObject status = Objects.requireNonNull(data).optJSONObject("Status");
                    String code = Objects.requireNonNull(status).optString("Code");
                    String desc = status.optString("Description");

                    // Only status code G00000 is treated as a found result; any other code shows
                    // the server's Description, and dismissing that dialog closes the activity.
                    if (code.equals("G00000")) {
                        JSONObject parameters = data.optJSONObject("Parameters");
                        String plateNumber = Objects.requireNonNull(parameters).optString("PlateNumber");
                        String totalAmount = parameters.optString("TotalAmount");
                        String totalValidForPaymentCount = parameters.optString("TotalValidForPaymentCount");
                        // This local list shadows the static field of the same name; it is copied
                        // to the field only after the plate check below passes.
                        ArrayList<Khalafi> khalafiList = new ArrayList<>();
                        JSONArray arr = parameters.optJSONArray("Details");
                        // A missing Details array throws here, and entries that are not JSON
                        // objects are skipped without error.
                        for (int i = 0; i < Objects.requireNonNull(arr).length(); i++) {
                            try {
                                if (arr.get(i) instanceof JSONObject) {
                                    JSONObject khalafi = (JSONObject) arr.get(i);
                                    String Amount = khalafi.optString("Amount");
                                    String BillID = khalafi.optString("BillID");
                                    String City = khalafi.optString("City");
                                    String DateTime = khalafi.optString("DateTime");
                                    String Delivery = khalafi.optString("Delivery");
                                    String PaymentID = khalafi.optString("PaymentID");
                                    String Type = khalafi.optString("Type");
                                    String Location = khalafi.optString("Location");
                                    boolean IsPaied = khalafi.optBoolean("IsPaied");
                                    String Dte = khalafi.optString("Dte");

                                    Khalafi khalafiInfo = new Khalafi();

                                    // Field mapping is not one-to-one by name: Type goes to desc,
                                    // Delivery goes to type, and the plate from the response
                                    // parameters is copied into every item.
                                    khalafiInfo.setPrice(Amount);
                                    khalafiInfo.setCity(City);
                                    khalafiInfo.setGhabzId(BillID);
                                    khalafiInfo.setPardakhtId(PaymentID);
                                    khalafiInfo.setDate(DateTime);
                                    khalafiInfo.setPlace(Location);
                                    khalafiInfo.setDesc(Type);
                                    khalafiInfo.setType(Delivery);
                                    khalafiInfo.setPlak(plateNumber);
                                    khalafiInfo.setPaid(IsPaied);
                                    khalafiInfo.setPayDate(Dte);

                                    khalafiList.add(khalafiInfo);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // The plate check is a substring test; with a three-number part of "123",
                        // any PlateNumber containing "123" anywhere is accepted.
                        if (plateNumber.contains(selectedVehicle.getThreeNumPelak())) {
                            GhabziNoKhalafiActivity.this.khalafiList = khalafiList;
                            GhabziNoKhalafiListActivity.start(GhabziNoKhalafiActivity.this, khalafiList, totalAmount, totalValidForPaymentCount, plateNumber, selectedVehicle);
                        } else {
                            // A barcode whose plate does not match the selected vehicle shows a
                            // fixed message, and closing that dialog finishes the activity.
                            UiUtils.showDialog(GhabziNoKhalafiActivity.this,
                                    new MessageDialog(GhabziNoKhalafiActivity.this,
                                            "بارکد وارد شده متعلق به این خودرو نمی باشد\n" +
                                                    "لطفا اطلاعات خودرو را از منوی پروفایل > خودروهای من ، بررسی کنید",
                                            view -> {
                                                finish();
                                            }, 3, null));
                        }
                    } else {
                        UiUtils.showDialog(GhabziNoKhalafiActivity.this, new MessageDialog(GhabziNoKhalafiActivity.this, desc, view -> finish(), 0, null));
                    }
                } else {
                    String MessageDes = object.optString("MessageDes");
                    UiUtils.showDialog(GhabziNoKhalafiActivity.this, new MessageDialog(GhabziNoKhalafiActivity.this, MessageDes, null, 2, null));
                }


            }

            @Override
            public void onError(String message, String title) {
                // If the error text contains the fixed "invalid" word, the vehicle picker is
                // reopened and AddVehicleActivity is started on top of it with the current
                // vehicle; any other error closes this activity.
                UiUtils.showDialog(GhabziNoKhalafiActivity.this, new MessageDialog(GhabziNoKhalafiActivity.this, message, view -> {
                    if (message.contains("نامعتبر")) {
                        selectVehicle(inquireButton);
                        startActivity(AddVehicleActivity.createIntent(GhabziNoKhalafiActivity.this, selectedVehicle));
                    } else {
                        finish();
                    }
                }, 3, null));
            }

            @Override
            public void onFailure(String message, String title) {
                // Network or transport failures always end the activity once the dialog is
                // dismissed.
                UiUtils.showDialog(GhabziNoKhalafiActivity.this, new MessageDialog(GhabziNoKhalafiActivity.this,
                        message, view -> {
                    GhabziNoKhalafiActivity.this.finish();
                }, 3, null));
            }

            @Override
            public void onComplete(JSONObject result) {
                progressContainer.setVisibility(View.GONE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Brought to front so the overlay covers the camera view that sits in the same layout.
        progressContainer.bringToFront();
        progressContainer.invalidate();
        progressContainer.setVisibility(View.VISIBLE);
    }


    /**
     * Convenience launcher; no extras are passed, so the vehicle is always chosen inside this
     * activity.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, GhabziNoKhalafiActivity.class));
    }

    /**
     * Wired as the click handler of infoLayout; shows a plain dialog with the fines info layout,
     * whose close button only dismisses it.
     */
    public void ShowKhalafiInfo(View view) {
        final Dialog dialog = new Dialog(view.getContext());
        dialog.setContentView(getLayoutInflater().inflate(R.layout.khalafiinfo_layout, null));
        dialog.setTitle("نکات خلافی خودرو");
        Button close = dialog.findViewById(R.id.btn_close);
        close.setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * check if given input Length size is 8 or 9
     */
    public boolean isBarcodeLengthValid(int barcodeSize) {
        // Checks length only, not content: 8 gives true and 10 gives false, while manual input
        // with letters still passes this test.
        return ArrayUtils.contains(new int[]{8, 9}, barcodeSize);
    }

    /**
     * Request for camera permission
     */
    public void requestCameraPermission() {
        // A granted permission needs no action because the camera is started in onResume; a
        // permanent denial sends the user to the app settings, and the rationale case continues
        // the request without showing an explanation.
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.CAMERA)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        if (response.isPermanentlyDenied())
                            // open device settings when the permission is
                            // denied permanently
                            openAppSettings();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, final PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    @Override
    public void handleResult(Result result) {
        // Scanned text is accepted only if it is all digits and 8 or 9 long, for example
        // "12345678" passes and "1234567A" fails; in either case scanning resumes afterwards so
        // the next barcode can be read.
        String reault = result.getText();
        UiUtils.logInfo("BarCode", result.getText());
        // Logs the simple name of the format's enum class, not the format itself.
        UiUtils.logInfo("BarCode", result.getBarcodeFormat().getDeclaringClass().getSimpleName());

        if (reault.matches("[0-9]+") && (reault.length() == 8 || reault.length() == 9)) { // digits only, 8 or 9 long
            // Plays a short confirmation tone of 150 ms and releases the generator after the same
            // delay, posted on the input view so it runs on the UI thread.
            ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
            toneGenerator.startTone(44, 150);
            barcodeInput.postDelayed(toneGenerator::release, 150);
            barcodeInput.setText(reault);
            // Scrolls to the bottom so the filled input and the inquiry button are in view; the
            // inquiry itself is not started by a scan.
            scrollContainer.fullScroll(ScrollView.FOCUS_DOWN);
        } else {
            UiUtils.showDialog(this, new MessageDialog(this, "بارکد بایستی 8 یا 9 رقمی باشد", null, 3, null));
        }


        // Resume scanning for the next barcode
        scannerView.resumeCameraPreview(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 102 is the vehicle picker launched by selectVehicle; cancelling it, or returning no
        // vehicle, closes this activity.
        switch (requestCode) {
            case 102:
                if (resultCode == Activity.RESULT_OK) {
                    Vehicle crrSelectedVehicle = (Vehicle) data.getSerializableExtra("selectedVehicle");
                    selectedVehicle = crrSelectedVehicle;
                    if (selectedVehicle == null) {
                        finish();
                    } else {
                        // Prefills the input with the vehicle's stored barcode, which may be
                        // empty, null or the literal text "null".
                        barcodeInput.setText(selectedVehicle.getBarcode());

                        // Only a real stored barcode triggers the inquiry, through performClick so
                        // the same empty and length checks as a manual tap apply.
                        if (!TextUtils.isEmpty(selectedVehicle.getBarcode()) && selectedVehicle.getBarcode() != null && !selectedVehicle.getBarcode().equals("null")) {
                            inquireButton.performClick();
                        } else {
                            // Posted with a 100 ms delay before showing the help dialog; its first
                            // action asks for camera permission so the user can scan, and the
                            // second opens the info dialog through infoLayout's click handler.
                            barcodeInput.postDelayed(() -> {
                                UiUtils.showDialog(this,
                                        new MessageDialog(GhabziNoKhalafiActivity.this, "راهنما", "برای این خودرو بارکدی ثبت نشده است.\nلطفا بارکد مندرج در پشت کارت خودرو را وارد یا اسکن نمائید.", view -> {
                                            requestCameraPermission();
                                        }, 1, view -> {
                                            infoLayout.performClick();
                                        }));
                            }, 100);
                        }

                    }

                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Required override of the base activity's resume hook; nothing extra is done here.
     */
    @Override
    void afterResume() {

    }

    @Override
    public void onBackPressed() {
        // Calls finish after the default back handling so the activity is closed even if the base
        // class overrides back navigation.
        super.onBackPressed();
        finish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_khalafi_ghabzino);

        inquireButton = (Button) findViewById(R.id.btn_inquiry_originality);
        barcodeInput = (EditText) findViewById(R.id.et_part_serial_field);
        cameraContainer = (FrameLayout) findViewById(R.id.camera_container);
        // progressContainer is an inherited field; it must be assigned here before
        // inquireTrafficFines shows or hides it.
        progressContainer = (ProgressbarContainer) findViewById(R.id.loading_container);

        infoLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        infoLayout.setOnClickListener(this::ShowKhalafiInfo);

        scrollContainer = (ScrollView) findViewById(R.id.scrollView);
        // Keeps the screen awake while this layout is shown, so scanning is not cut off by the
        // display timeout.
        inquireButton.setKeepScreenOn(true);

        // The scanner is restricted to CODE_128 barcodes only, with autofocus and a loose aspect
        // tolerance for the preview.
        scannerView = new ZXingScannerView(this);
        List<BarcodeFormat> formats = new ArrayList<>();
        formats.add(BarcodeFormat.CODE_128);
        scannerView.setFormats(formats);
        scannerView.setAutoFocus(true);
        scannerView.setAspectTolerance(0.5f);

        cameraContainer.addView(scannerView);
        // Clears any earlier error, then rejects an empty or wrongly sized barcode with an inline
        // error before sending the inquiry; any exception thrown while doing so is only logged.
        inquireButton.setOnClickListener(view -> {
            try {
                barcodeInput.setError(null);
                String barcode = barcodeInput.getText().toString();
                if (barcode.isEmpty()) {
                    barcodeInput.setError(getString(R.string.please_fill_barcode));
                } else if (!isBarcodeLengthValid(barcode.length())) {
                    barcodeInput.setError(getString(R.string.please_fill_correct_barcode));
                } else {
                    inquireTrafficFines(barcode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // for check for select vehicle
        if (selectedVehicle == null) {
            // On a fresh instance the field is still null, so the vehicle picker opens as soon as
            // the activity is created.
            selectVehicle(inquireButton);
        }
    }

    @Override
    protected void onPause() {
        // Camera is released before the base pause handling so other apps can use it while this
        // activity is in the background.
        scannerView.stopCamera();   // Stop camera on pause
        super.onPause();
    }


    @Override
    protected void onResume() {
        // The result handler is registered before the camera starts so that no decoded frame is
        // delivered without a handler.
        super.onResume();
        // Register ourselves as a handler for scan results.
        scannerView.setResultHandler(this);
        // Start camera on resume
        scannerView.startCamera();
    }

    /**
     * Takes a View so it can be used as a click handler; the result comes back in onActivityResult
     * under request code 102.
     */
    public void selectVehicle(View view) {
        Intent intent = VehicleListActivity.createIntent(
                this,
                "برای کدام یک از خودروهای خودتان میخواهید استعلام جریمه بگیرید؟",
                true,
                "TrafficFinesInquiry"
        );
        startActivityForResult(intent, 102);
    }


}
