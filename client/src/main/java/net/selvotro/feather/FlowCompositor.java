/*
 * Keeps a scene tree's drawing cached in per-layer textures through three stages that must run in
 * order. First, renderTree walks the tree, re-records changed nodes, gives each drawing node a
 * layer segment through its family's clip tree, gathers damage, and snapshots everything into one
 * of two Frame slots picked by generation parity. Next, swapFrame applies that frame and
 * prepareDraw turns the damage into pixel pieces queued on dirtyLayers. Last, drawLayer replays
 * those pieces under a time budget shared by every instance and resumes next frame when cut short,
 * and drawSegment composites the textures, masks, backdrop and embeds to the screen.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;
import gg.telvavio.profiling.agent.api.profiling.ProfileMethod;
import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import org.apache.logging.log4j.Logger;
import org.appliedenergistics.yoga.YogaDisplay;
import org.appliedenergistics.yoga.YogaEdge;
import org.appliedenergistics.yoga.YogaOverflow;
import org.jetbrains.annotations.Nullable;

/**
 * Composites a flow scene tree into cached layer textures. The tree walk sorts nodes into layers,
 * each layer keeps its own texture, and only the damaged pieces of a layer are replayed into it.
 */
@ProfileClass
public final class FlowCompositor implements AutoCloseable {
   private static final Logger log = LoggerFactory2.createAllLevelLogger("FlowCompositor");
   /**
    * Opacity at or below this counts as invisible: visitNode releases such subtrees, and layers
    * and groups at or below it are not composited.
    */
   private static final float MIN_OPACITY = 0.01F;
   private static final float MIN_SLACK = 0.002F;
   /**
    * updateClipMask stops counting reaching children at this many, since only zero, one or more
    * than one changes the outcome.
    */
   private static final int MAX_BOX_CLIPS = 2;
   /**
    * Upper bound in pixels handed to ViewportMath when sizing a scroll layer's ring texture, so a
    * long scrolled body never gets a texture as large as its content.
    */
   private static final int MAX_RING_SIZE = 4096;

   /**
    * Once layerOrder holds this many layers, isCapped starts drawing plain absolute nodes into
    * their parent's layer.
    */
   static int maxLayers = 24;

   /**
    * Corners of the whole target in normalized device coordinates, clockwise from top-left, used
    * to draw a group texture over the full screen.
    */
   private static final float[] UNIT_QUAD = {-1.0F, 1.0F, 1.0F, 1.0F, 1.0F, -1.0F, -1.0F, -1.0F};

   /**
    * Layer kinds returned by classifyNode. CHILD_NONE means the node draws into the current
    * family; the root layer is the only one built with KIND_SCROLL.
    */
   private static final int CHILD_NONE = 0;
   static final int KIND_SCROLL = 1;
   static final int KIND_CHILDREN = 2;
   static final int KIND_PROMOTED = 3;
   static final int KIND_SEGMENT = 4;

   /**
    * Evaluated once at construction from three global checks and only reported through
    * isAccelerated.
    */
   private final boolean accelerated =
         DebugFlags.isInitialized() && !FlowGpuCheck.isFailed() && !FlowCompositeFallback.isComposited();
   private final TextureCache textureCache = new TextureCache();
   private final DrawListRenderer listRenderer = new DrawListRenderer(textureCache);

   /**
    * Segment 0 of the frame. It has no owner, never sits in layerOrder or Frame.layers, and is why
    * layerCount and getSegmentCount add one.
    */
   private final Layer rootLayer = new Layer((SceneNode) null, KIND_SCROLL);
   /**
    * Identity map from a node to the layer it owns; layers not reached in a walk are discarded
    * when walkTree finishes.
    */
   private final Map<SceneNode, Layer> ownedLayers = new IdentityHashMap<>();
   /**
    * Layers in paint order as the walk reaches them; a layer's index plus one is its segment
    * number in getLayer.
    */
   private final List<Layer> layerOrder = new ArrayList<>();
   /**
    * Nodes with a backdrop filter met during the walk; collectOverlays turns them into the frame's
    * backdrop clip rectangles.
    */
   private final List<SceneNode> backdropNodes = new ArrayList<>();
   /**
    * Layers dropped since the last buildFrame. They ride along in the next frame and are released
    * only when swapFrame applies it.
    */
   private final List<Layer> discardedLayers = new ArrayList<>();
   /**
    * The first node with a backdrop filter that landed in a continuation segment, and that
    * segment; the backdrop is drawn just before it.
    */
   private @Nullable SceneNode contentBackdropNode;
   private @Nullable Layer contentBackdropLayer;
   /**
    * Clip box of a rounded clipping node: left, top, right, bottom, then the clamped radii
    * top-left, top-right, bottom-right, bottom-left.
    */
   private final float[] maskBox = new float[8];
   /**
    * Written by imageFitsClip and read by applyMaskRect within the same updateClipMask call: the
    * clipped image rectangle and its four corner radii.
    */
   private final float[] clipCache = new float[4];
   private final float[] clipCorners = new float[4];
   /**
    * Same layout as maskBox, for a nested clipping node tested in fitsInnerRect.
    */
   private final float[] innerBox = new float[8];
   /**
    * Four corner points as x, y pairs, for transforming a rectangle as a quad.
    */
   private final float[] pointBuffer = new float[8];
   private final float[] clipRect = new float[4];
   /**
    * Scratch stack for transformBounds, doubled whenever a chain is deeper than it.
    */
   private SceneNode[] ancestorStack = new SceneNode[16];
   /**
    * Number of children found reaching into the rounded corners, and the first one found, filled
    * by collectClipBox.
    */
   private int maskCount;
   private @Nullable SceneNode maskNode;
   private int cappedCount;
   private @Nullable SceneNode currentRoot;

   private float scale;
   private float guiScale;
   private float layoutScale = 1.0F;
   private float offsetX;
   private float offsetY;
   private float layoutOffsetX;
   private float layoutOffsetY;
   private int viewWidth;
   private int viewHeight;
   /**
    * Forces the next renderTree to walk the whole tree; the reason string is reported through
    * getLastRedrawReason.
    */
   private boolean fullRedrawNeeded = true;
   private String fullRedrawReason = "first frame";
   private String lastRedrawReason = "none";
   private final List<SceneNode> overlayNodes = new ArrayList<>();
   /**
    * Stays true until some node draws into a layer the normal way; while true, full-viewport boxes
    * drawn into the root may become live backgrounds instead.
    */
   private boolean noBackdropsYet;
   /**
    * Up to MAX_SAMPLED nodes re-recorded in the current walk, listed by describeDirty.
    */
   private final List<SceneNode> sampledNodes = new ArrayList<>();
   private static final int MAX_SAMPLED = 8;
   /**
    * Bumped on each renderTree. Nodes recorded in this generation are not recorded again, and
    * computeOpacity caches per generation.
    */
   private long treeGeneration;
   private boolean fullTree;
   /**
    * Node deadlines at or before this time count as expired and make the node dirty.
    */
   private long lastTreeTime;
   /**
    * Set when a node in the subtree being walked animates or waits for a deadline; such a
    * subtree's layer is not marked reusable.
    */
   private boolean deadlinePending;
   /**
    * Stack of four ints pushed per owned layer by saveLayerState and popped by finishOwned.
    */
   private final IntArrayList savedFlags = new IntArrayList();
   private long layerMoves;

   /**
    * Incremented on every node recording, so a reader can tell the recorded content changed.
    */
   private volatile long sceneVersion;

   private boolean composited;
   private long frameCounter;
   /**
    * Two frames indexed by generation parity, so buildFrame fills one while the other can still be
    * current.
    */
   private final Frame[] frames = {new Frame(), new Frame()};
   /**
    * Generation of the last built frame, -1 before any; swapFrame applies it once.
    */
   private volatile long pendingFrameGen = -1L;
   private @Nullable Frame currentFrame;
   private long appliedFrameGen = -1L;

   /**
    * Copied from the applied frame in swapFrame; all texture and screen math after that uses these
    * rather than the walk's fields.
    */
   private float pixelScale;
   private float embedScale = 1.0F;
   private int targetWidth;
   private int targetHeight;
   /**
    * Set when an applied frame was resized; prepareDraw turns it into MAX_STATS frames without
    * deadline checks.
    */
   private boolean stabilityReset;

   /**
    * Layers that got at least one piece this frame, in the order they were queued.
    */
   private final List<Layer> dirtyLayers = new ArrayList<>();
   private final FlowLayer backdropTarget = new FlowLayer();
   private final FlowLayer maskTarget = new FlowLayer();

   /**
    * Whether the backdrop texture must be rebuilt from the layers below the backdrop segment;
    * cleared only by clearBackdropDirty.
    */
   private boolean backdropDirty = true;
   /**
    * The layers below the backdrop as last seen, to notice when a different layer moves into a
    * slot.
    */
   private Layer[] backdropLayers = new Layer[0];
   private int backdropSegment = -1;
   private long backdropVersion;
   private boolean backdropPass;

   /**
    * Backdrop blur geometry cached per node together with the rectangle it was built for; entries
    * go when the node stops being a backdrop clip.
    */
   private final Map<SceneNode, float[]> clipRectCache = new IdentityHashMap<>();
   private final Map<SceneNode, QuadGeometry> clipQuadCache = new IdentityHashMap<>();

   private final float[] dirtyRect = new float[4];
   private final int[] scissorRect = new int[4];
   private final float[] maskBuffer = new float[4];

   private boolean released;
   private @Nullable RenderBackend activeCommands;
   private int activeSegment;
   private final int[] rectBuffer = new int[16];
   private final int[] tileBuffer = new int[24];

   private boolean drawing;
   private float clipLeft;
   private float clipTop;
   private float clipRight;
   private float clipBottom;

   /**
    * Default replay budget per frame, six milliseconds.
    */
   static long frameBudgetNanos = 6_000_000L;

   /**
    * Shared by all instances: the budget left for the frame, lowered by capBudget and restored by
    * resetBudget.
    */
   private static long remainingBudget = frameBudgetNanos;

   /**
    * The first drawLayer after resetBudget fixes budgetDeadline as now plus the remaining budget;
    * later layers in that frame share the deadline.
    */
   private static boolean budgetStarted;

   private static long budgetDeadline;

   /**
    * Source of replay tokens; each fresh piece replay takes a new one so replayEntry can tell its
    * own visit counts from older ones.
    */
   private static long replayCounter;

   /**
    * Replay progress within a piece: entries drawn or skipped so far, the count to skip when
    * resuming, and the token of this replay.
    */
   private int pieceIndex;
   private int resumePiece;
   private long replayToken;
   private boolean deadlineChecks;

   private boolean deadlineHit;

   private int drawsSinceCheck;

   /**
    * Number of entries drawn before the clock is read, unless a redraw was requested.
    */
   static int timeoutFrames = 16;

   private boolean redrawRequested;

   private final List<Layer> deferredLayers = new ArrayList<>();

   /**
    * Frames after a resize during which drawLayer does not check the deadline.
    */
   private static final int MAX_STATS = 4;
   private int stabilityCountdown;
   /**
    * A painted layer whose target keeps reporting not clean is fully repainted at most this many
    * times in a row.
    */
   private static final int MAX_RETRIES = 8;
   private final List<Layer> cachedLayers = new ArrayList<>();
   private int skippedDraws;
   private long pixelsDrawn;

   /**
    * Only lowers the budget: with 6 ms left, capBudget(2 ms) leaves 2 ms and capBudget(9 ms)
    * leaves 6 ms. It has effect only before the frame's first drawLayer fixes the deadline.
    */
   public static void capBudget(long nanos) {
      remainingBudget = Math.min(remainingBudget, nanos);
   }

   public void requestRedraw() {
      redrawRequested = true;
   }

   /**
    * Restores the full budget and lets the next drawLayer start a fresh deadline.
    */
   public static void resetBudget() {
      remainingBudget = frameBudgetNanos;
      budgetStarted = false;
   }

   public boolean isAccelerated() {
      return accelerated;
   }

   /**
    * Frees every texture and forces a full walk. Marking the whole tree visible keeps that forced
    * walk from re-recording nodes merely because it is full, so only the textures are rebuilt.
    */
   public void releaseTargets() {
      drawing = false;
      rootLayer.resetTargets();
      for (Layer layer : ownedLayers.values()) {
         layer.resetTargets();
      }
      backdropTarget.releaseLayer();
      maskTarget.releaseLayer();
      backdropSegment = -1;
      if (currentRoot != null) {
         markTreeVisible(currentRoot);
      }
      backdropDirty = true;
      fullRedrawNeeded = true;
      fullRedrawReason = "targets released while hidden";
      released = true;
   }

   public boolean isReleased() {
      return released;
   }

   private List<Layer> currentLayers() {
      Frame frame = currentFrame;
      return frame == null ? Collections.emptyList() : frame.layers;
   }

   /**
    * Idle means segments have been drawn, no replay waits to resume, and every layer that has a
    * sized texture finished a full replay since its targets were last reset.
    */
   public boolean isIdle() {
      if (!drawing || !deferredLayers.isEmpty()) {
         return false;
      }
      if (rootLayer.ringCols > 0 && !rootLayer.painted) {
         return false;
      }
      List<Layer> order = currentLayers();
      int count = order.size();
      for (int ind = 0; ind < count; ind++) {
         Layer layer = order.get(ind);
         if (layer.ringCols > 0 && !layer.painted) {
            return false;
         }
      }
      return true;
   }

   /**
    * Debug text: the nodes sampled in the last walk with size, then each queued layer with kind,
    * segment and piece count.
    */
   public String describeDirty() {
      StringBuilder out = new StringBuilder();
      for (int ind = 0; ind < sampledNodes.size(); ind++) {
         SceneNode node = sampledNodes.get(ind);
         out.append(ind == 0 ? "" : ", ").append(node.getClass().getSimpleName());
         String id = node.toString();
         if (id != null && id.length() <= 60) {
            out.append(" '").append(id).append('\'');
         }
         out.append(' ').append((int) node.getLayoutWidth())
               .append('x').append((int) node.getLayoutHeight());
      }
      for (int ind = 0; ind < dirtyLayers.size(); ind++) {
         Layer layer = dirtyLayers.get(ind);
         out.append(ind == 0 ? " | dirty: " : ", ")
               .append(layer.owner == null ? "root" : layer.owner.getClass().getSimpleName())
               .append(" kind ").append(layer.kind)
               .append(" seg ").append(layer.segment)
               .append(layer.fullRepaint ? " full" : "")
               .append(" pieces ").append(layer.pieceCount)
               .append(layer.target.isClean() ? "" : " (empty target)");
      }
      return out.toString();
   }

   public void clearReleased() {
      released = false;
   }

   /**
    * Keeps the longest prefix of the queued layers whose pixels fit maxPixels, never fewer than
    * one. With layers of 500, 400 and 300 pixels and a limit of 800, only the first stays; the
    * other two lose their pieces and are marked for a full repaint. Returns whether anything was
    * dropped.
    */
   public boolean trimToBudget(long maxPixels) {
      int count = dirtyLayers.size();
      long pixels = 0L;
      int keep = 0;
      for (; keep < count; keep++) {
         long layerPixels = dirtyLayers.get(keep).countPixels();
         if (keep > 0 && pixels + layerPixels > maxPixels) {
            break;
         }
         pixels += layerPixels;
      }
      if (keep == count) {
         return false;
      }

      for (int ind = keep; ind < count; ind++) {
         Layer later = dirtyLayers.get(ind);
         later.queued = false;
         later.pieceCount = 0;
         later.fullRepaint = true;
         later.resumeAt = -1;
      }
      dirtyLayers.subList(keep, count).clear();
      return true;
   }

   /**
    * Sums all six slots of accumulateMemory into one byte count.
    */
   public long totalMemory() {
      long[] bytes = new long[6];
      accumulateMemory(bytes);
      long total = 0L;
      for (long value : bytes) {
         total += value;
      }
      return total;
   }

   public int layerCount() {
      return 1 + currentLayers().size();
   }

   /**
    * Tallies the frame's layers by kind into out, which must hold at least five slots; the last
    * one gets the count of capped nodes.
    */
   void countLayerKinds(int[] out) {
      List<Layer> order = currentLayers();
      int count = order.size();
      for (int ind = 0; ind < count; ind++) {
         Layer layer = order.get(ind);
         int slot = layer.segment > 0
               ? SLOT_3
               : layer.kind == KIND_SEGMENT ? SLOT_2 : layer.kind == KIND_PROMOTED ? SLOT_1 : SLOT_0;
         out[slot]++;
      }
      Frame frame = currentFrame;
      out[SLOT_4] += frame == null ? 0 : frame.cappedCount;
   }

   /**
    * Names the layer with the largest texture and its pixel size, or an empty string when no layer
    * holds a texture.
    */
   String describeLargest() {
      Layer largest = rootLayer;
      List<Layer> order = currentLayers();
      int count = order.size();
      for (int ind = 0; ind < count; ind++) {
         Layer layer = order.get(ind);
         if (layer.target.getByteSize() > largest.target.getByteSize()) {
            largest = layer;
         }
      }
      if (largest.target.getByteSize() == 0L) {
         return "";
      }
      String kind = largest.isRootLayer()
            ? "root"
            : largest.segment > 0 ? "segment" : largest.kind == KIND_SEGMENT
               ? "scroll"
               : largest.kind == KIND_PROMOTED
                     ? "promoted"
                     : "children";
      return kind + " " + largest.target.getWidth() + "x" + largest.target.getHeight();
   }

   /**
    * Adds texture bytes per layer kind into out, which must hold at least six slots; group targets
    * and the two backdrop targets have their own slots.
    */
   void accumulateMemory(long[] out) {
      out[SLOT_0] += rootLayer.target.getByteSize();
      List<Layer> order = currentLayers();
      int count = order.size();
      for (int ind = 0; ind < count; ind++) {
         Layer layer = order.get(ind);
         int slot = layer.isRootLayer()
               ? SLOT_0
               : layer.kind == KIND_SEGMENT
                     ? SLOT_3
                     : layer.kind == KIND_PROMOTED ? SLOT_2 : layer.kind == KIND_SCROLL ? SLOT_0 : SLOT_1;
         out[slot] += layer.target.getByteSize();
         FlowLayer group = layer.getTarget();
         if (group != null) {
            out[SLOT_4] += group.getByteSize();
         }
      }
      out[SLOT_5] += backdropTarget.getByteSize() + maskTarget.getByteSize();
   }

   public void invalidateAll() {
      fullRedrawNeeded = true;
      fullRedrawReason = "invalidateAll";
   }

   public boolean hasOverlays() {
      Frame frame = currentFrame;
      return frame != null && frame.clipCount > 0;
   }

   public long getSceneVersion() {
      return sceneVersion;
   }

   public int getSkippedDraws() {
      return skippedDraws;
   }

   public String getLastRedrawReason() {
      return lastRedrawReason;
   }

   public long getPixelsDrawn() {
      return pixelsDrawn;
   }

   List<Layer> getDirtyLayers() {
      return dirtyLayers;
   }

   int getSegmentCount() {
      return 1 + currentLayers().size();
   }

   /**
    * Segment 0 is the root layer and segment n is frame layer n minus one; past the end it returns
    * null.
    */
   private @Nullable Layer getLayer(int segment) {
      if (segment == 0) {
         return rootLayer;
      }
      List<Layer> order = currentLayers();
      return segment > order.size() ? null : order.get(segment - 1);
   }

   /**
    * Lays out, walks and composes the tree in one step, reading viewport size and GUI scale from
    * {@link WindowInfo}.
    */
   @ProfileMethod
   public boolean render(SceneNode root, boolean sceneDirty, ResourceLoader resourcePool, float layoutScale, float offsetX, float offsetY) {
      // The scale handed on is the window's GUI scale times layoutScale, so layout units map
      // straight to pixels.
      setLayout(layoutScale, offsetX, offsetY);
      float guiScale = (float) WindowInfo.getGuiScale() * layoutScale;
      return renderWithPool(root, sceneDirty, resourcePool, WindowInfo.getWidth(), WindowInfo.getHeight(), guiScale);
   }

   /**
    * Renders a frame with an explicit viewport size and scale.
    */
   boolean renderWithPool(SceneNode root, boolean sceneDirty, @Nullable ResourceLoader resourcePool, int width, int height, float guiScale) {
      // Applies any frame still pending first. Otherwise layers would keep currentData in the slot
      // that the next buildFrame, with the same parity, is about to overwrite.
      swapFrame();
      // Walks and snapshots the tree; the second swapFrame then applies that new frame before
      // pieces are prepared.
      renderTree(root, sceneDirty, width, height, guiScale);
      swapFrame();
      return prepareDraw(resourcePool);
   }

   public void setLayout(float layoutScale, float offsetX, float offsetY) {
      this.layoutScale = layoutScale;
      this.layoutOffsetX = offsetX;
      this.layoutOffsetY = offsetY;
   }

   @ProfileMethod
   public void renderTree(SceneNode root, boolean sceneDirty, int width, int height, float guiScale) {
      float offsetX = this.layoutOffsetX;
      float offsetY = this.layoutOffsetY;
      // Bumped even when no walk follows, so a layer's treeGen matches only in the generation it
      // was last rebuilt.
      treeGeneration++;
      sampledNodes.clear();
      // Any change of scale, viewport size or layout offset forces a full walk; the reason names
      // the first change found, for example "size 800x600 -> 1024x768".
      boolean sized = guiScale != this.scale || width != viewWidth
            || height != viewHeight;
      boolean full = fullRedrawNeeded || sized || offsetX != this.offsetX || offsetY != this.offsetY;
      if (full) {
         lastRedrawReason = fullRedrawNeeded
               ? ("forced (" + fullRedrawReason + ")")
               : guiScale != this.scale ? "scale " + this.scale + " -> " + guiScale
               : (width != viewWidth || height != viewHeight)
                     ? "size " + viewWidth + "x" + viewHeight + " -> " + width + "x"
                           + height
                     : "offset";
      }
      // The first frame, with a zero width before it, does not count as a resize.
      boolean resized = sized && viewWidth > 0;
      this.offsetX = offsetX;
      this.offsetY = offsetY;
      this.scale = guiScale;
      this.viewWidth = width;
      this.viewHeight = height;
      boolean walked = false;
      // Without dirt or a full redraw the old layers are kept and only a new frame snapshot is
      // built.
      if (sceneDirty || full) {
         walkTree(root, full);
         fullRedrawNeeded = false;
         walked = true;
      }
      currentRoot = root;
      buildFrame(walked, resized);
   }

