/*
 * Connects one CEF browser to a host process. handleCommand decodes each command byte and its
 * fields from the stream, and withBrowser queues most of them onto the host main thread, where
 * they are dropped if no browser is set. CEF callbacks become packets tagged with browserId
 * through send. A painted frame is copied into a SharedMemoryMapping or opened as a SharedTexture,
 * and the painting thread then blocks on frameAcks until command 18, close or onBeforeClose
 * releases a permit, or a timeout passes. Resource requests are routed by UrlNavigationPolicy:
 * some are served from extra, and some go to the host, whose command-19 replies are matched
 * through pendingRequests.
 */
package net.selvotro.feather;

import com.sun.jna.Platform;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.selvotro.fcef.CefApp;
import net.selvotro.fcef.CefBrowser;
import net.selvotro.fcef.CefCallback;
import net.selvotro.fcef.CefClient;
import net.selvotro.fcef.CefFrame;
import net.selvotro.fcef.CefRect;
import net.selvotro.fcef.handler.CefLifeSpanHandler;
import net.selvotro.fcef.handler.CefLoadHandler;
import net.selvotro.fcef.handler.CefMessageHandler;
import net.selvotro.fcef.handler.CefRenderHandler;
import net.selvotro.fcef.handler.CefRequestHandler;
import net.selvotro.fcef.handler.CefResourceHandler;
import net.selvotro.fcef.handler.CefResourceRequestHandler;
import net.selvotro.fcef.misc.BoolRef;
import net.selvotro.fcef.misc.IntRef;
import net.selvotro.fcef.misc.LongRef;
import net.selvotro.fcef.misc.StringRef;
import net.selvotro.fcef.network.CefRequest;
import net.selvotro.fcef.network.CefResponse;
import net.selvotro.fcef.renderer.SharedTexture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handles one CEF browser session: runs the host's commands on the browser, forwards the browser's
 * events to the host and hands painted frames over through shared memory or a shared texture.
 *
 * <p>Every frame sent waits for an acknowledgement from the host (with a timeout), so the shared
 * region is not overwritten before the previous frame has been consumed.
 */
