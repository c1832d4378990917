/*
 * Shows the root of the user's Google Drive as a list, keeps that list in step with the Drive API
 * and a local database, and lets the user download, share, go back through folders or log out.
 * Shared state sits on the MainClass singleton: googleDrive.cloudFileList feeds the adapter,
 * singleSelectionListForDrives holds the checked positions, and subFolderStack and
 * googleDrive.folderStack record where the user is in the folder tree. onCreateView registers the
 * listeners and either connects, fetches the folder, or loads cached rows from the database.
 * MakeRefreshDataTask lists the root on a background thread, adds new files, prunes missing ones
 * in onPostExecute and rewrites the database table. Observer events and button actions become
 * handler messages that toggle the share and download buttons on the UI thread.
 */
package com.Welnonex.collaboration;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.Adapter.GoogleDriveListAdapter;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.Listener.IVideoListItemCheckedListener;
import com.CalraDor.collab8.Pojo.Listener.UIListProgress;
import com.CalraDor.collab8.Pojo.MediaFileType;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.projectionlibrary.Logger;
import com.garmedor.cloud.AbstractCloudFile;
import com.garmedor.cloud.FileDownloadingInfo;
import com.garmedor.cloud.PojoCloudFile;
import com.garmedor.cloud.PojoGoogleDriveFile;
import com.garmedor.cloud.googledrive.GoogleDriveController;
import com.garmedor.cloud.googledrive.SaveGoogleFileToSdCard;
import com.database.Mydb;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.qrcodereader.AESEncryption;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Stack;

import org.apache.commons.io.FilenameUtils;

public class CGoogleDriveFragment extends Fragment implements Observer {
    private static final String TAG = "GoogleDrive";
    /**
     * Used only through its static decrypt1 call when reading the first-time preference key.
     */
    AESEncryption encryption = new AESEncryption();
    private Button linkButton;
    private ImageView btnDownload, btnShare, ivBack;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Ids of every file returned by the last refresh, including ones filtered out of the list;
     * filled on the background thread and read in onPostExecute to decide which cached entries
     * still exist.
     */
    List<PojoGoogleDriveFile> refreshedFiles = new LinkedList<PojoGoogleDriveFile>();
    Mydb database;
    TextView featureText;
    public ListView googleDriveListView;
    GoogleDriveListAdapter listAdapter;
    /**
     * Set when a page of the Drive listing throws IOException; while true, onPostExecute skips
     * pruning so a failed listing never empties the list.
     */
    public boolean googleListException = false;
    /**
     * Loop counter for the duplicate check in getDataRefreshFromApi, kept as a field rather than a
     * local.
     */
    int cloudFileIndex;
    PojoGoogleDriveFile pendingFile;
    MainClass mainClass;
    /**
     * Built without a Looper while the fragment is created on the main thread, so messages sent
     * from observer callbacks or background code are handled on the UI thread.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {

                // Sent when an observer reports a download; redraws the rows so progress is shown.
                case 1009:
                    listAdapter.notifyDataSetChanged();
                    break;

                // 1010 and 1012 both return the toolbar to the link (logout) button, for example
                // after a download starts.
                case 1010:
                case 1012:
                    hideShareDownloadBtn();
                    break;
                case 1011:
                    showShareDownloadBtn();
                    break;
                // Any other code, such as 1000 to 1008 or the DND values sent by update, does
                // nothing here except reach setUIChanged below.
                default:
                    break;
            }
            mainClass.setUIChanged(true);

            super.handleMessage(msg);
        }
    };

    /**
     * Share/download and the link button are mutually exclusive; showShareDownloadBtn does the
     * reverse.
     */
    private void hideShareDownloadBtn() {
        btnShare.setVisibility(View.GONE);
        btnDownload.setVisibility(View.GONE);
        linkButton.setVisibility(View.VISIBLE);
    }

    private void layoutBelow() {

        // The host activity must be CParticipantListActivity2, or the cast below throws
        // ClassCastException.
        getFragmentManager().findFragmentById(R.id.container);
        ((CParticipantListActivity2) getActivity()).setLayoutBelowForVMD();
    }

