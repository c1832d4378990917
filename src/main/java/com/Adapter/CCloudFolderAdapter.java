/*
 * Shows cloud folders as rows of an icon and a name, built from a list of PojoForCloudFolder.
 * Tapping a row's icon clears the shared cloud file list, makes the tapped folder the only entry
 * of the shared folder stack on a background thread, and opens the cloud file list unless the
 * current fragment is already CFileTransferFragment. Like the other adapters, it reuses row views
 * through a ViewHolder kept in each view's tag.
 */
package com.Adapter;

import android.content.Context;
import android.os.Process;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Welnonex.collaboration.CFileTransferFragment;
import com.Welnonex.collaboration.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.PojoForCloudFolder;

import java.util.ArrayList;

public class CCloudFolderAdapter extends BaseAdapter
{
	Context mContext;
	MainClass mainObj;
	ArrayList<PojoForCloudFolder> folders = new ArrayList<>();
	/**
	 * Time of the last accepted icon click, in milliseconds since boot; a click less than 1000 ms
	 * later is ignored, e.g. clicks at 5000 and 5600 ms open only once.
	 */
	long mLastClickTime = 0;

	public CCloudFolderAdapter(Context pContext, ArrayList<PojoForCloudFolder> list)
	{
		mContext = pContext;
		// Get the instance of MainClass
		mainObj = MainClass.getMainObj();
		this.folders = list;
	}

	/**
	 * With this constructor folders stays the empty list from its initializer, so getCount returns
	 * 0 until items are added to it.
	 */
	public CCloudFolderAdapter(Context pContext)
	{
		mContext = pContext;
		// Get the instance of MainClass
		mainObj = MainClass.getMainObj();
	}

	public void clear()
	{
		folders.clear();
	}

	@Override public int getCount()
	{
		return folders.size();
	}

	@Override public Object getItem(int position)
	{
		return null;
	}

	@Override public long getItemId(int position)
	{
		return 0;
	}

	@Override public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.cloud_folder_item, parent, false);
			holder = new ViewHolder();
			holder.folderIcon = (ImageView) convertView.findViewById(R.id.imageView_for_cloud);
			holder.folderName = (TextView) convertView.findViewById(R.id.textView_folder_name);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}


		// The listener is set again on every bind, so a recycled icon always captures the position
		// it currently shows.
		holder.folderIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View view)
			{
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000)
				{
					return;
				}

				mLastClickTime = SystemClock.elapsedRealtime();
				mainObj.cloudFileListInformationArrayList.clear();
				MainClass.chkForCloudListFolder = true;
				// The folder path is read by position inside the thread, so the list must still
				// hold that position when the thread runs.
				new Thread(new Runnable()
				{
					@Override public void run()
					{
						// Run at background thread priority
						Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
						String folderPath = folders.get(position).getStrFolderPath();
						MainClass.folderStackForCloud.clear();
						MainClass.folderStackForCloud.add(folderPath);

						if(!(mainObj.currentFragment instanceof CFileTransferFragment))
						{
							mainObj.showCloudFileListActivity(mContext);
						}
					}
				}).start();

			}
		});
		try
		{
			// An empty folder name shows as "Cloud"; a null name throws NullPointerException here,
			// which is caught and leaves the text view's previous text.
			if (folders.get(position).getStrFolderName().equals(""))
			{
				holder.folderName.setText("Cloud");
			}
			else
			{
				holder.folderName.setText(folders.get(position).getStrFolderName());
			}
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
		convertView.setTag(holder);
		return convertView;
	}

	public class ViewHolder
	{
		ImageView folderIcon;
		TextView folderName;
	}

}
