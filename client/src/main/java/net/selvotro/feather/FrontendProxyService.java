/*
 * Serves the web frontend through a local HTTP proxy on a loopback port, so its pages and scripts
 * can be altered before the embedded browser loads them. The constructor binds the socket and
 * starts an accept thread. Each connection gets its own thread running handleClient, which parses
 * one request and fetches the same path from the upstream host through fetchUpstream. It swaps in
 * a bundled error page when a document cannot be loaded, passes the body through rewriteBody and
 * writes a single response before closing. If binding fails, getLocalUrl returns the upstream
 * address and nothing is rewritten.
 */
package net.selvotro.feather;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Singleton
public class FrontendProxyService {

    private static final Logger log = LoggerFactory2.createAllLevelLogger("FrontendProxyService");

    /**
     * The upstream host is fixed at class load from two edition flags, giving one of four base
     * addresses. It has no trailing slash because request paths starting with "/" are appended to
     * it.
     */
    private static final String baseUrl = EditionFlags.isModernTheme()
            ? EditionFlags.isMcpvpEdition()
            ? "https://partner-webapp-modern.sample.example"
            : "https://webapp-modern.sample.example"
            : EditionFlags.isMcpvpEdition()
            ? "https://partner-webapp.sample.example"
            : "https://webapp.sample.example";
    /**
     * Used as the client socket read timeout and as the upstream connect and read timeouts, so
     * each stalled step waits up to ten seconds.
     */
    private static final int timeoutMillis = 10_000;
    private static final String userAgent = "SampleApp/1.0.0";

    /**
     * Holds the loopback proxy address, or the upstream base address with a trailing slash when
     * the proxy failed to start.
     */
    @NotNull
    private final String localUrl;

    @Nullable
    private final ServerSocket proxySocket;

    @Inject
    FrontendProxyService() {
        ServerSocket socket = null;
        // This default stays in place when binding fails, so callers still get a usable address.
        String url = baseUrl + "/";

        try {
            socket = new ServerSocket();
            socket.bind(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), 0));

            url = "http://127.0.0.1:" + socket.getLocalPort() + "/";

