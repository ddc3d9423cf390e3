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
public class MouseButtonEventMixin {
    // Fires at the first read of class_3675.class_307.field_1672 (the mouse key type) in method_1601
    @Inject(method = "method_1601", at = @At(value = "FIELD", opcode = Opcodes.GETSTATIC, target = "Lnet/minecraft/class_3675$class_307;field_1672:Lnet/minecraft/class_3675$class_307;", ordinal = 0), require = 1, allow = 1)
    public void onButtonMouseField(long window, class_11910 mouseInput, int action, CallbackInfo ci) {
        // With require and allow both at 1, the mixin fails to apply unless exactly one such field
        // read matches.
        InputEvents.mouseButtonEvents.invoker().mouseInput(mouseInput.comp_4801(), action, mouseInput.comp_4797());
    }

    /**
     * HEAD fires before the field hook above. It also fires when method_1601 returns before reaching
     * that read.
     */
    @Inject(method = "method_1601", at = @At("HEAD"))
    private void onButtonHead(long window, class_11910 mouseInput, int action, CallbackInfo ci) {
        InputEvents.mouseEvents.invoker().mouseInput(mouseInput.comp_4801(), action, mouseInput.comp_4797());
    }
}
