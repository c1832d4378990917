/*
 * Shows an option dialog for one cloud file (Dropbox, Google Drive, OneDrive, or an entry from a
 * cloud file list) with open, download, share and cancel actions. Each constructor stores one kind
 * of file descriptor, and onClick later reads whichever field matches driveType, so the
 * constructor used and the drive type passed must agree. Download checks write-storage permission
 * and whether a local copy exists. If a copy exists, a second dialog confirms the overwrite,
 * deletes the copy and starts the download again. Open hands images, PDFs or videos to the shared
 * MainClass viewers, and share resolves a link in a background task and emails it. The dialog
 * observes MainClass from construction until dismiss.
 */
package com.garmedor.cloud;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.Welnonex.collaboration.CDropboxFragment;
import com.Welnonex.collaboration.CGoogleDriveFragment;
import com.Welnonex.collaboration.CloudFileListFragment;
import com.Welnonex.collaboration.Office365_CSkyDriveFragment;
import com.Welnonex.collaboration.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.PermissionsUtil;
import com.CalraDor.collab8.Pojo.CloudFileListInformation;
import com.CalraDor.collab8.Pojo.MediaFileType;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garmedor.cloud.dropbox.DownloadFileToSdCard;
import com.garmedor.cloud.dropbox.DropboxClient;
import com.garmedor.cloud.googledrive.SaveGoogleFileToSdCard;
import com.garmedor.cloud.office365_onedrive.AuthenticationManager;
import com.garmedor.cloud.office365_onedrive.Office365_COneDriveDownloader;
import com.garmedor.cloud.office365_onedrive.Office365_OneDriveManager;
import com.database.Mydb;
import com.microsoft.identity.client.exception.MsalClientException;

import java.io.File;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.io.FilenameUtils;

/**
 * A Dialog that is also its own button listener and an Observer of the shared MainClass object.
 * Its four constructors differ only in which descriptor field they fill and which buttons they
 * show.
 */
public class CFileOptionDialogCloud extends Dialog implements android.view.View.OnClickListener, Observer {
    private static final String TAG = "CNOTIFICATONDIALOG";

    private Button download;
    private Button open;
    private Button share;
    private Button cancel;
    private ImageButton imgBtnCancel;
    private MainClass main;
    private Office365_OneDriveManager  oneDriveManager;
    private FileDownloadingInfo fileInfo;
    private AuthenticationManager authenticationManager;
    private Mydb db;
    private Context dialogContext;
    /**
     * Chooses the branch in every switch below. DropBox and SkyDrive read fileInfo, GoogleDrive
     * reads pojoGoogleDriveFile, and CLOUDFILELIST reads cloudFileListInformation.
     */
    private PojoCloudFile.DriveType driveType;
    private PojoGoogleDriveFile pojoGoogleDriveFile;
    private CloudFileListInformation cloudFileListInformation;
    /**
     * The overwrite-confirmation dialog. It is assigned in alertDialogBoxForAllDriveSaveFile
     * before it is shown, so its button listeners can dismiss it.
     */
    private Dialog dlgCloudOption;
    private View vuCloudOptionsDlg;
    private PojoCloudFile pojoCloudFile;

    /**
     * Used for CLOUDFILELIST entries: only cloudFileListInformation is filled, so the code leaves
     * only the open button visible.
     */
    public CFileOptionDialogCloud(Context currentContext, CloudFileListInformation cloudFileListInf, PojoCloudFile.DriveType driveType_) {
        super(currentContext);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.cloud_file_option_dialog);
        main = MainClass.getMainObj();
        driveType = driveType_;

        this.cloudFileListInformation  = cloudFileListInf;

        // Shared state: later code uses main.currentContext for toasts and themes, and casts it to
        // Activity, so the context passed in should be an Activity.
        main.currentContext = currentContext;
        dialogContext = currentContext;

        // Registration here is undone only in the dismiss override, so closing paths go through
        // dismiss.
        main.addObserver(this);

