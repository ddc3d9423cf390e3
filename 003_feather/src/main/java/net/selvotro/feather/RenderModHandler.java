/*
 * Handles a render-mod action by making it the HudRenderer's preview target and then reporting
 * success with a "success" message. getType2 ties this injected singleton to the RENDER_MOD packet
 * type.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class RenderModHandler implements ActionHandler<RenderModAction, CallbackMessage2, CallbackMessage> {

    private final HudRenderer service;

    @Inject
    RenderModHandler(HudRenderer service) {
        this.service = service;
    }

    @Override
    public void handle(RenderModAction action, Consumer<CallbackMessage2> onSuccess, Consumer<CallbackMessage> onError) {
        this.service.setPreviewTarget(action);
        onSuccess.accept(new CallbackMessage2("success"));
    }

    @Override
    public PacketType getType2() {
        return PacketType.RENDER_MOD;
    }
}
