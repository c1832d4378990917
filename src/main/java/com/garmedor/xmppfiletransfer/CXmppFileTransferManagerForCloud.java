/*
 * Tracks XMPP file transfers in both directions over the Smack connection held by the main object,
 * keeping one shared list of transfer records that the UI reads and edits.
 * serviceEnabledForXmppFileTransfer registers packet providers and SOCKS5 settings, then
 * normalTransferSettings attaches a listener that accepts each incoming request and starts an
 * InFileNegotiator thread for it. OutFileNegotiator threads do the same job for sends. The list is
 * also the control channel: a worker polls its own record, stops and cancels once that record is
 * gone, and an incoming worker only starts receiving after its record leaves REQUESTING as
 * ACCEPTED. The UI is refreshed through the registered listener only while the file-transfer
 * fragment is current.
 */
package com.garmedor.xmppfiletransfer;

import android.app.Activity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Welnonex.collaboration.CFileTransferFragment;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.projectionlibrary.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
import org.jivesoftware.smackx.filetransfer.FileTransfer.Status;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferNegotiator;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;
import org.jivesoftware.smackx.si.provider.StreamInitiationProvider;

/**
 * One instance owns the list, the Smack file-transfer manager and the single listener, and its
 * inner worker classes share that state with it.
 */
public class CXmppFileTransferManagerForCloud {

    public static final String XMPP_LIST_ADAPTER_UPDATE = "XMPP_LIST_ADAPTER_UPDATE";
    /**
     * Prefix for every log record; messages are appended to it with no separator.
     */
    private static final String Tag = "CXmppFileTransferCloud";
    // The transfer threads and the UI use the list at the same time, so each call on it is
    // synchronized.
    public List<PojoXmppFileForCloud> fileListForXmppForCloud = Collections.synchronizedList(new ArrayList<PojoXmppFileForCloud>());
    public String NameWithJabberID;
    /**
     * Null until normalTransferSettings first runs, and the OutFileNegotiator constructor
     * dereferences it, so that setup must happen before any send is created.
     */
    FileTransferManager fileTransferManager;
    FileTransferNegotiator fileTransferNegotiator;
    MainClass mainObj;
    /**
     * Set only when the main object has a current context; InFileNegotiator builds its target path
     * from it, so it must be non-null before an incoming request arrives.
     */
    File parentFolder;
    /**
     * Created once by setTransferListener and reused, so removing and re-adding it always refers
     * to the same object.
     */
    FileTransferListener fileTransferListener;
    /**
     * When null, both updateProgress forms do nothing.
     */
    UIFileTransferUpdateListener uiUpdateListener;

    /**
     * Only takes the main object and tries to set the storage folder; connection-dependent setup
     * waits for serviceEnabledForXmppFileTransfer.
     */
    public CXmppFileTransferManagerForCloud() {

        mainObj = MainClass.getMainObj();
        createParentFolder();

    }


    /**
     * Upserts by the record's equals: an equal record already in the list is replaced at its
     * position, otherwise the record is appended. The UI is then told to refresh, and the record's
     * index is returned.
     */
    public int addToList(PojoXmppFileForCloud pojo) {
        try {
            if (!fileListForXmppForCloud.contains(pojo)) {
                fileListForXmppForCloud.add(pojo);
            } else {
                int index = fileListForXmppForCloud.indexOf(pojo);
                fileListForXmppForCloud.set(index, pojo);
            }
            updateProgress();

        } catch (Exception e) {
            e.printStackTrace();
            Logger.addRecordToLog(Tag + "addToList function is called " + e.getMessage());
        }
        // -999 means the record is not in the list at this point, for example when an exception
        // stopped the add or another thread removed it meanwhile.
        return fileListForXmppForCloud.contains(pojo) ? fileListForXmppForCloud.indexOf(pojo) : -999;
    }

