/*
 * Draws an extra outline box around each cube as it is compiled, when the mob overlay module asks
 * for one. The hook runs before the cube's own geometry and reads the module's target flag and
 * settings. It writes into the module's lastMatrices and pendingBuffer, not into the vertex
 * consumer it was given, so those module fields must already hold the current matrices and buffer.
 */
package net.selvotro.feather.mixin.client;

import java.awt.Color;

import net.selvotro.feather.BaseMatrixTransform;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.MobOverlayModule;
import net.selvotro.feather.MobOverlayModule.MobOverlaySettings;
import net.selvotro.feather.MobOverlayModule.MobOverlaySettings.OverlayMode;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_630.class_628.class)
public class CubeOutlineMixin {

    @Shadow
    @Final
    public float field_3645;

    @Shadow
    @Final
    public float field_3644;

    @Shadow
    @Final
    public float field_3643;

    @Shadow
    @Final
    public float field_3648;

    @Shadow
    @Final
    public float field_3647;

    @Shadow
    @Final
    public float field_3646;

    @Unique
    private static final ValueHolder<MobOverlayModule> outlineModule = ModuleRegistry2.lazy(MobOverlayModule.class);

    @Inject(method = "compile", at = @At("HEAD"))
    private void onCompile(class_4587.class_4665 pose, class_4588 vertexConsumer, int light, int overlay, int color, CallbackInfo ci) {
        MobOverlayModule module = outlineModule.getValue();
        // A missing module, a disabled module or no current target leaves the cube untouched.
        if (module == null || !module.isEnabled3() || !module.hasTarget) {
            return;
        }

        MobOverlaySettings settings = module.getConfig();
        // Outlines are drawn in OUTLINE mode, or in FULL mode only when showAlways is set; every
        // other combination returns.
        if (!(settings.mode == OverlayMode.FULL && settings.showAlways || settings.mode == OverlayMode.OUTLINE)) {
            return;
        }

        // new Color(int) is always opaque, so the alpha below comes from the configured colour
        // even when chroma supplies the RGB.
        Color color2 = settings.outlineColor.isChroma() ? new Color(settings.outlineColor.getChromaRgb()) : settings.outlineColor.getColor();
        // Each channel is scaled to the range 0..1, e.g. 128 / 255 is about 0.502.
        float r = color2.getRed() / 255.0F;
        float g = color2.getGreen() / 255.0F;
        float b = color2.getBlue() / 255.0F;
        float a = settings.outlineColor.getColor().getAlpha() / 255.0F;
        // Each of the six shadowed floats is divided by 16 before it is passed on, so 8 becomes
        // 0.5 and 16 becomes 1.0.
        MobOverlayModule.drawOutlineBox(module.lastMatrices, module.pendingBuffer, field_3645 / 16.0F, field_3644 / 16.0F, field_3643 / 16.0F, field_3648 / 16.0F, field_3647 / 16.0F, field_3646 / 16.0F, r, g, b, a);
    }
}