   /**
    * Whether the last frame was recorded out of band through {@link #applyOpenFrame}; cleared when
    * a new frame is built.
    */
   public boolean isCompositedFrame() {
      return composited;
   }

   @ProfileMethod
   private void walkTree(SceneNode root, boolean full) {
      lastTreeTime = Platform2.millis();
      currentRoot = root;
      fullTree = full;
      backdropNodes.clear();
      overlayNodes.clear();
      noBackdropsYet = true;
      contentBackdropNode = null;
      contentBackdropLayer = null;
      layerOrder.clear();
      cappedCount = 0;
      rootLayer.resetVisit();
      for (Layer layer : ownedLayers.values()) {
         layer.resetVisit();
      }
      rootLayer.resetBounds(full);
      rootLayer.treeGen = treeGeneration;
      rootLayer.visited = true;
      deadlinePending = false;
      visitNode(root, rootLayer, this.offsetX, this.offsetY, 1.0F, full, false, 0.0F, 0.0F);
      trimContinuations(rootLayer);
      // A layer not visited is discarded along with its continuations; a visited one keeps only
      // the continuations this walk reached.
      ownedLayers.values().removeIf(other -> {
         if (!other.visited) {
            discardLayer(other);
            return true;
         }
         trimContinuations(other);
         return false;
      });
   }

   private void trimContinuations(Layer family) {
      // segmentCount counts the family plus the continuations reached, so indices from
      // segmentCount minus one up are stale: with a count of 2 and 4 continuations, indices 3, 2
      // and 1 go and index 0 stays.
      for (int ind = family.continuations.size() - 1; ind >= family.segmentCount - 1 && ind >= 0; ind--) {
         discardLayer(family.continuations.remove(ind));
      }
   }

   /**
    * Marks the layer removed and queues it, with its continuations, for release once the frame
    * carrying it is applied.
    */
   private void discardLayer(Layer layer) {
      layer.removed = true;
      discardedLayers.add(layer);
      for (int ind = 0; ind < layer.continuations.size(); ind++) {
         discardLayer(layer.continuations.get(ind));
      }
   }

   @ProfileMethod
   private void buildFrame(boolean walked, boolean resized) {
      long gen = ++frameCounter;
      Frame frame = frames[(int) (gen & 1L)];
      frame.reset();
      frame.generation = gen;
      frame.scale = this.scale;
      frame.layoutScale = this.layoutScale;
      frame.viewWidth = this.viewWidth;
      frame.viewHeight = this.viewHeight;
      frame.resized = resized;
      frame.walked = walked;
      frame.redrawReason = lastRedrawReason;
      frame.cappedCount = cappedCount;
      frame.layers.addAll(layerOrder);
      frame.discarded.addAll(discardedLayers);
      discardedLayers.clear();
      prepareLayerData(rootLayer, gen);
      int count = layerOrder.size();
      for (int ind = 0; ind < count; ind++) {
         prepareLayerData(layerOrder.get(ind), gen);
      }
      assignGroups(gen);
      collectOverlays(frame);
      composited = false;
      // Written last; as a volatile write it makes the filled frame visible to any thread that
      // then reads pendingFrameGen.
      pendingFrameGen = gen;
   }

   /**
    * Copies a layer's walk results into its frame data for this generation and resets the paint
    * bounds the walk accumulated.
    */
   private void prepareLayerData(Layer layer, long gen) {
      LayerData data = layer.dataFor(gen);
      data.reset();
      data.fullRedraw = layer.fullRedraw;
      layer.fullRedraw = false;
      data.paintMinX = layer.paintMinX;
      data.paintMinY = layer.paintMinY;
      data.paintMaxX = layer.paintMaxX;
      data.paintMaxY = layer.paintMaxY;
      layer.paintMinX = Float.POSITIVE_INFINITY;
      layer.paintMinY = Float.POSITIVE_INFINITY;
      layer.paintMaxX = Float.NEGATIVE_INFINITY;
      layer.paintMaxY = Float.NEGATIVE_INFINITY;
      data.boundsMinX = layer.boundsMinX;
      data.boundsMinY = layer.boundsMinY;
      data.boundsMaxX = layer.boundsMaxX;
      data.boundsMaxY = layer.boundsMaxY;
      data.boundsUnreliable = layer.boundsUnreliable;
      data.shiftX = layer.shiftX;
      data.shiftY = layer.shiftY;
      data.hasGroupTarget = layer.isGroupRoot();
      data.endIndex = layer.endIndex;
      SceneNode owner = layer.owner;
      // Only a family's root layer holds a render program; continuations replay the family's
      // program filtered to their own segment.
      if (layer.family == layer) {
         data.continuationCount = layer.kind == KIND_SEGMENT || layer.kind == KIND_CHILDREN
               ? layer.subtreeLayers.size()
               : 0;
         // Rebuilt only when the family was rebuilt in this tree generation or has none; reused
         // and unwalked layers keep their program.
         if (layer.treeGen == treeGeneration || layer.renderProgram == null) {
            layer.renderProgram = buildProgram(layer);
         }
         data.renderProgram = layer.renderProgram;
      }
      // A scroll layer stores its viewport, the layer its viewport was drawn in, and the owner's
      // content offsets so applyMotion can compare them with the animated offset.
      if (layer.kind == KIND_SEGMENT && owner != null) {
         data.viewLeft = layer.viewLeft;
         data.viewTop = layer.viewTop;
         data.viewRight = layer.viewRight;
         data.viewBottom = layer.viewBottom;
         SceneNode view = owner.getParent().orElse(null);
         data.viewLayer = view == null ? null : view.getLayoutState().hover;
         Layer base = layer.family;
         data.unitX = base.unitX;
         data.unitY = base.unitY;
         data.scrollAnimator = owner.getScrollAnimator();
         data.ownerTranslateY = owner.getContentOffsetY();
         data.ownerTranslateX = owner.getContentOffsetX();
      }
      // Every owned layer except the root gets its ancestors' transforms and clips; a promoted
      // layer's own rounded clip starts at its owner, others at the owner's parent.
      if (owner != null && layer.kind != KIND_SCROLL) {
         applyTransforms(data, owner);
         applyClip(data, layer, layer.kind == KIND_PROMOTED
               ? owner
               : owner.getParent().orElse(null));
      }
      collectDraws(data, layer);
   }

   /**
    * Alternates two queues per family. The spare is reset and reused unless it is still the
    * program of the applied frame, in which case a fresh queue is made so a frame that is still
    * drawn is not emptied.
    */
   private RenderQueue buildProgram(Layer family) {
      RenderQueue program = family.spareProgram;
      family.spareProgram = family.renderProgram;
      if (program != null && program != family.currentData.renderProgram) {
         program.reset();
      } else {
         program = new RenderQueue(family.kind);
      }
      SceneNode start = family.owner != null ? family.owner : currentRoot;
      if (start == null) {
         return program;
      }
      TextLayoutState state = start.getLayoutState();
      // A promoted layer replays only the owner's children in z order, inside the owner's box; the
      // owner itself draws in the parent layer.
      if (family.kind == KIND_PROMOTED) {
         program.left = state.offsetX;
         program.top = state.offsetY;
         program.right = start.getLayoutWidth();
         program.bottom = start.getLayoutHeight();
         int count = start.getChildCount();
         if (count > 0) {
            SceneNode[] order = sortedChildren(start);
            for (int ind = 0; ind < count; ind++) {
               program.collectNodes(order[ind], family, false);
            }
         }
         return program;
      }
      // Positions are stored relative to the owner's own left and top, so the program is placed by
      // its owner's recorded offset.
      if (family.owner != null) {
         program.left = state.offsetX - start.getLeft();
         program.top = state.offsetY - start.getTop();
      }
      program.collectNodes(start, family, true);
      return program;
   }

   /**
    * Adds every non-identity transform from the owner up to the tree root, innermost first, with
    * the box and layer it was recorded against.
    */
   private void applyTransforms(LayerData data, SceneNode owner) {
      if (!hasTransformedChain(owner)) {
         return;
      }
      for (SceneNode node = owner; node != null; node = node.getParent().orElse(null)) {
         FlowTransform transform = node.getTransform();
         if (!transform.isIdentity()) {
            TextLayoutState state = node.getLayoutState();
            data.addTransform(
               transform,
               state.offsetX,
               state.offsetY,
               node.getLayoutWidth(),
               node.getLayoutHeight(),
               state.hover
            );
         }
      }
   }

   /**
    * The nearest clipping ancestor becomes the rounded mask; each clipping ancestor above it adds
    * a plain rectangle. Without any clipping ancestor the layer gets neither.
    */
   private void applyClip(LayerData data, Layer layer, @Nullable SceneNode start) {
      SceneNode node = start;
      while (node != null && !isClipping(node)) {
         node = node.getParent().orElse(null);
      }
      if (node == null) {
         return;
      }
      float[] rect = clipRect;
      computeRect(layer, node, rect);
      data.hasMask = true;
      data.maskLeft = rect[0];
      data.maskTop = rect[1];
      data.maskRight = rect[2];
      data.maskBottom = rect[3];
      data.maskRadii = node.getCornerRadii();
      data.maskSource = node.getLayoutState().hover;
      SceneNode clip = node.getParent().orElse(null);
      while (clip != null) {
         if (isClipping(clip)) {
            computeRect(layer, clip, rect);
            data.addClipRect(rect[0], rect[1], rect[2], rect[3], clip.getLayoutState().hover);
         }
         clip = clip.getParent().orElse(null);
      }
   }

   /**
    * The node's box in layout units with its layer's shift removed, then mapped through inverse
    * transforms into the owner's space for an owned layer.
    */
   private void computeRect(Layer layer, SceneNode node, float[] rect) {
      TextLayoutState state = node.getLayoutState();
      rect[0] = stateLeft(state);
      rect[1] = stateTop(state);
      rect[2] = stateLeft(state) + finiteOrZero(node.getLayoutWidth());
      rect[3] = stateTop(state) + finiteOrZero(node.getLayoutHeight());
      if (layer.owner != null) {
         transformBounds(layer.owner, node, rect);
      }
   }

   /**
    * Builds an Embed for each node of this layer that needs its own offscreen rendering and is
    * drawn. It counts the transforms and clipping ancestors first so each array is allocated at
    * its exact size.
    */
   private void collectDraws(LayerData data, Layer layer) {
      int count = layer.nodes.size();
      for (int ind = 0; ind < count; ind++) {
         SceneNode node = layer.nodes.get(ind);
         TextLayoutState state = node.getLayoutState();
         if (!state.closed) {
            continue;
         }
         Submitter draw = node.getSubmitter();
         if (draw == null) {
            continue;
         }
         int transforms = 0;
         if (hasTransformedChain(node)) {
            for (SceneNode at = node; at != null; at = at.getParent().orElse(null)) {
               if (!at.getTransform().isIdentity()) {
                  transforms++;
               }
            }
         }
         FlowTransform[] chain = new FlowTransform[transforms];
         float[] boxes = new float[transforms * 4];
         Layer[] sources = new Layer[transforms];
         // Filled from the end while walking upward, so the outermost transform lands in slot 0
         // and drawEmbedList applies them outermost first.
         int slot = transforms;
         if (transforms > 0) {
            for (SceneNode at = node; at != null; at = at.getParent().orElse(null)) {
               FlowTransform transform = at.getTransform();
               if (!transform.isIdentity()) {
                  slot--;
                  TextLayoutState atState = at.getLayoutState();
                  chain[slot] = transform;
                  boxes[slot * 4] = atState.offsetX;
                  boxes[slot * 4 + 1] = atState.offsetY;
                  boxes[slot * 4 + 2] = finiteOrZero(at.getLayoutWidth());
                  boxes[slot * 4 + 3] = finiteOrZero(at.getLayoutHeight());
                  sources[slot] = atState.hover;
               }
            }
         }
         int clipCount = 0;
         SceneNode clip = node.getParent().orElse(null);
         while (clip != null) {
            if (isClipping(clip)) {
               clipCount++;
            }
            clip = clip.getParent().orElse(null);
         }
         float[] clipRects = new float[clipCount * 4];
         Layer[] clipSources = new Layer[clipCount];
         int clipAt = 0;
         clip = node.getParent().orElse(null);
         while (clip != null) {
            if (isClipping(clip)) {
               // Clip boxes here go forward through the transforms to screen bounds, unlike
               // computeRect which maps into an owner's space.
               computeNodeBounds(clip, clipRect);
               System.arraycopy(clipRect, 0, clipRects, clipAt * 4, 4);
               clipSources[clipAt++] = clip.getLayoutState().hover;
            }
            clip = clip.getParent().orElse(null);
         }
         data.embeds.add(new Embed(
            draw,
            state.offsetX,
            state.offsetY,
            state.hover,
            state.scale,
            chain,
            boxes,
            sources,
            clipRects,
            clipSources
         ));
      }
   }

   /**
    * First pass picks opacity groups: a group root whose cumulative opacity is strictly between
    * MIN_OPACITY and 0.998 starts a group covering layers up to its endIndex. A root at index 2
    * with endIndex 5 puts layers 3 and 4 in its group, and a group root inside an active group is
    * not grouped itself.
    */
   private void assignGroups(long gen) {
      int count;
      int groupEnd = -1;
      Layer group = null;
      count = layerOrder.size();
      for (int ind = 0; ind < count; ind++) {
         Layer layer = layerOrder.get(ind);
         LayerData data = layer.dataFor(gen);
         if (group != null && ind >= groupEnd) {
            group = null;
         }
         data.groupLayer = group;
         if (group == null && layer.isGroupRoot()) {
            SceneNode owner = layer.owner;
            float opacity = owner == null ? 1.0F : computeOpacity(owner);
            data.grouped = opacity < 0.998F && opacity > MIN_OPACITY;
            if (data.grouped) {
               data.groupOpacity = opacity;
               group = layer;
               groupEnd = layer.endIndex;
               data.groupLayer = null;
            }
         } else {
            data.grouped = false;
         }
      }
      // Second pass: each layer's compositing opacity, which inside a group stops at the group's
      // owner.
      count = layerOrder.size();
      for (int ind = 0; ind < count; ind++) {
         Layer layer = layerOrder.get(ind);
         SceneNode owner = layer.owner;
         LayerData data = layer.dataFor(gen);
         data.opacity = owner == null ? 1.0F : computeGroupOpacity(data, layer, owner, gen);
      }
   }

   /**
    * Live backgrounds come from the merged full-viewport boxes that are still drawn, backdrop
    * filters become pixel clip rectangles, and the content backdrop keeps its box, corners,
    * opacity and blur scale.
    */
   private void collectOverlays(Frame frame) {
      int count = overlayNodes.size();
      for (int ind = 0; ind < count; ind++) {
         SceneNode node = overlayNodes.get(ind);
         TextLayoutState state = node.getLayoutState();
         if (!state.layoutValid || !state.closed) {
            continue;
         }
         frame.addEmbed(node, state.activeList, stateLeft(state), stateTop(state), state.scale);
      }

      count = backdropNodes.size();
      for (int ind = 0; ind < count; ind++) {
         SceneNode node = backdropNodes.get(ind);
         TextLayoutState state = node.getLayoutState();
         if (!state.closed) {
            continue;
         }
         frame.addClipNode(
            node,
            stateLeft(state) * scale,
            stateTop(state) * scale,
            (stateLeft(state) + node.getLayoutWidth()) * scale,
            (stateTop(state) + node.getLayoutHeight()) * scale
         );
      }
      SceneNode node = contentBackdropNode;
      if (node != null && contentBackdropLayer != null) {
         TextLayoutState state = node.getLayoutState();
         frame.backdropLayer = contentBackdropLayer;
         frame.backdropLeft = stateLeft(state);
         frame.backdropTop = stateTop(state);
         frame.backdropRight = stateLeft(state) + finiteOrZero(node.getLayoutWidth());
         frame.backdropBottom = stateTop(state) + finiteOrZero(node.getLayoutHeight());
         frame.maskSource = state.hover;
         frame.backdropRadii = node.getCornerRadii();
         // The backdrop blur scale is the node's filter value times the pixel scale.
         frame.backdropOpacity = computeOpacity(node);
         frame.backdropScale = node.getBackdropFilter() * scale;
      }
   }

   /** Whether segments are being drawn and some layer still waits to be painted. */
   public boolean isBusy() {
      return drawing && !isIdle();
   }

   /** Whether a built frame is waiting for {@link #swapFrame} to make it current. */
   public boolean hasPendingFrame() {
      long gen = pendingFrameGen;
      return gen >= 0L && gen != appliedFrameGen;
   }

   /**
    * Does nothing unless a newer frame was built. Applying it releases the layers it discarded,
    * takes them off every queue, commits each layer's data, and prunes backdrop caches of nodes no
    * longer used.
    */
   public void swapFrame() {
      long gen = pendingFrameGen;
      if (gen < 0L || gen == appliedFrameGen) {
         return;
      }
      appliedFrameGen = gen;
      Frame frame = frames[(int) (gen & 1L)];
      currentFrame = frame;

      int count = frame.discarded.size();
      for (int ind = 0; ind < count; ind++) {
         Layer layer = frame.discarded.get(ind);
         layer.releaseLayer();
         dirtyLayers.remove(layer);
         deferredLayers.remove(layer);
         cachedLayers.remove(layer);
      }

      pixelScale = frame.scale;
      embedScale = frame.layoutScale;
      targetWidth = frame.viewWidth;
      targetHeight = frame.viewHeight;
      stabilityReset |= frame.resized;
      commitLayer(rootLayer, gen);
      int layerCount = frame.layers.size();
      for (int ind = 0; ind < layerCount; ind++) {
         commitLayer(frame.layers.get(ind), gen);
      }

      if (!clipRectCache.isEmpty()) {
         // The quad cache is trimmed to the rectangle cache's keys so both keep the same nodes.
         clipRectCache.keySet().removeIf(node -> !frameContains(frame, node));
         clipQuadCache.keySet().retainAll(clipRectCache.keySet());
      }
   }

   private static boolean frameContains(Frame frame, SceneNode node) {
      for (int ind = 0; ind < frame.clipCount; ind++) {
         if (frame.clipNodes[ind] == node) {
            return true;
         }
      }
      return false;
   }

   /**
    * Data is looked up by the generation's parity; a layer with no data in that slot is left as it
    * was. Redraw flags and paint bounds are added on top of earlier damage, so damage piles up
    * until a replay takes it.
    */
   private void commitLayer(Layer layer, long gen) {
      LayerData data = layer.frameData[(int) (gen & 1L)];
      if (data == null) {
         return;
      }
      layer.currentData = data;
      layer.dataGen = gen;
      layer.fullRepaint |= data.fullRedraw;
      layer.addDirtyBounds(data.paintMinX, data.paintMinY, data.paintMaxX, data.paintMaxY);
   }

   /**
    * Collects this frame's damaged pieces for every layer and prepares the layer targets. Returns
    * whether any layer has pieces to draw.
    */
   @ProfileMethod
   public boolean prepareDraw(@Nullable ResourceLoader resourcePool) {
      // Clears the redraw request so later frames check the deadline normally again.
      redrawRequested = false;
      // Must run before dirtyLayers is cleared, because it reads the previous frame's queue.
      collectCacheCandidates();
      int count = dirtyLayers.size();
      for (int ind = 0; ind < count; ind++) {
         dirtyLayers.get(ind).queued = false;
      }
      dirtyLayers.clear();
      // A resize restarts the MAX_STATS countdown; otherwise it counts down one per frame to zero.
      if (stabilityReset) {
         stabilityReset = false;
         stabilityCountdown = MAX_STATS;
      } else if (stabilityCountdown > 0) {
         stabilityCountdown--;
      }
      Frame frame = currentFrame;
      if (frame == null) {
         return false;
      }
      List<Layer> order = frame.layers;
      applyMotion(order);

      pixelsDrawn = 0L;
      // The root and composited layers queue a rectangle of damage, scroll layers queue tiles of
      // their ring. Resumed, cached and retried layers are queued next, before the backdrop checks
      // which layers were queued.
      replayLayer(rootLayer);
      int orderCount = order.size();
      for (int ind = 0; ind < orderCount; ind++) {
         Layer layer = order.get(ind);
         if (layer.kind == KIND_SEGMENT) {
            prepareScrollLayer(layer);
         } else {
            replayLayer(layer);
         }
      }
      replayQueuedLayers();
      flushCachedPieces();
      sweepLayers(order);
      if (resourcePool != null) {
         rootLayer.target.getOrCreateHandle(resourcePool);
         int sweepCount = order.size();
         for (int ind = 0; ind < sweepCount; ind++) {
            order.get(ind).target.getOrCreateHandle(resourcePool);
         }
      }
      updateBackdrop(resourcePool);
      finishLayers(resourcePool);
      return !dirtyLayers.isEmpty();
   }

   /**
    * Resolves this frame's visual offsets. A scroll layer whose animated offset differs from the
    * owner's recorded offset moves itself and the layers of its subtree by that difference.
    */
   private void applyMotion(List<Layer> order) {
      rootLayer.motionX = rootLayer.currentData.shiftX;
      rootLayer.motionY = rootLayer.currentData.shiftY;
      int count = order.size();
      for (int ind = 0; ind < count; ind++) {
         Layer layer = order.get(ind);
         layer.motionX = layer.currentData.shiftX;
         layer.motionY = layer.currentData.shiftY;
      }
      for (int ind = 0; ind < count; ind++) {
         Layer layer = order.get(ind);
         LayerData data = layer.currentData;
         ScrollAnimator motion = data.scrollAnimator;
         if (layer.segment != 0 || motion == null) {
            continue;
         }
         float deltaX = Math.round(motion.getOffsetX()) - data.ownerTranslateX;
         float deltaY = Math.round(motion.getOffsetY()) - data.ownerTranslateY;
         if (deltaX == 0.0F && deltaY == 0.0F) {
            continue;
         }
         int end = Math.min(count, ind + 1 + data.continuationCount);
         for (int at = ind; at < end; at++) {
            Layer moved = order.get(at);
            moved.motionX += deltaX;
            moved.motionY += deltaY;
         }
      }
   }

