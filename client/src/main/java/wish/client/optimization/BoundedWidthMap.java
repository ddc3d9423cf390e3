package wish.client.optimization;

import java.util.LinkedHashMap;
import java.util.Map;

// Map that drops its eldest entry once it holds more than 4096 entries
class BoundedWidthMap extends LinkedHashMap<String, Integer> {
    BoundedWidthMap(int initialCapacity, float loadFactor, boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
    }

    /**
     * With accessOrder true, the eldest entry is the least recently accessed one, which gives LRU
     * eviction. Otherwise the oldest insertion goes first.
     */
    @Override
    protected boolean removeEldestEntry(Map.Entry<String, Integer> eldest) {
        return size() > 4096;
    }
}
