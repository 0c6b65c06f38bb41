/*
 * Stand-in for the webcams server, which can't be had here. It answers HTTPS on 127.0.0.1:443 for
 * the app's host names (the app's JVM points them at this machine with -Djdk.net.hosts.file=stubs/hosts
 * and trusts this server with -Djavax.net.ssl.trustStore=<work dir>/trust.p12).
 *
 *   GET /webcams  the webcams of the data file, read anew on each request (500 when it is missing)
 *   GET /resize?id=N&maxWidth=W&quality=normal|medium|poor&image=true
 *                 webcam N's picture (a plain colour made here) scaled to W, aspect kept, as a JPEG
 *                 at the named quality; 404 for a webcam that the data file lists without "image"
 *
 * Run: java stubs/WebcamsServer.java <data file> <work dir>. The first start makes the self-signed
 * certificate for both host names with keytool in the work dir.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WebcamsServer {
    static final String PASSWORD = "changeit";
    static final Map<String, Float> QUALITIES = Map.of("normal", 0.9f, "medium", 0.6f, "poor", 0.3f);
    static final Pattern WEBCAM = Pattern.compile("\\{[^{}]*\\}");
    static final Pattern ID = Pattern.compile("\"id\"\\s*:\\s*(\\d+)");
    static final Pattern NO_IMAGE = Pattern.compile("\"image\"\\s*:\\s*null");

    public static void main(String[] args) throws Exception {
        Path data = Path.of(args[0]);
        File dir = new File(args[1]);
        File keyStore = new File(dir, "server.p12");
        if (!keyStore.exists()) makeCertificate(dir);

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/webcams", exchange -> {
            try (exchange) {
                if (Files.exists(data)) send(exchange, 200, "application/json", Files.readAllBytes(data));
                else send(exchange, 500, "text/plain", "no data file".getBytes());
            }
        });
        server.createContext("/resize", exchange -> {
            try (exchange) {
                resize(exchange, data);
            } catch (RuntimeException e) {
                send(exchange, 400, "text/plain", String.valueOf(e).getBytes());
            }
        });
        server.start();
        System.out.println("WebcamsServer: https://127.0.0.1:443 serving " + data);
    }

    static void resize(HttpExchange exchange, Path data) throws java.io.IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getQuery().split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], parts.length > 1 ? parts[1] : "");
        }
        int id = Integer.parseInt(query.get("id"));
        int width = Integer.parseInt(query.get("maxWidth"));
        Float quality = QUALITIES.get(query.get("quality"));
        if (quality == null || width <= 0) throw new IllegalArgumentException("bad maxWidth or quality");
        if (!hasPicture(Files.exists(data) ? Files.readString(data) : "", id)) {
            send(exchange, 404, "text/plain", ("no picture for webcam " + id).getBytes());
            return;
        }
        // The source picture, 4:3, one plain colour for each webcam.
        BufferedImage source = new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = source.createGraphics();
        g.setColor(Color.getHSBColor((id * 0.17f) % 1f, 0.6f, 0.8f));
        g.fillRect(0, 0, source.getWidth(), source.getHeight());
        g.dispose();

        BufferedImage scaled = new BufferedImage(width, Math.max(1, width * 1200 / 1600), BufferedImage.TYPE_INT_RGB);
        g = scaled.createGraphics();
        g.drawImage(source, 0, 0, scaled.getWidth(), scaled.getHeight(), null);
        g.dispose();

        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(quality);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        try (MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(jpeg)) {
            writer.setOutput(out);
            writer.write(null, new IIOImage(scaled, null, null), param);
        }
        writer.dispose();
        send(exchange, 200, "image/jpeg", jpeg.toByteArray());
    }

    static boolean hasPicture(String json, int id) {
        Matcher webcam = WEBCAM.matcher(json);
        while (webcam.find()) {
            Matcher idMatcher = ID.matcher(webcam.group());
            if (idMatcher.find() && Integer.parseInt(idMatcher.group(1)) == id) {
                return !NO_IMAGE.matcher(webcam.group()).find();
            }
        }
        return false;
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws java.io.IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }

    static void makeCertificate(File dir) throws Exception {
        dir.mkdirs();
        String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        String store = new File(dir, "server.p12").getPath();
        String cert = new File(dir, "server.cer").getPath();
        String trust = new File(dir, "trust.p12").getPath();
        keytool(keytool, "-genkeypair", "-alias", "webcams", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=webcams-api.example",
                "-ext", "SAN=dns:webcams-api.example,dns:android.webcams.example",
                "-storetype", "PKCS12", "-keystore", store, "-storepass", PASSWORD);
        keytool(keytool, "-exportcert", "-alias", "webcams", "-keystore", store, "-storepass", PASSWORD,
                "-file", cert);
        new File(trust).delete();
        keytool(keytool, "-importcert", "-noprompt", "-alias", "webcams", "-file", cert,
                "-storetype", "PKCS12", "-keystore", trust, "-storepass", PASSWORD);
    }

    static void keytool(String... command) throws Exception {
        Process process = new ProcessBuilder(command).inheritIO().start();
        if (process.waitFor() != 0) throw new IllegalStateException("keytool failed: " + String.join(" ", command));
    }
}
