// Stand-in for the browser binding's net.selvotro.fcef.handler.CefResourceRequestHandler: may rewrite a request
// before it loads, and gives the handler that serves it.
package net.selvotro.fcef.handler;

import net.selvotro.fcef.CefBrowser;
import net.selvotro.fcef.CefCallback;
import net.selvotro.fcef.CefFrame;
import net.selvotro.fcef.network.CefRequest;

public interface CefResourceRequestHandler {
    /** 1 lets the request continue at once; by default it does. */
    default int onBeforeResourceLoad(CefBrowser browser, CefFrame frame, CefRequest request, CefCallback callback) {
        return 1;
    }

    /** Null loads the resource the default way. */
    default CefResourceHandler getResourceHandler(CefBrowser browser, CefFrame frame, CefRequest request) {
        return null;
    }
}
