/*
 * Multiplies the colour of every blit by a configured tint. It rewrites argument index 10, the
 * final int, of the single submitBlit call inside innerBlit. The tint applies only while
 * ColorConfig is enabled and active and the top of ColorConfig.tintStack is true; otherwise the
 * colour passes through.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ColorConfig;
import net.selvotro.feather.ColorUtil2;
import net.selvotro.feather.ServiceHandle;
import net.selvotro.feather.Services;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(class_332.class)
public abstract class GuiGraphicsTintMixin {

    @Unique
    private static final ServiceHandle<ColorConfig> tintConfig = Services.handle(ColorConfig.class);

    @ModifyArg(
            method = "innerBlit",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiGraphics;submitBlit(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lcom/mojang/blaze3d/textures/GpuTextureView;IIIIFFFFI)V"
            ),
            index = 10, require = 1, allow = 1
    )
    public int applyTintToBlit(int color) {
        ColorConfig config = tintConfig.get();
        // Any failing condition returns the original colour unchanged, so pushing false onto
        // tintStack turns tinting off for a nested section.
        if (!config.isEnabled() || !config.isActive() || !ColorConfig.tintStack.peek()) {
            return color;
        }

        int rgb = config.getValues().tintColor.getRGB();
        float tintR = ColorUtil2.red(rgb);
        float tintG = ColorUtil2.green(rgb);
        float tintB = ColorUtil2.blue(rgb);

        if (!ColorConfig.fullStrength) {
            // Without fullStrength each tint channel is pulled toward 1. A channel of 0 becomes
            // 0.25, and 0.2 becomes 0.25 + 0.15 = 0.4, so dark tints never black out a blit.
            tintR = 0.25f + 0.75f * tintR;
            tintG = 0.25f + 0.75f * tintG;
            tintB = 0.25f + 0.75f * tintB;
        }

        // Each RGB channel of the original colour is multiplied by its tint channel, and alpha is
        // carried over unchanged.
        return ColorUtil2.argb(
                ColorUtil2.red(color) * tintR,
                ColorUtil2.green(color) * tintG,
                ColorUtil2.blue(color) * tintB,
                ColorUtil2.alpha(color)
        );
    }
}
