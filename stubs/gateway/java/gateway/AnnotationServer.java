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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The annotation channel of the room display, TLS on 9998 (the app's VMDConnection): the gateway
 * greets each connection with one line, then reads <P>...</P> commands with no delimiter between
 * them: Login, Draw (a stroke segment; P9 4 a highlight), Erase, EraseAll, DrawEnd. It keeps the
 * segments, which the room display shows (DisplayServer), and tells the other annotators to clear
 * their drawing ("Remove") when someone erases everything. Saving or discarding the whiteboard
 * clears the segments.
 */
public final class AnnotationServer {

    /** One segment drawn on the room display, in its pixels. */
    public static final class Stroke {
        public final String nick;
        public final int x0, y0, x1, y1, width;
        public final String colour;
        public final boolean highlight;

        Stroke(String nick, int x0, int y0, int x1, int y1, int width, String colour, boolean highlight) {
            this.nick = nick;
            this.x0 = x0;
            this.y0 = y0;
            this.x1 = x1;
            this.y1 = y1;
            this.width = width;
            this.colour = colour;
            this.highlight = highlight;
        }

        @Override
        public String toString() {
            return nick + (highlight ? " highlights " : " draws ") + colour + " (" + x0 + "," + y0 + ")-(" + x1 + "," + y1 + ")";
        }
    }

    private static final class Annotator {
        final Socket socket;
        volatile String nick = "";

        Annotator(Socket socket) {
            this.socket = socket;
        }
    }

    private final Settings settings;
    private final List<Stroke> strokes = new CopyOnWriteArrayList<>();
    private final List<Annotator> annotators = new CopyOnWriteArrayList<>();
    private final List<String> commands = new CopyOnWriteArrayList<>();
    private final List<String> whiteboards = new CopyOnWriteArrayList<>();
    private ServerSocket server;

    AnnotationServer(Settings settings) {
        this.settings = settings;
    }

    void start() throws Exception {
        server = ControlServer.tls(settings).getServerSocketFactory().createServerSocket(
                settings.getInt("annotation.port"), 50, InetAddress.getByName(settings.get("host")));
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Annotator annotator = new Annotator(server.accept());
                    annotators.add(annotator);
                    Thread reader = new Thread(() -> serve(annotator), "gateway-annotation");
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    if (!server.isClosed()) {
                        Gateway.log("annotation: " + e);
                    }
                }
            }
        }, "gateway-annotation-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        Gateway.log("annotation: listening on " + settings.get("host") + ":" + settings.getInt("annotation.port"));
    }

    void stop() {
        try {
            if (server != null) {
                server.close();
            }
            for (Annotator annotator : annotators) {
                annotator.socket.close();
            }
        } catch (IOException e) {
            Gateway.log("annotation: " + e);
        }
    }

    List<Stroke> strokes() {
        return new ArrayList<>(strokes);
    }

    /** Every command read, as "nick Cmd". */
    List<String> commands() {
        return new ArrayList<>(commands);
    }

    /** The whiteboards saved so far, each as the number of segments it held. */
    List<String> whiteboards() {
        return new ArrayList<>(whiteboards);
    }

    /** The room's Whiteboard request (Open, Save, Discard): a save keeps the drawing, both clear it. */
    void whiteboard(String body) {
        if (body.equals("Save")) {
            whiteboards.add(strokes.size() + " segments");
            Gateway.log("annotation: whiteboard " + whiteboards.size() + " saved with " + strokes.size() + " segments");
        }
        if (!body.equals("Open")) {
            strokes.clear();
        }
    }

    private void serve(Annotator annotator) {
        try (Socket socket = annotator.socket) {
            write(annotator, "<P><Cmd>Ready</Cmd></P>\r\n");
            Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
            StringBuilder pending = new StringBuilder();
            char[] buffer = new char[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                pending.append(buffer, 0, read);
                int end;
                while ((end = pending.indexOf("</P>")) >= 0) {
                    String command = pending.substring(0, end + 4).trim();
                    pending.delete(0, end + 4);
                    handle(annotator, command);
                }
            }
        } catch (IOException e) {
            Gateway.log("annotation: " + annotator.nick + " " + e.getMessage());
        } finally {
            annotators.remove(annotator);
            Gateway.log("annotation: " + annotator.nick + " closed");
        }
    }

    private void handle(Annotator annotator, String command) {
        String cmd = ControlServer.field(command, "Cmd");
        String nick = ControlServer.field(command, "UN");
        commands.add(nick + " " + cmd);
        switch (cmd) {
            case "Login":
                annotator.nick = nick;
                Gateway.log("annotation: " + nick + " logged in from " + ControlServer.field(command, "P2"));
                break;
            case "Draw":
                boolean highlight = ControlServer.field(command, "P9").equals("4");
                strokes.add(new Stroke(nick, number(command, "P1"), number(command, "P2"), number(command, "P3"),
                        number(command, "P4"), number(command, "P7"), ControlServer.field(command, "P8"), highlight));
                break;
            case "Erase":
                int x = number(command, "P3");
                int y = number(command, "P4");
                int reach = Math.max(number(command, "P7"), 1) * 4;
                strokes.removeIf(s -> Math.hypot(s.x1 - x, s.y1 - y) <= reach || Math.hypot(s.x0 - x, s.y0 - y) <= reach);
                break;
            case "EraseAll":
                strokes.clear();
                Gateway.log("annotation: " + nick + " erased everything");
                for (Annotator other : annotators) {
                    if (other != annotator) {
                        write(other, "<P><UN>" + nick + "</UN><Cmd>Remove</Cmd><P2>" + nick + "</P2></P>");
                    }
                }
                break;
            default:
                Gateway.log("annotation: " + nick + " " + cmd + " " + ControlServer.field(command, "P1"));
                break;
        }
    }

    private static int number(String command, String tag) {
        try {
            return Integer.parseInt(ControlServer.field(command, tag).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void write(Annotator annotator, String text) {
        try {
            OutputStream out = annotator.socket.getOutputStream();
            synchronized (annotator) {
                out.write(text.getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException e) {
            Gateway.log("annotation: " + e.getMessage());
        }
    }
}
