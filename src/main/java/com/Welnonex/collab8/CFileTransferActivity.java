/*
 * Shows the list of XMPP file transfers under a session header whose buttons (display, pause, full
 * screen, DND toggle, gateway, exam, help, close) mirror shared state held in the MainClass
 * singleton. onResume binds the header, builds a fresh list adapter, registers a transfer listener
 * and this observer, then queues refresh codes; onPause removes the observer. Observer events and
 * button taps become numeric messages on the hRefresh handler, whose cases update the views on the
 * UI thread. When the transfer list becomes empty, a very short CountDownTimer switches to the
 * participant view if this screen is still the current one.
 */
package com.Welnonex.collab8;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Adapter.CFileTransferAdapter;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.xmppfiletransfer.CXmppFileTransferManager;

import java.util.Observable;
import java.util.Observer;

public class CFileTransferActivity extends BaseActivity implements Observer, View.OnClickListener {
	private static final String Tag = "CFileTransferActivity";
	MainClass main;
	TextView tv_Display_Status;
	ImageButton displayME, btnParticipantList, btnFeaurePic, btnPauseScreen,
			btnFullScreen, btnClosePic, btnHelpPic ;


	private LinearLayout switcherCenter;
	private LinearLayout switcherLeft;

	private ImageButton viewGateway, btnHdrEExam;
	private ToggleButton toggleDnd;
	private TextView tvDNDModerator;
	private TextView tv_gateway_text;
	private LinearLayout llSwitchHeaderLeft;
	
	ListView listViewFileTransfers;
	CFileTransferAdapter customFileTransferAdapter;
	CXmppFileTransferManager xmppFileManager;
	private LinearLayout switcherRight;
	/**
	 * Pending timer that returns to the participant view once no transfers remain. Non-null means
	 * one is already running, which keeps a second from starting. The header buttons cancel it
	 * before navigating elsewhere.
	 */
	CountDownTimer outtimer;

	/**
	 * Shows the waiting-to-present state on the display button only while the shared waiting flag
	 * is set, and otherwise leaves the header alone; reached through message 1007.
	 */
	public void waitingImageStatus() {
		if (main.chkDisplayWaitingStatus) {
			main.setPresentWaiting(displayME, tv_Display_Status, CFileTransferActivity.this);
		}
	}
	
	/**
	 * Sets the display button and the pause and full-screen buttons from two shared flags, and the
	 * waiting flag takes priority. Waiting hides both buttons. Presenting shows pause and leaves
	 * full screen to fullDisplayButton. Neither flag hides both buttons and shows the stopped
	 * state.
	 */
	public void updateDisplayMe() {
		if (main.chkDisplayWaitingStatus) {
			main.setPresentWaiting(displayME, tv_Display_Status, CFileTransferActivity.this);
			btnPauseScreen.setVisibility(View.INVISIBLE);
			btnFullScreen.setVisibility(View.INVISIBLE);
		} else {
			if (main.mbDisplayMe) {
				main.setDisplayMeOn(displayME, tv_Display_Status, CFileTransferActivity.this);
				btnPauseScreen.setVisibility(View.VISIBLE);
			} else {
				btnPauseScreen.setVisibility(View.INVISIBLE);
				btnFullScreen.setVisibility(View.INVISIBLE);
				main.setStopDisplayUI(displayME, tv_Display_Status, CFileTransferActivity.this);
			}
		}
	}
	
