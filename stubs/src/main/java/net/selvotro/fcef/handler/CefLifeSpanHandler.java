// Stand-in for the browser binding's net.selvotro.fcef.handler.CefLifeSpanHandler: told when a browser is created
// and closed, and asked whether a popup may open.
package net.selvotro.fcef.handler;

import net.selvotro.fcef.CefBrowser;

public interface CefLifeSpanHandler {
    default void onAfterCreated(CefBrowser browser) {
    }

    default void onBeforeClose(CefBrowser browser) {
    }

    /** True cancels the popup; by default it is allowed. */
    default boolean onBeforePopup(CefBrowser browser, String targetUrl, boolean userGesture) {
        return false;
    }
}
