package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.ComponentRegistry2;
import net.selvotro.feather.ModuleConfig;
import net.selvotro.feather.Provider2;
import net.minecraft.class_11908;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_465.class)
public class ScreenKeyMixin {
    @WrapOperation(
            method = "keyPressed",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/input/KeyEvent;hasControlDown()Z"
            )
    )
    public boolean wrapHasControlDown(class_11908 instance, Operation<Boolean> original) {
        // Qualified with the class name because the local variable shares the field's name.
        ModuleConfig keySettings = ScreenKeyMixin.keySettings.provide();
        // Without a ModuleConfig the vanilla check is used. Otherwise only the configured control
        // key decides, and the event's own modifier is ignored.
        if (keySettings == null) return original.call(instance);
        return keySettings.getSettings().controlKey.isDown();
    }

    @Unique
    private static final Provider2<ModuleConfig> keySettings = ComponentRegistry2.lazyProvider(ModuleConfig.class);
}
