package gateway;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The room PC's mouse and keyboard, port 9989: TLS when the gateway's version is above 20 (the
 * app's SSLMouseControler), plain TCP otherwise (its TCPClient). The app registers its pad and gets
 * this screen's bounds back; then the stand-in keeps the pointer the app moves, the clicks, and the
 * text its keys type, and logs them. README.md beside the sources lists the commands and key codes.
 */
public final class MouseServer {

    private static final Pattern FIELD = Pattern.compile("<(T|K|X|Y|N)>(.*?)</\\1>");
    private static final int SHIFT = -1002, CTRL = -1004, ALT = -1011, CHARACTER = 164;
    /** Keys -1018 to -1028, the punctuation keys, without and with shift. */
    private static final String PUNCTUATION = ",-./;=[\\]'`", SHIFTED_PUNCTUATION = "<_>?:+{|}\"~";
    private static final String SHIFTED_DIGITS = ")!@#$%^&*(";

    private final Settings settings;
    private final List<Socket> sockets = new ArrayList<>();
    private final List<String> clicks = new ArrayList<>();
    private final StringBuilder typed = new StringBuilder();
    private final Set<Integer> held = new HashSet<>();
    private ServerSocket server;
    private int opened, closed;
    private String pad = "";
    private float x, y;

    MouseServer(Settings settings) {
        this.settings = settings;
    }

    void start() throws Exception {
        int port = settings.getInt("mouse.port");
        InetAddress host = InetAddress.getByName(settings.get("host"));
        boolean tls = settings.getInt("server.version") > 20;
        server = tls ? ControlServer.tls(settings).getServerSocketFactory().createServerSocket(port, 50, host)
                : new ServerSocket(port, 50, host);
        Thread acceptor = new Thread(this::accept, "gateway-mouse-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        Gateway.log("mouse: listening on " + settings.get("host") + ":" + port + (tls ? " (TLS)" : ""));
    }

    void stop() {
        try {
            if (server != null) {
                server.close();
            }
            for (Socket socket : sockets()) {
                socket.close();
            }
        } catch (IOException e) {
            Gateway.log("mouse: " + e);
        }
    }

    private synchronized List<Socket> sockets() {
        return new ArrayList<>(sockets);
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                synchronized (this) {
                    sockets.add(socket);
                    opened++;
                }
                Thread reader = new Thread(() -> serve(socket), "gateway-mouse");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                if (!server.isClosed()) {
                    Gateway.log("mouse: " + e);
                }
            }
        }
    }

    /** Reads the app's commands (no terminator, each padded with '-') and answers a registration. */
    private void serve(Socket socket) {
        Gateway.log("mouse: connection from " + socket.getRemoteSocketAddress());
        try (Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)) {
            OutputStream out = socket.getOutputStream();
            StringBuilder buffer = new StringBuilder();
            char[] chunk = new char[1024];
            for (int n = in.read(chunk); n > 0; n = in.read(chunk)) {
                buffer.append(chunk, 0, n);
                for (int end = buffer.indexOf("</CMD>"); end >= 0; end = buffer.indexOf("</CMD>")) {
                    String reply = command(buffer.substring(0, end));
                    buffer.delete(0, end + "</CMD>".length());
                    if (reply != null) {
                        out.write(reply.getBytes(StandardCharsets.UTF_8));
                        out.flush();
                    }
                }
            }
        } catch (IOException e) {
            Gateway.log("mouse: " + e);
        }
        synchronized (this) {
            closed++;
        }
        Gateway.log("mouse: connection closed");
    }

    private synchronized String command(String text) {
        String task = "", key = "", nick = "";
        float cx = 0, cy = 0;
        Matcher field = FIELD.matcher(text);
        while (field.find()) {
            String value = field.group(2);
            switch (field.group(1)) {
                case "T": task = value; break;
                case "K": key = value; break;
                case "X": cx = value.isEmpty() ? 0 : Float.parseFloat(value); break;
                case "Y": cy = value.isEmpty() ? 0 : Float.parseFloat(value); break;
                default: nick = value; break;
            }
        }
        switch (task) {
            case "R":
                pad = nick + " " + Math.round(cx) + "x" + Math.round(cy);
                Gateway.log("mouse: " + nick + " registers a pad of " + Math.round(cx) + "x" + Math.round(cy));
                return "<CMD><T>R</T><K>0,0</K><X>" + settings.get("screen.width") + "</X><Y>"
                        + settings.get("screen.height") + "</Y></CMD>\n";
            case "M":
                x = cx;
                y = cy;
                Gateway.log("mouse: pointer at " + Math.round(x) + "," + Math.round(y));
                break;
            case "T": click("click"); break;
            case "DD": click("double click"); break;
            case "MR": click("right click"); break;
            case "MD": click("press"); break;
            case "MRR": click("release"); break;
            case "KD": keyDown(Integer.parseInt(key)); break;
            case "KU": held.remove(Integer.parseInt(key)); break;
            default: Gateway.log("mouse: unknown command " + text); break;
        }
        return null;
    }

    private void click(String what) {
        clicks.add(what);
        Gateway.log("mouse: " + what + " at " + Math.round(x) + "," + Math.round(y));
    }

    private void keyDown(int code) {
        if (code == SHIFT || code == CTRL || code == ALT || code == CHARACTER) {
            held.add(code);
            return;
        }
        if (code == -1009) {
            typed.setLength(Math.max(0, typed.length() - 1));
            Gateway.log("mouse: Backspace, the text is now \"" + typed + "\"");
            return;
        }
        String character = character(code);
        if (character == null) {
            Gateway.log("mouse: key " + (code == -1013 ? "Esc" : String.valueOf(code)));
        } else if (held.contains(CTRL) || held.contains(ALT)) {
            Gateway.log("mouse: " + (held.contains(CTRL) ? "Ctrl+" : "Alt+") + character.toUpperCase());
        } else {
            typed.append(character);
            Gateway.log("mouse: typed \"" + character + "\", the text is now \"" + typed + "\"");
        }
    }

    /** What a key types: while key 164 is held the code is the character itself. */
    private String character(int code) {
        boolean shift = held.contains(SHIFT);
        if (held.contains(CHARACTER) || code == 32) {
            return String.valueOf((char) code);
        } else if (code >= 'A' && code <= 'Z') {
            return String.valueOf((char) (shift ? code : code + 32));
        } else if (code >= '0' && code <= '9') {
            return String.valueOf(shift ? SHIFTED_DIGITS.charAt(code - '0') : (char) code);
        } else if (code <= -1018 && code >= -1028) {
            return String.valueOf((shift ? SHIFTED_PUNCTUATION : PUNCTUATION).charAt(-1018 - code));
        }
        return code == -1007 ? "\n" : code == -1000 ? "\t" : null;
    }

    /** The pointer's position on this screen. */
    public synchronized float[] pointer() {
        return new float[]{x, y};
    }

    /** Each click, in order: click, double click, right click, press, release. */
    public synchronized List<String> clicks() {
        return new ArrayList<>(clicks);
    }

    /** The text the keys typed, Backspace applied. */
    public synchronized String typed() {
        return typed.toString();
    }

    /** The last registration: "nick WIDTHxHEIGHT" of the app's pad. */
    public synchronized String pad() {
        return pad;
    }

    public synchronized int opened() {
        return opened;
    }

    public synchronized int closed() {
        return closed;
    }
}
