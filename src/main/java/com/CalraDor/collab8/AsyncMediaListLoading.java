/*
 * Walks the app's internal storage folder on a background thread and reports each supported image,
 * PDF or video file as a progress event, then reports entries of MainClass's shared media lists
 * whose files no longer exist. On the UI thread, onProgressUpdate drops duplicates against the
 * shared lists and a local pending buffer, and moves the buffer into the shared list in batches
 * once it holds more than five items and the task is not paused. onPostExecute merges whatever is
 * still pending and notifies observers according to which fragment sits in the container.
 * pauseTask holds back batch merging, and the wait before the removal pass, for two seconds; each
 * new call restarts that window.
 */
package com.CalraDor.collab8;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;

import com.Welnonex.collaboration.CDocumentFragment;
import com.Welnonex.collaboration.CGalleryImageFragment;
import com.Welnonex.collaboration.CGetRoomNameFragment;
import com.Welnonex.collaboration.CMultiMediaFragment2;
import com.Welnonex.collaboration.CSelectedVideoFragment;
import com.Welnonex.collaboration.R;
import com.CalraDor.collab8.Pojo.MediaDocumentInformation;
import com.CalraDor.collab8.Pojo.MediaFileType;
import com.CalraDor.collab8.Pojo.MediaImageInformation;
import com.CalraDor.collab8.Utils.CollabUtility;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.FilenameUtils;

/**
 * The File argument of execute is not read; doInBackground always walks the path returned by
 * main.createInternalPathForStoreFile().
 */
