package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.IGeometryData;
import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;
import gg.telvavio.renderer.rendergraph.scene.ISceneData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.class_1799;

/**
 * Decomposes selected GUI scene records into persistent scene geometry for cached replay.
 *
 * <p>Other supported scene data is passed to the GUI batcher. Unsupported data is logged and
 * marks the capture unsupported, so the caller can decide to render that frame live instead.
 */
public class DecomposingSceneCollector implements ISceneCollector {

  private static final FeatherAssert LOGGER = Assertions.forName("DecomposingCaptureCollector");

  private final GuiBatchRenderer guiBatcher;
  private final java.util.function.BiConsumer<ISceneCollector, ItemStackRenderData> itemDecomposer;
  private final List<IGeometryData> geometry = new ArrayList<>();
  private boolean supported = true;

  public DecomposingSceneCollector(GuiBatchRenderer guiBatcher) {
    // By default, items are expanded at replay through the batcher's rect batch.
    this(guiBatcher, (collector, item) -> guiBatcher.getRectBatch().submitItem(collector, item));
  }

  /**
   * Creates a collector with an explicit item expansion callback.
   */
  DecomposingSceneCollector(GuiBatchRenderer guiBatcher,
      java.util.function.BiConsumer<ISceneCollector, ItemStackRenderData> itemDecomposer) {
    this.guiBatcher = guiBatcher;
    this.itemDecomposer = itemDecomposer;
  }

  @Override
  public void submit(ISceneData data) {
    // Data that is not a quad is neither batched nor cached; it is dropped and marks the capture
    // unsupported.
    if (!(data instanceof OffsetTransform)) {
      LOGGER.fail("Unsupported scene data: {}", data);
      supported = false;
      return;
    }
    // Items and arcs are stored as placeholders in submission order instead of being batched, and
    // are expanded only on replay.
    if (data instanceof ItemStackRenderData) {
      geometry.add(new DecomposedItemGeometry((ItemStackRenderData) data));
      return;
    }
    if (data instanceof ArcSceneNode) {
      geometry.add(new DecomposedCircleGeometry((ArcSceneNode) data));
      return;
    }

    // Entity scenes still go to the batcher for this frame, but the capture becomes unsupported.
    if (data instanceof EntityRenderScene) {
      supported = false;
    }
    // This collector is passed as the target for the batched output.
    guiBatcher.collect((OffsetTransform) data, this);
  }

  /**
   * Replays captured geometry into {@code target}. Item placeholders are expanded through the
   * item decomposer, circle placeholders are resubmitted as scene data, and all other geometry is
   * submitted as is.
   */
  public void replayTo(List<IGeometryData> geometry, ISceneCollector target) {
    // Replays the list it is given, not this collector's own, so a snapshot from getGeometry can
    // be replayed after clear.
    for (int i = 0, n = geometry.size(); i < n; i++) {
      IGeometryData data = geometry.get(i);
      if (data instanceof DecomposedItemGeometry) {
        itemDecomposer.accept(target, ((DecomposedItemGeometry) data).getItem());
      } else if (data instanceof DecomposedCircleGeometry) {
        target.submit(((DecomposedCircleGeometry) data).circle);
      } else {
        target.submitGeometry(data);
      }
    }
  }

  @Override
  public void submitGeometry(IGeometryData data) {
    // Stored as a copy so the caller may reuse or change the submitted object without altering the
    // capture.
    geometry.add(copyGeometry(data));
  }

  public List<IGeometryData> getGeometry() {
    // A new list: later submits or clear do not change it, though the elements are shared.
    return new ArrayList<>(geometry);
  }

  public boolean isSupported() {
    return supported;
  }

  public void clear() {
    geometry.clear();
    // Resets the flag so the next capture starts out supported.
    supported = true;
  }

  /**
   * Marks a copied quad as dirty.
   */
  private static GuiQuad markMutable(GuiQuad copy) {
    copy.dirty = true;
    return copy;
  }

