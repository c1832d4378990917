/*
 * Uploads one local file to Google Drive on a background thread and keeps the Drive uploading list
 * and its observers up to date. onPreExecute adds the entry at status 0. doInBackground checks
 * connectivity and calls uploadFile, which sends the file through a resumable upload in 256 KiB
 * chunks. The progress listener writes percentages into the same entry as chunks go out and
 * removes it once the media is complete. onPostExecute removes the entry when offline or when no
 * Drive file came back, and shows a success toast otherwise.
 */
package com.garmedor.cloud.googledrive;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.AsyncTask;

import com.Welnonex.collaboration.CDocumentFragment;
import com.Welnonex.collaboration.CMultiMediaFragment2;
import com.Welnonex.collaboration.CSelectedPhotoAlbumFragment;
import com.Welnonex.collaboration.CSelectedVideoFragment;
import com.Welnonex.collaboration.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.projectionlibrary.Logger;
import com.garmedor.cloud.FileUploadingInfo;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.http.InputStreamContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

public  class AsyncGoogleDriveFileUploading extends AsyncTask<String, String, File>
{
    /**
     * Prefixed to every log record this task writes, so its lines can be told apart.
     */
    protected final static String logTag = AsyncGoogleDriveFileUploading.class.getSimpleName();
    private FileUploadingInfo fileInfo;
    Context context;

    private  MainClass main;

    /**
     * main.currentContext must be an Activity at construction time, since it is cast here; only
     * the entry and the context passed in are kept for later.
     */
    public   AsyncGoogleDriveFileUploading( Context context , FileUploadingInfo fileInfo )
    {
        // get object of main class
        main=MainClass.getMainObj();
        Activity  acty = (Activity) main.currentContext;
        FragmentManager fm = acty.getFragmentManager();
        Fragment frg =fm.findFragmentById(R.id.container);
        
        this.fileInfo = fileInfo;
        this.context = context;
    }

    /**
     * Truncates to a whole percent: 786432 of 1048576 bytes gives 0.75 * 100 = 75.
     */
    private int computePrecentCompleted( long size , long upload )
    {
        return (int) (((double)upload/(double)size) * 100);
    }
    MediaHttpUploaderProgressListener progressListener = new MediaHttpUploaderProgressListener()
    {
        // The uploader calls this on each state change; after every state, including
        // INITIATION_STARTED, updateProgress may notify observers.
        @Override
        public void progressChanged(MediaHttpUploader uploader)
        {
            MediaHttpUploader.UploadState uploadState = uploader.getUploadState();
            switch( uploadState )
            {
                case INITIATION_STARTED:
                    break;
                case INITIATION_COMPLETE:
                    Logger.addRecordToLog( logTag + "MediaHttpUploaderProgressListener INITIATION_COMPLETE " );
                    break;
                case MEDIA_COMPLETE:
                    Logger.addRecordToLog( logTag + "MediaHttpUploaderProgressListener INITIATION_COMPLETE " );
                    // The finished entry leaves the list here, before onPostExecute runs, so the
                    // success branch there only shows the toast.
                    fileInfo.setUploadStatus( 100 );
                    main.googleDrive.removeFileUploadingList( fileInfo );
                    break;
                case MEDIA_IN_PROGRESS:
                    Logger.addRecordToLog( logTag + "MediaHttpUploaderProgressListener MEDIA_IN_PROGRESS " );
                    double progress = 0;
                    // The total is the local file's current length, read on each progress event,
                    // so the percentage is measured against that.
                    java.io.File file = new java.io.File( fileInfo.getFilePath() );
                    long uploaded = uploader.getNumBytesUploaded();
                    long size = file.length();
                    // No bytes sent yet gives 0 without computing a ratio.
                    if( uploaded == 0 )
                    {
                        progress = 0;
                    }
                    else
                    {
                        progress = computePrecentCompleted( size , uploaded );
                    }

                    // cancel(true) marks the task cancelled and interrupts the worker, and a
                    // cancelled AsyncTask gets onCancelled instead of onPostExecute. Exceptions
                    // are ignored, and the status update below still runs.
                    if( main.driveCancel )
                    {
                        try {

                            cancel(true);

                        } catch (Exception e) {

                        }
                    }
                        fileInfo.setUploadStatus(( int )progress);
                    main.googleDrive.updateFileUploadingList( fileInfo );
                    break;
            }
            updateProgress();
        }
    };

