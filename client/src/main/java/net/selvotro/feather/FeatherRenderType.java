/*
 * Pairs a RenderPipeline3 with its uniform state so RenderTypeRenderer can draw it through the
 * pipeline path. Each instance keeps a base builder and a current pipeline. update and applyUpdate
 * rebuild the current pipeline from a fresh copy of the base, and resetPipeline rebuilds it from
 * the base alone. The FeatherRenderable queries read the current pipeline, so they reflect any
 * pending update. The create* methods build a new instance on every call, while the deprecated
 * get*Type methods return one cached instance per texture location.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_2960;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class FeatherRenderType implements FeatherRenderable {
  
  private static final Logger LOGGER = DevLog.getLogger("FRenderType");
  private static final Provider<LayoutManager> rendererProvider = GuiceServices.getProvider(LayoutManager.class);

  private final String name;
  /**
   * Starting point for every update and reset. PipelineAccessor hands out this same builder, so
   * changes made through it affect all later updates and resets.
   */
  final RenderPipeline3.Builder basePipeline;
  /**
   * Non-null from an update until resetPipeline, marking that the current pipeline was built from
   * a modified copy of the base.
   */
  @Nullable
  private RenderPipeline3.Builder updatingPipeline;
  /**
   * Built from the layout of the constructor's pipeline; update and reset do not rebuild it.
   */
  private ProgramUniforms renderState;
  private RenderPipeline3 pipeline;

  /**
   * Constant false, so RenderTypeRenderer never sorts meshes for this type.
   */
  private final boolean sortOnUpload = false;

  /**
   * The base is a copy taken before the build, and the layout for the built pipeline's
   * shaderProgramDesc sizes the initial uniforms.
   */
  public FeatherRenderType(String name, RenderPipeline3.Builder builder) {
    this.name = name;
    this.basePipeline = builder.copy();
    this.pipeline = builder.build();
    final ShaderProgramLayout layout = rendererProvider.get().getLayout(this.pipeline.shaderProgramDesc);
    this.renderState = new ProgramUniforms(layout);
  }

  /**
   * The base builder is derived from the given pipeline, so later updates start from its settings.
   */
  public FeatherRenderType(String name, RenderPipeline3 pipeline) {
    this.name = name;
    this.basePipeline = pipeline.toBuilder();
    this.pipeline = pipeline;
    final ShaderProgramLayout layout = rendererProvider.get().getLayout(this.pipeline.shaderProgramDesc);
    this.renderState = new ProgramUniforms(layout);
  }

  public void update(PipelineConsumer consumer) {
    applyUpdate(consumer, true);
  }

  /**
   * Each call starts from a new copy of the base, so updates never stack: after updating with A
   * and then B, the pipeline carries only B's changes. The warning fires when warnIfUpdating is
   * set and an earlier update has not been reset.
   */
  public void applyUpdate(PipelineConsumer consumer, boolean warnIfUpdating) {
    if (warnIfUpdating && updatingPipeline != null) LOGGER.warn("Trying to update a pipeline in an already updating state");

    updatingPipeline = basePipeline.copy();
    consumer.accept(updatingPipeline);
    assert updatingPipeline != null;
    pipeline = updatingPipeline.build();
  }

  /**
   * Throws unless an update is outstanding, and rebuilding from the base discards the updated
   * pipeline.
   */
  public void resetPipeline() {
    if (updatingPipeline == null) throw new UnsupportedOperationException("[Feather::FRenderType] Trying to reset pipeline before updating it");
    pipeline = basePipeline.build();
    updatingPipeline = null;
  }


  public void setRenderState(ProgramUniforms renderState) {
    this.renderState = renderState;
  }

  public ProgramUniforms getRenderState() {
    return renderState;
  }

  @Override
  public boolean feather$canConsolidateConsecutiveGeometry() {
    boolean supportsQuadConsolidation = supportsConsolidation(this.feather$mode().vertexFormat);
    return !supportsQuadConsolidation;
  }

  private static boolean supportsConsolidation(VertexFormat.class_5596 mode) {
    return mode.field_38878;
  }

  @Override
  public boolean feather$sortOnUpload() {
    return sortOnUpload;
  }

  @Override
  public VertexFormat feather$format() {
    return pipeline.shaderProgramDesc.getFormat();
  }

  /**
   * A new holder is created on each call from the current pipeline's primitiveType.
   */
  @Override
  public VertexFormatHolder feather$mode() {
    return new VertexFormatHolder(RhiBridge.toVertexTopology(pipeline.primitiveType));
  }

  @Override
  public boolean feather$doesWriteIntoDepth() {
    return pipeline.depthState.depthWriteEnable;
  }

  public interface PipelineConsumer {
    void accept(RenderPipeline3.Builder builder);
  }

  public String getName() {
    return name;
  }

  @FunctionalInterface
  interface RenderTypeFactory {

    FeatherRenderType apply(class_2960 location);
  }

  public RenderPipeline3 getPipeline() {
    return pipeline;
  }

  public static class PipelineAccessor {
    public static RenderPipeline3.Builder getBasePipeline(FeatherRenderType renderType) {
      return renderType.basePipeline;
    }
  }

  public static FeatherRenderType createColor() {
    return new FeatherRenderType("color", LegacyRenderPipelines.getTranslucentBuilder());
  }

  public static FeatherRenderType createColorSeeThrough() {
    return new FeatherRenderType("colorSeeThrough", LegacyRenderPipelines.getTranslucentNoDepthBuilder());
  }

  public static FeatherRenderType createGui() {
    return new FeatherRenderType("gui", LegacyRenderPipelines.getTexturedBuilder());
  }

  public static FeatherRenderType createGuiSeeThrough() {
    return new FeatherRenderType("guiSeeThrough", LegacyRenderPipelines.getTexturedNoDepthBuilder());
  }

  /**
   * Every type the factory makes builds from the same captured builder and gets location as its
   * sampler. Because of memoize, this happens once per location.
   */
  private static RenderTypeFactory createFactory(RenderPipeline3.Builder builder, String name) {
    return memoize(location -> {
      FeatherRenderType type = new FeatherRenderType(name, builder);
      type.getRenderState().setSampler(location);
      return type;
    });
  }

  /**
   * Static fields initialize in textual order, so each factory's builder is fetched once, when the
   * class loads.
   */
  private static final RenderTypeFactory guiFactory = createFactory(LegacyRenderPipelines.getTexturedBuilder(), "gui");

  @Deprecated
  public static FeatherRenderType getGuiType(class_2960 location) {
    return guiFactory.apply(location);
  }

  private static final RenderTypeFactory guiColorlessFactory = createFactory(LegacyRenderPipelines.getTexturedLightBuilder(), "gui_colorless");

  @Deprecated
  public static FeatherRenderType getGuiColorlessType(class_2960 location) {
    return guiColorlessFactory.apply(location);
  }

  private static final RenderTypeFactory guiSeeThroughFactory = createFactory(LegacyRenderPipelines.getTexturedNoDepthBuilder(), "gui_see_through");

  @Deprecated
  public static FeatherRenderType getGuiSeeThroughType(class_2960 location) {
    return guiSeeThroughFactory.apply(location);
  }

  public static FeatherRenderType createTextGui() {
    return new FeatherRenderType("text_gui", LegacyRenderPipelines.getOverlayBuilder());
  }

  public static FeatherRenderType createTextGuiSeeThrough() {
    return new FeatherRenderType("text_gui_see_through", LegacyRenderPipelines.getOverlayNoDepthBuilder());
  }

  private static final RenderTypeFactory textGuiFactory = createFactory(LegacyRenderPipelines.getOverlayBuilder(), "text_gui");

  @Deprecated
  public static FeatherRenderType getTextGuiType(class_2960 location) {
    return textGuiFactory.apply(location);
  }

  private static final RenderTypeFactory textGuiSeeThroughFactory = createFactory(LegacyRenderPipelines.getOverlayNoDepthBuilder(), "text_gui_see_through");

  @Deprecated
  public static FeatherRenderType getTextGuiSeeThroughType(class_2960 location) {
    return textGuiSeeThroughFactory.apply(location);
  }

  public static FeatherRenderType createTextWorld() {
    return new FeatherRenderType("text_world", LegacyRenderPipelines.getLightmapBuilder());
  }

  public static FeatherRenderType createTextWorldSeeThrough() {
    return new FeatherRenderType("text_world_see_through", LegacyRenderPipelines.getLightmapNoDepthBuilder());
  }

  private static final RenderTypeFactory textWorldFactory = createFactory(LegacyRenderPipelines.getLightmapBuilder(), "text_world");

  @Deprecated
  public static FeatherRenderType getTextWorldType(class_2960 location) {
    return textWorldFactory.apply(location);
  }

  private static final RenderTypeFactory textWorldSeeThroughFactory = createFactory(LegacyRenderPipelines.getLightmapNoDepthBuilder(), "text_world_see_through");

  @Deprecated
  public static FeatherRenderType getTextWorldSeeThroughType(class_2960 location) {
    return textWorldSeeThroughFactory.apply(location);
  }

  // legacy aliases that share the text GUI factories
  @Deprecated
  public static FeatherRenderType getTextGuiTypeLegacy(class_2960 location) {
    // Sharing the factory means this returns the same instance as getTextGuiType for the same
    // location, and likewise for the see-through alias below.
    return textGuiFactory.apply(location);
  }

  @Deprecated
  public static FeatherRenderType getTextGuiSeeThroughTypeLegacy(class_2960 location) {
    return textGuiSeeThroughFactory.apply(location);
  }

  /**
   * ConcurrentHashMap.computeIfAbsent creates at most one type per location, even under concurrent
   * calls, and every caller gets that instance. Entries are never removed, so the cache grows with
   * each distinct location.
   */
  private static RenderTypeFactory memoize(RenderTypeFactory factory) {
    return new RenderTypeFactory() {
      private final Map<class_2960, FeatherRenderType> cache = new ConcurrentHashMap<>();
      @Override
      public FeatherRenderType apply(class_2960 location) {
        return cache.computeIfAbsent(location, factory::apply);
      }

      @Override
      public String toString() {
        // Reports the wrapped factory and the current number of cached locations.
        return "memoize/1[function=" + factory + ", size=" + this.cache.size() + "]";
      }
    };
  }
}
