package gateway;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * The room as the gateway keeps it (its controls, recording, streaming, do-not-disturb, chat, the
 * moderator, the volume, who is in and who presents) and the gateway's side of the message format
 * (README.md): what each <Request> from a participant changes, and the envelopes that answer it.
 */
public final class Room {

    /** One envelope to send: to one participant's address, or to everyone in the room (to null). */
    static final class Reply {
        final String to;
        final String subject;
        final String body;
        final String type;
        final String data;

        Reply(String to, String subject, String body, String type, String data) {
            this.to = to;
            this.subject = subject;
            this.body = body;
            this.type = type;
            this.data = data;
        }
    }

    private static final String[] SWITCHES = {"HDMI1", "HDMI2", "PIP", "Wifi", "Zoom", "BlueJeans", "MST", "Whiteboard"};

    private final Settings settings;
    private final Map<String, Boolean> switches = new LinkedHashMap<>();
    private String streaming;
    private String media;
    private boolean chat;
    private String chatSwitchedBy = "";
    private String moderator;
    private String dndHolder;
    private String volume;
    private String mute;
    private final Map<String, String> presences = new LinkedHashMap<>();
    private final Map<String, String> tpaShares = new LinkedHashMap<>();
    /** The recorder: the recording's state and files. */
    final Recordings recordings = new Recordings();
    /** Display requests waiting for the moderator: the requester's address and name. */
    private final Map<String, String> displayRequests = new LinkedHashMap<>();
    /** Mirroring devices on the room display: name and address ("<name>@IOSMIRRORNAME"). */
    private final Map<String, String> mirrors = new LinkedHashMap<>();
    private boolean exam;
    private boolean poll;
    /** Who gave the right PIN without the moderator's rights yet: moderator once they take them. */
    private final List<String> pinPassed = new ArrayList<>();

    Room(Settings settings) {
        this.settings = settings;
        reset();
        volume = settings.get("volume");
        mute = settings.get("mute");
        exam = settings.get("exam").equals("1");
        poll = settings.get("poll").equals("1");
    }

    private void reset() {
        for (String name : SWITCHES) {
            switches.put(name, false);
        }
        recordings.reset();
        streaming = "Stop";
        media = "0";
        chat = settings.get("chat").equals("1");
        moderator = "";
        dndHolder = "";
        tpaShares.clear();
        displayRequests.clear();
        mirrors.clear();
    }

    // ---------------------------------------------------------------- who is in the room

    /**
     * A participant's name as the app reads it from an address: the Base64 third part of a
     * resource "a_b_<name>", otherwise the user name.
     */
    static String nameOf(String jid) {
        String[] parts = jid.split("/", 2);
        if (parts.length > 1) {
            String[] resource = parts[1].split("_");
            if (resource.length >= 3) {
                try {
                    return new String(Base64.getDecoder().decode(resource[2]), StandardCharsets.UTF_8);
                } catch (IllegalArgumentException e) {
                    return resource[2];
                }
            }
        }
        return parts[0].split("@")[0];
    }

    private final List<String> requests = new ArrayList<>();

    /** Who else hears a moderator's answer to a display request (the screen channel). */
    private BiConsumer<String, Integer> displayAnswers = (jid, answer) -> { };

    void onDisplayAnswer(BiConsumer<String, Integer> answers) {
        displayAnswers = answers;
    }

    /** The addresses of everyone whose presence is available. */
    public synchronized List<String> participants() {
        return new ArrayList<>(presences.keySet());
    }

    /** The presence status a participant last sent ("<state>|<4|9>|<count>"). */
    public synchronized String presenceOf(String jid) {
        return presences.get(jid);
    }

    private List<String> presenting() {
        List<String> jids = new ArrayList<>();
        for (Map.Entry<String, String> entry : presences.entrySet()) {
            if (entry.getValue().split("\\|")[0].equals("Presenting")) {
                jids.add(entry.getKey());
            }
        }
        return jids;
    }

