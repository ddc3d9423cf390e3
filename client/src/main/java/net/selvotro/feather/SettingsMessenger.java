/*
 * Wraps a list of ColorEntry settings in an ItemCounterSectionsMessage and passes it to the
 * injected MessageSender's sendToFrontend, so each call sends one message carrying the whole list.
 */
package net.selvotro.feather;

import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

public class SettingsMessenger {
    private final MessageSender messageHandler;

    @Inject
    SettingsMessenger(MessageSender messagingHandler) {
        this.messageHandler = messagingHandler;
    }

    public void sendSettings(@NotNull List<ColorEntry> settings) {
        var loadItemCounterSettings = new ItemCounterSectionsMessage(settings);
        this.messageHandler.sendToFrontend(loadItemCounterSettings);
    }
}
