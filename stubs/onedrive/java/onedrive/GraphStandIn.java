package onedrive;

import com.google.gson.Gson;

import org.apache.commons.io.FileUtils;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;

import gateway.Settings;

/**
 * A plain stand-in for Microsoft Graph's OneDrive calls, which can't be reached from here: over TLS
 * (the stand-in gateway's key, SAN 127.0.0.1), at the service root the app's setting
 * onedrive.properties names, it serves the calls the app makes over a local folder: the drive's
 * root, an item, a folder's children page by page (@odata.nextLink), the download URLs it hands
 * out, and upload sessions with their chunk PUTs. On port 80 of the host R.string.skydrive__ping_link
 * names it answers the app's reachability probe. Sign-in is not rebuilt (the MSAL stand-in in stubs/java issues local
 * tokens): a Graph call needs a bearer token, and any is taken. README.md beside the sources.
 *
 * From a test: {@code GraphStandIn graph = GraphStandIn.start(folder);} ... {@code graph.stop();}
 */
public final class GraphStandIn {

    /** What the folder holds at the start, copied into a folder that does not exist yet. */
    public static final File SEED = new File("stubs/onedrive/files");

    /** The port of the reachability probe (a TCP connect to port 80 of R.string.skydrive__ping_link). */
    public static final int PROBE_PORT = 80;

    /** The app's strings, where R.string.skydrive__ping_link names the probe's host. */
    public static final File STRINGS = new File("src/main/res/values/strings.xml");

    /** Items a page of children holds; a folder with more takes further pages by @odata.nextLink. */
    public static final int PAGE = 2;

    /** How long an idle connection stays open: as long as the app's HTTP client keeps it for reuse (5 minutes). */
    private static final int IDLE_MILLIS = 5 * 60 * 1000;

