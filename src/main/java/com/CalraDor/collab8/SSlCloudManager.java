/*
 * Downloads one file from a cloud gateway over a TLS socket and tracks it as an incoming entry in
 * the shared XMPP transfer list. The constructor registers the entry in REQUESTINGSIZE state and
 * starts connecting; the status listener, once the session is connected and validated, opens
 * buffered streams and sends a SIZE request. runTask, run as an AsyncTask, reads the size reply,
 * moves the entry to REQUESTING, waits until another component changes that status, and on
 * ACCEPTED marks it INPPROGRESS, sends a Download command and streams bytes into a local file. The
 * entry is looked up again in the shared list at nearly every step, so removing it elsewhere stops
 * the transfer, and runTask ends by closing the connection.
 */
package com.CalraDor.collab8;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;

import com.Welnonex.collaboration.CRecordingFragment;
import com.Welnonex.collaboration.R;
import com.Connection.collaboration.LoginConnection;
import com.CalraDor.collab8.Pojo.Listener.LoginListener;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garmedor.xmppfiletransfer.CXmppFileTransferManager;
import com.garmedor.xmppfiletransfer.PojoXmppFile;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.UUID;

import src.com.VncGateway.sslconnection.SSLSocketClient;

/**
 * runTask expects the validation callback to have set inputStream before the task executes; if it
 * has not, building the reader fails and the generic catch in runTask closes the connection.
 */
public class SSlCloudManager extends AsyncTask<Void, Void, Void> {
    /**
     * Reassigned to the copy held in the transfer list each time runTask or the validation
     * callback looks it up by stream ID, so status and progress are written onto the shared entry.
     */
    PojoXmppFile currentFile;
    CXmppFileTransferManager xmppTransferManager;
    String inSenderName;
    /**
     * Set from the SIZE reply; runTask uses it as the divisor for the percentage and as the byte
     * count that marks the download complete.
     */
    private long fileSize;
    /**
     * Opened by startFileDownload and closed first in closeConnection.
     */
    private  OutputStream fileOutputStream;
    /**
     * Fixed port passed to connect in connectSSLClientForCloud.
     */
    private int port = 5555;
    /**
     * Both streams are assigned only in the validation callback and set back to null by
     * closeConnection.
     */
    DataOutputStream socketOutput;
    private InputStream inputStream;
    private File drivefolder,recordingFolder;
    private MainClass main;
    /**
     * Loop guard shared by every phase of runTask; set when the entry leaves the list, the stream
     * ends, or an error occurs.
     */
    Boolean transferStopped = false;
    String fileName =  "";
    LoginListener loginListener;
    FileSocketValidationListener validationListener;
    private SSLSocketClient sslSocketClient;
    String sourceType = "";
    private static final String Tag = "SSlCloudManager";
    /**
     * Records only that at least one progress push has been made; both branches in runTask push
     * under the same condition.
     */
    boolean progressUpdateSent = false;

    /**
     * Folders are created first because the target path below is built from them, and
     * createParentFolder also assigns main before the constructor does.
     */
    public SSlCloudManager(String waitingline, String fileName, String sourceType, FileSocketValidationListener validationListener){
        createParentFolder();
        this.inSenderName = waitingline;
        this.fileName = fileName;
        this.sourceType = sourceType;
        this.validationListener = validationListener;
        main = MainClass.getMainObj();
        xmppTransferManager = main.getXMPPTransferManager();
        // Announces the share over XMPP before the socket is opened.
        xmppTransferManager.sendFileShareStartXMPP();
        sslSocketClient = new SSLSocketClient();
        String flag = UUID.randomUUID().toString();
        File file;
        // Only the sender name "recadmin" stores the file under recordingFolder; every other
        // sender uses drivefolder.
        if(inSenderName.equals("recadmin")){
            file = new File(recordingFolder+"/"+ fileName);
        }else {
            file = new File(drivefolder + "/" + fileName);
        }

        // The entry starts with size 0 and a random UUID string as its flag, and carries a
        // reference back to this manager.
        currentFile = new PojoXmppFile(waitingline, waitingline, fileName, 0,
                flag, file.getAbsolutePath(), PojoXmppFile.TransferType.CLOUDINCOMING, PojoXmppFile.ProgressStatus.REQUESTINGSIZE,this);

        // Added to the list before connecting so the validation callback can find it by stream ID.
        xmppTransferManager.addToList(currentFile);
        // Connects to the location IP held in appVariable using TLS 1.2; the outcome arrives
        // through sslClientStatusListner.
        connectSSLClientForCloud(main.appVariable.mstrLocationIp, SSLSocketClient.SSLMode.TLSv1_2);
    }

