package gg.telvavio.renderer.rendergraph.scene;

/**
 * Geometry ready for batching. Geometry with the same material UID can share a draw; transparent
 * geometry is drawn after opaque geometry.
 */
public interface IGeometryData {

    long getMaterialUID();

    boolean isTransparent();
}
