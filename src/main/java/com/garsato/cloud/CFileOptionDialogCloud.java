/*
 * Shows a small menu for one cloud file (Dropbox, Google Drive or SkyDrive) offering open,
 * download, share and cancel. Each action first picks a branch by the drive type passed to the
 * constructor. Download checks the local copy through MainClass and either starts a background
 * save or asks before overwriting. Open builds the local path from a per-drive folder resource and
 * hands images or PDFs to MainClass viewers. Share gets a link through a Dropbox or Google Drive
 * AsyncTask or a SkyDrive async call, then emails it. The dialog registers with MainClass as an
 * observer and unregisters in dismiss.
 */
package com.garsato.cloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.Welnonex.collab8.CDropboxActivity;
import com.Welnonex.collab8.CGoogleDriveActivity;
import com.Welnonex.collab8.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.MediaFileType;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.cloud.dropbox.CDropBoxAuthentication;
import com.garsato.cloud.dropbox.SaveDropBoxFileToSdCard;
import com.garsato.cloud.googledrive.SaveGoogleFileToSdCard;
import com.garsato.cloud.skydrive.CGetSkyDriveRootList;
import com.garsato.cloud.skydrive.CSaveSkyDriveFileToSdCard;
import com.database.Mydb;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.exception.DropboxException;
import com.microsoft.live.LiveOperation;
import com.microsoft.live.LiveOperationException;
import com.microsoft.live.LiveOperationListener;

import java.io.File;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.io.FilenameUtils;

