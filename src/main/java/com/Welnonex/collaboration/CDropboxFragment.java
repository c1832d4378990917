/*
 * Shows a Dropbox folder listing with swipe-to-refresh, and lets the user download checked entries
 * to local storage, email a shared link for them, go up one folder, or unlink the account. Most
 * state lives on the shared MainClass singleton: the current folder in
 * currentFolderInforForDropBox, the loaded entries in listOfCloudFile, and the checked positions
 * in singleSelectionListForDrives, which the button handlers use as indexes into listOfCloudFile.
 * The fragment observes MainClass; update() maps string events to numeric codes posted to a
 * Handler, which toggles buttons, refreshes the list or logs out. onCreate registers the fragment
 * as current, onResume chooses between starting Dropbox authentication and loading the folder, and
 * onPause stops observing.
 */
package com.Welnonex.collaboration;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.Adapter.DropBoxAdapter;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.MainClass.DND_EVENT;
import com.CalraDor.collab8.Pojo.Listener.IVideoListItemCheckedListener;
import com.CalraDor.collab8.Pojo.Listener.UIListProgress;
import com.CalraDor.collab8.Pojo.MediaFileType;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garmedor.cloud.AbstractCloudFile;
import com.garmedor.cloud.FileDownloadingInfo;
import com.garmedor.cloud.PojoCloudFile;
import com.garmedor.cloud.dropbox.DownloadFileToSdCard;
import com.garmedor.cloud.dropbox.DropboxClient;
import com.dropbox.core.android.AuthActivity;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.io.File;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import javax.net.ssl.SSLContext;

/**
 * This Fragment class is for listing Dropbox Directories/Files List or getting the metadata
 * information to save/share the same to SD Card /E-Mail
 */

public class CDropboxFragment extends Fragment implements Observer {

    public static final String EXTRA_PATH = "FilesActivity_Path";
    private static final String TAG = "DropboxActiviy";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Button linkButton;
    private ImageView btnShare;
    private ImageView btnDownload;
    private ImageView ivBack;
    private ListView dropBoxListView;
    private String saveInstanceState;
    MainClass mainClass;
    DropBoxAdapter dropBoxAdapter;
    /**
     * Holds the access token read in onResume; a null value there makes onResume request a new
     * token.
     */
    private String strChkPreference;
    TextView featureText;

