/*
 * Caches text draws per TextElement2 through its userData field: the first sighting only marks it,
 * the second creates a CachedEntry, and later draws with equal matrix, colors, light and font
 * generation either replay stored vertices or, when none are stored yet, run the drawer with a
 * CaptureBuffer observing the BufferSource and copy out the new vertices. CaptureBuffer records,
 * per render type, the builder and its vertex count before drawing; CachedEntry.store copies from
 * those starts to each builder's end into one direct buffer, and replay appends them back.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.class_287;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.lwjgl.system.MemoryUtil;

/**
 * Captures the vertex data written for a text draw into a direct buffer and replays it
 * while matrix, colors, light and generation stay the same.
 */
final class VertexCaptureCache {
  /**
   * Identity-compared sentinel for userData meaning seen once, with no entry yet.
   */
  private static final Object FIRST_SEEN_MARKER = new Object();
  private static final char SECTION_SIGN = '\u00a7';
  /**
   * A builder whose vertex count at capture start is at or above this value makes the entry
   * uncacheable.
   */
  private static final int MAX_CAPTURE_START = 0x00800000;

  interface Drawer {
    void draw(BufferSource source, TextElement2 data, Matrix4f matrix, int color, int background, int light);
  }

  /**
   * One instance shared across calls and emptied in the finally block after every capture.
   */
  private final CaptureBuffer capture = new CaptureBuffer();
  /**
   * Looked up from GuiceServices on first use, then reused.
   */
  private @Nullable FontGenerationTracker generationSource;

  boolean drawCached(
    TextElement2 data,
    Matrix4f mat,
    int color,
    int background,
    int light,
    BufferSource source,
    Drawer drawer
  ) {
    // userData moves from null to the marker to a CachedEntry. Returning false tells the caller
    // to draw normally.
    Object state = data.userData;
    if (state == null) {
      data.userData = FIRST_SEEN_MARKER;
      return false;
    }

    // Read before the marker check so a new entry records the current generation.
    int generation = currentGeneration();

    if (state == FIRST_SEEN_MARKER) {
      // isUncacheable is worked out once here; update keeps the flag, but store may still set it
      // later.
      data.userData = new CachedEntry(mat, color, background, light, generation, isUncacheable(data));
      return false;
    }

    CachedEntry entry = (CachedEntry) state;

    // Any difference, e.g. only a new color value, resets the entry and clears its buffer, so this
    // draw is normal and the next matching one captures.
    if (!entry.matches(mat, color, background, light, generation)) {
      entry.update(mat, color, background, light, generation);
      return false;
    }

    // A buffer exists only after a successful store with nothing changed since.
    if (entry.buffer != null) {
      entry.replay(source);
      FrameStats.incrementDrawCount();
      return true;
    }

    if (entry.uncacheable) {
      return false;
    }

    source.setObserver(capture);

    try {
      drawer.draw(source, data, mat, color, background, light);
      // store may mark the entry uncacheable and leave no buffer, yet true is still returned
      // because the drawer already drew.
      entry.store(capture);
      FrameStats.incrementBatchCount();
    } finally {
      // Runs even when the drawer throws, so the source never keeps this observer and the next
      // capture starts empty.
      source.setObserver(null);
      capture.clear();
    }

    return true;
  }

  private int currentGeneration() {
    FontGenerationTracker generation = generationSource;
    if (generation == null) {
      generation = GuiceServices.getInstance(FontGenerationTracker.class);
      generationSource = generation;
    }

    return generation.getCount();
  }

  /**
   * True when the raw text holds the section sign followed by k or K, or when the accept call
   * returns false, with the visitor answering false for any style whose method_10987() is true.
   */
  private static boolean isUncacheable(TextElement2 data) {
    if (data.content instanceof StringText) {
      String raw = ((StringText) data.content).getText();
      // The cheap indexOf check skips both contains scans for text without a section sign.
      if (raw.indexOf(SECTION_SIGN) >= 0 && (raw.contains("\u00A7k") || raw.contains("\u00A7K"))) {
        return true;
      }
    }

    return !data.content.toSequence().accept((index, style, codePoint) -> !style.method_10987());
  }

