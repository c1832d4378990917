/*
 * Shows a PDF document (via the MuPDF base activity) under a header bar of collaboration controls,
 * and keeps that header in sync with the shared MainClass state. Each onResume fetches MainClass,
 * leaves for the login view if its connection is down, registers this activity as the current
 * context and as an observer, looks up the header views and posts refresh messages. MainClass
 * notifies through update(), which turns event strings into message codes posted to hRefresh.
 * hRefresh's handleMessage reads MainClass flags such as mbDisplayMe, chkDisplayWaitingStatus and
 * stopWriteDataPause to set button visibility and images. onPause removes the observer and cancels
 * the delayed timer.
 */
package com.Welnonex.collab8;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.MediaFileType;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.artifex.mupdf.view.ReaderView;
import com.artifex.mupdfdemo.MuPDFPageView;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Header clicks go through onClick; MainClass change notifications arrive in update().
 */
public class CDocumentViewerActivity extends MuPDFActivity implements View.OnClickListener,Observer {

	ImageButton btnParticipantList,btnFeaurePic,btnPauseScreen,btnFullScreen,btnClosePic,
	btnHelpPic;
	
	Button btnBack;
	private LinearLayout switcherLeft,switcherCenter,switcherRight;
	private TextView tvDNDModerator;
	private ImageButton viewGateway;
	private TextView tv_gateway_text;
	private ToggleButton toggleDnd;
	
	ImageButton displayME;
	private TextView tv_Display_Status;
	/**
	 * Created in each onResume for one delayed landscape check and cancelled in onPause; null when
	 * no check is scheduled.
	 */
	Timer tmrSendData;
	
