/*
 * Runs the multimedia screen: it switches among image, document and video lists, opens a tapped
 * item through the MainClass singleton, offers a cloud upload on long press, and drives the media
 * playback controls. Shared state lives in MainClass, and this activity registers as its Observer.
 * update() turns each notification string into an integer code, and hRefresh applies the matching
 * widget change on its own thread. onCreate registers with the singleton and starts the shared
 * multimedia HTTP server if none exists. Widgets are bound in setupContentView, which onResume
 * calls on every connected resume. onPause removes the observer and the upload layout listener,
 * and onResume adds both back.
 */
package com.Welnonex.collab8;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Adapter.CustomBaseAdapterMultimedia;
import com.Adapter.MediaDocumentAdapter;
import com.Adapter.VideoAdapter;
import com.Connection.collab8.Media.HttpMultimediaServer;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.EFeature;
import com.CalraDor.collab8.Pojo.Listener.IVideoListItemCheckedListener;
import com.CalraDor.collab8.Pojo.Listener.MultiMediaEventListener;
import com.CalraDor.collab8.Pojo.MediaFileType;
import com.CalraDor.collab8.Pojo.PojoFeature;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.cloud.CNotificationDialogForUploadFile;
import com.garsato.cloud.FileUploadingInfo;
import com.garsato.cloud.dropbox.CDropBoxAuthentication;
import com.garsato.cloud.googledrive.GoogleDriveController;
import com.garsato.cloud.skydrive.CGetSkyDriveRootList;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.TokenPair;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

/**
 * The class plays three roles: a click listener for header and list buttons (dispatched by view
 * id), a listener for the account-picker dialog (dispatched by item index), and an Observer of
 * MainClass (dispatched by notification string).
 */
public class CMultimediaActivity extends BaseActivity implements View.OnClickListener , DialogInterface.OnClickListener ,Observer{
     
	public final static String TAG="CMultimediaActivity";
	
	/**
	 * Only one of the three list and adapter pairs is visible at a time, chosen from
	 * main.getMediaFileType() in setupContentView and in the toggle-button clicks.
	 */
	ListView imageListView;
	CustomBaseAdapterMultimedia imageAdapter;

	ListView documentList;
	MediaDocumentAdapter documentAdapter;

	ListView mediaListView;
	VideoAdapter mediaAdapter;
	
	/**
	 * Wraps the video list and is shown or hidden together with it.
	 */
	RelativeLayout mediaListHolder;
	

	/**
	 * The process-wide singleton, reassigned in setupContentView. Most methods read and write its
	 * fields directly, so the values they set outlive this activity.
	 */
	MainClass main;
	
	private TextView tvDNDModerator;
	private ToggleButton toggleDnd;
	private LinearLayout switcherCenter , switcherRight , switcherLeft;

	private ImageButton displayME,pauseScreen,fullScreen,participantActivity,feature,closePic,helpPic,viewGateway;
	private ToggleButton imgListButton,pdfListButton,mediaListButton;
	private TextView tv_Display_Status,tv_gateway_text;
	
	
	
	/**
	 * The handler triggers Stop and Play through performClick (codes 1017 and 1019), so those
	 * programmatic presses take the same path as a user tap.
	 */
	ImageButton btn_Mult_Play,btn_Mult_Prev,btn_Mult_Rew,btn_Mult_Stop,btn_Mult_Pause,btn_Mult_Fwd,btn_Mult_Nxt;
	ToggleButton btn_Mult_Vol;
	private TextView txtCurrentlyPlaying;
	LinearLayout llFooter;
	/**
	 * setupContentView sets both bars to a maximum of 100, so a progress of 50 is halfway.
	 */
	SeekBar seek_Mult_Progress, seek_Mult_Volume;

	ImageButton btnUpload;
	
	 /**
	  * Taken from its static getter in onCreate. Its uploadingFileListForSkyDrive is one of three
	  * queues checked before an upload is offered.
	  */
	 CGetSkyDriveRootList cGetSkyDriveRootList;
	
	/**
	 * One instance is attached to all seven playback buttons, the volume toggle and both seek bars
	 * in setupContentView.
	 */
	MultiMediaEventListener multiMediaEventListener = new MultiMediaEventListener();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Keeps the display awake for as long as this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setDetecting(true);
		setContentView(R.layout.activity_cmultimedia);
		
