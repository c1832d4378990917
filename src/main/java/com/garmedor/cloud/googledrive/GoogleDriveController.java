package com.garmedor.cloud.googledrive;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;

import com.Welnonex.collaboration.CGoogleDriveFragment;
import com.Welnonex.collaboration.CMultiMediaFragment2;
import com.Welnonex.collaboration.CSelectedPhotoAlbumFragment;
import com.Welnonex.collaboration.CSelectedVideoFragment;
import com.Welnonex.collaboration.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Showdial;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.CalraDor.collab8.Utils.CollabUtility.Google_Auth_Task;
import com.CalraDor.collab8.Utils.CollabUtility.Google_Connect_Task;
import com.garsato.projectionlibrary.Logger;
import com.garmedor.cloud.FileUploadingInfo;
import com.garmedor.cloud.PojoCloudFile;
import com.garmedor.cloud.PojoGoogleDriveFile;
import com.database.Mydb;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.qrcodereader.AESEncryption;

import java.io.BufferedReader;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Stack;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.commons.io.FilenameUtils;

public class GoogleDriveController {

    /**
     * Request code passed by driveSelection to startActivityForResult when the picker is opened
     * for listing. The value differs from the upload code so that the activity result can tell
     * which flow asked for an account.
     */
    public static final int GOOGLE_ACCOUNT_PICKER_REQUEST_CODE_GETLIST = 10222;
    /**
     * Request code used instead of the listing code when AsyncDriveConnect runs in uploadMode and
     * reaches the GETACCOUNT step.
     */
    public static final int GOOGLE_ACCOUNT_PICKER_REQUEST_CODE_UPLOAD = 10223;
    public static final String AUTH_TOKEN_TYPE="";

    /**
     * Cached selected account. getAccount fills it from preferences while it is null, and
     * deAllocateDrive sets it back to null when preferences are cleared.
     */
    Account account;
    /**
     * Created lazily, either in AsyncLogout.onPreExecute or by deAllocateDrive itself, and used
     * only to delete the stored Google Drive table.
     */
    Mydb database;

    AESEncryption encryption=new AESEncryption();

    /**
     * Files being downloaded. addFileDownloadingList keeps this list free of duplicates through
     * contains, so the equals method of PojoGoogleDriveFile decides what counts as the same file.
     */
    public ArrayList<PojoGoogleDriveFile> downloadingFileList;
    /**
     * Upload queue used when the current fragment is anything other than CSelectedVideoFragment.
     * The add, update and remove methods pick between this list and the video list by that same
     * test.
     */
    public ArrayList<FileUploadingInfo> uploadingFileList;
    public ArrayList<FileUploadingInfo> uploadingFileListForVideo;

    /**
     * The file waiting to be uploaded. Each AsyncDriveConnect constructor writes it onto the
     * static controller, and the CONNECTIONSUCCESS branch reads it back to start the upload. This
     * lets the token round trip, which builds a new AsyncDriveConnect, carry the same file along.
     */
    public FileUploadingInfo fileInfo;

    /**
     * Stack of Drive folder ids. The root id is pushed after authentication, peek gives the folder
     * that AsyncDriveConnect hands to the listing task, and deAllocateDrive empties the stack.
     */
    public Stack<String> folderStack = new Stack<String>();

    public Boolean chkSaveFileToSdCard=false;
    /**
     * The single instance handed out by getObj, also used directly by the task classes for
     * fileInfo.
     */
    private static GoogleDriveController controller;
    /**
     * Token last stored by setAuthToken. deAllocateDrive passes it to
     * AccountManager.invalidateAuthToken so that a later token request does not get the same
     * cached value.
     */
    public String AuthToken;

    private static final String TAG = "GoogleDrive";

    /**
     * Drive client for the signed-in account; null means not connected. AsyncRetrieveFileList
     * returns early on null, AsyncSubRetrieveFileList rebuilds it, and AsyncDriveConnect picks
     * FETCHOAUTH instead of CONNECTIONINPROGRESS.
     */
    private Drive drive;
    /**
     * A single thread, so readFile calls run one at a time in the order they are submitted.
     */
    private final Executor mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Rows shown for the folder being browsed. Listing tasks clear or replace it at the start of a
     * run and then append to it on the UI thread; logOut replaces it with an empty list.
     */
    public List<PojoGoogleDriveFile> cloudFileList = new LinkedList<>();
    /**
     * Set true only after a root folder id has been read successfully, in AsyncDriveConnect or
     * AsyncProcessAccount. It selects between fetching the root id and peeking at folderStack.
     */
    Boolean isAuthenticated = false;

    /**
     * Starts with all three file lists empty. mainClass is not set here; getObj assigns it, and
     * every task refreshes it in onPreExecute.
     */
    public GoogleDriveController() {
        uploadingFileList = new ArrayList<>();
        downloadingFileList = new ArrayList<>();
        uploadingFileListForVideo=new ArrayList<>();
        DialogInterface.OnCancelListener onCancelClicked = (dialog) -> {
            mainClass.googleDrive.new AsyncLogout().executeOnExecutor(CollabUtility.getThreadPoolExecutor());
        };
    }

    MainClass mainClass;
    /**
     * Lists the children of the folder id passed as params[0]. onPreExecute clears cloudFileList
     * and shows a non-cancelable ProgressDialog. doInBackground fetches and filters the files,
     * each kept file is published as soon as it is built, and onPostExecute dismisses the dialog
     * and shows a toast when nothing was found.
     */
    public class AsyncSubRetrieveFileList extends AsyncTask<String, PojoGoogleDriveFile, Void> {

        Context context;
        private com.google.api.services.drive.Drive mService = null;
        /**
         * Holds the exception that ended doInBackground. The task then returns null, so
         * onPostExecute still runs and dismisses the dialog.
         */
        private Exception mLastError = null;

        /**
         * Staging list between onProgressUpdate and cloudFileList. Because every new file is
         * flushed right away, it holds at most one entry between updates.
         */
        ArrayList<PojoGoogleDriveFile> pendingFiles = new ArrayList<>();

        public AsyncSubRetrieveFileList(Context context) {
            this.context = context;
        }

