// Stand-in for Mojang DataFixerUpper's com.mojang.datafixers.util.Pair: two values; only the members the client code uses.
package com.mojang.datafixers.util;

public record Pair<F, S>(F getFirst, S getSecond) {
    public static <F, S> Pair<F, S> of(F first, S second) { return new Pair<>(first, second); }
}
