/*
 * Declares a callback that renders one container slot and returns a flag, with two events built
 * from it. SLOT_RENDERED runs each renderer and always reports false. SLOT_RENDER_RESULT runs each
 * renderer and reports only the last one's return value.
 */
package net.selvotro.feather;

import net.minecraft.class_1703;
import net.minecraft.class_1735;

import org.jetbrains.annotations.NotNull;

public interface SlotRenderer {
   Subscribable<SlotRenderer> SLOT_RENDERED = EventFactory.create(SlotRenderer.class, renderers -> (container, slot, renderContext) -> {
      for(SlotRenderer renderer : renderers) {
         renderer.renderSlot(container, slot, renderContext);
      }

      return false;
   });
   Subscribable<SlotRenderer> SLOT_RENDER_RESULT = EventFactory.create(SlotRenderer.class, renderers -> (container, slot, renderContext) -> {
      boolean result = false;

      for(SlotRenderer renderer : renderers) {
         // Each result overwrites the one before, so renderers returning true and then false yield
         // false, and with no renderers the result is false.
         result = renderer.renderSlot(container, slot, renderContext);
      }

      return result;
   });

   boolean renderSlot(class_1703 container, @NotNull class_1735 slot, @NotNull RenderContext3 renderContext);
}
