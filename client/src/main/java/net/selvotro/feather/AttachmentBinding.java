/*
 * Tracks one attachment key's image handle, its resource state and the render passes that use it.
 * For external keys, resolve fetches the handle from the pass context's registry, and release
 * drops it so the next resolve fetches it again.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.NotImplementedException;

public final class AttachmentBinding {
   public final AttachmentKey key;
   public PhaseRenderPass pass = null;
   public final List<PhaseRenderPass> passes = new ArrayList<>(4);
   public ImageHandle handle = null;
   public ResourceState state = ResourceState.UNDEFINED;
   /**
    * Stays -1 for external attachments, because resolve resets it on every call.
    */
   int index = -1;

   public AttachmentBinding(AttachmentKey key) {
      this.key = key;
   }

   public void resolve(PassContext context) {
      if (this.key.storage == AttachmentKey.CacheScope.EXTERNAL) {
         // Keeps a handle that was already resolved, so repeated resolve calls before a release
         // don't query the registry again.
         if (this.handle == null) {
            this.handle = context.registry.resolve(this.key.cacheName);
         }

         this.index = -1;
      } else {
         throw new NotImplementedException();
      }
   }

   public void release(PassContext context) {
      if (this.key.storage == AttachmentKey.CacheScope.EXTERNAL) {
         this.handle = null;
         this.state = ResourceState.UNDEFINED;
      }
   }
}
