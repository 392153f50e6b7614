// Stand-in for the vendor's start-up server (_start.php), which can't be had here: a small HTTP
// server on 127.0.0.1 that answers the app id in the query with the start-up line it was given for
// that app id, and 404 for an app id it doesn't know. The tests and the README's start use it.
package startup;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StartupServer {
    private final Map<String, String> lines = new ConcurrentHashMap<>();
    private final HttpServer server;
    /** The form of the last request, as the app posted it. */
    public volatile String form;

    public StartupServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/_start.php", exchange -> {
            form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String line = null;
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("appid=")) {
                    line = lines.get(URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8));
                }
            }
            byte[] body = (line == null ? "unknown app id" : line + "\n").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(line == null ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    /** Answers this app id with this start-up line from now on. */
    public void answer(String appid, String line) {
        lines.put(appid, line);
    }

    /** The start-up address for MainActivity's appstartupURL: the app id follows it. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/_start.php?appid=";
    }

    public void stop() {
        server.stop(0);
    }
}
