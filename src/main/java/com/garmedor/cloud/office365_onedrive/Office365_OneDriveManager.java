/*
 * Tracks a OneDrive session through the Microsoft Graph SDK. Sign-in goes to
 * AuthenticationManager, the drive root is fetched once, and folder listings are then loaded by id
 * and filtered to images, PDFs, videos and extensionless entries. Navigation is a stack of folder
 * ids that adjustPushFolderStack either pushes onto or unwinds to, and addStackToPref and
 * getStackFromPref save it as a slash-joined string in default SharedPreferences. Download and
 * upload progress is kept in shared lists, with uploads split by whether the current fragment is
 * the selected-video screen. fetchDriveRootFolder must build graphClient before loadFolderById
 * runs, because loadFolderById uses that client without a null check.
 */
package com.garmedor.cloud.office365_onedrive;

import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.Welnonex.collaboration.CSelectedVideoFragment;
import com.Welnonex.collaboration.Office365_CSkyDriveFragment;
import com.Welnonex.collaboration.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garmedor.cloud.FileDownloadingInfo;
import com.garmedor.cloud.FileUploadingInfo;
import com.garmedor.cloud.PojoCloudFile;
import com.google.gson.JsonObject;
import com.microsoft.graph.authentication.IAuthenticationProvider;
import com.microsoft.graph.concurrency.ICallback;
import com.microsoft.graph.core.ClientException;
import com.microsoft.graph.http.IBaseCollectionPage;
import com.microsoft.graph.http.IHttpRequest;
import com.microsoft.graph.models.extensions.DriveItem;
import com.microsoft.graph.models.extensions.Entity;
import com.microsoft.graph.models.extensions.IGraphServiceClient;
import com.microsoft.graph.requests.extensions.GraphServiceClient;
import com.microsoft.graph.requests.extensions.IDriveItemCollectionRequestBuilder;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.exception.MsalClientException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.io.FilenameUtils;

/**
 * Holds the OneDrive browsing state: the folder id stack, the current listing, transfer lists and
 * the Graph client. getInstance and getOneDriveManager hand out the same instance.
 */
public class Office365_OneDriveManager {

    /**
     * MainClass object that supplies the current context, fragment and dialog; getOneDriveManager
     * re-reads it on every call.
     */
    private static MainClass main = MainClass.getMainObj();
    /**
     * Instance that addStackToPref, getStackFromPref and AsyncDriveRootList use directly instead
     * of this, so they always act on the shared object.
     */
    private static Office365_OneDriveManager oneDriveManager;

    /* Singleton instance */
    private static Office365_OneDriveManager INSTANCE = null;

    private static final String TAG = "Office365_OneDriveManager";
    /**
     * Built lazily inside fetchDriveRootFolder's background task and reused afterwards; it stays
     * null until that task has run.
     */
    public IGraphServiceClient graphClient;

    public ThreadPoolExecutor mCustomThreadPoolExecutor;

    /**
     * Set by loginOneDrive and called from the root-fetch callbacks; both calls are null-checked,
     * so it may stay unset.
     */
    private INotifyUI notifyUI;

    /*
     * This contains the file and folders that are inside the current directory
     */
    public List<PojoCloudFile> listOfSkyDrive = new LinkedList<PojoCloudFile>();

    /*
     *  Information of the files that are being downloaded from SkyDrive
     */
    public ArrayList<FileDownloadingInfo> downloadingFileListForSkyDrive = new ArrayList<FileDownloadingInfo>();

    /*
     *  Information of the files that are being uploaded to SkyDrive
     */
    public ArrayList<FileUploadingInfo> uploadingFileListForSkyDrive = new ArrayList<FileUploadingInfo>();
    /**
     * Used instead of uploadingFileListForSkyDrive whenever the current fragment is
     * CSelectedVideoFragment. Add, update and remove choose the list the same way, so an entry
     * must be removed while the same kind of fragment is shown, or it stays in the other list.
     */
    public ArrayList<FileUploadingInfo> uploadingFileListForSkyDriveForVideo = new ArrayList<FileUploadingInfo>();