    /**
     * Re-reads the main object each time, so a later call can fill in parentFolder once a context
     * exists; without a context the old value is kept, and failures are only logged.
     */
    public void createParentFolder() {
        mainObj = MainClass.getMainObj();
        Logger.addRecordToLog(Tag + "CreateParentFolder function is called");
        try {

            if (mainObj.currentContext != null) {
                parentFolder = new File(mainObj.createInternalPathForStoreFile().getAbsolutePath());
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.addRecordToLog(Tag + "CreateParentFolder function is called " + e.getMessage());
        }

    }

    /**
     * Keeps only the final path component of a name supplied by the peer, so a name like
     * "docs/report.pdf" becomes "report.pdf"; a null name becomes the text "null" through
     * String.valueOf.
     */
    private static String baseFileName(String fileName) {
        return new File(String.valueOf(fileName)).getName();
    }

    /**
     * Returns -1 for a path that does not exist or names a directory, and the byte length
     * otherwise, so a 2048-byte file gives 2048.
     */
    public long getFileSize(String url) {

        File file = new File(url);
        if (file.exists() && file.isFile()) {
            return file.length();
        }
        return -1;
    }

    /**
     * On the first call, creates the manager for the current connection and the listener. On later
     * calls, it removes the listener before adding it back. Either way the listener ends up
     * registered exactly once.
     */
    public void normalTransferSettings() {

        if (fileTransferManager == null) {
            fileTransferManager = FileTransferManager.getInstanceFor(mainObj.login.connection);
            setTransferListener();
        } else {
            fileTransferManager.removeFileTransferListener(fileTransferListener);

        }
        fileTransferManager.addFileTransferListener(fileTransferListener);

    }

    /**
     * Replaces any earlier listener; only one UI receiver is kept.
     */
    public void registerUIUpdateListener(UIFileTransferUpdateListener listener) {
        uiUpdateListener = listener;
    }

    /**
     * Stops a transfer from the UI side. The cast relies on each direction's record carrying the
     * runnable type that created it. Removing the record inside rejectTransfer is also what makes
     * the worker's polling loop stop.
     */
    public void rejectTranferThread(PojoXmppFileForCloud pojo) {
        PojoXmppFileForCloud.TransferType streamId = pojo.getTransferDirection();
        switch (streamId) {
            case INCOMING:
                InFileNegotiator runnable = (InFileNegotiator) pojo.getFileTransferRunnable();
                try {
                    if (!runnable.targetFile.getPath().equals("null")) {
                        // Only a partly received file is deleted; a request not yet accepted has
                        // nothing on disk, and a completed download is kept.
                        if (pojo.getProgressStatus() == PojoXmppFileForCloud.ProgressStatus.INPPROGRESS) {
                            File file = new File(pojo.getFilePath());
                            file.delete();

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                runnable.rejectTransfer(pojo);
                break;
            case OUTGOING:
                OutFileNegotiator runnableout = (OutFileNegotiator) pojo.getFileTransferRunnable();
                runnableout.rejectTransfer(pojo);
                break;
        }
    }

    /**
     * The UI is refreshed only when a record was actually removed.
     */
    public void removeList(PojoXmppFileForCloud pojo) {
        if (fileListForXmppForCloud.contains(pojo)) {
            fileListForXmppForCloud.remove(pojo);
            updateProgress();
        }
    }

    /**
     * Sends a chat message with subject FILECANCEL and the stream id as its body. Nothing is sent
     * unless the roster reports the peer as available, and a lost connection is only logged.
     */
    public void sendMessageForCancelFileTransfer(String to, String streamId) {
        mainObj = MainClass.getMainObj();
        Message message = new Message(to, Message.Type.chat);
        message.setSubject("FILECANCEL");
        message.setBody(streamId);

        if (mainObj.login.getRoster().getPresence(to).getType() == Presence.Type.available) {
            try {
                mainObj.login.connection.sendPacket(message);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
                Logger.addRecordToLog(Tag + "sendMessageForCancelFileTransfer function is called " + e.getMessage());
            }
        }
    }

    /**
     * Requires a logged-in connection on the main object.
     */
    public void serviceEnabledForXmppFileTransfer() {


        if (ServiceDiscoveryManager.getInstanceFor(mainObj.login.connection) == null) {
            ServiceDiscoveryManager.getInstanceFor(mainObj.login.connection).addFeature("http://jabber.org/protocol/disco#info");
            ServiceDiscoveryManager.getInstanceFor(mainObj.login.connection).addFeature("jabber:iq:privacy");

            ServiceDiscoveryManager.getInstanceFor(mainObj.login.connection).addFeature("jabber.org/protocol/si");
            ServiceDiscoveryManager.getInstanceFor(mainObj.login.connection).removeFeature("http://jabber.org/protocol/ibb");


        }
        // Turns on Smack's debug output for this process.
        SmackConfiguration.DEBUG = true;
        // Registers parsers for the bytestream, disco items, stream-initiation and roster stanzas
        // so that negotiation replies on this connection are parsed into IQ objects.
        ProviderManager.addIQProvider("query", "http://jabber.org/protocol/bytestreams",
                new BytestreamsProvider());
        ProviderManager.addIQProvider("query", "http://jabber.org/protocol/disco#items",
                new DiscoverItemsProvider());
        ProviderManager.addIQProvider("si", "http://jabber.org/protocol/si",
                new StreamInitiationProvider());
        ProviderManager.addIQProvider("x", "jabber:x:roster",
                new RosterPacketProvider());
        fileTransferNegotiator = FileTransferNegotiator.getInstanceFor(mainObj.login.connection);

        // Allows stream negotiation to pick SOCKS5 bytestreams instead of restricting it to
        // in-band bytestreams.
        FileTransferNegotiator.IBB_ONLY = false;
        Socks5BytestreamManager manager = Socks5BytestreamManager.getBytestreamManager(mainObj.login.connection);
        manager.setProxyPrioritizationEnabled(true);
        // The listener is attached last, after the providers and SOCKS5 settings that incoming
        // requests depend on are in place.
        normalTransferSettings();

    }

    /**
     * Builds the listener only once; later calls keep the existing object, which
     * normalTransferSettings needs in order to remove it.
     */
    public void setTransferListener() {
        if (fileTransferListener == null) {
            fileTransferListener = new FileTransferListener() {
                @Override
                public void fileTransferRequest(FileTransferRequest request) {
                    // Every request is accepted at the Smack level at once. The user's real
                    // decision comes later through the record's status, which the worker thread
                    // waits on.
                    IncomingFileTransfer acceptIt = request.accept();
                    // The constructor runs here on the listener's thread and adds a REQUESTING
                    // record to the list before the thread starts.
                    InFileNegotiator runnable = new InFileNegotiator(acceptIt, request);
                    Thread thread = new Thread(runnable);
                    thread.start();

                    mainObj.showCFileTransferActivity(mainObj.currentContext);
                }

            };

        }

    }

    /**
     * Posts notifyListUpdate to the UI thread, which needs the current context to be an Activity.
     * Nothing happens without a listener or while another fragment is shown.
     */
    public void updateProgress() {

        if (uiUpdateListener != null) {
            if (mainObj.currentFragment instanceof CFileTransferFragment) {
                ((Activity) mainObj.currentContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uiUpdateListener.notifyListUpdate();

                    }
                });

            }
        }


    }

    /**
     * Unlike the no-argument form, calls updateRowItem directly on the calling thread, which for
     * the workers is a transfer thread.
     */
    public void updateProgress(ProgressBar pb, int progress, TextView tv, TextView dataWritten, long data) {
        if (uiUpdateListener != null) {
            if (mainObj.currentFragment instanceof CFileTransferFragment) {
                uiUpdateListener.updateRowItem(pb, progress, tv, dataWritten, data);

            }
        }
    }

    /**
     * Same upsert, refresh and -999 rule as addToList; it differs only in its log text.
     */
    public int updateToListPartial(PojoXmppFileForCloud pojo, int progress) {
        try {
            if (!fileListForXmppForCloud.contains(pojo)) {
                fileListForXmppForCloud.add(pojo);
            } else {
                int index = fileListForXmppForCloud.indexOf(pojo);
                fileListForXmppForCloud.set(index, pojo);
            }
            updateProgress();

        } catch (Exception e) {
            e.printStackTrace();
            Logger.addRecordToLog(Tag + "updateToListPartial function is called " + e.getMessage());
        }
        return fileListForXmppForCloud.contains(pojo) ? fileListForXmppForCloud.indexOf(pojo) : -999;

    }

    /**
     * Same upsert, refresh and -999 rule as addToList; the workers call it when a record's status
     * changes.
     */
    public int updateToListRow(PojoXmppFileForCloud pojo) {
        try {
            if (!fileListForXmppForCloud.contains(pojo)) {
                fileListForXmppForCloud.add(pojo);
            } else {
                int index = fileListForXmppForCloud.indexOf(pojo);
                fileListForXmppForCloud.set(index, pojo);
            }
            updateProgress();

        } catch (Exception e) {
            e.printStackTrace();
            Logger.addRecordToLog(Tag + "updateToListRow function is called " + e.getMessage());
        }
        return fileListForXmppForCloud.contains(pojo) ? fileListForXmppForCloud.indexOf(pojo) : -999;

    }

    /**
     * notifyListUpdate redraws the whole list; updateRowItem pushes new progress values into one
     * row's views.
     */
    public interface UIFileTransferUpdateListener {
        void notifyListUpdate();

        void updateRowItem(ProgressBar pb, int progress, TextView tv, TextView dataWritten, long data);
    }

    public class UpdateData {
        public String transferid = "";
        public int row;
        public ListFunction updatetype;
        public int progress;
    }

    /**
     * Each constant carries a numeric code of 1, 2 or 3. The field belongs to the shared constant,
     * so setValue changes it for every user in the process.
     */
    public enum ListFunction {

        Add(1),
        Update(2),
        Remove(3);

        private int value;

        ListFunction(int value) {

            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    /**
     * Worker for one incoming transfer. It waits for the user's decision on its record, receives
     * into the storage folder, then polls Smack's status until the transfer ends.
     */
    public class InFileNegotiator implements Runnable {

        IncomingFileTransfer incomingTransfer;
        FileTransferRequest request;
        File targetFile;
        PojoXmppFileForCloud cloud;
        /**
         * Decides which refresh path is used: the first progress step that passes the reporting
         * check refreshes the whole list, and later ones update only the row.
         */
        boolean progressSent = false;

        /**
         * Target path is the storage folder plus the sender's base file name; for example,
         * "a/b.txt" becomes "<folder>/b.txt". The announced size is narrowed to int.
         */
        public InFileNegotiator(
                IncomingFileTransfer acceptIt, FileTransferRequest request_) {
            createParentFolder();
            incomingTransfer = acceptIt;
            request = request_;
            targetFile = new File(parentFolder.getAbsolutePath() + "/" + baseFileName(incomingTransfer.getFileName()));

            String name = incomingTransfer.getFileName();
            int fullFileSize = (int) incomingTransfer.getFileSize();
            String streamId = incomingTransfer.getStreamID();
            String senderName = incomingTransfer.getPeer();
            String otherUserName = mainObj.login.getBareUsername(senderName);
            String path = targetFile.getAbsolutePath();

            cloud = new PojoXmppFileForCloud(senderName, otherUserName, name, fullFileSize, streamId, path, PojoXmppFileForCloud.TransferType.INCOMING, PojoXmppFileForCloud.ProgressStatus.REQUESTING, this);
            addToList(cloud);
        }

        /**
         * Removing the record comes first, so any loop polling the list sees it missing and ends;
         * cancelling then stops Smack's side.
         */
        public void rejectTransfer(PojoXmppFileForCloud pojo) {
            removeList(pojo);


            if (incomingTransfer != null)
                incomingTransfer.cancel();
        }

        /**
         * Runs in three phases: wait while the record is REQUESTING, receive and poll while
         * ACCEPTED, then settle the final status. Any path that does not return early ends in
         * rejectTransfer at the bottom.
         */
        @Override
        public void run() {
            PojoXmppFileForCloud pojo = cloud;
            int percentOfDownload = 0, dataRead = 0;
            Boolean isRejected = false;

            // takes this transfer's own entry from the list
            for (int i = 0; i < fileListForXmppForCloud.size(); i++) {
                if (fileListForXmppForCloud.get(i).equals(cloud)) {
                    pojo = fileListForXmppForCloud.get(i);
                }
            }
            // Busy-waits on the record's status. The record is fetched again through indexOf
            // because the list may hold a newer equal object placed there by set. The loop ends
            // when the status changes, when the user is logged out, or when the record disappears.
            while (mainObj.isLoggedIn() && pojo != null && pojo.getProgressStatus() == PojoXmppFileForCloud.ProgressStatus.REQUESTING && !isRejected) {
                if (fileListForXmppForCloud.contains(pojo)) {
                    try {
                        int index = fileListForXmppForCloud.indexOf(pojo);
                        pojo = fileListForXmppForCloud.get(index);
                        isRejected = false;
                    } catch (Exception e) {
                        isRejected = true;
                        Logger.addRecordToLog(Tag + "InFileNegotiator function inside run");
                        rejectTransfer(pojo);
                        e.printStackTrace();
                    }

                } else {
                    // A record removed while still REQUESTING is taken as the user declining, so
                    // the peer's request is rejected.
                    isRejected = true;
                    try {
                        request.reject();
                    } catch (SmackException.NotConnectedException e) {
                        e.printStackTrace();
                    }
                    rejectTransfer(pojo);

                }
            }
            if (mainObj.isLoggedIn() && !isRejected) {
                if (fileListForXmppForCloud.contains(pojo)) {
                    int index = fileListForXmppForCloud.indexOf(pojo);
                    pojo = fileListForXmppForCloud.get(index);

                    // Only ACCEPTED leads to receiving; any other status skips to the final
                    // rejectTransfer, which drops the record and cancels.
                    if (pojo != null && pojo.getProgressStatus() == PojoXmppFileForCloud.ProgressStatus.ACCEPTED) {

                        try {

                            // Receives into the record's path, which the constructor set to the
                            // target file.
                            incomingTransfer.recieveFile(new File(pojo.getFilePath()));


                        } catch (Exception e) {
                            rejectTransfer(pojo);
                            e.printStackTrace();
                            Logger.addRecordToLog(Tag + "InFileNegotiator rejectTransfer inside run " + e.getMessage());
                        }


                        if (incomingTransfer != null && fileListForXmppForCloud.contains(pojo)) {
                            index = fileListForXmppForCloud.indexOf(pojo);
                            pojo = fileListForXmppForCloud.get(index);
                            Status transferStatus = incomingTransfer.getStatus();
                            isRejected = false;
                            dataRead = 0;
                            percentOfDownload = 0;
                            // Polls until Smack reports the transfer done or failed, the record is
                            // removed from the list, or the user logs out.
                            while (mainObj.isLoggedIn() && !incomingTransfer.isDone() && transferStatus != Status.cancelled && transferStatus != Status.error && transferStatus != Status.refused && !isRejected) {
                                if (fileListForXmppForCloud.contains(pojo)) {
                                    index = fileListForXmppForCloud.indexOf(pojo);
                                    pojo = fileListForXmppForCloud.get(index);
                                    isRejected = false;
                                } else {
                                    isRejected = true;
                                    rejectTransfer(pojo);
                                    break;
                                }
                                transferStatus = incomingTransfer.getStatus();

                                // For failure statuses, the record is removed here, and the loop
                                // condition then ends the loop on the same status.
                                switch (transferStatus) {
                                    case cancelled:
                                    case error:
                                    case refused:
                                        rejectTransfer(pojo);
                                        break;
                                    case complete:
                                        // The percentage is forced to 100 only when the file on
                                        // disk matches the announced size exactly. Here isRejected
                                        // just ends the loop and does not mean the transfer
                                        // failed.
                                        long file_size = pojo.getFullFileSize();
                                        long file_download = new File(pojo.getFilePath()).length();
                                        if (file_size == file_download) {
                                            pojo.setPercentOfDownload(100);
                                        }
                                        pojo.setDataWrite(dataRead);
                                        pojo.setProgressStatus(PojoXmppFileForCloud.ProgressStatus.COMPLETED);
                                        updateToListRow(pojo);
                                        isRejected = true;
                                        break;


                                    case in_progress:
                                        // getProgress is a fraction, so 0.374 becomes 37 after
                                        // scaling and truncation.
                                        percentOfDownload = (int) (incomingTransfer
                                                .getProgress() * 100);
                                        dataRead = (int) incomingTransfer.getAmountWritten();
                                        if (pojo != null) {
                                            if (percentOfDownload == 100) {
                                                pojo.setProgressStatus(PojoXmppFileForCloud.ProgressStatus.COMPLETED);
                                                pojo.setPercentOfDownload(percentOfDownload);
                                                pojo.setDataWrite(dataRead);
                                                updateToListRow(pojo);

                                            } else {
                                                pojo.setProgressStatus(PojoXmppFileForCloud.ProgressStatus.INPPROGRESS);
                                                pojo.setPercentOfDownload(percentOfDownload);
                                                pojo.setDataWrite(dataRead);
                                                if (!progressSent) {
                                                    // Progress is pushed to the UI only when this
                                                    // size-and-percent check allows it, which limits how
                                                    // often the views are touched.
                                                    if (CollabUtility.sendProgressUpdate(pojo.getFullFileSize(), percentOfDownload)) {

                                                        updateToListPartial(pojo, percentOfDownload);
                                                        progressSent = true;
                                                    }
                                                } else {
                                                    if (CollabUtility.sendProgressUpdate(pojo.getFullFileSize(), percentOfDownload)) {

                                                        updateProgress(pojo.getPbTransferProgress(), pojo.getPercentOfDownload(), pojo.getTvProgress(), pojo.getTvDataWritten(), pojo.getDataWrite());
                                                    }
                                                }
                                            }
                                        }
                                        break;

                                }
                            }
                            // Settles the outcome once polling ends, unless the record is gone or
                            // the status is a failure.
                            if (incomingTransfer != null && fileListForXmppForCloud.contains(pojo)) {
                                transferStatus = incomingTransfer.getStatus();
                                if (fileListForXmppForCloud.contains(pojo)) {
                                    index = fileListForXmppForCloud.indexOf(pojo);
                                    pojo = fileListForXmppForCloud.get(index);
                                }

                                if (transferStatus != Status.cancelled && transferStatus != Status.error && transferStatus != Status.refused) {
                                    // still running: leave the entry as it is
                                    if (!incomingTransfer.isDone() && transferStatus != Status.complete && pojo.getProgressStatus() != PojoXmppFileForCloud.ProgressStatus.COMPLETED) {
                                        return;
                                    }

                                    // Treated as finished when either the counted bytes or the
                                    // file on disk reaches the announced size; with a size of 1000
                                    // and 1000 bytes written, the record becomes COMPLETED at 100
                                    // percent.
                                    if ((pojo.getDataWrite() >= pojo.getFullFileSize() || new File(pojo.getFilePath()).length() >= pojo.getFullFileSize())) {
                                        pojo.setPercentOfDownload(100);
                                        pojo.setProgressStatus(PojoXmppFileForCloud.ProgressStatus.COMPLETED);

                                        updateToListRow(pojo);
                                    }
                                    // Returning here keeps a completed record in the list; without
                                    // the return, the bottom rejectTransfer would remove it.
                                    if (pojo.getPercentOfDownload() >= 100) {
                                        pojo.setProgressStatus(PojoXmppFileForCloud.ProgressStatus.COMPLETED);

                                        updateToListRow(pojo);
                                        return;
                                    }
                                }

                            }

                        }

                    }
                }
            } else {
                // Logged out, or leaving the wait loop without rejection, returns without touching
                // the record. Only a logged-in, rejected transfer rejects the request and then
                // drops the record below.
                if (!mainObj.isLoggedIn() || !isRejected) {
                    return;
                }
                try {
                    request.reject();
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                }
            }
            rejectTransfer(pojo);

        }
    }

    /**
     * Worker for one outgoing transfer. Unlike the incoming worker, it does not wait for a status
     * change and starts sending as soon as it runs.
     */
    public class OutFileNegotiator implements Runnable {
        OutgoingFileTransfer outgoingTransfer;
        MainClass.ShareTo shareTo;
        PojoXmppFileForCloud cloud;
        boolean progressSent = false;

        /**
         * Set when the record disappears from the list, which ends the polling loop.
         */
        Boolean stopped=false;
        /**
         * Name is passed to createOutgoingFileTransfer as the recipient, and the stream id and
         * peer are read back from the transfer it returns. A missing file gives a size of -1.
         */
        public OutFileNegotiator(File file, String Name, MainClass.ShareTo shareTo) {


            outgoingTransfer = fileTransferManager
                    .createOutgoingFileTransfer(Name);
            this.shareTo = shareTo;

            String name = file.getName();
            int fullFileSize = (int) getFileSize(file.getAbsolutePath());

            String streamId = outgoingTransfer.getStreamID();
            String senderName = outgoingTransfer.getPeer();

            String otherUserName = mainObj.login.getBareUsername(senderName);


            cloud = new PojoXmppFileForCloud(senderName, otherUserName, name, fullFileSize, streamId, file.getAbsolutePath(), PojoXmppFileForCloud.TransferType.OUTGOING, PojoXmppFileForCloud.ProgressStatus.REQUESTING, this);

            addToList(cloud);

        }

        public OutgoingFileTransfer getOutGoingFileTransfer() {
            return outgoingTransfer;
        }

        /**
         * Removing the record makes the polling loop stop on its next pass; cancelling stops the
         * Smack transfer.
         */
        public void rejectTransfer(PojoXmppFileForCloud cloud) {
            if (cloud != null)
                CXmppFileTransferManagerForCloud.this.removeList(cloud);
            if (outgoingTransfer != null)
                outgoingTransfer.cancel();

        }

        @Override
        public void run() {

            // Any exception in sending or polling ends in rejectTransfer, so a failed send drops
            // its record.
            try {
                if (fileListForXmppForCloud.contains(cloud)) {
                    int index = fileListForXmppForCloud.indexOf(cloud);
                    cloud = fileListForXmppForCloud.get(index);

                    sendFile(cloud);

                    Status transferStatus = outgoingTransfer.getStatus();

                    int percentOfDownload = 0, dataWritten = 0;

                    // Polls until the transfer is done or failed, the record vanishes, or the user
                    // logs out.
                    while (mainObj.isLoggedIn() && !outgoingTransfer.isDone() && transferStatus != Status.cancelled && transferStatus != Status.error && transferStatus != Status.refused && !stopped) {

                        if (fileListForXmppForCloud.contains(cloud)) {
                            index = fileListForXmppForCloud.indexOf(cloud);
                            cloud = fileListForXmppForCloud.get(index);
                            stopped = false;
                        } else {
                            stopped = true;
                            rejectTransfer(cloud);
                            break;
                        }


                        transferStatus = outgoingTransfer.getStatus();
                        switch (transferStatus) {
                            case cancelled:
                            case error:
                            case refused:
                                rejectTransfer(cloud);
                                break;
                            // Records the byte count from the last in_progress pass; the loop then
                            // ends, since the transfer reports done.
                            case complete:
                                cloud.setDataWrite(dataWritten);
                                cloud.setProgressStatus(PojoXmppFileForCloud.ProgressStatus.COMPLETED);

                                updateToListRow(cloud);
                                break;


                            case in_progress:
                                cloud.setProgressStatus(PojoXmppFileForCloud.ProgressStatus.INPPROGRESS);
                                // Same fraction-to-percent conversion as for incoming: 0.5 becomes
                                // 50.
                                percentOfDownload = (int) (outgoingTransfer
                                        .getProgress() * 100);
                                dataWritten = (int) outgoingTransfer.getAmountWritten();

                                if (cloud != null) {

                                    cloud.setPercentOfDownload(percentOfDownload);
                                    cloud.setDataWrite(dataWritten);
                                    if (!progressSent) {
                                        if (CollabUtility.sendProgressUpdate(cloud.getFullFileSize(), percentOfDownload)) {

                                            updateToListPartial(cloud, percentOfDownload);
                                            progressSent = true;
                                        }
                                    } else {
                                        if (CollabUtility.sendProgressUpdate(cloud.getFullFileSize(), percentOfDownload)) {

                                            updateProgress(cloud.getPbTransferProgress(), cloud.getPercentOfDownload(), cloud.getTvProgress(), cloud.getTvDataWritten(), cloud.getDataWrite());
                                        }
                                    }
                                }
                                break;

                        }
                    }

                    if (mainObj.isLoggedIn() && outgoingTransfer != null) {
                        transferStatus = outgoingTransfer.getStatus();


                        // A finished send is removed from the list, unlike a finished receive,
                        // which stays as COMPLETED.
                        if (outgoingTransfer.isDone() || transferStatus.equals(Status.complete)) {

                            CXmppFileTransferManagerForCloud.this.removeList(cloud);
                        } else if (transferStatus.equals(Status.cancelled)
                                || transferStatus.equals(Status.error)
                                || transferStatus.equals(Status.refused)) {
                            rejectTransfer(cloud);
                        }

                    } else {
                        // Logged out: the transfer is cancelled and its record dropped.
                        rejectTransfer(cloud);
                    }

                } else {
                    rejectTransfer(cloud);
                }

            } catch (Exception e) {
                rejectTransfer(cloud);
                e.printStackTrace();
            }
        }

        /**
         * Sends the file with a description chosen from the share target: "normal", "openAll" or
         * "openOnly". A target matching none of these sends nothing. A Smack failure drops the
         * record, which the polling loop in run then notices.
         */
        public void sendFile(PojoXmppFileForCloud cloud) {

            File file = new File(cloud.getFilePath());

            switch (this.shareTo) {
                case FILE_SELECT_CODE_ONETOONE:
                    try {

                        outgoingTransfer.sendFile(file, "normal");
                    } catch (SmackException e) {
                        e.printStackTrace();
                        rejectTransfer(cloud);
                    }
                    break;
                case FILE_SELECT_CODE_TOALL:
                    try {

                        outgoingTransfer.sendFile(file, "openAll");
                    } catch (SmackException e) {
                        e.printStackTrace();
                        rejectTransfer(cloud);
                    }
                    break;
                case FILE_SELECT_CODE_TOADMIN:
                    try {

                        outgoingTransfer.sendFile(file, "openOnly");
                    } catch (SmackException e) {
                        e.printStackTrace();
                        rejectTransfer(cloud);

                    }
                    break;
            }

        }
    }

}
