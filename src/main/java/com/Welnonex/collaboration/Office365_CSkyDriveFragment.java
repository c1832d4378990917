/*
 * Shows the files of a signed-in OneDrive account in a list and lets the user open folders, go
 * back up, refresh, select files to download or share, and unlink the account. onCreateView builds
 * the list, creates the MSAL single-account app if the manager has none, and loads the current
 * account; onResumeViewProcess then seeds the list from the local database and signs in, with
 * results arriving in oneDriveListener. Its success cases start either the manager's root listing
 * or AsyncDriveList, which loads the folder on top of the manager's folder-id stack, mirrors it
 * into the local table and reloads the shared list from that table. State is shared through the
 * MainClass and Office365_OneDriveManager singletons. UI work is funnelled as integer codes into
 * uiHandler, and update() maps MainClass observer strings onto those codes.
 */
package com.Welnonex.collaboration;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.Adapter.Office365_SkyDriveAdapter;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.Listener.IVideoListItemCheckedListener;
import com.CalraDor.collab8.Pojo.Listener.UIListProgress;
import com.CalraDor.collab8.Pojo.MediaFileType;
import com.CalraDor.collab8.Showdial;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garmedor.cloud.AbstractCloudFile;
import com.garmedor.cloud.FileDownloadingInfo;
import com.garmedor.cloud.PojoCloudFile;
import com.garmedor.cloud.office365_onedrive.AuthenticationManager;
import com.garmedor.cloud.office365_onedrive.Office365_COneDriveDownloader;
import com.garmedor.cloud.office365_onedrive.Office365_OneDriveManager;
import com.database.Mydb;
import com.microsoft.graph.core.ClientException;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalClientException;
import com.microsoft.identity.client.exception.MsalException;

import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Fragment that browses, downloads and shares OneDrive files.
 */
public class Office365_CSkyDriveFragment extends Fragment implements Observer {

    private static final String TAG = Office365_CSkyDriveFragment.class.getSimpleName();
    private ListView skyDriveListView;
    /**
     * Opened in onCreate and closed in logOutAuthClear; AsyncDriveList and onResumeViewProcess
     * read and write the SkyDrive table through it.
     */
    Mydb db;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Office365_SkyDriveAdapter skyDriveAdapter;
    private Button linkButton;
    private ImageView ivBack;
    private ImageView btnDownload, btnShare;