    private void updateProgress()
    {
        // Observers are told only while one of these four fragments is current; in any other
        // screen the list changes silently.
        Fragment fragment = main.currentFragment;
        if( fragment instanceof CMultiMediaFragment2|| fragment instanceof CDocumentFragment
                || fragment instanceof CSelectedPhotoAlbumFragment || fragment instanceof CSelectedVideoFragment)
        {
            main.notifyObserver( "UPLOADINGFILE" );
        }
    }

    private File uploadFile() throws IOException
    {
        // A missing file returns null without an error, and onPostExecute then removes the entry
        // without the success toast.
        java.io.File mFile = new java.io.File( fileInfo.getFilePath() );
        // A missing file returns null without an error. onPostExecute then removes the entry
        // without the success toast.
        if( mFile.exists() )
        {
            String mimType = CollabUtility.getMimeType( mFile.getAbsolutePath() );
            File fileMetadata = new File();
            fileMetadata.setName( fileInfo.getFileNameWithExt() );
            fileMetadata.setMimeType( mimType );

            InputStreamContent inputStreamContent = new InputStreamContent( mimType,
                    new BufferedInputStream( new FileInputStream( mFile ) ) );
            // The declared length gives the uploader the total size of the media it splits into
            // chunks.
            inputStreamContent.setLength( mFile.length() );

            Drive.Files.Create createFile =   main.googleDrive.getDrive().files().create( fileMetadata,
                    inputStreamContent);

            MediaHttpUploader mediaHttpUploader = createFile.getMediaHttpUploader();
            // With direct upload off the resumable protocol is used, which sends the content chunk
            // by chunk and fires the progress listener for each one.
            mediaHttpUploader.setDirectUploadEnabled( false );

            // This uploader accepts only multiples of 256 KiB as chunk size; a 1 MiB file goes out
            // in four requests.
            int chunksize = 256 * 1024;
            mediaHttpUploader.setChunkSize( chunksize );
            mediaHttpUploader.setProgressListener( progressListener );

            return createFile.execute();
        }
        return null;
    }

    @Override
    protected File doInBackground( String... params )
    {
        // Offline at the start: nothing is sent, the entry is reset and removed, and the result is
        // null.
        if( !main.lc.isConnected() )
        {
            if( fileInfo != null )
            {
                fileInfo.setUploadStatus( 0 );
                main.googleDrive.removeFileUploadingList( fileInfo );
            }
        }
        else
        {
            try
            {
                if( fileInfo != null )
                {
                    return uploadFile();
                }
            }
            catch( IOException e ) {   e.printStackTrace();
                Logger.addRecordToLog( logTag + "doInBackground function called " + e.getMessage() );    }
        }
        return null;
    }

    @Override
    protected void onPostExecute( File result )
    {
        super.onPostExecute( result );
        // Connectivity is checked again at completion, so a drop after the transfer still resets
        // and removes the entry.
        if( !main.lc.isConnected() )
        {
            if( fileInfo != null )
            {
                fileInfo.setUploadStatus( 0 );
                main.googleDrive.removeFileUploadingList( fileInfo );
            }
        }
        else
        {
            if( fileInfo != null && result != null )
            {
              CollabUtility.showThreadFreeToastLong(  context ,CollabUtility.getResourceString( context , R.string.GOOGLE_DRIVE_UPLOADED_SUCCESSFULLY ));
            }
            else if( fileInfo != null )
            {
                fileInfo.setUploadStatus( 0 );
                main.googleDrive.removeFileUploadingList( fileInfo );
            }

        }
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        // main is read again here before it is used, in case the main object changed since
        // construction.
        main=MainClass.getMainObj();
        if( fileInfo != null )
        {
            fileInfo.setUploadStatus( 0 );
            updateProgress();
            main.googleDrive.addFileUploadingList( fileInfo );
        }
    }

}
