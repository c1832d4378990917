/*
 * Shows the third-party app entries held in the shared MainClass object's thirdPartyFeatureList as
 * list rows, each with a Base64-decoded icon and the app name. Row styling depends on shared flags
 * on that object (tpaOnOffStatus, tpaSelfCLickedStatus, strTpaAppLaunchName) and on the first
 * entry of tpaItemSelectedPosition. Tapping a row while tpaOnOffStatus is false stores the app
 * name, replaces the selection through toggleChecked and redraws every row through
 * notifyDataSetChanged. That redraw runs the styling branches in getView again with the new
 * selection.
 */
package com.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Welnonex.collaboration.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.PojoFeature;

public class CCustomThirdPartyAppAdapter extends BaseAdapter {

	Context context;
	MainClass mainObj;
	/**
	 * Shared by every icon decode in getView and left at its default settings.
	 */
	private BitmapFactory.Options bitmapopts= new BitmapFactory.Options();
	public CCustomThirdPartyAppAdapter(Context c) {
		this.mainObj = MainClass.getMainObj(); 
		this.context = c;
	}

	@Override
	public int getCount() {
		return mainObj.thirdPartyFeatureList.size();
	}

	@Override
	public Object getItem(int position) {
		return mainObj.thirdPartyFeatureList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder itemHolder;
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) mainObj.currentContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = li.inflate(R.layout.thirdpartyfeaturelist, parent,
					false);
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			convertView.setLayoutParams(param);
			itemHolder = new ViewHolder();
			itemHolder.imageButton = (ImageButton) convertView.findViewById(R.id.btntrp);
			itemHolder.label = (TextView) convertView.findViewById(R.id.btntrptext);
			itemHolder.layout = (LinearLayout) convertView.findViewById(R.id.ltpalayout);
			
		} else {
			itemHolder = (ViewHolder) convertView.getTag();
		}
		// Each tappable view carries its row position, so a recycled view's click handler reads
		// the row it shows now rather than the one it was created for.
		itemHolder.imageButton.setTag(position);
		itemHolder.label.setTag(position);
		itemHolder.layout.setTag(position);
		PojoFeature feature= null; 
		try {
			// The size check avoids get on an empty list. Any other failure is printed and leaves
			// feature null, and then nothing but the tags is bound.
			if (mainObj.thirdPartyFeatureList.size()>0) {
				feature= mainObj.thirdPartyFeatureList.get(position);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		itemHolder.layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Taps are ignored while tpaOnOffStatus is true.
				if (!mainObj.tpaOnOffStatus) {
					int tag = (int) view.getTag();
					String strTpaName= mainObj.thirdPartyFeatureList.get(tag).getAppName();
					mainObj.strTpaName= strTpaName;
					// Marking the icon as loaded lets the redraw skip decoding again for rows
					// whose holder already shows the icon for their position.
					mainObj.chkForImageLoaded= true;
					itemHolder.layout.setBackgroundDrawable(mainObj.currentContext.getResources().getDrawable(R.drawable.tpa_border_selected));
					
					CCustomThirdPartyAppAdapter.this.toggleChecked(tag);
					
					((Activity)mainObj.currentContext).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							
						}
					});
					
					CCustomThirdPartyAppAdapter.this.notifyDataSetChanged();
				}
			}
		});
		
		if (feature!=null) {
			String strName= mainObj.thirdPartyFeatureList.get(position).getAppName();
			new StringBuilder().append("chkBoolean tpaSelfCLickedStatus " +
					mainObj.tpaSelfCLickedStatus);
			new StringBuilder().append("chkBoolean tpaOnOffStatus "+mainObj.tpaOnOffStatus);
			
		
			// With a selection, index 0 decides the styling. The selected row is highlighted and
			// clickable when it was clicked here and the feature is on. It is dimmed to half alpha
			// and not clickable when the feature is on but was not clicked here, and highlighted
			// again otherwise. All other rows get the normal border at full alpha.
			if (mainObj.tpaItemSelectedPosition.size()>0) {
				if (position == mainObj.tpaItemSelectedPosition.get(0) && mainObj.tpaSelfCLickedStatus && mainObj.tpaOnOffStatus) {
					// TPA will be in selected state if one is clicked
					itemHolder.layout.setBackgroundDrawable(mainObj.currentContext.getResources().getDrawable(R.drawable.tpa_border_selected));
					itemHolder.layout.setClickable(true);
				}else if(position == mainObj.tpaItemSelectedPosition.get(0) && !mainObj.tpaSelfCLickedStatus && mainObj.tpaOnOffStatus){
					// TPA will be in disabled state .. other TPA is already clicked
					itemHolder.layout.setAlpha(.5f);
					itemHolder.layout.setClickable(false);
					itemHolder.layout.setBackgroundDrawable(mainObj.currentContext.getResources().getDrawable(R.drawable.tpa_border));
				}else{
					if (position == mainObj.tpaItemSelectedPosition.get(0)) {
						// LAYOUT will be back to highlighted state if clicked now.
						itemHolder.layout.setAlpha(1f);
						itemHolder.layout.setBackgroundDrawable(mainObj.currentContext.getResources().getDrawable(R.drawable.tpa_border_selected));
						itemHolder.layout.setClickable(true);
					}else{
						// LAYOUT will be enabled again 
						itemHolder.layout.setAlpha(1f);
						itemHolder.layout.setClickable(true);
						itemHolder.layout.setBackgroundDrawable(mainObj.currentContext.getResources().getDrawable(R.drawable.tpa_border));
					}
				}
			
		}else if(mainObj.tpaOnOffStatus && mainObj.strTpaAppLaunchName.equals(strName)){
				// With no selection, the row whose name equals strTpaAppLaunchName is shown
				// dimmed, highlighted and not clickable while the feature is on.
				itemHolder.layout.setAlpha(.5f);
				itemHolder.layout.setClickable(false);
				itemHolder.layout.setBackgroundDrawable(mainObj.currentContext.getResources().getDrawable(R.drawable.tpa_border_selected));
			}else{
				// Alpha and clickability are reset explicitly because a recycled view may still
				// hold the dimmed state of another row.
				itemHolder.layout.setAlpha(1f);
				itemHolder.layout.setClickable(true);
				itemHolder.layout.setBackgroundDrawable(mainObj.currentContext.getResources().getDrawable(R.drawable.tpa_border));
			}
		
					
			// iconPosition records which row the holder's bitmap was made for and starts at -1, so
			// a new holder always decodes. While chkForImageLoaded is false, every bind decodes.
			if (!mainObj.chkForImageLoaded || itemHolder.iconPosition != position) {
				
				byte imgArray [] = Base64.decode(mainObj.thirdPartyFeatureList.get(position).getImageData().getBytes(),Base64.DEFAULT);

				Bitmap imageBits= BitmapFactory.decodeByteArray(imgArray, 0, imgArray.length,bitmapopts);
				
					// A null bitmap means the bytes could not be decoded. The button then keeps
					// whatever image it had, and iconPosition is not updated.
					if (imageBits != null) {
					DisplayMetrics metrics = context.getResources().getDisplayMetrics();
					int density  = metrics.densityDpi;
					new StringBuilder().append("Value of density "+density);
					// The target size is chosen by exact densityDpi match: 160 or 240 give 72x72,
					// 320 gives 96x96, 400 gives 85x65, 480 gives 100x100 and 640 gives 110x110.
					// Any other value except 120 gives 100x100, and 120 keeps the decoded size.
					// For example, a 420 dpi screen falls to 100x100.
					if (density==120 /*ldpi*/) {
						// ldpi keeps the decoded size
					}else if(density==160 /*mdpi*/ || density==240 /*hdpi*/){
						imageBits = Bitmap.createScaledBitmap(imageBits, 72, 72, true);
					}else if(density==320/*xhdpi*/){
						imageBits = Bitmap.createScaledBitmap(imageBits, 96,96, true);
					}else if(density==480/*xxhdpi*/){
						imageBits = Bitmap.createScaledBitmap(imageBits,100, 100, true);
					}else if (density==400) {
						imageBits = Bitmap.createScaledBitmap(imageBits, 85, 65, true);

					}else if(density == 640 /*xxxhdpi*/)
					{
						imageBits = Bitmap.createScaledBitmap(imageBits, 110,110, true);

					}else{
						imageBits = Bitmap.createScaledBitmap(imageBits,100, 100, true);
					}
					itemHolder.imageButton.setImageBitmap(imageBits);	
					itemHolder.iconPosition = position;
					
				}	
			}
			itemHolder.label.setText(""+mainObj.thirdPartyFeatureList.get(position).getAppName());
			convertView.setTag(itemHolder);
		
		}
		return convertView;
	}

	/**
	 * Caches the row's child views. iconPosition is the position whose icon is currently set, or
	 * -1 for none.
	 */
	public class ViewHolder {
		ImageButton imageButton;
		TextView label;
		LinearLayout layout;
		int iconPosition = -1;
	}
	
	private void chkTpaItemSelected(){
		
	}
	
	public void toggleChecked(int position) {
		// After clear the size check is false, so every call takes the else branch: the list ends
		// holding only the given position and observers receive BUTTONCOLORCHANGE.
		mainObj.tpaItemSelectedPosition.clear();
		if (mainObj.tpaItemSelectedPosition.size() > 0 && mainObj.tpaItemSelectedPosition.contains(position)) {
			try {
				mainObj.notifyObserver("BUTTONCOLORDISABLE");
				mainObj.tpaItemSelectedPosition.remove(mainObj.tpaItemSelectedPosition.indexOf(position));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			mainObj.notifyObserver("BUTTONCOLORCHANGE");
			mainObj.tpaItemSelectedPosition.add(position);
		}
	}

	
	
}
