package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.IGeometryData;

import it.unimi.dsi.fastutil.floats.FloatArrayList;
import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.joml.Matrix3x2f;

/**
 * Spatial batching with state-based merging.
 * <p>
 * Each geometry gets a state key and, where known, screen-space bounds. It may join an earlier
 * batch with the same key only if no later batch strictly overlaps its bounds (touching edges is
 * fine); the latest overlapping batch acts as a barrier. Otherwise, or when its key is 0, it opens
 * a new batch at the end. Geometry without bounds overlaps everything, so overlapping geometry
 * keeps its submission order. Batches are pooled and reused across calls.
 */
public final class GeometryBatcher
{
    /**
     * Each geometry opens a new batch unless it may join one with the same key. Geometry that
     * overlaps a batch may join only that batch or a later one, so overlapping draws keep their
     * submission order.
     */
    private static final float DEFAULT_MARGIN = 10;

    // Pooled batch storage. batchCount active batches at front positions.
    private final List<Batch> batches = new ArrayList<>();
    private final List<IGeometryData> results = new ArrayList<>();
    private final IntArrayList resultIndices = new IntArrayList();
    private int batchCount;
    private final float[] scratchBounds = new float[4];
    private int unboundedCount;

    // State-based batching: uses hash of rendering state for grouping.
    // Same hash = same pipeline/texture state = can batch as long as order is preserved.
    static final class Batch
    {
        /**
         * Equal keys mean the same type and the same state and texture hash codes. A key of 0 is
         * never merged.
         */
        long key;
        final List<IGeometryData> items = new ArrayList<>();
        // Input index of each item, parallel to items. Carried through batching so callers can
        // recover the input position after reordering, via getOriginalIndex(int).
        final IntArrayList indices = new IntArrayList();

        // Bounding box of all the batch's bounded members. Rejects non-overlapping geometry
        // before the per-member test.
        float minX, minY, maxX, maxY;
        // Flat [minX,minY,maxX,maxY] per bounded member.
        final FloatArrayList boundsList = new FloatArrayList();
        boolean hasUnbounded;

        Batch reset(long key)
        {
            this.key = key;
            items.clear();
            indices.clear();
            boundsList.clear();
            hasUnbounded = false;
            // Infinities make the first bounded member set the box. A batch with only unbounded
            // members never reaches the box test, because hasUnbounded returns first.
            minX = minY = Float.POSITIVE_INFINITY;
            maxX = maxY = Float.NEGATIVE_INFINITY;
            return this;
        }

        /**
         * Unbounded members add no box. They set hasUnbounded instead, which makes the whole batch
         * count as overlapping everything afterwards.
         */
        void add(IGeometryData g, int index, boolean bounded, float[] b)
        {
            items.add(g);
            indices.add(index);
            if (!bounded)
            {
                hasUnbounded = true;
                return;
            }
            boundsList.add(b[0]);
            boundsList.add(b[1]);
            boundsList.add(b[2]);
            boundsList.add(b[3]);
            if (b[0] < minX) minX = b[0];
            if (b[1] < minY) minY = b[1];
            if (b[2] > maxX) maxX = b[2];
            if (b[3] > maxY) maxY = b[3];
        }

        /** Strict overlap: shares more than a point/edge with any current member. */
        boolean canBatch(boolean inBounded, float[] b)
        {
            // Returns true when the batch overlaps the input, so the caller treats it as a
            // barrier. Missing bounds on either side count as overlap.
            if (hasUnbounded || !inBounded) return true;
            // Uses <= and >= so that boxes which only share an edge are rejected here. For
            // example, [0,10] and [10,20] on x do not overlap.
            if (b[2] <= minX || b[0] >= maxX || b[3] <= minY || b[1] >= maxY) return false;
            for (int j = 0; j < boundsList.size(); j += 4)
            {
                if (b[2] > boundsList.getFloat(j) && b[0] < boundsList.getFloat(j + 2)
                        && b[3] > boundsList.getFloat(j + 1) && b[1] < boundsList.getFloat(j + 3))
                {
                    return true;
                }
            }
            return false;
        }
    }

    public int getBatchCount()
    {
        return batchCount;
    }

    /** Number of geometries without bounds in the last {@code batch()} call. */
    public int getUnboundedCount()
    {
        return unboundedCount;
    }

    /**
     * Maps an index into the list returned by {@code batch()} to the geometry's index in the
     * input list.
     */
    public int getOriginalIndex(int index)
    {
        return resultIndices.getInt(index);
    }

