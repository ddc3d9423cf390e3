/*
 * Per-class cache of StyledPropertyMetadata, indexed by property id. ClassValue creates one
 * instance per Class, and each property is resolved once until the PropertyKey revision changes,
 * which discards the whole table.
 */
package net.selvotro.feather;

import java.util.Arrays;

public final class PropertyMetadataCache {
    private static final ClassValue<PropertyMetadataCache> classCache = new ClassValue<>() {
        @Override protected PropertyMetadataCache computeValue(Class<?> type) {
            return new PropertyMetadataCache(type);
        }
    };
    private final Class<?> type;
    private StyledPropertyMetadata<?>[] metadataTable = new StyledPropertyMetadata[256];
    private int tableGeneration = PropertyKey.getRevision();

    PropertyMetadataCache(Class<?> type) {
        this.type = type;
    }

    public static PropertyMetadataCache forClass(Class<?> type) {
        return classCache.get(type);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> StyledPropertyMetadata<T> metadataFor(PropertyKey<T> property) {
        int current = PropertyKey.getRevision();
        StyledPropertyMetadata<?>[] table = this.metadataTable;
        // On a revision change, a fresh empty table of the same length replaces the old one.
        if (tableGeneration != current) {
            table = new StyledPropertyMetadata[table.length];
            this.metadataTable = table;
            tableGeneration = current;
        }
        int id = property.getId();
        if (id >= table.length) {
            // Growth example: id 300 with length 256 gives max(301, 512), so 512.
            table = Arrays.copyOf(table, Math.max(id + 1, table.length * 2));
            this.metadataTable = table;
        }
        StyledPropertyMetadata<?> metadata = table[id];
        // A null result from resolve is not remembered and gets resolved again on the next call.
        if (metadata == null) {
            metadata = property.resolve(type);
            table[id] = metadata;
        }
        return (StyledPropertyMetadata<T>) metadata;
    }
}