   /** How far a layer has moved this frame relative to the geometry baked into its content. */
   private float layerDeltaX(@Nullable Layer source) {
      return source == null || source.dataGen != appliedFrameGen
            ? 0.0F
            : source.motionX - source.currentData.shiftX;
   }

   private float layerDeltaY(@Nullable Layer source) {
      return source == null || source.dataGen != appliedFrameGen
            ? 0.0F
            : source.motionY - source.currentData.shiftY;
   }

   /**
    * A grouped layer gets a viewport-sized group target each frame, created on first use; a group
    * root no longer grouped frees its target.
    */
   private void finishLayers(@Nullable ResourceLoader resourcePool) {
      List<Layer> order = currentLayers();
      int count = order.size();
      for (int ind = 0; ind < count; ind++) {
         Layer layer = order.get(ind);
         LayerData data = layer.currentData;
         layer.groupLayer = data.groupLayer;
         layer.grouped = data.grouped;
         if (!data.grouped) {
            if (data.hasGroupTarget) {
               layer.releaseTarget();
            }
            continue;
         }
         FlowLayer target = layer.ensureTarget();
         target.resize(targetWidth, targetHeight);
         if (resourcePool != null) {
            target.getOrCreateHandle(resourcePool);
         }
         target.markClean();
      }
   }

   /**
    * The backdrop samples every layer before the backdrop layer. It is marked for rebuilding when
    * its targets change size, the backdrop moves to another index, the root or any layer below was
    * queued, or another layer now occupies one of those slots.
    */
   private void updateBackdrop(@Nullable ResourceLoader resourcePool) {
      Frame frame = currentFrame;
      List<Layer> order = currentLayers();
      Layer backdropLayer = frame == null ? null : frame.backdropLayer;
      int beneath = backdropLayer == null ? -1 : order.indexOf(backdropLayer);
      if (beneath < 0) {
         if (backdropSegment >= 0) {
            backdropTarget.close();
            maskTarget.close();
            backdropSegment = -1;
         }
         backdropDirty = true;
         return;
      }
      if (backdropTarget.resize(targetWidth, targetHeight)) {
         backdropDirty = true;
      }
      if (maskTarget.resize(targetWidth, targetHeight)) {
         backdropDirty = true;
      }
      if (resourcePool != null) {
         backdropTarget.getOrCreateHandle(resourcePool);
         maskTarget.getOrCreateHandle(resourcePool);
      }
      if (beneath != backdropSegment) {
         backdropDirty = true;
      }
      // Grows the remembered list to at least the number of layers below the backdrop.
      if (backdropLayers.length < beneath) {
         backdropLayers = new Layer[Math.max(beneath, backdropLayers.length * 2)];
      }
      if (rootLayer.queued) {
         backdropDirty = true;
      }
      for (int ind = 0; ind < beneath; ind++) {
         Layer layer = order.get(ind);
         if (layer.queued || backdropLayers[ind] != layer) {
            backdropDirty = true;
         }
         backdropLayers[ind] = layer;
      }
      backdropSegment = beneath;
   }

   /**
    * Segment number of the backdrop layer, or -1 when there is none or it left the frame.
    */
   int getBackdropSegment() {
      Frame frame = currentFrame;
      Layer layer = frame == null ? null : frame.backdropLayer;
      if (layer == null) {
         return -1;
      }
      int index = currentLayers().indexOf(layer);
      return index < 0 ? -1 : index + 1;
   }

   boolean hasBackdropAt(int segment) {
      return segment > 0 && segment == getBackdropSegment() && maskTarget.isClean();
   }

   boolean needsBackdropRedraw() {
      Frame frame = currentFrame;
      return frame != null && frame.backdropLayer != null && backdropDirty;
   }

   /**
    * Bumping the version lets callers know the backdrop texture was rebuilt.
    */
   void clearBackdropDirty() {
      backdropDirty = false;
      backdropVersion++;
      backdropTarget.markClean();
      maskTarget.markClean();
   }

   long getBackdropVersion() {
      return backdropVersion;
   }

   @Nullable TextureHandle getBackdropTexture() {
      return backdropTarget.getHandle();
   }

   @Nullable TextureHandle getMaskTexture() {
      return maskTarget.getHandle();
   }

   int getTargetWidth() {
      return targetWidth;
   }

   int getTargetHeight() {
      return targetHeight;
   }

   float getCurrentScale() {
      Frame frame = currentFrame;
      return frame == null ? 0.0F : frame.backdropScale;
   }

   /**
    * When a layer's texture changed outside the backdrop pass and it lies below the backdrop
    * segment, the backdrop must be rebuilt. The root counts as index -1, so it is always below.
    */
   private void markLayerDirty(Layer layer) {
      if (!layer.target.consumeDirty() || backdropPass) {
         return;
      }
      int beneath = backdropSegment;
      if (beneath < 0) {
         return;
      }
      int index = layer == rootLayer ? -1 : currentLayers().indexOf(layer);
      if (index < beneath) {
         backdropDirty = true;
      }
   }

   /**
    * Draws the mask target over the backdrop node's box. The box, moved by its layer's motion, is
    * converted to normalized device coordinates: with an 800 pixel wide target, left 200 becomes
    * -0.5. Corner radii are scaled to pixels and clamped to half the smaller side.
    */
   private void drawBackdrop(ISceneCollector collector) {
      Frame frame = currentFrame;
      if (frame == null || frame.backdropLayer == null || targetWidth <= 0 || targetHeight <= 0) {
         return;
      }
      FlowLayer target = maskTarget;
      target.setOpacity(frame.backdropOpacity);
      float s = pixelScale;
      float deltaX = layerDeltaX(frame.maskSource);
      float deltaY = layerDeltaY(frame.maskSource);
      float left = (frame.backdropLeft - deltaX) * s;
      float top = (frame.backdropTop - deltaY) * s;
      float right = (frame.backdropRight - deltaX) * s;
      float bottom = (frame.backdropBottom - deltaY) * s;
      float width = targetWidth;
      float height = targetHeight;
      float[] corners = this.corners;
      corners[0] = left / width * 2.0F - 1.0F;
      corners[1] = 1.0F - top / height * 2.0F;
      corners[2] = right / width * 2.0F - 1.0F;
      corners[3] = corners[1];
      corners[4] = corners[2];
      corners[5] = 1.0F - bottom / height * 2.0F;
      corners[6] = corners[0];
      corners[7] = corners[5];
      CornerRadii radii = frame.backdropRadii;
      float max = Math.min(right - left, bottom - top) / 2.0F;
      radiiBuffer[0] = scaleRadius(radii == null ? 0.0F : radii.topLeft, max, s);
      radiiBuffer[1] = scaleRadius(radii == null ? 0.0F : radii.topRight, max, s);
      radiiBuffer[2] = scaleRadius(radii == null ? 0.0F : radii.bottomRight, max, s);
      radiiBuffer[3] = scaleRadius(radii == null ? 0.0F : radii.bottomLeft, max, s);
      target.setMask(left, top, right - left, bottom - top, radiiBuffer);
      textureRect[0] = width;
      textureRect[1] = 0.0F;
      textureRect[2] = -height;
      textureRect[3] = height;
      target.setCorner(corners, left / width, right / width,
         1.0F - top / height,
         1.0F - bottom / height,
         textureRect
      );
      target.submit(collector);
   }

   /**
    * Indices into the arrays filled by countLayerKinds and accumulateMemory.
    */
   static final int SLOT_0 = 0;
   static final int SLOT_1 = 1;
   static final int SLOT_2 = 2;
   static final int SLOT_3 = 3;
   static final int SLOT_4 = 4;
   static final int SLOT_5 = 5;
   static final int SLOT_6 = 6;
   private final float[] corners = new float[8];
   private final float[] textureRect = new float[4];
   private final float[] radiiBuffer = new float[4];

   /**
    * Decides how a node is drawn: a scroll body gets its own layer, an absolute node gets its own
    * layer unless the layer count is capped, a node clipping overflowing children with rounded
    * corners gets a layer for its children, and a translucent node with at least two overlapping
    * draws gets an isolated group layer. Everything else draws into the current layer.
    */
   private int classifyNode(SceneNode node, Layer family) {
      // The tree root and a family's own owner never get a further layer.
      if (node == currentRoot || family.owner == node) {
         return CHILD_NONE;
      }
      // Any node with a content offset counts as scrolled content, before the absolute check.
      if (!Float.isNaN(node.getContentOffsetY())) {
         return KIND_SEGMENT;
      }
      if (node.isAbsolute()) {
         return isCapped(node) ? CHILD_NONE : KIND_CHILDREN;
      }
      if (node.getChildCount() == 0) {
         return CHILD_NONE;
      }
      CornerRadii radii = isClipping(node) ? node.getCornerRadii() : null;
      // triangleMode is set by updateClipMask when children overflow the rounded corners, so
      // promotion happens on the walk after that was detected.
      if (radii != null && !radii.isZero() && node.getLayoutState().triangleMode) {
         return KIND_PROMOTED;
      }
      // For example, a node at opacity 0.5 with two drawing children gets a group layer, while the
      // same node with a single draw stays in the current layer.
      float opacity = getOpacity(node);
      return opacity < 1.0F
              && opacity > MIN_OPACITY
              && countCompositedChildren(node, 2) >= 2
            ? KIND_CHILDREN
            : CHILD_NONE;
   }

   /**
    * Once the layer count reaches {@link #maxLayers}, an untransformed absolute node that needs no
    * opacity group draws into its parent's layer instead of getting its own.
    */
   private boolean isCapped(SceneNode node) {
      // The outcome is stored in the node's flagged field and each capped node is counted for
      // reporting.
      TextLayoutState state = node.getLayoutState();
      boolean capped = layerOrder.size() >= maxLayers
            && node.getTransform().isIdentity()
            && (getOpacity(node) >= 1.0F
                  || countCompositedChildren(node, 2) < 2);
      if (capped) {
         cappedCount++;
      }
      state.flagged = capped;
      return capped;
   }

   /**
    * Counts the draw operations of a subtree up to {@code limit}. Painted, blurred, absolute,
    * scrolling or overflow-clipping nodes count as the whole limit.
    */
   private int countCompositedChildren(SceneNode node, int limit) {
      // Counting stops at the limit. A node that paints offscreen or has a backdrop filter, and
      // any visible child that is absolute, scrolled or promoted, returns the limit at once. With
      // limit 2 and one draw of its own, a node needs only one more draw among its children.
      if (node.needsOffscreenRender() || node.getBackdropFilter() > 0.0F) {
         return limit;
      }
      TextLayoutState state = node.getLayoutState();
      // Records the node first when needed, so its draw list matches its current size before being
      // counted.
      updateBounds(node, state);
      int count = PathClipper.countDrawOps(state.activeList, limit);
      int children = node.getChildCount();
      for (int ind = 0; ind < children && count < limit; ind++) {
         SceneNode child = node.getChild(ind);
         if (getOpacity(child) <= MIN_OPACITY) {
            continue;
         }
         if (child.isAbsolute()
               || !Float.isNaN(child.getContentOffsetY())
               || child.getLayoutState().triangleMode) {
            return limit;
         }
         count += countCompositedChildren(child, limit - count);
      }
      return Math.min(count, limit);
   }

   /**
    * Re-records a node ahead of the walk when it is dirty, expired or resized, unless it was
    * already recorded in this tree generation.
    */
   private void updateBounds(SceneNode node, TextLayoutState state) {
      // Skipped when already recorded this generation, so counting ahead of the walk does not
      // record twice.
      if (state.treeGeneration == treeGeneration) {
         return;
      }

      float width = finiteOrZero(node.getLayoutWidth());
      float height = finiteOrZero(node.getLayoutHeight());

      if (state.deadlineMillis <= lastTreeTime) {
         state.deadlineMillis = Long.MAX_VALUE;
         state.dirty = true;
      }

      if ((fullTree && !state.visible) || state.dirty || state.minX != width || state.minY != height) {
         recordNode(node, state, width, height);
         // Left dirty so renderLayerNode still treats the node as changed and repaints its box,
         // while the generation check stops a second recording.
         state.dirty = true;
      }
   }

   /**
    * A node whose kind changed loses its old layer. The layer is appended to the paint order and
    * its bounds are reset, with a full redraw when forced or on a full walk.
    */
   private Layer obtainLayer(SceneNode node, int kind, boolean forced) {
      Layer owned = ownedLayers.get(node);
      if (owned != null && owned.kind != kind) {
         discardLayer(owned);
         owned = null;
      }
      if (owned == null) {
         owned = new Layer(node, kind);
         ownedLayers.put(node, owned);
      }
      owned.visited = true;
      owned.treeGen = treeGeneration;
      owned.resetBounds(forced || fullTree);
      layerOrder.add(owned);
      return owned;
   }

   /**
    * Gets a continuation segment of a layer family, creating it and adding it to the layer order
    * the first time it is reached in this walk. A continuation follows the family's shift and view.
    */
   private Layer getContinuation(Layer family, int segment) {
      if (segment == 0) {
         return family;
      }
      if (segment >= family.segmentCount) {
         Layer continuation;
         if (segment - 1 < family.continuations.size()) {
            continuation = family.continuations.get(segment - 1);
         } else {
            continuation = new Layer(family, segment);
            family.continuations.add(continuation);
         }
         continuation.visited = true;
         continuation.resetBounds(fullTree);
         // A continuation copies the family's shift and viewport so it moves and clips with it.
         continuation.shiftX = family.shiftX;
         continuation.shiftY = family.shiftY;
         continuation.viewLeft = family.viewLeft;
         continuation.viewTop = family.viewTop;
         continuation.viewRight = family.viewRight;
         continuation.viewBottom = family.viewBottom;
         family.segmentCount = segment + 1;
         layerOrder.add(continuation);
      }
      return family.continuations.get(segment - 1);
   }

   /**
    * Carries a child layer's damage into the parent family's clip tree and damage, clipped to the
    * nearest untransformed clipping ancestor drawn in the same family. Damage of 0..500 by 0..400
    * under a clip at 10, 20 sized 100 by 50 becomes 10, 20, 110, 70. Transformed or absolute group
    * layers count as unbounded.
    */
   private void updateLayerBounds(Layer family, SceneNode node, Layer owned, boolean underTransform) {
      float left = Float.NEGATIVE_INFINITY;
      float top = Float.NEGATIVE_INFINITY;
      float right = Float.POSITIVE_INFINITY;
      float bottom = Float.POSITIVE_INFINITY;
      if (!underTransform) {
         boolean reliable = node.getTransform().isIdentity()
               && (owned.kind != KIND_CHILDREN || !node.isAbsolute());
         if (reliable) {
            left = owned.damageMinX;
            top = owned.damageMinY;
            right = owned.damageMaxX;
            bottom = owned.damageMaxY;
         }
         SceneNode mask = owned.kind == KIND_PROMOTED ? node : node.getParent()
                     .orElse(null);
         while (mask != null && !isClipping(mask)) {
            mask = mask.getParent().orElse(null);
         }
         if (mask != null && mask.getTransform().isIdentity()) {
            TextLayoutState maskState = mask.getLayoutState();
            Layer maskLayer = maskState.hover;
            if (maskState.closed && maskLayer != null && (maskLayer.family == family || family.owner == mask)) {
               left = Math.max(left, maskState.offsetX);
               top = Math.max(top, maskState.offsetY);
               right = Math.min(right, maskState.offsetX + mask.getLayoutWidth());
               bottom = Math.min(bottom, maskState.offsetY + mask.getLayoutHeight());
            }
         }
      }
      // A clip that leaves nothing adds no damage.
      if (left >= right || top >= bottom) {
         return;
      }
      // Added to all segments so that later draws overlapping this box land in a segment above the
      // child layer.
      family.clipTree.addToAllSegments(left, top, right, bottom);
      family.addDamage(left, top, right, bottom);
   }

   /**
    * Visits a node: classifies it, reuses or builds its own layer where it gets one, and records it
    * and its subtree. A node too transparent to see is released together with its subtree.
    */
   private void visitNode(
         SceneNode node,
         Layer family,
         float originX,
         float originY,
         float parentOpacity,
         boolean forced,
         boolean underTransform,
         float shiftX,
         float shift
   ) {

      int kind = classifyNode(node, family);
      boolean composited = kind == KIND_CHILDREN || kind == KIND_SEGMENT;
      // An owned layer's opacity is applied when the layer is composited, so here only display
      // none hides it; other nodes multiply in their own opacity.
      float own = composited ? node.getDisplay() == YogaDisplay.NONE ? 0 : 1 : getOpacity(node);
      if (parentOpacity * own <= MIN_OPACITY) {
         releaseNode(node);
         return;
      }
      TextLayoutState state = node.getLayoutState();
      switch (kind) {
         case KIND_CHILDREN: {
            // The layer is placed by the node's absolute layout position; reuse requires this
            // position to be unchanged.
            float unitX = originX + finiteOrZero(node.getLeft());
            float unitY = originY + finiteOrZero(node.getTop());
            Layer previous = ownedLayers.get(node);
            if (previous != null
                  && canReuse(node, state, previous, kind, family, unitX, unitY, forced, underTransform)) {
               shiftReused(node, previous, family, shiftX, shift, underTransform);
               return;
            }
            Layer owned = obtainLayer(node, kind, forced);
            owned.shiftX = shiftX;
            owned.shiftY = shift;
            // The state is saved after obtainLayer appended the layer, so the returned start is
            // the index of its first descendant layer.
            int start = saveLayerState();
            // Children are recorded into the new layer at opacity 1 and without the parent's
            // transform, since both are applied when the layer is composited.
            renderLayerNode(node, state, owned, CHILD_NONE, originX, originY, 1.0F, forced, false, shiftX, shift);
            // endIndex is one past the last layer of this subtree and bounds its opacity group.
            owned.endIndex = layerOrder.size();
            finishOwned(owned, start, family, unitX, unitY, node, underTransform);
            updateLayerBounds(family, node, owned, underTransform);
            break;
         }
         case KIND_PROMOTED:
            renderLayerNode(node, state, family, KIND_PROMOTED, originX, originY, parentOpacity * own, forced, underTransform, shiftX, shift);
            break;
         case KIND_SEGMENT: {
            // Scrolled content is recorded shifted by its content offset, and that offset is added
            // to the shift every layer below inherits.
            float offset = node.getContentOffsetY();
            float offsetX = node.getContentOffsetX();
            float unitX = originX + offsetX + finiteOrZero(node.getLeft());
            float unitY = originY + offset + finiteOrZero(node.getTop());
            Layer previous = ownedLayers.get(node);
            if (previous != null
                  && canReuse(node, state, previous, kind, family, unitX, unitY, forced, underTransform)) {
               shiftReused(node, previous, family, shiftX + offsetX, shift + offset, underTransform);
               return;
            }
            Layer owned = obtainLayer(node, kind, forced);
            owned.shiftX = shiftX + offsetX;
            owned.shiftY = shift + offset;
            updateViewEdges(node, owned);
            int start = saveLayerState();
            renderLayerNode(node, state, owned, CHILD_NONE, originX + offsetX, originY + offset, 1.0F, forced, false, shiftX + offsetX, shift + offset);
            finishOwned(owned, start, family, unitX, unitY, node, underTransform);
            updateLayerBounds(family, node, owned, underTransform);
            break;
         }
         default:
            renderLayerNode(node, state, family, CHILD_NONE, originX, originY, parentOpacity * own, forced, underTransform, shiftX, shift);
            break;
      }
   }

   /**
    * Left edge of a node's recorded position with the shift of the layer it was drawn into removed.
    */
   static float stateLeft(TextLayoutState state) {
      Layer layer = state.hover;
      return state.offsetX - (layer == null ? 0 : layer.shiftX);
   }

   static float stateTop(TextLayoutState state) {
      Layer layer = state.hover;
      return state.offsetY - (layer == null ? 0 : layer.shiftY);
   }

   /**
    * Pushes, in order, the deadline flag, the backdrop count, noBackdropsYet and whether a content
    * backdrop exists. The deadline flag is then cleared so only the subtree's own deadlines are
    * seen.
    */
   private int saveLayerState() {
      savedFlags.add(deadlinePending ? 1 : 0);
      savedFlags.add(backdropNodes.size());
      savedFlags.add(noBackdropsYet ? 1 : 0);
      savedFlags.add(contentBackdropNode == null ? 0 : 1);
      deadlinePending = false;
      return layerOrder.size();
   }

   /**
    * Pops the four values pushed by saveLayerState in reverse. A deadline in the subtree is passed
    * on to the enclosing subtree as well.
    */
   private void finishOwned(Layer owned, int start, Layer family, float x, float y, SceneNode node, boolean underTransform) {
      boolean deadline = deadlinePending;
      int top = savedFlags.size();
      boolean hadContentBackdrop = savedFlags.removeInt(top - 1) != 0;
      boolean livePrefixBefore = savedFlags.removeInt(top - 2) != 0;
      int backdropsBefore = savedFlags.removeInt(top - 3);
      deadlinePending = savedFlags.removeInt(top - 4) != 0 || deadline;
      owned.subtreeLayers.clear();
      for (int ind = start; ind < layerOrder.size(); ind++) {
         owned.subtreeLayers.add(layerOrder.get(ind));
      }
      // start minus one is the owned layer's own index in the paint order.
      owned.anchorIndex = start - 1;
      owned.parentFamily = family;
      owned.unitX = x;
      owned.unitY = y;
      owned.widthAtLayout = finiteOrZero(node.getLayoutWidth());
      owned.heightAtLayout = finiteOrZero(node.getLayoutHeight());
      owned.underTransform = underTransform;
      // True when this subtree is what ended noBackdropsYet, so shiftReused can end it again when
      // the subtree is reused.
      owned.prefixLive = livePrefixBefore && !noBackdropsYet;
      // The layer is reusable only if no deadline ran in its subtree and it added neither a
      // backdrop node nor a content backdrop.
      owned.reusable = !deadline
            && backdropNodes.size() == backdropsBefore
            && hadContentBackdrop == (contentBackdropNode != null);
   }

