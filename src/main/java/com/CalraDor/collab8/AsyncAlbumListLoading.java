/*
 * Scans the album root folder on a background thread and streams each image, video or PDF it finds
 * to the UI thread. There the entries are buffered and appended in batches to MainClass's image
 * and video lists, with an "UpdateList" observer notice when an interested fragment is showing.
 * walkdir recurses through folders and calls publishProgress once per supported file;
 * onProgressUpdate owns the pending lists, and onPostExecute flushes what remains and marks the
 * task finished. pauseTask sets isPaused for a fixed delay, holding back batch flushes and keeping
 * doInBackground from returning until a timer calls resumeTask.
 */
package com.CalraDor.collab8;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Build;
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

public class AsyncAlbumListLoading extends AsyncTask<Void,AsyncAlbumListLoading.MediaFileInfo,Void> {
    private static final String TAG="AsyncMediaListLoading";
    private MainClass main;
    /**
     * Looked up once in the constructor; the video batch notices test this fragment rather than
     * the current one.
     */
    Fragment containerFragment;
    /**
     * isRunning is true from onPreExecute until onPostExecute or onCancelled; isPaused is set by
     * pauseTask and cleared by resumeTask from a timer thread.
     */
    Boolean isPaused=false,isRunning=false;
    Timer resumeTimer;

    /**
     * Files published but not yet copied into MainClass's lists; these are touched in
     * onPreExecute, onProgressUpdate and onPostExecute, which all run on the UI thread.
     */
    ArrayList<MediaImageInformation> pendingImages=new ArrayList<>();
    ArrayList<MediaDocumentInformation> pendingVideos=new ArrayList<>();

