/*
 * Shows the eight-product list for this brand. The loop inflates one procontainer row per drawable
 * in imageList, fills it with the Persian and English names at the same index of the irankhodro
 * arrays, and appends it to the container, so the screen order follows array order. One
 * index-matched block per row attaches a listener that opens TabLayoutActivity, with the "ID"
 * extra equal to the row index. The final row gets a 50-pixel bottom margin.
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

public class Irankhodro extends BaseClass {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.productsdetail);

		TextView footer = (TextView) findViewById(R.id.textView2);
		footer.setText(R.string.st_ikcoproducts);

		String[] listNameFa = getResources().getStringArray(
				R.array.irankhodroFa);
		String[] listNameEn = getResources().getStringArray(
				R.array.irankhodroEn);
		// Eight images, so the loop runs for i = 0 to 7. Both name arrays need at least eight
		// entries, or the lookup at index i throws ArrayIndexOutOfBoundsException.
		int imageList[] = new int[] { R.drawable.dena, R.drawable.denaplus,
				R.drawable.runna, R.drawable.sorenelx, R.drawable.samandse,
				R.drawable.samandlx, R.drawable.bardo, R.drawable.arisan };
		Context context = getApplicationContext();
		// This inflater is built from the application context, so inflated rows resolve theme
		// attributes against the application theme rather than this activity's.
		final LayoutInflater mInflater = LayoutInflater.from(context);

		final ViewGroup container = (ViewGroup) findViewById(R.id.container);

		for (int i = 0; i < imageList.length; i++) {
			// Inflating with a null root leaves the row's root without layout params. addView then
			// gives it the container's default params.
			final View myLayout = mInflater.inflate(R.layout.procontainer, null);

			TextView textfa = (TextView) myLayout.findViewById(R.id.textfa);
			textfa.setText(listNameFa[i]);
			TextView texten = (TextView) myLayout.findViewById(R.id.texten);
			texten.setText(listNameEn[i]);
			ImageView image = (ImageView) myLayout.findViewById(R.id.image1);
			Drawable drawable = ResourcesCompat.getDrawable(getResources(),
					imageList[i], null);
			image.setImageDrawable(drawable);

			final LinearLayout btn = (LinearLayout) myLayout
					.findViewById(R.id.listbutton);

			// Each block tests one exact index, so each of rows 0–7 gets exactly one listener. A
			// ninth image would produce a row with no click handling until a matching block is
			// added.
			if (i == 0) {
				btn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {

						Intent a = new Intent(Irankhodro.this,
								TabLayoutActivity.class);
						// On this screen the extra equals the row index; for example, row 3
						// (sorenelx) sends 3. Reordering imageList without reordering these blocks
						// pairs images with different IDs.
						a.putExtra("ID", 0);
						startActivity(a);

					}
				});
			}

			if (i == 1) {
				btn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {

						Intent a = new Intent(Irankhodro.this,
								TabLayoutActivity.class);
						a.putExtra("ID", 1);
						startActivity(a);

					}
				});
			}

			if (i == 2) {
				btn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {

						Intent a = new Intent(Irankhodro.this,
								TabLayoutActivity.class);
						a.putExtra("ID", 2);
						startActivity(a);

					}
				});
			}

			if (i == 3) {
				btn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {

						Intent a = new Intent(Irankhodro.this,
								TabLayoutActivity.class);
						a.putExtra("ID", 3);
						startActivity(a);

					}
				});
			}

			if (i == 4) {
				btn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {

						Intent a = new Intent(Irankhodro.this,
								TabLayoutActivity.class);
						a.putExtra("ID", 4);
						startActivity(a);

					}
				});
			}

			if (i == 5) {
				btn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {

						Intent a = new Intent(Irankhodro.this,
								TabLayoutActivity.class);
						a.putExtra("ID", 5);
						startActivity(a);

					}
				});
			}

			if (i == 6) {
				btn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {

						Intent a = new Intent(Irankhodro.this,
								TabLayoutActivity.class);
						a.putExtra("ID", 6);
						startActivity(a);

					}
				});
			}

			if (i == 7) {
				btn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {

						Intent a = new Intent(Irankhodro.this,
								TabLayoutActivity.class);
						a.putExtra("ID", 7);
						startActivity(a);

					}
				});
			}

			// 7 is the last index of the eight-entry imageList. Only that row gets the 50-pixel
			// bottom margin, giving space below the list.
			if (i == 7) {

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
