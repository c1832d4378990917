/*
 * Serves a local folder as a Drive v3 endpoint over HTTP. handle wraps serve, which checks the
 * bearer token, then sends resumable uploads to startUpload and putChunk, and GET calls to list,
 * media or a single resource. Ids map to paths through file and id. resource builds the JSON that
 * select trims to the fields parameter. Upload sessions stay in the uploads map until their last
 * chunk writes the file, and each answered request line is kept for requests().
 */
package gdrive;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

/**
 * A stand-in for Google Drive's REST service (Drive v3), written for this project: Google's servers
 * can't be reached here. It serves, over plain HTTP on 127.0.0.1, the calls the app's Drive client
 * makes, over a local folder: files.list (q "'<id>' in parents", paging), files.get (fields, and
 * alt=media with Range), and resumable files.create. A file's id is its path in the folder; the
 * folder itself is the root. Requests carry the account's token, and only the tokens it is given
 * are accepted (the sign-in service is not rebuilt: whoever starts it names them). README.md beside
 * the sources says how to start it.
 */
public final class DriveServer {

    static final String FOLDER_TYPE = "application/vnd.google-apps.folder";
    private static final String ROOT_ID = "root-folder";
    private static final Pattern PARENT = Pattern.compile("'([^']*)' in parents");
    private static final Gson GSON = new Gson();

    private final Path folder;
    private final Set<String> tokens;
    private final int pageSize;
    private final HttpServer server;
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    /** A resumable upload in progress: where the file goes, its length, the bytes so far. */
    private static final class Upload {
        Path target;
        long length;
        ByteArrayOutputStream received = new ByteArrayOutputStream();
    }

