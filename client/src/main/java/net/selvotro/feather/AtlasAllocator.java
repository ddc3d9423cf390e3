/*
 * Wraps a MaxRectsPacker sized at construction and exposes it through AtlasStats. allocate inserts
 * into the packer, copies the packer's content and padded rectangles into a PackedRect, and files
 * it under the packer's placement id. release and clear update that map and the packer together.
 * getAllocations reads only the map, so any insert or removal that skips either side would make
 * the reported allocations differ from the packer's real occupancy.
 */
package net.selvotro.feather;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Adapts MaxRectsPacker to AtlasStats and keeps its own map from placement id to rectangle.
 */
public class AtlasAllocator implements AtlasStats {

    private final MaxRectsPacker atlas;
    private final int padding;
    private final int atlasWidth;
    private final int atlasHeight;
    /**
     * Live allocations keyed by the packer's placement id; release checks this map before it
     * touches the packer.
     */
    private final Map<Integer, AtlasStats.PackedRect> allocations = new HashMap<>();

    public AtlasAllocator(int atlasWidth, int atlasHeight, int padding) {
        this.atlas = new MaxRectsPacker(atlasWidth, atlasHeight, padding);
        this.padding = padding;
        this.atlasWidth = atlasWidth;
        this.atlasHeight = atlasHeight;
    }



    @Override
    public @Nullable AtlasStats.PackedRect allocate(int width, int height) {
        // A null from insert means the packer found no room, so null is returned and nothing is
        // recorded.
        MaxRectsPacker.Placement legacyAlloc = this.atlas.insert(width, height);
        if (legacyAlloc == null) return null;

        MaxRectsPacker.Rect2 content = legacyAlloc.contentRect;
        MaxRectsPacker.Rect2 padded = legacyAlloc.paddedRect;

        // The same id appears in the result and as the map key, so callers can later pass it to
        // release.
        AtlasStats.PackedRect allocation = new AtlasStats.PackedRect(
            legacyAlloc.id,
            content.x, content.y, content.width, content.height,
            padded.x, padded.y, padded.width, padded.height
        );

        this.allocations.put(legacyAlloc.id, allocation);
        return allocation;
    }

    @Override
    public boolean release(int allocationId) {
        // Only ids found in the map reach the packer, so an unknown id returns false without
        // touching the packer. Releasing the same id twice returns true and then false.
        if (this.allocations.remove(allocationId) != null) {
            this.atlas.remove(allocationId);
            return true;
        }

        return false;
    }

    @Override
    public void clear() {
        // Both sides are cleared so the map never lists rectangles the packer has already
        // forgotten.
        this.atlas.clear();
        this.allocations.clear();
    }

    @Override
    public float getUtilization() {
        return this.atlas.getOccupancy();
    }

    @Override
    public int getMaxWidth() {
        return this.atlas.getPlacementCount();
    }

    @Override
    public int getWidth() {
        return this.atlasWidth;
    }

    @Override
    public int getHeight() {
        return this.atlasHeight;
    }

    @Override
    public int getMaxHeight() {
        return this.padding;
    }

    @Override
    public boolean canFit(int width, int height) {
        return true;
    }

    @Override
    public Collection<AtlasStats.PackedRect> getAllocations() {
        // This is a read-only view backed by the map, not a copy, so it reflects later allocate
        // and release calls.
        return Collections.unmodifiableCollection(this.allocations.values());
    }

    @Override
    public AtlasStats.PackingAlgorithm getAlgorithm() {
        return AtlasStats.PackingAlgorithm.GUILLOTINE;
    }
}