    /** The names of those presenting, in the order they came (the room display shows them). */
    synchronized List<String> presenterNames() {
        List<String> names = new ArrayList<>();
        for (String jid : presenting()) {
            names.add(nameOf(jid));
        }
        return names;
    }

    /** Whether a switch (HDMI1, Whiteboard, ...) is on. */
    public synchronized boolean isOn(String name) {
        return switches.get(name);
    }

    /** Told of each Whiteboard request's Body (Open, Save, Discard). */
    java.util.function.Consumer<String> whiteboardListener = body -> { };
    /** The cloud folders of the gateway's file store (CloudServer), as CloudFolders carries them. */
    java.util.function.Supplier<String> cloudFolders = () -> "";

    /** The rights field of a presence status: "4" moderator rights, "9" none. */
    private static String typeOf(String status) {
        String[] fields = status == null ? new String[0] : status.split("\\|");
        return fields.length > 1 ? fields[1] : "";
    }

    /** The admin contact's own presence status: the room display's state, in the same form. */
    synchronized String adminStatus() {
        int count = presenting().size() + mirrors.size();
        return (count > 0 ? "Presenting" : "NotPresenting") + "|4|" + count;
    }

    /**
     * A participant's presence: someone new learns the moderator and do-not-disturb; someone who
     * leaves, or gives up the moderator's rights (type 9), is no longer the moderator or the
     * do-not-disturb holder.
     */
    synchronized List<Reply> presence(String jid, boolean available, String status) {
        List<Reply> replies = new ArrayList<>();
        String name = nameOf(jid);
        String before = presences.get(jid);
        if (available) {
            String now = status == null ? "" : status;
            presences.put(jid, now);
            if (before == null) {
                if (!moderator.isEmpty()) {
                    replies.add(new Reply(jid, "Moderator", moderator, "", ""));
                }
                if (!dndHolder.isEmpty()) {
                    replies.add(new Reply(jid, "DND", "1", "", dndBanner()));
                }
                if (exam) {
                    replies.add(new Reply(jid, "Exam", "ExamStarted", "", settings.get("exam.page")));
                }
                if (poll) {
                    replies.add(new Reply(jid, "Poll", "PollStarted", "", settings.get("poll.page")));
                }
                if (!mirrors.isEmpty()) {
                    replies.add(new Reply(jid, "MirroringList", "", "", mirroringList()));
                }
            }
            if (name.equalsIgnoreCase(moderator) && typeOf(before).equals("4") && typeOf(now).equals("9")) {
                replies.addAll(setModerator(""));
            }
            if (typeOf(now).equals("4") && pinPassed.remove(name)) {
                replies.addAll(setModerator(name));
            }
        } else if (before != null) {
            presences.remove(jid);
            displayRequests.remove(jid);
            pinPassed.remove(name);
            if (name.equalsIgnoreCase(moderator)) {
                replies.addAll(setModerator(""));
            }
            if (name.equalsIgnoreCase(dndHolder)) {
                dndHolder = "";
                replies.add(all("DND", "0", "", ""));
            }
            tpaShares.values().remove(name);
        }
        return replies;
    }

    // ---------------------------------------------------------------- the control channel

    /**
     * "basicpassword|<pin>" from the participant of that nick, told over XMPP (ModeratorPin
     * success or fail) when they are online. The right PIN makes them moderator: at once when
     * their presence has the moderator's rights (4), otherwise when they take them.
     */
    synchronized List<Reply> moderatorPin(String nick, boolean right) {
        List<Reply> replies = new ArrayList<>();
        String address = addressOf(nick);
        if (address != null) {
            replies.add(new Reply(address, "ModeratorPin", right ? "success" : "fail", "", ""));
        }
        if (right && address != null && typeOf(presences.get(address)).equals("9")) {
            pinPassed.add(nameOf(address));
        } else if (right) {
            replies.addAll(setModerator(nick));
        }
        return replies;
    }

