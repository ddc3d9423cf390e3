package net.selvotro.feather;

import net.minecraft.class_1297;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.jetbrains.annotations.NotNull;

/**
 * focused must not be null; the doc on render leaves it undescribed.
 */
public interface WorldRenderCallback {

    /**
     * Both hooks call every listener in list order with the same arguments; no listener can stop
     * the rest.
     */
    Subscribable<WorldRenderCallback> BEFORE_RENDER = EventFactory.create(
        WorldRenderCallback.class,
        listeners -> (entity, camX, camY, camZ, matrices, vcp) -> {
            for (WorldRenderCallback listener : listeners) {
                listener.render(entity, camX, camY, camZ, matrices, vcp);
            }
        });
    /**
     * Separate hook with the same dispatch as BEFORE_RENDER; which one a listener joins sets when
     * it runs.
     */
    Subscribable<WorldRenderCallback> AFTER_RENDER = EventFactory.create(
        WorldRenderCallback.class,
        listeners -> (entity, camX, camY, camZ, matrices, vcp) -> {
            for (WorldRenderCallback listener : listeners) {
                listener.render(entity, camX, camY, camZ, matrices, vcp);
            }
        });

    /**
     * @param camX The camera x-position
     * @param camY The camera y-position
     * @param camZ The camera z-position
     * @param matrices The matrix stack.
     * @param vcp The vertex consumer provider.
     */
    void render(@NotNull class_1297 focused, double camX, double camY, double camZ, class_4587 matrices,
                class_4597 vcp);

}
