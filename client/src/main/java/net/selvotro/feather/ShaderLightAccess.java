/*
 * Accessor interface exposing the shader light vectors for a class_308.class_11274 entry, possibly
 * null, and the last entry set up.
 */
package net.selvotro.feather;

import net.minecraft.class_308;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

public interface ShaderLightAccess {

    @Nullable
    Vector3f[] feather$getShaderLights(class_308.class_11274 entry);

    class_308.class_11274 feather$getLastEntrySetup();

}
