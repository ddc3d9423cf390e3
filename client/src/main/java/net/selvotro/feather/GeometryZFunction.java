/*
 * Functional interface that computes a float z value from an IGeometryData instance.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.IGeometryData;

@FunctionalInterface
public interface GeometryZFunction {
    float computeZ(IGeometryData geometryData);
}
