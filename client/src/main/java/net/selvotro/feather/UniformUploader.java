/*
 * Sends a shader's uniform values either to a GL program or, when there is no program, as buffer
 * bindings on a GpuCommandEncoder2 pass. For a program, each new value is compared with the
 * program's current-value map. Deferred values (proxies, flagged textures, external bindings) are
 * first resolved through a UniformResolverManager keyed by uniform name. After each upload, the
 * value is written back into that map, so the map acts as a cache of what the program holds and
 * lets unchanged values be skipped. uploadUniform dispatches on the value's type to the matching
 * GL call and reuses one 16-float buffer for matrices.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;
import gg.telvavio.profiling.agent.api.profiling.ProfileMethod;

import java.nio.FloatBuffer;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Matrix3fc;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector2f;
import org.joml.Vector2fc;
import org.joml.Vector2i;
import org.joml.Vector2ic;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.joml.Vector4f;
import org.joml.Vector4fc;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30C;
import org.lwjgl.opengl.GL31C;

@ProfileClass
public class UniformUploader {

    /**
     * Assertion logger tagged FUniformUploader; it is used for the layout check and for
     * unsupported value types.
     */
    private static final FeatherAssert LOGGER = Assertions.forName("FUniformUploader");

    /**
     * Maps uniform names to resolvers that turn deferred values into concrete ones; a name without
     * a resolver cannot be resolved.
     */
    private final UniformResolverManager uploadCache = new UniformResolverManager();
    /**
     * Sized for a 4x4 matrix; 3x3 matrices use only the first 9 floats through the buffer's limit.
     */
    private final FloatBuffer matrixBuffer = BufferUtil.createFloatBuffer(16);

    @ProfileMethod
    public void upload(
            @Nullable ShaderProgram3 program,
            ResolvedUniformData uniformData,
            ShaderProgramData newProgramData,
            @Nullable GpuCommandEncoder2 pass
    ) {
        // Without a program, only the pass bindings can be applied; with neither a program nor a
        // pass, nothing happens.
        if (program == null) {
            if (pass == null) return;

            uploadPassUniforms(uniformData, newProgramData, pass);
            return;
        }

        // The program's current data must share the new data's layout, because values are matched
        // by name against currentUniforms.
        ShaderProgramData currentProgramData = program.getSamplerUnits();
        LOGGER.that(currentProgramData.getLayout().equals(newProgramData.getLayout()),
                "Shader layout mismatch: {} {}",
                currentProgramData, newProgramData);

        Map<String, Object> currentUniforms = currentProgramData.getUniforms();
        Map<String, Object> newUniforms = newProgramData.getUniforms();

        for (Map.Entry<String, Object> newUniformEntry : newUniforms.entrySet()) {
            String uniformName = newUniformEntry.getKey();
            Object newUniformValue = newUniformEntry.getValue();
            assert newUniformValue != null : "Uniform value must not be null";

            // A value counts as deferred if it is a ProxyDescription, a UniformTexture whose
            // isValid() is true, or a UniformBinding whose isExternal() is true.
            boolean isTextureUndefined = newUniformValue instanceof UniformTexture tex && tex.isValid();
            boolean isBlockUndefined = newUniformValue instanceof UniformBinding binding && binding.isExternal();
            boolean isUndefined = newUniformValue instanceof ProxyDescription || isTextureUndefined || isBlockUndefined;

            Object currentUniformValue = currentUniforms.get(uniformName);
            assert currentUniformValue != null : "Uniform value must not be null";
            // A Placeholder marks a uniform already found to be optimized out, so after the first
            // such call the uniform is skipped for good.
            if (currentUniformValue instanceof Placeholder) continue;

            // An optimized-out uniform gets a Placeholder. uploadUniform ignores it, but it is
            // still stored in currentUniforms below, which is what triggers the skip above next
            // time. The warning is only issued when a concrete value was supplied.
            if (program.isOptimizedOut(uniformName)) {
                if (!isUndefined) {
                    LoggerFactory2.DevConsole.warn("Uploading to an optimized out uniform!: {}", uniformName);
                }
                newUniformValue = new Placeholder();
            } else if (!isTextureUndefined || uploadCache.hasResolver(uniformName)) {
                if (isTextureUndefined) {
                    newUniformValue = uploadCache.resolve(uniformName, newUniformValue, newUniformValue, uniformData);
                } else if (isUndefined) {
                    newUniformValue = uploadCache.resolve(uniformName, currentUniformValue, newUniformValue, uniformData);
                }
            }

            // Bindings and textures are bound every time without an equality check and are stored
            // without copying.
            if (newUniformValue instanceof UniformBinding || newUniformValue instanceof UniformTexture) {
                uploadUniform(program, uniformName, newUniformValue, pass);
                currentUniforms.put(uniformName, newUniformValue);
                RenderStats2.recordDraw();

                continue;
            }

            // Skipping unchanged values happens only while GlobalEnabledFlag is on; a skip is
            // counted with recordBatch instead of recordDraw.
            if (GlobalEnabledFlag.isEnabled() && currentUniformValue.equals(newUniformValue)) {
                RenderStats2.recordBatch();

                continue;
            }
            // A copy is stored because JOML vectors and matrices are mutable. If the caller's own
            // instance were stored, changing it in place later would make it compare equal to
            // itself, and the changed value would never be uploaded.
            uploadUniform(program, uniformName, newUniformValue, pass);

            // update current uniforms
            currentUniforms.put(uniformName, copyUniformValue(newUniformValue));
            RenderStats2.recordDraw();
        }
    }

    /**
     * Only UniformBinding values are bound here, since a pass has no program locations. A texture
     * whose isValid() is true runs its resolver if it has one and the result is dropped. An
     * external binding whose resolver returns anything other than a UniformBinding is skipped.
     */
    private void uploadPassUniforms(
            ResolvedUniformData uniformData,
            ShaderProgramData newProgramData,
            GpuCommandEncoder2 pass
    ) {
        for (Map.Entry<String, Object> entry : newProgramData.getUniforms().entrySet()) {
            String uniformName = entry.getKey();
            Object value = entry.getValue();

            if (value instanceof UniformTexture texture) {
                if (!texture.isValid()) continue;

                if (uploadCache.hasResolver(uniformName)) {
                    uploadCache.resolve(uniformName, texture, texture, uniformData);
                }

                continue;
            }

            if (!(value instanceof UniformBinding binding)) continue;

            if (binding.isExternal()) {
                Object resolved = uploadCache.resolve(uniformName, binding, binding, uniformData);
                if (!(resolved instanceof UniformBinding)) continue;
                binding = (UniformBinding) resolved;
            }

            uploadUniform(null, uniformName, binding, pass);
        }
    }

    /**
     * Copies the mutable JOML types that uploadUniform can send; Float, Integer and all other
     * values are returned as the same instance.
     */
    private static Object copyUniformValue(Object value) {
        if (value instanceof Matrix4fc) return new Matrix4f((Matrix4fc) value);
        if (value instanceof Matrix3fc) return new Matrix3f((Matrix3fc) value);
        if (value instanceof Vector4fc) return new Vector4f((Vector4fc) value);
        if (value instanceof Vector3fc) return new Vector3f((Vector3fc) value);
        if (value instanceof Vector2fc) return new Vector2f((Vector2fc) value);
        if (value instanceof Vector2ic) return new Vector2i((Vector2ic) value);
        return value;
    }

    private void uploadUniform(
            @Nullable ShaderProgram3 program,
            String uniformName,
            Object uniformValue,
            @Nullable GpuCommandEncoder2 pass
    ) {
        // Placeholders stand for optimized-out uniforms and have no location to write to.
        if (uniformValue instanceof Placeholder) return;

        if (uniformValue instanceof UniformBinding binding) {
            BufferView view = binding.toSlice();
            String blockName = binding.getBlockName();

            // A null view binds nothing. A pass takes precedence. The direct GL range bind happens
            // only for a GlRhiBuffer inside a program.
            if (view != null) {
                if (pass != null) {
                    pass.bindStorageBuffer(blockName, view);
                } else if (program != null && view.getBuffer() instanceof GlRhiBuffer buffer) {
                    // The program supplies the binding index for the block name, and the view's
                    // offset and size select the byte range bound at that index.
                    int blockBinding = program.getUniformBlockBinding(blockName);
                    // 35345 = GL_UNIFORM_BUFFER
                    GL30C.glBindBufferRange(GL31C.GL_UNIFORM_BUFFER, blockBinding, buffer.getId(), view.getOffset(), view.getSize());
                }
            }

            return;
        }

        // Plain values need a program location; in pass-only mode, only bindings can be sent.
        if (program == null) return;

        int location = program.getUniformLocation(uniformName);

        // A texture uploads its texture unit number as an integer, not a texture handle.
        if (uniformValue instanceof UniformTexture texture) {
            program.setUniform(location, texture.getTextureUnit());
        } else if (uniformValue instanceof Float value) {
            GL20.glUniform1f(location, value);
        } else if (uniformValue instanceof Vector2fc value) {
            GL20.glUniform2f(location, value.x(), value.y());
        } else if (uniformValue instanceof Vector3fc value) {
            GL20.glUniform3f(location, value.x(), value.y(), value.z());
        } else if (uniformValue instanceof Vector4fc value) {
            GL20.glUniform4f(location, value.x(), value.y(), value.z(), value.w());
        } else if (uniformValue instanceof Integer value) {
            program.setUniform(location, value);
        } else if (uniformValue instanceof Vector2ic value) {
            GL20.glUniform2i(location, value.x(), value.y());
        } else if (uniformValue instanceof Matrix3fc mat) {
            // The limit of 9 fixes how many floats GL reads, and rewinding before the call makes
            // it start at index 0. The transpose flag is false because JOML stores matrices
            // column-major, as GL expects.
            matrixBuffer.rewind();
            matrixBuffer.limit(9);
            matrixBuffer.rewind();
            mat.get(matrixBuffer);
            matrixBuffer.rewind();
            GL20.glUniformMatrix3fv(location, false, matrixBuffer);
        } else if (uniformValue instanceof Matrix4fc mat) {
            matrixBuffer.rewind();
            matrixBuffer.limit(16);
            mat.get(matrixBuffer);
            matrixBuffer.rewind();
            GL20.glUniformMatrix4fv(location, false, matrixBuffer);
        } else {
            LOGGER.fail(
                    "Unsupported uniform type: {} for uniform: {}",
                    uniformValue.getClass().getName(),
                    uniformName);
        }
    }
}
