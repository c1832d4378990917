/*
 * Shows the device's photos as a grid of folders and runs the shared header bar with the display,
 * pause, full-screen and DND controls. getGalleryImage reads every image path from MediaStore once
 * in onCreate. It builds a per-folder count in main.photoAlbumCntMap and one entry per folder in
 * main.folderContainingImageList, which the grid adapter shows. While resumed on a connected
 * session, the activity observes the shared MainClass object. update turns each string event into
 * a message code for hRefresh, whose handleMessage changes the header views found by
 * attachHeaderResource. Header clicks go to onClick, which mostly passes them on to main.
 */
package com.Welnonex.collab8;

import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Adapter.PhotoAlbumAdapter;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.MediaFileType;
import com.CalraDor.collab8.Pojo.MediaImageInformation;
import com.CalraDor.collab8.Utils.CollabUtility;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

/**
 * The Class CPhotoAlbumActivity.java class is used to view PhotoAlbum.
 * 
 */
public class CPhotoAlbumActivity extends BaseActivity implements View.OnClickListener, Observer {

	/** The image column index. */
	public int actual_image_column_index;
	/** The imagecursor. */
	public Cursor imagecursor;
	/** The count. */
	int count = 0;
	/** The galleryString. */
	String galleryString;
	/** The grid view. */
	GridView gridView;
	/** The photo album adapter. */
	PhotoAlbumAdapter photoAlbumAdapter;
	/** The main instance. */
	MainClass main;
	/** The file. */
	File file;
	/** The header resources. */
	ImageButton displayME, btnParticipantList, btnFeaurePic, btnPauseScreen, btnFullScreen, btnClosePic, btnHelpPic, viewGateway;
	private TextView tv_Display_Status, tv_gateway_text;
	private TextView tvDNDModerator;
	private ToggleButton toggleDnd;
	private LinearLayout switcherCenter, switcherRight, switcherLeft;

	/**
	 * waiting for display image status.
	 */
	public void waitingImageStatus() {
		// Redraws only when the waiting flag is set; otherwise the header is left as it is.
		if (main.chkDisplayWaitingStatus)
			main.setPresentWaiting(displayME, tv_Display_Status, this);
	}

	/**
	 * update displayMe button.
	 */
	public void updateDisplayMe() {
		// The waiting flag is checked before mbDisplayMe, so a pending display shows the waiting
		// state even when display is on. The display-on branch leaves the full-screen button
		// alone, because fullDisplayButton (message 1001) sets it.
		if (main.chkDisplayWaitingStatus) {
			main.setPresentWaiting(displayME, tv_Display_Status, this);
			btnPauseScreen.setVisibility(View.INVISIBLE);
			btnFullScreen.setVisibility(View.INVISIBLE);
		} else if (main.mbDisplayMe) {
			main.setDisplayMeOn(displayME, tv_Display_Status, this);
			btnPauseScreen.setVisibility(View.VISIBLE);
		} else {
			btnPauseScreen.setVisibility(View.INVISIBLE);
			btnFullScreen.setVisibility(View.INVISIBLE);
			main.setStopDisplayUI(displayME, tv_Display_Status, this);
		}

	}

	/**
	 * update Full screen button.
	 */
	public void fullDisplayButton() {
		// The full-screen button shows only when display is on and fullScreenDisplay is set; every
		// other case hides it.
		if (main.mbDisplayMe) {
			if (main.fullScreenDisplay)
				btnFullScreen.setVisibility(View.VISIBLE);
			else
				btnFullScreen.setVisibility(View.INVISIBLE);
		} else
			btnFullScreen.setVisibility(View.INVISIBLE);
	}

