/*
 * When staging buffers are in use, writes into a GPU buffer slice are sent to the upload queue
 * from DebugFlags instead of being written directly. The slice is turned into an RHI buffer view
 * and narrowed to the data's remaining bytes first.
 */
package net.selvotro.feather.mixin.client;

import com.mojang.blaze3d.buffers.GpuBufferSlice;

import java.nio.ByteBuffer;

import net.selvotro.feather.RhiBridge;
import net.selvotro.feather.DebugFlags;
import net.selvotro.feather.StagingBufferConfig;
import net.minecraft.class_10860;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin({class_10860.class})
public class GpuBufferMixin {

   @Inject(
      method = {"writeToBuffer"},
      at = {@At("HEAD")},
      cancellable = true
   )
   private void writeToStagingBuffer(GpuBufferSlice slice, ByteBuffer data, CallbackInfo ci) {
      // Both conditions are needed. Otherwise the original write runs.
      if (DebugFlags.isInitialized() && StagingBufferConfig.isStagingBufferUsed()) {
         // The view starts at offset 0 of the slice and is as long as data.remaining(). For
         // example, 256 unread bytes give a 256-byte view.
         DebugFlags.getInstance()
            .getUploadQueue()
            .upload(RhiBridge.toRhiBufferView(slice).subView(0L, data.remaining()), data);
         // Cancelled so the data is not written twice.
         ci.cancel();
      }
   }
}
