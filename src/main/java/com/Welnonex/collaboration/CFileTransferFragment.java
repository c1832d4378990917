/*
 * Shows a transparent, undimmed dialog listing the file transfers held by the shared XMPP transfer
 * manager, with live progress per row and a Cancel All action. The shared MainClass object ties it
 * together: the fragment records itself there as the current fragment, registers as an observer of
 * its notices and takes the transfer manager from it. Notices reach update(), which turns each one
 * into a numeric code for messageHandler, and the handler changes the views on the main thread.
 * The manager pushes row progress and list changes through progressUpdateListener. onResume uses
 * fields set in onCreateView, so the views must be built first, and the dialog closes itself
 * whenever the transfer list is found empty.
 */
package com.Welnonex.collaboration;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Adapter.CFileTransferAdapter;
import com.CalraDor.collab8.MainClass;
import com.garsato.projectionlibrary.Logger;
import com.garmedor.xmppfiletransfer.CXmppFileTransferManager;
import com.garmedor.xmppfiletransfer.PojoXmppFile;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * Receives MainClass notices through Observer; the onClick below matches no view id, since the
 * Cancel All button sets its own listener.
 */
public class CFileTransferFragment extends DialogFragment implements Observer, View.OnClickListener
{
	/**
	 * Prefixed to the record that onResume writes to the log.
	 */
	private final static String Tag ="CFileTransferActivity";
	ListView fileListView;
	TextView chatUserNameView,selectedUserHeader;
	Button cancelAllButton;
	MainClass mainInstance;
	CXmppFileTransferManager xmppTransferManager;
	CFileTransferAdapter fileTransferAdapter;
	/**
	 * Null when no timer is pending; a non-null value keeps a second timer from starting while one
	 * runs.
	 */
	CountDownTimer countDownTimer;
	
	RelativeLayout cancelLayout, fileListLayout;
	@Override
	public void onAttach(Activity activity ) {
		super.onAttach(activity);
		// Records the host activity as the shared context and makes this fragment current, moving
		// the previous one to prev_fragment.
		mainInstance=MainClass.getMainObj();
		mainInstance.currentContext=activity;
		mainInstance.prev_fragment=mainInstance.currentFragment;
		mainInstance.currentFragment = this;
	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		
		View rootView = inflater.inflate(R.layout.fragment_cfile_transfer, container, false);
		
		// setLayout takes pixels, so the dialog is 200 by 450 pixels whatever the screen density.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getDialog().getWindow().setLayout(200, 450);
		
		mainInstance=MainClass.getMainObj();
		mainInstance.currentContext=getActivity();
		mainInstance.prev_fragment=mainInstance.currentFragment;
		mainInstance.currentFragment = this;
		
		mainInstance.chkcurrentActivity = getActivity();
		mainInstance.addObserver(this);
		xmppTransferManager = mainInstance.getXMPPTransferManager();
		// From here the manager can call updateRowItem, notifyListUpdate and updateName from its
		// own threads.
		xmppTransferManager.registerUIUpdateListener(progressUpdateListener);
		
		Button butBack = (Button) rootView.findViewById(R.id.btnBack); 
		cancelAllButton = (Button) rootView.findViewById(R.id.btnCancelAll);
		fileListView = (ListView) rootView.findViewById(R.id.file_loading_list); 
		chatUserNameView=(TextView)rootView.findViewById(R.id.chatusername);
		String userName = mainInstance.getStrP5Val();
		chatUserNameView.setText(userName);
		selectedUserHeader = (TextView)rootView.findViewById(R.id.txt_chat_selected_user_hdr);
		cancelLayout=(RelativeLayout)rootView.findViewById(R.id.cancellayout);
		fileListLayout=(RelativeLayout)rootView.findViewById(R.id.fileListLayout);
		
		fileTransferAdapter = new CFileTransferAdapter(mainInstance.currentContext);
		fileListView.setAdapter(fileTransferAdapter);
		
		cancelAllButton.setOnClickListener(new View.OnClickListener() {
		           @Override
		           public void onClick(View arg0) {
		               // The keys are copied into a list first, so the loop walks a fixed snapshot
		               // rather than the map's live key view; each entry is looked up again and
		               // may be null by then.
		               Set<String> keys_of_map = xmppTransferManager.getFileListForXmpp().keySet();
		                 //store these keys in a list
		                 ArrayList<String> list = new ArrayList<String>();
		                 list.addAll(keys_of_map);
		                
		                for (int i = 0; i < list.size(); i++) {
		                	System.out.println("KEYYYYYVALUEEE "+list.get(i));
		                	PojoXmppFile xmppFileToSend = xmppTransferManager.getFileListForXmpp().get(list.get(i));
		                	if(xmppFileToSend != null){
		                		// A cancel message is sent only for an outgoing transfer whose
		                		// peer is not the admin JID and whose status is not INPPROGRESS.
		                		if(!(mainInstance.getAdminJabberID().equals(xmppFileToSend.getNameWithFullJabberID())) &&
		                				xmppFileToSend.getTransferDirection() == PojoXmppFile.TransferType.OUTGOING &&
		                				xmppFileToSend.getProgressStatus() != PojoXmppFile.ProgressStatus.INPPROGRESS){
		                			mainInstance.getXMPPTransferManager().sendMessageForCancelFileTransfer(xmppFileToSend.getNameWithFullJabberID(), xmppFileToSend.getStreamID());
		                		}
		                	
		                	}
		                	// Runs for every key, whether or not the lookup found an entry.
		                	mainInstance.getXMPPTransferManager().rejectTranferThread(xmppFileToSend);
		                }
		                // The dialog is found by its "fileTransfer" tag; the dismiss override
		                // below moves the call to the main thread if needed.
		                FragmentManager fragmentManager = getFragmentManager();
		                Fragment fileTransferFragment = fragmentManager.findFragmentByTag("fileTransfer");
		       			if(fileTransferFragment != null){
		       				CFileTransferFragment cfileTransferActivity = (CFileTransferFragment)fileTransferFragment ;
		       				cfileTransferActivity.dismiss();
		       			}
		           }
		  });
		
		// Two or more transfers give a minimum height of 500, exactly one gives 250, and an empty
		// list keeps the layout's own height.
		if (xmppTransferManager.getFileListForXmppSize() > 1){
			fileListLayout.setMinimumHeight(500);
		}else if(xmppTransferManager.getFileListForXmppSize() == 1){
			fileListLayout.setMinimumHeight(250);
		}
		fileTransferAdapter.notifyDataSetChanged();
		mainInstance.setUIChanged(true);
		return rootView;
	}
	
