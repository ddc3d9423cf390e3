/*
 * Event for rendering a logo tied to a player UUID. The shared invoker passes the UUID, pose
 * stack, colour, packed light and packed overlay unchanged to each listener.
 */
package net.selvotro.feather;

import java.util.UUID;

import net.minecraft.class_4587;

/**
 * A callback used to render a logo for a player's UUID.
 */
public interface LogoRenderCallback {

    /**
     * Every listener receives identical arguments, including the same pose stack.
     */
    Subscribable<LogoRenderCallback> LOGO_RENDER_EVENT = EventFactory.create(LogoRenderCallback.class, listeners -> (uuid, poseStack, color, packedLight, packedOverlay) -> {
        for (LogoRenderCallback listener : listeners) {
            listener.renderLogo(uuid, poseStack, color, packedLight, packedOverlay);
        }
    });

    void renderLogo(UUID uuid, class_4587 poseStack, int color, int packedLight, int packedOverlay);

}
