/*
 * Builds the Uniform subclass matching a description's type and hands out texture units to
 * samplers as it goes. The unit counter lives on the factory, so units depend on the order in
 * which one factory instance sees sampler descriptions.
 */
package net.selvotro.feather;

public class UniformFactory {
    private int nextTextureUnit = 0;

    public Uniform createUniform(UniformDescription desc) {
        switch (desc.type) {
            case INT:
                return new IntUniform(desc.name);
            case INT_VEC2:
                return new IntVec2Uniform(desc.name);
            case FLOAT:
                return new FloatUniform(desc.name);
            case FLOAT_VEC2:
                return new FloatVec2Uniform(desc.name);
            case FLOAT_VEC3:
                return new FloatVec3Uniform(desc.name);
            case FLOAT_VEC4:
                return new FloatVec4Uniform(desc.name);
            case MATRIX4X4:
                return new Matrix4x4Uniform(desc.name);
            case MATRIX3X3:
                return new Matrix3x3Uniform(desc.name);
            case SAMPLER2D:
                return createSampler(desc, TextureTarget.TEXTURE_2D);
            case SAMPLER2D_RECT:
                return createSampler(desc, TextureTarget.TEXTURE_RECTANGLE);
            // Every current UniformType constant has a case, so only a constant added without one
            // reaches this throw.
            default:
                throw new DebugLogger.UnsupportedUniformException("FShaderProgramData",
                        "Unsupported uniform description {}", desc);
        }
    }

    private SamplerUniform createSampler(UniformDescription desc, TextureTarget target) {
        // Example: samplers A, Sampler2, B, C get units 0, 2, 3 and 4. Light-map names always take
        // unit 2 and don't advance the counter, and after the first ordinary sampler the counter
        // jumps from 0 to 3, so units 1 and 2 never go to ordinary samplers.
        int textureUnit = nextTextureUnit;
        boolean lightMap = LightMapStateShard.isLightMapUniform(desc.name);

        if (lightMap) {
            textureUnit = 2;
        }

        SamplerUniform sampler = new SamplerUniform(desc.name, target, textureUnit);
        if (!lightMap) {
            if (nextTextureUnit == 0) {
                nextTextureUnit = 3;
            } else {
                nextTextureUnit++;
            }
        }

        return sampler;
    }
}
