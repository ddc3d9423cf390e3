package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ColorCodes;
import net.selvotro.feather.ElementRegistry;
import net.selvotro.feather.ElementSupplier;
import net.minecraft.class_1940;
import net.minecraft.class_525;
import net.minecraft.class_8100;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_525.class)
public abstract class CreateWorldColorMixin {
    @Unique
    private static final ElementSupplier<ColorCodes> configProvider = ElementRegistry.lazyOf(ColorCodes.class);
    @Shadow
    @Final
    class_8100 field_42172;

    /**
     * Runs at HEAD, so field_42172 is rewritten before any of createLevelSettings' own code runs.
     */
    @Inject(method = "createLevelSettings", at = @At("HEAD"))
    public void formatLevelName(boolean recreating, CallbackInfoReturnable<class_1940> cir) {
        ColorCodes config = configProvider.get();
        if (!config.getContext().convertLegacyCodes) {
            return;
        }
        // Each match of AMPERSAND_CODE_PATTERN becomes a section sign followed by capture group 1.
        // With convertLegacyCodes off, the value is left untouched.
        field_42172.method_48710(field_42172.method_48715().replaceAll(ColorCodes.AMPERSAND_CODE_PATTERN, "§$1"));
    }
}