	/**
	 * The full-screen button is visible only when mbDisplayMe and fullScreenDisplay are both true;
	 * any other combination hides it.
	 */
	public void fullDisplayButton() {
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
	 * Picks the pause button icon from stopWriteDataPause: not paused shows the pause icon, paused
	 * shows the resume icon. When not presenting it only hides the button and leaves the icon
	 * unchanged.
	 */
	public void stopWriteData() {
		if (main.mbDisplayMe) {
			if (!main.stopWriteDataPause) {
				btnPauseScreen
						.setImageResource(R.drawable.pausedisp);
			} else {
				btnPauseScreen
						.setImageResource(R.drawable.resumedisp);
			}
		} else {
			btnPauseScreen.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Call on create the class
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen from turning off while this activity is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_cfile_transfer);
		main = MainClass.getMainObj();
		// Marks this activity as current in the shared object; the auto-return timers check
		// main.currentContext to decide whether this screen is still showing.
		main.currentContext = this;
		main.chkcurrentActivity = this;
		setDetecting(true);
		// Fetched once per activity instance; onResume registers the list listener on this same
		// manager.
		xmppFileManager=main.getXMPPTransferManager();
		
		
	}

	/**
	 * Call on resume the class
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.v(Tag, "onResume");
		main = MainClass.getMainObj();
		setDetecting(true);
		// Nothing is set up when the shared object is missing or the NFC login/logout check is
		// set. When not connected, the user is sent back to the login flow instead.
		if (null != main && !main.nfcLoginLogoutChk) {
			if (null != main.lc && main.getLcBConnected()) {
				main.currentContext = this;
				main.addObserver(this);
				// The views must be bound before the queued refresh messages are handled, since
				// those cases write to these fields.
				attachHeaderResource();
				
				listViewFileTransfers=(ListView)findViewById(R.id.file_loading_list);
				// A new adapter is built on every resume, so the list starts from the manager's
				// current transfers each time.
				customFileTransferAdapter=new CFileTransferAdapter(CFileTransferActivity.this,listViewFileTransfers);
				listViewFileTransfers.setAdapter(customFileTransferAdapter);
				customFileTransferAdapter.notifyDataSetChanged();
				
				// List and progress changes arrive through this listener, possibly off the UI
				// thread; its methods post their work back to a UI thread.
				xmppFileManager.registerUIUpdateListener(uiFileTransferUpdateListener);
				
				
				
				// These are queued, not run inline. The handler processes them after onResume
				// returns and in this order, aligning the display button, full-screen button,
				// pause icon and waiting image with the shared flags.
				hRefresh.sendEmptyMessage(1000);
				hRefresh.sendEmptyMessage(1001);
				hRefresh.sendEmptyMessage(1002);
				hRefresh.sendEmptyMessage(1007);

				main.setUIChanged(true);

				if (main.isDNDFeatureEnabled) {

					// Admins and non-presentation users get the moderator layout when they are the
					// DND moderator, and the non-moderator layout otherwise. Presentation users
					// always get the non-moderator layout. Other user types change nothing here
					// but still get the DND button update.
					switch (main.appVariable.userType) {
					case NONPRESENTATION:

						if (main.isDNDModerator()) {
							main.updateDNDModertorStatus(tvDNDModerator,
									tv_Display_Status, tv_gateway_text,
									switcherCenter, switcherRight,
									switcherLeft);
						} else {
							main.updateNonDNDModertorStatus(tvDNDModerator,
									tv_Display_Status, tv_gateway_text,
									switcherLeft, switcherCenter,
									switcherRight, displayME);
						}

						break;
					case PRESENTATION_ADMIN:

						if (main.isDNDModerator()) {
							main.updateDNDModertorStatus(tvDNDModerator,
									tv_Display_Status, tv_gateway_text,
									switcherCenter, switcherRight,
									switcherLeft);
						} else {
							main.updateNonDNDModertorStatus(tvDNDModerator,
									tv_Display_Status, tv_gateway_text,
									switcherLeft, switcherCenter,
									switcherRight, displayME);
						}
						
						break;
					case PRESENTATION_USER:

						main.updateNonDNDModertorStatus(tvDNDModerator,
								tv_Display_Status, tv_gateway_text,
								switcherLeft, switcherCenter,
								switcherRight, displayME);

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
				main.switchToExamMode(llSwitchHeaderLeft);
				main.setUIChanged(true);

			} else {
				main.exitPrefLoginView(this);
			}
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.e(Tag, "onConfigurationChanged");
		main.setUIChanged(true);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling finishes this screen, the feature view is opened.
		main.setFeatureView(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops observer events while hidden; the transfer listener stays registered with the
		// manager.
		main.deleteObserver(this);
	}

	/**
	 * Binds the header views and attaches their listeners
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

		tvDNDModerator = (TextView) findViewById(R.id.txt_header_dnd_moderator_info);
		toggleDnd = (ToggleButton) findViewById(R.id.toggleDnd);
		viewGateway = (ImageButton) findViewById(R.id.hdrviewGateway);
		btnHdrEExam = (ImageButton) findViewById(R.id.hdreexam);
		switcherCenter = (LinearLayout) findViewById(R.id.switcherCenter);
		switcherRight = (LinearLayout) findViewById(R.id.switcherRight);
		switcherLeft = (LinearLayout) findViewById(R.id.switcherLeft);
		tv_gateway_text = (TextView) findViewById(R.id.textViewhdrvmd);
		llSwitchHeaderLeft=(LinearLayout)findViewById(R.id.switchHeaderLeft);

		displayME.setOnClickListener(this);
		btnParticipantList.setOnClickListener(this);
		btnFeaurePic.setOnClickListener(this);
		btnPauseScreen.setOnClickListener(this);
		btnFullScreen.setOnClickListener(this);
		btnClosePic.setOnClickListener(this);
		btnHelpPic.setOnClickListener(this);
		viewGateway.setOnClickListener(this);
		btnHdrEExam.setOnClickListener(this);

		toggleDnd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// only react to the user pressing the toggle, not to programmatic changes
				if (main.isDNDFeatureEnabled && toggleDnd.isPressed()) {
					if (isChecked) {
						// Enables or disables DND to match the new checked state. Messages 2017
						// and 2018 also reach these calls, by simulating a press on the toggle.
						main.enableDnd();
					} else {
						main.disableDND();
					}
				}
			}
		});
	}

	/**
	 * Used to update the class
	 */
	@Override
	public void update(Observable observable, final Object data) {
		Log.v(Tag, "update");

		// Every event first refreshes the display button state, then at most one branch below
		// queues a more specific code.
		hRefresh.sendEmptyMessage(1000);

		// Each string event maps to one handler code; for example "PresentStop" queues 1003, which
		// disconnects the display and hides the pause and full-screen buttons. The equals checks
		// are exact and case-sensitive, and only the XMPP branch matches by substring.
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
			// The flag is set on the observer's thread before 1004 is handled, so the handler
			// already sees presenting as true when it redraws.
			main.mbDisplayMe = true;
			hRefresh.sendEmptyMessage(1004);

		} else if (data.equals("PresentStop")) {
			hRefresh.sendEmptyMessage(1003);
		} else if (data.equals("ConditionNine")) {
			hRefresh.sendEmptyMessage(1005);
		} else if (data.equals("PRESENTREQUESTCOME")) {
			hRefresh.sendEmptyMessage(1008);
		} else if (((String)data).contains("XMPP_LIST_ADAPTER_UPDATE")) {
			
			// Any event containing XMPP_LIST_ADAPTER_UPDATE refreshes the list. The cast above
			// assumes the event data is a String.
			Message msg=new Message();
			msg.what=1009;			
			hRefresh.sendMessage(msg);
			
			
		} else if (data.equals(MainClass.DND_EVENT.NonDNDModeratorUpdate.getName())) {

			// DND and exam events pass their enum value as the message code. These values must
			// match the numbered cases in hRefresh to have any effect.
			hRefresh.sendEmptyMessage(MainClass.DND_EVENT.NonDNDModeratorUpdate.getValue());
		} else if (data.equals(MainClass.DND_EVENT.DNDModeratorUpdate.getName())) {

			hRefresh.sendEmptyMessage(MainClass.DND_EVENT.DNDModeratorUpdate.getValue());
		} else if (data.equals(MainClass.DND_EVENT.UpdateDNDButton.getName())) {

			hRefresh.sendEmptyMessage(MainClass.DND_EVENT.UpdateDNDButton.getValue());

		} else if (data.equals(MainClass.DND_EVENT.SetDNDAdmin.getName())) {

			hRefresh.sendEmptyMessage(MainClass.DND_EVENT.SetDNDAdmin.getValue());

		} else if (data.equals(MainClass.DND_EVENT.UnSetDNDAdmin.getName())) {

			hRefresh.sendEmptyMessage(MainClass.DND_EVENT.UnSetDNDAdmin.getValue());

		} else if (data.equals(MainClass.EExam_EVENT.ExamStarted.getName())) {

			hRefresh.sendEmptyMessage(MainClass.EExam_EVENT.ExamStarted.getValue());
		} else if (data.equals(MainClass.EExam_EVENT.ExamStopped.getName())) {

			hRefresh.sendEmptyMessage(MainClass.EExam_EVENT.ExamStopped.getValue());
		} else if (data.equals(MainClass.EExam_EVENT.ExamInvalid.getName())) {

			hRefresh.sendEmptyMessage(MainClass.EExam_EVENT.ExamInvalid.getValue());
		}

	}

