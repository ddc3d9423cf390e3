// Stand-in for the browser binding's net.selvotro.fcef.handler.CefMessageHandler: receives the messages a page posts.
package net.selvotro.fcef.handler;

import net.selvotro.fcef.CefBrowser;

public interface CefMessageHandler {
    void onMessage(CefBrowser browser, String message);
}