        /**
         * Pages through the Drive query for the folder's children, then for each file reads its
         * size with a separate request, maps its MIME type to an extension, and publishes only
         * folders and supported types. An IOException from the size request is not caught here and
         * ends the whole listing in doInBackground.
         */
        private void getFolderDataFromApi(String id) throws IOException {
            Log.wtf("FILECREATEDDATE ","FILECREATEDATE param "+id);
            List<File> files = new ArrayList<>();
            // One request object is reused for every page. Its page token carries the position
            // between iterations.
            Drive.Files.List request = drive.files().list();
            do {
                try {
                    new StringBuilder().append("").append(request);

                    // Matches direct children of the folder that are not in the trash. The fields
                    // mask limits each returned File to id, name, mimeType, webViewLink and
                    // createdTime, so any other getter used below has nothing to return.
                    FileList commentlist = request.setQ("'" + id + "' in parents and trashed = false").setFields("nextPageToken, files(id, name, mimeType, webViewLink, createdTime)").execute();
                    files.addAll(commentlist.getFiles());
                    // Drive sends no next-page token on the last page, which ends the do-while
                    // loop. An empty token ends it too.
                    request.setPageToken(commentlist.getNextPageToken());

                } catch (IOException e) {
                    try {
                        // On a paging failure a logout is started and the token is cleared, so the
                        // loop stops and only the pages already gathered are processed.
                        mainClass.googleDrive.new AsyncLogout().executeOnExecutor(CollabUtility.getThreadPoolExecutor());
                    } catch (NullPointerException e1) {

                    }
                    System.out.println("An error occurred: " + e);
                    request.setPageToken(null);
                }
            } while (request.getPageToken() != null &&
                    request.getPageToken().length() > 0);

            // Position among all returned files, counted before filtering. If the second of three
            // files is dropped, the kept ones get positions 0 and 2.
            int count=0;
            for (File filename : files) {
                String strName = filename.getName();
                String strFileName = FilenameUtils.removeExtension(strName);
                String mimeType = filename.getFileExtension();
                // fileExt holds the MIME type reported by Drive, and that is what the
                // classification below compares.
                String fileExt = filename.getMimeType();
                Log.wtf("FILECREATEDDATE ","FILECREATEDATE fullFileNameWithExtension "+strName);
                long intSize = 0;
                // A file without a size keeps intSize at 0. When a size is present, the same
                // request is sent a second time to read it.
                if(mainClass.googleDrive.drive.files().get(filename.getId()).setFields("size").execute().getSize()!=null) {
                    intSize = mainClass.googleDrive.drive.files().get(filename.getId()).setFields("size").execute().getSize();
                }
                String strWebLink=null;
                strWebLink=filename.getWebContentLink();
                String filePath=filename.getWebViewLink();

                DateTime fileCreatedDateTime=filename.getCreatedTime();

                Log.wtf("FILECREATEDDATE ","FILECREATEDATE filePath "+filePath);
                String extension = "";
                // Classification: the folder MIME type gives an empty extension, a supported MIME
                // type gives its enum constant's name, and anything else gives "NULL_VALUE". The
                // empty extension later marks the row as a directory.
                if (CollabUtility.equals(fileExt, CollabUtility.SUPPORTED_MIME_TYPE.folder.toString()))
                    extension = "";
                else if(CollabUtility.SUPPORTED_MIME_TYPE.isStringExists(fileExt)) {

                    extension = CollabUtility.SUPPORTED_MIME_TYPE.fromString(fileExt).name();
                }
                else{
                    extension = "NULL_VALUE";
                }
                // A name without an extension gets "." plus the derived one appended. A folder
                // named "Photos" therefore becomes "Photos." because its derived extension is
                // empty.
                String fileExtension = FilenameUtils.getExtension(strName);
                if (fileExtension == null || fileExtension.trim().equals("")) {
                    strName = strName + "." + extension;
                }
                // Keeps a file when its lower-cased extension is in the image, PDF or video list,
                // and always keeps folders, whose extension is empty.
                if (CollabUtility.supportedImageFileTypes.contains(extension.toLowerCase()) ||
                        CollabUtility.supportedPdfFile.contains(extension.toLowerCase()) ||
                        CollabUtility.supportedVideoFileTypes.contains(extension.toLowerCase()) ||
                        extension.equals("")) {


                    // The row stores the name without extension, the derived extension, the size
                    // and the webViewLink as the file path.
                    PojoGoogleDriveFile file_info = new PojoGoogleDriveFile(filename.getId(), strFileName, extension, intSize, filePath, strName, count, PojoCloudFile.DriveType.GoogleDrive, -1, -1,
                            fileCreatedDateTime);
                    file_info.setIsDir(extension.trim().equals("") ? true : false);

                    // Hands the row to onProgressUpdate on the UI thread, where it is merged into
                    // cloudFileList.
                    publishProgress(file_info);
                }
                count++;

            }


        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                new StringBuilder().append("AsyncSubRetrieveFileList ").append(params[0]);

                if(drive==null) {
                    String authToken=getAuthTokenFromPrefs(context);
                    if(authToken!=null){
                        authToken= "__GOOGLEUAUTHTOKEN__";
                    }
                    mainClass.googleDrive.setAuthToken(authToken);
                    mainClass.googleDrive.setDrive(getDriveService(authToken, context));
                    mainClass.googleDrive.setAccount(getAccountFromPrefs(context));

                }

                // params[0] must be a Drive folder id; it is placed inside the parents clause of
                // the query.
                getFolderDataFromApi(params[0]);
            } catch (Exception e) {
                mLastError = e;
                return null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            for (int i = 0; i < pendingFiles.size(); i++) {
                pendingFiles.get(i).getFileName();
            }
            mainClass.googleDrive.cloudFileList.addAll(pendingFiles);
            pendingFiles.clear();

            if (MainClass.mProgress != null) {
                MainClass.mProgress.dismiss();
            }
            for (int i = 0; i < mainClass.googleDrive.cloudFileList.size(); i++) {
                PojoGoogleDriveFile pgpf = mainClass.googleDrive.cloudFileList.get(i);
                pgpf.getFileName();
            }

            if (mainClass.googleDrive.cloudFileList.size() == 0)
                CollabUtility.showToastLong(context, CollabUtility.getStringResource(context.getResources(), R.string.GOOGLE_DRIVE_ITME_SIZE_LIST));

            if (mainClass.currentFragment instanceof CGoogleDriveFragment) {
                mainClass.notifyObserver("DOWNLOADINGFILE");
            }

            mainClass.setUIChanged(true);
        }

