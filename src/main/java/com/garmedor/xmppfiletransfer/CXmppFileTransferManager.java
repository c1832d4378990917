/*
 * Runs peer-to-peer file sharing over an XMPP connection with Smack, in both directions, and keeps
 * every live transfer as a PojoXmppFile in one ordered map keyed by stream ID. Outgoing shares
 * start in fileTranferSelection or AsyncLoadTransferFiles and go through sendFile, after which an
 * OutFileNegotiator polls the Smack transfer. Incoming requests arrive at the listener from
 * setTransferListener, which starts an InFileNegotiator. The map is shared by the background tasks
 * and the UI, and removing a record is what makes a polling loop stop. Call
 * serviceEnabledForXmppFileTransfer before any send, because it creates fileTransferManager, and
 * call registerReceiver before per-row progress broadcasts can reach the UI.
 */
package com.garmedor.xmppfiletransfer;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.Welnonex.collaboration.CFileTransferFragment;
import com.Welnonex.collaboration.CParticipantFragment2;
import com.Welnonex.collaboration.R;
import com.Welnonex.collaboration.bVNC.RemoteCanvasActivity;
import com.Connection.collaboration.LoginConnection;
import com.CalraDor.collab8.GetImageFilePath;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.SSlCloudManager;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.projectionlibrary.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Executor;

import org.apache.commons.io.FilenameUtils;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.roster.provider.RosterPacketProvider;
import org.jivesoftware.smackx.bytestreams.socks5.Socks5BytestreamManager;
import org.jivesoftware.smackx.bytestreams.socks5.provider.BytestreamsProvider;
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager;
import org.jivesoftware.smackx.disco.provider.DiscoverItemsProvider;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferNegotiator;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;
import org.jivesoftware.smackx.si.provider.StreamInitiationProvider;

public class CXmppFileTransferManager {
    public static final String PROGRESS_UPDATE_ACTION_DRIVE = "PROGRESS_UPDATE_ACTION_DRIVE";
    public static final String XMPP_LIST_ADAPTER_UPDATE = "XMPP_LIST_ADAPTER_UPDATE";
    /**
     * Resolves to "CXmppFileTransferManager_progress_update". Both broadcastProgress and the
     * receiver filter use it, so changing it here keeps the two in step.
     */
    public static final String PROGRESS_UPDATE_ACTION = CXmppFileTransferManager.class.getSimpleName() + "_progress_update";
    /**
     * Intent extra keys. The receiver acts only when the ONESHOT extra is true, and it then reads
     * the stream ID stored under XMPP_STREAM_ID.
     */
    public static String XMPP_STREAM_ONESHOT = "XMPP_STREAM_ONESHOT";
    public static String XMPP_STREAM_ID = "XMPP_STREAM_ID";
    public static String DRIVE_STREAM_ID = "DRIVE_STREAM_ID";
    private static final String Tag = "CXmppFileTransfer";
    /**
     * Stays null until normalTransferSettings runs. getOutgoingFileTransfer dereferences it, so no
     * outgoing share can start before that call.
     */
    FileTransferManager fileTransferManager;
    /**
     * Built once by setTransferListener and reused, so normalTransferSettings can remove and
     * re-add the same instance without registering it twice.
     */
    FileTransferListener fileTransferListener;
    FileTransferNegotiator fileTransferNegotiator;
    /**
     * Recipient JID for every outgoing share. Callers must set it before forOutGoingFileTransfer,
     * which reads it without checking.
     */
    public String strNameWithJabberID;
    /**
     * Folder where incoming files are written. If createParentFolder fails it keeps its previous
     * value, which is null on the first attempt.
     */
    File parentFolder;
    MainClass mainClass;
    UIListProgressUpdateListener uiUpdateListener;
    private boolean mReceiversRegistered;
    /**
     * Insertion order matters here. Positions computed by getFileInfoAt, getIndexOf and the
     * receiver must line up with the rows of the transfer list. A put on a key that already exists
     * keeps its original slot.
     */
    private LinkedHashMap<String, PojoXmppFile> fileListForXmpp = new LinkedHashMap();
    /**
     * Executor for outgoing negotiators only. Incoming negotiators and cloud tasks use the
     * no-argument CollabUtility pool.
     */
    Executor threadPoolExecutor = CollabUtility.getThreadPoolExecutor(60);
    public Boolean mReceiversRegisteredDrive = false;

    /**
     * Grabs the MainClass singleton and prepares the incoming folder, so parentFolder is ready for
     * the first InFileNegotiator.
     */
    public CXmppFileTransferManager() {
        mainClass = MainClass.getMainObj();
        createParentFolder();
    }

    /**
     * Hands straight to performXMPPShareRequest on the calling thread. Smack negotiation therefore
     * starts before forOutGoingFileTransfer opens the transfer screen.
     */
    private void fileSendThread(final File file, final String strNameWithJabberID, final MainClass.ShareTo shareToModes) {
        performXMPPShareRequest(strNameWithJabberID, file, shareToModes);
    }

