/*
 * Acts as the request, message and load handler for the promo page's browser client, registering
 * itself only when the inherited client is not null. Main-frame load ends and HTTP errors of 400
 * or more are passed to the FuiBrowser, and each main-frame load end reapplies zoom and runs the
 * page-loaded callback. Requests go through UrlNavigationPolicy and are blocked, turned into the
 * disconnect action, or opened outside the game. JSON messages of type adRects replace the current
 * AdRectReport. Every mutable field is volatile and is read once into a local before use, so a
 * concurrent setter cannot change it between the null check and the call.
 */
package net.selvotro.feather;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;
import java.util.Map;

import net.selvotro.fcef.CefBrowser;
import net.selvotro.fcef.CefFrame;
import net.selvotro.fcef.handler.CefLoadHandler;
import net.selvotro.fcef.handler.CefMessageHandler;
import net.selvotro.fcef.handler.CefRequestHandler;
import net.selvotro.fcef.handler.CefResourceRequestHandler;
import net.selvotro.fcef.misc.BoolRef;
import net.selvotro.fcef.network.CefRequest;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Browser handlers for the Aternos promo page: routes the page's requests and reads the ad
 * rectangles it reports.
 */
class AternosPromoPage extends BrowserLifeSpanHandler implements CefLoadHandler, CefMessageHandler, CefRequestHandler {

    private static final Logger logger = LoggerFactory2.createAllLevelLogger("AternosPromo");

    static final String DISCONNECT_URL = "dawn://disconnect";

    private volatile @Nullable DisconnectAction disconnectAction;

    private volatile @Nullable String landingPageUrl;

    /**
     * Replaced as a whole by each well-formed report and never cleared, so readers see the last
     * good report or null.
     */
    private volatile @Nullable AdRectReport adRects;

    private volatile @Nullable FuiBrowser browser;

    private volatile @Nullable Runnable onPageLoaded;

    AternosPromoPage(CefManager app) {
        super(app, (byte) 1);
        // Without a client no handler is registered, and this object receives no browser
        // callbacks.
        if (client == null) return;
        client.setRequestHandler(this);
        client.setMessageHandler(this);
        client.setLoadHandler(this);
    }

    void setBrowser(FuiBrowser fuiBrowser) {
        this.browser = fuiBrowser;
    }

    @Override
    public void onLoadEnd(@NotNull CefBrowser browser, @Nullable CefFrame frame, int httpStatusCode) {
        // This call gets every frame, so the main-frame filter below applies only to the
        // page-loaded notification.
        onMainFrameStatus(browser, frame, httpStatusCode);
        if (frame == null || !frame.isMain()) return;
        notifyPageLoaded();
    }

    @Override
    void onViewStatus(FuiBrowser browser, boolean mainFrame, int httpStatusCode) {
        if (!mainFrame) return;
        // An HTTP error still counts as a finished load, so zoom and the page-loaded callback run
        // either way.
        if (httpStatusCode >= 400) {
            browser.markLoadFailed();
        }
        notifyPageLoaded();
    }


    /**
     * Zoom is reapplied before the callback runs, so the callback sees the page at its set zoom.
     */
    private void notifyPageLoaded() {
        FuiBrowser fuiBrowser = this.browser;
        if (fuiBrowser != null) {
            fuiBrowser.reapplyZoom();
        }
        Runnable pageLoaded = this.onPageLoaded;
        if (pageLoaded != null) {
            pageLoaded.run();
        }
    }

    void setOnPageLoaded(Runnable onPageLoaded) {
        this.onPageLoaded = onPageLoaded;
    }

    @Override
    public void onLoadError(@NotNull CefBrowser browser, @Nullable CefFrame frame, int errorCode, @Nullable String errorText, @Nullable String failedUrl) {
        onMainFrameError(browser, frame, errorCode);
    }

    @Override
    void onViewError(FuiBrowser browser, boolean mainFrame, int errorCode, String errorText) {
        // Aborted loads and all subframe errors leave the browser unmarked.
        if (mainFrame && errorCode != -3) { // -3 = ABORTED
            browser.markLoadFailed();
        }
    }

    /**
     * "openExternal" opens the first argument outside the game when it is an http URL, and "disconnect" runs the action
     * if one is set. Other names and the second argument are ignored.
     */
    @Override
    void onEvent(String name, String first, String second) {
        if ("openExternal".equals(name)) {
            if (UrlNavigationPolicy.isHttpUrl(first)) {
                openExternally(first);
            }
        } else if ("disconnect".equals(name)) {
            DisconnectAction action = this.disconnectAction;
            if (action != null) {
                action.disconnect();
            }
        }
    }

    @Override
    void onMessage2(String message) {
        parseAdRects(message);
    }

    /** The landing page URL, or an empty string when none is set. */
    @Override
    protected String getBaseUrl() {
        final String pageUrl = this.landingPageUrl;
        // An unset landing page gives an empty base URL instead of null.
        return pageUrl == null ? "" : pageUrl;
    }