   /**
    * Reuse needs an unforced, partial walk, a clean and settled node, the same parent family and
    * transform state, and exactly the same position and size as when the layer was built.
    */
   private boolean canReuse(
         SceneNode node,
         TextLayoutState state,
         Layer previous,
         int kind,
         Layer family,
         float x,
         float y,
         boolean forced,
         boolean underTransform
   ) {
      return reuseLayers
            && previous.reusable
            && previous.kind == kind
            && !previous.removed
            && !forced
            && !fullTree
            && !state.pending
            && !state.dirty
            && state.deadlineMillis == Long.MAX_VALUE
            && previous.parentFamily == family
            && previous.underTransform == underTransform
            && previous.unitX == x
            && previous.unitY == y
            && previous.widthAtLayout == finiteOrZero(node.getLayoutWidth())
            && previous.heightAtLayout == finiteOrZero(node.getLayoutHeight());
   }

   /**
    * Re-appends the reused layer and its saved subtree layers in their old order, moving their
    * shifts by the change in total shift. Old bounds are committed because resetBounds is not
    * called for them.
    */
   private void shiftReused(
         SceneNode node,
         Layer owned,
         Layer family,
         float totalShiftX,
         float totalShift,
         boolean underTransform
   ) {
      layerMoves++;
      float deltaX = totalShiftX - owned.shiftX;
      float deltaY = totalShift - owned.shiftY;
      // How far the layer moved in the paint order: an old index of 3 appended at index 7 gives 4,
      // which is added to each nested layer's anchor and end index.
      int moved = layerOrder.size() - owned.anchorIndex;
      owned.anchorIndex = layerOrder.size();
      owned.visited = true;
      owned.commitBounds();
      owned.shiftX = totalShiftX;
      owned.shiftY = totalShift;
      if (owned.kind == KIND_SEGMENT) {
         updateViewEdges(node, owned);
      }
      layerOrder.add(owned);
      int count = owned.subtreeLayers.size();
      for (int ind = 0; ind < count; ind++) {
         Layer layer = owned.subtreeLayers.get(ind);
         layer.visited = true;
         layer.commitBounds();
         layer.shiftX += deltaX;
         layer.shiftY += deltaY;
         // A nested scroll layer's viewport moves opposite to its shift change.
         if (layer.kind == KIND_SEGMENT && layer.segment == 0) {
            layer.viewLeft -= deltaX;
            layer.viewRight -= deltaX;
            layer.viewTop -= deltaY;
            layer.viewBottom -= deltaY;
         }
         if (layer.segment == 0 && layer != owned) {
            layer.anchorIndex += moved;
            if (layer.kind == KIND_CHILDREN) {
               layer.endIndex += moved;
            }
         }
         layerOrder.add(layer);
      }
      if (owned.kind == KIND_CHILDREN) {
         owned.endIndex = layerOrder.size();
      }
      if (owned.prefixLive) {
         noBackdropsYet = false;
      }
      updateLayerBounds(family, node, owned, underTransform);
   }

   /**
    * Switch for reusing whole owned subtrees; with it off every owned layer is rebuilt each walk.
    */
   static boolean reuseLayers = true;
   /**
    * Called for every node recorded, and instead of drawing each entry during replay.
    */
   static @Nullable Consumer<SceneNode> nodeRenderHook;
   static @Nullable Consumer<SceneNode> drawHook;

   long getLayerMoves() {
      return layerMoves;
   }

   /**
    * Records a node if needed, chooses the layer its box draws into, updates damage and bounds,
    * then visits its children in z order with its position as their origin.
    */
   private void renderLayerNode(
         SceneNode node,
         TextLayoutState state,
         Layer family,
         int childKind,
         float originX,
         float originY,
         float opacity,
         boolean forced,
         boolean underTransform,
         float shiftX,
         float shift
   ) {
      float x = originX + finiteOrZero(node.getLeft());
      float y = originY + finiteOrZero(node.getTop());
      float width = finiteOrZero(node.getLayoutWidth());
      float height = finiteOrZero(node.getLayoutHeight());
      // An expired deadline makes the node dirty and clears the deadline.
      if (state.deadlineMillis <= lastTreeTime) {
         state.deadlineMillis = Long.MAX_VALUE;
         state.dirty = true;
      }

      boolean force = forced || state.dirty;
      boolean childForce = force;
      boolean drewBefore = state.activeList.size() > 0;
      // On a full walk, nodes not marked visible are recorded again.
      boolean recordAll = fullTree && !state.visible;
      if (recordAll || state.dirty || state.minX != width || state.minY != height) {
         // A resized clipping node forces its children too, since what they show inside it may
         // change.
         childForce = childForce || recordAll || state.dirty || isClipping(node);
         // Recorded at most once per generation, because countCompositedChildren may already have
         // recorded it this generation.
         if (state.treeGeneration != treeGeneration) {
            recordNode(node, state, width, height);
         }
         state.dirty = false;
         force = true;
      }

      // visible and pending are cleared for every node the walk reaches.
      state.visible = false;
      state.pending = false;
      if (node.usesAnimationFrames()) {
         deadlinePending = true;
      }
      // A pending deadline keeps the subtree from being reused and asks the scene to repaint at
      // that time.
      if (state.deadlineMillis != Long.MAX_VALUE) {
         deadlinePending = true;
         RenderScene scene = node.getScene();
         if (scene != null) {
            scene.requestRepaintAt(state.deadlineMillis);
         }
      }

      DrawCommandList list = state.activeList;
      float left = x;
      float top = y;
      float right = x + width;
      float bottom = y + height;
      // The box is the layout box grown to include anything the draw list paints outside it.
      if (list.hasBounds()) {
         left = Math.min(left, x + list.getMinX());
         top = Math.min(top, y + list.getMinY());
         right = Math.max(right, x + list.getMaxX());
         bottom = Math.max(bottom, y + list.getMaxY());
      }
      Layer layer;
      // The family owner's transform is applied when its layer is composited, so it does not count
      // here.
      boolean ownTransform = family.owner != node
            && !node.getTransform().isIdentity();
      boolean unreliable = underTransform || ownTransform;
      boolean noBox = Float.isNaN(left)
            || Float.isNaN(top)
            || Float.isNaN(right)
            || Float.isNaN(bottom);
      // A box with NaN draws nowhere: the old box is damaged and the node is left unplaced in the
      // family.
      if (noBox) {
         layer = family;
         Layer previous = state.hover;
         if (state.closed && previous != null && !previous.removed) {
            previous.addPaintBounds(state.boundsLeft, state.boundsTop, state.boundsRight, state.boundsBottom);
         }
         state.closed = false;
         state.hover = layer;
      } else if (noBackdropsYet
            && family == rootLayer
            && !unreliable
            && canMergeBox(node, list, left, top, right, bottom)) {
         layer = family;
         Layer previous = state.hover;
         // A node that already was a live background has no box in a texture, so only a node
         // switching into this mode damages its old box.
         if (!state.layoutValid && state.closed && previous != null && !previous.removed) {
            previous.addPaintBounds(state.boundsLeft, state.boundsTop, state.boundsRight, state.boundsBottom);
         }
         state.layoutValid = true;
         state.closed = true;
         state.boundsLeft = left;
         state.boundsTop = top;
         state.boundsRight = right;
         state.boundsBottom = bottom;
         state.hover = layer;
         overlayNodes.add(node);
      } else {
         if (state.layoutValid) {
            state.layoutValid = false;
            state.closed = false;
         }
         // Any real drawing, offscreen rendering or promoted child ends the run of live
         // backgrounds.
         if (list.size() > 0 || node.needsOffscreenRender() || childKind != CHILD_NONE) {
            noBackdropsYet = false;
         }
         boolean contentBackdrop = contentBackdropNode == null
               && node.getBackdropFilter() > 0.0F;
         // A content backdrop covers everything, so whatever draws after it in this family goes
         // into a later segment.
         if (contentBackdrop) {
            float inf = Float.POSITIVE_INFINITY;
            family.clipTree.addToAllSegments(-inf, -inf, inf, inf);
         }
         layer = layerForBounds(family, list.size() > 0 || node.needsOffscreenRender() || contentBackdrop, unreliable, left, top, right, bottom);
         assignLayer(state, layer, list, force, drewBefore, unreliable, left, top, right, bottom);
         // Only a backdrop that landed in a continuation can be drawn between segments.
         if (contentBackdrop && layer.segment > 0) {
            contentBackdropNode = node;
            contentBackdropLayer = layer;
         }
      }
      state.offsetX = x;
      state.offsetY = y;
      state.scale = opacity;
      // Offscreen-rendered nodes are kept on the layer so buildFrame can create their embeds.
      if (node.needsOffscreenRender()) {
         layer.nodes.add(node);
      }
      if (node.getBackdropFilter() > 0.0F) {
         backdropNodes.add(node);
      }
      Layer childFamily = family;
      // A promoted node's children go into a layer the node owns, shifted like it.
      if (childKind == KIND_PROMOTED) {
         childFamily = obtainLayer(node, KIND_PROMOTED, forced);
         childFamily.shiftX = shiftX;
         childFamily.shiftY = shift;
      }
      // Children drawn in the same family inherit this node's transform state; a promoted layer
      // applies it at composite time instead.
      boolean transformed = childFamily == family
            && unreliable;
      int segmentMin = layer.segment;
      int segmentMax = layer.segment;
      int count = node.getChildCount();
      if (count > 0) {
         SceneNode[] order = sortedChildren(node);
         for (int ind = 0; ind < count; ind++) {
            SceneNode child = order[ind];
            visitNode(child, childFamily, x, y, opacity, childForce, transformed, shiftX, shift);
            TextLayoutState childState = child.getLayoutState();
            Layer childLayer = childState.hover;
            // Only children drawn in this same family count toward the range of segments the
            // subtree uses.
            if (childState.closed && childLayer != null && childLayer.family == family) {
               segmentMin = Math.min(segmentMin, childState.hoverRunStart);
               segmentMax = Math.max(segmentMax, childState.hoverRunCount);
            }
         }
      }
      if (childFamily != family) {
         updateLayerBounds(family, node, childFamily, unreliable);
      }
      // The lowest and highest segment used by this node and its same-family descendants.
      state.hoverRunStart = segmentMin;
      state.hoverRunCount = segmentMax;
      updateClipMask(node, state);
   }

   /**
    * With rounded clipping, each child box reaching into the corners is counted. The search stops
    * at MAX_BOX_CLIPS, because only zero, one or more matter. A single such child that can carry
    * the rounded mask itself is linked as the masked image. Any other reaching child makes the
    * node clip its overflow; a change invalidates the node.
    */
   private void updateClipMask(SceneNode node, TextLayoutState state) {
      CornerRadii radii = isClipping(node) ? node.getCornerRadii() : null;
      if (radii == null || radii.isZero()) {
         applyMaskRect(node, state, null);
         return;
      }
      float width = finiteOrZero(node.getLayoutWidth());
      float height = finiteOrZero(node.getLayoutHeight());
      // No radius may exceed half the smaller side.
      float max = Math.min(width, height) / 2.0F;
      float[] box = maskBox;
      box[0] = state.offsetX;
      box[1] = state.offsetY;
      box[2] = state.offsetX + width;
      box[3] = state.offsetY + height;
      box[4] = clampRadius(radii.topLeft, max);
      box[5] = clampRadius(radii.topRight, max);
      box[6] = clampRadius(radii.bottomRight, max);
      box[7] = clampRadius(radii.bottomLeft, max);
      maskCount = 0;
      maskNode = null;
      int count = node.getChildCount();
      // Stops once MAX_BOX_CLIPS reaching children are found.
      for (int ind = 0; ind < count && maskCount < MAX_BOX_CLIPS; ind++) {
         collectClipBox(node.getChild(ind), box);
      }
      SceneNode reach = maskNode;
      // A single reaching child that can take the mask itself is linked as the masked image and no
      // overflow is needed.
      boolean selfMasks = reach != null && imageFitsClip(reach, node, box);
      SceneNode masked = maskCount == 1 && selfMasks ? reach : null;
      boolean overflows = maskCount > 0 && masked == null;
      // While the node is switching into overflow mode, a first reaching child that could mask
      // itself stays linked for this pass; once triangleMode is set it is unlinked.
      applyMaskRect(node, state, overflows && !state.triangleMode && selfMasks ? reach : masked);
      // A change in overflow mode invalidates the node, so the next walk classifies it again.
      if (overflows != state.triangleMode) {
         state.triangleMode = overflows;
         node.invalidateAll();
      }
   }

   /** Counts drawing descendants whose box reaches into the rounded corners of the clip box. */
   private void collectClipBox(SceneNode node, float[] box) {
      TextLayoutState state = node.getLayoutState();
      if (!state.closed) {
         return;
      }
      Layer owned = ownedLayers.get(node);
      if (owned != null && owned.visited
            && (owned.kind == KIND_CHILDREN || owned.kind == KIND_SEGMENT)) {
         return;
      }
      if (state.activeList.size() > 0 && !stateFitsBox(node, state, box)) {
         // Only the first reaching node is remembered.
         if (maskCount++ == 0) {
            maskNode = node;
         }
      }
      // A descendant whose own rounded clip fits inside the clip box cannot let anything below it
      // reach the corners, so the search stops there.
      if (fitsInnerRect(node, state, box)) {
         return;
      }
      int count = node.getChildCount();
      for (int ind = 0; ind < count && maskCount < MAX_BOX_CLIPS; ind++) {
         collectClipBox(node.getChild(ind), box);
      }
   }

   /**
    * Whether an untransformed clipping node's own rounded box lies inside the clip box, so its
    * descendants cannot reach past it.
    */
   private boolean fitsInnerRect(SceneNode node, TextLayoutState state, float[] box) {
      if (!isClipping(node) || !node.getTransform().isIdentity()) {
         return false;
      }
      float width = finiteOrZero(node.getLayoutWidth());
      float height = finiteOrZero(node.getLayoutHeight());
      float max = Math.min(width, height) / 2.0F;
      CornerRadii radii = node.getCornerRadii();
      float[] inner = innerBox;
      inner[0] = state.offsetX;
      inner[1] = state.offsetY;
      inner[2] = state.offsetX + width;
      inner[3] = state.offsetY + height;
      inner[4] = radii == null ? 0.0F : clampRadius(radii.topLeft, max);
      inner[5] = radii == null ? 0.0F : clampRadius(radii.topRight, max);
      inner[6] = radii == null ? 0.0F : clampRadius(radii.bottomRight, max);
      inner[7] = radii == null ? 0.0F : clampRadius(radii.bottomLeft, max);
      return PathClipper.fitsInside(inner, box);
   }

   /**
    * Whether a childless, unpainted node drawing a single rectangle can take the clip's rounded
    * corners as its own mask: no other clip already masks it, nothing between it and the clip is
    * transformed, and its rectangle clipped to the rounded box is stored in {@code clipCache} and
    * {@code clipCorners}.
    */
   private boolean imageFitsClip(SceneNode image, SceneNode clip, float[] box) {
      if (image.getChildCount() > 0 || image.needsOffscreenRender()) {
         return false;
      }
      SceneNode owner = image.getLayoutState().startNode;
      if (owner != null && owner != clip
            && owner.getLayoutState().endNode == image) {
         return false;
      }
      for (SceneNode at = image; at != clip; at = at.getParent().orElse(null)) {
         if (at == null || !at.getTransform().isIdentity()) {
            return false;
         }
      }
      TextLayoutState state = image.getLayoutState();
      float[] rect = clipCache;
      // A live background has no texture box to mask, and the draw list must reduce to a single
      // rectangle for the rounded clip to replace it.
      if (state.layoutValid
            || !PathClipper.extractRectClip(state.activeList, rect)) {
         return false;
      }
      // The rectangle comes back in the node's own coordinates and is moved into layout
      // coordinates before clipping.
      rect[0] += state.offsetX;
      rect[1] += state.offsetY;
      rect[2] += state.offsetX;
      rect[3] += state.offsetY;
      return PathClipper.clipRoundedRect(rect, box, clipCorners);
   }

   /**
    * Links {@code image} as the node masked by {@code clip}, storing the mask rectangle and corner
    * radii on the image and repainting it when they change. A previously linked image is unlinked.
    */
   private void applyMaskRect(SceneNode clip, TextLayoutState clipState, @Nullable SceneNode image) {
      SceneNode previous = clipState.endNode;
      if (previous != null && previous != image
            && previous.getLayoutState().startNode == clip) {
         clearMaskState(previous.getLayoutState());
      }
      clipState.endNode = image;
      if (image == null) {
         return;
      }
      TextLayoutState state = image.getLayoutState();
      float[] rect = clipCache;
      float[] corners = clipCorners;
      float left = rect[0] - state.offsetX;
      float top = rect[1] - state.offsetY;
      float right = rect[2] - state.offsetX;
      float bottom = rect[3] - state.offsetY;
      float[] mask = state.quadPath;
      CornerRadii radii = state.cornerRadii;
      boolean same = state.startNode == clip
            && mask != null
            && radii != null
            && mask[0] == left && mask[1] == top && mask[2] == right && mask[3] == bottom
            && radii.topLeft == corners[0] && radii.topRight == corners[1]
            && radii.bottomRight == corners[2] && radii.bottomLeft == corners[3];
      if (same) {
         return;
      }
      if (mask == null) {
         mask = new float[4];
         state.quadPath = mask;
      }
      mask[0] = left;
      mask[1] = top;
      mask[2] = right;
      mask[3] = bottom;
      state.startNode = clip;
      state.cornerRadii = CornerRadii.of(corners[0], corners[1], corners[2], corners[3]);
      // Damages the image's box so it is redrawn with the new mask.
      commitPaintBounds(state);
   }

   /**
    * Unlinks a mask and damages the image's box; an image without a mask is left alone.
    */
   private static void clearMaskState(TextLayoutState state) {
      if (state.quadPath == null) {
         return;
      }
      state.quadPath = null;
      state.cornerRadii = null;
      state.startNode = null;
      commitPaintBounds(state);
   }

   /**
    * Only a box drawn into a live layer, and not as a live background, can be damaged.
    */
   private static void commitPaintBounds(TextLayoutState state) {
      Layer layer = state.hover;
      if (state.closed && !state.layoutValid && layer != null && !layer.removed) {
         layer.addPaintBounds(state.boundsLeft, state.boundsTop, state.boundsRight, state.boundsBottom);
      }
   }

   /**
    * Whether a node's box stays out of the clip box's rounded corners. A box that fills the clip box
    * to within half a unit must have corner radii at least as large as the clip's.
    */
   private boolean stateFitsBox(SceneNode node, TextLayoutState state, float[] box) {
      float left = state.boundsLeft;
      float top = state.boundsTop;
      float right = state.boundsRight;
      float bottom = state.boundsBottom;
      float slack = 0.5F;
      boolean fillsBox = Math.abs(left - box[0]) <= slack
            && Math.abs(top - box[1]) <= slack
            && Math.abs(right - box[2]) <= slack
            && Math.abs(bottom - box[3]) <= slack;
      // A box the size of the clip box only fits if its own corners are at least as round, within
      // half a unit.
      if (fillsBox) {
         CornerRadii own = node.getCornerRadii();

         if (own == null) {
            return box[4] <= 0.0F && box[5] <= 0.0F && box[6] <= 0.0F && box[7] <= 0.0F;
         }
         float max = Math.min(right - left, bottom - top) / 2.0F;
         return clampRadius(own.topLeft, max) >= box[4] - slack
               && clampRadius(own.topRight, max) >= box[5] - slack
               && clampRadius(own.bottomRight, max) >= box[6] - slack
               && clampRadius(own.bottomLeft, max) >= box[7] - slack;
      }

      return !cornerOverlaps(left, top, right, bottom, box[0], box[1], box[0] + box[4], box[1] + box[4])
            && !cornerOverlaps(left, top, right, bottom, box[2] - box[5], box[1], box[2], box[1] + box[5])
            && !cornerOverlaps(left, top, right, bottom, box[2] - box[6], box[3] - box[6], box[2], box[3])
            && !cornerOverlaps(left, top, right, bottom, box[0], box[3] - box[7], box[0] + box[7], box[3]);
   }

   private static boolean cornerOverlaps(
         float left,
         float top,
         float right,
         float bottom,
         float cornerLeft,
         float cornerTop,
         float cornerRight,
         float cornerBottom
   ) {
      // A zero radius gives an empty corner square, which never overlaps.
      return cornerLeft < cornerRight && left < cornerRight && right > cornerLeft
            && top < cornerBottom && bottom > cornerTop;
   }

   /**
    * Float.MAX_VALUE means fully round and maps to max; otherwise the radius is capped, so 30 with
    * a max of 20 gives 20.
    */
   private static float clampRadius(float value, float max) {
      if (value <= 0.0F) {
         return 0.0F;
      }
      return value == Float.MAX_VALUE ? max : Math.min(value, max);
   }

   /**
    * Moves a node's box into its chosen layer. Old and new boxes are damaged when anything
    * changed, and a box drawing content also widens the layer's content bounds.
    */
   private void assignLayer(TextLayoutState state, Layer layer, DrawCommandList list, boolean force, boolean drewBefore, boolean unreliable, float left, float top, float right, float bottom) {
      boolean movedLayer = state.hover != layer;
      Layer previous = state.hover;
      boolean paints = drewBefore || list.size() > 0;
      // Leaving a layer damages the old box there; a layer not yet visited in this walk keeps it
      // as retained bounds instead.
      if (movedLayer && paints && state.closed && previous != null && !previous.removed) {
         // A layer not visited in this walk keeps the old box for its next walk.
         if (previous.visited) {
            previous.addPaintBounds(state.boundsLeft, state.boundsTop, state.boundsRight, state.boundsBottom);
         } else {
            previous.addRetainBounds(
               state.boundsLeft,
               state.boundsTop,
               state.boundsRight,
               state.boundsBottom
            );
         }
      }
      if (force || movedLayer || !state.closed || left != state.boundsLeft || top != state.boundsTop
            || right != state.boundsRight || bottom != state.boundsBottom) {
         // Staying in the same layer with a changed box repaints the old box too.
         if (paints && state.closed && !movedLayer) {
            layer.addPaintBounds(state.boundsLeft, state.boundsTop, state.boundsRight, state.boundsBottom);
         }
         if (paints) {
            layer.addPaintBounds(left, top, right, bottom);
         }
         // A transformed box cannot be placed exactly, so its layer is redrawn in full.
         if (unreliable) {
            layer.fullRedraw = true;
         }
         state.closed = true;
         state.boundsLeft = left;
         state.boundsTop = top;
         state.boundsRight = right;
         state.boundsBottom = bottom;
      }
      state.hover = layer;
      if (list.size() > 0) {
         layer.addBounds(left, top, right, bottom);
         if (unreliable) {
            layer.boundsUnreliable = true;
         }
      }
   }

