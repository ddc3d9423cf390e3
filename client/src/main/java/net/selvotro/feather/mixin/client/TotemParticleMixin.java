/*
 * After each particle of class_734 is constructed, and only while TotemModule is present and
 * enabled, replaces its lifetime and size with configured values and can recolor it. The lifetime
 * passed to method_3077 is minAge seconds at 20 ticks each, plus a random extra drawn from
 * field_3840 and bounded by maxAge times 12. Scale goes to method_3087. With customColor on, one
 * of two configured colors is picked and then randomly brightened or darkened per channel.
 */
package net.selvotro.feather.mixin.client;

import java.awt.Color;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.TotemModule;
import net.selvotro.feather.ValueHolder;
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
public abstract class TotemParticleMixin extends class_708 {
    @Unique
    private static final ValueHolder<TotemModule> totemCounterHolder = ModuleRegistry2.lazy(TotemModule.class);

    TotemParticleMixin(class_638 level, double x, double y, double z, class_4002 spriteSet, float quadSize) {
        super(level, x, y, z, spriteSet, quadSize);
    }

    @Inject(method = "<init>", at = @At("RETURN"))
    private void onInit(class_638 level, double x, double y, double z, double xd, double yd, double zd, class_4002 spriteSet, CallbackInfo ci) {
        TotemModule totem = totemCounterHolder.getValue();
        if (totem == null || !totem.isEnabled3()) {
            return;
        }

        // maxAge is scaled by 12 to give the bound for the random extra; maxAge 0.5 gives a bound
        // of 6.
        var maxAgeTicks = (int) (totem.getConfig().maxAge * 12.0);

        // A zero or negative bound leaves only the fixed part: minAge 1.5 gives 30 ticks.
        if (maxAgeTicks <= 0) {
            method_3077((int) (totem.getConfig().minAge * 20.0));
        } else {
            method_3077((int) (totem.getConfig().minAge * 20.0) + field_3840.method_43048(maxAgeTicks));
        }
        method_3087((float) totem.getConfig().scale);

        if (!totem.getConfig().customColor) {
            return;
        }

        // color1 is used only when method_43048(4) returns 0; otherwise color2 is used.
        Color color = field_3840.method_43048(4) == 0 ? totem.getConfig().color1 : totem.getConfig().color2;
        float[] rgb = {color.getRed() / 255.0f, color.getGreen() / 255.0f, color.getBlue() / 255.0f};

        // Each channel moves by method_43057() times ±0.3 of itself: red 0.8 with a draw of 0.5
        // and -0.3 becomes 0.8 - 0.12 = 0.68.
        float multiplier = field_3840.method_43048(3) == 0 ? 0.3f : -0.3f;
        rgb[0] = rgb[0] + field_3840.method_43057() * multiplier * rgb[0];
        rgb[1] = rgb[1] + field_3840.method_43057() * multiplier * rgb[1];
        rgb[2] = rgb[2] + field_3840.method_43057() * multiplier * rgb[2];

        // Ensure RGB values are within valid range [0.0, 1.0]
        rgb[0] = Math.max(0.0f, Math.min(1.0f, rgb[0]));
        // Brightening can overshoot: 0.9 + 0.5 * 0.3 * 0.9 = 1.035, which is clipped to 1.0.
        rgb[1] = Math.max(0.0f, Math.min(1.0f, rgb[1]));
        rgb[2] = Math.max(0.0f, Math.min(1.0f, rgb[2]));

        method_74305(rgb[0], rgb[1], rgb[2]); // Set particle color
    }
}
