/*
 * Downloads one OneDrive file into a local drive folder as a background task and reports progress
 * to the shared OneDrive manager and the UI. onPreExecute marks the listed entry as downloading
 * and registers it in the manager's download list. doInBackground checks the connection and
 * confirms the target stays inside the folder. It then registers image files with MediaStore and
 * copies the URL stream to disk in 1 KB reads. Each read updates the shared download status, and
 * publishProgress drives onProgressUpdate to redraw the row. onPostExecute compares the bytes
 * written with the expected size to pick the success or failure cleanup, using the MainClass
 * singleton's flags and the manager's listOfSkyDrive.
 */
package com.garmedor.cloud.office365_onedrive;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import com.Welnonex.collaboration.Office365_CSkyDriveFragment;
import com.Welnonex.collaboration.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garmedor.cloud.FileDownloadingInfo;
import com.garmedor.cloud.PojoCloudFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import java.net.URLConnection;
import org.apache.commons.io.FilenameUtils;

/**
 * The String result is unused because doInBackground returns null on every path; the outcome is
 * judged from bytesDownloaded.
 */
public class Office365_COneDriveDownloader extends AsyncTask<String, String, String> {

    private static final String TAG = Office365_COneDriveDownloader.class.getSimpleName();

    /**
     * drivefolder is the destination root; each target file is resolved under it and checked with
     * isInsideFolder, while sdCard is set only below API 30.
     */
    private File sdCard, drivefolder;
    private FileDownloadingInfo fileInfo;
    /**
     * Running total of bytes written by streamDownload; onPostExecute treats the download as
     * complete only when it equals the expected file size.
     */
    private long bytesDownloaded = 0;
    private MainClass mainClass;
    private Context context;
    private Office365_OneDriveManager oneDriveManager;
    /**
     * Count from the latest read, where -1 marks the end of the stream.
     */
    private int bytes = 0;


