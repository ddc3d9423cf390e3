/*
 * Builds the AbstractUniform subclass that matches each BlockMember's declared type. Sampler
 * uniforms get texture units from a counter kept on the factory instance. The counter is never
 * reset, so units keep rising across every sampler created by the same factory.
 */
package net.selvotro.feather;

public class UniformFactory {
    private int nextTextureUnit = 0;

    /**
     * Any type without a case here throws FeatherException naming the member.
     */
    public AbstractUniform createUniform(BlockMember propertyDescription) {
        switch (propertyDescription.type) {
            case INT:
                return new Uniform1i(propertyDescription.name);
            case INT_VEC2:
                return new Uniform2i(propertyDescription.name);
            case FLOAT:
                return new Uniform1f(propertyDescription.name);
            case FLOAT_VEC2:
                return new Uniform2f(propertyDescription.name);
            case FLOAT_VEC3:
                return new Uniform3f(propertyDescription.name);
            case FLOAT_VEC4:
                return new Vec4Uniform(propertyDescription.name);
            case MATRIX4X4:
                return new Matrix4Uniform(propertyDescription.name);
            case MATRIX3X3:
                return new Uniform3x3(propertyDescription.name);
            case SAMPLER2D:
                return this.createSamplerUniform(propertyDescription, TextureTarget.TEXTURE_2D);
            case SAMPLER2D_RECT:
                return this.createSamplerUniform(propertyDescription, TextureTarget.TEXTURE_RECTANGLE);
            default:
                throw new FeatherLog.FeatherException("FShaderProgramData", "Unsupported uniform description {}", propertyDescription);
        }
    }

    private SamplerUniform createSamplerUniform(BlockMember propertyDescription, TextureTarget target) {
        int texUnit = this.nextTextureUnit;

        boolean isLightmap = LightMapShard.isLightMapName(propertyDescription.name);

        // The lightmap always uses unit 2; other samplers take units from 3 upwards
        if(isLightmap) {
            texUnit = 2;
        }

        SamplerUniform sampler = new SamplerUniform(
                propertyDescription.name, target, texUnit
        );

        // Traced through: creating samplers A, LightMap, B and C in that order gives units 0, 2, 3
        // and 4. A takes the counter's initial 0 before it jumps to 3, and lightmap names take 2
        // without advancing the counter.
        if(!isLightmap) {
            if (this.nextTextureUnit == 0) {
                this.nextTextureUnit = 3;
            } else {
                this.nextTextureUnit++;
            }
        }
        return sampler;
    }
}