@SuppressWarnings("deprecation")
public class CFileOptionDialogCloud extends Dialog implements
		View.OnClickListener, Observer {

	/**
	 * Shared application object; it holds the current context, the media lists, cloud clients and
	 * the local file checks used here.
	 */
	MainClass main;

	Context dialogContext;

	/**
	 * Set only by the first constructor; the Dropbox and SkyDrive branches read this object.
	 */
	FileDownloadingInfo fileInfo;

	/**
	 * Set only by the second constructor; the Google Drive branches and the Google share task read
	 * this object.
	 */
	PojoCloudFile pojoCloudFile;

	PojoCloudFile.DriveType driveType;

	Button open;

	Button download;

	Button share;

	Button cancel;

	Mydb db;

	public Cursor actualimagecursor;

	public int actual_image_column_index;

	private static final String TAG = "CNOTIFICATONDIALOG";
	
	CGetSkyDriveRootList cGetSkyDriveRootList;

	/**
	 * Builds the dialog for a Dropbox or SkyDrive file. Setting main.currentContext matters
	 * because later path and share code reads resources and the activity type from it.
	 */
	public CFileOptionDialogCloud(Context context, FileDownloadingInfo file, PojoCloudFile.DriveType DType) {
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cloud_file_option_dialog);
		main = MainClass.getMainObj();
		driveType = DType;
		fileInfo = file;
		main.currentContext = context;

		dialogContext = context;

		main.addObserver(this);

		db = new Mydb(getContext());
		
		cGetSkyDriveRootList = CGetSkyDriveRootList.getSkyDriveRootList();

		dialogContext = context;

		open = (Button) findViewById(R.id.open_file);
		download = (Button) findViewById(R.id.download_file);
		share = (Button) findViewById(R.id.share_file);
		cancel = (Button) findViewById(R.id.cancel);

		open.setOnClickListener(this);
		download.setOnClickListener(this);
		share.setOnClickListener(this);
		cancel.setOnClickListener(this);

		// The Open button appears only when a local copy already exists in this drive's folder.
		if (main.checkFileExists(fileInfo.getFileNameWithExt(), driveType)) {
			open.setVisibility(View.VISIBLE);
		} else {
			open.setVisibility(View.GONE);
		}

	}

	/**
	 * Builds the dialog for a Google Drive file. Apart from which file field it fills, it matches
	 * the first constructor.
	 */
	public CFileOptionDialogCloud(Context ctx, PojoCloudFile file, PojoCloudFile.DriveType DType) {
		super(ctx);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cloud_file_option_dialog);

		main = MainClass.getMainObj();
		driveType = DType;
		pojoCloudFile = file;
		main.currentContext = ctx;

		dialogContext = ctx;

		main.addObserver(this);

		db = new Mydb(getContext());
		cGetSkyDriveRootList = CGetSkyDriveRootList.getSkyDriveRootList();

		dialogContext = ctx;

		open = (Button) findViewById(R.id.open_file);
		download = (Button) findViewById(R.id.download_file);
		share = (Button) findViewById(R.id.share_file);
		cancel = (Button) findViewById(R.id.cancel);

		open.setOnClickListener(this);
		download.setOnClickListener(this);
		share.setOnClickListener(this);
		cancel.setOnClickListener(this);

		// The existence check uses the drive type argument here, while the first constructor uses
		// the stored field; both hold the same value.
		if (main.checkFileExists(pojoCloudFile.getFileNameWithExt(), DType)) {
			open.setVisibility(View.VISIBLE);
		} else {
			open.setVisibility(View.GONE);
		}

	}

	/**
	 * Unregisters from MainClass after the dialog closes, so a dismissed dialog gets no more
	 * observer updates.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		main.deleteObserver(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Downloads run on the thread-pool executor so several saves can run at once. An existing
		// local copy triggers an overwrite prompt instead.
		case R.id.download_file:
			switch (driveType) {
			case DropBox:
				// Raised only on the Dropbox path, before the save task starts.
				main.chkSaveFileToSdCard = true;
				if (main.checkFileExists(fileInfo.getFileNameWithExt(),fileInfo.getDriveType()) == false) {
					// Save Dropbox File To SDcard
					new SaveDropBoxFileToSdCard(dialogContext,fileInfo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					dismiss();
				} else {
					alertDialogBoxForAllDriveSaveFile();
				}
				break;
			case GoogleDrive:
				if (main.checkFileExists(pojoCloudFile.getFileNameWithExt(),pojoCloudFile.getDriveType()) == false) {
					// Save file to sdcard
					new SaveGoogleFileToSdCard(dialogContext,pojoCloudFile).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					alertDialogBoxForAllDriveSaveFile();
				}
				break;
			case SkyDrive:
				if (!main.checkFileExists(fileInfo.getFileNameWithExt(),fileInfo.getDriveType())) {
					new CSaveSkyDriveFileToSdCard(dialogContext,fileInfo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					alertDialogBoxForAllDriveSaveFile();
				}
				break;
			default:
				break;
			}
			// Closes this menu on every download branch, including when the overwrite prompt was
			// just shown; that prompt is a separate dialog.
			dismiss();
			break;
		// Resolves the expected local path as storage root + per-drive folder resource + "/" +
		// file name, then opens it by extension.
		case R.id.open_file:
			File path = null;
			File file = null;
			String filePathforOpen = null;
			String filenamewithext = null;
			String ext = null;
			switch (driveType) {
			case DropBox:
				filenamewithext = fileInfo.getFileNameWithExt();
				ext = FilenameUtils.getExtension(filenamewithext);
				path = Environment.getExternalStorageDirectory();
				file = new File(path.getAbsolutePath()	+ CollabUtility.getStringResource(main.currentContext.getResources(),R.string.DROP_BOX_FILE_PATH));
				break;
			case GoogleDrive:
				filenamewithext = pojoCloudFile.getFileNameWithExt();
				ext = FilenameUtils.getExtension(filenamewithext);
				// Google files can lack an extension. The file type is then appended, so a name
				// "notes" with type "docx" becomes "notes.docx" and its extension "docx".
				if (ext == null || ext.trim().equals("")) {
					ext = pojoCloudFile.getFileType();
					filenamewithext = filenamewithext + "." + ext;
				}
				path = Environment.getExternalStorageDirectory();
				file = new File(path.getAbsolutePath()+ CollabUtility.getStringResource(main.currentContext.getResources(),R.string.GOOGLE_DRIVE_SDCARD_PATH));
				break;
			case SkyDrive:
				filenamewithext = fileInfo.getFileNameWithExt();
				ext = FilenameUtils.getExtension(fileInfo.getFileNameWithExt());
				path = Environment.getExternalStorageDirectory();
				file = new File(path.getAbsolutePath()+ CollabUtility.getStringResource(main.currentContext.getResources(),R.string.SKY_DRIVE_SDCARD_PATH));
				break;
			default:
				break;
			}
			// For a drive type outside the three cases, file and ext stay null and these lines
			// fail. Callers must pass one of the three types.
			filePathforOpen = file.toString() + "/" + filenamewithext;
			Log.v(TAG,"filePathforOpen"+ filePathforOpen);
			
			// Image types, and names with an empty extension, go to the gallery. For example,
			// "photo.JPG" is matched as "jpg" after lower-casing.
			if(CollabUtility.supportedImageFileTypes.contains(ext.toLowerCase()) ||  ext.equals("")){
				final File file_to_copy = new File(filePathforOpen);
				if (file_to_copy.exists()) {
					// Adds the file to MainClass's media list first, so the position lookup below
					// can find it.
					if (!main.mediaListContainsFile(file_to_copy)) {
						main.addPathToMediaFiles(file_to_copy);
					}

					// Release resources before opening the image
					System.gc();
					// Dismisses before opening the gallery, so the viewer is not covered by this
					// dialog.
					main.setMediaFileType(MediaFileType.Image);
					dismiss();
					try {
						main.selectedImagePosition = main.getMediaImageFileListPosition(file_to_copy);
						main.setGalleryImageControlView(dialogContext,file_to_copy.getName());
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
						CollabUtility.showThreadFreeToastLong(main.currentContext,CollabUtility.getStringResource(dialogContext.getResources(),R.string.CFileOptionDialogCloud_FILE_NOT_FOUND));
					}
				}
				
			}
			else if(CollabUtility.supportedPdfFile.contains(ext.toLowerCase())){
				final File file_to_copy = new File(filePathforOpen);
				if (file_to_copy.exists()) {
					if (!main.mediaListContainsFile(file_to_copy)) {
						main.addPathToMediaFiles(file_to_copy);
					}

					// Release the resource, before going to the PDF Activity
					System.gc();
					try {
						main.setMediaFileType(MediaFileType.PDF);
						String filepath = main.mediaDocumentList.get(main.getMediaDocFileListPosition(file_to_copy)).getDocPath();
						String fileName = main.mediaDocumentList.get(main.getMediaDocFileListPosition(file_to_copy)).getDocName();
						main.setPdfView(dialogContext, filepath, fileName);
						// Here the dialog closes only after setPdfView returns, so on a missing
						// resource it stays open and a toast is shown.
						dismiss();
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
						CollabUtility.showThreadFreeToastLong(main.currentContext,CollabUtility.getStringResource(dialogContext.getResources(),R.string.CFileOptionDialogCloud_FILE_NOT_FOUND));
					}
				}
			}
			break;

		case R.id.share_file:
			switch (driveType) {
			case DropBox:
				// Passes the remote file path to the background task, which returns the share
				// link.
				new ShareFileFromCloud().execute(fileInfo.getFilePath());
				break;
			case SkyDrive:
				String skyDriveFileId = fileInfo.getFileFolderID();
				// Forms the SkyDrive shared-link request path, e.g. id "file.123" becomes
				// "file.123/shared_read_link". The request is skipped when no Live client exists.
				skyDriveFileId = skyDriveFileId + "/shared_read_link";
				if (CGetSkyDriveRootList.liveConnectClinet != null) {
					CGetSkyDriveRootList.liveConnectClinet.getAsync(skyDriveFileId, opListener);
				}
				break;
			case GoogleDrive:
				new ShareFileFromCloud().execute(pojoCloudFile.getFilePath());
				break;
			default:
				break;
			}
			// A share task may already have dismissed the dialog, so this checks first.
			if (isShowing()) {
				dismiss();
			}
			break;
		case R.id.cancel:
			dismiss();
			break;
		}

	}

	/**
	 * Asks whether to replace an existing local copy. Yes deletes the file at the same path Open
	 * uses, then starts the same background save as a fresh download. No only closes the prompt.
	 */
	public void alertDialogBoxForAllDriveSaveFile() {
		// Cancelable is off, so only the two buttons close the prompt.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				dialogContext);
		alertDialogBuilder.setTitle(CollabUtility.getStringResource(dialogContext.getResources(),R.string.title_activity_cdialog));
		alertDialogBuilder
				.setMessage(CollabUtility.getStringResource(dialogContext.getResources(),R.string.CFileOptionDialogCloud_FILE_ALREADY_EXIST_WANT_TO_OVERRIDE))
				.setCancelable(false)
				.setPositiveButton(CollabUtility.getStringResource(dialogContext.getResources(),R.string.CFileOptionDialogCloud_YES),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// if this button is clicked, then delete the
								// previously saved file and override it with
								// the new file
								File path = null;
								path = Environment.getExternalStorageDirectory();
								File localfile;
								switch (driveType) {
								case DropBox:
									localfile = new File(path.getAbsolutePath()+ CollabUtility.getStringResource(main.currentContext.getResources(),R.string.DROP_BOX_FILE_PATH)+ "/"+ fileInfo.getFileNameWithExt());
									localfile.delete();
									new SaveDropBoxFileToSdCard(dialogContext,fileInfo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									break;
								case GoogleDrive:
									localfile = new File(path.getAbsolutePath()+ CollabUtility.getStringResource(main.currentContext.getResources(),R.string.GOOGLE_DRIVE_SDCARD_PATH)+ "/"+ pojoCloudFile.getFileNameWithExt());
									localfile.delete();
									// Save file to sdcard
									new SaveGoogleFileToSdCard(dialogContext,pojoCloudFile).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									break;
								case SkyDrive:
									localfile = new File(path.getAbsolutePath()+ CollabUtility.getStringResource(main.currentContext.getResources(),R.string.SKY_DRIVE_SDCARD_PATH)+ "/"+ fileInfo.getFileNameWithExt());
									localfile.delete();
									new CSaveSkyDriveFileToSdCard(dialogContext,fileInfo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									break;
								default:
									break;
								}
								dialog.cancel();
							}
						})
				.setNegativeButton(CollabUtility.getStringResource(dialogContext.getResources(),R.string.CFileOptionDialogCloud_NO),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Observer callback; only logs what MainClass sends.
	 */
	@Override
	public void update(Observable arg0, Object data) {
		Log.v("CCLOUD ACTIVITY","Value of data inside CNotificationDialog Class "+ data);

	}

	/*Sky Drive share link listener*/
	final LiveOperationListener opListener = new LiveOperationListener() {
		@Override
		public void onError(LiveOperationException exception,LiveOperation operation) {
			CollabUtility.showToastLong(dialogContext,CollabUtility.getStringResource(main.currentContext.getResources(),R.string.SKYDRIVE_ERROR_GETTING_LINK)+ exception.getMessage().toString());
		}

		@Override
		public void onComplete(LiveOperation operation) {
			final String downLoadLink = operation.getResult().optString("link");
			MainClass.emailfileShareLink(dialogContext, downLoadLink);
		}
	};
	
	/**
	 * Gets a share link off the UI thread and emails it in onPostExecute. The result is null when
	 * no branch matches or any exception is caught; it is still passed to the email call.
	 */
	public class ShareFileFromCloud extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.v("Value of result is "," onPostExecute method");
			dismiss();
			MainClass.emailfileShareLink(dialogContext, result);
		}
		@Override
		protected String doInBackground(String... params) {
			DropboxAPI.DropboxLink dropBoxShareLink;
			String shareLink = null;

			String filePath = params[0];
			try {
				// Chooses the service by the type of the current activity, not by driveType. This
				// requires main.currentContext to be an Activity.
				if (((Activity) main.currentContext) instanceof CDropboxActivity) {
					// The Dropbox link is requested only when an authentication object exists;
					// otherwise the result stays null.
					if(MainClass.dropBoxAuthentication != null){
						dropBoxShareLink = CDropBoxAuthentication.dropBoxApi.share(filePath);
						shareLink = dropBoxShareLink.url.toString();
						Log.v("LLlLLLLLLLLLL ","URL OF SHARE lINl " +shareLink);
					}
				}else if (((Activity) main.currentContext) instanceof CGoogleDriveActivity) {
					// Gives the signed-in account reader permission on the file first, then reads
					// the file again to get its download URL.
					main.googleDrive.insertPermission(main.googleDrive.getDrive(), pojoCloudFile.getId(),main.googleDrive.getAccount(main.currentContext).name, "user", "reader");
					com.google.api.services.drive.model.File gooleFile;
					gooleFile = main.googleDrive.getFileById(pojoCloudFile.getId());
					shareLink = gooleFile.getDownloadUrl();
				}
			} catch (DropboxException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
			return shareLink;
		}
	}
}
