/*
 * Uploads one local file to the root of the signed-in user's OneDrive through a Microsoft Graph
 * chunked upload session, run as a background task. onPreExecute registers the file in the
 * manager's upload list with status 0. doInBackground starts the upload directly when already
 * signed in; otherwise it signs in first and starts from the sign-in success callback.
 * progressCallback receives per-chunk progress, success and failure and updates the status, the
 * shared lists, toasts and observers. Each stage checks main.lc.isConnected and drops the file
 * from the upload lists when offline, and exceptions in initChunkUpload are routed into
 * progressCallback.failure.
 */
package com.garmedor.cloud.office365_onedrive;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;

import com.Welnonex.collaboration.CMultiMediaFragment2;
import com.Welnonex.collaboration.CSelectedPhotoAlbumFragment;
import com.Welnonex.collaboration.CSelectedVideoFragment;
import com.Welnonex.collaboration.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garmedor.cloud.FileUploadingInfo;
import com.microsoft.graph.concurrency.ChunkedUploadProvider;
import com.microsoft.graph.concurrency.IProgressCallback;
import com.microsoft.graph.core.ClientException;
import com.microsoft.graph.models.extensions.DriveItemUploadableProperties;
import com.microsoft.graph.models.extensions.UploadSession;
import com.microsoft.graph.options.Option;
import com.microsoft.graph.options.QueryOption;
import com.microsoft.identity.client.exception.MsalClientException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Office365_COneDriveUploader extends AsyncTask<String, Integer, String> {

    public final String TAG = "COneDriveUploader";

    private FileUploadingInfo fileInfo;
    private MainClass main;
    /**
     * Stays null if getInstance throws, and is only passed on to loginOneDrive.
     */
    private AuthenticationManager authenticationManager;
    private Office365_OneDriveManager oneDriveManager;
    private Context context;


    /* Constructor
     */
    public Office365_COneDriveUploader(Context context, FileUploadingInfo fileUploadingInfo) {
        this.fileInfo = fileUploadingInfo;
        this.main = MainClass.getMainObj();

        this.context = context;
        try {
            authenticationManager = AuthenticationManager.getInstance();
        } catch (MsalClientException e) {
            e.printStackTrace();
        }
        oneDriveManager = Office365_OneDriveManager.getOneDriveManager();
    }

    /* Helper for just determining a progress percentage
     */
    private int computePrecentCompleted(long current, long maxValue) {
        // 163840 of 327680 bytes gives 0.5 * 100 = 50.
        int progress = (int) (((float) current / (float) maxValue) * 100);
        return progress;
    }

    /* Helpers for establishing then proceeding with the chunked uploading
     */

    private void initChunkUpload() {
        try {
            File file = new File(fileInfo.getFilePath());
            FileInputStream fileInputStream = new FileInputStream(file);

            // Files under 12.5 MB use 320 KB chunks, larger ones 5 MB chunks
            int maxFragSize = 0;
            if (file.length() < 13107200L) {
                // 5242880 is 16 × 327680, so both fragment sizes are whole multiples of 320 KiB,
                // and a 10485760-byte file goes up in 32 chunks of 327680 bytes.
                maxFragSize = 327680;
            } else {
                maxFragSize = 5242880;
            }
            String sFileNameExtn = fileInfo.getFileNameWithExt();
            // Only spaces are escaped, so "my file.txt" becomes "my%20file.txt" in the item path
            // and other characters pass through unchanged.
            sFileNameExtn = sFileNameExtn.replaceAll(" ", "%20");

            // Sent with the chunks so an existing item with the same name in the drive root is
            // replaced.
            QueryOption nameConflict = new QueryOption("@name.conflictBehavior", "replace");
            List<Option> options = new ArrayList<Option>();
            options.add(nameConflict);


            // Creates a session for "/name" under the drive root; this is a blocking network call
            // made on the calling thread.
            UploadSession uploadSession = oneDriveManager.getOneDriveClient().me().drive().root().itemWithPath("/" + sFileNameExtn).createUploadSession(new DriveItemUploadableProperties()).buildRequest().post();
            if (uploadSession != null) {

                ChunkedUploadProvider<ChunkedUploadProvider> chunkedUploadProvider =
                        new ChunkedUploadProvider<ChunkedUploadProvider>(uploadSession, oneDriveManager.getOneDriveClient(), fileInputStream, file.length(), ChunkedUploadProvider.class);

                // The upload sends maxFragSize pieces and reports each one, and the final result,
                // to progressCallback rather than returning it.
                chunkedUploadProvider.upload(options, progressCallback, maxFragSize);
            } else {
                // A null session while offline drops the file from every upload list; while online
                // it tells the user login was cancelled and removes only the manager's entry.
                if (!main.lc.isConnected()) {
                    fileInfo.setUploadStatus(0);
                    this.main.removeFileUploadingList(fileInfo);
                    oneDriveManager.removeFileUploadingList(fileInfo);
                    oneDriveManager.uploadingFileListForSkyDrive.remove(fileInfo);
                } else {
                    ((Activity) main.currentContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CollabUtility.showToastLong(context, CollabUtility.getResourceString(context, R.string.SKYDRIVE_USER_CANCELLED_THE_LOGIN_OPERATION));
                        }
                    });
                    oneDriveManager.removeFileUploadingList(fileInfo);
                    updateProgress();
                    main.notifyObserver("SKYDRIVEADAPTERUPDATE");
                }
            }
        } catch (ClientException e) {
            e.printStackTrace();
            // A failure before or during the chunks ends the upload as the progress callback's does.
            progressCallback.failure(e);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            progressCallback.failure(new ClientException(e.getMessage(), e));
        } catch (IOException e) {
            e.printStackTrace();
            progressCallback.failure(new ClientException(e.getMessage(), e));
        } catch (NullPointerException e) {
            e.printStackTrace();
            progressCallback.failure(new ClientException(e.getMessage(), e));
        }
    }

    /* Progress callback
     */
    IProgressCallback progressCallback = new IProgressCallback<ChunkedUploadProvider>() {

        @Override
        public void failure(ClientException ex) {
            ex.printStackTrace();
            if (!main.lc.isConnected()) {
                fileInfo.setUploadStatus(0);
                main.removeFileUploadingList(fileInfo);
                oneDriveManager.removeFileUploadingList(fileInfo);
                oneDriveManager.uploadingFileListForSkyDrive.remove(fileInfo);
            } else {
                ex.printStackTrace();
                ((Activity) main.currentContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CollabUtility.showToastLong(context, " " + ex.getMessage());
                    }
                });
                // Online failure removes only the manager's list entry; main's list and
                // uploadingFileListForSkyDrive keep theirs.
                oneDriveManager.removeFileUploadingList(fileInfo);
                updateProgress();
                main.notifyObserver("SKYDRIVEADAPTERUPDATE");
            }

        }

        @Override
        public void success(ChunkedUploadProvider driveItem) {
            if (!main.lc.isConnected()) {
                fileInfo.setUploadStatus(0);
                main.removeFileUploadingList(fileInfo);
                oneDriveManager.removeFileUploadingList(fileInfo);
                oneDriveManager.uploadingFileListForSkyDrive.remove(fileInfo);
            } else {
                ((Activity) main.currentContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CollabUtility.showToastLongForPermission(context, CollabUtility.getResourceString(context, R.string.SKYDRIVE_UPLOADED_SUCCESSFULLY));

                    }
                });
                // ************ UPDATE THE UPLOADING FILES  LIST ************
                fileInfo.setUploadStatus(100);
                // Status is set to 100 before the entry leaves the manager's list, so observers
                // notified next see completion.
                oneDriveManager.removeFileUploadingList(fileInfo);
                updateProgress();
                main.notifyObserver("SKYDRIVEADAPTERUPDATE");
            }

        }

        @Override
        public void progress(long current, long max) {
            if (!main.lc.isConnected()) {
                fileInfo.setUploadStatus(0);
                main.removeFileUploadingList(fileInfo);
                oneDriveManager.removeFileUploadingList(fileInfo);
                oneDriveManager.uploadingFileListForSkyDrive.remove(fileInfo);
            } else {

                // The percentage uses fileInfo's recorded size, not the max the provider reports,
                // so 1048576 of 4194304 gives 25.
                int progressStatus = computePrecentCompleted(current, fileInfo.getFileSize());
                // WHILE UPLOADING , CHECK IF THE USER HAS PRESSED THE CANCEL BUTTON
                if (main.driveCancel) {
                    try {
                        cancel(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                fileInfo.setUploadStatus(progressStatus);
                oneDriveManager.updateFileUploadingList(fileInfo);
                // Observers are notified after every chunk, not only on completion.
                updateProgress();
            }
        }
    };

    private void updateProgress() {
        {
            Fragment currentFragment = main.currentFragment;
            // Only the multimedia, photo album and video fragments receive upload progress.
            if (currentFragment instanceof CMultiMediaFragment2 ||
                    currentFragment instanceof CSelectedPhotoAlbumFragment ||
                    currentFragment instanceof CSelectedVideoFragment) {
                main.notifyObserver("UPLOADINGFILE");
            }
        }
    }

    @Override
    protected String doInBackground(String... uri) {

        if (!main.lc.isConnected()) {
            fileInfo.setUploadStatus(0);
            this.main.removeFileUploadingList(fileInfo);
            oneDriveManager.removeFileUploadingList(fileInfo);
            oneDriveManager.uploadingFileListForSkyDrive.remove(fileInfo);
        } else {
            if (oneDriveManager.isSkyDriveLoggedIn) {
                initChunkUpload();
            } else {

                // ***** NOT LOGGED IN, SIGN IN BEFORE UPLOADING ********
                oneDriveManager.loginOneDrive(Office365_OneDriveManager.ETask.SignIn, authenticationManager, new Office365_OneDriveManager.INotifyUI() {
                    @Override
                    public void onCancel(Office365_OneDriveManager.ETask task) {
                        ((Activity) main.currentContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CollabUtility.showToastLong(main.currentContext, main.currentContext.getResources().getString(R.string.SKYDRIVE_LOGIN_NOT_CONNECT));
                            }
                        });
                    }

                    @Override
                    public void onFailure(Office365_OneDriveManager.ETask task, Exception error) {
                        ((Activity) main.currentContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CollabUtility.showToastLong(main.currentContext, main.currentContext.getResources().getString(R.string.SKYDRIVE_LOGIN_NOT_CONNECT) + " : " + error.getMessage());
                            }
                        });
                    }

                    @Override
                    public void onSuccess(Office365_OneDriveManager.ETask task) {
                        initChunkUpload();
                    }
                });
            }
        }
        // Returns once initChunkUpload or loginOneDrive returns, and the result is unused.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Only offline cleanup happens here; success and failure are handled in progressCallback.
        if (!main.lc.isConnected()) {
            fileInfo.setUploadStatus(0);
            this.main.removeFileUploadingList(fileInfo);
            oneDriveManager.removeFileUploadingList(fileInfo);
            oneDriveManager.uploadingFileListForSkyDrive.remove(fileInfo);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!main.lc.isConnected()) {
            fileInfo.setUploadStatus(0);
            this.main.removeFileUploadingList(fileInfo);
            oneDriveManager.removeFileUploadingList(fileInfo);
            oneDriveManager.uploadingFileListForSkyDrive.remove(fileInfo);
        } else {
            // Status starts at 0 and the file joins the manager's list before doInBackground, so
            // the UI shows the pending upload.
            fileInfo.setUploadStatus(0);
            updateProgress();
            oneDriveManager.addFileUploadingList(fileInfo);
        }
    }
}
