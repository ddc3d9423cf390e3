/*
 * Proxies one browser running in a separate host process. Each BrowserControl call becomes a typed
 * message tagged with browserId and passed to host.sendMessage. The package-private methods apply
 * incoming events: frame memory mapping, painting, load results, zoom replies and closure. The
 * closed flag gates every outgoing message. frameMemory holds the shared pixel mapping that
 * paintFrame reads, and pendingZoomRequests links request ids to futures awaiting a reply.
 * setBrowser must run before paintFrame, onLoadEnd or closeBrowser, because those dereference the
 * wrapped browser.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

import net.selvotro.fcef.CefFrame;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/** The client-side facade for one browser living inside a {@link BrowserHost} process. */
final class CefHostBrowser implements BrowserControl {

    private static final Logger logger = LoggerFactory2.createAllLevelLogger("WishCefHostBrowser");

    /**
     * Identifies this browser within the session; send attaches it to every outgoing message.
     */
    final int browserId;
    final BrowserHost.CefHostSession session;
    /**
     * Receives view status from onLoadEnd and the onReady callback from closeBrowser.
     */
    final BrowserLifeSpanHandler client;

    private final BrowserHost host;
    /**
     * Source of zoom request ids: incrementAndGet makes the first id 1 and keeps ids distinct
     * within this instance.
     */
    private final AtomicInteger requestCounter = new AtomicInteger();
    /**
     * Futures from getZoomLevel waiting for a reply, keyed by request id. The synchronized wrapper
     * covers single puts and removals, but iterating its views still needs the map's lock, as
     * closeBrowser does.
     */
    private final Int2ObjectMap<CompletableFuture<Double>> pendingZoomRequests =
            Int2ObjectMaps.synchronize(new Int2ObjectOpenHashMap<>());

    @Nullable
    private FuiBrowser browser;
    /**
     * volatile, so the URL written by onLoadEnd is visible to other threads reading getUrl without
     * locking.
     */
    @Nullable
    private volatile String currentUrl;
    /**
     * Set only by close and never cleared; from then on send drops every message.
     */
    private volatile boolean closed;
    /**
     * Mapping of the host's shared frame buffer. It is null when nothing is mapped, the size was 0
     * or opening failed, and paintFrame ignores frames while it is null.
     */
    @Nullable
    private SharedMemoryMapping frameMemory;

    CefHostBrowser(BrowserHost host, BrowserHost.CefHostSession session, int browserId, BrowserLifeSpanHandler client) {
        this.host = host;
        this.session = session;
        this.browserId = browserId;
        this.client = client;
    }

    void setBrowser(FuiBrowser browser) {
        this.browser = browser;
    }

    FuiBrowser getBrowser() {
        return browser;
    }

    /**
     * Single exit point for outgoing messages: once closed is set, the message is silently
     * discarded, so control calls on a closed browser have no effect.
     */
    private void send(byte type, PacketIo.PacketWriter body) {
        if (!closed) {
            host.sendMessage(session, type, browserId, body);
        }
    }

    // --- Frames and lifecycle -----------------------------------------------------------------

    void mapFrameMemory(String name, int size) {
        // Releases any earlier mapping first, so remapping never leaves two mappings open.
        releaseFrameMemory();
        // A size of 0 leaves no mapping, and frames are skipped until a later call maps memory.
        if (size == 0) {
            return;
        }
        frameMemory = SharedMemoryMapping.open(name, size);
        // SharedMemoryMapping.open signals failure with null; the field stays null and painting is
        // skipped rather than failing.
        if (frameMemory == null) {
            logger.warn("Could not map the CEF host's frame memory {} ({} bytes)", name, size);
        }
    }

    void paintFrame(int width, int height, int dirtyX, int dirtyY, int dirtyWidth, int dirtyHeight) {
        SharedMemoryMapping memory = frameMemory;
        // The mapping must hold width * height * 4 bytes. For 800x600 that is 1,920,000 bytes; a
        // smaller mapping, such as one sized for an earlier, smaller frame, makes the frame be
        // dropped instead of read past its end.
        if (memory == null || width * height * 4 > memory.getSize()) {
            return;
        }
        getBrowser().paintDamage(memory.getBuffer(), width, height, dirtyX, dirtyY, dirtyWidth, dirtyHeight);
    }

    void onLoadEnd(boolean isMainFrame, int httpStatusCode, String url) {
        // Only main-frame loads with a non-empty URL update currentUrl, so subframe loads don't
        // change what getUrl reports; the status callback still runs for every frame.
        if (isMainFrame && !url.isEmpty()) {
            currentUrl = url;
        }
        client.onViewStatus(getBrowser(), isMainFrame, httpStatusCode);
    }

    void completeZoomRequest(int requestId, double zoomLevel) {
        // Removing the entry means each id completes its future at most once. Unknown or already
        // handled ids, such as replies arriving after closeBrowser cleared the map, are ignored.
        CompletableFuture<Double> result = pendingZoomRequests.remove(requestId);
        if (result != null) {
            result.complete(zoomLevel);
        }
    }

