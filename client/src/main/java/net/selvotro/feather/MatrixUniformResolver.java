package net.selvotro.feather;

import com.google.common.collect.ImmutableMap;

import org.joml.Matrix4f;

/**
 * Provides resolvers for RHI <-> GL model-view and projection matrix uniforms
 */
public class MatrixUniformResolver {

    private static final FeatherAssert LOGGER = Assertions.forName("MatrixUniformResolver");

    public static String MODEL_VIEW_UNIFORM = "ModelViewMat";
    public static String PROJECTION_MATRIX_UNIFORM = "ProjMat";
    public static String PROJECTION_UNIFORM = "Projection";

    private final Matrix4f scratchMatrix = new Matrix4f();

    public static void registerResolvers(ImmutableMap.Builder<String, Resolver> builder) {
        // Ignores both the current and new values. The model-view matrix always comes from data.
        builder.put(MODEL_VIEW_UNIFORM, (curVal, newVal, data) -> {
            return data.getModelViewMatrix();
        });

        // Projection must already be a UniformBinding; it is pointed at the converted projection buffer
        builder.put(PROJECTION_UNIFORM, (curVal, newVal, data) -> {
            // Any other uniform type goes to LOGGER.fail, whose result is returned in place of a
            // binding.
            if (!(curVal instanceof UniformBinding binding))
                return LOGGER.fail("Incorrect uniform type for Projection");
            // The existing binding is repointed on each call and returned itself, not replaced.
            binding.bindExternalSlice(RhiBridge.toRhiBufferView(data.getProjectionBuffer()));
            return binding;
        });
    }
}
