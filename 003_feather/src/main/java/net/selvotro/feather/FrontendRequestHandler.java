/*
 * Sends browser resource requests whose URL starts with the frontend-api prefix below to this
 * class, and leaves every other request to default handling. Since the class implements both
 * handler interfaces, getResourceRequestHandler returns itself for a match and null otherwise.
 * getResourceHandler then supplies a new ResourceRequestHandler for each intercepted request.
 */
package net.selvotro.feather;

import net.selvotro.fcef.CefBrowser;
import net.selvotro.fcef.CefFrame;
import net.selvotro.fcef.handler.CefRequestHandler;
import net.selvotro.fcef.handler.CefResourceHandler;
import net.selvotro.fcef.handler.CefResourceRequestHandler;
import net.selvotro.fcef.misc.BoolRef;
import net.selvotro.fcef.network.CefRequest;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FrontendRequestHandler implements CefRequestHandler, CefResourceRequestHandler {

  @Override
  public CefResourceRequestHandler getResourceRequestHandler(@NotNull CefBrowser browser, @NotNull CefFrame frame, @NotNull CefRequest request, boolean isNavigation, boolean isDownload, @NotNull String requestInitiator, @NotNull BoolRef disableDefaultHandling) {
    // startsWith is an exact, case-sensitive prefix match, so a URL differing only in scheme or
    // letter case is not intercepted.
    if(!request.getURL().startsWith("https://frontend-api")) {
      return null;
    }
    return this;
  }

  @Nullable
  @Override
  public CefResourceHandler getResourceHandler(@Nullable CefBrowser browser, @Nullable CefFrame frame, @NotNull CefRequest request) {
    return new ResourceRequestHandler();
  }
}
