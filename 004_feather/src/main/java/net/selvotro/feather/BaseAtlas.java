package net.selvotro.feather;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * Base class for atlases that render entries into slots of framebuffer pages.
 *
 * @param <T> the type of source objects used to form entries
 * @param <K> the key type used to identify entries
 * @param <E> the type of entry the atlas contains
 */
public abstract class BaseAtlas<T, K, E extends AtlasEntry<K>> implements AutoCloseable {

  private static final Logger LOGGER = DevLog.getLogger("BaseAtlas");
  private static final NamedPreconditions diagnostics = Assertions.assertThat("BaseAtlas");

  /**
   * The name of the atlas.
   */
  protected final String name;
  /**
   * The configuration settings for the atlas.
   */
  protected final AtlasConfig2 config;

  /**
   * The maximum width of an individual atlas page.
   */
  protected int maxPageWidth = 2048;

  /**
   * The maximum height of an individual atlas page.
   */
  protected int maxPageHeight = 2048;

  /**
   * Current scaled slot width (affected by GUI scale).
   */
  protected int scaledWidth;

  /**
   * Current scaled slot height (affected by GUI scale).
   */
  protected int scaledHeight;

  /**
   * Current GUI scale factor.
   */
  protected float guiScale = 1.0f;

  /**
   * List of atlas pages.
   */
  protected final List<AtlasPage> pages = new ArrayList<>();

  /**
   * Map of atlas entries, indexed by their keys.
   */
  protected final Map<K, E> entries = new HashMap<>();

  /**
   * Priority queue of pending entries to be processed.
   */
  protected final PriorityQueue<E> pendingQueue = new PriorityQueue<>(Comparator.comparingInt(AtlasEntry::getPriority));

  /**
   * Set of pending entries to be processed.
   */
  protected final Set<E> pendingSet = new HashSet<>();

  /**
   * Count of rendered entries in the last render pass.
   */
  protected int renderedCount = 0;

  /**
   * Count of requests that found an existing entry.
   */
  protected int requestCount = 0;

  /**
   * Constructs a BaseAtlas instance with the specified name and configuration.
   *
   * @param name   the name of the atlas
   * @param config the configuration for the atlas
   */
  protected BaseAtlas(String name, AtlasConfig2 config) {
    if (name == null) {
      diagnostics.throwIllegalArgument("name cannot be null");
    }
    if (config == null) {
      diagnostics.throwIllegalArgument("config cannot be null");
    }

    this.name = name;
    this.config = config;
    // Starts at the unscaled base sizes, which matches the initial guiScale of 1.0. updateScale
    // and setGuiScale recompute both values.
    this.scaledWidth = config.getBaseSlotSize();
    this.scaledHeight = config.getBasePadding();
  }

  /**
   * Creates a unique key for the given source object.
   *
   * @param source the source object
   *
   * @return the generated key
   */
  protected abstract K keyOf(T source);

  /**
   * Creates a new atlas entry for the given source object and allocated slot.
   *
   * @param slot   the slot where the entry will be placed
   * @param source the source object for the entry
   *
   * @return the created atlas entry
   */
  protected abstract E createEntry(Slot slot, T source);

  /**
   * Rendering implementation (called within framebuffer context).
   * Entry is guaranteed non-null by caller; implementers should not re-check.
   *
   * @param entry the atlas entry to render
   * @param stateManager the render state manager
   */
  protected abstract void renderEntry(E entry, RenderStateListener stateManager);

  /**
   * Determines whether an atlas entry needs to be updated with the given source object.
   *
   * @param entry  the atlas entry to check
   * @param source the source object for the entry
   *
   * @return true if the entry needs to be updated, false otherwise
   */
  protected boolean needsUpdate(E entry, T source) {
    // By default, an entry is requeued when it is animated or already flagged. Subclasses override
    // this to decide from the source.
    return entry.isAnimated() || entry.isNeedsUpdate();
  }

  /**
   * Updates the scale of the atlas based on the given GUI scale factor.
   *
   * @param scale the new GUI scale factor
   */
  protected void updateScale(float scale) {
    this.guiScale = scale;
    this.scaledWidth = Math.round(config.getBaseSlotSize() * scale);
    this.scaledHeight = Math.round(config.getBasePadding() * scale);
  }

  /**
   * Requests rendering for a source object (high-level).
   *
   * @param source the source object to render
   *
   * @return the atlas handle for the rendered entry
   */
  public AtlasHandle2<K> request(T source) {
    // PriorityQueue polls the smallest priority first, so values below 100 render before default
    // requests.
    return requestWithPriority(source, 100);
  }

