/*
 * Exposes the pose and normal matrices of class_4587.class_4665 as JOML types; callers use it by
 * casting an instance and get the stored matrix objects themselves.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_4587;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_4587.class_4665.class)
public interface PoseAccessor {

    @Accessor("pose")
    Matrix4f feather$pose();

    @Accessor("normal")
    Matrix3f feather$normal();

}
