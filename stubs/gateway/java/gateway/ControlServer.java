package gateway;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.Consumer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The login and control channel, TLS on 9985. A participant's app sends a <Register> (in one
 * write, with no terminator) and gets the reply its LoginConnection.getData parses, in one write;
 * the connection then stays open for the control lines (moderator PIN, volume, media commands).
 * Every connection's opening and closing is recorded.
 */
public final class ControlServer {

    /** One control connection as the gateway saw it. */
    public static final class Connection {
        public final int id;
        public final String remote;
        private volatile String nick = "";
        private volatile boolean closed;
        private final Socket socket;

        Connection(int id, Socket socket) {
            this.id = id;
            this.socket = socket;
            this.remote = String.valueOf(socket.getRemoteSocketAddress());
        }

        /** The UN of the last <Register> read on it. */
        public String nick() {
            return nick;
        }

        public boolean isClosed() {
            return closed;
        }

        @Override
        public String toString() {
            return "control #" + id + " (" + remote + (nick.isEmpty() ? "" : ", " + nick) + (closed ? ", closed" : ", open") + ")";
        }
    }

    private final Settings settings;
    private final Room room;
    private final XmppServer xmpp;
    private final Consumer<List<Room.Reply>> send;
    private final List<Connection> connections = new ArrayList<>();
    final MediaPlayback media;
    private ServerSocket server;

    ControlServer(Settings settings, Room room, XmppServer xmpp, Consumer<List<Room.Reply>> send) {
        this.settings = settings;
        this.room = room;
        this.xmpp = xmpp;
        this.send = send;
        media = new MediaPlayback(settings);
    }

