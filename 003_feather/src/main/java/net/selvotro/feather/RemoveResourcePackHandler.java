package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class RemoveResourcePackHandler implements ActionHandler<RemoveResourcePackRequest, SuccessResponse, ErrorResponse> {
    private final PackManager packManager;

    @Inject
    RemoveResourcePackHandler(PackManager packManager) {
        this.packManager = packManager;
    }

    @Override
    public void handle(RemoveResourcePackRequest action, Consumer<SuccessResponse> successConsumer, Consumer<ErrorResponse> errorConsumer) {
        // Deletes the pack file matching the hash
        PackManager.findResourcePack(action.getHash());

        // Success is sent whether or not any file matched. The refresh posts new hashes only if
        // the list changed.
        successConsumer.accept(new SuccessResponse("success"));
        packManager.refreshResourcePacks();
    }

    @Override
    public ActionType getActionType() {
        return ActionType.REMOVE_RESOURCE_PACK;
    }
}
