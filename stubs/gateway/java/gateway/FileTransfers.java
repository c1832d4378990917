package gateway;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.bytestreams.socks5.Socks5Proxy;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The XMPP file transfers of one of the stand-in's sessions (a seated participant's, the admin
 * contact's), over Smack 4.1 as the app's own: XEP-0096 offers, the bytes in-band (XEP-0047) through
 * the room's XMPP server. A file offered to it is accepted and stored in a folder of its own, checked
 * against the size announced and logged with its SHA-256; or refused; or held unanswered, as a user
 * who has not yet tapped Save, until the sender takes it back with its FILECANCEL notice. It can
 * offer a file itself, and take the offer back the same way.
 */
public final class FileTransfers {

    static {
        // Peers connect to no SOCKS5 host of the machine's other addresses: the bytes go in-band.
        Socks5Proxy.setLocalSocks5ProxyEnabled(false);
    }

    /** What the session answers a file offered to it. */
    public enum Answer { ACCEPT, REFUSE, HOLD }

    /** A file that came: who sent it, as what, how many bytes were announced and stored. */
    public static final class Received {
        public final String from;
        public final String name;
        public final String description;
        public final long announced;
        public final File file;
        public volatile String outcome = "receiving";

        Received(String from, String name, String description, long announced, File file) {
            this.from = from;
            this.name = name;
            this.description = description;
            this.announced = announced;
            this.file = file;
        }

        /** Whether every byte announced came. */
        public boolean complete() {
            return outcome.equals("stored") && file.length() == announced;
        }

        @Override
        public String toString() {
            return name + " from " + from + " (" + description + "): " + outcome;
        }
    }

    private final String owner;
    private final XMPPTCPConnection connection;
    private final File folder;
    private volatile Answer answer = Answer.ACCEPT;
    private final List<String> offered = new CopyOnWriteArrayList<>();
    private final List<Received> received = new CopyOnWriteArrayList<>();
    private final List<String> heldBack = new CopyOnWriteArrayList<>();
    private final Map<String, FileTransferRequest> held = new ConcurrentHashMap<>();

    FileTransfers(String owner, XMPPTCPConnection connection) throws IOException {
        this.owner = owner;
        this.connection = connection;
        folder = Files.createTempDirectory("gateway-files-" + owner).toFile();
        folder.deleteOnExit();
        FileTransferManager.getInstanceFor(connection).addFileTransferListener(this::offered);
    }

    /** How it answers the next files offered to it (ACCEPT at the start). */
    public void answer(Answer answer) {
        this.answer = answer;
    }

    /** The names of the files offered to it so far, in order, whatever it answered. */
    public List<String> offered() {
        return new ArrayList<>(offered);
    }

    /** The files received so far, in order. */
    public List<Received> received() {
        return new ArrayList<>(received);
    }

    /** The names of the files held unanswered that their senders took back. */
    public List<String> takenBack() {
        return new ArrayList<>(heldBack);
    }

    private void offered(FileTransferRequest request) {
        String from = Room.nameOf(request.getRequestor());
        Gateway.log(owner + ": " + from + " offers " + request.getFileName() + " (" + request.getFileSize() + " bytes, "
                + request.getDescription() + ")");
        offered.add(request.getFileName());
        if (answer == Answer.REFUSE) {
            try {
                request.reject();
                Gateway.log(owner + ": refused " + request.getFileName());
            } catch (SmackException.NotConnectedException e) {
                Gateway.log(owner + ": not connected, no answer to " + request.getFileName());
            }
        } else if (answer == Answer.HOLD) {
            held.put(request.getStreamID(), request);
        } else {
            receive(request, from);
        }
    }

    private void receive(FileTransferRequest request, String from) {
        IncomingFileTransfer transfer = request.accept();
        Received file = new Received(from, request.getFileName(), request.getDescription(), request.getFileSize(),
                new File(folder, new File(request.getFileName()).getName()));
        received.add(file);
        try {
            transfer.recieveFile(file.file);
        } catch (SmackException | IOException e) {
            file.outcome = "failed: " + e;
            Gateway.log(owner + ": " + file);
            return;
        }
        watch(transfer, () -> {
            if (transfer.getStatus() == FileTransfer.Status.complete && file.file.length() == file.announced) {
                file.outcome = "stored";
                Gateway.log(owner + ": stored " + file.name + " from " + from + ", " + file.file.length() + " of "
                        + file.announced + " bytes, sha-256 " + sha256(file.file) + ", in " + file.file);
            } else {
                file.outcome = transfer.getStatus() + ", " + file.file.length() + " of " + file.announced + " bytes";
                Gateway.log(owner + ": " + file);
            }
        });
    }

    /** The sender took back a file it offered (FILECANCEL, the stream's id): a held offer goes. */
    void takenBack(String streamId) {
        FileTransferRequest request = held.remove(streamId);
        if (request != null) {
            heldBack.add(request.getFileName());
            Gateway.log(owner + ": " + Room.nameOf(request.getRequestor()) + " took back " + request.getFileName());
        }
    }

    /** Offers a file to someone in the room (a full address), with the app's description. */
    public OutgoingFileTransfer send(String to, File file, String description) throws SmackException {
        OutgoingFileTransfer transfer = FileTransferManager.getInstanceFor(connection).createOutgoingFileTransfer(to);
        transfer.sendFile(file, description);
        Gateway.log(owner + ": offers " + file.getName() + " (" + file.length() + " bytes, sha-256 " + sha256(file)
                + ") to " + Room.nameOf(to));
        watch(transfer, () -> Gateway.log(owner + ": " + file.getName() + " to " + Room.nameOf(to) + ": "
                + transfer.getStatus() + (transfer.getError() == null ? "" : " (" + transfer.getError() + ")")));
        return transfer;
    }

    /** Takes back a file it offered: the FILECANCEL notice to the receiver, and the transfer ends. */
    public void takeBack(OutgoingFileTransfer transfer) throws SmackException.NotConnectedException {
        Message notice = new Message(transfer.getPeer(), Message.Type.chat);
        notice.setSubject("FILECANCEL");
        notice.setBody(transfer.getStreamID());
        connection.sendStanza(notice);
        transfer.cancel();
        Gateway.log(owner + ": takes back " + transfer.getFileName() + " from " + Room.nameOf(transfer.getPeer()));
    }

    /** Runs then when the transfer is over, on a thread of its own. */
    private static void watch(FileTransfer transfer, Runnable then) {
        Thread watcher = new Thread(() -> {
            while (!transfer.isDone()) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
            then.run();
        }, "gateway-file-transfer");
        watcher.setDaemon(true);
        watcher.start();
    }

    private static String sha256(File file) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file.toPath()))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return e.toString();
        }
    }
}