    /**
     * Asks the content resolver for the URI's MIME type and maps it to an extension, for example
     * "application/pdf" to "pdf". The result is null when either step finds nothing.
     */
    public static String getFileExtension(Uri uri) {
        final String mime_type = MainClass.getMainObj().currentContext.getContentResolver().getType(uri);
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime_type);
        return extension;
    }

    /**
     * The order of steps is required. The record must be in the map before the negotiator runs,
     * because runTask rejects any stream it cannot find. sendFile wraps every Smack failure in a
     * RuntimeException, so the catch below undoes the partial state.
     */
    private void performXMPPShareRequest(String strNameWithJabberID, File file, MainClass.ShareTo shareToModes) {
        OutgoingFileTransfer outgoingFileTransfer = getOutgoingFileTransfer(strNameWithJabberID);
        String fileName = file.getName();
        // Gives -1 for a missing file or a directory; getFileSize explains how.
        long fileSize = getFileSize(file.getAbsolutePath());
        String streamID = outgoingFileTransfer.getStreamID();
        // The peer from Smack becomes the record's sender or recipient field and the source of the
        // bare user name shown in the UI.
        String to = outgoingFileTransfer.getPeer();
        StringBuilder builder = new StringBuilder();
        builder.append("To :").append(to).append(" : Filename :").append(fileName);
        String userNameAtServer = mainClass.login.getBareUsername(to);
        OutFileNegotiator fileNegotiator;
        PojoXmppFile pojoXmppFile = null;
        try {
            fileNegotiator = new OutFileNegotiator(file, strNameWithJabberID,
                    shareToModes,
                    outgoingFileTransfer);
            pojoXmppFile = new PojoXmppFile(to, userNameAtServer, fileName, fileSize, streamID, file.getAbsolutePath(), PojoXmppFile.TransferType.OUTGOING, PojoXmppFile.ProgressStatus.REQUESTING, fileNegotiator);
            // Negotiation starts before addToList. If it throws, the record was never added, and
            // the catch's removeList finds nothing to remove.
            sendFile(pojoXmppFile, shareToModes, outgoingFileTransfer);
            addToList(pojoXmppFile);
            // Starts polling only after the record is stored under the transfer's stream ID.
            fileNegotiator.executeOnExecutor(threadPoolExecutor);
        } catch (RuntimeException exception) {
            exception.printStackTrace();
            // If the negotiator constructor failed, pojoXmppFile is still null. removeList then
            // catches its own exception.
            removeList(pojoXmppFile);
            outgoingFileTransfer.cancel();
        }
    }

    /**
     * Inserts or refreshes a record. A new stream ID is appended and the whole list is redrawn. A
     * known ID is replaced in its original slot and only that row is broadcast. For example, with
     * keys [a, b], refreshing b keeps it at index 1 and sends a broadcast for "b".
     */
    public void addToList(PojoXmppFile pojoInfo) {
        if (!fileListForXmpp.containsKey((pojoInfo.getStreamID()))) {
            fileListForXmpp.put(pojoInfo.getStreamID(), pojoInfo);
            StringBuilder builder = new StringBuilder();
            builder.append("FILEDOWNLOADINGINFO ").append(pojoInfo.getFileName());
            updateProgress();
        } else {
            // Sentinel for "index not found". If getIndexOf throws, it stays negative and the
            // refresh is skipped.
            int position = -999;
            try {
                position = getIndexOf(pojoInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (position >= 0) {
                fileListForXmpp.put(pojoInfo.getStreamID(), pojoInfo);
                broadcastProgress(pojoInfo.getStreamID());
            }
        }
    }

    /**
     * Asks only for the single row with this stream ID to be redrawn. It reaches the UI only while
     * mDownloadingProgressReceiver is registered for PROGRESS_UPDATE_ACTION.
     */
    synchronized public void broadcastProgress(String streamID) {
        Intent intent = new Intent();
        intent.setAction(PROGRESS_UPDATE_ACTION);
        intent.putExtra(XMPP_STREAM_ONESHOT, true);
        intent.putExtra(XMPP_STREAM_ID, streamID);
        LocalBroadcastManager.getInstance(mainClass.chkcurrentActivity).sendBroadcast(intent);
    }

    /**
     * Re-reads the singleton each time because InFileNegotiator calls this before every incoming
     * file. Failures are logged, not thrown.
     */
    public void createParentFolder() {
        mainClass = MainClass.getMainObj();
        try {
            parentFolder = mainClass.createInternalPathForStoreFile();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.addRecordToLog("CXmppFileTransferCreateParentFolder function is called " + e.getMessage());
        }
    }

    /**
     * Validates a chosen local path and then starts an outgoing share in the current share mode.
     * The checks run in this order: null path, no extension (silent return), php or js extension
     * (shown as path not found), size of zero or less, the cloud extension filter, excluded
     * provider paths, and finally the share mode. Each rejection shows a toast except the two
     * silent returns.
     */
    public void fileTranferSelection(final String path) {
        String st;
        if (path == null) {
            st = CollabUtility.getStringResource(mainClass.currentContext.getResources(), R.string.CFileOptionDialogCloud_FILE_SHARE_PATH_NOT_FOUND);
            CollabUtility.showThreadFreeToastLong(mainClass.currentContext, st);
        } else {
            File selectedFile = new File(path);
            long fileSize = getFileSize(selectedFile.getAbsolutePath());
            String filExt = MimeTypeMap.getFileExtensionFromUrl(path);
            // A null extension ends here without any toast.
            if (filExt == null) {
                return;
            }
            boolean chkLog = mainClass.isLogVisible();
            if (filExt.equals(MainClass.EXT_EVENT.ExtensionPhp.getValue()) || filExt.equals(MainClass.EXT_EVENT.ExtensionJs.getValue())) {
                st = CollabUtility.getStringResource(mainClass.currentContext.getResources(), R.string.CFileOptionDialogCloud_FILE_SHARE_PATH_NOT_FOUND);
                CollabUtility.showThreadFreeToastLong(mainClass.currentContext, st);
            } else if (fileSize <= 0) {
                String st2 = CollabUtility.getStringResource(mainClass.currentContext.getResources(), R.string.CFileOptionDialogCloud_FILE_SHARE_ZERO_FILE_SIZE_NOT_ALLOWED);
                CollabUtility.showThreadFreeToastLong(mainClass.currentContext, st2);
            } else if (!path.isEmpty()) {
                // Taken from the file name with case preserved. The List.contains check below is
                // case-sensitive, so "PDF" matches only if the list holds "PDF".
                String extension = FilenameUtils.getExtension(new File(path).getName());
                String pathss;
                // With the cloud filter on, an empty list of allowed extensions rejects everything
                // silently, and an extension not in the list gets the not-supported toast.
                if (mainClass.chkListForCloudFiles) {
                    if (mainClass.listForCloudMimeType.size() <= 0) {
                        return;
                    }
                    if (!mainClass.listForCloudMimeType.contains(extension)) {
                        String st2 = CollabUtility.getStringResource(mainClass.currentContext.getResources(), R.string.CFileOptionDialogCloud_FILE_SHARE_FILENOTSUPPORTED);
                        CollabUtility.showThreadFreeToastLong(mainClass.currentContext, st2);
                    } else {
                        // Paths containing either of these two provider package names are not
                        // sent. pathss becomes null and the path-not-found toast is shown.
                        if (path.contains("com.dropbox.android/") || path.contains("com.microsoft.skydrive")) {
                            pathss = null;
                        } else {
                            pathss = path;
                        }
                        // Only these three share modes start a transfer. Any other value of
                        // shareToPrefs leaves the switch with no action and no toast.
                        switch (mainClass.shareToPrefs) {
                            case FILE_SELECT_CODE_ONETOONE:
                                if (pathss != null) {
                                    mainClass.shareToPrefs = MainClass.ShareTo.FILE_SELECT_CODE_ONETOONE;
                                    selectedFile = new File(pathss);
                                    forOutGoingFileTransfer(selectedFile);
                                } else {
                                    String st3 = CollabUtility.getStringResource(mainClass.currentContext.getResources(), R.string.CFileOptionDialogCloud_FILE_SHARE_PATH_NOT_FOUND);
                                    CollabUtility.showThreadFreeToastLong(mainClass.currentContext, st3);
                                }
                                break;
                            case FILE_SELECT_CODE_TOADMIN:
                                if (pathss != null) {
                                    mainClass.shareToPrefs = MainClass.ShareTo.FILE_SELECT_CODE_TOADMIN;
                                    selectedFile = new File(pathss);
                                    forOutGoingFileTransfer(selectedFile);
                                } else {
                                    String st3 = CollabUtility.getStringResource(mainClass.currentContext.getResources(), R.string.CFileOptionDialogCloud_FILE_SHARE_PATH_NOT_FOUND);
                                    CollabUtility.showThreadFreeToastLong(mainClass.currentContext, st3);
                                }
                                break;
                            case FILE_SELECT_CODE_TOALL:
                                if (pathss != null) {
                                    mainClass.shareToPrefs = MainClass.ShareTo.FILE_SELECT_CODE_TOALL;
                                    selectedFile = new File(pathss);
                                    forOutGoingFileTransfer(selectedFile);
                                } else {
                                    String st3 = CollabUtility.getStringResource(mainClass.currentContext.getResources(), R.string.CFileOptionDialogCloud_FILE_SHARE_PATH_NOT_FOUND);
                                    CollabUtility.showThreadFreeToastLong(mainClass.currentContext, st3);
                                }
                                break;
                        }
                    }
                } else {
                    // Same provider exclusion and mode switch as the cloud branch, but without the
                    // extension filter.
                    if (path.contains("com.dropbox.android/") || path.contains("com.microsoft.skydrive")) {
                        pathss = null;
                    } else {
                        pathss = path;
                    }
                    switch (mainClass.shareToPrefs) {
                        case FILE_SELECT_CODE_ONETOONE:
                            if (pathss != null) {
                                mainClass.shareToPrefs = MainClass.ShareTo.FILE_SELECT_CODE_ONETOONE;
                                selectedFile = new File(pathss);
                                forOutGoingFileTransfer(selectedFile);
                            } else {
                                String st2 = CollabUtility.getStringResource(mainClass.currentContext.getResources(), R.string.CFileOptionDialogCloud_FILE_SHARE_PATH_NOT_FOUND);
                                CollabUtility.showThreadFreeToastLong(mainClass.currentContext, st2);
                            }
                            break;
                        case FILE_SELECT_CODE_TOADMIN:
                            if (pathss != null) {
                                mainClass.shareToPrefs = MainClass.ShareTo.FILE_SELECT_CODE_TOADMIN;
                                selectedFile = new File(pathss);
                                forOutGoingFileTransfer(selectedFile);
                            } else {
                                String st2 = CollabUtility.getStringResource(mainClass.currentContext.getResources(), R.string.CFileOptionDialogCloud_FILE_SHARE_PATH_NOT_FOUND);
                                CollabUtility.showThreadFreeToastLong(mainClass.currentContext, st2);
                            }
                            break;
                        case FILE_SELECT_CODE_TOALL:
                            if (pathss != null) {
                                mainClass.shareToPrefs = MainClass.ShareTo.FILE_SELECT_CODE_TOALL;
                                selectedFile = new File(pathss);
                                forOutGoingFileTransfer(selectedFile);
                            } else {
                                String st2 = CollabUtility.getStringResource(mainClass.currentContext.getResources(), R.string.CFileOptionDialogCloud_FILE_SHARE_PATH_NOT_FOUND);
                                CollabUtility.showThreadFreeToastLong(mainClass.currentContext, st2);
                            }
                            break;
                    }
                }
            } else {
                st = CollabUtility.getStringResource(mainClass.currentContext.getResources(), R.string.CFileOptionDialogCloud_FILE_SHARE_PATH_NOT_FOUND);
                CollabUtility.showThreadFreeToastLong(mainClass.currentContext, st);
            }
        }
    }

    /**
     * Sends an existing file to strNameWithJabberID in the current share mode, then opens the
     * transfer screen. A missing file returns silently, without a toast or a record.
     */
    public void forOutGoingFileTransfer(final File file) {
        if (!file.exists()) {
            return;
        }
        String destinationToSendFile = strNameWithJabberID;
        StringBuilder builder = new StringBuilder();
        builder.append("destinationToSendFile for sending file  ").append(destinationToSendFile);
        fileSendThread(file, destinationToSendFile, mainClass.shareToPrefs);
        mainClass.showCFileTransferActivity(mainClass.currentContext);
    }

    /**
     * Looks up a record by row position by copying the keys into a list, which costs O(n) per
     * call. Out-of-range positions return null. A negative position passes the size test, and the
     * resulting exception from get is caught, so it also returns null. For example, with 2
     * entries, pos 2 and pos -1 both give null.
     */
    public PojoXmppFile getFileInfoAt(int pos) {
        if (fileListForXmpp.keySet().size() > pos) {
            try {
                List<String> subj = new ArrayList(fileListForXmpp.keySet());
                String key = subj.get(pos);
                return fileListForXmpp.get(key);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Returns the live map, not a copy. Changes made through it also affect the negotiators'
     * polling.
     */
    public HashMap<String, PojoXmppFile> getFileListForXmpp() {
        return fileListForXmpp;
    }

    public int getFileListForXmppSize() {
        if (fileListForXmpp == null) {
            return 0;
        }
        return fileListForXmpp.size();
    }

    /**
     * Returns the byte length only for an existing regular file. Otherwise it returns -1, so
     * "/sdcard/a.txt" with 10 bytes gives 10 and a directory path gives -1.
     */
    public long getFileSize(String filePath) {
        long fileLength = -1;
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            fileLength = file.length();
        }
        return fileLength;
    }

    /**
     * Position in insertion order, or -1 when the stream ID is not in the map.
     */
    public int getIndexOf(PojoXmppFile pojoInfo) {
        List<String> subj = new ArrayList(fileListForXmpp.keySet());
        int position = subj.indexOf(pojoInfo.getStreamID());
        return position;
    }

    /**
     * Needs normalTransferSettings to have run; otherwise fileTransferManager is null here.
     */
    synchronized public OutgoingFileTransfer getOutgoingFileTransfer(String strNameWithJabberID) {
        OutgoingFileTransfer outgoingFileTransfer = fileTransferManager.createOutgoingFileTransfer(strNameWithJabberID);
        return outgoingFileTransfer;
    }

    /**
     * Counts records marked INCOMING. An empty map returns -999 instead of 0, and a non-empty map
     * with no incoming records returns 0. CLOUDINCOMING records are not counted.
     */
    public int getTotalXmppInTransfers() {
        int countIncoming = -999;
        if (getFileListForXmpp() != null && getFileListForXmpp().size() > 0) {
            countIncoming = 0;
            for (PojoXmppFile pojoInfo : getFileListForXmpp().values()) {
                if (pojoInfo.getTransferDirection() == PojoXmppFile.TransferType.INCOMING || pojoInfo.getTransferDirection() == PojoXmppFile.TransferType.INCOMING)
                    countIncoming++;
            }
        }
        return countIncoming;
    }

    /**
     * Counts OUTGOING records and returns 0 for an empty map. AsyncLoadTransferFiles uses it to
     * enforce its five-file limit.
     */
    public int getTotalXmppOutTransfers() {
        int countOutcoming = 0;
        if (getFileListForXmpp() != null && getFileListForXmpp().size() > 0) {
            for (PojoXmppFile pojoInfo : getFileListForXmpp().values()) {
                if (pojoInfo.getTransferDirection() == PojoXmppFile.TransferType.OUTGOING) {
                    countOutcoming++;
                }
            }
        }
        return countOutcoming;
    }

    /**
     * The first call binds the manager to the current connection and creates the listener. Later
     * calls keep that manager and remove the listener before adding it again, so it is registered
     * exactly once.
     */
    public void normalTransferSettings() {
        if (fileTransferManager == null) {
            fileTransferManager = FileTransferManager.getInstanceFor(mainClass.login.connection);
            setTransferListener();
        } else {
            fileTransferManager.removeFileTransferListener(fileTransferListener);
        }
        fileTransferManager.addFileTransferListener(fileTransferListener);
    }

    /**
     * Unregisters first, so repeated calls leave a single registration. The flag lets
     * unregisterReceiver skip when nothing is registered.
     */
    public void registerReceiver() {
        unregisterReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(PROGRESS_UPDATE_ACTION);
        LocalBroadcastManager.getInstance(mainClass.chkcurrentActivity).registerReceiver(
                mDownloadingProgressReceiver, filter);
        mReceiversRegistered = true;
    }

    /**
     * Registers the same receiver object under the drive action, with a separate flag guarding its
     * unregister.
     */
    public void registerReceiverDrive() {
        unregisterReceiverDrive();
        IntentFilter filter = new IntentFilter();
        filter.addAction(PROGRESS_UPDATE_ACTION_DRIVE);
        LocalBroadcastManager.getInstance(mainClass.chkcurrentActivity).registerReceiver(
                mDownloadingProgressReceiver, filter);
        mReceiversRegisteredDrive = true;
    }

    /**
     * Only one listener is kept. A new one replaces the old, and null turns off list and row
     * updates.
     */
    public void registerUIUpdateListener(UIListProgressUpdateListener uiListProgressUpdateListener) {
        uiUpdateListener = uiListProgressUpdateListener;
    }

    /**
     * Cancels one transfer according to its direction. The record's async transfer object must
     * match that direction, or the cast throws. Every branch ends with the record removed from the
     * map, which also makes the negotiator's polling loop stop on its next pass.
     */
    public void rejectTranferThread(final PojoXmppFile finalpojoInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PojoXmppFile.TransferType fileTransferType = finalpojoInfo.getTransferDirection();
                StringBuilder builder = new StringBuilder();
                builder.append(" Value of streamID is ").append(fileTransferType);
                switch (fileTransferType) {
                    case OUTGOING:
                        // Passing a null status tells rejectOutTransfer to log the record's own
                        // status.
                        OutFileNegotiator outFileNegotiator = (OutFileNegotiator) finalpojoInfo.getAsyncTransfer();
                        StringBuilder statusBuilder = new StringBuilder();
                        statusBuilder.append("rejectOutTransfer ")
                                .append(finalpojoInfo.getFileName())
                                .append(" status ")
                                .append(finalpojoInfo.getProgressStatus().name())
                                .append("rejectTranferThread()");
                        if (outFileNegotiator != null) {
                            outFileNegotiator.rejectOutTransfer(finalpojoInfo, null);
                        }
                        break;
                    case INCOMING:
                        InFileNegotiator inFileNegotiator = (InFileNegotiator) finalpojoInfo.getAsyncTransfer();
                        if (inFileNegotiator != null) {
                            try {
                                // in case of INCOMING transfer status set to REJECTED while file is download in progress, file will be deleted
                                if (!inFileNegotiator.destinationFile.getPath().equals("null") && finalpojoInfo.getProgressStatus() == PojoXmppFile.ProgressStatus.INPPROGRESS) {
                                    File file = new File(finalpojoInfo.getFilePath());
                                    file.delete();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            inFileNegotiator.rejectInTransfer(finalpojoInfo);
                        }
                        break;
                    // Cloud downloads do not check destinationFile. A partial file is deleted
                    // whenever the status is INPPROGRESS, and then the cloud task rejects the
                    // transfer.
                    case CLOUDINCOMING:
                        try {
                            // in case of CLOUD transfer status set to REJECTED while file is download in progress, file will be deleted
                            if (finalpojoInfo.getProgressStatus() == PojoXmppFile.ProgressStatus.INPPROGRESS) {
                                File file = new File(finalpojoInfo.getFilePath());
                                file.delete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        SSlCloudManager sslCloudManager = (SSlCloudManager) finalpojoInfo.getAsyncTransfer();
                        if (sslCloudManager != null) {
                            sslCloudManager.rejectTransfer(finalpojoInfo);
                        }
                }
            }
        }).run();

    }

    /**
     * Unknown stream IDs are ignored.
     */
    public void rejectTranferThread(String streamID) {
        PojoXmppFile pojoInfo = fileListForXmpp.get(streamID);
        if (pojoInfo != null) {
            rejectTranferThread(pojoInfo);
        }
    }

    synchronized public void removeDuplicateItemThread(final PojoXmppFile finalpojoInfo) {
    }

    /**
     * Removes by stream ID and redraws the list only when a record was actually removed. A null
     * record throws inside the try and is only printed. Removal is also the stop signal that both
     * negotiators check on every pass.
     */
    public void removeList(PojoXmppFile pojoInfo) {
        try {
            PojoXmppFile removedPojoInfo = fileListForXmpp.remove(pojoInfo.getStreamID());
            if (removedPojoInfo != null) {
                updateProgress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The second argument to Smack's sendFile is the description sent with the offer. Its value
     * depends on the mode: "normal" for one-to-one, "openAll" for everyone, and for the admin a
     * value built from mainClass.jabberID. Every failure is rethrown as a RuntimeException so
     * performXMPPShareRequest can clean up. Modes other than these three send nothing and throw
     * nothing.
     */
    synchronized public void sendFile(PojoXmppFile pojoXmppFile, MainClass.ShareTo shareToModes, OutgoingFileTransfer outgoingFileTransfer) {
        File file = new File(pojoXmppFile.getFilePath());
        switch (shareToModes) {
            case FILE_SELECT_CODE_ONETOONE:
                try {
                    outgoingFileTransfer.sendFile(file, "normal");
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
                break;
            case FILE_SELECT_CODE_TOADMIN:
                try {
                    String jabberID = mainClass.jabberID;
                    String browserType = "";
                    if (jabberID != null) {
                        // For example, "admin@host/chrome7" gives "ChromeTransfer|admin@host". An
                        // ID with no "/" throws here, the exception is printed and rethrown, and
                        // the file is not sent.
                        String[] farr = jabberID.split("/");
                        String resourse = farr[1];
                        // The match is case-sensitive: a resource containing "Chrome" but not
                        // "chrome" gets "openOnly".
                        if (resourse.contains("chrome")) {
                            browserType = "ChromeTransfer|" + farr[0];
                        } else {
                            browserType = "openOnly";
                        }
                    } else {
                        browserType = "openOnly";
                    }
                    outgoingFileTransfer.sendFile(file, browserType);

                } catch (Exception e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
                break;
            case FILE_SELECT_CODE_TOALL:
                try {
                    outgoingFileTransfer.sendFile(file, "openAll");
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
                break;
        }
    }

    /**
     * The server app version must be a decimal string, or parseInt throws to the caller. For
     * example, "20" sends message 17, while "19" sends nothing.
     */
    public void sendFileShareStartXMPP() {
        int intValue = Integer.parseInt(LoginConnection.srvrServerAppVersion);
        if (intValue > 19) {
            mainClass.sendMessage(17);
        }
    }

    /**
     * Tells the peer to cancel a stream by sending a chat message with subject FILECANCEL and the
     * stream ID as its body. It is sent only when the roster reports the peer as available;
     * otherwise it is dropped silently. A lost connection is logged, not thrown.
     */
    public void sendMessageForCancelFileTransfer(String jabberId, String streamID) {
        boolean chkLog = mainClass.isLogVisible();
        if (chkLog) {
            StringBuilder builder = new StringBuilder();
            builder.append("CancelFile streamID ").append(streamID).append(" sender ").append(jabberId);
        }
        // Re-reads the singleton so the current login and roster are used.
        mainClass = MainClass.getMainObj();
        Message msgout = new Message(jabberId, Message.Type.chat);
        msgout.setSubject("FILECANCEL");
        msgout.setBody(streamID);
        org.jivesoftware.smack.roster.Roster roster = mainClass.login.getRoster();
        Presence availMode = roster.getPresence(jabberId);
        if (availMode.getType() == Presence.Type.available) {
            try {
                mainClass.login.connection.sendPacket(msgout);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
                Logger.addRecordToLog("CXmppFileTransfersendMessageForCancelFileTransfer function is called " + e.getMessage());
            }
        }
    }

    /**
     * Prepares the connection for file transfer. It registers the IQ parsers for bytestreams,
     * disco items, stream initiation and roster, allows SOCKS5 instead of in-band only, turns on
     * proxy prioritization, and then attaches the incoming listener. It needs
     * mainClass.login.connection to exist.
     */
    public void serviceEnabledForXmppFileTransfer() {
        ServiceDiscoveryManager sdm;

        if (ServiceDiscoveryManager.getInstanceFor(mainClass.login.connection) == null) {

            sdm = ServiceDiscoveryManager.getInstanceFor(mainClass.login.connection);

            sdm.addFeature("http://jabber.org/protocol/disco#info");

            // register feature
            sdm.addFeature("jabber:iq:privacy");

            sdm.addFeature("jabber.org/protocol/si");
            sdm.removeFeature("http://jabber.org/protocol/ibb");
        }
        // A global Smack flag, so it affects every connection in the process.
        SmackConfiguration.DEBUG = true;

        // add IQProvider for Bytestream
        ProviderManager.addIQProvider("query", "http://jabber.org/protocol/bytestreams", new BytestreamsProvider());

        ProviderManager.addIQProvider("query", "http://jabber.org/protocol/disco#items", new DiscoverItemsProvider());

        ProviderManager.addIQProvider("si", "http://jabber.org/protocol/si",
                new StreamInitiationProvider());

        ProviderManager.addIQProvider("x", "jabber:x:roster",
                new RosterPacketProvider());
        fileTransferNegotiator = FileTransferNegotiator.getInstanceFor(mainClass.login.connection);
        // A global switch. Leaving it false lets Smack negotiate SOCKS5 bytestreams rather than
        // only in-band bytestreams.
        FileTransferNegotiator.IBB_ONLY = false;
        Socks5BytestreamManager.getBytestreamManager(mainClass.login.connection).setProxyPrioritizationEnabled(true);
        normalTransferSettings();
    }

    /**
     * Builds the listener once. On each incoming request it accepts at the Smack level right away
     * and hands the transfer to an InFileNegotiator. That negotiator then waits until the record
     * is set to ACCEPTED or removed, so the user's choice is made through the record, not through
     * Smack.
     */
    public void setTransferListener() {
        if (fileTransferListener == null) {
            fileTransferListener = new FileTransferListener() {
                @Override
                public void fileTransferRequest(FileTransferRequest fileTransferRequest) {
                    IncomingFileTransfer inFileTransfer = fileTransferRequest.accept();
                    // The constructor runs on the listener's thread, and it adds the REQUESTING
                    // record before the UI is switched below.
                    InFileNegotiator inFileNegotiator = new InFileNegotiator(inFileTransfer, fileTransferRequest);
                    inFileNegotiator.executeOnExecutor(CollabUtility.getThreadPoolExecutor());
                    // During a remote canvas session, the participant view is switched with the
                    // fileTransferVMD flag set instead of opening the transfer screen. The other
                    // path requires currentContext to be an Activity.
                    if (mainClass.currentFragment instanceof RemoteCanvasActivity) {
                        mainClass.fileTransferVMD = true;
                        mainClass.setParticipantView(mainClass.currentContext);
                    } else {
                        ((Activity) mainClass.currentContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mainClass.showCFileTransferActivity(mainClass.currentContext);
                            }
                        });
                    }
                }
            };
        }
    }

    /**
     * Cloud downloads run on the shared no-argument pool, like incoming XMPP files.
     */
    public void startSslCloudTask(SSlCloudManager sslCloudManager) {
        sslCloudManager.executeOnExecutor(CollabUtility.getThreadPoolExecutor());
    }

    /**
     * Does nothing unless registerReceiver set the flag, so it is safe to call before any
     * registration.
     */
    public void unregisterReceiver() {
        if (mReceiversRegistered) {
            LocalBroadcastManager.getInstance(mainClass.chkcurrentActivity).unregisterReceiver(
                    mDownloadingProgressReceiver);
            mReceiversRegistered = false;
        }
    }

    public void unregisterReceiverDrive() {
        if (mReceiversRegisteredDrive) {
            LocalBroadcastManager.getInstance(mainClass.chkcurrentActivity).unregisterReceiver(
                    mDownloadingProgressReceiver);
            mReceiversRegisteredDrive = false;
        }
    }

    /**
     * Redraws the whole list and the sender name, but only while a listener is registered and the
     * transfer fragment is showing. Otherwise the call is a no-op. It posts to the UI thread, so
     * background negotiators can call it, but currentContext must be an Activity.
     */
    synchronized public void updateProgress() {
        if (uiUpdateListener != null && mainClass.currentFragment instanceof CFileTransferFragment) {
            ((Activity) mainClass.currentContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    uiUpdateListener.notifyListUpdate();
                    // fileSenderName is overwritten by each new incoming request, so this shows
                    // the sender of the most recent one.
                    uiUpdateListener.updateName(mainClass.fileSenderName);

                }
            });

        }
    }

    /**
     * Turns a one-shot broadcast into a single row update. It walks the map values in insertion
     * order, counting positions until the stream ID matches. For example, with keys [a, b, c] and
     * "c", it calls updateRowItem with position 2, passing the row views stored in the record. An
     * unknown stream ID updates nothing.
     */
    public final BroadcastReceiver mDownloadingProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (action.equals(PROGRESS_UPDATE_ACTION)) {
                if (intent.getBooleanExtra(XMPP_STREAM_ONESHOT, false)) {
                    // The list is read from the manager that MainClass returns, while the row
                    // callback goes to this instance's uiUpdateListener.
                    CXmppFileTransferManager transferManager = mainClass.getXMPPTransferManager();
                    String streamID = intent.getStringExtra(XMPP_STREAM_ID);
                    if (streamID != null) {
                        int position = -1;
                        for (PojoXmppFile pojoXmppFile : transferManager.getFileListForXmpp().values()) {
                            position++;
                            if (pojoXmppFile.getStreamID().equals(streamID)) {
                                if (uiUpdateListener != null) {
                                    uiUpdateListener.updateRowItem(position, pojoXmppFile.getPbTransferProgress(), pojoXmppFile.getPercentOfDownload(), pojoXmppFile.getTvProgress(), pojoXmppFile.getTvDataWritten(), pojoXmppFile.getDataWrite());
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Background poller for one outgoing Smack transfer. It copies the status and progress into
     * the record in the map and pushes UI updates. It stops on logout, when Smack reports done,
     * when a cancel is requested, or when the record disappears from the map. It returns the last
     * record it saw.
     */
    public class OutFileNegotiator extends AsyncTask<Void, Void, PojoXmppFile> {
        OutgoingFileTransfer outgoingTransfer;
        PojoXmppFile transferFile;
        /**
         * Set when the record has vanished from the map. It ends the polling loop on the next
         * check.
         */
        Boolean cancelRequested = false;
        MainClass mainClass;
        /**
         * Tracks whether the first progress update has been pushed; both branches below push under
         * the same condition.
         */
        boolean progressReported = false;

        public OutFileNegotiator(File file, String strNameWithJabberID, MainClass.ShareTo shareToModes, OutgoingFileTransfer outgoingTransfer) {
            mainClass = MainClass.getMainObj();

            this.outgoingTransfer = outgoingTransfer;
        }

        @Override
        protected PojoXmppFile doInBackground(Void... params) {
            return runTask();
        }

        public OutgoingFileTransfer getOutGoingFileTransfer() {
            return outgoingTransfer;
        }

        /**
         * Drops the record, closes the "fileTransfer" dialog once no transfers remain, and cancels
         * the Smack transfer if there is one. The status argument only selects which name is read
         * for logging. A null record skips removal and the dialog check but still cancels the
         * transfer.
         */
        public void rejectOutTransfer(PojoXmppFile fileInfo, FileTransfer.Status status) {
            if (fileInfo != null) {
                if (status != null) {
                    String jsonString = status.name();
                } else {
                    boolean chkLog = mainClass.isLogVisible();
                    if (chkLog) {
                        String jsonString = fileInfo.getProgressStatus().name();
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("rejectOutTransfer ").append(fileInfo.getFileName()).append(" status ").append(jsonString).append("");
                    }
                }
                removeList(fileInfo);
                if (getFileListForXmppSize() == 0) {
                    // currentContext must be an Activity here, even when this runs from the
                    // background task.
                    Fragment fragment = ((Activity) mainClass.currentContext).getFragmentManager().findFragmentByTag("fileTransfer");
                    if (fragment != null) {
                        ((CFileTransferFragment) fragment).dismiss();
                    }
                }
            }
            if (outgoingTransfer != null) {
                outgoingTransfer.cancel();
            }

        }

        /**
         * Polls with no pause between passes. Each pass re-reads the record from the map. If the
         * record is gone, the transfer is rejected and the loop ends, which is how the UI cancels
         * a send. Terminal statuses call rejectOutTransfer; that removes the record and cancels
         * the transfer, so the loop stops on the next check.
         */
        public PojoXmppFile runTask() {
            String streamID = outgoingTransfer.getStreamID();
            if ((streamID != null || streamID.equals("")) && fileListForXmpp.containsKey(streamID)) {
                transferFile = fileListForXmpp.get(streamID);
                OutgoingFileTransfer.Status status = outgoingTransfer.getStatus();
                if (mainClass.isLogVisible()) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("before").append(transferFile.getStreamID());
                }
                int amountWritten = 0;
                // The loop also ends when cancelRequested is set.
                while (mainClass.isLoggedIn() && !outgoingTransfer.isDone() && !cancelRequested) {
                    if (fileListForXmpp.containsKey(streamID)) {
                        try {
                            transferFile = fileListForXmpp.get(streamID);
                            cancelRequested = false;
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    } else {
                        cancelRequested = true;
                        rejectOutTransfer(transferFile, null);
                        break;
                    }
                    // Other statuses, such as the negotiation phases before data flows, change
                    // nothing and the loop polls again.
                    status = outgoingTransfer.getStatus();
                    switch (status) {
                        case in_progress:
                            transferFile.setProgressStatus(PojoXmppFile.ProgressStatus.INPPROGRESS);
                            // getProgress is a fraction from 0 to 1. For example, 0.537 becomes
                            // 53.7, which is truncated to 53.
                            double sendPer = outgoingTransfer.getProgress() * 100;
                            int sendPercentage = (int) sendPer;
                            amountWritten = (int) outgoingTransfer.getAmountWritten();
                            if (transferFile != null) {
                                transferFile.setPercentOfDownload(sendPercentage);
                                transferFile.setDataWrite(amountWritten);
                                if (!progressReported) {
                                    // A push reaches the UI only when
                                    // CollabUtility.sendProgressUpdate approves this size and
                                    // percentage, which limits how often rows redraw.
                                    if (CollabUtility.sendProgressUpdate(transferFile.getFullFileSize(), sendPercentage)) {
                                        addToList(transferFile);
                                        progressReported = true;
                                    }
                                } else {
                                    if (CollabUtility.sendProgressUpdate(transferFile.getFullFileSize(), sendPercentage)) {
                                        addToList(transferFile);
                                    }
                                }
                            }
                            break;

                        case complete:
                            // amountWritten still holds the last in_progress reading, or 0 if the
                            // transfer never reported progress.
                            transferFile.setDataWrite(amountWritten);
                            transferFile.setProgressStatus(PojoXmppFile.ProgressStatus.COMPLETED);
                            addToList(transferFile);
                            break;
                        case refused:
                            rejectOutTransfer(transferFile, status);
                            break;
                        case error:
                            rejectOutTransfer(transferFile, status);
                            break;
                        case cancelled:
                            rejectOutTransfer(transferFile, status);
                            break;
                    }
                }
                // Cleanup after the loop. A finished transfer is removed quietly. A failed one
                // goes through rejectOutTransfer. Logging out also rejects, using the last status
                // read.
                if (mainClass.isLoggedIn() && outgoingTransfer != null) {
                    status = outgoingTransfer.getStatus();
                    if (outgoingTransfer.isDone() || status.equals(OutgoingFileTransfer.Status.complete)) {
                        removeList(transferFile);
                        if ((getFileListForXmppSize() == 0)) {
                            Fragment fragment = ((Activity) mainClass.currentContext).getFragmentManager().findFragmentByTag("fileTransfer");
                            if (fragment != null) {
                                ((CFileTransferFragment) fragment).dismiss();
                            }
                        }
                    } else if (status.equals(OutgoingFileTransfer.Status.cancelled) || status.equals(OutgoingFileTransfer.Status.error) || status.equals(OutgoingFileTransfer.Status.refused)) {
                        StringBuilder builder = new StringBuilder();
                        builder.append("Step 2 :").append(transferFile.getFileName());
                        rejectOutTransfer(transferFile, status);
                    }
                } else {
                    StringBuilder builder = new StringBuilder();
                    builder.append("Step 3 :").append(transferFile.getFileName());
                    rejectOutTransfer(transferFile, status);
                }
            } else {
                // the transfer is not in the list, so no file info may be known yet
                StringBuilder builder = new StringBuilder();
                builder.append("Step 4:").append(transferFile != null ? transferFile.getFileName() : "");
                // transferFile may be null here. In that case rejectOutTransfer only cancels the
                // Smack transfer.
                rejectOutTransfer(transferFile, null);
            }
            // Observers are told to reload the transfer list on every exit path.
            mainClass.notifyObserver("UpdateTransferList");
            return transferFile;
        }
    }

    /**
     * Handles one incoming file from request to disk. The constructor stores a REQUESTING record.
     * runTask then waits for the user to mark it ACCEPTED or remove it, receives the file into
     * parentFolder, polls progress, and finally either marks the record COMPLETED or deletes the
     * partial file and rejects.
     */
    public class InFileNegotiator extends AsyncTask<Void, Void, Void> {
        PojoXmppFile transferFile;
        MainClass mainClass;
        FileTransferRequest transferRequest;
        IncomingFileTransfer incomingTransfer;
        File destinationFile;
        boolean progressReported = false;

        public InFileNegotiator(IncomingFileTransfer inTransfer, FileTransferRequest fileTransferRequest) {
            mainClass = MainClass.getMainObj();
            createParentFolder();
            sendFileShareStartXMPP();
            incomingTransfer = inTransfer;
            transferRequest = fileTransferRequest;
            // FilenameUtils.getName keeps only the last path segment of the sender's file name.
            // For example, "docs/report.pdf" is written as parentFolder/report.pdf.
            destinationFile = new File(parentFolder.getAbsolutePath() + "/" + FilenameUtils.getName(incomingTransfer.getFileName()));
            long fileSize = incomingTransfer.getFileSize();
            String streamID = incomingTransfer.getStreamID();
            // Shared on MainClass and overwritten by each request; updateProgress displays it.
            mainClass.fileSenderName = incomingTransfer.getPeer();
            String userNameAtServer = mainClass.login.getBareUsername(mainClass.fileSenderName);
            String parentFolderPath = destinationFile.getAbsolutePath();
            // The record keeps the sender's original file name but stores the destination path as
            // its file path. Every later disk check and deletion uses that path.
            transferFile = new PojoXmppFile(mainClass.fileSenderName, userNameAtServer, incomingTransfer.getFileName(), fileSize,
                    streamID, parentFolderPath, PojoXmppFile.TransferType.INCOMING, PojoXmppFile.ProgressStatus.REQUESTING, this);
            addToList(transferFile);
            updateProgress();
        }

        @Override
        protected Void doInBackground(Void... params) {
            runTask();
            return null;
        }

        /**
         * Runs when the task is cancelled, so a cancelled task still cancels Smack and drops its
         * record.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            rejectInTransfer(transferFile);

        }

        /**
         * Cancels the Smack side first, then removes the record. The removal also stops the
         * polling loops.
         */
        public void rejectInTransfer(PojoXmppFile pojoXmppFile) {
            if (incomingTransfer != null) {
                incomingTransfer.cancel();
            }
            removeList(pojoXmppFile);


        }

        /**
         * Works in three phases. First it spins while the record is REQUESTING. Then, if the
         * record is ACCEPTED, it receives the file and polls. Last, it finalizes or cleans up.
         * permissionError doubles as the loop-exit flag, so it is set true on success paths as
         * well.
         */
        public void runTask() {
            Boolean permissionError = false;
            // An empty key is never in the map, so a missing record leads straight to the reject
            // paths.
            String streamID = transferFile != null ? transferFile.getStreamID() : "";
            // wait while the request is still pending user acceptance
            while (mainClass.isLoggedIn()) {
                // Any status other than REQUESTING, such as ACCEPTED or a rejection set by the UI,
                // ends the wait. A null record ends it too.
                if (transferFile != null && transferFile.getProgressStatus() == PojoXmppFile.ProgressStatus.REQUESTING && !permissionError) {
                    if (fileListForXmpp.containsKey(streamID)) {
                        try {
                            transferFile = fileListForXmpp.get(streamID);
                            permissionError = false;
                        } catch (Exception e) {
                            permissionError = true;
                            Logger.addRecordToLog("CXmppFileTransferInFileNegotiator function inside run");
                            e.printStackTrace();
                            continue;
                        }
                    } else {
                        // The record was removed while still pending, which means the user
                        // declined. The offer is refused at the XMPP level and the record cleaned
                        // up.
                        permissionError = true;
                        try {
                            transferRequest.reject();
                        } catch (SmackException.NotConnectedException e) {
                            e.printStackTrace();
                        }
                        rejectInTransfer(transferFile);
                        // If file not exist then break loop and return fucntion.
                        break;
                    }
                } else {
                    break;
                }
            }
            if (mainClass.isLoggedIn() && !permissionError) {
                if (fileListForXmpp.containsKey(streamID)) {
                    transferFile = fileListForXmpp.get(streamID);
                    // Only ACCEPTED starts a download. Any other status skips to the
                    // rejectInTransfer call at the end of this branch.
                    if (transferFile != null && transferFile.getProgressStatus() == PojoXmppFile.ProgressStatus.ACCEPTED) {
                        try {
                            // Smack starts writing into the record's file path. If starting fails,
                            // the transfer is rejected here, and the polling below ends at once
                            // because the record is gone.
                            incomingTransfer.recieveFile(new File(transferFile.getFilePath()));
                            updateProgress();
                        } catch (Exception e) {
                            rejectInTransfer(transferFile);
                            e.printStackTrace();
                            Logger.addRecordToLog("CXmppFileTransferInFileNegotiator rejectOutTransfer " + e.getMessage());
                        }

                        if (incomingTransfer != null && fileListForXmpp.containsKey(streamID)) {
                            transferFile = fileListForXmpp.get(streamID);
                            IncomingFileTransfer.Status fileStatus = incomingTransfer.getStatus();
                            int amountWritten = 0;
                            while (mainClass.isLoggedIn() && !incomingTransfer.isDone()) {
                                // Checked before the status is refreshed, so the first pass uses
                                // the status read just before the loop.
                                if (fileStatus == IncomingFileTransfer.Status.cancelled || fileStatus == IncomingFileTransfer.Status.error || fileStatus == IncomingFileTransfer.Status.refused || permissionError) {
                                    break;
                                }
                                // The UI removed the record mid-download, so the transfer is
                                // cancelled and polling stops.
                                if (!fileListForXmpp.containsKey(streamID)) {
                                    permissionError = true;
                                    rejectInTransfer(transferFile);
                                    // If file does not exist in list?.. Then reject and finish infinite loop
                                    break;
                                }
                                try {
                                    transferFile = fileListForXmpp.get(streamID);
                                    permissionError = false;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    rejectInTransfer(transferFile);
                                    break;
                                }
                                fileStatus = incomingTransfer.getStatus();
                                if (transferFile == null) {
                                    rejectInTransfer(transferFile);
                                    // If file does not exist in list?.. Then reject and finish infinite loop
                                    break;
                                }
                                switch (fileStatus) {
                                    case in_progress:
                                        // For example, a progress of 0.999 gives 99 and stays
                                        // INPPROGRESS. Only a full 1.0 gives 100, which marks the
                                        // record COMPLETED and ends the loop on the next pass.
                                        double sendPer = incomingTransfer.getProgress() * 100;
                                        int sendPercentage = (int) sendPer;
                                        amountWritten = (int) incomingTransfer.getAmountWritten();
                                        if (transferFile != null) {
                                            if (sendPercentage == 100) {
                                                transferFile.setProgressStatus(PojoXmppFile.ProgressStatus.COMPLETED);
                                                transferFile.setPercentOfDownload(sendPercentage);
                                                transferFile.setDataWrite(amountWritten);
                                                addToList(transferFile);
                                                permissionError = true;
                                            } else {
                                                transferFile.setProgressStatus(PojoXmppFile.ProgressStatus.INPPROGRESS);
                                                transferFile.setPercentOfDownload(sendPercentage);
                                                transferFile.setDataWrite(amountWritten);
                                                if (!progressReported) {
                                                    if (CollabUtility.sendProgressUpdate(transferFile.getFullFileSize(), sendPercentage)) {
                                                        addToList(transferFile);
                                                        progressReported = true;
                                                    }
                                                } else {
                                                    if (CollabUtility.sendProgressUpdate(transferFile.getFullFileSize(), sendPercentage)) {
                                                        addToList(transferFile);
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                    case complete:
                                        // The percentage is forced to 100 only when the bytes on
                                        // disk reach the announced size.
                                        long targetLength = transferFile.getFullFileSize();
                                        long fileLength = new File(transferFile.getFilePath()).length();
                                        if (fileLength >= targetLength) {
                                            transferFile.setPercentOfDownload(100);
                                        }
                                        transferFile.setDataWrite(amountWritten);
                                        transferFile.setProgressStatus(PojoXmppFile.ProgressStatus.COMPLETED);
                                        addToList(transferFile);

                                        // Setting the flag stops the loop at its next check, so
                                        // the finalize step below runs.
                                        permissionError = true;
                                        break;
                                    // These terminal statuses all cancel, drop the record and stop
                                    // the loop.
                                    case refused:
                                        rejectInTransfer(transferFile);
                                        permissionError = true;
                                        break;
                                    case error:
                                        rejectInTransfer(transferFile);
                                        permissionError = true;
                                        break;
                                    case cancelled:
                                        rejectInTransfer(transferFile);
                                        permissionError = true;
                                        break;
                                }
                            }
                            // Finalize step. If the transfer is neither finished nor marked
                            // complete (for example after a logout), it returns and leaves the
                            // record in the map. Otherwise the file's length decides success. For
                            // example, with a full size of 1000 and 1000 bytes on disk, it forces
                            // 100 percent, records 1000 bytes and marks the record COMPLETED. With
                            // 999 bytes and a percentage below 100, the partial file is deleted
                            // and the transfer rejected.
                            if (incomingTransfer != null && fileListForXmpp.containsKey(streamID)) {
                                fileStatus = incomingTransfer.getStatus();
                                transferFile = fileListForXmpp.get(streamID);
                                if (fileStatus != IncomingFileTransfer.Status.cancelled && fileStatus != IncomingFileTransfer.Status.error && fileStatus != IncomingFileTransfer.Status.refused) {
                                    if (!incomingTransfer.isDone() && fileStatus != IncomingFileTransfer.Status.complete && transferFile.getProgressStatus() != PojoXmppFile.ProgressStatus.COMPLETED) {
                                        return;
                                    }
                                    long targetLength = transferFile.getFullFileSize();
                                    long fileLength = new File(transferFile.getFilePath()).length();
                                    if (fileLength >= targetLength) {
                                        transferFile.setPercentOfDownload(100);
                                        targetLength = transferFile.getFullFileSize();
                                        transferFile.setProgressStatus(PojoXmppFile.ProgressStatus.COMPLETED);
                                        transferFile.setDataWrite(targetLength);
                                        addToList(transferFile);
                                    }
                                    if (transferFile.getPercentOfDownload() >= 100) {
                                        transferFile.setProgressStatus(PojoXmppFile.ProgressStatus.COMPLETED);
                                        addToList(transferFile);
                                        // Only completed downloads get their path registered for
                                        // highlighting.
                                        mainClass.addPathForHighlight(transferFile.getFilePath());
                                        updateProgress();
                                        return;
                                    }
                                    // incomplete download: remove the partial file
                                    File file = new File(transferFile.getFilePath());
                                    file.delete();
                                }
                            }
                        }
                    }
                }
                // Reached when the record was not ACCEPTED, the record or transfer went missing,
                // or the download ended incomplete.
                rejectInTransfer(transferFile);
            } else if (mainClass.isLoggedIn() && permissionError) {
                try {
                    transferRequest.reject();
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Callback to the transfer list UI. updateRowItem receives a position in map insertion order
     * along with the row views stored on the record. notifyListUpdate redraws everything, and
     * updateName shows the latest sender.
     */
    public interface UIListProgressUpdateListener {
        void updateRowItem(int position, ProgressBar pbTransferProgress, int percentOfDownload, TextView tvProgress, TextView tvDataWritten, long dataWrite);

        void notifyListUpdate();

        void updateName(String fileSenderName);
    }

    /**
     * Shares the files from a picker or share intent. Multiple items come through ClipData and a
     * single one through getData. onPreExecute enforces a limit of five outgoing transfers,
     * counting those already in the list. The background step resolves each URI to a local path
     * and passes it to fileTranferSelection. That method applies its own checks and toasts per
     * file.
     */
    public class AsyncLoadTransferFiles extends AsyncTask<Void, Boolean, Void> {
        Intent intent;
        /**
         * Set in onPreExecute when the limit is exceeded. The background step also checks it,
         * besides isCancelled.
         */
        Boolean rejected = false;

        public AsyncLoadTransferFiles(Intent intentClub) {
            this.intent = intentClub;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (intent != null && !isCancelled()) {
                if (!rejected) {
                    if (intent.getClipData() != null && intent.getClipData().getItemCount() > 0) {
                        ClipData clipData = intent.getClipData();
                        // Sent once per batch, before any item is shared.
                        sendFileShareStartXMPP();
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            Uri uri = clipData.getItemAt(i).getUri();
                            String extension = getFileExtension(uri);
                            String path = null;
                            // On Android 11 and later, document types are copied into internal
                            // storage, because a file path may not be readable there. Other types
                            // are resolved to a path directly. The comparison ignores case, so
                            // "HTML" and "Html" both match.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && extension != null && (extension.equalsIgnoreCase("pdf") || extension.equalsIgnoreCase("ppt") || extension.equalsIgnoreCase("pptx") || extension.equalsIgnoreCase("doc")
                                    || extension.equalsIgnoreCase("docx") || extension.equalsIgnoreCase("xlsx") || extension.equalsIgnoreCase("Html") || extension.equalsIgnoreCase("xls")
                                    || extension.equalsIgnoreCase("txt"))) {
                                path = mainClass.copyFileToInternalStorage(uri);
                            } else {
                                path = GetImageFilePath.getPath(mainClass.currentContext, uri);
                            }
                            // A null path, from a failed copy or resolve, ends in the
                            // path-not-found toast.
                            fileTranferSelection(path);
                        }
                    } else {
                        sendFileShareStartXMPP();
                        // No onProgressUpdate is overridden, so this value is not used.
                        publishProgress(false);
                        Uri uri = intent.getData();
                        String extension = getFileExtension(uri);
                        String path = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && extension != null && (extension.equalsIgnoreCase("pdf") || extension.equalsIgnoreCase("ppt") || extension.equalsIgnoreCase("pptx") || extension.equalsIgnoreCase("doc")
                                || extension.equalsIgnoreCase("docx") || extension.equalsIgnoreCase("xlsx") || extension.equalsIgnoreCase("Html") || extension.equalsIgnoreCase("xls")
                                || extension.equalsIgnoreCase("txt"))) {
                            path = mainClass.copyFileToInternalStorage(uri);
                        } else {
                            path = GetImageFilePath.getPath(mainClass.currentContext, uri);
                        }
                        fileTranferSelection(path);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void integer) {
            super.onPostExecute(integer);
            // Not called for a cancelled task, because AsyncTask calls onCancelled instead.
            mainClass.showCFileTransferActivity(mainClass.currentContext);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (intent != null) {
                String clipDataToastText = "You have reached maximum number of files upload, please choose maximum of 5 files to upload at a time.";
                if (intent.getClipData() != null) {
                    ClipData clipData = intent.getClipData();
                    int totalClipItemCount = clipData.getItemCount();
                    int existingFileTransfers = getTotalXmppOutTransfers();
                    // For example, with 3 outgoing transfers already listed, picking 3 files gives
                    // 6, which exceeds 5 and is rejected, while picking 2 gives 5 and is allowed.
                    // Picking 6 alone is always rejected.
                    if (totalClipItemCount > 5 || ((existingFileTransfers + totalClipItemCount) > 5)) {
                        rejected = true;
                        CollabUtility.showThreadFreeToastLong(mainClass.currentContext, clipDataToastText);
                    }
                } else {
                    int existingFileTransfers = getTotalXmppOutTransfers();
                    // A single file counts as one more. For example, 5 existing outgoing transfers
                    // give 6, which is rejected.
                    int totalClipItemCount = existingFileTransfers + 1;
                    if (totalClipItemCount > 5) {
                        rejected = true;
                        CollabUtility.showThreadFreeToastLong(mainClass.currentContext, clipDataToastText);
                    }
                }
            }
            // Cancelling here, before the background step starts, means nothing is sent. The user
            // is returned to the participant view unless it is already showing.
            if (rejected) {
                this.cancel(true);
                if (!(mainClass.currentFragment instanceof CParticipantFragment2))
                    mainClass.setParticipantFragmentView(mainClass.currentContext);
            } else {
                mainClass.showCFileTransferActivity(mainClass.currentContext);
            }
        }
    }
}
