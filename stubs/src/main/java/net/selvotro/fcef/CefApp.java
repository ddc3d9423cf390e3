// Stand-in for the browser binding's net.selvotro.fcef.CefApp: no browser engine is present here. The app keeps its
// settings, reports no hardware acceleration (status 0), and its clients create browsers that render nothing. It
// knows the open pages, so that what a page sends (a host's "ui" line) reaches the client of the last one opened.
package net.selvotro.fcef;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CefApp {
    private static CefApp instance;

    private final CefSettings settings;
    /** The browsers still open, oldest first. */
    private final List<CefBrowser> pages = new CopyOnWriteArrayList<>();

    private CefApp(CefSettings settings) {
        this.settings = settings;
    }

    /** The first call creates the app; later calls return it and ignore their settings. */
    public static synchronized CefApp getInstance(CefSettings settings) {
        if (instance == null) instance = new CefApp(settings);
        return instance;
    }

    public static synchronized CefApp getInstance() {
        if (instance == null) throw new IllegalStateException("CefApp has not been created");
        return instance;
    }

    /** 1 means accelerated; this stand-in has no GPU path, so it is 0. */
    public int getHardwareAccelerationStatus() {
        return 0;
    }

    public CefClient createClient() {
        return new CefClient(this.pages);
    }

    /**
     * What the open page sends through its script bridge: handed to the message handler of the client of the last
     * page opened that has one, as the engine hands a page's message over. False, and printed, when no page is open.
     */
    public static boolean sendFromPage(String message) {
        CefApp app;
        synchronized (CefApp.class) {
            app = instance;
        }
        List<CefBrowser> open = app == null ? List.of() : List.copyOf(app.pages);
        for (int i = open.size() - 1; i >= 0; i--) {
            if (open.get(i).getClient().receiveFromPage(open.get(i), message)) return true;
        }
        System.out.println("[browser] no page is open to send: " + message);
        return false;
    }

    /** Ends the app; a later getInstance(settings) creates a new one. */
    public void shutdown() {
        synchronized (CefApp.class) {
            if (instance == this) instance = null;
        }
    }
}
