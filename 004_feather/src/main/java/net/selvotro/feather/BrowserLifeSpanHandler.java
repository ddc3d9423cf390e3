/*
 * Wraps one CefClient made by the manager and registers itself as that client's life-span handler,
 * so each new browser starts hidden and unfocused. createBrowser opens a URL on the shared client
 * and installs a fresh render handler for it; dispose tears down the client.
 */
package net.selvotro.feather;

import net.selvotro.fcef.CefBrowser;
import net.selvotro.fcef.CefClient;
import net.selvotro.fcef.handler.CefLifeSpanHandler;

import org.jetbrains.annotations.NotNull;

class BrowserLifeSpanHandler implements CefLifeSpanHandler {

    protected final CefClient client;

    BrowserLifeSpanHandler(CefManager cefManager) {
        CefClient client = cefManager.createClient();

        client.setLifeSpanHandler(this);
        this.client = client;
    }

    @Override
    public void onAfterCreated(@NotNull CefBrowser browser) {
        browser.setVisibility(false);
        browser.setFocus(false);
    }

    public BrowserRenderHandler createBrowser(String url) {
        CefBrowser browser = this.client.createBrowser(url);
        BrowserRenderHandler browserRenderHandler = new BrowserRenderHandler(browser);
        // The render handler is set on the shared client, not on the browser, so a later
        // createBrowser call sets it again with the newer handler.
        this.client.setRenderHandler(browserRenderHandler);
        return browserRenderHandler;
    }

    public void dispose() {
        this.client.dispose();
    }
}
