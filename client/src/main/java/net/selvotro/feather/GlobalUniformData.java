/*
 * Holds an immutable set of per-draw uniforms: projection and model-view matrices, two directional
 * light vectors, and optional prebuilt GPU buffer slices. Lombok makes the fields final and
 * generates withX copiers. The MatrixTransform methods and merge build new instances from those
 * copiers rather than mutating. merge overlays a pass's non-null matrices and lights on
 * phase-level data, and validate checks that the result can supply a projection and lighting.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.buffers.GpuBufferSlice;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.experimental.Wither;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4fc;
import org.joml.Vector3fc;

@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
@Data
@Wither
@AllArgsConstructor
@NoArgsConstructor(force = true)
public final class GlobalUniformData implements MatrixTransform {

    private static final FeatherAssert VALIDATOR = Assertions.forName("GlobalUniformData");

    private @Nullable Matrix4fc projectionMatrix;
    private Matrix4fc modelViewMatrix;
    private @Nullable Vector3fc directionalLight0;
    private @Nullable Vector3fc directionalLight1;

    private @Nullable GpuBufferSlice projectionBuffer;
    private @Nullable GpuBufferSlice directionalLightingBuffer;
    private GpuBufferSlice fogBuffer;

    @Override
    public final MatrixTransform mulRight(final Matrix4fc matrix4fc) {
        // Swaps in the argument as the model-view matrix on a Lombok-generated copy; this instance
        // is not changed. mulLeft and setBounds do the same for the projection and the two lights.
        return withModelViewMatrix(matrix4fc);
    }

    @Override
    public final MatrixTransform mulLeft(@Nullable final Matrix4fc matrix4fc) {
        return withProjectionMatrix(matrix4fc);
    }

    @Override
    public final MatrixTransform setBounds(Vector3fc light0, Vector3fc light1) {
        return withDirectionalLight0(light0)
            .withDirectionalLight1(light1);
    }

    public void validate() {
        // Each requirement can be met by a prebuilt buffer or by raw values. For lighting, both
        // light vectors are needed: light0 alone, with no buffer, fails.
        VALIDATOR.that(projectionBuffer != null || projectionMatrix != null, "Projection is not specified");
        VALIDATOR.that(directionalLightingBuffer != null || (directionalLight0 != null && directionalLight1 != null), "Light is not specified");
    }

    public static GlobalUniformData merge(
        GlobalUniformData phaseData,
        @Nullable GlobalUniformData passData
    ) {
        // No pass data means the phase data is returned as the same instance, not a copy.
        if (passData == null) return phaseData;

        // Each override replaces result with a fresh copy, so phaseData itself is never changed.
        // The three buffer fields are not overlaid, so they always come from phaseData. Example: a
        // pass with only projectionMatrix set yields phaseData with that one matrix replaced.
        GlobalUniformData result = phaseData;

        if (passData.projectionMatrix != null) {
            result = result.withProjectionMatrix(passData.projectionMatrix);
        }

        if (passData.modelViewMatrix != null) {
            result = result.withModelViewMatrix(passData.modelViewMatrix);
        }

        // Lights are overridden only as a pair. A pass that sets only directionalLight0 leaves
        // both phase lights in place. The cast holds because setBounds on this class returns the
        // withX copy.
        if (passData.directionalLight0 != null && passData.directionalLight1 != null){
            result = (GlobalUniformData) result.setBounds(
                passData.directionalLight0,
                passData.directionalLight1
            );
        }

        return result;
    }

}
