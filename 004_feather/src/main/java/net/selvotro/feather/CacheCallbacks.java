/*
 * Collects single-method callback interfaces for a slot-based cache, its element rendering and UI
 * notifications, so callers can pass lambdas or method references. EntryFactory takes a source
 * together with the key and slot size that KeyExtractor and SlotSizer compute from a source.
 */
package net.selvotro.feather;

public final class CacheCallbacks {
   /**
    * Private, so the class only serves as a namespace for the nested interfaces and cannot be
    * instantiated from outside.
    */
   private CacheCallbacks() {
   }

   @FunctionalInterface
   public interface EntryFactory<T, K, E extends CacheEntry<K>> {
      E create(AtlasSlot atlasSlot, K key, T source, int slotSize);
   }

   @FunctionalInterface
   public interface SlotSizer<T> {
      int getSlotSize(T source);
   }

   @FunctionalInterface
   public interface KeyExtractor<T, K> {
      K extractKey(T source);
   }

   @FunctionalInterface
   public interface ElementRenderer<E> {
      void render(E element, AtlasPage page, DrawCommandEncoder commandEncoder2);
   }

   @FunctionalInterface
   public interface SizeListener {
      void onSizeChanged(int newWidth, int newHeight);
   }

   @FunctionalInterface
   public interface ActionListener {
      void onAction();
   }

   @FunctionalInterface
   public interface EvictionListener<K, E extends CacheEntry<K>> {
      void onEntryEvicted(K key, E entry);
   }
}
