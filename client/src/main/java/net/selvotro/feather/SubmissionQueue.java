package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.util.ArrayDeque;

import net.vulkanmod.vulkan.Renderer;
import net.vulkanmod.vulkan.Vulkan;
import net.vulkanmod.vulkan.device.DeviceManager;
import net.vulkanmod.vulkan.queue.GraphicsQueue;
import net.vulkanmod.vulkan.queue.Queue;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.vulkan.VK10;
import org.lwjgl.vulkan.VkCommandBuffer;
import org.lwjgl.vulkan.VkCommandBufferAllocateInfo;
import org.lwjgl.vulkan.VkCommandBufferBeginInfo;
import org.lwjgl.vulkan.VkCommandPoolCreateInfo;
import org.lwjgl.vulkan.VkDevice;
import org.lwjgl.vulkan.VkSubmitInfo;
import org.lwjgl.vulkan.VkTimelineSemaphoreSubmitInfo;

/**
 * Collects command buffers and timeline semaphore waits/signals and submits them as one batch on the
 * VulkanMod graphics queue. Deferred cleanups run once the frame they were queued in is complete.
 */
public enum SubmissionQueue implements GpuQueue {
    INSTANCE;

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("VulkanModQueueSubmission");

    // Pending work since the last submit, in recording order.
    private final ObjectArrayList<VkCommandBuffer> pendingBuffers = new ObjectArrayList<>();
    /**
     * Signal lists are index-aligned: entry i of each describes one signal. The signal stage mask
     * is not kept.
     */
    private final LongArrayList signalSemaphores = new LongArrayList();
    private final LongArrayList signalValues = new LongArrayList();
    /**
     * The three wait lists are index-aligned and must be added to together.
     */
    private final LongArrayList waitSemaphores = new LongArrayList();
    private final LongArrayList waitValues = new LongArrayList();
    private final IntArrayList waitStages = new IntArrayList();

    // Cleanups wait until their frame is complete.
    private final ArrayDeque<DeferredCleanup> deferred = new ArrayDeque<>();

    /** Index of the frame currently being recorded. */
    long submittedFrames;
    /**
     * Every frame with an index below this is complete on the GPU.
     */
    private long completedFrames;

    // Used only for recording outside a host Renderer frame.
    private long outOfFramePool;
    @Nullable
    private VkCommandBuffer outOfFrameBuffer;

    public long recordingFrame() {
        return submittedFrames;
    }

    public boolean isFrameComplete(long frame) {
        // With completedFrames at 5, frames 0 to 4 are complete.
        return frame < completedFrames;
    }

    /**
     * The command buffer to record into. While the host Renderer records a frame this is its live
     * primary command buffer; otherwise a dedicated one-time buffer is used instead.
     */
    public VkCommandBuffer primaryCommandBuffer() {
        // The out-of-frame buffer is created lazily and reused for all recording until the next
        // flush ends and submits it.
        if (Renderer.isRecording()) return Renderer.getCommandBuffer();
        if (outOfFrameBuffer == null) outOfFrameBuffer = beginOutOfFrameBuffer();
        return outOfFrameBuffer;
    }

    @Override
    public void submit() {
        flush(VK10.VK_NULL_HANDLE);
    }

    @Override
    public void waitSemaphore(long semaphore, long value, long stageMask) {
        waitSemaphores.add(semaphore);
        waitValues.add(value);
        // Narrowed to int because Vulkan stage masks in VkSubmitInfo are 32-bit.
        waitStages.add((int) stageMask);
    }

    /** Adds a caller-owned command buffer to the pending batch. */
    @Override
    public void executeCommands(VkCommandBuffer commandBuffer) {
        pendingBuffers.add(commandBuffer);
    }

    @Override
    public void signalSemaphore(long semaphore, long value, long stageMask) {
        signalSemaphores.add(semaphore);
        signalValues.add(value);
    }

    @Override
    public int getQueueFamilyIndex() {
        return Queue.getQueueFamilies().graphicsFamily;
    }

    @Override
    public net.selvotro.feather.TransferFuture createTransferFuture() {
        // Tied to the frame currently being recorded, so it completes with that frame.
        return new TransferFuture(submittedFrames);
    }

    @Override
    public void destroy(Runnable cleanup) {
        // Runs once the current recording frame is complete, or in releaseAll. Cleanups are queued
        // in non-decreasing frame order.
        deferred.add(new DeferredCleanup(submittedFrames, cleanup));
    }

    /**
     * Called before the host submits: flushes pending work and, at the end of a frame, advances the
     * frame counter.
     */
    public void beforeHostSubmit(boolean endOfFrame) {
        // Flushes before the counter advances, so pending work belongs to the frame that is
        // ending.
        flush(VK10.VK_NULL_HANDLE);
        if (endOfFrame) {
            submittedFrames++;
            // Passes the index of the frame that just ended.
            TransientBufferPool.onFrameBegin(submittedFrames - 1);
        }
    }

