package gateway;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ServerSocketFactory;

/**
 * The room display as a participant views it: the subset of RFB the app's VNCParser speaks, on
 * 9992 (display 1) and 9991 (display 2), over TLS when the gateway's version is 25 or more. The
 * version is "RFB 003.008|<mode>\n" (14 bytes, mode 2 for a room with two displays) from version
 * 21 on, the plain 12 bytes before; the one security type is None; then ServerInit and, whenever
 * the picture changes and every few seconds, a framebuffer update of one Tight JPEG rectangle.
 * The picture is drawn from the room: the presenters' screens side by side, the whiteboard when it
 * is open, and the annotation segments. Setting display.security refuse or close makes it refuse
 * the security type or hang up after the version.
 */
public final class DisplayServer {

    static final int WIDTH = 1280;
    static final int HEIGHT = 720;

    /** One viewer connection as the gateway saw it. */
    public static final class Viewer {
        public final int port;
        public volatile String encodings = "";
        public volatile int frames;
        public volatile boolean closed;

        Viewer(int port) {
            this.port = port;
        }

        @Override
        public String toString() {
            return "display " + (port == 9991 ? 2 : 1) + " on " + port + ": encodings " + encodings + ", " + frames
                    + " frames" + (closed ? ", closed" : "");
        }
    }

    private final Settings settings;
    private final Room room;
    private final AnnotationServer annotation;
    private final List<ServerSocket> servers = new ArrayList<>();
    private final List<Viewer> viewers = new CopyOnWriteArrayList<>();
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();

    DisplayServer(Settings settings, Room room, AnnotationServer annotation) {
        this.settings = settings;
        this.room = room;
        this.annotation = annotation;
    }

    private int version() {
        return settings.getInt("server.version");
    }

    void start() throws Exception {
        ServerSocketFactory factory = version() >= 25 ? ControlServer.tls(settings).getServerSocketFactory() : ServerSocketFactory.getDefault();
        for (int port : new int[]{settings.getInt("display.port"), settings.getInt("display2.port")}) {
            ServerSocket server = factory.createServerSocket(port, 50, InetAddress.getByName(settings.get("host")));
            servers.add(server);
            Thread acceptor = new Thread(() -> accept(server), "gateway-display-" + port);
            acceptor.setDaemon(true);
            acceptor.start();
        }
        Gateway.log("display: listening on " + settings.get("host") + ":" + settings.getInt("display.port") + " and "
                + settings.getInt("display2.port") + (version() >= 25 ? " (TLS)" : ""));
    }

    void stop() {
        try {
            for (ServerSocket server : servers) {
                server.close();
            }
            for (Socket socket : sockets) {
                socket.close();
            }
        } catch (IOException e) {
            Gateway.log("display: " + e);
        }
    }

    List<Viewer> viewers() {
        return new ArrayList<>(viewers);
    }

