/*
 * Edits the fog values that class_758 builds in method_3211 just before its
 * RenderSystem.getDevice() call. A density hook may override the start and density of one fog
 * pair. CustomFogModule then scales distances, can push all fog out of range and can replace the
 * fog colour.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.sugar.Local;

import net.selvotro.feather.CustomFogModule;
import net.selvotro.feather.FogDensityHooks;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_2246;
import net.minecraft.class_4184;
import net.minecraft.class_7285;
import net.minecraft.class_758;

import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_758.class)
public abstract class FogMixin {

  @Unique
  private static final ValueHolder<CustomFogModule> feather$customFog = ModuleRegistry2.lazy(CustomFogModule.class);
  /**
   * feather$minFogStart and feather$maxFogEnd are the extremes written when fog is disabled: a
   * negative start and an end of one million.
   */
  @Unique
  private static final float feather$minFogStart = -8.f;
  @Unique
  private static final float feather$maxFogEnd = 1_000_000f;

  /**
   * Injecting at the getDevice() call changes fogData and fogColor before the code from that call
   * onward runs.
   */
  @Inject(method = "method_3211", at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/systems/RenderSystem;getDevice()Lcom/mojang/blaze3d/systems/GpuDevice;"))
  private void feather$beforeFogUpload(CallbackInfoReturnable<?> cir, @Local(argsOnly = true) class_4184 camera, @Local class_7285 fogData, @Local Vector4f fogColor) {
    feather$applyCustomFog(camera, fogData, fogColor);
  }

  @Unique
  private void feather$applyCustomFog(class_4184 camera, class_7285 fogData, Vector4f fogColor) {
    // block the camera is submerged in, used to look up the fog density
    var fogBlock = switch (camera.method_19334()) {
      case field_27885 -> class_2246.field_10164;
      case field_27886 -> class_2246.field_10382;
      case field_27887 -> class_2246.field_27879;
      // Any other value of method_19334() falls back to class_2246.field_10124.
      default -> class_2246.field_10124;
    };

    // A null result means no override and leaves field_60582 and field_60584 as they were.
    final Float density = FogDensityHooks.FOG_DENSITY.get().setupFogDensity(fogBlock, 0.1f);
    if (density != null) {
      fogData.field_60582 = feather$minFogStart;
      fogData.field_60584 = density;
    }

    final CustomFogModule customFog = feather$customFog.getValue();
    if (customFog == null) {
      // The density override above still applies when no CustomFogModule is available.
      return;
    }

    // field_60583 goes through scaleFogDistance and then scaleMinFogDistance; field_60585 gets
    // only scaleFogDistance.
    fogData.field_60583 = customFog.scaleMinFogDistance(customFog.scaleFogDistance(fogData.field_60583));
    fogData.field_60585 = customFog.scaleFogDistance(fogData.field_60585);

    // push fog out of view entirely
    if (customFog.shouldDisableFog(camera)) {
      // This overwrites the scaled distances and any density set by the hook, so this branch wins
      // over every step before it.
      fogData.field_60583 = feather$minFogStart;
      fogData.field_60585 = feather$maxFogEnd;
      fogData.field_60582 = feather$minFogStart;
      fogData.field_60584 = feather$maxFogEnd;
    }

    if (customFog.isEnabled3() && customFog.getConfig().overrideFogColor) {
      int rgb = customFog.getConfig().fogColor.getRGB();
      // Unpacks the low 24 bits of rgb into 0..1 channels; for 0xFF8000, x = 1.0, y = 128/255 ≈
      // 0.502 and z = 0, while fogColor.w stays unchanged.
      fogColor.x = (float)(rgb >> 16 & 255) / 255.0F;
      fogColor.y = (float)(rgb >> 8 & 255) / 255.0F;
      fogColor.z = (float)(rgb & 255) / 255.0F;
    }
  }
}