   /**
    * Picks the segment of {@code family} a drawing node goes into, by pushing its box, widened by
    * one unit or unbounded when transformed, onto the family's clip tree.
    */
   private Layer layerForBounds(Layer family, boolean draws, boolean unreliable, float left, float top, float right, float bottom) {
      if (!draws) {
         return family;
      }
      float inf = Float.POSITIVE_INFINITY;
      float boxLeft = unreliable ? -inf : left - 1.0F;
      float boxTop = unreliable ? -inf : top - 1.0F;
      float boxRight = unreliable ? inf : right + 1.0F;
      float boxBottom = unreliable ? inf : bottom + 1.0F;
      family.addDamage(boxLeft, boxTop, boxRight, boxBottom);
      return getContinuation(family, family.clipTree.push(boxLeft, boxTop, boxRight, boxBottom));
   }

   /**
    * The viewport is the parent's content box inside padding and border, with the parent layer's
    * shift removed; without a parent it collapses to zero.
    */
   private void updateViewEdges(SceneNode content, Layer layer) {
      Optional<SceneNode> parent = content.getParent();
      if (parent.isEmpty()) {
         layer.viewLeft = 0.0F;
         layer.viewTop = 0.0F;
         layer.viewRight = 0.0F;
         layer.viewBottom = 0.0F;
         return;
      }
      SceneNode view = parent.get();
      TextLayoutState viewState = view.getLayoutState();
      layer.viewLeft = stateLeft(viewState) + paddingAndBorder(view, YogaEdge.LEFT);
      layer.viewTop = stateTop(viewState) + paddingAndBorder(view, YogaEdge.TOP);
      layer.viewRight = stateLeft(viewState) + view.getLayoutWidth() - paddingAndBorder(view, YogaEdge.RIGHT);
      layer.viewBottom = stateTop(viewState) + view.getLayoutHeight() - paddingAndBorder(view, YogaEdge.BOTTOM);
   }

   private static float paddingAndBorder(SceneNode node, YogaEdge edge) {
      return node.getLayoutNode().getLayoutPadding(edge) + node.getLayoutNode().getLayoutBorder(edge);
   }

   /**
    * Records a node's draw commands and stores the size they were recorded at.
    */
   @ProfileMethod
   private void recordNode(SceneNode node, TextLayoutState state, float width, float height) {
      sceneVersion++;
      Consumer<SceneNode> hook = nodeRenderHook;
      if (hook != null) {
         hook.accept(node);
      }
      if (sampledNodes.size() < MAX_SAMPLED) {
         sampledNodes.add(node);
      }
      DrawCommandList list = state.takeSpareList();
      // Falls back to guiScale before the first renderTree has set a scale.
      list.setScale(scale > 0 ? scale : guiScale);
      try {
         node.draw(list);
      } catch (RuntimeException exception) {
         log.error("{} failed to render", node, exception);
      } finally {
         list.popAll();
      }
      state.recycleList(list);
      // The recorded size and generation are what later walks compare against to decide on
      // recording again.
      state.minX = width;
      state.minY = height;
      state.treeGeneration = treeGeneration;
      state.dirty = false;
   }

   /**
    * Records the tree outside the layer walk and marks the frame as recorded this way.
    *
    * @param root root node of the tree to record
    */
   public void applyOpenFrame(SceneNode root) {
      layoutNode(root);
      composited = true;
   }

   public void setGuiScale(float guiScale) {
      this.guiScale = guiScale;
   }

   public boolean isEmptyViewport() {
      return viewWidth <= 0;
   }

   /**
    * Records every displayed node that is dirty or was resized, and marks each visited node as
    * recorded.
    */
   private void layoutNode(SceneNode node) {
      if (node.getDisplay() == YogaDisplay.NONE) {
         return;
      }

      TextLayoutState state = node.getLayoutState();
      float width = finiteOrZero(node.getLayoutWidth());
      float height = finiteOrZero(node.getLayoutHeight());

      if (state.dirty || state.minX != width || state.minY != height) {
         recordNode(node, state, width, height);
      }

      state.visible = true;

      int count = node.getChildCount();
      for (int ind = 0; ind < count; ind++) {
         SceneNode child = node.getChild(ind);
         layoutNode(child);
      }
   }

   /**
    * Recursively marks every node of the tree as recorded.
    *
    * @param node root of the subtree to mark
    */
   private static void markTreeVisible(SceneNode node) {
      TextLayoutState state = node.getLayoutState();
      state.visible = true;

      int count = node.getChildCount();
      for (int i = 0; i < count; i++) {
         SceneNode child = node.getChild(i);
         markTreeVisible(child);
      }
   }

   /**
    * Damages the drawn boxes of the whole subtree and leaves every node in it undrawn.
    */
   private void releaseNode(SceneNode node) {
      TextLayoutState state = node.getLayoutState();
      Layer layer = state.hover;
      if (state.closed && !state.layoutValid && layer != null && !layer.removed) {
         layer.addPaintBounds(state.boundsLeft, state.boundsTop, state.boundsRight, state.boundsBottom);
      }
      state.closed = false;
      state.layoutValid = false;
      int count = node.getChildCount();
      for (int ind = 0; ind < count; ind++) {
         releaseNode(node.getChild(ind));
      }
   }

   /**
    * Sizes a layer's target and queues the piece of it that has to be redrawn: the whole target
    * after a full repaint, otherwise the dirty bounds widened by two pixels.
    */
   private void replayLayer(Layer layer) {
      // The root is sized to its content clipped to the viewport and keeps its origin while the
      // content fits; other layers are sized exactly to their content.
      layer.pieceCount = 0;
      if (layer.isRootLayer()) {
         if (!updateLayerTarget(layer)) {
            layer.clearDirtyBounds();
            return;
         }
      } else {
         if (!layer.fitToScale(pixelScale)) {
            layer.clearDirtyBounds();
            return;
         }
      }
      FlowLayer target = layer.target;
      if (target.getWidth() <= 0 || target.getHeight() <= 0) {
         layer.clearDirtyBounds();
         return;
      }

      int limitWidth = Math.min(target.getWidth(), layer.ringCols);
      int limitHeight = Math.min(target.getHeight(), layer.ringRows);
      int left;
      int top;
      int right;
      int bottom;
      float s = pixelScale;
      if (layer.fullRepaint) {
         left = 0;
         top = 0;
         right = limitWidth;
         bottom = limitHeight;
      } else if (layer.hasDirtyBounds()) {
         // Dirty bounds in pixels grow by two each way. At scale 2, dirtyMinX 10.3 with originX 4
         // gives floor(12.6) minus 2, so column 10.
         left = Math.max(0, (int) Math.floor((layer.dirtyMinX - layer.originX) * s) - 2);
         top = Math.max(0, (int) Math.floor((layer.dirtyMinY - layer.originY) * s) - 2);
         right = Math.min(limitWidth, (int) Math.ceil((layer.dirtyMaxX - layer.originX) * s) + 2);
         bottom = Math.min(limitHeight, (int) Math.ceil((layer.dirtyMaxY - layer.originY) * s) + 2);
         if (left >= right || top >= bottom) {
            layer.clearDirtyBounds();
            return;
         }
      } else {
         return;
      }
      layer.fullRepaint = false;
      layer.clearDirtyBounds();
      addPieceRange(layer, left, top, right, bottom, 0, 0);
   }

   /**
    * Sizes the root texture to its content clipped to the viewport. The origin is kept while the
    * new pixel box still lies inside the current texture; otherwise it moves to the box and the
    * root is repainted in full.
    */
   private boolean updateLayerTarget(Layer layer) {
      float s = pixelScale;
      float[] rect = dirtyRect;
      LayerData data = layer.currentData;
      if (data.boundsMinX >= data.boundsMaxX || data.boundsMinY >= data.boundsMaxY
            || targetWidth <= 0 || targetHeight <= 0) {
         layer.ringCols = 0;
         layer.ringRows = 0;
         return false;
      }
      // Transformed content covers the whole viewport.
      if (data.boundsUnreliable) {
         rect[0] = 0;
         rect[1] = 0;
         rect[2] = targetWidth;
         rect[3] = targetHeight;
      } else if (!clipToTexture(
         data.boundsMinX,
         data.boundsMinY,
         data.boundsMaxX,
         data.boundsMaxY,
         s,
         targetWidth,
         targetHeight,
         rect
      )) {
         layer.ringCols = 0;
         layer.ringRows = 0;
         return false;
      }
      int left = (int) rect[0];
      int top = (int) rect[1];
      int right = (int) rect[2];
      int bottom = (int) rect[3];
      FlowLayer target = layer.target;
      int originLeft = Math.round(layer.originX * s);
      int originTop = Math.round(layer.originY * s);
      boolean inside = target.getWidth() > 0
            && left >= originLeft && top >= originTop
            && right <= originLeft + target.getWidth()
            && bottom <= originTop + target.getHeight();
      if (!inside) {
         originLeft = left;
         originTop = top;
         layer.originX = left / s;
         layer.originY = top / s;
         layer.fullRepaint = true;
      }
      int width = right - originLeft;
      int height = bottom - originTop;
      if (target.ensureSize(width, height)) {
         layer.fullRepaint = true;
      }
      // A grown texture without a full repaint dirties only the new strip: growing from 300 to 340
      // columns at scale 2 dirties from originX plus 150 to originX plus 170.
      if (!layer.fullRepaint && (width > layer.ringCols || height > layer.ringRows)) {
         float originX = layer.originX;
         float originY = layer.originY;
         if (width > layer.ringCols) {
            layer.addDirtyBounds(
               originX + layer.ringCols / s,
               originY,
               originX + width / s,
               originY + height / s
            );
         }
         if (height > layer.ringRows) {
            layer.addDirtyBounds(
               originX,
               originY + layer.ringRows / s,
               originX + width / s,
               originY + height / s
            );
         }
      }
      layer.ringCols = width;
      layer.ringRows = height;
      return true;
   }

   /**
    * The viewport edges moved by however far the viewport's own layer moved this frame.
    */
   private float viewLeftOf(Layer layer) {
      return layer.currentData.viewLeft - layerDeltaX(layer.currentData.viewLayer);
   }

   private float viewTopOf(Layer layer) {
      return layer.currentData.viewTop - layerDeltaY(layer.currentData.viewLayer);
   }

   private float viewRightOf(Layer layer) {
      return layer.currentData.viewRight - layerDeltaX(layer.currentData.viewLayer);
   }

   private float viewBottomOf(Layer layer) {
      return layer.currentData.viewBottom - layerDeltaY(layer.currentData.viewLayer);
   }

   /**
    * Sizes a scroll layer's ring texture and queues the tiles that have to be drawn: every tile
    * after a full repaint, otherwise the newly exposed part of the ring plus the dirty bounds.
    */
   private void prepareScrollLayer(Layer layer) {
      layer.pieceCount = 0;
      LayerData data = layer.currentData;
      if (data.boundsMinX >= data.boundsMaxX || data.boundsMinY >= data.boundsMaxY) {
         layer.ringCols = 0;
         layer.ringRows = 0;
         layer.clearDirtyBounds();
         return;
      }
      float s = pixelScale;
      // The origin snaps down to the pixel grid and covers both the content and the body's own
      // position: at scale 2 with boundsMinX 10.3 and unitX 12 it becomes 10.0.
      float originX = (float) Math.floor(Math.min(data.boundsMinX, data.unitX) * s) / s;
      float originY = (float) Math.floor(Math.min(data.boundsMinY, data.unitY) * s) / s;
      int contentCols = (int) Math.ceil((data.boundsMaxX - originX) * s);
      int contentRows = (int) Math.ceil((data.boundsMaxY - originY) * s);
      float viewportLeft = viewLeftOf(layer);
      float viewportTop = viewTopOf(layer);
      int viewCols = Math.max(1, (int) Math.ceil((viewRightOf(layer) - viewportLeft) * s));
      int viewRows = Math.max(1, (int) Math.ceil((viewBottomOf(layer) - viewportTop) * s));
      // The ring holds the viewport plus some prefetch, capped by MAX_RING_SIZE and by the rows
      // that fit with that many columns.
      int ringCols = ViewportMath.clampPrefetchSize(contentCols, viewCols, MAX_RING_SIZE);
      int ringRows = ViewportMath.clampPrefetchSize(
            contentRows,
            viewRows,
            ViewportMath.computeMaxRows(ringCols, viewRows, MAX_RING_SIZE)
      );
      if (ringCols <= 0 || ringRows <= 0) {
         layer.ringCols = 0;
         layer.ringRows = 0;
         layer.clearDirtyBounds();
         return;
      }
      // A changed origin or ring size invalidates everything in the ring.
      if (originX != layer.originX || originY != layer.originY
            || ringCols != layer.ringCols || ringRows != layer.ringRows) {
         layer.originX = originX;
         layer.originY = originY;
         layer.ringCols = ringCols;
         layer.ringRows = ringRows;
         layer.fullRepaint = true;
      }
      layer.contentCols = contentCols;
      layer.contentRows = contentRows;
      if (layer.target.resize(ringCols, ringRows)) {
         layer.fullRepaint = true;
      }
      float viewLeftCol = (viewportLeft + layer.motionX - originX) * s;
      float viewTopRow = (viewportTop + layer.motionY - originY) * s;
      // The window of content pixels the ring should hold around the current scrolled viewport.
      int wantLeft = ViewportMath.computeRingStart(viewLeftCol, viewCols, ringCols, contentCols);
      int wantTop = ViewportMath.computeRingStart(viewTopRow, viewRows, ringRows, contentRows);
      int wantRight = wantLeft + ringCols;
      int wantBottom = wantTop + ringRows;
      if (layer.fullRepaint) {
         addTiles(layer, wantLeft, wantTop, wantRight, wantBottom);
      } else {
         int[] rects = rectBuffer;
         // Only the part of the window not held last frame is queued, plus the dirty bounds
         // clipped to the window.
         int exposed = ViewportMath.subtractRect(
               wantLeft,
               wantTop,
               wantRight,
               wantBottom,
               layer.tileLeft,
               layer.tileTop,
               layer.tileRight,
               layer.tileBottom,
               rects
         );
         for (int ind = 0; ind < exposed; ind++) {
            int at = ind * 4;
            addTiles(layer, rects[at], rects[at + 1], rects[at + 2], rects[at + 3]);
         }
         if (layer.hasDirtyBounds()) {
            int damageLeft = (int) Math.floor((layer.dirtyMinX - originX) * s) - 2;
            int damageTop = (int) Math.floor((layer.dirtyMinY - originY) * s) - 2;
            int damageRight = (int) Math.ceil((layer.dirtyMaxX - originX) * s) + 2;
            int damageBottom = (int) Math.ceil((layer.dirtyMaxY - originY) * s) + 2;
            addTiles(layer,
               Math.max(damageLeft, wantLeft),
               Math.max(damageTop, wantTop),
               Math.min(damageRight, wantRight),
               Math.min(damageBottom, wantBottom)
            );
         }
      }
      layer.clearDirtyBounds();
      layer.tileLeft = wantLeft;
      layer.tileTop = wantTop;
      layer.tileRight = wantRight;
      layer.tileBottom = wantBottom;
      layer.fullRepaint = false;
   }

   /**
    * Splits a rectangle of content pixels into the pieces it wraps to inside the ring, each with
    * the shift from ring to content pixels.
    */
   private void addTiles(Layer layer, int left, int top, int right, int bottom) {
      if (left >= right || top >= bottom) {
         return;
      }
      int[] tiles = tileBuffer;
      int count = ViewportMath.tileRingRects(
            left,
            top,
            right,
            bottom,
            layer.ringCols,
            layer.ringRows,
            tiles,
            0
      );
      for (int ind = 0; ind < count; ind++) {
         int at = ind * 6;
         addPieceRange(layer, tiles[at], tiles[at + 1], tiles[at + 2], tiles[at + 3], tiles[at + 4],
            tiles[at + 5]
         );
      }
   }

   /**
    * The first piece queues the layer; pixelsDrawn adds each piece's area.
    */
   private void addPieceRange(Layer layer, int left, int top, int right, int bottom, int colShift, int rowShift) {
      if (left >= right || top >= bottom) {
         return;
      }
      layer.addPiece(left, top, right, bottom, colShift, rowShift);
      pixelsDrawn += (long) (right - left) * (bottom - top);
      if (!layer.queued) {
         layer.queued = true;
         layer.drawingNow = false;
         layer.cacheable = false;
         dirtyLayers.add(layer);
      }
   }

   /**
    * Replays a layer's queued pieces into its target. When deadline checks are on and the frame's
    * time budget runs out, progress is saved so the next frame resumes where this one stopped, and
    * the remaining pieces are only cleared.
    */
   @ProfileMethod
   void drawLayer(Layer layer, GuiContext gui, RenderBackend commands, ISceneCollector collector) {
      // Continuations replay their family's program, keeping only entries of their own segment.
      layer.drawingNow = true;
      layer.cacheHits = 0;
      RenderQueue program = layer.family.currentData.renderProgram;
      if (program == null) {
         return;
      }
      skippedDraws = 0;
      // The first layer drawn after resetBudget fixes the deadline for the whole frame.
      if (!budgetStarted) {
         budgetStarted = true;
         budgetDeadline = System.nanoTime() + remainingBudget;
      }
      // Without a redraw request, the deadline is checked only before any segment has been drawn,
      // for a layer with a changed target that never finished a replay, was not requeued by a
      // resume, and is outside the post-resize countdown.
      deadlineChecks = redrawRequested
            || !drawing && !layer.target.isClean() && !layer.painted && !layer.repainted && stabilityCountdown == 0;
      layer.repainted = false;
      deadlineHit = false;
      drawsSinceCheck = 0;
      ZLayerMatrixStack stack = gui.getMatrixStack();
      commands.setPhase(RenderPhase.COMPOSITE_END);
      try {
         // A resumed layer starts at the interrupted piece, skips the entries already drawn there,
         // and does not clear that piece again.
         int first = layer.resumeAt >= 0 ? layer.resumeAt : 0;
         for (int ind = first; ind < layer.pieceCount; ind++) {
            boolean resume = ind == layer.resumeAt;
            resumePiece = resume ? layer.resumeOffset : 0;
            replayToken = resume ? layer.resumeToken : ++replayCounter;
            pieceIndex = 0;
            replayPiece(layer, program, ind * MAX_PIECE_FIELDS, gui, commands, collector, stack, !resume);
            // On a deadline the progress is saved and the remaining pieces are only cleared, so
            // the texture holds no stale pixels until the replay continues.
            if (deadlineHit) {
               saveReplayState(layer, ind);
               for (int later = ind + 1; later < layer.pieceCount; later++) {
                  drawPiece(layer, later * MAX_PIECE_FIELDS, commands, collector);
               }
               return;
            }
         }
      } finally {
         commands.setPhase(null);
      }
      // A completed replay ends any resume, marks the layer painted and its target clean.
      layer.resumeAt = -1;
      layer.painted = true;
      layer.target.markClean();
   }

   /**
    * The first interruption snapshots every piece and lists the layer for resuming; later
    * interruptions only move the resume point.
    */
   private void saveReplayState(Layer layer, int piece) {
      if (layer.resumeAt < 0) {
         layer.savedCount = layer.pieceCount;
         layer.savedPieces = Arrays.copyOf(layer.pieces, layer.pieceCount * MAX_PIECE_FIELDS);
         if (!deferredLayers.contains(layer)) {
            deferredLayers.add(layer);
         }
      }
      layer.resumeAt = piece;
      layer.resumeOffset = pieceIndex;
      layer.resumeToken = replayToken;
   }

   /**
    * A layer still queued that never began drawing or resuming has its pieces saved for
    * requeueing. After eight frames in a row the count resets and the layer is skipped.
    */
   private void collectCacheCandidates() {
      int count = dirtyLayers.size();
      for (int ind = 0; ind < count; ind++) {
         Layer layer = dirtyLayers.get(ind);
         if (!layer.cacheable || layer.drawingNow || layer.closed || layer.resumeAt >= 0) {
            continue;
         }
         if (layer.target.getWidth() <= 0 || layer.target.getHeight() <= 0 || ++layer.cacheHits > 8) {
            layer.cacheHits = 0;
            continue;
         }
         layer.cachedCount = layer.pieceCount;
         if (layer.cachedPieces.length < layer.pieceCount * MAX_PIECE_FIELDS) {
            layer.cachedPieces = new int[layer.pieceCount * MAX_PIECE_FIELDS];
         }
         System.arraycopy(layer.pieces, 0, layer.cachedPieces, 0, layer.pieceCount * MAX_PIECE_FIELDS);
         if (!cachedLayers.contains(layer)) {
            cachedLayers.add(layer);
         }
      }
   }

   /**
    * Requeues saved pieces and marks the backdrop for rebuilding. A scroll layer already queued is
    * repainted in full instead.
    */
   private void flushCachedPieces() {
      if (cachedLayers.isEmpty()) {
         return;
      }
      backdropDirty = true;
      int count = cachedLayers.size();
      for (int ind = 0; ind < count; ind++) {
         Layer layer = cachedLayers.get(ind);
         if (layer.closed) {
            continue;
         }
         if (layer.kind == KIND_SEGMENT && layer.queued) {
            layer.fullRepaint = true;
            continue;
         }
         int[] saved = layer.cachedPieces;
         for (int piece = 0; piece < layer.cachedCount; piece++) {
            int at = piece * MAX_PIECE_FIELDS;
            addPieceRange(
               layer,
               saved[at],
               saved[at + 1],
               saved[at + 2],
               saved[at + 3],
               saved[at + 4],
               saved[at + 5]
            );
         }
      }
      cachedLayers.clear();
   }

