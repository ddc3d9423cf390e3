/*
 * Lets several callers hold one fence object until the next frame starts, so that only one GPU
 * fence is made per frame. acquire hands out the current RefCountedFence and bumps its count.
 * release, registered on FrameRenderCallback.startEvent, detaches that object and creates the real
 * fence only if someone still holds it. close frees the real fence once the last holder closes.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.buffers.GpuFence;
import com.mojang.blaze3d.systems.RenderSystem;

import org.jetbrains.annotations.Nullable;

public final class SharedFence {

    @Nullable
    static RefCountedFence sharedFence = null;

    static {
        FrameRenderCallback.startEvent.register(SharedFence::release);
    }

    private SharedFence() {}

    public static GpuFence acquire(@Nullable GpuFence previous) {
        // A caller that passes back the still-pending shared fence gets it finalized, so its new
        // acquisition lands on a fresh one.
        if (previous != null && previous == sharedFence) {
            release();
        }

        if (sharedFence == null) {
            sharedFence = new RefCountedFence();
        }

        sharedFence.refCount++;
        return sharedFence;
    }

    public static void release() {
        RefCountedFence shared = sharedFence;
        if (shared == null) {
            return;
        }
        sharedFence = null;
        shared.createFence();
    }

    static final class RefCountedFence implements GpuFence {

        @Nullable
        private GpuFence fence;
        int refCount;

        void createFence() {
            if (refCount > 0) {
                fence = RenderSystem.getDevice().createCommandEncoder().createFence();
            }
        }

        @Override
        public boolean awaitCompletion(long timeout) {
            // A fence still being shared has no real fence yet, so waiting on it first forces one
            // to be created.
            if (this == SharedFence.sharedFence) {
                SharedFence.release();
            }
            return fence == null || fence.awaitCompletion(timeout);
        }

        @Override
        public void close() {
            refCount--;
            if (refCount == 0 && fence != null) {
                fence.close();
                fence = null;
            }
        }
    }
}
