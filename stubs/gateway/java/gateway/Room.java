package gateway;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
    private String recording;
    private String streaming;
    private String media;
    private boolean chat;
    private String moderator;
    private String dndHolder;
    private String volume;
    private String mute;
    private final Map<String, String> presences = new LinkedHashMap<>();
    private final Map<String, String> tpaShares = new LinkedHashMap<>();
    private final List<String> recordings = new ArrayList<>();

    Room(Settings settings) {
        this.settings = settings;
        reset();
        volume = settings.get("volume");
        mute = settings.get("mute");
    }

    private void reset() {
        for (String name : SWITCHES) {
            switches.put(name, false);
        }
        recording = "Stop";
        streaming = "Stop";
        media = "0";
        chat = settings.get("chat").equals("1");
        moderator = "";
        dndHolder = "";
        tpaShares.clear();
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

    /** The rights field of a presence status: "4" moderator rights, "9" none. */
    private static String typeOf(String status) {
        String[] fields = status == null ? new String[0] : status.split("\\|");
        return fields.length > 1 ? fields[1] : "";
    }

    /** The admin contact's own presence status: the room display's state, in the same form. */
    synchronized String adminStatus() {
        int count = presenting().size();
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
            }
            if (name.equalsIgnoreCase(moderator) && typeOf(before).equals("4") && typeOf(now).equals("9")) {
                replies.addAll(setModerator(""));
            }
        } else if (before != null) {
            presences.remove(jid);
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

    /** "basicpassword|<pin>" from the participant of that nick: the right PIN makes them moderator. */
    synchronized List<Reply> moderatorPin(String nick, String pin) {
        if (!pin.equals(settings.get("moderator.pin"))) {
            return null;
        }
        return setModerator(nick);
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

    /** "getVol|": the level and the mute flag. */
    synchronized String volumeLine() {
        return volume + "|" + mute;
    }

    /** "setVol|<level>[|<mute>]". */
    synchronized void setVolume(String level, String muteFlag) {
        volume = level;
        if (muteFlag != null) {
            mute = muteFlag;
        }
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
                return recording;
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

    private String dndBanner() {
        return dndHolder + " has turned on Do Not Disturb";
    }

    private String mirroringList(String without) {
        StringBuilder list = new StringBuilder();
        for (String jid : presenting()) {
            if (!jid.equals(without)) {
                list.append(list.length() == 0 ? "" : "|").append(nameOf(jid)).append(',').append(jid);
            }
        }
        return list.toString();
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

    private void recording(String state, List<Reply> replies) {
        recording = state;
        replies.add(statusToAll("Recording"));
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
                    replies.add(new Reply(from, "Status", value, type, ""));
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
                break;
            case "RecordingStart":
                recording(recording.equals("Stop") ? "Record" : recording, replies);
                break;
            case "RecordingPause":
                recording(recording.equals("Record") ? "Pause" : recording, replies);
                break;
            case "RecordingResume":
                recording(recording.equals("Pause") ? "Record" : recording, replies);
                break;
            case "RecordingStop":
            case "RecordingCancel":
                recording("Stop", replies);
                break;
            case "RecordingSave":
                recordings.add(body.isEmpty() ? "Recording " + (recordings.size() + 1) : body);
                Gateway.log("room: recording saved as \"" + recordings.get(recordings.size() - 1) + "\" (" + data + ")");
                recording("Stop", replies);
                break;
            case "RecordingStatus":
                replies.add(new Reply(from, "Status", recording, "Recording", ""));
                break;
            case "StreamingStart":
            case "StreamingStop":
                streaming = subject.equals("StreamingStart") ? "Start" : "Stop";
                replies.add(statusToAll("Streaming"));
                break;
            case "SessionReset":
                boolean hadDnd = !dndHolder.isEmpty();
                boolean hadModerator = !moderator.isEmpty();
                reset();
                for (String name : SWITCHES) {
                    replies.add(statusToAll(name));
                }
                replies.add(statusToAll("Recording"));
                replies.add(statusToAll("Streaming"));
                replies.add(all("Chat", chat ? "1" : "0", "", ""));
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
                replies.add(all("Chat", chat ? "1" : "0", "", ""));
                break;
            case "TPAStart":
                tpaShares.put(body, nameOf(from));
                Gateway.log("room: " + nameOf(from) + " shares the app \"" + body + "\"");
                break;
            case "TPAStop":
                tpaShares.remove(body);
                Gateway.log("room: the app \"" + body + "\" is no longer shared");
                break;
            case "GetTPAList":
                StringBuilder apps = new StringBuilder();
                for (String app : settings.list("tpa")) {
                    apps.append(apps.length() == 0 ? "" : "|").append(app).append(',')
                            .append(Base64.getEncoder().encodeToString(Pictures.icon(app)));
                }
                replies.add(new Reply(from, "TPAList", "", "", apps.toString()));
                break;
            case "GetMirroringList":
                replies.add(new Reply(from, "MirroringList", "", "", mirroringList(null)));
                break;
            case "StopMirroring":
                if (presences.containsKey(body)) {
                    replies.add(new Reply(body, "PresentStop", "", "", ""));
                }
                replies.add(new Reply(from, "MirroringList", "", "", mirroringList(body)));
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
                media = "1";
                break;
            case "MediaStop":
                media = "0";
                break;
            default:
                // The rest only tell the gateway what a participant does (README.md): noted.
                Gateway.log("room: " + nameOf(from) + " " + subject + (body.isEmpty() ? "" : " " + body));
                break;
        }
        return replies;
    }
}
