/*
 * Shows the OneDrive manager's current file listing as list rows, marking download progress and a
 * single selected row. The adapter holds no file data of its own: rows read the manager's shared
 * listOfSkyDrive and downloadingFileListForSkyDrive, and selection lives in
 * MainClass.singleSelectionListForDrives, keyed by row position. getView binds each row through
 * fillUIDetails. A row click either opens a folder or toggles a file's selection through the
 * checked listener, then redraws. notifyDataSetChanged rebuilds uiList first, so getCount follows
 * the manager list.
 */
package com.Adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.garmedor.cloud.office365_onedrive.Office365_OneDriveManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class Office365_SkyDriveAdapter extends BaseAdapter {
	Office365_OneDriveManager oneDriveManager;
	MainClass mainObj;
	private static final String TAG = "DropBoxAdapter Class";
	/**
	 * Holds display names only to supply getCount; it is rebuilt on construction and on every
	 * notifyDataSetChanged.
	 */
	private ArrayList<String> uiList = new ArrayList<String>();
	IVideoListItemCheckedListener checkedListener;
	private Context context;

	public Office365_SkyDriveAdapter(Context context) {
		this.context = context;
		mainObj = MainClass.getMainObj();
		oneDriveManager = Office365_OneDriveManager.getOneDriveManager();
		// Builds the list now so getCount is correct before the first notifyDataSetChanged.
		resfreshUIList();
	}

	/**
	 * Rebuilds the UI list from the names of the files currently listed for
	 * the drive.
	 */
	private void resfreshUIList() {
		// Fills a fresh list and swaps it in, so a null or empty manager list gives a count of
		// zero.
		ArrayList<String> file_name_List = new ArrayList<String>();
		if (Office365_OneDriveManager.getOneDriveManager().listOfSkyDrive != null
				&& Office365_OneDriveManager.getOneDriveManager().listOfSkyDrive.size() > 0) {
			for (PojoCloudFile pojoCloudFile : Office365_OneDriveManager
					.getOneDriveManager().listOfSkyDrive) {
				// Null entries are dropped, so uiList can be shorter than listOfSkyDrive.
				if (pojoCloudFile != null)
					file_name_List.add(pojoCloudFile.getFileName());
			}
		}
		uiList = file_name_List;
	}
	
	 /**
	  * Caches one row's views along with the position and file id last bound to it. It is stored
	  * as the tag of both the row layout and the row view, so click handling and view recycling
	  * can recover it.
	  */
	 public class ViewHolder {
		    TextView fileNameText;
		    TextView fileSizeText;		    
		    ProgressBar progressBar;
		    int position;
		    RelativeLayout rowLayout;
		    String fileId = "";
		    
		}
	
	/**
	 * Binds one file to a row: progress bar state, name, size or folder label, and selection
	 * highlight.
	 */
	public void fillUIDetails(ViewHolder holder, PojoCloudFile pLCloudFile) {
		holder.fileId = pLCloudFile.getId();
		String fileNam = pLCloudFile.getFileName();

		Log.wtf("createdDate   ", "createdDate adapter "
				+ pLCloudFile.getFileCreatedDate());

		// With no downloads pending, every row skips the lookup and shows a hidden bar at zero.
		if (Office365_OneDriveManager.getOneDriveManager()
				.downloadingFileListForSkyDrive.size() > 0) {
			// Builds a probe carrying path, id and drive type; indexOf and contains find the
			// matching entry through FileDownloadingInfo's equals.
			FileDownloadingInfo fileDownloadingInfo = new FileDownloadingInfo(
					PojoCloudFile.DriveType.SkyDrive);
			fileDownloadingInfo.setFilePath(pLCloudFile.getFilePath());
			fileDownloadingInfo.setFileFolderID(pLCloudFile.getId());
			fileDownloadingInfo.setDriveType(pLCloudFile.getDriveType());
			int index = oneDriveManager
					.downloadingFileListForSkyDrive.indexOf(fileDownloadingInfo);
			if (oneDriveManager.listOfSkyDrive.contains(pLCloudFile)) {
				if (oneDriveManager
						.downloadingFileListForSkyDrive.contains(fileDownloadingInfo)
						&& index >= 0) {
					FileDownloadingInfo fileDownloadingInfoTemp = oneDriveManager
							.downloadingFileListForSkyDrive.get(index);

					// A bar shows only while a matching download is unfinished. For example, an
					// entry at 40 and not complete shows a visible bar at 40; a complete one hides
					// it.
					if (fileDownloadingInfoTemp.isDownloadComplete()) {
						holder.progressBar.setVisibility(View.INVISIBLE);
					} else {
						holder.progressBar.setVisibility(View.VISIBLE);
					}
					// Progress is set even when the bar is hidden, so a finished row keeps its
					// last value.
					holder.progressBar.setProgress((int) fileDownloadingInfoTemp
							.getDownloadStatus());

				} else {
					holder.progressBar.setVisibility(View.INVISIBLE);
					holder.progressBar.setProgress(0);
				}

			} else {
				holder.progressBar.setVisibility(View.INVISIBLE);
				holder.progressBar.setProgress(0);
			}
		} else {
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.progressBar.setProgress(0);
		}

		pLCloudFile.getId();

		String baseName = FilenameUtils.removeExtension(fileNam);
		FilenameUtils.getExtension(fileNam);

		// The name is shown without its extension, passed through
		// CollabUtility.fileNameContinuation.
		String fileName = CollabUtility.fileNameContinuation(baseName);
		if (!pLCloudFile.getIsDir()) {
			Configuration config = mainObj.currentContext.getResources()
					.getConfiguration();
			if (config.orientation != Configuration.ORIENTATION_LANDSCAPE) {
				CollabUtility.isTablet(mainObj.currentContext);
			}
			holder.fileNameText.setText(fileName);
			holder.fileSizeText.setVisibility(View.VISIBLE);
			holder.fileSizeText.setText(pLCloudFile.getReadableSize());

		} else {

			holder.fileNameText.setText(fileName);
			holder.fileSizeText.setText("Folder");
		}

		// Rows whose position is in the shared selection list get a grey tint with alpha 77 of
		// 255.
		if (mainObj.singleSelectionListForDrives
				.contains(holder.position)) {

			holder.rowLayout.setBackgroundColor(Color.argb(77, 216, 216, 216));

		} else {
			// Zero is fully transparent, which clears a tint left on a recycled row.
			holder.rowLayout.setBackgroundColor(0);
		}

		mainObj.setUIChanged(true);

	}

	@Override
	public int getCount() {
		// Counts names in uiList, not entries in listOfSkyDrive.
		return uiList.size();
	}

	@Override
	public Object getItem(int position) {
		return oneDriveManager.listOfSkyDrive.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just its position.
		return position;
	}

	/**
	 * Synchronized on this adapter, so two getView calls on it never run at once.
	 */
	@Override
	public synchronized View getView(final int position, View convertView,
			ViewGroup parent) {
		final ViewHolder holder;
		// A new row inflates the layout and creates a holder. The row layout is tagged with the
		// holder because the click listener receives that layout.
		if (convertView == null) {

			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(
					R.layout.cloud_list_item_new, null);
			holder = new ViewHolder();
			holder.fileNameText = (TextView) convertView
					.findViewById(R.id.fileName);
			holder.rowLayout = (RelativeLayout) convertView
					.findViewById(R.id.rlayout);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.progressBar1);
			ImageView chkBox= (ImageView) convertView.findViewById(R.id.chkselection);
			holder.fileSizeText=(TextView) convertView.findViewById(R.id.fileSize);

			holder.rowLayout.setTag(holder);
			holder.progressBar.setTag(Integer.valueOf(position));
			holder.fileNameText.setTag(Integer.valueOf(position));
			holder.fileSizeText.setTag(Integer.valueOf(position));
			holder.rowLayout.setOnClickListener(itemClickListener);
		} else {
			// A recycled row reuses the holder stored as its tag at the end of an earlier bind.
			holder = (ViewHolder) convertView.getTag();
		}
		PojoCloudFile pLCloudFile = null;
		// Any exception, such as a position past the end of the list, leaves the file null, and
		// the row is returned without being rebound. The drive type is also set on the shared list
		// entry.
		try {
			pLCloudFile = oneDriveManager.listOfSkyDrive
					.get(position);

			pLCloudFile.setDriveType(PojoCloudFile.DriveType.SkyDrive);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (pLCloudFile != null) {

			// The position is refreshed on every bind, since recycled views move between rows.
			holder.position = position;
			fillUIDetails(holder, pLCloudFile);
			convertView.setTag(holder);

		}
		return convertView;

	}

	@Override
	public void notifyDataSetChanged() {
		// Rebuilds before super so observers read the new count.
		resfreshUIList();
		super.notifyDataSetChanged();
	}

	 /**
	  * Handles clicks on a row layout. The holder comes from the layout's tag.
	  */
	 OnClickListener itemClickListener = new OnClickListener() {
	        @Override
	        public void onClick(View convertView) {
	            final ViewHolder holder = (ViewHolder) convertView.getTag();  
	            final PojoCloudFile pLCloudFile = new PojoCloudFile();
	            // Records whether the row was selected before the listener changes it; this value
	            // is passed on.
	            Boolean flagSel=false;
	            if(mainObj.singleSelectionListForDrives.contains(holder.position)){
	            	flagSel=true;
	            }else{
	            	flagSel=false;
	            }
	            
	            // Builds a probe with only id and drive type. The lookup below finds the real
	            // entry through PojoCloudFile's equals; with no match, indexOf gives -1 and get
	            // throws.
	            pLCloudFile.setId(holder.fileId);
	            
	            pLCloudFile.setDriveType(PojoCloudFile.DriveType.SkyDrive);
				
				PojoCloudFile pLCloudFileNew = Office365_OneDriveManager.getOneDriveManager().listOfSkyDrive
						.get(Office365_OneDriveManager.getOneDriveManager().listOfSkyDrive.indexOf(pLCloudFile));
				// Opening a folder clears the selection, pushes the folder id, and asks observers
				// to reload and show the back button.
				if(pLCloudFileNew.getIsDir()){
					mainObj.singleSelectionListForDrives.clear();						
					Office365_OneDriveManager.getOneDriveManager().adjustPushFolderStack(pLCloudFileNew.getId());
					mainObj.notifyObserver("AsyncLoadList");
					mainObj.notifyObserver("BACKBUTTONVISIBLE");
					
				}else{
					mainObj.notifyObserver("BACKBUTTONGONE");
					FileDownloadingInfo fileDownloadingInfoTemp = new FileDownloadingInfo(
							PojoCloudFile.DriveType.SkyDrive);
					fileDownloadingInfoTemp.setFilePath(pLCloudFileNew.getFilePath());
					fileDownloadingInfoTemp.setFileFolderID(pLCloudFileNew.getId());

					if (Office365_OneDriveManager.getOneDriveManager().downloadingFileListForSkyDrive
							.contains(fileDownloadingInfoTemp)) {
						
						int index = oneDriveManager.downloadingFileListForSkyDrive
								.indexOf(fileDownloadingInfoTemp);
						
						FileDownloadingInfo fileDownloadingInfoOrg = Office365_OneDriveManager.getOneDriveManager()
								.downloadingFileListForSkyDrive.get(index);
						long downloadPercent = fileDownloadingInfoOrg
								.getDownloadStatus();

						// Only values strictly between 1 and 100 count as in progress. At 50, a
						// toast is shown and selection is left alone; at 0, 1 or 100, the click
						// toggles selection as usual.
						if (downloadPercent > 1 && downloadPercent < 100) {
							CollabUtility
									.showToastLong(
											context,
											CollabUtility
													.getStringResource(
															context.getResources(),
															R.string.LOADING_PLEASE_WAIT));
						} else {
							// Selection only changes when a listener is set
							if (checkedListener != null&& !pLCloudFileNew.getIsDir()) {

								// After the listener returns, the selection list is read again to
								// decide the tint, the selected flag and which button notice to
								// send.
								checkedListener.onVideoListItemChecked(holder.position, flagSel);

								if(mainObj.singleSelectionListForDrives.contains(holder.position)){
									mainObj.notifyObserver("SHAREDOWNLOADBUTTONVISIBLE");
									holder.rowLayout
											.setBackgroundColor(Color.argb(77,
													216, 216, 216));
									List<PojoCloudFile> listOfSkyDrive = oneDriveManager.listOfSkyDrive;
									listOfSkyDrive.get(listOfSkyDrive.indexOf(pLCloudFile)).setSetSelected(true);
									
								}else{
									List<PojoCloudFile> listOfSkyDrive = oneDriveManager.listOfSkyDrive;
									listOfSkyDrive.get(listOfSkyDrive.indexOf(pLCloudFile)).setSetSelected(false);
									holder.rowLayout
											.setBackgroundColor(Color.TRANSPARENT);
									mainObj.notifyObserver("SHAREDOWNLOADBUTTONGONE");
									
								}
							}
						}

					} else {
						// Files with no download entry take this path. chkDir records whether the
						// matched entry is a folder.
						if (Office365_OneDriveManager.getOneDriveManager().listOfSkyDrive
								.contains(pLCloudFileNew)) {
							PojoCloudFile dropBoxPojo = Office365_OneDriveManager.getOneDriveManager().listOfSkyDrive
									.get(Office365_OneDriveManager.getOneDriveManager().listOfSkyDrive
											.indexOf(pLCloudFileNew));
							
							if(dropBoxPojo.getIsDir()){
								mainObj.chkDir=true;
							
							}else{
								mainObj.chkDir=false;
								
								if (checkedListener != null&& !dropBoxPojo.getIsDir()) {
									
									checkedListener.onVideoListItemChecked(holder.position, flagSel);

									if(mainObj.singleSelectionListForDrives.contains(holder.position)){
										mainObj.notifyObserver("SHAREDOWNLOADBUTTONVISIBLE");
										holder.rowLayout.setBackgroundColor(Color.argb(77,
												216, 216, 216));
										List<PojoCloudFile> listOfSkyDrive = oneDriveManager.listOfSkyDrive;
										listOfSkyDrive.get(listOfSkyDrive.indexOf(pLCloudFile)).setSetSelected(true);
										
									}else{
										List<PojoCloudFile> listOfSkyDrive = oneDriveManager.listOfSkyDrive;
										listOfSkyDrive.get(listOfSkyDrive.indexOf(pLCloudFile)).setSetSelected(false);
										holder.rowLayout.setBackgroundColor(Color.TRANSPARENT);
										mainObj.notifyObserver("SHAREDOWNLOADBUTTONGONE");
										
									}
								}
							}
						}

					}

				}
				// Every click ends by rebuilding the list and redrawing all rows.
				notifyDataSetChanged();
				mainObj.setUIChanged(true);
	        }
	    };
	    
	    public void setIVideoListItemCheckedListener(IVideoListItemCheckedListener checkedListener) {
	        this.checkedListener = checkedListener;
	    }

	    /**
	     * Keeps a single selection in the shared list, even though the parameter is named fileId;
	     * the same list holds row positions elsewhere. For example, with [3], toggling 3 empties
	     * the list and hides the buttons, while toggling 5 gives [5]. Starting from an empty list,
	     * the value is added.
	     */
	    public void toggleChecked(int fileId) {
	    	
	    	if (mainObj.singleSelectionListForDrives
					.size() != 0) {

				if (mainObj.singleSelectionListForDrives
						.contains(fileId)) {

					try {

						// indexOf gives the position of the int's boxed value, so remove(int)
						// removes that entry rather than using the value as an index.
						mainObj.singleSelectionListForDrives
								.remove(mainObj.singleSelectionListForDrives
										.indexOf(fileId));
						mainObj.notifyObserver("SHAREDOWNLOADBUTTONGONE");
						mainObj.notifyObserver("CLEARURLNAMEPATHOFSTREAM");
						
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					// new Item
					mainObj.singleSelectionListForDrives
							.clear();
					mainObj.singleSelectionListForDrives
							.add(fileId);
					mainObj.notifyObserver("SHAREDOWNLOADBUTTONVISIBLE");

				}

			}else{
				
				mainObj.singleSelectionListForDrives
				.add(fileId);
				mainObj.notifyObserver("SHAREDOWNLOADBUTTONVISIBLE");
				
			}
	    	
	        // Redraws so the tint matches the new selection.
	        notifyDataSetChanged();
	    }

}