    private DriveServer(int port, Path folder, Set<String> tokens, int pageSize) throws IOException {
        this.folder = folder.toAbsolutePath().normalize();
        this.tokens = tokens;
        this.pageSize = pageSize;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Serves folder on 127.0.0.1:port; a list shows at most pageSize files a page. */
    public static DriveServer start(int port, Path folder, Set<String> tokens, int pageSize) throws IOException {
        DriveServer drive = new DriveServer(port, folder, tokens, pageSize);
        drive.server.start();
        log("serving " + drive.folder + " on 127.0.0.1:" + port);
        return drive;
    }

    public void stop() {
        server.stop(0);
        log("stopped");
    }

    /** The request lines it served, with their answer's status: "GET /drive/v3/files?... 200". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Copies the sample drive (stubs/gdrive/drive: files and a folder) into an empty folder. */
    public static void copySample(Path to) throws IOException {
        Path sample = Paths.get("stubs/gdrive/drive");
        try (Stream<Path> all = Files.walk(sample)) {
            for (Path from : all.collect(Collectors.toList())) {
                Path target = to.resolve(sample.relativize(from).toString());
                if (Files.isDirectory(from)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(from, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void log(String line) {
        System.out.println("[gdrive] " + line);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        try {
            status = serve(exchange);
        } catch (RuntimeException | IOException e) {
            status = error(exchange, 500, e.toString());
        }
        String line = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + status;
        requests.add(line);
        log(line);
        exchange.close();
    }

    private int serve(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ")
                || !tokens.contains(authorization.substring("Bearer ".length()))) {
            return error(exchange, 401, "Invalid Credentials");
        }
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if (path.equals("/upload/drive/v3/files") && "resumable".equals(query.get("uploadType"))) {
            return method.equals("POST") ? startUpload(exchange, query) : putChunk(exchange, query.get("upload_id"));
        }
        if (path.startsWith("/download/")) {
            path = path.substring("/download".length());
        }
        if (!method.equals("GET") || !path.startsWith("/drive/v3/files")) {
            return error(exchange, 404, "Not Found");
        }
        if (path.equals("/drive/v3/files")) {
            return list(exchange, query);
        }
        Path file = file(path.substring("/drive/v3/files/".length()));
        if (file == null) {
            return error(exchange, 404, "File not found");
        }
        if ("media".equals(query.get("alt"))) {
            return media(exchange, file);
        }
        return json(exchange, 200, select(resource(file), query.getOrDefault("fields", "kind,id,name,mimeType")));
    }

    /** files.list: the children of the parent that q names, a page at a time. */
    private int list(HttpExchange exchange, Map<String, String> query) throws IOException {
        Matcher parent = PARENT.matcher(query.getOrDefault("q", ""));
        // Only the single form "'<id>' in parents" is read from q; any other query, which Drive's
        // own search language would accept, gives 400 here.
        Path dir = parent.find() ? file(parent.group(1)) : null;
        if (dir == null || !Files.isDirectory(dir)) {
            return error(exchange, 400, "Invalid Value: q");
        }
        List<Path> children;
        try (Stream<Path> all = Files.list(dir)) {
            children = all.sorted((a, b) -> Files.isDirectory(a) == Files.isDirectory(b)
                    ? a.getFileName().toString().compareTo(b.getFileName().toString())
                    : Files.isDirectory(a) ? -1 : 1).collect(Collectors.toList());
        }
        // The page token is the index of the first child on the next page, as a decimal string,
        // where Drive's tokens are opaque.
        int from = query.containsKey("pageToken") ? Integer.parseInt(query.get("pageToken")) : 0;
        int to = Math.min(children.size(), from + pageSize);
        JsonObject reply = new JsonObject();
        reply.addProperty("kind", "drive#fileList");
        if (to < children.size()) {
            reply.addProperty("nextPageToken", String.valueOf(to));
        }
        JsonArray files = new JsonArray();
        for (Path child : children.subList(from, to)) {
            files.add(resource(child));
        }
        reply.add("files", files);
        return json(exchange, 200, select(reply, query.getOrDefault("fields", "kind,nextPageToken,files(kind,id,name,mimeType)")));
    }

    /** alt=media: the file's bytes, or the part a Range header asks for. */
    private int media(HttpExchange exchange, Path file) throws IOException {
        byte[] bytes = Files.readAllBytes(file);
        String range = exchange.getRequestHeaders().getFirst("Range");
        int status = 200;
        int first = 0;
        int last = bytes.length - 1;
        if (range != null && range.startsWith("bytes=")) {
            String[] ends = range.substring("bytes=".length()).split("-", 2);
            first = Integer.parseInt(ends[0]);
            if (!ends[1].isEmpty()) {
                last = (int) Math.min(last, Long.parseLong(ends[1]));
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + bytes.length);
        }
        exchange.getResponseHeaders().set("Content-Type", mimeType(file));
        exchange.sendResponseHeaders(status, last - first + 1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes, first, last - first + 1);
        }
        return status;
    }

    /** files.create, resumable: the metadata opens a session at the Location it answers. */
    private int startUpload(HttpExchange exchange, Map<String, String> query) throws IOException {
        JsonObject metadata = JsonParser.parseString(new String(body(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
        Path dir = folder;
        if (metadata.has("parents")) {
            dir = file(metadata.getAsJsonArray("parents").get(0).getAsString());
        }
        if (dir == null || !metadata.has("name")) {
            return error(exchange, 400, "Invalid Value: parents or name");
        }
        Upload upload = new Upload();
        // Only the first parent is used, and the name is cut to its last path element, so a name
        // with slashes that Drive would keep whole becomes its final segment.
        upload.target = dir.resolve(Paths.get(metadata.get("name").getAsString()).getFileName().toString());
        // X-Upload-Content-Length is required here: without it parseLong throws and handle answers
        // 500, while Drive lets a resumable session start without it.
        upload.length = Long.parseLong(exchange.getRequestHeaders().getFirst("X-Upload-Content-Length"));
        String id = UUID.randomUUID().toString();
        uploads.put(id, upload);
        exchange.getResponseHeaders().set("Location", "http://" + exchange.getRequestHeaders().getFirst("Host")
                + "/upload/drive/v3/files?uploadType=resumable&upload_id=" + id);
        exchange.sendResponseHeaders(200, -1);
        return 200;
    }

    /** A chunk of a resumable upload ("Content-Range: bytes a-b/total"); the last one writes the file. */
    private int putChunk(HttpExchange exchange, String id) throws IOException {
        Upload upload = id == null ? null : uploads.get(id);
        if (upload == null) {
            return error(exchange, 404, "Upload not found");
        }
        byte[] chunk = body(exchange);
        String range = exchange.getRequestHeaders().getFirst("Content-Range");
        Matcher bytes = Pattern.compile("bytes (\\d+)-\\d+/\\d+").matcher(range == null ? "" : range);
        if (bytes.matches() && Long.parseLong(bytes.group(1)) == upload.received.size()) {
            upload.received.write(chunk);
        }
        if (upload.received.size() < upload.length) {
            if (upload.received.size() > 0) {
                exchange.getResponseHeaders().set("Range", "bytes=0-" + (upload.received.size() - 1));
            }
            exchange.sendResponseHeaders(308, -1);
            return 308;
        }
        // An existing file of the same name in that folder is overwritten, whereas Drive would
        // create a second file beside it.
        Files.write(upload.target, upload.received.toByteArray());
        uploads.remove(id);
        return json(exchange, 200, select(resource(upload.target), "kind,id,name,mimeType"));
    }

    /** A request's body, unzipped when the client sent it gzip-encoded (as Google's client does). */
    private static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        return in.readAllBytes();
    }

    /** The file of an id ("root" too), inside the folder; null when there is none. */
    private Path file(String id) {
        if (id.equals("root") || id.equals(ROOT_ID)) {
            return folder;
        }
        try {
            Path file = folder.resolve(new String(Base64.getUrlDecoder().decode(id), StandardCharsets.UTF_8)).normalize();
            return file.startsWith(folder) && Files.exists(file) ? file : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Ids are the unpadded URL-safe Base64 of the path relative to the folder, so unlike Drive's
     * opaque ids they change when a file is renamed or moved.
     */
    private String id(Path file) {
        String relative = folder.relativize(file).toString();
        return relative.isEmpty() ? ROOT_ID
                : Base64.getUrlEncoder().withoutPadding().encodeToString(relative.getBytes(StandardCharsets.UTF_8));
    }

    private static String mimeType(Path file) {
        if (Files.isDirectory(file)) {
            return FOLDER_TYPE;
        }
        String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
        return type == null ? "application/octet-stream" : type;
    }

    /** A file's Drive resource, all the fields this stand-in knows. */
    private JsonObject resource(Path file) throws IOException {
        JsonObject resource = new JsonObject();
        resource.addProperty("kind", "drive#file");
        resource.addProperty("id", id(file));
        resource.addProperty("name", file.equals(folder) ? "My Drive" : file.getFileName().toString());
        resource.addProperty("mimeType", mimeType(file));
        if (!Files.isDirectory(file)) {
            resource.addProperty("size", String.valueOf(Files.size(file)));
        }
        // Both times are the file's last-modified time, so createdTime here never differs from
        // modifiedTime as it can in Drive.
        String time = Files.getLastModifiedTime(file).toInstant().truncatedTo(ChronoUnit.MILLIS).toString();
        resource.addProperty("createdTime", time);
        resource.addProperty("modifiedTime", time);
        // webViewLink points at this server's alt=media download of the file rather than at a page
        // for viewing it.
        resource.addProperty("webViewLink", "http://" + server.getAddress().getHostString() + ":"
                + server.getAddress().getPort() + "/drive/v3/files/" + id(file) + "?alt=media");
        return resource;
    }

    /**
     * The part of a resource that a fields parameter names: "size", "id,name",
     * "nextPageToken,files(id,name)", "*".
     */
    static JsonElement select(JsonElement value, String fields) {
        if (!value.isJsonObject() || fields.trim().equals("*")) {
            if (value.isJsonArray()) {
                JsonArray selected = new JsonArray();
                value.getAsJsonArray().forEach(item -> selected.add(select(item, fields)));
                return selected;
            }
            return value;
        }
        JsonObject selected = new JsonObject();
        for (Map.Entry<String, String> field : split(fields).entrySet()) {
            JsonElement member = value.getAsJsonObject().get(field.getKey());
            if (member != null) {
                selected.add(field.getKey(), field.getValue() == null ? member : select(member, field.getValue()));
            }
        }
        return selected;
    }

    /** "a,b(c,d)" gives a → null, b → "c,d". */
    private static Map<String, String> split(String fields) {
        Map<String, String> names = new LinkedHashMap<>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i <= fields.length(); i++) {
            char c = i < fields.length() ? fields.charAt(i) : ',';
            depth += c == '(' ? 1 : c == ')' ? -1 : 0;
            if (c == ',' && depth == 0) {
                String field = fields.substring(start, i).trim();
                int open = field.indexOf('(');
                if (open < 0) {
                    names.put(field, null);
                } else {
                    names.put(field.substring(0, open).trim(), field.substring(open + 1, field.length() - 1));
                }
                start = i + 1;
            }
        }
        return names;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static int json(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        return status;
    }

    /** Drive's error form: {"error":{"code":..,"message":..,"errors":[..]}}. */
    private static int error(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", status);
        error.addProperty("message", message);
        JsonObject reason = new JsonObject();
        reason.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(reason);
        error.add("errors", errors);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return json(exchange, status, body);
    }

    /**
     * java gdrive.DriveServer [--port 9420] [--folder target/gdrive] [--token T]... [--page-size 100]:
     * an empty or new folder gets the sample drive first.
     */
    public static void main(String[] args) throws Exception {
        Map<String, List<String>> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            options.computeIfAbsent(args[i].replaceFirst("^--", ""), k -> new ArrayList<>()).add(args[i + 1]);
        }
        Path folder = Paths.get(options.getOrDefault("folder", List.of("target/gdrive")).get(0));
        Files.createDirectories(folder);
        try (Stream<Path> all = Files.list(folder)) {
            if (all.findAny().isEmpty()) {
                copySample(folder);
            }
        }
        start(Integer.parseInt(options.getOrDefault("port", List.of("9420")).get(0)), folder,
                new HashSet<>(options.getOrDefault("token", List.of("drive-token"))),
                Integer.parseInt(options.getOrDefault("page-size", List.of("100")).get(0)));
        Thread.currentThread().join();
    }
}
