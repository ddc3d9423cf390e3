/*
 * Swaps the int constant 256 in the class_380 constructor for a per-instance size, and the float
 * 256 in method_2022 for the same value. Without replaced text shaders the size is min(256 * 8,
 * 2048), which is 2048; with them it stays 256.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.selvotro.feather.TextShaderOverrideDetector;
import net.minecraft.class_380;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_380.class)
public class TextureSizeMixin {

    /**
     * Zero means not yet set. The first constructor hook fills it, and every further 256 in the
     * constructor reuses that value.
     */
    @Unique private int cachedSize;

    @ModifyExpressionValue(
            method = {"<init>"},
            at = @At(value = "CONSTANT", args = "intValue=256"))
    private int modifyInitialSize(int constant) {
        if (cachedSize == 0)
            cachedSize =
                    TextShaderOverrideDetector.hasReplacedTextShaders() ? constant : Math.min(constant * 8, 2048);
        return cachedSize;
    }

    @ModifyExpressionValue(
            method = {"method_2022"},
            at = @At(value = "CONSTANT", args = "floatValue=256"))
    private float modifyFloatSize(float constant) {
        // If the constructor hook never set the size, the float constant keeps its own value.
        return cachedSize == 0 ? constant : cachedSize;
    }
}