  /**
   * Requests rendering for a source object with specified priority (high-level).
   *
   * @param source   the source object to render
   * @param priority the priority of the rendering request
   *
   * @return the atlas handle for the rendered entry
   */
  @SuppressWarnings("unchecked")
  public AtlasHandle2<K> requestWithPriority(T source, int priority) {
    // Throws IllegalStateException off the render thread. GL calls and the unsynchronised
    // collections here rely on a single thread.
    checkRenderThread();

    K key = keyOf(source);
    E entry = entries.get(key);

    if (entry != null) {
      // Counts hits only; a request that allocates a new entry is not counted.
      requestCount++;
      entry.touch();

      if (needsUpdate(entry, source)) {
        entry.markNeedsUpdate();
        // pendingSet keeps an entry from sitting in the queue twice, and avoids the linear
        // PriorityQueue.contains. A queued entry is taken out before its priority changes.
        if (pendingSet.contains(entry)) {
          pendingQueue.remove(entry);
        }
        entry.setPriority(priority);
        pendingQueue.add(entry);
        pendingSet.add(entry);
      }
      return new AtlasHandle2<>(entry, (BaseAtlas<?, K, ?>) this);
    }

    // Allocate new slot
    Slot slot = findFreeSlot();
    // On a full atlas, one pass of expired-entry eviction runs before giving up. The invalid
    // handle is never stored in entries, so a later request for the same key retries allocation.
    if (slot == null) {
      evictStale();
      slot = findFreeSlot();
      if (slot == null) {
        LOGGER.warn("{}: No slots available, returning invalid handle", name);
        return invalidHandle(key);
      }
    }

    entry = createEntry(slot, source);
    entry.setPriority(priority);
    // New entries go into entries, pendingQueue and pendingSet together; render and eviction
    // expect all three to agree.
    entries.put(key, entry);
    pendingQueue.add(entry);
    pendingSet.add(entry);

    return new AtlasHandle2<>(entry, (BaseAtlas<?, K, ?>) this);
  }

  /**
   * Unified render method that handles the entire rendering process centrally. Call this once per frame to render all pending entries. Manages all state changes in one place.
   */
  public void render() {
    checkRenderThread();

    // With nothing pending, GL state is left untouched and invalid entries are not pruned this
    // frame.
    if (pendingQueue.isEmpty()) {
      return;
    }

    RenderStateListener stateManager = NestedStateManager.INSTANCE;

    // Remove invalid entries
    removeInvalidEntries(stateManager);

    // Single state setup for entire render pass
    stateManager.onEnableStencil();
    stateManager.onBeginOutputBind();

    int rendered = 0;
    int skipped = 0;

    while (!pendingQueue.isEmpty()) {
      E entry = pendingQueue.poll();
      // Dropping the entry from pendingSet on poll lets a later request or requeue add it again.
      pendingSet.remove(entry);

      // Skips entries that were removed from the map after being queued.
      if (!entries.containsValue(entry)) {
        skipped++;
        continue;
      }

      // The value from getWidth serves as the page index here and in eviction; getHeight is what
      // freeSlot receives.
      int pageIndex = entry.getWidth();
      if (pageIndex < 0 || pageIndex >= pages.size()) {
        LOGGER.warn("{}: Entry has invalid page index {}", name, pageIndex);
        skipped++;
        continue;
      }

      AtlasPage page = pages.get(pageIndex);

      if (!page.ensureCreated(stateManager)) {
        LOGGER.warn("{}: Page {} failed to validate", name, pageIndex);
        skipped++;
        continue;
      }

      GlFramebuffer framebuffer = page.getFramebuffer();
      // Entries skipped here are not marked loaded and leave the queue. They render again only
      // after another request or requeue adds them.
      if (framebuffer == null) {
        skipped++;
        continue;
      }

      // Exceptions from renderEntry are caught inside drawEntry, so a failed entry is still marked
      // loaded and counted.
      drawEntry(entry, page, framebuffer, stateManager);
      entry.markLoaded();
      rendered++;
    }

    // Single state cleanup after completing all renders
    stateManager.onDisableStencil();
    stateManager.onEndOutputBind();

    // Holds this pass only; it is overwritten, not accumulated.
    renderedCount = rendered;

    if (skipped > 0) {
      LOGGER.debug("{}: Rendered {}, skipped {}", name, rendered, skipped);
    }
  }

  /**
   * Gets the OpenGL texture ID for a given page index.
   *
   * @param pageIndex the index of the page
   *
   * @return the texture ID, or 0 if the page index is out of range
   */
  public int getPageTexture(int pageIndex) {
    if (pageIndex < 0 || pageIndex >= pages.size()) {
      return 0;
    }
    // Out-of-range indexes give 0, which OpenGL reserves as "no texture".
    return pages.get(pageIndex).getColorTextureId();
  }