    /** The full address of the participant of that name online in the room; null if none. */
    String addressOf(String name) {
        for (String jid : presences.keySet()) {
            if (nameOf(jid).equalsIgnoreCase(name)) {
                return jid;
            }
        }
        return null;
    }

    private List<Reply> setModerator(String nick) {
        List<Reply> replies = new ArrayList<>();
        moderator = nick;
        Gateway.log("room: moderator is now \"" + nick + "\"");
        replies.add(all("Moderator", nick, "", ""));
        return replies;
    }

    public synchronized String moderator() {
        return moderator;
    }

    /** Who last turned chat on or off; "" when nobody has. */
    public synchronized String chatSwitchedBy() {
        return chatSwitchedBy;
    }

    /** Who holds do-not-disturb; "" while it is off. */
    public synchronized String dndHolder() {
        return dndHolder;
    }

    /**
     * The room's own panel turns do-not-disturb on for whoever presents, or off for its holder:
     * DNDToggle asks their app to do it (its header toggle).
     */
    synchronized List<Reply> dndToggle(boolean on) {
        List<String> presenters = presenting();
        String to = on ? (presenters.isEmpty() ? null : presenters.get(0)) : addressOf(dndHolder);
        return to == null ? List.of() : List.of(new Reply(to, "DNDToggle", on ? "1" : "0", "", ""));
    }

    /** "getVol|": the level and the mute flag. */
    public synchronized String volumeLine() {
        return volume + "|" + mute;
    }

    /** "setVol|<level>[|<mute>]". */
    synchronized void setVolume(String level, String muteFlag) {
        volume = level;
        if (muteFlag != null) {
            mute = muteFlag;
        }
    }

    /** The media state GetStatus Multimedia answers: 0 idle, 1 playing, 3 paused. */
    public synchronized String media() {
        return media;
    }

    /** A <Play> command's operation (EVideoPlayStatus): 14 play, 12 stop, 8 pause, 9 resume. */
    synchronized void mediaOperation(int operation) {
        if (operation == 14 || operation == 9) {
            media = "1";
        } else if (operation == 12) {
            media = "0";
        } else if (operation == 8) {
            media = "3";
        }
    }

    // ---------------------------------------------------------------- the messages

    private static Reply all(String subject, String body, String type, String data) {
        return new Reply(null, subject, body, type, data);
    }

    private String onOff(String name) {
        return switches.get(name) ? "1" : "0";
    }

    /** The value of one Status type; null for a type the room does not have. */
    private String status(String type) {
        if (switches.containsKey(type)) {
            return onOff(type);
        }
        switch (type) {
            case "Recording":
                return recordings.state();
            case "Streaming":
                return streaming;
            case "Chat":
                return chat ? "1" : "0";
            case "Multimedia":
                return media;
            default:
                return null;
        }
    }

    private Reply statusToAll(String type) {
        return all("Status", status(type), type, "");
    }

    /** The third-party app shared last, "" none, and who shares it (Data). */
    private Reply tpaStatus() {
        String app = "";
        for (String shared : tpaShares.keySet()) {
            app = shared;
        }
        return all("Status", app, "TPA", app.isEmpty() ? "" : tpaShares.get(app));
    }

    /** The third-party apps shared now, each with who shares it. */
    public synchronized Map<String, String> sharedApps() {
        return new LinkedHashMap<>(tpaShares);
    }

    /** The volume and mute, over XMPP to the participant of that nick (the control channel's answer cannot reach the app). */
    synchronized List<Reply> volumeTo(String nick) {
        String address = addressOf(nick);
        return address == null ? List.of() : List.of(new Reply(address, "Volume", volumeLine(), "", ""));
    }

    private String dndBanner() {
        return dndHolder + " has turned on Do Not Disturb";
    }

