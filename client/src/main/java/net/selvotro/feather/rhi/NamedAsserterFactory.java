/*
 * Supplies RHI asserters through the RhiAssert.Factory interface and holds no state, so calls need
 * no particular order.
 */
package net.selvotro.feather.rhi;

import net.selvotro.feather.Assertions;
import net.selvotro.feather.rhi.environment.RhiAssert;

/**
 * Asserter creation goes straight to Assertions.forRhi.
 */
public class NamedAsserterFactory implements RhiAssert.Factory {
    @Override
    public RhiAssert createAsserter(String name) {
        // The name is passed on unchanged.
        return Assertions.forRhi(name);
    }
}
