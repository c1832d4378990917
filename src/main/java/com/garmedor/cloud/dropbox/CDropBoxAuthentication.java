/*
 * Signs in to Dropbox, stores the access token and lists folder contents into the shared MainClass
 * file list. It can also give back a shared link for a path. buildSessionForDropBox starts the
 * PKCE sign-in, and getAccessToken later saves the token that sign-in produced.
 * retrieveAccessToken reads that saved token for listing and link lookups. setAccessTokenNull
 * erases it. Listing results reach the UI only through MainClass's list and observer
 * notifications.
 */
package com.garmedor.cloud.dropbox;

import android.content.Context;
import android.content.SharedPreferences;

import com.Welnonex.collaboration.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garmedor.cloud.FileDownloadingInfo;
import com.garmedor.cloud.PojoCloudFile;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2Base;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.sharing.DbxUserSharingRequests;
import com.dropbox.core.v2.sharing.ListSharedLinksResult;
import com.dropbox.core.v2.sharing.RequestedVisibility;
import com.dropbox.core.v2.sharing.SharedLinkMetadata;
import com.dropbox.core.v2.sharing.SharedLinkSettings;
import com.qrcodereader.AESEncryption;

import java.util.Date;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class CDropBoxAuthentication {
	private static String Tag = "CDropBoxAuthentication";
	AESEncryption aesEncryption = new AESEncryption();
	/**
	 * Set to true when sign-in starts and back to false when the token is cleared.
	 */
	public Boolean isReturningFromAuth = false;

	
	/**
	 * The flag is raised before the Dropbox sign-in flow opens; the app key lives in a string
	 * resource and is passed through AESEncryption.decrypt1 first.
	 */
	public void buildSessionForDropBox(Context context){
		isReturningFromAuth = true;

		DbxRequestConfig requestConfig = DropboxClient.requestConfig(context);
		Auth.startOAuth2PKCE(context, AESEncryption.decrypt1(context.getString(R.string.DropboxAppKey)), requestConfig, DropboxClient.host(), null);
	}

	/**
	 * Auth.getOAuth2Token gives the token from a finished sign-in, or null if there is none. Only
	 * a non-null token is saved, using the same preference-file and key expressions as
	 * retrieveAccessToken. commit writes synchronously.
	 */
	public String getAccessToken(Context context) {

		String accessToken = Auth.getOAuth2Token(); //fetch the access token from the finished authorization

		if (accessToken != null) {     
			//Store accessToken in SharedPreferences
			SharedPreferences prefs = context.getSharedPreferences(AESEncryption.decrypt1(""), Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString(AESEncryption.decrypt1(""), accessToken);
			edit.commit();
		}

		return accessToken;
	}


	/**
	 * Takes the token from MainClass's dropBoxAuthentication instance, not from this object, and
	 * lists the folder named by objGDInfo.
	 */
	public void getDropBoxJsonData(FileDownloadingInfo objGDInfo){
		MainClass main = MainClass.getMainObj();
		String accessToken = main.dropBoxAuthentication.retrieveAccessToken(main.currentContext);


		// The Dropbox v2 API names its root folder with an empty path, so "/" is rewritten before
		// the listing request.
		if (objGDInfo.getFilePath().equals("/")) {
			objGDInfo.setFilePath("");
		}

		// Builds the client from the stored token and hands the path to FetchDropBoxList; results
		// come back only through the two callback methods below.
		new FetchDropBoxList(
				DropboxClient.getClient(accessToken, main.currentContext),
				objGDInfo.getFilePath(),
				new FetchDropBoxList.Callback() {
					@Override
					public void onDataLoaded(ListFolderResult result) {
						MainClass main = MainClass.getMainObj();
						// Cleared before refilling, so the shared list holds only this folder's
						// entries.
						main.listOfCloudFile.clear();

						for (Metadata metadata : result.getEntries()) {
							PojoCloudFile root = null;
							Boolean getDir;
							if (metadata instanceof FolderMetadata) {

								FolderMetadata objGMeta = (FolderMetadata) metadata;

								String strName = metadata.getName();
								String strPath = metadata.getPathDisplay();

								// A folder has no file type, whatever dots its name holds.
								String strFileType = "";
								// A folder keeps its full name in both name fields, uses its
								// display path as id and path, and gets size 0 and the current
								// time as its date.
								String strFileNameWithoutExtension = strName;

								// For folders the last clause always holds, because the type is
								// "", so every folder is added and marked as a directory.
								if(CollabUtility.supportedImageFileTypes.contains(strFileType.toLowerCase()) ||  CollabUtility.supportedPdfFile.contains(strFileType.toLowerCase())
										|| CollabUtility.supportedVideoFileTypes.contains(strFileType.toLowerCase()) || strFileType.equals("") ) {													
									root  = (new PojoCloudFile(strPath, strFileNameWithoutExtension, strFileType, 0, strPath, strName, PojoCloudFile.DriveType.DropBox, -1, -1,  new Date()));
									if (strFileType.trim().equals("")) {
										getDir = true;
									} else {
										getDir = false;
									}
									root.setIsDir(getDir);
								}else{
									continue;//if filetype is not supported then dont show it
								}

							} else if (metadata instanceof FileMetadata) {

								FileMetadata objGMeta = (FileMetadata) metadata;

								String strName = metadata.getName();
								Date strlastModifinedDateTime = objGMeta.getServerModified();
								String strId = metadata.getPathDisplay();
								String strPath = metadata.getPathDisplay();
								long fileSize =  objGMeta.getSize();
								String fileRevision = objGMeta.getRev();
								String filePathLower = objGMeta.getPathLower();

								// For "report.final.PDF" the type is "PDF" (checked as "pdf") and
								// the bare name is "report.final".
								String strFileType = FilenameUtils.getExtension(strName);
								String strFileNameWithoutExtension = FilenameUtils.removeExtension(strName);

								// A file without a type is not supported either.
								if(CollabUtility.supportedImageFileTypes.contains(strFileType.toLowerCase()) ||  CollabUtility.supportedPdfFile.contains(strFileType.toLowerCase())
										|| CollabUtility.supportedVideoFileTypes.contains(strFileType.toLowerCase()) ) {													
									// A file's display path serves as both id and path; its
									// revision, lower-case path and server-modified time are kept
									// too.
									root  = (new PojoCloudFile(strId, strFileNameWithoutExtension, strFileType, fileSize, strPath, strName, PojoCloudFile.DriveType.DropBox, -1, -1,  fileRevision, filePathLower, strlastModifinedDateTime));

									if (strFileType.trim().equals("")) {
										getDir = true;
									} else {
										getDir = false;
									}
									root.setIsDir(getDir);
								}else{
									continue;//if filetype is not supported then dont show it
								}
							} else {
								// Some metadata that we don't recognize.
								continue;
							}
							
							// Entries keep the order in which Dropbox returned them.
							main.listOfCloudFile.add(root);
						}

						main.setUIChanged(true);
						
						// Counts entries after filtering, so a folder holding only unsupported
						// files also shows the empty-list message.
						if(main.listOfCloudFile.size() == 0){
							Context context = main.currentContext;
							CollabUtility.showToastLong(context, CollabUtility.getStringResource(context.getResources(), R.string.DROPBOX_DRIVE_ITME_SIZE_LIST));
						}

						main.setUIChanged(true);
						// Observers get the "DOWNLOADINGFILE" tag after the list is refilled.
						main.notifyObserver("DOWNLOADINGFILE");
						main.setUIChanged(true);
					}

					@Override
					public void onError(Exception e) {
						// The list stays as it was; the user is told why it did not load.
						MainClass main = MainClass.getMainObj();
						// Only the exception message is shown, and observers receive the same tag
						// as on success.
						CollabUtility.showToastLong(main.currentContext, " " + e.getMessage());
						main.notifyObserver("DOWNLOADINGFILE");
					}
				}
				).execute(objGDInfo.getFilePath());
	}

	/**
	 * Returns a URL for the given path, or null when no token is stored or a Dropbox call fails.
	 * These SDK calls block the calling thread.
	 */
	public String getSharedLink(String PathLowerORfileID){
		MainClass main = MainClass.getMainObj();
		String accessToken = retrieveAccessToken(main.currentContext);
		String strLink = null;

		if (accessToken != null) {
			DbxClientV2Base dbxClient = DropboxClient.getClient(accessToken, main.currentContext);

			try{
				DbxUserSharingRequests sharingRequests = dbxClient.sharing();
				// Get all shared link for the user.
				ListSharedLinksResult listSharedLinks = sharingRequests.listSharedLinksBuilder().withPath(PathLowerORfileID).start();
				List<SharedLinkMetadata> listShareLinksDetail = listSharedLinks.getLinks();
				SharedLinkMetadata metaData = null;

				// The first existing link is reused; if none exists, a public link is created with
				// every other setting left unset.
				if(listShareLinksDetail.size() > 0){
					metaData = listShareLinksDetail.get(0);
				}else{
					SharedLinkSettings linkSettings = new SharedLinkSettings(
							RequestedVisibility.PUBLIC, null, null, null,  null);
					metaData = sharingRequests.createSharedLinkWithSettings(PathLowerORfileID,  linkSettings);
				}

				strLink = metaData.getUrl();
				strLink = strLink.replace("", "?raw=1");

				return strLink;
			} catch (DbxException e) {
				return strLink;
			}
		}

		return strLink; 
	}

	/**
	 * A missing entry reads as "", and blank or whitespace-only values count as absent: "  " gives
	 * null, any other value is returned unchanged.
	 */
	public String retrieveAccessToken(Context context) {
		//check if ACCESS_TOKEN is stored on previous app launches
		SharedPreferences prefs = context.getSharedPreferences(AESEncryption.decrypt1(""), Context.MODE_PRIVATE);
		String accessToken = prefs.getString(AESEncryption.decrypt1(""), "");
		if(accessToken != null){
			if(accessToken.trim().equals("")){
				return null;
			}else{
				return accessToken;
			}
		}else{
			return null;
		}
	}

	public void setLoggedIn(boolean loggedIn) {
	}

	/**
	 * Lowers the sign-in flag and removes the token key; clear then also empties every other entry
	 * in that preference file before the synchronous commit.
	 */
	public void setAccessTokenNull(Context context){
		isReturningFromAuth = false;
		SharedPreferences prefs = context.getSharedPreferences(AESEncryption.decrypt1(""), Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.remove(AESEncryption.decrypt1(""));
		edit.clear();
		edit.commit();
	}

}
