/*
 * Stores named snapshots of GPU buffers or buffer slices, captured through a BufferSnapshotter
 * when they are put and read back by name.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;

import java.util.HashMap;
import java.util.Map;

public class BufferViews {
   private final Map<String, GlBufferView> views = new HashMap<>();
   private final BufferSnapshotter snapshotter;

   public BufferViews(BufferSnapshotter snapshotter) {
      this.snapshotter = snapshotter;
   }

   public void put(String name, GpuBuffer buffer) {
      GlBufferView view = this.snapshotter.capture(buffer);
      // Putting a name that already exists replaces its earlier view.
      this.views.put(name, view);
   }

   public void put(String name, GpuBufferSlice slice) {
      GlBufferView view = this.snapshotter.capture(slice);
      this.views.put(name, view);
   }

   public GlBufferView get(String name) {
      // Returns null for a name that was never put.
      return this.views.get(name);
   }

   public Map<String, GlBufferView> getAll() {
      // Returns a copy, so changes to the returned map don't alter the stored views.
      return new HashMap<>(this.views);
   }
}
