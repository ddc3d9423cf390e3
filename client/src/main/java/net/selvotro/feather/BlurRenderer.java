package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;
import gg.telvavio.profiling.agent.api.profiling.ProfileMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Blurs by copying the main target into level 0 (the caller's output texture), downsampling level
 * by level and then upsampling back. The result ends in the output texture.
 */
@ProfileClass
public class BlurRenderer extends RenderPass2<BlurRenderer.BlurSettings> {

    /**
     * Downsample targets are cleared to opaque black. Upsample passes use ColorLoadOp.getNone()
     * and no clear color.
     */
    private static final AttachmentConfig BLACK_CLEAR_COLOR = new AttachmentConfig(
            ColorLoadOp.rgba(0, 0, 0, 1),
            SamplerDesc.LINEAR_CLAMP
    );
    private static final AttachmentConfig TRANSPARENT_CLEAR_COLOR = new AttachmentConfig(
            ColorLoadOp.getNone(),
            SamplerDesc.LINEAR_CLAMP
    );

    /**
     * The factor by which the blur image size is divided each blur level.
     */
    private static final int BLUR_STEP_FACTOR = 2;

    /**
     * The minimum view size that will be blurred to.
     */
    private static final int MIN_VIEW_SIZE = 4;

    private final PostProcessPasses postEffectUtil;

    private final RenderPipeline3 downsamplePipeline;
    private final RenderPipeline3 upsamplePipeline;

    private final ShaderProgramData downsampleBinding;
    private final ShaderProgramData upsampleBinding;

    /**
     * Index 0 is always the caller's output texture. The list is rebuilt on every render.
     */
    private final List<TextureHandle> blurLevels = new ArrayList<>();

    public BlurRenderer(LayoutManager layoutManager, PostProcessPasses postEffectUtil) {
        this.postEffectUtil = postEffectUtil;

        // Initialize pipelines
        ShaderProgramKey downsampleDesc = FullscreenShaderBuilder.blurDownsample();
        ShaderProgramKey upsampleDesc = FullscreenShaderBuilder.blurUpsample();

        this.downsamplePipeline = new RenderPipeline3.Builder()
                .setShader(downsampleDesc)
                .disableBlending()
                .resetDepthState()
                .disableCulling()
                .build();
        this.upsamplePipeline = new RenderPipeline3.Builder()
                .setShader(upsampleDesc)
                .disableBlending()
                .resetDepthState()
                .disableCulling()
                .build();

        // Initialize bindings
        this.downsampleBinding = ShaderProgramData.create(layoutManager, this.downsamplePipeline);
        this.upsampleBinding = ShaderProgramData.create(layoutManager, this.upsamplePipeline);
    }

    public void close() {
    }

    /**
     * Setup graph resource and dispatch GPU state commands
     *
     * @param rgo  The rendergraph in which to allocate the resources.
     * @param data Resource creation and pass information.
     */
    @ProfileMethod
    @Override
    public void build(RenderGraphBuilder rgo, BlurSettings data) {
        // Nothing to blur without any fetch levels
        if (data.fetchCount <= 0) return;

        TextureHandle mainTarget = rgo.getDefaultPass().getLightTheme();
        TextureDesc mainTargetDesc = rgo.describe(mainTarget);
        int viewWidth = mainTargetDesc.getWidth();
        int viewHeight = mainTargetDesc.getHeight();

        int actualFetchCount = computeFetchCount(viewWidth, viewHeight, data.fetchCount);
        // Zero happens when an axis is 5 to 7 pixels. For example, floor(log2(5 / 4)) = 0, so no
        // blur passes are added.
        if (actualFetchCount <= 0) return;

        // Configure shader settings
        updateSettings(data);

        // Create graph resources
        allocateBlurLevels(rgo, data.outputTexture, actualFetchCount, viewWidth, viewHeight);
        if (this.blurLevels.isEmpty()) {
            return;
        }

        // Initial copy of the main target into the first blur level
        this.postEffectUtil.addCustomPass(rgo, "Blur Initial Copy",
                new BlitRequest(
                        rgo.getDefaultPass().getLightTheme(), ClipRegion.getUnbounded(),
                        this.blurLevels.get(0), ClipRegion.getUnbounded(),
                        FilterMode2.LINEAR
                ));

        // Dispatch Downsample Passes
        for (int i = 0; i < this.blurLevels.size() - 1; i++) {
            this.postEffectUtil.addPipelinePass(rgo,
                    String.format(Locale.ROOT, "Blur Downsample %d", i),
                    this.downsamplePipeline,
                    this.blurLevels.get(i),
                    this.blurLevels.get(i + 1),
                    this.downsampleBinding,
                    BLACK_CLEAR_COLOR
            );
        }

        // Dispatch Upsample Passes
        for (int i = this.blurLevels.size() - 1; i >= 1; i--) {
            this.postEffectUtil.addPipelinePass(rgo,
                    String.format(Locale.ROOT, "Blur Upsample %d", i),
                    this.upsamplePipeline,
                    this.blurLevels.get(i),
                    this.blurLevels.get(i - 1),
                    this.upsampleBinding,
                    TRANSPARENT_CLEAR_COLOR
            );
        }
    }

    /**
     * Create graph resources
     */
    private void allocateBlurLevels(RenderGraphBuilder rgo, TextureHandle outputTexture, int fetchCount, int viewWidth, int viewHeight) {
        // Initialize resources
        this.blurLevels.clear();
        this.blurLevels.add(outputTexture);

        float divideFactor = BLUR_STEP_FACTOR;
        // Create a blur level for each mip
        for (int i = 1; i < fetchCount; i++) {
            TextureDesc desc = TextureDesc.renderTarget(
                            (int) Math.ceil(viewWidth / divideFactor),
                            (int) Math.ceil(viewHeight / divideFactor),
                            TextureFormat2.RGBA8_UNORM)
                    .withUsage(TextureUsage.TRANSFER_SRC, TextureUsage.TRANSFER_DST)
                    .build();

            TextureHandle handle = rgo.load(
                    String.format(Locale.ROOT, "Blur Level %d", i), desc
            );

            this.blurLevels.add(handle);
            divideFactor *= BLUR_STEP_FACTOR;
        }
    }

    private void updateSettings(BlurSettings data) {
        this.downsampleBinding.setFloat("TexelScale", data.texelScaleDown);
        this.upsampleBinding.setFloat("TexelScale", data.texelScaleUp);

        // The shader receives the flag as an int, 0 or 1.
        int advanced = data.advanced ? 1 : 0;
        this.downsampleBinding.setInt("Advanced", advanced);
        this.upsampleBinding.setInt("Advanced", advanced);
    }

    private static int computeFetchCount(int viewWidth, int viewHeight, int requestedFetchCount) {
        // Compute maximum mip count for the min view size.
        int maxWidthFetch = maxFetchForSize(viewWidth);
        int maxHeightFetch = maxFetchForSize(viewHeight);

        // The limit is the smaller axis limit or the request, whichever is lower. For example,
        // 1920x1080 allows 8, so a request of 10 becomes 8.
        return (int) MathUtils.min3(maxHeightFetch, maxWidthFetch, requestedFetchCount);
    }

    private static int maxFetchForSize(int size) {
        if (size <= MIN_VIEW_SIZE) {
            return 1;
        } else {
            // Compute the number of times the image size can be halved before reaching the minimum view size.
            return (int) Math.floor(-Math.log((double) MIN_VIEW_SIZE / size) / Math.log(BLUR_STEP_FACTOR));
        }
    }

    public static class BlurSettings {
        /**
         * Image in which the results are placed
         */
        public final TextureHandle outputTexture;
        /**
         * The number of mips the image is split up into
         */
        public final int fetchCount;

        /**
         * The size of the step when downsampling
         */
        public final float texelScaleDown;

        /**
         * The size of the step when upsampling
         */
        public final float texelScaleUp;

        /**
         * Toggle advanced mode for the blur algorithm
         */
        public final boolean advanced;

        /**
         * @param outputTexture  The image in which the results are placed
         * @param fetchCount     The number of mips the image is split up into
         * @param texelScaleDown The texel size when downsampling
         * @param texelScaleUp   The texel size when upsampling
         * @param advanced       Toggle advanced mode for the blur algorithm
         */
        public BlurSettings(TextureHandle outputTexture, int fetchCount, float texelScaleDown, float texelScaleUp, boolean advanced) {
            this.outputTexture = outputTexture;
            this.fetchCount = fetchCount;
            this.texelScaleDown = texelScaleDown;
            this.texelScaleUp = texelScaleUp;
            this.advanced = advanced;
        }
    }
}
