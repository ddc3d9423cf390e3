/*
 * Declares two accessors: a nullable Vector3f array for a class_308.class_11274 type, and the last
 * such type.
 */
package net.selvotro.feather;

import net.minecraft.class_308;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

public interface ShaderLightsAccessor {
    @Nullable
    public Vector3f[] feather$getShaderLights(class_308.class_11274 type);

    public class_308.class_11274 feather$getLastEntrySetup();
}
