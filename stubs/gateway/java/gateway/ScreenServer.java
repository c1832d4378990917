package gateway;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.net.ServerSocketFactory;

/**
 * The screen channel: 9994 (the app's H.264 projection) and 9987 (its JPEG frames, and the H.264
 * of its encoder test setting), TLS from server version 25, plain TCP below. A participant's app
 * connects to present its screen; connecting is its display request. It sends its name, then
 * frames, each a header and the bytes the header announces (README.md); the gateway answers in
 * lines. When the room display's places are taken the answer is "7|Full Screen"; in a room with
 * a moderator, anyone else waits until the moderator answers (Room's display requests, over
 * XMPP); whoever is on the display hears "9|<place>|<how many share the display>|1" each time
 * the display changes. Frames are counted and checked against the lengths their headers give.
 */
public final class ScreenServer {

    /** The longest header or frame the gateway takes. */
    private static final int MOST = 16 * 1024 * 1024;
    /** The name before version 26: space-padded to the app's nickname length. */
    private static final int NAME_LENGTH = 25;
    /** The header before version 26: space-padded to at least this many bytes. */
    private static final int PADDED_HEADER = 72;

    /** One screen connection as the gateway saw it. */
    public static final class Screen {
        public final int id;
        public final int port;
        private final Socket socket;
        private volatile String nick = "";
        private volatile String jid;
        private volatile int place;
        private volatile boolean waiting;
        private volatile int frames;
        private volatile long bytes;
        private volatile String size = "";
        private volatile int fullScreenCommands;
        private volatile BufferedImage picture;
        private volatile boolean closed;

        Screen(int id, int port, Socket socket) {
            this.id = id;
            this.port = port;
            this.socket = socket;
        }

        /** The name its hello gave. */
        public String nick() {
            return nick;
        }

        /** Frames read, and their bytes (headers left out). */
        public int frames() {
            return frames;
        }

        public long bytes() {
            return bytes;
        }

        /** "<width>x<height>" of the last frame (H.264 as its header gives it; JPEG as it decodes). */
        public String size() {
            return size;
        }

        /** The last JPEG frame's picture; null before one. */
        public BufferedImage picture() {
            return picture;
        }

        public int fullScreenCommands() {
            return fullScreenCommands;
        }

        /** On the room display (its place is 1 or more). */
        public boolean isPresenting() {
            return place > 0;
        }

        /** Waiting for the moderator's answer. */
        public boolean isWaiting() {
            return waiting;
        }

        public boolean isClosed() {
            return closed;
        }

        /** The gateway hangs up (as when the room ends a presentation). */
        public void close() {
            ScreenServer.close(socket);
        }

        @Override
        public String toString() {
            return "screen #" + id + " (" + port + ", " + nick + ", " + frames + " frames, " + bytes + " bytes"
                    + (size.isEmpty() ? "" : ", " + size) + (closed ? ", closed" : "") + ")";
        }
    }

    private final Settings settings;
    private final Room room;
    private final Consumer<List<Room.Reply>> send;
    private final List<Screen> screens = new ArrayList<>();
    private final List<ServerSocket> servers = new ArrayList<>();
    private Screen fullScreen;

    ScreenServer(Settings settings, Room room, Consumer<List<Room.Reply>> send) {
        this.settings = settings;
        this.room = room;
        this.send = send;
    }

    void start() throws Exception {
        ServerSocketFactory factory = settings.getInt("server.version") >= 25
                ? ControlServer.tls(settings).getServerSocketFactory() : ServerSocketFactory.getDefault();
        for (String key : new String[]{"screen.port", "screen.jpeg.port"}) {
            ServerSocket server = factory.createServerSocket(settings.getInt(key), 50, InetAddress.getByName(settings.get("host")));
            servers.add(server);
            Thread acceptor = new Thread(() -> accept(server), "gateway-screen-accept-" + server.getLocalPort());
            acceptor.setDaemon(true);
            acceptor.start();
            Gateway.log("screen: listening on " + settings.get("host") + ":" + server.getLocalPort());
        }
    }

    void stop() {
        for (ServerSocket server : servers) {
            close(server);
        }
        for (Screen screen : screens()) {
            close(screen.socket);
        }
    }

    List<Screen> screens() {
        synchronized (room) {
            return new ArrayList<>(screens);
        }
    }

