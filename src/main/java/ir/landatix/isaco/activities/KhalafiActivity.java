/*
 * Runs a fines inquiry on a remote web form inside a WebView and returns its results through a
 * JavaScript bridge. After each page load, onPageFinished injects scripts chosen by the page's
 * pageid. On the form page these scripts send the captcha image, the last-update text and the
 * error area to JsInterface, which is registered as "Android". On the result page they send the
 * plate parts, fine count, total and fines table. The user types or scans a numeric barcode, or
 * picks a saved vehicle, and types the captcha. submitInquiry then fills the site's inputs and
 * clicks its submit button. Bridge callbacks post their view work to the UI thread.
 */
package ir.landatix.isaco.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import shared.app.core.dialogs.MessageDialog;
import shared.app.core.utils.NetworkUtils;
import shared.app.core.utils.UiUtils;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import ir.landatix.isaco.R;
import ir.landatix.isaco.adapters.VehicleAdapter;
import ir.landatix.isaco.models.DataManager;
import ir.landatix.isaco.models.Statics;
import ir.landatix.isaco.models.vehicle.Vehicle;
import ir.landatix.isaco.views.MasAutoCompleteTextView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ResultHandler so that handleResult receives every code the embedded scanner decodes.
 */
public class KhalafiActivity extends MasActivity implements ZXingScannerView.ResultHandler {

    /**
     * Holds the site's page; the injected scripts and submitInquiry run against whatever page it
     * currently shows.
     */
    WebView webView;
    /**
     * Covers the captcha image while a new one loads: RefreshCapcha shows it and getResult hides
     * it once the new bitmap is set.
     */
    RelativeLayout loadingPanel;
    private MasAutoCompleteTextView plateSerialField;
    private EditText capchaField;
    private TextInputLayout captchaInputLayout;
    private ImageView captchaImage;
    private ScrollView scrollView;
    protected ProgressBar loadingProgressBar;
    protected RelativeLayout loadingContainer;
    private ZXingScannerView barcodeScanner;
    /**
     * Kept so that repeated bad scans reuse one visible dialog instead of stacking a new one per
     * frame.
     */
    private MessageDialog errorDialog;
    /**
     * Created on the first valid scan and released in onDestroy.
     */
    private ToneGenerator toneGen;

    public static Intent getStartIntent(Context context) {
        return new Intent(context, KhalafiActivity.class);
    }

