/*
 * Collects render passes for one frame and turns them into a RenderGraph. A frame starts with
 * reset or resetKeeping, then startPhase sets the phase and target set. createPass and
 * findResource hand out builders numbered from one shared passIndex, and addPass files each
 * finished step under the current phase. buildGraph then combines the passes, a pass view sized by
 * passIndex and the lazily created frame state; the texture methods only delegate to the resource
 * pool.
 */
package net.selvotro.feather;

public class RenderGraphBuilder2 implements RenderGraphBuilder {
   private static final FeatherAssert LOG = Assertions.forName("FRenderGraphBuilder");
   private final FrameResolver globalUniforms;
   private final RenderGraphResourcePool resourcePool;
   private PhasedList<ExecutionStep> passes = new PhasedList<>(RenderPhase.FRAME_START, RenderPhase.FRAME_END);
   private boolean keepable;
   private final RenderPassTracker debugNames;
   private int passIndex;
   private RenderFrameState frameData;
   private RenderPhase currentPhase = null;
   private RenderTargetSet currentContext = null;

   public RenderGraphBuilder2(FrameResolver globalUniformDataManager, RenderGraphResourcePool resourcePool) {
      this.globalUniforms = globalUniformDataManager;
      this.resourcePool = resourcePool;
      this.debugNames = new RenderPassTracker();
   }

   public void reset() {
      this.resetKeeping(false);
   }

   public void resetKeeping(boolean keepable) {
      this.passIndex = 0;
      // The pass list is cleared in place only when neither the previous nor the next frame is
      // keepable; otherwise a fresh list replaces it, so the old list object is left untouched.
      if (!keepable && !this.keepable) {
         this.passes.clear();
      } else {
         this.passes = new PhasedList<>(RenderPhase.FRAME_START, RenderPhase.FRAME_END);
      }

      this.keepable = keepable;
      this.debugNames.clear();
      RenderGraphStats.clearSampledTextures();
   }

   public void startPhase(RenderPhase nextPhase, RenderTargetSet context) {
      this.currentPhase = nextPhase;
      this.currentContext = context;
   }

   public void flush() {
   }

   public RenderGraph buildGraph() {
      LOG.that(this.currentPhase != null, "Not yet started building");
      // Frame state is created once and then reused by every later build, since reset does not
      // clear it.
      if (this.frameData == null) {
         this.frameData = new RenderFrameState();
      }

      return new RenderGraph(this.globalUniforms, this.passes, this.debugNames.createPassView(this.resourcePool, this.passIndex), this.frameData);
   }

   public RenderGraph buildGraphWith(RenderGraph built) {
      return built.withResources(this.globalUniforms, this.frameData);
   }

   @Override
   public RenderPhase getPhase() {
      LOG.that(this.currentPhase != null, "Current phase is null");
      return this.currentPhase;
   }

   @Override
   public ThemeDataProvider getDefaultPass() {
      LOG.that(this.currentContext != null, "Current context is null");
      return this.currentContext;
   }


   @Override
   public RenderPassBuilder findResource(String name) {
      if (RenderPassTracker.trackingEnabled) {
         this.debugNames.setPassName(this.passIndex, name);
      }

      // Both builder kinds draw from the same counter: createPass then findResource get indices 0
      // and 1, leaving passIndex at 2 for the pass view in buildGraph.
      RasterRenderPassBuilder result = new RasterRenderPassBuilder(this, this.debugNames, this.passIndex, name);
      ++this.passIndex;
      return result;
   }


   @Override
   public PassBuilder createPass(String name) {
      if (RenderPassTracker.trackingEnabled) {
         this.debugNames.setPassName(this.passIndex, name);
      }

      TaskPassBuilder result = new TaskPassBuilder(this, this.debugNames, this.passIndex, name);
      ++this.passIndex;
      return result;
   }


   public void addPass(ExecutionStep pass) {
      // Needs startPhase first, because the step lands under whatever phase was last started.
      this.passes.add(this.currentPhase, pass);
   }

   @Override
   public TextureHandle load(String debugName,TextureView2 textureView) {
      return this.resourcePool.load(debugName, textureView);
   }

   @Override
   public TextureHandle load(String debugName, TextureDesc desc) {
      return this.resourcePool.load(debugName, desc);
   }

   @Override
   public TextureHandle load( ResourceDescriptor provider) {
      return this.resourcePool.load(provider);
   }

   @Override
   public TextureDesc describe(TextureHandle handle) {
      return this.resourcePool.describe(handle);
   }
}
