/*
 * Shows the cloud file listing for the folder on top of MainClass.folderStackForCloud, and lets
 * the user queue the first selected file for download, reload by swiping, or step back up the
 * folder stack. The fragment registers as an observer of the shared MainClass singleton. update()
 * turns string events into integer codes and posts them to a main-looper Handler, so views are
 * only touched on the UI thread. Each listing load starts an SSlCloudManagerForCloud task on a new
 * thread for the path at the top of the stack. The list, selection and stack all live in MainClass
 * and are read here by position. onCreate must run first, because it sets mainClass for the other
 * callbacks.
 */
package com.Welnonex.collaboration;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.Adapter.CloudFileListAdapter;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.CloudFileListInformation;
import com.CalraDor.collab8.SSlCloudManagerForCloud;
import com.CalraDor.collab8.Utils.CollabUtility;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

/**
 * Besides the observer role, it implements the MainClass.UpdateProgressBarFromTask callback
 * through downloadProgress().
 */
public class CloudFileListFragment extends Fragment implements View.OnClickListener, Observer, MainClass.UpdateProgressBarFromTask
{
    public static final String   TAG = "CloudFileListActivity";
    /**
     * Set in onCreate and fetched again in onResume; the fragment keeps no list or selection state
     * of its own.
     */
    MainClass                    mainClass;
    public CloudFileListAdapter  cloudFileListAdapter;
    public ListView              cloudFileListView;
    View                         rootView;
    // Message codes match the ones sent from update()
    Handler messageHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Codes with no case here fall to default. These include 1000 to 1009, 2022 and 2026,
            // which update() and onResume() send. For them the only effect is the
            // setUIChanged(true) after the switch.
            switch (msg.what)
            {
                case 2019:
                    // 2019 (UPDATECLOUDFILELIST) stops the pull-to-refresh spinner and drops the
                    // selection. Selection entries are positions in
                    // cloudFileListInformationArrayList, so they would point at the wrong rows
                    // once that list is replaced.
                    swipeRefreshLayout.setRefreshing(false);
                    mainClass.singleSelectionListForCloud.clear();
                    cloudFileListAdapter.notifyDataSetChanged();
                    mainClass.setUIChanged(true);
                    break;

                case 2023:
                    mainClass.hideShowDial();
                    mainClass.setUIChanged(true);
                    break;

                case 2024:
                    mainClass.setUIChanged(true);
                    break;

                case 2025:
                    // Flags a change only while at least one file is queued, although the call
                    // after the switch sets the flag in every case anyway.
                    if(mainClass.cloudFileListDownloadArrayList.size()>0)
                    {
                        mainClass.setUIChanged(true);
                    }
                    break;

                // 2027 and 2029 only redraw the rows from the adapter's current data.
                case 2027:
                case 2029:
                    cloudFileListAdapter.notifyDataSetChanged();
                    break;

                case 2028:
                    enableRowSelection();
                    break;

                case 2030:
                    disableRowSelection();
                    break;

                default:
                    break;
            }
            // Runs for every code, including codes without a case.
            mainClass.setUIChanged(true);
            super.handleMessage(msg);
        }
    };
    private File  drivefolder;
    private ImageView backButton,btnCloudDownload;
    SwipeRefreshLayout swipeRefreshLayout;
    RelativeLayout headerLayout;
    TextView featureText;
    /**
     * Reached through code 2030 (DOWNLOAD_BTN_INVISIBLE): the header turns black, the caption is
     * shown and the download button is removed from layout.
     */
    private void disableRowSelection()
    {
        headerLayout.setBackgroundColor(Color.parseColor("#000000"));
        featureText.setVisibility(View.VISIBLE);
        btnCloudDownload.setVisibility(View.GONE);
    }
    /**
     * Reached through code 2028 (DOWNLOAD_BTN_VISIBLE), undoing disableRowSelection with a grey
     * header.
     */
    private void enableRowSelection()
    {
        headerLayout.setBackgroundColor(Color.parseColor("#3F3F3F"));
        featureText.setVisibility(View.INVISIBLE);
        btnCloudDownload.setVisibility(View.VISIBLE);
    }
    /**
     * Shows the button only while something is selected. The work is posted to the UI thread of
     * currentContext, so it can be called from any thread, but currentContext must hold an
     * Activity or the cast throws ClassCastException.
     */
    private void chkShowHideForDownloadBtn()
    {
        ((Activity) mainClass.currentContext).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(mainClass.singleSelectionListForCloud.size()>0)
                {
                    btnCloudDownload.setVisibility(View.VISIBLE);
                }
                else
                {
                    btnCloudDownload.setVisibility(View.GONE);
                }
            }
        });

    }
    /**
     * The cast requires the host to be a CParticipantListActivity2, otherwise it throws
     * ClassCastException.
     */
    private void layoutBelow()
    {
        getFragmentManager().findFragmentById(R.id.container);
        ((CParticipantListActivity2)getActivity()).setLayoutBelowForVMD();
    }
    @Override
    public void onClick(View view)
    {
        // Only clears MainClass.chkDeleteMultimedia; the back and download buttons use their own
        // listeners.
        mainClass.chkDeleteMultimedia = false;
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mainClass.setOrientation(mainClass.currentContext);
        mainClass.setUIChanged(true);
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mainClass = MainClass.getMainObj();
        // Registration is repeated in onResume and removed in onDetach.
        mainClass.addObserver(this);
        mainClass.currentContext = getActivity();
        mainClass.chkcurrentActivity = getActivity();
        // prev_fragment keeps the screen shown before this one. onResume checks it to choose the
        // first folder to list.
        mainClass.prev_fragment = mainClass.currentFragment;
        mainClass.currentFragment = this;
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
         layoutBelow();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.activity_cloud_file_list_new, container, false);
        mainClass.currentContext = getActivity();
        // The dial stays up until code 2023 (HIDESHOWDIAL) calls hideShowDial().
        mainClass.showDialForCloud();
        backButton = ( ImageView) rootView.findViewById(R.id.arrowlogo);
        headerLayout = (RelativeLayout) rootView.findViewById(R.id.featurelistheader);
        featureText = (TextView) rootView.findViewById(R.id.feature_text);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.activity_main_swipe_refresh_layout);
        cloudFileListView = (ListView) rootView.findViewById(R.id.cloud_file_list);
        cloudFileListAdapter = new CloudFileListAdapter(getActivity(),cloudFileListView);
        cloudFileListView.setAdapter(cloudFileListAdapter);
        // Goes back through update() as code 2025, which flags a UI change when downloads are
        // already queued, for example after returning to this screen.
        mainClass.notifyObserver("SETDOWNLOADPROGRESS");
        btnCloudDownload = ( ImageView) rootView.findViewById(R.id.btn_download);

        btnCloudDownload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // With an empty selection only a toast is shown, but the download call below runs
                // in both branches.
                if (mainClass.singleSelectionListForCloud.size() == 0)
                {
                    CollabUtility.showToastLong(getActivity(), CollabUtility.getStringResource(getResources(), R.string.CLOUD_SELECT_FILE_FOR_DOWNLOAD));
                }
                else
                {
                    // Resets the shared progress counter and marks a download as running before
                    // the entry is queued.
                    mainClass.progressStatus = 0;
                    mainClass.running = true;
                    mainClass.chkForDownloadCloudFileList = true;
                    // Only the first selected position is queued. For example, a selection of [3]
                    // queues the fourth entry of the current listing.
                    int selectedPosition = mainClass.singleSelectionListForCloud.get(0);
                    CloudFileListInformation cloudFileListInformationNew = mainClass.cloudFileListInformationArrayList.get(selectedPosition);
                    mainClass.cloudFileListDownloadArrayList.add(cloudFileListInformationNew);
                    // The same object is now held by both lists, so the download flag is visible
                    // through either one.
                    cloudFileListInformationNew.setDownloadStatus(true);
                }
                mainClass.downloadSelectedCloudListAsync(mainClass.downloadCloudFileIncrement);
                cloudFileListAdapter.notifyDataSetChanged();
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorAccent);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Waits 2500 ms before reloading. The Handler is created on the thread that
                // delivers onRefresh, so the runnable runs on that thread too.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Empties the listing before reloading so stale rows and positions do not
                        // survive. CLOUDFILELIST is sent only while this fragment is still the
                        // current one.
                        mainClass.cloudFileListInformationArrayList.clear();
                        if (mainClass.currentFragment instanceof CloudFileListFragment)
                        {
                            mainClass.notifyObserver("CLOUDFILELIST");
                        }
                        // This outer thread only starts a second thread, which runs
                        // SSlCloudManagerForCloud for the path on top of the stack.
                        Thread cloudFileThread = new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {

                                mainClass.chkForCloudListFolder = true;
                                SSlCloudManagerForCloud cloudFileListTask = new SSlCloudManagerForCloud(mainClass.folderStackForCloud.peek());
                                Thread cloudFileListThread = new Thread(cloudFileListTask);
                                cloudFileListThread.start();
                            }
                        });
                        cloudFileThread.start();
                    }
                }, 2500);
            }
        });
        // The initial visibility follows the selection kept in MainClass, which outlives the view.
        if(mainClass.singleSelectionListForCloud.size()>0)
        {
            btnCloudDownload.setVisibility(View.VISIBLE);
        }
        else
        {
            btnCloudDownload.setVisibility(View.GONE);
        }
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With more than one folder on the stack, it goes up one level and reloads. At the
                // root it leaves for the feature view. For example, a stack of [root, A, B] pops B
                // and lists A.
                if(mainClass.folderStackForCloud.size() > 1)
                {
                    mainClass.folderStackForCloud.pop();
                    mainClass.chkForDownloadCloudFileList = false;
                    // Unlike in onCreateView, the visibility here depends on the download queue,
                    // not on the selection.
                    if(mainClass.cloudFileListDownloadArrayList.size()>0)
                    {
                        btnCloudDownload.setVisibility(View.GONE);
                    }
                    else
                    {
                        btnCloudDownload.setVisibility(View.VISIBLE);
                    }
                    // The old folder's rows are cleared before the parent loads, so they cannot be
                    // shown or picked by position in the meantime.
                    mainClass.cloudFileListInformationArrayList.clear();
                    mainClass.showDialForCloud();
                    Thread cloudFileListThread = new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {

                            mainClass.chkForCloudListFolder = true;
                            SSlCloudManagerForCloud cloudFileListTask = new SSlCloudManagerForCloud(mainClass.folderStackForCloud.peek());
                            Thread cloudFileListThread = new Thread(cloudFileListTask);
                            cloudFileListThread.start();
                        }
                    });
                    cloudFileListThread.start();
                }
                else
                {
                    mainClass.setFeatureFragmentView(mainClass.currentContext);
                }
            }
        });
        return rootView;
    }
    @Override
    public void onDetach()
    {
        super.onDetach();
        // Added in onCreate and onResume; a fragment that is gone takes no more notifications.
        mainClass.deleteObserver(this);
    }
    @Override
    public void onPause()
    {
        super.onPause();
        // Select-all and deselect-all modes do not carry over after the screen is left.
        mainClass.cloudListSelectAll = false;
        mainClass.cloudListDeselectAll = false;
    }
    @Override
    public void onResume()
    {
        super.onResume();
        mainClass = MainClass.getMainObj();
        // Does nothing when MainClass is missing or nfcLoginLogoutChk is set.
        if(mainClass!=null && !mainClass.nfcLoginLogoutChk )
        {
            mainClass.addObserver(this);
            // With lc non-null and getLcBConnected() true, it posts the codes below and reloads.
            // Otherwise it leaves through exitPrefLoginView().
            if (mainClass.lc != null && mainClass.getLcBConnected())
            {
                messageHandler.sendEmptyMessage(1000);
                messageHandler.sendEmptyMessage(1001);
                messageHandler.sendEmptyMessage(1002);
               messageHandler.sendEmptyMessage(1006);
                mainClass.setUIChanged(true);
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Runs off the UI thread. With no cloud folders nothing is loaded and the
                        // stack is left unchanged.
                        if (mainClass.cloudFolderList.size() > 0)
                        {
                            mainClass.chkForCloudListFolder = true;
                            // From the folder grid, the folder chosen there (CCloudFolderAdapter); otherwise the first.
                            String defaultcloudDirectory = mainClass.prev_fragment instanceof CCloudFolderFragment && !mainClass.folderStackForCloud.isEmpty()
                                    ? mainClass.folderStackForCloud.firstElement() : mainClass.cloudFolderList.get(0).getStrFolderPath();
                            // Resets the stack to a single entry, so the back button from here
                            // goes to the feature view. For example, arriving from the folder grid
                            // with [X, Y] leaves [X].
                            mainClass.folderStackForCloud.clear();
                            mainClass.folderStackForCloud.add(defaultcloudDirectory);
                            String temp = mainClass.folderStackForCloud.peek();
                            SSlCloudManagerForCloud cloudFileListTask = new SSlCloudManagerForCloud(temp);
                            Thread cloudFileListThread = new Thread(cloudFileListTask);
                            cloudFileListThread.start();
                        }
                    }
                }).start();
                mainClass.setUIChanged(true);
            }
            else
            {
                mainClass.exitPrefLoginView(getActivity());
            }
        }
    }

    /**
     * Only posts messages, apart from setting mbDisplayMe for Present, so it can be called from
     * any thread. The two if-chains are independent, so every event is tested against both.
     */
    @Override
    public void update(Observable o, Object arg)
    {
        if(arg.equals("FullScreen"))
        {
            messageHandler.sendEmptyMessage(1001);
        }
        else if(arg.equals("7|Full Screen"))
        {
            messageHandler.sendEmptyMessage(1003);
        }
        else if(arg.equals("FULL") || arg.equals("NOTFULL"))
        {
            messageHandler.sendEmptyMessage(1001);
        }
        else if(arg.equals("MEDIAPLAYING"))
        {
            messageHandler.sendEmptyMessage(1003);
        }
        else if(arg.equals("Present"))
        {
            // Set directly on the notifying thread, before the message is handled.
            mainClass.mbDisplayMe = true;
            messageHandler.sendEmptyMessage(1004);
        }
        else if(arg.equals("PresentStop"))
        {
            messageHandler.sendEmptyMessage(1003);
        }
        else if(arg.equals("ConditionNine"))
        {
            messageHandler.sendEmptyMessage(1005);
        }

        if(arg.equals("PRESENTREQUESTCOME"))
        {
            messageHandler.sendEmptyMessage(1007);
        }
        else if(arg.equals("UpdateList"))
        {
            messageHandler.sendEmptyMessage(1009);
        }
        else if(arg.equals(MainClass.DND_EVENT.NonDNDModeratorUpdate.getName()))
        {
            // DND events post their own getValue() codes, so their effect depends on whether those
            // values match a case in messageHandler.
            messageHandler.sendEmptyMessage(MainClass.DND_EVENT.NonDNDModeratorUpdate.getValue());
        }
        else if(arg.equals(MainClass.DND_EVENT.DNDModeratorUpdate.getName()))
        {
            messageHandler.sendEmptyMessage(MainClass.DND_EVENT.DNDModeratorUpdate.getValue());
        }
        else if(arg.equals(MainClass.DND_EVENT.UpdateDNDButton.getName()))
        {
            messageHandler.sendEmptyMessage(MainClass.DND_EVENT.UpdateDNDButton.getValue());
        }
        else if(arg.equals(MainClass.DND_EVENT.SetDNDAdmin.getName()))
        {
            messageHandler.sendEmptyMessage(MainClass.DND_EVENT.SetDNDAdmin.getValue());
        }
        else if(arg.equals(MainClass.DND_EVENT.UnSetDNDAdmin.getName()))
        {
            messageHandler.sendEmptyMessage(MainClass.DND_EVENT.UnSetDNDAdmin.getValue());
        }
        else if(arg.equals("UPDATECLOUDFILELIST"))
        {
            messageHandler.sendEmptyMessage(2019);
        }
        else if(arg.equals("BACKBUTTONVISIBLE"))
        {
            messageHandler.sendEmptyMessage(2022);
        }
        else if(arg.equals("HIDESHOWDIAL"))
        {
            messageHandler.sendEmptyMessage(2023);
        }
        else if(arg.equals("SETINVISIBLEIFCHECKED"))
        {
            messageHandler.sendEmptyMessage(2024);
        }
        else if(arg.equals("SETDOWNLOADPROGRESS"))
        {
            messageHandler.sendEmptyMessage(2025);
        }
        else if(arg.equals("MOREFILETODOWNLOADANDUPDATE"))
        {
            messageHandler.sendEmptyMessage(2026);
        }
        else if(arg.equals("SETSTATUSONPREEXECUTE"))
        {
            messageHandler.sendEmptyMessage(2027);
        }
        else if(arg.equals("DOWNLOAD_BTN_VISIBLE"))
        {
            messageHandler.sendEmptyMessage(2028);
        }
        else if(arg.equals("DOWNLOAD_BTN_INVISIBLE"))
        {
            messageHandler.sendEmptyMessage(2030);
        }  else if(arg.equals("SETDOWNLOADPROGRESSFRROMFEATURE"))
        {
            messageHandler.sendEmptyMessage(2029);
        }

    }

    public void updateProgressBar(int status)
    {

    }


    /**
     * Limits redraws: it notifies at 1 and at every multiple of 10. For example, 0, 1, 10, 20 and
     * 100 notify, while 7 or 15 do nothing. The work runs on the UI thread of currentContext,
     * which must be an Activity.
     */
    @Override
    public void downloadProgress(int progress) {
        ((Activity) mainClass.currentContext).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(progress == 1)
                {
                    mainClass.notifyObserver("SETDOWNLOADPROGRESSFRROMFEATURE");
                }
                if ( progress  % 10 == 0)
                {
                    mainClass.notifyObserver("SETDOWNLOADPROGRESSFRROMFEATURE");
                }
            }
        });
    }
}
