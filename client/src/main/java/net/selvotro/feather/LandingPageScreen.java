package net.selvotro.feather;

import com.google.gson.JsonObject;

import org.jetbrains.annotations.NotNull;

/**
 * The Aternos landing page in a browser screen. Its browser is released when the screen is
 * removed, and the close callback then runs unless the page was marked closing first.
 */
class LandingPageScreen extends BrowserScreen {

    private final Runnable onClosed;

    private boolean closing;
    private boolean disposed;

    /** The last status pushed to the page, sent again once the page has loaded; null when none. */
    private Integer serverStatus;

    private LandingPageScreen(@NotNull AternosPromoPage page, @NotNull FuiBrowser browser, Runnable onClosed) {
        super(page, browser);
        this.onClosed = onClosed;
    }

    /**
     * Creates the landing page for {@code url}. {@code onPageLoaded} runs after each main-frame
     * load, {@code onClosed} when the screen is removed without having been marked closing.
     */
    static LandingPageScreen open(CefManager app, String url, Runnable onPageLoaded, Runnable onClosed) {
        AternosPromoPage page = new AternosPromoPage(app);
        // The URL is set before the view is created, since a host-created view takes it as its
        // base URL.
        page.setLandingPageUrl(url);
        FuiBrowser browser = page.createView(url);
        page.setBrowser(browser);
        LandingPageScreen screen = new LandingPageScreen(page, browser, onClosed);
        page.setOnPageLoaded(() -> {
            screen.pushServerStatus();
            onPageLoaded.run();
        });
        return screen;
    }

    /** Sends the server status to the page; it is sent again when the page finishes loading. */
    void setServerStatus(int status) {
        this.serverStatus = status;
        pushServerStatus();
    }

    private void pushServerStatus() {
        Integer status = this.serverStatus;
        if (status == null || this.disposed) {
            return;
        }
        JsonObject message = new JsonObject();
        message.addProperty("type", "serverStatus");
        message.addProperty("status", status);
        sendMessage(message.toString());
    }

    /** The screen is being replaced on purpose: its removal will not run the close callback. */
    void markClosing() {
        this.closing = true;
    }

    boolean isDisposed() {
        return this.disposed;
    }

    @Override
    public void dispose() {
        this.disposed = true;
        super.dispose();
    }

    @Override
    public void method_25432() {
        super.method_25432();
        if (!this.disposed) {
            dispose();
        }
        if (!this.closing) {
            this.onClosed.run();
        }
    }
}