  /**
   * Updates the GUI scale factor for the atlas.
   *
   * @param scale the new GUI scale factor
   */
  public void setGuiScale(float scale) {
    // Changes under 0.001 are ignored, so float jitter in the scale does not requeue the whole
    // atlas.
    if (Math.abs(scale - guiScale) < 0.001f) {
      return;
    }

    LOGGER.info("{}: GUI scale changed from {} to {}", name, guiScale, scale);

    // guiScale is stored even when the rounded width stays the same, so the next comparison starts
    // from the new value.
    guiScale = scale;
    int newScaledWidth = Math.round(config.getBaseSlotSize() * scale);
    int newScaledHeight = Math.round(config.getBasePadding() * scale);

    // Only the width decides. With a base of 32, moving from 1.0 to 1.01 gives round(32.32) = 32,
    // so the method returns here and scaledHeight keeps its old value.
    if (newScaledWidth == scaledWidth) {
      return;
    }

    // Requeue all entries and update scale
    requeueEntries();

    this.scaledWidth = newScaledWidth;
    this.scaledHeight = newScaledHeight;
  }

  /**
   * Marks all entries for update and adds them to the pending queue.
   * Used when scale changes or full refresh is needed.
   */
  public void requeueEntries() {
    for (E entry : entries.values()) {
      entry.markNeedsUpdate();
      if (!pendingSet.contains(entry)) {
        pendingQueue.add(entry);
        pendingSet.add(entry);
      }
    }
  }

  /**
   * Clears all entries, pages, and resets the atlas to its initial state.
   */
  public void clear() {
    // The queue, set and map are emptied before pages close, so no entry is left pointing at a
    // closed page. The counters are not reset here.
    pendingQueue.clear();
    pendingSet.clear();
    entries.clear();

    for (AtlasPage page : pages) {
      page.close();
    }
    pages.clear();
  }

  // ============================================================================
  // CORE ALLOCATION
  // ============================================================================

  /**
   * Finds a free slot in existing pages or creates a new page if necessary.
   *
   * @return the allocated slot, or null if no slots are available
   */
  @Nullable private Slot findFreeSlot() {
    // First fit in page order; a new page is added only when every existing page is full.
    for (AtlasPage page : pages) {
      if (page.hasFreeSlots()) {
        Slot slot = page.allocateSlot();
        if (slot != null) {
          return slot;
        }
      }
    }

    // The new page gets index pages.size() before it is added, so page i sits at list position i.
    // Render and eviction look pages up by that position.
    if (pages.size() < config.getMaxPages()) {
      AtlasPage page = new AtlasPage(name, pages.size(), maxPageWidth, maxPageHeight, scaledWidth, scaledHeight);
      pages.add(page);
      // May return null; the new page stays in the list even then.
      return page.allocateSlot();
    }

    return null;
  }

  // ============================================================================
  // RENDERING
  // ============================================================================

  /**
   * Draws an entry into its assigned slot within the framebuffer.
   *
   * @param entry         the atlas entry to draw
   * @param page          the page containing the entry
   * @param framebuffer   the framebuffer to draw into
   * @param stateManager  the render state manager
   */
  private void drawEntry(E entry, AtlasPage page, GlFramebuffer framebuffer, RenderStateListener stateManager) {
    Slot slot = entry.getSlot();

    GlStateUtil.bindFramebuffer(GL30.GL_FRAMEBUFFER, framebuffer.requireId());
    // Viewport and scissor are both set to the slot, so the clear below wipes only this slot and
    // not its neighbours on the page.
    GL11.glViewport(slot.getX(), slot.getY(), slot.getWidth(), slot.getHeight());

    GL11.glScissor(slot.getX(), slot.getY(), slot.getWidth(), slot.getHeight());
    GL11.glEnable(GL11.GL_SCISSOR_TEST);

    // Transparent black leaves unused slot area see-through when sampled.
    GL11.glClearColor(0, 0, 0, 0);
    GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);

    // Scissor is off again before renderEntry, so subclass drawing is limited by the viewport
    // only.
    GL11.glDisable(GL11.GL_SCISSOR_TEST);

