/*
 * Forwards a list of item-counter selections to the frontend by wrapping it in a
 * LoadItemCounterSelectionsAction and passing that to the injected MessageSender.
 */
package net.selvotro.feather;

import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

public class ItemCounterSelectionSender {

    private final MessageSender messagingHandler;

    @Inject
    ItemCounterSelectionSender(final MessageSender messagingHandler) {
        this.messagingHandler = messagingHandler;
    }

    /**
     * Sends one action per call, carrying the whole list.
     */
    public void sendSelections(@NotNull final List<SlugName> selections) {
        final LoadItemCounterSelectionsAction loadItemCounterSelections = new LoadItemCounterSelectionsAction(selections);
        messagingHandler.sendToFrontend(loadItemCounterSelections);
    }
}
