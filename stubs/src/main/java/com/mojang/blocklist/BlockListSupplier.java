// Stand-in for Mojang's com.mojang.blocklist.BlockListSupplier: a service that supplies a server block list.
package com.mojang.blocklist;

import java.util.function.Predicate;

public interface BlockListSupplier {
    /** Tests whether an address is blocked; null when no list is available. */
    Predicate<String> createBlockList();
}
