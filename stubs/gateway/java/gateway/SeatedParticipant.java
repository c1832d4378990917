package gateway;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Someone else in the room, seated by the stand-in: another participant's app, a real XMPP
 * session of its own logged in with Smack as the app logs in (the user is the name, the resource
 * "Tablet_1_<Base64 of the name>"), online with the presence status "<state>|9|<count>" (4 once
 * it is the moderator). It follows what the gateway tells it (Present, PresentWaiting,
 * PresentStop set its state), can ask to present, become the moderator, turn do-not-disturb on
 * and off, and send a chat line; it keeps the chat lines it receives; as the moderator, it
 * answers the display requests it receives. Seated by the setting "seats" or by
 * Gateway.seat(name).
 */
public final class SeatedParticipant {

    /** A chat line it received: the sender's name and the text. */
    public static final class Line {
        public final String from;
        public final String text;

        Line(String from, String text) {
            this.from = from;
            this.text = text;
        }

        @Override
        public String toString() {
            return from + ": " + text;
        }
    }

    private final String name;
    private final Settings settings;
    private final Room room;
    private final Consumer<List<Room.Reply>> send;
    private final List<Line> heard = new CopyOnWriteArrayList<>();
    private final List<String> displayRequests = new CopyOnWriteArrayList<>();
    private XMPPTCPConnection connection;
    private String rights = "9";
    private String state;
    private int count;
    private FileTransfers files;

    SeatedParticipant(String name, Settings settings, Room room, Consumer<List<Room.Reply>> send) {
        this.name = name;
        this.settings = settings;
        this.room = room;
        this.send = send;
    }

    void start() throws Exception {
        String resource = "Tablet_1_" + Base64.getEncoder().encodeToString(name.getBytes(StandardCharsets.UTF_8));
        connection = AdminClient.connect(settings, name, resource);
        connection.addAsyncStanzaListener(this::receive, null);
        files = new FileTransfers(name, connection);
        connection.login();
        state("NotPresenting", 0);
        Gateway.log("seat: " + connection.getUser() + " online");
    }

    public String name() {
        return name;
    }

    /** Its full XMPP address. */
    public String address() {
        return connection.getUser();
    }

    /** The chat lines it has received so far, in order. */
    public List<Line> heard() {
        return new ArrayList<>(heard);
    }

    /** Sends a chat line to someone in the room: their name, or an XMPP address. */
    public void say(String to, String text) throws SmackException.NotConnectedException {
        String address = to.contains("@") ? to : null;
        for (Presence presence : Roster.getInstanceFor(connection).getAvailablePresences(to + "@" + settings.get("host"))) {
            if (address == null && presence.isAvailable()) {
                address = presence.getFrom();
            }
        }
        Message message = new Message(address == null ? to + "@" + settings.get("host") : address, Message.Type.chat);
        message.setBody(text);
        connection.sendStanza(message);
        Gateway.log("seat: " + name + " says to " + to + ": " + text);
    }

    /** Its file transfers: what it answers a file offered, what it received, a file it sends. */
    public FileTransfers files() {
        return files;
    }

    /** Asks to present on the room display, as its app's display button does. */
    public void askToPresent() {
        Gateway.log("seat: " + name + " asks to present");
        send.accept(room.requestToPresent(address()));
    }

    /**
     * Becomes the moderator as its app does: the right PIN (told to the gateway directly: it has
     * no control channel), then the moderator's rights in its presence.
     */
    public void becomeModerator() throws SmackException.NotConnectedException {
        send.accept(room.moderatorPin(name, true));
        rights = "4";
        state(state, count);
    }

    /** Turns the room's do-not-disturb on or off, as its app's header toggle does. */
    public void dnd(boolean on) throws SmackException.NotConnectedException {
        request("DND", on ? "1" : "0", "", name);
    }

    /** As the moderator: the addresses of those whose DisplayRequest it has received, in order. */
    public List<String> displayRequests() {
        return new ArrayList<>(displayRequests);
    }

    /** As the moderator: answers a display request (1 full screen ... 4 reject), as its dialog's buttons do. */
    public void answer(int n, String requester) throws SmackException.NotConnectedException {
        request("DisplayAnswer" + n, "", String.valueOf(n + 4), requester);
    }

    private void request(String subject, String body, String type, String data) throws SmackException.NotConnectedException {
        Message message = new Message(settings.get("admin.name") + "@" + settings.get("host"), Message.Type.chat);
        message.setBody("<Request><From>" + address() + "</From><To>" + message.getTo() + "</To><Mediator>"
                + settings.get("admin.name") + "</Mediator><Subject>" + subject + "</Subject><Body>" + body
                + "</Body><Type>" + type + "</Type><Data>" + data + "</Data></Request>");
        connection.sendStanza(message);
    }

    /** Turns chat between the participants on or off, as its app's chat switch does for a moderator. */
    public void chat(boolean on) throws SmackException.NotConnectedException {
        Message message = new Message(settings.get("admin.name") + "@" + settings.get("host"), Message.Type.chat);
        message.setBody("<Request><From>" + address() + "</From><To>" + message.getTo() + "</To><Mediator>"
                + settings.get("admin.name") + "</Mediator><Subject>Chat</Subject><Body>" + (on ? "1" : "0")
                + "</Body><Type></Type><Data></Data></Request>");
        connection.sendStanza(message);
    }

    /** Leaves the room: its session ends. */
    public void leave() {
        connection.disconnect();
    }

    private void state(String state, int count) throws SmackException.NotConnectedException {
        this.state = state;
        this.count = count;
        Presence presence = new Presence(Presence.Type.available);
        presence.setMode(Presence.Mode.available);
        presence.setStatus(state + "|" + rights + "|" + count);
        connection.sendStanza(presence);
        Gateway.log("seat: " + name + " is " + presence.getStatus());
    }

    private void receive(Stanza stanza) throws SmackException.NotConnectedException {
        if (!(stanza instanceof Message) || ((Message) stanza).getBody() == null || stanza.getFrom() == null) {
            return;
        }
        String body = ((Message) stanza).getBody().trim();
        if ("FILECANCEL".equals(((Message) stanza).getSubject())) {
            files.takenBack(body);
        } else if (!body.startsWith("<Request>")) {
            heard.add(new Line(Room.nameOf(stanza.getFrom()), body));
            Gateway.log("seat: " + name + " heard from " + Room.nameOf(stanza.getFrom()) + ": " + body);
        } else if (body.contains("<Subject>Present</Subject>")) {
            state("Presenting", 1);
        } else if (body.contains("<Subject>PresentWaiting</Subject>")) {
            state("Waiting", 0);
        } else if (body.contains("<Subject>PresentStop</Subject>")) {
            state("NotPresenting", 0);
        } else if (body.contains("<Subject>DisplayRequest</Subject>")) {
            displayRequests.add(body.substring(body.indexOf("<Data>") + 6, body.indexOf("</Data>")));
        }
    }
}
