/*
 * Lists files in a grid built by CDocumentViewAdapter over mainClass.listOfAllFiles, and lets the
 * user switch to an edit mode to select and delete files, start an upload over Wi‑Fi, or cancel
 * back to the login screen. When the view is created it starts the shared HttpMultimediaServer if
 * none exists, then reloads the file list. Notifications from MainClass come in through update and
 * are turned into message codes for handler, which alone touches the adapter and the upload
 * button. Stopping the file transfer work is tied to cancel and to onDestroy.
 */
package com.Welnonex.collaboration;

import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;

import com.Adapter.CDocumentViewAdapter;
import com.Connection.collaboration.Media.HttpMultimediaServer;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

public class CGetAllFilesFragment extends Fragment implements Observer
{
	MainClass mainClass;
	GridView gridView;
	CDocumentViewAdapter adapter;
	Button cancelButton;
	Button uploadButton;
	Button editButton;
	Button deleteButton;

	/**
	 * The no-argument Handler runs on the looper of the thread that built the fragment. Code 1000
	 * redraws the grid, 1001 disables upload, 1002 enables it; other codes are ignored.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
			case 1000:
				adapter.notifyDataSetChanged();
				break;
			case 1001:
				uploadButton.setEnabled(false);
				break;
			case 1002:
				uploadButton.setEnabled(true);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mainClass.setOrientation(mainClass.currentContext);
		mainClass.setUIChanged(true);
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mainClass=MainClass.getMainObj();
		mainClass.application_name =  getActivity().getResources().getString(R.string.app_name);
		mainClass.currentContext = getActivity();
		mainClass.chkcurrentActivity = getActivity();
		// The previous fragment is saved before this one takes its place, keeping the navigation
		// record in MainClass.
		mainClass.prev_fragment=mainClass.currentFragment;
		mainClass.currentFragment=this;
		mainClass.addObserver(this);
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View rootView = inflater.inflate(R.layout.fragment_cget_all_files, container, false);
		// The list is emptied before the grid exists; loadAllFilesFromGallery at the end of this
		// method fills it again.
		mainClass.listOfAllFiles.clear();
		gridView = (GridView) rootView.findViewById(R.id.gridviewfiles);
		cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
		editButton = (Button) rootView.findViewById(R.id.btn_edit);
		uploadButton = (Button) rootView.findViewById(R.id.file_upload);
		deleteButton = (Button) rootView.findViewById(R.id.file_delete);
		cancelButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				mainClass.logout(getActivity());
				getActivity().finish();
				mainClass.cancelFileHttpFtpProcess(getActivity());
				mainClass.setLoginView(getActivity());
			}
		});

		editButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Entering edit mode clears every earlier selection, so delete acts only on picks
				// made in this session, and upload stays disabled until edit mode ends.
				if(mainClass.chkBoxStatusForFtp == false)
				{
					for(int i=0; i<mainClass.listOfAllFiles.size(); i++)
					{
						if(mainClass.listOfAllFiles.get(i).selection)
						{
							mainClass.listOfAllFiles.get(i).selection = false;
						}
					}
					mainClass.chkBoxStatusForFtp = true;
					deleteButton.setVisibility(View.VISIBLE);
					uploadButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.vmd_greycolor));
					uploadButton.setBackgroundResource(R.drawable.btn_rounded_shape);
					uploadButton.setTextColor(getResources().getColor(R.color.file_upload_text_color));
					uploadButton.setEnabled(false);
					editButton.setText(CollabUtility.getStringResource(getActivity().getResources(), R.string.CGetALLFILESACTIVITY_DONE));
				}
				else
				{
					editButton.setText(CollabUtility.getStringResource(getActivity().getResources(), R.string.CGETALLFILESACTIVITY_EDIT));
					mainClass.chkBoxStatusForFtp = false;
					uploadButton.setTextColor(Color.WHITE);
					uploadButton.setBackgroundResource(R.drawable.loginbtn);
					uploadButton.setEnabled(true);
					deleteButton.setVisibility(View.INVISIBLE);
				}
				// The grid is redrawn so it reflects the new chkBoxStatusForFtp state.
				handler.sendEmptyMessage(1000);
			}
		});
		uploadButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				mainClass.uploadEnabled = true;
				if(CollabUtility.getWifiFormatterIPStatus(getActivity()).equalsIgnoreCase("0.0.0.0"))
				{
					CollabUtility.showToastLong(getActivity(), CollabUtility.getStringResource(getActivity().getResources(),R.string.LOGIN_NO_WIFI_CONNECTION));
				}
				else
				{
					mainClass.startStopFtpServer(getActivity());
					mainClass.ftpDialog = true;
					mainClass.showUploadPopUpWindow(getActivity());
				}
			}
		});
		
		deleteButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(adapter!=null)
				{
					int size=mainClass.listOfAllFiles.size();
					int deleteCount = 0;
					if(mainClass.isLogVisible())
						Log.i(getClass().toString(),""+size);
					// Each file marked as selected is deleted from storage by its path.
					for(int i=0;i<size;i++){
						if(mainClass.listOfAllFiles.get(i).selection){
							deleteCount++;
							String path = mainClass.listOfAllFiles.get(i).getFilePath();
							if(mainClass.isLogVisible())
								Log.i(getClass().toString(),""+path);
							File imgFile = new  File(path);
							imgFile.delete();
							
						}
						
					}
					// With nothing selected a toast is shown, but the list is still reloaded
					// below.
					if(deleteCount == 0){
						CollabUtility.showToastLong(getActivity(), CollabUtility.getStringResource(getResources(),R.string.GETALLFILES_TOAST_PLEASE_SELECT_AT_LEAST_ONE_IMAGE));
					}
				
				}
				// The list is rebuilt from storage so deleted files disappear from the grid.
				mainClass.listOfAllFiles.clear();
				mainClass.loadAllFilesFromGallery(getActivity());
				
			}
		});
		adapter = new CDocumentViewAdapter(getActivity());
		gridView.setAdapter(adapter);
		try{
			if(mainClass.mediaController.httpServer == null)
			{
				mainClass.mediaController.httpServer = new HttpMultimediaServer();
				mainClass.mediaController.httpServer.start();
			}
		}catch (Exception e) {
			e.printStackTrace();
			mainClass.mediaController.httpServer = null;
		}
		
		mainClass.loadAllFilesFromGallery(getActivity());
		mainClass.setUIChanged(true);

		
		return rootView;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		mainClass = MainClass.getMainObj();
		mainClass.currentContext = getActivity();
		mainClass.addObserver(this);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		mainClass.deleteObserver(this);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		mainClass.deleteObserver(this);
		// Leaving the screen also cancels any HTTP or FTP file transfer work.
		mainClass.cancelFileHttpFtpProcess(getActivity());
	}

	@Override
	public void update(Observable observable, Object data) 
	{
		// Every notification redraws the grid first. Example: "FileUploadDisable" sends 1000 then
		// 1001, and "UpdateList" sends 1000 twice.
		handler.sendEmptyMessage(1000);
		if(data.equals("FileUploadDisable"))
		{
			handler.sendEmptyMessage(1001);
		}
		else if(data.equals("FileUploadEnable"))
		{	
			handler.sendEmptyMessage(1002);
		}
		else if(data.equals("UpdateList"))
		{
			handler.sendEmptyMessage(1000);
		}
	}
	
}