    private void accept(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                sockets.add(socket);
                Thread serving = new Thread(() -> serve(socket, server.getLocalPort()), "gateway-display-viewer");
                serving.setDaemon(true);
                serving.start();
            } catch (IOException e) {
                if (!server.isClosed()) {
                    Gateway.log("display: " + e);
                }
            }
        }
    }

    private void serve(Socket socket, int port) {
        Viewer viewer = new Viewer(port);
        viewers.add(viewer);
        int display = port == settings.getInt("display2.port") ? 2 : 1;
        try (Socket closing = socket) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            String mode = settings.get("room.dualDisplay").equals("1") ? "2" : "1";
            byte[] version = (version() > 20 ? "RFB 003.008|" + mode + "\n" : "RFB 003.008\n").getBytes(StandardCharsets.US_ASCII);
            out.write(version);
            in.readFully(new byte[version.length]);
            String security = settings.get("display.security");
            if (security.equals("close")) {
                Gateway.log("display " + display + ": hangs up after the version");
                return;
            }
            if (security.equals("refuse")) {
                byte[] reason = "Viewing the room display is not allowed".getBytes(StandardCharsets.US_ASCII);
                out.write(0);
                out.writeInt(reason.length);
                out.write(reason);
                Gateway.log("display " + display + ": refused the viewer (no security type)");
                return;
            }
            out.write(new byte[]{1, 1});
            int chosen = in.readUnsignedByte();
            out.writeInt(chosen == 1 ? 0 : 1);
            if (chosen != 1) {
                Gateway.log("display " + display + ": the viewer chose security type " + chosen);
                return;
            }
            in.readUnsignedByte();
            byte[] name = ("Room display " + display).getBytes(StandardCharsets.US_ASCII);
            out.writeShort(WIDTH);
            out.writeShort(HEIGHT);
            out.write(new byte[]{32, 24, 0, 1, 0, (byte) 255, 0, (byte) 255, 0, (byte) 255, 16, 8, 0, 0, 0, 0});
            out.writeInt(name.length);
            out.write(name);
            out.flush();
            Gateway.log("display " + display + ": a viewer is in");
            Thread reader = new Thread(() -> read(in, viewer), "gateway-display-reader");
            reader.setDaemon(true);
            reader.start();
            push(out, viewer, display);
        } catch (IOException | InterruptedException e) {
            Gateway.log("display " + display + ": " + e.getMessage());
        } finally {
            viewer.closed = true;
            sockets.remove(socket);
            Gateway.log("display " + display + ": viewer closed");
        }
    }

    /** The viewer's messages: SetEncodings is kept; the rest are read past. */
    private void read(DataInputStream in, Viewer viewer) {
        try {
            while (true) {
                int type = in.readUnsignedByte();
                if (type == 2) {
                    in.readUnsignedByte();
                    int count = in.readUnsignedShort();
                    StringBuilder list = new StringBuilder();
                    for (int i = 0; i < count; i++) {
                        list.append(i == 0 ? "" : ",").append(in.readInt());
                    }
                    viewer.encodings = list.toString();
                } else {
                    int[] sizes = {19, 0, 0, 9, 7, 5};
                    if (type == 6) {
                        in.readFully(new byte[7]);
                        in.readFully(new byte[in.readInt()]);
                    } else if (type < sizes.length && sizes[type] > 0) {
                        in.readFully(new byte[sizes[type]]);
                    } else {
                        throw new IOException("unknown viewer message " + type);
                    }
                }
            }
        } catch (IOException e) {
            viewer.closed = true;
        }
    }

    /**
     * Sends the picture once the viewer has asked for Tight (7), then again whenever it changes,
     * and at least every 5 s (the app's TLS socket gives up after 20 s of silence).
     */
    private void push(DataOutputStream out, Viewer viewer, int display) throws IOException, InterruptedException {
        String shown = null;
        long sentAt = 0;
        while (!viewer.closed) {
            String state = room.presenterNames() + " " + room.isOn("Whiteboard") + " " + annotation.strokes();
            boolean tight = ("," + viewer.encodings + ",").contains(",7,");
            // Each update goes out without waiting for a FramebufferUpdateRequest, although RFB
            // sends an update only in answer to one. The requests are read past and ignored, so
            // the incremental flag and the requested region have no effect. The single rectangle
            // always covers the full 1280 by 720 screen.
            if (tight && (!state.equals(shown) || System.currentTimeMillis() - sentAt > 5000)) {
                byte[] jpeg = Pictures.encode(picture(display), "jpg");
                out.write(new byte[]{0, 0, 0, 1, 0, 0, 0, 0});
                out.writeShort(WIDTH);
                out.writeShort(HEIGHT);
                out.writeInt(7);
                out.write(0x90);
                out.write(jpeg.length & 0x7f | 0x80);
                out.write(jpeg.length >> 7 & 0x7f | 0x80);
                out.write(jpeg.length >> 14);
                out.write(jpeg);
                out.flush();
                viewer.frames++;
                shown = state;
                sentAt = System.currentTimeMillis();
            }
            Thread.sleep(200);
        }
    }

    /** The room display now: the presenters side by side, the whiteboard over them, the segments. */
    BufferedImage picture(int display) {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(display == 1 ? new Color(0x1c2833) : new Color(0x33281c));
        g.fillRect(0, 0, WIDTH, HEIGHT);
        List<String> presenters = room.presenterNames();
        for (int i = 0; i < presenters.size(); i++) {
            g.setColor(Pictures.colourOf(presenters.get(i)));
            g.fillRect(i * WIDTH / presenters.size() + 16, 16, WIDTH / presenters.size() - 32, HEIGHT - 32);
        }
        if (room.isOn("Whiteboard")) {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, WIDTH, HEIGHT);
        }
        for (AnnotationServer.Stroke stroke : annotation.strokes()) {
            Color colour;
            try {
                colour = Color.decode(stroke.colour);
            } catch (NumberFormatException e) {
                colour = Color.RED;
            }
            g.setColor(stroke.highlight ? new Color(colour.getRed(), colour.getGreen(), colour.getBlue(), 110) : colour);
            g.setStroke(new BasicStroke(Math.max(stroke.width, 4), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g.drawLine(stroke.x0, stroke.y0, stroke.x1, stroke.y1);
        }
        g.dispose();
        return image;
    }
}
