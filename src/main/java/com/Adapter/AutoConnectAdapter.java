/*
 * Shows a list of strings as rows, one inflated row per entry with the string in its text view.
 * The constructor keeps the caller's list object, so clear() also empties the caller's list.
 */
package com.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Welnonex.collaboration.R;
import com.CalraDor.collab8.MainClass;

import java.util.ArrayList;

public class AutoConnectAdapter extends BaseAdapter
{
	private Context     mContext;
	ArrayList<String> items = new ArrayList<>();


	public AutoConnectAdapter(Context pContext, ArrayList<String> list)
	{
		mContext = pContext;
		MainClass.getMainObj();
		this.items = list;
	}

	public void clear()
	{
		items.clear();
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder       holder;
		// Rows are recycled: a new row is inflated only when no view is offered; otherwise the
		// holder stored as the view's tag at the end of this method is reused.
		if (convertView == null)
		{
			LayoutInflater mInflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.autoconnect_listview, parent, false);

			holder = new ViewHolder();
			holder.itemText = (TextView) convertView.findViewById(R.id.autoConn_Item);

			// This tag holds the position from when the row was first inflated and is not updated
			// when the row is reused for another position.
			holder.itemText.setTag(position);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		if (items != null)
		{
			holder.itemText.setText(items.get(position));
		}

		convertView.setTag(holder);
		return convertView;
	}

	public class ViewHolder
	{
		TextView   itemText;
	}

}
