/*
 * Replaces the fog color that getFogColor on class_1959 returns. The hook runs at RETURN so
 * vanilla computes its value first, and the value is replaced with CustomFogModule's fogColor only
 * when the module is resolved, isEnabled3 is true and overrideFogColor is set.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.CustomFogModule;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_1959;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1959.class)
public class BiomeMixin {
    @Unique
    private static final ValueHolder<CustomFogModule> fogSettingsHolder = ModuleRegistry2.lazy(CustomFogModule.class);

    @Inject(method = "getFogColor", at = @At("RETURN"), cancellable = true)
    public void onGetFogColor(CallbackInfoReturnable<Integer> ci) {
        CustomFogModule module = fogSettingsHolder.getValue();
        if (module == null) {
            return;
        }
        // When the module is disabled or the override flag is off, the vanilla value is returned
        // untouched.
        if (!module.isEnabled3() || !module.getConfig().overrideFogColor) {
            return;
        }
        ci.setReturnValue(module.getConfig().fogColor.getRGB());
    }
}
