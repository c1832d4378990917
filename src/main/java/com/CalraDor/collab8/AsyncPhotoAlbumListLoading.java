/*
 * Builds the photo-album list held on the shared main object. It queries the device's external
 * image store for file paths and records the first image found under each distinct parent folder
 * name. It then counts the supported image and video files directly inside that folder into
 * main.photoAlbumCntMap. onPreExecute shows a loading dialog, doInBackground does the scan on a
 * worker thread, and onPostExecute notifies observers, hides the dialog, and shows a toast when no
 * file was counted.
 */
package com.CalraDor.collab8;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.Welnonex.collaboration.R;
import com.CalraDor.collab8.Pojo.MediaFileType;
import com.CalraDor.collab8.Pojo.MediaImageInformation;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.projectionlibrary.Logger;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.io.FilenameUtils;

public class AsyncPhotoAlbumListLoading extends
		AsyncTask<Void, AsyncPhotoAlbumListLoading.MediaFileInfo, Void> {

	private static final String TAG = "AsyncMediaListLoading";
	private MainClass main;
	int imageCount = 0;
	public int actual_image_column_index;
	/**
	 * The cursor, its column index and the current file and path are fields that each run of
	 * getGalleryImage overwrites, so they only describe the row last read.
	 */
	public Cursor imagecursor;
	private int chatCount;
	File currentFile;
	String currentPath;

	public AsyncPhotoAlbumListLoading() {
		main = MainClass.getMainObj();
		Logger.addRecordToLog(TAG
				+ " AsyncPhotoAlbumListLoading constructor called");

	}

	/**
	 * getting Image using this method
	 */
	private void getGalleryImage() {
		System.gc();
		// The count map and album lists are cleared first, so a repeated run rebuilds the counts
		// instead of adding to the previous ones.
		main.photoAlbumCntMap.clear();

		Logger.addRecordToLog(TAG
				+ "  getGalleryImage called after ShowDial Show");
		main.clearAllPhotoAlbumArrayList();

		String[] projection = { MediaStore.MediaColumns.DATA };
		imagecursor = null;
		// managedQuery ties the cursor to the Activity's lifecycle, so main.currentContext must be
		// an Activity or the cast throws ClassCastException; the null selection and sort order ask
		// for every image row in provider order.
		imagecursor = ((Activity) main.currentContext).managedQuery(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);

		if (imagecursor != null) {

			// getColumnIndexOrThrow throws IllegalArgumentException if the DATA column is absent,
			// instead of returning -1.
			actual_image_column_index = imagecursor.getColumnIndexOrThrow( MediaStore.MediaColumns.DATA );
			imageCount = imagecursor.getCount();
			for (int i = 0; i < imageCount; i++) {
				imagecursor.moveToPosition(i);
				currentPath = imagecursor
						.getString(actual_image_column_index);
				currentFile = new File(currentPath);
				// File.length() returns 0 both for a missing file and for an empty one, so stale
				// provider rows and zero-byte files are skipped.
				if (currentFile.length() > 0) {
					String folderName = currentFile.getAbsoluteFile()
							.getParentFile().getName();
					String folderAbsolutePath = currentFile.getParent();
					// Folders are told apart by name only, not by full path: with /a/Camera/x.jpg
					// and then /b/Camera/y.jpg, only /a/Camera is listed and counted.
					if (!(main.folderNameList.contains(folderName))) {
						main.folderNameList.add(folderName);
						// Column 0 is the DATA column because the projection has a single entry,
						// so this reads the same path again.
						currentPath = imagecursor.getString(0);
						main.folderContainingImageList
								.add(new MediaImageInformation(folderName,
										currentPath, folderAbsolutePath));
						// Each folder is walked once, when its name first appears, so its count
						// comes from the directory listing and not from the provider rows.
						getImageCount(folderAbsolutePath, currentPath);
						main.setUIChanged(true);
					}
				}
			}
			Logger.addRecordToLog(TAG + " getGalleryImage called");

			main.setUIChanged(true);
			main.notifyObserver("LoadFileForPhotoAlbum");
		}
	}

	private void getImageCount(String folderAbsolutePath, String imagePath) {
		File file = new File(folderAbsolutePath);
		walkdir(file);

	}

	/**
	 * These are substring matches on the absolute path, so
	 * /storage/emulated/0/Android/data/app/pic.jpg is rejected.
	 */
	ArrayList<String> excludedPaths = new ArrayList<String>(Arrays.asList(
			"Android/data", "Android/obb"));
	FileFilter mediaFileFilter = new FileFilter() {
		@Override
		public boolean accept(File file) {
			for (String path : excludedPaths) {
				if (file.getAbsolutePath().contains(path)) {
					return false;
				}
			}
			// Only directories named cache, in any letter case, are rejected; a plain file named
			// cache still passes.
			if (file.isDirectory()
					&& file.getName().toLowerCase().equals("cache")) {
				return false;
			}

			return true;
		}
	};

	@Override
	protected Void doInBackground(Void... params) {

		getGalleryImage();
		Logger.addRecordToLog(TAG
				+ "  doInBackground called after ShowDial Show");

		main.setUIChanged(true);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		main.notifyObserver("UpdateList");
		main.notifyObserver("ShowDialHide");
		// An empty count map means no supported media file was found in any folder.
		if (main.photoAlbumCntMap.size() == 0) {

			CollabUtility.showToastLong(main.currentContext,
					CollabUtility.getStringResource(
							main.currentContext.getResources(),
							R.string.PHOTO_ALBUM_ITEM_SIZE_LIST));
		}
		main.setUIChanged(true);

	}

	@Override
	protected void onProgressUpdate(MediaFileInfo... values) {
		super.onProgressUpdate(values);
		Logger.addRecordToLog(TAG
				+ "  onProgressUpdate called after ShowDial Show " + values);
		main.setUIChanged(true);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Logger.addRecordToLog(TAG
				+ " AsyncPhotoAlbumListLoading onPreExecute called");

		// The new dialog is stored on main and read back through getShowDial before the message is
		// set and the dialog is shown.
		Showdial showdial = new Showdial(main.currentContext, 0);
		
		Logger.addRecordToLog(TAG
				+ "  onPreExecute called before ShowDial Show");
		MainClass.getMainObj().setShowDial(showdial);
		MainClass.getMainObj()
				.getShowDial()
				.setMessage(
						CollabUtility.getResourceString(main.currentContext,
								R.string.LOADING_PLEASE_WAIT));
		MainClass.getMainObj().getShowDial().show();
		main.setUIChanged(true);

	}

	/**
	 * Pairs a media type and a file with an add flag. As a non-static inner class, it needs an
	 * enclosing task instance to be created.
	 */
	public class MediaFileInfo {
		public MediaFileType fileType;
		public File Fileinfo;
		public Boolean isAdd;

		public MediaFileInfo(MediaFileType type, File fileinfo, Boolean isAdd) {
			super();
			this.fileType = type;
			this.Fileinfo = fileinfo;
			this.isAdd = isAdd;
		}

	}

	/**
	 * Looks only at the direct entries of dir: directories are skipped, hidden files are skipped,
	 * and a file counts when its lowercased extension is in either supported set. For example, a
	 * folder holding a.JPG, b.mp4, .c.jpg and notes.txt gets a count of 2 if jpg and mp4 are
	 * supported.
	 */
	public void walkdir(File dir) {

		File listFile[] = dir.listFiles(mediaFileFilter);
		if (listFile != null) {

			for (int i = 0; i < listFile.length; i++) {
				if (listFile[i].isDirectory() && !listFile[i].isHidden()) {
					// Subfolders are not walked.
				} else {
					if (!(listFile[i].isHidden())) {

						String ext = FilenameUtils.getExtension(listFile[i]
								.getName());
						if (CollabUtility.supportedImageFileTypes
								.contains(ext.toLowerCase())
								|| CollabUtility.supportedVideoFileTypes
										.contains(ext.toLowerCase())) {
							// This is the name of the parent directory, which is the name of the
							// folder being walked.
							String folderName = new File(
									listFile[i].getAbsolutePath())
									.getAbsoluteFile().getParentFile()
									.getName();
							Logger.addRecordToLog(TAG + " FILE PATH "
									+ listFile[i].getAbsolutePath());
							// The nested checks come down to this: the folder's count is set to 1
							// when it is absent and is otherwise increased by one.
							if (main.photoAlbumCntMap.size() != 0) {
								if (main.photoAlbumCntMap.size() > 0) {
									if (main.photoAlbumCntMap
											.containsKey(folderName)) {
										if (main.photoAlbumCntMap
												.containsKey(folderName)) {
											chatCount = 0;
											chatCount = main.photoAlbumCntMap
													.get(folderName);

											chatCount++;
											main.photoAlbumCntMap.put(
													folderName, chatCount);
										}
									} else {
										main.photoAlbumCntMap.put(folderName, 1);
									}
								}
							} else {
								main.photoAlbumCntMap.put(folderName, 1);
							}
							System.gc();
						}
					}
				}
			}

		}

	}

}
