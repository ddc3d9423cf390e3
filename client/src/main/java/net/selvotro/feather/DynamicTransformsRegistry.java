/*
 * Adds one resolver to a map builder, keyed by the DynamicTransforms uniform name. When resolved,
 * it copies the current model-view matrix and passes it with a fixed white color, a zero offset
 * and a shared scratch matrix to the platform's dynamic uniform storage. It then binds the
 * returned slice to the uniform binding it was given and returns that binding.
 */
package net.selvotro.feather;

import com.google.common.collect.ImmutableMap;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.RenderSystem;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public class DynamicTransformsRegistry {

    private static final FeatherAssert logger = Assertions.forName("DynamicTransformsResolver");

    public static final String UNIFORM_NAME = "DynamicTransforms";

    private static final Vector4f WHITE = new Vector4f(1.0F, 1.0F, 1.0F, 1.0F);
    private static final Vector3f ZERO_OFFSET = new Vector3f();
    private static final Matrix4f SCRATCH_MATRIX = new Matrix4f();

    public static void registerUniforms(ImmutableMap.Builder<String, Resolver> builder) {
        builder.put(UNIFORM_NAME, (Resolver) (curVal, newVal, data) -> {
            // Any other current value yields whatever failOrNull returns, and uniform storage is
            // left untouched.
            if (!(curVal instanceof UniformBinding binding)) {
                return DynamicTransformsRegistry.logger.failOrNull("Incorrect uniform type for " + UNIFORM_NAME);
            }

            Matrix4f modelView = new Matrix4f(data.getModelViewMatrix());

            GpuBufferSlice slice = RenderSystem.getDynamicUniforms().method_71106(modelView, WHITE, ZERO_OFFSET, SCRATCH_MATRIX);

            binding.bindExternalSlice(RhiBridge.toRhiBufferView(slice));

            return binding;
        });
    }
}
