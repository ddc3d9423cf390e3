package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;

/**
 * Single injected instance that answers REMOVE_RENDER_PLAYER requests.
 */
@Singleton
public class PlayerRenderRemoveHandler implements ActionHandler<ActionRequest, SuccessResponse, ErrorResponse> {

    private final ActionService engine;

    @Inject
    PlayerRenderRemoveHandler(ActionService engine) {
        this.engine = engine;
    }

    /**
     * Clears the render player by passing null for both arguments. The request's contents are
     * ignored, success is always reported and onError is never called.
     */
    @Override
    public void handle(ActionRequest request, Consumer<SuccessResponse> onSuccess, Consumer<ErrorResponse> onError) {
        engine.setRenderPlayer(
                null,
                null);
        onSuccess.accept(new SuccessResponse("success"));
    }

    @Override
    public ActionType getType2() {
        return ActionType.REMOVE_RENDER_PLAYER;
    }
}
