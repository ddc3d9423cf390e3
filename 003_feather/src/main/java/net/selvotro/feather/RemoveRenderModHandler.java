package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class RemoveRenderModHandler implements ActionHandler<RemoveRenderModAction, SuccessResponse, ErrorResponse> {

    private final HudRenderer store;

    @Inject
    RemoveRenderModHandler(HudRenderer store) {
        this.store = store;
    }

    @Override
    public void handle(RemoveRenderModAction action, Consumer<SuccessResponse> onSuccess, Consumer<ErrorResponse> onError) {
        this.store.setPreviewTarget(null);
        onSuccess.accept(new SuccessResponse("success"));
    }

    @Override
    public PacketType getType2() {
        return PacketType.REMOVE_RENDER_MOD;
    }
}
