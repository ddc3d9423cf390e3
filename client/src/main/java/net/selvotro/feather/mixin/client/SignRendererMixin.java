/*
 * Replaces each class_327.method_30880 call in class_10529.method_65828 with
 * SignLineWidths.measureLineWidth. Besides the font and line, it passes the sign text, all the
 * sign lines and TextWidthCache's current generation, and require = 0 lets it match nothing
 * without failing.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.sugar.Local;

import gg.telvavio.profiling.agent.api.profiling.ProfileDisable;

import net.selvotro.feather.SignLineWidths;
import net.selvotro.feather.TextWidthCache;
import net.minecraft.class_10529;
import net.minecraft.class_327;
import net.minecraft.class_5481;
import net.minecraft.class_8242;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@ProfileDisable
@Mixin(class_10529.class)
public abstract class SignRendererMixin {

    @Redirect(method = "method_65828",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_327;method_30880(Lnet/minecraft/class_5481;)I"),
            require = 0)
    private int measureSignLine(
            class_327 font,
            class_5481 line,
            @Local class_8242 signText,
            @Local class_5481[] lines
    ) {
        // Because @Local matches by type alone, there must be exactly one class_8242 local and one
        // class_5481[] local in scope at each call.
        return SignLineWidths.measureLineWidth(font, line, signText,
                lines, TextWidthCache.getGeneration());
    }

}
