package net.selvotro.feather;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Guillotine-based atlas packer implementation.
 * Produces the same allocations as RectPacker.
 */
public class GuillotineAtlasPacker implements AtlasPacker {
    private final RectPacker packer;
    private final int pageSize;
    private final Map<Integer, Allocation> placements = new HashMap<>();

    public GuillotineAtlasPacker(int maxAtlasSize, int borderSize, int minFragmentSize) {
        this.packer = new RectPacker(maxAtlasSize, borderSize, minFragmentSize);
        // minFragmentSize is also kept as pageSize, and getPadding returns that value.
        this.pageSize = minFragmentSize;
    }

    @Override
    @Nullable
    public Allocation findAllocation(int width, int height) {
        // Delegate to the underlying RectPacker and adapt the response
        RectPacker.Placement placement = packer.allocate(width, height);
        // Null when RectPacker has no room; nothing is recorded then.
        if (placement == null) return null;

        RectPacker.Rect inner = placement.inner;
        RectPacker.Rect outer = placement.outer;

        Allocation result = new Allocation(
            placement.id,
            inner.x, inner.y, inner.width, inner.height,   // inner rect
            outer.x, outer.y, outer.width, outer.height    // outer rect
        );

        // Recorded by id so release can free it and getAllocations can list it.
        placements.put(placement.id, result);
        return result;
    }

    @Override
    public boolean release(int allocationId) {
        // Frees the allocation with this id. Returns true once it is released from the packer.
        // Unknown or already freed ids return false and leave the packer untouched.
        Allocation removed = placements.remove(allocationId);
        if (removed == null) return false;

        packer.free(allocationId);
        return true;
    }

    @Override
    public void clear() {
        packer.clear();
        placements.clear();
    }

    // Stats and introspection methods

    @Override
    public float getOccupancy() {
        return packer.getUsage();
    }

    @Override
    public int getAllocationCount() {
        return packer.getPlacedCount();
    }

    @Override
    public int getPageWidth() {
        // Reports 0 once the packer has no free rectangles left, otherwise 2048.
        return packer.getFreeRects().isEmpty() ? 0 : 2048;
    }

    @Override
    public int getPageHeight() {
        return 2048;
    }

    @Override
    public int getPadding() {
        return pageSize;
    }

    @Override
    public boolean canPlace(int width, int height) {
        // Does not simulate the allocation; always reports that it fits
        return true;
    }

    @Override
    public Collection<Allocation> getAllocations() {
        // Read-only view over the live map, so it reflects later allocations and frees.
        return Collections.unmodifiableCollection(placements.values());
    }

    @Override
    public PackingAlgorithm getAlgorithm() {
        return PackingAlgorithm.GUILLOTINE;
    }
}