    public List<IGeometryData> batch(List<IGeometryData> input)
    {
        batchCount = 0;
        unboundedCount = 0;
        int n = input.size();
        for (int i = 0; i < n; i++)
        {
            IGeometryData g = input.get(i);
            long key = batchKey(g);
            boolean bounded = tryGetBounds(g, scratchBounds);
            if (!bounded)
            {
                unboundedCount++;
                if (RenderPassStats.isEnabled())
                {
                    RenderPassStats.recordBarrierType(g.getClass().getSimpleName());
                }
            }

            // Find the latest batch that g overlaps; g may not merge into any batch before it.
            int barrier = -1;
            // Scans from newest to oldest, so barrier is the latest overlapping batch, or -1 if
            // none overlaps.
            for (int i2 = batchCount - 1; i2 >= 0; i2--)
            {
                if (batches.get(i2).canBatch(bounded, scratchBounds))
                {
                    barrier = i2;
                    break;
                }
            }

            if (key != 0)
            {
                boolean merged = false;
                // Merging into the barrier batch itself is allowed. g is appended after that
                // batch's members, and no later batch overlaps g.
                for (int i2 = batchCount - 1; i2 >= barrier && i2 >= 0; i2--)
                {
                    Batch b = batches.get(i2);
                    if (b.key == key)
                    {
                        b.add(g, i, bounded, scratchBounds);
                        merged = true;
                        break;
                    }
                }
                if (merged) continue;
            }

            // Reuses a pooled Batch where one exists. reset must run before add so the previous
            // call's items and bounds are dropped.
            Batch b = getOrCreateBatch(batchCount);
            b.reset(key).add(g, i, bounded, scratchBounds);
            batchCount++;
        }

        results.clear();
        resultIndices.clear();
        for (int i = 0; i < batchCount; i++)
        {
            Batch b = batches.get(i);
            List<IGeometryData> items = b.items;
            int size = items.size();
            for (int j = 0; j < size; j++)
            {
                results.add(items.get(j));
                resultIndices.add(b.indices.getInt(j));
            }
        }
        // Always the same list instance. Its contents and getOriginalIndex are replaced by the
        // next batch() or clear().
        return results;
    }

    // Clear for next use
    public void clear()
    {
        results.clear();
        resultIndices.clear();
        batchCount = 0;
        unboundedCount = 0;
        for (int i = 0; i < batches.size(); i++)
        {
            Batch b = batches.get(i);
            b.items.clear();
            b.indices.clear();
            b.boundsList.clear();
        }
    }

    private Batch getOrCreateBatch(int index)
    {
        if (index < batches.size())
        {
            return batches.get(index);
        }
        Batch b = new Batch();
        batches.add(b);
        return b;
    }

    /**
     * Writes the screen-space bounds of known geometry kinds into {@code out}. Returns false for
     * other kinds and for geometry without a 2D transform.
     */
    static boolean tryGetBounds(IGeometryData g, float[] out)
    {
        if (g instanceof GuiQuad q)
        {
            float pad = 0;
            if (g instanceof RoundedRect rr)
            {
                pad = rr.borderThickness + rr.cornerRadius + 1f;
            }
            // RoundedRect is tested inside the GuiQuad branch and grows the box by border + corner
            // radius + 1 on every side. For example, border 2 and radius 4 give pad 7, so a 100x20
            // quad at (0,0) is tested as (-7,-7) to (107,27).
            return computeTransformedBounds(q.transform, q.offsetX - pad, q.offsetY - pad, q.width + 2f * pad, q.height + 2f * pad, out);
        }
        if (g instanceof AtlasQuadGeometry a)
        {
            return computeTransformedBounds(a.transform, a.offsetX, a.offsetY, a.width, a.height, out);
        }
        if (g instanceof RenderGeometry r)
        {
            return computeTransformedBounds(r.transform, r.offsetX, r.offsetY, r.width, r.height, out);
        }
        if (g instanceof TextElement2 t)
        {
            // Text gets a fixed height of 11 and 1 unit of margin on each side. For example,
            // content width 50 at (10,20) gives (9,19) to (61,30).
            return computeTransformedBounds(t.transform, t.offsetX - 1, t.offsetY - 1, t.contentWidth() + 2, 11, out);
        }
        if (g instanceof ArcGeometry c)
        {
            return computeTransformedBounds(c.transform, c.offsetX - c.radius, c.offsetY - c.radius, 2f * c.radius, 2f * c.radius, out);
        }
        if (g instanceof DeferredGeometry d)
        {
            return computeTransformedBounds(d.getBoundsTransform(), d.getBoundsX(), d.getBoundsY(), d.getBoundsWidth(), d.getBoundsHeight(), out);
        }
        return false;
    }

