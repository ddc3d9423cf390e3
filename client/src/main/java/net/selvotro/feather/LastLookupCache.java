/*
 * Remembers the last key and value returned by computeCached. A repeat call with the very same key
 * object skips the map; any other key goes through computeIfAbsent and becomes the remembered pair
 * if its value is non-null.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileDisable;

import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

@ProfileDisable
public final class LastLookupCache {
  
  /**
   * A private sentinel, so no caller's key can match it before the first lookup.
   */
  private static final Object EMPTY_KEY = new Object();
  
  @Nullable
  private Object lastKey = EMPTY_KEY;
  
  @Nullable
  private Object lastValue;
  
  public <K, V> V computeCached(Map<K, V> map, K key, Function<? super K, ? extends V> factory) {
    // Identity match against the most recently looked-up key skips the map lookup
    if (key == this.lastKey) {
      @SuppressWarnings("unchecked")
      V result = (V)this.lastValue;
      return result;
    }
    V value = map.computeIfAbsent(key, factory);
    // A null result is returned but not remembered, and the previous pair stays.
    if (value != null) {
      this.lastKey = key;
      this.lastValue = value;
    }
    return value;
  }
}