    /** Called after the host's frame fence; runs the cleanups whose frames are complete. */
    public void afterHostFrameFence() {
        // Frames older than the host's frames-in-flight count are complete.
        completedFrames = Math.max(completedFrames, submittedFrames - Renderer.getFramesNum());
        // Stopping at the first incomplete entry is correct because entries are queued in frame
        // order.
        while (!deferred.isEmpty() && isFrameComplete(deferred.peekFirst().frame))
            runCleanup(deferred.pollFirst().cleanup);
        TransientBufferPool.reclaimCompletedRotations();
    }

    /**
     * Submits pending work, waits for the device to go idle, runs every deferred cleanup and destroys
     * the out-of-frame command pool.
     */
    public void releaseAll() {
        flush(VK10.VK_NULL_HANDLE);
        Vulkan.waitIdle();
        // One past submittedFrames also marks the recording frame complete, so isFrameComplete and
        // every future report true after the idle wait.
        completedFrames = submittedFrames + 1;
        while (!deferred.isEmpty()) runCleanup(deferred.pollFirst().cleanup);
        if (outOfFramePool != VK10.VK_NULL_HANDLE) {
            VK10.vkDestroyCommandPool(Vulkan.getVkDevice(), outOfFramePool, null);
            outOfFramePool = VK10.VK_NULL_HANDLE;
        }
    }

    private void runCleanup(Runnable cleanup) {
        // A failing cleanup is logged so the remaining cleanups still run.
        try {
            cleanup.run();
        } catch (Throwable t) {
            LOGGER.error("Deferred Vulkan cleanup failed", t);
        }
    }