   private void sweepLayers(List<Layer> order) {
      sweepLayer(rootLayer);
      int count = order.size();
      for (int ind = 0; ind < count; ind++) {
         sweepLayer(order.get(ind));
      }
   }

   /**
    * A painted layer whose target still reports not clean, with no work queued, is repainted in
    * full, at most MAX_RETRIES times until its target comes out clean.
    */
   private boolean sweepLayer(Layer layer) {
      if (!layer.painted || layer.closed || layer.queued || layer.resumeAt >= 0
            || layer.target.isClean() || layer.ringCols <= 0 || layer.ringRows <= 0) {
         if (layer.target.isClean()) {
            layer.retryCount = 0;
         }
         return false;
      }
      if (layer.retryCount >= MAX_RETRIES) {
         return false;
      }
      layer.retryCount++;
      layer.fullRepaint = true;
      return true;
   }

   int getPendingCount() {
      return cachedLayers.size();
   }

   /**
    * Queues the pieces of layers whose replay was cut short. A layer that is queued again this frame
    * gets its unfinished pieces added and stops resuming; otherwise all its saved pieces are queued
    * again so the replay can continue.
    */
   private void replayQueuedLayers() {
      // Walks backward so removing by index does not skip entries.
      for (int ind = deferredLayers.size() - 1; ind >= 0; ind--) {
         Layer layer = deferredLayers.get(ind);
         if (layer.closed || layer.resumeAt < 0) {
            layer.resumeAt = -1;
            deferredLayers.remove(ind);
            continue;
         }
         int[] saved = layer.savedPieces;
         // Newly queued scroll layers redraw their whole tile window; other layers add the
         // unfinished saved pieces to their new ones, and both stop resuming.
         if (layer.queued) {
            if (layer.kind == KIND_SEGMENT) {
               layer.pieceCount = 0;
               addTiles(layer, layer.tileLeft, layer.tileTop, layer.tileRight, layer.tileBottom);
               layer.repainted = true;
            } else {
               layer.repainted = true;
               for (int piece = layer.resumeAt; piece < layer.savedCount; piece++) {
                  int at = piece * MAX_PIECE_FIELDS;
                  addPieceRange(
                     layer,
                     saved[at],
                     saved[at + 1],
                     saved[at + 2],
                     saved[at + 3],
                     saved[at + 4],
                     saved[at + 5]
                  );
               }
            }
            layer.resumeAt = -1;
            deferredLayers.remove(ind);
         } else {
            // Otherwise the saved pieces replace the layer's pieces, which also queues the layer
            // again.
            layer.pieceCount = 0;
            for (int piece = 0; piece < layer.savedCount; piece++) {
               int at = piece * MAX_PIECE_FIELDS;
               addPieceRange(
                  layer,
                  saved[at],
                  saved[at + 1],
                  saved[at + 2],
                  saved[at + 3],
                  saved[at + 4],
                  saved[at + 5]
               );
            }
         }
      }
   }

   /**
    * Runs an empty pass over the piece with a transparent clear color, blanking it.
    */
   private void drawPiece(Layer layer, int at, RenderBackend commands, ISceneCollector collector) {
      int[] pieces = layer.pieces;
      listRenderer.begin(
         commands,
         collector,
         pixelScale,
         layer.target.getWidth(),
         layer.target.getHeight(),
         pieces[at],
         pieces[at + 1],
         pieces[at + 2],
         pieces[at + 3]
      );
      commands.setClearColor(0.0F, 0.0F, 0.0F, 0.0F);
      listRenderer.finish();
   }

   boolean isLayerDirty(Layer layer) {
      return layer.resumeAt >= 0;
   }

   /**
    * The piece's clip rectangle in content units: at scale 2, columns 100 to 200 with originX 10
    * and no shift give 60 to 110. The matrix maps content coordinates back onto the piece's
    * pixels.
    */
   private void replayPiece(Layer layer, RenderQueue program, int at, GuiContext gui, RenderBackend commands, ISceneCollector collector, ZLayerMatrixStack stack, boolean clear) {
      float s = pixelScale;
      int[] pieces = layer.pieces;
      int pieceLeft = pieces[at];
      int pieceTop = pieces[at + 1];
      int pieceRight = pieces[at + 2];
      int pieceBottom = pieces[at + 3];
      float colShift = pieces[at + 4] / s;
      float rowShift = pieces[at + 5] / s;
      this.clipLeft = pieceLeft / s + layer.originX + colShift;
      this.clipTop = pieceTop / s + layer.originY + rowShift;
      this.clipRight = pieceRight / s + layer.originX + colShift;
      this.clipBottom = pieceBottom / s + layer.originY + rowShift;
      stack.pushMatrix();
      try {
         listRenderer.begin(commands, collector, s, layer.target.getWidth(), layer.target.getHeight(), pieceLeft, pieceTop, pieceRight, pieceBottom);
         if (clear) {
            commands.setClearColor(0.0F, 0.0F, 0.0F, 0.0F);
         }
         stack.setIdentity();
         stack.setZLayer(0);
         stack.scale(s, s);
         stack.translate(-layer.originX - colShift, -layer.originY - rowShift);
         // A promoted layer is clipped to its owner's box and replays each top-level entry, using
         // subtreeEnds to jump between siblings.
         if (program.kind == KIND_PROMOTED) {
            stack.translate(program.left, program.top);
            listRenderer.pushClip(gui, 0.0F, 0.0F, program.right, program.bottom);
            for (int entry = 0; entry < program.count && !deadlineHit; entry = program.subtreeEnds[entry]) {
               replayEntry(gui, layer, program, entry, 1.0F);
            }
            listRenderer.popClip();
         } else if (layer.owner != null) {
            stack.translate(program.left, program.top);
            if (program.count > 0) {
               replayEntry(gui, layer, program, 0, 1.0F);
            }
         } else if (program.count > 0) {
            replayEntry(gui, layer, program, 0, 1.0F);
         }
      } catch (RuntimeException exception) {
         log.error("Flow layer replay failed", exception);
      } finally {
         listRenderer.finish();
         stack.popMatrix();
      }
   }

   void collectLayerNodes(Layer layer, List<SceneNode> out) {
      RenderQueue program = layer.family.currentData.renderProgram;
      if (program == null) {
         return;
      }
      for (int entry = 0; entry < program.count; entry = program.subtreeEnds[entry]) {
         collectProgramNodes(program, entry, layer.segment, out);
      }
   }

   /**
    * Subtrees without entries in the segment are pruned.
    */
   private static void collectProgramNodes(RenderQueue program, int at, int segment, List<SceneNode> out) {
      if (!program.containsSegment(at, segment)) {
         return;
      }
      if (program.layerIndices[at] == segment) {
         out.add(program.nodes[at]);
      }
      int end = program.subtreeEnds[at];
      for (int child = at + 1; child < end; child = program.subtreeEnds[child]) {
         collectProgramNodes(program, child, segment, out);
      }
   }

   Layer getRootLayer() {
      return rootLayer;
   }

   List<Layer> getOwnedLayers() {
      return currentFrame == null ? layerOrder : currentFrame.layers;
   }

   float getScale() {
      return pixelScale;
   }

   private void replayEntry(GuiContext gui, Layer layer, RenderQueue program, int at, float parentOpacity) {
      if (!program.containsSegment(at, layer.segment)) {
         return;
      }
      // When resuming, a subtree fully counted in the interrupted replay is skipped in one step.
      // With pieceIndex 2, resumePiece 5 and a subtree of 3, it jumps to 5.
      if (pieceIndex < resumePiece && program.lastFrames[at] == replayToken) {
         if (pieceIndex + program.visitCounts[at] <= resumePiece) {
            pieceIndex += program.visitCounts[at];
            return;
         }
      }
      int drawnBefore = pieceIndex;
      ZLayerMatrixStack stack = gui.getMatrixStack();
      stack.pushMatrix();
      boolean clipped = false;
      try {
         stack.translate(program.nodeX[at], program.nodeY[at]);
         float opacity = parentOpacity * program.layerAlphas[at];
         FlowTransform transform = program.transforms[at];
         if (transform != null) {
            applyTransform(stack, transform, program.nodeWidth[at], program.nodeHeight[at]);
         }
         // Only entries of this segment that intersect the piece are drawn or counted.
         if (program.layerIndices[at] == layer.segment && program.intersects(at, clipLeft, clipTop, clipRight, clipBottom)) {
            if (pieceIndex < resumePiece) {
               pieceIndex++;
            } else {
               // The clock is read only every timeoutFrames draws, or at every draw when a redraw
               // was requested.
               if (deadlineChecks
                     && (redrawRequested || drawsSinceCheck >= timeoutFrames)
                     && System.nanoTime() > budgetDeadline) {
                  deadlineHit = true;
                  return;
               }
               drawEntry(gui, layer, program, at, opacity);
            }
         }
         // Children are clipped to this entry's box when its visible flag is set.
         if (program.visibleFlags[at]) {
            listRenderer.pushClip(gui, 0.0F, 0.0F, program.nodeWidth[at], program.nodeHeight[at]);
            clipped = true;
         }
         int end = program.subtreeEnds[at];
         for (int child = at + 1; child < end && !deadlineHit; child = program.subtreeEnds[child]) {
            replayEntry(gui, layer, program, child, opacity);
         }
         // Counts are stored only for finished subtrees, since a resume relies on them to skip.
         if (!deadlineHit) {
            program.lastFrames[at] = replayToken;
            program.visitCounts[at] = pieceIndex - drawnBefore;
         }
      } finally {
         if (clipped) {
            listRenderer.popClip();
         }
         stack.popMatrix();
      }
   }

   /**
    * Marks that segments are being drawn; layers replayed afterwards skip the deadline checks unless
    * a redraw was requested.
    */
   void markDrawing() {
      drawing = true;
   }

   /**
    * Counts the draw for resuming and deadline checks. An image not yet available or a transfer
    * over its limit dirties the entry's bounds so it is redrawn next frame.
    */
   private void drawEntry(GuiContext gui, Layer layer, RenderQueue program, int at, float opacity) {
      pieceIndex++;
      drawsSinceCheck++;
      Consumer<SceneNode> hook = drawHook;
      if (hook != null) {
         hook.accept(program.nodes[at]);
      } else {
         float[] mask = program.getImageMask(at, maskBuffer);
         listRenderer.draw(gui, program.clipRegions[at], opacity, mask, mask == null ? null : program.imageMaskSources[at]);
         skippedDraws++;
      }
      boolean imageDeferred = TextureCache.consumeRedrawRequest();
      boolean maskDeferred = TransferLimiter.consumeExceeded();
      if (imageDeferred || maskDeferred) {
         int four = at * 4;
         layer.addDirtyBounds(
            program.bounds[four],
            program.bounds[four + 1],
            program.bounds[four + 2],
            program.bounds[four + 3]
         );
      }
   }

   /**
    * Transforms about the origin point: width 100 with originX 0.5 pivots at 50, after which the
    * translation, rotation in degrees and scale apply.
    */
   private static void applyTransform(ZLayerMatrixStack stack, FlowTransform transform, float width, float height) {
      float ox = width * transform.getOriginX();
      float oy = height * transform.getOriginY();
      stack.translate(ox + transform.getTranslateX(), oy + transform.getTranslateY());
      stack.rotate((float) Math.toRadians(transform.getRotation()));
      stack.scale(transform.getScaleX(), transform.getScaleY());
      stack.translate(-ox, -oy);
   }

   @Nullable
   TextureHandle getSegmentTexture(int segment) {
      Layer layer = getLayer(segment);
      if (layer == null) {
         return null;
      }
      // A non-root layer with no texture size and no embeds has nothing to show.
      if (segment != 0 && (layer.ringCols <= 0 || layer.ringRows <= 0) && layer.currentData.embeds.isEmpty()) {
         return null;
      }
      return layer.target.getHandle();
   }

   boolean hasSegmentContent(int segment) {
      return getSegmentTexture(segment) != null || hasEmbeds(segment);
   }

   boolean hasEmbeds(int segment) {
      Layer layer = getLayer(segment);
      return layer != null && !layer.currentData.embeds.isEmpty();
   }

   /**
    * Scissor rectangle in pixels for a scroll segment's viewport, clamped to the target, with y
    * flipped when the renderer needs it; width and height never go negative.
    */
   boolean computeSegmentRect(int segment, int[] out) {
      if (segment == 0) {
         return false;
      }
      Layer layer = getLayer(segment);
      if (layer == null || layer.kind != KIND_SEGMENT) {
         return false;
      }
      float s = pixelScale;
      int left = Math.max(0, (int) Math.floor(viewLeftOf(layer) * s));
      int top = Math.max(0, (int) Math.floor(viewTopOf(layer) * s));
      int right = Math.min(targetWidth, (int) Math.ceil(viewRightOf(layer) * s));
      int bottom = Math.min(targetHeight, (int) Math.ceil(viewBottomOf(layer) * s));
      out[0] = left;
      out[1] = DrawListRenderer.needsFlipY() ? DrawListRenderer.flipY(top, bottom, targetHeight) : top;
      out[2] = Math.max(0, right - left);
      out[3] = Math.max(0, bottom - top);
      return true;
   }

   @ProfileMethod
   void drawSegment(int segment, GuiContext gui, ISceneCollector collector, FlowRenderFeature feature) {
      drawSegmentWith(segment, gui, collector, feature, null);
   }

   void drawSegmentWith(
         int segment,
         GuiContext gui,
         ISceneCollector collector,
         FlowRenderFeature feature,
         @Nullable RenderBackend commands
   ) {
      activeCommands = commands;
      activeSegment = segment;
      markDrawing();
      // The root draws backdrop blur geometry, live backgrounds, its texture and embeds; other
      // layers draw the backdrop first when they are the backdrop layer.
      if (segment == 0) {
         if (!backdropPass) {
            submitBackdropGeometry(collector, feature);
         }
         rootLayer.target.setOpacity(1.0F);
         drawLiveBackgrounds(gui, collector);
         if (rootLayer.ringCols > 0 && rootLayer.ringRows > 0) {
            textureRect[0] = 0.0F;
            textureRect[1] = 0.0F;
            textureRect[2] = 0.0F;
            textureRect[3] = 0.0F;
            drawRootBackdrop();
            markLayerDirty(rootLayer);
            rootLayer.target.submit(collector);
            drawEmbeds(gui, rootLayer);
         } else {
            markLayerDirty(rootLayer);
            drawEmbeds(gui, rootLayer);
         }
         return;
      }
      Layer layer = getLayer(segment);
      if (layer == null) {
         return;
      }
      Frame frame = currentFrame;
      if (frame != null && layer == frame.backdropLayer && !backdropPass) {
         drawBackdrop(collector);
      }
      if (layer.kind == KIND_SEGMENT) {
         drawScrollLayer(layer);
      } else {
         drawCompositedLayer(layer);
      }
      markLayerDirty(layer);
      layer.target.submit(collector);
      drawEmbeds(gui, layer);
   }

   /**
    * Inside the backdrop pass, backdrop drawing and backdrop invalidation are suppressed; the flag
    * is reset in finally even if drawing throws.
    */
   void drawSegmentInPass(
         int segment,
         GuiContext gui,
         ISceneCollector collector,
         FlowRenderFeature feature,
         @Nullable RenderBackend commands
   ) {
      backdropPass = true;
      try {
         drawSegmentWith(segment, gui, collector, feature, commands);
      } finally {
         backdropPass = false;
      }
   }

   /**
    * Whether a childless, unpainted node covers the whole viewport with nothing but unrounded images
    * of a supported brush and has no clipping ancestor, so it can be drawn straight into the root.
    */
   private boolean canMergeBox(
         SceneNode node,
         DrawCommandList list,
         float left, float top,
         float right, float bottom
   ) {
      if (node.getChildCount() != 0 || list.size() == 0 || node.needsOffscreenRender() || node.getBackdropFilter() > 0.0F || viewWidth <= 0 || scale <= 0.0F) {
         return false;
      }
      // One pixel of slack in layout units, so 0.5 at scale 2.
      float slack = 1.0F / scale;
      if (left > slack || top > slack
            || right < viewWidth / scale - slack || bottom < viewHeight / scale - slack) {
         return false;
      }

      DrawCommandList.DrawCommandReader reader = commandReader.startReading(list);
      try {
         // Each command must have op 0, four floats, a brush and unrounded radii; anything else
         // rules out merging.
         while (reader.hasNext()) {
            if (reader.readOp() != 0) {
               return false;
            }
            reader.readFloat();
            reader.readFloat();
            reader.readFloat();
            reader.readFloat();
            Object brush = reader.readRef();
            Object radii = reader.readRef();
            if ((radii != null && !((CornerRadii) radii).isZero())
                  || !DrawListRenderer.isSupportedBrush(brush)) {
               return false;
            }
         }
      } finally {
         reader.release();
      }
      for (SceneNode parent = node.getParent().orElse(null); parent != null; parent = parent.getParent()
               .orElse(null)) {
         if (isClipping(parent)) {
            return false;
         }
      }
      return true;
   }

   private final DrawCommandList.DrawCommandReader commandReader = new DrawCommandList.DrawCommandReader();

   List<SceneNode> getOverlayNodes() {
      return overlayNodes;
   }

   /**
    * Draws every live background over the full target at its recorded position and opacity, or
    * hands the node to drawHook when set.
    */
   private void drawLiveBackgrounds(GuiContext gui, ISceneCollector collector) {
      Frame frame = currentFrame;
      if (frame == null || frame.liveBackgroundCount == 0 || targetWidth <= 0 || targetHeight <= 0) {
         return;
      }
      Consumer<SceneNode> hook = drawHook;
      ZLayerMatrixStack stack = gui.getMatrixStack();
      stack.pushMatrix();
      try {
         listRenderer.begin(
            activeCommands,
            collector,
            pixelScale,
            targetWidth,
            targetHeight,
            0,
            0,
            targetWidth,
            targetHeight
         );
         stack.setIdentity();
         stack.setZLayer(0);
         stack.scale(pixelScale, pixelScale);
         for (int ind = 0; ind < frame.liveBackgroundCount; ind++) {
            if (hook != null) {
               hook.accept(frame.liveBackgroundNodes[ind]);
            } else {
               stack.pushMatrix();
               try {
                  stack.translate(
                     frame.liveBackgroundParams[ind * 3],
                     frame.liveBackgroundParams[ind * 3 + 1]
                  );
                  listRenderer.draw(gui, frame.liveBackgrounds[ind], frame.liveBackgroundParams[ind * 3 + 2]);
               } finally {
                  stack.popMatrix();
               }
            }
         }
      } catch (RuntimeException exception) {
         log.error("Flow live background failed", exception);
      } finally {
         listRenderer.finish();
         stack.popMatrix();
      }
   }

   /**
    * Places the root texture at its pixel origin, using only the ring's part of a possibly larger
    * texture, with v running upward.
    */
   private void drawRootBackdrop() {
      Layer root = rootLayer;
      int width = targetWidth;
      int height = targetHeight;
      if (root.ringCols <= 0 || root.ringRows <= 0 || width <= 0 || height <= 0) {
         return;
      }
      float s = pixelScale;
      float left = Math.round(root.originX * s);
      float top = Math.round(root.originY * s);
      float right = left + root.ringCols;
      float bottom = top + root.ringRows;
      float textureWidth = Math.max(root.ringCols, root.target.getWidth());
      float textureHeight = Math.max(root.ringRows, root.target.getHeight());
      float[] corners = this.corners;
      corners[0] = left / width * 2.0F - 1.0F;
      corners[1] = 1.0F - top / height * 2.0F;
      corners[2] = right / width * 2.0F - 1.0F;
      corners[3] = corners[1];
      corners[4] = corners[2];
      corners[5] = 1.0F - bottom / height * 2.0F;
      corners[6] = corners[0];
      corners[7] = corners[5];
      root.target.setCorner(corners, 0.0F, root.ringCols / textureWidth, 1.0F,
         1.0F - root.ringRows / textureHeight,
         textureRect
      );
   }

   /**
    * Converts content bounds to pixels, widened by one pixel and clamped to the target size.
    * Returns false when nothing of the content lies inside the target.
    */
   static boolean clipToTexture(
         float contentLeft,
         float contentTop,
         float contentRight,
         float contentBottom,
         float scale,
         int width,
         int height,
         float[] out
   ) {
      // Content bounds in pixels widened by one: left 10.2 at scale 2 gives floor(20.4) minus 1,
      // so 19, never below 0.
      out[0] = Math.max(0.0F, (float) Math.floor(contentLeft * scale) - 1.0F);
      out[1] = Math.max(0.0F, (float) Math.floor(contentTop * scale) - 1.0F);
      out[2] = Math.min(width, (float) Math.ceil(contentRight * scale) + 1.0F);
      out[3] = Math.min(height, (float) Math.ceil(contentBottom * scale) + 1.0F);
      return out[0] < out[2] && out[1] < out[3];
   }

   /**
    * A layer with no texture size or at most MIN_OPACITY is hidden. Otherwise its rectangle, moved
    * by its motion, goes through the transform chain into device coordinates, with its mask and
    * clips applied.
    */
   private void drawCompositedLayer(Layer layer) {
      if (layer.ringCols <= 0 || layer.ringRows <= 0) {
         layer.target.setOpacity(0.0F);
         return;
      }
      LayerData data = layer.currentData;
      float opacity = layer.owner == null ? 1.0F : data.opacity;
      layer.target.setOpacity(opacity);
      if (opacity <= MIN_OPACITY) {
         return;
      }

      float s = pixelScale;
      float screenX = layer.originX - layer.motionX;
      float screenY = layer.originY - layer.motionY;
      float right = screenX + layer.ringCols / s;
      float bottom = screenY + layer.ringRows / s;
      corners[0] = screenX;
      corners[1] = screenY;
      corners[2] = right;
      corners[3] = screenY;
      corners[4] = right;
      corners[5] = bottom;
      corners[6] = screenX;
      corners[7] = bottom;

      applyChainTransforms(data);
      mapToNdc(corners);

      float textureWidth = Math.max(layer.ringCols, layer.target.getWidth());
      float textureHeight = Math.max(layer.ringRows, layer.target.getHeight());
      textureRect[0] = textureWidth;
      textureRect[1] = screenX * s;
      textureRect[2] = -textureHeight;
      textureRect[3] = screenY * s + textureHeight;
      if (layer.owner != null) {
         applyClipRects(layer);
      }
      layer.target.setCorner(
         corners,
         0.0F,
         layer.ringCols / textureWidth,
         1.0F,
         1.0F - layer.ringRows / textureHeight,
         textureRect
      );
   }

