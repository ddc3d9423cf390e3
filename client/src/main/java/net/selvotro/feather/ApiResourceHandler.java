/*
 * Serves browser requests to the local API by matching each request's method and path to a
 * registered route and running that route's handler on a background scheduler. CEF drives one
 * instance per request. open parses the URL and either answers at once (preflight, unknown route,
 * bad input) or starts the handler and waits. The handler's callback fills response or body and
 * advances CEF, which then calls getResponseHeaders and then read repeatedly. The fields
 * preflight, noEndpoint, response, body and readOffset carry state between these calls, and body
 * wins over response when both are set.
 */
package net.selvotro.feather;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
import org.jetbrains.annotations.Nullable;

class ApiResourceHandler implements CefResourceHandler {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("WishFUIAPIResourceHandler");

    /**
     * Set only when no route matched, so getResponseHeaders picks 404 rather than 500 for the
     * plain-text body.
     */
    private boolean noEndpoint = false;

    /**
     * Filled by the handler's success callback; the status code, mime type and streamed bytes all
     * come from it.
     */
    Resource response;
    /**
     * Plain-text payload for the unknown-route and handler-failure cases; checked before response
     * in both getResponseHeaders and read.
     */
    byte[] body;
    /**
     * Position in body where the next read call continues; reset to 0 in getResponseHeaders.
     */
    private int readOffset;
    private boolean preflight = false;

    @Nullable
    private TaskScheduler scheduler = null;
    /**
     * Holds tasks submitted before the scheduler exists; they are handed over in submission order
     * once onSchedulerReady runs.
     */
    private final List<Runnable> pendingTasks = new ArrayList<>();

    public ApiResourceHandler() {
        // The scheduler may only become available after construction, so it arrives through this
        // subscription instead of being looked up here.
        GuiceServices.observe(TaskScheduler.class).subscribe(this::onSchedulerReady);
    }

    /**
     * Synchronized with runOnScheduler so no task can be queued while this loop flushes the list
     * and then be left unrun.
     */
    private synchronized void onSchedulerReady(TaskScheduler taskScheduler) {
        this.scheduler = taskScheduler;
        for (Runnable task : pendingTasks) {
            scheduler.runInBackground(task);
        }
    }

    private synchronized void runOnScheduler(Runnable task) {
        if (scheduler == null) {
            pendingTasks.add(task);
        } else {
            scheduler.runInBackground(task);
        }
    }

    @Override
    public boolean open(@NotNull CefRequest request, @NotNull BoolRef handleRequest, @NotNull CefCallback callback) {
        String uri = request.getURL();
        String path;
        try {
            URI parsed = new URI(uri);
            path = FrontendUrls.getPath(parsed);
            String qs = parsed.getRawQuery();
            // The raw query is appended so route lookup sees "/items?page=2" rather than just
            // "/items".
            if (qs != null && !qs.isEmpty()) path = path + "?" + qs;
        } catch (URISyntaxException e) {
            LOGGER.error("[Wish] FE requested invalid URL!");
            // Returning false with handleRequest set to true tells CEF to cancel the request at
            // once.
            handleRequest.set(true);
            return false;
        }
        HttpMethod2 methodType = HttpMethod2.fromString(request.getMethod());
        if (methodType == null) {
            handleRequest.set(true);
            return false;
        }

        if (methodType == HttpMethod2.OPTIONS) {
            // handle CORS preflight immediately without looking up an endpoint
            preflight = true;
            handleRequest.set(true);
            return true;
        }

        Route endpoint;
        Map<String, String> pathParams = null;
        Map<String, String> queryParams = null;
        // routeLock is static, so lookups from every handler instance are serialized; the
        // parameter maps are copied while the lock is still held so this request keeps its own
        // copies.
        synchronized (routeLock) {
            endpoint = EndpointRegistry2.getInstance().findFirst(methodType, path);
            if (endpoint != null) {
                pathParams = new HashMap<>(endpoint.getPathParams());
                queryParams = new HashMap<>(endpoint.getQueryParams());
            }
        }

        if (endpoint == null) {
            noEndpoint = true;
            body = "No endpoint found for route".getBytes(StandardCharsets.UTF_8);
            handleRequest.set(true);
            return true;
        }

        ByteBuffer postData = request.getPostBytes();
        Map<String, String> headers = request.getHeaderMap();
        // The header is looked up under the exact key "Content-type".
        ContentType contentType = ContentType.getContentType(headers.get("Content-type"));

        Preferences context = new HttpRequest2(methodType, path, postData, pathParams, queryParams, headers, contentType);

        // Both outcomes resume CEF through advance; onResult leaves body null so read streams the
        // resource, while onFailure leaves response null so the status becomes 500.
        ResultCallback fuiCallback = new ResultCallback() {
            @Override
            public void onResult(Resource r) {
                response = r;
                callback.advance();
            }

            @Override
            public void onFailure(String errorString) {
                body = errorString.getBytes(StandardCharsets.UTF_8);
                callback.advance();
            }
        };

        runOnScheduler(() -> endpoint.getHandler().handle(context, fuiCallback));

        // Returning true with handleRequest false makes CEF wait until callback.advance is called
        // from the handler's result.
        handleRequest.set(false);
        return true;
    }

