package net.selvotro.feather;

/**
 * Primitive topology for rendering operations.
 *
 * <p>Defines how vertices are interpreted to form primitives (points, lines, triangles).
 *
 * <ul>
 *   <li>{@link #POINTS} - Individual points
 *   <li>{@link #LINES} - Independent line segments
 *   <li>{@link #LINE_STRIP} - Connected line segments
 *   <li>{@link #LINE_LOOP} - Closed line loop
 *   <li>{@link #TRIANGLES} - Independent triangles
 *   <li>{@link #TRIANGLE_STRIP} - Connected triangles sharing edges
 *   <li>{@link #TRIANGLE_FAN} - Triangle fan from a center vertex
 * </ul>
 */
public enum PrimitiveType {

  /** Render individual points. */
  POINTS(1),

  /** Render independent line segments. */
  LINES(2),

  /** Render connected line segments. */
  LINE_STRIP(0),

  /** Render a closed line loop (strip that connects back to start). */
  LINE_LOOP(0),

  /** Render independent triangles. */
  TRIANGLES(3),

  /** Render connected triangles, each sharing 2 vertices with the previous. */
  TRIANGLE_STRIP(0),

  /** Render a triangle fan where all triangles share the first vertex. */
  TRIANGLE_FAN(0);

  /**
   * A value of 0 marks topologies whose primitive count depends on the vertex count. For example,
   * a strip of n vertices gives n - 2 triangles.
   */
  private final int verticesPerPrimitive;

  PrimitiveType(int verticesPerPrimitive) {
    this.verticesPerPrimitive = verticesPerPrimitive;
  }

  /**
   * Gets the number of vertices per primitive.
   *
   * <p>Returns 0 for strip/loop/fan types.
   *
   * @return vertices per primitive, or 0 for dynamic types
   */
  public int getVerticesPerPrimitive() {
    return verticesPerPrimitive;
  }

  /**
   * Checks if this is a strip, loop or fan topology.
   *
   * @return true for strip/loop/fan topologies
   */
  public boolean isStrip() {
    // This test relies on the 0 sentinel, so a new list topology needs a nonzero count or it will
    // be classed with strips. Loops and fans also count as strips here.
    return verticesPerPrimitive == 0;
  }
}
