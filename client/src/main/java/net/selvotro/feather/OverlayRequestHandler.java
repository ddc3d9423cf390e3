/*
 * Hooks into an embedded browser's request pipeline. It reloads the page when the render process
 * dies, up to a fixed count, and claims only the requests whose URLs FrontendUrls recognises. For
 * claimed requests the URL may be rewritten before sending, frontend API URLs are answered by
 * ApiResourceHandler and trusted asset URLs by WishAssetResourceHandler, and local socket URLs are
 * left as they are.
 */
package net.selvotro.feather;

import net.selvotro.fcef.CefBrowser;
import net.selvotro.fcef.CefCallback;
import net.selvotro.fcef.CefFrame;
import net.selvotro.fcef.handler.CefRequestHandler;
import net.selvotro.fcef.handler.CefResourceHandler;
import net.selvotro.fcef.handler.CefResourceRequestHandler;
import net.selvotro.fcef.misc.BoolRef;
import net.selvotro.fcef.network.CefRequest;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OverlayRequestHandler implements CefRequestHandler, CefResourceRequestHandler {

    private static final Logger logger = LoggerFactory2.createAllLevelLogger(
            "WishFUIAPIRequestHandler"
    );

    private static final int MAX_RELOADS = 3;

    /**
     * Counts reloads over this handler's whole life; nothing in this class resets it.
     */
    private int reloadCount = 0;

    @Override
    public void onRenderProcessTerminated(
            @NotNull final CefBrowser browser,
            final int status
    ) {
        // Crashes one to three each reload and report 1/3 to 3/3; the fourth crash is reported
        // with false and the page is left as it is.
        if (this.reloadCount >= MAX_RELOADS) {
            logger.error(
                    "Browser render process terminated (status {}); reload limit reached, giving up",
                    status
            );
            CefErrorReporter.reportRenderTerminated(status, this.reloadCount, MAX_RELOADS, false);
            return;
        }

        this.reloadCount++;
        logger.warn(
                "Browser render process terminated (status {}); reloading ({}/{})",
                status,
                this.reloadCount,
                MAX_RELOADS
        );
        CefErrorReporter.reportRenderTerminated(status, this.reloadCount, MAX_RELOADS, true);
        browser.reload();
    }

    @Override
    public CefResourceRequestHandler getResourceRequestHandler(
            @NotNull final CefBrowser browser,
            @NotNull final CefFrame frame,
            @NotNull final CefRequest request,
            final boolean isNavigation,
            final boolean isDownload,
            @NotNull final String requestInitiator,
            @NotNull final BoolRef disableDefaultHandling
    ) {
        final String url = request.getURL();

        // Intercept only URLs that are rewritten or answered in-process; everything else loads natively.
        if (!FrontendUrls.isFrontendApi(url)
                && FrontendUrls.rewriteUrl(url) == null
                && !FrontendUrls.isLocalSocketUrl(url)
                && !FrontendUrls.isTrustedAssetUrl(url)) {
            return null;
        }

        return this;
    }

    @Override
    public int onBeforeResourceLoad(
            @Nullable final CefBrowser browser,
            @Nullable final CefFrame frame,
            @NotNull final CefRequest request,
            @NotNull final CefCallback callback
    ) {
        final String url = request.getURL();
        // Local socket URLs are never rewritten and return 0 rather than 1.
        if (FrontendUrls.isLocalSocketUrl(url)) {
            return 0;
        }

        // Rewrite before the request is sent.
        final String localUrl = FrontendUrls.rewriteUrl(url);
        if (localUrl != null) {
            request.setURL(localUrl);
        }

        return 1;
    }

    @Nullable
    @Override
    public CefResourceHandler getResourceHandler(
            @Nullable final CefBrowser browser,
            @Nullable final CefFrame frame,
            @NotNull final CefRequest request
    ) {
        // The rewrite runs here too, so the API and asset checks below look at the rewritten URL.
        final String localUrl = FrontendUrls.rewriteUrl(request.getURL());
        if (localUrl != null) {
            request.setURL(localUrl);
        }

        // Answer the frontend API in-process.
        if (FrontendUrls.isFrontendApi(request.getURL())) {
            return new ApiResourceHandler();
        }

        if (FrontendUrls.isTrustedAssetUrl(request.getURL())) {
            return new WishAssetResourceHandler();
        }

        // A claimed URL that is neither API nor asset after the rewrite gets no custom handler and
        // loads through the normal network path.
        return null;
    }

}
