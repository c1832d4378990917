package gateway;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * The gateway's recorder: while it records it takes the room display's picture (display 1) once a
 * second; stopped, it converts what it took into the recording's file (Motion JPEG, the pictures
 * one after another), telling the one who stopped it how far it got (RecordingConversion), and
 * keeps the file until they save it under a name or cancel it. A saved recording is pushed to
 * whoever asks for it (RecordingFile), who downloads it on the cloud port. README.md beside the
 * sources gives the messages.
 */
final class Recordings {

    private static final DateTimeFormatter SINCE = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
    /** The conversion's steps, in percent, and the time between two. */
    private static final int[] STEPS = {0, 25, 50, 75, 100};
    private static final long STEP_MILLIS = 1000;

    /** The room display's picture now, and where the messages go (both set by Gateway). */
    Supplier<BufferedImage> display = () -> null;
    Consumer<List<Room.Reply>> send = replies -> { };
    /** Offers a nick a saved recording on the cloud port (set by Gateway). */
    BiConsumer<String, File> offer = (nick, file) -> { };

    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "gateway-recorder");
        thread.setDaemon(true);
        return thread;
    });
    private final File folder;
    private String state = "Stop";
    private String since = "";
    private final ByteArrayOutputStream pictures = new ByteArrayOutputStream();
    /** The stopped recording's file, converted or being converted, until it is saved or cancelled. */
    private File converted;
    private int conversion;
    private final Map<String, File> saved = new LinkedHashMap<>();

    Recordings() {
        try {
            folder = Files.createTempDirectory("gateway-recordings").toFile();
            folder.deleteOnExit();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        clock.scheduleAtFixedRate(this::take, 1, 1, TimeUnit.SECONDS);
    }

    /** Record, Pause or Stop. */
    synchronized String state() {
        return state;
    }

    /** Where the recording is and since when it records ("dd/MM/yyyy HH:mm:ss"), to one or to all (null). */
    synchronized Room.Reply status(String to) {
        return new Room.Reply(to, "Status", state, "Recording", since);
    }

    /** Takes the room display's picture while it records (the picture is drawn outside the lock: the room's comes first). */
    private void take() {
        BufferedImage picture = state().equals("Record") ? display.get() : null;
        synchronized (this) {
            if (picture != null && state.equals("Record")) {
                pictures.writeBytes(Pictures.encode(picture, "jpg"));
            }
        }
    }

    /** Back to not recording, without a file (a session reset). */
    synchronized void reset() {
        state = "Stop";
        pictures.reset();
    }

    /**
     * One Recording... request from the participant at from; the answers. A request the state
     * doesn't allow (a pause when nothing records, ...) is refused: the asker is told the state.
     */
    synchronized List<Room.Reply> handle(String from, String subject, String body, String data) {
        List<Room.Reply> replies = new ArrayList<>();
        switch (subject) {
            case "RecordingStart":
                if (state.equals("Stop")) {
                    since = LocalDateTime.now().format(SINCE);
                    pictures.reset();
                    state = "Record";
                    take();
                }
                replies.add(status(null));
                break;
            case "RecordingPause":
            case "RecordingResume":
                boolean pause = subject.equals("RecordingPause");
                if (!state.equals(pause ? "Record" : "Pause")) {
                    return refused(from, subject);
                }
                state = pause ? "Pause" : "Record";
                replies.add(status(null));
                break;
            case "RecordingStop":
                if (state.equals("Stop")) {
                    return refused(from, subject);
                }
                state = "Stop";
                convert(from, pictures.toByteArray(), replies);
                break;
            case "RecordingCancel":
                state = "Stop";
                pictures.reset();
                converted = null;
                conversion++;
                Gateway.log("recorder: cancelled");
                replies.add(status(null));
                break;
            case "RecordingSave":
                save(from, body, data, replies);
                break;
            case "RecordingDownload":
                if (saved.isEmpty()) {
                    return refused(from, subject);
                }
                String name = new ArrayList<>(saved.keySet()).get(saved.size() - 1);
                offer.accept(Room.nameOf(from), saved.get(name));
                replies.add(new Room.Reply(from, "RecordingFile", name, "", String.valueOf(saved.get(name).length())));
                break;
            default:
                replies.add(status(from));
                break;
        }
        return replies;
    }

    private List<Room.Reply> refused(String from, String subject) {
        Gateway.log("recorder: " + subject + " refused, the recording is at " + state
                + (converted == null ? "" : ", a recording waits to be saved"));
        return List.of(status(from));
    }

    /** The name the gateway gives the next recording, which the save form shows. */
    private String proposed() {
        return "recording-" + (saved.size() + 1);
    }

    /** Writes the pictures into the recording's file a quarter at a time, telling to how far it got. */
    private void convert(String to, byte[] taken, List<Room.Reply> replies) {
        final int id = ++conversion;
        try {
            converted = File.createTempFile("converting", ".mjpeg", folder);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        final File file = converted;
        Gateway.log("recorder: stopped since " + since + ", converting " + taken.length + " bytes");
        replies.add(new Room.Reply(to, "RecordingConversion", "0", "", ""));
        for (int step = 1; step < STEPS.length; step++) {
            final int start = taken.length * STEPS[step - 1] / 100;
            final int end = taken.length * STEPS[step] / 100;
            final String percent = String.valueOf(STEPS[step]);
            clock.schedule(() -> {
                Room.Reply progress;
                synchronized (this) {
                    if (id != conversion) {
                        return;
                    }
                    try {
                        Files.write(file.toPath(), Arrays.copyOfRange(taken, start, end), StandardOpenOption.APPEND);
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                    progress = new Room.Reply(to, "RecordingConversion", percent, "", percent.equals("100") ? proposed() : "");
                }
                // Everyone learns that the recording stopped once it is converted: the app's
                // messages may be handled out of order, and the one who stopped it is to see the
                // conversion before (it keeps the save form up).
                send.accept(percent.equals("100") ? List.of(progress, status(null)) : List.of(progress));
            }, step * STEP_MILLIS, TimeUnit.MILLISECONDS);
        }
    }

    /** Saves the converted recording as name (Data: "session|description"); no name is refused. */
    private void save(String from, String name, String data, List<Room.Reply> replies) {
        if (converted == null) {
            replies.addAll(refused(from, "RecordingSave"));
            return;
        }
        if (name.trim().isEmpty()) {
            Gateway.log("recorder: RecordingSave refused, no file name; asked again");
            replies.add(new Room.Reply(from, "RecordingConversion", "100", "", proposed()));
            return;
        }
        String fileName = new File(name.trim()).getName() + ".mjpeg";
        File file = new File(folder, fileName);
        if (!converted.renameTo(file)) {
            replies.addAll(refused(from, "RecordingSave"));
            return;
        }
        converted = null;
        saved.put(fileName, file);
        Gateway.log("recorder: saved " + fileName + ", " + file.length() + " bytes (session|description: " + data + ")");
        replies.add(new Room.Reply(from, "RecordingSaved", fileName, "", String.valueOf(file.length())));
    }

    /** The saved recordings: file name and size. */
    public synchronized Map<String, Long> saved() {
        Map<String, Long> sizes = new LinkedHashMap<>();
        for (Map.Entry<String, File> entry : saved.entrySet()) {
            sizes.put(entry.getKey(), entry.getValue().length());
        }
        return sizes;
    }

    void stop() {
        clock.shutdownNow();
    }
}
