/*
 * Holds a Vulkan pipeline handle and its descriptor set layout under the Switchable reference kept
 * by ManagedResource2. Both getters throw IllegalStateException once that reference is inactive,
 * while isAvailable also requires the layout to be valid.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNullByDefault;
import org.jetbrains.annotations.Nullable;

@ApiStatus.Internal
@NotNullByDefault
public final class VulkanPipeline extends ManagedResource2 {
   private final DescriptorSetLayout descriptorLayout;
   private final long vkPipeline;

   public VulkanPipeline(PipelineDesc desc, Switchable resourceReference, DescriptorSetLayout descriptorLayout, long vkPipeline) {
      super(desc, resourceReference);
      this.descriptorLayout = descriptorLayout;
      this.vkPipeline = vkPipeline;
   }

   public DescriptorSetLayout getDescriptorLayout() {
      // Checked on every access, so a pipeline kept after destruction throws instead of returning
      // a stale value.
      if (this.resourceReference.isInactive()) {
         throw new IllegalStateException("Trying to access a destroyed pipeline: " + String.valueOf(this));
      } else {
         return this.descriptorLayout;
      }
   }

   public long getVkPipeline() {
      if (this.resourceReference.isInactive()) {
         throw new IllegalStateException("Trying to access a destroyed pipeline: " + String.valueOf(this));
      } else {
         return this.vkPipeline;
      }
   }

   @Override
   public boolean isAvailable() {
      return this.resourceReference.isActive() && this.descriptorLayout.isValid();
   }

   @Override
   public boolean equals(@Nullable Object o) {
      // Equality needs the exact same class and the same raw handle, ignoring the layout and
      // description; hashCode hashes that same handle to stay consistent.
      if (o != null && this.getClass() == o.getClass()) {
         VulkanPipeline that = (VulkanPipeline)o;
         return this.vkPipeline == that.vkPipeline;
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      return Long.hashCode(this.vkPipeline);
   }
}
