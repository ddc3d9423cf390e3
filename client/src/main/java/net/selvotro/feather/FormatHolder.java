/*
 * Lets a vertex format store and return the writer bound to it, as VertexBuilder.bindFormat and
 * finish rely on.
 */
package net.selvotro.feather;

public interface FormatHolder {
    VertexBuilder.FormatWriter feather$getFormatImplementation();
    void feather$setFormatImplementation(VertexBuilder.FormatWriter formatImplementation);
}
