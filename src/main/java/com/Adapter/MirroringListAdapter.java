/*
 * Shows a caller-supplied list of mirroring entries as rows, each with a user name and a status
 * icon. Names are shortened on phones in portrait. Tapping the icon sends message 12 with that
 * entry's mirroring ID through MainClass.sendMessage. notifyDataSetChanged sorts the same list
 * object in place before the view refreshes, so the caller's list is reordered as well.
 */
package com.Adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Welnonex.collaboration.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.PojoGetMirrioringListDetails;
import com.CalraDor.collab8.Utils.CollabUtility;

import java.util.Collections;
import java.util.List;

public class MirroringListAdapter extends BaseAdapter {

	public class ViewHolder {

		TextView locationText;
		ImageView statusIcon;
		Integer position;
	}
	MainClass mainObj;
	ViewHolder holder =null;
	private Context context;
	List<PojoGetMirrioringListDetails> mirroringList;
	
	public MirroringListAdapter(Context context,
			List<PojoGetMirrioringListDetails> mirroringList) {
		
		this.context = context;
		this.mirroringList = mirroringList; 
		mainObj=MainClass.getMainObj();
	} 

	@Override
	public int getCount() {
		return mirroringList.size();
	}

	@Override
	public Object getItem(int position) {
		return mirroringList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// indexOf returns the first equal element, so two equal entries get the same id.
		return mirroringList.indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context 
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		PojoGetMirrioringListDetails mirroringdetails = null;
		try {
			mirroringdetails = mirroringList.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (convertView == null) { 
			
			convertView = inflater.inflate(R.layout.list_item_for_mirroring,null);
			
			holder = new ViewHolder();
			holder.locationText = (TextView) convertView.findViewById(R.id.locationtext);
			holder.statusIcon = (ImageView) convertView.findViewById(R.id.displayStatus);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.position = position;
		// The tag is reset on every bind, so a recycled icon reports the row it currently shows.
		holder.statusIcon.setTag(holder.position);
		
		if(mirroringdetails!=null){
			String LocationName=mirroringdetails.getUserName();
			if(mainObj.currentContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE 
					||CollabUtility.isTablet(mainObj.currentContext)	){
				holder.locationText.setText(LocationName); 
			} else {
				// On a phone in portrait, a name longer than 20 characters is cut to its first 17
				// and followed by "...". A 25-character name therefore shows as 20 characters,
				// while a 20-character name is shown in full.
				if(LocationName.length()>20){
				  LocationName=LocationName.substring(0, 17);  
 		          holder.locationText.setText(LocationName+"...");  
				}else {
				   holder.locationText.setText(LocationName);
				}
			}
		}
	
   holder.statusIcon.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) 
		{
			
			// The index is read when the click happens and is used against the list's current,
			// possibly re-sorted, order.
			int index=(Integer)v.getTag();
			String mirrIDString = mirroringList.get(index).getMirrioringID();
			
			mainObj.sendMessage(12, mirrIDString);
		}
	});

		return convertView;
	} 

	/* (non-Javadoc)
	 * @see android.widget.BaseAdapter#notifyDataSetChanged()
	 */
	@Override
	public void notifyDataSetChanged() {
		
		// Sorts in place using the elements' natural ordering, so getItem positions change to
		// match the new order before the rows are redrawn.
		Collections.sort(mirroringList);
		super.notifyDataSetChanged();
	}
}
