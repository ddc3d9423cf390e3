/*
 * Debug-group recorder that ignores every push and pop.
 */
package net.selvotro.feather;

import java.util.function.Supplier;

import org.jetbrains.annotations.ApiStatus;

/**
 * A no-operation {@link DebugGroups2} that discards all calls.
 */
@ApiStatus.Internal
public enum NoopDebugRecorder implements DebugGroups2
{
    /**
     * Sole instance; a Supplier label is never called.
     */
    INSTANCE;

    @Override
    public void pushDebugGroup( String label )
    {
    }

    @Override
    public void pushDebugGroup( Supplier<String> label )
    {
    }

    @Override
    public void popDebugGroup()
    {
    }
}
