package com.garmedor.cloud.dropbox;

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
import com.garmedor.cloud.FileUploadingInfo;
import com.dropbox.core.DbxException;
import com.dropbox.core.NetworkIOException;
import com.dropbox.core.RetryException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.CommitInfo;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.UploadSessionCursor;
import com.dropbox.core.v2.files.UploadSessionFinishErrorException;
import com.dropbox.core.v2.files.UploadSessionLookupErrorException;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * Uploads one local file to the Dropbox root under its own name. Files under 1 MiB go in a single
 * request and larger ones go through an upload session. Progress is reported through fileInfo and
 * the main object's uploading list.
 */
public  class UploadFileToDB  extends AsyncTask<Object, Long, Object>
{

    private DbxClientV2 dbxClient;

    private File file;

    MainClass main;
    Fragment fragment;
    private Context context;
    FileUploadingInfo fileInfo;
    private boolean uploadFailed;


    private static final int CHUNKED_UPLOAD_MAX_ATTEMPTS = 5;
    /**
     * 1 << 20 = 1,048,576 bytes (1 MiB). This is both the chunk size and the threshold between
     * single-request and chunked upload.
     */
    private static final long CHUNKED_UPLOAD_CHUNK_SIZE = 1L << 20;

    public UploadFileToDB(DbxClientV2 dbxClientInput,
                          File fileInput, FileUploadingInfo fileInfo1,Context context)
    {
        dbxClient = dbxClientInput;
        file = fileInput;
        this.context=context;

        main  =  MainClass.getMainObj();
        this.fileInfo  = fileInfo1;


        // main.currentContext must be an Activity at construction time, or this cast throws.
        Activity acty = (Activity) main.currentContext;
        FragmentManager fm = acty.getFragmentManager();
        Fragment frg = fm.findFragmentById(R.id.container);

        // The fragment is captured once, here. updateProgress only notifies observers if this
        // captured fragment is one of the four listing fragments.
        fragment = acty.getFragmentManager().findFragmentByTag( main.fragTag );

    }


