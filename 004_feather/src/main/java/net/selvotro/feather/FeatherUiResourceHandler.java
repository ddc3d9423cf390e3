/*
 * Answers front-end browser requests by passing them to handlers registered in EndpointRegistry.
 * The browser calls open, then getResponseHeaders, then read until read returns false, and the
 * instance fields carry the request's state across those calls. OPTIONS requests get a 204
 * preflight reply and unmatched paths get a fixed 404 text. Matched routes run on the
 * TaskScheduler and report back through a PayloadListener, either as UTF-8 text or as a
 * BodyStream.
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
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

class FeatherUiResourceHandler implements CefResourceHandler {

    private final static Logger LOGGER = DevLog.getLogger("FeatherFUIAPIResourceHandler");

    /**
     * Set on the scheduler thread by onEvent. getResponseHeaders and read both test responseBytes
     * first, so a text reply takes precedence over a stream.
     */
    BodyStream response;
    byte[] responseBytes;

    /**
     * Position of the next unread byte in responseBytes; getResponseHeaders resets it to 0.
     */
    private int readOffset;

    private boolean preflight;
    private boolean endpointMissing = false;

    private final TaskScheduler executor;

    public FeatherUiResourceHandler() {
        preflight = false;
        executor = Bootstrap2.getInjector().getInstance(TaskScheduler.class);
    }

    /**
     * The lock is static, so route lookup and parameter copying are serialized across all handler
     * instances. The parameters are copied into new maps inside the lock, so the request keeps its
     * own copies afterwards.
     */
    private static final Object lock = new Object();

    @Override
    public boolean open(@NotNull CefRequest request, @NotNull BoolRef handled, @NotNull CefCallback callback) {
        URI uri;
        String url = request.getURL();

        String uriString;

        try {
            uri = new URI(url);
            uriString = uri.getPath();

            String query = uri.getQuery();
            if (query != null && !query.isEmpty()) {
                uriString += "?" + query;
            }
        } catch (URISyntaxException e) {
            LOGGER.error("[Feather] FE requested invalid URL!");
            handled.set(true);
            return false;
        }

        HttpMethod httpMethod = HttpMethod.fromString(request.getMethod());

        // A null method is refused the same way as a bad URL: handled is set and false is
        // returned.
        if (httpMethod == null) {
            handled.set(true);
            return false;
        }
        // No handler runs for a preflight. The flag makes getResponseHeaders answer 204, and read
        // finds no body.
        if (httpMethod == HttpMethod.OPTIONS) {
            preflight = true;
            handled.set(true);
            return true;
        }

        Route route;
        Map<String, String> pathParameters;
        Map<String, String> queryParameters;

        synchronized (lock) {
            route = EndpointRegistry.getInstance().findRoute(httpMethod, uriString);
            if (route != null) {
                pathParameters = new HashMap<>(route.getPathParameters());
                queryParameters = new HashMap<>(route.getQueryParameters());
            } else {
                pathParameters = null;
                queryParameters = null;
            }
        }

        // responseBytes gives read a body to send, and endpointMissing makes getResponseHeaders
        // choose 404 rather than 500.
        if (route == null) {
            endpointMissing = true;
            responseBytes = "No endpoint found for route".getBytes(StandardCharsets.UTF_8);
            handled.set(true);
            return true;
        } else {


            ByteBuffer body = request.getPostBytes();
            Map<String, String> headers = request.getHeaderMap();
            ContentType contentType = ContentType.getContentType(headers.get("Content-type"));

            HttpRequestImpl requestImpl = new HttpRequestImpl(httpMethod, uriString, body, pathParameters, queryParameters, headers, contentType);
            // Both callbacks store the reply before calling callback.advance, so a body is in
            // place before the browser asks for headers.
            PayloadListener payloadListener = new PayloadListener() {
                @Override
                public void onEvent(BodyStream body) {
                    response = body;
                    callback.advance();
                }

                @Override
                public void onMessage(String message) {
                    responseBytes = message.getBytes(StandardCharsets.UTF_8);
                    callback.advance();
                }
            };

            executor.submitAsync(() -> {
                route.getHandler().handle(requestImpl, payloadListener);
            });

            // handled stays false, so the browser waits for the listener's callback.advance.
            handled.set(false);
            return true;
        }
    }

    /**
     * Every reply carries the same CORS and cache headers. A preflight gets 204, and an onEvent
     * reply gets the stream's own status and MIME type. Anything else gets 404 for an unmatched
     * route or otherwise 500, and that 500 case includes a handler that replied only through
     * onMessage.
     */
    @Override
    public void getResponseHeaders(@NotNull CefResponse response, @NotNull LongRef response_length, @NotNull StringRef redirectUrl) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Access-Control-Allow-Origin", "*");
        headers.put("Access-Control-Allow-Methods", "GET, POST, OPTIONS");
        headers.put("Cache-Control", "max-age=86400");

        int status;
        String mime = null;
        if (preflight) {
            headers.put("Access-Control-Max-Age", "1728000");
            status = 204;
        } else if (this.response != null) {
            status = this.response.getStatusCode();
            if (this.response.getHeader() != null && this.response.getHeader().getMimeType() != null) {
                mime = this.response.getHeader().getMimeType();
            }
        } else {
            if (endpointMissing) {
                status = 404;
            } else {
                status = 500;
            }

            mime = "text/plain";
        }

        // Here the parameter response hides the field, so the field is always reached as
        // this.response.
        response.set(status, null, mime, headers);

        // A text body reports its byte count, and a stream whose channel is a FileChannel reports
        // the file size. Other channels leave the length unset, and no body at all reports 0.
        if (responseBytes != null) {
            response_length.set(responseBytes.length);
        } else if (this.response != null && this.response.getInputStream() != null) {
            ReadableByteChannel readableByteChannel = this.response.getChannel();

            if (readableByteChannel instanceof FileChannel) {
                try {
                    response_length.set(((FileChannel) readableByteChannel).size());
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        } else {
            response_length.set(0);
        }
        readOffset = 0;
    }

    /**
     * Text is copied in slices no larger than dataOut.capacity(). A 5000-byte body with a
     * 4096-byte buffer gives 4096, then 904, then 0, and the false result ends the response.
     */
    @Override
    public boolean read(@NotNull ByteBuffer dataOut, @NotNull IntRef bytesRead, @NotNull CefResourceReadCallback callback) {
        if (responseBytes != null) {
            int bytesToWrite = Math.min(responseBytes.length - this.readOffset, dataOut.capacity());
            dataOut.put(responseBytes, readOffset, bytesToWrite);
            this.readOffset += bytesToWrite;
            bytesRead.set(bytesToWrite);
            return bytesToWrite > 0;
        } else if (this.response != null) {
            ReadableByteChannel readableByteChannel = this.response.getChannel();
            if (readableByteChannel != null) {
                int totalBytes = 0;
                try
                {
                    int bytes;
                    do {
                        // read returns -1 at end of stream, and clamping it to 0 ends the loop.
                        // Otherwise the loop runs until the buffer is full or a read yields
                        // nothing.
                        bytes = Math.max(0, readableByteChannel.read(dataOut));
                        totalBytes += bytes;
                    } while (bytes != 0 && dataOut.hasRemaining());

                    bytesRead.set(totalBytes);
                    return totalBytes > 0;
                }
                catch (IOException e)
                {
                    bytesRead.set(-2);
                    return false;
                }
            }
        }

        return false;
    }

    @Override
    public void cancel() {
        this.close();
    }

    private void close() {
        // closeQuietly ignores a null stream and any exception thrown on close.
        IOUtils.closeQuietly(this.response);
    }

}