    /**
     * Matched as substrings of the absolute path, so any path containing these segments is
     * skipped.
     */
    ArrayList<String> excludedPaths=new ArrayList<>(Arrays.asList("Android/data","Android/obb"));
    FileFilter albumFileFilter;
    /**
     * Must be created while main.currentContext is an Activity whose layout holds R.id.container.
     */
    public AsyncAlbumListLoading(){
        // filter skipping excluded paths and cache directories, used by walkdir
        albumFileFilter=new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Example: /storage/emulated/0/Android/data/app/x.jpg is rejected, as is a
                // directory named Cache in any letter case; plain files named cache are kept.
                for (String excludedPath : excludedPaths) {
                    if (file.getAbsolutePath().contains(excludedPath)) {
                        return false;
                    }
                }
                if (file.isDirectory() && file.getName().toLowerCase().equals("cache")) {
                    return false;
                }
                return true;
            }
        };
        main=MainClass.getMainObj();

        containerFragment=((Activity)main.currentContext).getFragmentManager().findFragmentById(R.id.container);
    }
    @Override
    protected Void doInBackground(Void... voids) {
        String albumRootFolderPath=main.albumRootFolderPath;
        File albumRoot=new File(albumRootFolderPath);

        walkdir(albumRoot);
        // Spins until resumeTask clears isPaused, so onPostExecute cannot flush the pending lists
        // during a pause.
        while(isPaused){}//  waits if takes a break
        return null;
    }
    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Appends whatever entries never reached the batch threshold.
        main.mediaImageListForGridView.addAll(pendingImages);
        main.mediaVideoList.addAll(pendingVideos);
        pendingImages.clear();
        Fragment currentF=main.currentFragment;
        if ((currentF instanceof CSelectedPhotoAlbumFragment)|| (currentF instanceof CSelectedVideoFragment)){
            main.notifyObserver("UpdateList");
        }

        // Shows the toast only when the image list is still empty and the previous fragment was
        // not CFileTransferFragment.
        if(main.mediaImageListForGridView.size() == 0 && !(main.prev_fragment instanceof CFileTransferFragment))
        {
            CollabUtility.showToastLong(main.currentContext, CollabUtility.getStringResource(main.currentContext.getResources(), R.string.PHOTO_ALBUM_ITEM_SIZE_LIST));}

        // On API 30 and later, media is also loaded from the whole external storage root through
        // MainClass.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            main.loadMediaFilesForPhotoAlbumFromExt(path);
        }
        main.setUIChanged(true);
        isRunning=false;
    }
    @Override
    protected void onProgressUpdate(MediaFileInfo... mediaFileInfo) {
        super.onProgressUpdate(mediaFileInfo);
        MediaFileInfo mediaInfo=mediaFileInfo[0];
        if(mediaInfo.isAdd){
            if(mediaInfo.fileType==MediaFileType.All) {
                MediaImageInformation mII = new MediaImageInformation(mediaInfo.Fileinfo.getName(), mediaInfo.Fileinfo.getAbsolutePath(), null);
                if(!pendingImages.contains(mII))
                    pendingImages.add(mII);
                // A batch is flushed when more than 5 entries wait, so the sixth image triggers
                // the first flush. While paused, entries pile up and the whole backlog goes out on
                // the first image published after resume, e.g. 9 queued during a pause plus 1
                // gives a flush of 10.
                if(pendingImages.size()>5) {
                    if(!isPaused) {
                        main.mediaImageListForGridView.addAll(pendingImages);
                        pendingImages.clear();
                        Fragment currentF = main.currentFragment;
                        if ((currentF instanceof CMultiMediaFragment2) || (currentF instanceof CSelectedPhotoAlbumFragment)) {
                            main.notifyObserver("UpdateList");
                        }
                    }
                }
                MediaDocumentInformation mfi = new MediaDocumentInformation(mediaInfo.Fileinfo.getName(), mediaInfo.Fileinfo.getAbsolutePath(),false,false);
                if (!main.mediaVideoList.contains(mfi) && !pendingVideos.contains(mfi)) {
                    pendingVideos.add(mfi);
                }
                if(pendingVideos.size()>5) {
                    if(!isPaused) {
                        main.mediaVideoList.addAll(pendingVideos);
                        pendingVideos.clear();
                        if (containerFragment instanceof CMultiMediaFragment2 || containerFragment instanceof CGalleryImageFragment || main.currentFragment instanceof CSelectedVideoFragment)
                            main.notifyObserver("UpdateList");

                    }
                }
            }else if(mediaInfo.fileType== MediaFileType.NA){
                //noop
            } else if (mediaInfo.fileType== MediaFileType.Video) {
                // A video is queued only if neither MainClass's list nor the pending list already
                // holds an equal entry.
                MediaDocumentInformation mfi = new MediaDocumentInformation(mediaInfo.Fileinfo.getName(), mediaInfo.Fileinfo.getAbsolutePath(),false,false);
                if (!main.mediaVideoList.contains(mfi) && !pendingVideos.contains(mfi)) {
                    pendingVideos.add(mfi);
                }
                if(pendingVideos.size()>5) {
                    if(!isPaused) {
                        main.mediaVideoList.addAll(pendingVideos);
                        pendingVideos.clear();
                        if (containerFragment instanceof CMultiMediaFragment2 || containerFragment instanceof CGalleryImageFragment || main.currentFragment instanceof CSelectedVideoFragment)
                            main.notifyObserver("UpdateList");
                    }
                }
            }
       }
        else {
            // walkdir only publishes with isAdd true.
            if (main.currentFragment instanceof CSelectedPhotoAlbumFragment)
                main.notifyObserver("UpdateList");
        }

        //update the containing fragment
        Fragment currentF=main.currentFragment;
        // Reached for every published entry; PDF entries match no branch above and reach only this
        // step.
        if ((currentF instanceof CSelectedPhotoAlbumFragment)|| (currentF instanceof CSelectedVideoFragment)){
            main.notifyObserver("UpdateList");
        }
            main.setUIChanged(true);
    }
    @Override
    protected void onCancelled() {
        super.onCancelled();
        isRunning=false;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        isRunning=true;
        main.setUIChanged(true);
        pendingImages.clear();
        main.setUIChanged(true);
    }
    /**
     * Pauses flushing for 2000 ms. Each call starts its own Timer, and an earlier timer still
     * fires and resumes on its own schedule even if a later pause is pending.
     */
    public void pauseTask(){
        isPaused=true;
        final Timer timer=new Timer();
        resumeTimer=timer;
        resumeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                resumeTask();
                timer.cancel();
            }
        },2000);
    }
    /**
     * Same as pauseTask but with the delay given in milliseconds; the timer cancels itself after
     * resuming, so its thread ends.
     */
    public void pauseTask(int milliSeconds){
        isPaused=true;
        final Timer timer=new Timer();
        resumeTimer=timer;
        resumeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                resumeTask();
                timer.cancel();
            }
        },milliSeconds);
    }

    public void resumeTask(){
        isPaused=false;
    }
    /**
     * Depth-first walk; listFiles returns null for an unreadable or non-directory path, which ends
     * that branch quietly.
     */
    public void walkdir(File dir) {
        File listFile[] = dir.listFiles(albumFileFilter);

        if (listFile != null) {
            for (int i = 0; i < listFile.length; i++) {
                // Hidden directories fall through to the else branch and are skipped there along
                // with hidden files.
                if (listFile[i].isDirectory() && !listFile[i].isHidden()) {
                    walkdir(new File(listFile[i].getAbsolutePath()));
                } else {
                    if(listFile[i].isHidden())
                        continue;
                    // getExtension returns an empty string for names without a dot. The
                    // lower-cased extension is tried against images, then videos, then PDFs, so a
                    // type listed in two sets takes the first.
                    String extn= FilenameUtils.getExtension(listFile[i].getName());
                    if(CollabUtility.supportedImageFileTypes.contains(extn.toLowerCase())){
                        //Add to images grid view
                        publishProgress(new MediaFileInfo(MediaFileType.All, listFile[i], true));
                    }else if(CollabUtility.supportedVideoFileTypes.contains(extn.toLowerCase())){

                        //Add to Videos List view
                        publishProgress(new MediaFileInfo(MediaFileType.Video, listFile[i], true));
                    } else if(CollabUtility.supportedPdfFile.contains(extn.toLowerCase())){
                        publishProgress(new MediaFileInfo(MediaFileType.PDF, listFile[i], true));
                    }
                    else{
                        continue;
                    }
                    // Runs only after a supported file was published; unsupported files continue
                    // before reaching it.
                    System.gc();
                }
            }
        }
    }
    /**
     * An inner-class instance tied to the task, carrying the kind of file, the file itself and
     * whether it is being added.
     */
    public  class MediaFileInfo{
        public MediaFileType fileType;
        public File Fileinfo;
        public Boolean isAdd;
        public MediaFileInfo(MediaFileType ft,File finfo,Boolean isAdd){
            fileType=ft;
            Fileinfo=finfo;
            this.isAdd=isAdd;
        }
    }
}
