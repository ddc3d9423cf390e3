package net.selvotro.feather.mixin.client;

import net.selvotro.feather.CustomFogModule;
import net.selvotro.feather.ElementRegistry;
import net.selvotro.feather.ElementSupplier;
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
    private static final ElementSupplier<CustomFogModule> fogModule = ElementRegistry.lazyOf(CustomFogModule.class);

    @Inject(
            method = "getFogColor",
            at = @At("RETURN"),
            cancellable = true
    )
    public void modifyFogColor(CallbackInfoReturnable<Integer> info) {
        CustomFogModule module = fogModule.get();

        if (module == null)
            return;

        if (!module.isLoaded() || !module.getContext().overrideFogColor)
            return;

        info.setReturnValue(module.getContext().fogColor.getRGB());
    }
}