    private static void close(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            Gateway.log("screen: " + e);
        }
    }

    private void accept(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Screen screen;
                synchronized (room) {
                    screen = new Screen(screens.size() + 1, server.getLocalPort(), socket);
                    screens.add(screen);
                }
                Thread reader = new Thread(() -> serve(screen), "gateway-screen-" + screen.id);
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                if (!server.isClosed()) {
                    Gateway.log("screen: " + e);
                }
            }
        }
    }

    private void serve(Screen screen) {
        try (Socket socket = screen.socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            screen.nick = hello(in);
            Gateway.log("screen: #" + screen.id + " on " + screen.port + " from " + screen.nick);
            if (opened(screen)) {
                while (frame(screen, in)) {
                    // one frame or command each
                }
            }
        } catch (IOException e) {
            Gateway.log("screen: #" + screen.id + " " + e.getMessage());
        } finally {
            closed(screen);
        }
    }

    private String hello(DataInputStream in) throws IOException {
        if (settings.getInt("server.version") >= 26) {
            String xml = new String(chunk(in, in.readInt()), StandardCharsets.UTF_8);
            int start = xml.indexOf("<name>");
            int end = xml.indexOf("</name>");
            if (start < 0 || end < start) {
                throw new IOException("a hello without a name: " + xml);
            }
            return xml.substring(start + "<name>".length(), end);
        }
        return new String(chunk(in, NAME_LENGTH), StandardCharsets.UTF_8).trim();
    }

    private static byte[] chunk(DataInputStream in, int length) throws IOException {
        if (length < 0 || length > MOST) {
            throw new IOException("a length of " + length);
        }
        byte[] bytes = new byte[length];
        try {
            in.readFully(bytes);
        } catch (EOFException e) {
            throw new IOException("cut short: " + length + " bytes announced");
        }
        return bytes;
    }

    private static int number(String header, String tag) throws IOException {
        int start = header.indexOf("<" + tag + ">");
        int end = header.indexOf("</" + tag + ">");
        if (start < 0 || end < start) {
            return -1;
        }
        try {
            return Integer.parseInt(header.substring(start + tag.length() + 2, end).trim());
        } catch (NumberFormatException e) {
            throw new IOException("not a number in <" + tag + ">: " + header);
        }
    }

    /**
     * One frame or command: "IMGS-<length>" (16 bytes, zero-padded) and a JPEG, or "IMGC-0004"
     * (full screen); otherwise a <scr> header, length-prefixed from version 26 and space-padded
     * before, and the bytes its <len> gives, or, with <cmd>4</cmd>, full screen. False at the end
     * of the stream.
     */
    private boolean frame(Screen screen, DataInputStream in) throws IOException {
        int first = in.read();
        if (first < 0) {
            return false;
        }
        if (first == 'I') {
            String head = "I" + new String(chunk(in, 8), StandardCharsets.US_ASCII);
            if (head.equals("IMGC-0004")) {
                fullScreen(screen);
                return true;
            }
            if (!head.startsWith("IMGS-")) {
                throw new IOException("not a frame: " + head);
            }
            head += new String(chunk(in, 7), StandardCharsets.US_ASCII);
            try {
                byte[] jpeg = chunk(in, Integer.parseInt(head.substring(5).trim()));
                received(screen, jpeg.length, picture(screen, jpeg));
            } catch (NumberFormatException e) {
                throw new IOException("not a length: " + head.trim());
            }
            return true;
        }
        String header;
        if (first == '<') {
            StringBuilder text = new StringBuilder("<");
            while (text.length() < PADDED_HEADER || text.indexOf("</scr>") < 0) {
                int next = in.read();
                if (next < 0 || text.length() > MOST) {
                    throw new IOException("a header cut short: " + text);
                }
                text.append((char) next);
            }
            header = text.toString().trim();
        } else {
            int length = (first << 24) | (in.readUnsignedByte() << 16) | in.readUnsignedShort();
            header = new String(chunk(in, length), StandardCharsets.US_ASCII);
        }
        int length = number(header, "len");
        if (!header.startsWith("<scr>") || !header.endsWith("</scr>") || length < 0) {
            throw new IOException("not a frame header: " + header);
        }
        if (number(header, "cmd") == 4) {
            fullScreen(screen);
            return true;
        }
        received(screen, chunk(in, length).length, number(header, "wd") + "x" + number(header, "ht"));
        return true;
    }

    /** "<width>x<height>" of a JPEG frame, kept as the screen's picture; "" when it is no picture. */
    private static String picture(Screen screen, byte[] jpeg) {
        try {
            BufferedImage picture = ImageIO.read(new ByteArrayInputStream(jpeg));
            if (picture == null) {
                return "";
            }
            screen.picture = picture;
            return picture.getWidth() + "x" + picture.getHeight();
        } catch (IOException e) {
            return "";
        }
    }

    private void received(Screen screen, int length, String size) {
        screen.frames++;
        screen.bytes += length;
        if (screen.frames == 1 || !size.equals(screen.size)) {
            Gateway.log("screen: #" + screen.id + " " + screen.nick + " frame " + screen.frames + ", " + length + " bytes"
                    + (size.isEmpty() ? "" : ", " + size));
        }
        screen.size = size;
    }

    private static void write(Screen screen, String line) {
        try {
            OutputStream out = screen.socket.getOutputStream();
            out.write((line + "\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            Gateway.log("screen: #" + screen.id + " -> " + screen.nick + " " + line);
        } catch (IOException e) {
            Gateway.log("screen: #" + screen.id + " " + e.getMessage());
        }
    }

    private List<Screen> onDisplay() {
        List<Screen> shown = new ArrayList<>();
        for (Screen screen : screens) {
            if (screen.place > 0) {
                shown.add(screen);
            }
        }
        return shown;
    }

    /** Tells everyone on the display their place and how many share it (1 with full screen). */
    private void tellPresenters() {
        List<Screen> shown = onDisplay();
        for (Screen screen : shown) {
            write(screen, "9|" + screen.place + "|" + (fullScreen == screen ? 1 : shown.size()) + "|1");
        }
    }

    /**
     * The display request that connecting makes (Room.requestToPresent: at once, or waiting for
     * the moderator), or a refusal when the display's places are taken.
     */
    private boolean opened(Screen screen) {
        List<Room.Reply> replies = new ArrayList<>();
        synchronized (room) {
            if (onDisplay().size() >= settings.getInt("screen.slots")) {
                write(screen, "7|Full Screen");
                return false;
            }
            screen.jid = room.addressOf(screen.nick);
            if (screen.jid != null) {
                replies.addAll(room.requestToPresent(screen.jid));
            }
            if (screen.jid != null && room.displayRequests().contains(screen.jid)) {
                screen.waiting = true;
                Gateway.log("screen: #" + screen.id + " " + screen.nick + " waits for the moderator " + room.moderator());
            } else {
                present(screen, false);
            }
        }
        send.accept(replies);
        return true;
    }

    /** Puts the screen on the display: the first free place; full screen or shared. */
    private void present(Screen screen, boolean full) {
        screen.waiting = false;
        int place = 1;
        for (Screen shown : onDisplay()) {
            place = Math.max(place, shown.place + 1);
        }
        screen.place = place;
        fullScreen = full ? screen : null;
        tellPresenters();
    }

    /**
     * The moderator's answer to the display request of the participant at jid (DisplayAnswer1
     * full screen, 2 and 3 shared, 4 refused: the room tells the participant, Room.answer).
     */
    void answered(String jid, int answer) {
        synchronized (room) {
            for (Screen screen : screens) {
                if (screen.waiting && !screen.closed && jid.equals(screen.jid)) {
                    Gateway.log("screen: #" + screen.id + " the moderator answers " + answer + " for " + screen.nick);
                    screen.waiting = false;
                    if (answer != 4) {
                        present(screen, answer == 1);
                    }
                }
            }
        }
    }

    private void fullScreen(Screen screen) {
        synchronized (room) {
            screen.fullScreenCommands++;
            Gateway.log("screen: #" + screen.id + " " + screen.nick + " asks for full screen");
            if (screen.place > 0) {
                fullScreen = screen;
                tellPresenters();
            }
        }
    }

    private void closed(Screen screen) {
        List<Room.Reply> replies = new ArrayList<>();
        synchronized (room) {
            screen.closed = true;
            boolean shown = screen.place > 0;
            screen.place = 0;
            if (fullScreen == screen) {
                fullScreen = null;
            }
            if (screen.waiting) {
                replies.addAll(room.requestWithdrawn(screen.jid));
            }
            screen.waiting = false;
            if (shown) {
                tellPresenters();
            }
        }
        send.accept(replies);
        Gateway.log("screen: #" + screen.id + " closed: " + screen);
    }
}