    // Call subclass rendering implementation
    try {
      renderEntry(entry, stateManager);
    } catch (Exception e) {
      LOGGER.error("{}: Failed to render entry {}", name, entry, e);
    }
  }

  // ============================================================================
  // EVICTION
  // ============================================================================

  /**
   * Evicts stale entries from the atlas based on configured cleanup time.
   */
  private void evictStale() {
    // Expired entries give their slot back to the page so findFreeSlot can reuse it right after.
    long cleanupTime = config.getStaleTime();
    int evicted = 0;

    // Removal goes through the iterator, so the map can shrink during the loop without
    // ConcurrentModificationException.
    Iterator<Map.Entry<K, E>> iterator = entries.entrySet().iterator();
    while (iterator.hasNext()) {
      E entry = iterator.next().getValue();
      if (entry.isExpired(cleanupTime)) {
        int pageIndex = entry.getWidth();
        if (pageIndex >= 0 && pageIndex < pages.size()) {
          pages.get(pageIndex).freeSlot(entry.getHeight());
        }
        pendingQueue.remove(entry);
        pendingSet.remove(entry);
        iterator.remove();
        evicted++;
      }
    }

    if (evicted > 0) {
      LOGGER.debug("{}: Evicted {} stale entries", name, evicted);
    }
  }

  /**
   * Removes invalid entries from the atlas, such as those on pages that failed validation or with invalid page indices.
   *
   * @param stateManager the render state manager to use for validation
   */
  private void removeInvalidEntries(RenderStateListener stateManager) {
    Iterator<Map.Entry<K, E>> iterator = entries.entrySet().iterator();
    while (iterator.hasNext()) {
      E entry = iterator.next().getValue();
      int pageIndex = entry.getWidth();

      if (pageIndex < 0 || pageIndex >= pages.size()) {
        pendingQueue.remove(entry);
        pendingSet.remove(entry);
        iterator.remove();
        continue;
      }

      AtlasPage page = pages.get(pageIndex);
      // ensureCreated runs once per entry, so a page is checked again for each entry it holds.
      if (!page.ensureCreated(stateManager)) {
        LOGGER.debug("{}: Removing entry from page {} that failed validation", name, pageIndex);
        pendingQueue.remove(entry);
        pendingSet.remove(entry);
        iterator.remove();
      }
    }
  }

  // ============================================================================
  // UTILITIES
  // ============================================================================

  /**
   * Creates an invalid atlas handle for the given key when no slots are available.
   *
   * @param key the key for the invalid entry
   *
   * @return an invalid atlas handle
   */
  private AtlasHandle2<K> invalidHandle(K key) {
    // Placeholder slot outside any page; it is never stored in entries, so eviction and clear
    // never free it.
    Slot slot = new Slot(-1, -1, 0, 0, scaledWidth, scaledWidth, maxPageWidth, maxPageHeight);
    return new AtlasHandle2<>(new UnusableAtlasEntry<>(slot, key), (BaseAtlas<?, K, ?>) this);
  }

  /**
   * Checks that the current thread is the render thread, throwing an exception if not.
   */
  private void checkRenderThread() {
    if (!RenderSystem.isOnRenderThread()) {
      diagnostics.throwIllegalState("{} must be accessed from render thread", name);
    }
  }

  // ============================================================================
  // GETTERS
  // ============================================================================

  /**
   * Gets the number of entries rendered in the last render pass.
   */
  public int getRenderedCount() {
    return renderedCount;
  }

  /**
   * Gets the number of requests that found an existing entry.
   */
  public int getRequestCount() {
    return requestCount;
  }

  /**
   * Gets the total number of entries in the atlas.
   */
  public int getEntryCount() {
    return entries.size();
  }

  /**
   * Gets the number of pages in the atlas.
   */
  public int getPageCount() {
    return pages.size();
  }

  /**
   * Resets the rendered and request counters.
   */
  public void resetCounters() {
    renderedCount = 0;
    requestCount = 0;
  }

  @Override
  public void close() {
    LOGGER.info("Closing {}", name);
    // close only clears. A later request creates fresh pages, so the atlas stays usable.
    clear();
  }

  /**
   * Returns a string representation of the atlas, including its name, pages, entries, and pending entries.
   */
  @Override
  public String toString() {
    return name + "{pages=" + pages.size() + ", entries=" + entries.size() + ", pending=" + pendingQueue.size() + "}";
  }

  /**
   * Represents an atlas entry that cannot be used for rendering.
   *
   * @param <K> the key type used to identify entries
   */
  static class UnusableAtlasEntry<K> extends AtlasEntry<K> {
    /**
     * load and isAnimated always return false, so a handle built on this entry never reports a
     * loaded image.
     */
    UnusableAtlasEntry(Slot slot, K key) {
      super(slot, key);
    }

    @Override
    public boolean load() {
      return false;
    }

    @Override
    public boolean isAnimated() {
      return false;
    }
  }
}
