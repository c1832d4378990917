/*
 * Recursively scans the directory passed to execute and gathers every file whose extension is in
 * any of the supported video, image, PDF, document or presentation sets. A loading dialog is shown
 * in onPreExecute. Each file is published to the UI thread, buffered in pendingFiles and announced
 * with "UpdateList". onPostExecute dismisses the dialog, appends the whole buffer to
 * main.listOfAllFiles and notifies once more. pauseTask only delays the end of doInBackground, and
 * so the final merge.
 */
package com.CalraDor.collab8;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.Welnonex.collaboration.CGetAllFilesFragment;
import com.Welnonex.collaboration.CGetRoomNameFragment;
import com.Welnonex.collaboration.R;
import com.CalraDor.collab8.Pojo.MediaFileType;
import com.CalraDor.collab8.Utils.CollabUtility;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.FilenameUtils;

public class AsyncAllMediaFileLoading extends AsyncTask<File, AsyncAllMediaFileLoading.MediaFileInfo, Void> {
    private static final String TAG = "AsyncMediaListLoading";
    MainClass main;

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

    public Boolean isBusy = false;
    /**
     * Set by pauseTask on the calling thread and cleared by resumeTask on the Timer thread.
     */
    Boolean paused = false;
    Timer timer;
    /**
     * The buffer reaches main.listOfAllFiles only in onPostExecute, so observers notified during
     * the scan still see the old shared list.
     */
    ArrayList<CGetAllTypesFile> pendingFiles = new ArrayList<>();

    /**
     * Same exclusions as the album loader, but every rejected path is logged without checking
     * main.isLogVisible.
     */
    FileFilter fileFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {

            for (String item : excludedPaths) {
                if (file.getAbsolutePath().contains(item)) {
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

    /**
     * main.currentContext must be an Activity, otherwise the cast throws; the currentContext
     * argument is not read.
     */
    public AsyncAllMediaFileLoading(Context currentContext) {
        super();
        main = MainClass.getMainObj();
        Activity a = (Activity) main.currentContext;
        android.app.FragmentManager fm = a.getFragmentManager();
        fm.findFragmentById(R.id.container);
    }

    @Override
    protected Void doInBackground(File... arg0) {
        try {
            // A call to execute with no File makes arg0[0] throw; the catch prints it and returns
            // null, so onPostExecute still runs and clears the dialog and isBusy.
            walkdir(arg0[0]);
            // wait until a pause requested through pauseTask has ended
            while (paused) {

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (main != null && main.currentFragment != null) {
            // The dialog is dismissed only if it is showing and the user is on one of the two
            // file-listing fragments.
            if (MainClass.getMainObj().getShowDial() != null && MainClass.getMainObj().getShowDial().isShowing()) {

                if (main.currentFragment instanceof CGetAllFilesFragment || main.currentFragment instanceof CGetRoomNameFragment)
                    MainClass.getMainObj().getShowDial().dismiss();
            }
        }

        main.setUIChanged(true);
        // The merge always runs here, whatever fragment is current.
        main.listOfAllFiles.addAll(pendingFiles);
        pendingFiles.clear();
        main.notifyObserver("UpdateList");
        isBusy = false;
    }

    @Override
    protected void onProgressUpdate(MediaFileInfo... values) {
        super.onProgressUpdate(values);

        MediaFileInfo values1 = values[0];
        // Every file from walkdir arrives tagged Video with isAdd true, so all of them pass this
        // test.
        if (values1.isAdd && values1.fileType != MediaFileType.NA) {
            pendingFiles.add(new CGetAllTypesFile(values1.Fileinfo.getName(), values1.Fileinfo.getAbsolutePath()));
            if (main.currentFragment instanceof CGetAllFilesFragment || main.currentFragment instanceof CGetRoomNameFragment) {

                main.notifyObserver("UpdateList");
            }
        }

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // The buffer is not merged and the dialog is left as it is when the task is cancelled.
        isBusy = false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        isBusy = true;
        pendingFiles.clear();
        // A new dialog replaces the one on MainClass each run; it is shown only for the two
        // file-listing fragments but is still stored for onPostExecute to check.
        Showdial showdial = new Showdial(main.currentContext, 0);
        MainClass.getMainObj().setShowDial(showdial);
        MainClass.getMainObj().getShowDial().setMessage(CollabUtility.getResourceString(main.currentContext, R.string.LOADING_PLEASE_WAIT));

        if (main.currentFragment instanceof CGetAllFilesFragment || main.currentFragment instanceof CGetRoomNameFragment)
            MainClass.getMainObj().getShowDial().show();
    }


    /**
     * Holds the end of doInBackground for 5000 ms. Each call cancels any earlier Timer and
     * starts a new one.
     */
    public void pauseTask() {
        paused = true;
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                resumeTask();
            }
        }, 5000);
    }

    public void resumeTask() {
        paused = false;
    }

    /**
     * A depth-first walk like the album loader's. A file passes if its lowercased extension is in
     * any one of the five sets, and every match is published as Video. Each non-hidden file is
     * logged before the test.
     */
    public void walkdir(File dir) {
        File listFile[] = dir.listFiles(fileFilter);
        if (listFile != null) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory() && !listFile[i].isHidden()) {
                    walkdir(listFile[i]);
                } else if (!listFile[i].isHidden()) {
                    String extension = FilenameUtils.getExtension(listFile[i].getName());
                    Log.d(TAG, listFile[i].getAbsolutePath());
                    if (CollabUtility.supportedVideoFileTypes.contains(extension.toLowerCase())
                            || CollabUtility.supportedImageFileTypes.contains(extension.toLowerCase())
                            || CollabUtility.supportedPdfFile.contains(extension.toLowerCase()) || CollabUtility.supportedDocsFileTypes.contains(extension.toLowerCase()) ||
                            CollabUtility.supportedPPTFileTypes.contains(extension.toLowerCase())) {
                        Log.d(TAG, listFile[i].getAbsolutePath());
                        publishProgress(new MediaFileInfo(MediaFileType.Video, listFile[i], true));
                        System.gc();
                    }
                }
            }
        }
    }




}
