// Stand-in for the crash-report service the client's Sentry DSN names (an outside host), which can't be had: a small
// receiver of Sentry's envelopes on a loopback address of its own. The host points Sentry's DSN setting (sentry.dsn) at it
// before the game starts; it reads each envelope (gzip when so encoded: a header line, then items, each a header line and
// its payload, of the header's length or up to the line's end) and prints what it received: events with their level,
// exceptions and mechanism, attachments with their size, sessions with their status.
package backend;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class CrashReports {
    private CrashReports() {
    }

    /** Starts the receiver on any free loopback port and points Sentry's DSN setting at it. */
    public static void startForHost() {
        try {
            HttpServer server = startOnLoopback("/", CrashReports::receive);
            String dsn = "http://public@127.0.0.1:" + server.getAddress().getPort() + "/1";
            System.setProperty("sentry.dsn", dsn);
            System.out.println("[host] crash reports (stand-in) at " + dsn + " (sentry.dsn)");
        } catch (IOException | InterruptedException e) {
            System.out.println("[host] crash reports not received: " + e);
        }
    }

    /** An HTTP server on any free loopback port, serving the path with the handler, started. */
    static HttpServer startOnLoopback(String path, HttpHandler handler) throws IOException, InterruptedException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(path, handler);
        Backend.startDaemon(server);
        return server;
    }

    private static void receive(HttpExchange exchange) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String id = "";
        int status = 200;
        try {
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
            }
            id = print(exchange.getRequestURI().getPath(), body);
        } catch (IOException | RuntimeException e) {
            System.out.println("[backend] crash reports: unreadable envelope at " + exchange.getRequestURI() + ": " + e);
            status = 400;
        }
        byte[] answer = ("{\"id\":\"" + id + "\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** Prints each item of the envelope; returns its event id. */
    private static String print(String path, byte[] envelope) {
        int[] at = {0};
        JsonObject header = JsonParser.parseString(line(envelope, at)).getAsJsonObject();
        String id = header.has("event_id") ? header.get("event_id").getAsString() : "";
        while (at[0] < envelope.length) {
            String itemLine = line(envelope, at);
            if (itemLine.isBlank()) {
                continue;
            }
            JsonObject item = JsonParser.parseString(itemLine).getAsJsonObject();
            String payload;
            if (item.has("length")) {
                int length = item.get("length").getAsInt();
                payload = new String(envelope, at[0], length, StandardCharsets.UTF_8);
                at[0] += length + 1;
            } else {
                payload = line(envelope, at);
            }
            String type = item.get("type").getAsString();
            System.out.println("[backend] crash reports: " + path + " received " + switch (type) {
                case "event" -> "event " + event(JsonParser.parseString(payload).getAsJsonObject());
                case "attachment" -> "attachment " + item.get("filename").getAsString() + " (" + payload.length() + " characters)";
                case "session" -> "session " + JsonParser.parseString(payload).getAsJsonObject().get("status").getAsString();
                default -> type;
            });
        }
        return id;
    }

    /** An event as one line: its level, release, and each exception (outermost first) with the mechanism. */
    private static String event(JsonObject event) {
        List<String> exceptions = new ArrayList<>();
        JsonElement values = event.has("exception") ? event.getAsJsonObject("exception").get("values") : null;
        if (values instanceof JsonArray array) {
            for (JsonElement value : array) {
                JsonObject exception = value.getAsJsonObject();
                String text = exception.get("type").getAsString() + (exception.has("value") ? ": " + exception.get("value").getAsString() : "");
                if (exception.has("mechanism")) {
                    text += " (mechanism " + exception.getAsJsonObject("mechanism").get("type").getAsString() + ")";
                }
                exceptions.add(0, text);
            }
        }
        return (event.has("level") ? event.get("level").getAsString() : "error") + ", release "
                + (event.has("release") ? event.get("release").getAsString() : "none") + ": " + String.join(" caused by ", exceptions);
    }

    private static String line(byte[] bytes, int[] at) {
        int end = at[0];
        while (end < bytes.length && bytes[end] != '\n') {
            end++;
        }
        String line = new String(bytes, at[0], end - at[0], StandardCharsets.UTF_8);
        at[0] = end + 1;
        return line;
    }
}
