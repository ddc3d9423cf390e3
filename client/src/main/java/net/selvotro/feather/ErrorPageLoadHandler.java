package net.selvotro.feather;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import net.selvotro.fcef.CefBrowser;
import net.selvotro.fcef.CefFrame;
import net.selvotro.fcef.handler.CefLoadHandler;
import net.selvotro.vendor.com.google.inject.Inject;

/**
 * CEF load handler that replaces a failed page load with the bundled error page. Not a singleton:
 * the web UI screen takes a new one for each browser it creates, since releasing a browser
 * disposes its client.
 */
class ErrorPageLoadHandler extends BrowserLifeSpanHandler implements CefLoadHandler {
    @Inject
    ErrorPageLoadHandler(CefManager appHolder, FrontendChannel.FrontendMessageHandler messageHandler) {
        super(appHolder);

        this.client.setMessageHandler(messageHandler);
        this.client.setRequestHandler(new OverlayRequestHandler());
        this.client.setLoadHandler(this);
    }

    @Override
    public void onLoadError(CefBrowser browser, CefFrame frame, int errorCode, String errorText,
                            String failedUrl) {
        // Error code -3 is ignored. Code -330 triggers a reload that bypasses the cache instead of
        // showing the error page.
        if (errorCode == -3) {
            return;
        } else if (errorCode == -330) {
            browser.reloadIgnoreCache();
            return;
        }

        // Show the bundled error page, passing the error text as the URL fragment
        String content = null;
        // The page is inlined as a base64 data URL. The error text goes in the fragment, where the
        // page can read it. If reading fails, nothing is loaded and the failed page stays.
        try (ClasspathInputSource source = Sources.fromText("/assets/feather/ui/error.html")) {
            content = source.readString();
            content = Base64.getEncoder()
                    .encodeToString(content.getBytes(StandardCharsets.UTF_8));
        } catch (FeatherException2 ignored) {
        }

        if (content != null) {
            browser.loadUrl("data:text/html;base64," + content + "#" + errorText);
        }
    }
}