    // Uploads the file through an upload session in chunks, retrying on recoverable errors.
    private  void chunkedUploadFile(DbxClientV2 dbxClient, File localFile, String dropboxPath)
    {
        long size = localFile.length();

        // assert our file is at least the chunk upload size. We make this assumption in the code below
        // to simplify the logic.
        if (size < CHUNKED_UPLOAD_CHUNK_SIZE) {
            System.err.println("File too small, use upload() instead.");
            return;
        }

        // uploaded is the offset of the next byte to send. It survives retries, so each attempt
        // resumes from it rather than from zero.
        long uploaded = 0L;
        DbxException thrown = null;

        // Chunked uploads have 3 phases, each of which can accept uploaded bytes:
        //
        //    (1)  Start: initiate the upload and get an upload session ID
        //    (2)  Append: upload chunks of the file to append to our session
        //    (3)  Finish: commit the upload and close the session
        //
        // We track how many bytes we uploaded to determine which phase we should be in.
        String sessionId = null;
        // At most 5 attempts in total, shared by the start, append and finish phases. Each attempt
        // reopens the file.
        for (int i = 0; i < CHUNKED_UPLOAD_MAX_ATTEMPTS; ++i)
        {
            if (i > 0)
            {
                System.out.printf("Retrying chunked upload (%d / %d attempts)\n",
                        i + 1, CHUNKED_UPLOAD_MAX_ATTEMPTS);
            }

            try (InputStream in = new FileInputStream(localFile))
            {
                // if this is a retry, make sure seek to the correct offset
                in.skip(uploaded);

                // (1) Start
                if (sessionId == null)
                {
                    // Start sends the first chunk while opening the session, so uploaded jumps
                    // straight to 1 MiB. sessionId is kept across retries, so a retry never opens
                    // a second session.
                    sessionId = dbxClient.files().uploadSessionStart()
                            .uploadAndFinish(in, CHUNKED_UPLOAD_CHUNK_SIZE)
                            .getSessionId();
                    uploaded += CHUNKED_UPLOAD_CHUNK_SIZE;
                    printProgress( uploaded, size );
                }

                // The cursor offset must equal the byte count the server has already received, or
                // the server answers with an incorrect-offset error.
                UploadSessionCursor cursor = new UploadSessionCursor(sessionId, uploaded);

                // (2) Append
                while ((size - uploaded) > CHUNKED_UPLOAD_CHUNK_SIZE) {
                    // The loop appends while more than one chunk remains, so finish carries at
                    // most 1 MiB. For example, 2.5 MiB goes as 1 MiB at start, 1 MiB in append and
                    // 0.5 MiB at finish, while exactly 1 MiB finishes with 0 bytes.
                    dbxClient.files().uploadSessionAppendV2(cursor)
                            .uploadAndFinish(in, CHUNKED_UPLOAD_CHUNK_SIZE);
                    uploaded += CHUNKED_UPLOAD_CHUNK_SIZE;
                    printProgress( uploaded, size );
                    // Rebuilt after each append so the cursor offset tracks uploaded.
                    cursor = new UploadSessionCursor(sessionId, uploaded);
                }

                // (3) Finish
                long remaining = size - uploaded;

                // WriteMode.ADD never overwrites an existing file at that path, whereas the
                // single-request path in doInBackground uses OVERWRITE.
                CommitInfo commitInfo = CommitInfo.newBuilder(dropboxPath)
                        .withMode(WriteMode.ADD)
                        .withClientModified( new Date(localFile.lastModified()))
                        .build();

                FileMetadata metadata = dbxClient.files().uploadSessionFinish(cursor, commitInfo)
                        .uploadAndFinish(in, remaining);

                System.out.println(metadata.toStringMultiline());

                return;
            }
            catch (RetryException ex) {
                // The wait before retrying is the backoff the server suggests. The retry resumes
                // from the same offset.
                thrown = ex;
                // back off before retrying
                sleepQuietly(ex.getBackoffMillis());
                continue;
            }
            catch (NetworkIOException ex) {
                // Network errors retry at once, with no delay, from the current offset.
                thrown = ex;
                // network issue with Dropbox (maybe a timeout?) try again
                continue;
            }
            catch (UploadSessionLookupErrorException ex)
            {
                if (ex.errorValue.isIncorrectOffset())
                {
                    // The server's offset replaces uploaded, and the next attempt skips that many
                    // bytes of the reopened file.
                    thrown = ex;
                    // server offset into the stream doesn't match our offset (uploaded). Seek to
                    // the expected offset according to the server and try again.
                    uploaded = ex.errorValue
                            .getIncorrectOffsetValue()
                            .getCorrectOffset();
                    continue;
                }
                else {
                    // Some other error occurred, give up.
                    uploadFailed = true;
                    System.err.println("Error uploading to Dropbox: " + ex.getMessage());
                    return;
                }
            }
            catch (UploadSessionFinishErrorException ex)
            {
                thrown = ex;
                // Only a lookup failure caused by an incorrect offset is retried; every other
                // finish error ends the upload.
                if (ex.errorValue.isLookupFailed() && ex.errorValue.getLookupFailedValue().isIncorrectOffset())
                {
                    // server offset into the stream doesn't match our offset (uploaded). Seek to
                    // the expected offset according to the server and try again.
                    uploaded = ex.errorValue
                            .getLookupFailedValue()
                            .getIncorrectOffsetValue()
                            .getCorrectOffset();
                    continue;
                }
                else
                {
                    // some other error occurred, give up.
                    uploadFailed = true;
                    System.err.println("Error uploading to Dropbox: " + ex.getMessage());
                    return;
                }
            }
            catch (DbxException ex)
            {
                // Other Dropbox errors and local read errors end the upload without retry.
                // doInBackground still returns normally, so onPostExecute runs.
                uploadFailed = true;
                System.err.println("Error uploading to Dropbox: " + ex.getMessage());
                return;
            }
            catch (IOException ex)
            {
                uploadFailed = true;
                System.err.println("Error reading from file \"" + localFile + "\": " + ex.getMessage());
                return;
            }
        }

        // if we made it here, then we must have run out of attempts
        uploadFailed = true;
        System.err.println("Maxed out upload attempts to Dropbox. Most recent error: " + thrown.getMessage());
    }

