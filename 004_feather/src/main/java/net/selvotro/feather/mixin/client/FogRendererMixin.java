/*
 * Adjusts fog in setupFog on class_758 just before it calls RenderSystem.getDevice(), by editing
 * the captured class_7285 fog data and the color vector in place. A FogDensityHooks event may set
 * a density, then CustomFogModule scales two distance fields, may disable fog and may replace the
 * RGB.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.sugar.Local;

import net.selvotro.feather.CustomFogModule;
import net.selvotro.feather.GuiceServices;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.feather.FogDensityHooks;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_4184;
import net.minecraft.class_638;
import net.minecraft.class_7285;
import net.minecraft.class_758;
import net.minecraft.class_9779;

import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Custom fog color and distances.    <br>
 * <br>
 * NOTE: To disable fog, the end distance is set to 1000000 (1M) blocks.
 *
 * @see CustomFogModule
 */
@Mixin(class_758.class)
public class FogRendererMixin {
    @Unique
    private static final Provider<CustomFogModule> fogModule = GuiceServices.getProvider(CustomFogModule.class);

    @Unique
    private static final float DISABLED_FOG_START = -8.0F;
    @Unique
    private static final float DISABLED_FOG_END = 1_000_000F;

    @Inject(
            method = "setupFog",
            at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/systems/RenderSystem;getDevice()Lcom/mojang/blaze3d/systems/GpuDevice;")
    )
    private void onSetupFog(class_4184 camera, int i, class_9779 deltaTracker, float f, class_638 clientLevel, CallbackInfoReturnable<Vector4f> info, @Local class_7285 fogData, @Local Vector4f vector4f) {
        applyFog(camera, fogData, vector4f);
    }

    /**
     * Each step writes into the captured objects instead of returning values, so later steps see
     * earlier changes; the disable override runs after scaling so its values are never rescaled.
     */
    @Unique
    private void applyFog(class_4184 camera, class_7285 fogData, Vector4f vector4f) {
        // Maps the three listed results of camera.method_19334() to blocks, with
        // class_2246.field_10124 for any other value, so density listeners always receive a block.
        class_2248 block = switch (camera.method_19334()) {
            case field_27885 -> class_2246.field_10164;
            case field_27886 -> class_2246.field_10382;
            case field_27887 -> class_2246.field_27879;
            default -> class_2246.field_10124;
        };
        
        // 0.1F is passed as the default density; a null result leaves field_60582 and field_60584
        // unchanged.
        Float density = FogDensityHooks.FOG_DENSITY.invoker().setupFogDensity(block,0.1F);
        if(density != null) {
            fogData.field_60582 = DISABLED_FOG_START;
            fogData.field_60584 = density;
        }
        
        CustomFogModule module = fogModule.get();
        if (module == null)
            return;

        fogData.field_60583 = module.scaleMinFogDistance(fogData.field_60583);
        fogData.field_60585 = module.scaleFogDistance(fogData.field_60585);

        // Overrides both start fields and both end fields, including the scaled values just
        // written, so disabling wins over scaling.
        if (module.shouldDisableFog(camera)) {
            fogData.field_60583 = DISABLED_FOG_START;
            fogData.field_60585 = DISABLED_FOG_END;
            fogData.field_60582 = DISABLED_FOG_START;
            fogData.field_60584 = DISABLED_FOG_END;
        }

        if (!module.isLoaded() || !module.getConfig().overrideFogColor)
            return;

        // For a color of 0xFF336699 the lines below set x = 51/255 = 0.2, y = 102/255 = 0.4 and z
        // = 153/255 = 0.6, leaving w untouched.
        int overrideColor = module.getConfig().fogColor.getRGB();

        // Get RGB from ARGB integer. Ignore alpha.
        vector4f.x = ((overrideColor >> 16) & 0xFF) / 255F;
        vector4f.y = ((overrideColor >> 8) & 0xFF) / 255F;
        vector4f.z = (overrideColor & 0xFF) / 255F;
    }
}
