/*
 * Stores uniform values for one program, keyed by name and filled in advance from a layout by
 * UniformBindings. Plain-value setters only replace existing keys, so names the layout does not
 * have are rejected. Sampler and buffer setters change the stored UniformValue or
 * BufferDescriptor2 objects in place instead of replacing them. Values are Integer, Float, JOML
 * vectors and matrices, or these holder objects. clone copies the mutable ones so the copy can be
 * changed without touching the original.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;

import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;

import java.util.Map;

import net.minecraft.class_10859;
import net.minecraft.class_2960;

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

public class ProgramUniforms {

    private static final NamedPreconditions logger = Assertions.assertThat("FShaderProgramData");
    protected final ShaderProgramLayout layout;
    /**
     * Keys are fixed by the layout when the object is constructed. Setters check against them.
     */
    protected final Map<String, Object> uniforms;

    /**
     * Same as createDefault, but the caller chooses the LayoutManager.
     */
    public static ProgramUniforms create(LayoutManager shaderLayoutManager, RenderPipeline3 pipeline) {
        return new ProgramUniforms(shaderLayoutManager.getLayout(pipeline));
    }

    /**
     * Looks up the LayoutManager service each time it is called.
     */
    public static ProgramUniforms createDefault(RenderPipeline3 pipeline) {
        final LayoutManager shaderLayoutManager = GuiceServices.getInstance(LayoutManager.class);
        return new ProgramUniforms(shaderLayoutManager.getLayout(pipeline));
    }

    public ProgramUniforms(ShaderProgramLayout layout) {
        this.layout = layout;
        // Sized to the layout's uniform count before UniformBindings adds one entry per uniform.
        this.uniforms = new Object2ObjectArrayMap<>(this.layout.getUniforms().size());
        var uniformBindings = new UniformBindings();
        uniformBindings.populateUniforms(this.uniforms, this.layout);
    }

    /**
     * Uses the given map as is. clone relies on this to hand over its fresh copy.
     */
    protected ProgramUniforms(ShaderProgramLayout layout, Map<String, Object> uniforms) {
        this.layout = layout;
        this.uniforms = uniforms;
    }

    @Override
    public ProgramUniforms clone() {
        // Each value goes through cloneValue. The layout is shared, not copied.
        final Map<String, Object> clone = new Object2ObjectArrayMap<>(this.layout.getUniforms().size());
        for (Map.Entry<String, Object> entry : this.uniforms.entrySet()) {
            final Object clonedValue = this.cloneValue(entry.getValue());
            clone.put(entry.getKey(), clonedValue);
        }

        return new ProgramUniforms(this.layout, clone);
    }

    /**
     * Does not call requireUniform. If the layout has no such entry, the holder wraps null.
     */
    public ProgramUniforms setUniformBlock(String uniform) {
        final BlockMember blockUniform = this.layout.getUniforms().get(uniform);
        this.uniforms.put(uniform, new UniformBufferHolder(blockUniform));
        return this;
    }

    /**
     * Only buffers of type class_10859 configure the block, with offset 0 and the buffer's full
     * size. Any other GpuBuffer leaves the block unchanged, but a missing block still throws
     * through getBlock.
     */
    public ProgramUniforms setBuffer(String blockUniformName, GpuBuffer buffer) {
        final BufferDescriptor2 blockUniform = this.getBlock(blockUniformName);

        if (buffer instanceof class_10859 extension) {
            blockUniform.configure(extension.field_57842, 0, buffer.size());
        }

        return this;
    }

    /**
     * Takes the offset and length from the slice, under the same buffer-type rule as setBuffer.
     */
    public ProgramUniforms setBufferSlice(String blockUniformName, GpuBufferSlice bufferSlice) {
        final BufferDescriptor2 blockUniform = this.getBlock(blockUniformName);

        if (bufferSlice.buffer() instanceof class_10859 extension) {
            blockUniform.configure(extension.field_57842, bufferSlice.offset(), bufferSlice.length());
        }

        return this;
    }

    /**
     * Takes a raw GL buffer name with no type check.
     */
    public ProgramUniforms setBufferRange(String blockUniformName, int buffer, long offset, long size) {
        this.getBlock(blockUniformName).configure(buffer, offset, size);
        return this;
    }

    /**
     * The single-argument sampler setters all target the uniform named Sampler0.
     */
    public ProgramUniforms setSampler(class_2960 location) {
        return this.setSamplerTexture("Sampler0", location);
    }

    public ProgramUniforms setSamplerId(int id) {
        return this.setSamplerIdFor("Sampler0", id);
    }

    public ProgramUniforms setSamplerView(TextureHandle view) {
        return this.setSamplerViewFor("Sampler0", view);
    }

    public ProgramUniforms setSamplerBinding(SharedTextureWrapper binding) {
        return this.setSamplerBindingFor("Sampler0", binding);
    }

    /**
     * Dispatches on the TextureUnion subtype. Any other subtype, and null, throws
     * IllegalArgumentException.
     */
    public ProgramUniforms setTextureUnion(TextureUnion union) {
        if (union instanceof TextureUnion.LocationTextureSource lt) {
            return this.setSampler(lt.location);
        } else if (union instanceof TextureUnion.TextureHandleSource th) {
            return this.setSamplerView(th.handle);
        } else if (union instanceof TextureUnion.RawGlIdTextureSource gid) {
            return this.setSamplerId(gid.glId);
        } else if (union instanceof TextureUnion.SharedTextureSource sb) {
            return this.setSamplerBinding(sb.sharedTexture);
        }
        throw new IllegalArgumentException("Unknown TextureUnion type: " + union);
    }

    public ProgramUniforms setSamplerState(SamplerDescriptor sampler) {
        return this.setSamplerStateFor("Sampler0", sampler);
    }

    /**
     * This and the following named-sampler setters change the existing UniformValue, which must be
     * present under samplerName.
     */
    public ProgramUniforms setSamplerTexture(String samplerName, class_2960 location) {
        this.getTexture(samplerName).setUnionIdentifier(location);
        return this;
    }

    public ProgramUniforms setSamplerViewFor(String samplerName, TextureHandle view) {
        this.getTexture(samplerName).setUnionKind(view);
        return this;
    }

    public ProgramUniforms setSamplerIdFor(String samplerName, int id) {
        this.getTexture(samplerName).setUnionInt(id);
        return this;
    }

    public ProgramUniforms setSamplerBindingFor(String samplerName, SharedTextureWrapper binding) {
        this.getTexture(samplerName).setUnionValue(binding);
        return this;
    }

    public ProgramUniforms setSamplerStateFor(String samplerName, SamplerDescriptor sampler) {
        this.getTexture(samplerName).setSampler(sampler);
        return this;
    }

    /**
     * Stores the caller's object itself, so later changes to it show up in this map. The component
     * setters below build new JOML objects instead.
     */
    public ProgramUniforms setMatrix3(String uniformName, Matrix3fc values) {
        this.requireUniform(uniformName);
        this.uniforms.put(uniformName, values);
        return this;
    }

    public ProgramUniforms setMatrix4(String uniformName, Matrix4fc values) {
        this.requireUniform(uniformName);
        this.uniforms.put(uniformName, values);
        return this;
    }

    public ProgramUniforms setInt(String uniformName, int x) {
        this.requireUniform(uniformName);
        this.uniforms.put(uniformName, x);
        return this;
    }

    public ProgramUniforms setVector2i(String uniformName, int x, int y) {
        this.requireUniform(uniformName);
        this.uniforms.put(uniformName, new Vector2i(x, y));
        return this;
    }

    public ProgramUniforms setFloat(String uniformName, float x) {
        this.requireUniform(uniformName);
        this.uniforms.put(uniformName, x);
        return this;
    }

    public ProgramUniforms setVector2(String uniformName, float x, float y) {
        this.requireUniform(uniformName);
        this.uniforms.put(uniformName, new Vector2f(x, y));
        return this;
    }

    public ProgramUniforms setVector3(String uniformName, Vector3fc value) {
        this.requireUniform(uniformName);
        this.uniforms.put(uniformName, value);
        return this;
    }

    public ProgramUniforms setVector3f(String uniformName, float x, float y, float z) {
        this.requireUniform(uniformName);
        this.uniforms.put(uniformName, new Vector3f(x, y, z));
        return this;
    }

    public ProgramUniforms setVector4(String uniformName, Vector4fc value) {
        this.requireUniform(uniformName);
        this.uniforms.put(uniformName, value);
        return this;
    }

    public ProgramUniforms setVector4f(String uniformName, float x, float y, float z, float w) {
        this.requireUniform(uniformName);
        this.uniforms.put(uniformName, new Vector4f(x, y, z, w));
        return this;
    }

    public ShaderProgramLayout getLayout() {
        return this.layout;
    }

    /**
     * Throws WishException when the name is missing or holds a value that is not a sampler.
     */
    private UniformValue getTexture(String sampler) {
        final Object uniform = this.uniforms.get(sampler);

        if (uniform instanceof UniformValue name) {
            return name;
        }

        throw new Check.WishException("FShaderProgramData", "Trying to update missing {} texture", sampler);
    }

    /**
     * Throws WishException when the name is missing or holds a value that is not a block
     * descriptor.
     */
    private BufferDescriptor2 getBlock(String name) {
        final Object uniform = this.uniforms.get(name);

        if (uniform instanceof BufferDescriptor2 blockUniform) {
            return blockUniform;
        }

        throw new Check.WishException("FShaderProgramData", "Trying to bind buffer to missing uniform block: {}", name);
    }

    /**
     * Checks only that the key exists, not what kind of value it holds.
     */
    private void requireUniform(String uniformName) {
        logger.checkArgument(this.uniforms.containsKey(uniformName), "Uniform {} doesn't exist", uniformName);
    }

    /**
     * Integer and Float are immutable, so they are returned unchanged.
     */
    private Object cloneValue(Object value) {
        if (value instanceof Integer || value instanceof Float) {
            return value;
        }

        try {
            // Casts to the concrete JOML classes before clone.
            if (value instanceof Vector2ic) {
                return ((Vector2i) value).clone();
            } else if (value instanceof Vector2fc) {
                return ((Vector2f) value).clone();
            } else if (value instanceof Vector3fc) {
                return ((Vector3f) value).clone();
            } else if (value instanceof Vector4fc) {
                return ((Vector4f) value).clone();
            } else if (value instanceof Matrix3fc) {
                return ((Matrix3f) value).clone();
            } else if (value instanceof Matrix4fc) {
                return ((Matrix4f) value).clone();
            }
        } catch (CloneNotSupportedException ex) {
            throw new RuntimeException(ex);
        }

        if (value instanceof UniformValue uv) {
            return uv.clone();
        } else if (value instanceof BufferDescriptor2 bd) {
            return bd.clone();
        } else if (value instanceof UniformBufferHolder) {
            return value;
        }

        // Types not listed above are logged and then shared uncopied.
        logger.logFormat("Unknown uniform type {}. Can't clone", value.getClass());
        return value;
    }

    public Map<String, Object> getUniforms() {
        return this.uniforms;
    }

    /**
     * Each call to iterator() streams the map's current values, so later changes are seen.
     */
    public Iterable<UniformValue> getTextures() {
        return () -> this.uniforms.values().stream().filter((value) -> value instanceof UniformValue).map((value) -> (UniformValue) value).iterator();
    }
}
