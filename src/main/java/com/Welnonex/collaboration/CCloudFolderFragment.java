/*
 * Shows the cloud folder list in a grid inside a CParticipantListActivity2 host and keeps the
 * shared MainClass singleton informed of what is on screen. onCreate records this fragment as
 * MainClass.currentFragment. onResume registers it as an Observer of MainClass once a live login
 * is confirmed, and onPause and onDestroy unregister it. update turns MainClass event strings into
 * message codes posted to a main-looper Handler, so the resulting UI work runs on the main thread.
 * Nearly every callback ends by calling setUIChanged(true) on MainClass.
 */
package com.Welnonex.collaboration;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;

import com.Adapter.CCloudFolderAdapter;
import com.CalraDor.collab8.MainClass;

import java.util.Observable;
import java.util.Observer;

public class CCloudFolderFragment extends Fragment implements View.OnClickListener, Observer
{
	MainClass mainClass;
	GridView gridView;
	Button backButton;
	CCloudFolderAdapter adapter;
	
	/*Handler to handle messages*/
	Handler handler = new Handler(Looper.getMainLooper())
	{
		// Only code 2121 does real work here. It dismisses MainClass's progress dialog, but only
		// while that dialog is showing and a CCloudFolderFragment is the current fragment, so a
		// dialog raised for another screen stays up. Every other code, such as 1000 or a DND
		// value, only reaches the setUIChanged call below.
		@Override
		public void handleMessage(Message msg)
		{
			/*Dismiss the progress dialog while this fragment is shown*/
			if(msg.what == 2121)
			{
				if (mainClass.getShowDial() != null && mainClass.getShowDial().isShowing()
						&& (mainClass.currentFragment instanceof CCloudFolderFragment))
				{
					MainClass.getMainObj().getShowDial().dismiss();
				}
			}
			mainClass.setUIChanged(true);
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Below layout settings for video mute and disable
	 */
	private void layoutBelow() 
	{
		getFragmentManager().findFragmentById(R.id.container);
		((CParticipantListActivity2)getActivity()).setLayoutBelowForVMD();		
	}
	
	/**
	 * The back button inflated in onCreateView gets its own listener, which opens the feature
	 * view. This method acts only on a view with id btnBack that has this fragment set as its
	 * listener, and sends it to the participant view.
	 */
	@Override
	public void onClick(View v) 
	{
		int id = v.getId();
		if(id == R.id.btnBack)
		{
			mainClass.setParticipantView(getActivity());
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Re-applies the orientation using the context that onResume stored in currentContext,
		// then flags the UI as changed.
		mainClass.setOrientation(mainClass.currentContext);
		mainClass.setUIChanged(true);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		/*Set screen on*/
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		mainClass = MainClass.getMainObj();
		// The previously current fragment is saved before this one claims currentFragment. The
		// 2121 dismissal in the handler depends on currentFragment naming this fragment.
		mainClass.prev_fragment = mainClass.currentFragment;
		mainClass.currentFragment = this;
		
		// layoutBelow casts the host activity to CParticipantListActivity2, so this fragment must
		// be attached to that activity or a ClassCastException is thrown; onResume makes the same
		// cast for showHeader.
		layoutBelow();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.cloud_root_fragment, container, false);
		gridView = (GridView)view.findViewById(R.id.gridViewForCloud);
		backButton = (Button)view.findViewById(R.id.btnBack);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				mainClass.setFeatureFragmentView(mainClass.currentContext);
			}
		});
		
		mainClass = MainClass.getMainObj();
		
		// The grid is filled from MainClass.cloudFolderList, and the notifyDataSetChanged call
		// forces a bind before the adapter is attached.
		adapter = new CCloudFolderAdapter(getActivity(), mainClass.cloudFolderList);
		adapter.notifyDataSetChanged();
		gridView.setAdapter(adapter);		
		
