/*
 * Shows the device's images and videos in a grid, drives a shared media player bar and marks cloud
 * upload progress on grid items. onCreate runs first: it registers the fragment as current in the
 * shared MainClass object and builds the media listener. onCreateView then starts the shared HTTP
 * media server if there is none, loads images and then videos from MediaStore, and wires every
 * player control to that listener. As an Observer of MainClass, update turns string events into
 * numeric codes and posts them to messageHandler, which makes the view changes. Observation is
 * added in onCreateView and onResume and removed in onPause and onDestroy.
 */
package com.Welnonex.collaboration;

import android.accounts.Account;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Adapter.CSelectedCameraRecordVideoAdapter;
import com.Connection.collaboration.Media.HttpMultimediaServer;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.Listener.MultiMediaEventListener;
import com.CalraDor.collab8.Pojo.MediaDocumentInformation;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garmedor.cloud.FileUploadingInfo;
import com.garmedor.cloud.office365_onedrive.Office365_OneDriveManager;
import com.photoalbum.MarginDecoration;
import com.photoalbum.PicHolder;
import com.photoalbum.pictureFacer;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.io.FilenameUtils;

public class CSelectedVideoFragment extends Fragment implements DialogInterface.OnClickListener,Observer
{
	MainClass collabMain;
	CSelectedCameraRecordVideoAdapter adapter;

	/**
	 * Backing list of the grid adapter, holding images first and then videos. Adapter positions
	 * are therefore the keys that clearUploadPosition and updateUploadProgress use.
	 */
	ArrayList<pictureFacer> pictureList;

	RecyclerView recyclerView;
	ProgressBar  progressBar;

	/**
	 * All of these buttons share mediaEventListener. The handler cases 1017 and 1019 press stop
	 * and play programmatically through performClick.
	 */
	ImageButton playButton,previousButton,rewindButton,stopButton,pauseButton,forwardButton,nextButton;
	private TextView lblCurrentPlaying;
	SeekBar progressSeekBar;

	ImageView arrowLogo;
	LinearLayout mediaPlayerBar;

	/**
	 * Consulted in case 1010 as the second source of upload status, after MainClass's own upload
	 * list.
	 */
	Office365_OneDriveManager oneDriveManager;
	/**
	 * Created in onCreate, which runs before onCreateView, so it is already set when onCreateView
	 * attaches it to the controls.
	 */
	MultiMediaEventListener mediaEventListener;

	private TextView txtCurrentlyPlaying;
	