    void setDisconnectAction(DisconnectAction action) {
        this.disconnectAction = action;
    }

    void setLandingPageUrl(String landingPageUrl) {
        this.landingPageUrl = landingPageUrl;
    }

    @Override
    public boolean onBeforePopup(@NotNull CefBrowser browser, @NotNull String targetUrl, boolean userGesture) {
        // Only http URLs are opened. The method returns true for every popup, whether or not its
        // URL was opened.
        if (UrlNavigationPolicy.isHttpUrl(targetUrl)) {
            openExternally(targetUrl);
        }
        return true;
    }

    @Override
    public @Nullable CefResourceRequestHandler getResourceRequestHandler(@NotNull CefBrowser browser, @Nullable CefFrame frame, @NotNull CefRequest request, boolean isNavigation, boolean isDownload, @NotNull String requestInitiator, @NotNull BoolRef disableDefaultHandling) {

        // Any failure in routing is logged and reported, and null is returned in both cases, so no
        // custom resource handler is installed. A flag set before the throw stays set.
        try {
            routeRequest(frame, request, isNavigation, disableDefaultHandling);
        } catch (Throwable t) {
            logger.error("Aternos page request routing failed; letting CEF handle the request", t);
            CefErrorReporter.reportCallbackFailure("aternos-resource-request", t);
        }
        return null;
    }

    /** Handles a request by the navigation policy's verdict: blocked, disconnect, or opened outside the game. */
    private void routeRequest(@Nullable CefFrame frame, CefRequest request, boolean isNavigation, BoolRef disableDefaultHandling) {
        String url = request.getURL();
        boolean mainFrame = frame != null && frame.isMain();
        // Verdict 1 only suppresses default handling, 4 also runs the disconnect action, and 5
        // also opens the URL outside the game. Any other verdict leaves the request to the
        // browser.
        switch (UrlNavigationPolicy.classifyNavigation(url, isNavigation, mainFrame, this.landingPageUrl)) {
            case 1:
                disableDefaultHandling.set(true);
                break;
            case 4:
                disableDefaultHandling.set(true);
                DisconnectAction action = this.disconnectAction;
                if (action != null) {
                    action.disconnect();
                }
                break;
            case 5:
                disableDefaultHandling.set(true);
                openExternally(url);
                break;
            default:
                break;
        }
    }

    private static void openExternally(String url) {
        try {
            // A malformed URL or a runtime failure in openUri is logged and not rethrown to the
            // browser callback.
            Platform2.openUri(new URI(url));
        } catch (URISyntaxException | RuntimeException e) {
            logger.warn("Could not open {} outside the game: {}", url, e.toString());
        }
    }


    @Override
    public void onMessage(@NotNull CefBrowser browser, @NotNull String message) {
        parseAdRects(message);
    }

    private void parseAdRects(String message) {
        // Messages not starting with a brace are skipped without parsing.
        if (!message.startsWith("{")) return;
        try {
            JsonObject json = GsonProvider.getGson().fromJson(message, JsonObject.class);
            // A missing type, viewport or field raises a runtime exception, which the catch below
            // turns into a warning.
            if (!"adRects".equals(json.get("type").getAsString())) return;
            JsonObject viewport = json.getAsJsonObject("viewport");
            double viewportWidth = viewport.get("w").getAsDouble();
            if (viewportWidth <= 0) return; // No usable geometry yet

            // A LinkedHashMap keeps the rectangles in the order the page listed them.
            Map<String, double[]> rects = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("rects").entrySet()) {
                JsonObject rect = entry.getValue().getAsJsonObject();
                // A rect {"l":10,"t":20,"w":300,"h":250} becomes [10.0, 20.0, 300.0, 250.0].
                rects.put(entry.getKey(), new double[]{
                        rect.get("l").getAsDouble(), rect.get("t").getAsDouble(),
                        rect.get("w").getAsDouble(), rect.get("h").getAsDouble()
                });
            }
            // Assigned only after every rect parsed, so one malformed rect keeps the previous
            // report in place.
            this.adRects = new AdRectReport(viewportWidth, rects);
        } catch (RuntimeException e) {
            logger.warn("Ignoring a malformed ad rect report: {}", e.toString());
        }
    }

    @Nullable AdRectReport getAdRects() {
        return this.adRects;
    }

    /**
     * Ad rectangles reported by the page.
     *
     * @param viewportWidth viewport width reported by the page
     * @param rects         rectangle name &rarr; {@code [left, top, width, height]}
     */
    static final class AdRectReport {
        final double viewportWidth;
        final Map<String, double[]> rects;

        AdRectReport(double viewportWidth, Map<String, double[]> rects) {
            this.viewportWidth = viewportWidth;
            this.rects = rects;
        }
    }

    interface DisconnectAction {
        void disconnect();
    }

}
