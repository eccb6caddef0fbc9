/*
 * Displays the PDF that BillReportList downloaded into isaco.pdf under the app's files directory.
 * onCreate checks the file with isPDF and, if it passes, loads it into a PDFView with swiping
 * enabled and a listener that writes the current page and page count to a label. Otherwise an
 * error dialog is shown that closes the screen when accepted.
 */
package aftersales;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import ir.landatix.isaco.BaseClass;
import ir.landatix.isaco.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class BillReportWeb extends BaseClass {

	TextView footer, pageNumber;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pdfview);

		footer = (TextView) findViewById(R.id.textView2);
		footer.setText(R.string.st_billreport);

		pageNumber = (TextView) findViewById(R.id.pagenumber);
		PDFView pdfView = (PDFView) findViewById(R.id.pdfview);

		// Same fixed path that DownloadTask writes to.
		File newFile = new File(getFilesDir(), "isaco.pdf");

		if( isPDF(newFile) )
		{
			try {
				pdfView.fromFile(newFile)
			      .enableSwipe(true) // allows to block changing pages using swipe
				  .onPageChange(new OnPageChangeListener() {
				        @Override
				        public void onPageChanged(int page, int pageCount) {
				        	// Shown as, for example, "2/5".
				        	pageNumber.setText(page + "/" + pageCount);
				        }
				  })		  
				  .load();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else
		{
			new AlertDialog.Builder(this)
				.setTitle(R.string.st_alert_error)
	    		.setMessage(R.string.st_wrong_pdf)
	            .setCancelable(false)
				.setPositiveButton(R.string.st_accept,
							 new DialogInterface.OnClickListener() {
								 public void onClick(DialogInterface dialog,
											 int which) {
								// The dialog is not cancelable, so accepting it is the only way
								// out, and that closes the activity.
								finish();
								}
								 })
			.setIcon(android.R.drawable.ic_dialog_alert).show();			
		}
	}
	
	/**
	 * Returns true only when the file's first line starts with "%PDF". A missing or unreadable
	 * file raises an IOException, which is swallowed, so the result stays false.
	 */
	public boolean isPDF(File file) {  
	    boolean isPdf = false;  
	    if (file != null) {  
	        StringBuilder sb = new StringBuilder();  
	        try {  
	            BufferedReader br = new BufferedReader(new FileReader(file));  
	            String line = br.readLine();  
	            br.close();  
	            if (line != null && line.startsWith("%PDF"))  
	                isPdf = true;  
	        } catch (IOException e) {  
	        }  
	    }  
	    return isPdf;  
	}
}
