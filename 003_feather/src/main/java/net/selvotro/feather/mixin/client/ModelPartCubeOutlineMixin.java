/*
 * Draws an outline box around a model cuboid at the start of its compile, when the q setting
 * reports hw() and XL is set. It sets render state through nR, then draws with
 * class_761.method_22980 into a buffer from settings.Ps using settings.XM, and then undoes that
 * state. The cuboid's own compile then proceeds as usual.
 */
package net.selvotro.feather.mixin.client;

import java.awt.Color;

import net.selvotro.feather.az;
import net.selvotro.feather.la;
import net.selvotro.feather.nR;
import net.selvotro.feather.oM;
import net.selvotro.feather.q;
import net.minecraft.class_1921;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_630;
import net.minecraft.class_761;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_630.class_628.class)
public class ModelPartCubeOutlineMixin {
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
    private static final az<q> settingsHandle = la.fb(q.class);

    @Inject(method = "compile", at = @At("HEAD"))
    private void renderOutline(class_4587.class_4665 entry, class_4588 vertices, int light, int overlay, int color, CallbackInfo ci) {
        final var settings = settingsHandle.u();
        if (!settings.hw() || !settings.XL) {
            return;
        }

        nR.Fu();
        // SRC_ALPHA, ONE_MINUS_SRC_ALPHA, ONE, ONE_MINUS_SRC_ALPHA
        nR.ww(770, 771, 1, 771);
        nR.Fw();
        nR.Fp();
        final q.hy outlineSettings = settings.gr();
        // The box is drawn only in OUTLINE mode, or in FULL mode with XP set; other modes still
        // get the state changes around this block.
        if ((outlineSettings.XO == q.hy.hy_2.FULL && outlineSettings.XP) || outlineSettings.XO == q.hy.hy_2.OUTLINE) {
            Color color1;
            // When Rj.dF() is true, the RGB comes from oM.Pu().Pw(). In both cases alpha is read
            // from Rj.dG(), so an alpha of 128 gives about 0.5.
            if (outlineSettings.Rj.dF()) {
                color1 = new Color(oM.Pu().Pw());
            } else {
                color1 = outlineSettings.Rj.dG();
            }
            final float red = color1.getRed() / 255f;
            final float green = color1.getGreen() / 255f;
            final float blue = color1.getBlue() / 255f;
            final float alpha = outlineSettings.Rj.dG().getAlpha() / 255f;
            // Cuboid bounds are divided by 16, so a bound of 8 becomes 0.5.
            class_761.method_22980(settings.XM, settings.Ps.getBuffer(class_1921.method_23594()),
                    field_3645 / 16f, field_3644 / 16f, field_3643 / 16f, field_3648 / 16f, field_3647 / 16f, field_3646 / 16f,
                    red, green, blue, alpha);
        }
        // These undo the three nR state calls made before drawing.
        nR.Fx();
        nR.Fq();
        nR.Fv();
        // SRC_ALPHA, ONE_MINUS_SRC_ALPHA, ONE, ZERO
        nR.ww(770, 771, 1, 0);
    }
}
