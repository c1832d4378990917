/*
 * A reusable yes/no confirmation dialog that runs one of many app actions on the shared MainClass
 * object, picked by the action key passed to the constructor. The constructor stores the message
 * and key. onCreate inflates the layout, sets the button labels and visibility for that key, and
 * routes all three buttons to onClick. onClick branches first on which button was pressed, then on
 * the key. Most branches end at the single dismiss() at the bottom, while some dismiss early and
 * return.
 */
package com.CalraDor.collab8;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Welnonex.collaboration.R;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garmedor.cloud.googledrive.GoogleDriveController;
import com.garmedor.mouse.socket.client.MouseController;

public class CommonDialogClass extends Dialog implements android.view.View.OnClickListener {
	private Context currentContext;
	private Button btn_ok;
	private Button btn_reject;
	private ImageButton btn_Cancel;
	/**
	 * message is the text shown in the body. strTextMatch is the action key, and it must be
	 * non-null because every branch calls equals on it.
	 */
	private String message,strTextMatch;
	private TextView tvMessageData;
	public RelativeLayout dlgRelativeLayout;
	public RelativeLayout rLayout;
	/**
	 * Shared app state that every action reads and changes; it is taken from
	 * MainClass.getMainObj() when the dialog is built.
	 */
	MainClass mainActivity;


	/**
	 * Building the dialog already changes shared state: it sets mainActivity.googleDrive to the
	 * GoogleDriveController object, so the LOGOUTGOOGLEDRIVE branch can use it later.
	 */
	public CommonDialogClass(Context context, String str, String strMrTxt) {
		super(context);
		this.currentContext =context;
		mainActivity=MainClass.getMainObj();
		mainActivity.googleDrive=GoogleDriveController.getObj();
		this.message=str;
		this.strTextMatch=strMrTxt;
	
	}	
	
