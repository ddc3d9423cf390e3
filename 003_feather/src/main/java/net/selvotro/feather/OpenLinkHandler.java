/*
 * Turns an open-link action into a call that opens the link on the desktop. The link string is
 * parsed as a URL, converted to a URI and passed to DesktopHelper, and the success callback
 * follows.
 */
package net.selvotro.feather;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public class OpenLinkHandler implements ActionHandler<OpenLinkMessage, CallbackMessage2, CallbackMessage> {

    @Override
    public void handle(final OpenLinkMessage action,
                       final Consumer<CallbackMessage2> onSuccess,
                       final Consumer<CallbackMessage> onError) {
        openUrl(action.getLink());
        // This runs even when openUrl could not parse the link, because openUrl catches parsing
        // errors, so a malformed link still reports "success".
        onSuccess.accept(new CallbackMessage2("success"));
    }

    private static void openUrl(@NotNull String link) {
        try {
            // The URL constructor rejects strings without a known protocol, and toURI then rejects
            // URLs that are not valid URIs, such as ones containing spaces.
            URL url = new URL(link);
            URI uri = url.toURI();
            DesktopHelper.openUri(uri);
        } catch (MalformedURLException | URISyntaxException ignored) { }
    }

    @Override
    public ActionType getType2() {
        return ActionType.OPEN_LINK;
    }

}
