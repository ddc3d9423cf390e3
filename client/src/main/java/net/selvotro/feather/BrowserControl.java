package net.selvotro.feather;

import java.util.concurrent.CompletableFuture;

import net.selvotro.fcef.CefFrame;

import org.jetbrains.annotations.Nullable;

/**
 * One browser as FuiBrowser drives it: either a CefBrowser in this process (CefBrowserControl) or
 * a browser living in the CefHost process (CefHostBrowser).
 */
interface BrowserControl {

    void close();

    void setFocus(boolean focus);

    void setZoomLevel(double zoomLevel);

    CompletableFuture<Double> getZoomLevel();

    void resize(int width, int height);

    void setVisible(boolean visible);

    void invalidate();

    void sendKeyEvent(int type, int modifiers, int windowsKeyCode, int nativeKeyCode,
                      boolean systemKey, char character, char unmodifiedCharacter);

    void sendMouseClickEvent(int mouseX, int mouseY, int modifiers, int mouseButtonType,
                             boolean mouseUp, int clickCount);

    void sendMouseMoveEvent(int mouseX, int mouseY, int modifiers, boolean mouseLeave);

    void sendMouseWheelEvent(int mouseX, int mouseY, int modifiers, int deltaX, int deltaY);

    @Nullable CefFrame getFocusedFrame();

    void undo();

    void redo();

    void cut();

    void copy();

    void paste();

    void selectAll();

    void postMessage(String payload);

    void loadUrl(String url);

    void executeJavaScript(String code, String url, int offsetLine);

    @Nullable String getUrl();

    void setAudioMuted(boolean muted);
}
