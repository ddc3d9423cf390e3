/*
 * Names an external buffer and supplies its texture when asked.
 */
package net.selvotro.feather;

public interface BufferDescriptor {

    String getName();

    RhiTexture getTexture();

}
