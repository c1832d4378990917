/*
 * Shows a grid of third-party app shortcuts below a shared header with Display Me, pause,
 * full-screen, DND and gateway controls. The activity registers itself as an Observer of the
 * shared MainClass object. update() turns string events into message codes posted to hRefresh, and
 * handleMessage applies them to views on the main thread. onCreate wires the views and shows a
 * loading dialog when the list is empty, and the THIRDPARTYLISTUPDATE event later dismisses it and
 * refreshes the grid. onResume re-registers and resyncs the header, and onDestroy unregisters and
 * drops pending messages.
 */
package com.Welnonex.collab8;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Adapter.CCustomThirdPartyAppAdapter;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.MainClass.DND_EVENT;
import com.CalraDor.collab8.MainClass.OSType;
import com.CalraDor.collab8.Showdial;
import com.CalraDor.collab8.Utils.CollabUtility;

import java.util.Observable;
import java.util.Observer;

public class CThirdPartyShortcutActivity extends BaseActivity implements View.OnClickListener, Observer {
	private static final String Tag = CThirdPartyShortcutActivity.class.getName();
	private ImageButton feature, participantActivity, displayME, helpPic, closePic, pauseScreen, fullScreen,
			viewGateway;
	private TextView tv_Display_Status, tvDNDModerator, tv_gateway_text;
	private ToggleButton toggleDnd;
	private LinearLayout switcherRight, switcherLeft, switcherCenter;

	GridView thirdPartyGridView;
	/**
	 * Shared singleton assigned in onCreate; every method and handler case dereferences it, so
	 * none of them may run before onCreate.
	 */
	MainClass main;
	CCustomThirdPartyAppAdapter thirdPartyAdapter;
	