    private static final Pattern RANGE = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)");

    private final File root;
    private final String base;
    private final String serviceRoot;
    private final NanoHTTPD server;
    private final NanoHTTPD probe;
    private final Gson gson = new Gson();
    private final Map<String, Upload> uploads = Collections.synchronizedMap(new HashMap<>());
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());

    /** An upload session: where its file goes and the bytes it has so far. */
    private static final class Upload {
        final String path;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        Upload(String path) {
            this.path = path;
        }
    }

    private GraphStandIn(File root, URI serviceRoot, String probeHost) {
        this.root = root;
        this.base = "https://" + serviceRoot.getHost() + ":" + serviceRoot.getPort();
        this.serviceRoot = serviceRoot.getPath();
        // NanoHTTPD sends its headers as named (the SDK looks up "Content-Type" exactly).
        this.server = new NanoHTTPD(serviceRoot.getHost(), serviceRoot.getPort()) {
            @Override
            public Response serve(IHTTPSession session) {
                return handle(session);
            }
        };
        this.probe = new NanoHTTPD(probeHost, PROBE_PORT) {
            @Override
            public Response serve(IHTTPSession session) {
                return newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, "OneDrive stand-in\n");
            }
        };
    }

    /** Listens where the app's onedrive.properties points and serves the folder (seeded if new). */
    public static GraphStandIn start(File folder) throws Exception {
        if (!folder.exists()) {
            FileUtils.copyDirectory(SEED, folder);
        }
        Properties app = new Properties();
        try (InputStream in = GraphStandIn.class.getResourceAsStream("/onedrive.properties")) {
            app.load(in);
        }
        Matcher ping = Pattern.compile("<string name=\"skydrive__ping_link\">([^<]+)</string>")
                .matcher(new String(Files.readAllBytes(STRINGS.toPath()), StandardCharsets.UTF_8));
        if (!ping.find()) {
            throw new IllegalStateException(STRINGS + ": no skydrive__ping_link");
        }
        GraphStandIn graph = new GraphStandIn(folder, URI.create(app.getProperty("graph.service.root")), ping.group(1));
        // TLS with the stand-in gateway's key (SAN 127.0.0.1), which the app's host trusts.
        Settings gateway = Settings.defaults();
        char[] password = gateway.get("keystore.password").toCharArray();
        KeyStore keys = KeyStore.getInstance(gateway.file("keystore"), password);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        graph.server.makeSecure(NanoHTTPD.makeSSLSocketFactory(keys, keyManagers), null);
        graph.server.start(IDLE_MILLIS, true);
        graph.probe.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        graph.log("listening on " + graph.base + graph.serviceRoot + " (probe on " + ping.group(1) + ":" + PROBE_PORT + "), serving " + folder);
        return graph;
    }

    public void stop() {
        server.stop();
        probe.stop();
        log("stopped");
    }

    /** Closes the port of the reachability probe: OneDrive's site out of reach, Graph still served. */
    public void closeProbe() {
        probe.stop();
        log("probe port closed");
    }

    /** The folder it serves. */
    public File folder() {
        return root;
    }

    /** What it did, a line a request. */
    public List<String> log() {
        return new ArrayList<>(log);
    }

    private void log(String line) {
        log.add(line);
        System.out.println("[onedrive] " + line);
    }

    // ------------------------------------------------------------------ requests

    /** An answer other than 200: the status and Graph's error form {error: {code, message}}. */
    private static final class Refusal extends Exception {
        final Response.Status status;
        final String code;

        Refusal(Response.Status status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private Response handle(IHTTPSession session) {
        String method = session.getMethod().name();
        String path = session.getUri();
        try {
            byte[] body = session.getInputStream().readNBytes(Integer.parseInt(session.getHeaders().getOrDefault("content-length", "0")));
            if (path.startsWith("/content/") && method.equals("GET")) {
                return download(path.substring("/content/".length()));
            } else if (path.startsWith("/upload/") && method.equals("PUT")) {
                return chunk(path.substring("/upload/".length()), session.getHeaders().get("content-range"), body);
            } else if (path.startsWith(serviceRoot + "/")) {
                String token = session.getHeaders().get("authorization");
                if (token == null || !token.matches("Bearer \\S+")) {
                    log(method + " " + path + ": refused, no access token");
                    throw new Refusal(Response.Status.UNAUTHORIZED, "InvalidAuthenticationToken", "Access token is empty.");
                }
                // The parameters (not getQueryParameterString, which NanoHTTPD keeps from an earlier request on the connection).
                List<String> skip = session.getParameters().get("$skiptoken");
                return graph(method, path.substring(serviceRoot.length()), skip == null ? 0 : Integer.parseInt(skip.get(0)));
            }
            throw new Refusal(Response.Status.NOT_FOUND, "itemNotFound", "No such resource: " + path);
        } catch (Refusal refusal) {
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("code", refusal.code);
            error.put("message", refusal.getMessage());
            return json(refusal.status, Map.of("error", error));
        } catch (IOException | RuntimeException e) {
            log(method + " " + path + ": " + e);
            return json(Response.Status.BAD_REQUEST, Map.of("error", Map.of("code", "invalidRequest", "message", e.toString())));
        }
    }

    private Response json(Response.Status status, Object answer) {
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        return NanoHTTPD.newFixedLengthResponse(status, "application/json", new ByteArrayInputStream(body), body.length);
    }

    /** The calls under the service root: /me/drive/root, /me/drive/items/{id}[/children], createUploadSession. */
    private Response graph(String method, String call, int skip) throws Refusal {
        Matcher upload = Pattern.compile("/me/drive/root:(/.+):/(?:microsoft\\.graph\\.)?createUploadSession").matcher(call);
        if (method.equals("GET") && call.equals("/me/drive/root")) {
            log("root");
            return json(Response.Status.OK, item(root));
        } else if (method.equals("GET") && call.matches("/me/drive/items/[^/]+")) {
            File file = byId(call.substring("/me/drive/items/".length()));
            log("item " + name(file));
            return json(Response.Status.OK, item(file));
        } else if (method.equals("GET") && call.matches("/me/drive/items/[^/]+/children")) {
            return children(call, skip);
        } else if (method.equals("POST") && upload.matches()) {
            File file = inside(upload.group(1));
            String session = UUID.randomUUID().toString();
            uploads.put(session, new Upload(relative(file)));
            log("upload session for " + name(file));
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("uploadUrl", base + "/upload/" + session);
            answer.put("expirationDateTime", time(System.currentTimeMillis() + 3600_000L));
            answer.put("nextExpectedRanges", List.of("0-"));
            return json(Response.Status.OK, answer);
        }
        throw new Refusal(Response.Status.BAD_REQUEST, "invalidRequest", "Not served by the stand-in: " + method + " " + call);
    }

    /** A page of a folder's children, sorted by name; @odata.nextLink names the next page while there is one. */
    private Response children(String call, int from) throws Refusal {
        File folder = byId(call.split("/")[4]);
        if (!folder.isDirectory()) {
            throw new Refusal(Response.Status.BAD_REQUEST, "invalidRequest", name(folder) + " is not a folder");
        }
        File[] files = folder.listFiles();
        Arrays.sort(files);
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = from; i < Math.min(files.length, from + PAGE); i++) {
            page.add(item(files[i]));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("value", page);
        if (from + PAGE < files.length) {
            answer.put("@odata.nextLink", base + serviceRoot + call + "?$skiptoken=" + (from + PAGE));
        }
        log("children of " + name(folder) + " from " + from + ": " + page.size() + " items" + (answer.containsKey("@odata.nextLink") ? ", more" : ""));
        return json(Response.Status.OK, answer);
    }

    /** The download URL's GET: the file's bytes (the URL itself is the permission, as Graph's are). */
    private Response download(String id) throws IOException, Refusal {
        File file = byId(id);
        if (file.isDirectory()) {
            throw new Refusal(Response.Status.BAD_REQUEST, "invalidRequest", name(file) + " is a folder");
        }
        log("download " + name(file) + " (" + file.length() + " bytes)");
        return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "application/octet-stream", new FileInputStream(file), file.length());
    }

    /**
     * A chunk PUT to an upload URL with Content-Range bytes a-b/total: taken when it starts where the
     * session stands (202 with the next expected range), the file written whole with the last one (201).
     */
    private Response chunk(String session, String range, byte[] body) throws IOException, Refusal {
        Upload upload = uploads.get(session);
        if (upload == null) {
            throw new Refusal(Response.Status.NOT_FOUND, "itemNotFound", "No upload session " + session);
        }
        Matcher bytes = RANGE.matcher(range == null ? "" : range);
        if (!bytes.matches() || Long.parseLong(bytes.group(1)) != upload.bytes.size()
                || Long.parseLong(bytes.group(2)) - Long.parseLong(bytes.group(1)) + 1 != body.length) {
            log("upload /" + upload.path + ": range " + range + " refused at " + upload.bytes.size());
            throw new Refusal(Response.Status.RANGE_NOT_SATISFIABLE, "invalidRange", "Expected bytes from " + upload.bytes.size());
        }
        upload.bytes.write(body, 0, body.length);
        long total = Long.parseLong(bytes.group(3));
        log("upload /" + upload.path + ": " + range);
        if (upload.bytes.size() < total) {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("expirationDateTime", time(System.currentTimeMillis() + 3600_000L));
            answer.put("nextExpectedRanges", List.of(upload.bytes.size() + "-"));
            return json(Response.Status.ACCEPTED, answer);
        }
        uploads.remove(session);
        File file = new File(root, upload.path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), upload.bytes.toByteArray());
        log("uploaded /" + upload.path + " (" + file.length() + " bytes)");
        return json(Response.Status.CREATED, item(file));
    }

    // ------------------------------------------------------------------ items

    /** An item's id: its path under the folder, Base64url (so no "/", which the app's folder stack splits on). */
    private String id(File file) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(("/" + relative(file)).getBytes(StandardCharsets.UTF_8));
    }

    private File byId(String id) throws Refusal {
        try {
            File file = inside(new String(Base64.getUrlDecoder().decode(id), StandardCharsets.UTF_8));
            if (file.exists()) {
                return file;
            }
        } catch (IllegalArgumentException e) {
            // not an id of this drive
        }
        log("item " + id + ": not found");
        throw new Refusal(Response.Status.NOT_FOUND, "itemNotFound", "Item not found");
    }

    /** The file a drive path ("/a/b") names under the folder. */
    private File inside(String path) throws Refusal {
        if (!path.startsWith("/") || Arrays.asList(path.split("/")).contains("..")) {
            throw new Refusal(Response.Status.BAD_REQUEST, "invalidRequest", "Bad path " + path);
        }
        return new File(root, path);
    }

    private String relative(File file) {
        return root.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
    }

    private String name(File file) {
        return "/" + relative(file);
    }

    /** A driveItem as Graph gives it: a file with its size, type and download URL, or a folder with its child count. */
    private Map<String, Object> item(File file) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", id(file));
        item.put("name", file.equals(root) ? "root" : file.getName());
        item.put("createdDateTime", time(file.lastModified()));
        item.put("lastModifiedDateTime", time(file.lastModified()));
        if (!file.equals(root)) {
            item.put("parentReference", Map.of("id", id(file.getParentFile()), "path", "/drive/root:" + name(file.getParentFile()).replaceFirst("/$", "")));
        }
        if (file.isDirectory()) {
            item.put("size", 0L);
            item.put("folder", Map.of("childCount", file.list().length));
        } else {
            item.put("size", file.length());
            item.put("file", Map.of("mimeType", mimeType(file)));
            item.put("@microsoft.graph.downloadUrl", base + "/content/" + id(file));
        }
        return item;
    }

    private static String mimeType(File file) {
        try {
            String type = Files.probeContentType(file.toPath());
            return type == null ? "application/octet-stream" : type;
        } catch (IOException e) {
            return "application/octet-stream";
        }
    }

    private static String time(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