    /**
     * Holds the result of the last folder load in AsyncDriveList; it is written from that task's
     * background thread.
     */
    List<PojoCloudFile> cloudFiles = new LinkedList<>();
    /**
     * Set to true when a swipe refresh passes the network check.
     */
    public Boolean checkRefreshAuth = Boolean.FALSE;
    /**
     * Cached singleton reference, re-read in onCreate, onCreateView and onResume.
     */
    MainClass mainClass = MainClass.getMainObj();

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that constructs the fragment; background tasks and update() post codes here instead of
     * touching views directly.
     */
    Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 1009 redraws the list after the manager's listOfSkyDrive has changed.
                case 1009:
                    skyDriveAdapter.notifyDataSetChanged();
                    break;
                // 1010 and 1017 both lead to the link button showing and the share and download
                // buttons hiding.
                case 1010:
                case 1017:
                    hideShareDownloadBtn();
                    break;
                case 1011:
                    linkButton.setEnabled(true);
                    break;
                // 1015 does nothing beyond the UI-changed flag set after the switch.
                case 1015:
                    break;
                case 1016:
                    showShareDownloadBtn();
                    break;
                case 1012:
                    logOut();
                    break;
                // 1013 reloads the folder on top of the stack on the manager's shared executor.
                case 1013:
                    new AsyncDriveList(false).executeOnExecutor(Office365_OneDriveManager.getOneDriveManager().mCustomThreadPoolExecutor);
                    break;
            }
            // Runs for every message, including codes that match no case, such as 1000 which
            // onResume and update() send.
            MainClass.getMainObj().setUIChanged(true);
            super.handleMessage(msg);
        }
    };

    /**
     * Called when a list item is checked; toggles the checked state of files (not folders).
     */
    IVideoListItemCheckedListener videoCheckedListener = new IVideoListItemCheckedListener() {

        // videoId is used as a position in the manager's listOfSkyDrive, so it must be a valid
        // index there; folders are ignored, so only files can be selected.
        @Override
        public void onVideoListItemChecked(Integer videoId, Boolean isChecked) {
            // Set before the folder check, so it also happens when a folder row is checked.
            MainClass.getMainObj().setMediaFileType(MediaFileType.Video);
            boolean isFolder = Office365_OneDriveManager.getOneDriveManager().listOfSkyDrive.get(videoId).getIsDir();
            if (!isFolder) {
                skyDriveAdapter.toggleChecked(videoId);
                skyDriveAdapter.notifyDataSetChanged();
                MainClass.getMainObj().setUIChanged(true);
            }
        }

    };

    /**
     * Override all callback methods of this listener to get notified about different cases occured
     * after performing authentication with Microsoft Account
     */
    Office365_OneDriveManager.INotifyUI oneDriveListener = new Office365_OneDriveManager.INotifyUI() {

        // Acts only while this fragment is MainClass's current fragment, so results that arrive
        // after the user has moved to another screen are dropped.
        @Override
        public void onSuccess(Office365_OneDriveManager.ETask i) {
            if (MainClass.getMainObj().currentFragment instanceof Office365_CSkyDriveFragment) {
                switch (i) {
                    // After sign-in, starts the manager's root listing task with FetchFolder as
                    // its task.
                    case SignInRootList: {
                        Office365_OneDriveManager.getOneDriveManager().new AsyncDriveRootList().execute(Office365_OneDriveManager.ETask.FetchFolder);
                    }
                    break;
                    // Loads the folder whose id is on top of the manager's stack.
                    case FetchFolder: {
                        new AsyncDriveList(false).executeOnExecutor(Office365_OneDriveManager.getOneDriveManager().mCustomThreadPoolExecutor);
                    }
                    break;
                    // Shows a toast, clears the local auth state and returns to the participant
                    // view.
                    case SignInCancel: {
                        CollabUtility.showThreadFreeToastLong(getActivity(), CollabUtility.getResourceString(getActivity(), R.string.SKYDRIVE_USER_CANCELLED_THE_LOGIN_OPERATION));
                        logOutAuthClear();
                        MainClass.getMainObj().setParticipantView(getActivity());
                    }
                    break;
                    // Reached from logOut's sign-out callback; clears the local state and returns
                    // to the participant view.
                    case SignOut: {
                        logOutAuthClear();
                        MainClass.getMainObj().setParticipantView(getActivity());
                    }
                    break;
                    default:
                        break;
                }

            }
        }

        // Prints the stack trace first; after that it acts only while this fragment is current,
        // and it hides the progress dialog.
        @Override
        public void onFailure(Office365_OneDriveManager.ETask i, Exception Exception) {
            Exception.printStackTrace();
            if (MainClass.getMainObj().currentFragment instanceof Office365_CSkyDriveFragment) {
                MainClass.getMainObj().hideShowDial();
                // ClientException failures are handled per task; any other exception type only
                // clears the local auth state.
                if (Exception instanceof ClientException) {
                    final ClientException clientException = (ClientException) Exception;
                    clientException.printStackTrace();
                    switch (i) {
                        case SignInRootList:
                        case SignOut: {
                            logOutAuthClear();
                        }
                        break;
                        // A folder fetch failure clears local state and also calls logOut, which
                        // signs the MSAL account out.
                        case FetchFolder: {
                            clientException.printStackTrace();
                            logOutAuthClear();
                            logOut();
                        }
                        break;
                        case SignInCancel: {
                            CollabUtility.showThreadFreeToastLong(getActivity(), CollabUtility.getResourceString(getActivity(), R.string.SKYDRIVE_USER_CANCELLED_THE_LOGIN_OPERATION));
                            logOutAuthClear();
                        }
                        break;
                        // Other tasks return here, so the participant view is not shown for them.
                        default:
                            return;
                    }
                } else {
                    logOutAuthClear();
                }
                // Reached for the handled ClientException tasks and for every non-ClientException
                // failure.
                MainClass.getMainObj().setParticipantView(getActivity());
            }
        }

        // Every cancel, whatever task it belongs to, is treated as a cancelled sign-in.
        @Override
        public void onCancel(Office365_OneDriveManager.ETask i) {
            onSuccess(Office365_OneDriveManager.ETask.SignInCancel);
        }
    };

    /**
     * Hide both share and download buttons from the fragment. Show link button instead.
     */
    private void hideShareDownloadBtn() {
        // The buttons are assigned in onCreateView, so this must not run before the view is built.
        btnShare.setVisibility(View.GONE);
        btnDownload.setVisibility(View.GONE);
        linkButton.setVisibility(View.VISIBLE);
    }

    /**
     * Asks the host activity to apply its layout for the VMD view.
     * */
    private void layoutBelow() {
        // Called from onCreate; the host activity must be a CParticipantListActivity2, or the cast
        // below throws ClassCastException.
        Fragment currentFragment=getFragmentManager().findFragmentById(R.id.container);
       ((CParticipantListActivity2)getActivity()).setLayoutBelowForVMD();
    }

    /**
     * Obtained in onCreate and left null if getInstance throws MsalClientException; holds the
     * active account, which loadAccount sets and the sign-out callback clears.
     */
    AuthenticationManager authManager;

    /**
     * Load a single signed account in background computation thread and wait for its completion and returns the result in android's main thread.
     * using {@link ISingleAccountPublicClientApplication.CurrentAccountCallback}
     */
    private void loadAccount() {

        // Without an MSAL app there is no account to load, so nothing is done.
        if (Office365_OneDriveManager.getOneDriveManager().mSingleAccountApp == null) {
            return;
        }

        // The callback reports the signed-in account, or null when none is signed in.
        Office365_OneDriveManager.getOneDriveManager().mSingleAccountApp.getCurrentAccountAsync(new ISingleAccountPublicClientApplication.CurrentAccountCallback() {
            @Override
            public void onAccountLoaded(@Nullable IAccount activeAccount) {
                // Stored before the second app check, so the manager sees the account even when
                // the view process is skipped.
                authManager.mAccount = activeAccount;
                // The app may have been cleared by a sign-out while the account was loading; in
                // that case the list is not loaded.
                if (Office365_OneDriveManager.getOneDriveManager().mSingleAccountApp == null) {
                    return;
                }
                // Loads cached files and starts sign-in with the account now stored in
                // authManager.
                onResumeViewProcess();
            }

            // Account changes are not handled in this fragment.
            @Override
            public void onAccountChanged(@Nullable IAccount priorAccount, @Nullable IAccount currentAccount) {
            }

            @Override
            public void onError(@NonNull MsalException exception) {
                exception.printStackTrace();
                // Shows the MSAL error text after the connection-failure message.
                CollabUtility.showThreadFreeToastLong(MainClass.getMainObj().currentContext, CollabUtility.getResourceString(MainClass.getMainObj().currentContext, R.string.SKYDRIVE_LOGIN_NOT_CONNECT) + " : " + exception.getMessage());
            }
        });
    }

    private void loginOneDrive() {
    }

    /**
     * Shows the internet check dialog if loading has not finished within 20 seconds.
     */
    private void startNetworkTimeoutTimer() {
        // Runs for 20000 ms with a 1000 ms tick; the ticks do nothing and only onFinish acts.
        new CountDownTimer(20000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Hides the loading dialog and opens the CHECKINTERNET dialog through MainClass.
                MainClass.getMainObj().hideShowDial();
                MainClass.getMainObj().openDialogForCommonFunction(CollabUtility.getResourceString(MainClass.getMainObj().currentContext, R.string.CheckInternet), "CHECKINTERNET");
            }
        }.start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets MainClass reapply orientation for the current context after a rotation.
        mainClass.setOrientation(mainClass.currentContext);
    }

    /**
     * Registers this fragment as MainClass's current fragment and context, opens the database and
     * subscribes to MainClass events.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while the activity window shows this fragment.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        db = new Mydb(getActivity());
        db.openDataBase();
        mainClass = MainClass.getMainObj();
        // The previous fragment has to be saved before currentFragment is overwritten on the next
        // line.
        MainClass.getMainObj().prev_fragment = MainClass.getMainObj().currentFragment;
        MainClass.getMainObj().currentFragment = this;
        MainClass.getMainObj().currentContext = getActivity();
        MainClass.getMainObj().chkcurrentActivity = getActivity();
        // getInstance can throw MsalClientException; it is only printed and authManager stays
        // null.
        try {
            authManager = AuthenticationManager.getInstance();
        } catch (MsalClientException e) {
            e.printStackTrace();
        }
        // From here update() receives MainClass notifications; onPause removes the observer again.
        MainClass.getMainObj().addObserver(this);
        layoutBelow();
    }

    /**
     * Builds the list, the MSAL app, a fresh executor and all button handlers, then returns the
     * inflated layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.activity_cloud_skydrive_new, container, false);
        View view = parent;
        mainClass = MainClass.getMainObj();
        MainClass.getMainObj().prev_fragment = mainClass.currentFragment;
        // Emptying the folder stack starts navigation from the root each time the view is built.
        Office365_OneDriveManager.getOneDriveManager().mPrevFolderIds.clear();
        MainClass.getMainObj().currentFragment = this;
        MainClass.getMainObj().currentContext = getActivity();
        MainClass.getMainObj().chkcurrentActivity = getActivity();
        MainClass.getMainObj().addObserver(this);
        // Resets the shared cancel flag for this new view.
        MainClass.getMainObj().driveCancel = false;
        skyDriveListView = view.findViewById(R.id.cloudList);
        // Replaces the shared file list with an empty one before the adapter is created.
        Office365_OneDriveManager.getOneDriveManager().listOfSkyDrive = new LinkedList<>();
        skyDriveAdapter = new Office365_SkyDriveAdapter(getActivity());
        skyDriveListView.setAdapter(skyDriveAdapter);
        // The MSAL app is created once and kept in the manager singleton; later views reuse it and
        // go straight to onResumeViewProcess.
        if (Office365_OneDriveManager.getOneDriveManager().mSingleAccountApp == null) {

            //creates a ISingleAccountPublicClientApplication object with the auth_config_single_account.json
            PublicClientApplication.createSingleAccountPublicClientApplication(mainClass.currentContext, R.raw.auth_config_single_account,
                    new IPublicClientApplication.ISingleAccountApplicationCreatedListener() {
                        @Override
                        public void onCreated(ISingleAccountPublicClientApplication application) {
                            // The app is stored before loadAccount, which returns early while it
                            // is null.
                            Office365_OneDriveManager.getOneDriveManager().mSingleAccountApp = application;
                            loadAccount();
                        }

                        @Override
                        public void onError(MsalException exception) {
                            // Creation failed, so no account is loaded and only the error toast is
                            // shown.
                            exception.printStackTrace();
                            CollabUtility.showThreadFreeToastLong(MainClass.getMainObj().currentContext, CollabUtility.getResourceString(MainClass.getMainObj().currentContext, R.string.SKYDRIVE_LOGIN_NOT_CONNECT) + " : " + exception.getMessage());
                        }
                    });
        } else {
            onResumeViewProcess();
        }
        skyDriveAdapter.setIVideoListItemCheckedListener(videoCheckedListener);

        // Queue capacity equals the maximum pool size; for a size of 4, up to 4 threads run and 4
        // tasks wait, and a ninth submission throws RejectedExecutionException.
        LinkedBlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<>(Office365_OneDriveManager.getOneDriveManager().mMaximumPoolSize);


        // instanceof is false for null, so the first view skips shutdown; shutdown lets queued
        // tasks finish but refuses new ones, so a new executor is built for every view.
        if (Office365_OneDriveManager.getOneDriveManager().mCustomThreadPoolExecutor instanceof ThreadPoolExecutor) {
            Office365_OneDriveManager.getOneDriveManager().mCustomThreadPoolExecutor.shutdown();
        }
        Office365_OneDriveManager.getOneDriveManager().mCustomThreadPoolExecutor = new ThreadPoolExecutor(Office365_OneDriveManager.getOneDriveManager().mCorePoolSize,
                Office365_OneDriveManager.getOneDriveManager().mMaximumPoolSize,
                Office365_OneDriveManager.getOneDriveManager().mKeepAliveTime,
                TimeUnit.SECONDS, blockingQueue);

        // Lets download and upload progress redraw a single visible row in place instead of
        // redrawing the whole list.
        MainClass.getMainObj().registerUIListProgressListener(new UIListProgress() {

            private void updateRow(PojoCloudFile driveFile, View row) {
                Office365_SkyDriveAdapter.ViewHolder vh = (Office365_SkyDriveAdapter.ViewHolder) row.getTag();
                skyDriveAdapter.fillUIDetails(vh, driveFile);
            }

            @Override
            public void updateRowItem(AbstractCloudFile driveFileToUpdate, int pos) {
                PojoCloudFile driveFile = (PojoCloudFile) driveFileToUpdate;
                // pos is an adapter position, while getChildAt takes an index among the visible
                // children; with 10 as the first visible position, pos 12 maps to child 2.
                int start = skyDriveListView.getFirstVisiblePosition();
                int end = skyDriveListView.getLastVisiblePosition();
                // Rows outside the visible range are skipped; the adapter fills them when they
                // scroll into view.
                if(pos >= start && pos <= end) {
                    try {
                        View row = skyDriveListView.getChildAt(pos - start);
                        this.updateRow(driveFile, row);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        });

        skyDriveListView.setTextFilterEnabled(true);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorAccent);

        // Pull to refresh reloads the current folder when the network is available and a folder
        // has been opened.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without network the spinner is stopped at once and nothing is loaded.
                if (MainClass.getMainObj().strCheckNetworkAvailable == false) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    return;
                }
                checkRefreshAuth = true;
                // Reloads only with a client, complete authentication and at least one folder id
                // on the stack.
                if (Office365_OneDriveManager.getOneDriveManager().getOneDriveClient() != null
                        && (Office365_OneDriveManager.getOneDriveManager().isSkyDriveAutheticatedCompletely) && (Office365_OneDriveManager.getOneDriveManager().mPrevFolderIds != null && !Office365_OneDriveManager.getOneDriveManager().mPrevFolderIds.isEmpty())) {

                    new AsyncDriveList(false).executeOnExecutor(Office365_OneDriveManager.getOneDriveManager().mCustomThreadPoolExecutor);

                }
            }
        });
        // The buttons are bound here, so handler codes that change their visibility need this
        // method to have run.
        linkButton = view.findViewById(R.id.linkButton);
        btnDownload = view.findViewById(R.id.btn_download);
        btnShare = view.findViewById(R.id.btn_share);
        ivBack = view.findViewById(R.id.arrowlogo);

        skyDriveListView.setTextFilterEnabled(true);

        // Marks the UI as changed for MainClass after the view setup.
        MainClass.getMainObj().setUIChanged(true);

        // Each selected entry is an index into listOfSkyDrive; a FileDownloadingInfo is built from
        // that file, with the selection index as its position.
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < MainClass.getMainObj().singleSelectionListForDrives.size(); i++) {
                    int index = MainClass.getMainObj().singleSelectionListForDrives.get(i);
                    PojoCloudFile driveFile = Office365_OneDriveManager.getOneDriveManager().listOfSkyDrive.get(index);
                    final FileDownloadingInfo fileDownloadingInfo = new FileDownloadingInfo(PojoCloudFile.DriveType.SkyDrive);
                    fileDownloadingInfo.setFileName(driveFile.getFileName());
                    fileDownloadingInfo.setFilePath(driveFile.getFilePath());
                    fileDownloadingInfo.setFileNameWithExt(driveFile.getFileNameWithExt());
                    fileDownloadingInfo.setFileFolderID(driveFile.getId());
                    fileDownloadingInfo.setPosition(i);
                    fileDownloadingInfo.setFileSize(driveFile.getSize());

                    // A file not yet present locally is downloaded on
                    // AsyncTask.THREAD_POOL_EXECUTOR after the buttons are hidden and the
                    // selection is cleared; an existing file goes to MainClass's save dialog
                    // instead.
                    if (MainClass.getMainObj().checkFileExists(driveFile.getFileNameWithExt(), PojoCloudFile.DriveType.SkyDrive) == false) {
                        uiHandler.sendEmptyMessage(1017);
                        mainClass.singleSelectionListForDrives.clear();
                        (new Office365_COneDriveDownloader(MainClass.getMainObj().currentContext, fileDownloadingInfo)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    } else {
                        MainClass.getMainObj().alertDialogBoxForAllDriveSaveFile(PojoCloudFile.DriveType.SkyDrive, fileDownloadingInfo, null);
                    }
                }
            }
        });

        // Shares each selected file by path; without a OneDrive client it signs in first and
        // shares once sign-in succeeds.
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < MainClass.getMainObj().singleSelectionListForDrives.size(); i++) {
                    int index = MainClass.getMainObj().singleSelectionListForDrives.get(i);
                    PojoCloudFile driveFile = Office365_OneDriveManager.getOneDriveManager().listOfSkyDrive.get(index);
                    final FileDownloadingInfo shareInfo = new FileDownloadingInfo(PojoCloudFile.DriveType.SkyDrive);
                    shareInfo.setFileName(driveFile.getFileName());
                    shareInfo.setFilePath(driveFile.getFilePath());
                    shareInfo.setFileNameWithExt(driveFile.getFileNameWithExt());
                    shareInfo.setFileFolderID(driveFile.getId());
                    shareInfo.setPosition(i);
                    shareInfo.setFileSize(driveFile.getSize());
                    if (Office365_OneDriveManager.getOneDriveManager().getOneDriveClient() != null) {
                        new ShareFileFromCloud().executeOnExecutor(CollabUtility.getThreadPoolExecutor(), shareInfo.getFilePath());
                    } else {
                        // Signs in with the SignIn task using this listener, so oneDriveListener
                        // is not involved here.
                        Office365_OneDriveManager.getOneDriveManager().loginOneDrive(Office365_OneDriveManager.ETask.SignIn, authManager, new Office365_OneDriveManager.INotifyUI() {
                            @Override
                            public void onSuccess(Office365_OneDriveManager.ETask task) {
                                new ShareFileFromCloud().executeOnExecutor(CollabUtility.getThreadPoolExecutor(), shareInfo.getFilePath());
                            }

                            @Override
                            public void onFailure(Office365_OneDriveManager.ETask task, Exception result) {
                                ((Activity) MainClass.getMainObj().currentContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CollabUtility.showToastLong(MainClass.getMainObj().currentContext, mainClass.currentContext.getResources().getString(R.string.SKYDRIVE_LOGIN_NOT_CONNECT) + " : " + result.getMessage());
                                    }
                                });
                            }

                            @Override
                            public void onCancel(Office365_OneDriveManager.ETask task) {
                                ((Activity) MainClass.getMainObj().currentContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CollabUtility.showToastLong(MainClass.getMainObj().currentContext, mainClass.currentContext.getResources().getString(R.string.SKYDRIVE_LOGIN_NOT_CONNECT));
                                    }
                                });
                            }
                        });

                    }
                }
            }
        });

        // Clears the selection and hides the buttons, then goes up one level using the folder-id
        // stack.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainClass.singleSelectionListForDrives.clear();
                hideShareDownloadBtn();
                // With an empty stack there is no current folder, so the root listing is fetched
                // again.
                if (Office365_OneDriveManager.getOneDriveManager().mPrevFolderIds == null || Office365_OneDriveManager.getOneDriveManager().mPrevFolderIds.isEmpty()) {
                    Log.wtf("ivBack ", "ivBack fetch folder called");
                    //Fetch the drive root list
                    Office365_OneDriveManager.getOneDriveManager().new AsyncDriveRootList().execute(Office365_OneDriveManager.ETask.FetchFolder);
                } else {
                    // A single id means the user is at the top level, so the back arrow leaves to
                    // the feature view.
                    if (Office365_OneDriveManager.getOneDriveManager().mPrevFolderIds.size() < 2) {
                        Log.wtf("ivBack ", "ivBack fetch id less then 2");
                        mainClass.setFeatureFragmentView(mainClass.currentContext);
                    } else {
                        Log.wtf("ivBack ", "ivBack fetch previous folder ID");
                        //set the UI to the previous folder
                        final String aFolderId = Office365_OneDriveManager.getOneDriveManager().mPrevFolderIds.pop();
                        // pop removed the current folder, so the peek in AsyncDriveList now
                        // returns its parent; with stack root, A, B, popping B loads A.
                        new AsyncDriveList(false).executeOnExecutor(Office365_OneDriveManager.getOneDriveManager().mCustomThreadPoolExecutor);
                    }
                }
            }
        });

        // Unlinking is only offered while no SkyDrive download or upload is in progress.
        linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Office365_OneDriveManager.getOneDriveManager().downloadingFileListForSkyDrive.size() <= 0
                        && Office365_OneDriveManager.getOneDriveManager().uploadingFileListForSkyDrive.size() <= 0) {
                    // The UNLINKONEDRIVE dialog comes back as the UNLINKFROMONEDRIVE event, which
                    // update() maps to code 1012 and logOut.
                    MainClass.getMainObj().openDialogForCommonFunction(CollabUtility.getResourceString(getActivity(), R.string.LogoutONEDriveDialogText), "UNLINKONEDRIVE");
                } else {
                    // Both toasts can appear when downloads and uploads are both pending.
                    if (Office365_OneDriveManager.getOneDriveManager().downloadingFileListForSkyDrive.size() > 0) {
                        CollabUtility.showToastLong(getActivity(), CollabUtility.getStringResource(MainClass.getMainObj().currentContext.getResources(), R.string.FILE_DOWNLOADING));
                    }
                    if (Office365_OneDriveManager.getOneDriveManager().uploadingFileListForSkyDrive.size() > 0) {
                        CollabUtility.showToastLong(getActivity(), CollabUtility.getStringResource(MainClass.getMainObj().currentContext.getResources(), R.string.FILE_UPLOADING));
                    }

                }
            }
        });

        // The inflated root layout is returned as the fragment's view.
        return parent;
    }

    /**
     * Background task that emails the share link of a cloud file.
     */
    public class ShareFileFromCloud extends AsyncTask<String, String, String> {

        /**
         * Passes its first argument through unchanged, so the share link sent is the file path
         * given to execute.
         */
        @Override
        protected String doInBackground(String... f_url) {
            // execute must be called with at least one argument, or this index throws.
            String string = f_url[0];
            Fragment fragment = ((Activity) MainClass.getMainObj().currentContext).getFragmentManager().findFragmentById(R.id.container);
            return string;
        }

        @Override
        protected void onPostExecute(String shareUrl) {
            super.onPostExecute(shareUrl);

            // Runs on the main thread and hands the path to MainClass to email as the share link.
            MainClass.getMainObj().emailfileShareLink(MainClass.getMainObj().currentContext, shareUrl);
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides any progress dialog that is still open when the fragment goes away.
        MainClass.getMainObj().hideShowDial();

    }

    /**
     * Loads the folder on top of the manager's stack, mirrors it into the local table and then
     * shows the table's rows; with no folder id it falls back to the root listing.
     */
    public class AsyncDriveList extends AsyncTask<Void, Void, Office365_OneDriveManager.ETask> {

        /**
         * true skips the network fetch and the loading dialog and only reloads from the database;
         * every call in this fragment passes false.
         */
        private Boolean fromDB = false;

        public AsyncDriveList(Boolean fromDB) {
            this.fromDB = fromDB;
        }

        @Override
        protected Office365_OneDriveManager.ETask doInBackground(Void... params) {

            // A folder id must be on the stack; without one the task is cancelled into a root
            // listing.
            if (Office365_OneDriveManager.getOneDriveManager().mPrevFolderIds != null && Office365_OneDriveManager.getOneDriveManager().mPrevFolderIds.size() > 0) {
                if (fromDB == false) {
                    // peek leaves the id on the stack, so refreshes and back navigation keep the
                    // current folder.
                    cloudFiles = Office365_OneDriveManager.getOneDriveManager().loadFolderById(getActivity(), Office365_OneDriveManager.getOneDriveManager().mPrevFolderIds.peek());

                    // A null result leaves the table untouched, and the list is still reloaded
                    // from it below.
                    if (cloudFiles != null) {
                        if (cloudFiles.size() > 0) {
                            // Saves the stack to preferences, then replaces the whole table with
                            // the new folder's files.
                            Office365_OneDriveManager.getOneDriveManager().addStackToPref();
                            db.deleteSkyDriveTable();
                            db.addSkyDriveFileListFromRefresh(cloudFiles);
                        } else {
                            Office365_OneDriveManager.getOneDriveManager().addStackToPref();
                            db.deleteSkyDriveTable();
                            ((Activity) MainClass.getMainObj().currentContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Office365_OneDriveManager.getOneDriveManager().listOfSkyDrive.clear();
                                }
                            });
                            MainClass.getMainObj().notifyObserver("SKYDRIVEADAPTERUPDATE");
                        }
                    }
                }

                // Restores the stack from preferences, which reloads what addStackToPref saved
                // above.
                Office365_OneDriveManager.getOneDriveManager().getStackFromPref();

                cloudFiles = new LinkedList<>();
                // The restored stack can be empty, which cancels the task into a root listing.
                if (Office365_OneDriveManager.getOneDriveManager().mPrevFolderIds == null || Office365_OneDriveManager.getOneDriveManager().mPrevFolderIds.size() < 1) {
                    cancelTask(Office365_OneDriveManager.ETask.SignInRootList, AsyncDriveList.this);
                } else {
                    ((Activity) MainClass.getMainObj().currentContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The shared list is replaced on the UI thread, the same thread the
                            // adapter draws from.
                            Office365_OneDriveManager.getOneDriveManager().listOfSkyDrive = db.getDataFromSkyDriveDB();
                        }
                    });

                }
            } else {
                cancelTask(Office365_OneDriveManager.ETask.SignInRootList, AsyncDriveList.this);
            }
            // The result is always null, so onPostExecute receives null.
            return null;
        }

        /**
         * Calls onCancelled on the UI thread without cancelling the task, so onPostExecute still
         * runs after doInBackground returns.
         */
        public void cancelTask(final Office365_OneDriveManager.ETask i, final AsyncDriveList task) {
            ((Activity) MainClass.getMainObj().currentContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    task.onCancelled(i);
                }
            });
        }

        @Override
        protected void onCancelled(Office365_OneDriveManager.ETask i) {
            super.onCancelled(i);
            if (MainClass.getMainObj().strCheckNetworkAvailable == true) {
                if (i == Office365_OneDriveManager.ETask.SignInRootList) {
                    Office365_OneDriveManager.getOneDriveManager().new AsyncDriveRootList().execute(Office365_OneDriveManager.ETask.FetchFolder);
                }
            }
        }

        /**
         * Finishes the load only while the fragment is still attached to an activity.
         */
        @Override
        protected void onPostExecute(Office365_OneDriveManager.ETask task) {
            super.onPostExecute(task);
            if (getActivity() == null || getFragmentManager() == null) {
                return;
            }
            Fragment currentFragment = getFragmentManager().findFragmentById(R.id.container);
            // Records that a first listing has completed, which onResumeViewProcess checks later.
            Office365_OneDriveManager.getOneDriveManager().setFirstLoginPref(true);

            getActivity().isFinishing();
            // The notifications enable the link button, redraw the list and reset the buttons
            // through update() and uiHandler.
            if (MainClass.getMainObj().currentFragment instanceof Office365_CSkyDriveFragment) {
                if (mSwipeRefreshLayout.isRefreshing())
                    mSwipeRefreshLayout.setRefreshing(false);
                MainClass.getMainObj().notifyObserver("ALLOWUNLINK");
                MainClass.getMainObj().notifyObserver("SKYDRIVEADAPTERUPDATE");
                MainClass.getMainObj().notifyObserver("BACKBUTTONVISIBLE");
                // The loading dialog is closed only when it is showing, the container holds this
                // fragment type and the list came from the network.
                if ((MainClass.getMainObj().currentFragment instanceof Office365_CSkyDriveFragment)
                        && (MainClass.getMainObj().getShowDial() != null) && (MainClass.getMainObj().getShowDial().isShowing())
                        && (currentFragment instanceof Office365_CSkyDriveFragment && fromDB == false)) {
                    MainClass.getMainObj().hideShowDial();
                }

                MainClass.getMainObj().setUIChanged(true);

            }

        }

        /**
         * Runs on the main thread before the load and shows the loading dialog unless the swipe
         * spinner is already showing progress.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if ((!mSwipeRefreshLayout.isRefreshing()) && (MainClass.getMainObj().currentFragment instanceof Office365_CSkyDriveFragment) && fromDB == false) {
                ((Activity) mainClass.currentContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The new dialog is stored in MainClass so that hideShowDial elsewhere can
                        // close it.
                        Showdial dialog = new Showdial(getActivity(), 0);
                        dialog.setOwnerActivity(getActivity());
                        MainClass.getMainObj().setShowDial(dialog);
                        MainClass.getMainObj().getShowDial().setMessage(CollabUtility.getStringResource(MainClass.getMainObj().currentContext.getResources(), R.string.LOADING_PLEASE_WAIT));
                        MainClass.getMainObj().getShowDial().show();
                    }
                });
            }
        }
    }


    /**
     * Returns to the login view when the MainClass connection is missing; otherwise it
     * re-subscribes and resets the buttons.
     */
    public void onResume() {
        super.onResume();
        mainClass = MainClass.getMainObj();
        MainClass.getMainObj().driveCancel = false;
        if (MainClass.getMainObj() != null && MainClass.getMainObj().nfcLoginLogoutChk == false) {
            if (MainClass.getMainObj().lc == null || MainClass.getMainObj().getLcBConnected() == false) {
                // Without a live connection the fragment is left for the login view.
                mainClass.exitPrefLoginView(getActivity());
            } else {
                MainClass.getMainObj().addObserver(this);
                MainClass.getMainObj().currentContext = getActivity();
                uiHandler.sendEmptyMessage(1000);
                uiHandler.sendEmptyMessage(1001);
                uiHandler.sendEmptyMessage(1002);
                // Of the codes sent here, uiHandler acts only on 1010, which hides share and
                // download and shows the link button.
                uiHandler.sendEmptyMessage(1007);
                uiHandler.sendEmptyMessage(1010);
                MainClass.getMainObj().setUIChanged(true);
            }
        }
    }

    /**
     * Loads the cached rows from the database, then starts sign-in, whose result goes to
     * oneDriveListener.
     */
    private void onResumeViewProcess() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainClass.getMainObj().currentContext);
        // After a completed first listing, a non-empty cache marks the network as available.
        if (prefs.getBoolean(MainClass.PREFS_KEY_FIRSTTIME_LOGIN_CSkyDriveActivity, false)) {
            Office365_OneDriveManager.getOneDriveManager().listOfSkyDrive = db.getDataFromSkyDriveDB();
            if (Office365_OneDriveManager.getOneDriveManager().listOfSkyDrive.size() > 0) {
                MainClass.getMainObj().strCheckNetworkAvailable = true;
            }
        } else {
            Office365_OneDriveManager.getOneDriveManager().listOfSkyDrive = db.getDataFromSkyDriveDB();
            int count = Office365_OneDriveManager.getOneDriveManager().listOfSkyDrive.size();
        }
        // SignInRootList makes a successful sign-in go on to the root listing in oneDriveListener.
        Office365_OneDriveManager.getOneDriveManager().loginOneDrive(Office365_OneDriveManager.ETask.SignInRootList, authManager, oneDriveListener);

    }


    /**
     * Closes any dialog and stops update() from getting events while paused; onResume subscribes
     * again.
     */
    public void onPause() {
        super.onPause();
        MainClass.getMainObj().hideShowDial();
        MainClass.getMainObj().deleteObserver(this);
    }

    /**
     * Shows the share and download button and hides the link button.
     */
    private void showShareDownloadBtn() {
        btnShare.setVisibility(View.VISIBLE);
        btnDownload.setVisibility(View.VISIBLE);
        linkButton.setVisibility(View.GONE);

    }

    /**
     * Method that will remove the authentication done and all the necessary credentials provided by Microsoft Account
     */
    public void logOut() {
        // Blocks further logins and marks the account unauthenticated before the sign-out request
        // completes.
        MainClass.getMainObj().blockSkyDriveLogin = true;
        Office365_OneDriveManager.getOneDriveManager().isSkyDriveAutheticated = false;

        if (MainClass.getMainObj() != null) {
            MainClass.getMainObj().hideShowDial();
        }
        try {

            if (Office365_OneDriveManager.getOneDriveManager().mSingleAccountApp != null) {
                // The sign-out result reaches oneDriveListener: success clears local state through
                // the SignOut case, failure through onFailure.
                Office365_OneDriveManager.getOneDriveManager().mSingleAccountApp.signOut(new ISingleAccountPublicClientApplication.SignOutCallback() {

                    @Override
                    public void onSignOut() {
                        // With the app cleared, the next onCreateView creates a new MSAL app.
                        authManager.mAccount = null;
                        Office365_OneDriveManager.getOneDriveManager().mSingleAccountApp = null;

                        if (Office365_CSkyDriveFragment.this.oneDriveListener != null) {
                            Office365_CSkyDriveFragment.this.oneDriveListener.onSuccess(Office365_OneDriveManager.ETask.SignOut);
                        }
                    }

                    @Override
                    public void onError(@NonNull MsalException e) {
                        // An MsalException is not a ClientException, so onFailure only clears the
                        // local auth state.
                        if (Office365_CSkyDriveFragment.this.oneDriveListener != null) {
                            Office365_CSkyDriveFragment.this.oneDriveListener.onFailure(Office365_OneDriveManager.ETask.SignOut, e);
                        }
                    }

                });
            } else {
                // Without an MSAL app there is nothing to sign out of, so only the local state is
                // cleared.
                logOutAuthClear();
            }
        } catch (UnsupportedOperationException unSupportException) {
            // An unsupported sign-out also falls back to clearing local state.
            logOutAuthClear();
        }
    }

    /**
     * Clear all the references of Microsoft Account done by the application.
     */
    public void logOutAuthClear() {
        // Clearing is refused while any download is running, so files being written keep their
        // state.
        if (Office365_OneDriveManager.getOneDriveManager().downloadingFileListForSkyDrive.size() <= 0) {

            Office365_OneDriveManager.getOneDriveManager().isSkyDriveAutheticated = false;
            Office365_OneDriveManager.getOneDriveManager().isSkyDriveAutheticatedCompletely = false;
            Office365_OneDriveManager.getOneDriveManager().isSkyDriveLoggedIn = false;
            Office365_OneDriveManager.getOneDriveManager().listOfSkyDrive.clear();
            Office365_OneDriveManager.getOneDriveManager().mPrevFolderIds.clear();
            // The table is emptied and the database closed; onCreate opens it again on the next
            // use of the fragment.
            db.deleteSkyDriveTable();
            db.close();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainClass.getMainObj().currentContext);
            SharedPreferences.Editor e = prefs.edit();
            // Resets the first-login flag and stores an empty folder stack, so the next start
            // begins at the root.
            e.putBoolean(MainClass.PREFS_KEY_FIRSTTIME_LOGIN_CSkyDriveActivity, false);
            e.putString(MainClass.PREFS_KEY_OneDrive_Stack, "");
            // commit writes synchronously, so the preferences are saved before the auth disconnect
            // and view switch.
            e.commit();
            authManager.disconnect();
            MainClass.getMainObj().setParticipantView(getActivity());
        } else {
            // Nothing is cleared, and the user is told a download is in progress.
            CollabUtility.showToastLong(getActivity(), CollabUtility.getStringResource(getActivity().getResources(), R.string.FILE_DOWNLOADING));
        }
    }


    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }


    /**
     * Maps MainClass event strings to uiHandler codes so view work runs on the handler's thread;
     * data must not be null, as equals is called on it.
     */
    @Override
    public void update(Observable observable, Object data) {

        // Code 1000 is sent for every event before the specific code.
        uiHandler.sendEmptyMessage(1000);
        // SKYDRIVEADAPTERUPDATE, DOWNLOADINGFILE and UPLOADINGFILE all lead to the list redraw
        // code 1009.
        boolean debug = (data.equals("SKYDRIVEADAPTERUPDATE"));
        if (debug) {
            uiHandler.sendEmptyMessage(1009);
        } else if (data.equals("FullScreen")) {
            uiHandler.sendEmptyMessage(1001);
        } else if (data.equals("7|Full Screen")) {
            uiHandler.sendEmptyMessage(1003);
        } else if (data.equals("FULL") || data.equals("NOTFULL")) {
            uiHandler.sendEmptyMessage(1001);
        } else if (data.equals("MEDIAPLAYING")) {
            uiHandler.sendEmptyMessage(1003);
        } else if (data.equals("Present")) {
            MainClass.getMainObj().mbDisplayMe = true;
            uiHandler.sendEmptyMessage(1005);
        } else if (data.equals("PresentStop")) {
            uiHandler.sendEmptyMessage(1003);
        } else if (data.equals("ConditionNine")) {
            uiHandler.sendEmptyMessage(1006);
        } else if (data.equals("PRESENTREQUESTCOME")) {
            uiHandler.sendEmptyMessage(1008);
        } else if (data.equals("DOWNLOADINGFILE")) {
            uiHandler.sendEmptyMessage(1009);
        } else if (data.equals("BACKBUTTONVISIBLE")) {
            uiHandler.sendEmptyMessage(1010);
        } else if (data.equals("UPLOADINGFILE")) {
            uiHandler.sendEmptyMessage(1009);
        } else if (data.equals("ALLOWUNLINK")) {
            uiHandler.sendEmptyMessage(1011);
        } else if (data.equals(MainClass.DND_EVENT.NonDNDModeratorUpdate.getName())) {
            uiHandler.sendEmptyMessage(MainClass.DND_EVENT.NonDNDModeratorUpdate.getValue());
        } else if (data.equals(MainClass.DND_EVENT.DNDModeratorUpdate.getName())) {
            uiHandler.sendEmptyMessage(MainClass.DND_EVENT.DNDModeratorUpdate.getValue());
        } else if (data.equals(MainClass.DND_EVENT.UpdateDNDButton.getName())) {
            uiHandler.sendEmptyMessage(MainClass.DND_EVENT.UpdateDNDButton.getValue());
        } else if (data.equals(MainClass.DND_EVENT.SetDNDAdmin.getName())) {
            uiHandler.sendEmptyMessage(MainClass.DND_EVENT.SetDNDAdmin.getValue());
        } else if (data.equals(MainClass.DND_EVENT.UnSetDNDAdmin.getName())) {
            uiHandler.sendEmptyMessage(MainClass.DND_EVENT.UnSetDNDAdmin.getValue());
        } else if (data.equals("UNLINKFROMONEDRIVE")) {
            // The unlink dialog's confirmation event leads to logOut through code 1012.
            uiHandler.sendEmptyMessage(1012);
        } else if (data.equals("AsyncLoadList")) {
            // AsyncLoadList reloads the current folder through code 1013.
            uiHandler.sendEmptyMessage(1013);
        } else if (data.equals("BACKBUTTONVISIBLE")) {
            uiHandler.sendEmptyMessage(1014);
        } else if (data.equals("BACKBUTTONGONE")) {
            uiHandler.sendEmptyMessage(1015);
        } else if (data.equals("SHAREDOWNLOADBUTTONVISIBLE")) {
            uiHandler.sendEmptyMessage(1016);
        } else if (data.equals("SHAREDOWNLOADBUTTONGONE")) {
            uiHandler.sendEmptyMessage(1017);
        }

        // Every event, matched or not, marks the UI as changed.
        MainClass.getMainObj().setUIChanged(true);

    }

}
