/*
 * Handles the ADD_WHITELIST action by passing the packet's player to
 * OpenWorldManager.addWhitelistEntry, which stores and saves the entry, then replies with a
 * success response.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class AddWhitelistHandler implements ActionHandler<PlayerPacket, SuccessResponse, ErrorResponse> {
    private final OpenWorldManager manager;

    @Inject
    AddWhitelistHandler(
            OpenWorldManager manager
    ) {
        this.manager = manager;
    }

    @Override
    public void handle(PlayerPacket request, Consumer<SuccessResponse> onComplete, Consumer<ErrorResponse> onError) {
        this.manager.addWhitelistEntry(request.getPlayer());
        // The reply is sent right after the call returns; onError is not used.
        onComplete.accept(new SuccessResponse("success"));
    }

    @Override
    public ActionType getType2() {
        return ActionType.ADD_WHITELIST;
    }
}
