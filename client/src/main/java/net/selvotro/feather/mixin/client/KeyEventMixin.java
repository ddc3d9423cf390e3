/*
 * Lets a configured setting decide the key-event check in class_465.method_25404, with the vanilla
 * check used as a fallback while CoreModule cannot be obtained.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.CoreModule;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_11908;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_465.class)
public class KeyEventMixin {
    /**
     * One holder is shared by every class_465 instance, and getValue is asked again on each
     * wrapped check instead of being stored here.
     */
    @Unique
    private static final ValueHolder<CoreModule> coreHolder = ModuleRegistry2.lazy(CoreModule.class);

    /**
     * Whenever CoreModule is available, its customDropStack.isBindable() replaces the result of
     * method_74240. The original check runs only when the holder yields null.
     */
    @WrapOperation(method = "method_25404",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/class_11908;method_74240()Z"))
    public boolean wrapKeyEventCheck(class_11908 keyEvent, Operation<Boolean> original) {
        CoreModule core = coreHolder.getValue();
        if (core == null) return original.call(keyEvent);
        // The vanilla method_74240 is not called here, so a false isBindable yields false even
        // where the original check would pass.
        return core.getConfig().customDropStack.isBindable();
    }
}
