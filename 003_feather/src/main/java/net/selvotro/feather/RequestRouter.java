/*
 * Picks a resource handler for each browser request from its URL scheme and the requesting frame's
 * position. An http(s) request from the top-level frame goes to a handler that redirects it to the
 * bundled root page. An http(s) request from a direct child of that frame, whose name matches the
 * URL host, goes to a handler backed by the RequestManager. Requests with ws, wss or data URLs,
 * and http(s) requests from deeper frames or with mismatched hosts, get no handler. Unparseable
 * URLs and every other scheme also get none and set disableDefaultHandling.
 */
package net.selvotro.feather;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import net.selvotro.fcef.CefBrowser;
import net.selvotro.fcef.CefCallback;
import net.selvotro.fcef.CefFrame;
import net.selvotro.fcef.handler.CefRequestHandler;
import net.selvotro.fcef.handler.CefResourceHandler;
import net.selvotro.fcef.handler.CefResourceRequestHandler;
import net.selvotro.fcef.misc.BoolRef;
import net.selvotro.fcef.network.CefRequest;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RequestRouter implements CefRequestHandler {

    private final RootRequestHandler rootHandler = new RootRequestHandler();
    private final FeatherResourceRequestHandler resourceHandler;

    public RequestRouter(final RequestManager requestManager) {
        this.resourceHandler = new FeatherResourceRequestHandler(requestManager);
    }

    @Nullable
    @Override
    public CefResourceRequestHandler getResourceRequestHandler(
            @NotNull CefBrowser browser,
            @NotNull CefFrame frame,
            @NotNull CefRequest request,
            boolean isNavigation,
            boolean isDownload,
            @NotNull String requestInitiator,
            @NotNull BoolRef disableDefaultHandling
    ) {
        final URI uri;
        try {
            uri = new URI(request.getURL());
        } catch (URISyntaxException exception) {
            // A URL that java.net.URI rejects is treated like an unknown scheme: no handler, and
            // the disableDefaultHandling flag is set.
            disableDefaultHandling.set(true);
            return null;
        }
        // Lower-casing with Locale.ROOT makes matching independent of the default locale, so
        // "HTTPS" and "https" take the same branch.
        switch (uri.getScheme().toLowerCase(Locale.ROOT)) {
            case "ws":
            case "wss":
            case "data":
                return null;

            case "http":
            case "https": {

                // A frame with no parent is the top-level frame, and every http(s) request it
                // makes goes to the root handler, whatever its host or path.
                final CefFrame parent = frame.getParent();
                if (parent == null) {
                    return this.rootHandler;
                }

                if (parent.getParent() != null
                        || !uri.getHost().equalsIgnoreCase(frame.getName())) {
                    return null;
                }

                // One handler instance is shared by all child-frame requests; it creates a fresh
                // RequestResourceHandler for each.
                return this.resourceHandler;
            }
            default:
                disableDefaultHandling.set(true);
                return null;
        }
    }

    static class RootRequestHandler implements CefResourceRequestHandler {

        @Override
        public int onBeforeResourceLoad(
                @Nullable CefBrowser browser,
                @Nullable CefFrame frame,
                @NotNull CefRequest request,
                @NotNull CefCallback callback
        ) {
            if (!request.getURL().startsWith("http://fui-root/")) {
                request.setURL("http://fui-root/");
            }
            return 1;
        }

        @Nullable
        @Override
        public CefResourceHandler getResourceHandler(
                @Nullable CefBrowser browser,
                @Nullable CefFrame frame,
                @NotNull CefRequest request
        ) {
            // Every top-level request, whatever its URL path, is answered with the same root.html
            // asset through a new AssetResourceHandler.
            return new AssetResourceHandler("/assets/feather/ui/root.html");
        }

    }

    static class FeatherResourceRequestHandler implements CefResourceRequestHandler {

        private final RequestManager context;

        public FeatherResourceRequestHandler(final RequestManager context) {
            this.context = context;
        }

        @Nullable
        @Override
        public CefResourceHandler getResourceHandler(
                @Nullable CefBrowser browser,
                @Nullable CefFrame frame,
                @NotNull CefRequest request
        ) {
            // Each request gets its own RequestResourceHandler, and all of them share the one
            // RequestManager given to the router.
            return new RequestResourceHandler(this.context);
        }

    }


}
