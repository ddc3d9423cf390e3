/*
 * Replaces the hasControlDown check inside the target's keyPressed with the CoreModule's
 * configured control key, which it gets from a lazy static holder.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.CoreModule;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_11908;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_465.class)
public class ScreenKeyMixin {
    /**
     * No ordinal is given, so every hasControlDown call in keyPressed is wrapped.
     */
    @WrapOperation(
            method = "keyPressed",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/input/KeyEvent;hasControlDown()Z"
            )
    )
    public boolean wrapHasControlDown(class_11908 instance, Operation<Boolean> original) {
        CoreModule keySettings = ScreenKeyMixin.keySettings.getValue();
        // Without a CoreModule the vanilla check is used. Otherwise only the configured control
        // key decides, and the event's own modifier is ignored.
        if (keySettings == null) return original.call(instance);
        return keySettings.getConfig().controlKey.isDown();
    }

    @Unique
    private static final ValueHolder<CoreModule> keySettings = ModuleRegistry2.lazy(CoreModule.class);
}
