/*
 * Maps logical names to image handles, which are either fixed handles or suppliers called at
 * lookup. resolve prefers a fixed handle, and clearHandles removes only the fixed ones, so
 * suppliers stay registered.
 */
package net.selvotro.feather;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public final class ImageHandleRegistry {
   private final Map<String, ImageHandle> handles = new HashMap<>();
   private final Map<String, Supplier<ImageHandle>> suppliers = new HashMap<>();

   public ImageHandleRegistry() {
   }

   public void register(String logical, ImageHandle handle) {
      this.handles.put(logical, handle);
   }

   public void register(String logical, Supplier<ImageHandle> handle) {
      this.suppliers.put(logical, handle);
   }

   public ImageHandle resolve(String logical) {
      ImageHandle handle = this.handles.get(logical);
      if (handle == null) {
         // Throws when neither map has the name, instead of returning null.
         if (!this.suppliers.containsKey(logical)) {
            throw new IllegalArgumentException("No image handle found for logical name: " + logical);
         }

         // Calls the supplier on every resolve without storing the result; a supplier that caches,
         // such as ColorTextureSupplier, avoids rebuilding.
         handle = this.suppliers.get(logical).get();
      }

      return handle;
   }

   public void clearHandles() {
      this.handles.clear();
   }
}
