/*
 * Declares the contract of a GUI atlas: begin, end and draw lifecycle calls, capacity and usage
 * metrics, nullable slot and entry lookups, placement, compaction, clearing, debug text, name and
 * closing.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

public interface GuiAtlas<K> extends AutoCloseable {

    // ========== Lifecycle ==========

    void begin();

    void end();

    void draw(PassScheduler scheduler, ResourceHandleFactory handleFactory);

    boolean isFull();

    // ========== Metrics ==========

    int getCapacity();

    int getUsed();

    int getFree();

    float getFillRatio();

    double getDensity();

    int getSlotCount();

    int getOrder();

    int getMaxIndex();

    int getMinIndex();

    @Nullable
    Texture findSlot(int slot);

    @Nullable AtlasPage findEntry(int key);

    boolean tryPlace(int slot, RenderStateListener flags);

    void compact();

    void clear();

    String getDebugInfo();

    String getName();

    /**
     * Narrows AutoCloseable.close to throw no checked exception, so try-with-resources on an atlas
     * needs no catch block.
     */
    @Override
    void close();
}
