// Stand-in for the browser binding's net.selvotro.fcef.CefBrowser: an off-screen browser with no engine behind it.
// It keeps its address, size, zoom, visibility, focus and mute state; a new size paints one blank frame; what the
// program sends to the page (messages, script) is printed; input and editing commands go nowhere.
package net.selvotro.fcef;

import java.util.concurrent.CompletableFuture;

public class CefBrowser {
    private final CefClient client;
    private volatile String url;
    private volatile int width;
    private volatile int height;
    private volatile double zoomLevel;
    private volatile boolean visible = true;
    private volatile boolean focused;
    private volatile boolean audioMuted;
    private volatile boolean closed;

    CefBrowser(CefClient client, String url) {
        this.client = client;
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    public void loadUrl(String url) {
        this.url = url;
    }

    public void reload() {
    }

    public void reloadIgnoreCache() {
    }

    /** The main frame of the current address; there is no separately focused frame here. */
    public CefFrame getFocusedFrame() {
        return new CefFrame("", this.url, null);
    }

    CefClient getClient() {
        return this.client;
    }

    public void resize(int width, int height) {
        boolean changed = width != this.width || height != this.height;
        this.width = width;
        this.height = height;
        if (changed && width > 0 && height > 0) this.client.paint(this, width, height);
    }

    public void invalidate() {
    }

    public void setZoomLevel(double zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public CompletableFuture<Double> getZoomLevel() {
        return CompletableFuture.completedFuture(this.zoomLevel);
    }

    public void setVisibility(boolean visible) {
        this.visible = visible;
    }

    public void setFocus(boolean focused) {
        this.focused = focused;
    }

    public void setAudioMuted(boolean audioMuted) {
        this.audioMuted = audioMuted;
    }

    public void sendKeyEvent(int type, int modifiers, int windowsKeyCode, int nativeKeyCode, boolean systemKey, char character, char unmodifiedCharacter) {
    }

    public void sendMouseClickEvent(int x, int y, int modifiers, int button, boolean mouseUp, int clickCount) {
    }

    public void sendMouseMoveEvent(int x, int y, int modifiers, boolean mouseLeave) {
    }

    public void sendMouseWheelEvent(int x, int y, int modifiers, int deltaX, int deltaY) {
    }

    public void executeJavaScript(String code, String url, int line) {
        System.out.println("[browser] page " + this.url + " runs script: " + code);
    }

    public void postMessage(String message) {
        System.out.println("[browser] page " + this.url + " receives: " + message);
    }

    public void undo() {
    }

    public void redo() {
    }

    public void cut() {
    }

    public void copy() {
    }

    public void paste() {
    }

    public void selectAll() {
    }

    public void close() {
        if (this.closed) return;
        this.closed = true;
        this.client.browserClosed(this);
    }

    public void closeBrowser() {
        close();
    }
}
