/*
 * Puts one binding per uniform and uniform block of a shader layout into a map keyed by name:
 * samplers get a texture unit, other uniforms a ProxyDescription, and blocks a UniformBinding.
 * Units are handed out in the layout's iteration order from a counter kept on the instance.
 */
package net.selvotro.feather;

import java.util.Map;

import org.jetbrains.annotations.ApiStatus;

/**
 * Fills a uniform map from a shader program layout and assigns texture units to sampler uniforms.
 */
@ApiStatus.Internal
public final class SamplerUniformBinder {
    /**
     * Not reset between bindUniforms calls, so reusing one binder for a second layout continues
     * numbering where the first stopped.
     */
    private int nextTextureUnit = 0;

    public void bindUniforms(Map<String, Object> uniformMap, ShaderProgramLayout layout) {

        for (BlockMember uniformDesc : layout.getUniforms().values()) {
            if (uniformDesc.isSampler()) {
                uniformMap.put(uniformDesc.name, createSamplerBinding(uniformDesc));
            } else {
                uniformMap.put(uniformDesc.name, new ProxyDescription(uniformDesc));
            }
        }

        for (FUniformBlockDesc uniformBlockDesc : layout.getUniformBlocks().values()) {
            uniformMap.put(uniformBlockDesc.name, new UniformBinding(uniformBlockDesc));
        }
    }

    /**
     * Example for samplers A, the light sampler, then B: A gets 0 and the counter jumps to 3, the
     * light sampler gets 2 without moving the counter, and B gets 3. If the light sampler comes
     * first, the next ordinary sampler still gets 0.
     */
    private UniformTexture createSamplerBinding(BlockMember desc) {
        GlslType uniformType = desc.type;

        int textureUnit = nextTextureUnit;
        boolean doesReserveUnit = false;

        // reserve texture unit for light sampler
        if (LightSamplerBinding.isLightSampler(desc.name)) {
            textureUnit = 2;
            doesReserveUnit = true;
        }

        final ImageTargetType bindingType;
        if (uniformType == GlslType.SAMPLER2D) {
            bindingType = ImageTargetType.TYPE_2D;
        } else if (uniformType == GlslType.SAMPLER2D_RECT) {
            bindingType = ImageTargetType.TYPE_RECTANGLE;
        } else if (uniformType == GlslType.SAMPLER_CUBE) {
            bindingType = ImageTargetType.TYPE_CUBE;
        } else {
            // Any sampler type other than 2D, rectangle or cube stops binding with this exception.
            throw new IllegalStateException();
        }

        UniformTexture result = new UniformTexture(desc.name, bindingType, textureUnit);

        // do not advance if reserved texture unit is used
        if (doesReserveUnit) {
            return result;
        }

        // after unit 0, units 1 and 2 are skipped
        if (nextTextureUnit == 0) {
            nextTextureUnit = 3;
        } else {
            nextTextureUnit++;
        }

        return result;
    }
}
