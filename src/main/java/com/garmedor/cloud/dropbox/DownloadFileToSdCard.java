/*
 * Runs one Dropbox file download as an AsyncTask. onPreExecute flags the matching row in the
 * shared cloud file list and registers the download. doInBackground streams the file into the
 * internal storage folder through ProgressOutputStream, and each written chunk updates the
 * download percent and publishes progress to the UI thread. State is shared through the MainClass
 * singleton: listOfCloudFile, the downloading list, driveCancel and the current fragment. The task
 * ends in onPostExecute, which clears the downloading state and calls the Callback, or in
 * onCancelled once driveCancel has stopped it. Rows are found with a probe PojoCloudFile that
 * carries only the drive type and file path.
 */
package com.garmedor.cloud.dropbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.Welnonex.collaboration.CDropboxFragment;
import com.Welnonex.collaboration.R;
import com.CalraDor.collab8.MainClass;
import com.garmedor.cloud.FileDownloadingInfo;
import com.garmedor.cloud.PojoCloudFile;
import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Downloads a Dropbox file into the internal storage folder and keeps the
 * download state of the matching cloud file entry up to date.
 */
public class DownloadFileToSdCard extends AsyncTask<String, FileDownloadingInfo, String> {

    private final Context mContext;
    private final DbxClientV2 mDbxClient;
    private final Callback mCallback;
    /**
     * Set on the background thread when the download fails with a Dropbox or I/O error, and read
     * in onPostExecute to choose between the error path and the success path.
     */
    private Exception mException;
    MainClass mainObj;
    /**
     * Resolved once in the constructor; onPostExecute rebuilds the same folder plus file name to
     * find the finished file.
     */
    File storageDir;
    FileDownloadingInfo downloadInfo;

    /**
     * Called on the UI thread from onPostExecute. doInBackground returns null on every path, so
     * onDownloadComplete receives null.
     */
    public interface Callback {
        void onDownloadComplete(String filePath);
        void onError(Exception e);
    }

    /**
     * The storage folder is resolved through MainClass here, so the singleton must already exist
     * when the task is built.
     */
    public DownloadFileToSdCard(Context context, FileDownloadingInfo fileToDownload, DbxClientV2 dbxClient,
                                Callback callback) {
        mContext = context;
        downloadInfo = fileToDownload;
        mDbxClient = dbxClient;
        mCallback = callback;
        this.mainObj = MainClass.getMainObj();
        storageDir = mainObj.createInternalPathForStoreFile();
    }

    /**
     * Sends DOWNLOADINGFILE to the MainClass observers only while the current fragment is a
     * CDropboxFragment. currentContext is cast to Activity, so it must be one.
     */
    private void updateProgress() {
        ((Activity)mainObj.currentContext).getFragmentManager().findFragmentById(R.id.container);
        if (mainObj.currentFragment instanceof CDropboxFragment) {
            mainObj.notifyObserver("DOWNLOADINGFILE");
        }
    }

