/*
 * Keeps key-value pairs in an access-ordered LinkedHashMap and evicts the least recently used
 * entries whenever the entry count or the total size reported by the sizer exceeds its limit.
 * Every method that changes the map is synchronized and keeps currentBytes in step with it.
 * onEvict runs for values that leave through eviction, removal, replacement by a different
 * instance, or clear, and its exceptions are swallowed. The hit, miss and eviction counts are
 * atomics, so their getters take no lock.
 */
package wish.client.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;
import java.util.function.ToLongFunction;

public final class WishLruCache<K, V> {
   private final int maxEntries;
   private final long maxBytes;
   private final ToLongFunction<V> sizer;
   private final BiConsumer<K, V> onEvict;
   private final LinkedHashMap<K, V> map;
   private long currentBytes = 0L;
   private final AtomicLong hits = new AtomicLong();
   private final AtomicLong misses = new AtomicLong();
   private final AtomicLong evictions = new AtomicLong();

   public WishLruCache(int maxEntries, long maxBytes, ToLongFunction<V> sizer, BiConsumer<K, V> onEvict) {
      // Limits are clamped to at least one entry and 1024 bytes. The default sizer counts 1024 per
      // value, so with it a maxBytes of 10240 caps the cache at ten entries.
      this.maxEntries = Math.max(1, maxEntries);
      this.maxBytes = Math.max(1024L, maxBytes);
      this.sizer = sizer != null ? sizer : value -> 1024L;
      this.onEvict = onEvict;
      // Access order, so iteration starts at the least recently used entry
      this.map = new LinkedHashMap<>(Math.min(maxEntries, 64), 0.75F, true);
   }

   public synchronized V get(K key) {
      if (key == null) {
         return null;
      } else {
         // A hit also moves the entry to the most recent end of the order. containsKey does
         // neither this nor any counting.
         V value = this.map.get(key);
         if (value != null) {
            this.hits.incrementAndGet();
         } else {
            this.misses.incrementAndGet();
         }
         return value;
      }
   }

   public synchronized boolean containsKey(K key) {
      return key != null && this.map.containsKey(key);
   }

   public synchronized void put(K key, V value) {
      if (key != null && value != null) {
         V prev = this.map.put(key, value);
         if (prev != null) {
            // Sizes are recomputed at removal time, so the sizer must return the same number for a
            // value as when it was added, or currentBytes drifts.
            this.currentBytes -= Math.max(0L, this.sizer.applyAsLong(prev));
            if (prev != value && this.onEvict != null) {
               try {
                  this.onEvict.accept(key, prev);
               } catch (Throwable ignored) {
               }
            }
         }
         this.currentBytes += Math.max(0L, this.sizer.applyAsLong(value));
         this.evictIfNeeded();
      }
   }

   public synchronized V remove(K key) {
      if (key == null) {
         return null;
      } else {
         V prev = this.map.remove(key);
         if (prev != null) {
            this.currentBytes -= Math.max(0L, this.sizer.applyAsLong(prev));
            if (this.onEvict != null) {
               try {
                  this.onEvict.accept(key, prev);
               } catch (Throwable ignored) {
               }
            }
         }
         return prev;
      }
   }

   public synchronized void clear() {
      if (this.onEvict != null) {
         // Notifies every entry but does not add to the eviction count, just as remove and
         // replacement do not.
         for (Map.Entry<K, V> entry : this.map.entrySet()) {
            try {
               this.onEvict.accept(entry.getKey(), entry.getValue());
            } catch (Throwable ignored) {
            }
         }
      }
      this.map.clear();
      this.currentBytes = 0L;
   }

   private void evictIfNeeded() {
      Iterator<Map.Entry<K, V>> it = this.map.entrySet().iterator();
      // Walks from the least recently used entry, which can be the one just put. For example, with
      // maxBytes 1024 and an empty cache, a value sized 2000 is added and then evicted at once,
      // leaving currentBytes at 0.
      while (it.hasNext() && (this.map.size() > this.maxEntries || this.currentBytes > this.maxBytes)) {
         Map.Entry<K, V> entry = it.next();
         it.remove();
         long size = Math.max(0L, this.sizer.applyAsLong(entry.getValue()));
         this.currentBytes = Math.max(0L, this.currentBytes - size);
         this.evictions.incrementAndGet();
         if (this.onEvict != null) {
            try {
               this.onEvict.accept(entry.getKey(), entry.getValue());
            } catch (Throwable ignored) {
            }
         }
      }
   }

   public synchronized int size() {
      return this.map.size();
   }

   public synchronized long getCurrentBytes() {
      return this.currentBytes;
   }

   public long getHits() {
      return this.hits.get();
   }

   public long getMisses() {
      return this.misses.get();
   }

   public long getEvictions() {
      return this.evictions.get();
   }
}
