/*
 * Builds a three-row price menu. For each icon in imageList it inflates R.layout.container, fills
 * the row's two texts from the matching index of the two string arrays, and sets the icon. By
 * index, the rows open PartList, LabourList or BillReport. The corner image is hidden on every
 * row, and the last row gets extra bottom space before each row is appended to container.
 */
package aftersales;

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

public class PriceList extends BaseClass {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.main);
		
		 TextView footer = (TextView) findViewById(R.id.textView2);
		 footer.setText(R.string.st_pricelist);
		
		 // Both arrays are read with the loop index, so each must have at least three entries
		 // matching the order of imageList.
		 String[] listNameFa = getResources().getStringArray(R.array.listPriceFa);
		 String[] listNameEn = getResources().getStringArray(R.array.listPriceEn);
		
		 final int[] imageList={R.drawable.isacobox
				 ,R.drawable.partlisticon,R.drawable.billicon};
		
		 Context context = getApplicationContext();
         LayoutInflater mInflater = LayoutInflater.from(context);
         ViewGroup container = (ViewGroup) findViewById(R.id.container);
         
         // The action each row gets depends only on i, so reordering imageList also requires
         // reordering the string arrays and the if blocks.
         for (int i = 0; i < imageList.length; i++)
    	 {
    	        // Inflated without a parent, so layout params are applied only when addView
    	        // attaches the row.
    	        View  myLayout = mInflater.inflate(R.layout.container,null);
    	       
    	        
    	        TextView textfa = (TextView) myLayout.findViewById(R.id.textfa);
    	 		textfa.setText(listNameFa[i]);

                TextView texten = (TextView) myLayout.findViewById(R.id.texten);
                texten.setText(listNameEn[i]);
                
                ImageView image = (ImageView) myLayout.findViewById(R.id.image1) ;
          		Drawable drawable = ResourcesCompat.getDrawable(
          				getResources(), imageList[i], null);
          		image.setImageDrawable(drawable);
                
    	        ImageView imageCorner=(ImageView)myLayout.findViewById(R.id.corner);
    	        // Unlike MyList, no row here makes the corner image visible again.
    	        imageCorner.setVisibility(View.GONE);

    	        LinearLayout btn = (LinearLayout)myLayout.findViewById(R.id.listbutton);
    	 		
    	 		
    	 		
    	 		if(i==0) {
    	 			btn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(PriceList.this, PartList.class);
							startActivity(intent);
							
						}
					}) ;        	
    	 		
    	 		}
    	 		
    	 		if(i==1) {
    	 			btn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(PriceList.this, LabourList.class);
							startActivity(intent);
							
						}
					}) ;        	
    	 		
    	 		}
    	 		
    	 		
    	 		if(i==2) {
    	 			btn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(PriceList.this, BillReport.class);
							startActivity(intent);
							
						}
					}) ;        	
    	 		
    	 		}
    	 		
    	 		
    	 		// Extra bottom margin for the last entry
    	 		if(i==2) {
    	 		
    	 		LinearLayout layout=(LinearLayout) myLayout.findViewById(R.id.linearlayout);
    	 		// The cast requires the linearlayout view's parent in R.layout.container to be a
    	 		// LinearLayout; the 50 below is in pixels.
    	 		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
    	 		params.setMargins(0, 0, 0, 50);

    	 		layout.setLayoutParams(params);
    	 		}
    	 	     container.addView(myLayout);
    	 		
    	        
    	}



}
}