		main=MainClass.getMainObj();
		main.addObserver(this);
		// main.currentContext is later used for string resources in toasts and is cast to Activity
		// in onResume to find llseekvol, so it must point at this activity.
		main.currentContext=this;
		main.chkcurrentActivity=this;
		main.googleDrive = GoogleDriveController.getObj();
		cGetSkyDriveRootList=CGetSkyDriveRootList.getSkyDriveRootList();
		try 
		{
			
			// The server is kept on the shared mediaController, so it is created and started only
			// when the controller has none yet. An exception from construction or start is
			// printed, and the activity carries on.
			if(main.mediaController.httpServer==null){
				main.mediaController.httpServer=new HttpMultimediaServer();
				main.mediaController.httpServer.start();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.e("CMultimediaActivity","onConfigurationChanged");
		// No views are rebuilt on a configuration change; only the UI-changed flag is raised.
		main.setUIChanged(true);
	
	}	

	/**
	 * Binds every widget, creates fresh adapters, wires the listeners and shows the list for the
	 * current media type. onResume calls this on each connected resume, so adapters and listeners
	 * are replaced each time rather than reused.
	 */
	public void setupContentView() {		
		main=MainClass.getMainObj();
		
		main.addObserver(this);
		main.currentContext=this;
		tv_Display_Status=(TextView)findViewById(R.id.txt_header_display_status);
		imgListButton = (ToggleButton) findViewById(R.id.imgButton);
		pdfListButton = (ToggleButton) findViewById(R.id.docButton);
		mediaListButton  =(ToggleButton) findViewById(R.id.mediaButton);
		documentList = (ListView) findViewById(R.id.doclist);
		imageListView=(ListView) findViewById(R.id.mygallery);
		mediaListView=(ListView) findViewById(R.id.mediaList);
		mediaListHolder = (RelativeLayout) findViewById(R.id.mediaListHolder);
		
		
		participantActivity=(ImageButton) findViewById(R.id.headerparticipantpic);
		feature=(ImageButton)findViewById(R.id.featurepic);
		displayME=(ImageButton)findViewById(R.id.displaypic);
		pauseScreen=(ImageButton)findViewById(R.id.pauseScreenImage);
		fullScreen=(ImageButton)findViewById(R.id.fullScreenImage);
		closePic=(ImageButton)findViewById(R.id.closepic);
		helpPic=(ImageButton)findViewById(R.id.helppic);
		viewGateway=(ImageButton)findViewById(R.id.hdrviewGateway);
		llFooter = (LinearLayout) findViewById(R.id.llFooter);
		 
		
		
		tv_gateway_text=(TextView) findViewById(R.id.textViewhdrvmd);
		
		tvDNDModerator = (TextView) findViewById (R.id.txt_header_dnd_moderator_info);
		toggleDnd = (ToggleButton) findViewById (R.id.toggleDnd);
		switcherCenter = (LinearLayout) findViewById (R.id.switcherCenter);
		switcherRight = (LinearLayout) findViewById (R.id.switcherRight);
		switcherLeft = (LinearLayout) findViewById (R.id.switcherLeft);
		
		btn_Mult_Play = (ImageButton) findViewById(R.id.btn_media_play);
		btn_Mult_Prev = (ImageButton) findViewById(R.id.btn_media_previous);
		btn_Mult_Rew = (ImageButton) findViewById(R.id.btn_media_rewind);
		btn_Mult_Stop = (ImageButton) findViewById(R.id.btn_media_stop);
		btn_Mult_Pause = (ImageButton) findViewById(R.id.btn_media_pause);
		btn_Mult_Fwd = (ImageButton) findViewById(R.id.btn_media_forward);
		btn_Mult_Nxt = (ImageButton) findViewById(R.id.btn_media_next);
		btn_Mult_Vol=(ToggleButton) findViewById(R.id.btn_media_vol);
		btnUpload = (ImageButton) findViewById (R.id.btnUploadLocations);
		btnUpload.setOnClickListener (this);

		
		
		seek_Mult_Progress = (SeekBar) findViewById(R.id.seek_mult_progress);
		seek_Mult_Volume = (SeekBar) findViewById(R.id.seek_mult_vol);

		// Both bars use a 0 to 100 scale.
		seek_Mult_Volume.setMax(100);
		seek_Mult_Progress.setMax(100);
		txtCurrentlyPlaying = (TextView) findViewById(R.id.txtCurrentPlaying);
		
		
		imageAdapter=new CustomBaseAdapterMultimedia(this);
		imageListView.setAdapter(imageAdapter);
		
		
		
		documentAdapter=new MediaDocumentAdapter(this);
		documentList.setAdapter(documentAdapter);
		
		mediaAdapter=new VideoAdapter(this);
		mediaListView.setAdapter(mediaAdapter);
		
		
		// Mark the UI as changed while the lists scroll
		imageListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// onScroll fires many times during a fling, so the flag is raised repeatedly while
				// the list moves.
				main.setUIChanged(true);
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
				main.setUIChanged(true);
			}
		});
		
		// Same as the image list: every scroll callback of the document list raises the UI-changed
		// flag.
		documentList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				main.setUIChanged(true);
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
				main.setUIChanged(true);
			}
		});
		
		// Same again for the video list.
		mediaListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				main.setUIChanged(true);
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
				main.setUIChanged(true);
			}
		});
		
		toggleDnd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView , boolean isChecked) {
				// isPressed() separates a user tap from a programmatic setChecked. The handler's
				// codes 2017 and 2018 press the button around performClick so that their toggle
				// also gets past this check. When the DND feature is off, the toggle changes state
				// but nothing is sent.
				if(main.isDNDFeatureEnabled && toggleDnd.isPressed ()){

					if(isChecked)
						main.enableDnd();
					else
						main.disableDND();
				}
			}
		});
		
		feature.setOnClickListener(this);
		displayME.setOnClickListener(this);
		participantActivity.setOnClickListener(this);
		imgListButton.setOnClickListener(this);
		pdfListButton.setOnClickListener(this);
		mediaListButton.setOnClickListener(this);
		pauseScreen.setOnClickListener(this);
		fullScreen.setOnClickListener(this);
		closePic.setOnClickListener(this);
		helpPic.setOnClickListener(this);
		viewGateway.setOnClickListener(this);
		
		// A type other than these three leaves every list's visibility unchanged. onResume maps NA
		// and PhotoGallery to Image before calling this method.
		if(main.getMediaFileType()==MediaFileType.Image){
			
			imgListButton.setChecked(true);
			imageListView.setVisibility(View.VISIBLE);
			imageListView.setKeepScreenOn(true);
			pdfListButton.setChecked(false);
			documentList.setVisibility(View.INVISIBLE);
			documentList.setKeepScreenOn(false);
			mediaListHolder.setVisibility(View.INVISIBLE);
			mediaListView.setVisibility(View.INVISIBLE);
			mediaListButton.setChecked(false);
			mediaListButton.setKeepScreenOn(false);
		}
		else if(main.getMediaFileType()==MediaFileType.PDF){
			
			imgListButton.setChecked(false);
			// The image list is set to GONE, so it takes no layout space, while the other hidden
			// lists stay INVISIBLE. dispatchWindowVisibilityChanged(INVISIBLE) then tells the
			// image list and its children that their window is hidden.
			imageListView.setVisibility(View.GONE);
			imageListView.setKeepScreenOn(false);
			imageListView.clearDisappearingChildren();
			imageListView.dispatchWindowVisibilityChanged(View.INVISIBLE);
			pdfListButton.setChecked(true);
			documentList.setVisibility(View.VISIBLE);
			documentList.setKeepScreenOn(true);
			mediaListHolder.setVisibility(View.INVISIBLE);
			mediaListView.setVisibility(View.INVISIBLE);
			mediaListButton.setChecked(false);
			mediaListButton.setKeepScreenOn(false);
		}
		else if(main.getMediaFileType()==MediaFileType.Video){
			
			imgListButton.setChecked(false);
			imageListView.setVisibility(View.GONE);
			imageListView.setKeepScreenOn(false);
			imageListView.clearDisappearingChildren();
			imageListView.dispatchWindowVisibilityChanged(View.INVISIBLE);
			pdfListButton.setChecked(false);
			documentList.setVisibility(View.INVISIBLE);
			documentList.setKeepScreenOn(false);
			mediaListHolder.setVisibility(View.VISIBLE);
			mediaListView.setVisibility(View.VISIBLE);
			mediaListButton.setChecked(true);
			mediaListButton.setKeepScreenOn(true);
		}
		
		// The document and image lists use AdapterView listeners. The video list reports checks
		// and long presses through callbacks that its adapter invokes.
		documentList.setOnItemClickListener(docListItemClickListener);
		documentList.setOnItemLongClickListener(docListItemLongClickListener);
		imageListView.setOnItemClickListener(imageListItemClickListener);
		imageListView.setOnItemLongClickListener(imageListItemLongClickListener);
		mediaAdapter.setIVideoListItemCheckedListener(mediaItemCheckedListener);
		mediaAdapter.onItemLongClickListener(mediaItemLongClicked);
		btn_Mult_Play.setOnClickListener(multiMediaEventListener);
		btn_Mult_Prev.setOnClickListener(multiMediaEventListener);
		btn_Mult_Rew.setOnClickListener(multiMediaEventListener);
		btn_Mult_Stop.setOnClickListener(multiMediaEventListener);
		btn_Mult_Pause.setOnClickListener(multiMediaEventListener);
		btn_Mult_Fwd.setOnClickListener(multiMediaEventListener);
		btn_Mult_Nxt.setOnClickListener(multiMediaEventListener);
		btn_Mult_Vol.setOnCheckedChangeListener(multiMediaEventListener);
		seek_Mult_Progress.setOnSeekBarChangeListener(multiMediaEventListener);
		seek_Mult_Volume.setOnSeekBarChangeListener(multiMediaEventListener);
		// Loads the media lists into the singleton, then hands the volume toggle to
		// mediaController so the controller can read or change its state.
		main.loadMediaFiles();
		main.mediaController.setVolButton(btn_Mult_Vol);
		main.setUIChanged(true);
	}
	
	/**
	 * position indexes main.mediaImageList directly, so the adapter's row order must match that
	 * list.
	 */
	AdapterView.OnItemClickListener imageListItemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// System.gc() is only a request; the VM may ignore it.
			System.gc();
			main.setMediaFileType(MediaFileType.Image);
			String imageName=main.mediaImageList.get(position).getImageName();
			
			RelativeLayout rl=(RelativeLayout)findViewById(R.id.rlHolder);
			View vu=(View)findViewById(R.id.includeHeader);
			
			// Measured sizes are 0 until the first layout pass. After layout, the holder and
			// header sizes are stored on the singleton before the image view is opened.
			main.defaultParentWidth=rl.getMeasuredWidth();
			main.defaultParentHeight=rl.getMeasuredHeight();
			main.defaultHeaderHeight=vu.getMeasuredHeight();
			main.selectedImagePosition=position;
			main.setGalleryImageControlView(CMultimediaActivity.this, imageName);
		}
	};
	/**
	 * Returning true consumes the long press, so no item click follows it.
	 */
	AdapterView.OnItemLongClickListener imageListItemLongClickListener=new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			mediaItemLongClicked.onLongPressed(MediaFileType.Image,position);
			return true;
	}
	};
	AdapterView.OnItemClickListener docListItemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			main.setMediaFileType(MediaFileType.PDF);
			// position indexes main.mediaDocumentList, and both the path and the name come from
			// the same entry.
			String pdfPath=main.mediaDocumentList.get(position).getDocPath();
			String pdfName=main.mediaDocumentList.get(position).getDocName();
			main.setPdfView(CMultimediaActivity.this,pdfPath,pdfName);
		}
	};
	
	AdapterView.OnItemLongClickListener docListItemLongClickListener=new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			mediaItemLongClicked.onLongPressed(MediaFileType.PDF,position);
			return true;
	}
	};
	
	
	/**
	 * IsChecked is ignored. The adapter flips the stored state of Position, so two calls for the
	 * same row restore it.
	 */
	IVideoListItemCheckedListener mediaItemCheckedListener = new IVideoListItemCheckedListener()
	{
		@Override
		public void onVideoListItemChecked(Integer Position, Boolean IsChecked) {
			mediaAdapter.toggleChecked(Position);
		}
	};
	
	/**
	 * Runs on every layout pass of btnUpload's view tree while it is registered (from onResume to
	 * onPause). The popup is therefore shown again on each layout for as long as uploadEnabled
	 * stays true.
	 */
	ViewTreeObserver.OnGlobalLayoutListener btnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() { 
	    @Override
	    public void onGlobalLayout() {
	    	if(main.uploadEnabled == true)
	    		main.showUploadPopUpWindow(CMultimediaActivity.this);
	    }
	};

	
		/**
		 * Shared long-press callback, used by the image and document list listeners and handed to
		 * the video adapter.
		 */
		public static interface MediaItemLongClicked{
			public void onLongPressed(MediaFileType filetype,int position);
		}
	MediaItemLongClicked mediaItemLongClicked = new MediaItemLongClicked() {
		
		@Override
		public void onLongPressed(MediaFileType fileType,int position) {
			// Each branch follows the same steps on its own list. It skips files that no longer
			// exist, builds a FileUploadingInfo, and shows a toast if that file is already queued.
			// Otherwise it opens the upload dialog when at least one of the DropBox, GoogleDrive
			// or OneDrive features is present. Other MediaFileType values do nothing. A position
			// outside the list makes get() throw IndexOutOfBoundsException.
			switch (fileType) {
				case Image:{
					String filePath = main.mediaImageList.get(position).getImagePath();
					File fileupload = new File(filePath);
					if(fileupload.exists()){
						
						FileUploadingInfo currentFileSelection = new FileUploadingInfo();
						currentFileSelection.setFileNameWithExt(main.mediaImageList.get(position).getImageName());
						currentFileSelection.setFilePath(main.mediaImageList.get(position).getImagePath());
						currentFileSelection.setPosition(position);
						
						// The queue check calls contains with a newly built object, so a match
						// depends on FileUploadingInfo's equals, not on identity. The size() > 0
						// tests only skip the contains calls on empty queues.
						if((main.uploadingFileList.size()>0 && main.uploadingFileList.contains(currentFileSelection)) || (cGetSkyDriveRootList.uploadingFileListForSkyDrive.size()>0 && cGetSkyDriveRootList.uploadingFileListForSkyDrive.contains(currentFileSelection)) || (main.googleDrive.uploadingFileList.size()>0 && main.googleDrive.uploadingFileList.contains(currentFileSelection))){
							
							CollabUtility.showToastLong(CMultimediaActivity.this,CollabUtility.getStringResource(main.currentContext.getResources(), R.string.MULTIMEDIA_FILE_UPLOAD_IN_PROGRESS));
						}else{
							PojoFeature pojoDropBoxFeature = new PojoFeature (EFeature.DropBox);
							PojoFeature pojoGoogleDriveFeature = new PojoFeature (EFeature.GoogleDrive);
							PojoFeature pojoOneDriveDriveFeature = new PojoFeature (EFeature.OneDrive);

							// If none of the three features is in featureList, the long press ends
							// with no dialog and no message.
							if(main.featureList.contains(pojoDropBoxFeature) || main.featureList.contains(pojoGoogleDriveFeature) || main.featureList.contains(pojoOneDriveDriveFeature))
							{
								CNotificationDialogForUploadFile cloudUploadFile = new CNotificationDialogForUploadFile(CMultimediaActivity.this,currentFileSelection);

								cloudUploadFile.show();  
							}
						}
					}

					break;
				}
				case PDF:{
					// Reads the entry from mediaDocumentList at the same position the document
					// list reported.
					String filePath = main.mediaDocumentList.get(position).getDocPath();
					File fileupload = new File(filePath);
					if(fileupload.exists()){
					
					FileUploadingInfo currentFileSelection = new FileUploadingInfo();
					currentFileSelection.setFileNameWithExt(main.mediaDocumentList.get(position).getDocName());
					currentFileSelection.setFilePath(main.mediaDocumentList.get(position).getDocPath());
					currentFileSelection.setPosition(position);
					// File.length() returns 0 if the file disappears between the exists() check
					// and this call.
					currentFileSelection.setFileSize(fileupload.length());
					
					if((main.uploadingFileList.size()>0 && main.uploadingFileList.contains(currentFileSelection)) || (cGetSkyDriveRootList.uploadingFileListForSkyDrive.size()>0 && cGetSkyDriveRootList.uploadingFileListForSkyDrive.contains(currentFileSelection)) || (main.googleDrive.uploadingFileList.size()>0 && main.googleDrive.uploadingFileList.contains(currentFileSelection))){
						
						CollabUtility.showToastLong(CMultimediaActivity.this, CollabUtility.getStringResource(main.currentContext.getResources(), R.string.MULTIMEDIA_FILE_UPLOAD_IN_PROGRESS));
					}else{
						
						PojoFeature pojoDropBoxFeature = new PojoFeature (EFeature.DropBox);
						PojoFeature pojoGoogleDriveFeature = new PojoFeature (EFeature.GoogleDrive);
						PojoFeature pojoOneDriveDriveFeature = new PojoFeature (EFeature.OneDrive);

						if(main.featureList.contains(pojoDropBoxFeature) || main.featureList.contains(pojoGoogleDriveFeature) || main.featureList.contains(pojoOneDriveDriveFeature))
						{
							CNotificationDialogForUploadFile cloudUploadFile = new CNotificationDialogForUploadFile(CMultimediaActivity.this,currentFileSelection);

							cloudUploadFile.show();  
						}
					}
				}
					break;
				}
				case Video:{
					// Video entries expose their path and name through the same getDocPath and
					// getDocName getters as documents.
					String filePath = main.mediaVideoList.get(position).getDocPath();
					File fileupload = new File(filePath);
					if(fileupload.exists()){
					
					FileUploadingInfo currentFileSelection = new FileUploadingInfo();
					currentFileSelection.setFileNameWithExt(main.mediaVideoList.get(position).getDocName());
					currentFileSelection.setFilePath(main.mediaVideoList.get(position).getDocPath());
					currentFileSelection.setPosition(position);
					currentFileSelection.setFileSize(fileupload.length());
					
					if((main.uploadingFileList.size()>0 && main.uploadingFileList.contains(currentFileSelection)) || (cGetSkyDriveRootList.uploadingFileListForSkyDrive.size()>0 && cGetSkyDriveRootList.uploadingFileListForSkyDrive.contains(currentFileSelection)) || (main.googleDrive.uploadingFileList.size()>0 && main.googleDrive.uploadingFileList.contains(currentFileSelection))){
						
						CollabUtility.showToastLong(CMultimediaActivity.this, CollabUtility.getStringResource(main.currentContext.getResources(), R.string.MULTIMEDIA_FILE_UPLOAD_IN_PROGRESS));
					}else{
						
						PojoFeature pojoDropBoxFeature = new PojoFeature (EFeature.DropBox);
						PojoFeature pojoGoogleDriveFeature = new PojoFeature (EFeature.GoogleDrive);
						PojoFeature pojoOneDriveDriveFeature = new PojoFeature (EFeature.OneDrive);

						if(main.featureList.contains(pojoDropBoxFeature) || main.featureList.contains(pojoGoogleDriveFeature) || main.featureList.contains(pojoOneDriveDriveFeature))
						{
							CNotificationDialogForUploadFile cloudUploadFile = new CNotificationDialogForUploadFile(CMultimediaActivity.this,currentFileSelection);

							cloudUploadFile.show();  
						}
					}
				}
					break;
				}
				
			}
		}
	};

	
	/* handler that applies UI updates on the main thread */
	Handler hRefresh=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Every case touches widgets, so messages must run on the thread whose Looper this
			// Handler was created on. After any code, including an unknown one, setUIChanged(true)
			// runs.
			Log.v(TAG, "Handler Class is Called"+msg);
			// Codes 1000 to 1024 come from update() and onResume. Codes 2014 to 2020 come from the
			// DND_EVENT values and the file-upload notifications.
			switch (msg.what) {
			case 1000:
				UpdateDisplayMe();
				break;
			case 1001:
				fullDisplayButton();
				break;
			case 1002:
				stopWriteData();
				break;
				
			// Ends display mode: disconnects, switches the header to the stopped state, and hides
			// the full-screen and pause buttons.
			case 1003:
				main.disconnectDisplayME();
				main.setStopDisplay(displayME, tv_Display_Status, CMultimediaActivity.this);
				fullScreen.setVisibility(View.INVISIBLE);
				pauseScreen.setVisibility(View.INVISIBLE);
				break;
			
			case 1004:
				imageAdapter.notifyDataSetChanged();
				break;
			// Display started: clears the waiting flag, shows the on state, and resets the pause
			// button to its pause icon before showing it.
			case 1005:
				
				main.chkDisplayWaitingStatus=false;
				main.setDisplayMeOn(displayME, tv_Display_Status, CMultimediaActivity.this);
				pauseScreen.setImageResource(R.drawable.pausedisp);
				pauseScreen.setVisibility(View.VISIBLE);
				
				break;
			// Waiting for display: sets the waiting flag and hides the pause button until code
			// 1005 arrives.
			case 1006:
				main.chkDisplayWaitingStatus=true;
				main.setPresentWaiting(displayME, tv_Display_Status, CMultimediaActivity.this);
				pauseScreen.setVisibility(View.INVISIBLE);
				break;
			
			case 1007:
				waitingImageStatus();
				break;
			case 1008:
				main.updateProcessRequest(CMultimediaActivity.this);
				break;
			// Refreshes all three adapters, because an upload or list change can touch any of the
			// lists.
			case 1009:
				imageAdapter.notifyDataSetChanged();
				documentAdapter.notifyDataSetChanged();
				mediaAdapter.notifyDataSetChanged();
				break;
			case 1011:
				llFooter.setVisibility(View.VISIBLE);
				break;
			case 1012:
				llFooter.setVisibility(View.GONE);
				break;
			// Shows the playing file's name after fixEncoding, or an empty string when nothing is
			// playing.
			case 1015:
				if(main.mediaController.fileCurrentlyPlaying!=null){
					String filename=main.mediaController.fileCurrentlyPlaying.getName();
					filename=CollabUtility.fixEncoding(filename);
					main.mediaController.setTxtCurrentlyPlaying(txtCurrentlyPlaying,filename);
				}
				else{
					main.mediaController.setTxtCurrentlyPlaying(txtCurrentlyPlaying,"");
				}
				break;
			case 1016:
				main.mediaController.setSeekMultProgressStatus(seek_Mult_Progress,main.mediaController.mediaProgress);
				break;
			case 1017:
				btn_Mult_Stop.performClick();
			break;
			case 1018:
				main.mediaController.setSeekVolume(seek_Mult_Volume, main.mediaController.rcvProgVal(main.mediaController.currentVol));
				break;
			case 1019:
				btn_Mult_Play.performClick();
			break;
			case 1020:
				mediaAdapter.notifyDataSetChanged();
				break;
			// The blocking overlays are shown only when chkMediaPlay is true and multIsPlaying is
			// false. For example, chkMediaPlay true with multIsPlaying true hides them, and so do
			// the other two combinations.
			case 1021:
				LinearLayout llBlock1=(LinearLayout) findViewById(R.id.llBlockingViewPlayBar);
				LinearLayout llBlock2=(LinearLayout) findViewById(R.id.llBlockingViewSeek);
				LinearLayout llBlock3=(LinearLayout) findViewById(R.id.llBlockingViewList);
				if(main.chkMediaPlay==true && main.mediaController.multIsPlaying==false){
					llBlock1.setVisibility(View.VISIBLE);
					llBlock2.setVisibility(View.VISIBLE);
					llBlock3.setVisibility(View.VISIBLE);
				}
				else if(main.chkMediaPlay==true && main.mediaController.multIsPlaying==true){
					llBlock1.setVisibility(View.GONE);
					llBlock2.setVisibility(View.GONE);
					llBlock3.setVisibility(View.GONE);
				}
				else if(main.chkMediaPlay==false && main.mediaController.multIsPlaying==false){
					llBlock1.setVisibility(View.GONE);
					llBlock2.setVisibility(View.GONE);
					llBlock3.setVisibility(View.GONE);
				}
				else if(main.chkMediaPlay==false && main.mediaController.multIsPlaying==true){
					llBlock1.setVisibility(View.GONE);
					llBlock2.setVisibility(View.GONE);
					llBlock3.setVisibility(View.GONE);
				}
				break;
			// Simulates a tap on the display button, which runs the displaypic branch of onClick.
			case 1022:
				displayME.performClick();
				break;
				
			// Opens or closes the volume bar animation according to the toggle's current checked
			// state.
			case 1023:
				if(btn_Mult_Vol.isChecked())
					main.mediaController.animateVolOpen(btn_Mult_Vol);
				else
					main.mediaController.animateVolClose();
				break;
				
			case 1024:
				main.mediaController.setPorgressSeekBarEnableStatus(seek_Mult_Progress);
				break;
				
			case 2014:
				main.stopDisplayNonDNDModerator(displayME, tv_Display_Status, fullScreen, pauseScreen);
				main.updateNonDNDModertorStatus (tvDNDModerator, tv_Display_Status , tv_gateway_text, switcherLeft, switcherCenter, switcherRight, displayME);
				break;
			case 2015:
				main.updateDNDModertorStatus (tvDNDModerator, tv_Display_Status , tv_gateway_text, switcherCenter, switcherRight, switcherLeft);
				break;
			case 2016:
				main.updateDNDButton (switcherRight, toggleDnd);
				break;
			// performClick flips the toggle's checked state, and the temporary pressed state lets
			// the toggle listener act. It then calls enableDnd or disableDND based on the new
			// state.
			case 2017:
				toggleDnd.setPressed (true);
				toggleDnd.performClick ();
				toggleDnd.setPressed (false);
				break;
			case 2018:
				toggleDnd.setPressed (true);
				toggleDnd.performClick ();
				toggleDnd.setPressed (false);
				break;
			// Codes 2019 and 2020 disable and enable the upload button in response to the
			// FileUploadDisable and FileUploadEnable notifications.
			case 2019:
				btnUpload.setEnabled (false);
				break;
			case 2020:
				btnUpload.setEnabled (true);
				break;
			default:
				break;
			}
			main.setUIChanged(true);
			super.handleMessage(msg);	
		};
	};

	// function to check the Presentimage status
	public void waitingImageStatus(){
		// Acts only while the singleton is waiting for display; otherwise the header is left as it
		// is.
		if(main.chkDisplayWaitingStatus)
		main.setPresentWaiting(displayME, tv_Display_Status, CMultimediaActivity.this);

	}
	// function to Update the Display me button
	public void UpdateDisplayMe()
	{
		// There are three outcomes. While waiting, it shows the waiting state and hides both
		// buttons. While displaying, it shows the on state and the pause button, leaving the
		// full-screen button to fullDisplayButton. Otherwise, it shows the stopped state with both
		// buttons hidden.
		if(main.chkDisplayWaitingStatus)
		{
			main.setPresentWaiting(displayME, tv_Display_Status, CMultimediaActivity.this);
			pauseScreen.setVisibility(View.INVISIBLE);
			fullScreen.setVisibility(View.INVISIBLE);
		}
		else 
		{
			if(main.mbDisplayMe)
			{
				main.setDisplayMeOn(displayME, tv_Display_Status, CMultimediaActivity.this);
				pauseScreen.setVisibility(View.VISIBLE);
			}
			else 
			{
				pauseScreen.setVisibility(View.INVISIBLE);
				fullScreen.setVisibility(View.INVISIBLE);
				main.setStopDisplayUI(displayME, tv_Display_Status, CMultimediaActivity.this);
			}
		}
	
	}

	// function to handle the fullscreen button status
	public void fullDisplayButton()
	{
		// The full-screen button is visible only when mbDisplayMe and fullScreenDisplay are both
		// true.
		if(main.mbDisplayMe){
			if(main.fullScreenDisplay)
				fullScreen.setVisibility(View.VISIBLE);
			else
				fullScreen.setVisibility(View.INVISIBLE);
		}
		else
		{
			fullScreen.setVisibility(View.INVISIBLE);
		}

	}
	// function to handle pausescreen button status
	public void stopWriteData()
	{
		// While displaying, only the pause button's icon changes (pause when data is flowing,
		// resume when paused), not its visibility. When not displaying, the button is hidden.
		if(main.mbDisplayMe){
			if(!main.stopWriteDataPause)
			{
				pauseScreen.setImageResource(R.drawable.pausedisp);
			}
			else{
				pauseScreen.setImageResource(R.drawable.resumedisp);
			}
		}else {
			pauseScreen.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 10 builds a dialog; every other id returns null. names has the same length and
		// order as accounts. With two accounts, tapping the second passes item 1 to
		// onClick(DialogInterface, int).
		Dialog dialog;
		switch(id) {
		case 10:
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(main.currentContext);
			final Account[] accounts = CollabUtility.getListOfAccounts(this);
			final String[] names = new String[accounts.length];
			for (int i = 0; i < accounts.length; i++) {
				names[i] = accounts[i].name;
			}
			alertDialogBuilder.setItems(names, this);
			alertDialogBuilder.setTitle(CollabUtility.getStringResource(main.currentContext.getResources(), R.string.MULTIMEDIA_SELECT_GOOGLE_ACCOUNT));
			dialog = alertDialogBuilder.create();
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	@Override
	protected void onStop() {		
		super.onStop();	
		Log.v(TAG, "onSTOP method is called ");
	}

	@Override
	protected void onDestroy() {	
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);	
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v(TAG, "onResume method is called ");
		// setDetecting(true) runs on every resume. When main is null or nfcLoginLogoutChk is set,
		// nothing else happens.
		setDetecting(true);
		if(main!=null)
		{
			if(!main.nfcLoginLogoutChk)
			{
				
				setDetecting(true);
				
				// Without an lc object and a live connection, the user is sent to the login view
				// instead of this screen being rebuilt.
				if(main.lc!=null && main.getLcBConnected())
				{
					if(null != CDropBoxAuthentication.dropBoxApi)
					{

						AndroidAuthSession session = CDropBoxAuthentication.dropBoxApi.getSession();
						// authenticationSuccessful is true on return from the Dropbox auth flow.
						// The token pair is read only after finishAuthentication, and its key and
						// secret are then stored. An IllegalStateException ends in a long toast,
						// and the logged-in flag is not set.
						if (session.authenticationSuccessful()) { 
							try
							{

								Log.v(TAG," onResume method is Called if authentication Successfull");
								// MANDATORY call to complete auth.
							
								session.finishAuthentication();

								TokenPair tokens = session.getAccessTokenPair();
								MainClass.dropBoxAuthentication.storeKeys(tokens.key, tokens.secret,CMultimediaActivity.this);
								MainClass.dropBoxAuthentication.setLoggedIn(true);
							}
							catch (IllegalStateException e)
							{
								CollabUtility.showToastLong(CMultimediaActivity.this, "Couldn't authenticate with Dropbox:" + e.getLocalizedMessage());
								e.printStackTrace();

							}   
						}
					}
					
					main.chkcurrentActivity=this;
					// Maps types with no list here to Image, so setupContentView always picks one
					// of its three list layouts.
					if(main.getMediaFileType() == MediaFileType.NA || main.getMediaFileType() == MediaFileType.PhotoGallery)
						main.setMediaFileType(MediaFileType.Image);
					setupContentView();
					// Message passed to handler class to handle the messages
					hRefresh.sendEmptyMessage(1000);
					// These queued messages run only after onResume returns, so they see the
					// widgets bound by setupContentView above.
					hRefresh.sendEmptyMessage(1001);
					hRefresh.sendEmptyMessage(1002);
					hRefresh.sendEmptyMessage(1007);
					main.setUIChanged(true);
					
					// Replays each stored selection through performItemClick, passing a view
					// freshly built by getView(pos, null, null) and an id of 0.
					for(Integer pos:main.mediaController.multSelectionList)
					{
						mediaListView.performItemClick(mediaListView.getAdapter().getView(pos, null, null),pos, 0);
					}
					
					// setupContentView has just pointed currentContext at this activity, so the
					// cast finds this screen's volume seek layout.
					if(btn_Mult_Vol.isChecked())
					{
						((LinearLayout)  ((Activity)main.currentContext).findViewById(R.id.llseekvol)).setVisibility(View.VISIBLE);
					}
					else
					{
						((LinearLayout)  ((Activity)main.currentContext).findViewById(R.id.llseekvol)).setVisibility(View.GONE);
					}
					
					// NONPRESENTATION and PRESENTATION_ADMIN behave alike: moderators get the DND
					// moderator header and everyone else the non-moderator one. PRESENTATION_USER
					// always gets the non-moderator header. Any other type changes only the DND
					// button.
					if (main.isDNDFeatureEnabled) {
						switch (main.appVariable.userType) {
							case NONPRESENTATION:
								if(main.isDNDModerator()){
									main.updateDNDModertorStatus (tvDNDModerator, tv_Display_Status , tv_gateway_text, switcherCenter, switcherRight, switcherLeft);
								}else{
									main.updateNonDNDModertorStatus (tvDNDModerator, tv_Display_Status , tv_gateway_text, switcherLeft, switcherCenter, switcherRight, displayME);
								}
								break;
		
							case PRESENTATION_ADMIN:
								if(main.isDNDModerator()){
									main.updateDNDModertorStatus (tvDNDModerator, tv_Display_Status , tv_gateway_text, switcherCenter, switcherRight, switcherLeft);
								}else{
									main.updateNonDNDModertorStatus (tvDNDModerator, tv_Display_Status , tv_gateway_text, switcherLeft, switcherCenter, switcherRight, displayME);
								}
								break;
								
							case PRESENTATION_USER:
								main.updateNonDNDModertorStatus (tvDNDModerator, tv_Display_Status , tv_gateway_text, switcherLeft, switcherCenter, switcherRight, displayME);
								break;
								
							default:
								break;				
						}
						main.updateDNDButton(switcherRight,toggleDnd);
					} else {
						main.noDNDFeature (tvDNDModerator, tv_Display_Status , tv_gateway_text, switcherCenter, switcherRight, switcherLeft);
					}
					
						// These strings are among those update() maps to codes 1021, 1024 and
						// 1015, which refresh the blocking overlays, the progress bar's enabled
						// state and the now-playing text.
						main.notifyObserver("disable_layout");
						main.notifyObserver("MediaProgressDisable");
						main.notifyObserver("CurrentlyPlaying");
					main.currentContext = this;
					// Paired with the removal in onPause, so one resume and pause cycle adds and
					// removes one registration.
					btnUpload.getViewTreeObserver().addOnGlobalLayoutListener(btnGlobalLayoutListener);
				}
				else
				{
					main.exitPrefLoginView(this);

				}
			}
			
		}
	
	}

	@Override
	protected void onPause() {
		
		super.onPause();
		// After this, ftpDialog is always true, whatever its earlier value.
		if(!main.ftpDialog)
			main.ftpDialog = true;
	    
		// Stops notifications while paused. setupContentView registers the observer again on the
		// next connected resume.
		main.deleteObserver(this);
		
		// Hides the shared dialog only when it is showing and owned by an instance of this
		// activity.
		if(main.getShowDial()!=null && main.getShowDial().isShowing() &&
				main.getShowDial().getOwnerActivity() instanceof CMultimediaActivity)	
			main.hideShowDial();
		main.dismissUploadPopUpWindow();
		// btnUpload is bound only in setupContentView, which runs only on a connected resume, so
		// it can still be null here.
		if(btnUpload!=null)
			btnUpload.getViewTreeObserver().removeGlobalOnLayoutListener(btnGlobalLayoutListener);
		
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed() is not called, so the default finishing does not happen.
		// Navigation is left to setFeatureView after the observer and popup are removed.
		main.deleteObserver(this);
		main.dismissUploadPopUpWindow();
		main.setFeatureView(this);
	}
	
	// Updates with values are passing from MainClass through Observer Class.
	@Override
	public void update(Observable observable, Object data) {
		// data must not be null, because toString() is called on it before any comparison. Code
		// 1000 is queued for every notification, ahead of any specific code.
		Log.v("update method ", " is Called of CMultimediaActivity Calss "+ data.toString());
		hRefresh.sendEmptyMessage(1000);
		// The first matching string wins. "FullScreen", "FULL" and "NOTFULL" all queue 1001, while
		// "7|Full Screen", "MEDIAPLAYING" and "PresentStop" all queue 1003. A string that matches
		// nothing queues only 1000.
		if (data.equals ("FullScreen")) {
			hRefresh.sendEmptyMessage(1001);
		} else if (data.equals ("7|Full Screen")) {
			hRefresh.sendEmptyMessage(1003);
		} else if (data.equals ("FULL")) {
			hRefresh.sendEmptyMessage(1001);
		} else if (data.equals ("NOTFULL")) {
			hRefresh.sendEmptyMessage(1001);

		} else if (data.equals ("MEDIAPLAYING")) {
			hRefresh.sendEmptyMessage(1003);
		} else if (data.equals ("IMAGELIST")) {
			hRefresh.sendEmptyMessage(1004);
		} else if (data.equals ("Present")) {
			// mbDisplayMe is set on the calling thread before code 1005 is queued.
			main.mbDisplayMe = true;
			hRefresh.sendEmptyMessage(1005);
		} else if (data.equals ("PresentStop")) {
			hRefresh.sendEmptyMessage(1003);
		} else if (data.equals ("ConditionNine")) {
			hRefresh.sendEmptyMessage(1006);
		}else if (data.equals ("MULTIMEDIALISTUPDATE")) {
			hRefresh.sendEmptyMessage(1007);
		}else if (data.equals ("PRESENTREQUESTCOME")) {
			hRefresh.sendEmptyMessage(1008);
		}else if (data.equals ("UPLOADINGFILE")) {
			hRefresh.sendEmptyMessage(1009);
		}else if (data.equals ("UpdateList")) {
			hRefresh.sendEmptyMessage(1009);
		}
		else if (data.equals ("ListLoadStart")) {
			hRefresh.sendEmptyMessage(1011);
		}else if (data.equals ("ListLoadEnd")) {
			hRefresh.sendEmptyMessage(1012);
		}else if (data.equals ("CurrentlyPlaying")) {
			hRefresh.sendEmptyMessage(1015);
		}else if (data.equals ("MediaProgress")) {
			hRefresh.sendEmptyMessage(1016);
		}else if (data.equals ("MediaPlayComplete")) {
			hRefresh.sendEmptyMessage(1017);
		}else if (data.equals ("set_vol")) {
			hRefresh.sendEmptyMessage(1018);
		}else if (data.equals ("play_media_button_click")) {
			hRefresh.sendEmptyMessage(1019);
		}else if (data.equals ("media_list_update")) {
			hRefresh.sendEmptyMessage(1020);
		}else if (data.equals ("disable_layout")) {
			hRefresh.sendEmptyMessage(1021);
		}else if (data.equals ("puser_request_display")) {
			hRefresh.sendEmptyMessage(1022);
		}else if (data.equals ("ViewVolBar")) {
			hRefresh.sendEmptyMessage(1023);
		}else if (data.equals ("MediaProgressDisable")) {
			hRefresh.sendEmptyMessage(1024);
		}else if (data.equals (MainClass.DND_EVENT.NonDNDModeratorUpdate.getName())) {
			// The DND_EVENT value is used directly as the message code, so the handler acts only
			// if that value equals one of its cases; otherwise the default branch ignores it.
			hRefresh.sendEmptyMessage(MainClass.DND_EVENT.NonDNDModeratorUpdate.getValue ());
		}else if (data.equals (MainClass.DND_EVENT.DNDModeratorUpdate.getName())) {
			hRefresh.sendEmptyMessage(MainClass.DND_EVENT.DNDModeratorUpdate.getValue ());
		}else if (data.equals (MainClass.DND_EVENT.UpdateDNDButton.getName())) {
			hRefresh.sendEmptyMessage(MainClass.DND_EVENT.UpdateDNDButton.getValue ());
		}else if (data.equals (MainClass.DND_EVENT.SetDNDAdmin.getName())) {
			hRefresh.sendEmptyMessage(MainClass.DND_EVENT.SetDNDAdmin.getValue ());
		}else if (data.equals (MainClass.DND_EVENT.UnSetDNDAdmin.getName())) {
			hRefresh.sendEmptyMessage(MainClass.DND_EVENT.UnSetDNDAdmin.getValue ());
		}else if (data.equals ("FileUploadDisable")) {
			hRefresh.sendEmptyMessage(2019);
		}else if (data.equals ("FileUploadEnable")) {
			hRefresh.sendEmptyMessage(2020);
		}
		main.setUIChanged(true);
	}
	
	@Override
	public void onClick(View v) {
		
		int viewId = v.getId();
		
		if (viewId == R.id.displaypic) {
							// There are three paths. While displaying and waiting, it pauses and
							// restarts display. While displaying and not waiting, it stops
							// display, queues the pause-icon refresh if paused, and shows the
							// stopped state. When not displaying, it starts display. Each path
							// ends with stopWriteDataPause set to false.
							if (main.mbDisplayMe) {
		
								if (main.chkDisplayWaitingStatus) {
									main.setPresentWaiting (displayME, tv_Display_Status, CMultimediaActivity.this);
									pauseScreen.setVisibility (View.INVISIBLE);
									fullScreen.setVisibility (View.INVISIBLE);
									main.pauseDisplay ();
									main.mbDisplayMe = true;
									main.displayME ();
									main.stopWriteDataPause = false;
								} else {
									main.mbDisplayMe = false;
									main.disconnectDisplayME ();
									// Code 1002 is queued while stopWriteDataPause is still true,
									// but the handler runs after the flag is cleared.
									if (main.stopWriteDataPause) {
										hRefresh.sendEmptyMessage (1002);
										main.stopWriteDataPause = false;
										pauseScreen.setImageResource(R.drawable.resumedisp);
									}
									pauseScreen.setVisibility (View.INVISIBLE);
									fullScreen.setVisibility (View.INVISIBLE);
									main.setStopDisplayUI(displayME, tv_Display_Status, CMultimediaActivity.this);
								}
							} else  {
								main.mbDisplayMe = true;
								main.displayME ();
								main.stopWriteDataPause = false;
							}
							main.setUIChanged(true);							
		} else if (viewId == R.id.headerparticipantpic) {
									 main.setParticipantView(this);
		} else if (viewId == R.id.featurepic) {
			// The feature screen stays closed while blockedForDND() reports true.
			if(!main.blockedForDND ()) {
				main.setFeatureView(this);
			}
		} else if (viewId == R.id.imgButton) {
								// Switches to the image list, mirroring the Image case in
								// setupContentView.
								main.setUIChanged(true);
								main.setMediaFileType(MediaFileType.Image);
								imgListButton.setChecked(true);
								imageListView.setVisibility(View.VISIBLE);
								imageListView.setKeepScreenOn(true);
								pdfListButton.setChecked(false);
								documentList.setVisibility(View.INVISIBLE);
								documentList.setKeepScreenOn(false);
								mediaListHolder.setVisibility(View.INVISIBLE);
								mediaListView.setVisibility(View.INVISIBLE);
								mediaListButton.setChecked(false);
								mediaListButton.setKeepScreenOn(false);
								main.setUIChanged(true);
		} else if (viewId == R.id.docButton) {
								main.setUIChanged(true);
								// Switches to the document list, mirroring the PDF case in
								// setupContentView.
								main.setMediaFileType(MediaFileType.PDF);
								imgListButton.setChecked(false);
								imageListView.setVisibility(View.GONE);
								imageListView.setKeepScreenOn(false);
								imageListView.clearDisappearingChildren();
								imageListView.dispatchWindowVisibilityChanged(View.INVISIBLE);
								pdfListButton.setChecked(true);
								documentList.setVisibility(View.VISIBLE);
								documentList.setKeepScreenOn(true);
								mediaListHolder.setVisibility(View.INVISIBLE);
								mediaListView.setVisibility(View.INVISIBLE);
								mediaListButton.setChecked(false);
								mediaListButton.setKeepScreenOn(false);
								main.setUIChanged(true);
		} else if (viewId == R.id.mediaButton) {
								main.setUIChanged(true);
								// Switching to video also requests audio progress, refreshes the
								// blocking overlays and closes the volume toggle. It then updates
								// the progress bar only while media plays, and refreshes the
								// now-playing text and the progress bar's enabled state.
								main.setMediaFileType(MediaFileType.Video);
								imgListButton.setChecked(false);
								imageListView.setVisibility(View.GONE);
								imageListView.setKeepScreenOn(false);
								imageListView.clearDisappearingChildren();
								imageListView.dispatchWindowVisibilityChanged(View.INVISIBLE);
								pdfListButton.setChecked(false);
								documentList.setVisibility(View.INVISIBLE);
								documentList.setKeepScreenOn(false);
								mediaListHolder.setVisibility(View.VISIBLE);
								mediaListView.setVisibility(View.VISIBLE);
								mediaListButton.setChecked(true);
								mediaListButton.setKeepScreenOn(true);
								main.setUIChanged(true);
								main.mediaController.getAudioProgressCommand();
								main.notifyObserver("disable_layout");
								btn_Mult_Vol.setChecked(false);
								
								if(main.mediaController.multIsPlaying)
								{
									main.mediaController.setSeekMultProgressStatus(seek_Mult_Progress,main.mediaController.mediaProgress);
								}
								main.notifyObserver("CurrentlyPlaying");
								main.notifyObserver("MediaProgressDisable");
		} else if (viewId == R.id.fullScreenImage) {
									// A paused display is resumed first, and its icon reset, so
									// the full-screen request applies to a running display.
									if (main.stopWriteDataPause) {
										pauseScreen.setImageResource(R.drawable.pausedisp);
										main.resumeDisplay();
										main.stopWriteDataPause = false;
									}
									main.fullScreenMessage();
									main.setUIChanged(true);
		} else if (viewId == R.id.pauseScreenImage) {
										main.pauseDisplayUI (pauseScreen);
									main.setUIChanged(true);
		} else if (viewId == R.id.closepic) {
									// Logs out and finishes this activity, then stores the
									// shutdown exit mode before opening the login view.
									main.logout(this);
									finish();
									main.setExitPrefs(this,MainClass.ExitModeShutDown);
									main.setLoginView(this);
		} else if (viewId == R.id.helppic) {
									main.showHelpActivity();
		} else if (viewId == R.id.btnUploadLocations) {
										// Setting uploadEnabled also makes btnGlobalLayoutListener
										// show the popup again on later layout passes.
										main.uploadEnabled =true;
										main.startStopFtpServer(this);
										main.ftpDialog = true;
										main.showUploadPopUpWindow(CMultimediaActivity.this);
		} else if (viewId == R.id.hdrviewGateway && main.gatewayOperatingSystem == MainClass.OSType.Windows) {
										if(main.mbDisplayMe && main.isStopWriteData())
										{
											CollabUtility.showToastLong(this, CollabUtility.getStringResource(getResources(), R.string.FEATURE_STOP_DISPLAY));
										}
										else if(main.mediaController.multIsPlaying)
										{
											CollabUtility.showToastLong(this, CollabUtility.getStringResource(getResources(), R.string.FEATURE_PLEASE_STOP_MEDIA_TO_VIEW_GATEWAY));
										}
										else
										{
											main.pdfOpenSelectedStatus=true;
											main.setViewMainActivity(this);
										}
		}
	}


	@Override
	public void onClick(DialogInterface dialog, int item) {
			dialog.dismiss();
			// The accounts are fetched again, so item matches the right account only if the list
			// keeps the order it had when onCreateDialog built the names. An item outside the
			// array throws ArrayIndexOutOfBoundsException.
			final Account[] accounts = CollabUtility.getListOfAccounts(this);
			if(accounts[item] != null)
				main.googleDrive.processAccountSelected(CollabUtility.getAccount(accounts[item].name, this),this,false,true);
			else{
				// For a null entry, the Drive account is cleared and the user is asked to select
				// or create an account.
				main.googleDrive.setAccount(null);
				CollabUtility.showToastLong(CMultimediaActivity.this, CollabUtility.getStringResource(main.currentContext.getResources(), R.string.MULTIMEDIA_SELECT_CREATE_ACCOUNT));
				}
			main.setUIChanged(true);
		}
	

}