	/**
	 * The button fields used here are set in onCreate, so clicks work only after the dialog has
	 * been created.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btn_ok){
			// An empty branch still reaches the dismiss() at the end, so for FILESHAREOPEN, OK
			// only closes the dialog.
			if(strTextMatch.equals("FILESHAREOPEN")){
			}else if(strTextMatch.equals("LOGOUT")){
			 	// On logout, the offline room list and chat records are cleared first. Then the
			 	// exit mode is saved, and only after that does the session log out and the login
			 	// view load.
			 	mainActivity.offLineRoomManagerList.clear();
				mainActivity.deleteChatRecord();
				// OK gets the logout colour and Reject turns grey; the Reject branch for LOGOUT
				// swaps these two colours.
				btn_ok.setBackgroundColor(currentContext.getResources().getColor(R.color.logout_color_btn));
				btn_reject.setBackgroundColor(currentContext.getResources().getColor(R.color.logout_color_grey));
				mainActivity.setExitPrefs(mainActivity.currentContext,MainClass.ExitModeLogout);
				mainActivity.logout(mainActivity.currentContext);
				mainActivity.setLoginView(mainActivity.currentContext);
			}else if (strTextMatch.equals("MULTIMEDIADELETE")) {
				mainActivity.notifyObserver("DELETEMEDIAFILES");
			}else if (strTextMatch.equals("POLL")) {
				mainActivity.webViewVMD =true;
				mainActivity.setParticipantView(mainActivity.currentContext);
			}else if(strTextMatch.equals("VSMMANAGERCLOSEBTN")){
				mainActivity.notifyObserver("VSMMANAGERCLOSEBTN");
			}else if(strTextMatch.equals("SCREENSHAREDIALOG"))
			{
				mainActivity.isShareScreenPending=false;
				mainActivity.isOutOfContext=false;
				mainActivity.disconnectDisplayME();
				mainActivity.notifyObserver("PresentStop");
				mainActivity.pdfOpenSelectedStatus=true;
				CollabUtility.showToastLong(mainActivity.currentContext,CollabUtility.getStringResource(mainActivity.currentContext.getResources(),R.string.PresentRequestrevoked));
				mainActivity.setViewMainActivity(currentContext);
			}
			else if (strTextMatch.equals("VSMMANAGERDELETEBTN")) {
				mainActivity.notifyObserver("VSMMANAGERDELETEBTN");
			}else if (strTextMatch.equals("RECORDINGCANCEL")) {
				mainActivity.bSave=false;
				mainActivity.isRecordingRunning=false;
				mainActivity.sendMessage(22);
				mainActivity.setFeatureFragmentView(mainActivity.currentContext);
				mainActivity.notifyObserver("ENCODERSETTING");
			}else if(strTextMatch.equals("CHECKINTERNET")){
			}else if(strTextMatch.equals("SCREENSHAREDIALOGFORSTREAMING")){
				// The dialog is dismissed here and the branch returns, so the shared dismiss()
				// below is skipped. The stop-sharing steps then run on the UI thread of the
				// current fragment's activity.
				dismiss();
				mainActivity.currentFragment.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mainActivity.isShareScreenPending=false;
						mainActivity.isOutOfContext=false;
						mainActivity.disconnectDisplayME();
						mainActivity.notifyObserver("PresentStop");
						mainActivity.pdfOpenSelectedStatus=true;
						mainActivity.setViewMainActivity(currentContext);
						mainActivity.mediaController.stopMultimedia();
					}
				});
				return;
			}else if(strTextMatch.equals("LOGOUTGOOGLEDRIVE")){
				// The Google Drive logout runs as an async task on the shared thread pool. This
				// branch does not return, so the dialog closes at once while the task is still
				// running.
				mainActivity.googleDrive.new AsyncLogout().executeOnExecutor(CollabUtility.getThreadPoolExecutor());

			}else if(strTextMatch.equals("UNLINKDROPBOX")){
				// UNLINKDROPBOX, UNLINKONEDRIVE, RESETBUTTON and CLEAR_SETTING all dismiss first,
				// then hand the work to an observer event or a message number, and return.
				dismiss();
				mainActivity.notifyObserver("UNLINKFROMDROPBOX");
				return;
			} else if(strTextMatch.equals("UNLINKONEDRIVE")){
				dismiss();
				mainActivity.notifyObserver("UNLINKFROMONEDRIVE");
				return;
			} else if(strTextMatch.equals("RESETBUTTON")){
				dismiss();
				mainActivity.sendMessage(25);
				return;
			} else if(strTextMatch.equals("CLEAR_SETTING")){
				dismiss();
				// ClearRLMSetting is the event that CustomSettingDialog.update listens for to
				// clear the room-name history.
				mainActivity.notifyObserver("ClearRLMSetting");
				mainActivity.loadCGetRoomNameFragment();
				return;
			}else if(strTextMatch.equals("SCREENSHAREDIALOGFORSTREAMING")){
			}else if(strTextMatch.equals("LEAVE_MODERATOR")){

				// DND is turned off only when it is on and this user is the DND moderator. Chat is
				// then enabled and presence type 9 is sent.
				if(mainActivity.isDNDEnabled){
					if(mainActivity.isDNDModerator()){
						mainActivity.disableDND();
					}
				}
				mainActivity.enableChat();
				mainActivity.updateXMPPTypePresence(9);
				dismiss();
				mainActivity.notifyObserver("FeatureUIUpdate");
				return;
			}else{
				// Unknown dialog types keep the dialog open
				return;
			}
		}else if(v.getId()==R.id.btn_reject){
			// Reject for LOGOUT only swaps the button colours and then closes the dialog, so no
			// logout takes place.
			if(strTextMatch.equals("LOGOUT")){
				btn_reject.setBackgroundColor(currentContext.getResources().getColor(R.color.logout_color_btn));
				btn_ok.setBackgroundColor(currentContext.getResources().getColor(R.color.logout_color_grey));
			}else if(strTextMatch.equals("POLL")){
				mainActivity.poll_Event_Status= MainClass.POLL_EVENT.PollAck;
			}else if (strTextMatch.equals("MULTIMEDIADELETE")) {
			}else if (strTextMatch.equals("RECORDINGCANCEL")) {
				mainActivity.bSave=false;
			}else if(strTextMatch.equals("VSMMANAGERCLOSEBTN")){
				// Rejecting VSMMANAGERCLOSEBTN returns to the login view after an early dismiss.
				dismiss();
				mainActivity.exitPrefLoginView(mainActivity.currentContext);
				return;
			}else if(strTextMatch.equals("SCREENSHAREDIALOG")){
				mainActivity.isShareScreenPending=false;
				mainActivity.isOutOfContext=false;
			}else if(strTextMatch.equals("VSMMANAGERDELETEBTN")){
				mainActivity.chkFileForDelete=true;
			}else if(strTextMatch.equals("SCREENSHAREDIALOGFORSTREAMING")){
				mainActivity.isShareScreenPending=false;
				mainActivity.isOutOfContext=false;
			}else if(strTextMatch.equals("LOGOUTGOOGLEDRIVE")){

			}else if(strTextMatch.equals("RESETBUTTON")){

			}else if(strTextMatch.equals("LEAVE_MODERATOR")){

			}else if(strTextMatch.equals("CLEAR_SETTING")){
			}
		}else if(v.getId()==R.id.imgBtnCancel){
			if(strTextMatch.equals("LOGOUT")){
			}else if(strTextMatch.equals("POLL")){
				mainActivity.poll_Event_Status= MainClass.POLL_EVENT.PollAck;
			}else if (strTextMatch.equals("RECORDINGCANCEL")) {
				// Unlike OK for this key, the X button does not send message 22 or notify
				// ENCODERSETTING. It only clears the save and running flags and returns to the
				// feature view.
				mainActivity.bSave=false;
				dismiss();
				mainActivity.isRecordingRunning=false;
				mainActivity.setFeatureFragmentView(mainActivity.currentContext);
				return;
			} else if(strTextMatch.equals("SCREENSHAREDIALOG")|| strTextMatch.equals("SCREENSHAREDIALOGFORSTREAMING"))
			{
				mainActivity.isShareScreenPending=false;
				mainActivity.isOutOfContext=false;
			} else if(strTextMatch.equals("LOGOUTGOOGLEDRIVE")){
			} else if(strTextMatch.equals("UNLINKDROPBOX")){
			} else if(strTextMatch.equals("UNLINKONEDRIVE")){
			} else if(strTextMatch.equals("RESETBUTTON")){
			} else if(strTextMatch.equals("CLEAR_SETTING")){
			}else if(strTextMatch.equals("CHECKINTERNET")){
				dismiss();
				mainActivity.setParticipantFragmentView(getContext());
				return;
			}
		}
		// The shared exit point: every branch that does not return early ends here.
		dismiss();
		
	}
	
	/**
	 * Labels are assigned in several passes, and each later match overwrites an earlier one. For
	 * LOGOUT, the first pass sets OK to logout_yes, and the LOGOUT block then sets both labels
	 * again.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);			
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_for_comman_notification_new);
		setTitle(CollabUtility.getResourceString(currentContext, R.string.CHATINFODIALOG_ALERT_MESSAGE));
		 // Touching outside the dialog and pressing Back are both ignored, so the dialog closes
		 // only through its buttons.
		 setCanceledOnTouchOutside(false);
		 setCancelable(false);
		 this.dlgRelativeLayout = (RelativeLayout) findViewById(R.id.dlgRLayout);
		 tvMessageData = (TextView) findViewById(R.id.txt_dia);
		 rLayout = (RelativeLayout)  findViewById(R.id.r1);
		 btn_ok = (Button) findViewById(R.id.btn_ok);		
		 btn_reject = (Button) findViewById(R.id.btn_reject);
		 btn_Cancel = (ImageButton) findViewById(R.id.imgBtnCancel);
		 // The minimum width is the shorter screen side minus 150; on a 1080 by 1920 screen that
		 // is 1080 - 150 = 930.
		 MouseController.Dimension dimen = CollabUtility.getDeviceResolution(currentContext);
		 int screenMinColumns=(int)(Math.min(dimen.x, dimen.y));
			dlgRelativeLayout.setMinimumWidth(screenMinColumns-150);
		 dlgRelativeLayout.setMinimumHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
		 dlgRelativeLayout.setBackgroundResource(R.drawable.moderator_dialog_bg);
		 // The window background is made transparent so that only the rounded moderator_dialog_bg
		 // drawable is visible.
		 this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		 if (strTextMatch.equals("RECORDINGCANCEL")) {
			 btn_ok.setText(R.string.LogoutDialogPositive); 
		 } else {
			    	btn_ok.setText(R.string.logout_yes); 
		 }
		 if(strTextMatch.equals("LOGOUT"))
		    {
			 btn_ok.setText(R.string.logout_yes); 
			 btn_reject.setText(R.string.logout_no);
		    }
		    
		    
		    // For CHECKINTERNET only OK is shown. Its LayoutParams are cast to
		    // LinearLayout.LayoutParams, so its parent in the layout must be a LinearLayout, and
		    // its width is set to 30 pixels.
		    if(strTextMatch.equals("CHECKINTERNET")){
		    	 btn_Cancel.setVisibility(View.GONE); 
		    	 btn_reject.setVisibility(View.GONE);
		    	 LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) btn_ok.getLayoutParams();
		    	 param.width = 30;
		    	 btn_ok.setLayoutParams(param);
		    	
		    }
		    if(strTextMatch.equals("FILESHAREOPEN")){
		    	btn_ok.setVisibility(View.VISIBLE); 
		    	btn_reject.setVisibility(View.GONE);
		    }
		    
		 // All three buttons share this object as listener, and onClick tells them apart by view
		 // id.
		 btn_ok.setOnClickListener(this);
		 btn_reject.setOnClickListener(this);
		 btn_Cancel.setOnClickListener(this);
		    
		 tvMessageData.setText(message);
		    
		 // The final pass sets the key-specific labels; keys with no match keep the labels set
		 // above.
		 if(strTextMatch.equals("UNLINKDROPBOX") || strTextMatch.equals("MULTIMEDIADELETE"))
		    {
			 btn_ok.setText(R.string.logout_yes);
			 btn_reject.setText(R.string.logout_no);     	 
		    }
		    else if(strTextMatch.equals("SCREENSHAREDIALOG"))
		    {
		    	btn_ok.setText(R.string.ShareScreenAccept);
		    	btn_reject.setText(R.string.ShareScreenReject);
		    }
		    else if(strTextMatch.equals("SCREENSHAREDIALOGFORSTREAMING"))
		    {
		    	btn_ok.setText(R.string.ShareScreenAccept);
		    	btn_reject.setText(R.string.ShareScreenReject);
		    }
		    else if(strTextMatch.equals("SCREENSHAREDIALOGFORSTREAMING"))
		    {
		    	btn_ok.setText(R.string.ShareScreenAccept);
		    	btn_reject.setText(R.string.ShareScreenReject);
		    }
		    else if(strTextMatch.equals("LOGOUTGOOGLEDRIVE") || strTextMatch.equals("RESETBUTTON") || strTextMatch.equals("LEAVE_MODERATOR"))
		    {
			 btn_ok.setText(R.string.logout_yes);
			 btn_reject.setText(R.string.logout_no);     	 
		    }else if(strTextMatch.equals("CLEAR_SETTING")){
			    btn_Cancel.setVisibility(View.VISIBLE);
			 btn_ok.setText(R.string.LogoutDialogPositive);
			 btn_reject.setText(R.string.LogoutDialogNegative);
		    }
		 
	}
	
}
