/*
 * Stand-in for the clinic server, which can't be had here: a small working replacement for the
 * calls the app makes (APIService and the autologin). One file, JDK only:
 *
 *   java [-Dlatest=1.0] [-Dminimum=1.0] [-Duser=patient] [-Dpassword=secret] [-Duploads=DIR] \
 *        stubs/server/ClinicServer.java [PORT]        (PORT defaults to 8089; listens on 127.0.0.1)
 *
 * GET  /api/upload/issue?id=U       issues an upload token for user U (the site puts it in its
 *                                   /maincam?id=U&t=TOKEN link) and answers it as a JSON string
 * GET  /api/upload/check?id=U&t=T   "1" for a token issued for U, else "0"
 * POST /api/upload                  multipart description, userid, token, photo: stores the photo
 *                                   for a valid token and answers a message
 * GET  /api/appinfo?version=V       status, require_update (1: V below minimum, 2: below latest,
 *                                   0: up to date) and latest_version
 * GET  /api/weights                 the weights kept, newest first, as [[date-in-millis, kg], ...]
 * POST /api/weights                 form date (d/m/yyyy) and weight: keeps it, answers the list
 * GET  /api/video/token?room=R      session_id, token and api_key for room R
 * POST /login                       form username, password: 200 and a session cookie for the
 *                                   account held, else 401
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ClinicServer {
    private static final String LATEST = System.getProperty("latest", "1.0");
    private static final String MINIMUM = System.getProperty("minimum", "1.0");
    private static final String USER = System.getProperty("user", "patient");
    private static final String PASSWORD = System.getProperty("password", "secret");
    private static final String API_KEY = System.getProperty("apikey", "local-video-key");
    private static final Path UPLOADS = Paths.get(System.getProperty("uploads", System.getProperty("java.io.tmpdir") + "/clinic-uploads"));

    private static final Map<String, Set<String>> uploadTokens = new HashMap<>();
    private static final List<double[]> weights = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Files.createDirectories(UPLOADS);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ClinicServer::handle);
        server.start();
        System.out.println("Clinic server replacement on http://127.0.0.1:" + port + "/");
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            boolean post = "POST".equals(exchange.getRequestMethod());
            byte[] body = exchange.getRequestBody().readAllBytes();
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            if (path.equals("/api/upload/issue")) {
                String token = UUID.randomUUID().toString().substring(0, 8);
                uploadTokens.computeIfAbsent(query.getOrDefault("id", ""), id -> new HashSet<>()).add(token);
                send(exchange, 200, quote(token));
            } else if (path.equals("/api/upload/check")) {
                send(exchange, 200, quote(tokenValid(query.get("id"), query.get("t")) ? "1" : "0"));
            } else if (path.equals("/api/upload") && post) {
                upload(exchange, body);
            } else if (path.equals("/api/appinfo")) {
                String version = query.getOrDefault("version", "");
                int requireUpdate = compare(version, MINIMUM) < 0 ? 1 : compare(version, LATEST) < 0 ? 2 : 0;
                send(exchange, 200, "{\"status\":200,\"require_update\":" + requireUpdate + ",\"latest_version\":" + quote(LATEST) + "}");
            } else if (path.equals("/api/weights")) {
                if (post) {
                    Map<String, String> fields = form(new String(body, StandardCharsets.UTF_8));
                    LocalDate date = LocalDate.parse(fields.getOrDefault("date", "").trim(), DateTimeFormatter.ofPattern("d/M/yyyy"));
                    double kg = Double.parseDouble(fields.getOrDefault("weight", "").trim());
                    weights.add(new double[]{date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(), kg});
                    weights.sort((a, b) -> Double.compare(b[0], a[0]));
                }
                StringBuilder list = new StringBuilder("[");
                for (double[] w : weights) list.append(list.length() > 1 ? "," : "").append("[").append((long) w[0]).append(",").append(w[1]).append("]");
                send(exchange, 200, list.append("]").toString());
            } else if (path.equals("/api/video/token")) {
                String room = query.getOrDefault("room", "");
                if (room.isEmpty()) {
                    send(exchange, 400, "{\"error\":\"room required\"}");
                } else {
                    send(exchange, 200, "{\"session_id\":" + quote("session-" + room) + ",\"token\":" + quote(UUID.randomUUID().toString())
                            + ",\"api_key\":" + quote(API_KEY) + "}");
                }
            } else if (path.equals("/login") && post) {
                Map<String, String> fields = form(new String(body, StandardCharsets.UTF_8));
                if (USER.equals(fields.get("username")) && PASSWORD.equals(fields.get("password"))) {
                    exchange.getResponseHeaders().add("Set-Cookie", "session=" + UUID.randomUUID() + "; Path=/");
                    send(exchange, 200, quote("Signed in"));
                } else {
                    send(exchange, 401, quote("Wrong username or password"));
                }
            } else {
                send(exchange, 404, quote("Not found"));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, quote("Bad request: " + e.getMessage()));
        }
    }

    private static boolean tokenValid(String id, String token) {
        return uploadTokens.getOrDefault(id, Set.of()).contains(token);
    }

    private static void upload(HttpExchange exchange, byte[] body) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> parts = multipart(body, "--" + type.substring(type.indexOf("boundary=") + 9));
        String userid = text(parts.get("userid"));
        if (!tokenValid(userid, text(parts.get("token")))) {
            send(exchange, 200, quote("Upload token is expired or invalid"));
            return;
        }
        Path file = UPLOADS.resolve("user" + userid.replaceAll("\\W", "") + "_" + System.currentTimeMillis() + ".jpg");
        Files.write(file, parts.get("photo"));
        send(exchange, 200, quote("Your photo \"" + text(parts.get("description")) + "\" has been uploaded"));
    }

    /** Each part's content by its name. */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] mark = boundary.getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, mark, 0);
        while (start >= 0) {
            int headersStart = start + mark.length + 2;
            int next = indexOf(body, mark, headersStart);
            if (next < 0) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            int nameAt = headers.indexOf("name=\"") + 6;
            String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
            byte[] content = new byte[next - 2 - (headersEnd + 4)];
            System.arraycopy(body, headersEnd + 4, content, 0, content.length);
            parts.put(name, content);
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int k = 0; k < pattern.length; k++) if (data[i + k] != pattern[k]) continue outer;
            return i;
        }
        return -1;
    }

    private static String text(byte[] part) {
        return part == null ? "" : new String(part, StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return fields;
        for (String pair : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return fields;
    }

    /** Compares dotted version numbers part by part; a missing or empty version is lowest. */
    private static int compare(String a, String b) {
        String[] pa = a.isEmpty() ? new String[0] : a.split("\\.");
        String[] pb = b.isEmpty() ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? Integer.parseInt(pa[i]) : -1;
            int y = i < pb.length ? Integer.parseInt(pb[i]) : -1;
            if (x != y) return Integer.compare(x, y);
        }
        return 0;
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
