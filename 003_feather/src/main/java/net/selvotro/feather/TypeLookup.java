/*
 * A static initializer indexes every IntPair in KeyNames.KEY_TABLE twice, once by its width and
 * once by its height, so fromId and fromAltId are single map lookups. Neither method returns null.
 * A missing id falls back to UNBOUND_KEY when it is 100000 or more, and to UNKNOWN_KEY below that.
 */
package net.selvotro.feather;

import com.google.common.collect.ImmutableMap;

import org.jetbrains.annotations.NotNull;

public class TypeLookup {
    @NotNull
    private static final ImmutableMap<Integer, IntPair> idLookup;
    @NotNull
    private static final ImmutableMap<Integer, IntPair> altIdLookup;

    @NotNull
    public static IntPair fromId(int id) {
        IntPair entry = (IntPair)idLookup.get(id);
        if (entry != null) {
            return entry;
        } else {
            return id >= 100000 ? KeyNames.UNBOUND_KEY : KeyNames.UNKNOWN_KEY;
        }
    }

    @NotNull
    public static IntPair fromAltId(int id) {
        IntPair entry = (IntPair)altIdLookup.get(id);
        if (entry != null) {
            return entry;
        } else {
            return id >= 100000 ? KeyNames.UNBOUND_KEY : KeyNames.UNKNOWN_KEY;
        }
    }

    static {
        ImmutableMap.Builder<Integer, IntPair> idBuilder = ImmutableMap.builder();
        ImmutableMap.Builder<Integer, IntPair> altIdBuilder = ImmutableMap.builder();
        IntPair[] table = KeyNames.KEY_TABLE;
        int length = table.length;
        for (int i = 0; i < length; ++i) {
            IntPair entry = table[i];
            idBuilder.put(entry.getWidth(), entry);
            altIdBuilder.put(entry.getHeight(), entry);
        }
        // Guava's build throws if two table entries share a width, or two share a height, which
        // would fail class initialization.
        idLookup = idBuilder.build();
        altIdLookup = altIdBuilder.build();
    }
}
