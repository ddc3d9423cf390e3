package net.selvotro.feather;

import com.mojang.blaze3d.buffers.GpuBufferSlice;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.With;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4fc;
import org.joml.Vector3fc;

/**
 * Encapsulates global uniform data that needs to be consistent across all shaders
 * within a single render pass: projection, model-view, lighting and fog.
 */
@Data
@With
@NoArgsConstructor(force = true)
@AllArgsConstructor
public final class GlobalUniformData implements UniformDataBuilder {

    private static final NamedPreconditions logger = Assertions.assertThat("GlobalUniformData");

    // Projection data
    @Nullable
    private final Matrix4fc projectionMatrix;

    /**
     * Not marked nullable, but the forced no-args constructor sets every final field, this one
     * included, to null.
     */
    private final Matrix4fc modelViewMatrix;

    // Lighting data
    @Nullable
    private final Vector3fc directionalLight0;
    @Nullable
    private final Vector3fc directionalLight1;

    @Nullable
    private final GpuBufferSlice projectionBuffer;
    @Nullable
    private final GpuBufferSlice directionalLightingBuffer;

    private final GpuBufferSlice fogBuffer;

    @Override
    public UniformDataBuilder withLighting(Vector3fc directionalLight0, Vector3fc directionalLight1) {
        return this.withDirectionalLight0(directionalLight0)
                .withDirectionalLight1(directionalLight1);
    }

    /**
     * Checks that projection and lighting are specified.
     */
    public void validate() {
        // Either source suffices for each check: a projection buffer or matrix, and a lighting
        // buffer or both light vectors. One vector alone fails.
        logger.checkArgument(this.projectionBuffer != null || this.projectionMatrix != null, "Projection is not specified");
        logger.checkArgument(this.directionalLightingBuffer != null || (this.directionalLight0 != null && this.directionalLight1 != null), "Light is not specified");
    }

    /**
     * Merge the override's non-null matrices and lights into the base
     */
    public static GlobalUniformData merge(GlobalUniformData base, @Nullable GlobalUniformData override) {
        // Only matrices and lights come from the override; its buffers and fog are ignored. Base
        // is not modified, because each with* call yields a separate instance.
        if (override == null) return base;

        GlobalUniformData merged = base;

        // Check projection data
        if (override.projectionMatrix != null) {
            merged = merged.withProjectionMatrix(override.projectionMatrix);
        }
        if (override.modelViewMatrix != null) {
            merged = merged.withModelViewMatrix(override.modelViewMatrix);
        }

        // Check lighting data
        if (override.directionalLight0 != null && override.directionalLight1 != null) {
            merged = (GlobalUniformData) merged.withLighting(override.directionalLight0, override.directionalLight1);
        }

        return merged;
    }
}
