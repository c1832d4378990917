/*
 * Walks the directory passed as the first execute argument on a background thread, leaving out
 * excluded paths, cache folders and hidden entries, and reports files with a supported image or
 * video extension as Video events. On the UI thread, onProgressUpdate handles only Video
 * additions: it buffers them in pendingVideos, drops duplicates against MainClass.mediaVideoList,
 * and merges batches of more than five when the task is not paused. After the walk, entries of the
 * three shared lists whose files no longer exist are removed and reported, so fragments refresh.
 * onPostExecute merges all pending lists, and observers are notified based on
 * main.currentFragment, while the fragment captured at construction decides only ListLoadStart.
 */
package com.CalraDor.collab8;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;

import com.Welnonex.collaboration.CGalleryImageFragment;
import com.Welnonex.collaboration.CMultiMediaFragment2;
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

public class AsyncMediaListLoadingFromSdCard extends
		AsyncTask<File, AsyncMediaListLoadingFromSdCard.MediaFileInfo, Void> {

	@SuppressWarnings("unused")
	final private static String TAG = "AsyncMediaListLoadingFromSdCard";
	/**
	 * Resolved once, when the task is created.
	 */
	private MainClass main = MainClass.getMainObj();

	/**
	 * Same event shape as in AsyncMediaListLoading: isAdd true queues the file, false only
	 * triggers a refresh.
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
	Fragment fragment = ((Activity) MainClass.getMainObj().currentContext)
			.getFragmentManager().findFragmentById(R.id.container);
	// / Pending List
	ArrayList<MediaImageInformation> pendingImages = new ArrayList<MediaImageInformation>();
	ArrayList<MediaDocumentInformation> pendingDocuments = new ArrayList<MediaDocumentInformation>();
	/**
	 * Only pendingVideos is filled in this class; the image and document buffers are only cleared
	 * and merged.
	 */
	ArrayList<MediaDocumentInformation> pendingVideos = new ArrayList<MediaDocumentInformation>();

	Timer pauseTimer;
	Boolean paused = false;
	public Boolean isBusy = false;

	ArrayList<String> excludedPaths = new ArrayList<String>(Arrays.asList(
			"Android/data", "Android/obb"));

	/**
	 * Matching is by substring on the absolute path, so a path such as ".../Android/data/app" is
	 * rejected, and its subtree is never visited; a directory named "Cache" in any case is
	 * rejected, but a plain file named cache is kept.
	 */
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
			File destFileCompress = params[0];
			// params[0] is the root to scan; executing with no argument throws before the walk,
			// the catch prints it, and onPostExecute still runs.
			this.walkdir(destFileCompress);

			// wait if Paused
			while (paused) {
			}

			// Remover removed Files Image
			for (MediaImageInformation mediaFile : main.mediaImageList) {
				// Each shared entry whose file is gone is removed and reported with isAdd false,
				// which only makes onProgressUpdate send UpdateList.
				File currentFileInfo = new File(mediaFile.imagePath);
				if (!currentFileInfo.exists()) {
					main.mediaImageList.remove(mediaFile);
					publishProgress(new MediaFileInfo[] { new MediaFileInfo(
							MediaFileType.Video, currentFileInfo, false, false) });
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
	protected void onPostExecute(Void result) {
		// Leftovers are merged whether or not the task is paused, since no later callback could do
		// it.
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
		if (main.currentFragment instanceof CMultiMediaFragment2 || main.currentFragment instanceof CGalleryImageFragment) {
			main.notifyObserver("UpdateList");
		}

		// Load Finish Message
		if (main.currentFragment instanceof CMultiMediaFragment2) {
			main.notifyObserver("ListLoadEnd");
		}

		main.setUIChanged(true);
		isBusy = false;
	}

	// Add a found file to the pending lists, or refresh after a removal
	@Override
	protected void onProgressUpdate(MediaFileInfo... files) {
		super.onProgressUpdate(files);
		// Each publishProgress call here passes one event, so only the first element is read.
		MediaFileInfo mfi = files[0];
		if (mfi.isAdd) {

			// check is video file
			if (mfi.fileType == MediaFileType.Video) {

				MediaDocumentInformation docInfo = new MediaDocumentInformation(
						mfi.Fileinfo.getName(), mfi.Fileinfo.getAbsolutePath(),
						false, false);
				if (!main.mediaVideoList.contains(docInfo)
						&& !pendingVideos.contains(docInfo)) {
					pendingVideos.add(docInfo);
				}
				// flush once more than 5 elements are pending
				if (pendingVideos.size() > 5) {
					// Example: the sixth distinct video brings the buffer to 6, which is above 5,
					// so it is merged and cleared unless paused.
					if (paused == false) {
						main.mediaVideoList.addAll(pendingVideos);
						pendingVideos.clear();
						// Notify Arrival of folder information
						if (main.currentFragment instanceof CMultiMediaFragment2
								|| main.currentFragment instanceof CGalleryImageFragment) {
							main.notifyObserver("UpdateList");
						}
					}
				}
			}

		} else {
			// The shared list changed in the background already; this only asks a matching
			// fragment to redraw.
			if (main.currentFragment instanceof CMultiMediaFragment2
					|| main.currentFragment instanceof CGalleryImageFragment) {
				// Notify Arrival of folder information
				main.notifyObserver("UpdateList");
			}
		}
		main.setUIChanged(true);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// onPostExecute is skipped after cancellation, so the busy flag is reset here too.
		isBusy = false;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// Set Busy
		isBusy = true;
		// isBusy stays true until onPostExecute or onCancelled.
		main.setUIChanged(true);

		pendingDocuments.clear();
		pendingImages.clear();

		pendingVideos.clear();

		// Set UpdateUi
		main.setUIChanged(true);

		// / call Load Started
		if (this.fragment instanceof CMultiMediaFragment2) {
			// ListLoadStart depends on the fragment captured when the task was constructed, while
			// the other notifications read main.currentFragment at the moment they are sent.
			main.notifyObserver("ListLoadStart");
		}

	}

	public void pauseTask() {
		paused = true;
		// A Timer clears paused 2000 ms later from its own thread.
		pauseTimer = new Timer();
		pauseTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				resumeTask();
			}
		}, 2000);
	}

	public void resumeTask() {
		paused = false;
	}

	@SuppressLint("DefaultLocale")
	public void walkdir(File dir) {

		// With excludeFilter applied, a rejected entry is neither descended into nor reported.
		File listFile[] = dir.listFiles(excludeFilter);
		if (listFile != null) {
			for (int i = 0; i < listFile.length; i++) {
				// A hidden directory lands in the else branch and is skipped there, along with its
				// whole subtree.
				if (listFile[i].isDirectory() && !listFile[i].isHidden()) {
					walkdir(listFile[i]);
				} else {
					if (!listFile[i].isHidden()) {
						String ext = FilenameUtils.getExtension(listFile[i]
								.getName());
						// The extension is lowercased before the lookup, so "JPG" and "jpg" match
						// the same entry.
						if (CollabUtility.supportedImageFileTypes
								.contains(ext.toLowerCase())) {
							publishProgress(new MediaFileInfo[] { new MediaFileInfo(
									MediaFileType.Video, listFile[i], true,
									false) });

						} else if (CollabUtility.supportedVideoFileTypes
								.contains(ext.toLowerCase())) {
							publishProgress(new MediaFileInfo[] { new MediaFileInfo(
									MediaFileType.Video, listFile[i], true,
									false) });
						} else {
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