        db = new Mydb(getContext());
        oneDriveManager = Office365_OneDriveManager.getOneDriveManager();

        dialogContext = currentContext;

        open = (Button) findViewById(R.id.open_file);
        download = (Button) findViewById(R.id.download_file);
        share   = (Button)  findViewById(R.id.share_file);
        cancel  = (Button) findViewById(R.id.cancel);
        imgBtnCancel  = (ImageButton) findViewById(R.id.imgBtnCancel);

        open.setOnClickListener(this);
        download.setOnClickListener(this);
        share.setOnClickListener(this);
        cancel.setOnClickListener(this);
        imgBtnCancel.setOnClickListener(this);

        // Download, share and the cancel icon stay hidden because their branches read fileInfo or
        // pojoGoogleDriveFile, which this constructor never sets.
        download.setVisibility(View.GONE);
        share.setVisibility(View.GONE);
        imgBtnCancel.setVisibility(View.GONE);
        open.setVisibility(View.VISIBLE);

    }

    /**
     * Used for Dropbox and OneDrive files. This is the only constructor that fetches the
     * AuthenticationManager, which the OneDrive share path needs for sign-in.
     */
    public CFileOptionDialogCloud(Context currentContext,FileDownloadingInfo fileInfo, PojoCloudFile.DriveType driveType_) {
        super(currentContext);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.cloud_file_option_dialog);
        main = MainClass.getMainObj();
        driveType = driveType_;

        this.fileInfo  = fileInfo;

        main.currentContext = currentContext;
        dialogContext = currentContext;

        main.addObserver(this);

        db = new Mydb(getContext());
        oneDriveManager = Office365_OneDriveManager.getOneDriveManager();
        // If getInstance throws MsalClientException, the trace is printed and
        // authenticationManager stays null.
        try {
            authenticationManager = AuthenticationManager.getInstance();
        } catch (MsalClientException e) {
            e.printStackTrace();
        }
        dialogContext = currentContext;

        open = (Button) findViewById(R.id.open_file);
        download = (Button) findViewById(R.id.download_file);
        share   = (Button)  findViewById(R.id.share_file);
        cancel  = (Button) findViewById(R.id.cancel);
        imgBtnCancel  = (ImageButton) findViewById(R.id.imgBtnCancel);

        open.setOnClickListener(this);
        download.setOnClickListener(this);
        share.setOnClickListener(this);
        cancel.setOnClickListener(this);
        imgBtnCancel.setOnClickListener(this);
        
        download.setVisibility(View.VISIBLE);
        share.setVisibility(View.VISIBLE);
        imgBtnCancel.setVisibility(View.VISIBLE);

        //initialize button open 
        if(main.checkFileExists(fileInfo.getFileNameWithExt(), driveType)){
            // Open is offered only when main.checkFileExists reports a local copy of this name for
            // this drive type. Otherwise the user must download first.
            open.setVisibility(View.VISIBLE);
        }
        else{
            open.setVisibility(View.GONE);
        }
    }

    /**
     * Stores a generic PojoCloudFile and sets the open button from its local existence in the same
     * way as the other download-capable constructors.
     */
    public CFileOptionDialogCloud(Context currentContext, PojoCloudFile pojoCloudFile, PojoCloudFile.DriveType driveType_) {
        super(currentContext);
        pojoCloudFile.getFileName();
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.cloud_file_option_dialog);
        main = MainClass.getMainObj();
        driveType = driveType_;

        this.pojoCloudFile  = pojoCloudFile;

        main.currentContext = currentContext;
        dialogContext = currentContext;

        main.addObserver(this);

        db = new Mydb(getContext());
        oneDriveManager = Office365_OneDriveManager.getOneDriveManager();

        dialogContext = currentContext;

        open = (Button) findViewById(R.id.open_file);
        download = (Button) findViewById(R.id.download_file);
        share   = (Button)  findViewById(R.id.share_file);
        cancel  = (Button) findViewById(R.id.cancel);
        imgBtnCancel  = (ImageButton) findViewById(R.id.imgBtnCancel);

        open.setOnClickListener(this);
        download.setOnClickListener(this);
        share.setOnClickListener(this);
        cancel.setOnClickListener(this);
        imgBtnCancel.setOnClickListener(this);

        download.setVisibility(View.VISIBLE);
        share.setVisibility(View.VISIBLE);
        imgBtnCancel.setVisibility(View.VISIBLE);

        //initialize button open
        if(main.checkFileExists(pojoCloudFile.getFileNameWithExt(), driveType)){
            open.setVisibility(View.VISIBLE);
        }
        else{
            open.setVisibility(View.GONE);
        }
    }
    /**
     * Used for Google Drive files. Unlike the other constructors it does not fetch the OneDrive
     * manager.
     */
    public CFileOptionDialogCloud(Context currentContext,PojoGoogleDriveFile pojoGoogleDriveFile, PojoCloudFile.DriveType driveType_) {
        super(currentContext);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.cloud_file_option_dialog);
        main = MainClass.getMainObj();
        driveType = driveType_;

        this.pojoGoogleDriveFile  = pojoGoogleDriveFile;

        main.currentContext = currentContext;
        dialogContext = currentContext;

        main.addObserver(this);

        db = new Mydb(getContext());
        dialogContext = currentContext;

        open = (Button) findViewById(R.id.open_file);
        download = (Button) findViewById(R.id.download_file);
        share   = (Button)  findViewById(R.id.share_file);
        cancel  = (Button) findViewById(R.id.cancel);
        imgBtnCancel  = (ImageButton) findViewById(R.id.imgBtnCancel);

        open.setOnClickListener(this);
        download.setOnClickListener(this);
        share.setOnClickListener(this);
        cancel.setOnClickListener(this);
        imgBtnCancel.setOnClickListener(this);

        download.setVisibility(View.VISIBLE);
        share.setVisibility(View.VISIBLE);
        imgBtnCancel.setVisibility(View.VISIBLE);

        //initialize button open
        if(main.checkFileExists(pojoGoogleDriveFile.getFileNameWithExt(), driveType)){
            open.setVisibility(View.VISIBLE);
        }
        else{
            open.setVisibility(View.GONE);
        }
    }

    /**
     * Builds and shows the overwrite prompt used when the download button finds a local copy.
     * Confirming deletes that copy and restarts the drive-specific download; reject or the cancel
     * icon just closes the prompt.
     */
    public void alertDialogBoxForAllDriveSaveFile(){
        AlertDialog.Builder builder;
        // API 11 and newer get the Holo Light theme. Older versions fall back to Theme_Light.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ContextThemeWrapper ctw = new ContextThemeWrapper(main.currentContext, android.R.style.Theme_Holo_Light);
            builder = new AlertDialog.Builder(ctw);
        } else {
            ContextThemeWrapper ctw = new ContextThemeWrapper(main.currentContext, android.R.style.Theme_Light);
            builder = new AlertDialog.Builder(ctw);
        }
        // The cast requires main.currentContext to be an Activity, or this throws
        // ClassCastException.
        LayoutInflater factory = ((Activity) main.currentContext).getLayoutInflater();

        // Inflated without a parent, so the builder alone decides the layout of the view.
        vuCloudOptionsDlg= factory.inflate(R.layout.file_overwrite_download, null);
        builder.setView(vuCloudOptionsDlg);

        RelativeLayout rlt = (RelativeLayout) vuCloudOptionsDlg.findViewById(R.id.LinearLayout2);
        Button buttonOk = (Button) vuCloudOptionsDlg.findViewById(R.id.btn_ok);
        Button buttonReject = (Button) vuCloudOptionsDlg.findViewById(R.id.btn_reject);
        ImageButton imgBtnCancel = (ImageButton) vuCloudOptionsDlg.findViewById(R.id.imgBtnCancel);

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Local copies live under the external storage directory plus a drive-specific
                // folder string resource.
                File sdCard = Environment.getExternalStorageDirectory();
                switch (driveType){
                    case DropBox:
                        // The path is built as external dir + DROP_BOX_FILE_PATH resource + "/" +
                        // name. For "a.pdf" that gives "<external dir><resource>/a.pdf". The
                        // boolean result of delete is ignored and the download then writes a fresh
                        // copy.
                        File f = new File(sdCard.getAbsolutePath() + CollabUtility.getStringResource(main.currentContext.getResources(),R.string.DROP_BOX_FILE_PATH) + "/" + fileInfo.getFileNameWithExt());
                        f.delete();
                        String accessToken = main.dropBoxAuthentication.retrieveAccessToken(main.currentContext);
                        // Only success produces feedback, a long toast. The onError callback has
                        // an empty body.
                        DownloadFileToSdCard downloadFileToSdCard = new DownloadFileToSdCard(main.currentContext, fileInfo, DropboxClient.getClient(accessToken,main.currentContext), new DownloadFileToSdCard.Callback() {
                            @Override
                            public void onDownloadComplete(String message) {
                                CollabUtility.showToastLong(main.currentContext,CollabUtility.getResourceString((main.currentContext),R.string.DROPBOX_DOWNLOADED_SUCCESSFULLY));
                            }

                            @Override
                            public void onError(Exception e) {
                            }
                        });
                        // Dropbox downloads run on CollabUtility's executor, while the Google
                        // Drive and OneDrive tasks below use AsyncTask.THREAD_POOL_EXECUTOR.
                        downloadFileToSdCard.executeOnExecutor(CollabUtility.getThreadPoolExecutor());
                        break;
                    case GoogleDrive:
                        File f1 = new File(sdCard.getAbsolutePath() + CollabUtility.getStringResource(main.currentContext.getResources(),R.string.GOOGLE_DRIVE_SDCARD_PATH) + "/" + pojoGoogleDriveFile.getFileNameWithExt());
                        f1.delete();
                        SaveGoogleFileToSdCard saveGoogleFileToSdCard = new SaveGoogleFileToSdCard(dialogContext, pojoGoogleDriveFile);
                        saveGoogleFileToSdCard.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        break;
                    case SkyDrive:
                        File f2 = new File(sdCard.getAbsolutePath() + CollabUtility.getStringResource(main.currentContext.getResources(),R.string.SKY_DRIVE_SDCARD_PATH) + "/" + fileInfo.getFileNameWithExt());
                        f2.delete();
                        new Office365_COneDriveDownloader(dialogContext,fileInfo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        break;
                }

                // The prompt closes whatever the drive type. For CLOUDFILELIST no case matches, so
                // confirming only closes it.
                dlgCloudOption.dismiss();
            }
        });

        buttonReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlgCloudOption.dismiss();
            }
        });

        imgBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlgCloudOption.dismiss();
            }
        });

        // Created before show so dlgCloudOption is non-null when any listener above runs.
        dlgCloudOption = builder.create();

        dlgCloudOption.show();
        // Touching outside cannot close the prompt, so the user must pick one of its buttons.
        dlgCloudOption.setCanceledOnTouchOutside(false);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        main.deleteObserver(this);
    }


    @Override
    public void onClick(View view) {

        int buttonText = view.getId();
    
        if(buttonText == R.id.download_file)
        {
            // Checked once for all drives. When it is not granted, each branch only requests
            // permission, and the user must tap download again after granting.
            int permissionCheck = ContextCompat.checkSelfPermission(main.currentContext,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            switch (driveType) {
                case DropBox :
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                        // Set only on the Dropbox path; the flag is read elsewhere in MainClass.
                        main.chkSaveFileToSdCard = true;
                        // The Dropbox branch asks with fileInfo's own drive type. The other
                        // branches pass a fixed enum constant.
                        boolean exist = main.checkFileExists(fileInfo.getFileNameWithExt(),fileInfo.getDriveType());
                        if(!exist) {
                            String accessToken = main.dropBoxAuthentication.retrieveAccessToken(main.currentContext);
                            DownloadFileToSdCard downloadFileToSdCard = new DownloadFileToSdCard(main.currentContext, fileInfo, DropboxClient.getClient(accessToken,main.currentContext), new DownloadFileToSdCard.Callback() {
                                @Override
                                public void onDownloadComplete(String message) {
                                    CollabUtility.showToastLong(main.currentContext,CollabUtility.getResourceString((main.currentContext),R.string.DROPBOX_DOWNLOADED_SUCCESSFULLY));
                                }

                                @Override
                                public void onError(Exception e) {
                                }
                            });
                            downloadFileToSdCard.executeOnExecutor(CollabUtility.getThreadPoolExecutor());
                            // Closes right after starting the task. The extra dismiss below then
                            // repeats on a dialog that is already closed.
                            dismiss();
                        }
                        else{
                            // The overwrite prompt is a separate dialog, so it stays up when this
                            // dialog is dismissed below. Its listeners still read this object's
                            // fields.
                            alertDialogBoxForAllDriveSaveFile();
                        }
                    } else {
                        PermissionsUtil.requestReadWritePermission(main.chkcurrentActivity);
                    }
                    break;
                case GoogleDrive:
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                        boolean googleDriveFile = main.checkFileExists(pojoGoogleDriveFile.getFileNameWithExt(), PojoCloudFile.DriveType.GoogleDrive);
                        if(!googleDriveFile) {
                            SaveGoogleFileToSdCard saveGoogleFileToSdCard = new SaveGoogleFileToSdCard(dialogContext, pojoGoogleDriveFile);
                            saveGoogleFileToSdCard.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                        else{
                            alertDialogBoxForAllDriveSaveFile();
                        }
                    } else {
                        PermissionsUtil.requestReadWritePermission(main.chkcurrentActivity);
                    }
                    break;
                case SkyDrive:
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                        boolean oneDriveFile = main.checkFileExists(fileInfo.getFileNameWithExt(), PojoCloudFile.DriveType.SkyDrive);
                        if(!oneDriveFile) {
                            Office365_COneDriveDownloader commonDriveDownloader = new Office365_COneDriveDownloader(dialogContext, fileInfo);
                            commonDriveDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                        else{
                           alertDialogBoxForAllDriveSaveFile();
                        }
                    } else {
                        PermissionsUtil.requestReadWritePermission(main.chkcurrentActivity);
                    }
                    break;
            }
            // Runs after every branch, including a permission request or an overwrite prompt.
            dismiss();
        }
        else if(buttonText == R.id.open_file)
        {
            // These stay null for CLOUDFILELIST, so none of the type checks further down matches
            // that case.
            String extention = null;
            String fileNameWithExt = null;
            String filePath = null;
            File file = null;
            switch (driveType) {
                case DropBox:
                    fileNameWithExt = fileInfo.getFileNameWithExt();
                    extention = FilenameUtils.getExtension(fileNameWithExt);
                    file  = main.createInternalPathForStoreFile();
                    break;
                case GoogleDrive:
                    fileNameWithExt = pojoGoogleDriveFile.getFileNameWithExt();
                    extention = FilenameUtils.getExtension(fileNameWithExt);
                    // getExtension returns "" for a name without a dot. Then the Google file type
                    // becomes the extension and is appended. If getFileType() returns "pdf",
                    // "notes" becomes "notes.pdf".
                    if(extention==null || extention.trim().equals("")){
                        extention = pojoGoogleDriveFile.getFileType();
                        fileNameWithExt = fileNameWithExt + "." + extention;
                    }
                    file  = main.createInternalPathForStoreFile();
                    break;
                case SkyDrive:
                    fileNameWithExt = fileInfo.getFileNameWithExt();
                    extention = FilenameUtils.getExtension(fileInfo.getFileNameWithExt());
                    file  = main.createInternalPathForStoreFile();
                    break;
                // Passes the entry's path to MainClass with message code 11 and closes. Nothing is
                // resolved locally.
                case CLOUDFILELIST:
                    main.sendMessage(11,cloudFileListInformation.getFilePath());
                    dismiss();
                    break;
            }
            // Nothing below runs while a CloudFileListFragment is the current fragment.
            if(!(this.main.currentFragment instanceof CloudFileListFragment))
            {

                String filePathforOpen = "";
                // If no directory was resolved, the path stays "" and the existence checks below
                // return early.
                if(file!= null) {
                    filePathforOpen = file.toString() + "/" + fileNameWithExt;
                }

                Log.d(TAG, "filePathforOpen"+filePathforOpen);

                // The extension is lowercased before the lookup in CollabUtility's image list, so
                // "JPG" and "jpg" are treated alike.
                if (extention != null && !extention.equals("") && CollabUtility.supportedImageFileTypes.contains(extention.toLowerCase())) {
                    File fileToOpen = new File(filePathforOpen);
                    // A missing local file returns silently and leaves this dialog open.
                    if (!fileToOpen.exists()) {
                        return;
                    }
                    // Added only if absent, so the position lookup below finds a single entry for
                    // this file.
                    if (!main.mediaListContainsFile(fileToOpen))
                        main.addPathToMediaFiles(fileToOpen);

                    System.gc();

                    main.setMediaFileType(MediaFileType.Image);

                    // Closed before the gallery view takes over the screen.
                    dismiss();
                    try
                    {
                        // The gallery starts at this file's index in the media image list. A
                        // NotFoundException while doing so is caught and shown as a not-found
                        // toast.
                        main.selectedImagePosition = main.getMediaImageFileListPosition(fileToOpen);
                        main.setGalleryImageControlView(dialogContext);
                    }
                    catch(Resources.NotFoundException e ){
                        e.printStackTrace();
                        CollabUtility.showThreadFreeToastLong(main.currentContext,
                                CollabUtility.getStringResource(dialogContext.getResources(),R.string.CFileOptionDialogCloud_FILE_NOT_FOUND));
                    }
                }
                 else if (extention != null && !extention.equals("") && CollabUtility.supportedPdfFile.contains(extention.toLowerCase())) {
                    File fileToOpen = new File(filePathforOpen);
                    if (!fileToOpen.exists()) {
                        return;
                    }
                    if (!main.mediaListContainsFile(fileToOpen))
                        main.addPathToMediaFiles(fileToOpen);
                    System.gc();
                    try
                    {
                        main.setMediaFileType(MediaFileType.PDF);
                        // The path and name given to the PDF view come from the media document
                        // list entry at this file's position, not from filePathforOpen.
                        filePath = main.mediaDocumentList.get(main.getMediaDocFileListPosition(fileToOpen)).getDocPath();
                        String pdfName = main.mediaDocumentList.get(main.getMediaDocFileListPosition(fileToOpen)).getDocName();
                        main.setPdfView(dialogContext, filePath, pdfName,false);
                        dismiss();
                    }
                    catch(Resources.NotFoundException e) {
                        e.printStackTrace();
                        CollabUtility.showThreadFreeToastLong(main.currentContext,
                                CollabUtility.getStringResource(dialogContext.getResources(),R.string.CFileOptionDialogCloud_FILE_NOT_FOUND));
                    }

                } else if (extention != null && !extention.equals("") && CollabUtility.supportedVideoFileTypes.contains(extention.toLowerCase())) {
                    // Videos skip the existence check and the media-list update. Only the media
                    // type is set before switching to the multimedia view.
                    dismiss();
                    main.setMediaFileType(MediaFileType.Video);
                    main.setMultimediaView(this.main.currentContext);
                }
            }
        }else if(buttonText == R.id.share_file){
            // Closes before the link task starts. The task reports back through onPostExecute,
            // independent of this dialog.
            dismiss();
            switch (driveType)
            {
                case DropBox :
                    new ShareFileFromCloud().executeOnExecutor(CollabUtility.getThreadPoolExecutor(),fileInfo.getFilePath());
                    break;
                case GoogleDrive:
                    new ShareFileFromCloud().executeOnExecutor(CollabUtility.getThreadPoolExecutor(),pojoGoogleDriveFile.getFilePath());
                    break;
                case SkyDrive:
                    // Without a client or a completed sign-in, the task starts only from the
                    // onSuccess callback. Otherwise it starts at once.
                    if(oneDriveManager.getOneDriveClient() == null || !oneDriveManager.isSkyDriveAutheticatedCompletely)
                    {
                        // Passes the manager fetched in the FileDownloadingInfo constructor.
                        // Failure and cancel post a toast through runOnUiThread so it is shown on
                        // the main thread.
                        oneDriveManager.loginOneDrive(Office365_OneDriveManager.ETask.SignIn,authenticationManager,new Office365_OneDriveManager.INotifyUI() {
                            @Override
                            public void onSuccess(final Office365_OneDriveManager.ETask task) {
                                    new ShareFileFromCloud().executeOnExecutor(CollabUtility.getThreadPoolExecutor(),fileInfo.getFilePath());
                            }

                            @Override
                            public void onFailure(final Office365_OneDriveManager.ETask task, final Exception ex) {
                                ((Activity)main.currentContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CollabUtility.showToastLong(main.currentContext,main.currentContext.getResources().getString(R.string.SKYDRIVE_LOGIN_NOT_CONNECT) + " : " + ex.getMessage());
                                    }
                                });
                            }

                            @Override
                            public void onCancel(final Office365_OneDriveManager.ETask task) {
                                ((Activity)main.currentContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CollabUtility.showToastLong(main.currentContext,main.currentContext.getResources().getString(R.string.SKYDRIVE_LOGIN_NOT_CONNECT));
                                    }
                                });
                            }
                        });
                    }
                    else
                    {
                        new ShareFileFromCloud().executeOnExecutor(CollabUtility.getThreadPoolExecutor(),fileInfo.getFilePath());
                    }
                    break;
            }
            // Because of the dismiss above, isShowing is false here and this returns.
            if(!this.isShowing())
                return;
            dismiss();
        }
        else if((buttonText == R.id.cancel) || (buttonText == R.id.imgBtnCancel))
        {
            dismiss();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        Log.d(TAG, "Value of data inside CNotificationDialog Class " + data);
    }

    /**
     * Resolves a share link off the main thread and emails it from onPostExecute. It reads the
     * outer dialog's fields, so it belongs to a live dialog instance.
     */
    public class ShareFileFromCloud extends AsyncTask<String, String, String>{

        @Override
        protected String doInBackground(String... params) {
            // The single parameter is the cloud path of the file passed by the share branch.
            String filePath = params[0];
            String link = null;
            // The Dropbox test uses main.currentFragment, but the Google Drive and OneDrive tests
            // use the fragment in R.id.container.
            Fragment fragment = ((Activity) main.currentContext).getFragmentManager().findFragmentById(R.id.container);
            try {
                if (main.currentFragment instanceof CDropboxFragment) {
                    if (main.dropBoxAuthentication != null) {
                        // A null shared link yields "". If dropBoxAuthentication is null, link
                        // stays null and null is returned.
                        if((link = main.dropBoxAuthentication.getSharedLink(filePath)) == null)
                            return "";
                    }
                } else if (fragment instanceof CGoogleDriveFragment) {
                    // The passed path is ignored. The file is fetched by the Google Drive id, and
                    // its web content link becomes the result.
                    filePath = main.googleDrive.getFileById(pojoGoogleDriveFile.getId()).getWebContentLink();
                    return filePath;
                } else if (fragment instanceof Office365_CSkyDriveFragment) {
                    // For OneDrive the path itself is returned and emailed as the link.
                    return filePath;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return  link;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread. dismiss has no further effect on an already closed dialog,
            // and the email step receives s, which can be null or "".
            super.onPostExecute(s);
            // the share link is not logged
            Log.d(TAG," onPostExecute method");
            dismiss();
            MainClass.emailfileShareLink(dialogContext,s);
        }
    }
}
