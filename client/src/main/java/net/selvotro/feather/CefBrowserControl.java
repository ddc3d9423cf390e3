/*
 * Adapts a CefBrowser to the BrowserControl interface by handing every call to the one wrapped
 * browser with the same arguments. It keeps no state beyond that reference and does no
 * translation, checking or buffering, so ordering, threading and null handling are whatever
 * CefBrowser provides.
 */
package net.selvotro.feather;

import java.util.concurrent.CompletableFuture;

import net.selvotro.fcef.CefBrowser;
import net.selvotro.fcef.CefFrame;

import org.jetbrains.annotations.Nullable;

final class CefBrowserControl implements BrowserControl {

  private final CefBrowser browser;

  /**
   * Package-private constructor; the reference is final and never swapped, so after close() every
   * later call still goes to the same browser instance.
   */
  CefBrowserControl(CefBrowser browser) {
    this.browser = browser;
  }

  @Override
  public void close() {
    this.browser.closeBrowser();
  }

  @Override
  public void setFocus(boolean focus) {
    this.browser.setFocus(focus);
  }

  @Override
  public void setZoomLevel(double zoomLevel) {
    this.browser.setZoomLevel(zoomLevel);
  }

  @Override
  public CompletableFuture<Double> getZoomLevel() {
    // The browser's future is returned directly, so the zoom level arrives asynchronously and
    // nothing blocks here.
    return this.browser.getZoomLevel();
  }

  @Override
  public void resize(int width, int height) {
    this.browser.resize(width, height);
  }

  @Override
  public void setVisible(boolean visible) {
    // The interface's setVisible maps onto the browser's differently named setVisibility method.
    this.browser.setVisibility(visible);
  }

  @Override
  public void invalidate() {
    this.browser.invalidate();
  }

  @Override
  public void sendKeyEvent(int type, int modifiers, int windowsKeyCode, int nativeKeyCode,
      boolean systemKey, char character, char unmodifiedCharacter) {
    // Key event fields pass through in their given order with no conversion, so callers must
    // already supply the codes and characters in the form CefBrowser expects.
    this.browser.sendKeyEvent(type, modifiers, windowsKeyCode, nativeKeyCode, systemKey, character,
        unmodifiedCharacter);
  }

  @Override
  public void sendMouseClickEvent(int mouseX, int mouseY, int modifiers, int mouseButtonType,
      boolean mouseUp, int clickCount) {
    this.browser.sendMouseClickEvent(mouseX, mouseY, modifiers, mouseButtonType, mouseUp,
        clickCount);
  }

  @Override
  public void sendMouseMoveEvent(int mouseX, int mouseY, int modifiers, boolean mouseLeave) {
    this.browser.sendMouseMoveEvent(mouseX, mouseY, modifiers, mouseLeave);
  }

  @Override
  public void sendMouseWheelEvent(int mouseX, int mouseY, int modifiers, int deltaX, int deltaY) {
    this.browser.sendMouseWheelEvent(mouseX, mouseY, modifiers, deltaX, deltaY);
  }

  @Override
  public @Nullable CefFrame getFocusedFrame() {
    // May be null, as annotated, and is returned as is, so callers must check before use.
    return this.browser.getFocusedFrame();
  }

  @Override
  public void undo() {
    this.browser.undo();
  }

  @Override
  public void redo() {
    this.browser.redo();
  }

  @Override
  public void cut() {
    this.browser.cut();
  }

  @Override
  public void copy() {
    this.browser.copy();
  }

  @Override
  public void paste() {
    this.browser.paste();
  }

  @Override
  public void selectAll() {
    this.browser.selectAll();
  }

  @Override
  public void postMessage(String payload) {
    this.browser.postMessage(payload);
  }

  @Override
  public void loadUrl(String url) {
    this.browser.loadUrl(url);
  }

  @Override
  public void executeJavaScript(String code, String url, int offsetLine) {
    // Code, url and offsetLine are handed on unchanged; no validation or escaping happens in this
    // adapter.
    this.browser.executeJavaScript(code, url, offsetLine);
  }

  @Override
  public @Nullable String getUrl() {
    // Nullable as annotated; the value comes straight from the browser with no caching here.
    return this.browser.getUrl();
  }

  @Override
  public void setAudioMuted(boolean muted) {
    this.browser.setAudioMuted(muted);
  }
}
