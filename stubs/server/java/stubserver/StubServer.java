// Stand-in for the app's servers, which can't be reached from here: a small HTTP server on this
// machine (127.0.0.1:8765, the address in the app's string settings) that serves the server list,
// the EEA answer and the flag images from stubs/server/data. The start and the tests run it.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class StubServer {
    public static final int PORT = 8765;
    /** What /eea answers: whether the request comes from the EEA. */
    public static volatile boolean eea;
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        final Path data = Paths.get("stubs/server/data").toAbsolutePath();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/servers", exchange -> send(exchange, 200, Files.readAllBytes(data.resolve("servers.json"))));
        server.createContext("/eea", exchange -> send(exchange, 200,
                ("{\"is_request_in_eea_or_unknown\": " + eea + "}").getBytes(StandardCharsets.UTF_8)));
        server.createContext("/flags/", exchange -> {
            Path flag = data.resolve("flags").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
            if (Files.isRegularFile(flag)) {
                send(exchange, 200, Files.readAllBytes(flag));
            } else {
                send(exchange, 404, new byte[0]);
            }
        });
        server.start();
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
