/*
 * Serves GET and HEAD requests from an embedded CEF browser by fetching the URL over
 * HttpURLConnection and replaying status, MIME type and body with open CORS headers. open answers
 * OPTIONS and other methods at once. For GET and HEAD it queues a background fetch and signals CEF
 * through callback.advance once the fields are set; CEF then calls getResponseHeaders and read.
 * Each instance holds one request's state. Tasks queued before GuiceServices supplies a scheduler
 * wait in a shared list.
 */
package net.selvotro.feather;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.selvotro.fcef.CefCallback;
import net.selvotro.fcef.handler.CefResourceHandler;
import net.selvotro.fcef.misc.BoolRef;
import net.selvotro.fcef.misc.IntRef;
import net.selvotro.fcef.misc.LongRef;
import net.selvotro.fcef.misc.StringRef;
import net.selvotro.fcef.network.CefRequest;
import net.selvotro.fcef.network.CefResponse;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class WishAssetResourceHandler implements CefResourceHandler {
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("WishAssetResourceHandler");
    private static final int TIMEOUT_MS = 10_000;
    private static final String USER_AGENT = "WishClient/1.0.0";

    /**
     * Stays 500 until open or a fetch sets it.
     */
    private int statusCode = 500;
    @Nullable
    private String mimeType = "text/plain";
    private byte @NotNull [] body = new byte[0];
    private int readOffset;
    private boolean isHeadRequest;

    @Nullable
    private static TaskScheduler scheduler = null;
    private static final List<Runnable> pendingTasks = new ArrayList<>();

    static {
        GuiceServices.observe(TaskScheduler.class).subscribe(WishAssetResourceHandler::setScheduler);
    }

    /**
     * Setting the scheduler and flushing under the same lock keeps runOnScheduler from queuing a
     * task after the flush that is never submitted.
     */
    private static void setScheduler(TaskScheduler newScheduler) {
        synchronized (pendingTasks) {
            scheduler = newScheduler;
            for (Runnable pending : pendingTasks) {
                newScheduler.runInBackground(pending);
            }
        }
    }

    @Override
    public boolean open(@NotNull CefRequest request, @NotNull BoolRef handleRequest, @NotNull CefCallback callback) {
        String method = request.getMethod().toUpperCase(Locale.ROOT);
        // Preflight gets an empty 204 without a fetch; handleRequest true tells CEF the response
        // is ready now.
        if ("OPTIONS".equals(method)) {
            this.statusCode = 204;
            this.mimeType = "text/plain";
            this.body = new byte[0];
            handleRequest.set(true);
            return true;
        }
        if (!"GET".equals(method) && !"HEAD".equals(method)) {
            this.statusCode = 405;
            this.mimeType = "text/plain";
            this.body = new byte[0];
            handleRequest.set(true);
            return true;
        }
        URI uri;
        try {
            uri = new URI(request.getURL());
        } catch (URISyntaxException e) {
            // Returning false makes CEF cancel the request.
            handleRequest.set(true);
            return false;
        }
        this.isHeadRequest = "HEAD".equals(method);
        runOnScheduler(() -> {
            try {
                fetchAsset(uri, method);
            } catch (IOException e) {
                LOGGER.warn("Failed to fetch Wish asset {}", uri, e);
                this.statusCode = 502;
                this.mimeType = "text/plain";
                this.body = new byte[0];
            } finally {
                // advance also runs after unchecked exceptions, so a failed fetch still lets CEF
                // ask for headers.
                callback.advance();
            }
        });
        // False here with a true return makes CEF wait for callback.advance.
        handleRequest.set(false);
        return true;
    }

    /**
     * Queues the task while no scheduler is known; setScheduler submits it later.
     */
    private void runOnScheduler(Runnable runnable) {
        synchronized (pendingTasks) {
            if (scheduler == null) {
                pendingTasks.add(runnable);
            } else {
                scheduler.runInBackground(runnable);
            }
        }
    }

    private void fetchAsset(@NotNull URI uri, @NotNull String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setRequestProperty("User-Agent", USER_AGENT);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.connect();
            this.statusCode = connection.getResponseCode();
            String contentType = connection.getContentType();
            this.mimeType = parseMimeType(contentType);
            if (this.mimeType == null) {
                this.mimeType = guessMimeType(uri.getPath());
            }
            this.body = this.isHeadRequest ? new byte[0] : readBody(connection);
        } finally {
            connection.disconnect();
        }
    }

    private static byte @NotNull [] readBody(@NotNull HttpURLConnection connection) throws IOException {
        // Status 400 and up reads the error stream so the server's error body still reaches the
        // page; a null stream gives an empty body.
        InputStream stream = connection.getResponseCode() >= 400
                ? connection.getErrorStream()
                : connection.getInputStream();
        if (stream == null) return new byte[0];
        try (InputStream input = stream) {
            return Sources.fromStream(input).readBytes();
        }
    }

    @Nullable
    private static String parseMimeType(@Nullable String contentType) {
        // Drops parameters and case, e.g. "Text/HTML; charset=UTF-8" gives "text/html"; null or
        // empty returns null.
        if (contentType == null || contentType.isEmpty()) return null;
        int semi = contentType.indexOf(';');
        String base = semi == -1 ? contentType : contentType.substring(0, semi);
        return base.trim().toLowerCase(Locale.ROOT);
    }

    @NotNull
    private static String guessMimeType(@NotNull String path) {
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        // No extension when the last dot precedes the last slash or ends the path, as in
        // "/v1.2/file" or "/file."; "/img/a.png" looks up "png".
        if (dot <= slash || dot == path.length() - 1) {
            return "application/octet-stream";
        }
        String mime = ContentType.getMimeTypeByExtension(path.substring(dot + 1));
        return mime == null ? "application/octet-stream" : mime;
    }

    @Override
    public void getResponseHeaders(@NotNull CefResponse response, @NotNull LongRef responseLength, @NotNull StringRef redirectUrl) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Access-Control-Allow-Origin", "*");
        headers.put("Access-Control-Allow-Methods", "GET, HEAD, OPTIONS");
        headers.put("Cache-Control", "max-age=86400");
        response.set(this.statusCode, null, this.mimeType, headers);
        // HEAD reports length 0; resetting readOffset here makes read start at the first byte.
        responseLength.set(this.isHeadRequest ? 0 : this.body.length);
        this.readOffset = 0;
    }

    @Override
    public boolean read(@NotNull ByteBuffer dataOut, @NotNull IntRef bytesRead,
            CefResourceHandler.CefResourceReadCallback callback) {
        // At most the buffer's capacity per call: a 10000-byte body with a 4096-byte buffer takes
        // 4096, 4096 and 1808, then a fourth call returns false with 0.
        int remaining = this.body.length - this.readOffset;
        int toRead = Math.min(remaining, dataOut.capacity());
        if (toRead <= 0) {
            bytesRead.set(0);
            return false;
        }
        try {
            dataOut.put(this.body, this.readOffset, toRead);
            this.readOffset += toRead;
            bytesRead.set(toRead);
            return true;
        } catch (RuntimeException ignored) {
            bytesRead.set(-2);
            return false;
        }
    }

    @Override
    public void cancel() {
    }
}
