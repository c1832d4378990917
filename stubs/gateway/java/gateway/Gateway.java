package gateway;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A plain stand-in for the meeting room's collaboration gateway, a device: it listens on the
 * gateway's address for the app's login and control channel (TLS 9985) and runs the room's XMPP
 * server (5222) with the gateway's admin contact in it. It reads what the app sends and answers
 * from that and from the room's state. README.md beside the sources says how to start it, its
 * settings and the message format.
 * The screen channel (9994, 9987) is ScreenServer's.
 *
 * From a test: {@code Gateway gateway = Gateway.start(Settings.defaults().set("mode", "roomcode"));}
 * ... {@code gateway.stop();}
 */
public final class Gateway {

    static {
        // Vysper logs through slf4j (slf4j-simple here): warnings only, unless asked for more, and
        // not the broken pipe of every client that hangs up first.
        if (System.getProperty("org.slf4j.simpleLogger.defaultLogLevel") == null) {
            System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "warn");
            System.setProperty("org.slf4j.simpleLogger.log.org.apache.vysper.mina.XmppIoHandlerAdapter", "error");
        }
    }

    private final Settings settings;
    private final Room room;
    private final XmppServer xmpp;
    private final AdminClient admin;
    private final ControlServer control;
    private final List<SeatedParticipant> seats = new ArrayList<>();
    private final MouseServer mouse;
    private final AnnotationServer annotation;
    private final DisplayServer display;
    private final ScheduledExecutorService previews = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "gateway-previews");
        thread.setDaemon(true);
        return thread;
    });
    private final Discovery discovery;
    private final ScreenServer screen;
    private final CloudServer cloud;

    private Gateway(Settings settings) {
        this.settings = settings;
        room = new Room(settings);
        xmpp = new XmppServer(settings);
        admin = new AdminClient(settings, room);
        control = new ControlServer(settings, room, xmpp, admin::send);
        mouse = new MouseServer(settings);
        annotation = new AnnotationServer(settings);
        display = new DisplayServer(settings, room, annotation);
        room.whiteboardListener = annotation::whiteboard;
        discovery = new Discovery(settings);
        screen = new ScreenServer(settings, room, admin::send);
        room.onDisplayAnswer(screen::answered);
        room.recordings.display = () -> display.picture(1);
        room.recordings.send = admin::send;
        cloud = new CloudServer(settings);
        room.cloudFolders = cloud::folders;
        room.recordings.offer = cloud::offer;
    }

    static void log(String line) {
        System.out.println("[gateway] " + line);
    }

    /**
     * Starts the XMPP server, the admin contact and the control channel. A start that fails is
     * tried anew a few times, as a device that boots again: right after a stand-in stopped, a port
     * may not be let go yet, and on a busy machine the admin contact's first login to the new
     * server now and then fails.
     */
    public static Gateway start(Settings settings) throws Exception {
        int port = settings.getInt("xmpp.port");
        if (port != 5222 && port != 5224) {
            throw new IllegalArgumentException("xmpp.port is 5222 or 5224, the two the app knows");
        }
        for (int attempt = 1; ; attempt++) {
            try {
                return startOnce(settings);
            } catch (Exception e) {
                if (attempt == 5) {
                    throw e;
                }
                log("start failed (" + e + "), once more");
                Thread.sleep(1000);
            }
        }
    }

    private static Gateway startOnce(Settings settings) throws Exception {
        Gateway gateway = new Gateway(settings);
        try {
            gateway.xmpp.start();
            gateway.admin.start();
            gateway.control.start();
            for (String name : settings.list("seats")) {
                gateway.seat(name);
            }
            gateway.mouse.start();
            gateway.annotation.start();
            gateway.display.start();
            gateway.previews.scheduleWithFixedDelay(() -> gateway.admin.send(gateway.room.previews()), 2, 2, TimeUnit.SECONDS);
            gateway.discovery.start();
            gateway.screen.start();
            gateway.cloud.start();
        } catch (Exception e) {
            gateway.stop();
            throw e;
        }
        log("ready: mode " + settings.get("mode") + ", server version " + settings.get("server.version"));
        if (!settings.get("qr").equals("off")) {
            log("the room's QR code holds: " + QrCode.text(settings));
        }
        return gateway;
    }

    /** Closes the control connections and the XMPP sessions, and stops listening. */
    public void stop() {
        previews.shutdownNow();
        for (SeatedParticipant seat : seats) {
            seat.leave();
        }
        control.stop();
        mouse.stop();
        display.stop();
        annotation.stop();
        discovery.stop();
        screen.stop();
        room.recordings.stop();
        cloud.stop();
        admin.stop();
        xmpp.stop();
        log("stopped");
    }

    public Settings settings() {
        return settings;
    }

    public Room room() {
        return room;
    }

    /** The mouse and keyboard port: the pointer, clicks and text typed (MouseServer). */
    public MouseServer mouse() {
        return mouse;
    }

    /** The admin contact's file transfers: the files sent to the gateway. */
    public FileTransfers adminFiles() {
        return admin.files();
    }

    /** The media player: the <Play> commands read and the files fetched from the phone. */
    public MediaPlayback media() {
        return control.media;
    }

    /** The cloud file store (port 5555): what it logged. */
    public CloudServer cloud() {
        return cloud;
    }

    /** Every control connection opened so far, in order, each open or closed. */
    public List<ControlServer.Connection> controlConnections() {
        return control.connections();
    }

    public int controlOpened() {
        return control.connections().size();
    }

    public int controlClosed() {
        int closed = 0;
        for (ControlServer.Connection connection : control.connections()) {
            if (connection.isClosed()) {
                closed++;
            }
        }
        return closed;
    }

    /** Every screen connection opened so far, in order, each open or closed. */
    public List<ScreenServer.Screen> screens() {
        return screen.screens();
    }

    /** The full addresses of the participants' XMPP sessions (the admin contact's left out). */
    public List<String> xmppSessions() {
        List<String> sessions = new ArrayList<>();
        for (String jid : xmpp.sessions()) {
            if (!jid.split("@")[0].equalsIgnoreCase(settings.get("admin.name"))) {
                sessions.add(jid);
            }
        }
        return sessions;
    }

    /**
     * Seats another participant in the room: an XMPP session of its own, online, once the room
     * has its presence.
     */
    public SeatedParticipant seat(String name) throws Exception {
        SeatedParticipant seat = new SeatedParticipant(name, settings, room, admin::send);
        seat.start();
        seats.add(seat);
        for (int i = 0; i < 100 && room.presenceOf(seat.address()) == null; i++) {
            Thread.sleep(50);
        }
        return seat;
    }

    /** The participant seated under that name (by the setting "seats" or seat); null if none. */
    public SeatedParticipant seated(String name) {
        for (SeatedParticipant seat : seats) {
            if (seat.name().equals(name)) {
                return seat;
            }
        }
        return null;
    }

    /** A mirroring device asks to present on the room display (address "<name>@IOSMIRRORNAME"). */
    public void mirror(String name) {
        log("mirror: " + name + " asks to present");
        admin.send(room.requestToPresent(name + "@IOSMIRRORNAME"));
    }

    /** Starts or stops the exam. */
    public void exam(boolean on) {
        admin.send(room.exam(on));
    }

    /** The recordings saved on the gateway: file name and size. */
    public java.util.Map<String, Long> recordings() {
        return room.recordings.saved();
    }

    /** Starts or stops the poll. */
    public void poll(boolean on) {
        admin.send(room.poll(on));
    }

    /** The room's panel turns do-not-disturb on (for whoever presents) or off (for its holder). */
    public void dnd(boolean on) {
        admin.send(room.dndToggle(on));
    }

    /**
     * The gateway offers user the file at path of its cloud store (CloudFile, Body: its name); the
     * app fetches it from the cloud port. False when the store or the room has no such one.
     */
    public boolean pushFile(String user, String path) {
        String address = room.addressOf(user), name = cloud.offer(user, path);
        if (address != null && name != null) {
            admin.send(List.of(new Room.Reply(address, "CloudFile", name, "", "")));
        }
        return address != null && name != null;
    }

    /** Whether someone of that name is logged in to the room's XMPP server. */
    public boolean isOnline(String user) {
        return xmpp.isOnline(user);
    }

    /** Every viewer of the room display so far: its port, the encodings it asked for, frames sent. */
    public List<DisplayServer.Viewer> displayViewers() {
        return display.viewers();
    }

    /** The room display's picture now (display 1 or 2). */
    public java.awt.image.BufferedImage displayPicture(int number) {
        return display.picture(number);
    }

    /** The annotation segments the room display shows. */
    public List<AnnotationServer.Stroke> strokes() {
        return annotation.strokes();
    }

    /** Every annotation command read, as "nick Cmd"; and the whiteboards saved. */
    public List<String> annotationCommands() {
        return annotation.commands();
    }

    public List<String> savedWhiteboards() {
        return annotation.whiteboards();
    }

    /** Runs until the process is stopped (Ctrl-C): options as in Settings.fromArgs. */
    public static void main(String[] args) throws Exception {
        final Gateway gateway = start(Settings.fromArgs(args));
        final CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            gateway.stop();
            stopped.countDown();
        }));
        stopped.await();
    }
}