    /** The mirroring devices on the room display, "name,address|...". */
    private String mirroringList() {
        StringBuilder list = new StringBuilder();
        for (Map.Entry<String, String> mirror : mirrors.entrySet()) {
            list.append(list.length() == 0 ? "" : "|").append(mirror.getKey()).append(',').append(mirror.getValue());
        }
        return list.toString();
    }

    // ---------------------------------------------------------------- display requests

    /**
     * Someone asks to present (a seated participant, or a mirroring device "<name>@IOSMIRRORNAME"):
     * with a moderator in the room other than them, the moderator gets a DisplayRequest (its type
     * by how many show on the room display now) and their Preview, and a participant waits
     * (PresentWaiting); otherwise they present at once.
     */
    synchronized List<Reply> requestToPresent(String address) {
        List<Reply> replies = new ArrayList<>();
        String moderatorAddress = addressOf(moderator);
        if (moderatorAddress == null || nameOf(address).equalsIgnoreCase(moderator)) {
            present(address, replies);
            return replies;
        }
        displayRequests.put(address, nameOf(address));
        int showing = presenting().size() + mirrors.size();
        String type = showing == 0 ? "GDARequestFull" : showing == 1 ? "GDARequestShareTwo" : "GDARequestShare";
        Gateway.log("room: " + nameOf(address) + " asks to present; " + moderator + " decides (" + type + ")");
        replies.add(new Reply(moderatorAddress, "DisplayRequest", nameOf(address), type, address));
        if (!isDevice(address)) {
            replies.add(preview(moderatorAddress, address));
            replies.add(new Reply(address, "PresentWaiting", "", "", ""));
        }
        return replies;
    }

    private static Reply preview(String to, String address) {
        return new Reply(to, "Preview", "", "", Base64.getEncoder().encodeToString(Pictures.preview(nameOf(address), false)));
    }

    /** The moderator's live previews of the participants whose requests wait (sent every 2 s). */
    synchronized List<Reply> previews() {
        List<Reply> replies = new ArrayList<>();
        String moderatorAddress = addressOf(moderator);
        for (String address : displayRequests.keySet()) {
            if (moderatorAddress != null && !isDevice(address)) {
                replies.add(preview(moderatorAddress, address));
            }
        }
        return replies;
    }

    /** A participant's full address from the one a message names (a bare one from a list row). */
    private String resolve(String address) {
        for (String jid : presences.keySet()) {
            if (jid.startsWith(address + "/")) {
                return jid;
            }
        }
        return address;
    }

    /** A mirroring device's address, which the gateway gives it ("<name>@IOSMIRRORNAME"). */
    private static boolean isDevice(String address) {
        return address.endsWith("@IOSMIRRORNAME");
    }

    private void present(String address, List<Reply> replies) {
        if (!isDevice(address)) {
            replies.add(new Reply(address, "Present", "", "", ""));
        } else {
            mirrors.put(nameOf(address), address);
            replies.add(all("MirroringList", "", "", mirroringList()));
        }
    }

    private void stopPresenting(String address, List<Reply> replies) {
        if (mirrors.remove(nameOf(address), address)) {
            replies.add(all("MirroringList", "", "", mirroringList()));
        } else if (!isDevice(address)) {
            replies.add(new Reply(address, "PresentStop", "", "", ""));
        }
    }

    /**
     * The moderator's answer n (DisplayAnswer1-4: full screen, split screen, auto position,
     * reject) to a display request, or an admin's reject (4) of someone presenting: who shows on
     * the room display changes.
     */
    private void answer(int n, String address, List<Reply> replies) {
        displayRequests.remove(address);
        Gateway.log("room: answer " + n + " for " + nameOf(address));
        if (n == 4) {
            stopPresenting(address, replies);
            return;
        }
        if (n == 1 || n == 2) {
            List<String> others = presenting();
            others.addAll(mirrors.values());
            others.remove(address);
            for (String other : others.subList(0, n == 1 ? others.size() : Math.max(0, others.size() - 1))) {
                stopPresenting(other, replies);
            }
        }
        present(address, replies);
    }

