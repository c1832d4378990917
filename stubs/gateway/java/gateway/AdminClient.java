package gateway;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.util.stringencoder.Base64;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * The gateway's admin contact ("viaadmin"), logged in to the room's XMPP server with Smack as a
 * participant's app is: it is online in everyone's roster, follows everyone's presence, reads the
 * <Request> envelopes the participants send it and sends the room's answers back.
 */
final class AdminClient {

    private static final String RESOURCE = "gateway";

    private final Settings settings;
    private final Room room;
    private XMPPTCPConnection connection;
    private String sentStatus = "";
    private FileTransfers files;

    AdminClient(Settings settings, Room room) {
        this.settings = settings;
        this.room = room;
    }

    /**
     * Smack encodes SASL with a Base64 encoder that its platform module installs (smack-android
     * on a device); in a plain JVM without one, the JDK's is put in.
     */
    private static void ensureBase64() {
        try {
            Base64.encodeToString(new byte[]{0});
        } catch (NullPointerException e) {
            Base64.setEncoder(new Base64.Encoder() {
                @Override
                public byte[] decode(String string) {
                    return java.util.Base64.getMimeDecoder().decode(string);
                }

                @Override
                public byte[] decode(byte[] input, int offset, int length) {
                    return java.util.Base64.getMimeDecoder().decode(new String(input, offset, length, StandardCharsets.US_ASCII));
                }

                @Override
                public String encodeToString(byte[] input, int offset, int length) {
                    return new String(encode(input, offset, length), StandardCharsets.US_ASCII);
                }

                @Override
                public byte[] encode(byte[] input, int offset, int length) {
                    byte[] part = new byte[length];
                    System.arraycopy(input, offset, part, 0, length);
                    return java.util.Base64.getEncoder().encode(part);
                }
            });
        }
    }

    void start() throws Exception {
        try {
            login();
        } catch (SmackException e) {
            // Seen now and then on a loaded machine: the new server drops or leaves unanswered
            // the first login. A second one goes through.
            Gateway.log("admin: login failed (" + e + "), once more");
            if (connection != null) {
                connection.disconnect();
            }
            login();
        }
        updatePresence();
        Gateway.log("admin: " + connection.getUser() + " online");
    }

    private void login() throws Exception {
        connection = connect(settings, settings.get("admin.name"), RESOURCE);
        // In the order they come (an async listener took two requests sent one after the other,
        // RecordingStart and RecordingStatus, now and then the other way round).
        connection.addSyncStanzaListener(this::receive, null);
        files = new FileTransfers(settings.get("admin.name"), connection);
        connection.login();
    }

    /**
     * A Smack connection to the room's XMPP server as that user and resource, connected (TLS with
     * the gateway's certificate), not yet logged in: the admin contact's and a seated
     * participant's.
     */
    static XMPPTCPConnection connect(Settings settings, String user, String resource) throws Exception {
        ensureBase64();
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(settings.file("truststore"))) {
            trusted.load(in, settings.get("truststore.password").toCharArray());
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLSv1.2");
        tls.init(null, trust.getTrustManagers(), null);

        String host = settings.get("host");
        XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                .setServiceName(host)
                .setHost(host)
                .setPort(settings.getInt("xmpp.port"))
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setCustomSSLContext(tls)
                .setHostnameVerifier(OkHostnameVerifier.INSTANCE)
                .setUsernameAndPassword(user, settings.get("xmpp.password"))
                .setResource(resource)
                .setSendPresence(false)
                .setCompressionEnabled(false)
                .build();
        XMPPTCPConnection connection = new XMPPTCPConnection(config);
        connection.connect();
        return connection;
    }

    /** The files sent to the gateway (to open on the room display, or for everyone). */
    FileTransfers files() {
        return files;
    }

    void stop() {
        if (connection != null) {
            connection.disconnect();
        }
    }

    /** The admin contact's presence follows the room display (Room.adminStatus). */
    private synchronized void updatePresence() throws SmackException.NotConnectedException {
        String status = room.adminStatus();
        if (!status.equals(sentStatus)) {
            Presence presence = new Presence(Presence.Type.available);
            presence.setMode(Presence.Mode.available);
            presence.setStatus(status);
            connection.sendStanza(presence);
            sentStatus = status;
        }
    }

    private void receive(Stanza stanza) throws SmackException.NotConnectedException {
        String from = stanza.getFrom();
        if (from == null || !from.contains("/") || from.split("/")[0].equalsIgnoreCase(connection.getUser().split("/")[0])) {
            return;
        }
        if (stanza instanceof Presence) {
            Presence presence = (Presence) stanza;
            if (presence.getType() == Presence.Type.available || presence.getType() == Presence.Type.unavailable) {
                send(room.presence(from, presence.getType() == Presence.Type.available, presence.getStatus()));
                updatePresence();
            }
        } else if (stanza instanceof Message) {
            String body = ((Message) stanza).getBody();
            if (body == null) {
                return;
            }
            if (!body.trim().startsWith("<Request>")) {
                Gateway.log("admin: a chat message from " + Room.nameOf(from) + ": " + body);
                return;
            }
            try {
                Element request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new InputSource(new StringReader(body.trim()))).getDocumentElement();
                String subject = text(request, "Subject");
                Gateway.log("admin: " + Room.nameOf(from) + " asks " + subject + describe(request));
                send(room.handle(from, subject, text(request, "Body"), text(request, "Type"), text(request, "Data"),
                        text(request, "To")));
                updatePresence();
            } catch (Exception e) {
                Gateway.log("admin: a request not understood from " + from + ": " + e);
            }
        }
    }

    private static String describe(Element request) {
        StringBuilder text = new StringBuilder();
        for (String tag : new String[]{"Body", "Type", "Data"}) {
            String value = text(request, tag);
            if (!value.isEmpty()) {
                text.append(' ').append(tag).append('=').append(value.length() > 60 ? value.substring(0, 60) + "..." : value);
            }
        }
        return text.toString();
    }

    private static String text(Element element, String tag) {
        NodeList nodes = element.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Sends each answer in the envelope, to its participant or to everyone in the room. */
    void send(List<Room.Reply> replies) {
        if (replies == null) {
            return;
        }
        String self = connection.getUser().split("/")[0];
        for (Room.Reply reply : replies) {
            List<String> targets = reply.to != null ? List.of(reply.to) : room.participants();
            for (String to : targets) {
                Message message = new Message(to, Message.Type.chat);
                message.setBody("<Request><From>" + escape(self) + "</From><To>" + escape(to) + "</To><Mediator>"
                        + escape(settings.get("admin.name")) + "</Mediator><Subject>" + reply.subject
                        + "</Subject><Body>" + escape(reply.body) + "</Body><Type>" + escape(reply.type)
                        + "</Type><Data>" + (reply.subject.equals("TPAList") ? reply.data : escape(reply.data)) + "</Data></Request>");
                try {
                    connection.sendStanza(message);
                    Gateway.log("admin: -> " + Room.nameOf(to) + " " + reply.subject
                            + (reply.body.isEmpty() ? "" : " " + reply.body) + (reply.type.isEmpty() ? "" : " (" + reply.type + ")"));
                } catch (SmackException.NotConnectedException e) {
                    Gateway.log("admin: not connected, " + reply.subject + " not sent");
                }
            }
        }
    }
}
