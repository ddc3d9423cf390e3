/*
 * Blurs the frame's color target into the texture named in the settings, using a downsample chain
 * followed by an upsample chain. render first copies the color target into level 0, which is the
 * settings' target. It then renders each level into the next smaller one, and afterwards renders
 * from the smallest level back up to level 0, every step going through PostProcessManager.runPass.
 * The level list is rebuilt on every render call, and the uniforms are written to both bindings
 * before any pass is queued.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@FeatureFlag
public class BlurPass extends RenderPass<BlurPass.BlurSettings> {

    private final PostProcessManager renderer;

    private final RenderPipeline3 downPipeline;
    private final RenderPipeline3 upPipeline;
    private final ProgramUniforms downBindings;
    private final ProgramUniforms upBindings;

    /**
     * Downsample passes carry the vector (0,0,0,1) and upsample passes carry none; both sample
     * with linear filtering clamped to the edge.
     */
    private final static DrawCall DOWNSAMPLE_COLOR = new DrawCall(OptionalVector4.of(0.0f, 0.0f, 0.0f, 1.0f), SamplerDescriptor.LINEAR_CLAMP_TO_EDGE);
    private final static DrawCall UPSAMPLE_COLOR = new DrawCall(OptionalVector4.empty(), SamplerDescriptor.LINEAR_CLAMP_TO_EDGE);
    /**
     * Each level shrinks by this factor, and sizeLevels also uses it as the logarithm base.
     */
    private final static int BLUR_STEP = 2;
    private final static int MIN_TEXELS = 4;

    /**
     * Index 0 is the settings' target and index i is sized ceil(dim / 2^i). The local variable in
     * render shadows this field, hence this.levels there.
     */
    private final List<TextureHandle> levels = new ArrayList<>();

    public BlurPass(LayoutManager shaderManager, PostProcessManager renderer) {
        this.renderer = renderer;

        ShaderKey down = FullscreenShaderBuilder.blurDownsample();
        ShaderKey up = FullscreenShaderBuilder.blurUpsample();

        this.downPipeline = new RenderPipeline3.Builder()
                .setShader(down)
                .disableBlend()
                .disableDepthTest()
                .build();

        this.upPipeline = new RenderPipeline3.Builder()
                .setShader(up)
                .disableBlend()
                .disableDepthTest()
                .build();

        this.downBindings = ProgramUniforms.create(shaderManager, downPipeline);
        this.upBindings = ProgramUniforms.create(shaderManager, upPipeline);
    }

    public void close() {
    }

    @MethodMarker
    @Override
    public void render(RenderGraphView view, BlurSettings data) {
        // A radius of zero or less queues no passes at all.
        if (data.radius <= 0) return;

        RhiTextureDesc desc = view.resolve(view.getContext().getColorTarget());
        int width = desc.getWidth();
        int height = desc.getHeight();

        // Example: 1920x1080 with radius 5 gives min(8, 8, 5) = 5 levels, and radius 20 gives 8.
        int levels = computeLevelCount(width, height, data.radius);
        // Zero when either side is 5 to 7 texels, because log2(size / 4) floors to 0.
        if (levels <= 0) return;

        applyUniforms(data);
        allocateLevels(view, data.target, levels, width, height);

        if (this.levels.isEmpty()) {
            return;
        }

        // Fills level 0 with the current color. With a single level, this copy is the only pass.
        renderer.runPass(view, "Blur Initial Copy", new TextureBlit(view.getContext().getColorTarget(), TextureRegion.fullRegion(), this.levels.get(0), TextureRegion.fullRegion(), TextureFilter.LINEAR));

        // Downsample chain.
        for (int i = 0; i < this.levels.size() - 1; i++) {
            final int level = i;
            // Level i is the source and level i + 1 the destination, so each level reads the one
            // just written.
            renderer.runPass(view, String.format(Locale.ROOT, "Blur Downsample %d", level),
                    downPipeline,
                    this.levels.get(level),
                    this.levels.get(level + 1),
                    downBindings,
                    DOWNSAMPLE_COLOR
            );
        }

        // Upsample chain.
        for (int i = this.levels.size() - 1; i >= 1; i--) {
            final int level = i;
            // Runs from the smallest level upward; the last pass writes level 1 into level 0, the
            // target.
            renderer.runPass(view, String.format(Locale.ROOT, "Blur Upsample %d", level),
                    upPipeline,
                    this.levels.get(level),
                    this.levels.get(level - 1),
                    upBindings,
                    UPSAMPLE_COLOR
            );
        }
    }

    private void allocateLevels(RenderGraphView view, TextureHandle base, int levels, int width, int height) {
        // Drops handles from the previous call before rebuilding the list.
        this.levels.clear();
        this.levels.add(base);

        // Sizes come from the color target's width and height, not from base.
        float scale = 2.0f;
        for (int level = 1; level < levels; level++) {
            // Rounds up, so 1080 at level 4 gives 67.5, which becomes 68, and no level shrinks to
            // zero.
            int levelWidth = (int) Math.ceil(width / scale);
            int levelHeight = (int) Math.ceil(height / scale);

            RhiTextureDesc desc = RhiTextureDesc.texture2D(levelWidth, levelHeight, InternalFormat.RGBA8).build();
            TextureHandle target = view.declareTexture(String.format(Locale.ROOT, "Blur Level %d", level), desc);
            this.levels.add(target);
            scale *= BLUR_STEP;
        }
    }

    /**
     * texelScaleX goes to the downsample bindings and texelScaleY to the upsample bindings;
     * advanced is sent to both as 0 or 1.
     */
    private void applyUniforms(BlurSettings data) {
        downBindings.setFloat("TexelScale", data.texelScaleX);
        upBindings.setFloat("TexelScale", data.texelScaleY);

        int advancedFlag = data.advanced ? 1 : 0;
        downBindings.setInt("Advanced", advancedFlag);
        upBindings.setInt("Advanced", advancedFlag);
    }

    /**
     * The smaller of the two per-axis counts, further capped by radius.
     */
    private static int computeLevelCount(int width, int height, int radius) {
        int min = sizeLevels(width);
        int max = sizeLevels(height);

        return Math.min(Math.min(min, max), radius);
    }

    private static int sizeLevels(int size) {
        if (size <= MIN_TEXELS) {
            return 1;
        } else {
            // Equals floor(log2(size / 4)). 1920 gives 8, since 256 <= 480 < 512, and a size of 4
            // or less takes the branch above and gets 1.
            return (int) Math.floor(-Math.log((double) MIN_TEXELS / size) / Math.log((double) BLUR_STEP));
        }
    }

    /**
     * Immutable settings; target becomes level 0 and ends up holding the blurred result.
     */
    public static class BlurSettings {
        public final int radius;
        public final float texelScaleX;
        public final float texelScaleY;
        public final boolean advanced;
        public final TextureHandle target;

        public BlurSettings(TextureHandle target, int radius, float texelScaleX, float texelScaleY, boolean advanced) {
            this.target = target;
            this.radius = radius;
            this.texelScaleX = texelScaleX;
            this.texelScaleY = texelScaleY;
            this.advanced = advanced;
        }
    }

}
