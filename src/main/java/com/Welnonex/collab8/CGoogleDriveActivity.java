/*
 * Shows a Google Drive folder listing in the shared cloud layout, alongside the common header
 * controls for display sharing, do-not-disturb and the gateway view. The activity registers as an
 * observer of the shared MainClass object. update() turns each string event into a numeric message
 * for hRefresh, so every widget change runs on the handler's thread. Folder navigation uses
 * main.googleDrive.folderStack, whose top is the folder being listed. onCreate and onResume wire
 * and refresh the header, and onPause removes the observer.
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

import com.Adapter.GoogleDriveListAdapter;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.MainClass.DND_EVENT;
import com.CalraDor.collab8.MainClass.OSType;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.cloud.PojoCloudFile;
import com.garsato.cloud.googledrive.GoogleDriveController;

import java.util.Observable;
import java.util.Observer;
import java.util.Stack;

/**
 * The fields are set in setupContentView from onCreate, so handler cases and click handlers rely
 * on onCreate having run first.
 */
public class CGoogleDriveActivity extends BaseActivity implements View.OnClickListener, Observer {
	MainClass main;
	private ImageButton feature,displayME,participantActivity,pauseScreen,fullScreen,closePic,helpPic,viewGateway;
	private LinearLayout switcherCenter,switcherLeft,switcherRight;
	private TextView tv_Display_Status,tvDNDModerator,tv_gateway_text;
	private static final String TAG = "GoogleDrive";
	private ToggleButton toggleDnd;	
	GoogleDriveListAdapter googleDriveListAdapter;
	private Button backBtn, linkButton;
	private ListView googleDriveListView;
	/**
	 * Each message code selects one UI update. update() and onResume post codes here rather than
	 * touching views directly.
	 */
	Handler hRefresh = new Handler() {

		@Override
		public void handleMessage(Message msg) {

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

			case 1003:
				// Stops sharing and hides both the full-screen and pause buttons, since neither
				// applies without an active display.
				main.disconnectDisplayME();
				main.setStopDisplay(displayME,tv_Display_Status,CGoogleDriveActivity.this);
				fullScreen.setVisibility(View.INVISIBLE);
				pauseScreen.setVisibility(View.INVISIBLE);
				break;

			case 1005:
				// Clears the waiting flag before showing the display as on, so a later 1000 or
				// 1007 message will not put it back into the waiting look.
				main.chkDisplayWaitingStatus = false;
				main.setDisplayMeOn(displayME,tv_Display_Status,CGoogleDriveActivity.this);
				pauseScreen.setImageResource(R.drawable.pausedisp);
				pauseScreen.setVisibility(View.VISIBLE);
				break;

			case 1006:
				main.chkDisplayWaitingStatus = true;
				main.setPresentWaiting(displayME,tv_Display_Status,CGoogleDriveActivity.this);
				pauseScreen.setVisibility(View.INVISIBLE);
				break;
				
			case 1007:
				waitingImageStatus();
				break;
								
			case 1008:
				main.updateProcessRequest(CGoogleDriveActivity.this);					
				break;	
				
			case 2016:				
				main.updateDNDButton(switcherRight,toggleDnd);							
				break;	
				
			// Cases 2018 and 2017 fake a user press around performClick. The toggle listener only
			// acts while isPressed() is true, so this flips the checked state and makes it call
			// enableDnd or disableDND.
			case 2018:				
				toggleDnd.setPressed(true);
				toggleDnd.performClick();
				toggleDnd.setPressed(false);
				break;
			
			case 2014:
				main.stopDisplayNonDNDModerator(displayME,tv_Display_Status,fullScreen,pauseScreen);
				main.updateNonDNDModertorStatus(tvDNDModerator,tv_Display_Status,tv_gateway_text,switcherLeft,switcherCenter,switcherRight,displayME);								
				break;	
				
			case 2015:
				main.updateDNDModertorStatus(tvDNDModerator,tv_Display_Status,tv_gateway_text,switcherCenter,switcherRight,switcherLeft);		
				break;	
				
			case 2017:
				toggleDnd.setPressed(true);
				toggleDnd.performClick();
				toggleDnd.setPressed(false);
				break;	
				
			// Redraws the file list once the adapter's data has changed, as signalled by the
			// DOWNLOADINGFILE event.
			case 1009: googleDriveListAdapter.notifyDataSetChanged(); break;
			// Back is shown only when the stack holds more than the root. For example, with [root,
			// A] it is visible, and with [root] it is gone.
			case 1010: {
				if(main.googleDrive.folderStack.size()>1){
					backBtn.setVisibility(View.VISIBLE);	
				}else
					backBtn.setVisibility(View.GONE);
			}break;
			}
			
			// Runs for every message, including codes that no case matches.
			main.setUIChanged(true);
			super.handleMessage(msg);

		}

	};
	/**
	 * Only reapplies the waiting look when the flag is set; otherwise it leaves the display button
	 * as it is.
	 */
	public void waitingImageStatus(){
		if (main.chkDisplayWaitingStatus) {
			
			main.setPresentWaiting(displayME,	tv_Display_Status,CGoogleDriveActivity.this);
			
		}
	}
	/**
	 * Chooses one of three display states in priority order. Waiting beats on, and on beats
	 * stopped, so a display that is both on and waiting shows as waiting with both overlay buttons
	 * hidden.
	 */
	public void UpdateDisplayMe() {

		if (main.chkDisplayWaitingStatus) {
			
			main.setPresentWaiting(displayME,	tv_Display_Status,CGoogleDriveActivity.this);
			pauseScreen.setVisibility(View.INVISIBLE);
			fullScreen.setVisibility(View.INVISIBLE);

		} else if (main.mbDisplayMe) {
			
			main.setDisplayMeOn(displayME,tv_Display_Status, CGoogleDriveActivity.this);
			pauseScreen.setVisibility(View.VISIBLE);

		} else {
			
				pauseScreen.setVisibility(View.INVISIBLE);
				fullScreen.setVisibility(View.INVISIBLE);
				main.setStopDisplayUI(displayME, tv_Display_Status, CGoogleDriveActivity.this);

		}
		
	}

	/**
	 * The full-screen button needs both an active display and main.fullScreenDisplay. With no
	 * display it is always hidden.
	 */
	public void fullDisplayButton() {

		if (main.mbDisplayMe) {

			if (main.fullScreenDisplay)
				fullScreen.setVisibility(View.VISIBLE);
			else
				fullScreen.setVisibility(View.INVISIBLE);

		} else
			fullScreen.setVisibility(View.INVISIBLE);

	}
	/**
	 * While sharing, the pause button's icon mirrors stopWriteDataPause: the resume icon when
	 * paused, the pause icon otherwise. It only changes the image, not visibility, unless sharing
	 * is off.
	 */
	public void stopWriteData() {

		if (main.mbDisplayMe) {

			if (main.stopWriteDataPause == false)

				pauseScreen.setImageResource(R.drawable.pausedisp);
			else
				pauseScreen.setImageResource(R.drawable.resumedisp);

		} else
			pauseScreen.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen from dimming while this activity is in front.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_cloud);	
	
		setDetecting(true);
		 
		// Must run before the next lines, because main is null until setupContentView assigns it
		// and main.currentContext is read right after.
		setupContentView();
		
		TextView txtCloudType = (TextView)findViewById(R.id.txtCloudType);
		txtCloudType.setText(CollabUtility.getStringResource(main.currentContext.getResources(),R.string.GOOGLE_DRIVE_SET_TEXT));
		
		linkButton = (Button) findViewById(R.id.linkButton);
		backBtn = (Button) findViewById(R.id.back);
		googleDriveListAdapter = new GoogleDriveListAdapter(this);
		googleDriveListView = (ListView) findViewById(R.id.cloudList);
		googleDriveListView.setAdapter(googleDriveListAdapter);
	
		linkButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {						
				// Logging out is blocked while any download or upload is in progress. Each kind of
				// pending transfer gets its own toast, so both can appear.
				if(!(main.googleDrive.downloadingFileList.size()>0 || main.googleDrive.uploadingFileList.size() >0)) {
					main.googleDrive.new AsyncLogout().execute();
				} else {
					if(main.googleDrive.downloadingFileList.size()>0){
						CollabUtility.showToastLong(CGoogleDriveActivity.this, CollabUtility.getStringResource(getResources(), R.string.FILE_DOWNLOADING));
					}
					if(main.googleDrive.uploadingFileList.size() > 0){
						CollabUtility.showToastLong(CGoogleDriveActivity.this,CollabUtility.getStringResource(getResources(), R.string.FILE_UPLOADING));
					}
				}
				main.setUIChanged(true);
			}
		});
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {						
				try {																								
					// Drops the current folder and lists the new top. With [root, A, B] this pops
					// B and lists A. With only [root], peek on the now-empty stack throws, and the
					// catch logs out.
					main.googleDrive.folderStack.pop();							
					main.googleDrive.new AsyncRetrieveFileList(CGoogleDriveActivity.this, PojoCloudFile.DriveType.GoogleDrive, true).execute(main.googleDrive.folderStack.peek());										
					
				} catch (Exception e) {
					e.printStackTrace();
					main.googleDrive.new AsyncLogout().execute();
				}
				main.setUIChanged(true);
			}
		});
				
		try {
			// A missing or empty stack is replaced with a new empty one, so the size checks below
			// never see null.
			if(main.googleDrive.folderStack == null || main.googleDrive.folderStack.size() == 0){
				main.googleDrive.folderStack = new Stack<String>();
			}
			
			if(main.googleDrive.folderStack.size()>1){
				backBtn.setVisibility(View.VISIBLE);	
			}else
				backBtn.setVisibility(View.GONE);
			
			// Reuses the remembered folder only when one exists and the session is still
			// authenticated; otherwise it starts a fresh connection.
			if(main.googleDrive.folderStack.size()>0 && (main.googleDrive.getIsAuthenticated())){								
				main.googleDrive.new AsyncRetrieveFileList(this,PojoCloudFile.DriveType.GoogleDrive, true).execute(main.googleDrive.folderStack.peek());
			}else{
				main.googleDrive.new AsyncDriveConnect(this, true, false).execute("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		main.setUIChanged(true);
	}
	private void setupContentView() {
		
		// The shared object must be fetched and this activity registered before any view wiring,
		// since listeners and later handler messages all read main.
		main = MainClass.getMainObj();
		main.addObserver(this);
		main.currentContext = this;		
		main.chkcurrentActivity = this;	
		// Points main at the GoogleDriveController instance, which holds the folder stack and
		// transfer lists used throughout this activity.
		main.googleDrive = GoogleDriveController.getObj();
		
		tv_Display_Status = (TextView) findViewById(R.id.txt_header_display_status);

		participantActivity = (ImageButton) findViewById(R.id.headerparticipantpic);
		feature = (ImageButton) findViewById(R.id.featurepic);
		displayME = (ImageButton) findViewById(R.id.displaypic);

		pauseScreen = (ImageButton) findViewById(R.id.pauseScreenImage);
		fullScreen = (ImageButton) findViewById(R.id.fullScreenImage);
		closePic = (ImageButton) findViewById(R.id.closepic);
		helpPic = (ImageButton) findViewById(R.id.helppic);

		tvDNDModerator		= (TextView)findViewById(R.id.txt_header_dnd_moderator_info);
		toggleDnd           = (ToggleButton)findViewById(R.id.toggleDnd);
		
		viewGateway			=  (ImageButton)findViewById(R.id.hdrviewGateway);
		
		switcherCenter 		=  (LinearLayout)findViewById(R.id.switcherCenter);
		switcherRight 		=  (LinearLayout)findViewById(R.id.switcherRight);
		switcherLeft 		=  (LinearLayout)findViewById(R.id.switcherLeft);
				
		tv_gateway_text 	=  (TextView)findViewById(R.id.textViewhdrvmd);
		
		feature.setOnClickListener(this);
		displayME.setOnClickListener(this);
		participantActivity.setOnClickListener(this);
		pauseScreen.setOnClickListener(this);
		fullScreen.setOnClickListener(this);
		closePic.setOnClickListener(this);
		helpPic.setOnClickListener(this);
		viewGateway.setOnClickListener(this);		
		
		toggleDnd.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// only user presses toggle DND, not programmatic state changes
				if(main.isDNDFeatureEnabled && toggleDnd.isPressed()){
					if(isChecked){
						main.enableDnd();
					}
					else{										
						main.disableDND();					
					}	
				}
												
			}
		});
		main.setUIChanged(true);
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		Log.v(TAG," onResume method is Called ");

		// main is fetched again here, and a null result ends the method before any view or
		// observer work.
		main = MainClass.getMainObj();
		setDetecting(true);		
		if(main == null)
		{
			return;
		}
		// Only when nfcLoginLogoutChk is false. A dropped or missing connection sends the user to
		// the login preference view instead of refreshing.
		if(main.nfcLoginLogoutChk == false)
		{
			if (main.lc != null && main.getLcBConnected()) {
				// Registers again because onPause removed the observer.
				main.addObserver(this);
				main.currentContext = this;	
				// Queues the four display refreshes in this order: display state, full-screen
				// button, pause icon, waiting look. Because 1000 comes before 1007, the waiting
				// look is applied last.
				hRefresh.sendEmptyMessage(1000);
				hRefresh.sendEmptyMessage(1001);
				hRefresh.sendEmptyMessage(1002);
				hRefresh.sendEmptyMessage(1007);		
				main.setUIChanged(true);
				if(main.isDNDFeatureEnabled){				
					switch (main.appVariable.userType) {
	        		case NONPRESENTATION: 
	        			if(main.isDNDModerator())
							main.updateDNDModertorStatus(tvDNDModerator,tv_Display_Status,tv_gateway_text,switcherCenter,switcherRight,switcherLeft);
						else
							main.updateNonDNDModertorStatus(tvDNDModerator,tv_Display_Status,tv_gateway_text,switcherLeft,switcherCenter,switcherRight,displayME);	
						break;
	        		case PRESENTATION_ADMIN:
	        			if(main.isDNDModerator())
							main.updateDNDModertorStatus(tvDNDModerator,tv_Display_Status,tv_gateway_text,switcherCenter,switcherRight,switcherLeft);
						else
							main.updateNonDNDModertorStatus(tvDNDModerator,tv_Display_Status,tv_gateway_text,switcherLeft,switcherCenter,switcherRight,displayME);										
						break;
	        		// Plain presentation users always get the non-moderator header. This case has
	        		// no break, so it falls into the empty default.
	        		case PRESENTATION_USER:
						main.updateNonDNDModertorStatus(tvDNDModerator,tv_Display_Status,tv_gateway_text,switcherLeft,switcherCenter,switcherRight,displayME);	
					default:	
					}	
					// After the role-specific header update, the DND toggle is synced for every
					// role.
					main.updateDNDButton(switcherRight,toggleDnd);
				}else{
					main.noDNDFeature(tvDNDModerator,tv_Display_Status,tv_gateway_text,switcherCenter,switcherRight,switcherLeft);
				}
							
				main.setUIChanged(true);
			}else{
				main.exitPrefLoginView(this);				
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.v(TAG, "onPause method is called ");
		
		// Hides the shared dialog only if it is showing and belongs to this activity, so a dialog
		// owned by another screen is left alone.
		if (main.getShowDial() != null) {
			if (main.getShowDial().isShowing()&&(main.getShowDial().getOwnerActivity() instanceof CGoogleDriveActivity)) {
				main.hideShowDial();
			}
		}
		
		// Stops receiving events while paused. onResume adds the observer again only on a live
		// connection.
		main.deleteObserver(this);
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		main.setFeatureView(this);
	}

	@Override
	public void update(Observable observable, Object data) {

		Log.v(TAG, "Value of data from Update is " + data);		
		
				// Message 1000 is posted for every event before the specific one, so the display
				// button is refreshed even for events that match nothing below.
				hRefresh.sendEmptyMessage(1000);
				// FullScreen, FULL and NOTFULL all map to 1001, which reads the current flags
				// rather than the event string.
				if (data.equals("FullScreen"))
					hRefresh.sendEmptyMessage(1001);

				else if (data.equals("7|Full Screen"))
					hRefresh.sendEmptyMessage(1003);
								
				else if (data.equals("FULL"))
					hRefresh.sendEmptyMessage(1001);

				else if (data.equals("NOTFULL"))
					hRefresh.sendEmptyMessage(1001);

				else if (data.equals("MEDIAPLAYING"))
					hRefresh.sendEmptyMessage(1003);
				
				else if (data.equals("Present")){
					// Sets the flag here, before posting 1005, so handler code that checks
					// mbDisplayMe already sees the display as on.
					main.mbDisplayMe = true;
					hRefresh.sendEmptyMessage(1005);
				}
				else if (data.equals("PresentStop"))
					hRefresh.sendEmptyMessage(1003);

				else if (data.equals("ConditionNine"))
					hRefresh.sendEmptyMessage(1006);
				
				else if (data.equals("PRESENTREQUESTCOME"))
					hRefresh.sendEmptyMessage(1008);
				
				else if(data.equals("DOWNLOADINGFILE")) 
					hRefresh.sendEmptyMessage(1009);
				else if(data.equals("BACKBUTTONVISIBLE")) 
					hRefresh.sendEmptyMessage(1010);
				
				else if (data.equals(DND_EVENT.NonDNDModeratorUpdate.getName()))
					hRefresh.sendEmptyMessage(DND_EVENT.NonDNDModeratorUpdate.getValue());
				
				else if (data.equals(DND_EVENT.DNDModeratorUpdate.getName()))
					hRefresh.sendEmptyMessage(DND_EVENT.DNDModeratorUpdate.getValue());
			
				else if (data.equals(DND_EVENT.UpdateDNDButton.getName()))
					hRefresh.sendEmptyMessage(DND_EVENT.UpdateDNDButton.getValue());
				
				else if (data.equals(DND_EVENT.SetDNDAdmin.getName()))
					hRefresh.sendEmptyMessage(DND_EVENT.SetDNDAdmin.getValue());
				
				else if (data.equals(DND_EVENT.UnSetDNDAdmin.getName()))
					hRefresh.sendEmptyMessage(DND_EVENT.UnSetDNDAdmin.getValue());
				
				main.setUIChanged(true);
		}

	@Override
	public void onClick(View v) {

		int id = v.getId();

		// In the waiting state the display is paused and started again with mbDisplayMe kept true.
		// Otherwise the display is stopped, and a paused stream first gets its waiting and pause
		// flags cleared.
		if (id == R.id.displaypic) {
			// Turning on only sets the flags and calls displayME(). The header icons are left to
			// the events that sharing later raises.
			if (main.mbDisplayMe) {
				if (main.chkDisplayWaitingStatus) {
					main.setPresentWaiting(displayME,tv_Display_Status,CGoogleDriveActivity.this);
					pauseScreen.setVisibility(View.INVISIBLE);
					fullScreen.setVisibility(View.INVISIBLE);
					main.pauseDisplay();
					main.mbDisplayMe = true;
					main.displayME();
					main.stopWriteDataPause = false;
				} else {
					main.mbDisplayMe = false;
					main.disconnectDisplayME();

					// When stopping a paused stream, both flags are reset so the next start is not
					// treated as paused or waiting.
					if (main.stopWriteDataPause == true) {
						main.chkDisplayWaitingStatus = false;
						main.stopWriteDataPause = false;
						pauseScreen.setImageResource(R.drawable.resumedisp);
					}
					pauseScreen.setVisibility(View.INVISIBLE);
					fullScreen.setVisibility(View.INVISIBLE);
					main.setStopDisplay(displayME,tv_Display_Status,CGoogleDriveActivity.this);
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
				// Feature view is opened only when DND does not block it.
				if((main.blockedForDND())==false)
					main.setFeatureView(this);

		} else if (id == R.id.fullScreenImage) {

			// A paused stream is resumed and its icon reset before full screen is requested, so
			// full screen never starts while paused.
			if (main.stopWriteDataPause == true) {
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

			// Logs out, finishes this activity, records shutdown exit preferences and then opens
			// the login view, in that order.
			main.logout(this);
			this.finish();
			main.setExitPrefs(this, MainClass.ExitModeShutDown);
			main.setLoginView(this);
			
		} else if (id == R.id.helppic) {

			main.showHelpActivity();			

		} else if (id == R.id.hdrviewGateway) {
				// The gateway view is offered only for a Windows gateway; for any other OS the
				// click does nothing. It is refused with a toast while the display is sharing with
				// writes stopped, or while media is playing.
				if(main.gatewayOperatingSystem == OSType.Windows){
					if(main.mbDisplayMe && main.isStopWriteData())
						CollabUtility.showToastLong(this, CollabUtility.getStringResource(getResources(), R.string.FEATURE_STOP_DISPLAY));
					else if(main.mediaController.multIsPlaying)
						CollabUtility.showToastLong(this, CollabUtility.getStringResource(getResources(), R.string.FEATURE_PLEASE_STOP_MEDIA_TO_VIEW_GATEWAY));
					else{
						main.pdfOpenSelectedStatus=true;
						main.setViewMainActivity(this);	
					}
				}
		}
	}
	
	
}
