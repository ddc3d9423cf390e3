/*
 * Holds disposables so they can all be disposed together, creating a small list only on the first
 * add. The volatile disposed flag is read before locking and checked again inside the lock, so
 * once dispose has run, any later add disposes its argument at once and returns false.
 */
package net.selvotro.feather;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.disposables.DisposableContainer;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class DisposableGroup implements Disposable, DisposableContainer {
   @Nullable
   private List<Disposable> disposables;
   private volatile boolean disposed;

   public DisposableGroup() {
   }

   @Override
   public boolean add(Disposable d) {
      if (!this.disposed) {
         synchronized(this) {
            if (!this.disposed) {
               if (this.disposables == null) {
                  this.disposables = new ArrayList<>(4);
               }

               this.disposables.add(d);
               return true;
            }
         }
      }

      // Reached when the group is already disposed, so the item is disposed instead of kept.
      d.dispose();
      return false;
   }

   /**
    * Unlike delete, this also disposes the item, but only when it was found and removed.
    */
   public boolean remove(Disposable d) {
      if (!this.delete(d)) {
         return false;
      } else {
         d.dispose();
         return true;
      }
   }

   public boolean delete(Disposable d) {
      if (this.disposed) {
         return false;
      } else {
         synchronized(this) {
            // Removes one occurrence only, since the list accepts the same disposable more than
            // once.
            return !this.disposed && this.disposables != null && this.disposables.remove(d);
         }
      }
   }

   @Override
   public void dispose() {
      if (!this.disposed) {
         List<Disposable> toDispose;
         synchronized(this) {
            if (this.disposed) {
               return;
            }

            this.disposed = true;
            toDispose = this.disposables;
            // The list is detached under the lock and disposed outside it in insertion order, so
            // item callbacks never run while the lock is held.
            this.disposables = null;
         }

         if (toDispose == null) {
            return;
         }

         for (Disposable d : toDispose) {
            d.dispose();
         }
      }

   }

   public boolean isDisposed() {
      return this.disposed;
   }
}
