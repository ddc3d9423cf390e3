package net.selvotro.feather;

/**
 * Handle that becomes ready after command execution completes.
 */
public interface CommandResult {

    /**
     * The DeferredCommandList handle is tripped only after every command ran without throwing.
     */
    boolean isReady();
}
