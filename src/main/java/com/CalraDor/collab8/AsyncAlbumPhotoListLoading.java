/*
 * Recursively scans the album root folder on a background thread and feeds each image and video it
 * finds into the shared lists on MainClass, in batches. Paths containing Android/data or
 * Android/obb, directories named cache, and hidden entries are skipped. Each kept file is sorted
 * by its extension and published one at a time to onProgressUpdate on the UI thread, which buffers
 * it in pendingImages or pendingVideos. A buffer is merged into main's list and observers get
 * "UpdateList" once it holds more than five items and the task is not paused. onPostExecute merges
 * what is left. pauseTask holds these merges and the end of doInBackground until its Timer calls
 * resumeTask.
 */
package com.CalraDor.collab8;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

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

public class AsyncAlbumPhotoListLoading extends AsyncTask<Void, AsyncAlbumPhotoListLoading.MediaFileInfo, Void> {

    private static final String TAG = "AsyncMediaListLoading";
    private MainClass main;

    /**
     * Carries one file from walkdir to onProgressUpdate; walkdir always sets isAdd to true, and a
     * false value would only send a refresh notification.
     */
    public class MediaFileInfo {
        public MediaFileType fileType;
        public File Fileinfo;
        public Boolean isAdd;

        public MediaFileInfo(MediaFileType fileType, File Fileinfo, Boolean isAdd) {
            super();
            this.fileType = fileType;
            this.Fileinfo = Fileinfo;
            this.isAdd = isAdd;
        }
    }

    /**
     * True from onPreExecute until onPostExecute or onCancelled runs.
     */
    Boolean isBusy = false;
    /**
     * Volatile because the wait loop in doInBackground reads it while the UI thread (pauseTask)
     * and the Timer thread (resumeTask) write it.
     */
    volatile Boolean paused = false;
    Timer timer;
    ArrayList<MediaImageInformation> pendingImages = new ArrayList<>();
    ArrayList<MediaDocumentInformation> pendingVideos = new ArrayList<>();


