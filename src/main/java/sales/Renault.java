/*
 * Builds this brand's three-model list. Each index of imageList produces one procontainer row,
 * with names from the renault arrays at that index and the matching drawable, and the rows are
 * appended to the container in order. Tapping row i starts TabLayoutActivity with "ID" 16 + i. The
 * last row gets a 50-pixel bottom margin so the list doesn't end flush with the screen edge.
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

public class Renault extends BaseClass {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.productsdetail);

		TextView footer = (TextView) findViewById(R.id.textView2);
		footer.setText(R.string.st_renault);

		String[] listNameFa = getResources().getStringArray(R.array.renaultFa);
		String[] listNameEn = getResources().getStringArray(R.array.renaultEn);
		// The trailing comma adds no element, so the length is 3 and the loop runs for i = 0, 1
		// and 2. renaultFa and renaultEn need at least three entries each.
		int imageList[] = new int[] { R.drawable.tondar90,
				R.drawable.tondarpickup, R.drawable.capture, };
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

			// The listener goes on listbutton inside the row, so that area is the tap target.
			final LinearLayout btn = (LinearLayout) myLayout
					.findViewById(R.id.listbutton);

			if (i == 0) {
				btn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {

						Intent a = new Intent(Renault.this,
								TabLayoutActivity.class);
						// IDs here are 16, 17 and 18 for rows 0–2; for example, capture at index 2
						// sends 18. Changing imageList order changes which model each ID is paired
						// with.
						a.putExtra("ID", 16);
						startActivity(a);

					}
				});
			}

			if (i == 1) {
				btn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {

						Intent a = new Intent(Renault.this,
								TabLayoutActivity.class);
						a.putExtra("ID", 17);
						startActivity(a);

					}
				});
			}

			if (i == 2) {
				btn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {

						Intent a = new Intent(Renault.this,
								TabLayoutActivity.class);
						a.putExtra("ID", 18);
						startActivity(a);

					}
				});
			}
			// Index 2 is the final row of three. Only it gets the bottom margin, and
			// setLayoutParams re-applies the changed params to the view.
			if (i == 2) {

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
