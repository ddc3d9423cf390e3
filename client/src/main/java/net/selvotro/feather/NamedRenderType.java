package net.selvotro.feather;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_2960;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * A named render type backed by a render pipeline whose builder can be temporarily modified and reset.
 */
public class NamedRenderType implements RenderTypeExtension {

    /**
     * Log lines from this class carry the "FRenderType" logger name.
     */
    private static final Logger logger = LoggerFactory2.createAllLevelLogger("FRenderType");
    /**
     * Every constructor calls get() on this provider, so the layout manager must be resolvable
     * before any instance is built.
     */
    private static final Provider<LayoutManager> layoutManagerProvider =
            GuiceServices.getProvider(LayoutManager.class);
    private final String name;
    /**
     * The base that every update branches from and every reset rebuilds; it is never reassigned,
     * so resets always return to this state.
     */
    final RenderPipeline3.Builder builderCopy;

    /**
     * Non-null exactly while an update is applied and not yet reset; resetPipeline uses it to
     * reject a reset with no prior update.
     */
    @Nullable
    private RenderPipeline3.Builder updateBuilder;

    /**
     * Built once from the layout of the initial pipeline's shader program; updatePipeline and
     * resetPipeline leave it untouched, even if the new pipeline uses another program.
     */
    private ShaderProgramData programData;
    /**
     * Replaced by every update and reset; all feather$ getters read it, so their answers follow
     * the current state.
     */
    private RenderPipeline3 pipeline;

    private final boolean enabled = false;

    /**
     * @param name            the name of this render type
     * @param pipelineBuilder a copy of it is kept to branch off from
     */
    public NamedRenderType(String name, RenderPipeline3.Builder pipelineBuilder) {
        this.name = name;
        // The copy is taken before build(); later updates and resets start from builderCopy, not
        // from the caller's builder.
        this.builderCopy = pipelineBuilder.copy();
        this.pipeline = pipelineBuilder.build();

        ShaderProgramLayout layout = layoutManagerProvider.get().getLayout(this.pipeline.shaderProgramDesc);
        this.programData = new ShaderProgramData(layout);
    }

    public NamedRenderType(String name, RenderPipeline3 pipeline) {
        this.name = name;
        // The base comes from the given pipeline, so resetPipeline yields a pipeline rebuilt from
        // it rather than this exact instance.
        this.builderCopy = pipeline.toBuilder();
        this.pipeline = pipeline;

        ShaderProgramLayout layout = layoutManagerProvider.get().getLayout(this.pipeline.shaderProgramDesc);
        this.programData = new ShaderProgramData(layout);
    }

    /**
     * Consumes the builder into the pipeline
     */
    public void configure(PipelineBuilderConsumer builderConsumer) {
        // Always asks for the warning, so a second configure without resetPipeline in between logs
        // once; the new changes still replace the old ones.
        this.updatePipeline(builderConsumer, true);
    }

    /**
     * Updates the pipeline by creating a branch off of {@link #builderCopy} then consuming it into the pipeline.
     * Reverting the pipeline changes can be done with {@link #resetPipeline()}
     *
     * @param builderConsumer        consumes the builder
     * @param verifyIfPipelineWasReset if we should log a warning if the pipeline was not reset.
     */
    public void updatePipeline(PipelineBuilderConsumer builderConsumer, boolean verifyIfPipelineWasReset) {
        // Only warns; the update still proceeds and replaces the earlier one instead of stacking
        // on it.
        if (verifyIfPipelineWasReset && this.updateBuilder != null) {
            logger.warn("Trying to update a pipeline in an already updating state");
        }
        // Each update starts over from the base, so two consecutive updates never combine; the
        // consumer must apply every change it wants each time.
        this.updateBuilder = builderCopy.copy();
        builderConsumer.accept(this.updateBuilder);
        assert this.updateBuilder != null;
        // The pipeline is swapped only after the consumer returns; if the consumer throws, the old
        // pipeline stays but updateBuilder already marks an update.
        this.pipeline = this.updateBuilder.build();
    }

