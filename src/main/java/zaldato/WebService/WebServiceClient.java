/*
 * Background task that sends one SOAP 1.1 request to EKI_WEBSERVICE_URL and hands the response
 * body to an AsyncResponse delegate. execute(operationName, argument) builds a request whose
 * single arg0 property holds the argument; the SOAP action is the method field, which only the
 * constructors that take method set. onPreExecute notifies the delegate and may show a progress
 * dialog. doInBackground makes the call off the UI thread. onPostExecute dismisses the dialog and
 * passes the result, or null on any failure, to the delegate.
 */
package zaldato.WebService;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.Toast;

import zaldato.LoadingFragmentDialog;

import formstyle.TransparentProgressDialog;

import ir.landatix.isaco.R;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import webservice.WebService.HttpTransportSE;

public class WebServiceClient extends AsyncTask<String, Void, Object> {

    public static String EKI_WEBSERVICE_URL = "https://gateway.roadside.example/Service/MobileGateway";


    TransparentProgressDialog pbHeaderProgress;
    public String NAMESPACE = "http://proxy.zaldato.com";
    private AsyncResponse delegate = null;
    private String url = null;
    /**
     * Defaults to true; only the constructors taking a boolean can turn the progress dialog off.
     */
    private boolean showLoading = true;
    private LoadingFragmentDialog loadingFragment = null;
    private Activity context;
    private String jsonParams;
    private String method;


    public WebServiceClient(Activity context, AsyncResponse asyncResponse) {
        this.context = context;
        delegate = asyncResponse;
    }

    public WebServiceClient(Activity context, String method, String jsonParams, AsyncResponse asyncResponse) {
        delegate = asyncResponse;
        this.jsonParams = jsonParams;
        this.context = context;
        showLoading = true;
        this.method = method;
    }

    public WebServiceClient(boolean showLoading, Activity context, AsyncResponse asyncResponse) {
        this.context = context;
        delegate = asyncResponse;
        this.showLoading = showLoading;
    }

    public WebServiceClient(boolean showLoading, Activity context, String method, String jsonParams, AsyncResponse asyncResponse) {
        delegate = asyncResponse;
        this.context = context;
        this.showLoading = showLoading;
        this.jsonParams = jsonParams;
        this.method = method;

    }

    /**
     * Returns true whenever any active network info exists, without checking whether that network
     * is actually connected.
     */
    private boolean checkConnectivity() {
        ConnectivityManager connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connec.getActiveNetworkInfo();
        if (mobile != null) {
            return true;
        } else {

            return false;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        delegate.preExecute();

        // With no connection only a toast appears; the task still runs doInBackground, whose call
        // then fails and yields null.
        if (checkConnectivity()) {
            if (pbHeaderProgress == null)
                pbHeaderProgress = new TransparentProgressDialog(context, R.drawable.loading);
            if (!pbHeaderProgress.isShowing())
                if (showLoading)
                    pbHeaderProgress.show();
        } else {
            Toast.makeText(context, "عدم دسترسی به اینترنت", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected Object doInBackground(String... params) {
        // params[0] is the operation name and params[1] the argument, so execute needs at least
        // two strings.
        SoapObject soapParams = new SoapObject(NAMESPACE, params[0]);
        PropertyInfo namesPropertyInfo = new PropertyInfo();
        namesPropertyInfo.namespace = "";
        namesPropertyInfo.name = "arg0";
        namesPropertyInfo.setValue(params[1]);
        soapParams.addProperty(namesPropertyInfo);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(soapParams);
        envelope.avoidExceptionForUnknownProperty = true;

        HttpTransportSE androidHTTp = new HttpTransportSE(EKI_WEBSERVICE_URL);
        androidHTTp.debug = true;
        SoapObject soupResult = null;

        try {

            // Any exception, including a failed cast when bodyIn is not a SoapObject, leaves
            // soupResult null for the delegate.
            androidHTTp.call(method, envelope);
            soupResult = (SoapObject) (envelope.bodyIn);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return soupResult;
    }

    @Override
    protected void onPostExecute(Object s) {
        super.onPostExecute(s);
        // The dialog is only created when a connection was available
        if (pbHeaderProgress != null)
            pbHeaderProgress.dismiss();
        delegate.postExecute(s);


    }
}
