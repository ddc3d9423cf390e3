// Stand-in for Mojang's com.mojang.patchy.MojangBlockListSupplier: the supplier of the session server's block list.
// Nothing is fetched here, so it supplies no list.
package com.mojang.patchy;

import java.util.function.Predicate;

import com.mojang.blocklist.BlockListSupplier;

public class MojangBlockListSupplier implements BlockListSupplier {
    @Override
    public Predicate<String> createBlockList() {
        return null;
    }
}
