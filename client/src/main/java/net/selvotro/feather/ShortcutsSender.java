/*
 * Sends a fixed list of three header shortcuts through the injected WindowLauncher as a
 * ModMenuHeaderMessage. The list holds SOCIAL, MC_SETTINGS and HUD_EDITOR in that order.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class ShortcutsSender {

    private final WindowLauncher messenger;

    @Inject
    ShortcutsSender(final WindowLauncher messenger) {
        this.messenger = messenger;
    }

    public void sendShortcuts() {
        // A new list is built on each call, so every call sends the same three entries.
        final List<HeaderSelection> shortcuts = new ArrayList<>();
        shortcuts.add(HeaderSelection.SOCIAL);
        shortcuts.add(HeaderSelection.MC_SETTINGS);
        shortcuts.add(HeaderSelection.HUD_EDITOR);

        this.messenger.openInFrontend(new ModMenuHeaderMessage(shortcuts));
    }

}
