/*
 * Lists the DropBox files held in the shared MainClass state as rows showing a name, a size or
 * "Folder", a download progress bar and a highlight for the selected row. The adapter keeps no
 * file objects of its own. Rows read mainObj.listOfCloudFile, downloadingFileList and
 * singleSelectionListForDrives directly, while uiList is a snapshot of non-null paths that is
 * rebuilt on every notifyDataSetChanged and supplies the count. Clicking a folder asks the DropBox
 * authentication object for that folder's contents; clicking a file sends the selection through
 * the checked listener and then recolours the row. toggleChecked clears the selection before
 * adding a new position, so it leaves at most one entry in place of another.
 */
package com.Adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Welnonex.collaboration.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.Listener.IVideoListItemCheckedListener;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garmedor.cloud.FileDownloadingInfo;
import com.garmedor.cloud.PojoCloudFile;
import com.garmedor.cloud.dropbox.CDropBoxAuthentication;

import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

public class DropBoxAdapter extends BaseAdapter {
	private static final String TAG = "DropBoxAdapter Class";
	private Context context;
	/**
	 * Holds the paths of the non-null entries of mainObj.listOfCloudFile; resfreshUIList replaces
	 * the whole list rather than editing it, and getCount reports its size.
	 */
	public ArrayList<String> uiList = new ArrayList<String>();
	IVideoListItemCheckedListener itemCheckedListener;
	MainClass mainObj;

	/**
	 * Caches one row's views along with the path and position it was last bound to; the holder is
	 * stored as the rowLayout tag so the click listener can recover the row from the clicked view.
	 */
	public class ViewHolder {
		TextView fileNameView;
		RelativeLayout rowLayout;
		ProgressBar progressBar;
		TextView fileSizeView;
		String filePath = "";
		int position;
	}

	/**
	 * Constructor to initialise the adapter.
	 * 
	 * @param context
	 */

	public DropBoxAdapter(Context context) {
		super();
		this.context = context;
		mainObj = MainClass.getMainObj();
		// Builds uiList right away so getCount is correct before the first notifyDataSetChanged;
		// mainObj must be assigned first because resfreshUIList reads it.
		resfreshUIList();
	}

	/**
	 * This method will bind the data with the UI.
	 * 
	 * @param holder
	 * @param cloudFile
	 */

	public void fillUIDetails(ViewHolder holder, PojoCloudFile cloudFile) {
		// The path is kept on the holder so the click listener can rebuild a lookup key for this
		// file without the row's PojoCloudFile.
		holder.filePath = cloudFile.getFilePath();
		// A FileDownloadingInfo with only a drive type and path acts as a lookup key; contains and
		// indexOf on downloadingFileList match it through its equals.
		FileDownloadingInfo download_info = new FileDownloadingInfo(cloudFile.getDriveType());
		download_info.setFilePath(cloudFile.getFilePath());

		// The bar is shown only when the file is both being downloaded and still in the current
		// listing; otherwise it is hidden, and its progress comes from the key object's status.
		if (mainObj.downloadingFileList.size() > 0 && mainObj.downloadingFileList.contains(download_info)
				&& mainObj.listOfCloudFile.contains(cloudFile)) {
			try {
				download_info = mainObj.downloadingFileList
						.get(mainObj.downloadingFileList.indexOf(download_info));
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setProgress((int) download_info.getDownloadStatus());
			} catch (Exception e) {
				e.printStackTrace();
				holder.progressBar.setVisibility(View.INVISIBLE);
				holder.progressBar.setProgress((int) download_info.getDownloadStatus());
			}
		} else {
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.progressBar.setProgress((int) download_info.getDownloadStatus());

		}

		cloudFile.getFileType();

		String fileSize = cloudFile.getReadableSize();
		String fileName = FilenameUtils.removeExtension(cloudFile.getFileNameWithExt());
		fileName = CollabUtility.fileNameContinuation(fileName);
		
		if(mainObj.currentContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				|| CollabUtility.isTablet(mainObj.currentContext)){
		}else {			
		}
		
		holder.fileNameView.setText(fileName);

		// A readable size of exactly "0" is shown as the label "Folder" instead of a size.
		if (!fileSize.equals("0"))
			holder.fileSizeView.setText(fileSize);
		else
			holder.fileSizeView.setText("Folder");

		// Selected positions get a translucent grey (alpha 77 of 255, about 30%) and others a
		// fully transparent background; both branches are needed because recycled rows keep their
		// old colour.
		if(mainObj.singleSelectionListForDrives.contains(holder.position)){			
			holder.rowLayout.setBackgroundColor(Color.argb(77, 216, 216, 216));
		}else{
			holder.rowLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
		}		
		
	    mainObj.setUIChanged(true);

	}


