/*
 * Shows one tappable row per bill entry that the previous screen placed in Template. For a tapped
 * row it fetches a PDF link, downloads the file into app storage and opens BillReportWeb to
 * display it. onCreate reads agent and vin from the Intent extras and builds the rows. A row's
 * click stores its code in paziresh and starts AsyncGetBillReport, which asks the web service for
 * a URL. An http URL goes to DownloadTask, which streams it into isaco.pdf while driving
 * mProgressDialog and holding a partial wake lock, then starts the viewer on success.
 */
package aftersales;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import androidx.core.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import formstyle.TransparentProgressDialog;

import ir.landatix.isaco.BaseClass;
import ir.landatix.isaco.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import utility.BillEntity;
import utility.Template;

import webservice.CheckNetwork;
import webservice.WebService;

public class BillReportList extends BaseClass {

	/**
	 * Static reference to the live instance. onDestroy clears it only if it still points here, so
	 * a newer instance is not wiped.
	 */
	public static Activity billreportlist;
	ProgressDialog mProgressDialog;
    String [] permString = {
        	    Manifest.permission.WRITE_EXTERNAL_STORAGE
        	    , Manifest.permission.WAKE_LOCK
            	};
    /**
     * Request code; it must match case 200 in onRequestPermissionsResult.
     */
    int permCode = 200;
    boolean hasAndroidPermissions = false;
	LayoutInflater mInflater;
	ViewGroup container;
	TransparentProgressDialog pbHeaderProgress;
	List<BillEntity> billList;
	String agent;
	/**
	 * Code of the most recently tapped row; AsyncGetBillReport reads it on its background thread.
	 */
	String paziresh;
	String vin;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (billreportlist == this)
			billreportlist = null;
		if (pbHeaderProgress != null)
			pbHeaderProgress.dismiss();
	}
	
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 200:

                // Any denied permission sets the flag false and returns; the flag becomes true
                // only when every entry is granted. An empty grantResults array leaves it
                // unchanged.
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        hasAndroidPermissions = false;
                        return;
                    } else {
                        hasAndroidPermissions = true;
                    }
                }

                break;
        }
    }
	

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.productsdetail);
		
		TextView footer = (TextView) findViewById(R.id.textView2);
		footer.setText(R.string.st_billreport);
		
		billreportlist = BillReportList.this;
		
		Intent intent = getIntent();
		agent = intent.getStringExtra("agent");
		vin = intent.getStringExtra("vin");
		
    	// Runtime permission requests exist from API 23; earlier versions grant at install time,
    	// so the flag is set directly.
    	if (Build.VERSION.SDK_INT >= 23) 
    		ActivityCompat.requestPermissions(this, permString, permCode);
    	else
    	{
    		hasAndroidPermissions = true;
    	}    	
		
		// Progress dialog for DownloadTask, indeterminate until the first progress update. Because
		// it is cancelable, cancelling it cancels the running download through the listener set in
		// AsyncGetBillReport.
		mProgressDialog = new ProgressDialog(BillReportList.this);
        mProgressDialog.setMessage(getString(R.string.st_download_status));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);
        
        final Context context = getApplicationContext();
        mInflater = LayoutInflater.from(context);
		container = (ViewGroup) findViewById(R.id.container);
		
		// Null when nothing was stored; the screen then stays empty.
		billList = Template.getBillReportUrlList();
		
		if(billList != null)
		{
			for(final BillEntity billEntity:billList)
			{				
				View myLayout = mInflater.inflate(R.layout.agentcontainer, null);
				
				TextView txt = (TextView) myLayout.findViewById(R.id.textfa);						
				txt.setText(getResources().getString(R.string.st_agent) + " : " + billEntity.getCode());
				txt = (TextView) myLayout.findViewById(R.id.texten);
				txt.setText(getResources().getString(R.string.st_date) + " : " + billEntity.getDate());
				
				LinearLayout btn = (LinearLayout) myLayout.findViewById(R.id.listbutton);
				btn.setId(billEntity.getId());
				btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						int MID = arg0.getId();	
						
						if (CheckNetwork.haveNetworkConnection(getApplicationContext())) 
						{
							// Each listener captures its own entity, so every row sends its own
							// code into the shared paziresh field, which the latest tap
							// overwrites.
							paziresh = (String)billEntity.getCode();
							// agent and vin come from Intent extras and are null if the screen was
							// started without them.
							if(agent != null && paziresh != null && vin != null)
							{
								if (pbHeaderProgress == null)
									pbHeaderProgress = new TransparentProgressDialog(BillReportList.this, R.drawable.loading);
								
								AsyncGetBillReport task = new AsyncGetBillReport();
								task.execute();
							}
							else
							{
								Toast msg = Toast.makeText(getApplicationContext(), R.string.st_alert_information_incomplete, Toast.LENGTH_LONG);
								msg.show();						
							}		
						}
						else 
						{
							new AlertDialog.Builder(BillReportList.this).setTitle(R.string.st_alert_nointernet)
								.setMessage(R.string.st_alert_checkinternet)
								.setCancelable(false)
								.setPositiveButton(R.string.st_accept,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,int which) {
												Toast msg = Toast.makeText(getApplicationContext(),
													R.string.st_alert_checkinternet,Toast.LENGTH_LONG);
												msg.show();
											}
										}).setIcon(android.R.drawable.ic_dialog_alert).show();
						}
					}
				});
				
				// Adds a 50-pixel bottom margin to the row whose id equals list size minus one,
				// for example id 2 in a three-entry list.
				if(billEntity.getId() == (billList.size() -1))
				{
					LinearLayout drow = (LinearLayout) myLayout.findViewById(R.id.linearlayout);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) drow.getLayoutParams();
					params.setMargins(0, 0, 0, 50); /*setMargins(left, top, right, bottom)*/                
					drow.setLayoutParams(params);
				}
				container.addView(myLayout);
			}
		}
	}
	
	/*
	 * Bill Report
	 */
	private class AsyncGetBillReport extends AsyncTask<String, Void, Void> {

		String billReportUrl;

		@Override
		protected void onPreExecute() {
			if (pbHeaderProgress.isShowing() == false) {
				pbHeaderProgress.show();
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			billReportUrl = WebService.getBillReportUrl(agent, paziresh, vin);
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			pbHeaderProgress.dismiss();
			if (billReportUrl != null) {
				// Only a reply starting with "http" is treated as a download link; any other text,
				// like a null reply, shows the connection-failure toast.
				if(billReportUrl.startsWith("http"))
				{
					final DownloadTask downloadTask = new DownloadTask(BillReportList.this);
			        // The listener is replaced for every new download, so cancelling the dialog
			        // targets the latest task.
			        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			            @Override
			            public void onCancel(DialogInterface dialog) {
			                downloadTask.cancel(true);
			            }
			        });
					// The network is checked again before the download starts.
					if (CheckNetwork.haveNetworkConnection(getApplicationContext())) 
					{
						downloadTask.execute(billReportUrl);
					}
					else 
					{
						new AlertDialog.Builder(BillReportList.this).setTitle(R.string.st_alert_nointernet)
							.setMessage(R.string.st_alert_checkinternet)
							.setCancelable(false)
							.setPositiveButton(R.string.st_accept,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int which) {
											Toast msg = Toast.makeText(getApplicationContext(),
												R.string.st_alert_checkinternet,Toast.LENGTH_LONG);
											msg.show();
										}
									}).setIcon(android.R.drawable.ic_dialog_alert).show();
					}											
				}
				else
				{
					Toast msg = Toast.makeText(getApplicationContext(), R.string.st_alert_connectionfaild, Toast.LENGTH_LONG);
					msg.show();
				}
			} 
			else
			{
				Toast msg = Toast.makeText(getApplicationContext(), R.string.st_alert_connectionfaild, Toast.LENGTH_LONG);
				msg.show();
			}
		}
	}
	
    /**
     * Downloads one URL into isaco.pdf in the app's files directory, replacing earlier content.
     * The String result is null on success or after cancellation, and otherwise text describing
     * the HTTP status or exception. onPostExecute uses it to choose between an error toast and
     * opening the viewer.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private PowerManager.WakeLock mWakeLock;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // A non-200 status ends the task with text such as "Server returned HTTP 404 Not
                // Found" before the output file is opened.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }
                // This is -1 when the server sends no length; progress is then never published and
                // the dialog stays indeterminate.
                int fileLength = connection.getContentLength();
                input = connection.getInputStream();
                output = new FileOutputStream(new File(context.getFilesDir(), "isaco.pdf"));

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // Cancellation is checked between 4096-byte reads, so cancel(true) stops the
                    // loop at the next chunk; bytes already written stay in the file.
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // Percentage of bytes so far: 2048 of 8192 gives 25. total is a long, so the
                    // multiplication by 100 happens before division without int overflow.
                    if (fileLength > 0)
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any failure, including a malformed URL or a write error, is returned as text
                // instead of thrown.
                return e.toString();
            } finally {
                // Closes whatever was opened on every exit path; errors while closing are only
                // logged.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } 
                catch (IOException ignored) {
                	ignored.printStackTrace();
                }
                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A partial wake lock keeps the CPU running while the screen is off during the
            // download; it is released in onPostExecute or onCancelled.
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,getClass().getName());
            mWakeLock.acquire();
            mProgressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // The first update switches the dialog from an indeterminate display to a 0–100 bar.
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);
            // onPostExecute is skipped on cancel, so the wake lock is released here
            if (mWakeLock != null && mWakeLock.isHeld())
                mWakeLock.release();
        }

        @Override
        protected void onPostExecute(String result) {
            // Reached only when the task was not cancelled, so the lock acquired in onPreExecute
            // is still held.
            mWakeLock.release();
            mProgressDialog.dismiss();
            if (result != null)
                Toast.makeText(context, getString(R.string.st_download_error) + ": " + result, Toast.LENGTH_LONG).show();
            else
            {
            	Toast.makeText(context, getString(R.string.st_download_complete), Toast.LENGTH_SHORT).show();
            	// The viewer reads the same fixed file name, so no extras are passed.
            	Intent i = new Intent(BillReportList.this, BillReportWeb.class);
    			startActivity(i);
            }
        }
    }
    
    
}
