/*
 * Creates a browser client from the given context and registers itself as that client's life-span
 * handler. Every browser the client creates starts hidden and without focus. Each createBrowser
 * call builds a browser for a URL and sets a new render handler for it on the same client.
 */
package net.selvotro.feather;

import net.selvotro.fcef.CefBrowser;
import net.selvotro.fcef.CefClient;
import net.selvotro.fcef.handler.CefLifeSpanHandler;

import org.jetbrains.annotations.NotNull;

class BrowserLifeSpanHandler implements CefLifeSpanHandler {

    protected final CefClient client;

    BrowserLifeSpanHandler(BrowserContext renderer) {
        CefClient client = renderer.createClient();
        // The handler is registered before the field is assigned, so callbacks can arrive before
        // construction finishes.
        client.setLifeSpanHandler(this);
        this.client = client;
    }

    @Override
    public void onAfterCreated(@NotNull CefBrowser browser) {
        browser.setVisibility(false);
        browser.setFocus(false);
    }

    @SuppressWarnings("deprecation")
    public BrowserRenderHandler createBrowser(String url) {
        CefBrowser cefBrowser = client.createBrowser(url);

        BrowserRenderHandler bRenderer = new BrowserRenderHandler(cefBrowser);
        client.setRenderHandler(bRenderer);

        return bRenderer;
    }

    public void disposeClient() {
        client.dispose();
    }
}
