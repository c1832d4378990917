/*
 * Lists local PDF documents from MainClass.mediaDocumentList and lets the user open, upload or
 * select them. onCreate registers the fragment as an Observer of the MainClass singleton.
 * onCreateView wires the list's click, long-click, scroll and swipe listeners and asks MainClass
 * to load media files. update turns "UpdateList" or "UPLOADINGFILE" into message 1000, which
 * refreshes the adapter on the handler's thread. A long press offers a cloud upload dialog and a
 * swipe marks a document as selected; both skip files already in any of three upload lists.
 * onDestroy unregisters the observer and drops queued messages.
 */
package com.Welnonex.collaboration;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.Adapter.MediaDocumentAdapter;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.EFeature;
import com.CalraDor.collab8.Pojo.Listener.SwipeDismissTouchListener;
import com.CalraDor.collab8.Pojo.MediaFileType;
import com.CalraDor.collab8.Pojo.PojoFeature;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garmedor.cloud.CNotificationDialogForUploadFile;
import com.garmedor.cloud.FileUploadingInfo;
import com.garmedor.cloud.office365_onedrive.Office365_OneDriveManager;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

public class CDocumentFragment extends Fragment implements View.OnClickListener, DialogInterface.OnClickListener, Observer
{
	/** Parent MainClass class object */
	MainClass mainObj;
	
	/** Instantiate Office365_OneDriveManager class */
	Office365_OneDriveManager oneDriveManager;
	
	/** Document list */
	ListView listView;	
	
	/** Back button */
	private ImageView backButton, btnCloudDownload;
	
	/** Add stream button */
	ImageButton addStreamButton;
	
	/** Set Adapters */
	MediaDocumentAdapter adapter;

	/** set listener for media item longClicked */
	/*LISTENER IMPLEMENTATION*/
	MediaItemLongClicked longClickListener = new MediaItemLongClicked()
	{
		
		// Only PDF presses act. The upload dialog appears only when Google Play services are
		// available, the file exists on disk, it is in none of the three upload lists, and
		// featureList holds a DropBox, GoogleDrive or OneDrive feature. Otherwise the press does
		// nothing, or shows the in-progress toast.
		@Override
		public void onLongPressed(MediaFileType type, int position)
		{
			switch (type)
			{
			case PDF:
				Boolean isInstalled = mainObj.isGooglePlayServicesAvailable();
				if (isInstalled)
				{	
					String filePath = mainObj.mediaDocumentList.get(position).getDocPath();
					File file = new File(filePath);
						if (file.exists())
						{
							// A fresh FileUploadingInfo is tested against the upload lists through
							// contains. Whether it matches a queued entry therefore depends on how
							// FileUploadingInfo.equals compares the name, path, position and size
							// set here.
							FileUploadingInfo fileUploadInfo = new FileUploadingInfo();
							fileUploadInfo.setFileNameWithExt(mainObj.mediaDocumentList.get(position).getDocName());
							fileUploadInfo.setFilePath(mainObj.mediaDocumentList.get(position).getDocPath());
							fileUploadInfo.setPosition(position);
							fileUploadInfo.setFileSize(file.length());
							// A match in MainClass's list, the OneDrive manager's list or the
							// Google Drive list blocks a second upload of the same file. The size
							// checks only short-circuit empty lists.
							if ((mainObj.uploadingFileList.size() > 0 && mainObj.uploadingFileList.contains(fileUploadInfo)) || 
									(oneDriveManager.uploadingFileListForSkyDrive.size() > 0 && 
									oneDriveManager.uploadingFileListForSkyDrive.contains(fileUploadInfo)) || 
									(mainObj.googleDrive.uploadingFileList.size() > 0 && 
									mainObj.googleDrive.uploadingFileList.contains(fileUploadInfo)) )
							{
								CollabUtility.showToastLong(getActivity(), 
										CollabUtility.getStringResource(mainObj.currentContext.getResources() , R.string.MULTIMEDIA_FILE_UPLOAD_IN_PROGRESS));
								
							}
							else
							{
								PojoFeature pojoFeatureForDropBox = new PojoFeature(EFeature.DropBox);
								PojoFeature pojoFeatureForGoogleDrive = new PojoFeature(EFeature.GoogleDrive);
								PojoFeature pojoFeatureForMicrosoftOneDrive = new PojoFeature(EFeature.OneDrive);
								// If none of the three cloud features is present, nothing is shown
								// and the long press has no visible effect.
								if (mainObj.featureList.contains(pojoFeatureForDropBox)
										|| mainObj.featureList.contains(pojoFeatureForGoogleDrive)
										|| mainObj.featureList.contains(pojoFeatureForMicrosoftOneDrive))
								{
									CNotificationDialogForUploadFile cNotificationDialogForUploadFileObject = new CNotificationDialogForUploadFile(getActivity(), fileUploadInfo);
									cNotificationDialogForUploadFileObject.show();
								}
							}
						}
				}
				break;
			default:
				break;
			}

		}
	};
	