    /**
     * Rejects any path that contains an excluded fragment as a plain substring, so
     * /storage/emulated/0/Android/data/x and everything below it are dropped. It also rejects a
     * directory named cache in any letter case; a file named cache is kept.
     */
    FileFilter fileFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {

            for (String item : excludedPaths) {
                if (file.getAbsolutePath().contains(item)) {
                    if (main.isLogVisible())
                        Log.d(TAG, file.getAbsolutePath());
                    return false;
                }
            }

            if (file.isDirectory()) {
                if (file.getName().toLowerCase().equals("cache")) {
                    Log.d(TAG, file.getAbsolutePath());
                    return false;
                }
            }
            return true;
        }
    };


    ArrayList<String> excludedPaths = new ArrayList<String>(Arrays.asList("Android/data", "Android/obb"));
    Fragment containerFragment;

    /**
     * main.currentContext must be an Activity or the cast throws. The container fragment is looked
     * up only once, so the later checks on containerFragment see the fragment that was there when
     * the task was built.
     */
    public AsyncAlbumPhotoListLoading() {
        super();
        main = MainClass.getMainObj();
        boolean testFlag = main.isLogVisible();
        Activity a = (Activity) main.currentContext;
        android.app.FragmentManager fm = a.getFragmentManager();
        containerFragment = fm.findFragmentById(R.id.container);
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        String AlbumPath = main.albumRootFolderPath;
        // The scan runs entirely on this thread, and each hit reaches the UI thread through
        // publishProgress. The loop below delays the return, and with it onPostExecute, while a
        // pause is active.
        walkdir(new File(AlbumPath));
        // wait until a pause requested through pauseTask has ended
        while (paused) {

        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // Merges the partial batches of fewer than six items that the threshold in
        // onProgressUpdate never flushed.
        main.mediaImageListForGridView.addAll(pendingImages);
        main.mediaVideoList.addAll(pendingVideos);
        pendingImages.clear();

        if (main.currentFragment instanceof CSelectedPhotoAlbumFragment || main.currentFragment instanceof CSelectedVideoFragment) {

            main.notifyObserver("UpdateList");
        }


        // The toast is skipped when the user came from the file transfer screen, even if no image
        // was found.
        if (main.mediaImageListForGridView.size() == 0 && !(main.prev_fragment instanceof CFileTransferFragment)) {
            CollabUtility.showToastLong(main.currentContext, CollabUtility.getStringResource(main.currentContext.getResources(), R.string.PHOTO_ALBUM_ITEM_SIZE_LIST));
        }
        // Only above API 29 is the external storage root also loaded through
        // main.loadMediaFilesForPhotoExt, after the album scan has finished.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            main.loadMediaFilesForPhotoExt(path);
        }
        main.setUIChanged(true);
        isBusy = false;
    }

    @Override
    protected void onProgressUpdate(MediaFileInfo... values) {
        super.onProgressUpdate(values);

        // Only the first value is read; walkdir publishes exactly one MediaFileInfo per call.
        MediaFileInfo values1 = values[0];
        if (values1.isAdd) {
            MediaFileType fileType = values1.fileType;
            switch (fileType) {
                case All: {
                    MediaImageInformation mediaImageInformation = new MediaImageInformation(values1.Fileinfo.getName(), values1.Fileinfo.getAbsolutePath(), null);
                    // The duplicate check for images covers only the pending buffer, not
                    // main.mediaImageListForGridView, and it relies on MediaImageInformation
                    // equality.
                    if (!pendingImages.contains(mediaImageInformation))
                        pendingImages.add(mediaImageInformation);
                    // hand results over in batches while not paused
                    if (pendingImages.size() > 5 && !paused) {
                        main.mediaImageListForGridView.addAll(pendingImages);
                        pendingImages.clear();
                        if (main.currentFragment instanceof CMultiMediaFragment2 || main.currentFragment instanceof CSelectedPhotoAlbumFragment) {
                            main.notifyObserver("UpdateList");
                        }
                    }
                    // Each image file is also recorded as a MediaDocumentInformation in the video
                    // buffer, checked against both main.mediaVideoList and the buffer.
                    MediaDocumentInformation mediaDocumentInformation = new MediaDocumentInformation(values1.Fileinfo.getName(), values1.Fileinfo.getAbsolutePath(), false, false);
                    if (!main.mediaVideoList.contains(mediaDocumentInformation)) {
                        if (!pendingVideos.contains(mediaDocumentInformation)) {
                            if (main.isLogVisible())
                                Log.d(TAG, "this path :" + mediaDocumentInformation.docPath);
                            pendingVideos.add(mediaDocumentInformation);
                        }
                    }
                    if (pendingVideos.size() > 5 && !paused) {
                        main.mediaVideoList.addAll(pendingVideos);
                        pendingVideos.clear();
                        // Two of these checks use the fragment captured in the constructor, and
                        // the third uses main.currentFragment as it is now.
                        if (containerFragment instanceof CMultiMediaFragment2 || containerFragment instanceof CGalleryImageFragment || main.currentFragment instanceof CSelectedVideoFragment) {
                            main.notifyObserver("UpdateList");
                        }
                    }
                }
                break;
                // NA and PDF entries are published by walkdir but leave every list unchanged.
                case NA:
                    break;
                case Video: {
                    MediaDocumentInformation mediaDocumentInformation = new MediaDocumentInformation(values1.Fileinfo.getName(), values1.Fileinfo.getAbsolutePath(), false, false);
                    if (!main.mediaVideoList.contains(mediaDocumentInformation)) {
                        if (!pendingVideos.contains(mediaDocumentInformation)) {
                            if (main.isLogVisible())
                                Log.d(TAG, "this path :" + mediaDocumentInformation.docPath);
                            pendingVideos.add(mediaDocumentInformation);
                        }
                    }
                    if (pendingVideos.size() > 5 && !paused) {
                        main.mediaVideoList.addAll(pendingVideos);
                        pendingVideos.clear();
                        if (containerFragment instanceof CMultiMediaFragment2 || containerFragment instanceof CGalleryImageFragment || main.currentFragment instanceof CSelectedVideoFragment) {
                            main.notifyObserver("UpdateList");
                        }
                    }
                }

                break;
                case PDF:
                default:
                    break;
            }
        } else {
            if (main.currentFragment instanceof CSelectedPhotoAlbumFragment) {
                main.notifyObserver("UpdateList");
            }
        }
        // Called for every published file, including NA and PDF ones.
        main.setUIChanged(true);

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Items still in the buffers are not merged when the task is cancelled.
        isBusy = false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        isBusy = true;
        main.setUIChanged(true);
        // Empties the image buffer in case this instance kept items from an earlier cancelled run.
        pendingImages.clear();
        main.setUIChanged(true);
    }

    /**
     * Holds batch merges and the end of doInBackground for 2000 ms. Each call cancels the Timer
     * from an earlier call and starts a new one.
     */
    public void pauseTask() {
        paused = true;
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                resumeTask();
            }
        }, 2000);
    }

    /**
     * Timer.schedule takes the delay in milliseconds, so passing 3000 resumes after three seconds.
     * Unlike pauseTask(), a timer from an earlier call is not cancelled and can still call
     * resumeTask first.
     */
    public void pauseTask(int seconds) {
        paused = true;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                resumeTask();
            }
        }, seconds);
    }

    /**
     * Clearing the flag lets the next batch merge go ahead and lets doInBackground return.
     */
    public void resumeTask() {
        paused = false;
    }

    /**
     * Depth-first walk on the background thread. listFiles returns null for an unreadable path or
     * a non-directory, and that branch is then skipped. An extension is matched case-insensitively
     * against the image, video and PDF sets in that order, and the first match decides the type.
     */
    public void walkdir(File dir) {
        File listFile[] = dir.listFiles(fileFilter);
        if (listFile != null) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory() && !listFile[i].isHidden()) {
                    walkdir(new File(listFile[i].getAbsolutePath()));
                } else if (!listFile[i].isHidden()) {
                    String extension = FilenameUtils.getExtension(listFile[i].getName());
                    if (CollabUtility.supportedImageFileTypes.contains(extension.toLowerCase())) {
                        if (main.isLogVisible())
                            Log.d(TAG, listFile[i].getAbsolutePath());
                        publishProgress(new MediaFileInfo(MediaFileType.All, listFile[i], true));
                    } else if (CollabUtility.supportedVideoFileTypes.contains(extension.toLowerCase())) {
                        if (main.isLogVisible())
                            Log.d(TAG, listFile[i].getAbsolutePath());
                        publishProgress(new MediaFileInfo(MediaFileType.Video, listFile[i], true));
                    } else if (CollabUtility.supportedPdfFile.contains(extension.toLowerCase())) {
                        if (main.isLogVisible())
                            Log.d(TAG, listFile[i].getAbsolutePath());
                        publishProgress(new MediaFileInfo(MediaFileType.PDF, listFile[i], true));
                    } else {
                        // Unsupported files skip the System.gc call below, so it runs only after a
                        // published file.
                        continue;
                    }
                    System.gc();
                }
            }
        }
    }


}
