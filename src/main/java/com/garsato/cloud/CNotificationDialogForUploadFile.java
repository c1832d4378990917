/*
 * Lets the user pick Dropbox, Google Drive or OneDrive (SkyDrive) as the upload target for one
 * file. The constructor hides the button of each service missing from MainClass's feature list. A
 * click closes the dialog and then either starts an upload, shows a toast when the file is
 * mid-upload, or starts that service's sign-in. The dialog registers with MainClass as an observer
 * until dismiss.
 */
package com.garsato.cloud;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.Welnonex.collab8.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.EFeature;
import com.CalraDor.collab8.Pojo.PojoFeature;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.cloud.dropbox.CDropBoxAuthentication;
import com.garsato.cloud.dropbox.UploadFileToDropBox;
import com.garsato.cloud.skydrive.CGetSkyDriveRootList;
import com.garsato.cloud.skydrive.CSkyDriveSignInProcess;
import com.garsato.cloud.skydrive.UploadFileToSkyDrive;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;

import java.util.Observable;
import java.util.Observer;

public class CNotificationDialogForUploadFile extends Dialog implements View.OnClickListener, Observer {

	MainClass main;
	Context dialogContext;

	ImageButton sky_drive_btn;

	ImageButton google_drive_btn;

	ImageButton dropbox_btn;

	public Cursor actualimagecursor;
	public int actual_image_column_index;

	CGetSkyDriveRootList cGetSkyDriveRootList;
	/**
	 * The file to upload. It is compared against each service's in-progress upload list to avoid
	 * duplicate uploads.
	 */
	FileUploadingInfo fileInfo;

	public CNotificationDialogForUploadFile(Context context,FileUploadingInfo file) {
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_cloudfile_upload);

		this.main = MainClass.getMainObj();
		fileInfo = file;

		// Shared with the upload and sign-in code, which reads MainClass's current context.
		main.currentContext = context;

		dialogContext = context;

		main.addObserver(this);

		sky_drive_btn = (ImageButton) findViewById(R.id.skydrivebtn);
		google_drive_btn = (ImageButton) findViewById(R.id.googledrivebtn);
		dropbox_btn = (ImageButton) findViewById(R.id.dropboxbtn);

		sky_drive_btn.setOnClickListener(this);
		google_drive_btn.setOnClickListener(this);
		dropbox_btn.setOnClickListener(this);
		cGetSkyDriveRootList = CGetSkyDriveRootList.getSkyDriveRootList();

		// Enable or Disabled Dropbox,Google and one drive button base on
		// opt_out or opt_in
		PojoFeature pojoDropBoxFeature = new PojoFeature(EFeature.DropBox);
		// Features are matched by a PojoFeature built from the enum value, so the list's equality
		// check decides visibility.
		if (main.featureList.contains(pojoDropBoxFeature) == false) {
			dropbox_btn.setVisibility(View.GONE);
		}

		PojoFeature pojoGoogleDriveFeature = new PojoFeature(EFeature.GoogleDrive);
		if (main.featureList.contains(pojoGoogleDriveFeature) == false) {
			google_drive_btn.setVisibility(View.GONE);
		}

		PojoFeature pojoOneDriveDriveFeature = new PojoFeature(	EFeature.OneDrive);
		if (main.featureList.contains(pojoOneDriveDriveFeature) == false) {
			sky_drive_btn.setVisibility(View.GONE);
		}
	}

	/**
	 * Removes this dialog from MainClass's observers once it closes.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		main.deleteObserver(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId() /* to get clicked view id **/) {
		case R.id.skydrivebtn:
			dismiss();
			cancel();
			// Only an authenticated SkyDrive session uploads directly. Otherwise sign-in starts
			// with the file, and a toast says the upload follows authentication.
			if (cGetSkyDriveRootList.isSkyDriveAutheticated) {
				if (cGetSkyDriveRootList.uploadingFileListForSkyDrive.contains(fileInfo)) {
					// A file already in the list only gets a toast when its status is strictly
					// between 1 and 100, e.g. 50. A listed file at 0, 1 or 100 gets no toast and
					// is not uploaded again.
					if (fileInfo.getUploadStatus() > 1 && fileInfo.getUploadStatus() < 100) {
						CollabUtility.showToastLong(dialogContext,"File uploading... ");
					}
				} else {
					if (fileInfo != null && cGetSkyDriveRootList.isSkyDriveAutheticated) {
						new UploadFileToSkyDrive(dialogContext, fileInfo,PojoCloudFile.DriveType.SkyDrive).execute();
					}
				}
			} else {
				CSkyDriveSignInProcess skyDriveSignIn = new CSkyDriveSignInProcess(dialogContext, fileInfo);
				skyDriveSignIn.loginSkyDrive();
				CollabUtility.showToastLong(dialogContext,CollabUtility.getResourceString(dialogContext,R.string.CNOTIFICATIONDIALOGFORUPLOADFILE_UPLOAD_FILE_AFTER_AUTHETICATION));
			}
			break;
		case R.id.googledrivebtn:
			dismiss();
			cancel();
			// Google Drive uploads always go through the authenticate task, which takes the file,
			// unless the file is already in its upload list.
			if (main.googleDrive.uploadingFileList
					.contains(fileInfo)) {
				if (fileInfo.getUploadStatus() > 1 && fileInfo.getUploadStatus() < 100) {
					CollabUtility.showToastLong(dialogContext,CollabUtility.getResourceString(dialogContext,R.string.CNOTIFICATIONDIALOGFORUPLOADFILE_FILE_UPLOADING));
				}
			} else {
				if (fileInfo != null) {
					main.googleDrive.new GoogleDriveUploadAuthenticate(main.currentContext,fileInfo)
							.execute("");
				}
			}
			break;

		case R.id.dropboxbtn:
			dismiss();
			// To get the session of autheticated Dropbox app, which is
			// autheticated
			AndroidAuthSession session = MainClass.dropBoxAuthentication.buildSessionForDropBox(dialogContext);
			CDropBoxAuthentication.dropBoxApi = new DropboxAPI<AndroidAuthSession>(session);
			MainClass.dropBoxAuthentication.checkAppKeySetup(dialogContext);

			// Upload directly when already authenticated, otherwise start
			// the authentication
			String strChkPreference = MainClass.dropBoxAuthentication.checkPreference(dialogContext);
			// A non-null preference means stored Dropbox credentials; only then is the upload
			// started or the in-progress check made.
			if (strChkPreference != null) {
				if (main.uploadingFileList.contains(fileInfo)) {
					if (fileInfo.getUploadStatus() > 1 && fileInfo.getUploadStatus() < 100) {
						CollabUtility.showToastLong(dialogContext,CollabUtility.getResourceString(dialogContext,R.string.CNOTIFICATIONDIALOGFORUPLOADFILE_FILE_UPLOADING));
					}
				} else {
					new UploadFileToDropBox(dialogContext, fileInfo).execute();
				}
			} else {
				CollabUtility.showToastLong(dialogContext,CollabUtility.getResourceString(dialogContext,R.string.CNOTIFICATIONDIALOGFORUPLOADFILE_UPLOAD_FILE_AFTER_AUTHETICATION));
				// Starts Dropbox authentication; the upload is not started here.
				CDropBoxAuthentication.dropBoxApi.getSession().startAuthentication(dialogContext);
			}
			break;

		case R.id.cancel:
			dismiss();
			break;
		}

	}

	/**
	 * Observer callback; only logs the value MainClass sends.
	 */
	@Override
	public void update(Observable arg0, Object data) {

		Log.v("CCLOUD ACTIVITY","Value of data inside CNotificationDialog Class "+ data);

	}
}