	/**
	 * update play and pause
	 */
	public void stopWriteData() {
		// The icon shows the next action: the pause image while data is flowing, and the resume
		// image once stopWriteDataPause is set.
		if (main.mbDisplayMe) {
			if (!main.stopWriteDataPause)
				btnPauseScreen.setImageResource(R.drawable.pausedisp);
			else
				btnPauseScreen.setImageResource(R.drawable.resumedisp);
		} else {
			btnPauseScreen.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The handler hRefresh updates the header display and DND controls on the
	 * UI thread.
	 * 
	 */
	Handler hRefresh = new Handler() {

		// Runs on the looper of the thread that created the activity, so the Observer callbacks
		// touch the views only through here. Codes 1000 to 1008 come from update's fixed strings,
		// and 2014 to 2018 from MainClass.DND_EVENT values.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				updateDisplayMe();
				break;
			case 1001:
				fullDisplayButton();
				break;
			case 1002:
				stopWriteData();
				break;
			// Display stopped from elsewhere, for example after the "PresentStop" or
			// "MEDIAPLAYING" events: disconnect, draw the stopped state and hide both display
			// controls.
			case 1003:
				main.disconnectDisplayME();
				main.setStopDisplay(displayME, tv_Display_Status, CPhotoAlbumActivity.this);
				btnPauseScreen.setVisibility(View.INVISIBLE);
				btnFullScreen.setVisibility(View.INVISIBLE);
				break;
			// Presenting has started, so the waiting flag is cleared and the pause button is reset
			// to its pause image.
			case 1004:
				main.chkDisplayWaitingStatus = false;
				main.setDisplayMeOn(displayME, tv_Display_Status, CPhotoAlbumActivity.this);
				btnPauseScreen.setImageResource(R.drawable.pausedisp);
				btnPauseScreen.setVisibility(View.VISIBLE);
				break;
			case 1005:
				main.chkDisplayWaitingStatus = true;
				main.setPresentWaiting(displayME, tv_Display_Status, CPhotoAlbumActivity.this);
				btnPauseScreen.setVisibility(View.INVISIBLE);
				break;
			case 1007:
				waitingImageStatus();
				break;
			case 1008:
				// PresentRequestComes
				main.updateProcessRequest(CPhotoAlbumActivity.this);
				break;

			case 2014:
				// NonDNDModeratorUpdate
				main.stopDisplayNonDNDModerator(displayME, tv_Display_Status, btnFullScreen, btnPauseScreen);

				main.updateNonDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherLeft, switcherCenter,
						switcherRight, displayME);
				break;

			case 2015:
				// DNDModeratorUpdate
				main.updateDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherCenter, switcherRight,
						switcherLeft);
				break;
			case 2016:
				// UpdateDNDButton
				main.updateDNDButton(switcherRight, toggleDnd);
				break;
			case 2017:
				// SetDNDAdmin
				toggleDnd.setPressed(true);
				toggleDnd.performClick();
				toggleDnd.setPressed(false);
				break;
			case 2018:
				// UnSetDNDAdmin
				toggleDnd.setPressed(true);
				toggleDnd.performClick();
				toggleDnd.setPressed(false);
				break;
			}
			// Runs for every message, including codes no case matches.
			main.setUIChanged(true);
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen stays on while the album is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_cphoto_album);
		main = MainClass.getMainObj();
		setDetecting(true);
		gridView = (GridView) findViewById(R.id.gridView1);
		photoAlbumAdapter = new PhotoAlbumAdapter(this);
		// Any scroll or change in scroll state marks the UI as changed.
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				main.setUIChanged(true);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				main.setUIChanged(true);
			}
		});

		// The gallery is scanned only here, so folders added while the activity stays alive are
		// not picked up until it is created again.
		getGalleryImage();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v("onResume is Called ", " in CDocumentViewerActivity is Called ");
		main = MainClass.getMainObj();
		setDetecting(true);
		// Nothing is set up when main is null or nfcLoginLogoutChk is set. With no connection, the
		// user is sent to the login preference view instead.
		if (main != null && !main.nfcLoginLogoutChk) {
			if (main.lc == null || !main.getLcBConnected()) {
				main.exitPrefLoginView(this);
			} else {
				main.registerPacketListener();
				main.currentContext = this;
				// Observing starts here, and onPause and onDestroy end it. As a result, events
				// reach the activity only between resume and pause.
				main.addObserver(this);
				main.chkcurrentActivity = this;
				// Must run before the messages below are handled, because every handler case uses
				// the views it looks up. The messages are queued, so they run after onResume
				// returns.
				attachHeaderResource();
				hRefresh.sendEmptyMessage(1000);// updateDisplayMe
				hRefresh.sendEmptyMessage(1001);// updateFullScreenButton
				hRefresh.sendEmptyMessage(1002);
				hRefresh.sendEmptyMessage(1007);// updateWatingStatus
				main.setUIChanged(true);
				main.setMediaFileType(MediaFileType.PhotoGallery);
				if (main.isDNDFeatureEnabled) {
					// NONPRESENTATION and PRESENTATION_ADMIN users get the moderator or
					// non-moderator header, depending on isDNDModerator. PRESENTATION_USER always
					// gets the non-moderator header, and any other type changes neither.
					switch (main.appVariable.userType) {
					case NONPRESENTATION:
						if (main.isDNDModerator()) {
							main.updateDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherCenter,
									switcherRight, switcherLeft);
						} else {
							main.updateNonDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherLeft, switcherCenter,
									switcherRight, displayME);
						}
						break;
					case PRESENTATION_ADMIN:
						if (main.isDNDModerator()) {
							main.updateDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherCenter,
									switcherRight, switcherLeft);
						} else {
							main.updateNonDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherLeft, switcherCenter,
									switcherRight, displayME);
						}
						break;
					case PRESENTATION_USER:
						main.updateNonDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherLeft, switcherCenter,
								switcherRight, displayME);
						break;

					default:
						break;
					}
					main.updateDNDButton(switcherRight, toggleDnd);

				} else {
					main.noDNDFeature(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherCenter, switcherRight, switcherLeft);
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration android_newConfig) {
		super.onConfigurationChanged(android_newConfig);
		Log.e("CFeatureActivity", "onConfigurationChanged");
		main.setUIChanged(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Goes back to the feature view after the default back handling.
		main.setFeatureView(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		main.deleteObserver(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops observing while paused, and onResume adds the observer again.
		main.deleteObserver(this);
	}

	/**
	 * Retrieves the gallery images, counts them per folder and keeps one image
	 * of each folder for the album grid.
	 */
	private void getGalleryImage() {
		// Resets the shared album state, so each scan builds the folder list from scratch.
		System.gc();
		main.photoAlbumCntMap.clear();
		main.clearAllPhotoAlbumArrayList();// To clean up old content
		String[] projection = { MediaStore.Images.Media.DATA };
		/* @Constant:images_external_content_uri sets the type of file */
		imagecursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, // Which
																							// columns
																							// to
																							// return
				null, // Return all rows
				null, null);
		if (imagecursor != null) {
			actual_image_column_index = imagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			/*
			 * Get the number of images in the result, which is
			 * returned via cursor object
			 */
			count = imagecursor.getCount();
			String parentFilePath = "";
			for (int j = 0; j < count; j++) {
				imagecursor.moveToPosition(j);
				galleryString = imagecursor.getString(actual_image_column_index);
				file = new File(galleryString);
				// Folders are keyed by the name of the parent directory alone. Images in /a/x and
				// /b/x therefore share one count and one grid entry.
				String folderName = file.getAbsoluteFile().getParentFile().getName();
				// Counts images per folder name. For example, the paths /p/x/1.jpg, /p/x/2.jpg and
				// /p/y/3.jpg give {x=2, y=1}.
				if (main.photoAlbumCntMap.size() == 0)// when first MappedArray has
														// no value
					main.photoAlbumCntMap.put(folderName, 1);
				else if (main.photoAlbumCntMap.size() > 0) {
					if (!main.photoAlbumCntMap.containsKey(folderName))
						main.photoAlbumCntMap.put(folderName, 1);
					else if (main.photoAlbumCntMap.containsKey(folderName)) {
						int chatCount = main.photoAlbumCntMap.get(folderName).intValue();
						chatCount = chatCount + 1;
						main.photoAlbumCntMap.put(folderName, chatCount);
					}
				}

				parentFilePath = file.getParent();
				// Only the first image seen for each folder is stored. With the example above, the
				// list holds two entries: x with /p/x/1.jpg and y with /p/y/3.jpg.
				if (!main.folderNameList.contains(folderName)) {
					main.folderNameList.add(folderName);
					galleryString = imagecursor.getString(0);
					main.folderContainingImageList.add(new MediaImageInformation(folderName, galleryString, parentFilePath));
				}
			}

			// The adapter is refilled from the shared list and only then attached to the grid.
			photoAlbumAdapter.clear();
			photoAlbumAdapter.add(main.folderContainingImageList);
			photoAlbumAdapter.notifyDataSetChanged();
			gridView.setAdapter(photoAlbumAdapter);
			// folderNameList serves only to remove duplicates during the loop, so it is emptied
			// once the grid has its data.
			main.folderNameList.clear();
		}
	}

	/**
	 * Attach header resources.
	 */
	public void attachHeaderResource() {
		tv_Display_Status = (TextView) findViewById(R.id.txt_header_display_status);
		displayME = (ImageButton) findViewById(R.id.displaypic);
		btnParticipantList = (ImageButton) findViewById(R.id.headerparticipantpic);
		btnFeaurePic = (ImageButton) findViewById(R.id.featurepic);
		btnPauseScreen = (ImageButton) findViewById(R.id.pauseScreenImage);
		btnFullScreen = (ImageButton) findViewById(R.id.fullScreenImage);
		btnClosePic = (ImageButton) findViewById(R.id.closepic);
		btnHelpPic = (ImageButton) findViewById(R.id.helppic);
		tv_gateway_text = (TextView) findViewById(R.id.textViewhdrvmd);
		viewGateway = (ImageButton) findViewById(R.id.hdrviewGateway);

		tvDNDModerator = (TextView) findViewById(R.id.txt_header_dnd_moderator_info);
		toggleDnd = (ToggleButton) findViewById(R.id.toggleDnd);

		switcherCenter = (LinearLayout) findViewById(R.id.switcherCenter);
		switcherRight = (LinearLayout) findViewById(R.id.switcherRight);
		switcherLeft = (LinearLayout) findViewById(R.id.switcherLeft);

		// The pressed check keeps changes made in code, such as updateDNDButton setting the
		// toggle, from sending enable or disable requests. It also requires the DND feature to be
		// enabled.
		toggleDnd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (main.isDNDFeatureEnabled && toggleDnd.isPressed()) {
					if (isChecked) {
						main.enableDnd();
					} else {
						main.disableDND();
					}
				}

			}
		});

		// Every header button shares onClick, which tells them apart by view id.
		displayME.setOnClickListener(this);
		btnParticipantList.setOnClickListener(this);
		btnFeaurePic.setOnClickListener(this);
		btnPauseScreen.setOnClickListener(this);
		btnFullScreen.setOnClickListener(this);
		btnClosePic.setOnClickListener(this);
		btnHelpPic.setOnClickListener(this);
		viewGateway.setOnClickListener(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Observer#update(java.util.Observable,
	 * java.lang.Object)
	 */
	public void update(Observable observable, Object object) {
		Log.v(CPhotoAlbumActivity.class.getSimpleName(), "update method is Called ");
		// Every notification first redraws the display button. The object is then matched against
		// fixed event strings to choose an extra message.
		hRefresh.sendEmptyMessage(1000);
		// "FullScreen", "FULL" and "NOTFULL" each only refresh the full-screen button, which reads
		// main.fullScreenDisplay.
		if (object.equals("FullScreen"))
			hRefresh.sendEmptyMessage(1001);
		else if (object.equals("FULL"))
			hRefresh.sendEmptyMessage(1001);
		else if (object.equals("NOTFULL"))
			hRefresh.sendEmptyMessage(1001);
		else if (object.equals("7|Full Screen"))
			hRefresh.sendEmptyMessage(1003);
		else if (object.equals("MEDIAPLAYING"))
			hRefresh.sendEmptyMessage(1003);
		else if (object.equals("Present")) {
			// mbDisplayMe is set here, before the handler runs. Code that reads it in between
			// already sees display as on.
			main.mbDisplayMe = true;
			hRefresh.sendEmptyMessage(1004);
		} else if (object.equals("PresentStop")) {
			hRefresh.sendEmptyMessage(1003);
		} else if (object.equals("ConditionNine"))
			hRefresh.sendEmptyMessage(1005);
		else if (object.equals("PRESENTREQUESTCOME"))
			hRefresh.sendEmptyMessage(1008);
		else if (object.equals(MainClass.DND_EVENT.NonDNDModeratorUpdate.getName()))
			hRefresh.sendEmptyMessage(MainClass.DND_EVENT.NonDNDModeratorUpdate.getValue());
		else if (object.equals(MainClass.DND_EVENT.DNDModeratorUpdate.getName()))
			hRefresh.sendEmptyMessage(MainClass.DND_EVENT.DNDModeratorUpdate.getValue());
		else if (object.equals(MainClass.DND_EVENT.UpdateDNDButton.getName())) {
			hRefresh.sendEmptyMessage(MainClass.DND_EVENT.UpdateDNDButton.getValue());
		} else if (object.equals(MainClass.DND_EVENT.SetDNDAdmin.getName())) {
			hRefresh.sendEmptyMessage(MainClass.DND_EVENT.SetDNDAdmin.getValue());
		} else if (object.equals(MainClass.DND_EVENT.UnSetDNDAdmin.getName()))
			hRefresh.sendEmptyMessage(MainClass.DND_EVENT.UnSetDNDAdmin.getValue());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// There are three outcomes. If display is on and still waiting, it restarts: pause, then
		// displayME again with the pause flag cleared. If display is on and running, it stops and
		// the controls are hidden. If display is off, it starts.
		if (id == R.id.displaypic) {
			if (main.mbDisplayMe) {
				if ((main.chkDisplayWaitingStatus)) {
					main.setPresentWaiting(displayME, tv_Display_Status, this);
					btnPauseScreen.setVisibility(View.INVISIBLE);
					btnFullScreen.setVisibility(View.INVISIBLE);
					main.pauseDisplay();
					main.mbDisplayMe = true;
					main.displayME();
					main.stopWriteDataPause = false;
				} else {
					main.mbDisplayMe = false;
					main.disconnectDisplayME();
					// When display was paused, the pause and waiting flags are cleared and the
					// button is given its resume image before it is hidden.
					if (main.stopWriteDataPause) {
						// The paused state is cleared here, before setStopDisplayUI below.
						main.chkDisplayWaitingStatus = false;
						main.stopWriteDataPause = false;
						btnPauseScreen.setImageResource(R.drawable.resumedisp);
					}
					btnPauseScreen.setVisibility(View.INVISIBLE);
					btnFullScreen.setVisibility(View.INVISIBLE);
					main.setStopDisplayUI(displayME, tv_Display_Status, this);
				}
			} else {
				main.mbDisplayMe = true;
				main.displayME();
				main.stopWriteDataPause = false;
			}
			main.setUIChanged(true);
		} else if (id == R.id.headerparticipantpic) {
			main.setParticipantView(this);
		} else if (id == R.id.featurepic) {
			// The feature view opens only when blockedForDND() returns false.
			if (!main.blockedForDND()) {
				main.setFeatureView(this);
			}
		} else if (id == R.id.fullScreenImage) {
			// A paused display is resumed first, and the pause image restored, before the
			// full-screen request is sent.
			if (main.stopWriteDataPause) {
				btnPauseScreen.setImageResource(R.drawable.pausedisp);
				main.resumeDisplay();
				main.stopWriteDataPause = false;
			}
			main.fullScreenMessage();
			main.setUIChanged(true);
		} else if (id == R.id.pauseScreenImage) {
			main.pauseDisplayUI(btnPauseScreen);
			main.setUIChanged(true);
		} else if (id == R.id.closepic) {
			// Logs out and closes this screen, records a shutdown exit and then opens the login
			// view.
			main.logout(this);
			finish();
			main.setExitPrefs(this, MainClass.ExitModeShutDown);
			main.setLoginView(this);
		} else if (id == R.id.helppic) {
			main.showHelpActivity();
		} else if (id == R.id.btnBack) {
			onBackPressed();
		} else if (id == R.id.hdrviewGateway) {
			// Opens the gateway view only for a Windows gateway. It shows a toast instead while
			// display is on and data writing is stopped, or while media is playing.
			if (main.gatewayOperatingSystem == MainClass.OSType.Windows) {
				if (main.mbDisplayMe && (main.isStopWriteData())) {
					CollabUtility.showToastLong(this, CollabUtility.getStringResource(getResources(), R.string.FEATURE_STOP_DISPLAY));
				} else if (main.mediaController.multIsPlaying) {
					CollabUtility.showToastLong(this,
							CollabUtility.getStringResource(getResources(), R.string.FEATURE_PLEASE_STOP_MEDIA_TO_VIEW_GATEWAY));
				} else {
					main.pdfOpenSelectedStatus = true;
					main.setViewMainActivity(this);
				}
			}
		}
	}

}
