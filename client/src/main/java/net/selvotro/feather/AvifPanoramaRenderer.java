/*
 * Builds a full-screen quad that draws a cubemap panorama through one shared pipeline with no
 * depth test, no blending and no culling. The cubemap comes from a lazily created
 * AvifPanoramaResources that isSupported and every quad's setup callback share, so nothing is
 * created until one of them first calls get. Callers should check isSupported before drawing,
 * because the callback reads the cubemap handle directly.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class AvifPanoramaRenderer {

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
                .setName("AvifPanoramaQuad")
                .setFullScreen(0.1f)
                .setPipeline(PANORAMA_PIPELINE)
                .setSetupCallback((programData, quad) -> {
                    programData.setTextureView("u_Cubemap", this.decoder.get().getCubemap().getHandle());
                    programData.setTextureSampler("u_Cubemap", SAMPLER_DESC);

                    programData.setFloat("u_FOV", 1.48352986419f);
                    // The aspect ratio is a float division, so 1920 by 1080 gives about 1.78, and
                    // a height of 0 gives infinity or NaN.
                    programData.setFloat("u_Aspect", width / height);
                    programData.setFloat("u_Pitch", pitchRadians);
                    programData.setFloat("u_Yaw", yawRadians);
                    programData.setFloat("u_Alpha", alpha);
                })
                .build();
    }
}
