/*
 * Creates browser views either through a shared BrowserHost or through a Cef client it owns, and
 * tracks the views its own client creates so Cef life-span and load callbacks reach the matching
 * FuiBrowser. The constructor picks the mode once: a nonzero remoteKind with a host that is
 * available, or any host on Linux, selects the host path; otherwise a new client is created and
 * this handler registers itself for its life-span events. When nothing is available, createView
 * returns a FuiBrowser with no Cef browser. Several hook methods are empty or minimal, left for
 * subclasses to override.
 */
package net.selvotro.feather;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.selvotro.fcef.CefBrowser;
import net.selvotro.fcef.CefClient;
import net.selvotro.fcef.CefFrame;
import net.selvotro.fcef.handler.CefLifeSpanHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BrowserLifeSpanHandler implements CefLifeSpanHandler {
    /**
     * Only createView's client path adds entries here, and onBeforeClose removes them.
     */
    private final Map<CefBrowser, FuiBrowser> browsers;
    protected final boolean available;
    @Nullable
    protected final CefClient client;
    @Nullable
    private final BrowserHost host;
    /**
     * Zero means no host is used; a nonzero value is passed to the host each time it creates a
     * browser.
     */
    private final byte remoteKind;

    BrowserLifeSpanHandler(CefManager context) {
        this(context, (byte) 0);
    }

    BrowserLifeSpanHandler(CefManager context, byte remoteKind) {
        this.browsers = new ConcurrentHashMap();
        this.remoteKind = remoteKind;
        BrowserHost browserHost = remoteKind != 0 ? context.getHost() : null;
        boolean exists = browserHost != null && browserHost.isAvailable();
        // On Linux the host is kept even when it is unavailable, leaving available false, so
        // createView returns empty views instead of falling back to a local client.
        if (browserHost != null && (exists || Platform2.isLinux())) {
            this.host = browserHost;
            this.available = exists;
            this.client = null;
            return;
        }
        this.host = null;
        CefClient newClient = context.createClient();
        // A null client from createClient leaves the handler unavailable.
        this.available = newClient != null;
        if (newClient == null) {
            this.client = null;
        } else {
            newClient.setLifeSpanHandler(this);
            this.client = newClient;
        }
    }

    /**
     * Builds a handler that is never available, so createView always returns views with no Cef
     * browser.
     */
    BrowserLifeSpanHandler() {
        this.browsers = new ConcurrentHashMap();
        this.available = false;
        this.client = null;
        this.host = null;
        this.remoteKind = (byte) 0;
    }

    @Override
    public void onAfterCreated(@NotNull CefBrowser browser) {
        browser.setVisibility(false);
        browser.setFocus(false);
    }

    @Override
    public void onBeforeClose(@NotNull CefBrowser browser) {
        FuiBrowser browser2 = this.browsers.remove(browser);
        if (browser2 != null) {
            browser2.markGone();
        }
    }

    public FuiBrowser createView(String path) {
        if (!this.available) {
            return new FuiBrowser(null);
        }
        if (this.host != null) {
            // The host is checked again on each call, since it may have become unavailable after
            // construction.
            if (!this.host.isAvailable()) {
                return new FuiBrowser(null);
            }
            // Host-created browsers are not put in the browsers map, so this handler's close and
            // load callbacks do not reach them.
            return this.host.createBrowser(this, this.remoteKind, path, getBaseUrl());
        }
        CefBrowser cefBrowser = this.client.createBrowser(path);
        FuiBrowser handler = new FuiBrowser(cefBrowser);
        this.browsers.put(cefBrowser, handler);
        this.client.setRenderHandler(handler);
        return handler;
    }

    protected void onMainFrameStatus(@NotNull CefBrowser browser, @Nullable CefFrame frame, int status) {
        // Only main-frame responses with status 400 or higher count as failures; for example 404
        // marks the view failed, while 302 is ignored.
        if (frame == null || !frame.isMain() || status < 400) {
            return;
        }
        FuiBrowser browser2 = this.browsers.get(browser);
        if (browser2 != null) {
            browser2.markLoadFailed();
        }
    }

    protected void onMainFrameError(@NotNull CefBrowser browser, @Nullable CefFrame frame, int code) {
        // Any main-frame error code except -3 marks the view failed.
        if (frame == null || !frame.isMain() || code == -3) {
            return;
        }
        FuiBrowser browser2 = this.browsers.get(browser);
        if (browser2 != null) {
            browser2.markLoadFailed();
        }
    }

    boolean isAvailable() {
        return this.available;
    }

    /**
     * createView passes this value to the host as the base URL.
     */
    protected String getBaseUrl() {
        return "";
    }

    void onViewStatus(FuiBrowser browser, boolean mainFrame, int status) {
    }

    void onViewError(FuiBrowser browser, boolean mainFrame, int code, String failedUrl) {
    }

    void onMessage2(String payload) {
    }

    void onEvent(String name, String phase, String payload) {
    }

    /**
     * Unless overridden, every request is answered with status byte 0 and an empty body.
     */
    void handleRequest(CefHostBrowser browser, int requestId, String method, String url, String body) {
        browser.sendResponse(requestId, (byte) 0, new byte[0]);
    }

    void onRequestStatus(int requestId) {
    }

    void onReady() {
    }

    /**
     * A browser of this handler's client drawn through a BrowserRenderHandler. The client holds one
     * render handler, so each call replaces the one set before.
     */
    public BrowserRenderHandler createBrowser(String url) {
        CefBrowser browser = this.client.createBrowser(url);
        BrowserRenderHandler browserRenderHandler = new BrowserRenderHandler(browser);
        this.client.setRenderHandler(browserRenderHandler);
        return browserRenderHandler;
    }

    /**
     * Clearing the map stops tracking without marking views gone; the client is disposed only when
     * this handler created one.
     */
    public void dispose() {
        this.browsers.clear();
        if (this.client != null) {
            this.client.dispose();
        }
    }
}