    /**
     * Folder ids in navigation order, with the oldest at the bottom; fetchDriveRootFolder pushes
     * the drive root id, and a root-fetch failure replaces the stack with an empty one.
     */
    public Stack<String> mPrevFolderIds = new Stack<String>();
    public boolean isSkyDriveAutheticated = true;
    public boolean isSkyDriveAutheticatedCompletely = false;
    /**
     * Checked by loginOneDrive: while false, every login call goes back to the authenticator.
     */
    public boolean isSkyDriveLoggedIn = false;

    /*
     *  Core size of the thread pool
     */
    public int mCorePoolSize = 60;

    /*
     *  Maximum size of the thread pool
     */
    public int mMaximumPoolSize = 80;

    /*
     *  Keep-alive time of idle threads in the pool
     */
    public int mKeepAliveTime = 10;

    public ISingleAccountPublicClientApplication mSingleAccountApp = null;

    /**
     * Private, so instances come only from getOneDriveManager.
     */
    private Office365_OneDriveManager() {
    }

    /**
     * The same instance as getOneDriveManager's, so the sign-in's state set through one is seen
     * through the other.
     */
    public static synchronized Office365_OneDriveManager getInstance() {
        // The first call copies the instance created by getOneDriveManager, so INSTANCE and
        // oneDriveManager always refer to the same object.
        if (INSTANCE == null) {
            INSTANCE = getOneDriveManager();
        }
        return Office365_OneDriveManager.INSTANCE;
    }

    public static Office365_OneDriveManager getOneDriveManager() {

        if (oneDriveManager == null) {

            oneDriveManager = new Office365_OneDriveManager();

        }
        // Runs on every call, not only at creation, so a replaced MainClass object is picked up by
        // the methods that read main.
        main = MainClass.getMainObj();

        return oneDriveManager;
    }

    /**
     * Type of task performed by this class
     */
    public enum ETask {

        /**
         * To perform sign in operation
         */
        SignIn,
        /**
         * To load root list
         */
        SignInRootList,

        /**
         * To handle when sign in cancel
         */
        SignInCancel,

        /**
         * To refresh file folders list in current directory
         */
        FetchFolder,

        /**
         * To start uploading files
         */
        SignInUpload,

        /**
         * To start uploading files
         */
        Upload,

        /**
         * To perform download operation
         */
        SignInDownload,

        /**
         * To perform sign out operation
         */
        SignOut,

        /**
         * No Task
         */
        None
    }

    /**
     * Listener for the result of a task
     */
    public interface INotifyUI {
        /**
         * Notify UI on success of task case
         */
        void onSuccess(ETask task);

        /**
         * Notify UI on failure of task case
         */
        void onFailure(ETask task, Exception ex);

        /**
         * Notify UI on Cancelling the task
         */
        void onCancel(ETask task);
    }

    /**
     * Method used to add the downloading file in the shared list
     *
     * @param infoTemp as structure of the downloading file
     */
    public void addFileDownloadingList(FileDownloadingInfo infoTemp, PojoCloudFile.DriveType eDriveType) {

        // contains uses FileDownloadingInfo.equals, so an entry equal to one already tracked is
        // ignored instead of duplicated.
        if (!downloadingFileListForSkyDrive.contains(infoTemp)) {
            downloadingFileListForSkyDrive.add(infoTemp);
        }

    }

    /**
     * Method used to add the uploading file in the shared list
     *
     * @param value structure of file being uploaded
     */
    public void addFileUploadingList(FileUploadingInfo value) {

        // The current fragment decides the target list, and an entry already present there is left
        // as it is.
        if (main.currentFragment instanceof CSelectedVideoFragment) {
            if (uploadingFileListForSkyDriveForVideo.contains(value)) {
                return;
            } else {
                uploadingFileListForSkyDriveForVideo.add(value);
            }
        } else {
            if (uploadingFileListForSkyDrive.contains(value)) {
                return;
            } else {
                uploadingFileListForSkyDrive.add(value);
            }
        }

    }

