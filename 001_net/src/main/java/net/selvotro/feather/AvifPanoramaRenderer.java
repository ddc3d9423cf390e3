package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class AvifPanoramaRenderer {

    /**
     * The decoder is created on first use, which is when isSupported or createQuad first needs it.
     */
    private final Lazy<AvifPanoramaResources> decoder = Lazy.of(AvifPanoramaResources::new);

    private static final RenderPipeline3 PANORAMA_PIPELINE = new RenderPipeline3.Builder()
            .setShader(FullscreenShaderBuilder.cubemapPanorama())
            .setPrimitiveType(PrimitiveType.TRIANGLES)
            .setDepthTest(false, ProjectionMatrices.DEPTH_COMPARE)
            .setColorWriteMask(true, true, true, true)
            .disableBlending()
            .disableCulling()
            .build();

    private static final SamplerDesc SAMPLER_DESC = SamplerDesc.builder()
            .setFilters(FilterMode2.LINEAR, FilterMode2.LINEAR)
            .setMipmapMode(TextureFilter.LINEAR)
            .setAddressModes(WrapMode.CLAMP_TO_EDGE, WrapMode.CLAMP_TO_EDGE, WrapMode.CLAMP_TO_EDGE)
            .build();

    public boolean isSupported() {
        return this.decoder.get().isLoaded();
    }

    public QuadGeometry createQuad(float width, float height, float pitchRadians, float yawRadians, float alpha) {
        return QuadGeometry.builder()
                .name("AvifPanoramaQuad")
                .depthOffset(0.1f)
                .pipeline(PANORAMA_PIPELINE)
                .configure((programData, quad) -> {
                    // configure reads the cubemap through the decoder each time it runs. The
                    // angles, alpha and size are fixed when createQuad is called.
                    programData.setTexture("u_Cubemap", this.decoder.get().getCubemap().getHandle());
                    programData.setSampler("u_Cubemap", SAMPLER_DESC);

                    // The field of view is in radians, about 85 degrees.
                    programData.setUniform("u_FOV", 1.48352986419f);
                    // A height of 0 gives an infinite or NaN aspect ratio, not an exception.
                    programData.setUniform("u_Aspect", width / height);
                    programData.setUniform("u_Pitch", pitchRadians);
                    programData.setUniform("u_Yaw", yawRadians);
                    programData.setUniform("u_Alpha", alpha);
                })
                .build();
    }
}
