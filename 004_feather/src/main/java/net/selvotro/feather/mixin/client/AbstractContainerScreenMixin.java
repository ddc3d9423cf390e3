/*
 * Hooks the start and end of renderSlot on class_465 so outside listeners can draw around each
 * slot or replace its drawing. Both hooks wrap the graphics argument in a new
 * GuiGraphicsMatrixStack, submit it as a RenderContext3, and pass the current menu and slot to a
 * SlotRenderer event.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.sugar.Local;

import net.selvotro.feather.GuiGraphicsMatrixStack;
import net.selvotro.feather.RenderContext3;
import net.selvotro.feather.SlotRenderer;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_332;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Slot Renderer hooks
 *
 * @see SlotRenderer
 */
@Mixin(class_465.class)
public abstract class AbstractContainerScreenMixin<T extends class_1703> {
    @Shadow
    public abstract T method_17577();

    /**
     * Widens the shadowed generic accessor to class_1703 so both hooks can pass the menu to the
     * events without the type parameter.
     */
    @Unique
    private class_1703 currentMenu() {
        return method_17577();
    }

    @Inject(
            method = "renderSlot",
            at = @At("HEAD"),
            cancellable = true
    )
    public void onRenderSlotHead(CallbackInfo info, @Local(argsOnly = true) class_332 guiGraphics2, @Local(argsOnly = true) class_1735 slot) {
        RenderContext3 context = RenderContext3.submit(new GuiGraphicsMatrixStack(guiGraphics2));

        boolean cancel = SlotRenderer.SLOT_RENDER_RESULT.invoker()
                .renderSlot(currentMenu(), slot, context);

        // When the invoker returns true, renderSlot is cancelled at its head, so the vanilla
        // drawing and the RETURN hook below are both skipped for that slot.
        if (cancel) {
            info.cancel();
        }
    }

    @Inject(
            method = "renderSlot",
            at = @At("RETURN")
    )
    public void onRenderSlotTail(CallbackInfo info, @Local(argsOnly = true) class_332 guiGraphics2, @Local(argsOnly = true) class_1735 slot) {
        RenderContext3 context = RenderContext3.submit(new GuiGraphicsMatrixStack(guiGraphics2));

        SlotRenderer.SLOT_RENDERED.invoker()
                .renderSlot(currentMenu(), slot, context);
    }

}
