/*
 * An activity that shows the chosen photo album as a grid of images and lets the user select some,
 * then open them in the gallery control view; its header also carries the display-sharing, DND and
 * navigation controls. State lives in the shared MainClass object (flags such as mbDisplayMe,
 * chkDisplayWaitingStatus, stopWriteDataPause and the image lists the adapter reads). The activity
 * registers as an Observer of that object, and update() turns each notification string into a
 * message code posted to hRefresh. hRefresh then changes the header views on the UI thread.
 * onResume registers again, rebinds the header and queues a full refresh; onPause removes the
 * observer, so notifications reach the activity only while it is in the foreground. Button clicks
 * all go through onClick, which switches on the view id.
 */
package com.Welnonex.collab8;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Adapter.CCustomSelectedAlbumAdapter;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.MediaFileType;
import com.CalraDor.collab8.Pojo.MediaImageInformation;
import com.CalraDor.collab8.Utils.CollabUtility;

import java.util.Observable;
import java.util.Observer;

import org.apache.commons.io.FilenameUtils;

/**
 * The <code> CSelectedPhotoAlbumViewActivity </code> Class shows the images of
 * the selected photo album in a grid.
 * 
 */
public class CSelectedPhotoAlbumViewActivity extends BaseActivity implements
		View.OnClickListener, Observer {

	/**
	 * An object of <code>MainClass</code>
	 */
	MainClass main;
	/**
	 * An object of <code> GridView </code>
	 */
	GridView gridView;

	/**
	 * An object of <code> CCustomSelectedAlbumAdapter </code>
	 */
	CCustomSelectedAlbumAdapter myImageAdapter;

	/**
	 * An object of <code> ImageButton </code> class.
	 */
	ImageButton displayME, btnParticipantList, btnFeaurePic, btnPauseScreen,
			btnFullScreen, btnClosePic, btnHelpPic, viewGateway;

	/**
	 * An object of <code> TextView </code> class.
	 */
	private TextView tv_Display_Status;

	/**
	 * An object of <code> Button </code> class.
	 */
	Button viewSelectedImage;

	/**
	 * An object of <code> ToggleButton </code> class.
	 */
	ToggleButton selectAll, deSelectAll;

	private LinearLayout switcherLeft;

	private LinearLayout switcherCenter;

	private LinearLayout switcherRight;

	private ToggleButton toggleDnd;

	private TextView tvDNDModerator;

	private TextView tv_gateway_text;

	/**
	 * Handler that applies UI updates on the main thread.
	 */
	Handler hRefresh = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Codes 1000 to 1009 come from update() and onResume. update() also posts
			// MainClass.DND_EVENT values as codes, and only those equal to one of the 20xx cases
			// here change anything.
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
			case 1003:
				main.disconnectDisplayME();
				main.setStopDisplay(displayME, tv_Display_Status,
						CSelectedPhotoAlbumViewActivity.this);
				btnPauseScreen.setVisibility(View.INVISIBLE);
				btnFullScreen.setVisibility(View.INVISIBLE);
				break;
			case 1004:
				main.chkDisplayWaitingStatus = false;
				main.setDisplayMeOn(displayME, tv_Display_Status,
						CSelectedPhotoAlbumViewActivity.this);
				btnPauseScreen.setImageResource(R.drawable.pausedisp);
				btnPauseScreen.setVisibility(View.VISIBLE);
				break;
			case 1005:
				main.chkDisplayWaitingStatus = true;
				main.setPresentWaiting(displayME, tv_Display_Status,
						CSelectedPhotoAlbumViewActivity.this);
				btnPauseScreen.setVisibility(View.INVISIBLE);
				break;
			case 1007:
				waitingImageStatus();
				break;
			case 1008:
				main.updateProcessRequest(CSelectedPhotoAlbumViewActivity.this);
				break;
			case 1009:
				myImageAdapter.notifyDataSetChanged();
				break;
			// The status text, gateway text and three switcher layouts are rebuilt for a
			// non-moderator after the display views are stopped.
			case 2014:
				main.stopDisplayNonDNDModerator(displayME, tv_Display_Status,
						btnFullScreen, btnPauseScreen);
				main.updateNonDNDModertorStatus(tvDNDModerator,
						tv_Display_Status, tv_gateway_text, switcherLeft,
						switcherCenter, switcherRight, displayME);
				break;
			case 2015:
				main.updateDNDModertorStatus(tvDNDModerator, tv_Display_Status,
						tv_gateway_text, switcherCenter, switcherRight,
						switcherLeft);
				break;
			case 2016:
				main.updateDNDButton(switcherRight, toggleDnd);
				break;
			case 2017:
				// The button is marked pressed around performClick so the checked-change
				// listener's isPressed() test passes and enableDnd or disableDND runs for the
				// flipped state; without it the toggle would change on screen only.
				toggleDnd.setPressed(true);
				toggleDnd.performClick();
				toggleDnd.setPressed(false);
				break;
			case 2018:
				toggleDnd.setPressed(true);
				toggleDnd.performClick();
				toggleDnd.setPressed(false);
				break;
			}
			// Runs for every message, including codes no case matches.
			main.setUIChanged(true);
			super.handleMessage(msg);
		};
	};

	public void waitingImageStatus() {
		// Does nothing unless the waiting flag is set; it only re-applies the waiting image.
		if (main.chkDisplayWaitingStatus) {
			main.setPresentWaiting(displayME, tv_Display_Status,
					CSelectedPhotoAlbumViewActivity.this);
		}
	}

	/*
	 * The updateDisplayMe method is for Display UI image.
	 */
	public void updateDisplayMe() {
		// The waiting state takes precedence: with both chkDisplayWaitingStatus and mbDisplayMe
		// true, the waiting image is shown and both pause and full-screen buttons stay hidden.
		if (main.chkDisplayWaitingStatus) {
			main.setPresentWaiting(displayME, tv_Display_Status,
					CSelectedPhotoAlbumViewActivity.this);
			btnPauseScreen.setVisibility(View.INVISIBLE);
			btnFullScreen.setVisibility(View.INVISIBLE);

		} else if (main.mbDisplayMe) {
			main.setDisplayMeOn(displayME, tv_Display_Status,
					CSelectedPhotoAlbumViewActivity.this);
			btnPauseScreen.setVisibility(View.VISIBLE);
		} else {
			btnPauseScreen.setVisibility(View.INVISIBLE);
			btnFullScreen.setVisibility(View.INVISIBLE);
			main.setStopDisplayUI(displayME, tv_Display_Status,
					CSelectedPhotoAlbumViewActivity.this);
		}
	}

	/**
	 * The fullDisplayButton method is for Display full Screen.
	 */
	public void fullDisplayButton() {
		// The full-screen button is visible only when sharing is on and fullScreenDisplay is also
		// true; every other combination hides it.
		if (main.mbDisplayMe) {
			if (main.fullScreenDisplay) {
				btnFullScreen.setVisibility(View.VISIBLE);
			} else {
				btnFullScreen.setVisibility(View.INVISIBLE);
			}
		} else {
			btnFullScreen.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The stopWriteData method updates the pause button according to the
	 * paused state of the display.
	 */
	public void stopWriteData() {
		// While sharing, the icon offers the opposite action: the pause icon when running, the
		// resume icon when stopWriteDataPause is set. When not sharing the button is hidden and
		// its icon is left as it was.
		if (main.mbDisplayMe) {
			if (!main.stopWriteDataPause) {
				btnPauseScreen.setImageResource(R.drawable.pausedisp);
			} else {
				btnPauseScreen.setImageResource(R.drawable.resumedisp);
			}
		} else {
			btnPauseScreen.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the screen on while this activity is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_cselected_photo_album_view);

		// The same MainClass object is read and written by every method here, so its fields carry
		// the state between events.
		main = MainClass.getMainObj();

		setDetecting(true);
		main.currentContext = this;
		main.chkcurrentActivity = this;
		// Set the observer for call update method
		main.addObserver(this);
		// The header views are there before any notification is handled, whatever onResume finds.
		attachHeaderResource();
		// Tells the shared object that the current media context is the photo gallery.
		main.setMediaFileType(MediaFileType.PhotoGallery);
		main.chkcurrentActivity = this;
		gridView = (GridView) findViewById(R.id.gridView1);
		myImageAdapter = new CCustomSelectedAlbumAdapter(this);
		gridView.setAdapter(myImageAdapter);

		// The shared grid list is emptied before loadMediaFilesForPhotoAlbum below fills it again,
		// so images from an earlier album do not stay in the adapter.
		main.mediaImageListForGridView.clear();

		// Every scroll callback, including each frame of a fling, marks the UI as changed.
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				main.setUIChanged(true);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				main.setUIChanged(true);
			}
		});
		// Loads the files of the album whose root path was stored on the shared object before this
		// activity was opened.
		main.loadMediaFilesForPhotoAlbum(main.albumRootFolderPath);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v("onResume is Called ",
				" in CDocumentViewerActivity is Called ");
		main = MainClass.getMainObj();
		setDetecting(true);
		// The whole refresh is skipped when the shared object is missing or nfcLoginLogoutChk is
		// set.
		if (main != null && !main.nfcLoginLogoutChk) {
			main.setMediaFileType(MediaFileType.PhotoGallery);
			// check the login and reconnect options
			if (main.lc != null && main.getLcBConnected()) {
				// check login and re-connect comes properly
				// or not
				main.registerPacketListener();
				main.currentContext = this;
				main.chkcurrentActivity = this;
				main.addObserver(this);

				// The header views, including the ones used by hRefresh, were assigned in onCreate;
				// they are assigned again here.
				attachHeaderResource();
				// These messages are queued in this order and handled after onResume returns, so
				// they run after the direct DND updates below: display state, full-screen button,
				// pause icon, then waiting image.
				hRefresh.sendEmptyMessage(1000);
				hRefresh.sendEmptyMessage(1001);
				hRefresh.sendEmptyMessage(1002);
				hRefresh.sendEmptyMessage(1007);
				main.setUIChanged(true);
				if (main.isDNDFeatureEnabled) {
					// Non-presentation users and presentation admins get the moderator or
					// non-moderator status depending on isDNDModerator(); presentation users
					// always get the non-moderator status. Any other user type updates no status,
					// but the DND button is still refreshed.
					switch (main.appVariable.userType) {
					case NONPRESENTATION:
						if (main.isDNDModerator()) {
							main.updateDNDModertorStatus(tvDNDModerator,
									tv_Display_Status, tv_gateway_text,
									switcherCenter, switcherRight, switcherLeft);
						} else {
							main.updateNonDNDModertorStatus(tvDNDModerator,
									tv_Display_Status, tv_gateway_text,
									switcherLeft, switcherCenter, switcherRight, displayME);
						}
						break;
					case PRESENTATION_ADMIN:
						if (main.isDNDModerator()) {
							main.updateDNDModertorStatus(tvDNDModerator,
									tv_Display_Status, tv_gateway_text,
									switcherCenter, switcherRight, switcherLeft);
						} else {
							main.updateNonDNDModertorStatus(tvDNDModerator,
									tv_Display_Status, tv_gateway_text,
									switcherLeft, switcherCenter, switcherRight, displayME);
						}
						break;
					case PRESENTATION_USER:
						main.updateNonDNDModertorStatus(tvDNDModerator,
								tv_Display_Status, tv_gateway_text,
								switcherLeft, switcherCenter, switcherRight, displayME);
					}
					main.updateDNDButton(switcherRight, toggleDnd);
				} else {
					main.noDNDFeature(tvDNDModerator, tv_Display_Status,
							tv_gateway_text, switcherCenter, switcherRight,
							switcherLeft);
				}
				// The deselect toggle is restored from the saved select-all flag: visible and
				// checked after a select-all, hidden and unchecked otherwise.
				if (main.photoAlbumListSelectAll) {
					deSelectAll.setVisibility(View.VISIBLE);
					deSelectAll.setChecked(true);
				} else {
					deSelectAll.setVisibility(View.INVISIBLE);
					deSelectAll.setChecked(false);
				}
				main.setUIChanged(true);
				
			} else {
				main.exitPrefLoginView(this);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A rotation or other configuration change only flags the UI as changed.
		main.setUIChanged(true);
	}

	@Override
	public void onBackPressed() {
		// super is not called, so Back never just finishes this activity; the shared object opens
		// the photo album activity instead.
		main.showPhotoAlbumActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the addObserver call in onResume and onCreate.
		main.deleteObserver(this);
	}

	/**
	 * The attachHeaderResource method is using for attaching header resources.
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

		viewSelectedImage = (Button) findViewById(R.id.viewImage);
		selectAll = (ToggleButton) findViewById(R.id.selectAll);
		deSelectAll = (ToggleButton) findViewById(R.id.deSelectAll);
		viewGateway = (ImageButton) findViewById(R.id.hdrviewGateway);
		tv_gateway_text = (TextView) findViewById(R.id.textViewhdrvmd);
		tvDNDModerator = (TextView) findViewById(R.id.txt_header_dnd_moderator_info);
		toggleDnd = (ToggleButton) findViewById(R.id.toggleDnd);
		switcherCenter = (LinearLayout) findViewById(R.id.switcherCenter);
		switcherRight = (LinearLayout) findViewById(R.id.switcherRight);
		switcherLeft = (LinearLayout) findViewById(R.id.switcherLeft);

		toggleDnd
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// The listener acts only while the toggle is pressed, by a user touch or
						// the 2017/2018 handler path. Checked-state changes made in code, for
						// example through updateDNDButton, do not call enableDnd or disableDND.
						if (main.isDNDFeatureEnabled && toggleDnd.isPressed()) {
							if (isChecked) {
								main.enableDnd();
							} else {
								main.disableDND();
							}
						}
					}
				});

		// Every header button and grid control routes to onClick; toggleDnd is handled by the
		// listener above instead.
		displayME.setOnClickListener(this);
		btnParticipantList.setOnClickListener(this);
		btnFeaurePic.setOnClickListener(this);
		btnPauseScreen.setOnClickListener(this);
		btnFullScreen.setOnClickListener(this);
		btnClosePic.setOnClickListener(this);
		btnHelpPic.setOnClickListener(this);
		viewSelectedImage.setOnClickListener(this);
		selectAll.setOnClickListener(this);
		deSelectAll.setOnClickListener(this);
		viewGateway.setOnClickListener(this);
	}

	/**
	 * The update method is call for update the observed variable.
	 */
	@Override
	public void update(Observable observable, Object data) {
		// this is update display me
		hRefresh.sendEmptyMessage(1000);
		// Every notification first queues the display refresh (1000), then at most one more code
		// for the first string that matches. "FullScreen", "FULL" and "NOTFULL" all re-evaluate
		// the full-screen button.
		if (data.equals("FullScreen")) {
			hRefresh.sendEmptyMessage(1001);
		} else if (data.equals("FULL")) {
			hRefresh.sendEmptyMessage(1001);
		} else if (data.equals("NOTFULL")) {
			hRefresh.sendEmptyMessage(1001);
		} else if (data.equals("7|Full Screen")) {
			hRefresh.sendEmptyMessage(1003);
		} else if (data.equals("MEDIAPLAYING")) {
			hRefresh.sendEmptyMessage(1003);
		} else if (data.equals("Present")) {
			// The sharing flag is set here, on the notifying thread, before 1004 shows the
			// display-on state.
			main.mbDisplayMe = true;
			hRefresh.sendEmptyMessage(1004);
		} else if (data.equals("PresentStop")) {
			hRefresh.sendEmptyMessage(1003);

		} else if (data.equals("ConditionNine")) {
			hRefresh.sendEmptyMessage(1005);
		} else if (data.equals("PRESENTREQUESTCOME")) {
			hRefresh.sendEmptyMessage(1008);
		} else if (data.equals("UpdateList")) {
			hRefresh.sendEmptyMessage(1009);
		} else if (data.equals(MainClass.DND_EVENT.NonDNDModeratorUpdate.getName())) {
			hRefresh.sendEmptyMessage(MainClass.DND_EVENT.NonDNDModeratorUpdate
					.getValue());
		} else if (data.equals(MainClass.DND_EVENT.DNDModeratorUpdate.getName())) {
			hRefresh.sendEmptyMessage(MainClass.DND_EVENT.DNDModeratorUpdate.getValue());
		} else if (data.equals(MainClass.DND_EVENT.UpdateDNDButton.getName())) {
			hRefresh.sendEmptyMessage(MainClass.DND_EVENT.UpdateDNDButton.getValue());
		} else if (data.equals(MainClass.DND_EVENT.SetDNDAdmin.getName())) {
			hRefresh.sendEmptyMessage(MainClass.DND_EVENT.SetDNDAdmin.getValue());
		} else if (data.equals(MainClass.DND_EVENT.UnSetDNDAdmin.getName())) {
			hRefresh.sendEmptyMessage(MainClass.DND_EVENT.UnSetDNDAdmin.getValue());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Three cases: not sharing starts sharing; sharing while waiting re-applies the waiting
		// image, pauses and restarts the display; sharing without waiting stops it and hides the
		// pause and full-screen buttons.
		if (id == R.id.displaypic) {
			if (main.mbDisplayMe) {
				if (main.chkDisplayWaitingStatus) {
					main.setPresentWaiting(displayME, tv_Display_Status, CSelectedPhotoAlbumViewActivity.this);
					btnPauseScreen.setVisibility(View.INVISIBLE);
					btnFullScreen.setVisibility(View.INVISIBLE);
					main.pauseDisplay();
					main.mbDisplayMe = true;
					main.displayME();
					main.stopWriteDataPause = false;
				} else {
					main.mbDisplayMe = false;
					main.disconnectDisplayME();
					if (main.stopWriteDataPause) {
						// The paused state is cleared here, before setStopDisplayUI below.
						main.chkDisplayWaitingStatus = false;
						main.stopWriteDataPause = false;
						// Leaves the resume icon set while the button is hidden.
						btnPauseScreen.setImageResource(R.drawable.resumedisp);
					}

					btnPauseScreen.setVisibility(View.INVISIBLE);
					btnFullScreen.setVisibility(View.INVISIBLE);
					main.setStopDisplayUI(displayME, tv_Display_Status, CSelectedPhotoAlbumViewActivity.this);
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
			// Opens the feature view only when the shared object does not report a DND block.
			if (!main.blockedForDND()){
			main.setFeatureView(this);
			}
		} else if (id == R.id.fullScreenImage) {
			// A paused display is resumed first and its icon reset to pause, then the full-screen
			// request is sent.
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
			// Logs out, closes this activity, stores the shutdown exit mode and then opens the
			// login view.
			main.logout(this);
			finish();
			main.setExitPrefs(this, MainClass.ExitModeShutDown);
			main.setLoginView(this);
		} else if (id == R.id.helppic) {
			main.showHelpActivity();
		} else if (id == R.id.btnBack) {
			onBackPressed();

		} else if (id == R.id.viewImage) {
			// Builds the temporary list from the selected grid items, in grid order. Each entry
			// gets the path without its extension as its name and the full path, e.g.
			// "/sdcard/Pics/a.jpg" gives "/sdcard/Pics/a".
			if (myImageAdapter != null) {
				int len = main.mediaImageListForGridView.size();

				main.mediaImageTempListGridView.clear();
				int cnt = 0;
				for (int i = 0; i < len; i++) {
					if (main.mediaImageListForGridView.get(i).isSelection()) {
						cnt++;
						String selectImages = main.mediaImageListForGridView
								.get(i).getImagePath();
						Log.v("CSelectedImageItem>- ", " Name "
								+ main.mediaImageListForGridView.get(i)
										.getFolderName());
						String fileNameWithOutExt = FilenameUtils
								.removeExtension(main.mediaImageListForGridView
										.get(i).getImagePath());
						main.mediaImageTempListGridView
								.add(new MediaImageInformation(
										fileNameWithOutExt, selectImages));
					}

				}
				// With nothing selected, a toast asks for at least one image and no view is
				// opened.
				if (cnt == 0) {
					CollabUtility
							.showToastLong(
									this,
									CollabUtility
											.getStringResource(
													getResources(),
													R.string.SELECTED_PHOTO_TOAST_PLEASE_SELECT_AT_LEAST_ONE_IMAGE));
				} else {
					System.gc();
					// The gallery opens on the first selected image, so selectedImagePosition is
					// reset to 0.
					String imageName = main.mediaImageTempListGridView.get(0)
							.getImageName();
					RelativeLayout rl = (RelativeLayout) findViewById(R.id.rlHolder);
					View vu = (View) findViewById(R.id.includeHeader);
					// The measured sizes of the holder layout and the header are stored on the
					// shared object for the gallery view to lay out with; they are 0 if the views
					// have not been measured.
					main.defaultParentWidth = rl.getMeasuredWidth();
					main.defaultParentHeight = rl.getMeasuredHeight();
					main.defaultHeaderHeight = vu.getMeasuredHeight();
					main.selectedImagePosition = 0;
					main.setGalleryImageControlView(this, imageName);
				}
			}
		} else if (id == R.id.selectAll) {
			// Sets the select-all flags, shows the deselect toggle unchecked and redraws the grid
			// so the adapter applies the new flags.
			main.isPhotoAlbumListDeselectAll = false;
			main.photoAlbumListSelectAll = true;
			selectAll.setChecked(true);
			deSelectAll.setVisibility(View.VISIBLE);
			deSelectAll.setChecked(false);
			myImageAdapter.notifyDataSetChanged();
		} else if (id == R.id.deSelectAll) {
			// The mirror of select-all: the deselect flag is set, the toggle hidden, and the
			// adapter redraws with the cleared selection.
			selectAll.setChecked(false);
			deSelectAll.setChecked(true);
			main.isPhotoAlbumListDeselectAll = true;
			deSelectAll.setVisibility(View.INVISIBLE);
			main.photoAlbumListSelectAll = false;
		
			myImageAdapter.notifyDataSetChanged();
		} else if (id == R.id.hdrviewGateway) {
			// The gateway view opens only for a Windows gateway; for any other OS type the click
			// does nothing.
			if (main.gatewayOperatingSystem == MainClass.OSType.Windows) {

				// Blocked only when sharing is on and isStopWriteData() is true, in which case a
				// toast asks to stop the display. Otherwise it is still refused while media is
				// playing.
				if (!main.mbDisplayMe || !main.isStopWriteData()) {
					if (!main.mediaController.multIsPlaying) {
						main.pdfOpenSelectedStatus = true;
						main.setViewMainActivity(this);
					} else {
						CollabUtility
								.showToastLong(
										this,
										CollabUtility
												.getStringResource(
														getResources(),
														R.string.FEATURE_PLEASE_STOP_MEDIA_TO_VIEW_GATEWAY));
					}
				} else {
					CollabUtility
							.showToastLong(
									this,
									CollabUtility
											.getStringResource(
													getResources(),
													R.string.FEATURE_STOP_DISPLAY));
				}
			}
		}
	}

}
