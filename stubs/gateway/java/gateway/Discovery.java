package gateway;

import com.sun.net.httpserver.HttpServer;

import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.PTRRecord;
import org.xbill.DNS.Record;
import org.xbill.DNS.SRVRecord;
import org.xbill.DNS.Section;
import org.xbill.DNS.TXTRecord;
import org.xbill.DNS.Type;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * How the app finds the room. DNS-SD: the stand-in answers queries for the service type
 * "_VIA._tcp.local." by unicast on host:dnssd.port (dnsjava for the messages), one instance per
 * room, with its SRV, a TXT "INFO=<address>,<name>|0|<busy>" and its A record. Bluetooth LE: each
 * room's advertisement (31 bytes, the manufacturer record the app reads), which the stand-in's
 * radio port (UDP host:ble.port) hands to whoever asks, all of them in one datagram. And the
 * app's reachability probe, HEAD http://<address>/ answered 200 on each room's address.
 * The rooms: the gateway itself (host, room.name, room.busy) and those of rooms.more, other
 * loopback addresses this stand-in also stands for ("address/name/busy", comma-separated).
 */
public final class Discovery {

    public static final int ADVERTISEMENT = 31;

    private final Settings settings;
    private final List<String[]> rooms = new ArrayList<>();
    private final List<HttpServer> probes = new ArrayList<>();
    private DatagramSocket dnsSd, radio;

    Discovery(Settings settings) {
        this.settings = settings;
        rooms.add(new String[] {settings.get("host"), settings.get("room.name"), settings.get("room.busy")});
        for (String room : settings.list("rooms.more")) {
            rooms.add(room.split("/"));
        }
    }

    void start() throws IOException {
        InetAddress host = InetAddress.getByName(settings.get("host"));
        dnsSd = new DatagramSocket(settings.getInt("dnssd.port"), host);
        radio = new DatagramSocket(settings.getInt("ble.port"), host);
        serve(dnsSd, this::answer, "dns-sd");
        serve(radio, query -> advertisements(), "ble");
        for (String[] room : rooms) {
            HttpServer probe = HttpServer.create(new InetSocketAddress(room[0], settings.getInt("http.port")), 0);
            probe.createContext("/", exchange -> {
                Gateway.log("http: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " on " + room[0] + ": 200");
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            });
            probe.start();
            probes.add(probe);
        }
        Gateway.log("discovery: DNS-SD on " + host.getHostAddress() + ":" + dnsSd.getLocalPort() + ", BLE radio on :"
                + radio.getLocalPort() + ", HTTP on port " + settings.get("http.port") + " of " + rooms.size() + " room(s)");
    }

    void stop() {
        for (DatagramSocket socket : new DatagramSocket[] {dnsSd, radio}) {
            if (socket != null) {
                socket.close();
            }
        }
        for (HttpServer probe : probes) {
            probe.stop(0);
        }
    }

    private interface Answer {
        byte[] to(byte[] query) throws IOException;
    }

    private static void serve(DatagramSocket socket, Answer answer, String name) {
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[1500];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket query = new DatagramPacket(buffer, buffer.length);
                    socket.receive(query);
                    byte[] reply = answer.to(Arrays.copyOf(query.getData(), query.getLength()));
                    Gateway.log(name + ": asked by " + query.getSocketAddress() + ", " + (reply == null ? "no answer" : reply.length + " bytes"));
                    if (reply != null) {
                        socket.send(new DatagramPacket(reply, reply.length, query.getSocketAddress()));
                    }
                } catch (IOException e) {
                    if (!socket.isClosed()) {
                        Gateway.log(name + ": " + e);
                    }
                }
            }
        }, "gateway-" + name);
        thread.setDaemon(true);
        thread.start();
    }

    /** The DNS-SD answer to a PTR query for the service type: each room's instance, SRV, TXT and A. */
    private byte[] answer(byte[] wire) throws IOException {
        Message query = new Message(wire);
        Record question = query.getQuestion();
        Name type = Name.fromString("_VIA._tcp.local.");
        if (question == null || question.getType() != Type.PTR || !question.getName().equals(type)) {
            return null;
        }
        Message reply = new Message(query.getHeader().getID());
        reply.getHeader().setFlag(Flags.QR);
        reply.getHeader().setFlag(Flags.AA);
        reply.addRecord(question, Section.QUESTION);
        for (String[] room : rooms) {
            Name instance = new Name(room[1].replace(".", "\\."), type);
            Name target = Name.fromString(room[0].replace('.', '-') + ".local.");
            reply.addRecord(new PTRRecord(type, DClass.IN, 120, instance), Section.ANSWER);
            reply.addRecord(new SRVRecord(instance, DClass.IN, 120, 0, 0, settings.getInt("control.port"), target), Section.ADDITIONAL);
            reply.addRecord(new TXTRecord(instance, DClass.IN, 120, "INFO=" + room[0] + "," + room[1] + "|0|" + room[2]), Section.ADDITIONAL);
            reply.addRecord(new ARecord(target, DClass.IN, 120, InetAddress.getByName(room[0])), Section.ADDITIONAL);
        }
        return reply.toWire();
    }

    /**
     * Each room's advertisement: one manufacturer AD (length 30, type 0xFF, company ble.company
     * little-endian) whose 27 bytes are 9, 0, the name's length, 0, the IPv4 address, the status
     * (128 when busy, plus the name's length) and the UTF-8 name (at most 18 bytes, zero-padded).
     */
    byte[] advertisements() {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        int company = settings.getInt("ble.company");
        for (String[] room : rooms) {
            byte[] name = room[1].getBytes(StandardCharsets.UTF_8);
            int length = Math.min(name.length, ADVERTISEMENT - 13);
            byte[] ad = new byte[ADVERTISEMENT];
            ad[0] = (byte) (ADVERTISEMENT - 1);
            ad[1] = (byte) 0xFF;
            ad[2] = (byte) company;
            ad[3] = (byte) (company >> 8);
            ad[4] = 9;
            ad[6] = (byte) length;
            String[] octets = room[0].split("\\.");
            for (int i = 0; i < 4; i++) {
                ad[8 + i] = (byte) Integer.parseInt(octets[i]);
            }
            ad[12] = (byte) ((room[2].equals("1") ? 128 : 0) + length);
            System.arraycopy(name, 0, ad, 13, length);
            all.write(ad, 0, ad.length);
        }
        return all.toByteArray();
    }
}
