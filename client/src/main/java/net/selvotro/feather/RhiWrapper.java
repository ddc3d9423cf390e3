/*
 * Declares one accessor that returns a GpuBuffer2 or null.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nullable;

@ApiStatus.NonExtendable
public interface RhiWrapper {
    /**
     * Callers must handle a null result.
     */
    @Nullable
    GpuBuffer2 rhiWrap();
}
