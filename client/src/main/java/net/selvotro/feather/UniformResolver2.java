/*
 * Maps a uniform's shader-side value, its pipeline value and the per-draw data to the value to
 * upload.
 */
package net.selvotro.feather;

@FunctionalInterface
public interface UniformResolver2 {
    Object resolve(Object current, Object value, ResolvedUniformData resource);
}