	SwipeDismissTouchListener swipeDismissListener;
	
	/**
	 * Callback for a long press on a media row, given the file type and list position. The
	 * longClickListener field is the implementation used by this fragment.
	 */
	public interface MediaItemLongClicked
	{
		public void onLongPressed(MediaFileType type, int position);
	}
	
	
	/**
	 *  Handler to refresh the document list
	 */
	Handler handler = new Handler()
	{
		// A Handler built without a Looper binds to the looper of the thread that creates the
		// fragment. Only code 1000 refreshes the list; every message flags the UI as changed.
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 1000)
				adapter.notifyDataSetChanged();
			mainObj.setUIChanged(true);
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		/*Keep the soft keyboard hidden*/
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		mainObj = MainClass.getMainObj();
		// chkcurrentActivity must already be non-null here, for example set by
		// CCloudFolderFragment.onResume, or this call throws a NullPointerException.
		mainObj.chkcurrentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// The observer is added here and removed only in onDestroy, so updates keep arriving while
		// the fragment is paused.
		mainObj.addObserver(this);
		mainObj.setUIChanged(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		View view;
		// If the fragment already has a view, that view is reused instead of inflating a new one,
		// and the listeners below are attached again to the same widgets.
		if(getView()!=null)
		{
			view = getView();
		}
		else
		{
			view = inflater.inflate(R.layout.fragment_document, container,false);
		}
		mainObj  = MainClass.getMainObj();
		/*from where pdf view is called*/
		mainObj.prev_fragment = mainObj.currentFragment;
		mainObj.currentFragment = this;
		oneDriveManager = Office365_OneDriveManager.getOneDriveManager();
		
		listView = (ListView) view.findViewById(R.id.doclist);
		backButton = (ImageView) view.findViewById(R.id.arrowlogo);
		RelativeLayout Layout_header = (RelativeLayout) view.findViewById(R.id.featurelistheader);
		TextView headerText = (TextView) view.findViewById(R.id.feature_text);
	
		addStreamButton = (ImageButton)view.findViewById(R.id.btnAddStream);
		addStreamButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				//Enable upload button
				mainObj.uploadEnabled = true;
				// uploadEnabled and ftpDialog are both true by the time the upload popup opens,
				// and the media list is reloaded before it.
				mainObj.startStopFtpServer(getActivity());
				mainObj.ftpDialog = true;
				//Load media files with path
				mainObj.loadMediaFiles();				
				//show upload popup window
				mainObj.showUploadPopUpWindow(getActivity());
			}
		});
		
		// The media type is set to PDF before the adapter is built, and again on every item click.
		mainObj.setMediaFileType(MediaFileType.PDF);
		adapter = new MediaDocumentAdapter(getActivity());
		
		listView.setAdapter(adapter);		
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				mainObj.setUIChanged(true);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount)
			{
				mainObj.setUIChanged(true);
			}
		});		
		
		// Every row may be dismissed. onDismiss walks the given positions in order: it shows the
		// in-progress toast for each file already in an upload list, marks the first one that is
		// not as selected, then stops. For example, positions {5, 2} with file 5 uploading give a
		// toast for 5 and select 2.
		swipeDismissListener = new SwipeDismissTouchListener(listView,
				new SwipeDismissTouchListener.DismissCallbacks()
				{
					@Override
					public boolean canDismiss(int position)
					{
						return true;
					}

					@Override
					public void onDismiss(ListView listView, int[] reverseSortedPositions)
					{
						for (int position : reverseSortedPositions)
						{
							FileUploadingInfo fileUploadInfo = new FileUploadingInfo();
							fileUploadInfo.setFileNameWithExt(mainObj.mediaDocumentList.get(position).getDocName());
							String filePath = mainObj.mediaDocumentList.get(position).getDocPath(); 
							fileUploadInfo.setFilePath(mainObj.mediaDocumentList.get(position).getDocPath());
							
							File file = new File(filePath);
							fileUploadInfo.setPosition(position);
							// File.length returns 0 for a file that does not exist, so a missing
							// document is recorded with size 0.
							fileUploadInfo.setFileSize(file.length());
							
							if ((mainObj.uploadingFileList.size() > 0 && mainObj.uploadingFileList.contains(fileUploadInfo)) || 
									(oneDriveManager.uploadingFileListForSkyDrive.size() > 0 && 
									oneDriveManager.uploadingFileListForSkyDrive.contains(fileUploadInfo)) || 
									(mainObj.googleDrive.uploadingFileList.size() > 0 && 
									mainObj.googleDrive.uploadingFileList.contains(fileUploadInfo)) )
							{
								CollabUtility.showToastLong(getActivity(), 
										CollabUtility.getStringResource(mainObj.currentContext.getResources() , R.string.MULTIMEDIA_FILE_UPLOAD_IN_PROGRESS));
								
							}
							else
							{
								/*Select the first document that is not being uploaded*/
								mainObj.mediaDocumentList.get(position).selected = true;
								break;
							}
						}
						// Whether or not a row was selected, new-PDF highlights are cleared and
						// the list is redrawn.
						mainObj.clearNewPDFHighlights();
						adapter.notifyDataSetChanged();
						mainObj.setUIChanged(true);
					}
				});

		listView.setOnItemLongClickListener(itemLongClickListener);
		listView.setOnTouchListener(swipeDismissListener);
		
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mainObj.setFeatureFragmentView(mainObj.currentContext);
			}
		});
		
		listView.setOnItemClickListener(itemClickListener);	//to implement on item click listener
		listView.setOnItemLongClickListener(itemLongClickListener);	//to implement on item long click listener
		// loadMediaFiles refills the shared document list first. The "UpdateList" event that
		// follows is one that update maps to message 1000 and an adapter refresh.
		mainObj.loadMediaFiles();	
		mainObj.notifyObserver("UpdateList");
		return view;
	}
	
	/*
	 * Opens the selected document in the PDF view
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id)
		{
			mainObj.setMediaFileType(MediaFileType.PDF);
			mainObj.clearNewPDFHighlights();
			String path1 = mainObj.mediaDocumentList.get(position).getDocPath();
			String documentName = mainObj.mediaDocumentList.get(position).getDocName();
			//to show back button visible 
			boolean ISBACKBTNVISIBLE = false;
			Bundle b = new Bundle();
			b.putString("BACKBTNVISIBLE", "chkBACKBTNVISIBLE");
			
			// Opens the clicked row's path and name in the PDF view, passing false for the
			// back-button flag.
			mainObj.setPdfView(getActivity(),path1,documentName,ISBACKBTNVISIBLE);
		}
	};
	
	/*
	 * Forwards long presses to the media long-click listener
	 */
	AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener()
	{	
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id)
		{
			// Returning true consumes the long press, so no item click follows it.
			longClickListener.onLongPressed(MediaFileType.PDF, position);
			return true;
		}
	};
	

	
	@Override
	public void onClick(View v)
	{
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Only the upload popup is closed on pause; the observer stays registered until onDestroy.
		mainObj.dismissUploadPopUpWindow();
	}
	
	@Override
	public void onDestroy()
	{
		mainObj.deleteObserver(this);
		// Clearing pending messages keeps a queued 1000 from refreshing the adapter after the
		// fragment is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	@Override
	public void update(Observable observable, Object data)
	{
		// data is compared with equals and must not be null. Any other string only flags the UI as
		// changed.
		if (data.equals("UpdateList") || data.equals("UPLOADINGFILE"))
		{
			handler.sendEmptyMessage(1000);
		}
		mainObj.setUIChanged(true);
	}
}