    void flush(long fence) {
        VkDevice device = Vulkan.getVkDevice();
        // The out-of-frame buffer is ended and put first so its commands execute before the other
        // pending buffers. Freeing it waits for the current frame to complete, since the GPU may
        // still read it.
        if (outOfFrameBuffer != null) {
            VkCommandBuffer cb = outOfFrameBuffer;
            outOfFrameBuffer = null;
            VK10.vkEndCommandBuffer(cb);
            pendingBuffers.add(0, cb); // out-of-frame work is submitted first
            final long pool = outOfFramePool;
            destroy(() -> VK10.vkFreeCommandBuffers(device, pool, cb));
        }
        // Skips only when there is nothing at all. With a fence, an empty submit is still made so
        // that the fence gets signaled.
        if (pendingBuffers.isEmpty() && signalSemaphores.isEmpty() && waitSemaphores.isEmpty() && fence == VK10.VK_NULL_HANDLE)
            return;

        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer cbs = stack.mallocPointer(pendingBuffers.size());
            for (VkCommandBuffer cb : pendingBuffers) cbs.put(cb);
            cbs.flip();

            int numWaits = waitSemaphores.size();
            int numSignals = signalSemaphores.size();

            // The timeline struct, chained through pNext, carries the semaphore values that pair
            // index by index with the semaphores in submitInfo.
            VkTimelineSemaphoreSubmitInfo timeline = VkTimelineSemaphoreSubmitInfo.calloc(stack).sType$Default();
            VkSubmitInfo submitInfo = VkSubmitInfo.calloc(stack)
                    .sType$Default()
                    .pCommandBuffers(cbs)
                    .pNext(timeline);

            if (numWaits > 0) {
                LongBuffer pSemaphores = stack.mallocLong(numWaits);
                LongBuffer pValues = stack.mallocLong(numWaits);
                IntBuffer pWaitStages = stack.mallocInt(numWaits);
                for (int i = 0; i < numWaits; i++) {
                    pSemaphores.put(i, waitSemaphores.getLong(i));
                    pValues.put(i, waitValues.getLong(i));
                    pWaitStages.put(i, waitStages.getInt(i));
                }
                submitInfo.waitSemaphoreCount(numWaits)
                        .pWaitSemaphores(pSemaphores)
                        .pWaitDstStageMask(pWaitStages);
                timeline.pWaitSemaphoreValues(pValues);
            }

            if (numSignals > 0) {
                LongBuffer signalSemaphores = stack.mallocLong(numSignals);
                LongBuffer signalValues = stack.mallocLong(numSignals);
                for (int i = 0; i < numSignals; i++) {
                    signalSemaphores.put(i, this.signalSemaphores.getLong(i));
                    signalValues.put(i, this.signalValues.getLong(i));
                }
                submitInfo.pSignalSemaphores(signalSemaphores);
                timeline.pSignalSemaphoreValues(signalValues);
            }

            // Submit under the graphics queue's lock.
            GraphicsQueue graphicsQueue = DeviceManager.getGraphicsQueue();
            int err;
            synchronized (graphicsQueue) {
                err = VK10.vkQueueSubmit(graphicsQueue.vkQueue(), submitInfo, fence);
            }
            // By the time this is thrown, the finally block has cleared the batch, so failed work
            // is dropped rather than retried.
            if (err != VK10.VK_SUCCESS) throw new IllegalStateException("vkQueueSubmit of Wish's command buffers failed: " + err);
        } finally {
            pendingBuffers.clear();
            signalSemaphores.clear();
            signalValues.clear();
            waitSemaphores.clear();
            waitValues.clear();
            waitStages.clear();
        }
    }

    private VkCommandBuffer beginOutOfFrameBuffer() {
        VkDevice device = Vulkan.getVkDevice();
        try (MemoryStack stack = MemoryStack.stackPush()) {
            if (outOfFramePool == VK10.VK_NULL_HANDLE) {
                // The transient pool is created once, on first use, and is destroyed only in
                // releaseAll.
                VkCommandPoolCreateInfo poolInfo = VkCommandPoolCreateInfo.calloc(stack).sType$Default()
                        .flags(VK10.VK_COMMAND_POOL_CREATE_TRANSIENT_BIT)
                        .queueFamilyIndex(getQueueFamilyIndex());
                LongBuffer pPool = stack.mallocLong(1);
                check(VK10.vkCreateCommandPool(device, poolInfo, null, pPool), "vkCreateCommandPool");
                outOfFramePool = pPool.get(0);
            }
            VkCommandBufferAllocateInfo allocInfo = VkCommandBufferAllocateInfo.calloc(stack).sType$Default()
                    .commandPool(outOfFramePool)
                    .level(VK10.VK_COMMAND_BUFFER_LEVEL_PRIMARY)
                    .commandBufferCount(1);
            PointerBuffer pCb = stack.mallocPointer(1);
            check(VK10.vkAllocateCommandBuffers(device, allocInfo, pCb), "vkAllocateCommandBuffers");
            VkCommandBuffer cb = new VkCommandBuffer(pCb.get(0), device);

            VkCommandBufferBeginInfo beginInfo = VkCommandBufferBeginInfo.calloc(stack).sType$Default()
                    .flags(VK10.VK_COMMAND_BUFFER_USAGE_ONE_TIME_SUBMIT_BIT);
            check(VK10.vkBeginCommandBuffer(cb, beginInfo), "vkBeginCommandBuffer");
            return cb;
        }
    }

    private static void check(int err, String operation) {
        if (err != VK10.VK_SUCCESS) throw new IllegalStateException(operation + " failed: " + err);
    }

    static final class DeferredCleanup {
        final long frame;
        final Runnable cleanup;

        DeferredCleanup(long frame, Runnable cleanup) {
            this.frame = frame;
            this.cleanup = cleanup;
        }
    }

    /**
     * Future for the work recorded in a given frame: waiting submits the pending work and then waits
     * for the graphics queue to go idle, unless the frame is still being recorded by the host.
     */
    final class TransferFuture implements net.selvotro.feather.TransferFuture {
        private final long frame;
        private boolean flushed;

        TransferFuture(long frame) {
            this.frame = frame;
        }

        @Override
        public boolean waitNanos(long timeoutNs) {
            SubmissionQueue queue = SubmissionQueue.this;
            // After one successful wait, or once the frame is complete, this returns at once
            // without touching the queue.
            if (flushed || queue.isFrameComplete(frame)) return true;
            // A zero or negative timeout only polls and never submits anything.
            if (timeoutNs <= 0) return false; // a zero timeout only polls
            // For the frame the host is still recording, the host submits our work along with its
            // own buffer. This branch does not wait for the GPU.
            if (frame == queue.submittedFrames && Renderer.isRecording()) {
                // Still in the live host frame: end the active pass and let the host submit it.
                ((VulkanCommandContext) DebugFlags.getInstance().getCommandEncoder()).endActivePass(true);
                Renderer.getInstance().flushCmds();
            } else {
                // While the host is recording, an older frame's work was already submitted with
                // that frame, so only the idle wait is needed.
                if (!Renderer.isRecording()) {
                    // Between host frames: end the active pass and submit our own batch.
                    ((VulkanCommandContext) DebugFlags.getInstance().getCommandEncoder()).endActivePass(true);
                    queue.flush(VK10.VK_NULL_HANDLE);
                }
                GraphicsQueue graphicsQueue = DeviceManager.getGraphicsQueue();
                synchronized (graphicsQueue) {
                    VK10.vkQueueWaitIdle(graphicsQueue.vkQueue());
                }
            }
            // The positive timeout value is not used; any positive timeout waits until the queue
            // is idle.
            flushed = true;
            return true;
        }
    }
}
