/*
 * Symbol kinds, each serialized as its constant name in lower case, such as "torus_knot".
 */
package net.selvotro.feather;

import java.util.Locale;

public enum SymbolType {
    HEART,
    CRESCENT,
    ATOM,
    TORUS_KNOT,
    DOUBLE_HELIX,
    SKULL,
    TEXT;

    public String serializedName() {
        return this.name().toLowerCase(Locale.ROOT);
    }
}
