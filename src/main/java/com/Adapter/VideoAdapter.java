/*
 * Supplies the rows of a video list from the shared MainClass object's mediaVideoList, and turns
 * taps, checks and swipes on those rows back into changes to that shared state. The adapter keeps
 * its own index list, tempListHolder, which is rebuilt from mediaVideoList in the constructor and
 * on every notifyDataSetChanged, so the row count follows the shared list only after a refresh.
 * getView reads several shared flags to set each row's visibility, colours and upload progress:
 * delete mode, per-item selected and checkbox marks, the controller's selection and playback
 * state, three upload queues and a highlight list. The listeners write to the same shared objects
 * and then call notifyDataSetChanged, which redraws the rows through getView.
 */
package com.Adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Welnonex.collaboration.CMultiMediaFragment2;
import com.Welnonex.collaboration.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.Listener.IVideoListItemCheckedListener;
import com.CalraDor.collab8.Pojo.Listener.MultiMediaEventListener;
import com.CalraDor.collab8.Pojo.Listener.SwipeDismissTouchListener;
import com.CalraDor.collab8.Pojo.MediaDocumentInformation;
import com.CalraDor.collab8.Pojo.MediaFileType;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garmedor.cloud.FileUploadingInfo;
import com.garmedor.cloud.office365_onedrive.Office365_OneDriveManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;

public class VideoAdapter extends BaseAdapter 
{
	/**
	 * Caches the views found in one inflated row so a recycled row is not searched again. position
	 * is rewritten on each bind, so listeners that read the holder from a view tag act on the item
	 * the row shows now.
	 */
	class ViewHolder
	{
		int position;
		Button undoButton;
		Button undoTextButton;
		LinearLayout rightBar,swipeLayout,rootLayout;
		TextView fileInfoView,fileNameView;
		RelativeLayout rowLayout,seekLayout;
		SeekBar progressSeekBar;
		ImageButton playButton,pauseButton,stopButton;
		ImageView checkImage;
		CheckBox deleteCheckBox;
		ProgressBar uploadProgressBar;
	}
	private Context context;
	MainClass mainObj;
	/**
	 * Holds the indices 0 to n-1 of mediaVideoList. getItem returns one of these Integer indices,
	 * not the media object.
	 */
	private ArrayList<Integer> tempListHolder = new ArrayList<Integer>();
	Office365_OneDriveManager oneDriveManager;
	/**
	 * Called without a null check on every long press, so it must be set through
	 * onItemLongClickListener before rows can be long-pressed.
	 */
	CMultiMediaFragment2.MediaItemLongClicked itemLongClickedListener;
	IVideoListItemCheckedListener listItemCheckedListener;
	MultiMediaEventListener mediaEventListener;
	/**
	 * Deletes the MediaStore row whose DATA column equals the file's absolute path, using the
	 * external Files content URI. It then checks the file on disk and repeats the delete once if
	 * the file still exists.
	 */
	public static boolean delete(final Context context, final File file) {

	    final String where = MediaStore.MediaColumns.DATA + "=?";
	    final String[] selectionArgs = new String[] {
	        file.getAbsolutePath()
	    };
	    final ContentResolver contentResolver = context.getContentResolver();
	    final Uri filesUri = MediaStore.Files.getContentUri("external");

	    contentResolver.delete(filesUri, where, selectionArgs);

	    if (file.exists()) {
	        // Retry once if the file is still there
	        contentResolver.delete(filesUri, where, selectionArgs);
	    }
	    // The result reflects whether the file is gone from disk, not how many rows the resolver
	    // reported deleting.
	    return !file.exists();
	}
	/**
	 * Takes the shared MainClass and OneDrive manager instances. The one MultiMediaEventListener
	 * is built on mainObj.currentContext rather than the passed context, and every row's pause,
	 * stop and seek controls share it.
	 */
	public VideoAdapter(Context context)
	{
		this.context=context;
		mainObj = MainClass.getMainObj();
		oneDriveManager = Office365_OneDriveManager.getOneDriveManager();	
		mediaEventListener = new MultiMediaEventListener(mainObj.currentContext);
		refreshList();
	}
	/**
	 * Builds one index per element of mediaVideoList, so three videos give [0, 1, 2]. The iterator
	 * values are discarded because only the count matters.
	 */
	private void refreshList() {
		tempListHolder = new ArrayList<Integer>(mainObj.mediaVideoList.size()); // list of cached items
	    int cnt=0;
	    Iterator<MediaDocumentInformation> iter =  mainObj.mediaVideoList.iterator();
	    while (iter .hasNext() ){
	         iter.next();
	            tempListHolder.add(cnt++);
	    }
	}
	 /**
	  * Collects the items whose chkboxSelected flag is true, in list order. The checkbox listener
	  * below sets that flag.
	  */
	 public ArrayList<MediaDocumentInformation> getBox() {
		    ArrayList<MediaDocumentInformation> box = new ArrayList<MediaDocumentInformation>();
		    for (MediaDocumentInformation p : mainObj.mediaVideoList) {
		      if (p.chkboxSelected)
		        box.add(p);
		    }
		    return box;
		  }
	/**
	 * Returns the controller's live list, not a copy, so a caller that changes it changes the
	 * selection itself.
	 */
	public ArrayList<Integer> getCheckedItemPositions() {
		  
		  return mainObj.mediaController.multSelectionList;
	 }
	/**
	 * Skips any position that is null, negative, past the end of mediaVideoList, or pointing at a
	 * null item. For example, a selection of [5] with three videos gives an empty list.
	 */
	public ArrayList<MediaDocumentInformation> getCheckedItems() {
		  ArrayList<MediaDocumentInformation> checkedItemsList = new ArrayList<MediaDocumentInformation>();
		  
		  for(int i=0; i<mainObj.mediaController.multSelectionList.size();i++){
			   Integer selectedPosition = mainObj.mediaController.multSelectionList.get(i);
			   if(selectedPosition==null||selectedPosition<0||selectedPosition>=mainObj.mediaVideoList.size()||mainObj.mediaVideoList.get(selectedPosition)==null){
				    continue;
			   }else{
				  checkedItemsList.add(mainObj.mediaVideoList.get(selectedPosition));
			   }
		  
		  }
		  
		  return checkedItemsList;
		 }
	@Override
	public int getCount() 
	{
		// Counts the cached indices, so additions or removals in mediaVideoList do not show until
		// notifyDataSetChanged rebuilds the cache.
		return tempListHolder.size();
	}
	@Override
	public Object getItem(int position) 
	{
		return tempListHolder.get(position);
	}
	@Override
	public long getItemId(int position) 
	{
		return position;
	}
	
