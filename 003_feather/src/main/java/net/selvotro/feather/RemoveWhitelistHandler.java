/*
 * Handles the REMOVE_WHITELIST action by asking OpenWorldManager to drop every whitelist entry
 * whose id equals the packet's id, which also saves, then reports success.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;

public class RemoveWhitelistHandler implements ActionHandler<RemoveWhitelistPacket, SuccessResponse, ErrorResponse> {
    private final OpenWorldManager manager;

    @Inject
    RemoveWhitelistHandler(
            OpenWorldManager manager
    ) {
        this.manager = manager;
    }

    @Override
    public void handle(RemoveWhitelistPacket request, Consumer<SuccessResponse> onComplete, Consumer<ErrorResponse> onError) {
        this.manager.removeWhitelistEntry(request.getMcId());
        // Success is reported even when no entry had that id.
        onComplete.accept(new SuccessResponse("success"));
    }

    @Override
    public ActionType getType2() {
        return ActionType.REMOVE_WHITELIST;
    }
}
