/*
 * Sends the frontend a fixed list of mod-menu header shortcuts.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class ShortcutListSender
{
    //@formatter:off
    private final MessageSender outgoingHandler;
    //@formatter:on

    @Inject
    ShortcutListSender(final MessageSender outgoingMessagingHandler)
    {
        //@formatter:off
        this.outgoingHandler = outgoingMessagingHandler;
        //@formatter:on
    }

    public void sendShortcuts()
    {
        // The list is rebuilt on every call in the order social, MC settings, HUD editor, and sent
        // in one LoadModMenuHeaderAction.
        List<HeaderSelection> shortcuts = new ArrayList<>();
        shortcuts.add(HeaderSelection.SOCIAL);
        shortcuts.add(HeaderSelection.MC_SETTINGS);
        shortcuts.add(HeaderSelection.HUD_EDITOR);

        this.outgoingHandler.sendToFrontend(new LoadModMenuHeaderAction(shortcuts));
    }
}