        @Override
        protected void onProgressUpdate(PojoGoogleDriveFile... values) {
            super.onProgressUpdate(values);
            PojoGoogleDriveFile fileInfo = values[0];
            if (!mainClass.googleDrive.cloudFileList.contains(fileInfo) && !pendingFiles.contains(fileInfo))
                pendingFiles.add(fileInfo);
            Logger.addRecordToLogCodec("GoogleDriveControlerfileInfo " + fileInfo);
            if (pendingFiles.size() > 0) {
                mainClass.googleDrive.cloudFileList.addAll(pendingFiles);
                pendingFiles.clear();
                if (mainClass.currentFragment instanceof CGoogleDriveFragment) {
                    mainClass.notifyObserver("DOWNLOADINGFILE");
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears the shared list before the run so the new folder's contents replace the
            // previous ones. The dialog is stored in MainClass.mProgress so that onPostExecute can
            // find and dismiss it.
            mainClass = MainClass.getMainObj();
            cloudFileList.clear();

            mainClass.notifyObserver("DOWNLOADINGFILE");
            pendingFiles.clear();
            MainClass.mProgress = new ProgressDialog(context);
            MainClass.mProgress.setMessage("Data from Drive");
            MainClass.mProgress.setCancelable(false);
            MainClass.mProgress.show();
            if (mainClass.currentFragment instanceof CGoogleDriveFragment) {
                mainClass.notifyObserver("DOWNLOADINGFILE");
            }
            mainClass.setUIChanged(true);
        }
    }

    /**
     * Lists the top level of the drive (the query names 'root') for an authenticated controller.
     * Each kept file is published to the UI in batches and also written to the local database
     * through insertIntoDB.
     */
    public class AsyncRetrieveFileList extends AsyncTask<String, PojoGoogleDriveFile, String> {

        Context context;
        Mydb db;
        ArrayList<PojoGoogleDriveFile> pendingFiles = new ArrayList<>();
        /**
         * Forwarded from AsyncDriveConnect's listMode; when false, onPreExecute installs the wait
         * dialog but does not show it.
         */
        Boolean showProgress = true;

        public AsyncRetrieveFileList(Context aCon, PojoCloudFile.DriveType driveType, Boolean showProgress) {
            context = aCon;
            db = new Mydb(aCon);
            this.showProgress = showProgress;
            Logger.addRecordToLog("GoogleDriveAsyncRetrieveFileList Constructor");


        }

        @Override
        protected String doInBackground(String... param) {
            // Nothing is listed unless the controller is authenticated and has a Drive client; in
            // both cases the task returns null and onPostExecute still runs.
            if (mainClass.googleDrive.getIsAuthenticated()) {
                try {
                    if (drive == null) {
                        return null;
                    }

                    Logger.addRecordToLog("GoogleDriveAsyncRetrieveFileList doInBackground drive is null");
                    // A new list replaces the shared one at the start of each run, so rows from an
                    // earlier listing are dropped. References to the old list keep their old
                    // contents.
                    mainClass.googleDrive.cloudFileList = new ArrayList<>();

                    List<File> files = new ArrayList<>();
                    Drive.Files.List request = drive.files().list();
                    do {
                        try {
                            new StringBuilder().append("").append(request);
                            // Same paging scheme and fields mask as the sub-folder listing,
                            // applied to the root folder. A paging IOException clears the token
                            // and keeps the pages already fetched.
                            FileList files1 = request.setQ("'root' in parents and trashed = false").setFields("nextPageToken, files(id, name, mimeType, webViewLink, createdTime)").execute();
                            files.addAll(files1.getFiles());
                            request.setPageToken(files1.getNextPageToken());

                        } catch (IOException e) {
                            System.out.println("An error occurred: " + e);
                            request.setPageToken(null);
                        }
                    } while (request.getPageToken() != null &&
                            request.getPageToken().length() > 0);


                    // Counts every returned file, kept or not, so positions match the order Drive
                    // returned them in.
                    int count = 0;

                    for (File file : files) {
                        String strName = file.getName();
                        String fullFileNameWithExtension = file.getFullFileExtension();
                        String strWebContentLink=file.getWebContentLink();
                       String strWebViewlink=file.getWebViewLink();
                        String strThumbnailLink=file.getThumbnailLink();
                        String fileDesc=file.getDescription();
                        Log.wtf("GOOGLEDRIVE ","GOOGLEDRIVE filePath "+fullFileNameWithExtension);
                        Log.wtf("GOOGLEDRIVE ","GOOGLEDRIVE fullFileNameWithExtension "+file);
                        Log.wtf("GOOGLEDRIVE ","GOOGLEDRIVE webContentLink "+strWebContentLink);
                        Log.wtf("GOOGLEDRIVE ","GOOGLEDRIVE strWebLink "+strWebViewlink);
                        Log.wtf("GOOGLEDRIVE ","GOOGLEDRIVE strThumbnailLink "+strThumbnailLink);
                        Log.wtf("GOOGLEDRIVE ","GOOGLEDRIVE fileDesc "+fileDesc);
                        Log.wtf("GOOGLEDRIVE ","GOOGLEDRIVE fileDesc "+fileDesc);
                        String strFileName =file.getName();

                       // createdTime is in the fields mask and is stored in the row built below.
                       DateTime fileCreatedDateTime= file.getCreatedTime();
                        DateTime modifiedTime= file.getModifiedTime();
                        DateTime modifiedByMeTime= file.getModifiedByMeTime();

                        strFileName = FilenameUtils.removeExtension(strFileName);
                        String fileExt = file.getMimeType();

                        // Unlike the sub-folder listing, a failing size request is caught here.
                        // The file is still listed with size 0 and the loop continues.
                        long intSize = 0;
                        try {
                            new StringBuilder().append("File Val").append(mainClass.googleDrive.drive.files().get(file.getId())).append("VAL=").append(mainClass.googleDrive.drive.files()).append("DRIVE=").append(mainClass.googleDrive.drive);
                            if (mainClass.googleDrive.drive.files() != null) {
                                if (mainClass.googleDrive.drive.files().get(file.getId()).setFields("size").execute().getSize() != null) {
                                    intSize = drive.files().get(file.getId()).setFields("size").execute().getSize();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Same MIME-to-extension classification as the sub-folder listing: folder
                        // gives "", a supported type gives its enum name, otherwise "NULL_VALUE".
                        String extension = "";
                        if (CollabUtility.equals(fileExt, CollabUtility.SUPPORTED_MIME_TYPE.folder.toString()))
                            extension = "";
                        else if(CollabUtility.SUPPORTED_MIME_TYPE.isStringExists(fileExt)) {
                            extension = CollabUtility.SUPPORTED_MIME_TYPE.fromString(fileExt).name();
                        }
                        else{
                            extension = "NULL_VALUE";
                        }
                        String fileExtension = FilenameUtils.getExtension(strName);
                        if (fileExtension == null || fileExtension.trim().equals("")) {
                            strName = strName + "." + extension;
                        }

                        if (CollabUtility.supportedImageFileTypes.contains(extension.toLowerCase()) ||
                                CollabUtility.supportedPdfFile.contains(extension.toLowerCase()) ||
                                CollabUtility.supportedVideoFileTypes.contains(extension.toLowerCase()) ||
                                extension.equals("")) {
                            // The webViewLink is stored as the file path, as in the sub-folder
                            // listing.
                            PojoGoogleDriveFile file_info = new PojoGoogleDriveFile(file.getId(), strFileName, extension, intSize,
                                    strWebViewlink, strName, count, PojoCloudFile.DriveType.GoogleDrive, -1, -1,
                                    fileCreatedDateTime);

                            file_info.setIsDir(extension.trim().equals("") ? true : false);
                            publishProgress(file_info);
                            // Rows go to the database after being published. deAllocateDrive
                            // deletes this table on logout or account change.
                            db.insertIntoDB(file_info);
                        }

                        count++;
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.addRecordToLog("GoogleDriveAsyncRetrieveFileList doInBackground " + e.getMessage());

                    // When an IOException escapes the loop, the run ends and the wait dialog is
                    // hidden if the Drive fragment is on screen.
                    if (mainClass.getShowDial() != null && mainClass.getShowDial().isShowing() && mainClass.currentFragment instanceof CGoogleDriveFragment) {
                        mainClass.hideShowDial();
                        mainClass.setUIChanged(true);

                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            SharedPreferences.Editor editor =PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putBoolean(AESEncryption.decrypt1(mainClass.currentContext.getString(R.string.first_time)),true);
            editor.commit();
            mainClass.googleDrive.cloudFileList.addAll(pendingFiles);
            pendingFiles.clear();
            if (mainClass.getShowDial() != null && mainClass.getShowDial().isShowing() && mainClass.currentFragment instanceof CGoogleDriveFragment) {
                mainClass.hideShowDial();
                mainClass.setUIChanged(true);

            }
            if (mainClass.googleDrive.cloudFileList.size() == 0)
                CollabUtility.showToastLong(context, CollabUtility.getStringResource(context.getResources(), R.string.GOOGLE_DRIVE_ITME_SIZE_LIST));

            if (mainClass.currentFragment instanceof CGoogleDriveFragment) {
                mainClass.notifyObserver("DOWNLOADINGFILE");


            }
            mainClass.setUIChanged(true);
        }

        @Override
        protected void onProgressUpdate(PojoGoogleDriveFile... progress) {
            super.onProgressUpdate(progress);
            PojoGoogleDriveFile fileInfo = progress[0];
            PojoGoogleDriveFile newFileInfo = new PojoGoogleDriveFile(fileInfo.getDownloadFileID(),
            fileInfo.getFileName(), fileInfo.getFileNameWithExt(), fileInfo.getSize(), fileInfo.getFilePath(),
            fileInfo.getFileNameWithExt(), fileInfo.getFilePosition(), PojoCloudFile.DriveType.GoogleDrive, -1, -1,
            fileInfo.getFileCreatedDateTime());

            if (!mainClass.googleDrive.cloudFileList.contains(fileInfo) && !pendingFiles.contains(fileInfo)) {
                pendingFiles.add(fileInfo);
            }
            Logger.addRecordToLogCodec("GoogleDriveControlerfileInfo " + fileInfo);
            // Files are handed to the list in batches
            if (pendingFiles.size() > 3) {
                // With more than 3 pending, all of them move at once, so the batches hold 4. For
                // 10 new files, flushes happen after the 4th and the 8th, and onPostExecute moves
                // the last 2.
                mainClass.googleDrive.cloudFileList.addAll(pendingFiles);
                pendingFiles.clear();
                if (mainClass.currentFragment instanceof CGoogleDriveFragment) {
                    mainClass.notifyObserver("DOWNLOADINGFILE");
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mainClass = MainClass.getMainObj();
            Logger.addRecordToLog("GoogleDriveAsyncRetrieveFileList onPreExecute");
            Showdial showdial = new Showdial(context, 0);
            db = new Mydb(context);
            showdial.setOwnerActivity((Activity) context);
            showdial.setCancelable(false);
            pendingFiles.clear();
            if (MainClass.getMainObj().getShowDial() == null) {
                MainClass.getMainObj().setShowDial(showdial);
            }
            if (!MainClass.getMainObj().getShowDial().isShowing()) {
                MainClass.getMainObj().setShowDial(showdial);
                MainClass.getMainObj().getShowDial().setMessage(CollabUtility.getResourceString(context, R.string.LOADING_PLEASE_WAIT));
                MainClass.getMainObj().getShowDial().setCancelable(false);
                if (mainClass.currentFragment instanceof CGoogleDriveFragment) {
                    try {
                        if (showProgress)
                            MainClass.getMainObj().getShowDial().show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.addRecordToLog("GoogleDriveAsyncRetrieveFileList onPreExecute " + e.getMessage());
                        if (mainClass.getShowDial() != null && mainClass.getShowDial().isShowing() && mainClass.currentFragment instanceof CGoogleDriveFragment) {
                            mainClass.hideShowDial();
                            mainClass.setUIChanged(true);
                        }
                    }
                    mainClass.setUIChanged(true);
                    // Asks observers to show the back button, so the user can leave the listing
                    // while it loads.
                    mainClass.notifyObserver("BACKBUTTONVISIBLE");
                }
            }
        }
    }

    /**
     * Small state machine driven by connectTask. onPreExecute picks GETACCOUNT, FETCHOAUTH or
     * CONNECTIONINPROGRESS; doInBackground only does work for CONNECTIONINPROGRESS, where it
     * checks the Drive client; onPostExecute dispatches on the final state.
     */
    public class AsyncDriveConnect extends AsyncTask<String, Google_Connect_Task, String> {

        Context context;
        /**
         * Starts as NOTASK and becomes INIT in the constructor, but onPreExecute always overwrites
         * it before doInBackground reads it.
         */
        Google_Connect_Task connectTask = Google_Connect_Task.NOTASK;
        /**
         * listMode is passed as showProgress to AsyncRetrieveFileList and decides in
         * AsyncProcessAccount whether to reconnect. uploadMode chooses between uploading and
         * listing, and between the two picker request codes.
         */
        Boolean listMode, uploadMode;

        public AsyncDriveConnect(Context aCon, Boolean listMode, Boolean isAuthForUploading, FileUploadingInfo file) {
            context = aCon;
            this.listMode = listMode;
            uploadMode = isAuthForUploading;
            connectTask = Google_Connect_Task.INIT;
            // Written to the static instance, not to the controller that created this task, so
            // every connect attempt shares one pending upload.
            controller.fileInfo=file;
        }

        @Override
        protected String doInBackground(String... params) {
            if (connectTask == Google_Connect_Task.CONNECTIONINPROGRESS) {
                Logger.addRecordToLog("GoogleDrive AsyncDriveConnect on do in Backfround CONNECTIONINPROGRESS");
                if (mainClass.googleDrive.getDrive() != null) {
                    try {
                        String id = "";
                        if (!mainClass.googleDrive.getIsAuthenticated()) {
                            Logger.addRecordToLog("GoogleDrive AsyncDriveConnect on do in Backfround if authenticated");
                            id = getBaseDriveID(mainClass.googleDrive.getDrive());
                            mainClass.googleDrive.setIsAuthenticated(true);
                            // The root id is pushed only onto an empty stack, so reconnecting does
                            // not stack a second root over sub-folders already open.
                            if (mainClass.googleDrive.folderStack.size() <= 0) {
                                mainClass.googleDrive.folderStack.push(id);
                            }
                        } else
                            id = mainClass.googleDrive.folderStack.peek();

                        if (id != null && !id.trim().isEmpty()) {
                            connectTask = Google_Connect_Task.CONNECTIONSUCCESS;
                        } else {
                            connectTask = Google_Connect_Task.AUTHENTICATION_FAILED;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Logger.addRecordToLog("GoogleDrive AsyncDriveConnect on do in Backfround Exception " + e.getMessage());
                        connectTask = Google_Connect_Task.AUTHENTICATION_FAILED;
                        if (mainClass.getShowDial() != null && mainClass.getShowDial().isShowing() && mainClass.currentFragment instanceof CGoogleDriveFragment) {
                            mainClass.hideShowDial();
                            mainClass.setUIChanged(true);
                        }
                    }
                } else {
                    connectTask = Google_Connect_Task.AUTHENTICATION_FAILED;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            switch (connectTask) {
                case FETCHOAUTH:
                    Logger.addRecordToLog("GoogleDrive AsyncDriveConnect on onPost FETCHOAUTH");
                    processAccountSelected(mainClass.googleDrive.getAccount(context), context, this.listMode, this.uploadMode);
                    break;
                case CONNECTIONSUCCESS:
                    Logger.addRecordToLog("GoogleDrive AsyncDriveConnect on onPost CONNECTIONSUCCESS");
                    if (uploadMode) {
                        if (mainClass.googleDrive.getIsAuthenticated()) {
                            // Starts the upload with the file stored on the static controller by
                            // the constructor.
                            new AsyncGoogleDriveFileUploading(mainClass.currentContext,controller.fileInfo).executeOnExecutor(CollabUtility.getThreadPoolExecutor(), "");
                            Logger.addRecordToLog("GoogleDrive AsyncDriveConnect on onPost CONNECTIONSUCCESS isAuthForUpload");
                            dismissDriveConnectProgress();
                        } else {
                            dismissDriveConnectProgress();
                        }
                    }else{
                        if (mainClass.googleDrive.getIsAuthenticated()) {
                            if (mainClass.isBackOn) {
                                mainClass.isBackOn = false;
                            }
                            // Passes the top of folderStack and uses listMode to decide whether
                            // the listing shows its wait dialog.
                            mainClass.googleDrive.new AsyncRetrieveFileList(context, PojoCloudFile.DriveType.GoogleDrive, this.listMode).executeOnExecutor(CollabUtility.getThreadPoolExecutor(),
                                    mainClass.googleDrive.folderStack.peek());
                        }
                    }
                    break;
                case AUTHENTICATION_FAILED:
                    Logger.addRecordToLog("GoogleDrive AsyncDriveConnect on onPost AUTHENTICATION_FAILED");
                    MainClass.getMainObj().hideShowDial();
                    CollabUtility.showToastLong(this.context, CollabUtility.getStringResource(context.getResources(), R.string.GOOGLE_AUTHENTICATION_FAILED));
                    dismissDriveConnectProgress();
                    break;
                case GETACCOUNT:
                    Logger.addRecordToLog("GoogleDrive AsyncDriveConnect on onPost GETACCOUNT");
                    dismissDriveConnectProgress();
                    // The request code tells the activity result which flow opened the picker,
                    // uploading or listing.
                    driveSelection(uploadMode?GOOGLE_ACCOUNT_PICKER_REQUEST_CODE_UPLOAD:GOOGLE_ACCOUNT_PICKER_REQUEST_CODE_GETLIST);
                    break;
                case NOTASK:
                case INIT:
                    Logger.addRecordToLog("GoogleDrive AsyncDriveConnect on onPost INIT");
                    dismissDriveConnectProgress();
                    break;
            }
            MainClass.getMainObj().hideShowDial();
            SharedPreferences.Editor editor =PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putBoolean(AESEncryption.decrypt1(mainClass.currentContext.getString(R.string.first_time)),true);
            editor.commit();
            mainClass.setUIChanged(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mainClass = MainClass.getMainObj();
            Google_Connect_Task googleConnectTask = Google_Connect_Task.GETACCOUNT;
            Logger.addRecordToLog("GoogleDrive AsyncDriveConnect on PreExecute Function is called");
            if (mainClass.googleDrive.getAccount(context) != null) {
                String username = mainClass.googleDrive.getAccount(context).name;
                if (username != null && !"".equals(username.trim()) && !"NULL_VALUE".equals(username)) {
                    if (!(mainClass.currentFragment instanceof CMultiMediaFragment2))
                        startProgressDialogForGoogleConnect(context);
                    if (mainClass.googleDrive.getDrive() == null)
                        googleConnectTask = Google_Connect_Task.FETCHOAUTH;
                    else
                        googleConnectTask = Google_Connect_Task.CONNECTIONINPROGRESS;
                }
            }
            connectTask = googleConnectTask;
            mainClass.setUIChanged(true);
        }
    }

    // Opens the system account picker for Google accounts
    private void driveSelection(int code) {
        String[] allowableAccountTypes = { "com.google", "com.google.android.legacyimap" };
        // Only Google and legacy IMAP account types are offered. alwaysPromptForAccount is true,
        // so the picker appears even when a single account exists.
        Intent intent = AccountManager.newChooseAccountIntent(null, null, allowableAccountTypes, true, null, null, null, null);
        ((Activity) mainClass.currentContext).startActivityForResult(intent, code);
    }

    /**
     * Sends one request for the "root" alias asking only for its id. An IOException propagates,
     * and both callers treat it as an authentication failure.
     */
    public static String getBaseDriveID(Drive drive) throws IOException {
        List<File> files1 = new ArrayList<>();
        String id = drive.files().get("root").setFields("id").execute().getId();
        new StringBuilder().append(" id value11 ").append(id);
        return id;
    }

    //Get the currently selected Google account from preference
    public static Account getAccountFromPrefs(Context context) {
        Account account = null;
        String accounteNameTmp = CollabUtility.getGooglePrefs(context, CollabUtility.PREFS_GOOGLE_LOGIN_USERNAME_KEY);

        // Returns null when the stored name is missing, blank or "NULL_VALUE"; otherwise the
        // account is looked up by that name.
        if (accounteNameTmp != null && !"".equals(accounteNameTmp.trim()) && !"NULL_VALUE".equals(accounteNameTmp.trim())) {
            account = CollabUtility.getAccount(accounteNameTmp, context);
        }
        return account;
    }

    //Save the google account name and auth token into Shared Preference
    public static Boolean saveAccountToPrefs(String accountName, String auth, Context context) {
        return CollabUtility.saveGoogleUserNamePrefs(context, accountName, auth);
    }

    //Get authToken value from Shared Preference
    public static String getAuthTokenFromPrefs(Context context) {
        // A missing, blank or "NULL_VALUE" token is normalised to "", so callers only need to test
        // for emptiness; getDriveService turns "" into a null client.
        String authToken = CollabUtility.getGooglePrefs(context, CollabUtility.PREFS_GOOGLE_LOGIN_AUTHTOKEN);

        if (authToken == null || "".equals(authToken.trim()) || "NULL_VALUE".equals(authToken.trim())) {
            authToken = "";
        }
        new StringBuilder().append("authTokenValue").append(authToken);
        return authToken;
    }

    // To clear Google drive preference on logout or disconnect
    public static void removeAccountPrefs(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove("");
        editor.commit();
    }

    //Creating drive object for the input accesstoken
    public static Drive getDriveService(String accessToken, Context context) throws GeneralSecurityException, IOException {
        NetHttpTransport ht = new NetHttpTransport();
        GoogleCredential credential = null;
        Drive result = null;

        if (!accessToken.trim().isEmpty()) {
            credential = new GoogleCredential().setAccessToken(accessToken);
            result = new Drive.Builder(ht, new JacksonFactory(), credential).setRootUrl(driveRootUrl()).setApplicationName(
                    context.getResources().getString(R.string.app_name)).setHttpRequestInitializer(credential).build();
        }

        return result;
    }

    // The Drive service's root URL: the project's setting drive.rootUrl in googledrive.properties
    private static String driveRootUrl() throws IOException {
        Properties properties = new Properties();
        try (InputStream in = GoogleDriveController.class.getResourceAsStream("/googledrive.properties")) {
            properties.load(in);
        }
        return properties.getProperty("drive.rootUrl");
    }

    //Get instance of GoogleDriveController class
    public static GoogleDriveController getObj() {
        if (controller == null) {
            controller = new GoogleDriveController();
            controller.mainClass = MainClass.getMainObj();
        }
        return controller;
    }

    /**
     * When no account is cached, it is loaded from preferences through
     * mainClass.googleDrive.setAccount, and then this instance's field is returned.
     */
    public Account getAccount(Context context) {
        if (account == null) {
            mainClass.googleDrive.setAccount(getAccountFromPrefs(context));
        }
        return account;
    }

    //Set the account
    public void setAccount(Account acc) {
        account = acc;
    }

    private ArrayList<PojoGoogleDriveFile> listByFolderID(String folderID) {
        return new ArrayList<>();
    }

    private void updateProgress() {
        // Refreshes the Drive fragment only when it is the current fragment.
        if (mainClass.currentFragment instanceof CGoogleDriveFragment) {
            mainClass.notifyObserver("DOWNLOADINGFILE");
        }
    }

    /**
     * Replaces the shared wait dialog only when none is showing, so a visible dialog is reused. If
     * showing it throws, the dialog is hidden and its listeners are cleared.
     */
    public void startProgressDialogForGoogleConnect(Context Context) {
        Showdial showdial = new Showdial(Context, 0);
        if (MainClass.getMainObj().getShowDial() == null) {
            MainClass.getMainObj().setShowDial(showdial);
        }
        if (!MainClass.getMainObj().getShowDial().isShowing()) {
            MainClass.getMainObj().setShowDial(showdial);
            MainClass.getMainObj().getShowDial().setMessage(CollabUtility.getResourceString(mainClass.currentContext, R.string.LOADING_PLEASE_WAIT));
            MainClass.getMainObj().getShowDial().setCancelable(false);
            try {
                MainClass.getMainObj().getShowDial().show();
            } catch (Exception e) {
                e.printStackTrace();
                MainClass.getMainObj().hideShowDial();
                dismissDriveConnectProgress();
            }
        }
    }

    public void dismissDriveConnectProgress() {
        // Hides the dialog only while it is showing and the current fragment is the Drive, photo
        // album or multimedia fragment. The listeners are removed first so that hiding does not
        // run cancel or dismiss handlers.
        if (mainClass.getShowDial() != null && mainClass.getShowDial().isShowing() && mainClass.currentFragment instanceof CGoogleDriveFragment ||
         mainClass.getShowDial() != null && mainClass.getShowDial().isShowing() && mainClass.currentFragment instanceof CSelectedPhotoAlbumFragment ||
                mainClass.getShowDial() != null && mainClass.getShowDial().isShowing() && mainClass.currentFragment instanceof CMultiMediaFragment2) {
            MainClass.getMainObj().getShowDial().setOnDismissListener(null);
            MainClass.getMainObj().getShowDial().setOnCancelListener(null);
            MainClass.getMainObj().hideShowDial();
        }
    }

    /**
     * Runs logOut(true) off the UI thread. Afterwards it shows an authentication-failed toast on
     * the multimedia fragment and otherwise returns to the feature view; the boolean result does
     * not change what is shown.
     */
    public class AsyncLogout extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean status = logOut(true);

            return status;
        }

        @Override

        protected void onPreExecute() {
            super.onPreExecute();
            // Creates the database on the UI thread before deAllocateDrive, which runs through
            // logOut in doInBackground, needs it.
            database = new Mydb(mainClass.currentContext);

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (mainClass.getLcBConnected()) {
                result.booleanValue();
            }

            if(mainClass.currentFragment instanceof CMultiMediaFragment2)
                CollabUtility.showToastLong(mainClass.currentContext, CollabUtility.getStringResource(mainClass.currentFragment.getResources(), R.string.GOOGLE_AUTHENTICATION_FAILED));
            else
                mainClass.setFeatureFragmentView(mainClass.currentContext);


        }
    }

    //Google drive authorization state
    public Boolean getIsAuthenticated() {
        return isAuthenticated;
    }

    public void setIsAuthenticated(Boolean authenticate) {
        isAuthenticated = authenticate;
    }

    /**
     * Requires a non-blank account name. The Activity lets AccountManager show a consent screen if
     * needed. The callback is given no handler, so it runs on the main thread, and it passes the
     * future to AsyncProcessAccount because getResult blocks.
     */
    public void processAccountSelected(Account account, Context context, Boolean listMode, Boolean uploadMode) {
        if (account != null && !account.name.trim().isEmpty()) {
            AccountManager.get(context).getAuthToken(account, AESEncryption.decrypt1(""), null, (Activity) context,
                    new AccountManagerCallback<Bundle>() {
                        @Override
                        public void run(AccountManagerFuture<Bundle> future) {
                            new AsyncProcessAccount(context, listMode, uploadMode).executeOnExecutor(CollabUtility.getThreadPoolExecutor(), future);
                        }
                    }, null);
        }
    }

    /**
     * Reads the token from the AccountManager future, proves it works by fetching the root id, and
     * only then stores the client, the preferences, the root folder and the authenticated state.
     * Every failure path returns false, which leads to a toast and a logout.
     */
    public class AsyncProcessAccount extends AsyncTask<AccountManagerFuture<Bundle>, String, Boolean> {

        Context context;
        Boolean listMode = false;
        Boolean uploadMode = false;

        public AsyncProcessAccount(Context context, Boolean listMode, Boolean uploadMode) {
            this.context = context;
            this.listMode = listMode;
            this.uploadMode = uploadMode;
        }

        @Override
        protected Boolean doInBackground(AccountManagerFuture<Bundle>... param) {
            try {
                // getResult blocks until the user answers any consent screen. If the user
                // declines, OperationCanceledException is thrown and caught below as a failure.
                String token = param[0].getResult().getString(AccountManager.KEY_AUTHTOKEN);

                String name = param[0].getResult().getString(AccountManager.KEY_ACCOUNT_NAME);
                if(mainClass.isLogVisible()) {
                    new StringBuilder().append(" authtoken value11 ").append(param[0]);
                    new StringBuilder().append(" params value11 ").append(param[0].getResult());
                    new StringBuilder().append(" authtoken value11 ").append(token);
                    new StringBuilder().append(" accountname value11 ").append(name);
                }
                if (!token.trim().isEmpty()) {
                    mainClass.googleDrive.setAuthToken(token);
                    try {
                        // The token is tested with a throwaway client; a second client from the
                        // same token is kept only when the root id is non-blank.
                        String id = mainClass.googleDrive.getBaseDriveID(getDriveService(token, context));
                        if (id != null && !id.trim().isEmpty()) {
                            mainClass.googleDrive.setDrive(getDriveService(token, context));
                            saveAccountToPrefs(name, token, context);
                            // Reloads the account from the preferences just written, so the cached
                            // account matches the saved name.
                            mainClass.googleDrive.setAccount(getAccountFromPrefs(context));
                            // This push happens on every successful sign-in, unlike the push in
                            // AsyncDriveConnect, which needs an empty stack.
                            mainClass.googleDrive.folderStack.push(id);
                            mainClass.googleDrive.setIsAuthenticated(true);
                            return true;
                        } else {
                            return false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                } else {
                    return false;
                }
            } catch (OperationCanceledException e) {
                e.printStackTrace();
                return false;
            } catch(Exception e){
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                if (this.listMode) {
                    new AsyncDriveConnect(context, this.listMode, this.uploadMode, controller.fileInfo).executeOnExecutor(CollabUtility.getThreadPoolExecutor());
                } else {
                    CollabUtility.showThreadFreeToastLong(context, CollabUtility.getResourceString(context, R.string.GOOGLE_DRIVE_AUTHETICATED_FOR_FILEUPLOAD));
                }
            } else {
                CollabUtility.showToastLong(context, CollabUtility.getStringResource(context.getResources(), R.string.GOOGLE_AUTHENTICATION_FAILED));
                new AsyncLogout().executeOnExecutor(CollabUtility.getThreadPoolExecutor());
            }
        }
    }

    public String getAuthToken() {
        return AuthToken;
    }

    public void setAuthToken(String token) {
        AuthToken = token;
    }

    public Drive getDrive() {
        return drive;
    }

    //Set the Drive object
    public void setDrive(Drive service) {
        // Passing null marks the controller as disconnected for the tasks that check getDrive.
        drive = service;
    }

    /**
     * Choosing a different account than the cached one first tears everything down, including
     * preferences. With the same account the existing client is kept, so the connect step goes
     * straight to checking it. For UPLOADFILE, the photo album fragment is accepted without the
     * currentContext null check that applies to the multimedia fragment.
     */
    public void setAccountAuth(Account acc, Google_Auth_Task checkTask) {
        if (mainClass.googleDrive.getAccount(mainClass.currentContext) != null && !mainClass.googleDrive.getAccount(mainClass.currentContext).equals(acc)) {
            deAllocateDrive(true);
        }
        switch (checkTask) {
            case GETLIST:
                if (mainClass.currentContext != null && mainClass.currentFragment instanceof CGoogleDriveFragment) {
                    mainClass.googleDrive.setAccount(acc);
                    mainClass.googleDrive.new AsyncDriveConnect(mainClass.currentContext, true, false, controller.fileInfo).executeOnExecutor(CollabUtility.getThreadPoolExecutor(), "");
                }
                break;
            case UPLOADFILE:
                if ((mainClass.currentContext != null && mainClass.currentFragment instanceof CMultiMediaFragment2) || mainClass.currentFragment instanceof CSelectedPhotoAlbumFragment) {
                    mainClass.googleDrive.setAccount(acc);
                    mainClass.googleDrive.new AsyncDriveConnect(mainClass.currentContext, true, true, controller.fileInfo).executeOnExecutor(CollabUtility.getThreadPoolExecutor(), "");
                }
                break;
        }
    }

    /**
     * The list is chosen by the current fragment, so removing the file later from a different
     * fragment searches the other list. Duplicates are rejected by equals.
     */
    public void addFileUploadingList(FileUploadingInfo file) {
        if (mainClass.currentFragment instanceof CSelectedVideoFragment) {
            if (!uploadingFileListForVideo.contains(file)) {
                uploadingFileListForVideo.add(file);
            }
        } else {
            if (!uploadingFileList.contains(file)) {
                uploadingFileList.add(file);
            }
        }

    }

    // Moves the entry to the end of its list, or drops it once its upload is complete
    public void updateFileUploadingList(FileUploadingInfo file) {
        int index = -1;
        if (mainClass.currentFragment instanceof CSelectedVideoFragment) {
            if (uploadingFileListForVideo.contains(file)) {
                index = uploadingFileListForVideo.indexOf(file);
                uploadingFileListForVideo.remove(index);
                if (file.isUploadComplete())
                    return;
                uploadingFileListForVideo.add(file);
            }
        }
        else {
            if (uploadingFileList.contains(file)) {
                index = uploadingFileList.indexOf(file);
                uploadingFileList.remove(index);
                if (file.isUploadComplete())
                    return;
                uploadingFileList.add(file);
            }
        }
    }

    /**
     * Removes by equals; nothing happens when the file is absent.
     */
    public void removeFileUploadingList(FileUploadingInfo file) {
        if(mainClass.currentFragment instanceof CSelectedVideoFragment) {
            if (uploadingFileListForVideo.contains(file)) {
                uploadingFileListForVideo.remove(file);
            }
        }
        else {
            if (uploadingFileList.contains(file)) {
                uploadingFileList.remove(file);
            }
        }
    }

    /**
     * Adds only when no equal entry exists yet.
     */
    public void addFileDownloadingList(PojoGoogleDriveFile file) {
        if (!downloadingFileList.contains(file)) {
            downloadingFileList.add(file);
        }
    }

    public void removeFileDownloadingList(PojoGoogleDriveFile file) {
        if (downloadingFileList.contains(file)) {
            downloadingFileList.remove(file);
        }
    }

    //Clears the google drive preference
    public void clearGoogleDriveKeys(Context context) {
        CollabUtility.clearsGoogleDrivePrefs(context);
    }

    //Logs out of google drive; returns whether a drive was connected
    public boolean logOut(boolean clearPreferences) {
        boolean IsloggedOut = (mainClass.googleDrive.getDrive() != null);
        mainClass.googleDrive.deAllocateDrive(clearPreferences);
        mainClass.googleDrive.cloudFileList = new ArrayList<>();
        return IsloggedOut;
    }

    //Invalidates the auth token, clears the drive object, the folder stacks and the google drive table;
    //with clearPreferences also the google drive prefs and the account.
    public void deAllocateDrive(boolean clearPreferences) {
        // mainClass is refreshed first because this runs from AsyncLogout's background thread and
        // from account changes.
        mainClass = MainClass.getMainObj();
        // Invalidating the cached token makes the next getAuthToken ask Google for a fresh one
        // instead of returning the same value.
        AccountManager.get(mainClass.currentContext).invalidateAuthToken("com.google", getAuthToken());
        mainClass.googleDrive.setDrive(null);
        if (clearPreferences) {
            mainClass.googleDrive.clearGoogleDriveKeys(mainClass.currentContext);
            removeAccountPrefs(mainClass.currentContext);
            mainClass.googleDrive.setAccount(null);
        }
        // Both the controller's folder stack and MainClass.subFolderStack are emptied, so the next
        // sign-in starts again from the root.
        mainClass.googleDrive.folderStack.clear();
        MainClass.subFolderStack.clear();
        if (database == null)
            database = new Mydb(mainClass.currentContext);
        database.deleteGoogleDriveTable();
        SharedPreferences.Editor editor =PreferenceManager.getDefaultSharedPreferences(mainClass.currentContext).edit();
        // Sets to false the stored flag that the listing and connect tasks set to true.
        editor.putBoolean(AESEncryption.decrypt1(mainClass.currentContext.getString(R.string.first_time)),false);
        editor.commit();
    }

    /**
     * Click handler for an account list dialog. which indexes the list from
     * CollabUtility.getListOfAccounts, and the rest mirrors setAccountAuth: tear down on an
     * account change, then connect for listing or upload depending on authTask and the current
     * fragment.
     */
    public class AccountSelectionListener implements DialogInterface.OnClickListener {

        Context context;
        Google_Auth_Task authTask;

        public AccountSelectionListener(Google_Auth_Task checkTask, Context context) {
            authTask = checkTask;
            this.context = context;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            ArrayList<Account> accounts = CollabUtility.getListOfAccounts(mainClass.currentContext);
            if (accounts.get(which) != null) {
                if (mainClass.googleDrive.getAccount(context) != null && !mainClass.googleDrive.getAccount(context).equals(accounts.get(which))) {
                    deAllocateDrive(true);
                }
                switch (authTask) {
                    case GETLIST:
                        if (mainClass.currentContext != null && mainClass.currentFragment instanceof CGoogleDriveFragment) {
                            mainClass.googleDrive.setAccount(accounts.get(which));
                            mainClass.googleDrive.new AsyncDriveConnect(mainClass.currentContext, true, false, controller.fileInfo).executeOnExecutor(CollabUtility.getThreadPoolExecutor(), "");
                        }
                        break;
                    case UPLOADFILE:
                        if ((mainClass.currentContext != null && mainClass.currentFragment instanceof CMultiMediaFragment2) || mainClass.currentFragment instanceof  CSelectedPhotoAlbumFragment) {
                            mainClass.googleDrive.setAccount(accounts.get(which));
                            mainClass.googleDrive.new AsyncDriveConnect(mainClass.currentContext, true, true, controller.fileInfo).executeOnExecutor(CollabUtility.getThreadPoolExecutor(), "");
                        }
                        break;
                }
            } else {
                // A null entry clears the cached account and asks the user to select or create
                // one.
                mainClass.googleDrive.setAccount(null);
                CollabUtility.showToastLong(mainClass.currentContext, CollabUtility.getResourceString(mainClass.currentContext,R.string.GOOGLE_SELECT_CREATE_ACCOUNT));
            }

            mainClass.setUIChanged(true);
        }
    }

    //get Metadata of given file id
    public File getFileById(String fileId) throws IOException {
        File file = null;
        if (drive != null) {
            file = drive.files().get(fileId).execute();
            if(mainClass.isLogVisible()) {
                new StringBuilder().append("Description: ").append(file.getDescription());
                new StringBuilder().append("MIME type: ").append(file.getMimeType());
            }
        }
        return file;
    }

    /**
     * Runs on the single-thread executor and returns a Play Services Task. It makes one request
     * for the metadata to get the name and a second for the content.
     */
    public Task<Pair<String, String>> readFile(final String fileId) {
        return Tasks.call(mExecutor, new Callable<Pair<String, String>>() {
            @Override
            public Pair<String, String> call() throws IOException {

                //               Metadata to get file name
                File metadata = mainClass.googleDrive.drive.files().get(fileId).execute();
                String fileName = metadata.getName();
//               Stream the file contents to a string builder
                try (InputStream is = mainClass.googleDrive.drive.files().get(fileId).executeMediaAsInputStream();
                     BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    // readLine strips line breaks and the lines are appended without separators,
                    // so content "a\nb" comes back as "ab". Bytes are decoded with the platform
                    // default charset.
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    String contents = stringBuilder.toString();
                    return Pair.create(fileName, contents);
                }
            }
        });
    }
}
