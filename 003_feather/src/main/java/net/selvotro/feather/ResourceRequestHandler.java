/*
 * Serves browser resource requests by matching the method and path to a registered rule, running
 * that rule's handler in the background, and then returning either an in-memory body or the bytes
 * of a StreamSource channel. open sets the per-request state: the preflight and not-found flags,
 * plus body or response, which arrives later through a callback. getResponseHeaders then uses that
 * state to pick the status, MIME type and length. read hands out the bytes in chunks, and cancel
 * closes the stream. The flags are never reset, so each instance holds the state of one request.
 */
package net.selvotro.feather;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.selvotro.fcef.CefCallback;
import net.selvotro.fcef.handler.CefResourceHandler;
import net.selvotro.fcef.misc.BoolRef;
import net.selvotro.fcef.misc.IntRef;
import net.selvotro.fcef.misc.LongRef;
import net.selvotro.fcef.misc.StringRef;
import net.selvotro.fcef.network.CefRequest;
import net.selvotro.fcef.network.CefResponse;

import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Resource handler that routes browser requests to registered endpoints
 * and serves their replies, either from memory or from a
 * {@link StreamSource}'s channel.
 */
class ResourceRequestHandler implements CefResourceHandler {

    /**
     * When set, this turns the status into 404 instead of 500 if there is no stream.
     */
    private boolean notFound = false;
    private boolean isPreflight = false;

    // Active stream instance, if the endpoint replied with a stream.
    StreamSource response;

    // Optional direct body used when endpoints reply with a String.
    byte[] body;

    /**
     * Index in body of the next byte to hand out. getResponseHeaders resets it to 0 before reading
     * starts.
     */
    private int bodyOffset;

    /**
     * This is looked up when the instance is built, so the injector must already exist by then.
     */
    private final TaskScheduler executor = Bootstrapper.getInjector().getInstance(TaskScheduler.class);

    // Guards the route lookup and the copying of the matched rule's maps.
    private static final Object LOCK = new Object();

    @Override
    public boolean open(@NotNull CefRequest request, @NotNull BoolRef handleRequest, @NotNull CefCallback callback) {
        String requestUrl = request.getURL();

        String path;

        try {
            URI uri = new URI(requestUrl);

            path = uri.getPath();

            String query = uri.getQuery();
            if (query != null && !query.isEmpty()) {
                path += "?" + query;
            }
        } catch (URISyntaxException e) {
            Loggers.LOGGER.error("[Feather] FE requested invalid URL!");
            // Setting handleRequest to true and returning false cancels the request at once.
            handleRequest.set(true);
            return false;
        }

        HttpMethod method = HttpMethod.fromString(request.getMethod());

        // An unrecognised method string ends the request in the same way as a bad URL.
        if (method == null) {
            handleRequest.set(true);
            return false;
        }

        // OPTIONS preflights skip the route lookup and are answered at once, with 204 and the CORS
        // headers.
        if (method == HttpMethod.OPTIONS) {
            isPreflight = true;
            handleRequest.set(true);
            return true;
        }

        Map<String, String> pathVars = null;
        Map<String, String> queryParams = null;

        ResourceRule rule;

        synchronized (LOCK) {
            rule = ReplayRegistry.getInstance().findRule(method, path);

            if (rule != null) {
                // The copies keep later changes to the rule's maps out of this request's data.
                pathVars = new HashMap<>(rule.getVariables());
                queryParams = new HashMap<>(rule.getAliases());
            }
        }

        // When no route matches, the request is handled at once, with a plain-text body and 404.
        if (rule == null) {
            notFound = true;
            body = "No endpoint found for route".getBytes(StandardCharsets.UTF_8);
            handleRequest.set(true);
            return true;
        }

        ByteBuffer dataBuf = request.getPostBytes();
        Map<String, String> headers = request.getHeaderMap();
        // The header is looked up under this exact spelling, "Content-type".
        ContentType contentType = ContentType.getContentType(headers.get("Content-type"));

        ResponseData requestData = new ResponseData(method, path, dataBuf, pathVars, queryParams, headers, contentType);

        // Whichever method the handler calls stores its reply and then tells the browser, through
        // the callback, to continue to the header step.
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(StreamSource response) {
                ResourceRequestHandler.this.response = response;
                callback.advance();
            }

            @Override
            public void onBody(String body) {
                ResourceRequestHandler.this.body = body.getBytes(StandardCharsets.UTF_8);
                callback.advance();
            }
        };

