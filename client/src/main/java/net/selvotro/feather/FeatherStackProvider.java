/*
 * Exposes an object as a GraphicsMatrixStack through one accessor.
 */
package net.selvotro.feather;

public interface FeatherStackProvider {

    GraphicsMatrixStack feather$asFeatherStack();
}