    /**
     * The police site's inquiry form; scheme and host come from the fines-site setting.
     */
    private static String inquiryPageUrl() {
        // The pageid in this address is the same value onPageFinished checks to recognise the form
        // page.
        return Statics.getFinesSiteAddress() + "/index.jsp?siteid=1&fkeyid=&siteid=1&pageid=2371666";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The vehicle picked in selectVehicle fills the barcode field.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null && data.getSerializableExtra("selectedVehicle") != null)
            plateSerialField.setText(((Vehicle) data.getSerializableExtra("selectedVehicle")).getBarcode());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_khalafi);
        loadingProgressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
        loadingContainer = (RelativeLayout) findViewById(R.id.loading_container);
        loadingPanel = (RelativeLayout) findViewById(R.id.loadingPanel);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        captchaImage = (ImageView) findViewById(R.id.imgkhalaficaptcha);
        webView =  (WebView) findViewById(R.id.wvkhalafi);
        WebSettings webSettings = webView.getSettings();
        // JavaScript is required for every injected script and bridge call below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        final JsInterface jsInterface = new JsInterface(this);
        // The name "Android" is the object the injected scripts call, as in
        // Android.getResult(dataURL).
        webView.addJavascriptInterface(jsInterface, "Android");

        barcodeScanner = new ZXingScannerView(this);
        // Only CODE_128 is decoded, so other barcode types on the card are ignored by the scanner.
        List<BarcodeFormat> formats = new ArrayList<>();
        formats.add(BarcodeFormat.CODE_128);
        barcodeScanner.setFormats(formats);
        barcodeScanner.setAutoFocus(true);
        barcodeScanner.setAspectTolerance(0.5f);

        webView.loadUrl(inquiryPageUrl());

        FrameLayout cameraContainer = (FrameLayout) findViewById(R.id.camera_container);
        cameraContainer.addView(barcodeScanner);

        plateSerialField = (MasAutoCompleteTextView) findViewById(R.id.et_part_serial_field);
        capchaField = (EditText) findViewById(R.id.et_capcha_field);
        captchaInputLayout = (TextInputLayout) findViewById(R.id.capcha_input_layout);

        // The Done key submits the form; both branches return false, so the event is not marked
        // consumed.
        TextView.OnEditorActionListener keyListener = (textView, id, keyEvent) -> {
            if (id == EditorInfo.IME_ACTION_DONE) {
                submitInquiry();
                return false;
            }
            return false;
        };

        plateSerialField.setOnEditorActionListener(keyListener);

        Button submitInquiryButton = (Button) findViewById(R.id.btn_inquiry_originality);
        submitInquiryButton.setOnClickListener(view -> {
            try {
                KhalafiActivity.this.submitInquiry();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Asks for the camera when it is not granted (request code 2); onResume starts the camera
        // without waiting for the answer.
        if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
            int requestID = 2;
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, requestID);
        }

        webView.setWebViewClient(new WebViewClient() {

            Handler handler;

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                handler = new Handler();

                // The overlay shown in onPageStarted or submitInquiry is hidden after every
                // finished load.
                handler.post(() -> setLoadingVisible(false));

                // Pages under the fines site address are matched by pageid; any other URL is shown
                // as the message of a dialog.
                if (url.startsWith(Statics.getFinesSiteAddress())) {
                    Uri Uri = android.net.Uri.parse(url);
                    Uri.getAuthority();
                    Uri.getPath();
                    Uri.getScheme();
                    Uri.getQueryParameterNames();
                    // pageid picks the script: the form page gets three scripts and the result
                    // page gets one; other pages get none.
                    String pageContentId = Uri.getQueryParameter("pageid");

                    if ("2371666".equals(pageContentId)) {
                        // Inquiry form: read the last update date, copy the captcha image and check for a wrong captcha
                        webView.loadUrl("javascript: var tarikh = $('span[style*=\"COLOR: blue\"]').html(); Android.settarikh(tarikh);");
                        // Draws the captcha img onto a canvas at its natural size and sends it as
                        // a PNG data URL, which getResult decodes into captchaImage.
                        view.loadUrl("javascript: var img= document.getElementById(\"capimg\") ; var canvas = document.createElement('canvas'); canvas.width = img.naturalWidth;canvas.height = img.naturalHeight; var ctx = canvas.getContext('2d'); ctx.drawImage(img, 0, 0); var dataURL = canvas.toDataURL('image/png'); Android.getResult(dataURL);");
                        // Sends the PrintArea HTML so that checkCapchaistrue can look for the
                        // wrong-captcha message.
                        view.loadUrl("javascript: var PrintArea = $('#PrintArea').html(); Android.checkCapchaistrue(PrintArea);");
                    } else if ("2542".equals(pageContentId)) {
                        // Result page: hand the plate parts, fine count, total price and fines table to the bridge
                        webView.loadUrl("javascript: var p1 = $('#p5').html(); var p2 = $('#p4').html(); var p3 = $('#p3').html(); var count = $('#jam').html(); var sumprice = $('#SpnSumPrices').html(); var table = $('#t1 > tbody').html(); Android.goTokhalafiInfo(p1,p2,p3,count,sumprice,table);");
                    }
                } else {
                    MessageDialog dialog = new MessageDialog(KhalafiActivity.this, url, v -> {

                    }, 1, view1 -> view1.getId());
                    UiUtils.showDialog(KhalafiActivity.this, dialog);
                }
            }

            @Override
            public void onPageStarted(final WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // With a VPN active the load is stopped and the dialog's button closes the
                // activity; otherwise the overlay shows until the page finishes.
                if (!NetworkUtils.isVpnOff())
                {
                    view.stopLoading();
                    UiUtils.showDialog(KhalafiActivity.this, new MessageDialog(KhalafiActivity.this, getString(R.string.vpn_error_fa), v -> KhalafiActivity.this.finish(),
                            0, null));
                }else {
                    setLoadingVisible(true);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Load errors are only logged; no dialog is shown for them.
                UiUtils.print("WEB_RESULT onReceivedError",error.toString());
            }
        });

        // Saved vehicles serve as suggestions, offered once two characters are typed.
        final List<Vehicle> vehicles = DataManager.getVehicles();
        final VehicleAdapter adapter = new VehicleAdapter(getApplicationContext(), android.R.layout.simple_list_item_2, vehicles);
        plateSerialField.setThreshold(2);
        plateSerialField.setAdapter(adapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released on pause; onResume sets the handler again and restarts it.
        barcodeScanner.stopCamera();
        webView.stopLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeScanner.setResultHandler(this);
        barcodeScanner.startCamera();
    }

    @Override
    protected void onDestroy() {
        // Frees the tone generator's native resources; the null check covers sessions with no
        // valid scan.
        if (toneGen != null) {
            toneGen.release();
            toneGen = null;
        }
        super.onDestroy();
    }

    private void setLoadingVisible(boolean visible) {
        if (visible) {
            // bringToFront places the overlay above the form views so it covers them while
            // loading.
            loadingContainer.bringToFront();
            loadingContainer.invalidate();
            loadingContainer.setVisibility(View.VISIBLE);
        } else {
            loadingContainer.invalidate();
            loadingContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Reloading the form page makes onPageFinished run the captcha script again, so a new captcha
     * image replaces the old one.
     */
    public void RefreshCapcha(View view) {
        webView.loadUrl(inquiryPageUrl());
        loadingPanel.setVisibility(View.VISIBLE);
    }

    public void selectVehicle(View view) {
        // The result comes back to onActivityResult under request code 0.
        Intent intent = VehicleListActivity.createIntent(this, "برای کدام یک از خودروهای خودتان میخواهید استعلام جریمه بگیرید؟", true, "TrafficFinesInquiry");
        startActivityForResult(intent, 0);
    }

    public void ShowKhalafiInfo(View view) {
        final Dialog dialog = new Dialog(view.getContext());
        dialog.setContentView(R.layout.khalafiinfo_layout);
        dialog.setTitle("نکات خلافی خودرو");

        Button dialogButton = (Button) dialog.findViewById(R.id.btn_close);
        dialogButton.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    @SuppressLint("StaticFieldLeak")
    protected void submitInquiry() {
        // Clears an earlier empty-field error before checking again.
        plateSerialField.setError(null);

        String plateSerialField = this.plateSerialField.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Only the plate/barcode field is required here; an empty captcha is still submitted and
        // left to the site to reject.
        if (TextUtils.isEmpty(plateSerialField)) {
            this.plateSerialField.setError(getString(R.string.empty_field_error_fa));
            focusView = this.plateSerialField;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            // Persian digits are turned into Latin ones before they are sent to the site
            String no = this.plateSerialField.getText().toString().replace("۰", "0").replace("۱", "1").replace("۲", "2").replace("۳", "3")
                    .replace("۴", "4").replace("۵", "5").replace("۶", "6").replace("۷", "7").replace("۸", "8").replace("۹", "9") ;
            String captcha = this.capchaField.getText().toString().replace("۰", "0").replace("۱", "1").replace("۲", "2").replace("۳", "3")
                    .replace("۴", "4").replace("۵", "5").replace("۶", "6").replace("۷", "7").replace("۸", "8").replace("۹", "9") ;
            // JavaScript is set on again before the script URL is loaded, since the javascript:
            // URL needs it.
            webView.getSettings().setJavaScriptEnabled(true);
            // The values are quoted as JavaScript string literals before they are put into the script
            String url ="javascript: $(\"input[name='hashtraghami']\").val("+JSONObject.quote(no)+"); $(\"input[name='capcha']\").val("+JSONObject.quote(captcha)+"); document.getElementById('submit').click();";
            // Runs in the loaded form page. A successful submit navigates to pageid 2542, where
            // onPageFinished extracts the results; a wrong captcha brings back the form, and
            // checkCapchaistrue then reports it.
            webView.loadUrl(url);
            UiUtils.log("KHALAFI","KHALAFI URL:"+url);
            UiUtils.hideKeyboard(this.plateSerialField);
            // Stays visible until the resulting page finishes loading.
            setLoadingVisible(true);
        }
    }

    @Override
    public void handleResult(Result result) {
        String code = result.getText();
        UiUtils.print("BarCode",result.getText());
        UiUtils.print("BarCode",result.getBarcodeFormat().getDeclaringClass().getSimpleName());
        // Accepts only 8 or 9 ASCII digits: "12345678" fills the field, while "1234567" or
        // "1234A678" shows the length dialog.
        if ((code.matches("[0-9]+")) && ((code.length() == 8) || (code.length() == 9))) {
            if (toneGen == null)
                toneGen = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
            toneGen.startTone(ToneGenerator.TONE_CDMA_PIP, 150);
            plateSerialField.setText(code);
            // Scrolls to the bottom of the form after filling the field.
            scrollView.fullScroll(View.FOCUS_DOWN);
        } else {
            // The scanner keeps decoding the same bad code, so a new dialog is made only when none
            // is already showing.
            if (errorDialog == null || !errorDialog.isShowing()) {
                errorDialog = new MessageDialog(this, "بارکد بایستی 8 یا 9 رقمی باشد", null, 0, null);
                UiUtils.showDialog(this, errorDialog);
            }
        }
        // The scanner pauses after each decode; without this call no further codes would be read.
        barcodeScanner.resumeCameraPreview(this);
    }

    @Override
    void afterResume() {

    }

    /**
     * Its methods run on the WebView's bridge thread, so they must not touch views directly; the
     * Handler is created during onCreate and therefore posts to the main thread.
     */
    public class JsInterface{

        Handler handler = new Handler();

        /**
         * The context argument is not stored; the inner class reaches the activity directly.
         */
        JsInterface(Context c) {
        }

        @JavascriptInterface
        public void checkCapchaistrue(String PrintArea){
            // The match includes a leading space and the trailing "!". On a match the form reloads
            // for a fresh captcha and the error shows under the captcha input.
            if (PrintArea.contains(" متن درون تصویر اشتباه وارد شده است!")){
                handler.post(() -> {
                    webView.loadUrl(inquiryPageUrl());
                    captchaInputLayout.setError("متن درون تصویر اشتباه وارد شده است");
                });

            }
        }

        @JavascriptInterface
        public void getResult(String data) {
            String result=data;
            // Only PNG data URLs are decoded; for other input the image and loadingPanel are left
            // as they are.
            if (result.startsWith("data:image/png;base64,")) {
                    captchaImage.post(() -> {
                        String answer = result.replace("data:image/png;base64,", "");
                        byte[] decodedString = Base64.decode(answer.getBytes(), Base64.DEFAULT);
                        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        captchaImage.setImageBitmap(decodedByte);
                        loadingPanel.setVisibility(View.GONE);
                    });
            }

        }

        @JavascriptInterface
        public void goTokhalafiInfo(String p1, String p2, String p3, String count, String sumprice, String table){

            // Reads as a result only when each of p1, p2 and p3 has at most six characters; for
            // example, a seven-character p1 leads to the no-fines dialog. The captcha field is
            // cleared before the list opens.
            if (!((p1.length()>6)||(p2.length()>6)||(p3.length()>6))){
                capchaField.post(() -> {
                    capchaField.setText("");
                    startActivity(KhalafiListActivity.getStartIntent(KhalafiActivity.this, p1,p2,p3,count,sumprice,table));
                });
            }else{
                // Called on the JavaBridge thread: the dialog is shown on the UI thread.
                capchaField.post(() -> UiUtils.showDialog(KhalafiActivity.this, new MessageDialog(KhalafiActivity.this, "خودرو بدون خلافی\nاطلاعاتی از خلافی این خودرو در سیستم موجود نیست", null, 3, null)));
            }

            UiUtils.print("WEB_RESULT p1",p1);
            UiUtils.print("WEB_RESULT p2",p2);
            UiUtils.print("WEB_RESULT p3",p3);
            UiUtils.print("WEB_RESULT count",count);
            UiUtils.print("WEB_RESULT sumprice",sumprice);
            UiUtils.print("WEB_RESULT table",table);

        }

        @JavascriptInterface
        public void settarikh(String tarikh){

            // Skips the literal text "undefined", then shows the date in a toast and in the
            // last-update label.
            if (!tarikh.equals("undefined")){
                handler.post(() -> {
                    Toast.makeText(getBaseContext(),
                            "آخرین تاریخ بروز رسانی: "+tarikh,
                            Toast.LENGTH_SHORT).show();
                    TextView txt_last_update = (TextView) findViewById(R.id.txt_last_update);
                    txt_last_update.setText("آخرین تاریخ بروز رسانی: "+tarikh);

                });
            }

        }
    }
}