    public void addStackToPref() {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(main.currentContext);
        SharedPreferences.Editor editor = preferences.edit();

        String key = MainClass.PREFS_KEY_OneDrive_Stack;
        String value = "";

        // Writes the ids bottom to top, each followed by "/". For example, the stack [root, A, B]
        // gives "root/A/B/", and an empty or null stack stores "".
        if (oneDriveManager.mPrevFolderIds != null && oneDriveManager.mPrevFolderIds.size() > 0) {

            Enumeration enu = oneDriveManager.mPrevFolderIds.elements();

            // For a single id this gives the same result as the loop below: "root" becomes
            // "root/".
            if (oneDriveManager.mPrevFolderIds.size() <= 1) {
                value = oneDriveManager.mPrevFolderIds.peek() + "/";
            } else {
                while (enu.hasMoreElements()) {

                    String itemName = (String) enu.nextElement();
                    value = value + itemName + "/";
                }
            }
        }

        editor.putString(key, value);
        // commit writes synchronously, so the value is stored before the method returns.
        editor.commit();

    }

    /**
     * To compute a Push/Pop of the folder id stack
     *
     * @param pathString folder id
     */
    public void adjustPushFolderStack(String pathString) {

        if (mPrevFolderIds == null) {
            mPrevFolderIds = new Stack<String>();
        }

        // Pushes an id that is not yet present, or pops down to it when it is, which is how going
        // back to an ancestor is handled. With [root, A, B], passing A gives [root, A], and
        // passing C gives [root, A, B, C]. Passing the current top leaves the stack unchanged.
        if (mPrevFolderIds.isEmpty()) {
            mPrevFolderIds.push(pathString);
        } else {
            // search returns the 1-based distance from the top, or -1 if absent, so the pop loop
            // always reaches the id before the stack empties.
            if (mPrevFolderIds.search(pathString) >= 0) {
                while (!mPrevFolderIds.peek().equals(pathString))
                    if (!mPrevFolderIds.isEmpty()) {
                        mPrevFolderIds.pop();
                    } else {
                        return;
                    }
            } else {
                mPrevFolderIds.push(pathString);
            }
        }

    }

    /**
     * AsyncTask to handle the task on background thread
     */
    public class AsyncDriveRootList extends AsyncTask<ETask, Void, Void> {

        /**
         * Only the first task argument is used. fetchDriveRootFolder only schedules its own
         * AsyncTask and returns, so this task ends, and its onPostExecute may run, before the root
         * item arrives.
         */
        @Override
        protected Void doInBackground(ETask... params) {


            ETask task = params[0];
            oneDriveManager.fetchDriveRootFolder(task);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Hides the shared progress dialog only if it exists and is showing, so calling it
            // twice does no harm.
            if (main.getShowDial() != null && main.getShowDial().isShowing())
                main.hideShowDial();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            boolean isSkyDrive;
            isSkyDrive = main.currentFragment instanceof Office365_CSkyDriveFragment;
        }
    }