public class AsyncMediaListLoading extends
		AsyncTask<File, AsyncMediaListLoading.MediaFileInfo, Void> {

	final private static String TAG = "AsyncMediaListLoading";
	private MainClass main;

	/**
	 * One progress event. isAdd true means a newly found file, placed in a pending list chosen by
	 * fileType; false means an entry was already removed from a shared list and only a refresh is
	 * needed.
	 */
	public class MediaFileInfo {
		public File Fileinfo;
		public Boolean isAdd;
		public MediaFileType fileType;
		public boolean selected;

		public MediaFileInfo(MediaFileType fileType, File fileinfo,
				Boolean isAdd, boolean selected) {
			super();
			this.fileType = fileType;
			this.Fileinfo = fileinfo;
			this.isAdd = isAdd;
			this.selected = selected;
		}

	}

	// Load MUlti media Fragment ref
	Fragment fragment = null;
	// / Pending List
	ArrayList<MediaImageInformation> pendingImages = new ArrayList<MediaImageInformation>();
	/**
	 * The pending lists are read and written only in onPreExecute, onProgressUpdate and
	 * onPostExecute, which AsyncTask runs on the UI thread.
	 */
	ArrayList<MediaDocumentInformation> pendingDocuments = new ArrayList<MediaDocumentInformation>();
	ArrayList<MediaDocumentInformation> pendingVideos = new ArrayList<MediaDocumentInformation>();

	Timer pauseTimer;
	/**
	 * Volatile because the UI thread and the Timer thread write it while the background thread
	 * polls it.
	 */
	volatile Boolean paused = false;
	/**
	 * True from onPreExecute until onPostExecute or onCancelled, so callers can poll it.
	 */
	public Boolean isBusy = false;

	ArrayList<String> excludedPaths = new ArrayList<String>(Arrays.asList(
			"Android/data", "Android/obb"));

	FileFilter excludeFilter = new FileFilter() {
		@Override
		public boolean accept(File file) {
			for (String ex : excludedPaths) {
				if (file.getAbsolutePath().contains(ex)) {
					return false;
				}
			}

			if (file.isDirectory() && file.getName().toLowerCase().equals("cache")) {
				return false;
			}

			return true;
		}
	};

	@SuppressLint("UseSparseArrays")
	@Override
	protected Void doInBackground(File... params) {
		try {
			// Get dest file path
			File destFileCompress = main.createInternalPathForStoreFile();
			this.walkdir(destFileCompress);

			// Sent after the walk finishes and before the removal pass, and only when the
			// container holds the document fragment.
			if (this.fragment != null
					&& this.fragment instanceof CDocumentFragment) {
				main.notifyObserver("ListLoadStart");
			}

			// wait if Paused
			while (paused) {
				// Polls every 50 ms; the pause timer clears the flag 2000 ms after the latest
				// pauseTask call, so one pause holds this loop about two seconds.
				Thread.sleep(50);
			}

			// Remover removed Files Image
			for (MediaImageInformation mediaFile : main.mediaImageList) {
				// An entry whose path no longer exists is taken out of the shared list here and
				// reported with isAdd false, which only makes onProgressUpdate send UpdateList.
				File currentFileInfo = new File(mediaFile.imagePath);
				if (!currentFileInfo.exists()) {
					main.mediaImageList.remove(mediaFile);
					publishProgress(new MediaFileInfo[] { new MediaFileInfo(
							MediaFileType.Image, currentFileInfo, false, false) });
				}
			}

			// Remove deleted Files Docment
			for (MediaDocumentInformation mediaFile : main.mediaDocumentList) {
				File currentFileInfo = new File(mediaFile.docPath);
				if (!currentFileInfo.exists()) {
					main.mediaDocumentList.remove(mediaFile);
					publishProgress(new MediaFileInfo[] { new MediaFileInfo(
							MediaFileType.PDF, currentFileInfo, false, false) });
				}
			}

			// Remove deleted Files Video
			for (MediaDocumentInformation mediaFile : main.mediaVideoList) {
				File currentFileInfo = new File(mediaFile.docPath);
				if (!currentFileInfo.exists()) {
					main.mediaVideoList.remove(mediaFile);
					publishProgress(new MediaFileInfo[] { new MediaFileInfo(
							MediaFileType.Video, currentFileInfo, false, false) });
				}
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// A cancelled task never reaches onPostExecute, so the busy flag has to be reset here as
		// well.
		isBusy = false;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Merges leftovers without checking paused, because nothing runs after this; a buffer can
		// hold more than five items if its batches arrived while paused.
		super.onPostExecute(result);
		// add Remaining Items
		main.mediaImageList.addAll(pendingImages);
		pendingImages.clear();
		// Document adding
		main.mediaDocumentList.addAll(pendingDocuments);
		pendingDocuments.clear();

		// Video adding
		main.mediaVideoList.addAll(pendingVideos);
		pendingVideos.clear();

		// For load multim edia fragment
		if (this.fragment != null
				&& (this.fragment instanceof CMultiMediaFragment2
						|| fragment instanceof CGalleryImageFragment
						|| fragment instanceof CSelectedVideoFragment
						|| fragment instanceof CGetRoomNameFragment || fragment instanceof CDocumentFragment)) {
			// UpdateList goes to any of five fragment types, but ListLoadEnd below goes to only
			// two of them.
			main.notifyObserver("UpdateList");
		}

		// Load Finish Message
		if (this.fragment != null
				&& (this.fragment instanceof CMultiMediaFragment2 || fragment instanceof CGetRoomNameFragment)) {
			main.notifyObserver("ListLoadEnd");
		}

		main.setUIChanged(true);
		isBusy = false;
	}

	// Add a found file to the pending lists, or refresh after a removal
	@SuppressWarnings("deprecation")
	@Override
	protected void onProgressUpdate(MediaFileInfo... files) {
		super.onProgressUpdate(files);
		// Only the first element is read; every publishProgress call in this class passes exactly
		// one.
		MediaFileInfo mfi = files[0];
		if (mfi.isAdd) {
			// check is image file
			if (mfi.fileType == MediaFileType.Image) {
				MediaImageInformation imageInfo = new MediaImageInformation(
						mfi.Fileinfo.getName(), mfi.Fileinfo.getAbsolutePath());
				// List.contains compares with the info class's equals, so a file already shown or
				// already pending is not queued twice.
				if (!main.mediaImageList.contains(imageInfo)
						&& !pendingImages.contains(imageInfo)) {
					pendingImages.add(imageInfo);
				}
				// flush once more than 5 elements are pending
				if (pendingImages.size() > 5) {
					// Example: the sixth distinct image raises the size to 6, which is above 5, so
					// all six are merged and the buffer is emptied; while paused the buffer keeps
					// growing and is merged on the first addition after resume or in
					// onPostExecute.
					if (paused == false) {
						main.mediaImageList.addAll(pendingImages);
						pendingImages.clear();
						// Notify Arrival of folder information
						if (this.fragment != null
								&& (this.fragment instanceof CMultiMediaFragment2
										|| fragment instanceof CGalleryImageFragment || fragment instanceof CGetRoomNameFragment)) {
							main.notifyObserver("UpdateList");
						}
					}
				}

			} else if (mfi.fileType == MediaFileType.NA) {

			}// isDoc
			else if (mfi.fileType == MediaFileType.PDF) {

				// Documents are stored with the PDF type and both extra flags false, just as
				// videos are below.
				MediaDocumentInformation docInfo = new MediaDocumentInformation(
						mfi.Fileinfo.getName(), mfi.Fileinfo.getAbsolutePath(),
						false, false);
				if (!main.mediaDocumentList.contains(docInfo)
						&& !pendingDocuments.contains(docInfo)) {
					pendingDocuments.add(docInfo);
				}
				// flush once more than 5 elements are pending
				if (pendingDocuments.size() > 5) {
					if (paused == false) {
						main.mediaDocumentList.addAll(pendingDocuments);
						pendingDocuments.clear();
						// Notify Arrival of folder information
						if (this.fragment != null
								&& (this.fragment instanceof CDocumentFragment
										|| fragment instanceof CGalleryImageFragment || fragment instanceof CGetRoomNameFragment)) {
							main.notifyObserver("UpdateList");
						}
					}
				}
			} // isVideo
			else if (mfi.fileType == MediaFileType.Video) {

				MediaDocumentInformation docInfo = new MediaDocumentInformation(
						mfi.Fileinfo.getName(), mfi.Fileinfo.getAbsolutePath(),
						false, false);
				if (!main.mediaVideoList.contains(docInfo)
						&& !pendingVideos.contains(docInfo)) {
					pendingVideos.add(docInfo);
				}
				// flush once more than 5 elements are pending
				if (pendingVideos.size() > 5) {
					if (paused == false) {
						main.mediaVideoList.addAll(pendingVideos);
						pendingVideos.clear();
						// Notify Arrival of folder information
						if (this.fragment != null
								&& (this.fragment instanceof CMultiMediaFragment2
										|| fragment instanceof CGalleryImageFragment || fragment instanceof CGetRoomNameFragment)) {
							main.notifyObserver("UpdateList");
						}
					}
				}
			}

		} else {
			// Removals have already changed the shared list in the background, so this only asks
			// matching fragments to redraw.
			if (this.fragment != null
					&& (this.fragment instanceof CMultiMediaFragment2
							|| fragment instanceof CGalleryImageFragment
							|| fragment instanceof CSelectedVideoFragment || fragment instanceof CGetRoomNameFragment || fragment instanceof CDocumentFragment)) {
				// Notify Arrival of folder information
				main.notifyObserver("UpdateList");
			}
		}
		main.setUIChanged(true);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPreExecute() {
		// The fragment is looked up here on the UI thread; it stays null when there is no current
		// context, and then every notification gated on it is skipped.
		super.onPreExecute();

		// Load Observer
		if ((Activity) main.getMainObj().currentContext != null)
			this.fragment = ((Activity) main.getMainObj().currentContext)
					.getFragmentManager().findFragmentById(R.id.container);

		// Set Busy
		isBusy = true;
		main.setUIChanged(true);

		// Only the video list is emptied, so videos are rebuilt from the walk, while images and
		// documents are kept and refound files are filtered out as duplicates.
		main.mediaVideoList.clear();

		pendingDocuments.clear();
		pendingImages.clear();

		pendingVideos.clear();

		// Set UpdateUi
		main.setUIChanged(true);
	}

	public void pauseTask() {
		paused = true;
		if (pauseTimer != null) {
			// Cancelling the earlier timer keeps it from clearing paused before 2000 ms have
			// passed since this latest call.
			pauseTimer.cancel();
		}
		pauseTimer = new Timer();
		pauseTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's own thread.
				resumeTask();
			}
		}, 2000);
	}

	public void resumeTask() {
		paused = false;
	}

	public AsyncMediaListLoading() {
		main = MainClass.getMainObj();
	}

	@SuppressLint("DefaultLocale")
	public void walkdir(File dir) {
		// listFiles returns null when dir is not a readable directory, and then nothing is
		// reported for it.
		File listFile[] = dir.listFiles();
		if (listFile != null) {
			for (int i = 0; i < listFile.length; i++) {
				// A hidden directory falls through to the else branch, where the isHidden check
				// skips it, so its whole subtree is never visited.
				if (listFile[i].isDirectory() && !listFile[i].isHidden()) {
					walkdir(listFile[i]);
				} else {
					if (!listFile[i].isHidden()) {
						String ext = FilenameUtils.getExtension(listFile[i]
								.getName());
						// The checks run in the order image, PDF, video, and the first set
						// containing the lowercased extension decides the type.
						if (CollabUtility.supportedImageFileTypes
								.contains(ext.toLowerCase())) {
							publishProgress(new MediaFileInfo[] { new MediaFileInfo(
									MediaFileType.Image, listFile[i], true,
									false) });

						} else if (CollabUtility.supportedPdfFile.contains(ext
								.toLowerCase())) {
							publishProgress(new MediaFileInfo[] { new MediaFileInfo(
									MediaFileType.PDF, listFile[i], true, false) });
						} else if (CollabUtility.supportedVideoFileTypes
								.contains(ext.toLowerCase())) {
							String filePath = listFile[i].getAbsolutePath();

							File file = new File(filePath);
							// Integer division gives whole kilobytes: a 1023 byte video gives 0
							// and is skipped, and a 1024 byte one gives 1 and is reported.
							long fileSizeInKB = file.length() / 1024;

							String fileSize = String
									.valueOf(fileSizeInKB);

							// skip videos smaller than 1 KB
							int length = Integer.parseInt(fileSize);
							if (length == 0) {
								continue;
							} else {
								publishProgress(new MediaFileInfo[] { new MediaFileInfo(
										MediaFileType.Video, listFile[i], true,
										false) });
							}
						} else {
							// Unsupported extensions skip the gc call below.
							continue;
						}
						// free unused memory
						System.gc();
					}
				}
			}
		}
	}

}
