/*
 * Downloads a Google Drive file, named by the id in a PojoGoogleDriveFile, into a local file. The
 * constructor records the target path and reads the target's size into totalBytes. download opens
 * the target, requests the media in chunks with a console progress listener, and tells an optional
 * FileDownloadProgressListener the downloading flag before the transfer and the byte count after
 * it. Callers supply that listener through the nested interface.
 */
package com.garmedor.cloud.googledrive;

import com.CalraDor.collab8.MainClass;
import com.garmedor.cloud.PojoGoogleDriveFile;
import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.client.googleapis.media.MediaHttpDownloaderProgressListener;
import com.google.api.services.drive.Drive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class HttpDownloadManager
{
    private String donwloadUrl;
    private String toFile;
    private long totalBytes;
    private FileDownloadProgressListener listener;

    PojoGoogleDriveFile driveFile;

    public HttpDownloadManager(PojoGoogleDriveFile file  , File toFile )
    {
        MainClass.getMainObj();
        this.donwloadUrl = file.getFilePath();
        this.toFile = toFile.toString();
        FileOutputStream fOutStream;
        try
        {
            // Opening without append truncates the target, so the size read into totalBytes is 0.
            fOutStream = new FileOutputStream( this.toFile );
            this.totalBytes =fOutStream.getChannel().size();
            fOutStream.close();
            fOutStream = new FileOutputStream( this.toFile );
            fOutStream.getChannel().size();
            fOutStream.close();
        }
        catch ( IOException e ) {e.printStackTrace();}

        this.driveFile  = file;
    }

    public void setListener( FileDownloadProgressListener progressListener )
    {
        this.listener = progressListener;
    }

    public boolean download( Drive drive) throws IOException
    {
        // The Drive get request is keyed by the file id.
        String downloadUrl = driveFile.getId();

        FileOutputStream fOutStream = new FileOutputStream( toFile );
        try
        {
        fOutStream.getChannel().size();

        Drive.Files.Get request = drive.files().get( downloadUrl );
        // Direct download off makes the downloader fetch the media in chunks, firing
        // progressListener per chunk.
        request.getMediaHttpDownloader().setDirectDownloadEnabled(false);
        request.getMediaHttpDownloader().setProgressListener(progressListener);
        if( listener != null )
        {
            listener.setProgressStatus( driveFile.getIsDownloading() );
        }
        request.executeMediaAndDownloadTo(fOutStream);
        if( listener != null )
        {
            listener.downloadProgress( 0 , totalBytes );
        }
        return true;
        }
        finally
        {
            // The stream is closed on success and on failure; any IOException still reaches the
            // caller.
            fOutStream.close();
        }
    }

    MediaHttpDownloaderProgressListener progressListener = new MediaHttpDownloaderProgressListener() {

    @Override
    public void progressChanged(MediaHttpDownloader downloader) {
        switch (downloader.getDownloadState()) {
            case MEDIA_IN_PROGRESS:
                // getProgress is a fraction between 0 and 1, printed to standard output only.
                System.out.println( downloader.getProgress() );
                break;
            case MEDIA_COMPLETE:
                System.out.println("Download is complete!");
        }
    }
};

    public interface FileDownloadProgressListener
    {
        public void setProgressStatus( boolean downloading );
        public void downloadProgress( long recev , long total );
        public void downloadFinished();
        public void downloadFailedWithError( Exception ex );
    }
}
