/*
 * Builds the information menu inside R.id.container, with one row per entry of ImageList. Each row
 * is labelled by the InformationFa and InformationEn string array entries at the same index.
 * ImageList holds one icon, so a single row is built. That row opens GasMap and gets the bottom
 * margin reserved for index 0.
 */
package information;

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

public class Information extends BaseClass {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        TextView footer = (TextView) findViewById(R.id.textView2);
        footer.setText(R.string.st_information);

        String listNameFa[] = getResources().getStringArray(R.array.InformationFa);
        String listNameEn[] = getResources().getStringArray(R.array.InformationEn);

        // Its length sets the row count. Both string arrays need at least this many entries, or
        // the indexing below throws ArrayIndexOutOfBoundsException.
        int ImageList[] = {R.drawable.gasmapicon};

        Context context =getApplicationContext();
        //inflate your customl ayout and set it to  main.xml 's linearlayout container
        LayoutInflater mInflater = LayoutInflater.from(context);
        ViewGroup container = (ViewGroup) findViewById(R.id.container);

        for (int i = 0; i < ImageList.length; i++) {

            //inflate your customl ayout and set it to  main.xml 's linearlayout container
            View myLayout = mInflater.inflate(R.layout.container, null);

            TextView textfa = (TextView)myLayout.findViewById(R.id.textfa);
            textfa.setText(listNameFa[i].toString());

            TextView texten = (TextView)myLayout.findViewById(R.id.texten);
            texten.setText(listNameEn[i].toString());

            ImageView image = (ImageView)myLayout.findViewById(R.id.image1);
            final Drawable drawable = ResourcesCompat.getDrawable(getResources(), ImageList[i], null);
            image.setImageDrawable(drawable);

            ImageView imageCorner = (ImageView)myLayout.findViewById(R.id.corner);
            // The corner image of the shared row layout is hidden for every row here.
            imageCorner.setVisibility(View.GONE);

            LinearLayout btn = (LinearLayout)myLayout.findViewById(R.id.listbutton);

            // Only index 0 gets a click listener, and it starts GasMap. Any later rows would have
            // no action.
            if (i == 0) {
                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(Information.this, GasMap.class);

                        startActivity(intent);

                    }
                });
            }

            // Row 0 is also the last row, so the 50-unit bottom margin lands on the final item.
            if(i == 0){
                LinearLayout layout = (LinearLayout) myLayout.findViewById(R.id.linearlayout);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
                params.setMargins(0, 0, 0, 50);
                layout.setLayoutParams(params);
            }

            container.addView(myLayout);

        }
    }
}
