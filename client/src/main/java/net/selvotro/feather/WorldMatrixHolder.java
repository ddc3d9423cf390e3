/*
 * Single-method interface for types that can supply a WorldMatrixStack.
 */
package net.selvotro.feather;

public interface WorldMatrixHolder {
    WorldMatrixStack feather$asWorldStack();
}