    /**
     * update progress ui only if current fragment is CDropboxFragment
     *
     */
    private void updateProgressRow(FileDownloadingInfo progress) {
        // Does nothing without a UI list progress listener. The row is found by path in
        // listOfCloudFile, and the model stored at that index, not the passed progress object,
        // goes to updateRowItem. A path that is not in the list leaves the UI unchanged.
        if (mainObj.currentFragment instanceof CDropboxFragment
                && mainObj.getUiListProgressListener() != null) {
            try {
                PojoCloudFile file = new PojoCloudFile(PojoCloudFile.DriveType.DropBox);
                file.setFilePath(progress.getFilePath());
                int index = -1;
                PojoCloudFile model = null;
                if (mainObj.listOfCloudFile.contains(file)) {
                    index = mainObj.listOfCloudFile.indexOf(file);
                    model = mainObj.listOfCloudFile.get(mainObj.listOfCloudFile.indexOf(file));
                    if (index >= 0)
                        mainObj.getUiListProgressListener().updateRowItem(model, index);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     *send download file request
     */
    @Override
    protected String doInBackground(String... params) {
        try {
            // Local file the download is written to.
            File localFile = new File(storageDir, downloadInfo.getFileNameWithExt());

            // The request is opened before the local stream is created, so a Dropbox error thrown
            // here leaves no empty file behind. getResult gives the metadata whose size is the
            // total used for the percent.
            DbxDownloader<FileMetadata> download = mDbxClient.files().download(downloadInfo.getFilePath());
            long totalBytes = download.getResult().getSize();
            FileOutputStream outputStream = new FileOutputStream(localFile);
            // The listener fires after every write into the stream, on this background thread,
            // with the running byte count. The file is closed however the download ends.
            try {
            download.download(new ProgressOutputStream(totalBytes, outputStream,
                    new ProgressOutputStream.Listener() {
                        @Override
                        public void progress(long completedBytes, long totalBytes) {

                            new StringBuilder().append("PROGRESSUPDATE" + completedBytes);
                            new StringBuilder().append("PROGRESSUPDATE" + totalBytes);

                            // For example, 250000 of 1000000 bytes gives 25.0. The int cast then
                            // truncates, so 99.9 shows as 99.
                            double percent = (double)completedBytes / totalBytes * 100;
                            int Percent = (int) percent;

                            // Cancellation is checked on every chunk. Once driveCancel is set, the
                            // file being written is deleted, the task is cancelled and the status
                            // update is skipped.
                            if (mainObj.driveCancel == true)
                            {
                                try {
                                    new StringBuilder().append("" + localFile);
                                    localFile.delete();
                                    cancel(true);
                                } catch (Exception e) {
                                    // ignored
                                }

                                return;
                            }

                            //----------------code to set file downloading status----------------
                            downloadInfo.setDownloadStatus(Percent);
                            //file size
                            downloadInfo.setFileSize(totalBytes);
                            //update model reference

                            mainObj.updateFileDownloadingList(downloadInfo, PojoCloudFile.DriveType.DropBox);

                            // Progress is published only while the file still has a row in
                            // listOfCloudFile; the downloading list above is updated in either
                            // case.
                            PojoCloudFile file;
                            file = new PojoCloudFile(PojoCloudFile.DriveType.DropBox);
                            file.setFilePath(downloadInfo.getFilePath());
                            if (mainObj.listOfCloudFile.contains(file))
                                publishProgress(downloadInfo);
                        }
                    }));
            } finally {
                outputStream.close();
            }



            // Tell android about the file
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // Reached only after the download and the close both succeed; any Dropbox or I/O
            // failure jumps to the catch and skips the media scanner broadcast.
            intent.setData(Uri.fromFile(localFile));
            mContext.sendBroadcast(intent);

        } catch (DbxException | IOException e) {
            mException = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Error: the entry leaves the downloading list and onError is called. Otherwise the status
        // is set, onDownloadComplete is called, and each outcome ends with the DOWNLOADINGFILE
        // notice when the Dropbox fragment is current.
        if (mException != null) {
            mainObj.removeFileDownloadingList(downloadInfo, PojoCloudFile.DriveType.DropBox);
            mCallback.onError(mException);
        } else {
            // If isConnected() returns false, the download is recorded with status 0 rather than
            // 100, and the row's downloading flag is left as it was.
            if (!mainObj.lc.isConnected() ) {
                downloadInfo.setDownloadStatus(0);
                mainObj.removeFileDownloadingList(downloadInfo, PojoCloudFile.DriveType.DropBox);
            }
            else {
                //----------------code to set file downloading completed----------------
                PojoCloudFile file = new PojoCloudFile(PojoCloudFile.DriveType.DropBox);
                file.setFilePath(downloadInfo.getFilePath());
                downloadInfo.setDownloadStatus(100);
                mainObj.removeFileDownloadingList(downloadInfo, PojoCloudFile.DriveType.DropBox);
                if (mainObj.listOfCloudFile.contains(file)) {
                    int index = mainObj.listOfCloudFile.indexOf(file);
                    PojoCloudFile model = mainObj.listOfCloudFile.get(index);
                    model.setIsDownloading(false);
                    mainObj.listOfCloudFile.set(index, model);
                }

                // The path is built the same way as in doInBackground; the exists check keeps a
                // missing file out of the media files list.
                File localFile = new File(storageDir, downloadInfo.getFileNameWithExt());
                if (localFile.exists()) {
                    mainObj.addPathToMediaFiles(localFile);
                }
                updateProgress();
            }
            mCallback.onDownloadComplete(result);
        }
        if (mainObj.currentFragment instanceof CDropboxFragment) {
            mainObj.notifyObserver("DOWNLOADINGFILE");
        }
    }

    /**
     * A cancelled download ends here instead of onPostExecute: its entry leaves the downloading
     * list and its row is no longer marked as downloading.
     */
    @Override
    protected void onCancelled(String result) {
        super.onCancelled(result);
        mainObj.removeFileDownloadingList(downloadInfo, PojoCloudFile.DriveType.DropBox);
        PojoCloudFile file = new PojoCloudFile(PojoCloudFile.DriveType.DropBox);
        file.setFilePath(downloadInfo.getFilePath());
        if (mainObj.listOfCloudFile.contains(file)) {
            // The flag is cleared on the instance held in the list, so no set call is needed.
            mainObj.listOfCloudFile.get(mainObj.listOfCloudFile.indexOf(file)).setIsDownloading(false);
        }
        updateProgress();
    }

    /**
     * Runs on the UI thread once for each publishProgress call. Each call passes the same
     * downloadInfo instance, so values[0] holds the latest status by the time it runs.
     */
    @Override
    protected void onProgressUpdate(FileDownloadingInfo... values) {
        super.onProgressUpdate(values);
        //----------------code to update row progress----------------
        updateProgressRow(values[0]);
    }

    /**
     * Runs on the UI thread before doInBackground. A matching row is flagged as downloading and
     * redrawn. The download info is then added to the downloading list in every case, even when
     * the path has no row, and observers get UpdateFileList.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        //----------------code to set file downloading started----------------
        //file path identifies the entry in the list
        PojoCloudFile file;
        file = new PojoCloudFile(PojoCloudFile.DriveType.DropBox);
        file.setFilePath(downloadInfo.getFilePath());
        if (mainObj.listOfCloudFile.contains(file))
        {
            int index = mainObj.listOfCloudFile.indexOf(file);
            PojoCloudFile modelFile = mainObj.listOfCloudFile.get(index);
            modelFile.setIsDownloading(true);
            mainObj.listOfCloudFile.set(index, modelFile);
            updateProgress();
        }


        mainObj.addFileDownloadingList(downloadInfo, PojoCloudFile.DriveType.DropBox);
        mainObj.notifyObserver("UpdateFileList");
    }


    /**
     * implement download progress
     */
    public static class ProgressOutputStream extends OutputStream {

        /**
         * Called after each successful write with the running byte count and the size given at
         * construction.
         */
        public interface Listener {
            void progress(long completed, long totalSize);
        }

        OutputStream target;
        Listener listener;
        /**
         * Running total of bytes handed to target; it starts at 0 and is never reset.
         */
        int bytesWritten;
        long totalSize;

        public ProgressOutputStream(long totalSize, OutputStream target, Listener listener) {
            super();
            this.target = target;
            this.listener = listener;
            this.bytesWritten = 0;
            this.totalSize = totalSize;
        }

        /**
         * The count is added first and the listener is told afterwards, so it sees a total that
         * includes the chunk just written. For example, chunks of 4096 and 1000 bytes report 4096,
         * then 5096.
         */
        private void track(int numBytes) {
            bytesWritten += numBytes;
            listener.progress(bytesWritten, totalSize);
        }

        @Override
        public void write(int oneByte) {
            // An IOException from target is printed and not rethrown; the count and the listener
            // do not move for that byte.
            try {
                target.write(oneByte);
                track(1);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void write(byte[] bytes) throws IOException {
            // If target throws, the exception propagates before track runs, so a failed write is
            // never counted.
            target.write(bytes);
            track(bytes.length);
        }

        @Override
        public void write(byte[] bytes, int offset, int length) throws IOException {
            // Only length is counted, not the whole array, so writes with an offset report just
            // the bytes forwarded.
            target.write(bytes, offset, length);
            track(length);
        }
    }
}
