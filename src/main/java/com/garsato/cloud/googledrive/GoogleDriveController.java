/*
 * Keeps one shared Google Drive session for the app: the OAuth token, the chosen account, the
 * Drive client, a stack of folder IDs for back navigation, the current folder listing and lists of
 * files being downloaded or uploaded. A connection starts with AsyncDriveConnect, which picks a
 * state from the stored account and client. If there is no client, processAccountSelected asks
 * AccountManager for a token, and AsyncProcessAccount checks it by reading the root folder ID,
 * stores the client, the account and the root, then runs AsyncDriveConnect again. A successful
 * connect either lists the top-of-stack folder through AsyncRetrieveFileList or starts the pending
 * upload. Most code reaches this state through main.googleDrive.
 */
package com.garsato.cloud.googledrive;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.Welnonex.collab8.CGoogleDriveActivity;
import com.Welnonex.collab8.CMultimediaActivity;
import com.Welnonex.collab8.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Showdial;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.cloud.FileUploadingInfo;
import com.garsato.cloud.PojoCloudFile;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.json.jackson.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.About;
import com.google.api.services.drive.model.ChildList;
import com.google.api.services.drive.model.ChildReference;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.Permission;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.apache.commons.io.FilenameUtils;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Class holding Google drive related details and serves holding the state of drive.
 */
public class GoogleDriveController {

	private static final String TAG = "GoogleDrive";
	public static final int ACCOUNT_CHOOSER = 10;
	/**
	 * OAuth scope passed to AccountManager.getAuthToken in processAccountSelected, so the token it
	 * returns covers the full Drive API.
	 */
	public final static String AUTH_TOKEN_TYPE = "oauth2:https://www.googleapis.com/auth/drive";
	
	/**
	 * Lazily created by getObj; the constructor is private, so getObj is the only way to obtain an
	 * instance.
	 */
	private static GoogleDriveController controller;

	/**
	 * Set by AsyncProcessAccount once a token is fetched, and read by deAllocateDrive so the same
	 * token can be invalidated in AccountManager.
	 */
	public  String AuthToken;
	
	/**
	 * Stack used to store and load current drive folder level. Added for back button functionality.
	 */
	public Stack<String> folderStack = new Stack<String>();
	/**
	 * Becomes true once the root folder ID has been read with the current token; listing and
	 * upload only proceed while it is true.
	 */
	Boolean isAuthenticated = false;
	
	/**
	 * Bound once in getObj and used for the current context, the shared progress dialog and
	 * observer notifications.
	 */
	MainClass main;
	/**
	 * Cached account; getAccount refills it from preferences when it is null.
	 */
	Account account;
	
	/**
	 * list of downloading alb8files
	 */
	public ArrayList<PojoCloudFile> downloadingFileList =new ArrayList<PojoCloudFile>();
	/**
	 * list of uploading alb8files
	 */
	public ArrayList<FileUploadingInfo> uploadingFileList =new ArrayList<FileUploadingInfo>();
	
	/**
	 * Flag to trigger file save from stream to sdcard.
	 */
	public Boolean chkSaveFileToSdCard = false;
	
	private GoogleDriveController() {
	}
		
	public String getAuthToken(){
		return AuthToken;
	}
	
	public void setAuthToken(String authToken){
		AuthToken = authToken;
	}
	
	/**
	 * Returns the cached account, first trying to restore it from preferences when none is cached,
	 * so the result is still null if no valid account name is saved.
	 */
	public Account getAccount(Context context)
	{
		if(account==null)
		{
			main.googleDrive.setAccount(getAccountFromPrefs(context));
		}
		return account;
	}
	
	public void setAccount(Account account)
	{
		this.account=account;
	}

	public Boolean getIsAuthenticated(){
		return isAuthenticated;
	}
	
	public void setIsAuthenticated(Boolean isAuthenticated){
		this.isAuthenticated = isAuthenticated;
	}

	/**
	 * Get current state of drive controller.
	 * If it is null, new drive controller object will be created.
	 * @return
	 */
	public static GoogleDriveController getObj(){
		// The MainClass reference is captured only on first creation; later calls return the same
		// controller and reference.
		if(controller == null){
			controller = new GoogleDriveController();
			controller.main = MainClass.getMainObj();
		}
		return controller;
	}
	
	/**
	 * Files listed from the current drive folder
	 */
	public List<PojoCloudFile> cloudFileList = new ArrayList<PojoCloudFile>();
	
	public void addFileDownloadingList(PojoCloudFile fileDownloadingInfo)
	{
		// List membership uses equals, so adding an equal entry twice keeps a single copy.
		if(!downloadingFileList.contains(fileDownloadingInfo))
		{
			downloadingFileList.add(fileDownloadingInfo);
		}
	}
	
	public void removeFileDownloadingList(PojoCloudFile fileDownloadingInfo)
	{
		if(downloadingFileList.contains(fileDownloadingInfo))
		{
			downloadingFileList.remove(fileDownloadingInfo);
		}
	}
	
