package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's server behind the site_url remote config value. Serves
 * /Suit_App/NaturalWaterfallPhotoFrame/ from a data folder (frames/*.png, effects/*.jpg,
 * marketing/*, code.txt) on 127.0.0.1. Run: java stubs/backend/backend/BackendStandIn.java [port]
 */
public class BackendStandIn {

    static final String BASE = "/Suit_App/NaturalWaterfallPhotoFrame/";

    private final HttpServer server;
    private final File data;
    private String responseCode = "1";
    private String message = "Success";
    private String packCode;

    private BackendStandIn(HttpServer server, File data) {
        this.server = server;
        this.data = data;
    }

    public static BackendStandIn start(int port, File data) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        BackendStandIn b = new BackendStandIn(s, data);
        s.createContext("/", b::handle);
        s.start();
        return b;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    public void setResponseCode(String code) {
        responseCode = code;
    }

    public void setMessage(String msg) {
        message = msg;
    }

    /** Overrides the pack code read from code.txt; null reads the file again. */
    public void setPackCode(String code) {
        packCode = code;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith(BASE)) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String rel = path.substring(BASE.length());
            switch (rel) {
                case "CheckUpdatedRecords.php":
                    String code = packCode != null ? packCode
                            : new String(Files.readAllBytes(new File(data, "code.txt").toPath()), StandardCharsets.UTF_8).trim();
                    json(ex, "{\"ResponseCode\":\"" + responseCode + "\",\"ResponseMsg\":\"" + message
                            + "\",\"CheckUpdatedRecords\":{\"Frame\":\"" + code + "\"}}");
                    return;
                case "GetFrame.php":
                    json(ex, "{\"ResponseCode\":\"" + responseCode + "\",\"GetFrame\":" + names("frames", ".png") + "}");
                    return;
                case "GetEffects.php":
                    json(ex, "{\"ResponseCode\":\"" + responseCode + "\",\"GetEffects\":" + names("effects", ".jpg") + "}");
                    return;
                case "frames/frames.zip":
                    send(ex, 200, "application/zip", zip("frames", ".png", "Natural Water Frame(icon)/"));
                    return;
                case "effects/effects.zip":
                    send(ex, 200, "application/zip", zip("effects", ".jpg", "effects/"));
                    return;
                default:
            }
            File f = new File(data, rel);
            if (rel.contains("..") || !f.isFile()) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String type = rel.endsWith(".png") ? "image/png" : rel.endsWith(".jpg") ? "image/jpeg"
                    : rel.endsWith(".zip") ? "application/zip" : rel.endsWith(".json") ? "application/json" : "application/octet-stream";
            send(ex, 200, type, Files.readAllBytes(f.toPath()));
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private File[] files(String dir, String ext) {
        File[] list = new File(data, dir).listFiles((d, n) -> n.endsWith(ext));
        if (list == null) {
            return new File[0];
        }
        Arrays.sort(list);
        return list;
    }

    private String names(String dir, String ext) {
        StringBuilder sb = new StringBuilder("[");
        for (File f : files(dir, ext)) {
            sb.append(sb.length() > 1 ? "," : "").append('"').append(dir).append('/').append(f.getName()).append('"');
        }
        return sb.append(']').toString();
    }

    private byte[] zip(String dir, String ext, String prefix) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bos)) {
            for (File f : files(dir, ext)) {
                zos.putNextEntry(new ZipEntry(prefix + f.getName()));
                zos.write(Files.readAllBytes(f.toPath()));
                zos.closeEntry();
            }
        }
        return bos.toByteArray();
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendStandIn b = start(port, new File("stubs/backend/data"));
        System.out.println("backend stand-in on " + b.url());
    }
}