  private IGeometryData copyGeometry(IGeometryData data) {
    if (data instanceof ColorRectangle) {
      return markMutable(((ColorRectangle) data).copy());
    }
    if (data instanceof TexturedRectElement) {
      return markMutable(((TexturedRectElement) data).copy());
    }
    if (data instanceof RoundedRect) {
      return markMutable(((RoundedRect) data).copy());
    }
    if (data instanceof TextElement2) {
      return ((TextElement2) data).copy();
    }
    if (data instanceof ColorCircle) {
      ColorCircle circle = (ColorCircle) data;
      // The transform is copied so later changes to the source transform do not move cached
      // geometry.
      return new ColorCircle(circle.guiState, circle.transform.copy(),
          circle.offsetX, circle.offsetY, circle.offsetZ, circle.radius,
          circle.hollowRatio, circle.startDegrees, circle.sweepDegrees, circle.brush);
    }
    if (data instanceof TexturedCircle) {
      TexturedCircle circle = (TexturedCircle) data;
      return new TexturedCircle(circle.guiState, circle.transform.copy(),
          circle.offsetX, circle.offsetY, circle.offsetZ, circle.radius,
          circle.hollowRatio, circle.startDegrees, circle.sweepDegrees, circle.brush);
    }
    // Geometry past this point cannot be replayed from the cache.
    supported = false;
    // Still copied for this frame, but the capture is already marked unsupported.
    if (data instanceof AtlasQuadGeometry) {
      AtlasQuadGeometry item = (AtlasQuadGeometry) data;
      return new AtlasQuadGeometry(item.guiState, item.transform.copy(),
          item.offsetX, item.offsetY, item.offsetZ, item.atlasView,
          item.minU, item.minV, item.maxU, item.maxV, item.width, item.height);
    }

    if (data instanceof RenderGeometry) {
      RenderGeometry entity = (RenderGeometry) data;
      return new RenderGeometry(entity.guiState, entity.transform.copy(),
          entity.offsetX, entity.offsetY, entity.offsetZ, entity.atlasView,
          entity.minU, entity.minV, entity.maxU, entity.maxV, entity.width, entity.height);
    }
    // Unknown geometry is kept by reference, not copied.
    return data;
  }

  /**
   * Item placeholder that preserves item-submission order in the cached node list. Its child
   * expansion happens in {@link #replayTo(List, ISceneCollector)}.
   */
  public static final class DecomposedItemGeometry implements IGeometryData {
    private ItemStackRenderData item;

    DecomposedItemGeometry(ItemStackRenderData item) {
      // Copies the transform so the placeholder keeps its placement from submit time.
      this.item = new ItemStackRenderData(item.itemStack, item.transform.copy(),
          item.x, item.y, item.z, item.showDamageBar, item.showCount);
    }

    public ItemStackRenderData getItem() {
      return item;
    }

    /**
     * Replaces the retained item record with one for {@code stack}, keeping its placement. Does
     * nothing when the stack is already the same instance.
     */
    public void setStack(class_1799 stack) {
      ItemStackRenderData current = item;
      // Identity check, not equals: an equal but distinct stack still replaces the record.
      if (current.itemStack == stack) {
        return;
      }
      // The new record reuses the current transform object rather than copying it.
      item = new ItemStackRenderData(stack, current.transform, current.x, current.y, current.z,
          current.showDamageBar, current.showCount);
    }

    @Override
    public long getMaterialUID() {
      return 0L;
    }

    @Override
    public boolean isTransparent() {
      return true;
    }
  }

  static final class DecomposedCircleGeometry implements IGeometryData {
    final ArcSceneNode circle;

    DecomposedCircleGeometry(ArcSceneNode circle) {
      this.circle = new ArcSceneNode(circle.state, circle.transform.copy(),
          circle.offsetX, circle.offsetY, circle.offsetZ, circle.radius,
          circle.hollowRatio, circle.startDegrees, circle.sweepDegrees, circle.style);
    }

    @Override
    public long getMaterialUID() {
      return 0L;
    }

    @Override
    public boolean isTransparent() {
      return true;
    }
  }
}
