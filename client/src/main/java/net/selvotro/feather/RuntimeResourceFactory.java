package net.selvotro.feather;

/**
 * A reference to a runtime resource, resolved by its <code>Identifier</code>.
 */
public interface RuntimeResourceFactory {
    /**
     * Creates the runtime resource to inject.
     */
    RuntimeResource createRuntimeResource();
}