final class CefBrowserHandler
        implements CefLifeSpanHandler, CefLoadHandler, CefMessageHandler, CefRenderHandler, CefRequestHandler {

    /**
     * A placeholder without a host: it ignores every command.
     */
    static final CefBrowserHandler EMPTY = new CefBrowserHandler(null, -1, (byte) 0, "", "");

    /**
     * Wait limit for a shared-memory frame ack, also used while waiting for the host to drop an
     * old mapping on Linux.
     */
    private static final long FRAME_TIMEOUT_MILLIS = 1000L;
    /**
     * Used twice per accelerated frame: as the runAndWait limit for opening the texture, then as
     * the ack wait.
     */
    private static final long TEXTURE_TIMEOUT_MILLIS = 2000L;

    /**
     * Tags every outgoing packet and is part of each shared-memory mapping name.
     */
    final int browserId;
    @Nullable
    private final CefHost host; // null for the EMPTY placeholder, which does no work
    // 1: popups are opened externally; 2: frame-aware mode, not hidden on creation
    private final byte kind;
    /**
     * Loaded at creation; in kind 2, HtmlResourceRequestHandler rewrites request URLs that lack
     * this prefix to it.
     */
    final String url;
    /**
     * Passed to classifyNavigation outside kind 2, and served as the UTF-8 HTML body by
     * HtmlResourceRequestHandler.
     */
    final String extra;

    /**
     * Starts with no permits. Senders drain it before each frame packet, so only a permit released
     * after that packet ends the wait.
     */
    private final Semaphore frameAcks = new Semaphore(0);

    // IPC: in-flight resource requests awaiting a response from the host, keyed by request id.
    final AtomicInteger requestIds = new AtomicInteger();
    /**
     * An entry lives from IpcResourceHandler.open until a command-19 reply or cancel removes it;
     * the map is wrapped by Int2ObjectMaps.synchronize.
     */
    final Int2ObjectMap<IpcResourceHandler> pendingRequests =
            Int2ObjectMaps.synchronize(new Int2ObjectOpenHashMap<>());

    /**
     * Set by open2 and cleared by close and onBeforeClose; withBrowser tasks read it when they
     * run, not when they are queued.
     */
    @Nullable
    private volatile CefBrowser browser;
    /**
     * Once true, open2 does nothing, paints are dropped and ack timeouts are no longer logged.
     */
    private volatile boolean closed;

    @Nullable
    private SharedTexture sharedTexture; // created and opened on the GL host thread
    /**
     * GL texture name from genTexture; 0 means none, and onBeforeClose deletes it only when it is
     * non-zero.
     */
    private int textureId;

    /**
     * Reused across paints while it is large enough; replaced when a frame needs more bytes.
     */
    @Nullable
    private SharedMemoryMapping sharedMemory;
    /**
     * Appended to each new mapping name, so successive mappings of one browser get distinct names,
     * e.g. "...7-0" then "...7-1".
     */
    private int frameCounter;
    /**
     * Both start at 0, so the first paint always counts as a full frame.
     */
    private int lastWidth;
    private int lastHeight;

    CefBrowserHandler(@Nullable CefHost host, int id, byte kind, String url, String extra) {
        this.host = host;
        this.browserId = id;
        this.kind = kind;
        this.url = url;
        this.extra = extra;
    }

    /** Creates the CEF client and browser for this session. */
    void open2(@Nullable CefApp app) {
        // With no app, or after close, no client is made and browser stays null, so every later
        // browser command is a no-op.
        if (app == null || closed) return;

        CefClient client = app.createClient();
        client.setLifeSpanHandler(this);
        client.setRequestHandler(this);
        client.setMessageHandler(this);
        client.setLoadHandler(this);

        // Stored right after creation so that queued withBrowser tasks can reach the browser.
        CefBrowser cefBrowser = client.createBrowser(this.url);
        this.browser = cefBrowser;

        client.setRenderHandler(this);
    }

    /**
     * Sets closed first, so in-flight paints bail out and pending waits stop logging.
     */
    void close() {
        closed = true;
        CefBrowser cefBrowser = browser;
        // With a live browser, onBeforeClose later does the cleanup and the removal from the host;
        // without one, the handler is removed here directly.
        if (cefBrowser != null) {
            cefBrowser.closeBrowser();
            browser = null;
        } else if (host != null) {
            host.removeBrowser(this);
        }
        // Wakes a painting thread blocked in awaitFrameAck.
        frameAcks.release();
    }

    // ---- commands from the host -------------------------------------------------------------------

    void handleCommand(byte type, DataInputStream in) throws IOException {
        // Each case reads its fields in a fixed order that must match the host's writer. An
        // unknown type throws, leaving that command's bytes unread.
        switch (type) {
            // Close is queued on the host main thread, like the browser commands.
            case 2 -> postToHost(this::close);
            case 3 -> {
                int width = in.readInt();
                int height = in.readInt();
                withBrowser(cefBrowser -> cefBrowser.resize(width, height));
            }
            case 4 -> {
                boolean visible = in.readBoolean();
                withBrowser(cefBrowser -> cefBrowser.setVisibility(visible));
            }
            case 5 -> {
                boolean focused = in.readBoolean();
                withBrowser(cefBrowser -> cefBrowser.setFocus(focused));
            }
            case 6 -> {
                boolean muted = in.readBoolean();
                withBrowser(cefBrowser -> cefBrowser.setAudioMuted(muted));
            }
            case 7 -> {
                double zoom = in.readDouble();
                withBrowser(cefBrowser -> cefBrowser.setZoomLevel(zoom));
            }
            case 8 -> {
                // countId is echoed in reply 74, so the host can pair the zoom level with its
                // query.
                int countId = in.readInt();
                withBrowser(cefBrowser -> cefBrowser.getZoomLevel()
                        .thenAccept(level -> send((byte) 74,
                                out -> {
                                    out.writeInt(countId);
                                    out.writeDouble(level);
                                })));
            }
            case 9 -> {
                int keyEventType = in.readInt();
                int modifiers = in.readInt();
                int windowsCode = in.readInt();
                int naturalCode = in.readInt();
                boolean focusOnEditableField = in.readBoolean();
                char keyChar = in.readChar();
                char unmodifiedChar = in.readChar();
                withBrowser(cefBrowser -> cefBrowser.sendKeyEvent(keyEventType, modifiers, windowsCode, naturalCode,
                        focusOnEditableField, keyChar, unmodifiedChar));
            }
            case 10 -> {
                int x = in.readInt();
                int y = in.readInt();
                int modifiers = in.readInt();
                int button = in.readInt();
                boolean up = in.readBoolean();
                int clickCount = in.readInt();
                withBrowser(cefBrowser -> cefBrowser.sendMouseClickEvent(x, y, modifiers, button, up, clickCount));
            }
            case 11 -> {
                int x = in.readInt();
                int y = in.readInt();
                int modifiers = in.readInt();
                boolean left = in.readBoolean();
                withBrowser(cefBrowser -> cefBrowser.sendMouseMoveEvent(x, y, modifiers, left));
            }
            case 12 -> {
                int x = in.readInt();
                int y = in.readInt();
                int modifiers = in.readInt();
                int deltaX = in.readInt();
                int deltaY = in.readInt();
                withBrowser(cefBrowser -> cefBrowser.sendMouseWheelEvent(x, y, modifiers, deltaX, deltaY));
            }
            // Values 0 to 5 map to edit actions in applyEditCommand; any other value does nothing.
            case 13 -> {
                byte operation = in.readByte();
                withBrowser(cefBrowser -> applyEditCommand(cefBrowser, operation));
            }
            case 14 -> {
                String code = PacketIo.readString(in);
                String scriptUrl = PacketIo.readString(in);
                int startLine = in.readInt();
                withBrowser(cefBrowser -> cefBrowser.executeJavaScript(code, scriptUrl, startLine));
            }
            case 15 -> {
                String message = PacketIo.readString(in);
                withBrowser(cefBrowser -> cefBrowser.postMessage(message));
            }
            case 16 -> {
                String targetUrl = PacketIo.readString(in);
                withBrowser(cefBrowser -> cefBrowser.loadUrl(targetUrl));
            }
            case 17 -> withBrowser(CefBrowser::invalidate);
            // Released directly rather than through postToHost, so a paint waiting in
            // awaitFrameAck wakes at once.
            case 18 -> frameAcks.release();
            // Reply to a forwarded resource request. An id that is unknown, or was already removed
            // by cancel, makes remove return null, and the reply is ignored.
            case 19 -> {
                int responseId = in.readInt();
                byte status = in.readByte();
                byte[] body = PacketIo.readBytes(in);
                IpcResourceHandler pending = pendingRequests.remove(responseId);
                if (pending != null) {
                    pending.complete(status, body);
                }
            }
            default -> throw new IOException("unknown command " + type);
        }
    }

    private static void applyEditCommand(CefBrowser cefBrowser, byte operation) {
        switch (operation) {
            case 0 -> cefBrowser.undo();
            case 1 -> cefBrowser.redo();
            case 2 -> cefBrowser.cut();
            case 3 -> cefBrowser.copy();
            case 4 -> cefBrowser.paste();
            case 5 -> cefBrowser.selectAll();
        }
    }

    /**
     * Without a host (the EMPTY placeholder), the task is dropped.
     */
    private void postToHost(Runnable task) {
        if (host != null) {
            host.runOnMainThread(task);
        }
    }

    /**
     * Commands that arrive before open2 sets browser, or after it is cleared, run as empty tasks.
     */
    private void withBrowser(BrowserAction action) {
        postToHost(() -> {
            CefBrowser cefBrowser = browser;
            if (cefBrowser != null) {
                action.run(cefBrowser);
            }
        });
    }

    /**
     * Each packet carries browserId ahead of the body written by the PacketWriter; EMPTY sends
     * nothing.
     */
    void send(byte type, PacketIo.PacketWriter body) {
        if (host != null) {
            host.sendPacket(type, browserId, body);
        }
    }

    /**
     * Packet 75 carries three strings; it is used for the openExternal, frameLoaded,
     * frameLoadError and disconnect events.
     */
    private void sendEvent(String channel, String payload, String extra) {
        send((byte) 75, out -> {
            PacketIo.writeString(out, channel);
            PacketIo.writeString(out, payload);
            PacketIo.writeString(out, extra);
        });
    }

    interface BrowserAction {
        void run(CefBrowser cefBrowser);
    }

    // ---- CefLifeSpanHandler ------------------------------------------------------------------------

    @Override
    public void onAfterCreated(@NotNull CefBrowser browser) {
        // every kind except 2 starts hidden and unfocused
        if (kind != 2) {
            browser.setVisibility(false);
            browser.setFocus(false);
        }
    }

    @Override
    public void onBeforeClose(@NotNull CefBrowser browser) {
        // Cleared first, so withBrowser tasks still queued on the host skip the dying browser.
        this.browser = null;

        frameAcks.release(); // unblock a frame sender dying with the browser
        // The mapping is closed here, on the callback thread, while the texture objects are
        // released in the host main-thread task below.
        var memory = sharedMemory;
        sharedMemory = null;
        if (memory != null) {
            memory.close();
        }

        // The texture id is deleted only when the host has a GL context; otherwise textureId keeps
        // its value.
        postToHost(() -> {
            if (sharedTexture != null) {
                sharedTexture.close();
                sharedTexture = null;
            }
            if (textureId != 0 && host != null && host.getGlContext() != null) {
                host.getGlContext().deleteTexture(textureId);
                textureId = 0;
            }
        });

        if (host != null) {
            host.removeBrowser(this);
        }
        // Packet 66 has an empty body and is sent after the handler has been removed from the
        // host.
        send((byte) 66, out -> {});
    }

    @Override
    public boolean onBeforePopup(@NotNull CefBrowser browser, @NotNull String targetUrl, boolean userGesture) {
        // Kinds other than 1 defer to the interface default.
        if (kind != 1) return CefLifeSpanHandler.super.onBeforePopup(browser, targetUrl, userGesture);

        // In kind 1 every popup is suppressed by returning true; only URLs that isHttpUrl accepts
        // are reported as openExternal, and the rest are dropped silently.
        if (UrlNavigationPolicy.isHttpUrl(targetUrl)) {
            sendEvent("openExternal", targetUrl, "");
        }
        return true;
    }

    // ---- CefLoadHandler -----------------------------------------------------------------------------

    @Override
    public void onLoadEnd(@NotNull CefBrowser browser, @Nullable CefFrame frame, int httpStatusCode) {
        // Without a frame, no event or packet is sent.
        if (frame == null) return;

        // in frame-aware mode, expose the child frame's window.name as a read-only resourceName and
        // report the frame as loaded
        if (kind == 2 && FrameUtil.isFirstLevelChild(frame)) {
            // The script reads window.name once at load end and defines resourceName with a getter
            // returning that value and a setter that ignores writes.
            frame.executeJavaScript("!function(){let e=window.name;Object.defineProperty(window,'resourceName',"
                    + "{get:function(){return e},set:function(){}})}();");
            sendEvent("frameLoaded", frame.getName(), "");
        }

        boolean main = frame.isMain();
        // Only the main frame reports its URL; child frames send an empty string, as does a main
        // frame whose URL is null.
        String loadedUrl = main ? frame.getUrl() : "";
        send((byte) 71, out -> {
            out.writeBoolean(main);
            out.writeInt(httpStatusCode);
            PacketIo.writeString(out, loadedUrl == null ? "" : loadedUrl);
        });
    }

    @Override
    public void onLoadError(@NotNull CefBrowser browser, @Nullable CefFrame frame, int errorCode,
                            @Nullable String errorText, @Nullable String failedUrl) {
        if (frame == null) return;

        String message = errorText == null ? "" : errorText;
        // Code -3 raises no frameLoadError event but is still reported in packet 72 below.
        if (kind == 2 && errorCode != -3 && FrameUtil.isFirstLevelChild(frame)) {
            sendEvent("frameLoadError", frame.getName(), message);
        }

        boolean main = frame.isMain();
        send((byte) 72, out -> {
            out.writeBoolean(main);
            out.writeInt(errorCode);
            PacketIo.writeString(out, message);
        });
    }

    // ---- CefMessageHandler --------------------------------------------------------------------------

    @Override
    public void onMessage(@NotNull CefBrowser browser, @NotNull String message) {
        // Packet 73 relays the browser message unchanged.
        send((byte) 73, out -> PacketIo.writeString(out, message));
    }

    // ---- CefRequestHandler --------------------------------------------------------------------------

    @Override
    public CefResourceRequestHandler getResourceRequestHandler(@NotNull CefBrowser browser, @Nullable CefFrame frame,
                                                               @NotNull CefRequest request, boolean isNavigation,
                                                               boolean isDownload, @NotNull String requestInitiator,
                                                               @NotNull BoolRef disableDefaultHandling) {
        // The classification code selects the result. In both modes, code 1 disables default
        // handling and returns no handler. In kind 2, codes 2 and 3 pick the HTML or IPC handler,
        // and any other code returns null.
        String requestUrl = request.getURL();

        if (kind == 2) {
            return switch (UrlNavigationPolicy.classifyFrameNavigation(requestUrl, frame)) {
                case 1 -> {
                    disableDefaultHandling.set(true);
                    yield null;
                }
                case 2 -> new HtmlResourceRequestHandler();
                case 3 -> new CustomResourceRequestHandler();
                default -> null;
            };
        }

        // A null frame counts as not the main frame.
        boolean mainFrameNavigation = frame != null && frame.isMain();
        // Codes 4 and 5 also disable default handling and emit an event. Any code other than 1, 4
        // or 5 returns null without disabling default handling.
        return switch (UrlNavigationPolicy.classifyNavigation(requestUrl, isNavigation, mainFrameNavigation, extra)) {
            case 1 -> {
                disableDefaultHandling.set(true);
                yield null;
            }
            case 4 -> {
                disableDefaultHandling.set(true);
                sendEvent("disconnect", "", "");
                yield null;
            }
            case 5 -> {
                disableDefaultHandling.set(true);
                sendEvent("openExternal", requestUrl, "");
                yield null;
            }
            default -> null;
        };
    }

    /**
     * Serves the {@code extra} string as the HTML document, pinning every request to the page url.
     */
    final class HtmlResourceRequestHandler implements CefResourceRequestHandler {

        @Override
        public int onBeforeResourceLoad(@Nullable CefBrowser browser, @Nullable CefFrame frame,
                                        @NotNull CefRequest request, @NotNull CefCallback callback) {
            // Any request whose URL lacks the url prefix is rewritten to exactly url, so every
            // load in this mode targets the page.
            if (!request.getURL().startsWith(url)) {
                request.setURL(url);
            }
            return 1;
        }

        @Nullable
        @Override
        public CefResourceHandler getResourceHandler(@Nullable CefBrowser browser, @Nullable CefFrame frame,
                                                     @NotNull CefRequest request) {
            // A fresh header map and handler are made per request, so each load reads the body
            // from offset 0.
            Map<String, String> headers = new HashMap<>(4);
            headers.put("Content-Type", "text/html; charset=utf-8");
            headers.put("Access-Control-Allow-Origin", "*");
            headers.put("Access-Control-Allow-Methods", "GET, OPTIONS");
            headers.put("Cache-Control", "max-age=86400");
            return new MemoryResourceHandler(200, "text/html", headers, extra.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Hands each request to a new {@link IpcResourceHandler}. */
    final class CustomResourceRequestHandler implements CefResourceRequestHandler {
        @Nullable
        @Override
        public CefResourceHandler getResourceHandler(@Nullable CefBrowser browser, @Nullable CefFrame frame,
                                                     @NotNull CefRequest request) {
            // A new instance per request, because each one holds its own request id and callback.
            return new IpcResourceHandler();
        }
    }

    /**
     * Serves a fixed in-memory response, which {@link #setResponse} can replace.
     */
    static class MemoryResourceHandler implements CefResourceHandler {

        private final Map<String, String> headers;
        private int status;
        private String mimeType;
        private byte[] body;
        /**
         * Read cursor into body; getResponseHeaders resets it, and setResponse does not.
         */
        private int offset;

        MemoryResourceHandler(int status, String mimeType, Map<String, String> headers, byte[] body) {
            this.status = status;
            this.mimeType = mimeType;
            this.headers = headers;
            this.body = body;
        }

        void setResponse(int status, String mimeType, byte[] body) {
            this.status = status;
            this.mimeType = mimeType;
            this.body = body;
        }

        @Override
        public boolean open(@NotNull CefRequest request, @NotNull BoolRef handleRequest,
                            @NotNull CefCallback callback) {
            handleRequest.set(true); // serve synchronously from memory
            return true;
        }

        @Override
        public void getResponseHeaders(@NotNull CefResponse response, @NotNull LongRef responseLength,
                                       @NotNull StringRef redirectUrl) {
            // The declared length equals body.length, so read must deliver exactly that many
            // bytes.
            response.set(status, null, mimeType, headers);
            responseLength.set(body.length);
            offset = 0;
        }

        @Override
        public boolean read(@NotNull ByteBuffer dataOut, @NotNull IntRef bytesRead,
                            @NotNull CefResourceHandler.CefResourceReadCallback callback) {
            // Copies as much as fits. A 10000-byte body with 4096 bytes of buffer space reads
            // 4096, 4096, 1808, then 0, which returns false and ends the body.
            int toRead = Math.min(body.length - offset, dataOut.remaining());
            dataOut.put(body, offset, toRead);
            offset += toRead;
            bytesRead.set(toRead);
            return toRead > 0;
        }

        @Override
        public void cancel() {
        }
    }

    /**
     * Forwards a request (host, path and post body) to the host and completes it once the host
     * answers: status 1 serves the returned bytes with 200, status 2 cancels the load, anything else
     * gives an empty 404.
     */
    final class IpcResourceHandler extends MemoryResourceHandler {

        private int requestId = -1;
        @Nullable
        private CefCallback pendingCallback;

        IpcResourceHandler() {
            // complete() usually replaces this via setResponse
            super(404, "application/json", defaultHeaders(), new byte[0]);
        }

        @Override
        public boolean open(@NotNull CefRequest request, @NotNull BoolRef handleRequest,
                            @NotNull CefCallback callback) {
            URI uri;
            try {
                // An unparsable URL sets handleRequest and returns false without contacting the
                // host.
                uri = new URI(request.getURL());
            } catch (URISyntaxException e) {
                handleRequest.set(true);
                return false;
            }

            // Any '#' or '?' suffix is cut from the path before the command is derived.
            String path = uri.getPath() == null ? "" : uri.getPath();
            int fragment = path.indexOf('#');
            if (fragment != -1) {
                path = path.substring(0, fragment);
            }
            int query = path.indexOf('?');
            if (query != -1) {
                path = path.substring(0, query);
            }
            // The first character is dropped, so the path "/a/b" gives the command "a/b"; an empty
            // path stays empty.
            String command = path.isEmpty() ? path : path.substring(1);

            ByteBuffer postData = request.getPostBytes();
            // The post body is decoded as UTF-8; a request without one sends an empty params
            // string.
            String params = postData != null ? StandardCharsets.UTF_8.decode(postData).toString() : "";
            String mod = uri.getHost() == null ? "" : uri.getHost();

            // Registered before packet 76 goes out, so a fast command-19 reply finds this handler
            // in pendingRequests.
            pendingCallback = callback;
            // incrementAndGet starts ids at 1, so -1 can mark a handler that is not registered.
            requestId = requestIds.incrementAndGet();
            pendingRequests.put(requestId, this);
            int id = requestId;
            send((byte) 76, out -> {
                out.writeInt(id);
                PacketIo.writeString(out, mod);
                PacketIo.writeString(out, command);
                PacketIo.writeString(out, params);
            });

            handleRequest.set(false); // keep the request alive until the host answers
            return true;
        }

        /** Completes the pending request with the host's status byte and body. */
        void complete(byte status, byte[] body) {
            CefCallback callback = pendingCallback;
            if (callback == null) return; // already cancelled
            // Status 2 cancels through the callback and leaves the default 404 response untouched.
            if (status == 2) {
                callback.cancel();
                return;
            }

            boolean handled = status == 1;
            setResponse(handled ? 200 : 404, "application/json", handled ? body : new byte[0]);
            // advance resumes the request held open by open, after the new response has been set.
            callback.advance();
        }

        @Override
        public void cancel() {
            // Packet 77 is sent only if the entry was still pending, i.e. the host had not yet
            // replied; clearing pendingCallback afterwards makes a late complete a no-op.
            if (requestId != -1 && pendingRequests.remove(requestId) != null) {
                int id = requestId;
                send((byte) 77, out -> out.writeInt(id));
            }
            requestId = -1;
            pendingCallback = null;
        }
    }

    // ---- CefRenderHandler ---------------------------------------------------------------------------

    @Override
    public void onPaint(@NotNull CefBrowser browser, boolean popup, CefRect dirtyRect,
                        @NotNull ByteBuffer buffer, int width, int height) {
        // Popup paints, paints without a host and paints after close are ignored.
        if (popup || host == null || closed) return;

        // 4 bytes per pixel: a 1920×1080 frame needs 8,294,400 bytes.
        int byteSize = width * height * 4;
        boolean fullFrame = width != lastWidth || height != lastHeight;

        SharedMemoryMapping memory = sharedMemory;
        // A frame that fits the current mapping reuses it, even after shrinking; only a larger
        // frame forces a new mapping.
        if (memory == null || memory.getSize() < byteSize) {
            if (memory != null) {
                // on Linux, tell the consumer to drop the old mapping first
                memory.close();
                if (Platform.isLinux()) {
                    // Stale permits are drained before the empty-name, size-0 notice, so the wait
                    // ends only on the host's ack to it.
                    frameAcks.drainPermits();
                    send((byte) 69, out -> {
                        PacketIo.writeString(out, "");
                        out.writeInt(0);
                    });
                    awaitFrameAck(FRAME_TIMEOUT_MILLIS);
                }
            }
            String newName = host.getHostInfo() + browserId + "-" + (frameCounter++);
            memory = SharedMemoryMapping.create(newName, byteSize);
            sharedMemory = memory;
            // On failure, sharedMemory stays null and the frame is dropped; the next paint tries
            // to map again.
            if (memory == null) {
                CefHost.log("could not map " + byteSize + " bytes for browser " + browserId);
                return;
            }
            SharedMemoryMapping mapped = memory;
            // Packet 69 announces the new mapping's name and size ahead of the frame packet that
            // uses it.
            send((byte) 69, out -> {
                PacketIo.writeString(out, mapped.getName());
                out.writeInt(mapped.getSize());
            });
            // A new mapping holds none of the previous frame's pixels, so the whole frame is
            // copied.
            fullFrame = true;
        }

        lastWidth = width;
        lastHeight = height;

        int bytesPerPixel = 4;
        int rowLength = width * bytesPerPixel;
        // Whole rows from dirtyRect.y to its bottom edge are copied, clamped to the frame. With
        // width 100 (rows of 400 bytes), y 10 and height 5, bytes 4000 to 6000 are copied.
        int start = fullFrame ? 0 : Math.max(0, dirtyRect.y) * rowLength;
        int end = fullFrame ? byteSize : Math.min(height, dirtyRect.y + dirtyRect.height) * rowLength;

        // An empty or out-of-range dirty rectangle skips the copy, but packet 70 is still sent.
        if (end > start) {
            // Duplicates keep the positions and limits of CEF's buffer and of the mapping's buffer
            // unchanged.
            ByteBuffer source = buffer.duplicate();
            source.position(start).limit(end);
            ByteBuffer target = memory.getBuffer().duplicate();
            target.position(start);
            target.put(source);
        }

        // report the dirty rectangle, or the whole frame after a resize or remap
        int x = fullFrame ? 0 : dirtyRect.x;
        int y = fullFrame ? 0 : dirtyRect.y;
        int payloadWidth = fullFrame ? width : dirtyRect.width;
        int payloadHeight = fullFrame ? height : dirtyRect.height;

        frameAcks.drainPermits();
        send((byte) 70, out -> {
            out.writeInt(width);
            out.writeInt(height);
            out.writeInt(x);
            out.writeInt(y);
            out.writeInt(payloadWidth);
            out.writeInt(payloadHeight);
        });
        // Blocks the paint callback until the host acks or the timeout passes; a timeout only
        // logs, and the frame is not resent.
        awaitFrameAck(FRAME_TIMEOUT_MILLIS);
    }

    @Override
    public void onAcceleratedPaint2(@NotNull CefBrowser browser, boolean popup, long sharedTextureHandle,
                                    boolean refreshTexture) {
        if (popup || host == null || closed) return;

        // Without a new texture, packet 68 is sent empty and no ack is awaited.
        if (!refreshTexture) {
            // no new texture: send an empty notice
            send((byte) 68, out -> {});
            return;
        }

        // open the shared texture on the GL host thread and read its size
        int[] textureSize = {0, 0};
        GlTextures gl = host.getGlContext();
        // With no GL context, or if runAndWait reports failure, available is false and the frame
        // is dropped below.
        boolean available = gl != null && host.runAndWait(() -> {
            // The texture object is created once and reused for every later handle.
            if (sharedTexture == null) {
                textureId = gl.genTexture();
                sharedTexture = new SharedTexture(textureId);
            }
            // If open fails, the size stays 0 and is rejected by the check below.
            if (sharedTexture.open(sharedTextureHandle)) {
                int[] size = gl.queryTextureSize(textureId);
                textureSize[0] = size[0];
                textureSize[1] = size[1];
            }
        }, TEXTURE_TIMEOUT_MILLIS);

        if (!available || textureSize[0] <= 0 || textureSize[1] <= 0) {
            CefHost.log("could not open shared texture " + sharedTextureHandle + " of browser " + browserId);
            return;
        }

        frameAcks.drainPermits();
        send((byte) 67, out -> {
            out.writeLong(sharedTextureHandle);
            out.writeInt(textureSize[0]);
            out.writeInt(textureSize[1]);
        });
        awaitFrameAck(TEXTURE_TIMEOUT_MILLIS);
    }

    private void awaitFrameAck(long timeoutMillis) {
        try {
            // A timeout is logged only while the handler is open; after close, release ends or
            // explains the wait.
            if (!frameAcks.tryAcquire(timeoutMillis, TimeUnit.MILLISECONDS) && !closed) {
                CefHost.log("browser " + browserId + ": no frame ack within " + timeoutMillis + " ms");
            }
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Returns a new map on each call, since each MemoryResourceHandler keeps a reference to the
     * map it was given.
     */
    static Map<String, String> defaultHeaders() {
        Map<String, String> headers = new HashMap<>(3);
        headers.put("Cache-Control", "no-cache, must-revalidate");
        headers.put("Access-Control-Allow-Origin", "*");
        headers.put("Access-Control-Allow-Methods", "POST, GET, OPTIONS");
        return headers;
    }
}
