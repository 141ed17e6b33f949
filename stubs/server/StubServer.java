/* Stand-in app-list, token and video server, reached as an HTTP proxy; data in stubs/server. */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Collectors;

public class StubServer {
    static final File DIR = new File("stubs/server");
    public static volatile int tokenPosts;
    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
    }

    /** Starts on the port (0: any free one) and returns the port. */
    public static int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StubServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public static void stop() {
        server.stop(0);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        File file = new File(DIR, path);
        if (path.equals("/api/GS/most_usefull_all_app")) {
            tokenPosts++;
            send(ex, 200, "application/json", "{\"status\":true}".getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/api/")) {
            send(ex, 200, "application/json", Files.readAllBytes(new File(DIR, "apps.json").toPath()));
        } else if (path.equals("/app/app/videojoy")) {
            String base = "\"http://" + ex.getRequestHeaders().getFirst("Host") + "/media/";
            String urls = Arrays.stream(new File(DIR, "media").list()).filter(name -> name.endsWith(".mp4") || name.endsWith(".png")).sorted()
                    .map(name -> base + name + "\"").collect(Collectors.joining(","));
            send(ex, 200, "application/json", ("{\"data\":[" + urls + "]}").getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/privacy")) {
            send(ex, 200, "text/html", "<html><body><h1>Privacy policy</h1><p>No data is collected.</p></body></html>".getBytes(StandardCharsets.UTF_8));
        } else if ((path.startsWith("/media/") || path.startsWith("/icons/")) && file.isFile()) {
            send(ex, 200, path.endsWith(".mp4") ? "video/mp4" : "image/png", Files.readAllBytes(file.toPath()));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getRequestBody().readAllBytes();
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
