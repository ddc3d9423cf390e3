/*
 * Pushes a pipeline's uniform values into an OpenGL program, resolving values against per-draw
 * data first where needed. uploadUniforms checks that the program's stored uniforms and the
 * pipeline share one layout. It then handles each pipeline uniform: it decides whether the uniform
 * needs resolving, swaps optimized-out uniforms for a Placeholder, uploads the value and records
 * it in the program's data. uploadValue picks the GL call from the value's Java type, and a
 * recorded Placeholder makes later calls skip that uniform.
 */
package net.selvotro.feather;

import java.nio.FloatBuffer;
import java.util.Map;

import org.joml.Matrix3fc;
import org.joml.Matrix4fc;
import org.joml.Vector2fc;
import org.joml.Vector2ic;
import org.joml.Vector3fc;
import org.joml.Vector4fc;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

@FeatureFlag
public class UniformUploader {
    private static final NamedPreconditions logger = Assertions.assertThat("FUniformUploader");

    private final UniformResolver resolvers;
    /**
     * Shared scratch space for matrix uploads, sized for a 4x4 matrix; because it is reused, one
     * uploader serves one thread at a time.
     */
    private final FloatBuffer matrixBuffer;

    public UniformUploader() {
        this.resolvers = new UniformResolver();
        this.matrixBuffer = BufferUtil.createFloatBuffer(16);
    }

    @MethodMarker
    public void uploadUniforms(ShaderProgram program, ResolvedUniformData resource, ProgramUniforms pipeline) {
        ProgramUniforms shaderData = program.getData();

        logger.checkArgument((shaderData.getLayout().equals(pipeline.getLayout())), "Shader layout mismatch: {} {}", shaderData, pipeline);
        Map<String, Object> shaderDataValues = shaderData.getUniforms();

        for (Map.Entry<String, Object> entry : pipeline.getUniforms().entrySet()) {
            String name = entry.getKey();
            Object value = entry.getValue();
            assert value != null : "Uniform value must not be null";

            // A value needs resolving when it is a texture whose source is still missing, a buffer
            // descriptor that is not active, or a UniformBufferHolder. Plain numbers, vectors and
            // matrices are uploaded as given.
            boolean shouldResolve = value instanceof UniformValue && ((UniformValue) value).isUnionActive()
                    || value instanceof BufferDescriptor2 && !((BufferDescriptor2) value).isActive()
                    || value instanceof UniformBufferHolder;

            Object glUniform = shaderDataValues.get(name);
            assert glUniform != null : "Uniform value must not be null";

            // A Placeholder stored by an earlier call marks a uniform already found optimized out,
            // so it is skipped without a warning.
            if (glUniform instanceof Placeholder) {
                continue;
            }

            if (program.isOptimizedOut(name)) {
                // Values that would have been resolved are replaced silently; only concrete values
                // trigger the warning.
                if (!shouldResolve) {
                    DevLog.devConsole.logWarn("Uploading to an optimized out uniform!: {}", name);
                }
                value = new Placeholder();
            } else if (shouldResolve) {
                value = this.resolvers.resolve(name, glUniform, value, resource);
            }

            if (!glUniform.equals(entry)) {
                this.uploadValue(program, name, value);
                // The stored value, including a Placeholder, is what the next call finds in
                // shaderDataValues.
                shaderDataValues.put(name, value);
            }
        }
    }

    private void uploadValue(ShaderProgram program, String name, Object value) {
        // Placeholders have no location in the program, so nothing is sent.
        if (value instanceof Placeholder) {
            return;
        }

        if (value instanceof BufferDescriptor2) {
            BufferDescriptor2 bufferUniform = (BufferDescriptor2) value;
            // Buffer values bind a range of the buffer to the binding point of the uniform block
            // named by the descriptor, instead of setting a location.
            GL30.glBindBufferRange(35345, program.getUniformBlockBinding(bufferUniform.getName()), bufferUniform.getFlags(), bufferUniform.getOffset(), bufferUniform.getSize());
            return;
        }

        int programHandle = program.getUniformLocation(name);

        // Texture uniforms send their texture unit index, not a texture id.
        if (value instanceof UniformValue) {
            UniformValue textureValue = (UniformValue) value;
            GL20.glUniform1i(programHandle, textureValue.getTextureUnit());
        } else if (value instanceof Float) {
            Float floatValue = (Float) value;
            GL20.glUniform1f(programHandle, floatValue);
        } else if (value instanceof Vector2fc) {
            Vector2fc vec2Value = (Vector2fc) value;
            GL20.glUniform2f(programHandle, vec2Value.x(), vec2Value.y());
        } else if (value instanceof Vector3fc) {
            Vector3fc vec3Value = (Vector3fc) value;
            GL20.glUniform3f(programHandle, vec3Value.x(), vec3Value.y(), vec3Value.z());
        } else if (value instanceof Vector4fc) {
            Vector4fc vec4Value = (Vector4fc) value;
            GL20.glUniform4f(programHandle, vec4Value.x(), vec4Value.y(), vec4Value.z(), vec4Value.w());
        } else if (value instanceof Integer) {
            Integer intValue = (Integer) value;
            GL20.glUniform1i(programHandle, intValue);
        } else if (value instanceof Vector2ic) {
            Vector2ic vec2ValueInt = (Vector2ic) value;
            GL20.glUniform2i(programHandle, vec2ValueInt.x(), vec2ValueInt.y());
        } else if (value instanceof Matrix3fc) {
            Matrix3fc mat3Value = (Matrix3fc) value;
            this.matrixBuffer.rewind();
            this.matrixBuffer.limit(9);
            this.matrixBuffer.rewind();
            mat3Value.get(this.matrixBuffer);
            this.matrixBuffer.rewind();
            GL20.glUniformMatrix3fv(programHandle, false, this.matrixBuffer);
        } else if (value instanceof Matrix4fc) {
            Matrix4fc mat4Value = (Matrix4fc) value;
            this.matrixBuffer.rewind();
            this.matrixBuffer.limit(16);
            mat4Value.get(this.matrixBuffer);
            this.matrixBuffer.rewind();
            GL20.glUniformMatrix4fv(programHandle, false, this.matrixBuffer);
        } else {
            // Any other type, such as a Double or a Vector3ic, is logged and not uploaded.
            logger.logFormat("Unsupported uniform type: {} for uniform: {}", value.getClass().getName(), name);
        }
    }
}
