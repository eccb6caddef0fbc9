/*
 * Shows the top-level manufacturer menu. It loads the products layout, sets the footer text and
 * the car icon, then inflates one container row per logo in imageList, with the names taken from
 * the manufactor arrays at the same index. Tapping a row starts the brand's list activity, with no
 * extras: Irankhodro, Peugeot, Renault, Suzuki, Haima or DongFeng for indices 0 to 5. The last row
 * gets a bottom margin.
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

public class Products extends BaseClass {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.products);

		TextView footer = (TextView) findViewById(R.id.textView2);
		footer.setText(R.string.st_products);

		// The homeicon image is replaced at runtime with the car drawable.
		ImageView bottomimage = (ImageView) findViewById(R.id.homeicon);
		Drawable bottomdraw = ResourcesCompat.getDrawable(getResources(),
				R.drawable.car, null);
		bottomimage.setImageDrawable(bottomdraw);

		String[] listNameFa = getResources()
				.getStringArray(R.array.manufactorFa);
		String[] listNameEn = getResources()
				.getStringArray(R.array.manufactorEn);
		// Six logos give six rows. Their order must match manufactorFa, manufactorEn and the
		// index-to-activity blocks below; for example, index 4 pairs the haima logo with
		// Haima.class.
		int imageList[] = new int[] { R.drawable.toplogo, R.drawable.peugeot,
				R.drawable.renault, R.drawable.suzuki, R.drawable.haima,
				R.drawable.dongfeng };
		Context context = getApplicationContext();
		final LayoutInflater mInflater = LayoutInflater.from(context);

		final ViewGroup container = (ViewGroup) findViewById(R.id.container);

		for (int i = 0; i < imageList.length; i++) {
			// This row uses the container layout, unlike the brand screens, which use
			// procontainer. It has a corner image, which the next steps hide.
			final View myLayout = mInflater.inflate(R.layout.container, null);

			TextView textfa = (TextView) myLayout.findViewById(R.id.textfa);
			textfa.setText(listNameFa[i]);
			TextView texten = (TextView) myLayout.findViewById(R.id.texten);
			texten.setText(listNameEn[i]);
			ImageView image = (ImageView) myLayout.findViewById(R.id.image1);
			Drawable drawable = ResourcesCompat.getDrawable(getResources(),
					imageList[i], null);
			image.setImageDrawable(drawable);
			ImageView imageCorner = (ImageView) myLayout
					.findViewById(R.id.corner);
			// GONE removes the corner image from layout as well as from view, so it takes no space
			// in the row.
			imageCorner.setVisibility(View.GONE);

			final LinearLayout btn = (LinearLayout) myLayout
					.findViewById(R.id.listbutton);

			if (i == 0) {
				btn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {

						// No extra is added. Each brand activity chooses its rows only from its
						// own hardcoded arrays.
						Intent a = new Intent(Products.this, Irankhodro.class);
						startActivity(a);

					}
				});
			}

			if (i == 1) {
				btn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {

						Intent a = new Intent(Products.this, Peugeot.class);
						startActivity(a);

					}
				});
			}

			if (i == 2) {
				btn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {

						Intent a = new Intent(Products.this, Renault.class);
						startActivity(a);

					}
				});
			}

			if (i == 3) {
				btn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {

						Intent a = new Intent(Products.this, Suzuki.class);
						startActivity(a);

					}
				});
			}

			if (i == 4) {
				btn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {

						Intent a = new Intent(Products.this, Haima.class);
						startActivity(a);

					}
				});
			}

			if (i == 5) {
				btn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {

						Intent a = new Intent(Products.this, DongFeng.class);
						startActivity(a);

					}
				});
			}
			// Index 5 is the last of the six rows. It gets the 50-pixel bottom margin; adding a
			// manufacturer means moving this test to the new last index.
			if (i == 5) {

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
