// Stand-in for the browser binding's net.selvotro.fcef.handler.CefLoadHandler: told when a frame finished or failed
// to load.
package net.selvotro.fcef.handler;

import net.selvotro.fcef.CefBrowser;
import net.selvotro.fcef.CefFrame;

public interface CefLoadHandler {
    default void onLoadEnd(CefBrowser browser, CefFrame frame, int httpStatusCode) {
    }

    default void onLoadError(CefBrowser browser, CefFrame frame, int errorCode, String errorText, String failedUrl) {
    }
}
