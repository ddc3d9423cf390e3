/*
 * Replaces the boolean that method_1508 gets from method_74188 with customDropStack.isBindable()
 * from CoreModule's settings, calling the original only when the module is missing. Priority 999
 * is one below Mixin's default of 1000.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.CoreModule;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = class_310.class, priority = 999)
public abstract class MinecraftClientMixin3 {
    
    @Unique
    private static final ValueHolder<CoreModule> feather$noo = ModuleRegistry2.lazy(CoreModule.class);

    @WrapOperation(method = "method_1508", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_310;method_74188()Z"))
    public boolean feather$lay(class_310 instance, Operation<Boolean> original) {
        CoreModule core = feather$noo.getValue();
        if (core == null) {
            return original.call(instance);
        }

        CoreModule.CoreSettings settings = core.getConfig();
        // isEnabled3 is not consulted, so the setting decides even while the module is disabled.
        return settings.customDropStack.isBindable();
    }

}
