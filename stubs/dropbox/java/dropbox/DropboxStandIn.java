/*
 * Serves a local folder over HTTPS as a small set of Dropbox API v2 routes, plus a sign-in page
 * and a PKCE token endpoint. Tokens, pending sign-ins, one-time codes, upload sessions and shared
 * links live only in memory, for the life of one server. handle routes each request by its path
 * and checks the bearer token on every /2/ call. It turns a Refusal into that status and JSON
 * body, and any runtime error into a plain 400.
 */
package dropbox;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import gateway.Settings;

/**
 * A plain stand-in for Dropbox's servers, which can't be reached from here: over TLS (the stand-in
 * gateway's key, SAN 127.0.0.1) it serves, on the address the app's setting dropbox.properties
 * names, the API v2 calls the app makes, over a local folder: files/list_folder, files/download,
 * files/upload, files/upload_session/start|append_v2|finish, sharing/list_shared_links,
 * sharing/create_shared_link_with_settings, auth/token/revoke. Its sign-in is a sign-in service,
 * not rebuilt: a page that asks to allow the app (1/connect) and the PKCE token answer
 * (oauth2/token), so that the app's own steps run. README.md beside the sources.
 *
 * From a test: {@code DropboxStandIn dropbox = DropboxStandIn.start(folder);} ... {@code dropbox.stop();}
 */
public final class DropboxStandIn {

    /** What the folder holds at the start, copied into a folder that does not exist yet. */
    public static final File SEED = new File("stubs/dropbox/files");

    /** The SDK's URLs are https://<host>/..., with no port. */
    public static final int PORT = 443;

    private static final String USER = "1";
    private static final String ACCOUNT = "dbid:standin-user";