	ImageView ivToggleHeader;
	View headerControlBar;
	/**
	 * Reassigned from MainClass.getMainObj() in every onResume, so it is null until the first
	 * resume.
	 */
	MainClass main;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Every branch ends by flagging the UI as changed; a switch to landscape also collapses
		// the header buttons.
		super.onConfigurationChanged(newConfig);
		Log.e("CDocumentViewerActivity", "onConfigurationChanged");
		main.setUIChanged(true);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
			hideHeaderButtons();
        }
		main.setUIChanged(true);
	}

	// Declaring Handler
	Handler hRefresh = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes 1000–1008 are posted by onResume and update(); codes 2014–2018 run the DND
			// status updates. The handler is created with the activity, so each case runs on the
			// main looper even when update() is called from another thread.
			switch (msg.what) {
			case 2014:
				main.stopDisplayNonDNDModerator(displayME,tv_Display_Status, btnFullScreen, btnPauseScreen);
				main.updateNonDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherLeft, switcherCenter, switcherRight, displayME);
			break;
			case 2015:
				main.updateDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherCenter,switcherRight,switcherLeft);
			break;
			case 2016:
				main.updateDNDButton(switcherRight,toggleDnd);
			break;
			case 2017:
				// Pressing before the click makes toggleDnd.isPressed() true inside its
				// checked-change listener, so the toggle reaches main.enableDnd() or
				// main.disableDND() as if a user had tapped it.
				toggleDnd.setPressed(true);
				toggleDnd.performClick();
				toggleDnd.setPressed(false);
			break;
			case 2018:
				toggleDnd.setPressed(true);
				toggleDnd.performClick();
				toggleDnd.setPressed(false);
			break;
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
				// Stops sharing: disconnects display-me, shows the stopped state and hides both
				// pause and full-screen buttons.
				main.disconnectDisplayME();
				main.setStopDisplay(displayME, tv_Display_Status, CDocumentViewerActivity.this);    
	            btnPauseScreen.setVisibility(View.INVISIBLE);
	            btnFullScreen.setVisibility(View.INVISIBLE);
			break;
			case 1004:
				// Presenting started: clears the waiting flag and shows the pause button with its
				// pause image.
				main.chkDisplayWaitingStatus = false;
    			main.setDisplayMeOn(displayME, tv_Display_Status, CDocumentViewerActivity.this);
    			btnPauseScreen.setImageResource(R.drawable.pausedisp);
    			btnPauseScreen.setVisibility(View.VISIBLE);
			break;
			case 1005:
				// Presenting is waiting: sets the waiting flag, which updateDisplayMe and
				// waitingImageStatus later read.
				main.chkDisplayWaitingStatus = true;
    			main.setPresentWaiting(displayME, tv_Display_Status, CDocumentViewerActivity.this);
    			btnPauseScreen.setVisibility(View.INVISIBLE);
			break;
			case 1007:
				waitingImageStatus();
			break;
			case 1008:
				main.updateProcessRequest(CDocumentViewerActivity.this);
			break;
			}
			// Runs after every message, including codes that match no case.
			main.setUIChanged(true);
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Only redraws the waiting state; it changes nothing when chkDisplayWaitingStatus is false.
	 */
	public void waitingImageStatus(){
		if (main.chkDisplayWaitingStatus) {
			main.setPresentWaiting(displayME, tv_Display_Status, this);
		}	
	}
	/**
	 * The waiting flag takes priority over mbDisplayMe. Waiting hides both buttons; display on
	 * shows pause only; display off hides both and shows the stopped state.
	 */
	public void updateDisplayMe() {
		if (main.chkDisplayWaitingStatus) {
			main.setPresentWaiting(displayME, tv_Display_Status, this);
			btnPauseScreen.setVisibility(View.INVISIBLE);
			btnFullScreen.setVisibility(View.INVISIBLE);
		}else{
			if (main.mbDisplayMe) {
				main.setDisplayMeOn(displayME, tv_Display_Status, this);
				btnPauseScreen.setVisibility(View.VISIBLE);
			}else{
				btnPauseScreen.setVisibility(View.INVISIBLE);
				btnFullScreen.setVisibility(View.INVISIBLE);
				main.setStopDisplayUI(displayME, tv_Display_Status, this);	
			}
		}
	}
	
	/**
	 * Full-screen is shown only when both mbDisplayMe and fullScreenDisplay are true.
	 */
	public void fullDisplayButton(){
		if (main.mbDisplayMe) {
			if (main.fullScreenDisplay) {
				btnFullScreen.setVisibility(View.VISIBLE);
			}else{
				btnFullScreen.setVisibility(View.INVISIBLE);
			}
		}else{
			btnFullScreen.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * While displaying, the pause button image reflects stopWriteDataPause (true shows the resume
	 * image); when not displaying, the button is hidden.
	 */
	public void stopWriteData(){
		if (main.mbDisplayMe) {
			if (!main.stopWriteDataPause) {
				btnPauseScreen.setImageResource(R.drawable.pausedisp);
			}else{
				btnPauseScreen.setImageResource(R.drawable.resumedisp);
			}
		}else{
			btnPauseScreen.setVisibility(View.INVISIBLE);
				
		}
	}
	
	/**
	 * Must run after the base activity has set the content layout, because every view here comes
	 * from findViewById. onResume calls it on each resume, so views are looked up again and
	 * listeners rebound.
	 */
	public void attachHeaderResource() {
		tv_Display_Status = (TextView) findViewById(R.id.txt_header_display_status);
		displayME         = (ImageButton) findViewById(R.id.displaypic);
		btnParticipantList = (ImageButton) findViewById(R.id.headerparticipantpic);
		btnFeaurePic       = (ImageButton) findViewById(R.id.featurepic);
		btnPauseScreen = (ImageButton) findViewById(R.id.pauseScreenImage);
		btnFullScreen  = (ImageButton) findViewById(R.id.fullScreenImage);
		btnClosePic        = (ImageButton) findViewById(R.id.closepic);
		btnHelpPic         = (ImageButton) findViewById(R.id.helppic);
		tvDNDModerator     = (TextView) findViewById(R.id.txt_header_dnd_moderator_info);
		toggleDnd          = (ToggleButton) findViewById(R.id.toggleDnd);
		viewGateway        = (ImageButton) findViewById(R.id.hdrviewGateway);
		switcherCenter     = (LinearLayout) findViewById(R.id.switcherCenter);
		switcherRight      = (LinearLayout) findViewById(R.id.switcherRight);
		switcherLeft       = (LinearLayout) findViewById(R.id.switcherLeft);
		tv_gateway_text    = (TextView) findViewById(R.id.textViewhdrvmd);
		btnBack     	   = (Button) findViewById(R.id.btnBack);
		
		ivToggleHeader = (ImageView) findViewById(R.id.ivToggleHeader);
		headerControlBar = (findViewById(R.id.headerControlBar));
		ivToggleHeader.setOnClickListener(new View.OnClickListener() {			
			
			@Override
			public void onClick(View v) {				
				// The header toggle image uses mTopBarSwitcher's visibility to decide whether to
				// hide or show the buttons.
				if(mTopBarSwitcher.getVisibility() == View.VISIBLE)
					hideButtons();
				else
					showButtons();
			}
		});
		
		displayME.setOnClickListener(this);
		btnParticipantList.setOnClickListener(this);
		btnFeaurePic.setOnClickListener(this);
		btnPauseScreen.setOnClickListener(this);
		btnFullScreen.setOnClickListener(this);
		btnClosePic.setOnClickListener(this);
		btnHelpPic.setOnClickListener(this);
		viewGateway.setOnClickListener(this);
		
		toggleDnd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Acts only when the DND feature is enabled and the toggle is pressed. Checked
				// changes made by code without a press are ignored.
				if (main.isDNDFeatureEnabled) {
					if (toggleDnd.isPressed()) {
						if (isChecked) {
							main.enableDnd();
						} else {
							main.disableDND();
						}
					}
				}
			}
		});
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Keeps the screen on while the document is shown.
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	public void onResume() {
		super.onResume();

		Log.v("onResume is Called "," in CDocumentViewerActivity is Called ");
		main = MainClass.getMainObj();
		
		// Without a connected link the activity sends the user back to login and skips all header
		// setup.
		if(main.lc == null || main.getLcBConnected() == false)
		{
			main.exitPrefLoginView(this);
			return;
		}
		
		// With no document core, onBackPressed returns to the multimedia view; the later core
		// check then skips the DND header setup.
		if (getCore() == null)
		{
			onBackPressed();
		}
		else
		{
			// Registers this activity as the current context and observer before the first
			// refresh, so updates from MainClass reach this instance.
			main.registerPacketListener();
			main.currentContext = this;
			main.chkcurrentActivity = this;
			main.addObserver(this);
			attachHeaderResource();

			// Sends queued messages that set the display-me state, full-screen button, pause image
			// and waiting image in that order.
			hRefresh.sendEmptyMessage(1000);
			hRefresh.sendEmptyMessage(1001);
			hRefresh.sendEmptyMessage(1002);
			hRefresh.sendEmptyMessage(1007);
			main.setUIChanged(true);
			main.setMediaFileType(MediaFileType.PDF);
			
			// After 2.5 seconds, re-hides header buttons if the device is in landscape. The task
			// runs on the timer thread, so it hops to the UI thread through main.currentContext.
			tmrSendData  = new Timer();
			tmrSendData.schedule(new TimerTask() {
				@Override
				public void run() {
					((Activity) main.currentContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
								hideHeaderButtons();
							}
						}
					});
				}
			}, 2500);
		}
		
		// Chooses the DND header layout from user type and moderator role; a presentation user
		// always gets the non-moderator layout.
		if (core != null) {
			if (main.isDNDFeatureEnabled) {
				switch (main.appVariable.userType) {
				case NONPRESENTATION:
					if (main.isDNDModerator()) {
						main.updateDNDModertorStatus(tvDNDModerator,tv_Display_Status, tv_gateway_text,switcherCenter,switcherRight, switcherLeft);
					} else {
						main.updateNonDNDModertorStatus(tvDNDModerator,tv_Display_Status, tv_gateway_text,switcherLeft,switcherCenter, switcherRight, displayME);
					}
					break;
				case PRESENTATION_USER:
					main.updateNonDNDModertorStatus(tvDNDModerator,tv_Display_Status, tv_gateway_text,switcherLeft,switcherCenter, switcherRight, displayME);
					break;
				case PRESENTATION_ADMIN:
					if (main.isDNDModerator()) {
						main.updateDNDModertorStatus(tvDNDModerator,tv_Display_Status, tv_gateway_text,switcherCenter,switcherRight, switcherLeft);
					} else {
						main.updateNonDNDModertorStatus(tvDNDModerator,tv_Display_Status, tv_gateway_text,switcherLeft,switcherCenter, switcherRight, displayME);
					}
					break;
				default:
					break;
				}
				main.updateDNDButton(switcherRight, toggleDnd);
			}else{
				main.noDNDFeature(tvDNDModerator,tv_Display_Status, tv_gateway_text,switcherCenter,switcherRight, switcherLeft);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.v("onPause method"," is Called in CDocumentViewer Activity "); 
         
		// Stops MainClass notifications while paused; onResume adds the observer again.
		main.deleteObserver(this);
		
		if(tmrSendData != null)
		{
			tmrSendData.cancel();
			tmrSendData.purge();
			tmrSendData = null;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Going back is refused while a page is still loading or while DND blocks navigation.
		if (!blockIfLoadingBsyPDFLoading()&&!main.blockedForDND()) {
			main.setMultimediaView(this);
		}
	}
		
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Display-me button: starts sharing when off. When on and waiting, it pauses and requests
		// display again; when on and not waiting, it disconnects and shows the stopped state.
		if (id == R.id.displaypic) {
            if(main.mbDisplayMe){
                if(main.chkDisplayWaitingStatus){
                    main.setPresentWaiting(displayME, tv_Display_Status, this);
                    btnPauseScreen.setVisibility(View.INVISIBLE);
                    btnFullScreen.setVisibility(View.INVISIBLE);
                    main.pauseDisplay();
                    main.mbDisplayMe = true;
                    main.displayME();
                    main.stopWriteDataPause = false;
                }else{
                    main.mbDisplayMe = false;
                    main.disconnectDisplayME();
                    if(main.stopWriteDataPause){
                        // Calls the handler directly, not through the queue, so the 1004 UI
                        // changes happen before the lines below override the pause button.
                        hRefresh.handleMessage(hRefresh.obtainMessage(1004));
                        main.stopWriteDataPause = false;
                        btnPauseScreen.setImageResource(R.drawable.resumedisp);
                    }
                    btnPauseScreen.setVisibility(View.INVISIBLE);
                    btnFullScreen.setVisibility(View.INVISIBLE);
                    main.setStopDisplayUI(displayME, tv_Display_Status, this);
                }
            }else{
                main.mbDisplayMe = true;
                main.displayME();
                main.stopWriteDataPause = false;
            }
			main.setUIChanged(true);
		} else if (id == R.id.headerparticipantpic) {
			if(!blockIfLoadingBsyPDFLoading()){
	    		main.setParticipantView(this);
	    	}
		} else if (id == R.id.featurepic) {
	    	if(!blockIfLoadingBsyPDFLoading()&&!main.blockedForDND()){
	    		main.setFeatureView(this);
	    	}
		} else if (id == R.id.fullScreenImage) {
			 // A paused display is resumed before the full-screen request is sent, and the pause
			 // button goes back to its pause image.
			 if(main.stopWriteDataPause){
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
			// Logs out, finishes this activity, then records the shutdown exit mode and opens the
			// login view.
			if(!blockIfLoadingBsyPDFLoading()){
		    	main.logout(this);
		    	finish();
				main.setExitPrefs(this, MainClass.ExitModeShutDown);
		    	main.setLoginView(this);
	    	}
		} else if (id == R.id.helppic) {
			if(!blockIfLoadingBsyPDFLoading()){
		    	main.showHelpActivity();
	    	}
		} else if (id == R.id.btnBack) {
	    	onBackPressed();
		} else if (id == R.id.hdrviewGateway) {
			// Gateway view only applies to a Windows gateway. It is refused while sharing with
			// data writing stopped, or while media is playing.
			if (main.gatewayOperatingSystem == MainClass.OSType.Windows) {
				if (main.mbDisplayMe && main.isStopWriteData()) {
					CollabUtility.showToastLong(this, CollabUtility.getStringResource(getResources(), R.string.FEATURE_STOP_DISPLAY));
					return;
				}
				if(main.mediaController.multIsPlaying)
				{
					CollabUtility.showToastLong(this, CollabUtility.getStringResource(getResources(),R.string.FEATURE_PLEASE_STOP_MEDIA_TO_VIEW_GATEWAY));
					return;
				}				
				main.pdfOpenSelectedStatus = true;
				main.setViewMainActivity(this);
			}
		}
		
	}
	
	/**
	 * Returns true and shows a "please wait" toast when the displayed page still has a progress
	 * bar. It returns false when there is no document view.
	 */
	public Boolean blockIfLoadingBsyPDFLoading(){
		ReaderView docview = getDocView();
        if (docview != null) {
            MuPDFPageView pageView = (MuPDFPageView) docview.getDisplayedView();
            // A null progress bar means the displayed page has finished loading.
            if(pageView.getProgressBar()==null){
                return false;
            }else{
            	CollabUtility.showThreadFreeToastLong(CDocumentViewerActivity.this, CollabUtility.getStringResource(main.currentContext.getResources(), R.string.CDOCUMENT_VIEWER_PDF_PLEASE_WAIT_DOCUMENT_IS_LOADING));
                return true;
            }
        }
        return false;
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Logs if the displayed page is still loading
		int i = 0;
		// Only logs; stopping is never blocked.
		if(blockIfLoadingBsyPDFLoading()){
			Log.i("blockIfLoadingBsyPDFLoading", ""+i);
			i++;
		}
	}
	
	@Override
	public void update(Observable observable, Object data) {
		Log.v("update method is Called ","from CDocumentViewereActivity Called ");
		// Every notification refreshes display-me state first, then matching strings post further
		// codes. Several strings can match one value in turn, but only one DND event is checked.
		hRefresh.sendEmptyMessage(1000);
		if (data.equals("FullScreen")) {
			hRefresh.sendEmptyMessage(1001);
		}
		if (data.equals("FULL")) {
			hRefresh.sendEmptyMessage(1001);
		}
		if (data.equals("NOTFULL")) {
			hRefresh.sendEmptyMessage(1001);
		}
		if (data.equals("7|Full Screen")) {
			hRefresh.sendEmptyMessage(1003);
		}
		if(data.equals("MEDIAPLAYING"))
		{
			hRefresh.sendEmptyMessage(1003);
		}
		if (data.equals("Present")) {
			main.mbDisplayMe = true;
			hRefresh.sendEmptyMessage(1004);
		}
		if(data.equals("PresentStop")){
			
			hRefresh.sendEmptyMessage(1003);
		}
		
		if (data.equals("ConditionNine")) {
			hRefresh.sendEmptyMessage(1005);
		}
		// The DND event names are compared only when data is not "PRESENTREQUESTCOME". Each match
		// posts that event's value, which the 2014–2018 cases handle.
		if(data.equals("PRESENTREQUESTCOME")){
			hRefresh.sendEmptyMessage(1008); 
		}
		 else if (data.equals(MainClass.DND_EVENT.NonDNDModeratorUpdate.getName())){
			hRefresh.sendEmptyMessage(MainClass.DND_EVENT.NonDNDModeratorUpdate.getValue());
		}else if (data.equals(MainClass.DND_EVENT.DNDModeratorUpdate.getName())){
			hRefresh.sendEmptyMessage(MainClass.DND_EVENT.DNDModeratorUpdate.getValue());
		 }else if (data.equals(MainClass.DND_EVENT.UpdateDNDButton.getName())){
			hRefresh.sendEmptyMessage(MainClass.DND_EVENT.UpdateDNDButton.getValue());
		 }else if (data.equals(MainClass.DND_EVENT.SetDNDAdmin.getName())){
			hRefresh.sendEmptyMessage(MainClass.DND_EVENT.SetDNDAdmin.getValue());
		}else if (data.equals(MainClass.DND_EVENT.UnSetDNDAdmin.getName())){
			hRefresh.sendEmptyMessage(MainClass.DND_EVENT.UnSetDNDAdmin.getValue());
		}
		
	}
}
