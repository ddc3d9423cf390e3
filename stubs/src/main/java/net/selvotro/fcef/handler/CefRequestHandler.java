// Stand-in for the browser binding's net.selvotro.fcef.handler.CefRequestHandler: picks the handler for each request
// a page makes, and is told when the render process ends.
package net.selvotro.fcef.handler;

import net.selvotro.fcef.CefBrowser;
import net.selvotro.fcef.CefFrame;
import net.selvotro.fcef.misc.BoolRef;
import net.selvotro.fcef.network.CefRequest;

public interface CefRequestHandler {
    /** Null leaves the request to the default handling. */
    default CefResourceRequestHandler getResourceRequestHandler(CefBrowser browser, CefFrame frame, CefRequest request,
            boolean isNavigation, boolean isDownload, String requestInitiator, BoolRef disableDefaultHandling) {
        return null;
    }

    default void onRenderProcessTerminated(CefBrowser browser, int status) {
    }
}
