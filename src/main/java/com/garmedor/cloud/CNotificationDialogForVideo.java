/*
 * Lets the user send one file to OneDrive, Google Drive or Dropbox, reusing the upload-file
 * dialog's layout and toast strings. The constructor stores the context in main.currentContext,
 * registers the dialog as an observer of MainClass, and hides any drive whose feature is absent
 * from main.featureList; dismiss unregisters it. Each tap sets the drive type on the
 * FileUploadingInfo and closes the dialog. It then starts that drive's upload task, asks the user
 * to authenticate, or shows an in-progress toast, depending on sign-in state and whether the path
 * is already in that drive's video list.
 */
package com.garmedor.cloud;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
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

/**
 * Same drive picker as CNotificationDialogForUploadFile, but it checks the "ForVideo" uploading
 * lists. When a feature is missing, it hides the drive holders.
 */
public class CNotificationDialogForVideo extends Dialog implements View.OnClickListener, Observer {

    private LinearLayout skyDriveHolder;
    private LinearLayout googleDriveHolder;
    private LinearLayout dropBoxHolder;
    private ImageButton sky_drive_btn;
    private ImageButton google_drive_btn;
    private ImageButton dropbox_btn;
    private MainClass main;
    private Context dialogContext;
    private Office365_OneDriveManager oneDriveManager;
    private FileUploadingInfo fileInfo;

    public CNotificationDialogForVideo(Context context, FileUploadingInfo fileUploadingInfo) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Shares its layout with the upload-file dialog, so the holder ids switched on in onClick
        // are the same ids.
        setContentView(R.layout.dialog_cloudfile_upload);
        main = MainClass.getMainObj();
        fileInfo = fileUploadingInfo;
        // onClick reads main.currentContext for strings, toasts and the Google Drive and Dropbox
        // task contexts, so this assignment must come before any tap.
        main.currentContext = context;
        dialogContext = context;
        // Registration is undone in dismiss, which stops main from notifying or holding the closed
        // dialog.
        main.addObserver(this);


        // The returned instance is not kept; a MsalClientException is only logged, and the dialog
        // still opens.
        try {
            AuthenticationManager.getInstance();
        } catch (MsalClientException e) {
            e.printStackTrace();
        }

        sky_drive_btn = (ImageButton) findViewById(R.id.skydrivebtn);
        google_drive_btn = (ImageButton) findViewById(R.id.googledrivebtn);
        dropbox_btn = (ImageButton) findViewById(R.id.dropboxbtn);
        skyDriveHolder =(LinearLayout) findViewById(R.id.skydriveHolder);
        dropBoxHolder = (LinearLayout) findViewById(R.id.dropboxHolder);
        googleDriveHolder = (LinearLayout) findViewById(R.id.googledriveHolder);
        // Listeners are set on the whole holders, and onClick switches on these holder ids.
        skyDriveHolder.setOnClickListener(this);
        googleDriveHolder.setOnClickListener(this);
        dropBoxHolder.setOnClickListener(this);



        // oneDriveManager supplies both the signed-in client checked in onClick and the OneDrive
        // video upload list.
        oneDriveManager = Office365_OneDriveManager.getOneDriveManager();

        // The whole holder is hidden when a feature is missing, so it cannot be tapped.
        PojoFeature dropBoxFetuare = new PojoFeature(EFeature.DropBox);
        if (!main.featureList.contains(dropBoxFetuare)) {
            dropBoxHolder.setVisibility(View.GONE);
        }
        PojoFeature googleDriveFeatuare = new PojoFeature(EFeature.GoogleDrive);
        if (!main.featureList.contains(googleDriveFeatuare)) {
            googleDriveHolder.setVisibility(View.GONE);
        }

