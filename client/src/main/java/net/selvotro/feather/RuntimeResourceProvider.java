/*
 * Supplies an AssetSource created at runtime through its single factory method.
 */
package net.selvotro.feather;

public interface RuntimeResourceProvider {
    AssetSource createRuntimeResource();
}
