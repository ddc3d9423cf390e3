package net.selvotro.feather;

/**
 * Interface for holding and managing a custom vertex format implementation.
 *
 * <p>This interface provides methods for setting and getting a custom vertex format implementation.</p>
 *
 */
public interface FormatImplementationHolder {

    /**
     * Returns the custom vertex format implementation.
     *
     * @return The custom vertex format implementation.
     */
    VertexBuilder.FormatWriter feather$getFormatImplementation();

    /**
     * Sets the custom vertex format implementation.
     *
     * @param implementation The custom format implementation to be set.
     */
    void feather$setFormatImplementation(VertexBuilder.FormatWriter implementation);
}
