package net.selvotro.feather;

import java.util.function.Supplier;

import org.lwjgl.system.MemoryStack;
import org.lwjgl.vulkan.EXTDebugUtils;
import org.lwjgl.vulkan.VkCommandBuffer;
import org.lwjgl.vulkan.VkDebugUtilsLabelEXT;
import org.lwjgl.vulkan.VkDebugUtilsObjectNameInfoEXT;
import org.lwjgl.vulkan.VkDevice;

/**
 * Debug labels around recorded commands and names for Vulkan objects, as shown by graphics
 * debuggers.
 */
public interface DebugGroups {

    void beginDebugGroup(VkCommandBuffer commandBuffer, String label);

    /**
     * The label is only built when it will be used.
     */
    void beginDebugGroup(VkCommandBuffer commandBuffer, Supplier<String> label);

    void endDebugGroup(VkCommandBuffer commandBuffer);

    void setObjectName(VkDevice device, int objectType, long handle, String name);

    /**
     * Goes through VK_EXT_debug_utils; every call does nothing when the instance did not load the
     * extension.
     */
    final class SharedCapabilities implements DebugGroups {
        public static final SharedCapabilities INSTANCE = new SharedCapabilities();

        private SharedCapabilities() {
        }

        @Override
        public void beginDebugGroup(VkCommandBuffer commandBuffer, String label) {
            if (commandBuffer.getCapabilitiesInstance().vkCmdBeginDebugUtilsLabelEXT == 0L) {
                return;
            }
            try (MemoryStack stack = MemoryStack.stackPush()) {
                VkDebugUtilsLabelEXT info = VkDebugUtilsLabelEXT.calloc(stack)
                    .sType$Default()
                    .pLabelName(stack.UTF8(label));
                EXTDebugUtils.vkCmdBeginDebugUtilsLabelEXT(commandBuffer, info);
            }
        }

        @Override
        public void beginDebugGroup(VkCommandBuffer commandBuffer, Supplier<String> label) {
            if (commandBuffer.getCapabilitiesInstance().vkCmdBeginDebugUtilsLabelEXT == 0L) {
                return;
            }
            this.beginDebugGroup(commandBuffer, label.get());
        }

        @Override
        public void endDebugGroup(VkCommandBuffer commandBuffer) {
            if (commandBuffer.getCapabilitiesInstance().vkCmdEndDebugUtilsLabelEXT == 0L) {
                return;
            }
            EXTDebugUtils.vkCmdEndDebugUtilsLabelEXT(commandBuffer);
        }

        @Override
        public void setObjectName(VkDevice device, int objectType, long handle, String name) {
            if (device.getCapabilitiesInstance().vkSetDebugUtilsObjectNameEXT == 0L) {
                return;
            }
            try (MemoryStack stack = MemoryStack.stackPush()) {
                VkDebugUtilsObjectNameInfoEXT info = VkDebugUtilsObjectNameInfoEXT.calloc(stack)
                    .sType$Default()
                    .objectType(objectType)
                    .objectHandle(handle)
                    .pObjectName(stack.UTF8(name));
                EXTDebugUtils.vkSetDebugUtilsObjectNameEXT(device, info);
            }
        }
    }
}
