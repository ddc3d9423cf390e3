package net.selvotro.feather;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.selvotro.fcef.CefBrowser;
import net.minecraft.class_310;

import org.jetbrains.annotations.NotNull;

/**
 * Browser client of the server overlay: a frame-aware browser (kind 2) whose top frame shows the
 * root page and whose child frames are the server's frames. Page messages go to the script bridge,
 * frame requests are relayed to the server as RPC, and the overlay manager is told when the
 * browser goes away on its own.
 */
class OverlayClient extends BrowserLifeSpanHandler {

    /**
     * Frame-aware browser kind of the CEF host.
     */
    private static final byte FRAME_AWARE_KIND = 2;

    private final OverlayManager overlayManager;
    private final RequestTracker rpcService;
    private final FrameMessageHandler javascriptApi;
    /**
     * Host request id to tracker request id, for requests still waiting for the server.
     */
    private final Map<Integer, Integer> pendingRequests = new ConcurrentHashMap<>();

    OverlayClient(CefManager app, OverlayManager overlayManager, RequestTracker rpcService,
                  FrameMessageHandler javascriptApi) {
        super(app, FRAME_AWARE_KIND);
        this.overlayManager = overlayManager;
        this.rpcService = rpcService;
        this.javascriptApi = javascriptApi;

        // An in-process client delivers page messages straight to the bridge.
        if (this.client != null) {
            this.client.setMessageHandler(javascriptApi);
        }
    }

    /**
     * The frame-aware host serves this as the root page's HTML.
     */
    @Override
    protected String getBaseUrl() {
        try (ClasspathInputSource source = Sources.fromText(FuiRootConstants.ROOT_PAGE_PATH)) {
            return source.readString();
        } catch (FeatherException2 exception) {
            CefManager.LOGGER.warn("Could not read the overlay root page", exception);
            return "";
        }
    }

    /**
     * Handed to the game thread, where the bridge's calls are made, so the host's read loop never
     * runs the bridge. The bridge does not read the browser argument.
     */
    @Override
    void onMessage2(String payload) {
        class_310.method_1551().method_20493(() -> this.javascriptApi.onMessage(null, payload));
    }

    @Override
    void onEvent(String name, String frame, String detail) {
        if ("frameLoaded".equals(name)) {
            class_310.method_1551().method_20493(() -> this.overlayManager.notifyFrameSnapshot(frame));
        } else if ("frameLoadError".equals(name)) {
            class_310.method_1551().method_20493(() -> this.overlayManager.reportError(frame, detail));
        }
    }

    /**
     * A frame's request (its host name, the path and the body) is sent to the server; the answer
     * or a timeout completes it on the host.
     */
    @Override
    void handleRequest(CefHostBrowser browser, int requestId, String frame, String path, String body) {
        RpcRequest request = new RpcRequest(browser, requestId);
        request.trackerId = this.rpcService.sendRequest(frame, path, body, request);
        this.pendingRequests.put(requestId, request.trackerId);
    }

    /**
     * The host cancelled the request, so its answer is no longer wanted.
     */
    @Override
    void onRequestStatus(int requestId) {
        Integer trackerId = this.pendingRequests.remove(requestId);
        if (trackerId != null) {
            this.rpcService.cancelRequest(trackerId);
        }
    }

    /**
     * The host's browser went away without being closed here.
     */
    @Override
    void onReady() {
        this.overlayManager.onBrowserLost(this);
    }

    @Override
    public void onBeforeClose(@NotNull CefBrowser browser) {
        super.onBeforeClose(browser);
        this.overlayManager.onBrowserLost(this);
    }

    private final class RpcRequest implements RequestTracker.ResponseHandler {
        private final CefHostBrowser browser;
        private final int requestId;
        private final long sentMillis = System.currentTimeMillis();
        private int trackerId = -1;

        RpcRequest(CefHostBrowser browser, int requestId) {
            this.browser = browser;
            this.requestId = requestId;
        }

        /**
         * Status 1 serves the payload, 0 answers not found.
         */
        @Override
        public void onResponse(boolean found, byte[] payload) {
            pendingRequests.remove(this.requestId);
            this.browser.sendResponse(this.requestId, found ? (byte) 1 : (byte) 0, found ? payload : new byte[0]);
        }

        /**
         * Status 2 cancels the load on the host.
         */
        @Override
        public void onTimeout() {
            pendingRequests.remove(this.requestId);
            rpcService.cancelRequest(this.trackerId);
            this.browser.sendResponse(this.requestId, (byte) 2, new byte[0]);
        }

        @Override
        public long getSentMillis() {
            return this.sentMillis;
        }
    }
}
