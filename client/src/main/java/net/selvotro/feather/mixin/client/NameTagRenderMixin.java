/*
 * Intercepts the Matrix4f created by new Matrix4f(Matrix4fc) inside
 * class_11689.class_12050.method_74829. It calls NametagRenderer.renderNametag with that matrix
 * plus the y offset, name and light coordinates taken from the method's arguments. The matrix is
 * returned unchanged, so the original code keeps using it.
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
public abstract class NameTagRenderMixin {

	@Unique
	private static final Provider<NametagRenderer> feather$nametagRenderer = GuiceServices.getProvider(NametagRenderer.class);

    @ModifyExpressionValue(method = "method_74829", at = @At(value = "NEW", target = "(Lorg/joml/Matrix4fc;)Lorg/joml/Matrix4f;"))
    private Matrix4f feather$renderNametag(Matrix4f mat, @Local(argsOnly = true) class_243 nameTagAttachment, @Local(argsOnly = true, index = 3) int yOffset, @Local(argsOnly = true) class_2561 name, @Local(argsOnly = true, index = 6) int lightCoords, @Local(argsOnly = true) class_12075 cameraRenderState) {
		feather$nametagRenderer.get().renderNametag(mat, yOffset, name, lightCoords);
        return mat;
    }
    
}
