package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.GraphicsModule;
import net.minecraft.class_367;
import net.minecraft.class_368;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_367.class)
public class ToastVisibilityMixin {

    @Unique
    private static final ValueHolder<GraphicsModule> graphicsModuleHolder = ModuleRegistry2.lazy(GraphicsModule.class);

    /**
     * Runs ahead of method_61988's own logic. When disableAdvancements is set it returns field_2209 in its
     * place; otherwise the vanilla result stands.
     */
    @Inject(method = "method_61988", at = @At("HEAD"), cancellable = true)
    private void overrideToastVisibility(CallbackInfoReturnable<class_368.class_369> cir) {
        // The config is read on every call, so toggling disableAdvancements applies to the next call.
        if (!graphicsModuleHolder.getValue().getConfig().disableAdvancements) return;
        cir.setReturnValue(class_368.class_369.field_2209);
    }
}
