package net.selvotro.feather;

import net.minecraft.class_1297;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.jetbrains.annotations.NotNull;

/**
 * A hook that renders an entity at a given position.
 */
public interface EntityRenderHook {

    /**
     * The primary render hook to render the entities.
     */
    Subscribable<EntityRenderHook> primaryRenderers = DefaultValues.create(
            EntityRenderHook.class,
            hooks -> (entity, x, y, z, matrices, buffers) -> {
                // Every registered hook gets the same arguments in iteration order; an exception
                // from one skips the hooks after it.
                for (EntityRenderHook hook : hooks) {
                    hook.render(entity, x, y, z, matrices, buffers);
                }
            }
    );

    /**
     * The secondary render hook.
     */
    Subscribable<EntityRenderHook> secondaryRenderers = DefaultValues.create(
            EntityRenderHook.class,
            hooks -> (entity, x, y, z, matrices, buffers) -> {
                // The secondary event has its own hook list and combines it the same way as the
                // primary one.
                for (EntityRenderHook hook : hooks) {
                    hook.render(entity, x, y, z, matrices, buffers);
                }
            }
    );

    /**
     * Render the given entity.
     * @param entity The entity to render.
     * @param x The x position to render at.
     * @param y The y position to render at.
     * @param z The z position to render at.
     * @param stack The pose stack to render on.
     * @param source The multi buffer source to render with.
     */
    void render(@NotNull class_1297 entity, double x, double y, double z, class_4587 stack, class_4597 source);
}