    /**
     * Drives setup in two steps: a successful connect triggers session validation, and a
     * successful validation opens the streams and sends the SIZE request. A disconnect is ignored
     * here; runTask notices it through its isConnected guard.
     */
    private SSLSocketClient.SSLClientStatusListener sslClientStatusListner = new SSLSocketClient.SSLClientStatusListener() {
        @Override
        public void isConnected(Boolean isConnected) {
            if (isConnected) {
                sslSocketClient.validateSession();
            }
        }

        @Override
        public void validation(Boolean isValidate) {
            if (isValidate) {
                try {
                    // A null result means no streams were obtained; the listener is unregistered
                    // and a network timeout toast is shown instead of any request.
                    SSLSocketClient.IOBuffers buffers = sslSocketClient.startReadWrite();
                    if (buffers != null) {
                        socketOutput = buffers.getOutStream();
                        // Buffered with 10240 bytes; runTask reads both the text reply and the raw
                        // file bytes from this same stream.
                        inputStream = new BufferedInputStream(
                                buffers.getInputStream(), 10240);
                        // Without a validation listener nothing further happens, so no SIZE
                        // request is ever sent.
                        if (validationListener != null) {
                            // The caller is told the socket is ready before the SIZE request goes
                            // out.
                            validationListener.isValidate(SSlCloudManager.this);
                            // The entry can be removed while the connection is being set up; in
                            // that case the transfer is rejected instead of requested.
                            if (xmppTransferManager.getFileListForXmpp().containsKey(currentFile.getStreamID())) {
                                currentFile = xmppTransferManager.getFileListForXmpp().get(currentFile.getStreamID());
                                // Status is reset to REQUESTINGSIZE and the entry re-added so the
                                // first loop of runTask picks it up.
                                currentFile.setProgressStatus(PojoXmppFile.ProgressStatus.REQUESTINGSIZE);
                                xmppTransferManager.addToList(currentFile);
                                // The P2 argument selects the request mode: "3" for recording
                                // downloads, sent only when the server app version parses above
                                // 20; "1" for the viaadmin and collab8admin senders or a
                                // ChromeTransfer source, which also sets fileComingFromCloud; "0"
                                // for everything else.
                                if (main.recordingDownloading) {
                                    if (Integer.parseInt(LoginConnection.srvrServerAppVersion) > 20) {
                                        writeSocketForCloud(main.appVariable.user_Nick_Name, "", "SIZE", getFilename(), "3", "", "", "");
                                    }
                                } else {
                                    if (inSenderName.equals("viaadmin") || inSenderName.equals("collab8admin") || sourceType.equals("ChromeTransfer")) {
                                        writeSocketForCloud(main.appVariable.user_Nick_Name, "", "SIZE", getFilename(), "1", "", "", "");
                                        main.fileComingFromCloud = true;
                                    } else {
                                        writeSocketForCloud(main.appVariable.user_Nick_Name, "", "SIZE", getFilename(), "0", "", "", "");
                                    }
                                }

                            }else {
                                // rejectTransfer removes the entry from the list and closes the
                                // connection.
                                transferStopped = true;
                                rejectTransfer(currentFile);
                            }
                        }
                    } else {
                        sslSocketClient.unregisterListener();
                        main.showFailToConnect = true;
                        main.showToastDialog(main.currentContext, CollabUtility.getResourceString(main.currentContext, R.string.GENERAL_NETWORK_TIMEOUT));
                        main.showFailToConnect = true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    transferStopped = true;
                    rejectTransfer(currentFile);
                    main.showToastDialog(main.currentContext, CollabUtility.getResourceString(main.currentContext, R.string.GENERAL_NETWORK_TIMEOUT));
                }
            }
        }

        @Override
        public void disconnected() {
        }
    };

    /**
     * Implemented by the caller to learn when the socket has been validated and its streams are
     * ready.
     */
    public interface FileSocketValidationListener {
        void isValidate(SSlCloudManager client);
    }

    /**
     * Parses one collapsed server reply. For "SIZE|20480" the split gives ["SIZE", "20480"], so
     * fileSize becomes 20480 and the result is true; a "Download|" reply returns true without
     * touching the size; anything else returns false. A bare "SIZE|" splits to one element because
     * trailing empty strings are dropped, so it returns false, and a non-numeric size throws
     * NumberFormatException, which runTask's generic catch handles by closing the connection.
     */
    private boolean getData(String temp) {
        new StringBuilder().append("getData >>").append(temp);
        if (temp.contains("SIZE|")) {
            // The pipe is escaped because split takes a regular expression, where an unescaped
            // pipe means alternation.
            String arr[] = temp.split("\\|");
            if (arr.length >= 2) {
                setSize(Long.parseLong(arr[1]));
                return true;
            }
            else return false;
        } else if (temp.contains("Download|")) {
            return true;
        }
        new StringBuilder().append("getData >>").append(temp);
        return false;
    }

    /**
     * Acts only while the client exists and is connected, so a second call is a no-op once the
     * client has been set to null. Each close step has its own try so one failure does not skip
     * the rest. The order is: local file, input and output shutdown, a 1 ms timeout, disconnect,
     * and finally the socket streams.
     */
    public void closeConnection() {

        if (sslSocketClient != null && sslSocketClient.isConnected()) {
            try {
                if (fileOutputStream != null) {

                    try {

                        fileOutputStream.close();

                    } catch (Exception e) {

                        e.printStackTrace();

                    }

                }

                try {

                    sslSocketClient.shutdownInput();

                } catch (Exception e) {

                    e.printStackTrace();

                }

                try {

                    sslSocketClient.shutdownOutput();

                } catch (Exception e) {

                    e.printStackTrace();

                }


                try {

                    sslSocketClient.setSoTimeout(1);

                } catch (Exception e) {

                    e.printStackTrace();

                }

                try {

                    sslSocketClient.disconnect();

                } catch (Exception e) {

                    e.printStackTrace();

                }

                try {

                    if (socketOutput != null) {

                        socketOutput.close();

                    }

                } catch (Exception e) {

                    e.printStackTrace();

                }

                try {

                    if (inputStream != null) {

                        inputStream.close();

                    }

                } catch (Exception e) {

                    e.printStackTrace();

                }

                // Nulling the client makes isConnected and isSecured return false and fails the
                // sslSocketClient null check in every runTask loop.
                inputStream = null;
                sslSocketClient = null;

                socketOutput = null;

                System.gc();

            } catch (Exception e) {

                e.printStackTrace();

            }

        }

    }

    /**
     * The listener is registered before connecting so no status callback is missed, and connect is
     * skipped if the client is already connected. Key and algorithm failures show a not-authorised
     * toast, an unknown host or other I/O failure shows a network timeout toast (the latter only
     * when the recording fragment is not current), and a missing provider only unregisters the
     * listener.
     */
    public void connectSSLClientForCloud(String cloudIp, SSLSocketClient.SSLMode sslMode) {

        sslSocketClient.setSSLClientStatusListner(sslClientStatusListner);

        try {

            if (!sslSocketClient.isConnected()) {
                sslSocketClient.connect(cloudIp, port, sslMode);
            }

        } catch (KeyManagementException e) {

            e.printStackTrace();
            sslSocketClient.unregisterListener();
            main.showToastDialog(main.currentContext, CollabUtility.getResourceString(main.currentContext, R.string.LOGIN_NOT_AUTHORISED_TO_LOGIN));

        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();
            sslSocketClient.unregisterListener();
            main.showToastDialog(main.currentContext, CollabUtility.getResourceString(main.currentContext, R.string.LOGIN_NOT_AUTHORISED_TO_LOGIN));

        } catch (UnknownHostException e) {

            e.printStackTrace();
            sslSocketClient.unregisterListener();
            main.showFailToConnect = true;
            main.showToastDialog(main.currentContext, CollabUtility.getResourceString(main.currentContext, R.string.GENERAL_NETWORK_TIMEOUT));

        } catch (IOException e) {

            e.printStackTrace();
            sslSocketClient.unregisterListener();
            if (!(main.currentFragment instanceof CRecordingFragment)) {
                main.showFailToConnect = true;
                main.showToastDialog(main.currentContext, CollabUtility.getResourceString(main.currentContext, R.string.GENERAL_NETWORK_TIMEOUT));
            }

        } catch (NoSuchProviderException e) {

            e.printStackTrace();
            sslSocketClient.unregisterListener();

        }

    }

    /**
     * Assigns main itself because the constructor calls this before its own assignment of main.
     */
    public void createParentFolder() {
        main = MainClass.getMainObj();
        drivefolder = main.createInternalPathForStoreFile();
        recordingFolder = main.createInternalPathForStoreFile();
        if (!drivefolder.exists()) {
            drivefolder.mkdirs();
        }
        // Both folders are checked and created separately even if they resolve to the same path.
        if (!recordingFolder.exists()) {
            recordingFolder.mkdirs();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        runTask();
        return null;
    }

    /**
     * Runs on the UI thread after runTask returns and highlights the file path whether or not the
     * download completed.
     */
    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        main.addPathForHighlight(currentFile.getFilePath());
    }

    public String getFilename() {
        return fileName;
    }

    public String getInSenderName() {
        return inSenderName;
    }

    public long getSize() {
        return fileSize;
    }

    /**
     * Returns false once closeConnection has set the client to null.
     */
    public Boolean isConnected() {
        if (sslSocketClient != null) {
            return sslSocketClient.isConnected();
        }
        return false;
    }

    public Boolean isSecured() {
        if (sslSocketClient != null) {
            return sslSocketClient.isSecured();
        }
        return false;
    }

    public void registerLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * Removing the entry before closing lets every loop in runTask see the missing key and stop.
     */
    public void rejectTransfer(PojoXmppFile file) {
        xmppTransferManager.removeList(file);
        closeConnection();
    }

    /**
     * Runs in four phases on the background thread: read the SIZE reply, wait while the entry is
     * REQUESTING, check for ACCEPTED and send Download, then copy bytes to the file. When the list
     * size reports -1, nothing runs at all, and the connection is not closed here.
     */
    public void runTask() {
        if (xmppTransferManager.getFileListForXmppSize() != -1) {
            try {

                char[] buffer = new char[4096];
                StringBuilder stringBuilder = new StringBuilder();
                StringBuffer stringBuffer = new StringBuffer();
                int amountRead = 0;
                Boolean startDownload = false;
                boolean isFinished = false;
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                // Phase one proceeds only while the user is logged in, the socket is connected and
                // secured, and the entry is still listed in REQUESTINGSIZE state.
                while (main.isLoggedIn() && sslSocketClient != null && sslSocketClient.isConnected() && sslSocketClient.isSecured() && !transferStopped) {
                    //Socket size
                    if (xmppTransferManager.getFileListForXmpp().containsKey(currentFile.getStreamID())) {
                        PojoXmppFile pojoXmppFile = xmppTransferManager.getFileListForXmpp().get(currentFile.getStreamID());
                        if (pojoXmppFile.getProgressStatus() == PojoXmppFile.ProgressStatus.REQUESTINGSIZE) {
                            if (!startDownload) {
                                String senderName = currentFile.getStreamID();
                                if (xmppTransferManager.getFileListForXmpp().containsKey(senderName)) {
                                    currentFile = xmppTransferManager.getFileListForXmpp().get(senderName);
                                    transferStopped = false;
                                } else {
                                    transferStopped = true;
                                    rejectTransfer(currentFile);
                                }
                                try {
                                    if (!transferStopped) {
                                        // One read of up to 4096 characters. A reply such as
                                        // "SIZE|20480\r\n" is split on CRLF, each part trimmed,
                                        // and the parts joined into "SIZE|20480".
                                        if ((amountRead = reader.read(buffer)) != -1) {
                                            // The whole 4096-char array is appended, but the
                                            // builder is emptied every pass, so substring(0,
                                            // amountRead) keeps only the characters read this
                                            // time.
                                            stringBuilder.append(buffer);
                                            String[] strings = stringBuilder.substring(0, amountRead).split("\r\n");
                                            for (int index = 0; index < strings.length; index++) {
                                                String temp = strings[index].trim();
                                                stringBuffer.append(temp);
                                            }
                                        } else {
                                            transferStopped = true;
                                            rejectTransfer(currentFile);
                                        }
                                    } else {
                                        transferStopped = true;
                                        rejectTransfer(currentFile);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if (transferStopped) {
                                    transferStopped = true;
                                    rejectTransfer(currentFile);
                                } else {
                                    stringBuilder.delete(0, stringBuilder.length());
                                    String result_Data = stringBuffer.toString();
                                    stringBuffer.delete(0, stringBuffer.length());
                                    // Only non-blank replies are parsed, so startDownload keeps
                                    // its previous value after an empty read.
                                    if (!result_Data.trim().equals("")) {
                                        new StringBuilder().append(" final_Result ").append(result_Data);
                                        startDownload = getData(result_Data);
                                    }
                                    // The entry moves to REQUESTING with the parsed size even when
                                    // the reply was not a SIZE line. Because its status is no
                                    // longer REQUESTINGSIZE, the next pass breaks out, so this
                                    // loop normally completes a single read.
                                    if (xmppTransferManager.getFileListForXmpp().containsKey(senderName)) {
                                        currentFile = xmppTransferManager.getFileListForXmpp().get(senderName);
                                        currentFile.setProgressStatus(PojoXmppFile.ProgressStatus.REQUESTING);
                                        currentFile.setFullFileSize(getSize());
                                        xmppTransferManager.addToList(currentFile);
                                        transferStopped = false;
                                    } else {
                                        transferStopped = true;
                                        rejectTransfer(currentFile);
                                    }

                                }
                                amountRead = 0;

                            } else {
                                break;
                            }
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                }

                // Wait while the transfer is still awaiting acceptance
                while (main.isLoggedIn() && sslSocketClient != null && sslSocketClient.isConnected() && sslSocketClient.isSecured() && !transferStopped) {
                    if (xmppTransferManager.getFileListForXmpp().containsKey(currentFile.getStreamID())) {
                        PojoXmppFile pojoXmppFile = xmppTransferManager.getFileListForXmpp().get(currentFile.getStreamID());
                        if (pojoXmppFile.getProgressStatus() == PojoXmppFile.ProgressStatus.REQUESTING) {
                            String senderName = currentFile.getStreamID();
                            if (xmppTransferManager.getFileListForXmpp().containsKey(senderName)) {
                                transferStopped = false;
                            } else {
                                // The progress refresh is posted to the UI thread because
                                // currentContext is an Activity and this loop runs on the
                                // background thread.
                                transferStopped = true;
                                ((Activity) main.currentContext).runOnUiThread(new Runnable() {
                                    public void run() {
                                        xmppTransferManager.updateProgress();
                                    }
                                });
                            }
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                }


                // Only an ACCEPTED entry moves to INPPROGRESS and triggers the Download request;
                // any other status stops the transfer and refreshes the UI.
                if (!transferStopped && xmppTransferManager.getFileListForXmpp().containsKey(currentFile.getStreamID())) {
                    currentFile = xmppTransferManager.getFileListForXmpp().get(currentFile.getStreamID());
                    if (currentFile.getProgressStatus() == PojoXmppFile.ProgressStatus.ACCEPTED) {
                        currentFile.setProgressStatus(PojoXmppFile.ProgressStatus.INPPROGRESS);
                        xmppTransferManager.addToList(currentFile);
                        startFileDownload();
                    } else {
                        transferStopped = true;
                        ((Activity) main.currentContext).runOnUiThread(new Runnable() {
                            public void run() {
                                xmppTransferManager.updateProgress();
                            }
                        });
                    }
                    // The flag is cleared on both branches, so phase four relies on its own
                    // INPPROGRESS check to decide whether to copy anything.
                    transferStopped = false;
                } else {
                    transferStopped = true;
                    ((Activity) main.currentContext).runOnUiThread(new Runnable() {
                        public void run() {
                            xmppTransferManager.updateProgress();
                        }
                    });
                }

                // Phase four also requires inputStream to be non-null, since closeConnection
                // clears it.
                while (main.isLoggedIn() && sslSocketClient != null && sslSocketClient.isConnected() && sslSocketClient.isSecured() && inputStream != null && !transferStopped) {
                    if (xmppTransferManager.getFileListForXmpp().containsKey(currentFile.getStreamID())) {
                        PojoXmppFile pojoXmppFile = xmppTransferManager.getFileListForXmpp().get(currentFile.getStreamID());
                        if (pojoXmppFile.getProgressStatus() == PojoXmppFile.ProgressStatus.INPPROGRESS) {
                            String senderName = currentFile.getStreamID();
                            if (xmppTransferManager.getFileListForXmpp().containsKey(senderName)) {
                                currentFile = xmppTransferManager.getFileListForXmpp().get(senderName);
                                transferStopped = false;
                            } else {
                                transferStopped = true;
                                rejectTransfer(currentFile);
                            }
                            if (transferStopped) {
                                rejectTransfer(currentFile);
                            } else {
                                // Uses the size parsed in phase one; progress and completion are
                                // measured against this value.
                                long size = getSize();
                                long totalRead = 0;
                                byte[] stash = new byte[1024];
                                int len = 0;
                                try {
                                    // Copies up to 1024 bytes per read until the transfer stops,
                                    // the stream ends, or the size is reached.
                                    while(!transferStopped && inputStream != null && (len = inputStream.read(stash)) > 0) {
                                        // The entry is checked on every chunk, so a cancellation
                                        // elsewhere stops the download mid-file.
                                        if (xmppTransferManager.getFileListForXmpp().containsKey(senderName)) {
                                            currentFile = xmppTransferManager.getFileListForXmpp().get(senderName);
                                            transferStopped = false;
                                        } else {
                                            transferStopped = true;
                                            rejectTransfer(currentFile);
                                        }
                                        if (transferStopped) {
                                            rejectTransfer(currentFile);
                                            break;
                                        }
                                        // Each chunk is written in full before the completion
                                        // check, including the last one.
                                        fileOutputStream.write(stash, 0, len);
                                        amountRead = amountRead + len;
                                        totalRead = totalRead + len;
                                        // Multiplying before dividing keeps integer precision:
                                        // 5120 bytes read of 20480 gives 512000 / 20480 = 25
                                        // percent.
                                        int percentOfDownload = (int) ((totalRead * 100) / size);
                                        new StringBuilder().append("percentOfDownload ").append(percentOfDownload);
                                        new StringBuilder().append("totalSize ").append(size);
                                        new StringBuilder().append("downloaded data ").append(amountRead);
                                        if (currentFile != null) {
                                            currentFile.setProgressStatus(PojoXmppFile.ProgressStatus.INPPROGRESS);
                                            currentFile.setPercentOfDownload(percentOfDownload);
                                            currentFile.setDataWrite(totalRead);
                                        }
                                        // Reaching the expected size marks the entry COMPLETED and
                                        // ends the copy loop.
                                        if (totalRead >= size) {
                                            new StringBuilder().append("Complete download downloaded data ").append(amountRead);
                                            currentFile.setProgressStatus(PojoXmppFile.ProgressStatus.COMPLETED);
                                            xmppTransferManager.addToList(currentFile);
                                            break;//file download completed
                                        }
                                        // sendProgressUpdate decides from the full size and the
                                        // percentage whether this chunk should publish progress to
                                        // the list.
                                        if (!progressUpdateSent) {
                                            if (CollabUtility.sendProgressUpdate(currentFile.getFullFileSize(), percentOfDownload)) {
                                                xmppTransferManager.addToList(currentFile);
                                                progressUpdateSent = true;
                                            }
                                        } else {
                                            if (CollabUtility.sendProgressUpdate(currentFile.getFullFileSize(), percentOfDownload)) {
                                                xmppTransferManager.addToList(currentFile);
                                            }
                                        }
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    closeConnection();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    transferStopped = true;
                                    rejectTransfer(currentFile);
                                }
                                // Only a listed entry in COMPLETED state counts as finished; every
                                // other outcome of the copy is rejected.
                                if (xmppTransferManager.getFileListForXmpp().containsKey(senderName)) {
                                    currentFile = xmppTransferManager.getFileListForXmpp().get(senderName);
                                    if (currentFile.getProgressStatus() == PojoXmppFile.ProgressStatus.COMPLETED) {
                                        isFinished = true;
                                    } else
                                        rejectTransfer(currentFile);
                                } else {
                                    rejectTransfer(currentFile);
                                }

                                amountRead = 0;
                                if (isFinished)
                                    break;
                            }
                        } else break;
                    } else break;
                }
                // Reached after every phase returns normally, including when an earlier phase
                // stopped the transfer.
                closeConnection();
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                transferStopped = true;
                ((Activity) main.currentContext).runOnUiThread(new Runnable() {
                    public void run() {
                        xmppTransferManager.updateProgress();
                    }
                });
                closeConnection();
            } catch (Exception e) {
                e.printStackTrace();
                closeConnection();
            }
        }
    }

    public void setSize(long size) {
        this.fileSize = size;
    }

    /**
     * The output file is opened before Download is sent so incoming bytes have a destination. If
     * opening fails, the error is only logged and Download is still sent. The P2 mode matches the
     * SIZE request: "3" for recordings on a server version above 20, "1" for the admin senders or
     * a ChromeTransfer source, and an empty string otherwise.
     */
    public void startFileDownload() {
        if (main.recordingDownloading) {
            if (Integer.parseInt(LoginConnection.srvrServerAppVersion) > 20) {
                try {
                    // Recordings go to recordingFolder and everything else to drivefolder, both
                    // resolved through fileInFolder.
                    File file = fileInFolder(recordingFolder, fileName);
                    fileOutputStream = new FileOutputStream(file);
                } catch (IOException e) {

                    e.printStackTrace();

                }
                writeSocketForCloud(main.appVariable.user_Nick_Name, "", "Download", fileName, "3", "", "", "");
            }
        } else {
            try {
                File file = fileInFolder(drivefolder, fileName);
                fileOutputStream = new FileOutputStream(file);
            } catch (IOException e) {

                e.printStackTrace();

            }
            if ((inSenderName.equals("viaadmin") || inSenderName.equals("collab8admin") || sourceType.equals("ChromeTransfer"))) {
                writeSocketForCloud(main.appVariable.user_Nick_Name, "", "Download", fileName, "1", "", "", "");
            } else {
                writeSocketForCloud(main.appVariable.user_Nick_Name, "", "Download", fileName, "", "", "", "");
            }

        }


    }

    /**
     * Resolves the name against the folder and rejects it when its canonical path leaves that
     * folder. With folder /data/files, the name "../x" resolves to /data/x, which lacks the prefix
     * "/data/files/", so a FileNotFoundException is thrown. Appending the separator to the prefix
     * also rejects a sibling such as /data/files2/x.
     */
    private File fileInFolder(File folder, String name) throws IOException {
        File file = new File(folder + "/" + name);
        String base = folder.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!path.startsWith(prefix)) {
            throw new FileNotFoundException(name);
        }
        return file;
    }

    /**
     * Encodes with the platform default charset and writes and flushes in separate tries. Nothing
     * is sent when the output stream is not yet open or has been cleared.
     */
    public void writeSocket(final String data) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && main.gatewayOperatingSystem == MainClass.OSType.Windows) {
        } else {

        }
        String dataToWrite = data;
        new StringBuilder().append("dataToWrite ").append(dataToWrite);
        byte[] byteToWrite = dataToWrite.getBytes();
        try {
            if (socketOutput != null) {
                socketOutput.write(byteToWrite, 0, byteToWrite.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (socketOutput != null) {
                socketOutput.flush();
            }
        } catch (IOException e) {

            e.printStackTrace();

        }

    }

    /**
     * Wraps the command in a <P> envelope and writes it on a new thread, so the caller never
     * blocks on the socket. Because each call starts its own thread, two calls are not guaranteed
     * to reach the socket in call order.
     */
    public void writeSocketForCloud(final String UserNickname, final String Password, final String Cmd,
                                    final String p1, final String p2, final String p3, final String p4, final String p5) {

        Thread thread = new Thread() {
            @Override
            public void run() {
                String toWriteFromThread = "";
                // For any sender name other than the string "null", the P3 element is written
                // empty and the p3 argument is dropped; every caller in this class passes an empty
                // p3.
                if (!inSenderName.equals("null")) {
                    // For example, ("nick", "", "SIZE", "a.pdf", "1", "", "", "") yields
                    // <P><UN>nick</UN><Pwd></Pwd><Cmd>SIZE</Cmd><P1>a.pdf</P1><P2>1</P2><P3></P3><P4></P4><P5></P5></P>.
                    toWriteFromThread = "<P><UN>" + UserNickname + "</UN><Pwd>" + Password + "</Pwd><Cmd>" + Cmd
                            + "</Cmd><P1>" + p1 + "</P1><P2>" + p2 + "</P2><P3></P3><P4>" + p4 + "</P4><P5>" + p5
                            + "</P5></P>";
                } else {
                    toWriteFromThread = "<P><UN>" + UserNickname + "</UN><Pwd>" + Password + "</Pwd><Cmd>" + Cmd
                            + "</Cmd><P1>" + p1 + "</P1><P2>" + p2 + "</P2><P3>" + p3 + "</P3><P4>" + p4 + "</P4><P5>"
                            + p5 + "</P5></P>";
                }
                writeSocket(toWriteFromThread);

            }

        };
        thread.start();
    }

    public void temp(){

    }
}
