package gateway;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The gateway's cloud file store, TLS port 5555 (the app's SSlCloudManagerForCloud): it serves a
 * folder of its own (the setting cloud.folder). Each folder in it is one of the cloud folders the
 * app's folder grid shows (the CloudFolders message); the app lists a folder, and downloads a file
 * of the folder it listed last, or a file the gateway offered it (its size, then its bytes).
 * README.md beside the sources gives the commands and answers.
 */
public final class CloudServer {

    private static final Pattern FIELD = Pattern.compile("<(UN|Cmd|P1|P2)>(.*?)</\\1>", Pattern.DOTALL);

    private final Settings settings;
    private final File root;
    /** The folder each user listed last: a download names a file of it. */
    private final Map<String, File> listed = new HashMap<>();
    /** The files the gateway offered each user ("user/name"): SIZE and a download with P2 1 name one. */
    private final Map<String, File> offered = new HashMap<>();
    private final List<String> log = new ArrayList<>();
    private ServerSocket server;

    CloudServer(Settings settings) {
        this.settings = settings;
        root = settings.file("cloud.folder");
    }

    void start() throws Exception {
        int port = settings.getInt("cloud.port");
        server = ControlServer.tls(settings).getServerSocketFactory().createServerSocket(port, 50,
                InetAddress.getByName(settings.get("host")));
        Thread acceptor = new Thread(this::accept, "gateway-cloud-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        Gateway.log("cloud: listening on " + settings.get("host") + ":" + port + ", serving " + root);
    }

    /** Stops listening; a connection open now ends with its request. */
    void stop() {
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException e) {
            Gateway.log("cloud: " + e);
        }
    }

    /** What it logged so far (without "cloud: "), each request and its answer: what a test reads. */
    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    private synchronized void log(String line) {
        log.add(line);
        Gateway.log("cloud: " + line);
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread reader = new Thread(() -> serve(socket), "gateway-cloud");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                if (!server.isClosed()) {
                    Gateway.log("cloud: " + e);
                }
            }
        }
    }

    /** The cloud folders, as the CloudFolders message carries them: "name,path|…". */
    String folders() {
        List<String> folders = new ArrayList<>();
        for (File folder : entries(root)) {
            if (folder.isDirectory()) {
                folders.add(folder.getName() + "," + pathOf(folder));
            }
        }
        return String.join("|", folders);
    }

    /** Reads the app's requests (each one <P>…</P>, no terminator) until a download or the end. */
    private void serve(Socket socket) {
        try (Socket open = socket; InputStream in = socket.getInputStream()) {
            OutputStream out = socket.getOutputStream();
            StringBuilder request = new StringBuilder();
            byte[] chunk = new byte[1024];
            for (int n = in.read(chunk); n > 0; n = in.read(chunk)) {
                request.append(new String(chunk, 0, n, StandardCharsets.UTF_8));
                int end = request.indexOf("</P>");
                if (end >= 0 && answer(request.substring(0, end), out)) {
                    return;
                }
                if (end >= 0) {
                    request.delete(0, end + "</P>".length());
                }
            }
        } catch (IOException e) {
            Gateway.log("cloud: " + e);
        }
    }

    /** Answers one request; true when the connection ends with it (a download). */
    private boolean answer(String request, OutputStream out) throws IOException {
        Map<String, String> fields = new HashMap<>();
        Matcher field = FIELD.matcher(request);
        while (field.find()) {
            fields.put(field.group(1), field.group(2));
        }
        String user = fields.getOrDefault("UN", ""), command = fields.getOrDefault("Cmd", "");
        String argument = fields.getOrDefault("P1", "");
        switch (command) {
            case "GetFileList":
                out.write(("StartFileList|" + list(user, argument) + "|EndFileList").getBytes(StandardCharsets.UTF_8));
                out.flush();
                return false;
            case "SIZE":
                File pushed = offered(user, argument);
                if (pushed == null || !pushed.isFile()) {
                    log(user + " SIZE " + argument + ": no such file");
                    return true;
                }
                out.write(("SIZE|" + pushed.length()).getBytes(StandardCharsets.UTF_8));
                out.flush();
                log(user + " SIZE " + argument + ": " + pushed.length());
                return false;
            case "Download":
                File file = "1".equals(fields.get("P2")) || "3".equals(fields.get("P2")) ? offered(user, argument)
                        : inside(listed(user), argument);
                if (file == null || !file.isFile()) {
                    log(user + " Download " + argument + ": no such file");
                } else {
                    out.write(Files.readAllBytes(file.toPath()));
                    out.flush();
                    log(user + " Download " + pathOf(file) + ": " + file.length() + " bytes");
                }
                return true;
            default:
                log(user + " " + command + " " + argument + ": not known");
                return true;
        }
    }

    /** The files and folders of the folder at path, as <files>; an empty list when there is none. */
    private String list(String user, String path) {
        File folder = inside(root, path);
        StringBuilder files = new StringBuilder("<files>");
        if (folder == null || !folder.isDirectory()) {
            log(user + " GetFileList " + path + ": no such folder");
            return files.append("</files>").toString();
        }
        synchronized (this) {
            listed.put(user, folder);
        }
        File[] entries = entries(folder);
        for (File entry : entries) {
            String name = entry.getName();
            String type = entry.isDirectory() ? "Folder" : name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
            files.append("<file><name>").append(escape(name)).append("</name><type>").append(escape(type))
                    .append("</type><size>").append(entry.isDirectory() ? 0 : entry.length()).append("</size><path>")
                    .append(escape(pathOf(entry))).append("</path></file>");
        }
        log(user + " GetFileList " + path + ": " + entries.length + " entries");
        return files.append("</files>").toString();
    }

    /**
     * The gateway offers user the file at path of the store (its admin contact's CloudFile); the
     * name the app asks for it by, or null when the store has no such file.
     */
    synchronized String offer(String user, String path) {
        File file = inside(root, path);
        if (file == null || !file.isFile()) {
            return null;
        }
        offered.put(user + "/" + file.getName(), file);
        log("offers " + user + " " + pathOf(file));
        return file.getName();
    }

    /** The recorder offers user a saved recording (RecordingFile): asked for with P2 3. */
    synchronized void offer(String user, File recording) {
        offered.put(user + "/" + recording.getName(), recording);
        log("offers " + user + " the recording " + recording.getName());
    }

    private synchronized File offered(String user, String name) {
        return offered.get(user + "/" + name);
    }

    private synchronized File listed(String user) {
        return listed.getOrDefault(user, root);
    }

    private static File[] entries(File folder) {
        File[] entries = folder.listFiles();
        entries = entries == null ? new File[0] : entries;
        Arrays.sort(entries);
        return entries;
    }

    /** The path the app sends for a file of the store: "/" and its path from the store's folder. */
    private String pathOf(File file) {
        return "/" + root.toPath().toAbsolutePath().normalize().relativize(file.toPath().toAbsolutePath().normalize())
                .toString().replace(File.separatorChar, '/');
    }

    /** The file at path in folder; null when the path leads out of the store. */
    private File inside(File folder, String path) {
        try {
            File file = new File(folder, path).getCanonicalFile();
            String store = root.getCanonicalPath();
            return file.getPath().equals(store) || file.getPath().startsWith(store + File.separator) ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