    /**
     * To Fetch The Drive Root Folder
     *
     * @param task Type Of Task
     */
    public void fetchDriveRootFolder(final ETask task) {

        // Runs in the background: it builds the client once, pauses, then issues an asynchronous
        // request for the drive root whose callback pushes the root id or reports failure.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {

                //Init the client
                if (graphClient == null) {
                    // The provider runs for each request and adds a Bearer header with a token
                    // fetched at that moment, so a renewed token is used without rebuilding the
                    // client.
                    graphClient = GraphServiceClient.builder().authenticationProvider(new IAuthenticationProvider() {

                                @Override
                                public void authenticateRequest(final IHttpRequest request) {
                                    new StringBuilder().append("Authenticating request,").append(request.getRequestUrl());


                                    try {
                                        String atkn = AuthenticationManager.getInstance().getAccessToken();

                                        request.addHeader("Authorization", "Bearer " + atkn);

                                    } catch (MsalClientException e) {
                                        e.printStackTrace();

                                    }


                                }
                            }

                    ).buildClient();
                    graphClient.setServiceRoot(Graph.serviceRoot());
                }

                try {
                    // Pauses 2000 ms on the background thread. The catch sits outside the request,
                    // so an interrupt skips the root request entirely and neither callback fires.
                    Thread.sleep(2000);
                    if (graphClient != null) {

                        // get with a callback returns at once; success or failure is delivered
                        // later, not within this doInBackground.
                        graphClient.me().drive().root().buildRequest().get(new ICallback<DriveItem>() {

                            @Override
                            public void success(final DriveItem result) {

                                new StringBuilder().append("Found Drive ").append(result.id);

                                // Pushes the root id as the stack's base; if the id is already on
                                // the stack, the stack unwinds to it instead. A repeated sign-in
                                // on [root, A] therefore leaves [root].
                                adjustPushFolderStack(result.id);

                                if (notifyUI != null) {
                                    notifyUI.onSuccess(task);
                                }
                            }

                            @Override
                            public void failure(ClientException ex) {

                                new StringBuilder().append("Exep ").append(ex);

                                // The toast appears only while the OneDrive fragment is current.
                                // It is posted through runOnUiThread, which needs currentContext
                                // to be an Activity.
                                if (main.currentFragment instanceof Office365_CSkyDriveFragment) {
                                    ((Activity) main.currentContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            CollabUtility.showToastLong(MainClass.getMainObj().currentContext, main.currentContext.getResources().getString(R.string.SKYDRIVE_LOGIN_NOT_CONNECT));

                                        }

                                    });
                                }
                                // Clears the navigation path so that no stale folder ids outlive a
                                // failed root fetch.
                                mPrevFolderIds = new Stack<String>();

                                if (notifyUI != null) {
                                    notifyUI.onFailure(task, ex);
                                }
                            }

                        });
                    }
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                return null;
            }

            // Runs once the request has been issued, usually before its callback, so the dialog
            // can close before the listener is notified.
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (main.getShowDial() != null && main.getShowDial().isShowing())
                    main.hideShowDial();
            }
        }.

                execute();

    }

    /**
     * Returns the Graph singleton's client, not the graphClient field; signOut checks this one.
     */
    public synchronized IGraphServiceClient getOneDriveClient() {
        return Graph.getInstance().getGraphServieClient();
    }

    /**
     * Method used to restore the folder id stack from pref
     */
    public void getStackFromPref() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main.currentContext);
        // Reads the string written by addStackToPref, with "BLANK" as the default when the key is
        // missing.
        String path = prefs.getString(MainClass.PREFS_KEY_OneDrive_Stack, "BLANK");
        if (path != "BLANK") {
            // For "root/A/B/", split drops the trailing empty piece and gives root, A and B.
            // Replaying them through adjustPushFolderStack into a new stack rebuilds [root, A, B].
            // A stored "" gives one empty piece, which is skipped, so the stack ends up empty.
            String[] pathSplit = path.split("/");
            if (pathSplit.length > 0) {
                // The old stack is replaced before the replay, so restored ids are not merged with
                // the current ones.
                oneDriveManager.mPrevFolderIds = new Stack<String>();
                for (String item : pathSplit) {
                    if ((item != null) && (!item.equals("")))
                        oneDriveManager.adjustPushFolderStack(item);
                }
            }

        }


    }

    /**
     * Makes blocking Graph calls, so it must run off the main thread. It resolves folderId to an
     * item, then reads that item's children page by page and returns the filtered entries; it
     * never assigns listOfSkyDrive itself. A ClientException from the first two requests is not
     * caught here.
     */
    public synchronized List<PojoCloudFile> loadFolderById(final Context context, String folderId) {

        // create empty list in which includes folder details.
        List<PojoCloudFile> listPojo = new LinkedList<PojoCloudFile>();

        Entity d = null;

        d = graphClient.me().drive().items(folderId).buildRequest().

                get();

        if (d != null) {

            IBaseCollectionPage itemsList = null;
            // Children are requested by the id of the resolved item, not by the folderId argument.
            itemsList = graphClient.me().drive().items(d.id).children().buildRequest().get();

            // An empty first page goes to the else branch, which clears the shown list and returns
            // an empty result.
            if (itemsList != null && !itemsList.getCurrentPage().isEmpty()) {
                IDriveItemCollectionRequestBuilder rb;

                /*
                 * Fetch the children page by page
                 * */
                do {

                    try {

                        // The page list is raw on IBaseCollectionPage, hence the cast to
                        // DriveItem.
                        for (DriveItem item : (List<DriveItem>) itemsList.getCurrentPage()) {

                            String fileNamewithExtension = item.name;

                            new StringBuilder().append("fileNamewithExtension").append(fileNamewithExtension);

                            String folderID = item.id;
                            String fileURL = null;

                            // Every item needs createdDateTime: a null value throws, and only
                            // ClientException is caught below.
                            Calendar calendar = item.createdDateTime;
                            Date date = calendar.getTime();
                            Log.wtf("createdDate   ", "createdDate loading " + date.getDate());

                            JsonObject jsonObject = item.getRawObject();
                            // fileURL stays null unless the item's raw JSON carries the download
                            // URL annotation.
                            if (jsonObject.has("@microsoft.graph.downloadUrl")) {

                                fileURL = jsonObject.get("@microsoft.graph.downloadUrl").getAsString();

                                if (main.isLogVisible()) {
                                    new StringBuilder().append("str fileURL").append(fileURL);
                                    new StringBuilder().append("str FIleName").append(fileNamewithExtension);
                                }


                            }

                            /** To ensure that file already exist with same id or not*/
                            int pojoAlreadyExist = 0;
                            // Counts the entries whose id differs, ignoring case. The count equals
                            // the list size only when no entry matches: with 3 entries and one
                            // match, the count is 2, so the item is skipped.
                            for (int i = 0; i < listPojo.size(); i++) {
                                if (!(listPojo.get(i).getId().equalsIgnoreCase(folderID)))
                                    pojoAlreadyExist++;
                            }

                            if (pojoAlreadyExist == listPojo.size()) {

                                String fileExtension = FilenameUtils.getExtension(fileNamewithExtension);
                                // FilenameUtils.getName strips only a directory prefix, so this
                                // value keeps its extension: report.pdf stays report.pdf.
                                String fileNamewithoutExtension = FilenameUtils.getName(fileNamewithExtension);

                                // The extension is lowercased before the lookup, so photo.JPG is
                                // tested as jpg. Extensionless names are always kept.
                                if ((CollabUtility.supportedImageFileTypes.contains(fileExtension.toLowerCase()) ||
                                        CollabUtility.supportedPdfFile.contains(fileExtension.toLowerCase()) ||
                                        CollabUtility.supportedVideoFileTypes.contains(fileExtension.toLowerCase())) ||
                                        fileExtension.equals("")) {


                                    PojoCloudFile pojo = null;
                                    pojo = new PojoCloudFile(folderID, fileNamewithoutExtension, fileExtension, item.size, fileURL, fileNamewithExtension, PojoCloudFile.DriveType.SkyDrive, -1, -1, date);

                                    new StringBuilder().append(" FileName ").append(fileNamewithExtension);

                                    // Directory status comes only from the extension: an empty
                                    // one, as for Photos or README, marks the entry as a
                                    // directory.
                                    if (fileExtension.trim().equals(""))
                                        pojo.setIsDir(true);
                                    else
                                        pojo.setIsDir(false);


                                    listPojo.add(pojo);


                                }
                            }
                        }
                        // Paging continues while a next page exists and is not empty. Without a
                        // next page, itemsList is set to null and the loop ends.
                        if (itemsList.getNextPage() != null) {
                            rb = (IDriveItemCollectionRequestBuilder) itemsList.getNextPage();
                            itemsList = rb.buildRequest().get();
                        } else {
                            itemsList = null;
                        }
                    } catch (ClientException e) {

                        e.printStackTrace();
                        // A failed page stops paging but keeps the entries gathered so far, which
                        // are then returned.
                        break;

                    }
                } while (itemsList != null && itemsList.getCurrentPage() != null && itemsList.getCurrentPage().size() > 0);

            } else {

                ((Activity) main.currentContext).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // Runs on the UI thread because the adapter is refreshed through the
                        // observer; the toast tells the user the folder is empty.
                        listOfSkyDrive.clear();
                        main.notifyObserver("SKYDRIVEADAPTERUPDATE");

                        CollabUtility.showToastLong(context, CollabUtility.getResourceString(main.currentContext, R.string.SKYDRIVE_ITME_SIZE_LIST));

                    }
                });
            }

        }

        return listPojo;
    }

    @SuppressLint("StaticFieldLeak")
    public void loginOneDrive(final ETask task, AuthenticationManager authenticator, final INotifyUI mNotifyUI) {

        // Stores the listener that fetchDriveRootFolder's callbacks notify later, and clears
        // blockSkyDriveLogin before deciding anything else.
        this.notifyUI = mNotifyUI;

        main.blockSkyDriveLogin = false;

        new StringBuilder().append("loginOneDrive isSkyDriveAutheticatedCompletely ").append(isSkyDriveAutheticatedCompletely);

        // When not logged in, the authenticator handles the task. When already logged in, only
        // SignInRootList triggers a list reload through the observer; every other task does
        // nothing.
        if (!isSkyDriveLoggedIn) {
            authenticator.loginOffice365(task, mNotifyUI);
        } else {

            if (task == ETask.SignInRootList) {
                main.notifyObserver("AsyncLoadList");
            }
        }

    }

    public void removeFileDownloadingList(FileDownloadingInfo infoTemp, PojoCloudFile.DriveType eDriveType) {

        // Returns early for an untracked entry; remove matches through equals.
        if (!downloadingFileListForSkyDrive.contains(infoTemp)) return;

        try {
            downloadingFileListForSkyDrive.remove(infoTemp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeFileUploadingList(FileUploadingInfo value) {
        // Uses the same fragment test as addFileUploadingList, so a value held in the other list
        // is left untouched.
        if (main.currentFragment instanceof CSelectedVideoFragment) {
            if (!uploadingFileListForSkyDriveForVideo.contains(value)) return;
            try {
                uploadingFileListForSkyDriveForVideo.remove(value);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (!uploadingFileListForSkyDrive.contains(value)) return;
            try {
                uploadingFileListForSkyDrive.remove(value);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * To Set pref value first time login on SkyDrive List screen
     */
    public void setFirstLoginPref(Boolean state) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(main.currentContext);
        SharedPreferences.Editor editor = preferences.edit();
        // putBoolean takes a primitive, so a null state throws when it is unboxed.
        editor.putBoolean(MainClass.PREFS_KEY_FIRSTTIME_LOGIN_CSkyDriveActivity, state);

        editor.commit();
    }

    public void signOut(final INotifyUI mNotifyUI) {

        // Reports SignOut success only when the Graph client exists; otherwise the listener is
        // never called. Nothing here clears the stack, the listing or the transfer lists.
        if (getOneDriveClient() != null) {
            mNotifyUI.onSuccess(Office365_OneDriveManager.ETask.SignOut);
        } else {
            return;
        }

    }

    /**
     * Method used to update the downloading information in the shared list
     *
     * @param infoTemp structure of the Downloading File info
     */
    public void updateFileDownloadingList(FileDownloadingInfo infoTemp, PojoCloudFile.DriveType eDriveType) {

        // Replaces the tracked entry with the new object at the same index; a status of 100
        // removes it instead. For example, status 45 updates the entry in place, and 100 drops it.
        if (downloadingFileListForSkyDrive.contains(infoTemp)) {
            int indexToUpdate = downloadingFileListForSkyDrive.indexOf(infoTemp);
            if (indexToUpdate >= 0) {
                if (infoTemp.getDownloadStatus() != 100) {
                    downloadingFileListForSkyDrive.set(indexToUpdate, infoTemp);
                } else {
                    downloadingFileListForSkyDrive.remove(infoTemp);
                }
            }

        }

    }

    /**
     * Method used to update the uploading information in the shared list
     *
     * @param value Structure of the uploading File Info
     */
    public void updateFileUploadingList(FileUploadingInfo value) {
        // The matching entry is removed by index and, unless the upload is complete, the new value
        // is re-appended, so an updated entry moves to the end of its list. Untracked values are
        // ignored.
        if (main.currentFragment instanceof CSelectedVideoFragment) {
            if (uploadingFileListForSkyDriveForVideo.contains(value)) {
                try {
                    uploadingFileListForSkyDriveForVideo.remove(uploadingFileListForSkyDriveForVideo.indexOf(value));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (value.isUploadComplete()) return;
                uploadingFileListForSkyDriveForVideo.add(value);
            } else {
                return;
            }
        } else {
            if (uploadingFileListForSkyDrive.contains(value)) {
                try {
                    uploadingFileListForSkyDrive.remove(uploadingFileListForSkyDrive.indexOf(value));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (value.isUploadComplete()) return;
                uploadingFileListForSkyDrive.add(value);
            } else {
                return;
            }
        }

    }


}