        PojoFeature oneDriveFeatuare = new PojoFeature(EFeature.OneDrive);
        if (!main.featureList.contains(oneDriveFeatuare)) {
            skyDriveHolder.setVisibility(View.GONE);
        }
    }

    @Override
    public void dismiss() {
        // Runs super.dismiss before removing the observer. cancel() in onClick ends in dismiss
        // again, and a second removal of an absent observer has no effect.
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
                // The drive type is stored in fileInfo before the dialog closes and before the
                // uploader receives it.
                fileInfo.setDrivetype(PojoCloudFile.DriveType.SkyDrive);
                this.dismiss();
                this.cancel();
                // Here the signed-in check comes first. A non-null mSingleAccountApp leads to the
                // duplicate check, and a null one leads to the not-connected toast with no upload.
                if (oneDriveManager.mSingleAccountApp != null) {
                    // contains matches by file path through FileUploadingInfo.equals, so a path
                    // already queued for video does not get a second uploader.
                    if (!oneDriveManager.uploadingFileListForSkyDriveForVideo.contains(fileInfo)) {
                        if (fileInfo != null) {
                            new Office365_COneDriveUploader(dialogContext, fileInfo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }

                    } else {
                        // Returns silently for a status of 0 or 1, or of 100 and above. For
                        // example, a status of 55 falls through and shows both toasts below.
                        if (fileInfo.getUploadStatus() <= 1 || fileInfo.getUploadStatus() >= 100) {
                            return;
                       }

                        CollabUtility.showToastLong(dialogContext, CollabUtility.getStringResource(main.currentContext.getResources(),R.string.Text_File_Uploading));
                        CollabUtility.showToastLong(dialogContext, CollabUtility.getResourceString(dialogContext,
                                R.string.CNOTIFICATIONDIALOGFORUPLOADFILE_UPLOAD_FILE_FOR_GOOGLE_DRIVE_AFTER_AUTHETICATION));
                    }
                } else {
                    String toastMsg = main.currentContext.getResources().getString(R.string.SKYDRIVE_LOGIN_NOT_CONNECT_NEW);
                    CollabUtility.showToastLongForPermission(main.currentContext, toastMsg);
                }

                break;
            case R.id.googledriveHolder:

                fileInfo.setDrivetype(PojoCloudFile.DriveType.GoogleDrive);
                this.dismiss();
                this.cancel();
                // A Google Drive upload starts only when the path is not in
                // uploadingFileListForVideo and getDrive() returns a client; otherwise a sign-in
                // toast is shown.
                if (!main.googleDrive.uploadingFileListForVideo.contains(fileInfo)) {
                    if (main.googleDrive.getDrive() != null) {
                        if (fileInfo != null) {
                            new AsyncGoogleDriveFileUploading(main.currentContext, fileInfo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } else {
                        String toastMsg = CollabUtility.getResourceString(dialogContext, R.string.CNOTIFICATIONDIALOGFORUPLOADFILE_UPLOAD_FILE_FOR_GOOGLE_DRIVE_AFTER_AUTHETICATION);

                        CollabUtility.showToastLongForPermission(dialogContext, toastMsg);
                    }
                } else {
                    // Only a status from 2 to 99 reaches the toast; for example 0 or 100 return at
                    // once.
                    if (fileInfo.getUploadStatus() <= 1 || fileInfo.getUploadStatus() >= 100) {
                        return;
                    }
                    CollabUtility.showToastLong(dialogContext, CollabUtility.getResourceString(dialogContext,
                            R.string.CNOTIFICATIONDIALOGFORUPLOADFILE_UPLOAD_FILE_FOR_GOOGLE_DRIVE_AFTER_AUTHETICATION));
                }
                break;

            case R.id.dropboxHolder:
                dismiss();
                fileInfo.setDrivetype(PojoCloudFile.DriveType.DropBox);
                // A null token shows the sign-in toast and calls buildSessionForDropBox, and no
                // upload starts on this tap.
                String accessToken = main.dropBoxAuthentication.getAccessToken(main.currentContext);
                if (accessToken == null) {
                    CollabUtility.showToastLong(dialogContext, CollabUtility.getResourceString(dialogContext,
                            R.string.CNOTIFICATIONDIALOGFORUPLOADFILE_UPLOAD_FILE_FOR_DROPBOX_AFTER_AUTHETICATION));
                    main.dropBoxAuthentication.buildSessionForDropBox(main.currentContext);
                } else {
                    // When the path is already in the video list, nothing happens, with no status
                    // check or toast. This differs from the upload-file dialog.
                    if (!main.uploadingFileListForVideo.contains(fileInfo)) {
                        DbxClientV2 sharedClient = DropboxClient.getClient(accessToken, main.currentContext);
                        // The upload runs on CollabUtility's thread pool with a client built from
                        // the current token.
                        new UploadFileToDB(sharedClient, new File(fileInfo.filePath), fileInfo, main.currentContext).executeOnExecutor(CollabUtility.getThreadPoolExecutor());
                    }
                }
                break;
        }

    }

    @Override
    public void update(Observable o, Object data) {
        if (main.isLogVisible()) {
            String temp = "Value of data inside CNotificationDialog Class " + data;
        }
    }


}
