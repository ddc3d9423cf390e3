/*
 * Builds a blur as a chain of render-graph passes. The input's size sets how many RGBA8 levels are
 * declared, each half the size of the one before. Each level is downsampled into the next, and the
 * results are then upsampled back down the list to level 0. Both pipelines run without blending or
 * depth testing and get the same TexelScale and Advanced values, set at the start of each render.
 * beforeRender and afterRender are empty hooks around the chain; each receives the input handle
 * and level 0.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

/**
 * Two-phase blur: the input is downsampled through a chain of progressively
 * smaller transient textures, then upsampled back to the first level.
 */
@Singleton
public class BlurPass2 extends RenderPass<BlurPass2.Settings> {

    /**
     * Downsample destinations get an opaque black clear value, (0, 0, 0, 1).
     */
    private static final DrawCall BLACK_CLEAR = new DrawCall(
        OptionalVector4.of(0, 0, 0, 1),
        SamplerDescriptor.LINEAR_CLAMP_TO_EDGE
    );
    /**
     * Upsample destinations get no clear value.
     */
    private static final DrawCall IDENTITY_CLEAR = new DrawCall(
        OptionalVector4.empty(),
        SamplerDescriptor.LINEAR_CLAMP_TO_EDGE
    );

    protected final PostProcessManager postRunner;
    private final RenderPipeline3 downPipeline;
    private final RenderPipeline3 upPipeline;
    private final ProgramUniforms downUniforms;
    private final ProgramUniforms upUniforms;
    /**
     * Reused across render calls: it is cleared and refilled each time and returned directly by
     * createBlurTargets, so the list from one render is overwritten by the next.
     */
    private final List<TextureHandle> blurTargets = new ArrayList<>();

    @Inject
    public BlurPass2(PostProcessManager postRunner, LayoutManager layoutManager) {
        this.postRunner = postRunner;

        ShaderKey downShader = FullscreenShaderBuilder.blurDownsample();
        ShaderKey upShader = FullscreenShaderBuilder.blurUpsample();

        this.downPipeline = new RenderPipeline3.Builder()
            .setShader(downShader)
            .disableBlend()
            .disableDepthTest()
            .build();
        this.upPipeline = new RenderPipeline3.Builder()
            .setShader(upShader)
            .disableBlend()
            .disableDepthTest()
            .build();
        // Each pipeline gets one uniform set here; render only refreshes the values.
        this.downUniforms = ProgramUniforms.create(layoutManager, downPipeline);
        this.upUniforms = ProgramUniforms.create(layoutManager, upPipeline);
    }

    @Override
    public void render(RenderGraphView graph, Settings settings) {
        this.configureUniforms(this.downUniforms, settings);
        this.configureUniforms(this.upUniforms, settings);

        RhiTextureDesc inputDesc = graph.resolve(settings.input);

        // Level 0 is already half the input size; see createBlurTargets.
        List<TextureHandle> levels = this.createBlurTargets(graph, settings, inputDesc.getWidth(), inputDesc.getHeight());

        // If the level count comes out below 1, the list is empty and get(0) throws
        // IndexOutOfBoundsException.
        this.beforeRender(graph, settings, settings.input, levels.get(0));

        // Reads level i and writes level i + 1, so N levels give N - 1 passes and one level gives
        // none. With 4 levels the passes are 0→1, 1→2 and 2→3.
        for (int i = 0; i < levels.size() - 1; i++) {
            this.postRunner.runPass(graph,
                                    String.format(Locale.ROOT, "Downsample %d", i),
                                    this.downPipeline,
                                    levels.get(i),
                                    levels.get(i + 1),
                                    this.downUniforms,
                                    BLACK_CLEAR);
        }

        // Walks back from the smallest level. With 4 levels the passes are 3→2, 2→1 and 1→0, so
        // the chain ends in level 0.
        for (int i = levels.size() - 1; i >= 1; i--) {
            this.postRunner.runPass(graph,
                                    String.format(Locale.ROOT, "Upsample %d", i),
                                    this.upPipeline,
                                    levels.get(i),
                                    levels.get(i - 1),
                                    this.upUniforms,
                                    IDENTITY_CLEAR);
        }

        this.afterRender(graph, settings, settings.input, levels.get(0));
    }

    /**
     * Empty by default. It is called before the downsample chain with the input as source and
     * level 0 as target, so an override can use it to fill level 0.
     */
    protected void beforeRender(RenderGraphView graph, Settings settings, TextureHandle source, TextureHandle target) {

    }

    /**
     * Empty by default. It is called after the upsample chain has written level 0.
     */
    protected void afterRender(RenderGraphView graph, Settings settings, TextureHandle source, TextureHandle target) {

    }

    /**
     * Each declared texture is half the previous size, rounded up. For 1920x1080, level 0 is
     * 960x540 and level 7 is ceil(7.5) x ceil(4.22) = 8x5.
     */
    private List<TextureHandle> createBlurTargets(RenderGraphView graph, Settings settings, int width, int height) {
        this.blurTargets.clear();

        int base = 2;
        int minLevelSize = 4;
        int minSize = 4;
        int widthLevels = computeLevels(width, minSize, base);
        // The level count comes from MathUtils.min3 over the height count, the width count and
        // settings.maxLevels. For 1920x1080, both computeLevels calls yield 8.
        int levels = (int) MathUtils.min3(
            computeLevels(height, minLevelSize, base),
            widthLevels,
            settings.maxLevels);
        float scale = 1f;

        for (int i = 0; i < levels; i++) {
            // Scale doubles before the first texture is declared, so level i is 1/2^(i+1) of the
            // input size.
            scale *= base;

            RhiTextureDesc desc = RhiTextureDesc.texture2D(
                (int) Math.ceil(width / scale),
                (int) Math.ceil(height / scale),
                InternalFormat.RGBA8
            ).build();
            TextureHandle target = graph.declareTexture(String.format(Locale.ROOT, "Blur Attachment %d", i), desc);

            this.blurTargets.add(target);
        }

        return this.blurTargets;
    }

    private void configureUniforms(ProgramUniforms uniforms, Settings settings) {
        uniforms.setFloat("TexelScale", settings.texelScale);
        // The boolean is passed as an int uniform, 1 or 0.
        uniforms.setInt("Advanced", settings.advanced ? 1 : 0);
    }

    // Number of halvings before size drops to minSize, at least 1.
    private static int computeLevels(int size, int minSize, int base) {
        // A size at or below minSize still gets one level.
        if (size <= minSize) {
            return 1;
        }

        // -log(minSize / size) / log(base) equals log2(size / minSize) here, then floored. For
        // 1000 that is log2(250) ≈ 7.97, giving 7. For 6 it is log2(1.5) ≈ 0.58, which floors to 0
        // and is raised to 1 by max.
        return Math.max(1, (int) Math.floor(-Math.log((double) minSize / size) / Math.log(base)));
    }

    /**
     * Per-render inputs: input is the texture to blur, and maxLevels feeds the level count.
     */
    public static class Settings {
        public final TextureHandle input;
        public final float texelScale;
        public final boolean advanced;
        public final int maxLevels;

        public Settings(TextureHandle input, float texelScale, boolean advanced, int maxLevels) {
            this.input = input;
            this.texelScale = texelScale;
            this.advanced = advanced;
            this.maxLevels = maxLevels;
        }
    }
}