   private  void printProgress(long uploaded, long size) {
        // The percentage is truncated toward zero, so 3 MiB of 4 MiB gives 75. size is at least 1
        // MiB here, so there is no division by zero.
        int progress = (int) (((double)uploaded/(double)size) * 100);

       // When driveCancel is set, the upload task is cancelled.
       if( main.driveCancel )
       {
           try {

               cancel(true);

           } catch (Exception e) {

           }
       }
       // Status and size are stored before the list update so the list entry reflects them.
       // Observers are notified last.
       fileInfo.setUploadStatus( progress );
       fileInfo.setFileSize( size );
       main.updateFileUploadingList( fileInfo );
       updateProgress();

    }

    /**
     * Helper to sleep swallowing the exception
     *
     * @param millis the duration to sleep
     */
    private static void sleepQuietly(long millis) {
        try {
            // An interrupt is only logged. The interrupt status is cleared and the next attempt
            // starts immediately.
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            System.err.println("Error uploading to Dropbox: interrupted during backoff.");
        }
    }

    @Override
    protected  Object doInBackground( Object... param )
    {
        main.lc.isConnected();

        // Files under 1 MiB are sent in one request and replace any root file with the same name.
        if( file.length() < CHUNKED_UPLOAD_CHUNK_SIZE )
        {
            try (FileInputStream inputStream = new FileInputStream(file))
            {
                FileMetadata metadata = dbxClient.files().uploadBuilder( "/" + file.getName())
                        .withMode(WriteMode.OVERWRITE)
                        .uploadAndFinish(inputStream);
                // On the chunked path, printProgress runs only after start and append, so status
                // stays below 100 until onPostExecute sets it.
                fileInfo.setUploadStatus( 100 );
                System.err.println("File too small, use upload() instead.");
            }
            catch (DbxException dbxException)
            {
                uploadFailed = true;
                dbxException.printStackTrace();
            }
            catch (IOException e)
            {
                uploadFailed = true;
                e.printStackTrace();
            }
        }
        else
        {
            chunkedUploadFile(dbxClient, file, "/" + file.getName());
        }


        // Always null; onPostExecute judges the outcome by uploadFailed and the connectivity at
        // that moment.
        return null;
    }

    @Override
    protected  void onPostExecute( Object metadata )
    {
        super.onPostExecute(metadata);

        if( !main.lc.isConnected() || uploadFailed )
        {
            // If offline at completion or the upload failed, the entry is reset to 0 and removed
            // from the list.
            fileInfo.setUploadStatus( 0 );
            main.removeFileUploadingList( fileInfo );
        }
        else
        {
            // If online, a toast is shown, the status is set to 100, the entry is removed and
            // observers are notified.
            CollabUtility.showThreadFreeToastLong( context, CollabUtility.getStringResource(
                    main.currentContext.getResources(), R.string.DROPBOX_UPLOADED_SUCCESSFULLY ) );
            fileInfo.setUploadStatus( 100 );
            main.removeFileUploadingList( fileInfo );
            updateProgress();
        }
    }

    @Override
    protected  void onPreExecute()
    {
        super.onPreExecute();
        // Status is reset to 0 before the entry joins the list, so it never appears with earlier
        // progress.
        fileInfo.setUploadStatus( 0 );
        updateProgress();
        main.addFileUploadingList( fileInfo );
    }

    private void updateProgress()
    {
        if( fragment instanceof CMultiMediaFragment2|| fragment instanceof CSelectedPhotoAlbumFragment
                || fragment instanceof CSelectedVideoFragment || fragment instanceof CDocumentFragment )
        {
            main.notifyObserver( "UPLOADINGFILE" );
        }
    }

}
