/*
 * Adds a blur to a render graph as a chain of downsample passes into ever smaller attachments,
 * followed by upsample passes back to the largest one. build sets the shared uniforms, reads the
 * target's size and creates the attachment chain. It then adds the passes in order between two
 * protected hooks that receive the target and the first attachment. The hooks are empty here, so
 * the target texture itself is only touched through them. The attachment list is a reused field,
 * rebuilt on every build call.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class BlurPostEffect extends RenderPass2<BlurPostEffect.BlurInputData> {

    /**
     * Downsample targets are cleared to opaque black before drawing, whereas upsample targets use
     * ColorLoadOp.getNone and no clear colour.
     */
    private static final AttachmentConfig DOWNSAMPLE_PARAMS =
            new AttachmentConfig(ColorLoadOp.rgba(0f, 0f, 0f, 1f), SamplerDesc.LINEAR_CLAMP);

    private static final AttachmentConfig UPSAMPLE_PARAMS =
            new AttachmentConfig(ColorLoadOp.getNone(), SamplerDesc.LINEAR_CLAMP);

    protected final PostProcessPasses postEffectUtil;

    private final RenderPipeline3 downsamplePipeline;
    private final RenderPipeline3 upsamplePipeline;
    private final ShaderProgramData downsampleProgramData;
    private final ShaderProgramData upsampleProgramData;
    /**
     * Cleared and refilled by createBlurAttachments on each build and returned directly, so a list
     * obtained from one build is overwritten by the next.
     */
    private final List<TextureHandle> blurAttachments = new ArrayList<>();

    @Inject
    public BlurPostEffect(PostProcessPasses postEffectUtil,
                          LayoutManager layoutManager) {
        this.postEffectUtil = postEffectUtil;

        ShaderProgramKey downsampleDesc = FullscreenShaderBuilder.blurDownsample();
        ShaderProgramKey upsampleDesc = FullscreenShaderBuilder.blurUpsample();

        this.downsamplePipeline = new RenderPipeline3.Builder()
                .setShader(downsampleDesc)
                .disableBlending()
                .resetDepthState()
                .build();

        this.upsamplePipeline = new RenderPipeline3.Builder()
                .setShader(upsampleDesc)
                .disableBlending()
                .resetDepthState()
                .build();

        this.downsampleProgramData = ShaderProgramData.create(layoutManager, this.downsamplePipeline);
        this.upsampleProgramData = ShaderProgramData.create(layoutManager, this.upsamplePipeline);
    }

    @Override
    public void build(RenderGraphBuilder renderGraphBuilder, BlurInputData data) {
        // Both programs get the same TexelScale and Advanced values before any pass is added.
        this.applyProgramData(this.downsampleProgramData, data);
        this.applyProgramData(this.upsampleProgramData, data);

        TextureDesc targetTextureDesc = renderGraphBuilder.describe(data.targetTexture);

        List<TextureHandle> blurHandles = this.createBlurAttachments(
                renderGraphBuilder,
                data,
                targetTextureDesc.getWidth(),
                targetTextureDesc.getHeight()
        );

        this.beforeBlurPass(renderGraphBuilder, data, data.targetTexture, blurHandles.get(0));

        // With N attachments this adds N-1 passes, each reading level i and writing level i+1. For
        // N = 3 that is 0 to 1 and 1 to 2, and for N = 1 no pass is added.
        for (int ind = 0; ind < blurHandles.size() - 1; ind++) {
            this.postEffectUtil.addPipelinePass(
                    renderGraphBuilder,
                    String.format(Locale.ROOT, "Downsample %d", ind),
                    this.downsamplePipeline,
                    blurHandles.get(ind),
                    blurHandles.get(ind + 1),
                    this.downsampleProgramData,
                    DOWNSAMPLE_PARAMS
            );
        }

        // Walks the chain in reverse, so for N = 3 it adds 2 to 1 and then 1 to 0, leaving the
        // blurred result in attachment 0 for afterBlurPass.
        for (int ind = blurHandles.size() - 1; ind >= 1; ind--) {
            this.postEffectUtil.addPipelinePass(
                    renderGraphBuilder,
                    String.format(Locale.ROOT, "Upsample %d", ind),
                    this.upsamplePipeline,
                    blurHandles.get(ind),
                    blurHandles.get(ind - 1),
                    this.upsampleProgramData,
                    UPSAMPLE_PARAMS
            );
        }

        this.afterBlurPass(renderGraphBuilder, data, data.targetTexture, blurHandles.get(0));
    }

    protected void beforeBlurPass(
            RenderGraphBuilder renderGraphBuilder,
            BlurInputData inputData,
            TextureHandle input,
            TextureHandle output
    ) {
    }

    protected void afterBlurPass(
            RenderGraphBuilder renderGraphBuilder,
            BlurInputData inputData,
            TextureHandle input,
            TextureHandle output
    ) {
    }

    /**
     * Attachment i is the view size divided by 2 to the power i+1, rounded up. For a 1920x1080
     * target and a requested fetchCount of 5, the chain is 960x540, 480x270, 240x135, 120x68 and
     * 60x34.
     */
    private List<TextureHandle> createBlurAttachments(
            RenderGraphBuilder renderGraphBuilder,
            BlurInputData inputData,
            int viewWidth,
            int viewHeight
    ) {
        this.blurAttachments.clear();

        int factor = 2;
        int minWidth = 4;
        int minHeight = 4;
        int maxWidthFetch = computeMaxFetch(viewWidth, minWidth, factor);
        int maxHeightFetch = computeMaxFetch(viewHeight, minHeight, factor);
        // The requested count is capped by the levels that fit in each dimension and raised to at
        // least 1, so a fetchCount of zero or less still yields one attachment.
        int fetchCount = Math.max(1, (int) MathUtils.min3(maxHeightFetch, maxWidthFetch, inputData.fetchCount));

        float divideFactor = 1f;

        for (int ind = 0; ind < fetchCount; ind++) {
            divideFactor *= factor;

            TextureDesc attachmentDesc = TextureDesc.texture2d(
                    (int) Math.ceil(viewWidth / divideFactor),
                    (int) Math.ceil(viewHeight / divideFactor),
                    TextureFormat2.RGBA8_UNORM
            ).withUsage(TextureUsage.RENDER_TARGET, TextureUsage.SHADER_RESOURCE).build();

            TextureHandle attachment = renderGraphBuilder.load(
                    String.format(Locale.ROOT, "Blur Attachment %d", ind),
                    attachmentDesc
            );

            this.blurAttachments.add(attachment);
        }

        return this.blurAttachments;
    }

    private void applyProgramData(ShaderProgramData programData, BlurInputData data) {
        programData.setFloat("TexelScale", data.texelScale);
        int val = (data.advanced ? 1 : 0);
        programData.setInt("Advanced", val);
    }

    /**
     * Returns floor(log base factor of size / minSize). For size 1080, minSize 4 and factor 2,
     * that is floor(log2 270) = 8. Sizes just above minSize give 0, which the caller raises to 1.
     */
    private static int computeMaxFetch(int size, int minSize, int factor) {
        if (size <= minSize) {
            return 1; // We need at least one fetch
        }
        return (int) Math.floor(-Math.log((double) minSize / size) / Math.log(factor));
    }

    public static class BlurInputData {
        public final TextureHandle targetTexture;
        public final float texelScale;
        public final boolean advanced;
        public final int fetchCount;

        public BlurInputData(TextureHandle targetTexture, float texelScale, boolean advanced, int fetchCount) {
            this.targetTexture = targetTexture;
            this.texelScale = texelScale;
            this.advanced = advanced;
            this.fetchCount = fetchCount;
        }
    }
}
