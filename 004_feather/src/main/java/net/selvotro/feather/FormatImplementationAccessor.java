/*
 * Getter and setter for the FormatImplementation attached to a vertex format;
 * VertexBuilder.registerFormat stores writers through the setter.
 */
package net.selvotro.feather;

public interface FormatImplementationAccessor {

    VertexBuilder.FormatImplementation feather$getFormatImplementation();

    void feather$setFormatImplementation(VertexBuilder.FormatImplementation formatImplementation);

}