	/**
	 * Moves an existing entry to the end while its download is still running and drops it once
	 * complete. For example, with [A, B, C], updating an unfinished A gives [B, C, A], and
	 * updating a finished A gives [B, C]; an entry that is not in the list is ignored.
	 */
	public void updateFileDownloadingList(PojoCloudFile fileDownloadingInfo)
	{
		if(downloadingFileList.contains(fileDownloadingInfo))
		{
			downloadingFileList.remove(downloadingFileList.indexOf(fileDownloadingInfo));
			if(fileDownloadingInfo.isDownloadComplete()==false)
			{
				downloadingFileList.add(fileDownloadingInfo);
			}
		}
	}
	
	public void addFileUploadingList(FileUploadingInfo fileUploadingInfo)
	{
		if(!uploadingFileList.contains(fileUploadingInfo))
		{
			uploadingFileList.add(fileUploadingInfo);
		}
	}
	
	public void removeFileUploadingList(FileUploadingInfo fileUploadingInfo)
	{
		if(uploadingFileList.contains(fileUploadingInfo))
		{
			uploadingFileList.remove(fileUploadingInfo);
		}
	}
	
	/**
	 * Same rule as the download list: unfinished uploads move to the end, finished ones are
	 * removed, and entries not in the list are ignored.
	 */
	public void updateFileUploadingList(FileUploadingInfo fileUploadingInfo)
	{
		if(uploadingFileList.contains(fileUploadingInfo))
		{
			uploadingFileList.remove(uploadingFileList.indexOf(fileUploadingInfo));
			if(fileUploadingInfo.isUploadComplete()==false)
				uploadingFileList.add(fileUploadingInfo);
		}
	}
	
	/**
	 * Null means not connected; AsyncDriveConnect.onPreExecute uses that to choose between
	 * fetching a token and reusing the client.
	 */
	private Drive drive ;
	
	public void setDrive(Drive drive){
		this.drive = drive;
	}
	
	public Drive getDrive(){
		return this.drive;
	}