    public CDropboxFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_cloud_skydrive_new, container, false);
        mainClass = MainClass.getMainObj();
        // The fragment is also added in onCreate and onResume; java.util.Observable skips an
        // observer it already holds.
        mainClass.addObserver(this);
        mainClass.currentContext = getActivity();
        mainClass.chkcurrentActivity = getActivity();

        // Lets background transfers repaint a single row in place instead of rebuilding the whole
        // list.
        mainClass.registerUIListProgressListener(new UIListProgress() {

            private void updateRow(PojoCloudFile cloudFile, View view){
                DropBoxAdapter.ViewHolder viewHolder = (DropBoxAdapter.ViewHolder) view.getTag();
                dropBoxAdapter.fillUIDetails(viewHolder, cloudFile);
            }

            @Override
            public void updateRowItem(AbstractCloudFile abstractCloudFile, int position) {
                PojoCloudFile cloudFile = (PojoCloudFile)abstractCloudFile;
                int visiblePosition = dropBoxListView.getFirstVisiblePosition();
                int lastVisiblePosition = dropBoxListView.getLastVisiblePosition();

                // Only rows on screen have child views, and a child index is counted from the
                // first visible row. Example: first visible 10, last visible 17, position 12 gives
                // child 2. Rows off screen are skipped; the adapter fills them when they are bound
                // again.
                if (position >= visiblePosition && position <= lastVisiblePosition){
                    // getChildAt can return null, and then updateRow throws; the catch only logs
                    // it.
                    try{
                        int localPosition = position - visiblePosition;
                        View currentViewItem = dropBoxListView.getChildAt(localPosition);
                        updateRow(cloudFile, currentViewItem);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }
        });

        mainClass.driveCancel = false;
        linkButton = view.findViewById(R.id.linkButton);
        btnDownload = view.findViewById(R.id.btn_download);
        btnShare = view.findViewById(R.id.btn_share);
        ivBack = view.findViewById(R.id.arrowlogo);

        featureText = view.findViewById(R.id.feature_text);
        featureText.setText(R.string.MODULE_NAME_DROPBOX);

        dropBoxAdapter = new DropBoxAdapter(getActivity());
        dropBoxListView = view.findViewById(R.id.cloudList);
        dropBoxListView.setAdapter(dropBoxAdapter);
        dropBoxAdapter.setIVideoListItemCheckedListener(videoListItemCheckedListener);

        linkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlinking is refused while any download or upload is listed, and both toasts can
                // show. Otherwise a confirmation dialog opens; the logout itself runs in logOut
                // when the handler receives 2019, which update() posts for UNLINKFROMDROPBOX.
                if (mainClass.downloadingFileList.size() > 0 || mainClass.uploadingFileList.size() > 0) {

                    if (mainClass.downloadingFileList.size() > 0) {
                        CollabUtility.showToastLongForPermission(getActivity(),
                                CollabUtility.getStringResource(getActivity().getResources(), R.string.FILE_DOWNLOADING));
                    }

                    if (mainClass.uploadingFileList.size() > 0) {
                        CollabUtility.showToastLongForPermission(getActivity(),
                                CollabUtility.getStringResource(getActivity().getResources(), R.string.FILE_UPLOADING));
                    }
                }else{
                    mainClass.openDialogForCommonFunction(CollabUtility.getResourceString(getActivity(), R.string.LogoutDROPBOXDialogText),"UNLINKDROPBOX");
                }
            }
        });

        btnDownload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each checked position is an index into listOfCloudFile. The download info
                // records the loop index i, not that list position.
                for (int i = 0; i < mainClass.singleSelectionListForDrives.size(); i++) {
                    int position = mainClass.singleSelectionListForDrives.get(i);
                    PojoCloudFile fileMetadata = mainClass.listOfCloudFile.get(position);
                    mainClass.chkSaveFileToSdCard = true;
                    FileDownloadingInfo informationObj = new FileDownloadingInfo(PojoCloudFile.DriveType.DropBox);
                    informationObj.setFileName(fileMetadata.getFileName());
                    informationObj.setFilePath(fileMetadata.getFilePath());
                    informationObj.setFileNameWithExt(fileMetadata.getFileNameWithExt());
                    informationObj.setFileFolderID(fileMetadata.getId());
                    informationObj.setPosition(i);
                    informationObj.setFileSize(fileMetadata.getSize());

                    // If no local file with this name exists for Dropbox, the download starts at
                    // once. Otherwise the info is handed to MainClass's save dialog.
                    if (!mainClass.checkFileExists(informationObj.getFileNameWithExt(), informationObj.getDriveType())) {
                        // Code 1017 hides share and download and shows the link button again, and
                        // the selection is emptied before the download starts.
                        handler.sendEmptyMessage(1017);
                        mainClass.singleSelectionListForDrives.clear();
                        String accessToken = mainClass.dropBoxAuthentication.retrieveAccessToken(mainClass.currentContext);
                        // Each download gets a client built from the stored access token and runs
                        // on the shared thread pool. Only success is reported to the user, through
                        // a toast.
                        new DownloadFileToSdCard(mainClass.currentContext, informationObj, DropboxClient.getClient(accessToken, mainClass.currentContext), new DownloadFileToSdCard.Callback() {

                            @Override
                            public void onDownloadComplete(String result) {
                                CollabUtility.showToastLong(mainClass.currentContext, CollabUtility.getResourceString(mainClass.currentContext, R.string.DROPBOX_DOWNLOADED_SUCCESSFULLY));
                            }

                            @Override
                            public void onError(Exception exception) {
                            }

                        }).executeOnExecutor(CollabUtility.getThreadPoolExecutor());

                    } else {
                        mainClass.alertDialogBoxForAllDriveSaveFile(PojoCloudFile.DriveType.DropBox, informationObj, null);
                    }
                }
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each checked entry starts its own ShareFileFromCloud task, passing only the
                // entry's Dropbox path, so every entry produces a separate email.
                for (Integer sharePos : mainClass.singleSelectionListForDrives) {
                    PojoCloudFile fileMetadata = mainClass.listOfCloudFile.get(sharePos);
                    FileDownloadingInfo informationObj = new FileDownloadingInfo(PojoCloudFile.DriveType.SkyDrive);
                    informationObj.setFileName(fileMetadata.getFileName());
                    informationObj.setFilePath(fileMetadata.getFilePath());
                    informationObj.setFileNameWithExt(fileMetadata.getFileNameWithExt());
                    informationObj.setFileFolderID(fileMetadata.getId());
                    informationObj.setPosition(sharePos);
                    informationObj.setFileSize(fileMetadata.getSize());

                    new ShareFileFromCloud().executeOnExecutor(CollabUtility.getThreadPoolExecutor(), informationObj.getFilePath());
                }
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                hideShareDownloadBtn();
                // Going up drops the last path segment. Example: "/Photos/Trips" has its last "/"
                // at 7 and becomes "/Photos"; "/Photos" has it at 0 and becomes "", which is
                // stored as "/" and shows the link button again.
                int i = mainClass.currentFolderInforForDropBox.getFilePath().lastIndexOf("/");
                mainClass.singleSelectionListForDrives.clear();

                // An empty path leaves the Dropbox screen through setFeatureFragmentView.
                if (!mainClass.currentFolderInforForDropBox.getFilePath().equals("")) {
                    String path = mainClass.currentFolderInforForDropBox.getFilePath().substring(0, i);
                    mainClass.currentFolderInforForDropBox.setFilePath(path);
                    StringBuffer sb = new StringBuffer();

                    if (path.equalsIgnoreCase("")) {
                        sb.append("/");
                        linkButton.setVisibility(View.VISIBLE);
                    } else {
                        sb.append(path);
                    }
                    mainClass.currentFolderInforForDropBox.setFilePath(sb.toString());
                    // The refresh spinner is stopped only by handler code 1009, which update()
                    // posts for the DOWNLOADINGFILE event.
                    if (mainClass.dropBoxAuthentication != null) {
                        mainClass.dropBoxAuthentication.getDropBoxJsonData(mainClass.currentFolderInforForDropBox);
                    }
                } else {
                    mainClass.setFeatureFragmentView(mainClass.currentContext);
                }
            }
        });

        mSwipeRefreshLayout = view.findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorAccent);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe with no folder set falls back to the root "/", matching the default set
                // below.
                if (mainClass.currentFolderInforForDropBox == null) {
                    mainClass.currentFolderInforForDropBox = new FileDownloadingInfo(PojoCloudFile.DriveType.DropBox);
                    mainClass.currentFolderInforForDropBox.setFilePath("/");
                }
                if (mainClass.dropBoxAuthentication != null) {
                    mainClass.dropBoxAuthentication.getDropBoxJsonData(mainClass.currentFolderInforForDropBox);
                }
            }
        });

        try {
            // Gives onResume a folder to load on first entry, and keeps a folder already browsed
            // when the view is rebuilt.
            if (mainClass.currentFolderInforForDropBox == null) {
                mainClass.currentFolderInforForDropBox = new FileDownloadingInfo(PojoCloudFile.DriveType.DropBox);
                mainClass.currentFolderInforForDropBox.setFilePath("/");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Async Task to fetch a shared link for the file and send it by e-mail
     */
    public class ShareFileFromCloud extends AsyncTask<String, String, String> {

        /**
         * Runs on a pool thread and returns the shared link for the path passed by the share
         * button, or null when no link was requested or the request threw.
         */
        @Override
        protected String doInBackground(String... params) {
            String Url = params[0];
            Activity activity = (Activity) mainClass.currentContext;
            FragmentManager fragmentManager = activity.getFragmentManager();
            fragmentManager.findFragmentById(R.id.container);
            String chkUrl = null;
            try {
                // A link is requested only while this fragment is still the current one and
                // authentication exists. A null link from getSharedLink becomes "", so the result
                // is null only when no link was requested or an exception occurred.
                if ((mainClass.currentFragment instanceof CDropboxFragment) && (mainClass.dropBoxAuthentication != null)) {
                    chkUrl = mainClass.dropBoxAuthentication.getSharedLink(Url);
                    if (chkUrl == null)
                        chkUrl = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return chkUrl;
        }

        @Override
        protected void onPostExecute(String chkResult) {
            super.onPostExecute(chkResult);
            new StringBuilder().append( " onPostExecute method ").append( chkResult);

            // The task can outlive the fragment; without an attached activity no email is started.
            if (getActivity() == null) {
                return;
            }
            // The link, which may be empty or null, is passed straight to the email helper.
            MainClass.emailfileShareLink(getActivity(), chkResult);
        }

    }

    /**
     * The share and download buttons and the link button are never shown together; this helper and
     * the next one switch between the two sets.
     */
    private void hideShareDownloadBtn() {
        btnShare.setVisibility(View.GONE);
        btnDownload.setVisibility(View.GONE);
        linkButton.setVisibility(View.VISIBLE);
    }

    private void showShareDownloadBtn() {
        btnShare.setVisibility(View.VISIBLE);
        btnDownload.setVisibility(View.VISIBLE);
        linkButton.setVisibility(View.GONE);
    }

    /**
     * Each check toggles that row's selection in the adapter and redraws the list; it also sets
     * the media type to Video.
     */
    IVideoListItemCheckedListener videoListItemCheckedListener = new IVideoListItemCheckedListener() {

        @Override
        public void onVideoListItemChecked(Integer position, Boolean chkCondition) {
            mainClass.setMediaFileType(MediaFileType.Video);
            dropBoxAdapter.toggleChecked(position);
            dropBoxAdapter.notifyDataSetChanged();
            mainClass.setUIChanged(true);
        }
    };

    /**
     * Lets MainClass recompute orientation-dependent layout after a rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mainClass.setOrientation(mainClass.currentContext);
        mainClass.setUIChanged(true);

    }

    /**
     * Walks the tree depth first and returns how many entries it deleted. A directory is emptied
     * of old files first and is then tested itself, but File.delete fails on a directory that
     * still holds entries, so only emptied ones are counted. Example: fileAgeInDays 2 gives a
     * threshold of 172800000 ms. A null or non-directory argument returns 0.
     */
    static int deleteOldFiles(File dir, int fileAgeInDays) {
        int chkCounter = 0;
        if ((dir != null) && dir.isDirectory()) {
            try {
                File[] files = dir.listFiles();
                for (File file : files) {
                    if (file.isDirectory()) {
                        chkCounter += deleteOldFiles(file, fileAgeInDays);
                    }
                    long msDiff = new Date().getTime() - file.lastModified();
                    // The long literal makes the product a long, so large day counts cannot
                    // overflow int.
                    if (msDiff > fileAgeInDays * 86400000L) {
                        if (file.delete()) {
                            chkCounter++;
                        }
                    }
                }
            } catch (Exception e) {
                // An exception, such as listFiles returning null, stops this level; the count
                // reached so far is still returned.
                e.printStackTrace();
            }
        }
        return chkCounter;
    }

    /**
     * Keeps the screen on while the fragment lives and records it as MainClass's current fragment.
     * The previous fragment is kept in prev_fragment, and the share task checks currentFragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mainClass = MainClass.getMainObj();
        mainClass.addObserver(this);
        mainClass.prev_fragment = mainClass.currentFragment;
        mainClass.currentFragment = CDropboxFragment.this;
        mainClass.currentContext = getActivity();
        mainClass.chkcurrentActivity = getActivity();
        layoutBelow();

        // Asks Google Play services to update the security provider, then sets up a TLSv1.2
        // SSLContext with default key and trust managers. Failures are only logged, so the screen
        // still opens.
        try {
            ProviderInstaller.installIfNeeded(mainClass.currentContext);
            SSLContext sslContext;
            sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException
                | NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing beyond resetting driveCancel while an NFC login or logout is in progress.
     * Without a connected lc session it leaves through exitPrefLoginView.
     */
    @Override
    public void onResume() {
        super.onResume();
        mainClass = MainClass.getMainObj();
        mainClass.driveCancel = false;
        if (!mainClass.nfcLoginLogoutChk) {

            if (mainClass.lc != null && mainClass.getLcBConnected()) {
                mainClass.setUIChanged(true);
                mainClass.addObserver(this);
                mainClass.currentContext = getActivity();
                // The handler has no case for these codes, so each one only ends in
                // setUIChanged(true).
                handler.sendEmptyMessage(1000);
                handler.sendEmptyMessage(1001);
                handler.sendEmptyMessage(1002);
                handler.sendEmptyMessage(1007);
                mainClass.setUIChanged(true);

                // A null AuthActivity.result means the Dropbox auth screen has returned no result.
                // Coming back from it without a result clears the flag and shows the participant
                // view; otherwise a new auth session is started.
                if (null == AuthActivity.result) {

                    if (mainClass.dropBoxAuthentication.isReturningFromAuth) {
                        mainClass.dropBoxAuthentication.isReturningFromAuth = false;
                        mainClass.setParticipantFragmentView(mainClass.currentContext);
                    } else {
                        mainClass.dropBoxAuthentication.buildSessionForDropBox(mainClass.currentContext);
                    }
                } else {

                    // With an auth result, a stored token is looked up first, and one is requested
                    // only if none is stored. The button then reads Unlink and the current folder
                    // is loaded.
                    this.strChkPreference = mainClass.dropBoxAuthentication.retrieveAccessToken(getActivity());
                    if (this.strChkPreference == null) {
                        mainClass.dropBoxAuthentication.getAccessToken(mainClass.currentContext);
                    }

                    linkButton.setClickable(true);
                    linkButton.setText(CollabUtility.getStringResource(mainClass.currentContext.getResources(), R.string.DROPBOX_SET_TEXT_UNLINK));
                    MainClass.getMainObj().isOutOfContext = false;
                    if (mainClass.isBackOn) {
                        mainClass.isBackOn = false;
                    }
                    // to refresh the list of files
                    if (mainClass.dropBoxAuthentication != null) {
                        mainClass.dropBoxAuthentication.getDropBoxJsonData(mainClass.currentFolderInforForDropBox);
                    }
                }

            } else {
                mainClass.exitPrefLoginView(getActivity());
            }
            ((CParticipantListActivity2) getActivity()).showHeader();
        }
    }

    /**
     * Requires the host activity to be CParticipantListActivity2; any other host fails the cast.
     */
    private void layoutBelow() {
        FragmentManager fragManager = getFragmentManager();
        fragManager.findFragmentById(R.id.container);
        ((CParticipantListActivity2) getActivity()).setLayoutBelowForVMD();
    }

    /**
     * Hides the shared dialog only if this fragment still fills the container, then unregisters
     * the drive receiver and stops observing MainClass. update() then stops reacting until
     * onResume adds the fragment again.
     */
    @Override
    public void onPause() {
        super.onPause();
        mainClass.cancelledVerify = true;
        FragmentManager fragManager = getFragmentManager();
        Fragment fragment = fragManager.findFragmentById(R.id.container);

        if ((mainClass.getShowDial() != null) && mainClass.getShowDial().isShowing() && (fragment instanceof CDropboxFragment)) {
            mainClass.hideShowDial();
        }

        mainClass.getXMPPTransferManager().unregisterReceiverDrive();
        mainClass.deleteObserver(CDropboxFragment.this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores saveInstanceState under the key "saveInstanceState" before the superclass writes
        // its own state.
        outState.putString("saveInstanceState", saveInstanceState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Copies the app name into MainClass each time the fragment becomes visible.
        mainClass.application_name = getActivity().getResources().getString(R.string.app_name);
    }

    /**
     * Clears the stored token and revokes it, marks the session logged out and empties the shared
     * file list. It then removes cached files older than 2 days and returns to the feature view.
     */
    private void logOut() {
        mainClass.dropBoxAuthentication.setAccessTokenNull(mainClass.currentContext);
        DropboxClient.tokenRevoke();
        mainClass.dropBoxAuthentication.setLoggedIn(false);
        mainClass.listOfCloudFile = new ArrayList<>();
        CollabUtility.showToastLong(getActivity(), CollabUtility.getStringResource(getActivity().getResources(), R.string.DROPBOX_LOGGED_OUT));
        deleteOldFiles(getActivity().getCacheDir(), 2);

        mainClass.setFeatureFragmentView(getActivity());
    }

    /**
     * Every event posts 1000 first and ends with setUIChanged(true). The comparisons run in order
     * and only the first match posts a code; data must not be null, because equals is called on
     * it.
     */
    @Override
    public void update(Observable observable, Object data) {

        new StringBuilder().append( "Value of data from Update is ").append( data);
        handler.sendEmptyMessage(1000);
        if (data.equals("FullScreen")) {

            handler.sendEmptyMessage(1001);
        } else if (data.equals("7|Full Screen")) {

            handler.sendEmptyMessage(1003);
        } else if (data.equals("FULL")) {

            handler.sendEmptyMessage(1001);

        } else if (data.equals("NOTFULL")) {

            handler.sendEmptyMessage(1001);

        } else if (data.equals("MEDIAPLAYING")) {

            handler.sendEmptyMessage(1003);
        } else if (data.equals("Present")) {

            mainClass.mbDisplayMe = true;
            handler.sendEmptyMessage(1005);

        } else if (data.equals("PresentStop")) {

            handler.sendEmptyMessage(1003);
        } else if (data.equals("ConditionNine")) {
            handler.sendEmptyMessage(1006);

        } else if (data.equals("PRESENTREQUESTCOME")) {
            handler.sendEmptyMessage(1008);
        } else if (data.equals("DOWNLOADINGFILE")) {
            handler.sendEmptyMessage(1009);

        } else if (data.equals("BACKBUTTONVISIBLE")) {
            handler.sendEmptyMessage(1010);

        } else if (data.equals(DND_EVENT.NonDNDModeratorUpdate.getName())) {
            // Each of these DND events posts its own enum value as the message code.
            handler.sendEmptyMessage(DND_EVENT.NonDNDModeratorUpdate.getValue());

        } else if (data.equals(DND_EVENT.DNDModeratorUpdate.getName())) {
            handler.sendEmptyMessage(DND_EVENT.DNDModeratorUpdate.getValue());

        } else if (data.equals(DND_EVENT.UpdateDNDButton.getName())) {
            handler.sendEmptyMessage(DND_EVENT.UpdateDNDButton.getValue());

        } else if (data.equals(DND_EVENT.SetDNDAdmin.getName())) {
            handler.sendEmptyMessage(DND_EVENT.SetDNDAdmin.getValue());

        } else if (data.equals(DND_EVENT.UnSetDNDAdmin.getName())) {
            handler.sendEmptyMessage(DND_EVENT.UnSetDNDAdmin.getValue());

        } else if (data.equals("UNLINKFROMDROPBOX")) {
            handler.sendEmptyMessage(2019);

        }else if(data.equals("BACKBUTTONVISIBLE")) {

            handler.sendEmptyMessage(1014);

        }else if(data.equals("BACKBUTTONGONE")) {

            handler.sendEmptyMessage(1015);

        }else if(data.equals("SHAREDOWNLOADBUTTONVISIBLE")) {

            handler.sendEmptyMessage(1016);

        }else if(data.equals("SHAREDOWNLOADBUTTONGONE")) {

            handler.sendEmptyMessage(1017);

        }


        mainClass.setUIChanged(true);

    }

    /**
     * A Handler made without a Looper uses the looper of the thread that constructs the fragment,
     * so handleMessage runs there and can change views.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // 2019 logs out, 1009 refreshes the list and stops the spinner, 1016 shows share and
            // download, and 1010, 1014, 1015 and 1017 hide them. Any other code only reaches
            // setUIChanged(true).
            switch (msg.what) {
                case 2019:
                    logOut();
                    break;

                case 1009:
                    dropBoxAdapter.notifyDataSetChanged();
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;

                case 1010:
                    hideShareDownloadBtn();
                    break;

                case 1014:
                    hideShareDownloadBtn();
                    break;

                case 1015:
                    hideShareDownloadBtn();
                    break;

                case 1016:
                    showShareDownloadBtn();
                    break;

                case 1017:
                    hideShareDownloadBtn();
                    break;

            }
            mainClass.setUIChanged(true);
            super.handleMessage(msg);
        }

    };

}