    public Office365_COneDriveDownloader(Context context, FileDownloadingInfo fileInfo) {
        this.fileInfo = fileInfo;
        this.mainClass = MainClass.getMainObj();
        this.context = context;
        oneDriveManager = Office365_OneDriveManager.getOneDriveManager();
        // Internal storage path on API 30+, SD card otherwise
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            drivefolder = mainClass.createInternalPathForStoreFile();
        } else {
            sdCard = Environment.getExternalStorageDirectory();
            // The resource string is appended directly to the storage path, so it needs a leading
            // separator to name a child folder.
            drivefolder = new File(sdCard.getAbsolutePath() + CollabUtility.getResourceString(mainClass.currentContext, R.string.SKY_DRIVE_SDCARD_PATH));
            if (!drivefolder.exists()) {
                drivefolder.mkdirs();
            }
        }
    }

    /* Helper for just determining a progress percentage
     */
    private int computePrecentCompleted(long current, long maxValue) {
        // Float division, so 512000 of 2048000 bytes gives 0.25 * 100 = 25; a maxValue of 0 gives
        // Infinity, cast to Integer.MAX_VALUE, or NaN for 0/0, cast to 0.
        int progress = (int) (((float) current / (float) maxValue) * 100);
        return progress;
    }

    @NonNull
    private File getLocalFile(FileDownloadingInfo fileInfo) {
        String fileNameExtn = fileInfo.getFileNameWithExt();
        String extensionType = FilenameUtils.getExtension(fileNameExtn);
        // The name is used as given, so a name containing "../" can resolve outside drivefolder,
        // which is why callers check isInsideFolder.
        File path = new File(drivefolder.getAbsolutePath() + "/" + fileNameExtn);

        return path;
    }

    private boolean isInsideFolder(File folder, File file) {
        try {
            // Canonical paths resolve "..", "." and symbolic links, so the comparison works on the
            // real locations.
            String base = folder.getCanonicalPath();
            String target = file.getCanonicalPath();
            // The trailing separator keeps a sibling such as "/a/drive2/x" from matching the base
            // "/a/drive".
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            // A path that cannot be resolved counts as outside, so the caller skips the download.
            return false;
        }
    }

    /* Download
     */
    private void streamDownload(FileDownloadingInfo fileDownloadingInfo, String downloadUrl, File outputPath) {

        // The expected size comes from this task's fileInfo, not from the parameter.
        long maxValue = this.fileInfo.getFileSize();
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        if (downloadUrl != null) {
            try {
                URL url = new URL(downloadUrl);
                bufferedInputStream = new BufferedInputStream(url.openStream());
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        try {
            // The output file is created or truncated even when the URL failed to open, so a
            // failed open leaves an empty file behind.
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(outputPath));
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        // If either stream is missing, the other is closed and nothing is copied.
        if (bufferedInputStream == null || bufferedOutputStream == null) {
            try {
                if (bufferedInputStream != null) bufferedInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (bufferedOutputStream != null) bufferedOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }
        while (true) {
            try {
                // WHILE DOWNLOADING , CHECK IF THE USER HAS PRESSED THE CANCEL BUTTON
                if (mainClass.driveCancel || isCancelled()) {
                    break;
                }

                // ***** START DOWNLAODING FILE ***************
                if (mainClass.driveCancel) {
                    try {
                        android.os.Process.killProcess(android.os.Process.myPid());
                        cancel(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // At 1024 bytes per read, a 2048000-byte file takes 2000 iterations, and each one
                // flushes and updates the shared download list.
                byte[] data = new byte[1024];

                bytes = bufferedInputStream.read(data);

                if (bytes == -1) {

                    break;
                }

                bytesDownloaded += bytes;
                int progressPercent = computePrecentCompleted(bytesDownloaded, maxValue);

                // Only the bytes actually read are written, since the last read is usually shorter
                // than the buffer.
                bufferedOutputStream.write(data, 0, bytes);
                bufferedOutputStream.flush();

                fileInfo.setDownloadStatus(progressPercent);
                oneDriveManager.updateFileDownloadingList(fileInfo, PojoCloudFile.DriveType.SkyDrive);

                PojoCloudFile objSkyDriveFile = new PojoCloudFile(PojoCloudFile.DriveType.SkyDrive);
                objSkyDriveFile.setId(fileInfo.getFileFolderID());
                // Progress is published only while the file is still listed and sendProgressUpdate
                // accepts this percentage; publishProgress runs onProgressUpdate on the UI thread.
                if (oneDriveManager.listOfSkyDrive.contains(objSkyDriveFile)) {
                    if (CollabUtility.sendProgressUpdate(maxValue, progressPercent)) {
                        publishProgress("" + progressPercent);
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
                // A read or write error ends the loop, and the short byte count then sends
                // onPostExecute down the failure branch.
                break;
            }
        }

        try {
            bufferedOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            bufferedOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            bufferedInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void updateProgress() {
        // The notification is sent only while the SkyDrive fragment is on screen.
        if (mainClass.currentFragment instanceof Office365_CSkyDriveFragment) {
            mainClass.notifyObserver("DOWNLOADINGFILE");
        }
    }


    private void updateProgressRow(FileDownloadingInfo fileInfo) {
        if (mainClass.currentFragment instanceof Office365_CSkyDriveFragment) {
            if (mainClass.getUiListProgressListener() != null) {
                try {
                    PojoCloudFile fileToCompare = new PojoCloudFile(PojoCloudFile.DriveType.SkyDrive);
                    fileToCompare.setFilePath(fileInfo.getFilePath());
                    fileToCompare.setId(fileInfo.getFileFolderID());
                    // A probe carrying type, path and id locates the listed entry, and the listed
                    // object itself, not the probe, goes to the row listener with its index.
                    if (oneDriveManager.listOfSkyDrive.contains(fileToCompare)) {
                        int index = oneDriveManager.listOfSkyDrive.indexOf(fileToCompare);
                        PojoCloudFile REAL = oneDriveManager.listOfSkyDrive.get(oneDriveManager.listOfSkyDrive.indexOf(fileToCompare));
                        if (index >= 0)
                            mainClass.getUiListProgressListener().updateRowItem(REAL, index);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        // Offline, the entry is dropped from the main download list and nothing is written.
        if (!mainClass.lc.isConnected()) {
            fileInfo.setDownloadStatus(0);
            this.mainClass.removeFileDownloadingList(fileInfo,
                    PojoCloudFile.DriveType.SkyDrive);
        } else {
            // ***** REGISTER IMAGE FILES WITH THE PHOTO GALLERY *****
            String fileNameExtn = fileInfo.getFileNameWithExt();
            String extensionType = FilenameUtils.getExtension(fileNameExtn);
            File path = getLocalFile(fileInfo);
            // A target outside drivefolder is refused; onPostExecute still runs and compares a
            // zero byte count with the expected size.
            if (!isInsideFolder(drivefolder, path)) {
                return null;
            }

            if (CollabUtility.supportedImageFileTypes.contains(extensionType.toLowerCase())) {
                try {
                    // Image targets are created empty before the download so MediaStore gets a row
                    // at the final path, with _size taken from the expected size rather than the
                    // current zero length.
                    FileOutputStream out = new FileOutputStream(path);
                    out.flush();
                    out.close();

                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, CollabUtility.getResourceString(context, R.string.app_name));
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, fileNameExtn);
                    values.put(MediaStore.Images.Media.DESCRIPTION, "App Image");
                    values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
                    String mime = URLConnection.guessContentTypeFromName(fileNameExtn);
                    // guessContentTypeFromName returns null for unknown extensions, which falls
                    // back to "image/jpg".
                    values.put(MediaStore.Images.Media.MIME_TYPE, mime != null ? mime : "image/jpg");
                    values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
                    File parent = path.getParentFile();
                    // The bucket is keyed by the lowercased parent path's hash and named by the
                    // lowercased folder name, so a parent folder "Photos" gives the bucket name
                    // "photos".
                    int bucketId = parent.toString().toLowerCase().hashCode();
                    String bucketName = parent.getName().toLowerCase();
                    values.put(MediaStore.Images.ImageColumns.BUCKET_ID, bucketId);
                    values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, bucketName);
                    values.put("_size", fileInfo.getFileSize());
                    values.put("_data", path.getAbsolutePath());
                    ContentResolver cr = context.getContentResolver();
                    cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // ***** SAVE A LOCAL FILE *******
            String uri = fileInfo.getFilePath();
            fileInfo.getFileSize();

            // ***** CHECK IF IS A VALID URL ********
            if (uri != null) {
                // Recomputes the same path checked above, then streams into it.
                path = getLocalFile(fileInfo);
                streamDownload(fileInfo, uri, path);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (!mainClass.lc.isConnected()) {
            fileInfo.setDownloadStatus(0);
            this.mainClass.removeFileDownloadingList(fileInfo, PojoCloudFile.DriveType.SkyDrive);
        } else {
            // Requires an exact match, so 2048000 of 2048000 succeeds while a cancel, read error
            // or short stream takes the else branch; after AsyncTask.cancel, Android calls
            // onCancelled instead of this method.
            if (bytesDownloaded == fileInfo.getFileSize()) {
                String errorMsg = CollabUtility.getStringResource(context.getResources(), R.string.SKYDRIVE_DOWNLOADED_SUCCESSFULLY);
                CollabUtility.showToastLong(context, errorMsg);
                PojoCloudFile thisclass = new PojoCloudFile(PojoCloudFile.DriveType.SkyDrive);
                thisclass.setId(fileInfo.getFileFolderID());

                fileInfo.setDownloadStatus(100);

                // The file leaves the manager's download list before its listed entry's
                // downloading flag is cleared.
                oneDriveManager.removeFileDownloadingList(fileInfo, PojoCloudFile.DriveType.SkyDrive);
                if (oneDriveManager.listOfSkyDrive.contains(thisclass)) {
                    int indexOfDownloadingFile = oneDriveManager.listOfSkyDrive.indexOf(thisclass);
                    PojoCloudFile updateDownloadingThisclass = oneDriveManager.listOfSkyDrive.get(indexOfDownloadingFile);
                    updateDownloadingThisclass.setIsDownloading(false);
                    oneDriveManager.listOfSkyDrive.set(indexOfDownloadingFile, updateDownloadingThisclass);
                }
                // SCAN FOR MEDIA FILES
                File path = getLocalFile(fileInfo);
                // Containment and existence are checked again before the file joins the media
                // files.
                if (isInsideFolder(drivefolder, path) && path.exists()) {
                    mainClass.addPathToMediaFiles(path);
                }
            } else {
                // On failure no toast is shown; the flag is cleared and any partial file stays on
                // disk.
                PojoCloudFile thiscloudFile = new PojoCloudFile(PojoCloudFile.DriveType.SkyDrive);
                thiscloudFile.setId(fileInfo.getFileFolderID());
                oneDriveManager.removeFileDownloadingList(fileInfo, PojoCloudFile.DriveType.SkyDrive);
                if (oneDriveManager.listOfSkyDrive.contains(thiscloudFile)) {
                    int indexOfDownloadingFile = oneDriveManager.listOfSkyDrive.indexOf(thiscloudFile);
                    PojoCloudFile updateDownloadingThisclass = oneDriveManager.listOfSkyDrive.get(indexOfDownloadingFile);
                    updateDownloadingThisclass.setIsDownloading(false);
                    oneDriveManager.listOfSkyDrive.set(indexOfDownloadingFile, updateDownloadingThisclass);
                }
            }
            // Both connected branches end by notifying the SkyDrive fragment.
            updateProgress();
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        // The published values are ignored, and the row is redrawn from fileInfo and the shared
        // list.
        updateProgressRow(fileInfo);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mainClass = MainClass.getMainObj();
        PojoCloudFile thisclass = new PojoCloudFile(PojoCloudFile.DriveType.SkyDrive);
        thisclass.setId(fileInfo.getFileFolderID());
        // Marks the entry as downloading before the first byte so the list shows it at once.
        if (oneDriveManager.listOfSkyDrive.contains(thisclass)) {
            int indexOfDownloadingFile = oneDriveManager.listOfSkyDrive.indexOf(thisclass);
            PojoCloudFile updateDownloadingThisclass = oneDriveManager.listOfSkyDrive.get(indexOfDownloadingFile);
            updateDownloadingThisclass.setIsDownloading(true);
            oneDriveManager.listOfSkyDrive.set(indexOfDownloadingFile, updateDownloadingThisclass);
            updateProgress();
        }
        // The file is registered for download even when it has no entry in listOfSkyDrive.
        oneDriveManager.addFileDownloadingList(fileInfo, PojoCloudFile.DriveType.SkyDrive);
        mainClass.notifyObserver("UpdateFileList");
    }
}
