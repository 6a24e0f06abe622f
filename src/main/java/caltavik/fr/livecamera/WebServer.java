package caltavik.fr.livecamera;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** Serveur HTTP du panneau web : chaque requête porte le token de la config dans sa query string. */
public final class WebServer {

    private static HttpServer http;

    private WebServer() {}

    public static synchronized void start() {
        try {
            // Backlog 0 leaves the queue length to the system. If the port is taken, the error is
            // only logged and start returns without a server.
            http = HttpServer.create(new InetSocketAddress(CameraManager.config.port), 0);
            // One context catches every path, and handle routes on method and path itself.
            http.createContext("/", WebServer::handle);
            http.start();
            Livecamera.LOGGER.info("Panneau Livecamera : http://localhost:{}/?token=<token de livecamera.json>",
                    CameraManager.config.port);
        } catch (IOException e) {
            Livecamera.LOGGER.error("Erreur de démarrage du serveur web Livecamera", e);
        }
    }

    /** Libère le port, pour qu'un start suivant puisse le reprendre. */
    public static synchronized void stop() {
        // stop(0) does not wait for exchanges still in progress.
        if (http != null) http.stop(0);
        http = null;
    }

    private static void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        // Routes key on "METHOD path", so a GET on a POST route falls to 404.
        String route = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
        int status = 200;
        String type = "application/json";
        // Successful POST routes leave this "{}" as their reply.
        byte[] body = "{}".getBytes(StandardCharsets.UTF_8);
        // A request without the right token gets 403 and changes nothing.
        if (!CameraManager.config.token.equals(q.get("token"))) {
            status = 403;
            body = "forbidden".getBytes(StandardCharsets.UTF_8);
        } else switch (route) {
            case "GET /" -> {
                type = "text/html; charset=utf-8";
                try (InputStream in = WebServer.class.getResourceAsStream("/livecamera/panel.html")) {
                    body = in.readAllBytes();
                }
            }
            case "GET /api/state" -> body = CameraManager.stateJson(CameraManager.server).getBytes(StandardCharsets.UTF_8);
            // The body is read whole as UTF-8 JSON and mapped onto a Cam.
            case "POST /api/cam" -> CameraManager.upsert(new Gson().fromJson(
                    new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), CameraManager.Cam.class));
            // A missing parameter reads as an empty string, never null: delete and capture dereference it.
            case "POST /api/delete" -> CameraManager.delete(q.getOrDefault("id", ""));
            case "POST /api/active" -> CameraManager.setActive(q.getOrDefault("id", ""));
            case "POST /api/operator" -> CameraManager.setOperator(q.getOrDefault("name", ""));
            // Only "true", in any case, turns append on; a missing value is false.
            case "POST /api/capture" -> CameraManager.capture(q.getOrDefault("name", ""), Boolean.parseBoolean(q.get("append")));
            default -> {
                status = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        // Closing the stream ends the exchange.
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Paramètres décodés de la query string. */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            // Each pair is decoded after splitting, so %26 and %3D stay inside values, and "+"
            // becomes a space ("Web+Cam" gives "Web Cam"). A repeated key keeps its last value,
            // and a key without "=" maps to "".
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        // No query gives an empty map, so the token check then refuses with 403.
        return q;
    }
}
