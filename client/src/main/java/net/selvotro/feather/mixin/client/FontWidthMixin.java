/*
 * Short-circuits width measurement inside class_327.method_27525. If the text is a CachedWidthText
 * whose stored generation equals TextWidthCache's current generation, its cached width is returned
 * and class_5225.method_27488 is not called. Any change to the global generation makes every width
 * cached earlier stale at once. Other texts, and stale entries, are measured normally.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.CachedWidthText;
import net.selvotro.feather.TextWidthCache;
import net.minecraft.class_327;
import net.minecraft.class_5225;
import net.minecraft.class_5348;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_327.class)
public abstract class FontWidthMixin {
    // Returns the cached width when it belongs to the current cache generation
    @WrapOperation(method = "method_27525(Lnet/minecraft/class_5348;)I", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_5225;method_27488(Lnet/minecraft/class_5348;)F"))
    private float cachedWidth(class_5225 instance, class_5348 text, Operation<Float> original) {
        if (text instanceof CachedWidthText cached) {
            if (cached.dawn$cachedWidthGeneration() == TextWidthCache.getGeneration()) {
                return cached.dawn$cachedWidth();
            }
        }

        return original.call(instance, text);
    }
}