	public MultiMediaEventListener getMultiMediaEventListener()
	{
		return mediaEventListener;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		
		final ViewHolder viewHolder;
		MediaDocumentInformation mediaData;
		// With no recycled row, a new row is inflated and its views are looked up once and stored
		// in the holder, which is attached as the row's tag.
		if (convertView == null)
		{	
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
			convertView = vi.inflate(R.layout.video_list_item_new, parent,false);
			viewHolder =  new ViewHolder();
			viewHolder.rootLayout=(LinearLayout) convertView.findViewById(R.id.lVidRootLayout);
			viewHolder.rightBar=(LinearLayout) convertView.findViewById(R.id.ll_mult_mediarightbar);
			viewHolder.fileNameView = (TextView) convertView.findViewById(R.id.mult_mediaFileName);	
			viewHolder.playButton=(ImageButton)convertView.findViewById(R.id.btn_media_play);
			viewHolder.pauseButton=(ImageButton)convertView.findViewById(R.id.btn_media_pause);
			viewHolder.stopButton=(ImageButton)convertView.findViewById(R.id.btn_media_stop);
			viewHolder.seekLayout=(RelativeLayout)convertView.findViewById(R.id.seek);
			viewHolder.fileInfoView = (TextView) convertView.findViewById(R.id.mult_media_file_info);
			viewHolder.uploadProgressBar =  (ProgressBar) convertView.findViewById(R.id.mult_progressBar1);
			viewHolder.checkImage = (ImageView) convertView.findViewById(R.id.mult_chkSelection);
			viewHolder.swipeLayout=(LinearLayout)convertView.findViewById(R.id.lLSwipeLayoutVid); 
			viewHolder.undoTextButton=(Button)convertView.findViewById(R.id.undo_row_texttvvid);
			viewHolder.undoButton=(Button)convertView.findViewById(R.id.undo_row_undobuttonvid);
			viewHolder.rowLayout=(RelativeLayout) convertView.findViewById(R.id.rlRowHolder);
			viewHolder.progressSeekBar=(SeekBar)convertView.findViewById(R.id.seek_mult_progress);
			viewHolder.undoTextButton.setBackgroundColor(mainObj.currentContext.getResources().getColor(R.color.display_button_color));
			viewHolder.deleteCheckBox = (CheckBox) convertView
					.findViewById(R.id.check_box_file_delete);
			viewHolder.deleteCheckBox.setChecked(false);
			viewHolder.position = position;		
		    viewHolder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.rlRowHolder);	
		    convertView.setTag(viewHolder);
			}	                         
		   
		
		else
		{
			viewHolder=(ViewHolder)convertView.getTag();
		}
       
