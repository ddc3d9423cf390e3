/*
 * Publishes mouse button input from onButton on class_312 to two InputEvents listeners.
 * mouseInputEventAlt fires at the very start of every call. mouseInputEvent fires at the first
 * read of InputConstants$Type.MOUSE, so it runs only when execution reaches that read. Both
 * receive comp_4801, the int argument and comp_4797 from the button info.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.InputEvents;
import net.minecraft.class_11910;
import net.minecraft.class_312;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_312.class)
public class MouseHandlerMixin {
    /**
     * require = 1 and allow = 1 make Mixin fail at load unless exactly one matching read is found,
     * which guards against the target method changing shape.
     */
    @Inject(method = "onButton", at = @At(
            value = "FIELD",
            opcode = Opcodes.GETSTATIC,
            target = "Lcom/mojang/blaze3d/platform/InputConstants$Type;MOUSE:Lcom/mojang/blaze3d/platform/InputConstants$Type;",
            ordinal = 0), require = 1, allow = 1)
    public void onMouseButtonField(long l, class_11910 buttonInfo, int i, CallbackInfo ci) {
        InputEvents.mouseInputEvent.get().mouseInput(buttonInfo.comp_4801(), i, buttonInfo.comp_4797());
    }

    @Inject(method = "onButton", at = @At("HEAD"))
    private void onMouseButtonHead(long l, class_11910 buttonInfo, int i, CallbackInfo ci) {
        // This fires before any of onButton's own checks, so it sees presses that the later hook
        // may never reach.
        InputEvents.mouseInputEventAlt.get().mouseInput(buttonInfo.comp_4801(), i, buttonInfo.comp_4797());
    }
}