    void closeBrowser() {
        releaseFrameMemory();
        getBrowser().markGone();
        // Completes every outstanding zoom future with 0, so callers waiting on getZoomLevel are
        // not left hanging. The lock is held because iterating a synchronized map's values view is
        // not guarded by the wrapper itself.
        synchronized (pendingZoomRequests) {
            pendingZoomRequests.values().forEach(result -> result.complete(0D));
            pendingZoomRequests.clear();
        }
        // onReady fires only if close has not been called on this object.
        if (!closed) {
            client.onReady();
        }
    }

    void sendResponse(int requestId, byte status, byte[] body) {
        // The body is laid out as requestId, the status byte, then the bytes as written by
        // PacketIo.writeBytes.
        send((byte) 19, out -> {
            out.writeInt(requestId);
            out.writeByte(status);
            PacketIo.writeBytes(out, body);
        });
    }

    private void releaseFrameMemory() {
        if (frameMemory != null) {
            frameMemory.close();
            frameMemory = null;
        }
    }

    // --- BrowserControl -----------------------------------------------------------------------

    @Override
    public void close() {
        // The message is sent before closed is set, because send discards everything once closed
        // is true; the frame mapping is released after host.removeBrowser.
        send((byte) 2, out -> {});
        closed = true;
        host.removeBrowser(this);
        releaseFrameMemory();
    }

    @Override
    public void setFocus(boolean focus) {
        send((byte) 5, out -> out.writeBoolean(focus));
    }

    @Override
    public void setZoomLevel(double zoomLevel) {
        send((byte) 7, out -> out.writeDouble(zoomLevel));
    }

    @Override
    public CompletableFuture<Double> getZoomLevel() {
        CompletableFuture<Double> result = new CompletableFuture<>();
        // A closed browser or session answers at once with 0 instead of registering a request.
        if (closed || session.isClosed()) {
            result.complete(0D);
            return result;
        }
        int requestId = requestCounter.incrementAndGet();
        // The future is registered before sending, so a reply reaching completeZoomRequest right
        // away still finds it.
        pendingZoomRequests.put(requestId, result);
        send((byte) 8, out -> out.writeInt(requestId));
        return result;
    }

    @Override
    public void resize(int width, int height) {
        send((byte) 3, out -> {
            out.writeInt(width);
            out.writeInt(height);
        });
    }

    @Override
    public void setVisible(boolean visible) {
        send((byte) 4, out -> out.writeBoolean(visible));
    }

    @Override
    public void invalidate() {
        send((byte) 17, out -> {});
    }

    @Override
    public void sendKeyEvent(int type, int modifiers, int windowsKeyCode, int nativeKeyCode, boolean isSystemKey, char character, char unmodifiedCharacter) {
        send((byte) 9, out -> {
            out.writeInt(type);
            out.writeInt(modifiers);
            out.writeInt(windowsKeyCode);
            out.writeInt(nativeKeyCode);
            out.writeBoolean(isSystemKey);
            out.writeChar(character);
            out.writeChar(unmodifiedCharacter);
        });
    }

    @Override
    public void sendMouseClickEvent(int x, int y, int modifiers, int button, boolean up, int clickCount) {
        send((byte) 10, out -> {
            out.writeInt(x);
            out.writeInt(y);
            out.writeInt(modifiers);
            out.writeInt(button);
            out.writeBoolean(up);
            out.writeInt(clickCount);
        });
    }

    @Override
    public void sendMouseMoveEvent(int x, int y, int modifiers, boolean left) {
        send((byte) 11, out -> {
            out.writeInt(x);
            out.writeInt(y);
            out.writeInt(modifiers);
            out.writeBoolean(left);
        });
    }

    @Override
    public void sendMouseWheelEvent(int x, int y, int modifiers, int deltaX, int deltaY) {
        send((byte) 12, out -> {
            out.writeInt(x);
            out.writeInt(y);
            out.writeInt(modifiers);
            out.writeInt(deltaX);
            out.writeInt(deltaY);
        });
    }

    @Override
    @Nullable
    public CefFrame getFocusedFrame() {
        // No frame object is available through this proxy, so callers always get null.
        return null;
    }

    @Override
    public void undo() {
        sendEditCommand((byte) 0);
    }

    @Override
    public void redo() {
        sendEditCommand((byte) 1);
    }

    @Override
    public void cut() {
        sendEditCommand((byte) 2);
    }

    @Override
    public void copy() {
        sendEditCommand((byte) 3);
    }

    @Override
    public void paste() {
        sendEditCommand((byte) 4);
    }

    @Override
    public void selectAll() {
        sendEditCommand((byte) 5);
    }

    /**
     * All six edit operations share one message type and differ only in the command byte, from 0
     * for undo to 5 for selectAll.
     */
    private void sendEditCommand(byte command) {
        send((byte) 13, out -> out.writeByte(command));
    }

    @Override
    public void postMessage(String message) {
        send((byte) 15, out -> PacketIo.writeString(out, message));
    }

    @Override
    public void loadUrl(String url) {
        send((byte) 16, out -> PacketIo.writeString(out, url));
    }

    @Override
    public void executeJavaScript(String script, String url, int startLine) {
        send((byte) 14, out -> {
            PacketIo.writeString(out, script);
            PacketIo.writeString(out, url);
            out.writeInt(startLine);
        });
    }

    @Override
    @Nullable
    public String getUrl() {
        return currentUrl;
    }

    @Override
    public void setAudioMuted(boolean muted) {
        send((byte) 6, out -> out.writeBoolean(muted));
    }
}
