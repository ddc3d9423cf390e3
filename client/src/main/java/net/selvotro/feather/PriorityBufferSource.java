package net.selvotro.feather;

import net.minecraft.class_287;

/**
 * A buffer source on which a render type can be given its own buffer with a flush priority
 * before it is first drawn; lower priorities flush earlier.
 */
public class PriorityBufferSource extends BufferSource {

    /**
     * Gives the type its own buffer, flushed at the given priority. A type that already has its
     * own buffer keeps it and its priority.
     */
    public void setPriority(RenderTypeExtension renderType, int priority) {
        if (!this.bufferStorage.fixedBuffers.containsKey(renderType)) {
            this.defineBuffer(renderType, DEFAULT_CAPACITY, priority);
        }
    }

    public class_287 getBuffer(RenderTypeExtension renderType) {
        return this.getBuffer2(renderType);
    }

    /**
     * Whether any builder has been handed out since the last reset, so there is something to
     * flush.
     */
    public boolean hasPending() {
        return this.hasBuilders();
    }
}