  final static class CachedEntry {
    private final Matrix4f matrix = new Matrix4f();
    private int color;
    private int background;
    private int light;
    private int generation;
    boolean uncacheable;
    /**
     * Parallel per-render-type arrays: counts hold vertex counts and offsets hold byte offsets
     * into buffer.
     */
    private RenderTypeExtension[] types = new RenderTypeExtension[0];
    private int[] counts = new int[0];
    private int[] offsets = new int[0];
    @Nullable ByteBuffer buffer;

    CachedEntry(Matrix4f mat, int color, int background, int light, int generation, boolean uncacheable) {
      this.uncacheable = uncacheable;
      update(mat, color, background, light, generation);
    }

    boolean matches(Matrix4f mat, int color, int background, int light, int generation) {
      return
        color == this.color &&
          background == this.background &&
          light == this.light &&
          generation == this.generation &&
          matrix.equals(mat);
    }

    void update(Matrix4f mat, int color, int background, int light, int generation) {
      matrix.set(mat);
      this.color = color;
      this.background = background;
      this.light = light;
      this.generation = generation;
      buffer = null;
    }

    void store(CaptureBuffer capture) {
      int n = capture.types.size();
      RenderTypeExtension[] types = new RenderTypeExtension[n];
      int[] counts = new int[n];
      int[] offsets = new int[n];
      int total = 0;

      for (int i = 0; i < n; i++) {
        RenderTypeExtension type = capture.types.get(i);
        class_287 builder = capture.builders.get(i);
        int start = capture.starts.getInt(i);
        int count = VertexBufferUtil.getVertexCount(builder) - start;

        // One failing type abandons the whole capture: not QUADS, cannot consolidate consecutive
        // geometry, started too late, a negative count, or new vertices while isEmpty reports
        // false; buffer stays null from update.
        if (
          type.feather$mode() != PrimitiveType.QUADS ||
            !type.feather$canConsolidateConsecutiveGeometry() ||
            start >= MAX_CAPTURE_START ||
            count < 0 ||
            (count > 0 && !VertexBufferUtil.isEmpty(builder))
        ) {
          uncacheable = true;
          return;
        }

        types[i] = type;
        counts[i] = count;
        offsets[i] = total;
        // E.g. 8 new vertices in a format with a 28-byte vertex size advance total by 224, which
        // becomes the next type's offset.
        total += count * type.feather$format().getVertexSize();
      }

      // Math.max keeps a zero total from allocating an empty buffer, so a capture with no new
      // vertices still gets a buffer and later replays append nothing.
      ByteBuffer bytes = ByteBuffer.allocateDirect(Math.max(total, 1));
      long target = MemoryUtil.memAddress(bytes);

      for (int i = 0; i < n; i++) {
        if (counts[i] > 0) {
          class_287 builder = capture.builders.get(i);
          MemoryUtil.memCopy(
            VertexBufferUtil.getVertexAddress(builder, capture.starts.getInt(i)),
            target + offsets[i],
            (long) counts[i] * types[i].feather$format().getVertexSize()
          );
        }
      }

      // Fields are assigned only after both loops, so an early return keeps the previous arrays.
      this.types = types;
      this.counts = counts;
      this.offsets = offsets;
      this.buffer = bytes;
    }

    void replay(BufferSource source) {
      long base = MemoryUtil.memAddress(buffer);

      for (int i = 0; i < types.length; i++) {
        // getBuffer2 is requested for every recorded type, including those with zero vertices.
        class_287 builder = source.getBuffer2(types[i]);
        if (counts[i] > 0) {
          VertexBufferUtil.appendVertices(builder, base + offsets[i], counts[i]);
        }
      }
    }
  }

  final static class CaptureBuffer implements BiConsumer {
    final List<RenderTypeExtension> types = new ArrayList<>();
    final List<class_287> builders = new ArrayList<>();
    final IntArrayList starts = new IntArrayList();

    void clear() {
      types.clear();
      builders.clear();
      starts.clear();
    }

    // Remembers each render type's builder and its vertex count when the type is first used.
    public void track(RenderTypeExtension type, class_287 builder) {
      // Only a type's first use is recorded, so its start is the count before this draw wrote to
      // it; contains is a linear scan.
      if (!types.contains(type)) {
        types.add(type);
        builders.add(builder);
        starts.add(VertexBufferUtil.getVertexCount(builder));
      }
    }

    @Override
    public void accept(Object type, Object builder) {
      // Raw BiConsumer, so these casts throw ClassCastException if the source passes other types.
      track((RenderTypeExtension) type, (class_287) builder);
    }
  }
}
