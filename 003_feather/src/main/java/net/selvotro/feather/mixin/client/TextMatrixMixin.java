/*
 * Hooks the spot in add where a new Matrix4f is built from a Matrix4fc. It passes that matrix,
 * along with the call's color, text and light arguments, to NametagRenderer.renderNametag, then
 * returns the same object so add continues with it.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.NametagRenderer;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_11689;
import net.minecraft.class_12075;
import net.minecraft.class_243;
import net.minecraft.class_2561;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_11689.class_12050.class)
public class TextMatrixMixin {
    /**
     * Resolved once when the class loads; get() is called on each add.
     */
    @Unique
    private static final Provider<NametagRenderer> renderProvider = GuiceServices.getProvider(NametagRenderer.class);

    @ModifyExpressionValue(
            method = "add",
            at = @At(
                    value = "NEW",
                    target = "(Lorg/joml/Matrix4fc;)Lorg/joml/Matrix4f;"
            )
    )
    private Matrix4f modifyTextMatrix(
            Matrix4f original,
            @Local(argsOnly = true) class_243 nodePosition,
            @Local(argsOnly = true, index = 3) int color,
            @Local(argsOnly = true) class_2561 text,
            @Local(argsOnly = true, index = 6) int lightCoords,
            @Local(argsOnly = true) class_12075 translucentDraw
    ) {
        renderProvider.get().renderNametag(original, color, text, lightCoords);

        return original;
    }
}
