/*
 * Shows a cloud-drive browser screen for SkyDrive. It binds the shared header controls (display,
 * pause, full screen, do-not-disturb toggle, gateway view) and a folder list backed by the shared
 * root-list object, then starts sign-in from onCreate. State lives in two shared singletons, the
 * MainClass object and the CGetSkyDriveRootList object, and this activity reads and writes their
 * fields directly. The MainClass observable calls update(), which maps each string event to a
 * numeric code posted to hRefresh; handleMessage then changes the views. The activity registers as
 * observer in setupContentView and onResume, unregisters in onPause, and logs out through logOut
 * followed by logOutAuthClear.
 */
package com.Welnonex.collab8;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Adapter.SkyDriveAdapter;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.cloud.skydrive.CGetSkyDriveRootList;
import com.garsato.cloud.skydrive.CSkyDriveAuthentication;
import com.garsato.cloud.skydrive.CSkyDriveSignInProcess;
import com.microsoft.live.LiveAuthException;
import com.microsoft.live.LiveAuthListener;
import com.microsoft.live.LiveConnectSession;
import com.microsoft.live.LiveStatus;

import java.util.Observable;
import java.util.Observer;

public class CSkyDriveActivity extends BaseActivity implements Observer,
		View.OnClickListener {
	private static final String TAG = "CSkyDriveActivity";

	ImageButton viewGateway;
	private ImageButton participantActivity;
	private ImageButton displayME;
	private ImageButton pauseScreen;
	private ImageButton fullScreen;
	private ImageButton feature;
	private ImageButton closePic;
	private ImageButton helpPic;
	/**
	 * Shared MainClass singleton from getMainObj(). It is fetched again in onResume, which returns
	 * early if it is null.
	 */
	MainClass main;
	CSkyDriveSignInProcess skyDriveSignIn;
	/**
	 * Shared singleton from getSkyDriveRootList(). It holds the folder-id stack, the listed items,
	 * the pending download and upload lists and the authenticated flag, all read and changed
	 * directly here.
	 */
	CGetSkyDriveRootList cGetSkyDriveRootList;

	private TextView tv_Display_Status;
	private ToggleButton toggleDnd;
	private LinearLayout switcherLeft;
	private LinearLayout switcherRight;
	private LinearLayout switcherCenter;
	private TextView tvDNDModerator;
	private TextView tv_gateway_text;
	private ListView skyDriveListView;
	private Button linkButton;
	private Button backBtn;
	private TextView chkDriveText;
	/**
	 * Created in onCreate with this activity. Code 1009 calls notifyDataSetChanged on it after the
	 * shared list changes.
	 */
	private SkyDriveAdapter skyDriveAdapter;

	/** Post Message Handler **/
	Handler hRefresh = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 1000: // update display me
				UpdateDisplayMe();
				break;

			case 1001: // full screen button
				fullDisplayButton();
				break;

			case 1002: // pause / resume image
				stopWriteData();
				break;

			case 1003: // display stopped
				main.disconnectDisplayME();
				// Disconnects first, then resets the display button and status text. Both pause
				// and full-screen buttons are hidden because nothing is being shown.
				main.setStopDisplay(displayME, tv_Display_Status,
						CSkyDriveActivity.this);
				fullScreen.setVisibility(View.INVISIBLE);
				pauseScreen.setVisibility(View.INVISIBLE);
				break;

			case 1005: // presentation started
				// Acts only while display is on: it clears the waiting flag and shows the pause
				// button with its pause icon.
				if (main.mbDisplayMe) {
					main.chkDisplayWaitingStatus = false;
					main.setDisplayMeOn(displayME, tv_Display_Status,
							CSkyDriveActivity.this);
					pauseScreen.setImageResource(R.drawable.pausedisp);
					pauseScreen.setVisibility(View.VISIBLE);
				}
				break;

			case 1006: // presentation waiting
				main.chkDisplayWaitingStatus = true;
				main.setPresentWaiting(displayME, tv_Display_Status,
						CSkyDriveActivity.this);
				pauseScreen.setVisibility(View.INVISIBLE);
				break;

			case 1007: // waiting image
				waitingImageStatus();
				break;

			case 1008: // presentation request arrived
				main.updateProcessRequest(CSkyDriveActivity.this);
				break;

			case 1009: // refresh SkyDrive list
				skyDriveAdapter.notifyDataSetChanged();
				break;

			case 1010: // back button visibility
				// Back is shown only when the top folder id differs from the root id, compared
				// ignoring case. An empty stack or a root id on top hides it, and in the root case
				// the root id is pushed once more.
				if (cGetSkyDriveRootList.mPrevFolderIds.isEmpty()) {
					backBtn.setVisibility(View.INVISIBLE);
				} else {
					String lastFolderID = cGetSkyDriveRootList.mPrevFolderIds
							.peek();
					if (lastFolderID
							.equalsIgnoreCase(CollabUtility.getStringResource(
									main.currentContext.getResources(),
									R.string.SKYDRIVE_ROOT_FOLDER))) {
						cGetSkyDriveRootList.mPrevFolderIds
								.push(CollabUtility.getStringResource(
										main.currentContext.getResources(),
										R.string.SKYDRIVE_ROOT_FOLDER));
						backBtn.setVisibility(View.INVISIBLE);
					} else {
						backBtn.setVisibility(View.VISIBLE);
					}
				}
				break;

			case 1011: // allow unlink
				linkButton.setEnabled(true);
				break;

			case 2014:
				// Stops any display for a non-moderator before redrawing the header in the
				// non-moderator layout.
				main.stopDisplayNonDNDModerator(displayME, tv_Display_Status,
						fullScreen, pauseScreen);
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
				// The checked-change listener acts only while toggleDnd.isPressed() is true.
				// Pressing around performClick makes this programmatic toggle call enableDnd or
				// disableDND like a user tap.
				toggleDnd.setPressed(true);
				toggleDnd.performClick();
				toggleDnd.setPressed(false);
				break;

			case 2018:
				// Same simulated tap as code 2017; each performClick flips the toggle's checked
				// state.
				toggleDnd.setPressed(true);
				toggleDnd.performClick();
				toggleDnd.setPressed(false);
				break;
			}
			main.setUIChanged(Boolean.valueOf(true));
			super.handleMessage(msg);
		}
	};

	/**
	 * Re-applies the waiting look to the display controls only while a presentation is waiting;
	 * otherwise they are left as they are.
	 */
	public void waitingImageStatus() {
		if (main.chkDisplayWaitingStatus) {
			main.setPresentWaiting(displayME, tv_Display_Status,
					CSkyDriveActivity.this);
		}
	}

	/**
	 * Rebuilds the display controls from the shared flags, with waiting taking precedence over
	 * running. Waiting hides pause and full screen, running shows pause only, and stopped hides
	 * both and resets the stop UI.
	 */
	public void UpdateDisplayMe() {

		if (main.chkDisplayWaitingStatus) {
			// presentation waiting
			main.setPresentWaiting(displayME, tv_Display_Status,
					CSkyDriveActivity.this);
			pauseScreen.setVisibility(View.INVISIBLE);
			fullScreen.setVisibility(View.INVISIBLE);
		} // presentation running
		else if (main.mbDisplayMe) {
			main.setDisplayMeOn(displayME, tv_Display_Status,
					CSkyDriveActivity.this);
			pauseScreen.setVisibility(View.VISIBLE);
		}

		// presentation stopped
		else {
			pauseScreen.setVisibility(View.INVISIBLE);
			fullScreen.setVisibility(View.INVISIBLE);
			main.setStopDisplayUI(displayME, tv_Display_Status,
					CSkyDriveActivity.this);
		}

	}

	/**
	 * Full screen is visible only when display is on and fullScreenDisplay is set; every other
	 * combination hides it.
	 */
	public void fullDisplayButton() {
		if (main.mbDisplayMe) {
			if (main.fullScreenDisplay)
				fullScreen.setVisibility(View.VISIBLE);
			else {
				fullScreen.setVisibility(View.INVISIBLE);
			}
		} else {
			fullScreen.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * While display is on, this only switches the pause button's icon, pause or resume, by
	 * stopWriteDataPause. With display off it hides the button.
	 */
	public void stopWriteData() {
		if (main.mbDisplayMe) {
			if (!main.stopWriteDataPause) {
				pauseScreen.setImageResource(R.drawable.pausedisp);
			} else {
				pauseScreen.setImageResource(R.drawable.resumedisp);
			}
		} else {
			pauseScreen.setVisibility(View.INVISIBLE);
		}
	}

	/** Initialize **/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while this activity's window is showing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_cloud);
		setDetecting(true);
		// Must run before linkButton is used below, since this is where the button is looked up.
		setupContentView();
		skyDriveListView = (ListView) findViewById(R.id.cloudList);
		skyDriveListView.setTextFilterEnabled(true);
		/** Cloud Drive Adapter Initialize **/
		skyDriveAdapter = new SkyDriveAdapter(this);
		/** CloudDrive Adapter Assign to List View **/
		skyDriveListView.setAdapter(skyDriveAdapter);
		cGetSkyDriveRootList = CGetSkyDriveRootList.getSkyDriveRootList();
		// Unlink stays disabled until update() receives ALLOWUNLINK and code 1011 enables it.
		linkButton.setEnabled(false);
		/** CloudDrive Login with skyDrive **/
		skyDriveSignIn = new CSkyDriveSignInProcess(this);
		// Sign-in starts on every creation; onBackPressed later marks this process as cancelled by
		// back.
		skyDriveSignIn.loginSkyDrive();

	}

	/**
	 * @Desc : Setup Content View i.e. Initialize views, buttons and
	 *       listeners
	 **/
	private void setupContentView() {

		// Registers as observer and makes this activity the shared current context. Later resource
		// lookups go through main.currentContext.
		main = MainClass.getMainObj();
		main.addObserver(this);
		main.currentContext = CSkyDriveActivity.this;
		main.chkcurrentActivity = CSkyDriveActivity.this;

		tv_Display_Status = (TextView) findViewById(R.id.txt_header_display_status);
		participantActivity = (ImageButton) findViewById(R.id.headerparticipantpic);
		feature = (ImageButton) findViewById(R.id.featurepic);
		displayME = (ImageButton) findViewById(R.id.displaypic);
		pauseScreen = (ImageButton) findViewById(R.id.pauseScreenImage);
		fullScreen = (ImageButton) findViewById(R.id.fullScreenImage);
		closePic = (ImageButton) findViewById(R.id.closepic);
		helpPic = (ImageButton) findViewById(R.id.helppic);
		viewGateway = (ImageButton) findViewById(R.id.hdrviewGateway);
		tv_gateway_text = (TextView) findViewById(R.id.textViewhdrvmd);
		tvDNDModerator = (TextView) findViewById(R.id.txt_header_dnd_moderator_info);
		toggleDnd = (ToggleButton) findViewById(R.id.toggleDnd);
		switcherCenter = (LinearLayout) findViewById(R.id.switcherCenter);
		switcherRight = (LinearLayout) findViewById(R.id.switcherRight);
		switcherLeft = (LinearLayout) findViewById(R.id.switcherLeft);

		linkButton = (Button) findViewById(R.id.linkButton);
		backBtn = (Button) findViewById(R.id.back);
		chkDriveText = (TextView) findViewById(R.id.txtCloudType);
		chkDriveText.setText(R.string.SKYDRIVE_ACTIVITY_NAME);

		toggleDnd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Changes made without the button pressed are ignored, so programmatic checked
				// changes do not toggle DND. Changes are also ignored when the feature is off.
				if (main.isDNDFeatureEnabled && toggleDnd.isPressed()) {
					if (isChecked) {
						main.enableDnd();
					} else {
						main.disableDND();
					}
				}

			}
		});

		feature.setOnClickListener(this);
		displayME.setOnClickListener(this);
		participantActivity.setOnClickListener(this);
		pauseScreen.setOnClickListener(this);
		fullScreen.setOnClickListener(this);
		closePic.setOnClickListener(this);
		helpPic.setOnClickListener(this);
		viewGateway.setOnClickListener(this);
		main.setUIChanged(Boolean.valueOf(true));

		/** CSkyDrive BackButton Click **/
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// pop back to previous folder
				if (!cGetSkyDriveRootList.mPrevFolderIds.isEmpty()) {
					String folderID = cGetSkyDriveRootList.mPrevFolderIds
							.peek();
					if (folderID
							.equalsIgnoreCase(CollabUtility.getStringResource(
									main.currentContext.getResources(),
									R.string.SKYDRIVE_ROOT_FOLDER))) {
						cGetSkyDriveRootList.listOfSkyDrive.clear();
						cGetSkyDriveRootList.mPrevFolderIds.clear();
						cGetSkyDriveRootList.mPrevFolderIds
								.push(CollabUtility.getStringResource(
										main.currentContext.getResources(),
										R.string.SKYDRIVE_ROOT_FOLDER));
						cGetSkyDriveRootList.loadFolder(
								CSkyDriveActivity.this,
								CollabUtility.getStringResource(
										main.currentContext.getResources(),
										R.string.SKYDRIVE_ROOT_FOLDER));
						backBtn.setVisibility(View.INVISIBLE);
					} else {
						// Drops the current folder id, pops the one beneath it and loads that
						// folder. For example, with root, A, B on the stack and B on top, B is
						// removed, A is popped and loaded, and root is left, so back stays visible
						// since A is not root.
						cGetSkyDriveRootList.mPrevFolderIds.remove(folderID);
						folderID = cGetSkyDriveRootList.mPrevFolderIds.pop();
						cGetSkyDriveRootList.listOfSkyDrive.clear();
						cGetSkyDriveRootList.loadFolder(
								CSkyDriveActivity.this, folderID);
						// Landing on root resets the stack to just the root id and hides back.
						if (folderID
								.equalsIgnoreCase(CollabUtility.getStringResource(
										main.currentContext.getResources(),
										R.string.SKYDRIVE_ROOT_FOLDER))) {
							cGetSkyDriveRootList.mPrevFolderIds.clear();
							cGetSkyDriveRootList.mPrevFolderIds
									.push(CollabUtility.getStringResource(
											main.currentContext.getResources(),
											R.string.SKYDRIVE_ROOT_FOLDER));
							backBtn.setVisibility(View.INVISIBLE);
						} else {
							backBtn.setVisibility(View.VISIBLE);
						}
					}

				}
			}
		});

		linkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// log out only when no transfer is running
				if (cGetSkyDriveRootList.downloadingFileListForSkyDrive.size() > 0
						|| (cGetSkyDriveRootList.uploadingFileListForSkyDrive
								.size() > 0)) {
					if (cGetSkyDriveRootList.downloadingFileListForSkyDrive
							.size() > 0) {
						CollabUtility
								.showToastLong(
										CSkyDriveActivity.this,
										CollabUtility
												.getStringResource(main.currentContext.getResources(),
														R.string.FILE_DOWNLOADING));
					}
					if (cGetSkyDriveRootList.uploadingFileListForSkyDrive
							.size() > 0) {
						CollabUtility
								.showToastLong(
										CSkyDriveActivity.this,
										CollabUtility
												.getStringResource(main.currentContext.getResources(),
														R.string.FILE_UPLOADING));
					}
				} else {
					Log.v("Logout called ", "Log Out called ");
					logOut();
				}

			}

		});
	}

	/**
	 * Sets blockSkyDriveLogin and drops the authenticated flag before logging out. The progress
	 * dialog is hidden only if a SkyDrive screen owns it. With a live client, clearing waits for
	 * the logout callback, and an auth error only shows its message; with no client the local
	 * state is cleared at once.
	 */
	public void logOut() {
		main.blockSkyDriveLogin = true;
		cGetSkyDriveRootList.isSkyDriveAutheticated = false;
		if (main != null && main.getShowDial() != null
				&& main.getShowDial().isShowing()
				&& main.getShowDial().getOwnerActivity() instanceof CSkyDriveActivity) {
			Log.v("CGetSkyDriveRootList", " step3");
			main.hideShowDial();
		}
		if (CSkyDriveSignInProcess.mAuthClient != null) {
			CSkyDriveSignInProcess.mAuthClient.logout(new LiveAuthListener() {
				@Override
				public void onAuthComplete(LiveStatus status,
						LiveConnectSession session, Object userState) {
					logOutAuthClear();
				}

				@Override
				public void onAuthError(LiveAuthException exception,
						Object userState) {
					CollabUtility.showToastLong(CSkyDriveActivity.this, " "
							+ exception.getMessage().toString());
				}
			});
		}else{
			logOutAuthClear();
		}
	}

	/**
	 * Clears local state only when no download is pending. setSession(null) and
	 * setConnectClient(null) are called on a new CSkyDriveAuthentication, the static client
	 * reference is dropped, and the list is emptied and refreshed through code 1009 before the
	 * feature view opens. With a pending download it only shows the downloading toast.
	 */
	public void logOutAuthClear() {
		if (cGetSkyDriveRootList.downloadingFileListForSkyDrive.size() <= 0) {
			Log.v("Logout called ", "Log Out called ");
			cGetSkyDriveRootList.isSkyDriveAutheticated = false;
			CSkyDriveAuthentication auth = new CSkyDriveAuthentication();
			auth.setSession(null);
			auth.setConnectClient(null);
			CSkyDriveSignInProcess.mAuthClient = null;
			cGetSkyDriveRootList.isSkyDriveAutheticated = false;
			cGetSkyDriveRootList.listOfSkyDrive.clear();
			hRefresh.sendEmptyMessage(1009);
			CollabUtility.showToastLong(CSkyDriveActivity.this, CollabUtility
					.getStringResource(getResources(),
							R.string.SKYDRIVE_LOGGED_OUT));
			main.setFeatureView(CSkyDriveActivity.this);
		} else {
			CollabUtility.showToastLong(CSkyDriveActivity.this, CollabUtility
					.getStringResource(getResources(),
							R.string.FILE_DOWNLOADING));
		}
	}

	/** OnResume *************/
	@Override
	protected void onResume() {
		super.onResume();
		// Re-fetched because the shared object may be absent. With none, or while
		// nfcLoginLogoutChk is set, the method returns before any refresh.
		main = MainClass.getMainObj();
		setDetecting(true);

		if (main == null || main.nfcLoginLogoutChk) {
			return;
		}
		// Only a live connection re-registers the observer removed in onPause and posts the
		// refresh codes for display state, full screen, pause icon, waiting image and back button.
		// Without one, the app leaves through exitPrefLoginView.
		if ((main.lc != null) && (main.getLcBConnected())) {
			main.addObserver(this);
			main.currentContext = CSkyDriveActivity.this;
			hRefresh.sendEmptyMessage(1000);
			hRefresh.sendEmptyMessage(1001);
			hRefresh.sendEmptyMessage(1002);
			hRefresh.sendEmptyMessage(1007);
			hRefresh.sendEmptyMessage(1010);
			main.setUIChanged(Boolean.valueOf(true));
			// An authenticated SkyDrive state found on resume is cleared the same way as in
			// logOutAuthClear, but the list is left untouched.
			if(cGetSkyDriveRootList.isSkyDriveAutheticated){
				CSkyDriveAuthentication auth = new CSkyDriveAuthentication();
				auth.setSession(null);
				auth.setConnectClient(null);
				CSkyDriveSignInProcess.mAuthClient = null;
				cGetSkyDriveRootList.isSkyDriveAutheticated = false;
			}
		} else {
			main.exitPrefLoginView(CSkyDriveActivity.this);
		}
		
			// Runs whether or not the connection check passed. Moderators among non-presentation
			// users and presentation admins get the moderator header, presentation users always
			// get the non-moderator one, and other user types keep their header; the DND button is
			// then refreshed.
			if (main.isDNDFeatureEnabled == true) {

				switch (main.appVariable.userType) {

				case NONPRESENTATION:

					if (main.isDNDModerator())
						main.updateDNDModertorStatus(tvDNDModerator,
								tv_Display_Status, tv_gateway_text,
								switcherCenter, switcherRight, switcherLeft);
					else
						main.updateNonDNDModertorStatus(tvDNDModerator,
								tv_Display_Status, tv_gateway_text,
								switcherLeft, switcherCenter, switcherRight,
								displayME);
					break;

				case PRESENTATION_ADMIN:

					if (main.isDNDModerator())

						main.updateDNDModertorStatus(tvDNDModerator,
								tv_Display_Status, tv_gateway_text,
								switcherCenter, switcherRight, switcherLeft);
					else
						main.updateNonDNDModertorStatus(tvDNDModerator,
								tv_Display_Status, tv_gateway_text,
								switcherLeft, switcherCenter, switcherRight,
								displayME);
					break;

				case PRESENTATION_USER:

					main.updateNonDNDModertorStatus(tvDNDModerator,
							tv_Display_Status, tv_gateway_text, switcherLeft,
							switcherCenter, switcherRight, displayME);
					break;

				default:
					break;

				}

				main.updateDNDButton(switcherRight, toggleDnd);
			} else {
				main.noDNDFeature(tvDNDModerator, tv_Display_Status,
						tv_gateway_text, switcherCenter, switcherRight,
						switcherLeft);
			}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Marks the sign-in process as cancelled by back after the system back handling, then
		// shows the feature view.
		skyDriveSignIn.isCancelledByBack = true;
		main.setFeatureView(CSkyDriveActivity.this);
	}

	/** OnPause *************/
	@Override
	protected void onPause() {
		super.onPause();
		// Hides the progress dialog only when a SkyDrive screen owns it, then stops observing so
		// update() is not called while the screen is away; onResume registers again.
		if (main.getShowDial() != null
				&& main.getShowDial().isShowing()
				&& main.getShowDial().getOwnerActivity() instanceof CSkyDriveActivity) {
			main.hideShowDial();
		}
		main.deleteObserver(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.v("CSkyDriveActivity", " onStop method is Called ");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.v("CSkyDriveActivity", " onStart method is Called ");
	}

	/** Update ****/
	@Override
	public void update(Observable observable, Object argObj) {
		// Code 1000 is posted for every event to refresh the display controls. The adapter-update
		// check stands apart from the chain below, so it can add 1009, while the chain posts at
		// most one more code. DND events are forwarded with the event's own value as the message
		// code.
		hRefresh.sendEmptyMessage(1000);
		if (argObj.equals("SKYDRIVEADAPTERUPDATE")) {
			hRefresh.sendEmptyMessage(1009);
		}
		if (argObj.equals("FullScreen")) {
			hRefresh.sendEmptyMessage(1001);
		} else if (argObj.equals("7|Full Screen")) {
			hRefresh.sendEmptyMessage(1003);
		} else if (argObj.equals("FULL")) {
			hRefresh.sendEmptyMessage(1001);
		} else if (argObj.equals("NOTFULL")) {
			hRefresh.sendEmptyMessage(1001);
		} else if (argObj.equals("MEDIAPLAYING")) {
			hRefresh.sendEmptyMessage(1003);
		} else if (argObj.equals("Present")) {
			// The Present event sets the display flag here, before the handler runs, so code 1005
			// finds it true.
			main.mbDisplayMe = true;
			hRefresh.sendEmptyMessage(1005);
		} // Present Start
		else if (argObj.equals("PresentStop")) {
			hRefresh.sendEmptyMessage(1003);
		} else if (argObj.equals("ConditionNine")) {
			hRefresh.sendEmptyMessage(1006);// PRESENTATION WAITING
		} else if (argObj.equals("PRESENTREQUESTCOME")) {
			hRefresh.sendEmptyMessage(1008);
		} // Request Start
		else if (argObj.equals("DOWNLOADINGFILE")) {
			hRefresh.sendEmptyMessage(1009);
		} else if (argObj.equals("BACKBUTTONVISIBLE")) {
			hRefresh.sendEmptyMessage(1010);
		} else if (argObj.equals("UPLOADINGFILE")) {
			hRefresh.sendEmptyMessage(1009);
		} else if (argObj.equals("ALLOWUNLINK")) {
			hRefresh.sendEmptyMessage(1011);
		} else if (argObj.equals(MainClass.DND_EVENT.NonDNDModeratorUpdate.getName())) {
			hRefresh.sendEmptyMessage(MainClass.DND_EVENT.NonDNDModeratorUpdate.getValue());
		} else if (argObj.equals(MainClass.DND_EVENT.DNDModeratorUpdate.getName())) {
			hRefresh.sendEmptyMessage(MainClass.DND_EVENT.DNDModeratorUpdate.getValue());
		} else if (argObj.equals(MainClass.DND_EVENT.UpdateDNDButton.getName())) {
			hRefresh.sendEmptyMessage(MainClass.DND_EVENT.UpdateDNDButton.getValue());
		} else if (argObj.equals(MainClass.DND_EVENT.SetDNDAdmin.getName())) {
			hRefresh.sendEmptyMessage(MainClass.DND_EVENT.SetDNDAdmin.getValue());
		} else if (argObj.equals(MainClass.DND_EVENT.UnSetDNDAdmin.getName())) {
			hRefresh.sendEmptyMessage(MainClass.DND_EVENT.UnSetDNDAdmin.getValue());
		}
		main.setUIChanged(Boolean.valueOf(true));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// With display on and waiting, the display is paused and started again. With display on
		// and running, it is stopped, and a paused state is cleared with the pause icon set to
		// resume. With display off, it is started unpaused.
		if (id == R.id.displaypic) {
			if (main.mbDisplayMe) {
				if (main.chkDisplayWaitingStatus) {

					main.setPresentWaiting(displayME, tv_Display_Status,
							CSkyDriveActivity.this);
					pauseScreen.setVisibility(View.INVISIBLE);
					fullScreen.setVisibility(View.INVISIBLE);
					main.pauseDisplay();
					main.mbDisplayMe = true;
					main.displayME();
					main.stopWriteDataPause = false;

				} else {
					main.mbDisplayMe = false;
					main.disconnectDisplayME();
					if (main.stopWriteDataPause) {
						hRefresh.sendEmptyMessage(1005);
						main.stopWriteDataPause = false;
						pauseScreen.setImageResource(R.drawable.resumedisp);
					}
					pauseScreen.setVisibility(View.INVISIBLE);
					fullScreen.setVisibility(View.INVISIBLE);
					main.setStopDisplayUI(displayME, tv_Display_Status,
							CSkyDriveActivity.this);
				}
			} else {
				main.mbDisplayMe = true;
				main.displayME();
				main.stopWriteDataPause = false;
			}
			main.setUIChanged(Boolean.valueOf(true));

		} else if (id == R.id.headerparticipantpic) {
			main.setParticipantView(CSkyDriveActivity.this);

		} else if (id == R.id.featurepic) {
			if (!main.blockedForDND())
				main.setFeatureView(CSkyDriveActivity.this);

		} else if (id == R.id.fullScreenImage) {

			// A paused display is resumed first, so the full-screen request always goes out with
			// the display running.
			if (main.stopWriteDataPause) {
				pauseScreen.setImageResource(R.drawable.pausedisp);
				main.resumeDisplay();
				main.stopWriteDataPause = false;
			}
			main.fullScreenMessage();
			main.setUIChanged(Boolean.valueOf(true));

		} else if (id == R.id.pauseScreenImage) {
			main.pauseDisplayUI(pauseScreen);
			main.setUIChanged(Boolean.valueOf(true));

		} else if (id == R.id.closepic) {
			// Logs out of the shared session, finishes this screen, records shutdown exit mode and
			// opens the login view, in that order.
			main.logout(CSkyDriveActivity.this);
			finish();
			main.setExitPrefs(CSkyDriveActivity.this, MainClass.ExitModeShutDown);
			main.setLoginView(CSkyDriveActivity.this);

		} else if (id == R.id.helppic) {
			main.showHelpActivity();

		} else if (id == R.id.hdrviewGateway) {
			// Only Windows gateways can be viewed; other types ignore the tap. Viewing is refused
			// with a toast while displaying with isStopWriteData() true, or while media plays.
			// Otherwise pdfOpenSelectedStatus is set and the view screen is opened.
			if (main.gatewayOperatingSystem == MainClass.OSType.Windows) {
				// Viewing the gateway is blocked while displaying or while
				// media is playing
				if (main.mbDisplayMe && main.isStopWriteData())
					CollabUtility
							.showToastLong(
									CSkyDriveActivity.this,
									CollabUtility
											.getStringResource(
													getResources(),
													R.string.FEATURE_STOP_DISPLAY));
				else if (main.mediaController.multIsPlaying) {
					CollabUtility
							.showToastLong(
									CSkyDriveActivity.this,
									CollabUtility
											.getStringResource(
													getResources(),
													R.string.FEATURE_PLEASE_STOP_MEDIA_TO_VIEW_GATEWAY));
				} else {
					main.pdfOpenSelectedStatus = true;
					main.setViewMainActivity(CSkyDriveActivity.this);
				}
			}
		}

	}
}
