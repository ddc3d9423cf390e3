// Stand-in for the browser binding's net.selvotro.fcef.CefClient: keeps its handlers and creates browsers; with no
// engine present, the only callbacks it makes are the life-span ones when a browser is created and closed.
package net.selvotro.fcef;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.selvotro.fcef.handler.CefLifeSpanHandler;
import net.selvotro.fcef.handler.CefLoadHandler;
import net.selvotro.fcef.handler.CefMessageHandler;
import net.selvotro.fcef.handler.CefRenderHandler;
import net.selvotro.fcef.handler.CefRequestHandler;

public class CefClient {
    private final List<CefBrowser> browsers = new CopyOnWriteArrayList<>();
    private CefLifeSpanHandler lifeSpanHandler;
    private CefLoadHandler loadHandler;
    private CefMessageHandler messageHandler;
    private CefRenderHandler renderHandler;
    private CefRequestHandler requestHandler;

    CefClient() {
    }

    public CefBrowser createBrowser(String url) {
        CefBrowser browser = new CefBrowser(this, url);
        this.browsers.add(browser);
        if (this.lifeSpanHandler != null) this.lifeSpanHandler.onAfterCreated(browser);
        return browser;
    }

    void browserClosed(CefBrowser browser) {
        if (this.browsers.remove(browser) && this.lifeSpanHandler != null) {
            this.lifeSpanHandler.onBeforeClose(browser);
        }
    }

    /** Closes every browser of this client. */
    public void dispose() {
        for (CefBrowser browser : this.browsers) browser.close();
    }

    public void setLifeSpanHandler(CefLifeSpanHandler handler) {
        this.lifeSpanHandler = handler;
    }

    public void setLoadHandler(CefLoadHandler handler) {
        this.loadHandler = handler;
    }

    public void setMessageHandler(CefMessageHandler handler) {
        this.messageHandler = handler;
    }

    public void setRenderHandler(CefRenderHandler handler) {
        this.renderHandler = handler;
    }

    public void setRequestHandler(CefRequestHandler handler) {
        this.requestHandler = handler;
    }
}
