/*
 * Shows the document list held in MainClass as rows with the file name, a human-readable size,
 * upload progress and an optional highlight colour. The row count comes from tempListHolder, which
 * refreshList rebuilds from mainObj.mediaDocumentList when the adapter is built and on every
 * notifyDataSetChanged. getView, however, reads the shared list directly by position. Each
 * document's selected flag switches its row between the plain name and a swipe layout with delete
 * and undo buttons, and both buttons change the shared list and then call notifyDataSetChanged.
 * That override also calls mainObj.resetDocListHighlight before the list view is refreshed.
 */
package com.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Welnonex.collaboration.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.MediaDocumentInformation;
import com.garmedor.cloud.FileUploadingInfo;
import com.garmedor.cloud.office365_onedrive.Office365_OneDriveManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.io.FilenameUtils;

/**
 * This class is used to form and customize the media document list view.
 */

public class MediaDocumentAdapter extends BaseAdapter {

	/** 
	 * Initialization of Variables.
	 * 
	 * @param mainObj Instance of MainClass.
	 * @param tempListHolder ArrayList of temporary MediaDocument files.
	 * @param oneDriveManager Instance of OneDriveManager.
	 */
	MainClass mainObj;
	Office365_OneDriveManager oneDriveManager;
	private ArrayList<Integer> tempListHolder = new ArrayList<Integer>();
	private Context context;
	
	
	/** 
	 * Creates instances of necessary variables and calls refreshList().
	 * 
	 * @param context Context of the object to be created.
	 */
	public MediaDocumentAdapter(Context context) {
		super();
		this.context = context;
		mainObj = MainClass.getMainObj();
		oneDriveManager=Office365_OneDriveManager.getOneDriveManager();
		refreshList();
	}

	/** 
	 * Refreshes the contents of the list.
	 */
	private void refreshList() {
		
		// Holds one index per document, so three documents give [0, 1, 2]. getCount reports the
		// list size as it was at the last refresh, not as it is now.
		tempListHolder = new ArrayList<Integer>(mainObj.mediaDocumentList.size());
		
		int i = 0;  
		for(MediaDocumentInformation documentInfo: mainObj.mediaDocumentList) {
			
			tempListHolder.add(i);
			i++;
		}
	}
	
	/**
	 * Builds a new list of the documents whose chkboxSelected is true, in list order. It is empty
	 * when none are ticked.
	 */
	public ArrayList<MediaDocumentInformation> getBox() {
	
		ArrayList<MediaDocumentInformation> box = new ArrayList<MediaDocumentInformation>();

		for (MediaDocumentInformation p : mainObj.mediaDocumentList) {

			if (p.chkboxSelected == true)
				box.add(p);
		}

		return box; 
	}
	
	@Override
	public int getCount() {
		
		return tempListHolder.size();
	}

	@Override
	public Object getItem(int position) {
		
		return null;
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	/**
	 * Caches the views of one row so a recycled row skips the findViewById lookups.
	 * defaultBackground keeps the layout's original background so it can be restored after a
	 * highlight colour has replaced it.
	 */
	class ViewHolder {
		TextView fileName;
		TextView fileSize;
		int position;
		Button deleteButton, undoButton;
		LinearLayout swipeLayout;
		RelativeLayout rootLayout;
		ProgressBar progressBar;
		Drawable.ConstantState defaultBackground;
	}

	/**
	 * This method sets the layout for the list item and 
	 * populates the layout contents.
	 * 
	 * @param position Position of list item.
	 * @param convertView Existing view object.
	 * @param parent Parent view of item.
	 * 
	 * @return View Populated list item.
	 * */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		
		
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.document_list_item, parent,
					false);
			
