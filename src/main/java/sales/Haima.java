/*
 * Lists two products on the shared productsdetail layout. For each entry of imageList, a
 * procontainer row is inflated, given the names at the same index of the haima arrays and the
 * matching image, and appended to the container in array order. Each row opens TabLayoutActivity
 * with "ID" 21 or 22. The last row gets extra bottom spacing.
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

public class Haima extends BaseClass {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.productsdetail);

		TextView footer = (TextView) findViewById(R.id.textView2);
		footer.setText(R.string.st_haima);

		String[] listNameFa = getResources().getStringArray(R.array.haimaFa);
		String[] listNameEn = getResources().getStringArray(R.array.haimaEn);
		// Two images mean two rows. The haimaFa and haimaEn arrays must hold at least two entries
		// each, or index 1 throws ArrayIndexOutOfBoundsException.
		int imageList[] = new int[] { R.drawable.haimas7, R.drawable.haimas5 };
		Context context = getApplicationContext();
		final LayoutInflater mInflater = LayoutInflater.from(context);

		final ViewGroup container = (ViewGroup) findViewById(R.id.container);

		for (int i = 0; i < imageList.length; i++) {
			final View myLayout = mInflater.inflate(R.layout.procontainer, null);

			TextView textfa = (TextView) myLayout.findViewById(R.id.textfa);
			textfa.setText(listNameFa[i]);
			TextView texten = (TextView) myLayout.findViewById(R.id.texten);
			texten.setText(listNameEn[i]);
			ImageView image = (ImageView) myLayout.findViewById(R.id.image1);
			// Passing a null theme loads the drawable without theme attributes being applied.
			Drawable drawable = ResourcesCompat.getDrawable(getResources(),
					imageList[i], null);
			image.setImageDrawable(drawable);

			final LinearLayout btn = (LinearLayout) myLayout
					.findViewById(R.id.listbutton);

			if (i == 0) {
				btn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {

						Intent a = new Intent(Haima.this,
								TabLayoutActivity.class);
						// Row 0 sends 21 and row 1 sends 22. The intent carries nothing else, so
						// this number is the only thing that tells TabLayoutActivity which row was
						// tapped.
						a.putExtra("ID", 21);
						startActivity(a);

					}
				});
			}

			if (i == 1) {
				btn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {

						Intent a = new Intent(Haima.this,
								TabLayoutActivity.class);
						a.putExtra("ID", 22);
						startActivity(a);

					}
				});
			}
			// Index 1 is the last row only while imageList has two entries. If more images are
			// added, this test must move to the new last index, or the margin will sit in the
			// middle of the list.
			if (i == 1) {

				LinearLayout layout = (LinearLayout) myLayout
						.findViewById(R.id.linearlayout);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout
						.getLayoutParams();
				params.setMargins(0, 0, 0, 50);
				layout.setLayoutParams(params);
			}
			container.addView(myLayout);

		}

	}
}