    /** The requester gives up waiting (hangs up its screen channel): the moderator's dialog closes. */
    synchronized List<Reply> requestWithdrawn(String address) {
        String moderatorAddress = addressOf(moderator);
        if (displayRequests.remove(address) == null || moderatorAddress == null) {
            return List.of();
        }
        return List.of(new Reply(moderatorAddress, "DisplayRequestClosed", nameOf(address), "", address));
    }

    /** The display requests waiting for the moderator (addresses). */
    public synchronized List<String> displayRequests() {
        return new ArrayList<>(displayRequests.keySet());
    }

    /** The names of the mirroring devices on the room display. */
    public synchronized List<String> mirroring() {
        return new ArrayList<>(mirrors.keySet());
    }

    /** Starts or stops the exam, or the poll, and tells everyone. */
    synchronized List<Reply> exam(boolean on) {
        exam = on;
        return List.of(all("Exam", on ? "ExamStarted" : "ExamStopped", "", settings.get("exam.page")));
    }

    synchronized List<Reply> poll(boolean on) {
        poll = on;
        return List.of(all("Poll", on ? "PollStarted" : "PollStopped", "", settings.get("poll.page")));
    }

    /** Turns a switch over and tells everyone; HDMI1 and HDMI2 show one at a time. */
    private void toggle(String name, List<Reply> replies) {
        boolean on = !switches.get(name);
        switches.put(name, on);
        String other = name.equals("HDMI1") ? "HDMI2" : name.equals("HDMI2") ? "HDMI1" : null;
        if (on && other != null && switches.get(other)) {
            switches.put(other, false);
            replies.add(statusToAll(other));
        }
        replies.add(statusToAll(name));
    }

    private void set(String name, boolean on, List<Reply> replies) {
        switches.put(name, on);
        replies.add(statusToAll(name));
    }

