/*
 * Builds three menu rows, each from one entry of the knowledgeFa and knowledgeEn arrays and one
 * image, and gives every row its own click target: rows 0 and 1 open a document in WebActivity
 * with a title, and row 2 opens VehicleInfo. The row count comes from imageList, so both string
 * arrays need at least three entries or the indexing throws.
 */
package aftersales;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.core.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.landatix.isaco.BaseClass;
import ir.landatix.isaco.R;

public class Knowledge extends BaseClass {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		TextView footer = (TextView) findViewById(R.id.textView2);
		footer.setText(R.string.st_knowledge);

		String[] listNameFa = getResources().getStringArray(R.array.knowledgeFa);
		String[] listNameEn = getResources().getStringArray(R.array.knowledgeEn);
		// Its length fixes the number of rows, and index i picks the matching name from each
		// array.
		int[] imageList = { R.drawable.quality, R.drawable.infoyadak, R.drawable.vehicleicon };

		LayoutInflater mInflater = LayoutInflater.from(this.getApplicationContext());
		ViewGroup container = (ViewGroup) findViewById(R.id.container);
		for (int i = 0; i < imageList.length; i++) {
			// A fresh row is inflated for each index and is added to the container only at the end
			// of the iteration.
			final View myLayout = mInflater.inflate(R.layout.container, null);
			// setting list item name
			TextView textfa = (TextView) myLayout.findViewById(R.id.textfa);
			textfa.setText(listNameFa[i]);

			TextView texten = (TextView) myLayout.findViewById(R.id.texten);
			texten.setText(listNameEn[i]);
			// setting list item image
			ImageView image = (ImageView) myLayout.findViewById(R.id.image1);
			Drawable drawable = ResourcesCompat.getDrawable(getResources(), imageList[i], null);
			image.setImageDrawable(drawable);
			ImageView imageCorner = (ImageView) myLayout.findViewById(R.id.corner);

			// The corner image is hidden on every row.
			imageCorner.setVisibility(View.GONE);
			// set onclick listener for every row of layout
			LinearLayout btn = (LinearLayout) myLayout.findViewById(R.id.listbutton);
			// Each index gets exactly one click listener; rows 0 and 1 differ only in the document
			// address and the title extra passed to WebActivity.
			if (i == 0)
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(Knowledge.this, WebActivity.class);
						i.putExtra("url", "http://www.parts-vendor.example/main/wp-content/uploads/2016/02/5.pdf");
						i.putExtra("title", getString(R.string.st_guarantyknowledge));
						startActivity(i);
					}
				});
			if (i == 1)
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(Knowledge.this, WebActivity.class);
						i.putExtra("url", "http://parts-vendor.example/main/wp-content/uploads/2015/09/danestani.pdf");
						i.putExtra("title", getString(R.string.st_spareknowledge));
						startActivity(i);
					}
				});

			if (i == 2)
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent a = new Intent(Knowledge.this, VehicleInfo.class);
						startActivity(a);
					}
				});
			// Only the last row gets a bottom margin of 50 pixels. The cast assumes that the view
			// with id linearlayout sits inside a LinearLayout in the row layout.
			if (i == 2) {

				LinearLayout layout = (LinearLayout) myLayout.findViewById(R.id.linearlayout);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
				params.setMargins(0, 0, 0, 50);
				layout.setLayoutParams(params);
			}
			container.addView(myLayout);
		}

	}
}