    private final File root;
    private final HttpsServer server;
    private final ExecutorService threads = Executors.newCachedThreadPool();
    private final Gson gson = new Gson();
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<>());
    private final Map<String, String[]> signIns = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, String[]> codes = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, ByteArrayOutputStream> sessions = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, String> links = Collections.synchronizedMap(new HashMap<>());
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());

    private DropboxStandIn(File root, HttpsServer server) {
        this.root = root;
        this.server = server;
    }

    /** Listens where the app's dropbox.properties points and serves the folder (seeded if new). */
    public static DropboxStandIn start(File folder) throws Exception {
        if (!folder.exists()) {
            copy(SEED.toPath(), folder.toPath());
        }
        Properties app = new Properties();
        try (InputStream in = DropboxStandIn.class.getResourceAsStream("/dropbox.properties")) {
            app.load(in);
        }
        String host = app.getProperty("dropbox.host.api");
        for (String name : new String[]{"content", "web", "notify"}) {
            // Dropbox answers on separate hosts for the API, content, web and notify; this server
            // accepts only a setup where all four name one address.
            if (!app.getProperty("dropbox.host." + name).equals(host)) {
                throw new IllegalArgumentException("dropbox.properties: the stand-in serves the four hosts on one address");
            }
        }
        Settings gateway = Settings.defaults();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(gateway.file("keystore"))) {
            keys.load(in, gateway.get("keystore.password").toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, gateway.get("keystore.password").toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(host, PORT), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        DropboxStandIn dropbox = new DropboxStandIn(folder, server);
        server.createContext("/", dropbox::handle);
        server.setExecutor(dropbox.threads);
        server.start();
        dropbox.log("listening on " + host + ":" + PORT + ", serving " + folder);
        return dropbox;
    }

    public void stop() {
        server.stop(0);
        threads.shutdownNow();
        log("stopped");
    }

    /** The folder it serves. */
    public File folder() {
        return root;
    }

    /** The access tokens in force. */
    public Set<String> tokens() {
        return new HashSet<>(tokens);
    }

    /** What it did, a line a request. */
    public List<String> log() {
        return new ArrayList<>(log);
    }

    private void log(String line) {
        log.add(line);
        System.out.println("[dropbox] " + line);
    }

    private static void copy(Path from, Path to) throws IOException {
        Files.createDirectories(to);
        try (var files = Files.list(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                if (Files.isDirectory(file)) {
                    copy(file, to.resolve(file.getFileName()));
                } else {
                    Files.copy(file, to.resolve(file.getFileName()), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    // ------------------------------------------------------------------ requests

    /** An answer other than 200: the status and its JSON body. */
    private static final class Refusal extends Exception {
        final int status;
        final String body;

        Refusal(int status, String body) {
            super(body);
            this.status = status;
            this.body = body;
        }
    }

    /** A 409 with Dropbox's error form: the summary and the error's tags, outermost first. */
    private Refusal error(String... tags) {
        JsonObject error = null;
        for (int i = tags.length - 1; i >= 0; i--) {
            JsonObject outer = new JsonObject();
            outer.addProperty(".tag", tags[i]);
            if (error != null) {
                outer.add(tags[i], error);
            }
            error = outer;
        }
        JsonObject body = new JsonObject();
        body.addProperty("error_summary", String.join("/", tags) + "/");
        body.add("error", error);
        return new Refusal(409, body.toString());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/1/connect")) {
                signInPage(exchange);
            } else if (path.startsWith("/1/connect/")) {
                signInAnswer(exchange, path.substring("/1/connect/".length()));
            } else if (path.equals("/oauth2/token")) {
                token(exchange);
            } else if (path.startsWith("/2/")) {
                String token = exchange.getRequestHeaders().getFirst("Authorization");
                if (token == null || !tokens.contains(token.replaceFirst("^Bearer ", ""))) {
                    log(path + ": refused, no valid access token");
                    throw new Refusal(401, "{\"error_summary\":\"invalid_access_token/\",\"error\":{\".tag\":\"invalid_access_token\"}}");
                }
                api(exchange, path.substring(3), token.replaceFirst("^Bearer ", ""));
            } else {
                throw new Refusal(404, "{\"error_summary\":\"not_found/\"}");
            }
        } catch (Refusal refusal) {
            reply(exchange, refusal.status, "application/json", refusal.body.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            log(path + ": " + e);
            reply(exchange, 400, "text/plain", ("Error in call to API function \"" + path + "\": " + e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String text) {
        Map<String, String> values = new LinkedHashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    // ------------------------------------------------------------------ sign-in (a plain stand-in)

    /**
     * The page the app's sign-in opens in the browser: it names the app's key and offers Allow and
     * Cancel. Its request (key, state, PKCE challenge) is kept under an id the two links carry.
     */
    private void signInPage(HttpExchange exchange) throws IOException {
        Map<String, String> asked = query(exchange.getRequestURI().getRawQuery());
        Map<String, String> extra = query(asked.get("extra_query_params"));
        String id = UUID.randomUUID().toString();
        signIns.put(id, new String[]{asked.get("k"), asked.get("state"), extra.get("code_challenge")});
        log("sign-in page for app " + asked.get("k"));
        String page = "<html><body><p>Stand-in Dropbox: allow the app " + asked.get("k") + " to reach your files?</p>"
                + "<a href=\"/1/connect/allow?id=" + id + "\">Allow</a> <a href=\"/1/connect/cancel?id=" + id + "\">Cancel</a>"
                + "</body></html>";
        reply(exchange, 200, "text/html", page.getBytes(StandardCharsets.UTF_8));
    }

    /** Allow or Cancel: back to the app by its db-<key> scheme, with a one-time code when allowed. */
    private void signInAnswer(HttpExchange exchange, String answer) throws IOException, Refusal {
        String[] asked = signIns.remove(query(exchange.getRequestURI().getRawQuery()).get("id"));
        if (asked == null) {
            throw new Refusal(400, "{\"error\":\"invalid_request\"}");
        }
        String back = "db-" + asked[0] + "://1/";
        if (answer.equals("allow")) {
            String code = UUID.randomUUID().toString();
            codes.put(code, new String[]{asked[0], asked[2]});
            back += "connect?oauth_token=" + encode("oauth2code:") + "&oauth_token_secret=" + code
                    + "&uid=" + USER + "&state=" + encode(asked[1]);
            log("sign-in allowed for app " + asked[0]);
        } else {
            back += "cancel?state=" + encode(asked[1]);
            log("sign-in cancelled for app " + asked[0]);
        }
        exchange.getResponseHeaders().set("Location", back);
        reply(exchange, 302, "text/plain", new byte[0]);
    }

    /** The PKCE token answer: the code once, for the app it was given to, with the verifier of its challenge. */
    private void token(HttpExchange exchange) throws IOException, Refusal {
        Map<String, String> form = query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        // Only the authorization_code grant is honoured. Dropbox also exchanges a refresh token
        // for a new access token, but here the refresh token in the answer is never stored, and
        // such a request is refused.
        String[] given = codes.remove(form.getOrDefault("code", ""));
        if (!"authorization_code".equals(form.get("grant_type")) || given == null || !given[0].equals(form.get("client_id"))
                || !given[1].equals(challenge(form.getOrDefault("code_verifier", "")))) {
            log("token refused");
            throw new Refusal(400, "{\"error\":\"invalid_grant\",\"error_description\":\"code doesn't exist or has expired\"}");
        }
        String token = "sl." + UUID.randomUUID();
        tokens.add(token);
        log("access token issued to app " + given[0]);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", token);
        answer.addProperty("token_type", "bearer");
        // expires_in is reported, but a token here stays valid until revoked or the server stops,
        // unlike a Dropbox access token, which expires.
        answer.addProperty("expires_in", 14400);
        answer.addProperty("refresh_token", UUID.randomUUID().toString());
        answer.addProperty("scope", "files.content.read files.content.write sharing.write");
        answer.addProperty("uid", USER);
        answer.addProperty("account_id", ACCOUNT);
        reply(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String challenge(String verifier) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ API v2

    private void api(HttpExchange exchange, String route, String token) throws IOException, Refusal {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String header = exchange.getRequestHeaders().getFirst("Dropbox-API-Arg");
        JsonElement arg = JsonParser.parseString(header != null ? header : new String(body, StandardCharsets.UTF_8));
        JsonObject args = arg.isJsonObject() ? arg.getAsJsonObject() : new JsonObject();
        Object answer;
        switch (route) {
            case "files/list_folder":
                answer = listFolder(args.get("path").getAsString());
                break;
            case "files/download": {
                File file = existing(args.get("path").getAsString());
                if (file.isDirectory()) {
                    throw error("path", "not_file");
                }
                log("download " + args.get("path").getAsString() + " (" + file.length() + " bytes)");
                exchange.getResponseHeaders().set("Dropbox-API-Result", gson.toJson(metadata(file)));
                reply(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                return;
            }
            case "files/upload":
                answer = write(args, body);
                break;
            case "files/upload_session/start": {
                String session = UUID.randomUUID().toString();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bytes.write(body);
                sessions.put(session, bytes);
                log("upload session started with " + body.length + " bytes");
                answer = Map.of("session_id", session);
                break;
            }
            case "files/upload_session/append_v2":
                append(args.getAsJsonObject("cursor"), body, false);
                answer = null;
                break;
            case "files/upload_session/finish": {
                ByteArrayOutputStream bytes = append(args.getAsJsonObject("cursor"), body, true);
                sessions.remove(args.getAsJsonObject("cursor").get("session_id").getAsString());
                answer = write(args.getAsJsonObject("commit"), bytes.toByteArray());
                break;
            }
            case "sharing/list_shared_links": {
                String path = args.get("path").getAsString();
                File file = existing(path);
                String url = links.get(relative(file));
                log("shared links of " + path + ": " + (url == null ? "none" : url));
                answer = Map.of("links", url == null ? List.of() : List.of(link(file, url)), "has_more", false);
                break;
            }
            case "sharing/create_shared_link_with_settings": {
                String path = args.get("path").getAsString();
                File file = existing(path);
                if (links.containsKey(relative(file))) {
                    throw error("shared_link_already_exists");
                }
                String url = "https://" + exchange.getLocalAddress().getHostString() + "/s/" + UUID.randomUUID().toString().substring(0, 15) + "/" + encode(file.getName()) + "?dl=0";
                links.put(relative(file), url);
                log("shared link made for " + path + ": " + url);
                answer = link(file, url);
                break;
            }
            case "auth/token/revoke":
                tokens.remove(token);
                log("access token revoked");
                answer = null;
                break;
            default:
                throw new Refusal(400, "{\"error_summary\":\"unknown route " + route + "\"}");
        }
        reply(exchange, 200, "application/json", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    /** The file a Dropbox path ("" or "/a/b") names under the folder, whether it is there or not. */
    private File file(String path) throws Refusal {
        if (!path.isEmpty() && (!path.startsWith("/") || Arrays.asList(path.split("/")).contains(".."))) {
            throw error("path", "malformed_path");
        }
        // Paths are resolved as the local file system resolves them, so case may matter here,
        // while Dropbox paths are case-insensitive.
        return new File(root, path);
    }

    private File existing(String path) throws Refusal {
        File file = file(path);
        if (!file.exists()) {
            log(path + ": not found");
            throw error("path", "not_found");
        }
        return file;
    }

    private String relative(File file) {
        return root.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
    }

    private Map<String, Object> listFolder(String path) throws Refusal {
        File folder = existing(path);
        if (!folder.isDirectory()) {
            throw error("path", "not_folder");
        }
        File[] files = folder.listFiles();
        Arrays.sort(files);
        List<Map<String, Object>> entries = new ArrayList<>();
        for (File file : files) {
            entries.add(metadata(file));
        }
        log("list_folder \"" + path + "\": " + entries.size() + " entries");
        // Every entry comes in one answer with has_more false, and there is no
        // list_folder/continue route, so the cursor cannot be followed as a Dropbox cursor can.
        return Map.of("entries", entries, "cursor", Base64.getEncoder().encodeToString(("list_folder:" + path).getBytes(StandardCharsets.UTF_8)),
                "has_more", false);
    }

    /** A file's or folder's metadata as Dropbox gives it. */
    private Map<String, Object> metadata(File file) {
        String path = "/" + relative(file);
        Map<String, Object> metadata = new LinkedHashMap<>();
        metadata.put(".tag", file.isDirectory() ? "folder" : "file");
        metadata.put("name", file.getName());
        metadata.put("path_lower", path.toLowerCase());
        metadata.put("path_display", path);
        // The id is derived from the lowercased path, so moving or renaming a file changes it,
        // whereas a Dropbox id stays with the file.
        metadata.put("id", "id:" + Integer.toHexString(path.toLowerCase().hashCode()));
        if (!file.isDirectory()) {
            metadata.put("client_modified", time(file.lastModified()));
            metadata.put("server_modified", time(file.lastModified()));
            metadata.put("rev", String.format("%012x", file.lastModified()));
            metadata.put("size", file.length());
        }
        return metadata;
    }

    private static String time(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private Map<String, Object> link(File file, String url) {
        Map<String, Object> link = metadata(file);
        link.remove("path_display");
        link.put("url", url);
        link.put("link_permissions", Map.of("can_revoke", true));
        return link;
    }

    /**
     * A session's bytes with these appended, when the cursor's offset is where the session stands
     * (the errors of finish wrap those of append in lookup_failed).
     */
    private ByteArrayOutputStream append(JsonObject cursor, byte[] body, boolean finishing) throws Refusal {
        ByteArrayOutputStream bytes = sessions.get(cursor.get("session_id").getAsString());
        if (bytes == null) {
            throw finishing ? error("lookup_failed", "not_found") : error("not_found");
        }
        long offset = cursor.get("offset").getAsLong();
        if (offset != bytes.size()) {
            log("upload session: offset " + offset + " where it stands at " + bytes.size());
            JsonObject refused = JsonParser.parseString((finishing ? error("lookup_failed", "incorrect_offset")
                    : error("incorrect_offset")).body).getAsJsonObject();
            JsonObject error = refused.getAsJsonObject("error");
            (finishing ? error.getAsJsonObject("lookup_failed") : error).addProperty("correct_offset", bytes.size());
            throw new Refusal(409, refused.toString());
        }
        bytes.write(body, 0, body.length);
        log("upload session at offset " + offset + ": " + body.length + " bytes more");
        return bytes;
    }

    /** Writes the bytes at the commit's path in its mode (add keeps an existing file, overwrite replaces it). */
    private Map<String, Object> write(JsonObject commit, byte[] bytes) throws IOException, Refusal {
        String path = commit.get("path").getAsString();
        JsonElement mode = commit.get("mode");
        // Only "overwrite" replaces an existing file. An "update" mode, which Dropbox applies when
        // its rev matches, is refused here as a conflict, like "add".
        String how = mode == null ? "add" : mode.isJsonObject() ? mode.getAsJsonObject().get(".tag").getAsString() : mode.getAsString();
        File file = file(path);
        if (file.exists() && !how.equals("overwrite")) {
            log("upload " + path + ": conflict, a file is there (mode " + how + ")");
            throw error("path", "conflict", "file");
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        log("upload " + path + " (" + bytes.length + " bytes, mode " + how + ")");
        return metadata(file);
    }
}
