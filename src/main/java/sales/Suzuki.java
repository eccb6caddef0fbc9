/*
 * Builds a product list screen with one inflated procontainer row per entry in imageList. Each
 * row's two text views are filled from two parallel string arrays at the same index, and its image
 * comes from imageList. A tap on a row opens TabLayoutActivity with a per-row "ID" extra. The last
 * row gets a larger bottom margin.
 */
package sales;

import android.content.Context;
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

import tabview.TabLayoutActivity;

public class Suzuki extends BaseClass {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.productsdetail);

		TextView header = (TextView) findViewById(R.id.textView2);
		header.setText(R.string.st_suzuki);
		// Both arrays are read with the same index i as imageList, so each needs at least
		// imageList.length entries or the loop throws ArrayIndexOutOfBoundsException.
		String[] listNameFa = getResources().getStringArray(R.array.suzukiFa);
		String[] listNameEn = getResources().getStringArray(R.array.suzukiEn);
		// The loop length comes from this array, so its two entries produce exactly two rows.
		final int[] imageList = new int[] {R.drawable.kizashi, R.drawable.vitara};

		Context context = getApplicationContext();
		LayoutInflater mInflater;
		ViewGroup container;
		mInflater = LayoutInflater.from(context);
		container = (ViewGroup) findViewById(R.id.container);
		for (int i = 0; i < imageList.length; i++) {

			View myLayout = mInflater.inflate(R.layout.procontainer, null);
			TextView textfa = (TextView) myLayout.findViewById(R.id.textfa);
			textfa.setText(listNameFa[i]);
			TextView texten = (TextView) myLayout.findViewById(R.id.texten);
			texten.setText(listNameEn[i]);
			ImageView image = (ImageView) myLayout.findViewById(R.id.image1);
			Drawable drawable = ResourcesCompat.getDrawable(getResources(),imageList[i],null);
			image.setImageDrawable(drawable);

			LinearLayout btn = (LinearLayout) myLayout.findViewById(R.id.listbutton);
			// Rows are told apart only by index: row 0 sends ID 19 and row 1 sends ID 20. An added
			// image would need its own branch here, or its row gets no click handler.
			if (i == 0) {
      btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Suzuki.this, TabLayoutActivity.class);
							intent.putExtra("ID", 19);
							startActivity(intent);
						}
					});
				}
			if (i == 1) {
      btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Suzuki.this, TabLayoutActivity.class);
							intent.putExtra("ID", 20);
							startActivity(intent);
						}
					});
				}

			// Only index 1, the last row, gets a 50-pixel bottom margin. The cast assumes
			// linearlayout's parent in procontainer is a LinearLayout, otherwise it throws
			// ClassCastException.
			if (i == 1) {
        LinearLayout layout = (LinearLayout) myLayout.findViewById(R.id.linearlayout);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
        params.setMargins(0, 0, 0, 50);
        layout.setLayoutParams(params);
	 		}
			// Rows are appended in array order, so the screen order matches the indexes used
			// above.
			container.addView(myLayout);
		}
	}
}
