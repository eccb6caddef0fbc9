/*
 * Builds a one-row product list for this screen. The row is inflated from procontainer, filled
 * with the Persian and English names at index 0 of the dongfeng arrays and the h30cross image,
 * then appended to the container. Tapping the row starts TabLayoutActivity with the integer extra
 * "ID" set to 23.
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

public class DongFeng extends BaseClass {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.productsdetail);

		TextView footer = (TextView) findViewById(R.id.textView2);
		footer.setText(R.string.st_dongfeng);

		String[] listNameFa = getResources().getStringArray(R.array.dongfengFa);
		String[] listNameEn = getResources().getStringArray(R.array.dongfengEn);
		// The trailing comma adds no element, so this array has length 1 and the loop builds
		// exactly one row. Both name arrays must hold at least that many entries, or the lookups
		// at index i throw ArrayIndexOutOfBoundsException.
		int imageList[] = new int[] { R.drawable.h30cross, };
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
			Drawable drawable = ResourcesCompat.getDrawable(getResources(),
					imageList[i], null);
			image.setImageDrawable(drawable);

			final LinearLayout btn = (LinearLayout) myLayout
					.findViewById(R.id.listbutton);

			if (i == 0) {
				btn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {

						Intent a = new Intent(DongFeng.this,
								TabLayoutActivity.class);
						// The value 23 sits after the ranges the other brand screens send:
						// Irankhodro 0–7, Peugeot 8–15, Renault 16–18 and Haima 21–22.
						a.putExtra("ID", 23);
						startActivity(a);

					}
				});
			}

			// With a single image, index 0 is also the last row. So this row gets the 50-pixel
			// bottom margin (setMargins takes pixels), which leaves space under the list.
			if (i == 0) {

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
