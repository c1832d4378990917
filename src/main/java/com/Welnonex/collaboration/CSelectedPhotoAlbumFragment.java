/*
 * Shows a grid of media loaded from the app's internal album folder and lets the user select all
 * non-video items, clear the selection, and open the chosen images in a gallery view. Its state
 * lives in the shared MainClass singleton: the grid list, the selection list, a temp list handed
 * to the gallery, and the select-all and deselect-all flags. After changing those lists it calls
 * notifyDataSetChanged on the adapter to redraw the grid. While it is visible, the fragment
 * observes MainClass and turns each notification into a Handler message, so that grid refreshes
 * run on the handler's thread. It also handles clicks in an account dialog to pick a device
 * account for Google Drive.
 */
package com.Welnonex.collaboration;

import android.accounts.Account;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.Adapter.CCustomSelectedAlbumAdapter;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.MediaImageInformation;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garmedor.cloud.googledrive.GoogleDriveController;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.io.FilenameUtils;

public class CSelectedPhotoAlbumFragment extends Fragment implements View.OnClickListener, DialogInterface.OnClickListener ,Observer {

	/**
	 * Shared singleton holding every list and flag this fragment reads and writes; it is fetched
	 * again in onCreate, onCreateView and onResume.
	 */
	MainClass mainClass;
	RelativeLayout holderLayout;
	GridView gridView;
	Button viewImageButton;
	ToggleButton selectAllToggle;
	ToggleButton deSelectAllToggle;
	ImageView arrowLogo;
	CCustomSelectedAlbumAdapter adapter;
	/**
	 * Bound to the Looper of the thread that constructs the fragment. Only code 1009 refreshes the
	 * grid; every message, whatever its code, marks the UI as changed.
	 */
	Handler messageHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
			if(msg.what==1009){
				
				adapter.notifyDataSetChanged();
				
			}
			mainClass.setUIChanged(true);
			super.handleMessage(msg);
		}
	};
	/**
	 * Asks the participant list activity to lay out its views below this fragment.
	 */
	
	private void layoutBelow() {
		getFragmentManager().findFragmentById(R.id.container);
		((CParticipantListActivity2) this.getActivity()).setLayoutBelowForVMD();
		}
	
	
	
	
	
	/**
	 * Function selectAllItemsChecked()
	 * To Select all Media Images in the mediaImageListForSelection 
	 * Arraylist
	 */
	
	private void selectAllItemsChecked(){
		
		// The flags are set before the loop. Example: the grid holds 4 items, one of them in
		// folder "Videos_Record", and one of the others is already selected; the selection grows
		// by 2 to 3 items, and the contains check prevents a duplicate.
		mainClass.isPhotoAlbumListDeselectAll=false;
		mainClass.photoAlbumListSelectAll=true;
		
		selectAllToggle.setChecked(true);
		deSelectAllToggle.setChecked(false);
		// Shows the deselect toggle and hides the arrow; unSelectAllItems swaps these two back.
		deSelectAllToggle.setVisibility(View.VISIBLE);
		arrowLogo.setVisibility(View.GONE);
		
		if(mainClass.photoAlbumListSelectAll==true){
			
		for(int i=0;i<mainClass.mediaImageListForGridView.size();i++){
			
			if(!mainClass.mediaImageListForGridView.get(i).getFolderName().equals("Videos_Record")){
				
				MediaImageInformation model = mainClass.mediaImageListForGridView.get(i);
				if(!mainClass.mediaImageListForSelection.contains(model)){
					mainClass.mediaImageListForSelection.add(model);
				}
				
				
		   }	
		}
		
	}
		
		adapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Clears the whole selection list once, but only if at least one grid item is outside
	 * "Videos_Record". If the grid is empty or holds only videos, the selection is kept, though
	 * the toggles, flags and visibility still switch.
	 */
	private void unSelectAllItems(){
		
		
		selectAllToggle.setChecked(false);
		deSelectAllToggle.setChecked(true);
		
		mainClass.isPhotoAlbumListDeselectAll=true;
		mainClass.photoAlbumListSelectAll=false;
		deSelectAllToggle.setVisibility(View.GONE);
		arrowLogo.setVisibility(View.VISIBLE);
		if(mainClass.isPhotoAlbumListDeselectAll==true){
			for(int i=0;i<mainClass.mediaImageListForGridView.size();i++){
				
				if(!mainClass.mediaImageListForGridView.get(i).getFolderName().equals("Videos_Record")){
					
					mainClass.mediaImageListForSelection.clear();
				break;		
					
			}
				
		}
		
		
	}
		
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-applies orientation through the stored context, then flags a UI refresh.
		mainClass.setOrientation(mainClass.currentContext);
		mainClass.setUIChanged(true);
		
	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		
		// Keeps the screen on for the host window; this fragment never clears the flag.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		mainClass = MainClass.getMainObj();
		mainClass.currentContext = getActivity();
		mainClass.chkcurrentActivity = getActivity();
		// Saves the old current fragment before replacing it, so these two lines must stay in this
		// order.
		mainClass.prev_fragment = mainClass.currentFragment;
		mainClass.currentFragment = this;
		// Each creation starts with an empty selection.
		mainClass.mediaImageListForSelection.clear();
		// The host activity must be a CParticipantListActivity2, or the cast throws.
		layoutBelow();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_cselected_photo_album_new, container, false);
			
		mainClass = MainClass.getMainObj();
		mainClass.driveCancel = false;
		// Registration here and in onResume is matched by removal in onPause and onDestroy.
		mainClass.addObserver(this);
		mainClass.setUIChanged(true);
		mainClass.googleDrive = GoogleDriveController.getObj();
		
		gridView = (GridView) rootView.findViewById(R.id.gridView1);
		
		viewImageButton = (Button) rootView.findViewById(R.id.viewImage);
		viewImageButton.setVisibility(View.GONE);
		selectAllToggle = (ToggleButton)rootView.findViewById(R.id.selectAll);
		deSelectAllToggle = (ToggleButton)rootView.findViewById(R.id.deSelectAll);
		deSelectAllToggle.setVisibility(View.GONE);
		
		arrowLogo = (ImageView)rootView.findViewById(R.id.arrowlogo);
		arrowLogo.setVisibility(View.VISIBLE);
		holderLayout = (RelativeLayout) rootView.findViewById(R.id.rlHolder);
		
		
		
		arrowLogo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				mainClass.setFeatureFragmentView(mainClass.currentContext);
				
			}
		});
		
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				mainClass.setUIChanged(true);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				mainClass.setUIChanged(true);
			}
		});
		
	
		// Both lists are emptied before the adapter is attached and before
		// loadMediaFilesForPhotoAlbum refills them from the internal store path, so entries from
		// an earlier visit do not linger.
		mainClass.mediaImageListForGridView.clear();
		mainClass.mediaVideoList.clear();
		adapter = new CCustomSelectedAlbumAdapter(getActivity());
		gridView.setAdapter(adapter);
		
		viewImageButton.setOnClickListener(this);
		selectAllToggle.setOnClickListener(this);
		deSelectAllToggle.setOnClickListener(this);
		mainClass.albumRootFolderPath = mainClass.createInternalPathForStoreFile().getAbsolutePath();
		mainClass.loadMediaFilesForPhotoAlbum(mainClass.albumRootFolderPath);
		mainClass.setUIChanged(true);

		return rootView;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// Paired with the addObserver calls in onCreateView and onResume.
		mainClass.deleteObserver(this);
	}

	@Override
	public void onPause() {

		super.onPause();
		mainClass.deleteObserver(this);
		mainClass.hideCloudShareDialog();
	}

	@Override
	public void onResume() {

		super.onResume();
		mainClass = MainClass.getMainObj();
		mainClass.driveCancel = false;
		mainClass.setUIChanged(true);
		mainClass.addObserver(this);
	}

	@Override
	public void update(Observable obj, Object arg) {
		
		
		// Code 1000 is sent for every notification, and a matched string adds a second message.
		// Only "UpdateList" and "UPLOADINGFILE" map to 1009, which redraws the grid. DND events
		// use their enum value as the message code.
		messageHandler.sendEmptyMessage(1000);
		
		if (arg.equals("FullScreen")) {
		
			messageHandler.sendEmptyMessage(1001);
			
		} else if (arg.equals("FULL")) {
		
			messageHandler.sendEmptyMessage(1001);
			
		} else if (arg.equals("NOTFULL")) {
			
			messageHandler.sendEmptyMessage(1001);
			
		} else if (arg.equals("7|Full Screen")) {
			
			messageHandler.sendEmptyMessage(1003);
			
		} else if (arg.equals("MEDIAPLAYING")) {
			
			messageHandler.sendEmptyMessage(1003);
			
		}else if (arg.equals("Present")) {
			
			mainClass.mbDisplayMe = true;
			messageHandler.sendEmptyMessage(1004);
			
		}else if (arg.equals("PresentStop")) {
		
			messageHandler.sendEmptyMessage(1003);
			
		}
		
		else if (arg.equals("ConditionNine")) {
			
			messageHandler.sendEmptyMessage(1005);
			
		}else if(arg.equals("PRESENTREQUESTCOME")){
			messageHandler.sendEmptyMessage(1008);
		}else if(arg.equals("UpdateList")){
			messageHandler.sendEmptyMessage(1009);
		}else if (arg.equals("UPLOADINGFILE")) {
			
			messageHandler.sendEmptyMessage(1009);
		}
		
		else if (arg.equals(MainClass.DND_EVENT.NonDNDModeratorUpdate.getName())) {
			
			messageHandler.sendEmptyMessage(MainClass.DND_EVENT.NonDNDModeratorUpdate.getValue());
		}
		
		else if (arg.equals(MainClass.DND_EVENT.DNDModeratorUpdate.getName())) {
			
			messageHandler.sendEmptyMessage(MainClass.DND_EVENT.DNDModeratorUpdate.getValue());
		}
		
		else if (arg.equals(MainClass.DND_EVENT.UpdateDNDButton.getName())) {
			
			messageHandler.sendEmptyMessage(MainClass.DND_EVENT.UpdateDNDButton.getValue());
		}
		
		else if (arg.equals(MainClass.DND_EVENT.SetDNDAdmin.getName())) {
			
			messageHandler.sendEmptyMessage(MainClass.DND_EVENT.SetDNDAdmin.getValue());
		}
		
		else if (arg.equals(MainClass.DND_EVENT.UnSetDNDAdmin.getName())) {
			
			messageHandler.sendEmptyMessage(MainClass.DND_EVENT.UnSetDNDAdmin.getValue());
		}
	}

	@Override
	public void onClick(View v) {
		
	
		switch (v.getId()) {
		
		case R.id.selectAll:
			
			// Acts only when the view reports a pressed state at click time.
			if(v.isPressed()){
				
				selectAllItemsChecked();	
			}
			
			break;
			
		case R.id.deSelectAll:
			
			if(v.isPressed()){
				
				unSelectAllItems();
			}
			break;

		case R.id.viewImage:

			 if (adapter != null) {
								
				// Copies non-video selections into the temp list the gallery reads.
				int listcount=mainClass.mediaImageListForSelection.size();
				
				int selectListSize=0;
				
				mainClass.mediaImageTempListGridView.clear();
				
				for(int i=0;i<listcount;i++){
					
					selectListSize++;
					
					String src = mainClass.mediaImageListForSelection.get(i).getImagePath();
					
					if (!src.contains("Videos_Record")) {
						
					// The extension is stripped from the full path, so the directory is kept:
					// "/a/b/pic.jpg" becomes "/a/b/pic", which is used as the model's first
					// argument.
					String filenameWithoutExtension = FilenameUtils.removeExtension(mainClass.mediaImageListForSelection.get(i).getImagePath());
					if (!filenameWithoutExtension.equals("")) {
						
					MediaImageInformation model = new MediaImageInformation(filenameWithoutExtension, src);
						
					mainClass.mediaImageTempListGridView.add(model);
					}
					
					}
					
				}
				
				 // Cleared before the size check, so every press of the view button leaves nothing
				 // selected.
				 mainClass.mediaImageListForSelection.clear();
				
				// selectListSize counts every selected entry, videos included. For example, 3
				// selected items with one video path give 3 here and 2 in the temp list. The toast
				// appears only when the selection was empty.
				if (selectListSize == 0) {
					
					String selectItem = CollabUtility.getStringResource(getResources(), R.string.SELECTED_PHOTO_TOAST_PLEASE_SELECT_AT_LEAST_ONE_IMAGE);
					CollabUtility.showToastLong(getActivity(), selectItem);
					
				} else {
					
					System.gc();
					// The holder's measured size is handed on for the gallery's layout, and the
					// gallery opens at position 0.
					mainClass.defaultParentWidth = holderLayout.getMeasuredWidth();
					mainClass.defaultParentHeight = holderLayout.getMeasuredHeight();
					mainClass.selectedImagePosition = 0;
					mainClass.setGalleryImageControlView(getActivity());
					
				}
			}
			break;

		
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		dialog.dismiss();
		// The dialog's item position indexes the device account list; the account is then looked
		// up again by name before it goes to the Drive controller.
		final ArrayList<Account> listOfAccounts = CollabUtility.getListOfAccounts(getActivity());
		if (listOfAccounts.get(which) != null) {
			mainClass.googleDrive.processAccountSelected(CollabUtility.getAccount(listOfAccounts.get(which).name, getActivity()), getActivity(), false, true);
		} else {
			// A null entry clears the Drive account and asks the user to select or create one.
			mainClass.googleDrive.setAccount(null);
			String accountError = CollabUtility.getStringResource(mainClass.currentContext.getResources(), R.string.MULTIMEDIA_SELECT_CREATE_ACCOUNT);
			CollabUtility.showToastLong(getActivity(), accountError);
		}

		// Flags a UI refresh on both branches.
		mainClass.setUIChanged(true);

	}
}