	/**
	 * Tells the hosting activity to lay out its view for this feature. The cast means the fragment
	 * must be hosted by CParticipantListActivity2, or a ClassCastException is thrown.
	 */
	private void layoutBelow()  
	{
		getFragmentManager().findFragmentById(R.id.container);
        ((CParticipantListActivity2)getActivity()).setLayoutBelowForVMD();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		View vw = inflater.inflate(R.layout.fragment_cselected_record_video_new, container, false);
		collabMain = MainClass.getMainObj();
		collabMain.addObserver(this);
		
		try 
		{
			// The server lives on the shared media controller, so it is started once and reused by
			// later fragments. If start fails, the field is set back to null so a later creation
			// tries again.
			if (collabMain.mediaController.httpServer == null)
			{
				collabMain.mediaController.httpServer = new HttpMultimediaServer();
				collabMain.mediaController.httpServer.start();
			}					
		} catch (Exception e) {
			e.printStackTrace();
			collabMain.mediaController.httpServer = null;
		}	
		
		pictureList = new ArrayList<pictureFacer>();
		recyclerView = (RecyclerView) vw.findViewById(R.id.recycler);

		recyclerView.addItemDecoration(new MarginDecoration(getActivity()));
		recyclerView.hasFixedSize();

		progressBar = (ProgressBar) vw.findViewById(R.id.bsyAdd);
		RelativeLayout rlBottom=(RelativeLayout)vw.findViewById(R.id.rlHolder);

		playButton=(ImageButton)vw.findViewById(R.id.btn_media_play);
		previousButton=(ImageButton)vw.findViewById(R.id.btn_media_previous);
		rewindButton=(ImageButton)vw.findViewById(R.id.btn_media_rewind);
		stopButton=(ImageButton)vw.findViewById(R.id.btn_media_stop);
		pauseButton=(ImageButton)vw.findViewById(R.id.btn_media_pause);
		forwardButton=(ImageButton)vw.findViewById(R.id.btn_media_forward);
		nextButton=(ImageButton)vw.findViewById(R.id.btn_media_next);
		mediaPlayerBar=(LinearLayout)vw.findViewById(R.id.llMediaPlayerBar);
		progressSeekBar=(SeekBar)vw.findViewById(R.id.seek_mult_progress);

		txtCurrentlyPlaying=(TextView)vw.findViewById(R.id.txtCurrentPlaying);
		lblCurrentPlaying =(TextView)vw.findViewById(R.id.lblCurrentPlaying);
		arrowLogo=(ImageView)vw.findViewById(R.id.arrowlogo);
		// The arrow hands control back to MainClass, which switches to the feature view for the
		// current context.
		arrowLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				collabMain.setFeatureFragmentView(collabMain.currentContext);
			}
		});

		if (pictureList.isEmpty()) {
			progressBar.setVisibility(View.VISIBLE);
			ArrayList<pictureFacer> AllImages = new ArrayList<pictureFacer>();
			ArrayList<pictureFacer> AllVideo = new ArrayList<pictureFacer>();

			// Images are loaded before videos. Each loader also appends its accepted items to
			// collabMain.mediaVideoList in the same order.
			AllImages = getAllImagesByFolder();
			AllVideo = getAllVideoByFolder();
			pictureList.addAll(AllImages);
			pictureList.addAll(AllVideo);

			adapter = new CSelectedCameraRecordVideoAdapter(pictureList, getActivity());
			recyclerView.setAdapter(adapter);

			progressBar.setVisibility(View.GONE);
		}

		// A maximum of 100 lets the seek bar take the media progress as a percentage.
		progressSeekBar.setMax(100);
		
		playButton.setOnClickListener(mediaEventListener);
		previousButton.setOnClickListener(mediaEventListener);
		rewindButton.setOnClickListener(mediaEventListener);
		stopButton.setOnClickListener(mediaEventListener);
		pauseButton.setOnClickListener(mediaEventListener);
		forwardButton.setOnClickListener(mediaEventListener);
		nextButton.setOnClickListener(mediaEventListener);
		progressSeekBar.setOnSeekBarChangeListener(mediaEventListener);

		collabMain.setUIChanged(true);
		
		return vw;
	}

	public void onCreate(Bundle s)
	{		
		super.onCreate(s);

		/* keep screen on */
		Window w = getActivity().getWindow();
		// Keeps the display awake while this fragment's activity is shown, for example during
		// playback.
		w.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		collabMain = MainClass.getMainObj();
		collabMain.currentContext = getActivity();
		collabMain.chkcurrentActivity = getActivity();

		// The old currentFragment must be saved into prev_fragment before it is overwritten with
		// this fragment.
		collabMain.prev_fragment = collabMain.currentFragment;
		collabMain.currentFragment = this;

		/* Here register and initialize cloud actions */		
		oneDriveManager = Office365_OneDriveManager.getOneDriveManager();
		
		mediaEventListener = new MultiMediaEventListener(getActivity());

		this.layoutBelow();			
	}

	/**
	 * This function gets the photo album.
	 */
	public ArrayList<pictureFacer> getAllImagesByFolder() {
		ArrayList<pictureFacer> images = new ArrayList<pictureFacer>();
		Uri allImageuri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE};
		// No selection or sort arguments are passed, so every row of external image storage comes
		// back in the provider's default order.
		Cursor cursor = getActivity().getContentResolver().query(allImageuri, projection, null, null, null);
		
		try {
			// If the cursor is empty, the do-while body still runs once, and the first getString
			// throws into the catch, so an empty list is returned. A null cursor fails at
			// moveToFirst in the same way. In both cases the finally block guards the close.
			cursor.moveToFirst();
			do {
				pictureFacer pic = new pictureFacer();
				pic.setPicturName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)));
				pic.setPicturePath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
				pic.setPictureSize(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE)));

				String STRINGNAME = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
				String fileExt = FilenameUtils.getExtension(STRINGNAME);

				String STRIMGPATH =cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));

				// The filter uses the lowercased display-name extension. For example, "Photo.JPG"
				// becomes "jpg" and is kept only if supportedImageFileTypes contains "jpg". Any
				// exception inside the loop ends the scan at that row but keeps the items already
				// added.
				if (CollabUtility.supportedImageFileTypes.contains(fileExt.toLowerCase())) {

					MediaDocumentInformation mediaInfo = new MediaDocumentInformation(STRINGNAME,
							cursor.getString(cursor
									.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)), false,
							false);
					// Images also go into the shared mediaVideoList, so that list keeps the same
					// order as the grid positions that case 1010 indexes with.
					collabMain.mediaVideoList.add(mediaInfo);
					images.add(pic);
				}
			} while (cursor.moveToNext());
		} catch (Exception e){e.printStackTrace();}
		finally { if (cursor != null) cursor.close(); }
		return images;
	}

	/**
	 * This function gets the Video album.
	 */
	public ArrayList<pictureFacer> getAllVideoByFolder() {
		ArrayList<pictureFacer> images = new ArrayList<pictureFacer>();
		Uri allImageuri = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE};
		// Same scan as getAllImagesByFolder, run over external video storage and filtered by
		// supportedVideoFileTypes. Empty and failing cursors behave the same way.
		Cursor cursor = getActivity().getContentResolver().query(allImageuri, projection, null, null, null);

		try {
			cursor.moveToFirst();
			do {
				pictureFacer pic = new pictureFacer();
				pic.setPicturName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)));
				pic.setPicturePath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
				pic.setPictureSize(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)));

				String STRINGNAME = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
				cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));

				String fileExt = FilenameUtils.getExtension(STRINGNAME);

				if (CollabUtility.supportedVideoFileTypes.contains(fileExt.toLowerCase())) {

					MediaDocumentInformation mediaInfo = new MediaDocumentInformation(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)),
							cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)), false,
							false);
					// Appended after any images added earlier in onCreateView, which matches the
					// videos' positions in pictureList.
					collabMain.mediaVideoList.add(mediaInfo);
					images.add(pic);
				}
			} while (cursor.moveToNext());
		} catch (Exception e){e.printStackTrace();}
		finally { if (cursor != null) cursor.close(); }

		return images;
	}

	public void onResume() 
	{
		super.onResume();

		collabMain = MainClass.getMainObj();
		collabMain.driveCancel = false;
		// Re-registration must come before the notifications below, so that this fragment receives
		// them through update.
		collabMain.addObserver(this);
		
		// Replays four events so the blocking overlays, the seek bar enable state, the now-playing
		// title and the play/pause buttons are rebuilt from the current controller state.
		collabMain.notifyObserver("disable_layout");
		collabMain.notifyObserver("MediaProgressDisable");
		collabMain.notifyObserver("CurrentlyPlaying");
		collabMain.notifyObserver("MEDIAPAUSED");
		
		collabMain.setUIChanged(true);
	}

	public void onConfigurationChanged(Configuration newConfiguratioon) {
		super.onConfigurationChanged(newConfiguratioon);
		collabMain.setOrientation(collabMain.currentContext);
		collabMain.setUIChanged(true);
	}

	public void onDestroy() 
	{
		super.onDestroy();
		collabMain.deleteObserver(this);
	}

	public void onPause()
	{
		super.onPause();
		// Deregistering while paused stops posts that would touch views until onResume registers
		// again.
		collabMain.deleteObserver(this);
		collabMain.hideCloudShareDialog();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		
		ArrayList<Account> accList = CollabUtility.getListOfAccounts(getActivity());
		if(accList.get(which) != null)			
			collabMain.googleDrive.processAccountSelected(CollabUtility.getAccount(accList.get(which).name,getActivity()),getActivity(),false,true);
		
		else{
			
			collabMain.googleDrive.setAccount(null);
			CollabUtility.showToastLong(getActivity(), 
					CollabUtility.getStringResource(collabMain.currentContext.getResources(),
							R.string.MULTIMEDIA_SELECT_CREATE_ACCOUNT));
		}
		collabMain.setUIChanged(true);
	}

	@Override
	public void update(Observable arg0, Object arg1) 
	{
		if(arg1.equals("FullScreen")){
			messageHandler.sendEmptyMessage(1001);
		}else if(arg1.equals("7|Full Screen")){
			messageHandler.sendEmptyMessage(1003);
		}else if(arg1.equals("FULL")||arg1.equals("NOTFULL")){
			messageHandler.sendEmptyMessage(1001);
		}
		else if (arg1.equals("MEDIAPLAYING"))
			messageHandler.sendEmptyMessage(1003);
		else if (arg1.equals("Present")) {
			// The display flag is set here, on the notifying thread, before the message is queued.
			collabMain.mbDisplayMe = true;
			messageHandler.sendEmptyMessage(1005);
		}
		else if (arg1.equals("PresentingMEDIA"))
			messageHandler.sendEmptyMessage(1005);

		else if (arg1.equals("PresentStop"))
			messageHandler.sendEmptyMessage(1003);
		else if (arg1.equals("ConditionNine"))
			messageHandler.sendEmptyMessage(1006);
		else if(arg1.equals("MULTIMEDIALISTUPDATE"))
			messageHandler.sendEmptyMessage(1007);
		else if(arg1.equals("PRESENTREQUESTCOME"))
			messageHandler.sendEmptyMessage(1008);
		else if(arg1.equals("UPLOADINGFILE"))
			messageHandler.sendEmptyMessage(1010);
		else if(arg1.equals("UpdateList"))
			messageHandler.sendEmptyMessage(1010);

		else if(arg1.equals("ListLoadStart"))
			messageHandler.sendEmptyMessage(1011);

		else if(arg1.equals("ListLoadEnd"))
		{
			// Runs synchronously on the notifying thread before the 1012 message is posted.
			collabMain.getExternalStorages(false);
			messageHandler.sendEmptyMessage(1012);
		}
		else if(arg1.equals("CurrentlyPlaying"))
		{
			messageHandler.sendEmptyMessage(1015);
			// This notification comes back into update as "PresentingMEDIA" and posts 1005.
			collabMain.notifyObserver("PresentingMEDIA");
		}
		else if(arg1.equals("MediaProgress"))
		{
			messageHandler.sendEmptyMessage(1016);
		}
		else if(arg1.equals("MediaPlayComplete"))
		{
			messageHandler.sendEmptyMessage(1017);
		}
		else if(arg1.equals("set_vol"))
		{
			messageHandler.sendEmptyMessage(1018);
		}
		else if(arg1.equals("play_media_button_click"))
		{
			messageHandler.sendEmptyMessage(1019);
		}
		else if(arg1.equals("media_list_update"))
		{
			messageHandler.sendEmptyMessage(1020);
		}
		else if(arg1.equals("disable_layout"))
		{
			messageHandler.sendEmptyMessage(1021);
		}
		else if(arg1.equals("enable_layout"))
		{
			messageHandler.sendEmptyMessage(2022);
		}
		else if(arg1.equals("puser_request_display"))
		{
			messageHandler.sendEmptyMessage(1022);
		}
		else if(arg1.equals("ViewVolBar"))
		{
			messageHandler.sendEmptyMessage(1023);
		}
		else if(arg1.equals("MediaProgressDisable"))
		{
			messageHandler.sendEmptyMessage(1024);
		}
		else if(arg1.equals(MainClass.DND_EVENT.NonDNDModeratorUpdate.getName()))
		{
			messageHandler.sendEmptyMessage(MainClass.DND_EVENT.NonDNDModeratorUpdate.getValue());
		}
		else if(arg1.equals(MainClass.DND_EVENT.DNDModeratorUpdate.getName()))
		{
			messageHandler.sendEmptyMessage(MainClass.DND_EVENT.DNDModeratorUpdate.getValue());
		}
		else if(arg1.equals(MainClass.DND_EVENT.UpdateDNDButton.getName()))
		{
			messageHandler.sendEmptyMessage(MainClass.DND_EVENT.UpdateDNDButton.getValue());
		}

		else if(arg1.equals(MainClass.DND_EVENT.SetDNDAdmin.getName()))
		{
			messageHandler.sendEmptyMessage(MainClass.DND_EVENT.SetDNDAdmin.getValue());
		}
		else if(arg1.equals(MainClass.DND_EVENT.UnSetDNDAdmin.getName()))
		{
			messageHandler.sendEmptyMessage(MainClass.DND_EVENT.UnSetDNDAdmin.getValue());
		}
		else if(arg1.equals("MEDIAPAUSED"))
			messageHandler.sendEmptyMessage(2025);
		else if(arg1.equals("IMAGELISTUPLOADED"))
			messageHandler.sendEmptyMessage(1010);

	}
		
	/**
	 * Built with the no-argument Handler, so it is bound to the Looper of the thread that creates
	 * the fragment. update can therefore post from any thread, and the view work still runs on
	 * that Looper.
	 */
	Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage (Message  msg)
		{
			switch(msg.what) 
			{

			// Each key of fileUploadPosition is used both as an index into mediaVideoList and as
			// an adapter position. MainClass's list is checked first, then OneDrive, then Google
			// Drive, each matched with equals against an info that carries only the document path.
			case 1010:/*Update from Upload complete methods*/


				MediaDocumentInformation mediaPacket=null;
				int noOfFiles = collabMain.fileUploadPosition.size();

				if(collabMain.fileUploadPosition.size()>0) {

					for (Integer key : collabMain.fileUploadPosition.keySet()) {
						try {
							mediaPacket = collabMain.mediaVideoList.get(key);
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (mediaPacket != null) {
							FileUploadingInfo info = new FileUploadingInfo();
							info.setFilePath(mediaPacket.getDocPath());

							FileUploadingInfo list_filesinfo;
							if ((collabMain.uploadingFileListForVideo.size() > 0 &&  (collabMain.uploadingFileListForVideo.contains(info))
									&& (collabMain.mediaVideoList.contains(mediaPacket)))) {
								int index = collabMain.uploadingFileListForVideo.indexOf(info);
								list_filesinfo = collabMain.uploadingFileListForVideo.get(index);

								// A status other than 100 counts as still uploading. For example,
								// a status of 40 shows that item's bar at 40 and moves on to the
								// next key.
								if (list_filesinfo.getUploadStatus() != 100) {
									updateUploadProgress(key, list_filesinfo.getUploadStatus());
									continue;
								}

							} else if ((oneDriveManager.uploadingFileListForSkyDriveForVideo.size() > 0 && (oneDriveManager.uploadingFileListForSkyDriveForVideo.contains(info))
									&& (collabMain.mediaVideoList.contains(mediaPacket)))) {
								int index = oneDriveManager.uploadingFileListForSkyDriveForVideo.indexOf(info);
								list_filesinfo = oneDriveManager.uploadingFileListForSkyDriveForVideo.get(index);

								if (list_filesinfo.getUploadStatus() != 100) {
									updateUploadProgress(key, list_filesinfo.getUploadStatus());
									continue;
								}
							} else if ((collabMain.googleDrive.uploadingFileListForVideo.size() > 0 && (collabMain.googleDrive.uploadingFileListForVideo.contains(info))
									&& (collabMain.mediaVideoList.contains(mediaPacket)))) {
								int index = collabMain.googleDrive.uploadingFileListForVideo.indexOf(info);
								list_filesinfo = collabMain.googleDrive.uploadingFileListForVideo.get(index);

								if (list_filesinfo.getUploadStatus() != 100) {
									updateUploadProgress(key, list_filesinfo.getUploadStatus());
									continue;
								}
							}


							// if the file is uploaded then
							clearUploadPosition(key);
							// This point is reached when the status is 100 or the path is in none
							// of the three lists. The break stops iteration right after
							// clearUploadPosition has removed the key from the set being iterated.
							// Any other finished items wait for the next 1010.
							break;
						}
					}
				}

				break;
			case 1006:
				collabMain.chkDisplayWaitingStatus = true;
				break;
			case 1008:
			  collabMain.updateProcessRequest(getActivity());
				break;

			case 1015:
				
				// When nothing is playing, the camera-video selection is cleared, the bar is
				// hidden and the title is reset. The block below still shows the bar again if
				// multIsPlaying is true.
				File fileplaying =collabMain.mediaController.fileCurrentlyPlaying;
				if(null!= fileplaying){
					String name = fileplaying.getName();
					name = CollabUtility.fixEncoding(name);
					collabMain.mediaController.setTxtCurrentlyPlaying(txtCurrentlyPlaying , name);
				}else{
					
					collabMain.mediaController.multSelectionListForCameraVideo.clear();
					mediaPlayerBar.setVisibility(View.GONE);
					collabMain.mediaController.setTxtCurrentlyPlaying(txtCurrentlyPlaying , "");
					lblCurrentPlaying.setText("Playing: ");
					collabMain.mediaController.chkForMediaPlayingFragment=false;
					
				}
				
				
				
				// While playing, exactly one of play and pause is visible. For example, playing
				// and paused shows play with "Paused: ". When idle, pause is INVISIBLE, which
				// keeps its space, and play is GONE.
				if(collabMain.mediaController.multIsPlaying)
				{
					mediaPlayerBar.setVisibility(View.VISIBLE);
					if(collabMain.mediaController.multIsPaused){
						pauseButton.setVisibility(View.GONE);
						playButton.setVisibility(View.VISIBLE);
						lblCurrentPlaying.setText("Paused: ");
						
					}
					else
					{
						pauseButton.setVisibility(View.VISIBLE);
						playButton.setVisibility(View.GONE);
						lblCurrentPlaying.setText("Playing: ");
					}
				}
				else
				{
					pauseButton.setVisibility(View.INVISIBLE);
					playButton.setVisibility(View.GONE);
				}
				break;
			case 1016:
				// Pushes the controller's current mediaProgress value into the seek bar.
				collabMain.mediaController.setSeekMultProgressStatus(progressSeekBar,collabMain.mediaController.mediaProgress);
				break;
			case 1017:
				collabMain.mediaController.multSelectionListForCameraVideo.clear();
				mediaPlayerBar.setVisibility(View.GONE);
				// Completion goes through the shared listener as if the user had pressed stop, so
				// the stop handling is not repeated here.
				stopButton.performClick();
				break;
			case 1019:
				mediaPlayerBar.setVisibility(View.VISIBLE);
				// Shows the bar first, then triggers the listener's play handling as if the user
				// had pressed play.
				playButton.performClick();
				break;
			case 1021:
				// The overlays are looked up in the activity's view tree, not in this fragment's
				// view, so the activity layout must contain them.
				LinearLayout llplaybar =((LinearLayout)getActivity().findViewById(R.id.llBlockingViewPlayBar));
				LinearLayout llSeeBLock =((LinearLayout)getActivity().findViewById(R.id.llBlockingViewSeek));
				LinearLayout llListBlock =((LinearLayout)getActivity().findViewById(R.id.llBlockingViewList));
				LinearLayout llPlayBlock =((LinearLayout)getActivity().findViewById(R.id.llBlockingViewPlay));

				// The else-if covers the other three combinations of the two flags, so exactly one
				// branch runs. The overlays show, and the player bar hides, only when chkMediaPlay
				// is true and nothing is playing.
				if(collabMain.chkMediaPlay && !collabMain.mediaController.multIsPlaying){
					llplaybar.setVisibility(View.VISIBLE);
					llSeeBLock.setVisibility(View.VISIBLE);
					llListBlock.setVisibility(View.VISIBLE);
					llPlayBlock.setVisibility(View.VISIBLE);
					mediaPlayerBar.setVisibility(View.GONE);
				}else if((collabMain.chkMediaPlay && collabMain.mediaController.multIsPlaying) ||
						(!collabMain.chkMediaPlay && !collabMain.mediaController.multIsPlaying) ||
						(!collabMain.chkMediaPlay && collabMain.mediaController.multIsPlaying)){

					llplaybar.setVisibility(View.GONE);
					llSeeBLock.setVisibility(View.GONE);
					llListBlock.setVisibility(View.GONE);
					llPlayBlock.setVisibility(View.GONE);
					mediaPlayerBar.setVisibility(View.VISIBLE);
				}
				break;
			case 2022:
				// Same overlay rule as case 1021, but the player bar's visibility is left
				// unchanged and the now-playing title is cleared.
				llplaybar =((LinearLayout)getActivity().findViewById(R.id.llBlockingViewPlayBar));
				llSeeBLock =((LinearLayout)getActivity().findViewById(R.id.llBlockingViewSeek));
				llListBlock =((LinearLayout)getActivity().findViewById(R.id.llBlockingViewList));
				llPlayBlock =((LinearLayout)getActivity().findViewById(R.id.llBlockingViewPlay));

				if(collabMain.chkMediaPlay && !collabMain.mediaController.multIsPlaying){
					llplaybar.setVisibility(View.VISIBLE);
					llSeeBLock.setVisibility(View.VISIBLE);
					llListBlock.setVisibility(View.VISIBLE);
					llPlayBlock.setVisibility(View.VISIBLE);
				}else if((collabMain.chkMediaPlay && collabMain.mediaController.multIsPlaying) ||
						(!collabMain.chkMediaPlay && !collabMain.mediaController.multIsPlaying) ||
						(!collabMain.chkMediaPlay && collabMain.mediaController.multIsPlaying)){
					llplaybar.setVisibility(View.GONE);
					llSeeBLock.setVisibility(View.GONE);
					llListBlock.setVisibility(View.GONE);
					llPlayBlock.setVisibility(View.GONE);
				}
				collabMain.mediaController.setTxtCurrentlyPlaying(txtCurrentlyPlaying , "");
				break;

			case 1022:
				((CParticipantListActivity2)getActivity()).displayClick();

				break;
			case 1024:
				// The media controller decides whether the seek bar is enabled.
				collabMain.mediaController.setPorgressSeekBarEnableStatus(progressSeekBar);
				break;
			case 2025:
				// Same play/pause rule as case 1015, but the label text comes from string
				// resources instead of literals.
				if(collabMain.mediaController.multIsPlaying == true) {
					if(collabMain.mediaController.multIsPaused == true) {
						lblCurrentPlaying.setText(R.string.Text_Pause);
						pauseButton.setVisibility(View.GONE);
						playButton.setVisibility(View.VISIBLE);
					} else {
						lblCurrentPlaying.setText(R.string.Text_Playing);
						pauseButton.setVisibility(View.VISIBLE);
						playButton.setVisibility(View.GONE);
					}
				} else	{
					pauseButton.setVisibility(View.INVISIBLE);
					playButton.setVisibility(View.GONE);
				}
			}
			// Runs for every message, including codes that no case handles.
			collabMain.setUIChanged(true);
			super.handleMessage (msg);			
		}
	};

	void clearUploadPosition(int key)
	{
		// Returns null when the item is not currently laid out. In that case only the map entry is
		// removed, and the holder's bar is not touched.
		PicHolder holder = (PicHolder) recyclerView.findViewHolderForAdapterPosition(key);
		if(holder!=null){
			holder.progressBar.setVisibility(View.INVISIBLE);

		}
		collabMain.fileUploadPosition.remove(Integer.valueOf(key));
	}
	/**
	 * Only an on-screen holder is updated. progress is narrowed to int for ProgressBar, so values
	 * such as 0 to 100 pass through unchanged. An off-screen item shows nothing until a later 1010
	 * finds it laid out.
	 */
	void updateUploadProgress(int key,long progress)
	{
		PicHolder holder = (PicHolder) recyclerView.findViewHolderForAdapterPosition(key);
		if(holder!=null){
			holder.progressBar.setVisibility(View.VISIBLE);

			holder.progressBar.setProgress((int)progress);
		}
	}
}