    /**
     * Every reply carries permissive CORS headers and a one-day cache header; the status is 204
     * for a preflight, the resource's own code on success, 404 for an unknown route and 500
     * otherwise, the last two typed text/plain.
     */
    @Override
    public void getResponseHeaders(@NotNull CefResponse response, @NotNull LongRef responseLength, @NotNull StringRef redirectUrl) {
        int statusCode;
        String mimeType = null;
        Map<String, String> headers = new HashMap<>();

        headers.put("Access-Control-Allow-Origin", "*");
        headers.put("Access-Control-Allow-Methods", "GET, POST, PUT, PATCH, DELETE, OPTIONS");
        headers.put("Access-Control-Allow-Headers", "Authorization, Content-Type");
        headers.put("Cache-Control", "max-age=86400");

        if (preflight) {
            headers.put("Access-Control-Max-Age", "1728000");
            statusCode = 204;
        } else if (this.response != null) {
            statusCode = this.response.getStatusCode();

            if (this.response.getTexture() != null && this.response.getTexture().getMimeType() != null) {
                mimeType = this.response.getTexture().getMimeType();
            }
        } else {
            if (noEndpoint) {
                statusCode = 404;
            } else {
                statusCode = 500;
            }
            mimeType = "text/plain";
        }

        response.set(statusCode, null, mimeType, headers);

        // The length is the body size when a body exists, the file size when the resource opens as
        // a FileChannel, and 0 when there is nothing to send; a resource whose channel is not a
        // FileChannel leaves responseLength unset.
        if (this.body != null) {
            responseLength.set(this.body.length);
        } else if (this.response != null && this.response.openStream() != null) {
            ReadableByteChannel channel = this.response.openChannel();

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

        this.readOffset = 0;
    }

    /**
     * The body is copied in slices no larger than the buffer's capacity: a 10-byte body with a
     * 4-byte buffer yields 4, 4, 2 and then 0, and returning false on the 0 ends the response.
     */
    @Override
    public boolean read(@NotNull ByteBuffer dataOut, @NotNull IntRef bytesRead, @NotNull CefResourceReadCallback callback) {
        if (body != null) {
            int bytesToRead = Math.min(body.length - readOffset, dataOut.capacity());
            dataOut.put(body, readOffset, bytesToRead);
            readOffset += bytesToRead;

            bytesRead.set(bytesToRead);
            return bytesToRead > 0;
        }

        if (response != null) {
            ReadableByteChannel channel = response.openChannel();

            if (channel != null) {
                try {
                    int read;
                    int total = 0;
                    do {
                        // A negative result at end of stream is clamped to 0, which stops the
                        // loop; the loop also stops once the buffer is full, so one call may take
                        // several channel reads.
                        read = Math.max(0, channel.read(dataOut));
                        total += read;
                    } while (read != 0 && dataOut.hasRemaining());

                    bytesRead.set(total);
                    return total > 0;
                } catch (IOException ioException) {
                    // -2 reports a failed read to CEF
                    bytesRead.set(-2);
                    return false;
                }
            }
        }

        // With neither a body nor a channel, as for a preflight, the response ends immediately.
        return false;
    }

    @Override
    public void cancel() {
        close();
    }

    /**
     * Only response is closed, quietly; cancel is the caller.
     */
    private void close() {
        IOUtils.closeQuietly(response);
    }

    /**
     * Shared by all instances to guard route lookup and parameter copying in open.
     */
    static final Object routeLock = new Object();

}