   /**
    * The visible area is the viewport in content pixels, intersected with the tile window and the
    * content size, split where it wraps in the ring. Each part is mapped back to screen space and
    * transformed.
    */
   private void drawScrollLayer(Layer layer) {
      if (layer.owner == null || layer.ringCols <= 0 || layer.ringRows <= 0) {
         layer.target.setOpacity(0.0F);
         return;
      }
      LayerData data = layer.currentData;
      float opacity = data.opacity;
      layer.target.setOpacity(opacity);
      if (opacity <= MIN_OPACITY) {
         return;
      }

      float s = pixelScale;
      int ringCols = layer.ringCols;
      int ringRows = layer.ringRows;
      float viewportLeft = viewLeftOf(layer);
      float viewportTop = viewTopOf(layer);
      float viewLeftCol = (viewportLeft + layer.motionX - layer.originX) * s;
      float viewTopRow = (viewportTop + layer.motionY - layer.originY) * s;
      float viewRightCol = (viewRightOf(layer) + layer.motionX - layer.originX) * s;
      float viewBottomRow = (viewBottomOf(layer) + layer.motionY - layer.originY) * s;
      float left = Math.max(viewLeftCol, Math.max(0, layer.tileLeft));
      float top = Math.max(viewTopRow, Math.max(0, layer.tileTop));
      float right = Math.min(viewRightCol, Math.min(layer.contentCols, layer.tileRight));
      float bottom = Math.min(viewBottomRow, Math.min(layer.contentRows, layer.tileBottom));
      if (left >= right || top >= bottom) {
         return;
      }
      applyClipRects(layer);
      float[] quads = quadBuffer;
      int count = ViewportMath.tileRingRectsLimited(left, top, right, bottom, ringCols, ringRows, quads);
      for (int ind = 0; ind < count; ind++) {
         int at = ind * 6;
         float lapX = quads[at + 4];
         float lapY = quads[at + 5];
         float texLeft = quads[at] - lapX;
         float texTop = quads[at + 1] - lapY;
         float texRight = quads[at + 2] - lapX;
         float texBottom = quads[at + 3] - lapY;

         float screenLeft = viewportLeft + (quads[at] - viewLeftCol) / s;
         float screenTop = viewportTop + (quads[at + 1] - viewTopRow) / s;
         float screenRight = viewportLeft + (quads[at + 2] - viewLeftCol) / s;
         float screenBottom = viewportTop + (quads[at + 3] - viewTopRow) / s;
         corners[0] = screenLeft;
         corners[1] = screenTop;
         corners[2] = screenRight;
         corners[3] = screenTop;
         corners[4] = screenRight;
         corners[5] = screenBottom;
         corners[6] = screenLeft;
         corners[7] = screenBottom;

         applyChainTransforms(data);
         mapToNdc(corners);
         textureRect[0] = ringCols;
         textureRect[1] = screenLeft * s - texLeft;
         textureRect[2] = -ringRows;
         textureRect[3] = screenTop * s + ringRows - texTop;
         layer.target.setCorner(
            corners,
            texLeft / ringCols,
            texRight / ringCols,
            1.0F - texTop / ringRows,
            1.0F - texBottom / ringRows,
            textureRect
         );
      }

   }

   /**
    * Sets the rounded mask in pixels, moved by its layer's motion, then the intersection of all
    * clip rectangles, starting from ±1e7.
    */
   private void applyClipRects(Layer layer) {
      LayerData data = layer.currentData;
      if (!data.hasMask) {
         return;
      }
      float s = pixelScale;
      float deltaX = layerDeltaX(data.maskSource);
      float deltaY = layerDeltaY(data.maskSource);
      float maskLeft = data.maskLeft - deltaX;
      float maskTop = data.maskTop - deltaY;
      float width = (data.maskRight - deltaX - maskLeft) * s;
      float height = (data.maskBottom - deltaY - maskTop) * s;
      CornerRadii radii = data.maskRadii;
      float max = Math.min(width, height) / 2.0F;
      radiiBuffer[0] = scaleRadius(radii == null ? 0.0F : radii.topLeft, max, s);
      radiiBuffer[1] = scaleRadius(radii == null ? 0.0F : radii.topRight, max, s);
      radiiBuffer[2] = scaleRadius(radii == null ? 0.0F : radii.bottomRight, max, s);
      radiiBuffer[3] = scaleRadius(radii == null ? 0.0F : radii.bottomLeft, max, s);
      layer.target.setMask(maskLeft * s, maskTop * s, width, height, radiiBuffer);
      if (data.clipCount == 0) {
         return;
      }
      float left = -1.0e7F;
      float top = -1.0e7F;
      float right = 1.0e7F;
      float bottom = 1.0e7F;
      for (int ind = 0; ind < data.clipCount; ind++) {
         Layer source = data.clipSources[ind];
         float clipX = layerDeltaX(source);
         float clipY = layerDeltaY(source);
         int at = ind * 4;
         left = Math.max(left, (data.clipRects[at] - clipX) * s);
         top = Math.max(top, (data.clipRects[at + 1] - clipY) * s);
         right = Math.min(right, (data.clipRects[at + 2] - clipX) * s);
         bottom = Math.min(bottom, (data.clipRects[at + 3] - clipY) * s);
      }
      layer.target.setClipRect(left, top, right, bottom);
   }

   /**
    * Scales the radius to pixels and caps it: radius 8 at scale 2 with a max of 12 gives 12.
    */
   private static float scaleRadius(float value, float max, float scale) {
      if (value <= 0.0F) {
         return 0.0F;
      }
      return value == Float.MAX_VALUE ? max : Math.min(value * scale, max);
   }

   /**
    * Outside any group the full cumulative opacity is used. Inside a group it multiplies only up
    * to the group owner, and a grouped root itself draws at 1, since the group opacity is applied
    * when the group target is drawn.
    */
   private float computeGroupOpacity(LayerData data, Layer layer, SceneNode owner, long gen) {
      Layer group = data.groupLayer;
      SceneNode stop = group == null ? null : group.owner;
      if (stop == null && !layer.family.dataFor(gen).grouped) {
         return computeOpacity(owner);
      }
      if (stop == null) {
         stop = layer.owner;
      }
      float opacity = 1.0F;
      for (SceneNode node = owner; node != null && node != stop; node = node.getParent().orElse(null)) {
         opacity *= getOpacity(node);
      }
      return opacity;
   }

   /**
    * For a grouped layer, the segment just past its subtree; -1 otherwise.
    */
   int getBackdropRing(int segment) {
      if (segment == 0) {
         return -1;
      }
      Layer layer = getLayer(segment);
      return layer != null && layer.grouped ? layer.currentData.endIndex + 1 : -1;
   }

   @Nullable TextureHandle getLayerTextureAt(int segment) {
      Layer layer = getLayer(segment);
      FlowLayer target = layer == null ? null : layer.getTarget();
      return target == null ? null : target.getHandle();
   }

   /**
    * Draws a group target over the whole screen at the group opacity.
    */
   void submitSegmentTarget(int segment, ISceneCollector collector) {
      if (segment == 0) {
         return;
      }
      Layer layer = getLayer(segment);
      FlowLayer target = layer == null ? null : layer.getTarget();
      if (target == null || layer.owner == null) {
         return;
      }
      target.setOpacity(layer.currentData.groupOpacity);
      textureRect[0] = 0.0F;
      textureRect[1] = 0.0F;
      textureRect[2] = 0.0F;
      textureRect[3] = 0.0F;
      target.setCorner(UNIT_QUAD, 0.0F, 1.0F, 1.0F, 0.0F, textureRect);
      target.submit(collector);
   }

   /**
    * Get opacity with caching to avoid recomputation. Returns the cached value if already computed
    * this tree generation, otherwise recursively computes.
    */
   private float computeOpacity(SceneNode owner) {
      TextLayoutState state = owner.getLayoutState();
      if (state.flagGeneration == treeGeneration) {
         return state.charSpacing;
      }

      SceneNode parent = owner.getParent().orElse(null);
      float opacity = getOpacity(owner) * (parent == null ? 1.0F : computeOpacity(parent));
      boolean transformed = !owner.getTransform().isIdentity()
            || (parent != null && parent.getLayoutState().cascadeMode);

      state.flagGeneration = treeGeneration;
      state.charSpacing = opacity;
      state.cascadeMode = transformed;
      return opacity;
   }

   /**
    * Returns whether this node or any of its ancestors has a transform applied.
    */
   private boolean hasTransformedChain(SceneNode owner) {
      computeOpacity(owner);
      return owner.getLayoutState().cascadeMode;
   }

   private static float finiteOrZero(float value) {
      return Float.isNaN(value) || Float.isInfinite(value) ? 0.0F : value;
   }

   /**
    * Layout units to device coordinates with y up: x 100 at scale 2 on an 800 pixel target gives
    * -0.5, and y 0 gives 1.
    */
   private void mapToNdc(float[] points) {
      for (int corner = 0; corner < 8; corner += 2) {
         points[corner] =
               points[corner] * pixelScale / targetWidth * 2.0F - 1.0F;
         points[corner + 1] =
               1.0F - (points[corner + 1] * pixelScale / targetHeight) * 2.0F;
      }
   }

   /**
    * Applies the layer's chain, innermost first, to the corners in place, each around its box
    * moved by its layer's motion.
    */
   private void applyChainTransforms(LayerData data) {
      for (int ind = 0; ind < data.transformCount; ind++) {
         Layer source = data.transformSources[ind];
         int at = ind * 4;
         float boxX = data.transformBoxes[at] - motionXOf(source);
         float boxY = data.transformBoxes[at + 1] - motionYOf(source);
         float width = data.transformBoxes[at + 2];
         float height = data.transformBoxes[at + 3];
         FlowTransform transform = data.transforms[ind];
         for (int point = 0; point < 8; point += 2) {
            transform.transformPoint(corners[point] - boxX, corners[point + 1] - boxY, width, height,
               corners, point
            );
            corners[point] += boxX;
            corners[point + 1] += boxY;
         }
      }
   }

   /**
    * Falls back to the recorded shift for a layer not committed in the applied frame.
    */
   private float motionXOf(@Nullable Layer source) {
      return source == null
            ? 0.0F
            : source.dataGen == appliedFrameGen ? source.motionX : source.currentData.shiftX;
   }

   private float motionYOf(@Nullable Layer source) {
      return source == null
            ? 0.0F
            : source.dataGen == appliedFrameGen ? source.motionY : source.currentData.shiftY;
   }

   private final float[] quadBuffer = new float[24];

   /**
    * Returns 0 when no viewport is needed, -1 when the clips leave nothing so the embed is
    * skipped, and 1 after narrowing the viewport. Batched geometry is flushed first so it is not
    * drawn with the new viewport.
    */
   private int prepareEmbed(GuiContext context, Embed embed) {
      RenderBackend commands = activeCommands;
      if (commands == null || embed.clipSources.length == 0) {
         return 0;
      }
      float left = Float.NEGATIVE_INFINITY;
      float top = Float.NEGATIVE_INFINITY;
      float right = Float.POSITIVE_INFINITY;
      float bottom = Float.POSITIVE_INFINITY;
      for (int ind = 0; ind < embed.clipSources.length; ind++) {
         Layer source = embed.clipSources[ind];
         float deltaX = layerDeltaX(source);
         float deltaY = layerDeltaY(source);
         int at = ind * 4;
         left = Math.max(left, embed.clipRects[at] - deltaX);
         top = Math.max(top, embed.clipRects[at + 1] - deltaY);
         right = Math.min(right, embed.clipRects[at + 2] - deltaX);
         bottom = Math.min(bottom, embed.clipRects[at + 3] - deltaY);
      }
      float s = pixelScale;
      int x0 = Math.max(0, (int) Math.floor(left * s));
      int y0 = Math.max(0, (int) Math.floor(top * s));
      int x1 = Math.min(targetWidth, (int) Math.ceil(right * s));
      int y1 = Math.min(targetHeight, (int) Math.ceil(bottom * s));
      x1 = Math.max(x0, x1);
      y1 = Math.max(y0, y1);
      if (x1 == x0 || y1 == y0) {
         return -1;
      }
      renderGeometry(context.getSceneCollector(), commands);
      int y = DrawListRenderer.needsFlipY() ? DrawListRenderer.flipY(y0, y1, targetHeight) : y0;
      commands.setViewport(x0, y, x1 - x0, y1 - y0);
      return 1;
   }

   /**
    * Restores the scroll segment's scissor, or ends the frame when the segment has none.
    */
   private void restoreEmbedClip(GuiContext context) {
      RenderBackend commands = activeCommands;
      if (commands == null) {
         return;
      }
      renderGeometry(context.getSceneCollector(), commands);
      if (computeSegmentRect(activeSegment, scissorRect)) {
         commands.setViewport(scissorRect[0], scissorRect[1], scissorRect[2], scissorRect[3]);
      } else {
         commands.endFrame();
      }
   }

   private static void renderGeometry(ISceneCollector collector, RenderBackend commands) {
      if (collector instanceof SceneBatcher) {
         ((SceneBatcher) collector).render(commands);
         ((SceneBatcher) collector).clearGeometry();
      }
   }

   /**
    * Forward transforms up the whole chain, then the axis-aligned bounds of the resulting quad.
    */
   private void computeNodeBounds(SceneNode node, float[] out) {
      TextLayoutState state = node.getLayoutState();
      float left = stateLeft(state);
      float top  = stateTop(state);
      float right = left + finiteOrZero(node.getLayoutWidth());
      float bottom = top + finiteOrZero(node.getLayoutHeight());
      if (!hasTransformedChain(node)) {
         out[0] = left;
         out[1] = top;
         out[2] = right;
         out[3] = bottom;
         return;
      }
      float[] points = pointBuffer;
      setQuad(points, left, top, right, bottom);
      for (SceneNode current = node; current != null; current = current.getParent().orElse(null)) {
         transformQuad(current, points);
      }
      quadToRect(points, out);
   }

   /**
    * Collects ancestors from the owner up to, but not including, top, then applies their inverse
    * transforms outermost first, mapping the rectangle into the owner's space.
    */
   private void transformBounds(SceneNode owner, SceneNode top, float[] rect) {
      if (owner == top || !hasTransformedChain(owner)) {
         return;
      }
      int count = 0;
      for (SceneNode node = owner; node != null && node != top; node = node.getParent().orElse(null)) {
         if (count == ancestorStack.length) {
            ancestorStack = Arrays.copyOf(ancestorStack, count * 2);
         }
         ancestorStack[count++] = node;
      }
      float[] points = pointBuffer;
      setQuad(points, rect[0], rect[1], rect[2], rect[3]);
      boolean moved = false;
      for (int ind = count - 1; ind >= 0; ind--) {
         SceneNode node = ancestorStack[ind];
         ancestorStack[ind] = null;
         FlowTransform transform = node.getTransform();
         if (transform.isIdentity()) {
            continue;
         }
         TextLayoutState state = node.getLayoutState();
         float width = finiteOrZero(node.getLayoutWidth());
         float height = finiteOrZero(node.getLayoutHeight());
         for (int point = 0; point < 8; point += 2) {
            transform.inverseTransformPoint(
               points[point] - stateLeft(state), points[point + 1] - stateTop(state),
               width, height, points, point
            );
            points[point] += stateLeft(state);
            points[point + 1] += stateTop(state);
         }
         moved = true;
      }
      if (moved) {
         quadToRect(points, rect);
      }
   }

   private static void setQuad(float[] points, float left, float top, float right, float bottom) {
      points[0] = left;
      points[1] = top;
      points[2] = right;
      points[3] = top;
      points[4] = right;
      points[5] = bottom;
      points[6] = left;
      points[7] = bottom;
   }

   private static void quadToRect(float[] points, float[] out) {
      out[0] = Math.min(Math.min(points[0], points[2]), Math.min(points[4], points[6]));
      out[1] = Math.min(Math.min(points[1], points[3]), Math.min(points[5], points[7]));
      out[2] = Math.max(Math.max(points[0], points[2]), Math.max(points[4], points[6]));
      out[3] = Math.max(Math.max(points[1], points[3]), Math.max(points[5], points[7]));
   }

   void drawPendingLayer(Layer layer) {
      if (layer.kind == KIND_SEGMENT) {
         drawScrollLayer(layer);
      } else {
         drawCompositedLayer(layer);
      }
   }

   private static void transformQuad(SceneNode node, float[] points) {
      FlowTransform transform = node.getTransform();
      if (transform.isIdentity()) {
         return;
      }
      TextLayoutState state = node.getLayoutState();
      float boxX = stateLeft(state);
      float boxY = stateTop(state);
      float width = node.getLayoutWidth();
      float height = node.getLayoutHeight();
      for (int point = 0; point < points.length; point += 2) {
         transform.transformPoint(points[point] - boxX, points[point + 1] - boxY, width, height,
            points, point
         );
         points[point] += boxX;
         points[point + 1] += boxY;
      }
   }

   /**
    * Blur geometry is rebuilt only when a node's rectangle changed since it was cached.
    */
   private void submitBackdropGeometry(ISceneCollector collector, FlowRenderFeature feature) {
      Frame frame = currentFrame;
      if (frame == null) {
         return;
      }
      for (int ind = 0; ind < frame.clipCount; ind++) {
         SceneNode node = frame.clipNodes[ind];
         int at = ind * 4;
         float left = frame.clipRects[at];
         float top = frame.clipRects[at + 1];
         float right = frame.clipRects[at + 2];
         float bottom = frame.clipRects[at + 3];
         float[] rect = clipRectCache.get(node);
         QuadGeometry quad = clipQuadCache.get(node);
         if (quad == null || rect == null
               || left != rect[0] || top != rect[1] || right != rect[2] || bottom != rect[3]) {
            quad = feature.buildBackdropBlur(left, top, right, bottom, targetWidth, targetHeight);
            clipQuadCache.put(node, quad);
            clipRectCache.put(node, new float[]{left, top, right, bottom});
         }
         if (quad != null) {
            collector.submitGeometry(quad);
         }
      }
   }

   /**
    * Embeds draw at the frame's layout scale.
    */
   private void drawEmbeds(GuiContext context, Layer layer) {
      List<Embed> embeds = layer.currentData.embeds;
      if (embeds.isEmpty()) {
         return;
      }
      ZLayerMatrixStack stack = context.getMatrixStack();
      stack.pushMatrix();
      stack.scale(embedScale, embedScale);
      try {
         drawEmbedList(context, stack, embeds);
      } finally {
         stack.popMatrix();
      }
   }

   /**
    * Each embed gets its own z layer, its transforms outermost first around motion-corrected
    * boxes, then its position; a failing embed is logged and its clip restored.
    */
   private void drawEmbedList(GuiContext context, ZLayerMatrixStack stack, List<Embed> embeds) {
      int count = embeds.size();
      for (int ind = 0; ind < count; ind++) {
         Embed embed = embeds.get(ind);
         int clipping = prepareEmbed(context, embed);
         if (clipping < 0) {
            continue;
         }
         stack.pushMatrix();
         try {
            stack.setZLayer(1 + ind);
            for (int at = 0; at < embed.transforms.length; at++) {
               Layer source = embed.transformSources[at];
               float boxX = embed.transformBoxes[at * 4] - motionXOf(source);
               float boxY = embed.transformBoxes[at * 4 + 1] - motionYOf(source);
               stack.translate(boxX, boxY);
               applyTransform(stack, embed.transforms[at], embed.transformBoxes[at * 4 + 2],
                  embed.transformBoxes[at * 4 + 3]
               );
               stack.translate(-boxX, -boxY);
            }
            stack.translate(
               embed.originX - motionXOf(embed.sourceLayer),
               embed.originY - motionYOf(embed.sourceLayer)
            );
            embed.draw.submit(context, embed.opacity);
         } catch (RuntimeException exception) {
            log.error("A flow GPU embed failed to draw", exception);
         } finally {
            stack.popMatrix();
            if (clipping > 0) {
               restoreEmbedClip(context);
            }
         }
      }
   }

   /**
    * Detaches a node from the compositor: its old box is kept as damage, its own layers are
    * discarded and any mask links to or from it are cleared.
    */
   public void removeNode(SceneNode node) {
      TextLayoutState state = node.getLayoutState();
      Layer layer = state.hover;
      if (state.closed && layer != null && !layer.removed) {
         // Kept as retained bounds, so the damage survives until the next walk commits it.
         layer.addRetainBounds(state.boundsLeft, state.boundsTop, state.boundsRight, state.boundsBottom);
      }
      // The node's own layer and its continuations leave the paint order at once and are released
      // with the next applied frame.
      Layer owned = ownedLayers.remove(node);
      if (owned != null) {
         layerOrder.remove(owned);
         for (int ind = 0; ind < owned.continuations.size(); ind++) {
            layerOrder.remove(owned.continuations.get(ind));
         }
         discardLayer(owned);
      }
      SceneNode maskedImage = state.endNode;
      if (maskedImage != null) {
         clearMaskState(maskedImage.getLayoutState());
         state.endNode = null;
      }
      SceneNode maskOwner = state.startNode;
      if (maskOwner != null) {
         maskOwner.getLayoutState().endNode = null;
         clearMaskState(state);
      }
      state.close();
      state.hover = null;
   }

   /**
    * Whether this node creates a clipping context for its descendants.
    *
    * @param node node to test
    * @return whether the node clips its content
    */
   static boolean isClipping(SceneNode node) {
      return node instanceof Marker3 ||
            node.getOptional(SceneNode.OVERFLOW).orElse(YogaOverflow.VISIBLE) != YogaOverflow.VISIBLE;
   }

