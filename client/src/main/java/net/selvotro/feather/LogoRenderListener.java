/*
 * Declares a callback for drawing a logo for a UUID at a position with a colour, plus a shared
 * EVENT whose combined invoker passes each call on to every subscribed listener in list order.
 */
package net.selvotro.feather;

import java.util.UUID;

import net.minecraft.class_4587;

public interface LogoRenderListener {

    Subscribable<LogoRenderListener> EVENT = EventFactory.create(LogoRenderListener.class, (listeners) -> (uuid, poseStack, posX, posY, featherIconColor) -> {
        for (LogoRenderListener listener : listeners) {
            listener.renderLogo(uuid, poseStack, posX, posY, featherIconColor);
        }
    });

    void renderLogo(UUID uuid, class_4587 poseStack, int posX, int posY, int featherIconColor);
}