            log.info("Frontend proxy listening at {}", url);
            // The lambda needs an effectively final reference because socket is reassigned in the
            // catch block.
            var startedSocket = socket;
            var thread = new Thread(() -> acceptLoop(startedSocket), "sample-frontend-proxy");
            // Daemon threads do not keep the JVM alive at shutdown.
            thread.setDaemon(true);
            thread.start();
        } catch (IOException e) {
            log.error("Failed to start frontend proxy; using upstream frontend without local rewrites", e);
            CefErrorReporter.reportProxyFailure("start", null, "proxy socket could not bind", e);

            // A socket that was created but failed to bind is closed and nulled, so proxySocket
            // and the reported mode both reflect direct mode.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }

                socket = null;
            }
        }

        proxySocket = socket;
        localUrl = url;
        // The mode is "local" only when the socket bound and the accept thread started.
        CefErrorReporter.setProxyMode(socket != null ? "local" : "direct");
    }

    public @NotNull String getLocalUrl() {
        return localUrl;
    }

    /**
     * Runs until the server socket is closed. Each accepted connection is handed to a new daemon
     * thread, so a slow upstream fetch does not block further accepts.
     */
    private void acceptLoop(@NotNull ServerSocket socket) {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                var thread = new Thread(() -> handleClient(client), "sample-frontend-proxy-client");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                // accept throws once the socket is closed, and that expected exit is not logged.
                if (!socket.isClosed()) {
                    log.warn("Frontend proxy accept failed", e);
                }
            }
        }
    }

    /**
     * Handles exactly one request per connection, and the try-with-resources closes the client
     * socket on every return path. upstreamDone records whether the upstream fetch finished, so a
     * failure can be labeled as happening before or after it.
     */
    private void handleClient(@NotNull Socket client) {
        boolean upstreamDone = false;
        try {
            try (client) {
                client.setSoTimeout(timeoutMillis);

                // ISO-8859-1 maps every byte to one char, so the request line is read without any
                // decoding failure.
                var reader = new BufferedReader(
                        new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
                OutputStream outputStream = client.getOutputStream();

                String requestLine = reader.readLine();
                if (requestLine == null || requestLine.isEmpty()) {
                    return;
                }

                // Skip the request headers
                String line;
                // Headers are read up to the blank line and discarded, which drains them before
                // any reply is written.
                while ((line = reader.readLine()) != null) {
                    if (line.isEmpty()) {
                        break;
                    }
                }

                // A limit of 3 splits "GET /index.html HTTP/1.1" into method, target and version.
                // A line with a single token such as "GET" yields one part and gets a 400.
                String[] parts = requestLine.split(" ", 3);
                if (parts.length < 2) {
                    writeTextResponse(outputStream, 400, "Bad request");
                    return;
                }

                String method = parts[0].toUpperCase(Locale.ROOT);

                // Preflight requests get an empty 204 that carries the CORS headers from
                // writeHeaders.
                if ("OPTIONS".equals(method)) {
                    writeHeaders(outputStream, 204, "text/plain", 0, "no-cache");
                    return;
                }

                if (!"GET".equals(method) && !"HEAD".equals(method)) {
                    writeTextResponse(outputStream, 405, "Method not allowed");
                    return;
                }

                ProxyResponse result;
                try {
                    // fetchUpstream always issues a GET, so HEAD is served by fetching the full
                    // body and leaving it out below. An unparsable target makes URI.create throw
                    // IllegalArgumentException, which reaches the generic catch at the end and
                    // writes no response.
                    result = fetchUpstream(parts[1]);
                    upstreamDone = true;
                } catch (IOException e) {
                    // A failed asset gets a plain 502. A failed document gets the bundled error
                    // page with status 200, so the browser shows it.
                    if (!isDocumentPath(parts[1])) {
                        log.warn("Upstream fetch failed for asset: {} ({})", parts[1], e.toString());
                        CefErrorReporter.reportProxyFailure("upstream-asset", parts[1], e.toString(), e);
                        writeTextResponse(outputStream, 502, "Upstream fetch failed");
                        return;
                    }

                    log.warn("Upstream fetch failed, serving embedded error page: {} ({})", parts[1], e.toString());
                    CefErrorReporter.reportProxyFailure("upstream-document", parts[1], e.toString(), e);
                    result = errorPage(parts[1], e.toString());
                }

                // result.path is the upstream URL path without the query, so the reports and
                // checks below ignore query strings.
                if (result.statusCode >= 400) {
                    CefErrorReporter.reportUpstreamStatus(
                            isDocumentPath(result.path) ? "document" : "asset",
                            result.path,
                            result.statusCode
                    );
                }

                // A script or stylesheet path answered with HTML is reported, but the response is
                // still served.
                if (isRewritableAsset(result.path) && "text/html".equals(result.mimeType)) {
                    CefErrorReporter.reportAssetMismatch(result.path, result.mimeType);
                }

                // Any 2xx with zero bytes on a document path, for example an empty 200 or a 204,
                // is replaced with the error page.
                if (result.statusCode / 100 == 2 && result.body.length == 0 && isDocumentPath(result.path)) {
                    log.warn("Upstream returned an empty document, serving embedded error page: {}", parts[1]);
                    CefErrorReporter.reportProxyFailure("empty-document", parts[1], "empty 200 from " + baseUrl, null);
                    result = errorPage(result.path, "Empty response from " + baseUrl);
                }

                // Content-Length has to come from the rewritten body, because rewriting changes
                // the byte count.
                byte[] body = rewriteBody(result.path, result.mimeType, result.body);
                writeHeaders(outputStream, result.statusCode, result.mimeType, body.length, "no-cache, must-revalidate");

                // HEAD responses carry the same headers, including the full Content-Length, but no
                // body.
                if (!"HEAD".equals(method)) {
                    outputStream.write(body);
                }

                outputStream.flush();
            }
        } catch (IOException e) {
            // Common client disconnects are dropped silently, while other IO errors are logged and
            // reported with their phase.
            if (!isBenignDisconnect(e)) {
                String phase = upstreamDone ? "response-write" : "upstream-fetch";
                log.warn("Frontend proxy request failed (phase={})", phase, e);
                CefErrorReporter.reportProxyFailure("request-" + phase, null, e.toString(), e);
            }
        } catch (Exception e) {
            String phase = upstreamDone ? "response-write" : "upstream-fetch";
            log.warn("Frontend proxy request failed (phase={})", phase, e);
            CefErrorReporter.reportProxyFailure("request-" + phase, null, e.toString(), e);
        }
    }

    // A path is a document if it is an .html file or has no file extension
    private static boolean isDocumentPath(@NotNull String path) {
        // The query is removed first, so "/page?x=1.2" is not mistaken for a file. For example,
        // "/settings" has lastDot -1 and lastSlash 0, so it is a document. "/app/main.js?v=2"
        // becomes "/app/main.js" with the dot after the last slash, so it is not.
        int query = path.indexOf('?');
        if (query != -1) {
            path = path.substring(0, query);
        }
        if (path.endsWith(".html")) {
            return true;
        }

        int lastSlash = path.lastIndexOf('/');
        int lastDot = path.lastIndexOf('.');

        return lastDot <= lastSlash;
    }

    /**
     * Status 200 and text/html let the browser render the page even though upstream failed. The
     * requested path is kept, so later checks still see it.
     */
    private static @NotNull ProxyResponse errorPage(@NotNull String path, @NotNull String reason) {
        byte[] body;

        try (ResourceInputSupplier resource = Sources.fromResourcePath("/assets/feather/ui/error.html")) {
            String content = TextUtils.replacePlaceholders(resource.readString());
            // Backslashes are dropped and double quotes become single quotes, so the reason can
            // sit inside the double-quoted JavaScript string inserted below without ending it
            // early.
            String detail = reason.replace("\\", "").replace("\"", "'");

            // The page text "window.location.hash.substr(1)" is swapped for the literal reason in
            // quotes.
            content = content.replace("window.location.hash.substr(1)", "\"" + detail + "\"");
            // A ten-second reload timer is appended to every closing script tag, so the page
            // retries the frontend on its own.
            content = content.replace("</script>", ";setTimeout(function(){location.reload()},10000)</script>");

            body = content.getBytes(StandardCharsets.UTF_8);
        } catch (IOException e) {
            // If the bundled page cannot be read, a plain-text message with the reason is served
            // instead, still labeled text/html.
            body = ("Unable to load the user interface: " + reason).getBytes(StandardCharsets.UTF_8);
        }

        return new ProxyResponse(200, path, "text/html", body);
    }

    private @NotNull ProxyResponse fetchUpstream(@NotNull String requestTarget) throws IOException {
        URI target = URI.create(requestTarget);

        String pathAndQuery;
        if (target.isAbsolute()) {
            pathAndQuery = target.getRawPath();
            if (target.getRawQuery() != null && !target.getRawQuery().isEmpty()) {
                pathAndQuery = pathAndQuery + "?" + target.getRawQuery();
            }
        } else {
            pathAndQuery = requestTarget;
        }

        // An absolute URI with no path yields an empty raw path, which becomes the root.
        if (pathAndQuery == null || pathAndQuery.isEmpty() || "/".equals(pathAndQuery)) {
            pathAndQuery = "/";
        }

        URL upstreamUrl = new URL(baseUrl + pathAndQuery);

        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) upstreamUrl.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", userAgent);
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            connection.connect();

            int statusCode = connection.getResponseCode();
            // The server's content type is used when present; otherwise the type is guessed from
            // the path extension.
            String mimeType = parseMimeType(connection.getContentType());
            String path = upstreamUrl.getPath();

            if (mimeType == null) {
                mimeType = guessMimeType(path);
            }

            // The body is read before the 404 check, so it is consumed even when the response is
            // then discarded.
            byte[] body = readBody(connection);

            // Unknown client-side routes fall back to the app's index page
            if (statusCode == 404 && isRouteLike(path)) {
                return fetchUpstream("/");
            }

            return new ProxyResponse(statusCode, path, mimeType, body);
        } finally {
            // disconnect runs on every path, including the early return for the route fallback and
            // any thrown exception.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static boolean isRewritableAsset(@NotNull String path) {
        return path.endsWith(".js") || path.endsWith(".mjs") || path.endsWith(".css");
    }

    /**
     * Uses the same extension rule as isDocumentPath, but without .html or query handling. The
     * root is excluded, so the fallback to "/" cannot repeat.
     */
    private static boolean isRouteLike(@NotNull String path) {
        if (path.isEmpty() || "/".equals(path)) {
            return false;
        }

        int lastSlash = path.lastIndexOf('/');
        int lastDot = path.lastIndexOf('.');

        return lastDot <= lastSlash;
    }

    private static byte @NotNull [] readBody(@NotNull HttpURLConnection connection) throws IOException {
        InputStream stream;
        // HttpURLConnection throws from getInputStream for 4xx and 5xx statuses, so error bodies
        // come from getErrorStream. That stream may be null when there is no body.
        if (connection.getResponseCode() >= 400) {
            stream = connection.getErrorStream();
        } else {
            stream = connection.getInputStream();
        }

        if (stream == null) {
            return new byte[0];
        }

        try (stream) {
            return Sources.fromStream(stream).readBytes();
        }
    }

    /**
     * Drops parameters and normalizes case, so "Text/HTML; charset=UTF-8" becomes "text/html" and
     * matches the exact comparisons elsewhere.
     */
    private static @Nullable String parseMimeType(@Nullable String contentType) {
        if (contentType == null || contentType.isEmpty()) {
            return null;
        }

        int separator = contentType.indexOf(';');
        String mimeType = separator == -1 ? contentType : contentType.substring(0, separator);

        return mimeType.trim().toLowerCase(Locale.ROOT);
    }

    private static @NotNull String guessMimeType(@NotNull String path) {
        int lastSlash = path.lastIndexOf('/');
        int lastDot = path.lastIndexOf('.');

        // Paths with no extension, such as "/" or "/settings", and paths ending in a dot are
        // treated as pages.
        if (lastDot <= lastSlash || lastDot == path.length() - 1) {
            return "text/html";
        }

        // Unknown extensions fall back to a generic binary type.
        String mimeType = ContentType.getMimeTypeByExtension(path.substring(lastDot + 1));

        if (mimeType == null) {
            return "application/octet-stream";
        }

        return mimeType;
    }

    // Points the frontend's remote endpoints at the local API and prepends the WebSocket shim to scripts
    private static byte @NotNull [] rewriteBody(@NotNull String path, @Nullable String mimeType, byte @NotNull [] body) {
        // A .js path counts as script whatever its content type. Other scripts, such as .mjs, are
        // recognized only by a content type containing "javascript". HTML matches only the two
        // exact types.
        boolean isJavaScript = path.endsWith(".js") || (mimeType != null && mimeType.contains("javascript"));
        boolean isHtml = mimeType != null
                && ("text/html".equals(mimeType) || "application/xhtml+xml".equals(mimeType));

        if (!isJavaScript && !isHtml) {
            return body;
        }

        // Bodies are decoded as UTF-8 only on this path; every other type passes through byte for
        // byte.
        String content = new String(body, StandardCharsets.UTF_8);

        // These config fields are matched only in their exact minified form with no spaces; any
        // other spelling is left unchanged.
        content = content.replace(
                "serverURL:\"api.sample.example/v1\"",
                "serverURL:\"frontend-api\""
        );
        content = content.replace(
                "socketURL:\"127.0.0.1:3001/v1\"",
                "socketURL:\"127.0.0.1:3001/v2\""
        );

        // Several remote API bases are all mapped onto the single "frontend-api" host, each under
        // its own path.
        content = content.replace("https://api.sample.example/v1", "https://frontend-api");
        content = content.replace("https://misc-api.sample.example/v1", "https://frontend-api");
        content = content.replace("https://headless.sample.example/api", "https://frontend-api");
        content = content.replace(
                "https://client-fe.sample.example/cosmetics.json",
                "https://frontend-api/cosmetics/config"
        );
        content = content.replace(
                "https://electron-launcher.sample.example/partner-server-meta.json",
                "https://frontend-api/partner/metadata"
        );
        content = content.replace(
                "https://electron-launcher.sample.example/launch-background.json",
                "https://frontend-api/minecraft/launch-background"
        );
        content = content.replace(
                "https://electron-launcher.sample.example/languages2/",
                "https://frontend-api/languages/"
        );
        content = content.replace(
                "https://partner-events.sample.example/events",
                "https://frontend-api/partner/events"
        );

        // The shim is prepended to scripts only, not to HTML pages, so it runs before any other
        // code in each script file. Its guard flag keeps it from installing twice.
        if (isJavaScript) {
            content = shimScript() + content;
        }

        return content.getBytes(StandardCharsets.UTF_8);
    }

    // Replaces WebSockets to the local client socket with a stub that opens and ignores sends
    private static @NotNull String shimScript() {
        // Only URLs containing the two local socket paths are faked; every other URL gets a real
        // WebSocket. The fake switches to open in a zero-delay timeout, so an onopen handler set
        // right after construction still fires. send discards data, and addEventListener keeps one
        // handler per event type in the matching on-property.
        return "!function(){"
                + "if(window.__dawnWebSocketShim)return;"
                + "window.__dawnWebSocketShim=!0;"
                + "var NativeWebSocket=window.WebSocket;"
                + "function isSampleSocket(url){"
                + "url=String(url||'');"
                + "return url.indexOf('127.0.0.1:3001/v2/websocket')!==-1||url.indexOf('127.0.0.1:3001/v1/websocket')!==-1;"
                + "}"
                + "function FakeWebSocket(url,protocols){"
                + "if(!isSampleSocket(url)){return protocols===undefined?new NativeWebSocket(url):new NativeWebSocket(url,protocols);}"
                + "this.url=String(url||'');"
                + "this.protocol='';"
                + "this.extensions='';"
                + "this.readyState=NativeWebSocket.CONNECTING;"
                + "this.bufferedAmount=0;"
                + "this.binaryType='blob';"
                + "var self=this;"
                + "setTimeout(function(){"
                + "if(self.readyState!==NativeWebSocket.CONNECTING)return;"
                + "self.readyState=NativeWebSocket.OPEN;"
                + "if(typeof self.onopen==='function')self.onopen({type:'open'});"
                + "},0);"
                + "}"
                + "FakeWebSocket.CONNECTING=NativeWebSocket.CONNECTING;"
                + "FakeWebSocket.OPEN=NativeWebSocket.OPEN;"
                + "FakeWebSocket.CLOSING=NativeWebSocket.CLOSING;"
                + "FakeWebSocket.CLOSED=NativeWebSocket.CLOSED;"
                + "FakeWebSocket.prototype.send=function(){};"
                + "FakeWebSocket.prototype.close=function(){"
                + "if(this.readyState===NativeWebSocket.CLOSED)return;"
                + "this.readyState=NativeWebSocket.CLOSED;"
                + "if(typeof this.onclose==='function')this.onclose({type:'close'});"
                + "};"
                + "FakeWebSocket.prototype.addEventListener=function(type,listener){"
                + "this['on'+type]=listener;"
                + "};"
                + "FakeWebSocket.prototype.removeEventListener=function(type,listener){"
                + "if(this['on'+type]===listener)this['on'+type]=null;"
                + "};"
                + "window.WebSocket=FakeWebSocket;"
                + "}();";
    }

    /**
     * The body is UTF-8, and its byte length, not its character count, goes into Content-Length.
     */
    private static void writeTextResponse(@NotNull OutputStream outputStream, int statusCode, @NotNull String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        writeHeaders(outputStream, statusCode, "text/plain", bytes.length, "no-cache");
        outputStream.write(bytes);
        outputStream.flush();
    }

    private static void writeHeaders(@NotNull OutputStream outputStream, int statusCode, @Nullable String mimeType,
                                     int contentLength, @NotNull String cacheControl) throws IOException {
        // The writer is flushed but not closed, because closing it would close the socket stream
        // before the body is written.
        var writer = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.ISO_8859_1));

        writer.write("HTTP/1.1 " + statusCode + " " + reasonPhrase(statusCode) + "\r\n");
        writer.write("Content-Type: " + (mimeType == null ? "application/octet-stream" : mimeType) + "\r\n");
        writer.write("Content-Length: " + contentLength + "\r\n");
        writer.write("Access-Control-Allow-Origin: *\r\n");
        writer.write("Access-Control-Allow-Methods: GET, HEAD, OPTIONS\r\n");
        writer.write("Cache-Control: " + cacheControl + "\r\n");
        // Closing the connection matches the one-request-per-connection handling in handleClient.
        writer.write("Connection: close\r\n");
        writer.write("\r\n");
        writer.flush();
    }

    /**
     * Only these codes get specific phrases. Any other 5xx gets "Server Error", and every
     * remaining code, such as 200, gets "OK".
     */
    private static @NotNull String reasonPhrase(int statusCode) {
        if (statusCode == 204) {
            return "No Content";
        }
        if (statusCode == 400) {
            return "Bad Request";
        }
        if (statusCode == 404) {
            return "Not Found";
        }
        if (statusCode == 405) {
            return "Method Not Allowed";
        }
        if (statusCode >= 500) {
            return "Server Error";
        }
        return "OK";
    }

    /**
     * Matches only a SocketException with one of these three exact messages, ignoring case. Any
     * other message or exception type counts as a real failure.
     */
    private static boolean isBenignDisconnect(@NotNull IOException e) {
        if (!(e instanceof SocketException)) {
            return false;
        }

        String message = e.getMessage();
        if (message == null) {
            return false;
        }

        return "Broken pipe".equalsIgnoreCase(message)
                || "Socket closed".equalsIgnoreCase(message)
                || "Connection reset".equalsIgnoreCase(message);
    }

    private @Nullable ServerSocket getProxySocket() {
        return proxySocket;
    }

    /**
     * Carries an upstream or error-page result through the checks and rewriting in handleClient. A
     * null mimeType is written by writeHeaders as application/octet-stream.
     */
    static class ProxyResponse {
        final int statusCode;
        @NotNull
        final String path;
        @Nullable
        final String mimeType;
        final byte @NotNull [] body;

        ProxyResponse(int statusCode, @NotNull String path, @Nullable String mimeType, byte @NotNull [] body) {
            this.statusCode = statusCode;
            this.path = path;
            this.mimeType = mimeType;
            this.body = body;
        }
    }
}