   /**
    * Gets the opacity value for this node.
    *
    * @param node node to read
    * @return the node's opacity, 1 when no opacity is set, or 0 when it is not displayed
    */
   static float getOpacity(SceneNode node) {
      // A hidden node counts as fully transparent.
      if (node.getDisplay() == YogaDisplay.NONE) {
         return 0.0F;
      }
      Optional<Float> opacity = node.getOptional(SceneNode.OPACITY);
      return opacity.isPresent() ? opacity.get() : 1.0F;
   }

   private static SceneNode[] sortedChildren(SceneNode node) {
      return ZOrderSorter.sortChildren(node);
   }

   /**
    * Releases every texture, including layers still waiting in either frame's discard list.
    */
   @Override
   public void close() {
      rootLayer.close();
      for (Layer layer : ownedLayers.values()) {
         layer.close();
      }
      for (Layer layer : discardedLayers) {
         layer.close();
      }
      for (Frame frame : frames) {
         for (int ind = 0; ind < frame.discarded.size(); ind++) {
            frame.discarded.get(ind).close();
         }
      }
      discardedLayers.clear();
      ownedLayers.clear();
      layerOrder.clear();
      dirtyLayers.clear();
      backdropNodes.clear();
      clipQuadCache.clear();
      clipRectCache.clear();
      backdropTarget.close();
      maskTarget.close();
      textureCache.close();
      listRenderer.close();
   }

   /**
    * Six ints per piece: left, top, right, bottom and the column and row shift to content pixels.
    */
   static final int MAX_PIECE_FIELDS = 6;

   static final int ENTRY_0 = 0;
   static final int ENTRY_1 = 1;
   static final int ENTRY_2 = 2;
   static final int ENTRY_3 = 3;
   static final int ENTRY_4 = 4;
   static final int ENTRY_5 = 5;

   /**
    * Texture and walk state for one segment. A family root has family set to itself and holds the
    * clip tree and continuations; a continuation points at its family and draws its own part of
    * the family's subtree.
    */
   static final class Layer implements AutoCloseable {
      final @Nullable SceneNode owner;
      final int kind;
      final Layer family;
      final int segment;
      final FlowLayer target = new FlowLayer();
      final List<SceneNode> nodes = new ArrayList<>();
      final ClipTree clipTree = new ClipTree();
      final List<Layer> continuations;

      /**
       * The family plus continuations reached in the current walk; trimContinuations drops the
       * rest.
       */
      int segmentCount = 1;
      int endIndex;

      /**
       * Union of everything pushed into this family, including child layers' damage, passed up by
       * updateLayerBounds.
       */
      float damageMinX;
      float damageMinY;
      float damageMaxX;
      float damageMaxY;

      boolean visited;

      boolean removed;

      /**
       * Set on a full walk or for transformed content, then handed to the frame data and cleared.
       */
      boolean fullRedraw = true;

      float shiftX;
      float shiftY;

      float viewLeft;
      float viewTop;
      float viewRight;
      float viewBottom;

      /**
       * Regions to repaint gathered in the walk; pending bounds wait for the next walk's
       * commitBounds.
       */
      float paintMinX = Float.POSITIVE_INFINITY;
      float paintMinY = Float.POSITIVE_INFINITY;
      float paintMaxX = Float.NEGATIVE_INFINITY;
      float paintMaxY = Float.NEGATIVE_INFINITY;

      private float pendingMinX = Float.POSITIVE_INFINITY;
      private float pendingMinY = Float.POSITIVE_INFINITY;
      private float pendingMaxX = Float.NEGATIVE_INFINITY;
      private float pendingMaxY = Float.NEGATIVE_INFINITY;

      /**
       * Extent of the content drawn into this layer, which decides its texture size.
       */
      float boundsMinX;
      float boundsMinY;
      float boundsMaxX;
      float boundsMaxY;

      boolean boundsUnreliable;

      /**
       * Layers of this layer's subtree in paint order, re-appended when the layer is reused.
       */
      final List<Layer> subtreeLayers = new ArrayList<>(0);

      int anchorIndex;

      boolean reusable;

      @Nullable Layer parentFamily;

      float unitX;
      float unitY;

      float widthAtLayout;
      float heightAtLayout;

      boolean underTransform;

      boolean prefixLive;

      long treeGen = -1L;

      @Nullable RenderQueue renderProgram;
      @Nullable RenderQueue spareProgram;

      /**
       * Frame data per generation parity; EMPTY until the first commit.
       */
      final LayerData[] frameData = new LayerData[2];
      LayerData currentData = LayerData.EMPTY;

      long dataGen = -1L;

      boolean closed;

      float motionX;
      float motionY;

      /**
       * Damage in content units waiting for a replay.
       */
      float dirtyMinX = Float.POSITIVE_INFINITY;
      float dirtyMinY = Float.POSITIVE_INFINITY;
      float dirtyMaxX = Float.NEGATIVE_INFINITY;
      float dirtyMaxY = Float.NEGATIVE_INFINITY;
      boolean fullRepaint = true;

      int[] pieces = new int[4 * MAX_PIECE_FIELDS];
      int pieceCount;

      boolean queued;
      boolean grouped;

      @Nullable Layer groupLayer;
      private @Nullable FlowLayer groupTarget;
      /**
       * Content coordinate at the texture's pixel 0, and the pixels of the texture actually used.
       */
      float originX;
      float originY;
      int ringCols;
      int ringRows;
      int contentCols;
      int contentRows;
      /**
       * Window of content pixels the scroll ring held last frame.
       */
      int tileLeft;
      int tileTop;
      int tileRight;
      int tileBottom;

      /**
       * Set after a replay completes; cleared when targets are reset.
       */
      boolean painted;

      boolean repainted;
      int resumeAt = -1;
      int resumeOffset;
      long resumeToken;
      int[] savedPieces = new int[0];
      int savedCount;

      boolean drawingNow;

      boolean cacheable;
      int[] cachedPieces = new int[0];
      int cachedCount;

      int cacheHits;

      int retryCount;

      /**
       * Builds a family root as segment 0 that owns its continuation list.
       */
      Layer(@Nullable SceneNode owner, int kind) {
         this.owner = owner;
         this.kind = kind;
         this.family = this;
         this.segment = 0;
         this.continuations = new ArrayList<>(0);
      }

      /**
       * Continuation segment of a layer family, drawing its own part of the family's subtree.
       */
      Layer(Layer family, int segment) {
         this.owner = family.owner;
         this.kind = family.kind;
         this.family = family;
         this.segment = segment;
         this.continuations = Collections.emptyList();
      }

      /**
       * Only a group layer whose subtree used continuations can become an opacity group.
       */
      boolean isGroupRoot() {
         return kind == KIND_CHILDREN && segment == 0 && segmentCount > 1;
      }

      FlowLayer ensureTarget() {
         FlowLayer target = groupTarget;
         if (target == null) {
            target = new FlowLayer();
            groupTarget = target;
         }
         return target;
      }

      @Nullable
      FlowLayer getTarget() {
         return groupTarget;
      }

      void releaseTarget() {
         if (groupTarget != null) {
            groupTarget.close();
            groupTarget = null;
         }
      }

      boolean isRootLayer() {
         return owner == null && segment == 0;
      }

      LayerData dataFor(long gen) {
         int slot = (int) (gen & 1L);
         LayerData frame = frameData[slot];
         if (frame == null) {
            frame = new LayerData();
            frameData[slot] = frame;
         }
         return frame;
      }

      void resetVisit() {
         visited = false;
         for (int ind = 0; ind < continuations.size(); ind++) {
            continuations.get(ind).visited = false;
         }
      }

      /**
       * The redraw flag only accumulates. The clip tree and damage reset only for a family root,
       * and retained bounds become the paint bounds.
       */
      void resetBounds(boolean fullRedraw) {
         this.fullRedraw |= fullRedraw;
         nodes.clear();
         if (family == this) {
            clipTree.reset();
            segmentCount = 1;
            damageMinX = Float.POSITIVE_INFINITY;
            damageMinY = Float.POSITIVE_INFINITY;
            damageMaxX = Float.NEGATIVE_INFINITY;
            damageMaxY = Float.NEGATIVE_INFINITY;
         }
         commitBounds();
         boundsMinX = Float.POSITIVE_INFINITY;
         boundsMinY = Float.POSITIVE_INFINITY;
         boundsMaxX = Float.NEGATIVE_INFINITY;
         boundsMaxY = Float.NEGATIVE_INFINITY;
         boundsUnreliable = false;
      }

      void commitBounds() {
         paintMinX = pendingMinX;
         paintMinY = pendingMinY;
         paintMaxX = pendingMaxX;
         paintMaxY = pendingMaxY;
         pendingMinX = Float.POSITIVE_INFINITY;
         pendingMinY = Float.POSITIVE_INFINITY;
         pendingMaxX = Float.NEGATIVE_INFINITY;
         pendingMaxY = Float.NEGATIVE_INFINITY;
      }

      /**
       * Maps a piece back to content units: column 100 at scale 2 with originX 10 and no shift
       * gives 60.
       */
      void computePieceRect(int index, float scale, float[] out) {
         int at = index * MAX_PIECE_FIELDS;
         out[0] = pieces[at] / scale + originX + pieces[at + 4] / scale;
         out[1] = pieces[at + 1] / scale + originY + pieces[at + 5] / scale;
         out[2] = pieces[at + 2] / scale + originX + pieces[at + 4] / scale;
         out[3] = pieces[at + 3] / scale + originY + pieces[at + 5] / scale;
      }

      void addPiece(int left, int top, int right, int bottom, int colShift, int rowShift) {
         int at = pieceCount * MAX_PIECE_FIELDS;
         if (at + MAX_PIECE_FIELDS > pieces.length) {
            pieces = Arrays.copyOf(pieces, pieces.length * 2);
         }
         pieces[at] = left;
         pieces[at + 1] = top;
         pieces[at + 2] = right;
         pieces[at + 3] = bottom;
         pieces[at + 4] = colShift;
         pieces[at + 5] = rowShift;
         pieceCount++;
      }

      /**
       * Boxes with NaN are ignored; an empty union is +infinity to -infinity.
       */
      void addDamage(float left, float top, float right, float bottom) {
         if (hasNaN(left, top, right, bottom)) {
            return;
         }
         damageMinX = Math.min(damageMinX, left);
         damageMinY = Math.min(damageMinY, top);
         damageMaxX = Math.max(damageMaxX, right);
         damageMaxY = Math.max(damageMaxY, bottom);
      }

      void addPaintBounds(float left, float top, float right, float bottom) {
         if (hasNaN(left, top, right, bottom)) {
            return;
         }
         paintMinX = Math.min(paintMinX, left);
         paintMinY = Math.min(paintMinY, top);
         paintMaxX = Math.max(paintMaxX, right);
         paintMaxY = Math.max(paintMaxY, bottom);
      }

      /**
       * Bounds kept aside for the next walk, when {@link #commitBounds} turns them into paint
       * bounds.
       */
      void addRetainBounds(float left, float top, float right, float bottom) {
         if (hasNaN(left, top, right, bottom)) {
            return;
         }
         pendingMinX = Math.min(pendingMinX, left);
         pendingMinY = Math.min(pendingMinY, top);
         pendingMaxX = Math.max(pendingMaxX, right);
         pendingMaxY = Math.max(pendingMaxY, bottom);
      }

      void addDirtyBounds(float left, float top, float right, float bottom) {
         if (hasNaN(left, top, right, bottom)) {
            return;
         }
         dirtyMinX = Math.min(dirtyMinX, left);
         dirtyMinY = Math.min(dirtyMinY, top);
         dirtyMaxX = Math.max(dirtyMaxX, right);
         dirtyMaxY = Math.max(dirtyMaxY, bottom);
      }

      void clearDirtyBounds() {
         dirtyMinX = Float.POSITIVE_INFINITY;
         dirtyMinY = Float.POSITIVE_INFINITY;
         dirtyMaxX = Float.NEGATIVE_INFINITY;
         dirtyMaxY = Float.NEGATIVE_INFINITY;
      }

      void addBounds(float left, float top, float right, float bottom) {
         if (hasNaN(left, top, right, bottom)) {
            return;
         }
         boundsMinX = Math.min(boundsMinX, left);
         boundsMinY = Math.min(boundsMinY, top);
         boundsMaxX = Math.max(boundsMaxX, right);
         boundsMaxY = Math.max(boundsMaxY, bottom);
      }

      private static boolean hasNaN(float left, float top, float right, float bottom) {
         return Float.isNaN(left) || Float.isNaN(top) || Float.isNaN(right) || Float.isNaN(bottom);
      }

      boolean hasDirtyBounds() {
         return dirtyMinX < dirtyMaxX && dirtyMinY < dirtyMaxY;
      }

      /**
       * Snaps the origin to the pixel grid: at scale 2, bounds 3.3 to 10.1 give origin 3.0 and
       * ceil(14.2), so 15 columns. Any change forces a full repaint.
       */
      boolean fitToScale(float scale) {
         LayerData data = currentData;
         if (data.boundsMinX >= data.boundsMaxX || data.boundsMinY >= data.boundsMaxY) {
            ringCols = 0;
            ringRows = 0;
            return false;
         }
         float originX = (float) Math.floor(data.boundsMinX * scale) / scale;
         float originY = (float) Math.floor(data.boundsMinY * scale) / scale;
         int width = (int) Math.ceil((data.boundsMaxX - originX) * scale);
         int height = (int) Math.ceil((data.boundsMaxY - originY) * scale);
         if (originX != this.originX || originY != this.originY
               || width != ringCols || height != ringRows) {
            this.originX = originX;
            this.originY = originY;
            ringCols = width;
            ringRows = height;
            fullRepaint = true;
         }
         if (target.ensureSize(width, height)) {
            fullRepaint = true;
         }
         return true;
      }

      /**
       * Runs once; later calls return at once because closed is set.
       */
      void releaseLayer() {
         if (closed) {
            return;
         }
         closed = true;
         target.close();
         releaseTarget();
      }

      /**
       * Also marks the layer removed and closes its continuations.
       */
      @Override
      public void close() {
         removed = true;
         releaseLayer();
         for (int ind = 0; ind < continuations.size(); ind++) {
            continuations.get(ind).close();
         }
      }

      long countPixels() {
         long pixels = 0L;
         for (int ind = 0; ind < pieceCount; ind++) {
            int at = ind * MAX_PIECE_FIELDS;
            pixels += (long) (pieces[at + 2] - pieces[at]) * (pieces[at + 3] - pieces[at + 1]);
         }
         return pixels;
      }

      /**
       * Clearing painted keeps isIdle false until the layer is replayed again.
       */
      void resetTargets() {
         painted = false;
         target.releaseLayer();
         if (groupTarget != null) {
            groupTarget.releaseLayer();
            groupTarget = null;
         }
         for (int ind = 0; ind < continuations.size(); ind++) {
            continuations.get(ind).resetTargets();
         }
      }
   }

   /**
    * Snapshot of a layer for one frame, written in buildFrame and read after swapFrame applies
    * that frame.
    */
   static final class LayerData {
      static final LayerData EMPTY = new LayerData();

      boolean fullRedraw;
      float paintMinX;
      float paintMinY;
      float paintMaxX;
      float paintMaxY;
      float boundsMinX = Float.POSITIVE_INFINITY;
      float boundsMinY = Float.POSITIVE_INFINITY;
      float boundsMaxX = Float.NEGATIVE_INFINITY;
      float boundsMaxY = Float.NEGATIVE_INFINITY;
      boolean boundsUnreliable;
      float shiftX;
      float shiftY;
      float viewLeft;
      float viewTop;
      float viewRight;
      float viewBottom;
      @Nullable Layer viewLayer;
      float unitX;
      float unitY;
      @Nullable ScrollAnimator scrollAnimator;
      float ownerTranslateY;
      float ownerTranslateX;

      int continuationCount;

      @Nullable RenderQueue renderProgram;
      float opacity = 1.0F;

      boolean hasGroupTarget;
      int endIndex;
      boolean grouped;
      float groupOpacity = 1.0F;
      @Nullable Layer groupLayer;

      int transformCount;
      FlowTransform[] transforms = new FlowTransform[0];

      float[] transformBoxes = new float[0];
      Layer[] transformSources = new Layer[0];
      boolean hasMask;
      float maskLeft;
      float maskTop;
      float maskRight;
      float maskBottom;
      @Nullable CornerRadii maskRadii;

      @Nullable Layer maskSource;
      int clipCount;

      float[] clipRects = new float[0];
      Layer[] clipSources = new Layer[0];
      final List<Embed> embeds = new ArrayList<>(0);

      /**
       * Arrays grow to max(4, twice the count) and stay in step.
       */
      void addTransform(FlowTransform transform, float x, float y, float width, float height, @Nullable Layer source) {
         int at = transformCount++;
         if (at == transforms.length) {
            int size = Math.max(4, at * 2);
            transforms = Arrays.copyOf(transforms, size);
            transformBoxes = Arrays.copyOf(transformBoxes, size * 4);
            transformSources = Arrays.copyOf(transformSources, size);
         }
         transforms[at] = transform;
         transformBoxes[at * 4] = x;
         transformBoxes[at * 4 + 1] = y;
         transformBoxes[at * 4 + 2] = width;
         transformBoxes[at * 4 + 3] = height;
         transformSources[at] = source;
      }

      void addClipRect(float left, float top, float right, float bottom, @Nullable Layer source) {
         int at = clipCount++;
         if (at == clipSources.length) {
            int size = Math.max(4, at * 2);
            clipRects = Arrays.copyOf(clipRects, size * 4);
            clipSources = Arrays.copyOf(clipSources, size);
         }
         clipRects[at * 4] = left;
         clipRects[at * 4 + 1] = top;
         clipRects[at * 4 + 2] = right;
         clipRects[at * 4 + 3] = bottom;
         clipSources[at] = source;
      }

      /**
       * Drops references and counts; numeric fields are overwritten by prepareLayerData.
       */
      void reset() {
         transformCount = 0;
         Arrays.fill(transforms, null);
         Arrays.fill(transformSources, null);
         clipCount = 0;
         Arrays.fill(clipSources, null);
         hasMask = false;
         maskRadii = null;
         maskSource = null;
         viewLayer = null;
         scrollAnimator = null;
         renderProgram = null;
         groupLayer = null;
         grouped = false;
         opacity = 1.0F;
         groupOpacity = 1.0F;
         embeds.clear();
      }
   }

   /**
    * A node drawn directly at composite time with its transform chain outermost first and the clip
    * rectangles of its ancestors.
    */
   static final class Embed {
      final Submitter draw;
      final float originX;
      final float originY;
      final @Nullable Layer sourceLayer;
      final float opacity;
      final FlowTransform[] transforms;
      final float[] transformBoxes;
      final Layer[] transformSources;
      final float[] clipRects;
      final Layer[] clipSources;

      Embed(
            Submitter draw,
            float x,
            float y,
            @Nullable Layer source,
            float opacity,
            FlowTransform[] transforms,
            float[] transformBoxes,
            Layer[] transformSources,
            float[] clipRects,
            Layer[] clipSources
      ) {
         this.draw = draw;
         this.originX = x;
         this.originY = y;
         this.sourceLayer = source;
         this.opacity = opacity;
         this.transforms = transforms;
         this.transformBoxes = transformBoxes;
         this.transformSources = transformSources;
         this.clipRects = clipRects;
         this.clipSources = clipSources;
      }
   }

   /**
    * Everything the composite stage reads from one walk.
    */
   static final class Frame {
      long generation = -1L;
      final List<Layer> layers = new ArrayList<>();
      final List<Layer> discarded = new ArrayList<>();
      float scale;
      float layoutScale = 1.0F;
      int viewWidth;
      int viewHeight;
      boolean resized;
      boolean walked;
      String redrawReason = "none";
      int cappedCount;

      int liveBackgroundCount;
      SceneNode[] liveBackgroundNodes = new SceneNode[0];
      DrawCommandList[] liveBackgrounds = new DrawCommandList[0];
      float[] liveBackgroundParams = new float[0];

      int clipCount;
      SceneNode[] clipNodes = new SceneNode[0];
      float[] clipRects = new float[0];

      @Nullable Layer backdropLayer;
      float backdropLeft;
      float backdropTop;
      float backdropRight;
      float backdropBottom;
      @Nullable Layer maskSource;
      @Nullable CornerRadii backdropRadii;
      float backdropOpacity;
      float backdropScale;

      void reset() {
         layers.clear();
         discarded.clear();
         Arrays.fill(liveBackgrounds, null);
         Arrays.fill(liveBackgroundNodes, null);
         liveBackgroundCount = 0;
         Arrays.fill(clipNodes, null);
         clipCount = 0;
         backdropLayer = null;
         maskSource = null;
         backdropRadii = null;
      }

      /**
       * Appends a live background; its parameters are stored as x, y and opacity triples.
       */
      void addEmbed(SceneNode node, DrawCommandList list, float x, float y, float opacity) {
         int at = liveBackgroundCount++;
         if (at == liveBackgrounds.length) {
            liveBackgroundNodes = Arrays.copyOf(liveBackgroundNodes, Math.max(4, at * 2));
            liveBackgrounds = Arrays.copyOf(liveBackgrounds, Math.max(4, at * 2));
            liveBackgroundParams = Arrays.copyOf(liveBackgroundParams, Math.max(4, at * 2) * 3);
         }
         liveBackgroundNodes[at] = node;
         liveBackgrounds[at] = list;
         liveBackgroundParams[at * 3] = x;
         liveBackgroundParams[at * 3 + 1] = y;
         liveBackgroundParams[at * 3 + 2] = opacity;
      }

      /**
       * Appends a backdrop clip node with its pixel rectangle.
       */
      void addClipNode(SceneNode node, float left, float top, float right, float bottom) {
         int at = clipCount++;
         if (at == clipNodes.length) {
            clipNodes = Arrays.copyOf(clipNodes, Math.max(2, at * 2));
            clipRects = Arrays.copyOf(clipRects, Math.max(2, at * 2) * 4);
         }
         clipNodes[at] = node;
         clipRects[at * 4] = left;
         clipRects[at * 4 + 1] = top;
         clipRects[at * 4 + 2] = right;
         clipRects[at * 4 + 3] = bottom;
      }
   }
}