    private static boolean computeTransformedBounds(Transform transform, float x, float y, float w, float h, float[] out)
    {
        if (transform == null || !transform.is2D()) return false;
        Matrix3x2f m = transform.getMat3x2();
        float m00 = m.m00(), m01 = m.m01(), m10 = m.m10(), m11 = m.m11(), m20 = m.m20(), m21 = m.m21();
        float x1 = x + w, y1 = y + h;
        // All four corners are transformed because rotation, skew or negative scale can put any
        // corner at an extreme. For example, a 90° rotation maps (x,y) to (-y,x), so a 10x5 rect
        // at the origin becomes (-5,0) to (0,10).
        float ax = m00 * x + m10 * y + m20, ay = m01 * x + m11 * y + m21;
        float bx = m00 * x1 + m10 * y + m20, by = m01 * x1 + m11 * y + m21;
        float cx = m00 * x + m10 * y1 + m20, cy = m01 * x + m11 * y1 + m21;
        float dx = m00 * x1 + m10 * y1 + m20, dy = m01 * x1 + m11 * y1 + m21;
        // The result is an axis-aligned box around the transformed rect. Rotated shapes can
        // therefore report overlap they don't have, which only prevents merges.
        out[0] = Math.min(Math.min(ax, bx), Math.min(cx, dx));
        out[1] = Math.min(Math.min(ay, by), Math.min(cy, dy));
        out[2] = Math.max(Math.max(ax, bx), Math.max(cx, dx));
        out[3] = Math.max(Math.max(ay, by), Math.max(cy, dy));
        return true;
    }

    /**
     * Compute batch key from rendering state. Same key = same GPU pipeline + textures = batchable.
     * Uses hash codes of the state objects; 0 means the geometry is never merged.
     */
    static long batchKey(IGeometryData g)
    {
        // The first matching branch wins. Each branch casts to the type whose fields it reads, so
        // the geometry must also be that type.
        if (g instanceof ColorRectangle)
        {
            GuiQuad c = (GuiQuad) g;
            return combineHash(1, c.guiState.hashCode(), 0);
        }
        if (g instanceof RoundedRect)
        {
            GuiQuad q = (GuiQuad) g;
            return combineHash(6, q.guiState.hashCode(), 0);
        }
        if (g instanceof TexturedRectElement)
        {
            TexturedRectElement t = (TexturedRectElement) g;
            // Textured rects whose brush is not a TextureView get key 0 and always open their own
            // batch.
            if (t.brush instanceof TextureView)
            {
                TextureView tv = (TextureView) t.brush;
                return combineHash(2, t.guiState.hashCode(), tv.texture.hashCode());
            }
            return 0;
        }
        if (g instanceof AtlasQuadGeometry)
        {
            AtlasQuadGeometry a = (AtlasQuadGeometry) g;
            int stateHash = a.guiState.hashCode();
            // Objects.hashCode maps a null atlas view to 0 instead of throwing.
            int texHash = Objects.hashCode(a.atlasView);
            return combineHash(3, stateHash, texHash);
        }
        if (g instanceof RenderGeometry)
        {
            RenderGeometry r = (RenderGeometry) g;
            int stateHash = r.guiState.hashCode();
            int texHash = Objects.hashCode(r.atlasView);
            return combineHash(4, stateHash, texHash);
        }
        if (g instanceof TextElement2)
        {
            TextElement2 t = (TextElement2) g;
            int stateHash = t.state.hashCode();
            // Only the presence of a font enters the key, not which font.
            return combineHash(5, stateHash, t.style.textBrush != null ? 1 : 0);
        }
        if (g instanceof DeferredGeometry)
        {
            return combineHash(7, ((DeferredGeometry) g).getPipeline().hashCode(), 0);
        }
        if (g instanceof ColorCircle)
        {
            ArcGeometry c = (ArcGeometry) g;
            return combineHash(8, c.guiState.hashCode(), 0);
        }
        if (g instanceof TexturedCircle)
        {
            TexturedCircle c = (TexturedCircle) g;
            int texHash = (c.brush instanceof TextureView) ? ((TextureView) c.brush).texture.hashCode() : 0;
            return combineHash(9, c.guiState.hashCode(), texHash);
        }
        return 0;
    }

    private static long combineHash(int typeId, int h1, int h2)
    {
        // The type id keeps different geometry kinds apart even when their state hashes are equal.
        long hash = typeId;
        // Masking to unsigned stops negative hashes from sign-extending, so -1 adds 4294967295.
        // Long overflow simply wraps.
        hash = hash * 2654435761L + (h1 & 0xFFFFFFFFL);
        hash = hash * 2654435761L + (h2 & 0xFFFFFFFFL);
        // Ensure non-zero (0 means "not mergeable")
        return hash == 0 ? 1 : hash;
    }
}
