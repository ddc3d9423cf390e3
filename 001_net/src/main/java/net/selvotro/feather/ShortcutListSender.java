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

    /**
     * Always sends the same three shortcuts, in this order, in a single message to the frontend.
     */
    public void sendShortcuts()
    {
        List<ProjectSelection> shortcuts = new ArrayList<>();
        shortcuts.add(ProjectSelection.SOCIAL);
        shortcuts.add(ProjectSelection.MC_SETTINGS);
        shortcuts.add(ProjectSelection.HUD_EDITOR);

        this.outgoingHandler.sendToFrontend(new LoadModMenuHeaderAction(shortcuts));
    }
}
