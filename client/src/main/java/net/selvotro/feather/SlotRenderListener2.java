/*
 * Callback for rendering a slot, with two events that combine their listeners differently.
 * SLOT_RENDER_EVENT calls every listener and always returns false, ignoring their results.
 * SLOT_RENDER_CANCEL_EVENT also calls every listener but returns only the last one's result, or
 * false when there are no listeners.
 */
package net.selvotro.feather;

import net.minecraft.class_1703;
import net.minecraft.class_1735;

import org.jetbrains.annotations.NotNull;

public interface SlotRenderListener2 {

    Subscribable<SlotRenderListener2> SLOT_RENDER_EVENT =
            EventFactory.create(SlotRenderListener2.class, listeners -> (screen, slot, context) -> {
                for (SlotRenderListener2 listener : listeners) {
                    listener.renderSlot(screen, slot, context);
                }
                return false;
            });

    Subscribable<SlotRenderListener2> SLOT_RENDER_CANCEL_EVENT =
            EventFactory.create(SlotRenderListener2.class, listeners -> (screen, slot, context) -> {
                boolean cancel = false;
                for (SlotRenderListener2 listener : listeners) {
                    // Each listener's result overwrites the one before it.
                    cancel = listener.renderSlot(screen, slot, context);
                }
                return cancel;
            });

    boolean renderSlot(final class_1703 screen, final @NotNull class_1735 slot,
                       final @NotNull RenderContext renderContext);
}
