// Stand-in for the app maker's servers, JDK only: the forgot-password
// mailers (POST email, password and an optional multipart file image1 to
// .../email/index.php/email/send_email[/]) and the theme/promotion feed (GET /app_theme.php).
// A mail is not sent: each one becomes a message file in the outbox folder, with its attachment
// saved beside it. The feed answers the JSON data file as it is; /icons/<name>.png answers a small
// solid-colour PNG for the feed's Icon addresses.
//
// By hand (as root, ports 80 and 443):
//   java stubs/server/standin/StandInServer.java [--http 80] [--https 443] [--outbox target/standin/outbox]
//        [--feed stubs/server/app_theme.json] [--keystore target/standin/standin.p12] [--storepass standin]
// (--https 0 or no keystore = http only). In-process (tests): StandInServer.start(80, 443, outbox, feed)
// reads the key from -Dstandin.keystore or else -Djavax.net.ssl.trustStore, with the password of
// -Djavax.net.ssl.trustStorePassword ("standin" if unset).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    /** The path the three mailers post to (with or without a trailing slash). */
    static final String MAIL_PATH = "/email/index.php/email/send_email";
    static final String FEED_PATH = "/app_theme.php";
    static final String ICON_PATH = "/icons/";

    private final File outbox;
    private final File feedJson;
    private final AtomicInteger counter = new AtomicInteger();
    private HttpServer http;
    private HttpsServer https;

    private StandInServer(File outbox, File feedJson) {
        this.outbox = outbox;
        this.feedJson = feedJson;
    }

    /**
     * Starts answering on httpPort and, unless httpsPort is 0, on httpsPort with the key of
     * -Dstandin.keystore (else -Djavax.net.ssl.trustStore).
     */
    public static StandInServer start(int httpPort, int httpsPort, File outbox, File feedJson) throws Exception {
        String keystore = System.getProperty("standin.keystore", System.getProperty("javax.net.ssl.trustStore"));
        String password = System.getProperty("javax.net.ssl.trustStorePassword", "standin");
        return start(httpPort, httpsPort, outbox, feedJson, keystore == null ? null : new File(keystore), password);
    }

    static StandInServer start(int httpPort, int httpsPort, File outbox, File feedJson, File keystore,
                               String password) throws Exception {
        if (!outbox.isDirectory() && !outbox.mkdirs()) {
            throw new IOException("cannot make outbox " + outbox);
        }
        StandInServer server = new StandInServer(outbox, feedJson);
        HttpHandler handler = server.new Handler();
        try {
            server.http = HttpServer.create();
            bind(server.http, httpPort);
            server.http.createContext("/", handler);
            server.http.start();
            if (httpsPort != 0) {
                if (keystore == null || !keystore.isFile()) {
                    throw new IOException("https needs a keystore: " + keystore);
                }
                server.https = HttpsServer.create();
                bind(server.https, httpsPort);
                server.https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore, password)));
                server.https.createContext("/", handler);
                server.https.start();
            }
        } catch (Exception e) {
            server.stop();
            throw e;
        }
        return server;
    }

    /**
     * Binds the port, waiting up to a minute while another run on this machine (e.g. another test
     * JVM) still holds it.
     */
    private static void bind(HttpServer server, int port) throws IOException, InterruptedException {
        long deadline = System.currentTimeMillis() + 60000;
        while (true) {
            try {
                server.bind(new InetSocketAddress(port), 0);
                return;
            } catch (BindException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (https != null) {
            https.stop(0);
            https = null;
        }
    }

    private static SSLContext sslContext(File keystore, String password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keystore);
        try {
            ks.load(in, password.toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private final class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                String path = exchange.getRequestURI().getPath();
                String method = exchange.getRequestMethod();
                if ("POST".equals(method) && (path.equals(MAIL_PATH) || path.equals(MAIL_PATH + "/"))) {
                    mail(exchange);
                } else if ("GET".equals(method) && path.equals(FEED_PATH)) {
                    answer(exchange, 200, "application/json", readAll(new FileInputStream(feedJson)));
                } else if ("GET".equals(method) && path.startsWith(ICON_PATH) && path.endsWith(".png")) {
                    answer(exchange, 200, "image/png", icon(path));
                } else {
                    answer(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            } catch (Exception e) {
                answer(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        }
    }

    /** Writes message-N.properties (to, password, attachment, host, path) and answers 200. */
    private void mail(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        Map<String, String> fields = new LinkedHashMap<String, String>();
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        Map<String, String> fileNames = new LinkedHashMap<String, String>();
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(body, boundary(contentType), fields, files, fileNames);
        } else {
            parseForm(new String(body, StandardCharsets.ISO_8859_1), fields);
        }
        String base = "message-" + counter.incrementAndGet();
        Properties message = new Properties();
        message.setProperty("to", value(fields.get("email")));
        message.setProperty("password", value(fields.get("password")));
        message.setProperty("host", value(exchange.getRequestHeaders().getFirst("Host")));
        message.setProperty("path", exchange.getRequestURI().getPath());
        byte[] image = files.get("image1");
        if (image != null) {
            String name = new File(value(fileNames.get("image1"))).getName();
            File attachment = new File(outbox, base + "-" + (name.isEmpty() ? "image1" : name));
            OutputStream out = new FileOutputStream(attachment);
            try {
                out.write(image);
            } finally {
                out.close();
            }
            message.setProperty("attachment", attachment.getName());
        }
        // written under a temporary name and renamed, so a reader never sees half a message
        File tmp = new File(outbox, base + ".tmp");
        Writer writer = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8);
        try {
            message.store(writer, "stand-in mail");
        } finally {
            writer.close();
        }
        if (!tmp.renameTo(new File(outbox, base + ".properties"))) {
            throw new IOException("cannot write " + base);
        }
        answer(exchange, 200, "application/json",
                "{\"status\":\"1\",\"message\":\"Email sent\"}".getBytes(StandardCharsets.UTF_8));
    }

    private static String value(String s) {
        return s == null ? "" : s;
    }

    private static void parseForm(String body, Map<String, String> fields) throws IOException {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String val = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(val, "UTF-8"));
        }
    }

    private static String boundary(String contentType) throws IOException {
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.startsWith("boundary=")) {
                String b = part.substring("boundary=".length());
                if (b.startsWith("\"") && b.endsWith("\"") && b.length() > 1) {
                    b = b.substring(1, b.length() - 1);
                }
                return b;
            }
        }
        throw new IOException("multipart without boundary");
    }

    /** Splits a multipart/form-data body into text fields and file parts. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields,
                                       Map<String, byte[]> files, Map<String, String> fileNames) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start = skipLineEnd(body, start);
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int end = next;
            // the CRLF before the delimiter belongs to the delimiter
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int contentStart = headersEnd + 4;
            if (headersEnd < 0 || headersEnd > end) {
                headersEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
                contentStart = headersEnd + 2;
            }
            if (headersEnd >= 0 && headersEnd <= end) {
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                String name = param(headers, "name");
                String fileName = param(headers, "filename");
                byte[] content = new byte[Math.max(0, end - contentStart)];
                System.arraycopy(body, contentStart, content, 0, content.length);
                if (name != null) {
                    if (fileName != null) {
                        files.put(name, content);
                        fileNames.put(name, fileName);
                    } else {
                        fields.put(name, new String(content, StandardCharsets.UTF_8));
                    }
                }
            }
            pos = next;
        }
    }

    /** A quoted parameter (name="...") of a part's Content-Disposition header. */
    private static String param(String headers, String key) {
        for (String line : headers.split("\r?\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) {
                continue;
            }
            for (String part : line.split(";")) {
                part = part.trim();
                if (part.startsWith(key + "=")) {
                    String v = part.substring(key.length() + 1);
                    if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) {
                        v = v.substring(1, v.length() - 1);
                    }
                    return v;
                }
            }
        }
        return null;
    }

    private static int skipLineEnd(byte[] b, int i) {
        if (i < b.length && b[i] == '\r') {
            i++;
        }
        if (i < b.length && b[i] == '\n') {
            i++;
        }
        return i;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A 48x48 PNG in one colour taken from the icon's name, so different icons look different. */
    private static byte[] icon(String path) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static void answer(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws Exception {
        int httpPort = 80;
        int httpsPort = 443;
        File outbox = new File("target/standin/outbox");
        File feed = new File("stubs/server/app_theme.json");
        File keystore = new File("target/standin/standin.p12");
        String password = "standin";
        for (int i = 0; i + 1 < args.length; i += 2) {
            String v = args[i + 1];
            if ("--http".equals(args[i])) {
                httpPort = Integer.parseInt(v);
            } else if ("--https".equals(args[i])) {
                httpsPort = Integer.parseInt(v);
            } else if ("--outbox".equals(args[i])) {
                outbox = new File(v);
            } else if ("--feed".equals(args[i])) {
                feed = new File(v);
            } else if ("--keystore".equals(args[i])) {
                keystore = new File(v);
            } else if ("--storepass".equals(args[i])) {
                password = v;
            } else {
                throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        if (httpsPort != 0 && !keystore.isFile()) {
            System.out.println("no keystore " + keystore + ": http only");
            httpsPort = 0;
        }
        start(httpPort, httpsPort, outbox, feed, keystore, password);
        System.out.println("stand-in server: http " + httpPort + (httpsPort != 0 ? ", https " + httpsPort : "")
                + ", outbox " + outbox.getAbsolutePath() + ", feed " + feed.getAbsolutePath());
    }
}