    /*
     * ================================================= LifeCycle Methods
     * =================================================
     */

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the app orientation setting to the current context after every configuration
        // change.
        mainClass.setOrientation(mainClass.currentContext);
    }

    private void showShareDownloadBtn() {
        btnShare.setVisibility(View.VISIBLE);
        btnDownload.setVisibility(View.VISIBLE);
        linkButton.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this fragment's activity is shown.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mainClass = MainClass.getMainObj();
        layoutBelow();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_cloud_skydrive_new, container, false);
        mainClass = MainClass.getMainObj();
        mainClass.currentContext = getActivity();
        mainClass.chkcurrentActivity = getActivity();
        mainClass.prev_fragment = mainClass.currentFragment;
        mainClass.currentFragment = this;
        mainClass.chkcurrentActivity = getActivity();
        mainClass.googleDrive = GoogleDriveController.getObj();
        mainClass.driveCancel = false;
        // Progress callback for downloads; it redraws only the row whose index is reported, not
        // the whole list.
        mainClass.registerUIListProgressListener(new UIListProgress() {
            // This method is for making update for specific row
            private void updateRow(final PojoGoogleDriveFile item, final View view) {
                // Relies on the adapter storing its ViewHolder as the row view's tag.
                GoogleDriveListAdapter.ViewHolder holder = (GoogleDriveListAdapter.ViewHolder) view.getTag();
                listAdapter.fillUIDetails(holder, item);
            }

            // Method responsible for row update by finding its index from Pojo
            @Override
            public void updateRowItem(AbstractCloudFile item, int cloudListIndex) {
                PojoGoogleDriveFile currentFile = (PojoGoogleDriveFile) item;
                // Visible positions are adapter indexes; the expression for the last position
                // reduces to getLastVisiblePosition.
                int firstListItemPosition = googleDriveListView.getFirstVisiblePosition();
                int lastListItemPosition = firstListItemPosition + googleDriveListView.getLastVisiblePosition() - googleDriveListView.getFirstVisiblePosition();
                // Check if the position is in visible area in UI.
                if ((cloudListIndex >= firstListItemPosition)
                        && (cloudListIndex <= lastListItemPosition)) {

                    // Rows are recycled, so the child index is relative to the first visible row:
                    // with first visible 5 and cloudListIndex 7, getChildAt(2) is updated; rows
                    // outside the visible range are left to be drawn when scrolled in.
                    try {
                        // Update the file UI specific row .
                        updateRow(currentFile,
                                googleDriveListView
                                        .getChildAt(cloudListIndex
                                                - firstListItemPosition));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        });

        database = new Mydb(getActivity());

        featureText = (TextView) root.findViewById(R.id.feature_text);
        featureText.setText(R.string.GOOGLE_DRIVE_SET_TEXT);

        linkButton = (Button) root.findViewById(R.id.linkButton);
        btnDownload = (ImageView) root.findViewById(R.id.btn_download);
        btnShare = (ImageView) root.findViewById(R.id.btn_share);
        ivBack = (ImageView) root.findViewById(R.id.arrowlogo);
        mSwipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.activity_main_swipe_refresh_layout);

        // Adapter is created without a list; it is expected to read googleDrive.cloudFileList,
        // which every path below fills or mutates before notifyDataSetChanged.
        listAdapter = new GoogleDriveListAdapter(getActivity());
        googleDriveListView = (ListView) root.findViewById(R.id.cloudList);
        googleDriveListView.setAdapter(listAdapter);
        listAdapter.setIVideoListItemCheckedListener(checkedListener);

        linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.wtf("FILECREATEDDATE ", "FILECREATEDATE linkButton clicked ");
                // Logout is offered only when no download and no upload is running; otherwise a
                // toast explains why, and downloading is reported first when both run.
                if (mainClass.googleDrive.downloadingFileList.size() <= 0 && mainClass.googleDrive.uploadingFileList.size() <= 0) {
                    Log.wtf("FILECREATEDDATE ", "FILECREATEDATE logout dialog open ");
                    mainClass.setLogOutGoogleDrive(getActivity(), CollabUtility.getResourceString(mainClass.currentContext, R.string.LogoutGoogleDriveDialogText), null);
                } else {
                    Log.wtf("FILECREATEDDATE ", "FILECREATEDATE logout inside else ");
                    if (mainClass.googleDrive.downloadingFileList.size() > 0) {
                        Log.wtf("FILECREATEDDATE ", "FILECREATEDATE logout downloadingFileList size ");
                        CollabUtility.showToastLongForPermission(getActivity(), CollabUtility.getStringResource(getActivity().getResources(), R.string.FILE_DOWNLOADING));
                    } else if (mainClass.googleDrive.uploadingFileList.size() > 0) {
                        Log.wtf("FILECREATEDDATE ", "FILECREATEDATE logout uploadingFileList size ");
                        CollabUtility.showToastLongForPermission(getActivity(), CollabUtility.getStringResource(getActivity().getResources(), R.string.FILE_UPLOADING));
                    }
                }
                mainClass.setUIChanged(true);
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.wtf("FILECREATEDDATE ", "FILECREATEDATE onBack clicked ");
                // Going back always drops the current selection, since positions belong to the
                // folder being left.
                mainClass.singleSelectionListForDrives.clear();
                hideShareDownloadBtn();
                // At the top level (no subfolder history), back leaves Drive for the feature view
                // instead of reloading.
                if (mainClass.subFolderStack == null || mainClass.subFolderStack.size() == 0) {
                    mainClass.setFeatureFragmentView(mainClass.currentContext);
                } else {

                    try {
                        // Pops the folder being left; the new top, if any, is the parent to
                        // reload.
                        mainClass.subFolderStack.pop();
                        Log.wtf("FILECREATEDDATE ", "FILECREATEDATE onBack main.subFolderStack.pop called ");

                        if (mainClass.subFolderStack != null && mainClass.subFolderStack.size() != 0) {
                            Log.wtf("FILECREATEDDATE ", "FILECREATEDATE onBack subFolderID inside else ");
                            Log.wtf("FILECREATEDDATE ", "FILECREATEDATE strCreatedTime " + mainClass.subFolderStack.peek());

                            String subFolderID = mainClass.subFolderStack.peek();
                            Log.wtf("FILECREATEDDATE ", "FILECREATEDATE onBack subFolderID " + subFolderID);
                            mainClass.googleDrive.new AsyncSubRetrieveFileList(mainClass.currentContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, subFolderID);

                        } else {
                            Log.wtf("FILECREATEDDATE ", "FILECREATEDATE onBack main.subFolderStack is null ");
                            // With no subfolder left, the root is reloaded from folderStack's top
                            // when authenticated; otherwise a fresh connection is started.
                            if (mainClass.googleDrive.folderStack.size() > 0 && mainClass.googleDrive.getIsAuthenticated()) {
                                Log.wtf("FILECREATEDDATE ", "FILECREATEDATE onBack main.googleDrive.folderStack size ");
                                mainClass.googleDrive.new AsyncRetrieveFileList(getActivity(), PojoCloudFile.DriveType.GoogleDrive, true).executeOnExecutor(CollabUtility.getThreadPoolExecutor(), mainClass.googleDrive.folderStack.peek());
                            } else {
                                Log.wtf("FILECREATEDDATE ", "FILECREATEDATE onBack main.googleDrive.folderStack size is 0 ");
                                mainClass.googleDrive.new AsyncDriveConnect(getActivity(), true, false, mainClass.googleDrive.fileInfo).executeOnExecutor(CollabUtility.getThreadPoolExecutor(), "");
                            }
                        }

                        hideShareDownloadBtn();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mainClass.setUIChanged(true);
            }
        });

        try {

            // An empty stack is replaced too, so later code can call size and peek without a null
            // check.
            if (mainClass.googleDrive.folderStack == null || mainClass.googleDrive.folderStack.size() == 0) {
                mainClass.googleDrive.folderStack = new Stack<String>();
            }
            hideShareDownloadBtn();
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Reads a boolean preference whose key comes from decrypting a string resource; false
            // (including when unset) takes the connect-or-fetch path, true reuses saved
            // credentials and cached rows.
            if (!sharedPreferences.getBoolean(AESEncryption.decrypt1(getString(R.string.first_time)), false)) {
                Logger.addRecordToLog("GoogleDriveSize of main.googleDrive.folderStack " + mainClass.googleDrive.folderStack.size());

                // Connects again when there is no folder to show or the controller is not
                // authenticated; otherwise fetches the folder at the top of folderStack.
                if (mainClass.googleDrive.folderStack.size() <= 0 || !mainClass.googleDrive.getIsAuthenticated()) {
                    mainClass.googleDrive.new AsyncDriveConnect(getActivity(), true, false, mainClass.googleDrive.fileInfo).executeOnExecutor(CollabUtility.getThreadPoolExecutor(), "");

                } else {

                    Logger.addRecordToLog("GoogleDrive google drive is Authenticated");

                    if (mainClass.isBackOn) {
                        mainClass.isBackOn = false;
                    }
                    mainClass.googleDrive.new AsyncRetrieveFileList(getActivity(), PojoCloudFile.DriveType.GoogleDrive, true).executeOnExecutor(CollabUtility.getThreadPoolExecutor(), mainClass.googleDrive.folderStack.peek());
                }

            } else {
                // Building the Drive service from saved preferences runs off the UI thread, and
                // only when no service exists yet; failures are only logged.
                AsyncTask
                        .execute(new Runnable() {
                            @Override
                            public void run() {
                                if (mainClass.googleDrive.getDrive() == null) {
                                    try {
                                        String strGoogleDriveAuthToken = GoogleDriveController.getAuthTokenFromPrefs(getActivity());
                                        mainClass.googleDrive.setAuthToken(strGoogleDriveAuthToken);
                                        mainClass.googleDrive
                                                .setDrive(GoogleDriveController
                                                        .getDriveService(
                                                                strGoogleDriveAuthToken,
                                                                getActivity()));
                                        mainClass.googleDrive.setAccount(GoogleDriveController.getAccountFromPrefs(getActivity()));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        });


                // Cached rows are loaded from the database only when the in-memory list is empty,
                // so returning to the fragment keeps the current list.
                if (mainClass.googleDrive.cloudFileList.size() == 0) {
                    mainClass.googleDrive.cloudFileList = database.getDataFromDB();
                    listAdapter = new GoogleDriveListAdapter(getActivity());
                    googleDriveListView.setAdapter(listAdapter);
                    listAdapter.setIVideoListItemCheckedListener(checkedListener);
                    if (mainClass.googleDrive.cloudFileList.size() == 0) {
                        // An empty cache triggers a network refresh, but only at the top level,
                        // since the refresh lists only the root folder.
                        if (mainClass.subFolderStack.size() == 0) {
                            mSwipeRefreshLayout.setRefreshing(true);
                            new MakeRefreshDataTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }

                    listAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //getting the selected values and converting to model
                for (Integer position : new ArrayList<>(mainClass.singleSelectionListForDrives)) {
                    // Selection entries are indexes into cloudFileList, so the list must not have
                    // been reordered since they were checked.
                    PojoGoogleDriveFile pojoCloudFile = mainClass.googleDrive.cloudFileList.get(position);

                    // Flag read elsewhere through MainClass during the save.
                    mainClass.chkSaveFileToSdCard = true;

                    // Collects name, path, id, position and size so the existing-file dialog can
                    // resume this download if the user chooses to.
                    FileDownloadingInfo currentFileSelection = new FileDownloadingInfo(PojoCloudFile.DriveType.GoogleDrive);
                    currentFileSelection.setFileName(pojoCloudFile.getFileName());
                    currentFileSelection.setFilePath(pojoCloudFile.getFilePath());
                    currentFileSelection.setFileNameWithExt(pojoCloudFile.getFileNameWithExt());
                    currentFileSelection.setFileFolderID(pojoCloudFile.getId());
                    currentFileSelection.setPosition(position);
                    currentFileSelection.setFileSize(pojoCloudFile.getSize());
                    // if a file with this name already exists, let the user decide in a popup
                    if (mainClass.checkFileExists(pojoCloudFile.getFileNameWithExt(), PojoCloudFile.DriveType.GoogleDrive)) {
                        mainClass.alertDialogBoxForAllDriveSaveFile(PojoCloudFile.DriveType.GoogleDrive, currentFileSelection, pojoCloudFile);
                    } else {
                        // 1012 hides share and download, since the selection is cleared next.
                        messageHandler.sendEmptyMessage(1012);
                        mainClass.singleSelectionListForDrives.clear();
                        Log.wtf("GOOGLEDRIVE ", "GOOGLEDRIVE file SHAREpath " + pojoCloudFile.getFilePath());
                        SaveGoogleFileToSdCard sd = new SaveGoogleFileToSdCard(getActivity(), pojoCloudFile);
                        sd.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    listAdapter.notifyDataSetChanged();
                    mainClass.setUIChanged(true);
                }
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Each selected file is shared through its stored path, which for these entries is
                // the Drive web view link set during refresh.
                for (Integer position : mainClass.singleSelectionListForDrives) {
                    PojoGoogleDriveFile pojoCloudFile = mainClass.googleDrive.cloudFileList.get(position);
                    Log.wtf("GOOGLEDRIVE ", "GOOGLEDRIVE file path " + pojoCloudFile.getFilePath());

                    FileDownloadingInfo currentFileSelection = new FileDownloadingInfo(PojoCloudFile.DriveType.GoogleDrive);
                    currentFileSelection.setFileName(pojoCloudFile.getFileName());
                    currentFileSelection.setFilePath(pojoCloudFile.getFilePath());
                    currentFileSelection.setFileNameWithExt(pojoCloudFile.getFileNameWithExt());
                    currentFileSelection.setFileFolderID(pojoCloudFile.getId());
                    currentFileSelection.setPosition(position);
                    Log.wtf("GOOGLEDRIVE ", "GOOGLEDRIVE file SHAREpath " + pojoCloudFile.getFilePath());
                    Log.wtf("GOOGLEDRIVE ", "GOOGLEDRIVE file pathLower " + currentFileSelection.getFilePathLower());
                    currentFileSelection.setFileSize(pojoCloudFile.getSize());
                    // The path is passed through the task so emailfileShareLink runs in
                    // onPostExecute on the UI thread.
                    new ShareFileFromCloud().executeOnExecutor(CollabUtility.getThreadPoolExecutor(), currentFileSelection.getFilePath());
                }
            }
        });

        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorAccent);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh only works at the top level; inside a subfolder the spinner is
                // stopped at once, because the task lists only the root.
                if (mainClass.subFolderStack.size() == 0) {
                    // This method performs the actual data-refresh operation.
                    // The method calls setRefreshing(false) when it's finished.
                    new MakeRefreshDataTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else
                    mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        // Add this fragment as an Observer and Notify all the Observers that the
        // Google Drive Fragment UI is created.
        mainClass.addObserver(this);
        // Observers are told the UI changed once the views and listeners are ready.
        mainClass.setUIChanged(true);
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the shared dialog only when this fragment is the current one, so a dialog opened
        // by another screen stays up.
        if (mainClass.getShowDial() != null && mainClass.getShowDial().isShowing()) {
            if (mainClass.currentFragment instanceof CGoogleDriveFragment) {
                mainClass.hideShowDial();
            }
        }
        // Stops event delivery while paused; onResume registers again when the connection check
        // passes.
        mainClass.deleteObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mainClass = MainClass.getMainObj();
        mainClass.driveCancel = false;
        // When no NFC login or logout is pending, the session must still be connected, or the
        // login screen replaces this one.
        if (mainClass != null && !mainClass.nfcLoginLogoutChk) {
            // Checks if login connection exists
            if (mainClass.lc != null
                    && mainClass.getLcBConnected()) {

                // Register as observer and set the current context
                mainClass.addObserver(this);
                mainClass.currentContext = getActivity();
                // Codes 1000, 1001, 1002 and 1007 only reach the default branch of messageHandler,
                // which marks the UI as changed.
                messageHandler.sendEmptyMessage(1000);
                messageHandler.sendEmptyMessage(1001);
                messageHandler.sendEmptyMessage(1002);
                messageHandler.sendEmptyMessage(1007);
                mainClass.setUIChanged(true);
            } else {
                mainClass.exitPrefLoginView(getActivity());
            }
        }
        ((CParticipantListActivity2) getActivity()).showHeader();
        mainClass.setUIChanged(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        mainClass.application_name = getActivity().getResources().getString(R.string.app_name);
    }


    /**
     * Async task that hands the file's link on for sharing by e-mail.
     */
    public class ShareFileFromCloud extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... args) {
            // No background work is done; the argument, a file path, is returned unchanged for
            // onPostExecute.
            final String filePathTEst = args[0];
            try {
                return filePathTEst;
            } catch (Exception e) {

                e.printStackTrace();
                return filePathTEst;

            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mainClass.emailfileShareLink(getActivity(), result);
        }
    }

    public class MakeRefreshDataTask extends AsyncTask<Void, Void, Void> {

        /**
         * Neither field is read by the task's methods; the Drive service comes from
         * mainClass.googleDrive.
         */
        private com.google.api.services.drive.Drive mService = null;
        private Exception mLastError = null;
        Context context;

        /**
         * Context is used to read the saved token and account when the Drive service has to be
         * created in the background.
         */
        public MakeRefreshDataTask(Context conte) {
            context = conte;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                getDataRefreshFromApi();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                mLastError = e;
                // After cancel, AsyncTask does not call onPostExecute. In that case nothing is
                // pruned and the database is not rewritten; onCancelled stops the spinner.
                cancel(true);
                return null;
            }
        }

        private void getDataRefreshFromApi() throws IOException {
            // Resets shared state at the start of each refresh so onPostExecute sees only this
            // run's ids and errors.
            googleListException = false;
            refreshedFiles.clear();
            // Builds the Drive service from the saved token and account when none exists; a
            // GeneralSecurityException is only logged, and a null service then fails on the next
            // call and cancels the task.
            if (mainClass.googleDrive.getDrive() == null) {
                String strGoogleDriveAuthToken = GoogleDriveController.getAuthTokenFromPrefs(context);
                mainClass.googleDrive.setAuthToken(strGoogleDriveAuthToken);

                try {
                    mainClass.googleDrive.setDrive(GoogleDriveController.getDriveService(strGoogleDriveAuthToken, context));
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }

                mainClass.googleDrive.setAccount(GoogleDriveController.getAccountFromPrefs(context));
                mainClass.googleDrive.getDrive().toString();
            }
            List<File> result = new ArrayList<>();
            // One request object is reused for every page; its page token carries the position
            // between iterations.
            Drive.Files.List request = mainClass.googleDrive.getDrive().files().list();
            do {
                try {
                    // Lists only direct children of the root that are not trashed, asking for just
                    // id, name, type, web view link and creation time plus the next page token.
                    FileList files = request.setQ("'root' in parents and trashed = false").setFields("nextPageToken, files(id, name, mimeType, webViewLink, createdTime)")

                            .execute();
                    result.addAll(files.getFiles());
                    request.setPageToken(files.getNextPageToken());
                } catch (IOException e) {

                    e.printStackTrace();
                    googleListException = true;
                    try {
                        // Any page failure logs the user out in the background, marks the refresh
                        // as failed and clears the token so the loop ends; pages fetched before
                        // the failure are still processed.
                        mainClass.googleDrive.new AsyncLogout().executeOnExecutor(CollabUtility.getThreadPoolExecutor());
                    } catch (NullPointerException e1) {
                        e1.printStackTrace();
                    }
                    System.out.println("An error occurred: " + e);
                    request.setPageToken(null);
                }
            } while (request.getPageToken() != null &&
                    request.getPageToken().length() > 0);
            // Counts every returned file, including skipped ones, and becomes the index argument
            // of new entries.
            int filesItr = 0;
            for (File file : result) {
                try {

                    // The file is new only if no entry of the list has its id
                    int mismatchCount = 0;
                    // A file is new only when every cached entry has a different id (ignoring
                    // case): with three cached entries, three mismatches mean new, and with an
                    // empty list 0 equals 0, so every file is new.
                    for (cloudFileIndex = 0; cloudFileIndex < mainClass.googleDrive.cloudFileList.size(); cloudFileIndex++) {
                        if (!mainClass.googleDrive.cloudFileList.get(cloudFileIndex).getId().equalsIgnoreCase(file.getId())) {
                            mismatchCount++;
                        }
                    }
                    if (mismatchCount == mainClass.googleDrive.cloudFileList.size()) {
                        try {
                            String fileName = file.getName();
                            String file_name = FilenameUtils.removeExtension(fileName);
                            String fileFileExt = file.getFileExtension();
                            String fullFileMimeType = file.getMimeType();
                            long fileSize = 0;
                            // Size is fetched with a separate request per new file and stays 0
                            // when the API returns none.
                            if (mainClass.googleDrive.getDrive().files().get(file.getId()).setFields("size").execute().getSize() != null)
                                fileSize = mainClass.googleDrive.getDrive().files().get(file.getId()).setFields("size").execute().getSize();
                            String filePathWebContentLink = file.getWebContentLink();
                            String filePathAlgernateLink = file.getWebViewLink();

                            DateTime filedateTime = file.getCreatedTime();

                            String simpleMimeType = "";
                            // Folders map to an empty type, supported MIME types to their enum
                            // name, and anything else to "NULL_VALUE".
                            if (CollabUtility.equals(fullFileMimeType, CollabUtility.SUPPORTED_MIME_TYPE.folder.toString()))
                                simpleMimeType = "";
                            else if (CollabUtility.SUPPORTED_MIME_TYPE.isStringExists(fullFileMimeType))
                                simpleMimeType = CollabUtility.SUPPORTED_MIME_TYPE.fromString(fullFileMimeType).name();
                            else
                                simpleMimeType = "NULL_VALUE";

                            String filExt = FilenameUtils.getExtension(fileName);

                            String fileNameExt = fileName;

                            // Names without an extension get the simple type appended: a folder
                            // named "Photos" becomes "Photos." because its type is empty.
                            if (filExt == null || filExt.trim().equals("")) {
                                fileNameExt = fileNameExt + "." + simpleMimeType;
                            }

                            // Only image, PDF and video types and folders are added; other files
                            // are skipped but still counted and still recorded in refreshedFiles.
                            if (CollabUtility.supportedImageFileTypes.contains(simpleMimeType.toLowerCase()) || CollabUtility.supportedPdfFile.contains(simpleMimeType.toLowerCase())
                                    || CollabUtility.supportedVideoFileTypes.contains(simpleMimeType.toLowerCase()) || simpleMimeType.equals("")) {

                                // The path stored for the entry is the web view link, which
                                // sharing later uses.
                                PojoGoogleDriveFile itemObject = new PojoGoogleDriveFile(file.getId(), file_name, simpleMimeType, fileSize, filePathAlgernateLink, fileNameExt, filesItr, PojoCloudFile.DriveType.GoogleDrive, -1, -1, filedateTime);
                                itemObject.setIsDir(simpleMimeType.trim().equals("") ? true : false);
                                // New entries go to the front, so they appear above cached rows
                                // and in reverse API order.
                                mainClass.googleDrive.cloudFileList.add(0, itemObject);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            System.out.println("An error occurred: " + e);
                        }
                    }

                } catch (Exception e) {
                    System.out.println("An error occurred: " + e);
                }

                try {

                    // Every listed id is recorded, whether or not it was added, so existing cached
                    // entries are not pruned later.
                    pendingFile = new PojoGoogleDriveFile();
                    pendingFile.setId(file.getId());
                    refreshedFiles.add(pendingFile);

                } catch (Exception e) {
                    System.out.println("An error occurred: " + e);
                }

                filesItr++;
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Refreshes the singletons on the UI thread before background work reads them.
            mainClass = MainClass.getMainObj();
            mainClass.googleDrive = GoogleDriveController.getObj();
        }

        @Override
        protected void onCancelled(Void output) {
            // Reached instead of onPostExecute after a failure; the list is redrawn with whatever
            // was added before the error.
            super.onCancelled(output);
            listAdapter.notifyDataSetChanged();
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        protected void onPostExecute(Void output) {
            super.onPostExecute(output);

            // Prunes cached entries whose id was not listed in this refresh; skipped when a page
            // failed, so entries are not dropped on incomplete results.
            if (!googleListException) {
                for (int refershObj = 0; refershObj < mainClass.googleDrive.cloudFileList.size(); refershObj++) {
                    boolean isExist = false;
                    for (int refreshDataObj = 0; refreshDataObj < refreshedFiles.size(); refreshDataObj++) {
                        // Unlike the duplicate check, this comparison is case-sensitive.
                        if (mainClass.googleDrive.cloudFileList.get(refershObj).getId().equals(refreshedFiles.get(refreshDataObj).getId())) {
                            isExist = true;
                        }
                    }

                    if (!isExist) {
                        mainClass.googleDrive.cloudFileList.remove(mainClass.googleDrive.cloudFileList.get(refershObj));
                        // Steps the index back after removal because later entries shift down by
                        // one; without it the entry after each removed one would be skipped.
                        refershObj--;
                    }
                }
            }


            listAdapter.notifyDataSetChanged();
            // An empty result after pruning shows a toast telling the user the list is empty.
            if (mainClass.googleDrive.cloudFileList.size() == 0)
                CollabUtility.showToastLong(getActivity(), CollabUtility.getStringResource(getActivity().getResources(), R.string.GOOGLE_DRIVE_ITME_SIZE_LIST));

            mSwipeRefreshLayout.setRefreshing(false);
            // The table is fully replaced with the in-memory list, which is what onCreateView
            // loads on the next entry when the list is empty.
            database.deleteGoogleDriveTable();
            database.addGoogleDriveFileListFromRefersh(mainClass.googleDrive.cloudFileList);
        }

    }

    IVideoListItemCheckedListener checkedListener = new IVideoListItemCheckedListener() {

        @Override
        public void onVideoListItemChecked(Integer position, Boolean ischecked) {
            // Any check in this list sets the media type to Video before toggling the row's
            // selection in the adapter.
            mainClass.setMediaFileType(MediaFileType.Video);
            listAdapter.toggleChecked(position);
            listAdapter.notifyDataSetChanged();
            mainClass.setUIChanged(true);

        }
    };

    /*
     * Updates the View according to the action happening on the Main Activity
     * (Full Screen/Normal Mode)
     *
     * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
     */
    @Override
    public void update(Observable observable, Object data) {
        // data must be non-null, since equals is called on it; 1000 is sent for every event and
        // only marks the UI changed.
        messageHandler.sendEmptyMessage(1000);
        if (data.equals("FullScreen")) {
            messageHandler.sendEmptyMessage(1001);
        } else if (data.equals("7|Full Screen")) {
            messageHandler.sendEmptyMessage(1003);
        } else if (data.equals("FULL") || data.equals("NOTFULL")) {
            messageHandler.sendEmptyMessage(1001);
        } else if (data.equals("MEDIAPLAYING")) {
            messageHandler.sendEmptyMessage(1003);
        } else if (data.equals("Present")) {
            // Sets mbDisplayMe on the singleton before posting 1005.
            mainClass.mbDisplayMe = true;
            messageHandler.sendEmptyMessage(1005);
        } else if (data.equals("PresentStop")) {
            messageHandler.sendEmptyMessage(1003);
        } else if (data.equals("ConditionNine")) {
            messageHandler.sendEmptyMessage(1006);
        } else if (data.equals("PRESENTREQUESTCOME")) {
            messageHandler.sendEmptyMessage(1008);
        } else if (data.equals("DOWNLOADINGFILE")) {
            // Download events redraw the list through message 1009.
            messageHandler.sendEmptyMessage(1009);
        } else if (data.equals("BACKBUTTONVISIBLE")) {
            messageHandler.sendEmptyMessage(1010);
        } else if (data.equals(MainClass.DND_EVENT.NonDNDModeratorUpdate.getName())) {
            // DND events forward their enum values as message codes; messageHandler acts only on
            // codes 1009 to 1012.
            messageHandler.sendEmptyMessage(MainClass.DND_EVENT.NonDNDModeratorUpdate.getValue());
        } else if (data.equals(MainClass.DND_EVENT.DNDModeratorUpdate.getName())) {
            messageHandler.sendEmptyMessage(MainClass.DND_EVENT.DNDModeratorUpdate.getValue());
        } else if (data.equals(MainClass.DND_EVENT.UpdateDNDButton.getName())) {
            messageHandler.sendEmptyMessage(MainClass.DND_EVENT.UpdateDNDButton.getValue());
        } else if (data.equals(MainClass.DND_EVENT.SetDNDAdmin.getName())) {
            messageHandler.sendEmptyMessage(MainClass.DND_EVENT.SetDNDAdmin.getValue());
        } else if (data.equals(MainClass.DND_EVENT.UnSetDNDAdmin.getName())) {
            messageHandler.sendEmptyMessage(MainClass.DND_EVENT.UnSetDNDAdmin.getValue());
        } else if (data.equals("SHAREDOWNLOADBUTTONVISIBLE")) {
            // 1011 shows share and download and hides the link button; 1012 reverses that.
            messageHandler.sendEmptyMessage(1011);
        } else if (data.equals("SHAREDOWNLOADBUTTONGONE")) {
            messageHandler.sendEmptyMessage(1012);
        }

        mainClass.setUIChanged(true);


    }

}
