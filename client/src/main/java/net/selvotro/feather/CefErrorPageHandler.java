/*
 * Handles page load failures for the browser client whose message, request and load handlers it
 * sets on construction. Error code -3 is ignored and -330 triggers a reload that bypasses the
 * cache. Any other code loads the classpath page /assets/feather/ui/error.html as a base64 data
 * URL with the error text appended after '#'.
 */
package net.selvotro.feather;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import net.selvotro.fcef.CefBrowser;
import net.selvotro.fcef.CefFrame;
import net.selvotro.fcef.handler.CefLoadHandler;
import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;

@Singleton
class CefErrorPageHandler extends BrowserLifeSpanHandler implements CefLoadHandler {

    @Inject
    CefErrorPageHandler(CefManager cefManager, FrontendChannel.FrontendMessageHandler messageHandler) {
        super(cefManager);

        this.client.setMessageHandler(messageHandler);
        this.client.setRequestHandler(new OverlayRequestHandler());
        // Registering this object as load handler is what sends load failures to onLoadError.
        this.client.setLoadHandler(this);
    }

    @Override
    public void onLoadError(CefBrowser browser, CefFrame frame, int errorCode, String errorText, String failedUrl) {
        if (errorCode == -3) {
            return;
        } else if (errorCode == -330) {
            browser.reloadIgnoreCache();

            return;
        }

        String html = null;

        try (ClasspathResource resource = ResourceSources.ofClasspath("/assets/feather/ui/error.html")) {
            html = resource.readString();

            // Base64 lets the page's markup sit inside the data URL without escaping.
            html = Base64.getEncoder().encodeToString(html.getBytes(StandardCharsets.UTF_8));
        } catch(ResourceException ignored) {

        }

        // html stays null if reading the resource throws ResourceException; then nothing is loaded
        // and the failed page is left as it is.
        if (html != null) {
            browser.loadUrl("data:text/html;base64," + html + "#" + errorText);
        }
    }
}
