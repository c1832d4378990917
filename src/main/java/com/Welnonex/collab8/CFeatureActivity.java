/*
 * Runs the main feature screen: a grid of features plus header buttons for presenting ("display
 * me"), full screen, pause, Do Not Disturb (DND), gateway view, help and exit. All session state
 * lives in the shared MainClass singleton, which this activity observes. update() turns each
 * string event from MainClass into a numeric code and posts it to hRefresh, whose handleMessage
 * changes the widgets on the UI thread. onResume re-registers the observer and replays the refresh
 * codes so the header matches state that changed while the screen was hidden. onPause and onStop
 * unregister it, and onActivityResult passes a picked file to the XMPP transfer manager.
 */
package com.Welnonex.collab8;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Adapter.FeatureGridAdapter;
import com.CalraDor.collab8.GetImageFilePath;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.xmppfiletransfer.CXmppFileTransferManager;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

public class CFeatureActivity extends BaseActivity  implements View.OnClickListener,Observer {
	private LinearLayout switcherRight,switcherCenter,switcherLeft;
	private static final String Tag = CFeatureActivity.class.getSimpleName();
	MainClass main;
	private ImageButton participantActivity,displayME,fullScreen,pauseScreen,closePic,helpPic,viewGateway;
	private TextView tv_Display_Status,tvDNDModerator,tv_gateway_text;
	private ToggleButton toggleDnd;
	GridView gridFeature;
 	FeatureGridAdapter featureGridAdapter;
 	private CXmppFileTransferManager xmppFileManager;
	
	
	/**
	 * Built during activity construction on the main thread, so messages are handled there. Codes
	 * 1000 to 1007 drive the display buttons, 2014 to 2018 the DND header and toggle, and 2120 or
	 * 2121 refresh the grid. Case labels must match the codes that update() posts, including the
	 * values returned by DND_EVENT and POLL_EVENT getValue().
	 */
	Handler hRefresh = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case 1000:
				updateDisplayMe();
				break;			
			case 1001:
				fullDisplayButton();
				break;
			case 1002:
				main.disconnectDisplayME();
				main.setStopDisplay(displayME, tv_Display_Status, CFeatureActivity.this);
				fullScreen.setVisibility(View.INVISIBLE);
				pauseScreen.setVisibility(View.INVISIBLE);
				break;
			case 1003:
				stopWriteData();
				break;
			case 1004:
				main.chkDisplayWaitingStatus= false;
				main.setDisplayMeOn(displayME, tv_Display_Status,CFeatureActivity.this);
				pauseScreen.setImageResource(R.drawable.pausedisp);
				pauseScreen.setVisibility(View.VISIBLE);
				break;
			case 1005:
				main.chkDisplayWaitingStatus=true;
				main.setPresentWaiting(displayME, tv_Display_Status,CFeatureActivity.this);
				pauseScreen.setVisibility(View.INVISIBLE);
				break;
			case 1006:
				waitingImageStatus();
				break;		
			case 1007:
				main.updateProcessRequest(CFeatureActivity.this);
				break;		
			case 2014:
				main.stopDisplayNonDNDModerator(displayME, tv_Display_Status, fullScreen, pauseScreen);				
				main.updateNonDNDModertorStatus(tvDNDModerator,tv_Display_Status,tv_gateway_text, switcherLeft, switcherCenter, switcherRight,displayME);				
				break;
			case 2015:				
				main.updateDNDModertorStatus(tvDNDModerator,tv_Display_Status,tv_gateway_text, switcherCenter, switcherRight, switcherLeft);
				break;	
			case 2016:						
				main.updateDNDButton(switcherRight, toggleDnd);
				break;	
			case 2017:
				// Simulates a user tap: performClick flips the checked state, and setPressed(true)
				// lets the listener's isPressed() check pass, so enableDnd or disableDND runs.
				// 2018 does the same.
				toggleDnd.setPressed(true);
				toggleDnd.performClick();
				toggleDnd.setPressed(false);
				break;
			case 2018:
				toggleDnd.setPressed(true);
				toggleDnd.performClick();
				toggleDnd.setPressed(false);
				break;
			case 2120:
				featureGridAdapter.notifyDataSetChanged();
				break;
			case 2121:
				featureGridAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			// Runs for every message, including unknown codes, so any refresh marks the UI as
			// changed.
			main.setUIChanged(true);
			super.handleMessage(msg);
		}			
	};
	
	/**
	 * Re-applies the waiting look only while a display request is pending; otherwise it leaves the
	 * widgets unchanged.
	 */
	public void waitingImageStatus(){
		if(main.chkDisplayWaitingStatus){
			main.setPresentWaiting(displayME, tv_Display_Status,CFeatureActivity.this);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {		
		super.onConfigurationChanged(newConfig);
		Log.e(Tag, "onConfigurationChanged");
		main.setUIChanged(true);
	}
	
	/**
	 * Picks one of three header states, and the waiting state wins over mbDisplayMe. Waiting hides
	 * both pause and full screen. Displaying shows pause but leaves full-screen visibility to
	 * fullDisplayButton. Stopped hides both.
	 */
	public void updateDisplayMe(){
		if(main.chkDisplayWaitingStatus){
			main.setPresentWaiting(displayME, tv_Display_Status, this);
			pauseScreen.setVisibility(View.INVISIBLE);
			fullScreen.setVisibility(View.INVISIBLE);
		}else{
			if(main.mbDisplayMe){
				main.setDisplayMeOn(displayME, tv_Display_Status, this);
				pauseScreen.setVisibility(View.VISIBLE);
			}else{				
				pauseScreen.setVisibility(View.INVISIBLE);
				fullScreen.setVisibility(View.INVISIBLE);
				main.setStopDisplayUI(displayME, tv_Display_Status, CFeatureActivity.this);
			}
		}
	}
	
	/**
	 * Full screen is visible only when both mbDisplayMe and fullScreenDisplay are true. Every
	 * other combination hides it.
	 */
	public void fullDisplayButton()
	{
		if(main.mbDisplayMe){
			if(main.fullScreenDisplay){ 
				fullScreen.setVisibility(View.VISIBLE);
			}else{
				fullScreen.setVisibility(View.INVISIBLE);
			}
		}else{
			fullScreen.setVisibility(View.INVISIBLE); 
		}		
	}
	
	/**
	 * Only swaps the pause icon (pause while writing, resume while paused) and does not make the
	 * button visible. When not displaying, it hides the button.
	 */
	public void stopWriteData(){		
		if(main.mbDisplayMe){
			if(!main.stopWriteDataPause){				
				pauseScreen.setImageResource(R.drawable.pausedisp);
			}else{				
				pauseScreen.setImageResource(R.drawable.resumedisp);
			}
		}else{
			pauseScreen.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen from sleeping while this activity is in front.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_cfeature);
		main = MainClass.getMainObj();
		main.currentContext = this;
		main.chkcurrentActivity = this;
		// Messages that update() posts during onCreate are handled only after onCreate returns,
		// because the handler runs on this same thread. By then every widget below is bound.
		main.addObserver(this);
		main.registerPacketListener();
		setDetecting(true);		
		tv_Display_Status = (TextView)findViewById(R.id.txt_header_display_status);		
		participantActivity = (ImageButton)findViewById(R.id.headerparticipantpic);		
		displayME = (ImageButton)findViewById(R.id.displaypic);
		fullScreen = (ImageButton)findViewById(R.id.fullScreenImage);
		pauseScreen = (ImageButton)findViewById(R.id.pauseScreenImage);
		closePic = (ImageButton)findViewById(R.id.closepic);
		helpPic = (ImageButton)findViewById(R.id.helppic);		
		tvDNDModerator = (TextView)findViewById(R.id.txt_header_dnd_moderator_info);
		toggleDnd = (ToggleButton)findViewById(R.id.toggleDnd);
		viewGateway = (ImageButton)findViewById(R.id.hdrviewGateway);		
		switcherCenter = (LinearLayout)findViewById(R.id.switcherCenter);
		switcherRight = (LinearLayout)findViewById(R.id.switcherRight);
		switcherLeft =  (LinearLayout)findViewById(R.id.switcherLeft);
		tv_gateway_text = (TextView)findViewById(R.id.textViewhdrvmd);		
		// The adapter shows main.featureList. Codes 2120 and 2121 refresh it after that list
		// changes.
		featureGridAdapter = new FeatureGridAdapter(main.featureList);
		gridFeature = (GridView)findViewById(R.id.gridFeature);
		gridFeature.setAdapter(featureGridAdapter);		
		viewGateway.setOnClickListener(this);
		participantActivity.setOnClickListener(this);
		displayME.setOnClickListener(this);
		fullScreen.setOnClickListener(this);
		pauseScreen.setOnClickListener(this);
		closePic.setOnClickListener(this);
		helpPic.setOnClickListener(this);		
		toggleDnd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {							
				// Only react to user presses, not to programmatic state changes
				if(main.isDNDFeatureEnabled && toggleDnd.isPressed()) {
					if(isChecked){
						main.enableDnd();
					}else{
						main.disableDND();
					}
				} 
			}
		});		
		// Returns false so the grid still scrolls and receives item clicks. The listener only
		// flags a UI change on finger-up or scroll.
		gridFeature.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {            	
                switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                	main.setUIChanged(true);
                	break;
                case MotionEvent.ACTION_SCROLL:
                	main.setUIChanged(true);
                    break;
                default:
                	break;
                }
                return false;
            }
        });						
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Does nothing at all while an NFC login or logout is in progress.
		if(main!=null  && !main.nfcLoginLogoutChk)
		{
			main.currentContext = this;
			// Equivalent to lc != null and connected. Otherwise the user is sent back to the login
			// view.
			if(!(main.lc==null || !main.getLcBConnected()))
			{
				main.addObserver(this);
				setDetecting(true);
				// Replays the display, full-screen, pause-icon and waiting refreshes, because
				// observer events were missed while paused.
				hRefresh.sendEmptyMessage(1000);
				hRefresh.sendEmptyMessage(1001);
				hRefresh.sendEmptyMessage(1003);
				hRefresh.sendEmptyMessage(1006);
				main.setUIChanged(true);
				// isOutOfContext is cleared unless a screen share is pending. A pending share
				// flagged out of context shows its message once here, and then the flag is
				// cleared.
				if(!main.isShareScreenPending){
					main.isOutOfContext=false;
				}
								
				if(main.isShareScreenPending && main.isOutOfContext){
					main.shareScreenMessage();
					main.isOutOfContext=false;
				}						
				// DND moderators among NONPRESENTATION and PRESENTATION_ADMIN users get the
				// moderator header. Everyone else, including every PRESENTATION_USER, gets the
				// non-moderator header. Other user types skip the switch and only get the DND
				// button update.
				if (main.isDNDFeatureEnabled) {																		
					switch (main.appVariable.userType) {
					case NONPRESENTATION:						
						if (main.isDNDModerator()) {
							main.updateDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherCenter, switcherRight, switcherLeft);							
						} else {
							main.updateNonDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherLeft, switcherCenter, switcherRight, displayME);															
						}
						break;
					case PRESENTATION_ADMIN:
						if(main.isDNDModerator()){
							main.updateDNDModertorStatus(tvDNDModerator,tv_Display_Status,tv_gateway_text, switcherCenter, switcherRight, switcherLeft);																				
						}else{
							main.updateNonDNDModertorStatus(tvDNDModerator,tv_Display_Status,tv_gateway_text, switcherLeft, switcherCenter, switcherRight,displayME);							
						}						
						break;
					case PRESENTATION_USER:						
						main.updateNonDNDModertorStatus(tvDNDModerator, tv_Display_Status, tv_gateway_text, switcherLeft, switcherCenter, switcherRight,displayME);										
						break;					
					}
					main.updateDNDButton(switcherRight, toggleDnd);
				} else {					
					main.noDNDFeature(tvDNDModerator,tv_Display_Status,tv_gateway_text,switcherCenter,switcherRight,switcherLeft);
				}
			}else{
				main.exitPrefLoginView(this);
			}
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
		Log.v(getClass().getSimpleName(), "onRestart:");
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		Log.v(getClass().getSimpleName(), "onPause:");
		// Also done in onStop. java.util.Observable ignores removal of an observer that is not
		// registered, so the repeat is harmless.
		main.deleteObserver(this);
		main.hideCloudShareDialog();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.v(getClass().getSimpleName(), "onStop:");
		main.deleteObserver(this);
	}

	/**
	 * Empty on purpose: the back key does not close this screen, so leaving goes through the close
	 * button.
	 */
	@Override
	public void onBackPressed() {	
	}

	@Override
	public void update(Observable observable, Object data) {
		// Codes 1000 and 1001 are posted for every event. data must be non-null, since equals is
		// called on it. Example: for "Present", mbDisplayMe is set before the queued 1000 runs, so
		// updateDisplayMe takes the displaying branch, and then 1004 sets the pause icon.
		hRefresh.sendEmptyMessage(1000);		
		hRefresh.sendEmptyMessage(1001);
		if(data.equals("FullScreen")){
			hRefresh.sendEmptyMessage(1001);
		}else if(data.equals("7|Full Screen")){
			hRefresh.sendEmptyMessage(1002);
		}else if(data.equals("FULL")){
			hRefresh.sendEmptyMessage(1001);
		}else if(data.equals("NOTFULL")){
			hRefresh.sendEmptyMessage(1001);
		}else if(data.equals("MEDIAPLAYING")){
			hRefresh.sendEmptyMessage(1002);
		}else if(data.equals("Present")){
			main.mbDisplayMe = true;
			hRefresh.sendEmptyMessage(1004);
		}else if(data.equals("PresentStop")){
			hRefresh.sendEmptyMessage(1002);
		}else if(data.equals("ConditionNine")){
			hRefresh.sendEmptyMessage(1005);
		}
		
		// A separate chain from the one above, so it is checked for every event.
		if(data.equals("PRESENTREQUESTCOME")){
			hRefresh.sendEmptyMessage(1007);
		}
		// Unlike the other events, this one calls MainClass directly on the thread that delivered
		// the update, not through hRefresh.
		if(data.equals("CSKYDRIVEACTIVITYISVISIBLE")){
			main.showSkyDriveActivity(this);
		}else if(data.equals(MainClass.DND_EVENT.NonDNDModeratorUpdate.getName())){
			hRefresh.sendEmptyMessage(MainClass.DND_EVENT.NonDNDModeratorUpdate.getValue());
		}else if(data.equals(MainClass.DND_EVENT.DNDModeratorUpdate.getName())){
			hRefresh.sendEmptyMessage(MainClass.DND_EVENT.DNDModeratorUpdate.getValue());
		}else if(data.equals(MainClass.DND_EVENT.UpdateDNDButton.getName())){
			hRefresh.sendEmptyMessage(MainClass.DND_EVENT.UpdateDNDButton.getValue());
		}else if(data.equals(MainClass.DND_EVENT.SetDNDAdmin.getName())){
			hRefresh.sendEmptyMessage(MainClass.DND_EVENT.SetDNDAdmin.getValue());
		}else if(data.equals(MainClass.DND_EVENT.UnSetDNDAdmin.getName())){
			hRefresh.sendEmptyMessage(MainClass.DND_EVENT.UnSetDNDAdmin.getValue());
		}else if(data.equals(MainClass.POLL_EVENT.PollStarted.getName())){
			hRefresh.sendEmptyMessage(MainClass.POLL_EVENT.PollStarted.getValue());
		}
		main.setUIChanged(true);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.headerparticipantpic){
			main.setParticipantView(this);
		}else if(id == R.id.displaypic){
			// The display button toggles three ways. While waiting, it pauses and then re-requests
			// the display. While displaying, it stops. While stopped, it starts.
			if(main.mbDisplayMe){
				// Re-sends the display request (pause, then displayME) and clears the paused flag,
				// keeping the waiting look.
				if(main.chkDisplayWaitingStatus){
					main.setPresentWaiting(displayME, tv_Display_Status, this);
					pauseScreen.setVisibility(View.INVISIBLE);
					fullScreen.setVisibility(View.INVISIBLE);
					main.pauseDisplay();
					main.mbDisplayMe = true;
					main.displayME(); 
					main.stopWriteDataPause= false;
				}else{
				// Stopping the display: if writes were paused, the pause-icon refresh is queued
				// and the flag is cleared before the buttons are hidden.
				main.mbDisplayMe = false;
				main.disconnectDisplayME();
				if(main.stopWriteDataPause){								
					hRefresh.sendEmptyMessage(1003);
					main.stopWriteDataPause = false;
					pauseScreen.setImageResource(R.drawable.resumedisp);
				}
				pauseScreen.setVisibility(View.INVISIBLE);
				fullScreen.setVisibility(View.INVISIBLE);
				main.setStopDisplayUI(displayME, tv_Display_Status, CFeatureActivity.this);
				}
			}else{
				// Starting the display. The buttons update later, when MainClass reports the new
				// state through update().
				main.mbDisplayMe = true;
				main.displayME();
				main.stopWriteDataPause = false;
			}
			main.setUIChanged(true);
		}else if(id == R.id.fullScreenImage){
			// Resumes a paused display first, so full screen never starts in the paused state.
			if(main.stopWriteDataPause){				
				pauseScreen.setImageResource(R.drawable.pausedisp);
				main.resumeDisplay();				
				main.stopWriteDataPause = false;
			}			
			main.fullScreenMessage();
			main.setUIChanged(true);
		}else if(id == R.id.pauseScreenImage){
			main.pauseDisplayUI(pauseScreen);
			main.setUIChanged(true);
		}else if(id == R.id.closepic){
			// Logs out and finishes this activity, then records a shutdown exit and opens the
			// login view.
			main.logout(this);
			finish();
			main.setExitPrefs(this,MainClass.ExitModeShutDown);
			this.main.setLoginView(this);
		}else if(id == R.id.helppic){
			main.showHelpActivity();		
		}else if(id == R.id.hdrviewGateway){
			// Gateway viewing works only for a Windows gateway. It is refused with a toast while
			// displaying with data writes stopped or while media plays.
			if(main.gatewayOperatingSystem==MainClass.OSType.Windows){
				if(main.mbDisplayMe && main.isStopWriteData()){
			    	CollabUtility.showToastLong(this, CollabUtility.getStringResource(getResources(), R.string.FEATURE_STOP_DISPLAY));			    	
				}else if(main.mediaController.multIsPlaying){
			    	CollabUtility.showToastLong(this, CollabUtility.getStringResource(getResources(), R.string.FEATURE_PLEASE_STOP_MEDIA_TO_VIEW_GATEWAY));			    	
				}else{
					main.pdfOpenSelectedStatus = true;
					main.setViewMainActivity(this);				
				}
			}					
		}	
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
		
		// Handles the file picker result. Nothing is sent if there is no result data, or if the
		// URI cannot be resolved to a path (strFilePath is null).
		if(requestCode == MainClass.FILE_SHARE_SELECTION_INTENT_REQUEST_CODE){
 			 xmppFileManager=main.getXMPPTransferManager();

 			if (data != null) {
		            Uri selectedImageUri = data.getData();
		            String strFilePath = GetImageFilePath.getPath(this.getApplicationContext(), selectedImageUri);
	            // shareToPrefs, set before the picker was launched, chooses the recipient (one
	            // user, admin or all). The branches differ only in the value they store before
	            // handing the file to forOutGoingFileTransfer.
	            switch(main.shareToPrefs)
	            {
	            case FILE_SELECT_CODE_ONETOONE:
	            	if(strFilePath!=null){
	            	main.shareToPrefs = MainClass.ShareTo.FILE_SELECT_CODE_ONETOONE;
					xmppFileManager.forOutGoingFileTransfer(new File(strFilePath));
					}
	            	break;
	            case FILE_SELECT_CODE_TOADMIN:
	            	if(strFilePath!=null){
	            	main.shareToPrefs = MainClass.ShareTo.FILE_SELECT_CODE_TOADMIN;
					xmppFileManager.forOutGoingFileTransfer(new File(strFilePath));
					}
	            	break;
	            case FILE_SELECT_CODE_TOALL:
	            	if(strFilePath!=null){
	            	main.shareToPrefs = MainClass.ShareTo.FILE_SELECT_CODE_TOALL;
					xmppFileManager.forOutGoingFileTransfer(new File(strFilePath));
					}
	            	break;
	            default:
	            	break;
	            }
 			}
	    }
 	
	}
}
