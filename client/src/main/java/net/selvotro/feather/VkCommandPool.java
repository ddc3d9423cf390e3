/*
 * Records GPU work into recycled primary command buffers from one transient Vulkan command pool,
 * and tracks completion with a timeline semaphore. Callers take a buffer from
 * allocateCommandBuffer, begin it, record into it, and end it. Ending hands the buffer to the
 * GpuQueue and queues a semaphore signal with the next timeline value. createFence captures the
 * value the next end will signal. reset waits for the last signalled value, then resets the pool
 * and rewinds the cursor so the same buffers are handed out again.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

import org.jetbrains.annotations.NotNullByDefault;
import org.jetbrains.annotations.VisibleForTesting;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.vulkan.VK10;
import org.lwjgl.vulkan.VK12;
import org.lwjgl.vulkan.VK13;
import org.lwjgl.vulkan.VkCommandBuffer;
import org.lwjgl.vulkan.VkCommandBufferAllocateInfo;
import org.lwjgl.vulkan.VkCommandBufferBeginInfo;
import org.lwjgl.vulkan.VkCommandPoolCreateInfo;
import org.lwjgl.vulkan.VkDevice;
import org.lwjgl.vulkan.VkSemaphoreCreateInfo;
import org.lwjgl.vulkan.VkSemaphoreTypeCreateInfo;
import org.lwjgl.vulkan.VkSemaphoreWaitInfo;

@NotNullByDefault
public final class VkCommandPool implements Resettable {
    private final VkDevice device;
    private final DebugGroups debugUtils;
    private final GpuQueue submission;
    private final long commandPool;
    private final long semaphore;
    private final List<VkCommandBuffer> buffers;
    /**
     * Timeline value the next endCommandBuffer will signal; every smaller value above 1 has
     * already been queued for signalling.
     */
    private long nextSubmitValue;

    /**
     * Number of buffers handed out since the last reset; buffers at and after this index are free
     * for reuse.
     */
    private int bufferCursor;

    private VkCommandPool(
            VkDevice device,
            DebugGroups debugGroups,
            GpuQueue submission,
            long handle,
            long semaphore
    ) {
        this.device = device;
        this.debugUtils = debugGroups;
        this.submission = submission;
        this.commandPool = handle;
        this.semaphore = semaphore;
        this.buffers = new ObjectArrayList<>();
        this.nextSubmitValue = 2;
    }

    @VisibleForTesting
    public long getCommandPool() {
        return commandPool;
    }

    public static VkCommandPool create(VkDevice device, DebugGroups debugGroups, GpuQueue submission) {
        try (var stack = MemoryStack.stackPush()) {
            var info = VkCommandPoolCreateInfo.calloc(stack).sType$Default()
                    .flags(VK10.VK_COMMAND_POOL_CREATE_TRANSIENT_BIT);
            info.queueFamilyIndex(submission.getQueueFamilyIndex());

            var out = stack.mallocLong(1);
            VulkanRhiDevice.checkResult(device, VK10.vkCreateCommandPool(device, info, null, out), "vkCreateCommandPool");

            // Timeline semaphore, signalled once per ended command buffer
            var semaphoreTypeCreateInfo = VkSemaphoreTypeCreateInfo.calloc(stack).sType$Default();
            semaphoreTypeCreateInfo.semaphoreType(VK12.VK_SEMAPHORE_TYPE_TIMELINE);
            // The semaphore starts at 1 and the first signalled value is 2, matching
            // nextSubmitValue's starting value, so any value at or below 1 counts as complete.
            semaphoreTypeCreateInfo.initialValue(1);

            var semaphoreCreateInfo = VkSemaphoreCreateInfo.calloc(stack).sType$Default();
            semaphoreCreateInfo.pNext(semaphoreTypeCreateInfo);

            var semaphoreHandlePtr = stack.mallocLong(1);
            VulkanRhiDevice.checkResult(device, VK10.vkCreateSemaphore(device, semaphoreCreateInfo, null, semaphoreHandlePtr), "Failed to create submit VkSemaphore");

            return new VkCommandPool(device, debugGroups, submission, out.get(0), semaphoreHandlePtr.get(0));
        }
    }

    public VkCommandBuffer allocateCommandBuffer() {
        // After a reset, existing buffers come back in list order; e.g. with three allocated and
        // cursor 0, buffers[0] is returned and the cursor becomes 1.
        if (bufferCursor < buffers.size()) {
            return buffers.get(bufferCursor++);
        }

        try (var stack = MemoryStack.stackPush()) {
            var info = VkCommandBufferAllocateInfo.calloc(stack).sType$Default()
                    .commandPool(commandPool)
                    .level(VK10.VK_COMMAND_BUFFER_LEVEL_PRIMARY)
                    .commandBufferCount(1);

            var out = stack.mallocPointer(1);
            VulkanRhiDevice.checkResult(device, VK10.vkAllocateCommandBuffers(device, info, out), "vkAllocateCommandBuffers");
            var commandBuffer = new VkCommandBuffer(out.get(0), device);
            // The name uses the cursor before its increment, which equals the new buffer's index
            // in the list.
            debugUtils.setObjectName(device, VK10.VK_OBJECT_TYPE_COMMAND_BUFFER, commandBuffer.address(), String.format("RHI Command Buffer %d", bufferCursor));

            buffers.add(commandBuffer);
            bufferCursor++;
            return commandBuffer;
        }
    }

    public void beginCommandBuffer(VkCommandBuffer commandBuffer) {
        try (var stack = MemoryStack.stackPush()) {
            // Each recording is submitted once, and a buffer is recorded again only after the pool
            // is reset.
            var info = VkCommandBufferBeginInfo.calloc(stack).sType$Default()
                    .flags(VK10.VK_COMMAND_BUFFER_USAGE_ONE_TIME_SUBMIT_BIT);
            VulkanRhiDevice.checkResult(device, VK10.vkBeginCommandBuffer(commandBuffer, info), "vkBeginCommandBuffer");
        }
    }

    public void endCommandBuffer(VkCommandBuffer commandBuffer) {
        VulkanRhiDevice.checkResult(device, VK10.vkEndCommandBuffer(commandBuffer), "vkEndCommandBuffer");
        // The buffer is handed over first, then the signal with the current value, then the value
        // advances; e.g. the first end signals 2 and leaves nextSubmitValue at 3.
        submission.executeCommands(commandBuffer);
        submission.signalSemaphore(semaphore, nextSubmitValue, VK13.VK_PIPELINE_STAGE_2_ALL_COMMANDS_BIT);
        nextSubmitValue++;
    }

    public TransferFuture createFence() {
        // The fence tracks the value the next endCommandBuffer will signal, so it must be created
        // before ending the buffer it should cover.
        return new SubmitFence(nextSubmitValue);
    }

    @Override
    public void reset() {
        // With no buffer handed out since the last reset, there is nothing to reset.
        if (bufferCursor == 0) {
            return;
        }

        // Skips the wait when nothing has been ended yet or the last signalled value is already
        // reached. Otherwise it flushes pending submissions and waits with no time limit, since -1
        // reads as the largest unsigned value; e.g. after three ends it waits for 4.
        if (nextSubmitValue > 2 && !isSubmitComplete(nextSubmitValue - 1)) {
            submission.submit();

            try (var stack = MemoryStack.stackPush()) {
                var waitInfo = VkSemaphoreWaitInfo.calloc(stack).sType$Default();
                waitInfo.pSemaphores(stack.longs(semaphore));
                waitInfo.pValues(stack.longs(nextSubmitValue - 1));
                waitInfo.semaphoreCount(1);

                VulkanRhiDevice.checkResult(device, VK12.vkWaitSemaphores(device, waitInfo, -1L), "vkWaitSemaphores");
            }
        }

        VulkanRhiDevice.checkResult(device, VK10.vkResetCommandPool(device, this.commandPool, 0), "vkResetCommandPool");
        bufferCursor = 0;
    }

    private boolean isSubmitComplete(long submitIndex) {
        try (var stack = MemoryStack.stackPush()) {
            var value = stack.mallocLong(1);
            VulkanRhiDevice.checkResult(device, VK12.vkGetSemaphoreCounterValue(device, semaphore, value), "vkGetSemaphoreCounterValue");
            return value.get(0) >= submitIndex;
        }
    }

    @Override
    public void close() {
        // Frees every allocated buffer in one call before destroying the pool and semaphore.
        if (!buffers.isEmpty()) {
            try (var stack = MemoryStack.stackPush()) {
                var pointers = stack.mallocPointer(buffers.size());
                for (VkCommandBuffer commandBuffer : buffers) {
                    pointers.put(commandBuffer);
                }
                buffers.clear();
                pointers.flip();
                VK10.vkFreeCommandBuffers(device, commandPool, pointers);
            }
        }

        VK10.vkDestroyCommandPool(device, commandPool, null);
        VK10.vkDestroySemaphore(device, semaphore, null);
    }

    class SubmitFence implements TransferFuture {
        private final long submitIndex;
        private boolean signaled;

        private SubmitFence(long submitIndex) {
            this.submitIndex = submitIndex;
        }

        @Override
        public boolean waitNanos(long timeoutNs) {
            // Once a wait has succeeded, the fence stays signalled without querying the device
            // again.
            if (signaled) {
                return true;
            }

            // Equal values mean no buffer has been ended since the fence was made. A zero or
            // negative timeout acts as a poll and returns false; a positive timeout throws.
            if (submitIndex == nextSubmitValue) {
                if (timeoutNs <= 0) {
                    return false;
                }

                throw new IllegalStateException("VkCommandPool#submit must be called before a fence can be waited on");
            }

            // Pending work is flushed only for a real wait; a poll just checks the semaphore.
            if (timeoutNs > 0L)
                submission.submit();

            try (var stack = MemoryStack.stackPush()) {
                var waitInfo = VkSemaphoreWaitInfo.calloc(stack).sType$Default();
                waitInfo.pSemaphores(stack.longs(semaphore));
                waitInfo.pValues(stack.longs(submitIndex));
                waitInfo.semaphoreCount(1);

                var result = VK12.vkWaitSemaphores(device, waitInfo, timeoutNs);
                VulkanRhiDevice.checkResult(device, result, "Failed to wait for semaphore");
                // Only VK_SUCCESS marks the fence signalled; any other result that gets past
                // checkResult returns false.
                this.signaled = result == VK10.VK_SUCCESS;
            }

            return signaled;
        }
    }
}
