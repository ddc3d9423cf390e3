// Stand-in for the browser binding's net.selvotro.fcef.CefApp: no browser engine is present here. The app keeps its
// settings, reports no hardware acceleration (status 0), and its clients create browsers that render nothing.
package net.selvotro.fcef;

public final class CefApp {
    private static CefApp instance;

    private final CefSettings settings;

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
        return new CefClient();
    }

    /** Ends the app; a later getInstance(settings) creates a new one. */
    public void shutdown() {
        synchronized (CefApp.class) {
            if (instance == this) instance = null;
        }
    }
}
