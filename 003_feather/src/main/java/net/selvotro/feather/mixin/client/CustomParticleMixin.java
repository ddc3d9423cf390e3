/*
 * Restyles each class_734 after its constructor returns, but only when a TotemModule exists and
 * isEnabled3() is true. In that case lifetime and scale are always replaced, and colors are
 * replaced only when customColor is set, with every random value drawn from field_3840.
 */
package net.selvotro.feather.mixin.client;

import java.awt.Color;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.TotemModule;
import net.minecraft.class_4002;
import net.minecraft.class_638;
import net.minecraft.class_708;
import net.minecraft.class_734;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_734.class)
public class CustomParticleMixin extends class_708 {
    @Unique
    private static final ValueHolder<TotemModule> totemModuleProvider =
            ModuleRegistry2.lazy(TotemModule.class);

    /**
     * Declared so the class can extend class_708, whose constructor takes these arguments.
     */
    CustomParticleMixin(class_638 world, double x, double y, double z, class_4002 sprites, float size) {
        super(world, x, y, z, sprites, size);
    }

    @Inject(method = "<init>", at = @At("RETURN"))
    private void customizeParticle(class_638 world, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed, class_4002 sprites, CallbackInfo ci) {
        TotemModule totem = totemModuleProvider.getValue();
        if (totem == null || !totem.isEnabled3())
            return;

        // Lifetime is minAge*20 plus method_43048 over max(1, (int)(maxAge*12)). With minAge 1.5
        // and maxAge 2 that is 30 plus method_43048(24), and the max keeps the bound at 1 when
        // maxAge*12 is below 1.
        this.method_3077((int) (totem.getConfig().minAge * 20) + this.field_3840.method_43048(Math.max(1, (int) (totem.getConfig().maxAge * 12))));
        this.method_3087((float) totem.getConfig().scale);

        if (!totem.getConfig().customColor)
            return;

        /* One in four particles uses the first color, the rest use the second; each channel is then
         * shifted by up to 30% up or down. */
        Color totemColor = this.field_3840.method_43048(4) == 0 ? totem.getConfig().color1 : totem.getConfig().color2;

        // The sign is drawn once per particle, so all three channels shift the same way: +0.3 on a
        // one-in-three draw and -0.3 otherwise.
        var hueVariationMultiplier = this.field_3840.method_43048(3) == 0 ? .3f : -.3f;

        var red = totemColor.getRed() / 255f;
        // The shift is proportional to the channel, so a zero channel stays zero. Red 0.8 with
        // method_43057() at 0.5 and +0.3 becomes 0.8 + 0.12 = 0.92.
        var newRed = red + (this.field_3840.method_43057() * hueVariationMultiplier * red);

        var green = totemColor.getGreen() / 255f;
        var newGreen = green + (this.field_3840.method_43057() * hueVariationMultiplier * green);

        var blue = totemColor.getBlue() / 255f;
        var newBlue = blue + (this.field_3840.method_43057() * hueVariationMultiplier * blue);

        // Each channel is clamped to 0..1 before method_74305, since a +30% shift of a bright
        // channel can pass 1.
        this.method_74305(Math.max(0f, Math.min(1f, newRed)), Math.max(0f, Math.min(1f, newGreen)), Math.max(0f, Math.min(1f, newBlue)));
    }
}
