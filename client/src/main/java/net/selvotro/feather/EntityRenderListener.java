/*
 * Defines a render callback for an entity at a position with a pose stack, and two separate event
 * channels that listeners can subscribe to. Each channel combines its subscribers into one
 * listener that forwards every call to all of them in iteration order.
 */
package net.selvotro.feather;

import net.minecraft.class_1297;
import net.minecraft.class_4587;

import org.jetbrains.annotations.NotNull;

public interface EntityRenderListener {

    /**
     * The combined listener passes the same entity, coordinates and pose stack to each subscriber,
     * so a subscriber that changes the pose stack changes it for those that follow.
     */
    static Subscribable<EntityRenderListener> renderEvent = EventFactory.create(
            EntityRenderListener.class,
            entityRenderListeners -> (entity, x, y, z, poseStack) -> {
                for (EntityRenderListener listener : entityRenderListeners) {
                    listener.render(entity, x, y, z, poseStack);
                }
            }
    );

    /**
     * Built the same way as renderEvent but kept as a separate subscriber list.
     */
    static Subscribable<EntityRenderListener> secondaryRenderEvent = EventFactory.create(
            EntityRenderListener.class,
            entityRenderListeners -> (entity, x, y, z, poseStack) -> {
                for (EntityRenderListener listener : entityRenderListeners) {
                    listener.render(entity, x, y, z, poseStack);
                }
            }
    );

    void render(@NotNull class_1297 entity, double x, double y, double z, class_4587 poseStack);
}