	/**
	 * On click the listener
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.displaypic) {
			// Tapping the display button toggles presenting. If presenting but still waiting, it
			// pauses and restarts the display with pause cleared. If presenting for real, it
			// disconnects, clears any pause and shows the stopped state. If not presenting, it
			// starts the display with pause cleared.
			if (main.mbDisplayMe) {
				if (main.chkDisplayWaitingStatus) {
					main.setPresentWaiting(displayME, tv_Display_Status, CFileTransferActivity.this);
					btnPauseScreen.setVisibility(View.INVISIBLE);
					btnFullScreen.setVisibility(View.INVISIBLE);
					main.pauseDisplay();
					main.mbDisplayMe = true;
					main.displayME();
					main.stopWriteDataPause = false;
				} else {
					main.mbDisplayMe = false;
					main.disconnectDisplayME();
					// A paused display is un-paused on stop so the next start begins unpaused, and
					// 1000 then redraws the header.
					if (main.stopWriteDataPause) {
						hRefresh.sendEmptyMessage(1000);
						main.stopWriteDataPause = false;
						btnPauseScreen
								.setImageResource(R.drawable.resumedisp);
					}
					btnPauseScreen.setVisibility(View.INVISIBLE);
					btnFullScreen.setVisibility(View.INVISIBLE);
					main.setStopDisplayUI(displayME, tv_Display_Status, CFileTransferActivity.this);

				}
			} else {
			
				main.mbDisplayMe = true;
				main.displayME();
				main.stopWriteDataPause = false;

			}
			main.setUIChanged(true);

		} else if (id == R.id.headerparticipantpic) {
			// Cancels a pending auto-return so it cannot fire after the user has already chosen
			// another screen.
			if(outtimer!=null){
				outtimer.cancel();
				outtimer=null;
			}
			main.setParticipantView(CFileTransferActivity.this);

		} else if (id == R.id.featurepic) {

			if(outtimer!=null){
				outtimer.cancel();
				outtimer=null;
			}
			// The feature view opens only when DND does not block it.
			if (!main.blockedForDND()) {
				main.setFeatureView(CFileTransferActivity.this);
			}

		} else if (id == R.id.fullScreenImage) {

			// Going full screen first resumes a paused display and resets the pause icon.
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
			if(outtimer!=null){
				outtimer.cancel();
				outtimer=null;
			}
			
			// Logs out, closes this screen, records a shutdown exit and returns to the login view,
			// in that order.
			main.logout(CFileTransferActivity.this);
			finish();
			main.setExitPrefs(CFileTransferActivity.this, MainClass.ExitModeShutDown);
			main.setLoginView(this);
		} else if (id == R.id.helppic) {
			if(outtimer!=null){
				outtimer.cancel();
				outtimer=null;
			}
			main.showHelpActivity();

	
		} else if (id == R.id.hdrviewGateway) {

			// The gateway view opens only for a Windows gateway, and not while a presented display
			// is in the stopped-write state or media is playing; those cases show a toast instead.
			if(main.gatewayOperatingSystem ==MainClass.OSType.Windows){
				if (main.mbDisplayMe && main.isStopWriteData()) {
					CollabUtility.showToastLong(this, CollabUtility.getStringResource(getResources(), R.string.FEATURE_STOP_DISPLAY));
				} else {
					if (main.mediaController.multIsPlaying) {
						CollabUtility.showToastLong(this, CollabUtility.getStringResource(getResources(),R.string.FEATURE_PLEASE_STOP_MEDIA_TO_VIEW_GATEWAY));
					} else {
						main.pdfOpenSelectedStatus = true;
						main.setViewMainActivity(this);
					}
				}
			
			}
			
		}

	}


	 /**
	  * Created by the activity's field initializer, so it handles messages on the UI thread, and
	  * view updates posted from observers or other threads run there.
	  */
	 Handler hRefresh = new Handler(){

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
			case 1003:
				main.disconnectDisplayME();
				main.setStopDisplay(displayME, tv_Display_Status, CFileTransferActivity.this);
				btnPauseScreen.setVisibility(View.INVISIBLE);
				btnFullScreen.setVisibility(View.INVISIBLE);

				break;
			case 1004:
				main.chkDisplayWaitingStatus = false;
				main.setDisplayMeOn(displayME, tv_Display_Status, CFileTransferActivity.this);
				btnPauseScreen.setImageResource(R.drawable.pausedisp);
				btnPauseScreen.setVisibility(View.VISIBLE);
				break;

			case 1005:
				main.chkDisplayWaitingStatus = true;
				main.setPresentWaiting(displayME, tv_Display_Status, CFileTransferActivity.this);
				btnPauseScreen.setVisibility(View.INVISIBLE);
				break;
			case 1007:waitingImageStatus();break;
			case 1008:
				main.updateProcessRequest(CFileTransferActivity.this);
				break;
			case 1009: 
				customFileTransferAdapter.notifyDataSetChanged(); 
				
				
				// no transfers left: go back to the participant view shortly afterwards
				if(xmppFileManager.fileListForXmpp.size()<=0 && (Activity)main.currentContext instanceof CFileTransferActivity){
					
					if(outtimer==null){
						// Calls onFinish after about 10 ms, and its 5 ms ticks do nothing. The
						// current-screen check is repeated at finish because another activity may
						// have become current meanwhile.
						outtimer=new CountDownTimer(10, 5) {
							  public void onTick(long millisUntilFinished) {
							     }
							 public void onFinish() {
								  outtimer.cancel();
								  outtimer=null;
							
								 if((Activity)main.currentContext instanceof CFileTransferActivity){
									main.setParticipantView(CFileTransferActivity.this);
								}
							 }
						 }.start(); 
					}				
					
				}
				
				break;
			
			case 2014:main.stopDisplayNonDNDModerator(displayME, tv_Display_Status,btnFullScreen, btnPauseScreen);
					main.updateNonDNDModertorStatus(tvDNDModerator,	tv_Display_Status, tv_gateway_text,	switcherLeft, switcherCenter,switcherRight, displayME);
					break;
			case 2015:main.updateDNDModertorStatus(tvDNDModerator,tv_Display_Status, tv_gateway_text,switcherCenter, switcherRight,switcherLeft);break;
			case 2016:main.updateDNDButton(switcherRight, toggleDnd);break;
			// Marking the toggle pressed before performClick makes its listener see isPressed() as
			// true, so the simulated click really switches DND; pressed is cleared afterwards.
			case 2017: toggleDnd.setPressed(true);toggleDnd.performClick();toggleDnd.setPressed(false);break;
			case 2018:toggleDnd.setPressed(true);toggleDnd.performClick();toggleDnd.setPressed(false);break;
			case 2020: main.switchToExamMode(llSwitchHeaderLeft);break;
			// Acts like the back button, which also opens the feature view.
			case 2021:onBackPressed();break;
			}

