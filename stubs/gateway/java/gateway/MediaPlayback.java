package gateway;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The gateway's media player, as far as the app's <Play> commands on the control channel (9985)
 * reach it: each command is logged and kept; a play (operation 14) of a file whose URL names the
 * phone's server in full (https://address:port/path) is fetched from that server, as the player
 * would stream it, and the bytes it got are logged. The phone's file server has a self-signed
 * certificate; the gateway trusts it as its admin installed it (the setting phone.truststore).
 * The room's media state (GetStatus Multimedia) is Room's.
 */
public final class MediaPlayback {

    private static final Pattern FILE = Pattern.compile("<File>(.*?)</File>");

    private final Settings settings;
    private final List<String> commands = new ArrayList<>();
    private final List<String> fetched = new ArrayList<>();

    MediaPlayback(Settings settings) {
        this.settings = settings;
    }

    /** A <Play> command: its operation (EVideoPlayStatus) and the <File>s it names. */
    void command(int id, String operation, String play) {
        List<String> files = new ArrayList<>();
        Matcher file = FILE.matcher(play);
        while (file.find()) {
            if (!file.group(1).isEmpty()) {
                files.add(file.group(1));
            }
        }
        String position = ControlServer.field(play, "UserHandle");
        synchronized (this) {
            commands.add(operation + (operation.equals("22") ? " " + position : "") + (files.isEmpty() ? "" : " " + String.join(" ", files)));
        }
        if (operation.equals("14")) {
            for (String url : files) {
                Thread fetch = new Thread(() -> fetch(id, url), "gateway-media-fetch");
                fetch.setDaemon(true);
                fetch.start();
            }
        }
    }

    private void fetch(int id, String url) {
        URI uri;
        try {
            uri = new URI(url);
        } catch (Exception e) {
            uri = null;
        }
        if (uri == null || !"https".equals(uri.getScheme()) || uri.getPort() < 0) {
            Gateway.log("media: #" + id + " plays " + url + (uri == null ? " (not a URL it can fetch)" : ""));
            return;
        }
        try {
            HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
            connection.setSSLSocketFactory(phoneTrust().getSocketFactory());
            connection.setRequestProperty("Range", "bytes=0-");
            long bytes = 0;
            int status = connection.getResponseCode();
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    bytes += read;
                }
            }
            String result = status + " " + bytes;
            synchronized (this) {
                fetched.add(uri.getPath() + " " + result);
            }
            Gateway.log("media: #" + id + " fetched " + url + ": " + status + ", " + bytes + " bytes");
        } catch (Exception e) {
            synchronized (this) {
                fetched.add(uri.getPath() + " " + e);
            }
            Gateway.log("media: #" + id + " fetching " + url + ": " + e);
        }
    }

    private SSLContext phoneTrust() throws Exception {
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(settings.file("phone.truststore"))) {
            trusted.load(in, settings.get("phone.truststore.password").toCharArray());
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        return tls;
    }

    /** Every <Play> command read: "operation [position] [file ...]". */
    public synchronized List<String> commands() {
        return new ArrayList<>(commands);
    }

    /** Every file fetched from the phone: "path status bytes", or "path error". */
    public synchronized List<String> fetched() {
        return new ArrayList<>(fetched);
    }
}
