/*
 * Downloads one Google Drive file into the app's internal storage as a background task and keeps
 * the shared cloud file list and its screen in step. onPreExecute marks the matching list entry as
 * downloading and registers it in the downloading list. doInBackground rebuilds the Drive service
 * from stored preferences, checks connectivity, may register an image entry with MediaStore, then
 * hands the file and a target path to HttpDownloadManager. The manager reports back through
 * downloadListener, whose publishProgress values onProgressUpdate turns into either a full list
 * refresh or a single row update. onPostExecute clears the flags, removes the entry from the
 * downloading list and, on success, shows a toast and adds the file to the media files.
 */
package com.garmedor.cloud.googledrive;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.Welnonex.collaboration.CGoogleDriveFragment;
import com.Welnonex.collaboration.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garmedor.cloud.PojoGoogleDriveFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;

import org.apache.commons.io.FilenameUtils;

public class SaveGoogleFileToSdCard extends AsyncTask<String, Integer, Boolean> {


    private static final String TAG = "FileStreamToSDCard";
    /**
     * Callbacks from HttpDownloadManager; they change the shared fileInfo and feed values to
     * onProgressUpdate through publishProgress.
     */
    HttpDownloadManager.FileDownloadProgressListener downloadListener = new HttpDownloadManager.FileDownloadProgressListener() {
        @Override
        public void downloadFailedWithError(Exception e) {
            try {
                // A failed download starts a Drive logout on the shared thread pool; a
                // NullPointerException here, such as one from a missing googleDrive, is swallowed.
                mainObj.googleDrive.new AsyncLogout().executeOnExecutor(CollabUtility.getThreadPoolExecutor());
            } catch (NullPointerException e1) {

            }
        }

        @Override
        public void downloadFinished() {
            // Status 100 is always set, but the UI is told only when the entry is still in the
            // cloud list.
            fileInfo.setDownloadStatus(100);
            if (mainObj.googleDrive.cloudFileList.contains(fileInfo)) {
                publishProgress(PROGRESS_FULL);
            }
        }

        @Override
        public void downloadProgress(long totalRead, long totalLen) {
        }

        @Override
        public void setProgressStatus(boolean showProgressStatus) {

            // Steps the shown progress up to 97 while the download is running
            int progress = 1;
            // Trace: progress starts at 1, status 1 is stored and 2 is published, and so on; with
            // progress 96, status 96 is stored and 97 published. On the next pass 97 fails the
            // test, so the status stays at 96 until downloadFinished sets 100.
            while (showProgressStatus) {

                if (progress < 97) {
                    fileInfo.setDownloadStatus(progress);

                    progress = progress + 1;
                    publishProgress(progress);

                    try {
                        // About 96 steps at 200 ms each makes the fake bar take roughly 19
                        // seconds; an interrupt is only printed and the loop goes on.
                        Thread.sleep(200);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Clearing showProgressStatus is what ends the loop; the parameter is the only
                    // exit condition.
                    fileInfo.setIsDownloading(false);
                    showProgressStatus = false;

                }
            }
        }
    };
    Context context;
    MainClass mainObj;
    private PojoGoogleDriveFile fileInfo;
    File internalDir;
    /**
     * onProgressUpdate compares published values against 2, so a published 2 means a full list
     * refresh.
     */
    public static int PROGRESS_FULL = 2;
    public static int PROGRESS_ROW = 3;

    public SaveGoogleFileToSdCard(Context context, PojoGoogleDriveFile fileInfo) {

        this.fileInfo = fileInfo;

        mainObj = MainClass.getMainObj();
        this.context = context;

        // Computed once per task; every target path is resolved under this directory.
        internalDir = mainObj.createInternalPathForStoreFile();

    }

    private void updateProgress() {
        if (mainObj.currentFragment instanceof CGoogleDriveFragment) {
            mainObj.notifyObserver("DOWNLOADINGFILE");
        }
    }

    /**
     * Canonical paths collapse ".." and links before the check, so "a.pdf" gives internalDir/a.pdf
     * while "../a.pdf" lands outside and throws.
     */
    private File resolveTargetFile(String fileName) throws IOException {
        File target = new File(internalDir, fileName);
        String basePath = internalDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // Appending the separator stops a sibling such as "files2" from passing as a child of
        // "files".
        if (!targetPath.startsWith(basePath + File.separator)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        return target;
    }

    private void updateProgressRow() {
        if (mainObj.currentFragment instanceof CGoogleDriveFragment) {
            if (mainObj.getUiListProgressListener() != null) {
                // -999 stays when indexOf throws; indexOf itself gives -1 for a missing entry, so
                // only a real position reaches the row update.
                int itemPos = -999;
                try {
                    itemPos = mainObj.googleDrive.cloudFileList.indexOf(fileInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (itemPos >= 0) {
                    mainObj.getUiListProgressListener().updateRowItem(fileInfo, itemPos);
                }
            }
        }
    }

    /**
     * Download a file from Google Drive in the background
     *
     * @return the download result or null
     */
    @Override
    protected Boolean doInBackground(String... strings) {

        // The Drive service and account are rebuilt from stored preferences before each download.
        String token = GoogleDriveController.getAuthTokenFromPrefs(context);

        try {

            // If building the service fails, the error is only printed, setDrive is skipped and
            // the previous Drive service stays in use.
            mainObj.googleDrive.setDrive(GoogleDriveController.getDriveService(token, context));
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mainObj.googleDrive.setAccount(GoogleDriveController.getAccountFromPrefs(context));
        boolean connected;

        // Connectivity is checked once here; onPostExecute checks it again at finish time.
        if (mainObj.lc.isConnected()) {
            connected = true;
        } else {
            connected = false;
        }

        if (connected) {

            HttpDownloadManager manager = null;

            try {
                // An unsafe file name makes resolveTargetFile throw here, which the outer catch
                // turns into a null result.
                manager = new HttpDownloadManager(fileInfo, resolveTargetFile(
                        fileInfo.getFileNameWithExt()));

                if (mainObj.lc == null) {
                    fileInfo.setDownloadStatus(0);
                    mainObj.googleDrive.removeFileDownloadingList(fileInfo);
                    fileInfo.setIsDownloading(false);
                }

                // Any failure in this MediaStore step is printed and swallowed, so the download
                // below still runs.
                try {

                    String imageFileName = fileInfo.getFileNameWithExt();

                    File f = resolveTargetFile(imageFileName);

                    com.google.api.services.drive.model.File file = mainObj.googleDrive.getDrive().files()
                            .get(new com.google.api.services.drive.model.File().getId())
                            .setFields("size")
                            .execute();

                    String ext = FilenameUtils.getExtension(imageFileName);

                    // The extension is lower-cased first, so "Photo.JPG" is checked as "jpg".
                    if (CollabUtility.supportedImageFileTypes.contains(ext.toLowerCase())) {
                        // Opening and closing the stream creates or truncates f to zero bytes, so
                        // the path exists when it is registered.
                        FileOutputStream fileOutputStream = new FileOutputStream(f);
                        fileOutputStream.flush();
                        fileOutputStream.close();

                        ContentValues values = new ContentValues();

                        values.put(MediaStore.Images.Media.TITLE, CollabUtility.getResourceString(context, R.string.app_name));
                        values.put(MediaStore.Images.Media.DISPLAY_NAME, imageFileName);
                        values.put(MediaStore.Images.Media.DESCRIPTION, "App Image");
                        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
                        values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
                        File parent = f.getParentFile();
                        String path = parent.toString().toLowerCase();
                        String name = parent.getName().toLowerCase();
                        // The bucket id is the hash of the lower-cased parent path, and the bucket
                        // name is the parent folder's lower-cased name.
                        values.put(MediaStore.Images.ImageColumns.BUCKET_ID, path.hashCode());
                        values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, name);

                        // Size comes from Drive metadata that was requested with only the "size"
                        // field.
                        values.put(MediaStore.Images.Media.SIZE, file.getSize());
                        values.put("_data", f.getAbsolutePath());
                        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }

                } catch (Exception e) {

                    e.printStackTrace();

                }

                // The listener must be set before download starts, or progress and finish
                // callbacks would not reach this task.
                manager.setListener(downloadListener);
                // This result goes to onPostExecute, where only Boolean.TRUE counts as success;
                // any exception above returns null instead.
                return manager.download(mainObj.googleDrive.getDrive());

            } catch (Exception ex) {

                ex.printStackTrace();
                return null;
            }

        } else {

            // Offline: the entry is reset and dropped from the downloading list before the null
            // result is returned.
            fileInfo.setDownloadStatus(0);
            mainObj.googleDrive.removeFileDownloadingList(fileInfo);
            return null;
        }

    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The downloading flag is cleared whatever the result was.
        fileInfo.setIsDownloading(false);

        /*Show status saved*/
        String msgSuccess;
        // The branch depends on connectivity at finish time and on result. Only a connected
        // device with a true result gets the success toast and status 100.
        if (!mainObj.lc.isConnected() || !Boolean.TRUE.equals(result)) {
            fileInfo.setDownloadStatus(0);
            mainObj.googleDrive.removeFileDownloadingList(fileInfo);
        } else {
            msgSuccess = CollabUtility.getStringResource(context.getResources(), R.string.GOOGLE_DRIVE_DOWNLOADED_SUCCESSFULLY);

            CollabUtility.showToastLong(context, msgSuccess);
            fileInfo.setDownloadStatus(100);
            mainObj.googleDrive.removeFileDownloadingList(fileInfo);
            // The flag is cleared on the list's own instance, which can be a different object
            // equal to fileInfo.
            if (mainObj.googleDrive.cloudFileList.contains(fileInfo)) {
                int itemPos = mainObj.googleDrive.cloudFileList.indexOf(fileInfo);
                fileInfo = mainObj.googleDrive.cloudFileList.get(itemPos);
                fileInfo.setIsDownloading(false);
                mainObj.googleDrive.cloudFileList.set(itemPos, fileInfo);
            }

            /*Update the File in Phone system for visibility*/
            try {
                // The path is resolved again from the possibly replaced fileInfo; a bad name is
                // only printed.
                File fileSdPath = resolveTargetFile(fileInfo.getFileNameWithExt());

                if (fileSdPath.exists()) {
                    mainObj.addPathToMediaFiles(fileSdPath);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            updateProgress();

        }

        if (mainObj.currentFragment instanceof CGoogleDriveFragment) {
            mainObj.notifyObserver("DOWNLOADINGFILE");
        }
        updateProgress();
        mainObj.notifyObserver("UpdateFileList");
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Example: setProgressStatus first publishes 2, which equals PROGRESS_FULL and refreshes
        // the whole list; 3 onward update only this file's row.
        if (values[0] == PROGRESS_FULL) {
            updateProgress();
        } else {
            updateProgressRow();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // fileInfo is swapped for the equal element held in the list, so later flag and status
        // changes show in the list itself.
        if (mainObj.googleDrive.cloudFileList.contains(fileInfo)) {
            int itemPos = mainObj.googleDrive.cloudFileList.indexOf(fileInfo);
            fileInfo = mainObj.googleDrive.cloudFileList.get(itemPos);
            fileInfo.setIsDownloading(true);
            mainObj.googleDrive.cloudFileList.set(itemPos, fileInfo);
            fileInfo.setDownloadStatus(0);

            updateProgress();
        }
        // The file is added to the downloading list even when it is not in the cloud list.
        mainObj.googleDrive.addFileDownloadingList(fileInfo);

        if (mainObj.currentFragment instanceof CGoogleDriveFragment) {
            mainObj.notifyObserver("DOWNLOADINGFILE");
        }
        updateProgress();
        mainObj.notifyObserver("UpdateFileList");
    }
}