			holder = new ViewHolder();
			holder.rootLayout = (RelativeLayout) convertView
					.findViewById(R.id.docRootLayout);
			// The background is captured here, before any highlight is applied to this view. It
			// stays null if the layout has no background.
			Drawable rootBackground = holder.rootLayout.getBackground();
			holder.defaultBackground = rootBackground != null ? rootBackground.getConstantState() : null;
			holder.fileSize = (TextView) convertView.findViewById(R.id.fileSize); //Selecting fileSize text view 
			holder.fileName = (TextView) convertView
					.findViewById(R.id.mediaFileName);
			holder.swipeLayout = (LinearLayout) convertView
					.findViewById(R.id.lLSwipeLayout);
			holder.deleteButton = (Button) convertView
					.findViewById(R.id.undo_row_texttv);
			holder.undoButton = (Button) convertView
					.findViewById(R.id.undo_row_undobutton);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
			holder.deleteButton.setBackgroundColor(mainObj.currentContext.getResources().getColor(R.color.display_button_color));
			// These tags are set only when the row is first inflated, so a recycled row keeps its
			// first position here. Only holder.position is refreshed on every bind.
			holder.deleteButton.setTag(position);
			holder.position = position;  
			holder.progressBar.setTag(position);
			holder.fileSize.setTag(holder.position);
			convertView.setTag(holder);

		} else {   
			holder = (ViewHolder) convertView.getTag();
		}
		
		MediaDocumentInformation documentData = null;

		try {
			documentData = mainObj.mediaDocumentList.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// If the position is past the end of the shared list, the catch above leaves documentData
		// null and the row is returned with its old contents.
		if (documentData != null) {

			// There are three cases. A ticked row in multi-delete mode shows its name and has its
			// swipe flag cleared. A row that is not swiped shows its name, and outside
			// multi-delete mode its tick is also cleared. Any other row is swiped and shows the
			// delete and undo buttons.
			if (mainObj.mediaDocumentList.get(position).isChkboxSelected() && mainObj.chkDeleteMultimedia==true) {
			
				holder.fileName.setVisibility(View.VISIBLE);
				mainObj.mediaDocumentList.get(position).selected = false;
				holder.swipeLayout.setVisibility(View.GONE);
				mainObj.setUIChanged(true);

			} else if(mainObj.mediaDocumentList.get(position).selected == false) {
				
				if (mainObj.chkDeleteMultimedia == true) { 
					holder.fileName.setVisibility(View.VISIBLE);
					mainObj.mediaDocumentList.get(position).selected = false;
					holder.swipeLayout.setVisibility(View.GONE);
				} else {
					holder.fileName.setVisibility(View.VISIBLE);
					holder.swipeLayout.setVisibility(View.GONE);
					mainObj.mediaDocumentList.get(position).chkboxSelected = false;
					mainObj.chkDeleteMultimedia = false;
				}
				
			} else {
				holder.fileName.setVisibility(View.GONE);
				holder.swipeLayout.setVisibility(View.VISIBLE);
				mainObj.setUIChanged(true);
			}
			
			// A new listener is attached on each bind and captures the final position of this
			// call. The click therefore acts on whichever document sits at that index when it
			// fires.
			holder.deleteButton
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
								String documentFilepath = mainObj.mediaDocumentList
										.get(position).getDocPath();
								File file = new File(documentFilepath);
								// The file is removed from storage before the entry leaves the
								// shared list. notifyDataSetChanged then rebuilds tempListHolder,
								// so the row count drops by one.
								file.delete();

								mainObj.mediaDocumentList.remove(position);
								mainObj.setUIChanged(true);
								notifyDataSetChanged();
						}
					});

			final ViewHolder rowHolder = holder;
			holder.undoButton
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// Plays the push-down animation, then clears the swipe flag so the
							// rebind shows the plain name again.
							Animation pushDown = AnimationUtils.loadAnimation(
									context, R.anim.move);
							rowHolder.rootLayout.startAnimation(pushDown);
							mainObj.mediaDocumentList.get(position).selected = false;
							mainObj.setUIChanged(true);
							notifyDataSetChanged();
						}
					});

			// Uploading Feature
			
			FileUploadingInfo tempFileInfo = new FileUploadingInfo();
			// This probe carries only the document path and is used to find the matching entry in
			// the upload lists.
			tempFileInfo.setFilePath(documentData.getDocPath());

			FileUploadingInfo uploadingFileInfo = tempFileInfo;
			// The lists are checked in order: MainClass uploads, then OneDrive, then Google Drive,
			// and the first match supplies the progress. With no match the bar is hidden and its
			// value comes from the probe's default upload status.
			if (mainObj.uploadingFileList.size() > 0
					&& mainObj.uploadingFileList.contains(tempFileInfo)
					&& mainObj.mediaDocumentList.contains(documentData)) {

				uploadingFileInfo = mainObj.uploadingFileList
						.get(mainObj.uploadingFileList
								.indexOf(tempFileInfo));
				holder.progressBar.setVisibility(View.VISIBLE);

			} else if (oneDriveManager.uploadingFileListForSkyDrive.size() > 0
					&& oneDriveManager.uploadingFileListForSkyDrive.contains(tempFileInfo)
					&& mainObj.mediaDocumentList.contains(documentData)) {

				uploadingFileInfo = oneDriveManager.uploadingFileListForSkyDrive
						.get(oneDriveManager.uploadingFileListForSkyDrive
								.indexOf(tempFileInfo));
				holder.progressBar.setVisibility(View.VISIBLE);

			} else if (mainObj.googleDrive.uploadingFileList.size() > 0
					&& mainObj.googleDrive.uploadingFileList.contains(tempFileInfo)
					&& mainObj.mediaDocumentList.contains(documentData)) {

				uploadingFileInfo = mainObj.googleDrive.uploadingFileList
						.get(mainObj.googleDrive.uploadingFileList
								.indexOf(tempFileInfo));
				holder.progressBar.setVisibility(View.VISIBLE);

			} else {
				holder.progressBar.setVisibility(View.INVISIBLE);
			}
			holder.progressBar.setProgress((int) uploadingFileInfo
					.getUploadStatus());

			// /end of uploading Feature for Drive
			
			holder.rootLayout.setBackgroundDrawable(holder.defaultBackground != null ? holder.defaultBackground.newDrawable() : null);
			// For Hightlighting Banner files to recognise quickly
			if (mainObj.docListToHighlight != null) {
				if (!mainObj.docListToHighlight.isEmpty()) {
					if (mainObj.docListToHighlight.contains(documentData
							.getDocPath())) {
						holder.rootLayout.setBackgroundColor(Color.rgb(255, 251,
								212)); 
					}
				}
			}
			// end

			String filepathcopy = documentData.getDocPath();
			final File file = new File(filepathcopy);
			double size = 0;
			// java.io.File.length gives 0 for a missing file, so such a row shows "0.0 Bytes".
			size = file.length();
			String hrSize = "";
			String type = "Bytes"; // Placing the initial file size as Bytes
			// Each step divides by 1024 only while the value is strictly above 1024. For example,
			// 1,572,864 bytes becomes 1536 KB and then 1.5 MB, while exactly 1024 bytes stays
			// "1024.0 Bytes".
			if (size > 1024) {
				size = size / 1024;
				type = "KB";
			}
			if (size > 1024) {
				size = size / 1024;
				type = "MB";
			}
			if (size > 1024) {
				size = size / 1024;
				type = "GB";
			}
			// Round to two decimal places
			double decimalCount = size * 100 + 0.5; // Adding 0.5 for floor arithmetic operation
			double finalDecimalCount = Math.floor(decimalCount);
			finalDecimalCount = finalDecimalCount / 100;
			
			hrSize = String.valueOf(finalDecimalCount + " " + type); // Adding the file size numbers and the value of file type as KB or MB
			holder.fileSize.setText(hrSize);
			String FileSize = "DocumentfileSize" + R.id.fileSize;
			Date lastModDate = new Date(file.lastModified());

			String completeNameWOExt = FilenameUtils.removeExtension(file
					.getName());

			// Setting the file name to the text view
			holder.fileName.setText(completeNameWOExt);
			// Updates the position on every bind, because a recycled holder still has the index
			// from its earlier use.
			holder.position = position; 

			mainObj.setUIChanged(true);

			convertView.setTag(holder);
		}

		return convertView;
	}
	
	/** 
	 * Calls refreshList() and resetDocListHighlight(). Overrides notifyDataSetChanged().
	 */
	@Override
	public void notifyDataSetChanged() {
		
		// The count must be rebuilt before super notifies the list view, which then calls getCount
		// again.
		refreshList();
		mainObj.resetDocListHighlight();
		super.notifyDataSetChanged();
	}
	
}