		gridView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) 
			{
				mainClass.setUIChanged(true);
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) 
			{
				mainClass.setUIChanged(true);
			}
		});
		
		return view;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		mainClass.deleteObserver(this);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		mainClass.deleteObserver(this);
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		mainClass = MainClass.getMainObj();
		// When nfcLoginLogoutChk is set, the login check and observer registration are skipped,
		// but the header below is still shown.
		if(mainClass != null && !mainClass.nfcLoginLogoutChk)
		{
			/*Check for the login*/
			if (mainClass.lc == null || !(mainClass.getLcBConnected()))
			{
				/*Exit to initial preference login screen*/
				mainClass.exitPrefLoginView(getActivity());
			}
			else
			{
				// With a live connection, this activity becomes MainClass's current context and
				// checked activity, and the fragment starts receiving update calls until onPause
				// removes it.
				mainClass.currentContext = getActivity();
				mainClass.addObserver(this);
				mainClass.chkcurrentActivity = getActivity();
				// None of these four codes has its own branch in this fragment's handler, so each
				// one only triggers setUIChanged.
				handler.sendEmptyMessage(1000);
				handler.sendEmptyMessage(1001);
				handler.sendEmptyMessage(1002);
				handler.sendEmptyMessage(1007);
				mainClass.setUIChanged(true);
			}
		}
		/*Initialize header for layout*/
		 ((CParticipantListActivity2) getActivity()).showHeader();		 
	}
	

	
	/**
	 * Method called when observer call notify observer from MainClass
	 */
	@Override
	public void update(Observable observable, Object data)
	{
		// Code 1000 is posted for every event before the matching branch adds its own code. For
		// example, "Present" sets mbDisplayMe and posts 1000 then 1004, while an unrecognised
		// string posts only 1000. data is compared with equals, so it must not be null.
		handler.sendEmptyMessage(1000);
		if(data.equals("FullScreen") || data.equals("FULL") 
			|| data.equals("NOTFULL"))
		{
			handler.sendEmptyMessage(1001);
		}
		else if(data.equals("7|Full Screen") || data.equals("MEDIAPLAYING"))
		{
			handler.sendEmptyMessage(1003);
		}
		else if(data.equals("Present"))
		{
			mainClass.mbDisplayMe = true;
			handler.sendEmptyMessage(1004);
		}
		else if(data.equals("PresentStop"))
		{
			handler.sendEmptyMessage(1003);
		}
		else if(data.equals("ConditionNine"))
		{
			handler.sendEmptyMessage(1005);
		}
		else if(data.equals("PRESENTREQUESTCOME"))
		{
			handler.sendEmptyMessage(1008);
		}
		else if(data.equals("LoadFileForPhotoAlbum"))
		{
			handler.sendEmptyMessage(2119);
		}		
		else if(data.equals("ShowDialHide"))
		{
			handler.sendEmptyMessage(2121);
		}
		else if(data.equals(MainClass.DND_EVENT.NonDNDModeratorUpdate.getName()))
		{
			// DND events are matched by the enum constant's name and posted with its value as the
			// message code.
			handler.sendEmptyMessage(MainClass.DND_EVENT.NonDNDModeratorUpdate.getValue());
		}
		else if(data.equals(MainClass.DND_EVENT.DNDModeratorUpdate.getName()))
		{
			handler.sendEmptyMessage(MainClass.DND_EVENT.DNDModeratorUpdate.getValue());
		}
		else if(data.equals(MainClass.DND_EVENT.UpdateDNDButton.getName()))
		{
			handler.sendEmptyMessage(MainClass.DND_EVENT.UpdateDNDButton.getValue());
		}
		else if(data.equals(MainClass.DND_EVENT.SetDNDAdmin.getName()))
		{
			handler.sendEmptyMessage(MainClass.DND_EVENT.SetDNDAdmin.getValue());
		}
		else if(data.equals(MainClass.DND_EVENT.UnSetDNDAdmin.getName()))
		{
			handler.sendEmptyMessage(MainClass.DND_EVENT.UnSetDNDAdmin.getValue());
		}
	}
}