	/**
	 * Method to return the count of items to be displayed
	 */

	@Override
	public int getCount() {
		return uiList.size();
	}

	/**
	 * Method to get the object at a particular index.
	 */

	@Override
	public Object getItem(int index) {
		// Indexes the shared file list directly rather than uiList.
		return mainObj.listOfCloudFile.get(index);
	}

	/**
	 * Method to get the item ID.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	// builds the row view for the cloud file at the given position
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated and wired only when there is no recycled view; recycled rows reuse the
		// holder found in their tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.cloud_list_item_new, null);
			holder = new ViewHolder();
			holder.fileNameView = (TextView) convertView.findViewById(R.id.fileName);
			holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.rlayout);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
			ImageView chkselection = (ImageView) convertView.findViewById(R.id.chkselection);
			holder.fileSizeView = (TextView) convertView.findViewById(R.id.fileSize);
			// The holder goes on rowLayout because rowLayout carries the click listener, and
			// onClick receives that view.
			holder.rowLayout.setTag(holder);
			holder.progressBar.setTag(position);
			holder.fileNameView.setTag(position);
			holder.fileSizeView.setTag(position);
			holder.rowLayout.setOnClickListener(itemClickListener);			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PojoCloudFile cloudFile = null;

		// An out-of-range index is caught and printed, leaving cloudFile null so the view is
		// returned without binding. The shared object is also stamped as DropBox, so keys built
		// from it later carry that drive type.
		try {
			cloudFile = mainObj.listOfCloudFile.get(position);
			cloudFile.setDriveType(PojoCloudFile.DriveType.DropBox);
		} catch (Exception e) {
			e.printStackTrace();

		}
		
		if (cloudFile != null) {
			// Position is stored before fillUIDetails because the selection highlight there reads
			// holder.position.
			holder.position = position;
			fillUIDetails(holder, cloudFile);
			convertView.setTag(holder);
		}

		return convertView;
	}


	/**
	 * OnClick item Listener opens the folder or toggles the selection of the
	 * CloudFile clicked.
	 */

	View.OnClickListener itemClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			ViewHolder holder = (ViewHolder) v.getTag();
			// Records whether the row was selected before this click; this value is passed to the
			// listener.
			Boolean checked = false;
			if(mainObj.singleSelectionListForDrives.contains(holder.position)){
				checked = true;
			}

			// A key holding only path and drive type, used with indexOf to find the matching entry
			// in listOfCloudFile.
			PojoCloudFile temp = new PojoCloudFile();
			temp.setFilePath(holder.filePath);
			temp.setDriveType(PojoCloudFile.DriveType.DropBox);

			PojoCloudFile cloudFile = mainObj.listOfCloudFile.get(holder.position);

