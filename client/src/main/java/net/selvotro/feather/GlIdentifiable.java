/*
 * Exposes the GL object name of a wrapper, as GlTexture does.
 */
package net.selvotro.feather;

public interface GlIdentifiable {

    int getId();

}
