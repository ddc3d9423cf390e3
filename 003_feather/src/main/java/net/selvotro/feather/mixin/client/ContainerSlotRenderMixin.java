package net.selvotro.feather.mixin.client;

import net.selvotro.feather.RenderMatrices;
import net.selvotro.feather.SlotRenderCallback;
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

    // Every beginDraw is paired with exactly one popPose. A cancelled slot skips the RETURN
    // injection, so the pose is popped here. Otherwise it is popped in onRenderSlotReturn.
    @Inject(method={"method_2385"}, at={@At(value="HEAD")}, cancellable=true)
    public void onRenderSlotHead(class_332 guiGraphics, class_1735 slot, CallbackInfo info) {
        RenderMatrices.beginDraw(guiGraphics);
        if (SlotRenderCallback.RESULT_EVENTS.getValue().renderSlot(this.getMenu(), slot)) {
            RenderMatrices.popPose();
            info.cancel();
        }
    }

    @Inject(method={"method_2385"}, at={@At(value="RETURN")})
    public void onRenderSlotReturn(class_332 guiGraphics, class_1735 slot, CallbackInfo info) {
        // This callback runs before the pop, still under the pose set up by beginDraw.
        SlotRenderCallback.CANCEL_EVENTS.getValue().renderSlot(this.getMenu(), slot);
        RenderMatrices.popPose();
    }
}