			// Runs for every message, including codes that match no case above.
			main.setUIChanged(true);
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Callback registered with the transfer manager in onResume. It pushes list refreshes and
	 * per-row progress to the views.
	 */
	CXmppFileTransferManager.UIFileTransferUpdateListener uiFileTransferUpdateListener=new CXmppFileTransferManager.UIFileTransferUpdateListener() {
		
		@Override
		public void notifyListUpdate() {
			
			runOnUiThread(new Runnable() {
		        @Override
		        public void run() {
		        	
		        	Log.e(Tag, "notifyListUpdate");
		        	// Applies the same empty-list auto-return as message 1009, guarded by the same
		        	// single-timer check.
		        	customFileTransferAdapter.notifyDataSetChanged();
		        	
		        	if(xmppFileManager.fileListForXmpp.size()<=0 && (Activity)main.currentContext instanceof CFileTransferActivity){
						
						if(outtimer==null){
							outtimer=new CountDownTimer(10, 5) {
								  public void onTick(long millisUntilFinished) {
								     }
								 public void onFinish() {
									  outtimer.cancel();
									  outtimer=null;
								
									 if((Activity)main.currentContext instanceof CFileTransferActivity){
										main.setParticipantView(CFileTransferActivity.this);
									}
								 }
							 }.start(); 
						}				
						
					}
		        }
			});
					
			
		}

		@Override
		public void updateRowItem(final ProgressBar pbProgress, final int progress,
				final TextView tvProgress, final TextView tvamountwritten, final long amoutwritten) {
			

			((Activity)main.currentContext).runOnUiThread(new Runnable() {
		        @Override
		        public void run() {
		        	
		        	Log.e(Tag, "updateRowItem");
		        	
					if(pbProgress!=null)
						pbProgress.setProgress(progress);
					if(tvProgress!=null)
						tvProgress.setText(progress+"%");
					if(tvamountwritten!=null)
						tvamountwritten.setText(CollabUtility.readableFileSize(CollabUtility.parseIntToLong(amoutwritten)));
		        	
		        }
			});
		}
	};
}
