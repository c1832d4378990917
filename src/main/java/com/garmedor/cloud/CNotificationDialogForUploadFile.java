/*
 * Shows a dialog that lets the user pick OneDrive, Google Drive or Dropbox for one file and then
 * starts that drive's upload task. The constructor stores the context in main.currentContext,
 * which later branches use for resources and task contexts. It also registers the dialog as an
 * observer of the shared MainClass object, and dismiss removes it again. A drive holder is shown
 * only when main.featureList contains the matching feature. A tap records the drive type in the
 * FileUploadingInfo, closes the dialog, checks that drive's sign-in state and in-progress list,
 * and then launches an upload task or shows a toast.
 */
package com.garmedor.cloud;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.Welnonex.collaboration.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.EFeature;
import com.CalraDor.collab8.Pojo.PojoFeature;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garmedor.cloud.dropbox.DropboxClient;
import com.garmedor.cloud.dropbox.UploadFileToDB;
import com.garmedor.cloud.googledrive.AsyncGoogleDriveFileUploading;
import com.garmedor.cloud.office365_onedrive.AuthenticationManager;
import com.garmedor.cloud.office365_onedrive.Office365_COneDriveUploader;
import com.garmedor.cloud.office365_onedrive.Office365_OneDriveManager;
import com.dropbox.core.v2.DbxClientV2;
import com.microsoft.identity.client.exception.MsalClientException;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

public class CNotificationDialogForUploadFile extends Dialog implements View.OnClickListener, Observer {

    private LinearLayout sky_drive_holder;
    private LinearLayout google_drive_holder;
    private LinearLayout dropbox_holder;

    private MainClass main;
    private Context dialogContext;
    private FileUploadingInfo fileInfo;
    /**
     * Stays null when AuthenticationManager.getInstance throws MsalClientException in the
     * constructor.
     */
    private AuthenticationManager authenticationManager;
    private Office365_OneDriveManager oneDriveManager;