	/**
	 * Builds a drive service for the given auth token
	 * 
	 * @param authtoken
	 * @param mContext
	 * @return drive object, null if the token is empty
	 */
	public static Drive getDriveService(String authtoken,Context mContext) {
		// Builds a client from an access-token credential with the Android HTTP transport and
		// Jackson JSON. authtoken must be non-null, and a blank token returns null. The root-ID
		// call only checks and logs: an IOException is printed and the client is still returned.
		Drive cloudDrive = null;
		if(!authtoken.trim().isEmpty()){
			//GET AUTH TOKEN AND CONNECT DRIVE
			GoogleCredential google_credential = new GoogleCredential().setAccessToken(authtoken);
			Drive.Builder b = new Drive.Builder(AndroidHttp.newCompatibleTransport(),new JacksonFactory(), google_credential);
			b.setApplicationName(mContext.getResources().getString(R.string.app_name));
			b.setHttpRequestInitializer(google_credential);
			cloudDrive = b.build();
			try {
				String value = getBaseDriveID(cloudDrive);
				Log.i("Authtoken Valid", value);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return cloudDrive;
	}
	
	public void processAccountSelected(Account account, Context context ,Boolean showprogressdial, Boolean isauthforupload) {
		// A null account or a blank name does nothing, so no token request and no follow-up task
		// are started.
		if (account != null) {
			if(!account.name.toString().trim().isEmpty()){
				AccountManager accountManager = AccountManager.get(context);
				// The context is cast to Activity so AccountManager can show its consent screen.
				// The callback passes the future to AsyncProcessAccount, whose blocking getResult
				// then runs off the UI thread.
				accountManager.getAuthToken(account, GoogleDriveController.AUTH_TOKEN_TYPE, null,
						(Activity) context,
						new AccountManagerCallback<Bundle>() {
							@Override
							public void run(AccountManagerFuture<Bundle> future) {
								new AsyncProcessAccount(context, showprogressdial, isauthforupload).execute(future);
							}
						}, null);
			}
		}
	}
	/**
	 * Save to prefs of google user name as well as its auth token which is received
	 * @param nametosave
	 * @param authtosave
	 * @param currentContext
	 * @return
	 */
	public static Boolean saveAccountToPrefs(String nametosave, String authtosave, Context currentContext){
		return CollabUtility.saveGoogleUserNamePrefs(currentContext, nametosave, authtosave);
	}
	
	/**
	 * Returns null for a missing, blank or "NULL_VALUE" name; otherwise the name is resolved to a
	 * device account by CollabUtility.getAccount.
	 */
	public static Account getAccountFromPrefs(Context currentContext){
		String accntName = CollabUtility.getGooglePrefs(currentContext, "__GOOGLEUSERNAME__");
		Account temp_account = null;
		if(accntName != null && !"".equals(accntName.trim()) && !"NULL_VALUE".equals(accntName.trim())){
			temp_account = CollabUtility.getAccount(accntName,currentContext);
		}
		
		return temp_account;
	}
	/**
	 * Normalises the same empty and "NULL_VALUE" markers to null, so callers only need a null
	 * check.
	 */
	public static String getAuthTokenFromPrefs(Context currentContext){
		String authtoken = CollabUtility.getGooglePrefs(currentContext, "__GOOGLEUAUTHTOKEN__");
		if(authtoken == null || "".equals(authtoken.trim()) || "NULL_VALUE".equals(authtoken.trim())){
			authtoken = null;
		}
		return authtoken;
	}
	
	/**
	 * Retrieve a list of File resources by folderID.
	 * @param folderID
	 *            Directory ID.
	 * @return List of PojoCloudFile, empty if there is no drive.
	 * @throws IOException
	 */
	private ArrayList<PojoCloudFile> listByFolderID(String folderID)
			throws IOException {
		ArrayList<PojoCloudFile> listCloudFiles = new ArrayList<PojoCloudFile>();
		Drive.Children.List request = null;
		if (drive != null) {
			request = drive.children().list(folderID);
			do {
				try {
					// The trashed filter is set again on every loop, so each page request excludes
					// trashed items.
					ChildList children = request.setQ("trashed = false") .execute();
					// count counts every fetched file, including ones filtered out, so each item's
					// position matches its place in the Drive listing rather than in the returned
					// list.
					int count = 0;
					for (ChildReference child : children.getItems()) {
						// Leaving the Drive screen stops this page; the loop condition below then
						// also stops further pages.
						if ((Activity)main.currentContext instanceof CGoogleDriveActivity) {
							File googleFile = getFileById(child.getId());
							if (googleFile != null) {
								String fullFileNameWithExtension = googleFile.getTitle();
								String fileName = FilenameUtils.removeExtension(fullFileNameWithExtension);
								String fileext = googleFile.getFileExtension();
								String mimeType = googleFile.getMimeType();
								// Size is the byte count as text, or "" when Drive gives none, as
								// it does for folders.
								String fileSize = googleFile.getFileSize() == null ? ""	: "" + googleFile.getFileSize();
								String filePath = googleFile.getDownloadUrl();
								if (fileSize.equalsIgnoreCase("0 bytes")) {
									fileSize = "";
								}
								Log.e("File Info", "fileName" + fileName + 
													"fileext" + fileext+"//mimeType:"+mimeType);
								String ext;
								if (CollabUtility.equals(mimeType,CollabUtility.SUPPORTED_MIME_TYPE.folder.toString())) {
									ext = "";
								}	else if (CollabUtility.SUPPORTED_MIME_TYPE.isStringExists(mimeType)) {
									ext = CollabUtility.SUPPORTED_MIME_TYPE.fromString(mimeType).name();
								}else {
									ext = "NULL_VALUE";
								}

								String fileNameWithOutExt = fileName;
								String strext = FilenameUtils.getExtension(fullFileNameWithExtension);
								// Adds the MIME-derived extension only when the title has none.
								// For example, a title "Report" whose MIME type maps to "pdf"
								// becomes "Report.pdf". Folders keep their title because ext is
								// "".
								if ((strext == null || strext.trim().equals("")) && !ext.equals("")) {
									fullFileNameWithExtension = fullFileNameWithExtension+ '.' + ext;
								}

								// "NULL_VALUE" matches none of the supported lists, so files with
								// unknown MIME types are left out here.
								if (CollabUtility.supportedImageFileTypes.contains(ext.toLowerCase()) 
								||  CollabUtility.supportedPdfFile.contains(ext.toLowerCase())
								||  CollabUtility.supportedVideoFileTypes.contains(ext.toLowerCase()) 
								||  ext.equals("")) 
								{
									PojoCloudFile item = new PojoCloudFile(
											googleFile.getId(),
											fileNameWithOutExt, ext, fileSize,
											filePath,
											fullFileNameWithExtension,
											count, PojoCloudFile.DriveType.GoogleDrive, -1, -1);
									// An empty ext only arises from the folder MIME type above, so
									// it marks directories.
									if (ext.trim().equals("")) {
										item.setIsDir(true);
									} else {
										item.setIsDir(false);
									}
									listCloudFiles.add(item);
								}
								count++;
							}
						} else {
							break;
						}
					}
					// Drive returns no next-page token on the last page, which ends the do-while
					// loop.
					request.setPageToken(children.getNextPageToken());
				} catch (IOException e) {
					Log.v(TAG, "An error occurred: " + e);
					request.setPageToken(null);
				}
			}while((Activity)main.currentContext instanceof CGoogleDriveActivity && request.getPageToken() != null && request.getPageToken().length() > 0);
		}
		return listCloudFiles;
	}
	
	/**
	 * Clears the saved Google Drive preferences.
	 * @param context
	 */
	public void clearGoogleDriveKeys(Context context){
		CollabUtility.clearsGoogleDrivePrefs(context);
		
	}
	
	/**
	 * This function will retrive a file object from google file system. using provided file id.
	 * @param id
	 * @return
	 * @throws IOException
	 */
	public File getFileById(String id) throws IOException {
		// Returns null when not connected; request failures propagate as IOException.
		File file = null;
		if (drive != null) {
			file = drive.files().get(id).execute();

			Log.v(TAG, "Title: " + file.getTitle());
			Log.v(TAG, "Description: " + file.getDescription());
			Log.v(TAG, "MIME type: " + file.getMimeType());

		}
		return file;
	}
	
	/**
	 * Unlike listByFolderID, the type comes from the title's suffix, not the MIME type. A
	 * supported file gets position 0, and a title without a dot counts as a directory. For
	 * example, "photo.JPG" gives ext "JPG", matched in lower case, while "notes" becomes a
	 * directory. Unsupported types return null.
	 */
	public PojoCloudFile getCloudFileToPojo(File googleFile, int pos)
	{
		PojoCloudFile pojoCloudFile = null;
		String fileName = googleFile.getTitle();
		String fullFileNameWithExtension = googleFile.getTitle();
		String fileType = googleFile.getMimeType();
		String fileSize = googleFile.getFileSize() == null ? "" : "" + googleFile.getFileSize();
		String filePath = googleFile.getDownloadUrl();
		if (fileSize.equalsIgnoreCase("0 bytes")) {
			fileSize = "";
		}
		String ext = FilenameUtils.getExtension(fileName);
		String fileNameWithOutExt = FilenameUtils.removeExtension(fileName); 
		Log.v(TAG, "Value of FileType is "+fileType);
		
		if (CollabUtility.supportedImageFileTypes.contains(ext.toLowerCase()) 
				||  CollabUtility.supportedPdfFile.contains(ext.toLowerCase())
				||  CollabUtility.supportedVideoFileTypes.contains(ext.toLowerCase()) 
				||  ext.equals("")) 
				{
					pojoCloudFile = new PojoCloudFile(
							googleFile.getId(),
							fileNameWithOutExt, ext, fileSize,
							filePath,
							fullFileNameWithExtension,
							0, PojoCloudFile.DriveType.GoogleDrive, -1, -1);
					if (ext.trim().equals("")) {
						pojoCloudFile.setIsDir(true);
					} else {
						pojoCloudFile.setIsDir(false);
					}
				}
		return pojoCloudFile;
		
	}

	/**
	 * Logs the user name and returns the root folder ID of the given drive.
	 * @param curdrive Drive API service instance.
	 * @return root folder ID
	 * @throws IOException
	 */
	public static String getBaseDriveID(Drive curdrive)
	      throws IOException {
	    // A single About request both proves that the token works and yields the root folder ID
	    // that seeds folderStack.
	    About about = curdrive.about().get().execute();
	    Log.v(TAG, "Current user name: " + about.getName());
	    Log.v(TAG, "Root folder ID: " + about.getRootFolderId());
	    return about.getRootFolderId();
	  }

	/**
	 * Makes the file readable by anyone.
	 * @param service Drive API service instance.
	 * @param fileId ID of the file to insert permission for.
	 * @param value unused
	 * @param type unused
	 * @param role unused
	 * @return always {@code null}.
	 */
	public Permission insertPermission(Drive service, String fileId,String value, String type, String role)
	{
	    // The value, type and role arguments are not used: the file is always shared as reader
	    // with type anyone.
	    Permission permission = new Permission();
	    permission.setValue("");
	    permission.setType("anyone");
	    permission.setRole("reader");
	    // Every exception is printed and swallowed, and null is returned, so the caller cannot
	    // tell whether sharing succeeded.
	    try {
	      service.permissions().insert(fileId, permission).execute();
	    } catch (IOException e) {
	      e.printStackTrace();
	    }  catch (Exception e) {
			 e.printStackTrace();
		  }
	    return null;
	  }
	
	/**
	 * Get a link to share the item
	 * @param mDrive
	 * @param mFileId
	 * @return String containing the link. 
	 * @throws IOException 
	 */
	public static String getShareLink(Drive mDrive, String mFileId) throws IOException{
		// The link is the file's download URL from its metadata; request failures propagate to the
		// caller.
		File file = mDrive.files().get(mFileId).execute();
        return file.getDownloadUrl();
	}

	
	public void startProgressDialogForGoogleConnect(Context context) {

		// A new dialog is built on every call, but it replaces the stored one only when none is
		// stored or the stored one is hidden, so a visible dialog is reused rather than stacked.
		Showdial showDial = new Showdial(context, 0);
		
		if(MainClass.getMainObj().getShowDial() == null){
			MainClass.getMainObj().setShowDial(showDial);
		}
		
		if(!MainClass.getMainObj().getShowDial().isShowing()) {
			MainClass.getMainObj().setShowDial(showDial);
			MainClass.getMainObj().getShowDial().setMessage(CollabUtility.getResourceString(main.currentContext,
					R.string.DRIVE_ADAPTER_LOADING_PLEASE_WAIT));
			MainClass.getMainObj().getShowDial().setCancelable(true);
			// show() can throw if the window is gone; the error is only printed.
			try {
				MainClass.getMainObj().getShowDial().show() ;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}


	
    // Logs out when the account chooser is cancelled
	DialogInterface.OnCancelListener accountCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
        	// logOut(true) runs off the UI thread, clearing the client, saved preferences, the
        	// account and the folder stack.
        	main.googleDrive.new AsyncLogout().execute();
        }
    };
	
    /**
     * Handles a pick in the account chooser. which is used as an index into a fresh copy of the
     * account list, which lines up with the dialog only if CollabUtility returns the accounts in
     * the same order both times.
     */
    public class AccountSelectionListener implements DialogInterface.OnClickListener
    {
    	CollabUtility.Google_Auth_Task auth_task_Purpose;
    	Context context;

    	public AccountSelectionListener(CollabUtility.Google_Auth_Task auth_task, Context mcontext)
    	{
    		this.auth_task_Purpose = auth_task ;
    		this.context = mcontext;
    	}
    	
    	@Override
		public void onClick(DialogInterface dialog, int which)
        {
			Account[] accounts = CollabUtility.getListOfAccounts(main.currentContext);
			if(accounts[which] != null ) {
				// Choosing a different account than the cached one first drops the client and the
				// saved preferences, so the old token is not reused for the new account.
				if(main.googleDrive.getAccount(context) != null 
						&& !main.googleDrive.getAccount(context).equals(accounts[which]))
				{
					deAllocateDrive(true); // need to remove account & authtoken from prefs
				}
				switch (auth_task_Purpose) {
				
				case GETLIST:{
					// An account is applied only if the current screen matches the purpose: the
					// Drive browser for GETLIST, the multimedia screen for UPLOADFILE. Otherwise
					// nothing connects.
					if(main.currentContext!=null && (main.currentContext instanceof CGoogleDriveActivity)) {                       
						main.googleDrive.setAccount(accounts[which]);
						main.googleDrive.new AsyncDriveConnect(main.currentContext, true,false).execute("");
					}
				}
                    break;
				
				case UPLOADFILE:
				{	
					if(main.currentContext!=null && (main.currentContext instanceof CMultimediaActivity)) {
						main.googleDrive.setAccount(accounts[which]);
						main.googleDrive.new AsyncDriveConnect(main.currentContext, true, true).execute("");
					}
				}
					break;
				default:
					break;
				}
			} else {
				// No account at that index: the cache is cleared and the user is asked to pick or
				// create an account.
				main.googleDrive.setAccount(null);
				CollabUtility.showToastLong(main.currentContext, CollabUtility.getResourceString(main.currentContext,
						R.string.GOOGLE_SELECT_CREATE_ACCOUNT));
			}
			
			main.setUIChanged(true);	
        }
	}			
    
    /**
	 * Dismiss Google connect progress dialog
	 */
	public void dismissDriveConnectProgress()
	{
		if(MainClass.getMainObj().getShowDial() != null ) {
			MainClass.getMainObj().getShowDial().setOnDismissListener(null);
			MainClass.getMainObj().getShowDial().setOnCancelListener(null); 
		}
		MainClass.getMainObj().hideShowDial();
	}
	
	/**
	 * Connects to Google Drive, asking for an account or an auth token when needed,
	 * then lists the current folder or starts the pending upload.
	 */
	public class AsyncDriveConnect extends AsyncTask<String, CollabUtility.Google_Connect_Task, String> {

		Context context;
		Boolean showProgressDialForDrive= false;
		Boolean isAuthForUpload= false;
		/**
		 * Drives the connect steps. onPreExecute chooses GETACCOUNT, FETCHOAUTH or
		 * CONNECTIONINPROGRESS; doInBackground acts only on CONNECTIONINPROGRESS; onPostExecute
		 * dispatches on the result. GoogleDriveUploadAuthenticate reads it too.
		 */
		CollabUtility.Google_Connect_Task google_connect_task_drive = CollabUtility.Google_Connect_Task.NOTASK; 
		
		public AsyncDriveConnect(Context context,Boolean showprogressdial, Boolean isauthforupload) {
			this.context = context;
			showProgressDialForDrive = showprogressdial;
			this.isAuthForUpload = isauthforupload;
			google_connect_task_drive = CollabUtility.Google_Connect_Task.INIT;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// GETACCOUNT is the default, so a missing or blank account name always leads to the
			// chooser.
			google_connect_task_drive = CollabUtility.Google_Connect_Task.GETACCOUNT;
			if(main.googleDrive.getAccount(this.context) != null) {
				String accntName = main.googleDrive.getAccount(this.context).name;
				if(accntName != null && !"".equals(accntName.trim()) && !"NULL_VALUE".equals(accntName)){
						// The progress dialog appears only when an account is known; without one
						// the chooser dialog is shown instead.
						startProgressDialogForGoogleConnect(this.context);
					if(main.googleDrive.getDrive() == null){
						google_connect_task_drive = CollabUtility.Google_Connect_Task.FETCHOAUTH;
					} else {
						google_connect_task_drive = CollabUtility.Google_Connect_Task.CONNECTIONINPROGRESS;
					}
				} else {
					google_connect_task_drive = CollabUtility.Google_Connect_Task.GETACCOUNT;
				}
			} else {
				google_connect_task_drive = CollabUtility.Google_Connect_Task.GETACCOUNT;
			}
			main.setUIChanged(true);
		}

		@Override
		protected String doInBackground(String... params) {
			String result_drive = null;
			if(google_connect_task_drive == CollabUtility.Google_Connect_Task.CONNECTIONINPROGRESS){
				if(main.googleDrive.getDrive() != null ) {
					try {   
						String RootFolderID;
						// The first successful connect reads the root ID from the network and
						// pushes it only if the stack is empty. Later connects reuse the stack
						// top, the folder being viewed, without a request.
						if(!main.googleDrive.getIsAuthenticated()){
							/*Checking current Drive connection authentication and getting its root folder*/
							RootFolderID = getBaseDriveID(main.googleDrive.getDrive());
							main.googleDrive.setIsAuthenticated(true);
							
							if(main.googleDrive.folderStack.size()<=0){
								main.googleDrive.folderStack.push(RootFolderID);
							}
						}else{
							RootFolderID = main.googleDrive.folderStack.peek();
						}
						// A blank or null ID counts as an authentication failure even though no
						// exception was thrown.
						if(!(RootFolderID == null || RootFolderID.trim().isEmpty())){
							google_connect_task_drive =  CollabUtility.Google_Connect_Task.CONNECTIONSUCCESS;
							
						}else{
							google_connect_task_drive =  CollabUtility.Google_Connect_Task.AUTHENTICATION_FAILED;
						}
					} catch (IOException e1) {
						e1.printStackTrace();
						google_connect_task_drive =  CollabUtility.Google_Connect_Task.AUTHENTICATION_FAILED;
					}
				}else{
					google_connect_task_drive =  CollabUtility.Google_Connect_Task.AUTHENTICATION_FAILED;
				}
			}
			return result_drive;
		}

		/**
		 * On post execute of this asynctask.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			switch (google_connect_task_drive) {
								
			case CONNECTIONSUCCESS:{
				// In upload mode, an upload starts only if a file was registered in
				// curSelectedUploadFileInfo; otherwise this just closes the dialog.
				if(isAuthForUpload){
						if(main.googleDrive.getIsAuthenticated() && curSelectedUploadFileInfo!=null){
							main.googleDrive.new GoogleDriveUploadAuthenticate(main.currentContext,curSelectedUploadFileInfo).execute("");
						}
					dismissDriveConnectProgress();	
				}else{
					if(main.googleDrive.getIsAuthenticated()){
						// Lists the folder on top of the stack, so after back navigation the
						// listing resumes where the user was.
						main.googleDrive.new AsyncRetrieveFileList(this.context, PojoCloudFile.DriveType.GoogleDrive, showProgressDialForDrive).execute(main.googleDrive.folderStack.peek());
					}
				}
			}	
				break;
				
			case AUTHENTICATION_FAILED:{
				MainClass.getMainObj().hideShowDial();
				CollabUtility.showToastLong(this.context, CollabUtility.getStringResource(
						this.context.getResources(), R.string.GOOGLE_AUTHENTICATION_FAILED));
				dismissDriveConnectProgress();
			}
				break;
			case FETCHOAUTH:{
				// The flow continues in the AccountManager callback: AsyncProcessAccount fetches
				// the token and, on success, starts a new AsyncDriveConnect.
				processAccountSelected(main.googleDrive.getAccount(this.context),this.context,showProgressDialForDrive, isAuthForUpload );
			}
			break;
			case NOTASK:
			case INIT:
				dismissDriveConnectProgress();
				break;

			case GETACCOUNT:{
					
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
					
					// Dialog rows are built from this array, and AccountSelectionListener fetches
					// the list again and indexes it with the tapped row.
					final Account[] accounts =CollabUtility.getListOfAccounts(context);
					alertDialogBuilder.setTitle(CollabUtility.getResourceString(context,
							R.string.MULTIMEDIA_SELECT_GOOGLE_ACCOUNT));
					String[] values = new String[accounts.length];
					for (int i = 0; i < accounts.length; i++) {
						values[i] = accounts[i].name;
					}
					AccountSelectionListener accountList;
					if(isAuthForUpload)
					{
						accountList = new AccountSelectionListener(CollabUtility.Google_Auth_Task.UPLOADFILE,context);
					}
					else
					{
						accountList = new AccountSelectionListener(CollabUtility.Google_Auth_Task.GETLIST,context);
					}
					
					alertDialogBuilder.setItems(values, accountList);				
					Dialog dlgGoogleAccount = alertDialogBuilder.create();
					// Cancelling the account chooser logs out
					dlgGoogleAccount.setOnCancelListener(accountCancelListener);
					dlgGoogleAccount.show();
		
					// The connect progress is hidden because the chooser is now waiting for the
					// user.
					dismissDriveConnectProgress();
				}
					break;	
			default :
				break;
			}
			
			main.setUIChanged(true);
		}	
	}
	
	/**
	 * Lists the files of the given drive folder into cloudFileList.
	 */
	public class AsyncRetrieveFileList extends AsyncTask<String, String, String> {

		Context context;
		PojoCloudFile.DriveType driveType;
		Boolean showProgressDial;
		
		public AsyncRetrieveFileList(Context context, PojoCloudFile.DriveType driveType, Boolean showProgressDial) {
			this.context = context;
			this.driveType = driveType;
			this.showProgressDial = showProgressDial;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Showdial showDial = new Showdial(this.context, 0);
			// The context must be an Activity. The owner activity decides below whether the dialog
			// is shown and the back button announced.
			showDial.setOwnerActivity((Activity) this.context);
			
			if(MainClass.getMainObj().getShowDial() == null){
				MainClass.getMainObj().setShowDial(showDial);
			}
			
			if(!MainClass.getMainObj().getShowDial().isShowing()) {
				MainClass.getMainObj().setShowDial(showDial);
				MainClass.getMainObj().getShowDial().setMessage(CollabUtility.getResourceString(main.currentContext,
						R.string.DRIVE_ADAPTER_LOADING_PLEASE_WAIT));
				MainClass.getMainObj().getShowDial().setCancelable(true);
				if(showDial.getOwnerActivity() instanceof CGoogleDriveActivity) {
					// The dialog and the back-button notification only happen when the loading
					// dialog is not already visible and the owner is the Drive browser.
					if(showProgressDial) {
						try {
							MainClass.getMainObj().getShowDial().show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					main.setUIChanged(true);
					main.notifyObserver("BACKBUTTONVISIBLE");
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			if(main.googleDrive.getIsAuthenticated()) {
				try {
					// params[0] is the folder ID to list, normally the top of folderStack.
					ArrayList<PojoCloudFile> listofGoogleDocs = main.googleDrive.listByFolderID(params[0]);
					// cloudFileList is replaced with the newly listed files.
					if(listofGoogleDocs != null) {
						// If listByFolderID throws, this assignment is skipped, so the previous
						// listing stays visible.
						main.googleDrive.cloudFileList = new ArrayList<PojoCloudFile>();
						main.googleDrive.cloudFileList.addAll(listofGoogleDocs);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only a dialog owned by the Drive browser is hidden here, so dialogs from other
			// screens are left alone.
			if(main.getShowDial() != null && main.getShowDial().isShowing()
					&& main.getShowDial().getOwnerActivity() instanceof CGoogleDriveActivity) {
				Log.v("CGetSkyDriveRootList", " step3");
				main.hideShowDial();
			}
			if((Activity)main.currentContext instanceof CGoogleDriveActivity) {
				// Observers are told to refresh only if the user is still on the Drive browser.
				main.notifyObserver("DOWNLOADINGFILE");
				main.setUIChanged(true);
			}
		}
	}

	/**
	 * Gets the auth token of the selected account and sets up the drive with it.
	 */
    public class AsyncProcessAccount extends AsyncTask<AccountManagerFuture<Bundle>, String, Boolean>{
    	Context context = null;
    	Boolean showProgressDial = false;
    	Boolean isAuthForUpload = false;
    	
    	public AsyncProcessAccount(Context context, Boolean showprogressdial, Boolean isauthforupload)
    	{
    		this.context = context;
    		showProgressDial = showprogressdial;
    		isAuthForUpload = isauthforupload;
    	}
       
		@Override
        protected Boolean doInBackground(AccountManagerFuture<Bundle>... params) {
			Boolean result = false;
			try {
				String authToken = "";
				String account_name ="";
				// getResult blocks until AccountManager finishes, which is why it runs here and
				// not on the UI thread. A cancelled request throws OperationCanceledException and
				// a missing token fails at trim; both end in a catch and return false.
				authToken = params[0].getResult()
						.getString(AccountManager.KEY_AUTHTOKEN);
				account_name = params[0].getResult().getString(AccountManager.KEY_ACCOUNT_NAME);
				if(!authToken.trim().isEmpty()){
					main.googleDrive.setAuthToken(authToken);
					try {
						// The token is validated with a throwaway client first; only after a
						// non-blank root ID is a second client built and kept.
						String root_id = getBaseDriveID(getDriveService(authToken, this.context));
						if(root_id!=null && !root_id.trim().isEmpty()){
							main.googleDrive.setDrive(getDriveService(authToken,this.context));
							// The account is saved and then read back from preferences, so the
							// cached account is the one getAccountFromPrefs will resolve later.
							saveAccountToPrefs(account_name,authToken,this.context);
							main.googleDrive.setAccount(getAccountFromPrefs(this.context));	
							main.googleDrive.folderStack.push(root_id);
							main.googleDrive.setIsAuthenticated(true);
							result=true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (OperationCanceledException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return result;
        }
        
        @SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Boolean isAuthenticated)
        {
        	super.onPostExecute(isAuthenticated);
        	
        	// On success with the dialog flag set, the new AsyncDriveConnect finds both an account
        	// and a client and goes to CONNECTIONINPROGRESS, so it lists or uploads at once.
        	// Without the flag only a toast is shown. Failure logs out and clears preferences.
        	if (isAuthenticated) 
    		{
        		/* If current thread is expected to show progress dialog and process by connecting drive*/
        		if(showProgressDial)
        		{
        			new AsyncDriveConnect(this.context ,showProgressDial,isAuthForUpload).execute();                                
        		}
        		else
        		{
        			CollabUtility.showThreadFreeToastLong(this.context,CollabUtility.getResourceString(this.context,
        					R.string.GOOGLE_DRIVE_AUTHETICATED_FOR_FILEUPLOAD));
        		}
        		
    		}
        	else
        	{
        		CollabUtility.showToastLong(this.context, CollabUtility.getStringResource(
						this.context.getResources(), R.string.GOOGLE_AUTHENTICATION_FAILED));
        		new AsyncLogout().execute();
        	}
        }
	}
    
    /**
     * Releases the drive and clears the listed files.
     * @param removePref
     * @return true if a drive was connected
     */
	public boolean logOut(boolean removePref)
	{
		// Reports whether a client existed before clearing, which AsyncLogout uses to decide
		// whether to show its toast.
		boolean wasLoggedIn = false;
		
		if (main.googleDrive.getDrive() != null)
		{
			wasLoggedIn = true;
		}
		main.googleDrive.deAllocateDrive(removePref);
		// A new empty list replaces the listing instead of clearing the old object.
		main.googleDrive.cloudFileList = new ArrayList<PojoCloudFile>();
		
		return wasLoggedIn;
	}

	public void deAllocateDrive(boolean removepref) {
		final AccountManager accountManager = AccountManager.get(main.currentContext);
		// Invalidating the token in AccountManager's cache makes the next getAuthToken request
		// fetch a new token instead of returning the same one.
		accountManager.invalidateAuthToken("com.google", getAuthToken());
		main.googleDrive.setDrive(null);
		// With removepref false, the saved account and token stay, so a later connect can restore
		// the account without the chooser.
		if (removepref) {
			main.googleDrive.clearGoogleDriveKeys(main.currentContext);
			main.googleDrive.setAccount(null);
		}
		main.googleDrive.folderStack.clear();
	}
	
	/**
	 * AsyncTask responsible for logging out from Google Drive
	 * this class executes logOut() internally which in turn executes deAllocateDrive().
	 */
	public class AsyncLogout extends AsyncTask<Void, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(Void... params) {
			// Always removes the saved preferences along with the client.
			return logOut(true);
		}
		
		/**
		 * Revoking Access from Google API after log out from Google Drive
		 */
		void RevokeAcess(){
	    	try {
				HttpClient client = new DefaultHttpClient();
				// The current token is posted as a query parameter, and the response is not
				// inspected.
				HttpPost post = new HttpPost("https://accounts.google.com/o/oauth2/revoke?token="+ main.googleDrive.getAuthToken()); 
				client.execute(post);
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// The logout toast appears only when getLcBConnected is true and a client existed; the
			// feature view is refreshed either way.
			if (main.getLcBConnected() && result) {
				CollabUtility.showThreadFreeToastLong(main.currentContext, CollabUtility
						.getResourceString(main.currentContext, R.string.GOOGLE_DRIVE_LOGOUT));                            
			}

			main.setFeatureView(main.currentContext);
		}
	}
	
	/**
	 * Pending upload shared between tasks: set when GoogleDriveUploadAuthenticate is created, read
	 * by AsyncDriveConnect's upload branch after a token fetch, and cleared once the upload task
	 * starts.
	 */
	FileUploadingInfo curSelectedUploadFileInfo;
	
	/**
	 * Google authentication before uploading files 
	 */
	public class GoogleDriveUploadAuthenticate extends AsyncDriveConnect{

		FileUploadingInfo fileInfo;
		
		public GoogleDriveUploadAuthenticate(Context context, FileUploadingInfo fileinfo) {
			// Always runs in upload mode with the progress dialog, so a token fetch leads
			// AsyncProcessAccount back into a connect with the upload flag.
			super(context, true, true);
			fileInfo = fileinfo;
			curSelectedUploadFileInfo = fileinfo;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			main.setUIChanged(true);
		}
		@Override
		protected String doInBackground(String... params) {
			super.doInBackground(params);
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			// Every state except CONNECTIONSUCCESS goes to the parent. For example, FETCHOAUTH
			// leads to the token fetch, then AsyncDriveConnect, which starts a new
			// GoogleDriveUploadAuthenticate for curSelectedUploadFileInfo, and that one ends here
			// in CONNECTIONSUCCESS.
			switch (google_connect_task_drive) {
			case NOTASK:
			case INIT:
			case GETACCOUNT:
			case AUTHENTICATION_FAILED:
			case FETCHOAUTH:
			case OAUTHAVAILABLE:
			case CONNECTIONINPROGRESS:
			case LISTINGFILE:
			case LISTINGSUCCESS:	
			{
				super.onPostExecute(result);
			}
			break;
			
			case CONNECTIONSUCCESS:{
				dismissDriveConnectProgress();
				
				// Starts AsyncGoogleDriveFileUploading with the file this task was created for.
				new AsyncGoogleDriveFileUploading(this.context, fileInfo).execute("");
				// Clearing the pending file stops later connects from starting this upload again.
				curSelectedUploadFileInfo = null;
				}
				break;
				
			default:
				break;
			}
			
			main.setUIChanged(true);
		}
		
	}
}
