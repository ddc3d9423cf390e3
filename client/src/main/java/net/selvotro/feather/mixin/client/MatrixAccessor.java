/*
 * Exposes the pose and normal matrix fields of class_4587.class_4665 through the feather$pose and
 * feather$normal accessors.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_4587;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_4587.class_4665.class)
public interface MatrixAccessor {

    @Accessor("pose")
    Matrix4f feather$pose();

    @Accessor("normal")
    Matrix3f feather$normal();
}
