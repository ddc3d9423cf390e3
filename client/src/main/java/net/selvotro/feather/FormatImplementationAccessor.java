/*
 * Gets and sets the VertexData.FormatEndConsumer held by an implementing object.
 */
package net.selvotro.feather;

public interface FormatImplementationAccessor {

    VertexData.FormatEndConsumer feather$getFormatImplementation();

    void feather$setFormatImplementation(VertexData.FormatEndConsumer implementation);
}