    public CNotificationDialogForUploadFile(Context context, FileUploadingInfo fileUploadingInfo) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_cloudfile_upload);
        main = MainClass.getMainObj();
        fileInfo = fileUploadingInfo;
        // Shared state: onClick reads main.currentContext for strings, toasts and the Google Drive
        // and Dropbox task contexts, so it must hold this dialog's context before any tap.
        main.currentContext = context;
        dialogContext = context;
        // Paired with deleteObserver in dismiss; without that removal the Observable would keep a
        // reference to the closed dialog.
        main.addObserver(this);

        sky_drive_holder = (LinearLayout) findViewById(R.id.skydriveHolder);
        google_drive_holder = (LinearLayout) findViewById(R.id.googledriveHolder);
        dropbox_holder = (LinearLayout) findViewById(R.id.dropboxHolder);

        dropbox_holder.setOnClickListener(this);
        sky_drive_holder.setOnClickListener(this);
        google_drive_holder.setOnClickListener(this);

        oneDriveManager = Office365_OneDriveManager.getOneDriveManager();

        // A failing MSAL setup is only logged, so the dialog still opens and authenticationManager
        // stays null.
        try {
            authenticationManager = AuthenticationManager.getInstance();
        } catch (MsalClientException e) {
            e.printStackTrace();
        }

        // When main.featureList has no PojoFeature for a drive, its holder is set to GONE, so it
        // takes no space and cannot be tapped.
        PojoFeature dropBoxFetuare = new PojoFeature(EFeature.DropBox);
        if (!main.featureList.contains(dropBoxFetuare)) {
            dropbox_holder.setVisibility(View.GONE);
        }
        PojoFeature googleDriveFeatuare = new PojoFeature(EFeature.GoogleDrive);
        if (!main.featureList.contains(googleDriveFeatuare)) {
            google_drive_holder.setVisibility(View.GONE);
        }

        PojoFeature oneDriveFeatuare = new PojoFeature(EFeature.OneDrive);
        if (!main.featureList.contains(oneDriveFeatuare)) {
            sky_drive_holder.setVisibility(View.GONE);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        main.deleteObserver(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.skydriveHolder:
                // The drive type is written into fileInfo before the dialog closes and before any
                // upload task receives it.
                fileInfo.setDrivetype(PojoCloudFile.DriveType.SkyDrive);
                this.dismiss();
                this.cancel();
                // A null mSingleAccountApp means no OneDrive account client is ready, so the user
                // gets a not-connected toast and no upload starts.
                if (oneDriveManager.mSingleAccountApp == null) {
                    String toastMsg = main.currentContext.getResources().getString(R.string.SKYDRIVE_LOGIN_NOT_CONNECT_NEW);
                    CollabUtility.showToastLongForPermission(main.currentContext, toastMsg);
                } else {
                    // contains relies on FileUploadingInfo.equals, which compares file paths, so a
                    // second tap for a path already in the list does not start another uploader.
                    if (!oneDriveManager.uploadingFileListForSkyDrive.contains(fileInfo)) {
                        if (fileInfo != null) {
                            new Office365_COneDriveUploader(dialogContext, fileInfo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }

                    } else {
                        // A status of 0 or 1, or of 100 and above, returns with no toast. For
                        // example, a status of 40 falls through and shows both toasts below, while
                        // 100 returns at once.
                        if (fileInfo.getUploadStatus() <= 1 || fileInfo.getUploadStatus() >= 100) {
                            return;
                       }

                        CollabUtility.showToastLong(dialogContext, CollabUtility.getStringResource(main.currentContext.getResources(),R.string.Text_File_Uploading));
                        CollabUtility.showToastLong(dialogContext, CollabUtility.getResourceString(dialogContext,
                                R.string.CNOTIFICATIONDIALOGFORUPLOADFILE_UPLOAD_FILE_FOR_GOOGLE_DRIVE_AFTER_AUTHETICATION));
                    }
                }

                break;
            case R.id.googledriveHolder:
                fileInfo.setDrivetype(PojoCloudFile.DriveType.GoogleDrive);
                this.dismiss();
                this.cancel();
                // A Google Drive upload starts only when the path is not already in
                // main.googleDrive.uploadingFileList and getDrive() returns a client. A null drive
                // leads to a sign-in toast instead.
                if (!main.googleDrive.uploadingFileList.contains(fileInfo)) {
                    if (main.googleDrive.getDrive() != null) {
                        if (fileInfo != null) {
                            new AsyncGoogleDriveFileUploading(main.currentContext, fileInfo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } else {
                        String toastMsg = CollabUtility.getResourceString(dialogContext, R.string.CNOTIFICATIONDIALOGFORUPLOADFILE_UPLOAD_FILE_FOR_GOOGLE_DRIVE_AFTER_AUTHETICATION);

                        CollabUtility.showToastLongForPermission(dialogContext, toastMsg);
                    }
                } else {
                    // Same status window as the OneDrive branch: only a status from 2 to 99
                    // reaches the toast.
                    if (fileInfo.getUploadStatus() <= 1 || fileInfo.getUploadStatus() >= 100) {
                        return;
                    }
                    CollabUtility.showToastLong(dialogContext, CollabUtility.getResourceString(dialogContext,
                            R.string.CNOTIFICATIONDIALOGFORUPLOADFILE_UPLOAD_FILE_FOR_GOOGLE_DRIVE_AFTER_AUTHETICATION));
                }
                break;

            case R.id.dropboxHolder:
                // Unlike the other two branches, this one only dismisses and does not call cancel,
                // and it sets the drive type after closing.
                dismiss();
                fileInfo.setDrivetype(PojoCloudFile.DriveType.DropBox);
                String accessToken = main.dropBoxAuthentication.getAccessToken(main.currentContext);
                // A null token means Dropbox is not authorised yet. The user is told to sign in,
                // buildSessionForDropBox is called with the shared context, and nothing is
                // uploaded on this tap.
                if (accessToken == null) {
                    CollabUtility.showToastLong(dialogContext, CollabUtility.getResourceString(dialogContext,
                            R.string.CNOTIFICATIONDIALOGFORUPLOADFILE_UPLOAD_FILE_FOR_DROPBOX_AFTER_AUTHETICATION));
                    main.dropBoxAuthentication.buildSessionForDropBox(main.currentContext);
                } else {
                    // Dropbox duplicates are checked against main.uploadingFileList, not a list
                    // held by a drive manager.
                    if (!main.uploadingFileList.contains(fileInfo)) {
                        // The client is built from the current token, and the upload runs on
                        // CollabUtility's thread pool rather than the
                        // AsyncTask.THREAD_POOL_EXECUTOR used by the other two drives.
                        DbxClientV2 sharedClient = DropboxClient.getClient(accessToken, main.currentContext);
                        new UploadFileToDB(sharedClient, new File(fileInfo.filePath), fileInfo, main.currentContext).executeOnExecutor(CollabUtility.getThreadPoolExecutor());
                    } else {
                        // Only a status from 2 to 99 shows the Dropbox toast; for example 1 or 100
                        // return silently.
                        if (fileInfo.getUploadStatus() <= 1 || fileInfo.getUploadStatus() >= 100) {
                            return;
                        }
                        CollabUtility.showToastLong(dialogContext, CollabUtility.getResourceString(dialogContext,
                                R.string.CNOTIFICATIONDIALOGFORUPLOADFILE_UPLOAD_FILE_FOR_DROPBOX_AFTER_AUTHETICATION));
                    }
                }
                break;
        }

    }

    @Override
    public void update(Observable o, Object data) {
        String temp = "Value of data inside CNotificationDialog Class " + data;
    }


}
