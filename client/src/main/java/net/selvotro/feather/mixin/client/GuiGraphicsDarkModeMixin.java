package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ColorUtil;
import net.selvotro.feather.DarkModeModule;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(class_332.class)
public abstract class GuiGraphicsDarkModeMixin {

    @Unique
    private static final ValueHolder<DarkModeModule> darkModeHolder = ModuleRegistry2.lazy(DarkModeModule.class);

    // Multiplies the colour's channels by the dark mode shade; unless suppressed,
    // each shade factor is lifted into the range 0.25 to 1.0
    @Unique
    private int applyDarkMode(int colorIn) {
        DarkModeModule darkMode = darkModeHolder.getValue();
        // All four checks must pass, including a true value on top of lightStack. Otherwise the
        // colour is returned untouched.
        if (darkMode != null && darkMode.isEnabled3() && darkMode.isActive() && DarkModeModule.lightStack.peek()) {
            int darkModeShadeRGB = darkMode.getConfig().darkModeShade.getRGB();
            float rf = ColorUtil.redFloat(darkModeShadeRGB);
            float gf = ColorUtil.greenFloat(darkModeShadeRGB);
            float bf = ColorUtil.blueFloat(darkModeShadeRGB);

            if (!DarkModeModule.suppressed) {
                // A shade channel of 0.0 becomes 0.25 and 0.5 becomes 0.625, so no channel goes
                // fully black. When suppressed, a black shade zeroes the channel.
                rf = 0.25f + 0.75f * rf;
                gf = 0.25f + 0.75f * gf;
                bf = 0.25f + 0.75f * bf;
            }

            float rColor = ColorUtil.redFloat(colorIn);
            float gColor = ColorUtil.greenFloat(colorIn);
            float bColor = ColorUtil.blueFloat(colorIn);
            float aColor = ColorUtil.alphaFloat(colorIn);

            // Alpha is kept. Only the RGB channels are scaled.
            return ColorUtil.argbFromFloats(rColor * rf, gColor * gf, bColor * bf, aColor);
        }

        return colorIn;
    }

    public int applyDarkModeShade(int colorIn) {
        return this.applyDarkMode(colorIn);
    }

    /**
     * The colour of every textured quad the GUI draws: index 11 is the final int argument of
     * method_70847, which method_25295 hands the quad's texture view and sampler to.
     */
    @ModifyArg(
            method = "method_25295",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_332;method_70847(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lcom/mojang/blaze3d/textures/GpuTextureView;Lnet/minecraft/class_12137;IIIIFFFFI)V"
            ),
            index = 11
    )
    private int applyDarkModeColor(int colorIn) {
        return this.applyDarkMode(colorIn);
    }

}