    /** The gateway's TLS, with the server key of the settings (the mouse port uses it too). */
    static SSLContext tls(Settings settings) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(settings.file("keystore"))) {
            keys.load(in, settings.get("keystore.password").toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, settings.get("keystore.password").toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        return tls;
    }

    void start() throws Exception {
        server = tls(settings).getServerSocketFactory().createServerSocket(settings.getInt("control.port"), 50,
                InetAddress.getByName(settings.get("host")));
        Thread acceptor = new Thread(this::accept, "gateway-control-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        Gateway.log("control: listening on " + settings.get("host") + ":" + settings.getInt("control.port"));
    }

    void stop() {
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException e) {
            Gateway.log("control: " + e);
        }
        for (Connection connection : connections()) {
            try {
                connection.socket.close();
            } catch (IOException e) {
                Gateway.log("control: " + e);
            }
        }
    }

    synchronized List<Connection> connections() {
        return new ArrayList<>(connections);
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Connection connection;
                synchronized (this) {
                    connection = new Connection(connections.size() + 1, socket);
                    connections.add(connection);
                }
                Gateway.log("control: #" + connection.id + " opened from " + connection.remote);
                Thread reader = new Thread(() -> serve(connection), "gateway-control-" + connection.id);
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                if (!server.isClosed()) {
                    Gateway.log("control: " + e);
                }
            }
        }
    }

    private void serve(Connection connection) {
        try (Socket socket = connection.socket) {
            Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
            OutputStream out = socket.getOutputStream();
            StringBuilder pending = new StringBuilder();
            char[] buffer = new char[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                pending.append(buffer, 0, read);
                takeUnits(connection, pending, !in.ready(), out);
            }
        } catch (IOException e) {
            Gateway.log("control: #" + connection.id + " " + e.getMessage());
        } finally {
            connection.closed = true;
            Gateway.log("control: #" + connection.id + " closed");
        }
    }

    /**
     * Takes the complete units off the front of what has arrived: a <Register>...</Register>, a
     * <Play>...</Play>, a line ending in CRLF, or (when nothing more is waiting) the rest, since
     * "basicpassword|<pin>" comes without one.
     */
    private void takeUnits(Connection connection, StringBuilder pending, boolean idle, OutputStream out) throws IOException {
        while (true) {
            while (pending.length() > 0 && Character.isWhitespace(pending.charAt(0))) {
                pending.deleteCharAt(0);
            }
            if (pending.length() == 0) {
                return;
            }
            String text = pending.toString();
            String unit;
            if (text.startsWith("<Register") || text.startsWith("<Play")) {
                String end = text.startsWith("<Register") ? "</Register>" : "</Play>";
                int at = text.indexOf(end);
                if (at < 0) {
                    return;
                }
                unit = text.substring(0, at + end.length());
            } else if (text.contains("\r\n")) {
                unit = text.substring(0, text.indexOf("\r\n"));
            } else if (idle) {
                unit = text;
            } else {
                return;
            }
            pending.delete(0, unit.length());
            handle(connection, unit.trim(), out);
        }
    }

    private void handle(Connection connection, String unit, OutputStream out) throws IOException {
        if (unit.startsWith("<Register")) {
            String reply = registerReply(connection, unit, connection.socket.getLocalAddress().getHostAddress());
            write(out, reply);
        } else if (unit.startsWith("<Play")) {
            String operation = field(unit, "Operation");
            Gateway.log("control: #" + connection.id + " media command " + operation + " files " + field(unit, "FileSelected"));
            try {
                room.mediaOperation(Integer.parseInt(operation.trim()));
            } catch (NumberFormatException e) {
                Gateway.log("control: #" + connection.id + " media command without an operation");
            }
            media.command(connection.id, operation.trim(), unit);
        } else if (unit.startsWith("basicpassword|")) {
            boolean right = unit.substring("basicpassword|".length()).equals(settings.get("moderator.pin"));
            Gateway.log("control: #" + connection.id + " moderator PIN from " + connection.nick + ": " + (right ? "right" : "wrong"));
            write(out, "basicpassword|" + (right ? "success" : "fail") + "\r\n");
            send.accept(room.moderatorPin(connection.nick, right));
        } else if (unit.startsWith("getVol|")) {
            write(out, "getVol|" + room.volumeLine() + "\r\n");
            send.accept(room.volumeTo(connection.nick));
        } else if (unit.startsWith("setVol|")) {
            String[] parts = unit.split("\\|");
            if (parts.length > 1) {
                room.setVolume(parts[1], parts.length > 2 ? parts[2] : null);
            }
            Gateway.log("control: #" + connection.id + " volume now " + room.volumeLine());
            write(out, "setVol|" + room.volumeLine() + "\r\n");
            send.accept(room.volumeTo(connection.nick));
        } else {
            Gateway.log("control: #" + connection.id + " line not understood: " + unit);
        }
    }

    private static void write(OutputStream out, String text) throws IOException {
        synchronized (out) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    /** The text of the first element named tag, "" when there is none. */
    static String field(String xml, String tag) {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
            NodeList nodes = root.getElementsByTagName(tag);
            return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
        } catch (Exception e) {
            return "";
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * The answer to a <Register>, as LoginConnection.getData reads it:
     * Pwd "<ip>-<version>-0-<os>[-<model>]", UN ("-2" the name is in use, "0" refused, "1"
     * accepted), Rcode (the room code the app compares), P2 (how many are in the room), P3 (""
     * plain user, "0" user and password wanted, "4" admin, "9" presenter), P4 (the room's flags,
     * 13 "~"-separated fields) and P5 (the Base64 of the name: the app's XMPP resource is
     * "Tablet_1_<P5>").
     */
    private String registerReply(Connection connection, String register, String address) {
        String user = field(register, "UN");
        String password = field(register, "Pwd");
        String roomCode = field(register, "Rcode");
        connection.nick = user;

        String mode = settings.get("mode");
        String un = "1";
        String p3 = "";
        String rcode = "";
        switch (mode) {
            case "normal":
                break;
            case "roomcode":
                rcode = settings.get("code");
                break;
            case "userpass":
                if (user.equalsIgnoreCase(settings.get("admin.user")) && password.equals(settings.get("admin.password"))) {
                    p3 = "4";
                } else if (user.equalsIgnoreCase(settings.get("presenter.user"))
                        && password.equals(settings.get("presenter.password"))) {
                    p3 = "9";
                } else {
                    p3 = "0";
                }
                break;
            case "easylogin":
                p3 = "3";
                break;
            case "nameinuse":
                un = "-2";
                break;
            case "refuse":
                un = "0";
                break;
            default:
                throw new IllegalStateException("Unknown mode: " + mode);
        }
        if (un.equals("1") && !xmpp.acceptsName(user)) {
            un = "0";
        } else if (un.equals("1") && xmpp.isOnline(user)) {
            un = "-2";
        }

        String model = settings.get("model");
        String pwd = address + "-" + settings.get("server.version") + "-0-" + settings.get("os")
                + (model.isEmpty() ? "" : "-" + model);
        List<String> features = settings.list("features");
        String[] flags = {
                settings.get("room.dnd"),
                features.contains("B2") ? "1" : "0",
                features.contains("B44") ? "1" : "0",
                settings.getInt("xmpp.port") == 5222 ? "1" : "2",
                address,
                "0",
                settings.get("room.hdmiToVmd"),
                settings.get("room.annotation"),
                settings.get("room.presentation"),
                settings.get("room.hideAdmin"),
                "0",
                settings.get("room.dualDisplay"),
                settings.get("room.moderatorStatus")};
        String reply = "<Register><UN>" + un + "</UN><Pwd>" + escape(pwd) + "</Pwd><Rcode>" + escape(rcode)
                + "</Rcode><P1>" + escape(address) + "</P1><P2>" + xmpp.participantCount() + "</P2><P3>" + p3
                + "</P3><P4>" + escape(String.join("~", flags)) + "</P4><P5>"
                + Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.UTF_8)) + "</P5></Register>";
        Gateway.log("control: #" + connection.id + " <Register> UN=" + user + " Rcode=" + roomCode
                + (password.isEmpty() ? "" : " with a password") + " P3=" + field(register, "P3")
                + " -> mode " + mode + ": UN=" + un + " P3=" + p3 + " Rcode=" + rcode);
        if (reply.length() >= 1024) {
            Gateway.log("control: #" + connection.id + " the reply is " + reply.length() + " chars: the app reads 1024 at most");
        }
        return reply;
    }
}
