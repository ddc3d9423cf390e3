/*
 * Pipeline is the Feather render type that BufferDrawer draws through drawImmediate, using its
 * current pipeline and uniform state. Each update rebuilds from the base builder, so updates do
 * not stack. resetPipeline returns to the base and is allowed only after an update. The uniform
 * state is created from the layout that the injected LayoutManager gives for the pipeline's shader
 * description. The deprecated per-texture getters hand out one cached instance per location, while
 * the create methods build a new one on each call.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

/**
 * Render type wrapping a RenderPipeline3 and its uniform state. basePipeline is the template;
 * pipeline is what gets drawn, built either from the base or from the latest update.
 */
public class Pipeline implements ConsolidatableRenderType {

    /**
     * The provider is resolved at each constructor call through get().
     */
    private final static Provider<LayoutManager> managerProvider=  GuiceServices.getProvider(LayoutManager.class);
    private final String name;
    final RenderPipeline3.Builder basePipeline;
    @Nullable
    private RenderPipeline3.Builder pendingPipeline;
    private ShaderProgramData state;
    private final boolean sortingEnabled = false;
    private RenderPipeline3 pipeline;

    public Pipeline(String name, RenderPipeline3.Builder pipelineBuilder) {
        this.name = name;
        // The base is stored from pipelineBuilder.copy(), while the drawn pipeline is built from
        // the argument itself.
        this.basePipeline = pipelineBuilder.copy();
        this.pipeline = pipelineBuilder.build();

        final var layout = managerProvider.get().getLayout(this.pipeline.shaderProgramDesc);
        state = new ShaderProgramData(layout);
    }

    public Pipeline(String name, RenderPipeline3 pipeline) {
        this.name = name;
        // With a finished pipeline, the base builder comes from toBuilder, and the given instance
        // is drawn as is.
        this.basePipeline = pipeline.toBuilder();
        this.pipeline = pipeline;

        final var layout = managerProvider.get().getLayout(this.pipeline.shaderProgramDesc);
        state = new ShaderProgramData(layout);
    }

    public void updatePipeline(PipelineConfigurator configurator) {
        this.applyPipelineUpdate(configurator, true);
    }

    /**
     * An update while one is pending only logs a warning, and only when assertNotUpdating is true.
     * The configurator always edits a fresh copy of the base, so a second update replaces the
     * first instead of compounding it. pendingPipeline stays set as the marker that resetPipeline
     * checks.
     */
    public void applyPipelineUpdate(PipelineConfigurator configurator, boolean assertNotUpdating) {
        if (assertNotUpdating && this.pendingPipeline != null) {
            FeatherLog.FeatherLogger.warn("FRenderType", "Trying to update a pipeline in an already updating state");
        }
        this.pendingPipeline = basePipeline.copy();
        configurator.accept(this.pendingPipeline);
        assert pendingPipeline != null;
        this.pipeline = this.pendingPipeline.build();
    }

    /**
     * Throws unless an update happened since the last reset. The base is rebuilt and the marker
     * cleared, so a second reset in a row throws.
     */
    public void resetPipeline() {
        if (this.pendingPipeline == null) {
            throw new UnsupportedOperationException(
                    "[Feather::FRenderType] Trying to reset pipeline before updating it");
        } else {
            this.pipeline = this.basePipeline.build();
            this.pendingPipeline = null;
        }
    }

    public void setState(ShaderProgramData state) {
        this.state = state;
    }

    public ShaderProgramData getState() {
        return this.state;
    }

    /**
     * Each texture location gets its own Pipeline, with its own state whose sampler is set to that
     * texture. All of them are built from the same builder.
     */
    private static RenderTypeFactory createType(RenderPipeline3.Builder pipelineBuilder, String name) {
        return memoize((RenderTypeFactory) texture -> {
            Pipeline type = new Pipeline(name, pipelineBuilder);
            type.getState().setSamplerLocation(texture);
            return type;
        });
    }

