/*
 * Replaces the value returned by getFogColor on class_1959 with the configured fog color whenever
 * CustomFogModule is present, loaded and set to override.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.CustomFogModule;
import net.selvotro.feather.GuiceServices;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_1959;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Custom fog color
 *
 * @see CustomFogModule
 */
@Mixin(class_1959.class)
public class BiomeFogColorMixin {
    @Unique
    private static final Provider<CustomFogModule> fogModule = GuiceServices.getProvider(CustomFogModule.class);

    @Inject(
            method = "getFogColor",
            at = @At("RETURN"),
            cancellable = true
    )
    public void modifyFogColor(CallbackInfoReturnable<Integer> info) {
        CustomFogModule module = fogModule.get();

        // The provider may yield null, so this check must come before the isLoaded and config
        // reads.
        if (module == null)
            return;

        if (!module.isLoaded() || !module.getConfig().overrideFogColor)
            return;

        // Overwrites the vanilla result after it has been computed; the packed int from getRGB is
        // returned as is.
        info.setReturnValue(module.getConfig().fogColor.getRGB());
    }
}
