/*
 * Bundles an optional scene sink, an optional transform stack and a layer index for one render
 * call. Factories cover four shapes: empty, target only, sink with layer, and sink with target and
 * layer. The two factories that take a sink pass a null sink to throwIllegalArgument. submit
 * forwards data to the sink when one is present and otherwise draws it at once through
 * GuiRenderManager. toRenderTarget turns the context into a MatrixHolder for drawing.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

public class RenderContext3 {
  private static final NamedPreconditions logger = Assertions.assertThat("RenderContext");

  @Nullable
  private final SceneSink sceneCollector;

  @Nullable
  private final TransformStack renderTarget;

  private final int layerIndex;

  private RenderContext3(
          @Nullable SceneSink sceneCollector,
          @Nullable TransformStack renderTarget,
          int layerIndex
  ) {
    this.sceneCollector = sceneCollector;
    this.renderTarget = renderTarget;
    this.layerIndex = layerIndex;
  }

  public static RenderContext3 empty() {
    // empty() and the target-only factory are the only ones that leave the sink null; both use
    // layer 0.
    return new RenderContext3(null, null, 0);
  }

  public static
  RenderContext3 of(TransformStack renderTarget) {
    return new RenderContext3(null, renderTarget, 0);
  }

  public static RenderContext3 of(SceneSink sceneCollector, int layerIndex) {
    if (sceneCollector == null) {
      logger.throwIllegalArgument("sceneCollector cannot be null for HUD context");
    }
    return new RenderContext3(sceneCollector, null, layerIndex);
  }

  public static RenderContext3 of(
          SceneSink sceneCollector,
          TransformStack renderTarget,
          int layerIndex
  ) {
    if (sceneCollector == null) {
      logger.throwIllegalArgument("sceneCollector cannot be null for HUD context");
    }
    return new RenderContext3(sceneCollector, renderTarget, layerIndex);
  }

  public boolean hasSceneCollector() {
    return this.sceneCollector != null;
  }

  public int getLayerIndex() {
    return this.layerIndex;
  }

  @Nullable
  public TransformStack getRenderTarget() {
    return this.renderTarget;
  }

  /**
   * Without a sink, GuiRenderManager is fetched on every call and only StyledElement and
   * StyledLabel are drawn; any other type is logged and dropped.
   */
  public void submit(SceneData data) {
    if (this.sceneCollector != null) {
      this.sceneCollector.submitSceneData(data);
    } else {
      GuiRenderManager renderManager =
              GuiceServices.getProvider(GuiRenderManager.class).get();
      if (data instanceof StyledElement element) {
        renderManager.renderGeometry(element);
      } else if (data instanceof StyledLabel label) {
        renderManager.renderLabel(label);
      } else {
        logger.logFormat("Unsupported ISceneData type for minecraft context: {}",
                data.getClass().getSimpleName());
      }
    }
  }

  /**
   * Without a render target, a stack is built from ErrorGuard.getMatrix() with the layer index as
   * depth. A non-null target must be a GuiMatrixStack, or the cast throws ClassCastException.
   */
  public MatrixHolder toRenderTarget() {
    if (this.renderTarget != null) {
      GuiMatrixStack stack = (GuiMatrixStack) this.renderTarget;
      return new MatrixHolder(stack.getMatrixStack(), this.layerIndex);
    } else {
      GuiMatrixStack stack = GuiMatrixStack.fromMatrix4f(
              ErrorGuard.getMatrix());
      stack.setDepth(this.layerIndex);
      return new MatrixHolder(stack);
    }
  }
}