        // The handler runs on another thread, so open returns before any reply exists.
        executor.runInBackground(() -> rule.getKind().handle(requestData, responseCallback));

        // Setting handleRequest to false and returning true keeps the request waiting for
        // callback.advance.
        handleRequest.set(false);
        return true;
    }

    @Override
    public void getResponseHeaders(@NotNull CefResponse response, @NotNull LongRef responseLength, @NotNull StringRef redirectUrl) {
        Map<String, String> headers = new HashMap<>();

        // CORS and caching headers sent with every response
        headers.put("Access-Control-Allow-Origin", "*");
        headers.put("Access-Control-Allow-Methods", "GET, POST, OPTIONS");
        headers.put("Cache-Control", "max-age=86400");

        int code;
        String mimeType = null;

        // A preflight gets 204, plus a max-age that lets the browser reuse the preflight result.
        if (isPreflight) {
            headers.put("Access-Control-Max-Age", "1728000");
            code = 204;
        } else {
            // A stream supplies its own status code. Its MIME type is used only when both the
            // metadata and the type are non-null.
            if (this.response != null) {
                code = this.response.getStatusCode();
                if (this.response.getMetadata() != null && this.response.getMetadata().getMimeType() != null) {
                    mimeType = this.response.getMetadata().getMimeType();
                }
            } else {
                // Without a stream, the status is 404 if no route matched and 500 in every other
                // case, always sent as text/plain.
                if (notFound) {
                    code = 404;
                } else {
                    code = 500;
                }

                mimeType = "text/plain";
            }
        }

        response.set(code, null, mimeType, headers);

        // The length is taken from the body if there is one, or from a file-backed FileChannel's
        // size. If the channel is some other kind, the length is left unset.
        if (body != null) {
            responseLength.set(body.length);
        } else if (this.response != null && this.response.getFile() != null) {
            ReadableByteChannel channel = this.response.getChannel();

            if (channel instanceof FileChannel) {
                try {
                    responseLength.set(((FileChannel) channel).size());
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        } else {
            responseLength.set(0L);
        }

        // This restarts body reads at byte 0.
        bodyOffset = 0;
    }

    @Override
    public boolean read(@NotNull ByteBuffer bytesToRead, @NotNull IntRef bytesRead, @NotNull CefResourceReadCallback callback) {
        if (body != null) {
            // The buffer's capacity is used as the free room, so it is expected to arrive empty.
            // For example, a body of 10000 bytes read into 4096-byte buffers yields 4096, 4096 and
            // 1808 bytes, then 0, and at 0 false ends the response.
            int allowBytes = Math.min(body.length - bodyOffset, bytesToRead.capacity());
            bytesToRead.put(body, bodyOffset, allowBytes);

            bodyOffset += allowBytes;
            bytesRead.set(allowBytes);
            return allowBytes > 0;
        } else if (this.response != null) {
            ReadableByteChannel channel = this.response.getChannel();

            if (channel != null) {
                try {
                    int len = 0;

                    // Fill the buffer until the channel yields no more bytes
                    // (end of stream counts as zero) or the buffer is full.
                    int avail;
                    do {
                        // A read that returns -1 at end of stream is clamped to 0, which also
                        // stops the loop.
                        avail = Math.max(0, channel.read(bytesToRead));
                        len += avail;
                    } while (avail != 0 && bytesToRead.hasRemaining());

                    bytesRead.set(len);
                    // Returning false with 0 bytes marks the end of the data.
                    return len > 0;
                } catch (IOException e) {
                    bytesRead.set(-2);
                    return false;
                }
            }
        }

        // If there is neither a body nor a channel, nothing is sent and the response ends.
        return false;
    }

    @Override
    public void cancel() {
        // Only the stream needs closing, because the byte body holds no resource.
        this.close();
    }

    private void close() {
        // closeQuietly accepts a null response and ignores any errors while closing.
        IOUtils.closeQuietly(this.response);
    }
}