    /**
     * Resets the pipeline back to the original state, can only be called after {@link #updatePipeline(PipelineBuilderConsumer, boolean)}
     */
    public void resetPipeline() {
        // make sure we're in a valid state.
        if (this.updateBuilder == null) {
            // Resetting twice, or before any update, throws instead of rebuilding silently.
            throw new UnsupportedOperationException("[Wish::FRenderType] Trying to reset pipeline before updating it");
        }
        // Rebuilt from the base rather than restoring the previous object, so each reset produces
        // a new pipeline instance.
        this.pipeline = builderCopy.build();
        this.updateBuilder = null;
    }

    /**
     * Affects this instance only; a memoized instance is shared by every caller asking for the
     * same location.
     */
    public void setProgramData(ShaderProgramData programData) {
        this.programData = programData;
    }

    public ShaderProgramData getProgramData() {
        return this.programData;
    }

    @Override
    public boolean feather$canConsolidateConsecutiveGeometry() {
        // Consecutive geometry may be merged only when the current primitive mode is not a
        // connected one; the answer can change after an update or reset.
        return !this.feather$mode().isConnectedPrimitives();
    }

    @Override
    public boolean feather$sortOnUpload() {
        return this.enabled;
    }

    @Override
    public VertexFormat feather$format() {
        return this.pipeline.shaderProgramDesc.getFormat();
    }

    @Override
    public PrimitiveType feather$mode() {
        return this.pipeline.primitiveType;
    }

    @Override
    public boolean feather$doesWriteIntoDepth() {
        return this.pipeline.depthState.depthWriteEnable;
    }

    public String getName() {
        return this.name;
    }

    public RenderPipeline3 getPipeline() {
        return this.pipeline;
    }

    // ============= Begin of static implementations ==================

    private static PipelineTypeFactory fromPipeline(RenderPipeline3 pipeline, String name) {
        // Each location gets its own instance built from the same pipeline object, differing only
        // in the texture set on its program data.
        return memoize(location -> {
            NamedRenderType type = new NamedRenderType(name, pipeline);
            type.getProgramData().setSamplerLocation(location);
            return type;
        });
    }

    /**
     * Keeps one instance per location for the life of the factory, and nothing is ever removed.
     * computeIfAbsent applies the function at most once per key even under concurrent calls, so
     * the function must not call back into the same factory.
     */
    private static PipelineTypeFactory memoize(PipelineTypeFactory function) {
        return new PipelineTypeFactory() {
            private final Map<class_2960, NamedRenderType> cache = new ConcurrentHashMap<>();

            @Override
            public NamedRenderType apply(class_2960 location) {
                return this.cache.computeIfAbsent(location, function::apply);
            }

            @Override
            public String toString() {
                return "memoize/1" +
                        "[function=" + function +
                        ", size=" + this.cache.size() +
                        ']';
            }
        };
    }

    /**
     * Static fields are initialized in textual order when the class loads, so these
     * RenderPipelines getters run then; the instances themselves are created lazily on first
     * apply.
     */
    private static final PipelineTypeFactory guiMemo = fromPipeline(RenderPipelines.getQuadColored(), "gui");
    private static final PipelineTypeFactory guiSeeThroughMemo = fromPipeline(RenderPipelines.getQuadColoredAlt(), "gui_see_through");
    private static final PipelineTypeFactory guiColorlessMemo = fromPipeline(RenderPipelines.getQuadColoredBlend(), "gui_colorless");
    private static final PipelineTypeFactory textGuiMemo = fromPipeline(RenderPipelines.getQuadGradient(), "text_gui");
    private static final PipelineTypeFactory textGuiSeeThroughMemo = fromPipeline(RenderPipelines.getQuadGradientAlt(), "text_gui_see_through");
    private static final PipelineTypeFactory textWorldMemo = fromPipeline(RenderPipelines.getQuadOverlay(), "text_world");
    private static final PipelineTypeFactory textWorldSeeThroughMemo = fromPipeline(RenderPipelines.getQuadOverlayAlt(), "text_world_see_through");