	CXmppFileTransferManager.UIListProgressUpdateListener progressUpdateListener = new CXmppFileTransferManager.UIListProgressUpdateListener() {
		
		@Override
		public void updateRowItem(int position, ProgressBar progressBar,
				int currentProgress, TextView statusView,
				TextView progressPercentageView, long size) {
			// Only rows on screen are redrawn: with rows 3 to 8 visible, position 5 maps to child
			// 5 - 3 = 2; positions outside that range are ignored.
			int visiblePositon = fileListView.getFirstVisiblePosition();
			int lastPosition = fileListView.getLastVisiblePosition();
			
			if(position >= visiblePositon  && position <= lastPosition){
				try {
					View view = fileListView.getChildAt(position - visiblePositon);
					PojoXmppFile file = xmppTransferManager.getFileInfoAt(position);
					updateRow(file,view);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		private void updateRow(PojoXmppFile file,View view ) {
			// The row view must carry a CFileTransferAdapter.ViewHolder as its tag.
			CFileTransferAdapter.ViewHolder viewLoader= (CFileTransferAdapter.ViewHolder) view.getTag();	
			fileTransferAdapter.fillUIDetails(viewLoader, file);
		}
		
		@Override
		public void notifyListUpdate() {
			  ((Activity) mainInstance.currentContext)
	            .runOnUiThread(new Runnable() {
	                  @Override
	                  public void run() {
	                	  	fileTransferAdapter.notifyDataSetChanged();

	        				// Once the list is empty, a 10 ms timer ends by calling
	        				// showCFileTransferActivity; the null check keeps repeated calls from
	        				// stacking timers.
	        				if(xmppTransferManager.getFileListForXmppSize() <= 0){
	        					if (countDownTimer == null) {
	    							countDownTimer = new CountDownTimer(10, 5) {
	    								@Override
										public void onFinish() {
	    									countDownTimer.cancel();
	    									countDownTimer = null;
	    									mainInstance.showCFileTransferActivity(mainInstance.currentContext);
	    								}
	    								@Override
										public void onTick(long millisUntilFinished) {
	    									
	    								}
	    							}.start();
	    						}
	        					}
	                  }
	            });
		}

		@Override
		public void updateName(final String senderJID) {

			// Sets the raw JID; it must run on the main thread, which update() makes sure of
			// before calling it.
			selectedUserHeader.setText(senderJID);
		}
	};

	@Override
	public void onResume(){
		super.onResume();

		Logger.addRecordToLogCodec(Tag+"onResume called");

		mainInstance = MainClass.getMainObj();
		if(mainInstance != null){
		// Nothing below runs while nfcLoginLogoutChk is set.
		if(!mainInstance.nfcLoginLogoutChk)
		{
			if (mainInstance.lc != null && mainInstance.getLcBConnected()){
				mainInstance.currentContext = this.getActivity();
				mainInstance.addObserver(this);
				// Code 1000 rewrites the header and 1001 refreshes the list; 1002 and 1007 match
				// no case in messageHandler, so they only reach its setUIChanged call.
				messageHandler.sendEmptyMessage(1000);
				messageHandler.sendEmptyMessage(1001);
				messageHandler.sendEmptyMessage(1002);
				messageHandler.sendEmptyMessage(1007);
				mainInstance.setUIChanged(true);
				// Cancel All shows only when two or more transfers are listed.
				if (xmppTransferManager.getFileListForXmppSize() > 1){
				cancelAllButton.setVisibility(View.VISIBLE);
				}else {
					cancelAllButton.setVisibility(View.GONE);
				}
				fileTransferAdapter.notifyDataSetChanged();
				mainInstance.setUIChanged(true);
			}else {
				// Without a live connection the login view is left, but the receiver is still
				// registered and the empty-list check still runs.
				mainInstance.exitPrefLoginView(getActivity());
			}
			xmppTransferManager.registerReceiver();
			fileTransferAdapter.notifyDataSetChanged();
			mainInstance.setUIChanged(true);
			
			// An empty list closes the dialog as soon as it resumes.
			if (xmppTransferManager.getFileListForXmppSize() == 0){
			FragmentManager fragmentManager = getFragmentManager();
			
			Fragment fileTransferFragment = fragmentManager.findFragmentByTag("fileTransfer");
			if(fileTransferFragment != null)
			{
				CFileTransferFragment cfileTransferActivity = (CFileTransferFragment)fileTransferFragment ;
				cfileTransferActivity.dismiss();
			}
		}
	}
	}
	}
	@Override
	public void onPause()
	{	
		super.onPause();
		fileTransferAdapter.notifyDataSetChanged();
		mainInstance.setUIChanged(true);
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// After this, MainClass notices no longer reach update().
		mainInstance.deleteObserver(this);
		fileTransferAdapter.notifyDataSetChanged();
		mainInstance.setUIChanged(true);
	}
	
	@Override
	public void update(final Observable arg0, final Object arg1) {
		// Notices from the transfers' own threads are taken on the main thread, which alone may
		// touch the views.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			messageHandler.post(new Runnable() {
				@Override
				public void run() {
					update(arg0, arg1);
				}
			});
			return;
		}
		// The raw sender name shown here is replaced by the shortened form once code 1000, sent
		// just below, is handled.
		progressUpdateListener.updateName(mainInstance.fileSenderName);
		// The adapter's own notices from getView leave the list as it is: redrawing it for them
		// would draw it again without end.
		if (!((String) arg1).startsWith("CancelAll")) {
			fileTransferAdapter.notifyDataSetChanged();
		}
		// Code 1000 is queued for every notice, before the branches below.
		messageHandler.sendEmptyMessage(1000);
		// Each notice string maps to one code and the first match wins; codes with no case in
		// messageHandler, such as 1003, 1004, 1005 and 1008, only reach its setUIChanged call.
		if(arg1.equals("FullScreen") || arg1.equals("FULL") || arg1.equals("NOTFULL")){
			messageHandler.sendEmptyMessage(1001);
		} else if(arg1.equals("7|Full Screen") || arg1.equals("MEDIAPLAYING")){
			messageHandler.sendEmptyMessage(1003);
		} else if(arg1.equals("Present")){
			// Present also sets mbDisplayMe before its code is queued.
			mainInstance.mbDisplayMe = true;
			messageHandler.sendEmptyMessage(1004);
		} else if(arg1.equals("PresentStop")){
			messageHandler.sendEmptyMessage(1003);
		} else if(arg1.equals("ConditionNine")){
			messageHandler.sendEmptyMessage(1005);
		} else if(arg1.equals("PRESENTREQUESTCOME")){
			messageHandler.sendEmptyMessage(1008);
		} else if(((String) arg1).contains("XMPP_LIST_ADAPTER_UPDATE")){
				Message msg = new Message();
				msg.what = 1009;
				this.messageHandler.sendMessage(msg);
		} else if(arg1.equals(MainClass.DND_EVENT.NonDNDModeratorUpdate.getName())){
			messageHandler.sendEmptyMessage(MainClass.DND_EVENT.NonDNDModeratorUpdate.getValue());
		} else if(arg1.equals(MainClass.DND_EVENT.DNDModeratorUpdate.getName())){
			messageHandler.sendEmptyMessage(MainClass.DND_EVENT.DNDModeratorUpdate.getValue());
		} else if(arg1.equals(MainClass.DND_EVENT.UpdateDNDButton.getName())){
			messageHandler.sendEmptyMessage(MainClass.DND_EVENT.UpdateDNDButton.getValue());
		}  else if(arg1.equals(MainClass.DND_EVENT.SetDNDAdmin.getName())){
			messageHandler.sendEmptyMessage(MainClass.DND_EVENT.SetDNDAdmin.getValue());
		} else if(arg1.equals(MainClass.DND_EVENT.UnSetDNDAdmin.getName())){
			messageHandler.sendEmptyMessage(MainClass.DND_EVENT.UnSetDNDAdmin.getValue());
		} else if(arg1.equals(MainClass.EExam_EVENT.ExamStarted.getName())){
			messageHandler.sendEmptyMessage(MainClass.EExam_EVENT.ExamStarted.getValue());
		} else if(arg1.equals(MainClass.EExam_EVENT.ExamStopped.getName())){
			messageHandler.sendEmptyMessage(MainClass.EExam_EVENT.ExamStopped.getValue());
		} else if(arg1.equals(MainClass.EExam_EVENT.ExamInvalid.getName())){
			messageHandler.sendEmptyMessage(MainClass.EExam_EVENT.ExamInvalid.getValue());
		} else if (arg1.equals("CancelAllVisible")) {
			messageHandler.sendEmptyMessage(2100);
		} else if (arg1.equals("CancelAllGone")) {
			messageHandler.sendEmptyMessage(2200);
		}else if (arg1.equals("UpdateTransferList")) {
			messageHandler.sendEmptyMessage(1001);
		}
		
	}
	/**
	 * Bound to the main looper, so messages and posts from the transfer threads run where the
	 * views may be touched.
	 */
	Handler messageHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 1009:
				fileTransferAdapter.notifyDataSetChanged();
				// With an empty list and this dialog still current, the 10 ms timer only clears
				// itself, unlike the one in notifyListUpdate.
				if (xmppTransferManager.getFileListForXmppSize() <= 0) {
					if (mainInstance.currentFragment instanceof CFileTransferFragment && countDownTimer == null) {
						countDownTimer = new CountDownTimer(10, 5) {
							@Override
							public void onFinish() {
								countDownTimer.cancel();
								countDownTimer = null;
							}
							@Override
							public void onTick(long millisUntilFinished) {

							}
						}.start();
					}
				}
				break;
			case 1001:
				fileTransferAdapter.notifyDataSetChanged();
				break;
			case 1000:	
				updateName(mainInstance.fileSenderName);
				break;
			case 2200:
				cancelLayout.setVisibility(View.GONE);
				cancelAllButton.setVisibility(View.GONE);
				break;
			case 2100:
				cancelAllButton.setVisibility(View.VISIBLE);
				cancelLayout.setVisibility(View.VISIBLE);
				break;
			}
			// Runs for every message, including codes that match no case.
			mainInstance.setUIChanged(true);
			super.handleMessage(msg);
		}
		
	};
	
	/**
	 * A non-null jabberID wins over the given user; e.g. "alice@host/chrome1" has a resource
	 * containing "chrome" and shows "alice", and "bob@host/phone" shows "bob".
	 */
	private void updateName(String user) {
		String name = mainInstance.jabberID;
		if(name != null){
			// The JID must hold a "/" for nameSplit[1] to exist.
			String[] nameSplit = name.split("/");
			if(nameSplit[1].contains("chrome")){
				String[] chromeSplit = nameSplit[0].split("@");
				selectedUserHeader.setText(chromeSplit[0].toString());
			} else {
				selectedUserHeader.setText(mainInstance.jabberID.split("@")[0]);
			}
		} else {
			// With no jabberID the given name is cut at its first "@": "carol@host" shows "carol".
			String chat = user;
			selectedUserHeader.setText(chat.split("@")[0]);
		}
	}
	
	/**
	 * The transfers' own threads close the dialog too; it closes on the main thread, which builds
	 * it, and only while it is still shown.
	 */
	@Override
	public void dismiss() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			messageHandler.post(new Runnable() {
				@Override
				public void run() {
					dismiss();
				}
			});
		} else if (isAdded()) {
			super.dismiss();
		}
	}

	@Override
	 public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		// The orientation is applied again through MainClass for the shared context.
		mainInstance.setOrientation(mainInstance.currentContext);
		mainInstance.setUIChanged(true);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flag is added to the host activity's window, so it applies to that whole window, not
		// just this dialog.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mainInstance=MainClass.getMainObj();
	}
	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
		}
	}
}
