// Stand-in for the browser binding's net.selvotro.fcef.CefClient: keeps its handlers and creates browsers; with no
// engine present, the callbacks it makes are the life-span ones when a browser is created and closed, one blank
// frame to the render handler when a browser gets a new size, and a page's messages to the message handler.
package net.selvotro.fcef;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.selvotro.fcef.handler.CefLifeSpanHandler;
import net.selvotro.fcef.handler.CefLoadHandler;
import net.selvotro.fcef.handler.CefMessageHandler;
import net.selvotro.fcef.handler.CefRenderHandler;
import net.selvotro.fcef.handler.CefRequestHandler;

public class CefClient {
    private final List<CefBrowser> browsers = new CopyOnWriteArrayList<>();
    /** The app's open pages, which this client's browsers join while open. */
    private final List<CefBrowser> pages;
    private CefLifeSpanHandler lifeSpanHandler;
    private CefLoadHandler loadHandler;
    private CefMessageHandler messageHandler;
    private CefRenderHandler renderHandler;
    private CefRequestHandler requestHandler;

    CefClient(List<CefBrowser> pages) {
        this.pages = pages;
    }

    public CefBrowser createBrowser(String url) {
        CefBrowser browser = new CefBrowser(this, url);
        this.browsers.add(browser);
        this.pages.add(browser);
        if (this.lifeSpanHandler != null) this.lifeSpanHandler.onAfterCreated(browser);
        return browser;
    }

    void browserClosed(CefBrowser browser) {
        this.pages.remove(browser);
        if (this.browsers.remove(browser) && this.lifeSpanHandler != null) {
            this.lifeSpanHandler.onBeforeClose(browser);
        }
    }

    /** A page's message, to the message handler; false when this client has none. */
    boolean receiveFromPage(CefBrowser browser, String message) {
        CefMessageHandler handler = this.messageHandler;
        if (handler == null) return false;
        System.out.println("[browser] page " + browser.getUrl() + " sends: " + message);
        handler.onMessage(browser, message);
        return true;
    }

    /** The page's view at its new size: one blank (transparent) frame, as the engine paints one. */
    void paint(CefBrowser browser, int width, int height) {
        CefRenderHandler handler = this.renderHandler;
        if (handler != null) {
            handler.onPaint(browser, false, new CefRect(0, 0, width, height), ByteBuffer.allocateDirect(width * height * 4), width, height);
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
