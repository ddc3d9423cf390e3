// Stand-in for the public translate endpoint that the client's GoogleTranslator calls
// (https://translate.googleapis.com/translate_a/single), which can't be reached from here: a plain stand-in, not a
// translator. Over HTTPS on a loopback port of its own, with the backend's self-signed certificate (which the JVM is made
// to trust), so the client's HttpsURLConnection runs unchanged. It answers GET /translate_a/single?client=gtx&dt=t&sl=auto
// &tl=LANG&q=TEXT in the endpoint's JSON shape, [[["[LANG] TEXT","TEXT",null,null,1]],null,"auto"]: the text it was given,
// marked with the target language, the source language detected as auto. It counts the lines it has answered per language.
package backend;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class Translator {
    /** The path the client's URL names. */
    static final String PATH = "/translate_a/single";

    /** The lines answered so far, by target language. */
    private final Map<String, Integer> answered = new ConcurrentHashMap<>();

    private Translator() {
    }

    /** Starts the stand-in on any free loopback port with the given keys and points WISH_TRANSLATE_URL at it. */
    static void startForHost(KeyManagerFactory keys) {
        try {
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            server.createContext(PATH, new Translator()::answer);
            Backend.startDaemon(server);
            String url = "https://127.0.0.1:" + server.getAddress().getPort() + PATH;
            System.setProperty("WISH_TRANSLATE_URL", url);
            System.out.println("[host] translator (stand-in) at " + url + " (WISH_TRANSLATE_URL)");
        } catch (Exception e) {
            System.out.println("[host] translator not started: " + e);
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = RestApi.query(exchange.getRequestURI().getRawQuery());
        String text = query.get("q");
        String target = query.get("tl");
        int status;
        byte[] body;
        if (!"GET".equals(exchange.getRequestMethod()) || text == null || target == null || target.isEmpty()) {
            status = 400;
            body = new byte[0];
        } else {
            String translated = "[" + target + "] " + text;
            JsonArray segment = new JsonArray();
            segment.add(translated);
            segment.add(text);
            segment.add(JsonNull.INSTANCE);
            segment.add(JsonNull.INSTANCE);
            segment.add(1);
            JsonArray segments = new JsonArray();
            segments.add(segment);
            JsonArray reply = new JsonArray();
            reply.add(segments);
            reply.add(JsonNull.INSTANCE);
            reply.add("auto");
            status = 200;
            body = reply.toString().getBytes(StandardCharsets.UTF_8);
            int count = this.answered.merge(target, 1, Integer::sum);
            System.out.println("[translator] auto -> " + target + ": " + text + " -> " + translated
                    + " (" + count + " to " + target + ")");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
