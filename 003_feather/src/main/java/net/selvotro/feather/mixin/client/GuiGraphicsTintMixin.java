/*
 * Tints every innerBlit draw by rewriting the color argument at index 10 of submitBlit when dark
 * mode is enabled and active and the top of DarkModeModule.lightStack is true; otherwise the color
 * passes through unchanged.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ColorUtil;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.DarkModeModule;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(class_332.class)
public abstract class GuiGraphicsTintMixin {

    @Unique
    private static final ValueHolder<DarkModeModule> tintConfig = ModuleRegistry2.lazy(DarkModeModule.class);

    @ModifyArg(
                    method = "innerBlit",
                    at = @At(
                            value = "INVOKE",
                            target = "Lnet/minecraft/client/gui/GuiGraphics;submitBlit(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lcom/mojang/blaze3d/textures/GpuTextureView;IIIIFFFFI)V"
                    ),
                    index = 10,
                    require = 1,
                    allow = 1
    )
    public int tintBlitColor(int original) {
        DarkModeModule darkMode = tintConfig.getValue();
        if (darkMode.isEnabled3() && darkMode.isActive() && DarkModeModule.lightStack.peek().booleanValue()) {
            int color = darkMode.getConfig().darkModeShade.getRGB();
            float red   = ColorUtil.redFloat(color);
            float green = ColorUtil.greenFloat(color);
            float blue  = ColorUtil.blueFloat(color);
            // Unless suppressed is set, each shade channel is lifted into the range 0.25 to 1, so
            // the blit never turns fully black. A shade channel of 0 becomes 0.25, and 0.5 becomes
            // 0.625.
            if (!DarkModeModule.suppressed) {
                red   = (0.25f + 0.75f * red);
                green = (0.25f + 0.75f * green);
                blue  = (0.25f + 0.75f * blue);
            }


            // Alpha comes only from the original color, and each RGB channel is the product of
            // shade and original. For example, a shade of 0.625 times an original 0.8 gives 0.5.
            float alpha = ColorUtil.alphaFloat(original);
            red*=ColorUtil.redFloat(original);
            green*=ColorUtil.greenFloat(original);
            blue*=ColorUtil.blueFloat(original);

            return ColorUtil.argbFromFloats(red,green,blue,alpha);
        }
        return original;
    }
}
