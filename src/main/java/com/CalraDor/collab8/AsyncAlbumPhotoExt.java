/*
 * Walks external storage from its root on a background thread and feeds every supported image,
 * video or PDF file to the UI thread, where entries are deduplicated, buffered and moved in
 * batches into the shared image and video lists of the MainClass singleton. Flushes happen once a
 * buffer passes five items and the task is not paused, each followed by an observer notification
 * chosen by which fragment is showing. onPostExecute moves the leftovers and may show a toast when
 * no images exist. pauseTask holds back flushes for a while and relies on a Timer to clear the
 * flag.
 */
package com.CalraDor.collab8;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Environment;

import com.Welnonex.collaboration.CFileTransferFragment;
import com.Welnonex.collaboration.CGalleryImageFragment;
import com.Welnonex.collaboration.CMultiMediaFragment2;
import com.Welnonex.collaboration.CSelectedPhotoAlbumFragment;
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

public class AsyncAlbumPhotoExt extends AsyncTask<Void, AsyncAlbumPhotoExt.MediaFileInfo, Void> {
    private static final String TAG = "AsyncMediaListLoading";
    /**
     * Pending image entries, moved into main.mediaImageListForGridView at each flush and cleared
     * afterwards.
     */
    ArrayList<MediaImageInformation> imageList = new ArrayList<>();
    /**
     * Pending entries for main.mediaVideoList; both image and video files are added here.
     */
    ArrayList<MediaDocumentInformation> documentList = new ArrayList<>();
    /**
     * Set in onPreExecute and cleared when the task finishes or is cancelled.
     */
    Boolean running = false;
    /**
     * Read on the UI thread and in doInBackground, and written by pauseTask, resumeTask and the
     * Timer tasks.
     */
    Boolean paused = false;
    Timer resumeTimer;
    ArrayList<String> excludedPaths = new ArrayList<>(Arrays.asList("Android/data", "Android/obb"));
    // skips app-private storage folders and any directory named "cache"
    FileFilter fileFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            for (String path : excludedPaths) {
                // Matches anywhere in the absolute path, so a whole subtree under Android/data or
                // Android/obb is rejected.
                if (pathname.getAbsolutePath().contains(path)) {
                    return false;
                }
            }
            if (!pathname.isDirectory())
                return true;
            // A directory named cache in any letter case is rejected; files named cache pass.
            if (pathname.getName().toLowerCase().equals("cache")) {
                return false;
            } else
                return true;
        }
    };
    private MainClass main = MainClass.getMainObj();
    /**
     * Looked up once when the task is created; it requires main.currentContext to be an Activity
     * then.
     */
    Fragment containerFragment = ((Activity)main.currentContext).getFragmentManager().findFragmentById(R.id.container);

    @Override
    protected Void doInBackground(Void... params) {
        // The walk starts at the external storage root; when that path cannot be listed, walkdir
        // returns without publishing.
        String externalDirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        walkdir(new File(externalDirPath));
        while (paused);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Moves the entries that never reached the batch size; with 9 images, one flush of 6
        // happened during the walk and these last 3 move here.
        main.mediaImageListForGridView.addAll(imageList);
        main.mediaVideoList.addAll(documentList);
        imageList.clear();
        if(main.currentFragment instanceof CSelectedPhotoAlbumFragment || main.currentFragment instanceof CSelectedVideoFragment)
            main.notifyObserver("UpdateList");
        // Evaluated after the final flush, so it reports an empty grid list unless the user came
        // from CFileTransferFragment.
        if(main.mediaImageListForGridView.size() == 0 && !(main.prev_fragment instanceof CFileTransferFragment)) {
            CollabUtility.showToastLong(main.currentContext,
                    CollabUtility.getStringResource(main.currentContext.getResources(), R.string.PHOTO_ALBUM_ITEM_SIZE_LIST));
        }
        main.setUIChanged(true);
        running = false;
    }

    @Override
    protected void onProgressUpdate(MediaFileInfo... values) {
        super.onProgressUpdate(values);
        // Each publishProgress call in walkdir passes a single entry.
        MediaFileInfo fileInfo = values[0];
        if(fileInfo.isAdd.booleanValue() == true)
        {
            // Image files arrive with MediaFileType.All; PDF entries match neither branch and only
            // mark the UI as changed.
            if(fileInfo.fileType == MediaFileType.All)
            {
                MediaImageInformation mediaImageInformation = new MediaImageInformation(fileInfo.Fileinfo.getName(), fileInfo.Fileinfo.getAbsolutePath(), null);
                // Duplicate check covers the buffer only, not what was already flushed.
                if(!imageList.contains(mediaImageInformation)) {
                    imageList.add(mediaImageInformation);
                }
                //performed here to limit ui updates
                if(imageList.size() > 5) {
                    if(!paused)
                    {
                        // The sixth buffered item triggers this (6 > 5); while paused nothing is
                        // flushed, so the next unpaused call may move many more than six.
                        main.mediaImageListForGridView.addAll(imageList);
                        imageList.clear();
                        if(main.currentFragment instanceof CMultiMediaFragment2 || main.currentFragment instanceof CSelectedPhotoAlbumFragment)
                            main.notifyObserver("UpdateList");
                    }
                }

                // Image files also go into the video list, skipping entries already flushed or
                // buffered.
                MediaDocumentInformation videoDocumentInformation = new MediaDocumentInformation(fileInfo.Fileinfo.getName(), fileInfo.Fileinfo.getAbsolutePath(),false,false);
                if(!main.mediaVideoList.contains(videoDocumentInformation)) {
                    if (!documentList.contains(videoDocumentInformation))
                    {
                        documentList.add(videoDocumentInformation);
                    }
                }
                if(documentList.size() > 5) {
                    if(!paused) {
                        main.mediaVideoList.addAll(documentList);
                        documentList.clear();
                        // Mixes the construction-time container fragment with the current fragment
                        // when deciding whether to notify.
                        if (containerFragment instanceof CMultiMediaFragment2 || containerFragment instanceof CGalleryImageFragment || main.currentFragment instanceof  CSelectedVideoFragment)
                            main.notifyObserver("UpdateList");
                    }
                }
            }
            else if(fileInfo.fileType == MediaFileType.Video)
            {
                MediaDocumentInformation videoDocumentInformation = new MediaDocumentInformation(fileInfo.Fileinfo.getName(), fileInfo.Fileinfo.getAbsolutePath(),false,false);
                if(!main.mediaVideoList.contains(videoDocumentInformation) && !documentList.contains(videoDocumentInformation)) {
                    documentList.add(videoDocumentInformation);
                }
                if(documentList.size() > 5) {
                    if(!paused) {
                        main.mediaVideoList.addAll(documentList);
                        documentList.clear();
                        if (containerFragment instanceof CMultiMediaFragment2 || containerFragment instanceof CGalleryImageFragment || main.currentFragment instanceof  CSelectedVideoFragment)
                            main.notifyObserver("UpdateList");
                    }
                }
            }
        }else{
            // Never reached from walkdir, which always sets isAdd to true.
            if(main.currentFragment instanceof CSelectedPhotoAlbumFragment)
                main.notifyObserver("UpdateList");
        }
        main.setUIChanged(true);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        running = false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        running = true;
        main.setUIChanged(true);
        imageList.clear();
        main.setUIChanged(true);
    }


    public void pauseTask() {
        paused = true;
		// Each call starts a new Timer and cancels the one from an earlier call, so only the
		// latest resume clears paused when it is due.
		if (resumeTimer != null)
			resumeTimer.cancel();
		// The new Timer's task clears paused after 2000 ms.
		resumeTimer = new Timer();
		resumeTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				resumeTask();
			}
		}, 2000);
    }

    public void pauseTask(int milliseconds) {
        paused = true;
        // Schedules a resume after the given number of milliseconds; any Timer from an earlier
        // call stays scheduled.
        resumeTimer = new Timer();
        resumeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                resumeTask();
            }
        }, milliseconds);
    }

    public void resumeTask() {
        // Also called from Timer threads, not only from the UI thread.
        paused = false;
    }

    public void walkdir(File dir) {

        // Excluded paths and cache folders are filtered out here, so recursion never enters them;
        // a null result means the directory could not be listed.
        File listFile[] = dir.listFiles(fileFilter);
        if (listFile != null) {
            for (int i = 0; i < listFile.length; i++) {
                // Hidden directories are not descended into.
                if (listFile[i].isDirectory() && !listFile[i].isHidden()) {
                    walkdir(new File(listFile[i].getAbsolutePath()));
                } else if (!listFile[i].isHidden()) {
                    // Names without a dot give an empty extension, which matches no supported
                    // type.
                    String fileextension = FilenameUtils.getExtension(listFile[i].getName());
                    // Image types are checked before video and PDF, so an extension in several
                    // lists is treated as an image.
                    if (CollabUtility.supportedImageFileTypes.contains(fileextension.toLowerCase())) {
                        publishProgress(new MediaFileInfo(MediaFileType.All, listFile[i], true));
                    } else if (CollabUtility.supportedVideoFileTypes.contains(fileextension.toLowerCase())) {
                        publishProgress(new MediaFileInfo(MediaFileType.Video, listFile[i], true));
                    }
                    else if(CollabUtility.supportedPdfFile.contains(fileextension.toLowerCase()))
                    {
                        publishProgress(new MediaFileInfo(MediaFileType.PDF, listFile[i], true));
                    }
                    else {
                        // Skips the System.gc call, which therefore runs only after a file is
                        // published.
                        continue;
                    }
                    System.gc();
                }
            }
        }
    }

    /**
     * Payload for one progress update: the detected type, the file and an add flag.
     */
    public class MediaFileInfo {
        public MediaFileType fileType;
        public File Fileinfo;
        public Boolean isAdd;

        public MediaFileInfo(MediaFileType fileType, File fileinfo, Boolean isAdd) {
            this.fileType = fileType;
            Fileinfo = fileinfo;
            this.isAdd = isAdd;
        }
    }
}