		// The checkbox and progress bar carry the current position, so a recycled row's shared
		// listeners act on this item. checkedChangeListener reads its index from this tag.
		viewHolder.deleteCheckBox.setTag(position);
		viewHolder.uploadProgressBar.setTag(position);
		convertView.setTag(R.id.check_box_file_delete, viewHolder.deleteCheckBox);
		
		mediaData=null;		
		 // If the cache is ahead of mediaVideoList, for example after items were removed without a
		 // refresh, get throws. The stack trace is printed, mediaData stays null, and the row is
		 // returned without binding.
		 try
	    {
	    	MediaDocumentInformation mediaData1 = mainObj.mediaVideoList.get(position);
	    	mediaData=mediaData1;	        	
	    }
	    catch (Exception e) 
	    {
		   	e.printStackTrace();
		}
		if(mediaData!=null)
		{
				viewHolder.position=position;
				viewHolder.deleteCheckBox.setChecked(mediaData.chkboxSelected); 
				
				// In delete mode every row shows its checkbox and hides the upload bar and the
				// swipe layout. Binding also clears the item's selected flag, so no row stays in
				// its swiped state.
				if (mainObj.chkDeleteMultimedia==true)
				{		
					viewHolder.deleteCheckBox.setVisibility(View.VISIBLE);
					viewHolder.fileNameView.setVisibility(View.VISIBLE);
					viewHolder.fileInfoView.setVisibility(View.VISIBLE);
					viewHolder.rightBar.setVisibility(View.VISIBLE);
					viewHolder.uploadProgressBar.setVisibility(View.GONE);
					mainObj.mediaVideoList.get(position).selected=false;
					viewHolder.swipeLayout.setVisibility(View.GONE);
				}
				else
				{
					// A selected item shows only the swipe layout, which holds the undo and delete
					// buttons, in place of its name, info and right bar.
					if(mainObj.mediaVideoList.get(position).selected==true)
					{
						viewHolder.rightBar.setVisibility(View.GONE);
						viewHolder.fileNameView.setVisibility(View.GONE);
						viewHolder.fileInfoView.setVisibility(View.GONE);
						viewHolder.swipeLayout.setVisibility(View.VISIBLE);
						mainObj.setUIChanged(true);
					}
					else
					{									
						// A plain row hides its checkbox and clears the item's checkbox mark, so
						// getBox no longer returns it.
						viewHolder.fileNameView.setVisibility(View.VISIBLE);
						viewHolder.fileInfoView.setVisibility(View.VISIBLE);
						viewHolder.rightBar.setVisibility(View.VISIBLE);
						viewHolder.swipeLayout.setVisibility(View.GONE); 
						viewHolder.deleteCheckBox.setVisibility(View.GONE); 
						mainObj.mediaVideoList.get(position).chkboxSelected=false;
						mainObj.chkDeleteMultimedia=false;
					}

				}
				String fileName_=mediaData.getDocName();
				// A FileUploadingInfo carrying only the path serves as a search key. The queues
				// are tried in order: the main queue, then OneDrive, then Google Drive. The first
				// match replaces the key so that its status drives the bar, and with no match the
				// bar is made invisible.
				FileUploadingInfo uploadingInfo = new FileUploadingInfo();
				uploadingInfo.setFilePath(mediaData.getDocPath());
				if((mainObj.uploadingFileList.size()>0)
						&& mainObj.uploadingFileList.contains(uploadingInfo)
						&& mainObj.mediaVideoList.contains(mediaData))
				{
						uploadingInfo=mainObj.uploadingFileList.get(mainObj.uploadingFileList
								.indexOf(uploadingInfo));
						viewHolder.uploadProgressBar.setVisibility(View.VISIBLE);
				}
				else if ((oneDriveManager.uploadingFileListForSkyDrive.size()>0)
						&& oneDriveManager.uploadingFileListForSkyDrive.contains(uploadingInfo)
						&& mainObj.mediaVideoList.contains(mediaData))
				 {
							uploadingInfo=oneDriveManager.uploadingFileListForSkyDrive.get(oneDriveManager.uploadingFileListForSkyDrive
									.indexOf(uploadingInfo));
							viewHolder.uploadProgressBar.setVisibility(View.VISIBLE);
		    	 }
				
				else if((mainObj.googleDrive.uploadingFileList.size()>=0)
				&& (mainObj.googleDrive.uploadingFileList
						.contains(uploadingInfo))
				&& mainObj.mediaVideoList.contains(mediaData))
					{
				uploadingInfo=mainObj.googleDrive.uploadingFileList
					.get(mainObj.googleDrive.uploadingFileList.indexOf(uploadingInfo));
				viewHolder.uploadProgressBar.setVisibility(View.VISIBLE);
		     	}	
				else
				{
					viewHolder.uploadProgressBar.setVisibility(View.INVISIBLE);
				}
			    // The progress is the matched entry's upload status cast to int. For a row with no
			    // match it is the status of the freshly built key.
			    viewHolder.uploadProgressBar.setProgress((int)uploadingInfo.getUploadStatus());
				String fileName=fileName_;
				File fvideoPath =new File(mediaData.getDocPath());
				ArrayList<String> lstItemsToHighlight;
                lstItemsToHighlight = mainObj.mediaListToHighlight;
						
                // A row whose path is in the highlight list gets a light yellow background and
                // keeps whatever text colour was set before. Any other row gets black with light
                // gray text.
                if (lstItemsToHighlight != null && !lstItemsToHighlight.isEmpty() 
									&& lstItemsToHighlight.contains(mediaData.getDocPath())) 
					{
                	viewHolder.rootLayout.setBackgroundColor(Color.rgb(255, 251, 212)); 
						
					} 
					else 
					{
						viewHolder.rootLayout.setBackgroundColor(Color.parseColor("#000000"));
						viewHolder.fileInfoView.setTextColor(context.getResources().getColor(R.color.newLightGray));
						viewHolder.fileNameView.setTextColor(context.getResources().getColor(R.color.newLightGray));
						
					} 
				viewHolder.fileNameView.setText(fileName);				
				// The info line is hidden here whatever the branches above chose.
				viewHolder.fileInfoView.setVisibility(View.GONE);
				// The int position is boxed, so contains compares by value. A selected row shows
				// its play button on a dark gray background only when nothing is playing. An
				// unselected row hides every playback control.
				if(mainObj.mediaController.multSelectionList.contains(position))
				{
					if((mainObj.chkMediaPlay==false)&&mainObj.mediaController.multIsPlaying==false)
					{
						viewHolder.playButton.setVisibility(View.VISIBLE);
						viewHolder.fileInfoView.setTextColor(context.getResources().getColor(R.color.newLightGray));
						viewHolder.fileNameView.setTextColor(context.getResources().getColor(R.color.newLightGray));
						viewHolder.rowLayout.setBackgroundColor(Color.parseColor("#3F3F3F"));
					}
				}
				else
				{
					viewHolder.stopButton.setVisibility(View.GONE);
					viewHolder.playButton.setVisibility(View.GONE);
					viewHolder.pauseButton.setVisibility(View.GONE);
					viewHolder.seekLayout.setVisibility(View.GONE);
					viewHolder.checkImage.setImageResource(R.drawable.btn_check_off);
					viewHolder.rowLayout.setBackgroundColor(Color.BLACK);
					viewHolder.fileInfoView.setTextColor(context.getResources().getColor(R.color.newLightGray));
					viewHolder.fileNameView.setTextColor(context.getResources().getColor(R.color.newLightGray));
				}
				mainObj.setUIChanged(true);
				// The playing file's name is URL-decoded before being compared with the row's
				// document name, so an encoded name such as "my%20clip.mp4" matches "my clip.mp4".
				// If decoding fails, the raw name is compared.
				if(mainObj.mediaController.fileCurrentlyPlaying!=null)
				{
					String fileNameCurrPlaying = mainObj.mediaController.fileCurrentlyPlaying.getName();	   		  
	    		  
					try
					{
						fileNameCurrPlaying =URLDecoder.decode(fileNameCurrPlaying, "UTF-8");
					}
			  		 catch (UnsupportedEncodingException e) 
			  		 {
			  			 e.printStackTrace();
			  		 }
					
					// The row of the playing file shows play or pause according to the paused
					// flag, plus stop and the seek bar. The seek bar is set from the controller's
					// progress, and the text turns green.
					if(fileNameCurrPlaying.equals(fileName)&& mainObj.mediaController.multIsPlaying==true)
					{
						if(mainObj.mediaController.multIsPaused==true)
						{
						 viewHolder.playButton.setVisibility(View.VISIBLE);
						 viewHolder.pauseButton.setVisibility(View.GONE);
						}
						else
						{
						 viewHolder.playButton.setVisibility(View.GONE);
						 viewHolder.pauseButton.setVisibility(View.VISIBLE);
						}
						viewHolder.stopButton.setVisibility(View.VISIBLE);
						viewHolder.seekLayout.setVisibility(View.VISIBLE);
						mainObj.mediaController.setSeekMultProgressStatus(viewHolder.progressSeekBar, mainObj.mediaController.mediaProgress);
						viewHolder.rowLayout.setBackgroundColor(Color.parseColor("#3F3F3F"));
						viewHolder.fileInfoView.setTextColor(context.getResources().getColor(R.color.newGreen));
						viewHolder.fileNameView.setTextColor(context.getResources().getColor(R.color.newGreen));
					}
				}
				// Storing the holder as the tag lets the shared click, undo and long-click
				// listeners find the row's position. The delete button's tag is the bare Integer
				// position instead, which deleteClickListener casts back.
				viewHolder.rowLayout.setTag(viewHolder);
				viewHolder.undoButton.setTag(viewHolder);
				viewHolder.undoTextButton.setTag(viewHolder.position);
				convertView.setTag(viewHolder);
				// The same listener instances are reused for every row. Only the play click and
				// pause touch handlers below are created on each bind, because they capture this
				// row's holder.
				viewHolder.undoTextButton.setOnClickListener(deleteClickListener);
				viewHolder.undoButton.setOnClickListener(undoClickListener);
				viewHolder.deleteCheckBox.setOnCheckedChangeListener(checkedChangeListener);
				viewHolder.rowLayout.setOnClickListener(itemClickListener);
				viewHolder.rowLayout.setOnTouchListener(touchListener);
				viewHolder.rowLayout.setOnLongClickListener(longClickListener);
				viewHolder.pauseButton.setOnClickListener(mediaEventListener);
				viewHolder.stopButton.setOnClickListener(mediaEventListener);
				viewHolder.progressSeekBar.setOnSeekBarChangeListener(mediaEventListener);
				// Acts only when chkMediaPlay is false, and first shows the pause, stop and seek
				// controls. When playback is not paused, a LeaveModeration state with waiting
				// status clears both display flags and plays, and that case also falls to the else
				// branch below, which sends "sendScreenDisplayCLICKED". BecomeModerator just
				// plays. When playback is paused, it resumes by playing directly.
				viewHolder.playButton.setOnClickListener(new View.OnClickListener() 
				{
					
					@Override
					public void onClick(View v)
					{
						
						if(!mainObj.chkMediaPlay)
						{
							viewHolder.pauseButton.setVisibility(View.VISIBLE);
							viewHolder.playButton.setVisibility(View.GONE);
							viewHolder.stopButton.setVisibility(View.VISIBLE);
							viewHolder.seekLayout.setVisibility(View.VISIBLE);
							viewHolder.fileInfoView.setTextColor(context.getResources().getColor(R.color.newGreen));
							viewHolder.fileNameView.setTextColor(context.getResources().getColor(R.color.newGreen));
							if(!mainObj.mediaController.multIsPaused)
							{
								
								if(mainObj.moderatorInfo.getModeratorButton()== MainClass.EModeratorButton.LeaveModeration && mainObj.chkDisplayWaitingStatus)
								{
									mainObj.chkDisplayWaitingStatus=false;
									mainObj.mbDisplayMe=false;
									mainObj.playMediaFromMultimedia();
								}
								if(mainObj.moderatorInfo.getModeratorButton()== MainClass.EModeratorButton.BecomeModerator)
								{
									mainObj.playMediaFromMultimedia();
								}
								else
								{
									mainObj.notifyObserver("sendScreenDisplayCLICKED");
								}
							}
							else
							{
								mainObj.playMediaFromMultimedia();
							}
						}
					}
					
				});
				// Runs on each touch event of the pause button, not only a completed tap. It swaps
				// pause for play and returns false, so the click listener set above still gets the
				// tap.
				viewHolder.pauseButton.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						viewHolder.pauseButton.setVisibility(View.GONE);
						viewHolder.playButton.setVisibility(View.VISIBLE);
						viewHolder.stopButton.setVisibility(View.VISIBLE);
						viewHolder.fileInfoView.setTextColor(context.getResources().getColor(R.color.newGreen));
						viewHolder.fileNameView.setTextColor(context.getResources().getColor(R.color.newGreen));
						return false;
					}
				});
				
				mainObj.setUIChanged(true);
		}
		// Sent on every bind, including rows whose data could not be read.
		mainObj.notifyObserver("CHKVISIBILITYFORDELETE");
		return convertView;	 

	}

	/**
	 * The cache must be rebuilt before the base class asks the list to redraw. Otherwise getCount
	 * and getItem would still report the old size.
	 */
	@Override
	public void notifyDataSetChanged() {

		refreshList();
		super.notifyDataSetChanged();
	}
	public void onItemLongClickListener(CMultiMediaFragment2.MediaItemLongClicked itemLongClickedListener) {
		this.itemLongClickedListener = itemLongClickedListener;
	}
	public void setIVideoListItemCheckedListener(IVideoListItemCheckedListener listener) {
		this.listItemCheckedListener = listener;
	}
	
	/**
	 * Reads the item index from the checkbox tag. A check on the playing file is undone, with a
	 * toast, by comparing the file's plain name with the document name, which, unlike in getView,
	 * is not URL-decoded here. Otherwise the mark is stored and the list refreshed.
	 */
	CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton checkBox, boolean isActive) {
			int getPosition = (Integer) checkBox.getTag();
			File m=mainObj.mediaController.fileCurrentlyPlaying;
			// The file that is currently playing cannot be marked for deletion
			if(isActive&&m!=null&&m.getName().equals(mainObj.mediaVideoList.get(getPosition).getDocName()))
			{
				CollabUtility.showToastLong(mainObj.currentContext,CollabUtility.getStringResource(mainObj.currentContext.getResources(),R.string.MULTIMEDIA_FILE_NOT_DELETE));
				checkBox.setChecked(false);
				return;
			}
			mainObj.mediaVideoList.get(getPosition).setChkboxSelected(checkBox.isChecked());
			notifyDataSetChanged();
			
		}
	};
	/**
	 * Reads the index from the button tag, deletes the file from disk, ignoring File.delete's
	 * result, and removes the entry from mediaVideoList.
	 */
	View.OnClickListener deleteClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) 
		{	
			
			int posi=(Integer) arg0.getTag();
			String filePath=null;
			filePath=mainObj.mediaVideoList.get(posi).getDocPath();
			File file = new File(filePath);
			file.delete();
			// posi is a primitive int, so this calls remove by index, not remove by object.
			mainObj.mediaVideoList.remove(posi);
			// Removing an entry shifts every later index down by one, so the saved selection
			// positions are cleared rather than left pointing at other items.
			mainObj.mediaController.multSelectionList.clear();
			mainObj.setUIChanged(true);
			notifyDataSetChanged();
				
		}
	};
	/**
	 * Plays the move animation on the row, clears the item's selected flag so the swipe layout
	 * closes on the next bind, and drops the row's position from the selection if present.
	 */
	View.OnClickListener undoClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			ViewHolder vvViewHolder=(ViewHolder)arg0.getTag();
			Animation moveAnim=AnimationUtils.loadAnimation(context, R.anim.move);
			vvViewHolder.rootLayout.startAnimation(moveAnim);
			mainObj.mediaVideoList.get(vvViewHolder.position).selected=false;
			if(mainObj.mediaController.multSelectionList.contains(vvViewHolder.position))
			{
				try
				{
					// indexOf finds the boxed position, and remove then takes that int index, so
					// it is removed by value.
					mainObj.mediaController.multSelectionList.remove(mainObj.mediaController.multSelectionList.indexOf(vvViewHolder.position));
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				vvViewHolder.checkImage.setImageResource(R.drawable.btn_check_off);
				vvViewHolder.rowLayout.setBackgroundColor(Color.TRANSPARENT);
			}
			if(mainObj.mediaVideoList.get(vvViewHolder.position).selected==true)
			{
				vvViewHolder.checkImage.setImageResource(R.drawable.btn_check_off);
				vvViewHolder.rowLayout.setBackgroundColor(Color.TRANSPARENT);
				mainObj.setUIChanged(true);
				
			}
			mainObj.setUIChanged(true);
			notifyDataSetChanged();
		}
	};
	/**
	 * Before toggling, sets isUploaded according to whether the tapped file sits in any of the
	 * three upload queues. Because && binds tighter than ||, each queue counts only when it is
	 * non-empty and holds the file. If the file is missing from disk, isUploaded keeps its
	 * previous value.
	 */
	View.OnClickListener itemClickListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			ViewHolder vViewHolder=(ViewHolder)v.getTag();
			String filePath=mainObj.mediaVideoList.get(vViewHolder.position).getDocPath();

				File f=new File(filePath);
				
		        if(f.exists())
		        {
		        FileUploadingInfo uploadingInfo = new FileUploadingInfo();
		        uploadingInfo.setFileNameWithExt(mainObj.mediaVideoList.get(vViewHolder.position).getDocName());
				uploadingInfo.setFilePath(mainObj.mediaVideoList.get(vViewHolder.position).getDocPath());
				uploadingInfo.setPosition(vViewHolder.position);
				uploadingInfo.setFileSize(f.length());
				
				
			     if((mainObj.uploadingFileList.size()>0)
						&& mainObj.uploadingFileList.contains(uploadingInfo) ||
						(oneDriveManager.uploadingFileListForSkyDrive.size()>0)
							&& oneDriveManager.uploadingFileListForSkyDrive.contains(uploadingInfo)
							||
							(mainObj.googleDrive.uploadingFileList.size()>0)
							&& mainObj.googleDrive.uploadingFileList.contains(uploadingInfo))
				{
			    	 mainObj.isUploaded =true;
			     }
			     else
			     {
			    	 mainObj.isUploaded =false;
			     }
		        }

			// Selection changes only while nothing is playing and chkMediaPlay is false.
			if (!mainObj.mediaController.multIsPlaying && !mainObj.chkMediaPlay && !(mainObj.mediaController.multSelectionList.size()>0 && mainObj.mediaController.multIsPlaying == true))
			{
				toggleChecked(vViewHolder.position);
				mainObj.notifyObserver("CHKVISIBILITYFORDELETE");
				

			}

		}
	};
	
	/**
	 * Tapping a selected position removes it. Any other position replaces the whole selection, so
	 * [2] becomes [] on tapping 2 and [4] on tapping 4. Observers then get "ITEMCOUNTUPDATE" and
	 * the list is refreshed.
	 */
	public void toggleChecked(int position) {
		 
		    if ( (mainObj.mediaController.multSelectionList.size() >= 0)
				  &&mainObj.mediaController.multSelectionList.contains(position)) {
			  try
			  {
				  mainObj.mediaController.multSelectionList.remove(mainObj.mediaController.multSelectionList.indexOf(position));  
			  }
			  catch(Exception e)
			  {
				  e.printStackTrace();
			  }
			  
			}  
		    else {
		      mainObj.mediaController.multSelectionList.clear();
		      mainObj.mediaController.multSelectionList.add(position);
		    }
		  
		    mainObj.notifyObserver("ITEMCOUNTUPDATE");
		   notifyDataSetChanged();
		 
		}

	public void setOnSwipeTouchListener(SwipeDismissTouchListener dismissListener) {
	}
	/**
	 * Marks the UI as changed on each touch of a row and returns false, so the row's click and
	 * long-click listeners still fire.
	 */
	View.OnTouchListener touchListener=new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			mainObj.setUIChanged(true);
			return false;
		}
	};

	/**
	 * Reports a video long press with the row's position to the registered listener. Returning
	 * true consumes the event, so no click follows the long press.
	 */
	View.OnLongClickListener longClickListener=new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			ViewHolder vViewHolder=(ViewHolder)v.getTag();
			itemLongClickedListener.onLongPressed(MediaFileType.Video,vViewHolder.position);
			
			return true;
		}
	};
	
}
