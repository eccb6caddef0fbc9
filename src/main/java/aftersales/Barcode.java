/*
 * Shows the items tied to the stored user code as a striped table. onCreate reads the third
 * "@"-separated field of the code in local database row 1 into in. AsyncHistory then sends that
 * value to the service in the background. On completion it builds a header row plus one row per
 * returned entry, or, when nothing came back, shows an error dialog that closes the screen.
 */
package aftersales;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import database.DBAdapter;

import formstyle.MyTextView;
import formstyle.TransparentProgressDialog;

import ir.landatix.isaco.BaseClass;
import ir.landatix.isaco.R;

import java.util.ArrayList;

import webservice.WebService;

public class Barcode extends BaseClass {
DBAdapter mydb;
/**
 * Entries are String arrays, and only elements 3 and 4 are displayed. The field is null when the
 * request returned nothing.
 */
ArrayList<String[]> barcode;
String in;
TransparentProgressDialog pbHeaderProgress;
@Override
protected void onDestroy() {
	super.onDestroy();
	if(pbHeaderProgress != null)
	{
		pbHeaderProgress.dismiss();
	}
}
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	this.setContentView(R.layout.history);
	TextView footertitle = (TextView) findViewById(R.id.textView2);
	footertitle.setText(R.string.st_serial);
	mydb = new DBAdapter(this);
	Cursor rs = mydb.getData(1);
	rs.moveToFirst();
	String strCode = rs.getString(rs.getColumnIndex("stringCode"));
	// Read on the main thread before the task starts, because AsyncHistory needs in as its request
	// argument. A code with fewer than three fields throws here.
	String[] detail = strCode.split("@");
	in = detail[2];
	rs.close();
	pbHeaderProgress = new TransparentProgressDialog(this, R.drawable.loading);
	AsyncHistory historytask = new AsyncHistory();
	historytask.execute();
}
private class AsyncHistory extends AsyncTask<String, Void, Void>{
	
	@Override
	protected Void doInBackground(String... params) {
		barcode = WebService.GetBarcode(in);
		return null;
	}
	@Override
	protected void onPostExecute(Void result) {
		if (barcode != null) {
			Context context=getApplicationContext();
			ViewGroup container = (ViewGroup) findViewById(R.id.container);
			TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			TableRow.LayoutParams rowParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0,1.0f);
			TableRow.LayoutParams myTextViewParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,1.0f);
			TableLayout tableLayout = new TableLayout(context);
			tableLayout.setLayoutParams(tableParams);
			TableRow tr1 = new TableRow(context);
			tr1.setLayoutParams(rowParams);
			tr1.setPadding(2, 2, 2, 2);
			MyTextView part = new MyTextView(context);
			part.setLayoutParams(myTextViewParams);
			part.setText(R.string.st_device_name);
			part.setGravity(Gravity.CENTER);
			part.setBackgroundColor(0xff0072bc);
			part.setTextColor(Color.WHITE);
			MyTextView partno = new MyTextView(context);
			partno.setLayoutParams(myTextViewParams);
			partno.setText(R.string.st_device_serial);
			partno.setGravity(Gravity.CENTER);
			partno.setBackgroundColor(0xff0072bc);
			partno.setTextColor(Color.WHITE);
			MyTextView id = new MyTextView(context);
			id.setLayoutParams(myTextViewParams);
			id.setText(R.string.st_radif);
			id.setGravity(Gravity.CENTER);id.setBackgroundColor(0xff0072bc);
			id.setTextColor(Color.WHITE);
			// Header cells are added in the order serial, name, row number. The data rows below
			// use the same order so each column stays under its header.
			tr1.addView(partno);
			tr1.addView(part);
			tr1.addView(id);
			tableLayout.addView(tr1);
			// Numbering starts at 1, so odd rows (1, 3, …) get the darker gray and even rows the
			// lighter one.
			Integer i = 1;
			for(String[] row:barcode)
			{
				TableRow tr = new TableRow(context);
				tr.setLayoutParams(rowParams);
				if(i%2==0)
				tr.setBackgroundColor(0xffe6e8e8);
				else
				tr.setBackgroundColor(0xffd1d3d4);
				tr.setPadding(2, 2, 2, 2);
				part = new MyTextView(context);
				part.setLayoutParams(myTextViewParams);
				part.setGravity(Gravity.CENTER);
				part.setTextColor(Color.BLACK);
				partno = new MyTextView(context);
				partno.setLayoutParams(myTextViewParams);
				partno.setGravity(Gravity.CENTER);
				partno.setTextColor(Color.BLACK);
				id = new MyTextView(context);
				id.setLayoutParams(myTextViewParams);
				id.setGravity(Gravity.CENTER);
				id.setTextColor(Color.BLACK);
				// The first four characters of element 3 and the first six of element 4 are cut
				// off before display. A shorter value makes substring throw
				// StringIndexOutOfBoundsException.
				partno.setText(row[3].substring(4));
				part.setText(row[4].substring(6));
				id.setText(i.toString());
				i++;
				tr.addView(partno);
				tr.addView(part);
				tr.addView(id);
				tableLayout.addView(tr);
			}
			// An empty list still adds the table, showing only the header row.
			container.addView(tableLayout);
		} else {
			// The dialog cannot be cancelled, and its only button finishes the screen.
			AlertDialog.Builder adb=new AlertDialog.Builder(Barcode.this);
			adb.setTitle(R.string.st_alert_error);
			adb.setMessage(R.string.st_alert_noinformation);
			adb.setCancelable(false);
			adb.setPositiveButton(R.string.st_accept,new DialogInterface.OnClickListener() {			
				public void onClick(DialogInterface dialog, int which) {
				Barcode.this.finish(); 
				}
			});
			adb.setIcon(android.R.drawable.ic_dialog_alert);
			adb.show();
		}
		// Runs on both branches, so the progress dialog closes whether or not data arrived.
		pbHeaderProgress.cancel();
	}
	@Override
	protected void onPreExecute() {
		pbHeaderProgress.show();
	}}
}
