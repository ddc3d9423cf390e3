package net.selvotro.feather.mixin.client;

import net.selvotro.feather.FeatherStackProvider;
import net.selvotro.feather.RenderContext;
import net.selvotro.feather.SlotRenderListener2;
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

@Mixin(value={class_465.class})
public abstract class ContainerSlotRenderMixin<T extends class_1703> {

    @Shadow
    public abstract T method_17577();

    @Unique
    private class_1703 getMenu() {
        return this.method_17577();
    }

    // The slot listeners run before the slot is drawn and again after it, as PreviewSlotWidget
    // fires them, with the screen's GUI context as their render context. A cancelled slot skips
    // the RETURN injection, so the after-event does not run for it.
    @Inject(method={"method_2385"}, at={@At(value="HEAD")}, cancellable=true)
    public void onRenderSlotHead(class_332 guiGraphics, class_1735 slot, CallbackInfo info) {
        RenderContext context = RenderContext.forMinecraft(((FeatherStackProvider) guiGraphics).feather$asFeatherStack());
        if (SlotRenderListener2.SLOT_RENDER_CANCEL_EVENT.invoker().renderSlot(this.getMenu(), slot, context)) {
            info.cancel();
        }
    }

    @Inject(method={"method_2385"}, at={@At(value="RETURN")})
    public void onRenderSlotReturn(class_332 guiGraphics, class_1735 slot, CallbackInfo info) {
        RenderContext context = RenderContext.forMinecraft(((FeatherStackProvider) guiGraphics).feather$asFeatherStack());
        SlotRenderListener2.SLOT_RENDER_EVENT.invoker().renderSlot(this.getMenu(), slot, context);
    }
}
