/*
 * Shows this brand's eight models as tappable rows. Each pass of the loop inflates a procontainer
 * row, sets the Persian and English names from the peugeot arrays at the same index plus the
 * matching drawable, and appends the row to the container. Per-index blocks attach listeners that
 * start TabLayoutActivity with an "ID" extra, and the last row is given bottom spacing.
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

public class Peugeot extends BaseClass {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.productsdetail);

		TextView footer = (TextView) findViewById(R.id.textView2);
		footer.setText(R.string.st_peugeot);

		String[] listNameFa = getResources().getStringArray(R.array.peugeotFa);
		String[] listNameEn = getResources().getStringArray(R.array.peugeotEn);
		// The order here decides both screen order and which ID each row sends. peugeotFa and
		// peugeotEn must hold at least eight entries each to avoid ArrayIndexOutOfBoundsException.
		int imageList[] = new int[] { R.drawable.p2008, R.drawable.p508,
				R.drawable.p301, R.drawable.tzse, R.drawable.tzs,
				R.drawable.tzssd, R.drawable.pars, R.drawable.fzf };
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

			// The click target is the inner listbutton layout rather than the row root, so only
			// taps inside that area open the detail screen.
			final LinearLayout btn = (LinearLayout) myLayout
					.findViewById(R.id.listbutton);

			if (i == 0) {
				btn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {

						Intent a = new Intent(Peugeot.this,
								TabLayoutActivity.class);
						// IDs here run from 8 to 15 as i + 8; for example, row 2 (p301) sends 10
						// and row 7 (fzf) sends 15. This keeps them apart from Irankhodro's 0–7.
						a.putExtra("ID", 8);
						startActivity(a);

					}
				});
			}

			if (i == 1) {
				btn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {

						Intent a = new Intent(Peugeot.this,
								TabLayoutActivity.class);
						a.putExtra("ID", 9);
						startActivity(a);

					}
				});
			}

			if (i == 2) {
				btn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {

						Intent a = new Intent(Peugeot.this,
								TabLayoutActivity.class);
						a.putExtra("ID", 10);
						startActivity(a);

					}
				});
			}

			if (i == 3) {
				btn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {

						Intent a = new Intent(Peugeot.this,
								TabLayoutActivity.class);
						a.putExtra("ID", 11);
						startActivity(a);

					}
				});
			}

			if (i == 4) {
				btn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {

						Intent a = new Intent(Peugeot.this,
								TabLayoutActivity.class);
						a.putExtra("ID", 12);
						startActivity(a);

					}
				});
			}

			if (i == 5) {
				btn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {

						Intent a = new Intent(Peugeot.this,
								TabLayoutActivity.class);
						a.putExtra("ID", 13);
						startActivity(a);

					}
				});
			}

			if (i == 6) {
				btn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {

						Intent a = new Intent(Peugeot.this,
								TabLayoutActivity.class);
						a.putExtra("ID", 14);
						startActivity(a);

					}
				});
			}

			// The last index of the eight-entry list. A row added beyond it would get no listener.
			if (i == 7) {
				btn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {

						Intent a = new Intent(Peugeot.this,
								TabLayoutActivity.class);
						a.putExtra("ID", 15);
						startActivity(a);

					}
				});
			}

			// The margin is placed on the inner linearlayout of the final row, not on the row
			// root, so the 50-pixel gap appears below the last card.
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
