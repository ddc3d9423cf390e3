/*
 * Fills a uniform map from a shader layout. Samplers get texture-unit values, other uniforms get
 * buffer holders, and blocks get buffer descriptors. The unit counter is never reset, so later
 * calls continue from earlier ones.
 */
package net.selvotro.feather;

import java.util.Map;

public class UniformBindings {
    private int nextTextureUnit = 0;

    public void populateUniforms(Map<String, Object> uniforms, ShaderProgramLayout layout) {
        for (BlockMember uniform : layout.getUniforms().values()) {
            if (uniform.isSampler()) {
                uniforms.put(uniform.name, this.createValue(uniform));
                continue;
            }

            uniforms.put(uniform.name, new UniformBufferHolder(uniform));
        }

        // Blocks are added after the uniforms, so a block with a uniform's name replaces that
        // entry.
        for (FUniformBlockDesc uniformBlock : layout.getUniformBlocks().values()) {
            uniforms.put(uniformBlock.name, new BufferDescriptor2(uniformBlock.name));
        }
    }

    private UniformValue createValue(BlockMember descriptor) {
        GlslType type = descriptor.type;
        int binding = this.nextTextureUnit;

        boolean isLightSampler = false;
        // Light samplers always get unit 2 and do not advance the counter.
        if (LightSamplerUniformResolver.isLightSampler(descriptor.name)) {
            binding = 2;
            isLightSampler = true;
        }

        TextureTarget2 samplerType;
        if (type == GlslType.SAMPLER2D) {
            samplerType = TextureTarget2.TEXTURE_2D;
        } else if (type == GlslType.SAMPLER2D_RECT) {
            samplerType = TextureTarget2.TEXTURE_RECTANGLE;
        } else if (type == GlslType.SAMPLER_CUBE) {
            samplerType = TextureTarget2.TEXTURE_CUBE_MAP;
        } else {
            throw new IllegalStateException();
        }

        UniformValue value = new UniformValue(descriptor.name, samplerType, binding);

        if (isLightSampler) {
            return value;
        }

        // For example, samplers A, light and B give A unit 0, light unit 2 and B unit 3; unit 1 is
        // never assigned.
        if (this.nextTextureUnit == 0) {
            // After the first sampler, skip units 1 and 2.
            this.nextTextureUnit = 3;
        } else {
            this.nextTextureUnit++;
        }

        return value;
    }
}