	/**
	 * Refreshes the header only while a presentation request is waiting; otherwise it leaves the
	 * header as it is. Message 1006 calls it.
	 */
	public void waitingImageStatus() {

		if (main.chkDisplayWaitingStatus)
		{
			main.setPresentWaiting(displayME, tv_Display_Status, this);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		main.setFeatureView(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.e("CFeatureActivity", "onConfigurationChanged");
		// Asks main to redraw after rotation or other configuration changes rather than rebuilding
		// the views here.
		main.setUIChanged(true);
	}

	/**
	 * Chooses one of three header states: waiting (waiting icon, pause and full screen hidden),
	 * displaying (on icon, pause shown, full-screen visibility left to fullDisplayButton), or
	 * stopped (both hidden, stop icon).
	 */
	public void updateDisplayMe() {
		if (main.chkDisplayWaitingStatus) {
			main.setPresentWaiting(displayME, tv_Display_Status, this);
			pauseScreen.setVisibility(View.INVISIBLE);
			fullScreen.setVisibility(View.INVISIBLE);
		} else {
			if (main.mbDisplayMe) {
				main.setDisplayMeOn(displayME, tv_Display_Status, this);
				pauseScreen.setVisibility(View.VISIBLE);

			} else {
				pauseScreen.setVisibility(View.INVISIBLE);
				fullScreen.setVisibility(View.INVISIBLE);
				main.setStopDisplayUI(displayME, tv_Display_Status, this);
			}
		}
	}

	/**
	 * Full screen is visible only when both mbDisplayMe and fullScreenDisplay are true; every
	 * other combination hides it.
	 */
	public void fullDisplayButton() {
		if (main.mbDisplayMe) {
			if (main.fullScreenDisplay) {
				fullScreen.setVisibility(View.VISIBLE);
			} else {
				fullScreen.setVisibility(View.INVISIBLE);
			}
		} else {
			fullScreen.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Picks the pause button's icon from the pause flag: not paused shows pausedisp, paused shows
	 * resumedisp. It never makes the button visible, only hides it when not displaying.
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

	/**
	 * Created as an activity field, so it binds to the main looper and all view changes below run
	 * there. Codes 2014 to 2018 arrive as DND_EVENT values forwarded by update(), so those enum
	 * values must equal these cases or the message falls to default.
	 */
	Handler hRefresh = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1000:
				updateDisplayMe();
				break;
			case 1001:
				fullDisplayButton();
				break;
			case 1002:
				// Stops the outgoing display and hides both display controls, whether playback of
				// media, a stop of presentation or the full-screen event triggered it.
				main.disconnectDisplayME();
				main.setStopDisplay(displayME, tv_Display_Status, CThirdPartyShortcutActivity.this);
				fullScreen.setVisibility(View.INVISIBLE);
				pauseScreen.setVisibility(View.INVISIBLE);
				break;

			case 1003:
				stopWriteData();
				break;

			case 1004:
				// Presentation accepted: clearing the waiting flag first lets later 1000 messages
				// render the on state instead of the waiting state.
				main.chkDisplayWaitingStatus = false;
				main.setDisplayMeOn(displayME, tv_Display_Status, CThirdPartyShortcutActivity.this);
				pauseScreen.setImageResource(R.drawable.pausedisp);
				pauseScreen.setVisibility(View.VISIBLE);
				break;

			case 1005:
				main.chkDisplayWaitingStatus = true;
				main.setPresentWaiting(displayME, tv_Display_Status, CThirdPartyShortcutActivity.this);
				pauseScreen.setVisibility(View.INVISIBLE);
				break;
			case 1006:
				waitingImageStatus();
				break;
			case 1007:
				main.updateProcessRequest(CThirdPartyShortcutActivity.this);
				break;
			case 2014:
				main.stopDisplayNonDNDModerator(displayME, tv_Display_Status, fullScreen, pauseScreen);
				main.updateNonDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherLeft,
						switcherCenter, switcherRight, displayME);
				break;
			case 2015:
				main.updateDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherCenter,
						switcherRight, switcherLeft);
				break;
			case 2016:
				main.updateDNDButton(switcherRight, toggleDnd);
				break;
			case 2017:
				// Wraps performClick with the pressed state so the toggle flips and shows pressed
				// feedback as if tapped; 2017 and 2018 do the same thing.
				toggleDnd.setPressed(true);
				toggleDnd.performClick();
				toggleDnd.setPressed(false);
				break;
			case 2018:
				toggleDnd.setPressed(true);
				toggleDnd.performClick();
				toggleDnd.setPressed(false);
				break;
			case 2019 : // third-party list updated
				thirdPartyAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			// Runs for every code, including unknown ones, so main always gets a redraw request
			// after a message.
			main.setUIChanged(true);
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the screen awake while this activity is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_cthirdpartyinput);
		main = MainClass.getMainObj();
		// Registers as the current context and observer before views are looked up. That is
		// harmless because update() only posts messages, and those run after onCreate returns on
		// the main thread.
		main.currentContext = this;
		main.chkcurrentActivity = this;
		main.addObserver(this);
		main.registerPacketListener();
		setDetecting(true);
		feature = (ImageButton) findViewById(R.id.featurepic);
		tv_Display_Status = (TextView) findViewById(R.id.txt_header_display_status);
		participantActivity = (ImageButton) findViewById(R.id.headerparticipantpic);
		displayME = (ImageButton) findViewById(R.id.displaypic);
		fullScreen = (ImageButton) findViewById(R.id.fullScreenImage);
		pauseScreen = (ImageButton) findViewById(R.id.pauseScreenImage);
		closePic = (ImageButton) findViewById(R.id.closepic);
		helpPic = (ImageButton) findViewById(R.id.helppic);
		tvDNDModerator = (TextView) findViewById(R.id.txt_header_dnd_moderator_info);
		toggleDnd = (ToggleButton) findViewById(R.id.toggleDnd);

		viewGateway = (ImageButton) findViewById(R.id.hdrviewGateway);
		switcherCenter = (LinearLayout) findViewById(R.id.switcherCenter);
		switcherRight = (LinearLayout) findViewById(R.id.switcherRight);
		switcherLeft = (LinearLayout) findViewById(R.id.switcherLeft);
		tv_gateway_text = (TextView) findViewById(R.id.textViewhdrvmd);
		
		
		thirdPartyGridView = (GridView) findViewById(R.id.gridThirdPartyAppFeature);
		// The adapter reads the list itself; message 2019 later tells it the list has changed.
		thirdPartyAdapter = new CCustomThirdPartyAppAdapter(this);
		thirdPartyGridView.setAdapter(thirdPartyAdapter);

		viewGateway.setOnClickListener(this);

		participantActivity.setOnClickListener(this);
		feature.setOnClickListener(this);
		displayME.setOnClickListener(this);
		fullScreen.setOnClickListener(this);
		pauseScreen.setOnClickListener(this);
		closePic.setOnClickListener(this);
		helpPic.setOnClickListener(this);
		Log.v("CThirdPartyAppShortcut",
				"Size of thirdPartyFeatureList is " + MainClass.getMainObj().thirdPartyFeatureList.size());
		// show a loading dialog until the third-party list arrives
		if (MainClass.getMainObj().thirdPartyFeatureList.size() <= 0) {
			Showdial dial = new Showdial(this, 0);
			MainClass.getMainObj().setShowDial(dial);
			MainClass.getMainObj().getShowDial().setMessage(
					CollabUtility.getResourceString(this, R.string.DRIVE_ADAPTER_LOADING_PLEASE_WAIT));
			MainClass.getMainObj().getShowDial().show();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		setDetecting(true);
		main.currentContext = this;
		// Skips all refresh work while an NFC login or logout is in progress.
		if (main != null && !main.nfcLoginLogoutChk) {

			main.currentContext = this;
			// When connected, the header is resynced; otherwise the user is sent back to the login
			// preferences view.
			if (main.lc != null && main.getLcBConnected()) {
				main.addObserver(this);
				setDetecting(true);

				// Queued in this order: 1000 sets the display icon and pause visibility, 1001 then
				// decides full screen, 1003 sets the pause icon, and 1006 re-applies the waiting
				// state.
				hRefresh.sendEmptyMessage(1000);
				hRefresh.sendEmptyMessage(1001);
				hRefresh.sendEmptyMessage(1003);
				hRefresh.sendEmptyMessage(1006);
				main.setUIChanged(true);

				// The out-of-context flag is cleared when no share is pending. If a share is
				// pending and the app was out of context, the share message is shown once and the
				// flag is cleared.
				if (!main.isShareScreenPending) {

					main.isOutOfContext = false;

				}
				if (main.isShareScreenPending && main.isOutOfContext) {
					main.shareScreenMessage();

					main.isOutOfContext = false;
				}
				// NONPRESENTATION and PRESENTATION_ADMIN users get the moderator or non-moderator
				// view depending on isDNDModerator. PRESENTATION_USER always gets the
				// non-moderator view, and other types get no status update, though the DND button
				// is still refreshed.
				if (main.isDNDFeatureEnabled) {
					switch (main.appVariable.userType) {
					case NONPRESENTATION:
						if (main.isDNDModerator()) {
							main.updateDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text,
									switcherCenter, switcherRight, switcherLeft);
						} else {
							main.updateNonDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text,
									switcherLeft, switcherCenter, switcherRight, displayME);

						}
						break;
					case PRESENTATION_ADMIN:
						if (main.isDNDModerator()) {
							main.updateDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text,
									switcherCenter, switcherRight, switcherLeft);
						} else {
							main.updateNonDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text,
									switcherLeft, switcherCenter, switcherRight, displayME);

						}
						break;
					case PRESENTATION_USER:
						main.updateNonDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherLeft,
								switcherCenter, switcherRight, displayME);
						break;
					default:
						break;

					}
					main.updateDNDButton(switcherRight, toggleDnd);

				} else {

					main.noDNDFeature(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherCenter, switcherRight,
							switcherLeft);
				}

			} else {
				main.exitPrefLoginView(this);

			}

		}

	}

	@Override
	protected void onDestroy() {
		main.deleteObserver(this);
		// Drops queued messages so no handler case touches views after the activity is destroyed.
		hRefresh.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void update(Observable observable, Object data) {
		// Every notification resyncs the display state and full-screen button first, so even
		// unrecognised events refresh the header.
		hRefresh.sendEmptyMessage(1000);
		hRefresh.sendEmptyMessage(1001);

		if (data.equals("FullScreen")) {
			hRefresh.sendEmptyMessage(1001);
		} else if (data.equals("7|Full Screen")) {
			hRefresh.sendEmptyMessage(1002);
		} else if (data.equals("FULL")) {
			hRefresh.sendEmptyMessage(1001);
		} else if (data.equals("NOTFULL")) {
			hRefresh.sendEmptyMessage(1001);
		} else if (data.equals("MEDIAPLAYING")) {
			hRefresh.sendEmptyMessage(1002);
		} else if (data.equals("Present")) {
			// The flag is set on the notifying thread before 1004 is queued, so a 1000 already
			// queued will also see the display as on.
			main.mbDisplayMe = true;
			hRefresh.sendEmptyMessage(1004);
		} else if (data.equals("PresentStop")) {
			hRefresh.sendEmptyMessage(1002);
		} else if (data.equals("ConditionNine")) {
			hRefresh.sendEmptyMessage(1005);
		} else if (data.equals("PRESENTREQUESTCOME")) {
			hRefresh.sendEmptyMessage(1007);
		} else if (data.equals("CSKYDRIVEACTIVITYISVISIBLE")) {
			// Called directly from the notifying thread rather than through hRefresh.
			main.showSkyDriveActivity(this);
		} else if (data.equals(DND_EVENT.NonDNDModeratorUpdate.getName())) {
			hRefresh.sendEmptyMessage(DND_EVENT.NonDNDModeratorUpdate.getValue());
		} else if (data.equals(DND_EVENT.DNDModeratorUpdate.getName())) {
			hRefresh.sendEmptyMessage(DND_EVENT.DNDModeratorUpdate.getValue());
		} else if (data.equals(DND_EVENT.UpdateDNDButton.getName())) {
			hRefresh.sendEmptyMessage(DND_EVENT.UpdateDNDButton.getValue());
		} else if (data.equals(DND_EVENT.SetDNDAdmin.getName())) {
			hRefresh.sendEmptyMessage(DND_EVENT.SetDNDAdmin.getValue());
		} else if (data.equals(DND_EVENT.UnSetDNDAdmin.getName())) {
			hRefresh.sendEmptyMessage(DND_EVENT.UnSetDNDAdmin.getValue());
		} else if(data.equals("THIRDPARTYLISTUPDATE"))
		{
			Log.v("CThirdPartyAppShortcut", " THIRDPARTYLISTUPDATE on handler is called  ");
			// The grid is refreshed only when the loading dialog was showing; an update arriving
			// after it was dismissed posts no 2019.
			if (MainClass.getMainObj().getShowDial().isShowing()) {
				
				MainClass.getMainObj().getShowDial().dismiss();
				hRefresh.sendEmptyMessage(2019);
			}
		}
		main.setUIChanged(true);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.headerparticipantpic) {
			main.setParticipantView(this);
		} else if (id == R.id.featurepic) {
			// The feature view is skipped while blockedForDND reports a block.
			if (!main.blockedForDND()) {
				main.setFeatureView(this);
			}
		} else if (id == R.id.displaypic) {
			// A tap while waiting restarts the display with the pause flag cleared. A tap while
			// displaying stops it, and a tap while stopped starts it.
			if (main.mbDisplayMe) {
				if (main.chkDisplayWaitingStatus) {
					
					main.setPresentWaiting(displayME, tv_Display_Status, this);
					pauseScreen.setVisibility(View.INVISIBLE);
					fullScreen.setVisibility(View.INVISIBLE);

					main.pauseDisplay();
					main.mbDisplayMe = true;
					main.displayME();
					main.stopWriteDataPause = false;

				} else {
					

					main.mbDisplayMe = false;

					main.disconnectDisplayME();
					// The paused state is cleared here, before setStopDisplayUI below.
					if (main.stopWriteDataPause) { // Check for Pause State
						main.chkDisplayWaitingStatus = false;
						main.stopWriteDataPause = false;
						pauseScreen.setImageResource(R.drawable.resumedisp);
					}
					pauseScreen.setVisibility(View.INVISIBLE);
					fullScreen.setVisibility(View.INVISIBLE);
					main.setStopDisplayUI(displayME, tv_Display_Status, this);
				}
			} else {
				
				main.mbDisplayMe = true;
				main.displayME();
				main.stopWriteDataPause = false;
			}
			main.setUIChanged(true);
			
		} else if (id == R.id.fullScreenImage) {
			// A paused display is resumed and its icon reset before full screen is requested, so
			// full screen never starts in the paused state.
			if (main.stopWriteDataPause) {
				pauseScreen.setImageResource(R.drawable.pausedisp);
				main.resumeDisplay();
				main.stopWriteDataPause = false;
			}
			main.fullScreenMessage();
			main.setUIChanged(true);
			
		} else if (id == R.id.pauseScreenImage) {
			main.pauseDisplayUI(pauseScreen);
			main.setUIChanged(true);
			
		} else if (id == R.id.closepic) {

			// Logs out and finishes, then records a shutdown exit mode before opening the login
			// view.
			main.logout(this);
			finish();
			main.setExitPrefs(this, MainClass.ExitModeShutDown);
			main.setLoginView(this);

		} else if (id == R.id.helppic) {
			main.showHelpActivity();
			
		} else if (id == R.id.hdrviewGateway) {
            // The gateway view is offered only for a Windows gateway. It is refused with a toast
            // while the display is on and isStopWriteData is true, or while media is playing.
            if (main.gatewayOperatingSystem == OSType.Windows) {
                if (main.mbDisplayMe && main.isStopWriteData()) {
                    CollabUtility.showToastLong(this,
                            CollabUtility.getStringResource(getResources(), R.string.FEATURE_STOP_DISPLAY));
                    return;
                }
                // media playback blocks the gateway view
                if (main.mediaController.multIsPlaying) {

                    CollabUtility.showToastLong(CThirdPartyShortcutActivity.this,
                            CollabUtility.getStringResource(getResources(),
                                    R.string.FEATURE_PLEASE_STOP_MEDIA_TO_VIEW_GATEWAY)
                    );

                } else {

                    // The flag is set before switching so the main view knows it was opened from
                    // here.
                    main.pdfOpenSelectedStatus = true;
                    main.setViewMainActivity(CThirdPartyShortcutActivity.this);

                }
            }
		}
		
	}

}