    /**
     * Each call builds a new, unshared instance, unlike the *At methods, which return a cached
     * instance per location.
     */
    public static NamedRenderType color() {
        return new NamedRenderType("color", RenderPipelines.getQuadTextured());
    }

    public static NamedRenderType colorSeeThrough() {
        return new NamedRenderType("colorSeeThrough", RenderPipelines.getQuadTexturedBlend());
    }

    public static NamedRenderType gui() {
        return new NamedRenderType("gui", RenderPipelines.getQuadColored());
    }

    public static NamedRenderType guiSeeThrough() {
        return new NamedRenderType("guiSeeThrough", RenderPipelines.getQuadColoredAlt());
    }

    /**
     * Equal locations return the very same instance, so updatePipeline or setProgramData on it is
     * seen by every other caller of guiAt.
     */
    @Deprecated
    public static NamedRenderType guiAt(class_2960 location) {
        return guiMemo.apply(location);
    }

    @Deprecated
    public static NamedRenderType guiColorlessAt(class_2960 location) {
        return guiColorlessMemo.apply(location);
    }

    @Deprecated
    public static NamedRenderType guiSeeThroughAt(class_2960 location) {
        return guiSeeThroughMemo.apply(location);
    }

    public static NamedRenderType textGui() {
        return new NamedRenderType("text_gui", RenderPipelines.getQuadGradient());
    }

    public static NamedRenderType textGuiSeeThrough() {
        return new NamedRenderType("text_gui_see_through", RenderPipelines.getQuadGradientAlt());
    }

    @Deprecated
    public static NamedRenderType textGuiAt(class_2960 location) {
        return textGuiMemo.apply(location);
    }

    @Deprecated
    public static NamedRenderType textGuiSeeThroughAt(class_2960 location) {
        return textGuiSeeThroughMemo.apply(location);
    }

    public static NamedRenderType textWorld() {
        return new NamedRenderType("text_world", RenderPipelines.getQuadOverlay());
    }

    public static NamedRenderType textWorldSeeThrough() {
        return new NamedRenderType("text_world_see_through", RenderPipelines.getQuadOverlayAlt());
    }

    @Deprecated
    public static NamedRenderType textWorldAt(class_2960 location) {
        return textWorldMemo.apply(location);
    }

    @Deprecated
    public static NamedRenderType textWorldSeeThroughAt(class_2960 location) {
        return textWorldSeeThroughMemo.apply(location);
    }

    /**
     * Shares textGuiMemo with textGuiAt, so both return the same instance for a given location.
     */
    @Deprecated
    public static NamedRenderType textGuiLocation(class_2960 location) {
        return textGuiMemo.apply(location);
    }

    /**
     * Shares textGuiSeeThroughMemo with textGuiSeeThroughAt, so both return the same instance.
     */
    @Deprecated
    public static NamedRenderType textGuiSeeThroughLocation(class_2960 location) {
        return textGuiSeeThroughMemo.apply(location);
    }

    // ============= End of static implementations ==================

    public static class PipelineAccess {
        /**
         * Returns the base builder itself, not a copy, so any edit changes what later updates and
         * resets start from.
         */
        public static RenderPipeline3.Builder builderOf(NamedRenderType type) {
            return type.builderCopy;
        }
    }

    /**
     * Receives the branched builder from updatePipeline; changes must be made on it in place,
     * since nothing is returned.
     */
    public interface PipelineBuilderConsumer {
        void accept(RenderPipeline3.Builder builder);
    }

    @FunctionalInterface
    interface PipelineTypeFactory {
        NamedRenderType apply(class_2960 location);
    }
}