    /**
     * One request from the participant at address from (the fields of its envelope); the answers.
     */
    /** Every request read so far, as "Subject" or "Subject Type" (what a test checks was asked). */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    synchronized List<Reply> handle(String from, String subject, String body, String type, String data, String to) {
        requests.add(type.isEmpty() ? subject : subject + " " + type);
        List<Reply> replies = new ArrayList<>();
        switch (subject) {
            case "GetFeatureList":
                replies.add(new Reply(from, "FeatureList", "", "", String.join(",", settings.list("features"))));
                break;
            case "GetStatus":
                String value = status(type);
                if (value != null) {
                    replies.add(type.equals("Recording") ? recordings.status(from) : new Reply(from, "Status", value, type, ""));
                }
                break;
            case "HDMI1":
            case "HDMI2":
            case "PIP":
                toggle(subject, replies);
                break;
            case "ZoomOn":
            case "ZoomOff":
                set("Zoom", subject.endsWith("On"), replies);
                break;
            case "BlueJeansOn":
            case "BlueJeansOff":
                set("BlueJeans", subject.endsWith("On"), replies);
                break;
            case "MSTOn":
            case "MSTOff":
                set("MST", subject.endsWith("On"), replies);
                break;
            case "Wifi":
                set("Wifi", body.equals("WifiStart"), replies);
                break;
            case "Whiteboard":
                set("Whiteboard", body.equals("Open"), replies);
                whiteboardListener.accept(body);
                break;
            case "RecordingStart":
            case "RecordingPause":
            case "RecordingResume":
            case "RecordingStop":
            case "RecordingCancel":
            case "RecordingSave":
            case "RecordingStatus":
            case "RecordingDownload":
                replies.addAll(recordings.handle(from, subject, body, data));
                break;
            case "StreamingStart":
            case "StreamingStop":
                streaming = subject.equals("StreamingStart") ? "Start" : "Stop";
                replies.add(statusToAll("Streaming"));
                break;
            case "SessionReset":
                boolean hadDnd = !dndHolder.isEmpty();
                boolean hadModerator = !moderator.isEmpty();
                boolean hadApp = !tpaShares.isEmpty();
                reset();
                for (String name : SWITCHES) {
                    replies.add(statusToAll(name));
                }
                replies.add(recordings.status(null));
                replies.add(statusToAll("Streaming"));
                replies.add(all("Chat", chat ? "1" : "0", "", ""));
                if (hadApp) {
                    replies.add(tpaStatus());
                }
                if (hadDnd) {
                    replies.add(all("DND", "0", "", ""));
                }
                if (hadModerator) {
                    replies.addAll(setModerator(""));
                }
                for (String jid : presenting()) {
                    replies.add(new Reply(jid, "PresentStop", "", "", ""));
                }
                break;
            case "DND":
                if (body.equals("1")) {
                    dndHolder = data.isEmpty() ? nameOf(from) : data;
                    replies.add(all("DND", "1", "", dndBanner()));
                } else if (!dndHolder.isEmpty()) {
                    dndHolder = "";
                    replies.add(all("DND", "0", "", ""));
                }
                break;
            case "Chat":
                chat = body.equals("1");
                chatSwitchedBy = nameOf(from);
                replies.add(all("Chat", chat ? "1" : "0", "", ""));
                break;
            case "TPAStart":
                tpaShares.put(body, nameOf(from));
                Gateway.log("room: " + nameOf(from) + " shares the app \"" + body + "\"");
                replies.add(tpaStatus());
                break;
            case "TPAStop":
                tpaShares.remove(body);
                Gateway.log("room: the app \"" + body + "\" is no longer shared");
                replies.add(tpaStatus());
                break;
            case "GetTPAList":
                StringBuilder apps = new StringBuilder();
                for (String app : settings.list("tpa")) {
                    apps.append("<App><Name>").append(app).append("</Name><Img>")
                            .append(Base64.getEncoder().encodeToString(Pictures.icon(app))).append("</Img></App>");
                }
                replies.add(new Reply(from, "TPAList", "", "", apps.toString()));
                break;
            case "GetMirroringList":
                replies.add(new Reply(from, "MirroringList", "", "", mirroringList()));
                break;
            case "StopMirroring":
                stopPresenting(resolve(body), replies);
                break;
            case "DisplayAnswer1":
            case "DisplayAnswer2":
            case "DisplayAnswer3":
            case "DisplayAnswer4":
                answer(subject.charAt(subject.length() - 1) - '0', resolve(data.isEmpty() ? body : data), replies);
                displayAnswers.accept(resolve(data.isEmpty() ? body : data), subject.charAt(subject.length() - 1) - '0');
                break;
            case "GetInviteURL":
                replies.add(new Reply(from, "InviteURL",
                        settings.get("invite.scheme") + "://" + settings.get("host") + "://0", "", ""));
                break;
            case "GetEnlargedPreview":
                String target = to == null || to.isEmpty() ? from : to;
                String state = presences.containsKey(target) ? presences.get(target).split("\\|")[0] : "";
                replies.add(new Reply(from, "EnlargedPreview", target, "", Base64.getEncoder().encodeToString(
                        Pictures.preview(nameOf(target), state.equals("Presenting")))));
                break;
            case "MultimediaStatus":
                if (!body.isEmpty()) {
                    media = body;
                }
                break;
            case "MediaPlay":
                // The control channel's commands are the exact state; this only marks a start
                // from idle (it can come after a pause that the control channel already read).
                if (media.equals("0")) {
                    media = "1";
                }
                break;
            case "MediaStop":
                media = "0";
                break;
            case "CloudFileList":
                replies.add(new Reply(from, "CloudFolders", "", "", cloudFolders.get()));
                break;
            default:
                // The rest only tell the gateway what a participant does (README.md): noted.
                Gateway.log("room: " + nameOf(from) + " " + subject + (body.isEmpty() ? "" : " " + body));
                break;
        }
        return replies;
    }
}