    private static RenderTypeFactory memoize(RenderTypeFactory function) {
        return new RenderTypeFactory() {
            // computeIfAbsent creates at most one Pipeline per location. Entries are never
            // removed, so the cache grows with each new location.
            private final Map<class_2960, Pipeline> cache = new ConcurrentHashMap<>();

            @Override
            public Pipeline apply(class_2960 input) {
                return this.cache.computeIfAbsent(input, function::apply);
            }

            public String toString() {
                return "memoize/1[function=" + function + ", size=" + this.cache.size() + "]";
            }
        };
    }

    public interface PipelineConfigurator {
        void accept(RenderPipeline3.Builder pipeline);
    }

    public static class StateExtractor {
        public static RenderPipeline3.Builder getBasePipeline(Pipeline type) {
            return type.basePipeline;
        }
    }

    @FunctionalInterface
    interface RenderTypeFactory {
        Pipeline apply(class_2960 input);
    }

    @Override
    public boolean feather$canConsolidateConsecutiveGeometry() {
        return !isSortingRequired(this.feather$mode().vertexFormat);
    }

    private static boolean isSortingRequired(VertexFormat.class_5596 mode) {
        return mode.field_38878;
    }

    @Override
    public boolean feather$sortOnUpload() {
        // The field is a constant false, so drawBuilder never sorts meshes for this type.
        return this.sortingEnabled;
    }

    @Override
    public VertexFormat feather$format() {
        return this.pipeline.shaderProgramDesc.getFormat();
    }

    @Override
    public VertexFormatHolder feather$mode() {
        // A new holder is built on each call from the current pipeline's primitive type.
        return new VertexFormatHolder(RhiBridge.toVertexTopology(this.pipeline.primitiveType));
    }

    public String getName() {
        return this.name;
    }

    public RenderPipeline3 getPipeline() {
        return this.pipeline;
    }

    // ---------- Types ----------

    private static final Pipeline.RenderTypeFactory guiType =
            createType(PipelinePresets.getPipelineTwo(), "gui");
    /**
     * These factories only capture a builder and a name. No Pipeline is created until apply is
     * first called for a location.
     */
    private static final Pipeline.RenderTypeFactory guiSeeThroughType =
            createType(PipelinePresets.getPipelineTwoNoDepth(), "gui_see_through");
    private static final Pipeline.RenderTypeFactory guiColorlessType =
            createType(PipelinePresets.getPipelineTwoAlt(), "gui_colorless");
    private static final Pipeline.RenderTypeFactory textType =
            createType(PipelinePresets.getPipelineThree(), "text");
    private static final Pipeline.RenderTypeFactory textSeeThroughType =
            createType(PipelinePresets.getPipelineThreeNoDepth(), "text_see_through");

    /**
     * Each create method returns a new, uncached Pipeline with default state, unlike the
     * deprecated getters, which share one per location.
     */
    public static Pipeline createColor() {
        return new Pipeline("color", PipelinePresets.getPipelineOne());
    }
    public static Pipeline createColorSeeThrough() {
        return new Pipeline("colorSeeThrough", PipelinePresets.getPipelineOneNoDepth());
    }
    public static Pipeline createGui() {
        return new Pipeline("gui", PipelinePresets.getPipelineTwo());
    }
    public static Pipeline createGuiSeeThrough(){
        return new Pipeline("guiSeeThrough", PipelinePresets.getPipelineTwoNoDepth());
    }

    @Deprecated
    public static Pipeline getGui(class_2960 location) {
        return guiType.apply(location);
    }
    @Deprecated
    public static Pipeline getGuiColorless(class_2960 location) {
        return guiColorlessType.apply(location);
    }
    @Deprecated
    public static Pipeline getGuiSeeThrough(class_2960 location) {
        return guiSeeThroughType.apply(location);
    }
    @Deprecated
    public static Pipeline getText(class_2960 location) {
        return textType.apply(location);
    }
    @Deprecated
    public static Pipeline getTextSeeThrough(class_2960 location) {
        return textSeeThroughType.apply(location);
    }
}
