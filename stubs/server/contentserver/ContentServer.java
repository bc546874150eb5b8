/*
 * Stand-in for the app's content servers (console.example, console.app.example, app.example,
 * grouping.example, backend.example, legal.example), which cannot be reached from this machine.
 * One HTTPS server on 127.0.0.1 answers every host named in stubs/server/hosts; the JVM sends
 * those names here with -Djdk.net.hosts.file=stubs/server/hosts, so the app's urls stay as written.
 *
 * Answers come from files only: a request for https://<host>/<path>?<query> is answered with the
 * first file that exists of
 *   data/<host>/<path>~<name>=<value>.<ext>   (a variant, for a query parameter name=value)
 *   data/<host>/<path>                        (as named, e.g. an image or a .html page)
 *   data/<host>/<path>.json, data/<host>/<path>.html
 *   data/_default/image.png                   (for any *.png/.jpg/.jpeg/.gif/.webp path)
 *   data/_default/page.html                   (for any other *.php page)
 * and 404 otherwise. What is POSTed is kept in target/contentserver/received.log (one line per
 * request) and is answered like a GET; GET /received?path=<path> on any host serves it back.
 * The certificate is made with keytool at first start, for the names in the hosts file.
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class ContentServer {
    private static final String PASS = "contentserver";
    private static ContentServer running;

    private final File dataDir;
    private final File receivedLog;
    private HttpsServer server;
    private int port;
    private File keyStore;

    private ContentServer(File stubsDir, File workDir) {
        this.dataDir = new File(stubsDir, "data");
        this.receivedLog = new File(workDir, "received.log");
    }

    /** Starts the server on port 443 (or -Dcontentserver.port) once per JVM and installs trust. */
    public static synchronized ContentServer start() {
        return start(Integer.getInteger("contentserver.port", 443));
    }

    public static synchronized ContentServer start(int port) {
        if (running != null) {
            // the server of another JVM this one was using may have stopped since: take the port over
            try {
                running.claimPort(false);
            } catch (Exception e) {
                throw new IllegalStateException("content server failed to start", e);
            }
            return running;
        }
        try {
            // stubs/server is where -Djdk.net.hosts.file points, else under the working directory.
            String hostsFile = System.getProperty("jdk.net.hosts.file");
            File stubsDir = hostsFile != null ? new File(hostsFile).getAbsoluteFile().getParentFile()
                    : new File(System.getProperty("user.dir"), "stubs/server");
            File workDir = new File(stubsDir, "../../target/contentserver").getCanonicalFile();
            workDir.mkdirs();
            ContentServer cs = new ContentServer(stubsDir, workDir);
            List<String> hosts = readHosts(new File(stubsDir, "hosts"));
            File keyStore = new File(workDir, "server-" + Integer.toHexString(hosts.hashCode()) + ".jks");
            File trustStore = new File(workDir, "trust-" + Integer.toHexString(hosts.hashCode()) + ".jks");
            if (!keyStore.exists() || !trustStore.exists()) {
                makeCertificate(hosts, keyStore, trustStore);
            }
            if (!Boolean.getBoolean("contentserver.running")) {
                initJdkTls();
            }
            installTrust(trustStore);
            cs.port = port;
            cs.keyStore = keyStore;
            if (!cs.claimPort(true)) {
                System.err.println("contentserver: port " + port + " in use, using the server there");
            }
            running = cs;
            return cs;
        } catch (Exception e) {
            throw new IllegalStateException("content server failed to start", e);
        }
    }

    /** Bodies POSTed to a path ("/a/b.php", "host/a/b.php" or a full url), oldest first. */
    public List<String> received(String path) {
        String want = path.replaceFirst("^https?://", "").replaceFirst("\\?.*$", "");
        List<String> bodies = new ArrayList<>();
        try {
            if (!receivedLog.exists()) {
                return bodies;
            }
            for (String line : Files.readAllLines(receivedLog.toPath(), StandardCharsets.UTF_8)) {
                int tab = line.indexOf('\t');
                String key = line.substring(0, tab);
                if (key.equals(want) || (want.startsWith("/") && key.endsWith(want))) {
                    bodies.add(line.substring(tab + 1).replace("\\n", "\n").replace("\\r", "\r").replace("\\\\", "\\"));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bodies;
    }

    /** The form fields of each urlencoded body POSTed to a path. */
    public List<Map<String, String>> receivedForms(String path) {
        List<Map<String, String>> forms = new ArrayList<>();
        for (String body : received(path)) {
            forms.add(parseQuery(body));
        }
        return forms;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            System.clearProperty("contentserver.running");
        }
        running = null;
    }

    /**
     * Listens on the port unless a server of this JVM, started from another class loader (another
     * Robolectric sandbox), already does. When another JVM's server holds it, this instance only
     * reads what that one keeps in the same received.log, and tries again at the next start().
     */
    private synchronized boolean claimPort(boolean clearLog) throws Exception {
        if (server != null || Boolean.getBoolean("contentserver.running")) {
            return true;
        }
        try {
            listen(port, keyStore, clearLog);
            System.setProperty("contentserver.running", "true");
            return true;
        } catch (BindException e) {
            return false;
        }
    }

    private void listen(int port, File keyStore, boolean clearLog) throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, PASS.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        // Binds to loopback only, so only this machine reaches it, unlike the public hosts it
        // answers for.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "contentserver");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        if (clearLog) {
            receivedLog.delete();
        }
        server.start();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            if (path.equals("/received")) {
                StringBuilder json = new StringBuilder("[");
                for (String body : received(String.valueOf(query.get("path")))) {
                    json.append(json.length() > 1 ? "," : "").append('"').append(jsonEscape(body)).append('"');
                }
                send(ex, 200, "application/json; charset=utf-8", json.append(']').toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (ex.getRequestMethod().equals("POST") || ex.getRequestMethod().equals("PUT")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String line = host + path + "\t" + body.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r") + "\n";
                synchronized (ContentServer.class) {
                    Files.write(receivedLog.toPath(), line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                }
            }
            File file = find(host, path, query);
            if (file == null) {
                send(ex, 404, "text/plain", ("no data file for " + host + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private File find(String host, String path, Map<String, String> query) {
        if (host.contains("..") || path.contains("..")) {
            return null;
        }
        File base = new File(dataDir, host + path);
        List<File> candidates = new ArrayList<>();
        for (Map.Entry<String, String> q : query.entrySet()) {
            for (String ext : new String[]{".json", ".html", ""}) {
                candidates.add(new File(base.getPath() + "~" + q.getKey() + "=" + q.getValue() + ext));
            }
        }
        candidates.add(base);
        candidates.add(new File(base.getPath() + ".json"));
        candidates.add(new File(base.getPath() + ".html"));
        String lower = path.toLowerCase();
        if (lower.matches(".*\\.(png|jpe?g|gif|webp)$")) {
            candidates.add(new File(dataDir, "_default/image.png"));
        } else if (lower.endsWith(".php")) {
            candidates.add(new File(dataDir, "_default/page.html"));
        }
        for (File f : candidates) {
            if (f.isFile()) {
                return f;
            }
        }
        return null;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) return "application/json; charset=utf-8";
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        if (name.endsWith(".gif")) return "image/gif";
        if (name.endsWith(".webp")) return "image/webp";
        return "application/octet-stream";
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String jsonEscape(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.toString();
    }

    private static List<String> readHosts(File hostsFile) throws IOException {
        List<String> hosts = new ArrayList<>();
        for (String line : Files.readAllLines(hostsFile.toPath(), StandardCharsets.UTF_8)) {
            String[] parts = line.replaceFirst("#.*", "").trim().split("\\s+");
            for (int i = 1; i < parts.length; i++) {
                hosts.add(parts[i]);
            }
        }
        return hosts;
    }

    /** keytool makes the key pair with every host as a SAN; the trust store holds its certificate. */
    private static void makeCertificate(List<String> hosts, File keyStore, File trustStore) throws Exception {
        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
        for (String h : hosts) {
            san.append(",dns:").append(h);
        }
        keyStore.delete();
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        // The certificate is self-signed, valid for 3650 days, and trusted only through
        // installTrust; a device trusts real hosts through certificates that a certificate
        // authority issued.
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "contentserver", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + hosts.get(0), "-ext", san.toString(),
                "-storetype", "JKS", "-keystore", keyStore.getPath(), "-storepass", PASS, "-keypass", PASS)
                .redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        p.getInputStream().transferTo(out);
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + out);
        }
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, PASS.toCharArray());
        }
        KeyStore ts = KeyStore.getInstance("JKS");
        ts.load(null, null);
        ts.setCertificateEntry("contentserver", ks.getCertificate("contentserver"));
        try (OutputStream o = new FileOutputStream(trustStore)) {
            ts.store(o, PASS.toCharArray());
        }
    }

    /**
     * Robolectric puts Conscrypt first among the providers; the JDK's TLS classes, if first
     * loaded then, fail in their static set-up (Conscrypt's "EC" parameters reject some named
     * curves) and TLS of the JDK is lost for the JVM. Load them once with only the JDK's own
     * providers in place, then put the others back where they were.
     */
    private static void initJdkTls() throws Exception {
        Provider[] all = Security.getProviders();
        List<Integer> moved = new ArrayList<>();
        for (int i = 0; i < all.length; i++) {
            if (!all[i].getClass().getModule().isNamed()) {
                moved.add(i);
                Security.removeProvider(all[i].getName());
            }
        }
        try {
            SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
            ctx.init(null, null, null);
            ctx.createSSLEngine().getSSLParameters();
        } finally {
            for (int i : moved) {
                Security.insertProviderAt(all[i], i + 1);
            }
        }
    }

    /**
     * Every client the app uses builds its trust from the default trust store (loopj's
     * SSLContexts.createDefault, Ion's SSLContext "Default", OkHttp's platform trust manager) or
     * from the default SSLContext (HttpsURLConnection): point both at the certificate. The default
     * trust store is read once, so this must come before the JVM's first TLS connection.
     */
    private static void installTrust(File trustStore) throws Exception {
        System.setProperty("javax.net.ssl.trustStore", trustStore.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASS);
        System.setProperty("javax.net.ssl.trustStoreType", "JKS");
        KeyStore ts = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(trustStore)) {
            ts.load(in, PASS.toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        tmf.init(ts);
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(ctx);
        HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
    }

    /** Runs the server alone: java -Djdk.net.hosts.file=stubs/server/hosts -cp ... contentserver.ContentServer [port] */
    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("contentserver.port", 443));
        System.out.println("content server running; Ctrl-C stops it");
        Thread.currentThread().join();
    }
}
