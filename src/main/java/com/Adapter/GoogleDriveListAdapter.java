package com.Adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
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
import com.garmedor.cloud.PojoCloudFile;
import com.garmedor.cloud.PojoGoogleDriveFile;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class GoogleDriveListAdapter extends BaseAdapter {

	MainClass mainObj;
	Context context;
	private ArrayList<String> uiList = new ArrayList<String>();
	IVideoListItemCheckedListener checkedListener;

	public GoogleDriveListAdapter(Context context) {
		super();
		mainObj = MainClass.getMainObj();
		this.context = context; 
		resfreshUIList();
	}
	
	/**
	 * The count comes from the uiList snapshot, which is rebuilt only in the constructor and
	 * notifyDataSetChanged(). Until then it can differ from cloudFileList, which getItem() and
	 * getView() read directly.
	 */
	@Override
	public int getCount() {
		
		return uiList.size();
	}

	@Override
	public Object getItem(int index) { 
		
		return mainObj.googleDrive.cloudFileList.get(index);
	}

	@Override
	public long getItemId(int index) {
		
		return index;
	}

	public class ViewHolder {

		TextView fileName,fileSize,createdDate;
		int position;
		ProgressBar progressBar;
		RelativeLayout rowLayout;
	}
	
	/**
	 * <h1>getView</h1>
	 * <p>
	 * method override from BaseAdapter
	 * <p>
	 * Gets a view that displays the data at the specified position in the data set.
	 *
	 * @param position row position
	 * @param convertView recycled view, may be null
	 * @param parent parent view group
	 * @return the row view
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) mainObj.currentContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater
					.inflate(R.layout.cloud_list_item_new, null);
		
			holder = new ViewHolder();

			holder.fileName = (TextView) convertView.findViewById(R.id.fileName);
			holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.rlayout);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
			ImageView imageChecked = (ImageView) convertView.findViewById(R.id.chkselection);
			holder.fileSize = (TextView) convertView.findViewById(R.id.fileSize);
			holder.createdDate = (TextView) convertView.findViewById(R.id.txtFileCreated);
			
			// The row layout carries the holder so the click listener can recover the row's
			// current position from it.
			holder.rowLayout.setTag(holder);
			holder.fileName.setTag(position);
			holder.fileSize.setTag(position);
			holder.createdDate.setTag(position);
			holder.rowLayout.setOnClickListener(itemClickListener);
			holder.progressBar.setTag(position);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PojoGoogleDriveFile fileInfo = null;
		try {
			fileInfo = mainObj.googleDrive.cloudFileList.get(position);
			// If the index is out of range or the entry is null, the exception is caught and
			// fileInfo stays null. The row is then returned without being filled.
			fileInfo.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
                
		if (fileInfo != null) {
			// The position is rebound on every call, so a recycled row's click acts on the item
			// now shown.
			holder.position = position;
			fillUIDetails(holder, fileInfo);
			convertView.setTag(holder);
		}
		
		return convertView;
	}
	
	/**
	 * <h1>fillUIDetails</h1>
	 * <p>
	 * method to fill UI details
	 * <p>
	 * fill file name, size and download progress of file and highlight checked items
	 *
	 * @param holder row view holder
	 * @param fileInfo file shown in the row
	 */
	public void fillUIDetails(ViewHolder holder,PojoGoogleDriveFile fileInfo) {

		String fileNameFull = fileInfo.getFileName();
		String fileSize = fileInfo.getFileSizeReadable();
		
		// For showing the progress inside the progress bar depending on the download status percentage
		try {
			// The bar shows only when the file is in both the downloading and the listed files.
			// contains() and indexOf() use PojoGoogleDriveFile equality.
			if (mainObj.googleDrive.downloadingFileList.size() > 0
					&& mainObj.googleDrive.downloadingFileList.contains(fileInfo)
					&& mainObj.googleDrive.cloudFileList.contains(fileInfo)) {
				String fileName;
				String downloadingFileName;
				int index = mainObj.googleDrive.downloadingFileList.indexOf(fileInfo);

				downloadingFileName = mainObj.googleDrive.downloadingFileList
						.get(index).getFileName();
				fileName = mainObj.googleDrive.cloudFileList
						.get(mainObj.googleDrive.cloudFileList.indexOf(fileInfo))
						.getFileName();				
				
				if (index >= 0) {
					holder.progressBar.setVisibility(View.VISIBLE);
					// The download status is truncated to int and used directly as the bar's
					// progress value.
					int progress = (int) mainObj.googleDrive.downloadingFileList
							.get(index).getDownloadStatus();
					holder.progressBar.setProgress(progress);
				}
				
			} else {
				holder.progressBar.setVisibility(View.INVISIBLE);
				holder.progressBar.setProgress((int) fileInfo
						.getDownloadStatus());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the bar is hidden rather than left in its previous state of a
			// recycled row.
			holder.progressBar.setVisibility(View.INVISIBLE); 
			holder.progressBar.setProgress((int) fileInfo.getDownloadStatus());
		}

		String fileNameWithOutExt = FilenameUtils.removeExtension(fileNameFull);
		fileNameWithOutExt = CollabUtility.fileNameContinuation(fileNameWithOutExt);
		
		// Portrait mode on phones shows only 15 characters
		if(mainObj.currentContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE 
				|| CollabUtility.isTablet(mainObj.currentContext)	){
			holder.fileName.setText(fileNameWithOutExt);
		} else {
			// Cut to the first 15 characters with no ellipsis, e.g. "QuarterlyReportFinal" (20)
			// shows "QuarterlyReport".
			if(fileNameWithOutExt.length()>15)
			holder.fileName.setText(fileNameWithOutExt.substring(0,15));
			else
			   holder.fileName.setText(fileNameWithOutExt);
		}
		Log.wtf("FILECREATEDDATE ", "FILECREATEDATE fileNameWithOutExt "+fileNameWithOutExt);
		if(fileInfo.getIsDir()){
			Log.wtf("FILECREATEDDATE ", "FILECREATEDATE is directory ");
			holder.fileSize.setText("Folder");
		} else {
			Log.wtf("FILECREATEDDATE ", "FILECREATEDATE is file ");
			holder.fileSize.setText(fileSize); 
		}
		
		// The selection list holds row positions, so the int is boxed and compared as an Integer.
		// Alpha 77 of 255 gives about 30% opacity.
		if (mainObj.singleSelectionListForDrives.contains(holder.position)) {
			holder.rowLayout.setBackgroundColor(Color.argb(77,216,216,216)); //For showing the row highlighted when it is selected
		} else {
			holder.rowLayout.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		}
		
		mainObj.setUIChanged(true);
		mainObj.setUIChanged(true);

	}
	
	/* (non-Javadoc)
	 * @see android.widget.BaseAdapter#notifyDataSetChanged()
	 */
	@Override
	public void notifyDataSetChanged() {

		// The snapshot must be rebuilt before super notifies, so that getCount() reports the
		// current list size to the view.
		resfreshUIList();
		super.notifyDataSetChanged();
	}

	/**
	 * <h1>resfreshUIList</h1>
	 * <p>
	 * method to reset the UI list when we refreshed the list.
	 * <p>
	 * reset UI list with updated google drive folder list
	 */
	public void resfreshUIList() {

		ArrayList<String> list = new ArrayList<String>();
		List<PojoGoogleDriveFile> tempList = mainObj.googleDrive.cloudFileList;
		// Null entries are skipped, so the count can be lower than cloudFileList.size(). A null or
		// empty list gives a count of 0.
		if (tempList != null)
			if (tempList.size() > 0 )
				for (PojoGoogleDriveFile fileInfo : mainObj.googleDrive.cloudFileList) {
					if (fileInfo != null) {
						list.add(fileInfo.getFilePath());
					}
				}

		this.uiList = list;
	}
	
	View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			ViewHolder holder = (ViewHolder) v.getTag();

			// This is the state before the click, and it is passed to the listener.
			Boolean currentCheckedState = false;

			if (mainObj.singleSelectionListForDrives.contains(holder.position)) { 
				currentCheckedState = true;     
			}

			PojoGoogleDriveFile fileInfo = mainObj.googleDrive.cloudFileList
					.get(holder.position);
			fileInfo.setDriveType(PojoCloudFile.DriveType.GoogleDrive);
			fileInfo.getDriveType().toString();
			if (fileInfo.getIsDir()) { 
				// The folder id is pushed first and then peeked, so the retrieval runs for the
				// folder just opened. The stack keeps the trail for going back.
				mainObj.subFolderStack.push(fileInfo.getId());
				
				// Selected positions refer to the current listing, so they are cleared before the
				// sub-folder replaces it.
				mainObj.singleSelectionListForDrives.clear();
				mainObj.googleDrive.new AsyncSubRetrieveFileList(context)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						mainObj.subFolderStack.peek());
				
				mainObj.notifyObserver("BACKBUTTONVISIBLE");
				
			} else {
				if (mainObj.googleDrive.downloadingFileList
						.contains(fileInfo)) {

					PojoGoogleDriveFile downloadingFileInfo = mainObj.googleDrive.downloadingFileList
							.get(mainObj.googleDrive.downloadingFileList
									.indexOf(fileInfo));

					// While the download is between 1 and 100 exclusive, the click only shows a
					// toast. At exactly 0, 1 or 100 the file can be selected.
					if (downloadingFileInfo.getDownloadStatus() > 1
							&& downloadingFileInfo.getDownloadStatus() < 100) {
						CollabUtility.showToastLong(mainObj.currentContext,
						CollabUtility.getStringResource(mainObj.currentContext.getResources(), R.string.LOADING_PLEASE_WAIT));
					} else {

						if (checkedListener != null &&  downloadingFileInfo.getIsDir() == false)                                {        // folders are not selectable
							checkedListener.onVideoListItemChecked(
									holder.position, currentCheckedState);
							// The background follows the selection list as left by the listener,
							// not the state captured before the call.
							if (!mainObj.singleSelectionListForDrives.contains(holder.position)) { 
								holder.rowLayout.setBackgroundColor(Color.TRANSPARENT); //For showing the row highlighted when it is not selected
							} else {
								holder.rowLayout.setBackgroundColor(Color.argb(77,216,216,216)); // For showing the row highlighted when it is selected
							}
						}
					}
				} else {

					if (checkedListener != null &&fileInfo.getIsDir() == false)                           {         // folders are not selectable
						checkedListener.onVideoListItemChecked(holder.position,
								currentCheckedState);
						if (!mainObj.singleSelectionListForDrives.contains(holder.position)) { 
							holder.rowLayout.setBackgroundColor(Color.TRANSPARENT); //For showing the row highlighted when it is not selected
						} else {
							holder.rowLayout.setBackgroundColor(Color.argb(77,216,216,216)); // For showing the row highlighted when it is selected
						}
					}
				}
			}
			notifyDataSetChanged();
			mainObj.setUIChanged(true);
		}
	};

	public void setIVideoListItemCheckedListener(
			IVideoListItemCheckedListener listener) {
		
		this.checkedListener = listener;
	}

	// Implemented for single selection in Google Drive
			public void toggleChecked(int position) {
				// This keeps at most one selected position. Tapping the selected row deselects it,
				// and tapping another replaces it.
				if (mainObj.singleSelectionListForDrives.size() != 0) { // Some object is already selected from Google drive.
				if (mainObj.singleSelectionListForDrives.contains(position)) { 
					try {
						// remove(int) would treat the position as an index, so the element's index
						// is looked up first and removed by that.
						mainObj.singleSelectionListForDrives
								.remove(mainObj.singleSelectionListForDrives.indexOf(position));
						mainObj.notifyObserver("SHAREDOWNLOADBUTTONGONE");
					} catch (Exception e) { 
						e.printStackTrace();
					}
				} else {
					mainObj.singleSelectionListForDrives.clear();
					mainObj.singleSelectionListForDrives.add(position);
					mainObj.notifyObserver("SHAREDOWNLOADBUTTONVISIBLE");
				}
			} else { // Nothing is selected from Google drive
				mainObj.singleSelectionListForDrives.add(position);
				mainObj.notifyObserver("SHAREDOWNLOADBUTTONVISIBLE");
			} 
			notifyDataSetChanged();  
		}

}
