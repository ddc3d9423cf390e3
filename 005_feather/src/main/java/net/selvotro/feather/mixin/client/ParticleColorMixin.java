/*
 * Adjusts each newly built particle of this class from ParticleSettings, if they exist and are
 * enabled. method_3077 gets baseLifetime scaled by 20 plus a random bonus, and method_3087 gets
 * gravity. If randomizeColor is set, method_3084 gets a colour taken from the primary or secondary
 * setting and varied per channel. Every random draw comes from the particle's own field_3840.
 */
package net.selvotro.feather.mixin.client;

import java.awt.Color;

import net.selvotro.feather.ParticleSettings;
import net.selvotro.feather.LazyInstance;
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
public class ParticleColorMixin extends class_708 {

    @Unique
    private static final LazyInstance<ParticleSettings> particleConfig = LazyInstance.of(ParticleSettings.class);

    ParticleColorMixin(class_638 level, double x, double y, double z, class_4002 provider, float spriteSet) {
        super(level, x, y, z, provider, spriteSet);
    }

    @Inject(method = "<init>", at = @At("RETURN"))
    private void applyParticleSettings(class_638 level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed, class_4002 sprite, CallbackInfo ci) {
        ParticleSettings settings = particleConfig.get();
        // A missing or disabled configuration leaves the particle exactly as the original
        // constructor built it.
        if (settings == null || !settings.isEnabled()) return;

        // The base is baseLifetime times 20, truncated, and the bound of the random term is
        // lifetimeJitter times 12, floored at 1. For example, 1.5 and 0.5 give 30 plus
        // method_43048(6), and a jitter of 0.05 gives a bound of 1.
        super.method_3077((int) (settings.getValues().baseLifetime * 20.0) + this.field_3840.method_43048(Math.max(1, (int) (settings.getValues().lifetimeJitter * 12.0))));
        super.method_3087((float) settings.getValues().gravity);

        if (!settings.getValues().randomizeColor) return;

        // The primary colour is chosen only when method_43048(4) returns 0; every other result
        // picks the secondary one.
        Color color = this.field_3840.method_43048(4) == 0 ? settings.getValues().primaryColor : settings.getValues().secondaryColor;
        float r = color.getRed() / 255.0f;
        float g = color.getGreen() / 255.0f;
        float b = color.getBlue() / 255.0f;
        // One shared sign is chosen per particle, +0.3 when method_43048(3) returns 0 and −0.3
        // otherwise, so all three channels shift the same way.
        float variation = this.field_3840.method_43048(3) == 0 ? 0.3f : -0.3f;
        // Each channel moves by a fraction of its own value. With r 0.8, a draw of 0.5 and +0.3,
        // red becomes 0.8 + 0.12 = 0.92.
        float fr = r + this.field_3840.method_43057() * variation * r;
        float fg = g + this.field_3840.method_43057() * variation * g;
        float fb = b + this.field_3840.method_43057() * variation * b;

        // Clamping to 0..1 keeps a positive shift on a full channel, such as 1.0 plus 0.3, from
        // leaving that range.
        super.method_3084(Math.max(0f, Math.min(1f, fr)), Math.max(0f, Math.min(1f, fg)), Math.max(0f, Math.min(1f, fb)));
    }
}