			// Opening a folder drops any selection, records it as the current DropBox folder,
			// requests its listing and shows the back button.
			if (cloudFile.getIsDir()) {
				mainObj.singleSelectionListForDrives.clear();
				mainObj.currentFolderInforForDropBox.setFilePath(cloudFile.getFilePath());
				FileDownloadingInfo download_info = null;
				download_info = new FileDownloadingInfo(cloudFile.getDriveType());
				download_info.setFilePath(cloudFile.getFilePath());
				download_info.setFileName(cloudFile.getFileName());
				CDropBoxAuthentication dropBoxAuthentication= mainObj.dropBoxAuthentication;
				if (dropBoxAuthentication != null) {
					dropBoxAuthentication.getDropBoxJsonData(download_info);
				}
				mainObj.notifyObserver("BACKBUTTONVISIBLE");
			} else {
				mainObj.notifyObserver("BACKBUTTONGONE");

				FileDownloadingInfo download_info = new FileDownloadingInfo(cloudFile.getDriveType());
				download_info.setFilePath(cloudFile.getFilePath());
				if (mainObj.downloadingFileList.contains(download_info)) {
					download_info = mainObj.downloadingFileList
							.get(mainObj.downloadingFileList.indexOf(download_info));
					// The wait toast appears only for a status strictly between 1 and 100; for
					// example, 50 shows it, while 0 or 100 do nothing.
					if (download_info.getDownloadStatus() > 1 && download_info.getDownloadStatus() < 100) {
						CollabUtility.showToastLong(context, CollabUtility.getStringResource(context.getResources(),R.string.LOADING_PLEASE_WAIT));

					}
				} else {
					if (itemCheckedListener != null){	
						if(!cloudFile.getIsDir()){
						itemCheckedListener.onVideoListItemChecked(holder.position, checked);
							// Membership is read again after the listener call, so any change the
							// listener makes to the selection list decides the highlight, the
							// selected flag and the button message.
							if(mainObj.singleSelectionListForDrives.contains(holder.position)){
								mainObj.notifyObserver("SHAREDOWNLOADBUTTONVISIBLE");
								holder.rowLayout.setBackgroundColor(Color.argb(77, 216, 216, 216));	
								mainObj.listOfCloudFile.get(mainObj.listOfCloudFile.indexOf(temp)).setSetSelected(true);
							}else{
								mainObj.listOfCloudFile.get(mainObj.listOfCloudFile.indexOf(temp)).setSetSelected(false);
								holder.rowLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
								mainObj.notifyObserver("SHAREDOWNLOADBUTTONGONE");
							}
						}
					}
				}

			}
			mainObj.setUIChanged(true);
			// Rebuilds uiList and redraws every row so highlights on other rows are cleared as
			// well.
			notifyDataSetChanged();
			mainObj.setUIChanged(true);
		}
	};

	@Override
	public void notifyDataSetChanged() {
		// The snapshot is refreshed before super so that the count reflects the current shared
		// list when the list view queries it again.
		resfreshUIList();
		super.notifyDataSetChanged();
	}
	

	/**
	 * Null entries are skipped; a null or empty source list yields an empty uiList.
	 */
	public void resfreshUIList() {
		ArrayList<String> tempList = new ArrayList<String>();
		
		if (mainObj.listOfCloudFile != null && mainObj.listOfCloudFile.size() > 0) {
			for (PojoCloudFile cloudFile : mainObj.listOfCloudFile) {
				if (cloudFile != null) {
					tempList.add(cloudFile.getFilePath());
				}
			}
		}

		uiList = tempList;
	}

	public void setIVideoListItemCheckedListener(IVideoListItemCheckedListener listener) {
		this.itemCheckedListener = listener;
	}

	/**
	 * With an empty selection, the position is added; if it is already selected, it is removed;
	 * otherwise it replaces the current one. Example: [3] then toggleChecked(5) gives [5], and
	 * toggleChecked(5) again gives [].
	 */
	public void toggleChecked(int position) {
		if(mainObj.singleSelectionListForDrives.size() == 0){
			mainObj.singleSelectionListForDrives.add(position);
			mainObj.notifyObserver("SHAREDOWNLOADBUTTONVISIBLE");
		}else{
			if(mainObj.singleSelectionListForDrives.contains(position)){
				try{
			// The index is found first because remove(int) on a list removes by index, so passing
			// the position directly would remove the wrong element.
			mainObj.singleSelectionListForDrives.remove(mainObj.singleSelectionListForDrives.indexOf(position));
			mainObj.notifyObserver("SHAREDOWNLOADBUTTONGONE");
			mainObj.notifyObserver("CLEARURLNAMEPATHOFSTREAM");
				}catch(Exception e){
					e.printStackTrace();
				}
			}else{
				mainObj.singleSelectionListForDrives.clear();
				mainObj.singleSelectionListForDrives.add(position);
				mainObj.notifyObserver("SHAREDOWNLOADBUTTONVISIBLE");
			}
		}
		notifyDataSetChanged();

	}
}
